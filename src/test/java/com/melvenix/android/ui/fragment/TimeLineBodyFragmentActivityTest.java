/*
 * Tests the status detail screen and holds static helpers that other test classes reuse. The
 * helpers write statuses, comments and files straight into the fake backend's arrays. They then
 * open the company timeline, wait for a status's row, and click through to build the detail
 * activity from the intent the timeline started. The single test seeds one status with one like,
 * one comment and one forward. It walks the detail's comment, forward and like tabs, then likes
 * and replies from the bottom toolbar, checking both the backend object and the on-screen counts.
 */
package com.melvenix.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvenix.android.data.StatusCategory;
import com.melvenix.android.domain.Status;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.android.ui.activity.StatusNewActivity;
import com.melvenix.android.ui.activity.TimelineActivity;
import com.melvenix.client.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** 动态详情：点公司动态的一行，看到动态的回复、转发与赞，在底部操作栏点赞、回复。 */
@RunWith(RobolectricTestRunner.class)
public class TimeLineBodyFragmentActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void device() {
        Device.prepare();
        SignedIn.write();
    }

    /** 替身里加一条微博（新于其他微博，排在公司动态的最上面） */
    public static JsonObject seedStatus(String id, String userId, String text, String retweetId, JsonArray fileIds)
            throws Exception {
        // The returned object is the one stored in the backend. A caller can add likes to it after
        // seeding and the backend serves them, which the test below relies on.
        JsonObject st = new JsonObject();
        st.addProperty("id", id);
        st.addProperty("userId", userId);
        st.addProperty("text", text);
        // Stamped with the current time so the status is newer than earlier seeds and sorts to the
        // top of the company timeline.
        st.addProperty("time", System.currentTimeMillis());
        st.addProperty("groupId", "");
        st.add("fileIds", fileIds);
        st.addProperty("retweetId", retweetId);
        st.add("likes", new JsonArray());
        st.add("favorites", new JsonArray());
        Backend.start().state().array("statuses").add(st);
        return st;
    }

    /** 替身里加一条王五带一个文件（图片进九宫格，其余进附件）的微博，回答文件 id（用王五：李四的动态页另有测试看最前几条） */
    public static String seedStatusWithFile(String id, String text, String fileName, byte[] data) throws Exception {
        // Stores the file under owner p3 and takes the generated fileId from the record that
        // addFile returns.
        String fileId = Backend.start().state().addFile("p3", data, fileName, "", "").get("fileId").getAsString();
        JsonArray files = new JsonArray();
        files.add(fileId);
        seedStatus(id, "p3", text, "", files);
        return fileId;
    }

    /** 打开公司动态（TimelineActivity），等列出 statusId 那一行，把列表滚到它（前面的测试发过的动态排在上面），回答它在列表里的位置 */
    public static int companyTimelineRow(TimelineActivity[] opened, final String statusId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.application, TimelineActivity.class);
        // The extra selects the company timeline by the publicTimeline category's name.
        intent.putExtra(TimelineActivity.SHOW_TIMELINE, StatusCategory.publicTimeline.name());
        opened[0] = Robolectric.buildActivity(TimelineActivity.class, intent).setup().get();
        final ListView list = (ListView) opened[0].findViewById(R.id.timeline_lv);
        // A one-element array holds the found index, because the anonymous Callable can only
        // capture final locals. It stays -1 until a matching Status is listed, so waitFor keeps
        // polling.
        final int[] row = {-1};
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Scans every item, so if the id appeared twice the last index would win.
                // Non-Status items such as headers are skipped.
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    Object o = list.getAdapter().getItem(i);
                    if (o instanceof Status && statusId.equals(((Status) o).id)) {
                        row[0] = i;
                    }
                }
                return row[0] >= 0;
            }
        }));
        // Scrolls to the row and idles the main looper so the list settles before callers click or
        // read it.
        list.setSelection(row[0]);
        shadowOf(Looper.getMainLooper()).idle();
        return row[0];
    }

    /** 打开公司动态，点 statusId 那一行（TimeLineFragment 的列表项），返回打开的动态详情 */
    public static TimeLineBodyFragmentActivity openFromCompanyTimeline(String statusId) throws Exception {
        TimelineActivity[] timeline = new TimelineActivity[1];
        int row = companyTimelineRow(timeline, statusId);
        ((ListView) timeline[0].findViewById(R.id.timeline_lv)).performItemClick(null, row, row);
        Intent open = shadowOf(timeline[0]).getNextStartedActivity();
        assertEquals(TimeLineBodyFragmentActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(TimeLineBodyFragmentActivity.class, open).setup().get();
    }

    /** 列表里是否有正文为 text（text 为空时：作者为 author）的一项 */
    public static boolean lists(ListView list, String text, String author) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Status) {
                Status s = (Status) adapter.getItem(i);
                // A non-null text matches on status text. Otherwise the author's screen name is
                // compared, which the like tab check uses.
                if (text != null ? text.equals(s.getText()) : author.equals(s.getUser().getScreenName())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void rowShowsCommentsForwardsAndLikesOfTheStatus() throws Exception {
        // Seeds status s-body1 by p3 with a like from p2 and a comment from p2. A second status,
        // s-body2, forwards it through retweetId, so the forward count should read 1.
        final JsonObject st = seedStatus("s-body1", "p3", "周五下午发版，请大家留意", "", new JsonArray());
        JsonObject like = new JsonObject();
        like.addProperty("id", "p2");
        like.addProperty("time", System.currentTimeMillis());
        st.getAsJsonArray("likes").add(like);
        JsonObject comment = new JsonObject();
        comment.addProperty("id", "c-body1");
        comment.addProperty("statusId", "s-body1");
        comment.addProperty("userId", "p2");
        comment.addProperty("text", "收到，测试组待命");
        comment.addProperty("time", System.currentTimeMillis());
        comment.add("fileIds", new JsonArray());
        Backend.start().state().array("comments").add(comment);
        seedStatus("s-body2", "p3", "转给测试组", "s-body1", new JsonArray());

        // 点动态行（TimelineFromType 0）：列回复
        final TimeLineBodyFragmentActivity body = openFromCompanyTimeline("s-body1");
        final ListView list = (ListView) body.findViewById(R.id.timeline_body_lv_comments);
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return lists(list, "收到，测试组待命", null);
            }
        }));
        // The status text itself also renders inside the comment list view, presumably as its
        // header.
        assertTrue(Ui.text(list, "周五下午发版，请大家留意") != null);
        final TextView relays = (TextView) body.findViewById(R.id.timeline_body_header_tv_relay);
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "1".equals(relays.getText().toString());
            }
        }));

        // The forward tab lists s-body2's text. The like tab then lists its likers by screen name.
        body.findViewById(R.id.timeline_body_header_ll_relay).performClick();
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return lists(list, "转给测试组", null);
            }
        }));
        body.findViewById(R.id.timeline_body_header_ll_like).performClick();
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return lists(list, null, "李四");
            }
        }));

        // 底部操作栏点赞：替身里记下张三的赞，赞数成 2
        body.findViewById(R.id.timeline_body_toolbar).findViewById(R.id.timeline_item_footer_rl_like).performClick();
        final TextView likes = (TextView) body.findViewById(R.id.timeline_body_header_tv_like);
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Polls until p1's like is recorded on the seeded object. Only then must the
                // header read 2: the seeded like from p2 plus the new one.
                for (JsonElement e : st.getAsJsonArray("likes")) {
                    if ("p1".equals(e.getAsJsonObject().get("id").getAsString())) {
                        return "2".equals(likes.getText().toString());
                    }
                }
                return false;
            }
        }));

        // 操作栏“回复”打开发表页，发出后详情回到回复页签并列出这条回复
        body.findViewById(R.id.timeline_body_toolbar).findViewById(R.id.timeline_item_footer_rl_comment).performClick();
        Intent reply = shadowOf(body).getNextStartedActivity();
        assertEquals(StatusNewActivity.class.getName(), reply.getComponent().getClassName());
        StatusNewActivity editor = Robolectric.buildActivity(StatusNewActivity.class, reply).setup().get();
        ((EditText) editor.findViewById(R.id.status_new_act_content)).setText("测试组今晚加班");
        editor.findViewById(R.id.btn_right).performClick();
        shadowOf(body).receiveResult(reply, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return lists(list, "测试组今晚加班", null);
            }
        }));
    }
}
