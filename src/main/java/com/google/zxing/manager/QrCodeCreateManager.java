/*
 * Encodes a string into a QR code bitmap in a task started from each constructor, optionally
 * painting an icon into the centre, and reports the bitmap or an error message through a callback.
 * startOperateQrCode only stores that callback, and the task's success and fail handlers read it.
 * It must therefore be attached before the task finishes. The task's run step keeps its bitmap in
 * a field of the runnable so that the success handler can pass it on.
 */
package com.google.zxing.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrinterface.IQrCodeManager;
import com.google.zxing.qrinterface.IQrCodeResultCallBack;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.Utils;

import java.util.Hashtable;

/**
 * 二维码生成管理者
 *
 */
public class QrCodeCreateManager implements IQrCodeManager{

	private Bitmap bitmap;
	private String url;
	private String qrWidth;
	private String qrHeight;
	
	/**
	 * Set by startOperateQrCode and read by the task's success and fail handlers.
	 */
	private IQrCodeResultCallBack callBack;
	
	/**
	 * 给外界提供的构造方法
	 * @param context
	 * @param QR_WIDTH 生成二维码的宽度
	 * @param QR_HEIGHT 生成二维码的高度
	 * @param QR_URL 二维码的内容
	 * @param icon 放置在二维码中间的图标
	 */
	public QrCodeCreateManager(Context context,int QR_WIDTH,int QR_HEIGHT,String QR_URL,Bitmap icon){
		startCreateQRImage(context,QR_WIDTH,QR_HEIGHT,QR_URL,icon);
	}
	
	public QrCodeCreateManager(Context context,String QR_URL,Bitmap icon){
        // 176 dp is converted to pixels for the current screen density, giving a square code.
        int QR_WIDTH = Utils.dip2px(context, 176);
        int QR_HEIGHT = Utils.dip2px(context, 176);
        startCreateQRImage(context,QR_WIDTH,QR_HEIGHT,QR_URL,icon);
    }
	
	public QrCodeCreateManager(Context context,int QR_WIDTH,int QR_HEIGHT,String QR_URL,Drawable iconDrawable){
		// The cast requires a BitmapDrawable; any other Drawable subclass throws
		// ClassCastException here, before any task is started.
		BitmapDrawable  bitmapDrawable  =  (BitmapDrawable)  iconDrawable; 
        Bitmap  icon  =  bitmapDrawable.getBitmap();  
        startCreateQRImage(context,QR_WIDTH,QR_HEIGHT,QR_URL,icon);
	}
	
	@Override
	public void startOperateQrCode(IQrCodeResultCallBack resultCallBack) {
		callBack = resultCallBack;
	}

	/**
	 * 生成二维码图片
	 * @param context
	 * @param icon
	 */
	private void startCreateQRImage(final Context context,final int QR_WIDTH,final int QR_HEIGHT,final String QR_URL,final Bitmap icon){
		
        TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<String>() {
			
			/**
			 * 生成二维码的结果
			 */
			Bitmap result = null;
            
        	/**
			 * 生成二维码成功
			 */
			@Override
			public void success(String data) {
				// result is null when QR_URL is empty or encoding threw WriterException, because
				// createQrImage returns null in those cases instead of throwing.
				callBack.onResultSuccess(QrCodeTaskManager.QRCODE_CREATE, result);
			}

			/**
			 * 生成二维码中
			 */
			@Override
			public void run(String data) throws AbsException {
				result = createQrImage(context, QR_WIDTH, QR_HEIGHT, QR_URL, icon);
			}

			/**
			 * 生成二维码失败
			 */
			@Override
			public void fail(String data, AbsException exception) {
				callBack.onResultFail("生成二维码失败" + exception.getMessage());
			}
		});
    }
	
	/**
	 * 生成QR图片，返回Bitmap
	 * @param context
	 * @param QR_WIDTH 生成二维码的宽度
	 * @param QR_HEIGHT 生成二维码的高度
	 * @param QR_URL 二维码的内容
	 * @param icon 放置在二维码中间的图标
	 * @return
	 */
	private Bitmap createQrImage(Context context,int QR_WIDTH,int QR_HEIGHT,String QR_URL,Bitmap icon){
        Bitmap QR_bitmap = null;
		try {
	        	// Fully opaque black in ARGB.
	        	int QR_COLOR_BLACK = 0xFF000000;
	            // 判断URL合法性
	            if (QR_URL == null || "".equals(QR_URL) || QR_URL.length() < 1) {
	                return null;
	            }
	            // UTF-8 lets non-ASCII text encode correctly. Level H is the highest error
	            // correction, about 30% recovery, which lets the code still decode with its centre
	            // covered by the icon.
	            Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
	            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");
	            hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
	            QRCodeWriter writer = new QRCodeWriter();

	        	BitMatrix m = writer.encode(QR_URL, BarcodeFormat.QR_CODE, QR_WIDTH,
	                    QR_HEIGHT, hst);

	            // Entries left at 0 are fully transparent in ARGB_8888, so only dark modules and
	            // icon pixels end up visible.
	            int[] pixels = new int[QR_WIDTH * QR_HEIGHT];

	            /**** 记录第一个有效像素点的坐标 ****/
	            boolean firstRecordAlready = true;
	            int mStartX = 0;
	            int mStartY = 0;

	            // 计算图标区域的限制距离
	            int HALF_QR_WIDTH = QR_WIDTH / 2;
	            int HALF_QR_HEIGHT = QR_HEIGHT / 2;
	            int halfICON = 0;
	            if (icon != null) {
	                // Half of the icon's shorter side. The strict comparisons below make the
	                // painted square 2*halfICON-1 pixels wide. For example, with a 352-pixel code
	                // and a 60x80 icon, halfICON is 30 and x runs from 147 to 205.
	                halfICON = Math.min(icon.getWidth(), icon.getHeight()) / 2;
	            }
	            for (int y = 0; y < QR_HEIGHT; y++) {
	                for (int x = 0; x < QR_WIDTH; x++) {

	                    // 在需要添加图标的区域画上图标
	                    if (halfICON > 0 && (x > (HALF_QR_WIDTH - halfICON))
	                            && (x < (HALF_QR_WIDTH + halfICON))
	                            && (y > (HALF_QR_HEIGHT - halfICON))
	                            && (y < (HALF_QR_HEIGHT + halfICON))) {
	                        // This maps code pixel coordinates to icon coordinates. For example,
	                        // x=147 gives icon column 147-176+30=1, so icon row and column 0 are
	                        // never drawn.
	                        pixels[y * QR_WIDTH + x] = icon.getPixel(x - HALF_QR_WIDTH + halfICON, y - HALF_QR_HEIGHT + halfICON);
	                    } else {
	                        // Modules that are not dark are left transparent rather than being
	                        // painted white.
	                        if (m.get(x, y)) {
	                            // 黑色
	                            if (firstRecordAlready) {
	                                mStartX = x;
	                                mStartY = y;
	                                firstRecordAlready = false;
	                            }
	                            pixels[y * QR_WIDTH + x] = QR_COLOR_BLACK;
	                        }
	                    }
	                }
	            }
	            Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
	                    Bitmap.Config.ARGB_8888);
	            bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);

	            // The crop assumes equal margins on each side. For example, a width of 352 with
	            // mStartX 16 gives w = 352-32 = 320. If either start coordinate is 0, the
	            // uncropped bitmap is returned.
	            if (mStartX > 0 && mStartY > 0) {
	                // 宽度
	                int w = QR_WIDTH - 2 * mStartX;
	                // 高度
	                int h = QR_HEIGHT - 2 * mStartY;
	                QR_bitmap = Bitmap.createBitmap(bitmap, mStartX, mStartY, w, h);
	            } else {
	                return bitmap;
	            }
		} catch (WriterException e) {
			// After the exception is logged, QR_bitmap is still null, so null is returned.
			e.printStackTrace();
		}
		return QR_bitmap;
    }
}
