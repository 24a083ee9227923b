/*
 * Covers the mention-and-reply inbox in two tests. The first appends a status by p2 that mentions
 * the user, opens the inbox, polls the adapter for the InboxMessage that refers to that status,
 * taps its row, and checks that the status body opens with the no-comment tip. The second inserts
 * one message into both the inbox and mention tables, marks it read through the mention helper
 * only, and checks that the inbox copy is still there.
 */
package com.melvenix.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melvenix.android.dao.InboxDataHelper;
import com.melvenix.android.data.InboxCategory;
import com.melvenix.android.domain.InboxMessage;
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
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.Date;
import java.util.concurrent.Callable;

/** 提及与回复：李四在微博里 @张三，张三打开“提及与回复”看到这条，点开看到这条微博（按 id 先取微博）。 */
@RunWith(RobolectricTestRunner.class)
public class InboxFragmentActivityTest {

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
    public void mentionOfMeIsListed() throws Exception {
        JsonObject st = new JsonObject();
        st.addProperty("id", "s-in1");
        st.addProperty("userId", "p2");
        st.addProperty("text", "@张三 明天上午评审接口");
        st.addProperty("time", System.currentTimeMillis());
        st.addProperty("groupId", "");
        st.add("fileIds", new JsonArray());
        st.addProperty("retweetId", "");
        st.add("likes", new JsonArray());
        st.add("favorites", new JsonArray());
        // The status is appended to the live statuses array, so the inbox load that follows can
        // return it.
        Backend.start().state().array("statuses").add(st);

        // 与消息页（MessageFragment.onHeaderItemClick）打开“提及与回复”相同：无附加参数
        InboxFragmentActivity inbox = Robolectric.buildActivity(InboxFragmentActivity.class).setup().get();
        final ListView list = (ListView) inbox.findViewById(R.id.inbox_listView);
        // Holds the adapter position found inside the callable; it stays -1 until a match is seen.
        final int[] row = {-1};
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The null-adapter check lets the early polls return false before the list has an
                // adapter.
                for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                    Object item = list.getAdapter().getItem(i);
                    if (item instanceof InboxMessage && "s-in1".equals(((InboxMessage) item).getRefId())
                            && ((InboxMessage) item).getContent().contains("明天上午评审接口")) {
                        row[0] = i;
                        // A match only counts once its row has a child view. Children exist only
                        // for visible positions, so the index is offset by
                        // getFirstVisiblePosition, for example position 5 with first visible 3
                        // gives child 2.
                        return list.getChildAt(i - list.getFirstVisiblePosition()) != null;
                    }
                }
                return false;
            }
        }));

        // The same offset turns the stored adapter position into the row view to tap.
        Ui.tap(list.getChildAt(row[0] - list.getFirstVisiblePosition()));
        Intent open = shadowOf(inbox).getNextStartedActivity();
        assertEquals(TimeLineBodyFragmentActivity.class.getName(), open.getComponent().getClassName());
        final TimeLineBodyFragmentActivity body = Robolectric.buildActivity(TimeLineBodyFragmentActivity.class, open).setup().get();
        final TextView tips = (TextView) body.findViewById(R.id.timeline_body_lv_tv_tips);
        // Waits until the status text is shown and the tips view reads the no-comment message.
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Ui.text(body.getWindow().getDecorView(), "@张三 明天上午评审接口") != null
                        && body.getString(R.string.timeline_body_lv_tips_no_comment).equals(tips.getText().toString());
            }
        }));
    }

    /** 同一条 @我 既在“提及与回复”又在“提及”里：在“提及”页点开（标为已读）后，“提及与回复”里还有它 */
    @Test
    public void readingAMentionKeepsItUnderMentionAndReply() throws Exception {
        InboxMessage m = new InboxMessage();
        m.setId("in-shared");
        m.setRefId("s-in2");
        m.setContent("@张三 周五交周报");
        m.setUnRead(true);
        m.setUpdateTime(new Date());
        InboxDataHelper all = new InboxDataHelper(RuntimeEnvironment.getApplication(), InboxCategory.inbox);
        InboxDataHelper mentions = new InboxDataHelper(RuntimeEnvironment.getApplication(), InboxCategory.mention);
        // The same object, with the same id, goes into both the inbox and the mention categories.
        all.bulkInsert(Collections.singletonList(m));
        mentions.bulkInsert(Collections.singletonList(m));
        try {
            m.setUnRead(false);
            // The read flag is written only through the mention helper.
            mentions.update(m);
            // Only the presence of the inbox copy is asserted, not its read flag.
            assertNotNull(all.query("in-shared"));
            assertFalse(mentions.query("in-shared").isUnRead());
        } finally {
            // Runs even when an assertion fails, deleting the row by id through the inbox helper.
            all.deleteByTodoId("in-shared");
        }
    }
}
