/*
 * Shows short or long toasts from a string or resource id, silently skipping a null context and,
 * for string messages, a null message.
 */
package com.melvenix.android.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 提示
 */
public class ToastUtils {

    public static void showMessage(Context context, String message) {
        showMessage(context, message, Toast.LENGTH_SHORT);
    }

    /** duration: 0 短时，1 长时（同 Toast.LENGTH_*） */
    public static void showMessage(Context context, String message, int duration) {
        if (context == null || message == null) {
            return;
        }
        Toast.makeText(context, message, duration).show();
    }

    public static void showMessage(Context context, int resId) {
        showMessage(context, resId, Toast.LENGTH_SHORT);
    }

    public static void showMessage(Context context, int resId, int duration) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, resId, duration).show();
    }

    /** 网络相关的提示，放在屏幕中间 */
    public static void show_net_prompt(Context context, String message) {
        // Unlike showMessage, a null message is not filtered here.
        if (context == null) {
            return;
        }
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        // Centered with zero offsets instead of the default position.
        toast.setGravity(android.view.Gravity.CENTER, 0, 0);
        toast.show();
    }
}
