/*
 * Opens the new-message screen in two modes, chosen by the ShowType extra. Mode 2 must list group
 * sessions but not the excluded name, and mode 1 must offer a button that opens the public-account
 * list filled from the backend. Groups are fetched up front, before either screen is built.
 */
package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.melvenix.android.service.GetMsgManager;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.PublicSubscriptionActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** 多人会话列表只列群聊；公共号页的订阅按钮打开公共号列表，列出后台的公共号。 */
@RunWith(RobolectricTestRunner.class)
public class NewMsgActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void signedIn() {
        Device.prepare();
        SignedIn.write();
    }

    @Test
    public void listsMultiSessionsAndPublicAccounts() throws Exception {
        // Fetches the group list first, since the multi-session check below waits for a group
        // name.
        GetMsgManager.getInstance().remoteGetGroupList("");
        // ActivityIntentTools.gotoNewMsgFragmentAct(activity, 2)：多人会话
        final NewMsgActivity multi = Robolectric.buildActivity(NewMsgActivity.class, new Intent().putExtra("ShowType", 2)).setup().get();
        final View root = multi.findViewById(R.id.group_timeline);
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Ui.text(root, "研发部群") != null;
            }
        }));
        // This runs only after the group has appeared, so an empty list cannot pass it. The name
        // must not appear among the listed sessions.
        assertNull(Ui.text(root, "王五"));

        // 公共号（ShowType 1）：标题栏右边的订阅
        NewMsgActivity pub = Robolectric.buildActivity(NewMsgActivity.class, new Intent().putExtra("ShowType", 1)).setup().get();
        pub.findViewById(R.id.btn_right).performClick();
        // The button only records an intent. The class check makes sure it targets the
        // subscription screen before that screen is built from it.
        Intent next = shadowOf(pub).getNextStartedActivity();
        assertEquals(PublicSubscriptionActivity.class.getName(), next.getComponent().getClassName());
        final PublicSubscriptionActivity subs = Robolectric.buildActivity(PublicSubscriptionActivity.class, next).setup().get();
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The list view is looked up again on each poll, and both account names must be
                // present at the same time.
                View list = subs.findViewById(R.id.simple_list_lv);
                return Ui.text(list, "公司公告") != null && Ui.text(list, "技术分享") != null;
            }
        }));
    }
}
