/*
 * Finds the message text, three buttons and divider image of the one-message, three-button dialog
 * layout by id. It keeps them in package-private fields for code in the same package.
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
 * 单Msg三Btn的实体Holder
 */
public class Dialog1Msg3BtnHolderItem extends HolderItemViews {

	TextView tvTips;

	Button btn1;
	Button btn2;
	ImageView diver;
	Button btn3;

	public Dialog1Msg3BtnHolderItem(View mConvertView) {
		super(mConvertView);
		tvTips = (TextView) mConvertView
				.findViewById(R.id.tv_dialog_tips);
		btn1 = (Button) mConvertView
				.findViewById(R.id.btn_dialog1);
		btn2 = (Button) mConvertView
				.findViewById(R.id.btn_dialog2);
		diver = (ImageView) mConvertView
				.findViewById(R.id.diver_dialog);
		btn3 = (Button) mConvertView
				.findViewById(R.id.btn_dialog3);
	}
}
