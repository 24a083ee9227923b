/*
 * Runs a full-screen camera screen that records a short video in segments while the record button
 * is held, showing elapsed seconds and a progress bar. VideoRecordModel owns the camera and the
 * recorded segments. This activity gives it a preview surface, a timer listener that drives the
 * UI, and a ProcessVedioFile that merges the segments. Sending merges the segments into a file
 * named when the screen is created, then finishes with resultCode, the file's path and the
 * recorded length in seconds. A background thread and a main-thread handler blink the recording
 * indicator while progress is being reported.
 */
package com.melvenix.android.ui.vedio.recordvedio;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melvenix.android.ui.vedio.playvedio.VedioFileManagerDIR;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.support.lib.DialogFactory;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class MakevideoBasicActivity extends Activity implements View.OnClickListener,SurfaceHolder.Callback {
	/**
	 * Result code passed to setResult when a merged video is sent back.
	 */
	public static final int resultCode = 215;
	private static final int INVISIBLE = 1;
	private static final int VISIBLE = 2;
	private boolean isRecordFinish;
	private ProgressBar vedio_progress;
	private TextView vedio_time_count;
	private TextView vedio_restore;
	private TextView vedio_send;
	private ImageView recording;
	private ImageView switch_camera;
	private int vedioTimeLenght;
	private boolean processVedioing;
	private SurfaceView vedioView;
	private ImageView mengceng;

	private File processResuletFile;
	private ImageView back_btn;
	private TextView button_startrecode;
	private boolean initCameraFaild;
	private VideoRecordModel videoRecordModel;
	/**
	 * Step size for the progress bar: the bar's maximum is the video length divided by this value.
	 */
	private static final int PERCOUNT = 50;
		
	/**
	 * flag keeps the blink thread alive until onStop. flag2 is true while the timer reports
	 * progress and false after a pause or finish.
	 */
	private boolean flag=true;
	private boolean flag2=false;
	Thread th=new Thread(new Runnable() {
		public void run() {
			// While recording, the indicator is hidden and then shown every 500 ms, giving a
			// one-second blink; otherwise it is hidden again every 500 ms. flag2 is read again
			// before showing, so a pause during the sleep leaves the indicator hidden.
			while(flag){
				if(flag2){
					handler.sendEmptyMessage(INVISIBLE);
					sleep(500);
					if(flag2)
						handler.sendEmptyMessage(VISIBLE);
					sleep(500);
				}
				else {
					sleep(500);
					handler.sendEmptyMessage(INVISIBLE);				
				}
			}
		}
	});

							
	/**
	 * Created on the main thread along with the activity, so the visibility changes posted by the
	 * blink thread run where views may be touched.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
				case VISIBLE:
					recording.setVisibility(View.VISIBLE);
					break;
				case INVISIBLE:
					recording.setVisibility(View.INVISIBLE);
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 不要标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_record);
		vedioView =  (SurfaceView) findViewById(R.id.texture);
		mengceng = (ImageView) findViewById(R.id.mengceng);
		vedioView.getHolder().setKeepScreenOn(true);
		vedioView.getHolder().addCallback(this);// 激活surfaceCreated
		vedioView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		videoRecordModel = new VideoRecordModel(){
			
			@Override
			public void setSurfaceHolderOrSurfaceTextue(Camera camera) throws Exception {
				camera.setPreviewDisplay(vedioView.getHolder());
			}

			@Override
			public void cameraInitFaid() {
				initCameraFaild=true;
				Toast.makeText(MakevideoBasicActivity.this, R.string.no_camera_rights, Toast.LENGTH_LONG).show();
			}
			
		};
		recording = (ImageView) findViewById(R.id.recording);
		vedio_progress = (ProgressBar) findViewById(R.id.vedio_progress);
		// For example, a video length of 10000 gives a maximum of 200 steps.
		vedio_progress.setMax(videoRecordModel.getVideoTimeLength()/PERCOUNT);
		vedio_time_count = (TextView) findViewById(R.id.vedio_time_count);
		vedio_send = (TextView) findViewById(R.id.vedio_send);
		vedio_restore = (TextView) findViewById(R.id.vedio_restore);
		switch_camera = (ImageView) findViewById(R.id.switch_camera);
		back_btn = (ImageView) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		button_startrecode = (TextView) findViewById(R.id.button_startrecode);
		vedio_send.setOnClickListener(this);
		vedio_restore.setOnClickListener(this);
		switch_camera.setOnClickListener(this);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String timeStamp = sdf.format(new Date());
		// getFileDIR returns null when the storage directory can't be created, and that null is
		// then given to ProcessVedioFile as its output file.
		processResuletFile = getFileDIR(timeStamp);//预先分配的文件名。
		
		initVedioView();
		initRecodeButton();
		
		// The blink thread starts only after the handler and the recording view exist.
		th.start();
	}

	public void sleep(int sleepTime) {
		try {
			Thread.sleep(sleepTime);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	boolean quickClick = false;

	private void initRecodeButton() {
		button_startrecode.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// After the timer finishes, touches are not consumed until a restore or restart
				// clears isRecordFinish.
				if (!isRecordFinish) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// A second press within 2 seconds returns false, so the rest of that
						// gesture, including its ACTION_UP, is not delivered here.
						if (!quickClick) {
							button_startrecode.setBackgroundResource(R.drawable.btn_shot_press);

							// 防止快速点击，2秒内忽略再次按下
							quickClick = true;
							new Handler().postDelayed(new Runnable() {

								@Override
								public void run() {
									quickClick = false;
								}
							}, 2000);
							// A press toggles recording: it stops a running recording, or starts
							// one only once the camera is prepared.
							if (videoRecordModel.isRecording()) {
								videoRecordModel.stopRecord();
							} else if (videoRecordModel.isCameraPrepared()) {
								videoRecordModel.startRecord();
							}
						} else {
							return false;
						}
						break;
					case MotionEvent.ACTION_UP:
						button_startrecode.setBackgroundResource(R.drawable.btn_shot_normal);
						// Releasing the button always stops recording, which gives press-and-hold
						// behaviour.
						videoRecordModel.stopRecord();
						break;
					}
					return true;
				} else {
					return false;
				}
			}
		});
	}

	private void initVedioView() {
		initVedioTimer();
		initVedioProcessFile();
	}

	public void initVedioTimer() {
		videoRecordModel.setOnTimerLitener(new VideoRecordTimeTask(this,videoRecordModel.getVideoTimeLength(),PERCOUNT) {
						@Override
						void onFinish() {
							//stopRecord if still recording
							if (videoRecordModel.isRecording()) {
								videoRecordModel.stopRecord();
							}
							isRecordFinish = true;
							button_startrecode.setBackgroundResource(R.drawable.btn_shot_normal);
							// The count goes up by one on finish, so a last reported second of 9
							// shows and stores 10. This value feeds the send check and the result.
							vedio_time_count.setText((++vedioTimeLenght) + "''");
							flag2=false;
							recording.setVisibility(View.INVISIBLE);
						}
						
						@Override
						void onProgress(int progress) {
							vedio_progress.setProgress(progress);
							flag2=true;
						}

						@Override
						void onSecondCount(int second) {
							vedio_time_count.setText(second + "''");
							// Keeps the last whole second, which is used for the two-second
							// minimum on send and for the length sent back.
							vedioTimeLenght = second;
						}

						@Override
						void onThreadStart() {
						}

						@Override
						void onPause() {
							flag2 = false;
							recording.setVisibility(View.INVISIBLE);
						}

						@Override
						void onRestart() {
							isRecordFinish = false;
						}
						
						@Override
						void onRestore() {
							vedio_progress.setProgress(0);
							vedio_time_count.setText("");
							isRecordFinish=false;
						}
					});
	}

	public void initVedioProcessFile() {
		videoRecordModel.setOnProcessVedioThreadListener(new ProcessVedioFile(processResuletFile, this) {
			@Override
			void startProcessVedio() {
				processVedioing = true;
			}

			@Override
			void finishProcessVedio(boolean isSuccess, File processResuletFile) {
				if (isSuccess) {
					sendVedio(processResuletFile);
					processVedioing = false;
				} else {
					processVedioing = false;
					Toast.makeText(MakevideoBasicActivity.this,
							"process vedio failed.", Toast.LENGTH_LONG).show();
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			btBack();
			break;
		case R.id.vedio_send:
			// Ignored while a merge is running; recordings under 2 seconds only show a toast.
			if (!processVedioing) {
				if (vedioTimeLenght >= 2) {
					try {
						videoRecordModel.processVedios();
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(this, R.string.video_is_to_short, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		case R.id.vedio_restore:
			// Recording is stopped before the view is restored; switching camera does the same
			// before it switches.
			videoRecordModel.stopRecord();
			videoRecordModel.restoreVedioView();
			break;
		case R.id.switch_camera:
			videoRecordModel.stopRecord();
			videoRecordModel.restoreVedioView();
			videoRecordModel.switchCamera();
			break;
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			btBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void leaveRecodeVedio() {
		// Nothing happens while recording, so back does not close the screen mid-recording.
		if (!videoRecordModel.isRecording()) {
			videoRecordModel.releaseAll();
			MakevideoBasicActivity.this.finish();
		}
	}
	
	private File getFileDIR(String timeStamp) {
		File mediaStorageDir = new File(VedioFileManagerDIR.VEDIO_PATH);
		File outputFile = null;
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d("CameraSample", "failed to create directory");
				return null;
			}
		}
		// The name is VID_TEMP plus the timestamp, with an .mp4 extension.
		outputFile = new File(mediaStorageDir.getPath() + File.separator
				 + "VID_TEMP" + timeStamp + ".mp4");
		return outputFile;
	}

	private void sendVedio(File processResuletFile) {
		Intent in = new Intent();
		in.putExtra("VEDIO_PATH", processResuletFile.getPath());
		in.putExtra("VEDIO_TIME_LENGTH", vedioTimeLenght);
		MakevideoBasicActivity.this.setResult(resultCode, in);
		MakevideoBasicActivity.this.finish();
	}

	private void btBack() {

		// If any segments are recorded, leaving asks for confirmation; the negative button only
		// dismisses the dialog.
		if (videoRecordModel.getFragmentVedios().size() != 0) {
			DialogFactory
					.showAlert(
							MakevideoBasicActivity.this,
							getText(R.string.exit_record_video).toString(),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									leaveRecodeVedio();
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});
		} else {
			leaveRecodeVedio();
		}
	}

	@Override
	protected void onStop() {
		// Ends the blink thread's loop; the thread exits after its current sleep.
		flag=false;
		super.onStop();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// The camera is prepared here rather than in surfaceCreated, once the surface has a size.
		videoRecordModel.setViewHeight(height);
		videoRecordModel.setViewWidth(width);
		videoRecordModel.cameraPrepared();
		// The overlay stays over the preview for one second, and stays up for good if camera setup
		// failed.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(!initCameraFaild){
					mengceng.setVisibility(View.INVISIBLE);
				}
			}
		}, 1000);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The camera is released whenever the preview surface goes away.
		videoRecordModel.releaseCamera();
	}

}
