/*
 * Drives the incoming-call path under Robolectric. A connectivity broadcast is sent with WiFi
 * enabled, then a boot broadcast that must start the incoming-call service. Phone-state broadcasts
 * then put a caller card into a window; once the call goes idle, they either post a missed-call
 * notification or remove the card. Phone state is set on the shadow TelephonyManager before each
 * ACTION_PHONE_STATE_CHANGED broadcast, and cards are read from the views the shadow window
 * manager recorded. The looper is idled, or Ui.waitFor is used, after each broadcast because the
 * handling finishes on the main thread or after backend replies.
 */
package com.melvenix.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;

import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** 来电识别与未接来电：开机起来电服务；同事来电时浮出他的名片，没接就留下“未接来电”通知。 */
@RunWith(RobolectricTestRunner.class)
public class IncomingTelReceiverTest {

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
    public void colleagueCallShowsCardThenMissedCallNotice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // 手机连着 WiFi（系统的网络变化广播由 NetCheckReceiver 记下）
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // 开机：启动来电服务
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the boot broadcast to its receiver before the
        // started-service queue is read; without it getNextStartedService could still be empty.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // getNextStartedService pops the oldest recorded startService intent, so this passes only
        // if the boot receiver's start is the first one recorded in this test.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(IncomingService.class.getName(), service.getComponent().getClassName());
        // Robolectric records startService but does not run the service, so the test builds it
        // with the same intent and drives create and onStartCommand itself.
        Robolectric.buildService(IncomingService.class, service).create().startCommand(0, 1);

        // 李四（13800000002）来电
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The ringing state is set before broadcasting, so anything that reads TelephonyManager
        // while handling the broadcast sees RINGING.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "13800000002"));
        // Views added through WindowManager.addView are what this shadow lists, so the caller card
        // is looked for there rather than in an activity.
        final ShadowWindowManagerImpl wm = (ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE));
        // The card appears only after the number lookup comes back, so the wait scans every added
        // view for a shown TextView with the caller's name.
        assertTrue(Ui.waitFor(() -> {
            for (View v : wm.getViews()) {
                if (Ui.text(v, "李四") != null) {
                    return true;
                }
            }
            return false;
        }));

        // 没接，电话停了
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // This idle broadcast carries no number extra, so the name in the notification has to come
        // from state kept since the ringing broadcast.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The notification is looked up by the receiver's own notificationId field, so a change to
        // that id is followed here automatically.
        Notification missed = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(IncomingTelReceiver.notificationId);
        assertNotNull(missed);
        // The content title is compared exactly, so both its wording and the resolved name must
        // match.
        assertEquals("未接来电：李四", shadowOf(missed).getContentTitle().toString());
    }

    @Test
    public void ringingTwiceLeavesNoCardAfterTheCall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The service is built directly here, without the boot broadcast, because this test only
        // covers the card's lifecycle.
        Robolectric.buildService(IncomingService.class).create().startCommand(0, 1);

        // 李四来电，同一通电话的响铃广播来了两次
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        final ShadowWindowManagerImpl wm = (ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE));
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "13800000002"));
        // first holds the card view added after the first reply, so it can be told apart by
        // identity from a card added after the repeated broadcast.
        assertTrue(Ui.waitFor(() -> card(wm) != null));
        final View first = card(wm);
        // A second RINGING broadcast with the same number, as for one ongoing call, starts a
        // second lookup.
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "13800000002"));
        // 等第二次查询的回答把名片换成新的一张
        Ui.waitFor(() -> card(wm) != null && card(wm) != first);

        // 电话停了，名片不再留在屏幕上
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        // Idling lets the handling of the idle broadcast remove windows before card() is checked;
        // a card left from either ringing broadcast would fail assertNull.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(card(wm));
    }

    /**
     * Returns the first recorded window view that contains a shown TextView with the caller's
     * name, or null; the identity of the returned view is what separates the first card from the
     * second.
     */
    private static View card(ShadowWindowManagerImpl wm) {
        for (View v : wm.getViews()) {
            if (Ui.text(v, "李四") != null) {
                return v;
            }
        }
        return null;
    }
}
