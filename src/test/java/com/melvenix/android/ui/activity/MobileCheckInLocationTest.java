/*
 * Exercises the check-in page against Robolectric's location manager shadow. Setup grants fine and
 * coarse location and sets the location mode in AppPrefs. Each test then switches the GPS and
 * network providers before building the page. One test feeds a network fix and expects coordinates
 * text and an enabled sign button. Another turns both providers off and expects the failure text
 * and a disabled button. The last checks that SignDaoHelper keeps only today's record across two
 * queries.
 */
package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.melvenix.android.dao.SignDaoHelper;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.domain.Sign;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.client.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;


/** 当前位置：签到页向设备要位置（首选的 GPS 关着时改用网络定位），显示定位点；两种定位都关着时说明定位失败。 */
@RunWith(RobolectricTestRunner.class)
public class MobileCheckInLocationTest {

    /**
     * Taken from the application each run in the set-up method and shared with the test methods
     * that toggle providers on it.
     */
    private LocationManager lm;

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void device() {
        Device.prepare();
        SignedIn.write();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        AppPrefs.setLocationMode(1);
    }

    @Test
    public void showsAddressOfTheDevicePosition() throws Exception {
        // With GPS off and network on, only the network provider can supply the fix used below.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);

        MobileCheckInActivity checkIn = Robolectric.buildActivity(MobileCheckInActivity.class).setup().get();
        final TextView where = (TextView) checkIn.findViewById(R.id.checkin_location);
        final Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(22.5431);
        here.setLongitude(113.9508);
        here.setTime(System.currentTimeMillis());
        // The fix is fed after the page is built, so it reaches listeners the page registered
        // during setup.
        shadowOf(lm).simulateLocation(here);
        // 设备上查不到地址描述时显示经纬度
        assertTrue(Ui.waitFor(() -> "22.5431,113.9508".equals(where.getText().toString())));
        assertTrue(checkIn.findViewById(R.id.checkin_sign).isEnabled());
    }

    @Test
    public void noLocationServiceSaysSo() {
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MobileCheckInActivity checkIn = Robolectric.buildActivity(MobileCheckInActivity.class).setup().get();
        // The expected text is the checkin_location_fail string formatted with "location service
        // disabled". It is checked right after setup, with no waiting.
        assertEquals(checkIn.getString(R.string.checkin_location_fail, "location service disabled"),
                ((TextView) checkIn.findViewById(R.id.checkin_location)).getText().toString());
        assertFalse(checkIn.findViewById(R.id.checkin_sign).isEnabled());
    }

    @Test
    public void todaysSignsStayWhenAnOlderOneIsCleared() {
        SignDaoHelper dao = new SignDaoHelper("");
        // Rows from other tests are removed first so the count of one below is exact.
        dao.deleteAll();
        Sign today = new Sign();
        today.id = "today";
        today.datetime = System.currentTimeMillis();
        Sign old = new Sign();
        old.id = "old";
        // 3 × 24 × 3600 gives 259,200 seconds. Multiplying by 1000L makes the product a long of
        // 259,200,000 ms, three days before today's record.
        old.datetime = today.datetime - 3 * 24 * 3600 * 1000L;
        dao.insert(today);
        dao.insert(old);
        // 第一次打开签到页时清掉前几天的，第二次打开时今天的还在
        dao.queryAll();
        List<Sign> left = dao.queryAll();
        assertEquals(1, left.size());
        assertEquals("today", left.get(0).id);
    }
}
