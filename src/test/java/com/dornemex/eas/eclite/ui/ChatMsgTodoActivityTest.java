package com.dornemex.eas.eclite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvenix.android.service.GetMsgManager;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.client.R;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** M10 待办：会话列表里置顶的待办会话打开的是待办界面，列出还没办的事；长按一条可删除。这个会话的推送也打开待办界面。 */
@RunWith(RobolectricTestRunner.class)
public class ChatMsgTodoActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void device() {
        Device.prepare();
        SignedIn.write();
    }

    private static JsonObject todoGroup() {
        return JsonParser.parseString("{\"groupId\":\"todo1\",\"groupName\":\"待办\",\"type\":2,\"stickFirst\":true,"
                + "\"managerIds\":[],\"participantIds\":[\"p1\"],\"messages\":[{\"msgId\":\"td1\",\"fromUserId\":\"p2\","
                + "\"sendTime\":\"2026-12-10 09:00:00\",\"msgType\":2,\"content\":\"请审批：李四的请假单\",\"todoStatus\":\"undo\"}]}")
                .getAsJsonObject();
    }

    @Test
    public void opensTheTodoInboxWithTheUndoneItem() throws Exception {
        final JsonObject todo = todoGroup();
        Backend.start().state().groups().add(todo);
        try {
            // 主界面消息页签的会话列表里点这个会话
            HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class).setup().get();
            GetMsgManager.getInstance().remoteGetGroupList("");
            final View chats = home.findViewById(R.id.simple_list_lv);
            assertTrue(Ui.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return Ui.text(chats, "待办") != null;
                }
            }));
            Ui.tap(Ui.text(chats, "待办"));
            Intent intent = shadowOf(home).getNextStartedActivity();
            final ChatMsgTodoActivity inbox = Robolectric.buildActivity(ChatMsgTodoActivity.class, intent).setup().get();
            assertTrue(Ui.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return Ui.text(inbox.getWindow().getDecorView(), "请审批：李四的请假单") != null;
                }
            }));
            // 长按这一条，菜单里删除：服务器上它对我不再可见，列表里也没了
            ListView list = (ListView) inbox.findViewById(R.id.listview);
            list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
            Ui.click(Ui.text(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "删除"));
            assertTrue(Ui.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return todo.getAsJsonArray("messages").get(0).getAsJsonObject().toString().contains("hiddenFor")
                            && Ui.text(inbox.getWindow().getDecorView(), "请审批：李四的请假单") == null;
                }
            }));
        } finally {
            Backend.start().state().groups().remove(todo);
        }
    }

    @Test
    public void aPushForTheTodoGroupOpensTheTodoInbox() throws Exception {
        JsonObject todo = todoGroup();
        Backend.start().state().groups().add(todo);
        try {
            // 会话列表已取到这个会话；点它的推送通知打开主界面，再进待办界面
            GetMsgManager.getInstance().remoteGetGroupList("");
            MiPushClient.clickNotification(RuntimeEnvironment.getApplication(),
                    "{\"type\":\"xt\",\"content\":\"李四：请审批\",\"groupId\":\"todo1\"}");
            shadowOf(Looper.getMainLooper()).idle();
            Intent tapped = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class, tapped).setup().get();
            Intent intent = shadowOf(home).getNextStartedActivity();
            assertEquals(ChatMsgTodoActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("todo1", intent.getStringExtra("groupId"));
        } finally {
            Backend.start().state().groups().remove(todo);
        }
    }
}
