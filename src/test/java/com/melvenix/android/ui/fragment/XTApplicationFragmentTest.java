/*
 * Tests the home screen's app tab. Before each test, the signed-in person p1's "appIds" in the
 * backend is reset to one app, a2. openAppTab builds the home activity, switches to the app tab
 * and waits for that app's cell. cell finds a grid cell by label, and names reads the adapter's
 * app names. The tests check the grid's order, the screen each built-in tool starts, the light
 * app's URL, adding an app through the app centre and removing one by long press. Each test reads
 * p1's appIds back from the backend.
 */
package com.melvenix.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.android.ui.view.FooterMenuView;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.ui.NewsWebViewActivity;
import com.dornemex.eas.eclite.ui.PublicSubscriptionActivity;
import com.dornemex.eas.eclite.ui.portal.AddAppActivity;
import com.google.zxing.preview.QrCodeCameraPreviewActivity;
import com.melvenix.android.ui.activity.MobileCheckInActivity;
import com.melvenix.android.ui.activity.MyFileActivity;
import com.melvenix.android.ui.activity.TodoActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** 应用页签列出内置工具与应用，点开应用与内置工具；从应用中心添加应用、长按删除应用，后台随之变化。 */
@RunWith(RobolectricTestRunner.class)
public class XTApplicationFragmentTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void signedIn() throws Exception {
        Device.prepare();
        SignedIn.write();
        // 张三添加过的应用只有日报
        JsonArray ids = new JsonArray();
        ids.add("a2");
        // JsonObject.add replaces any existing "appIds". Because the backend lives for the whole
        // class, this undoes adds or removals made by earlier tests.
        me().add("appIds", ids);
    }

    @Test
    public void gridListsToolsAndApps() throws Exception {
        HomeMainFragmentActivity home = openAppTab();
        // The list is compared in order. It ends with the add cell after the five tools and the
        // two apps.
        assertEquals(Arrays.asList("任务", "签到", "公共号", "我的文件", "扫一扫", "审批", "日报", "添加"), names(home));
    }

    @Test
    public void builtInToolsOpenTheirScreens() throws Exception {
        UserPrefs.ms_setFirstLogin(true); // 签到的使用提示已看过
        HomeMainFragmentActivity home = openAppTab();
        String[] tools = {"任务", "签到", "公共号", "我的文件", "扫一扫"};
        Class<?>[] screens = {TodoActivity.class, MobileCheckInActivity.class, PublicSubscriptionActivity.class,
                MyFileActivity.class, QrCodeCameraPreviewActivity.class};
        // Tools and screens are paired by index. getNextStartedActivity consumes each started
        // intent, so each iteration checks only its own click.
        for (int i = 0; i < tools.length; i++) {
            cell(home, tools[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void lightAppOpensWithItsAddress() throws Exception {
        final HomeMainFragmentActivity home = openAppTab();
        cell(home, "日报").performClick();
        final Intent[] next = new Intent[1];
        // The light app's launch arrives asynchronously, so the poll captures the first started
        // intent into next[0].
        Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                next[0] = shadowOf(home).getNextStartedActivity();
                return next[0] != null;
            }
        });
        assertEquals(NewsWebViewActivity.class.getName(), next[0].getComponent().getClassName());
        // The address comes from the backend's app data and is passed to the web view under
        // "webviewUrl".
        assertEquals("http://127.0.0.1:8090/lightapp/daily", next[0].getStringExtra("webviewUrl"));
    }

    @Test
    public void addAppFromTheAppCentre() throws Exception {
        HomeMainFragmentActivity home = openAppTab();
        Ui.click(Ui.text(home.findViewById(R.id.user_main_gridview), "添加"));
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        final AddAppActivity centre = Robolectric.buildActivity(AddAppActivity.class, request).setup().get();
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Ui.text(centre.findViewById(R.id.enterprise_app_list), "差旅") != null;
            }
        }));
        // The label's parent is the app's row, which holds that app's add button.
        View row = (View) Ui.text(centre.findViewById(R.id.enterprise_app_list), "差旅").getParent();
        row.findViewById(R.id.list_add_app_btn).performClick();
        Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return centre.isFinishing();
            }
        });
        // Hands the app centre's result back to home. Completion is then checked against the
        // backend, where a3 must join p1's appIds.
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, shadowOf(centre).getResultIntent());
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return me().getAsJsonArray("appIds").contains(new JsonPrimitive("a3"));
            }
        }));
    }

    @Test
    public void removeAnApp() throws Exception {
        final HomeMainFragmentActivity home = openAppTab();
        // A long press puts the grid into delete mode; the cell's delete button shows once that
        // mode is active.
        cell(home, "日报").performLongClick();
        Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return cell(home, "日报").findViewById(R.id.local_del_btn).isShown();
            }
        });
        cell(home, "日报").findViewById(R.id.local_del_btn).performClick();
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Removing the only added app leaves p1's appIds empty. The grid must then drop
                // its label.
                return me().getAsJsonArray("appIds").size() == 0;
            }
        }));
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !names(home).contains("日报");
            }
        }));
    }

    /** 九宫格里名为 name 的应用格子 */
    public static View cell(HomeMainFragmentActivity home, String name) {
        View v = Ui.text(home.findViewById(R.id.user_main_gridview), name);
        // Climbs from the label view to the enclosing cell layout, so clicks go to the whole cell.
        while (v.getId() != R.id.iv_app_layout) {
            v = (View) v.getParent();
        }
        return v;
    }

    static JsonObject me() throws Exception {
        // p1 is the signed-in person's record in the backend state.
        return Backend.start().state().person("p1");
    }

    /** 打开主界面的应用页签，等九宫格里出现后台给的应用 */
    public static HomeMainFragmentActivity openAppTab() throws Exception {
        final HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class).setup().get();
        ((FooterMenuView) home.findViewById(R.id.home_main_footer)).getItemMenuView(FooterMenuView.TYPE_APP).performClick();
        // Waits for the backend's app to show. A timeout is not asserted here; callers' own
        // assertions fail instead.
        Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return names(home).contains("日报");
            }
        });
        return home;
    }

    static List<String> names(HomeMainFragmentActivity home) {
        List<String> names = new ArrayList<String>();
        GridView grid = (GridView) home.findViewById(R.id.user_main_gridview);
        // Before the tab is shown the grid or its adapter can be null. The list then comes back
        // empty, so polling callers simply retry.
        ListAdapter a = grid == null ? null : grid.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            names.add(((PortalModel) a.getItem(i)).getAppName());
        }
        return names;
    }
}
