/*
 * Sets up the default notification ringtone and the vibrator once, when the service is created.
 * note plays the sound and vibrates only on first initialization while the app is in the
 * foreground, and each is gated by its own user preference.
 */
package com.dornemex.eas.eclite.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.melvenix.android.data.prefs.UserPrefs;

public class NoteService extends IntentService {
    Ringtone ringtone;

    Vibrator vibrator;

    /**
     * Used with repeat -1 in vibrate: waits 100 ms, vibrates 400 ms, then stops.
     */
    long[] pattern = { 100, 400};

    public NoteService() {
        // Names the worker thread for this IntentService.
        super("com.melvenix.android.push.NoteService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        final Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        ringtone = RingtoneManager.getRingtone(getApplicationContext().getApplicationContext(), notification);
        vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

    private void note(boolean isFistInitialization, boolean isAppInBackground) {
        if (isFistInitialization) {
            if (isAppInBackground == false) {
                if (UserPrefs.getVoiceNoteMsg()) {
                    // Null when no ringtone or vibrator is available, so each is checked before
                    // use.
                    if (ringtone != null) {
                        ringtone.play();
                    }
                }
                if (UserPrefs.getVibratesNoteMsg()) {
                    if (vibrator != null) {
                        vibrator.vibrate(pattern, -1);
                    }
                }
            }
        }
    }

}
