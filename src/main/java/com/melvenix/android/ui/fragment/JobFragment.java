package com.melvenix.android.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.emp.net.message.mcloud.LightAppURLRequest;
import com.dornemex.emp.net.message.mcloud.LightAppURLResponse;
import com.dornemex.xuntong.lightapp.runtime.androidwk.WkWebViewClient;

/**
 * 主界面中的轻应用页签：取得轻应用地址后在页内的WebView中打开
 */
public class JobFragment extends KDBaseFragment {

    /** 主界面页签使用的轻应用 */
    public static final String JOB_APP_ID = "10098";

    private WebView mWebView;
    private ProgressBar mProgressBar;
    private WkWebViewClient mWebViewClient;
    /**
     * Stays null until a fetch succeeds; a failed fetch leaves it null, so the next repeated show
     * tries the fetch again.
     */
    private String mUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fag_job, container, false);
        mProgressBar = (ProgressBar) view.findViewById(R.id.job_progress);
        mWebView = (WebView) view.findViewById(R.id.job_webview);
        mWebViewClient = new WkWebViewClient(this);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSavePassword(false);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
                // The bar shows progress below 100 and hides at 100: at 40 it is visible at 40, at
                // 100 it is gone.
                mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fetch starts only here, after onCreateView has set mWebView, because the callback
        // loads straight into it.
        loadLightAppUrl();
    }

    /**
     * 向云端取轻应用地址并加载
     */
    private void loadLightAppUrl() {
        LightAppURLRequest req = new LightAppURLRequest();
        req.setMid(Me.get().open_eid);
        req.setAppid(JOB_APP_ID);
        NetInterface.doHttpRemote(getActivity(), req, new LightAppURLResponse(), new AsynCallback<Response>() {
            @Override
            public void callback(Response r) {
                // The reply can arrive after the fragment has left its activity; it is then
                // dropped without touching the view.
                if (getActivity() == null || mWebView == null) {
                    return;
                }
                if (r.isOk()) {
                    // The cast relies on the callback getting the LightAppURLResponse that was
                    // passed to doHttpRemote.
                    mUrl = ((LightAppURLResponse) r).getLightAppURL();
                    mWebView.loadUrl(mUrl);
                } else {
                    ToastUtils.showMessage(getActivity(), r.getError());
                }
            }
        });
    }

    /**
     * 网页内可后退时后退
     */
    public boolean goBack() {
        if (mWebView != null && mWebView.canGoBack()) {
            // The flag is set on the client before goBack, so it is in place for the navigation
            // that the back step starts.
            mWebViewClient.setOnKeyBackFlag(true);
            mWebView.goBack();
            // True means the back press was used by the page; false leaves it to the caller.
            return true;
        }
        return false;
    }

    @Override
    public void onShowInParentActivity(Activity activity) {
        // The cast throws ClassCastException if the host is any other activity.
        HomeMainFragmentActivity parent = (HomeMainFragmentActivity) activity;
        parent.getTitleBar().setRightBtnStatus(View.INVISIBLE);
    }

    @Override
    public void onShowRepeat(Activity activity) {
        if (mUrl == null) {
            loadLightAppUrl();
        } else {
            mWebView.reload();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The client exists only if onCreateView ran, hence the null check.
        if (mWebViewClient != null) {
            mWebViewClient.onDestroy();
        }
    }
}
