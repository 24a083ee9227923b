package com.dornemex.eas.eclite.ui.invites;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.Ui;
import com.melvenix.client.R;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** C6 待加入的工作圈：按邀请的企业号问出企业名，列在待加入里；加入后服务器激活这个人，接着认证。 */
@RunWith(RobolectricTestRunner.class)
public class InvitedElistNoNetworkTest {

    @Test
    public void showsTheInvitingCompany() throws Exception {
        Backend.start();
        Device.prepare();
        // InvitedElistNoNetwork.actionElist 的意图：只有企业号，没有邀请人
        // 受邀待激活的人（status 1），注册流程里记下了他的手机号与密码
        JsonObject invited = new JsonObject();
        for (String[] kv : new String[][]{{"id", "p-inv"}, {"openId", "open-p-inv"}, {"wbUserId", "u-inv"}, {"name", "赵六"},
                {"account", "13900000019"}, {"password", "pass1111"}, {"email", ""}, {"departmentId", "d0"}, {"jobTitle", ""}, {"gender", "1"}}) {
            invited.addProperty(kv[0], kv[1]);
        }
        invited.addProperty("status", 1);
        Backend.start().state().persons().add(invited);
        ShellContextParamsModule.getInstance().setCurUserName("13900000019");
        Intent open = new Intent().putExtra("extra_eid", "10086").putExtra("extra_canlogin", false)
                .putExtra("mPhone", "13900000019").putExtra("password", "pass1111");
        InvitedElistNoNetwork list = Robolectric.buildActivity(InvitedElistNoNetwork.class, open).setup().get();
        final View root = list.getWindow().getDecorView();
        try {
            assertTrue(Ui.waitFor(() -> Ui.text(root, "测试科技有限公司") != null));
            // 加入（第一次提交里这个按钮一直隐藏着）：服务器激活他，随后用他的账号认证，止于设备授权的拒绝
            list.findViewById(R.id.btn_next).performClick();
            assertTrue(Ui.waitFor(() -> invited.get("status").getAsInt() == 3));
            assertTrue(Ui.waitFor(() -> "设备授权申请未通过".equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            Backend.start().state().persons().remove(invited);
        }
    }
}
