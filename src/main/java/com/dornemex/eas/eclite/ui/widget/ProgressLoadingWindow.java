/*
 * A transparent, full-width, non-focusable popup that shows the loading layout and closes itself
 * three seconds after each show. Every show override calls delayDismiss, which posts a delayed
 * task that messages the handler, and the handler then dismisses the window.
 */
package com.dornemex.eas.eclite.ui.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.dornemex.eas.eclite.ui.R;

public class ProgressLoadingWindow extends PopupWindow {
	private Activity context;
	private LayoutInflater mLayoutInflater;
	/**
	 * The handler is tied to the looper of the thread that builds the window, so dismiss runs on
	 * that thread.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			dismiss();
		}
	};

	public ProgressLoadingWindow(Activity context) {
		super(context);
		this.context = context;
		setHeight(LayoutParams.WRAP_CONTENT);
		setWidth(LayoutParams.FILL_PARENT);
		setFocusable(false);
		setTouchable(true);
		setOutsideTouchable(false);
		ColorDrawable dw = new ColorDrawable(0x00);
		this.setBackgroundDrawable(dw);
		mLayoutInflater = LayoutInflater.from(context);
		View view = mLayoutInflater.inflate(R.layout.loading, null);
		setContentView(view);
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		super.showAsDropDown(anchor, xoff, yoff);
		delayDismiss();
	}

	@Override
	public void showAsDropDown(View anchor) {
		super.showAsDropDown(anchor);
		delayDismiss();
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		delayDismiss();
	}

	/**
	 * Each call schedules its own dismissal. If the window is shown twice one second apart, two
	 * dismissals are posted, and the earlier one closes the window 3000 ms after the first show.
	 */
	public void delayDismiss()
	{
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(0);
			}
		}, 3000);
	}
}
