/*
 * Drives the top banner of the voice meeting screen. A small state machine over normal,
 * poor-network and shared-PPT states, plus a host-speak flag, picks the banner text, text colour,
 * PPT icon and background. Callers create it, then call bindInitView to look up views and build
 * the two timer views, then setupViewEvent to attach listeners and the switcher factory. Every
 * show and refresh method that changes the banner goes through changeState, which records the
 * previous and current state and cross-fades the old background into the new one. While the
 * network warning shows, mLastState holds the state to restore, so share changes made then only
 * update it.
 */
package com.melvenix.android.ui.viewmodel;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.ui.agvoice.AgoraVoiceActivity;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.android.util.WPSShareFileUtil;
import com.melvenix.client.R;

public class AgoraTopViewHolder implements View.OnClickListener, View.OnTouchListener, ViewSwitcher.ViewFactory {

    /** 默认状态 */
    private final int NORMAL_INDEX = 0;
    /** 网络状态差 */
    private final int NETWORK_INDEX = 1;
    /** 共享PPT */
    private final int PPT_INDEX = 2;

    /**
     * Indexes 3 to 5 only select colours and drawables in getColor and getDrawable; the banner
     * state itself is only ever 0, 1 or 2.
     */
    private final int HOST_INDEX = 3;
    private final int HOST_NORMAL = 4;
    private final int HOST_PPT = 5;

    /**
     * Cross-fade length in milliseconds, passed to startTransition.
     */
    private final int TB_DURATION = 500;

    /** 时间 */
    protected TimerTextView mMeetingtime1Tv;
    /**
     * Two timer views let the TextSwitcher animate between them; both get the same start offset
     * and colour, so either one shows the same time.
     */
    protected TimerTextView mMeetingtime2Tv;

    /** 在顶部展示的共享消息背景展示区 */
    protected TextView mTopTipBgTv;

    /**
     * Host-mode label, shown after a state change only while mHostSpeakMode is true, and hidden
     * until the first change.
     */
    protected TextView mTopHostTipTv;
    /**
     * 共享消息
     */
    private TextSwitcher mTextSwitcher;
    private AgoraVoiceActivity mActivity;
    private AgoraPresenter mAgoraPresenter;
    /**
     * Background fading from the old state to the new one; rebuilt on every changeState and
     * replaced by plain drawables while the PPT banner is touched.
     */
    private TransitionDrawable mBgTb;

    /**
     * Latest share tip, kept so the banner can show it again when the network warning clears back
     * to PPT.
     */
    private String mShareTip;

    /** 是否为主讲模式 */
    private boolean mHostSpeakMode;

    /**
     * State before the last change, or the state to return to while NETWORK_INDEX is shown.
     */
    private int mLastState;
    private int mCurrentState;
    /** 矫正顶部时间部分的view,确保在动画切换时都是同一方向 */
    private int mViewCount = 0;
    /** PPT 共享图片 */
    protected ImageView mSharePptTipIm;

    /**
     * Only stores references and starts in normal, non-host mode; no views are touched until
     * bindInitView.
     */
    public AgoraTopViewHolder(AgoraVoiceActivity activity, AgoraPresenter presenter) {
        mActivity = activity;
        mAgoraPresenter = presenter;
        // 默认为普通状态
        mLastState = NORMAL_INDEX;
        mCurrentState = NORMAL_INDEX;
        mShareTip = "";
        mHostSpeakMode = false;
    }

    public void bindInitView() {
        mSharePptTipIm = (ImageView) mActivity.findViewById(R.id.agora_share_ppt_tip_im);
        mSharePptTipIm.setVisibility(View.GONE);
        mTopTipBgTv = (TextView) mActivity.findViewById(R.id.agora_top_tipbg_tv);

        mTopHostTipTv = (TextView) mActivity.findViewById(R.id.agora_top_hostmode_tv);
        mTopHostTipTv.setVisibility(View.GONE);

        mTextSwitcher = (TextSwitcher) mActivity.findViewById(R.id.agora_textSwitcher);
        mTextSwitcher.setInAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.agora_top_in));
        mTextSwitcher.setOutAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.agora_bottom_out));

        // Creates the timer views that makeView hands out, so this must run before setupViewEvent
        // sets the factory.
        initTextView();
    }

    public void setupViewEvent() {
        mTopTipBgTv.setOnClickListener(this);
        mTopTipBgTv.setOnTouchListener(this);
        // setFactory calls makeView to fill the switcher's two children, so bindInitView must have
        // created the timer views first.
        mTextSwitcher.setFactory(this);
    }

    private void initTextView() {
        // 设置计时
        mMeetingtime1Tv = new TimerTextView(mActivity);
        mMeetingtime2Tv = new TimerTextView(mActivity);
        mMeetingtime1Tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mMeetingtime2Tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mMeetingtime1Tv.setGravity(Gravity.CENTER);
        mMeetingtime2Tv.setGravity(Gravity.CENTER);

        // 设置颜色
        setTipTextColor(R.color.secondary_fc2);
    }

    /**
     * The state stays the same and is only redrawn with the new host flag; a null tip keeps the
     * text. changeState overwrites mLastState with the current state, so it is put back: with
     * NETWORK shown over PPT, PPT stays the state to return to.
     */
    public void refreshMeetingStatus(boolean isHomeMode) {
        if (mHostSpeakMode != isHomeMode) {
            int lastState = mLastState;
            changeState(mCurrentState, mCurrentState, null, mHostSpeakMode, isHomeMode);
            mLastState = lastState;
        }
    }

    private void setTipTextColor(int colorIndex) {
        mMeetingtime1Tv.setTextColor(mActivity.getResources().getColor(colorIndex));
        mMeetingtime2Tv.setTextColor(mActivity.getResources().getColor(colorIndex));
    }

    private void setTipText(String tip) {
        // getNextView is the child that setText fills and brings in, so its suffix is set before
        // the switch.
        TimerTextView textView = (TimerTextView) mTextSwitcher.getNextView();
        textView.setApendString(" " + tip);
        // 先设置下一个view的追加文字,再切换文本
        mTextSwitcher.setText(mMeetingtime1Tv.getDurationStr() + " " + tip);
    }

    public void startRecordTime(long curTime) {
        // Zero starts both timers at 0. Otherwise curTime is an epoch time in milliseconds and the
        // timers start from the whole seconds already elapsed, e.g. a start 90,500 ms ago gives
        // 90.
        if (0l == curTime) {
            mMeetingtime1Tv.startRecordTime(mActivity, 0);
            mMeetingtime2Tv.startRecordTime(mActivity, 0);
        } else {
            mMeetingtime1Tv.startRecordTime(mActivity, (System.currentTimeMillis() - curTime) / 1000);
            mMeetingtime2Tv.startRecordTime(mActivity, (System.currentTimeMillis() - curTime) / 1000);
        }
    }

    public void stopRecordTime() {
        mMeetingtime1Tv.stopRecordTime();
        mMeetingtime2Tv.stopRecordTime();
    }

    /**
     * 展示当前状态NORMAL_TIP
     * 
     * @param bottomTip
     */
    public void showNormalTip(String bottomTip) {
        // Only the normal banner takes this text; in network or PPT state the call is ignored, and
        // null keeps the current text.
        if (mCurrentState == NORMAL_INDEX && bottomTip != null) {
            setTipText(bottomTip);

        }
    }

    /**
     * 展示用户共享字样
     * 
     * @param isShowSharePpt
     * @param bottomTip
     */
    public void showSharePptTip(boolean isShowSharePpt, String bottomTip) {
        // Stored even when the banner can't change now, so a later return from the network warning
        // shows the latest tip.
        mShareTip = bottomTip;
        if (isShowSharePpt) {
            if (PPT_INDEX != mCurrentState) {
                if (mCurrentState == NORMAL_INDEX) {
                    changeState(NORMAL_INDEX, PPT_INDEX, bottomTip, mHostSpeakMode, mHostSpeakMode);
                } else {
                    // The banner is showing the network warning here; PPT becomes the state
                    // restored when it clears.
                    mLastState = PPT_INDEX;
                }
            }
        } else {
            if (mCurrentState != NORMAL_INDEX) {
                if (PPT_INDEX == mCurrentState) {
                    changeState(PPT_INDEX, NORMAL_INDEX, "", mHostSpeakMode, mHostSpeakMode);
                } else {
                    // The network warning is showing; normal is recorded as the state to restore
                    // instead of changing the banner.
                    mLastState = NORMAL_INDEX;
                }
            }
        }
    }

    /**
     * 展示网络差
     */
    public void showNetWorkTip(boolean showNetWorkTip) {
        if (showNetWorkTip) {
            if (NETWORK_INDEX != mCurrentState) {
                // from is the current state, so changeState stores it in mLastState for the later
                // return.
                changeState(mCurrentState, NETWORK_INDEX,
                        mActivity.getResources().getString(R.string.voicemeeting_pool_network), mHostSpeakMode,
                        mHostSpeakMode);
            }
        } else {
            if (NETWORK_INDEX == mCurrentState) {
                // Returns to the recorded state: normal gets an empty tip, PPT gets the saved
                // share tip.
                changeState(NETWORK_INDEX, mLastState, mLastState == NORMAL_INDEX ? "" : mShareTip, mHostSpeakMode,
                        mHostSpeakMode);

                //打点
                TrackUtil.traceEvent(MelvenixApplication.getContext(), "voice_badquality");
            }
        }
    }

    /**
     * @param from
     * @param to
     */
    private void changeState(final int from, final int to, String tip, boolean fromHost, boolean toHost) {
        // A null tip leaves the switcher text as is; an empty string leaves just the timer with a
        // trailing space.
        if (tip != null) {
            setTipText(tip);
        }

        // from must be stored before drawing, because the fade's start background below is chosen
        // from mLastState.
        mLastState = from;
        mCurrentState = to;
        mHostSpeakMode = toHost;

        // 如果是PPT显示PPT图片,否则隐藏
        if (PPT_INDEX == mCurrentState) {
            mSharePptTipIm.setVisibility(View.VISIBLE);
        } else {
            mSharePptTipIm.setVisibility(View.GONE);
        }

        // 更改时间字体颜色
        if (mHostSpeakMode) {
            // Host mode has its own label backgrounds; PPT keeps the PPT colour and every other
            // state uses the host colour.
            mTopHostTipTv.setBackgroundDrawable(getDrawable(mCurrentState == PPT_INDEX ? HOST_PPT : HOST_NORMAL));
            setTipTextColor(getColor(mCurrentState == PPT_INDEX ? PPT_INDEX : HOST_INDEX));
        } else {
            // Outside host mode only PPT has its own colour; normal and network both use the
            // normal colour.
            setTipTextColor(getColor(mCurrentState == PPT_INDEX ? PPT_INDEX : NORMAL_INDEX));
        }

        Drawable from_dr = null;
        Drawable to_dr = null;
        // 如果之前是主讲模式
        if (fromHost) {
            // The start look follows the host flag from before the call, e.g. host NETWORK to host
            // PPT fades from the host background to the PPT background.
            from_dr = getDrawable(mLastState == PPT_INDEX ? PPT_INDEX : HOST_INDEX);
        } else {
            from_dr = getDrawable(mLastState);
        }

        if (mHostSpeakMode) {
            to_dr = getDrawable(mCurrentState == PPT_INDEX ? PPT_INDEX : HOST_INDEX);
        } else {
            to_dr = getDrawable(mCurrentState);
        }
        // startTransition fades from layer 0, the old look, to layer 1, the new one.
        mBgTb = new TransitionDrawable(new Drawable[] { from_dr, to_dr });

        mTopHostTipTv.setVisibility(mHostSpeakMode ? View.VISIBLE : View.INVISIBLE);
        mTopTipBgTv.setBackgroundDrawable(mBgTb);
        mBgTb.startTransition(TB_DURATION);
    }

    /**
     * 根据状态获取背景图
     * @param index
     * @return
     */
    private Drawable getDrawable(int index) {
        Drawable dr = null;
        // Indexes outside 0 to 5 leave dr null.
        switch (index) {
        case NORMAL_INDEX:
            dr = mActivity.getResources().getDrawable(R.drawable.agora_top_normal_bg);
            break;
        case NETWORK_INDEX:
            dr = mActivity.getResources().getDrawable(R.drawable.agora_top_network_bg);
            break;
        case PPT_INDEX:
            dr = mActivity.getResources().getDrawable(R.drawable.agora_top_ppt_bg);
            break;
        case HOST_INDEX:
            dr = mActivity.getResources().getDrawable(R.drawable.agora_top_host_bg);
            break;
        case HOST_NORMAL:
            dr = mActivity.getResources().getDrawable(R.drawable.agora_host_normal_bg);
            break;
        case HOST_PPT:
            dr = mActivity.getResources().getDrawable(R.drawable.agora_host_ppt_bg);
            break;
        }
        return dr;
    }

    private int getColor(int index) {
        // Returns a colour resource id, not a colour; indexes other than 0 to 3 give 0.
        int resIndex = 0;
        switch (index) {
        case NORMAL_INDEX:
            resIndex = R.color.secondary_fc2;
            break;
        case NETWORK_INDEX:
            resIndex = R.color.caution_fc4;
            break;
        case PPT_INDEX:
            resIndex = R.color.agora_color_orange;
            break;
        case HOST_INDEX:
            resIndex = R.color.agora_color_fc10;
            break;
        }
        return resIndex;
    }

    @Override
    public void onClick(View v) {
        // Tapping the banner only acts while a PPT is shared.
        if (PPT_INDEX == mCurrentState) {
            // 判断WPS是否安装了
            if (!WPSShareFileUtil.isWpsInstalled(mActivity, false)) {
                return;
            }
            mAgoraPresenter.joinShare();
        }
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Swaps in a pressed look while the finger is down and the plain PPT background on
        // release, replacing the running transition drawable.
        if (PPT_INDEX == mCurrentState) {
            if (MotionEvent.ACTION_UP == event.getAction()) {
                mTopTipBgTv.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.agora_top_ppt_bg));
            } else {
                mTopTipBgTv.setBackgroundDrawable(mActivity.getResources().getDrawable(R.drawable.agora_top_ppt_bg_p));
            }
        }
        // Returning false lets the view go on handling the touch, so onClick still fires.
        return false;
    }

    @Override
    public View makeView() {
        // The parity of mViewCount hands out the first timer view on even calls and the second on
        // odd ones, so the switcher's two children are always in the same order.
        if (mViewCount % 2 == 0) {
            mViewCount++;
            return mMeetingtime1Tv;
        } else {
            mViewCount++;
            return mMeetingtime2Tv;
        }

    }
}
