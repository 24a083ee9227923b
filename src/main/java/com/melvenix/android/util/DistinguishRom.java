/*
 * Names the phone's system build from system properties and build fields, checked in the order
 * MIUI, EMUI, Flyme, falling back to maker and model.
 */
package com.melvenix.android.util;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * 识别手机系统（ROM）：MIUI、EMUI、Flyme 等，推送方式据此选择
 */
public class DistinguishRom {

    /** 如 "MIUI V8"、"EMUI EmotionUI_4.1"、"Flyme"，识别不出时为 厂商_机型 */
    public static String getRomInfo() {
        String miui = getSystemProperty("ro.miui.ui.version.name");
        if (miui.length() > 0) {
            return "MIUI " + miui;
        }
        String emui = getSystemProperty("ro.build.version.emui");
        if (emui.length() > 0) {
            return "EMUI " + emui;
        }
        String display = Build.DISPLAY == null ? "" : Build.DISPLAY;
        // Flyme is recognised only from the display build string, case-insensitively.
        if (display.toLowerCase().contains("flyme")) {
            return "Flyme " + display;
        }
        return Build.MANUFACTURER + "_" + Build.MODEL;
    }

    private static String getSystemProperty(String key) {
        try {
            // SystemProperties is a hidden platform class, reached by reflection; any failure
            // returns "" so the next check runs.
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }
}
