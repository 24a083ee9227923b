/*
 * Hides the navigation bar by setting a system UI visibility flag on the given decor view.
 */
package com.melvenix.android.util;

import android.view.View;

/**
 * 魅族 SmartBar：隐藏底部导航栏
 */
public class SmartBarUtils {

    public static void hide(View decorView) {
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
