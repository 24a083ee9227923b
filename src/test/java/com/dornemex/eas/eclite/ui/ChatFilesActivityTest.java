/*
 * Checks that a file sent into group g1 appears on the files screen reached from that group's chat
 * settings, and that it is shown with today's date. The class starts the backend once, and before
 * each test it prepares the device and writes a signed-in state. The test then seeds the file,
 * loads the group list, and clicks the files entry in ChatSettingActivity. It builds
 * ChatFilesActivity from the intent that click started and waits for the file name and the date.
 */
package com.dornemex.eas.eclite.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melvenix.android.service.GetMsgManager;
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
import org.robolectric.shadows.ShadowInstrumentation;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

/** 聊天设置里点“文件”：列出这个群里分享过的文件。 */
@RunWith(RobolectricTestRunner.class)
public class ChatFilesActivityTest {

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
    public void listsTheFilesSharedInTheGroup() throws Exception {
        // 用手指点的人在触摸模式里：列表不自动选中第一行，从头部显示起（头部占满列表时文件在屏幕外）
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
        // The file is seeded before any screen is built, so the files screen's first fetch can
        // already include it.
        Backend.sendFileAs("ot-p2", "g1", 8, "plan-v2.txt", "第二版计划".getBytes("UTF-8"));
        // The settings screen is opened with only groupId g1 and an empty userId, so the group
        // list is fetched first.
        GetMsgManager.getInstance().remoteGetGroupList("");
        ChatSettingActivity setting = Robolectric.buildActivity(ChatSettingActivity.class,
                new Intent().putExtra("groupId", "g1").putExtra("userId", "")).setup().get();
        setting.findViewById(R.id.chat_search_file).performClick();
        // Under Robolectric the click only records the intent. The test takes that intent and
        // builds ChatFilesActivity from it.
        Intent files = shadowOf(setting).getNextStartedActivity();
        final ChatFilesActivity chatFiles = Robolectric.buildActivity(ChatFilesActivity.class, files).setup().get();
        Callable<Boolean> listed = new Callable<Boolean>() {
            public Boolean call() {
                return Ui.text(chatFiles.getWindow().getDecorView(), "plan-v2.txt") != null;
            }
        };
        assertTrue(Ui.waitFor(listed));
        // 发送时间按客户端读的 Unix 秒给出：显示的是今天（不是五万多年后）
        String today = new SimpleDateFormat("yyyy年MM月dd日").format(new Date());
        assertTrue(today, Ui.text(chatFiles.getWindow().getDecorView(), today) != null);
    }
}
