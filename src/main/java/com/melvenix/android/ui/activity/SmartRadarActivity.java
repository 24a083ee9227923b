/*
 * Shows a static feature image with two feedback buttons. Each click logs a smartRadar event with
 * a like or unlike label and shows a thank-you toast. onCreate runs initView, initData and
 * initEvent in that order, since the later two use the views found first. The bitmap is decoded
 * here and recycled in onDestroy.
 */
package com.melvenix.android.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.client.R;

public class SmartRadarActivity extends SwipeBackActivity {
	private ImageView mIv;
	private TextView mNeed;
	private TextView mUnneed;
	private Bitmap mBg;

    /**
     * These are the analytics event id and the two labels sent by the feedback buttons.
     */
    private final String event_id="smartRadar";
    private final String like_label="like";
    private final String unlike_label="unlike";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_radar);
		initView();
		initData();
		initEvent();
	}
	
	private void initView(){
		mIv = (ImageView)findViewById(R.id.common_bg_smart_radar);
		mNeed = (TextView)findViewById(R.id.tv_need);
        mUnneed = (TextView)findViewById(R.id.tv_unneed);
	}
	
	private void initData(){
		// The image is decoded by hand rather than set as a resource, so the activity owns the
		// bitmap and can recycle it on destroy.
		mBg = BitmapFactory.decodeResource(getResources(), R.drawable.discover_img_app_zhihui_normal);
		mIv.setImageBitmap(mBg);
	}
  
	@SuppressWarnings("deprecation")
	private void initEvent(){
        mNeed.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                TrackUtil.traceEvent(getApplicationContext(),event_id,like_label);
                ToastUtils.showMessage(SmartRadarActivity.this, getResources().getString(R.string.thank_your_feedback));
            }
        });
        mUnneed.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                TrackUtil.traceEvent(getApplicationContext(),event_id,unlike_label);
                ToastUtils.showMessage(SmartRadarActivity.this, getResources().getString(R.string.thank_your_feedback));
            }
        });
	}
	
	@Override
	protected void onDestroy() {
		// The null check covers the case where decoding returned nothing.
		if (mBg!=null) {
			mBg.recycle();
		}
		super.onDestroy();
	}
	
	@Override
	protected void initTitleBar() {
	    super.initTitleBar();
	    // mTitleBar is inherited from the superclass. The right button is hidden because this
	    // screen has no title-bar action.
	    mTitleBar.setTopTitle(getResources().getString(R.string.smart_radar));
	    mTitleBar.setRightBtnStatus(View.INVISIBLE);
	  }
}
