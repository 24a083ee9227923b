/*
 * Holds the widgets of a timeline entry's main body: the group label, the highlighted content text
 * with an expand control, and slots for a child layout, a task, an image grid, attachments, an
 * about row, a map, a location, a footer and an extra area. The constructor looks each one up by
 * id in the row view once. The holder also carries per-row fields for the content's line counts,
 * which the constructor leaves at their initial values.
 */
package com.melvenix.android.ui.baseview.impl;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvenix.android.ui.baseview.HolderItemViews;
import com.melvenix.android.ui.view.HighLightTextView;
import com.melvenix.android.ui.view.MultiImageView;
import com.melvenix.client.R;

public class TimelineItemDetailsHolderItem extends HolderItemViews {
	TextView tvGroup;
	HighLightTextView tvContent;
	TextView tvExpand;
	LinearLayout layoutChild;
	RelativeLayout layoutTask;
	MultiImageView multiImageView;
	RelativeLayout layoutAttentment; // 附件信息
	RelativeLayout rlAbout;// 关于
	ImageView aboutIcon;
	TextView aboutText;
	ImageView ivMap;
	LinearLayout layoutLocation;
	TextView tvLocation;
	LinearLayout llBodyChildFooter;
	LinearLayout layoutExtra;

	/**
	 * Starts false and is not set by the constructor.
	 */
	boolean hasMesure = false;

	/**
	 * currentLine begins equal to MAX, which is 6; maxLines starts at 0.
	 */
	final int MAX = 6;
	int currentLine = MAX;
	int maxLines;

	public TimelineItemDetailsHolderItem(View convertView) {
		super(convertView);
		tvGroup = (TextView) convertView.findViewById(R.id.timeline_item_tv_group);
		tvContent = (HighLightTextView) convertView.findViewById(R.id.timeline_item_tv_content);
		tvExpand = (TextView) convertView.findViewById(R.id.timeline_item_tv_expand);
		layoutChild = (LinearLayout) convertView.findViewById(R.id.timeline_item_ll_child);// 转发
		layoutTask = (RelativeLayout) convertView.findViewById(R.id.timeline_item_task);
		multiImageView = (MultiImageView) convertView.findViewById(R.id.timeline_item_multi_images);
		layoutAttentment = (RelativeLayout) convertView.findViewById(R.id.attach_layout);
		rlAbout = (RelativeLayout) convertView.findViewById(R.id.timeline_item_about);
		aboutIcon = (ImageView) convertView.findViewById(R.id.timeline_item_about_icon);
		aboutText = (TextView) convertView.findViewById(R.id.timeline_item_about_text);

		ivMap = (ImageView) convertView.findViewById(R.id.timeline_item_iv_map);
		layoutLocation = (LinearLayout) convertView.findViewById(R.id.layout_lo);
		tvLocation = (TextView) convertView.findViewById(R.id.tv_address);
		llBodyChildFooter = (LinearLayout) convertView.findViewById(R.id.timeline_item_footer);
		layoutExtra = (LinearLayout) convertView.findViewById(R.id.timeline_item_extra_ll);
	}
}
