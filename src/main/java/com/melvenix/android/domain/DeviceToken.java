/*
 * Holds the details for push device registration: three notification flags, the token, the app
 * version and build values, and a fixed platform name.
 */
package com.melvenix.android.domain;

/**
 * 推送设备登记信息（/client/store_device.json）
 */
public class DeviceToken {

    /** 客户端平台 */
    private static final String PRODUCT = "android";

    /**
     * The alert, sound and badge flags start true and have no setters, so every instance reports
     * all three as enabled.
     */
    private boolean alert = true;
    private boolean sound = true;
    private boolean badge = true;
    private String deviceToken;
    private String appVersion;
    private String appBuildno;

    public boolean getAlert() {
        return alert;
    }

    public boolean getSound() {
        return sound;
    }

    public boolean getBadge() {
        return badge;
    }

    /**
     * Returns the value stored by setDeviceToken.
     */
    public String getAppDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppBuildno() {
        return appBuildno;
    }

    public void setAppBuildno(String appBuildno) {
        this.appBuildno = appBuildno;
    }

    public String getProduct() {
        return PRODUCT;
    }
}
