/*
 * Lets the user attach a calendar reminder to the MarkInfo passed in the starting Intent. onCreate
 * checks calendar permissions. Without them it requests them and shows only a tip. With them it
 * fills three quick-choice rows and a custom row. A quick row computes start and end times and
 * inserts a calendar task directly. The custom row registers contentObserver on the calendar
 * events URI and then opens the calendar editor with request code 10. The observer stays
 * registered until onActivityResult for code 10 or onDestroy, and while registered a matching
 * change tags the newest event with markInfo.
 */
package com.melvenix.android.ui.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.melvenix.android.domain.CalendarModel;
import com.melvenix.android.domain.MarkInfo;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.view.SettingItemView;
import com.melvenix.android.util.CalendarUtils;
import com.melvenix.android.util.DateUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.client.R;

import java.util.Calendar;

public class SetCalendarActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Set in onCreate before any listener is attached, then used by onClick, onActivityResult and
     * onDestroy to register and unregister contentObserver.
     */
    private ContentResolver contentResolver;
    //设置标记的内容
    private MarkInfo markInfo = null;

    private SettingItemView itemAfter;
    private SettingItemView itemTomorrow;
    private SettingItemView itemNextWeek;
    private SettingItemView itemUserDefined;
    private TextView tipsPermissionView;

    /**
     * Captured once in onCreate and only in the permission-granted branch. It drives the times
     * shown on the rows, while onClick takes a fresh Calendar so inserts use the moment of the
     * click.
     */
    private Calendar mCalendar = null;
    /**
     * Both are overwritten by each quick-choice click. endTime is always derived from startTime
     * through CalendarUtils.getCalendarEndTime.
     */
    private long startTime;
    private long endTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_set_calendar);

        // finish() does not return early, so the rest of onCreate still builds the views even when
        // the extra is missing.
        initIntentData(getIntent());

        contentResolver = getContentResolver();

        itemAfter = (SettingItemView) findViewById(R.id.set_calendar_after);
        itemTomorrow = (SettingItemView) findViewById(R.id.set_calendar_tomorrow);
        itemNextWeek = (SettingItemView) findViewById(R.id.set_calendar_nextweek);
        itemUserDefined = (SettingItemView) findViewById(R.id.set_calendar_userdefined);
        tipsPermissionView = (TextView) findViewById(R.id.set_calendar_permission);

        tipsPermissionView.setText(getResources().getString(R.string.setcalendar_tips_permission, getString(com.melvenix.lib.R.string.app_name)));
        // All three checks must pass. Any failure shows the permission tip and hides the four
        // rows. Click listeners are only attached in the else branch, so a hidden row can never
        // reach onClick.
        if (!CalendarUtils.checkCalendarPermission(this)
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED
                ) {
            // Both requests share request code 1, one permission each.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CALENDAR}, 1);
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CALENDAR}, 1);
            tipsPermissionView.setVisibility(View.VISIBLE);
            itemAfter.setVisibility(View.GONE);
            itemTomorrow.setVisibility(View.GONE);
            itemNextWeek.setVisibility(View.GONE);
            itemUserDefined.setVisibility(View.GONE);
            itemAfter.setArrowStatus(View.GONE);
            itemTomorrow.setArrowStatus(View.GONE);
            itemNextWeek.setArrowStatus(View.GONE);
            itemUserDefined.setValueStatus(View.GONE);
        } else {
            tipsPermissionView.setVisibility(View.GONE);
            // Only these two rows are made visible here. itemTomorrow and itemNextWeek keep
            // whatever visibility the layout gives them.
            itemAfter.setVisibility(View.VISIBLE);
            itemUserDefined.setVisibility(View.VISIBLE);

            itemAfter.setOnClickListener(this);
            itemTomorrow.setOnClickListener(this);
            itemNextWeek.setOnClickListener(this);
            itemUserDefined.setOnClickListener(this);

            mCalendar = Calendar.getInstance();
            itemAfter.setIcon(R.drawable.mark_tip_today);
            itemAfter.setDownLineStatus(View.VISIBLE);
            // The flag picks both the label and the value. When it is true, the row shows
            // calendar_after and the bare time. When it is false, it shows calendar_today and the
            // "today" string followed by the same formatted time.
            boolean isWillTurnDay = CalendarUtils.isWillTurnDay(mCalendar);
            String afterKey = isWillTurnDay ? getString(R.string.calendar_after)
                    : getString(R.string.calendar_today);
            itemAfter.setKey(afterKey);
            String afterTime = DateUtils.getFormatHmStr(DateUtils.getFormatDateNormalTime(CalendarUtils.getAfterCalendarStartTime(mCalendar)));
            String afterValue = isWillTurnDay ? afterTime
                    : getString(R.string.today) + afterTime;
            itemAfter.setValue(afterValue);
            itemAfter.setDownLineStatus(View.VISIBLE);

            itemTomorrow.setIcon(R.drawable.mark_tip_tomorrow);
            itemTomorrow.setDownLineStatus(View.VISIBLE);
            itemTomorrow.setKey(getString(R.string.calendar_tomorrow));
            // The tomorrow row shows the weekday of tomorrow's start time, filled into the
            // calendar_tomorrow_value format.
            String zWeek = DateUtils.getZWeek(CalendarUtils.getTomorrowCalendarStartTime(mCalendar));
            itemTomorrow.setValue(getString(R.string.calendar_tomorrow_value, zWeek));

            itemNextWeek.setIcon(R.drawable.mark_tip_nextweek);
            itemNextWeek.setDownLineStatus(View.VISIBLE);
            itemNextWeek.setKey(getString(R.string.calendar_nextweek));
            itemNextWeek.setValue(getString(R.string.calendar_nextweek_value));

            itemUserDefined.setIcon(R.drawable.mark_tip_select);
            itemUserDefined.setArrowStatus(View.VISIBLE);
            itemUserDefined.setDownLineStatus(View.GONE);
            itemUserDefined.setKey(getString(R.string.calendar_userdefined));
        }
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        getTitleBar().setTopTitle(R.string.title_set_calendar);
    }

    private void initIntentData(Intent data) {
        if ( data == null ) {
            finish();
        } else {
            markInfo = (MarkInfo) data.getSerializableExtra("bundle_key_markinfo");
            if ( markInfo == null ) {
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // When CalendarUtils.isCanUseCalendar reports false, every click is ignored and nothing is
        // tracked or inserted.
        if (CalendarUtils.isCanUseCalendar(this)) {
            switch (v.getId()) {
                case R.id.set_calendar_after:
                    TrackUtil.traceEvent(this, "mark_set_alarm", "today");
                    // A fresh Calendar is used, so a screen left open for a while still schedules
                    // from the current time, not from mCalendar.
                    startTime = CalendarUtils.getAfterCalendarStartTime(Calendar.getInstance());
                    endTime = CalendarUtils.getCalendarEndTime(startTime);
                    CalendarUtils.insertCalendarTask(this, startTime, endTime, markInfo);
                    break;
                case R.id.set_calendar_tomorrow:
                    TrackUtil.traceEvent(this, "mark_set_alarm", "tomorrow");
                    startTime = CalendarUtils.getTomorrowCalendarStartTime(Calendar.getInstance());
                    endTime = CalendarUtils.getCalendarEndTime(startTime);
                    CalendarUtils.insertCalendarTask(this, startTime, endTime, markInfo);
                    break;
                case R.id.set_calendar_nextweek:
                    TrackUtil.traceEvent(this, "mark_set_alarm", "next_monday");
                    startTime = CalendarUtils.getNextWeekCalendarStartTime(Calendar.getInstance());
                    endTime = CalendarUtils.getCalendarEndTime(startTime);
                    CalendarUtils.insertCalendarTask(this, startTime, endTime, markInfo);
                    break;
                case R.id.set_calendar_userdefined:
                    TrackUtil.traceEvent(this, "mark_set_alarm", "choose");
                    // Only the custom path checks markInfo. The quick paths pass it to
                    // insertCalendarTask as it stands.
                    if (markInfo != null) {
                        try {
                            // The observer is registered before the editor opens, so the event it
                            // creates is seen. notifyForDescendants is true. Any exception is
                            // swallowed, so the editor still opens if registration fails.
                            contentResolver.registerContentObserver(
                                    Uri.parse("content://com.android.calendar/events"),
                                    true, contentObserver);
                        } catch (Exception e) {
                        }
                        CalendarModel calendarModel = markInfo.changeToCalendarModel();
                        // Request code 10 must match the check in onActivityResult, which removes
                        // the observer.
                        CalendarUtils.gotoCreateCalendar(this, calendarModel, 10);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // This covers the case where no result for code 10 ever arrives. Any exception, for
            // example from an observer that was never registered, is ignored.
            contentResolver.unregisterContentObserver(contentObserver);
        } catch ( Exception e ) {
        }
    }

    /**
     * Created without a Handler. Its onChange reads markInfo from the activity, so it only acts
     * while registered by the custom path.
     */
    ContentObserver contentObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // CalendarContract exists only from API 14, so older devices skip the tagging.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                String str = uri.toString();
                String uristring = CalendarContract.CONTENT_URI.toString();
                // matches() requires the whole URI string to match the pattern built from
                // CalendarContract.CONTENT_URI. Only a notification for that base URI triggers
                // tagging; a URI with a longer path such as the events path does not.
                if(str.matches(uristring)){
                    // This runs for each matching notification received while registered, so
                    // several notifications mean several calls.
                    CalendarUtils.getCalanderLastIdThenInsertLocalTag(
                            SetCalendarActivity.this, markInfo);
                }
            }
            super.onChange(selfChange, uri);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The observer is removed whatever resultCode the editor returns, so calendar changes made
        // after returning are not tagged.
        if ( requestCode == 10 ) {
            try {
                contentResolver.unregisterContentObserver(contentObserver);
            } catch ( Exception e ) {
            }
        }
    }

}
