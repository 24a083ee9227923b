/*
 * Loads the configured app store URL in a WebView with JavaScript on, and serves three native
 * calls from the page, each taking a LightAppNativeRequest and filling a LightAppNativeResponse.
 * getExistApps reads the added app IDs from the local XTAppChooseDaoHelper table. addCloudApp
 * registers an app with the server and, only on success, inserts it into that same table, so the
 * page's next query includes it. openCloudAPP posts a jump to the app onto the UI thread. back
 * lets the host step back through page history before leaving the fragment.
 */
package com.dornemex.eas.eclite.ui.portal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.melvenix.android.dao.XTAppChooseDaoHelper;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.message.CloudAppAddToUserRequest;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.emp.shell.module.ShellSPConfigModule;
import com.dornemex.xuntong.lightapp.runtime.LightAppJump;
import com.dornemex.xuntong.lightapp.runtime.LightAppNativeRequest;
import com.dornemex.xuntong.lightapp.runtime.LightAppNativeResponse;
import com.dornemex.xuntong.lightapp.runtime.androidwk.WkWebViewClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用中心的云应用商店：在页内打开商店页面，页面通过JS取已添加的应用、添加或打开云应用
 */
public class CloudAppFragment extends KDBaseFragment {

    private WebView mWebView;
    private WkWebViewClient mWebViewClient;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fag_cloud_app, container, false);
        mWebView = (WebView) view.findViewById(R.id.cloud_app_webview);
        mWebViewClient = new WkWebViewClient(this);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Stops the WebView from offering to save passwords typed into the store page.
        mWebView.getSettings().setSavePassword(false);
        mWebView.loadUrl(ShellSPConfigModule.getInstance().getAppStoreUrl());
        return view;
    }

    /**
     * 页面可后退时后退
     *
     * @return 是否已后退
     */
    public boolean back() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebViewClient.setOnKeyBackFlag(true);
            mWebView.goBack();
            return true;
        }
        // False means the view was never created or the page has no history, so the caller should
        // handle the back key itself.
        return false;
    }

    /**
     * 已添加的应用ID
     */
    public void getExistApps(LightAppNativeRequest req, LightAppNativeResponse resp) {
        JSONObject data = new JSONObject();
        try {
            // These IDs come from the same table that addCloudApp inserts into. On JSONException
            // the response fails with its message and success is never set.
            data.put("appIds", new JSONArray(new XTAppChooseDaoHelper("").queryAllAppID()));
        } catch (JSONException e) {
            resp.fail(e.getMessage());
            return;
        }
        resp.setSuccess(true);
        resp.setData(data);
    }

    /**
     * 把云应用添加到我的应用
     */
    public void addCloudApp(LightAppNativeRequest req, LightAppNativeResponse resp) {
        // optString returns "" for a missing key, so absent fields are sent as empty strings
        // instead of failing here.
        JSONObject params = req.getParams();
        CloudAppAddToUserRequest request = new CloudAppAddToUserRequest();
        request.setAppId(params.optString("appId"));
        request.setAppName(params.optString("appName"));
        request.setAppIcoUri(params.optString("appIcoUri"));
        request.setAppAdress(params.optString("appAdress"));
        request.setAppSecret(params.optString("appSecret"));
        // JS调用在后台线程中处理，这里同步请求
        Response response = new Response() {
            @Override
            protected void decodeBody(JSONObject bodyJSON) throws Exception {
            }
        };
        // The response is read on the very next line, so this call must complete before returning.
        HttpRemoter.doRemote(request, response);
        if (response.isOk()) {
            // 记到本地的我的应用（网页应用），商店页取已添加的应用时就有它
            PortalModel app = new PortalModel();
            app.setAppId(request.getAppId());
            app.setAppName(request.getAppName());
            app.setAppLogo(request.getAppIcoUri());
            app.setWebURL(request.getAppAdress());
            app.setAppType(2);
            app.setPortalType(1);
            // The app is recorded locally only after the server accepts it, so a failed add leaves
            // the local list unchanged.
            new XTAppChooseDaoHelper("").bulkInsert(app);
            resp.setSuccess(true);
        } else {
            resp.fail(response.getError());
        }
    }

    /**
     * 打开云应用
     */
    public void openCloudAPP(LightAppNativeRequest req, LightAppNativeResponse resp) {
        final JSONObject params = req.getParams();
        // The jump is only posted here, and success is reported before it runs, so the page never
        // learns whether the jump itself worked.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LightAppJump.gotoLightApp(getActivity(), params.optString("appId"), params.optString("appName"),
                        params.optString("url"));
            }
        });
        resp.setSuccess(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment destroyed before onCreateView created the client.
        if (mWebViewClient != null) {
            mWebViewClient.onDestroy();
        }
    }
}
