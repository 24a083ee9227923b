/*
 * Settings screen for automatic Wi-Fi sign-in: an on/off switch and four "HH:mm" times, all read
 * from and written straight to UserPrefs. Tapping a time opens a 24-hour picker preset from that
 * text, and the picked time is saved to the matching pref. The time pickers work only while the
 * switch is on. The back button, the title bar's left button and a swipe-back past its threshold
 * each finish with RESULT_OK and the current switch value under WIFISIGNENABLEKEY.
 */
package com.melvenix.android.ui.activity;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.client.R;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class WifiAutoSignSettingActivity extends SwipeBackActivity implements View.OnClickListener {

	private TextView tv_startimeFrom;
	private TextView tv_startimeTo;
	private TextView tv_endTimeFrom;
	private TextView tv_endTimeTo;
	private LinearLayout wifiWhat_layout;
	private RelativeLayout status_layout;

	private ImageView im_choosedtime;
	
	/**
	 * Cached copy of the pref, refreshed by initWifiSignSettingUI; it gates the time pickers in
	 * onClick.
	 */
	private boolean isOpen;

	/** 自动wifi签到的设置key */
	public static final String WIFISIGNENABLEKEY = "wifisignenablekey";

	/**
	 * Shared between pickTime, its callback and formatTime. The callback must set them before
	 * formatTime reads them.
	 */
	private int hour = 0;
	private int minute = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_wifisign_setting);
		initViews();
		initViewValues();
		initViewsEvent();
		addSwipListener();
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(getResources().getString(R.string.wifi_auto_sign_set));
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
		mTitleBar.setTopLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent in = new Intent();
				in.putExtra(WifiAutoSignSettingActivity.WIFISIGNENABLEKEY, UserPrefs.getIsOpenWifiSign());
				setResult(RESULT_OK, in);
				finish();
			}
		});
	}

	private void initViews() {
		tv_startimeFrom = (TextView) findViewById(R.id.tv_wifisign_startfrom);
		tv_startimeTo = (TextView) findViewById(R.id.tv_wifisign_startto);
		tv_endTimeFrom = (TextView) findViewById(R.id.tv_wifisign_endfrom);
		tv_endTimeTo = (TextView) findViewById(R.id.tv_wifisign_endto);
		wifiWhat_layout = (LinearLayout) findViewById(R.id.tv_wifisign_what);
		status_layout = (RelativeLayout) findViewById(R.id.status_layout);
		im_choosedtime = (ImageView) findViewById(R.id.mobile_im_check);
	}

	private void initViewValues() {
		String startimeFrom = UserPrefs.getWifiAutoSignStartFromTime();
		String startimeTo = UserPrefs.getWifiAutoSignStartToTime();
		String endTimeFrom = UserPrefs.getWifiAutoSignEndFromTime();
		String endTimeTo = UserPrefs.getWifiAutoSignEndToTime();
		tv_startimeFrom.setText(startimeFrom);
		tv_startimeTo.setText(startimeTo);
		tv_endTimeFrom.setText(endTimeFrom);
		tv_endTimeTo.setText(endTimeTo);

		initWifiSignSettingUI();
	}

	private void initWifiSignSettingUI() {
		// Re-reads the pref rather than flipping isOpen, so the icon and the gate always match
		// what was stored.
		isOpen = UserPrefs.getIsOpenWifiSign();
		if (isOpen) {
			im_choosedtime.setImageResource(R.drawable.check_on);
		} else {
			im_choosedtime.setImageResource(R.drawable.check_off);
		}
	}

	private void initViewsEvent() {
		tv_startimeFrom.setOnClickListener(this);
		tv_startimeTo.setOnClickListener(this);
		tv_endTimeFrom.setOnClickListener(this);
		tv_endTimeTo.setOnClickListener(this);
		wifiWhat_layout.setOnClickListener(this);
		status_layout.setOnClickListener(this);
		im_choosedtime.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_wifisign_startfrom) {
			if (isOpen) {
				pickTime(R.id.tv_wifisign_startfrom, R.id.tv_wifisign_startfrom);
			}
		} else if (id == R.id.tv_wifisign_startto) {
			if (isOpen) {
				pickTime(R.id.tv_wifisign_startto, R.id.tv_wifisign_startto);
			}
		} else if (id == R.id.tv_wifisign_endfrom) {
			if (isOpen) {
				pickTime(R.id.tv_wifisign_endfrom, R.id.tv_wifisign_endfrom);
			}
		} else if (id == R.id.tv_wifisign_endto) {
			if (isOpen) {
				pickTime(R.id.tv_wifisign_endto, R.id.tv_wifisign_endto);
			}
		} else if (id == R.id.tv_wifisign_what) {
			ActivityIntentTools.gotoActivityNotFinish(this, MoBileWifiSignRecommandActivity.class);
		} else if (id == R.id.status_layout || id == R.id.mobile_im_check) {
			// Writes the inverted pref first; initWifiSignSettingUI then reloads it into isOpen
			// and the icon.
			UserPrefs.setIsOpenWifiSign(!UserPrefs.getIsOpenWifiSign());
			initWifiSignSettingUI();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// A repeat count of 0 acts only on the first press of a held key. The event still
				// goes on to super afterwards.
				if (event.getRepeatCount() == 0) {
					Intent in = new Intent();
					in.putExtra(WifiAutoSignSettingActivity.WIFISIGNENABLEKEY,
							UserPrefs.getIsOpenWifiSign());
					setResult(RESULT_OK, in);
					finish();
				}
				break;
			default:
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Parses the view's "HH:mm" text into the hour and minute fields to preset the picker. For
	 * example, "08:05" drops one leading zero from each part and gives 8 and 5, and "00" becomes
	 * "0", giving 0. Here type is the same view id, used to choose the pref key.
	 */
	private void pickTime(int textViewID, final int type) {
		final TextView textView = (TextView) findViewById(textViewID);

		String text_time = textView.getText().toString();
		int index = text_time.indexOf(":");
		String hour = text_time.substring(0, index);
		String minute = text_time.substring(index + 1);
		if (hour.startsWith("0")) {
			hour = hour.substring(1);
		}
		if (minute.startsWith("0")) {
			minute = minute.substring(1);
		}

		this.hour = Integer.parseInt(hour);
		this.minute = Integer.parseInt(minute);

		Dialog dialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				WifiAutoSignSettingActivity.this.hour = hourOfDay;
				WifiAutoSignSettingActivity.this.minute = minute;

				String time = formatTime();
				textView.setText(time);
				setWifiSettingTime(time, type);
			}
		}, this.hour, this.minute,true);

		dialog.show();
	}

	/**
	 * Zero-pads both fields to two digits, so hour 7 and minute 5 give "07:05", the same form
	 * pickTime parses.
	 */
	private String formatTime() {
		String hour = null;
		String minute = null;
		if (this.hour < 10) {
			hour = "0" + this.hour;
		} else {
			hour = String.valueOf(this.hour);
		}
		if (this.minute < 10) {
			minute = "0" + this.minute;
		} else {
			minute = String.valueOf(this.minute);
		}
		return hour + ":" + minute;
	}

	/**
	 * Maps a view id to its pref setter; any other id stores nothing.
	 */
	private void setWifiSettingTime(String time, int viewId) {
		switch (viewId) {
		case R.id.tv_wifisign_startfrom:
			UserPrefs.setWifiAutoSignStartFromTime(time);
			break;
		case R.id.tv_wifisign_startto:
			UserPrefs.setWifiAutoSignStartToTime(time);
			break;
		case R.id.tv_wifisign_endfrom:
			UserPrefs.setWifiAutoSignEndFromTime(time);
			break;
		case R.id.tv_wifisign_endto:
			UserPrefs.setWifiAutoSignEndToTime(time);
			break;
		default:
			break;
		}
	}
	
	private void addSwipListener() {
		getSwipeBackLayout().addSwipeListener(new SwipeBackLayout.SwipeListener() {
			@Override
			public void onScrollStateChange(int state, float scrollPercent) {

			}

			@Override
			public void onEdgeTouch(int edgeFlag) {
			}
			
			// Passing the swipe threshold leaves the screen the same way as back, returning the
			// current switch value.
			@Override
			public void onScrollOverThreshold() {
				Intent in = new Intent();
				in.putExtra(WifiAutoSignSettingActivity.WIFISIGNENABLEKEY, UserPrefs.getIsOpenWifiSign());
				setResult(RESULT_OK, in);
				finish();
			}
		});
	}
}
