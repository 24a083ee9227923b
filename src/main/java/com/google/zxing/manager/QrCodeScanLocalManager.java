/*
 * Scans a local image file by delegating decoding to the judge manager. It passes any decoded text
 * to ScanSuccessUtil, then forwards the outcome to the callback stored by startOperateQrCode. Work
 * starts in the constructor, so that callback must be attached before decoding completes. A blank
 * file path starts nothing and never calls back.
 */
package com.google.zxing.manager;

import android.content.Context;

import com.google.zxing.ScanSuccess.ScanSuccessUtil;
import com.google.zxing.qrinterface.IQrCodeManager;
import com.google.zxing.qrinterface.IQrCodeResultCallBack;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

/**
 * 扫描本地二维码图片
 *
 */
public class QrCodeScanLocalManager implements IQrCodeManager{

	Context context;
	String filePath;
	ScanSuccessUtil scanSuccessUtil;
	IQrCodeResultCallBack callBack;
	private String isFromType;
	
	/**
	 * 给外界提供的构造方法
	 * @param context
	 * @param filePath 图片路径
	 * @param isFromType 区别业务类型
	 */
	public QrCodeScanLocalManager(Context context,String filePath,String isFromType){
		this.context = context;
		this.filePath = filePath;
		this.isFromType = isFromType;
		// isFromType must be assigned first, because startScanLocalQrCode reads it.
		startScanLocalQrCode(context,filePath);
	}
	
	@Override
	public void startOperateQrCode(IQrCodeResultCallBack resultCallBack) {
		callBack = resultCallBack;
	}
	
	private void startScanLocalQrCode(final Context context,String filePath){
		
		if(!StringUtils.isStickBlank(filePath)){
			QrCodeTaskManager.getCurrentOperType(context,QrCodeTaskManager.QRCODE_JUDGE,filePath,isFromType).startOperateQrCode(new IQrCodeResultCallBack() {
				
				@Override
				public void onResultSuccess(int operateType, Object data) {
					// The judge manager reports empty text when the image holds no QR code.
					if(!StringUtils.isStickBlank(data.toString())){
						// A blank tag falls back to IS_FROM_SCAN_LOCAL_IMAGE as the source passed
						// to ScanSuccessUtil.
						if(StringUtils.isStickBlank(isFromType)){
							scanSuccessUtil = new ScanSuccessUtil(context,"IS_FROM_SCAN_LOCAL_IMAGE");
						}else{
							scanSuccessUtil = new ScanSuccessUtil(context,isFromType);
						}
						scanSuccessUtil.onScanSuccess(data.toString(), null);
						callBack.onResultSuccess(QrCodeTaskManager.QRCODE_SCAN_LOCAL, data);
					}else{
						ToastUtils.showMessage(context, "当前图片不是二维码图片");
						// A non-QR image is still reported through onResultSuccess, with the
						// message as data, so callers must check the data to tell the two cases
						// apart.
						callBack.onResultSuccess(QrCodeTaskManager.QRCODE_SCAN_LOCAL, "当前图片不是二维码图片");
					}
				}
				
				@Override
				public void onResultFail(String data) {
					callBack.onResultFail(data);
				}
			});
		}
	}

}
