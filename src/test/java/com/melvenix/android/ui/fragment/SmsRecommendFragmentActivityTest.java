/*
 * One end-to-end test of the recommend screen. It starts from feature settings, follows the intent
 * the settings screen fires into SmsRecommendFragmentActivity, waits for the backend-served QR
 * image to load, and then checks the SMS row. The backend, device and sign-in are set up inline in
 * the test.
 */
package com.melvenix.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 推荐应用（功能设置里）：显示服务器给的下载二维码，点短信推荐打开发短信的界面。 */
@RunWith(RobolectricTestRunner.class)
public class SmsRecommendFragmentActivityTest {

    @Test
    public void smsRecommendOpensTheMessageComposer() throws Exception {
        Backend.start();
        Device.prepare();
        SignedIn.write();
        // 功能设置 -> 推荐给朋友
        FeatureSettingFragment setting = Robolectric.buildActivity(FeatureSettingFragment.class).setup().get();
        Ui.tap(Ui.text(setting.getWindow().getDecorView(), "推荐给朋友"));
        // Builds the recommend activity from the intent the settings tap actually started, so it
        // gets whatever extras settings passed.
        SmsRecommendFragmentActivity recommend = Robolectric.buildActivity(SmsRecommendFragmentActivity.class,
                shadowOf(setting).getNextStartedActivity()).setup().get();
        // 服务器画的下载页二维码替下了占位图
        final ImageView qr = (ImageView) recommend.findViewById(R.id.QR_image);
        // Glide either sets the bitmap drawable directly or wraps it in a cross-fade
        // TransitionDrawable. Either type means the placeholder was replaced.
        assertTrue(Ui.waitFor(() -> qr.getDrawable() instanceof GlideBitmapDrawable || qr.getDrawable() instanceof TransitionDrawable));
        recommend.findViewById(R.id.sms_recommend_layout).performClick();
        Intent sms = shadowOf(recommend).getNextStartedActivity();
        assertNotNull(sms);
        // The SMS row uses ACTION_SEND, unlike the contact card's SMS entry, which uses
        // ACTION_SENDTO.
        assertEquals(Intent.ACTION_SEND, sms.getAction());
    }
}
