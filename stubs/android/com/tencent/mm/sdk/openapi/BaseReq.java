// 替身（stand-in）：代替微信开放 SDK（旧 libammsdk）的 com.tencent.mm.sdk.openapi.BaseReq，只含本项目用到的成员。
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

/**
 * 微信发给第三方应用的请求
 */
public class BaseReq {

    public String transaction;
    private int type;

    public int getType() {
        return type;
    }

    void fromBundle(Bundle bundle) {
        type = bundle.getInt(WXAPIFactory.KEY_COMMAND_TYPE);
        transaction = bundle.getString(WXAPIFactory.KEY_TRANSACTION);
    }
}
