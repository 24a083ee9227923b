/*
 * Finds the icon, the two tip texts and the button of the one-icon, two-message, one-button dialog
 * layout by id, for Dialog1Icon2Msg1BtnView to fill.
 */
package com.melvenix.android.ui.baseview.impl;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.ui.baseview.HolderItemViews;
import com.melvenix.client.R;

/**
 * 
 * 单图标双Msg单Btn的实体Holder
 */
public class Dialog1Icon2Msg1BtnHolderItem extends HolderItemViews {

	ImageView ivIcon;

	TextView tvTips1;

	TextView tvTips2;

	/**
	 * Its text and click handler are set again on each getDataView call.
	 */
	Button btn;

	public Dialog1Icon2Msg1BtnHolderItem(View mConvertView) {
		super(mConvertView);
		ivIcon = (ImageView) mConvertView
				.findViewById(R.id.iv_dialog_tips);
		tvTips1 = (TextView) mConvertView
				.findViewById(R.id.tv_dialog_tips1);
		tvTips2 = (TextView) mConvertView
				.findViewById(R.id.tv_dialog_tips2);
		btn = (Button) mConvertView
				.findViewById(R.id.btn_dialog_ok);
	}
}
