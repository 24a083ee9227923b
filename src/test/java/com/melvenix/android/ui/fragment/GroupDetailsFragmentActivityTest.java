/*
 * Opens the my-groups list and long-presses the "研发小组" row to open that group's details, then
 * checks that the details show the meeting note. It then clicks members and waits until the
 * members screen lists the two expected people.
 */
package com.melvenix.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 小组详情与成员：在我加入的小组里长按打开详情，显示介绍与公告，点成员看到小组里的人。 */
@RunWith(RobolectricTestRunner.class)
public class GroupDetailsFragmentActivityTest {

    @Test
    public void detailsThenMembers() throws Exception {
        // This class has a single test, so backend start, device preparation, sign-in and config
        // init run inside it.
        Backend.start();
        Device.prepare();
        SignedIn.write();
        RuntimeConfig.init();
        // 我加入的小组里长按小组
        MyGroupListFragmentActivity groups = Robolectric.buildActivity(MyGroupListFragmentActivity.class).setup().get();
        final ListView list = (ListView) groups.findViewById(R.id.simple_list_lv);
        // The list fills asynchronously, so the test waits for the row before looking it up.
        assertTrue(Ui.waitFor(() -> Ui.text(list, "研发小组") != null));
        View row = Ui.text(list, "研发小组");
        // The long-press listener is called directly, with the row's adapter position taken from
        // its view.
        list.getOnItemLongClickListener().onItemLongClick(list, row, list.getPositionForView(row), 0);
        Intent open = shadowOf(groups).getNextStartedActivity();
        GroupDetailsFragmentActivity details = Robolectric.buildActivity(GroupDetailsFragmentActivity.class, open).setup().get();
        // Checked without waiting: the text must already be shown when setup returns.
        assertNotNull(Ui.text(details.getWindow().getDecorView(), "每周一上午周会"));
        details.findViewById(R.id.group_details_ll_members).performClick();
        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(GroupMembersFragmentActivity.class.getName(), next.getComponent().getClassName());

        GroupMembersFragmentActivity members = Robolectric.buildActivity(GroupMembersFragmentActivity.class, next).setup().get();
        final View root = members.getWindow().getDecorView();
        // Only the first name is waited for; the second is then expected to be on screen as well.
        assertTrue(Ui.waitFor(() -> Ui.text(root, "李四") != null));
        assertNotNull(Ui.text(root, "张三"));
    }
}
