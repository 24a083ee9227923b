/*
 * Steps through three help pages of the sign feature, each built in Robolectric. The usage hint
 * opened from the "签到" app cell leads to the check-in page. The setup page's help entry opens an
 * introduction list of six items. The WiFi recommendation page links on to the WiFi auto-sign
 * settings. Each step asserts only which activity the next intent targets, or a text or count on
 * the page.
 */
package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.ui.fragment.XTApplicationFragmentTest;
import com.melvenix.client.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 签到帮助页：使用提示页点“开始使用”进签到；签到设置里的帮助列出六张介绍图；WiFi 签到推荐页引到 WiFi 设置。 */
@RunWith(RobolectricTestRunner.class)
public class MobileSignHelpPagesTest {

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
    public void helpPagesShowAndLeadOn() throws Exception {
        // 第一次从应用页签点签到，先看使用提示
        HomeMainFragmentActivity home = XTApplicationFragmentTest.openAppTab();
        // Tapping the "签到" cell in the app tab is expected to open the usage hint page first.
        XTApplicationFragmentTest.cell(home, "签到").performClick();
        MobileSignUsingHintActivity hint = Robolectric.buildActivity(MobileSignUsingHintActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // Only a fragment of the hint text is checked, so the text around it can change without
        // breaking the test.
        assertTrue(((TextView) hint.findViewById(R.id.set_location_hint)).getText().toString().contains("中设置签到地点和时间"));
        hint.findViewById(R.id.confirm_to_use_btn).performClick();
        assertEquals(MobileCheckInActivity.class.getName(), shadowOf(hint).getNextStartedActivity().getComponent().getClassName());

        // 签到设置 -> 帮助
        MobileCheckInSetupActivity setup = Robolectric.buildActivity(MobileCheckInSetupActivity.class).setup().get();
        Ui.tap(setup.findViewById(R.id.setup_help));
        Intent help = shadowOf(setup).getNextStartedActivity();
        assertEquals(MobileSignIntroductionActivity.class.getName(), help.getComponent().getClassName());
        MobileSignIntroductionActivity intro = Robolectric.buildActivity(MobileSignIntroductionActivity.class, help).setup().get();
        // The introduction list's adapter must hold exactly six items.
        assertEquals(6, ((ListView) intro.findViewById(R.id.intro_listview)).getAdapter().getCount());

        // The WiFi recommendation page is also built with no intent. Only the target of its
        // settings link is checked.
        MoBileWifiSignRecommandActivity wifi = Robolectric.buildActivity(MoBileWifiSignRecommandActivity.class).setup().get();
        wifi.findViewById(R.id.tv_wifisetting).performClick();
        assertEquals(WifiAutoSignSettingActivity.class.getName(), shadowOf(wifi).getNextStartedActivity().getComponent().getClassName());
    }
}
