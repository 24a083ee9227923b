/*
 * Puts either web engine behind one set of operations so the activity never touches engine types;
 * each implementation owns its web view, web view client and chrome client, built in onCreate.
 * Navigation, delivery of bridge results, file chooser results and teardown all go through these
 * methods, with the async and back-key flags set just before the calls that use them.
 */
package com.dornemex.xuntong.lightapp.runtime.iinterface;

import android.net.Uri;
import android.view.View;

import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.xuntong.lightapp.runtime.LightAppActivity;
import com.dornemex.xuntong.lightapp.runtime.LightAppNativeRequest;
import com.dornemex.xuntong.lightapp.runtime.LightAppNativeResponse;

/**
 * 轻应用容器所用 WebView 的统一接口（系统 WebView、X5 WebView 各有实现）
 *
 * @param <W>  WebView 类型
 * @param <C>  WebViewClient 类型
 * @param <CC> WebChromeClient 类型
 */
public abstract class IWebView<W, C, CC> {

    /**
     * The constructor sets only mActivity and userAgent; the view and client fields stay null
     * until the implementation's onCreate fills them.
     */
    protected LightAppActivity mActivity;
    protected W webView;
    protected C webviewClient;
    protected CC webviewChromeClient;
    /** 轻应用可据此识别客户端：应用标识/版本;系统;品牌;型号，后接 WebView 自带的 UA */
    protected String userAgent;

    public IWebView(LightAppActivity activity) {
        mActivity = activity;
        // The user agent starts with the app's own header and a space; the X5 implementation
        // appends the engine's default string in onCreate.
        userAgent = HttpRemoter.genUserAgentHeader() + " ";
    }

    /**
     * 按布局中的 WebView ID 初始化
     */
    public abstract void onCreate(int webviewId, LightAppActivity context);

    public abstract W getWebView();

    public abstract C getWebViewClient();

    public abstract CC getWebViewChromeClient();

    public abstract void disableUseWideViewPort();

    public abstract void loadUrl(String url);

    public abstract void reload();

    public abstract String getUrl();

    public abstract String getWebTitle();

    public abstract boolean canGoForward();

    public abstract void goForward();

    public abstract boolean canGoBack();

    public abstract void goBack();

    /**
     * 是否有等待选择文件结果的回调
     */
    public abstract boolean hasValueCallback();

    /**
     * 全屏视频时退出全屏
     *
     * @return 是否已处理返回键
     */
    public abstract boolean onWebChromClientBack();

    /**
     * 把原生调用的结果交给页面的回调
     */
    public abstract void asynloadResult(LightAppNativeRequest req, LightAppNativeResponse resp, boolean isLoad);

    /**
     * LightAppActivity.callBackByData sets this from keepAsyn just before calling asynloadResult.
     */
    public abstract void setAsynLoadUrl(boolean isLoad);

    /**
     * Set just before goBack when the back key moves through web history.
     */
    public abstract void setOnKeyBackFlag(boolean flag);

    /**
     * 选择文件的结果交给页面
     */
    public abstract void onReceiveValue(Uri uri, Uri[] uris);

    public abstract void setOnTouchListener(View.OnTouchListener listener);

    public abstract void setOnLongClickListener(View.OnLongClickListener longClickListener);

    public abstract void setLightAppListener(LightAppListener lightAppListener);

    /**
     * Called from the activity's onDestroy after super.onDestroy.
     */
    public abstract void onDestroy();
}
