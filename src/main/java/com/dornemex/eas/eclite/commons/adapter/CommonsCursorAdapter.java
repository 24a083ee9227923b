/*
 * A CursorAdapter that hands both creating and filling row views to a pluggable IViewCreater.
 * newView and bindView call it unconditionally, so setViewCreater must be called before the list
 * is shown.
 */
package com.dornemex.eas.eclite.commons.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

public class CommonsCursorAdapter extends CursorAdapter {
	
	private IViewCreater viewCreater;

	public CommonsCursorAdapter(Context context, Cursor c) {
		super(context, c);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		viewCreater.bindView(view, context, cursor);

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return viewCreater.newView(context, cursor, parent);
	}

	public IViewCreater getViewCreater() {
		return viewCreater;
	}

	public void setViewCreater(IViewCreater viewCreater) {
		this.viewCreater = viewCreater;
	}
	
	/**
	 * The framework calls newView for each fresh row view and bindView to fill a view from the
	 * cursor's current row.
	 */
	public static interface IViewCreater{
		
		public void bindView(View view, Context context, Cursor cursor);
		public View newView(Context context, Cursor cursor, ViewGroup parent); 
	}

}
