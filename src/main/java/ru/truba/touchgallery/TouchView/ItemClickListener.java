/*
 * Base callback with empty click and long-click hooks, so subclasses override only what they need.
 */
package ru.truba.touchgallery.TouchView;

public abstract class ItemClickListener {

	public void onItemClick(int position, Object... extras) {
	}

	public void onItemLongClick(int position, Object... extras) {
	}

}
