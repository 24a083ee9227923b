/*
 * Finds the avatar, author, time and details container of a timeline bottom-list row once by id.
 * TimelineBodyBottomListItemView reads these package-private fields directly and places the post
 * details inside llDetails.
 */
package com.melvenix.android.ui.baseview.impl;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.ui.baseview.HolderItemViews;
import com.melvenix.client.R;

public class TimelineBodyBottomListItemHolderItem extends HolderItemViews{

	ImageView ivAvatar;
	TextView tvAuthor;
	TextView tvTime;
	LinearLayout llDetails;
	
	public TimelineBodyBottomListItemHolderItem (View convertView){
		super(convertView);
		this.ivAvatar = (ImageView)convertView.findViewById(R.id.timeline_body_bottom_list_item_iv_avatar);
		this.tvAuthor = (TextView)convertView.findViewById(R.id.timeline_body_bottom_list_item_tv_author);
		this.tvTime = (TextView)convertView.findViewById(R.id.timeline_body_bottom_list_item_tv_time);
		this.llDetails = (LinearLayout)convertView.findViewById(R.id.timeline_body_bottom_list_item_ll_details);
	}
}
