/*
 * Search screen that queries the server for users or statuses, depending on which of two tab
 * buttons is active, and shows each result set in its own list. The search button, the keyboard
 * search action and the tabs all call getQueryFromServer. That call either starts a fresh first
 * page or fetches the next one, and its callback appends the parsed results and refreshes the
 * matching adapter. Scrolling a list to its end fetches the next page unless its loading footer
 * reports Loading or TheEnd. While the office service is not yet bound, onResume binds to it and
 * the service is handed to the status adapter.
 */
package com.melvenix.android.ui.fragment;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.wps.moffice.demo.client.MOfficeClientService;
import cn.wps.moffice.service.OfficeService;

import com.melvenix.android.domain.Status;
import com.melvenix.android.domain.User;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.account.AccountBusinessPacket;
import com.melvenix.android.packet.status.StatusBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.UserListAdapter;
import com.melvenix.android.ui.adapter.UserTimelineAdapter;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.Properties;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.List;

import util.Util;

public class SearchFragment extends SwipeBackActivity implements View.OnClickListener {
    private TextView search_user, search_weibo;
    private ListView mUserListView, mWeiboListView;
    private EditText txtSearch;
    private TextView searchBtn;
    private ProgressDialog mProgressDialog;
    /**
     * Selects which search runs and which list receives results: true for users, false for
     * statuses; it starts false, so the status search is the default.
     */
    private boolean isSearchUser = false;
    /**
     * Page size sent with each request and also the threshold for more pages: a response with at
     * least this many items leaves the footer Idle so scrolling can fetch another page, and fewer
     * marks the list TheEnd.
     */
    private int count = 20;
    /**
     * Next user page to request; a fresh search resets it to 1, and each successful user response
     * increments it, even an empty one.
     */
    private int uPage = 1;
    /**
     * Next status page to request, kept the same way as uPage.
     */
    private int wPage = 1;
    private UserListAdapter mUserAdapter;
    /**
     * mUsers accumulates every page of the current user search and is set to null when a fresh
     * search starts; newUsers holds only the latest page.
     */
    private List<User> mUsers, newUsers;
    /**
     * Last submitted query text, kept so scroll-triggered page loads repeat the same query.
     */
    private String content;
    // 与微博有关
    private UserTimelineAdapter mWeiboAdapter;
    private List<Status> mStatuses;
    private List<Status> newStatuses;
    /**
     * Request for the most recent query; every call to getQueryFromServer replaces it.
     */
    private HttpClientKDCommonGetPacket packet;
    private LoadingFooter mUserLoadingFooter, mWeiboLoadingFooter;
    private OfficeService mService;
    /**
     * Only the service connection callbacks change it; onResume binds only while it is false and
     * onDestroy unbinds only while it is true.
     */
    boolean isBind = false;

    /**
     * Asks the system to bind to the office service through connection, creating the service if
     * needed; the return value only says whether the request was accepted, and the service object
     * arrives later in onServiceConnected.
     */
    private boolean bindOfficeService() {
        Intent intent = new Intent();
        intent.setAction("cn.wps.moffice.service.ProOfficeService");
        intent.putExtra("DisplayView", true);
        // From API 21 the platform rejects implicit intents for bindService, so the target package
        // is set explicitly there.
        if (Build.VERSION.SDK_INT >= 21) {
            // wps企业版
            intent.setPackage("com.kingsoft.moffice_pro");
        }

        // The platform expects unbindService even after a failed bind, so connection is released
        // before reporting failure.
        if (!this.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            this.unbindService(connection);
            return false;
        } else {

            return true;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.search);
        // Views must be looked up before initEvent attaches listeners to them.
        initView();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats on every resume until the connection callback sets isBind, so a bind that has
        // not connected yet is requested again on the next resume.
        if (!isBind) {
            if (Util.isInstallEnterpriseWps()) {// 若安装企业版
                // The client service is started before binding, and both happen only when the
                // enterprise office app is reported installed.
                Intent intent = new Intent(SearchFragment.this,
                        MOfficeClientService.class);
                startService(intent);
                bindOfficeService();
            }
        }

    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle(getString(R.string.search_btn));
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unbinds only after a connection was established.
        if (isBind) {
            unbindService(connection);
        }
    }

    private void initView() {
        mWeiboListView = (ListView) this.findViewById(R.id.weibo_listview);
        mUserListView = (ListView) this.findViewById(R.id.user_listview);
        txtSearch = (EditText) this.findViewById(R.id.txtSearchedit);
        searchBtn = (TextView) this.findViewById(R.id.searchBtn);
        txtSearch.setHint(getString(R.string.sousuoweibo));

        search_user = (TextView) this.findViewById(R.id.search_user);
        search_weibo = (TextView) this.findViewById(R.id.search_weibo);

        mUserLoadingFooter = new LoadingFooter(this);
        mWeiboLoadingFooter = new LoadingFooter(this);

        // Footers are added before any adapter is set, so each list shows its loading footer below
        // the results, and positions past the data count fall on the footer.
        mUserListView.addFooterView(mUserLoadingFooter.getView());
        mWeiboListView.addFooterView(mWeiboLoadingFooter.getView());

    }

    private void initEvent() {
        search_user.setOnClickListener(this);
        search_weibo.setOnClickListener(this);
        mWeiboListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // The position counts header rows, so the header count is subtracted to get the
                // adapter index of the tapped status.
                ActivityIntentTools
                        .gotoTimelineBodyActivity(
                                SearchFragment.this,
                                (Status) mWeiboAdapter.getItem(arg2
                                        - mWeiboListView.getHeaderViewsCount()), 0,
                                null);
            }
        });
        mUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // The footer row sits at position mUsers.size(), and mUsers is null before any
                // results arrive, so such taps are ignored.
                if (mUsers == null || arg2 >= mUsers.size()) {
                    return;
                }
                Intent intent = new Intent(SearchFragment.this,
                        UserInfoFragmentActivity.class);
                // 将以下数据传给其他Acitity
                intent.putExtra(Properties.userID, mUsers.get(arg2).id);
                intent.putExtra("userName", mUsers.get(arg2).screenName);
                intent.putExtra("profileImageURL", mUsers.get(arg2).profileImageUrl);
                SearchFragment.this.startActivity(intent);
            }

        });

        mUserListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Loads the next user page when the last row is visible, no load is running, the
                // end was not reached, and the list holds more than header and footer rows.
                // Example with no header and one footer: 20 users give 21 rows, and a first
                // visible row of 15 plus 6 visible rows reaches 21, so page uPage is fetched; a
                // list showing only the footer has 1 row and is skipped.
                if (mUserLoadingFooter.getState() != LoadingFooter.State.Loading
                        && mUserLoadingFooter.getState() != LoadingFooter.State.TheEnd
                        && (firstVisibleItem + visibleItemCount) >= totalItemCount
                        && totalItemCount != 0
                        && totalItemCount != mUserListView
                        .getHeaderViewsCount()
                        + mUserListView.getFooterViewsCount()
                        && mUserAdapter.getCount() > 0) {
                    // false keeps the existing results and appends the next page.
                    getQueryFromServer(content, false);
                }

            }
        });

        mWeiboListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Same end-of-list check as the user list, applied to the status list and its
                // footer.
                if (mWeiboLoadingFooter.getState() != LoadingFooter.State.Loading
                        && mWeiboLoadingFooter.getState() != LoadingFooter.State.TheEnd
                        && (firstVisibleItem + visibleItemCount) >= totalItemCount
                        && totalItemCount != 0
                        && totalItemCount != mWeiboListView
                        .getHeaderViewsCount()
                        + mWeiboListView.getFooterViewsCount()
                        && mWeiboAdapter.getCount() > 0) {
                    getQueryFromServer(content, false);
                }

            }
        });

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stores the text in content so that later page loads reuse it; blank input starts
                // no search.
                content = txtSearch.getText().toString();
                if (StringUtils.hasText(content)) {
                    ActivityUtils.hideInputManager(SearchFragment.this);
                    // true starts a fresh search from page 1 with a progress dialog.
                    getQueryFromServer(content, true);
                    trackUmeng();
                }
            }
        });

        txtSearch.addTextChangedListener(mTextWatcher);

        txtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {

                content = txtSearch.getText().toString();
                // Only the keyboard search action is handled, and returning true consumes every
                // editor action.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:
                        if (StringUtils.hasText(content)) {
                            ActivityUtils.hideInputManager(SearchFragment.this);
                            getQueryFromServer(content, true);
                        }
                        trackUmeng();
                        break;
                }
                return true;
            }

        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Switching tabs updates the highlight colours and backgrounds, swaps which list is
            // visible, and reruns the current text as a fresh search in the new mode.
            case R.id.search_weibo:
                // Set before getQueryFromServer so the request goes to the status search.
                isSearchUser = false;
                search_weibo.setTextColor(getResources()
                        .getColor(R.color.white));
                search_user.setTextColor(getResources().getColor(R.color.black));
                search_user
                        .setBackgroundResource(R.drawable.menu_btn_searchbg_right_normal);
                search_weibo
                        .setBackgroundResource(R.drawable.menu_btn_searchbg_left_down);
                mWeiboListView.setVisibility(View.VISIBLE);
                mUserListView.setVisibility(View.GONE);
                content = txtSearch.getText().toString();
                if (StringUtils.hasText(content)) {
                    ActivityUtils.hideInputManager(SearchFragment.this);
                    getQueryFromServer(content, true);
                }
                trackUmeng();
                break;
            case R.id.search_user:
                isSearchUser = true;
                search_user.setTextColor(getResources()
                        .getColor(R.color.white));
                search_weibo.setTextColor(getResources().getColor(
                        R.color.black));
                search_weibo
                        .setBackgroundResource(R.drawable.menu_btn_searchbg_left_normal);
                search_user
                        .setBackgroundResource(R.drawable.menu_btn_searchbg_right_down);
                mWeiboListView.setVisibility(View.GONE);
                mUserListView.setVisibility(View.VISIBLE);
                content = txtSearch.getText().toString();
                if (StringUtils.hasText(content)) {
                    ActivityUtils.hideInputManager(SearchFragment.this);
                    getQueryFromServer(content, true);
                }
                trackUmeng();
                break;
        }
    }

    /**
     * Records a search event labelled by the current mode.
     */
    private void trackUmeng() {
        if (isSearchUser) {
            TrackUtil.traceEvent(SearchFragment.this, "menu_search",
                    getString(R.string.souyonghu));
        } else {
            TrackUtil.traceEvent(SearchFragment.this, "menu_search",
                    getString(R.string.footer_menu_weibo));
        }
    }

    /**
     * With showProgress true this is a new search: a progress dialog is shown and the current
     * mode's page and list are reset, so the results replace the old ones. With false it is a
     * next-page load: the footer switches to Loading, which also blocks further scroll-triggered
     * loads until the response changes it. The request is queued with HttpManager and handled
     * asynchronously in the callback below.
     */
    private void getQueryFromServer(String content, boolean showProgress) {
        if (showProgress) {
            mProgressDialog = new ProgressDialog(SearchFragment.this);
            mProgressDialog
                    .setMessage(getString(R.string.zhengzaisousuoqingshaohou));
            mProgressDialog.show();

            if (isSearchUser) {
                uPage = 1;
                mUsers = null;
            } else {
                wPage = 1;
                mStatuses = null;
            }
        } else {

            if (isSearchUser) {
                mUserLoadingFooter.setState(LoadingFooter.State.Loading);
            } else {
                mWeiboLoadingFooter.setState(LoadingFooter.State.Loading);
            }
        }

        // 判断为微博还是用户
        if (isSearchUser) {
            packet = AccountBusinessPacket.searchUsers(content, 0, uPage,
                    count);
        } else {
            packet = StatusBusinessPacket.searchStatuses(content, 0, wPage,
                    count);
        }

        HttpManager.getInstance()
                .getConcurrentEngineManager()
                .putHttpEngine(packet, this,
                        new GJHttpCallBack<HttpClientKDCommonGetPacket>() {

                            @Override
                            public void onSuccess(
                                    int Id,
                                    com.melvenix.android.network.HttpClientKDCommonGetPacket packet) {
                                // Closes the dialog if a fresh search showed one; during page
                                // loads it is no longer showing.
                                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }

                                if (isSearchUser) {
                                    try {
                                        newUsers = User
                                                .constructUser(packet.mJsonArray);
                                        // Example with count 20: a page of 20 users keeps the
                                        // footer Idle so another page can load, while a page of 7
                                        // users marks it TheEnd.
                                        if (newUsers != null
                                                && newUsers.size() >= count) {
                                            mUserLoadingFooter.setState(
                                                    LoadingFooter.State.Idle, 3000);
                                        } else {
                                            mUserLoadingFooter
                                                    .setState(LoadingFooter.State.TheEnd);
                                        }

                                        // An empty page only shows a message; the page counter
                                        // still advances below.
                                        if (newUsers == null
                                                || newUsers.size() == 0) {
                                            ToastUtils
                                                    .showMessage(
                                                            SearchFragment.this,
                                                            getString(R.string.weizhaodaoyonghuxiangguanxinxi));

                                        }

                                        uPage++;

                                        // The list is null after a fresh search, so the first page
                                        // creates it and later pages append to it.
                                        if (mUsers == null) {
                                            mUsers = new ArrayList<User>();
                                        }
                                        mUsers.addAll(newUsers);

                                        notifyUserList();
                                    } catch (WeiboException e1) {

                                        // A parse failure shows an error toast and leaves uPage
                                        // and mUsers unchanged.
                                        ToastUtils
                                                .showMessage(
                                                        SearchFragment.this,
                                                        getString(R.string.jiexishujushibai),
                                                        Toast.LENGTH_SHORT);
                                    }
                                } else {

                                    // Statuses follow the same steps as users: footer state from
                                    // the page size, message on an empty page, page increment,
                                    // append, refresh.
                                    newStatuses = Status
                                            .listFromJson(packet.mJsonArray);
                                    if (newStatuses != null
                                            && newStatuses.size() >= count) {
                                        mWeiboLoadingFooter.setState(
                                                LoadingFooter.State.Idle, 3000);
                                    } else {
                                        mWeiboLoadingFooter.setState(LoadingFooter.State.TheEnd);
                                    }
                                    if (newStatuses == null
                                            || newStatuses.size() == 0) {
                                        ToastUtils
                                                .showMessage(
                                                        SearchFragment.this,
                                                        getString(R.string.weizhaodaoxiangguanweibo));
                                    }
                                    wPage++;
                                    if (mStatuses == null) {
                                        mStatuses = new ArrayList<Status>();
                                    }
                                    mStatuses.addAll(newStatuses);
                                    notifyWeiboList();
                                }

                            }

                            @Override
                            public void onFail(
                                    int i,
                                    com.melvenix.android.network.HttpClientKDCommonGetPacket packet,
                                    AbsException ex) {
                                // On failure the dialog is closed and a no-connection toast is
                                // shown; page counters and lists stay as they were.
                                if (mProgressDialog != null
                                        && mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                                ToastUtils.showMessage(SearchFragment.this,
                                        R.string.no_connection, Toast.LENGTH_SHORT);
                            }

                        });
    }

    /**
     * Creates and attaches the adapter on the first result, and afterwards hands it the current
     * list and refreshes it. After a fresh search mUsers is a new list object, so setDataSet is
     * needed, not just a notify.
     */
    private void notifyUserList() {
        if (mUserAdapter == null) {
            mUserAdapter = new UserListAdapter(this, mUsers);
            mUserListView.setAdapter(mUserAdapter);
        } else {
            mUserAdapter.setDataSet(mUsers);
            mUserAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Stores the bound service and passes it to the status adapter if one already exists;
     * notifyWeiboList covers adapters created later, so the adapter gets the service in either
     * order.
     */
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = OfficeService.Stub.asInterface(service);
            isBind = true;
            if (mWeiboAdapter != null) {
                mWeiboAdapter.setOfficeService(mService);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clears the service and isBind so the next onResume binds again.
            mService = null;
            isBind = false;
        }
    };

    /**
     * Same create-or-refresh pattern as notifyUserList, also attaching the office service whenever
     * one is connected.
     */
    private void notifyWeiboList() {

        if (mWeiboAdapter == null) {
            mWeiboAdapter = new UserTimelineAdapter(this, mStatuses);
            mWeiboListView.setAdapter(mWeiboAdapter);
            if (mService != null) {
                mWeiboAdapter.setOfficeService(mService);
            }
        } else {
            if (mService != null) {
                mWeiboAdapter.setOfficeService(mService);
            }
            mWeiboAdapter.setDataSet(mStatuses);
            mWeiboAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the search button only while the field holds text.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // This local content shadows the field, so typing does not change the query that page
            // loads use.
            String content = s.toString();
            boolean isEmptyContent = Utils.isEmptyString(content);
            if (isEmptyContent) {
                searchBtn.setVisibility(View.GONE);

            } else {
                searchBtn.setVisibility(View.VISIBLE);
            }
        }
    };
}
