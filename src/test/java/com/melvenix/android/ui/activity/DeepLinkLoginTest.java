/*
 * Launches the start screen from a signed-out state with a view intent that carries a token pair
 * and a network id. It checks that the launch ends on the register screen with the licence-refusal
 * toast. The launch goes through StartActivityTest.launch, but Backend still counts these calls as
 * this class, because only the outermost test class on the stack is used.
 */
package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.dornemex.eas.eclite.ui.login.ECRegisterActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** 带令牌的外部链接：启动页用链接里的令牌登录，止于设备授权的拒绝。 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkLoginTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void device() {
        Device.prepare();
        // clear rather than write, so the only credentials available are the ones in the link.
        SignedIn.clear();
    }

    @Test
    public void tokenLinkEndsInTheLicenceRefusal() throws Exception {
        // %7C is an encoded | that joins the token and secret, the same pair that SignedIn.write
        // stores.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("cloudhub://start?token=oa-p1%7Cos-p1&networkId=net1"));
        Intent next = StartActivityTest.launch(link);
        assertEquals(ECRegisterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("设备授权申请未通过", ShadowToast.getTextOfLatestToast());
    }
}
