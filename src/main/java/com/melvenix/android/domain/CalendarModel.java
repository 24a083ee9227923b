/*
 * Holds the fields of one calendar event, with no logic of its own.
 */
package com.melvenix.android.domain;

/**
 * 写入系统日历的事件
 */
public class CalendarModel {

    public String title;
    public String description;
    public String location;
    public long startTime;
    public long endTime;
    public int hasAlarm;
    public int allDay;
    /** 提前提醒的分钟数，0 为不提醒 */
    public int reminderMinutes;
}
