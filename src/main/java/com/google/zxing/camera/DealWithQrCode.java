/*
 * Receives decoded text from a camera scan and hands it to the scan-result manager from
 * QrCodeTaskManager, passing along the business-type tag given at construction. A failed scan is
 * ignored, a failed result only shows a toast, and a successful result needs no further action
 * here.
 */
package com.google.zxing.camera;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.manager.QrCodeTaskManager;
import com.google.zxing.qrinterface.IQrCodeResultCallBack;
import com.melvenix.android.util.ToastUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 处理扫描结果
 *
 */
public class DealWithQrCode implements PreviewCallback.ScanResult{
	
	private boolean vibrate;
	private Context context;
	/**
	 * Stays null when the one-argument constructor is used, and is then passed on to the manager
	 * as null.
	 */
	private String isFromType;
	
	public DealWithQrCode(Context context) {
		this.context = context;
		vibrate = true;
	}
	
	public DealWithQrCode(Context context,String isFromType) {
		this.context = context;
		this.isFromType = isFromType;
		vibrate = true;
	}

	@Override
	public void onScanSuccess(String rawResult, Bitmap barcode) {
        decodeTheQrImageText(rawResult);
	}
	
	@Override
	public void onScanFail() {
		
	}
	

	@Override
	public List<BarcodeFormat> getBarCodeFormat() {
		// Every format ZXing defines is accepted, so the scanner is not limited to QR codes.
		return Arrays.asList(BarcodeFormat.values());
	}
   
	
	/**
	 * 处理二维码扫描结果
	 */
    private void decodeTheQrImageText(final String qrdoceText){
    	
    	// The scan-result manager handles the text inside its constructor and replays the outcome
    	// as soon as startOperateQrCode attaches this callback, so the callback fires right away.
    	QrCodeTaskManager.getCurrentOperType(context, QrCodeTaskManager.QRCODE_SCAN_RESULT, qrdoceText,isFromType).startOperateQrCode(new IQrCodeResultCallBack() {
			
			@Override
			public void onResultSuccess(int operateType, Object data) {
			}
			
			@Override
			public void onResultFail(String data) {
				ToastUtils.showMessage(context, "二维码解析失败");
			}
		});
    }
}
