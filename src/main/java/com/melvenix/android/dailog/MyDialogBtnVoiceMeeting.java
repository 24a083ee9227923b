/*
 * Shows a two-button dialog with an optional avatar, title and content, and can ring and vibrate
 * while it is open. setMyDialog shows the dialog, starts the bundled call sound and a looping
 * vibration when hasSound is true, fills the views, then stores the button listeners. mediaPlayer
 * and vibrator are shared state: playCallSoundAndVibrate sets them and stopCallSound releases and
 * clears them. Either button press stops the sound, dismisses the dialog and then calls its
 * listener. When playback completes, the dialog is also stopped and dismissed.
 */
package com.melvenix.android.dailog;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.utils.LogUtil;

import java.io.IOException;

/**
 * 自定义对话框BTN
 * 设置按钮作用，按钮个数，名字
 */
public class MyDialogBtnVoiceMeeting extends MyDialogBase{

	protected View btnDiverView;
	protected ImageView ivHeader;
	protected TextView tvBtnLeft;
	protected TextView tvBtnRight;
	protected MyDialogBase.onBtnClickListener mLeftListener = null;//左边按钮事件监听器
	protected MyDialogBase.onBtnClickListener mRightListener = null;//右边按钮事件监听器
	private MediaPlayer mediaPlayer;
	private boolean hasSound=true;
	private boolean vibrate;
	private Vibrator vibrator;
	/**
	 * While true, a completed playback rewinds and plays once more. It starts false and nothing
	 * here sets it, so the first completion stops and dismisses the dialog.
	 */
	private boolean isFirstRound=false;
	
	public MyDialogBtnVoiceMeeting(Context context,boolean hasSound){
		super(context);
		this.hasSound=hasSound;
		// This constructor always enables vibration, so vibration starts whenever the sound
		// starts.
		vibrate=true;
	}

	@Override
	public int getLayoutViewId() {
		return R.layout.mydialog_btn_vociemeeting;
	}

	@Override
	public void initLayoutView() {
		tvTitle = (TextView)findViewById(R.id.mydialog_title);//标题
		tvContent = (TextView)findViewById(R.id.mydialog_content);//内容
		tvBtnLeft = (TextView)findViewById(R.id.mydialog_btn_left);//左边按钮
		btnDiverView = findViewById(R.id.mydialog_btn_diver);//按钮分割线
		tvBtnRight = (TextView)findViewById(R.id.mydialog_btn_right);//右边按钮
		ivHeader = (ImageView) findViewById(R.id.iv_header);//头像
		
		//左边按钮的监听器
		tvBtnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sound is stopped before dismiss so ringing and vibration don't outlive the
				// dialog. The listener runs after the dialog is already closed.
				stopCallSound();
				dismiss();
				if(mLeftListener != null){
					mLeftListener.onBtnClick(v);
				}
			}
		});
		
		//右边按钮的监听器
		tvBtnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopCallSound();
				dismiss();
				if(mRightListener != null){
					mRightListener.onBtnClick(v);
				}
			}
		});
	}

	
	public void setMyBtnLeftStatus(int visible) {
		if(tvBtnLeft != null) {
			tvBtnLeft.setVisibility(visible);
		}
	}
	
	public void setMyBtnRightStatus(int visible) {
		if(tvBtnRight != null) {
			tvBtnRight.setVisibility(visible);
		}
	}
	
	public void setHeaderStatus(int visible) {
		if(ivHeader != null) {
			ivHeader.setVisibility(visible);
		}
	}
	
	public void setMyBtnRightBG(int resid) {
		if(tvBtnRight != null) {
			tvBtnRight.setBackgroundResource(resid);
		}
	}
	
	public void setMyBtnLeftStr(String mstr) {
		if(tvBtnLeft != null) {
			tvBtnLeft.setText(mstr);
		}
	}
	
	public void setMyBtnRightStr(String mstr) {
		if(tvBtnRight != null) {
			tvBtnRight.setText(mstr);
		}
	}
	
	public void setHeaderUrl(String photoUrl) {
		if (ivHeader != null) {
			ImageLoaderUtils.displayCommonRadixAvatar(mContext, photoUrl,ivHeader);
		}
	}
	
	/**
	 * 显示对话框并设置信息，包括头像，标题，内容和按钮监听器
	 * @param photoUrl 头像地址
	 * @param title 标题
	 * @param content 内容
	 * @param leftListener 左边按钮的监听器
	 * @param rightListener 右边按钮的监听器
	 */
	public void setMyDialog(String photoUrl, String title, String content, 
			MyDialogBase.onBtnClickListener leftListener,MyDialogBase.onBtnClickListener rightListener){
		// The dialog is shown before the sound starts. Any exception from either step is only
		// logged, and the views and listeners below are still set.
		try{
			show();
			if (hasSound) {
				playCallSoundAndVibrate();
			}
		}catch (Exception e) {
			LogUtil.i("MyDialog", "mydialog info error\ufffd\ufffd" + e.getMessage());
		}
		// A null or empty URL hides the avatar instead of loading an image.
		if (TextUtils.isEmpty(photoUrl)) {
			setHeaderStatus(View.GONE);
		} else {
			setHeaderStatus(View.VISIBLE);
			setHeaderUrl(photoUrl);
		}

		if (TextUtils.isEmpty(title)) {
			setMyTitleStatus(View.GONE);
		} else {
			setMyTitleStatus(View.VISIBLE);
			setMyTitle(title);
		}

		if (TextUtils.isEmpty(content)) {
			setMyContentStatus(View.GONE);
		} else {
			setMyContentStatus(View.VISIBLE);
			setMyContent(content);
		}
		
		// Listeners are assigned after show(), so a click before this point finds the previous
		// listener or null, and the null check skips it.
		mLeftListener = leftListener;
		mRightListener = rightListener;
	}
	
	private void playCallSoundAndVibrate() {
		// A player is created only when none exists, so calling this again while ringing does
		// nothing.
		if (mediaPlayer == null) {
			((Activity) mContext).setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(callListener);
			// MediaPlayer keeps a single completion listener, so this call replaces callListener
			// and beepListener is the one that runs.
			mediaPlayer.setOnCompletionListener(beepListener);
			AssetFileDescriptor file = mContext.getResources().openRawResourceFd(R.raw.call);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
				file.close();
				mediaPlayer.prepare();
				mediaPlayer.start();
				if (vibrate) {
					vibrator = (Vibrator) ((Activity) mContext).getSystemService(Context.VIBRATOR_SERVICE);
					// With repeat index 1, the device waits 200 ms and then alternates 200 ms on
					// and 200 ms off from the second entry. This continues until cancel() in
					// stopCallSound.
					vibrator.vibrate(new long[] { 200, 200, 200, 200, 200, 200 }, 1);
				}
			} catch (IOException ioe) {
				// Clearing the reference on failure lets a later call try again. Vibration is not
				// started in this case.
				mediaPlayer = null;

			}

		}
	}

	/**
	 * Both steps swallow exceptions and always null their field, so later calls do nothing and a
	 * new ring can start.
	 */
	private void stopCallSound() {

		if (mediaPlayer != null) {
			try {
				mediaPlayer.release();
			} catch (Exception e) {

			} finally {
				mediaPlayer = null;
			}
		}
		if (vibrator != null) {
			try {
				vibrator.cancel();
			} catch (Exception e) {
			} finally {
				vibrator = null;
			}
		}
	}
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			if (isFirstRound) {
				isFirstRound = false;
				mediaPlayer.seekTo(0);
				mediaPlayer.start();
			} else {
				stopCallSound();
				dismiss();
			}
		}

	};
	private final MediaPlayer.OnCompletionListener callListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}

	};

}
