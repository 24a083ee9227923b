/*
 * Robolectric test of who may see a user's signs. From the check-in setup screen it opens the
 * scope screen and waits for the group list. It then turns off the company-wide option, picks one
 * group and confirms. Finally it checks that the fake stores p1's scope as that single group id.
 */
package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.google.gson.JsonObject;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.client.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 签到给谁看：从签到设置打开，改成只给“研发小组”看，替身记下的范围随之改变。 */
@RunWith(RobolectricTestRunner.class)
public class MobileSignScopeActivityTest {

    /**
     * Started once for the class; the test later reads the fake's state through Backend.start().
     */
    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void device() {
        Device.prepare();
        SignedIn.write();
    }

    @Test
    public void onlyMyGroupSeesMySigns() throws Exception {
        MobileCheckInSetupActivity setup = Robolectric.buildActivity(MobileCheckInSetupActivity.class).setup().get();
        Ui.tap(setup.findViewById(R.id.setup_scope));
        // The scope screen is built from the intent the setup screen started, so it gets the same
        // extras.
        MobileSignScopeActivity scope = Robolectric.buildActivity(MobileSignScopeActivity.class,
                shadowOf(setup).getNextStartedActivity()).setup().get();
        ListView groups = (ListView) scope.findViewById(R.id.lv_group);
        // Groups load asynchronously, so the test polls until the group name appears in the list.
        assertTrue(Ui.waitFor(() -> Ui.text(groups, "研发小组") != null));
        // 默认给全公司看：取消全公司，选研发小组
        scope.findViewById(R.id.ll_scope_network).performClick();
        Ui.click(Ui.text(groups, "研发小组"));
        scope.findViewById(R.id.btn_right).performClick();

        // The saved scope is read only after the screen is finishing.
        assertTrue(Ui.waitFor(scope::isFinishing));
        JsonObject saved = Backend.start().state().find("attendanceScopes", "personId", "p1");
        // The groups field is compared as JSON text, so it must be exactly one quoted id, sg1,
        // with nothing else.
        assertEquals("[\"sg1\"]", saved.get("groups").toString());
    }
}
