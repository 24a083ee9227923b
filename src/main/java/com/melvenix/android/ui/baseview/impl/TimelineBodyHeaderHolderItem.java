/*
 * Looks up the child views of a timeline body header once by id. There are three parallel groups,
 * relay, comment and like, each made of a LinearLayout, a tips label, a count label and a slip
 * icon. The fields are package-private so binding code in this package reads them directly. The
 * groups share no state, so each can be bound on its own.
 */
package com.melvenix.android.ui.baseview.impl;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.ui.baseview.HolderItemViews;
import com.melvenix.client.R;

public class TimelineBodyHeaderHolderItem extends HolderItemViews{

	LinearLayout llRelayBtn;
	LinearLayout llCommentBtn;
	LinearLayout llLikeBtn;
	
	TextView tvRelayTips;
	TextView tvCommentTips;
	TextView tvLikeTips;
	
	TextView tvRelayCount;
	TextView tvCommentCount;
	TextView tvLikeCount;
	
	ImageView iconSlipRelay;
	ImageView iconSlipComment;
	ImageView iconSliplike;
	
	public TimelineBodyHeaderHolderItem (View convertView){
		super(convertView);
		// If an id is missing from the inflated layout, findViewById returns null and that field
		// stays null, so binding code would fail only when it touches that field.
		this.llRelayBtn = (LinearLayout)convertView.findViewById(R.id.timeline_body_header_ll_relay);
		this.llCommentBtn = (LinearLayout)convertView.findViewById(R.id.timeline_body_header_ll_comment);
		this.llLikeBtn = (LinearLayout)convertView.findViewById(R.id.timeline_body_header_ll_like);
		
		this.tvRelayTips = (TextView)convertView.findViewById(R.id.timeline_body_header_tips_relay);
		this.tvCommentTips = (TextView)convertView.findViewById(R.id.timeline_body_header_tips_comment);
		this.tvLikeTips = (TextView)convertView.findViewById(R.id.timeline_body_header_tips_like);
		
		// Count labels, one per group, kept apart from the tips labels so the number can change
		// without rewriting the tip.
		this.tvRelayCount = (TextView)convertView.findViewById(R.id.timeline_body_header_tv_relay);
		this.tvCommentCount = (TextView)convertView.findViewById(R.id.timeline_body_header_tv_comment);
		this.tvLikeCount = (TextView)convertView.findViewById(R.id.timeline_body_header_tv_like);
		
		// One slip icon per group, looked up the same way as the views above.
		this.iconSlipRelay = (ImageView)convertView.findViewById(R.id.timeline_body_header_slip_relay);
		this.iconSlipComment = (ImageView)convertView.findViewById(R.id.timeline_body_header_slip_comment);
		this.iconSliplike = (ImageView)convertView.findViewById(R.id.timeline_body_header_slip_like);
	}
}
