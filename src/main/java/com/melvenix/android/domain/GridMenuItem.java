/*
 * Plain serializable state for one grid menu entry: label, icons, selection, unread badge style
 * and count, and visibility.
 */
package com.melvenix.android.domain;

import java.io.Serializable;

public class GridMenuItem implements Serializable {
	
		
	private static final long serialVersionUID = -2892452855011365543L;

	// 未读消息
	public static final int UNREADCOUNT_TYPE_SMALL_NUM = 0;
	/** 仅显示未读消息小红点 */
	public static final int UNREADCOUNT_TYPE_ONLY_ICON = 1;
	public static final int UNREADCOUNT_TYPE_BIG_NUM = 2;
	
	public int orgPosition;
	
	
	public int iconNormalRid;
	public int iconDownRid;
	public int itemStrRid;
	public String itemStr;
	
	public boolean itemSelected;
	
	
	/**
	 * Starts as UNREADCOUNT_TYPE_SMALL_NUM; set it to one of the three UNREADCOUNT_TYPE constants.
	 */
	public int unReadType=0;
	public long unReadCount;
	
	// 默认显示，用于控制显示隐藏
	public boolean itemHided=false;

}
