/*
 * Shows a web page in a WebView under a title bar. The page is either a URL and title passed in
 * through the intent extras, or a built-in agreement page when no URL extra is given. onCreate
 * finds the views, picks the URL and title, then applies zoom and font settings before loading.
 */
package com.melvenix.android.ui.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.client.R;

/**
 * 使用协议页面
 */
public class MelveNixAgreementActivity extends SwipeBackActivity {

    private WebView webView;

    private LinearLayout parent_bg_layout;

    /**
     * Default page used when the intent carries no INTENT_URL_FROM extra.
     */
    private final String WEIBO_USE_AGREEMENT_URL = "http://portal.example/public/agreement.jsp";

    public static final String INTENT_TITLE_FROM = "intent_title_from";

    public static final String INTENT_URL_FROM = "intent_url_from";

    private String webUrl;

	@Override
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_melvenix_agreement); 

        initFindViews(); 
        initViewsValue();
        loadUrl();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setTopTitle(getResources().getString(R.string.use_agreement));
        getTitleBar().setRightBtnStatus(View.INVISIBLE);
    }

    private void initFindViews() {
    	parent_bg_layout = (LinearLayout)findViewById(R.id.parent_bg_layout);
        webView = (WebView)findViewById(R.id.melvenix_agreement_webview); 
    }

    private void initViewsValue() {

		webUrl = this.getIntent().getStringExtra(INTENT_URL_FROM);

		// A URL extra also brings its own title extra and removes the layout padding; without it
		// the default page and title are used.
		if (webUrl != null) // 其他Url传过来的
		{
			String title = this.getIntent().getStringExtra(INTENT_TITLE_FROM);
			 
			// getStringExtra returns null if the caller sent no title extra.
			getTitleBar().setTopTitle(title);
			parent_bg_layout.setPadding(0, 0, 0, 0);
		} else {
			getTitleBar().setTopTitle(getResources().getString(R.string.use_agreement));
			webUrl = WEIBO_USE_AGREEMENT_URL;
		}
	}
 
	private void loadUrl() {
		// Settings are applied before loading, so the first render already uses them.
		setWebViewParams();
		webView.loadUrl(webUrl);
	}

	private void setWebViewParams() {
		WebSettings mWebSettings = webView.getSettings();
		mWebSettings.setMinimumFontSize(8);
		mWebSettings.setMinimumLogicalFontSize(8);
		mWebSettings.setDefaultFontSize(16);
		mWebSettings.setDefaultFixedFontSize(13);
		//设置支持缩放
		mWebSettings.setSupportZoom(true);
		//设置此属性，可任意比例缩放。
		mWebSettings.setBuiltInZoomControls(true);
		//使用宽视口
		mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL); 
        // setDisplayZoomControls exists only from API 11; pinch zoom stays on while the on-screen
        // zoom buttons are hidden.
        if (Build.VERSION.SDK_INT >10) {
        	       //隐藏缩放按钮
               webView.getSettings().setDisplayZoomControls(false);
        }
    }
}
