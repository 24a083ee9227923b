/*
 * Supplies the dialog_tips_application_myfile layout to TipsMaskingDialog and closes the dialog
 * when its acknowledge button is tapped.
 */
package com.melvenix.android.dailog;

import android.content.Context;
import android.view.View;

import com.melvenix.client.R;

public class TipsApplicationMyFileDialog extends TipsMaskingDialog {

    public TipsApplicationMyFileDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutViewId() {
        return R.layout.dialog_tips_application_myfile;
    }

    @Override
    public void initLayoutView() {
        // The lookup result is used without a null check, so myfile_known_btn must exist in the
        // layout returned by getLayoutViewId.
        findViewById(R.id.myfile_known_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
