/*
 * Starts the location picker with extras that match a post whose position is already known, plus a
 * prepared list of nearby addresses. It taps the second place and checks the result: the place
 * name, that place's own coordinates, and a delete flag of false.
 */
package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.widget.ListView;

import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.client.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Callable;

/** 选位置：发微博页已定位时点位置，列出附近地点，点第二个就把它连同经纬度交回。 */
@RunWith(RobolectricTestRunner.class)
public class SelectLocationActivityTest {

    @Before
    public void device() {
        Device.prepare();
        SignedIn.write();
    }

    /**
     * Sets both the feature name and the first address line to the given name, along with the
     * given coordinates.
     */
    private static Address place(String name, double lat, double lon) {
        Address a = new Address(Locale.CHINA);
        a.setFeatureName(name);
        a.setAddressLine(0, name);
        a.setLatitude(lat);
        a.setLongitude(lon);
        return a;
    }

    @Test
    public void pickedNearbyPlaceIsReturned() throws Exception {
        ArrayList<Address> nearby = new ArrayList<Address>();
        nearby.add(place("软件园一期", 22.5331, 113.9304));
        nearby.add(place("科技园地铁站", 22.5402, 113.9467));
        // 与 StatusNewActivity 点位置栏（已定位）相同
        Intent intent = new Intent(RuntimeEnvironment.application, SelectLocationActivity.class);
        intent.putExtra("mLat", 22.5331);
        intent.putExtra("mLon", 113.9304);
        intent.putExtra("feature_name", "软件园一期");
        // The nearby places travel as a parcelable list. The starting position equals the first
        // place, so picking the second shows that the returned coordinates come from the tapped
        // item.
        intent.putParcelableArrayListExtra("address", nearby);
        intent.putExtra("come_from", "fromstatus");
        SelectLocationActivity select = Robolectric.buildActivity(SelectLocationActivity.class, intent).setup().get();
        final ListView list = (ListView) select.findViewById(R.id.list_address);
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Ui.text(list, "科技园地铁站") != null;
            }
        }));

        Ui.click(Ui.text(list, "科技园地铁站"));

        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        Intent result = shadowOf(select).getResultIntent();
        // The default of true makes the test fail if the delete extra is absent.
        assertFalse(result.getBooleanExtra("delete", true));
        assertEquals("科技园地铁站", result.getStringExtra("address"));
        // Coordinates are compared within 1e-6, which is enough to tell 22.5402 from the starting
        // 22.5331.
        assertEquals(22.5402, result.getDoubleExtra("mLat", 0), 1e-6);
        assertEquals(113.9467, result.getDoubleExtra("mLon", 0), 1e-6);
    }
}
