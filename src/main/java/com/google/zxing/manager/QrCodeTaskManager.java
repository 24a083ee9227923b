/*
 * Maps an operation code to the IQrCodeManager that performs it. Each manager starts its work in
 * its constructor, so a caller only needs to call startOperateQrCode on the returned object to
 * receive the outcome. The create overloads build a generator directly instead of going through
 * the code switch.
 */
package com.google.zxing.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.google.zxing.qrinterface.IQrCodeManager;

/**
 * 管理二维码相关的任务启动以及回调
 */

public class QrCodeTaskManager {
	
	//扫描结果
	public static final int QRCODE_SCAN_RESULT = 2;
	
	//扫描本地图片
	public static final int QRCODE_SCAN_LOCAL = 3;
	
	//判断是否是二维码
	public static final int QRCODE_JUDGE = 4;
	
	//生成二维码
	public static final int QRCODE_CREATE = 1;
	
	/**
	 * 获取当前想要处理二维码的类型的管理类,不区分业务
	 * @param context
	 * @param operType
	 * @param result
	 * @return
	 */
	public static IQrCodeManager getCurrentOperType(Context context,int operType,String result){
		
		// Codes with no case here, QRCODE_CREATE included, leave manager null and return it.
		IQrCodeManager manager = null;
		
		switch (operType) {
		case QRCODE_SCAN_RESULT:
			// An empty tag is passed as the source type, unlike the overload below, which forwards
			// the caller's tag.
			manager = new QrCodeScanResultManager(result,context,"");
			break;
		case QRCODE_SCAN_LOCAL:
			manager = new QrCodeScanLocalManager(context,result,"");
			break;
		case QRCODE_JUDGE:
			manager = new QrCodeJudgeManager(context,result);
			break;
		default:
			break;
		}
		return manager;
	}
	
	/**
	 * 获取当前想要处理二维码的类型的管理类,区分业务
	 * @param context
	 * @param operType
	 * @param result
	 * @return
	 */
	public static IQrCodeManager getCurrentOperType(Context context,int operType,String result,String isFromType){
		
		IQrCodeManager manager = null;
		
		switch (operType) {
		case QRCODE_SCAN_RESULT:
			manager = new QrCodeScanResultManager(result,context,isFromType);
			break;
		case QRCODE_SCAN_LOCAL:
			manager = new QrCodeScanLocalManager(context,result,isFromType);
			break;
		case QRCODE_JUDGE:
			// The judge manager takes no business tag, so isFromType is not used for this code.
			manager = new QrCodeJudgeManager(context,result);
			break;
		default:
			break;
		}
		return manager;
	}
	
	public static IQrCodeManager getCreateQrImageEngineer(Context context,int QR_WIDTH,int QR_HEIGHT,String QR_URL,Bitmap icon){
		// Generation begins inside this constructor, so the caller should attach its callback
		// right away.
		IQrCodeManager manager = new QrCodeCreateManager(context,QR_WIDTH,QR_HEIGHT,QR_URL,icon);
		return manager;
	}
	
	public static IQrCodeManager getCreateQrImageEngineer(Context context,String QR_URL,Bitmap icon){
        IQrCodeManager manager = new QrCodeCreateManager(context,QR_URL,icon);
        return manager;
    }
	
	public static IQrCodeManager getCreateQrImageEngineer(Context context,int QR_WIDTH,int QR_HEIGHT,String QR_URL,Drawable icon){
		IQrCodeManager manager = new QrCodeCreateManager(context,QR_WIDTH,QR_HEIGHT,QR_URL,icon);
		return manager;
	}
}
