/*
 * A swipe-back page titled with the Wi-Fi auto check-in string, whose one action sends a tap on
 * the settings text to WifiAutoSignSettingActivity through ActivityIntentTools.
 */
package com.melvenix.android.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.client.R;

/**
 * wifi自动签到界面
 *
 */
public class MoBileWifiSignRecommandActivity extends SwipeBackActivity implements View.OnClickListener {

	private TextView tv_wifisetting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_wifisign_recommand);

		initViews();
		initViewsEvent();
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(getResources().getString(R.string.wifi_auto_checkin));
		// The right title button is hidden because the page offers no action there.
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}

	private void initViews() {
		tv_wifisetting = (TextView) findViewById(R.id.tv_wifisetting);
	}

	private void initViewsEvent() {
		tv_wifisetting.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The activity is itself the click listener, so the view id picks the action; only
		// tv_wifisetting is registered.
		if (v.getId() == R.id.tv_wifisetting) {
			ActivityIntentTools.gotoActivityNotFinish(this, WifiAutoSignSettingActivity.class);
		}
	}
}
