package com.dornemex.eas.eclite.ui;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.melvenix.client.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** M4 在聊天界面发一条文字消息：到了后台的群里，也回到聊天界面的列表里。 */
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
        final ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        ((EditText) chat.findViewById(R.id.chat_input)).setText("下午开会");
        chat.findViewById(R.id.chat_send).performClick();
        // 后台的群里有了它，回拉之后聊天界面的列表里也有了它
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                ListAdapter list = ((ListView) chat.findViewById(R.id.listview)).getAdapter();
                return "下午开会".equals(lastMessage("g1")) && list.getCount() > 1
                        && "下午开会".equals(((RecMessageItem) list.getItem(list.getCount() - 1)).content);
            }
        }));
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
