/*
 * Drives short video capture. cameraPrepared opens the camera, picks a preview size that matches
 * the view and lets the subclass attach its surface. Each startRecord/stopRecord pair writes one
 * MP4 fragment and appends it to fragmentVedios. Those calls also start and pause the shared
 * VideoRecordTimeTask, whose isFinished state blocks new fragments once the time budget is used
 * up. processVedios hands all fragments to ProcessVedioFile to be joined. setViewWidth and
 * setViewHeight must be called before cameraPrepared, and cameraPrepared must succeed before
 * startRecord does anything.
 */
package com.melvenix.android.ui.vedio.recordvedio;

import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.util.Log;

import com.melvenix.android.ui.vedio.playvedio.VedioFileManagerDIR;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 小视频录制：打开摄像头预览，按住录制一段、松手停止，可多次录制，最后把各段拼成一个视频
 */
public abstract class VideoRecordModel {

    private static final String TAG = "VideoRecordModel";
    /** 可录制的总时长（毫秒） */
    private static final int VIDEO_TIME_LENGTH = 10 * 1000;

    private Camera camera;
    /**
     * Starts on the back camera; switchCamera toggles between the back and front ids.
     */
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    private MediaRecorder recorder;
    private boolean recording;
    private boolean cameraPrepared;
    private int viewWidth;
    private int viewHeight;
    /**
     * Fragments are kept in recording order, and while recording the last entry is the file being
     * written.
     */
    private final List<File> fragmentVedios = new ArrayList<File>();
    private VideoRecordTimeTask timeTask;
    /**
     * Must be set before processVedios, which throws otherwise.
     */
    private ProcessVedioFile processVedioFile;

    /**
     * 把预览输出到界面上的 SurfaceHolder 或 SurfaceTexture
     */
    public abstract void setSurfaceHolderOrSurfaceTextue(Camera camera) throws Exception;

    /**
     * 摄像头打开失败（多为没有权限）
     */
    public abstract void cameraInitFaid();

    public int getVideoTimeLength() {
        return VIDEO_TIME_LENGTH;
    }

    public void setOnTimerLitener(VideoRecordTimeTask timeTask) {
        this.timeTask = timeTask;
    }

    public void setOnProcessVedioThreadListener(ProcessVedioFile processVedioFile) {
        this.processVedioFile = processVedioFile;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isCameraPrepared() {
        return cameraPrepared;
    }

    /**
     * Returns the list itself, so changes made by the caller also change the fragments that get
     * joined or deleted.
     */
    public List<File> getFragmentVedios() {
        return fragmentVedios;
    }

    /**
     * 打开摄像头并开始预览
     */
    public void cameraPrepared() {
        // Returns early if the camera is already open, so a repeated call does not open it twice.
        if (cameraPrepared) {
            return;
        }
        try {
            camera = Camera.open(cameraId);
            // Rotates the preview 90 degrees for portrait display; getPreviewSize and the recorder
            // orientation hint assume this rotation.
            camera.setDisplayOrientation(90);
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = getPreviewSize(parameters.getSupportedPreviewSizes());
            // The size is null when the view size is unknown or the camera lists no sizes; the
            // camera's default preview size is then kept.
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
            }
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
            camera.setParameters(parameters);
            // The subclass attaches its surface before the preview starts. If that throws, the
            // catch releases the camera and reports through cameraInitFaid.
            setSurfaceHolderOrSurfaceTextue(camera);
            camera.startPreview();
            cameraPrepared = true;
        } catch (Exception e) {
            Log.e(TAG, "open camera fail", e);
            releaseCamera();
            cameraInitFaid();
        }
    }

    /**
     * 开始录制一段
     */
    public void startRecord() {
        // Ignored while already recording, before the camera is ready, or once the timer has used
        // up the whole time budget.
        if (recording || !cameraPrepared || (timeTask != null && timeTask.isFinished())) {
            return;
        }
        File dir = new File(VedioFileManagerDIR.VEDIO_PATH);
        dir.mkdirs();
        // A millisecond timestamp in the name keeps each fragment file distinct.
        File file = new File(dir, "VID_FRAGMENT_" + System.currentTimeMillis() + ".mp4");
        try {
            // MediaRecorder can use the camera only once it is unlocked; releaseRecorder locks it
            // again.
            camera.unlock();
            recorder = new MediaRecorder();
            recorder.setCamera(camera);
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            // Uses the 480P profile when this camera supports it, and otherwise the lowest-quality
            // profile.
            recorder.setProfile(CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_480P)
                    ? CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_480P)
                    : CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_LOW));
            // Uses a hint of 270 for the front camera and 90 for the back, so the recorded file
            // plays upright in portrait.
            recorder.setOrientationHint(cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90);
            recorder.setOutputFile(file.getPath());
            recorder.prepare();
            recorder.start();
            recording = true;
            // The file is listed only after start succeeds, so when stopRecord removes the last
            // entry it removes this fragment.
            fragmentVedios.add(file);
            if (timeTask != null) {
                timeTask.start();
            }
        } catch (Exception e) {
            Log.e(TAG, "start record fail", e);
            // On failure the recorder is released, the camera relocked and the partial file
            // deleted; recording stays false and the timer never starts.
            releaseRecorder();
            file.delete();
        }
    }

    /**
     * 停止当前这一段；太短录不出内容的段丢掉
     */
    public void stopRecord() {
        if (!recording) {
            return;
        }
        // Cleared before stopping, so a nested call from releaseCamera returns early.
        recording = false;
        try {
            // MediaRecorder.stop throws when no valid data was captured, for example after a very
            // short press, so that fragment is dropped from the list and deleted.
            recorder.stop();
        } catch (RuntimeException e) {
            File last = fragmentVedios.remove(fragmentVedios.size() - 1);
            last.delete();
        }
        releaseRecorder();
        if (timeTask != null) {
            // The timer is paused, not reset, so the next fragment continues the same time budget.
            timeTask.pause();
        }
    }

    /**
     * 丢掉已录的各段，重新录制
     */
    public void restoreVedioView() {
        // Deletes every fragment file and zeroes the timer, which makes startRecord usable again
        // after the budget was used up.
        for (File file : fragmentVedios) {
            file.delete();
        }
        fragmentVedios.clear();
        if (timeTask != null) {
            timeTask.restore();
        }
    }

    /**
     * 前后摄像头切换
     */
    public void switchCamera() {
        // Does nothing on devices with fewer than two cameras.
        if (Camera.getNumberOfCameras() < 2) {
            return;
        }
        // Releasing first also stops any recording in progress, because releaseCamera calls
        // stopRecord.
        releaseCamera();
        cameraId = cameraId == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        // Reopens with the new id; if that fails, cameraInitFaid is called and cameraPrepared
        // stays false.
        cameraPrepared();
    }

    /**
     * 把各段拼成一个视频
     */
    public void processVedios() throws Exception {
        if (processVedioFile == null) {
            throw new IllegalStateException("no ProcessVedioFile");
        }
        processVedioFile.processVedio(fragmentVedios);
    }

    public void releaseCamera() {
        // Stops any recording first, so the recorder is released before the camera it uses.
        stopRecord();
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        cameraPrepared = false;
    }

    /**
     * 离开录制界面：释放摄像头，删除未发送的各段
     */
    public void releaseAll() {
        // The camera is released before the fragments are deleted, so no recorder is still writing
        // to the last file when it is deleted.
        releaseCamera();
        restoreVedioView();
    }

    private void releaseRecorder() {
        if (recorder != null) {
            // reset runs before release to put the recorder back in its idle state first.
            recorder.reset();
            recorder.release();
            recorder = null;
        }
        if (camera != null) {
            try {
                // A failure to relock is only logged, so release can still go on.
                camera.lock();
            } catch (RuntimeException e) {
                Log.e(TAG, "camera lock fail", e);
            }
        }
    }

    /**
     * 竖屏预览：选宽高比最接近界面（高:宽）的预览尺寸
     */
    private Camera.Size getPreviewSize(List<Camera.Size> sizes) {
        if (sizes == null || viewWidth <= 0 || viewHeight <= 0) {
            return null;
        }
        // The target is height over width because the preview is rotated 90 degrees, so camera
        // width lines up with screen height. For example, a 1080x1920 view gives 1.78; a 1920x1080
        // size has a difference of 0 and a 640x480 size has 0.44, so 1920x1080 wins.
        float target = (float) viewHeight / viewWidth;
        Camera.Size best = null;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            float diff = Math.abs((float) size.width / size.height - target);
            // When two sizes match equally well, the wider one wins.
            if (diff < bestDiff || (diff == bestDiff && best != null && size.width > best.width)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }
}
