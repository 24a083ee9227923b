/*
 * Walks the organisation chart: it waits for the root departments, taps into one and taps a
 * member. It then checks that the profile intent carries that member's user id, builds the profile
 * screen from the intent and waits for the contact details fetched from the fake backend. The
 * per-test setup leaves a signed-in user, the network org-tree flag and an initialised
 * RuntimeConfig.
 */
package com.dornemex.eas.eclite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.android.ui.fragment.XTUserInfoFragmentActivity;
import com.melvenix.client.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 组织架构：从根部门点进研发部，看到部门的人，点人进个人资料（部门职务、电话与邮箱）。 */
@RunWith(RobolectricTestRunner.class)
public class NavOrgActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void signedIn() {
        Device.prepare();
        SignedIn.write();
        // 替身里的公司开着 isNetworkOrgTreeInfo，登录时记下
        AppPrefs.setIsNetworkOrgTreeInfo(true);
        // 启动页做的：当前工作圈（名字、类型、网络）从登录的用户取
        RuntimeConfig.init();
    }

    @Test
    public void browseIntoADepartmentAndOpenAPerson() throws Exception {
        final NavOrgActivity nav = Robolectric.buildActivity(NavOrgActivity.class, new Intent()).setup().get();
        final View root = nav.getWindow().getDecorView();
        // This wait's result is not asserted, so a department that never shows surfaces at the
        // next lookup instead.
        Ui.waitFor(() -> Ui.text(root, "研发部") != null);
        assertNotNull(Ui.text(root, "市场部"));
        Ui.click(Ui.text(root, "研发部"));
        Ui.waitFor(() -> Ui.text(root, "李四") != null);
        // The member row shows the job title as well as the name.
        assertNotNull(Ui.text(root, "产品经理"));
        Ui.click(Ui.text(root, "李四"));
        // Tapping a person only records the started intent; the profile screen is built by hand
        // from it below.
        Intent next = shadowOf(nav).getNextStartedActivity();
        assertEquals(XTUserInfoFragmentActivity.class.getName(), next.getComponent().getClassName());
        // p2 is the backend's id for the tapped member, and the profile screen's fetch is keyed on
        // this extra.
        assertEquals("p2", next.getStringExtra("userId"));
        // 资料页从服务端补上部门与联系方式
        XTUserInfoFragmentActivity info = Robolectric.buildActivity(XTUserInfoFragmentActivity.class, next).setup().get();
        final View page = info.getWindow().getDecorView();
        // The email comes only from the backend, so waiting for it ensures the fetch has finished
        // before the phone and department fields are checked.
        assertTrue(Ui.waitFor(() -> Ui.text(page, "lisi@example.com") != null));
        assertNotNull(Ui.text(page, "13800000002"));
        // The department field joins the department name and the job title with a single space.
        assertEquals("研发部 产品经理", ((TextView) info.findViewById(R.id.userinfo_department)).getText().toString());
    }
}
