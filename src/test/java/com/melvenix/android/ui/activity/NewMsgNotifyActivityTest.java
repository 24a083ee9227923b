/*
 * Toggles do-not-disturb on NewMsgNotifyActivity and checks the "disturb" object stored on person
 * p1. The first test starts with no setting and expects 22:00 to 08:00 after switching on. The
 * second seeds an enabled 23:30 to 06:30 setting and expects the screen to adopt it and write it
 * back. The @After method turns local quiet mode off so later test classes still receive
 * notifications.
 */
package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.utils.ECUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** 新消息通知：打开免打扰，服务器记下开关与时段，界面显示时段；打开界面时沿用服务器上的时段。 */
@RunWith(RobolectricTestRunner.class)
public class NewMsgNotifyActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void signedIn() {
        Device.prepare();
        SignedIn.write();
        ECUtils.initXTServiceURL();
    }

    /** 免打扰关回去：后面的测试类收推送时不因当时的钟点落在时段里而不响 */
    @After
    public void quietHoursOff() {
        UserPrefs.saveEnableInterpetMode(false);
    }

    @Test
    public void turnsOnDoNotDisturb() throws Exception {
        final JsonObject p1 = Backend.start().state().person("p1");
        // Removed so the screen opens with no server-side setting.
        p1.remove("disturb");
        final NewMsgNotifyActivity notify = Robolectric.buildActivity(NewMsgNotifyActivity.class).setup().get();
        // 先等打开时读免打扰设置的回答
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        notify.findViewById(R.id.layout_interept_mode).performClick();
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return p1.has("disturb") && p1.getAsJsonObject("disturb").get("enable").getAsInt() == 1
                        && notify.findViewById(R.id.layout_timeedit).getVisibility() == View.VISIBLE;
            }
        }));
        // With no prior setting, the defaults are 22:00 to 08:00, both on the backend and on
        // screen.
        assertEquals("22:00", p1.getAsJsonObject("disturb").get("from").getAsString());
        assertEquals("22:00", ((TextView) notify.findViewById(R.id.tv_newmsg_starttime)).getText().toString());
        assertEquals("08:00", ((TextView) notify.findViewById(R.id.tv_newmsg_endtime)).getText().toString());
    }

    @Test
    public void opensWithTheServersDoNotDisturbTimes() throws Exception {
        final JsonObject p1 = Backend.start().state().person("p1");
        JsonObject onServer = new JsonObject();
        onServer.addProperty("enable", 1);
        onServer.addProperty("from", "23:30");
        onServer.addProperty("to", "06:30");
        p1.add("disturb", onServer);
        final NewMsgNotifyActivity notify = Robolectric.buildActivity(NewMsgNotifyActivity.class).setup().get();
        // 打开时读到开着的免打扰，开关随之打开并把设置写回后台
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // An identity comparison: the write-back replaces the seeded object, so a
                // different object means the screen has saved.
                return p1.getAsJsonObject("disturb") != onServer;
            }
        }));
        // The written-back setting keeps the server's times rather than the defaults.
        assertEquals("23:30", p1.getAsJsonObject("disturb").get("from").getAsString());
        assertEquals("06:30", p1.getAsJsonObject("disturb").get("to").getAsString());
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return notify.findViewById(R.id.layout_timeedit).getVisibility() == View.VISIBLE;
            }
        }));
        // The screen shows the server's start time.
        assertEquals("23:30", ((TextView) notify.findViewById(R.id.tv_newmsg_starttime)).getText().toString());
    }
}
