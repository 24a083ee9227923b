/*
 * Decorates a Glide Target: every Target call is forwarded to the wrapped target, while load
 * start, success, failure and clearing also drive progress tracking. A load start registers this
 * object under the model's URL string through GlideConfiguration.expect and reports connecting.
 * Later progress is routed to onConnecting, onDownloading or onDownloaded. Any end of the load
 * runs cleanup, which reports delivery, unregisters the URL and drops the model. The
 * ignoreProgress flag keeps callbacks outside that window silent.
 */
package com.melvenix.android.glide.common;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;

/**
 * 带下载进度的 Glide Target：包装另一个 Target，加载开始时按 model 的 URL 登记进度监听，
 * 依次回调 onConnecting、onDownloading、onDownloaded，结束（成功、失败或清除）时回调 onDelivered
 *
 * @param <T> model 类型（图片 URL）
 * @param <Z> 资源类型
 */
public abstract class ProgressTarget<T, Z> implements Target<Z>, UIProgressListener {

    private final Target<Z> target;
    private T model;
    /**
     * Starts true, so progress that arrives before onLoadStarted or after cleanup is ignored.
     */
    private boolean ignoreProgress = true;

    public ProgressTarget(Target<Z> target) {
        this.target = target;
    }

    public final T getModel() {
        return model;
    }

    public final void setModel(T model) {
        // 清除之前的加载（会调用 cleanup）
        Glide.clear(this);
        // Assigned only after the clear, because cleanup nulls the model and unregisters its URL;
        // assigning first would lose the new model.
        this.model = model;
    }

    protected String toUrlString(T model) {
        // The string must equal the key under which progress is reported for this image, or no
        // progress arrives.
        return String.valueOf(model);
    }

    @Override
    public float getGranualityPercentage() {
        // One percent, so onProgress fires at most about once per whole percent.
        return 1.0f;
    }

    @Override
    public void onProgress(long bytesRead, long expectedLength) {
        if (ignoreProgress) {
            return;
        }
        // Long.MAX_VALUE is the marker start() sends to mean connecting, not a real length.
        if (expectedLength == Long.MAX_VALUE) {
            onConnecting();
        } else if (bytesRead == expectedLength) {
            onDownloaded();
        } else {
            onDownloading(bytesRead, expectedLength);
        }
    }

    /**
     * 开始连接
     */
    protected abstract void onConnecting();

    /**
     * 下载中
     */
    protected abstract void onDownloading(long bytesRead, long expectedLength);

    /**
     * 下载完成，尚在解码
     */
    protected abstract void onDownloaded();

    /**
     * 已交付（或失败、被清除）
     */
    protected abstract void onDelivered();

    private void start() {
        // Registers before enabling progress and then reports connecting, in that order, so the
        // first callback is onConnecting.
        GlideConfiguration.expect(toUrlString(model), this);
        ignoreProgress = false;
        onProgress(0, Long.MAX_VALUE);
    }

    private void cleanup() {
        // Disabled first, so no progress callback runs after onDelivered.
        ignoreProgress = true;
        // The URL is read from a local copy, so the model is cleared only after forget has used
        // it.
        T model = this.model;
        onDelivered();
        GlideConfiguration.forget(toUrlString(model));
        this.model = null;
    }

    @Override
    public void onLoadStarted(Drawable placeholder) {
        target.onLoadStarted(placeholder);
        start();
    }

    @Override
    public void onResourceReady(Z resource, GlideAnimation<? super Z> animation) {
        cleanup();
        target.onResourceReady(resource, animation);
    }

    @Override
    public void onLoadFailed(Exception e, Drawable errorDrawable) {
        cleanup();
        target.onLoadFailed(e, errorDrawable);
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        cleanup();
        target.onLoadCleared(placeholder);
    }

    @Override
    public void getSize(SizeReadyCallback cb) {
        target.getSize(cb);
    }

    @Override
    public void setRequest(Request request) {
        target.setRequest(request);
    }

    @Override
    public Request getRequest() {
        return target.getRequest();
    }

    @Override
    public void onStart() {
        target.onStart();
    }

    @Override
    public void onStop() {
        target.onStop();
    }

    @Override
    public void onDestroy() {
        target.onDestroy();
    }
}
