/*
 * Hosts a configurable search screen. initIntentData copies the launch extras into fields, then
 * onCreate picks a web-search or common-search fragment, pushes every field into it through
 * setters and installs it in the group_timeline container. The fragment does the searching; the
 * activity only forwards the fragment's result lists through the getListSearchWeb methods. A
 * broadcast receiver registered in onCreate and unregistered in onDestroy lets other screens close
 * this one, and a RESULT_OK for request 1001 closes it as well.
 */
package com.melvenix.android.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.melvenix.android.domain.SearchInfo;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.fragment.SearchBaseFragment;
import com.melvenix.android.ui.fragment.SearchCommonFragment;
import com.melvenix.android.ui.fragment.SearchFromWebFragment;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.SendMessageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类用于搜索界面，此界面作为搜索的入口，在本界面内进行不同的搜索模块可选
 */
public class SearchCommonActivity extends SwipeBackActivity {
    /**
     * Read from the "appId" extra and handed to the fragment unchanged; null when the extra is
     * absent.
     */
    private String appId;

    SendMessageItem sendMessageItem;

    /**
     * Null until onCreate runs, and each getter below returns null while it stays unset.
     */
    private SearchBaseFragment searchFragment = null;
    //根据不同模式,设置不同的搜索范围
    //搜索全部:群组、公共账号、个人文件
    private boolean ifSearchAll = true;//default
    //联系人
    private boolean ifSearchContact = false;
    //群组
    private boolean ifSearchGroup = false;
    //公共账号
    private boolean ifSearchPublicAccount = false;
    //个人文件
    private boolean ifSearchMyFile = false;
    //设置搜索结果条目数
    private int limitCount = 0;
    //设置搜索关键字
    private String keyWord = null;
    //搜索内容分类
    private int searchType = -1;
    //是否不需要中途变更监听
    private boolean isFirstNotNeedChangeListener = false;
    //初始化上一次搜索结果
    private List<SearchInfo> results = null;

    /**
     * When true onCreate builds a SearchFromWebFragment, otherwise a SearchCommonFragment.
     */
    private boolean ifSearchFromWeb = false;

    private boolean ifShowTitleBar = false;
    /**
     * Overwritten from the intent, so it becomes null when the title extra is missing;
     * TextUtils.isEmpty treats null and "" alike.
     */
    private String title = "";

    /**
     * 是否隐藏搜索框
     */
    private boolean ifHideSearchBox = false;

    /**
     * Read only when BUNDLE_SEARCH_ALL is false, as are the merge flag and the share group fields
     * below.
     */
    private boolean isMultiForward = false; //是否批量转发

    private boolean isMergeForward = false; // 是否为合并转发

    private String shareGroupId;
    private String shareGroupName;
    private int shareGroupType;

    private LinearLayout timelineView;


    // 批量转发的发送消息数据结构
    ArrayList<SendMessageItem> shareForwardSendMsgs = new ArrayList<SendMessageItem>();

    // 合并转发的合并消息数据结构
    private ArrayList<SendMessageItem> mergeList = new ArrayList<SendMessageItem>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fag_group_timeline);

        // Must run before the fragment is built, because every setter call below reads fields that
        // only this call fills from the intent.
        initIntentData(getIntent());

        // Visibility follows BUNDLE_SEARCH_IF_SHOW_TITLEBAR, which defaults to hidden. A missing
        // or empty title hides the support action bar instead, when there is one.
        mTitleBar.setVisibility(ifShowTitleBar ? View.VISIBLE : View.GONE);
        if (!TextUtils.isEmpty(title)) {
            mTitleBar.setTopTitle(title);
        } else if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        initBroadcastReceiver();
        timelineView = (LinearLayout) findViewById(R.id.timeline_layout);
        // Hidden so that only the fragment container shows.
        timelineView.setVisibility(View.GONE);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        if (ifSearchFromWeb) {
            searchFragment = new SearchFromWebFragment();
        } else {
            searchFragment = new SearchCommonFragment();
        }

        // With ifSearchAll true the group, public account and file scopes are on, while the
        // contact scope stays false.
        searchFragment.setIfHideSearchBox(ifHideSearchBox);

        searchFragment.setIfSearchAll(ifSearchAll);
        searchFragment.setIfSearchContact(ifSearchContact);
        searchFragment.setIfSearchGroup(ifSearchGroup);
        searchFragment.setIfSearchPublicAccount(ifSearchPublicAccount);
        searchFragment.setIfSearchMyFile(ifSearchMyFile);

        searchFragment.setmCurKey(keyWord);
        searchFragment.setLimitCount(limitCount);
        searchFragment.setIsMultiForward(isMultiForward);
        searchFragment.setIsMergeForward(isMergeForward);
        // In search-all mode the forward and merge lists stay the empty lists made at field
        // initialisation. The share group id and name stay null and the type stays 0.
        searchFragment.setForwardList(shareForwardSendMsgs);
        searchFragment.setShareGroupId(shareGroupId);
        searchFragment.setShareGroupName(shareGroupName);
        searchFragment.setShareGroupType(shareGroupType);
        searchFragment.setMergeList(mergeList);
        searchFragment.setMSearchType(searchType);
        searchFragment.setIsFirstNotNeedChangeListener(isFirstNotNeedChangeListener);
        searchFragment.setPreResults(results);
        searchFragment.setAppId(appId);

        // replace swaps out any fragment already in group_timeline. commitAllowingStateLoss
        // commits even after the state has been saved instead of throwing, but then the
        // transaction is not kept if that state is restored.
        ft.replace(R.id.group_timeline, searchFragment);
        ft.commitAllowingStateLoss();

    }

    /**
     * With a null intent every field keeps its declared default. Search-all mode skips the scope,
     * forward and share extras entirely, so they take effect only when BUNDLE_SEARCH_ALL is false.
     */
    private void initIntentData(Intent intent) {
        if (intent != null) {
            ifSearchAll = intent.getBooleanExtra("BUNDLE_SEARCH_ALL", true);//default
            //根据不同模式,设置不同的搜索范围
            //若为搜索全部，群组、公共账号、个人文件均设置为选中
            //默认搜索全部
            if (ifSearchAll) {
                ifSearchGroup = true;
                ifSearchPublicAccount = true;
                ifSearchMyFile = true;
            } else {
                ifSearchContact = intent.getBooleanExtra("BUNDLE_SEARCH_CONTACT", false);
                ifSearchGroup = intent.getBooleanExtra("BUNDLE_SEARCH_GROUP", false);
                ifSearchPublicAccount = intent.getBooleanExtra("BUNDLE_SEARCH_PUBLICACCOUNT", false);
                ifSearchMyFile = intent.getBooleanExtra("BUNDLE_SEARCH_MYFILE", false);
                isMultiForward = intent.getBooleanExtra("forward_multi_mode", false);
                isMergeForward = intent.getBooleanExtra("share_merge", false);
                // The cast is unchecked, and a missing extra yields null, which the next check
                // replaces with an empty list.
                shareForwardSendMsgs = (ArrayList<SendMessageItem>) intent.getSerializableExtra("ShareMsgS");
                sendMessageItem = (SendMessageItem) intent.getSerializableExtra("ShareMsg");
                if (shareForwardSendMsgs == null) {
                    shareForwardSendMsgs = new ArrayList<SendMessageItem>();
                }

                // The single "ShareMsg" item is used only when no batch was supplied. For example,
                // an empty "ShareMsgS" plus one "ShareMsg" gives a list of one, while a non-empty
                // batch ignores the single item.
                if (shareForwardSendMsgs.size() == 0 && sendMessageItem != null) {
                    shareForwardSendMsgs.add(sendMessageItem);
                }

                shareGroupId = intent.getStringExtra("shareMergeMsgGroupId");
                shareGroupName = intent.getStringExtra("ShareMergeMsgGroupName");
                // Defaults to 0 when the extra is absent.
                shareGroupType = intent.getIntExtra("shareMergeMsgGroupType", 0);

                // 从消息列表中接收到的选中消息列表
                mergeList = (ArrayList<SendMessageItem>) intent.getSerializableExtra("ShareMergeMsgs");
            }
            //keyword 设置
            keyWord = intent.getStringExtra("BUNDLE_SEARCH_KEYWORD");
            //size 设置
            limitCount = intent.getIntExtra("BUNDLE_SEARCH_LIMITCOUNT", 0);
            //网络搜索类型
            searchType = intent.getIntExtra("BUNDLE_SEARCH_WEB_TYPE", -1);
            //是否中途变更监听
            isFirstNotNeedChangeListener = intent.getBooleanExtra("BUNDLE_SEARCH_WEB_NOTNEED_CHANGE", false);
            //上一次搜索结果
            results = (List<SearchInfo>) intent.getSerializableExtra("BUNDLE_SEARCH_WEB_RESULTS");
            //是否来自网络搜索
            ifSearchFromWeb = intent.getBooleanExtra("BUNDLE_SEARCH_IF_FROM_WEB", false);
            //是否需要标题栏
            ifShowTitleBar = intent.getBooleanExtra("BUNDLE_SEARCH_IF_SHOW_TITLEBAR", false);
            //标题栏内容
            title = intent.getStringExtra("BUNDLE_SEARCH_TITLE");
            ifHideSearchBox = intent.getBooleanExtra("BUNDLE_SEARCH_IF_HIDE_SEARCHBOX", false);
            appId = intent.getStringExtra("appId");
        }
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();

        // Adds a right-hand close button that reports RESULT_OK to the caller and finishes; the
        // bar itself is hidden here.
        mTitleBar.setTopTitle(R.string.search_common_title);
        mTitleBar.setRightBtnStatus(View.VISIBLE);
        mTitleBar.setRightBtnText(getResources().getString(R.string.close));

        mTitleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
        mTitleBar.setVisibility(View.GONE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK returned for request code 1001 closes this screen; other codes or results
        // are ignored.
        if (RESULT_OK == resultCode) {
            if (1001 == requestCode) {
                finish();
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Undoes the registration made in initBroadcastReceiver, before super.onDestroy tears the
        // activity down.
        unregisterReceiver(myBroadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Delegates to the fragment so callers can read its web message results; the other two getters
     * work the same way.
     */
    public List<SearchInfo> getListSearchWebMsgs() {
        if (searchFragment != null)
            return searchFragment.getListSearchWebMsgs();
        return null;
    }

    public List<SearchInfo> getListSearchWebFiles() {
        if (searchFragment != null)
            return searchFragment.getListSearchWebFiles();
        return null;
    }

    public List<SearchInfo> getListSearchWebPubAcctMsgs() {
        if (searchFragment != null)
            return searchFragment.getListSearchWebPubAcctMsgs();
        return null;
    }

    /**
     * 初始化广播接收器
     */
    private void initBroadcastReceiver() {
        // Registered dynamically, so broadcasts reach the receiver only between onCreate and
        // onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("light_app_share");

        intentFilter.addAction("please_finish_yourself");
        registerReceiver(myBroadcastReceiver, intentFilter);
    }

    /**
     * 收到结束广播时关闭本界面
     */
    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The isFinishing check keeps a repeated broadcast from calling finish again on a
            // screen that is already closing.
            if ("please_finish_yourself".equals(intent.getAction()) && !isFinishing()) {
                finish();
            }
        }
    };
}
