/*
 * Keeps the push connection's shared state in static fields and builds the JSON command strings
 * sent over the socket. The live connection checks ask PushProxy, while the retry counter and
 * logout flag are held here. isConneteUnable combines the logout flag with network, login and
 * activity visibility to decide whether a connection may be tried. Once a connection opens,
 * execQueryCmdAfterConneted sends a fixed series of query commands through PushProxy, and
 * receiveMessage hands incoming text to PushUtils, which starts a service for it.
 */
package com.melvenix.android.push;

import android.text.TextUtils;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.dornemex.eas.eclite.ui.EContactApplication;

/**
 * Websocket相关处理类
 */
public class PushStatus {
    
    /**
     * Mode values: PushUtils.userLogin compares the stored mode with the literal 0, so this
     * constant's value must stay 0.
     */
    public static final int WEBSOCKET_MODE_ONLY_ROUND = 0;//仅轮训
    public static final int WEBSOCKET_MODE_ONLY_WEBSOCKET = 1;//仅websocket
    public static final int WEBSOCKET_MODE_2= 2;
    
    /**
     * Holds one of the PUSH_CONNET_STATUS_* values below. Only the three setters write it and only
     * getConnetStatus reads it; the is* checks ask PushProxy instead.
     */
    private static int mConnetStatus = 2;// 0代表链接,1代表正在链接，2代表没链接未链接

    public static final int PUSH_CONNET_STATUS_CONNETED = 0;
    public static final int PUSH_CONNET_STATUS_CONNETING = 1;
    public static final int PUSH_CONNET_STATUS_UNCONNETED = 2;

    private static int mConnetRetryCount = 0;//重连次数
    
    /**
     * Set through setConneteUnable: PushUtils.userLogOut sets it true and userLogin sets it false.
     * While it is true, isConneteUnable always returns true.
     */
    private static boolean isLogout = false;//用户是否已经退出登录
    
    /**
     * 获取链接状态
     * @return 连接状态
     */
    public static int getConnetStatus(){
        return mConnetStatus;
    }
    
    /**
     * 设置为未连接状态
     */
    public static void setUnconneted(){
        mConnetStatus = 2;
    }
    
    /**
     * 设置为已连接状态
     */
    public static void setConneted(){
        mConnetStatus = 0;
    }
    
    /** 
     * 设置为连接中状态
     */
    public static void setConneting(){
        mConnetStatus = 1;
    }
    
    /**
     * 判断当前是否为未连接状态
     * @return
     */
    public static boolean isUnconneted(){
        // Based on PushProxy's open flag rather than mConnetStatus, so a proxy that is still
        // connecting also counts as not connected here.
        return !PushProxy.getInstance().isOpen();
    }
    
    /**
     * 判断当前是否为已连接状态
     * @return
     */
    public static boolean isConneted(){
        return PushProxy.getInstance().isOpen();
    }
    
    /**
     * 判断是否在连接中
     * @return
     */
    public static boolean isConneting(){
        return PushProxy.getInstance().isConnecting();
    }
    
    /**
     * 设置是否允许链接
     * @param isunable
     */
    public static void setConneteUnable(boolean isunable){
        isLogout = isunable;
    }
    
    /**
     * 判断链接是否被限制
     * @return
     */
    public static boolean isConneteUnable(){
        
        // Any one of four conditions blocks connecting: the logout flag, no network, not logged in
        // according to AppPrefs, or no visible activity. Because of the last one, userLogin will
        // not connect while the app is in the background.
        if(isLogout ||!RuntimeConfig.isNetworkAvailable() || !AppPrefs.isIs_login()
                || !EContactApplication.isActivityVisible()) {
            return true;
        }
        
        return false;
    }
    
    /**
     * 是否已在连接执行中
     */
    public static boolean isConnetInTask() {
        // True while PushProxy is open or connecting. userLogin uses it to avoid starting a second
        // connection attempt.
        if(isConneted() || isConneting()) {
            return true;
        }
        return false;
    }
    
    /**
     * 设置连接重试次数
     */
    public static void setRetryCount(){
        // Increments the in-memory count that PushUtils.getConnetDelayTime turns into a delay, and
        // also calls UserPrefs.setWebSocketRetryCount. The in-memory count returns to 0 only
        // through resetRetryCount.
        mConnetRetryCount++;
        UserPrefs.setWebSocketRetryCount();
    }
    
    /**
     * 获取连接重试次数
     */
    public static int getRetryCount(){
        return mConnetRetryCount;
    }
    
    /**
     * 重置重试次数
     */
    public static void resetRetryCount(){
        mConnetRetryCount = 0;
    }
    
    public static final String CMD = "cmd";
    /**
     * Unlike the other CMD_ constants, which are values of the "cmd" field, this is the complete
     * heartbeat message and is sent as is.
     */
    public static final String CMD_PING = "{\"cmd\":\"ping\"}";//心跳ping
    public static final String CMD_PONG = "pong";//心跳pong

    public static final String CMD_MESSAGE = "message";
    public static final String CMD_PRESENCE = "presence";//暂时不处理
    public static final String CMD_AUTH = "auth";
    public static final String CMD_MESSAGEREAD = "messageRead";//已阅消息
    public static final String CMD_EXTSYSTEMMSG = "extSystemMsg";//公告
    public static final String CMD_EXITGROUP = "exitGroup";//移出群成员
    public static final String CMD_APPSUB = "appSub";
    public static final String CMD_ADDRESSBOOK = "addressbook";//通讯录变更
    public static final String CMD_PUBACCTCHANGE = "pubAcctChange";//公众号变更
    public static final String CMD_MCLOUDPARAM = "mCloudParam";//Mcloud参数同步
    public static final String CMD_EXTMESSAGE = "extMessage";//外部聊天新消息
    public static final String CMD_EXTMESSAGEREAD = "extMessageRead";//外部聊天消息已读
    public static final String CMD_EXITEXTGROUP = "exitExtGroup";//删除外部群
    public static final String CMD_KICKOUT = "kickOut";//踢出用户
    public static final String LAST_UPDATE_TIME = "lastUpdateTime";
    public static final String MSGFROMSYSTEM = "msgFromSystem";
    public static final String MESSAGE = "message";
    public static final String PUBACCTIDS = "pubAcctIds";
    
    /**
     * 根据CMD获得查询query
     * @param cmdKey cmd常量名称
     */
    public static String getCmdQueryByKey(String cmdKey) {
        // Same as the two-argument form with no lastUpdateTime, so the query carries only the cmd
        // and type fields.
        return getCmdQueryByKey(cmdKey,null);
    }

    /**
     * 根据CMD获得查询query
     * @param cmdKey cmd常量名称
     * @param lastUpdateTime 时间
     * @return query
     */
    public static String getCmdQueryByKey(String cmdKey,String lastUpdateTime) {
        // A null or empty cmdKey skips the building and is returned unchanged. Otherwise "message"
        // becomes {"cmd":"message", "type":"query"}, and a lastUpdateTime of "123" adds
        // ,"lastUpdateTime":"123" before the closing brace. The values are inserted without
        // escaping.
        if(!TextUtils.isEmpty(cmdKey)) {
            StringBuffer sb = new StringBuffer();
            sb.append("{\"cmd\":\"");
            sb.append(cmdKey);
            sb.append("\", \"type\":\"query\"");
            // An empty or null time leaves the field out, so the server receives a plain query for
            // that cmd.
            if (!TextUtils.isEmpty(lastUpdateTime)) {
                sb.append(",\"lastUpdateTime\":\"").append(lastUpdateTime).append("\"");
            }
            sb.append("}");
            cmdKey = sb.toString();
        }
        return cmdKey;
    }
    
    /**
     * 连接成功后 按需求顺序查询消息
     */
    public static void execQueryCmdAfterConneted() {
        //获取未读消息
        PushProxy.getInstance().trySendMsg(getCmdQueryByKey(PushStatus.CMD_MESSAGE));
        //已阅消息查询
        PushProxy.getInstance().trySendMsg(getCmdQueryByKey(PushStatus.CMD_MESSAGEREAD));
        
        //通讯录变更查询
        PushProxy.getInstance().trySendMsg(getCmdQueryByKey(PushStatus.CMD_ADDRESSBOOK));
        
        //Mcloud参数同步
        PushProxy.getInstance().trySendMsg(getCmdQueryByKey(PushStatus.CMD_MCLOUDPARAM));
        
        //公众号变更查询
        PushProxy.getInstance().trySendMsg(getCmdQueryByKey(PushStatus.CMD_PUBACCTCHANGE, UserPrefs.getPublicAccoutLastUpdateTime()));
        
        //appSub 查询
        PushProxy.getInstance().trySendMsg(getCmdQueryByKey(PushStatus.CMD_APPSUB));
        
        //获取包含群组删除的通知
        PushProxy.getInstance().trySendMsg(getCmdQueryByKey(PushStatus.CMD_EXITGROUP));
        
        //公告查询
        PushProxy.getInstance().trySendMsg(getCmdQueryByKey(PushStatus.CMD_EXTSYSTEMMSG));
    }
    
    //收到消息时的处理
    public static void receiveMessage(String message) {
        if(!TextUtils.isEmpty(message)) {
            // Null or empty text is dropped. Anything else goes to OnReceiveMsgService under the
            // "message" extra, using the application context, so the caller needs no Context.
            PushUtils.startOnReceiveMsgService(MelvenixApplication.getContext(), message);
        }
    }
    
}
