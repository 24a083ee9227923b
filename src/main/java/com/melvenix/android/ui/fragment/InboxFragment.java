/*
 * Shows one inbox category (inbox, mention or comment) as a list backed by a local table, where
 * network results are written on a background thread and a cursor loader redisplays the table.
 * loadData builds a refresh or load-more request with a status filter chosen from the category; on
 * success the returned messages replace the stored rows (refresh) or are added to them (more), and
 * max_time moves to a page boundary update time, which later requests send. onLoadFinished also
 * sets max_time from the last cursor row. Opening an item marks it read in the table, and onStop
 * marks every unread message from the last response as read.
 */
package com.melvenix.android.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.dao.InboxDataHelper;
import com.melvenix.android.data.InboxCategory;
import com.melvenix.android.domain.Inbox;
import com.melvenix.android.domain.InboxMessage;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.common.CommonBusinessPacket;
import com.melvenix.android.pulltorefresh.PullToRefreshLayout;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.adapter.InBoxAdapter;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AsyncTaskUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;

import java.util.List;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class InboxFragment extends KDBaseFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        LoaderManager.LoaderCallbacks<Cursor> {


    /**
     * Request modes passed to loadData: 0 replaces stored rows and uses the pull spinner, 1
     * appends and uses the footer spinner.
     */
    private final int GET_REFRRSH_STATE = 0;
    private final int GET_MORE_STATE = 1;

    /**
     * Argument key holding the category as its enum name.
     */
    public static final String INBOX_CATEGORY = "INBOX_CATEGORY";

    private static final String TAG = "InboxFragment";
    private InboxCategory mCategory;
    /**
     * Last parsed response; written in the background task and read again in onStop.
     */
    private Inbox mInbox = null;
    private Context mContext = null;
    private HttpManager mHttpManager;

    private ListView inboxListView;

    private InBoxAdapter inboxAdapter;

    private PullToRefreshLayout mPullToRefreshLayout;
    private HttpClientKDCommonGetPacket recentPacket;

    private LoadingFooter mLoadingFooter;
    /**
     * 当前最前最一条发布时间
     */
    private long max_time = 1;

    private InboxDataHelper inboxDataHelper;


    /**
     * 无数据时显示的视图
     */
    private View nodataView = null;


    /**
     * The category is stored by name and turned back into the enum with valueOf in parseArgument.
     */
    public static InboxFragment newInstance(InboxCategory category) {
        InboxFragment fragment = new InboxFragment();
        Bundle bundle = new Bundle();
        bundle.putString(INBOX_CATEGORY, category.name());
        fragment.setArguments(bundle);
        return fragment;
    }

    private void parseArgument() {
        Bundle bundle = getArguments();
        // When the key is absent, mCategory stays null and none of the category branches in
        // loadData match.
        if (bundle.getString(INBOX_CATEGORY) != null) {
            mCategory = InboxCategory.valueOf(bundle.getString(INBOX_CATEGORY));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity();
        mHttpManager = HttpManager.getInstance();
        View view = inflater.inflate(R.layout.inbox_fragment, container, false);
        parseArgument();
        // Created here with the category so the loader started in onViewCreated can use it.
        inboxDataHelper = new InboxDataHelper(mContext, mCategory);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mLoadingFooter = new LoadingFooter(mContext);
        inboxListView = (ListView) view.findViewById(R.id.inbox_listView);
        View headNullView = LayoutInflater.from(mContext).inflate(
                R.layout.fag_timeline_item_null_header, null);
        // The header shifts list positions by one, which the click handler undoes by subtracting
        // the header count.
        inboxListView.addHeaderView(headNullView);
        inboxListView.addFooterView(mLoadingFooter.getView());

        inboxAdapter = new InBoxAdapter(getActivity(), mCategory);
        inboxListView.setAdapter(inboxAdapter);
        // Started after setAdapter, so the cursor delivered to onLoadFinished has an adapter to go
        // to.
        getLoaderManager().initLoader(0, null, this);
        nodataView = view.findViewById(R.id.fag_nodata_view);
        nodataView.setVisibility(View.GONE);

        mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.inbox_refresh_layout);
        mPullToRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViewsValue();
        initViewsEvent();
    }

    private void initViewsEvent() {
        inboxListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // For example, a click at position 1 with one header reads adapter item 0.
                InboxMessage inboxMessage = (InboxMessage) inboxAdapter.getItem(position - inboxListView.getHeaderViewsCount());

                if (inboxMessage != null) {
                    // 跳转页面
                    ActivityIntentTools.gotoTimelineBodyActivity(mContext, inboxMessage.getRefId(), inboxMessage.getId());

                    // Only unread messages are written back, which avoids a database update for
                    // messages already read.
                    if (inboxMessage.isUnRead()) {
                        inboxMessage.setUnRead(false);
                        inboxMessage.setUnReadCount(0);   // 未读数量
                        // 更新数据库中这条记录为已读
                        inboxDataHelper.update(inboxMessage);
                    }
                }
            }
        });
        // 滚动到底部时自动加载更多
        inboxListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (RuntimeConfig.isNetworkAvailable()) {
                    // 判断是否滚动到底部
                    if (mLoadingFooter.getState() != LoadingFooter.State.Loading
                            && mLoadingFooter.getState() != LoadingFooter.State.TheEnd
                            && !mPullToRefreshLayout.isRefreshing()
                            && (firstVisibleItem + visibleItemCount >= totalItemCount)
                            && totalItemCount != 0
                            && totalItemCount != inboxListView.getHeaderViewsCount() + inboxListView.getFooterViewsCount()
                            && inboxAdapter.getCount() > 0) {
                        // The load-more request sends max_time, which holds the boundary time from
                        // the last response or cursor.
                        loadData(GET_MORE_STATE, max_time);
                    }
                }
            }
        });
    }

    private void initViewsValue() {
        // The first refresh runs once the host activity exists.
        loadData(GET_REFRRSH_STATE, max_time);
    }


    @Override
    public void onShowInParentActivity(Activity activity) {
        super.onShowInParentActivity(activity);
        // Each time the fragment is shown in its parent, it refreshes again.
        loadData(GET_REFRRSH_STATE, max_time);
    }


    @Override
    public void onShowRepeat(Activity activity) {
        super.onShowRepeat(activity);
    }

    private void hideLoadingFooter() {
        // Returning to Idle lets the scroll listener load more again, while TheEnd blocks it.
        mLoadingFooter.setState(LoadingFooter.State.Idle, 3000L);
    }

    private void endLoadingFooter() {
        mLoadingFooter.setState(LoadingFooter.State.TheEnd);
    }

    private void showLoadingFooter() {
        mLoadingFooter.setState(LoadingFooter.State.Loading);
    }


    /**
     * 下载数据
     */
    private void loadData(final int paramType, Long timestamp) {
        // Hidden while loading; onLoadFinished shows it again if the table ends up empty.
        nodataView.setVisibility(View.GONE);
        if (paramType == GET_MORE_STATE) {
            showLoadingFooter();
        } else {
            mPullToRefreshLayout.setRefreshing(true);
        }

        String status = "";
        // The category decides the status filter string sent to the server.
        if (mCategory == InboxCategory.inbox) {
            status = "Comment,Metion";
        } else if (mCategory == InboxCategory.mention) {
            status = "Metion";
        } else if (mCategory == InboxCategory.comment) {
            status = "Comment";
        }
        if (paramType == GET_REFRRSH_STATE) {
            this.recentPacket = CommonBusinessPacket.getInboxRefreshList(status, max_time);
        } else if (paramType == GET_MORE_STATE) {
            this.recentPacket = CommonBusinessPacket.getInboxMoreList(status, max_time);
        }
        mHttpManager.getConcurrentEngineManager().putHttpEngine(recentPacket, mContext, new GJHttpCallBack<HttpClientKDCommonGetPacket>() {

            @Override
            public void onSuccess(int Id,
                                  HttpClientKDCommonGetPacket packet) {
                final JSONObject json = packet.mJsonObject;
                // Parsing and the database writes run off the main thread; onPostExecute then
                // updates the spinner and footer on the main thread.
                AsyncTaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {

                    @Override
                    protected Object doInBackground(Object... params) {
                        int size = 0;
                        try {
                            // On WeiboException, size stays 0, so the footer goes to TheEnd.
                            mInbox = new Inbox(json);
                            if (mInbox != null && mInbox.getItems() != null && mInbox.getItems().size() > 0) {
                                List<InboxMessage> tempInboxMessages = mInbox.getItems();
                                size = tempInboxMessages.size();
                                // A refresh replaces the whole stored list, while load more adds
                                // rows; the cursor loader then redisplays the table.
                                if (paramType == GET_REFRRSH_STATE) {
                                    // 先清空原来的
                                    inboxDataHelper.deleteAll();
                                    inboxDataHelper.bulkInsert(tempInboxMessages);
                                } else if (size > 0) {
                                    inboxDataHelper.bulkInsert(tempInboxMessages);
                                }

                                if (paramType == GET_REFRRSH_STATE) {
                                    // A refresh takes the first item's update time, and load more
                                    // takes the last one's; with 20 items, load more reads index
                                    // 19.
                                    max_time = tempInboxMessages.get(0).getUpdateTime().getTime();
                                } else if (paramType == GET_MORE_STATE) {
                                    max_time = tempInboxMessages.get(size - 1).getUpdateTime().getTime();
                                }
                            }
                        } catch (WeiboException e) {
                            e.printStackTrace();
                        }
                        // Returned as a boxed Integer, which onPostExecute casts back.
                        return size;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        super.onPostExecute(o);
                        int size = (Integer) o;
                        if (paramType == GET_REFRRSH_STATE) {
                            mPullToRefreshLayout.setRefreshComplete();
                        }
                        // A page under 20 is treated as the last: 20 items leave the footer idle,
                        // 7 set TheEnd.
                        if (size < 20) {
                            endLoadingFooter();
                        } else {
                            hideLoadingFooter();
                        }
                    }
                });

            }

            @Override
            public void onFail(int Id, HttpClientKDCommonGetPacket packet,
                               AbsException exception) {
                // On failure the spinner that loadData started is stopped: the pull spinner for a
                // refresh, otherwise the footer.
                ToastUtils.showMessage(getActivity(), R.string.refresh_list_failed, Toast.LENGTH_SHORT);
                if (paramType == GET_REFRRSH_STATE) {
                    mPullToRefreshLayout.setRefreshComplete();
                } else {
                    hideLoadingFooter();
                }
            }
        });

    }


    @Override
    public void onRefresh() {
        loadData(GET_REFRRSH_STATE, max_time);
    }


    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // The helper supplies the cursor loader for this category's rows.
        return inboxDataHelper.getCursorLoader();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        // For a null cursor the adapter keeps its previous cursor and only the no-data view is
        // shown.
        if (null == cursor) {
            nodataView.setVisibility(View.VISIBLE);
        } else {
            inboxAdapter.changeCursor(cursor);
            if (cursor.getCount() == 0) {
                nodataView.setVisibility(View.VISIBLE);
            } else {
                nodataView.setVisibility(View.GONE);
                // The time of the last row in cursor order becomes max_time for the next request.
                if (cursor.moveToLast()) {
                    InboxMessage bean = InboxMessage.fromCursor(cursor);
                    if (null != bean && null != bean.getUpdateTime()) {
                        max_time = bean.getUpdateTime().getTime();
                    }
                    Log.d("onLoadFinished", "mEndStatusId:" + max_time);
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Clears the adapter's cursor when the loader resets.
        inboxAdapter.changeCursor(null);
    }

    @Override
    public void onStop() {
        // Covers only messages from the last network response in mInbox, not every stored row.
        if (mInbox != null && mInbox.getItems() != null) {
            List<InboxMessage> tempInboxMessages = mInbox.getItems();
            for (int i = 0; i < tempInboxMessages.size(); i++) {
                if (tempInboxMessages.get(i).isUnRead()) {
                    tempInboxMessages.get(i).setUnReadCount(0);
                    tempInboxMessages.get(i).setUnRead(false);
                    inboxDataHelper.update(tempInboxMessages.get(i));
                }
            }
        }
        super.onStop();
    }

}
