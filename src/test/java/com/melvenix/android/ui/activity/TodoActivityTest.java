package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.melvenix.android.domain.TodoMessage;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.android.ui.fragment.CreateTaskFragment;
import com.melvenix.android.ui.fragment.DiscussTaskFragment;
import com.melvenix.client.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** 我的任务：待办里有替身里指派给张三的任务；新建的任务也列在待办里。 */
@RunWith(RobolectricTestRunner.class)
public class TodoActivityTest {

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
    public void undoTabListsMyTask() throws Exception {
        TodoActivity todo = Robolectric.buildActivity(TodoActivity.class).setup().get();
        final ListView list = (ListView) todo.findViewById(R.id.listView);
        assertTrue(Ui.waitFor(() -> listed(list, "整理发布说明")));
    }

    /** 新建任务：任务页右上角新建，保存后服务器记下（默认执行人是自己），回到待办里列出；打开它改内容，执行人不变 */
    @Test
    public void createdTaskIsListed() throws Exception {
        TodoActivity todo = Robolectric.buildActivity(TodoActivity.class).setup().get();
        create(todo, "准备季度总结");
        // create already waited for the row text, so one direct check of the list items is enough
        // here.
        assertTrue(listed((ListView) todo.findViewById(R.id.listView), "准备季度总结"));

        // 李四也是这条任务的执行人（别处加上的）
        Backend.start().state().find("tasks", "content", "准备季度总结").getAsJsonArray("executorIds").add("p2");
        // 改任务：点开这条任务，右上角进编辑，改了内容保存，服务器上的任务随之改，执行人照旧
        final DiscussTaskFragment discuss = open(todo, "准备季度总结");
        discuss.findViewById(R.id.btn_right).performClick();
        // The edit screen was started for a result from the detail screen and is built from that
        // request's intent.
        final CreateTaskFragment edit = Robolectric.buildActivity(CreateTaskFragment.class,
                shadowOf(discuss).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) edit.findViewById(R.id.create_task_content)).setText("准备季度总结与预算");
        edit.findViewById(R.id.btn_right).performClick();
        assertTrue(Ui.waitFor(edit::isFinishing));
        // The task is looked up by its new content, and its executors must serialize to exactly p1
        // then p2; any other order or an extra id fails the string comparison.
        assertEquals("[\"p1\",\"p2\"]",
                Backend.start().state().find("tasks", "content", "准备季度总结与预算").get("executorIds").toString());
    }

    /** 任务页右上角新建内容为 content 的任务，保存后回到任务页，等它列出 */
    public static void create(TodoActivity todo, String content) throws Exception {
        Ui.tap(todo.findViewById(R.id.btn_right));
        // The request is kept so the compose screen's result can be delivered back to the list
        // with the same intent below.
        ShadowActivity.IntentForResult request = shadowOf(todo).getNextStartedActivityForResult();
        assertEquals(CreateTaskFragment.class.getName(), request.intent.getComponent().getClassName());
        final CreateTaskFragment create = Robolectric.buildActivity(CreateTaskFragment.class, request.intent).setup().get();
        ((EditText) create.findViewById(R.id.create_task_content)).setText(content);
        Ui.tap(create.findViewById(R.id.btn_right));
        assertTrue(Ui.waitFor(create::isFinishing));
        // The result code and intent of the compose screen are fed to the list through
        // receiveResult, as if the compose screen had returned to it.
        shadowOf(todo).receiveResult(request.intent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        // 回到任务页时换上新的待办列表
        assertTrue(Ui.waitFor(() -> Ui.text(todo.findViewById(R.id.listView), "张三：" + content) != null));
    }

    /** 任务页里点开内容为 content 的任务，回答打开的任务（等它显示内容） */
    public static DiscussTaskFragment open(TodoActivity todo, String content) throws Exception {
        // The row text is a fixed name prefix followed by the content, the same form create waits
        // for.
        Ui.tap(Ui.text(todo.findViewById(R.id.listView), "张三：" + content));
        final DiscussTaskFragment discuss = Robolectric.buildActivity(DiscussTaskFragment.class,
                shadowOf(todo).getNextStartedActivity()).setup().get();
        assertTrue(Ui.waitFor(() -> Ui.text(discuss.getWindow().getDecorView(), content) != null));
        return discuss;
    }

    /** 列表里显示着的、内容含 content 的那一行 */
    private static View row(ListView list, String content) {
        // Scans only visible children: child i corresponds to adapter position first visible plus
        // i, e.g. with position 4 first visible, child 0 is item 4. Returns the first match, or
        // null when none is visible.
        for (int i = 0; i < list.getChildCount(); i++) {
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (item instanceof TodoMessage && ((TodoMessage) item).getContent().contains(content)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static boolean listed(ListView list, String content) {
        // The null checks let this run inside a wait before the list or its adapter exists.
        return list != null && list.getAdapter() != null && row(list, content) != null;
    }
}
