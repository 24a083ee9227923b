/*
 * Looks up the four child views of a group search row once, by id, from the row view.
 * GroupSearchItemView in the same package reads these package-private fields directly when it
 * binds a group.
 */
package com.melvenix.android.ui.baseview.impl;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.ui.baseview.HolderItemViews;
import com.melvenix.client.R;

public class GroupSearchItemHolderItem extends HolderItemViews{

	ImageView ivHead;
	TextView tvGroupItemName;
	TextView tvAddTips;
	ImageView ivRight;
	
	public GroupSearchItemHolderItem (View convertView){
		super(convertView);
		this.ivHead = (ImageView)convertView.findViewById(R.id.iv_head);
		this.tvGroupItemName = (TextView)convertView.findViewById(R.id.tv_group_name);
		this.tvAddTips = (TextView)convertView.findViewById(R.id.group_add_item_tv_add_tips);
		this.ivRight = (ImageView)convertView.findViewById(R.id.group_add_item_iv_right);
	}
}
