/*
 * Checks that UpdateBarService downloads an installer and opens the system install screen. The
 * test first registers a file in the backend's "files" array and starts the service with the same
 * extras the upgrade dialog uses. It then polls the activities started on the application until
 * one has ACTION_VIEW. The opened file must hold exactly the uploaded bytes and lie under the
 * app's external files directory.
 */
package com.melvenix.android.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.google.gson.JsonObject;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

/** 下载并安装新版本：升级对话框点“下载”后，服务下载安装包到 SD 卡并打开系统安装界面。 */
@RunWith(RobolectricTestRunner.class)
public class UpdateBarServiceTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void device() {
        Device.prepare();
        SignedIn.write();
        // Mounted external storage is needed for the service to have somewhere to save the
        // download.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void downloadsNewVersionAndOpensInstaller() throws Exception {
        // 替身上发布的安装包
        byte[] apk = "PK-melvenix-2.0".getBytes("UTF-8");
        JsonObject f = new JsonObject();
        f.addProperty("fileId", "apk20");
        f.addProperty("fileName", "melvenix-2.0.apk");
        f.addProperty("data", Base64.getEncoder().encodeToString(apk));
        Backend.start().state().array("files").add(f);

        // 与 CheckNewVersion.showUpgradeDialog 的“下载”相同
        Application app = RuntimeEnvironment.getApplication();
        Intent update = new Intent(app, UpdateBarService.class);
        update.putExtra("titleId", com.melvenix.lib.R.string.app_name);
        update.putExtra("address", "http://127.0.0.1:8090/apk/melvenix-2.0.apk");
        update.putExtra("download", "yzj");
        // create() then startCommand(flags 0, startId 1) delivers the Intent as a started service
        // would receive it.
        Robolectric.buildService(UpdateBarService.class, update).create().startCommand(0, 1);

        // 下载排在共用的请求队列里，前面测试的任务（通讯录同步等）可能还占着它、结束时也可能打开别的界面：等到打开的是安装界面
        final Intent[] install = new Intent[1];
        Ui.waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            // Non-VIEW activities started meanwhile are skipped, and a VIEW already found is kept.
            install[0] = next != null && Intent.ACTION_VIEW.equals(next.getAction()) ? next : install[0];
            return install[0] != null;
        });
        // The poll's own result is not asserted; this line reports a timeout.
        assertNotNull(install[0]);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The Intent's data path must point at a file holding exactly the uploaded bytes.
        assertArrayEquals(apk, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
        // 安装包在本应用自己的目录里
        assertTrue(install[0].getData().getPath().startsWith(app.getExternalFilesDir(null).getPath()));
    }
}
