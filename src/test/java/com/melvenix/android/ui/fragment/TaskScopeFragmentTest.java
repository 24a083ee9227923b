package com.melvenix.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 任务的共享范围：新建任务里点共享范围，选我加入的小组，确定后任务的共享范围是这个小组，保存后替身记下它。 */
@RunWith(RobolectricTestRunner.class)
public class TaskScopeFragmentTest {

    @Test
    public void aGroupBecomesTheScope() throws Exception {
        Backend.start();
        Device.prepare();
        SignedIn.write();
        RuntimeConfig.init();
        CreateTaskFragment task = Robolectric.buildActivity(CreateTaskFragment.class).setup().get();
        task.findViewById(R.id.create_task_scope).performClick();
        Intent request = shadowOf(task).getNextStartedActivityForResult().intent;
        assertEquals("network", request.getStringExtra("visibility"));

        TaskScopeFragment scope = Robolectric.buildActivity(TaskScopeFragment.class, request).setup().get();
        final View groups = scope.findViewById(R.id.lv_group);
        assertTrue(Ui.waitFor(() -> Ui.text(groups, "研发小组") != null));
        Ui.click(Ui.text(groups, "研发小组"));
        scope.getTitleBar().getTopRightBtn().performClick();
        assertEquals("sg1", shadowOf(scope).getResultIntent().getStringExtra("groupId"));

        shadowOf(task).receiveResult(request, shadowOf(scope).getResultCode(), shadowOf(scope).getResultIntent());
        assertEquals(task.getString(R.string.gongxiangfanwei) + " 研发小组",
                ((TextView) task.findViewById(R.id.create_task_scope)).getText().toString());
        // 保存：替身记下任务的共享范围
        ((EditText) task.findViewById(R.id.create_task_content)).setText("小组周会纪要");
        task.findViewById(R.id.btn_right).performClick();
        assertTrue(Ui.waitFor(task::isFinishing));
        JsonObject saved = Backend.start().state().find("tasks", "content", "小组周会纪要");
        assertEquals("network", saved.get("visibility").getAsString());
        assertEquals("sg1", saved.get("groupId").getAsString());
    }
}
