package com.melvenix.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melvenix.android.test.Device;
import com.melvenix.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** C17 推荐应用：点短信推荐打开发短信的界面。 */
@RunWith(RobolectricTestRunner.class)
public class SmsRecommendFragmentActivityTest {

    @Test
    public void smsRecommendOpensTheMessageComposer() {
        Device.prepare();
        SmsRecommendFragmentActivity recommend = Robolectric.buildActivity(SmsRecommendFragmentActivity.class).setup().get();
        recommend.findViewById(R.id.sms_recommend_layout).performClick();
        Intent sms = shadowOf(recommend).getNextStartedActivity();
        assertNotNull(sms);
        assertEquals(Intent.ACTION_SEND, sms.getAction());
    }
}
