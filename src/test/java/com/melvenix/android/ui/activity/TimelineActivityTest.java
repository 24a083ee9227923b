package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.melvenix.android.data.StatusCategory;
import com.melvenix.android.domain.Status;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.client.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

/** T1 公司动态：TimelineActivity 列出替身里公司的微博。 */
@RunWith(RobolectricTestRunner.class)
public class TimelineActivityTest {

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
    public void companyTabListsTheCompanyStatuses() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.application, TimelineActivity.class);
        intent.putExtra(TimelineActivity.SHOW_TIMELINE, StatusCategory.publicTimeline.name());
        TimelineActivity activity = Robolectric.buildActivity(TimelineActivity.class, intent).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.timeline_lv);
        for (int i = 0; i < 100 && list.getAdapter().getCount() <= 1; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals("新版本今天发布，大家辛苦了 #版本发布#", ((Status) list.getAdapter().getItem(0)).getText());
    }
}
