/*
 * Keeps the state of one voice meeting in a single shared instance and connects three things: the
 * server session calls for joining, leaving and fetching participants, the RtcEngine channel with
 * its data stream, and the event bus the UI listens to. Joining takes two steps. channelJoin
 * registers with the server to get a voice uid, and then the engine joins the channel. The
 * engine's join callback sets mJoin, opens the data stream and starts a refresh loop for the
 * participant list. Outgoing controls are JSON text sent over that stream, and onReceive updates
 * the hand-up and mute lists from them before reposting. init must run first, because without an
 * engine a join posts a failure.
 */
package com.melvenix.android.ui.agvoice;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.WPSShareFileUtil;
import com.dornemex.eas.eclite.message.openserver.agvoice.GetSessionPersonsRequest;
import com.dornemex.eas.eclite.message.openserver.agvoice.GetSessionPersonsResponse;
import com.dornemex.eas.eclite.message.openserver.agvoice.JoinSessionRequest;
import com.dornemex.eas.eclite.message.openserver.agvoice.JoinSessionResponse;
import com.dornemex.eas.eclite.message.openserver.agvoice.LeaveSessionRequest;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

/**
 * 语音会议客户端：登录、进出会议频道、会中消息（关闭会议、禁麦、举手、主持人模式、授权发言、共享文件）和与会人员。
 * 与会人员的加入、离开和名单走服务端的 openaccess/contacts 接口；声音和会中消息走语音引擎（声网 RtcEngine）。
 * 状态变化以 LoginEvent / JoinEvent / MessageEvent / ChannelEvent 在主线程经 BusProvider 发出。
 */
public class Agora {

    private static final String TAG = "Agora";
    /** 声网 appId，在 AndroidManifest 的 meta-data 中配置 */
    private static final String META_APP_ID = "AGORA_APP_ID";
    /** 会中刷新与会人员名单的间隔 */
    private static final long REFRESH_PERSONS_INTERVAL = 10 * 1000L;
    /** 主动登出 */
    private static final int LOGOUT_E_USER = 101;

    /** JoinEvent 的类型：加入失败、已离开、已加入、与会人员名单、有人加入、有人离开 */
    private static final int JOIN_FAILED = -1;
    private static final int JOIN_LEAVED = 0;
    private static final int JOIN_JOINED = 1;
    private static final int JOIN_USER_LIST = 2;
    private static final int JOIN_USER_JOINED = 3;
    private static final int JOIN_USER_LEAVED = 4;

    private static Agora sInstance;

    private Context mContext;
    private RtcEngine mEngine;
    /**
     * Data stream id from createDataStream in each join callback. send writes every outgoing
     * message to it, so it only has meaning while mJoin is true.
     */
    private int mStreamId;
    /**
     * Handler on the main looper. It delays the login success event and schedules the periodic
     * participant refresh.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private String mAccount;
    /**
     * Set by login and cleared by logout. logout and setNetworkStatus return at once while it is
     * false.
     */
    private boolean mLogin;
    /**
     * True from the engine's join callback until channelLeave. While it is false, send refuses to
     * send and refresh results are dropped.
     */
    private boolean mJoin;
    /**
     * Remembers that a disconnect was reported, so a reconnected event is posted only after an
     * earlier loss and not on every connected report.
     */
    private boolean mNetworkLost;
    /**
     * Voice uid handed out in the server's join response and passed to joinChannel.
     */
    private int mUid;

    /**
     * These start as empty strings, and channelLeave resets them to empty strings; the setters
     * also map null to empty.
     */
    private String mChannelId = "";
    private String mGroupId = "";
    private String mChannelName = "";
    private String mOrganizer = "";
    private Group mGroup;
    /**
     * Time of the last join callback, used as the meeting start when the group record has none.
     */
    private long mJoinTime;

    /**
     * Last participant list from the server. updatePersons compares each new list with it to find
     * who joined and who left.
     */
    private final List<String> mPersonIds = new ArrayList<String>();
    /** 本次会议已从服务端取到过整份名单（界面打开时会先把主持人放进 mPersonIds，不能凭它是否为空判断） */
    private boolean mPersonsListed;
    /**
     * Accounts with a raised hand. It is kept in step with local sends and received person
     * attributes, and trimmed to the current participants on each refresh.
     */
    private final List<String> mHandUpIds = new ArrayList<String>();
    /**
     * Accounts marked as muted. It is fed by received mute messages and by grants or revokes, and
     * trimmed on each refresh like the hand-up list.
     */
    private final List<String> mMuteIds = new ArrayList<String>();

    /**
     * Local mic and speaker choices are kept across joins, and onChannelJoined applies both to the
     * engine again after every join.
     */
    private boolean mMuteOn;
    private boolean mSpeakerOn;
    private boolean mHandUp;
    /**
     * Reset by channelLeave. Host mode can also be set by setGroup from the group record and by
     * received meeting attributes.
     */
    private boolean mHostSpeakMode;

    /**
     * One runnable is reused for every refresh, so removeCallbacks can cancel the pending run
     * before the next one is posted. This keeps at most one queued.
     */
    private final Runnable mRefreshPersonsRunnable = new Runnable() {
        @Override
        public void run() {
            refreshPersons();
        }
    };

    /**
     * Creates the instance on first use. It is synchronized so that two first calls at the same
     * time cannot build two instances.
     */
    public static synchronized Agora getInstance() {
        if (sInstance == null) {
            sInstance = new Agora();
        }
        return sInstance;
    }

    private Agora() {
    }

    // ---------------------------------------------------------------- 全局

    /**
     * 退出群组或退出登录时登出：groupId 为空，或正是当前会议的群组时才登出
     */
    public static void logout(String groupId) {
        // Example: logout("g1") while the meeting's group is "g2" returns with no change, while
        // logout(null), logout("") or logout("g2") leaves the channel, clears the login and posts
        // a logout event with reason LOGOUT_E_USER.
        Agora agora = getInstance();
        if (!agora.mLogin) {
            return;
        }
        if (!TextUtils.isEmpty(groupId) && !groupId.equals(agora.mGroupId)) {
            return;
        }
        if (agora.mJoin) {
            agora.channelLeave();
        }
        agora.mLogin = false;
        agora.mAccount = null;
        BusProvider.postOnMain(new LoginEvent(LoginEvent.TYPE_LOGOUT, 0, LOGOUT_E_USER));
    }

    /**
     * 是否提示新的语音会议：打电话时不提示
     */
    public static boolean isNotify() {
        TelephonyManager tm = (TelephonyManager) MelvenixApplication.getContext()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // If there is no telephony service, the phone counts as idle, so the notification still
        // shows.
        return tm == null || tm.getCallState() == TelephonyManager.CALL_STATE_IDLE;
    }

    /**
     * 网络断开时进入重连状态，恢复后通知重新加入频道
     */
    public static void setNetworkStatus(boolean isConnected) {
        Agora agora = getInstance();
        if (!agora.mLogin) {
            return;
        }
        // A lost connection always posts reconnecting. A restored connection posts reconnected
        // only if a loss was seen before.
        if (!isConnected) {
            agora.mNetworkLost = true;
            BusProvider.postOnMain(new LoginEvent(LoginEvent.TYPE_RECONNECTING));
        } else if (agora.mNetworkLost) {
            agora.mNetworkLost = false;
            BusProvider.postOnMain(new LoginEvent(LoginEvent.TYPE_RECONNECTED));
        }
    }

    /**
     * 来电接听时离开会议频道
     */
    public static void leaveChannelByComingCall() {
        Agora agora = getInstance();
        if (agora.mJoin) {
            agora.channelLeave();
        }
    }

    // ---------------------------------------------------------------- 登录

    public void init(Context context) {
        // Returns early once an engine exists, so repeated calls keep the first engine and
        // context. The application context is kept rather than the caller's own context.
        if (mEngine != null) {
            return;
        }
        mContext = context.getApplicationContext();
        // readAppId gives an empty string when the meta-data is missing. The two overridden
        // callbacks are the only routes by which join completion and incoming stream data reach
        // this class.
        mEngine = RtcEngine.create(mContext, readAppId(mContext), new IRtcEngineEventHandler() {
            @Override
            public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
                onChannelJoined();
            }

            @Override
            public void onStreamMessage(int uid, int streamId, byte[] data) {
                onReceive(uid, data);
            }
        });
    }

    /**
     * 以人员 id 为帐号登录
     */
    public void login(String account) {
        // Login only happens locally: it stores the account and sets the flag, without any server
        // call.
        if (TextUtils.isEmpty(account)) {
            BusProvider.postOnMain(new LoginEvent(LoginEvent.TYPE_LOGIN_FAILED));
            return;
        }
        mAccount = account;
        mLogin = true;
        // 登录结果像语音服务的回调一样异步到达：会议界面在 onResume 里才订阅事件
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                BusProvider.postOnMain(new LoginEvent(LoginEvent.TYPE_LOGIN_SUCCESS));
            }
        });
    }

    public boolean isLogin() {
        return mLogin;
    }

    public String getAccount() {
        return mAccount;
    }

    // ---------------------------------------------------------------- 频道

    /**
     * 加入会议：先在服务端登记加入（得到语音 uid），再进语音频道
     */
    public void channelJoin(final String channelId, String channelName, final String groupId,
                            String organizer, boolean isOrganizer) {
        // The meeting fields are stored before the server call, so later refreshes and leaves
        // refer to this group.
        mChannelId = channelId;
        mChannelName = channelName;
        mGroupId = groupId;
        mOrganizer = organizer;
        TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {
            // The response is a field of the task, so run fills it in and success reads the same
            // object afterwards.
            JoinSessionResponse response = new JoinSessionResponse();

            @Override
            public void run(Object data) throws AbsException {
                JoinSessionRequest request = new JoinSessionRequest();
                request.setGroupId(groupId);
                HttpRemoter.doRemote(request, response);
                checkResponse(response);
            }

            @Override
            public void success(Object data) {
                // The channel is joined with the server-assigned uid. A missing engine or a
                // nonzero return code posts JOIN_FAILED. A successful join is reported later
                // through onJoinChannelSuccess.
                mUid = response.getuId();
                if (mEngine == null || mEngine.joinChannel(null, channelId, null, mUid) != RtcEngine.ERR_OK) {
                    BusProvider.postOnMain(new JoinEvent(JOIN_FAILED));
                }
            }

            @Override
            public void fail(Object data, AbsException e) {
                LogUtil.e(TAG, "joinSession fail: " + e.getMessage());
                BusProvider.postOnMain(new JoinEvent(JOIN_FAILED));
            }
        });
    }

    /**
     * Runs from the engine's join callback. The data stream has to be created here because send
     * needs its id. The saved mute and speaker choices are applied to the new channel before the
     * first participant fetch starts the refresh loop.
     */
    private void onChannelJoined() {
        mJoin = true;
        mJoinTime = System.currentTimeMillis();
        mStreamId = mEngine.createDataStream(true, true);
        mEngine.muteLocalAudioStream(mMuteOn);
        mEngine.setEnableSpeakerphone(mSpeakerOn);
        BusProvider.postOnMain(new JoinEvent(JOIN_JOINED));
        refreshPersons();
    }

    /**
     * 离开会议频道，并在服务端登记离开
     */
    public void channelLeave() {
        // Any queued refresh is cancelled first, so no fetch starts for the group that is being
        // cleared.
        mHandler.removeCallbacks(mRefreshPersonsRunnable);
        // The group id and join flag are captured before the reset below, because the server leave
        // request needs the old group.
        final String groupId = mGroupId;
        boolean wasJoin = mJoin;
        mJoin = false;
        if (mEngine != null) {
            mEngine.leaveChannel();
        }
        mChannelId = "";
        mGroupId = "";
        mChannelName = "";
        mOrganizer = "";
        mGroup = null;
        mPersonIds.clear();
        mPersonsListed = false;
        mHandUpIds.clear();
        mMuteIds.clear();
        mHandUp = false;
        mHostSpeakMode = false;
        // The server leave request and the JOIN_LEAVED event happen only when a channel was
        // actually joined for a non-empty group. Otherwise the call only clears local state.
        if (!wasJoin || TextUtils.isEmpty(groupId)) {
            return;
        }
        TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {
            @Override
            public void run(Object data) throws AbsException {
                LeaveSessionRequest request = new LeaveSessionRequest();
                request.setGroupId(groupId);
                HttpRemoter.doRemote(request, new Response() {
                    @Override
                    protected void decodeBody(JSONObject body) throws Exception {
                    }
                });
            }

            @Override
            public void success(Object data) {
            }

            @Override
            public void fail(Object data, AbsException e) {
                LogUtil.e(TAG, "quitSession fail: " + e.getMessage());
            }
        });
        // Posted right after the request is queued, without waiting for the server result.
        BusProvider.postOnMain(new JoinEvent(JOIN_LEAVED));
    }

    public boolean isJoin() {
        return mJoin;
    }

    /**
     * 从服务端取与会人员，第一次发整份名单，之后发加入和离开的人；会中定时刷新
     */
    private void refreshPersons() {
        // The group is captured when the request is made. Both callbacks compare it with mGroupId,
        // so a reply for a meeting that was left or replaced is ignored and does not restart the
        // loop.
        final String groupId = mGroupId;
        TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {
            GetSessionPersonsResponse response = new GetSessionPersonsResponse();

            @Override
            public void run(Object data) throws AbsException {
                GetSessionPersonsRequest request = new GetSessionPersonsRequest();
                request.setGroupId(groupId);
                HttpRemoter.doRemote(request, response);
                checkResponse(response);
            }

            @Override
            public void success(Object data) {
                if (mJoin && groupId.equals(mGroupId)) {
                    updatePersons(response.getPersonIds());
                    // Removing before postDelayed means overlapping refreshes never leave more
                    // than one run queued.
                    mHandler.removeCallbacks(mRefreshPersonsRunnable);
                    mHandler.postDelayed(mRefreshPersonsRunnable, REFRESH_PERSONS_INTERVAL);
                }
            }

            @Override
            public void fail(Object data, AbsException e) {
                // A failed fetch is retried after the same interval, as long as the same meeting
                // is still joined.
                if (mJoin && groupId.equals(mGroupId)) {
                    mHandler.removeCallbacks(mRefreshPersonsRunnable);
                    mHandler.postDelayed(mRefreshPersonsRunnable, REFRESH_PERSONS_INTERVAL);
                }
            }
        });
    }

    /**
     * Example: with an old list [a, b] and a current list [b, c], joined is [c] and left is [a].
     * For the first list of a meeting, only JOIN_USER_LIST with [b, c] is posted and no single
     * join or leave events.
     */
    private void updatePersons(List<String> current) {
        boolean first = !mPersonsListed;
        mPersonsListed = true;
        List<String> joined = new ArrayList<String>();
        for (String id : current) {
            if (!mPersonIds.contains(id)) {
                joined.add(id);
            }
        }
        List<String> left = new ArrayList<String>();
        for (String id : mPersonIds) {
            if (!current.contains(id)) {
                left.add(id);
            }
        }
        mPersonIds.clear();
        mPersonIds.addAll(current);
        // Hand-up and mute marks of people who are no longer present are dropped, so neither list
        // holds anyone outside mPersonIds.
        mHandUpIds.retainAll(current);
        mMuteIds.retainAll(current);
        if (first) {
            BusProvider.postOnMain(new JoinEvent(JOIN_USER_LIST,
                    current.toArray(new String[current.size()])));
            return;
        }
        for (String id : joined) {
            BusProvider.postOnMain(new JoinEvent(JOIN_USER_JOINED, id));
        }
        for (String id : left) {
            BusProvider.postOnMain(new JoinEvent(JOIN_USER_LEAVED, id));
        }
    }

    // ---------------------------------------------------------------- 会中操作

    /**
     * 主持人关闭会议：通知所有人退出
     */
    public void quitMeeting(String account) {
        // Sent as a plain control message: content holds the command and createby holds the given
        // account. Receivers get it as a MessageEvent.
        sendMessage(buildMessage(MessageEvent.QUIT, account));
    }

    /**
     * 主持人模式下禁止其他人发言
     */
    public void disableMic(String account) {
        sendMessage(buildMessage(MessageEvent.DISABLEMIC, account));
    }

    /**
     * 主持人切换主持人发言模式
     */
    public void sendHostSpeak(boolean hostSpeak) {
        // The local flag changes even when send refuses because no channel is joined.
        mHostSpeakMode = hostSpeak;
        ChannelEvent.MeetingMessage message = new ChannelEvent.MeetingMessage(mAccount,
                hostSpeak ? ChannelEvent.MeetingMessage.HOST_SPEAK_TYPE : ChannelEvent.MeetingMessage.FREE_SPEAK_TYPE);
        // The meeting-wide mode is an attribute named by the meeting prefix plus the channel id.
        // On receipt, onChannelAttr also clears every raised hand.
        sendChannelAttr(ChannelEvent.MEETING_ + mChannelId, message.toJson());
    }

    /**
     * 主持人授予或收回某人的发言权
     */
    public void grantPersonSpeak(String personId, boolean grant) {
        // A grant or a revoke both lower the person's hand. A grant removes the mute mark, and a
        // revoke adds it only once.
        mHandUpIds.remove(personId);
        if (grant) {
            mMuteIds.remove(personId);
        } else if (!mMuteIds.contains(personId)) {
            mMuteIds.add(personId);
        }
        ChannelEvent.PersonMessage message = new ChannelEvent.PersonMessage(mAccount,
                grant ? ChannelEvent.PersonMessage.PERSON_SPEAK_STATUS : ChannelEvent.PersonMessage.PERSON_MUTE_STATUS);
        // The attribute is named after the target person, while the message is built with the
        // sender's own account.
        sendChannelAttr(ChannelEvent.PERSON_ + personId, message.toJson());
    }

    /**
     * 举手或放下
     */
    public void sendHandUp(boolean handUp) {
        mHandUp = handUp;
        // Adds the own account at most once. The same list is also filled from received hand-up
        // attributes.
        if (handUp && !mHandUpIds.contains(mAccount)) {
            mHandUpIds.add(mAccount);
        } else if (!handUp) {
            mHandUpIds.remove(mAccount);
        }
        ChannelEvent.PersonMessage message = new ChannelEvent.PersonMessage(mAccount,
                handUp ? ChannelEvent.PersonMessage.PERSON_HANDUP_STATUS
                        : ChannelEvent.PersonMessage.PERSON_CANCEL_HANDUP_STATUS);
        sendChannelAttr(ChannelEvent.PERSON_ + mAccount, message.toJson());
    }

    /**
     * 告诉其他人自己发起了 WPS 共享播放及其接入码
     */
    public void sendShareCode(String account, String code, String server) {
        // The code and server fields are added to the control message, and receivers store them in
        // the share cache in onReceive.
        JSONObject json = buildMessage(MessageEvent.SHAREFILE, account);
        try {
            json.put("code", code);
            json.put("server", server);
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage());
        }
        sendMessage(json);
    }

    /**
     * 告诉其他人自己的共享播放已结束
     */
    public void sendFinishShare(String account, WPSShareFileUtil.ShareInfo info) {
        JSONObject json = buildMessage(MessageEvent.SHAREFILE_FINISH, account);
        // Without share info, the finish message is sent with no code field.
        if (info != null) {
            try {
                json.put("code", info.accessCode);
            } catch (JSONException e) {
                LogUtil.e(TAG, e.getMessage());
            }
        }
        sendMessage(json);
    }

    /**
     * 关/开自己的麦，并告诉其他人
     */
    public void mute(boolean muteOn) {
        // Stored first so the next join applies it again. The engine is muted even outside a
        // channel, but other participants are told only while joined.
        mMuteOn = muteOn;
        if (mEngine != null) {
            mEngine.muteLocalAudioStream(muteOn);
        }
        if (mJoin) {
            sendMessage(buildMessage(muteOn ? MessageEvent.MUTE_MYSELF : MessageEvent.UNMUTE_MYSELF, mAccount));
        }
    }

    public boolean isMuteOn() {
        return mMuteOn;
    }

    public void setSpeaker(boolean speakerOn) {
        mSpeakerOn = speakerOn;
        if (mEngine != null) {
            mEngine.setEnableSpeakerphone(speakerOn);
        }
    }

    public boolean isSpeakerOn() {
        return mSpeakerOn;
    }

    public boolean isHandUp() {
        return mHandUp;
    }

    public boolean isHostSpeakMode() {
        return mHostSpeakMode;
    }

    // ---------------------------------------------------------------- 会议信息

    public List<String> getAgoraPersonId() {
        // Returns the live internal list rather than a copy, and updatePersons replaces its
        // contents on each refresh.
        return mPersonIds;
    }

    public List<String> getAgoraHandUpId() {
        return mHandUpIds;
    }

    public List<String> getAgoraMuteId() {
        return mMuteIds;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public void setChannelId(String channelId) {
        // Null is stored as an empty string, the same value channelLeave resets it to.
        mChannelId = channelId == null ? "" : channelId;
    }

    public String getGroupId() {
        return mGroupId;
    }

    public void setGroupId(String groupId) {
        mGroupId = groupId == null ? "" : groupId;
    }

    public String getChannnlName() {
        return mChannelName;
    }

    public void setChannnlName(String channelName) {
        mChannelName = channelName == null ? "" : channelName;
    }

    public String getOrganizer() {
        return mOrganizer;
    }

    public void setGroup(Group group) {
        mGroup = group;
        // The group record overrides the organizer and the host mode. Host mode is on exactly when
        // micDisable is 2.
        mOrganizer = group.mCallOrganizer == null ? "" : group.mCallOrganizer;
        mHostSpeakMode = group.micDisable == 2;
    }

    /**
     * 会议开始时间：群组记录的开始时间，没有时为加入时间
     */
    public long getMeetingStartTime() {
        // Example: a group start time of 0, or no group at all, falls back to mJoinTime, which is
        // 0 if no join has happened yet.
        return mGroup != null && mGroup.mCallStartTime > 0 ? mGroup.mCallStartTime : mJoinTime;
    }

    // ---------------------------------------------------------------- 消息收发

    private JSONObject buildMessage(String content, String account) {
        // Every control message has type 0 and the send time as a string. AgoraMessage.parseJson
        // reads the same keys and uses createtime as the id when none is given.
        JSONObject json = new JSONObject();
        try {
            json.put("type", 0);
            json.put("content", content);
            json.put("createtime", String.valueOf(System.currentTimeMillis()));
            json.put("createby", account);
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage());
        }
        return json;
    }

    /**
     * 发到会议频道，结果以 MessageEvent（发送成功/失败）告知
     */
    private void sendMessage(JSONObject json) {
        // The event carries the exact JSON text that was sent. A send that was refused because the
        // engine is missing or no channel is joined posts TYPE_SEND_ERROR.
        String msg = json.toString();
        int result = send(msg);
        BusProvider.postOnMain(new MessageEvent(result == RtcEngine.ERR_OK
                ? MessageEvent.TYPE_SEND_SUCCESS : MessageEvent.TYPE_SEND_ERROR, msg));
    }

    /**
     * 更新频道属性（指定人的状态或会议状态）
     */
    private void sendChannelAttr(String name, String value) {
        // Attribute updates travel on the same data stream, wrapped as attrName and attrValue. The
        // attrName key is what onReceive routes on. Unlike sendMessage, this posts no result
        // event.
        JSONObject json = new JSONObject();
        try {
            json.put("attrName", name);
            json.put("attrValue", value);
        } catch (JSONException e) {
            LogUtil.e(TAG, e.getMessage());
        }
        send(json.toString());
    }

    private int send(String msg) {
        // Returns an engine error code instead of sending, so sendMessage reports a failure when
        // no channel is joined.
        if (mEngine == null || !mJoin) {
            return RtcEngine.ERR_NOT_IN_CHANNEL;
        }
        try {
            // Both ends use UTF-8: onReceive decodes with the same charset.
            return mEngine.sendStreamMessage(mStreamId, msg.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            return RtcEngine.ERR_INVALID_ARGUMENT;
        }
    }

    private void onReceive(int uid, byte[] data) {
        try {
            String msg = new String(data, "UTF-8");
            JSONObject json = new JSONObject(msg);
            // Attribute updates go to onChannelAttr and are posted as a ChannelEvent, not as a
            // MessageEvent.
            if (json.has("attrName")) {
                onChannelAttr(json.getString("attrName"), json.getString("attrValue"));
                return;
            }
            // Share messages fill the share cache for the current group. Mute and unmute messages
            // keep mMuteIds in step, and an account is added only once. Every parsed plain message
            // is then reposted with the channel id and the sender uid.
            String account = json.optString("createby");
            if (MessageEvent.SHAREFILE.equals(json.optString("content"))) {
                WPSShareFileUtil.get().cacheAccesCode(mGroupId, json.optString("code"), json.optString("server"));
                WPSShareFileUtil.get().setSharePersonId(account);
            } else if (MessageEvent.MUTE_MYSELF.equals(json.optString("content")) && !mMuteIds.contains(account)) {
                mMuteIds.add(account);
            } else if (MessageEvent.UNMUTE_MYSELF.equals(json.optString("content"))) {
                mMuteIds.remove(account);
            }
            BusProvider.postOnMain(new MessageEvent(mChannelId, account, uid, msg));
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(TAG, e.getMessage());
        } catch (JSONException e) {
            // Malformed text is logged and dropped without posting any event.
            LogUtil.e(TAG, "bad message: " + e.getMessage());
        }
    }

    private void onChannelAttr(String name, String value) {
        ChannelEvent event = new ChannelEvent(name, value);
        // A change of meeting mode clears every raised hand, including the local one.
        if (event.getType() == ChannelEvent.TYPE_MEETING && event.getMeetingMessage() != null) {
            mHostSpeakMode = event.getMeetingMessage().getMeetingType() == ChannelEvent.MeetingMessage.HOST_SPEAK_TYPE;
            mHandUp = false;
            mHandUpIds.clear();
        } else if (event.getType() == ChannelEvent.TYPE_PERSON && event.getPersonMessage() != null) {
            String account = event.getMsgAccount();
            int status = event.getPersonMessage().getPersonStatus();
            if (status == ChannelEvent.PersonMessage.PERSON_HANDUP_STATUS) {
                if (!mHandUpIds.contains(account)) {
                    mHandUpIds.add(account);
                }
            } else {
                mHandUpIds.remove(account);
                if (account.equals(mAccount) && status != ChannelEvent.PersonMessage.PERSON_CANCEL_HANDUP_STATUS) {
                    mHandUp = false;
                }
            }
        }
        BusProvider.postOnMain(event);
    }

    /**
     * Turns a server error reply into AbsException, so the task runs its fail callback instead of
     * success.
     */
    private static void checkResponse(Response response) throws AbsException {
        if (!response.isOk()) {
            throw new AbsException(response.getError(), response.getErrorCode());
        }
    }

    /**
     * Returns an empty string when the package or its meta-data cannot be read.
     */
    private static String readAppId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return info.metaData == null ? "" : info.metaData.getString(META_APP_ID, "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
