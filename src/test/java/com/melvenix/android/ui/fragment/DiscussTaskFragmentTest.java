package com.melvenix.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melvenix.android.dao.StatusDraftHelper;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.android.ui.activity.TodoActivity;
import com.melvenix.android.ui.activity.TodoActivityTest;
import com.melvenix.client.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** 讨论任务：打开任务 k1 看到它的内容，发一条讨论，替身里任务所在的微博多了这条评论；任务页新建的任务也一样，讨论只列一次。 */
@RunWith(RobolectricTestRunner.class)
public class DiscussTaskFragmentTest {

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
    public void showsTheTaskAndSendsADiscussion() throws Exception {
        // 与 ActivityIntentTools.gotoDiscussTaskActivity 相同
        Intent intent = new Intent(RuntimeEnvironment.application, DiscussTaskFragment.class);
        intent.putExtra("task_id", "k1");
        final DiscussTaskFragment task = Robolectric.buildActivity(DiscussTaskFragment.class, intent).setup().get();
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Ui.text(task.getWindow().getDecorView(), "整理发布说明") != null;
            }
        }));

        final JsonArray comments = Backend.start().state().array("comments");
        // The size is taken before sending so the wait can spot the new entry, which is then read
        // as the array's last element.
        final int before = comments.size();
        ((EditText) task.findViewById(R.id.discuss_task_textContent)).setText("今天下班前给出初稿");
        task.findViewById(R.id.discuss_task_send).performClick();
        // This wait's result is not asserted; if no comment arrives, the assertions below fail.
        Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return comments.size() > before;
            }
        });
        JsonObject c = comments.get(comments.size() - 1).getAsJsonObject();
        assertEquals("s1", c.get("statusId").getAsString());
        assertEquals("今天下班前给出初稿", c.get("text").getAsString());
        assertTrue(sent("s1"));
    }

    /** 发出的讨论的应答已回到界面（doWithsendSuccess 删掉了它的草稿）：否则草稿留在本地库里，之后打开这条任务的讨论还列着它 */
    public static boolean sent(String statusId) throws Exception {
        // Polls until the local draft table holds no rows for the status id, and returns false if
        // they never clear.
        return Ui.waitFor(() -> new StatusDraftHelper().queryAllByStatusId(statusId).isEmpty());
    }

    @Test
    public void aNewTaskKeepsItsDiscussion() throws Exception {
        // 应用→任务，右上角新建，保存后回到任务页点开它
        TodoActivity todo = Robolectric.buildActivity(TodoActivity.class).setup().get();
        TodoActivityTest.create(todo, "核对报销单据");
        final DiscussTaskFragment task = TodoActivityTest.open(todo, "核对报销单据");

        ((EditText) task.findViewById(R.id.discuss_task_textContent)).setText("单据周三前交齐");
        Ui.tap(task.findViewById(R.id.discuss_task_send));
        // The statusId is read right after the tap, without waiting, and must not be empty.
        final String statusId = Backend.start().state().find("tasks", "content", "核对报销单据").get("statusId").getAsString();
        assertFalse(statusId.isEmpty());
        assertTrue(Ui.waitFor(() -> Backend.start().state().find("comments", "text", "单据周三前交齐") != null));
        assertEquals(statusId, Backend.start().state().find("comments", "text", "单据周三前交齐").get("statusId").getAsString());
        // "回复(1)" in the header shows the count is exactly 1, so the discussion is not listed
        // twice.
        assertTrue(Ui.waitFor(() -> "回复(1)".equals(((TextView) task.findViewById(R.id.discuss_task_header_workComments)).getText().toString())
                && Ui.text(task.getWindow().getDecorView(), "单据周三前交齐") != null));
    }
}
