/*
 * Sends a single deviceToken form parameter to removeDeviceToken.action. If setDeviceToken is
 * never called, the token goes out as an empty string.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

public class RemoveDeviceRequest extends Request {

    private String deviceToken  	= "";

    public RemoveDeviceRequest(){

    }

    @Override
    public Pair[] getParams() {
        return Pair.p("deviceToken", deviceToken).get();
    }

    @Override
    public void genMetaData() {
        setTypeAndAction(1, "removeDeviceToken.action");
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
