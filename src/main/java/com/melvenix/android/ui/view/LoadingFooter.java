/*
 * Wraps an inflated footer view whose content follows a three-value State: a progress bar while
 * loading, a text fading in at the end, and hidden when idle. setState only acts when the state
 * actually changes; the delayed overload posts that same call to the footer view's queue. The
 * footer starts hidden and swallows taps, so clicks on it do nothing.
 */
package com.melvenix.android.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvenix.client.R;

/**
 * 正在加载时上拉出现的loading尾巴
 */
public class LoadingFooter {
    public enum State {
        Idle, TheEnd, Loading
    }

    protected View mLoadingFooter;
    protected TextView mLoadingText;
    protected State mState = State.Idle;
    private ProgressBar mProgress;
    private long mAnimationDuration;

    public LoadingFooter(Context context) {
        mLoadingFooter = LayoutInflater.from(context).inflate(R.layout.loading_footer, null);
        //  截断点击事件, 使footer正在加载时点击无效
        mLoadingFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Do nothing...
            }
        });
        mProgress = (ProgressBar) mLoadingFooter.findViewById(R.id.progressBar);
        mLoadingText = (TextView) mLoadingFooter.findViewById(R.id.textView);
        mAnimationDuration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
        // mState is already Idle, so this call changes nothing; the explicit GONE below is what
        // hides the footer at start.
        setState(State.Idle);
        mLoadingFooter.setVisibility(View.GONE);
    }

    public View getView() {
        return mLoadingFooter;
    }

    public State getState() {
        return mState;
    }

    /**
     * The state is applied after delay milliseconds by posting the one-argument setState through
     * the footer view.
     */
    public void setState(final State state, long delay) {
        mLoadingFooter.postDelayed(new Runnable() {
            @Override
            public void run() {
                setState(state);
            }
        }, delay);
    }

    @SuppressLint("NewApi")
    public void setState(final State state) {
        // Repeated calls with the current state return early, so calling setState(Loading) again
        // does not touch visibility.
        if (mState != state) {
            mState = state;
            mLoadingFooter.setVisibility(View.VISIBLE);
            switch (state) {
                case Loading:
                    mLoadingText.setVisibility(View.GONE);
                    mProgress.setVisibility(View.VISIBLE);
                    break;
                case TheEnd:
                    mLoadingText.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT > 15) {
                        // The fade to full opacity runs only on API levels above 15, where
                        // withLayer is available; on older versions the text simply appears.
                        mLoadingText.animate().withLayer().alpha(1).setDuration(mAnimationDuration);
                    }
                    mProgress.setVisibility(View.GONE);
                    break;
                default:
                    // Idle hides the whole footer, but the text and progress keep whatever
                    // visibility they had before.
                    mLoadingFooter.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * 设置不同的提示文字
     *
     * @param text
     */
    public void setTheText(String text) {
        mLoadingText.setText(text);
    }

    /**
     * 设置提示文字颜色
     *
     * @param color
     */
    public void setTheTextColor(int color) {
        mLoadingText.setTextColor(color);
    }
}
