/*
 * Opens the @-mention picker for group g1 after fetching groups from the backend, and waits until
 * a member's name appears anywhere in its window.
 */
package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.melvenix.android.service.GetMsgManager;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** 选要 @ 的人：列出群里的其他成员。 */
@RunWith(RobolectricTestRunner.class)
public class SelectReplyContactActivityTest {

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
    public void listsTheGroupsMembers() throws Exception {
        // Groups are fetched first, so the picker has the members of g1 to show.
        GetMsgManager.getInstance().remoteGetGroupList("");
        final SelectReplyContactActivity select = Robolectric.buildActivity(SelectReplyContactActivity.class,
                new Intent().putExtra("groupId", "g1")).setup().get();
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The whole decor view is searched, because the check only needs the name
                // somewhere on screen.
                return Ui.text(select.getWindow().getDecorView(), "李四") != null;
            }
        }));
    }
}
