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
import com.melvenix.android.ui.fragment.DiscussTaskFragment;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.ui.invites.InvitesColleaguesActivity;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;

/** 待办：会话列表里置顶的待办会话打开的是待办界面，列出还没办的事；长按一条可删除。这个会话的推送也打开待办界面。 */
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

    /**
     * Builds a fresh JsonObject on each call, so each test adds and later removes its own
     * instance. It holds one undone text message, msgType 2, from p2 to p1.
     */
    private static JsonObject todoGroup() {
        return JsonParser.parseString("{\"groupId\":\"todo1\",\"groupName\":\"待办\",\"type\":2,\"stickFirst\":true,"
                + "\"managerIds\":[],\"participantIds\":[\"p1\"],\"messages\":[{\"msgId\":\"td1\",\"fromUserId\":\"p2\","
                + "\"sendTime\":\"2026-12-10 09:00:00\",\"msgType\":2,\"content\":\"请审批：李四的请假单\",\"todoStatus\":\"undo\"}]}")
                .getAsJsonObject();
    }

    @Test
    public void opensTheTodoInboxWithTheUndoneItem() throws Exception {
        final JsonObject todo = todoGroup();
        // Backend.start() is called again only to reach state(). The group is added before the
        // home screen loads, so the first chat list can contain it.
        Backend.start().state().groups().add(todo);
        try {
            // 主界面消息页签的会话列表里点这个会话
            HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class).setup().get();
            // 这条待办已收到（否则待办界面的首次拉取可能在删除之后才回来，把它又放回列表）
            GetMsgManager.getInstance().remoteGetGroupList("");
            // The message fetch must complete before the inbox opens, as the existing comment
            // explains, so the delete is not undone by a late first pull.
            GetMsgManager.getInstance().remoteGetMessageList("todo1", null, "", null);
            final ChatMsgTodoActivity inbox = openInbox(home, "待办");
            assertTrue(Ui.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return Ui.text(inbox.getWindow().getDecorView(), "请审批：李四的请假单") != null;
                }
            }));
            // 长按这一条，菜单里删除：服务器上它对我不再可见，列表里也没了
            ListView list = (ListView) inbox.findViewById(R.id.listview);
            // The row index is taken from the rendered text view, so the message must already be
            // on screen. The earlier waitFor ensures that.
            int row = list.getPositionForView(Ui.text(list, "请审批：李四的请假单"));
            // The listener is called directly with a null view, and the row is used as both
            // position and id. This stands in for a real long press.
            list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
            // The delete menu is read from the most recent popup window recorded on the
            // application shadow, not from a field of the activity.
            Ui.click(Ui.text(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "删除"));
            assertTrue(Ui.waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // Both conditions must hold together. The backend's stored message must gain a
                    // hiddenFor key, found by string search over its JSON, and the item must have
                    // left the inbox.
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
            // Runs the work posted to the main looper so that the activity start caused by the tap
            // is recorded before it is read.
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

    /** 待办通知里的链接：邀请同事的进邀请页（管理员张三），任务的进这条任务的讨论 */
    @Test
    public void todoNoticeLinksOpenTheirScreens() throws Exception {
        // Template for a msgType 6 notice with five placeholders: msgId, the minute digit of
        // sendTime, title, text and url. For example, tn1 with 1 gives a send time ending
        // 09:01:00, and tn2 with 2 gives one ending 09:02:00. The two notices therefore have
        // distinct times.
        String notice = "{\"msgId\":\"%s\",\"fromUserId\":\"p2\",\"sendTime\":\"2026-12-10 09:0%s:00\",\"msgType\":6,"
                + "\"todoStatus\":\"undo\",\"param\":{\"model\":\"1\",\"list\":[{\"title\":\"%s\",\"text\":\"%s\",\"url\":\"%s\","
                + "\"date\":\"2026-12-10 09:00:00\"}]}}";
        JsonObject todo = JsonParser.parseString("{\"groupId\":\"todo40\",\"groupName\":\"待办通知\",\"type\":2,\"stickFirst\":true,"
                + "\"managerIds\":[],\"participantIds\":[\"p1\"],\"messages\":[" + String.format(notice, "tn1", "1", "邀请同事", "请邀请新同事", "cloudhub://invite")
                + "," + String.format(notice, "tn2", "2", "任务提醒", "请跟进任务", "cloudhub://todo?id=k1") + "]}").getAsJsonObject();
        Backend.start().state().groups().add(todo);
        try {
            // 设备上没有界面接的链接打不开（startActivity 抛出），Robolectric 默认不查清单
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class).setup().get();
            // 两条通知都已收到（待办界面之后只按已显示的条数刷新）
            GetMsgManager.getInstance().remoteGetGroupList("");
            GetMsgManager.getInstance().remoteGetMessageList("todo40", null, "", null);
            final ChatMsgTodoActivity inbox = openInbox(home, "待办通知");
            final ListView notices = (ListView) inbox.findViewById(R.id.listview);
            // Waits until both notices are in the adapter, because tapNotice searches the adapter
            // by title.
            assertTrue(Ui.waitFor(() -> notices.getCount() == 2));

            tapNotice(notices, "邀请同事");
            final Intent[] next = new Intent[1];
            // The lambda can only capture effectively final locals, so the one-element array
            // carries the intent out of the wait loop.
            assertTrue(Ui.waitFor(() -> (next[0] = shadowOf(inbox).getNextStartedActivity()) != null));
            assertEquals(InvitesColleaguesActivity.class.getName(), next[0].getComponent().getClassName());
            // The invite screen must be opened with the IsAdmin extra set to true. The false
            // default means a missing extra fails the test.
            assertTrue(next[0].getBooleanExtra("IsAdmin", false));

            tapNotice(notices, "任务提醒");
            // Read at once without waiting, so the task link is expected to start its activity
            // synchronously on the tap.
            Intent link = shadowOf(inbox).getNextStartedActivity();
            assertEquals(DiscussTaskFragment.class.getName(),
                    link.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()).getClassName());
            final DiscussTaskFragment discuss = Robolectric.buildActivity(DiscussTaskFragment.class, link).setup().get();
            // The discussion screen is built from the link intent and must load and show this task
            // title.
            assertTrue(Ui.waitFor(() -> Ui.text(discuss.getWindow().getDecorView(), "整理发布说明") != null));
        } finally {
            Backend.start().state().groups().remove(todo);
        }
    }

    /** 点开一条十天前的待办通知（列表里标着它的日期）即办了它：替身记下已办，它到了已办里，重新取消息、重新打开待办界面后还在已办里 */
    @Test
    public void aTodoNoticeOpenedIsDone() throws Exception {
        Calendar sent = Calendar.getInstance();
        sent.add(Calendar.DAY_OF_MONTH, -10);
        // The send time is ten days before now, formatted with Locale.US so the digits and layout
        // do not depend on the device locale.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(sent.getTime());
        JsonObject todo = JsonParser.parseString("{\"groupId\":\"todo50\",\"groupName\":\"审批通知\",\"type\":2,\"stickFirst\":true,"
                + "\"managerIds\":[],\"participantIds\":[\"p1\"],\"messages\":[{\"msgId\":\"tn50\",\"fromUserId\":\"p2\","
                + "\"sendTime\":\"" + time + "\",\"msgType\":6,\"todoStatus\":\"undo\",\"param\":{\"model\":\"1\",\"list\":"
                + "[{\"title\":\"合同审批\",\"text\":\"请审批合同\",\"url\":\"cloudhub://todo?id=k1\",\"date\":\"" + time + "\"}]}}]}")
                .getAsJsonObject();
        Backend.start().state().groups().add(todo);
        HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class).setup().get();
        GetMsgManager.getInstance().remoteGetGroupList("");
        GetMsgManager.getInstance().remoteGetMessageList("todo50", null, "", null);
        ChatMsgTodoActivity inbox = openInbox(home, "审批通知");
        // The expected label leaves out the year when the send date falls in the current year, and
        // includes it otherwise. For example, ten days before early January lands in the previous
        // year, so the label has the year prefix.
        String day = new SimpleDateFormat(sent.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR) ? "M月d日" : "yyyy年M月d日",
                Locale.US).format(sent.getTime());
        ListView notices = (ListView) inbox.findViewById(R.id.listview);
        assertTrue(Ui.waitFor(() -> Ui.text(notices, day) != null));
        tapNotice(notices, "合同审批");
        JsonObject notice = todo.getAsJsonArray("messages").get(0).getAsJsonObject();
        assertTrue(Ui.waitFor(() -> "done".equals(notice.get("todoStatus").getAsString()) && notice.toString().contains("readBy")));
        assertDone(inbox);

        // 重新取这个会话的消息，再从会话列表打开待办界面
        GetMsgManager.getInstance().remoteGetMessageList("todo50", null, "", null);
        assertDone(openInbox(home, "审批通知"));
    }

    /** 会话列表里点 name 这个待办会话，打开的待办界面 */
    private static ChatMsgTodoActivity openInbox(HomeMainFragmentActivity home, String name) throws Exception {
        // Waits for the conversation name to render in the chat list before tapping it. The list
        // may still be loading from the server.
        View chats = home.findViewById(R.id.simple_list_lv);
        assertTrue(Ui.waitFor(() -> Ui.text(chats, name) != null));
        Ui.tap(Ui.text(chats, name));
        // The tap only records an intent, and the inbox activity is built from that recorded
        // intent.
        return Robolectric.buildActivity(ChatMsgTodoActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** 点“已办”，列出合同审批那条通知 */
    private static void assertDone(ChatMsgTodoActivity inbox) throws Exception {
        // Switches to the done tab. The count of 1 shows the notice is listed there.
        Ui.tap(inbox.findViewById(R.id.layout_task_yiban));
        ListView notices = (ListView) inbox.findViewById(R.id.listview);
        assertTrue(Ui.waitFor(() -> notices.getCount() == 1 && Ui.text(notices, "合同审批") != null));
    }

    /** 滑到标题为 title 的那条通知（列表只排出屏幕上的行），点它 */
    private static void tapNotice(final ListView notices, final String title) throws Exception {
        // Scans every adapter row, and the last row whose first param entry has this title decides
        // the selection. A row with an empty param list would throw here.
        for (int i = 0; i < notices.getCount(); i++) {
            if (title.equals(((RecMessageItem) notices.getItemAtPosition(i)).param.get(0).title)) {
                notices.setSelection(i);
            }
        }
        // setSelection only asks the list to scroll there, so the test waits until the row's view
        // exists before tapping it.
        assertTrue(Ui.waitFor(() -> Ui.text(notices, title) != null));
        Ui.tap(Ui.text(notices, title));
    }
}
