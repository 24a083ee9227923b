/*
 * Callback for page-load start and finish events, generic over the view type T.
 */
package com.dornemex.xuntong.lightapp.runtime.iinterface;

import android.graphics.Bitmap;

/**
 *  轻应用监听器。
 */
public interface LightAppListener<T> {

    public void onPageStarted(T view, String url, Bitmap favicon);

    public void onPageFinished(T view, String url);

}
