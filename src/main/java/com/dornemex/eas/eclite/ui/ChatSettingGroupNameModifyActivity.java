/*
 * Edits a group chat name passed in the "groupname" extra and returns the edited text under the
 * same key with RESULT_OK. On create the editor is prefilled. After a short delay the caret moves
 * to the end, focus is requested and the soft keyboard is shown. The title bar's right button
 * saves, but a name that is blank after trimming shows an alert instead. Pause and resume are
 * reported to EContactApplication, and finish plays a left-to-right slide.
 */
package com.dornemex.eas.eclite.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.melvenix.android.ui.SwipeBackActivity;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

public class ChatSettingGroupNameModifyActivity extends SwipeBackActivity {
    EditText groupNameEditor;

    @Override
    public void finish() {
        super.finish();
        // The transition is set right after super.finish() so that this exit slides the screen out
        // to the right.
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.melvenix.client.R.layout.chat_setting_groupname_editor_activity);
        // Assumes the launching intent carries extras; a missing "groupname" key gives null, which
        // leaves the editor empty.
        final String groupname = this.getIntent().getExtras().getString("groupname");

        groupNameEditor = (EditText) this.findViewById(com.melvenix.client.R.id.group_name_editor);
        groupNameEditor.setText(groupname);
        // The 200 ms delay requests focus and the keyboard after the view has been laid out, not
        // during onCreate.
        groupNameEditor.postDelayed(new Runnable() {
            @Override
            public void run() {
                String prefill = groupNameEditor.getText().toString();
                // Places the caret after the prefilled name; for example, a 6-character name puts
                // it at index 6.
                groupNameEditor.setSelection(prefill.length());

                boolean requestFocusResult = groupNameEditor.requestFocus();
                if (requestFocusResult) {
                    //show soft input
                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(groupNameEditor, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        }, 200);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle(com.melvenix.client.R.string.chat_group_title);
        mTitleBar.setRightBtnText(com.melvenix.client.R.string.btn_save);
        mTitleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the blank check trims; the value returned below is the untrimmed text, so
                // surrounding spaces are kept.
                if (!StringUtils.isBlank(groupNameEditor.getText().toString().trim())) {
                    Intent result = new Intent();
                    result.putExtra("groupname", groupNameEditor.getText().toString());
                    setResult(RESULT_OK, result);
                    ChatSettingGroupNameModifyActivity.this.finish();
                } else {
                    // Blank input keeps the screen open, and the alert's button only dismisses the
                    // alert.
                    DialogFactory.showAlert(ChatSettingGroupNameModifyActivity.this, getResources().getString(com.melvenix.client.R.string.groupname_empty_tip), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface paramDialogInterface, int paramInt) {
                            paramDialogInterface.dismiss();
                        }
                    }, null);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        EContactApplication.activityPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        EContactApplication.activityResumed();
    }
}
