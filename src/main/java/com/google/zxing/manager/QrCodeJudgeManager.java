/*
 * Decodes a QR code from an image file in a task started by the constructor, then reports the
 * decoded text through the callback stored by startOperateQrCode. That callback must be attached
 * before the task completes. Images that fail to load or hold no code still report success, with
 * empty text.
 */
package com.google.zxing.manager;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.google.zxing.encoding.EncodeUtils;
import com.google.zxing.qrinterface.IQrCodeManager;
import com.google.zxing.qrinterface.IQrCodeResultCallBack;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;

/**
 * 判断是否是二维码管理者
 *
 */
public class QrCodeJudgeManager implements IQrCodeManager{
	
	Context context;
	String filePath;
	public IQrCodeResultCallBack callBack;
	
	public QrCodeJudgeManager(Context context,String filePath){
		this.context = context;
		this.filePath = filePath;
		judgeQrCode(filePath);
	}
	
	@Override
	public void startOperateQrCode(IQrCodeResultCallBack resultCallBack){
		callBack = resultCallBack;
	}
	
    private void judgeQrCode(final String filePath){
    	
    	TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<String>() {

    		// Stays empty when the bitmap cannot be loaded or no code is found, so callers treat
    		// empty text as "not a QR code" rather than as a failure.
    		String result_text = "";
    		
			@Override
			public void success(String data) {
				callBack.onResultSuccess(QrCodeTaskManager.QRCODE_JUDGE, result_text);
			}
			
			@Override
			public void run(String data) throws AbsException {
				
				Bitmap bitmap = ImageUtils.getSuitableBigBitmap(context, filePath);
				
				if(bitmap!=null){
					Result rawResult = EncodeUtils.handleQRCodeFormBitmap(bitmap);
					if (rawResult != null){
						result_text = rawResult.getText();
					}else{
						result_text = "";
					}
					// Frees the pixel memory once decoding is done; the bitmap is not used after
					// this.
					bitmap.recycle();
				}
			}
			
			@Override
			public void fail(String data, AbsException exception) {
				callBack.onResultFail(exception.getMessage());
			}
		});
	}
}
