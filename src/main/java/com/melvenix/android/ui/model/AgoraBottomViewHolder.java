/*
 * Drives the bottom control bar of a voice meeting screen. It looks up its views in the activity,
 * sends clicks on mute, speaker, share and host-speak controls to the presenter, and redraws icons
 * and tip text when the presenter reports new state through the refresh methods. bindInitView must
 * run before setupViewEvent, onInitView or any refresh call, since they all use the views it
 * binds. Cached mute, hand-up, host-mode and organizer flags are combined by refreshLocalMuteUI,
 * and a poor-network state takes over the tip and overlay until it is cleared. Local volume is
 * kept as an old/new pair that refreshVolumeUI hands to the avatar ring.
 */
package com.melvenix.android.ui.model;

import android.graphics.Color;
import android.support.v7.widget.SwitchCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.agvoice.AgoraVoiceActivity;
import com.melvenix.android.ui.agvoice.CircleProgressView;
import com.melvenix.android.ui.viewmodel.AgoraPresenter;
import com.melvenix.android.ui.viewmodel.StatusPopUpWindow;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.android.util.WPSShareFileUtil;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

public class AgoraBottomViewHolder implements View.OnClickListener, View.OnTouchListener {
    protected RelativeLayout mVoiceGuideViewContainer;
    protected ImageView mLocalAvatarIm;
    protected ImageView mLocalBgIm;
    protected ImageView mMuteIm;
    protected ImageView mSpeakerIm;
    protected LinearLayout mSpecialLl;
    protected LinearLayout mSharePptLl;
    protected LinearLayout mHostSpeakLl;
    protected TextView mLocalTipTv;
    protected ImageView mSharePptIm;
    protected TextView mHostSpeakTv, mSpaceTv;
    protected SwitchCompat mHostSpeakSw;
    protected CircleProgressView mAvatarVolumeBg;
    protected VoiceGuideView mVoiceGuideView;
    /**
     * State cached from presenter callbacks and onInitView; handleMuteClick and refreshLocalMuteUI
     * decide everything from these flags, not from the views.
     */
    private boolean mCurrentHandUp = false, mCurrentMute = false, mCurrentSpeaker = false, mHostMode = false, mIsOrganizer = false;
    private AgoraVoiceActivity mActivity;
    private AgoraPresenter mAgoraPresenter;
    private StatusPopUpWindow mPopUpWindow;
    /**
     * mPoolNetWork is true while the network tip owns the tip text and overlay. mBFirsrJoin is
     * true only if the presenter had not joined the channel when this holder was built, and the
     * first host-speak click clears it.
     */
    private boolean mPoolNetWork = false, mBFirsrJoin = false;
    /**
     * Scaled volume levels from the last two onLocalVolumeChange calls, drawn by the avatar ring
     * as a change from old to new.
     */
    private int mOldVolume, mNewVolume;

    public AgoraBottomViewHolder(AgoraVoiceActivity activity, AgoraPresenter presenter) {
        mActivity = activity;
        mAgoraPresenter = presenter;
        mOldVolume = 0;
        mNewVolume = 0;
        // Read once here; a later join does not reset it.
        mBFirsrJoin = !mAgoraPresenter.isJoinChannel();
    }

    public void bindInitView() {
        mVoiceGuideViewContainer = (RelativeLayout) mActivity.findViewById(R.id.agora_guide_view_container);
        // The guide stays hidden until the tip popup's layout_9sec_tip view is clicked.
        mVoiceGuideViewContainer.setVisibility(View.GONE);
        mVoiceGuideView = (VoiceGuideView) mActivity.findViewById(R.id.agora_guide_view);
        mVoiceGuideView.setOndismissListener(new VoiceGuideView.DismissListener() {
            @Override
            public void onDismiss() {
                mVoiceGuideViewContainer.startAnimation(AnimationUtils.loadAnimation(mActivity, com.melvenix.lib.R.anim.fade_out));
                mVoiceGuideViewContainer.setVisibility(View.GONE);
            }
        });
        mAvatarVolumeBg = (CircleProgressView) mActivity.findViewById(R.id.agora_me_volume_bg);
        // Half the large avatar size, so the volume ring has the same radius as the avatar.
        mAvatarVolumeBg.setRadius((int) mActivity.getResources().getDimension(R.dimen.agroa_large_avatar_size) / 2);

        mSpecialLl = (LinearLayout) mActivity.findViewById(R.id.agora_bottom_special);
        mSharePptLl = (LinearLayout) mActivity.findViewById(R.id.agora_share_pptLl);
        mHostSpeakLl = (LinearLayout) mActivity.findViewById(R.id.agora_host_speakLl);
        mSpaceTv = (TextView) mActivity.findViewById(R.id.agora_spaceTv);
        mLocalTipTv = (TextView) mActivity.findViewById(R.id.agora_local_tipTv);
        mHostSpeakTv = (TextView) mActivity.findViewById(R.id.agora_host_speak_Tv);
        mSharePptIm = (ImageView) mActivity.findViewById(R.id.agora_share_pptIm);

        mHostSpeakSw = (SwitchCompat) mActivity.findViewById(R.id.agora_host_speak_sw);
        mHostSpeakSw.setThumbDrawable(mActivity.getResources().getDrawable(R.drawable.agora_switch_thumb_bg));
        mSpeakerIm = (ImageView) mActivity.findViewById(R.id.agora_speakIm);
        mSpeakerIm.setImageResource(R.drawable.agora_speak_off);
        mMuteIm = (ImageView) mActivity.findViewById(R.id.agora_muteIm);
        mLocalAvatarIm = (ImageView) mActivity.findViewById(R.id.agora_meIm);
        mLocalBgIm = (ImageView) mActivity.findViewById(R.id.agora_local_bgIm);
        // Clears any image so that only the background drawable set by refreshLocalMuteUI or
        // showNetWorkTip shows on the overlay.
        mLocalBgIm.setImageResource(0);
        // Asks for a 180-sized copy of the user's photo and draws it as a circle.
        String imgurl = ImageLoaderUtils.getResizeUrl(Me.get().photoUrl, 180);
        ImageLoaderUtils.displayImageCircle(MelvenixApplication.getContext(), imgurl, mLocalAvatarIm);
        //是否显示Wps分享按钮
        String wps = ShellSPConfigModule.getInstance().getWpsShareEnable();
        // Only the config value "1" shows the share entry. Any other value, null included, leaves
        // it as laid out and stretches the host-speak block to fill its parent in both directions.
        if ("1".equals(wps)) {
            mSharePptLl.setVisibility(View.VISIBLE);
        } else {
            mHostSpeakLl.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Builds a new popup on each call. It takes no focus and ignores outside touches, so the
     * meeting controls stay usable while it is anchored at the bottom right of the host-speak
     * switch.
     */
    public void initPopWindow() {
        mPopUpWindow = new StatusPopUpWindow(mActivity, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, R.style.adminlocation_popupwindow_anim, R.layout.dialog_host_tip, R.id.layout_host_close_tip);
        mPopUpWindow.setFocusable(false);
        mPopUpWindow.setOutsideTouchable(false);
        mPopUpWindow.setBackgroundDrawable(mActivity.getResources().getDrawable(R.color.transparent));
        mPopUpWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Each dismissal adds one to the stored counter that showPopWindow checks,
                // whatever closed the popup.
                AppPrefs.setAgoraHostTip(AppPrefs.getAgoraHostTip() + 1);
                AppPrefs.setShowAgoraHost(false);
            }
        });
        if (!mPopUpWindow.isShowing()) {
            mPopUpWindow.showAtLocation(mHostSpeakSw, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
            mPopUpWindow.setViewClickListener(R.id.layout_9sec_tip, this);
        }
        AppPrefs.setShowAgoraHost(true);
    }

    /**
     * Does nothing if the popup was never built or is not showing. Otherwise it dismisses the
     * popup and sets the host-tip flag back to true.
     */
    public void hidePopWindow() {
        if (mPopUpWindow != null && mPopUpWindow.isShowing()) {
            mPopUpWindow.dismiss();
            AppPrefs.setShowAgoraHost(true);
        }
    }

    public void showPopWindow() {
        // The tip shows only in host mode and while fewer than three dismissals are recorded. For
        // example, a counter of 2 shows it once more, and after that dismissal the counter is 3
        // and the tip never shows again.
        if ((mHostMode) && AppPrefs.getAgoraHostTip() < 3) {
            initPopWindow();
        }
    }

    /**
     * Organizers get the special row and lose the spacer. Everyone else gets the reverse.
     */
    public void onInitView(boolean organizer) {
        mIsOrganizer = organizer;
        if (mIsOrganizer) {
            mSpecialLl.setVisibility(View.VISIBLE);
            mSpaceTv.setVisibility(View.GONE);
        } else {
            mSpecialLl.setVisibility(View.GONE);
            mSpaceTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The touch listeners only swap the pressed look and return false, so the click listener still
     * fires on the same views.
     */
    public void setupViewEvent() {
        mLocalAvatarIm.setOnClickListener(this);
        mMuteIm.setOnClickListener(this);
        mLocalBgIm.setOnClickListener(this);
        mSpeakerIm.setOnClickListener(this);
        mSharePptLl.setOnClickListener(this);
        mSharePptLl.setOnTouchListener(this);
        mHostSpeakLl.setOnClickListener(this);
        mHostSpeakLl.setOnTouchListener(this);
    }

    /**
     * The switch follows the host mode reported by the presenter. This flag also changes how mute
     * clicks and the mute icon behave.
     */
    public void refreshMeetingStatus(boolean open) {
        mHostMode = open;
        mHostSpeakSw.setChecked(open);
        mHostSpeakTv.setTextColor(open ? mActivity.getResources().getColor(R.color.agora_color_fc10) : mActivity.getResources().getColor(R.color.secondary_fc2));
    }

    public void refreshSpeakerUI(boolean open) {
        mCurrentSpeaker = open;
        mSpeakerIm.setImageResource(mCurrentSpeaker ? R.drawable.agora_speaker_on_btn_bg : R.drawable.agora_speaker_off_btn_bg);
    }

    /**
     * The state is always stored. The redraw is skipped while the network tip is shown, and
     * showNetWorkTip(false) redraws later from the stored flags.
     */
    public void refreshMuteUI(boolean mute, boolean me) {
        mCurrentMute = mute;
        if (!mPoolNetWork) {
            refreshLocalMuteUI(mCurrentMute, mCurrentHandUp, mHostMode, mIsOrganizer);
        }
    }

    public void refreshHandUpUI(boolean up) {
        mCurrentHandUp = up;
        if (!mPoolNetWork) {
            refreshLocalMuteUI(mCurrentMute, mCurrentHandUp, mHostMode, mIsOrganizer);
        }
    }

    /**
     * For a non-organizer who is muted, host mode shows the hand-up icon and tip, and otherwise
     * the "open mic" prompt shows. A non-organizer who is not muted sees a disabled hand-up icon
     * in host mode, or else the unmute icon. Organizers always get the plain mute or unmute icon.
     * Example: non-organizer, muted, host mode, hand up gives agora_handup_on_btn_bg and the "has
     * requested" tip.
     */
    private void refreshLocalMuteUI(boolean mute, boolean handsUp, boolean hostMode, boolean organizer) {
        if (!organizer) {
            if (mute) {
                if (hostMode) {
                    mMuteIm.setImageResource(handsUp ? R.drawable.agora_handup_on_btn_bg : R.drawable.agora_handup_off_btn_bg);
                    mLocalTipTv.setText(handsUp ? R.string.voicemeeting_has_request_speak : R.string.voicemeeting_click_to_request_speak);
                } else {
                    mMuteIm.setImageResource(R.drawable.agora_mute_btn_bg);
                    mLocalTipTv.setText(R.string.voicemeeting_click_to_open_mic);
                }
                mLocalTipTv.setVisibility(View.VISIBLE);
                mLocalBgIm.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.agora_mute_foreground));
            } else {
                mMuteIm.setImageResource(hostMode ? R.drawable.agora_handup_disable : R.drawable.agora_unmute_btn_bg);
                mLocalTipTv.setVisibility(View.INVISIBLE);
            }
        } else {
            mMuteIm.setImageResource(mute ? R.drawable.agora_mute_btn_bg : R.drawable.agora_unmute_btn_bg);
            if (mute) {
                mLocalBgIm.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.agora_mute_foreground));
                mLocalTipTv.setText(R.string.voicemeeting_click_to_open_mic);
                mLocalTipTv.setVisibility(View.VISIBLE);
            } else {
                mLocalTipTv.setVisibility(View.INVISIBLE);
            }
        }
        // Exactly one of the overlay and the volume ring is visible: the overlay when muted, the
        // ring when the mic is open.
        mLocalBgIm.setVisibility(mute ? View.VISIBLE : View.INVISIBLE);
        mAvatarVolumeBg.setVisibility(mute ? View.INVISIBLE : View.VISIBLE);
    }

    public void showNetWorkTip(boolean show) {
        // Acts only on a change, so repeated reports of the same network state do not rebuild the
        // views.
        if (mPoolNetWork != show) {
            mPoolNetWork = show;
            if (mPoolNetWork) {
                mLocalTipTv.setVisibility(View.VISIBLE);
                mLocalTipTv.setText(R.string.voicemeeting_pool_network);
                // Clears the image so the network background drawable is what shows.
                mLocalBgIm.setImageResource(0);
                mLocalBgIm.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.agora_network_foregrpund));
                mLocalBgIm.setVisibility(View.VISIBLE);
                mAvatarVolumeBg.setVisibility(View.INVISIBLE);
            } else {
                // Leaving the poor-network state restores the view from the cached flags,
                // including any mute or hand-up changes that arrived meanwhile.
                refreshLocalMuteUI(mCurrentMute, mCurrentHandUp, mHostMode, mIsOrganizer);
            }
        }
    }

    public void onLocalVolumeChange(int percent) {
        mOldVolume = mNewVolume;
        // Shifts the pair, then scales by dividing by 2.5 and truncating. For example, 100 gives
        // 40, 50 gives 20, and 7 gives 2 (2.8 cut down).
        mNewVolume = (int) (percent * 1.0 / 2.5);
    }

    /**
     * Copies new into old, so the next ring draw runs from a level to the same level.
     */
    public void onLocalVolumeChange() {
        mOldVolume = mNewVolume;
    }

    public void refreshVolumeUI(float percent) {
        // The stored pair stays fixed between volume updates, and only percent changes from one
        // call to the next.
        mAvatarVolumeBg.refreshDrawData(new CircleProgressView.RingData(mOldVolume, mNewVolume, percent));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.agora_muteIm:
                handleMuteClick();
                break;
            case R.id.agora_meIm:
            case R.id.agora_local_bgIm:
                // The tracking event name depends on whether the user is the organizer.
                TrackUtil.traceEvent(MelvenixApplication.getContext(), mIsOrganizer ? "first_voice_portrait" : "second_voice_portrait");
                break;
            case R.id.agora_speakIm:
                // The toast text comes from the state before the presenter toggles it. The icon
                // itself changes only when refreshSpeakerUI is called.
                showMessage(mCurrentSpeaker ? R.string.voicemeeting_close_speaker : R.string.voicemeeting_open_speaker);
                mAgoraPresenter.changeSpeaker();
                break;
            case R.id.agora_share_pptLl:
                // The share request goes to the presenter only when WPS is reported as installed.
                // Otherwise the click does nothing here.
                if (WPSShareFileUtil.isWpsInstalled(mActivity, false)) {
                    mAgoraPresenter.tryShareFile();
                }
                break;
            case R.id.agora_host_speakLl:
                mAgoraPresenter.changeMeetingStatus();
                // Offers the host tip on the first host-speak click, and only if the holder was
                // built before the channel was joined.
                if (mBFirsrJoin) {
                    mBFirsrJoin = false;
                    showPopWindow();
                }
                break;
            case R.id.layout_9sec_tip:
                // Closes the tip popup, then fades in the guide view.
                mPopUpWindow.dismiss();
                mVoiceGuideViewContainer.setVisibility(View.VISIBLE);
                mVoiceGuideViewContainer.startAnimation(AnimationUtils.loadAnimation(mActivity, com.melvenix.lib.R.anim.fade_in));
                mVoiceGuideView.show();
                break;
        }
    }

    /**
     * Ignored while the network tip is shown. An organizer, or anyone outside host mode, toggles
     * mute, which also closes a visible tip popup. A muted participant in host mode toggles the
     * speak request instead. An unmuted participant in host mode only gets a toast.
     */
    private void handleMuteClick() {
        if(mPoolNetWork){
            return;
        }
        if (!mHostMode || mIsOrganizer) {
            showMessage(mCurrentMute ? R.string.voicemeeting_open_mic : R.string.voicemeeting_close_mic);
            mAgoraPresenter.changeMute();
            if (mPopUpWindow != null && mPopUpWindow.isShowing()) {
                mPopUpWindow.dismiss();
                TrackUtil.traceEvent(mActivity, "second_close_guidevoicetube");
            }
        } else {
            if (mCurrentMute) {
                showMessage(mCurrentHandUp ? R.string.voicemeeting_handup_cancel : R.string.voicemeeting_handup_success);
                mAgoraPresenter.changeRequestSpeak();
            } else {
                showMessage(R.string.voicemeeting_handup_disable);
            }
        }
    }

    /**
     * up restores the normal look. Any other value applies the pressed background and icon.
     */
    private void sharePptTouch(boolean up) {
        if (up) {
            mSharePptLl.setBackgroundColor(Color.TRANSPARENT);
            mSharePptIm.setImageResource(R.drawable.agora_share_ppt);
        } else {
            mSharePptLl.setBackgroundColor(mActivity.getResources().getColor(R.color.agora_press_bottom));
            mSharePptIm.setImageResource(R.drawable.agora_share_ppt_press);
        }
    }

    private void muteAllTouch(boolean up) {
        if (up) {
            mHostSpeakLl.setBackgroundColor(Color.TRANSPARENT);
        } else {
            mHostSpeakLl.setBackgroundColor(mActivity.getResources().getColor(R.color.agora_press_bottom));
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.agora_share_pptLl:
                // Only ACTION_UP counts as a release. Every other action, including DOWN and MOVE,
                // applies the pressed look.
                sharePptTouch((MotionEvent.ACTION_UP == event.getAction()));
                break;
            case R.id.agora_host_speakLl:
                muteAllTouch((MotionEvent.ACTION_UP == event.getAction()));
                break;
        }
        // Not consuming the event lets the click listener still get the tap.
        return false;
    }

    private void showMessage(int resId) {
        ToastUtils.showMessage(MelvenixApplication.getContext(), resId, 0);
    }

}
