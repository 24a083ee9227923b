/*
 * Opens the sports channel error page the way the discover list does and checks that it shows both
 * its background image and its title. Before the test, the backend stub is started, the device is
 * prepared and a signed-in session is written.
 */
package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertNotNull;

import android.widget.ImageView;

import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.client.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 运动频道的静态出错页（从“发现”打开）：标题与背景图。 */
@RunWith(RobolectricTestRunner.class)
public class IRunErrorActivityTest {

    @Before
    public void device() throws Exception {
        Backend.start();
        Device.prepare();
        SignedIn.write();
    }

    @Test
    public void showsTheStaticPage() throws Exception {
        // The page is built from the intent that SmartRadarActivityTest.fromDiscover returns for
        // the "运动频道" entry. setup() then runs it through create, start and resume.
        IRunErrorActivity page = Robolectric.buildActivity(IRunErrorActivity.class,
                SmartRadarActivityTest.fromDiscover("运动频道")).setup().get();
        // A null drawable here would mean the common_bg_irun image view was inflated without its
        // background picture.
        assertNotNull(((ImageView) page.findViewById(R.id.common_bg_irun)).getDrawable());
        assertNotNull(Ui.text(page.getWindow().getDecorView(), page.getString(R.string.sports_channel)));
    }
}
