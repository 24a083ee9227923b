/*
 * Introduces mobile check-in on one screen: a picture, a bold heading and a hint in which one
 * phrase is highlighted. The title bar's right button opens MobileCheckInSetupActivity, and the
 * confirm button opens MobileCheckInActivity with an empty bundle.
 */
package com.melvenix.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.client.R;

public class MobileSignUsingHintActivity extends SwipeBackActivity {

	private TextView set_hint_tv;
	private TextView set_location_hint;
	private Button confirm_to_use_btn;
	private ImageView show_pic_iv;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_set_locations_hint);
		// Set before initViewsValue and initViewsEvent, which both use it.
		mContext = this;
		initFindViews();
		initViewsValue();
		initViewsEvent();
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		getTitleBar().setTopTitle(R.string.mobile_checkin);
		getTitleBar().setRightBtnText(R.string.mobile_setting);
		getTitleBar().setTopRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MobileSignUsingHintActivity.this,
						MobileCheckInSetupActivity.class);
				startActivity(intent);
			}
		});
	}

	private void initFindViews() {
		show_pic_iv = (ImageView) findViewById(R.id.show_pic_iv);
		set_hint_tv = (TextView) findViewById(R.id.set_hint_tv);
		set_location_hint = (TextView) findViewById(R.id.set_location_hint);
		confirm_to_use_btn = (Button) findViewById(R.id.confirm_to_use_btn);
	}

	private void initViewsValue() {
		// Loads the image through ImageLoaderUtils, with sign_img_pic_normal as its fallback
		// drawable.
		ImageLoaderUtils.displayImage(mContext, "", show_pic_iv,
				R.drawable.sign_img_pic_normal);
		set_hint_tv.getPaint().setFakeBoldText(true);
		// The hint is built as HTML: the first string, then a space and the app_sign_set text in
		// orange #ff6600, then set_place_time. Html.fromHtml turns the font tag into a colour
		// span.
		set_location_hint.setText(Html.fromHtml(getResources().getString(
				R.string.manager_login_web)
				+ "<font color=\"#ff6600\">"
				+ " "
				+ getResources().getString(R.string.app_sign_set)
				+ "</font>"
				+ getResources().getString(R.string.set_place_time)));
	}

	private void initViewsEvent() {
		confirm_to_use_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityIntentTools.gotoActivityWithBundle(mContext,MobileCheckInActivity.class, new Bundle());
			}
		});
	}

}
