/*
 * Binds the widgets of an extra message block, each found once by id: the sender-and-text line, a
 * source label, a separator with the forwarded text below it, and one picture.
 * TimelineItemExtraView fills these widgets and shows or hides them.
 */
package com.melvenix.android.ui.baseview.impl;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.ui.baseview.HolderItemViews;
import com.melvenix.client.R;

public class TimelineItemExtraHolderItem extends HolderItemViews {
	TextView tvContent,tvFrom;
	LinearLayout lvSeparator;
	TextView tvForwardedContent;
	ImageView ivPhoto;
	
	public TimelineItemExtraHolderItem(View convertView) {
		super(convertView);
		tvContent = (TextView) convertView.findViewById(R.id.msgExtra_content);
		lvSeparator = (LinearLayout) convertView.findViewById(R.id.msgExtra_separator);
		tvForwardedContent = (TextView) convertView.findViewById(R.id.msgExtra_forwardedContent);
		ivPhoto = (ImageView) convertView.findViewById(R.id.msgExtra_img_show);
		tvFrom = (TextView) convertView.findViewById(R.id.txtInsideFrom);
	}
}
