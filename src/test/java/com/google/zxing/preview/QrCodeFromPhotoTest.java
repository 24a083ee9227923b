/*
 * Picks a saved QR code photo through the scanner's local-image chooser and expects a dialog
 * showing the decoded text. The test opens the scanner with QrCodeCameraPreviewActivityTest.open
 * and triggers the chooser. It answers the chooser with one ImageUrl that points at a PNG written
 * by photoOf, then polls the latest dialog. Native graphics mode gives real Bitmap pixels and PNG
 * encoding, so the file written here can be read back and decoded.
 */
package com.google.zxing.preview;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.Callable;

/** 扫一扫里选一张存着的二维码照片：显示码里的文字（不连后台：本类用真的图形库，在另一个沙箱里）。 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeFromPhotoTest {

    @Before
    public void signedIn() {
        Device.prepare();
        SignedIn.write();
        // 手机插着存储卡
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void codeInASavedPhotoIsShown() throws Exception {
        final String text = "会议室 A-301 投影密码 6688";
        QrCodeCameraPreviewActivity scanner = QrCodeCameraPreviewActivityTest.open();
        // 标题栏菜单“本地图片”打开的选图界面，选回一张照片
        QrCodeCameraPreviewActivity.openMultiImageChoose(scanner, 1);
        // The chooser is started for a result; its intent is needed to deliver the picked image
        // back.
        Intent choose = shadowOf(scanner).getNextStartedActivityForResult().intent;
        ArrayList<ImageUrl> picked = new ArrayList<ImageUrl>();
        ImageUrl photo = new ImageUrl(photoOf(text).getAbsolutePath());
        // The thumbnail and the original point at the same file.
        photo.setThumbUrl(photo.getOriginalUrl());
        picked.add(photo);
        // The pick is returned under the "result" extra as a list holding one image.
        shadowOf(scanner).receiveResult(choose, Activity.RESULT_OK, new Intent().putExtra("result", picked));
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // Passes only when the latest dialog is showing and some view in it carries
                // exactly the text encoded in the photo.
                return d != null && d.isShowing() && Ui.text(d.getWindow().getDecorView(), text) != null;
            }
        }));
    }

    /** 相册里一张带 text 二维码的 PNG 照片 */
    static File photoOf(String text) throws Exception {
        // The matrix is requested at 300x300, the bitmap's size, so qr.get(x, y) maps one to one
        // onto pixel (x, y).
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300,
                Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                // Set modules become opaque black and all others opaque white.
                bitmap.setPixel(x, y, qr.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        // The file is always named qr.png in the app's cache directory, so each call overwrites
        // the previous photo.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so every module survives exactly.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
