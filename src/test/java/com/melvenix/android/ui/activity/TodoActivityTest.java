package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melvenix.android.domain.TodoMessage;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.android.ui.fragment.CreateTaskFragment;
import com.melvenix.client.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** T11 我的任务：待办里有替身里指派给张三的任务；新建的任务也列在待办里。 */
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

    /** T8/T11 新建任务：任务页右上角新建，保存后服务器记下（默认执行人是自己），回到待办里列出 */
    @Test
    public void createdTaskIsListed() throws Exception {
        TodoActivity todo = Robolectric.buildActivity(TodoActivity.class).setup().get();
        todo.findViewById(R.id.btn_right).performClick();
        ShadowActivity.IntentForResult request = shadowOf(todo).getNextStartedActivityForResult();
        assertEquals(CreateTaskFragment.class.getName(), request.intent.getComponent().getClassName());
        final CreateTaskFragment create = Robolectric.buildActivity(CreateTaskFragment.class, request.intent).setup().get();
        ((EditText) create.findViewById(R.id.create_task_content)).setText("准备季度总结");
        create.findViewById(R.id.btn_right).performClick();
        assertTrue(Ui.waitFor(create::isFinishing));
        shadowOf(todo).receiveResult(request.intent, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        // 回到任务页时换上新的待办列表
        assertTrue(Ui.waitFor(() -> listed((ListView) todo.findViewById(R.id.listView), "准备季度总结")));
    }

    private static boolean listed(ListView list, String content) {
        ListAdapter a = list == null ? null : list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            if (a.getItem(i) instanceof TodoMessage && ((TodoMessage) a.getItem(i)).getContent().contains(content)) {
                return true;
            }
        }
        return false;
    }
}
