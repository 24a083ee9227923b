/*
 * Drives a Tencent X5 web view for the light app container: onCreate finds the view in the
 * activity layout, configures its settings and installs the client and an inner chrome client. The
 * chrome client forwards progress and titles to the activity, parks file chooser callbacks until
 * the activity answers through onReceiveValue, and lays full-screen video over the decor view
 * until onWebChromClientBack or the page hides it. Bridge results and the async and back-key flags
 * go straight to X5WebViewClient.
 */
package com.dornemex.xuntong.lightapp.runtime.tencentX5;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dornemex.xuntong.lightapp.runtime.LightAppActivity;
import com.dornemex.xuntong.lightapp.runtime.LightAppNativeRequest;
import com.dornemex.xuntong.lightapp.runtime.LightAppNativeResponse;
import com.dornemex.xuntong.lightapp.runtime.iinterface.IWebView;
import com.dornemex.xuntong.lightapp.runtime.iinterface.LightAppListener;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.io.File;

/**
 * 开启腾讯X5（设置 isX5WebViewEnable）时轻应用使用的WebView，布局中为 com.tencent.smtt.sdk.WebView
 */
public class X5WebView extends IWebView<WebView, X5WebViewClient, WebChromeClient> {

	/**
	 * Pending callback from the older openFileChooser path, which takes a single Uri; kept until
	 * onReceiveValue answers it.
	 */
	public ValueCallback<Uri> mUploadFileCallBack;
	/**
	 * Pending callback from onShowFileChooser, which takes an array of Uris; at most one is kept,
	 * and an earlier one is cancelled when a new chooser opens.
	 */
	public ValueCallback<Uri[]> mUploadFileCallBack_v500;
	/** 全屏播放的视频 */
	private View mVideoView;
	/**
	 * Kept alongside mVideoView and answered once when the video is hidden.
	 */
	private IX5WebChromeClient.CustomViewCallback mVideoCallback;

	public X5WebView(LightAppActivity activity) {
		super(activity);
	}

	@Override
	public void onCreate(int webviewId, final LightAppActivity context) {
		webView = (WebView) context.findViewById(webviewId);
		// Clears the cache, including disk files, each time a container opens.
		webView.clearCache(true);

		webviewClient = new X5WebViewClient(context);
		// The engine's default user agent is read before it is replaced, so the final string is
		// the app header followed by that default.
		userAgent = userAgent + webView.getSettings().getUserAgentString();
		webView.setWebViewClient(webviewClient);
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setUserAgentString(userAgent);
		ws.setSupportZoom(true);
		ws.setBuiltInZoomControls(true);
		ws.setDisplayZoomControls(false);
		ws.setUseWideViewPort(true);
		ws.setSavePassword(false);
		// Compatibility mode lets secure pages load some insecure subresources such as images, as
		// the platform setting of the same name defines.
		ws.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		// These interface names are added by some older system WebViews; removing them keeps pages
		// from calling them.
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		ws.setDomStorageEnabled(true);
		// The cache and geolocation database live in subfolders of the app's private wklightapp
		// directory, shared by every container.
		String storagePath = context.getApplicationContext().getDir("wklightapp", Context.MODE_PRIVATE).getPath();
		ws.setAppCacheEnabled(true);
		ws.setAppCachePath(storagePath + File.separator + "cache");
		ws.setAllowFileAccess(true);
		ws.setDatabaseEnabled(true);
		ws.setGeolocationEnabled(true);
		ws.setGeolocationDatabasePath(storagePath + File.separator + "database");
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
										long contentLength) {
				try {
					// Downloads are handed to whichever app handles the URL; a failure such as no
					// matching app is printed and the download is dropped.
					mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		webviewChromeClient = new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Progress goes to the activity, which shows the bar below 100 and hides it at
				// 100.
				context.onProgressChanged(newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				context.setTitleBarTitle(title);
			}

			@Override
			public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
				// Only the callback is stored; the page gets its file when the activity calls
				// onReceiveValue.
				mUploadFileCallBack = uploadFile;
				context.selectPicFile();
			}

			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
											 FileChooserParams fileChooserParams) {
				// A chooser already waiting is cancelled with null before the new one replaces it,
				// so each callback is answered once.
				if (mUploadFileCallBack_v500 != null) {
					mUploadFileCallBack_v500.onReceiveValue(null);
				}
				mUploadFileCallBack_v500 = filePathCallback;
				context.selectPicFile();
				// Returning true tells the engine the app has taken the callback and will answer
				// it.
				return true;
			}

			@Override
			public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
				// Same one-video rule as the system client: a second video is hidden at once.
				if (mVideoView != null) {
					callback.onCustomViewHidden();
					return;
				}
				mVideoView = view;
				mVideoCallback = callback;
				((ViewGroup) mActivity.getWindow().getDecorView()).addView(view, new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}

			@Override
			public void onHideCustomView() {
				if (mVideoView == null) {
					return;
				}
				((ViewGroup) mActivity.getWindow().getDecorView()).removeView(mVideoView);
				mVideoView = null;
				// The engine is told after the view is removed, then the callback is dropped so it
				// is answered once.
				mVideoCallback.onCustomViewHidden();
				mVideoCallback = null;
			}
		};
		webView.setWebChromeClient(webviewChromeClient);
	}

	@Override
	public WebView getWebView() {
		return webView;
	}

	@Override
	public X5WebViewClient getWebViewClient() {
		return webviewClient;
	}

	@Override
	public WebChromeClient getWebViewChromeClient() {
		return webviewChromeClient;
	}

	@Override
	public void disableUseWideViewPort() {
		webView.getSettings().setUseWideViewPort(false);
	}

	@Override
	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	@Override
	public void reload() {
		webView.reload();
	}

	@Override
	public String getUrl() {
		return webView.getUrl();
	}

	@Override
	public String getWebTitle() {
		return webView.getTitle();
	}

	@Override
	public boolean canGoForward() {
		return webView.canGoForward();
	}

	@Override
	public void goForward() {
		webView.goForward();
	}

	@Override
	public boolean canGoBack() {
		return webView.canGoBack();
	}

	@Override
	public void goBack() {
		webView.goBack();
	}

	@Override
	public boolean hasValueCallback() {
		// True while either kind of chooser callback is waiting.
		return mUploadFileCallBack != null || mUploadFileCallBack_v500 != null;
	}

	@Override
	public boolean onWebChromClientBack() {
		if (mVideoView != null) {
			// Hides the video through the chrome client so its view and callback are cleared, and
			// reports the back key as handled.
			webviewChromeClient.onHideCustomView();
			return true;
		}
		return false;
	}

	@Override
	public void asynloadResult(LightAppNativeRequest req, LightAppNativeResponse resp, boolean isLoad) {
		webviewClient.AsynloadResult(req, resp, isLoad);
	}

	@Override
	public void setAsynLoadUrl(boolean isLoad) {
		webviewClient.setAsynLoadUrl(isLoad);
	}

	@Override
	public void setOnKeyBackFlag(boolean flag) {
		webviewClient.setOnKeyBackFlag(flag);
	}

	@Override
	public void onReceiveValue(Uri uri, Uri[] uris) {
		// Each pending callback gets the result in its own form and is then cleared so a later
		// result cannot reach it; passing nulls cancels the choice.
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
		webView.setOnTouchListener(listener);
	}

	@Override
	public void setOnLongClickListener(View.OnLongClickListener longClickListener) {
		webView.setOnLongClickListener(longClickListener);
	}

	@Override
	public void setLightAppListener(LightAppListener lightAppListener) {
		webviewClient.setLightAppListener(lightAppListener);
	}

	@Override
	public void onDestroy() {
		try {
			// Loading stops, the view leaves its parent, history is cleared and the view destroyed
			// before the client is released; any exception is printed so the activity's teardown
			// goes on.
			webView.stopLoading();
			ViewGroup parent = (ViewGroup) webView.getParent();
			if (parent != null) {
				parent.removeView(webView);
			}
			webView.clearHistory();
			webView.destroy();
			webviewClient.onDestroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
