// 替身（stand-in）：代替微信开放 SDK（旧 libammsdk）的 com.tencent.mm.sdk.openapi.WXAPIFactory。
// 微信是设备上的另一个程序：这里不与微信通信，只记下注册的 appId，并像原 SDK 一样把微信回传的 Intent
// （command type / errcode 等附加数据）解析成 BaseReq / BaseResp 交给回调。
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 创建微信接口实例
 */
public class WXAPIFactory {

    static final String KEY_COMMAND_TYPE = "_wxapi_command_type";
    static final String KEY_ERR_CODE = "_wxapi_baseresp_errcode";
    static final String KEY_ERR_STR = "_wxapi_baseresp_errstr";
    static final String KEY_TRANSACTION = "_wxapi_baseresp_transaction";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
        // checkSignature is ignored in this stub; the WeChat SDK uses it to check the installed
        // WeChat app's signature.
        return new IWXAPI() {
            private String registeredAppId = appId;

            @Override
            public boolean registerApp(String id) {
                // Here registration only records the id and succeeds for any non-null id; the
                // WeChat SDK sends it to the installed WeChat app.
                registeredAppId = id;
                return registeredAppId != null;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                Bundle extras = intent == null ? null : intent.getExtras();
                if (extras == null || !extras.containsKey(KEY_COMMAND_TYPE) || handler == null) {
                    return false;
                }
                if (extras.containsKey(KEY_ERR_CODE)) {
                    BaseResp resp = new BaseResp();
                    resp.fromBundle(extras);
                    handler.onResp(resp);
                } else {
                    BaseReq req = new BaseReq();
                    req.fromBundle(extras);
                    handler.onReq(req);
                }
                return true;
            }
        };
    }
}
