/*
 * Request for the app parameter switches; its only form parameter is mID, sent to the appParamsXT
 * action.
 */
package com.dornemex.emp.net.message.mcloud;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

/**
 * 获取应用参数开关
 */
public class AppParamsXTRequest extends Request {
    public String mID;

    @Override
    public Pair[] getParams() {
        Pair[] result = new Pair[1];
        // The array holds exactly one pair, which is sent even when mID is null.
        result[0] = p("mID", mID);
        return result;
    }

    @Override
    public void genMetaData() {
        setTypeAndAction(2, "appParamsXT.action");
    }
}
