// 替身（stand-in）：代替微信开放 SDK（旧 libammsdk）的 com.tencent.mm.sdk.openapi.BaseResp，只含本项目用到的成员。
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

/**
 * 微信返回给第三方应用的结果
 */
public class BaseResp {

    /**
     * 错误码
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
        int ERR_AUTH_DENIED = -4;
        int ERR_UNSUPPORT = -5;
    }

    public int errCode;
    public String errStr;
    public String transaction;

    void fromBundle(Bundle bundle) {
        errCode = bundle.getInt(WXAPIFactory.KEY_ERR_CODE);
        errStr = bundle.getString(WXAPIFactory.KEY_ERR_STR);
        transaction = bundle.getString(WXAPIFactory.KEY_TRANSACTION);
    }
}
