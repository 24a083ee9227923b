/*
 * Scrolls a ListView to a position with a smooth animation on SDK levels above 10 and with an
 * instant jump on older ones. After SCROLL_DURATION it calls setSelection again so the list ends
 * exactly on the target row.
 */
package com.melvenix.android.ui.adapter;

import android.os.Build;
import android.widget.ListView;

/**
 * ListView滚动回滚控制<br>
 * 智能的根据API进行判定最优的滚动方法<br>
 */
public class ListViewUtils {
	private ListViewUtils() {

	}

	/**
	 * 平滑滚动指定的ListView to Position回滚
	 * 
	 * @param listView
	 * @param position
	 */
	public static void smoothScrollListViewToPostion(final ListView listView, final int position) {
		// Only this entry point checks for a null list; the other methods dereference listView
		// directly.
		if (listView != null) {
			smoothScrollListView(listView, position);
			// This adds a second delayed setSelection on top of the one that scrollListView posts,
			// and both run after SCROLL_DURATION.
			listView.postDelayed(new Runnable() {

				@Override
				public void run() {
					listView.setSelection(position);
				}
			}, SCROLL_DURATION);
		}
	}

	/**
	 * 平滑滚动默认的ListView to 0回滚
	 * 
	 * @param listView
	 */
	public static void smoothScrollListViewToPostion(final ListView listView) {
		smoothScrollListViewToPostion(listView, 0);
	}

	public static final int SCROLL_DURATION = 200;

	/**
	 * 平滑滚动指定的ListView
	 * 
	 * @param listView
	 * @param position
	 */
	public static void smoothScrollListView(final ListView listView, final int position) {
		scrollListView(listView, position);
	}

	/**
	 * @param listView
	 * @param position
	 */
	public static void scrollListViewToPos(final ListView listView, final int position) {
		listView.setSelection(position);
	}

	/**
	 * @param listView
	 * @param position
	 */
	public static void scrollListView(final ListView listView, final int position) {
		// Newer levels animate and then snap to the row with top offset 0 once the animation time
		// has passed; older levels jump straight there.
		if (Build.VERSION.SDK_INT > 10) {
			listView.smoothScrollToPositionFromTop(position,0);
			listView.postDelayed(new Runnable() {
				public void run() {
					listView.setSelectionFromTop(position, 0);
				}
			}, SCROLL_DURATION);
		}else{
			listView.setSelectionFromTop(position,0);
		}
	}

}
