/*
 * Hosts ForwardingSelectFragment as the picker screen, with a title-bar close button that simply
 * finishes it. The public string constants are keys declared for callers, and none of them is read
 * here. While it is alive, it closes itself when a "please_finish_yourself" broadcast arrives, and
 * it also closes when a result arrives for request code 1. The receiver is registered in onCreate
 * and unregistered in onDestroy, so those two calls must stay paired.
 */
package com.melvenix.android.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.fragment.ForwardingSelectFragment;
import com.melvenix.android.ui.view.TitleBar;
import com.melvenix.client.R;

public class ForwardingSelectActivity extends SwipeBackActivity {

    public static final String FORWARD_MSG = "forward_msg";
    public static final String SHOW_MULTI_BTN = "show_multi_btn";

    //标识这是要分享
    public static final String SHARE_TO_OTHER = "share_to_other";

    public static final String FORWARD_GROUP_QRCODE = "forward_group_qrcode";
    /**
     * 是否从转发场景打开此页面
     */
    public static final String IS_FROM_FORWARD = "is_from_forward";

    public static final String FORWARD_INTENT = "forward_intent";
    public static final String IS_SHOW_FORWARD_WARNING = "is_show_forward_warning";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fag_group_timeline);

        // The timeline part of the shared layout is hidden; only the group_timeline container is
        // used, as the host for the fragment.
        findViewById(R.id.timeline_layout).setVisibility(View.GONE);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        ForwardingSelectFragment fragment = new ForwardingSelectFragment();
        transaction.replace(R.id.group_timeline, fragment);
        // Commits even if state has already been saved, which avoids an IllegalStateException, but
        // the transaction can then be lost on restore.
        transaction.commitAllowingStateLoss();
    
        initBroadcastReceiver();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle(getResources().getString(R.string.select));
        getTitleBar().setLeftBtnText(R.string.close);
        getTitleBar().setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public TitleBar getTitleBar() {
        return mTitleBar;
    }

    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the finish action is acted on; a "light_app_share" broadcast is received but
            // matches no branch. isFinishing keeps finish from being called again while the
            // activity is already closing.
            if ("please_finish_yourself".equals(intent.getAction())) {
                if (!isFinishing()) {
                    finish();
                }
            }
        }
    };

    private void initBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("light_app_share");
        intentFilter.addAction("please_finish_yourself");
        registerReceiver(myBroadcastReceiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(myBroadcastReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for request code 1 closes this screen, whatever its result code.
        if(requestCode==1) {
            finish();
        }
    }
}
