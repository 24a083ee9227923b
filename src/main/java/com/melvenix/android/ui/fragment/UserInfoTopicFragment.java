/*
 * Shows a paged list of topics for one user, or the week's hot topics, with pull-to-refresh and a
 * load-more step when the list is scrolled to the end. onActivityCreated reads the arguments,
 * wires the listeners, shows the empty state and then asks for page one. Each successful response
 * is parsed into newTopics. notifyDataSetChanged then either swaps that page in as mTopics
 * (refresh) or appends it (get more) before handing the list to the adapter. currentPage goes up
 * after each parsed response and returns to 1 on pull-to-refresh, and the loading footer's state
 * decides whether scrolling may start another request.
 */
package com.melvenix.android.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.domain.Paging;
import com.melvenix.android.domain.Topic;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.status.StatusBusinessPacket;
import com.melvenix.android.pulltorefresh.PullToRefreshLayout;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.adapter.TopicTimelineAdapter;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.NetworkUtils;
import com.melvenix.android.util.Properties;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;

import java.util.List;

public class UserInfoTopicFragment extends KDBaseFragment implements SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

    private static final String TAG = "UserInfoTopicFragment";
    /**
     * Operation codes carried from loadLatestDatas into its callback and into
     * notifyDataSetChanged: refresh replaces the shown list, get more appends to it.
     */
    private static final int OPERATION_REFRESH = 0;
    private static final int OPERATION_GET_MORE = 1;
    public static final String TOPIC_HOT = "TOPIC_HOT";
    private PullToRefreshLayout mPullToRefreshLayout;
    private ListView topicListView;
    private View line_view;
    /**
     * Last page parsed from the server; it is never cleared, and notifyDataSetChanged reads it
     * again on every call, including offline refreshes.
     */
    private List<Topic> newTopics;
    /**
     * List handed to the adapter; after a refresh it is the same object as that page's newTopics,
     * and later pages are appended into it.
     */
    private List<Topic> mTopics;
    private LoadingFooter mLoadingFooter;
    /**
     * Page size sent to the server and compared in setGetMoreFooterState: a full page of 20 keeps
     * loading possible, while a short page such as 12 marks the end.
     */
    private int serverCount = 20;
    /**
     * One-based number of the page the next request asks for.
     */
    private int currentPage = 1;
    private HttpManager mHttpManager;
    private String mUserid;
    private TopicTimelineAdapter topicAdapter;
    private View nodataView = null;
    private HttpClientKDCommonGetPacket recentPacket;
    private boolean isHotTopic = false;
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mHttpManager = HttpManager.getInstance();
        mContext = this.getActivity();

        View addView = inflater.inflate(R.layout.userinfo_topic_fragment, null);
        return addView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.topic_refresh_layout);
        mPullToRefreshLayout.setOnRefreshListener(this);
        // Thin divider row built in code; it needs AbsListView.LayoutParams because it is added to
        // the ListView as a footer.
        line_view = new View(mContext);
        line_view.setBackgroundColor(getResources().getColor(R.color.common_bg_frame_line));
        AbsListView.LayoutParams line_parames = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.common_bg_frame_line));
        line_view.setLayoutParams(line_parames);
        nodataView = view.findViewById(R.id.fag_nodata_view);
        nodataView.setVisibility(View.GONE);

        mLoadingFooter = new LoadingFooter(mContext);
        topicListView = (ListView) view.findViewById(R.id.topicListView);
        // The divider goes in before the loading footer, and both count in getFooterViewsCount,
        // which the scroll check uses.
        topicListView.addFooterView(line_view);
        topicListView.addFooterView(mLoadingFooter.getView());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViewsValue();
        initViewsEvent();

        // Runs before any data exists, so with mTopics null this shows the empty view and creates
        // the adapter once; later calls only update that adapter.
        notifyDataSetChanged(OPERATION_REFRESH);
        loadLatestDatas(OPERATION_REFRESH);
    }


    private void initViewsEvent() {
        topicListView.setOnItemClickListener(this);
        topicListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Loads more only when the device is online, the footer is neither Loading nor TheEnd,
            // no refresh is running, the last row is visible and the list holds real topics.
            // Example: 20 topics plus 2 footers give 22 rows; a first visible row of 15 with 7
            // visible reaches 22 and passes the check.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 1.判断网络是否正常
                if (!RuntimeConfig.isNetworkAvailable()
                        ||
                        // 2.屏幕滑到最底部
                        // 3.是否最后一条
                        mLoadingFooter.getState() == LoadingFooter.State.Loading || mLoadingFooter.getState() == LoadingFooter.State.TheEnd
                        || mPullToRefreshLayout.isRefreshing() ||
                        // 4.没有刷新动作运行
                        (firstVisibleItem + visibleItemCount < totalItemCount)
                        || totalItemCount == 0
                        || (totalItemCount == topicListView.getHeaderViewsCount() + topicListView.getFooterViewsCount()) || (topicAdapter.getCount() <= 0)) {
                    return;
                }
                // loadLatestDatas switches the footer to Loading straight away, which stops later
                // onScroll calls from sending duplicate requests.
                loadLatestDatas(OPERATION_GET_MORE);
            }
        });
    }

    private void initViewsValue() {
        // Without arguments the signed-in user's topics are shown, and isHotTopic stays false.
        if (getArguments() == null) {
            mUserid = RuntimeConfig.getUser().id;
        } else {
            mUserid = getArguments().getString(Properties.userID);
            isHotTopic = getArguments().getBoolean(TOPIC_HOT, false);
        }

    }


    private void loadLatestDatas(final int operation) {

        // 检查网络是否可用
        if (!NetworkUtils.isNetConnect(getActivity())) {
            // Offline, a refresh stops the spinner and redraws from the data already held, while a
            // get-more only shows the toast and leaves the footer as it was.
            if (operation == OPERATION_REFRESH) {
                mPullToRefreshLayout.setRefreshComplete();
                notifyDataSetChanged(operation);
            }
            ToastUtils.show_net_prompt(getActivity(), getString(R.string.no_connection));
            return;
        }

        nodataView.setVisibility(View.GONE);
        // Loading is the state the scroll listener checks. Setting it here also clears a TheEnd
        // left by an earlier short page.
        mLoadingFooter.setState(LoadingFooter.State.Loading);
        Paging page = new Paging();
        page.setCount(serverCount);
        page.setPage(currentPage);

        // Hot topics are asked for by page alone, so mUserid is not used.
        if (isHotTopic) {
            recentPacket = StatusBusinessPacket.getHotTrendsInWeek(page);
        } else {
            recentPacket = StatusBusinessPacket.getTrends(mUserid, page);
        }

        mHttpManager.getConcurrentEngineManager().putHttpEngine(recentPacket, MelvenixApplication.getContext(),
                new GJHttpCallBack<HttpClientKDCommonGetPacket>() {

                    @Override
                    public void onSuccess(int Id, HttpClientKDCommonGetPacket packet) {
                        try {
                            // constructTopicList can throw WeiboException. In that case the page
                            // counter is not advanced and the shown list is unchanged.
                            newTopics = Topic.constructTopicList(packet.mJsonArray);
                            setGetMoreFooterState();
                            notifyDataSetChanged(operation);
                            // The page counter moves only after a successful parse, so a failed
                            // page is asked for again next time.
                            currentPage++;
                        } catch (WeiboException e) {
                            hideLoadingFooter();
                            ToastUtils.showMessage(MelvenixApplication.getContext(), R.string.no_connection, Toast.LENGTH_LONG);
                        }
                        if (operation == OPERATION_REFRESH) {
                            mPullToRefreshLayout.setRefreshComplete();
                        }
                    }


                    @Override
                    public void onFail(int Id, HttpClientKDCommonGetPacket packet, AbsException exception) {
                        // The footer returns to Idle so a later scroll can retry the same page.
                        hideLoadingFooter();
                        ToastUtils.showMessage(MelvenixApplication.getContext(), R.string.no_connection, Toast.LENGTH_LONG);
                        if (operation == OPERATION_REFRESH) {
                            mPullToRefreshLayout.setRefreshComplete();
                        }
                    }
                });
    }

    private void notifyDataSetChanged(int operation) {

        // A null or empty page changes nothing, so a refresh that returns no topics keeps the old
        // list on screen.
        if (newTopics != null && newTopics.size() > 0) {
            if (operation == OPERATION_REFRESH)
                mTopics = newTopics;
            else if (operation == OPERATION_GET_MORE) {
                mTopics.addAll(newTopics);
            }
        }

        if (mTopics == null || mTopics.size() == 0) {
            nodataView.setVisibility(View.VISIBLE);
        } else {
            nodataView.setVisibility(View.GONE);
        }

        // The first call creates the adapter and attaches it to the list; every later call only
        // passes in the list and notifies.
        if (topicAdapter == null) {
            topicAdapter = new TopicTimelineAdapter(getActivity());
            topicAdapter.setList(mTopics);
            topicListView.setAdapter(topicAdapter);
        } else {
            topicAdapter.setList(mTopics);
            topicAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        // Resets paging before the reload; a successful response then moves currentPage on to 2.
        currentPage = 1;
        loadLatestDatas(OPERATION_REFRESH);

    }

    private void setGetMoreFooterState() {
        // A full page (20 or more items) leaves room for more, so the footer goes Idle. Anything
        // shorter sets TheEnd, which blocks scroll loads until the next request sets Loading.
        if (null != newTopics && newTopics.size() >= serverCount) {
            hideLoadingFooter();
        } else {
            endLoadingFooter();
        }
    }

    private void endLoadingFooter() {
        mLoadingFooter.setState(LoadingFooter.State.TheEnd);
    }

    private void hideLoadingFooter() {
        // Idle, with 3000L passed on to LoadingFooter, lets the scroll listener request again.
        mLoadingFooter.setState(LoadingFooter.State.Idle, 3000L);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on the divider or the loading footer are ignored. Other positions index mTopics
        // directly, which works because the list has no header views.
        if (view == line_view || view == mLoadingFooter.getView()) {

        } else {
            // open topic detail info
            Bundle myBundle = new Bundle();
            // Opens the topic screen with the topic object and its name. It is always marked as
            // not the user's own topic and carries no group.
            myBundle.putSerializable("ItemTopic", mTopics.get(position));
            myBundle.putBoolean("IfMyTopic", false);
            myBundle.putString("Topic", mTopics.get(position).getName());
            myBundle.putString("GroupId", null);
            myBundle.putString("GroupName", null);
            ActivityIntentTools.gotoActivityNotFinishWithBundle(mContext, TopicTimelineFragmentActivity.class, myBundle);
        }


    }
}
