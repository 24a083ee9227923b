/*
 * Shows the static act_picsign_recommand layout under the picture-sign title, with the title bar's
 * right button hidden; nothing else is wired on this screen.
 */
package com.melvenix.android.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.client.R;

public class MobilePicSignRecommand extends SwipeBackActivity
{
	private TextView tv_wifisetting;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_picsign_recommand);
	}
	@Override
	protected void initTitleBar()
	{
		super.initTitleBar();
		mTitleBar.setTopTitle(getResources().getString(R.string.picture_sign_talk));
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}
	
	
}
