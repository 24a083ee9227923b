/*
 * Decodes a QR code from an Android Bitmap with ZXing. The pixels are copied into an ARGB int
 * array, wrapped as an RGBLuminanceSource, binarized by HybridBinarizer and passed to QRCodeReader
 * with UTF-8 and try-harder hints. A null bitmap returns null, and so does any ReaderException,
 * such as no code being found or a failed checksum.
 */
package com.dornemex.eas.eclite.ui;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Hashtable;

/**
 * 从图片中识别二维码
 */
public class DecodeImage {

    /**
     * @return 识别结果，图片为空或不含二维码时返回null
     */
    public static Result handleQRCodeFormBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // One int per pixel, so a 640x480 bitmap needs 307,200 entries; passing width as the
        // stride packs the rows with no gaps.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new QRCodeReader().decode(binaryBitmap, hints);
        } catch (ReaderException e) {
            return null;
        }
    }
}
