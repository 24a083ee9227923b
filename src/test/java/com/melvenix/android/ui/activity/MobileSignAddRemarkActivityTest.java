/*
 * Signs in the field at a faked position and then annotates that sign. Setup grants location and
 * gives both providers the same recent fix. The test waits until the check-in page enables its
 * sign button, signs, and then opens the newest list entry for a result. It fills in a remark and
 * picks the first visit type, hands the result back by hand, and waits until the backend's sign
 * record carries the remark and the type "CUSTOMER_VISIT".
 */
package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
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

/** 外勤签到：按当前位置签到后点这次签到，写备注、选拜访类型，替身里这次签到带上了备注与类型。 */
@RunWith(RobolectricTestRunner.class)
public class MobileSignAddRemarkActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void device() {
        Device.prepare();
        SignedIn.write();
        // 定位：网络定位给出客户所在的位置
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(22.5333);
        here.setLongitude(113.9304);
        // The fix is stamped with the current time, and both providers return it as their last
        // known location.
        here.setTime(System.currentTimeMillis());
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            shadowOf(lm).setProviderEnabled(provider, true);
            shadowOf(lm).setLastKnownLocation(provider, here);
        }
    }

    @Test
    public void fieldSignGetsRemarkAndVisitType() throws Exception {
        JsonArray signs = Backend.start().state().array("signs");
        int before = signs.size();
        MobileCheckInActivity checkIn = Robolectric.buildActivity(MobileCheckInActivity.class).setup().get();
        // The sign button is expected to turn enabled once the page has a position, so the test
        // waits for that before clicking.
        assertTrue(Ui.waitFor(() -> checkIn.findViewById(R.id.checkin_sign).isEnabled()));
        checkIn.findViewById(R.id.checkin_sign).performClick();
        // 签到完成时按钮重新可点，这次签到排在列表最前
        assertTrue(Ui.waitFor(() -> signs.size() > before && checkIn.findViewById(R.id.checkin_sign).isEnabled()));
        // sign is the backend's own record object. The later poll on its remark relies on the
        // backend updating this same object.
        JsonObject sign = signs.get(signs.size() - 1).getAsJsonObject();
        assertEquals(22.5333, sign.get("latitude").getAsDouble(), 1e-6);

        ListView list = (ListView) checkIn.findViewById(R.id.checkin_list);
        // Position 0 is the newest sign, and no row view is passed.
        list.performItemClick(null, 0, 0);
        Intent request = shadowOf(checkIn).getNextStartedActivityForResult().intent;
        MobileSignAddRemarkActivity remark = Robolectric.buildActivity(MobileSignAddRemarkActivity.class, request).setup().get();
        ((EditText) remark.findViewById(R.id.add_remark_et_remark)).setText("拜访王总，谈续约");
        ListView visits = (ListView) remark.findViewById(R.id.lv_visit);
        // Visit type position 0 is expected to be saved as "CUSTOMER_VISIT".
        visits.performItemClick(visits.getAdapter().getView(0, null, visits), 0, 0);
        remark.findViewById(R.id.btn_remark_confirm).performClick();
        // The remark page's result is delivered by hand to the check-in page with the same request
        // intent it was started with.
        shadowOf(checkIn).receiveResult(request, shadowOf(remark).getResultCode(), shadowOf(remark).getResultIntent());

        assertTrue(Ui.waitFor(() -> "拜访王总，谈续约".equals(sign.get("remark").getAsString())));
        assertEquals("CUSTOMER_VISIT", sign.get("clockInType").getAsString());
    }
}
