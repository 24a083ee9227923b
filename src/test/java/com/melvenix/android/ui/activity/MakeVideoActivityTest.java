/*
 * Records a video from the new-status screen and checks what gets posted. Robolectric's
 * MediaRecorder writes nothing, so after recording stops the test writes the video file itself and
 * registers its metadata and a frame. Each result is forwarded by hand: from CompleteVideoActivity
 * to MakeVideoActivity, then to StatusNewActivity. A thumbnail must appear before the status is
 * posted. A second test makes stop() throw and expects the recorder to close without opening the
 * completion screen.
 */
package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.client.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** 发录像微博：发微博页点“录像”，录三秒、停下、用这段视频，发出后新微博带着封面图与 mp4。 */
@RunWith(RobolectricTestRunner.class)
public class MakeVideoActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void device() {
        Device.prepare();
        SignedIn.write();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 手机的后置摄像头与它的录像规格
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera id 0 is the back camera; the profile below is registered for the same id.
        ShadowCamera.addCameraInfo(0, back);
        // The 176 and 144 here match the frame size and metadata given to the recorded file later.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW, ShadowCamcorderProfile.createProfile(
                30, CamcorderProfile.QUALITY_LOW, 2, 2, 192000, 15, 176, 144, 3, 12200, 8000, 1));
        // 连着 Wi-Fi（封面图按网络选压缩质量）
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The type name is set so code that reads getTypeName sees WIFI.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) RuntimeEnvironment.application.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    @Test
    public void recordedVideoIsPosted() throws Exception {
        final JsonArray statuses = Backend.start().state().array("statuses");
        // Status count before posting, used to detect the new status.
        final int before = statuses.size();
        StatusNewActivity status = Robolectric.buildActivity(StatusNewActivity.class).setup().get();
        // 发微博页附件格里“录像”一项所做的
        StatusNewActivity.openMakeVideo(status, StatusNewActivity.ACTIVITY_REQUEST_CODE_MAKEVIDEO);
        ShadowActivity.IntentForResult open = shadowOf(status).getNextStartedActivityForResult();
        MakeVideoActivity recorder = Robolectric.buildActivity(MakeVideoActivity.class, open.intent).setup().get();
        // No real surface calls back in Robolectric, so surfaceCreated is invoked by hand to open
        // the camera.
        recorder.surfaceCreated(((SurfaceView) recorder.findViewById(R.id.surface_camera)).getHolder());

        recorder.findViewById(R.id.take_photo).performClick();
        // Advancing the main looper by 3 seconds between start and stop simulates a three-second
        // recording.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        recorder.findViewById(R.id.take_photo).performClick();
        ShadowActivity.IntentForResult complete = shadowOf(recorder).getNextStartedActivityForResult();
        // Stopping opens CompleteVideoActivity for a result, with the video path as an extra.
        final String path = complete.intent.getStringExtra("THE_PATH_OF_VIDEO");
        // 摄像头录下的内容（MediaRecorder 的替身不写文件）与它的第一帧
        new File(path).getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(path);
        // 2048 zero bytes stand as the recording only so the file exists with some content.
        out.write(new byte[2048]);
        out.close();
        Bitmap frame = Bitmap.createBitmap(176, 144, Bitmap.Config.ARGB_8888);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "176");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "144");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        // 1,500,000 microseconds is 1.5 s, half of the 3000 ms duration above.
        ShadowMediaMetadataRetriever.addFrame(path, 1500000, frame); // 缩略图取视频正中的一帧

        CompleteVideoActivity done = Robolectric.buildActivity(CompleteVideoActivity.class, complete.intent).setup().get();
        done.findViewById(R.id.complete_video_use).performClick();
        // The completion screen's result is forwarded to the recorder, which must then end with
        // RESULT_OK.
        shadowOf(recorder).receiveResult(complete.intent, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        shadowOf(status).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(recorder).getResultIntent());
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The thumbnail is written next to the video with its extension swapped: "x/v.mp4"
                // gives "x/v.jpg".
                return new File(path.replace(".mp4", ".jpg")).exists();
            }
        }));

        status.findViewById(R.id.btn_right).performClick();
        StatusNewActivityTest.waitForPosted(statuses, before);

        // The new status is the last one appended.
        JsonObject head = statuses.get(statuses.size() - 1).getAsJsonObject();
        StringBuilder types = new StringBuilder();
        for (JsonElement id : head.getAsJsonArray("fileIds")) {
            types.append(Backend.start().state().find("files", "fileId", id.getAsString()).get("fileExt").getAsString()).append(' ');
        }
        // Files are listed in attachment order, so the cover image must come before the video;
        // every name is followed by a space, hence the trailing one.
        assertEquals("jpg mp4 ", types.toString());
    }

    /** 停下录像失败（录得太短时设备上的 MediaRecorder.stop 会抛出）：删掉录像、关掉录像页，不打开用这段视频的界面 */
    @Test
    public void failedStopOpensNoCompleteScreen() throws Exception {
        StatusNewActivity status = Robolectric.buildActivity(StatusNewActivity.class).setup().get();
        StatusNewActivity.openMakeVideo(status, StatusNewActivity.ACTIVITY_REQUEST_CODE_MAKEVIDEO);
        MakeVideoActivity recorder = Robolectric.buildActivity(MakeVideoActivity.class,
                shadowOf(status).getNextStartedActivityForResult().intent).setup().get();
        recorder.surfaceCreated(((SurfaceView) recorder.findViewById(R.id.surface_camera)).getHolder());
        recorder.findViewById(R.id.take_photo).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
        // Replaces the MediaRecorder inside the private mVideoRecorder by field name, so the
        // second click's stop() throws.
        ReflectionHelpers.setField(ReflectionHelpers.getField(recorder, "mVideoRecorder"), "mMediaRecorder", new MediaRecorder() {
            @Override
            public void stop() {
                throw new RuntimeException("stop failed");
            }
        });
        recorder.findViewById(R.id.take_photo).performClick();
        // The recorder must close itself and start no completion screen.
        assertTrue(recorder.isFinishing());
        assertNull(shadowOf(recorder).getNextStartedActivityForResult());
    }
}
