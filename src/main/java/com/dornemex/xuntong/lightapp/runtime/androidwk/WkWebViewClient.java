/*
 * Hooks WebView navigation and resource loads to build a JavaScript-to-native bridge. A URL
 * starting with "xuntong:" is parsed on a 20-thread pool into a LightAppNativeRequest and
 * dispatched by method name to XuntongJSBridgeProvider. The encoded response is returned by
 * loading a javascript: URL that calls XuntongJSBridge.handleMessageFromXT on the UI thread. Each
 * constructor sets one host (LightAppActivity, JobFragment or CloudAppFragment), and the if-else
 * chains test them in that order. Other URLs either launch an external intent or load normally.
 * The first page URL, the first redirect and a back-key flag together let a repeated initial
 * redirect close the activity. onDestroy shuts the pool down.
 */
package com.dornemex.xuntong.lightapp.runtime.androidwk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.melvenix.android.ui.fragment.JobFragment;
import com.melvenix.android.util.KLog;
import com.dornemex.eas.eclite.ui.portal.CloudAppFragment;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.xuntong.lightapp.runtime.LightAppActivity;
import com.dornemex.xuntong.lightapp.runtime.LightAppNativeRequest;
import com.dornemex.xuntong.lightapp.runtime.LightAppNativeResponse;
import com.dornemex.xuntong.lightapp.runtime.iinterface.LightAppListener;
import com.dornemex.xuntong.lightapp.runtime.provider.XuntongJSBridgeProvider;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WkWebViewClient extends WebViewClient {
    
    /**
     * Prefix that marks a bridge call. Both entry points test it with startsWith, so any URL of
     * the form "xuntong:..." counts.
     */
    public static String SCHEMA = "xuntong:";
    protected LightAppActivity lightAppActivity;
    protected XuntongJSBridgeProvider jsBridge;
    protected ExecutorService executorSevice;
    /**
     * Pool size read by each constructor; changing it affects only clients created afterwards.
     */
    public static int NUM_THREADS = 20;
    /**
     * First non-bridge URL seen by shouldOverrideUrlLoading. It is set once and never reset in
     * this class.
     */
    private String reDirectedUrl = null;
    /**
     * Together with mFirstUrl, it records the URL of only the first onPageStarted.
     */
    private boolean isFirstUrl = true;
    /**mFirstUrl用来保存webview第一次加载轻应用的链接*/
    private String mFirstUrl = "";
    /**
     * Set from outside through setOnKeyBackFlag. It is cleared by every non-bridge
     * shouldOverrideUrlLoading and by onPageFinished, so it lasts only until the next navigation
     * event.
     */
    private boolean mOnKeyBack = false;
    private LightAppListener mLightAppListener;
    protected JobFragment jobFragment;
    protected CloudAppFragment cloudAppFragment;
    private String INNER_SCHEMA_HEAD = "http:|ftp:|";
    /**
     * process resets this to false before dispatch. A handler that sets it true during its call
     * suppresses the immediate reply, leaving delivery to a later AsynloadResult call with isLoad
     * true.
     */
    private boolean isAsynLoadUrl = false;
    /**
     * Last WebView passed to onLoadResource or shouldOverrideUrlLoading. Results for fragment
     * hosts are posted to it.
     */
    private WebView jsWebView;
    
	/**
	 * Each constructor stores its host and creates its own bridge provider and fixed pool. The
	 * pool is released only by onDestroy.
	 */
	public WkWebViewClient(JobFragment context) {
		this.jobFragment = context;
		jsBridge = new XuntongJSBridgeProvider();
		executorSevice = Executors.newFixedThreadPool(NUM_THREADS);
	}
    
    public WkWebViewClient(CloudAppFragment context) {
        this.cloudAppFragment = context;
        jsBridge = new XuntongJSBridgeProvider();
        executorSevice = Executors.newFixedThreadPool(NUM_THREADS);
    }
    
	public WkWebViewClient(LightAppActivity context) {
	    this.lightAppActivity = context;
	    jsBridge = new XuntongJSBridgeProvider();
	    executorSevice = Executors.newFixedThreadPool(NUM_THREADS);
	}

    /**
     * 支持桥通道的H5客户端
     * @THREAD: Main
     */
    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        // The view is recorded before parsing so that fragment-host results go back to the view
        // that issued the call.
        jsWebView = view;
        paserJSBirdgeSchema(url);
    }

    /*
     * 解析并调用JS API
     */
    private boolean paserJSBirdgeSchema(final String url) {
        // url must be non-null. Non-bridge URLs return false without side effects.
        if (!url.startsWith(SCHEMA)) {
            return false;
        }
        KLog.d("WkWebViewClient","onLoadResource url:"+ url);
        // @Thread: ThreadPool
        try{
            if (lightAppActivity != null) {
                // The call is dropped without a response when the pool is shut down or the host
                // activity is finishing.
                if (!executorSevice.isShutdown()&&!lightAppActivity.isFinishing()) {
                    executorSevice.execute(new Runnable() {
                        @Override
                        public void run() {
                            process(url);
                        }
                    });
                }
            }else if(jobFragment != null){
                // Fragment hosts must be attached. A null activity, or a task rejected by a pool
                // shut down after the check, lands in the catch below and is only logged.
                if (!executorSevice.isShutdown() && !jobFragment.getActivity().isFinishing()) {
                    executorSevice.execute(new Runnable() {
                        @Override
                        public void run() {
                            process(url);
                        }
                    });
                }
            } else if (cloudAppFragment != null) {
                if (!executorSevice.isShutdown() && !cloudAppFragment.getActivity().isFinishing()) {
                    executorSevice.execute(new Runnable() {
                        @Override
                        public void run() {
                            process(url);
                        }
                    });
                }
            }

        } catch(Exception e){
            LogUtil.e("WkWebViewClient", "WkWebViewClient:"+e.getMessage());
        }
        // Every bridge URL returns true, even a dropped one, so callers treat it as consumed.
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        KLog.d("WkWebViewClient", "shouldOverrideUrlLoading url:" + url);
        jsWebView = view;
        // Bridge URLs never navigate the page.
        if(paserJSBirdgeSchema(url)){
            return true;
        }
        else if(url !=null && url.equals(reDirectedUrl) && mFirstUrl.equals(view.getUrl()) && mOnKeyBack){
            view.stopLoading();
            if(lightAppActivity !=null)
                lightAppActivity.finish();
            mOnKeyBack = false;
            return true;
        }else{
            mOnKeyBack = false;
            // Keeps only the first non-bridge URL. Bridge URLs have already returned above.
            if(!url.startsWith(SCHEMA) && reDirectedUrl == null)
                reDirectedUrl = url;
            // These schemes go to the system as ACTION_VIEW intents instead of loading in the
            // page, and the method reports them as handled even if starting the intent fails.
            if(url.startsWith("tel:")
                    || url.startsWith("sms:")
                    || url.startsWith("smsto:")
                    || url.startsWith("mailto:")
                    || url.startsWith("weixin:")
                    || url.startsWith("alipays:")){
                
                try{
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    if (lightAppActivity != null) {
                        lightAppActivity.startActivity(intent);
                    } else if (jobFragment != null) {
                        jobFragment.getActivity().startActivity(intent);
                    } else if (cloudAppFragment != null) {
                        cloudAppFragment.getActivity().startActivity(intent);
                    }
                }catch(Exception e){
                    Log.e("WkWebViewClient", e.getMessage());
                }
                return true;
            }else{

                // The default WebViewClient returns false, so the WebView loads the URL itself.
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
    }

    /**
     * Runs on a pool thread, one task per bridge URL.
     */
    private void process(final String reqString) {
        setAsynLoadUrl(false);
        // A fresh request/response pair is made per call. A JobFragment host attaches neither
        // context nor fragment.
        LightAppNativeRequest req = new LightAppNativeRequest();
        LightAppNativeResponse resp = new LightAppNativeResponse();
        if (lightAppActivity != null) {
            req.setContext(lightAppActivity);
        }
        if (cloudAppFragment != null) {
            req.setCloudAppFragment(cloudAppFragment);
        }
        try {
            // A parse failure or any exception from a handler becomes resp.fail(message), which is
            // still delivered below.
            req.parse(reqString);
            // Dispatch uses exact, case-sensitive names, and some map to differently named
            // provider methods (share goes to gotoShare, socialShare to weChatShare). An unknown
            // name leaves resp untouched, and it is still sent back.
            if ("getPersonInfo".equals(req.getMethod())) {
                jsBridge.getPersonInfo(req, resp);
            } else if ("setWebViewTitle".equals(req.getMethod())) {
                jsBridge.setWebViewTitle(req, resp);
            } else if ("hideWebViewTitle".equals(req.getMethod())) {
                jsBridge.hideWebViewTitle(req, resp);
            } else if ("hideOptionMenu".equals(req.getMethod())) {
                jsBridge.hideOptionMenu(req,resp);
            } else if ("showOptionMenu".equals(req.getMethod())) {
                jsBridge.showOptionMenu(req,resp);
            } else if ("getNetworkType".equals(req.getMethod())) {
                jsBridge.getNetworkType(req,resp);
            } else if("gotoApp".equals(req.getMethod())){
                jsBridge.gotoApp(req,resp);
            } else if ("share".equals(req.getMethod())) {
                jsBridge.gotoShare(req, resp);
            } else if ("phoneCall".equals(req.getMethod())) {
                jsBridge.phoneCall(req, resp);
            } else if ("gotoChat".equals(req.getMethod())) {
                jsBridge.gotoChat(req, resp);
            } else if("switchCompany".equals(req.getMethod())){
                jsBridge.gotoSwitchCompany(req,resp);
            } else if("disableUseWideViewPort".equals(req.getMethod())){
                jsBridge.disableUseWideViewPort(req,resp);
            } else if ("personInfo".equals(req.getMethod())) {
                jsBridge.personInfo(req, resp);
            } else if ("chat".equals(req.getMethod())) {
                jsBridge.chat(req, resp);
            } else if ("close".equals(req.getMethod())) {
                jsBridge.close(req, resp);
            } else if ("selectPerson".equals(req.getMethod())) {
                jsBridge.selectPerson(req, resp);
            } else if ("fetchAvatar".equals(req.getMethod())) {
                jsBridge.fetchAvatar(req, resp);
            } else if ("joinBandCallback".equals(req.getMethod())) {
                // 加入企业
                jsBridge.joinCompany(req, resp);
            } else if ("socialShare".equals(req.getMethod())) {
                jsBridge.weChatShare(req, resp);
            } else if ("close".equals(req.getMethod())) {
                jsBridge.closeWebView(req, resp);
            } else if ("localFunction".equals(req.getMethod())) {
                jsBridge.localFunction(req, resp);
            } else if ("selectFile".equals(req.getMethod())) {
            	jsBridge.selectFile(req, resp);
            } else if ("showFile".equals(req.getMethod())) {
            	jsBridge.showFile(req, resp);
            } else if ("scanQRCode".equals(req.getMethod())) {
            	jsBridge.scanQRCode(req, resp);
            } else if ("selectOrg".equals(req.getMethod())) {
            	jsBridge.selectOrg(req, resp);
            } else if ("selectPic".equals(req.getMethod())) {
            	jsBridge.selectPic(req, resp);
            } else if ("selectPersons".equals(req.getMethod())) {
            	jsBridge.selectPersons(req,resp);
            } else if ("selectDepts".equals(req.getMethod())) {
            	jsBridge.selectDepts(req,resp);
            } else if ("getCurrentPosition".equals(req.getMethod())){
            	jsBridge.getCurrentPosition(req,resp);
            } else if ("getCurrentLatLon".equals(req.getMethod())){
                jsBridge.getCurrentLatLon(req,resp);
            }else if("quitCompany".equals(req.getMethod())) {
            	jsBridge.quitCompany(req, resp);
            } else if ("gotoMyFile".equals(req.getMethod())) {
				jsBridge.gotoMyFile(req, resp);
            } else if ("createPop".equals(req.getMethod())) {
                jsBridge.createPop(req, resp);
            } else if ("closePop".equals(req.getMethod())) {
                jsBridge.closePop(req, resp);
            } else if ("getPersonDepartment".equals(req.getMethod())) {
                jsBridge.getPersonDepartment(req, resp);
            } else if("getAdminOpenId".equals(req.getMethod())){
                jsBridge.getAdminOpenId(req,resp);
            } else if ("setWebViewTitleBar".equals(req.getMethod())) {
                jsBridge.setWebViewTitleBar(req, resp);
            } else if ("getLocation".equals(req.getMethod())) {
                jsBridge.getLocation(req, resp);
            } else if ("selectLocation".equals(req.getMethod())) {
                jsBridge.selectLocation(req, resp);
            } else if ("defback".equals(req.getMethod())) {
                jsBridge.defback(req, resp);
            } else if ("setDepartmentHeader".equals(req.getMethod())) {
                jsBridge.setDepartmentHeader(req, resp);
            } else if ("showNavigationBar".equals(req.getMethod())) {
                jsBridge.showNavigationBar(req,resp);
            } else if ("hideNavigationBar".equals(req.getMethod())) {
                jsBridge.hideNavigationBar(req,resp);
            } else if ("closeWebView".equals(req.getMethod())) {
                jsBridge.closeWebView(req,resp);
            } else if ("getExistApps".equals(req.getMethod())) {
                jsBridge.getExistApps(req,resp);
            } else if ("addCloudApp".equals(req.getMethod())) {
                jsBridge.addCloudApp(req,resp);
            } else if ("openCloudApp".equals(req.getMethod())) {
                jsBridge.openCloudAPP(req,resp);
            }  else if ("previewImage".equals(req.getMethod())) {
                jsBridge.previewImage(req,resp);
            } else if ("getMessageById".equals(req.getMethod())) {
                jsBridge.getMessageByMsgId(req, resp);
            }

        } catch (Exception e) {
            resp.fail(e.getMessage());
        }
        // This equals !isAsynLoadUrl(): the reply is sent now unless a handler switched to async
        // mode during dispatch.
        AsynloadResult(req, resp, !isAsynLoadUrl() ? true : false);
    }
    
    /**
     * 异步加载结果数据
     * @param req
     * @param resp
     * @param isLoad
     */
    public void AsynloadResult(LightAppNativeRequest req, LightAppNativeResponse resp, boolean isLoad) {
        // When isLoad is false, nothing is sent in this call.
        if (isLoad) {
            final String callbackId = req.getCallbackId();
            // callbackId and data are inserted verbatim as the two JavaScript arguments, so both
            // must already be valid expressions. For example, id "7" and data "{}" produce
            // "javascript:XuntongJSBridge.handleMessageFromXT(7,{})".
            final String data = resp.encode();
            if (lightAppActivity == null) {// JobFragment、CloudAppFragment：结果交给发起调用的WebView
                // post moves loadUrl onto the UI thread, since this method may run on a pool
                // thread.
                jsWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        jsWebView.loadUrl(String.format("javascript:XuntongJSBridge.handleMessageFromXT(%s,%s)", callbackId, data));
                    }
                });
                return;
            }
            // The activity host uses its own webview field rather than jsWebView.
            lightAppActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String ret = String
                            .format("javascript:XuntongJSBridge.handleMessageFromXT(%s,%s)",
                                    callbackId, data);
                    lightAppActivity.webview.loadUrl(ret);
                }
            });
        }
        
        
        
    }
    
    @SuppressWarnings("deprecation")
    public void onDestroy(){
        // shutdown lets queued bridge calls finish but rejects new ones. paserJSBirdgeSchema
        // checks isShutdown before submitting.
        if (executorSevice != null)
            executorSevice.shutdown();
    }
    
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Only the first page start in this client's life sets mFirstUrl.
        if(isFirstUrl){
            mFirstUrl = url;
            isFirstUrl = false;
        }
        super.onPageStarted(view, url, favicon);
        if(mLightAppListener !=null)
            mLightAppListener.onPageStarted(view, url, favicon);
    }
    
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // A finished load cancels a pending back flag, so the close rule in
        // shouldOverrideUrlLoading applies only to a redirect that arrives before the page
        // finishes.
        mOnKeyBack = false;
        if(mLightAppListener !=null)
            mLightAppListener.onPageFinished(view, url);
    }
    
    @Override
    public void onReceivedError(WebView webView, int errorCode,
            String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
    }
    
    /**
     * 处理ssl证书验证，证书错误时取消加载
     */
    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
        // Any SSL error aborts the load, and no certificate with an error is accepted.
        sslErrorHandler.cancel();
    }
    
    //getter setter
    public LightAppListener getLightAppListener() {
        return mLightAppListener;
    }
    
    public void setLightAppListener(LightAppListener mLightAppListener) {
        this.mLightAppListener = mLightAppListener;
    }
    
    /**
     * Consumed by the close check in shouldOverrideUrlLoading and cleared there or in
     * onPageFinished.
     */
    public void setOnKeyBackFlag(boolean flag){
        mOnKeyBack = flag;
    }
    
    public boolean isAsynLoadUrl() {
        return isAsynLoadUrl;
    }
    
    public void setAsynLoadUrl(boolean isAsynLoadUrl) {
        this.isAsynLoadUrl = isAsynLoadUrl;
    }
}
