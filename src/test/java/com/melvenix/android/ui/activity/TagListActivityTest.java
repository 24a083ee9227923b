/*
 * Drives the marked-messages list end to end under Robolectric. The four setup calls run before
 * the activity is built. The test first checks the empty list. It then adds a mark directly to the
 * backend state and triggers a refresh by hand. Finally it clicks the new row and builds the
 * details screen from the intent that click started.
 */
package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.pulltorefresh.PullToRefreshLayout;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.android.ui.fragment.TagListFragment;
import com.melvenix.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 标记的消息：列表里有我标记过的消息，点开看详情。 */
@RunWith(RobolectricTestRunner.class)
public class TagListActivityTest {

    @Test
    public void markedMessageListedAndOpened() throws Exception {
        Backend.start();
        Device.prepare();
        SignedIn.write();
        RuntimeConfig.init();
        // 聊天界面底部的“标记”（ChatActivity.onClick chat_tag_bottom）：还没有标记时只有“暂无标记”
        TagListActivity list = Robolectric.buildActivity(TagListActivity.class, new Intent()).setup().get();
        final View root = list.getWindow().getDecorView();
        final PullToRefreshLayout pull = (PullToRefreshLayout) root.findViewById(R.id.common_list_refresh_layout);
        // Waits for the empty-list text and also for the refresh layout to stop refreshing. This
        // makes sure the first load has settled before the mark is added to the backend.
        assertTrue(Ui.waitFor(() -> Ui.text(root, "暂无标记") != null && !pull.isRefreshing()));

        // 张三在研发部群里标记了李四的一条消息（mark/create.json 记下的样子）
        JsonObject mark = new JsonObject();
        mark.addProperty("id", "mk-c14");
        mark.addProperty("ownerId", "p1");
        mark.addProperty("time", System.currentTimeMillis());
        mark.addProperty("markType", 1);
        mark.addProperty("title", "李四");
        mark.addProperty("titleDesc", "研发部群");
        mark.addProperty("text", "周五前提交周报");
        mark.addProperty("sendTime", "2026-12-01 09:00:00");
        // The mark is written straight into the backend's marks array, so the list can only show
        // it after a fresh load such as the refresh below.
        Backend.start().state().array("marks").add(mark);

        // 下拉松手（SwipeRefreshLayout 在转圈动画画完时调 onRefresh，Robolectric 不画界面，这里直接调）：标记列出来，“暂无标记”不再盖在上面
        ((TagListFragment) list.getSupportFragmentManager().getFragments().get(0)).onRefresh();
        assertTrue(Ui.waitFor(() -> Ui.text(root, "周五前提交周报") != null));
        assertNull(Ui.text(root, "暂无标记"));
        Ui.click(Ui.text(root, "周五前提交周报"));
        // The click only records the started intent in the shadow; nothing is launched, so the
        // details screen is built by hand from it below.
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(TagDetailsActivity.class.getName(), next.getComponent().getClassName());

        // The details screen receives exactly the intent the list produced, so the text checks
        // below show what the list passed along.
        TagDetailsActivity details = Robolectric.buildActivity(TagDetailsActivity.class, next).setup().get();
        assertNotNull(Ui.text(details.getWindow().getDecorView(), "周五前提交周报"));
        assertNotNull(Ui.text(details.getWindow().getDecorView(), "李四"));
    }
}
