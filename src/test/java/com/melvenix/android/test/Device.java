/*
 * Sets up process-wide device state before each test and clears static state left behind by
 * earlier tests.
 */
package com.melvenix.android.test;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Environment;

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.LoadingDialog;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.util.Collections;

/**
 * 测试用：设备的部分。内部存储有足够空间（StartActivity 空间不足 5M 时会退出进程）；
 * 本应用在前台的任务里（KDBaseFragmentActivity.onResume 读 getRunningTasks(1) 的第一个）。
 */
public final class Device {

    public static void prepare() {
        // Registers the data directory with large block counts so the free-space check passes.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 100000, 100000);
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, app.getClass());
        // A single running task whose top activity is the application's own class.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // 新的进程里没有上一个测试留下的“加载中”对话框（它的窗口属于上一个测试的主线程，关它会抛异常）
        // 也没有上一次点击：防重复点击（ActivityUtils.isShouldClick）的间隔不从上一个测试的点击算起
        try {
            // Reflection on private static fields; if either field is renamed, this throws and is
            // rethrown below as IllegalStateException.
            Field loading = LoadingDialog.class.getDeclaredField("instance");
            loading.setAccessible(true);
            loading.set(null, null);
            Field lastClick = ActivityUtils.class.getDeclaredField("sLastClickTime");
            lastClick.setAccessible(true);
            // Zero makes the next click count as far apart from the last one.
            lastClick.set(null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // 新的进程里也没有还算在跑的请求：Robolectric 在测试之间丢掉主线程上没处理完的消息，上一个测试的请求的 onPostExecute
        // 没机会把自己从 HttpManager 的并发管理器里去掉，攒满 10 个后新请求只排队不发；像启动页的 RuntimeConfig.init 那样全部取消
        RuntimeConfig.cancelAllThread();
    }

    private Device() {
    }
}
