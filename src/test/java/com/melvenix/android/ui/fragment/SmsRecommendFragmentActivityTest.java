package com.melvenix.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** C17 推荐应用（功能设置里）：点短信推荐打开发短信的界面。 */
@RunWith(RobolectricTestRunner.class)
public class SmsRecommendFragmentActivityTest {

    @Test
    public void smsRecommendOpensTheMessageComposer() {
        Device.prepare();
        SignedIn.write();
        // 功能设置 -> 推荐给朋友
        FeatureSettingFragment setting = Robolectric.buildActivity(FeatureSettingFragment.class).setup().get();
        Ui.click(Ui.text(setting.getWindow().getDecorView(), "推荐给朋友"));
        SmsRecommendFragmentActivity recommend = Robolectric.buildActivity(SmsRecommendFragmentActivity.class,
                shadowOf(setting).getNextStartedActivity()).setup().get();
        recommend.findViewById(R.id.sms_recommend_layout).performClick();
        Intent sms = shadowOf(recommend).getNextStartedActivity();
        assertNotNull(sms);
        assertEquals(Intent.ACTION_SEND, sms.getAction());
    }
}
