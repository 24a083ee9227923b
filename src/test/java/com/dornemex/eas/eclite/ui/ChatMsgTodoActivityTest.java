package com.dornemex.eas.eclite.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melvenix.android.service.GetMsgManager;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.android.util.ActivityIntentTools;
import com.dornemex.eas.eclite.cache.Cache;
import com.melvenix.client.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** M10 待办：会话列表里置顶的待办会话打开的是待办界面，列出还没办的事；长按一条可删除。 */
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

    @Test
    public void opensTheTodoInboxWithTheUndoneItem() throws Exception {
        final JsonObject todo = JsonParser.parseString("{\"groupId\":\"todo1\",\"groupName\":\"待办\",\"type\":2,\"stickFirst\":true,"
                + "\"managerIds\":[],\"participantIds\":[\"p1\"],\"messages\":[{\"msgId\":\"td1\",\"fromUserId\":\"p2\","
                + "\"sendTime\":\"2026-12-10 09:00:00\",\"msgType\":2,\"content\":\"请审批：李四的请假单\",\"todoStatus\":\"undo\"}]}")
                .getAsJsonObject();
        Backend.start().state().groups().add(todo);
        try {
            GetMsgManager.getInstance().remoteGetGroupList("");
            // 会话列表点这个会话（与 NewMsgFragment 相同的去处）
            Activity home = Robolectric.buildActivity(Activity.class).setup().get();
            ActivityIntentTools.gotoChatActivity(home, Cache.loadGroup("todo1"), null, "");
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
}
