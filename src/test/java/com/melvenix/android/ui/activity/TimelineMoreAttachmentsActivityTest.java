/*
 * Covers downloading a status attachment and finding it again in the downloaded-files lists. Both
 * tests follow one pattern: a tap records the next started intent, the target activity is built by
 * hand from it, and Ui.waitFor polls until the download screen finishes. The first builds the
 * attachment list from a one-item intent, checks the opened file's contents, then opens the
 * downloaded list. The second seeds a status with a file through the body fragment test's helpers
 * and finds the file under the home screen's documents entry.
 */
package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.melvenix.android.domain.Attachment;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.ui.fragment.TimeLineBodyFragmentActivity;
import com.melvenix.android.ui.fragment.TimeLineBodyFragmentActivityTest;
import com.melvenix.android.ui.view.FooterMenuView;
import com.melvenix.client.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** 微博附件：在附件列表点“发布说明.txt”下载并打开，回来后它出现在“已下载的附件”里；在动态详情里下载的附件列在“发现”→“文档”里。 */
@RunWith(RobolectricTestRunner.class)
public class TimelineMoreAttachmentsActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void device() {
        Device.prepare();
        SignedIn.write();
        // External storage is reported as mounted before each test, since the downloads below are
        // read back from a file path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void downloadedAttachmentIsListed() throws Exception {
        Attachment att = new Attachment();
        att.setFileId("f1"); // 替身里李四微博 s1 的附件
        att.setFileName("发布说明.txt");
        att.setContentType("text/plain");
        att.setFileSize(60);
        ArrayList<Attachment> attachments = new ArrayList<Attachment>();
        attachments.add(att);
        // 与微博详情（TimelineItemDetailsView）点附件相同
        Intent intent = new Intent(RuntimeEnvironment.application, TimelineMoreAttachmentsActivity.class);
        intent.putExtra("timeline_id", "s1");
        intent.putParcelableArrayListExtra("attachment", attachments);
        // The controller is kept, not just the activity, so the test can pause and resume the
        // screen later.
        ActivityController<TimelineMoreAttachmentsActivity> more = Robolectric.buildActivity(TimelineMoreAttachmentsActivity.class, intent).setup();

        Ui.click(Ui.text(more.get().findViewById(R.id.list_timeline_annex), "发布说明.txt"));
        Intent download = shadowOf(more.get()).getNextStartedActivity();
        final DownloadAttachmentActivity downloading = Robolectric.buildActivity(DownloadAttachmentActivity.class, download).setup().get();
        // The download screen finishing marks the end of the download; only after that is its next
        // started intent the one that opens the file.
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return downloading.isFinishing();
            }
        }));
        Intent open = shadowOf(downloading).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // Reads the downloaded file from the path in the view intent's data URI and decodes it as
        // UTF-8.
        String text = new String(java.nio.file.Files.readAllBytes(new File(open.getData().getPath()).toPath()), "UTF-8");
        assertTrue(text.startsWith("发布说明"));

        // Pausing and resuming replays the return to this screen after the file was viewed.
        more.pause().resume();
        ShadowLooper.idleMainLooper(); // 列表重画时把已下载的一项记入已下载的附件
        more.get().findViewById(R.id.btn_right).performClick();
        Intent downloaded = shadowOf(more.get()).getNextStartedActivity();
        assertNotNull(downloaded);
        DownloadedAnnexActivity annex = Robolectric.buildActivity(DownloadedAnnexActivity.class, downloaded).setup().get();
        assertNotNull(Ui.text(annex.findViewById(R.id.list_annex), "发布说明.txt"));
    }

    @Test
    public void attachmentDownloadedFromAStatusIsListedInDocuments() throws Exception {
        // Seeds status s-doc1 with a text file whose bytes are the UTF-8 encoding of the given
        // text.
        TimeLineBodyFragmentActivityTest.seedStatusWithFile("s-doc1", "报销流程见附件", "报销流程.txt", "报销流程".getBytes("UTF-8"));
        TimeLineBodyFragmentActivity body = TimeLineBodyFragmentActivityTest.openFromCompanyTimeline("s-doc1");
        // Taps the first attachment slot of the status body, which starts the download screen.
        Ui.tap(body.findViewById(R.id.attach_layout1));
        final DownloadAttachmentActivity downloading = Robolectric.buildActivity(DownloadAttachmentActivity.class,
                shadowOf(body).getNextStartedActivity()).setup().get();
        assertTrue(Ui.waitFor(downloading::isFinishing));

        // 主界面“发现”→“文档”
        final HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class).setup().get();
        // The footer item of type TYPE_STATUS is tapped to reach the tab that holds the
        // application list.
        Ui.tap(((FooterMenuView) home.findViewById(R.id.home_main_footer)).getItemMenuView(FooterMenuView.TYPE_STATUS));
        // The application list may not exist until the tab is built, so its null check comes
        // before looking for the documents entry.
        assertTrue(Ui.waitFor(() -> home.findViewById(R.id.application_list) != null
                && Ui.text(home.findViewById(R.id.application_list), "文档") != null));
        Ui.tap(Ui.text(home.findViewById(R.id.application_list), "文档"));
        DownloadedAnnexActivity annex = Robolectric.buildActivity(DownloadedAnnexActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertNotNull(Ui.text(annex.findViewById(R.id.list_annex), "报销流程.txt"));
    }
}
