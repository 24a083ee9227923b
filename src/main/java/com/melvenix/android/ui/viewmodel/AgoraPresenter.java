/*
 * Sits between the meeting screen and AgoraModel. The screen calls the public methods, which
 * forward to the model. The model reports back through the AgoraModeCallback methods, which
 * forward to the screen's AgoraPresenterCallback. The model is created in the constructor with
 * this presenter as its callback. Two sharing failures and a missing recording permission are
 * handled here with toasts instead of being forwarded.
 */
package com.melvenix.android.ui.viewmodel;

import android.content.Context;
import android.content.Intent;

import com.melvenix.android.ui.agvoice.MediaEvent;
import com.melvenix.android.ui.model.AgoraModel;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.List;

public class AgoraPresenter implements AgoraModel.AgoraModeCallback {

    // Presenter持有mode和viewcallback的引用，负责两者之间的交互
    private AgoraModel mAgoraMode;
    /**
     * Receives every forwarded model event. It is read without a null check, so a null callback
     * throws on the first event.
     */
    private AgoraPresenterCallback mAgoraViewCallback;
    private Context mCtx;

    public AgoraPresenter(Context base, AgoraPresenterCallback agoraViewCallback) {
        this.mAgoraMode = new AgoraModel(this, base);
        this.mCtx = base;
        this.mAgoraViewCallback = agoraViewCallback;
    }

    // 提供保护方法获取必要引用
    protected AgoraPresenterCallback getAgoraViewCallback() {
        return mAgoraViewCallback;
    }

    protected AgoraModel getAgoraMode() {
        return mAgoraMode;
    }

    // 以下都是调用代理方法，由View直接调用mPresenter进行业务处理，使得View只需要做一些页面相关工作
    public void start(Group entity) {
        // Only a SecurityException from init is caught and turned into a toast saying recording
        // permission is missing; any other exception reaches the caller.
        try {
            getAgoraMode().init(entity);
        } catch (SecurityException se) {
            ToastUtils.showMessage(mCtx, "没有录音权限");
        }

    }

    /**
     * Passes false straight to setSpeakerStatus, unlike changeSpeaker, which leaves the new state
     * to the model's changeSpeakerStatus.
     */
    public void setSpeeker() {
        mAgoraMode.setSpeakerStatus(false);
    }

    public void stop() {
        getAgoraMode().unInit();
    }

    public void checkAgoraStatus() {
        getAgoraMode().checkAgoraStatus();
    }

    public void tryShareFile() {
        getAgoraMode().tryShareFile();
    }

    public void startShareFile(String fileId) {
        getAgoraMode().startShareFile(fileId);
    }

    public void joinShare() {
        getAgoraMode().joinShare();
    }

    public void changeMeetingStatus() {
        getAgoraMode().changeHostMode();
    }

    public String getChannalId() {
        return getAgoraMode().getChannalId();
    }

    public String getCallOrganizer() {
        return getAgoraMode().getCallOrganizer();
    }


    /**
     * The screen-facing names differ from the model's: mute maps to changeMicStatus, and request
     * speak, below, maps to changeHandUpState.
     */
    public void changeMute() {
        getAgoraMode().changeMicStatus();
    }

    public void changeSpeaker() {
        getAgoraMode().changeSpeakerStatus();
    }

    public void changeRequestSpeak() {
        getAgoraMode().changeHandUpState();
    }

    public void grantPersonSpeak(String personid, boolean speak) {
        getAgoraMode().grantPersonSpeak(personid, speak);
    }

    public void doQuit() {
        getAgoraMode().doQuit();
    }

    /**
     * Returns the model's meeting start time unchanged; no elapsed time is computed here.
     */
    public long getMeetingDuration() {
        return getAgoraMode().getMeetingStartTime();
    }

    public void resumeShare() {
        getAgoraMode().resumeShare();
    }

    /**
     * Registration and unregistration of events are only delegated; the presenter calls neither of
     * them itself.
     */
    public void registAgoraEvent() {
        getAgoraMode().registAgoraEvent();
    }

    public void unRegistAgoraEvent() {
        getAgoraMode().unRegistAgoraEvent();
    }

    public void finishAgora() {
        getAgoraMode().finishAgoraShare();
    }

    public void closeMeeting() {
        getAgoraMode().closeMeeting();
    }

    public boolean isJoinChannel() {
        return getAgoraMode().isJoinChannel();
    }

    public void leaveMeeting(boolean closeMt) {
        getAgoraMode().leaveSession(closeMt);
    }

    @Override
    public void onSharePptState(boolean startpps, String body) {
        getAgoraViewCallback().refreshShareView(startpps, body);
    }

    @Override
    public void onGotoShareFile() {
        getAgoraViewCallback().gotoShareFile();
    }

    @Override
    public void onMicStatusChange(boolean mute, boolean byMe) {
        getAgoraViewCallback().refreshMuteUI(mute, byMe);
    }

    @Override
    public void onSpeakerStatusChange(boolean isOpen) {
        getAgoraViewCallback().refreshSpeakerUI(isOpen);
    }

    /**
     * The second flag is always false on this path, so the screen is never told from here that the
     * current user is the organizer.
     */
    @Override
    public void onHandUpStatusChange(boolean handUp) {
        getAgoraViewCallback().refreshHandUpUI(handUp, false);
    }

    @Override
    public void onMeetingStatusChange(AgoraModel.MeetingStatus status) {
        getAgoraViewCallback().onMeetingStatusChange(status);
    }

    /**
     * Failures to start or join file sharing are shown as toasts here and never reach the screen
     * callback.
     */
    @Override
    public void onStartShareFailed() {
        ToastUtils.showMessage(mCtx, "发起共享文件播放失败");
    }

    @Override
    public void onJoinShareFailed() {
        ToastUtils.showMessage(mCtx, "加入共享文件播放失败");
    }

    /**
     * Joins and leaves both arrive here; joinOrLeave tells them apart, and the person's current
     * mute and hand-up state are passed along with it.
     */
    @Override
    public void onPersonJoinStatusChange(PersonDetail incomePerson, boolean joinOrLeave, boolean currentMute, boolean currentRequestSpeak) {
        getAgoraViewCallback().onPersonJoinChange(incomePerson, joinOrLeave, currentMute, currentRequestSpeak);
    }

    @Override
    public void onPersonStatusChange(PersonDetail person, int status) {
        getAgoraViewCallback().onPersonStatusChange(person, status);
    }

    @Override
    public void onAgoraGroupInfoGet(String groupName, String organizer, boolean HostMode) {
        getAgoraViewCallback().onAgoraGroupInfoGet(groupName, organizer, HostMode);
    }

    @Override
    public void onAgoraGroupDetailGet(List<PersonDetail> listOthers, List<String> requestPeople, List<String> mutePeople) {
        getAgoraViewCallback().onAgoraGroupDetailGet(listOthers, requestPeople, mutePeople);
    }

    @Override
    public void onAgoraMsg(AgoraModel.MsgType msgType, String info) {
        getAgoraViewCallback().onAgoraMsg(msgType, info);
    }

    @Override
    public void onNetworkQuality(int quality) {
        getAgoraViewCallback().onNetworkQuality(quality);
    }

    @Override
    public void onVolumeSpeakers(List<MediaEvent.Speaker> speakUser) {
        getAgoraViewCallback().onVolumeSpeakers(speakUser);
    }

    @Override
    public void onRemoteMuteStatusChange(String personId, boolean isMute) {
        getAgoraViewCallback().onRemoteMuteStatusChange(personId, isMute);
    }

    @Override
    public void onSessionFinish(Intent data) {
        getAgoraViewCallback().onSessionFinish(data);
    }

    /**
     * Implemented by the screen; each method except refreshHandUpUI receives the model's arguments
     * unchanged.
     */
    public interface AgoraPresenterCallback {

        // 共享文件Tab按钮刷新，共享文件引导提示
        void refreshShareView(boolean startShare, String guideTips);

        // 前台已经就绪，可以调用共享文件的接口了
        void gotoShareFile();

        // 麦克风状态切换，是否由自己切换
        void refreshMuteUI(boolean mute, boolean byMe);

        // 扬声器状态切换
        void refreshSpeakerUI(boolean isSpeck);

        // 当前是否是举手状态
        void refreshHandUpUI(boolean isRequestHandUp, boolean currentUpersonIsOrganizier);

        // 会议状态变化
        void onMeetingStatusChange(AgoraModel.MeetingStatus meetingStatus);

        // 组信息获取
        void onAgoraGroupInfoGet(String groupName, String organizer, boolean hostMode);

        // 组详情获取
        void onAgoraGroupDetailGet(List<PersonDetail> otherPersonList, List<String> handUpPersons, List<String> currentMutes);

        // 成员加入或离开会议
        void onPersonJoinChange(PersonDetail person, boolean join, boolean mute, boolean handUp);

        /**
         * Receives the model's integer status code as is.
         */
        void onPersonStatusChange(PersonDetail person, int status);

        void onAgoraMsg(AgoraModel.MsgType msgType, String info);

        /**
         * Receives the model's network quality value as is.
         */
        void onNetworkQuality(int txQuality);

        /**
         * Receives the model's list of speakers as is.
         */
        void onVolumeSpeakers(List<MediaEvent.Speaker> speakers);

        /**
         * Reports a change in one remote person's mute flag, identified by person id.
         */
        void onRemoteMuteStatusChange(String personId, boolean isMute);

        // 会议结束，返回结果数据
        void onSessionFinish(Intent data);
    }
}
