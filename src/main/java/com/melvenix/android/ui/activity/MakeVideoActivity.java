/*
 * Records a short video: a VideoRecorder draws the camera preview on a SurfaceView, and the
 * take-photo button toggles recording on and off. Once recording starts, a one-second Handler tick
 * updates the elapsed-time text, allows stopping after two seconds and stops on its own at thirty.
 * Each stop passes the file path, time text and size to CompleteVideoActivity with request code
 * 36. If that screen answers with code 36, the activity returns the same data as RESULT_OK and
 * finishes. isPreviewRunning, count, outVideoPath, currentTime and videoSize are shared by the
 * click handlers, the timer, the surface callbacks and the lifecycle methods.
 */
package com.melvenix.android.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvenix.android.domain.VideoRecorder;
import com.melvenix.android.ui.fragment.OpinionFragment;
import com.melvenix.android.util.FileUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;

import java.io.File;

/**
 * 录制小视频界面
 */
@TargetApi(10)
public class MakeVideoActivity extends Activity implements
		SurfaceHolder.Callback {
	private SurfaceView mSurfaceView;
	private VideoRecorder mVideoRecorder;

	private TextView countTime_text;// 显示已录制时间
	private TextView hint_text;// 提示目前拍视频状态
	private ImageView recorder_redcircle;// 闪烁的红色的点
	private ImageButton change_camera;
	private ImageView light_imgView;// 闪光灯
	private ImageView take_photo;// 拍摄按钮
	private ImageView back_hint;
	public String outVideoPath;// 视频存储地址
	public String currentTime;// 当前拍摄时间
	public String videoSize;// 当前录制视频的大小

	private TextView timeCnt_text;

	private boolean isPreviewRunning = false; // 是否正在录制

	private static final String TAG = "CAMERA_TUTORIAL";
	private static final int MAX_WIDTH = 320;
	private static final int MAX_HEIGHT = 240;
	/**
	 * Matches the thirty-second auto-stop in MyRunnable, which counts ticks and does not read this
	 * field.
	 */
	private final int maxDurationInMs = 30000;// 单位为毫秒
	/**
	 * Camera count from the recorder: 0 or 1 blocks camera switching with a toast.
	 */
	int cameraNum = 0;
	AlertDialog alertDialogBack = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 让程序窗口为无标题栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 保持屏幕常亮
		setContentView(R.layout.act_make_video);
		initViews();
		File storeVideosDir = new File(FileUtils.STORED_VIDEO_PATH);
		if (!storeVideosDir.exists() || !storeVideosDir.isDirectory()) {
			storeVideosDir.mkdirs();
		}

		mVideoRecorder = new VideoRecorder();
		// The activity is passed as the surface callback, so camera setup waits for
		// surfaceCreated/surfaceChanged below.
		cameraNum = mVideoRecorder.initCameraNums();
		mVideoRecorder.setSurfaceView(mSurfaceView);

		mVideoRecorder.setSurfaceHolder(this);

		change_camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (cameraNum == 0) {
					ToastUtils.showMessage(MakeVideoActivity.this,
							getResources().getString(R.string.no_camera),
							Toast.LENGTH_SHORT);
				} else if (cameraNum == 1) {
					ToastUtils.showMessage(MakeVideoActivity.this,
							getResources().getString(R.string.one_camera),
							Toast.LENGTH_SHORT);
				} else {
					// An Error thrown while switching is only printed and the screen stays open.
					// Any Exception closes the screen.
					try {
						mVideoRecorder.changeCamera();
					} catch (Error e) {
						e.printStackTrace();
					} catch (Exception e) {
						ToastUtils.showMessage(
								MakeVideoActivity.this,
								getResources().getString(
										R.string.camera_can_not_use),
								Toast.LENGTH_SHORT);
						finish();
					}

				}
			}
		});

		back_hint.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back is ignored while recording, so the file being written is not left half
				// done.
				if (!isPreviewRunning) {
					finish();
				}
			}
		});

		light_imgView.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("InlinedApi")
			@Override
			public void onClick(View v) {

				// The state returned after toggling chooses the button image.
				boolean isLightingOpen = mVideoRecorder.changeLightingState();

				if (isLightingOpen) {
					light_imgView
							.setBackgroundResource(R.drawable.status_btn_offlight_normal);
				} else {
					light_imgView
							.setBackgroundResource(R.drawable.status_btn_onlight_normal);
				}
			}
		});

		take_photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Without external storage nothing is started and only a toast is shown.
				if (!Utils.chekSDCardExist()) {
					ToastUtils.showMessage(MakeVideoActivity.this,
							getResources().getString(R.string.sdcard_protected),
							Toast.LENGTH_SHORT);
				} else {
					if (!isPreviewRunning) {

						// The path is taken before starting, so the failure branch below can
						// delete a partly created file.
						outVideoPath = mVideoRecorder.setOutVideoPath();
						try {

							mVideoRecorder.startVideoRecording(
									MakeVideoActivity.MAX_WIDTH,
									MakeVideoActivity.MAX_HEIGHT);

							// Resetting count makes the timer start again from 0:00 on each
							// recording.
							count = 0;
							hint_text.setText(getResources().getString(
									R.string.recording));
							timeHandler.post(myRunnable);

							// Stopping stays disabled until MyRunnable reaches count 2, about two
							// seconds in.
							take_photo.setEnabled(false);
							isPreviewRunning = true;
							back_hint.setEnabled(false);
							change_camera.setEnabled(false);
							light_imgView.setEnabled(false);
							setRedLightBlink(recorder_redcircle);
						} catch (Exception e) {
							e.printStackTrace();
							FileUtils.deleteGeneratedFile(outVideoPath);
							isPreviewRunning = false;
							mVideoRecorder.stopPreview();
							back_hint.setEnabled(true);
							take_photo.setEnabled(false);
							light_imgView.setEnabled(false);
							change_camera.setEnabled(false);
							final String hintString = getResources().getString(
									R.string.start_video_record_fail);
							alertDialogBack = new AlertDialog.Builder(
									MakeVideoActivity.this)
									.setTitle(
											getResources().getString(
													R.string.tip))
									.setMessage(hintString)
									.setNegativeButton(
											getResources().getString(
													R.string.feedback),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													Intent intent = new Intent();
													intent.setClass(
															MakeVideoActivity.this,
															OpinionFragment.class);
													intent.putExtra(
															"VIDEO_OPTIONS",
															hintString);
													startActivity(intent);
													alertDialogBack.dismiss();
													finish();
												}

											})
									.setPositiveButton(
											getResources().getString(
													R.string.cancel),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													alertDialogBack.dismiss();
													finish();
												}
											}).create();
							alertDialogBack.show();
						}
					} else {// 停止录像的操作
						// stopRecording may call finish() on failure. The isFinishing check below
						// keeps the result screen from opening in that case.
						stopRecording();
						isPreviewRunning = false;
						timeHandler.removeCallbacks(myRunnable);
						take_photo
								.setBackgroundResource(R.drawable.status_btn_record_press);
						alphaAnimation.cancel();
						recorder_redcircle.setAnimation(null);
						recorder_redcircle.setVisibility(View.VISIBLE);
						back_hint.setEnabled(true);
						hint_text.setText(getResources().getString(
								R.string.press_button_record));
						Intent turntoCompleteIntent = turnToCompleteIntent();
						if (!isFinishing()) {// 停止失败时录像已删除、界面已关闭
							// Request code 36 is checked again in onActivityResult.
							startActivityForResult(turntoCompleteIntent, 36);
						}

					}
				}
			}
		});
	}

	/**
	 * 设置红色灯闪烁
	 * 
	 * @param object
	 */

	AlphaAnimation alphaAnimation = null;

	/**
	 * Fades alpha from 0 to 1 over 600 ms, then back again, forever, so one blink takes 1200 ms.
	 * It runs until cancel() in a stop path.
	 */
	private void setRedLightBlink(ImageView object) {
		alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(600); // 闪烁时间间隔，单位毫秒
		alphaAnimation.setRepeatCount(Animation.INFINITE); // 无限循环
		alphaAnimation.setRepeatMode(Animation.REVERSE); // 渐显后反向渐隐
		object.setAnimation(alphaAnimation);

		alphaAnimation.reset();
		alphaAnimation.start();
	}

	public void initViews() {
		mSurfaceView = (SurfaceView) findViewById(R.id.surface_camera);

		countTime_text = (TextView) findViewById(R.id.time_text);
		hint_text = (TextView) findViewById(R.id.hint_text);
		recorder_redcircle = (ImageView) findViewById(R.id.recorder_redcircle);
		change_camera = (ImageButton) findViewById(R.id.change_camera);
		change_camera.setVisibility(View.VISIBLE);
		back_hint = (ImageView) findViewById(R.id.back_hint);
		light_imgView = (ImageView) findViewById(R.id.light_forbitten);
		take_photo = (ImageView) findViewById(R.id.take_photo);
		timeCnt_text = (TextView) findViewById(R.id.timeCnt_text);

	}

	/**
	 * videoSize is filled only by a successful stopRecording, and currentTime by the timer.
	 */
	private Intent turnToCompleteIntent() {
		Intent intent = new Intent();
		intent.setClass(MakeVideoActivity.this, CompleteVideoActivity.class);
		intent.putExtra("THE_PATH_OF_VIDEO", outVideoPath);
		intent.putExtra("THE_TIME_OF_VIDEO", currentTime);
		intent.putExtra("THE_SIZE_OF_VIDEO", videoSize);
		return intent;
	}

	/**
	 * If stopping fails, the output file is deleted and the activity finishes, so callers must
	 * check isFinishing before going on.
	 */
	public void stopRecording() {
		try {
			mVideoRecorder.stopVideoRecording();
			videoSize = FileUtils.getFileSize(outVideoPath);
		} catch (Exception e) {
			FileUtils.deleteGeneratedFile(outVideoPath);
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

		initSurfaceChangedState();

	}

	/**
	 * Runs on every surface change and when the user comes back from the result screen without
	 * keeping the video. It re-enables the controls, clears the time text and marks recording as
	 * stopped.
	 */
	private void initSurfaceChangedState() {
		change_camera.setEnabled(true);
		light_imgView.setEnabled(true);
		countTime_text.setText("");
		try {

			// A failed orientation change is only logged, and the preview goes on.
			mVideoRecorder.surfaceHandler.setDisplayOrientation();
		} catch (Exception e) {
			e.printStackTrace();

		}
		isPreviewRunning = false;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		initMyCamera();
	}

	/**
	 * 初始化摄像头，没有闪光灯时隐藏闪光灯按钮
	 */
	private void initMyCamera() {
		// If the camera fails to open, the value stays false, so the flash button is hidden while
		// the activity finishes.
		boolean flashAvaliable = false;
		try {
			flashAvaliable = mVideoRecorder.initCamera();
		} catch (Exception e) {
			e.printStackTrace();
			ToastUtils.showMessage(getApplicationContext(),
					getResources().getString(R.string.camera_cannot_use),
					Toast.LENGTH_LONG);
			finish();
		}
		if (flashAvaliable) {
			light_imgView
					.setBackgroundResource(R.drawable.status_btn_onlight_normal);
		} else {
			light_imgView.setVisibility(View.GONE);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The recorder is released before the camera is closed. onDestroy repeats the same pair.
		mVideoRecorder.releaseMediaRecorder();
		mVideoRecorder.closeCamera();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen always stops the preview. A recording in progress is stopped, and its
		// file is then deleted, so partial videos are thrown away.
		mVideoRecorder.stopPreview();
		if (isPreviewRunning) {
			stopRecording();
			isPreviewRunning = false;
			timeHandler.removeCallbacks(myRunnable);
			countTime_text.setText("");
			FileUtils.deleteGeneratedFile(outVideoPath);

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mVideoRecorder.releaseMediaRecorder();
		mVideoRecorder.closeCamera();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes any open failure dialog. It closes the screen only when not recording,
		// and during recording the key is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (alertDialogBack != null) {// 防止alertDialogBack 空指针的处理
				if (alertDialogBack.isShowing()) {
					alertDialogBack.dismiss();
				}
			}

			if (!isPreviewRunning) {
				finish();
				return false;
			} else {
				return true; // 录制中屏蔽返回键
			}

		}
		return false;
	}

	/**
	 * Created on the UI thread, so posted runnables may touch views.
	 */
	Handler timeHandler = new Handler();
	MyRunnable myRunnable = new MyRunnable();

	AlertDialog reTakeDialog = null;

	/**
	 * Ticks once per second while recording. count 0-9 shows "0:0n", 10-29 shows "0:n", and from
	 * 25 the remaining seconds also appear, e.g. count 27 gives 30-27 = 3. At count 30, the 31st
	 * tick, about thirty seconds in, it stops recording, shows "0:30" and opens the result screen
	 * without posting again.
	 */
	class MyRunnable implements Runnable {
		@Override
		public void run() {
			if (count < 10) {
				if (count == 2) {// 录制两秒后才允许停止录制
					take_photo.setEnabled(true);
					take_photo
							.setBackgroundResource(R.drawable.status_btn_record_press);
				}
				currentTime = "0" + ":" + "0" + (count++);
			} else if (count >= 30) {
				stopRecording();
				currentTime = "0" + ":" + "" + (count++);
				countTime_text.setText(currentTime);
				timeCnt_text.setText("");
				isPreviewRunning = false;
				timeHandler.removeCallbacks(myRunnable);
				take_photo
						.setBackgroundResource(R.drawable.status_btn_record_normal);
				alphaAnimation.cancel();
				recorder_redcircle.setAnimation(null);
				recorder_redcircle.setVisibility(View.VISIBLE);
				back_hint.setEnabled(true);
				hint_text.setText(getResources().getString(
						R.string.press_button_record));
				Intent turntoCompleteIntent = turnToCompleteIntent();
				if (!isFinishing()) {
					startActivityForResult(turntoCompleteIntent, 36);
				}
				return;
			} else {
				currentTime = "0" + ":" + count;
				if (count >= 25) {
					timeCnt_text.setText(getResources().getString(R.string.left)
							+ (30 - count)// 剩余秒数
							+ getResources().getString(R.string.second));
				}
				count++;
			}
			countTime_text.setText(currentTime);
			timeHandler.postDelayed(myRunnable, 1000);
		}

	}

	/**
	 * Ticks since recording began. The runnable reads and advances it, and the record button sets
	 * it back to zero.
	 */
	int count = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 36 from CompleteVideoActivity means the video is kept. Each value comes from
		// this activity's own field, and the returned extra is used only when that field is null.
		if (requestCode == 36 && resultCode == 36) {
			Intent intent = new Intent();
			intent.putExtra("THE_PATH_OF_VIDEO",
					(outVideoPath == null) ? data
							.getStringExtra("THE_PATH_OF_VIDEO") : outVideoPath);
			intent.putExtra("THE_TIME_OF_VIDEO",
					(currentTime == null) ? data
							.getStringExtra("THE_TIME_OF_VIDEO") : currentTime);
			intent.putExtra("THE_SIZE_OF_VIDEO",
					(videoSize == null) ? data
							.getStringExtra("THE_SIZE_OF_VIDEO") : videoSize);
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else {
			// Any other result reopens the camera and resets the controls so another recording can
			// be made.
			initMyCamera();
			initSurfaceChangedState();
		}
	}

}
