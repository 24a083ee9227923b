/*
 * Base activity that locks the screen to portrait, removes the window title, reports pause and
 * resume to tracking and the application, and guards the app with a gesture lock. onStop starts
 * the lock countdown and refreshes the launcher badge counts once the app has left the foreground.
 * onResume cancels that countdown and opens the unlock screen when the lock is on and the grace
 * period has run out.
 */
package com.melvenix.android.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import com.melvenix.android.badge.ShortcutBadger;
import com.melvenix.android.base.BaseActivity;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.ui.activity.StartActivity;
import com.melvenix.android.ui.fragment.AddIconBadge;
import com.melvenix.android.ui.push.NotificationManagerUtil;
import com.melvenix.android.unlockgesture.UnlockGesturePasswordActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.SmartBarUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.EContactApplication;

public class KDBaseActivity extends BaseActivity {

    /**
     * This flag is read only in onCreate, so a subclass that wants the smart bar visible must set
     * it to true before onCreate runs.
     */
    protected boolean isShowSmartBar = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before any content view is set, so subclasses should call
        // setContentView only after this onCreate has returned.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (!isShowSmartBar) {
            SmartBarUtils.hide(getWindow().getDecorView());
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.left_to_right_in,
                R.anim.left_to_right_out);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TrackUtil.traceActivityrPause(this);
        EContactApplication.activityPaused();
    }

	@Override
	protected void onStop() {
		super.onStop();
		boolean isClientTop=ActivityIntentTools.isClientTopActivy(this);
		// Moving between the app's own screens skips this block, so the countdown and badge
		// updates happen only when the client is no longer the top activity.
		if(!isClientTop){
			Utils.startGestureCountDuration(Utils.UNLOCKDURATIONTIME);
			AddIconBadge.xiaoMiIconBadge(this,StartActivity.class,(int) RuntimeConfig.getUnreadMessage());
			ShortcutBadger.with(getApplicationContext()).count((int) RuntimeConfig.getUnreadMessage());
		}
	}

	@Override
    protected void onResume() {
        super.onResume();
        TrackUtil.traceActivityrResume(this);
        EContactApplication.activityResumed();
        NotificationManagerUtil.cancelIconOnStatus();
        // The countdown started in onStop is cancelled first, so coming back within the grace
        // period does not trigger the lock afterwards.
        Utils.cancelGestureTimer();
        if(enableUnlock()){
            // The unlock screen opens only when a gesture lock is set and the time since leaving
            // the app is no longer inside the lock duration.
            if(AppPrefs.islock() && !AppPrefs.islockinduration()) {
                    Intent intent = new Intent(this, UnlockGesturePasswordActivity.class);
                    startActivity(intent);
            }
        }
    }
    /**
     * Hook for subclasses: returning false stops this screen from redirecting to the unlock
     * activity on resume.
     */
    protected boolean enableUnlock(){
        return true;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityIntentTools.doUnlcokIfHomemainKilled(this);
    }
}
