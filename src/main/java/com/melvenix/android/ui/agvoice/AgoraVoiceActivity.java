/*
 * Hosts the voice call screen and hands each lifecycle callback to an AgoraVoiceViewHolder, which
 * owns the screen's view logic. The activity keeps the screen awake and routes the volume keys to
 * the voice call stream. It also offers requestAudioFocus and abandonAudioFocus, which both work
 * through the shared afChangeListener.
 */
package com.melvenix.android.ui.agvoice;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.WindowManager;

import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.ui.viewmodel.AgoraVoiceViewHolder;
import com.melvenix.client.R;

public class AgoraVoiceActivity extends MelveNixFragmentActivity {

    private AgoraVoiceViewHolder mAgoraViewHolder;

    /*
     * 音频焦点
     */
    private AudioManager mAm;
    /**
     * Registered only through requestAudioFocus, which sets mAm first, so mAm is set when this
     * runs. A permanent loss of focus gives the focus back.
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                        mAm.abandonAudioFocus(this);
                    }
                }
            };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.xt_agora_voice);

        // 不锁屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

        // Created after setContentView, so the layout is already in place when onCreateView runs.
        mAgoraViewHolder = new AgoraVoiceViewHolder(AgoraVoiceActivity.this);
        mAgoraViewHolder.onCreateView();

    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();

        getTitleBar().setBackgroundResource(R.color.backgroud_2);
    }

    @Override
    protected void onResume() {
        super.onResume();

        mAgoraViewHolder.onResumeView();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        mAgoraViewHolder.onRestartView();
    }

    @Override
    protected void onPause() {
        super.onPause();

        mAgoraViewHolder.onPauseView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mAgoraViewHolder.onDestoryView();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAgoraViewHolder.onAttachedToWindow();
    }

    @Override
    public void finish() {
        super.finish();

    }

    boolean requestAudioFocus() {
        mAm = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Asks for lasting focus on the voice call stream. A granted request returns true and a
        // failed one returns false; any other result raises an error.
        int result = mAm.requestAudioFocus(afChangeListener,
                AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN);

        if (result == AudioManager.AUDIOFOCUS_REQUEST_FAILED)
            return false;
        else if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED)
            return true;
        else
            throw new IllegalAccessError("Trespass");
    }

    void abandonAudioFocus() {
        // The manager is fetched again, so this works even when requestAudioFocus was never
        // called.
        mAm = (AudioManager) getSystemService(AUDIO_SERVICE);
        mAm.abandonAudioFocus(afChangeListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results reach the view holder; all others go to the base activity.
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        } else {
            mAgoraViewHolder.onActivityResult(requestCode, resultCode, data);
        }
    }
}
