/*
 * Drives the email binding screen against the fake backend. The submit helper fills the email and
 * password fields, taps confirm, waits for the first alert that is not a progress spinner, and
 * returns that alert's message. The test calls submit twice on the same activity, first with a
 * wrong password and then with the right one. After each call it checks both the prompt and the
 * email the backend holds for p1.
 */
package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.utils.ECUtils;

import com.melvenix.android.ui.fragment.ColleagueFragmentActivityTest;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/** 绑定公司邮箱：用登录密码确认，服务器记下新邮箱；密码错时提示服务器的错误。 */
@RunWith(RobolectricTestRunner.class)
public class EmailBindActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void signedIn() {
        Device.prepare();
        SignedIn.write();
        ECUtils.initXTServiceURL();
        ShadowAlertDialog.reset();
    }

    @Test
    public void bindsTheEmail() throws Exception {
        // p1 is the backend's own JSON record for the person, so reading it after each submit
        // shows what the server stored.
        JsonObject p1 = Backend.start().state().person("p1");
        // 设置 -> 绑定邮箱
        EmailBindActivity bind = Robolectric.buildActivity(EmailBindActivity.class,
                ColleagueFragmentActivityTest.fromSetting("绑定邮箱")).setup().get();
        assertEquals("密码错误", submit(bind, "zhang@new.example", "wrong99"));
        // A rejected password must leave the stored email untouched.
        assertEquals("zhangsan@example.com", p1.get("email").getAsString());

        assertEquals(bind.getString(R.string.yunzhijia_email_bind_success), submit(bind, "zhang@new.example", "pass1234"));
        assertEquals("zhang@new.example", p1.get("email").getAsString());
        // Puts the original email back on the shared backend record, so any later test starts from
        // the same value.
        p1.addProperty("email", "zhangsan@example.com");
    }

    /** 填邮箱与密码点确定，返回弹出的提示 */
    private static String submit(EmailBindActivity bind, String email, String pwd) throws Exception {
        // Clears the previous dialog so the wait below cannot match a prompt left over from an
        // earlier submit.
        ShadowAlertDialog.reset();
        ((EditText) bind.findViewById(R.id.email_verify_edit_accout)).setText(email);
        ((EditText) bind.findViewById(R.id.email_verify_edit_pwd)).setText(pwd);
        bind.findViewById(R.id.email_verify_btn_ok).performClick();
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                // ProgressDialog extends AlertDialog, so the spinner shown during the request
                // would end the wait early unless it is excluded here.
                return d != null && !(d instanceof ProgressDialog);
            }
        }));
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        String msg = shadowOf(shown).getMessage().toString();
        // Dismissed so the next submit starts with no prompt on screen.
        shown.dismiss();
        return msg;
    }
}
