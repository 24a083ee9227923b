/*
 * Base for requests that always report pure JSON mode and send two header pairs, appkey and
 * signature, with constant values. Key/value parameters are null.
 */
package com.dornemex.eas.eclite.support.net;

import org.json.JSONObject;

/**
 * 增加AppKey、Signature验证协议的请求基类
 */
public abstract class RequsetWithAppkeyAndSignature extends Request {

    @Override
    public Pair[] getHeaderParams() {
        return Pair.p("appkey" , "YOUR_APP_KEY")
                .p("signature" , "YOUR_SIGNATURE")
                .get();
    }

    @Override
    public Pair[] getParams() {
        return null;
    }

    @Override
    public JSONObject getPureJSON() throws Exception {
        return super.getPureJSON();
    }

    @Override
    public boolean isPureJSONRequestMode() {
        // Always true, whatever the mode field holds, while Request.toString still goes by mode.
        return true;
    }
}
