/*
 * Changes the bound phone number from settings through three screens. It opens the replace screen,
 * enters the new number and confirms it in a dialog, then types the SMS code the backend
 * generated. The test checks that the binding is unchanged before the code step and that
 * afterwards both the backend account of p1 and UserPrefs hold the new number.
 */
package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.ui.fragment.ColleagueFragmentActivityTest;
import com.melvenix.client.R;
import com.melvenix.stub.backend.State;
import com.dornemex.eas.eclite.ui.utils.ECUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

/** 绑定/更换手机号：输入新号码取验证码，输入验证码后服务器把账号换成新号码。 */
@RunWith(RobolectricTestRunner.class)
public class MobileBindInputActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void signedIn() {
        Device.prepare();
        SignedIn.write();
        ECUtils.initXTServiceURL();
        // Clears dialogs from earlier tests so getLatestAlertDialog returns this test's dialog.
        ShadowAlertDialog.reset();
    }

    @Test
    public void bindsTheNewPhone() throws Exception {
        State state = Backend.start().state();
        // 设置 -> 绑定手机号（显示现在的号码）-> 更换手机号
        UserPrefs.setBindPhone("13800000001");
        MobileBindReplacePhoneActivity replace = Robolectric.buildActivity(MobileBindReplacePhoneActivity.class,
                ColleagueFragmentActivityTest.fromSetting("绑定手机号")).setup().get();
        assertEquals("13800000001", ((TextView) replace.findViewById(R.id.mobile_unbind_phoneNumber)).getText().toString());
        Ui.click(Ui.text(replace.getWindow().getDecorView(), "更换手机号"));
        final MobileBindInputActivity input = Robolectric.buildActivity(MobileBindInputActivity.class,
                shadowOf(replace).getNextStartedActivity()).setup().get();
        ((EditText) input.findViewById(R.id.mobile_bind_edit_number)).setText("13900000009");
        input.findViewById(R.id.mobile_bind_btn_next).performClick();
        // The confirm dialog must be accepted before the code is requested.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        final Intent[] next = new Intent[1];
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(input).getNextStartedActivity();
                return next[0] != null;
            }
        }));
        assertEquals(MobileBindVCodeActivity.class.getName(), next[0].getComponent().getClassName());
        // 验证码还没验过，绑定的仍是原来的号码
        assertEquals("13800000001", UserPrefs.getBindPhone());

        MobileBindVCodeActivity vcode = Robolectric.buildActivity(MobileBindVCodeActivity.class, next[0]).setup().get();
        // The backend stores the code it sent to the new number; the test reads it instead of
        // receiving an SMS.
        String code = state.find("smsCodes", "phone", "13900000009").get("code").getAsString();
        ((EditText) vcode.findViewById(R.id.reg_phone_number)).setText(code);
        vcode.findViewById(R.id.btn_next).performClick();
        final JsonObject p1 = state.person("p1");
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The account change is polled on the backend object, which is updated as the
                // request completes.
                return "13900000009".equals(p1.get("account").getAsString());
            }
        }));
        // The local binding updates separately from the backend, so it is polled as well.
        assertTrue(Ui.waitFor(() -> "13900000009".equals(UserPrefs.getBindPhone())));
    }
}
