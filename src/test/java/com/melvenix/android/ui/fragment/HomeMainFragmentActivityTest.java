package com.melvenix.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.melvenix.android.domain.Status;

import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.android.ui.activity.StatusNewActivity;
import com.melvenix.android.ui.activity.StatusNewActivityTest;
import com.melvenix.android.ui.activity.TimelineActivity;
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

/** P19 主界面：登录后打开，底部页签切换各自的页面，学院页签载入它的轻应用；左上角进设置；消息页签上发布动态后进工作圈（T1）。 */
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

    /** 工作页签列出替身里指派给张三的任务（列表在下拉刷新布局里，有高度） */
    @Test
    public void theWorkTabListsMyTasks() throws Exception {
        final HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class).setup().get();
        ((FooterMenuView) home.findViewById(R.id.home_main_footer)).getItemMenuView(4).performClick();
        assertTrue(Ui.waitFor(() -> Ui.text(home.findViewById(R.id.listView), "李四：整理发布说明") != null));
    }

    @Test
    public void settingsOpenFromTheTitleBar() {
        HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class).setup().get();
        Ui.click(Ui.text(home.getTitleBar(), home.getString(R.string.setting_title)));
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingFragment.class.getName(), next.getComponent().getClassName());
        SettingFragment setting = Robolectric.buildActivity(SettingFragment.class, next).setup().get();
        assertEquals("张三", ((TextView) setting.findViewById(R.id.setting_name)).getText().toString());
    }

    @Test
    public void aStatusReleasedFromTheMessageTabLeadsToTheTimeline() throws Exception {
        HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class).setup().get();
        Ui.click(Ui.text(home.getTitleBar(), home.getString(R.string.release_weibo)));
        StatusNewActivity write = Robolectric.buildActivity(StatusNewActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        JsonArray statuses = Backend.start().state().array("statuses");
        int before = statuses.size();
        ((EditText) write.findViewById(R.id.status_new_act_content)).setText("周会纪要已发群里");
        write.findViewById(R.id.btn_right).performClick();
        StatusNewActivityTest.waitForPosted(statuses, before);
        Intent next = shadowOf(write).getNextStartedActivity();
        assertEquals(TimelineActivity.class.getName(), next.getComponent().getClassName());
        TimelineActivity timeline = Robolectric.buildActivity(TimelineActivity.class, next).setup().get();
        final ListView list = (ListView) timeline.findViewById(R.id.timeline_lv);
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    Object item = list.getAdapter().getItem(i);
                    if (item instanceof Status && "周会纪要已发群里".equals(((Status) item).getText())) {
                        return true;
                    }
                }
                return false;
            }
        }));
    }
}
