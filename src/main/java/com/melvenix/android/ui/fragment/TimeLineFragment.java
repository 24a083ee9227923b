/*
 * Paged status list fragment. createPacket picks the endpoint from a group id or a StatusCategory.
 * loadTimeline requests either page 1, which replaces the rows, or mCurrentPage, which appends
 * them. Pull-to-refresh, the send-result broadcast and onShowRepeat trigger refreshes; the scroll
 * listener triggers appends once the last row is visible. Each success updates mCurrentPage and
 * isCanLoadMore. onLoadFinished then settles the spinner, footer and empty view after success or
 * failure, and its footer state gates the next append.
 */
package com.melvenix.android.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.data.StatusCategory;
import com.melvenix.android.domain.Status;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.pulltorefresh.PullToRefreshLayout;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.activity.StatusNewActivity;
import com.melvenix.android.ui.adapter.ListViewUtils;
import com.melvenix.android.ui.adapter.UserTimelineAdapter;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.NetworkUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态列表：公司动态、我关注的、热门、公告，或某个小组的动态；下拉刷新，滑到底部加载下一页。
 * 列表总是从服务器取，newInstance的needRefresh对它没有区别
 */
public class TimeLineFragment extends KDBaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Argument keys; each newInstance sets exactly one of them.
     */
    private static final String BUNDLE_CATEGORY = "category";
    private static final String BUNDLE_GROUP_ID = "group_id";
    private static final int PAGE_COUNT = 20;

    private StatusCategory mCategory;
    private String mGroupId;
    /**
     * Next page for an append; a refresh loads page 1 and then sets this to 2.
     */
    private int mCurrentPage = 1;
    /**
     * False until a page comes back full, so scrolling before the first load appends nothing.
     */
    private boolean isCanLoadMore = false;

    private List<Status> mDatas = new ArrayList<Status>();
    private UserTimelineAdapter mAdapter;
    private PullToRefreshLayout mPullToRefreshLayout;
    private ListView mListView;
    private LoadingFooter mLoadingFooter;
    private View mNoDataView;

    /**
     * Only the category goes into the arguments, so mGroupId stays null and createPacket chooses
     * by category.
     */
    public static TimeLineFragment newInstance(StatusCategory category, boolean needRefresh) {
        TimeLineFragment fragment = new TimeLineFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(BUNDLE_CATEGORY, category);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The category stays null here. If groupId is null too, createPacket falls through to the
     * public timeline.
     */
    public static TimeLineFragment newInstance(String groupId, boolean needRefresh) {
        TimeLineFragment fragment = new TimeLineFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_GROUP_ID, groupId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fag_timeline, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCategory = (StatusCategory) getArguments().getSerializable(BUNDLE_CATEGORY);
        mGroupId = getArguments().getString(BUNDLE_GROUP_ID);

        mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.timeline_refresh_layout);
        mPullToRefreshLayout.setOnRefreshListener(this);
        mNoDataView = view.findViewById(R.id.timeline_nodata);
        mListView = (ListView) view.findViewById(R.id.timeline_lv);
        mLoadingFooter = new LoadingFooter(getActivity());
        // The footer is added non-selectable before setAdapter; with no headers, a row's position
        // indexes mDatas directly.
        mListView.addFooterView(mLoadingFooter.getView(), null, false);
        mAdapter = new UserTimelineAdapter(getActivity(), mDatas);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ActivityIntentTools.gotoTimelineBodyActivity(getActivity(), mDatas.get(position), StatusNewActivity.FROM_TYPE_TIMELINE_ITEM, null);
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Appends only when more pages may exist, no load or refresh is running, the last
                // item is visible and rows exist. totalItemCount includes the footer: with 20 rows
                // it is 21, so first 15 plus 6 visible reaches 21 and triggers. The Loading check
                // stops the many onScroll calls during a fling from each starting a request.
                if (isCanLoadMore && mLoadingFooter.getState() != LoadingFooter.State.Loading
                        && !mPullToRefreshLayout.isRefreshing()
                        && firstVisibleItem + visibleItemCount >= totalItemCount && mAdapter.getCount() > 0) {
                    loadTimeline(false);
                }
            }
        });
        // Shows the spinner before the first load; the receiver registered next is unregistered in
        // onDestroyView.
        mPullToRefreshLayout.setRefreshing(true);
        loadTimeline(true);
        getActivity().registerReceiver(mSendResultReceiver, new IntentFilter(StatusNewActivity.STATUS_SEND_RESULT_ACTION));
    }

    /**
     * 发表页发出的动态服务器收下后（STATUS_SEND_RESULT_ACTION）再列一次
     */
    private final BroadcastReceiver mSendResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getBooleanExtra(StatusNewActivity.STATUS_SENDRESULT_KEY, false)) {
                loadTimeline(true);
            }
        }
    };

    @Override
    public void onDestroyView() {
        // Matches the registration in onViewCreated.
        getActivity().unregisterReceiver(mSendResultReceiver);
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        loadTimeline(true);
    }

    /**
     * 各分类对应的接口
     */
    private HttpClientKDCommonGetPacket createPacket(int page) {
        // A group id wins over any category; a null or unlisted category falls to the public
        // timeline. Page and count go as strings, for example page=3&count=20.
        HttpClientKDCommonGetPacket packet = new HttpClientKDCommonGetPacket();
        if (mGroupId != null) {
            packet.mInterfaceUrl = "/group/statuses/timeline.json";
            packet.mHttpParameters.put("group_id", mGroupId);
        } else if (mCategory == StatusCategory.friendsTimeline) {
            packet.mInterfaceUrl = "/statuses/friends_timeline.json";
        } else if (mCategory == StatusCategory.hotsTimeline) {
            packet.mInterfaceUrl = "/statuses/hot_timeline.json";
        } else if (mCategory == StatusCategory.bulletinTimeline) {
            packet.mInterfaceUrl = "/statuses/bulletin_timeline.json";
        } else {
            packet.mInterfaceUrl = "/statuses/public_timeline.json";
        }
        packet.mHttpParameters.put("page", String.valueOf(page));
        packet.mHttpParameters.put("count", String.valueOf(PAGE_COUNT));
        return packet;
    }

    private void loadTimeline(final boolean isRefresh) {
        // When offline it stops the spinner and shows a toast, leaving the page, rows and footer
        // state unchanged.
        if (!NetworkUtils.isNetConnect(getActivity())) {
            mPullToRefreshLayout.setRefreshComplete();
            ToastUtils.show_net_prompt(getActivity(), getString(R.string.no_connection));
            return;
        }
        // A refresh always asks for page 1; an append asks for mCurrentPage.
        final int page = isRefresh ? 1 : mCurrentPage;
        // Set for refreshes too, so onScroll cannot start an append while any load is in flight.
        mLoadingFooter.setState(LoadingFooter.State.Loading);
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(createPacket(page),
                MelvenixApplication.getContext(), new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
                    @Override
                    public void onSuccess(int id, HttpClientKDCommonGetPacket packet) {
                        List<Status> list = Status.listFromJson(packet.mJsonArray);
                        // Old rows are cleared only when the refresh answers, so they stay visible
                        // during loading.
                        if (isRefresh) {
                            mDatas.clear();
                        }
                        if (list != null) {
                            mDatas.addAll(list);
                            // A full page means more may follow. For example, 20 items gives true,
                            // while 13 gives false and the footer shows TheEnd.
                            isCanLoadMore = list.size() >= PAGE_COUNT;
                        } else {
                            isCanLoadMore = false;
                        }
                        // After a refresh this becomes 2; after appending page 3 it becomes 4.
                        mCurrentPage = page + 1;
                        mAdapter.notifyDataSetChanged();
                        onLoadFinished();
                    }

                    @Override
                    public void onFail(int id, HttpClientKDCommonGetPacket packet, AbsException e) {
                        // Page and isCanLoadMore are left as they were, so an Idle footer lets the
                        // next scroll retry the same page.
                        ToastUtils.showMessage(getActivity(), e.msg);
                        onLoadFinished();
                    }
                });
    }

    private void onLoadFinished() {
        mPullToRefreshLayout.setRefreshComplete();
        // Idle lets onScroll append again; TheEnd stops further appends.
        mLoadingFooter.setState(isCanLoadMore ? LoadingFooter.State.Idle : LoadingFooter.State.TheEnd);
        mNoDataView.setVisibility(mDatas.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onShowRepeat(Activity activity) {
        // Scrolls to the top and refreshes, unless a refresh is already running; this keeps
        // repeated calls from stacking requests.
        ListViewUtils.smoothScrollListViewToPostion(mListView);
        if (!mPullToRefreshLayout.isRefreshing()) {
            mPullToRefreshLayout.setRefreshing(true);
            loadTimeline(true);
        }
    }
}
