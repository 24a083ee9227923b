/*
 * Looks up and keeps the views of a task entry in the timeline: four rows for executors, deadline,
 * share and details, each a LinearLayout with its own icon and text. All lookups happen in the
 * constructor, so code binding a recycled row only reads these package-private fields.
 */
package com.melvenix.android.ui.baseview.impl;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.ui.baseview.HolderItemViews;
import com.melvenix.client.R;

/** 
 * @Description: 【客户端】状态列表item的ViewHolder和控件抽象
 */
public class TimelineItemTaskHolderItem extends HolderItemViews {

	LinearLayout llExecutors;
	ImageView ivExecutors;
	TextView tvExecutors;
	
	LinearLayout llDeadline;
	ImageView ivDeadline;
	TextView tvDeadline;
	
	LinearLayout llShare;
	ImageView ivShare;
	TextView tvShare;
	
	LinearLayout llDetails;
	ImageView ivDetails;
	TextView tvDetails;
	
	/**
	 * Each field is assigned from convertView by id; a cast throws ClassCastException if the
	 * layout gives an id another view type, and an id absent from the layout leaves its field
	 * null.
	 */
	public TimelineItemTaskHolderItem(View convertView) {
		super(convertView);

		llExecutors = (LinearLayout) convertView.findViewById(R.id.timeline_item_task_ll_executors);
		ivExecutors = (ImageView) convertView.findViewById(R.id.timeline_item_task_iv_executors);
		tvExecutors = (TextView) convertView.findViewById(R.id.timeline_item_task_tv_executors);
		
		llDeadline = (LinearLayout) convertView.findViewById(R.id.timeline_item_task_ll_deadline);
		ivDeadline = (ImageView) convertView.findViewById(R.id.timeline_item_task_iv_deadline);
		tvDeadline = (TextView) convertView.findViewById(R.id.timeline_item_task_tv_deadline);
		
		llShare = (LinearLayout) convertView.findViewById(R.id.timeline_item_task_ll_share);
		ivShare = (ImageView) convertView.findViewById(R.id.timeline_item_task_iv_share);
		tvShare = (TextView) convertView.findViewById(R.id.timeline_item_task_tv_share);
		
		llDetails = (LinearLayout) convertView.findViewById(R.id.timeline_item_task_ll_details);
		ivDetails = (ImageView) convertView.findViewById(R.id.timeline_item_task_iv_details);
		tvDetails = (TextView) convertView.findViewById(R.id.timeline_item_task_tv_details);
	}
}
