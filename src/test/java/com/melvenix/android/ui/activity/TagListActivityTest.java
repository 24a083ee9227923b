package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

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

/** C14 标记的消息：列表里有我标记过的消息，点开看详情。 */
@RunWith(RobolectricTestRunner.class)
public class TagListActivityTest {

    @Test
    public void markedMessageListedAndOpened() throws Exception {
        Backend.start();
        Device.prepare();
        SignedIn.write();
        RuntimeConfig.init();
        // 张三在研发部群里标记过李四的一条消息（mark/create.json 记下的样子）
        JsonObject mark = new JsonObject();
        mark.addProperty("id", "mk-c14");
        mark.addProperty("ownerId", "p1");
        mark.addProperty("time", System.currentTimeMillis());
        mark.addProperty("markType", 1);
        mark.addProperty("title", "李四");
        mark.addProperty("titleDesc", "研发部群");
        mark.addProperty("text", "周五前提交周报");
        mark.addProperty("sendTime", "2026-12-01 09:00:00");
        Backend.start().state().array("marks").add(mark);

        // 聊天界面底部的“标记”（ChatActivity.onClick chat_tag_bottom）
        TagListActivity list = Robolectric.buildActivity(TagListActivity.class, new Intent()).setup().get();
        final View root = list.getWindow().getDecorView();
        assertTrue(Ui.waitFor(() -> Ui.text(root, "周五前提交周报") != null));
        Ui.click(Ui.text(root, "周五前提交周报"));
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(TagDetailsActivity.class.getName(), next.getComponent().getClassName());

        TagDetailsActivity details = Robolectric.buildActivity(TagDetailsActivity.class, next).setup().get();
        assertNotNull(Ui.text(details.getWindow().getDecorView(), "周五前提交周报"));
        assertNotNull(Ui.text(details.getWindow().getDecorView(), "李四"));
    }
}
