/*
 * Drives the my-files screen: a file seeded for p1 must show up in the recent list, and the upload
 * button must open a file list that holds the same file. Each check polls the UI, because both
 * lists fill asynchronously.
 */
package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dornemex.eas.eclite.ui.FileShareActivity;
import com.melvenix.android.domain.KdDirOrFile;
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

import java.util.concurrent.Callable;

/** 我的文件：打开“我的文件”，最近的文件里有张三上传的文件；点“我上传的”，列出张三在替身里上传的文件。 */
@RunWith(RobolectricTestRunner.class)
public class MyFileActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void device() {
        Device.prepare();
        SignedIn.write();
    }

    @Test
    public void myUploadsListMyFile() throws Exception {
        // Seeds a file with empty content. Its name is the only thing both lists are later matched
        // on.
        Backend.start().state().addFile("p1", new byte[0], "周报.docx", "", "");

        // 与应用页（XTApplicationFragment）打开“我的文件”相同
        Intent intent = new Intent(RuntimeEnvironment.application, MyFileActivity.class);
        // The title comes from the app's own string resource rather than a literal, so it matches
        // whatever that resource holds.
        intent.putExtra("titleName", RuntimeEnvironment.application.getString(R.string.wodewenjian));
        MyFileActivity files = Robolectric.buildActivity(MyFileActivity.class, intent).setup().get();
        // 最近的文件里有它
        final ListView recent = (ListView) files.findViewById(R.id.myfile_recent_list);
        assertTrue(Ui.waitFor(() -> Ui.text(recent, "周报.docx") != null));
        files.findViewById(R.id.myfile_upload).performClick();
        // The click only records the next intent. The target activity is built by hand from it,
        // since the test runner does not launch it.
        Intent uploads = shadowOf(files).getNextStartedActivity();
        final ListView list = (ListView) Robolectric.buildActivity(FileShareActivity.class, uploads).setup().get()
                .findViewById(R.id.fileListView);
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListAdapter a = list.getAdapter();
                for (int i = 0; i < a.getCount(); i++) {
                    // Items that are not KdDirOrFile, or that have no fileInfo, are skipped
                    // instead of failing the poll. The check returns true at the first item whose
                    // file name matches.
                    if (a.getItem(i) instanceof KdDirOrFile && ((KdDirOrFile) a.getItem(i)).fileInfo != null
                            && "周报.docx".equals(((KdDirOrFile) a.getItem(i)).fileInfo.fileName)) {
                        return true;
                    }
                }
                return false;
            }
        }));
    }
}
