/*
 * Status detail activity built on one list view. Two non-selectable headers hold the status itself
 * and a tab bar showing relay, comment and like counts, the rows are the first page of the chosen
 * tab, and a footer line shows loading and empty tips. A separate toolbar below acts on the
 * status. onCreate picks a data helper, builds the views, then either shows a status passed in the
 * intent or fetches it by id. showStatus fills the views and calls showList, which reloads one tab
 * and also refreshes the counts. mListType is the shared selection: callbacks drop results for a
 * tab no longer chosen, and reloads after sending reuse it.
 */
package com.melvenix.android.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenix.android.dao.AbstractDataHelper;
import com.melvenix.android.dao.GroupStatusDataHelper;
import com.melvenix.android.dao.StatusDataHelper;
import com.melvenix.android.data.StatusCategory;
import com.melvenix.android.domain.Paging;
import com.melvenix.android.domain.Status;
import com.melvenix.android.domain.StatusCount;
import com.melvenix.android.exception.ExceptionCodeMessage;
import com.melvenix.android.exception.ExceptionUtil;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.status.StatusBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.StatusNewActivity;
import com.melvenix.android.ui.adapter.TimelineBodyBottomAdapter;
import com.melvenix.android.ui.baseview.impl.TimelineBodyHeaderView;
import com.melvenix.android.ui.baseview.impl.TimelineItemFooterView;
import com.melvenix.android.ui.baseview.impl.TimelineItemView;
import com.melvenix.android.util.Properties;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.VerifyTools;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态详情：上面是动态本身，中间是转发、回复、赞三个页签与所选页签的列表，底部是转发、回复、赞的操作栏。
 * 打开时的页签按 TimelineFromType（同 StatusNewActivity.gotoShowList）：转发按钮打开时列转发，其余列回复；
 * 以 TimelineStatusId（提及与回复）或链接 cloudhub://status?id=（分享进会话的动态）打开时先取动态
 */
public class TimeLineBodyFragmentActivity extends SwipeBackActivity {

    /**
     * Tab codes kept in mListType; LIST_COMMENT is the default unless the screen was opened from a
     * relay button.
     */
    private static final int LIST_COMMENT = 0;
    private static final int LIST_RELAY = 1;
    private static final int LIST_LIKE = 2;
    /**
     * Page size for every tab request; only page 1 is ever requested on this screen.
     */
    private static final int PAGE_COUNT = 20;

    private Status mStatus;
    /**
     * Stays null when the intent has neither a category nor a status with a groupId; it is still
     * handed to the status view and toolbar as is.
     */
    private AbstractDataHelper<Status> mDataHelper;
    private int mListType = LIST_COMMENT;
    /**
     * The adapter is given this same list instance, so it is cleared and refilled in place and
     * never replaced.
     */
    private final List<Status> mDatas = new ArrayList<Status>();
    private TimelineBodyBottomAdapter mAdapter;
    private TimelineItemView mStatusView;
    private TimelineBodyHeaderView mHeaderView;
    private TimelineItemFooterView mFooterView;
    private TextView tvTips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_timeline_body);
        mStatus = (Status) getIntent().getSerializableExtra("TimelineStatus");
        String category = getIntent().getStringExtra("TimelineCategory");
        if (!VerifyTools.isEmpty(category)) {
            // The category string must equal a StatusCategory constant name, or valueOf throws
            // IllegalArgumentException.
            mDataHelper = new StatusDataHelper(this, StatusCategory.valueOf(category));
        } else if (mStatus != null && !VerifyTools.isEmpty(mStatus.groupId)) {
            mDataHelper = new GroupStatusDataHelper(this, mStatus.groupId);
        }
        // Views are built before any data is shown, because showStatus and showList write into
        // them.
        initViews();
        // Paired with unregisterReceiver in onDestroy; the receiver checks mStatus itself, since a
        // broadcast can arrive before a fetched status is loaded.
        registerReceiver(mSendResultReceiver, new IntentFilter(StatusNewActivity.STATUS_SEND_RESULT_ACTION));

        // A missing extra counts as opening from a timeline item; only FROM_TYPE_TIMELINE_RELAY
        // selects the relay tab, and every other value selects comments.
        int fromType = getIntent().getIntExtra("TimelineFromType", StatusNewActivity.FROM_TYPE_TIMELINE_ITEM);
        mListType = fromType == StatusNewActivity.FROM_TYPE_TIMELINE_RELAY ? LIST_RELAY : LIST_COMMENT;
        if (mStatus != null) {
            showStatus();
        } else {
            // 分享进会话的动态以链接 cloudhub://status?id= 打开
            Uri link = getIntent().getData();
            // The link's id parameter wins over the TimelineStatusId extra, so a link carrying
            // id=42 loads 42 even if the extra is set. With neither present, a null id is passed
            // on.
            loadStatus(link != null ? link.getQueryParameter("id") : getIntent().getStringExtra("TimelineStatusId"),
                    getIntent().getStringExtra("InboxId"));
        }
    }

    /**
     * Header and footer views are added before setAdapter, which older platform versions require
     * for addHeaderView. All of them are added with isSelectable false, so they are not clickable
     * list items.
     */
    private void initViews() {
        ListView listView = (ListView) findViewById(R.id.timeline_body_lv_comments);
        LayoutInflater inflater = LayoutInflater.from(this);
        View statusView = inflater.inflate(R.layout.fag_timeline_item, null);
        // Created without a status; showStatus fills it later through getDataView.
        mStatusView = new TimelineItemView(this, statusView, R.layout.fag_timeline_item, false, mDataHelper);
        mStatusView.setIfInTimelineList(false);
        listView.addHeaderView(statusView, null, false);

        View headerView = inflater.inflate(R.layout.fag_timeline_body_header, null);
        mHeaderView = new TimelineBodyHeaderView(this, headerView, R.layout.fag_timeline_body_header,
                new TimelineBodyHeaderView.HeaderListener() {
                    @Override
                    public void onRelayClick() {
                        // Each tab tap reloads that tab from page 1 through showList, even if it
                        // is already selected.
                        showList(LIST_RELAY);
                    }

                    @Override
                    public void onCommentClick() {
                        showList(LIST_COMMENT);
                    }

                    @Override
                    public void onLikeClick() {
                        showList(LIST_LIKE);
                    }
                });
        listView.addHeaderView(headerView, null, false);

        View footerView = inflater.inflate(R.layout.fag_timeline_body_lv_footer_all, null);
        tvTips = (TextView) footerView.findViewById(R.id.timeline_body_lv_tv_tips);
        listView.addFooterView(footerView, null, false);
        mAdapter = new TimelineBodyBottomAdapter(this, mDatas, true);
        listView.setAdapter(mAdapter);

        // 底部操作栏：转发、回复打开发表页，赞直接提交
        mFooterView = new TimelineItemFooterView(this, findViewById(R.id.timeline_body_toolbar),
                R.layout.fag_timeline_item_footer, mDataHelper);
        mFooterView.setIfInTimelineList(false);
        // A like from the toolbar redraws the header from mStatus's current counts.
        mFooterView.setTimelineItemFooterListener(new TimelineItemFooterView.TimelineItemFooterListener() {
            @Override
            public void onLikeClicked(String likeCount) {
                showCounts();
            }
        });
    }

    /**
     * Fetches the status when only an id is known. On success it parses the status and runs the
     * same showStatus path as a status passed in the intent.
     */
    private void loadStatus(String statusId, String inboxId) {
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(
                StatusBusinessPacket.showStatus(statusId, inboxId), this,
                new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
                    @Override
                    public void onSuccess(int id, HttpClientKDCommonGetPacket packet) {
                        try {
                            // If parsing throws WeiboException, its message is shown and the
                            // screen stays empty.
                            mStatus = new Status(packet.mJsonObject);
                            showStatus();
                        } catch (WeiboException e) {
                            ToastUtils.showMessage(TimeLineBodyFragmentActivity.this, e.msg);
                        }
                    }

                    @Override
                    public void onFail(int id, HttpClientKDCommonGetPacket packet, AbsException e) {
                        // Only CODE_400_01 closes the screen; any other failure leaves the empty
                        // detail open with a generic refresh-failed toast.
                        if (ExceptionUtil.getWeiboExceptionCode(e) == ExceptionCodeMessage.CODE_400_01) {
                            // 动态已删除或不存在：提示后关掉这个空的详情
                            ExceptionUtil.commonWeiboExceptionProcess(TimeLineBodyFragmentActivity.this, e);
                            finish();
                            return;
                        }
                        ToastUtils.showMessage(TimeLineBodyFragmentActivity.this, R.string.refresh_list_failed);
                    }
                });
    }

    /**
     * Needs a non-null mStatus. It draws the cached counts first, then showList fetches the
     * current tab and fresh counts.
     */
    private void showStatus() {
        mStatusView.getDataView(mStatus);
        // The group flag is set before getDataView so the toolbar draws with it.
        mFooterView.setIfFromGroup(!VerifyTools.isEmpty(mStatus.groupId));
        mFooterView.getDataView(mStatus);
        showCounts();
        showList(mListType);
    }

    private void showCounts() {
        StatusCount count = new StatusCount();
        // The header's relay count comes from postCount; each value passes through
        // VerifyTools.getCountZero before display.
        count.setRelayCount(VerifyTools.getCountZero(mStatus.postCount));
        count.setCommentCount(VerifyTools.getCountZero(mStatus.replyCount));
        count.setLikeCount(VerifyTools.getCountZero(mStatus.likeCount));
        mHeaderView.getDataView(count);
    }

    /**
     * 列出转发、回复或赞的第一页，并取最新的三个数
     */
    private void showList(final int type) {
        // Tab taps, results and broadcasts that come before the status loads do nothing.
        if (mStatus == null) {
            return;
        }
        // mListType is set before the request so both callbacks can tell whether their tab is
        // still the selected one.
        mListType = type;
        if (type == LIST_RELAY) {
            mHeaderView.showRelay();
        } else if (type == LIST_LIKE) {
            mHeaderView.showLike();
        } else {
            mHeaderView.showComment();
        }
        mDatas.clear();
        // The adapter's second argument is false only for the relay tab.
        mAdapter.setDatas(mDatas, type != LIST_RELAY);
        tvTips.setText(R.string.timeline_body_lv_tips_loading);
        Paging paging = new Paging(1, PAGE_COUNT, "", "");
        HttpClientKDCommonGetPacket packet = type == LIST_RELAY ? StatusBusinessPacket.getForwards(mStatus.id, paging)
                : type == LIST_LIKE ? StatusBusinessPacket.getLikes(mStatus.id, paging)
                : StatusBusinessPacket.getComments(mStatus.id, paging);
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, this,
                new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
                    @Override
                    public void onSuccess(int id, HttpClientKDCommonGetPacket packet) {
                        // For example, tap relay and then comment quickly: the relay response
                        // arrives with mListType already LIST_COMMENT, so it is dropped and cannot
                        // overwrite the comment rows.
                        if (type != mListType) {
                            return;
                        }
                        List<Status> list = Status.listFromJson(packet.mJsonArray);
                        // Cleared again because two responses for the same tab can both land, for
                        // example a tab tap followed by a broadcast reload; without this, rows
                        // would be duplicated.
                        mDatas.clear();
                        if (list != null) {
                            mDatas.addAll(list);
                        }
                        mAdapter.notifyDataSetChanged();
                        // An empty string hides the tip once rows exist; otherwise the tip names
                        // what the selected tab lacks.
                        tvTips.setText(!mDatas.isEmpty() ? ""
                                : getString(type == LIST_RELAY ? R.string.timeline_body_lv_tips_no_relay
                                : type == LIST_LIKE ? R.string.timeline_body_lv_tips_no_like
                                : R.string.timeline_body_lv_tips_no_comment));
                    }

                    @Override
                    public void onFail(int id, HttpClientKDCommonGetPacket packet, AbsException e) {
                        if (type == mListType) {
                            // A failure is shown only if its tab is still selected; rows already
                            // cleared stay empty.
                            tvTips.setText(R.string.timeline_body_lv_tips_loaded_failed);
                        }
                    }
                });
        // Counts are refetched on every tab load, independently of whether the list request
        // succeeds.
        loadCounts();
    }

    private void loadCounts() {
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(
                StatusBusinessPacket.getCounts(mStatus.id), this, new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
                    @Override
                    public void onSuccess(int id, HttpClientKDCommonGetPacket packet) {
                        // Guards a missing array and a missing first element; optJSONObject
                        // returns null instead of throwing.
                        if (packet.mJsonArray != null && packet.mJsonArray.optJSONObject(0) != null) {
                            mStatus.updateCounts(new StatusCount(packet.mJsonArray.optJSONObject(0)));
                            showCounts();
                        }
                    }

                    @Override
                    public void onFail(int id, HttpClientKDCommonGetPacket packet, AbsException e) {
                    }
                });
    }

    /**
     * 从操作栏打开的发表页发出回复或转发后，换到对应的页签；服务器收下后（STATUS_SEND_RESULT_ACTION）再列一次
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with a loaded status switches tabs; other request codes are ignored.
        if (resultCode == RESULT_OK && mStatus != null) {
            if (requestCode == Properties.requestCode_comment) {
                showList(LIST_COMMENT);
            } else if (requestCode == Properties.requestCode_forward) {
                showList(LIST_RELAY);
            }
        }
    }

    private final BroadcastReceiver mSendResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A false or missing STATUS_SENDRESULT_KEY is ignored; otherwise the currently
            // selected tab reloads.
            if (mStatus != null && intent.getBooleanExtra(StatusNewActivity.STATUS_SENDRESULT_KEY, false)) {
                showList(mListType);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Matches the registration in onCreate, and must happen once to avoid a leaked receiver.
        unregisterReceiver(mSendResultReceiver);
        super.onDestroy();
    }
}
