/*
 * Decodes camera preview frames with zxing on one background thread and reports the outcome on the
 * main thread. onPreviewFrame reads the preview size, rotation and framing rect on the camera
 * thread, then posts the frame to the decode thread that decodeHandler creates on first use.
 * decode turns the luminance plane upright, crops it to the rect and runs the shared reader. A
 * miss asks CameraManager for another frame, so frames keep coming only until something is found.
 * A hit posts the text and a grayscale thumbnail to ScanResult and requests nothing more. quit
 * stops the decode thread, and a later frame starts a new one.
 */
package com.google.zxing.camera;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 摄像头预览帧回调：在后台线程用 zxing 识别扫描框内的图像，识别到后在界面线程交给 ScanResult；
 * 没识别到就再要下一帧
 */
public class PreviewCallback implements Camera.PreviewCallback {

    /**
     * 扫描结果的处理者
     */
    public interface ScanResult {
        /**
         * @param rawResult 码的内容
         * @param barcode   扫描框内的灰度图
         */
        void onScanSuccess(String rawResult, Bitmap barcode);

        /** 摄像头没有给出预览数据 */
        void onScanFail();

        /** 要识别的码制 */
        List<BarcodeFormat> getBarCodeFormat();
    }

    private final CameraManager mCameraManager;
    private final ScanResult mScanResult;
    /**
     * Built once with the hints set in the constructor and reused for every frame; after
     * construction it is only used inside decode.
     */
    private final MultiFormatReader mReader = new MultiFormatReader();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until the first frame and again after quit; it is read and written only under this
     * object's lock.
     */
    private Handler mDecodeHandler;

    PreviewCallback(CameraManager cameraManager, ScanResult scanResult) {
        mCameraManager = cameraManager;
        mScanResult = scanResult;
        // POSSIBLE_FORMATS limits decoding to the formats the ScanResult asks for, and that list
        // is taken from it once, at construction.
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, scanResult.getBarCodeFormat());
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        mReader.setHints(hints);
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera camera) {
        // A null buffer means the camera gave no data. The failure is reported on the main thread
        // and no new frame is requested, so scanning stops here.
        if (data == null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mScanResult.onScanFail();
                }
            });
            return;
        }
        // Size, rotation and rect are read here on the camera thread and captured by the Runnable,
        // so decode gets the values that were current for this frame.
        final Camera.Size size = camera.getParameters().getPreviewSize();
        final int rotation = mCameraManager.getCameraRotation();
        final Rect rect = mCameraManager.getFramingRectInPreview(size.width, size.height);
        decodeHandler().post(new Runnable() {
            @Override
            public void run() {
                decode(data, size.width, size.height, rotation, rect);
            }
        });
    }

    /**
     * Creates the decode thread on first use. It is synchronized with quit so that a frame and a
     * quit cannot race on the field.
     */
    private synchronized Handler decodeHandler() {
        if (mDecodeHandler == null) {
            HandlerThread thread = new HandlerThread("QrDecode");
            thread.start();
            mDecodeHandler = new Handler(thread.getLooper());
        }
        return mDecodeHandler;
    }

    void quit() {
        synchronized (this) {
            if (mDecodeHandler != null) {
                // Quitting the looper ends the thread, and messages still queued are dropped.
                // Clearing the field lets the next frame start a fresh thread.
                mDecodeHandler.getLooper().quit();
                mDecodeHandler = null;
            }
        }
    }

    private void decode(byte[] data, int width, int height, int rotation, Rect rect) {
        // 只用亮度（Y）平面，按显示方向转正
        byte[] luminance = data;
        int w = width;
        int h = height;
        // Only the first width*height bytes, the Y plane, are read. For 90 and 270 the plane is
        // rotated into a new buffer and the width and height swap; any other rotation decodes the
        // buffer as it came.
        if (rotation == 90 || rotation == 270) {
            luminance = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (rotation == 90) {
                        // For 90, source pixel (x, y) goes to row x, column height-1-y of the
                        // rotated image, which is height pixels wide. With width 4 and height 2,
                        // pixel (0, 0) lands at index 0*2+2-1-0 = 1, the right end of row 0.
                        luminance[x * height + height - 1 - y] = data[y * width + x];
                    } else {
                        // For 270, pixel (x, y) goes to row width-1-x, column y. With width 4 and
                        // height 2, pixel (0, 0) lands at index 3*2+0 = 6, the start of the last
                        // row.
                        luminance[(width - 1 - x) * height + y] = data[y * width + x];
                    }
                }
            }
            w = height;
            h = width;
        }
        // The rect crops the source in the coordinates of the possibly rotated buffer; the final
        // false means no horizontal mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, w, h,
                rect.left, rect.top, rect.width(), rect.height(), false);
        Result result = null;
        try {
            // decodeWithState reuses the hints given in the constructor. reset in finally clears
            // per-decode state whether or not a code was found.
            result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // 这一帧没有识别到
        } finally {
            mReader.reset();
        }
        if (result == null) {
            // No code was found in this frame, so CameraManager is asked for another one, which
            // comes back through onPreviewFrame.
            mCameraManager.requestPreviewFrame();
            return;
        }
        // The thumbnail is a downscaled grayscale of the cropped area; its pixels and its size
        // both come from the same source.
        int[] pixels = source.renderThumbnail();
        final Bitmap barcode = Bitmap.createBitmap(pixels, source.getThumbnailWidth(), source.getThumbnailHeight(),
                Bitmap.Config.ARGB_8888);
        final String text = result.getText();
        // Text and bitmap are final locals so the main-thread Runnable can deliver them. No
        // further frame is requested after a success.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mScanResult.onScanSuccess(text, barcode);
            }
        });
    }
}
