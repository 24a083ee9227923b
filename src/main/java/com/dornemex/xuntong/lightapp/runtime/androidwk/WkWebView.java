/*
 * Configures an Android WebView taken from the light-app activity's layout and adapts it to the
 * IWebView contract. onCreate must run first, because it stores the view, builds the
 * WkWebViewClient and an anonymous WkWebViewChromeClient, and applies all settings. Most other
 * methods dereference wkWebView or webviewClient without checking for null. For file uploads, the
 * chrome client parks the page's ValueCallback in one of two public fields and asks the activity
 * to pick a picture; onReceiveValue later delivers the result and clears the field. Bridge
 * results, async mode, the back-key flag, listeners and teardown are handed on to WkWebViewClient.
 */
package com.dornemex.xuntong.lightapp.runtime.androidwk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.dornemex.xuntong.lightapp.runtime.LightAppActivity;
import com.dornemex.xuntong.lightapp.runtime.LightAppNativeRequest;
import com.dornemex.xuntong.lightapp.runtime.LightAppNativeResponse;
import com.dornemex.xuntong.lightapp.runtime.iinterface.IWebView;
import com.dornemex.xuntong.lightapp.runtime.iinterface.LightAppListener;

import java.io.File;

/**
 *  轻应用实际使用的WebView
 *  
 */
public class WkWebView extends IWebView<WebView, WkWebViewClient,WkWebViewChromeClient> {
	
	/**
	 * Callback from the older openFileChooser overloads. It is held until onReceiveValue hands it
	 * a single Uri and then sets it back to null.
	 */
	public ValueCallback<Uri> mUploadFileCallBack;
	/**
	 * Callback from onShowFileChooser, which expects an array of Uris. It has the same lifetime as
	 * mUploadFileCallBack, and either being non-null makes hasValueCallback return true.
	 */
	public ValueCallback<Uri[]> mUploadFileCallBack_v500;
	/**
	 * Assigned only in onCreate, so calls made before then fail on this field.
	 */
	private WebView wkWebView;
	
	public 		WkWebView(LightAppActivity activity) {
		super(activity);
	}
	
	@Override
	public void onCreate(int webviewId, final LightAppActivity context) {
		
		// The layout must contain a WebView under webviewId, or the cast throws
		// ClassCastException.
		wkWebView = (WebView) (context.findViewById(webviewId));
		// Passing true also deletes disk-cached files, so each onCreate starts with an empty
		// cache.
		wkWebView.clearCache(true);
		
		webviewClient = new WkWebViewClient(context);
		// The inherited userAgent acts as a prefix in front of the platform's default user-agent
		// string.
		userAgent = userAgent + wkWebView.getSettings().getUserAgentString();
		wkWebView.setWebViewClient(webviewClient);
		wkWebView.getSettings().setJavaScriptEnabled(true);
		wkWebView.getSettings().setUserAgentString( userAgent);
		wkWebView.getSettings().setSupportZoom(true);
		wkWebView.getSettings().setBuiltInZoomControls(true);
		wkWebView.getSettings().setUseWideViewPort(true);
		wkWebView.getSettings().setSavePassword(false);
		wkWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		// Runs on API 11 and above, the level where setDisplayZoomControls and
		// removeJavascriptInterface exist.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			wkWebView.getSettings().setDisplayZoomControls(false);
			// remove system-injected JS interfaces
			wkWebView.removeJavascriptInterface("accessibility");
			wkWebView.removeJavascriptInterface("accessibilityTraversal");
			wkWebView.removeJavascriptInterface("searchBoxJavaBridge_");
		}
		if (Build.VERSION.SDK_INT >= 21) {
			// allow only passive mixed https/http resources
			wkWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		// Runs on API 17 and above. The empty catch keeps setup going on builds where the method
		// is absent.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			try {
				wkWebView.getSettings().setMediaPlaybackRequiresUserGesture(
						true);
			} catch (NoSuchMethodError e) {
			}
		}
		
		WebSettings ws = wkWebView.getSettings();
		// These are the minimum, minimum logical, default proportional and default fixed font
		// sizes applied to pages.
		int minimumFontSize=8;
		int minimumLogicalFontSize=8;
		int defaultFontSize=16;
		int defaultFixedFontSize=13;

			ws.setMinimumFontSize(minimumFontSize);
		ws.setMinimumLogicalFontSize(minimumLogicalFontSize);
		ws.setDefaultFontSize(defaultFontSize);
		ws.setDefaultFixedFontSize(defaultFixedFontSize);

		// Enable DOM storage
		ws.setDomStorageEnabled(true);
		// Set cache size to 10 mb by default. should be more than enough
		ws.setAppCacheMaxSize(10 * 1024 * 1024);
		// Private app directory that serves as the root for the app cache ("cache") and
		// geolocation ("database") subpaths.
		String storagePath = context.getApplicationContext().getDir("wklightapp", Context.MODE_PRIVATE).getPath();
		String appCachePath = storagePath + File.separator + "cache";
		ws.setAppCachePath(appCachePath);
		ws.setAllowFileAccess(true);
		ws.setAppCacheEnabled(true);
		ws.setDatabaseEnabled(true);
		String databasePath = storagePath + File.separator + "database";
		ws.setGeolocationEnabled(true);
		ws.setGeolocationDatabasePath(databasePath);
		// Downloads never happen inside the WebView. Each URL goes to the system as an ACTION_VIEW
		// intent, and if no activity handles it, the exception is printed and the download is
		// dropped.
		wkWebView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				try {
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					mActivity.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		// Anonymous subclass that captures the final context so it can forward progress, titles
		// and file-selection requests to the activity.
		webviewChromeClient = new WkWebViewChromeClient( context){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				context.onProgressChanged(newProgress);
			}
			
			@Override
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {
				// Replaces any callback still pending without answering it. Both overloads below
				// funnel here, ignoring acceptType and capture.
				mUploadFileCallBack = uploadMsg;
				context.selectPicFile();
			}

			@Override
			public void openFileChooser(ValueCallback<Uri> uploadFile,
					String acceptType) {
				openFileChooser(uploadFile);
			}

			@Override
			public void openFileChooser(ValueCallback<Uri> uploadFile,
					String acceptType, String capture) {
				openFileChooser(uploadFile);
			}
			

			@Override
			public boolean onShowFileChooser(WebView webView,
					ValueCallback<Uri[]> filePathCallback,
					WebChromeClient.FileChooserParams fileChooserParams) {
				// Answers an older pending request with null before storing the new one, so no
				// callback is left unanswered.
				if (mUploadFileCallBack_v500 != null) {
					mUploadFileCallBack_v500.onReceiveValue(null);
				}
				mUploadFileCallBack_v500 = filePathCallback;
				context.selectPicFile();
				// Returning true tells the WebView that the app will call filePathCallback itself.
				return true;
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				context.setTitleBarTitle(title);
			}

		};

		wkWebView.setWebChromeClient(webviewChromeClient);
		
	}

	@Override
	public WebView getWebView() {
		return wkWebView;
	}

	@Override
	public WkWebViewClient getWebViewClient() {
		return webviewClient;
	}
	
	@Override
	public WkWebViewChromeClient getWebViewChromeClient() {
		return webviewChromeClient;
	}

	@Override
	public void disableUseWideViewPort(){
		// Reads the inherited webView field and does nothing when it is null.
		if(webView !=null){
			webView.getSettings().setUseWideViewPort(false);
		}
	}
	
	@Override
	public void loadUrl(String url) {
		wkWebView.loadUrl(url);
		
	}
	
	@Override
	public void reload(){
		// Of the navigation methods, only reload tolerates onCreate not having run.
		if (wkWebView != null){
			wkWebView.reload();
		}
	}

	@Override
	public String getUrl() {
		return wkWebView.getUrl();
	}

	@Override
	public String getWebTitle() {
		return wkWebView.getTitle();
	}

	@Override
	public boolean canGoForward() {
		return wkWebView.canGoForward();
	}

	@Override
	public void goForward() {
		wkWebView.goForward();
		
	}

	@Override
	public boolean canGoBack() {
		return wkWebView.canGoBack();
	}

	@Override
	public void goBack() {
		wkWebView.goBack();
	}
	

	@Override
	public boolean hasValueCallback(){
		return mUploadFileCallBack != null || mUploadFileCallBack_v500!=null;
	}

	@Override
	public boolean onWebChromClientBack() {
		// While the chrome client shows a custom full-screen view (its getVideoView is non-null),
		// back hides that view and reports the event as consumed.
		if (webviewChromeClient != null && webviewChromeClient.getVideoView() != null) {
			webviewChromeClient.onHideCustomView();
			return true;
		}
		return false;
	}

	@Override
	public void asynloadResult(LightAppNativeRequest req, LightAppNativeResponse resp, boolean isLoad) {
		// webviewClient must exist, so this needs onCreate to have run first.
		webviewClient.AsynloadResult(req, resp, isLoad);
	}

	@Override
	public void setAsynLoadUrl(boolean isLoad) {
		webviewClient.setAsynLoadUrl(isLoad);
	}
	
	@Override
	public void setOnKeyBackFlag(boolean flag){
		if(webviewClient != null)
			webviewClient.setOnKeyBackFlag(flag);
	}

	@Override
	public void onReceiveValue(Uri uri, Uri[] uris) {
		// Each pending callback gets its matching argument and is then cleared, so a second call
		// delivers nothing.
		if (mUploadFileCallBack != null) {
			mUploadFileCallBack.onReceiveValue(uri);
			mUploadFileCallBack = null;
		}
		if (mUploadFileCallBack_v500 != null) {
			mUploadFileCallBack_v500.onReceiveValue(uris);
			mUploadFileCallBack_v500 = null;
		}
	}

	@Override
	public void setOnTouchListener(View.OnTouchListener listener) {
		wkWebView.setOnTouchListener(listener);
	}

	@Override
	public void setOnLongClickListener(View.OnLongClickListener longClickListener) {
		wkWebView.setOnLongClickListener(longClickListener);
	}

	@Override
	public void setLightAppListener(LightAppListener lightAppListener) {
		webviewClient.setLightAppListener(lightAppListener);
	}

	@Override
	public void onDestroy() {
		// Order matters: stop loading, detach from the parent before destroy, clear history,
		// destroy, then shut down the client's thread pool. Any exception is printed, and the
		// remaining steps are skipped.
		try {
			wkWebView.stopLoading();
			ViewGroup parentViewGroup = (ViewGroup) wkWebView.getParent();
			if (parentViewGroup != null) {
				parentViewGroup.removeView(wkWebView);
			}

			wkWebView.clearHistory();
			wkWebView.destroy();

			webviewClient.onDestroy();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
