/*
 * Checks that deleting a file the user uploaded removes it from the backend. The test adds an
 * empty file owned by p1 to the backend state. It then opens the my-files screen, goes to the
 * uploaded list through its recorded intent, and waits for the file's row. A long-press, the
 * delete entry in the grid popup and the dialog's positive button follow. The test finishes by
 * polling the backend until the file record is gone.
 */
package com.dornemex.eas.eclite.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melvenix.android.domain.KdDirOrFile;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.android.ui.activity.MyFileActivity;
import com.melvenix.client.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** 我的文件 -> 我上传的：长按一个文件删除，服务器上就没有它了。 */
@RunWith(RobolectricTestRunner.class)
public class FileShareActivityTest {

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
    public void deletesMyUploadedFile() throws Exception {
        // The file content is empty and the two trailing strings are empty. Only the returned
        // fileId is kept, to find the row and later the backend record.
        String fileId = Backend.start().state().addFile("p1", new byte[0], "旧草稿.txt", "", "").get("fileId").getAsString();

        // The title extra is read from the string resource, as it would be passed when the screen
        // is opened from within the app.
        Intent intent = new Intent(RuntimeEnvironment.application, MyFileActivity.class)
                .putExtra("titleName", RuntimeEnvironment.application.getString(R.string.wodewenjian));
        MyFileActivity files = Robolectric.buildActivity(MyFileActivity.class, intent).setup().get();
        files.findViewById(R.id.myfile_upload).performClick();
        // The upload button only records an intent, and the uploaded-files screen is built from
        // it.
        final FileShareActivity uploads = Robolectric.buildActivity(FileShareActivity.class,
                shadowOf(files).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) uploads.findViewById(R.id.fileListView);
        // A one-element array lets the anonymous Callable write the found row index back to the
        // test. The value -1 means not found yet.
        final int[] at = {-1};
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                ListAdapter a = list.getAdapter();
                // Rows that are not KdDirOrFile are skipped. If the id matched more than once, the
                // last match would win.
                for (int i = 0; i < a.getCount(); i++) {
                    if (a.getItem(i) instanceof KdDirOrFile && fileId.equals(((KdDirOrFile) a.getItem(i)).fileInfo.fileID)) {
                        at[0] = i;
                    }
                }
                return at[0] >= 0;
            }
        }));
        // 长按 -> 菜单里的“删除” -> 确定
        list.getOnItemLongClickListener().onItemLongClick(list, null, at[0], at[0]);
        // The delete entry is found by its text inside the screen's popupWindowGrid content, which
        // the long-press must have filled.
        Ui.click(Ui.text(uploads.popupWindowGrid.getContentView(), "删除"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // find returns null once no files entry has this fileId, which is the expected
                // result of the delete.
                return Backend.start().state().find("files", "fileId", fileId) == null;
            }
        }));
    }
}
