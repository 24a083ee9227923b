/*
 * Tests the old application tab of the home screen, which lists client apps served by the backend.
 * Tapping an app that is not installed and confirming the dialog opens DownloadAttachmentActivity
 * with an "outsideUrl" for the APK. Once fetched, the package is passed to the system installer
 * with the APK MIME type, and its bytes must equal the backend's copy. When the APK entry is
 * missing, the download must finish with a failure toast, leave no .tmp file and start nothing.
 * openApplications and confirmDownload are the shared steps that reach the list and the download
 * screen.
 */
package com.melvenix.android.ui.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.app.AlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.android.ui.activity.DownloadAttachmentActivity;
import com.melvenix.android.ui.view.FooterMenuView;
import com.melvenix.android.util.FileUtils;
import com.melvenix.client.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.Callable;

/** 旧的应用页签：列出后台给的客户端应用，没装的应用点开后确认即去下载安装包，下载后交给系统安装；安装包取不到时提示下载失败，不留下 .tmp 文件。 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationFragmentTest {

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
    public void notInstalledAppIsDownloaded() throws Exception {
        Intent next = confirmDownload();

        // 下载页取回安装包，交给系统安装
        final DownloadAttachmentActivity download = Robolectric.buildActivity(DownloadAttachmentActivity.class, next).setup().get();
        // isFinishing serves as the Callable, and finishing happens both after a successful
        // download and after a failed one.
        assertTrue(Ui.waitFor(download::isFinishing));
        Intent install = shadowOf(download).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // 装的是替身上的安装包 sales.apk 本身
        byte[] apk = Base64.getDecoder().decode(Backend.start().state().find("files", "fileName", "sales.apk").get("data").getAsString());
        assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
    }

    @Test
    public void aMissingApkShowsTheFailureAndLeavesNoTmpFile() throws Exception {
        // Removing the entry from the live "files" array makes the download URL find nothing. The
        // finally block puts it back because backend state is shared by every test in the class.
        JsonArray files = Backend.start().state().array("files");
        JsonObject apk = Backend.start().state().find("files", "fileName", "sales.apk");
        files.remove(apk);
        try {
            final DownloadAttachmentActivity download = Robolectric.buildActivity(DownloadAttachmentActivity.class, confirmDownload()).setup().get();
            assertTrue(Ui.waitFor(download::isFinishing));
            assertEquals("下载失败，请重试", ShadowToast.getTextOfLatestToast());
            // The partial download goes to a ".tmp" name under ATTACHMENT_PATH, and that file must
            // be gone after the failure.
            assertFalse(new File(FileUtils.ATTACHMENT_PATH + "sales.apk.tmp").exists());
            assertNull(shadowOf(download).getNextStartedActivity());
        } finally {
            files.add(apk);
        }
    }

    /** 主界面的旧应用页签里点没装的销售助手，确认下载，回答打开的下载页 */
    private static Intent confirmDownload() throws Exception {
        HomeMainFragmentActivity home = openApplications();
        Ui.click(Ui.text(home.findViewById(R.id.application_list), "销售助手"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the confirmation posted, so the started intent is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(DownloadAttachmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8090/apk/sales.apk", next.getStringExtra("outsideUrl"));
        return next;
    }

    /** 主界面的旧应用页签，等到列表里出现销售助手 */
    private static HomeMainFragmentActivity openApplications() throws Exception {
        final HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class).setup().get();
        ((FooterMenuView) home.findViewById(R.id.home_main_footer)).getItemMenuView(FooterMenuView.TYPE_STATUS).performClick();
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // 在公司里时列表头上还有签到一行，这一项要往下滚才看得到
                ListView list = (ListView) home.findViewById(R.id.application_list);
                if (list != null) {
                    // Scrolling to the last row gets the lower rows laid out so the text search
                    // can find them. The null check covers polls made before the tab's list
                    // exists.
                    list.setSelection(list.getCount() - 1);
                }
                return Ui.text(home.findViewById(R.id.application_list), "销售助手") != null;
            }
        }));
        return home;
    }

    @Test
    public void tappingTheLoadingFooterOpensNothing() throws Exception {
        // 列表底下的分隔线与加载行不是应用，点了什么也不打开
        HomeMainFragmentActivity home = openApplications();
        // Drains every intent recorded so far, so the final null check sees only what the tap
        // started.
        while (shadowOf(home).getNextStartedActivity() != null) {
        }
        ListView list = (ListView) home.findViewById(R.id.application_list);
        int last = list.getCount() - 1;
        // The last position is the loading footer; the tap passes that row's real view and the
        // adapter's id for it.
        list.performItemClick(list.getAdapter().getView(last, null, list), last, list.getAdapter().getItemId(last));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
