/*
 * Runs one end-to-end scenario against the test backend. A favourite is recorded on the server and
 * synced through the settings screen, then the favourites list must show only that colleague. The
 * list header then leads into company-wide search, where a pinyin prefix filters the result. Each
 * check polls with Ui.waitFor before asserting, because sync, grouping and search results all
 * arrive asynchronously.
 */
package com.melvenix.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.stub.backend.State;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.ui.utils.ECUtils;
import com.dornemex.eas.eclite.ui.PersonAllSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 关注的同事：列出关注过的同事（服务器记下的关注随人员数据同步下来）；从搜索框进全公司搜人，按拼音找到同事。 */
@RunWith(RobolectricTestRunner.class)
public class XTColleagueFavFragmentActivityTest {

    @Test
    public void favouritesThenSearchEveryone() throws Exception {
        Backend.start();
        Device.prepare();
        SignedIn.write();
        RuntimeConfig.init();
        ECUtils.initXTServiceURL();
        // 服务器上张三关注了王五（favorite.action 记下的），李四没有；设置里“升级我的索引”把人员连同关注一起同步下来
        State state = Backend.start().state();
        state.favorite("p1", "p3", true);
        Cache.cacheLastUpdatePersonInfoUpdateTime("");
        final FeatureSettingFragment setting = Robolectric.buildActivity(FeatureSettingFragment.class).setup().get();
        setting.findViewById(com.melvenix.client.R.id.layout_update_user_index).performClick();
        // The index upgrade asks for confirmation first, and nothing is synced until its positive
        // button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The success toast is the only sign that the asynchronous sync finished, so the
        // favourites screen is opened only after it appears.
        assertTrue(Ui.waitFor(() -> setting.getString(com.melvenix.client.R.string.upload_person_index_success)
                .equals(ShadowToast.getTextOfLatestToast())));

        // 设置 -> 我的收藏
        XTColleagueFavFragmentActivity fav = Robolectric.buildActivity(XTColleagueFavFragmentActivity.class,
                ColleagueFragmentActivityTest.fromSetting("我的收藏")).setup().get();
        // The decor view is used so that Ui.text searches the whole window, not just the list.
        final View root = fav.getWindow().getDecorView();
        // 分组在后台线程里做
        assertTrue(Ui.waitFor(() -> Ui.text(root, "王五") != null));
        // This is checked only after 王五 has appeared, so grouping is known to be done; checked
        // earlier, a missing 李四 could simply mean the list was not filled yet.
        assertNull(Ui.text(root, "李四"));

        ListView list = (ListView) fav.findViewById(com.melvenix.client.R.id.colleague_favlist);
        // Position 0 holds the header view rather than a colleague; clicking it is what opens the
        // search screen.
        View header = list.getChildAt(0);
        list.performItemClick(header, 0, 0);
        // Robolectric records the started intent instead of launching it, so the search activity
        // is built by hand from that intent to keep its extras.
        Intent next = shadowOf(fav).getNextStartedActivity();
        assertEquals(PersonAllSearchActivity.class.getName(), next.getComponent().getClassName());

        PersonAllSearchActivity search = Robolectric.buildActivity(PersonAllSearchActivity.class, next).setup().get();
        final View sroot = search.getWindow().getDecorView();
        ((EditText) search.findViewById(com.dornemex.eas.eclite.ui.R.id.search_list_input)).setText("lis");
        assertTrue(Ui.waitFor(() -> Ui.text(sroot, "李四") != null));
        // Checking that 王五 is absent shows that the input filters results instead of listing
        // everyone.
        assertNull(Ui.text(sroot, "王五"));
    }
}
