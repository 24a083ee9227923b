/*
 * Detects double taps by timing pairs of ACTION_DOWN events, and calls the registered
 * DoubleClickAction when the second press comes within 500 ms of the first.
 */
package com.dornemex.eas.eclite.ui.widget;

import android.view.MotionEvent;
import android.view.View;

/**
 * 统一封装控件的双击事件
 */
public class OnDoubleClick implements View.OnTouchListener{
	private int clickCount = 0;
	private long firClick = 0;
	private long secClick = 0;
	private DoubleClickAction doubleClickAction;
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			clickCount++;
			// Odd presses open a pair and even presses close it. State resets after every pair
			// whether it fired or not, so two presses 700 ms apart give no callback and the next
			// press starts fresh.
			if(clickCount%2 == 1){
				firClick = System.currentTimeMillis();
			}else if(clickCount%2==0){
				secClick = System.currentTimeMillis();
				if(secClick - firClick < 500 && doubleClickAction != null){
					doubleClickAction.doubleClickCallBack();
				}
				
				clickCount = 0;
				firClick = 0;
				secClick = 0;
			}
		}
		// Returning false leaves the touch unconsumed, so the view's other handling still runs.
		return false;
	}
	
	/**
	 * @return 触发双击事件的回调接口
	 */
	public DoubleClickAction getDoubleClickAction() {
		return doubleClickAction;
	}
	
	/**
	 * @param doubleClickAction -- 触发双击事件的回调接口
	 */
	public void setDoubleClickAction(DoubleClickAction doubleClickAction) {
		this.doubleClickAction = doubleClickAction;
	}
	
	public interface DoubleClickAction{
		public void doubleClickCallBack();
	}
}
