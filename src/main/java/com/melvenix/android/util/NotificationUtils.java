/*
 * Posts and removes status-bar notifications through NotificationManager, each built with
 * NotificationCompat.Builder and opening an activity when tapped. Activity notifications are keyed
 * by the caller's request code. The short status message uses one fixed id that both the delayed
 * auto-cancel thread and cancelStatusNotification target, so only one status message is visible at
 * a time.
 */
package com.melvenix.android.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.client.R;

/**
 * @Title: NotificationUtils.java
 * 
 * @Package com.melvenix.android.util
 * 
 * @Description: 客户端通知工具类
 * 
 * 
 */
public class NotificationUtils {
    /**
     * Posting again under this id replaces the earlier status message instead of stacking a second
     * one.
     */
    private static int       notification_id  = 87654321;
    public static int       notification4push_id = 88654321;
    public static int cacheNotiCount = 0;

    /**
     * @Title: sendActivityNotification
     * 
     * @Description: 更新Activity通知
     * 
     * @param context
     * @param reqCode
     * @param n
     * @param intent
     * @param info
     * @param operation
     * 
     * @return void
     */
    public static void sendActivityNotification(Context context, int reqCode,
            Notification n, Intent intent, String info, String operation) {
        // A null notification means nothing is posted; the notification actually shown is built
        // fresh below from info and operation.
        if (n != null) {
            NotificationManager nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // reqCode is both the PendingIntent request code and the notification id, so
            // cancelNotification with the same reqCode removes it, and a repeat call replaces it.
            PendingIntent pi = PendingIntent.getActivity(context, reqCode,
                    intent, 0);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.notif_icon))
                    .setSmallIcon(R.drawable.notif_icon, 100).setContentTitle(info)
                    .setContentText(operation).setContentIntent(pi);
            nm.notify(reqCode, builder.build());

        }
    }

    /**
     * @Title: cancelNotification
     * 
     * @Description: 取消指定id的通知
     * 
     * @param reqCode
     * 
     * @return void
     */
    public static void cancelNotification(Context context, int reqCode) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(reqCode);
    }

    /**
     * @Title: showNotification
     * 
     * @Description: 在通知栏显示消息
     * 
     * @param tickertext
     *        消息内容
     * @param autoCancel
     *        true为自动清除 false为回调中清除
     * 
     * @return void
     */
    public static void showNotification(
            final NotificationManager nm, 
            final Context cx,
            Intent intent, 
            int icon, 
            String tickertext,
            boolean autoCancel) {
        
        // Title and body show the same text; the icon argument becomes only the large icon, while
        // the small icon stays notif_icon.
        String title = tickertext;// 通知标题
        String content = tickertext;// 通知内容
        
        Notification n = new Notification(icon, tickertext,System.currentTimeMillis());
        PendingIntent pt = PendingIntent.getActivity(cx, 0, intent, 0);
        
        NotificationCompat.Builder builder = new NotificationCompat.Builder(cx);
        builder.setLargeIcon(BitmapFactory.decodeResource(cx.getResources(), icon))
                    .setSmallIcon(R.drawable.notif_icon, 100)
                                    .setContentTitle(title).setContentText(content).setContentIntent(pt);
        nm.notify(notification_id, builder.build());
        // With autoCancel, a background thread waits 3 seconds, removes the message and broadcasts
        // melvenix.status.mode.reply; because the id is shared, a newer status message posted
        // within those 3 seconds is removed as well.
        if (autoCancel) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(3 * 1000);
                        nm.cancel(notification_id);
                        MelvenixApplication.getContext().sendBroadcast(new Intent("melvenix.status.mode.reply"));
                    } catch (Exception e) {
                        // 不能因为显示状态view而导致程序出错。
                    }

                }
            }).start();
        }
    }

    /**
     * @return void
     * @Description:取消显示的消息
     */
    public static void cancelStatusNotification() {
        // Uses the application context, so it can be called without an Activity at hand.
        cancelNotification(MelvenixApplication.getContext(), notification_id);
    }

}
