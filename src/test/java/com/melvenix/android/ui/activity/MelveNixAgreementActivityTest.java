/*
 * Reaches the use-agreement page through a real login. Person p2 loses the tosSigned entry in the
 * stub state, so logging in with p2's phone opens the terms signing page. The use-agreement text
 * there starts MelveNixAgreementActivity, and the test then checks the URL its web view last
 * loaded.
 */
package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.login.ShellTosActivity;
import com.dornemex.eas.eclite.ui.login.XTLoginActivityTest;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 使用协议页：没签协议的人登录时打开协议签署页，从那里打开，网页里载入协议地址。 */
@RunWith(RobolectricTestRunner.class)
public class MelveNixAgreementActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void device() {
        Device.prepare();
        // No session is stored, so the login below starts from a signed-out device.
        SignedIn.clear();
    }

    @Test
    public void showsTheAgreement() throws Exception {
        JsonObject p2 = Backend.start().state().person("p2");
        // This edits p2's record in the stub state before logging in. The phone and password
        // passed to tapLogin must belong to p2 for the edit to matter.
        p2.remove("tosSigned");
        // termsPage takes the result of tapLogin and yields the request whose intent opens the
        // signing page.
        Intent terms = XTLoginActivityTest.termsPage(XTLoginActivityTest.tapLogin("13800000002", "pass5678")).intent;
        ShellTosActivity tos = Robolectric.buildActivity(ShellTosActivity.class, terms).setup().get();
        // Ui.text searches under tos_read for the view whose text equals the use_agreement string,
        // and that view is the one clicked.
        Ui.click(Ui.text(tos.findViewById(R.id.tos_read), tos.getString(R.string.use_agreement)));
        Intent next = shadowOf(tos).getNextStartedActivity();
        MelveNixAgreementActivity page = Robolectric.buildActivity(MelveNixAgreementActivity.class, next).setup().get();
        WebView web = (WebView) page.findViewById(R.id.melvenix_agreement_webview);
        // The web view shadow records the last URL passed to loadUrl, so the assertion checks
        // which address the page loaded rather than any rendered content.
        assertEquals("http://portal.example/public/agreement.jsp", shadowOf(web).getLastLoadedUrl());
    }
}
