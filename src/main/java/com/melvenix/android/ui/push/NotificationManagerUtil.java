/*
 * Builds and posts status-bar notifications through one NotificationManager that is fetched on
 * first use. Both showPushNotification overloads build a notification that opens
 * HomeMainFragmentActivity with the message as an extra. Both also record the arrival time in
 * RuntimeConfig.pushReceiverTime, which the PushMessage overload uses to mute bursts. The
 * BaiduPushMessage overload instead takes vibrate and sound from user prefs and a quiet-hours
 * window tested by isInterpetTime. The Baidu and common variants post under id Integer.MAX_VALUE,
 * so each replaces the last and cancelIconOnStatus removes it.
 */
package com.melvenix.android.ui.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.BaiduPushMessage;
import com.melvenix.android.domain.PushMessage;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.util.DateUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.ui.EContactApplication;
import com.dornemex.eas.eclite.ui.utils.DateUtil;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

import java.util.Date;

public class NotificationManagerUtil {

    /**
     * Shared by every method here and taken from the application context, so any caller's context
     * works.
     */
    private static NotificationManager nm;
    
    public static NotificationManager getNotificationManager() {
        
        if (nm == null) {
            nm = (NotificationManager) EContactApplication.getInstance().getApplicationContext().getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        }
        return nm;
    }
    
    private static Notification notification;
    
    /**
     * Returns one shared instance whose flags are rewritten on every call. With the status icon
     * enabled, ongoing and no-clear are ORed in. Otherwise all flags are replaced by auto-cancel,
     * which also drops those two.
     */
    public static Notification getNotification() {
        if (notification == null) {
            notification = new Notification();
        }
        
        if (Cache.isEnableShowIconStatus()) {
            
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            
            notification.flags |= Notification.FLAG_NO_CLEAR;
            
            
        } else {
            notification.flags = Notification.FLAG_AUTO_CANCEL;
        }
        
        return notification;
    }
    
    
    
    public static void cancelIconOnStatus() {
        // Removes whatever the Baidu push or the common notification last posted, since both use
        // this id.
        getNotificationManager().cancel(Integer.MAX_VALUE);
    }
    
    public static void showPushNotification(Context context, BaiduPushMessage bpm, boolean sound) {
        long currentTime = System.currentTimeMillis();
        long pushReceiverTime = RuntimeConfig.pushReceiverTime;
        // Overwrites the shared timestamp, so Baidu pushes also count toward the 5-second mute
        // window of the PushMessage overload.
        RuntimeConfig.pushReceiverTime = currentTime;

        // 点击通知打开的activity
        Intent intent = new Intent();
        intent.setClass(context, HomeMainFragmentActivity.class);
        intent.putExtra("NOTIFICATION_BAIDU_PUSH_MESSAGE", bpm);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("emp" + ShellContextParamsModule.getInstance().getAppClientID() + "://embeded"));

        Bundle bundle = new Bundle();
        intent.putExtras(bundle);

        // Request code 0 with FLAG_UPDATE_CURRENT replaces the extras of an existing matching
        // PendingIntent, so an earlier notification also opens the newest message.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        Bitmap bm;
        if(bpm.isXTMessage()) {
            bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.notif_push_large_icon);
        }
        else {
            bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.notif_push_large_icon);
        }
        
        // Level 100 selects the matching entry if the small icon is a level-list drawable.
        builder.setLargeIcon(bm)
        .setSmallIcon(R.drawable.notif_icon, 100)
        .setTicker(bpm.content)
        .setContentTitle(context.getString(R.string.push_content))
        .setContentText(bpm.content)
        .setContentIntent(pIntent);
        
        // String comparison in isInterpetTime works only if this is zero-padded 24-hour time, as
        // the HH:mm form is.
        String curDate = DateUtil.date2String(new Date(), DateUtils.DATE_FORMAT_Hm);
        
        // With receiving off, or inside quiet hours while quiet mode is on, the notification is
        // still posted, just with no sound or vibration.
        if(UserPrefs.getReceiverMsg()
                && (!UserPrefs.getEnableInterpetMode() || !isInterpetTime(curDate))) {
            int defaults = 0;
            if(UserPrefs.getVibratesNoteMsg()) {
                defaults |= Notification.DEFAULT_VIBRATE;
            }
            if(UserPrefs.getVoiceNoteMsg()) {
                defaults |= Notification.DEFAULT_SOUND;
            }
            if(defaults != 0) {
                builder.setDefaults(defaults);
            }
        }

        Notification notif = builder.build();
        // Set after build so the notification's icon field holds this drawable.
        notif.icon = R.drawable.notif_icon;
        getNotificationManager().notify(Integer.MAX_VALUE, notif);

    }

    /**
     * curDate（HH:mm）是否在免打扰时段内；开始时间晚于结束时间时，时段跨过午夜
     */
    static boolean isInterpetTime(String curDate) {
        String start = UserPrefs.getInterpetModeStartTime();
        String end = UserPrefs.getInterpetModeEndTime();
        // Example with start 22:00 and end 07:00: start sorts after end, so the window wraps
        // midnight. 23:30 and 06:59 count as quiet, while 12:00 does not. Bounds are exclusive, so
        // 22:00 itself is not quiet. If start equals end, the first branch can never be true.
        return start.compareTo(end) <= 0
                ? curDate.compareTo(end) < 0 && curDate.compareTo(start) > 0
                : curDate.compareTo(end) < 0 || curDate.compareTo(start) > 0;
    }

    public static void showCommmonNotification(Context context, int icon, String content, Intent intent, Uri uri) {

        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        // Starts with vibration only and no sound; the branch below adds the sound.
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), icon))
                .setSmallIcon(R.drawable.notify_small_icon)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setSound(null)
                .setTicker(content)
                .setContentTitle(context.getString(R.string.push_content))
                .setContentText(content)
                .setContentIntent(pIntent);
        
        // A given uri plays instead of the default sound and keeps the vibration. Without one, the
        // default sound, vibration and notification ringtone are all set.
        if (uri != null) {
            builder.setSound(uri);
        } else {
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
            builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }

        Notification notif = builder.build();
        
        getNotificationManager().notify(Integer.MAX_VALUE, notif);
    }
    
    public static void showPushNotification(Context context, PushMessage pm, int notificationId, boolean sound) {

        long currentTime = System.currentTimeMillis();
        long lastTime = RuntimeConfig.pushReceiverTime;
        RuntimeConfig.pushReceiverTime = currentTime;

        // 点击通知打开的activity
        Intent intent = new Intent();
        intent.setClass(context, HomeMainFragmentActivity.class);
        intent.putExtra("NOTIFICATION_BAIDU_PUSH_MESSAGE", pm);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("emp" + 10201 + "://embeded"));

        Bundle bundle = new Bundle();
        intent.putExtras(bundle);

        // Using notificationId as the request code keeps a separate PendingIntent, with its own
        // message extra, for each id.
        PendingIntent pIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        
        Bitmap bm;
        if(pm.isXTMessage()) {
            bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.notif_push_large_icon);
        }
        else {
            bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.notif_large_icon);
        }
        builder.setLargeIcon(bm)
                .setSmallIcon(R.drawable.notify_small_icon)
                .setDefaults(0)  // 先不震动和声音
                .setSound(null)
                .setTicker(pm.content)
                .setContentTitle(context.getString(R.string.push_content))
                .setContentText(pm.content)
                .setContentIntent(pIntent);
        
        if (sound) {
            // Example: last push at 10000 ms and this one at 14000 ms gives a 4000 ms gap, so it
            // stays silent; at 16000 ms it sounds. The timestamp updates even for muted pushes, so
            // a push every 3 s stays silent.
            if (currentTime - lastTime > 5 * 1000) {  // 5秒钟内不弹出声音
                builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }
        }

        Notification notif = builder.build();
        // Reusing an id replaces that notification; different ids stack.
        getNotificationManager().notify(notificationId, notif);
    }
}
