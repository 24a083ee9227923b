/*
 * Base fragment activity that adds gesture-lock checks, launcher badge updates, an Otto dialog
 * subscriber, a forced-logout listener and a set of fragment transaction helpers. A broadcast
 * receiver for connectivity and logout is registered in onCreate and removed in onDestroy. The
 * EventClass subscriber is on the bus only between onResume and onPause, so dialog events reach
 * only the activity in front. On logout the handler resets the unread count, marks the login as
 * failed and shows one alert whose button clears data and logs the user out. Each fragment helper
 * opens and commits its own transaction.
 */
package com.melvenix.android.ui;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.melvenix.android.badge.ShortcutBadger;
import com.melvenix.android.base.BaseFragmentActivity;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.domain.Count;
import com.melvenix.android.event.DialogEvent;
import com.melvenix.android.event.UnreadChangedEvent;
import com.melvenix.android.ui.activity.StartActivity;
import com.melvenix.android.ui.fragment.AddIconBadge;
import com.melvenix.android.ui.push.NotificationManagerUtil;
import com.melvenix.android.unlockgesture.UnlockGesturePasswordActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.RegisterFlowUtil;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.eas.eclite.ui.utils.ECUtils;
import com.squareup.otto.Subscribe;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class KDBaseFragmentActivity extends BaseFragmentActivity {
    /**
     * Created in onCreate before super.onCreate, so it already exists when base-class code runs
     * and when onResume first registers it.
     */
    EventClass eventClass;
    /**
     * Gate for the logout alert. It is false while an alert is up, so repeated logout broadcasts
     * to this activity produce only one dialog, and it is reset when the alert's button is tapped.
     */
    private AtomicBoolean ReceiverRunning = new AtomicBoolean(true);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.eventClass = new EventClass(this);
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        IntentFilter intentFilter = new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION);// 实例化意图过滤器(意图的动作为网络状态发生改变)
        // The same receiver gets both network-change broadcasts and this logout action, but
        // onReceive acts only on the logout action.
        intentFilter.addAction("com.dornemex.xt.user.logout");
        this.registerReceiver(myBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TrackUtil.traceActivityrPause(this);
        EContactApplication.activityPaused();
        // Unregistering here pairs with the register call in onResume, so only the resumed
        // activity shows bus dialogs.
        BusProvider.unregister(this.eventClass);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.register(this.eventClass);
        TrackUtil.traceActivityrResume(this);
        EContactApplication.activityResumed();
        NotificationManagerUtil.cancelIconOnStatus();
        Utils.cancelGestureTimer();
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // 获取正在运行的任务列表
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = manager.getRunningTasks(1);
        String packName=runningTaskInfos.get(0).topActivity.getPackageName();
        if(packName.equals("com.sdcic.melvenix.client")){
            // The lock screen is started only when the current screen is not the unlock activity
            // itself; otherwise that activity would reopen itself on every resume.
            if(AppPrefs.islock() && !AppPrefs.islockinduration() && !UnlockGesturePasswordActivity.class.getName().equals(getLocalClassName())){
                Log.i("ww2222ww", UnlockGesturePasswordActivity.class.getName());
                Log.i("wwwwwww", getLocalClassName());

                ActivityIntentTools.gotoActivityNotFinish(this, UnlockGesturePasswordActivity.class);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        boolean isClientTop=ActivityIntentTools.isClientTopActivy(this);
        if(!isClientTop){
            Utils.startGestureCountDuration(Utils.UNLOCKDURATIONTIME);
            AddIconBadge.xiaoMiIconBadge(this,StartActivity.class,(int) RuntimeConfig.getUnreadMessage());
			ShortcutBadger.with(getApplicationContext()).count((int) RuntimeConfig.getUnreadMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(myBroadcastReceiver);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.right_to_left_in, R.anim.left_to_right_out);
    }

    /**
     * Adds f into container res with no tag and no back-stack entry, so pressing back does not
     * remove it.
     */
    public void addAndShowFragment(Fragment f, int res) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(res, f);
        ft.commit();
    }

    /**
     * Adds a fragment with no container, so it holds no view slot and can later be found by tag
     * through getFragment.
     */
    public void addFragment(Fragment f, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(f, tag);
        ft.commit();
    }

    /**
     * Unlike addAndShowFragment(Fragment, int), this one records a back-stack entry, so pressing
     * back pops the fragment.
     */
    public void addAndShowFragment(int res, Fragment f, String tag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(res, f, tag);
        ft.addToBackStack(null);
        ft.commit();
    }

    public void addAndShowFragment(int res, Fragment f, String tag, boolean isAddBack) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(res, f, tag);
        if (isAddBack) {
            ft.addToBackStack(null);
        }
        ft.commit();
    }

    /**
     * A null fragment is ignored here and in removeFragment, attach and detach, so callers can
     * pass the result of getFragment without checking it.
     */
    public void showFragment(Fragment f) {
        if (f != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.show(f);
            ft.commit();
        }
    }

    public void removeFragment(Fragment f) {
        if (f != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(f);
            ft.commit();
        }
    }

    public void attach(Fragment f) {
        if (f != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.attach(f);
            ft.commit();
        }
    }

    public void detach(Fragment f) {
        if (f != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.detach(f);
            ft.commit();
        }
    }

    public Fragment getFragment(String tag) {
        FragmentManager fm = getSupportFragmentManager();
        return fm.findFragmentByTag(tag);
    }

    /**
     * Any fragment already holding this tag is removed in the same transaction as the add, so
     * afterwards at most one fragment is found under that tag.
     */
    public void changeFragment(int replaceLayoutId,
                               Fragment f, String tag,
                               boolean addToBackStack, boolean anim) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment currentFragment = getFragment(tag);
        if (currentFragment != null) {
            ft.remove(currentFragment);
        }
        ft.add(replaceLayoutId, f, tag);
        ft.commit();
    }

    /**
     * Adds and hides in one transaction, so the fragment is created but not shown.
     * commitAllowingStateLoss lets this run even after the activity state was saved, but the
     * change can then be lost when state is restored.
     */
    public void addFragmentThenHide(int replaceLayoutId, Fragment f,
                                    String tag) {
        if (f != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(replaceLayoutId, f, tag);
            ft.hide(f);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Switches the visible fragment by hiding orgF and showing newF, adding newF under newFTag the
     * first time. Hidden fragments keep their views and state. Passing the same fragment for both
     * does nothing.
     */
    public void changeFragment(int replaceLayoutId,
                               Fragment orgF, Fragment newF,
                               String newFTag) {
        if (orgF != newF) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            if (orgF != null && orgF.isAdded()) {
                ft.hide(orgF);
            }

            if (newF != null) {
                if (newF.isAdded()) {
                    ft.show(newF);
                } else {
                    ft.add(replaceLayoutId, newF, newFTag);
                }
            }
            ft.commitAllowingStateLoss();
        }
    }

    class EventClass {
        KDBaseFragmentActivity mActivity;

        public EventClass(KDBaseFragmentActivity mActivity) {
            this.mActivity = mActivity;
        }

        /**
         * Holds the last dialog shown by this subscriber. A new DialogEvent is ignored while that
         * dialog is still showing, so events that arrive together show only one dialog.
         */
        private Dialog dialog;

        @Subscribe
        public void onDialogEvent(DialogEvent dialogEvent) {
            synchronized (this) {
                if (dialog == null || !dialog.isShowing()) {
                    dialog = dialogEvent.show(this.mActivity);
                }
            }
        }
    }

    protected void initLayout() {

    }

    protected void initListener() {

    }

    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Connectivity broadcasts fail the action check and are ignored. A logout broadcast is
            // handled only while the gate is open.
            if (intent.getAction().equals("com.dornemex.xt.user.logout") && ReceiverRunning.get()) {
                ReceiverRunning.set(false);
                Count c = new Count();
                c.setTokenExpired(true);
                // Posting a Count with the token-expired flag and storing it in RuntimeConfig lets
                // subscribers and later readers see the expired session before the user taps OK.
                BusProvider.getInstance().post(new UnreadChangedEvent(c));
                RuntimeConfig.setCount(c);
                RegisterFlowUtil.getInstance().setIsLoginMelveNixSuccess(false);

                String msg = getResources().getString(R.string.pwd_permission_update);
                DialogFactory.showAlert(KDBaseFragmentActivity.this, msg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ReceiverRunning.set(true);
                        dialog.dismiss();
                        // Local data is cleared before userLogout runs.
                        ECUtils.clreanData(KDBaseFragmentActivity.this);
                        RegisterFlowUtil.getInstance().userLogout(KDBaseFragmentActivity.this);
                    }
                }, null, false);
            }
        }
    };
}
