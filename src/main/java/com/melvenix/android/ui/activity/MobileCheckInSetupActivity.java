/*
 * Keeps the start-work and end-work reminder settings in sync between the screen, UserPrefs and
 * the server. The repeat days live in mDaysChecked, indexed Monday-first, and are stored in prefs
 * as Calendar day digits via dayOfWeek. Any toggle, time pick or repeat-day change calls
 * saveRemind, which stores locally, starts or stops the reminder alarm, then posts to the server.
 * On open, server settings, when present, replace the local ones and are stored locally only.
 */
package com.melvenix.android.ui.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.common.CommonBusinessPacket;
import com.melvenix.android.service.SignRemind_Receiver;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;

import org.json.JSONObject;

/**
 * 签到设置：签到点、WiFi自动签到、上下班提醒（时间与重复日）、可见范围与说明
 */
public class MobileCheckInSetupActivity extends SwipeBackActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * The repeat screen must answer with the custom code 1122 rather than RESULT_OK for its result
     * to be used.
     */
    private static final int REQ_REPEAT = 1;
    private static final int RESULT_REPEAT = 1122;
    /** 与MobileSignRepeatActivity的勾选顺序一致：周一到周日 */
    private static final String[] DAYS = new String[]{"monday", "tuesday", "wednesday", "thursday", "friday",
            "saturday", "sunday"};

    private CheckBox mStartCb;
    private CheckBox mEndCb;
    private TextView mStartTimeTv;
    private TextView mEndTimeTv;
    private TextView mRepeatTv;
    /**
     * Index 0 is Monday and index 6 is Sunday, in the same order as DAYS.
     */
    private boolean[] mDaysChecked = new boolean[7];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mobile_checkin_setup);
        mStartCb = (CheckBox) findViewById(R.id.setup_start_remind);
        mEndCb = (CheckBox) findViewById(R.id.setup_end_remind);
        mStartTimeTv = (TextView) findViewById(R.id.setup_start_time);
        mEndTimeTv = (TextView) findViewById(R.id.setup_end_time);
        mRepeatTv = (TextView) findViewById(R.id.setup_repeat);

        mStartCb.setChecked(UserPrefs.ms_isStartworkOn());
        mEndCb.setChecked(UserPrefs.ms_isEndworkOn());
        // When no time is stored, the view keeps its layout text; pickTime later parses whatever
        // text is there.
        if (!TextUtils.isEmpty(UserPrefs.ms_getStartworkTime())) {
            mStartTimeTv.setText(UserPrefs.ms_getStartworkTime());
        }
        if (!TextUtils.isEmpty(UserPrefs.ms_getEndworkTime())) {
            mEndTimeTv.setText(UserPrefs.ms_getEndworkTime());
        }
        if (!TextUtils.isEmpty(UserPrefs.ms_getDaysDetail())) {
            mRepeatTv.setText(UserPrefs.ms_getDaysDetail());
        }
        // The prefs hold one digit per chosen day, e.g. Monday and Friday give "26". A contains
        // check works because each day is a single digit from 1 to 7.
        String daysNumber = UserPrefs.ms_getDaysNumber();
        for (int i = 0; i < 7; i++) {
            mDaysChecked[i] = daysNumber != null && daysNumber.contains(String.valueOf(dayOfWeek(i)));
        }

        // Listeners are attached only after the stored state is restored, so restoring does not
        // trigger saveRemind.
        mStartCb.setOnCheckedChangeListener(this);
        mEndCb.setOnCheckedChangeListener(this);
        int[] ids = new int[]{R.id.setup_checkpoint, R.id.setup_wifi, R.id.setup_start_time, R.id.setup_end_time,
                R.id.setup_repeat, R.id.setup_scope, R.id.setup_help};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
        loadRemind();
    }

    /**
     * 读回服务器上的提醒设置（别的设备或重装前设的），有就照它显示并存到本地
     */
    private void loadRemind() {
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(CommonBusinessPacket.getWorkRemind(), this,
                new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
                    @Override
                    public void onSuccess(int id, HttpClientKDCommonGetPacket packet) {
                        // A missing "data" object, or one without startWorkRemind, keeps the local
                        // settings.
                        JSONObject remind = packet.mJsonObject == null ? null : packet.mJsonObject.optJSONObject("data");
                        if (remind == null || !remind.has("startWorkRemind")) {
                            return;
                        }
                        // Listeners are detached so setChecked does not call saveRemind and post
                        // back the values just read.
                        mStartCb.setOnCheckedChangeListener(null);
                        mEndCb.setOnCheckedChangeListener(null);
                        mStartCb.setChecked(remind.optBoolean("startIsRemind"));
                        mEndCb.setChecked(remind.optBoolean("endIsRemind"));
                        mStartCb.setOnCheckedChangeListener(MobileCheckInSetupActivity.this);
                        mEndCb.setOnCheckedChangeListener(MobileCheckInSetupActivity.this);
                        mStartTimeTv.setText(remind.optString("startWorkRemind"));
                        mEndTimeTv.setText(remind.optString("endWorkRemind"));
                        for (int i = 0; i < 7; i++) {
                            // Server days are read by the names in DAYS, in the same Monday-first
                            // order.
                            mDaysChecked[i] = remind.optBoolean(DAYS[i]);
                        }
                        mRepeatTv.setText(MobileSignRepeatActivity.judgeChoosedDays(getResources(), mDaysChecked));
                        // Stores locally and restarts or stops the alarm, but does not post back
                        // to the server.
                        saveLocalRemind();
                    }

                    @Override
                    public void onFail(int id, HttpClientKDCommonGetPacket packet, AbsException e) {
                    }
                });
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle(R.string.mobile_setting);
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
    }

    /** 周一为0 → Calendar.DAY_OF_WEEK（周日为1） */
    private static int dayOfWeek(int index) {
        // Maps Monday=0 to 2 and so on: Monday (0+1)%7+1=2, Friday (4+1)%7+1=6, Sunday
        // (6+1)%7+1=1.
        return (index + 1) % 7 + 1;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.setup_checkpoint) {
            ActivityIntentTools.gotoActivityNotFinish(this, MobileCheckPointManagmentActivity.class);
        } else if (id == R.id.setup_wifi) {
            ActivityIntentTools.gotoActivityNotFinish(this, WifiAutoSignSettingActivity.class);
        } else if (id == R.id.setup_start_time || id == R.id.setup_end_time) {
            pickTime((TextView) v);
        } else if (id == R.id.setup_repeat) {
            Intent intent = new Intent(this, MobileSignRepeatActivity.class);
            // Passes the displayed day text; the current boolean array is not sent.
            intent.putExtra("choosedDays", mRepeatTv.getText().toString());
            startActivityForResult(intent, REQ_REPEAT);
        } else if (id == R.id.setup_scope) {
            ActivityIntentTools.gotoActivityNotFinish(this, MobileSignScopeActivity.class);
        } else if (id == R.id.setup_help) {
            ActivityIntentTools.gotoActivityNotFinish(this, MobileSignIntroductionActivity.class);
        }
    }

    private void pickTime(final TextView timeTv) {
        // Expects "HH:mm" text, e.g. "09:30" opens at 9 and 30; text without a colon or digits
        // makes parseInt throw.
        String[] hm = timeTv.getText().toString().split(":");
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Zero-padding, e.g. 9 and 5 giving "09:05", keeps the text parseable for the next
                // pick.
                timeTv.setText(String.format("%02d:%02d", hourOfDay, minute));
                saveRemind();
            }
        }, Integer.parseInt(hm[0]), Integer.parseInt(hm[1]), true).show();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both checkboxes share this listener, and any toggle saves the whole settings set.
        saveRemind();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_REPEAT && resultCode == RESULT_REPEAT && data != null) {
            mRepeatTv.setText(data.getStringExtra("days_choosed"));
            boolean[] checked = data.getBooleanArrayExtra("days_choosed_array");
            // If the array extra is missing, the old days are kept while the text still updates.
            if (checked != null) {
                mDaysChecked = checked;
            }
            saveRemind();
        }
    }

    /**
     * 保存提醒设置：本地、服务器，并按设置开启或停止每分钟检查的提醒闹钟
     */
    private void saveRemind() {
        // Local saving comes first, so prefs and the alarm follow the change even when the post
        // fails.
        saveLocalRemind();
        postRemind();
    }

    /** 本地保存提醒设置，并开启或停止提醒闹钟 */
    private void saveLocalRemind() {
        String startTime = mStartTimeTv.getText().toString();
        String endTime = mEndTimeTv.getText().toString();
        StringBuilder daysNumber = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            if (mDaysChecked[i]) {
                daysNumber.append(dayOfWeek(i));
            }
        }
        UserPrefs.ms_setStartworkOn(mStartCb.isChecked());
        UserPrefs.ms_setEndworkOn(mEndCb.isChecked());
        UserPrefs.ms_setStartworkTime(startTime);
        UserPrefs.ms_setEndworkTime(endTime);
        UserPrefs.ms_setDaysNumber(daysNumber.toString());
        UserPrefs.ms_setDaysDetail(mRepeatTv.getText().toString());

        // One alarm serves both reminders; it stops only when both are off.
        if (mStartCb.isChecked() || mEndCb.isChecked()) {
            startSignReminder(this);
        } else {
            SignRemind_Receiver.stopSignReminder(this);
        }
    }

    private void postRemind() {
        // mDaysChecked and DAYS are passed as parallel arrays, one flag per day name.
        HttpClientKDCommonPostPacket packet = CommonBusinessPacket.setStartremindWork(mStartCb.isChecked(),
                mEndCb.isChecked(), mStartTimeTv.getText().toString(), mEndTimeTv.getText().toString(), mDaysChecked, DAYS);
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, this,
                new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
                    @Override
                    public void onSuccess(int id, HttpClientKDCommonPostPacket packet) {
                    }

                    @Override
                    public void onFail(int id, HttpClientKDCommonPostPacket packet, AbsException e) {
                        // Only a toast; the local settings are already saved and are not rolled
                        // back.
                        ToastUtils.showMessage(MobileCheckInSetupActivity.this, getString(R.string.occuer_error));
                    }
                });
    }

    private static void startSignReminder(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, SignRemind_Receiver.class);
        // The same intent and request code each time match the same PendingIntent, so setRepeating
        // replaces the existing alarm rather than adding a second one.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
        // First run is now, then every 60,000 ms, waking the device because of RTC_WAKEUP.
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 60 * 1000L, pi);
    }
}
