/*
 * Variant of the base activity built on AppCompatActivity. It has the same portrait lock, key
 * hiding, slide transitions, bus registration, dialog handling and gesture-lock behaviour. It
 * differs in two ways: the title bar is not built in onCreate but looked up from the layout when a
 * subclass calls initActionBar, and onStop updates the badge only through AddIconBadge. Because
 * the lookup uses R.id.titlebar, initActionBar works only after the layout has been set.
 */
package com.melvenix.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.event.DialogEvent;
import com.melvenix.android.ui.activity.StartActivity;
import com.melvenix.android.ui.fragment.AddIconBadge;
import com.melvenix.android.ui.push.NotificationManagerUtil;
import com.melvenix.android.ui.view.TitleBar;
import com.melvenix.android.unlockgesture.UnlockGesturePasswordActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.SmartBarUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.squareup.otto.Subscribe;

public class MelveNixFragmentActivity2 extends AppCompatActivity {

    /**
     * Last dialog shown by EventClass; it is checked so that a new one appears only when this one
     * is not showing.
     */
    protected Dialog dialog;
    /**
     * Created in onCreate, registered on the bus with the activity in onResume and unregistered in
     * onPause.
     */
    EventClass eventClass;

    /**
     * Read once in onCreate; set it true before then, for example in a subclass field initializer,
     * to keep the keys visible.
     */
    protected boolean isShowSmartBar = false;//默认自动隐藏手机虚拟按键

    protected String mClassName;

    /**
     * Stays null until initActionBar finds a view with the titlebar id; getTitleBar returns null
     * before that or when the layout lacks such a view.
     */
    protected TitleBar mTitleBar;

    /**
     * Call this after setContentView, since the lookup needs the layout. When the view is found it
     * becomes the support action bar and gets the default back button and listeners from
     * initTitleBar; when it is absent, nothing changes.
     */
    protected void initActionBar(Activity activity) {
        mTitleBar = (TitleBar) activity.findViewById(R.id.titlebar);
        if (mTitleBar != null) {
            setSupportActionBar(mTitleBar);
            initTitleBar();
        }

    }

    public TitleBar getTitleBar() {
        return mTitleBar;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors onResume, so a paused activity gets no bus events and shows no dialogs from
        // them.
        BusProvider.unregister(this);
        BusProvider.unregister(eventClass);
        TrackUtil.traceActivityrPause(this);
        EContactApplication.activityPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.register(this);
        BusProvider.register(eventClass);
        TrackUtil.traceActivityrResume(this);
        EContactApplication.activityResumed();
        NotificationManagerUtil.cancelIconOnStatus();
        // Cancels the countdown that onStop may have started when the app left the foreground.
        Utils.cancelGestureTimer();
        // Opens the unlock screen only when unlock is enabled, the lock is on and islockinduration
        // is false; it goes through the overridden startActivity, so it slides in.
        if (enableUnlock() && AppPrefs.islock() && !AppPrefs.islockinduration()) {
            Intent intent = new Intent(
                    MelveNixFragmentActivity2.this, UnlockGesturePasswordActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        boolean isClientTop = ActivityIntentTools.isClientTopActivy(this);
        if (enableUnlock() && !isClientTop) {
            Utils.startGestureCountDuration(Utils.UNLOCKDURATIONTIME);
        }

        // Only AddIconBadge gets the unread count here, narrowed with an int cast.
        if (!isClientTop) {
            AddIconBadge.xiaoMiIconBadge(this, StartActivity.class, (int) RuntimeConfig.getUnreadMessage());
        }

    }

    @Override
    public void finish() {

        super.finish();
        // Follows super.finish so the left-to-right animation replaces the default exit.
        overridePendingTransition(R.anim.left_to_right_in,
										R.anim.left_to_right_out);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		if (!isShowSmartBar) {
			SmartBarUtils.hide(getWindow().getDecorView());
		}
					
		// No title bar setup happens here; subclasses call initActionBar once their layout exists.
		eventClass = new EventClass(this);
		mClassName = this.getLocalClassName();
	}

    /**
     * Left text defaults to nav_back; a non-empty BUNDLE_TITLEBAR_TITLE extra overrides it, and a
     * missing or empty one keeps the default. The centre title is cleared, the left button calls
     * finish, and the right listener does nothing. Called from initActionBar only after mTitleBar
     * is found.
     */
    protected void initTitleBar() {
        String title = getString(R.string.nav_back);
        if (getIntent() != null) {
            String fromPageTitle = getIntent().getStringExtra(
                    "BUNDLE_TITLEBAR_TITLE");
            if (!TextUtils.isEmpty(fromPageTitle)) {
                title = fromPageTitle;
            }
        }
        mTitleBar.setLeftBtnIconAndText(R.drawable.selector_nav_btn_back_dark, title);
        mTitleBar.setTopTitle("");
        mTitleBar.setTopLeftClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleBar.setTopRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Return false in a subclass to skip both the unlock screen and the onStop countdown.
     */
    protected boolean enableUnlock() {
        return true;
    }


    /**
     * Each start override applies the right-to-left slide straight after launching.
     */
    @Override
    public void startActivity(Intent intent) {

        super.startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode,
                                       Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * Skips the sliding override by calling super directly; 0, 0 disables the animation.
     */
    public void startActivityNoTransition(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(0, 0);
    }

    class EventClass {

        MelveNixFragmentActivity2 mActivity;

        public EventClass(MelveNixFragmentActivity2 mActivity) {
            this.mActivity = mActivity;
        }

        @Subscribe
        public void onDialogEvent(DialogEvent dialogEvent) {
            // Locks this EventClass instance, so only concurrent calls to this handler are
            // serialised.
            synchronized (this) {
                // only show a new dialog when none is currently showing
                if ((dialog == null || !dialog.isShowing())) {
                    dialog = dialogEvent.show(mActivity);
                }
            }
        }
    }
}
