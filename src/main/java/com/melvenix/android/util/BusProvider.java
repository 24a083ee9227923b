/*
 * Supplies two lazily created process-wide Otto buses, plus static helpers for the first one.
 * getInstance returns an AndroidBus that can also hand events to the main thread, and register,
 * unregister, post and postOnMain all go through it, logging and dropping any exception.
 * getBusInAny returns a separate plain Bus, so subscribers registered on one bus never receive
 * events posted to the other.
 */
package com.melvenix.android.util;

import android.os.Handler;
import android.os.Looper;

import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * otto 事件发射管理
 */

public final class BusProvider {
    /**
     * Created on first use by getInstance. ThreadEnforcer.ANY lets register and post be called
     * from any thread.
     */
    private static AndroidBus bus = null;

    public static AndroidBus getInstance() {
        if (bus == null) {
            bus = new AndroidBus(ThreadEnforcer.ANY);
        }
        return bus;
    }

    private static Bus BUS_IN_ANY = null;

    public static Bus getBusInAny() {
        if (BUS_IN_ANY == null) {
            BUS_IN_ANY = new Bus(ThreadEnforcer.ANY);
        }
        return BUS_IN_ANY;
    }

    private BusProvider() {
    }

    /**
     * 主线程发送Event
     *
     * @param obj Object
     */
    public static void postOnMain(Object obj) {
        try {
            BusProvider.getInstance().postOnMain(obj);
        } catch (Exception e) {
            LogUtil.i(e.getMessage());
        }
    }

    public static class AndroidBus extends Bus {
        private final Handler mainThread = new Handler(Looper.getMainLooper());

        public AndroidBus(ThreadEnforcer enforcer, String identifier) {
            super(enforcer, identifier);
        }

        public AndroidBus(String identifier) {
            super(identifier);
        }

        public AndroidBus() {
            super();
        }

        public AndroidBus(ThreadEnforcer enforcer) {
            super(enforcer);
        }

        /**
         * 主线程发送Event
         *
         * @param event Object
         */
        public void postOnMain(final Object event) {
            // On the main thread the event is delivered at once. From any other thread it is
            // queued on the main looper and delivered later, so subscribers reached through
            // postOnMain always run on the main thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                super.post(event);
            } else {
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        AndroidBus.this.post(event);
                    }
                });
            }

        }

    }

    public static void unregister(Object object) {
        // Otto throws when, for example, an object that was never registered is unregistered; such
        // errors are only logged here, and the caller sees no failure.
        try {
            getInstance().unregister(object);
        } catch (Exception e) {
            KLog.d("BusProvider", e.getMessage());
        }

    }

    public static void register(Object object) {
        try {
            getInstance().register(object);
        } catch (Exception e) {
            KLog.d("BusProvider", e.getMessage());
        }

    }

    public static void post(Object object) {
        try {
            getInstance().post(object);
        } catch (Exception e) {
            KLog.d("BusProvider", e.getMessage());
        }
    }
}
