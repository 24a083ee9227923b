/*
 * Robolectric tests that drive the company timeline screen against the test backend. Each test
 * opens TimelineActivity on the public timeline category and waits on its ListView with
 * Ui.waitFor. It then acts through a row's "more" menu, the post button or scrolling, and checks
 * the list's contents or the JSON state the backend keeps. The backend is started once per class,
 * while the device and signed-in session are reset before every test. Row menus are reached
 * through the s1MenuItem helper, which relies on
 * TimeLineBodyFragmentActivityTest.companyTimelineRow.
 */
package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.melvenix.android.data.StatusCategory;
import com.melvenix.android.domain.Status;
import com.melvenix.android.service.GetMsgManager;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.android.ui.fragment.TimeLineBodyFragmentActivity;
import com.melvenix.android.ui.fragment.TimeLineBodyFragmentActivityTest;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.ChatActivity;
import com.dornemex.eas.eclite.ui.ChatActivityTest;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** 公司动态：TimelineActivity 列出替身里公司的微博，不列小组里的；在一行的“更多”里收藏这条微博；从这里发的微博不用刷新就列出。 */
@RunWith(RobolectricTestRunner.class)
public class TimelineActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        // Later tests call Backend.start().state() to read what the screens sent.
        Backend.start();
    }

    @Before
    public void device() {
        // Runs before every test, so each activity starts on a prepared device with a written
        // sign-in.
        Device.prepare();
        SignedIn.write();
    }

    @Test
    public void companyTabListsTheCompanyStatuses() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.application, TimelineActivity.class);
        // The category travels as its enum name string, here publicTimeline.
        intent.putExtra(TimelineActivity.SHOW_TIMELINE, StatusCategory.publicTimeline.name());
        TimelineActivity activity = Robolectric.buildActivity(TimelineActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.timeline_lv);
        // Rows load asynchronously, so the count is read only after item 0 exists.
        Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItem(0) != null;
            }
        });
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Only Status items are collected, so other adapter entries are skipped.
            if (list.getAdapter().getItem(i) instanceof Status) {
                texts.append(((Status) list.getAdapter().getItem(i)).getText()).append('\n');
            }
        }
        // The newline appended after each text makes this match a status that ends exactly with
        // this text.
        assertTrue(texts.toString().contains("新版本今天发布，大家辛苦了 #版本发布#\n"));
        // A group status from the backend must not reach the company list.
        assertFalse(texts.toString().contains("研发小组周会"));
    }

    @Test
    public void favouritesAStatusFromItsMenu() throws Exception {
        s1MenuItem("收藏");
        // The array is fetched once and then polled, so the check passes only if the backend
        // changes this same JsonArray in place.
        final JsonArray favorites = Backend.start().state().find("statuses", "id", "s1").getAsJsonArray("favorites");
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The favourite must be stored under p1 and also confirmed by the latest toast.
                return favorites.contains(new JsonPrimitive("p1"))
                        && "收藏成功".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
    }

    /** 滚动后删掉自己的一条微博：这一行的视图是别的行留下的，删掉的仍是这一条 */
    @Test
    public void deletesTheChosenStatusAfterScrolling() throws Exception {
        // Seeds a status by p1, which the test's own description calls the user's own status.
        TimeLineBodyFragmentActivityTest.seedStatus("s-mine", "p1", "这条发错了，删掉", "", new JsonArray());
        for (int i = 0; i < 8; i++) {
            // Times from now+1 to now+8 make these eight newer than s-mine, which pushes it down
            // so that scrolling is needed.
            TimeLineBodyFragmentActivityTest.seedStatus("s-later" + i, "p3", "后来的动态" + i, "", new JsonArray())
                    .addProperty("time", System.currentTimeMillis() + 1 + i);
        }
        Intent intent = new Intent(RuntimeEnvironment.application, TimelineActivity.class);
        intent.putExtra(TimelineActivity.SHOW_TIMELINE, StatusCategory.publicTimeline.name());
        TimelineActivity activity = Robolectric.buildActivity(TimelineActivity.class, intent).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.timeline_lv);
        assertTrue(Ui.waitFor(() -> TimeLineBodyFragmentActivityTest.lists(list, "这条发错了，删掉", null)));
        int row = 0;
        // Walks adapter positions until the item with id s-mine, casting every item to Status.
        while (!"s-mine".equals(((Status) list.getAdapter().getItem(row)).id)) {
            row++;
        }
        // 手指往上划到这一行：划出去的行视图拿来显示新进来的行
        while (list.getLastVisiblePosition() <= row) {
            // Scrolls in 100-pixel steps and idles the main looper so layout and view reuse run.
            // The loop stops once a row past s-mine is visible.
            list.scrollListBy(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // getChildAt counts only attached views, so the position is shifted by the first visible
        // one. For example, row 8 with first visible 5 gives child 3.
        Ui.tap(list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.timeline_item_iv_down));
        Ui.pick("删除");
        assertTrue(Ui.waitFor(() -> !TimeLineBodyFragmentActivityTest.lists(list, "这条发错了，删掉", null)));
        // All eight other statuses must survive, so the reused row view deleted only s-mine.
        for (int i = 0; i < 8; i++) {
            assertTrue(TimeLineBodyFragmentActivityTest.lists(list, "后来的动态" + i, null));
        }
    }

    /** 一行的“更多”里分享到会话：研发部群里收到这条动态的卡片，在聊天里点它打开这条动态 */
    @Test
    public void aStatusSharedIntoAChatOpensFromItsCard() throws Exception {
        // Asks GetMsgManager for the group list before the forwarding picker opens.
        GetMsgManager.getInstance().remoteGetGroupList("");
        TimelineActivity activity = s1MenuItem("分享到会话");
        // The picker is built from the intent the timeline started for the share.
        ForwardingSelectActivity select = Robolectric.buildActivity(ForwardingSelectActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        View groups = select.findViewById(R.id.person_list_view);
        assertTrue(Ui.waitFor(() -> Ui.text(groups, "研发部群") != null));
        Ui.click(Ui.text(groups, "研发部群"));
        // The confirm button is found in the latest dialog by its confirm string.
        Ui.click(Ui.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), select.getString(R.string.confirm)));
        final JsonArray msgs = Backend.start().state().find("groups", "groupId", "g1").getAsJsonArray("messages");
        // The newest message in group g1 must carry the status link for s1.
        assertTrue(Ui.waitFor(() -> msgs.get(msgs.size() - 1).toString().contains("cloudhub://status?id=s1")));

        // 研发部群里点这张卡片：链接交给动态详情，列出这条动态
        ChatActivity chat = ChatActivityTest.open("g1");
        View messages = chat.findViewById(R.id.listview);
        assertTrue(Ui.waitFor(() -> Ui.text(messages, "李四发布的动态，点击查看") != null));
        Ui.tap(Ui.text(messages, "李四发布的动态，点击查看"));
        Intent link = shadowOf(chat).getNextStartedActivity();
        // The link is resolved through the package manager, so the check covers how the intent is
        // routed rather than an explicit class.
        assertEquals(TimeLineBodyFragmentActivity.class.getName(),
                link.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()).getClassName());
        TimeLineBodyFragmentActivity body = Robolectric.buildActivity(TimeLineBodyFragmentActivity.class, link).setup().get();
        assertTrue(Ui.waitFor(() -> Ui.text(body.getWindow().getDecorView(), "新版本今天发布，大家辛苦了 #版本发布#") != null));
    }

    /** 公司动态里 s1 一行右上角的“更多”（TimelineItemView.showMoreMenuDialog），选 label；返回打开的时间线 */
    private static TimelineActivity s1MenuItem(String label) throws Exception {
        // A one-element array lets companyTimelineRow hand back the opened activity while it
        // returns the row position.
        TimelineActivity[] activity = new TimelineActivity[1];
        int row = TimeLineBodyFragmentActivityTest.companyTimelineRow(activity, "s1");
        ListView list = (ListView) activity[0].findViewById(R.id.timeline_lv);
        // Converts the adapter position to a child index in the same way as the scrolling test.
        Ui.tap(list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(R.id.timeline_item_iv_down));
        Ui.pick(label);
        return activity[0];
    }

    @Test
    public void postedStatusShowsWithoutARefresh() throws Exception {
        TimelineActivity[] opened = new TimelineActivity[1];
        TimeLineBodyFragmentActivityTest.companyTimelineRow(opened, "s1");
        TimelineActivity activity = opened[0];
        final ListView list = (ListView) activity.findViewById(R.id.timeline_lv);
        // 右上角写动态，发出后回到公司动态
        Ui.tap(activity.findViewById(R.id.btn_right));
        // The compose screen is started for a result, so it is built from that pending intent.
        StatusNewActivity post = Robolectric.buildActivity(StatusNewActivity.class, shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) post.findViewById(R.id.status_new_act_content)).setText("下午三点在三楼开复盘会");
        Ui.tap(post.findViewById(R.id.btn_right));
        // Passes only if the list shows the new text without any refresh being triggered.
        assertTrue(Ui.waitFor(() -> TimeLineBodyFragmentActivityTest.lists(list, "下午三点在三楼开复盘会", null)));
    }
}
