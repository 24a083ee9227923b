package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.melvenix.android.test.Device;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.login.ShellTosActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A17 使用协议页：从登录前的协议确认页打开，网页里载入协议地址。 */
@RunWith(RobolectricTestRunner.class)
public class MelveNixAgreementActivityTest {

    @Before
    public void device() {
        Device.prepare();
    }

    @Test
    public void showsTheAgreement() {
        ShellTosActivity tos = Robolectric.buildActivity(ShellTosActivity.class,
                new Intent().putExtra("tos_type", 0).putExtra("tos_username", "13800000001")).setup().get();
        tos.findViewById(R.id.tos_read).performClick();
        Intent next = shadowOf(tos).getNextStartedActivity();
        MelveNixAgreementActivity page = Robolectric.buildActivity(MelveNixAgreementActivity.class, next).setup().get();
        WebView web = (WebView) page.findViewById(R.id.melvenix_agreement_webview);
        assertEquals("http://portal.example/public/agreement.jsp", shadowOf(web).getLastLoadedUrl());
    }
}
