package com.dornemex.eas.eclite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** C2 从组织架构选同事：选人页进组织架构，点开部门勾选同事，确定后回到选人页，再发起会话。 */
@RunWith(RobolectricTestRunner.class)
public class PersonContactsSelectActivityTest {

    @Test
    public void pickAColleagueFromTheOrgChart() throws Exception {
        Backend.start();
        Device.prepare();
        SignedIn.write();
        AppPrefs.setIsNetworkOrgTreeInfo(true);
        RuntimeConfig.init();

        PersonContactsSelectActivity select = Robolectric.buildActivity(PersonContactsSelectActivity.class, new Intent()).setup().get();
        select.findViewById(R.id.person_select_org).performClick();
        Intent toOrg = shadowOf(select).getNextStartedActivity();
        NavOrgActivity nav = Robolectric.buildActivity(NavOrgActivity.class, toOrg).setup().get();
        final View root = nav.getWindow().getDecorView();
        assertTrue(Ui.waitFor(() -> Ui.text(root, "市场部") != null));
        Ui.click(Ui.text(root, "市场部"));
        final Intent[] toPick = new Intent[1];
        assertTrue(Ui.waitFor(() -> (toPick[0] = shadowOf(nav).getNextStartedActivity()) != null));
        assertEquals(CollectionContactActivity.class.getName(), toPick[0].getComponent().getClassName());

        CollectionContactActivity pick = Robolectric.buildActivity(CollectionContactActivity.class, toPick[0]).setup().get();
        Ui.click(Ui.text(pick.getWindow().getDecorView(), "王五"));
        pick.findViewById(com.melvenix.client.R.id.confirm_btn).performClick();
        shadowOf(nav).receiveResult(toPick[0], Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        assertTrue(nav.isFinishing());
        // 真机上结果经过 Parcel 传回，选中的人是一份新的列表
        Parcel parcel = Parcel.obtain();
        shadowOf(nav).getResultIntent().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        shadowOf(select).receiveResult(toOrg, Activity.RESULT_OK, Intent.CREATOR.createFromParcel(parcel));

        // 一个人：确定后进与他的单聊
        select.findViewById(R.id.person_select_confirm).performClick();
        Intent chat = shadowOf(select).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("王五", chat.getStringExtra("title"));
        assertEquals("p3", chat.getStringExtra("userId"));
    }
}
