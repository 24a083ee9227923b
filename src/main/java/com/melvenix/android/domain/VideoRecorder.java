/*
 * Wraps the legacy Camera and MediaRecorder APIs to show a portrait preview on a SurfaceView,
 * switch between back and front cameras, toggle the torch and record MPEG-4 video. Calls must come
 * in order: setSurfaceView, then setSurfaceHolder, then initCamera once the surface exists, and
 * setOutVideoPath before startVideoRecording. mCamera, mSurfaceHolder and mCameraId are shared by
 * every step and by the inner SurfaceHandler. Recording should be stopped before closeCamera,
 * because releaseMediaRecorder relocks mCamera only while it is still open.
 */
package com.melvenix.android.domain;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.melvenix.android.util.FileUtils;

import java.io.IOException;
import java.util.List;

/**
 * 录制短视频：摄像头预览、切换前后摄像头、闪光灯，通过 MediaRecorder 录成 mp4
 */
public class VideoRecorder {

    /** 竖屏时预览和录制需要旋转的角度 */
    private static final int DISPLAY_ORIENTATION = 90;

    private Camera mCamera;
    private MediaRecorder mMediaRecorder;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Holds a facing constant that is passed straight to Camera.open and CamcorderProfile.get as
     * the camera id; changeCamera flips it between back and front.
     */
    private int mCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Torch state as last set through changeLightingState; it is never read back from the camera.
     */
    private boolean mLightingOpen = false;
    /**
     * Set only by setOutVideoPath; startVideoRecording writes to whatever this holds, so a path
     * must be generated first.
     */
    private String mOutVideoPath;

    /**
     * Inner-class instance, so it always works on this recorder's current camera and holder.
     */
    public final SurfaceHandler surfaceHandler = new SurfaceHandler();

    /** 摄像头个数 */
    public int initCameraNums() {
        return Camera.getNumberOfCameras();
    }

    public void setSurfaceView(SurfaceView surfaceView) {
        mSurfaceView = surfaceView;
    }

    @SuppressWarnings("deprecation")
    public void setSurfaceHolder(SurfaceHolder.Callback callback) {
        // Needs setSurfaceView to have run first, otherwise mSurfaceView is null here.
        mSurfaceHolder = mSurfaceView.getHolder();
        mSurfaceHolder.addCallback(callback);
        // setType is deprecated, hence the warning suppression on this method.
        mSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * 打开摄像头并开始预览
     *
     * @return 是否有闪光灯
     */
    public boolean initCamera() throws IOException {
        // Camera.open throws a RuntimeException when the camera cannot be opened, for example
        // while another client holds it.
        mCamera = Camera.open(mCameraId);
        mCamera.setDisplayOrientation(DISPLAY_ORIENTATION);
        // The holder's surface must already exist when initCamera runs, and the display must be
        // set before startPreview.
        mCamera.setPreviewDisplay(mSurfaceHolder);
        mCamera.startPreview();
        Camera.Parameters params = mCamera.getParameters();
        List<String> flashModes = params.getSupportedFlashModes();
        // A null list means the camera has no flash; only torch mode counts, because
        // changeLightingState uses FLASH_MODE_TORCH.
        return flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH);
    }

    /** 前后摄像头切换 */
    public void changeCamera() throws IOException {
        // The current camera is released first, so only one Camera object is ever held.
        closeCamera();
        mCameraId = mCameraId == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        // Reset so that the next changeLightingState call turns the torch on rather than off.
        mLightingOpen = false;
        initCamera();
    }

    /**
     * 开关闪光灯
     *
     * @return 切换后是否打开
     */
    public boolean changeLightingState() {
        // Without an open camera nothing changes and false is returned.
        if (mCamera == null) {
            return false;
        }
        Camera.Parameters params = mCamera.getParameters();
        // The flag is flipped before it is applied; for example, off becomes on and sets
        // FLASH_MODE_TORCH.
        mLightingOpen = !mLightingOpen;
        params.setFlashMode(mLightingOpen ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        mCamera.setParameters(params);
        return mLightingOpen;
    }

    /** 生成本次录制的文件路径 */
    public String setOutVideoPath() {
        // One file per millisecond timestamp under FileUtils.STORED_VIDEO_PATH.
        mOutVideoPath = FileUtils.STORED_VIDEO_PATH + System.currentTimeMillis() + ".mp4";
        return mOutVideoPath;
    }

    /**
     * 开始录制，视频尺寸不超过 maxWidth x maxHeight
     */
    public void startVideoRecording(int maxWidth, int maxHeight) throws IOException {
        mMediaRecorder = new MediaRecorder();
        // Unlocking lets MediaRecorder take the camera; it must come before setCamera, and
        // releaseMediaRecorder locks it again.
        mCamera.unlock();
        mMediaRecorder.setCamera(mCamera);
        // MediaRecorder requires sources before the output format, and the format before encoders,
        // size, rates and the output file.
        mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        // The low-quality profile for the current camera supplies bitrate, frame rate and the
        // upper bound on size.
        CamcorderProfile profile = CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_LOW);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        // Each side is capped separately; for example, a 320x240 profile with a 240x320 limit
        // records at 240x240.
        mMediaRecorder.setVideoSize(Math.min(profile.videoFrameWidth, maxWidth),
                Math.min(profile.videoFrameHeight, maxHeight));
        mMediaRecorder.setVideoEncodingBitRate(profile.videoBitRate);
        mMediaRecorder.setVideoFrameRate(profile.videoFrameRate);
        // The back camera gets 90 degrees and the front camera 360 - 90 = 270, so both play back
        // upright in portrait.
        mMediaRecorder.setOrientationHint(mCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? 360 - DISPLAY_ORIENTATION : DISPLAY_ORIENTATION);
        mMediaRecorder.setOutputFile(mOutVideoPath);
        mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
        // prepare throws IOException on bad settings and leaves mMediaRecorder set with the camera
        // unlocked; releaseMediaRecorder undoes both.
        mMediaRecorder.prepare();
        mMediaRecorder.start();
    }

    public void stopVideoRecording() {
        // Does nothing when no recording was started.
        if (mMediaRecorder != null) {
            mMediaRecorder.stop();
            releaseMediaRecorder();
        }
    }

    public void releaseMediaRecorder() {
        if (mMediaRecorder != null) {
            // reset then release frees the recorder, and nulling it makes repeated calls no-ops.
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
            if (mCamera != null) {
                // Relocking returns camera ownership to this process, so preview, parameter
                // changes and closeCamera work again.
                mCamera.lock();
            }
        }
    }

    public void stopPreview() {
        if (mCamera != null) {
            // Only stops the preview; the camera stays open and initCamera is not needed to
            // resume.
            mCamera.stopPreview();
        }
    }

    public void closeCamera() {
        if (mCamera != null) {
            // Nulling the field makes later calls no-ops and lets initCamera open a camera again.
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * 预览界面变化时重新设置方向并恢复预览
     */
    public class SurfaceHandler {
        /**
         * Stops the preview before rebinding the holder and restarting it; skipped when no camera
         * is open, such as before initCamera or after closeCamera.
         */
        public void setDisplayOrientation() throws IOException {
            if (mCamera != null) {
                mCamera.stopPreview();
                mCamera.setDisplayOrientation(DISPLAY_ORIENTATION);
                mCamera.setPreviewDisplay(mSurfaceHolder);
                mCamera.startPreview();
            }
        }
    }
}
