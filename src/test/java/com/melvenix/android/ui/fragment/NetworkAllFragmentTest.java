package com.melvenix.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** C13 切换工作圈：列出我所在的公司与社区，点另一个工作圈就切过去。 */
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

        // 侧边栏工作圈列表底部“全部”（HomeBehindCommunityAdapter）打开的
        NetworkAllFragment all = Robolectric.buildActivity(NetworkAllFragment.class).setup().get();
        final View root = all.getWindow().getDecorView();
        assertTrue(Ui.waitFor(() -> Ui.text(root, "产品爱好者社区") != null));
        assertNotNull(Ui.text(root, "测试科技有限公司"));
        Ui.click(Ui.text(root, "产品爱好者社区"));
        assertEquals("net2", RuntimeConfig.getNw().sub_domain_name);
        assertTrue(all.isFinishing());
    }
}
