/*
 * Carries one refresh flag set by the constructor and read through isNeedRefresh, with no setter.
 */
package com.melvenix.android.event;

/**
 * 调用webview中的标签库的事件
 */
public class TagListRefreshEvent {
	boolean isNeedRefresh;
	public TagListRefreshEvent(boolean isNeedRefresh){
		this.isNeedRefresh = isNeedRefresh;
	}
	
	
	public boolean isNeedRefresh(){
		return isNeedRefresh;
	}
}
