/*
 * Paints a watermark on this RelativeLayout through WaterMarkDrawCanvasUtils, beneath the children
 * when the chat flag is set and above them otherwise. Callers set the names, start height, show
 * flag and chat flag; onMeasure records the width passed to the helper. No setter requests a
 * redraw, so changes take effect on the next draw pass.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.melvenix.android.util.WaterMarkDrawCanvasUtils;

public class WaterMarkRelativeLayout extends RelativeLayout {

	Paint paint;
	Path path;

	public WaterMarkRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = WaterMarkDrawCanvasUtils.initWaterMarkPain(context);
		if (path == null) {
			path = new Path();
		}
	}

	int windowHeigh = 0;
	int windowWidth = 0;
	private boolean isShowWaterMark = false;
	/**
	 * When true, dispatchDraw draws the watermark before the children and passes an extra true
	 * argument to the helper.
	 */
	private boolean isFromChatActivity = false;
	private String waterMarkCompanyName;// 水印公司名
	private String waterMarkUserName;// 水印用户名
	private int startHeight = 0;// 绘制从第几行开始

	public void setIsFromChatActivity(boolean isFromChatActivity){
		this.isFromChatActivity = isFromChatActivity;
	}
	
	/**
	 * 绘制从第几行开始
	 */
	public void setStartHeight(int startHeight) {
		this.startHeight = startHeight;
	}

	/**
	 * 显示水印
	 */
	public void setIsShowWaterMark(boolean isShow) {
		this.isShowWaterMark = isShow;
	}

	/**
	 * 水印公司名
	 */
	public void setWaterMarkCompanyName(String waterMarkCompanyName) {
		this.waterMarkCompanyName = waterMarkCompanyName;
	}

	/**
	 * 水印用户名
	 */
	public void setWaterMarkUserName(String waterMarkUserName) {
		this.waterMarkUserName = waterMarkUserName;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		windowHeigh = this.getMeasuredHeight();
		// 0 until the first measure pass.
		windowWidth = this.getMeasuredWidth();
	}

	/**
	 * 聊天界面中水印绘制在子视图下方,其他情况绘制在子视图上方
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		
		// Order is the point here: in the chat case the watermark goes down first so children
		// drawn afterwards can cover it; otherwise the children draw first and the watermark sits
		// on top of them.
		if(isFromChatActivity){
			if (isShowWaterMark) {
				WaterMarkDrawCanvasUtils.DrawWaterMark(getContext(), canvas, paint,
						path, waterMarkCompanyName, waterMarkUserName, windowWidth,
						startHeight,true);
			}
			super.dispatchDraw(canvas);
		}else{
			super.dispatchDraw(canvas);
			if (isShowWaterMark) {
				WaterMarkDrawCanvasUtils.DrawWaterMark(getContext(), canvas, paint,
						path, waterMarkCompanyName, waterMarkUserName, windowWidth,
						startHeight);
			}
		}
		
	}
}
