/*
 * Feeds a grid of image resource ids, each cell an inflated ImageView showing mImageIds[position]
 * at a fixed size.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melvenix.client.R;

public class SmileImageAdapter extends BaseAdapter {
	private Context mContext;
	private int[] mImageIds;
	/**
	 * The default cell size is 44 by 44, in pixels, because AbsListView.LayoutParams takes pixel
	 * values.
	 */
	private int mItemW = 44;
	private int mItemH = 44;
	
	public SmileImageAdapter(Context c, int[] imageIds) {
		mContext = c;
		mImageIds = imageIds;
	}
	
	/**
	 * Affects only cells inflated after the call, because recycled views keep the layout params
	 * they were given when first inflated.
	 */
	public void setItemWH(int w, int h) {
		mItemW = w;
		mItemH = h;
	}

	@Override
	public int getCount() {
		return mImageIds.length;
	}

	@Override
	public Object getItem(int position) {
		// The item for a position is the position itself.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(mItemW, mItemH);
		
		ImageView imageView = null;
		if(convertView == null) {
			imageView = (ImageView) LayoutInflater.from(mContext).inflate(R.layout.fag_smile_image_grid_item, null);
			imageView.setLayoutParams(param);
		} else {
			imageView = (ImageView) convertView;
		}
		
		imageView.setImageResource(mImageIds[position]);
		return imageView;
	}

}
