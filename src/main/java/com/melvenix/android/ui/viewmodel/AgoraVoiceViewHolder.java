/*
 * Drives the voice-meeting screen. It forwards activity lifecycle calls and title-bar clicks to an
 * AgoraPresenter, and handles that presenter's callbacks by updating a participant grid, a top tip
 * area, a bottom control bar and dialogs. The participant list mItemSourcesList is the shared
 * state behind the grid: detail, join, leave and status callbacks rebuild or reorder it, then
 * notify the adapter. onCreateView must run first so that views exist before the presenter starts.
 * Volume reports set a level for each person and restart a short animator that pushes a 0 to 1
 * fraction into the visible cells.
 */
package com.melvenix.android.ui.viewmodel;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.melvenix.android.dailog.MyDialogBase;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.ui.activity.MyFileActivity;
import com.melvenix.android.ui.agvoice.AgoraVoiceActivity;
import com.melvenix.android.ui.agvoice.MediaEvent;
import com.melvenix.android.ui.crouton.Crouton;
import com.melvenix.android.ui.model.AgoraBottomViewHolder;
import com.melvenix.android.ui.model.AgoraModel;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.lib.DialogFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One instance serves as title-bar click listener, presenter callback and grid item click
 * listener, so `this` is passed for all three roles.
 */
public class AgoraVoiceViewHolder extends ITopView implements View.OnClickListener, AgoraPresenter.AgoraPresenterCallback, BaseListItemHolder.ItemClickListener<AgoraItemSource> {


    /**
     * Request code for the file picker started in gotoShareFile; onActivityResult matches it to
     * start sharing the picked file.
     */
    public static final int REQ_SHAREFILE_INFO = 4;

    private AgoraVoiceActivity mActivity;
    /**
     * Participants backing the grid, in display order; every insertion of the organizer goes to
     * index 0.
     */
    private List<AgoraItemSource> mItemSourcesList;
    private ListViewAdapter mGVPersonAdapter;
    private GridView mPersonGv;


    /**
     * Organizer id set by onAgoraGroupInfoGet; both isOrganizer overloads read it, so they depend
     * on that callback having run.
     */
    private String mOrganizer;
    private String mGroupName;
    /**
     * Host-speak mode flag; only refreshMeetingStatus changes it, and item clicks grant speaking
     * only while it is true.
     */
    private boolean mHostMode = false;

    private AgoraBottomViewHolder mAgoraBottomViewHolder;
    private AgoraTopViewHolder mAgoraTopViewHolder;
    private AgoraPresenter mAgoraPresenter;

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs this object; it schedules clearing of the top tip.
     */
    private Handler mHandler;
    /**
     * Milliseconds an auto-clearing tip stays before mRecoverNormalRun blanks it.
     */
    private final int RECOVER_DURATION = 2000;
    private ValueAnimator mProgressAnimator;

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AgoraVoiceViewHolder(AgoraVoiceActivity activity) {
        this.mActivity = activity;

        this.mItemSourcesList = new ArrayList<>();
        // The presenter gets the application context rather than the activity, with this object as
        // its callback target.
        this.mAgoraPresenter = new AgoraPresenter(activity.getApplicationContext(), this);

        mAgoraBottomViewHolder = new AgoraBottomViewHolder(mActivity, mAgoraPresenter);
        mAgoraTopViewHolder = new AgoraTopViewHolder(mActivity, mAgoraPresenter);
        mHandler = new Handler();

        // Animates a fraction from 0 to 1 over 300 ms, once, with no delay; each frame feeds
        // refreshVisibleViewVolume, so the volume bars in the grid and the bottom bar grow
        // together.
        mProgressAnimator = new ValueAnimator();
        mProgressAnimator.setDuration(300);
        mProgressAnimator.setFloatValues(0f, 1f);
        mProgressAnimator.setStartDelay(0);
        mProgressAnimator.setRepeatCount(0);
        mProgressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                refreshVisibleViewVolume((float) animation.getAnimatedValue());
            }
        });

    }

    private boolean isInMainThread() {
        // True when called on the main thread, judged by comparing loopers.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    @Override
    public void onCreateView() {
        // Views are bound before listeners are attached, and both happen before the presenter
        // starts, since its callbacks write into these views.
        bindInitView();
        setupViewEvent();

        // Starts the meeting with the Group passed in the launching intent under the key "group".
        mAgoraPresenter.start((Group) mActivity.getIntent().getSerializableExtra("group"));
    }

    @Override
    public void onPauseView() {
        // Stops receiving meeting events while paused; onResumeView registers again, so the two
        // calls must stay paired.
        mAgoraPresenter.unRegistAgoraEvent();
        stopRecordTime();
    }

    @Override
    public void onResumeView() {
        mAgoraPresenter.registAgoraEvent();
        mAgoraPresenter.resumeShare();
        // The top timer restarts from the presenter's current meeting duration instead of keeping
        // a local count across the pause.
        startRecordTime(mAgoraPresenter.getMeetingDuration());
    }

    @Override
    public void onRestartView() {
        //检查当前状态
        mAgoraPresenter.checkAgoraStatus();
    }

    @Override
    public void onDestoryView() {
        // Clears croutons queued for this activity before the presenter stops and the host pop-up
        // is hidden.
        Crouton.clearCroutonsForActivity(mActivity);
        mAgoraPresenter.stop();
        mAgoraBottomViewHolder.hidePopWindow();
        mAgoraPresenter.setSpeeker();
    }

    public void onAttachedToWindow() {
        // The host pop-up is shown only to the organizer, and only while the stored preference
        // allows it.
        if (isOrganizer() && AppPrefs.getShowAgoraHost())
            mAgoraBottomViewHolder.showPopWindow();
    }

    private void startRecordTime(long startTime) {
        mAgoraTopViewHolder.startRecordTime(startTime);
    }

    private void stopRecordTime() {
        mAgoraTopViewHolder.stopRecordTime();
    }

    private void bindInitView() {
        mPersonGv = (GridView) mActivity.findViewById(R.id.agora_grid);
        // 绑定底部
        mAgoraBottomViewHolder.bindInitView();
        mAgoraTopViewHolder.bindInitView();
    }

    private void setupViewEvent() {
        mActivity.getTitleBar().setTopLeftClickListener(this);
        mActivity.getTitleBar().setTopRightClickListener(this);
        mAgoraBottomViewHolder.setupViewEvent();
        mAgoraTopViewHolder.setupViewEvent();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Right button: its label, set in onAgoraGroupInfoGet, differs for the organizer, but
            // both cases hand quitting to the presenter.
            case R.id.btn_right: //退出会议
                mAgoraPresenter.doQuit();
                break;
            case R.id.btn_left: //隐藏窗口
                // Left button only logs an event, named differently for the organizer and for
                // others, then closes the screen; it makes no presenter call.
                TrackUtil
                        .traceEvent(mActivity,
                                isOrganizer() ? "first_voice_hide" : "second_voice_hide");
                mActivity.finish();
                break;
        }
    }

    private String getString(int id) {
        return mActivity.getResources().getString(id);
    }

    public boolean isOrganizer(String personId) {
        // Case-insensitive match against mOrganizer; for example, ids ABC and abc count as the
        // same person.
        return mOrganizer.equalsIgnoreCase(personId);
    }

    public boolean isOrganizer() {
        // Asks Me whether the stored organizer id belongs to the current user.
        return Me.get().isCurrentMe(mOrganizer);
    }

    public boolean isHostSpeakMode() {
        return mHostMode;
    }

    private void refreshMeetingStatus(boolean isHostMode) {
        // A tip appears only when the mode actually flips. For example, false to true shows the
        // host-mode-open text, while a repeated true only refreshes the views.
        if (mHostMode != isHostMode) {
            showNormalTip(getString(isHostMode ? R.string.voicemeeting_host_open_host_mode : R.string.voicemeeting_host_close_host_mode));
        }
        mHostMode = isHostMode;
        mAgoraBottomViewHolder.refreshMeetingStatus(mHostMode);
        mAgoraTopViewHolder.refreshMeetingStatus(mHostMode);
        // The adapter is created by the first group detail result, so it may still be null here.
        if (mGVPersonAdapter != null)
            mGVPersonAdapter.notifyDataSetChanged();
    }


    @Override
    public void onAgoraGroupInfoGet(String groupName, String organizerId, boolean isMaster) {
        // The mode is applied before mOrganizer is set; refreshMeetingStatus does not read the
        // organizer.
        refreshMeetingStatus(isMaster);
        mOrganizer = organizerId;
        mGroupName = groupName;
        if (isOrganizer()) {//判断当前用户是否为组织者
            mActivity.getTitleBar().setRightBtnText(R.string.voicemeeting_close_meeting);//组织者 显示结束会议
        } else {
            mActivity.getTitleBar().setRightBtnText(R.string.voicemeeting_leave_meeting);  //其他人 显示离开会议
        }

        // The title count starts at 1; refreshTitle replaces it once participants arrive.
        mActivity.getTitleBar().setTopTitle(
                mActivity.getResources().getString(R.string.voicemeeting_title, mGroupName, 1 /*当前默认为组织*/));
        mAgoraBottomViewHolder.onInitView(isOrganizer());
    }

    @Override
    public void refreshShareView(final boolean visible, final String sharePersonName) {
        // Presenter callbacks may arrive off the main thread; the share tip touches views, so it
        // is posted to the UI thread when needed.
        if (isInMainThread()) {
            showShareTip(visible, sharePersonName);
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showShareTip(visible, sharePersonName);
                }
            });
        }
    }

    @Override
    public void refreshSpeakerUI(boolean enable) {
        mAgoraBottomViewHolder.refreshSpeakerUI(enable);
    }

    @Override
    public void refreshMuteUI(boolean isMute, boolean itSelf) {
        mAgoraBottomViewHolder.refreshMuteUI(isMute, itSelf);
        // Only a change made by someone else (itSelf false) shows a tip; for example, a host
        // muting you shows the mic-closed text.
        if (!itSelf) {   //不是自己时本地主动设置，需要提示
            showNormalTip(isMute ? R.string.voicemeeting_host_close_your_mic : R.string.voicemeeting_host_open_your_mic);
        }
    }

    @Override
    public void refreshHandUpUI(boolean isHandUp, boolean itSelf) {
        // itSelf is not used; only the hand-up state reaches the bottom bar.
        mAgoraBottomViewHolder.refreshHandUpUI(isHandUp);
    }

    @Override
    public void onMeetingStatusChange(AgoraModel.MeetingStatus status) {
        switch (status) {
            case STATUS_JOINED:
                showNormalTip(R.string.voicemeeting_join_success);
                // For an organizer alone in the list, a waiting tip with no auto-clear replaces
                // the join tip at once, since each showNormalTip overwrites the previous text.
                if (isOrganizer() && mItemSourcesList.size() == 0)
                    showNormalTip(R.string.voicemeeting_waiting_others, false);
                break;
            case STATUS_FAILED:
                showNormalTip(R.string.voicemeeting_join_failed);
                break;

            case STATUS_HOST_SPEAK:
                refreshMeetingStatus(true);
                break;

            case STATUS_FREE_SPEAK:
                refreshMeetingStatus(false);
                break;
        }
    }

    private void refreshTitle(String groupName, int connectionSize) {
        // The title bar may be absent, in which case the update is skipped.
        if (mActivity.getTitleBar() != null)
            mActivity.getTitleBar().setTopTitle(mActivity.getString(R.string.voicemeeting_title, groupName, connectionSize));
    }

    @Override
    public void onAgoraGroupDetailGet(List<PersonDetail> personList, List<String> onlineList, List<String> muteList) {
        // The list is rebuilt from scratch on every detail result.
        mItemSourcesList.clear();
        for (PersonDetail personDetail : personList) {
            // Non-organizers carry mute and online flags looked up in the two id lists; the
            // organizer goes to index 0 through the constructor without the online flag.
            if (!isOrganizer(personDetail.id))
                mItemSourcesList.add(new AgoraItemSource(personDetail, muteList.contains(personDetail.id), onlineList.contains(personDetail.id)));
            else
                mItemSourcesList.add(0, new AgoraItemSource(personDetail, muteList.contains(personDetail.id)));
        }

        // One is added for the current user; for example, three entries give a title count of 4.
        refreshTitle(mGroupName, mItemSourcesList.size() + 1 /*+ 当前人*/);

        // The adapter is made once; later results only notify it of the change.
        if (mGVPersonAdapter == null) {
            mGVPersonAdapter = new ListViewAdapter<AgoraItemSource>(mActivity,
                    new AgoraItemHolder(mActivity, this, this));
            mGVPersonAdapter.setListItem(mItemSourcesList);
            mPersonGv.setAdapter(mGVPersonAdapter);
        } else {
            mGVPersonAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPersonJoinChange(PersonDetail personDetail, boolean isJoin, boolean isMute, boolean requestSpeak) {
        // Leaving removes only the first entry whose id matches case-insensitively.
        if (!isJoin) {
            showNormalTip(personDetail.name + getString(R.string.voicemeeting_leave_meeting));
            for (Iterator<AgoraItemSource> iterator = mItemSourcesList.iterator(); iterator.hasNext(); ) {
                AgoraItemSource itemSource = iterator.next();
                if (itemSource.getPerson().id.equalsIgnoreCase(personDetail.id)) {
                    iterator.remove();
                    break;
                }
            }
        } else {
            showNormalTip(personDetail.name + getString(R.string.voicemeeting_join_meeting));

            // Joining puts the organizer at the front and everyone else at the end.
            if (isOrganizer(personDetail.id)) {
                mItemSourcesList.add(0, new AgoraItemSource(personDetail, isMute, requestSpeak));
            } else {
                mItemSourcesList.add(new AgoraItemSource(personDetail, isMute, requestSpeak));
            }
        }
        refreshTitle(mGroupName, mItemSourcesList.size() + 1 /*+ 当前人*/);

        if (mGVPersonAdapter != null)
            mGVPersonAdapter.notifyDataSetChanged();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onVolumeSpeakers(List<MediaEvent.Speaker> speakerList) {
        //is talking
        boolean flag = false;
        // For each participant the speaker list is scanned by case-insensitive account match. A
        // match sets the reported volume; otherwise the item falls back to getNewVolume. flag is
        // reset per participant so one match does not carry over to the next.
        for (AgoraItemSource itemSource : mItemSourcesList) {
            for (MediaEvent.Speaker speaker : speakerList) {
                if (itemSource.getPerson().id.equalsIgnoreCase(speaker.mAccount)) {
                    itemSource.setSpeakVolume(speaker.mVolume);
                    flag = true;
                    break;
                }
            }
            // 恢复未说话volume
            if (!flag) {
                itemSource.setSpeakVolume(itemSource.getNewVolume());
            }
            flag = false;
        }
        // The bottom bar is refreshed first, then again with the current user's own volume if that
        // user appears in the report.
        mAgoraBottomViewHolder.onLocalVolumeChange();

        // 自己的音量变动,更新声波
        for (MediaEvent.Speaker speaker : speakerList) {
            if (Me.get().isCurrentMe(speaker.mAccount)) {
                mAgoraBottomViewHolder.onLocalVolumeChange(speaker.mVolume);
                break;
            }
        }

        // 更新音量
        mProgressAnimator.cancel();
        // Cancelling before starting restarts the 300 ms animation from 0 on every report, so the
        // bars redraw for the latest levels.
        mProgressAnimator.start();
    }

    @Override
    public void onRemoteMuteStatusChange(String accountAgora, boolean isMuteStatus) {
        // Maps the boolean to the status codes used by refreshPersonStatus: muted is 1, unmuted is
        // 0.
        refreshPersonStatus(accountAgora, isMuteStatus ? 1 : 0);
    }


    @Override
    public void onItemViewClicked(View v, AgoraItemSource itemSource) {
        // Clicks do nothing unless host mode is on; the person id and the item's current mute flag
        // go to the presenter.
        if (itemSource != null) {
            if (isHostSpeakMode())
                mAgoraPresenter.grantPersonSpeak(itemSource.getPerson().id, itemSource.isMute());
        }
    }

    /**
     * Removes and returns the first entry whose id matches case-insensitively, or null when none
     * does.
     */
    private AgoraItemSource removeOldSource(String accountAgora) {
        AgoraItemSource oldItemSource = null;
        for (Iterator<AgoraItemSource> iterator = mItemSourcesList.iterator(); iterator.hasNext(); ) {
            AgoraItemSource candidate = iterator.next();
            if (candidate.getPerson().id.equalsIgnoreCase(accountAgora)) {
                iterator.remove();
                oldItemSource = candidate;
                break;
            }
        }
        return oldItemSource;
    }

    private void refreshPersonStatus(String accountAgora, int personStatus) {
        // Status changes reorder the grid: the entry is taken out, then reinserted at a position
        // chosen by its new status. An unknown account leaves the list as it was and skips the
        // notify.
        AgoraItemSource itemSource = removeOldSource(accountAgora);

        if (itemSource != null) {
            itemSource.setPersonStatus(personStatus);
            // The organizer goes back to index 0 whatever its status.
            if (isOrganizer(accountAgora)) {
                mItemSourcesList.add(0, itemSource);
            } else {
                switch (personStatus) {
                    case 0:  //未禁麦
                        // Unmuted entries go before the first muted non-organizer. For example,
                        // with [Org, A, B muted, C muted], refreshing A with status 0 removes A;
                        // the scan skips Org and stops at B, so A returns at index 1.
                        int index = 0;
                        while (index < mItemSourcesList.size()) {
                            AgoraItemSource accountWithName = mItemSourcesList.get(index);
                            //插到第一个已禁麦的非组织者之前
                            if (accountWithName.isMute() && !isOrganizer(accountWithName.getPerson().id)) {
                                break;
                            }
                            index++;
                        }
                        mItemSourcesList.add(index, itemSource);
                        break;
                    case 1: //已禁麦
                    case 2: //申请发言
                    case 3://申请被拒
                        // Muted or request states go before the first muted non-organizer that is
                        // not requesting, so requesters stay ahead of people who are only muted.
                        // For example, with [Org, B muted requesting, C muted], the scan stops at
                        // C, at index 2.
                        index = 0;
                        while (index < mItemSourcesList.size()) {
                            AgoraItemSource accountWithName = mItemSourcesList.get(index);
                            //插到第一个已禁麦且未申请发言的非组织者之前
                            if (accountWithName.isMute() && !accountWithName.isRequestSpeak() && !isOrganizer(accountWithName.getPerson().id)) {
                                break;
                            }
                            index++;
                        }
                        mItemSourcesList.add(index, itemSource);
                        break;
                    default:
                        break;
                }
            }
            if (mGVPersonAdapter != null)
                mGVPersonAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPersonStatusChange(PersonDetail personDetail, int personStatus) {
        refreshPersonStatus(personDetail.id, personStatus);

        // Only the organizer sees these tips. Status 2 shows a request tip that clears after two
        // seconds; any other status blanks the tip at once.
        if (isOrganizer()) {
            if (2 == personStatus) {
                showNormalTip(personDetail.name + getString(R.string.voicemeeting_xx_request_speak));
            } else {
                showNormalTip("", false);
            }
        }
    }

    private void refreshVisibleViewVolume(float percent) {
        // Walks only the cells currently attached to the grid. Each cell's tag must be an
        // AgoraItemHolder, since it is cast without a check.
        for (int i = 0; i < mPersonGv.getChildCount(); i++) {
            View view = mPersonGv.getChildAt(i);
            if (view != null) {
                final AgoraItemHolder itemHolder = (AgoraItemHolder) view.getTag();
                itemHolder.refreshVolume(percent);
            }
        }
        mAgoraBottomViewHolder.refreshVolumeUI(percent);
    }

    /**
     * LoadingDialog is reached through getInstance; the dialog shown during leaving stays until
     * onSessionFinish dismisses it.
     */
    private void showLoadingDialog(boolean isShow, String message) {
        if (isShow) {
            LoadingDialog.getInstance().showLoading(mActivity, message);
        } else {
            LoadingDialog.getInstance().dismissLoading();
        }
    }

    @Override
    public void onAgoraMsg(AgoraModel.MsgType type, String userName) {
        switch (type) {
            case TYPE_LEAVE_MT:
            case TYPE_LEAVE_OR_CLOSE_MT:
                // A plain leave asks with cancel and leave buttons; the other type adds a close
                // button that calls leaveMeeting(true) instead of false.
                if (type == AgoraModel.MsgType.TYPE_LEAVE_MT)
                    DialogFactory.showMyDialog2Btn(mActivity, "", getString(R.string.voicemeeting_whether_leave), getString(R.string.btn_dialog_cancel), null, getString(R.string.voicemeeting_leave),
                            new MyDialogBase.onBtnClickListener() {
                                @Override
                                public void onBtnClick(View v) {
                                    showLoadingDialog(true, getString(R.string.voicemeeting_waitting_leave));
                                    mAgoraPresenter.leaveMeeting(false);
                                }
                            });
                else
                    DialogFactory.showMyDialog3Btn(mActivity, "", getString(R.string.voicemeeting_whether_leave_or_close),
                            getString(R.string.btn_dialog_cancel), null, getString(R.string.voicemeeting_leave),
                            new MyDialogBase.onBtnClickListener() {
                                @Override
                                public void onBtnClick(View v) {
                                    showLoadingDialog(true, getString(R.string.voicemeeting_waitting_leave));
                                    mAgoraPresenter.leaveMeeting(false);
                                }
                            }, getString(R.string.voicemeeting_close),
                            new MyDialogBase.onBtnClickListener() {
                                @Override
                                public void onBtnClick(View v) {
                                    showLoadingDialog(true, getString(R.string.voicemeeting_waitting_leave));
                                    mAgoraPresenter.leaveMeeting(true);
                                }
                            });
                break;
            case TYPE_ALREADY_LEAVE_MT:  //已离开会议
                // This and the cases below end in showMtCloseTip, whose OK button finishes the
                // screen.
                showMtCloseTip(getString(R.string.voicemeeting_already_leave_tip));
                break;
            case TYPE_CLOSE_MT://弹框显示
                // Confirming calls closeMeeting on the presenter.
                DialogFactory.showMyDialog2Btn(mActivity, "", getString(R.string.voicemeeting_close_tip),
                        getString(R.string.btn_dialog_cancel), null, getString(R.string.btn_dialog_ok),
                        new MyDialogBase.onBtnClickListener() {
                            @Override
                            public void onBtnClick(View v) {
                                //结束会议
                                mAgoraPresenter.closeMeeting();
                            }
                        });
                break;
            case TYPE_MT_CLOSED_BY_OTHER:  //会议被结束
                showMtCloseTip(mActivity.getString(R.string.voicemeeting_person_close_meeting, userName));
                break;
            case TYPE_DISCONN_TICKSESSION:
                showMtCloseTip(getString(R.string.voicemeeting_leave_by_network));
                break;
            case TYPE_LOGOUT_TICKSESSION:
                showMtCloseTip(getString(R.string.voicemeeting_login_other));
                break;
            case TYPE_SESSION_CLOSED:
                showMtCloseTip(getString(R.string.voicemeeting_meeting_finish));
                break;
        }
    }

    @Override
    public void onNetworkQuality(int quality) {
        // Quality 3 or higher shows the network tip; 2, for example, hides it.
        if (quality >= 3) {
            showNetWorkTip(true);
        } else {
            showNetWorkTip(false);
        }
    }

    private void showNetWorkTip(boolean visible) {
        mAgoraBottomViewHolder.showNetWorkTip(visible);
    }

    private void showNormalTip(String tips) {
        showNormalTip(tips, true);
    }

    private void showNormalTip(int strId) {
        showNormalTip(getString(strId), true);
    }

    private void showNormalTip(int strId, boolean flag) {
        showNormalTip(getString(strId), flag);
    }

    private void showNormalTip(String tips, boolean flag) {
        // Any pending clear is cancelled first, so an older timer cannot blank this newer tip. For
        // example, tips at 0 ms and 1500 ms clear at 3500 ms, not 2000 ms. With flag false the tip
        // stays until the next call.
        mHandler.removeCallbacks(mRecoverNormalRun);
        mAgoraTopViewHolder.showNormalTip(tips);
        if (flag)
            mHandler.postDelayed(mRecoverNormalRun, RECOVER_DURATION);
    }

    /**
     * Posted by showNormalTip to blank the top tip after RECOVER_DURATION.
     */
    private Runnable mRecoverNormalRun = new Runnable() {
        @Override
        public void run() {
            mAgoraTopViewHolder.showNormalTip("");
        }
    };

    private void showShareTip(boolean visible, String sharePersonName) {
        mAgoraTopViewHolder.showSharePptTip(visible, sharePersonName);
    }

    private void showMtCloseTip(String tips) {
        //弹框显示
        DialogFactory.showMyDialog1Btn(mActivity, getString(R.string.voicemeeting_tip), tips,
                getString(R.string.btn_dialog_ok), new MyDialogBase.onBtnClickListener() {
                    @Override
                    public void onBtnClick(View v) {
                        // Returns mCallStatus 0 with RESULT_OK and finishes the activity; only
                        // then is the presenter told to finish.
                        Intent resultData = new Intent();
                        resultData.putExtra("mCallStatus", 0);
                        mActivity.setResult(Activity.RESULT_OK, resultData);
                        mActivity.finish();

                        // 主动退出
                        mAgoraPresenter.finishAgora();
                    }
                });
    }

    @Override
    public void onSessionFinish(Intent resultData) {
        // Dismisses the loading dialog from the leave flow and passes the presenter's result data
        // back to the caller.
        showLoadingDialog(false, null);
        mActivity.setResult(Activity.RESULT_OK, resultData);
        mActivity.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQ_SHAREFILE_INFO:
                // A null result, for example when the picker is backed out of, starts no share.
                if (data != null) {
                    String fileInfo = data.getStringExtra("extra_share_file");
                    mAgoraPresenter.startShareFile(fileInfo);
                }
                break;
        }

    }

    @Override
    public void gotoShareFile() {
        Intent intentFile = new Intent(mActivity, MyFileActivity.class);
        // The picker's title is passed as the titleName extra.
        intentFile.putExtra("titleName", "选择文件播放");
        mActivity.startActivityForResult(intentFile, REQ_SHAREFILE_INFO);
    }
}
