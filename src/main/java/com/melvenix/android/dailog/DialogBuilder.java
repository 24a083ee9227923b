/*
 * Collects the content, header image URL, sound flag and two button listeners. build turns them
 * into a MyDialogBtnVoiceMeeting for the given Activity.
 */
package com.melvenix.android.dailog;

import android.app.Activity;
import android.app.Dialog;

/**
 * 语音会议来电提示框的参数，可经事件总线发送后在当前界面显示
 */
public class DialogBuilder {

    private String content;
    private String headerUrl;
    private boolean sound;
    private MyDialogBase.onBtnClickListener leftBtnClick;
    private MyDialogBase.onBtnClickListener rightBtnClick;

    public void setContent(String content) {
        this.content = content;
    }

    public void setHeaderUrl(String headerUrl) {
        this.headerUrl = headerUrl;
    }

    public void setSound(boolean sound) {
        this.sound = sound;
    }

    public void setLeftBtnClick(MyDialogBase.onBtnClickListener leftBtnClick) {
        this.leftBtnClick = leftBtnClick;
    }

    public void setRightBtnClick(MyDialogBase.onBtnClickListener rightBtnClick) {
        this.rightBtnClick = rightBtnClick;
    }

    /** 在activity上创建并显示对话框 */
    public Dialog build(Activity activity) {
        // This only creates and fills the dialog; showing it is left to the caller. Unset fields
        // are passed as null or false, and the second argument to setMyDialog is always null.
        MyDialogBtnVoiceMeeting dialog = new MyDialogBtnVoiceMeeting(activity, sound);
        dialog.setMyDialog(headerUrl, null, content, leftBtnClick, rightBtnClick);
        return dialog;
    }
}
