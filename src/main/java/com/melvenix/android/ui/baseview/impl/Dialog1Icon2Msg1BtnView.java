/*
 * Fills a one-icon, two-message, one-button dialog view from a model and forwards button taps to a
 * listener. The base constructor inflates or reuses the view and builds the holder. getDataView
 * then binds the model and returns the view.
 */
package com.melvenix.android.ui.baseview.impl;

import android.content.Context;
import android.view.View;

import com.melvenix.android.domain.Dialog1Icon2Msg1BtnModel;
import com.melvenix.android.ui.baseview.BaseDataView;

/**
 * 
 * 单图标双Msg单Btn的显示控制类
 * 
 */
public class Dialog1Icon2Msg1BtnView extends BaseDataView<Dialog1Icon2Msg1BtnModel, Dialog1Icon2Msg1BtnHolderItem> {

	private Dialog1Icon2Msg1BtnListener myDialogListener;
	
	public Dialog1Icon2Msg1BtnView(Context ctx, View convertView,
			int currentLayoutId ,Dialog1Icon2Msg1BtnListener myDialogListener) {
		// initViewHolder already ran inside super, before myDialogListener is assigned; the click
		// handler reads the field only when tapped.
		super(ctx, convertView, currentLayoutId);
		this.myDialogListener = myDialogListener;
	}

	@Override
	public void initViewHolder(View convertView) {
		viewHolder.itemViews = new Dialog1Icon2Msg1BtnHolderItem(
				convertView);
	}

	@Override
	public View getDataView(final Dialog1Icon2Msg1BtnModel model) {

		int rid = model.getIconRid();
		// An icon id of -1 hides the icon, and tips that are null or only whitespace hide their
		// text. Nothing here makes a hidden view visible again, so a reused view keeps them
		// hidden.
		if(rid == -1){
			viewHolder.itemViews.ivIcon.setVisibility(View.GONE);
		}
		else{
			viewHolder.itemViews.ivIcon.setBackgroundResource(rid);
		}
		
		String tips1 = model.getTips1();
		String tips2 = model.getTips2();
		
		if(tips1 == null || tips1.trim().length() == 0){
			viewHolder.itemViews.tvTips1.setVisibility(View.GONE);
		}
		else{
			viewHolder.itemViews.tvTips1.setText(tips1);
		}
		if(tips2 == null || tips2.trim().length() == 0){
			viewHolder.itemViews.tvTips2.setVisibility(View.GONE);
		}
		else{
			viewHolder.itemViews.tvTips2.setText(tips2);
		}
		viewHolder.itemViews.btn.setText(model.getBtnStr());
        viewHolder.itemViews.btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	if (myDialogListener != null){
            		myDialogListener.onBtnClick();
            	}
            }
        });
		return convertView;
	}
	
	public interface Dialog1Icon2Msg1BtnListener {
		void onBtnClick();
	}

}
