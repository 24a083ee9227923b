/*
 * Taps the short mail button on the home title bar and waits for the thread whose last message is
 * "下午三点开会". It opens that thread and checks the tid extra is dt1, then waits for its single
 * message. It then types and sends a reply, and waits until both the backend thread and the list
 * hold two messages with the reply second.
 */
package com.melvenix.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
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

import java.util.concurrent.Callable;

/** 私信会话列表：主界面消息页签右上角的短邮列出我的私信会话，点开一个会话看到消息并回复。 */
@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {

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
    public void opensAThreadAndReplies() throws Exception {
        final HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class).setup().get();
        // The title-bar button is found by its visible text.
        Ui.tap(Ui.text(home.getTitleBar(), "短邮"));
        // 李四发起的会话在列表里，显示最后一条私信
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Ui.text(home.findViewById(R.id.message_listview), "下午三点开会") != null;
            }
        }));
        Ui.tap(Ui.text(home.findViewById(R.id.message_listview), "下午三点开会"));
        Intent open = shadowOf(home).getNextStartedActivity();
        // The thread id travels in the "tid" extra.
        assertEquals("dt1", open.getStringExtra("tid"));

        final SessionFragmentActivity session = Robolectric.buildActivity(SessionFragmentActivity.class, open).setup().get();
        final ListView list = (ListView) session.findViewById(R.id.session_list);
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The item's string form is used so its type need not be known; only its ending is
                // compared with the message text.
                return list.getCount() == 1 && String.valueOf(list.getItemAtPosition(0)).endsWith("下午三点开会");
            }
        }));
        ((EditText) session.findViewById(R.id.session_input)).setText("收到");
        session.findViewById(R.id.session_send).performClick();
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // The thread is looked up again on each poll. The thread starts with one message,
                // so index 1 is the reply.
                JsonArray ms = Backend.start().state().find("dmThreads", "id", "dt1").getAsJsonArray("messages");
                // Both counts are required, so the wait ends only once the backend stored the
                // reply and the list shows it.
                return ms.size() == 2 && list.getCount() == 2
                        && "收到".equals(ms.get(1).getAsJsonObject().get("text").getAsString());
            }
        }));
    }
}
