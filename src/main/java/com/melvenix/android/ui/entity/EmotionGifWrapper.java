/*
 * Pairs an emotion data item with a base URL and an int view type, all set and read through plain
 * setters.
 */
package com.melvenix.android.ui.entity;

import com.melvenix.android.data.dataitem.IEmotionDataItem;

public class EmotionGifWrapper {

	/**
	 * Defaults to 0 until set; nothing here limits its range.
	 */
	private int mViewType;

	private String mBaseUrl;

	private IEmotionDataItem mEmotionDataItem;

	public int getViewType() {
		return mViewType;
	}

	public void setViewType(int mViewType) {
		this.mViewType = mViewType;
	}

	public String getBaseUrl() {
		return mBaseUrl;
	}

	public void setBaseUrl(String mBaseUrl) {
		this.mBaseUrl = mBaseUrl;
	}

	public IEmotionDataItem getEmotionDataItem() {
		return mEmotionDataItem;
	}

	public void setEmotionDataItem(IEmotionDataItem mEmotionDataItem) {
		this.mEmotionDataItem = mEmotionDataItem;
	}
}
