/*
 * A wrapper around an inflated loading header, driven by the same three-value State as the footer:
 * Loading shows the progress bar, TheEnd shows the fading-in text, and Idle hides the header.
 * Changes are applied only when the state differs from mState, either at once or after a delay
 * posted on the header view. The header starts hidden and consumes taps. Unlike the footer, it
 * also exposes its ProgressBar, so callers can restyle or drive it directly.
 */
package com.melvenix.android.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvenix.client.R;

/**
 * 正在加载时下拉出现的loading头部
 */
public class LoadingHeader {
    public enum State {
        Idle, TheEnd, Loading
    }

    /**
     * This field is never assigned in this class, so it stays null unless a subclass sets it.
     */
    protected FrameLayout loading_header_root_view;
    protected View mLoadingHeader;
    protected TextView mLoadingText;
    protected State mState = State.Idle;
    private ProgressBar mProgress;
    private long mAnimationDuration;

    public LoadingHeader(Context context) {
        mLoadingHeader = LayoutInflater.from(context).inflate(R.layout.loading_header, null);
        //  截断点击事件, 使header正在加载时点击无效
        mLoadingHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Do nothing...
            }
        });
        mProgress = (ProgressBar) mLoadingHeader.findViewById(R.id.progressBar);
        mLoadingText = (TextView) mLoadingHeader.findViewById(R.id.textView);
        mAnimationDuration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
        // This call has no effect because mState already starts as Idle; the GONE on the next line
        // is what hides the header.
        setState(State.Idle);
        mLoadingHeader.setVisibility(View.GONE);
    }

    public View getView() {
        return mLoadingHeader;
    }

    /**
     * Changing the bar's visibility directly gets out of step with mState until the next setState
     * call resets it.
     */
    public ProgressBar getmProgress() {
        return mProgress;
    }

    public State getState() {
        return mState;
    }

    /**
     * The posted call still goes through the same change check, so if the state already matches by
     * the time it runs, nothing happens.
     */
    public void setState(final State state, long delay) {
        mLoadingHeader.postDelayed(new Runnable() {
            @Override
            public void run() {
                setState(state);
            }
        }, delay);
    }

    @SuppressLint("NewApi")
    public void setState(final State state) {
        // Comparing against mState means a TheEnd request while already at TheEnd does not replay
        // the fade.
        if (mState != state) {
            mState = state;
            mLoadingHeader.setVisibility(View.VISIBLE);
            switch (state) {
                case Loading:
                    mLoadingText.setVisibility(View.GONE);
                    mProgress.setVisibility(View.VISIBLE);
                    break;
                case TheEnd:
                    mLoadingText.setVisibility(View.VISIBLE);
                    if (Build.VERSION.SDK_INT > 15) {
                        mLoadingText.animate().withLayer().alpha(1).setDuration(mAnimationDuration);
                    }
                    mProgress.setVisibility(View.GONE);
                    break;
                default:
                    // Only the header root is hidden here; the text and progress views keep their
                    // last visibility for the next state.
                    mLoadingHeader.setVisibility(View.GONE);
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
