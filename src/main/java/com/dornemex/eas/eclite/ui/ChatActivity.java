/*
 * Shows one conversation, which may be a single chat, a group chat or a public account, and lets
 * the user send text, files, images and emotions. onCreate resolves groupId, userId and publicId
 * from intent extras or a URI, then loads the Group from the caches. It wires the list, input and
 * menus, and starts a background load of cached messages into the static mAllMsgCache and the
 * adapter. MessageFetcher registers EcLite callbacks in onResume and removes them in onPause. Send
 * results and message-list responses lead to a remote fetch or a reload from cache through
 * loadMessages. finish() hands the caller the group's last message, stores the input as a draft
 * and clears the unread count.
 */
package com.dornemex.eas.eclite.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.melvenix.android.dailog.PopupWindowGrid;
import com.melvenix.android.dailog.ShareOtherDialog;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.domain.KdDirOrFile;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.service.GetMsgManager;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.MultiImageChooseActivity;
import com.melvenix.android.ui.activity.MyFileActivity;
import com.melvenix.android.ui.activity.SearchConversationActivity;
import com.melvenix.android.ui.activity.SelectReplyContactActivity;
import com.melvenix.android.ui.activity.StatusNewActivity;
import com.melvenix.android.ui.activity.TagListActivity;
import com.melvenix.android.ui.agvoice.VoiceMeetingManager;
import com.melvenix.android.ui.model.TagViewModel;
import com.melvenix.android.ui.view.MultExpressionView;
import com.melvenix.android.ui.view.MyTouchListView;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.SchemeUtil;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.cache.PublicGroupCacheItem;
import com.dornemex.eas.eclite.message.GroupListResponse;
import com.dornemex.eas.eclite.message.RecordTimelineResponse;
import com.dornemex.eas.eclite.message.SendResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.service.EcLite;
import com.dornemex.eas.eclite.service.EcLiteMessageCallback;
import com.dornemex.eas.eclite.service.EcLiteMessageWhat;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.support.net.state.NetworkStateReceiver;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会话页：显示一个组（单聊、群聊、公共号）的消息，发送文字与图片，
 * 长按进入多选后可转发所选消息
 */
public class ChatActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Request codes that onActivityResult branches on; only REQ_CHAT_SETTING falls through to the
     * group refresh at the end of that method.
     */
    private static final int REQ_CHAT_SETTING = 1;
    private static final int REQ_AT = 2;
    private static final int REQ_FILE = 3;
    private static final int REQ_SEARCH = 4;
    private static final int REQ_IMAGE = 5;

    /**
     * Set in onCreate and cleared in onDestroy only while it still points to that instance, so an
     * older screen being destroyed does not clear a newer one.
     */
    private static ChatActivity chatActivity;

    /** 当前组的全部消息（搜索会话页也会读写） */
    public static List<RecMessageItem> mAllMsgCache = null;

    /** 标记成功后在底部显示的提示 */
    public View mTagBottom;

    /**
     * Its listeners are registered by startFetcher in onResume and removed by destroyFetcher in
     * onPause.
     */
    private MessageFetcher messageFetcher = new MessageFetcher();
    private XTMessageAdapter messageAdapter;
    private MyTouchListView listview;
    private EditText mInputEt;
    private View mSelectBar;
    private View mNoNetworkToastView;
    private VoiceMeetingManager mVoiceMeetingManager;
    private MultExpressionView mExpressionView;
    PopupWindowGrid popupWindowGrid;

    private String groupId;
    private String userId;
    private String publicId;
    private String msgId;
    private String title;
    private String lastUpdateTime;
    private Group group;
    private PersonDetail personDetail;
    /**
     * Becomes true only after onCreate has built the views and started loading. While false,
     * finish() skips the result, draft and unread steps, and onPause leaves the fetcher alone.
     * finishForNoPerson sets it back to false.
     */
    private boolean isInitValues = false;
    private boolean isSelectMode = false;
    /**
     * Id of the most recent loadMessages task, or -1 if none was started; each call overwrites it,
     * and onDestroy cancels only this one.
     */
    private int taskId = -1;

    public static ChatActivity getChatActivity() {
        return chatActivity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_xtchat);
        chatActivity = this;

        // Extras take precedence over the URI. With neither, the screen closes before any view or
        // receiver is set up, so isInitValues stays false.
        Bundle data = getIntent().getExtras();
        Uri uri = getIntent().getData();
        if (data != null) {
            groupId = data.getString("groupId");
            msgId = data.getString("msgId");
            publicId = data.getString("publicId");
            userId = data.getString("userId");
            title = data.getString("title");
            personDetail = (PersonDetail) data.getSerializable("personDetail");
            // The header extra is used only when it really is a Group; other header objects are
            // ignored here.
            if (data.getSerializable("header") instanceof Group) {
                group = (Group) data.getSerializable("header");
            }
        } else if (uri != null) {
            SchemeUtil.isNeedVerifyScheme(this);
            // A URI launch supplies only userId, msgId and groupId; publicId, title and
            // personDetail stay null until the fallbacks below.
            userId = SchemeUtil.getSchemeValueByKey(uri, "userId");
            msgId = SchemeUtil.getSchemeValueByKey(uri, "msgId");
            groupId = SchemeUtil.getSchemeValueByKey(uri, "groupId");
        } else {
            super.finish();
            return;
        }

        // Looks the person up by id in the person cache first, then by wb user id. When the second
        // lookup hits, userId is replaced by the person's own id so later lookups and sends use
        // that.
        if (personDetail == null && !StringUtils.isBlank(userId)) {
            personDetail = PersonCacheItem.getPersonDetail(userId);
            if (personDetail == null) {
                personDetail = Cache.getPersonByWbUserId(userId);
                if (personDetail != null) userId = personDetail.id;
            }
        }
        // Blank ids become "" so the adapter, intents and the draft key get empty strings rather
        // than null.
        if (StringUtils.isBlank(publicId)) publicId = "";
        if (StringUtils.isBlank(userId)) userId = "";

        try {
            // Without publicId, a single chat may lack a groupId, so it is looked up from userId.
            // For example, if userId "u1" has no single group yet, groupId stays blank and group
            // stays null, so loading and fetching do nothing until a send response supplies the
            // id. A public account group is loaded only when groupId was given.
            if (StringUtils.isBlank(publicId)) {
                if (StringUtils.isBlank(groupId))
                    groupId = Cache.getSingleGroupid(userId);
                if (!StringUtils.isBlank(groupId))
                    group = Cache.loadGroup(groupId);
            } else if (!StringUtils.isBlank(groupId)) {
                group = PublicGroupCacheItem.loadGroup(groupId);
            }
        } catch (Exception e) {
            LogUtil.e("ChatActivity", "取Group抱错", e);
        }
        // Marks this group as current in EcLite; finish() resets it to "" and onResume sets it
        // again.
        EcLite.setCurrentGroupId(groupId);

        if (title == null) {
            // The title falls back to the group name, then the person's name, then "".
            title = group != null ? group.groupName : (personDetail != null ? personDetail.name : "");
        }
        showTitle();

        listview = (MyTouchListView) findViewById(R.id.listview);
        messageAdapter = new XTMessageAdapter(this, publicId, groupId, userId);
        // Ascending order puts the newest message last, which is why loadMessages defaults to the
        // last index.
        messageAdapter.setTimeAsc(true);
        listview.setAdapter(messageAdapter);
        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // In select mode a long press toggles the row's check; otherwise the check is
                // cleared and the per-message menu opens. Returning true consumes the event.
                if (isSelectMode) {
                    listview.setItemChecked(position, !listview.isItemChecked(position));
                } else {
                    listview.setItemChecked(position, false);
                    showMenuOfMsg(position);
                }
                return true;
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Outside select mode a tap must not leave the row checked, since getSelected
                // reads the checked state.
                if (!isSelectMode) {
                    listview.setItemChecked(position, false);
                }
            }
        });

        mInputEt = (EditText) findViewById(R.id.chat_input);
        mSelectBar = findViewById(R.id.chat_select_bar);
        mTagBottom = findViewById(R.id.chat_tag_bottom);
        mNoNetworkToastView = findViewById(R.id.quick_network_failed);
        // Initial state of the no-network banner; the net_state broadcast keeps it updated
        // afterwards.
        mNoNetworkToastView.setVisibility(NetworkStateReceiver.isNetworkAvailable() ? View.GONE : View.VISIBLE);
        findViewById(R.id.chat_send).setOnClickListener(this);
        findViewById(R.id.chat_select_forward).setOnClickListener(this);
        findViewById(R.id.chat_select_merge).setOnClickListener(this);
        findViewById(R.id.chat_more).setOnClickListener(this);
        findViewById(R.id.chat_emoji).setOnClickListener(this);
        // 表情面板（同任务讨论页），点表情包里的表情即发出
        mExpressionView = new MultExpressionView(this, mInputEt, findViewById(android.R.id.content), new LinkedHashMap());
        mExpressionView.setDeleteOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel's delete button sends a simulated DEL key, so the input's own key
                // handling removes the character.
                ActivityUtils.simulateKey(KeyEvent.KEYCODE_DEL);
            }
        });
        mExpressionView.setSendGifExpressionOnClickListener(new MultExpressionView.SendGifExpressionOnClickListener() {
            @Override
            public void onClick(String strTopicId, String fileId, String expression) {
                // Only the fileId and expression text are forwarded; the topic id is not used.
                sendEmotion(fileId, expression);
            }

            @Override
            public void onClick(Uri uri, String fileId) {
            }
        });
        popupWindowGrid = new PopupWindowGrid(this);
        // Touches on the list go through PopupWindowGrid.onTouch, and its return value decides
        // whether the event is consumed.
        listview.setMyTouchEvent(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return PopupWindowGrid.onTouch(v, event);
            }
        });
        mInputEt.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 群聊里输入“@”时选择要提醒的人
                if (count == 1 && s.charAt(start) == '@' && group != null && group.groupType == 2) {
                    Intent intent = new Intent(ChatActivity.this, SelectReplyContactActivity.class);
                    intent.putExtra("groupId", groupId);
                    startActivityForResult(intent, REQ_AT);
                }
            }

            public void afterTextChanged(Editable s) {
            }
        });
        findViewById(R.id.chat_select_cancel).setOnClickListener(this);
        mTagBottom.setOnClickListener(this);

        // Initialised with a group that may be null; the group-list and send callbacks call init
        // again once a group is known.
        mVoiceMeetingManager = new VoiceMeetingManager(this);
        mVoiceMeetingManager.init(group, groupId);
        mVoiceMeetingManager.showVoiceMeettingTip();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dornemex.xt.chatactivity_close");
        intentFilter.addAction("com.dornemex.xt.net_state");
        // Registered only after the early return above, which is why onDestroy unregisters only
        // when listview is non-null.
        registerReceiver(myBroadcastReceiver, intentFilter);

        if (!StringUtils.isBlank(groupId)) {
            // The last update time comes from the public account cache or the normal cache.
            // fetchRemote passes it along so the remote request can start from there.
            lastUpdateTime = StringUtils.isBlank(publicId) ? Cache.getUpdateLastUpdateTime(groupId)
                    : PublicGroupCacheItem.getUpdateLastUpdateTime(groupId);
        }

        // The static list may still hold another conversation's messages; it is emptied before
        // this group's messages are queried.
        if (mAllMsgCache != null) {
            mAllMsgCache.clear();
            mAllMsgCache = null;
        }
        isInitValues = true;
        loadMessages(msgId);

        // Shared text takes precedence over the saved draft. The draft is keyed by groupId and
        // publicId and written back in finish().
        String sharText = getIntent().getStringExtra("sharText");
        if (!StringUtils.isBlank(sharText)) {
            mInputEt.setText(sharText);
        } else {
            mInputEt.setText(ActivityIntentTools.getDraft(this, groupId, publicId));
        }
        // 别的应用分享来的单个文件（ForwardingSelectPresenter 带来的 Uri）：上传后发出
        ArrayList<?> shareObjects = (ArrayList<?>) getIntent().getSerializableExtra("shareObject");
        // Only the first shared object is sent, and only if it is a Uri.
        if (shareObjects != null && !shareObjects.isEmpty() && shareObjects.get(0) instanceof Uri) {
            sendLocalFile((Uri) shareObjects.get(0));
        }
        ArrayList<String> pics = getIntent().getStringArrayListExtra("selectFromGalleryPicDirArr");
        if (pics != null) {
            // Every picked gallery path is sent as its own image message.
            for (String path : pics) {
                sendImage(path);
            }
        }
        if (getIntent().getBooleanExtra("joinVoice", false)) {
            // 新建语音会议（PersonContactsSelectActivity 刚建的群）还没有会议：开一个；推送来的会议已开：加入
            Group header = (Group) getIntent().getSerializableExtra("header");
            // An mCallStatus of 1 on the header, or no header at all, leads to joining. Any other
            // status creates a session using the loaded group, or the header when none was loaded.
            if (header != null && header.mCallStatus != 1) {
                mVoiceMeetingManager.init(group != null ? group : header, groupId);
                mVoiceMeetingManager.createVoiceSession();
            } else {
                mVoiceMeetingManager.joinVoiceSession();
            }
        }
    }

    private void showTitle() {
        // Group chats show the title with the participant list size plus one, so 4 participants
        // display as 5.
        if (group != null && group.groupType == 2) {
            mTitleBar.setTopTitle(getResources().getString(R.string.chat_people_count, title, group.paticipant.size() + 1));
        } else {
            mTitleBar.setTopTitle(title);
        }
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // The right button of the title bar opens the chat settings screen.
        mTitleBar.setRightBtnStatus(View.VISIBLE);
        mTitleBar.setRightBtnIcon(R.drawable.selector_common_btn_duoren);
        mTitleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoChatSetting();
            }
        });
    }

    private void gotoChatSetting() {
        Intent intent = new Intent(this, ChatSettingActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("userId", userId);
        // The settings screen replies under REQ_CHAT_SETTING, which can close this screen or
        // reload the group and messages.
        startActivityForResult(intent, REQ_CHAT_SETTING);
    }

    /**
     * 从本地缓存读出本组的消息，msgId不为空时定位到该消息
     */
    private void loadMessages(final String selectedId) {
        // With no groupId there is nothing cached to show, and no task is started.
        if (StringUtils.isBlank(groupId)) {
            return;
        }
        // run() fills the shared static cache from the database and copies it into a local list.
        // The adapter therefore gets its own list, while mAllMsgCache stays the one other screens
        // read.
        taskId = TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {
            List<RecMessageItem> datas = new LinkedList<RecMessageItem>();

            @Override
            public void run(Object param) throws AbsException {
                mAllMsgCache = Cache.queryAllMsg(groupId);
                if (mAllMsgCache != null) {
                    datas.addAll(mAllMsgCache);
                }
            }

            @Override
            public void success(Object param) {
                // The screen may have been closed while the query ran; in that case the adapter
                // and list are not touched.
                if (isFinishing()) {
                    return;
                }
                messageAdapter.changeDataList(datas);
                // The default is the newest message. With 10 messages and selectedId matching item
                // 3, index becomes 3; with no match it stays 9. With no messages it is -1, and
                // Math.max turns it into 0.
                int index = datas.size() - 1;
                if (selectedId != null) {
                    for (int i = 0; i < datas.size(); i++) {
                        if (selectedId.equals(datas.get(i).msgId)) {
                            index = i;
                            break;
                        }
                    }
                }
                listview.setSelection(Math.max(index, 0));
            }

            @Override
            public void fail(Object param, AbsException exception) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Forward and merge both act on the rows currently checked in select mode.
        int id = v.getId();
        if (id == R.id.chat_send) {
            sendText();
        } else if (id == R.id.chat_select_forward) {
            ActivityIntentTools.gotoPersonContactsSelectAndShare(this, getSelected(), group);
        } else if (id == R.id.chat_select_merge) {
            ActivityIntentTools.gotoShareMergeMsg(this, getSelected(), 0, group);
        } else if (id == R.id.chat_more) {
            showMore();
        } else if (id == R.id.chat_emoji) {
            ActivityUtils.hideInputManager(this);
            if (mExpressionView.isShow()) {
                mExpressionView.hide();
            } else {
                mExpressionView.show(MultExpressionView.SHOW_EXPRESSION_LAYOUT);
            }
        } else if (id == R.id.chat_select_cancel) {
            resetSelectView();
        } else if (id == R.id.chat_tag_bottom) {
            startActivity(new Intent(this, TagListActivity.class));
        }
    }

    /**
     * Every outgoing message is built here or passed through addressed, so the destination fields
     * are set the same way everywhere.
     */
    private SendMessageItem newSendItem(int msgType) {
        SendMessageItem msg = new SendMessageItem();
        msg.msgType = msgType;
        return addressed(msg);
    }

    /** 发往本会话：群组与公共号，单聊时发给对方 */
    private SendMessageItem addressed(SendMessageItem msg) {
        msg.groupId = groupId;
        msg.publicId = publicId;
        // Without a groupId (first message of a single chat), the recipient is the other user.
        // sendListener then takes the groupId from the send response.
        if (StringUtils.isBlank(groupId)) {
            msg.toUserId = userId;
        }
        return msg;
    }

    private void sendText() {
        String text = mInputEt.getText().toString();
        // Whitespace-only input is ignored, but the untrimmed text is what gets sent. For example,
        // "  hi " is sent with msgLen 5.
        if (TextUtils.isEmpty(text.trim())) {
            return;
        }
        SendMessageItem msg = newSendItem(SendMessageItem.TYPE_TEXT);
        msg.content = text;
        msg.msgLen = text.length();
        EcLite.sendMsg(msg);
        mInputEt.setText("");
        TrackUtil.traceEvent(this, "msg_send_text");
    }

    private void sendLocalFile(Uri uri) {
        // The file's path and display name are resolved from the shared Uri.
        String path = ActivityIntentTools.getIntentDataFilePath(this, uri);
        String name = ActivityIntentTools.getIntentDataFileName(this, uri);
        SendMessageItem msg = newSendItem(SendMessageItem.TYPE_SHARE_FILE);
        msg.msgType_disk_file_share = true;
        msg.oriPath = path;
        msg.content = name;
        try {
            // ext is the text after the last dot, so "report.pdf" gives "pdf", while a name
            // without a dot gives the whole name. File.length() is 0 for a missing path, so size
            // would be "0".
            msg.param = new JSONObject().put("name", name).put("ext", name.substring(name.lastIndexOf('.') + 1))
                    .put("size", String.valueOf(new File(path).length())).toString();
        } catch (JSONException e) {
            // On a JSON error param stays unset and the message is still sent.
            LogUtil.e("ChatActivity", "sendLocalFile", e);
        }
        EcLite.sendMsg(msg);
    }

    /** 表情包或自定义表情：按表情图片的 fileId 发出，emojiType 为 original */
    private void sendEmotion(String fileId, String expression) {
        // Sent as a shared image whose content is the expression text and whose picture is
        // referenced by fileId.
        SendMessageItem msg = newSendItem(SendMessageItem.TYPE_SHARE_IMAGE);
        msg.content = expression;
        try {
            msg.param = new JSONObject().put("fileId", fileId).put("emojiType", "original").toString();
        } catch (JSONException e) {
            LogUtil.e("ChatActivity", "sendEmotion", e);
        }
        EcLite.sendMsg(msg);
    }

    private void sendImage(String path) {
        SendMessageItem msg = newSendItem(SendMessageItem.TYPE_IMAGE);
        // 发送服务上传后把 fileId 写进 param（param 为空时出错，发送结果不回到本界面，图片就不显示）
        msg.param = "{}";
        // The local path is carried both as oriPath and as the BigImg bundle entry.
        msg.oriPath = path;
        msg.getBundle().putString("BigImg", path);
        EcLite.sendMsg(msg);
    }

    /** 多选状态下选中的消息（按时间先后） */
    private List<RecMessageItem> getSelected() {
        List<RecMessageItem> selected = new ArrayList<RecMessageItem>();
        for (int i = 0; i < messageAdapter.getCount(); i++) {
            if (listview.isItemChecked(i)) {
                selected.add(messageAdapter.getItem(i));
            }
        }
        return selected;
    }

    /** 长按消息的菜单：按消息类型给出转发、标记、分享到工作圈、分享到其他应用，与更多（多选） */
    private void showMenuOfMsg(final int position) {
        // Relay and tag appear only if the message allows them. Share-to-status appears when the
        // message can be shared or is status-only, and share-to-other only when it can be shared
        // and is not status-only. "More" is always last.
        final RecMessageItem msg = messageAdapter.getItem(position);
        List<ShareOtherDialog.ShareItem> items = new ArrayList<ShareOtherDialog.ShareItem>();
        List<Integer> texts = new ArrayList<Integer>();
        if (msg.ifCanRelay()) texts.add(R.string.LONGCLICK_MENU_RELAY);
        if (msg.ifCanMark(group)) texts.add(R.string.title_tag);
        // 文件、图片与应用消息只分享到工作圈
        if (msg.ifCanShare() || msg.ifOnlyShareToStatus()) texts.add(R.string.LONGCLICK_MENU_SHARETOSTATUS);
        if (msg.ifCanShare() && !msg.ifOnlyShareToStatus()) texts.add(R.string.LONGCLICK_MENU_SHARETOOTHER);
        texts.add(R.string.more);
        for (final int textRid : texts) {
            ShareOtherDialog.ShareItem item = new ShareOtherDialog.ShareItem();
            item.textRid = textRid;
            // Each listener captures its own textRid and compares it against the menu strings to
            // decide the action.
            item.clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is closed before any action runs, including those that start
                    // another screen.
                    popupWindowGrid.hiddenPopupWindow();
                    if (textRid == R.string.LONGCLICK_MENU_RELAY) {
                        ActivityIntentTools.gotoPersonContactsSelectAndShare(ChatActivity.this, msg, group);
                    } else if (textRid == R.string.title_tag) {
                        TagViewModel.addTag(ChatActivity.this, msg);
                    } else if (textRid == R.string.LONGCLICK_MENU_SHARETOSTATUS) {
                        ActivityIntentTools.gotoShareStatus(ChatActivity.this, msg, msg.content, group);
                    } else if (textRid == R.string.LONGCLICK_MENU_SHARETOOTHER) {
                        ActivityIntentTools.startShare(ChatActivity.this, title, getString(textRid), msg.content);
                    } else {
                        isSelectMode = true;
                        mSelectBar.setVisibility(View.VISIBLE);
                        listview.setItemChecked(position, true);
                    }
                }
            };
            items.add(item);
        }
        popupWindowGrid.showPopupWindow(listview, items);
    }

    /** 输入栏的“更多”：发文件、本会话的图片与文件、发图片、语音会议（有群组时） */
    private void showMore() {
        // The array order is the order of `which` in the click handler. The voice meeting entry is
        // last so that shortening names drops only that one.
        final int[] texts = {R.string.files, R.string.session_photos,
                R.string.session_files, R.string.multexpression_item_image,
                R.string.chat_voice_meeting};
        // Voice meeting is offered only for a known group that is not a public account; otherwise
        // 4 entries are shown and `which` never reaches 4.
        String[] names = new String[group != null && StringUtils.isBlank(publicId) ? texts.length : texts.length - 1];
        for (int i = 0; i < names.length; i++) {
            names[i] = getString(texts[i]);
        }
        new AlertDialog.Builder(this).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The newest message id is passed to the search screens, and they return a message
                // id under REQ_SEARCH.
                RecMessageItem last = messageAdapter.getLastMessage();
                String scrolledMsgid = last == null ? null : last.msgId;
                if (which == 0) {
                    Intent intent = new Intent(ChatActivity.this, MyFileActivity.class);
                    intent.putExtra("titleName", getString(R.string.select_files));
                    startActivityForResult(intent, REQ_FILE);
                } else if (which == 1) {
                    SearchConversationActivity.actionSearchImage(REQ_SEARCH, ChatActivity.this, groupId, publicId, userId, title, scrolledMsgid);
                } else if (which == 2) {
                    SearchConversationActivity.actionSearchFile(REQ_SEARCH, ChatActivity.this, groupId, publicId, userId, title, scrolledMsgid);
                } else if (which == 3) {
                    // 相册（第一格是拍照），选好的图片逐张发出
                    StatusNewActivity.openMultiImageChoose(ChatActivity.this, REQ_IMAGE, new ArrayList<StatusAttachment>());
                } else if (group.mCallStatus == 1) {
                    mVoiceMeetingManager.joinVoiceSession();
                } else {
                    mVoiceMeetingManager.createVoiceSession();
                }
            }
        }).show();
    }

    /**
     * 退出多选状态
     */
    public void resetSelectView() {
        isSelectMode = false;
        // Clears all checks and rebinds the rows so their checked look resets.
        listview.clearChoices();
        messageAdapter.notifyDataSetChanged();
        mSelectBar.setVisibility(View.GONE);
    }

    /**
     * 已不在该组（退群、被移出或解散）时直接关闭，不回传会话信息
     */
    public void finishForNoPerson() {
        // Clearing the flag makes finish() skip the result, draft and unread steps.
        isInitValues = false;
        finish();
    }

    @Override
    public void finish() {
        // Runs even on the early path, so EcLite never keeps a closed conversation as current.
        EcLite.setCurrentGroupId("");
        if (!isInitValues) {
            super.finish();
            return;
        }
        // The caller receives groupId, title and an unread count of 0. The last message id and
        // send time are added only when the list has a message.
        Intent result = new Intent();
        result.putExtra("groupId", groupId);
        result.putExtra("groupName", title);
        result.putExtra("unreadCount", 0);
        RecMessageItem msg = messageAdapter.getLastMessage();
        if (msg != null) {
            result.putExtra("lastMessageId", msg.msgId);
            result.putExtra("lastMessageSendTime", msg.sendTime);
        }
        setResult(RESULT_OK, result);
        ActivityUtils.hideInputManager(this);
        // The input text is saved as this conversation's draft, with an empty string when the
        // input is empty.
        ActivityIntentTools.storeDraft(this, groupId, publicId, mInputEt.getText().toString());
        super.finish();
        // Data helper type 0 is used for normal chats and 3 for public accounts; the unread count
        // is cleared after super.finish().
        XTMessageDataHelper dataHelper = new XTMessageDataHelper(this, TextUtils.isEmpty(publicId) ? 0 : 3, publicId);
        ActivityIntentTools.clearUnreadCount(this, dataHelper, groupId);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves select mode, then closes the expression panel, and only then leaves
        // the screen.
        if (isSelectMode) {
            resetSelectView();
        } else if (mExpressionView.isShow()) {
            mExpressionView.hide();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, or results without data, are dropped for every request code, settings
        // included.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQ_AT) {
            // 选中的人接在“@”之后
            boolean atAll = data.getBooleanExtra("at_all", false);
            StringBuilder names = new StringBuilder(atAll ? "ALL " : "");
            List<PersonDetail> persons = (List<PersonDetail>) data.getSerializableExtra("reply_contact_result");
            for (int i = 0; !atAll && persons != null && i < persons.size(); i++) {
                names.append(i == 0 ? "" : "@").append(persons.get(i).name).append(' ');
            }
            // Inserted at the cursor, which sits just after the typed "@".
            mInputEt.getText().insert(mInputEt.getSelectionStart(), names);
            return;
        } else if (requestCode == REQ_FILE) {
            List<KdDirOrFile> files = (List<KdDirOrFile>) data.getSerializableExtra("fileList");
            for (int i = 0; files != null && i < files.size(); i++) {
                // Each chosen file becomes a share-file message addressed to this conversation and
                // is sent on its own.
                EcLite.sendMsg(addressed(SendMessageItem.fromFileForShare(files.get(i).fileInfo)));
            }
            return;
        } else if (requestCode == REQ_IMAGE) {
            List<StatusAttachment> images = (List<StatusAttachment>) data.getSerializableExtra(MultiImageChooseActivity.MULTIIMAGECHOOSE_RESULTLIST_KEY);
            for (int i = 0; images != null && i < images.size(); i++) {
                // Each image path is converted by getSuitablePath and then sent as a separate
                // image message.
                sendImage(ImageUtils.getSuitablePath(images.get(i).getOriginalUrl()));
            }
            return;
        } else if (requestCode == REQ_SEARCH) {
            // The search screen returns the message to scroll to, and the whole list is reloaded
            // around it.
            loadMessages(data.getStringExtra("extra_messageid"));
            return;
        } else if (requestCode != REQ_CHAT_SETTING) {
            return;
        }
        // Leaving the group from settings closes the screen without handing back conversation
        // data.
        if (data.getBooleanExtra("QuitGroup", false)) {
            finishForNoPerson();
            return;
        }
        // Group and title are refreshed from cache, since the settings screen may have renamed or
        // changed the group.
        group = Cache.loadGroup(groupId);
        if (group != null) {
            title = group.groupName;
            showTitle();
        }
        loadMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The current group is set again because finish() or another conversation may have reset
        // it.
        EcLite.setCurrentGroupId(groupId);
        messageFetcher.startFetcher();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only an initialised screen tears down its fetcher.
        if (isInitValues) {
            messageFetcher.destroyFetcher();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared only if no newer ChatActivity has replaced the reference.
        if (chatActivity == this) {
            chatActivity = null;
        }
        // Stops the latest cache query if it is still running.
        if (taskId != -1) {
            TaskManager.getInstance().getConcurrentEngineManager().cancelById(taskId, true);
        }
        // Drops the shared message list so other screens no longer see this conversation's
        // messages.
        if (mAllMsgCache != null) {
            mAllMsgCache.clear();
            mAllMsgCache = null;
        }
        // A non-null listview means onCreate got past the early return, so the receiver was
        // registered and the expression view exists.
        if (listview != null) {
            unregisterReceiver(myBroadcastReceiver);
            mExpressionView.recycle();
        }
    }

    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A close broadcast finishes the screen only when its groupId matches, and it goes
            // through the normal finish with result and draft.
            if ("com.dornemex.xt.chatactivity_close".equals(intent.getAction())) {
                if (groupId != null && groupId.equals(intent.getStringExtra("groupId"))) {
                    finish();
                }
            } else if ("com.dornemex.xt.net_state".equals(intent.getAction())) {
                mNoNetworkToastView.setVisibility(NetworkStateReceiver.isNetworkAvailable() ? View.GONE : View.VISIBLE);
            }
        }
    };

    /**
     * 拉取本组新消息并接收发送结果
     */
    private class MessageFetcher {
        /**
         * When false, the group-list and message-list callbacks ignore responses; it is atomic
         * because callbacks can arrive off the UI thread.
         */
        private AtomicBoolean running = new AtomicBoolean(true);

        private EcLiteMessageCallback getGroupListListener = new EcLiteMessageCallback() {
            @Override
            public void callback(Response r) {
                // Finds this conversation in the group list, updates group and title, and posts
                // the view and voice updates to the UI thread.
                if (running.get() && r.isOk()) {
                    for (Group g : ((GroupListResponse) r).getGroups()) {
                        if (g.groupId.equals(groupId)) {
                            group = g;
                            title = g.groupName;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showTitle();
                                    mVoiceMeetingManager.init(group, groupId);
                                    mVoiceMeetingManager.showVoiceMeettingTip();
                                }
                            });
                            break;
                        }
                    }
                }
            }

            @Override
            public int getType() {
                return EcLiteMessageWhat.GET_GROUP_LIST;
            }
        };

        private EcLiteMessageCallback getMessageListListener = new EcLiteMessageCallback() {
            @Override
            public void callback(Response r) {
                if (running.get()) {
                    RecordTimelineResponse resp = (RecordTimelineResponse) r;
                    // A response without a groupId, or with this group's id, refreshes
                    // lastUpdateTime and reloads the list from cache.
                    if (resp.isOk() && (resp.getGroupId() == null || resp.getGroupId().equals(groupId))) {
                        lastUpdateTime = StringUtils.isBlank(publicId) ? Cache.getUpdateLastUpdateTime(groupId)
                                : PublicGroupCacheItem.getUpdateLastUpdateTime(groupId);
                        loadMessages(null);
                    }
                }
            }

            @Override
            public int getType() {
                // The type is chosen per call from publicId, so public accounts listen for their
                // own message-list event.
                return StringUtils.isBlank(publicId) ? EcLiteMessageWhat.GET_MESSAGE_LIST : EcLiteMessageWhat.GET_PUBLIC_ACCOUNT_MESSAGE_LIST;
            }
        };

        private EcLiteMessageCallback sendListener = new EcLiteMessageCallback() {
            @Override
            public void callback(Response r) {
                SendResponse resp = (SendResponse) r;
                // A failed send shows the error text and stops there, without a fetch.
                if (!resp.isOk()) {
                    ToastUtils.showMessage(ChatActivity.this, resp.getError());
                    return;
                }
                // After the first send of a single chat, the groupId from the response becomes
                // this conversation's id. It is set as current, and the group is loaded for the
                // title and voice manager.
                if (StringUtils.isBlank(groupId)) {
                    groupId = resp.getGroupId();
                    EcLite.setCurrentGroupId(groupId);
                    group = Cache.loadGroup(groupId);
                    mVoiceMeetingManager.init(group, groupId);
                }
                fetchRemote();
            }

            @Override
            public int getType() {
                return EcLiteMessageWhat.SEND_MESSAGE;
            }
        };

        public void destroyFetcher() {
            // Lowering the flag before removal means a callback already in flight does nothing.
            running.set(false);
            EcLite.removeListener(getMessageListListener);
            EcLite.removeListener(getGroupListListener);
            EcLite.removeListener(sendListener);
        }

        public void startFetcher() {
            running.set(true);
            // Pending get-message requests are cleared before registering, and then one fetch is
            // made.
            EcLite.removeAllGetMsgMessage();
            EcLite.addListener(getMessageListListener);
            EcLite.addListener(getGroupListListener);
            EcLite.addListener(sendListener);
            fetchRemote();
        }

        private void fetchRemote() {
            // Without a groupId there is nothing to fetch. Fetching starts again once sendListener
            // supplies one.
            if (StringUtils.isBlank(groupId)) {
                return;
            }
            TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {
                @Override
                public void run(Object data) throws AbsException {
                    if (StringUtils.isBlank(publicId)) {
                        if (group == null) {
                            // 本地还没有这个组（如从推送打开）：先增量取会话列表，本组随之到 getGroupListListener
                            GetMsgManager.getInstance().remoteUpdateMsgUnread();
                        }
                        // Fetches messages since lastUpdateTime. Results arrive through
                        // getMessageListListener, which triggers loadMessages.
                        GetMsgManager.getInstance().remoteGetMessageList(groupId, userId, lastUpdateTime, group);
                    } else {
                        GetMsgManager.getInstance().remoteGetPublicAccountMessageList(groupId, publicId, lastUpdateTime);
                    }
                }

                @Override
                public void success(Object data) {
                }

                @Override
                public void fail(Object data, AbsException exception) {
                }
            });
        }
    }
}
