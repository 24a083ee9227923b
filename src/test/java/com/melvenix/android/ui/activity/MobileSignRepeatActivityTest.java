/*
 * Robolectric tests for work-start and work-end sign reminders, run against a fake backend whose
 * JSON state the tests read and edit. One test plants a reminder record for user p1 in that state.
 * It then checks that the check-in setup screen shows the record and copies it into UserPrefs. The
 * other test sets every repeat day, the start reminder and its time through the UI, waiting for
 * each change to reach the fake. It then calls SignRemind_Receiver directly and checks the
 * notification, the reminder dialog and the switch to the end-work hint.
 */
package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.service.SignRemind_Receiver;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.android.util.Properties;
import com.melvenix.client.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** 上下班提醒：在签到设置里开上班提醒、定时间、选每天重复，替身记下设置；到点时通知栏提醒签到（上班或下班）；别处设过的提醒读回来。 */
@RunWith(RobolectricTestRunner.class)
public class MobileSignRepeatActivityTest {

    /**
     * The fake is started once for the class; the tests later reach its state through
     * Backend.start().
     */
    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void device() {
        Device.prepare();
        SignedIn.write();
        // Local reminder prefs are reset so each test starts with the start reminder off and a
        // last sign time of 0, whatever an earlier test stored.
        UserPrefs.ms_setStartworkOn(false);
        UserPrefs.ms_setLastSignTime(0);
    }

    /** 在别的设备上设过的提醒（替身里记着）：打开签到设置就照它显示，并存到本机 */
    @Test
    public void remindersSetOnAnotherDeviceAreShown() throws Exception {
        // Every field of the planted record is a JSON string, booleans included, because
        // addProperty(String, String) is used for all of them.
        JsonArray reminds = Backend.start().state().array("clockinReminds");
        JsonObject r = new JsonObject();
        String[][] values = {{"personId", "p1"}, {"startIsRemind", "true"}, {"endIsRemind", "false"}, {"startWorkRemind", "07:45"},
                {"endWorkRemind", "17:30"}, {"monday", "true"}, {"tuesday", "false"}, {"wednesday", "true"}, {"thursday", "false"},
                {"friday", "false"}, {"saturday", "false"}, {"sunday", "false"}};
        for (String[] kv : values) {
            r.addProperty(kv[0], kv[1]);
        }
        // Any existing record for p1 is removed so the planted one is the only match; the finally
        // block restores the original so later tests see the fake as before.
        JsonObject before = Backend.start().state().find("clockinReminds", "personId", "p1");
        reminds.remove(before);
        reminds.add(r);
        try {
            MobileCheckInSetupActivity setup = Robolectric.buildActivity(MobileCheckInSetupActivity.class).setup().get();
            final TextView start = (TextView) setup.findViewById(R.id.setup_start_time);
            assertTrue(Ui.waitFor(() -> "07:45".equals(start.getText().toString())));
            assertTrue(((CheckBox) setup.findViewById(R.id.setup_start_remind)).isChecked());
            assertEquals("17:30", ((TextView) setup.findViewById(R.id.setup_end_time)).getText().toString());
            // Only monday and wednesday are true in the planted record, so the repeat label is
            // expected in this short combined form.
            assertEquals("周一,三", ((TextView) setup.findViewById(R.id.setup_repeat)).getText().toString());
            // Opening the setup screen must also store the remote start reminder locally.
            assertTrue(UserPrefs.ms_isStartworkOn());
            assertEquals("07:45", UserPrefs.ms_getStartworkTime());
        } finally {
            reminds.remove(r);
            if (before != null) {
                reminds.add(before);
            }
        }
    }

    /** 替身记下的张三的提醒设置里的一项 */
    private static String saved(String key) throws Exception {
        JsonObject r = Backend.start().state().find("clockinReminds", "personId", "p1");
        return r == null ? null : r.get(key).getAsString();
    }

    @Test
    public void startAndEndWorkRemindersAreSavedAndFire() throws Exception {
        // 不在一分钟的末尾开始，免得设定的时间与提醒检查跨了分钟
        while (Calendar.getInstance().get(Calendar.SECOND) > 50) {
            // Polls every half second; with the cutoff at 50, at least about ten seconds remain
            // before the minute changes, for example starting at second 55 it waits for second 0.
            Thread.sleep(500);
        }
        Calendar now = Calendar.getInstance();
        // Two-digit hours and minutes, e.g. 9:05 becomes 09:05, the form compared with
        // startWorkRemind below.
        String time = String.format("%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        MobileCheckInSetupActivity setup = Robolectric.buildActivity(MobileCheckInSetupActivity.class).setup().get();
        setup.findViewById(R.id.setup_repeat).performClick();
        // The repeat screen is built from the exact request the setup screen started for result,
        // and that same request is used when the answer is delivered back.
        Intent request = shadowOf(setup).getNextStartedActivityForResult().intent;
        MobileSignRepeatActivity repeat = Robolectric.buildActivity(MobileSignRepeatActivity.class, request).setup().get();
        // 勾上还没勾的日子：每天
        int[] days = {R.id.monday_layout, R.id.tuesday_layout, R.id.wednesday_layout, R.id.thursday_layout,
                R.id.friday_layout, R.id.saturday_layout, R.id.sunday_layout};
        int[] ticks = {R.id.checkFrame1, R.id.checkFrame2, R.id.checkFrame3, R.id.checkFrame4, R.id.checkFrame5,
                R.id.checkFrame6, R.id.checkFrame7};
        // A visible tick frame marks a day already chosen, and clicking it would unchoose it, so
        // only days with hidden ticks are clicked, leaving all seven chosen.
        for (int i = 0; i < 7; i++) {
            if (repeat.findViewById(ticks[i]).getVisibility() != View.VISIBLE) {
                repeat.findViewById(days[i]).performClick();
            }
        }
        repeat.findViewById(R.id.btn_right).performClick();
        // The repeat screen's result code and intent are handed to the setup screen by hand, as
        // the reply to its request.
        shadowOf(setup).receiveResult(request, shadowOf(repeat).getResultCode(), shadowOf(repeat).getResultIntent());
        // Saving is asynchronous, so the test polls until the fake holds sunday as true before
        // changing the reminder.
        assertTrue(Ui.waitFor(() -> "true".equals(saved("sunday"))));
        ((CheckBox) setup.findViewById(R.id.setup_start_remind)).setChecked(true);
        assertTrue(Ui.waitFor(() -> "true".equals(saved("startIsRemind"))));
        setup.findViewById(R.id.setup_start_time).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker is set to the current hour and minute so the receiver check below falls on
        // the reminder time.
        picker.updateTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Ui.waitFor(() -> time.equals(saved("startWorkRemind"))));
        // The repeat days chosen earlier must still be saved after the time change.
        assertEquals("true", saved("monday"));

        // 每分钟一次的检查：现在正是上班提醒时间
        Context app = RuntimeEnvironment.getApplication();
        // The receiver is invoked directly instead of waiting for a scheduled broadcast; the
        // start-work hint must appear under the app's sign notification id.
        new SignRemind_Receiver().onReceive(app, new Intent(app, SignRemind_Receiver.class));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(app.getString(R.string.mobileSign_startWork_hint),
                shadowOf(shadowOf(nm).getNotification(Properties.mobileSign_notificationID)).getContentText().toString());

        // 同时弹出签到提醒框，点“前往”进签到
        Intent remind;
        do { // 前面打开过的界面（选重复日期）也排在里面
            remind = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!MobileSignReminderDialog.class.getName().equals(remind.getComponent().getClassName()));
        // The TIME_TO_SIGN extra tells the dialog which reminder fired.
        assertEquals("isStartworkTime", remind.getStringExtra("TIME_TO_SIGN"));
        MobileSignReminderDialog dialog = Robolectric.buildActivity(MobileSignReminderDialog.class, remind).setup().get();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.mobileSign_startWork_hint), shadowOf(shown).getMessage().toString());
        // The negative button is the go-to-sign action; idling the main looper runs the posted
        // work, after which the dialog has started the sign screen tagged MS.
        shown.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("MS", shadowOf(dialog).getNextStartedActivity().getStringExtra("NOTIFICATION_TARGET_TYPE"));

        // 关掉上班提醒，下班提醒定在此刻：通知说下班
        ((CheckBox) setup.findViewById(R.id.setup_start_remind)).setChecked(false);
        ((CheckBox) setup.findViewById(R.id.setup_end_remind)).setChecked(true);
        setup.findViewById(R.id.setup_end_time).performClick();
        // Time is read again because the minute may have moved since the test began; the end
        // reminder is set to this fresh minute.
        now = Calendar.getInstance();
        picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With the start reminder off, the same notification id must now carry the end-work hint.
        new SignRemind_Receiver().onReceive(app, new Intent(app, SignRemind_Receiver.class));
        assertEquals(app.getString(R.string.mobileSign_endWork_hint),
                shadowOf(shadowOf(nm).getNotification(Properties.mobileSign_notificationID)).getContentText().toString());
    }
}
