package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;

import java.util.concurrent.TimeUnit;

/** A1 启动：闪屏之后首次运行进功能引导，登录过的进主界面。 */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void device() {
        Device.prepare();
    }

    @Test
    public void firstRunGoesToTheGuide() throws Exception {
        SignedIn.clear();
        assertEquals(FunctionWizardActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void signedInGoesToTheHomeWindow() throws Exception {
        SignedIn.write();
        assertEquals(HomeMainFragmentActivity.class.getName(), launch().getComponent().getClassName());
    }

    /** 起 StartActivity，走完闪屏的等待，返回它打开的下一个界面 */
    static Intent launch() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            next = shadowOf(start).getNextStartedActivity();
        }
        return next;
    }
}
