/*
 * Wraps a DialogBuilder so a receiver can build it against its own Activity.
 */
package com.melvenix.android.event;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.NonNull;

import com.melvenix.android.dailog.DialogBuilder;

/**
 * Description:用来包装DialogBuilder，提供方便的显示弹框的方式
 */
public class DialogEvent {

    private DialogBuilder dialog;

    public DialogEvent(DialogBuilder dialog) {
        this.dialog = dialog;
    }

    /**
     * Delegates to DialogBuilder.build with the given activity and returns its Dialog; a new call
     * builds again rather than reusing one.
     */
    public Dialog show(@NonNull Activity activity) {
        return dialog.build(activity);
    }

    public DialogBuilder getDialog() {
        return dialog;
    }

}
