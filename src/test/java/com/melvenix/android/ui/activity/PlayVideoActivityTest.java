package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.SurfaceView;
import android.widget.TextView;

import com.melvenix.android.domain.Attachment;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.client.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.Callable;

/** T16 看视频：点微博里的视频，先从替身下载到附件目录，再点就全屏播放并显示时长。 */
@RunWith(RobolectricTestRunner.class)
public class PlayVideoActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void device() {
        Device.prepare();
        SignedIn.write();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void videoIsDownloadedThenPlayed() throws Exception {
        String fileId = Backend.start().state().addFile("p2", new byte[4096], "演示.mp4", "", "").get("fileId").getAsString();
        Attachment video = new Attachment();
        video.setFileId(fileId);
        video.setFileName("演示.mp4");
        video.setContentType("video/mp4");
        Activity timeline = Robolectric.buildActivity(Activity.class).setup().get();

        // 微博里点视频（ActivityIntentTools.gotoActivityFromWeiboAttachment）：还没下载，先下载
        ActivityIntentTools.gotoPlayVideoActivity(timeline, video, "s1", null);
        final DownloadAttachmentActivity download = Robolectric.buildActivity(DownloadAttachmentActivity.class,
                shadowOf(timeline).getNextStartedActivity()).setup().get();
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return download.isFinishing();
            }
        }));

        // 再点：已在附件目录里，全屏播放
        ActivityIntentTools.gotoPlayVideoActivity(timeline, video, "s1", null);
        Intent play = shadowOf(timeline).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        String path = play.getStringExtra("source");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(75000, 0));
        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, play).setup().get();
        player.surfaceCreated(((SurfaceView) player.findViewById(R.id.play_surfaceView)).getHolder());
        assertEquals("01:15", ((TextView) player.findViewById(R.id.time_text)).getText().toString());
        assertEquals(4096, new java.io.File(path).length());
    }
}
