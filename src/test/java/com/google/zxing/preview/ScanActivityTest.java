/*
 * Scans web-login QR codes through QrCodeCameraPreviewActivityTest's helpers and checks the
 * backend's webLogins records. A successful scan opens ScanActivity and already marks the record
 * scanned. Confirming then finishes that screen and marks the record confirmed under the signed-in
 * user. An expired token yields a failure toast and no record. A code whose host is spelled
 * differently from the first two tests opens as a web page and creates no record.
 */
package com.google.zxing.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonObject;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.ui.NewsWebViewActivity;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** 扫网页版的登录二维码：后台记下扫码的人，确认后网页会话登录为张三；会话失效时登录不了。 */
@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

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
    public void webLoginByScanning() throws Exception {
        QrCodeCameraPreviewActivity scanner = QrCodeCameraPreviewActivityTest.open();
        QrCodeCameraPreviewActivityTest.scan(scanner, "http://127.0.0.1:8090/xuntong/qrlogin.do?qrid=w1");
        Intent next = QrCodeCameraPreviewActivityTest.next(scanner);
        assertEquals(ScanActivity.class.getName(), next.getComponent().getClassName());
        // The scan alone must mark the record, before the confirm screen is even built.
        assertEquals("scanned", login().get("status").getAsString());

        final ScanActivity confirm = Robolectric.buildActivity(ScanActivity.class, next).setup().get();
        Ui.tap(Ui.text(confirm.getWindow().getDecorView(), "确认登录"));
        // Both conditions are polled together: the screen closes and the backend sees
        // confirmation.
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return confirm.isFinishing() && "confirmed".equals(login().get("status").getAsString());
            }
        }));
        // The web session must be logged in as the signed-in person p1.
        assertEquals("p1", login().get("userId").getAsString());
    }

    @Test
    public void expiredSessionCannotLogInTheWebPage() throws Exception {
        // 令牌已失效（如在别处登出）
        HttpRemoter.regOpenToken("ot-expired");
        // The token set just above makes the backend reject the scan.
        QrCodeCameraPreviewActivity scanner = QrCodeCameraPreviewActivityTest.open();
        QrCodeCameraPreviewActivityTest.scan(scanner, "http://127.0.0.1:8090/xuntong/qrlogin.do?qrid=w2");
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "登录失败".equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        // No confirm screen is opened, and the backend keeps no record for this code.
        assertNull(shadowOf(scanner).getNextStartedActivity());
        assertNull(Backend.start().state().find("webLogins", "qrid", "w2"));
    }

    /** 别的主机上的网页登录二维码：当作网页打开，令牌不交给它 */
    @Test
    public void webLoginCodeOfAnotherHostIsOnlyOpenedAsAPage() throws Exception {
        QrCodeCameraPreviewActivity scanner = QrCodeCameraPreviewActivityTest.open();
        // Same path and query as a valid code, but the host is written differently.
        QrCodeCameraPreviewActivityTest.scan(scanner, "http://localhost:8090/xuntong/qrlogin.do?qrid=w3");
        Intent next = QrCodeCameraPreviewActivityTest.next(scanner);
        assertEquals(NewsWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertNull(Backend.start().state().find("webLogins", "qrid", "w3"));
    }

    static JsonObject login() throws Exception {
        // Read afresh on each call, so polling sees the latest status; absent records come back as
        // null, as the tests asserting null rely on.
        return Backend.start().state().find("webLogins", "qrid", "w1");
    }
}
