/*
 * Tests the contacts screens reached from rows of the Setting screen. In the all-colleagues list,
 * a tap opens a colleague's card with their user id, a long press offers a menu whose second item
 * dials their number, and the header row opens a search that finds colleagues by surname. The
 * favourites list must show a colleague even when only one is favourited. fromSetting builds the
 * Setting screen and returns the intent its tapped row starts; setup also runs RuntimeConfig.init
 * after signing in.
 */
package com.melvenix.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.domain.AddressBook;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.android.util.Properties;
import com.melvenix.client.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** 通讯录：全部同事列表，点同事进资料页，长按打电话，搜同事；收藏的同事列表（只收藏一个时也列出）。 */
@RunWith(RobolectricTestRunner.class)
public class ColleagueFragmentActivityTest {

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
    public void allColleaguesOpenTheirCard() throws Exception {
        final ColleagueAllFragmentActivity all = Robolectric.buildActivity(ColleagueAllFragmentActivity.class,
                fromSetting("通讯录")).setup().get();
        final View root = all.getWindow().getDecorView();
        // Waits for one name to appear; the other names are then checked without waiting.
        assertTrue(Ui.waitFor(() -> Ui.text(root, "王五") != null));
        assertTrue(Ui.text(root, "张三") != null);
        Ui.click(Ui.text(root, "李四"));
        Intent next = shadowOf(all).getNextStartedActivity();
        assertEquals(UserInfoFragmentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("u2", next.getStringExtra(Properties.userID));

        // 长按：打电话
        ListView list = (ListView) all.findViewById(R.id.colleague_all_list);
        // Climbs three parents from the name's text view to the row view, so the list can map it
        // to a position.
        View row = (View) Ui.text(root, "王五").getParent().getParent().getParent();
        int position = list.getPositionForView(row);
        // Calls the long-click listener directly, passing the position as the id as well.
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Item 0 of the menu is the message entry and item 1 is the one that dials.
        assertEquals("发消息", menu.getListView().getAdapter().getItem(0));
        shadowOf(menu).clickOnItem(1);
        Intent dial = shadowOf(all).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000003", dial.getDataString());

        // 列表头的搜索框：进通讯簿搜索，按姓搜到同事
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent search = shadowOf(all).getNextStartedActivity();
        assertEquals(ColleagueSearchFragmentActivity.class.getName(), search.getComponent().getClassName());
        ColleagueSearchFragmentActivity found = Robolectric.buildActivity(ColleagueSearchFragmentActivity.class, search).setup().get();
        final View sroot = found.getWindow().getDecorView();
        ((EditText) sroot.findViewById(R.id.txtSearchedit)).setText("李");
        sroot.findViewById(R.id.searchBtn).performClick();
        // The adapter is read before the search runs, and its contents are inspected only after
        // the wait shows the hit.
        final ListAdapter hits = ((ListView) sroot.findViewById(R.id.query_list)).getAdapter();
        assertTrue(Ui.waitFor(() -> Ui.text(sroot, "李四") != null));
        // Searching for the surname must match exactly one colleague.
        assertEquals(Collections.singletonList("李四"), names(hits));
    }

    /** 列表里的同事名 */
    private static List<String> names(ListAdapter list) {
        // Rows that are not AddressBook entries, such as headers, are skipped, so only colleague
        // names are collected.
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItem(i) instanceof AddressBook) {
                names.add(((AddressBook) list.getItem(i)).name);
            }
        }
        return names;
    }

    @Test
    public void aSingleFavouriteIsListed() throws Exception {
        // 张三只收藏了王五
        Backend.start().state().favorite("p1", "p3", true);
        ColleagueFavFragmentActivity fav = Robolectric.buildActivity(ColleagueFavFragmentActivity.class,
                fromSetting("通讯录收藏")).setup().get();
        final View root = fav.getWindow().getDecorView();
        assertTrue(Ui.waitFor(() -> Ui.text(root, "王五") != null));
        assertTrue(Ui.text(root, "李四") == null);
    }

    /** 在设置里点 row 那一行，返回它打开的界面 */
    public static Intent fromSetting(String row) {
        SettingFragment setting = Robolectric.buildActivity(SettingFragment.class).setup().get();
        // Ui.tap is used here rather than a click call on the row.
        Ui.tap(Ui.text(setting.getWindow().getDecorView(), row));
        return shadowOf(setting).getNextStartedActivity();
    }
}
