/*
 * Covers the topic picker both when started from the new-status screen and when started on its
 * own. Topics are added to the backend's "topics" array first. tapTopic then polls the list
 * adapter for a Topic with the given name and clicks its row. The first test feeds the picker's
 * result back into the status screen and checks the #name# text in the body. The second checks the
 * result extra directly after a search is typed and cleared.
 */
package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melvenix.android.dao.TopicDaoHelper;
import com.melvenix.android.domain.Topic;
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

/** 选话题：发微博页点“话题”，搜出替身里的话题，点选后它以 #话题# 插进正文。 */
@RunWith(RobolectricTestRunner.class)
public class GetTopicsTimelineActivityTest {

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
    public void searchedTopicIsInsertedIntoTheStatus() throws Exception {
        JsonObject t = new JsonObject();
        t.addProperty("id", "t-q3");
        t.addProperty("name", "三季度目标");
        t.addProperty("time", System.currentTimeMillis());
        t.add("followers", new JsonArray());
        // Added before the picker is built, so its searches can find the topic.
        Backend.start().state().array("topics").add(t);

        StatusNewActivity status = Robolectric.buildActivity(StatusNewActivity.class).setup().get();
        status.findViewById(R.id.status_new_act_topic).performClick();
        // The for-result intent is kept so the result below is delivered against the same request.
        Intent open = shadowOf(status).getNextStartedActivityForResult().intent;
        final GetTopicsTimelineActivity topics = Robolectric.buildActivity(GetTopicsTimelineActivity.class, open).setup().get();
        final ListView list = (ListView) topics.findViewById(R.id.listView);
        // The wait's result is not asserted; it only gives the default list time to load before
        // searching.
        Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // More items than header and footer views means at least one real row.
                return list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount();
            }
        });
        ((EditText) topics.findViewById(R.id.txtSearchedit)).setText("季度");
        topics.findViewById(R.id.searchBtn).performClick();
        // Search results arrive asynchronously, which tapTopic handles by polling.
        tapTopic(list, "三季度目标");

        assertEquals(Activity.RESULT_OK, shadowOf(topics).getResultCode());
        // Hands the picker's result back to the status screen as if it returned normally.
        shadowOf(status).receiveResult(open, Activity.RESULT_OK, shadowOf(topics).getResultIntent());
        assertEquals("#三季度目标#", ((EditText) status.findViewById(R.id.status_new_act_content)).getText().toString());
    }

    /** 等列表里出现名为 name 的话题，点它 */
    private static void tapTopic(final ListView list, final String name) throws Exception {
        // A one-element array lets the anonymous callable store the found row.
        final int[] row = {-1};
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Indexes over the whole adapter, headers included, so the index matches the
                // position performItemClick expects.
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    Object item = list.getAdapter().getItem(i);
                    if (item instanceof Topic && name.equals(((Topic) item).getName())) {
                        row[0] = i;
                        return true;
                    }
                }
                return false;
            }
        }));
        // Clicks with a null view and id 0; only the position selects the topic.
        list.performItemClick(null, row[0], 0);
    }

    /** 输入文字筛出一条后又清空输入框：列表回到全部话题，点哪一行就交回哪个话题 */
    @Test
    public void afterClearingTheSearchTheTappedTopicIsReturned() throws Exception {
        for (String name : new String[]{"年度总结", "新品发布会"}) {
            JsonObject t = new JsonObject();
            // The name's hash gives each of the two topics a distinct id.
            t.addProperty("id", "t-" + name.hashCode());
            t.addProperty("name", name);
            t.addProperty("time", System.currentTimeMillis());
            t.add("followers", new JsonArray());
            Backend.start().state().array("topics").add(t);
        }
        final GetTopicsTimelineActivity topics = Robolectric.buildActivity(GetTopicsTimelineActivity.class).setup().get();
        final ListView list = (ListView) topics.findViewById(R.id.listView);
        // 默认话题取回并存进本地库（清空输入框时从库里读回全部话题）
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the local topic table holds at least two rows, because clearing the
                // search reads topics back from it.
                return new TopicDaoHelper("").queryAll().size() >= 2;
            }
        }));
        EditText search = (EditText) topics.findViewById(R.id.txtSearchedit);
        search.setText("新品");
        // Set twice with no wait between, so the list is in its cleared-search state when tapTopic
        // looks for a topic.
        search.setText("");
        tapTopic(list, "年度总结");

        assertEquals(Activity.RESULT_OK, shadowOf(topics).getResultCode());
        // The result extra carries the tapped topic wrapped in # signs.
        assertEquals("#年度总结#", shadowOf(topics).getResultIntent().getStringExtra(GetTopicsTimelineActivity.GETTOPICS_RESULT_KEY));
    }
}
