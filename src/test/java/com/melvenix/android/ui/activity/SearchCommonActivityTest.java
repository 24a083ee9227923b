package com.melvenix.android.ui.activity;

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
import com.melvenix.android.ui.fragment.XTUserInfoFragmentActivity;
import com.melvenix.client.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** C3 全局搜索：搜同事（服务端通讯录）与聊天记录，点人进个人资料。 */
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

    @Test
    public void findsColleaguesAndMessages() throws Exception {
        final SearchCommonActivity search = Robolectric.buildActivity(SearchCommonActivity.class, new Intent()).setup().get();
        final View root = search.getWindow().getDecorView();
        EditText input = (EditText) search.findViewById(R.id.txtSearchedit);

        input.setText("合同");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(Ui.waitFor(() -> Ui.text(root, "合同已发你邮箱") != null));

        input.setText("李四");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(Ui.waitFor(() -> Ui.text(root, "李四") != null));
        Ui.click(Ui.text(root, "李四"));
        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(XTUserInfoFragmentActivity.class.getName(), next.getComponent().getClassName());
    }
}
