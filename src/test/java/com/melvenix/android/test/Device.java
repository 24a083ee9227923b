package com.melvenix.android.test;

import android.os.Environment;

import org.robolectric.shadows.ShadowStatFs;

/** 测试用：设备的部分。内部存储有足够空间（StartActivity 空间不足 5M 时会退出进程）。 */
public final class Device {

    public static void prepare() {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
    }

    private Device() {
    }
}
