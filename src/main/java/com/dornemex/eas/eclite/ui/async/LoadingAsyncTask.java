/*
 * AsyncTask base that shows a loading indicator through a LoadingCallback before the background
 * work and hides it after. It skips both steps when the activity is finishing. Subclasses that
 * override onPostExecute must call super, or the indicator stays up.
 */
package com.dornemex.eas.eclite.ui.async;

import android.app.Activity;
import android.os.AsyncTask;

import com.melvenix.android.util.ActivityUtils;

/**
 * 默认显示loading 对话框，如果需要自定义对话框传入LoadingCallback对象
 */
public abstract class LoadingAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    protected Activity ctx;
    protected LoadingCallback loadingCallback;

    public LoadingAsyncTask(Activity ctx, LoadingCallback callback) {
        this.ctx = ctx;
        // A null callback falls back to the default progress dialog.
        this.loadingCallback = callback == null ? new LoadingCallback.DefaultLoadingCallback(ctx) : callback;
    }

    public LoadingAsyncTask(Activity ctx, LoadingCallback loadingCallback, boolean dismissCancel) {
        this.ctx = ctx;
        // With dismissCancel true, a null callback is kept as null, so no loading UI is shown at
        // all.
        if (dismissCancel) {
            this.loadingCallback = loadingCallback;
        } else {
            this.loadingCallback = loadingCallback == null ? new LoadingCallback.DefaultLoadingCallback(ctx) : loadingCallback;
        }
    }

    public LoadingAsyncTask(Activity ctx) {
        this(ctx, new LoadingCallback.DefaultLoadingCallback(ctx));
    }

    protected void onPreExecute() {
        super.onPreExecute();
        // The null check is needed because the dismissCancel constructor can leave the callback
        // null.
        if (!ActivityUtils.isActivityFinishing(ctx) && loadingCallback != null) {
            loadingCallback.showLoading();
        }
    }

    protected void onPostExecute(Result result) {
        if (!ActivityUtils.isActivityFinishing(ctx) && loadingCallback != null) {
            loadingCallback.hideLoading();
        }
    }
}
