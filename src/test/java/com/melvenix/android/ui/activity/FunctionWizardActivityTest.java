/*
 * Checks the four-page intro and where its login button leads. start builds the wizard with the
 * by-user flag. clickLogin taps the button, asserts the wizard finishes, and returns the intent it
 * started. The route depends on state set before each start. With sign-in cleared and no user name
 * put, it goes to registration. A saved user name leads to the login action, and a signed-in
 * session leads to the home screen. With the flag true, the wizard only closes and starts nothing.
 */
package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.login.ECRegisterActivity;
import com.dornemex.emp.shell.Shell;
import com.dornemex.emp.shell.module.AppSPConfigModule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** 功能引导：四页介绍，“立即体验”按登录状态去注册、账号登录或主界面；从“关于”进来的只关掉引导。 */
@RunWith(RobolectricTestRunner.class)
public class FunctionWizardActivityTest {

    @Before
    public void device() {
        Device.prepare();
        // Each test begins signed out; signed-in routes set state themselves.
        SignedIn.clear();
    }

    @Test
    public void fourPagesThenSignUp() {
        FunctionWizardActivity wizard = Robolectric.buildActivity(FunctionWizardActivity.class).setup().get();
        ViewPager pager = (ViewPager) wizard.findViewById(R.id.vPager);
        String[] tips = wizard.getResources().getStringArray(R.array.tips);
        // The page count is asserted separately, since the loop below walks the tips array length.
        assertEquals(4, pager.getAdapter().getCount());
        for (int i = 0; i < tips.length; i++) {
            pager.setCurrentItem(i, false);
            // Idling the main looper lets the pager lay out the selected page before its text is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            // The pager can keep neighbouring pages as children, so the tip is searched among all
            // of them.
            assertTrue(tips[i], shownTips(pager).contains(tips[i]));
        }
        assertEquals(ECRegisterActivity.class.getName(), clickLogin(wizard).getComponent().getClassName());
    }

    @Test
    public void loginButtonRoutes() {
        // A saved user name without a session routes to the login action.
        AppSPConfigModule.getInstance().putString("login_user_name", "13800000001");
        assertEquals(Shell.ACTION_XT_LOGIN, clickLogin(start(false)).getAction());

        // Signing in while the name is still saved routes to the home screen instead.
        SignedIn.write();
        assertEquals(HomeMainFragmentActivity.class.getName(), clickLogin(start(false)).getComponent().getClassName());

        FunctionWizardActivity fromAbout = start(true);
        fromAbout.findViewById(R.id.login).performClick();
        assertTrue(fromAbout.isFinishing());
        // No activity started: the wizard opened from "about" only finishes.
        assertEquals(null, shadowOf(fromAbout).getNextStartedActivity());
    }

    private static FunctionWizardActivity start(boolean byUser) {
        Intent intent = new Intent().putExtra(FunctionWizardActivity.BUNDLE_IFBYUSER, byUser);
        return Robolectric.buildActivity(FunctionWizardActivity.class, intent).setup().get();
    }

    /** 点“立即体验”：引导关闭，返回它打开的界面 */
    private static Intent clickLogin(FunctionWizardActivity wizard) {
        wizard.findViewById(R.id.login).performClick();
        assertTrue(wizard.isFinishing());
        return shadowOf(wizard).getNextStartedActivity();
    }

    private static List<String> shownTips(ViewPager pager) {
        List<String> shown = new ArrayList<String>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Each page child is expected to hold a tv_guide_tips1 text view.
            shown.add(((TextView) pager.getChildAt(i).findViewById(R.id.tv_guide_tips1)).getText().toString());
        }
        return shown;
    }
}
