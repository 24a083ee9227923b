/*
 * Makes the X5 web view act as the host side of a JS bridge. URLs starting with the "xuntong:"
 * prefix are bridge calls: they run on a fixed thread pool, are dispatched by method name to the
 * bridge provider, and, when the host is a LightAppActivity, their encoded reply is passed back to
 * the page through a javascript: URL on the UI thread. Phone, message, mail and payment-app URLs
 * go to external apps through an ACTION_VIEW intent, and other URLs fall back to the default
 * handling. The first page URL, the first redirect URL and the back-key flag together decide when
 * a repeat redirect closes the activity. onDestroy shuts the pool down, and after that bridge
 * calls are dropped.
 */
package com.dornemex.xuntong.lightapp.runtime.tencentX5;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.melvenix.android.ui.fragment.JobFragment;
import com.melvenix.android.util.KLog;
import com.dornemex.eas.eclite.ui.portal.CloudAppFragment;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.xuntong.lightapp.runtime.LightAppActivity;
import com.dornemex.xuntong.lightapp.runtime.LightAppNativeRequest;
import com.dornemex.xuntong.lightapp.runtime.LightAppNativeResponse;
import com.dornemex.xuntong.lightapp.runtime.iinterface.LightAppListener;
import com.dornemex.xuntong.lightapp.runtime.provider.XuntongJSBridgeProvider;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class X5WebViewClient extends WebViewClient
{
    
    /**
     * Each constructor sets only one of the three host fields and leaves the other two null, so
     * every branch tests them in order: activity, then job fragment, then cloud fragment.
     */
    protected LightAppActivity lightAppActivity;
    
    protected CloudAppFragment cloudAppFragment ;

    protected XuntongJSBridgeProvider jsBridge;
    
    protected JobFragment jobFragment;
    
    /**
     * Read only when a constructor builds the pool, so changing it affects only clients created
     * afterwards.
     */
    public static int NUM_THREADS = 20;
    
    /**
     * Holds the first non-bridge URL seen by shouldOverrideUrlLoading. It is set only while it is
     * null and is never reset here.
     */
    private String reDirectedUrl = null;
    
    private boolean isFirstUrl = true;
    
    /**
     * Captured by the first onPageStarted call and compared with the view's current URL in the
     * close check.
     */
    private String mFirstUrl = "";
    
    /**
     * Armed by setOnKeyBackFlag, and cleared by every non-bridge override and by every
     * onPageFinished.
     */
    private boolean mOnKeyBack = false;
    
    protected ExecutorService executorSevice;
    
    /**
     * Reset to false at the start of each process call. If a handler sets it to true during
     * dispatch, the automatic reply at the end of process is skipped.
     */
    private boolean isAsynLoadUrl = false;
    
    private LightAppListener mLightAppListener;
    
    public static String SCHEMA = "xuntong:";
    private String INNER_SCHEMA_HEAD = "http:|ftp:|";

    /**
     * Each instance creates its own pool of NUM_THREADS threads, which only onDestroy shuts down.
     */
    public X5WebViewClient(JobFragment context)
    {
        jobFragment = context;
        jsBridge = new XuntongJSBridgeProvider();
        executorSevice = Executors.newFixedThreadPool(NUM_THREADS);
    }
    
    public X5WebViewClient(CloudAppFragment context)
    {
        cloudAppFragment = context;
        jsBridge = new XuntongJSBridgeProvider();
        executorSevice = Executors.newFixedThreadPool(NUM_THREADS);
    }
    
    public X5WebViewClient(LightAppActivity context)
    {
        lightAppActivity = context;
        jsBridge = new XuntongJSBridgeProvider();
        executorSevice = Executors.newFixedThreadPool(NUM_THREADS);
    }
    
    @Override
    public void onLoadResource(WebView view, final String url)
    {
        super.onLoadResource(view, url);
        // Every loaded resource is checked for the bridge prefix; the handled flag it returns is
        // not needed here.
        paserJSBirdgeSchema(url);
    }
    
    // Returns true if the url is a JS bridge call; the call is handled on the executor.
    private boolean paserJSBirdgeSchema(final String url)
    {
        boolean result = false;
        // Any URL with the prefix yields true, even when no task was submitted because the pool is
        // shut down or the host is finishing, so callers always treat it as consumed.
        if (url.startsWith(SCHEMA)) {
            
            KLog.d("WkWebViewClient", "onLoadResource url:" + url);
            try {
                if (lightAppActivity != null) {
                    // A shutdown between this check and execute makes execute throw a
                    // RejectedExecutionException, which the catch below logs.
                    if (!executorSevice.isShutdown() && !lightAppActivity.isFinishing()) {
                        executorSevice.execute(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                process(url);
                            }
                        });
                    }
                } else if (jobFragment != null) {
                    if (!executorSevice.isShutdown() && !jobFragment.getActivity().isFinishing()) {
                        executorSevice.execute(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                process(url);
                            }
                        });
                    }
                } else if (cloudAppFragment != null) {
                    if (!executorSevice.isShutdown() && !cloudAppFragment.getActivity().isFinishing()) {
                        executorSevice.execute(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                               process(url);
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // Failures are only logged, and the URL still counts as a handled bridge call.
                LogUtil.e("WkWebViewClient", "WkWebViewClient:" + e.getMessage());
            }
            result = true;
        }
        return result;
    }

    @Override
    public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView view, String url)
    {
        // True tells the web view not to load the URL itself. Only the fallback branch can change
        // this value.
        boolean result = true;
        // 解决取消设置和第一次设置的URL相同时以及其他异常情况导致关闭页面的问题
        KLog.d("WkWebViewClient", "shouldOverrideUrlLoading url:" + url);
        
        // Bridge URLs return true right away and skip all navigation bookkeeping.
        if (!paserJSBirdgeSchema(url)) {
            // Closes the page when the back key was flagged, the view still shows the first page,
            // and it is being sent to the first recorded redirect again. For example, if page A
            // first redirected to B, pressing back on A and being pushed to B again finishes the
            // activity instead of looping. Only an activity host is finished; the flag is cleared
            // in every case.
            if (url != null && url.equals(reDirectedUrl) && mFirstUrl.equals(view.getUrl()) && mOnKeyBack) {
                view.stopLoading();
                if(lightAppActivity != null){
                    lightAppActivity.finish();
                }
                mOnKeyBack = false;
            }
            else {
                mOnKeyBack = false;
                // Records only the first navigated URL, so later redirects do not move the close
                // target.
                if (!url.startsWith(SCHEMA) && (reDirectedUrl == null)) {
                    reDirectedUrl = url;
                }
                
                // 判断URL协议，将邮箱、拨号、跳转到第三方拉起请求和普通URL区分开
                if ((url.startsWith("tel:")) || (url.startsWith("sms:")) || (url.startsWith("smsto:"))
                    || (url.startsWith("mailto:")) || (url.startsWith("weixin:")) || (url.startsWith("alipays:"))) {
                    try { 
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        if (lightAppActivity != null) { 
                            lightAppActivity.startActivity(intent);
                        } else if (jobFragment != null) {
                            jobFragment.getActivity().startActivity(intent);
                        }else if (cloudAppFragment != null) {
                            cloudAppFragment.getActivity().startActivity(intent);
                        }
                    } catch (Exception e) {
                        // A failure to start the intent, such as no app handling the scheme, is
                        // only logged.
                        Log.e("WkWebViewClient", e.getMessage()); 
                    } 
                    
                }
                else {
                    // Ordinary URLs keep the base class decision.
                    result = super.shouldOverrideUrlLoading(view, url);
                }
               
            }
        }
        return result;
    }

    /**
     * Runs on a pool thread. It resets the async flag, attaches the host to the request, parses
     * the URL into a method and callback, dispatches it, and then replies unless a handler set the
     * async flag.
     */
    private void process(final String reqString){
        setAsynLoadUrl(false);
        LightAppNativeRequest req = new LightAppNativeRequest();
        LightAppNativeResponse resp = new LightAppNativeResponse();
        // The job fragment host is never attached to the request, so handlers see no context when
        // that host is used.
        if(lightAppActivity != null){
            req.setContext(lightAppActivity);
        }
        if(cloudAppFragment != null){
            req.setCloudAppFragment(cloudAppFragment);
        }
        
        try {
            req.parse(reqString);
            // Tested top to bottom and the first equal name wins; a name with no branch leaves the
            // response untouched and it is still replied.
            if("getPersonInfo".equals(req.getMethod())){
                jsBridge.getPersonInfo(req, resp);
            }
            else if("setWebViewTitle".equals(req.getMethod())){
                jsBridge.setWebViewTitle(req, resp);
            }
            else if("hideWebViewTitle".equals(req.getMethod())){
                jsBridge.hideWebViewTitle(req, resp);
            }
            else if("hideOptionMenu".equals(req.getMethod())){
                jsBridge.hideOptionMenu(req, resp);
            }
            else if("showOptionMenu".equals(req.getMethod())){
                jsBridge.showOptionMenu(req, resp);
            }else if("getNetworkType".equals(req.getMethod())){
                jsBridge.getNetworkType(req, resp);
            } else if("gotoApp".equals(req.getMethod())){
                jsBridge.gotoApp(req, resp);
            } else if("share".equals(req.getMethod())){
                jsBridge.gotoShare(req, resp);
            }else if("phoneCall".equals(req.getMethod())){
                // 联系微博中的人
                jsBridge.phoneCall(req, resp);
            }else if("gotoChat".equals(req.getMethod())){
                // 跳往聊天?
                jsBridge.gotoChat(req, resp);
            }else if("switchCompany".equals(req.getMethod())){
                // 切换到其他公司
                jsBridge.gotoSwitchCompany(req, resp);
            }else if("disableUseWideViewPort".equals(req.getMethod())){
                // 禁止使用聚宽模式
                jsBridge.disableUseWideViewPort(req, resp);
            }else if("personInfo".equals(req.getMethod())){
                // 查看用户信息
                jsBridge.personInfo(req, resp);
            }else if("chat".equals(req.getMethod())){
                // 与人聊天
                jsBridge.chat(req, resp);
            }else if("close".equals(req.getMethod())){
                // 关闭
                jsBridge.close(req, resp);
            }else if("selectPerson".equals(req.getMethod())){
                // 选择联系人
                jsBridge.selectPerson(req, resp);
            }else if("fetchAvatar".equals(req.getMethod())){
                jsBridge.fetchAvatar(req, resp);
            }else if("joinBandCallback".equals(req.getMethod())){
                // /加入公司
                jsBridge.joinCompany(req, resp);
            }else if("socialShare".equals(req.getMethod())){
                // 社交分享
                jsBridge.weChatShare(req, resp);
            }else if("close".equals(req.getMethod())){
                jsBridge.closeWebView(req, resp);
            }else if("localFunction".equals(req.getMethod())){
                // 打开本地应用
                jsBridge.localFunction(req, resp);
            }else if("selectFile".equals(req.getMethod())){
                jsBridge.selectFile(req, resp);
            }else if("showFile".equals(req.getMethod())){
                jsBridge.showFile(req, resp);
            }else if("scanQRCode".equals(req.getMethod())){
                jsBridge.scanQRCode(req, resp);
            }else if("selectOrg".equals(req.getMethod())){
                // 选择组织
                jsBridge.selectOrg(req, resp);
            }else if("selectPic".equals(req.getMethod())){
                // 选择图片
                jsBridge.selectPic(req, resp);
            }else if("selectPersons".equals(req.getMethod())){// 微应用选择多个人
                jsBridge.selectPersons(req, resp);
            }else if("selectDepts".equals(req.getMethod())){// 微应用选择多个部门
                jsBridge.selectDepts(req, resp);
            }else if("getCurrentPosition".equals(req.getMethod())){
                jsBridge.getCurrentPosition(req, resp);
            }else if("getCurrentLatLon".equals(req.getMethod())){
                jsBridge.getCurrentLatLon(req, resp);
            }else if("quitCompany".equals(req.getMethod())){
                jsBridge.quitCompany(req, resp);
            } else if ("gotoMyFile".equals(req.getMethod())) {
                jsBridge.gotoMyFile(req, resp);
            } else if("createPop".equals(req.getMethod())){
                jsBridge.createPop(req, resp);
            } else if("closePop".equals(req.getMethod())){
                jsBridge.closePop(req, resp);
            } else if("getPersonDepartment".equals(req.getMethod())){
                jsBridge.getPersonDepartment(req, resp);
            } else if("getAdminOpenId".equals(req.getMethod())){
                jsBridge.getAdminOpenId(req, resp);
            } else if("setWebViewTitleBar".equals(req.getMethod())){
                jsBridge.setWebViewTitleBar(req, resp);
            } else if("getLocation".equals(req.getMethod())){
                jsBridge.getLocation(req, resp);
            } else if("selectLocation".equals(req.getMethod())){
                jsBridge.selectLocation(req, resp);
            }else if("defback".equals(req.getMethod())){
                jsBridge.defback(req, resp);
            } else if("setDepartmentHeader".equals(req.getMethod())) {
                jsBridge.setDepartmentHeader(req,resp);
            }else if("showNavigationBar".equals(req.getMethod())) {
                jsBridge.showNavigationBar(req, resp);
            }else if("hideNavigationBar".equals(req.getMethod())) {
                jsBridge.hideNavigationBar(req, resp);
            } else if("closeWebView".equals(req.getMethod())) {
                jsBridge.closeWebView(req, resp);
            } else if("getExistApps".equals(req.getMethod())){
                jsBridge.getExistApps(req,resp);
            }else if("addCloudApp".equals(req.getMethod())){
                jsBridge.addCloudApp(req,resp);
            }else if("openCloudApp".equals(req.getMethod())) {
                jsBridge.openCloudAPP(req, resp);
            } else if("previewImage".equals(req.getMethod())) {
                jsBridge.previewImage(req, resp);
            } else if("getMessageById".equals(req.getMethod())) {
                jsBridge.getMessageByMsgId(req, resp);
            }
        } catch (Exception e) {
            // A failure from parsing or from a handler is stored in the response, so the page
            // still gets a reply for its callback.
            resp.fail(e.getMessage());
        }
        
        // Equivalent to passing !isAsynLoadUrl(), so a handler that set the flag during its call
        // suppresses this reply.
        AsynloadResult(req, resp, isAsynLoadUrl() ? false : true);

    }
    

    /**
     * Replies only for an activity host; fragment hosts get nothing here. The callback id and the
     * encoded data are read on the calling thread, and only loadUrl runs on the UI thread, because
     * the web view must be used there.
     */
    public void AsynloadResult(final LightAppNativeRequest req,final LightAppNativeResponse resp, boolean isLoad) {
        if(isLoad && lightAppActivity != null){
            final String callbackId = req.getCallbackId();
            final String data = resp.encode();
            lightAppActivity.runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    // For example, callback id 3 with data {"success":true} gives
                    // javascript:XuntongJSBridge.handleMessageFromXT(3,{"success":true}). Both
                    // values go in raw through %s, so the encoded data must already be a valid JS
                    // expression.
                    String ret = String.format("javascript:XuntongJSBridge.handleMessageFromXT(%s,%s)",callbackId, data);
                    lightAppActivity.webview.loadUrl(ret);
                }
            });
        }
    }

    /**
     * shutdown lets queued bridge tasks finish but stops new ones; later bridge URLs are skipped
     * by the isShutdown checks.
     */
    public void onDestroy()
    {
        
        if (executorSevice != null) {
            executorSevice.shutdown();
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        // Only the first page start of this client sets the first URL; later navigations leave it
        // unchanged.
        if (isFirstUrl) {
            mFirstUrl = url;
            isFirstUrl = false;
        }
        super.onPageStarted(view, url, favicon);
        // The listener is told after the base class has handled the event.
        if (mLightAppListener != null) {
            mLightAppListener.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(com.tencent.smtt.sdk.WebView view, String url)
    {
        super.onPageFinished(view, url);
        // Clearing the flag when a page finishes keeps an old back press from closing a page on a
        // later redirect.
        mOnKeyBack = false;
        if (mLightAppListener != null) {
            mLightAppListener.onPageFinished(view, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedSslError(com.tencent.smtt.sdk.WebView webView, SslErrorHandler sslErrorHandler, SslError sslError){
    	// Every SSL error cancels the load, so a page with a certificate error never continues.
    	sslErrorHandler.cancel();
    }

    public LightAppListener getmLightAppListener()
    {
        return mLightAppListener;
    }

    public void setLightAppListener(LightAppListener mLightAppListener)
    {
        this.mLightAppListener = mLightAppListener;
    }
    
    /**
     * Arms the close check in shouldOverrideUrlLoading. It stays set only until the next
     * non-bridge navigation or the next finished page.
     */
    public void setOnKeyBackFlag(boolean flag){
        mOnKeyBack = flag;
    }

    public boolean isAsynLoadUrl() {
        return isAsynLoadUrl;
    }

    /**
     * Bridge handlers can set this while process runs to stop the automatic reply for that call.
     */
    public void setAsynLoadUrl(boolean isAsynLoadUrl) {
        this.isAsynLoadUrl = isAsynLoadUrl;
    }
    
    
}
