/*
 * Receives byte counts from the network side through update and forwards them, thinned out, to the
 * UI listener registered for the same URL, on the main thread. expect registers a listener and
 * forget drops it; a download that reaches its content length is dropped automatically. Both maps
 * are static, so every instance shares the same registrations, and every access to them holds the
 * LISTENERS lock.
 */
package com.melvenix.android.glide.common;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;

/**
 * 下载进度分发：按 URL 登记界面监听器（expect / forget），
 * 网络线程上报的进度按监听器要求的粒度转到主线程回调
 */
public class DispatchingProgressListener implements ResponseProgressListener {

    private static final Map<String, UIProgressListener> LISTENERS = new HashMap<String, UIProgressListener>();
    /**
     * Last percentage bucket dispatched per URL, written by needsDispatch.
     */
    private static final Map<String, Long> PROGRESSES = new HashMap<String, Long>();

    private final Handler handler;

    public DispatchingProgressListener() {
        // The main looper means onProgress runs on the UI thread, whichever thread calls update.
        handler = new Handler(Looper.getMainLooper());
    }

    public static void forget(String url) {
        synchronized (LISTENERS) {
            LISTENERS.remove(url);
            PROGRESSES.remove(url);
        }
    }

    public static void expect(String url, UIProgressListener listener) {
        synchronized (LISTENERS) {
            LISTENERS.put(url, listener);
        }
    }

    @Override
    public void update(HttpUrl url, final long bytesRead, final long contentLength) {
        // Must equal the string given to expect, otherwise the update is dropped.
        String key = url.toString();
        final UIProgressListener listener;
        boolean dispatch;
        synchronized (LISTENERS) {
            listener = LISTENERS.get(key);
            if (listener == null) {
                return;
            }
            dispatch = needsDispatch(key, bytesRead, contentLength, listener.getGranualityPercentage());
            // Checked after needsDispatch, so the final update is still dispatched before the
            // entries go.
            if (contentLength <= bytesRead) {
                // 下载完成，不再需要记录
                LISTENERS.remove(key);
                PROGRESSES.remove(key);
            }
        }
        // The post happens after the lock is released; the listener was captured under it, so a
        // forget after this point does not stop this one callback.
        if (dispatch) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onProgress(bytesRead, contentLength);
                }
            });
        }
    }

    /**
     * 进度每跨过一个粒度（百分比）才分发一次；开始和结束总是分发
     */
    private boolean needsDispatch(String key, long current, long total, float granularity) {
        // Always dispatches with zero granularity, at the start, and at the end; the current == 0
        // check also keeps total 0 from reaching the division.
        if (granularity == 0 || current == 0 || total == current) {
            return true;
        }
        // For example, with granularity 1, 237 of 1000 bytes is 23.7%, bucket 23; 239 bytes stays
        // in 23 and is skipped, and 240 bytes moves to 24 and is dispatched.
        float percent = 100f * current / total;
        long currentProgress = (long) (percent / granularity);
        Long lastProgress = PROGRESSES.get(key);
        if (lastProgress == null || currentProgress != lastProgress) {
            PROGRESSES.put(key, currentProgress);
            return true;
        }
        return false;
    }
}
