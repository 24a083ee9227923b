/*
 * Holds the child views of a single-image timeline cell, found once by id in the constructor: the
 * picture, a GIF icon, a video play icon and a text view. The fields are package-private so
 * binding code in this package reads them directly.
 */
package com.melvenix.android.ui.baseview.impl;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.ui.baseview.HolderItemViews;
import com.melvenix.client.R;

public class SinglePictureHolderItem extends HolderItemViews{
	
	ImageView imgContentAttach; 
	ImageView iconVideoPlay;
	TextView tvVideoTime;
	ImageView iconGif;
	
	public SinglePictureHolderItem(View convertView){
		super(convertView);
		this.imgContentAttach = (ImageView)convertView.findViewById(R.id.timeline_item_single_image_pic);
		this.iconGif = (ImageView)convertView.findViewById(R.id.timeline_item_single_image_gif);
		this.iconVideoPlay = (ImageView)convertView.findViewById(R.id.timeline_item_single_image_video);
		this.tvVideoTime = (TextView)convertView.findViewById(R.id.timeline_item_single_image_filesize);
	}
}
