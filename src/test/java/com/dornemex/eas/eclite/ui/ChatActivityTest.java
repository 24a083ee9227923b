package com.dornemex.eas.eclite.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.client.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

/** M4 在聊天界面发一条文字消息：到了后台的群里。 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void device() {
        Device.prepare();
        SignedIn.write();
    }

    @Test
    public void sendsATextIntoTheGroup() throws Exception {
        Intent intent = new Intent().putExtra("groupId", "g1").putExtra("title", "研发部群");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        ((EditText) chat.findViewById(R.id.chat_input)).setText("下午开会");
        chat.findViewById(R.id.chat_send).performClick();
        String last = null;
        for (int i = 0; i < 100 && !"下午开会".equals(last); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            last = lastMessage("g1");
        }
        assertEquals("下午开会", last);
    }

    static String lastMessage(String groupId) throws Exception {
        for (JsonElement g : Backend.start().state().groups()) {
            JsonObject o = g.getAsJsonObject();
            if (o.get("groupId").getAsString().equals(groupId)) {
                JsonArray msgs = o.getAsJsonArray("messages");
                return msgs.get(msgs.size() - 1).getAsJsonObject().get("content").getAsString();
            }
        }
        return null;
    }
}
