/*
 * Starts a QR code operation and reports its outcome to the given callback.
 */
package com.google.zxing.qrinterface;

/**
 * 一种二维码操作：开始执行，结果交给回调
 */
public interface IQrCodeManager {

    void startOperateQrCode(IQrCodeResultCallBack resultCallBack);
}
