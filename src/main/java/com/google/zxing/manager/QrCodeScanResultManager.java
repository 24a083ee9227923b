/*
 * Runs ScanSuccessUtil on decoded text synchronously in the constructor, records whether that call
 * threw, and replays the outcome once a callback is attached. Because the outcome is already
 * known, startOperateQrCode calls back immediately, whenever it is invoked.
 */
package com.google.zxing.manager;

import android.content.Context;

import com.google.zxing.ScanSuccess.ScanSuccessUtil;
import com.google.zxing.qrinterface.IQrCodeManager;
import com.google.zxing.qrinterface.IQrCodeResultCallBack;

/**
 * 扫描结果的管理者
 *
 */
public class QrCodeScanResultManager implements IQrCodeManager{

	public IQrCodeResultCallBack callBack;
	private Context context;
	private String result;
	ScanSuccessUtil util;
	/**
	 * Holds the exception's message, which can itself be null, and is passed to onResultFail
	 * unchanged.
	 */
	String failException;
	boolean isSuccess = false;
	
	/**
	 * 
	 * @param result
	 * @param context
	 * @param fromType 从哪来的标记
	 */
	public QrCodeScanResultManager(String result,Context context,String fromType){
		this.context = context;
		this.result = result;
		util = new ScanSuccessUtil(context,fromType);
		startDoQRCodeResult(result);
	}
	
	@Override
	public void startOperateQrCode(IQrCodeResultCallBack resultCallBack) {
		callBack = resultCallBack;
		if(isSuccess){
			callBack.onResultSuccess(QrCodeTaskManager.QRCODE_SCAN_RESULT, result);
		}else{
			callBack.onResultFail(failException);
		}
	}
	
	private void startDoQRCodeResult(String result){
		try{
			util.onScanSuccess(result, null);
			// Reached only when onScanSuccess returns without throwing.
			isSuccess = true;
		}catch(Exception e){
			isSuccess = false;
			failException = e.getMessage();
		}
	}
}
