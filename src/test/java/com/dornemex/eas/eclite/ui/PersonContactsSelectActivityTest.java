/*
 * Covers picking colleagues through the org chart from the person-picker screen. The first test
 * hops across four screens by hand: picker, org chart, department member list and back. It feeds
 * each screen's result into the one before it and parcels the final result before delivering it,
 * then confirms that one chosen person opens a direct chat. The second test starts from a reset
 * RuntimeConfig and lets the home screen record the current network name. It then checks that the
 * org chart root hides its department path switch. Each test does its own backend, device and
 * sign-in setup.
 */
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
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 从组织架构选同事：选人页进组织架构，点开部门勾选同事，确定后回到选人页，再发起会话。 */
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
        // Clicking the org entry only records an intent; the org screen is built from it so that
        // it receives the picker's extras.
        select.findViewById(R.id.person_select_org).performClick();
        Intent toOrg = shadowOf(select).getNextStartedActivity();
        NavOrgActivity nav = Robolectric.buildActivity(NavOrgActivity.class, toOrg).setup().get();
        final View root = nav.getWindow().getDecorView();
        assertTrue(Ui.waitFor(() -> Ui.text(root, "市场部") != null));
        // In this picking flow, tapping a department launches a member list screen, which is
        // checked below.
        Ui.tap(Ui.text(root, "市场部"));
        final Intent[] toPick = new Intent[1];
        // The launch may follow a fetch, so the started intent is polled.
        assertTrue(Ui.waitFor(() -> (toPick[0] = shadowOf(nav).getNextStartedActivity()) != null));
        assertEquals(CollectionContactActivity.class.getName(), toPick[0].getComponent().getClassName());

        CollectionContactActivity pick = Robolectric.buildActivity(CollectionContactActivity.class, toPick[0]).setup().get();
        Ui.tap(Ui.text(pick.getWindow().getDecorView(), "王五"));
        // Confirm sets the member list's result intent, which is then handed to the org screen as
        // if the member list had finished.
        pick.findViewById(com.melvenix.client.R.id.confirm_btn).performClick();
        shadowOf(nav).receiveResult(toPick[0], Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        // The org screen finishes once it receives the picked people, passing them on as its own
        // result.
        assertTrue(nav.isFinishing());
        // 真机上结果经过 Parcel 传回，选中的人是一份新的列表
        Parcel parcel = Parcel.obtain();
        shadowOf(nav).getResultIntent().writeToParcel(parcel, 0);
        // The parcel is rewound to position 0 before reading; otherwise createFromParcel would
        // start at the end of what was written.
        parcel.setDataPosition(0);
        // The result is delivered against toOrg, the intent that the picker itself started.
        shadowOf(select).receiveResult(toOrg, Activity.RESULT_OK, Intent.CREATOR.createFromParcel(parcel));

        // 一个人：确定后进与他的单聊
        select.findViewById(R.id.person_select_confirm).performClick();
        Intent chat = shadowOf(select).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("王五", chat.getStringExtra("title"));
        // p3 is the backend id of the picked colleague, and the chat is keyed by userId.
        assertEquals("p3", chat.getStringExtra("userId"));
    }

    /** 主界面取到我所在的工作圈时记下当前工作圈的名称：组织架构顶层就是本公司时不显示部门路径（没有名称时这里崩溃） */
    @Test
    public void theOrgChartRootOfTheCurrentNetworkShowsNoPath() throws Exception {
        Backend.start();
        Device.prepare();
        // After the reset, the current network name can only come from the home screen's fetch.
        RuntimeConfig.reset(); // 进程刚起时的状态
        SignedIn.write();
        AppPrefs.setIsNetworkOrgTreeInfo(true);
        Robolectric.buildActivity(HomeMainFragmentActivity.class).setup();
        // Waiting on the name ensures it is stored before the org chart reads it.
        assertTrue(Ui.waitFor(() -> "测试科技有限公司".equals(RuntimeConfig.getCurrentNetworkName())));

        PersonContactsSelectActivity select = Robolectric.buildActivity(PersonContactsSelectActivity.class, new Intent()).setup().get();
        select.findViewById(R.id.person_select_org).performClick();
        NavOrgActivity nav = Robolectric.buildActivity(NavOrgActivity.class, shadowOf(select).getNextStartedActivity()).setup().get();
        assertTrue(Ui.waitFor(() -> Ui.text(nav.getWindow().getDecorView(), "市场部") != null));
        // The path switch must be GONE when the root shown is the current network.
        assertEquals(View.GONE, nav.findViewById(com.melvenix.client.R.id.department_list_switch).getVisibility());
    }
}
