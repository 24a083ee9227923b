/*
 * Binds the widgets for up to three attachment slots, each a layout with an icon and a file name,
 * plus one extra text that reports attachments beyond the third. TimelineItemAttachView puts the
 * slots' fields into index-aligned arrays, so slot 1 maps to index 0, slot 2 to index 1 and slot 3
 * to index 2.
 */
package com.melvenix.android.ui.baseview.impl;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.ui.baseview.HolderItemViews;
import com.melvenix.client.R;

public class TimelineItemAttachHolderItem extends HolderItemViews {
	LinearLayout attachLayout1, attachLayout2, attachLayout3;
	ImageView attachIcon1, attachIcon2, attachIcon3;
	TextView attachTv1, attachTv2, attachTv3;
	TextView attachTvMore;

	public TimelineItemAttachHolderItem(View convertView) {
		super(convertView);
		
		attachLayout1 = (LinearLayout) convertView.findViewById(R.id.attach_layout1);
		attachIcon1 = (ImageView) convertView.findViewById(R.id.attach_image1);
		attachTv1 = (TextView) convertView.findViewById(R.id.attach_text1);
		
		attachLayout2 = (LinearLayout) convertView.findViewById(R.id.attach_layout2);
		attachIcon2 = (ImageView) convertView.findViewById(R.id.attach_image2);
		attachTv2 = (TextView) convertView.findViewById(R.id.attach_text2);
		
		attachLayout3 = (LinearLayout) convertView.findViewById(R.id.attach_layout3);
		attachIcon3 = (ImageView) convertView.findViewById(R.id.attach_image3);
		attachTv3 = (TextView) convertView.findViewById(R.id.attach_text3);
		
		// The overflow text uses the plain attach_text id, not a numbered one like the slots.
		attachTvMore = (TextView) convertView.findViewById(R.id.attach_text);
	}
}
