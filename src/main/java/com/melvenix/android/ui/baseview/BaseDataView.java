/*
 * Builds or reuses a view from a layout id and keeps a holder of its child views in the view's
 * tag, so a reused view skips the child lookups. Subclasses fill the holder in initViewHolder and
 * bind a model in getDataView.
 */
package com.melvenix.android.ui.baseview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.melvenix.android.util.DebugTool;

public abstract class BaseDataView<T1, T2> {

	protected ViewHolder<T2> viewHolder;
	protected int currentLayoutId;
	protected View convertView;
	protected Context ctx;

	/**
	 * Calls initBaseView, so a subclass's initViewHolder runs before that subclass's own
	 * constructor body assigns its fields.
	 */
	public BaseDataView(Context ctx, View convertView, int currentLayoutId) {
		this.ctx = ctx;
		this.convertView = convertView;
		this.currentLayoutId = currentLayoutId;

		initBaseView();
	}

	public static class ViewHolder<T2> {
		public T2 itemViews;
	}

	abstract public void initViewHolder(View convertView);

	public void initBaseView() {
		if (convertView == null) {
			DebugTool.info("BaseView", "convertView == null");

			LayoutInflater mInflater = LayoutInflater.from(ctx);
			convertView = mInflater.inflate(currentLayoutId, null);

			viewHolder = new ViewHolder<T2>();
			initViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			DebugTool.info("BaseView", "convertView.getTag()");

			// The tag must be null or a ViewHolder; any other tag type makes this cast throw.
			viewHolder = (ViewHolder<T2>) convertView.getTag();
			if (viewHolder == null) {
				viewHolder = new ViewHolder<T2>();
				initViewHolder(convertView);
				convertView.setTag(viewHolder);
			}
		}
	}

	abstract public View getDataView(T1 model);
}
