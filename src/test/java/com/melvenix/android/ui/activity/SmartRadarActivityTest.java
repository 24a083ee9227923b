package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;

import com.melvenix.android.test.Device;
import com.melvenix.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** C18 智能雷达：说“需要”或“不需要”后谢谢反馈。 */
@RunWith(RobolectricTestRunner.class)
public class SmartRadarActivityTest {

    @Test
    public void anOpinionIsThanked() {
        Device.prepare();
        SmartRadarActivity radar = Robolectric.buildActivity(SmartRadarActivity.class).setup().get();
        radar.findViewById(R.id.tv_unneed).performClick();
        assertEquals(radar.getString(R.string.thank_your_feedback), ShadowToast.getTextOfLatestToast());
    }
}
