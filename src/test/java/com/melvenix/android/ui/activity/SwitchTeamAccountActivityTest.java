/*
 * Switches the signed-in account to a team account and checks that every ending leaves nobody
 * signed in. Setup logs in through the login test, writes the signed-in state, saves the master
 * account and the shell context's name and password. switchTo walks settings to the team list and
 * opens the switch screen. answerTermsOfTheSwitch adds an unsigned terms step and answers it, or
 * leaves it open to relaunch and tap a push. endsSignedOut and nobodySignedIn make the shared
 * checks. Backend state changed by a test is restored in finally blocks, so later tests see the
 * seeded state.
 */
package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.client.R;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.eas.eclite.ui.login.ShellTosActivity;
import com.dornemex.eas.eclite.ui.login.XTLoginActivity;
import com.dornemex.eas.eclite.ui.login.XTLoginActivityTest;

import com.melvenix.android.ui.fragment.ColleagueFragmentActivityTest;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.ui.push.XiaoMiMessageReceiverTest;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** 切换团队账号：列出主账号与团队账号，选团队账号后用它的令牌重新认证，止于设备授权的拒绝，之后谁也没有登录；没签使用协议时先到签署页，同意后同样止于拒绝，不同意则切换结束；签署页开着时重新打开应用或点推送通知（进登录界面，张三的令牌也不留），或验证用户被拒绝（密码错误），也都没有人登录。 */
@RunWith(RobolectricTestRunner.class)
public class SwitchTeamAccountActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void signedIn() throws Exception {
        Device.prepare();
        SignedIn.clear();
        // 登录：LoginResponse 记下服务器给的团队账号（状态 teams 里张三所在的“李四的团队”“读书会”），登录本身止于设备授权的拒绝
        XTLoginActivityTest.login("13800000001", "pass1234");
        SignedIn.write();
        // 授权通过的登录由 MCloudBusiness 记下的主账号
        AppSPConfigModule.getInstance().setSaveMasterAccount(
                "{\"token\":\"ot-p1\",\"name\":\"张三\",\"openId\":\"open-p1\",\"wbUserId\":\"u1\",\"photoUrl\":\"\"}");
        // Puts the login name and password from the login above into the shell context.
        ShellContextParamsModule.getInstance().setCurUserName("13800000001");
        ShellContextParamsModule.getInstance().setCurPassword("pass1234");
    }

    @Test
    public void switchingEndsInTheLicenceRefusal() throws Exception {
        // oa-p2 is the token of the chosen team account, which must not remain stored after the
        // refusal.
        endsSignedOut(switchTo("李四的团队"), "设备授权申请未通过", "oa-p2");
    }

    @Test
    public void unsignedTermsAgreedThenTheLicenceRefuses() throws Exception {
        // 签过之后切换界面和登录界面一样重新认证（替身记下了签署，不再回答 7），止于设备授权的拒绝
        answerTermsOfTheSwitch(R.string.tos_agree, "设备授权申请未通过");
    }

    @Test
    public void unsignedTermsDeclinedEndsTheSwitch() throws Exception {
        // Declining the terms ends the switch with the tip asking to read and agree before logging
        // in.
        answerTermsOfTheSwitch(R.string.tos_disagree, "请阅读并同意使用协议后登录");
    }

    @Test
    public void unansweredTermsLeaveNobodySignedIn() throws Exception {
        // 张三的主界面开过（登记了小米推送）；签署页开着时从桌面重新打开应用，或点了推送通知：切换没有结束，原企业的会话已结束，谁也没有登录
        Robolectric.buildActivity(HomeMainFragmentActivity.class).setup();
        // A button of 0 leaves the terms page unanswered and checks relaunch and push handling
        // instead.
        answerTermsOfTheSwitch(0, null);
    }

    @Test
    public void wrongPasswordEndsTheSwitch() throws Exception {
        // 张三在别的设备上改了密码：认证要求设备授权（5），替身按它记的密码拒绝验证用户，切换结束并显示原因
        JsonObject p1 = Backend.start().state().person("p1");
        // Changing the stored password in backend state makes the server reject user verification;
        // finally restores it so other tests can still log in.
        p1.addProperty("password", "pass4321");
        try {
            endsSignedOut(switchTo("读书会"), "密码错误", "oa-p3");
        } finally {
            p1.addProperty("password", "pass1234");
        }
    }

    /** 设置 -> 切换团队账号 -> 点团队账号 name，打开切换界面 */
    private static SwitchCompanyActivity switchTo(String name) throws Exception {
        SwitchTeamAccountActivity list = Robolectric.buildActivity(SwitchTeamAccountActivity.class,
                ColleagueFragmentActivityTest.fromSetting("切换团队账号")).setup().get();
        ListView lv = (ListView) list.findViewById(R.id.lv_teamswitch_content);
        // Three entries: the master account plus the two team accounts the login recorded.
        assertEquals(3, lv.getAdapter().getCount());
        Ui.tap(Ui.text(lv, name));
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(SwitchCompanyActivity.class.getName(), next.getComponent().getClassName());
        // The list starts SwitchCompanyActivity; it is built from that intent so it gets the
        // chosen account's extras.
        return Robolectric.buildActivity(SwitchCompanyActivity.class, next).setup().get();
    }

    /** 张三没签使用协议时切换到读书会（王五 p3）：切换界面打开协议签署页，点 button（同意或不同意，0 则不答、从桌面重新打开应用），结果交回切换界面，切换界面显示 tip */
    private static void answerTermsOfTheSwitch(int button, String tip) throws Exception {
        JsonObject p1 = Backend.start().state().person("p1");
        // Removing tosSigned makes the backend treat the terms as unsigned; finally sets it back
        // to true.
        p1.remove("tosSigned");
        try {
            final SwitchCompanyActivity sw = switchTo("读书会");
            final Intent[] tos = new Intent[1];
            // The terms page may start after switchTo returns, so the wait polls and keeps the
            // intent it finds in the array.
            assertTrue(Ui.waitFor(() -> (tos[0] = shadowOf(sw).getNextStartedActivity()) != null));
            assertEquals(ShellTosActivity.class.getName(), tos[0].getComponent().getClassName());
            ShellTosActivity terms = Robolectric.buildActivity(ShellTosActivity.class, tos[0]).setup().get();
            // With no answer, the switch screen never gets a result; the checks run while the
            // terms page is still open.
            if (button == 0) {
                nobodySignedIn("oa-p3");
                aPushTappedOpensTheLogin();
                return;
            }
            // The button is found by its label text, read from the string resource id passed in.
            Ui.tap(Ui.text(terms.findViewById(android.R.id.content), terms.getString(button)));
            assertTrue(Ui.waitFor(terms::isFinishing));
            // Hands the terms page's result code back to the switch screen as onActivityResult
            // would, with no data.
            shadowOf(sw).receiveResult(tos[0], shadowOf(terms).getResultCode(), null);
            endsSignedOut(sw, tip, "oa-p3");
        } finally {
            p1.addProperty("tosSigned", true);
        }
    }

    /** 切换界面显示 tip，团队账号没有留下 */
    private static void endsSignedOut(SwitchCompanyActivity sw, final String tip, String token) throws Exception {
        final TextView tipTv = (TextView) sw.findViewById(R.id.switch_company_tip);
        assertTrue(tipTv.getText().toString(), Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return tip.equals(tipTv.getText().toString());
            }
        }));
        nobodySignedIn(token);
        // 退出登录的清理线程做完（最后清掉外壳上下文的企业），不留到后面的测试里
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "".equals(ShellContextParamsModule.getInstance().getCurCust3gNo());
            }
        }));
    }

    /** 王五在 g2 里发来消息，小米推送送到，点通知：主界面交给启动页，进的是登录界面，替身里没有以王五或张三的身份新存下的消息或动态 */
    private static void aPushTappedOpensTheLogin() throws Exception {
        // A message is sent to group g2 with token ot-p3, so a push for it exists to tap.
        Backend.sendAs("ot-p3", "g2", "周六读书会见");
        JsonArray g2 = Backend.start().state().find("groups", "groupId", "g2").getAsJsonArray("messages");
        JsonArray statuses = Backend.start().state().array("statuses");
        // Counts taken before the tap; equal counts afterwards show nothing was stored under
        // either identity.
        int messages = g2.size(), posted = statuses.size();
        HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class,
                XiaoMiMessageReceiverTest.tapPush("王五：周六读书会见", "g2")).setup().get();
        // The home window opened from the push hands off to StartActivity. launch(next) replays
        // that hand-off, and it must end on the login screen.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(StartActivity.class, StartActivityTest.screenOf(next));
        assertEquals(XTLoginActivity.class, StartActivityTest.screenOf(StartActivityTest.launch(next)));
        assertEquals(messages, g2.size());
        assertEquals(posted, statuses.size());
    }

    /** 团队账号（令牌 token）没有留下：不记它的令牌，也不留张三的，从桌面重新打开应用进的是登录界面，不是主界面，也就发不了东西 */
    private static void nobodySignedIn(String token) throws Exception {
        // A plain relaunch must reach the login screen, not the home window.
        assertEquals(XTLoginActivity.class, StartActivityTest.screenOf(StartActivityTest.launch(null)));
        assertNotEquals(token, UserPrefs.getToken());
        // oa-p1 is checked as well, so the original account's token is also gone, not just the
        // team account's.
        assertNotEquals("oa-p1", UserPrefs.getToken());
    }
}
