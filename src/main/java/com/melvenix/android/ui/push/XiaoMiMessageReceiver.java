/*
 * Receives MiPush SDK callbacks and routes them into the app's push handling. Pass-through
 * messages go to MelvenixPushManager tagged with whether the client is in the foreground.
 * Notification arrivals are parsed into a BaiduPushMessage, filtered, and counted on the launcher
 * badge and push counter; they may also trigger a voice-call notice, start NoteService and, on a
 * locked screen, open the push dialog. Registration results prefix the SDK id, store it, register
 * it with the server once an open token exists, and broadcast success or failure to the push
 * settings screen. The static regestering flag, shared by all instances, skips a new server
 * registration while an earlier one is pending.
 */
package com.melvenix.android.ui.push;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import com.melvenix.android.badge.ShortcutBadger;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.BaiduPushMessage;
import com.melvenix.android.ui.activity.PushDialogActivity;
import com.melvenix.android.ui.agvoice.Agora;
import com.melvenix.android.ui.agvoice.AgoraPushManager;
import com.melvenix.android.util.ActivityIntentTools;
import com.dornemex.eas.eclite.service.NoteService;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;

public class XiaoMiMessageReceiver extends PushMessageReceiver
{
    
    /**
     * Action of the broadcast sent after a registration result; its "xiaomi" extra carries
     * "success" or "fail".
     */
    public static final String SWITCH_PUSHTYPE_BRODCAST="com.melvenix.android.ui.push.action";
    private static final String TAG = XiaoMiMessageReceiver.class.getSimpleName();
    private Intent intent = null;
    private String mRegId;
    private Context mContext;
    /**
     * Set while a server token registration is in flight and cleared by either callback; being
     * static, it spans receiver instances.
     */
    static AtomicBoolean regestering = new AtomicBoolean(false);
    public static String TYPE_XIAOMI = "XiaoMi";
    
    /**
     * Dispatches by code. 256 and 257 are message payloads (257 when the client is on top), handed
     * to MelvenixPushManager with the code. 258 is a new registration id, which is registered with
     * the server and stored locally. Any other code is ignored.
     */
    public void showPushMessage(Context context,int what,String data){
        switch (what) {
        case 256:
        case 257:
            MelvenixPushManager.getMessage(context, data,what);
            break;
        case 258:
            regDeviceToken(context, data);
            MelvenixPushManager.storeYunzhijiaDeviceToken(context, data);
            break;
        }
    }
    
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message)
    {
        String log = message.getContent();
        if (log != null)
        {  
            
                int what = 256;
                // Foreground state picks the code: client not on top gives 256, on top gives 257.
                if (!ActivityIntentTools.isClientTopActivy(context))
                {
                    what  = 256;
                }else {
                    
                    what = 257;
                }
                LogUtil.v(TAG, "onReceivePassThroughMessage is called. "
                        + log.toString());
                
                showPushMessage(context, what, log);
                
                // Only reached for non-null content; a message with null content also skips the
                // superclass call.
                super.onReceivePassThroughMessage(context, message);
            } 
    }
    
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message)
    {
        String log = message.getContent();
        if (log != null)
        {
            try
            {
                // Parse errors and any other exception below are caught and printed, so the badge,
                // service start and dialog steps are skipped for that message while the superclass
                // is still notified.
                BaiduPushMessage bpm = BaiduPushMessage.parseMessage(log);
              //屏蔽云之家和协同办公
                if (bpm.isXTMessage() && 
                    (bpm.content == null
                        || ((bpm.content).startsWith("[云之家团队]")
                        || (bpm.content).startsWith("[云之家研发]")) 
                        && !UserPrefs.getCloudHomePushMessageChoice()
                        )) {
                    // Drops a collaborative message when its content is null, or when it starts
                    // with either of the two team prefixes and the user has not turned on that
                    // push choice. Because && binds tighter than ||, the choice only matters for
                    // prefixed content.
                    return;
                }
                
                // The badge shows the unread count held in RuntimeConfig, not a count of pushes.
                ShortcutBadger.with(context).count((int) RuntimeConfig.getUnreadMessage());
                // The push counter grows by one per delivered notification only when the push port
                // is "new".
                if(TextUtils.equals(MelvenixPushManager.getPushPort(), "new")){
                MelvenixPushManager.setPushNumber(MelvenixPushManager.getPushNumber()+1);
                }
                
                // For multi-talk messages with notification on: in the background the app is
                // opened at the home screen for the message; in the foreground AgoraPushManager
                // shows the notice instead.
                if(bpm.isMultiTalkMode()&& Agora.isNotify()){
                    
                    if (!ActivityIntentTools.isClientTopActivy(context)) {
                        MelvenixPushManager.gotoHomeMainFragmentActivity(context, bpm);
                        
                    }
                    else {
                        AgoraPushManager apm =  new AgoraPushManager(context);
                        apm.notify(bpm);
                    }
                }
             
                // Starts NoteService flagged as first initialization and direct note.
                Intent msgService = new Intent(context, NoteService.class);
                msgService.putExtra("isFistInitialization", true);
                msgService.putExtra("noteDirectly", true);
                context.startService(msgService);
                
                LogUtil.d(TAG, log);
                
                // Acts only on a locked screen; see showNotifyDialog.
                showNotifyDialog(context, bpm);

                
            }catch (Exception e)
            {
                e.printStackTrace();
            }
           
            super.onNotificationMessageArrived(context, message);
        }
    }
    
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message)
    {
        if (message != null)
        {
            LogUtil.v(TAG, "onNotificationMessageClicked is called. "
                    + message.toString());
            
            String log = message.getContent();
            
          
            // Only JSONException is caught here, so other runtime errors from parsing or
            // navigation propagate.
            try
            {
                BaiduPushMessage bpm = BaiduPushMessage.parseMessage(log);
                MelvenixPushManager.gotoHomeMainFragmentActivity(context, bpm);

            }catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }
    
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message)
    {
        LogUtil.v(TAG, "onReceiveRegisterResult is called. "
                + message.toString());
        // Stored before any broadcast, since sendBrodastToPushSetting sends through mContext.
        mContext = context;
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments
                .get(0) : null);
        // Only "register" commands are handled; the first command argument holds the SDK id.
        if ("register".equals(command))
        {
            if (message.getResultCode() == 0L)
            {
                // The "XiaoMi_" prefix is kept in the token that is stored and sent to the server;
                // a null argument still yields a non-null string.
                mRegId = "XiaoMi_"+cmdArg1;
                if(!StringUtils.isStickBlank(mRegId)){
                    MelvenixPushManager.setUseDeviceToken(mRegId);
                    showPushMessage(context, 258, mRegId);
                    sendBrodastToPushSetting("success");
                }
            }
            else
            {
            	// Any nonzero result code reports "fail"; a zero code with a blank id sends no
            	// broadcast at all.
            	sendBrodastToPushSetting("fail");
            }
        }
    }

    private void sendBrodastToPushSetting(String value){
    	Intent intent = new Intent(SWITCH_PUSHTYPE_BRODCAST);
    	intent.putExtra("xiaomi", value);
    	mContext.sendBroadcast(intent);
    }
    
    private void regDeviceToken(Context context, String DeviceToken) {

        // Returns while a registration is pending, and also when the token is null or no open
        // token has been stored; otherwise it marks the flag pending and asks MelvenixPushManager
        // to register under TYPE_XIAOMI.
        if (regestering.get())
            return;
        // 只有打开了才能注册
        if (DeviceToken == null
                || StringUtils.isBlank(AppSPConfigModule.getInstance().fetchString(
                        "openToken"))) {
            return;
        }
        // Set before the call so that a second 258 arriving meanwhile returns early; both
        // callbacks clear it so later attempts can run.
        regestering.set(true);

        MelvenixPushManager.regDeviceToken(context, DeviceToken, TYPE_XIAOMI,new MelvenixPushManager.Callback()
        {
            
            @Override
            public void onSuccess(Object obj)
            {
                regestering.set(false);
            }
            
            @Override
            public void onFail(int ret, String message)
            {
                regestering.set(false);
            }
        });
        
       
    }
    
    
    /**
     * Does nothing unless the keyguard restricts input. Then, if the app lock is off and the push
     * dialog setting is on, it opens PushDialogActivity when the screen is off or that dialog is
     * already on top. It also starts NoteService for a direct note, and on device models
     * containing the checked name it clears both system and SDK notifications.
     */
    private void showNotifyDialog(Context context,BaiduPushMessage bpm){
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        
        if (km.inKeyguardRestrictedInputMode())
        {
            //锁屏
            if(!AppPrefs.islock()&&UserPrefs.isEnablePushDialogShow()){
                
                if(!pm.isScreenOn()
                    ||PushDialogActivity.class.getName().equals(ActivityIntentTools.getClientTopActivy(context))){

                    MelvenixPushManager.gotoPushDialogActivity(context, bpm);

                    Intent msgService = new Intent(context, NoteService.class);
                    msgService.putExtra("noteDirectly", true);
                    context.startService(msgService);
                    if (Build.MODEL.contains("OPPO")) {
                        NotificationManagerUtil.getNotificationManager().cancelAll();
                        MiPushClient.clearNotification(context);
                    }
                }else if (!ActivityIntentTools.isClientTopActivy(context))
                {
                }
            }else if (!ActivityIntentTools.isClientTopActivy(context))
            {
            }
            
        }
    
    }

}
