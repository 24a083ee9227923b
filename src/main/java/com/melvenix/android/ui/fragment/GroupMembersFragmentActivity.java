/*
 * Shows the members of one group as a paged list, fetching MAX_MEMBER_COUNT at a time and
 * appending pages as the user scrolls to the bottom; pull-to-refresh starts again from offset
 * zero. onCreate reads the group id from the launching intent and triggers the first load, and the
 * scroll listener triggers later pages. Both paths go through loadGroupMembers, whose callback
 * updates the shared mMembers list, the currentCount offset and the isCanLoadMore flag, then stops
 * the refresh spinner and resets the footer. The no-data view is shown only when a load ends with
 * the adapter empty.
 */
package com.melvenix.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.domain.User;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.status.StatusBusinessPacket;
import com.melvenix.android.pulltorefresh.PullToRefreshLayout;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.GroupMembersAdapter;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.DebugTool;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GroupMembersFragmentActivity extends SwipeBackActivity implements SwipeRefreshLayout.OnRefreshListener{
    
    private final String tag = "GroupMembers";

    /** 每次加载20条 */
    private final int MAX_MEMBER_COUNT = 20;
    
    /**
     * Number of members loaded so far, sent as the paging offset of the next request; after two
     * full pages it is 40, and a refresh resets it to 0.
     */
    private int currentCount = 0;
    
    /**
     * Checked by the scroll listener before asking for another page; a full page sets it true, and
     * a short or empty page sets it false.
     */
    private boolean isCanLoadMore = true;
    
    private String mGroupId;
    
    private String mGroupName;
    
    private ListView lvMembers;
    
    private View nodataView = null;

    private PullToRefreshLayout mPullToRefreshLayout;
    
    private LoadingFooter mLoadingFooter;
    
    /**
     * The same list instance is handed to the adapter, so it is changed in place with clear and
     * addAll and never reassigned.
     */
    private List<User> mMembers;
    
    private GroupMembersAdapter mAdapter;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fag_group_members);
        mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.group_members_refresh_layout);
        mPullToRefreshLayout.setOnRefreshListener(this);
        lvMembers = (ListView) findViewById(R.id.group_members_lv);
        mLoadingFooter = new LoadingFooter(this);
        // The footer is added as not selectable, so taps on it are not delivered as item clicks.
        lvMembers.addFooterView(mLoadingFooter.getView(), null, false);
        mMembers = new ArrayList<User>();
        mAdapter = new GroupMembersAdapter(this, mMembers);
        lvMembers.setAdapter(mAdapter);
        nodataView = findViewById(R.id.fag_nodata_view);
        nodataView.setVisibility(View.GONE);
        initListener();

        Intent intent = GroupMembersFragmentActivity.this.getIntent();
        if(intent == null){
            finish();
        }else{
            mGroupId = intent.getStringExtra("GroupId");
            mGroupName = intent.getStringExtra("GroupName");
            DebugTool.info(tag, "mGroupId == " + mGroupId);
            DebugTool.info(tag, "mGroupName == " + mGroupName);
            loadFirstGroupMembers();
        }
        
    }

    @Override
    protected void initListener() {
        lvMembers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // No header view is added, so the click position is the index into mMembers
                // directly.
                ActivityIntentTools.gotoUserInfoActivity(GroupMembersFragmentActivity.this, mMembers.get(position));
            }
        });
        
        lvMembers.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // A page is requested only when no load or refresh is running, the footer is not
                // TheEnd, the last row is visible, the list holds rows besides header and footer,
                // and the adapter is not empty. With 20 members plus the footer, totalItemCount is
                // 21 and the check passes once firstVisibleItem + visibleItemCount reaches 21.
                if (RuntimeConfig.isNetworkAvailable()) {
                    // 判断是否滚动到底部
                    if (mLoadingFooter.getState() != LoadingFooter.State.Loading
                            && mLoadingFooter.getState() != LoadingFooter.State.TheEnd
                            && !mPullToRefreshLayout.isRefreshing()
                            && (firstVisibleItem + visibleItemCount >= totalItemCount)
                            && totalItemCount != 0
                            && totalItemCount != lvMembers
                                    .getHeaderViewsCount()
                                    + lvMembers.getFooterViewsCount()
                            && mAdapter.getCount() > 0) {
                        if(isCanLoadMore)
                            loadNextGroupMembers();
                    }
                }
            }
        });
    }


    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle(R.string.group_members);
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
    }

    @Override
    public void onRefresh() {
        // Goes through loadFirstGroupMembers so the offset is reset and the callback replaces the
        // list instead of appending.
        loadFirstGroupMembers();
        
    }


    private void loadFirstGroupMembers() {
        currentCount = 0;
        loadGroupMembers(mGroupId, currentCount, true);
    }
    
    private void loadNextGroupMembers() {
        loadGroupMembers(mGroupId, currentCount, false);
    }
    
    private void loadGroupMembers(String groupId, final int paging, final boolean isRefresh){
        // Setting the footer to Loading makes the scroll listener skip further requests until the
        // callback returns it to Idle.
        mLoadingFooter.setState(LoadingFooter.State.Loading);
        HttpClientKDCommonGetPacket p = StatusBusinessPacket.getGroupMembersAndLastStatuses(groupId, paging, MAX_MEMBER_COUNT);
        HttpManager.getInstance().getConcurrentEngineManager()
        .putHttpEngine(p, MelvenixApplication.getContext(), new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
            @Override
            public void onSuccess(int Id, HttpClientKDCommonGetPacket packet) {
                JSONObject json = packet.mJsonObject;
                DebugTool.info(tag, "loadGroupMembers == " + json.toString());

                try {
                    // If parsing throws WeiboException, the list and counters stay unchanged; the
                    // spinner and footer are still reset below.
                    List<User> tmpList = User.constructUser(json.toString());
                    if (tmpList != null && tmpList.size() > 0) {
                        nodataView.setVisibility(View.GONE);
                        
                        final int tmpSize = tmpList.size();
                        // For example, 20 returned items leave loading enabled, while 13 mark the
                        // last page.
                        if( tmpSize < MAX_MEMBER_COUNT){
                            isCanLoadMore = false;
                        }else{
                            isCanLoadMore = true;
                        }
                        // On refresh the old rows are cleared and the offset becomes the page
                        // size, so a refresh returning 20 items sets currentCount to 20; a later
                        // page adds its size instead.
                        if(isRefresh ){
                            mMembers.clear();
                            currentCount = tmpSize;
                        } else {
                            currentCount += tmpSize;
                        }
                        mMembers.addAll(tmpList);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        // An empty page stops further loading; the no-data view appears only when
                        // nothing was shown already.
                        isCanLoadMore = false;
                        if (mAdapter.getCount() > 0) {
                            nodataView.setVisibility(View.GONE);
                        } else {
                            nodataView.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (WeiboException e) {
                    e.printStackTrace();
                }
                
                // Runs after both a successful parse and a parse failure, so the spinner and
                // footer never stay in the loading state.
                mPullToRefreshLayout.setRefreshComplete();
                hideLoadingFooter();
            }

            @Override
            public void onFail(int Id, HttpClientKDCommonGetPacket packet,
                    AbsException exception) {
                DebugTool.info(tag, "loadGroupMembers == onFail == " + exception.msg);
                // The list already on screen is kept; only the indicators are reset, and the empty
                // view follows the adapter count.
                ToastUtils.showMessage(GroupMembersFragmentActivity.this, R.string.refresh_list_failed);
                mPullToRefreshLayout.setRefreshComplete();
                hideLoadingFooter();
                if (mAdapter.getCount() > 0) {
                    nodataView.setVisibility(View.GONE);
                } else {
                    nodataView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    /**
     * Idle is the state that lets the scroll listener request the next page again.
     */
    private void hideLoadingFooter() {
        mLoadingFooter.setState(LoadingFooter.State.Idle);
    }

}
