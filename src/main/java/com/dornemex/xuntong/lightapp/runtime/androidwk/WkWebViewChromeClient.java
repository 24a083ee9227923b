/*
 * Shows a web video full screen by adding its view over the window's decor view, and restores the
 * window when the video is hidden; the saved orientation and callback are shared between the show
 * and hide paths. The openFileChooser overloads are the ones older system WebViews call, and by
 * default they cancel the choice.
 */
package com.dornemex.xuntong.lightapp.runtime.androidwk;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

/**
 * 轻应用系统 WebView 的 WebChromeClient：网页视频全屏播放，以及旧系统选择文件的回调
 */
public class WkWebViewChromeClient extends WebChromeClient {

    private final Activity mActivity;
    private View mVideoView;
    private CustomViewCallback mCustomViewCallback;
    private int mOriginalOrientation;

    public WkWebViewChromeClient(Activity activity) {
        mActivity = activity;
    }

    /**
     * 正在全屏播放的视频，没有时为 null
     */
    public View getVideoView() {
        return mVideoView;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // A second show while a video is up is refused by hiding the new one at once, so only one
        // view is ever tracked.
        if (mVideoView != null) {
            callback.onCustomViewHidden();
            return;
        }
        mVideoView = view;
        mCustomViewCallback = callback;
        // The orientation is saved before switching to sensor rotation so onHideCustomView can put
        // it back.
        mOriginalOrientation = mActivity.getRequestedOrientation();
        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        decor.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    public void onHideCustomView() {
        // Returns early when nothing is shown, so repeated hides do nothing.
        if (mVideoView == null) {
            return;
        }
        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        decor.removeView(mVideoView);
        mVideoView = null;
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mActivity.setRequestedOrientation(mOriginalOrientation);
        // Tells the page the view is gone only after the window is restored, then drops the
        // callback so it is answered once.
        mCustomViewCallback.onCustomViewHidden();
        mCustomViewCallback = null;
    }

    /**
     * 旧系统（5.0 以前）WebView 选择文件时调用；默认取消选择，子类可接管
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg) {
        // Answering with null cancels the chooser; the longer overloads fall through to this one,
        // so a subclass overriding it handles every variant.
        uploadMsg.onReceiveValue(null);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        openFileChooser(uploadMsg);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        openFileChooser(uploadMsg, acceptType);
    }
}
