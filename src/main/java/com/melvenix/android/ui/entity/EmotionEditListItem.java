/*
 * Holds one emotion entry for an editable list: its data item, whether it is a Default entry or
 * the Add entry, a base URL, and edit-mode and checked flags, all set through plain setters with
 * no checks.
 */
package com.melvenix.android.ui.entity;

import com.melvenix.android.data.dataitem.IEmotionDataItem;

public class EmotionEditListItem {

	public enum ItemType {
		Default, Add
	}

	private IEmotionDataItem mEmotionDataItem;

	/**
	 * Null until setItemType is called, since no default is assigned; both boolean flags start
	 * false.
	 */
	private ItemType mItemType;

	private String mBaseUrl;

	private boolean bEditMode;

	private boolean bChecked;

	public IEmotionDataItem getEmotionDataItem() {
		return mEmotionDataItem;
	}

	public void setEmotionDataItem(IEmotionDataItem mEmotionDataItem) {
		this.mEmotionDataItem = mEmotionDataItem;
	}

	public ItemType getItemType() {
		return mItemType;
	}

	public void setItemType(ItemType mItemType) {
		this.mItemType = mItemType;
	}

	public String getBaseUrl() {
		return mBaseUrl;
	}

	public void setBaseUrl(String mBaseUrl) {
		this.mBaseUrl = mBaseUrl;
	}

	public boolean isEditMode() {
		return bEditMode;
	}

	public void setEditMode(boolean bEditMode) {
		this.bEditMode = bEditMode;
	}

	public boolean isChecked() {
		return bChecked;
	}

	public void setChecked(boolean bChecked) {
		this.bChecked = bChecked;
	}
}
