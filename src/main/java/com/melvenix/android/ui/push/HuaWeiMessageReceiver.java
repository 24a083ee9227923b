/*
 * Handles Huawei push agent callbacks for device tokens and pass-through messages. onToken keeps
 * the token and context, sends it through showPushMessage with code 258 to register it with the
 * server and store it locally, then broadcasts "success" or "fail". onPushMsg decodes the bytes as
 * UTF-8 and dispatches them with code 256 or 257, depending on whether the client's activity is on
 * top. A static flag shared by all instances keeps a second registration from starting while one
 * is pending.
 */
package com.melvenix.android.ui.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.huawei.android.pushagent.api.PushEventReceiver;
import com.melvenix.android.util.ActivityIntentTools;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.shell.module.AppSPConfigModule;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 华为推送服务的消息接收类：接收 token 和推送消息
 */
public class HuaWeiMessageReceiver extends PushEventReceiver {
    public static final String SWITCH_PUSHTYPE_BRODCAST = "com.melvenix.android.ui.push.action";
    private static final String TAG = HuaWeiMessageReceiver.class.getSimpleName();
    /**
     * Static, so it is shared by every receiver instance; it is set before the registration
     * request and cleared in both callbacks.
     */
    static AtomicBoolean regestering = new AtomicBoolean(false);
    public static String TYPE_HUAWEI = "HuaWei";
    private String mRegId;
    private Context mContext;

    /**
     * Codes 256 and 257 pass the message and its foreground state to MelvenixPushManager; 258
     * registers and then stores the token; any other code does nothing.
     */
    public void showPushMessage(Context context, int nType, String dataV) {
        switch (nType) {
            //256: app not in foreground, 257: app in foreground
            case 256:
            case 257:
                MelvenixPushManager.getMessage(context, dataV, nType);
                break;
            //DeviceToken
            case 258:
                regDeviceToken(context, dataV);
                //保存 DeviceToken
                MelvenixPushManager.storeYunzhijiaDeviceToken(context,dataV);
                break;
            default:
                break;
        }
    }

    //获取 token 回调
    @Override
    public void onToken(Context context, String token, Bundle extras) {
        String belongId = extras.getString("belongId");
        String content = "获取token和belongId成功，token = " + token + ",belongId = " + belongId;
        LogUtil.v(TAG, "onToken is called. " + content);
        mContext = context;
        mRegId = token;
        // A blank token is neither registered nor stored, and only produces a "fail" broadcast.
        if (!StringUtils.isStickBlank(mRegId)) {
            MelvenixPushManager.setUseDeviceToken(mRegId);
            showPushMessage(context, 258, mRegId);
            sendBrodastToPushSetting("success");
        } else {
            sendBrodastToPushSetting("fail");
        }
    }

    //原生服务接收的是byte[]
    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        try {
            String content = new String(msg, "UTF-8");
            LogUtil.v(TAG, "onPushMsg is called. " + content.toString());
            if (content == null) {
                return true;
            }
            int pushType = 257;
            // For example, when the client activity is not topmost, pushType becomes 256;
            // otherwise it stays 257.
            if (!ActivityIntentTools.isClientTopActivy(context)) {
                pushType = 256;
            }
            showPushMessage(context, pushType, content);
        } catch (Exception ex) {
            // Decoding and dispatch errors are only printed, so the method still returns false.
            ex.printStackTrace();
        }
        // If we have taken care of the event and the msg not need to show in push channel,return true
        return false;
    }

    //发送广播通知推送设置 token 获取结果
    private void sendBrodastToPushSetting(String success) {
        // Uses mContext, which onToken assigns before it calls this method.
        Intent intent = new Intent(SWITCH_PUSHTYPE_BRODCAST);
        intent.putExtra("huawei", success);
        mContext.sendBroadcast(intent);
    }

    private void regDeviceToken(Context ctx, String DeviceToken) {
        //正在注册或者没有登录，不注册 DeviceToken
        if (regestering.get() || DeviceToken == null
                || StringUtils.isBlank(AppSPConfigModule.getInstance().fetchString("openToken"))) {
            return;
        }
        regestering.set(true);

        MelvenixPushManager.regDeviceToken(ctx, DeviceToken, TYPE_HUAWEI, new MelvenixPushManager.Callback() {

            @Override
            public void onSuccess(Object obj) {
                // Success and failure both clear the flag, so a later token can try to register
                // again.
                regestering.set(false);
            }

            @Override
            public void onFail(int errCode, String errmsg) {
                regestering.set(false);
            }
        });
    }

}
