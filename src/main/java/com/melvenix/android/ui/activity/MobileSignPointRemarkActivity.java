/*
 * Lets the user edit one text remark for a sign-in point and hands it back to the calling screen
 * as an activity result. onCreate inflates the layout, looks up the EditText, fills it from the
 * intent's SIGNREMARKKEYVALUE extra, then registers a swipe listener. initViews must run before
 * initDatas because initDatas writes into the field that initViews sets. All four exit paths shown
 * (left title button, right title button, back key, swipe past the threshold) put the current text
 * under SIGNREMARKKEY and set RESULT_OK, so leaving by any of them returns the text rather than a
 * cancellation.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.StringUtils;
import com.melvenix.client.R;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/**
 * 签到点备注编辑界面
 * 
 */
public class MobileSignPointRemarkActivity extends SwipeBackActivity{
	
	/**
	 * Key under which the edited remark text is returned in the result intent.
	 */
	public static final String SIGNREMARKKEY = "signremarkkey";
	/**
	 * Key under which the caller passes the existing remark in.
	 */
	public static final String SIGNREMARKKEYVALUE = "signremarkkeyvalue";
	
	private EditText editText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mobilepoint_addremark);
		initViews();
		initDatas();
		addSwipListener();
	}
	
	/**
	 * 初始化数据
	 */
	private void initDatas() {
		// getExtras() returns null when the starting intent carries no extras, so callers are
		// expected to always put SIGNREMARKKEYVALUE in the intent.
		Bundle bundle = getIntent().getExtras();
		String remark = bundle.getString(SIGNREMARKKEYVALUE);
		// A null or blank remark leaves the field at whatever the layout gives it.
		if(!StringUtils.isBlank(remark)){
			editText.setText(remark);
		}
	}
	
	private void initViews() {
		editText = (EditText) findViewById(R.id.checkpoint_remark);
	}


	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(getResources().getString(R.string.remarks_name));
		mTitleBar.setRightBtnText(getResources().getString(R.string.sure));
		mTitleBar.setTopLeftClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra(SIGNREMARKKEY, editText.getText().toString());
				setResult(RESULT_OK,intent);
				MobileSignPointRemarkActivity.this.finish();
			}
		});
		mTitleBar.setTopRightClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra(SIGNREMARKKEY, editText.getText().toString());
				setResult(RESULT_OK,intent);
				MobileSignPointRemarkActivity.this.finish();
			}
		});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (KeyEvent.ACTION_DOWN == event.getAction()) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				// Only the first down event of a held back key builds the result; the event is
				// still passed on to super afterwards.
				if (event.getRepeatCount() == 0) {
					Intent intent = new Intent();
					intent.putExtra(SIGNREMARKKEY, editText.getText().toString());
					setResult(RESULT_OK,intent);
					finish();
				}
				break;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	private void addSwipListener() {
		getSwipeBackLayout().addSwipeListener(
				new SwipeBackLayout.SwipeListener() {

					@Override
					public void onScrollStateChange(int state,
                                                    float scrollPercent) {

					}

					@Override
					public void onEdgeTouch(int edgePosition) {
					}

					@Override
					public void onScrollOverThreshold() {
						// Swiping the screen away returns the text exactly as the title buttons
						// do, so a swipe never discards an edit.
						Intent intent = new Intent();
						intent.putExtra(SIGNREMARKKEY, editText.getText().toString());
						setResult(RESULT_OK,intent);
						MobileSignPointRemarkActivity.this.finish();
					}
				});
	}
	
}
