package com.melvenix.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.ui.view.FooterMenuView;
import com.melvenix.client.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

/** P19 主界面：登录后打开，底部页签切换各自的页面。 */
@RunWith(RobolectricTestRunner.class)
public class HomeMainFragmentActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void signedIn() {
        Device.prepare();
        SignedIn.write();
    }

    @Test
    public void tabsSwitch() throws Exception {
        HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class).setup().get();
        assertEquals(home, HomeMainFragmentActivity.getSelfAct());
        FooterMenuView footer = (FooterMenuView) home.findViewById(R.id.home_main_footer);
        Class<?>[] tabs = {MessageFragment.class, XTApplicationFragment.class, ApplicationFragment.class,
                JobFragment.class, WorkFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            footer.getItemMenuView(i).performClick();
            idle(5);
            Fragment shown = null;
            for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                if (f != null && f.isVisible()) {
                    shown = f;
                }
            }
            assertEquals(tabs[i], shown.getClass());
        }
    }

    static void idle(int rounds) throws Exception {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }
}
