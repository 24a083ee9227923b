/*
 * Decides, each time its broadcast arrives, whether the current minute matches a configured
 * start-of-work or end-of-work sign reminder. If it does, it opens a reminder dialog and posts a
 * notification. A reminder fires only when the current HH:mm equals the stored time, today's day
 * number appears in the stored day string, that reminder is switched on, and no sign was recorded
 * within two hours either side. stopSignReminder cancels the alarm that delivers this broadcast by
 * rebuilding a matching PendingIntent.
 */
package com.melvenix.android.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.ui.activity.MobileSignReminderDialog;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.client.R;

import java.util.Calendar;

public class SignRemind_Receiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		Calendar calendar = Calendar.getInstance();
		// Calendar numbers the days from Sunday as 1 to Saturday as 7, and the day test is a
		// substring match: with a stored string of 23456, Monday gives 2 and matches, while Sunday
		// gives 1 and does not.
		String currentDayNumber = String.valueOf(calendar
				.get(Calendar.DAY_OF_WEEK));
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		calendar.get(Calendar.SECOND);

		long time = calendar.getTimeInMillis();
		long lastSignTime = UserPrefs.ms_getLastSignTime();

		boolean isInTwoHour = false;

		// The window is two hours, 7,200,000 ms, in either direction. A last sign at 08:30 and a
		// check at 09:00 differ by 1,800,000 ms, so both reminders are held back.
		if (Math.abs(lastSignTime - time) - 60 * 60 * 1000 * 2 < 0) {
			isInTwoHour = true;
		}

		String currentTime = formatTime(hour, minute);
		String remindDays = UserPrefs.ms_getDaysNumber();
		String startworkRemindTime = UserPrefs.ms_getStartworkTime();
		String endtworkRemindTime = UserPrefs.ms_getEndworkTime();
		boolean isStartworkOn = UserPrefs.ms_isStartworkOn();
		boolean isEndworkOn = UserPrefs.ms_isEndworkOn();

		// Both flags need an exact minute match, so the broadcast has to arrive within the
		// reminder minute; a run at 09:01 misses a 09:00 reminder.
		boolean flag_start = !isInTwoHour && isStartworkOn
				&& startworkRemindTime != null
				&& startworkRemindTime.equals(currentTime)
				&& remindDays != null && remindDays.contains(currentDayNumber);
		boolean flag_end = !isInTwoHour && isEndworkOn
				&& endtworkRemindTime != null
				&& endtworkRemindTime.equals(currentTime)
				&& remindDays != null && remindDays.contains(currentDayNumber);

		// 上下班提醒框，与通知一起
		if (flag_start || flag_end) {
			// NEW_TASK is needed to start an activity from a receiver context. The extra names
			// which reminder fired and prefers start when both match.
			context.startActivity(new Intent(context, MobileSignReminderDialog.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
					.putExtra("TIME_TO_SIGN", flag_start ? "isStartworkTime" : "isEndworkTime"));
		}

		if (flag_start) {
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent notification_intent = new Intent(context,
					HomeMainFragmentActivity.class);
			notification_intent.putExtra(
					"NOTIFICATION_TARGET_TYPE", "MS");
			// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier matching pending
			// intent. Both reminders post under notification id 4403, so a later reminder replaces
			// an earlier notification.
			PendingIntent contentIntent = PendingIntent.getActivity(context,
					0, notification_intent, PendingIntent.FLAG_CANCEL_CURRENT);

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
				mBuilder.setLargeIcon(BitmapFactory.decodeResource( context.getResources(),	R.drawable.notif_icon))
				.setSmallIcon(R.drawable.notif_icon,(int)(100))               
				.setContentTitle(context.getText(com.melvenix.lib.R.string.app_name) + context.getResources().getString(R.string.mobile_sign))
				.setContentText(context.getResources().getString(R.string.mobileSign_startWork_hint))
				.setContentIntent(contentIntent);
				notificationManager.notify(4403, mBuilder.build());
		}
		
		if (flag_end) {
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent notification_intent = new Intent(context,
					HomeMainFragmentActivity.class);
			notification_intent.putExtra(
					"NOTIFICATION_TARGET_TYPE", "MS");
			PendingIntent contentIntent = PendingIntent.getActivity(context,
					0, notification_intent, PendingIntent.FLAG_CANCEL_CURRENT);

			Notification notification = new Notification();
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.icon = R.drawable.notif_icon;
			notification.tickerText = context.getText(com.melvenix.lib.R.string.app_name)
					+ context.getResources().getString(R.string.mobile_sign);
			notification.defaults = Notification.DEFAULT_SOUND;
			
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
				// Same notification as the start reminder, except that it carries the end-of-work
				// hint text.
				mBuilder.setLargeIcon(BitmapFactory.decodeResource( context.getResources(),	R.drawable.notif_icon))
				.setSmallIcon(R.drawable.notif_icon,(int)(100))               
				.setContentTitle(context.getText(com.melvenix.lib.R.string.app_name) + context.getResources().getString(R.string.mobile_sign))
				.setContentText(context.getResources().getString(R.string.mobileSign_endWork_hint))
				.setContentIntent(contentIntent);
				notificationManager.notify(4403, mBuilder.build());
		}
	}

	/**
	 * Zero-pads both parts to match the stored reminder times; 9 and 5 become 09:05.
	 */
	private String formatTime(int hour, int minute) {
		String _hour = hour < 10 ? ("0" + hour) : String.valueOf(hour);
		String _minute = minute < 10 ? ("0" + minute) : String.valueOf(minute);
		return _hour + ":" + _minute;
	}

	/**
	 * 停止定时服务
	 */
	public static void stopSignReminder(Context cxt) {

		// Cancelling works only for an alarm set with an equal intent: the same receiver class and
		// request code 0.
		AlarmManager am = (AlarmManager) cxt
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(cxt, SignRemind_Receiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(cxt, 0, intent, 0);

		am.cancel(pi);

	}

}
