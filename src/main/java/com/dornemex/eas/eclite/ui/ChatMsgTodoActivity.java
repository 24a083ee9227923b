/*
 * Shows the user's to-do messages from the local cache in a list, split into pending, done and all
 * tabs, and optionally narrowed by a grid of source apps that slides down as a filter panel. Every
 * load runs through changeTaskLineStatue, which calls loadTaskFromLocal on a background task and
 * swaps the result into the XTMessageAdapter; reaching the end of the list pages in 20 more rows,
 * using loadSize as the offset. Tab clicks, filter picks, status broadcasts, new intents and
 * MessageFetcher's timeline callback all lead back to setChooseCategory or changeTaskLineStatue,
 * so they share taskCategory, mChooseTitle and loadSize. onResume starts the fetcher's listeners
 * and a remote fetch, and onPause and onDestroy remove them. finish hands the group and its last
 * message back to the caller and clears the group's unread count.
 */
package com.dornemex.eas.eclite.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.dailog.PopupWindowGrid;
import com.melvenix.android.dailog.ShareOtherDialog;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.data.TaskCategory;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.BaiduPushMessage;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.service.GetMsgManager;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.view.TopFavorCrouton;
import com.melvenix.android.ui.view.TopMentionCrouton;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.KLog;
import com.melvenix.android.util.SchemeUtil;
import com.melvenix.android.util.TimerUtils;
import com.melvenix.android.util.TodoMsgStatusUtil;
import com.melvenix.android.util.TrackUtil;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.GroupCacheItem;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.cache.PublicGroupCacheItem;
import com.dornemex.eas.eclite.cache.TodoMsgStatusCacheItem;
import com.dornemex.eas.eclite.commons.store.StoreManager;
import com.dornemex.eas.eclite.message.DelMessageRequest;
import com.dornemex.eas.eclite.message.DelMessageResponse;
import com.dornemex.eas.eclite.message.GroupListResponse;
import com.dornemex.eas.eclite.message.RecordTimelineResponse;
import com.dornemex.eas.eclite.message.openserver.GetPubTokenRequest;
import com.dornemex.eas.eclite.message.openserver.GetPubTokenResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.MessageAttach;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.XtMenu;
import com.dornemex.eas.eclite.service.EcLite;
import com.dornemex.eas.eclite.service.EcLiteMessageCallback;
import com.dornemex.eas.eclite.support.lib.ShellDialogUtils;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.support.net.state.NetworkStateReceiver;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.eas.eclite.ui.widget.ProgressLoadingWindow;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.xuntong.lightapp.runtime.LightAppJump;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements View.OnClickListener so the three tab layouts registered in initTopMenuViews all
 * arrive in onClick.
 */
public class ChatMsgTodoActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Intent extra key read in onCreate: "undo" opens the pending tab, "done" the done tab, a
     * blank value the all tab, and any other value keeps the default pending tab.
     */
    public final static String TASK_TYPE = "task_type";

    private static ShellContextParamsModule shellContext = ShellContextParamsModule.getInstance();
    /**
     * Registers EcLite listeners in onResume and removes them in onPause and onDestroy; its
     * callbacks reload the list and refresh the group title.
     */
    private MessageFetcher messageFetcher = new MessageFetcher();
    private XTMessageAdapter messageAdapter;
    private com.melvenix.android.ui.view.MyTouchListView listview;
    private String groupId;
    /**
     * Timestamp read in onCreate from the group cache, or from the public group cache when
     * publicId is set, and passed to the remote fetch in MessageFetcher.startFetcher.
     */
    private String lastUpdateTime;
    private String userId;
    private PersonDetail personDetail;
    private Group group;
    /**
     * Set only when the activity starts without extras and takes its parameters from the data URI;
     * checkThirdJump reads it to decide whether back should open the share result screen.
     */
    private Uri mUri;

    private String title;
    private String tag;
    private View mNoNetworkToastView;
    /**
     * Stays false until onCreate reaches its end, so finish, onPause and onDestroy skip their
     * result building and cleanup when onCreate returned early.
     */
    private boolean isInitValues = false;

    //公共号
    private String publicId;
    /**
     * Message to jump to; onCreate passes it to jumpToMsg, which does nothing when it is null.
     */
    private String msgId;
    private String publicUserAvatar = null;//公共号头像

    private GridView mGridView;
    /**
     * Tab bar views: each tab has a clickable layout, a label recoloured for the selection, an
     * underline shown only for the selected tab, and for pending and all a dot marking unread
     * items.
     */
    private LinearLayout task_menu_layout, notask_layout, layout_task_daiban, layout_task_yiban, layout_task_all;
    private TextView tv_task_daiban, tv_task_yiban, tv_task_all;
    private ImageView task_daiban_has_unread, task_all_has_unread;
    private View line_task_daiban, line_task_yiban, line_task_all;
    /**
     * Entries of the filter grid; onFilterClick reloads this list for the current tab each time
     * the panel opens, and LocalpubGridAdapter uses the same list object.
     */
    List<RecMessageItem> pubDatas;
    private View mFilterView;
    private View mFilterAnimationView;
    private Button mFilterOk;
    private Animation mAppearAnimation, mDisappearAnimation;
    private Animation mShowAnimation;
    private Animation mHideAnimation;
    /**
     * Appid of the synthetic mention entry made by firstAtItem; the grid shows a bundled icon for
     * it instead of loading a picture URL.
     */
    private static final String TODO_MSG_APPID = "kingdee_local_at_app";
    /**
     * Built in onCreate as "@" plus a localized string; loadTaskFromLocal compares the chosen
     * filter title with it to add mention messages. Being static, each onCreate overwrites it.
     */
    private static String TODO_MSG_AT;
    private static String TODO_MSG_UNDO;
    private static final String TODO_MSG_UNDO_APPID = "kingdee_local_undo_app";//待办app的appid
    LocalpubGridAdapter gridAdapter;
    private int recordUnReaderCount = 0;
    /**
     * Tab whose messages are listed; onCreate replaces the default from TASK_TYPE, and onClick and
     * onNewIntent change it before reloading.
     */
    private TaskCategory taskCategory = TaskCategory.TASKDAIBAN;//选择的什么版块

    private TimerUtils mMentionTimer = null;
    private int mMentionTaskId = -1;
    private RecMessageItem mMentionMsg = null;
    private TopMentionCrouton mMentionCrouton = null;

    private int mFavorTaskId = -1;
    private TopFavorCrouton mFavorCrouton = null;
    RecMessageItem atMsgItem;
    /**
     * Id of the background task started by jumpToMsg; -1 means none was started, and onDestroy
     * cancels it otherwise.
     */
    private int taskId = -1;

    /**
     * Title of the app chosen in the filter grid; null or blank means no app filter. onClick
     * resets it to "" so switching tabs drops the filter.
     */
    private String mChooseTitle = null;//选择什么应用
    private boolean canLoadMore = true;
    RecMessageItem undoMsgItem;//滤镜待办内容

    /**
     * Static list of all cached messages of the group, filled lazily by jumpToMsg. It is emptied
     * in onCreate before the jump, in onDestroy and when a filter entry is picked, so it is shared
     * by every instance of this activity.
     */
    public static List<RecMessageItem> mAllMsgCache = null;

    /**
     * Number of rows loaded into the adapter; it is the offset for the next page, as in "20,20",
     * and the row count to reload when the list is refreshed. Zero means nothing is loaded yet.
     */
    private int loadSize = 0;
    /**
     * Row that was first on screen before a reload; changeTaskLineStatue scrolls back to it once
     * new data is in place.
     */
    private int firstVisiableViewIndex = 0;

    private ProgressLoadingWindow loadWindow;

    private void adjuestListView() {
        if (listview != null) {
            final int end = listview.getLastVisiblePosition();
            if (end == messageAdapter.getCount() - 1) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listview.setSelection(end);
                    }
                }, 200);
            }
        }
    }

    /**
     * Sharing is allowed when no person is known; otherwise the person's own share flag decides.
     */
    public boolean ifCanRelayOrShare() {
        if (personDetail == null) {
            return true;
        } else {
            return personDetail.isCanShare();
        }
    }

    /**
     * Deletes locally first, removes the row from the adapter, and then asks the server to delete
     * the message. A failed local delete is only logged, and a blank msgId skips the local delete,
     * yet in both cases the row is still removed and the request is still sent.
     */
    void deleteMsg(final RecMessageItem recMsg) {
        if (recMsg != null) {
            try {
                if (!StringUtils.isBlank(recMsg.msgId)) {
                    MsgCacheItem.delete("", recMsg);
                    // Also drops the message's to-do status row, so the unread counts queried in
                    // initUnreadNote no longer include it.
                    StoreManager.getInstance().getDb().delete("TodoMsgStatusCacheItem", "msgId=?", new String[]{recMsg.msgId});
                }
            } catch (Exception e) {
                LogUtil.e("ChatActivity", "deleteMsg: " + e.getMessage());
            }
            // The row leaves the list at once and is not put back if the server request fails;
            // only a successful response deletes the image and records the tracking event.
            messageAdapter.deleteItem(recMsg);
            DelMessageRequest delMessageRequest = new DelMessageRequest();
            delMessageRequest.setGroupId(groupId);
            delMessageRequest.setMsgId(recMsg.msgId);
            delMessageRequest.setPublicId(publicId);
            NetInterface.doSimpleHttpRemoter(delMessageRequest, new DelMessageResponse(), new AsynCallback<Response>() {

                @Override
                public void callback(Response res) {
                    if (res.isOk()) {
                        messageAdapter.deleteImage(recMsg);
                        TrackUtil.traceEvent(ChatMsgTodoActivity.this, "msg_del");
                    }
                }

            });
        }

    }

    /**
     * Clears the current group id on EcLite that onCreate and onResume set, then returns a result
     * intent to the caller.
     */
    @Override
    public void finish() {

        EcLite.setCurrentGroupId("");

        // When onCreate did not complete, the adapter may not exist, so the activity closes
        // without a result.
        if (!isInitValues) {
            super.finish();
            return;
        }

        Intent result = new Intent();

        result.putExtra("groupId", groupId);
        result.putExtra("groupName", title);
        // Unread count is always reported as 0, and the unread count is cleared in the cache after
        // super.finish.
        result.putExtra("unreadCount", 0);
        // With an empty adapter there is no last message, and the result carries only group id,
        // name and unread count.
        RecMessageItem msg = messageAdapter.getLastMessage();
        if (msg != null) {
            result.putExtra("lastMessageId", msg.msgId);
            result.putExtra("lastMessageSendTime", msg.sendTime);
        }
        setResult(RESULT_OK, result);

        ActivityUtils.hideInputManager(this);
        super.finish();
        // showType is 3 for a public account group and 0 otherwise; XTMessageDataHelper gets it
        // together with publicId to clear the unread count for the right kind of group.
        int showType = 0;
        if (!TextUtils.isEmpty(publicId)) {
            showType = 3;
        }
        XTMessageDataHelper mtMessageDataHelper = new XTMessageDataHelper(this, showType, publicId);
        ActivityIntentTools.clearUnreadCount(this, mtMessageDataHelper, groupId);
    }

    private void gotoPublicInfoActivity(PersonDetail person) {
        if (person == null || person.hasOpened < 0)
            return;
        Intent intent = new Intent();
        intent.setClass(this, PublicInfoActivity.class);
        intent.putExtra("userId", person.id);
        intent.putExtra("header", person);
        intent.putExtra("isFromChat", true);
        if (group != null) {
            intent.putExtra("groupId", group.groupId);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Loads a window of cached messages around the selected message in the background and shows it
     * with the selected row on screen. If the cache holds no messages, datas stays null and
     * success closes the activity.
     */
    private void jumpToMsg(String selectedMsgid) {
        final String selectedId = selectedMsgid;
        if (selectedId == null) {
            return;
        }

        taskId = TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<com.dornemex.eas.eclite.ui.utils.T>() {

            List<RecMessageItem> datas;
            int index = 0;

            @Override
            public void success(com.dornemex.eas.eclite.ui.utils.T data) {
                if (datas == null) {
                    ChatMsgTodoActivity.this.finish();
                } else {
                    // Replaces whatever the list held, then sets loadSize to the new row count so
                    // paging on scroll continues after these rows.
                    messageAdapter.changeDataList(datas);
                    listview.setSelection(index);
                    loadSize = messageAdapter.getCount();
                }
            }

            @Override
            public void run(com.dornemex.eas.eclite.ui.utils.T data) throws AbsException {
                // Reuses the static cache when an earlier call filled it; onCreate empties it
                // first, so the first jump reads from Cache.
                if (mAllMsgCache == null || mAllMsgCache.isEmpty()) {
                    mAllMsgCache = Cache.queryAllMsg(groupId);
                }
                if (mAllMsgCache == null || mAllMsgCache.isEmpty()) {
                    return;
                }

                datas = new LinkedList<RecMessageItem>();
                datas.addAll(mAllMsgCache);

                if (datas == null || datas.isEmpty()) {
                    return;
                }
                List<RecMessageItem> twentyDatas = new LinkedList<RecMessageItem>();
                int size = datas.size();
                if (size > 20) {
                    // Walks from the newest end and inserts at the front, so the last 20 keep
                    // cache order; with 25 messages this copies indices 24 down to 5.
                    for (int i = size - 1; i >= size - 20; i--) {
                        RecMessageItem cache = datas.get(i);
                        twentyDatas.add(0, cache);
                    }
                } else {
                    twentyDatas.addAll(datas);
                }

                // Drops messages before the selected one; if the id is never found the list ends
                // empty and the last-20 branch below is taken with index 0.
                while (!datas.isEmpty()) {
                    RecMessageItem msg = datas.get(0);
                    if (msg.msgId.equals(selectedId)) {
                        break;
                    } else {
                        datas.remove(0);
                    }
                }
                // Example with 50 cached messages: selected at position 10 leaves 40, so those 40
                // are shown from index 0; selected at position 45 leaves 5, so the last 20
                // (positions 30 to 49) are shown and index becomes 15.
                if (datas.size() > 20) {
                    index = 0;
                } else {
                    datas.clear();
                    datas.addAll(twentyDatas);
                    for (int i = 0; i < datas.size(); i++) {
                        if (selectedId.equals(datas.get(i).msgId)) {
                            index = i;
                            break;
                        }
                    }
                }
            }

            @Override
            public void fail(com.dornemex.eas.eclite.ui.utils.T data, AbsException exception) {
            }
        });
    }


    /**
     * Sets the to-do title and a filter button on the right. Left closes an open filter panel
     * first, then tries checkThirdJump, and only then finishes; right toggles the panel.
     */
    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle(com.melvenix.client.R.string.undo_title);

        mTitleBar.setRightBtnStatus(View.VISIBLE);
        mTitleBar.setRightBtnText(com.melvenix.client.R.string.shaixuan);
        mTitleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFilterView.getVisibility() == View.VISIBLE) {
                    hideFilterView();
                }else if (!checkThirdJump()) {
                    finish();
                }
            }
        });

        mTitleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFilterClick();
            }
        });

    }

    /**
     * 按了过滤按钮的处理方法
     */
    private void onFilterClick() {
        if (mFilterView.getVisibility() == View.GONE) {
            TrackUtil.traceEvent(this, "todo_select");
            pubDatas = TodoMsgStatusCacheItem.loadPubaccMsgs(taskCategory);
            if (taskCategory == TaskCategory.TASKALL) {//全部版块 才可以过滤  @以及待办
                if (atMsgItem == null) {
                    atMsgItem = firstAtItem();
                }
                // pubDatas is a freshly loaded list on each opening, so the mention entry is added
                // once per opening.
                pubDatas.add(0, atMsgItem);
            }

            // Removes at most one entry with a fixed title before the grid is built.
            filterUnusedPub(pubDatas);
            gridAdapter = new LocalpubGridAdapter(this, pubDatas);
            mGridView.setAdapter(gridAdapter);
            mFilterView.setVisibility(View.VISIBLE);
            mFilterAnimationView.setVisibility(View.VISIBLE);
            // More than 4 entries fix the panel height at 230 dp; with 4 or fewer the current
            // height is left as it is.
            if (pubDatas.size() > 4) {
                mFilterAnimationView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, AndroidUtils.Screen.dp2pix(230)));
            }

            // Built on first use and reused; it slides the panel from one full own height above to
            // its place in 200 ms, then turns the right button into a cancel button.
            if (mAppearAnimation == null) {
                mAppearAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
                mAppearAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        mFilterView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mTitleBar.setRightBtnStatus(View.VISIBLE);
                        mTitleBar.setRightBtnText(com.melvenix.client.R.string.btn_cancel);
                    }
                });
                mAppearAnimation.setDuration(200);
            }
            mFilterAnimationView.startAnimation(mAppearAnimation);
        } else {
            hideFilterView();
        }
    }

    /**
     * Slides the panel up by its own height in 200 ms; when that ends it hides the panel, restores
     * the filter label and starts the fade of the backdrop.
     */
    private void hideFilterView() {
        if (mDisappearAnimation == null) {
            mDisappearAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f);
            mDisappearAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mFilterAnimationView.setVisibility(View.GONE);
                    mTitleBar.setRightBtnText(com.melvenix.client.R.string.shaixuan);
                    hideFilterAnimation();
                }
            });
            mDisappearAnimation.setDuration(200);
        }
        mFilterAnimationView.startAnimation(mDisappearAnimation);
    }

    /**
     * Fades the backdrop view from opaque to clear in 100 ms. It is made visible at the start so
     * the fade can be seen, and set to GONE at the end, which is the state onFilterClick tests.
     */
    private void hideFilterAnimation() {
        if (mHideAnimation == null) {
            mHideAnimation = new AlphaAnimation(1.0f, 0.0f);
            mHideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mFilterView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mFilterView.setVisibility(View.GONE);
                }
            });
            mHideAnimation.setDuration(100);
        }
        mFilterView.startAnimation(mHideAnimation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.melvenix.client.R.layout.fag_xtchat_todomsg);

        // Both filter titles must be set before initGridView and the first load, which compare
        // against them.
        TODO_MSG_AT = "@"+getResources().getString(com.melvenix.client.R.string.mention);
        TODO_MSG_UNDO = getResources().getString(com.melvenix.client.R.string.work_type_todo);
        initActionBar();
        isInitValues = false;

        // Receiver for close, network, share and to-do status events; onDestroy unregisters it
        // only when isInitValues is true.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dornemex.xt.chatactivity_close");
        intentFilter.addAction("light_app_share_chat");
        intentFilter.addAction("com.dornemex.xt.net_state");
        intentFilter.addAction("com.dornemex.network.connect.success");
        intentFilter.addAction("light_app_share");
        intentFilter.addAction("dfine_todomsg_status_changed");
        intentFilter.addAction("todomsg_unread_status_note");
        registerReceiver(myBroadcastReceiver, intentFilter);

        Bundle data = getIntent().getExtras();

        // Parameters come from intent extras, or, without extras, from the query of the data URI.
        if (data != null) {
            groupId = data.getString("groupId");
            msgId = data.getString("msgId");

            EcLite.setCurrentGroupId(groupId);

            publicId = data.getString("publicId");
            userId = data.getString("userId");
            publicUserAvatar = data.getString("publicUserAvatar");
            personDetail = (PersonDetail) data.getSerializable("personDetail");
            tag = data.getString("tag");
            title = data.getString("title");
            taskType = data.getString(TASK_TYPE);
        } else {
            mUri = getIntent().getData();
            // Neither extras nor a data URI: the activity closes at once and the rest of onCreate
            // is skipped.
            if (mUri == null) {
                super.finish();
                return;
            }
            SchemeUtil.isNeedVerifyScheme(this);
            userId = SchemeUtil.getSchemeValueByKey(getIntent().getData(), "userId");
            msgId = SchemeUtil.getSchemeValueByKey(getIntent().getData(), "msgId");
            groupId = SchemeUtil.getSchemeValueByKey(getIntent().getData(), "groupId");
        }

        // Resolves the person from the cache by userId, and falls back to a second lookup whose
        // hit also replaces userId with the person's id.
        if (personDetail == null && userId != null) {
            personDetail = PersonCacheItem.getPersonDetail(userId);
            if (personDetail == null) {
                personDetail = Cache.getPersonByWbUserId(userId);
                if (personDetail != null) userId = personDetail.id;
            }
        }
        // Blank ids become "" so later isBlank checks and the adapter constructor get non-null
        // strings.
        if (StringUtils.isBlank(publicId)) publicId = "";
        if (StringUtils.isBlank(userId)) userId = "";

        group = null;

        // A missing groupId in a non-public chat is derived from the single-chat group of userId;
        // public account groups come from their own cache.
        try {
            if (StringUtils.isBlank(publicId)) {
                if (StringUtils.isBlank(groupId))
                    groupId = Cache.getSingleGroupid(userId);
                if (!StringUtils.isBlank(groupId))
                    group = Cache.loadGroup(groupId);
            } else {
                group = PublicGroupCacheItem.loadGroup(groupId);
            }
        } catch (Exception e) {
            LogUtil.e("ChatActivity", "取Group抱错", e);
            // The activity closes only when a group id was known but loading it threw.
            if (groupId != null && group == null) {
                finish();
                return;
            }
        }

        // Title falls back to the group name, then to the person's name below when it is still
        // blank.
        if (title == null) title = group != null ? group.groupName : "";

        if (group != null && group.groupType == 2) {
            // Group type 2 shows the participant count plus one, counting the current user.
            mTitleBar.setTopTitle(title + "(" + (group.paticipant.size() + 1) + ")");

        } else {
            if (personDetail != null && StringUtils.isBlank(title)) {
                title = personDetail.name;
            }
            initTitleBar();
            // When the selected language code is "en" the title set by initTitleBar stays;
            // otherwise the group or person title replaces it.
            if (UserPrefs.getSelectLanguageCode().equals("en"))
                ;
            else
                mTitleBar.setTopTitle(title);
        }
        notask_layout = (LinearLayout) findViewById(com.melvenix.client.R.id.notask_layout);
        listview = (com.melvenix.android.ui.view.MyTouchListView) findViewById(R.id.listview);

        listview.setFocusable(true);
        listview.setFocusableInTouchMode(true);

        messageAdapter = new XTMessageAdapter(this, publicId, groupId, userId);
        messageAdapter.setPublicUserAvatar(publicUserAvatar);
        messageAdapter.setTimeAsc(false);
        messageAdapter.setMessageSender(null);

        listview.setAdapter(messageAdapter);
        // Pages in more rows when scrolling stops with the last row on screen. Example: loadSize
        // 20 gives limit "20,20", the returned rows are appended and loadSize grows by the number
        // inserted; with loadSize 0 nothing is paged.
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            int visibleItemCount = 0;

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleCount, int totalItemCount) {
                // Kept so the idle check can tell whether the first visible position plus the
                // visible count reaches the row count.
                visibleItemCount = visibleCount; // 记录当前可见的item数量
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 停止同时 listview的最后一条item即是message集合的最后一条，则刷新
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && view.getFirstVisiblePosition() + visibleItemCount >= view
                        .getCount()) {
                    if (loadSize > 0 && canLoadMore) {
                        String limit = loadSize + ",20";
                        List<RecMessageItem> msg = loadTaskFromLocal(limit);
                        int len = messageAdapter.insertToBack(msg);
                        loadSize += len;
                    }
                }
            }
        });

        // Scrolls to the top once the delayed post runs after the current layout pass.
        scrollListviewToPosition(0);
        initGridView();

        // Touches on the list are forwarded to PopupWindowGrid so an open popup menu can react to
        // them.
        listview.setMyTouchEvent(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return PopupWindowGrid.onTouch(v, event);
            }
        });
        // 长按一条：菜单里删除
        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final RecMessageItem msg = messageAdapter.getItem(position);
                final PopupWindowGrid menu = new PopupWindowGrid(ChatMsgTodoActivity.this);
                ShareOtherDialog.ShareItem delete = new ShareOtherDialog.ShareItem();
                delete.textRid = com.melvenix.client.R.string.LONGCLICK_MENU_DELETE;
                delete.iconRid = com.melvenix.client.R.drawable.message_popup_delete;
                delete.clickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        menu.hiddenPopupWindow();
                        deleteMsg(msg);
                    }
                };
                List<ShareOtherDialog.ShareItem> items = new ArrayList<ShareOtherDialog.ShareItem>();
                items.add(delete);
                menu.showPopupWindow(listview, items);
                return true;
            }
        });

        // lastUpdateTime stays null when there is no group id; otherwise it comes from the group
        // cache matching the account type.
        if (!StringUtils.isBlank(groupId)) {
            if (StringUtils.isBlank(publicId)) {
                lastUpdateTime = Cache.getUpdateLastUpdateTime(groupId);
            } else {
                lastUpdateTime = PublicGroupCacheItem.getUpdateLastUpdateTime(groupId);
            }
        }

        if (group != null && group.groupType == 2) {
            mTitleBar.setRightBtnStatus(View.VISIBLE);
            mTitleBar.setRightBtnIcon(com.melvenix.client.R.drawable.selector_common_btn_duoren);
        }

        updateUnreadMark();

        // Initial state of the no-network banner; the receiver updates it on later network
        // broadcasts.
        mNoNetworkToastView = findViewById(com.melvenix.client.R.id.quick_network_failed);
        mNoNetworkToastView.setVisibility(NetworkStateReceiver.isNetworkAvailable()
                ? View.GONE : View.VISIBLE);

        // Empties the static cache so jumpToMsg reads this group's messages instead of a list left
        // by another instance.
        if (mAllMsgCache != null) {
            mAllMsgCache.clear();
            mAllMsgCache = null;
        }

        sendUmengSessionInfo();

        jumpToMsg(msgId);

        // Set before the tab setup so later finish, onPause and onDestroy calls do their full
        // work.
        isInitValues = true;

        initTopMenuViews();
        initUnreadNote();
        // Blank taskType selects all, "undo" pending and "done" done; any other value keeps the
        // pending default.
        if(StringUtils.isBlank(taskType)){
            taskCategory = TaskCategory.TASKALL;
        }else {
            if ("undo".equals(taskType)) {
                taskCategory = TaskCategory.TASKDAIBAN;
            } else if ("done".equals(taskType)) {
                taskCategory = TaskCategory.TASKYIBAN;
            }
        }
        setChooseCategory(taskCategory);      
    }

    private void initUnreadNote() {
        new AsyncTask<Integer, Integer, Integer[]>() {
            @Override
            protected Integer[] doInBackground(Integer... params) {
                Integer[] unReadCount = new Integer[2];
                Cursor cursordaiban = StoreManager.getInstance().getDb()
                        .rawQuery("select count(*) as unreadCount from TodoMsgStatusCacheItem WHERE (todoStatus is not null and todoStatus <> '') and readStatus =0;", null);
                Cursor cursorall = StoreManager.getInstance().getDb()
                        .rawQuery("select count(*) as unreadCount from TodoMsgStatusCacheItem WHERE (todoStatus is  null or todoStatus = '') and readStatus =0;", null);
                // count(*) returns one row, so each loop sets its slot once and both slots are
                // filled before onPostExecute unboxes them.
                while (cursordaiban.moveToNext()) {
                    unReadCount[0] = cursordaiban.getInt(cursordaiban.getColumnIndex("unreadCount"));
                }
                while (cursorall.moveToNext()) {
                    unReadCount[1] = cursorall.getInt(cursorall.getColumnIndex("unreadCount"));
                }
                return unReadCount;
            }

            @Override
            protected void onPostExecute(Integer[] unReadCount) {
                if (unReadCount[0] > 0) {
                    task_daiban_has_unread.setVisibility(View.VISIBLE);
                } else {
                    task_daiban_has_unread.setVisibility(View.GONE);
                }
                if (unReadCount[1] > 0) {
                    task_all_has_unread.setVisibility(View.VISIBLE);
                } else {
                    task_all_has_unread.setVisibility(View.GONE);
                }
                super.onPostExecute(unReadCount);
            }
        }.execute();

    }

    /**
     * Binds the tab views, routes their clicks to onClick, and starts a first load with the
     * current category.
     */
    private void initTopMenuViews() {

        task_menu_layout = (LinearLayout) findViewById(com.melvenix.client.R.id.task_menu_layout);
        tv_task_daiban = (TextView) findViewById(com.melvenix.client.R.id.tv_task_daiban);
        tv_task_yiban = (TextView) findViewById(com.melvenix.client.R.id.tv_task_yiban);
        tv_task_all = (TextView) findViewById(com.melvenix.client.R.id.tv_task_all);
        layout_task_daiban = (LinearLayout) findViewById(com.melvenix.client.R.id.layout_task_daiban);
        layout_task_yiban = (LinearLayout) findViewById(com.melvenix.client.R.id.layout_task_yiban);
        layout_task_all = (LinearLayout) findViewById(com.melvenix.client.R.id.layout_task_all);
        task_all_has_unread = (ImageView) findViewById(com.melvenix.client.R.id.task_all_has_unread);
        task_daiban_has_unread = (ImageView) findViewById(com.melvenix.client.R.id.task_daiban_has_unread);
        line_task_daiban = findViewById(com.melvenix.client.R.id.line_task_daiban);
        line_task_yiban = findViewById(com.melvenix.client.R.id.line_task_yiban);
        line_task_all = findViewById(com.melvenix.client.R.id.line_task_all);


        layout_task_daiban.setOnClickListener(this);
        layout_task_yiban.setOnClickListener(this);
        layout_task_all.setOnClickListener(this);

        changeTaskLineStatue();
    }

    @Override
    public void onClick(View v) {
        // Switching tabs clears the app filter, so the new tab lists all of its messages.
        mChooseTitle = "";
        switch (v.getId()) {
            case com.melvenix.client.R.id.layout_task_daiban:
                taskCategory = TaskCategory.TASKDAIBAN;
                setChooseCategory(TaskCategory.TASKDAIBAN);
                break;
            case com.melvenix.client.R.id.layout_task_yiban:
                taskCategory = TaskCategory.TASKYIBAN;
                setChooseCategory(TaskCategory.TASKYIBAN);
                break;
            case com.melvenix.client.R.id.layout_task_all:
                taskCategory = TaskCategory.TASKALL;
                setChooseCategory(TaskCategory.TASKALL);
                break;
        }
    }

    /**
     * Resets paging and the saved scroll row, marks the given tab with its underline and highlight
     * colour, and reloads. Only the parameter styles the tabs; loading reads the taskCategory
     * field, which is why callers assign the field first.
     */
    private void setChooseCategory(TaskCategory taskCategory) {
        firstVisiableViewIndex = 0;
        loadSize = 0;
        line_task_daiban.setVisibility(taskCategory == TaskCategory.TASKDAIBAN ? View.VISIBLE : View.INVISIBLE);
        line_task_yiban.setVisibility(taskCategory == TaskCategory.TASKYIBAN ? View.VISIBLE : View.INVISIBLE);
        line_task_all.setVisibility(taskCategory == TaskCategory.TASKALL ? View.VISIBLE : View.INVISIBLE);

        tv_task_daiban.setTextColor(getResources().getColor(taskCategory == TaskCategory.TASKDAIBAN ? com.melvenix.client.R.color.guide_fc5 : com.melvenix.client.R.color.secondary_fc2));
        tv_task_yiban.setTextColor(getResources().getColor(taskCategory == TaskCategory.TASKYIBAN ? com.melvenix.client.R.color.guide_fc5 : com.melvenix.client.R.color.secondary_fc2));
        tv_task_all.setTextColor(getResources().getColor(taskCategory == TaskCategory.TASKALL ? com.melvenix.client.R.color.guide_fc5 : com.melvenix.client.R.color.secondary_fc2));

        changeTaskLineStatue();
    }

    private String taskType;

    /**
     * Reloads the list in the background and keeps the scroll position. The synchronized lock
     * covers only scheduling the task, not the load itself.
     */
    private synchronized void changeTaskLineStatue() {

        TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {
            List<RecMessageItem> datas;

            @Override
            public void success(Object data) {
                // The first visible row is read before the data is swapped, so the list returns to
                // the same row after the 300 ms delayed scroll.
                ChatMsgTodoActivity.this.firstVisiableViewIndex = listview
                        .getFirstVisiblePosition();//记住下标

                messageAdapter.changeDataList(datas);
                loadSize = messageAdapter.getCount();
                scrollListviewToPosition(firstVisiableViewIndex);
                // An empty result hides the list and shows the no-task layout instead.
                if (loadSize == 0) {
                    listview.setVisibility(View.GONE);
                    notask_layout.setVisibility(View.VISIBLE);
                } else {
                    listview.setVisibility(View.VISIBLE);
                    notask_layout.setVisibility(View.GONE);
                }

            }

            @Override
            public void run(Object data) throws AbsException {
                // Reloads as many rows as are already loaded, so after paging to 60 rows a refresh
                // loads 60 again; with nothing loaded, the first page is 20 rows.
                String s = loadSize > 0 ? String.valueOf(loadSize) : "20";
                datas = loadTaskFromLocal(s);
            }

            @Override
            public void fail(Object data, AbsException exception) {

            }
        });

        // Runs right away, before the load finishes: the tab bar is hidden while the pending
        // filter is chosen.
        if (TODO_MSG_UNDO.equals(mChooseTitle)) {
            task_menu_layout.setVisibility(View.GONE);
        } else {
            task_menu_layout.setVisibility(View.VISIBLE);
        }

    }

    private List<RecMessageItem> loadTaskFromLocal(String limit) {
        List<RecMessageItem> datas;
        Set<String> tmpSet = new HashSet<>();
        if (StringUtils.isBlank(mChooseTitle)) {
            datas = Cache.loadTodoMsgFromCache(groupId, taskCategory, limit);
        } else if (TODO_MSG_UNDO.equals(mChooseTitle)) {
            tmpSet.add("undo");
            datas = TodoMsgStatusCacheItem.loadMsgByTodoStatus(groupId, tmpSet);
        } else {
            tmpSet.add(mChooseTitle);
            datas = TodoMsgStatusCacheItem.loadMsgByTitle(groupId, taskCategory, tmpSet, limit);
        }
        // The chosen filter is saved on every load, blank included.
        AppPrefs.setTodoFilter(mChooseTitle);
        // Only the mention title adds the mention messages, appended after the rows loaded by
        // title.
        if (tmpSet.contains(TODO_MSG_AT)) {
            List<RecMessageItem> atMsgs = TodoMsgStatusCacheItem.loadTodoAtMsgs(taskCategory, limit);
            if (atMsgs != null && !atMsgs.isEmpty())
                datas.addAll(atMsgs);
        }
        return datas;
    }

    /**
     * Builds the filter grid once in onCreate, here always with the mention entry first whatever
     * the tab, and wires a tap on the backdrop to close the panel.
     */
    private void initGridView() {

        mGridView = (GridView) findViewById(R.id.user_main_gridview);
        pubDatas = TodoMsgStatusCacheItem.loadPubaccMsgs(taskCategory);
        if (atMsgItem == null) {
            atMsgItem = firstAtItem();
        }
        pubDatas.add(0, atMsgItem);
        filterUnusedPub(pubDatas);

        mFilterView = findViewById(com.melvenix.client.R.id.ll_filter);
        mFilterAnimationView = findViewById(com.melvenix.client.R.id.ll_filter_animation);
        mFilterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFilterView();
            }
        });
        gridAdapter = new LocalpubGridAdapter(this, pubDatas);
        mGridView.setAdapter(gridAdapter);

    }

    /**
     * 手机上点击了返回
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isHandler = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mFilterView.getVisibility() == View.VISIBLE) {
                hideFilterView();
                isHandler = true;
            }else if (checkThirdJump()) {
                isHandler = true;
            }
        }
        if (!isHandler) {
            isHandler = super.onKeyDown(keyCode, event);
        }

        return isHandler;
    }

    /**
     * 判断第三方分享跳转, 如果跳转了，返回true
     *
     * @return true 跳转了，不处理原返回事件; false 正常处理返回事件
     */
    private boolean checkThirdJump() {
        // Applies only to activities opened from a data URI with the chat scheme prefix that
        // carries a non-empty token; the share result screen then opens and the back press is
        // consumed.
        if (mUri != null && mUri.toString().startsWith("cloudhub://chat")) {
            String token = SchemeUtil.getSchemeValueByKey(mUri, "token");
            if (!TextUtils.isEmpty(token)) {
                Intent dialog = new Intent();
                dialog.setData(mUri);
                dialog.setClass(ChatMsgTodoActivity.this, DialogShareSuccessActivity.class);
                startActivity(dialog);
                return true;
            }
        }
        return false;
    }

    /**
     * The jump task and the static cache are dropped whatever happened in onCreate; fetcher,
     * receiver and crouton teardown run only after a full onCreate.
     */
    @Override
    protected void onDestroy() {
        if (taskId != -1) {
            TaskManager.getInstance().getConcurrentEngineManager().cancelById(taskId, true);
        }
        if (mAllMsgCache != null) {
            mAllMsgCache.clear();
            mAllMsgCache = null;
        }
        super.onDestroy();
        if (isInitValues) {
            if (loadWindow != null) {
                loadWindow.dismiss();
                loadWindow = null;
            }
            this.messageFetcher.destroyFetcher();
            unregisterReceiver(myBroadcastReceiver);
            ImageUitls.cleanUnusedBitmapCache();

            if (mMentionTimer != null) {
                mMentionTimer.cancelTimer();
            }
            TaskManager.getInstance().getConcurrentEngineManager().cancelById(mMentionTaskId, true);
            TaskManager.getInstance().getConcurrentEngineManager().cancelById(mFavorTaskId, true);
            TopMentionCrouton.hideMention(mMentionCrouton);
            TopFavorCrouton.hideMention(mFavorCrouton);
            TodoMsgStatusUtil.get().clear();
        }

    }

    /**
     * Stops the fetcher so its callbacks are ignored and its listeners removed while paused;
     * onResume starts it again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isInitValues) {
            EContactApplication.activityPaused();
            messageFetcher.destroyFetcher();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        EcLite.setCurrentGroupId(groupId);
        EContactApplication.activityResumed();
        messageFetcher.startFetcher();
    }

    /**
     * Applies a group received from the server. The title is set through the handler so it runs on
     * the main thread, and a disabled group stops the fetcher.
     */
    private void reInitUI(Group g) {
        if (g == null)
            return;
        group = g;
        handler.post(new Runnable() {

            @Override
            public void run() {
                title = group.groupName;
                if (group != null && group.groupType == 2) {
                    mTitleBar.setTopTitle(ChatMsgTodoActivity.this.getResources().getString(com.melvenix.client.R.string.chat_people_count, title, group.paticipant.size() + 1));
                } else {
                    mTitleBar.setTopTitle(title);
                }
                if (group != null && !group.isEnable()) {
                    messageFetcher.destroyFetcher();
                }
            }
        });
    }

    /**
     * Selects the row after a 300 ms delay, letting pending adapter changes take effect first,
     * then clears list focus.
     */
    private void scrollListviewToPosition(final int position) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listview.setSelection(position);
                listview.clearFocus();
            }
        }, 300);

    }

    private SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private void updateUnreadMark() {
        boolean disable = true;
        if (disable) {
            return;
        } else {
            final TextView tv = (TextView) findViewById(R.id.unread_count);
            tv.post(new Runnable() {

                @Override
                public void run() {
                    tv.setVisibility(View.GONE);
                    if (!"XT-10000".equals(userId) && group != null && group.groupType != 3) {
                        int num = GroupCacheItem.getUnreadGroupCount(group.groupId, tag);
                        if (num > 0) {
                            tv.setText(num + "");
                            tv.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        }
    }

    /**
     * Short toast that the network is unavailable; the handler shows it for message code 20.
     */
    private void toastShow() {
        com.dornemex.eas.eclite.ui.utils.T.showShort(this, this.getResources().getString(com.melvenix.client.R.string.network_unavailable));
    }

    /**
     * Records a session-open tracking event labelled by group kind: type 2, type 1 or public
     * account; other groups send nothing.
     */
    private void sendUmengSessionInfo() {
        if (group == null)
            return;
        if (group.groupType == 2) {
            TrackUtil.traceEvent(this, "session_open", "多人消息");
        } else if (group.groupType == 1) {
            TrackUtil.traceEvent(this, "session_open", "单人消息");
        } else if (group.isPublicAccount()) {
            TrackUtil.traceEvent(this, "session_open", "公共号消息");
        }
    }

    private void initTopFavorCrouton(Group group, RecMessageItem msg) {
        if (group == null || msg == null) {
            TopFavorCrouton.hideMention(mFavorCrouton);
            return;
        }
        if (group.groupType == 1) {
            if (mFavorCrouton == null) {
                mFavorCrouton = new TopFavorCrouton(this);
            }
            mFavorCrouton.hideMention();
            mFavorCrouton.showMention(group, msg, personDetail, new TopFavorCrouton.TopFavorListener() {
                @Override
                public void onFavorClick(Group group, RecMessageItem msg, PersonDetail person) {
                    GetMsgManager.getInstance().remoteFavorite(ChatMsgTodoActivity.this, person);
                }
            });
        }
    }

    private void checkFavorTips(final Group group, final RecMessageItem favorMsg) {
        if (group == null || group.groupType != 1 || favorMsg == null)
            return;
        if (personDetail == null && group.paticipant != null && !group.paticipant.isEmpty()) {
            personDetail = group.paticipant.get(0);
        }
        if (personDetail != null && !personDetail.isFavorited()) {
            listview.post(new Runnable() {
                @Override
                public void run() {
                    initTopFavorCrouton(group, favorMsg);
                }
            });
        }
    }

    /**
     * Opens a menu link. A menu with an appid goes through LightAppJump; otherwise a public
     * account token is requested and, on success, signature parameters are appended to the URL
     * before opening it.
     */
    public void gotoNewsWebViewActivity(final XtMenu xtmenu, final String backName, final RecMessageItem recMsg, final Group group) {
        if (!StringUtils.isStickBlank(xtmenu.getAppid())) {
            LightAppJump.getTicketAndJumpFromPublic(this, xtmenu, backName, recMsg, group);
        } else {
            final GetPubTokenRequest req = new GetPubTokenRequest();
            req.setDeviceid(shellContext.getDeviceID());
            // Without a menu id the request uses the fixed id "pubmessagelink".
            req.setMenuid(!StringUtils.isStickBlank(xtmenu.getId()) ? xtmenu.getId() : "pubmessagelink");
            req.setOpentoken(HttpRemoter.openToken);
            req.setOpenid(Me.get().oId);
            // The public account id comes from the group's first participant, or from userId when
            // the group has none.
            if (group != null && group.paticipant != null && group.paticipant.size() > 0) {
                req.setPubaccid(group.paticipant.get(0).id);
            } else {
                req.setPubaccid(userId);
            }
            NetInterface.doSimpleHttpRemoter(req, new GetPubTokenResponse(), new AsynCallback<Response>() {
                @Override
                public void callback(Response r) {
                    // If the token request fails, the bare URL is still opened when the menu has
                    // one; otherwise the error is shown in an alert.
                    if (!r.isOk()) {
                        if (!StringUtils.isBlank(xtmenu.getUrl())) {
                            LightAppJump.gotoNewsWebViewActivity(ChatMsgTodoActivity.this, xtmenu.getUrl(), backName, xtmenu.getName(), recMsg, group);
                        } else {
                            ShellDialogUtils.alert(ChatMsgTodoActivity.this, r.getError());
                        }
                    } else {
                        GetPubTokenResponse resp = (GetPubTokenResponse) r;
                        String url = xtmenu.getUrl();
                        // 拼接开放平台签名参数
                        if (url.contains("?")) {
                            if (url.endsWith("?")) {
                                url = url + "opentoken=" + resp.getOpentoken() + "&nonce=" + resp.getNonce()
                                        + "&timestamp=" + resp.getTimestamp() + "&openid=" + Me.get().oId + "&eid="
                                        + Me.get().open_eid + "&pubaccid=" + req.getPubaccid();
                            } else {
                                url = url + "&opentoken=" + resp.getOpentoken() + "&nonce=" + resp.getNonce()
                                        + "&timestamp=" + resp.getTimestamp() + "&openid=" + Me.get().oId + "&eid="
                                        + Me.get().open_eid + "&pubaccid=" + req.getPubaccid();
                            }
                        } else {
                            url = url + "?opentoken=" + resp.getOpentoken() + "&nonce=" + resp.getNonce()
                                    + "&timestamp=" + resp.getTimestamp() + "&openid=" + Me.get().oId + "&eid="
                                    + Me.get().open_eid + "&pubaccid=" + req.getPubaccid();
                        }
                        LightAppJump.gotoNewsWebViewActivity(ChatMsgTodoActivity.this, url, backName, xtmenu.getName(), recMsg, group);
                    }
                }
            });
        }
    }

    /**
     * Main-thread handler: code 19 only refreshes the list; any other code refreshes and scrolls
     * to the top, and code 20 also shows the network toast.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 19) {
                messageAdapter.notifyDataSetChanged();
            } else {
                if (msg.what == 20) {
                    toastShow();
                }
                messageAdapter.notifyDataSetChanged();
                scrollListviewToPosition(0);
            }
        }

    };

    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Closes only when the broadcast names this activity's group.
            if (intent.getAction().equals("com.dornemex.xt.chatactivity_close")) {
                String groupId_ = intent.getExtras().getString("groupId");
                if (group != null && group.groupId.equals(groupId_)) {
                    finish();
                }
            } else if (intent.getAction().equals("light_app_share_chat")) {
                if (!isFinishing()) {
                    finish();
                }
            } else if (intent.getAction().equals("com.dornemex.xt.net_state")) {
                // The banner follows the current network state each time the state broadcast
                // arrives.
                if (mNoNetworkToastView != null) {
                    if (NetworkStateReceiver.isNetworkAvailable()) {
                        mNoNetworkToastView.setVisibility(View.GONE);
                    } else {
                        mNoNetworkToastView.setVisibility(View.VISIBLE);
                    }
                }
            } else if (intent.getAction().equals("com.dornemex.network.connect.success")) {
                KLog.i("ChatActivity", "[ACTION_NETWORK_CONNECTED]网络连接成功");
                if (mNoNetworkToastView != null && mNoNetworkToastView.getVisibility() != View.GONE) {
                    mNoNetworkToastView.setVisibility(View.GONE);
                }
            } else if (intent.getAction().equals("light_app_share")) {
                if (!isFinishing()) {
                    finish();
                }
            } else if (intent.getAction().equals("dfine_todomsg_status_changed")) {
                changeTaskLineStatue();
                initUnreadNote();
            } else if (intent.getAction().equals("todomsg_unread_status_note")) {
                initUnreadNote();//通知有新待办任务增加 或者完成 
            }

        }

    };

    /**
     * Wraps the EcLite listeners for this chat. The running flag makes callbacks that arrive after
     * destroyFetcher do nothing.
     */
    private class MessageFetcher {
        private AtomicBoolean running = new AtomicBoolean(true);
        private AtomicBoolean fetching = new AtomicBoolean(false);

        /**
         * Group list callback for ordinary groups. A successful response while the no-network
         * banner is shown broadcasts a connection success, which the receiver uses to hide the
         * banner; the matching group then refreshes the title.
         */
        private EcLiteMessageCallback getGroupListListener = new EcLiteMessageCallback() {
            @Override
            public void callback(Response r) {
                if (running.get()) {
                    GroupListResponse resp = (GroupListResponse) r;
                    fetching.set(false);
                    if (resp.isOk()) {
                        if (!isFinishing() && mNoNetworkToastView != null && mNoNetworkToastView.getVisibility() != View.GONE) {
                            sendBroadcast(new Intent("com.dornemex.network.connect.success"));
                        }
                        List<Group> groups = resp.getGroups();
                        for (Group g : groups) {
                            if (g.groupId.equals(groupId)) {
                                reInitUI(g);
                                break;
                            }
                        }
                        updateUnreadMark();
                    }
                }
            }

            @Override
            public int getType() {
                return 2;
            }
        };

        /**
         * Same as the ordinary group listener but for public account group lists, and without the
         * unread mark update.
         */
        private EcLiteMessageCallback getPublicAccountGroupListListener = new EcLiteMessageCallback() {
            @Override
            public void callback(Response r) {
                if (running.get()) {
                    com.dornemex.eas.eclite.message.publicaccount.GroupListResponse resp = (com.dornemex.eas.eclite.message.publicaccount.GroupListResponse) r;
                    fetching.set(false);
                    if (resp.isOk()) {
                        if (!isFinishing() && mNoNetworkToastView != null && mNoNetworkToastView.getVisibility() != View.GONE) {
                            sendBroadcast(new Intent("com.dornemex.network.connect.success"));
                        }
                        List<Group> groups = resp.getGroups();
                        for (Group g : groups) {
                            if (g.groupId.equals(groupId)) {
                                reInitUI(g);
                                break;
                            }
                        }
                    }
                }
            }

            @Override
            public int getType() {
                return 7;
            }
        };

        private EcLiteMessageCallback getMessageListListener = new EcLiteMessageCallback() {
            @Override
            public void callback(Response r) {
                if (running.get()) {
                    RecordTimelineResponse resp = (RecordTimelineResponse) r;
                    doRecordTimelineResponse(resp);
                }
            }

            @Override
            public int getType() {
                // Listens for type 3 messages in ordinary chats and type 8 in public account
                // chats.
                return StringUtils.isBlank(publicId) ? 3 : 8;
            }
        };

        /**
         * Removes the listener matching publicId, the same one startFetcher added.
         */
        public void destroyFetcher() {
            running.set(false);
            EcLite.removeListener(getMessageListListener);
            if (StringUtils.isBlank(publicId))
                EcLite.removeListener(getGroupListListener);
            else
                EcLite.removeListener(getPublicAccountGroupListListener);
        }

        private void doRecordTimelineResponse(RecordTimelineResponse resp) {
            fetching.set(false);
            // Reloads when the timeline response succeeded and either carries no group id or names
            // this group.
            if (resp.isOk() && (resp.getGroupId() == null || resp.getGroupId().equals(groupId))) {
                changeTaskLineStatue();
            }
        }

        /**
         * Clears pending get-message work on EcLite, registers the listeners, and starts the
         * remote fetch in the background; results come back only through the listeners.
         */
        public void startFetcher() {
            running.set(true);
            EcLite.removeAllGetMsgMessage();
            EcLite.addListener(getMessageListListener);
            if (StringUtils.isBlank(publicId)) {
                EcLite.addListener(getGroupListListener);
                TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {

                    @Override
                    public void success(Object data) {
                    }

                    @Override
                    public void run(Object data) throws AbsException {
                        GetMsgManager.getInstance().remoteGetMessageList(groupId, userId, lastUpdateTime, group);
                    }

                    @Override
                    public void fail(Object data, AbsException exception) {
                    }
                });
            } else {
                EcLite.addListener(getPublicAccountGroupListListener);
                TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {

                    @Override
                    public void success(Object data) {
                    }

                    @Override
                    public void run(Object data) throws AbsException {
                        GetMsgManager.getInstance().remoteGetPublicAccountMessageList(groupId, publicId, lastUpdateTime);
                    }

                    @Override
                    public void fail(Object data, AbsException exception) {
                    }
                });
            }
        }
    }

    /**
     * Grid adapter for the filter entries; it keeps the list it is given rather than a copy, so it
     * shares pubDatas.
     */
    class LocalpubGridAdapter extends BaseAdapter {
        private Context mContext;
        private List<RecMessageItem> mPortalModels = new ArrayList<RecMessageItem>();

        public LocalpubGridAdapter(Context context, List<RecMessageItem> mList) {
            mContext = context;
            mPortalModels = mList;
        }

        @Override
        public int getCount() {
            return mPortalModels != null ? mPortalModels.size() : 0;
        }

        @Override
        public RecMessageItem getItem(int position) {
            return mPortalModels != null ? mPortalModels.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final RecMessageItem item = mPortalModels.get(position);
            // Each entry needs at least one attachment; the first one provides appid, title and
            // picture.
            final MessageAttach attach = item.param.get(0);
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(com.melvenix.client.R.layout.todo_pub_grid_item, null);
                viewHolder = new ViewHolder();
                viewHolder.app_log_iv = (ImageView) convertView.findViewById(R.id.ic_app_ico);
                viewHolder.app_name_tv = (TextView) convertView.findViewById(R.id.ic_app_name);
                viewHolder.app_layout = (FrameLayout) convertView.findViewById(R.id.iv_app_layout);
                viewHolder.app_icon_layout = (LinearLayout) convertView.findViewById(com.melvenix.client.R.id.app_icon_layout);
                
                viewHolder.checkIv = (ImageView) convertView.findViewById(com.melvenix.client.R.id.iv_check);
                // The check mark is set only when a new row view is inflated; a recycled view
                // keeps the mark it already had.
                if (mChooseTitle != null && mChooseTitle.equals(attach.title)) {
                    viewHolder.checkIv.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.checkIv.setVisibility(View.INVISIBLE);
                }
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.app_layout.setTag(item);
            if (item != null) {
                viewHolder.app_name_tv.setVisibility(View.VISIBLE);
                viewHolder.app_layout.setOnLongClickListener(null);

                // Mention and pending entries use bundled icons; other entries load their picture
                // URL with a default icon.
                if (TODO_MSG_APPID.equals(attach.appid)) {
                    ImageLoaderUtils.displayImage(mContext, "", viewHolder.app_log_iv, com.melvenix.client.R.drawable.app_btn_at_nor, false, 90);
                } else if (TODO_MSG_UNDO_APPID.equals(attach.appid)) {
                    ImageLoaderUtils.displayImage(mContext, "", viewHolder.app_log_iv,
                            com.melvenix.client.R.drawable.app_local_undo
                            , false, 90);
                } else {
                    ImageLoaderUtils.displayImage(mContext, attach.picUrl,
                            viewHolder.app_log_iv, com.melvenix.client.R.drawable.app_img_app_normal, false, 90);
                }
                viewHolder.app_name_tv.setText(attach.title);
                viewHolder.app_layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the chosen entry keeps the filter and only closes the panel.
                        // Another entry becomes the filter, empties the static cache and reloads
                        // the current tab; an entry without a title only closes the panel.
                        if (mChooseTitle != null && mChooseTitle.equals(attach.title)) {
                            hideFilterView();
                        } else {
                            mChooseTitle = attach.title;
                            if (mChooseTitle == null) {
                                hideFilterView();
                            } else {
                                if (mAllMsgCache != null) mAllMsgCache.clear();
                                setChooseCategory(taskCategory);
                                hideFilterView();
                            }
                        }

                    }
                });
            }
            
            return convertView;
        }

        class ViewHolder {
            LinearLayout app_icon_layout;
            FrameLayout app_layout;
            ImageView app_log_iv;    // 应用图标
            TextView app_name_tv;    // 应用名称
            ImageView checkIv;
        }

    }


    /**
     * 构造“@我的”过滤项
     */
    private RecMessageItem firstAtItem() {
        RecMessageItem item = new RecMessageItem();
        item.param = new ArrayList<MessageAttach>(1);
        MessageAttach attach = new MessageAttach();
        attach.appid = TODO_MSG_APPID;
        attach.title = TODO_MSG_AT;
        item.param.add(attach);
        return item;
    }

    private RecMessageItem undoMsgItemFilter() {
        RecMessageItem item = new RecMessageItem();
        item.param = new ArrayList<MessageAttach>(1);
        MessageAttach attach = new MessageAttach();
        attach.title = TODO_MSG_UNDO;
        attach.appid = TODO_MSG_UNDO_APPID;
        item.param.add(attach);
        return item;
    }

    /**
     * Removes at most one entry, the first whose first attachment has the fixed title, and returns
     * right after removing it.
     */
    private void filterUnusedPub(List<RecMessageItem> datas) {
        if (datas == null || datas.isEmpty()) {
            return;
        }
        for (int i = 0; i < datas.size(); i++) {
            RecMessageItem item = datas.get(i);
            if (item.param != null && !item.param.isEmpty()) {
                if ("微信红包".equals(item.param.get(0).title)) {//过滤微信红包
                    datas.remove(i);
                    return;
                }

            }
        }
    }

    /**
     * Chooses the tab from the push message in the new intent: blank status selects all, "undo"
     * pending, "done" done, and other values keep the current tab. mChooseTitle is left as it was,
     * so an active app filter stays in force.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        BaiduPushMessage message = (BaiduPushMessage)intent.getSerializableExtra("NOTIFICATION_BAIDU_PUSH_MESSAGE");
        if(StringUtils.isBlank(message.todoPriStatus)){
        	 taskCategory = TaskCategory.TASKALL;
        }else {
         if ("undo".equals(message.todoPriStatus)) {
             taskCategory = TaskCategory.TASKDAIBAN;
         } else if ("done".equals(message.todoPriStatus)) {
             taskCategory = TaskCategory.TASKYIBAN;
         }
        }
        setChooseCategory(taskCategory);
	}
}
