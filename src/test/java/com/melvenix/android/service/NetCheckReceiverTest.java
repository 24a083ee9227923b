/*
 * Tests WiFi auto sign-in in the connectivity receiver. On a CONNECTIVITY_ACTION broadcast, a WiFi
 * listed on an attendance point produces an automatic sign record on the backend, and the offline
 * sign stored locally is resent and removed. An unlisted WiFi produces no sign and no
 * notification, and it clears the cached auto-sign time. connectTo sets up the shadow WiFi
 * connection and the user preferences that gate auto sign-in. Each test counts the backend's signs
 * array before broadcasting and looks only at entries added after that count.
 */
package com.melvenix.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melvenix.android.dao.SignOfflineDaoHelper;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.DataSignInfoOffLine;
import com.melvenix.android.packet.common.CommonBusinessPacket;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/** 网络变化时：连着签到点的 WiFi 在上班签到时段内自动签到，并补发断网时保存在本地的签到；别的 WiFi 不签到。 */
@RunWith(RobolectricTestRunner.class)
public class NetCheckReceiverTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void device() {
        Device.prepare();
        SignedIn.write();
        // 前面的测试存下的离线签到（本地库在进程里一直开着）不算：这里只有测试自己存的
        new SignOfflineDaoHelper("").deleteAll();
    }

    /** 手机连上一个 WiFi；开了 WiFi 自动签到，今天还没自动签过，现在在上班签到时段内、不在下班时段内 */
    private static void connectTo(String ssid, String bssid) {
        Application app = RuntimeEnvironment.getApplication();
        // WiFi is declared as a system feature so code that checks PackageManager for it sees WiFi
        // available.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_WIFI, true);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // WifiInfo has no public constructor, so the Robolectric factory creates one and the
        // shadow sets its SSID and BSSID.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setBSSID(bssid);
        shadowOf(wifi).setConnectionInfo(info);
        UserPrefs.setIsOpenWifiSign(true);
        UserPrefs.setWifiAutoSignTimeOnStart("");
        // With the start window ending at 23:59 and the end window running from 23:59 to 00:00, a
        // run at 10:00, for example, falls inside the first window and outside the second.
        UserPrefs.setWifiAutoSignStartToTime("23:59");
        UserPrefs.setWifiAutoSignEndFromTime("23:59");
        UserPrefs.setWifiAutoSignEndToTime("00:00");
    }

    @Test
    public void autoSignOnOfficeWifiAndResendOfflineSign() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // 签到点“公司总部”关联了办公室的 WiFi，手机正连着它
        JsonObject point = Backend.start().state().find("attendSets", "id", "as1");
        // The wifis value joins SSID and BSSID with a pipe and uses the same pair that connectTo
        // puts on the connection next.
        point.addProperty("wifis", "Melvenix-Office|aa:bb:cc:dd:ee:01");
        connectTo("Melvenix-Office", "aa:bb:cc:dd:ee:01");
        // 断网时保存在本地的一次签到（签到失败时 MobileSignTakePictureActivity 的做法）
        DataSignInfoOffLine offline = DataSignInfoOffLine.saveDataSignInfoOffline(
                CommonBusinessPacket.sign(22.5431, 113.9508, 22.5431, 113.9508, "科技园路1号"));
        // clockInTime is overwritten with a fixed epoch-millisecond value so the resent record's
        // time can be asserted exactly below.
        offline.params.put("clockInTime", "1796600000000");
        SignOfflineDaoHelper dao = new SignOfflineDaoHelper("");
        // The row is stored before the broadcast, so it is already in the table when the network
        // change is handled.
        dao.insert(offline);

        // signs is the live array held in the backend state and grows as requests arrive; before
        // marks where this test's records start.
        JsonArray signs = Backend.start().state().array("signs");
        int before = signs.size();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Waits for at least two new records, the automatic one and the resent one, and for the
        // offline table to be emptied.
        assertTrue(Ui.waitFor(() -> signs.size() >= before + 2 && dao.queryAll().isEmpty()));
        JsonObject auto = null;
        JsonObject resent = null;
        // New records are split by clockInType: the one typed auto is the WiFi sign and any other
        // is taken as the resent sign; if more than two arrive, the last of each kind is kept.
        for (int i = before; i < signs.size(); i++) {
            JsonObject sign = signs.get(i).getAsJsonObject();
            if ("auto".equals(sign.get("clockInType").getAsString())) {
                auto = sign;
            } else {
                resent = sign;
            }
        }
        assertEquals("Melvenix-Office", auto.get("ssid").getAsString());
        assertEquals("科技园路1号", resent.get("featurename").getAsString());
        assertEquals(1796600000000L, resent.get("time").getAsLong());
    }

    @Test
    public void otherWifiIsNotSignedIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        connectTo("Cafe-Free", "11:22:33:44:55:66");
        JsonArray signs = Backend.start().state().array("signs");
        int before = signs.size();
        // 上次自动签到记下的 WiFi：服务器不认这个 WiFi 时清掉
        UserPrefs.setWifiAutoCacheTime(123L);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The wait ends once the receiver resets the cached time to 0, so the broadcast has been
        // handled before the sign count and the notification list are checked.
        assertTrue(Ui.waitFor(() -> UserPrefs.getWifiAutoCacheTime() == 0L));
        assertEquals(before, signs.size());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }
}
