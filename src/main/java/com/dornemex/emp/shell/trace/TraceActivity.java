/*
 * Forwards shell event tracking to TrackUtil, with or without a label.
 */
package com.dornemex.emp.shell.trace;

import android.content.Context;

import com.melvenix.android.util.TrackUtil;

/**
 * 壳层（登录等）的事件统计，交给TrackUtil记录
 */
public final class TraceActivity {

    /**
     * Private, so this static-only class is never instantiated.
     */
    private TraceActivity() {
    }

    public static void traceEvent(Context ctx, String event) {
        TrackUtil.traceEvent(ctx, event);
    }

    public static void traceEvent(Context ctx, String event, String label) {
        TrackUtil.traceEvent(ctx, event, label);
    }
}
