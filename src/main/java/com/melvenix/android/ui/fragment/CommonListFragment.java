/*
 * Base for list screens: subclasses supply the presenter, data helper, adapter and no-data view
 * through abstract hooks, and this class wires them to a pull-to-refresh list with a loading
 * footer. The presenter must exist by onCreateView, since it is made in onCreate; the adapter and
 * data helper must exist by onActivityCreated, where the loader is started and the first refresh
 * requested. Cursor rows reach the adapter through the loader callbacks, while refresh and
 * load-more go through loadData. The subclass reports progress back through setLoadDataStart and
 * setLoadDataFinish, which update hasMore, the footer and the empty view. Lifecycle calls are
 * forwarded to the presenter.
 */
package com.melvenix.android.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melvenix.android.dao.AbstractDataHelper;
import com.melvenix.android.pulltorefresh.PullToRefreshLayout;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.ui.view.WaterMarkListView;
import com.melvenix.android.ui.viewmodel.IFragListPresenter;
import com.melvenix.client.R;

/**
 * 列表Fragment的基类：数据由子类的DataHelper经Loader读出交给子类的Adapter显示，
 * 下拉刷新、滑到底部加载更多由loadData交给子类的Presenter，并处理无数据提示
 */
public abstract class CommonListFragment extends KDBaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        SwipeRefreshLayout.OnRefreshListener {

    protected IFragListPresenter mPresenter;
    protected AbstractDataHelper mDataHelper;
    protected CursorAdapter mAdapter;
    protected WaterMarkListView mListView;
    protected View noDataView;
    protected TextView noDataViewTips;
    protected PullToRefreshLayout mPullToRefreshLayout;
    protected LoadingFooter mLoadingFooter;
    /**
     * Changed only by a successful load result; it starts false, so no load-more can happen before
     * the first page reports that more data exists.
     */
    private boolean hasMore = false;

    public abstract void onCreatePresenter(Bundle savedInstanceState);

    public abstract void onInitAdapter();

    public abstract void initNoDataView(View v);

    public abstract void checkNoDataView(boolean flag);

    public abstract int getNoDataViewId();

    public abstract String getNoDataTips();

    public abstract void setWaterMark(WaterMarkListView waterMarkListView);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView calls mPresenter.onCreateView, so subclasses must assign
        // mPresenter inside onCreatePresenter.
        onCreatePresenter(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fag_common_list, container, false);
        mPullToRefreshLayout = (PullToRefreshLayout) view.findViewById(R.id.common_list_refresh_layout);
        mPullToRefreshLayout.setOnRefreshListener(this);
        mListView = (WaterMarkListView) view.findViewById(R.id.common_list_lv);
        mLoadingFooter = new LoadingFooter(getActivity());
        // The footer is added as not selectable and with no data; the list counts it but the
        // adapter does not, so totalItemCount in onScroll includes it.
        mListView.addFooterView(mLoadingFooter.getView(), null, false);
        ViewGroup noDataContainer = (ViewGroup) view.findViewById(R.id.common_list_nodata_container);
        // The subclass layout is attached straight into the container, then initNoDataView finds
        // its views from the root view, and the empty view starts hidden.
        inflater.inflate(getNoDataViewId(), noDataContainer, true);
        initNoDataView(view);
        checkNoDataView(false);
        mPresenter.onCreateView();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onInitAdapter must assign mAdapter here, before setAdapter and before initLoader,
        // because loader results are delivered to mAdapter.
        onInitAdapter();
        mListView.setAdapter(mAdapter);
        setWaterMark(mListView);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions include header views, so the header count is subtracted to get
                // the adapter index; with one header, position 3 maps to adapter row 2.
                int index = position - mListView.getHeaderViewsCount();
                mPresenter.onItemClick(index, mAdapter.getItem(index));
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int index = position - mListView.getHeaderViewsCount();
                return mPresenter.onItemLongClick(index, mAdapter.getItem(index));
            }
        });
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load-more fires only when more data was reported, the footer is idle (no load
                // running), no refresh is running, the list has rows, and the last item is
                // visible. With 20 rows plus the footer, totalItemCount is 21, so the last
                // condition is met when firstVisibleItem 12 plus visibleItemCount 9 reaches 21.
                if (hasMore && mLoadingFooter.getState() == LoadingFooter.State.Idle
                        && !mPullToRefreshLayout.isRefreshing() && mAdapter.getCount() > 0
                        && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadData(false);
                }
            }
        });
        // initLoader calls onCreateLoader at once when no loader with id 0 exists yet, so
        // mDataHelper must already be set; its cursor then arrives in onLoadFinished.
        getLoaderManager().initLoader(0, null, this);
        mPresenter.onActivityCreated();
        // The first load is a refresh, so the refresh indicator is shown.
        loadData(true);
    }

    @Override
    public void onRefresh() {
        loadData(true);
    }

    /**
     * 加载数据：true刷新，false加载更多；子类在此交给Presenter
     */
    public void loadData(boolean flag) {
        // Only shows the refresh indicator; subclasses override this to hand the request to their
        // presenter, and a load-more shows its footer through setLoadDataStart.
        if (flag) {
            mPullToRefreshLayout.setRefreshing(true);
        }
    }

    /**
     * 开始加载：加载更多时显示底部加载中
     */
    public void setLoadDataStart(boolean flag) {
        if (!flag) {
            mLoadingFooter.setState(LoadingFooter.State.Loading);
        }
    }

    /**
     * 加载结束
     *
     * @param flag      是否是刷新
     * @param isSuccess 是否成功
     * @param hasMore   是否还有更多
     */
    public void setLoadDataFinish(boolean flag, boolean isSuccess, boolean hasMore) {
        if (flag) {
            // Only a refresh started the pull-to-refresh indicator, so only a refresh stops it
            // here.
            mPullToRefreshLayout.setRefreshComplete();
        }
        // After a failure hasMore keeps its old value, so a failed load-more leaves the footer
        // Idle and scrolling can try again.
        if (isSuccess) {
            this.hasMore = hasMore;
        }
        // Idle lets onScroll trigger again; TheEnd stops it, because the scroll listener requires
        // Idle.
        mLoadingFooter.setState(this.hasMore ? LoadingFooter.State.Idle : LoadingFooter.State.TheEnd);
        // The empty view follows the adapter's row count, which comes from the loader's cursor and
        // not from the request result.
        checkNoDataView(mAdapter.getCount() == 0);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return mDataHelper.getCursorLoader();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // changeCursor closes the previous cursor before using the new one.
        mAdapter.changeCursor(data);
        checkNoDataView(mAdapter.getCount() == 0);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the cursor so the adapter no longer reads one that the loader is about to close.
        mAdapter.changeCursor(null);
    }

    @Override
    public void onStart() {
        super.onStart();
        mPresenter.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mPresenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mPresenter.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mPresenter.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mPresenter.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.onDestroy();
    }
}
