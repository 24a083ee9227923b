/*
 * Runs the back camera for code scanning as one process-wide instance made by init and read by
 * get. The expected order is openDriver, startPreview, then requestPreviewFrame to hand one frame
 * to PreviewCallback, with resetScan asking for the next frame after each result; closeDriver
 * releases the camera and stops the callback. Auto focus repeats on a timer posted to the main
 * looper while preview runs, and stopPreview cancels it. Framing rectangles map a centred square
 * on screen into preview-frame coordinates using the rotation found when the camera opened.
 */
package com.google.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

/**
 * 扫码用的摄像头管理：打开/关闭摄像头、预览、自动对焦、闪光灯，计算扫描框，并把预览帧交给 PreviewCallback 识别
 */
public final class CameraManager {

    /** 扫描框边长占屏幕短边的比例 */
    private static final float FRAMING_RATIO = 5f / 8f;
    /**
     * Delay in milliseconds between one focus finishing, or failing to start, and the next
     * request.
     */
    private static final long AUTO_FOCUS_INTERVAL = 1500L;

    private static CameraManager cameraManager;

    private final Context context;
    private final int displayRotation;
    private final PreviewCallback previewCallback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Camera camera;
    private int cameraRotation;
    private Rect framingRect;
    private boolean previewing;
    private boolean torchOn;

    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // The next focus is scheduled whether or not this one succeeded, so focus keeps
            // cycling until preview stops.
            handler.postDelayed(autoFocusRunnable, AUTO_FOCUS_INTERVAL);
        }
    };

    private final Runnable autoFocusRunnable = new Runnable() {
        @Override
        public void run() {
            requestAutoFocus();
        }
    };

    /**
     * @param displayRotation 界面的旋转角度（0/90/180/270）
     */
    public static void init(Context context, PreviewCallback.ScanResult scanResult, int displayRotation) {
        if (cameraManager != null) {
            // Replacing the instance only quits the old callback; the old camera is released by
            // closeDriver.
            cameraManager.previewCallback.quit();
        }
        cameraManager = new CameraManager(context, scanResult, displayRotation);
    }

    public static CameraManager get() {
        return cameraManager;
    }

    private CameraManager(Context context, PreviewCallback.ScanResult scanResult, int displayRotation) {
        this.context = context;
        this.displayRotation = displayRotation;
        this.previewCallback = new PreviewCallback(this, scanResult);
    }

    /**
     * 打开后置摄像头，预览输出到 holder
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        // Calling again while open keeps the existing camera and ignores the new holder.
        if (camera != null) {
            return;
        }
        camera = Camera.open();
        if (camera == null) {
            throw new IOException("no camera");
        }
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, info);
            // Example: a sensor mounted at 90 with display rotation 0 gives 90, with display
            // rotation 90 gives 0, and a sensor at 270 with display 90 gives 180; adding 360 keeps
            // the value non-negative before the modulo.
            cameraRotation = (info.orientation - displayRotation + 360) % 360;
            camera.setDisplayOrientation(cameraRotation);

            Point screen = getScreenResolution();
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = findPreviewSize(parameters.getSupportedPreviewSizes(), screen);
            parameters.setPreviewSize(size.width, size.height);
            camera.setParameters(parameters);
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            // On an I/O failure the camera is released and cleared so a later openDriver can try
            // again.
            camera.release();
            camera = null;
            throw e;
        }
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
            // A newly opened camera starts with the torch off, so the flag is reset together with
            // the release.
            torchOn = false;
        }
        previewCallback.quit();
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        // Pending focus retries are removed first so none fires against a stopped preview.
        handler.removeCallbacks(autoFocusRunnable);
        if (camera != null && previewing) {
            // Clearing the one-shot callback keeps a requested frame from arriving after the stop.
            camera.setOneShotPreviewCallback(null);
            camera.cancelAutoFocus();
            camera.stopPreview();
            previewing = false;
        }
    }

    /**
     * 要一帧预览图去识别
     */
    public synchronized void requestPreviewFrame() {
        if (camera != null && previewing) {
            // One-shot: each frame has to be requested again, which resetScan does after each
            // result.
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    public synchronized void requestAutoFocus() {
        // Does nothing unless preview is running, which is what ends the focus loop after
        // stopPreview.
        if (camera != null && previewing) {
            try {
                camera.autoFocus(autoFocusCallback);
            } catch (RuntimeException e) {
                // 不支持自动对焦的摄像头，过一会再试
                handler.postDelayed(autoFocusRunnable, AUTO_FOCUS_INTERVAL);
            }
        }
    }

    /**
     * 处理完一次扫描结果后继续扫描
     */
    public void resetScan() {
        requestPreviewFrame();
    }

    /**
     * 开关闪光灯；摄像头不支持时抛出异常
     */
    public synchronized void flashHandler() {
        if (camera == null) {
            throw new IllegalStateException("camera not opened");
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        // Only torch mode counts as flash support; a camera without it throws here and the torch
        // flag is left unchanged.
        if (modes == null || !modes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
            throw new UnsupportedOperationException("torch not supported");
        }
        torchOn = !torchOn;
        parameters.setFlashMode(torchOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }

    /**
     * 屏幕上的扫描框：居中的正方形
     */
    public synchronized Rect getPreviewFramingRect() {
        // Computed once from the screen size and cached. Example: a 1080x1920 screen gives side
        // 675, left 202 and top 622, so Rect(202, 622, 877, 1297).
        if (framingRect == null) {
            Point screen = getScreenResolution();
            int size = (int) (Math.min(screen.x, screen.y) * FRAMING_RATIO);
            int left = (screen.x - size) / 2;
            int top = (screen.y - size) / 2;
            framingRect = new Rect(left, top, left + size, top + size);
        }
        return framingRect;
    }

    int getCameraRotation() {
        return cameraRotation;
    }

    /**
     * 扫描框在（按显示方向转正后的）预览帧中的位置
     */
    Rect getFramingRectInPreview(int previewWidth, int previewHeight) {
        int width = previewWidth;
        int height = previewHeight;
        // At 90 or 270 the frame is shown turned, so its width and height are swapped before
        // scaling.
        if (cameraRotation == 90 || cameraRotation == 270) {
            width = previewHeight;
            height = previewWidth;
        }
        Point screen = getScreenResolution();
        // Copied so the scaling below does not change the cached on-screen rectangle.
        Rect rect = new Rect(getPreviewFramingRect());
        // Multiplying before dividing keeps integer precision. Example: a 1280x720 preview at 90
        // with the 1080x1920 screen above gives width 720 and height 1280, so left 202*720/1080 =
        // 134, right 584, top 414, bottom 864.
        rect.left = rect.left * width / screen.x;
        rect.right = rect.right * width / screen.x;
        rect.top = rect.top * height / screen.y;
        rect.bottom = rect.bottom * height / screen.y;
        return rect;
    }

    private Point getScreenResolution() {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        manager.getDefaultDisplay().getSize(point);
        return point;
    }

    /**
     * 选宽高比最接近屏幕、且面积最大的预览尺寸
     */
    private Camera.Size findPreviewSize(List<Camera.Size> sizes, Point screen) {
        int screenLong = Math.max(screen.x, screen.y);
        int screenShort = Math.min(screen.x, screen.y);
        float target = (float) screenLong / screenShort;
        // The list must hold at least one size; the first is the fallback, and the first loop pass
        // always takes a size because bestDiff starts at the float maximum.
        Camera.Size best = sizes.get(0);
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            float diff = Math.abs((float) size.width / size.height - target);
            // A size wins if its aspect ratio is closer by more than 0.01, or within 0.01 of the
            // best and wider without exceeding the screen's long side. Example: screen 1080x1920
            // gives target 1.778; with 1280x720, 1920x1080 and 2560x1440 in that order, 1920x1080
            // ties and is wider so it wins, while 2560x1440 is skipped as wider than 1920.
            if (diff < bestDiff - 0.01f || (Math.abs(diff - bestDiff) <= 0.01f && size.width > best.width
                    && size.width <= screenLong)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }
}
