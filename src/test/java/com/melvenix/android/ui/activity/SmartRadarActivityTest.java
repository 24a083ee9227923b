/*
 * Opens the smart radar screen the way a user does, from a row on the home window's footer tab,
 * taps the "don't need" option and expects the thank-you toast. fromDiscover is a navigation
 * helper that returns the intent the tapped row would start, so the caller builds the target
 * activity itself.
 */
package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.ui.view.FooterMenuView;
import com.melvenix.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 智能雷达：从“发现”打开，说“需要”或“不需要”后谢谢反馈。 */
@RunWith(RobolectricTestRunner.class)
public class SmartRadarActivityTest {

    @Test
    public void anOpinionIsThanked() throws Exception {
        Backend.start();
        Device.prepare();
        SignedIn.write();
        // The radar activity is built from the intent the home window recorded, so it receives the
        // same extras a real tap would pass.
        SmartRadarActivity radar = Robolectric.buildActivity(SmartRadarActivity.class, fromDiscover("智能雷达")).setup().get();
        radar.findViewById(R.id.tv_unneed).performClick();
        assertEquals(radar.getString(R.string.thank_your_feedback), ShadowToast.getTextOfLatestToast());
    }

    /** 主界面“发现”页签里点 row 那一项，返回它打开的界面 */
    static Intent fromDiscover(String row) throws Exception {
        HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class).setup().get();
        ((FooterMenuView) home.findViewById(R.id.home_main_footer)).getItemMenuView(FooterMenuView.TYPE_STATUS).performClick();
        // The page fills in after the click, so the wait checks that application_list exists and
        // that it already shows row. A false result fails the assertion here instead of clicking a
        // null view below.
        assertTrue(Ui.waitFor(() -> home.findViewById(R.id.application_list) != null
                && Ui.text(home.findViewById(R.id.application_list), row) != null));
        Ui.click(Ui.text(home.findViewById(R.id.application_list), row));
        // Returns the intent started by the row tap, or null if the tap started nothing.
        return shadowOf(home).getNextStartedActivity();
    }
}
