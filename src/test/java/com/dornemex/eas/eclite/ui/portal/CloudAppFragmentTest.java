package com.dornemex.eas.eclite.ui.portal;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;

import com.melvenix.android.test.Backend;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.client.R;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** P4 应用中心的云应用商店：商店页经 xuntong: 桥添加一个云应用，随后取已添加的应用时有它。 */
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
    public void addedCloudAppIsListedAsExisting() throws Exception {
        AddAppActivity centre = Robolectric.buildActivity(AddAppActivity.class).setup().get();
        centre.findViewById(R.id.titlebar_app_cloud).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        final WebView store = (WebView) centre.findViewById(R.id.cloud_app_webview);
        String app = "{\"appId\":\"c77\",\"appName\":\"会议室预订\",\"appIcoUri\":\"\",\"appAdress\":\"http://127.0.0.1:8090/web/room\",\"appSecret\":\"s\"}";
        assertTrue(shadowOf(store).getWebViewClient().shouldOverrideUrlLoading(store, "xuntong:addCloudApp:" + Uri.encode(app) + ":1"));
        assertTrue(Ui.waitFor(() -> String.valueOf(shadowOf(store).getLastLoadedUrl()).startsWith("javascript:XuntongJSBridge.handleMessageFromXT(1,")));
        assertTrue(shadowOf(store).getLastLoadedUrl().contains("\"success\":\"true\""));
        assertTrue(shadowOf(store).getWebViewClient().shouldOverrideUrlLoading(store, "xuntong:getExistApps::2"));
        assertTrue(Ui.waitFor(() -> String.valueOf(shadowOf(store).getLastLoadedUrl()).startsWith("javascript:XuntongJSBridge.handleMessageFromXT(2,")));
        assertTrue(shadowOf(store).getLastLoadedUrl().contains("\"c77\""));
    }
}
