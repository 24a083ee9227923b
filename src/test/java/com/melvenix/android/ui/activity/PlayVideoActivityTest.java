/*
 * Follows a video attachment from a seeded timeline post. The first tap starts the download
 * screen, which must finish, and the second tap starts the player, whose duration label and
 * on-disk file size are checked. Helpers from the timeline body test seed the post and open its
 * detail screen.
 */
package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.SurfaceView;
import android.widget.TextView;

import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.android.ui.fragment.TimeLineBodyFragmentActivity;
import com.melvenix.android.ui.fragment.TimeLineBodyFragmentActivityTest;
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

/** 看视频：在微博详情里点视频附件，先从替身下载到附件目录，再点就在应用里全屏播放并显示时长。 */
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
        // External storage is reported as mounted, so the attachment directory is available to the
        // app.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void videoIsDownloadedThenPlayed() throws Exception {
        // The content is 4096 zero bytes, the size the final length check compares against.
        TimeLineBodyFragmentActivityTest.seedStatusWithFile("s-video1", "新版本演示视频", "演示.mp4", new byte[4096]);
        TimeLineBodyFragmentActivity body = TimeLineBodyFragmentActivityTest.openFromCompanyTimeline("s-video1");

        // 微博里点视频（TimelineItemDetailsView 的附件，经 ActivityIntentTools.gotoActivityFromWeiboAttachment）：还没下载，先下载
        body.findViewById(R.id.attach_layout1).performClick();
        final DownloadAttachmentActivity download = Robolectric.buildActivity(DownloadAttachmentActivity.class,
                shadowOf(body).getNextStartedActivity()).setup().get();
        // Waits until the download screen finishes itself, which this test treats as the point at
        // which the second tap can find the file.
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return download.isFinishing();
            }
        }));

        // 再点：已在附件目录里，全屏播放
        body.findViewById(R.id.attach_layout1).performClick();
        Intent play = shadowOf(body).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        String path = play.getStringExtra("source");
        // Registers a 75000 ms duration for exactly the path the intent carries. This happens
        // before the player is built, so the shadow media player has information for that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(75000, 0));
        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, play).setup().get();
        // The surface callback is invoked by hand with the view's holder, instead of waiting for a
        // surface to be created.
        player.surfaceCreated(((SurfaceView) player.findViewById(R.id.play_surfaceView)).getHolder());
        // 75000 ms is 75 s, which is shown as 01:15.
        assertEquals("01:15", ((TextView) player.findViewById(R.id.time_text)).getText().toString());
        assertEquals(4096, new java.io.File(path).length());
    }
}
