/*
 * While merge mode is on, intercepts every touch so this layout handles it and children receive
 * none; otherwise touches follow the normal LinearLayout path.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ChatMsgBubbleView extends LinearLayout {

	private boolean isMergeMode = false;

	public ChatMsgBubbleView(Context context) {
		super(context);
	}

	public ChatMsgBubbleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIsMergeMode(boolean isMergeMode) {
		this.isMergeMode = isMergeMode;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isMergeMode) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

}
