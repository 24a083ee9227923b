/*
 * Drives the merged chat record screen under Robolectric against the fake backend. The first test
 * writes a merge entry straight into backend state from the group's last two messages. It then
 * opens the screen with that mergeId and waits for the text, the sender and a file card to appear.
 * The second checks that tapping a record bubble in a group chat starts this screen with the
 * bubble's mergeId and title. The third asks for an unknown mergeId and waits for the failure
 * toast.
 */
package com.dornemex.eas.eclite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.client.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** 打开一条合并转发的聊天记录（在聊天里点它）：列出记录里那几条消息与发消息的人；记录已不在服务器上时提示取不到。 */
@RunWith(RobolectricTestRunner.class)
public class MergeMsgChatRecordActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void device() {
        // The device is prepared before the sign-in is written, so each test's activity finds a
        // fresh device that already holds a logged-in user.
        Device.prepare();
        SignedIn.write();
    }

    @Test
    public void listsTheForwardedMessages() throws Exception {
        // 服务器上的一份聊天记录：研发部群里李四的一条消息
        Backend.sendAs("ot-p2", "g1", "接口文档已更新");
        // The file is sent second, so it becomes the last entry of the group's messages and the
        // text message becomes the one before it.
        Backend.sendFileAs("ot-p2", "g1", 8, "接口文档.txt", "接口一览".getBytes("UTF-8"));
        // The group's message array is read after both sends. With n entries, index n-2 is the
        // text message and n-1 is the file; for example, 5 messages give indexes 3 and 4.
        JsonArray msgs = Backend.start().state().find("groups", "groupId", "g1").getAsJsonArray("messages");
        JsonObject merge = new JsonObject();
        merge.addProperty("mergeId", "mg-t1");
        merge.addProperty("groupId", "g1");
        merge.addProperty("time", System.currentTimeMillis());
        JsonArray ids = new JsonArray();
        ids.add(msgs.get(msgs.size() - 2).getAsJsonObject().get("msgId"));
        ids.add(msgs.get(msgs.size() - 1).getAsJsonObject().get("msgId"));
        merge.add("msgIds", ids);
        // Appending to the backend's merges array registers the record without any client call, so
        // the screen's lookup by mergeId can find it.
        Backend.start().state().array("merges").add(merge);

        Intent intent = new Intent().putExtra("title", "研发部群的聊天记录").putExtra("mergeId", "mg-t1");
        // setup() runs create, start and resume, so loading begins here; the records arrive
        // asynchronously, hence the polling wait below.
        final MergeMsgChatRecordActivity record = Robolectric.buildActivity(MergeMsgChatRecordActivity.class, intent).setup().get();
        // The wait needs both the message text and the sender's name, so the screen must have
        // joined each message to its sender.
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Ui.text(record.getWindow().getDecorView(), "接口文档已更新") != null
                        && Ui.text(record.getWindow().getDecorView(), "李四") != null;
            }
        }));
        // 文件消息仍是文件：以文件卡片（标题为文件名）显示，不是一行文字
        TextView file = Ui.text(record.getWindow().getDecorView(), "接口文档.txt");
        // The file name must sit in the view with the card-title id, which is how the test tells a
        // file card from a plain text row.
        assertEquals(R.id.tag_list_item_app_title, file.getId());
    }

    @Test
    public void opensTheRecordTappedInTheChat() throws Exception {
        // The bubble's body is JSON carrying mergeId, title and a one-line preview; the list only
        // has to show the title.
        Backend.sendAs("ot-p2", "g1", 16, "[聊天记录]",
                "{\"mergeId\":\"mg-chat\",\"title\":\"王五的聊天记录\",\"content\":\"王五: 合同已发你邮箱\"}");
        final ChatActivity chat = ChatActivityTest.open("g1");
        final ListView list = (ListView) chat.findViewById(R.id.listview);
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Ui.text(list, "王五的聊天记录") != null;
            }
        }));
        Ui.click(Ui.text(list, "王五的聊天记录"));
        // The tap is expected to start the record screen; the shadow records the started intent
        // but does not launch it.
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(MergeMsgChatRecordActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("mg-chat", intent.getStringExtra("mergeId"));
        assertEquals("王五的聊天记录", intent.getStringExtra("title"));
    }

    @Test
    public void tellsWhenTheRecordIsGone() throws Exception {
        // mg-none was never added to the merges array, so the backend has no record to return for
        // it.
        Robolectric.buildActivity(MergeMsgChatRecordActivity.class,
                new Intent().putExtra("title", "聊天记录").putExtra("mergeId", "mg-none")).setup();
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Only the latest toast is compared, so any other toast shown after the failure
                // one would make this wait time out.
                return "获取聊天记录失败".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
    }
}
