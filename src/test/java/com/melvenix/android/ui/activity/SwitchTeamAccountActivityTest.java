package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.TeamAccount;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.client.R;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.eas.eclite.ui.login.XTLoginActivity;
import com.dornemex.eas.eclite.ui.login.XTLoginActivityTest;

import com.melvenix.android.ui.fragment.ColleagueFragmentActivityTest;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** A10 切换团队账号：列出主账号与团队账号，选团队账号后用它的令牌重新认证，止于设备授权的拒绝，之后谁也没有登录。 */
@RunWith(RobolectricTestRunner.class)
public class SwitchTeamAccountActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void signedIn() {
        Device.prepare();
        SignedIn.clear();
    }

    @Test
    public void switchingEndsInTheLicenceRefusal() throws Exception {
        // 登录：LoginResponse 记下服务器给的团队账号（状态 teams 里张三所在的“李四的团队”），登录本身止于设备授权的拒绝
        XTLoginActivityTest.login("13800000001", "pass1234");
        SignedIn.write();
        // 授权通过的登录由 MCloudBusiness 记下的主账号
        AppSPConfigModule.getInstance().setSaveMasterAccount(
                "{\"token\":\"ot-p1\",\"name\":\"张三\",\"openId\":\"open-p1\",\"wbUserId\":\"u1\",\"photoUrl\":\"\"}");
        ShellContextParamsModule.getInstance().setCurUserName("13800000001");
        ShellContextParamsModule.getInstance().setCurPassword("pass1234");
        // 设置 -> 切换团队账号
        SwitchTeamAccountActivity list = Robolectric.buildActivity(SwitchTeamAccountActivity.class,
                ColleagueFragmentActivityTest.fromSetting("切换团队账号")).setup().get();
        ListView lv = (ListView) list.findViewById(R.id.lv_teamswitch_content);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("李四的团队", ((TeamAccount) lv.getAdapter().getItem(1)).getName());
        lv.performItemClick(null, 1, 1);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(SwitchCompanyActivity.class.getName(), next.getComponent().getClassName());

        SwitchCompanyActivity sw = Robolectric.buildActivity(SwitchCompanyActivity.class, next).setup().get();
        final TextView tip = (TextView) sw.findViewById(R.id.switch_company_tip);
        assertTrue(tip.getText().toString(), Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "设备授权申请未通过".equals(tip.getText().toString());
            }
        }));
        // 被拒绝的团队账号（李四 p2）没有留下：不记它的令牌，从桌面重新打开应用进的是登录界面，不是主界面
        assertEquals(XTLoginActivity.class, StartActivityTest.screenOf(StartActivityTest.launch(null)));
        assertNotEquals("oa-p2", UserPrefs.getToken());
        // 退出登录的清理线程做完（最后清掉外壳上下文的企业），不留到后面的测试里
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "".equals(ShellContextParamsModule.getInstance().getCurCust3gNo());
            }
        }));
    }
}
