/*
 * Binds a GroupInfo into a search result row. It loads the logo with a group placeholder drawable
 * and sets the name. It also shows a join hint and a right arrow whose state follows two model
 * checks.
 */
package com.melvenix.android.ui.baseview.impl;

import android.content.Context;
import android.view.View;

import com.melvenix.android.domain.GroupInfo;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.baseview.BaseDataView;
import com.melvenix.client.R;

public class GroupSearchItemView extends BaseDataView<GroupInfo, GroupSearchItemHolderItem>{

	public GroupSearchItemView (Context ctx, View convertView, int currentLayoutId){
		super(ctx, convertView, currentLayoutId);
	}
	
	// 必须实现的抽象方法
	public void initViewHolder(View convertView){
		viewHolder.itemViews = new GroupSearchItemHolderItem (convertView);
	}
	
	// 必须实现的抽象方法
	public View getDataView( GroupInfo model){
		ImageLoaderUtils.displayImage(ctx, model.getLogoUrl(), viewHolder.itemViews.ivHead, R.drawable.common_img_grouppic_normal);
		viewHolder.itemViews.tvGroupItemName.setText(model.getName());
		// Groups that cannot be joined show neither hint nor arrow. INVISIBLE keeps the arrow's
		// space in the layout, while GONE removes the hint's space.
		if(!model.checkIfCanJoin()){
			viewHolder.itemViews.tvAddTips.setVisibility(View.GONE);
			viewHolder.itemViews.ivRight.setVisibility(View.INVISIBLE);
		}else{
			viewHolder.itemViews.tvAddTips.setVisibility(View.VISIBLE);
			// When isAllowInto is true the hint shows the added string in the tertiary text colour
			// with no arrow; otherwise it shows the add string in blue with the arrow visible.
			// Each branch sets visibility on both views, so a reused row carries no state over
			// from its previous group.
			if(model.isAllowInto()){
				viewHolder.itemViews.tvAddTips.setText(R.string.group_search_item_added);
				viewHolder.itemViews.tvAddTips.setTextColor(ctx.getResources().getColor(R.color.common_textcolor_thirdary));
				viewHolder.itemViews.ivRight.setVisibility(View.INVISIBLE);
			}else{
				viewHolder.itemViews.tvAddTips.setText(R.string.group_search_item_add);
				viewHolder.itemViews.tvAddTips.setTextColor(ctx.getResources().getColor(R.color.common_textcolor_blue));
				viewHolder.itemViews.ivRight.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}
}
