/*
 * Activity screen that creates a task, or edits the task passed in the intent, and sends it to the
 * server. onCreate fills the content and deadline from the passed task, or from forwarded content
 * and owner extras. The deadline lives in one Calendar set to 23:59:59, and the date picker
 * changes only its date. The scope screen returns visibility and group through onActivityResult,
 * and only a new task uses them. save checks the content, builds an update or create packet, and
 * on success returns RESULT_OK, with the edited task for an edit, then finishes.
 */
package com.melvenix.android.ui.fragment;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.domain.Task;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.task.TaskBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 新建任务（可由动态、消息转为任务，带入内容与负责人），或修改任务讨论页中的任务
 */
public class CreateTaskFragment extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Used both for display and for the value sent; Locale.ENGLISH keeps the digits ASCII whatever
     * the device locale is.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final int REQ_SCOPE = 1;

    private EditText mContentEt;
    private TextView mDeadlineTv;
    private Calendar mDeadline = Calendar.getInstance();
    private Task mTask;
    /** 共享范围，由TaskScopeFragment选 */
    private TextView mScopeTv;
    /**
     * Scope used when none is chosen: visibility "network" and no group.
     */
    private String mVisibility = "network", mGroupId = "", mGroupName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_create_task);
        mContentEt = (EditText) findViewById(R.id.create_task_content);
        mDeadlineTv = (TextView) findViewById(R.id.create_task_deadline);
        mDeadlineTv.setOnClickListener(this);
        mScopeTv = (TextView) findViewById(R.id.create_task_scope);
        mScopeTv.setOnClickListener(this);

        // A passed Task means edit mode; otherwise forwarded content may prefill the text field.
        mTask = (Task) getIntent().getSerializableExtra(DiscussTaskFragment.DISCUSSTASKFRAGMENT_TASK_KEY);
        if (mTask != null) {
            mContentEt.setText(mTask.content);
            if (mTask.needFinishDate != null) {
                mDeadline.setTime(mTask.needFinishDate);
            }
        } else {
            String content = getIntent().getStringExtra("forwardContent");
            String owner = getIntent().getStringExtra("task_owner");
            if (!TextUtils.isEmpty(content)) {
                // With an owner, content "report" and owner "A" become "A: report"; with no
                // content the field stays empty even if an owner is given.
                mContentEt.setText(TextUtils.isEmpty(owner) ? content : owner + ": " + content);
            }
        }
        // Applied in both modes, so an existing deadline keeps its date but its time becomes
        // 23:59:59, and a new task defaults to today at 23:59:59.
        mDeadline.set(Calendar.HOUR_OF_DAY, 23);
        mDeadline.set(Calendar.MINUTE, 59);
        mDeadline.set(Calendar.SECOND, 59);
        showDeadline();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle(R.string.task);
        mTitleBar.setRightBtnStatus(View.VISIBLE);
        mTitleBar.setRightBtnText(R.string.save);
        mTitleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private String deadlineText() {
        // Creates a new formatter on each call; the result is year-month-day followed by the time,
        // e.g. ending in 23:59:59.
        return new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH).format(mDeadline.getTime());
    }

    private void showDeadline() {
        mDeadlineTv.setText(getString(R.string.timeline_item_task_deadline, deadlineText()));
    }

    @Override
    public void onClick(View v) {
        // The scope row opens the scope screen with the current choice; any other clicked view
        // (only the deadline row is registered) opens the date picker.
        if (v == mScopeTv) {
            startActivityForResult(new Intent(this, TaskScopeFragment.class).putExtra("visibility", mVisibility)
                    .putExtra("groupId", mGroupId).putExtra("groupName", mGroupName), REQ_SCOPE);
            return;
        }
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Sets only year, month and day, so the time stays 23:59:59; DatePicker months are
                // zero-based like Calendar's, so they pass straight through.
                mDeadline.set(year, month, dayOfMonth);
                showDeadline();
            }
        }, mDeadline.get(Calendar.YEAR), mDeadline.get(Calendar.MONTH), mDeadline.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_SCOPE && resultCode == RESULT_OK && data != null) {
            // getStringExtra returns null for a missing extra, and TextUtils.isEmpty below treats
            // null the same as empty.
            mVisibility = data.getStringExtra("visibility");
            mGroupId = data.getStringExtra("groupId");
            mGroupName = data.getStringExtra("groupName");
            // Label shows the group name when a group id is set; otherwise it shows
            // task_scope_private when visibility is "private", and the footer_menu_status string
            // in every other case.
            mScopeTv.setText(getString(R.string.gongxiangfanwei) + " " + (TextUtils.isEmpty(mGroupId)
                    ? getString("private".equals(mVisibility) ? R.string.task_scope_private : R.string.footer_menu_status) : mGroupName));
        }
    }

    private void save() {
        // The text is trimmed, so content made only of whitespace counts as empty and is rejected.
        final String content = mContentEt.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showMessage(this, getString(R.string.doc_content_is_empty));
            return;
        }
        String userId = RuntimeConfig.getUser().getId();
        // 改任务时执行人照旧
        StringBuilder executors = new StringBuilder();
        // The loop checks mTask on every pass, so a new task sends an empty executor list; an edit
        // sends the existing user ids joined by commas, such as "u1,u2".
        for (int i = 0; mTask != null && i < mTask.executors.size(); i++) {
            executors.append(i > 0 ? "," : "").append(mTask.executors.get(i).user.id);
        }
        // An edit sends an update with the task id and no scope; a new task sends a create with -1
        // and the chosen visibility and group.
        HttpClientKDCommonPostPacket packet = mTask != null
                ? TaskBusinessPacket.updateTask(mTask.id, content, deadlineText(), "", executors.toString(), userId)
                : TaskBusinessPacket.createTask(-1, "", "", content, deadlineText(), mVisibility, mGroupId, "", "", userId);
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, this,
                new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
                    @Override
                    public void onSuccess(int id, HttpClientKDCommonPostPacket packet) {
                        Intent result = new Intent();
                        // The local task is changed only after the server accepts the update, then
                        // returned to the caller; a new task returns an empty result intent.
                        if (mTask != null) {
                            mTask.content = content;
                            mTask.needFinishDate = mDeadline.getTime();
                            result.putExtra(DiscussTaskFragment.DISCUSSTASKFRAGMENT_TASK_KEY, mTask);
                        }
                        setResult(RESULT_OK, result);
                        finish();
                    }

                    @Override
                    public void onFail(int id, HttpClientKDCommonPostPacket packet, AbsException e) {
                        // On failure the screen stays open and shows the server message, so the
                        // user can save again.
                        ToastUtils.showMessage(CreateTaskFragment.this, e.msg);
                    }
                });
    }
}
