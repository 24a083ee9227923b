/*
 * ListView that hands each touch event to an OnTouchListener before normal dispatch; by default
 * that listener forwards to PopupWindowGrid.onTouch. The listener's return value is ignored, so it
 * can observe events but not consume them. setMyTouchEvent replaces it, and passing null turns it
 * off.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.melvenix.android.dailog.PopupWindowGrid;

public class MyTouchListView extends ListView {

	private OnTouchListener myTouchEvent = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return PopupWindowGrid.onTouch(v, event);
		}
	};

	public MyTouchListView(Context context) {
		super(context);
	}

	public MyTouchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyTouchListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setMyTouchEvent(OnTouchListener myTouchEvent) {
		this.myTouchEvent = myTouchEvent;
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(myTouchEvent != null){
			myTouchEvent.onTouch(this, ev);
		}
		return super.dispatchTouchEvent(ev);
	}
}
