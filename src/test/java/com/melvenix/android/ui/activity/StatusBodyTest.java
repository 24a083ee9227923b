package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melvenix.android.data.StatusCategory;
import com.melvenix.android.domain.Status;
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

import java.util.concurrent.Callable;

/** T7 打开一条微博（列表项的回复按钮打开的详情模式）读到回复、回复；T8 转发。 */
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

    /** 公司动态列表里的 s1（其他测试可能已发了更新的微博），详情与转发都从列表项打开 */
    static Status companyStatusS1() throws Exception {
        Intent timeline = new Intent(RuntimeEnvironment.application, TimelineActivity.class);
        timeline.putExtra(TimelineActivity.SHOW_TIMELINE, StatusCategory.publicTimeline.name());
        final ListView list = (ListView) Robolectric.buildActivity(TimelineActivity.class, timeline).setup().get()
                .findViewById(R.id.timeline_lv);
        final Status[] found = new Status[1];
        Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    Object o = list.getAdapter().getItem(i);
                    if (o instanceof Status && "s1".equals(((Status) o).id)) {
                        found[0] = (Status) o;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** 按 TimelineItemFooterView.gotoComment 的样子打开 */
    @Test
    public void readsTheCommentsAndReplies() throws Exception {
        Status status = companyStatusS1();
        Intent intent = new Intent(RuntimeEnvironment.application, StatusNewActivity.class);
        intent.putExtra("TimelineStatus", status);
        intent.putExtra("TimelineFromType", 0);
        intent.putExtra("OpenbyFootView", true);
        intent.putExtra("model", "comment");
        intent.putExtra("mode", 1);
        intent.putExtra("statusid", status.id);
        intent.putExtra("name", status.getUser().getScreenName());
        StatusNewActivity body = Robolectric.buildActivity(StatusNewActivity.class, intent).setup()
                .windowFocusChanged(true).get();
        final ListView comments = (ListView) body.findViewById(R.id.timeline_body_lv_comments);
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shows(comments.getAdapter(), "辛苦了！@李四");
            }
        }));

        final JsonArray stored = Backend.start().state().array("comments");
        final int before = stored.size();
        ((EditText) body.findViewById(R.id.status_new_act_content)).setText("收到，谢谢");
        body.findViewById(R.id.btn_right).performClick();
        Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return stored.size() > before;
            }
        });
        JsonObject reply = stored.get(stored.size() - 1).getAsJsonObject();
        assertEquals("s1", reply.get("statusId").getAsString());
        assertEquals("收到，谢谢", reply.get("text").getAsString());
        assertEquals("p1", reply.get("userId").getAsString());
    }

    /** T8 转发：按 TimelineItemFooterView.gotoRelay 的样子打开，发出后替身里有一条转发 s1 的微博 */
    @Test
    public void forwardsTheStatus() throws Exception {
        Status status = companyStatusS1();
        Intent intent = new Intent(RuntimeEnvironment.application, StatusNewActivity.class);
        intent.putExtra("TimelineStatus", status);
        intent.putExtra("TimelineFromType", 0);
        intent.putExtra("OpenbyFootView", true);
        intent.putExtra("model", "relay");
        intent.putExtra("mode", 2);
        intent.putExtra("statusid", status.id);
        intent.putExtra("status", status);
        intent.putExtra("name", status.getUser().getScreenName());
        intent.putExtra("originContent", status.getUser().getScreenName() + ":" + status.getText());
        StatusNewActivity relay = Robolectric.buildActivity(StatusNewActivity.class, intent).setup().get();
        final JsonArray statuses = Backend.start().state().array("statuses");
        final int before = statuses.size();
        ((EditText) relay.findViewById(R.id.status_new_act_content)).setText("转给大家看看");
        relay.findViewById(R.id.btn_right).performClick();
        Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return statuses.size() > before;
            }
        });
        JsonObject forward = statuses.get(statuses.size() - 1).getAsJsonObject();
        assertEquals("转给大家看看", forward.get("text").getAsString());
        assertEquals("s1", forward.get("retweetId").getAsString());
        assertEquals("p1", forward.get("userId").getAsString());
    }

    private static boolean shows(ListAdapter adapter, String text) {
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Status && text.equals(((Status) adapter.getItem(i)).getText())) {
                return true;
            }
        }
        return false;
    }
}
