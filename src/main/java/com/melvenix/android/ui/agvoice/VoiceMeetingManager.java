/*
 * Drives the voice meeting for one group chat screen: joining it, creating it, leaving or closing
 * a meeting held in another group, and showing a prompt that a meeting is running.
 * joinVoiceSession and createVoiceSession compare mGroupId and mGroup with the group, channel and
 * account held by the Agora singleton, and ask before leaving a different meeting. Server requests
 * run inside TaskManager tasks through HttpRemoter. Each task's success callback copies call
 * fields into mGroup, persists them, and opens AgoraVoiceActivity. init should supply the group
 * and id before these entry points are used, because successful creation writes straight into
 * mGroup. The prompt is either a banner in the activity layout or a draggable floating window,
 * chosen by useV8Tip.
 */
package com.melvenix.android.ui.agvoice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.melvenix.android.dailog.MyDialogBase;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.GroupCacheItem;
import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.message.GroupInfoRequest;
import com.dornemex.eas.eclite.message.GroupInfoResponse;
import com.dornemex.eas.eclite.message.MCallRequest;
import com.dornemex.eas.eclite.message.MCallResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.support.net.HttpRemoter;

public class VoiceMeetingManager implements View.OnTouchListener {

    /**
     * Request code passed to startActivityForResult in gotoVoiceMeeting, so the host activity can
     * recognise the result of the meeting screen.
     */
    public final static int REQ_AGORA_VOICE = 7;
    private static final String TAG = "VoiceMeetingManager";
    /**
     * Call state of this group (channelId, mCallStatus, mCallStartTime, mCallOrganizer,
     * micDisable); refreshed by joinSessionRequest and createVoiceMeeting, and read by
     * showVoiceMeettingTip.
     */
    private Group mGroup;
    /**
     * Sent in GroupInfoRequest and MCallRequest, and compared with Agora's group id to detect
     * membership in another group's meeting.
     */
    private String mGroupId;
    private Activity mActivity;
    private View mChatTopAgoraView;
    private TextView mVoiceTipTv;

    /**
     * Pixel offsets of the floating window from the bottom-right corner; drags overwrite them, so
     * the next show reopens at the last position.
     */
    private int initX = 0;
    private int initY = 0;


    /**
     * 悬浮提示是否正在显示
     */
    private boolean isShow = false;
    /**
     * When true the prompt is the floating window (show/dismiss), otherwise the banner
     * mChatTopAgoraView.
     */
    private boolean useV8Tip = false;
    private Context mContext;
    private WindowManager.LayoutParams wmParams;
    private WindowManager mWindowManager;
    private View mWholeView;

    /**
     * Raw screen position at ACTION_DOWN; onTouch compares later positions with it to tell a tap
     * from a drag.
     */
    float downX = 0f;
    float downY = 0f;
    /**
     * Latest raw touch position, read by updateWindowPosition.
     */
    private float x;
    private float y;

    /**
     * Display size captured once in the constructor, used to turn raw touch coordinates into
     * offsets from the right and bottom edges.
     */
    private int screenW;
    private int screenH;

    public Group getGroup() {
        return mGroup;
    }


    public void setGroup(Group mGroup) {
        this.mGroup = mGroup;
    }


    /**
     * The activity layout must contain chat_top_agora and tv_voice_tip. The banner starts hidden,
     * and tapping it runs joinVoiceSession.
     */
    public VoiceMeetingManager(Activity activity) {

        isShow = false;
        mActivity = activity;
        mChatTopAgoraView = (View) mActivity.findViewById(R.id.chat_top_agora);
        mVoiceTipTv = (TextView) mActivity.findViewById(R.id.tv_voice_tip);
        mChatTopAgoraView.setVisibility(View.GONE);
        mChatTopAgoraView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                joinVoiceSession();
            }
        });
        mContext = activity.getApplicationContext();

        // Both fields are zero on construction, so the window starts 40dp from the right edge and
        // 60dp from the bottom.
        if (initX == 0 && initY == 0) {//默认在右下，
            initX = Utils.dip2px(mContext, 40);
            initY = Utils.dip2px(mContext, 60);
        }

        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        screenW = mWindowManager.getDefaultDisplay().getWidth();
        screenH = mWindowManager.getDefaultDisplay().getHeight();
    }

    public void init(Group group, String groupId) {
        this.mGroup = group;
        this.mGroupId = groupId;
    }

    /**
     * Formats a string resource that takes one argument, such as a group or channel name.
     */
    private String getString(int id, String s) {
        return mActivity.getResources().getString(id, s);
    }

    private Agora getAgora() {
        return Agora.getInstance();
    }


    /**
     * Three cases. If mGroup's channel is the channel Agora currently holds and an account is set,
     * the user is already in this meeting and the group info is simply reloaded. If Agora holds an
     * account in a different group (for example Agora group "g2" while mGroupId is "g1"), a
     * confirmation dialog is shown first. Otherwise the group info is fetched and the meeting is
     * joined if it is still running.
     */
    public void joinVoiceSession() {
        TrackUtil.traceEvent(mActivity, "second_voice_join");


        // 已经在当前语音会议中
        if (mGroup != null && !TextUtils.isEmpty(mGroup.channelId) && mGroup.channelId.equals(getAgora().getChannelId()) && !TextUtils.isEmpty(getAgora().getAccount())) {
            joinSessionRequest();
        } else if (!TextUtils.isEmpty(mGroupId) && !TextUtils.isEmpty(getAgora().getGroupId()) && !mGroupId.equals(getAgora().getGroupId()) && !TextUtils.isEmpty(getAgora()
                .getAccount())) { // 在其他语音会议中
            String message = getString(R.string.voicemeeting_duplicate_tip, getAgora().getChannnlName());
            // The organizer of the other meeting gets the wording that the meeting will be closed,
            // not just left.
            if (Me.get().isCurrentMe(getAgora().getOrganizer())) {
                message = getString(R.string.voicemeeting_duplicate_close_tip, getAgora().getChannnlName());
            }
            DialogFactory.showMyDialog2Btn(mActivity, "提示", message, "否",
                    new MyDialogBase.onBtnClickListener() {
                        @Override
                        public void onBtnClick(View view) {

                        }
                    }, "是", new MyDialogBase.onBtnClickListener() {
                        @Override
                        public void onBtnClick(View view) {
                            // Confirming makes the organizer close the other meeting on the server
                            // through changeSession. Anyone else only leaves its channel. Both
                            // paths then create a meeting for this group.
                            if (Me.get().isCurrentMe(getAgora().getOrganizer())) { // 当前账号就是当前语音会议的管理员
                                changeSession();
                            } else {
                                getAgora().channelLeave();
                                createVoiceMeeting();
                            }
                        }
                    });
        } else {
            joinSessionRequest();
        }
    }


    /**
     * Same conflict check as joinVoiceSession but without the already-in-this-channel case; with
     * no conflict it creates the meeting directly.
     */
    public void createVoiceSession() {
        TrackUtil.traceEvent(mActivity, "voice_start");

        if (!TextUtils.isEmpty(mGroupId) && !TextUtils.isEmpty(getAgora().getGroupId()) && !mGroupId.equals(getAgora().getGroupId()) && !TextUtils.isEmpty(getAgora()
                .getAccount())) { // 在其他语音会议中
            String message = getString(R.string.voicemeeting_duplicate_tip, getAgora().getChannnlName());
            if (Me.get().isCurrentMe(getAgora().getOrganizer())) {
                message = getString(R.string.voicemeeting_duplicate_close_tip, getAgora().getChannnlName());
            }
            DialogFactory.showMyDialog2Btn(mActivity, "提示", message, "否",
                    new MyDialogBase.onBtnClickListener() {
                        @Override
                        public void onBtnClick(View view) {

                        }
                    }, "是", new MyDialogBase.onBtnClickListener() {
                        @Override
                        public void onBtnClick(View view) {
                            if (Me.get().isCurrentMe(getAgora().getOrganizer())) { // 当前账号就是当前语音会议的管理员
                                changeSession();
                            } else {
                                getAgora().channelLeave();
                                createVoiceMeeting();
                            }
                        }
                    });
        } else {
            createVoiceMeeting();
        }
    }


    /**
     * 在当前群组已有会议的情况下直接切换会议
     */
    public void changeSession() {
        LoadingDialog.getInstance().showLoading(mActivity, "等待离开语音会议...", true, false);
        TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {

            MCallResponse mCallResponse = new MCallResponse();

            @Override
            public void success(Object param) {
                LoadingDialog.getInstance().dismissLoading();
                if (mCallResponse.isOk()) {

                    createVoiceMeeting();
                }
            }

            @Override
            public void run(Object param) throws AbsException {
                MCallRequest mCallRequest = new MCallRequest();
                // Uses Agora's group and channel, not mGroupId, because the meeting being closed
                // belongs to the other group.
                mCallRequest.setGroupId(getAgora().getGroupId());
                mCallRequest.setChannelId(getAgora().getChannelId());
                mCallRequest.setStatus(0);
                HttpRemoter.doRemote(mCallRequest, mCallResponse);

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // quitMeeting and channelLeave run after the server request, while Agora still
                // holds the old organizer and channel.
                getAgora().quitMeeting(Me.get().getIdByCallOrganizer(getAgora().getOrganizer()));
                getAgora().channelLeave();
            }

            @Override
            public void fail(Object param, AbsException exception) {
                LoadingDialog.getInstance().dismissLoading();
            }
        });
    }

    /**
     * Loads the group from the server by mGroupId. A failed request, or a response that is not ok,
     * only dismisses the loading dialog.
     */
    private void joinSessionRequest() {
        LoadingDialog.getInstance().showLoading(mActivity, "等待加入语音会议...", true, false);

        TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {

            GroupInfoResponse groupInfoResponse = new GroupInfoResponse();

            @Override
            public void success(Object param) {
                LoadingDialog.getInstance().dismissLoading();

                // With no local group the response's group is adopted whole. Otherwise only the
                // five call fields are copied, so the rest of the local Group object is kept.
                if (groupInfoResponse.isOk()) {
                    if (mGroup == null) {
                        mGroup = groupInfoResponse.getGroup();
                    } else {
                        mGroup.mCallStatus = groupInfoResponse.getGroup().mCallStatus;
                        mGroup.mCallStartTime = groupInfoResponse.getGroup().mCallStartTime;
                        mGroup.mCallOrganizer = groupInfoResponse.getGroup().mCallOrganizer;
                        mGroup.channelId = groupInfoResponse.getGroup().channelId;
                        mGroup.micDisable = groupInfoResponse.getGroup().micDisable;
                    }
                    XTMessageDataHelper dataHelper = new XTMessageDataHelper(mActivity);
                    if (groupInfoResponse.getGroup() != null)
                        dataHelper.checkChangeExtDB(groupInfoResponse.getGroup().isExtGroup());

                    // Status 1 opens the meeting screen. Any other status shows "会议已结束" and calls
                    // showVoiceMeettingTip, which then hides the prompt because the status is not
                    // 1.
                    if (mGroup.mCallStatus == 1) { // 语音会议已开启
                        gotoVoiceMeeting();
                    } else {
                        DialogFactory.showMyDialog1Btn(mActivity, "提示", "会议已结束", "确定", new MyDialogBase.onBtnClickListener() {
                            @Override
                            public void onBtnClick(View view) {

                            }
                        });
                        showVoiceMeettingTip();
                    }
                }
            }

            @Override
            public void run(Object param) throws AbsException {
                GroupInfoRequest groupInfoRequest = new GroupInfoRequest();
                groupInfoRequest.setGroupId(mGroupId);
                HttpRemoter.doRemote(groupInfoRequest, groupInfoResponse);

            }

            @Override
            public void fail(Object param, AbsException exception) {
                LoadingDialog.getInstance().dismissLoading();
            }
        });
    }


    /**
     * Leaves whatever channel Agora holds, then asks the server to start a meeting (status 1) for
     * mGroupId.
     */
    private void createVoiceMeeting() {
        getAgora().channelLeave();

        LoadingDialog.getInstance().showLoading(mActivity, "等待创建语音会议...", true, false);
        TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {
            MCallResponse mCallResponse = new MCallResponse();

            @Override
            public void success(Object param) {
                LoadingDialog.getInstance().dismissLoading();
                if (mCallResponse.isOk()) {
                    mGroup.channelId = mCallResponse.getChannelId();
                    mGroup.mCallStatus = mCallResponse.getStatus();
                    mGroup.mCallStartTime = mCallResponse.getmCallStartTime();
                    // When the response names no creator, the current user is recorded as
                    // organizer.
                    mGroup.mCallOrganizer = TextUtils.isEmpty(mCallResponse.getmCallCreator()) ? Me.get().id : mCallResponse.getmCallCreator();
                    mGroup.micDisable = mCallResponse.getMicDisable(); // 判断自己是否被禁言
                    // The call fields are saved to the message database before the meeting screen
                    // opens.
                    storeMCall();
                    gotoVoiceMeeting();
                } else if (mCallResponse.getErrorCode() == 101) {
                    if (TextUtils.isEmpty(mCallResponse.getChannelId()) || TextUtils.isEmpty(mCallResponse.getGroupId())) {
                        DialogFactory.showMyDialog1Btn(mActivity, "提示", mCallResponse.getError(), "确定",
                                null);
                    } else {
                        Group g = GroupCacheItem.loadGroup(mCallResponse.getGroupId(), null);
                        // Placeholder shown when the blocking group is not in the local cache.
                        String groupName = "某某组";
                        if (g != null) {
                            groupName = g.getGroupName();
                        }
                        DialogFactory.showMyDialog2Btn(mActivity, "提示", getString(R.string.voicemeeting_duplicate_close_tip, groupName), "否", null,
                                "是", new MyDialogBase.onBtnClickListener() {
                                    @Override
                                    public void onBtnClick(View view) {
                                        closeVoiceMeeting(mCallResponse.getGroupId(), mCallResponse.getChannelId());
                                    }
                                });
                    }

                } else {
                    DialogFactory.showMyDialog1Btn(mActivity, "提示", mCallResponse.getError(), "确定", null);
                }
            }

            @Override
            public void run(Object param) throws AbsException {
                MCallRequest mCallRequest = new MCallRequest();
                mCallRequest.setGroupId(mGroupId);
                mCallRequest.setStatus(1);
                HttpRemoter.doRemote(mCallRequest, mCallResponse);
            }

            @Override
            public void fail(Object param, AbsException exception) {
                LoadingDialog.getInstance().dismissLoading();
            }
        });
    }


    /**
     * Reports status 0 for the given group and channel. success() retries createVoiceMeeting
     * without checking this response, so the retry's own result decides what the user sees next.
     */
    private void closeVoiceMeeting(final String groupId, final String channelId) {
        LoadingDialog.getInstance().showLoading(mActivity, "正在关闭语音会议...", true, false);
        TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {
            MCallResponse mCallResponse = new MCallResponse();

            @Override
            public void success(Object param) {
                LoadingDialog.getInstance().dismissLoading();
                createVoiceMeeting();
            }

            @Override
            public void run(Object param) throws AbsException {
                MCallRequest mCallRequest = new MCallRequest();
                mCallRequest.setGroupId(groupId);
                mCallRequest.setChannelId(channelId);
                mCallRequest.setStatus(0);
                HttpRemoter.doRemote(mCallRequest, mCallResponse);
            }

            @Override
            public void fail(Object param, AbsException exception) {
                LoadingDialog.getInstance().dismissLoading();
            }
        });
    }


    /**
     * The whole mGroup is passed under the "group" extra, so the meeting screen receives the call
     * fields set just before.
     */
    private void gotoVoiceMeeting() {

        Intent intent = new Intent(mActivity, AgoraVoiceActivity.class);
        intent.putExtra("group", mGroup);
        mActivity.startActivityForResult(intent, REQ_AGORA_VOICE);
        mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Writes the group's status, start time, organizer and channel to the message database, keyed
     * by groupId.
     */
    private void storeMCall() {
        int showType = 0;
        XTMessageDataHelper mtMessageDataHelper = new XTMessageDataHelper(mActivity, showType, null);
        mtMessageDataHelper.updateMCall(mGroup.groupId, mGroup.mCallStatus, mGroup.mCallStartTime, mGroup.mCallOrganizer, mGroup.channelId);
    }

    /**
     * The prompt shows only while mGroup has status 1 and isEnable() is true; otherwise the banner
     * or window is hidden.
     */
    public void showVoiceMeettingTip() {
        // 语音会议进行中且群组可用时显示提示
        if (mGroup != null && mGroup.mCallStatus == 1 && mGroup.isEnable()) {
            // isShow keeps show() from adding a second floating window while one is already
            // attached.
            if (useV8Tip) {
                if (!isShow) {
                    show();
                }

            } else {
                mChatTopAgoraView.setVisibility(View.VISIBLE);

                String sendTip;
                PersonDetail p = PersonCacheItem.getPersonDetail(mGroup.mCallOrganizer);
                // The banner wording depends on whether Agora's current channel is this group's
                // channel. The organizer's name is added only when PersonCacheItem has that
                // person.
                if (getAgora().getChannelId().equals(mGroup.channelId)) { // 已经在当前合法的语音会议中，给出提示
                    if (p != null) {
                        sendTip = "[" + p.name + "]发起的语音会正在进行中";
                    } else {
                        sendTip = "语音会议正在进行中";
                    }
                    mVoiceTipTv.setText(R.string.voicemeeting_joined_tip);
                } else {
                    if (p != null) {
                        sendTip = "你有一个[" + p.name + "]发起的语音会议待加入";
                    } else {
                        sendTip = "你有一个语音会议待加入";
                    }
                }
                mVoiceTipTv.setText(sendTip);
            }

        } else {
            if (useV8Tip) {
                dismiss();//隐藏
            } else {
                mChatTopAgoraView.setVisibility(View.GONE);
            }
        }
    }

    public boolean TopViewIsVisible() {
        return mChatTopAgoraView.getVisibility() == View.VISIBLE;
    }


    /**
     * Inflates a fresh view on each call and attaches it to the window manager as a non-focusable
     * window, so key input stays with the app underneath. TYPE_TOAST is used from KitKat on,
     * TYPE_PHONE before. Because gravity is RIGHT|BOTTOM, wmParams.x and y count from the right
     * and bottom edges.
     */
    public void show() {//提供给外部调用 显示消息通知  
        isShow = true;
        mWholeView = View.inflate(mContext, R.layout.voice_meeting_tip, null);
        mWholeView.setOnTouchListener(this);

        // 设置好悬浮窗的参数
        wmParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? WindowManager.LayoutParams.TYPE_TOAST
                : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // 调整悬浮窗显示的停靠位置为右下角
        wmParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        // 相对右下角的偏移量
        wmParams.x = initX;
        wmParams.y = initY;
        // 显示悬浮窗
        mWindowManager.addView(mWholeView, wmParams);


    }


    /** 消除通知 */
    public void dismiss() {
        if (useV8Tip) {
            if (isShow && mWindowManager != null && mWholeView != null) {
                mWindowManager.removeView(mWholeView);
                mWholeView.setOnTouchListener(null);
                mWholeView.setOnClickListener(null);
            }
            isShow = false;

        }

    }

    /**
     * Returns true for every event so the window gets the whole gesture. A move of more than 5px
     * on either axis from the down point drags the window. An up within 5px on both axes counts as
     * a tap and joins the meeting. For example, down at (100,200) and up at (103,202) is a tap. A
     * difference of exactly 5px is neither a drag nor a tap.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 获取相对屏幕的坐标，即以屏幕左上角为原点
        x = event.getRawX();
        y = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downX = event.getRawX();
                downY = event.getRawY();
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                if (Math.abs(downX - x) > 5f || Math.abs(downY - y) > 5f) {
                    updateWindowPosition();
                }
            }
            break;
            case MotionEvent.ACTION_UP: {
                if (Math.abs(downX - x) < 5f && Math.abs(downY - y) < 5f) {
                    joinVoiceSession();
                }
            }
            break;
        }
        return true;
    }

    /**
     * Offsets count from the right and bottom edges, so each is the screen size minus the raw
     * finger position. With screenW 1080 and rawX 900, x becomes 180, which keeps the window's
     * bottom-right corner under the finger. The values are also stored in initX and initY for the
     * next show.
     */
    private void updateWindowPosition() {
        if (mWholeView != null && wmParams != null) {
            wmParams.x = (int) (screenW - x);
            wmParams.y = (int) (screenH - y);
            initX = wmParams.x;
            initY = wmParams.y;
            mWindowManager.updateViewLayout(mWholeView, wmParams);

        }
    }

}
