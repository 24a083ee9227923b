/*
 * Opens the group timeline directly with extras for group id sg1 and its name. It waits for a
 * first adapter item, then checks that this item is the group's status and that the list holds
 * exactly that status and a footer.
 */
package com.melvenix.android.ui.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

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

/** 小组动态：从我的小组打开的 GroupTimelineActivity 只列这个小组的微博。 */
@RunWith(RobolectricTestRunner.class)
public class GroupTimelineActivityTest {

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
    public void listsTheGroupsStatuses() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.application, GroupTimelineActivity.class);
        intent.putExtra(GroupTimelineActivity.BUNDLE_GROUP_ID, "sg1");
        intent.putExtra(GroupTimelineActivity.BUNDLE_GROUP_NAME, "研发小组");
        final ListView list = (ListView) Robolectric.buildActivity(GroupTimelineActivity.class, intent).setup().get()
                .findViewById(R.id.timeline_lv);
        // The result of waitFor is not asserted here; if the wait times out, the checks below fail
        // instead.
        Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItem(0) != null;
            }
        });
        assertEquals("研发小组周会：本周完成接口联调", ((Status) list.getAdapter().getItem(0)).getText());
        // A count of 2 means one status plus the load-more footer; a second status would make it
        // 3.
        assertEquals(2, list.getAdapter().getCount()); // 一条微博与加载更多的页脚
    }
}
