/*
 * Sets a number on the app icon by broadcasting an APPLICATION_MESSAGE_UPDATE intent that names
 * the component for cls and the text to show. A null context is logged and skipped, and any
 * exception, including one from a null cls, is only logged.
 */
package com.melvenix.android.ui.fragment;

import android.content.Context;
import android.content.Intent;

import com.dornemex.eas.eclite.ui.utils.LogUtil;

public class AddIconBadge {
    public static void xiaoMiIconBadge(Context context, java.lang.Class<?> cls,
                                        int msgCount) {
        if (context == null) {
            LogUtil.d("AddIconBadge", "xiaoMiIconBadge context == null");
            return;
        }

        try {
            Intent localIntent = new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE");

            //这里需要指定具体的类名
            localIntent.putExtra("android.intent.extra.update_application_component_name", context.getPackageName() + "/" + cls.getName());

            //要显示的数字
            String text = "";
            // A count of 0 or less clears the text, 1 to 99 shows as is, and anything larger shows
            // 99+, so 150 becomes 99+.
            if (msgCount <= 0) {
                text = "";
            } else {
                if (msgCount > 99) {
                    text = "99+";
                } else {
                    text = String.valueOf(msgCount);
                }
            }
            localIntent.putExtra("android.intent.extra.update_application_message_text", text);
            context.sendBroadcast(localIntent);
        } catch (Exception e) {
            LogUtil.d("AddIconBadge", "xiaoMiIconBadge 异常");
        }
    }
}
