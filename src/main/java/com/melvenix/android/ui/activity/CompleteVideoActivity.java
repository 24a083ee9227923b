/*
 * Plays the video named by the THE_PATH_OF_VIDEO extra and shows its time and size extras. Use
 * returns the path, time and size with result code 36. Retake deletes the file and returns
 * RESULT_CANCELED. Both buttons stop playback and finish.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.melvenix.client.R;

import java.io.File;

/**
 * 录像完成：播放刚录的视频，使用则把视频交回录像页（结果码36），重拍则删除后返回继续录
 */
public class CompleteVideoActivity extends Activity implements View.OnClickListener {

    /**
     * A custom result code, not RESULT_OK, so the caller's onActivityResult must test for 36.
     */
    private static final int RESULT_USE_VIDEO = 36;

    private String mVideoPath;
    private VideoView mVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_complete_video);
        mVideoPath = getIntent().getStringExtra("THE_PATH_OF_VIDEO");
        ((TextView) findViewById(R.id.complete_video_info)).setText(getIntent().getStringExtra("THE_TIME_OF_VIDEO")
                + "  " + getIntent().getStringExtra("THE_SIZE_OF_VIDEO"));
        mVideoView = (VideoView) findViewById(R.id.complete_video_view);
        mVideoView.setVideoPath(mVideoPath);
        mVideoView.start();
        findViewById(R.id.complete_video_retake).setOnClickListener(this);
        findViewById(R.id.complete_video_use).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Playback stops before either branch, so the file is no longer playing when it is deleted
        // or handed back.
        mVideoView.stopPlayback();
        if (v.getId() == R.id.complete_video_use) {
            Intent intent = new Intent();
            intent.putExtra("THE_PATH_OF_VIDEO", mVideoPath);
            // Time and size are copied from the incoming intent unchanged, so the caller gets back
            // what it sent.
            intent.putExtra("THE_TIME_OF_VIDEO", getIntent().getStringExtra("THE_TIME_OF_VIDEO"));
            intent.putExtra("THE_SIZE_OF_VIDEO", getIntent().getStringExtra("THE_SIZE_OF_VIDEO"));
            setResult(RESULT_USE_VIDEO, intent);
        } else {
            // The boolean result of delete() is not checked.
            new File(mVideoPath).delete();
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
