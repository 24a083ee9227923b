package com.melvenix.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.android.ui.view.FooterMenuView;
import com.melvenix.client.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** P19 主界面：登录后打开，底部页签切换各自的页面，学院页签载入它的轻应用。 */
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
        final HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class).setup().get();
        assertEquals(home, HomeMainFragmentActivity.getSelfAct());
        FooterMenuView footer = (FooterMenuView) home.findViewById(R.id.home_main_footer);
        Class<?>[] tabs = {MessageFragment.class, XTApplicationFragment.class, ApplicationFragment.class,
                JobFragment.class, WorkFragment.class};
        for (final Class<?> tab : tabs) {
            footer.getItemMenuView(Arrays.asList(tabs).indexOf(tab)).performClick();
            assertTrue(tab.getSimpleName(), Ui.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    for (Fragment f : home.getSupportFragmentManager().getFragments()) {
                        if (f != null && f.isVisible() && f.getClass() == tab) {
                            return true;
                        }
                    }
                    return false;
                }
            }));
        }
        // 学院页签打开后台给的轻应用地址
        final WebView web = (WebView) home.findViewById(R.id.job_webview);
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "http://127.0.0.1:8090/lightapp/college".equals(shadowOf(web).getLastLoadedUrl());
            }
        }));
    }
}
