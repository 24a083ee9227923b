/*
 * Signs in with account and password through the login activity against the test backend and reads
 * the error text it shows, which is where every scenario here ends. tapLogin fills the form and
 * clicks. error polls until the error view is visible. termsPage waits for the terms page that the
 * login screen starts for someone who has not signed. The helpers are public and static so other
 * tests can reuse them. Before each test the device is prepared and any stored sign-in is cleared.
 */
package com.dornemex.eas.eclite.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.client.R;
import com.dornemex.emp.shell.Shell;
import com.dornemex.emp.shell.ShellUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.concurrent.TimeUnit;

/** 账号密码登录：本设备没有授权，登录止于设备授权的拒绝；没签使用协议的人先签协议，之后同样止于拒绝；密码错时显示服务器的提示。 */
@RunWith(RobolectricTestRunner.class)
public class XTLoginActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void device() {
        Device.prepare();
        SignedIn.clear();
    }

    @Test
    public void rightPasswordEndsInTheLicenceRefusal() throws Exception {
        // The right password still fails at the device licence step, so the message shown is the
        // licence refusal rather than a password error.
        assertEquals("设备授权申请未通过", login("13800000001", "pass1234"));
        // 被拒的登录不留下令牌
        assertEquals("", UserPrefs.getToken());
    }

    @Test
    public void wrongPasswordShowsTheServerMessage() throws Exception {
        assertEquals("账号或密码错误", login("13800000001", "wrong"));
    }

    @Test
    public void unsignedTermsAreSignedThenTheLicenceRefuses() throws Exception {
        JsonObject p2 = Backend.start().state().person("p2");
        // Removing tosSigned makes p2 unsigned; the test ends with the flag set to true again,
        // which leaves p2 signed for other tests.
        p2.remove("tosSigned");
        XTLoginActivity activity = tapLogin("13800000002", "pass5678");
        IntentForResult tos = termsPage(activity);
        // The terms activity is built from the same intent the login screen started for a result.
        ShellTosActivity terms = Robolectric.buildActivity(ShellTosActivity.class, tos.intent).setup().get();
        assertEquals(terms.getString(R.string.tos_unsigned), ((TextView) terms.findViewById(R.id.tos_message)).getText().toString());
        Ui.click(Ui.text(terms.findViewById(R.id.tos_agree), terms.getString(R.string.tos_agree)));
        // The terms page must finish after agreeing, and only then is p2's tosSigned flag checked.
        assertTrue(Ui.waitFor(terms::isFinishing));
        assertTrue(p2.get("tosSigned").getAsBoolean());
        // 签过之后登录界面重新认证，仍止于设备授权的拒绝
        shadowOf(activity).receiveResult(tos.intent, shadowOf(terms).getResultCode(), null);
        assertEquals("设备授权申请未通过", error(activity));
    }

    /** 按应用的方式打开登录界面，填账号密码点登录，返回界面上显示的错误 */
    public static String login(String account, String password) throws Exception {
        return error(tapLogin(account, password));
    }

    public static XTLoginActivity tapLogin(String account, String password) {
        Intent intent = new Intent(Shell.ACTION_XT_LOGIN, ShellUtils.genIntentUri());
        XTLoginActivity activity = Robolectric.buildActivity(XTLoginActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.xt_login_account)).setText(account);
        ((EditText) activity.findViewById(R.id.xt_login_password)).setText(password);
        // The click returns at once and the login runs asynchronously, so callers must wait
        // through error or termsPage before reading any result.
        activity.findViewById(R.id.xt_login_btn).performClick();
        return activity;
    }

    private static String error(XTLoginActivity activity) throws Exception {
        TextView error = (TextView) activity.findViewById(R.id.xt_login_error);
        // Waits for at most 100 rounds of 100 ms fake main-looper time plus 20 ms of real sleep.
        // If the error never shows, the view's current text, possibly empty, is returned and the
        // caller's comparison fails.
        for (int i = 0; i < 100 && error.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return error.getText().toString();
    }

    /** 没签使用协议的人点了登录：等登录界面打开协议签署页 */
    public static IntentForResult termsPage(XTLoginActivity activity) throws Exception {
        // A one-element array lets the lambda store the intent it found, because a lambda may only
        // capture effectively final locals. getNextStartedActivityForResult removes the entry it
        // returns, so the intent is kept here rather than read twice.
        final IntentForResult[] tos = new IntentForResult[1];
        assertTrue(Ui.waitFor(() -> (tos[0] = shadowOf(activity).getNextStartedActivityForResult()) != null));
        return tos[0];
    }
}
