/*
 * Shows a contact card (title, name, department, job, photo) built from one layout, either as a
 * Toast or as a draggable overlay window added through WindowManager. All state is static, and the
 * label and image fields point at whichever view creatToast or createFloatToast inflated last, so
 * the add* setters must run after one of them and update only that copy. The Toast path is
 * creatToast, then show, then cancel. The overlay path is createFloatToast then showFloatToast;
 * drags reposition the card, and a horizontal swipe or the cancel button calls cancelFloatToast.
 */
package com.dornemex.eas.eclite.support.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.utils.DensityUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

public class PhoneWindowManager {
	public static Toast mToast = null;
	private static View contentView;
	private static TextView titleView;
	private static TextView tvTextToast_name;
	private static TextView tvTextToast_department;
    private static TextView tvTextToast_job;
    private static Button ring_call_cancel;
	public static ImageView imageView;
	private static Handler mHandler = null;
	/**
	 * When true, show re-posts the toast every 3 seconds until cancel is called, instead of
	 * showing it once.
	 */
	private static boolean mAllways = false;
	private static WindowManager wm;
	private static WindowManager.LayoutParams wmParams;
	/**
	 * Touch point inside the view at ACTION_DOWN, taken from getX/getY rather than raw screen
	 * coordinates, and reset to 0 on ACTION_UP.
	 */
	private static int mLastX, mLastY;
    static boolean isCountXY = false;
    static boolean isMove = false;
    static boolean isDestroy = false;
    /**
     * Offset between the first ACTION_MOVE raw point and the down point, computed once while
     * isCountXY is false; onDrag subtracts it so the window moves by the distance from that first
     * move point.
     */
    private static int xtox;
    private static int ytoy;
    /**
     * Raw point where the current drag started; 0 means no start is recorded yet, which the swipe
     * checks test with moveX > 0.
     */
    private static int moveX = 0;
    private static int moveY = 0;


    public static void creatToast(Context context, boolean allways) {
		mAllways = allways;
		if (mAllways) {
			// The handler is created only for the repeating case, and show and cancel use it only
			// when mAllways is true.
			mHandler = new Handler(context.getMainLooper());
		}
		mToast = new Toast(context);
		mToast.setDuration(Toast.LENGTH_LONG);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.xt_custom_toast,null);
		mToast.setView(layout);	
		titleView = (TextView) mToast.getView().findViewById(R.id.tvTitleToast);
		tvTextToast_name = (TextView) mToast.getView().findViewById(R.id.tvTextToast_name);
		tvTextToast_department = (TextView) mToast.getView().findViewById(R.id.tvTextToast_department);
		tvTextToast_job = (TextView) mToast.getView().findViewById(R.id.tvTextToast_job);
		ring_call_cancel = (Button) mToast.getView().findViewById(R.id.ring_call_cancel);	
		imageView = (ImageView) mToast.getView().findViewById(R.id.tvImageToast);
	}
	

	public static void addTitleView(String StrTitle) {
		titleView.setText(StrTitle);
	}

	public static void addTextViewName(String StrText) {
		tvTextToast_name.setText(StrText);
		tvTextToast_name.setVisibility((StringUtils.isBlank(StrText) ? View.GONE
				: View.VISIBLE));
	}
	
	public static void addTextViewDepartment(String StrText) {
		tvTextToast_department.setText(StrText);
		tvTextToast_department
				.setVisibility((StringUtils.isBlank(StrText) ? View.GONE
						: View.VISIBLE));
	}
    public static void addTextViewjob(String StrText) {
        tvTextToast_job.setText(StrText);
        tvTextToast_job
                .setVisibility((StringUtils.isBlank(StrText) ? View.GONE
                        : View.VISIBLE));
    }

	public static void addImageView(Bitmap photo) {
		imageView.setImageBitmap(photo);
	}
	
	public static void setImageResource(int resId) {
		imageView.setImageResource(resId);
	}


	public void setText(String StrTitle, String StrText) {
		mToast.setText(StrTitle + "\n" + StrText);
	}


	public static void show() {
		if (mAllways) {
			// Posting the runnable starts a loop that keeps re-showing the toast until cancel
			// removes it.
			mHandler.post(mToastThread);
		} else {
			mToast.show();
		}
	}
	
	private static Runnable mToastThread = new Runnable() {
		public void run() {
			mToast.show();
			// Re-queues itself, so the toast is shown again every 3000 ms.
			mHandler.postDelayed(mToastThread, 3000);
		}
	};

	public static void cancel() {
		if (mAllways) {
			// Removing the pending callback first keeps the loop from showing the toast again
			// after it is hidden; non-repeating toasts are left to time out.
			mHandler.removeCallbacks(mToastThread);
			mToast.cancel();
		}
	}

	public static void  createFloatToast(Context context){
        isDestroy = false;
        isMove = false;
		wm= (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		wmParams = new WindowManager.LayoutParams();
		
		// API 19 and later use the toast window type, and older versions fall back to the phone
		// overlay type.
		if (Build.VERSION.SDK_INT >= 19) {  //Android 4.4  19

            /**
             * 所有非应用自身的Window类型都用以下方式
             * 包括Toast
             * 系统Alert
             * 等等.
             */
			wmParams.type = LayoutParams.TYPE_TOAST;
		} else {	
			wmParams.type = LayoutParams.TYPE_PHONE;
		}
        // Not focusable leaves key input with the window underneath, and not touch modal lets
        // touches outside the card reach other windows.
        wmParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;    //不能获取输入焦点 能接受触屏   能接受其他区域事件
		
		wmParams.gravity =Gravity.TOP;

        // Places the card 80 dp below the top; onDrag and onDragMove add the same 80 dp so the
        // vertical position keeps that offset while dragging.
        wmParams.y = DensityUtil.dip2px(context, 80);

		 wmParams.format = PixelFormat.TRANSLUCENT;

        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;	
        wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		contentView = inflater.inflate(R.layout.xt_custom_toast,null);
		contentView.setOnTouchListener(new OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                final int x = (int) event.getRawX();
                final int y = (int) event.getRawY();
                // Events whose raw point equals the stored down point are skipped, but the touch
                // is consumed either way.
                if((x - mLastX) != 0 || (y - mLastY) != 0 ){
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mLastX = (int)event.getX();
                            mLastY = (int)event.getY();

                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (!isCountXY) {  //是否计算过了
                                //第一次记录最后触摸的点
                                xtox = x - mLastX;
                                ytoy = y - mLastY;
                                isCountXY = true;
                            }
                            if(!isMove){       //是否移动过
                                //记录一开始移动位置点
                                moveY = y;
                                moveX = x;
                            }
                            isMove = true;
                            onDrag(x, y, context);
                            // A short, nearly level horizontal movement fades the card: for
                            // example, 30 px right of the start with under 10 px of vertical
                            // change gives alpha 0.70 in onDragMove.
                            if(moveX > 0 && Math.abs(x - moveX) <= 100 && Math.abs(y - moveY) < 10) {  //判断移动距离 <= 100 和 Y 轴 移动范围
                                onDragMove(x,y,context, Math.abs(x - moveX));
                            }
                            //判断是否浮动吧删除掉
                            if(moveX > 0 && Math.abs(x - moveX) >= 100 && Math.abs(y - moveY) < 10) {
                                isDestroy = true;
                                cancelFloatToast();
                            }

                            break;
                        case MotionEvent.ACTION_UP:
                            // Clears the drag start so the next gesture records a fresh moveX and
                            // moveY.
                            mLastX = 0;
                            mLastY = 0;
                            isMove = false;
                            if (!isMove){
                                moveY = 0;
                                moveX = 0;
                            }
                            if (!isDestroy){
                                // Restores the drag opacity after release unless the swipe already
                                // removed the window.
                                wmParams.alpha = 0.86f;
                                wm.updateViewLayout(contentView, wmParams);
                            }
                            break;
                        default:
                            break;
                    }
                    return true;
                }
                return true;
            }});

		titleView = (TextView) contentView.findViewById(R.id.tvTitleToast);
		tvTextToast_name = (TextView) contentView.findViewById(R.id.tvTextToast_name);
		tvTextToast_department = (TextView) contentView.findViewById(R.id.tvTextToast_department);
        tvTextToast_job = (TextView) contentView.findViewById(R.id.tvTextToast_job);
		imageView = (ImageView) contentView.findViewById(R.id.tvImageToast);
        ring_call_cancel = (Button) contentView.findViewById(R.id.ring_call_cancel);
        // The cancel button removes the overlay the same way a swipe does.
        ring_call_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelFloatToast();
            }
        });
	}

	 public static void showFloatToast(){
	 	if(contentView!=null){
	 		// Does nothing after cancelFloatToast has cleared contentView, until createFloatToast
	 		// runs again.
	 		wm.addView(contentView, wmParams);
	 	}
	 }
	 
	
	public static void onDrag(int x,int y, Context context) {
		if(contentView!=null){
			wmParams.alpha=0.86f;
			// The new position is the drag distance from the first move point plus the view's left
			// edge; for example, a first move at raw x 300 and a current x of 340 with left 0
			// gives x = 40.
			wmParams.x = x - mLastX - xtox + contentView.getLeft();    //移动的位置的一开始的点
			wmParams.y = y - mLastY - ytoy + contentView.getTop() + DensityUtil.dip2px(context, 80);
			
			wm.updateViewLayout(contentView, wmParams);
		}
	}

    public static void onDragMove(int x,int y, Context context, int mMoveX) {
        // Opacity drops one percent per pixel of horizontal travel: mMoveX 30 gives 30 * 0.01 =
        // 0.30, so alpha is 0.70.
        float alpha = 1.0f - (float)(mMoveX % 100 * 0.01);
        wmParams.alpha = alpha;
            wmParams.x = x - mLastX - xtox + contentView.getLeft();
            wmParams.y = y - mLastY - ytoy + contentView.getTop() + DensityUtil.dip2px(context, 80);

            wm.updateViewLayout(contentView, wmParams);
    }
	 
	public static void cancelFloatToast(){
		if(wm!=null){
			// Nulling wm turns later calls into no-ops, and nulling contentView stops
			// showFloatToast and onDrag until the overlay is rebuilt.
			wm.removeView(contentView);
			contentView=null;
			wm=null;
		}
	}
	 
}
