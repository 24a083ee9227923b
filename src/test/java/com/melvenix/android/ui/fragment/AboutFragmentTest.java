/*
 * Tests the About screen against the local backend. Update checking is run twice: first with no
 * newer version on record, which yields a toast, then after a version object is added to backend
 * state, which yields a dialog showing its description. A second test taps the tech-support row
 * until the hidden diagnostics screen opens, then follows it to push settings and to the
 * installed-apps list. Toast and alert-dialog shadows are reset before each test, so the "latest"
 * lookups see only this test's output.
 */
package com.melvenix.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.android.ui.push.FindBugsActivity;
import com.melvenix.android.ui.push.FindBugsResultActivity;
import com.melvenix.android.ui.push.PushSettingActivity;
import com.melvenix.client.R;
import com.melvenix.stub.backend.State;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

/** 关于里检查更新（已是最新 / 有新版本时弹升级框）；连点技术支持五下进隐藏的诊断页。 */
@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void signedIn() {
        Device.prepare();
        SignedIn.write();
        ShadowToast.reset();
        ShadowAlertDialog.reset();
    }

    @Test
    public void checksForANewVersion() throws Exception {
        final AboutFragment about = Robolectric.buildActivity(AboutFragment.class).setup().get();
        about.findViewById(R.id.layoutCheck).performClick();
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The first check finds no newer version on the backend and is expected to toast
                // the newest_edition string.
                return about.getString(R.string.newest_edition).equals(ShadowToast.getTextOfLatestToast());
            }
        }));

        // The added record has buildNo 101, version 1.1 and a desc; the second check is expected
        // to show that desc as the dialog's message.
        State state = Backend.start().state();
        JsonObject v = new JsonObject();
        v.addProperty("buildNo", "101");
        v.addProperty("version", "1.1");
        v.addProperty("desc", "修复了已知问题");
        state.data.add("version", v);
        about.findViewById(R.id.layoutCheck).performClick();
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
                return shown != null && "修复了已知问题".equals(shadowOf(shown).getMessage().toString());
            }
        }));
    }

    @Test
    public void fiveTapsOpenTheDiagnostics() {
        AboutFragment about = Robolectric.buildActivity(AboutFragment.class).setup().get();
        // Four taps must start nothing, and the fifth opens the diagnostics, so the threshold is
        // exactly five taps.
        for (int i = 0; i < 4; i++) {
            about.findViewById(R.id.techListener).performClick();
        }
        assertEquals(null, shadowOf(about).getNextStartedActivity());
        about.findViewById(R.id.techListener).performClick();
        Intent next = shadowOf(about).getNextStartedActivity();
        assertEquals(FindBugsActivity.class.getName(), next.getComponent().getClassName());

        FindBugsActivity bugs = Robolectric.buildActivity(FindBugsActivity.class, next).setup().get();
        bugs.findViewById(R.id.layout_pushsetting).performClick();
        assertEquals(PushSettingActivity.class.getName(), shadowOf(bugs).getNextStartedActivity().getComponent().getClassName());

        // 已安装的应用：列出包名与版本，点本应用把它的信息导出到文件
        Ui.click(Ui.text(bugs.getWindow().getDecorView(), "已安装的应用"));
        FindBugsResultActivity apps = Robolectric.buildActivity(FindBugsResultActivity.class,
                shadowOf(bugs).getNextStartedActivity()).setup().get();
        ListView list = (ListView) apps.findViewById(R.id.org_list);
        String pkg = apps.getPackageName();
        // The row for this app is located by its index in the "allApps" extra, and that index
        // serves as both position and id.
        int at = apps.getIntent().getStringArrayListExtra("allApps").indexOf(pkg);
        list.performItemClick(null, at, at);
        // The export is written to the app's external files directory as the package name followed
        // by "_info.txt".
        assertTrue(new File(apps.getExternalFilesDir(null), pkg + "_info.txt").exists());
    }
}
