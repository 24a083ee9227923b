/*
 * Opens the search screen from the timeline menu and runs a user search for a name. It clicks the
 * result and checks that the profile intent carries userID u2. It then switches to status search
 * in the same input field and waits for the matching group status to be listed.
 */
package com.melvenix.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.android.util.Properties;
import com.melvenix.android.ui.activity.TopicRecentlyActivityTest;
import com.melvenix.client.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 搜人与搜动态（公司动态的菜单里）：按关键字搜同事（点人进资料页）与微博。 */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void signedIn() {
        Device.prepare();
        SignedIn.write();
        RuntimeConfig.init();
    }

    @Test
    public void searchUsersThenPosts() throws Exception {
        final SearchFragment search = Robolectric.buildActivity(SearchFragment.class,
                TopicRecentlyActivityTest.fromTimelineMenu("搜索")).setup().get();
        final View root = search.getWindow().getDecorView();
        EditText input = (EditText) search.findViewById(R.id.txtSearchedit);
        // The search mode is chosen before typing; the same input field serves both searches.
        search.findViewById(R.id.search_user).performClick();
        input.setText("李四");
        // Sending the search editor action starts the search the way the keyboard's search key
        // would.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(Ui.waitFor(() -> Ui.text(root, "李四") != null));
        Ui.click(Ui.text(root, "李四"));
        Intent next = shadowOf(search).getNextStartedActivity();
        // 行上的点击（UserListAdapter）打开讯通的个人资料
        assertEquals(XTUserInfoFragmentActivity.class.getName(), next.getComponent().getClassName());
        // The clicked row must pass the person's user id, u2, under Properties.userID.
        assertEquals("u2", next.getExtras().get(Properties.userID));

        // Switches to status search; the new text and editor action reuse the same field.
        search.findViewById(R.id.search_weibo).performClick();
        input.setText("周会");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(Ui.waitFor(() -> Ui.text(root, "研发小组周会：本周完成接口联调") != null));
    }
}
