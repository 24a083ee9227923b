/*
 * Opens the pending-network list with only an enterprise id and login details, with no inviter. It
 * then waits for the company name the backend returns for that id to appear. No sign-in is
 * written, so the screen works from its extras alone.
 */
package com.dornemex.eas.eclite.ui.invites;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 待加入的工作圈：按邀请的企业号问出企业名，列在待加入里（加入按钮一直隐藏着，没有加入这一步）。 */
@RunWith(RobolectricTestRunner.class)
public class InvitedElistNoNetworkTest {

    @Test
    public void showsTheInvitingCompany() throws Exception {
        Backend.start();
        Device.prepare();
        // InvitedElistNoNetwork.actionElist 的意图：只有企业号，没有邀请人
        Intent open = new Intent().putExtra("extra_eid", "10086").putExtra("extra_canlogin", false)
                .putExtra("mPhone", "13900000019").putExtra("password", "pass1111");
        InvitedElistNoNetwork list = Robolectric.buildActivity(InvitedElistNoNetwork.class, open).setup().get();
        final View root = list.getWindow().getDecorView();
        // The name shows up only after the backend lookup by enterprise id, hence the wait.
        assertTrue(Ui.waitFor(() -> Ui.text(root, "测试科技有限公司") != null));
    }
}
