package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.domain.KdDocInfos;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** C16 谁看过共享的文件：列出下载过这个文件的人。 */
@RunWith(RobolectricTestRunner.class)
public class FileSharePersonActivityTest {

    @Test
    public void listsWhoReadTheFile() throws Exception {
        Backend.start();
        Device.prepare();
        SignedIn.write();
        RuntimeConfig.init();
        JsonObject read = new JsonObject();
        read.addProperty("fileId", "f1");
        read.addProperty("personId", "p3");
        read.addProperty("time", System.currentTimeMillis());
        Backend.start().state().array("fileDownloads").add(read);

        KdDocInfos file = new KdDocInfos();
        file.fileID = "f1";
        file.fileName = "发布说明.txt";
        file.groupId = "g1";
        Intent open = new Intent().putExtra(FileSharePersonActivity.FILEINFOKEY, file);
        FileSharePersonActivity readers = Robolectric.buildActivity(FileSharePersonActivity.class, open).setup().get();
        final View root = readers.getWindow().getDecorView();
        assertTrue(Ui.waitFor(() -> Ui.text(root, "王五") != null));
        assertNull(Ui.text(root, "李四"));
    }
}
