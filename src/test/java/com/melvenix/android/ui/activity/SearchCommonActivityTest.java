/*
 * Drives global search from two entry points. From the conversation list, successive queries must
 * find a chat message, a group and an activated colleague, and tapping the colleague must open the
 * user info screen. From the forwarding picker, a colleague found by the server search must fill
 * only one row, even when a group containing that colleague is also listed. The rows helper does
 * this counting by walking the view tree.
 */
package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.service.GetMsgManager;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.ui.fragment.XTUserInfoFragmentActivity;
import com.melvenix.client.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 全局搜索：从会话列表进去，搜聊天记录、群组与同事（服务端通讯录），点人进个人资料。 */
@RunWith(RobolectricTestRunner.class)
public class SearchCommonActivityTest {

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

    /** 会话列表顶部的搜索框打开搜索全部：搜到聊天记录、群组与同事（已激活），点人进个人资料 */
    @Test
    public void fromTheConversationListFindsAMessageAGroupAndAPerson() throws Exception {
        // Fetches groups before the home screen is built, since the group query below expects a
        // hit.
        GetMsgManager.getInstance().remoteGetGroupList("");
        HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class).setup().get();
        Ui.tap(home.findViewById(R.id.simple_list_lv).findViewById(R.id.txtSearchedit));
        final SearchCommonActivity search = Robolectric.buildActivity(SearchCommonActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The decor view is searched, so a result anywhere in the window counts.
        final View root = search.getWindow().getDecorView();
        EditText input = (EditText) search.findViewById(R.id.txtSearchedit);

        input.setText("合同");
        // Sending IME_ACTION_SEARCH to the editor triggers each query, as the keyboard's search
        // key would. Setting the text alone is not relied on.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(Ui.waitFor(() -> Ui.text(root, "合同已发你邮箱") != null));

        input.setText("研发");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(Ui.waitFor(() -> Ui.text(root, "研发部群") != null));

        input.setText("李四");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(Ui.waitFor(() -> Ui.text(root, "李四") != null));
        // No inactive marker may appear anywhere in the results.
        assertNull(Ui.text(root, "未激活"));
        Ui.tap(Ui.text(root, "李四"));
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(XTUserInfoFragmentActivity.class.getName(), next.getComponent().getClassName());
    }

    /** 转发选择页的搜索（搜同事与群组）：服务端通讯录搜到的李四只列一行，本地搜索（随后列出含李四的研发部群）不再列他一次 */
    @Test
    public void theContactSearchListsAPersonOnce() throws Exception {
        GetMsgManager.getInstance().remoteGetGroupList("");
        ForwardingSelectActivity select = ForwardingSelectActivityTest.share(
                new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "周报"));
        Ui.click(select.findViewById(R.id.search_header));
        // The picker starts search for a result, so the intent comes from the for-result record
        // rather than getNextStartedActivity.
        SearchCommonActivity search = Robolectric.buildActivity(SearchCommonActivity.class,
                shadowOf(select).getNextStartedActivityForResult().intent).setup().get();
        final View root = search.getWindow().getDecorView();
        EditText input = (EditText) search.findViewById(R.id.txtSearchedit);
        input.setText("李四");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Waits for both the person and the group, so the local results are in place before rows
        // are counted.
        assertTrue(Ui.waitFor(() -> Ui.text(root, "李四") != null && Ui.text(root, "研发部群") != null));
        assertEquals(1, rows(root, "李四"));
    }

    /** root 下显示 text 的可见文字（不算输入框）有几处 */
    private static int rows(View root, String text) {
        // A view counts once if it is a shown TextView other than an EditText and its full text
        // equals the given text. This leaves out the query typed into the search box.
        int n = root instanceof TextView && !(root instanceof EditText) && root.isShown() && text.equals(((TextView) root).getText().toString()) ? 1 : 0;
        // For leaf views, the ViewGroup test in the loop condition ends the loop at once. Children
        // are summed recursively, so one matching row plus the filled search box gives 1.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            n += rows(((ViewGroup) root).getChildAt(i), text);
        }
        return n;
    }
}
