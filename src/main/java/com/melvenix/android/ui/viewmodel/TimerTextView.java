/*
 * Shows a running time counter in a TextView. A java.util.Timer ticks once a second on its own
 * thread and advances a seconds count. It formats the count as minutes and seconds, or with hours
 * from one hour on, and posts the text plus an optional suffix to the UI thread through the given
 * Activity. startRecordTime is ignored while a count is running.
 */
package com.melvenix.android.ui.viewmodel;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class TimerTextView extends TextView {
    public static final String HMS_FORMAT ="HH:mm:ss";
    public static final String MS_FORMAT ="mm:ss";
    public static final String HM_FORMAT ="HH:mm";
    
    private Timer mTimer;
    
    /**
     * Elapsed seconds, seeded by startRecordTime and advanced by each tick.
     */
    private long mDuration;
    private Calendar mCalendar;
    
    private SimpleDateFormat mDateFormat1;
    private SimpleDateFormat mDateFormat2;
    private boolean mStarted;
    private String mDurationStr;
    
    private String mApendString;
    
    public TimerTextView(Context context) {
        super(context);
        init();
    }

    public TimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TimerTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    protected void init() {
        mTimer=new Timer();
        mDuration=0;
        mCalendar=Calendar.getInstance();
        mStarted=false;
        mDurationStr="";
        this.mApendString="";
        this.setFormatStr(MS_FORMAT, HMS_FORMAT);
    }
    
    /**
     * The first pattern is used below one hour and the second from one hour on; the defaults give
     * "mm:ss" and "HH:mm:ss".
     */
    public void setFormatStr(String format1,String format2) {
        this.mDateFormat1=new SimpleDateFormat(format2);
        this.mDateFormat2=new SimpleDateFormat(format1);
    }
    
    public void setApendString(String str) {
        mApendString=str;
    }
    
    public void startRecordTime(final Activity activity,long duration) {
        if(!mStarted) {
            mStarted=true;
            mDuration=duration;
            if(mTimer==null){
                mTimer=new Timer();
            }
            // The first tick runs at once and increments before formatting, so a start value of 0
            // shows 00:01 immediately and then one more second each second.
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mDuration++;
                    mCalendar.setTimeInMillis(mDuration * 1000);
                    // Hours and minutes are set from the count directly rather than taken from the
                    // millisecond time, so the local time zone offset does not shift them. For
                    // example, 3725 seconds sets hour 1 and minute 2 and formats as 01:02:05 with
                    // the default patterns.
                    mCalendar.set(Calendar.HOUR_OF_DAY, ((int) mDuration) / 3600);
                    mCalendar.set(Calendar.MINUTE, ((int) (mDuration % 3600)) / 60);
                    if ((mDuration / 3600) > 0) {
                        mDurationStr = mDateFormat1.format(mCalendar.getTime());
                    } else {
                        mDurationStr = mDateFormat2.format(mCalendar.getTime());
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setText(mDurationStr+mApendString);
                        }
                    });
                }
            }, 0, 1000);
        }
    }
    
    public void stopRecordTime() {
        if(mTimer!=null)
            mTimer.cancel();
        // A cancelled Timer cannot schedule again, so it is dropped here and the next start
        // creates a new one.
        mTimer=null;
        mStarted=false;
    }

    public long getDurationLong() {
        return this.mDuration;
    }
    
    public String getDurationStr() {
        return mDurationStr;
    }
}
