package com.melvenix.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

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

/** C12 小组详情与成员：详情页显示介绍与公告，点成员看到小组里的人。 */
@RunWith(RobolectricTestRunner.class)
public class GroupDetailsFragmentActivityTest {

    @Test
    public void detailsThenMembers() throws Exception {
        Backend.start();
        Device.prepare();
        SignedIn.write();
        RuntimeConfig.init();
        // 小组消息的头像所带的（Group.toMessage 的 mPhotoBundle）
        Intent open = new Intent().putExtra("GroupId", "sg1").putExtra("GroupName", "研发小组")
                .putExtra("GroupAvatarUrl", "").putExtra("GroupDescription", "研发部的工作圈小组").putExtra("GroupBulletin", "每周一上午周会");
        GroupDetailsFragmentActivity details = Robolectric.buildActivity(GroupDetailsFragmentActivity.class, open).setup().get();
        assertNotNull(Ui.text(details.getWindow().getDecorView(), "每周一上午周会"));
        details.findViewById(R.id.group_details_ll_members).performClick();
        Intent next = shadowOf(details).getNextStartedActivity();
        assertEquals(GroupMembersFragmentActivity.class.getName(), next.getComponent().getClassName());

        GroupMembersFragmentActivity members = Robolectric.buildActivity(GroupMembersFragmentActivity.class, next).setup().get();
        final View root = members.getWindow().getDecorView();
        assertTrue(Ui.waitFor(() -> Ui.text(root, "李四") != null));
        assertNotNull(Ui.text(root, "张三"));
    }
}
