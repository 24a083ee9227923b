package com.google.zxing.qrinterface;

/**
 * 二维码操作（生成、识别、扫描结果处理）的结果回调
 */
public interface IQrCodeResultCallBack {

    /**
     * @param operateType 操作类型，见 QrCodeTaskManager 的 QRCODE_* 常量
     * @param data        结果：生成的图片、识别出的文字等
     */
    void onResultSuccess(int operateType, Object data);

    /**
     * A failure carries only a message and no operation type.
     */
    void onResultFail(String data);
}
