/*
 * Base for centered, content-sized dialogs that use the CustomDialog style and the custom_dialog
 * layout. The constructor sizes the window and then calls the subclass's initViews. A context that
 * is not an Activity gets the system alert window type.
 */
package com.dornemex.eas.eclite.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

public abstract class CustomDialog extends Dialog {

    private Context context;

    public CustomDialog(Context context) {
        super(context, com.melvenix.client.R.style.CustomDialog);
        this.context = context;
        setContentView(com.melvenix.client.R.layout.custom_dialog);
        // initViews runs from here inside the super constructor, so the subclass's field
        // initializers have not run yet when it is called.
        createDialog();
    }

    public void createDialog() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        window.setAttributes(params);

        initViews();

        // A dialog built from a non-Activity context has no activity window to attach to, so it is
        // given the system alert window type instead.
        if (!(context instanceof Activity))
            getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

    }

    /**
     * Returns this so that calls can be chained.
     */
    public CustomDialog closeDialog() {
        dismiss();
        return this;
    }

    public abstract void initViews();

}
