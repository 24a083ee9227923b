/*
 * Drives the QR scanner screen with fake camera frames and checks what each kind of code opens.
 * open registers a back-facing camera and a playable sound with Robolectric, then builds the
 * scanner. scan fires the preview surface callbacks, reads the camera the scanner holds, draws a
 * QR code into a preview-sized NV21 frame and feeds it to the camera's preview callback. next
 * waits for the activity the scanner starts. QrCodeFromPhotoTest and ScanActivityTest reuse these
 * helpers.
 */
package com.google.zxing.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.gson.JsonPrimitive;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.camera.CameraManager;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.NewsWebViewActivity;
import com.dornemex.eas.eclite.ui.PublicInfoActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

/** 扫一扫：摄像头给出一帧二维码，打开码里的网页或轻应用；扫公共号二维码，进公共号资料再进入会话即关注；失效的公共号二维码提示原因。 */
@RunWith(RobolectricTestRunner.class)
public class QrCodeCameraPreviewActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void signedIn() {
        Device.prepare();
        SignedIn.write();
    }

    @Test
    public void scannedAddressOpensInTheBrowser() throws Exception {
        QrCodeCameraPreviewActivity scanner = open();
        // A plain web address opens the in-app web page with the address unchanged.
        scan(scanner, "http://127.0.0.1:8090/web/travel");
        Intent next = next(scanner);
        assertEquals(NewsWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8090/web/travel", next.getStringExtra("webviewUrl"));
    }

    /** 轻应用码：按码里的 lightappid 问出应用地址，码里的参数（也有没编码的空格）接在应用地址的查询串后 */
    @Test
    public void lightAppCodeOpensTheAppWithItsParameters() throws Exception {
        QrCodeCameraPreviewActivity scanner = open();
        // The raw space in the note value is part of the code. The expected address sends it as
        // "+", with the other characters percent-encoded in UTF-8. The already-encoded who value
        // passes through unchanged, and the path becomes the one given for a2.
        scan(scanner, "http://127.0.0.1:8090/q?yzjfuntion=lightapp&lightappid=a2&day=2026-12-01&who=%E5%BC%A0%E4%B8%89&note=早 会");
        Intent next = next(scanner);
        assertEquals(NewsWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8090/lightapp/daily?yzjfuntion=lightapp&lightappid=a2&day=2026-12-01&who=%E5%BC%A0%E4%B8%89"
                + "&note=%E6%97%A9+%E4%BC%9A",
                next.getStringExtra("webviewUrl"));
    }

    @Test
    public void publicAccountCodeLeadsToFollowing() throws Exception {
        QrCodeCameraPreviewActivity scanner = open();
        // Ticket XT-10002 leads to the public account's info page, where entering subscribes the
        // signed-in person.
        scan(scanner, "http://127.0.0.1:8090/pubacc/qrcode?ticket=XT-10002");
        Intent next = next(scanner);
        assertEquals(PublicInfoActivity.class.getName(), next.getComponent().getClassName());
        PublicInfoActivity info = Robolectric.buildActivity(PublicInfoActivity.class, next).setup().get();
        assertTrue(Ui.text(info.getWindow().getDecorView(), "技术分享") != null);
        info.findViewById(R.id.public_info_enter).performClick();
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Polls the backend's record for the account until p1 appears among its
                // subscriberIds.
                return Backend.start().state().find("publicAccounts", "id", "XT-10002")
                        .getAsJsonArray("subscriberIds").contains(new JsonPrimitive("p1"));
            }
        }));
    }

    @Test
    public void expiredPublicAccountCodeIsToldToTheUser() throws Exception {
        QrCodeCameraPreviewActivity scanner = open();
        // With ticket XT-99999 no page is checked; only the toast text is expected.
        scan(scanner, "http://127.0.0.1:8090/pubacc/qrcode?ticket=XT-99999");
        assertTrue(Ui.waitFor(() -> "二维码已失效".equals(ShadowToast.getTextOfLatestToast())));
    }

    /** 应用页签的“扫一扫”打开的扫描界面（后置摄像头，方向 0） */
    static QrCodeCameraPreviewActivity open() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Robolectric knows only the cameras added here; id 0, facing back, is the camera the
        // scanner can open.
        ShadowCamera.addCameraInfo(0, info);
        // 扫到后的提示音
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                // Every data source is treated as a 200 ms clip with no preparation delay, so the
                // sound can be prepared and played.
                return new ShadowMediaPlayer.MediaInfo(200, 0);
            }
        });
        // The intent carries no extras.
        return Robolectric.buildActivity(QrCodeCameraPreviewActivity.class, new Intent()).setup().get();
    }

    /** 预览画面建好，摄像头给出一帧画面中央有 text 的二维码的 NV21 预览帧 */
    static void scan(QrCodeCameraPreviewActivity scanner, String text) throws Exception {
        SurfaceView preview = (SurfaceView) scanner.findViewById(R.id.preview_view);
        SurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // Robolectric never creates a real surface, so each registered callback is told the
        // surface exists, as the system would do once the preview is laid out.
        for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(holder);
        }
        // CameraManager keeps its camera in a private field named camera; reflection reads it,
        // after the surface callbacks have run, so frames can be pushed through the camera's
        // shadow.
        Field f = CameraManager.class.getDeclaredField("camera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(CameraManager.get());
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width;
        int h = size.height;
        // The code fills two fifths of the shorter side; for a 640x480 preview, side is 480*2/5 =
        // 192.
        int side = Math.min(w, h) * 2 / 5;
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        // NV21 holds a w*h Y plane followed by w*h/2 bytes of interleaved chroma, so a 640x480
        // frame takes 460800 bytes. Every byte starts at 255, which makes the frame white.
        byte[] nv21 = new byte[w * h * 3 / 2];
        Arrays.fill(nv21, (byte) 255);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Only the Y plane is written: dark modules become 0 and the rest stay 255. Rows
                // are offset by (h - side) / 2 and columns by (w - side) / 2 to centre the code,
                // which gives 144 and 224 for 640x480 with side 192.
                nv21[(y + (h - side) / 2) * w + x + (w - side) / 2] = qr.get(x, y) ? 0 : (byte) 255;
            }
        }
        // Delivers the frame to the preview callback the scanner set on the camera.
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    static Intent next(final QrCodeCameraPreviewActivity scanner) throws Exception {
        final Intent[] next = new Intent[1];
        // The wait's result is ignored, so null is returned if nothing starts.
        // getNextStartedActivity removes what it returns, which is why the intent is kept in the
        // array.
        Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(scanner).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }
}
