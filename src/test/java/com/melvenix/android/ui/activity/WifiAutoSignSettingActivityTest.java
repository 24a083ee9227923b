/*
 * Checks that the auto sign-in settings persist. Each test resets the device and sign-in and saves
 * the switch as off, so the first test has to turn it on itself. The first test opens the settings
 * from the check-in setup screen, switches on and sets the start deadline to 9:45. It then reads
 * the time text and check icon back from a fresh settings screen. The second shows that with the
 * switch off, tapping a time opens no dialog.
 */
package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.client.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** WiFi 自动签到设置：从签到设置打开、开启自动签到、改上班签到截止时间，再进来仍是这样；关着时不能改时间。 */
@RunWith(RobolectricTestRunner.class)
public class WifiAutoSignSettingActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void device() {
        Device.prepare();
        SignedIn.write();
        // Saving the switch as off before each test keeps the second test from inheriting the on
        // state the first test saves.
        UserPrefs.setIsOpenWifiSign(false);
    }

    @Test
    public void switchOnAndChangeStartTime() throws Exception {
        MobileCheckInSetupActivity setup = Robolectric.buildActivity(MobileCheckInSetupActivity.class).setup().get();
        setup.findViewById(R.id.setup_wifi).performClick();
        WifiAutoSignSettingActivity settings = Robolectric.buildActivity(WifiAutoSignSettingActivity.class,
                shadowOf(setup).getNextStartedActivity()).setup().get();
        // Clicking the status row switches auto sign-in on; per the second test, the time rows
        // open a picker only when it is on.
        settings.findViewById(R.id.status_layout).performClick();
        settings.findViewById(R.id.tv_wifisign_startto).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets the picker to 9:45; the positive button saves it, and the fresh screen must show it
        // zero-padded as 09:45.
        picker.updateTime(9, 45);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // Built without an intent, so both values can only come from what the first screen saved.
        WifiAutoSignSettingActivity again = Robolectric.buildActivity(WifiAutoSignSettingActivity.class).setup().get();
        assertEquals("09:45", ((TextView) again.findViewById(R.id.tv_wifisign_startto)).getText().toString());
        assertEquals(R.drawable.check_on,
                shadowOf(((ImageView) again.findViewById(R.id.mobile_im_check)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void timesAreLockedWhileSwitchedOff() throws Exception {
        WifiAutoSignSettingActivity settings = Robolectric.buildActivity(WifiAutoSignSettingActivity.class).setup().get();
        settings.findViewById(R.id.tv_wifisign_endfrom).performClick();
        // No dialog has appeared in this test, so the latest dialog is still null after the tap.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
