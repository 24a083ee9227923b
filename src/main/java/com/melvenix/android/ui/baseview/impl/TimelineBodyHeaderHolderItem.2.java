/*
 * Looks up, once per inflated row view, the widgets of three side-by-side groups for relays,
 * comments and likes: each group has a marker icon, a count text, a label text and a clickable
 * layout. The fields are package-private so TimelineBodyHeaderView in the same package can fill
 * and restyle them directly without searching the view tree again.
 */
package com.melvenix.android.ui.baseview.impl;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.ui.baseview.HolderItemViews;
import com.melvenix.client.R;

public class TimelineBodyHeaderHolderItem extends HolderItemViews {
	/**
	 * Each icon belongs to the group with the same name; the relay group uses the transfer ids of
	 * the layout.
	 */
	ImageView iconSliplike, iconSlipComment, iconSlipRelay; 
	TextView tvRelayCount, tvCommentCount, tvLikeCount,tvRelayTips,tvCommentTips,tvLikeTips;
	LinearLayout llRelayBtn, llCommentBtn, llLikeBtn;
	public TimelineBodyHeaderHolderItem(View convertView) {
		super(convertView);
		iconSlipRelay = (ImageView) convertView.findViewById(R.id.icon_slip_transfer);
		iconSlipComment = (ImageView) convertView.findViewById(R.id.icon_slip_comment);
		iconSliplike = (ImageView) convertView.findViewById(R.id.icon_slip_like);
		
		tvRelayCount = (TextView) convertView.findViewById(R.id.text_slip_transfer);
		tvCommentCount = (TextView) convertView.findViewById(R.id.text_slip_comment);
		tvLikeCount = (TextView) convertView.findViewById(R.id.text_slip_like);
		
		tvRelayTips = (TextView) convertView.findViewById(R.id.text_slip_tips_transfer);
		tvCommentTips = (TextView) convertView.findViewById(R.id.text_slip_tips_comment);
		tvLikeTips = (TextView) convertView.findViewById(R.id.text_slip_tips_like);

		llRelayBtn = (LinearLayout) convertView.findViewById(R.id.layout_tag_transfer);
		llCommentBtn = (LinearLayout) convertView.findViewById(R.id.layout_tag_comment);
		llLikeBtn = (LinearLayout) convertView.findViewById(R.id.layout_tag_like);
	}
}
