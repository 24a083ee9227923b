/*
 * Looks up and keeps the views of a whole timeline item in one pass over convertView: a header row
 * with an avatar, author, source and time texts and further icons, the details container, and the
 * footer divider and footer layout. The fields are package-private, so code in this package that
 * binds a recycled row can read them directly without calling findViewById again.
 */
package com.melvenix.android.ui.baseview.impl;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvenix.android.ui.baseview.HolderItemViews;
import com.melvenix.client.R;

/** 
 * @Description: 【客户端】状态列表item的ViewHolder和控件抽象
 */
public class TimelineItemHolderItem extends HolderItemViews{

	RelativeLayout rlHeader;
	ImageView portrait;
	ImageView iconDownList;
	ImageView iconV;
	TextView tvAuthor;
	TextView tvFrom;
	TextView tvTime;
	
	LinearLayout layoutAll;
	
	ImageView diverFooter;
	LinearLayout llFooter;
	
	public TimelineItemHolderItem(View convertView) {
		super(convertView);
		
		rlHeader = (RelativeLayout)convertView.findViewById(R.id.timeline_item_header);
		
		portrait = (ImageView)convertView.findViewById(R.id.timeline_item_iv_avatar);
		iconDownList = (ImageView)convertView.findViewById(R.id.timeline_item_iv_down);
		iconV = (ImageView)convertView.findViewById(R.id.timeline_item_iv_vip);
		
		tvAuthor = (TextView)convertView.findViewById(R.id.timeline_item_tv_author);
		tvFrom = (TextView)convertView.findViewById(R.id.timeline_item_tv_from);
		tvTime = (TextView)convertView.findViewById(R.id.timeline_item_tv_time);
		
		layoutAll = (LinearLayout)convertView.findViewById(R.id.timeline_item_details);
		
		diverFooter = (ImageView)convertView.findViewById(R.id.timeline_item_footer_diver);
		// This is the same id that TimelineItemFooterHolderItem reads as its parent layout, so
		// both holders can point at one footer view when built from the same convertView.
		llFooter = (LinearLayout)convertView.findViewById(R.id.timeline_item_footer);
	}
}
