/*
 * Shares a file during a voice meeting. The test adds an uploaded file for p1 to the backend and
 * opens the meeting screen with a group that has a call. It then walks the pick chain from meeting
 * to my files, my uploads and file preview, building each screen from the intent the previous one
 * started for a result. After the preview finishes, results go back innermost first. The test then
 * polls WPSShareFileUtil until it holds share info for this user.
 */
package com.melvenix.android.ui.agvoice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ListView;

import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.ui.FilePreviewActivity;
import com.dornemex.eas.eclite.ui.FileShareActivity;
import com.melvenix.android.domain.KdDirOrFile;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.android.ui.activity.MyFileActivity;
import com.melvenix.android.util.WPSShareFileUtil;
import com.melvenix.client.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.Callable;

/** 会议中共享播放文档：语音会议里点“共享播放”，在我的文件的“我上传的”里选一个 ppt，下载后交给 WPS 共享，会议里记下“我正在共享文件”。 */
@RunWith(RobolectricTestRunner.class)
public class AgoraVoiceActivityShareFileTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void device() {
        Device.prepare();
        SignedIn.write();
        // Installs a package with the office app's package name in the shadow package manager, so
        // the device reports it as installed.
        PackageInfo wps = new PackageInfo();
        wps.packageName = "cn.wps.moffice_eng";
        shadowOf(RuntimeEnvironment.application.getPackageManager()).installPackage(wps);
    }

    @Test
    public void pickedPptIsSharedInTheMeeting() throws Exception {
        // Adds the file to the backend under owner p1 with the given bytes and name, and reads
        // back its fileId from the returned record.
        String fileId = Backend.start().state().addFile("p1", "ppt".getBytes("UTF-8"), "季度汇报.ppt", "", "").get("fileId").getAsString();
        Group group = new Group();
        group.groupId = "g1";
        group.groupName = "研发小组";
        group.channelId = "ch-g1";
        // The organizer is p1 and the start time is now, matching the signed-in user as the one
        // running the call.
        group.mCallOrganizer = "p1";
        group.mCallStatus = 1;
        group.mCallStartTime = System.currentTimeMillis();
        // 与 VoiceMeetingManager.gotoVoiceMeeting 相同
        Intent intent = new Intent(RuntimeEnvironment.application, AgoraVoiceActivity.class);
        intent.putExtra("group", group);
        final AgoraVoiceActivity meeting = Robolectric.buildActivity(AgoraVoiceActivity.class, intent).setup().get();

        meeting.findViewById(R.id.agora_share_pptLl).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(meeting).getNextStartedActivityForResult();
        final MyFileActivity files = Robolectric.buildActivity(MyFileActivity.class, pick.intent).setup().get();
        files.findViewById(R.id.myfile_upload).performClick();
        ShadowActivity.IntentForResult uploads = shadowOf(files).getNextStartedActivityForResult();
        FileShareActivity mine = Robolectric.buildActivity(FileShareActivity.class, uploads.intent).setup().get();
        final ListView list = (ListView) mine.findViewById(R.id.fileListView);
        // A one-element array carries the found position out of the anonymous class; -1 means no
        // match yet.
        final int[] row = {-1};
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    Object item = list.getAdapter().getItem(i);
                    // Only entries with file info count, so folder entries or entries without info
                    // are skipped.
                    if (item instanceof KdDirOrFile && ((KdDirOrFile) item).fileInfo != null
                            && "季度汇报.ppt".equals(((KdDirOrFile) item).fileInfo.fileName)) {
                        row[0] = i;
                        return true;
                    }
                }
                return false;
            }
        }));
        // performItemClick with a null view triggers the list's item click handler for that
        // position, which starts the preview for a result.
        list.performItemClick(null, row[0], 0);
        ShadowActivity.IntentForResult preview = shadowOf(mine).getNextStartedActivityForResult();
        final FilePreviewActivity download = Robolectric.buildActivity(FilePreviewActivity.class, preview.intent).setup().get();
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return download.isFinishing();
            }
        }));
        // Results go back innermost first with RESULT_OK: preview to uploads, uploads to files,
        // files to meeting. Each screen's result intent is read only after it has received its own
        // child's result.
        shadowOf(mine).receiveResult(preview.intent, Activity.RESULT_OK, shadowOf(download).getResultIntent());
        shadowOf(files).receiveResult(uploads.intent, Activity.RESULT_OK, shadowOf(mine).getResultIntent());
        shadowOf(meeting).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(files).getResultIntent());

        // WPS 给出接入码后，会议里记下“我正在共享文件”
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return WPSShareFileUtil.get().getMyShareInfo() != null;
            }
        }));
        // A non-empty access code plus the marker for the local user show that the meeting
        // recorded this device as the one sharing.
        assertTrue(WPSShareFileUtil.get().getMyShareInfo().accessCode.length() > 0);
        assertEquals(WPSShareFileUtil.ME_IS_SHAREING, WPSShareFileUtil.get().getSharePersonId());
    }
}
