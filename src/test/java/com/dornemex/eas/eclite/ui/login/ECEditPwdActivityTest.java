/*
 * Changes the password through the settings screen against the fake backend. With a wrong old
 * password, the stored password stays untouched and the server's error is shown as a toast. With
 * the right one, the screen finishes and the new password is stored. change() repeats the
 * navigation and form filling on each attempt. The test puts the original password back at the end
 * so later tests can still sign in with it.
 */
package com.dornemex.eas.eclite.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.android.ui.fragment.FeatureSettingFragment;
import com.melvenix.android.ui.fragment.FeatureSettingFragmentTest;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.utils.ECUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/** 修改密码（主界面的设置 -> 功能设置 -> 修改密码，账号是登录时记下的）：旧密码对时服务器换成新密码；旧密码错时提示服务器的错误。 */
@RunWith(RobolectricTestRunner.class)
public class ECEditPwdActivityTest {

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

    @Test
    public void changesThePassword() throws Exception {
        // p1 is the live backend record, so its password field reflects each change immediately.
        JsonObject p1 = Backend.start().state().person("p1");
        ECEditPwdActivity edit = change("wrong99", "newpass1");
        assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
        // The stored password is unchanged after the failed attempt.
        assertEquals("pass1234", p1.get("password").getAsString());

        edit = change("pass1234", "newpass1");
        assertTrue(edit.isFinishing());
        assertEquals("newpass1", p1.get("password").getAsString());
        // The seeded password is restored for later tests.
        p1.addProperty("password", "pass1234");
    }

    private static ECEditPwdActivity change(String old, String pwd) throws Exception {
        // Each call enters from the home screen again, so every attempt gets a fresh edit screen.
        FeatureSettingFragment setting = FeatureSettingFragmentTest.fromHome();
        Ui.click(Ui.text(setting.findViewById(R.id.rl_update_pwd), setting.getString(R.string.update_pwd)));
        ECEditPwdActivity edit = Robolectric.buildActivity(ECEditPwdActivity.class, shadowOf(setting).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(com.dornemex.eas.eclite.ui.R.id.inputPassword)).setText(old);
        ((EditText) edit.findViewById(R.id.inputPassword2)).setText(pwd);
        ((EditText) edit.findViewById(R.id.inputPassword3)).setText(pwd);
        // Toasts are cleared first so the loop below only sees a toast from this submit.
        ShadowToast.reset();
        edit.findViewById(R.id.btn_next).performClick();
        // The loop polls at most 100 times, each time advancing the main looper 100 ms and
        // sleeping 20 ms, which is at most about 2 s of real time and 10 s of looper time. It
        // stops as soon as any toast exists.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            // The short real sleep gives work running off the main thread time to post its result
            // back.
            Thread.sleep(20);
        }
        return edit;
    }
}
