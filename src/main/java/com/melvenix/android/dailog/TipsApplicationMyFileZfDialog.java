/*
 * Supplies the dialog_tips_myfile_zf layout to TipsMaskingDialog and closes the dialog when its
 * acknowledge button is tapped.
 */
package com.melvenix.android.dailog;

import android.content.Context;
import android.view.View;

import com.melvenix.client.R;

public class TipsApplicationMyFileZfDialog extends TipsMaskingDialog {
    public TipsApplicationMyFileZfDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutViewId() {
        return R.layout.dialog_tips_myfile_zf;
    }

    @Override
    public void initLayoutView() {
        // The lookup result is used without a null check, so myfile_zf_known_btn must exist in the
        // layout returned by getLayoutViewId.
        findViewById(R.id.myfile_zf_known_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
