package com.melvenix.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.client.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A14 本地设置里切换语言：选英文后记下语言、应用换成英文并重新打开主界面。 */
@RunWith(RobolectricTestRunner.class)
public class SelectLanguageActivityTest {

    @Before
    public void signedIn() {
        Device.prepare();
        SignedIn.write();
        UserPrefs.setSelectLanguageCode("");
    }

    @Test
    public void switchesToEnglish() {
        SelectLanguageActivity select = Robolectric.buildActivity(SelectLanguageActivity.class).setup().get();
        ListView list = (ListView) select.findViewById(R.id.select_language_list);
        try {
            list.performItemClick(null, 2, 2);
            assertEquals("en", UserPrefs.getSelectLanguageCode());
            assertEquals("en", MelvenixApplication.getInstance().getResources().getConfiguration().locale.getLanguage());
            assertEquals(HomeMainFragmentActivity.class.getName(),
                    shadowOf(select).getNextStartedActivity().getComponent().getClassName());
        } finally {
            UserPrefs.setSelectLanguageCode("");
            MelvenixApplication.getInstance().switchLanguage("");
        }
    }
}
