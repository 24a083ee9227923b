/*
 * Settings screen for new-message alerts, showing one switch per option with its state kept in
 * UserPrefs. The receive, voice, vibrate, desktop-icon and push-dialog switches write their pref
 * as soon as they change. The do-not-disturb switch and its time window are synced with the server
 * instead: getDoNotDisturb loads the server state when the screen opens, updateEnableInterpetMode
 * sends on/off changes, and updateDisturbTime sends a new window. Prefs for do-not-disturb are
 * written only after the server accepts a change, or when a fetch returns its state. Tapping a row
 * flips its switch, which runs the same listener as touching the switch itself. Push registration
 * is applied once, when the screen is destroyed.
 */
package com.melvenix.android.ui.activity;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.push.MelvenixPushManager;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.message.DisturbRequest;
import com.dornemex.eas.eclite.message.DisturbResponse;
import com.dornemex.eas.eclite.message.UpdataDisturbRespond;
import com.dornemex.eas.eclite.message.UpdateDisturbRequest;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;

import java.util.Calendar;

public class NewMsgNotifyActivity extends SwipeBackActivity {

    private RelativeLayout layout_receive_newmsg;
    private RelativeLayout layout_newmsg_show_pushdialog;
    private RelativeLayout layout_newmsg_showdesktopicon;
    private RelativeLayout layout_interept_mode;
    private RelativeLayout layout_newmsg_starttime;
    private RelativeLayout layout_newmsg_endtime;
    private RelativeLayout layout_voice_note_mode;
    private RelativeLayout layout_vibrates_note_mode;
    private LinearLayout layout_timeedit;
    private SwitchCompat switch_receive_newmsg;
    private SwitchCompat switch_newmsg_show_appicon_on_desktop;
    private SwitchCompat switch_newmsg_show_pushdialog;
    private SwitchCompat switch_interept_mode;
    private SwitchCompat switch_voice_note_mode;
    private SwitchCompat switch_vibrates_note_mode;
    private TextView tv_newmsg_starttime;
    private TextView tv_newmsg_endtime;
    /**
     * Holds the enable flag from the last successful do-not-disturb fetch, where 1 means on. The
     * parameter of updateEnableInterpetMode has the same name and hides this field inside that
     * method.
     */
    private int enable;
    /**
     * Set to true only while a failed server update puts the switch back, so that setChecked does
     * not start another request from the listener.
     */
    private boolean revertingInterpetMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_newmsg_notify);
        // Views are filled from prefs before any listener is attached, so these first setChecked
        // calls do not write prefs back or send requests.
        initViews();
        initEvents();
        // The fetch starts after the listeners exist. A setChecked in its callback that changes
        // the switch state therefore runs the do-not-disturb listener.
        getDoNotDisturb();
    }

    private void initViews() {
        tv_newmsg_starttime = (TextView) findViewById(R.id.tv_newmsg_starttime);
        tv_newmsg_endtime = (TextView) findViewById(R.id.tv_newmsg_endtime);

        layout_receive_newmsg = (RelativeLayout) findViewById(R.id.layout_receive_newmsg);
        layout_newmsg_show_pushdialog = (RelativeLayout) findViewById(R.id.layout_newmsg_show_pushdialog);
        layout_newmsg_showdesktopicon = (RelativeLayout) findViewById(R.id.layout_newmsg_showdesktopicon);
        layout_interept_mode = (RelativeLayout) findViewById(R.id.layout_interept_mode);
        layout_newmsg_starttime = (RelativeLayout) findViewById(R.id.layout_newmsg_starttime);
        layout_newmsg_endtime = (RelativeLayout) findViewById(R.id.layout_newmsg_endtime);

        layout_voice_note_mode = (RelativeLayout) findViewById(R.id.layout_voice_note_mode);
        layout_vibrates_note_mode = (RelativeLayout) findViewById(R.id.layout_vibrates_note_mode);


        layout_timeedit = (LinearLayout) findViewById(R.id.layout_timeedit);

        switch_receive_newmsg = (SwitchCompat) findViewById(R.id.switch_receive_newmsg);
        switch_newmsg_show_appicon_on_desktop = (SwitchCompat) findViewById(R.id.switch_newmsg_show_appicon_on_desktop);
        switch_newmsg_show_pushdialog = (SwitchCompat) findViewById(R.id.switch_newmsg_show_pushdialog);
        switch_interept_mode = (SwitchCompat) findViewById(R.id.switch_interept_mode);
        switch_voice_note_mode = (SwitchCompat) findViewById(R.id.switch_voice_note_mode);
        switch_vibrates_note_mode = (SwitchCompat) findViewById(R.id.switch_vibrates_note_mode);
        // Each switch starts from its saved pref, not from the server. Do-not-disturb is corrected
        // later by getDoNotDisturb.
        switch_receive_newmsg.setChecked(UserPrefs.getReceiverMsg());
        switch_voice_note_mode.setChecked(UserPrefs.getVoiceNoteMsg());
        switch_vibrates_note_mode.setChecked(UserPrefs.getVibratesNoteMsg());


        switch_newmsg_show_appicon_on_desktop.setChecked(UserPrefs.isEnableShowIconDeskTop());
        switch_newmsg_show_pushdialog.setChecked(UserPrefs.isEnablePushDialogShow());
        // Shows or hides the start/end time row to match the saved do-not-disturb state.
        initInterpetModeShowUI(UserPrefs.getEnableInterpetMode());
    }

    private void initEvents() {

        /**
         * 开启或关闭新消息语音提醒
         */
        switch_voice_note_mode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserPrefs.saveEnableVoiceNoteMsg(isChecked);
            }
        });

        /**
         * 开启或关闭新消息震动提醒
         */
        switch_vibrates_note_mode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserPrefs.saveEnableVibratesNoteMsg(isChecked);
            }
        });

        /**
         * 开启或关闭消息推送
         */
        switch_receive_newmsg.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserPrefs.saveEnableReceiveMsg(isChecked);
            }
        });

        switch_interept_mode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Without this guard, putting the switch back after a failure would fire this
                // listener and send the opposite update to the server.
                if (revertingInterpetMode) {
                    return;
                }
                // Maps the switch to the server's 0/1 enable flag. The pref is not saved here but
                // only in the request callback.
                if (isChecked) {

                    updateEnableInterpetMode(1);
                } else {

                    updateEnableInterpetMode(0);
                }

            }
        });

        switch_newmsg_show_pushdialog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserPrefs.saveEnableShowPushDialog(isChecked);
                // The pref is saved first, because initPushDialogShowUI reads the pref to choose
                // its tracking label.
                initPushDialogShowUI(isChecked);

            }
        });

        switch_newmsg_show_appicon_on_desktop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UserPrefs.saveEnableShowIconDeskTop(isChecked);
            }
        });

        layout_interept_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new value comes from the saved pref, not from the switch. While a
                // do-not-disturb update is still pending, the pref still holds the old value, so a
                // second tap sets the same state and sends nothing.
                boolean mode = UserPrefs.getEnableInterpetMode();
                switch_interept_mode.setChecked(!mode);
            }
        });

        layout_receive_newmsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener saves this pref on every change, so reading it gives the switch's
                // current state and each tap flips it.
                boolean mode = UserPrefs.getReceiverMsg();
                switch_receive_newmsg.setChecked(!mode);
            }
        });

        layout_voice_note_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean mode = UserPrefs.getVoiceNoteMsg();
                switch_voice_note_mode.setChecked(!mode);
            }
        });

        layout_vibrates_note_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean mode = UserPrefs.getVibratesNoteMsg();
                switch_vibrates_note_mode.setChecked(!mode);
            }
        });

        layout_newmsg_showdesktopicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean mode = UserPrefs.isEnableShowIconDeskTop();
                switch_newmsg_show_appicon_on_desktop.setChecked(!mode);
            }
        });
        layout_newmsg_show_pushdialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean mode = UserPrefs.isEnablePushDialogShow();
                switch_newmsg_show_pushdialog.setChecked(!mode);
            }
        });

        layout_newmsg_starttime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true picks the start of the window, false the end.
                showTimePicker(true);
            }
        });

        layout_newmsg_endtime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimePicker(false);
            }
        });

    }

    /**
     * Logs a tracking event for the push-dialog setting. The label for on or off is chosen from
     * the saved pref.
     */
    private void initPushDialogShowUI(boolean check) {

        if (UserPrefs.isEnablePushDialogShow()) {
            TrackUtil.traceEvent(this, "settings_show_pushdialog", "开启状态");
        } else {
            TrackUtil.traceEvent(this, "settings_show_pushdialog", "关闭状态");
        }
    }

    /**
     * When true, the time row shows the saved start and end strings. When false, the row is hidden
     * and its texts are left as they were.
     */
    private void initInterpetModeShowUI(boolean check) {

        if (check) {
            layout_timeedit.setVisibility(View.VISIBLE);
            tv_newmsg_starttime.setText(UserPrefs.getInterpetModeStartTime());
            tv_newmsg_endtime.setText(UserPrefs.getInterpetModeEndTime());
        } else {
            layout_timeedit.setVisibility(View.GONE);
        }
    }

    private void showTimePicker(final boolean start) {
        int hourInteger;
        int minuteInteger;
        // The picker opens at the current clock time, not at the saved window. For example, at
        // 14:05 it opens on 14:05.
        hourInteger = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        minuteInteger = Calendar.getInstance().get(Calendar.MINUTE);
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHouer) {
                // Only the edited end of the window changes. The other end is read from prefs, so
                // the request always carries a full from/to pair with enable set to 1.
                String time = formatTime(hourOfDay, minuteOfHouer);

                if (start) {
                    updateDisturbTime(1, time, UserPrefs.getInterpetModeEndTime());
                } else {
                    updateDisturbTime(1, UserPrefs.getInterpetModeStartTime(), time);
                }
            }
        }, hourInteger, minuteInteger, true) {

            // Keeps the time from being submitted when the dialog is stopped
            @Override
            protected void onStop() {
            }
        };

        // TimePickerDialog is itself a click listener. Passing it for the positive button makes
        // "finish" report the chosen time through onTimeSet.
        timePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                getResources().getString(R.string.finish), timePickerDialog);

        // The cancel listener does nothing, so tapping it just dismisses the dialog and no time is
        // sent.
        timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        // The flag and its mask are the same value, so this sets FLAG_ALT_FOCUSABLE_IM on the
        // dialog window and leaves other flags unchanged.
        timePickerDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        timePickerDialog.show();
    }

    /**
     * Zero-pads each part to two digits and joins them with a colon. For example, 7 and 5 give
     * "07:05", and 13 and 30 give "13:30". The picker uses 24-hour mode, so hours range from 0 to
     * 23.
     */
    private String formatTime(int hour, int minute) {
        String hourString = "";
        String minuteString = "";
        if (hour < 10) {
            hourString = "0" + hour;
        } else {
            hourString = String.valueOf(hour);
        }

        if (minute < 10) {
            minuteString = "0" + minute;
        } else {
            minuteString = String.valueOf(minute);
        }
        return hourString + ":" + minuteString;
    }


    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
        mTitleBar.setTopTitle(getResources().getString(R.string.new_msg_notify));
    }


    /**
     * Loads the do-not-disturb state from the server and fills both the UI and the prefs from the
     * response object after the request completes.
     */
    private void getDoNotDisturb() {
        DisturbRequest disturbRequest = new DisturbRequest();
        disturbRequest.setShow(false);
        final DisturbResponse disturbResponse = new DisturbResponse();
        NetInterface.doHttpRemote(this, disturbRequest, disturbResponse, new AsynCallback<Response>() {
            @Override
            public void callback(Response r) {
                if (r.isOk()) {
                    // The response object is filled by the request, which is why it is declared
                    // final outside the callback and read here.
                    enable = disturbResponse.getEnable();
                    if (enable == 1) {
                        tv_newmsg_starttime.setText(disturbResponse.getFromTime());
                        tv_newmsg_endtime.setText(disturbResponse.getToTime());
                        // When the server reports on, its window overwrites the local prefs, so
                        // later time edits start from the server's values.
                        UserPrefs.saveEnableInterpetMode(true);
                        UserPrefs.saveInterpetModeStartTime(disturbResponse.getFromTime());
                        UserPrefs.saveInterpetModeEndTime(disturbResponse.getToTime());
                        switch_interept_mode.setChecked(true);
                    } else {
                        // setChecked(false) only fires the listener if the switch was on. The time
                        // row is hidden here directly either way.
                        switch_interept_mode.setChecked(false);
                        layout_timeedit.setVisibility(View.GONE);
                        UserPrefs.saveEnableInterpetMode(false);
                    }
                } else {
                    // On a failed fetch, the switch falls back to the last saved state.
                    switch_interept_mode.setChecked(UserPrefs.getEnableInterpetMode());
                }
            }
        });

    }

    /**
     * Sends the on/off change together with the saved window. The pref and the time row change
     * only after the server accepts it.
     */
    private void updateEnableInterpetMode(final int enable) {
        UpdateDisturbRequest updateDisturbRequest = new UpdateDisturbRequest();
        updateDisturbRequest.setShow(false);
        updateDisturbRequest.setEnable(enable);
        updateDisturbRequest.setFrom(UserPrefs.getInterpetModeStartTime());
        updateDisturbRequest.setTo(UserPrefs.getInterpetModeEndTime());
        UpdataDisturbRespond updataDisturbRespond = new UpdataDisturbRespond();
        NetInterface.doHttpRemote(this, updateDisturbRequest, updataDisturbRespond, new AsynCallback<Response>() {
            @Override
            public void callback(Response r) {
                if (r.isOk()) {
                    // On success with 0, the switch is already off, so setChecked does not fire
                    // the listener again. It only keeps the UI in line with the saved state.
                    if (enable == 0) {
                        switch_interept_mode.setChecked(false);
                        layout_timeedit.setVisibility(View.GONE);
                        UserPrefs.saveEnableInterpetMode(false);
                    } else {
                        initInterpetModeShowUI(true);
                        UserPrefs.saveEnableInterpetMode(true);
                    }
                } else {
                    // On failure, the switch is put back to its state before the tap while the
                    // guard flag is set. For example, a failed turn-on (enable 1) unchecks the
                    // switch and hides the time row. The flag is cleared afterwards so the next
                    // real tap is sent.
                    revertingInterpetMode = true;
                    if (enable == 1) {
                        switch_interept_mode.setChecked(false);
                        layout_timeedit.setVisibility(View.GONE);
                    } else {
                        switch_interept_mode.setChecked(true);
                        tv_newmsg_starttime.setText(UserPrefs.getInterpetModeStartTime());
                        tv_newmsg_endtime.setText(UserPrefs.getInterpetModeEndTime());
                    }
                    revertingInterpetMode = false;
                }
            }
        });
    }

    /**
     * Sends a new window to the server. Labels and prefs take the new times only on success, and
     * otherwise the labels show the saved times again. The prefs therefore keep the last window
     * the server accepted.
     */
    private void updateDisturbTime(final int enable, final String fromTime, final String toTime) {
        UpdateDisturbRequest updateDisturbRequest = new UpdateDisturbRequest();
        updateDisturbRequest.setShow(false);
        updateDisturbRequest.setEnable(enable);
        updateDisturbRequest.setFrom(fromTime);
        updateDisturbRequest.setTo(toTime);
        UpdataDisturbRespond updataDisturbRespond = new UpdataDisturbRespond();
        NetInterface.doHttpRemote(this, updateDisturbRequest, updataDisturbRespond, new AsynCallback<Response>() {
            @Override
            public void callback(Response r) {
                if (r.isOk()) {
                    tv_newmsg_starttime.setText(fromTime);
                    tv_newmsg_endtime.setText(toTime);
                    UserPrefs.saveInterpetModeStartTime(fromTime);
                    UserPrefs.saveInterpetModeEndTime(toTime);
                } else {
                    tv_newmsg_starttime.setText(UserPrefs.getInterpetModeStartTime());
                    tv_newmsg_endtime.setText(UserPrefs.getInterpetModeEndTime());
                }
            }
        });
    }

    /**
     * Registers for push when the flag is true and unregisters when it is false.
     */
    private void getNewMessage(Boolean check) {
        if (check) {
            MelvenixPushManager.registerPush(this);
        } else {
            MelvenixPushManager.unRegisterPush(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the final receive-message setting reaches the push manager. Toggling it several
        // times while on this screen causes just one register or unregister, when the screen is
        // destroyed.
        getNewMessage(UserPrefs.getReceiverMsg());
    }

}
