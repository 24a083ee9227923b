/*
 * Writes the app's marks into the Android calendar provider and opens the device calendar app.
 * Events go into a calendar owned by a fixed owner account, which checkCalendarAccount creates
 * through a sync-adapter insert when it is missing. insertCalendarReturnId adds the event and a
 * reminder row. The Task methods run this provider work inside
 * TaskManager.runInConcurrentTaskManager and then store the event id on the MarkInfo through
 * TagRingCacheItem and TagDataHelper. gotoCalendar and gotoCreateCalendar first try a fixed stock
 * calendar component; if that throws, they look up a package and class pair that is cached in
 * AppPrefs. The time helpers suggest start and end times and change the Calendar they are given.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.text.TextUtils;
import android.view.View;

import com.melvenix.android.dailog.MyDialogBase;
import com.melvenix.android.dao.TagDataHelper;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.domain.CalendarModel;
import com.melvenix.android.domain.MarkInfo;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.TagRingCacheItem;
import com.dornemex.eas.eclite.support.lib.DialogFactory;

import java.util.Calendar;
import java.util.TimeZone;

public class CalendarUtils {
	
	/**
	 * Search strings passed to DeviceTool.getPkgNameByParkStr when AppPrefs holds no calendar
	 * package and class yet.
	 */
	private static final String CALENDAR_PARKCLASSNAME = "EditEvent";
	private static final String CALENDAR_PARKSTR = ".calendar";
	
	/**
	 * Raw provider URIs for the calendars, events and reminders tables; every query and insert in
	 * this class goes through these strings.
	 */
	public static final String calanderURL = "content://com.android.calendar/calendars";
	public static final String calanderEventURL = "content://com.android.calendar/events";
	public static final String calanderRemiderURL = "content://com.android.calendar/reminders";

	/**
	 * The context is not used; the result depends only on the platform being API 14 or newer,
	 * where CalendarContract exists.
	 */
	public static boolean isCanUseCalendar(Context context){
		return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
	
	/**
	 * The owner account string here must match the one used in insertCalendarReturnId. If they
	 * differ, the calendar is created under one key and looked up under another, so the insert
	 * returns null.
	 */
	public static void checkCalendarAccount(Context context){
		if(!hasCalendarAccount(context, "owner@calendar.example")){
			initCalendars(context, "owner@calendar.example", "Agenda", "owner@calendar.example", "Agenda", R.color.high_text_color);
		}
	}
	
	/**
	 * Calendar rows can only be created by a sync adapter, so the insert URI carries
	 * CALLER_IS_SYNCADAPTER plus the same account name and type that are stored in the row. The
	 * calendar is visible, synced, owner-level and uses the device's default time zone.
	 */
	public static void initCalendars(Context context, String ownerAccount, String name, String accountName, String calendarDisplayName, int calendarColor){
		TimeZone timeZone  = TimeZone.getDefault();
		ContentValues value = new ContentValues(); 
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, ownerAccount);  
        value.put(CalendarContract.Calendars.NAME, name);  
        value.put(CalendarContract.Calendars.ACCOUNT_NAME, accountName);  
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, "com.android.exchange");  
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, calendarDisplayName);  
        value.put(CalendarContract.Calendars.VISIBLE, 1);  
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, calendarColor);  
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.CalendarEntity.CAL_ACCESS_OWNER);  
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);  
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());  
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);  
  
        Uri calendarUri = Uri.parse(CalendarUtils.calanderURL);  
        calendarUri = calendarUri.buildUpon()  
                .appendQueryParameter(android.provider.CalendarContract.CALLER_IS_SYNCADAPTER,"true")  
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, accountName)  
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, "com.android.exchange")  
                .build();  
  
        // The returned URI is ignored. If the insert fails, the later getCalendarAccountId lookup
        // finds nothing and returns null.
        context.getContentResolver().insert(calendarUri, value);  
	}
	
	
	/**
	 * Returns the _ID of the first calendar row whose OWNER_ACCOUNT matches. A null ownerAccount
	 * drops the filter, so it returns the first calendar of any account.
	 */
	public static String getCalendarAccountId(Context context,
			String ownerAccount) {
		String accountID = null;
		Cursor cursor = null;
		String selection = null;
		String[] args = null;
		if (ownerAccount != null) {
			selection = CalendarContract.Calendars.OWNER_ACCOUNT + "=?";
			args = new String[] { ownerAccount };
		}
		try {
			cursor = context.getContentResolver().query(Uri.parse(CalendarUtils.calanderURL),
					null, selection, args, null);
			// A null cursor, as when permission is missing, throws here; the empty catch then
			// turns that into a null result.
			if (cursor.moveToFirst()) {
				accountID = cursor.getString(cursor
						.getColumnIndex(CalendarContract.Calendars._ID));
			}
		} catch (Exception e) {
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return accountID;
	}
	
	/**
	 * True if at least one calendar row has this owner. Any error, including a permission failure,
	 * yields false, which makes checkCalendarAccount attempt a create.
	 */
	public static boolean hasCalendarAccount(Context context,
			String ownerAccount) {
		boolean hasAccount = false;
		Cursor cursor = null;
		String selection = CalendarContract.Calendars.OWNER_ACCOUNT + "=?";
		String[] args = { ownerAccount };
		try {
			cursor = context.getContentResolver().query(Uri.parse(CalendarUtils.calanderURL),
					null, selection, args, null);
			if (cursor.moveToFirst()) {
				hasAccount = true;
			}
		} catch (Exception e) {
			
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return hasAccount;
	}
	
	/**
	 * @return 返回新插入的日历id
	 */
	public static String insertCalendarReturnId(Context context,CalendarModel cal) {
		// Ensures the app's calendar exists and resolves its id before writing; a null model or a
		// calendar that cannot be found returns null with nothing inserted.
		if (cal == null) {
			return null;
		}
		checkCalendarAccount(context);
		String accountId = getCalendarAccountId(context, "owner@calendar.example");
		if (accountId == null) {
			return null;
		}
		ContentValues event = new ContentValues();
		event.put("title", cal.title);
		event.put("description", cal.description);
		event.put("calendar_id", Long.parseLong(accountId));
		event.put("eventLocation", cal.location);
		event.put("dtstart", cal.startTime);
		event.put("dtend", cal.endTime);
		event.put("hasAlarm", cal.hasAlarm);
		event.put("allDay", cal.allDay);
		// The event time zone is fixed to GMT+8, while initCalendars and gotoCreateCalendar use
		// the device default zone.
		event.put("eventTimezone", "GMT+8");
		Uri newEvent = context.getContentResolver().insert(
				Uri.parse(calanderEventURL), event); // 添加事件

		// The last path segment of the inserted event URI is its row id; for example,
		// .../events/42 gives 42. That id links the reminder and is returned as the result.
		long calanderEventID = Long.parseLong(newEvent.getLastPathSegment());

		ContentValues values = new ContentValues();
		values.put("event_id", calanderEventID);
		// When reminderMinutes is zero or negative, the reminder row is inserted with event_id
		// alone.
		if(cal.reminderMinutes > 0){
			values.put("minutes", cal.reminderMinutes); // 提前多少分钟有提示
		}
		
		context.getContentResolver().insert(Uri.parse(calanderRemiderURL), values);
		
		return newEvent.getLastPathSegment();
	}
	
	/**
	 * Works as a permission probe. It is true only when a calendars query returns at least one
	 * row; a null cursor, an empty table or an exception gives false, so a device with access but
	 * no calendars also reports false.
	 */
	public static boolean checkCalendarPermission(Context context){
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(Uri.parse(CalendarUtils.calanderURL),
					null, null, null, null);
			if(cursor == null){
				return false;
			}
			if (cursor.moveToFirst()) {
				return true;
			}
		} catch (Exception e) {
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return false;
	}
	
	/**
	 * Takes the event with the largest _id, read by sorting _id DESC and reading the first row, as
	 * the one to link to markInfo. The calendarId field is written in run and read in success,
	 * which finishes the activity only when an id was found.
	 */
	public static void getCalanderLastIdThenInsertLocalTag(final Context context,final MarkInfo markInfo){
		TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<String>() {
			
			String calendarId = null;
			
			@Override
			public void success(String data) {
				if(calendarId!=null){
					ActivityIntentTools.finishActivity(context);
				}
			}
			
			@Override
			public void run(String data) throws AbsException {
				Cursor cursor = null;
				try {
					cursor = context.getContentResolver().query(Uri.parse(CalendarUtils.calanderEventURL),
							new String[] { "_id" }, null, null, "_id DESC");

					if (cursor != null) {
						if (cursor.moveToFirst()) {
							calendarId = cursor.getString(0);
						}
					}
				} catch (Exception e) {

				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
				
				if(calendarId!=null){
					// The tag cache and the stored MarkInfo both receive the same event id, so
					// readers of either see the link.
					TagRingCacheItem.update(markInfo.tagId, calendarId);
					// 创建记录
					TagDataHelper dataHelper = new TagDataHelper(context, "");
					markInfo.calendarId = calendarId;
					dataHelper.update(markInfo);
				}
			}
			
			@Override
			public void fail(String data, AbsException exception) {
			}
		});
	}
	
	/**
	 * Returns {package, class}. Cached AppPrefs values are used only when both are non-empty;
	 * otherwise DeviceTool is searched and only a two-element result is cached. The returned array
	 * may be null, and callers check only for null.
	 */
	public static String[] getCalendarPkgName(Context context) {
		String packName = AppPrefs.getSystemCalendarPkgName();
		String className = AppPrefs.getSystemCalendarCreateClassName();
		
		if (TextUtils.isEmpty(packName) || TextUtils.isEmpty(className)) {
			//用户没有使用过日历
			String[] packageName = DeviceTool.getPkgNameByParkStr(context,CALENDAR_PARKSTR, CALENDAR_PARKCLASSNAME);
			if (packageName != null && packageName.length == 2) {
				packName = packageName[0];
				className = packageName[1];
				AppPrefs.setSystemCalendarPkgName(packName);
				AppPrefs.setSystemCalendarCreateClassName(className);
			}
			return packageName;
		} else {

			String[] packageName = new String[] { packName, className };
			return packageName;
		}
	}

	public static void gotoCalendar(final Context context) {

		try {
			Intent intent = new Intent();
			intent.setComponent(new ComponentName("com.android.calendar",
					"com.android.calendar.event.EditEventActivity"));
			// 下面的设置会覆盖上面的组件
			intent.setComponent(new ComponentName("com.android.calendar",
					"com.android.calendar.LaunchActivity"));
			// Any exception from launching the fixed component, such as the stock calendar being
			// absent, falls through to the package lookup below.
			context.startActivity(intent);
			
		} catch (Exception e) {
			
			// The loading dialog shown here is dismissed in both success and fail, so every
			// outcome of the lookup task clears it.
			LoadingDialog.getInstance().showLoading(context, "请稍候...");
			
			TaskManager.runInConcurrentTaskManager(null,new TaskManager.TaskRunnable<String>() {
				
				String[] pkgAndClassName = null;
				
				@Override
				public void success(String data) {
					
					LoadingDialog.getInstance().dismissLoading();
					Intent intent = new Intent();
					if(pkgAndClassName!=null){
						try {
							// Only the package name is used here; the activity is package +
							// ".LaunchActivity", and the class found by the lookup is ignored.
							intent.setComponent(new ComponentName(pkgAndClassName[0],pkgAndClassName[0] + ".LaunchActivity"));
							context.startActivity(intent);
						} catch (Exception e) {
							ToastUtils.showMessage(context, R.string.open_calendar_error_tip);
							// 动态获取包名，但是跳转不成功的时候
							AppPrefs.setSystemCalendarPkgName(null);
						}
					}else{
						ToastUtils.showMessage(context, R.string.open_calendar_error_tip);
					}
				}
				
				@Override
				public void run(String data) throws AbsException {
					pkgAndClassName = getCalendarPkgName(context);
				}
				
				@Override
				public void fail(String data, AbsException exception) {
					LoadingDialog.getInstance().dismissLoading();
				}
			});
		}

	}
	
	/**
	 * Sends an ACTION_INSERT to the calendar editor with extras from cal. CALENDAR_ID is fixed to
	 * 1, and begin and end are sent only when positive so the editor picks its own defaults
	 * otherwise. The int flags hasAlarm and allDay become true only when equal to 1.
	 */
	public static void gotoCreateCalendar(final Activity activity,final CalendarModel cal,final int requestCode){
		try {
			
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_INSERT);
			intent.setComponent(new ComponentName("com.android.calendar",
					"com.android.calendar.event.EditEventActivity"));
			
			intent.putExtra(Events.TITLE, cal.title);
			intent.putExtra(Events.DESCRIPTION, cal.description);
			intent.putExtra(Events.CALENDAR_ID, 1);
			intent.putExtra(Events.EVENT_LOCATION, cal.location);
			if(cal.startTime>0){
				intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, cal.startTime);
			}
			if(cal.endTime>0){
				intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, cal.endTime);
			}
			intent.putExtra(Events.CALENDAR_TIME_ZONE,TimeZone.getDefault().getID());
			intent.putExtra(Events.HAS_ALARM, cal.hasAlarm==1);
			intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, cal.allDay==1);  
			
			activity.startActivityForResult(intent, requestCode);
			
		} catch (Exception e) {
			
			LoadingDialog.getInstance().showLoading(activity, "请稍候...");
			
			TaskManager.runInConcurrentTaskManager(null,new TaskManager.TaskRunnable<String>() {
				
				String[] pkgAndClassName = null;
				
				@Override
				public void success(String data) {
					
					LoadingDialog.getInstance().dismissLoading();
					
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_INSERT);
					
					if(pkgAndClassName!=null){
						
						try {
							// The fallback uses both the cached package and class, and unlike the
							// first attempt it sends no time zone extra.
							intent.setComponent(new ComponentName(pkgAndClassName[0],pkgAndClassName[1]));
							intent.putExtra(Events.TITLE, cal.title);
							intent.putExtra(Events.DESCRIPTION, cal.description);
							intent.putExtra(Events.CALENDAR_ID, 1);
							intent.putExtra(Events.EVENT_LOCATION, cal.location);
							if(cal.startTime>0){
								intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, cal.startTime);
							}
							if(cal.endTime>0){
								intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, cal.endTime);
							}
							intent.putExtra(Events.HAS_ALARM, cal.hasAlarm==1);
							intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, cal.allDay==1);  
							
							activity.startActivityForResult(intent, requestCode);
							
						} catch (Exception e) {
							// Clearing the package name makes TextUtils.isEmpty true next time, so
							// getCalendarPkgName rescans instead of reusing a pair that failed.
							ToastUtils.showMessage(activity, R.string.open_calendar_error_tip);
							// 动态获取包名，但是跳转不成功的时候
							AppPrefs.setSystemCalendarPkgName(null);
						}	
						
					}else{
						ToastUtils.showMessage(activity, R.string.open_calendar_error_tip);
					}
				}
				
				@Override
				public void run(String data) throws AbsException {
					pkgAndClassName = getCalendarPkgName(activity);
				}
				
				@Override
				public void fail(String data, AbsException exception) {
					LoadingDialog.getInstance().dismissLoading();
				}
			});
		}

	}
	
	/**
	 * Adds one hour in milliseconds (60*60*1000 = 3,600,000); for example, a start of 0 gives
	 * 3,600,000.
	 */
	public static long getCalendarEndTime(long startTime){
		startTime+=60*60*1000;
		return startTime;
	}
	
	/**
	 * Moves the passed Calendar itself forward one hour, so the caller's object changes too; null
	 * gives -1.
	 */
	public static long getCalendarEndTime(Calendar calendar){
		if(calendar==null){
			return -1;
		}
		calendar.add(Calendar.HOUR_OF_DAY, 1);
		return calendar.getTimeInMillis();
	}
	
	/**
	 * True from 21:00 on, or from 20:30 on. This matches the cases where getAfterCalendarStartTime
	 * lands on the next day: 20:29 gives 23:30 the same day and false, while 20:30 gives 00:00 the
	 * next day and true.
	 */
	public static boolean isWillTurnDay(Calendar calendar){
		
		if(calendar==null){
			return false;
		}
		
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		
		if(minute>=30){
			if(hour>=20){
				return true;
			}else{
				return false;
			}
		}else{
			if(hour>=21){
				return true;
			}else{
				return false;
			}
		}
	}
	
	/**
	 * Moves the Calendar 3.5 to 4 hours ahead onto a half-hour mark: 14:10 becomes 17:30 and 14:45
	 * becomes 18:00. Seconds and milliseconds are left as they were.
	 */
	public static long getAfterCalendarStartTime(Calendar calendar){
		if(calendar==null){
			return -1;
		}
		
		int minute = calendar.get(Calendar.MINUTE);
		
		if(minute>=30){
			calendar.add(Calendar.HOUR_OF_DAY, 4);
			calendar.set(Calendar.MINUTE, 0);
		}else{
			calendar.add(Calendar.HOUR_OF_DAY, 3);
			calendar.set(Calendar.MINUTE, 30);
		}
		return calendar.getTimeInMillis();
	}
	
	/**
	 * Next day at 08:00, changing the passed Calendar; seconds and milliseconds are kept.
	 */
	public static long getTomorrowCalendarStartTime(Calendar calendar){
		if(calendar==null){
			return -1;
		}
		
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 8);
		calendar.set(Calendar.MINUTE, 0);
		
		return calendar.getTimeInMillis();
	}
	
	public static long getNextWeekCalendarStartTime(Calendar calendar){
		if(calendar==null){
			return -1;
		}

		// Setting DAY_OF_WEEK moves to Monday within the current week as defined by the Calendar's
		// first day of week, and 7 days are then added. On a Sunday with Sunday-first weeks this
		// gives Monday 8 days later; with Monday-first weeks it gives the next day.
		calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
		calendar.add(Calendar.DATE, 7);
		calendar.set(Calendar.HOUR_OF_DAY, 8);
		calendar.set(Calendar.MINUTE, 0);
		
		return calendar.getTimeInMillis();
	}
	
	/**
	 * 用已有的日历id更新本地标记
	 */
	public static void insertLocalTagTask(final Context context,final MarkInfo markInfo,final String calendarId){
		// Unlike getCalanderLastIdThenInsertLocalTag, success finishes the activity even when
		// calendarId is null and nothing was stored.
		TaskManager.runInConcurrentTaskManager(null,new TaskManager.TaskRunnable<String>() {
			
			@Override
			public void success(String data) {
				ActivityIntentTools.finishActivity(context);
			}
			
			@Override
			public void run(String data) throws AbsException {
				if(calendarId!=null){
					TagRingCacheItem.update(markInfo.tagId, calendarId);
					// 创建记录
					TagDataHelper dataHelper = new TagDataHelper(context, "");
					markInfo.calendarId = calendarId;
					dataHelper.update(markInfo);
				}
			}
			
			@Override
			public void fail(String data, AbsException exception) {
			}
		});
	}
	
	/**
	 * 插入日历事件
	 */
	public static void insertCalendarTask(final Activity mAct,final long startTime,final long endTime,final MarkInfo markInfo) {
		// A null markInfo returns at once, with no task, dialog or finish.
		if (markInfo == null) {
			return;
		}

		TaskManager.runInConcurrentTaskManager(null,new TaskManager.TaskRunnable<String>() {

			// Set by run from insertCalendarReturnId and read nowhere else; success shows the
			// dialog whether or not the insert produced an id.
			private String calendarId = null;

			@Override
			public void success(String data) {
				// Both buttons log the choice and finish the activity; the show button first opens
				// the calendar through gotoCalendar.
				DialogFactory.showMyDialog2Btn(mAct,mAct.getString(R.string.dialog_title_setcalendar), mAct.getString(R.string.dialog_tips_gotocalendar), mAct.getString(R.string.btn_dialog_cancel), new MyDialogBase.onBtnClickListener() {
					@Override
					public void onBtnClick(View view) {
						TrackUtil.traceEvent(mAct, "mark_set_alarm_alert", "cancel");
						ActivityIntentTools.finishActivity(mAct);
					}
				}, mAct.getString(R.string.btn_dialog_show), new MyDialogBase.onBtnClickListener() {
					
					@Override
					public void onBtnClick(View view) {
						TrackUtil.traceEvent(mAct, "mark_set_alarm_alert", "showCalendar");
						CalendarUtils.gotoCalendar(mAct);
						ActivityIntentTools.finishActivity(mAct);
					}
				});
			}

			@Override
			public void run(String data) throws AbsException {
				// The model's own times are replaced by the start and end passed to
				// insertCalendarTask.
				CalendarModel calendarModel = markInfo.changeToCalendarModel();
				calendarModel.startTime = startTime;
				calendarModel.endTime = endTime;
				
				calendarId = insertCalendarReturnId(mAct, calendarModel);

				if (calendarId != null) {
					TagRingCacheItem.update(markInfo.tagId, calendarId);
					// 创建记录
					TagDataHelper dataHelper = new TagDataHelper(mAct, "");
					markInfo.calendarId = calendarId;
					dataHelper.update(markInfo);
				}
			}

			@Override
			public void fail(String data, AbsException exception) {

			}
		});

	}
	
}
