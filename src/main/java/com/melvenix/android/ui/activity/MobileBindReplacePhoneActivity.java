/*
 * Screen that shows the current bound number and offers two actions: replacing it, or unbinding it
 * from the title bar popup. The replace button opens the number input screen in replace mode for a
 * result, and the base class passes an OK result on to this screen's caller. The popup has one
 * item, which calls mobileUnBind. The flag field and the popup icon are switched between the
 * pressed and normal looks as the popup opens and closes.
 */
package com.melvenix.android.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melvenix.android.dailog.StatusPopUpWindow;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.client.R;

import java.util.LinkedHashMap;

/**
 * 解除手机绑定
 */
public class MobileBindReplacePhoneActivity extends MobileBindFrameActivity {

	private TextView mobile_unbind_phoneNumber;
	private Button replace_mobile_phone_btn;
	private boolean flag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fag_mobile_unbind);
		initLayout();
		initListener();
	}

	@Override
	protected void initLayout() {
		super.initLayout();
		mobile_unbind_phoneNumber = (TextView) findViewById(R.id.mobile_unbind_phoneNumber);
		replace_mobile_phone_btn = (Button) findViewById(R.id.replace_mobile_phone_btn);
		// Shows the number from the launching Intent without changes; it is null if none was
		// passed.
		mobile_unbind_phoneNumber.setText(mobileNo);
	}

	@Override
	protected void initListener() {
		super.initListener();
		replace_mobile_phone_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Bundle data = new Bundle();
				// The value 2 is MOBILE_BIND_FROM_REPLACE; it is passed down to the code screen,
				// which then shows the "updated" message instead of the "bound" one.
				data.putInt(MobileBindFrameActivity.MOBILE_BINE_FROMWHERE, 2);
				ActivityIntentTools.gotoActivityForResultWithBundle(mAct,
						MobileBindInputActivity.class, data, REQUEST_CODE);
				TrackUtil.traceEvent(MobileBindReplacePhoneActivity.this,
						"settings_personals_mobile_open");
			}
		});

	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(getString(R.string.bind_mobilephone));
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
		mTitleBar.setPopUpBtnStatus(View.GONE);
		mTitleBar.setPopUpBtnIcon(R.drawable.selector_common_btn_more);

		mTitleBar.setTopPopClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Because flag is set just before it is tested, every click shows the popup and
				// swaps in the pressed icon, whatever flag was before.
				flag = true;
				if (flag) {
					mTitleBar.setPopUpBtnIcon(R.drawable.common_btn_more_press);
					mTitleBar.getPopUpWindow().showwindow(
							mTitleBar.getPopUpBtn());
					flag = false;
				}
			}
		});
		mTitleBar.setPopUpDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// The normal icon comes back on every dismiss, including the one that an item
				// click triggers.
				flag = true;
				mTitleBar
						.setPopUpBtnIcon(R.drawable.selector_common_btn_more);
			}
		});
		
		// Only the keys are used as item titles, kept in insertion order; the single value is
		// null.
		LinkedHashMap<Integer, Integer> itemmap = new LinkedHashMap<Integer, Integer>();
		itemmap.put(R.string.titlebar_popupwinodw_item_unbind, null);

		mTitleBar
				.getPopUpWindow()
				.setItem(
						this,
						itemmap,
						new StatusPopUpWindow.StatusPopUpWindowItemClickListener<Integer>() {

							@Override
							public void onitemclick(Integer titleid) {
								// The popup is closed before the action runs, so the dismiss
								// listener resets the icon first.
								mTitleBar.getPopUpWindow().dismiss();
								switch (titleid) {
								case R.string.titlebar_popupwinodw_item_unbind:
									mobileUnBind();
									break;
								default:
									break;
								}
							}
						});
	}

	@Override
	protected void returnMobileUnBindOK() {
		super.returnMobileUnBindOK();
	}

	@Override
	protected void returnMobileUnBindFailed(String errorMsg) {
		super.returnMobileUnBindFailed(errorMsg);
	}

}
