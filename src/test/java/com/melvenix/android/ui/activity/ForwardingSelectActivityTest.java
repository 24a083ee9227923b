package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvenix.android.service.GetMsgManager;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.ChatActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** M14 转发消息：在聊天里选中一条消息转发，选一个会话并确认，消息到了那个会话。 */
@RunWith(RobolectricTestRunner.class)
public class ForwardingSelectActivityTest {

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
    public void forwardsAMessageToAnotherChat() throws Exception {
        // 会话列表已拉到本地
        GetMsgManager.getInstance().remoteGetGroupList("");
        Intent open = new Intent().putExtra("groupId", "g1").putExtra("title", "研发部群");
        final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
        final ListView messages = (ListView) chat.findViewById(R.id.listview);
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return messages.getCount() > 0;
            }
        }));
        // 长按进入多选，选中李四的早安，点转发
        messages.getOnItemLongClickListener().onItemLongClick(messages, null, 0, 0);
        chat.findViewById(R.id.chat_select_forward).performClick();
        Intent forward = shadowOf(chat).getNextStartedActivity();
        assertEquals(ForwardingSelectActivity.class.getName(), forward.getComponent().getClassName());

        final ForwardingSelectActivity select = Robolectric.buildActivity(ForwardingSelectActivity.class, forward).setup().get();
        final View list = select.findViewById(R.id.person_list_view);
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Ui.text(list, "王五") != null;
            }
        }));
        Ui.click(Ui.text(list, "王五"));
        Dialog confirm = ShadowDialog.getLatestDialog();
        Ui.click(Ui.text(confirm.getWindow().getDecorView(), select.getString(R.string.confirm)));
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return "早上好[微笑]".equals(lastMessage("g2"));
            }
        }));
    }

    static String lastMessage(String groupId) throws Exception {
        JsonObject g = Backend.start().state().find("groups", "groupId", groupId);
        JsonArray msgs = g.getAsJsonArray("messages");
        return msgs.get(msgs.size() - 1).getAsJsonObject().get("content").getAsString();
    }
}
