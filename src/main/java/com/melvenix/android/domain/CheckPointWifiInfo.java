package com.melvenix.android.domain;

import java.io.Serializable;

/**
 * 签到点上的 WiFi
 * type：0 选中，1 未选（MoBileSignSelectWifiActivity 的勾选）
 */
public class CheckPointWifiInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    public String ssid;
    public String bssid;
    public int type;
    /** 已绑定到其他签到点 */
    public boolean isRepeat;
}
