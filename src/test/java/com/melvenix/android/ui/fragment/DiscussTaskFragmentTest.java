package com.melvenix.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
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

/** T12 讨论任务：打开任务 k1 看到它的内容，发一条讨论，替身里任务所在的微博多了这条评论。 */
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
        final int before = comments.size();
        ((EditText) task.findViewById(R.id.discuss_task_textContent)).setText("今天下班前给出初稿");
        task.findViewById(R.id.discuss_task_send).performClick();
        Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return comments.size() > before;
            }
        });
        JsonObject c = comments.get(comments.size() - 1).getAsJsonObject();
        assertEquals("s1", c.get("statusId").getAsString());
        assertEquals("今天下班前给出初稿", c.get("text").getAsString());
    }
}
