/*
 * Checks that a mark can be turned into a phone calendar entry. A fake provider registered under
 * the calendar authority reports one calendar and records each inserted event and reminder. With
 * calendar permissions granted, choosing later today must insert an event carrying the mark's
 * title and text and a 10-minute reminder. Without them, the screen must show a prompt and request
 * permission.
 */
package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;

import com.melvenix.android.domain.MarkInfo;
import com.melvenix.android.domain.MarkMedia;
import com.melvenix.android.test.Device;
import com.melvenix.android.test.FakeProvider;
import com.melvenix.android.test.SignedIn;
import com.melvenix.android.test.Ui;
import com.melvenix.client.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** 标记提醒进日历：在标记上选“今天稍后”，手机日历里多了以标记为题、带提醒的日程。 */
@RunWith(RobolectricTestRunner.class)
public class SetCalendarActivityTest {

    /** 手机的日历（com.android.calendar）：一个日历账户，记下插入的日程与提醒 */
    public static class Calendars extends FakeProvider {
        /**
         * These are static, so the test can read what the provider instance recorded. They are
         * cleared before each test.
         */
        static final List<ContentValues> events = new ArrayList<ContentValues>();
        static final List<ContentValues> reminders = new ArrayList<ContentValues>();

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "ownerAccount"});
            // Only paths under /calendars get a row: one calendar with id 1. Any other query
            // returns an empty cursor with the same two columns.
            if (uri.getPath().startsWith("/calendars")) {
                c.addRow(new Object[]{1, "owner@calendar.example"});
            }
            return c;
        }

        public Uri insert(Uri uri, ContentValues values) {
            // Paths starting with /events are stored as events and all others as reminders. The
            // returned id is the list size after adding, so the first event gets id 1.
            List<ContentValues> to = uri.getPath().startsWith("/events") ? events : reminders;
            to.add(values);
            return ContentUris.withAppendedId(uri, to.size());
        }
    }

    @Before
    public void device() {
        Device.prepare();
        SignedIn.write();
        Calendars.events.clear();
        Calendars.reminders.clear();
        // The provider is registered after the lists are cleared and before any activity is built.
        Robolectric.setupContentProvider(Calendars.class, "com.android.calendar");
    }

    @Test
    public void laterTodayPutsTheMarkIntoTheCalendar() throws Exception {
        MarkInfo mark = new MarkInfo();
        mark.tagId = "m-cal1";
        mark.title = "周五交季度报告";
        mark.media = new MarkMedia();
        mark.media.text = "李四：记得周五前交";
        // 与标记列表（TagPresenter.setTagNotice）相同
        Intent intent = new Intent(RuntimeEnvironment.application, SetCalendarActivity.class);
        intent.putExtra("bundle_key_markinfo", mark);
        // 用户允许了读写日历
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        SetCalendarActivity activity = Robolectric.buildActivity(SetCalendarActivity.class, intent).setup().get();
        long now = System.currentTimeMillis();

        activity.findViewById(R.id.set_calendar_after).performClick();
        // Waits on reminders rather than events. The event at index 0 is read only after that.
        assertTrue(Ui.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !Calendars.reminders.isEmpty();
            }
        }));
        ContentValues event = Calendars.events.get(0);
        assertEquals("周五交季度报告", event.getAsString("title"));
        assertEquals("李四：记得周五前交", event.getAsString("description"));
        // dtstart may be up to a minute before the time taken just before the click, and the event
        // must end after it starts.
        assertTrue(event.getAsLong("dtstart") > now - 60000 && event.getAsLong("dtend") > event.getAsLong("dtstart"));
        assertEquals(Integer.valueOf(10), Calendars.reminders.get(0).getAsInteger("minutes"));
    }

    /** 还没有允许读写日历：先请求权限，提示代替几个选项 */
    @Test
    public void withoutCalendarPermissionItAsksFirst() throws Exception {
        MarkInfo mark = new MarkInfo();
        mark.tagId = "m-cal2";
        mark.title = "周会";
        Intent intent = new Intent(RuntimeEnvironment.application, SetCalendarActivity.class);
        intent.putExtra("bundle_key_markinfo", mark);
        SetCalendarActivity activity = Robolectric.buildActivity(SetCalendarActivity.class, intent).setup().get();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.set_calendar_permission).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.set_calendar_after).getVisibility());
        // Some permission must have been requested; which one is not checked.
        assertTrue(shadowOf(activity).getLastRequestedPermission() != null);
    }
}
