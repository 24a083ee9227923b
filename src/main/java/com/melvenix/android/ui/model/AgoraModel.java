/*
 * Runs one group voice meeting screen on top of the process-wide Agora singleton: it pushes the
 * group's ids into Agora, logs in or rejoins the channel, and reports state to the screen through
 * AgoraModeCallback. After registAgoraEvent, voice-layer events reach the @Subscribe handlers
 * through BusProvider. Those handlers keep mAgoraPersonMap up to date and turn events into
 * callback calls. Server calls for host-speak mode, leaving, group refresh and participant sync
 * run as TaskManager tasks, whose results are applied in success. File-share state from
 * WPSShareFileUtil is tracked in mShareTipStr and mSharingAccount. init must run before the rest,
 * because most members read mGroup.
 */
package com.melvenix.android.ui.model;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.agvoice.Agora;
import com.melvenix.android.ui.agvoice.AgoraMessage;
import com.melvenix.android.ui.agvoice.ChannelEvent;
import com.melvenix.android.ui.agvoice.JoinEvent;
import com.melvenix.android.ui.agvoice.LoginEvent;
import com.melvenix.android.ui.agvoice.MediaEvent;
import com.melvenix.android.ui.agvoice.MessageEvent;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.android.util.WPSShareFileUtil;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.message.GroupInfoRequest;
import com.dornemex.eas.eclite.message.GroupInfoResponse;
import com.dornemex.eas.eclite.message.MCallRequest;
import com.dornemex.eas.eclite.message.MCallResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Login and channel state live in the singleton returned by getAgora, not in this object, so a
 * second instance would see the same login, mute and join state.
 */
public class AgoraModel {

	/**
	 * Passed to onMeetingStatusChange: reconnect values come from login events, JOINED and FAILED
	 * from join events, and the two speak modes from meeting messages or from setHostSpeak.
	 */
	public enum MeetingStatus {
		STATUS_RECONNECTING, STATUS_RE_CONNECTED, STATUS_JOINED, STATUS_FAILED, STATUS_HOST_SPEAK, STATUS_FREE_SPEAK
	}

	/**
	 * Passed to onAgoraMsg together with mOrganizerName; the value is picked by doQuit,
	 * checkAgoraStatus, the login error codes and the close messages handled below.
	 */
	public enum MsgType {
		TYPE_ALREADY_LEAVE_MT, TYPE_CLOSE_MT, TYPE_LEAVE_MT, TYPE_LEAVE_OR_CLOSE_MT, TYPE_DISCONN_TICKSESSION, TYPE_LOGOUT_TICKSESSION, TYPE_MT_CLOSED_BY_OTHER, TYPE_SESSION_CLOSED
	}

	/**
	 * Implemented by the screen; it is called from the bus handlers, from the public actions and
	 * from TaskRunnable success callbacks.
	 */
	public interface AgoraModeCallback {
		void onAgoraGroupInfoGet(String groupName, String requestPersonId, boolean hostSpeakOn);

		void onAgoraGroupDetailGet(List<PersonDetail> personList, List<String> personHandUpIdList, List<String> personMuteIdList);

		void onMeetingStatusChange(MeetingStatus meetingStatus);

		void onMicStatusChange(boolean micOff, boolean fromUser);

		void onSpeakerStatusChange(boolean speakerOn);

		void onHandUpStatusChange(boolean handUpOn);

		/**
		 * hexVideo receives the raw person status from onReceivePersonMsg, which forwards only the
		 * values 2 and 3.
		 */
		void onPersonStatusChange(PersonDetail person, int hexVideo);

		/**
		 * open is true when the account is in Agora's mute id list; isHandUp is true when it is in
		 * the hand-up list.
		 */
		void onPersonJoinStatusChange(PersonDetail person, boolean join, boolean open, boolean isHandUp);

		void onRemoteMuteStatusChange(String personId, boolean mute);

		void onAgoraMsg(MsgType msgType, String organizerName);

		void onGotoShareFile();

		void onSharePptState(boolean sharing, String tipMsg);

		void onJoinShareFailed();

		void onStartShareFailed();

		/**
		 * data is null unless the server confirmed the end of the call; otherwise it carries the
		 * extra mCallStatus set to 0.
		 */
		void onSessionFinish(Intent data);

		void onNetworkQuality(int quality);

		void onVolumeSpeakers(List<MediaEvent.Speaker> speakers);
	}

	public Agora getAgora() {
		return Agora.getInstance();
	}

	private Context mCtx;
	/**
	 * Keyed by account id and never holding the current user; filled by resetAgoraGroup and
	 * onPersonJoin and drained by onPersonLeave. Its size lets doQuit choose between leave and
	 * leave-or-close.
	 */
	private Map<String, PersonDetail> mAgoraPersonMap = new HashMap<String, PersonDetail>();
	/**
	 * Set when a logout is needed before logging in again; logout() consumes it and re-runs
	 * initAgora.
	 */
	private boolean mBRelogin = false;

	private Group mGroup;

	private AgoraModeCallback mCallback;

	private AgoraModeCallback getCallback() {
		return mCallback;
	}

	private String getGroupName() {
		return mGroup.groupName;
	}

	private void log(String msg) {
	}

	private boolean isOrganizer() {
		return Me.get().isCurrentMe(getCallOrganizer());
	}

	/**
	 * Plain equals against the organizer id, unlike the no-argument form, which asks Me whether
	 * the organizer is the current user.
	 */
	private boolean isOrganizer(String personId) {
		return getCallOrganizer().equals(personId);
	}

	private String getGroupId() {
		return mGroup.groupId;
	}

	/**
	 * Falls back to the group id when the group has no channel id, e.g. channelId "" and groupId
	 * "g1" gives "g1".
	 */
	public String getChannalId() {
		return TextUtils.isEmpty(mGroup.channelId) ? getGroupId() : mGroup.channelId;
	}

	public String getCallOrganizer() {
		return mGroup.mCallOrganizer;
	}

	public AgoraModel(AgoraModeCallback callback, Context ctx) {
		mCallback = callback;
		mCtx = ctx;
	}

	/**
	 * Agora is set up first so its callbacks reach the screen; the share listener is installed
	 * afterwards.
	 */
	public void init(Group group) {
		initAgora(group);
		initWPSShare();
	}

	/**
	 * Removes the share listener and cancels the share-person lookup that getSharePerson started,
	 * using its stored task id.
	 */
	public void unInit() {
		WPSShareFileUtil.get().setListener(null);
		TaskManager.getInstance().getConcurrentEngineManager().cancelById(mWpsShareTaskId, true);
	}

	private void initAgora(Group group) {
		mGroup = group;
		if (mGroup != null) {
			getAgora().init(mCtx);
			getAgora().setChannelId(getChannalId());
			getAgora().setGroupId(getGroupId());
			getAgora().setChannnlName(getGroupName());
			getAgora().setGroup(mGroup);
			// The start time is set only when the group has none, so a start time already on the
			// group is kept.
			if (mGroup.mCallStartTime == 0) {
				mGroup.mCallStartTime = System.currentTimeMillis();
			}
			getCallback().onAgoraGroupInfoGet(getGroupName(), getCallOrganizer(), getAgora().isHostSpeakMode());
			getCallback().onHandUpStatusChange(getAgora().isHandUp());
		}
		// Login is asynchronous: the channel is joined later, when a LoginEvent of type 1 arrives.
		// The organizer starts with the mic on and everyone else starts muted.
		if (!getAgora().isLogin()) {
			log("login...");
			getAgora().login(Me.get().getIdByCallOrganizer(getCallOrganizer()));
			setMicStatus(!isOrganizer());
		} else {
			// Agora is logged in under another account. It logs out and sets mBRelogin, and
			// returns early. When the type 0 login event arrives, logout() calls initAgora again
			// and performs the fresh login.
			if (!Me.get().getIdByCallOrganizer(getCallOrganizer()).equals(getAgora().getAccount())) {
				Agora.logout("");
				mBRelogin = true;
				return;
			}
			if (!getAgora().isJoin()) {
				joinChannel();
			}
			// Already logged in, so the mute state Agora already holds is re-applied to the screen
			// instead of the default.
			setMicStatus(getAgora().isMuteOn());
		}
		List<String> personIds = getAgora().getAgoraPersonId();
		// An empty participant list gets the organizer added, so the first refresh shows at least
		// one person.
		if (personIds != null && personIds.isEmpty()) {
			personIds.add(getCallOrganizer());
		}
		// The list is only fetched here when the channel is already joined; otherwise a join event
		// of type 2 delivers it later.
		if (isJoinChannel()) {
			refreshPersonList(personIds, true);
		}
		setSpeakerStatus(getAgora().isSpeakerOn());
	}

	private String mOrganizerName = "";
	private String mSharingAccount = "";

	private int mWpsShareTaskId;

	private void initWPSShare() {
		WPSShareFileUtil.get().setListener(new WPSShareFileUtil.OnSharePlayListener() {

			@Override
			public boolean onShareSuccess(String groupid, String code, String server) {
				// Broadcasts the share code and server to the channel so other members can join
				// this share.
				getAgora().sendShareCode(Me.get().getIdByCallOrganizer(getCallOrganizer()), code, server);
				// Stores the own-share tip string as the share person id; resumeShare later
				// compares against it to tell that the local user is the sharer.
				WPSShareFileUtil.get().setSharePersonId("我正在共享文件");
				getCallback().onSharePptState(true, mShareTipStr = "我正在共享文件");
				return true;
			}

			@Override
			public boolean onShareStop(String groupid, WPSShareFileUtil.ShareInfo myInfo) {
				getAgora().sendFinishShare(Me.get().getIdByCallOrganizer(getCallOrganizer()), myInfo);
				// The tip changes only if it was the own-share tip, so a tip naming another sharer
				// is left alone.
				if ("我正在共享文件".equals(mShareTipStr))
					getCallback().onSharePptState(false, mShareTipStr = "有人正在共享播放文件");
				return true;
			}

			@Override
			public void onStartFailed(Exception e) {
				getCallback().onStartShareFailed();
			}

			@Override
			public void onJoinFailed(Exception e) {
				getCallback().onJoinShareFailed();
			}
		});
	}

	public void checkAgoraStatus() {
		if (!getAgora().isJoin()) {
			// Reports that the meeting has already been left when Agora is no longer in the
			// channel.
			getCallback().onAgoraMsg(MsgType.TYPE_ALREADY_LEAVE_MT, mOrganizerName);
		}
	}

	public void tryShareFile() {
		TrackUtil.traceEvent(MelvenixApplication.getContext(), "fileshare_open");
		WPSShareFileUtil.ShareInfo info = WPSShareFileUtil.get().getShareInfoByGroup(getGroupId());
		// A share already exists for this group, so the user joins it. Otherwise the user returns
		// to their own share, and the screen is asked to pick a file only when there is none.
		if (null != info) {
			WPSShareFileUtil.get().joinSharePlay();
		} else {
			if (!WPSShareFileUtil.get().backToSharePlay()) {
				getCallback().onGotoShareFile();
				TrackUtil.traceEvent(MelvenixApplication.getContext(), "msg_myfile");
			}
		}
	}

	public void startShareFile(String path) {
		WPSShareFileUtil.get().startSharePlay(path);
	}

	private String mShareTipStr = "";

	public void joinShare() {
		TrackUtil.traceEvent(MelvenixApplication.getContext(), "fileshare_permanent");
		// The local user is the sharer: go back to the share, and if that fails, fall back to the
		// other-share tip.
		if ("我正在共享文件".equals(mShareTipStr)) {
			if (!WPSShareFileUtil.get().backToSharePlay())
				getCallback().onSharePptState(false, mShareTipStr = "有人正在共享播放文件");
		} else {
			WPSShareFileUtil.ShareInfo si = WPSShareFileUtil.get().getShareInfoByGroup(Agora.getInstance().getGroupId());
			// Otherwise join the group's share if one is known; with no share info only the tip is
			// reset.
			if (null == si) {
				getCallback().onSharePptState(false, mShareTipStr = "有人正在共享播放文件");
			} else {
				WPSShareFileUtil.get().joinSharePlay();
			}
		}

	}

	public void grantPersonSpeak(String grantPersonId, boolean grant) {
		getAgora().grantPersonSpeak(grantPersonId, grant);
	}

	public void doQuit() {
		// The organizer is offered closing the meeting. Others get leave-or-close when nobody else
		// is in the map, and a plain leave otherwise.
		if (isOrganizer()) {
			getCallback().onAgoraMsg(MsgType.TYPE_CLOSE_MT, mOrganizerName);
		} else {
			if (mAgoraPersonMap.size() < 1) {
				getCallback().onAgoraMsg(MsgType.TYPE_LEAVE_OR_CLOSE_MT, mOrganizerName);
			} else {
				getCallback().onAgoraMsg(MsgType.TYPE_LEAVE_MT, mOrganizerName);
			}
		}
	}

	public void registAgoraEvent() {
		BusProvider.register(this);
	}

	public void unRegistAgoraEvent() {
		BusProvider.unregister(this);
	}

	@Subscribe
	public void onLoginEvent(LoginEvent event) {
		int type = event.getType();
		log("onLoginEvent:" + type);
		// Type -1 drops a pending relogin; type 1 joins the channel after login; types 2 and 3
		// report reconnecting and reconnected, and 3 also rejoins.
		switch (type) {
			case -1:
				mBRelogin = false;
				break;
			case 0:
				// In type 0, ecodes 103 and 100 and ecode 201 leave the channel and report
				// different messages, while 102 only marks a relogin. logout() then runs in every
				// type 0 case and re-inits when the flag is set.
				if (103 == event.getEcode() || 100 == event.getEcode()) {
					getAgora().channelLeave();
					logoutTickSession();
				} else if (201 == event.getEcode()) {
					getAgora().channelLeave();
					disconnLogout();
				} else if (102 == event.getEcode()) {
					mBRelogin = true;
				}
				logout();
				break;
			case 1:
				joinChannel();
				mBRelogin = false;
				break;
			case 2:
				getCallback().onMeetingStatusChange(MeetingStatus.STATUS_RECONNECTING);
				break;
			case 3:
				getCallback().onMeetingStatusChange(MeetingStatus.STATUS_RE_CONNECTED);
				joinChannel();
				break;
			default:
				break;
		}
	}

	@Subscribe
	public void onJoinEvent(JoinEvent joinEvent) {
		log("onJoinEvent:" + joinEvent.getType());
		switch (joinEvent.getType()) {
			case 1:
				// Joining resets the mic as on a fresh login (organizer on, others muted) and
				// re-sends a non-organizer's stored hand-up state to the channel.
				getCallback().onMeetingStatusChange(MeetingStatus.STATUS_JOINED);
				setMicStatus(!isOrganizer());
				if (!isOrganizer()) {
					setHandUpState(getAgora().isHandUp());
				}
				break;
			case -1:
				getCallback().onMeetingStatusChange(MeetingStatus.STATUS_FAILED);
				break;
			case 0:
				log("TYPE_CHANNEL_LEAVED");
				break;
			case 2:
				// Type 2 carries the full account list and replaces the map; type 3 adds one
				// account.
				refreshPersonList(joinEvent.getAccounts(), true);
				break;
			case 3:
				onPersonJoin(joinEvent.getAccount());
				break;
			case 4:
				// Leave events are ignored once this client has itself left the channel.
				if (getAgora().isJoin())
					onPersonLeave(joinEvent.getAccount());
				break;
		}
	}

	@Subscribe
	public void onMessageEvent(MessageEvent messageEvent) {
		int type = messageEvent.getType();
		log("onMessageEvent:" + type);
		AgoraMessage am = messageEvent.getAm();
		switch (type) {
			case 0:
			case 1:
				// Only an AgoraMessage of type 0 whose content is "quit" ends the session, with a
				// server reset.
				if (am != null && am.getType() == 0) {
					if ("quit".equals(am.getContent())) {
						leaveSession(true);
					}
				}
				break;
			case 2:
				// The checks run in order and the first match wins, so a quit from the organizer
				// takes precedence over a mute.
				if (messageEvent.isQuit(getCallOrganizer())) {//主持人关闭了会议
					onMeetingClosed();
				} else if (messageEvent.isDisableMic(getCallOrganizer())) {
					onReceiveMute();
				} else if (messageEvent.isUserMuteMsg()) {
					// A user's own mute message is re-posted as a MediaEvent of type 2 with mute
					// true when the content is "muteself"; onMediaEvent then reports it as a
					// remote mute change.
					BusProvider.postOnMain(new MediaEvent(2, new MediaEvent.MuteState(messageEvent.getAccount(), "muteself".equals(am.getContent()))));
				} else if (messageEvent.isShareFileMsg() && WPSShareFileUtil.ENABLE_WPS_SHARE) {
					getSharePerson(WPSShareFileUtil.get().getSharePersonId());
				} else if (messageEvent.isFinishShare() && WPSShareFileUtil.ENABLE_WPS_SHARE && null != mSharingAccount && mSharingAccount.equals(messageEvent.getAccount())) {
					WPSShareFileUtil.get().removeAccesCode(Agora.getInstance().getGroupId());
					getCallback().onSharePptState(false, mShareTipStr = "有人正在共享播放文件");
				}
				break;
			case 3:
				onSessionClosed();
				break;
		}
	}

	@Subscribe
	public void onMediaEvent(MediaEvent mediaEvent) {
		switch (mediaEvent.getType()) {
			case 0:
				getCallback().onNetworkQuality(mediaEvent.getMsg());
				break;
			case 1:
				onVolumeSpeakers(mediaEvent.getSpeakers());
				break;
			case 2:
				onPersonMuteAudio(mediaEvent.getMuteMsg());
				break;

		}
	}

	@Subscribe
	public void onChannelEvent(ChannelEvent channelEvent) {
		switch (channelEvent.getType()) {
			case 0:
				onReceivePersonMsg(channelEvent.getMsgAccount(), channelEvent.getPersonMessage());
				break;
			case 1:
				onReceiveMeetingMsg(channelEvent.getMeetingMessage());
				break;
		}
	}

	private void onGrantSpeak(boolean isGranted) {
		// A grant or a revoke clears the hand-up state; a revoke mutes the mic. fromUser is false
		// because the change did not come from this user.
		getCallback().onHandUpStatusChange(false);
		getCallback().onMicStatusChange(!isGranted, false);
	}

	private void onReceivePersonMsg(String msgAccount, ChannelEvent.PersonMessage personMessage) {
		if (personMessage != null) {
			// Status 0 and 1 are only acted on for the current user, and status 2 and 3 only for
			// other people who are already in the map.
			if (Me.get().isCurrentMe(msgAccount)) {
				if (personMessage.getPersonStatus() == 0) {//授予发言权限
					onGrantSpeak(true);
				} else if (1 == personMessage.getPersonStatus()) {//禁止发言
					onGrantSpeak(false);
				}
			} else {
				if (2 == personMessage.getPersonStatus()
						|| 3 == personMessage.getPersonStatus()) {
					if (mAgoraPersonMap.containsKey(msgAccount)) {
						getCallback().onPersonStatusChange(mAgoraPersonMap.get(msgAccount), personMessage.getPersonStatus());
					}
				}
			}
		}
	}

	private void onReceiveMeetingMsg(ChannelEvent.MeetingMessage meetingMessage) {
		// The organizer ignores meeting messages because setHostSpeak has already updated its own
		// screen. Meeting type 2 means host speak and any other type means free speak.
		if (meetingMessage != null && !isOrganizer()) {
			getCallback().onMeetingStatusChange(
					meetingMessage.getMeetingType() == 2 ?
							MeetingStatus.STATUS_HOST_SPEAK : MeetingStatus.STATUS_FREE_SPEAK);
			getCallback().onHandUpStatusChange(false);
			getCallback().onMicStatusChange(getAgora().isMuteOn(), true);
		}
	}

	private void onPersonMuteAudio(MediaEvent.MuteState muteState) {
		if (muteState != null) {
			getCallback().onRemoteMuteStatusChange(muteState.mAccount, muteState.mMute);
		}
	}

	private void onVolumeSpeakers(List<MediaEvent.Speaker> speakers) {
		if (speakers != null) {
			getCallback().onVolumeSpeakers(speakers);
		}
	}

	public long getMeetingStartTime() {
		return getAgora().getMeetingStartTime();
	}

	public void resumeShare() {
		if (WPSShareFileUtil.ENABLE_WPS_SHARE) {
			if (null != WPSShareFileUtil.get().getShareInfoByGroup(getGroupId())) {
				getSharePerson(WPSShareFileUtil.get().getSharePersonId());
			} else {
				if ("我正在共享文件".equals(WPSShareFileUtil.get().getSharePersonId()))
					getCallback().onSharePptState(true, mShareTipStr = "我正在共享文件");
				else
					getCallback().onSharePptState(false, mShareTipStr = "有人正在共享播放文件");
			}
		}
	}

	private void logout() {
		// The flag is cleared before initAgora so the re-init runs only once per request.
		if (mBRelogin) {
			mBRelogin = false;
			initAgora(mGroup);
		}
	}

	public void changeMicStatus() {
		// Toggles the mute, then reads isMuteOn again to choose the tracking event.
		setMicStatus(!getAgora().isMuteOn());
		if (getAgora().isMuteOn()) {
			TrackUtil.traceEvent(MelvenixApplication.getContext(), isOrganizer() ? "first_close_voicetube" : "second_open_voicetube");
		} else {
			TrackUtil.traceEvent(MelvenixApplication.getContext(), isOrganizer() ? "first_open_voicetube" : "second_open_voicetube");
		}
	}

	public void setMicStatus(boolean micOff) {
		setMicStatus(micOff, true);
	}

	/**
	 * The screen is told first, then Agora mutes or unmutes; the public overload always passes
	 * fromUser true.
	 */
	private void setMicStatus(boolean micOff, boolean fromUser) {
		getCallback().onMicStatusChange(micOff, fromUser);
		getAgora().mute(micOff);
	}

	public void changeSpeakerStatus() {
		setSpeakerStatus(!getAgora().isSpeakerOn());
		if (getAgora().isSpeakerOn()) {
			TrackUtil.traceEvent(MelvenixApplication.getContext(), isOrganizer() ? "first_open_voicealoud" : "second_open_voicealoud");
		} else {
			TrackUtil.traceEvent(MelvenixApplication.getContext(), isOrganizer() ? "first_close_voicealoud" : "second_close_voicealoud");
		}
	}

	public void setSpeakerStatus(boolean speakOn) {
		getCallback().onSpeakerStatusChange(speakOn);
		getAgora().setSpeaker(!speakOn);
		getAgora().setSpeaker(speakOn);
	}

	public void changeHandUpState() {
		setHandUpState(!getAgora().isHandUp());
		if (getAgora().isHandUp()) {

		}
	}

	private void setHandUpState(boolean handUpOn) {
		// The hand-up state is both shown and sent to the channel.
		getCallback().onHandUpStatusChange(handUpOn);
		getAgora().sendHandUp(handUpOn);
	}

	public void changeHostMode() {
		setHostSpeak(!getAgora().isHostSpeakMode());
	}

	private void setHostSpeak(final boolean hostSpeak) {
		// Only the organizer can switch modes. The screen updates at once, and Agora is told only
		// after the server accepts.
		if (isOrganizer()) {
			getCallback().onMeetingStatusChange(hostSpeak ? MeetingStatus.STATUS_HOST_SPEAK : MeetingStatus.STATUS_FREE_SPEAK);
			TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {
				MCallResponse mCallResponse = new MCallResponse();

				@Override
				public void success(Object o) {
					if (mCallResponse.isOk()) {
						// When host speak is turned on, disableMic is called with the current
						// user's call id before the mode is broadcast.
						if (hostSpeak)
							getAgora().disableMic(Me.get().getIdByCallOrganizer(getCallOrganizer()));
						getAgora().sendHostSpeak(hostSpeak);
					}
				}

				@Override
				public void run(Object o) throws AbsException {
					MCallRequest mCallRequest = new MCallRequest();
					mCallRequest.setGroupId(getGroupId());
					mCallRequest.setChannelId(getChannalId());
					// Status 1 keeps the call running; micDisable is 2 for host speak and 0 for
					// free speak.
					mCallRequest.setStatus(1);
					mCallRequest.setMicDisable(hostSpeak ? 2 : 0);
					HttpRemoter.doRemote(mCallRequest, mCallResponse);
				}

				@Override
				public void fail(Object o, AbsException e) {
				}
			});
		}
	}

	private void getSharePerson(final String sharePersonId) {
		// Empty ids are skipped. The account is recorded before the lookup, so finish-share
		// messages can match it even if the lookup fails.
		if (!TextUtils.isEmpty(sharePersonId)) {
			mSharingAccount = sharePersonId;
			mWpsShareTaskId = TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {
				PersonDetail p;

				@Override
				public void run(Object o) throws AbsException {
					p = PersonCacheItem.getPersonDetail(sharePersonId);
				}

				@Override
				public void success(Object o) {
					// The tip is set to the sharer's name only when the person and the name
					// resolve; otherwise the earlier tip stays.
					if (p != null && p.name != null)
						getCallback().onSharePptState(true, mShareTipStr = p.name + "正在共享文件");
				}

				@Override
				public void fail(Object o, AbsException e) {
				}
			});
		}
	}

	/**
	 * Synchronized because it runs from join events and also from syncGroupPaticipants success.
	 * Blank ids, people already listed and the current user are skipped.
	 */
	private synchronized void onPersonJoin(String account) {
		if (!StringUtils.isStickBlank(account) && !mAgoraPersonMap.containsKey(account) && !Me.get().isCurrentMe(account)) {
			PersonDetail personDetail = Cache.getPersonDetail(account);
			if (personDetail != null) {
				if (isOrganizer(account))
					mOrganizerName = personDetail.name;
				mAgoraPersonMap.put(account, personDetail);
				// The current user's call id for this organizer is also kept out of the screen
				// list, even though it is stored in the map.
				if (!Me.get().getIdByCallOrganizer(getCallOrganizer()).equals(account))
					getCallback().onPersonJoinStatusChange(personDetail, true,
							getAgora().getAgoraMuteId().contains(account),
							getAgora().getAgoraHandUpId().contains(account));
			} else {
				// Not cached yet: the participants are synced, and their success calls this again
				// for ids that are now cached.
				syncGroupPaticipants(mGroup, new LinkedList<String>(Arrays.asList(account)));
			}
		}
	}

	private synchronized void onPersonLeave(String account) {
		if (!StringUtils.isStickBlank(account) && mAgoraPersonMap.containsKey(account)) {
			PersonDetail personDetail = mAgoraPersonMap.remove(account);
			// The current user's call id gets no leave callback.
			if (!Me.get().getIdByCallOrganizer(getCallOrganizer()).equals(account))
				getCallback().onPersonJoinStatusChange(personDetail, false, false, isOrganizer(account));
		}
	}

	private void onPersonListGet(List<PersonDetail> agoraDatas,
	                             List<String> agoraHandUpId,
	                             List<String> agoraMuteId) {
		// Reorders agoraDatas in place: normal people first, then hand-up, then muted. Someone who
		// is both hand-up and muted lands in the hand-up group. E.g. A muted, B normal, C hand-up
		// and muted gives B, C, A.
		List<PersonDetail> datas = new ArrayList<>();
		datas.addAll(agoraDatas);
		agoraDatas.clear();
		//1普通
		for (PersonDetail per : datas) {
			if (!agoraMuteId.contains(per.id) && !agoraHandUpId.contains(per.id))
				agoraDatas.add(per);
		}
		//2手势上线
		for (PersonDetail per : datas) {
			if (agoraHandUpId.contains(per.id) && !agoraDatas.contains(per))
				agoraDatas.add(per);
		}
		//3禁麦在线
		for (PersonDetail per : datas) {
			if (agoraMuteId.contains(per.id) && !agoraDatas.contains(per))
				agoraDatas.add(per);
		}
		getCallback().onAgoraGroupDetailGet(agoraDatas, agoraHandUpId, agoraMuteId);
	}

	//同步与会人员
	private void syncGroupPaticipants(final Group group, List<String> personIdList) {
		TaskManager.runInConcurrentTaskManager(personIdList, new TaskManager.TaskRunnable<List<String>>() {
			@Override
			public void success(List<String> personIdList) {
				for (String personId : personIdList) {
					// Retries only ids that Agora still lists and that the sync has now cached,
					// which stops onPersonJoin from starting another sync.
					if (getAgora().getAgoraPersonId().contains(personId) && Cache.getPersonDetail(personId) != null)
						onPersonJoin(personId);
				}
			}

			@Override
			public void run(List<String> personIdList) throws AbsException {
				// Fetches the given participants for the group in the background.
				ActivityIntentTools.sychPaticipants(group, personIdList);
			}

			@Override
			public void fail(List<String> personIdList, AbsException e) {
			}
		});
	}

	private synchronized void resetAgoraGroup(List<PersonDetail> agoraDatas, boolean bReset) {
		// A reset drops everyone before the new list is merged; without it, people already in the
		// map stay and only new ones are added.
		if (bReset) {
			mAgoraPersonMap.clear();
		}
		if (agoraDatas != null) {
			for (PersonDetail person : agoraDatas) {
				if (!mAgoraPersonMap.containsKey(person.id) && !Me.get().isCurrentMe(person.id)) {
					mAgoraPersonMap.put(person.id, person);
				}
			}
			// A copy of the map values is passed, because onPersonListGet clears and refills the
			// list it receives.
			onPersonListGet(new ArrayList(mAgoraPersonMap.values()),
					getAgora().getAgoraHandUpId(), getAgora().getAgoraMuteId());
		}
	}

	private void refreshPersonList(List<String> personIds, boolean isLogin) {
		refreshPersonList(personIds.toArray(new String[personIds.size()]), isLogin);
	}

	private void refreshPersonList(final String[] personIds, final boolean bReset) {
		TaskManager.runInConcurrentTaskManager(personIds, new TaskManager.TaskRunnable<String[]>() {
			List<PersonDetail> agoraPersonDetails = new ArrayList<>();
			List<String> outPersonIdList = new LinkedList<>();

			@Override
			public void success(String[] personIds) {
				// Applies the resolved people, replacing the map when bReset is true.
				resetAgoraGroup(agoraPersonDetails, bReset);
			}

			@Override
			public void run(String[] personIds) throws AbsException {
				outPersonIdList.clear();
				for (String personId : personIds) {
					if (!StringUtils.isStickBlank(personId)) {
						PersonDetail pd = Me.get().isCurrentMe(personId) ? Me.get().getMe() : Cache.getPersonDetail(personId);
						if (pd != null) {
							if (Me.get().isCurrentMe(personId) && pd != null)
								pd.id = personId;
							if (isOrganizer(personId)) {
								mOrganizerName = pd.name;
							}
							agoraPersonDetails.add(pd);
						} else {
							// Ids missing from the cache are synced in a separate task; they are
							// added later through onPersonJoin.
							outPersonIdList.add(personId);
						}
					}
				}
				if (!outPersonIdList.isEmpty())
					syncGroupPaticipants(mGroup, outPersonIdList);
			}

			@Override
			public void fail(String[] personIds, AbsException e) {
			}
		});
	}

	public boolean isJoinChannel() {
		return getAgora().isJoin();
	}

	private void joinChannel() {
		getAgora().channelJoin(getChannalId(), getGroupName(), getGroupId(), getCallOrganizer(), isOrganizer());
	}

	private void disconnLogout() {
		getCallback().onAgoraMsg(MsgType.TYPE_DISCONN_TICKSESSION, mOrganizerName);
	}

	private void logoutTickSession() {
		getCallback().onAgoraMsg(MsgType.TYPE_LOGOUT_TICKSESSION, mOrganizerName);
	}

	private void onMeetingClosed() {//结束会议
		getAgora().channelLeave();
		getCallback().onAgoraMsg(MsgType.TYPE_MT_CLOSED_BY_OTHER, mOrganizerName);
	}

	private void onSessionClosed() {//结束会议
		getCallback().onAgoraMsg(MsgType.TYPE_SESSION_CLOSED, mOrganizerName);
	}

	public void closeMeeting() {//关闭会议
		TrackUtil.traceEvent(MelvenixApplication.getContext(), "first_voice_end");
		// Sends quit with the current user's call id; other members receive it as a type 2 message
		// and run onMeetingClosed.
		getAgora().quitMeeting(Me.get().getIdByCallOrganizer(getCallOrganizer()));
	}

	public void finishAgoraShare() {
		// Marks the group's call as ended locally and ends the file share for the group.
		mGroup.mCallStatus = 0;
		WPSShareFileUtil.get().finishAgoraShare(getGroupId());
	}

	public void leaveSession(final boolean isReset) {//退出会议
		TrackUtil.traceEvent(MelvenixApplication.getContext(), "second_voice_end");
		// The channel is left first. The organizer, or a reset, also ends the call on the server
		// with status 0.
		getAgora().channelLeave();
		if (isReset || isOrganizer()) {
			TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {
				MCallResponse mCallResponse = new MCallResponse();

				@Override
				public void success(Object o) {
					// Only a confirmed end sets mCallStatus to 0 and returns an intent; otherwise
					// the screen gets null. The share is finished in both cases, but not on fail.
					if (mCallResponse.isOk()) {
						mGroup.mCallStatus = 0;
						Intent data = new Intent();
						data.putExtra("mCallStatus", 0);
						getCallback().onSessionFinish(data);
					} else
						getCallback().onSessionFinish(null);
					WPSShareFileUtil.get().finishAgoraShare(getGroupId());
				}

				@Override
				public void run(Object o) throws AbsException {
					MCallRequest mCallRequest = new MCallRequest();
					mCallRequest.setGroupId(getGroupId());
					mCallRequest.setChannelId(getChannalId());
					mCallRequest.setStatus(0);
					HttpRemoter.doRemote(mCallRequest, mCallResponse);
				}

				@Override
				public void fail(Object o, AbsException e) {
					getCallback().onSessionFinish(null);
				}
			});
		} else {
			// Plain members leave without any server call.
			getCallback().onSessionFinish(null);
			WPSShareFileUtil.get().finishAgoraShare(getGroupId());
		}
	}

	private void onReceiveMute() {//主持人禁麦后，刷新群组通话信息
		TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {
			GroupInfoResponse groupInfoResponse = new GroupInfoResponse();

			@Override
			public void success(Object o) {
				// Copies the call fields from the fresh group info, then saves that group in the
				// database chosen by checkChangeExtDB.
				if (groupInfoResponse.isOk() && groupInfoResponse.getGroup() != null) {
					mGroup.mCallStatus = groupInfoResponse.getGroup().mCallStatus;
					mGroup.mCallStartTime = groupInfoResponse.getGroup().mCallStartTime;
					mGroup.mCallOrganizer = groupInfoResponse.getGroup().mCallOrganizer;
					mGroup.channelId = groupInfoResponse.getGroup().channelId;
					mGroup.micDisable = groupInfoResponse.getGroup().micDisable;


					XTMessageDataHelper helper = new XTMessageDataHelper(mCtx);
					helper.checkChangeExtDB(mGroup.isExtGroup());

					if (groupInfoResponse.getGroup() != null)
						helper.update(groupInfoResponse.getGroup());

					// When micDisable is 1 the mic is forced off and the user is told with a
					// toast.
					if (1 == mGroup.micDisable) {
						setMicStatus(true);
						ToastUtils.showMessage(MelvenixApplication.getContext(), R.string.voicemeeting_micdisable_joiner_tip, 1);
					}
				}
			}

			@Override
			public void run(Object o) throws AbsException {
				GroupInfoRequest groupInfoRequest = new GroupInfoRequest();
				groupInfoRequest.setGroupId(getGroupId());
				HttpRemoter.doRemote(groupInfoRequest, groupInfoResponse);
			}

			@Override
			public void fail(Object o, AbsException e) {

			}
		});
	}

}
