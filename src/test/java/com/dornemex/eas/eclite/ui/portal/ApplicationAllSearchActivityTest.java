/*
 * Searches the app centre by keyword and follows a hit into its detail page. search opens the
 * search activity, waits for its list, types the keyword, clicks search and waits for results;
 * list looks up the result ListView. The detail test builds the detail activity from the intent
 * the search screen started for a result. It then checks that adding the app finishes that
 * activity with RESULT_OK and the app id. Each test runs signed in on a prepared device.
 */
package com.dornemex.eas.eclite.ui.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.client.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** 在应用中心按关键字搜应用；点开搜到的应用看详情并添加。 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationAllSearchActivityTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void signedIn() {
        Device.prepare();
        SignedIn.write();
    }

    @Test
    public void searchFindsAppsByKeyword() throws Exception {
        final ApplicationAllSearchActivity search = search("行程");
        // Exactly one entry must come back for this keyword, and that entry must show the name 差旅.
        assertEquals(1, list(search).getAdapter().getCount());
        assertTrue(Ui.text(list(search), "差旅") != null);
    }

    @Test
    public void detailsOfAFoundAppAndAddIt() throws Exception {
        ApplicationAllSearchActivity search = search("差旅");
        Ui.click(Ui.text(list(search), "差旅"));
        // The search screen opens the detail page for a result, so the intent is taken from the
        // for-result queue.
        Intent detail = shadowOf(search).getNextStartedActivityForResult().intent;
        final AppDetailActivity app = Robolectric.buildActivity(AppDetailActivity.class, detail).setup().get();
        assertEquals("差旅", ((TextView) app.findViewById(com.dornemex.eas.eclite.ui.R.id.portal_app_title_txt)).getText().toString());
        assertEquals("差旅申请与行程", ((TextView) app.findViewById(com.dornemex.eas.eclite.ui.R.id.portal_app_detail_con)).getText().toString());
        // Adding is asynchronous: the detail page finishes when it is done, and only then are its
        // result code and app_id extra checked.
        app.findViewById(com.dornemex.eas.eclite.ui.R.id.add_app_btn).performClick();
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return app.isFinishing();
            }
        }));
        assertEquals(Activity.RESULT_OK, shadowOf(app).getResultCode());
        assertEquals("a3", shadowOf(app).getResultIntent().getStringExtra("app_id"));
    }

    /** 应用中心的搜索界面里输入 key 并点搜索，等列表出来 */
    static ApplicationAllSearchActivity search(String key) throws Exception {
        final ApplicationAllSearchActivity search = Robolectric.buildActivity(ApplicationAllSearchActivity.class).setup().get();
        // Waits until the list has an adapter, because the wait after the click calls getCount()
        // on it and would throw on a null adapter. Neither wait's returned flag is checked here;
        // if results never arrive, the caller's assertions fail instead.
        Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list(search).getAdapter() != null;
            }
        });
        ((EditText) search.findViewById(com.dornemex.eas.eclite.ui.R.id.txtSearchedit)).setText(key);
        search.findViewById(com.dornemex.eas.eclite.ui.R.id.searchBtn).performClick();
        Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list(search).getAdapter().getCount() > 0;
            }
        });
        return search;
    }

    static ListView list(ApplicationAllSearchActivity search) {
        // The list id comes from com.melvenix.client.R, while the search field, button and detail
        // views use com.dornemex.eas.eclite.ui.R.
        return (ListView) search.findViewById(R.id.search_application_list);
    }
}
