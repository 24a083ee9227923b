/*
 * Looks up and keeps the views of a timeline item's footer: a parent LinearLayout and three rows
 * (relay, comment, like), each a RelativeLayout holding an icon and a count text.
 * TimelineItemFooterView builds one per convertView and then reads these package-private fields
 * directly to set text, icons, visibility and click handlers.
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
 * @Description: 【客户端】状态列表item的控件抽象
 */
public class TimelineItemFooterHolderItem extends HolderItemViews {

	LinearLayout llFooterParent;

	ImageView iconRelay;
	ImageView iconComment;
	ImageView iconLike;

	TextView tvRelayCount;
	TextView tvCommentCount;
	TextView tvLikeCount;

	RelativeLayout rlRelay;
	RelativeLayout rlComment;
	RelativeLayout rlLike;

	/**
	 * Every lookup runs once here, so rebinding a recycled row skips findViewById; each cast
	 * throws ClassCastException if the layout gives that id a different view type.
	 */
	public TimelineItemFooterHolderItem(View convertView) {
		super(convertView);

		llFooterParent = (LinearLayout)convertView.findViewById(R.id.timeline_item_footer);
		rlRelay = (RelativeLayout)convertView.findViewById(R.id.timeline_item_footer_rl_relay);
		rlComment = (RelativeLayout)convertView.findViewById(R.id.timeline_item_footer_rl_comment);
		rlLike = (RelativeLayout)convertView.findViewById(R.id.timeline_item_footer_rl_like);
		
		tvRelayCount = (TextView)convertView.findViewById(R.id.timeline_item_footer_tv_relay);
		tvCommentCount = (TextView)convertView.findViewById(R.id.timeline_item_footer_tv_comment);
		tvLikeCount = (TextView)convertView.findViewById(R.id.timeline_item_footer_tv_like);
		
		iconRelay = (ImageView)convertView.findViewById(R.id.timeline_item_footer_iv_relay);
		iconComment = (ImageView)convertView.findViewById(R.id.timeline_item_footer_iv_comment);
		iconLike = (ImageView)convertView.findViewById(R.id.timeline_item_footer_iv_like);
	}
}
