/*
 * Adds a cloud app through the app store web page and checks that the home screen's app tab lists
 * it and opens its web address. The first test goes from the home app tab through the "添加" cell to
 * the add-app centre and its "云应用" tab. It drives the store's WebView by feeding xuntong: bridge
 * URLs straight into its WebViewClient, then hands the centre's result back to the still-open home
 * activity. The second test adds an app with a direct backend request and opens a fresh app tab.
 * assertOpensItsWebPage is the shared final check.
 */
package com.dornemex.eas.eclite.ui.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.ui.fragment.XTApplicationFragmentTest;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.message.CloudAppAddToUserRequest;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.NewsWebViewActivity;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** 应用中心的云应用商店：从应用页签的“添加”进去，商店页经 xuntong: 桥添加一个云应用，随后取已添加的应用时有它；返回时打开着的主界面应用页签列出它，点开是它的网页；在别的手机上添加的，按后台的记录列出，点开同样是网页。 */
@RunWith(RobolectricTestRunner.class)
public class CloudAppFragmentTest {

    @BeforeClass
    public static void backend() throws Exception {
        Backend.start();
    }

    @Before
    public void signedIn() {
        Device.prepare();
        SignedIn.write();
        // 公司开了云应用商店（认证应答里的 appStoreUrl）
        ShellSPConfigModule.getInstance().setAppStoreUrl("http://127.0.0.1:8090/appstore");
    }

    @Test
    public void addedCloudAppShowsOnReturnToTheOpenHomeWindow() throws Exception {
        // openAppTab is shared with XTApplicationFragmentTest. The activity it returns stays open
        // so the centre's result can be delivered to it later.
        HomeMainFragmentActivity home = XTApplicationFragmentTest.openAppTab();
        Ui.tap(Ui.text(home.findViewById(R.id.user_main_gridview), "添加"));
        // The "添加" cell starts the app centre for a result; the same request intent is reused when
        // the result is handed back.
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        AddAppActivity centre = Robolectric.buildActivity(AddAppActivity.class, request).setup().get();
        Ui.tap(Ui.text(centre.getTitleBar(), "云应用"));
        // Runs the main looper's queued tasks so the cloud tab's web view is in place before it is
        // looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final WebView store = (WebView) centre.findViewById(R.id.cloud_app_webview);
        // appIcoUri is left empty; appAdress is the address later expected in the opened page's
        // webviewUrl.
        String app = "{\"appId\":\"c77\",\"appName\":\"会议室预订\",\"appIcoUri\":\"\",\"appAdress\":\"http://127.0.0.1:8090/web/room\",\"appSecret\":\"s\"}";
        // A bridge call has the form "xuntong:" + method + ":" + URI-encoded JSON arguments + ":"
        // + callback id; here the method is addCloudApp and the callback id is 1. A return of true
        // means the client took over the URL instead of loading it.
        assertTrue(shadowOf(store).getWebViewClient().shouldOverrideUrlLoading(store, "xuntong:addCloudApp:" + Uri.encode(app) + ":1"));
        // The client answers by loading a javascript: URL that calls
        // XuntongJSBridge.handleMessageFromXT with the same callback id, 1 here. The wait polls
        // the last loaded URL for that prefix, and String.valueOf avoids a null dereference before
        // anything has loaded.
        assertTrue(Ui.waitFor(() -> String.valueOf(shadowOf(store).getLastLoadedUrl()).startsWith("javascript:XuntongJSBridge.handleMessageFromXT(1,")));
        assertTrue(shadowOf(store).getLastLoadedUrl().contains("\"success\":\"true\""));
        // getExistApps takes no arguments, hence the empty segment between the colons; callback id
        // 2 keeps its answer apart from the first one.
        assertTrue(shadowOf(store).getWebViewClient().shouldOverrideUrlLoading(store, "xuntong:getExistApps::2"));
        assertTrue(Ui.waitFor(() -> String.valueOf(shadowOf(store).getLastLoadedUrl()).startsWith("javascript:XuntongJSBridge.handleMessageFromXT(2,")));
        assertTrue(shadowOf(store).getLastLoadedUrl().contains("\"c77\""));
        // Tapping the title bar's back button ends the centre, which sets the result code and
        // intent that are delivered next.
        Ui.tap(Ui.text(centre.getTitleBar(), centre.getString(R.string.btn_back)));

        // 回到打开着的主界面：应用页签里有它，点开是它的网页
        shadowOf(home).receiveResult(request, shadowOf(centre).getResultCode(), shadowOf(centre).getResultIntent());
        assertOpensItsWebPage(home, "会议室预订", "http://127.0.0.1:8090/web/room");
    }

    @Test
    public void aCloudAppAddedOnAnotherPhoneOpensItsWebPage() throws Exception {
        // 在另一台手机上添加的云应用：这台手机本地没有它的记录，应用页签按后台给的记录列出
        CloudAppAddToUserRequest add = new CloudAppAddToUserRequest();
        // The request goes straight to the backend, as it would from another phone, so this phone
        // holds no local record of c78.
        add.setAppId("c78");
        add.setAppName("访客登记");
        add.setAppIcoUri("");
        add.setAppAdress("http://127.0.0.1:8090/web/visitor");
        // Only the outcome is checked, so the body decoder does nothing.
        Response added = new Response() {
            @Override
            protected void decodeBody(JSONObject bodyJSON) {
            }
        };
        HttpRemoter.doRemote(add, added);
        assertTrue(added.isOk());
        assertOpensItsWebPage(XTApplicationFragmentTest.openAppTab(), "访客登记", "http://127.0.0.1:8090/web/visitor");
    }

    /** 主界面的应用页签里点名为 name 的应用，打开的是网页 url */
    private static void assertOpensItsWebPage(final HomeMainFragmentActivity home, String name, String url) throws Exception {
        // Waits for the grid to show the app by name before its cell is looked up.
        assertTrue(Ui.waitFor(() -> Ui.text(home.findViewById(R.id.user_main_gridview), name) != null));
        XTApplicationFragmentTest.cell(home, name).performClick();
        // The one-element array lets the lambda keep the intent it takes off Robolectric's
        // started-activity queue.
        final Intent[] page = new Intent[1];
        assertTrue(Ui.waitFor(() -> (page[0] = shadowOf(home).getNextStartedActivity()) != null));
        assertEquals(NewsWebViewActivity.class.getName(), page[0].getComponent().getClassName());
        // The web page activity receives the app's address in the webviewUrl extra.
        assertEquals(url, page[0].getStringExtra("webviewUrl"));
    }
}
