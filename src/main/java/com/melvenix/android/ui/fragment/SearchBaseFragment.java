/*
 * Runs a search screen that merges local T9 matches, server-side person lookups and web message,
 * file and public-account results into one shared SearchCommonAdapter. Typing and pressing the
 * editor action starts a server person search; its callback sets mCurKey and calls
 * execTextChangeTask, and T9 results are only applied while their keyword equals mCurKey.
 * Subclasses start web queries through startQueryFromWeb, whose results execFromWebOK splices into
 * the adapter in a fixed block order. Clicking a row either forwards content to the chosen person
 * or group or opens the matching chat, profile or file preview. The configuration setters must be
 * called before onCreateView, because the flags are read there and copied into the searcher.
 */
package com.melvenix.android.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenix.android.dailog.MyDialogBase;
import com.melvenix.android.dailog.ShareChatMsgUtil;
import com.melvenix.android.dao.SearchHistoryDaoHelper;
import com.melvenix.android.domain.KdDocInfos;
import com.melvenix.android.domain.SearchHistory;
import com.melvenix.android.domain.SearchInfo;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.adapter.SearchCommonAdapter;
import com.melvenix.android.ui.view.ContactSearchEmptyAndInviteView;
import com.melvenix.android.ui.view.FlowLayout;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.DeviceTool;
import com.melvenix.android.util.SearchFromWebUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.android.util.VerifyTools;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.message.OrgSerchPersonRequest;
import com.dornemex.eas.eclite.message.OrgSerchPersonResponse;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.t9.T9SearchResult;
import com.dornemex.eas.eclite.t9.T9SearchThread;
import com.dornemex.eas.eclite.ui.FilePreviewActivity;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchBaseFragment extends KDBaseFragment {

    protected View mRootView;

    /**
     * No-result view. Callers show it and hide the list when nothing matched and no web query is
     * still loading.
     */
    protected View mEmptyView;

    /**
     * Holds one tappable chip per stored history keyword, rebuilt by initSearchHistory. It is
     * hidden when the view is created.
     */
    protected FlowLayout mFlowLayout;

    protected ListView mListView;

    protected EditText mEditInput;

    /**
     * Created in onCreateView, so initSearchHistory and insertSearchHistory must not run before
     * the view exists.
     */
    protected SearchHistoryDaoHelper mHistoryDaoHelper;

    /**
     * Task ids from TaskManager, where -1 means none recorded. The three search ids are passed to
     * SearchFromWebUtils and cancelled in onDestroy.
     */
    protected int mHistoryTaskId = -1;

    protected int mSearchTextTaskId = -1;

    protected int mSearchFileTaskId = -1;

    protected int mSearchPubAcctTaskId = -1;

    /**
     * 1-based page numbers that startQueryFromWeb sends for the matching single-type web query.
     */
    protected int mCurrentTextPage = 1;

    protected int mCurrentFilePage = 1;

    protected int mCurrentPubAcctPage = 1;

    /**
     * True while a web query of that type is in flight. execFromWebOK and execFromWebFailed show
     * the empty view only when the adapter is empty and all three flags are false.
     */
    protected boolean loadingWebMsg = false;

    protected boolean loadingWebFile = false;

    protected boolean loadingWebPubAcct = false;

    /**
     * Public-account rows split out of the last local T9 result. They are kept as the final block
     * of the adapter when web results arrive.
     */
    protected List<SearchInfo> listSearchLocalPubAcct = null;

    /**
     * Full web result lists per type, exposed through the getters below.
     */
    protected List<SearchInfo> listSearchWebMsgs = null;

    protected List<SearchInfo> listSearchWebFiles = null;

    protected List<SearchInfo> listSearchWebPubAcctMsgs = null;

    /**
     * The limit-trimmed slices actually added to the adapter. They are kept so the same objects
     * can be removed and re-added when another block must be inserted before them.
     */
    protected List<SearchInfo> listSearchWebMsgsPart = null;

    protected List<SearchInfo> listSearchWebFilesPart = null;

    protected List<SearchInfo> listSearchWebPubAcctMsgsPart = null;

    /**
     * Returns the complete list, not the trimmed slice, and stays null until a result for the
     * current key has arrived.
     */
    public List<SearchInfo> getListSearchWebMsgs() {
        return listSearchWebMsgs;
    }

    public List<SearchInfo> getListSearchWebFiles() {
        return listSearchWebFiles;
    }

    public List<SearchInfo> getListSearchWebPubAcctMsgs() {
        return listSearchWebPubAcctMsgs;
    }

    protected boolean isFirstNotNeedChangeListener = false;

    public void setIsFirstNotNeedChangeListener(boolean ifNeed) {
        isFirstNotNeedChangeListener = ifNeed;
    }

    /**
     * When set before onActivityCreated, these rows replace the adapter contents there.
     */
    protected List<SearchInfo> preResults = null;

    public void setPreResults(List<SearchInfo> results) {
        preResults = results;
    }

    /**
     * Trims the list to the first limitCount rows only when it has more than that and limitCount
     * is non-zero; null, short lists and limitCount 0 come back unchanged. When
     * VerifyTools.ifUpToLimitCounts also agrees, the last kept row is flagged ifNextUpToLimit. For
     * example, 7 rows with limitCount 3 return rows 0 to 2, with row 2 flagged. The result is a
     * subList view backed by the input, and the flag is set on the same object the full list
     * holds.
     */
    protected List<SearchInfo> getLimitPartResults(List<SearchInfo> results, int limitCount) {
        if (results != null && results.size() > limitCount && limitCount != 0) {
            if (VerifyTools.ifUpToLimitCounts(results, limitCount)) {
                List<SearchInfo> myResult = results.subList(0, limitCount);
                SearchInfo searchInfo = results.get(limitCount - 1);
                searchInfo.ifNextUpToLimit = true;
                myResult.set(limitCount - 1, searchInfo);
                results = myResult;
            } else {
                results = results.subList(0, limitCount);
            }
        }
        return results;
    }

    protected SearchCommonAdapter mAdapter;

    /**
     * -1 selects the global search, where startQueryFromWeb queries messages (4) and files (5)
     * together. The values 4, 5 and 6 select a single web type.
     */
    protected int mSearchType = -1;

    public void setMSearchType(int searchType) {
        mSearchType = searchType;
    }

    protected TextView tvSearchBtn;

    protected ImageView searchClearIcon;

    /**
     * Read in onCreateView: when true, the search box is hidden and the soft keyboard is forced
     * hidden.
     */
    protected boolean ifHideSearchBox = false;

    public void setIfHideSearchBox(boolean ifHide) {
        ifHideSearchBox = ifHide;
    }

    /**
     * Keyword whose results are current. Local and web results for any other keyword are dropped.
     * It is set by setmCurKey or by the server person search callback.
     */
    protected String mCurKey = null;

    /**
     * Default true. It drives the adapter tip header and footer and the tip background. It also
     * decides whether local public accounts are moved to the end and whether an empty T9 result
     * shows the no-result view.
     */
    protected boolean ifSearchAll = true;

    public void setIfSearchAll(boolean ifSearchAll) {
        this.ifSearchAll = ifSearchAll;
    }

    /**
     * The four scope flags are copied into the T9 searcher once, in onCreateView.
     */
    protected boolean ifSearchContact = false;

    public void setIfSearchContact(boolean ifSearchContact) {
        this.ifSearchContact = ifSearchContact;
    }

    protected boolean ifSearchGroup = false;

    public void setIfSearchGroup(boolean ifSearchGroup) {
        this.ifSearchGroup = ifSearchGroup;
    }

    protected boolean ifSearchPublicAccount = false;

    public void setIfSearchPublicAccount(boolean ifSearchPublicAccount) {
        this.ifSearchPublicAccount = ifSearchPublicAccount;
    }

    protected boolean ifSearchMyFile = false;

    public void setIfSearchMyFile(boolean ifSearchMyFile) {
        this.ifSearchMyFile = ifSearchMyFile;
    }

    /**
     * Row cap passed to the T9 searcher and web queries. It also limits the server person list and
     * the web slices, where 0 means no cap.
     */
    protected int limitCount = 0;

    public void setLimitCount(int limitCount) {
        this.limitCount = limitCount;
    }


    public void setmCurKey(String keyWord) {
        mCurKey = keyWord;
    }

    protected T9SearchThread mT9SearchThread;

    protected ContactSearchEmptyAndInviteView mContactSearchEmptyAndInviteView;

    protected LinearLayout mSearchTipBg;

    /**
     * Written by the background step of initSearchHistory and read by its success step.
     */
    protected List<SearchHistory> mHistorys;

    private boolean isMergeForward = false;

    /**
     * When true, item clicks go to forwardingMsg instead of opening the item. forwardList holds
     * the messages sent one by one, and mergeList holds those combined into one merged message.
     */
    protected boolean isMultiForward = false;
    protected ArrayList<SendMessageItem> forwardList = new ArrayList<>();
    private ArrayList<SendMessageItem> mergeList;

    public void setIsMergeForward(boolean isMergeForward) {
        this.isMergeForward = isMergeForward;
    }

    public void setIsMultiForward(boolean isMultiForward) {
        this.isMultiForward = isMultiForward;
    }

    public void setForwardList(ArrayList<SendMessageItem> forwardList) {
        this.forwardList = forwardList;
    }

    public ArrayList<SendMessageItem> getMergeList() {
        return mergeList;
    }

    public void setMergeList(ArrayList<SendMessageItem> mergeList) {
        this.mergeList = mergeList;
    }

    /**
     * Passed to createMergeMsg when a merged forward goes to a person.
     */
    private int shareGroupType;

    private String shareGroupName;

    private String shareGroupId;

    public int getShareGroupType() {
        return shareGroupType;
    }

    public void setShareGroupType(int shareGroupType) {
        this.shareGroupType = shareGroupType;
    }

    public String getShareGroupName() {
        return shareGroupName;
    }

    public void setShareGroupName(String shareGroupName) {
        this.shareGroupName = shareGroupName;
    }

    public String getShareGroupId() {
        return shareGroupId;
    }

    public void setShareGroupId(String shareGroupId) {
        this.shareGroupId = shareGroupId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * When non-blank, forwarding hands the chosen target to shareFromLightApp instead of showing
     * the confirm dialog.
     */
    private String appId;

    protected View searchBoxView;

    /**
     * Hook run at the end of onCreateView; it does nothing here.
     */
    protected void resetWithoutTitleBar() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Views and helpers are built here, so every flag setter has to be called before this
        // point.
        View v = inflater.inflate(R.layout.fag_search_common, container, false);
        mFlowLayout = (FlowLayout) v.findViewById(R.id.search_common_flowlayout);
        mFlowLayout.setVisibility(View.GONE);
        mHistoryDaoHelper = new SearchHistoryDaoHelper();
        mRootView = v.findViewById(R.id.search_common_root);
        mEmptyView = v.findViewById(R.id.search_common_noresult);
        mEmptyView.setVisibility(View.GONE);
        mListView = (ListView) v.findViewById(R.id.search_listview);
        mListView.setVisibility(View.GONE);
        // Runs before setAdapter, which matters because older ListView versions required footers
        // to be added before an adapter was attached.
        initFooterView();
        mEditInput = (EditText) v.findViewById(R.id.txtSearchedit);
        mAdapter = new SearchCommonAdapter(mActivity);
        // The global search hides the adapter's tip header and footer.
        mAdapter.setIfHideTipsHeader(ifSearchAll);
        mAdapter.setIfHideTipsFooter(ifSearchAll);
        mListView.setAdapter(mAdapter);
        searchBoxView = v.findViewById(R.id.search_common_searchbox);
        searchBoxView.setVisibility(ifHideSearchBox ? View.GONE : View.VISIBLE);
        if (ifHideSearchBox) {
            mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        tvSearchBtn = (TextView) v.findViewById(R.id.searchBtn);
        // The right-hand button is shown as Cancel and closes the host activity.
        tvSearchBtn.setText(R.string.btn_cancel);
        tvSearchBtn.setVisibility(View.VISIBLE);

        searchClearIcon = (ImageView) v.findViewById(R.id.search_header_clear);
        searchClearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditInput.setText("");
            }
        });
        tvSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        // Results are posted to the list view's queue so the adapter and views are only touched on
        // the main thread. The keyword check drops results for text that has since changed.
        mT9SearchThread = new T9SearchThread(new T9SearchThread.SearchListener() {
            @Override
            public void onResult(final List<SearchInfo> results, final String keyword) {
                mListView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (keyword.equals(mCurKey)) {
                            mAdapter.setKeyWord(keyword);
                            // 服务端搜到的人已在列表里（searchLimitCountContact），本地搜到的同一个人不再列一次
                            removeListedPersons(results);
                            // In the global search, public-account rows (searchType 2) are moved
                            // to the end of the local block, so [person A, account P, group G]
                            // becomes [A, G, P]. They are remembered for execFromWebOK.
                            if (ifSearchAll) {
                                //先把公共账号的从list中删除，作为第一次本地的结果
                                listSearchLocalPubAcct = getListSearchLocalPubAcctThenReset(results);
                                //再把公共账号加到list中
                                if (listSearchLocalPubAcct != null) {
                                    results.addAll(listSearchLocalPubAcct);
                                }
                            }
                            // Appends rather than replaces, so these rows follow the server
                            // persons already loaded by searchLimitCountContact.
                            mAdapter.addAll(results);
                            // In the global search an empty local result changes no views here,
                            // because web results decide visibility later.
                            if (mAdapter.getCount() == 0) {
                                if (!ifSearchAll) {
                                    if (mContactSearchEmptyAndInviteView != null) {
                                        //扩展：可自定义无结果时的显示
                                        if (ifSearchContact) {
                                            mContactSearchEmptyAndInviteView.showEmptyTips(keyword);
                                        } else {
                                            mEmptyView.setVisibility(View.VISIBLE);
                                            mListView.setVisibility(View.GONE);
                                        }
                                    } else {
                                        mEmptyView.setVisibility(View.VISIBLE);
                                        mListView.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                if (mContactSearchEmptyAndInviteView != null) {
                                    mContactSearchEmptyAndInviteView.hideEmptyTips();
                                }
                                mEmptyView.setVisibility(View.GONE);
                                mListView.setVisibility(View.VISIBLE);
                                mListView.setSelection(0);
                            }
                            // Lets subclasses start their follow-up queries once local rows for
                            // the current key are in place.
                            execQueryAfterLocalTask(keyword);
                        }
                    }
                });
            }
        });

        // Flags are copied only now, so setter calls made after onCreateView never reach the
        // searcher.
        mT9SearchThread.setIfSearchContact(ifSearchContact);
        mT9SearchThread.setIfSearchGroup(ifSearchGroup);
        mT9SearchThread.setIfSearchPublicAccount(ifSearchPublicAccount);
        mT9SearchThread.setIfSearchMyFile(ifSearchMyFile);

        mT9SearchThread.setLimitCount(limitCount);

        // The searcher starts 250 ms after the view is built, the same delay used to restore
        // mCurKey in onActivityCreated.
        mListView.postDelayed(new Runnable() {
            public void run() {
                mT9SearchThread.startSearcher();
            }
        }, 250);


        // The contact empty-and-invite view exists only outside the global search, and the T9
        // callback checks it for null.
        if (!ifSearchAll) {
            mContactSearchEmptyAndInviteView = new ContactSearchEmptyAndInviteView(mActivity, v, null, "通讯录搜索");
        }

        initListener();

        // Tapping the content background closes the screen, like Cancel.
        v.findViewById(R.id.search_common_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });

        mSearchTipBg = (LinearLayout) v.findViewById(R.id.img_search_tip_bg);
        mSearchTipBg.setVisibility(ifSearchAll ? View.VISIBLE : View.GONE);

        resetWithoutTitleBar();

        return v;
    }

    /**
     * 从本地搜索结果中去掉列表里已有的人
     */
    private void removeListedPersons(List<SearchInfo> results) {
        // Drops every local row whose person id matches a row already in the adapter. The inner
        // loop runs backwards so that removing index i does not skip the next row. Rows without a
        // person are never removed.
        for (SearchInfo listed : mAdapter.getDataList()) {
            for (int i = results.size() - 1; i >= 0; i--) {
                if (listed.person != null && results.get(i).person != null && listed.person.id.equals(results.get(i).person.id)) {
                    results.remove(i);
                }
            }
        }
    }

    /**
     * 把公共账号从结果中移出，按原顺序放到单独的列表中返回；结果为空时返回null
     */
    private List<SearchInfo> getListSearchLocalPubAcctThenReset(List<SearchInfo> results) {
        // When results are non-empty but hold no public accounts, this returns an empty list, not
        // null. Callers treat both alike through their isEmpty checks.
        List<SearchInfo> listPubAcct = null;
        if (results != null && !results.isEmpty()) {
            listPubAcct = new ArrayList<>();
            for (int i = results.size() - 1; i >= 0; i--) {
                SearchInfo item = results.get(i);
                if (item != null && item.searchType == 2) {
                    // Walking backwards and inserting at index 0 keeps the accounts in their
                    // original order, so [P1, X, P2] gives [P1, P2] and leaves [X].
                    listPubAcct.add(0, item);
                    results.remove(item);
                }
            }
        }
        return listPubAcct;
    }

    protected void initFooterView() {
    }

    /**
     * Called after each local T9 result that matches mCurKey.
     */
    protected void execQueryAfterLocalTask(String keyword) {
        // 由子类实现
    }

    /**
     * Called after the server person search has reloaded the adapter and set mCurKey.
     */
    protected void execTextChangeTask(String keyword) {
        // 由子类实现
    }

    /**
     * Outside the global search, the list is shown only when the adapter has rows, and the tip
     * background is always hidden. In the global search, history mode shows the tip background and
     * hides the list, and result mode does the reverse.
     */
    protected void showWhichView(boolean isHistory) {
        if (!ifSearchAll) {
            if (mContactSearchEmptyAndInviteView != null) {
                mContactSearchEmptyAndInviteView.hideEmptyTips();
            }
            if (mAdapter != null && mAdapter.getCount() > 0) {
                mListView.setVisibility(View.VISIBLE);
            } else {
                mListView.setVisibility(View.GONE);
            }
            mSearchTipBg.setVisibility(View.GONE);
        } else if (isHistory) {
            mListView.setVisibility(View.GONE);
            mSearchTipBg.setVisibility(View.VISIBLE);
        } else {
            mListView.setVisibility(View.VISIBLE);
            mSearchTipBg.setVisibility(View.GONE);
        }
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The stored keyword is written into the box after the same 250 ms delay that starts the
        // T9 searcher.
        if (!VerifyTools.isEmpty(mCurKey)) {
            mListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mEditInput.setText(mCurKey);
                }
            }, 250);
        }
        if (preResults != null) {
            // reload replaces whatever the adapter held.
            mAdapter.reload(preResults);
        }
    }

    protected void initListener() {
        mEditInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Whitespace-only input counts as empty, so it clears the results instead of
                // searching.
                String currentText = mEditInput.getText().toString().trim();
                if (currentText.length() > 0) {
                    showWhichView(false);
                    //搜索组织架构，限制显示前limitCount
                    searchLimitCountContact(currentText);
                } else {
                    mEmptyView.setVisibility(View.GONE);
                    showWhichView(true);
                    mAdapter.reset();
                }
                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs.
                return false;
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Row types are 0 person, 1 group chat, 2 public account, 3 my file, 4 message and
                // 5 file in a message. Any other value does nothing.
                SearchInfo item = mAdapter.getItem(position);
                if (item != null) {
                    if (isMultiForward) {//多选转发
                        forwardingMsg(item);
                    } else {
                        switch (item.searchType) {
                            case 0:// 个人
                                ActivityIntentTools.gotoPersonInfoActivity(mActivity, item.person);
                                break;
                            case 1:// 群聊
                                ActivityIntentTools.gotoChatActivity(mActivity, item.group, null, null);
                                break;
                            case 2:// 公共账号
                                ActivityIntentTools.checkForGotoPublicAccountChatAct(mActivity, item.group, null, null);
                                break;
                            case 3://我的文件
                                // Only the first param entry describes the file. Its value must be
                                // a decimal byte count, or Long.parseLong throws
                                // NumberFormatException.
                                if (item.message != null && item.message.param != null && !item.message.param.isEmpty()) {
                                    //此处跳转到预览
                                    Intent viewFileIntent = new Intent(mActivity, FilePreviewActivity.class);
                                    KdDocInfos fileInfos = new KdDocInfos();
                                    fileInfos.fileID = item.message.param.get(0).picUrl;
                                    fileInfos.fileExt = item.message.param.get(0).type;
                                    fileInfos.fileName = item.message.param.get(0).name;
                                    fileInfos.length = Long.parseLong(item.message.param.get(0).value);
                                    fileInfos.uploadDate = item.message.param.get(0).dateTime;
                                    fileInfos.groupId = item.message.groupId;
                                    fileInfos.msgId = item.message.msgId;
                                    fileInfos.encrypted = item.message.param.get(0).isEncrypted;
                                    viewFileIntent.putExtra("previewfile", fileInfos);
                                    viewFileIntent.putExtra("filefromdetail", item.person);
                                    viewFileIntent.putExtra("fromwherekey", "fromwheremsgvalue");
                                    viewFileIntent.putExtra("fromwherekey", "fromwheremsgvalue");
                                    mActivity.startActivity(viewFileIntent);
                                }
                                break;
                            case 4:// 消息
                                String groupId = null;
                                String msgId = null;
                                // Either id may stay null when the row lacks a group or a message,
                                // and both are passed on as they are.
                                if (item.group != null)
                                    groupId = item.group.groupId;
                                if (item.message != null)
                                    msgId = item.message.msgId;
                                ActivityIntentTools.gotoChatActivity(mActivity, groupId, msgId);
                                break;
                            case 5:// 消息中的文件
                                if (item.message != null && item.message.param != null && !item.message.param.isEmpty()) {
                                    Intent viewFileIntent = new Intent(mActivity, FilePreviewActivity.class);
                                    KdDocInfos fileInfos = new KdDocInfos();
                                    fileInfos.fileID = item.message.param.get(0).picUrl;
                                    fileInfos.fileExt = item.message.param.get(0).type;
                                    fileInfos.fileName = item.message.param.get(0).name;
                                    fileInfos.length = Long.parseLong(item.message.param.get(0).value);
                                    fileInfos.uploadDate = item.message.param.get(0).dateTime;
                                    fileInfos.groupId = item.message.groupId;
                                    // A file row whose message has no groupId falls back to the
                                    // row's group. The sender's id is also passed to the preview.
                                    if (fileInfos.groupId == null && item.group != null) {
                                        fileInfos.groupId = item.group.groupId;
                                    }
                                    fileInfos.msgId = item.message.msgId;
                                    fileInfos.encrypted = item.message.param.get(0).isEncrypted;
                                    viewFileIntent.putExtra("previewfile", fileInfos);
                                    viewFileIntent.putExtra("filefromdetail", item.person);
                                    viewFileIntent.putExtra("fileSendPersonId", item.message.fromUserId);
                                    viewFileIntent.putExtra("fromwherekey", "fromwheremsgvalue");
                                    viewFileIntent.putExtra("fromwherekey", "fromwheremsgvalue");
                                    mActivity.startActivity(viewFileIntent);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }

            }
        });
    }

    private void forwardingMsg(final SearchInfo item) {
        // A row without a group is treated as a person. For persons, a light-app share passes only
        // the id; otherwise the confirm dialog decides.
        if (item.group == null) {
            if (!StringUtils.isBlank(appId)) {
                ActivityIntentTools.shareFromLightApp(getActivity(), item.person.id);
            } else {
                String content = getActivity().getString(R.string.confirm_sharing_to)
                        + item.person.name;
                final ArrayList<PersonDetail> targetPerson = new ArrayList<>();
                targetPerson.add(item.person);
                DialogFactory.showMyDialogRelay(mActivity, "", targetPerson,
                        -1, null, content, "取消",
                        null, "确定", new MyDialogBase.onBtnClickListener() {
                    @Override
                    public void onBtnClick(View v) {
                        if (mActivity != null) {
                            // When another screen started this one for a result, the chosen person
                            // id is returned and the screen closes. Otherwise the forward runs
                            // here as either a merged or a one-by-one send.
                            if (mActivity.getCallingActivity() != null) {//别的应用分享来的：选中的人交回转发选择页
                                mActivity.setResult(Activity.RESULT_OK, new Intent().putExtra("userId", item.person.id));
                                mActivity.finish();
                            } else if (isMergeForward) {//合并转发
                                ActivityIntentTools.createMergeMsg(mActivity, mergeList, null,
                                        shareGroupId, item.person.id, shareGroupName,
                                        shareGroupType, false);
                            } else {//逐条转发
                                ActivityIntentTools.shareMsgToPerson(mActivity, forwardList, item.person.id);
                            }
                        }
                    }
                });
            }
        } else {
            if (!StringUtils.isBlank(appId)) {
                //分享到群
                ActivityIntentTools.shareFromLightApp(getActivity(), item.group);
            } else if (mActivity.getCallingActivity() != null) {//别的应用分享来的：选中的群交回转发选择页
                mActivity.setResult(Activity.RESULT_OK, new Intent().putExtra("group", item.group));
                mActivity.finish();
            } else {
                // Tries the merged-forward dialog first and shows the single-message dialog only
                // when that call returns false.
                if (!ShareChatMsgUtil.showMergeMsgDialog(item.group, mActivity)) {
                    ShareChatMsgUtil.showSingleMsgDialog(item.group, mActivity);
                }
            }
        }
    }

    private void searchLimitCountContact(final String keyword) {
        OrgSerchPersonRequest orgSerchPersonRequest = new OrgSerchPersonRequest();
        orgSerchPersonRequest.setWord(keyword);
        // Always asks for the first page, starting at offset 0.
        orgSerchPersonRequest.setBegin(0);

        NetInterface.doHttpRemote(getActivity(), orgSerchPersonRequest, new OrgSerchPersonResponse(),
                new AsynCallback<Response>() {

                    @Override
                    public void callback(Response r) {
                        final OrgSerchPersonResponse orgSerchPersonResponse = (OrgSerchPersonResponse) r;
                        final List<Object> personDe = orgSerchPersonResponse.getPersonDetails();
                        final ArrayList<SearchInfo> infos = new ArrayList<SearchInfo>();

                        if (personDe != null && personDe.size() > 0) {
                            for (int i = 0; i < personDe.size(); i++) {
                                SearchInfo searchInfo = new SearchInfo();
                                searchInfo.searchType = 0;
                                searchInfo.person = (PersonDetail) personDe.get(i);
                                // The index i records the server's order as the row's ranking for
                                // this keyword.
                                searchInfo.t9SearchResult = new T9SearchResult(keyword, i);
                                if (searchInfo.person != null) {
                                    infos.add(searchInfo);
                                    // The check is given limitCount + 1 so one extra row shows
                                    // whether more exist. For limitCount 3, once it reports true
                                    // for 4 rows, the fourth is dropped and the third is flagged
                                    // ifNextUpToLimit. With limitCount 0 the plain 0 is passed.
                                    if (VerifyTools.ifUpToLimitCounts(infos, limitCount > 0 ? limitCount + 1 : limitCount)) {
                                        // 如果达到了最大值，并至少还有一个，才显示下一页
                                        infos.remove(infos.size() - 1);
                                        SearchInfo info = infos.get(infos.size() - 1);
                                        info.ifNextUpToLimit = true;
                                        infos.set(infos.size() - 1, info);
                                        break;
                                    }
                                }
                            }
                        }
                        mAdapter.setKeyWord(keyword);
                        // Replaces the adapter contents. T9 rows arriving later for this key are
                        // appended, and removeListedPersons filters out duplicates of these
                        // persons.
                        mAdapter.reload(infos);
                        // mCurKey is set only now, so T9 results are accepted only once this
                        // server reply has been applied.
                        mCurKey = keyword;
                        execTextChangeTask(keyword);
                    }
                });
    }

    private void searchAllContact(final String keyword) {
        OrgSerchPersonRequest orgSerchPersonRequest = new OrgSerchPersonRequest();
        orgSerchPersonRequest.setWord(keyword);
        orgSerchPersonRequest.setBegin(0);

        NetInterface.doHttpRemote(getActivity(), orgSerchPersonRequest, new OrgSerchPersonResponse(),
                new AsynCallback<Response>() {

                    @Override
                    public void callback(Response r) {
                        if (r.isOk()) {
                            final OrgSerchPersonResponse orgSerchPersonResponse = (OrgSerchPersonResponse) r;
                            final List<Object> personDe = orgSerchPersonResponse.getPersonDetails();
                            final ArrayList<SearchInfo> infos = new ArrayList<SearchInfo>();

                            if (personDe != null && personDe.size() > 0) {
                                for (int i = 0; i < personDe.size(); i++) {
                                    SearchInfo searchInfo = new SearchInfo();
                                    searchInfo.searchType = 0;
                                    searchInfo.person = (PersonDetail) personDe
                                            .get(i);
                                    searchInfo.t9SearchResult = new T9SearchResult(keyword, i);
                                    if (searchInfo.person != null) {
                                        infos.add(searchInfo);
                                    }
                                }
                                mListView.setVisibility(View.VISIBLE);
                                mListView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mAdapter.setKeyWord(keyword);
                                        mAdapter.reload(infos);
                                    }
                                });
                            }
                        }

                        if (isMultiForward && ifSearchGroup) {
                            execTextChangeTask(keyword);
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Reports the text left in the search box as the screen is destroyed.
        TrackUtil.sendContactSearchType(mActivity, mEditInput.getText().toString());

        if (mT9SearchThread != null) {
            mT9SearchThread.destorySeacher();
        }
        // Each stored id is cancelled, including ids still at -1.
        TaskManager.getInstance().getConcurrentEngineManager().cancelById(mSearchTextTaskId, true);
        TaskManager.getInstance().getConcurrentEngineManager().cancelById(mSearchFileTaskId, true);
        TaskManager.getInstance().getConcurrentEngineManager().cancelById(mSearchPubAcctTaskId, true);
    }

    protected void initSearchHistory() {
        // The background step reads at most 10 stored keywords into mHistorys. The success step
        // then rebuilds the chips from that shared field, and failures are ignored.
        mHistoryTaskId = TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<String>() {
            @Override
            public void success(String data) {
                if (mHistorys != null && !mHistorys.isEmpty()) {
                    final LayoutInflater mInflater = LayoutInflater.from(mActivity);
                    mFlowLayout.removeAllViews();
                    for (int i = 0; i < mHistorys.size(); i++) {
                        TextView itemView = (TextView) mInflater.inflate(
                                R.layout.fag_search_common_history_item, mFlowLayout, false);
                        final String keyWord = mHistorys.get(i).keyWord;
                        itemView.setText(keyWord);
                        itemView.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                // Tapping a chip puts its keyword back into the search box.
                                mEditInput.setText(keyWord);
                                DeviceTool.setEditTextIndex(mEditInput);
                            }
                        });

                        mFlowLayout.addView(itemView);
                    }
                } else {
                    // With no history there is nothing to show in history mode, so the result view
                    // is used.
                    showWhichView(false);
                }
            }

            @Override
            public void run(String data) throws AbsException {
                mHistorys = mHistoryDaoHelper.queryListByLimit(10);
            }

            @Override
            public void fail(String data, AbsException exception) {

            }
        });
    }

    protected void insertSearchHistory(final String keyWord) {
        //记录查询过的关键字
        if (!TextUtils.isEmpty(keyWord)) {
            TaskManager.runInConcurrentTaskManager(keyWord, new TaskManager.TaskRunnable<String>() {
                @Override
                public void success(String keyWord) {

                }

                @Override
                public void run(String keyWord) throws AbsException {
                    mHistoryDaoHelper.insertOrUpdate(keyWord);
                }

                @Override
                public void fail(String keyWord, AbsException exception) {

                }
            });
        }
    }

    protected void startQueryFromWeb(String keyword) {

        // With mSearchType -1 both queries use page 1 and task id -1, because the switch leaves
        // the defaults.
        int page = 1;
        int taskId = -1;
        switch (mSearchType) {
            case 4:
                page = mCurrentTextPage;
                taskId = mSearchTextTaskId;
                loadingWebMsg = true;
                break;
            case 5:
                page = mCurrentFilePage;
                taskId = mSearchFileTaskId;
                loadingWebFile = true;
                break;
            case 6:
                page = mCurrentPubAcctPage;
                taskId = mSearchPubAcctTaskId;
                break;
            default:
                break;
        }
        // In single-type mode the callbacks read mSearchType when the result arrives, so changing
        // it during the query changes how the result is filed.
        if (mSearchType != -1) {
            SearchFromWebUtils.startQueryFromWeb(taskId, keyword,
                    page, mSearchType, limitCount, new SearchFromWebUtils.SearchFromWebListener() {

                        @Override
                        public void onSuccess(String keyword, List<SearchInfo> searchInfos, boolean more) {
                            execFromWebOK(keyword, mSearchType, searchInfos, more);
                        }

                        @Override
                        public void onFailed(String errMsg) {
                            execFromWebFailed(mSearchType, errMsg);
                        }
                    });
        } else {
            // 全局搜索：同时查询消息和文件
            loadingWebMsg = true;
            loadingWebFile = true;
            // Both queries run in parallel and each clears its own loading flag, so the empty view
            // waits for both to finish.
            SearchFromWebUtils.startQueryFromWeb(taskId, keyword,
                    page, 4, limitCount, new SearchFromWebUtils.SearchFromWebListener() {

                        @Override
                        public void onSuccess(String keyword, List<SearchInfo> searchInfos, boolean more) {
                            execFromWebOK(keyword, 4, searchInfos, more);
                        }

                        @Override
                        public void onFailed(String errMsg) {
                            execFromWebFailed(4, errMsg);
                        }
                    });
            SearchFromWebUtils.startQueryFromWeb(taskId, keyword,
                    page, 5, limitCount, new SearchFromWebUtils.SearchFromWebListener() {

                        @Override
                        public void onSuccess(String keyword, List<SearchInfo> searchInfos, boolean more) {
                            execFromWebOK(keyword, 5, searchInfos, more);
                        }

                        @Override
                        public void onFailed(String errMsg) {
                            execFromWebFailed(5, errMsg);
                        }
                    });
        }
    }

    protected void execFromWebFailed(int searchType, String errMsg) {
        // Only types 4 and 5 clear a flag here.
        switch (searchType) {
            case 4:
                loadingWebMsg = false;

                break;
            case 5:
                loadingWebFile = false;

                break;
        }
        // The no-result view appears only when nothing is listed and no web query is still
        // loading.
        if (mAdapter.getCount() <= 0 && !loadingWebMsg
                && !loadingWebFile && !loadingWebPubAcct) {
            mEmptyView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
    }

    protected void execFromWebOK(String keyword, int searchType, List<SearchInfo> searchInfos, boolean more) {
        // Loading flags are cleared before the keyword check, so a stale reply still ends its
        // loading state.
        switch (searchType) {
            case 4:
                loadingWebMsg = false;
                break;
            case 5:
                loadingWebFile = false;
                break;
        }
        // Keeps the adapter in block order: local rows, messages, files, web public accounts, then
        // local public accounts. Each case removes the blocks that belong after it, appends its
        // own slice, then re-adds them. For example, [persons, F, P] plus new messages M becomes
        // [persons, M, F, P].
        if (mCurKey != null && mCurKey.equals(keyword) && mAdapter != null) {
            if (searchInfos != null) {
                switch (searchType) {
                    case 4:
                        listSearchWebMsgs = searchInfos;
                        listSearchWebMsgsPart = getLimitPartResults(searchInfos, limitCount);
                        if (listSearchLocalPubAcct != null && !listSearchLocalPubAcct.isEmpty()) {
                            mAdapter.removeAll(listSearchLocalPubAcct);
                            if (listSearchWebPubAcctMsgsPart != null && !listSearchWebPubAcctMsgsPart.isEmpty()) {
                                mAdapter.removeAll(listSearchWebPubAcctMsgsPart);
                                if (listSearchWebFilesPart != null && !listSearchWebFilesPart.isEmpty()) {
                                    mAdapter.removeAll(listSearchWebFilesPart);
                                    mAdapter.addAll(listSearchWebMsgsPart);
                                    mAdapter.addAll(listSearchWebFilesPart);
                                } else {
                                    mAdapter.addAll(listSearchWebMsgsPart);
                                }
                                mAdapter.addAll(listSearchWebPubAcctMsgsPart);
                            } else {
                                if (listSearchWebFilesPart != null && !listSearchWebFilesPart.isEmpty()) {
                                    mAdapter.removeAll(listSearchWebFilesPart);
                                    mAdapter.addAll(listSearchWebMsgsPart);
                                    mAdapter.addAll(listSearchWebFilesPart);
                                } else {
                                    mAdapter.addAll(listSearchWebMsgsPart);
                                }
                            }
                            mAdapter.addAll(listSearchLocalPubAcct);
                        } else {
                            if (listSearchWebPubAcctMsgsPart != null && !listSearchWebPubAcctMsgsPart.isEmpty()) {
                                mAdapter.removeAll(listSearchWebPubAcctMsgsPart);
                                if (listSearchWebFilesPart != null && !listSearchWebFilesPart.isEmpty()) {
                                    mAdapter.removeAll(listSearchWebFilesPart);
                                    mAdapter.addAll(listSearchWebMsgsPart);
                                    mAdapter.addAll(listSearchWebFilesPart);
                                } else {
                                    mAdapter.addAll(listSearchWebMsgsPart);
                                }
                                mAdapter.addAll(listSearchWebPubAcctMsgsPart);
                            } else {
                                if (listSearchWebFilesPart != null && !listSearchWebFilesPart.isEmpty()) {
                                    mAdapter.removeAll(listSearchWebFilesPart);
                                    mAdapter.addAll(listSearchWebMsgsPart);
                                    mAdapter.addAll(listSearchWebFilesPart);
                                } else {
                                    mAdapter.addAll(listSearchWebMsgsPart);
                                }
                            }

                        }

                        break;
                    // Files go before the web and local public-account blocks, which are removed
                    // and re-added after them.
                    case 5:
                        listSearchWebFiles = searchInfos;
                        listSearchWebFilesPart = getLimitPartResults(searchInfos, limitCount);
                        if (listSearchLocalPubAcct != null && !listSearchLocalPubAcct.isEmpty()) {
                            mAdapter.removeAll(listSearchLocalPubAcct);
                            if (listSearchWebPubAcctMsgsPart != null && !listSearchWebPubAcctMsgsPart.isEmpty()) {
                                mAdapter.removeAll(listSearchWebPubAcctMsgsPart);
                                mAdapter.addAll(listSearchWebFilesPart);
                                mAdapter.addAll(listSearchWebPubAcctMsgsPart);
                            } else {
                                mAdapter.addAll(listSearchWebFilesPart);
                            }
                            mAdapter.addAll(listSearchLocalPubAcct);
                        } else {
                            if (listSearchWebPubAcctMsgsPart != null && !listSearchWebPubAcctMsgsPart.isEmpty()) {
                                mAdapter.removeAll(listSearchWebPubAcctMsgsPart);
                                mAdapter.addAll(listSearchWebFilesPart);
                                mAdapter.addAll(listSearchWebPubAcctMsgsPart);
                            } else {
                                mAdapter.addAll(listSearchWebFilesPart);
                            }
                        }

                        break;
                    // The web public-account block goes before the local public accounts only.
                    case 6:
                        listSearchWebPubAcctMsgs = searchInfos;
                        listSearchWebPubAcctMsgsPart = getLimitPartResults(searchInfos, limitCount);
                        if (listSearchLocalPubAcct != null && !listSearchLocalPubAcct.isEmpty()) {
                            mAdapter.removeAll(listSearchLocalPubAcct);
                            mAdapter.addAll(listSearchWebPubAcctMsgsPart);
                            mAdapter.addAll(listSearchLocalPubAcct);
                        } else {
                            mAdapter.addAll(listSearchWebPubAcctMsgsPart);
                        }

                        break;
                }
            }
            // Runs even when searchInfos is null, so an empty reply can still reveal the no-result
            // view once no query is loading.
            if (mAdapter.getCount() <= 0 && !loadingWebMsg
                    && !loadingWebFile && !loadingWebPubAcct) {
                mEmptyView.setVisibility(View.VISIBLE);
                mListView.setVisibility(View.GONE);
            } else {
                mEmptyView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }
        }
    }
}
