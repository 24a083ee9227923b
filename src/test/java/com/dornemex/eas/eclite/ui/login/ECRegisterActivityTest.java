/*
 * Drives sign-up by phone through two activities against the test backend. The register screen
 * starts the verification screen, the SMS code is read from backend state and entered with a new
 * password, and the test checks both the stored password and the error that is shown. The backend
 * is started once per class, and the device and stored sign-in are reset before each test.
 */
package com.dornemex.eas.eclite.ui.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.client.R;
import com.melvenix.stub.backend.State;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

/** 手机号 + 短信验证码：取验证码、激活并设置密码后登录，登录止于设备授权的拒绝。 */
@RunWith(RobolectricTestRunner.class)
public class ECRegisterActivityTest {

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
    public void smsCodeSetsThePasswordThenLogsIn() throws Exception {
        // Backend state is read and edited directly here; both the SMS code and person p3 come
        // from it.
        State state = Backend.start().state();
        ECRegisterActivity register = Robolectric.buildActivity(ECRegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.reg_phone_number)).setText("13800000003");
        register.findViewById(R.id.btn_login_next).performClick();
        Intent next = null;
        // The next screen starts only after a server round trip, so this polls for up to 100
        // rounds; if nothing starts, next stays null and the assertion below fails.
        for (int i = 0; i < 100 && next == null; i++) {
            idle();
            next = shadowOf(register).getNextStartedActivity();
        }
        assertEquals(ECVerificationCodeActivity.class.getName(), next.getComponent().getClassName());

        ECVerificationCodeActivity verify = Robolectric.buildActivity(ECVerificationCodeActivity.class, next).setup().get();
        // The code comes from the backend's smsCodes record for the same phone number, so no SMS
        // has to be received.
        String code = state.find("smsCodes", "phone", "13800000003").get("code").getAsString();
        ((EditText) verify.findViewById(R.id.ec_verification_code)).setText(code);
        ((EditText) verify.findViewById(R.id.xt_login_password)).setText("newpass99");
        verify.findViewById(R.id.xt_login_btn).performClick();
        TextView error = (TextView) verify.findViewById(R.id.xt_login_error);
        // Uses the same bounded wait as above and stops as soon as the login error becomes
        // visible.
        for (int i = 0; i < 100 && error.getVisibility() != View.VISIBLE; i++) {
            idle();
        }
        JsonObject p3 = state.person("p3");
        assertEquals("newpass99", p3.get("password").getAsString());
        assertEquals("设备授权申请未通过", error.getText().toString());
        // Sets p3's password back to pass0000 in the shared backend state after the checks, so
        // later tests do not see newpass99.
        p3.addProperty("password", "pass0000");
    }

    /**
     * Each round advances the main looper by 100 ms of fake time, then sleeps 20 ms of real time
     * so background threads can post their results.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        Thread.sleep(20);
    }
}
