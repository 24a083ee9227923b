/*
 * Decodes a code from a whole Bitmap in one pass with zxing. The ARGB pixels are copied into an
 * array, wrapped as a luminance source, binarized and handed to a fresh MultiFormatReader.
 */
package com.google.zxing.encoding;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码图片工具：从图片中识别二维码（zxing core）
 */
public class EncodeUtils {

    /**
     * 识别图片中的二维码（或其它条码）
     *
     * @return 识别结果，图片中没有码时返回 null
     */
    public static Result handleQRCodeFormBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        // This needs width*height ints at once; for example 1080x1920 gives about 2 million ints,
        // or roughly 8 MB.
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);

        // There is no POSSIBLE_FORMATS hint, so every format the reader supports is tried.
        // TRY_HARDER spends more time for better accuracy on a still image.
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        MultiFormatReader reader = new MultiFormatReader();
        try {
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (NotFoundException e) {
            return null;
        }
    }
}
