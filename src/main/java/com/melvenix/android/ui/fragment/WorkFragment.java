/*
 * Shows one category of to-do items from a local table through a CursorLoader, while the network
 * is used only to fill that table. loadData fetches a page, and a background AsyncTask parses it
 * and writes it through WorkDataHelper, replacing every row for a first-page load and appending
 * for later pages. The list itself is filled only from the cursors the loader hands to
 * onLoadFinished, which also sets the empty view and mEndWorkId. mEndWorkId is the last row's
 * update time in milliseconds, kept as a string, and it is sent as the max id for the next page.
 * loadFirstPage also clears the unread to-do count and posts that change on the event bus.
 */
package com.melvenix.android.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.dao.WorkDataHelper;
import com.melvenix.android.data.Category;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.Paging;
import com.melvenix.android.domain.Todo;
import com.melvenix.android.domain.TodoMessage;
import com.melvenix.android.event.UnreadChangedEvent;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.task.TaskBusinessPacket;
import com.melvenix.android.pulltorefresh.PullToRefreshLayout;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.adapter.ListViewUtils;
import com.melvenix.android.ui.adapter.WorkAdapter;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.ui.view.TitleBar;
import com.melvenix.android.util.AsyncTaskUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;

import java.util.List;

import org.json.JSONObject;

/**
 * Instances are meant to come from newInstance, which puts the category into the arguments.
 */
@SuppressLint("ValidFragment")
public class WorkFragment extends KDBaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    private WorkAdapter mWorkAdapter;
    private WorkDataHelper mWorkDataHelper;
    private Category mCategory;
    private PullToRefreshLayout mPullToRefreshLayout;
    private ListView mListView;
    private LoadingFooter mLoadingFooter;
    public static final String WORK_CATEGORY = "WORK_CATEGORY";
    /**
     * Cursor for the next page, written both by onLoadFinished on the main thread and by
     * loadData's background task.
     */
    private String mEndWorkId = "";
    private HttpManager httpManager;
    private View noTaskView = null;
    private TextView tv_createtask;

    /**
     * Stores the enum name, which parseArgument turns back into a value with valueOf, so the
     * category is kept in the fragment's arguments.
     */
    public static WorkFragment newInstance(Category.Todo category) {
        WorkFragment mWorkFragment = new WorkFragment();
        Bundle mBundle = new Bundle();
        mBundle.putString(WORK_CATEGORY, category.name());
        mWorkFragment.setArguments(mBundle);
        return mWorkFragment;
    }

    /**
     * Needs the arguments to be set, because a null Bundle would throw here. If the key is
     * missing, mCategory stays null; loadData then treats it as "undo", and the helper and adapter
     * receive null.
     */
    private void parseArgument() {
        Bundle extras = getArguments();
        if (extras.getString(WORK_CATEGORY) != null) {
            mCategory = Category.Todo.valueOf(extras.getString(WORK_CATEGORY));
        }
    }


    /**
     * The host must be HomeMainFragmentActivity, or the cast throws. It shows the title bar's
     * create button and routes its taps to onClick.
     */
    @Override
    public void onShowInParentActivity(Activity parentActivity) {
        HomeMainFragmentActivity pa = (HomeMainFragmentActivity) parentActivity;
        TitleBar titleBar = pa.getTitleBar();
        titleBar.setRightBtnStatus(View.VISIBLE);
        titleBar.setRightBtnIcon(R.drawable.selector_common_btn_create);
        titleBar.setTopRightClickListener(this);
    }


    /**
     * Tapping the tab again scrolls to the top and reloads, unless a refresh is already running.
     */
    @Override
    public void onShowRepeat(Activity parentActivity) {
        ListViewUtils.smoothScrollListViewToPostion(mListView);
        if (!mPullToRefreshLayout.isRefreshing()) {
            mPullToRefreshLayout.setRefreshing(true);
            loadFirstPage();
        }
    }

    @Override
    public PullToRefreshLayout getPullToRefreshLayout() {
        return mPullToRefreshLayout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        httpManager = HttpManager.getInstance();
        View conentView = inflater.inflate(R.layout.fag_work, container, false);
        parseArgument();
        mListView = (ListView) conentView.findViewById(R.id.listView);


        // parseArgument must run first, because the helper and the adapter both take mCategory
        // when they are built.
        mWorkDataHelper = new WorkDataHelper(MelvenixApplication.getContext(), mCategory);
        mLoadingFooter = new LoadingFooter(getActivity());
        mWorkAdapter = new WorkAdapter(getActivity(), mCategory);

        // An empty header row, so the list has one header and one footer, and both count in the
        // scroll check.
        View headNullView = inflater.inflate(R.layout.fag_timeline_item_null_header, null);
        mListView.addHeaderView(headNullView);
        mListView.addFooterView(mLoadingFooter.getView());
        mListView.setAdapter(mWorkAdapter);
        // Loader id 0 with this fragment as the callbacks, which leads to onCreateLoader below.
        getLoaderManager().initLoader(0, null, WorkFragment.this);
        noTaskView = conentView.findViewById(R.id.fag_notask_view);
        noTaskView.setVisibility(View.GONE);
        tv_createtask = (TextView) noTaskView.findViewById(R.id.tv_createtask);
        mPullToRefreshLayout = (PullToRefreshLayout) conentView.findViewById(R.id.ptr_layout);
        mPullToRefreshLayout.setOnRefreshListener(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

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
                        (firstVisibleItem + visibleItemCount < totalItemCount) || totalItemCount == 0
                        || (totalItemCount == mListView.getHeaderViewsCount() + mListView.getFooterViewsCount()) || (mWorkAdapter.getCount() <= 0)) {
                    return;
                }

                // loadNextPage sets the footer to Loading before the request, which blocks
                // re-entry from later scroll events.
                loadNextPage(mEndWorkId);
            }
        });

        tv_createtask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty view's create link clicks the activity's title-bar button, which
                // reaches onClick through the listener set in onShowInParentActivity.
                getActivity().findViewById(R.id.btn_right).performClick();
            }
        });

        // The first page is asked for while the view is still being built. noTaskView stays hidden
        // until the loader reports.
        loadFirstPage();
        return conentView;
    }

    @Override
    public void onRefresh() {
        loadFirstPage();

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return mWorkDataHelper.getCursorLoader();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null cursor shows the empty view and leaves the adapter's current cursor as it is.
        if (data == null) {
            noTaskView.setVisibility(View.VISIBLE);
        } else {
            mWorkAdapter.changeCursor(data);
            if (data != null) {
                // The empty view also shows, even when rows exist, if
                // UserPrefs.isDefaultAutoLoadNew() is true; in that case mEndWorkId is not taken
                // from the cursor.
                if (data.getCount() == 0 || UserPrefs.isDefaultAutoLoadNew()) {
                    noTaskView.setVisibility(View.VISIBLE);
                } else {
                    noTaskView.setVisibility(View.GONE);
                    // The last row is used as the paging cursor. Its update time from getTime(),
                    // for example 12345, becomes the string "12345".
                    if (data.moveToLast()) {
                        TodoMessage message = TodoMessage.fromCursor(data);
                        if (message != null && message.getUpdateDate() != null) {
                            mEndWorkId = message.getUpdateDate().getTime() + "";
                        }
                    }
                }
            }


        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor when the loader is reset.
        mWorkAdapter.changeCursor(null);
    }

    private void loadData(Paging paging) {

        // A null paging means a first-page load: it clears the table and ends the spinner.
        // Otherwise the result is appended, and a failure resets the footer.
        final boolean isRefreshFromTop = paging == null;
        HttpClientKDCommonGetPacket p = null;

        String isSendList = "0";

        noTaskView.setVisibility(View.GONE);
        String taskType;
        // DONE maps to "done", IGNORE to "ignore", and CREATE to an empty type with isSendList
        // "1". Every other category, null included, maps to "undo" with "0".
        if (mCategory == Category.Todo.DONE) {
            taskType = "done";
        } else if (mCategory == Category.Todo.IGNORE) {
            taskType = "ignore";
        } else if (mCategory == Category.Todo.CREATE) {
            taskType = "";
            isSendList = "1";
        } else {
            taskType = "undo";
        }

        p = TaskBusinessPacket.getToDoList(taskType, paging, isSendList);

        httpManager.getConcurrentEngineManager().putHttpEngine(p, getActivity(), new GJHttpCallBack<HttpClientKDCommonGetPacket>() {

            @Override
            public void onSuccess(int Id, final HttpClientKDCommonGetPacket packet) {
                // The JSON is captured here and parsed later on the background thread.
                JSONObject ja = packet.mJsonObject;

                AsyncTaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>(){
                    @Override
                    protected Object doInBackground(Object... params) {
                        int mWorkWM_count = 0;
                        // Locking on the helper keeps the delete-then-insert steps of two
                        // overlapping responses from interleaving.
                        synchronized (mWorkDataHelper) {
                            try {
                                Todo todo = new Todo(ja);
                                if (todo != null && todo.getItems() != null) {
                                    List<TodoMessage> worksCount = todo.getItems();

                                    mWorkWM_count = worksCount.size();
                                    if (mWorkWM_count > 0) {

                                        // On a first-page load, the old rows are deleted before
                                        // the insert so they are replaced rather than mixed in.
                                        if (isRefreshFromTop) {
                                            mWorkDataHelper.deleteAll();
                                        }
                                        mWorkDataHelper.bulkInsert(worksCount);
                                        mEndWorkId = worksCount.get(mWorkWM_count - 1).getUpdateDate().getTime() + "";
                                    } else if (isRefreshFromTop) {
                                        // An empty first page still clears the table, so the
                                        // loader ends up showing the empty view.
                                        mWorkDataHelper.deleteAllAndUpdate();
                                    }
                                } else {
                                    if (isRefreshFromTop) {
                                        mWorkDataHelper.deleteAllAndUpdate();
                                    }
                                }
                            } catch (WeiboException e) {
                                // On a parse failure the count stays 0, so onPostExecute marks the
                                // footer as TheEnd.
                                e.printStackTrace();
                            }
                        }

                        return mWorkWM_count;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        super.onPostExecute(o);
                        int mWorkWM_count = (Integer)o;
                        if (isRefreshFromTop) {
                            mPullToRefreshLayout.setRefreshComplete();
                        }

                        // Fewer than 20 items is taken as the last page. For example, 7 sets
                        // TheEnd, while 20 returns the footer to Idle so scrolling can load more.
                        if (mWorkWM_count < 20) {
                            endLoadingFooter();
                        } else {
                            hideLoadingFooter();
                        }
                    }
                });
            }

            @Override
            public void onFail(int Id, HttpClientKDCommonGetPacket packet, AbsException exception) {
                // On failure, a first-page load only stops the spinner, while a next-page load
                // returns the footer to Idle so a later scroll retries.
                ToastUtils.showMessage(getActivity(), R.string.refresh_list_failed, Toast.LENGTH_SHORT);
                if (isRefreshFromTop) {
                    mPullToRefreshLayout.setRefreshComplete();
                } else {
                    hideLoadingFooter();
                }
            }
        });
    }

    private void hideLoadingFooter() {
        mLoadingFooter.setState(LoadingFooter.State.Idle, 3000L);
    }

    private void endLoadingFooter() {
        mLoadingFooter.setState(LoadingFooter.State.TheEnd);
    }

    private void showLoadingFooter() {
        mLoadingFooter.setState(LoadingFooter.State.Loading);
    }

    /**
     * Starts the spinner itself because onCreateView and onShowRepeat call this without a user
     * pull. The unread to-do count is set to zero and posted before the response arrives.
     */
    private void loadFirstPage() {
        mPullToRefreshLayout.setRefreshing(true);
        loadData(null);
        RuntimeConfig.getCount().setTodo_unread(0L);
        BusProvider.post(new UnreadChangedEvent(RuntimeConfig.getCount()));
    }

    /**
     * max_time is the mEndWorkId string at the moment of the scroll.
     */
    private void loadNextPage(String max_time) {
        showLoadingFooter();

        Paging paging = new Paging();
        paging.setMaxId(max_time);
        loadData(paging);
    }

    @Override
    public void onClick(View v) {
        // Reached from the title-bar button and, through it, from the empty view's create link.
        Intent intent = new Intent(getActivity(), CreateTaskFragment.class);
        startActivity(intent);
    }
}
