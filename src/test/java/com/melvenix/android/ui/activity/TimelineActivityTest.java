package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.melvenix.android.data.StatusCategory;
import com.melvenix.android.domain.Status;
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
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** T1 公司动态：TimelineActivity 列出替身里公司的微博，不列小组里的。 */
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
        final ListView list = (ListView) activity.findViewById(R.id.timeline_lv);
        Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItem(0) != null;
            }
        });
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Status) {
                texts.append(((Status) list.getAdapter().getItem(i)).getText()).append('\n');
            }
        }
        assertTrue(texts.toString().contains("新版本今天发布，大家辛苦了 #版本发布#\n"));
        assertFalse(texts.toString().contains("研发小组周会"));
    }
}
