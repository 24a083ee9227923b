/*
 * Builds the device-token registration call as form parameters for
 * registerAndroidDeviceToken.action. Callers fill the fields through the setters before the
 * request is sent. getParams then reads every field, with deviceTokenVer fixed at 1, romInfo sent
 * as phoneModel, and isPassThrough derived from deviceTokenType.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.support.net.Pair;
import com.dornemex.eas.eclite.support.net.Request;

public class RegisterDeviceRequest extends Request {

    private String openToken;
    private String appClientId;
    private String deviceId;
    /**
     * Defaults to an empty string, so an unset token is sent as "" rather than null.
     */
    private String deviceToken  	= "";
    private String romInfo;
    private String deviceTokenType;

    @Override
    public Pair[] getParams() {
        // deviceTokenType must be set first, because isPassThrough calls equals on it.
        return Pair.p("openToken", openToken).p("appClientId", appClientId)
                .p("deviceId", deviceId).p("deviceToken", deviceToken)
                .p("deviceTokenVer", 1).p("phoneModel", romInfo)
                .p("deviceTokenType", deviceTokenType)
                .p("isPassThrough", isPassThrough()).get();
    }

    @Override
    public void genMetaData() {
        setTypeAndAction(1, "registerAndroidDeviceToken.action");
    }

    public String getOpenToken() {
        return openToken;
    }

    public void setOpenToken(String openToken) {
        this.openToken = openToken;
    }

    public String getAppClientId() {
        return appClientId;
    }

    public void setAppClientId(String appClientId) {
        this.appClientId = appClientId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public void setDeviceRomInfo(String romInfo) {
        this.romInfo = romInfo;
    }

    public void setdeviceTokenType(String tokenType) {
        this.deviceTokenType = tokenType;
    }

    /**
     * Returns the string "false" only for the single literal token type checked; any other value
     * yields "true".
     */
    public String isPassThrough() {
        if (deviceTokenType.equals("XiaoMi")) {
            return "false";
        } else {
            return "true";
        }
    }
}
