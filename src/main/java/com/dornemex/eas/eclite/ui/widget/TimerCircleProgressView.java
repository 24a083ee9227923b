/*
 * Draws a circular countdown: a full ring in one colour, with a second arc drawn clockwise from
 * the top that grows as time elapses, and the remaining time as mm:ss text in the centre.
 * setDuration converts seconds to milliseconds and starts a CountDownTimer ticking every 100 ms.
 * Each tick posts the remaining milliseconds to a Handler, which stores them through setProgress
 * and triggers a redraw. onDraw derives both the arc sweep and the label from mDuration and
 * mCurrentPosition. When the timer ends, the registered TimerFinishCallBack, if one is set, is
 * notified.
 */
package com.dornemex.eas.eclite.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dornemex.eas.eclite.ui.R;
import com.dornemex.eas.eclite.ui.utils.DensityUtil;

import java.text.SimpleDateFormat;

public class TimerCircleProgressView extends ImageView {

	private TimerFinishCallBack callback;

	/**
	 * Total time in milliseconds, because setDuration multiplies its seconds by 1000. It stays
	 * zero until a duration is set, and onDraw then stops after the background ring.
	 */
	private int mDuration;
	/**
	 * Remaining milliseconds as last reported by a timer tick; both the sweep and the label in
	 * onDraw come from this value.
	 */
	private int mCurrentPosition;
	private int mSecondaryPosition;
	/**
	 * Ticks arrive as empty messages whose what field carries the remaining milliseconds. This
	 * Handler is bound to the Looper of the thread that built the view, and it applies those
	 * values as progress there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			TimerCircleProgressView.this.setProgress(msg.what, 100);
		}
	};

	private RectF mRectf;

	/**
	 * One stroke width is shared by all three paints. onDraw insets the oval by half of it so the
	 * stroke is not clipped at the view edges.
	 */
	private float mStrokeWidth = 8;

	private Paint pt = new Paint();

	private SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");

	private CountDownTimer countDownTimer = null;

	public TimerCircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mBackground = new Paint(Paint.ANTI_ALIAS_FLAG);
		mBackground.setStyle(Paint.Style.STROKE);
		mBackground.setStrokeWidth(mStrokeWidth);
		mBackground.setColor(Color.TRANSPARENT);

		mSecondaryProgress = new Paint(Paint.ANTI_ALIAS_FLAG);
		mSecondaryProgress.setStyle(Paint.Style.STROKE);
		mSecondaryProgress.setStrokeWidth(mStrokeWidth);
		mSecondaryProgress.setColor(getResources().getColor(R.color.first_progress_color));

		mProgress = new Paint(Paint.ANTI_ALIAS_FLAG);
		mProgress.setStyle(Paint.Style.STROKE);
		mProgress.setStrokeWidth(mStrokeWidth);
		mProgress.setColor(getResources().getColor(R.color.second_progress_color));

		mRectf = new RectF();

		pt.setStyle(Paint.Style.FILL);
		pt.setTypeface(null); 
		pt.setShader(null);
		pt.setFakeBoldText(true);  
		pt.setTextSize(DensityUtil.dip2px(context, context.getResources().getDimensionPixelSize(R.dimen.timer_text_size)));
		pt.setAntiAlias(true); 
		pt.setUnderlineText(false); 
		pt.setColor(getResources().getColor(R.color.list_item_dept));
	}

	public interface TimerFinishCallBack {

		void finish();
	}

	public TimerFinishCallBack getCallback() {
		return callback;
	}

	public void setCallback(TimerFinishCallBack callback) {
		this.callback = callback;
	}

	// 整个圆的画笔
	private Paint mBackground;
	private Paint mSecondaryProgress;
	private Paint mProgress;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The oval is inset by half the stroke on every side, so a 200x200 view gives a rect from
		// 4 to 196.
		mRectf.set(0 + mStrokeWidth / 2, 0 + mStrokeWidth / 2, getWidth() - mStrokeWidth / 2, getHeight() - mStrokeWidth / 2);

		canvas.drawOval(mRectf, mBackground);

		// Without a duration the sweep below would divide by zero, so only the background is
		// drawn.
		if (mDuration == 0)
			return;

		// 计算文字x坐标
		int iTextPosX = (int) mRectf.right - (int) (pt.measureText(formatter.format(mCurrentPosition / 1000)));
		int iTextPosY = (int) mRectf.bottom + (int) (-pt.ascent()) - getTextHeight();

		iTextPosX -= ((int) mRectf.width() >> 1) - ((int) (pt.measureText(formatter.format(mCurrentPosition / 1000))) >> 1);
		iTextPosY -= ((int) mRectf.height() >> 1) - (getTextHeight() >> 1);

		canvas.drawArc(mRectf, 270, 360, false, mSecondaryProgress);
		// The sweep is remaining time over total scaled to 360 and computed in int math. With
		// 30000 ms total and 7500 ms left, (30000 - 7500) * 360 / 30000 = 270 degrees. The product
		// stays within int range for durations up to 5,965,232 ms.
		canvas.drawArc(mRectf, 270, ((mDuration - mCurrentPosition) * 360 / mDuration), false, mProgress);
		// SimpleDateFormat treats the int as milliseconds, so 75000 prints 01:15.
		canvas.drawText(formatter.format(mCurrentPosition), iTextPosX, iTextPosY, pt);
	}

	private int getTextHeight() {
		// ascent is negative, so negating it and adding descent gives the full line height.
		return (int) (-pt.ascent() + pt.descent());
	}

	//设置总时间长度， 单位 秒
	public void setDuration(int duration) {
		// Converts seconds to milliseconds and starts the countdown right away.
		mDuration = duration * 1000;
		start(mDuration, 100);
	}
	
	private void start(long alltime , final long Interval) {
		// Position 0 gives a full 360-degree arc until the first tick replaces it.
		setProgress(0 , 100);
		// The timer runs one interval longer than the duration. Because each tick subtracts that
		// interval again, the first tick reports roughly the full duration: about 30100 - 100 =
		// 30000 for a 30 s timer.
		countDownTimer = new CountDownTimer(alltime + Interval, Interval) {

			@Override
			public void onTick(long millisUntilFinished) {
				handler.sendEmptyMessage((int)(millisUntilFinished - Interval));
			}

			@Override
			public void onFinish() {
				// The callback is optional; with none set, finishing only stops the ticks.
				if (callback != null) {
					callback.finish();
				}
			}
		};
		countDownTimer.start();
	}
	
	private void stop(){
		if(countDownTimer != null){
			countDownTimer.cancel();
		}
	}
	
	public void setProgress(int progress){
		mCurrentPosition = progress;

		// A value above the duration is stored but does not trigger a redraw.
		if (mCurrentPosition <= mDuration) 
			invalidate();
	}

	public int getDuration() {
		return mDuration;
	}

	public int getProgress() {
		return mCurrentPosition;
	}
	
	public void setProgress(int progress, int secondaryProgress) {
		mCurrentPosition = progress;
		mSecondaryPosition = secondaryProgress;

		if (mCurrentPosition <= mDuration) 
			invalidate();
	}
}
