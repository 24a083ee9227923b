/*
 * Seeds one download record for file f1 by person p3 in the backend, then opens the preview screen
 * for that file. It taps "查看记录" and builds the readers screen from the intent the preview started.
 * The wait for 王五 covers the asynchronous fetch. 李四 must be absent once the list has loaded.
 */
package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.domain.KdDocInfos;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.dornemex.eas.eclite.ui.FilePreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 谁看过共享的文件：从文件的预览页打开，列出下载过这个文件的人。 */
@RunWith(RobolectricTestRunner.class)
public class FileSharePersonActivityTest {

    @Test
    public void listsWhoReadTheFile() throws Exception {
        Backend.start();
        Device.prepare();
        SignedIn.write();
        // RuntimeConfig is initialised in the test body because this class has no setup methods.
        RuntimeConfig.init();
        JsonObject read = new JsonObject();
        read.addProperty("fileId", "f1");
        read.addProperty("personId", "p3");
        read.addProperty("time", System.currentTimeMillis());
        // The record is added before the screen opens, so the first fetch already includes it.
        Backend.start().state().array("fileDownloads").add(read);

        KdDocInfos file = new KdDocInfos();
        file.fileID = "f1";
        file.fileName = "发布说明.txt";
        // The group id marks the file as one shared in group g1.
        file.groupId = "g1";
        // 群里共享的文件的预览页（会话的文件列表打开的）-> 查看记录
        FilePreviewActivity preview = Robolectric.buildActivity(FilePreviewActivity.class,
                new Intent().putExtra("previewfile", file)).setup().get();
        Ui.click(Ui.text(preview.getWindow().getDecorView(), "查看记录"));
        FileSharePersonActivity readers = Robolectric.buildActivity(FileSharePersonActivity.class,
                shadowOf(preview).getNextStartedActivity()).setup().get();
        final View root = readers.getWindow().getDecorView();
        assertTrue(Ui.waitFor(() -> Ui.text(root, "王五") != null));
        // Absence is only checked after 王五 appeared, so the list has loaded by then.
        assertNull(Ui.text(root, "李四"));
    }
}
