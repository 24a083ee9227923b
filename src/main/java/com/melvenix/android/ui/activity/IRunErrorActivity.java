/*
 * Shows a fixed background image under a title bar, decoding it into a bitmap that the activity
 * holds and recycles when it is destroyed.
 */
package com.melvenix.android.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.client.R;

public class IRunErrorActivity extends SwipeBackActivity {
	private ImageView mIv;
	private Bitmap mBg;
  
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);

		setContentView(R.layout.irun_error);

		// 背景图
		mIv = (ImageView) findViewById(R.id.common_bg_irun);
		// Decoded once per creation and kept in mBg so onDestroy can free it.
		mBg = BitmapFactory.decodeResource(this.getResources(), R.drawable.discover_img_app_irun_normal);
		mIv.setImageBitmap(mBg);
	}

	@Override
	protected void onDestroy() {
		if (mBg != null) {
			// Recycled before super.onDestroy; the bitmap must not be drawn after this.
			mBg.recycle();
		}
		super.onDestroy();
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(getString(R.string.sports_channel));
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
		 
	}
}
