/*
 * Supplies the dialog_tips_msg_todo layout to TipsMaskingDialog and dismisses the dialog when its
 * button is tapped.
 */
package com.melvenix.android.dailog;

import android.content.Context;
import android.view.View;

import com.melvenix.client.R;

public class TipsMsgTodoDialog extends TipsMaskingDialog {
    public TipsMsgTodoDialog(Context context) {
        super(context);
    }

    @Override
    public int getLayoutViewId() {
        return R.layout.dialog_tips_msg_todo;
    }

    @Override
    public void initLayoutView() {
        // known_btn must exist in the layout from getLayoutViewId, because the lookup result is
        // used without a null check.
        findViewById(R.id.known_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
