/*
 * Plays a video in a SurfaceView, first decrypting it to a temporary copy when the file ends with
 * the app's marker. initViews picks the play path and binds the views. Once the surface exists,
 * surfaceCreated builds and starts a MediaPlayer and a one-second countdown on a Handler, and the
 * completion listener closes the screen. surfaceDestroyed stops and releases the player, and
 * onDestroy deletes the decrypted copy. Tapping the video toggles between full size and a smaller
 * layout that shows size, time and back controls.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvenix.android.util.FileEncryptAndDecrypt;
import com.melvenix.android.util.FileUtils;
import com.melvenix.android.util.MD5;
import com.melvenix.client.R;

import java.io.File;
import java.io.IOException;

public class PlayVideoActivity extends Activity implements SurfaceHolder.Callback {
    /**
     * Fixed buffer size handed to the surface holder: 240 wide by 320 high.
     */
    private static final int MAX_HEIGHT = 320;

    private static final int MAX_WIDTH = 240;

    public static final String PLAYVIDEO_SOURCE_KEY = "source";

    private MediaPlayer mMediaPlayer;

    private SurfaceView mSurfaceView;

    private SurfaceHolder mSurfaceHolder;

    private ImageView back_to_timeline;

    private RelativeLayout surface_layout, ac_layout;

    private TextView videoSizeText, videoTimeText;

    private String videoPlayPath;

    private String currentTime = "";

    boolean isPlaying = true;

    // 全屏标志位
    boolean isVideoMaximum = false;

    Handler timeHandler = new Handler();

    MyRunnable myRunnable = new MyRunnable();

    /**
     * Seconds left, counted down and shown by MyRunnable.
     */
    int count = 0;

    // 解密加密的视频资源
    private boolean isEncrypt = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.act_play_video);
        initViews();
        mSurfaceView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                changeVideoSize();
            }
        });
        back_to_timeline.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Called once at start, so the screen opens maximised with the overlay text and back
        // button hidden.
        changeVideoSize();
    }

    public void changeVideoSize() {
        if (!isVideoMaximum) {
            // Maximising borrows ac_layout's layout params, and restoring borrows
            // surface_layout's.
            mSurfaceView.setLayoutParams(ac_layout.getLayoutParams());

            isVideoMaximum = true;
            videoSizeText.setVisibility(View.INVISIBLE);
            videoTimeText.setVisibility(View.INVISIBLE);
            back_to_timeline.setVisibility(View.GONE);
        } else {
            mSurfaceView.setLayoutParams(surface_layout.getLayoutParams());
            isVideoMaximum = false;
            videoSizeText.setVisibility(View.VISIBLE);
            videoTimeText.setVisibility(View.VISIBLE);
            back_to_timeline.setVisibility(View.VISIBLE);
        }
    }

    public void initViews() {
        String videoPath = getIntent().getStringExtra(PLAYVIDEO_SOURCE_KEY);

        // 检测文件是否是加密的
        String key = FileEncryptAndDecrypt.readFileLastByte(videoPath, MD5.toMD5(getPackageName())
                .length());
        // The file counts as encrypted when its last bytes equal the MD5 string of the package
        // name, read over that string's length.
        if (key.equals(MD5.toMD5(getPackageName()))) {// 加密的视频资源
            isEncrypt = true;
        } else {
            isEncrypt = false;
        }
        // 解密
        if (isEncrypt) {
            // The decrypted copy gets "copy" inserted before the extension, so movie.mp4 becomes
            // moviecopy.mp4; with no dot, or a dot only at index 0, it is appended at the end.
            int postion = videoPath.lastIndexOf(".");
            if (postion > 0) {
                videoPlayPath = videoPath.substring(0, postion) + "copy"
                        + videoPath.substring(postion, videoPath.length());
            } else {
                videoPlayPath = videoPath + "copy";
            }
            // A failed decryption is only printed, and playback is still tried on the copy path.
            try {
                FileEncryptAndDecrypt.decrypt(videoPath, videoPlayPath, MD5
                        .toMD5(getPackageName()).length());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            videoPlayPath = videoPath;
        }
        videoSizeText = (TextView) findViewById(R.id.size_text);
        videoTimeText = (TextView) findViewById(R.id.time_text);
        back_to_timeline = (ImageView) findViewById(R.id.back_to_timeline);
        mSurfaceView = (SurfaceView) findViewById(R.id.play_surfaceView);
        surface_layout = (RelativeLayout) findViewById(R.id.surface_layout);
        ac_layout = (RelativeLayout) findViewById(R.id.ac_layout);
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(this);
        mSurfaceHolder.setFixedSize(MAX_WIDTH, MAX_HEIGHT);

        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The player lives only while the surface does, since setDisplay needs the created
        // surface.
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.reset();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mMediaPlayer.setDataSource(videoPlayPath);
            mMediaPlayer.setDisplay(mSurfaceHolder);
            mMediaPlayer.prepare();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String videoTime = FileUtils.getVideoFileTime(mMediaPlayer, videoPlayPath);
        String videoSize = FileUtils.getFileSize(videoPlayPath);

        videoTimeText.setText(videoTime);
        videoSizeText.setText(videoSize);
        // Duration in ms is truncated to whole seconds for the countdown, so 12500 ms gives 12.
        count = (mMediaPlayer.getDuration()) / 1000;
        try {
            mMediaPlayer.start();
            timeHandler.post(myRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reaching the end of the video closes the screen.
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                isPlaying = false;
                finish();
            }
        });
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Stops the player only if it is playing, then releases it and stops the countdown; the
        // next surfaceCreated builds a new player.
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
        }
        releaseMediaPlayer();
        timeHandler.removeCallbacks(myRunnable);
    }

    @Override
    protected void onDestroy() {
        timeHandler.removeCallbacks(myRunnable);
        // The decrypted copy is temporary and is removed here, while the encrypted source stays.
        if (isEncrypt) {// 将解密的源文件删除
            File file = new File(videoPlayPath);
            if (file.exists()) {
                file.delete();
            }
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen; returning false for every key leaves the event unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    public void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Shows the current count, then decrements it, and reposts itself every second until its
     * callbacks are removed. A count of 12 shows 0:12, then 0:11, and 9 shows 0:09, ending at a
     * repeated 0:00.
     */
    class MyRunnable implements Runnable {

        @Override
        public void run() {
            if (count >= 10) {
                currentTime = "0:" + (count--);
            } else if (count > 0) {
                currentTime = "0:0" + (count--);
            } else {
                currentTime = "0:00";
            }
            videoTimeText.setText(currentTime);
            timeHandler.postDelayed(myRunnable, 1000);
        }

    }
}
