/*
 * Tests the task sharing-scope picker. CreateTaskFragment starts TaskScopeFragment for a result;
 * the test builds the picker from that request, picks a scope, and hands the picker's result code
 * and intent back with receiveResult. It then saves the task and finds it in the backend "tasks"
 * array by its content. The second test then signs requests with p2's token and reuses helpers
 * from TimeLineBodyFragmentActivityTest. It checks that the private task's status is absent from
 * p2's company timeline and that opening it by id ends in the deleted toast.
 */
package com.melvenix.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import com.melvenix.android.config.MelvenixConfiguration;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.android.ui.activity.TimelineActivity;
import com.melvenix.android.ui.activity.TodoActivity;
import com.melvenix.client.R;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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
        // The create screen passes its current visibility in the request. Before a scope is picked
        // that visibility is "network".
        Intent request = shadowOf(task).getNextStartedActivityForResult().intent;
        assertEquals("network", request.getStringExtra("visibility"));

        TaskScopeFragment scope = Robolectric.buildActivity(TaskScopeFragment.class, request).setup().get();
        final View groups = scope.findViewById(R.id.lv_group);
        // The group list loads asynchronously, so the click waits until the group label is
        // rendered.
        assertTrue(Ui.waitFor(() -> Ui.text(groups, "研发小组") != null));
        Ui.click(Ui.text(groups, "研发小组"));
        // The top-right title button confirms the choice. The picker's result intent then carries
        // the group id, sg1.
        scope.getTitleBar().getTopRightBtn().performClick();
        assertEquals("sg1", shadowOf(scope).getResultIntent().getStringExtra("groupId"));

        // The same request intent must be passed back so Robolectric can match it to the pending
        // request code.
        shadowOf(task).receiveResult(request, shadowOf(scope).getResultCode(), shadowOf(scope).getResultIntent());
        // The scope label is the string resource, a space, then the group name.
        assertEquals(task.getString(R.string.gongxiangfanwei) + " 研发小组",
                ((TextView) task.findViewById(R.id.create_task_scope)).getText().toString());
        // 保存：替身记下任务的共享范围
        ((EditText) task.findViewById(R.id.create_task_content)).setText("小组周会纪要");
        // The right button saves. The backend lookup only happens after the activity finishes, so
        // the save request has completed.
        task.findViewById(R.id.btn_right).performClick();
        assertTrue(Ui.waitFor(task::isFinishing));
        JsonObject saved = Backend.start().state().find("tasks", "content", "小组周会纪要");
        assertEquals("network", saved.get("visibility").getAsString());
        // A group scope is stored as visibility "network" plus the groupId. Visibility alone does
        // not distinguish it.
        assertEquals("sg1", saved.get("groupId").getAsString());
    }

    /** 任务页新建一条仅自己可见的任务：它的微博不在李四的公司动态里，李四用链接打开它也与已删除的一样 */
    @Test
    public void aPrivateTaskIsHiddenFromAColleague() throws Exception {
        Backend.start();
        Device.prepare();
        SignedIn.write();
        TodoActivity todo = Robolectric.buildActivity(TodoActivity.class).setup().get();
        todo.findViewById(R.id.btn_right).performClick();
        CreateTaskFragment task = Robolectric.buildActivity(CreateTaskFragment.class,
                shadowOf(todo).getNextStartedActivityForResult().intent).setup().get();
        task.findViewById(R.id.create_task_scope).performClick();
        Intent request = shadowOf(task).getNextStartedActivityForResult().intent;
        TaskScopeFragment scope = Robolectric.buildActivity(TaskScopeFragment.class, request).setup().get();
        // Picks the private row, then confirms with the same title button as the group test.
        Ui.tap(scope.findViewById(R.id.ll_scope_private));
        scope.getTitleBar().getTopRightBtn().performClick();
        shadowOf(task).receiveResult(request, shadowOf(scope).getResultCode(), shadowOf(scope).getResultIntent());
        ((EditText) task.findViewById(R.id.create_task_content)).setText("只给自己看的任务");
        task.findViewById(R.id.btn_right).performClick();
        assertTrue(Ui.waitFor(task::isFinishing));
        assertEquals("private", Backend.start().state().find("tasks", "content", "只给自己看的任务").get("visibility").getAsString());

        // 李四（他的令牌）打开公司动态：列出了 s1，没有这条任务的微博
        OAuthConsumer lisi = new CommonsHttpOAuthConsumer(MelvenixConfiguration.CONSUMER_KEY, MelvenixConfiguration.CONSUMER_SECRET);
        lisi.setTokenWithSecret("oa-p2", "os-p2");
        // Replaces the HttpManager singleton's consumer, so from here this test's requests are
        // signed with p2's token and secret.
        HttpManager.getInstance().setAuthConsumer(lisi);
        TimelineActivity[] timeline = new TimelineActivity[1];
        // Waiting for s1 anchors the check. It proves the timeline has loaded, so the absence
        // asserted next is not just an empty list.
        TimeLineBodyFragmentActivityTest.companyTimelineRow(timeline, "s1");
        assertFalse(TimeLineBodyFragmentActivityTest.lists((ListView) timeline[0].findViewById(R.id.timeline_lv), "只给自己看的任务", null));
        // 李四打开这条微博的链接（如分享进会话的卡片 cloudhub://status?id=）：提示已删除或不存在，关掉空的详情
        String statusId = Backend.start().state().find("tasks", "content", "只给自己看的任务").get("statusId").getAsString();
        TimeLineBodyFragmentActivity body = Robolectric.buildActivity(TimeLineBodyFragmentActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("cloudhub://status?id=" + statusId))).setup().get();
        // Opening a status the viewer may not see must end with the detail activity finishing and
        // the deleted-or-missing toast.
        assertTrue(Ui.waitFor(body::isFinishing));
        assertEquals(body.getString(R.string.weibo_deleted_no_exsit), ShadowToast.getTextOfLatestToast());
    }
}
