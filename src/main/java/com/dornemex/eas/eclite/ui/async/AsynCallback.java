/*
 * Abstract callback with optional start and finish hooks around a required result method.
 */
package com.dornemex.eas.eclite.ui.async;

public abstract class AsynCallback<T> {
    public void onStart(T t) {
    }

    public void onFinish(T t) {
    }

    public abstract void callback(T response);
}
