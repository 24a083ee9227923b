/*
 * A VideoView that starts playing as soon as a file path is set and reports progress, completion
 * and errors to one VedioPlayStatuListener. While the view is attached to a window, a
 * self-reposting runnable polls position and duration every PROGRESS_INTERVAL milliseconds.
 * Detaching stops the polling and the playback.
 */
package com.melvenix.android.ui.vedio.playvedio;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 小视频播放控件：设置文件路径即开始播放，播放进度、结束和出错通知 VedioPlayStatuListener
 */
public class PlayVedioView extends VideoView {

    /**
     * Polling period in milliseconds for progress callbacks, so the listener hears about five
     * times a second.
     */
    private static final int PROGRESS_INTERVAL = 200;

    private VedioPlayStatuListener mListener;

    /**
     * Reports only while a listener is set and the video is playing, but it re-posts itself in
     * every case.
     */
    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            if (mListener != null && isPlaying()) {
                mListener.onVedioPlayProgress(getCurrentPosition(), getDuration());
            }
            // Always reschedules, so the loop keeps running through pauses and only ends when
            // onDetachedFromWindow removes it.
            postDelayed(this, PROGRESS_INTERVAL);
        }
    };

    public PlayVedioView(Context context) {
        this(context, null);
    }

    public PlayVedioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mListener != null) {
                    mListener.onVedioPlayFinish();
                }
            }
        });
        setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                if (mListener != null) {
                    mListener.onVedioPlayError();
                }
                // Returning true marks the error as handled, so VideoView does not show its own
                // error dialog.
                return true;
            }
        });
    }

    public void setOnVedioPlayListener(VedioPlayStatuListener listener) {
        mListener = listener;
    }

    /**
     * 设置视频文件并开始播放
     */
    public void setVedioFilePath(String path) {
        setVideoPath(path);
        start();
    }

    /**
     * 从头重播
     */
    public void replayVedio() {
        seekTo(0);
        start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Polling starts on attach, so a listener set before or after attaching gets progress once
        // playback starts.
        post(mProgressRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Callbacks are removed before stopping playback, so the loop cannot re-post itself onto a
        // detached view.
        removeCallbacks(mProgressRunnable);
        stopPlayback();
        super.onDetachedFromWindow();
    }
}
