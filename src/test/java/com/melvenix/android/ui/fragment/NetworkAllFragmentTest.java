/*
 * Switches work networks through the home drawer and the all-networks screen. The test checks the
 * community row in the drawer shows an unread count of 1, taps it, and rebuilds home from the
 * started intent. It posts a status and checks it is filed under net2 and that the timeline shows
 * community statuses but not a company one. It then reopens the drawer, checks the community is
 * the first row, and switches back to net1 from the all-networks screen. openBehind is also used
 * by FeatureSettingFragmentTest.
 */
package com.melvenix.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.android.ui.activity.StatusNewActivity;
import com.melvenix.android.ui.activity.StatusNewActivityTest;
import com.melvenix.android.ui.activity.TimelineActivity;
import com.melvenix.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 切换工作圈：主界面点标题打开侧滑菜单，列出我所在的公司与社区与未读数，点一行就切过去；底部“全部”进工作圈一览，也可切换。 */
@RunWith(RobolectricTestRunner.class)
public class NetworkAllFragmentTest {

    @Test
    public void switchToTheCommunityAndBack() throws Exception {
        Backend.start();
        Device.prepare();
        SignedIn.write();
        RuntimeConfig.init();

        // 替身数据里的社区 net2 有王五的一条动态，我还没看过：行上未读数 1；点这一行切过去，主界面重开
        HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class).setup().get();
        final View behind = openBehind(home);
        // The "1" is searched only within the community row's parent view, so a 1 elsewhere in the
        // drawer does not match.
        assertTrue(Ui.waitFor(() -> Ui.text((View) Ui.text(behind, "产品爱好者社区").getParent(), "1") != null));
        Ui.tap(Ui.text(behind, "产品爱好者社区"));
        assertEquals("产品爱好者社区", RuntimeConfig.getCurrentNetworkName());
        // Switching finishes the old home; the next started intent is the fresh home for the new
        // network.
        assertTrue(home.isFinishing());
        home = Robolectric.buildActivity(HomeMainFragmentActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();

        // 在新的主界面发布动态：记在社区里，之后进的时间线是社区的
        Ui.tap(Ui.text(home.getTitleBar(), home.getString(R.string.release_weibo)));
        StatusNewActivity write = Robolectric.buildActivity(StatusNewActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        JsonArray statuses = Backend.start().state().array("statuses");
        // The count taken before posting lets waitForPosted detect the one new entry.
        int before = statuses.size();
        ((EditText) write.findViewById(R.id.status_new_act_content)).setText("交流会的场地定好了");
        write.findViewById(R.id.btn_right).performClick();
        StatusNewActivityTest.waitForPosted(statuses, before);
        // The new post is the last element, and its network must be net2.
        assertEquals("net2", statuses.get(statuses.size() - 1).getAsJsonObject().get("network").getAsString());
        TimelineActivity timeline = Robolectric.buildActivity(TimelineActivity.class, shadowOf(write).getNextStartedActivity()).setup().get();
        final View list = timeline.findViewById(R.id.timeline_lv);
        assertTrue(Ui.waitFor(() -> Ui.text(list, "交流会的场地定好了") != null && Ui.text(list, "周六的产品交流会欢迎大家报名") != null));
        // The company status must be absent, which shows the timeline now shows net2 content.
        assertEquals(null, Ui.text(list, "新版本今天发布，大家辛苦了 #版本发布#"));

        // 重开的侧滑菜单：第一行（标为当前的那行）是社区
        final View reopenedMenu = openBehind(home);
        ListView rows = (ListView) home.findViewById(R.id.fag_homemain_behind_lv_community);
        // Row 0 is the current network; the test waits because the list refills after the drawer
        // reopens.
        assertTrue(Ui.waitFor(() -> Ui.text(rows.getChildAt(0), "产品爱好者社区") != null));

        // 从“全部”进工作圈一览，切回本公司
        Ui.tap(Ui.text(reopenedMenu, home.getString(R.string.menu_left_all)));
        NetworkAllFragment all = Robolectric.buildActivity(NetworkAllFragment.class, shadowOf(home).getNextStartedActivity()).setup().get();
        final View root = all.getWindow().getDecorView();
        assertTrue(Ui.waitFor(() -> Ui.text(root, "测试科技有限公司") != null));
        Ui.tap(Ui.text(root, "测试科技有限公司"));
        // All three fields of the current network must change to the company: id, name and type.
        assertEquals("net1", RuntimeConfig.getNetwork());
        assertEquals("测试科技有限公司", RuntimeConfig.getCurrentNetworkName());
        assertEquals("COMPANY", RuntimeConfig.getCurrentNetworkType());
        assertTrue(all.isFinishing());
    }

    /** 点标题打开侧滑菜单（Robolectric 不绘制界面：由测试做每次绘制时推动滑出动画的 computeScroll） */
    static View openBehind(HomeMainFragmentActivity home) throws Exception {
        // The drawer child passed to isDrawerOpen is the parent of the community list, not the
        // list itself.
        final View behind = (View) home.findViewById(R.id.fag_homemain_behind_lv_community).getParent();
        Ui.tap(Ui.text(home.getTitleBar(), home.getString(R.string.footer_menu_message)));
        final DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.home_main_drawer);
        assertTrue(Ui.waitFor(() -> {
            // Each poll calls computeScroll once, moving the slide animation one step as a draw
            // would.
            drawer.computeScroll();
            return drawer.isDrawerOpen(behind) && Ui.text(behind, "产品爱好者社区") != null;
        }));
        return behind;
    }
}
