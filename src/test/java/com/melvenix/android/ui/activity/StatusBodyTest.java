/*
 * Exercises the two footer buttons on the company timeline row of status s1. The reply button
 * leads through the status detail to the composer in detail mode, which must list the existing
 * reply and then post a new one. The forward button opens the composer directly, and sending must
 * store a status whose retweetId is s1. Both tests judge success by what the backend state's
 * arrays gained, and tapOnCompanyRowOfS1 gives them a shared way to reach the row.
 */
package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melvenix.android.domain.Status;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.android.ui.fragment.TimeLineBodyFragmentActivity;
import com.melvenix.android.ui.fragment.TimeLineBodyFragmentActivityTest;
import com.melvenix.client.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** 打开一条微博（回复按钮打开的详情模式）读到回复、回复；转发：都从公司动态那一行点看得见的按钮。 */
@RunWith(RobolectricTestRunner.class)
public class StatusBodyTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void device() {
        Device.prepare();
        SignedIn.write();
    }

    /** 公司动态里 s1 那一行的底部按钮（转发 timeline_item_footer_rl_relay、回复 timeline_item_footer_rl_comment），点它，回答打开的界面 */
    static Intent tapOnCompanyRowOfS1(int button) throws Exception {
        // The one-element array is an out parameter: companyTimelineRow fills it with the timeline
        // activity and returns the adapter position of s1's row.
        TimelineActivity[] timeline = new TimelineActivity[1];
        int row = TimeLineBodyFragmentActivityTest.companyTimelineRow(timeline, "s1");
        ListView list = (ListView) timeline[0].findViewById(R.id.timeline_lv);
        // getChildAt counts only visible children, so the adapter position is shifted by the first
        // visible one; row 5 with first visible position 3 is child 2.
        Ui.tap(list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(button));
        return shadowOf(timeline[0]).getNextStartedActivity();
    }

    /** s1 已有回复，行上的“回复”先进动态详情，详情底部操作栏的“回复”打开详情模式的发表页（TimelineItemFooterView.gotoComment） */
    @Test
    public void readsTheCommentsAndReplies() throws Exception {
        Intent detail = tapOnCompanyRowOfS1(R.id.timeline_item_footer_rl_comment);
        assertEquals(TimeLineBodyFragmentActivity.class.getName(), detail.getComponent().getClassName());
        TimeLineBodyFragmentActivity body = Robolectric.buildActivity(TimeLineBodyFragmentActivity.class, detail).setup().get();
        // The reply button is looked up inside timeline_body_toolbar, because the id
        // timeline_item_footer_rl_comment could also match other views in the detail screen.
        Ui.tap(body.findViewById(R.id.timeline_body_toolbar).findViewById(R.id.timeline_item_footer_rl_comment));
        Intent intent = shadowOf(body).getNextStartedActivity();
        assertEquals(StatusNewActivity.class.getName(), intent.getComponent().getClassName());
        // windowFocusChanged(true) gives the composer window focus after setup, as a device does
        // once the window is shown.
        StatusNewActivity editor = Robolectric.buildActivity(StatusNewActivity.class, intent).setup()
                .windowFocusChanged(true).get();
        final ListView comments = (ListView) editor.findViewById(R.id.timeline_body_lv_comments);
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return position(comments.getAdapter(), "辛苦了！@李四") >= 0;
            }
        }));
        // 往下滑到这条回复（动态本身占着列表上部，前面的测试发的回复排在它前面），它在屏幕上露出来
        comments.setSelection(position(comments.getAdapter(), "辛苦了！@李四"));
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                TextView comment = Ui.text(comments, "辛苦了！@李四");
                // getGlobalVisibleRect returns true only when some part of the view is on screen,
                // so this proves the reply actually appears, not just that it is in the adapter.
                return comment != null && comment.getGlobalVisibleRect(new Rect());
            }
        }));

        // stored is the live comment list; its size before sending lets the wait detect the new
        // reply as growth.
        final JsonArray stored = Backend.start().state().array("comments");
        final int before = stored.size();
        EditText content = (EditText) editor.findViewById(R.id.status_new_act_content);
        Ui.tap(content);
        content.setText("收到，谢谢");
        Ui.tap(editor.findViewById(R.id.btn_right));
        Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return stored.size() > before;
            }
        });
        // The last element is taken as the newest comment, the one just sent.
        JsonObject reply = stored.get(stored.size() - 1).getAsJsonObject();
        assertEquals("s1", reply.get("statusId").getAsString());
        assertEquals("收到，谢谢", reply.get("text").getAsString());
        assertEquals("p1", reply.get("userId").getAsString());
    }

    /** 转发：点行上的“转发”（TimelineItemFooterView.gotoRelay），发出后替身里有一条转发 s1 的微博 */
    @Test
    public void forwardsTheStatus() throws Exception {
        Intent intent = tapOnCompanyRowOfS1(R.id.timeline_item_footer_rl_relay);
        assertEquals(StatusNewActivity.class.getName(), intent.getComponent().getClassName());
        StatusNewActivity relay = Robolectric.buildActivity(StatusNewActivity.class, intent).setup().get();
        // The size of the live statuses array before sending lets the wait detect the forward as
        // growth.
        final JsonArray statuses = Backend.start().state().array("statuses");
        final int before = statuses.size();
        EditText content = (EditText) relay.findViewById(R.id.status_new_act_content);
        Ui.tap(content);
        content.setText("转给大家看看");
        Ui.tap(relay.findViewById(R.id.btn_right));
        Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return statuses.size() > before;
            }
        });
        JsonObject forward = statuses.get(statuses.size() - 1).getAsJsonObject();
        assertEquals("转给大家看看", forward.get("text").getAsString());
        // retweetId ties the new status to s1, showing it was sent as a forward and not as a fresh
        // post.
        assertEquals("s1", forward.get("retweetId").getAsString());
        assertEquals("p1", forward.get("userId").getAsString());
    }

    /** 列表里显示 text 的那条回复的位置，没有时为 -1 */
    private static int position(ListAdapter adapter, String text) {
        // Items that are not Status objects are skipped; the first matching text wins, so -1 means
        // no reply shows that text.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Status && text.equals(((Status) adapter.getItem(i)).getText())) {
                return i;
            }
        }
        return -1;
    }
}
