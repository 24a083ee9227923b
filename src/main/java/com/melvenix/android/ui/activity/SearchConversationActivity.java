/*
 * Shows the image or file messages of one conversation and returns the tapped message's id to the
 * caller. The static action methods start it for a result with a group, a chat name, message-type
 * codes and a message id to scroll to, and initData reads these back. onCreate then starts two
 * background tasks: a concurrent one loads matching messages from Cache and finds the scroll
 * target, and a serial one fills ChatActivity.mAllMsgCache. The first task polls a volatile flag
 * that the second sets on success or failure, so the list is filled only after the full cache is
 * ready.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.service.EcLite;
import com.dornemex.eas.eclite.ui.ChatActivity;
import com.dornemex.eas.eclite.ui.XTMessageAdapter;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchConversationActivity extends SwipeBackActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private ListView mListView;
    private LoadingFooter mLoadingFooter;

    //按图片地址缓存对应的ViewHolder
    private Map<String, SoftReference<XTMessageAdapter.XTViewHolder>> imgViewMapping = new HashMap<String, SoftReference<XTMessageAdapter.XTViewHolder>>();


    TextView mSearchContentTv;
    private XTMessageAdapter messageAdapter;

    /**
     * Written by the background task, then read on the UI thread in success and in
     * setGetMoreFooterState.
     */
    List<RecMessageItem> list = null;
    private String groupId;
    private String publicId;
    private String userId;
    String[] messageType;
    private String chatterName;
    private String mCurScrolledMsgid;

    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_FILE = 2;

    /**
     * TYPE_IMAGE and TYPE_FILE each pick a title label and icon. Any other value, such as 0 from a
     * missing extra, sets neither.
     */
    private int msgMode;

    //id 由TaskManager提供，作为Task的唯一识别
    private int taskId = -1;
    /**
     * Volatile so that the wait loop in the concurrent task sees the write made by the serial
     * task's callbacks.
     */
    private volatile boolean isGetAllMsgTaskFinished = false;

    /**
     * Image mode requests the three message-type codes 4, 10 and 8.
     */
    public static void actionSearchImage(int req_Code, Activity c, String groupid, String publicid, String userid, String chatname, String scrolledMsgid) {
        String type1 = String.valueOf(4);
        String type2 = String.valueOf(10);
        String type3 = String.valueOf(8);

        actionSearch(req_Code, c, groupid, publicid, userid, chatname, new String[]{type1, type2, type3}, TYPE_IMAGE, scrolledMsgid);
    }

    /**
     * File mode requests the single type code 8.
     */
    public static void actionSearchFile(int req_Code, Activity c, String groupid, String publicid, String userid, String chatname, String scrolledMsgid) {
        String type4 = String.valueOf(8);
        actionSearch(req_Code, c, groupid, publicid, userid, chatname, new String[]{type4}, TYPE_FILE, scrolledMsgid);
    }


    /**
     * The extras written here use the same keys that initData reads. overridePendingTransition,
     * called right after the start, applies the slide animation to this transition.
     */
    public static void actionSearch(int req_Code, Activity c, String groupid, String publicid, String userid, String chatname, String[] messageType, int msgMode, String scrolledMsgid) {
        Intent intent = new Intent(c, SearchConversationActivity.class);
        intent.putExtra("groupId", groupid);
        intent.putExtra("publicId", publicid);
        intent.putExtra("userId", userid);
        intent.putExtra("msgType", messageType);
        intent.putExtra("chatter", chatname);
        intent.putExtra("msgMode", msgMode);
        intent.putExtra("scrolledMsgid", scrolledMsgid);

        c.startActivityForResult(intent, req_Code);
        c.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_search_layout);

        // Must run before the adapter and the tasks are created, because they read the ids and
        // messageType it fills.
        initData(getIntent());

        mTitleBar.setRightBtnStatus(View.INVISIBLE);
        mTitleBar.setTopCenterStatus(View.VISIBLE);
        mTitleBar.setIconDownListStatus(View.GONE);

        mListView = (ListView) findViewById(R.id.listview);

        mListView.setFocusable(true);
        mListView.setFocusableInTouchMode(true);
        mLoadingFooter = new LoadingFooter(this);
        // Added as a non-selectable footer, so taps on the loading indicator are not handled as
        // list items.
        mListView.addFooterView(mLoadingFooter.getView(), null, false);
        messageAdapter = new XTMessageAdapter(this, publicId, groupId, userId, new XTMessageAdapter.OnContentClickListener() {

            @Override
            public void onContentClick(RecMessageItem msg) {
                // Tapping a message's content ends the search and hands its id back in
                // "extra_messageid" with RESULT_OK.
                String msgId = msg.msgId;
                Intent data = new Intent();
                data.putExtra("extra_messageid", msgId);
                setResult(RESULT_OK, data);
                finish();
            }

        });
        mListView.setAdapter(messageAdapter);

        mSearchContentTv = (TextView) findViewById(R.id.search_content);

        String actionName = null;
        if (msgMode == TYPE_IMAGE) {
            actionName = getResources().getString(R.string.session_photos);
            mTitleBar.setTopCenterIcon(R.drawable.dm_btn_head_pic);

        } else if (msgMode == TYPE_FILE) {
            actionName = getResources().getString(R.string.session_files);
            mTitleBar.setTopCenterIcon(R.drawable.dm_btn_head_text);
        }
        // The subtitle joins the chat name with the photos or files label.
        if (chatterName != null)
            mSearchContentTv.setText(chatterName + actionName);

        //滚动到指定消息

        if (messageType != null) {
            // Without type codes no task starts, so taskId stays -1 and onDestroy cancels nothing.
            mLoadingFooter.setState(LoadingFooter.State.Loading);


            // The returned id is kept so that onDestroy can cancel this task.
            taskId = TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {
                // Stays -1 when the scroll target is not found.
                int scrollPosition = -1;

                @Override
                public void run(Object data) throws AbsException {
                    list = Cache.loadMsgFromCacheByMsgType(messageType, groupId);
                    if (list == null || list.isEmpty()) {
                        // An empty result returns at once without waiting for the full-cache task.
                        return;
                    }
                    // Linear search for the message to scroll to; the first match wins.
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).msgId.equals(mCurScrolledMsgid)) {
                            scrollPosition = i;
                            break;
                        }
                    }
                    // Blocks this worker in 300 ms steps until the serial task reports completion.
                    // An interrupt restores the thread's interrupt flag and returns early.
                    while (!isGetAllMsgTaskFinished) {
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            return;
                        }
                    }
                }

                @Override
                public void fail(Object data, AbsException exception) {

                }

                @Override
                public void success(Object data) {
                    // The footer shows TheEnd for an empty list and Idle otherwise.
                    setGetMoreFooterState();
                    if (messageAdapter != null) {
                        if (list == null || list.isEmpty()) {
                            if (msgMode == TYPE_IMAGE) {
                                mSearchContentTv.setText(getResources().getString(R.string.session_no_photos));
                            } else if (msgMode == TYPE_FILE) {
                                mSearchContentTv.setText(getResources().getString(R.string.session_no_files));
                            }

                            messageAdapter.notifyDataSetChanged();
                            return;
                        }

                        messageAdapter.changeDataList(list);
                        // With five messages and the target at index 2, position 2 is selected. If
                        // the target is at index 0 or not found (-1), the check fails and the last
                        // position, 4, is selected instead.
                        if (scrollPosition > 0) {
                            mListView.setSelection(scrollPosition);
                        } else {
                            mListView.setSelection(messageAdapter.getCount() - 1);
                        }
                        mListView.clearFocus();
                    }
                }
            });


            //加载当前群组的全部消息到ChatActivity.mAllMsgCache
            TaskManager.runInSerialTaskManager(null, new TaskManager.TaskRunnable<Object>() {

                @Override
                public void run(Object data) throws AbsException {
                    // The shared static cache is filled only when it is null or empty, so an
                    // earlier load is reused.
                    if (ChatActivity.mAllMsgCache == null || ChatActivity.mAllMsgCache.isEmpty()) {
                        ChatActivity.mAllMsgCache = Cache.queryAllMsg(groupId);
                    }
                }

                @Override
                public void fail(Object data, AbsException exception) {
                    // Setting the flag on failure too lets the concurrent task's wait loop end
                    // even when loading fails.
                    isGetAllMsgTaskFinished = true;
                }

                @Override
                public void success(Object data) {
                    isGetAllMsgTaskFinished = true;
                }
            });
        }
    }


    private void initData(Intent aIntent) {
        Bundle bundle = aIntent.getExtras();
        // A launch without extras leaves all ids null and msgMode 0.
        if (bundle != null) {
            groupId = bundle.getString("groupId");
            // Also records this group as EcLite's current group while the extras are read.
            EcLite.setCurrentGroupId(groupId);
            publicId = bundle.getString("publicId");
            userId = bundle.getString("userId");
            messageType = bundle.getStringArray("msgType");
            chatterName = bundle.getString("chatter");
            msgMode = bundle.getInt("msgMode");
            mCurScrolledMsgid = bundle.getString("scrolledMsgid");
        }

    }

    /**
     * A later holder for the same URL replaces the earlier entry. The SoftReference lets the
     * collector drop a holder under memory pressure.
     */
    public void putViewHolderIntoMapper(XTMessageAdapter.XTViewHolder holder, String realUrl) {
        imgViewMapping.put(realUrl, new SoftReference<XTMessageAdapter.XTViewHolder>(holder));
    }

    /**
     * Returns a holder only if it is still reachable and its contentImage tag still equals
     * realUrl. A holder whose tag now holds another URL counts as absent.
     */
    public XTMessageAdapter.XTViewHolder getHolderFromMapper(String realUrl) {
        SoftReference<XTMessageAdapter.XTViewHolder> ref = imgViewMapping.get(realUrl);
        XTMessageAdapter.XTViewHolder holder = ref != null ? ref.get() : null;
        if (holder == null) {
            return null;
        }
        Object tag = holder.contentImage.getTag();
        if (tag != null && realUrl.equals(tag.toString())) {
            return holder;
        } else
            return null;
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
    }

    @Override
    protected void onDestroy() {
        // Cancels only the concurrent loader; the serial cache task is left to finish.
        if (taskId != -1) {
            TaskManager.getInstance().getConcurrentEngineManager().cancelById(taskId, true);
        }

        super.onDestroy();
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onClick(View v) {
    }

    /**
     * A null or empty result marks the footer TheEnd; otherwise it goes Idle.
     */
    private void setGetMoreFooterState() {
        if (list == null || list.isEmpty()) {
            endLoadingFooter();
        } else {
            hideLoadingFooter();
        }
    }

    /**
     * 已经到了加载到底的时候执行。
     */
    private void endLoadingFooter() {
        mLoadingFooter.setState(LoadingFooter.State.TheEnd);
    }

    /**
     * 隐藏加载更多或者是真正的加载到底。
     */
    private void hideLoadingFooter() {
        mLoadingFooter.setState(LoadingFooter.State.Idle);
    }

}
