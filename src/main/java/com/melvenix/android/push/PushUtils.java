/*
 * Schedules and cancels the one-shot alarms that drive push reconnects, the ping/pong heartbeat
 * and periodic command re-checks, and starts the services that handle received data. The reconnect
 * delay grows with PushStatus's retry count. Login enables and starts the connection, and logout
 * cancels every alarm, closes PushProxy and blocks new attempts. Each ping arms a pong timeout and
 * the next ping. Received commands are stored in a map keyed by cmd and replayed every 30 seconds
 * until cancelCheckCmdTask clears them. Each cancel method finds its alarm by rebuilding the same
 * action, receiver class and request code that the matching start method used.
 */
package com.melvenix.android.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.service.GetUnreadService;

import java.util.Calendar;
import java.util.Hashtable;
import java.util.Set;

import org.json.JSONObject;

/**
 * 推送相关工具类
 */
public class PushUtils{
    
    public static String WEBSOCKET_URI = "/xuntong/websocket";
    public static final String WEBSOCKET_HEADER_OPENTOKEN = "openToken";
    public static final String WEBSOCKET_HEADER_USERAGENT = "User-Agent";
    
    /**
     * Reconnect delays in seconds, chosen by retry count in getConnetDelayTime: 1, 10, 60, 120,
     * then 600 for every later retry.
     */
    public static final int CONNET_DELAY_SECOND_1 = 1;
    public static final int CONNET_DELAY_SECOND_2 = 10;
    public static final int CONNET_DELAY_SECOND_3 = 60;
    public static final int CONNET_DELAY_SECOND_4 = 120;
    public static final int CONNET_DELAY_SECOND_MORE = 600;
    
    /**
     * Connection timeout in milliseconds, unlike the other timing constants here, which are in
     * seconds.
     */
    public static final int CONNET_TIMEOUT = 30000;//连接超时时间 30秒
    public static final int CONNET_HEARTBEAT_SECOND = 30;//连接心跳时间 (单位：s)
    public static final int RECEIVE_PONG_DELAY_SECOND = 10;//收到心跳回复延迟时间 (单位：s)
    public static final int LOCAL_CHECK_CMD_SECOND = 30;//指令核验间隔时间 (单位：s)
    
    public static final int CONNET_SWITCH_RETRY_COUNT = 2;//连续重连2次后，切换轮循策略
    
    public static final boolean WEBSOCKET_LOG_FILE = false;
    
    public static void logcat(String log) {
    }
    
    /**
     * 获取连接延时时间
     * @param retryCount 重试次数
     * @return 时间（s）
     */
    public static int getConnetDelayTime(int retryCount) {
        // Worked through: counts of 1 or less (0 and negatives included) give 1 s, 2 gives 10 s, 3
        // gives 60 s, 4 gives 120 s, and 5 or more give 600 s.
        int delaySecond = CONNET_DELAY_SECOND_1;
        if(retryCount <= 1) {
            delaySecond = CONNET_DELAY_SECOND_1;
        } else if(retryCount <= 2) {
            delaySecond = CONNET_DELAY_SECOND_2;
        } else if(retryCount <= 3) {
            delaySecond = CONNET_DELAY_SECOND_3;
        } else if(retryCount <= 4) {
            delaySecond = CONNET_DELAY_SECOND_4;
        } else {
            delaySecond = CONNET_DELAY_SECOND_MORE;            
        }
        
        return delaySecond;
    }

    /**
     * 开启延时连接任务
     */
    public static void startConnetDelayTask() {
        int retryCount = PushStatus.getRetryCount();
        int delaySecond = getConnetDelayTime(retryCount);

        Intent intent = new Intent(MelvenixApplication.getContext(), PushDelayReceiver.class);
        intent.setAction("com.melvenix.android.push.action.connet_delay");
        // With flags 0, getBroadcast returns the existing PendingIntent when one matches this
        // action, receiver and request code 0. AlarmManager.set then replaces any pending
        // reconnect alarm rather than adding a second one.
        PendingIntent sender = PendingIntent.getBroadcast(MelvenixApplication.getContext(), 0,
                intent, 0);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // 在当前的时间加上延时秒，就是定时的时间
        calendar.add(Calendar.SECOND, delaySecond);

        AlarmManager alarmManager = (AlarmManager) MelvenixApplication.getContext().getSystemService(MelvenixApplication.getContext().ALARM_SERVICE);
        // RTC counts in wall-clock time and does not wake a sleeping device, so the alarm may be
        // delivered later than the computed time.
        alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), sender);
        logcat("startConnetDelayTask 延时 " + delaySecond+" 秒重试第" + retryCount + "次");
    }

    /**
     * 取消延时连接任务
     */
    public static void cancelConnetDelayTask() {
        // Must match startConnetDelayTask's Intent action, receiver class and request code 0
        // exactly, or cancel will not find the scheduled alarm.
        Intent intent = new Intent(MelvenixApplication.getContext(), PushDelayReceiver.class);
        intent.setAction("com.melvenix.android.push.action.connet_delay");
        PendingIntent sender = PendingIntent.getBroadcast(MelvenixApplication.getContext(), 0,
                intent, 0);
        AlarmManager alarmManager = (AlarmManager) MelvenixApplication.getContext().getSystemService(MelvenixApplication.getContext().ALARM_SERVICE);
        alarmManager.cancel(sender);
        logcat("cancelConnetDelayTask");
    }
    
    /**
     * 用户退出登录时的处理
     */
    public static void userLogOut() {        
        logcat("userLogOut");
        
        // Stops every scheduled alarm before the socket is closed, so no pending reconnect, ping
        // or check fires afterwards. cancelCheckCmdTask also empties the stored commands.
        cancelConnetDelayTask();
        cancelPingTask();
        cancelCheckCmdTask();
        
        PushProxy.getInstance().close();
        
        PushStatus.resetRetryCount();        
        // Set last, which makes PushStatus.isConneteUnable return true until userLogin clears it
        // again.
        PushStatus.setConneteUnable(true);
    }
    
    /**
     * 用户登录成功时的处理
     */
    public static void userLogin() {        
        logcat("userLogin");
        
        // Stored mode 0 is PushStatus.WEBSOCKET_MODE_ONLY_ROUND. In that mode neither the logout
        // flag is cleared nor a socket is opened.
        if(AppPrefs.getWebSocketMode() == 0) {//仅轮循模式，直接返回
            logcat("userLogin 当前仅执行轮循");
            return;
        }
        
        // Must come before the isConneteUnable check, otherwise a flag left set by an earlier
        // logout would always block the login.
        PushStatus.setConneteUnable(false);
        
        // May still return early if the network is down, AppPrefs reports no login, or no activity
        // is visible.
        if(PushStatus.isConneteUnable()) {
            logcat("userLogin 不可连接");
            return;
        }
        
        if(!PushStatus.isConnetInTask()){
            PushProxy.getInstance().startConnet();
        }else{
            logcat("userLogin inProgressing or conneted...");
        }
    }

    /**
     * 发送ping心跳指令
     */
    public static void sendCmdPing() {
        // Clears the previous pong timeout first, so only the alarm armed by this ping can fire.
        cancelPongTask();
        
        // The ping is attempted before the state check. When the check fails, no new pong or ping
        // alarm is armed and the heartbeat chain stops here.
        PushProxy.getInstance().trySendMsg(PushStatus.CMD_PING);
        
        if(PushStatus.isConneteUnable() || !PushStatus.isConneted()) {
            return;
        }
        
        // Arms a 10 s pong timeout and the next ping 30 s later. execCmdService cancels the
        // timeout when a pong command arrives.
        startPongTask();
        startPingTask();
    }
    
    /**
     * 开启Ping任务(重复核验任务) 每间隔30秒
     */
    public static void startPingTask() {
        
        Intent intent = new Intent(MelvenixApplication.getContext(), PingReceiver.class);
        intent.setAction("com.melvenix.android.push.action.ping");
        // Request code 0 with the ping action. The pong alarm uses the same receiver with request
        // code 1 and its own action, so the two are separate PendingIntents and cancelling one
        // leaves the other.
        PendingIntent sender = PendingIntent.getBroadcast(MelvenixApplication.getContext(), 0,
                intent, 0);
        
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // 在当前的时间加上延时秒，就是定时的时间
        calendar.add(Calendar.SECOND, CONNET_HEARTBEAT_SECOND);
        
        AlarmManager alarmManager = (AlarmManager) MelvenixApplication.getContext().getSystemService(MelvenixApplication.getContext().ALARM_SERVICE);
        // One-shot alarm: it repeats only when sendCmdPing or another caller sets it again.
        alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), sender);
        logcat("startPingTask 重复 " + CONNET_HEARTBEAT_SECOND + " 秒");
    }
    
    /**
     * 取消Ping任务
     */
    public static void cancelPingTask() {
        
        Intent intent = new Intent(MelvenixApplication.getContext(), PingReceiver.class);
        intent.setAction("com.melvenix.android.push.action.ping");
        PendingIntent sender = PendingIntent.getBroadcast(MelvenixApplication.getContext(), 0,
                intent, 0);
        AlarmManager alarmManager = (AlarmManager) MelvenixApplication.getContext().getSystemService(MelvenixApplication.getContext().ALARM_SERVICE);
        alarmManager.cancel(sender);
        logcat("cancelPingTask");
    }
    
    /**
     * 开启Pong任务 10秒后执行
     */
    public static void startPongTask() {
        
        Intent intent = new Intent(MelvenixApplication.getContext(), PingReceiver.class);
        intent.setAction("com.melvenix.android.push.action.pong");
        // Request code 1 keeps this PendingIntent apart from the ping alarm that goes to the same
        // PingReceiver.
        PendingIntent sender = PendingIntent.getBroadcast(MelvenixApplication.getContext(), 1,
                intent, 0);
        
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // 在当前的时间加上延时秒，就是定时的时间
        calendar.add(Calendar.SECOND, RECEIVE_PONG_DELAY_SECOND);
        
        AlarmManager alarmManager = (AlarmManager) MelvenixApplication.getContext().getSystemService(MelvenixApplication.getContext().ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), sender);
        logcat("startPongTask 延迟 " + RECEIVE_PONG_DELAY_SECOND + " 秒");
    }
    
    /**
     * 取消Pong任务
     */
    public static void cancelPongTask() {
        
        Intent intent = new Intent(MelvenixApplication.getContext(), PingReceiver.class);
        intent.setAction("com.melvenix.android.push.action.pong");
        PendingIntent sender = PendingIntent.getBroadcast(MelvenixApplication.getContext(), 1,
                intent, 0);
        AlarmManager alarmManager = (AlarmManager) MelvenixApplication.getContext().getSystemService(MelvenixApplication.getContext().ALARM_SERVICE);
        alarmManager.cancel(sender);
        logcat("cancelPongTask");
    }

    /**
     * 开启接收消时执行的服务
     * @param context 上下文
     * @param jsonMsg 消息内容
     */
    public static void startOnReceiveMsgService(Context context,String jsonMsg) {
        logcat("startOnReceiveMsgService");
        try {
            Intent intent = new Intent(context, OnReceiveMsgService.class);
            // The JSON text is passed under the "message" key, the same key receiveMessage uses.
            intent.putExtra(PushStatus.CMD_MESSAGE, jsonMsg);
            context.startService(intent);
        } catch (Exception e) {
            logcat(e.getMessage());
        }
    }
    
    /**
     * 停止接收消息时执行的服务
     * @param context 上下文
     */
    public static void stopOnReceiveMsgService(Context context) {
        logcat("stopOnReceiveMsgService");
        try {
            Intent intent = new Intent(context, OnReceiveMsgService.class);
            context.stopService(intent);
        } catch (Exception e) {
            logcat(e.getMessage());
        }
    }
    
    /**
     * 开启群组变更服务
     * @param context 上下文
     * @param lastUpdateTime 修改时间
     */
    public static void startGetGroupListService(Context context,String lastUpdateTime) {
        logcat("startGetGroupListService");
        try {
            Intent intent = new Intent(context, GetGroupListService.class);
            // optString in execCmdService yields an empty string when the field is missing, so
            // this extra may be empty rather than null.
            intent.putExtra(PushStatus.LAST_UPDATE_TIME, lastUpdateTime);
            context.startService(intent);
        } catch (Exception e) {
            logcat(e.getMessage());
        }
    }
    
    /**
     * 结束群组变更服务
     * @param context 上下文
     */
    public static void stopGetGroupListService(Context context) {
        logcat("stopGetGroupListService");
        try {
            Intent intent = new Intent(context, GetGroupListService.class);
            context.stopService(intent);
        } catch (Exception e) {
            logcat(e.getMessage());
        }
    }
    
    /**
     * 开启通用消息处理服务
     * @param context 上下文
     * @param json json
     */
    public static void startGetCommonMsgService(Context context,String json) {
        logcat("startGetCommonMsgService");
        try {
            Intent intent = new Intent(context, GetCommonMsgService.class);
            intent.putExtra(PushStatus.CMD_MESSAGE, json);
            context.startService(intent);
        } catch (Exception e) {
            logcat(e.getMessage());
        }
    }
    
    /**
     * 结束通用消息处理服务
     * @param context 上下文
     */
    public static void stopGetCommonMsgService(Context context) {
        logcat("stopGetCommonMsgService");
        try {
            Intent intent = new Intent(context, GetCommonMsgService.class);
            context.stopService(intent);
        } catch (Exception e) {
            logcat(e.getMessage());
        }
    }
    
    /**
     * 切换轮循策略
     */
    public static void switchWebsocketModeTask(boolean ifNotStop) { 
        // false stops GetUnreadService and starts it again; true only calls startService.
        if(!ifNotStop) {
            GetUnreadService.stopService(MelvenixApplication.getContext());
        }
        GetUnreadService.startService(MelvenixApplication.getContext());
    }
    
    /**
     * Commands awaiting re-check, keyed by cmd, so a newer command of the same kind replaces the
     * older one. It is created lazily in putCmd and emptied only through cancelCheckCmdTask.
     */
    private static Hashtable<String,JSONObject> cmdMaps = null;

    /**
     * 添加需要核验的指令
     * @param json 指令
     */
    public static void putCmd(JSONObject json) {
        if(json != null) {            
            if(cmdMaps == null) {
                cmdMaps = new Hashtable<String, JSONObject>();
            }
            // optString returns an empty string rather than null when cmd is missing, and
            // Hashtable accepts no null key, so put is never given one.
            String cmd = json.optString(PushStatus.CMD);
            
            // pong, auth and presence are not stored, so checkCmd never replays them.
            if(PushStatus.CMD_PONG.equals(cmd) 
                || PushStatus.CMD_AUTH.equals(cmd)
                || PushStatus.CMD_PRESENCE.equals(cmd)) {
                
            } else {            
                cmdMaps.put(cmd, json);
            }
        }
    }
    
    /**
     * 清空需要核验的指令
     */
    private static void clearCmd() {
        if(cmdMaps != null){
            cmdMaps.clear();
        }
    }
    
    /**
     * 核验指令
     */
    public static void checkCmd() {
        // If there is nothing to check, no task runs and the check alarm is not set again here, so
        // the periodic checks stop until startCheckCmdTask is called elsewhere.
        if(cmdMaps != null && !cmdMaps.isEmpty()) {            

            TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<String>() {
                
                @Override
                public void success(String data) {
                    // Success and failure both set the next 30 s check. Entries are not removed
                    // here, so each stored command is dispatched again on every round until the
                    // map is cleared.
                    startCheckCmdTask();
                }
                
                @Override
                public void run(String data) throws AbsException {        
                    Set<String> keys = cmdMaps.keySet();
                    PushUtils.logcat("checkCmd --------- " + cmdMaps.size());
                    
                    for (String key : keys) {
                        JSONObject json = cmdMaps.get(key);
                        
                        // Every stored command is sent to its service again.
                        execCmdService(json);
                    }
                }
                
                @Override
                public void fail(String data, AbsException exception) {
                    startCheckCmdTask();
                }
            });
        }
    }

    /**
     * 执行json指令任务
     * @param object
     */
    public static void execCmdService(JSONObject object) {
        if(object != null) {        
            String cmd = object.optString(PushStatus.CMD);
            // A null object or a missing cmd does nothing.
            if (!TextUtils.isEmpty(cmd)) {
                String lastUpdateTime = object.optString(PushStatus.LAST_UPDATE_TIME);
                // message commands start the group list service with the command's lastUpdateTime.
                // presence is ignored, a pong cancels the pending pong timeout from sendCmdPing,
                // and every other cmd sends the whole JSON to the common message service.
                if (PushStatus.CMD_MESSAGE.equals(cmd)) {
                    PushUtils.startGetGroupListService(MelvenixApplication.getContext(), lastUpdateTime);
                } else if (PushStatus.CMD_PRESENCE.equals(cmd)){
                    
                } else {
                    
                    if (PushStatus.CMD_PONG.equals(cmd)) {
                        PushUtils.cancelPongTask();
                    } else {
                        startGetCommonMsgService(MelvenixApplication.getContext(), object.toString());
                    }
                }
            } 
        }
    }

    /**
     * 开启指令核验任务 每间隔30秒
     */
    public static void startCheckCmdTask() {
        
        Intent intent = new Intent(MelvenixApplication.getContext(), CheckCmdReceiver.class);
        intent.setAction("com.melvenix.android.push.action.checkcmd");
        // Request code 0 is also used for the ping and reconnect alarms, but the receiver class
        // here is different, so this PendingIntent stays separate from them.
        PendingIntent sender = PendingIntent.getBroadcast(MelvenixApplication.getContext(), 0,
                intent, 0);
        
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // 在当前的时间加上延时秒，就是定时的时间
        calendar.add(Calendar.SECOND, LOCAL_CHECK_CMD_SECOND);
        
        AlarmManager alarmManager = (AlarmManager) MelvenixApplication.getContext().getSystemService(MelvenixApplication.getContext().ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), sender);
        logcat("startCheckCmdTask 延时 " + LOCAL_CHECK_CMD_SECOND + " 秒");
    }
    
    /**
     * 取消指令核验任务
     */
    public static void cancelCheckCmdTask() { 
        // Clears the stored commands as well as the alarm, so a later checkCmd finds the map empty
        // and sets no alarm.
        clearCmd();
        
        Intent intent = new Intent(MelvenixApplication.getContext(), CheckCmdReceiver.class);
        intent.setAction("com.melvenix.android.push.action.checkcmd");
        PendingIntent sender = PendingIntent.getBroadcast(MelvenixApplication.getContext(), 0,
                intent, 0);
        AlarmManager alarmManager = (AlarmManager) MelvenixApplication.getContext().getSystemService(MelvenixApplication.getContext().ALARM_SERVICE);
        alarmManager.cancel(sender);
        logcat("cancelCheckCmdTask");
    }
}
