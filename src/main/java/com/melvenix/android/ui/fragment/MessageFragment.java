/*
 * Shows the user's direct-message threads as a list under two fixed header rows (inbox and group),
 * backed by local table rows read through a cursor and refreshed from the server. Server pages are
 * parsed on background tasks and merged into mMessageMap, a thread-id to CommonMessage cache. Each
 * page is then written to the table through the builder's DirectMessageLionHelper (mKdHelper), and
 * fromCursor hands the cached objects back to the adapter. Broadcast results for sends and
 * pinning, long-press actions and results from the session and contact-picker screens all update
 * the table and cache in place. Writes lock mKdHelper first and mMessageMap inside it, and
 * mMessageListBuilder must exist before onCreateView runs.
 */
package com.melvenix.android.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.dao.DirectMessageHelper;
import com.melvenix.android.dao.DirectMessageLionHelper;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.CommonMessage;
import com.melvenix.android.domain.Count;
import com.melvenix.android.domain.DirectMessage;
import com.melvenix.android.domain.DirectMessageLion;
import com.melvenix.android.domain.User;
import com.melvenix.android.event.UnreadChangedEvent;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.GJHttpEngineManager;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.dm.MessageBusinessPacket;
import com.melvenix.android.pulltorefresh.PullToRefreshLayout;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.activity.GetContactListActivity;
import com.melvenix.android.ui.adapter.ListViewUtils;
import com.melvenix.android.ui.view.MessageListBuilder;
import com.melvenix.android.ui.view.TitleBar;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.DebugTool;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 功能描述：消息sqlite版本
 */
@SuppressLint("ValidFragment")
public class MessageFragment extends KDBaseFragment implements MessageListBuilder.MessageListBuilderListener,
        View.OnClickListener {
    /**
     * Carries a server JSON page into a background task and carries back the merged thread list
     * plus a parallel array of their ids, which is used to delete the matching table rows before
     * the list is re-inserted.
     */
    public class Holder {
        List<DirectMessageLion> directMessageLions;
        String[] ids;
        JSONObject jsonObject;
    }

    /**
     * Action of the broadcast handled in mBroadcastReceiver when a send finishes; extras "hdmsg"
     * carry the sent DirectMessage and "hdre" an optional cache key to drop.
     */
    public final static String MESSAGE_SEND_RESULT_ACTION = "com.melvenix.message.sendresult";

    /**
     * Action broadcast after a successful top or cancel-top request, with the thread id in "tid";
     * the receiver flips the thread's local priority only when this arrives.
     */
    public final static String THREAD_TOP_RESULT_ACTION = "com.melvenix.thread.topresult";
    /**
     * Bundle key under which the header sessions are saved in onSaveInstanceState and read back in
     * onCreate.
     */
    public final static String TEMP_DATA_KEY = "tky";
    /**
     * Every request made here, whether refresh, load-more, top or delete, goes through this one
     * concurrent engine manager.
     */
    private GJHttpEngineManager mGjHttpConcurrentEngineManager =
            HttpManager.getInstance().getConcurrentEngineManager();
    /**
     * Kept so deleteDialog can dismiss a confirmation that is still showing before it builds a new
     * one, and so both buttons can close it.
     */
    private AlertDialog mAlertDialog;
    /**
     * Shown when a long-press menu item is picked; the top and delete network callbacks cancel it,
     * and the delete path dismisses it before showing the confirmation.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Registered in onCreate and unregistered in onDestroy; any action other than
     * MESSAGE_SEND_RESULT_ACTION is handled as a top result, because only the two actions are in
     * the filter.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (MESSAGE_SEND_RESULT_ACTION.equals(action)) {
                DirectMessage directMessage = (DirectMessage) intent.getSerializableExtra("hdmsg");
                // The optional key is removed under the cache lock before the sent message's
                // thread is looked up, so an entry stored under that key is dropped from the
                // cache.
                String removeKey = intent.getStringExtra("hdre");
                if (removeKey != null) {
                    synchronized (mMessageMap) {
                        mMessageMap.remove(removeKey);
                    }
                }

                // Updates only when the cached row's mChildLocalID equals the sent message's
                // temp_local_id, so a result for a different local message leaves the row alone.
                CommonMessage commonMessage =
                        mMessageMap.get(directMessage.thread_id);
                if (commonMessage != null && directMessage.temp_local_id.equals(commonMessage.mChildLocalID)) {
                    // An empty server id leaves the row's content as it is and only sets
                    // mMessageState to 3.
                    if (Utils.isEmptyString(directMessage.id)) {
                        commonMessage.mMessageState = 3;
                    }
                    else {
                        // Re-reads the thread's stored row. If dealLastMessageShow finds a temp
                        // message for the thread, that message becomes the preview. Otherwise the
                        // sent message is put in dm and the row gets state 2.
                        DirectMessageLionHelper messageHelper =
                                (DirectMessageLionHelper) mMessageListBuilder.mKdHelper;
                        DirectMessageLion directMessageLion =
                                messageHelper.queryService(directMessage.thread_id);
                        if (dealLastMessageShow(new DirectMessageHelper(), directMessageLion)) {
                            directMessageLion.convertToMessage(commonMessage);
                        }
                        else {
                            directMessageLion.dm = directMessage;
                            directMessageLion.convertToMessage(commonMessage);
                            commonMessage.mMessageState = 2;
                        }

                    }
                    // The CommonMessage was changed in place, so a data-set notification is enough
                    // to redraw it.
                    mMessageListBuilder.mMessageAdapterAdapter.notifyDataSetChanged();
                }

            }
            else {
                // Top-result branch: the thread is found in the cache by the "tid" extra sent from
                // onContentItemLongClick.
                CommonMessage message =
                        mMessageMap.get(intent.getStringExtra("tid"));
                if (message != null) {
                    DirectMessageLionHelper messageHelper =
                            (DirectMessageLionHelper) mMessageListBuilder.mKdHelper;
                    DirectMessageLion direct =
                            messageHelper.queryService(message.mMessageServiceID);
                    // Toggles pinning. An unpinned thread gets one more than the highest stored
                    // status, so with a current maximum of 3 it becomes 4 and ranks above every
                    // other row. A pinned thread goes back to 0. The status is then copied into
                    // mPriority and written to the table.
                    if (message.mPriority == 0) {
                        direct.status = messageHelper.getMaxStatus() + 1;
                        message.mBackgroundId = R.drawable.selector_listview_topitem;
                    }
                    else {
                        direct.status = 0;
                        message.mBackgroundId = R.drawable.selector_listview_item;
                    }
                    message.mPriority = direct.status;
                    messageHelper.update(direct);

                }

            }

        }

    };

    /**
     * Cache of list rows keyed by thread id. It is shared by the UI thread, background tasks and
     * the receiver, and those paths guard it by synchronizing on the map itself. Entries are
     * removed and re-put after conversion so the adapter keeps using the same CommonMessage
     * objects.
     */
    private HashMap<String, CommonMessage> mMessageMap =
            new HashMap<String, CommonMessage>();
    /**
     * Owns the list view, pull-to-refresh layout, adapter, helper (mKdHelper) and header sessions.
     * It is only created in the header-taking constructor or in onCreate from saved header data,
     * and onCreateView dereferences it.
     */
    private MessageListBuilder<DirectMessageLion> mMessageListBuilder;

    /**
     * For codes 40371 through 40375 it toasts the exception's detail_error and returns true. For
     * any other code it returns false, and callers then show their generic no-connection toast.
     */
    public static boolean MessageErrorCatch(Activity activity, WeiboException exception) {
        switch (exception.code) {
            case 40371: {
                ToastUtils.showMessage(activity,
                        exception.detail_error);
                return true;
            }
            case 40372: {
                ToastUtils.showMessage(activity,
                        exception.detail_error);
                return true;
            }
            case 40373: {
                ToastUtils.showMessage(activity,
                        exception.detail_error);
                return true;

            }
            case 40374: {
                ToastUtils.showMessage(activity,
                        exception.detail_error);
                return true;
            }
            case 40375: {
                ToastUtils.showMessage(activity,
                        exception.detail_error);
                return true;
            }
        }
        return false;
    }

    /**
     * Used when the system re-creates the fragment. In that case the builder only exists if
     * onCreate finds saved header sessions.
     */
    public MessageFragment() {
    }

    /**
     * Builds the list builder around the given header sessions; this and onCreate are the only
     * places mMessageListBuilder is assigned.
     */
    public MessageFragment(ArrayList<CommonMessage> headerKdMessages) {
        this();
        mMessageListBuilder =
                new MessageListBuilder<DirectMessageLion>(headerKdMessages);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring from saved state replaces any builder made by the constructor with one built
        // from the saved headers.
        if (savedInstanceState != null) {
            ArrayList<CommonMessage> headerKdMessages =
                    (ArrayList<CommonMessage>) savedInstanceState.getSerializable(TEMP_DATA_KEY);
            if (headerKdMessages != null) {
                mMessageListBuilder = new MessageListBuilder<DirectMessageLion>(
                        headerKdMessages);
            }
        }

        // Listens on the host activity for both send-result and top-result broadcasts; the
        // registration is undone in onDestroy on the same activity.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(MessageFragment.MESSAGE_SEND_RESULT_ACTION);
        intentFilter.addAction(MessageFragment.THREAD_TOP_RESULT_ACTION);
        getActivity().registerReceiver(mBroadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The listener and helper must be set before getContentView. The helper is created per
        // view with the activity context and this fragment's loader manager.
        mMessageListBuilder.setMessageListBuilderListener(this);
        mMessageListBuilder
                .setMessageHelper(new DirectMessageLionHelper(getActivity()), getLoaderManager());

        return mMessageListBuilder.getContentView(inflater,
                container);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The refresh indicator is turned on as soon as the views exist; the refresh and load
        // paths later call setRefreshComplete to clear it.
        mMessageListBuilder.buildViewAndData(getActivity());
        mMessageListBuilder.mPullToRefreshLayout.setRefreshing(true);
    }

    /**
     * onShowInParentActivity:在ParentActivity中显示
     */
    @Override
    public void onShowInParentActivity(Activity activity) {

            // Assumes the host is HomeMainFragmentActivity, so the cast throws otherwise. The
            // title bar's right button is routed to onClick, which opens the contact picker.
            HomeMainFragmentActivity parent = (HomeMainFragmentActivity) activity;
            TitleBar titleBar = parent.getTitleBar();
            titleBar.setRightBtnStatus(View.VISIBLE);
            titleBar.setRightBtnIcon(R.drawable.selector_common_btn_dm);
            titleBar.setTopRightClickListener(this);

    }

    /**
     * onShowRepeat:再次显示
     */
    @Override
    public void onShowRepeat(Activity activity) {
        // Starts a refresh only when none is showing, so repeated tab selections do not stack
        // server requests; the list is then scrolled back toward its start.
        if (!mMessageListBuilder.mPullToRefreshLayout
                .isRefreshing()) {
            mMessageListBuilder.mPullToRefreshLayout
                    .setRefreshing(true);
            refreshContentMessage(getNewVailTime(), false);
            ListViewUtils.smoothScrollListViewToPostion(mMessageListBuilder.lvMessage);
        }
    }

    /**
     * getPullToRefreshLayout:获得PullToRefreshLayout
     */
    @Override
    public PullToRefreshLayout getPullToRefreshLayout() {
        return mMessageListBuilder.mPullToRefreshLayout;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Bus events are received only between onResume and onPause. On resume the current unread
     * count is posted so subscribers, including this fragment's header rows, update at once.
     */
    public void onResume() {
        super.onResume();
        BusProvider.register(this);
        BusProvider.post(new UnreadChangedEvent(RuntimeConfig
                .getCount()));

    }

    public void onPause() {
        super.onPause();
        BusProvider.unregister(this);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the header sessions are saved; thread rows are read back from the local table.
        outState.putSerializable(TEMP_DATA_KEY,
                mMessageListBuilder.mHeaderMessageSessions);
    }

    /**
     * Updates the two header rows from the count, and only when exactly two exist: index 0 is the
     * inbox, index 1 the group row. Dates of 0 or less become a null time. The group tip becomes
     * -1 when the latest group message is newer than the last active group time: 5000 against 4000
     * gives -1, and 4000 against 5000 gives 0.
     */
    private void refreshHeaderMessage(Count count) {
        ArrayList<CommonMessage> headerKdMessages =
                mMessageListBuilder.mHeaderMessageSessions;
        if (headerKdMessages.size() == 2) {
            CommonMessage inboxKdMessage = headerKdMessages.get(0);
            CommonMessage groupKdMessage = headerKdMessages.get(1);
            inboxKdMessage.mText = count.getLatestInboxMsgContent();
            groupKdMessage.mText = count.getLatestGroupMsgContent();
            inboxKdMessage.mUpdateTime =
                    count.getLatestInboxMsgDate() > 0 ? new Date(count
                            .getLatestInboxMsgDate()) : null;
            groupKdMessage.mUpdateTime =
                    count.getLatestGroupMsgDate() > 0 ? new Date(count
                            .getLatestGroupMsgDate()) : null;
            inboxKdMessage.mTipNum = count.getInbox_count();
            if (count.getLatestGroupMsgDate() > UserPrefs
                    .getLastActiveGroupTime()) {
                groupKdMessage.mTipNum = -1;
            }
            else {
                groupKdMessage.mTipNum = 0;
            }
            mMessageListBuilder.notifyHeaderDataChange();
        }

    }

    /**
     * For each thread that has a last message, it inserts that message into the message table
     * unless a message with that id already exists in that thread; threads without dm are skipped.
     */
    private void insertNewDirectMessage(List<DirectMessageLion> directMessageLions) {

        DirectMessageHelper directMessageHelper = new DirectMessageHelper();

        for (int i = 0; i < directMessageLions.size(); i++) {
            DirectMessageLion directMessageLion = directMessageLions.get(i);
            if (directMessageLion.dm != null) {
                DirectMessage directMessage =
                        directMessageHelper.query(
                                directMessageLion.dm.id, directMessageLion.id);
                if (directMessage == null) {
                    directMessageHelper.bulkInsert(directMessageLion.dm);
                }
            }

        }

    }

    /**
     * Looks for temp messages of the thread with a second argument of 1. If any exist, the first
     * becomes dirMsg.dm and true is returned. Otherwise dm is left untouched and false is
     * returned. The caller's object is modified either way.
     */
    public static boolean dealLastMessageShow(DirectMessageHelper directMessageHelper,
                                              DirectMessageLion dirMsg) {
        boolean found = false;

        List<DirectMessage> failMessages =
                directMessageHelper.queryTempMessages(dirMsg.id, 1);

        if (failMessages.size() > 0) {
            dirMsg.dm = failMessages.get(0);
            found = true;

        }
        return found;
    }

    /**
     * 刷新消息,获取服务器端最新数据
     *
     * @param sineTime 参考时间
     */
    private void refreshContentMessage(final String sineTime, final boolean firstPage) {

        // Requests a page of up to 20 threads newer than sineTime, in top and normal groups.
        // sineTime must parse as a long; getNewVailTime supplies "0" for an empty cache.
        HttpClientKDCommonGetPacket packet =
                (HttpClientKDCommonGetPacket) MessageBusinessPacket
                        .getTopDirectMessagesLionRefresh(
                                false, Long.parseLong(sineTime),
                                20);
        mGjHttpConcurrentEngineManager.putHttpEngine(
                packet, getActivity(),
                new GJHttpCallBack<HttpClientKDCommonGetPacket>() {

                    @Override
                    public void onSuccess(int Id,
                                          HttpClientKDCommonGetPacket packet) {

                        // The JSON is handed to a concurrent background task. Parsing, cache
                        // merging and table writes happen in run, while success and fail only
                        // touch the refresh UI.
                        final Holder holder = new Holder();
                        holder.jsonObject = packet.mJsonObject;

                        TaskManager.runInConcurrentTaskManager(holder,
                                new TaskManager.TaskRunnable<Holder>() {

                                    @Override
                                    public void success(Holder data) {
                                        mMessageListBuilder.mPullToRefreshLayout
                                                .setRefreshComplete();
                                        mMessageListBuilder.mMessageAdapterAdapter
                                                .notifyDataSetChanged();

                                    }

                                    @Override
                                    public void run(Holder data)
                                            throws AbsException {
                                        // Holds the helper lock for the whole parse-and-replace,
                                        // so deleteThread, onActivityResult and the other load
                                        // path cannot write rows in between.
                                        synchronized (mMessageListBuilder.mKdHelper) {
                                            List<List<DirectMessageLion>> dls =
                                                    DirectMessageLion.constructTopDirectMessages(data.jsonObject);
                                            // Index 0 of the parsed result is the normal thread
                                            // list and index 1 the top list.
                                            List<DirectMessageLion> normalDirectMessageLions =
                                                    dls.get(0);
                                            List<DirectMessageLion> topDirectMessageLions =
                                                    dls.get(1);

                                            // For each top thread it removes the first normal
                                            // thread with the same id, ignoring case, and marks
                                            // the top thread with status 1. For example, top [A]
                                            // with normal [B, a, C] leaves normal [B, C], and the
                                            // combined list becomes [A, B, C].
                                            for (int i = 0; i < topDirectMessageLions.size(); i++) {
                                                DirectMessageLion tlion =
                                                        topDirectMessageLions.get(i);
                                                for (int j = 0; j < normalDirectMessageLions.size(); j++) {
                                                    DirectMessageLion nlion =
                                                            normalDirectMessageLions.get(j);
                                                    if (tlion.id.equalsIgnoreCase(nlion.id)) {
                                                        normalDirectMessageLions.remove(j);
                                                        break;
                                                    }
                                                }
                                                tlion.status = 1;
                                            }
                                            // The top list object is reused as the combined list,
                                            // so pinned threads come first and normal ones follow.
                                            data.directMessageLions = topDirectMessageLions;

                                            data.directMessageLions
                                                    .addAll(normalDirectMessageLions);
                                            data.ids =
                                                    new String[data.directMessageLions.size()];
                                            DirectMessageHelper directMessageHelper =
                                                    new DirectMessageHelper();
                                            // For each thread, a pending temp message replaces the
                                            // preview if one exists. Then the old cached object is
                                            // taken out, converted in place or created when
                                            // absent, and put back under the same id; the id is
                                            // also recorded for the table delete.
                                            synchronized (mMessageMap) {
                                                for (int i = 0; i < data.directMessageLions
                                                        .size(); i++) {
                                                    DirectMessageLion dirMsg = data.directMessageLions
                                                            .get(i);
                                                    dealLastMessageShow(directMessageHelper, dirMsg);

                                                    CommonMessage tempMessage =
                                                            mMessageMap.remove(dirMsg.id);
                                                    tempMessage =
                                                            dirMsg.convertToMessage(tempMessage);
                                                    mMessageMap.put(dirMsg.id, tempMessage);
                                                    data.ids[i] = dirMsg.id;

                                                }
                                            }

                                            DirectMessageLionHelper messageHelper =
                                                    (DirectMessageLionHelper) mMessageListBuilder.mKdHelper;
                                            // With fewer than 20 threads only the returned rows
                                            // are deleted and re-inserted, so older cached rows
                                            // stay. A full page of 20 clears the whole table
                                            // first, leaving just this page stored.
                                            if (data.directMessageLions.size() < 20) {
                                                messageHelper.delete(data.ids);
                                            }
                                            else {
                                                messageHelper.deleteAll();
                                            }

                                            messageHelper.bulkInsert(data.directMessageLions);
                                        }

                                    }

                                    @Override
                                    public void fail(Holder data, AbsException exception) {
                                        // A parse or database failure only stops the refresh
                                        // indicator; the cache may already hold entries merged
                                        // before the failure.
                                        mMessageListBuilder.mPullToRefreshLayout
                                                .setRefreshComplete();
                                    }
                                });
                    }

                    @Override
                    public void onFail(int Id,
                                       HttpClientKDCommonGetPacket packet, AbsException exception) {
                        // Network failure shows the no-connection toast and stops the indicator;
                        // the table and cache are unchanged.
                        ToastUtils.showMessage(getActivity(),
                                R.string.no_connection, 1);
                        mMessageListBuilder.mPullToRefreshLayout
                                .setRefreshComplete();
                    }
                });

    }

    /**
     * 获取更多更早加载的消息
     *
     */
    private void loadMoreContentMessage(final String maxTime, final boolean init) {

        // Loading older threads first reads up to 20 rows older than maxTime from the local table
        // on the serial task manager and merges them into the cache. When init is true, success
        // leaves the refresh indicator running because initListData's server refresh is still
        // pending.
        TaskManager.runInSerialTaskManager(maxTime,
                new TaskManager.TaskRunnable<String>() {


                    @Override
                    public void success(String data) {
                        if (!init) {
                            mMessageListBuilder.mPullToRefreshLayout
                                    .setRefreshComplete();
                        }

                        // The local path reports the page size 20 to the footer, the same value
                        // used after a server network failure, while a parsed server page reports
                        // its real size.
                        mMessageListBuilder
                                .changeLoadingFooter(20);
                        mMessageListBuilder.mMessageAdapterAdapter
                                .notifyDataSetChanged();

                    }

                    @Override
                    public void run(String data) throws AbsException {

                        DirectMessageLionHelper messageHelper =
                                (DirectMessageLionHelper) mMessageListBuilder.mKdHelper;
                        // maxTime comes from getOldVailTime; with an empty cache it is
                        // Long.MAX_VALUE, so the query covers every stored row.
                        List<DirectMessageLion> directMessageLions =
                                messageHelper
                                        .queryOldDataByTime(
                                                Long.parseLong(data),
                                                20);
                        synchronized (mMessageMap) {
                            for (DirectMessageLion lion : directMessageLions) {
                                CommonMessage msg =
                                        lion.convertToMessage(mMessageMap
                                                .remove(lion.id));
                                mMessageMap.put(lion.id, msg);
                            }

                        }
                        // Too few cached rows: fall back to fetching from the server in fail()
                        if (directMessageLions.size() < 10) {
                            throw new AbsException("no data cache");
                        }

                    }

                    @Override
                    public void fail(String data, AbsException exception) {

                        // Reached when fewer than 10 local rows were found or the local read
                        // failed. It asks the server for 20 threads older than maxTime, using the
                        // same time string.
                        HttpClientKDCommonGetPacket packet =
                                (HttpClientKDCommonGetPacket) MessageBusinessPacket
                                        .getDirectMessagesLionGetMore(false, Long
                                                .parseLong(data),
                                                20);
                        mGjHttpConcurrentEngineManager
                                .putHttpEngine(
                                        packet,
                                        getActivity(),
                                        new GJHttpCallBack<HttpClientKDCommonGetPacket>() {

                                            @Override
                                            public void onSuccess(
                                                    int Id,
                                                    HttpClientKDCommonGetPacket packet) {
                                                final Holder holder = new Holder();
                                                holder.jsonObject = packet.mJsonObject;

                                                TaskManager
                                                        .runInConcurrentTaskManager(
                                                                holder,
                                                                new TaskManager.TaskRunnable<Holder>() {

                                                                    @Override
                                                                    public void success(
                                                                            Holder data) {
                                                                        mMessageListBuilder
                                                                                .changeLoadingFooter(data.directMessageLions
                                                                                        .size());
                                                                    }

                                                                    @Override
                                                                    public void run(
                                                                            Holder data)
                                                                            throws AbsException {
                                                                        // Same lock as the refresh path, so server pages
                                                                        // from the two flows never interleave their
                                                                        // delete-and-insert steps.
                                                                        synchronized (mMessageListBuilder.mKdHelper) {
                                                                            data.directMessageLions =
                                                                                    DirectMessageLion.constructDirectMessages(data.jsonObject);
                                                                            data.ids =
                                                                                    new String[data.directMessageLions
                                                                                            .size()];

                                                                            DirectMessageHelper directMessageHelper =
                                                                                    new DirectMessageHelper();
                                                                            DirectMessageLionHelper messageHelper =
                                                                                    (DirectMessageLionHelper) mMessageListBuilder.mKdHelper;
                                                                            synchronized (mMessageMap) {
                                                                                for (int i = 0; i < data.directMessageLions
                                                                                        .size(); i++) {
                                                                                    DirectMessageLion dirMsg =
                                                                                            data.directMessageLions
                                                                                                    .get(i);
                                                                                    // For a thread already stored, the stored row wins
                                                                                    // unless the server copy is newer. With server
                                                                                    // update_at 100 and stored 120, the stored row
                                                                                    // replaces the list entry; with server 130 the
                                                                                    // server copy is kept.
                                                                                    DirectMessageLion oldDirMsg =
                                                                                            messageHelper
                                                                                                    .queryService(dirMsg.id);
                                                                                    if (oldDirMsg != null) {
                                                                                        if (dirMsg.update_at <= oldDirMsg.update_at) {
                                                                                            data.directMessageLions
                                                                                                    .set(
                                                                                                            i,
                                                                                                            oldDirMsg);
                                                                                            dirMsg =
                                                                                                    oldDirMsg;
                                                                                        }

                                                                                    }
                                                                                    dealLastMessageShow(directMessageHelper, dirMsg);

                                                                                    CommonMessage tempMessage =
                                                                                            mMessageMap
                                                                                                    .remove(dirMsg.id);
                                                                                    tempMessage =
                                                                                            dirMsg
                                                                                                    .convertToMessage(tempMessage);
                                                                                    mMessageMap
                                                                                            .put(
                                                                                                    dirMsg.id,
                                                                                                    tempMessage);
                                                                                    data.ids[i] =
                                                                                            dirMsg.id;

                                                                                }
                                                                            }

                                                                            // Only the rows for returned ids are replaced; all
                                                                            // other stored threads remain.
                                                                            messageHelper
                                                                                    .delete(data.ids);
                                                                            messageHelper
                                                                                    .bulkInsert(data.directMessageLions);
                                                                        }

                                                                    }

                                                                    @Override
                                                                    public void fail(
                                                                            Holder data,
                                                                            AbsException exception) {
                                                                        // On a parse or database failure the footer is given
                                                                        // a count of 1.
                                                                        mMessageListBuilder.mPullToRefreshLayout
                                                                                .setRefreshComplete();
                                                                        mMessageListBuilder
                                                                                .changeLoadingFooter(1);
                                                                    }
                                                                });
                                            }

                                            @Override
                                            public void onFail(
                                                    int Id,
                                                    HttpClientKDCommonGetPacket packet,
                                                    AbsException exception) {
                                                // Network failure toasts, stops the indicator and
                                                // gives the footer the full page size 20.
                                                ToastUtils
                                                        .showMessage(
                                                                getActivity(),
                                                                R.string.no_connection,
                                                                1);
                                                mMessageListBuilder.mPullToRefreshLayout
                                                        .setRefreshComplete();
                                                mMessageListBuilder
                                                        .changeLoadingFooter(20);
                                            }
                                        });

                        // Runs right after the request is queued; it redraws the rows merged from
                        // the local table in run, and the server result arrives later.
                        mMessageListBuilder.mMessageAdapterAdapter
                                .notifyDataSetChanged();
                    }

                });

    }

    /**
     * 获取内容消息中最新的更新时间
     */
    public String getNewVailTime() {
        // Returns the newest update time in the cache as a millisecond string, or "0" when the
        // cache is empty. Times 100, 300 and 200 give "300". Each cached message must have a
        // non-null update time.
        long time = 0;
        synchronized (mMessageMap) {
        if (mMessageMap.size() > 0) {
            String[] keyStrings = new String[mMessageMap.size()];
            mMessageMap.keySet().toArray(keyStrings);
            for (int i = 0; i < keyStrings.length; i++) {
                long tempTime =
                        mMessageMap.get(keyStrings[i]).getUpdateTime().getTime();
                if (tempTime > time) {
                    time = tempTime;
                }

            }
        }
        }

        return String.valueOf(time);
    }

    /**
     * 获取内容消息中最早的更新时间
     */
    public String getOldVailTime() {
        // Returns the oldest cached update time, or the string of Long.MAX_VALUE when the cache is
        // empty, so a first load-more reads from the newest stored row down. Times 100, 300 and
        // 200 give "100".
        long time = Long.MAX_VALUE;
        synchronized (mMessageMap) {
        if (mMessageMap.size() > 0) {
            String[] keyStrings = new String[mMessageMap.size()];
            mMessageMap.keySet().toArray(keyStrings);
            for (int i = 0; i < keyStrings.length; i++) {
                long tempTime =
                        mMessageMap.get(keyStrings[i]).getUpdateTime().getTime();
                if (tempTime < time) {
                    time = tempTime;
                }

            }
        }
        }

        return String.valueOf(time);
    }

    private void gotoSessionFragmentActivity(CommonMessage message) {

        // Opens the session with the message's bundle plus "is_top", which is true when mPriority
        // is above 0. Request code 0 is handled in the first branch of onActivityResult.
        Intent intent = new Intent(getActivity(), SessionFragmentActivity.class);
        Bundle bundle = message.getMessageBundle();
        bundle.putBoolean("is_top", (message.mPriority > 0));
        intent.putExtras(bundle);
        startActivityForResult(intent, 0);

    }

    /**
     * Removes the thread's stored row and then its cache entry, nesting the map lock inside the
     * helper lock in the same order as the load paths and onActivityResult. notifyChange then lets
     * the list reload.
     */
    public void deleteThread(String threadId) {
        synchronized (mMessageListBuilder.mKdHelper) {
            DirectMessageLionHelper messageHelper =
                    (DirectMessageLionHelper) mMessageListBuilder.mKdHelper;
            messageHelper.delete(new String[]{threadId});

            synchronized (mMessageMap) {
                mMessageMap.remove(threadId);
            }
            messageHelper.notifyChange();
        }

    }

    /**
     * initListData:初始化列表数据
     */
    @Override
    public void initListData() {
        // Header rows are filled from the global count first. If the adapter is still empty,
        // cached older rows are loaded with init set to true, and a server refresh for anything
        // newer than the cache is then started in parallel.
        refreshHeaderMessage(RuntimeConfig
                .getCount());
        if (mMessageListBuilder.mMessageAdapterAdapter.getCount() == 0) {
            loadMoreContentMessage(getOldVailTime(), true);

        }
        refreshContentMessage(getNewVailTime(), true);

    }

    /**
     * loadNextPage:加载下一页
     */
    @Override
    public void loadNextPage() {
        // Pages backward from the oldest cached update time; this path stops the refresh indicator
        // itself because init is false.
        loadMoreContentMessage(getOldVailTime(), false);
    }

    /**
     * Bus subscriber, active only between onResume and onPause, that redraws the header rows from
     * the posted count.
     */
    @Subscribe
    public void onUnreadChanged(UnreadChangedEvent uce) {
        DebugTool.debug("onUnreadChanged");
        refreshHeaderMessage(uce.getCount());
    }



    @Override
    public void onRefreshStarted() {
        refreshContentMessage(getNewVailTime(), false);

    }

    @Override
    public CommonMessage fromCursor(Cursor cursor) {

        // Reuses the cached CommonMessage for the row's id when one exists, so objects updated by
        // background merges and receivers are what the adapter shows. Otherwise it converts the
        // cursor row and caches the result.
        String keyString =
                cursor.getString(cursor
                        .getColumnIndex("id"));
        synchronized (mMessageMap) {
            CommonMessage msg = mMessageMap.get(keyString);
            if (msg == null) {
                msg =
                        DirectMessageLion.fromCursor(
                                cursor).convertToMessage(null);
                mMessageMap.put(keyString, msg);
            }
            return msg;
        }
    }

    /**
     * onHeaderItemClick:headerEntity单击
     */
    @Override
    public void onHeaderItemClick(View view, CommonMessage kdMessage) {
        // Clicks rejected by ActivityUtils.isShouldClick are ignored before any state changes.
        if (!ActivityUtils.isShouldClick()) {
            return;
        }
        // The tip is cleared before navigating. The inbox row is recognised by identity with
        // header index 0, and that also resets the global inbox count; any other header opens the
        // group list.
        kdMessage.mTipNum = 0;
        Intent intent;
        if (kdMessage == mMessageListBuilder.mHeaderMessageSessions
                .get(0)) {
            RuntimeConfig.getCount().setInbox_count(0);
            intent = new Intent(getActivity(), InboxFragmentActivity.class);

        }
        else {
            intent =
                    new Intent(getActivity(),
                            MyGroupListFragmentActivity.class);
        }

        startActivity(intent);
    }

    /**
     * onHeaderPhotoClick:headerPhotoClick
     */
    @Override
    public void onHeaderPhotoClick(View view, CommonMessage kdMessage) {
        onHeaderItemClick(view, kdMessage);
    }

    /**
     * onHeaderItemLongClick:headerEntity长按
     */
    @Override
    public boolean onHeaderItemLongClick(View view, CommonMessage kdMessage) {
        // Header rows have no long-press action; returning false leaves the event unconsumed.
        return false;
    }

    /**
     * onContentItemLongClick:contentEntity长按
     */
    @Override
    public boolean onContentItemLongClick(View view,
                                          final CommonMessage message) {
        // Rows without a service id get no menu, and false leaves the long press unconsumed.
        if (Utils.isEmptyString(message.mMessageServiceID)) {
            return false;
        }
        // Menu position 0 pins or unpins depending on the current priority, and position 1
        // deletes; the click handler's which follows these positions.
        String[] item = new String[2];
        item[0] =
                (message.mPriority == 0 ? "置顶" : "取消置顶");
        item[1] = "删除";
        new AlertDialog.Builder(getActivity())
                .setTitle(message.mName)
                .setItems(item, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog can outlive the fragment's attachment, so nothing is done
                        // once the activity is gone.
                        if (getActivity() == null) {
                            return;
                        }
                        mProgressDialog = new ProgressDialog(getActivity());
                        mProgressDialog.show();

                        switch (which) {
                            // 置顶
                            case 0:
                                // Chooses the top or cancel-top request from the current priority.
                                // Success broadcasts THREAD_TOP_RESULT_ACTION, whose receiver
                                // flips the local status, so a failed request leaves the local row
                                // unchanged.
                                synchronized (mMessageListBuilder.mKdHelper) {
                                    HttpClientKDCommonPostPacket packet;
                                    if (message.mPriority == 0) {
                                        packet =
                                                (HttpClientKDCommonPostPacket) MessageBusinessPacket
                                                        .TopDirectMessagesLionByThreadId(message.mMessageServiceID,
                                                                RuntimeConfig.getUser().getId());
                                    }
                                    else {
                                        packet =
                                                (HttpClientKDCommonPostPacket) MessageBusinessPacket
                                                        .CancelTopDirectMessagesLionByThreadId(message.mMessageServiceID,
                                                                RuntimeConfig.getUser().getId());
                                    }
                                    mGjHttpConcurrentEngineManager.putHttpEngine(
                                            packet, getActivity(),
                                            new GJHttpCallBack<HttpClientKDCommonPostPacket>() {

                                                @Override
                                                public void onSuccess(int Id,
                                                                      HttpClientKDCommonPostPacket packet) {
                                                    Intent intent = new Intent(THREAD_TOP_RESULT_ACTION);
                                                    intent.putExtra("tid", message.mMessageServiceID);
                                                    getActivity().sendBroadcast(intent);
                                                    mProgressDialog.cancel();
                                                }

                                                @Override
                                                public void onFail(int Id,
                                                                   HttpClientKDCommonPostPacket packet, AbsException exception) {
                                                    // Known error codes toast the server's detail text;
                                                    // anything else falls back to the no-connection
                                                    // message. The cast assumes the failure is a
                                                    // WeiboException.
                                                    if (!MessageErrorCatch(
                                                            getActivity(),
                                                            (WeiboException) exception)) {
                                                        ToastUtils
                                                                .showMessage(
                                                                        getActivity(),
                                                                        R.string.no_connection);
                                                    }
                                                    mProgressDialog.cancel();
                                                }
                                            });

                                }

                                break;
                            // 删除
                            case 1:
                                // The progress dialog is closed so the confirmation can show. The
                                // row's tip number is passed on so a successful delete can lower
                                // the unread count.
                                mProgressDialog.dismiss();
                                deleteDialog(message.getMessageServiceID(),
                                        message.mTipNum);
                                break;
                        }
                    }
                }).show();

        return true;
    }

    /**
     * onContentItemClick:contentEntity单击
     */
    @Override
    public void onContentItemClick(View view, CommonMessage kdMessage) {
        // Ignores clicks rejected by ActivityUtils.isShouldClick; others open the session screen
        // for the row.
        if (!ActivityUtils.isShouldClick()) {
            return;
        }
        gotoSessionFragmentActivity(kdMessage);
    }

    /**
     * onContentPhotoClick:contentPhotoClick
     */
    @Override
    public void onContentPhotoClick(View view, CommonMessage kdMessage) {
        onContentItemClick(view, kdMessage);

    }

    /**
     * onActivityResult:收到activityresult
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled. Request code 0 comes from the session screen, and
        // every other code is handled as a contact-picker result.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0) {

                // When the user left the thread and "hdr" is set, the cached row's positive tip is
                // subtracted from the direct-message count and an unread event is posted. The
                // thread is then deleted locally whether or not "hdr" is set.
                boolean isQuit = data.getBooleanExtra("is_quit", false);
                if (isQuit) {

                    String threadId = data.getStringExtra("tid");
                    boolean refresh = data.getBooleanExtra("hdr", false);
                    if (refresh) {
                        CommonMessage msg;
                        synchronized (mMessageMap) {
                            msg = mMessageMap.remove(threadId);
                        }
                        if (msg != null && msg.mTipNum > 0) {
                            Count count=   RuntimeConfig.getCount();
                            count.setDm(count.getDm() - msg.mTipNum);
                            BusProvider.post(new UnreadChangedEvent(RuntimeConfig.getCount()));
                        }
                    }
                    deleteThread(threadId);
                } else {
                    // Otherwise "tid" carries a list of thread ids to reconcile. Both locks are
                    // held in helper-then-map order while each stored row is re-read and written
                    // back.
                    synchronized (mMessageListBuilder.mKdHelper) {
                    synchronized (mMessageMap) {
                        ArrayList<String> keys =
                                (ArrayList<String>) data
                                        .getSerializableExtra("tid");

                        String removeKey = data.getStringExtra("hdre");// 删除的原ID
                        mMessageMap.remove(removeKey);
                        boolean refresh =
                                data.getBooleanExtra("hdr", false);
                        DirectMessageLionHelper messageHelper =
                                (DirectMessageLionHelper) mMessageListBuilder.mKdHelper;
                        Count count =   RuntimeConfig.getCount();
                        DirectMessageHelper directMessageHelper =
                                new DirectMessageHelper();
                        // With "hdr" set, each thread's unread count is subtracted from the global
                        // count and zeroed, the preview is reset from any temp message, and the
                        // row is saved; dm 7 minus a thread's 3 gives 4. Without it, the row is
                        // saved only when a temp message was found. Either way the cached object
                        // is reconverted in place.
                        for (int i = 0; i < keys.size(); i++) {
                            String key = keys.get(i);
                            DirectMessageLion directMessageLion =
                                    messageHelper.queryService(key);
                            if (refresh) {
                                count.setDm(count.getDm() - directMessageLion.unreadCount);
                                directMessageLion.unreadCount = 0;
                                dealLastMessageShow(directMessageHelper, directMessageLion);
                                messageHelper.update(directMessageLion);
                            }
                            else {
                                if (dealLastMessageShow(directMessageHelper, directMessageLion)) {
                                    messageHelper.update(directMessageLion);
                                }

                            }

                            CommonMessage msg = mMessageMap.remove(key);
                            msg = directMessageLion.convertToMessage(msg);
                            mMessageMap.put(key, msg);

                        }
                        mMessageListBuilder.mMessageAdapterAdapter
                                .notifyDataSetChanged();
                        // The unread event is posted only when counts were changed above.
                        if (refresh) {
                            BusProvider.getInstance().post(
                            new UnreadChangedEvent(RuntimeConfig
                                    .getCount()));
                        }
                    }
                    }
                }

            }
            else {
                // A single picked user who already has a stored thread opens that thread directly,
                // after its cache entry is refreshed. Otherwise a new session is created below.
                ArrayList<User> users =
                        (ArrayList<User>) data
                                .getSerializableExtra("result");
                synchronized (mMessageMap) {
                    if (users != null && users.size() == 1) {
                        DirectMessageLionHelper helper =
                                (DirectMessageLionHelper) mMessageListBuilder.mKdHelper;
                        String user_id = users.get(0).id;
                        DirectMessageLion mDirectMessageLion =
                                helper.queryByUserId(user_id);
                        if (mDirectMessageLion != null) {

                            CommonMessage msg =
                                    mMessageMap
                                            .remove(mDirectMessageLion.id);
                            msg = mDirectMessageLion.convertToMessage(msg);
                            mMessageMap.put(mDirectMessageLion.id, msg);
                            gotoSessionFragmentActivity(msg);
                            mMessageListBuilder.mMessageAdapterAdapter
                                    .notifyDataSetChanged();
                            return;
                        }

                    }
                }
                if (users == null) {
                    return;
                }
                // The current user is added and the list sorted by id, so the same set of
                // participants reaches createDefaultSessionThread in the same order whatever order
                // they were picked in.
                users.add(RuntimeConfig.getUser());
                // This local dialog shadows the field, so the long-press progress dialog is not
                // touched by this flow.
                final ProgressDialog mProgressDialog = new ProgressDialog(getActivity());
                mProgressDialog.setMessage(getString(R.string.creating_chatting_please_waite));
                mProgressDialog.show();
                Collections.sort(users, new Comparator<User>() {

                    @Override
                    public int compare(User lhs, User rhs) {
                        return lhs.id.compareTo(rhs.id);
                    }
                });
                final DirectMessageLionHolder holder = new DirectMessageLionHolder();
                holder.users = users;
                TaskManager.runInConcurrentTaskManager(holder, new TaskManager.TaskRunnable<DirectMessageLionHolder>() {

                    @Override
                    public void success(DirectMessageLionHolder data) {
                        mProgressDialog.dismiss();
                        Intent intent = new Intent(getActivity(), SessionFragmentActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("tid", data.tempId);
                        bundle.putString("tne", DirectMessageLion.getShowTitle(data.users));
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 0);
                    }

                    @Override
                    public void run(DirectMessageLionHolder data) throws AbsException {
                        // Under the helper lock it gets the session thread id for these users and
                        // inserts a default row only if no row with that id is stored yet.
                        synchronized (mMessageListBuilder.mKdHelper) {
                            data.tempId = SessionFragmentActivity.createDefaultSessionThread(data.users);
                            DirectMessageLionHelper messageHelper = (DirectMessageLionHelper) mMessageListBuilder.mKdHelper;
                            DirectMessageLion directMessageLion = messageHelper.queryService(data.tempId);
                            if (directMessageLion == null) {
                                directMessageLion = DirectMessageLion.createDefaultDirectMessageLion(data.users, data.tempId);
                                ArrayList<DirectMessageLion> list = new ArrayList<DirectMessageLion>(1);
                                list.add(directMessageLion);
                                messageHelper.bulkInsert(list);
                            }
                        }
                    }

                    @Override
                    public void fail(DirectMessageLionHolder data, AbsException exception) {
                        mProgressDialog.dismiss();
                        // On failure the dialog is closed and a short creation-failed toast is
                        // shown; no session screen opens.
                        ToastUtils.showMessage(getActivity(), R.string.create_chatting_failed, Toast.LENGTH_SHORT);
                    }
                });


            }

        }

    }

    /**
     * onClick:监听事件
     */
    @Override
    public void onClick(View v) {
        // The title-bar button opens the contact picker in "private" mode with request code 1,
        // which onActivityResult handles in its second branch.
        if (!ActivityUtils.isShouldClick(v.getId())) {
            return;
        }
        final Intent intent = new Intent(getActivity(),
                GetContactListActivity.class);
        intent.putExtra("type", "private");
        startActivityForResult(intent, 1);
    }

    /**
     * getShowCount:显示的个数
     */
    @Override
    public int getShowCount(Cursor cursor) {
        // The count shown is the number of cached threads, not the cursor's row count.
        return mMessageMap.size();
    }

    /**
     * Closes any leftover progress dialog or earlier confirmation, then shows a new one. Only the
     * confirm button starts the server delete, and cancel just closes the dialog.
     */
    private void deleteDialog(final String thread_id, final long mTipNum) {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            mAlertDialog.dismiss();
        }

        mAlertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.delete_email)
                .setMessage(R.string.note5)
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (mAlertDialog != null
                                        && mAlertDialog.isShowing()) {
                                    mAlertDialog.dismiss();
                                }

                            }
                        })
                .setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                if (mAlertDialog != null
                                        && mAlertDialog.isShowing()) {
                                    mAlertDialog.dismiss();
                                }

                                deleteThread(thread_id, mTipNum);

                            }
                        }).create();
        mAlertDialog.show();

    }

    /**
     * Deletes the thread on the server and, only on success, removes it locally through the
     * one-argument overload. A positive tip number is subtracted from the direct-message count and
     * broadcast, so dm 10 with a tip of 4 becomes 6.
     */
    private void deleteThread(final String thread_id, final long mTipNum) {
        HttpClientKDCommonPostPacket packet =
                (HttpClientKDCommonPostPacket) MessageBusinessPacket
                        .deleteDirectMessagesLionByThreadId(thread_id);
        mGjHttpConcurrentEngineManager.putHttpEngine(
                packet, getActivity(),
                new GJHttpCallBack<HttpClientKDCommonPostPacket>() {

                    @Override
                    public void onSuccess(int Id,
                                          HttpClientKDCommonPostPacket packet) {
                        deleteThread(thread_id);
                        if (mTipNum > 0) {
                            Count count =   RuntimeConfig.getCount();
                            count.setDm(count.getDm() - mTipNum);

                            BusProvider.post(new UnreadChangedEvent(RuntimeConfig.getCount()));

                        }
                        mProgressDialog.cancel();
                    }

                    @Override
                    public void onFail(int Id,
                                       HttpClientKDCommonPostPacket packet, AbsException exception) {
                        if (!MessageErrorCatch(getActivity(),
                                (WeiboException) exception)) {
                            ToastUtils.showMessage(getActivity(),
                                    R.string.no_connection);
                        }
                        mProgressDialog.cancel();
                    }
                });
    }

    /**
     * Carries the sorted participant list into the background task and the resulting session
     * thread id back out to success.
     */
    public static class DirectMessageLionHolder {
        public ArrayList<User> users;
        public String tempId;
    }

}
