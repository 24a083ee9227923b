/*
 * Plays a video file passed in the intent on a loop and shows a seconds countdown that restarts on
 * each replay. A background thread posts a label update to the UI thread once a second until
 * onStop clears flag; tapping the video closes the screen.
 */
package com.melvenix.android.ui.vedio.playvedio;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.melvenix.client.R;

public class PlayVedioActivity extends Activity {
	private String filePath;
	private PlayVedioView vedio_player;
	private TextView timeer;
	private boolean flag = true;
	private int videoTimeLength;
	private int count;
	Thread timer = new Thread(new Runnable() {

		@Override
		public void run() {
			// Each tick shows count as "0:ss", then decrements, clamping at zero: count 12 shows
			// "0:12", count 7 shows "0:07", and values of 60 or more show as "0:60" and up.
			while (flag) {
				PlayVedioActivity.this.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(count>=10){
							timeer.setText("0:"+count);
						}else{
							timeer.setText("0:0"+count);
						}
						count--;
						if(count<0){
							count =0;
						}
					}
				});
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	});
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.media_player);
		filePath = getIntent().getStringExtra("vedioPath");
		videoTimeLength = getIntent().getIntExtra("videoTimeLength", 0);
		// count starts at the intent's length in seconds, or 0 when the extra is absent.
		count = videoTimeLength;
		vedio_player = (PlayVedioView) findViewById(R.id.vedio_player);
		timeer = (TextView) findViewById(R.id.timeer);
		vedio_player.setVedioFilePath(filePath);
		
		// Started once per activity; after onStop ends the loop, the thread is not started again.
		timer.start();
		vedio_player.setOnVedioPlayListener(new VedioPlayStatuListener() {

			@Override
			public void onVedioPlayFinish() {
				vedio_player.replayVedio();
				// Restarting playback resets the countdown to the full length.
				count = videoTimeLength;
				timeer.setText("0:00");
			}

			@Override
			public void onVedioPlayProgress(int progressTime, int lengthTime) {
				
				
			}

			@Override
			public void onVedioPlayError() {
				Toast.makeText(PlayVedioActivity.this, "此视频不能播放",
						Toast.LENGTH_LONG).show();
			}
		});
		vedio_player.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void onStop() {
		flag = false;
		super.onStop();
	}
}
