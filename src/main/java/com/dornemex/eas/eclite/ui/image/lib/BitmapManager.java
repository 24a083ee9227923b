/*
 * Declares an empty class with no members, annotated to suppress Android's HandlerLeak lint check.
 */
package com.dornemex.eas.eclite.ui.image.lib;

import android.annotation.SuppressLint;

@SuppressLint("HandlerLeak")
public class BitmapManager {
}
