/*
 * Robolectric test of the introduction screen's share flow, with a prepared device and a signed-in
 * user. It clicks the title bar's right button and waits for the share dialog to list the SMS
 * entry. It then clicks that entry and checks the SMS intent the screen starts and the text it
 * carries.
 */
package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.client.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** 分享到外部：签到介绍页的分享框里选短信，打开短信应用，正文带推荐语与下载地址。 */
@RunWith(RobolectricTestRunner.class)
public class MobileSignIntroductionActivityTest {

    @Before
    public void signedIn() {
        Device.prepare();
        SignedIn.write();
    }

    @Test
    public void sharesBySms() throws Exception {
        MobileSignIntroductionActivity intro = Robolectric.buildActivity(MobileSignIntroductionActivity.class).setup().get();
        intro.findViewById(R.id.btn_right).performClick();
        // The share dialog is the latest dialog shown after the click; the test polls until it is
        // showing and its other-share grid holds the SMS entry.
        final Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return share.isShowing() && Ui.text(share.findViewById(R.id.share_other_grid), "短信") != null;
            }
        }));
        Ui.click(Ui.text(share.findViewById(R.id.share_other_grid), "短信"));
        // The SMS app must be the next activity the introduction screen starts: an ACTION_SENDTO
        // intent to a bare smsto: address, with the text in the sms_body extra.
        Intent sms = shadowOf(intro).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        String body = sms.getStringExtra("sms_body");
        // The body must contain both the recommendation string and the download address; the body
        // itself is the failure message, so a mismatch shows what was sent.
        assertTrue(body, body.contains(intro.getString(R.string.yunzhijia_sign_recommend))
                && body.contains("http://app.example/home/download/"));
        // Picking an entry must also close the share dialog.
        assertTrue(!share.isShowing());
    }
}
