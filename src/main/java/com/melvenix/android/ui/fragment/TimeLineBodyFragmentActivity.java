package com.melvenix.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenix.android.domain.Comment;
import com.melvenix.android.domain.Paging;
import com.melvenix.android.domain.Status;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.status.StatusBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.StatusNewActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.Properties;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;

import java.util.List;

/**
 * 动态详情：显示一条动态与它的回复，可回复。以TimelineStatus打开时直接显示，以TimelineStatusId打开时先取动态
 */
public class TimeLineBodyFragmentActivity extends SwipeBackActivity implements View.OnClickListener {

    private static final int COMMENT_COUNT = 50;

    private Status mStatus;
    private ArrayAdapter<String> mCommentsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_timeline_body);
        mCommentsAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ((ListView) findViewById(R.id.timeline_body_comments)).setAdapter(mCommentsAdapter);
        findViewById(R.id.timeline_body_comment).setOnClickListener(this);

        mStatus = (Status) getIntent().getSerializableExtra("TimelineStatus");
        if (mStatus != null) {
            showStatus();
        } else {
            loadStatus(getIntent().getStringExtra("TimelineStatusId"), getIntent().getStringExtra("InboxId"));
        }
    }

    private void loadStatus(String statusId, String inboxId) {
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(
                StatusBusinessPacket.showStatus(statusId, inboxId), this,
                new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
                    @Override
                    public void onSuccess(int id, HttpClientKDCommonGetPacket packet) {
                        try {
                            mStatus = new Status(packet.mJsonObject);
                            showStatus();
                        } catch (WeiboException e) {
                            ToastUtils.showMessage(TimeLineBodyFragmentActivity.this, e.msg);
                        }
                    }

                    @Override
                    public void onFail(int id, HttpClientKDCommonGetPacket packet, AbsException e) {
                        ToastUtils.showMessage(TimeLineBodyFragmentActivity.this, e.msg);
                    }
                });
    }

    private void showStatus() {
        if (mStatus.user != null) {
            ((TextView) findViewById(R.id.timeline_body_user)).setText(mStatus.user.getScreenName());
        }
        ((TextView) findViewById(R.id.timeline_body_text)).setText(mStatus.text);
        loadComments();
    }

    private void loadComments() {
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(
                StatusBusinessPacket.getComments(mStatus.id, new Paging(1, COMMENT_COUNT)), this,
                new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
                    @Override
                    public void onSuccess(int id, HttpClientKDCommonGetPacket packet) {
                        try {
                            List<Comment> comments = Comment.constructComments(packet.mJsonArray);
                            mCommentsAdapter.clear();
                            for (Comment comment : comments) {
                                mCommentsAdapter.add((comment.user != null ? comment.user.getScreenName() + ": " : "")
                                        + comment.text);
                            }
                            mCommentsAdapter.notifyDataSetChanged();
                        } catch (WeiboException e) {
                            ToastUtils.showMessage(TimeLineBodyFragmentActivity.this, e.msg);
                        }
                    }

                    @Override
                    public void onFail(int id, HttpClientKDCommonGetPacket packet, AbsException e) {
                        ToastUtils.showMessage(TimeLineBodyFragmentActivity.this, e.msg);
                    }
                });
    }

    /**
     * 回复：与动态列表底部的回复相同，打开发表页的回复模式
     */
    @Override
    public void onClick(View v) {
        if (mStatus == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putSerializable("TimelineStatus", mStatus);
        bundle.putInt("TimelineFromType", 0);
        bundle.putString("model", "comment");
        bundle.putInt("mode", 1);
        bundle.putString("statusid", mStatus.id);
        bundle.putString("groupid", mStatus.groupId);
        bundle.putString("groupname", mStatus.groupName);
        bundle.putString("name", mStatus.getUser().getScreenName());
        ActivityIntentTools.gotoActivityForResultWithBundle(this, StatusNewActivity.class, bundle,
                Properties.requestCode_comment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Properties.requestCode_comment && resultCode == RESULT_OK) {
            loadComments();
        }
    }
}
