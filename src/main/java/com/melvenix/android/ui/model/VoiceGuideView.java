/*
 * Runs a four-step interactive guide overlay in which tapping two avatars walks the user through a
 * fixed sequence, with a bouncing pointer showing where to tap and ring progress views pulsing as
 * if reacting to voice volume. The view starts GONE; show() starts the animations, slides it in
 * and redraws the current step, while close() stops them, slides it out and notifies the dismiss
 * listener. onClick advances mCurrentState, and each change goes through refreshUI, which sets
 * every child's visibility, image and pointer animation for that step. The step survives close(),
 * so a later show() resumes where the user left off.
 */
package com.melvenix.android.ui.model;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvenix.android.util.DensityUtil;
import com.melvenix.android.ui.agvoice.CircleProgressView;
import com.melvenix.client.R;

public class VoiceGuideView extends FrameLayout implements View.OnClickListener {
    /**
     * 引导步骤
     */
    private enum State {
        /**
         * Steps advance only by taps: avatar1 moves STATE_1 to STATE_2 and STATE_3 to STATE_4,
         * avatar2 moves STATE_2 to STATE_3, and the again text returns any step to STATE_1.
         */
        STATE_1, STATE_2, STATE_3, STATE_4
    }

    /**
     * Current step; set to STATE_1 in init and reset only by the again text, never by close().
     */
    private State mCurrentState;
    private TextView mTipTv1, mTipTv2, mAgainTv, mOkTv;
    private ImageView mAvatar1, mAvatar2;
    private ImageView mPointer1, mPointer2;
    private RelativeLayout mPersonRl1, mPersonRl2;
    private View mViewSpace1, mViewSpace2, mViewSpace3;
    private CircleProgressView mCircleProgressView1, mCircleProgressView2;
    /**
     * 指示箭头动变动画
     */
    private Animation mTranslateAm;
    /**
     * 模拟音量动画
     */
    private ValueAnimator mProgressAnimator;
    private Context mContext;

    public VoiceGuideView(Context context, AttributeSet attrs,
                          int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public VoiceGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VoiceGuideView(Context context) {
        super(context);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void init(Context context) {
        mContext = context;
        mCurrentState = State.STATE_1;

        // Inflating with attachToRoot true places the layout's views inside this FrameLayout, so
        // the findViewById calls below search its children.
        LayoutInflater.from(context).inflate(R.layout.voice_guide_layout, this, true);

        mPersonRl1 = (RelativeLayout) findViewById(R.id.rl_person1);
        mPersonRl2 = (RelativeLayout) findViewById(R.id.rl_person2);

        mViewSpace1 = findViewById(R.id.v_space1);
        mViewSpace2 = findViewById(R.id.v_space2);
        mViewSpace3 = findViewById(R.id.v_space3);

        mTipTv1 = (TextView) findViewById(R.id.tv_tip1);
        mTipTv2 = (TextView) findViewById(R.id.tv_tip2);
        mAgainTv = (TextView) findViewById(R.id.tv_tip_again);
        mOkTv = (TextView) findViewById(R.id.tv_tip_ok);

        mAvatar1 = (ImageView) findViewById(R.id.iv_avatar1);
        mAvatar2 = (ImageView) findViewById(R.id.iv_avatar2);
        mPointer1 = (ImageView) findViewById(R.id.iv_pointer1);
        mPointer2 = (ImageView) findViewById(R.id.iv_pointer2);

        int screenWidth = DensityUtil.getScreenWidth(context);
        // Splits the width left after two 70-unit columns into three equal gaps, e.g. with a 1080
        // px screen and dip2px returning 210, (1080 - 420) / 3 = 220 px per spacer; integer
        // division can leave up to 2 px unused.
        int spaceWidth = (screenWidth - DensityUtil.dip2px(context, 70) * 2) / 3;
        // Only the width field of the existing params is changed; this runs in the constructor,
        // before the view is first measured, so the new widths apply on the first layout pass.
        mViewSpace1.getLayoutParams().width = spaceWidth;
        mViewSpace2.getLayoutParams().width = spaceWidth;
        mViewSpace3.getLayoutParams().width = spaceWidth;

        mCircleProgressView1 = (CircleProgressView) findViewById(R.id.cpv_avatar1);
        mCircleProgressView2 = (CircleProgressView) findViewById(R.id.cpv_avatar2);

        mAvatar1.setOnClickListener(this);
        mAvatar2.setOnClickListener(this);
        mAgainTv.setOnClickListener(this);
        findViewById(R.id.im_close).setOnClickListener(this);
        mOkTv.setOnClickListener(this);

        // One instance shared by both pointers: each 250 ms run moves the arrow vertically from -4
        // to 8 px and REVERSE mode brings it back, repeating until the animation is cleared.
        mTranslateAm = new TranslateAnimation(0, 0, -4, 8);
        mTranslateAm.setRepeatCount(Animation.INFINITE);
        mTranslateAm.setRepeatMode(Animation.REVERSE);
        mTranslateAm.setDuration(250);

        // Swings 0 to 1 and back, 350 ms each way, indefinitely; each frame's value drives
        // refreshVolume so both rings fill and empty together.
        mProgressAnimator = new ValueAnimator();
        mProgressAnimator.setDuration(350);
        mProgressAnimator.setFloatValues(0f, 1f);
        mProgressAnimator.setStartDelay(0);
        mProgressAnimator.setRepeatMode(ValueAnimator.REVERSE);
        mProgressAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mProgressAnimator
                .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        refreshVolume((Float) animation.getAnimatedValue());
                    }
                });
        // Hidden until show() is called.
        setVisibility(GONE);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void show() {
        // Both pointers get the animation here, but refreshUI then clears whichever the current
        // step does not use.
        mProgressAnimator.start();

        mPointer1.startAnimation(mTranslateAm);
        mPointer2.startAnimation(mTranslateAm);

        startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.bottom_to_top_in));
        setVisibility(VISIBLE);
        // Redraws mCurrentState rather than STATE_1, resuming the last step reached.
        refreshUI(mCurrentState);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void close() {
        // Cancelled first so update callbacks stop redrawing the rings while the view is hidden.
        mProgressAnimator.cancel();
        startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.bottom_to_top_out));
        setVisibility(GONE);
        mPointer1.clearAnimation();
        mPointer2.clearAnimation();
        // The listener is optional; close() runs from both the close icon and the ok text, and
        // leaves mCurrentState unchanged.
        if (mDismissListener != null) {
            mDismissListener.onDismiss();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes the volume animation when a visible guide is reattached, since
        // onDetachedFromWindow cancels it; the isRunning check avoids restarting one already
        // playing.
        if (getVisibility() == VISIBLE && !mProgressAnimator.isRunning()) {
            mProgressAnimator.start();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected void onDetachedFromWindow() {
        // Stops per-frame updates once the view has left the window.
        mProgressAnimator.cancel();
        super.onDetachedFromWindow();
    }

    private void refreshVolume(float percent) {
        // Both rings get the same fraction from the animator, each with its own fixed first two
        // arguments.
        mCircleProgressView1.refreshDrawData(new CircleProgressView.RingData(60, 80, percent));
        mCircleProgressView2.refreshDrawData(new CircleProgressView.RingData(10, 30, percent));
    }

    /**
     * Each branch sets the visibility of every tip, pointer, ring and button; only STATE_1 and
     * STATE_4 change the bottom alignment, which STATE_2 and STATE_3 inherit from STATE_1, the
     * only step that leads into them.
     */
    private void refreshUI(State state) {
        switch (state) {
            case STATE_1:
                mTipTv1.setVisibility(VISIBLE);
                mTipTv1.setText(R.string.voicemeeting_tip_xxxhandup);
                mTipTv2.setVisibility(INVISIBLE);
                mPointer1.setVisibility(VISIBLE);
                mPointer1.startAnimation(mTranslateAm);
                mPointer2.setVisibility(INVISIBLE);
                mPointer2.clearAnimation();
                mCircleProgressView1.setVisibility(INVISIBLE);
                mCircleProgressView2.setVisibility(INVISIBLE);
                mAgainTv.setVisibility(GONE);
                mOkTv.setVisibility(GONE);
                mAvatar1.setImageResource(R.drawable.agora_female_handup);
                mAvatar2.setImageResource(R.drawable.agora_male_mute);

                RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) mPersonRl1.getLayoutParams();
                // Pins both person blocks to the parent's bottom; setLayoutParams is called so the
                // changed rule triggers a new layout.
                lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                mPersonRl1.setLayoutParams(lp1);

                RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) mPersonRl2.getLayoutParams();
                lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                mPersonRl2.setLayoutParams(lp2);
                break;
            case STATE_2:
                mTipTv2.setVisibility(VISIBLE);
                mTipTv1.setVisibility(INVISIBLE);
                mPointer1.setVisibility(INVISIBLE);
                mPointer1.clearAnimation();
                mPointer2.setVisibility(VISIBLE);
                mPointer2.startAnimation(mTranslateAm);
                mCircleProgressView1.setVisibility(VISIBLE);
                mCircleProgressView2.setVisibility(INVISIBLE);
                mAgainTv.setVisibility(GONE);
                mOkTv.setVisibility(GONE);
                mAvatar1.setImageResource(R.drawable.agora_female_speak);
                mAvatar2.setImageResource(R.drawable.agora_male_mute);
                break;
            case STATE_3:
                mTipTv1.setVisibility(VISIBLE);
                mTipTv1.setText(R.string.voicemeeting_tip_xxxnoise);
                mTipTv2.setVisibility(INVISIBLE);
                mPointer1.setVisibility(VISIBLE);
                mPointer1.startAnimation(mTranslateAm);
                mPointer2.setVisibility(INVISIBLE);
                mPointer2.clearAnimation();
                mCircleProgressView1.setVisibility(VISIBLE);
                mCircleProgressView2.setVisibility(VISIBLE);
                mAgainTv.setVisibility(GONE);
                mOkTv.setVisibility(GONE);
                mAvatar1.setImageResource(R.drawable.agora_female_speak);
                mAvatar2.setImageResource(R.drawable.agora_male_speak);
                break;
            case STATE_4:
                mTipTv1.setVisibility(INVISIBLE);
                mTipTv2.setVisibility(INVISIBLE);
                mPointer1.setVisibility(INVISIBLE);
                mPointer1.clearAnimation();
                mPointer2.setVisibility(INVISIBLE);
                mPointer2.clearAnimation();
                mCircleProgressView1.setVisibility(INVISIBLE);
                mCircleProgressView2.setVisibility(VISIBLE);
                mAgainTv.setVisibility(VISIBLE);
                mOkTv.setVisibility(VISIBLE);
                mAvatar1.setImageResource(R.drawable.agora_female_mute);
                mAvatar2.setImageResource(R.drawable.agora_male_speak);

                RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) mPersonRl1.getLayoutParams();
                // A rule value of 0 removes ALIGN_PARENT_BOTTOM, undoing what STATE_1 added;
                // returning through the again text adds it back.
                lp3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                mPersonRl1.setLayoutParams(lp3);

                RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams) mPersonRl2.getLayoutParams();
                lp4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                mPersonRl2.setLayoutParams(lp4);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that do not match the current step's expected avatar fall through without changing
        // anything, e.g. avatar2 during STATE_1.
        switch (v.getId()) {
            case R.id.im_close:
            // The close icon and ok text share the close path, which also fires the dismiss
            // listener.
            case R.id.tv_tip_ok:
                close();
                break;
            case R.id.iv_avatar1:
                if (State.STATE_1 == mCurrentState) {
                    mCurrentState = State.STATE_2;
                    refreshUI(mCurrentState);
                } else if (State.STATE_3 == mCurrentState) {
                    mCurrentState = State.STATE_4;
                    refreshUI(mCurrentState);
                }
                break;
            case R.id.tv_tip_again:
                mCurrentState = State.STATE_1;
                refreshUI(mCurrentState);
                break;
            case R.id.iv_avatar2:
                if (State.STATE_2 == mCurrentState) {
                    mCurrentState = State.STATE_3;
                    refreshUI(mCurrentState);
                }
                break;
        }

    }

    public void setOndismissListener(DismissListener listener) {
        mDismissListener = listener;
    }

    /**
     * Null until setOndismissListener is called; close() checks it before calling.
     */
    private DismissListener mDismissListener;

    public interface DismissListener {
        void onDismiss();
    }
}
