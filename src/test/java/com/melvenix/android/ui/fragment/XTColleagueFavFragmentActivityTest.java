package com.melvenix.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.ui.PersonAllSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** C7 关注的同事：列出关注过的同事；从搜索框进全公司搜人，按拼音找到同事。 */
@RunWith(RobolectricTestRunner.class)
public class XTColleagueFavFragmentActivityTest {

    @Test
    public void favouritesThenSearchEveryone() throws Exception {
        Backend.start();
        Device.prepare();
        SignedIn.write();
        RuntimeConfig.init();
        // 通讯录同步后的本地人员：关注了王五（hasOpened 的第 3 位），李四没有
        PersonCacheItem.insertOrUpdate(person("p2", "李四", "lisi", 1));
        PersonCacheItem.insertOrUpdate(person("p3", "王五", "wangwu", 5));

        // 设置 -> 我的收藏
        XTColleagueFavFragmentActivity fav = Robolectric.buildActivity(XTColleagueFavFragmentActivity.class,
                ColleagueFragmentActivityTest.fromSetting("我的收藏")).setup().get();
        final View root = fav.getWindow().getDecorView();
        // 分组在后台线程里做，机器忙时要多等一会儿
        assertTrue(Ui.waitFor(() -> Ui.text(root, "王五") != null) || Ui.waitFor(() -> Ui.text(root, "王五") != null));
        assertNull(Ui.text(root, "李四"));

        ListView list = (ListView) fav.findViewById(com.melvenix.client.R.id.colleague_favlist);
        View header = list.getChildAt(0);
        list.performItemClick(header, 0, 0);
        Intent next = shadowOf(fav).getNextStartedActivity();
        assertEquals(PersonAllSearchActivity.class.getName(), next.getComponent().getClassName());

        PersonAllSearchActivity search = Robolectric.buildActivity(PersonAllSearchActivity.class, next).setup().get();
        final View sroot = search.getWindow().getDecorView();
        Ui.waitFor(() -> false);
        ((EditText) search.findViewById(com.dornemex.eas.eclite.ui.R.id.search_list_input)).setText("lis");
        assertTrue(Ui.waitFor(() -> Ui.text(sroot, "李四") != null));
        assertNull(Ui.text(sroot, "王五"));
    }

    private static PersonDetail person(String id, String name, String pinyin, int hasOpened) {
        PersonDetail p = new PersonDetail();
        p.id = id;
        p.name = name;
        p.pinyin = pinyin;
        p.hasOpened = hasOpened;
        return p;
    }
}
