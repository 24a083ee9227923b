/*
 * Drives the function-settings screen from the home screen: logging out, leaving a workplace,
 * refreshing the contact index and toggling the caller tip. fromHome walks home, then settings,
 * then function settings, building each activity from the intent the previous one recorded.
 * quitTheCommunity first seeds the members and admins of network net2 in the Backend state, then
 * walks into the quit screen and presses quit. Assertions hold references to the live JsonObjects
 * in that state, so repeated waits see the changes the app's requests make.
 */
package com.melvenix.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.service.GetMsgManager;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.android.ui.activity.QuitWorkPlaceActivity;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.ui.PersonContactsSelectActivity;
import com.dornemex.eas.eclite.ui.utils.ECUtils;
import com.dornemex.emp.shell.Shell;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** 注销、退出工作圈（公司不能退，社区可以，管理员先选下一任）、升级我的索引、来电提醒开关：设置界面上的各项。 */
@RunWith(RobolectricTestRunner.class)
public class FeatureSettingFragmentTest {

    /**
     * The backend is started once for the class; the tests later call Backend.start() again only
     * to reach its state().
     */
    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void signedIn() {
        Device.prepare();
        SignedIn.write();
        ECUtils.initXTServiceURL();
        // The dialog and toast shadows are reset so each test's waits only see what that test
        // shows.
        ShadowAlertDialog.reset();
        ShadowToast.reset();
    }

    @Test
    public void logoutStopsPushAndGoesToTheLogin() throws Exception {
        // Giving p1 a device token lets the test see logout remove it, because the wait polls this
        // same object that the backend edits.
        final JsonObject p1 = Backend.start().state().person("p1");
        JsonArray tokens = new JsonArray();
        tokens.add("dev-token");
        p1.add("deviceTokens", tokens);
        FeatureSettingFragment setting = fromHome();
        Ui.tap(setting.findViewById(R.id.logout));
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return p1.getAsJsonArray("deviceTokens").size() == 0;
            }
        }));
        // After logout the stored token must be the empty string, not merely changed.
        assertEquals("", UserPrefs.getToken());
        // The first activity started after logout must carry the login action, and the settings
        // screen must be finishing.
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(Shell.ACTION_XT_LOGIN, next.getAction());
        assertTrue(setting.isFinishing());
    }

    @Test
    public void theCommunityIsLeftAndTheCompanyIsNot() throws Exception {
        GetMsgManager.getInstance().remoteGetGroupList(""); // 会话列表已取到：选人页的最近聊天里有王五
        // 我是社区唯一的管理员：先选下一任管理员，王五
        final QuitWorkPlaceActivity quit = quitTheCommunity("p1");
        // A one-element array lets the lambda keep the intent it found, since a lambda may only
        // capture effectively final locals.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from Robolectric's queue, so the value seen
        // inside the wait has to be stored rather than read again.
        assertTrue(Ui.waitFor(() -> (next[0] = shadowOf(quit).getNextStartedActivity()) != null));
        final PersonContactsSelectActivity select = Robolectric.buildActivity(PersonContactsSelectActivity.class, next[0]).setup().get();
        assertTrue(Ui.waitFor(() -> Ui.text(select.getWindow().getDecorView(), "王五") != null));
        Ui.click(Ui.text(select.getWindow().getDecorView(), "王五"));
        // Robolectric does not pass results between activities. The calling activity is therefore
        // set before confirming, and the select screen's result intent is then delivered to quit
        // by hand.
        shadowOf(select).setCallingActivity(quit.getComponentName());
        select.findViewById(R.id.person_select_confirm).performClick();
        shadowOf(quit).receiveResult(next[0], Activity.RESULT_OK, shadowOf(select).getResultIntent());
        // 替身里社区不再有我，王五成了管理员；我仍登录着，回到本公司的主界面
        final JsonObject net2 = Backend.start().state().find("networks", "id", "net2");
        // Both conditions must hold together: p1 is gone from net2's members and the quit screen
        // has finished.
        assertTrue(Ui.waitFor(() -> !net2.getAsJsonArray("memberIds").contains(new JsonPrimitive("p1")) && quit.isFinishing()));
        // Comparing the JSON text pins the admin list to exactly one entry, p3.
        assertEquals("[\"p3\"]", net2.get("adminIds").toString());
        // After leaving, the current network is net1 again and the user is still logged in.
        assertEquals("net1", RuntimeConfig.getNetwork());
        assertTrue(AppPrefs.isIs_login());
        Intent back = shadowOf(quit).getNextStartedActivity();
        assertEquals(HomeMainFragmentActivity.class.getName(), back.getComponent().getClassName());

        // 在本公司再退出：不能退
        final FeatureSettingFragment company = fromHome(Robolectric.buildActivity(HomeMainFragmentActivity.class, back).setup().get());
        // In the company network, quitting must only show a dialog with the cannot_exit_company
        // message.
        Ui.tap(company.findViewById(R.id.quit_workplace_layout));
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
                return shown != null && shown.isShowing()
                        && company.getString(R.string.cannot_exit_company).equals(shadowOf(shown).getMessage().toString());
            }
        }));
        // No activity was started, so quitting the company went no further than the dialog.
        assertEquals(null, shadowOf(company).getNextStartedActivity());
    }

    @Test
    public void aMemberLeavesTheCommunityWithoutPickingAnAdmin() throws Exception {
        // 王五是社区的管理员，我只是成员：不选下一任，直接退出，回到本公司的主界面
        final QuitWorkPlaceActivity quit = quitTheCommunity("p3");
        final JsonObject net2 = Backend.start().state().find("networks", "id", "net2");
        // Same completion condition as in the admin case: p1 is removed from net2 and the quit
        // screen has finished.
        assertTrue(Ui.waitFor(() -> !net2.getAsJsonArray("memberIds").contains(new JsonPrimitive("p1")) && quit.isFinishing()));
        // Since p3 was already the admin and nobody was picked, the admin list stays unchanged.
        assertEquals("[\"p3\"]", net2.get("adminIds").toString());
        // The first activity started after quitting is home itself, which shows that no
        // person-selection screen came before it.
        assertEquals(HomeMainFragmentActivity.class.getName(), shadowOf(quit).getNextStartedActivity().getComponent().getClassName());
    }

    /** 替身里社区有我与王五、管理员是 admin；侧滑菜单里切到社区，从它的主界面进功能设置，退出工作圈，点确定退出 */
    private static QuitWorkPlaceActivity quitTheCommunity(String admin) throws Exception {
        // The admin id passed in decides the path: "p1" makes the signed-in user the sole admin,
        // "p3" makes them a plain member.
        JsonObject net2 = Backend.start().state().find("networks", "id", "net2");
        JsonArray members = new JsonArray();
        members.add("p1");
        members.add("p3");
        net2.add("memberIds", members);
        JsonArray admins = new JsonArray();
        admins.add(admin);
        net2.add("adminIds", admins);
        RuntimeConfig.init();
        HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class).setup().get();
        // Tapping the community row in the drawer starts a new home screen, which is built from
        // the recorded intent on the next line.
        Ui.tap(Ui.text(NetworkAllFragmentTest.openBehind(home), "产品爱好者社区"));
        final FeatureSettingFragment setting = fromHome(Robolectric.buildActivity(HomeMainFragmentActivity.class, shadowOf(home).getNextStartedActivity()).setup().get());
        Ui.tap(setting.findViewById(R.id.quit_workplace_layout));
        final Intent[] next = new Intent[1];
        assertTrue(Ui.waitFor(() -> (next[0] = shadowOf(setting).getNextStartedActivity()) != null));
        QuitWorkPlaceActivity quit = Robolectric.buildActivity(QuitWorkPlaceActivity.class, next[0]).setup().get();
        // Returns right after pressing quit; each caller waits for the outcome itself.
        Ui.tap(quit.findViewById(R.id.quit_workplace_btn));
        return quit;
    }

    @Test
    public void refreshesTheContactIndex() throws Exception {
        // Clearing the stored update time means the later non-empty check proves that the refresh
        // wrote a new one.
        Cache.cacheLastUpdatePersonInfoUpdateTime("");
        final FeatureSettingFragment setting = fromHome();
        Ui.tap(setting.findViewById(R.id.layout_update_user_index));
        // The refresh first asks for confirmation, so the positive button of the latest dialog is
        // pressed directly.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return setting.getString(R.string.upload_person_index_success).equals(ShadowToast.getTextOfLatestToast());
            }
        }));
        assertFalse(Cache.getLastUpdatePersonInfoUpdateTime().isEmpty());
        String shown = ((TextView) setting.findViewById(R.id.tv_update_user_index_time)).getText().toString();
        // The shown text is passed as the assertion message, so a failure prints what the screen
        // displayed.
        assertTrue(shown, shown.contains(Cache.getLastUpdatePersonInfoUpdateTime()));
    }

    @Test
    public void callerTipToggles() {
        // Reads the starting value instead of assuming one; two taps must first flip it and then
        // restore it.
        boolean before = Cache.isEnablePhotoReceiver();
        FeatureSettingFragment setting = fromHome();
        Ui.tap(setting.findViewById(R.id.layout_call_remind));
        assertEquals(!before, Cache.isEnablePhotoReceiver());
        Ui.tap(setting.findViewById(R.id.layout_call_remind));
        assertEquals(before, Cache.isEnablePhotoReceiver());
    }

    /** 从主界面左上角的设置进功能设置 */
    public static FeatureSettingFragment fromHome() {
        return fromHome(Robolectric.buildActivity(HomeMainFragmentActivity.class).setup().get());
    }

    static FeatureSettingFragment fromHome(HomeMainFragmentActivity home) {
        // Each hop taps a label and then builds the next activity from the intent the previous one
        // recorded, because Robolectric does not launch it by itself.
        Ui.tap(Ui.text(home.getTitleBar(), home.getString(R.string.setting_title)));
        SettingFragment setting = Robolectric.buildActivity(SettingFragment.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Ui.tap(Ui.text(setting.findViewById(android.R.id.content), setting.getString(R.string.functions_setting)));
        return Robolectric.buildActivity(FeatureSettingFragment.class, shadowOf(setting).getNextStartedActivity()).setup().get();
    }
}
