package com.melvenix.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** C13 切换工作圈：主界面的侧滑菜单进工作圈一览，列出我所在的公司与社区，点另一个工作圈就切过去。 */
@RunWith(RobolectricTestRunner.class)
public class NetworkAllFragmentTest {

    @Test
    public void switchToAnotherNetwork() throws Exception {
        Backend.start();
        Device.prepare();
        SignedIn.write();
        RuntimeConfig.init();
        JsonObject community = new JsonObject();
        community.addProperty("id", "net2");
        community.addProperty("name", "产品爱好者社区");
        community.addProperty("type", "COMMUNITY");
        JsonArray members = new JsonArray();
        members.add("p1");
        community.add("memberIds", members);
        Backend.start().state().array("networks").add(community);

        // 主界面点标题打开侧滑菜单，列出我所在的工作圈（HomeBehindCommunityAdapter），底部“全部”打开工作圈一览
        HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class).setup().get();
        final View behind = (View) home.findViewById(R.id.fag_homemain_behind_lv_community).getParent();
        Ui.tap(Ui.text(home.getTitleBar(), home.getString(R.string.footer_menu_message)));
        // Robolectric 不绘制界面：由测试做每次绘制时推动滑出动画的 computeScroll
        final DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.home_main_drawer);
        assertTrue(Ui.waitFor(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(behind) && Ui.text(behind, "产品爱好者社区") != null;
        }));
        assertEquals("测试科技有限公司", RuntimeConfig.getCurrentNetworkName());
        Ui.tap(Ui.text(behind, home.getString(R.string.menu_left_all)));
        NetworkAllFragment all = Robolectric.buildActivity(NetworkAllFragment.class, shadowOf(home).getNextStartedActivity()).setup().get();
        final View root = all.getWindow().getDecorView();
        assertTrue(Ui.waitFor(() -> Ui.text(root, "产品爱好者社区") != null));
        assertNotNull(Ui.text(root, "测试科技有限公司"));
        Ui.tap(Ui.text(root, "产品爱好者社区"));
        assertEquals("net2", RuntimeConfig.getNw().sub_domain_name);
        assertEquals("产品爱好者社区", RuntimeConfig.getCurrentNetworkName());
        assertEquals("COMMUNITY", RuntimeConfig.getCurrentNetworkType());
        assertTrue(all.isFinishing());
    }
}
