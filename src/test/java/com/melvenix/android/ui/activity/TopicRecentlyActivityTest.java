/*
 * Opens the hot-topics screen from the company timeline's title-bar menu and taps the topic
 * #版本发布#. It checks that the tap targets TopicTimelineFragmentActivity, follows the topic there
 * and polls the backend until p1 appears among its followers. fromTimelineMenu is public and
 * static, and it returns only the started intent, leaving the caller to build the activity.
 */
package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.android.ui.fragment.TopicTimelineFragmentActivity;
import com.melvenix.android.data.StatusCategory;
import com.melvenix.client.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** 话题：从公司动态的菜单进本周热门话题，点开“版本发布”，在话题页关注它，替身里它的关注者有了张三。 */
@RunWith(RobolectricTestRunner.class)
public class TopicRecentlyActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        // Started once for the class, and the test later reads its state through
        // Backend.start().state().
        Backend.start();
    }

    @Before
    public void device() {
        // Before every test the device is prepared and a sign-in is written.
        Device.prepare();
        SignedIn.write();
    }

    @Test
    public void opensAHotTopicAndFollowsIt() throws Exception {
        // 本周热门只列近 7 天有微博的话题：带 #版本发布# 的 s1 算作刚发的
        Backend.start().state().find("statuses", "id", "s1").addProperty("time", System.currentTimeMillis());
        // Builds the hot-topics activity from the intent the timeline menu started.
        TopicRecentlyActivity hot = Robolectric.buildActivity(TopicRecentlyActivity.class, fromTimelineMenu("热门话题")).setup().get();
        final ListView list = (ListView) hot.findViewById(R.id.topicListView);
        assertTrue(Ui.waitFor(() -> Ui.text(list, "#版本发布#") != null));
        Ui.tap(Ui.text(list, "#版本发布#"));
        Intent open = shadowOf(hot).getNextStartedActivity();
        // The tap must start the topic timeline by explicit component.
        assertEquals(TopicTimelineFragmentActivity.class.getName(), open.getComponent().getClassName());

        TopicTimelineFragmentActivity topic = Robolectric.buildActivity(TopicTimelineFragmentActivity.class, open).setup().get();
        // Clicks the follow footer of the topic page directly.
        topic.findViewById(R.id.topic_timeline_footer_rl_attent).performClick();
        // Read once and polled, so the follower must be added to this same JsonArray.
        final JsonArray followers = Backend.start().state().find("topics", "name", "版本发布").getAsJsonArray("followers");
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return followers.contains(new JsonPrimitive("p1"));
            }
        }));
    }

    /** 公司动态右上角的菜单里点 item，返回它打开的界面 */
    public static Intent fromTimelineMenu(String item) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.application, TimelineActivity.class);
        intent.putExtra(TimelineActivity.SHOW_TIMELINE, StatusCategory.publicTimeline.name());
        // Opens the public timeline in the same way as the timeline tests.
        TimelineActivity timeline = Robolectric.buildActivity(TimelineActivity.class, intent).setup().get();
        Ui.tap(Ui.text(timeline.getTitleBar(), "更多"));
        // Idles the main looper so the popup window is shown before its list is read.
        shadowOf(Looper.getMainLooper()).idle();
        final ListView menu = timeline.getTitleBar().getPopUpWindow().getListView();
        // Waits for the menu entry to render before clicking it.
        assertTrue(Ui.waitFor(() -> Ui.text(menu, item) != null));
        Ui.click(Ui.text(menu, item));
        // Returns the intent only, so the screen it names is not created here.
        return shadowOf(timeline).getNextStartedActivity();
    }
}
