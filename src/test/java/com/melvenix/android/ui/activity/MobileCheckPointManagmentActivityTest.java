/*
 * Drives check-point management through the screens a user passes: check-in page, its setup page,
 * then the management list, waiting until the seeded "公司总部" entry shows. Child pages started for a
 * result are opened with child(), and back() later consumes the owner's queued request and
 * delivers the child's result. One test adds a point at the faked position as admin. Another edits
 * range, alias and WiFi of point as1 and checks the saved fields. The last opens the page as a
 * non-admin, both directly and from a map link, where saving files an application instead of a
 * point.
 */
package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dornemex.eas.eclite.model.Me;
import com.google.gson.JsonObject;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.client.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** 签到点管理：列出签到点、管理员按当前位置新增（别人只能请管理员设）；改签到点的范围、别名与关联 WiFi。 */
@RunWith(RobolectricTestRunner.class)
public class MobileCheckPointManagmentActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void device() {
        Device.prepare();
        SignedIn.write();
        // 张三是公司管理员（登录时讯通的 isAdmin）
        Me.get().isAdmin = true;
    }

    /** 从签到页右上角的签到设置进签到点管理 */
    private MobileCheckPointManagmentActivity open() throws Exception {
        MobileCheckInActivity checkIn = Robolectric.buildActivity(MobileCheckInActivity.class).setup().get();
        checkIn.findViewById(R.id.btn_right).performClick();
        MobileCheckInSetupActivity setup = Robolectric.buildActivity(MobileCheckInSetupActivity.class,
                shadowOf(checkIn).getNextStartedActivity()).setup().get();
        setup.findViewById(R.id.setup_checkpoint).performClick();
        MobileCheckPointManagmentActivity manage = Robolectric.buildActivity(MobileCheckPointManagmentActivity.class,
                shadowOf(setup).getNextStartedActivity()).setup().get();
        // Waiting for the seeded entry makes sure the list has loaded before callers click rows or
        // buttons on it.
        assertTrue(Ui.waitFor(() -> Ui.text(manage.findViewById(R.id.managment_setcheckpoint_listview), "公司总部") != null));
        return manage;
    }

    /** 打开 owner 刚为结果启动的界面 */
    private static <T extends Activity> T child(Activity owner, Class<T> type) {
        // peekNextStartedActivityForResult leaves the request queued, so back() can later take the
        // same request with getNextStartedActivityForResult. child must therefore run before back
        // for each child.
        return Robolectric.buildActivity(type, shadowOf(owner).peekNextStartedActivityForResult().intent).setup().get();
    }

    /** 把 child 的结果交回 owner */
    private static void back(Activity owner, Activity child) {
        // Taking the request removes it from the owner's queue, so the next child() call sees the
        // following request.
        ShadowActivity.IntentForResult request = shadowOf(owner).getNextStartedActivityForResult();
        shadowOf(owner).receiveResult(request.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    @Test
    public void adminAddsCheckPointAtCurrentPosition() throws Exception {
        // Only fine location is granted in this test; nothing in the set-up method grants
        // location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(22.6001);
        here.setLongitude(113.8802);
        // Both providers are enabled with the same last known fix. Whichever one the page asks for
        // gives 22.6001, 113.8802.
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            shadowOf(lm).setProviderEnabled(provider, true);
            shadowOf(lm).setLastKnownLocation(provider, here);
        }
        MobileCheckPointManagmentActivity manage = open();
        manage.findViewById(R.id.btn_right).performClick();
        MoBileSignSetCheckPointActivity add = child(manage, MoBileSignSetCheckPointActivity.class);
        ((EditText) add.findViewById(R.id.setcheckpoint_name)).setText("南山仓库");
        add.findViewById(R.id.setcheckpoint_save).performClick();
        // The add page finishes only after saving, so its result is read only once isFinishing
        // turns true.
        assertTrue(Ui.waitFor(add::isFinishing));
        back(manage, add);

        assertTrue(Ui.waitFor(() -> Ui.text(manage.findViewById(R.id.managment_setcheckpoint_listview), "南山仓库") != null));
        JsonObject point = Backend.start().state().find("attendSets", "positionName", "南山仓库");
        // Coordinates are compared with a tolerance of 1e-6 degrees against the values faked for
        // both providers.
        assertEquals(22.6001, point.get("lat").getAsDouble(), 1e-6);
        assertEquals(113.8802, point.get("lng").getAsDouble(), 1e-6);
    }

    @Test
    public void rangeAliasAndWifiOfACheckPoint() throws Exception {
        // The shadow WiFi manager reports this network as the current connection. The select
        // page's first row is expected to show its SSID.
        WifiInfo office = ShadowWifiInfo.newInstance();
        shadowOf(office).setSSID("Melvenix-Office");
        shadowOf(office).setBSSID("aa:bb:cc:dd:ee:01");
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(office);
        MobileCheckPointManagmentActivity manage = open();
        Ui.click(Ui.text(manage.findViewById(R.id.managment_setcheckpoint_listview), "公司总部"));
        MoBileSignSetCheckPointActivity edit = child(manage, MoBileSignSetCheckPointActivity.class);

        edit.findViewById(R.id.setcheckpoint_range).performClick();
        MobileSignPointBoundActivity bound = child(edit, MobileSignPointBoundActivity.class);
        ListView ranges = (ListView) bound.findViewById(R.id.managment_setcheckpointbound_listview);
        // The row view comes from the adapter for position 3, and position and id are both 3. The
        // saved offset is then expected to be 250.
        ranges.performItemClick(ranges.getAdapter().getView(3, null, ranges), 3, 3);
        back(edit, bound);

        edit.findViewById(R.id.setcheckpoint_remark).performClick();
        MobileSignPointRemarkActivity alias = child(edit, MobileSignPointRemarkActivity.class);
        ((EditText) alias.findViewById(R.id.checkpoint_remark)).setText("深圳总部");
        alias.findViewById(R.id.btn_right).performClick();
        back(edit, alias);

        edit.findViewById(R.id.setcheckpoint_wifi).performClick();
        MoBileSignSelectWifiActivity wifi = child(edit, MoBileSignSelectWifiActivity.class);
        ListView wifis = (ListView) wifi.findViewById(R.id.managment_setcheckpointwifi_listview);
        // The list only has child views after it has been laid out with data, so the test waits
        // before taking row 0.
        Ui.waitFor(() -> wifis.getChildCount() > 0);
        View row = wifis.getChildAt(0);
        assertNotNull(Ui.text(row, "Melvenix-Office"));
        row.findViewById(R.id.checkpoint_wifi_check).performClick();
        // btn_left leaves the WiFi page, and back() then carries its result, with the checked row,
        // to the edit page.
        wifi.findViewById(R.id.btn_left).performClick();
        back(edit, wifi);

        edit.findViewById(R.id.setcheckpoint_save).performClick();
        assertTrue(Ui.waitFor(edit::isFinishing));
        JsonObject point = Backend.start().state().find("attendSets", "id", "as1");
        assertEquals(250, point.get("offset").getAsInt());
        assertEquals("深圳总部", point.get("alias").getAsString());
        // The single WiFi is stored as SSID and BSSID joined by "|".
        assertEquals("Melvenix-Office|aa:bb:cc:dd:ee:01", point.get("wifis").getAsString());
        // The last "|"-separated field of attendanceTimes is also 250, the range chosen above.
        assertEquals("09:00|09:30|18:00|18:30|250", point.get("attendanceTimes").getAsString());
    }

    @Test
    public void onlyAdminsAddCheckPoints() throws Exception {
        Me.get().isAdmin = false;
        MobileCheckPointManagmentActivity manage = open();
        // The add button is hidden as INVISIBLE rather than GONE for a non-admin.
        assertEquals(View.INVISIBLE, manage.findViewById(R.id.btn_right).getVisibility());

        // 别人从地图上的位置打开应用（带位置的链接）：启动页把参数交给主界面，主界面进签到点管理，只能请管理员把它设为签到点
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("cloudhub://checkpoint?latitude=22.6001&longitude=113.8802"
                + "&positionName=" + Uri.encode("南山仓库") + "&address=" + Uri.encode("南山区仓库路8号")));
        // StartActivityTest.launch turns the checkpoint link into the intent for the main screen.
        // The main screen is expected to start management directly.
        HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class, StartActivityTest.launch(link)).setup().get();
        MobileCheckPointManagmentActivity fromMap = Robolectric.buildActivity(MobileCheckPointManagmentActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        MoBileSignSetCheckPointActivity apply = Robolectric.buildActivity(MoBileSignSetCheckPointActivity.class,
                shadowOf(fromMap).getNextStartedActivity()).setup().get();
        // For this non-admin, saving is expected to send an application and show the
        // sure_to_send_msg_to_organizar toast.
        apply.findViewById(R.id.setcheckpoint_save).performClick();
        assertTrue(Ui.waitFor(() -> apply.getString(R.string.sure_to_send_msg_to_organizar).equals(ShadowToast.getTextOfLatestToast())));
        JsonObject asked = Backend.start().state().find("attendSetApplies", "positionName", "南山仓库");
        // The stored application carries the address decoded from the link and userId p1.
        assertEquals("南山区仓库路8号", asked.get("address").getAsString());
        assertEquals("p1", asked.get("userId").getAsString());
    }
}
