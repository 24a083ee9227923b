/*
 * Shows the status timeline for one topic, with footer buttons to post under the topic and to
 * follow or unfollow it. onCreate resolves the topic name and group from the intent extras,
 * falling back to the launching URI. It then embeds a UserInfoTimelineFragment with Type 3, the
 * topic and the group id, and asks the server whether the topic is followed. isAttented and
 * mTopicId are shared state. The follow check and a successful follow or unfollow update them, and
 * handleAttentOrNot reads isAttented to decide which request to send.
 */
package com.melvenix.android.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvenix.android.domain.Topic;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.status.StatusBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.StatusNewActivity;
import com.melvenix.android.util.DebugTool;
import com.melvenix.android.util.Properties;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.VerifyTools;
import com.melvenix.client.R;

import org.json.JSONObject;

public class TopicTimelineFragmentActivity extends SwipeBackActivity {
    /**
     * Tag for DebugTool logging.
     */
    private final String tag = "TopicTimeline";
    private String mTopicName;
    private String mTopicId;
    private String mGroupId;
    private String mGroupName;
    /**
     * Topic passed in the "ItemTopic" extra; its id seeds mTopicId before any server reply.
     */
    private Topic mTopic;
    private RelativeLayout rlFooterEdit, rlFooterAttent;
    private TextView tvFooterAttent;
    private ImageView ivFooterAttent;
    /**
     * ifMyTopic is the caller's initial follow state. isAttented is the current state that drives
     * the footer and the next request.
     */
    private boolean ifMyTopic = false;
    private boolean isAttented = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fag_topic_timeline);

        rlFooterEdit = (RelativeLayout) findViewById(R.id.topic_timeline_footer_rl_edit);
        rlFooterAttent = (RelativeLayout) findViewById(R.id.topic_timeline_footer_rl_attent);
        tvFooterAttent = (TextView) findViewById(R.id.topic_timeline_footer__tv_attent);
        ivFooterAttent = (ImageView) findViewById(R.id.topic_timeline_footer__iv_attent);
        // Must run before the title is set, since the "#name#" title uses mTopicName resolved
        // here.
        initDatas(getIntent());
        mTitleBar.setTopTitle("#" + mTopicName + "#");

        rlFooterEdit.setOnClickListener(onClick);
        rlFooterAttent.setOnClickListener(onClick);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        Fragment timelineFragment = new UserInfoTimelineFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("Type", 3);
        bundle.putString("Topic", mTopicName);
        bundle.putString("GroupId", mGroupId);
        bundle.putSerializable("Type", 3);

        timelineFragment.setArguments(bundle);

        ft.replace(R.id.topic_timeline_layout, timelineFragment);
        ft.commit();

        // Issued after the fragment is committed. Its reply replaces the follow state taken from
        // the IfMyTopic extra.
        hasFllowed();
    }

    private View.OnClickListener onClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Opens the compose screen prefilled with "#name#", adding the group only when
                // mGroupId is non-empty.
                case R.id.topic_timeline_footer_rl_edit: {
                    Intent intent = new Intent();
                    intent.putExtra("content", "#" + mTopicName + "#");
                    if (!VerifyTools.isEmpty(mGroupId)) {
                        intent.putExtra("groupid", mGroupId);
                        intent.putExtra("groupname", mGroupName);
                    }
                    intent.setClass(TopicTimelineFragmentActivity.this, StatusNewActivity.class);
                    startActivity(intent);
                }
                break;
                case R.id.topic_timeline_footer_rl_attent:
                    handleAttentOrNot();
                    break;
            }
        }
    };

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle(getString(R.string.topic2));
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
    }

    /**
     * Only renders the footer icon and label; the caller owns isAttented.
     */
    private void setAttentedView(boolean isAttented) {
        if (isAttented) {
            ivFooterAttent.setImageResource(R.drawable.discover_img_huati_focus_down);
            tvFooterAttent.setText(R.string.topic_timeline_footer_attented);
        } else {
            ivFooterAttent.setImageResource(R.drawable.discover_img_huati_focus_normal);
            tvFooterAttent.setText(R.string.topic_timeline_footer_attent);
        }
    }

    /**
     * Resolves the topic in order: intent extras, then the URI's last path segment, then the URI
     * query parameters "name" and "groupId". Each fallback is used only while mTopicName has no
     * text.
     */
    private void initDatas(Intent intent) {
        if (intent == null) {
            finish();
        } else {
            mTopic = (Topic) intent.getSerializableExtra("ItemTopic");
            ifMyTopic = intent.getBooleanExtra("IfMyTopic", false);
            mTopicName = intent.getStringExtra("Topic");
            mGroupId = intent.getStringExtra("GroupId");
            mGroupName = intent.getStringExtra("GroupName");

            if (mTopic != null) {
                mTopicId = mTopic.getId();
            }
            isAttented = ifMyTopic;
            setAttentedView(isAttented);

            if (!StringUtils.hasText(mTopicName)) {
                Uri data = getIntent().getData();
                String param = data != null ? data.getLastPathSegment() : null;
                DebugTool.info(tag, "param == " + param);
                // get topic form url
                if (param != null) {
                    // The separator must appear after position 0. A segment "T<sep>G<sep>N" yields
                    // topic T, group G and group name N. "T<sep>" yields only T, because split
                    // drops trailing empty strings.
                    if (param.indexOf(Properties.isGroupId) > 0) {
                        String[] params = param.split(Properties.isGroupId);
                        if (params.length >= 3) {
                            mTopicName = params[0];
                            mGroupId = params[1];
                            mGroupName = params[2];
                        } else if (params.length >= 2) {
                            mTopicName = params[0];
                            mGroupId = params[1];
                        } else {
                            mTopicName = params[0];
                        }
                        // Empty pieces become null so they count as absent later, for example in
                        // the compose click.
                        if (VerifyTools.isEmpty(mGroupId))
                            mGroupId = null;
                        if (VerifyTools.isEmpty(mGroupName))
                            mGroupName = null;

                    } else {
                        mTopicName = param;
                        mGroupId = null;
                    }
                } else {
                    // With no URI data both values are cleared; the query-parameter fallback below
                    // also skips, because the URI is null.
                    mTopicName = null;
                    mGroupId = null;
                }
            }
            if (!StringUtils.hasText(mTopicName)) {
                Uri uri = getIntent().getData();
                if (uri != null) {
                    mTopicName = uri.getQueryParameter("name");
                    mGroupId = uri.getQueryParameter("groupId");
                }
            }
            DebugTool.info(tag, "mTopic = " + mTopicName);
            DebugTool.info(tag, "mGroupId = " + mGroupId);
            DebugTool.info(tag, "mGroupName = " + mGroupName);
        }
    }

    /**
     * Called only when the server confirms the request, so the follow state flips and the footer
     * is redrawn.
     */
    private void returnHandleOK(int tipsId) {
        ToastUtils.showMessage(this, tipsId);
        isAttented = !isAttented;
        setAttentedView(isAttented);
    }

    /**
     * Shows the failure tip and redraws the footer from the unchanged state.
     */
    private void returnHandleFailed(int tipsId) {
        ToastUtils.showMessage(this, tipsId);
        setAttentedView(isAttented);
    }

    /**
     * Not following sends a create request by topic name. Following sends a destroy request by
     * mTopicId, which comes from the extra, the follow check or an earlier create reply. The tip
     * ids are copied into finals so the anonymous callback can use them.
     */
    private void handleAttentOrNot() {
        HttpClientKDCommonPostPacket p;
        int sussfulTipsId, failedTipsId;
        if (!isAttented) {
            DebugTool.info(tag, "createTrendsLike == " + mTopicName);
            p = StatusBusinessPacket.createTrendsLike(mTopicName);
            sussfulTipsId = R.string.toast_topic_timeline_attent_ok;
            failedTipsId = R.string.toast_topic_timeline_attent_failed;
        } else {
            DebugTool.info(tag, "destroyTrendsLike == " + mTopicId);
            p = StatusBusinessPacket.destroyTrendsLike(mTopicId);
            sussfulTipsId = R.string.toast_topic_timeline_inattent_ok;
            failedTipsId = R.string.toast_topic_timeline_inattent_failed;
        }

        final int finalSuccessTipsId = sussfulTipsId;
        final int finalFailedTipsId = failedTipsId;

        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(p,
                this, new GJHttpCallBack<HttpClientKDCommonPostPacket>() {

                    @Override
                    public void onSuccess(int Id, HttpClientKDCommonPostPacket packet) {
                        JSONObject json = packet.mJsonObject;
                        if (json != null) {

                            DebugTool.info(tag, "handleAttentOrNot onSuccess == " + json.toString());

                            // optBoolean yields false when "result" is missing, which counts as
                            // failure. A null JSON body produces no toast and no state change.
                            boolean result = json.optBoolean("result");
                            if (result) {
                                // Keeps the id from the reply so a later unfollow targets it.
                                mTopicId = json.optString("topicid");
                                returnHandleOK(finalSuccessTipsId);
                            } else {
                                returnHandleFailed(finalFailedTipsId);

                            }
                        }

                    }

                    @Override
                    public void onFail(int Id, HttpClientKDCommonPostPacket packet, AbsException exception) {
                        DebugTool.info(tag, "handleAttentOrNot onFail == " + exception.msg);
                        returnHandleFailed(finalFailedTipsId);
                    }
                });
    }

    /**
     * Asks whether the topic is followed. On success it sets isAttented and mTopicId; optString
     * gives "" when topicid is absent. On failure it only logs, leaving the state from the
     * IfMyTopic extra.
     */
    private void hasFllowed() {
        HttpClientKDCommonGetPacket p = StatusBusinessPacket.hasFollowed(mTopicName);
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(p,
                this, new GJHttpCallBack<HttpClientKDCommonGetPacket>() {

                    @Override
                    public void onSuccess(int Id, HttpClientKDCommonGetPacket packet) {
                        org.json.JSONObject json = packet.mJsonObject;
                        if (json != null) {
                            DebugTool.info(tag, "handleAttentOrNot onSuccess == " + json.toString());
                            boolean result = json.optBoolean("result");
                            mTopicId = json.optString("topicid");
                            isAttented = result;
                            setAttentedView(result);
                        }

                    }

                    @Override
                    public void onFail(int Id, HttpClientKDCommonGetPacket packet, AbsException exception) {
                        DebugTool.info(tag, "handleAttentOrNot onSuccess == " + exception.toString());
                    }
                });
    }

}
