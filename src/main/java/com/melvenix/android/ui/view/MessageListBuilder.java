/*
 * Builds a message list screen inside a host Activity: it finds the list and pull-to-refresh
 * views, adds one fixed header row per header message plus a divider and a loading footer, and
 * feeds the list rows from a cursor loader. Callers must call setMessageListBuilderListener and
 * setMessageHelper before buildViewAndData, because that method hands the listener to the adapter
 * and starts the loader on the stored LoaderManager. Row clicks, long clicks, photo taps, pull
 * refresh and reaching the end of the list are passed on to the listener. The loading footer's
 * state, set through the footer methods at the end, also decides whether scrolling may request
 * another page.
 */
package com.melvenix.android.ui.view;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.dao.AbstractDataHelper;
import com.melvenix.android.domain.CommonMessage;
import com.melvenix.android.pulltorefresh.PullToRefreshLayout;
import com.melvenix.android.ui.adapter.MessageAdapter;
import com.melvenix.android.ui.view.LoadingFooter.State;
import com.melvenix.android.util.DebugTool;
import com.melvenix.client.R;

import java.util.ArrayList;

/**
 * 消息列表公用布局
 */
public class MessageListBuilder<T> implements OnRefreshListener, LoaderCallbacks<Cursor>, OnItemClickListener,
        OnClickListener, OnItemLongClickListener {
    // bind view:消息列表，底部加载footer
    public MessageAdapter mMessageAdapterAdapter;
    public LoadingFooter mLoadingFooter;
    public ArrayList<View> mHeaderViews;
    public ArrayList<CommonMessage> mHeaderMessageSessions;

    private LoaderManager mLoaderManager;
    public AbstractDataHelper<T> mKdHelper;
    public ListView lvMessage;
    public PullToRefreshLayout mPullToRefreshLayout = null;

    public MessageListBuilderListener mBuilderListener;
    public Activity mParentActivity;

    // 下面这个变量只用来，标记第一次加载数据库后，执行 mBuilderListener.initListData()，第一次加载数据后的逻辑；
    private boolean isFirstLoadDB = true;

    /**
     * Callbacks the host supplies; this class calls the click, refresh, initListData and
     * loadNextPage methods itself and also passes the whole listener to the adapter.
     */
    public interface MessageListBuilderListener {
        public CommonMessage fromCursor(Cursor cursor);

        public int getShowCount(Cursor cursor);

        public void initListData();

        public void onHeaderItemClick(View targetView, CommonMessage item);

        public boolean onHeaderItemLongClick(View targetView, CommonMessage item);

        public void onContentItemClick(View targetView, CommonMessage item);

        public boolean onContentItemLongClick(View targetView, CommonMessage item);

        public void onHeaderPhotoClick(View targetView, CommonMessage item);

        public void onContentPhotoClick(View targetView, CommonMessage item);

        /**
         * @Title: onRefreshStarted
         * @Description: pull refresh开始时回调
         */
        public void onRefreshStarted();

        // 滚动到列表底部时由调用方加载下一页
        public void loadNextPage();
    }

    /**
     * The header list is kept as given; buildViewAndData makes one header row per entry, and
     * notifyHeaderDataChange indexes the rows by the same positions, so the list is expected to
     * keep its size after building.
     */
    public MessageListBuilder(ArrayList<CommonMessage> headerMessageSessions) {
        mHeaderMessageSessions = headerMessageSessions;
    }

    public MessageListBuilder() {
        this(new ArrayList<CommonMessage>());
    }

    public void setMessageListBuilderListener(MessageListBuilderListener builderListener) {
        mBuilderListener = builderListener;
    }

    /**
     * Must run before buildViewAndData, which calls initLoader on this LoaderManager;
     * onCreateLoader later asks this helper for the cursor loader.
     */
    public void setMessageHelper(AbstractDataHelper<T> mKdHelper, LoaderManager loaderManager) {
        this.mKdHelper = mKdHelper;
        this.mLoaderManager = loaderManager;
    }

    public View getContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fag_message, container, false);
    }

    /**
     * Looks the view up in mParentActivity, so it only works after buildViewAndData has set that
     * field.
     */
    public void setEmptyView(boolean show) {
        View emptyView = mParentActivity.findViewById(R.id.message_emptyview);
        emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Header and footer views are all added before setAdapter, which older ListView versions
     * require.
     */
    public void buildViewAndData(Activity currentActivity) {
        mParentActivity = currentActivity;
        mMessageAdapterAdapter = new MessageAdapter(mParentActivity, mBuilderListener);
        mHeaderViews = new ArrayList<View>(mHeaderMessageSessions.size());
        lvMessage = (ListView) mParentActivity.findViewById(R.id.message_listview);
        mPullToRefreshLayout = (PullToRefreshLayout) mParentActivity.findViewById(R.id.message_pullToRefreshlayout);
        mPullToRefreshLayout.setOnRefreshListener(this);
        lvMessage.setOnItemClickListener(this);
        lvMessage.setOnItemLongClickListener(this);
        // 增加固定的头部列表项。
        for (int i = 0; i < mHeaderMessageSessions.size(); i++) {
            // Each header row is built by the adapter with no view to reuse, then tagged with its
            // message so the header click listener can read it back.
            View v = mMessageAdapterAdapter.makeView(null, mHeaderMessageSessions.get(i), mHeaderPhotoClickListener,
                    mHeaderItemLongClickListener);
            mHeaderViews.add(v);
            lvMessage.addHeaderView(v);
            v.setTag(mHeaderMessageSessions.get(i));
            v.setOnClickListener(mHeaderItemClickListener);
            v.setBackgroundResource(R.drawable.selector_listview_item);
        }
        mMessageAdapterAdapter.setOnPhotoClickListener(this);

        // 增加底部分割线和加载footer
        LayoutInflater inflater = LayoutInflater.from(currentActivity);
        View footerView = inflater.inflate(R.layout.fag_message_line_item, null);
        lvMessage.addFooterView(footerView);
        mLoadingFooter = new LoadingFooter(mParentActivity);
        lvMessage.addFooterView(mLoadingFooter.getView());
        lvMessage.setAdapter(mMessageAdapterAdapter);
        // Loader id 0 with this object as callbacks: onCreateLoader supplies the helper's loader
        // and results arrive in onLoadFinished.
        mLoaderManager.initLoader(0, null, this);

        lvMessage.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // Paging is skipped offline, while a page is already loading, after the end was
                // reached, or during a pull refresh.
                if (RuntimeConfig.isNetworkAvailable()) {
                    if (mLoadingFooter.getState() == State.Loading
                            || mLoadingFooter.getState() == State.TheEnd
                            || mPullToRefreshLayout.isRefreshing())
                        return;
                    // Example with 3 headers, 2 footers and 20 adapter rows: totalItemCount is 25,
                    // and when firstVisibleItem 18 plus 7 visible rows reaches 25, which is
                    // neither 0 nor the 5 fixed rows, and 20 exceeds 10, the footer switches to
                    // Loading and the next page is requested. The Loading state then blocks repeat
                    // requests from later scroll events until the footer state changes.
                    if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != 0
                            && totalItemCount != lvMessage.getHeaderViewsCount() + lvMessage.getFooterViewsCount()
                            && mMessageAdapterAdapter.getCount() > 10) {
                        showLoadingFooter();
                        mBuilderListener.loadNextPage();
                    }

                }
            }
        });
    }

    /**
     * Rebinds the existing header rows in place by passing them to makeView; the tags set during
     * building are not changed here, so header clicks still report the objects tagged at build
     * time.
     */
    public void notifyHeaderDataChange() {
        for (int i = 0; i < mHeaderMessageSessions.size(); i++) {
            mMessageAdapterAdapter.makeView(mHeaderViews.get(i), mHeaderMessageSessions.get(i),
                    mHeaderPhotoClickListener, mHeaderItemLongClickListener);
        }
    }

    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return mKdHelper.getCursorLoader();
    }

    @Override
    public final void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Each new cursor replaces the adapter's cursor, but initListData runs only after the
        // first load, guarded by isFirstLoadDB; later reloads just swap the cursor.
        mMessageAdapterAdapter.changeCursor(cursor);
        DebugTool.info("BuilderListener", "mBuilderListener onLoadFinished");
        if (isFirstLoadDB) {
            isFirstLoadDB = false;
            if (mBuilderListener != null) {
                mBuilderListener.initListData();
            }
        }
    }

    @Override
    public final void onLoaderReset(Loader<Cursor> loader) {
        // Clears the adapter's cursor when the loader resets, so the adapter stops using it.
        mMessageAdapterAdapter.changeCursor(null);
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 底部的分割线与加载行没有消息
        if (mBuilderListener != null && view.getTag() != null) {
            mBuilderListener.onContentItemClick(view, (CommonMessage) view.getTag());
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (mBuilderListener != null && view.getTag() != null) {
            // The listener's result tells the ListView whether the long press was consumed;
            // untagged rows such as the footers return false.
            return mBuilderListener.onContentItemLongClick(view, (CommonMessage) view.getTag());
        }
        return false;
    }

    private OnClickListener mHeaderItemClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mBuilderListener != null) {
                mBuilderListener.onHeaderItemClick(view, (CommonMessage) view.getTag());
            }
        }
    };

    private OnLongClickListener mHeaderItemLongClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            // Stays false when no listener is set, so the long press is reported as not consumed.
            boolean flag = false;
            if (mBuilderListener != null) {
                flag = mBuilderListener.onHeaderItemLongClick(view, (CommonMessage) view.getTag());
            }
            return flag;
        }
    };

    /**
     * Passed to makeView for every header row; it reads the message from the tapped view's tag.
     */
    private OnClickListener mHeaderPhotoClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mBuilderListener != null) {
                mBuilderListener.onHeaderPhotoClick(v, (CommonMessage) v.getTag());
            }
        }
    };

    @Override
    public void onRefresh() {
        // Pull refresh from the PullToRefreshLayout is only forwarded; while refreshing, the
        // scroll listener requests no pages.
        if (mBuilderListener != null) {
            mBuilderListener.onRefreshStarted();
        }
    }

    @Override
    public void onClick(View v) {
        // Content photo taps arrive here because buildViewAndData registers this object through
        // the adapter's setOnPhotoClickListener; the tapped view's tag is read as the message.
        if (mBuilderListener != null) {
            mBuilderListener.onContentPhotoClick(v, (CommonMessage) v.getTag());
        }
    }

    public void hideLoadingFooter() {
        // Returning to Idle lets scroll-triggered paging start again.
        mLoadingFooter.setState(State.Idle, 3000L);
    }

    public void endLoadingFooter() {
        // TheEnd stops all further scroll-triggered paging until another state is set.
        mLoadingFooter.setState(State.TheEnd);
    }

    public void showLoadingFooter() {
        mLoadingFooter.setState(State.Loading);
    }

    /**
     * Call after a page arrives, with the number of new items: a count of 5 sets the footer back
     * to Idle so scrolling can page again, while 0 or a negative count sets TheEnd and stops
     * paging.
     */
    public void changeLoadingFooter(int count) {
        if (count > 0) {
            hideLoadingFooter();
        } else {
            endLoadingFooter();
        }
    }
}
