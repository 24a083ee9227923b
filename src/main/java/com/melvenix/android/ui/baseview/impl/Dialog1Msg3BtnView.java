/*
 * Binds a message and up to three buttons into a dialog layout. getDataView reads the model's tip
 * and three button labels, hides each control whose text is null or blank, and wires each button
 * to the matching callback of the listener given at construction. The holder views come from
 * initViewHolder, and the view returned is the base class's convertView with these settings
 * applied.
 */
package com.melvenix.android.ui.baseview.impl;

import android.content.Context;
import android.view.View;

import com.melvenix.android.domain.Dialog1Msg3BtnModel;
import com.melvenix.android.ui.baseview.BaseDataView;

public class Dialog1Msg3BtnView extends BaseDataView<Dialog1Msg3BtnModel, Dialog1Msg3BtnHolderItem>{

	// 参考基类BaseDataView中的说明
	public Dialog1Msg3BtnView(Context ctx, View convertView, int currentLayoutId, Dialog1Msg3BtnListener myDialogListener){
		super(ctx, convertView, currentLayoutId);
		// The listener may be null, since every click handler below checks it before calling.
		this.myDialogListener = myDialogListener;
		
	}
	
	// 必须实现的抽象方法
	public void initViewHolder(View convertView){
		viewHolder.itemViews = new Dialog1Msg3BtnHolderItem(convertView);
	}
	
	// 必须实现的抽象方法
	public View getDataView(Dialog1Msg3BtnModel model){
		
		
		String tips = model.getTips();
		String btnStr1 = model.getBtnStr1();
		String btnStr2 = model.getBtnStr2();
		String btnStr3 = model.getBtnStr3();
		
		// 参数为空时不设置文字，隐藏对应控件
		if(tips != null && tips.trim().length() != 0){
			viewHolder.itemViews.tvTips.setText(tips);
		}else{
			viewHolder.itemViews.tvTips.setVisibility(View.GONE);
		}
		
		// A label made only of whitespace counts as empty after trim, so a label of "  " hides its
		// button instead of showing a blank one.
		if(btnStr1 != null && btnStr1.trim().length() != 0){
			viewHolder.itemViews.btn1.setVisibility(View.VISIBLE);
			viewHolder.itemViews.btn1.setText(btnStr1);
		}else{
			viewHolder.itemViews.btn1.setVisibility(View.GONE);
		}
		
		if(btnStr2 != null && btnStr2.trim().length() != 0){
			viewHolder.itemViews.btn2.setVisibility(View.VISIBLE);
			viewHolder.itemViews.btn2.setText(btnStr2);
		}else{
			viewHolder.itemViews.btn2.setVisibility(View.GONE);
		}
		
		// The diver view is shown and hidden together with the third button, so a dialog with only
		// two labels also loses that view.
		if(btnStr3 != null && btnStr3.trim().length() != 0){
			viewHolder.itemViews.diver.setVisibility(View.VISIBLE);
			viewHolder.itemViews.btn3.setVisibility(View.VISIBLE);
			viewHolder.itemViews.btn3.setText(btnStr3);
		}else{
			viewHolder.itemViews.diver.setVisibility(View.GONE);
			viewHolder.itemViews.btn3.setVisibility(View.GONE);
		}
		
		
		// Handlers are attached again on every call and replace earlier ones, and each one reads
		// myDialogListener when clicked, not when bound.
		viewHolder.itemViews.btn1.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				if(myDialogListener != null){
					myDialogListener.onFirstBtnClick();
				}
			}
		});
		
		viewHolder.itemViews.btn2.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				if(myDialogListener != null){
					myDialogListener.onSecondBtnClick();
				}
			}
		});
		
		viewHolder.itemViews.btn3.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				if(myDialogListener != null){
					myDialogListener.onThirdBtnClick();
				}
			}
		});
		
		// Returns the base class's convertView, the same view whose children were just filled in.
		return convertView;
	}
	
	
	/**
	 * One callback per button, in the order btn1, btn2, btn3.
	 */
	public static interface Dialog1Msg3BtnListener{
		public void onFirstBtnClick();	
		public void onSecondBtnClick();
		public void onThirdBtnClick();
	}
	
	private Dialog1Msg3BtnListener myDialogListener;

}
