/*
 * Hosts one light app page: onCreate sets the subclass's layout, picks the X5 or system IWebView
 * wrapper from the shell setting, and binds it to the subclass's view IDs for the web view,
 * progress bar, watermark and bottom back/forward/refresh bar. The wrapper reports page starts,
 * finishes and progress back here. Bridge calls are served by the public methods that take a
 * request and a response; common ones are handled here and the rest are abstract. Results go back
 * to the page through callBackByData. Back presses try full-screen video, a page-defined handler,
 * web history and finally closing, in that order.
 */
package com.dornemex.xuntong.lightapp.runtime;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.dornemex.emp.shell.module.ShellSPConfigModule;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.view.WaterMarkFrameLayout;
import com.dornemex.xuntong.lightapp.runtime.androidwk.WkWebView;
import com.dornemex.xuntong.lightapp.runtime.iinterface.IWebView;
import com.dornemex.xuntong.lightapp.runtime.iinterface.LightAppListener;
import com.dornemex.xuntong.lightapp.runtime.tencentX5.X5WebView;

import org.json.JSONObject;

/**
 * 轻应用容器的基类：按子类给出的布局与控件ID建立WebView、加载进度、水印与底部前进后退栏，
 * 处理页面通用的JS调用（菜单、导航栏、关闭等），其余JS调用由子类实现
 */
public abstract class LightAppActivity extends SwipeBackActivity {

    /**
     * Created in onCreate and used by every click handler, bridge method and back step after it;
     * it is null only before onCreate, which is why onDestroy checks it.
     */
    public IWebView webview;
    protected WaterMarkFrameLayout webview_watermarkview;
    protected ProgressBar mProgressBar;
    protected String prograssBgColor;
    /** 页面用defback接管返回键时的请求与应答 */
    protected LightAppNativeRequest backReq;
    /**
     * While isBackDefined is true, onBackPressed answers backReq with backResp instead of
     * navigating, so both must be set before the flag turns on.
     */
    protected LightAppNativeResponse backResp;
    protected boolean isBackDefined = false;
    /**
     * Shown only after a page finishes loading with history in either direction, hidden otherwise.
     */
    private View mBottomOperationLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be in place before the wrapper and findViewById look up the subclass's
        // view IDs, and before the title bar colour is applied.
        setContentView(getLayoutId());
        initSystemStatusBg();

        // 布局按同一设置给出X5或系统WebView（见子类的getLayoutId）
        webview = ShellSPConfigModule.getInstance().isX5WebViewEnable() ? new X5WebView(this) : new WkWebView(this);
        // The wrapper finds its web view inside the layout just set, so this has to follow
        // setContentView; the listener and every later call depend on it.
        webview.onCreate(getWebViewId(), this);
        webview_watermarkview = (WaterMarkFrameLayout) findViewById(getWaterMarkView());
        mProgressBar = (ProgressBar) findViewById(getLoadingProgressBar());
        // Tints the progress layer with the subclass colour; SRC_IN keeps the drawable's shape and
        // replaces only its colour.
        mProgressBar.getProgressDrawable().setColorFilter(getPrograssBgColor(), PorterDuff.Mode.SRC_IN);

        mBottomOperationLayout = findViewById(getBottomOperationLayoutId());
        // The back and forward buttons check history first, so a tap with nowhere to go does
        // nothing.
        findViewById(getBottomBackImageId()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webview.canGoBack()) {
                    webview.goBack();
                }
            }
        });
        findViewById(getBottomAheadImageId()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webview.canGoForward()) {
                    webview.goForward();
                }
            }
        });
        findViewById(getBottomRefreshImageId()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webview.reload();
            }
        });
        // Both callbacks come through the wrapper's web view client; the bar shown on page start
        // is hidden again by onProgressChanged once progress reaches 100.
        webview.setLightAppListener(new LightAppListener<Object>() {
            @Override
            public void onPageStarted(Object view, String url, Bitmap favicon) {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(Object view, String url) {
                // 页面内跳转过时才显示前进后退栏
                mBottomOperationLayout.setVisibility(webview.canGoBack() || webview.canGoForward()
                        ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * 标题栏左键：网页可后退时后退，否则关闭
     */
    protected void initActionBar(Activity activity) {
        // Routes the title bar's left button through onBackPressed, so it follows the same video,
        // defback, history and close chain as the hardware key.
        mTitleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * 打开时指定的标题栏颜色（titleBgcolor），未指定时为-1
     */
    public int getTitleBgColor() {
        // Returns -1 when the extra is missing, empty or not a colour Color.parseColor accepts,
        // e.g. "#1E90FF" parses while "blue-ish" falls to -1; callers treat -1 as no colour.
        String color = getIntent().getStringExtra("titleBgcolor");
        if (TextUtils.isEmpty(color)) {
            return -1;
        }
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return -1;
        }
    }

    /**
     * 按指定颜色设置标题栏与状态栏
     */
    protected void initSystemStatusBg() {
        // Without a usable titleBgcolor extra the title bar keeps its default colour and the
        // status bar is left alone.
        int color = getTitleBgColor();
        if (color != -1) {
            mTitleBar.setBackgroundColor(color);
            mTitleBar.setSystemStatusBg(this);
        }
    }

    /**
     * 用系统浏览器打开当前页面
     */
    protected void openBrowser() {
        // The URL is read from the web view at call time, so it is the page after any in-page
        // navigation.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webview.getUrl())));
    }

    /**
     * Called by the wrapper's chrome client; the bar stays visible below 100 and hides at 100,
     * e.g. 40 shows it at 40% and 100 hides it.
     */
    public void onProgressChanged(int newProgress) {
        mProgressBar.setProgress(newProgress);
        mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
    }

    /**
     * 把原生调用的结果交给页面；data为空时按失败（用户取消）返回
     *
     * @param keepAsyn 结果之后是否还有异步结果要返回
     */
    public void callBackByData(JSONObject data, LightAppNativeRequest req, LightAppNativeResponse resp, boolean keepAsyn) {
        // Null data means no result, so the page gets success "false" with the cancel message
        // instead of an empty data object.
        if (data != null) {
            resp.setData(data);
        } else {
            resp.fail("用户取消操作");
        }
        // The async flag reaches the client before the result is delivered, so the client knows
        // whether the callback stays open for more results.
        webview.setAsynLoadUrl(keepAsyn);
        webview.asynloadResult(req, resp, true);
    }

    public void showOptionMenu(LightAppNativeRequest req, LightAppNativeResponse resp) {
        // VISIBLE and INVISIBLE are used for the right button; INVISIBLE keeps its space in the
        // title bar, unlike GONE.
        mTitleBar.setRightBtnStatus(View.VISIBLE);
    }

    public void hideOptionMenu(LightAppNativeRequest req, LightAppNativeResponse resp) {
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
    }

    /**
     * 显示或隐藏标题栏
     */
    public void switchNavigationBar(int visibility) {
        // Any value other than VISIBLE, including INVISIBLE, hides the bar.
        if (visibility == View.VISIBLE) {
            getSupportActionBar().show();
        } else {
            getSupportActionBar().hide();
        }
    }

    public void disableUseWideViewPort(LightAppNativeRequest req, LightAppNativeResponse resp) {
        webview.disableUseWideViewPort();
    }

    public void close(LightAppNativeRequest req, LightAppNativeResponse resp) {
        // finish is posted through runOnUiThread so this method can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Leaving full-screen video comes first; the wrapper returns true when it hid a video, and
        // the press ends there.
        if (webview.onWebChromClientBack()) {
            return;
        }
        if (isBackDefined) {
            // 页面自己处理返回
            callBackByData(new JSONObject(), backReq, backResp, true);
            return;
        }
        if (webview.canGoBack()) {
            // Flags the client that this navigation comes from the back key before going back.
            webview.setOnKeyBackFlag(true);
            webview.goBack();
        } else {
            // Closes the activity only when no web history is left.
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webview != null) {
            webview.onDestroy();
        }
    }

    public abstract String getStartUrl();

    /**
     * The ID getters below are read in onCreate, so each must name a view present in the layout
     * from getLayoutId.
     */
    public abstract int getWebViewId();

    public abstract int getLoadingProgressBar();

    public abstract int getWaterMarkView();

    public abstract int getBottomOperationLayoutId();

    public abstract int getBottomBackImageId();

    public abstract int getBottomAheadImageId();

    public abstract int getBottomRefreshImageId();

    public abstract int getLayoutId();

    public abstract int getRootViewId();

    public abstract int getPrograssBgColor();

    /**
     * Called by the chrome client with each title the page reports.
     */
    public abstract void setTitleBarTitle(String title);

    /**
     * Called when the page opens a file chooser; the wrapper holds the page's pending callback
     * until onReceiveValue is called with the choice.
     */
    public abstract void selectPicFile();

    public abstract void gotoApp(LightAppNativeRequest req, LightAppNativeResponse resp);

    public abstract void gotoShare(LightAppNativeRequest req, LightAppNativeResponse resp);

    public abstract void phoneCall(LightAppNativeRequest req, LightAppNativeResponse resp);

    public abstract void gotoChat(LightAppNativeRequest req, LightAppNativeResponse resp);

    public abstract void gotoSwitchCompany(LightAppNativeRequest req, LightAppNativeResponse resp);

    public abstract void personInfo(LightAppNativeRequest req, LightAppNativeResponse resp);

    public abstract void chat(LightAppNativeRequest req, LightAppNativeResponse resp);

    public abstract void selectPerson(LightAppNativeRequest req, LightAppNativeResponse resp);

    public abstract void fetchAvatar(LightAppNativeRequest req, LightAppNativeResponse resp);

    public abstract void joinCompany(LightAppNativeRequest req, LightAppNativeResponse resp);

    public abstract void WeChatShare(LightAppNativeRequest req, LightAppNativeResponse resp);

    public abstract void closeWebView(LightAppNativeRequest req, LightAppNativeResponse resp);

    public abstract void quitCompany(LightAppNativeRequest req, LightAppNativeResponse resp);

    public abstract void localFunction(LightAppNativeRequest req, LightAppNativeResponse resp);

    public abstract void gotoMyFile(LightAppNativeRequest req, LightAppNativeResponse resp);

    public abstract void selectFile(LightAppNativeRequest req, LightAppNativeResponse resp);

    public abstract void showFile(LightAppNativeRequest req, LightAppNativeResponse resp);

    public abstract void scanQRCode(LightAppNativeRequest req, LightAppNativeResponse resp);

    public abstract void selectOrg(LightAppNativeRequest req, LightAppNativeResponse resp);

    public abstract void selectDepts(LightAppNativeRequest req, LightAppNativeResponse resp);

    public abstract void selectPersons(LightAppNativeRequest req, LightAppNativeResponse resp);

    public abstract void selectPic(LightAppNativeRequest req, LightAppNativeResponse resp);

    public abstract void getCurrentPosition(LightAppNativeRequest req, LightAppNativeResponse resp);

    public abstract void getCurrentLatLon(LightAppNativeRequest req, LightAppNativeResponse resp);

    public abstract void createPop(LightAppNativeRequest req, LightAppNativeResponse resp);

    public abstract void getLocation(LightAppNativeRequest req, LightAppNativeResponse resp);

    public abstract void selectLocation(LightAppNativeRequest req, LightAppNativeResponse resp);

    public abstract void closePop(LightAppNativeRequest req, LightAppNativeResponse resp);

    public abstract void getPersonDepartment(LightAppNativeRequest req, LightAppNativeResponse resp);

    public abstract void getAdminOpenId(LightAppNativeRequest req, LightAppNativeResponse resp);

    public abstract void setWebViewTitleBar(LightAppNativeRequest req, LightAppNativeResponse resp);

    public abstract void defback(LightAppNativeRequest req, LightAppNativeResponse resp);

    public abstract void setDepartmentHeader(LightAppNativeRequest req, LightAppNativeResponse resp);

    public abstract void previewImage(LightAppNativeRequest req, LightAppNativeResponse resp);

    public abstract void getMessageByMsgId(LightAppNativeRequest req, LightAppNativeResponse resp);
}
