/*
 * Reaches function settings through FeatureSettingFragmentTest.fromHome and opens the language
 * screen. It clicks the row at position 2, then checks that "en" is stored, that the application
 * locale is English, and that a restarted home shows English labels in its footer and title bar.
 * The finally block resets both the stored code and the application language, so later tests run
 * in the default language.
 */
package com.melvenix.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.data.prefs.UserPrefs;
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

/** 本地设置里切换语言：从主界面的设置进功能设置，打开语言界面，选英文后记下语言、应用换成英文并重新打开主界面，主界面的文字是英文。 */
@RunWith(RobolectricTestRunner.class)
public class SelectLanguageActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void signedIn() {
        Device.prepare();
        SignedIn.write();
        // Clearing the stored code first means the "en" check reflects only this test's choice.
        UserPrefs.setSelectLanguageCode("");
    }

    @Test
    public void switchesToEnglish() {
        FeatureSettingFragment setting = FeatureSettingFragmentTest.fromHome();
        Ui.tap(Ui.text(setting.findViewById(R.id.layout_language_switch), setting.getString(R.string.language_title)));
        Intent open = shadowOf(setting).getNextStartedActivity();
        SelectLanguageActivity select = Robolectric.buildActivity(SelectLanguageActivity.class, open).setup().get();
        ListView list = (ListView) select.findViewById(R.id.select_language_list);
        try {
            // Clicks position 2 with a null view; the assertions below require that row to select
            // English.
            list.performItemClick(null, 2, 2);
            assertEquals("en", UserPrefs.getSelectLanguageCode());
            // Checks the application's own resources, not just the settings activity's.
            assertEquals("en", MelvenixApplication.getInstance().getResources().getConfiguration().locale.getLanguage());
            // Choosing a language starts home again, so the new locale applies to a fresh screen.
            Intent home = shadowOf(select).getNextStartedActivity();
            assertEquals(HomeMainFragmentActivity.class.getName(), home.getComponent().getClassName());
            // 重新打开的主界面：底部页签是英文
            HomeMainFragmentActivity main = Robolectric.buildActivity(HomeMainFragmentActivity.class, home).setup().get();
            assertNotNull(Ui.text(main.findViewById(R.id.home_main_footer), "Messages"));
            // 标题栏里进短邮的按钮有自己的英文
            assertNotNull(Ui.text(main.getTitleBar(), "Short Mails"));
        } finally {
            // Restores the defaults even on failure; otherwise later tests would render in
            // English.
            UserPrefs.setSelectLanguageCode("");
            MelvenixApplication.getInstance().switchLanguage("");
        }
    }
}
