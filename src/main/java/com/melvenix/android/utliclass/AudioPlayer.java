/*
 * Wraps one reusable MediaPlayer that plays one URL at a time and remembers the URL, view and tag
 * it was started with, so listener callbacks can tell which item ended. Starting a new item while
 * another is playing or paused stops the old one and first reports it as a forced completion.
 * Completion and errors stop and reset the player before the listener is notified. release must be
 * the last call, since it nulls the player that every other method uses.
 */
package com.melvenix.android.utliclass;

import android.media.MediaPlayer;
import android.view.View;

import java.io.IOException;

public class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private AudioPlayerEventListener mAudioPlayerEventListener;
	private MediaPlayer mMediaPlayer;
	private String mUrl;
	private View mView;
	private Object mTag;
	/**
	 * True only between pause and the next resume or stop. start and resume use it to tell a
	 * paused item from an idle player.
	 */
	private boolean mPause = false;

	public AudioPlayer() {
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnErrorListener(this);
	}

	public String getUrl() {
		return mUrl;
	}

	public View getBindView() {
		return mView;
	}

	public Object getTag() {
		return mTag;
	}

	public void seek(int msec) {
		mMediaPlayer.seekTo(msec);
	}

	public boolean isPlaying() {
		return mMediaPlayer.isPlaying();
	}

	public boolean isPause() {
		return mPause;
	}

	public void release() {
		stop();
		mMediaPlayer.release();
		mMediaPlayer = null;
	}

	public void setAudioPlayerEventListener(AudioPlayerEventListener listener) {
		mAudioPlayerEventListener = listener;
	}

	public int getDuration() {
		return mMediaPlayer.getDuration();
	}

	public int getCurrentPosition() {
		return mMediaPlayer.getCurrentPosition();
	}

	public boolean start(String url, View view, Object tag) {
		// The forced completion carries the old item's URL, view and tag, which resetData clears
		// right afterwards.
		if (mMediaPlayer.isPlaying() || mPause) {
			stop();

			if (mAudioPlayerEventListener != null) {
				mAudioPlayerEventListener.onCompletion(mMediaPlayer, true, mUrl, mView, mTag);
			}

			resetData();
		}

		try {
			// setDataSource needs an idle player, which stop and the failure path provide through
			// reset. The URL, view and tag are stored only after playback has started.
			mMediaPlayer.setDataSource(url);
			mMediaPlayer.prepare();
			mMediaPlayer.start();
			mUrl = url;
			mView = view;
			mTag = tag;
			return true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Any failure resets the player so the next start can set a data source again.
		mMediaPlayer.reset();
		return false;
	}

	public void pause() {
		if (mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			mPause = true;
		}
	}

	public void resume() {
		if (mPause) {
			if (!mMediaPlayer.isPlaying()) {
				mMediaPlayer.start();
				mPause = false;
			}
		}
	}

	public void resetData() {
		mUrl = null;
		mView = null;
		mTag = null;
	}

	public void stop() {
		mMediaPlayer.stop();
		mMediaPlayer.reset();
		mPause = false;
	}

	public void stopAndCallback() {
		stop();

		if (mAudioPlayerEventListener != null) {
			mAudioPlayerEventListener.onCompletion(mMediaPlayer, true, mUrl, mView, mTag);
		}

		resetData();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// A natural completion reports force as false and, unlike the stop paths, keeps the URL,
		// view and tag until the next successful start or stopAndCallback.
		stop();

		if (mAudioPlayerEventListener != null) {
			mAudioPlayerEventListener.onCompletion(mp, false, mUrl, mView, mTag);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// With a listener, its return value is passed back to MediaPlayer and the item's data is
		// left in place for it. Without one, the data is cleared and false is returned.
		stop();

		if (mAudioPlayerEventListener != null) {
			return mAudioPlayerEventListener.onError(mp, what, extra, mUrl, mView, mTag);
		} else {
			resetData();
		}

		return false;
	}

	public interface AudioPlayerEventListener {

		void onCompletion(MediaPlayer mp, boolean force, String url, View view, Object tag);

		boolean onError(MediaPlayer mp, int what, int extra, String url, View view, Object tag);
	}
}
