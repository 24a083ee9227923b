/*
 * Shows a pushed message in a small screen that can appear over the lock screen and wake the
 * display. The message is read from the intent both in onCreate and in onNewIntent. A later push
 * delivered to the same instance therefore replaces both the shown text and the message used by
 * the view button.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.melvenix.android.domain.PushMessage;
import com.melvenix.android.ui.push.MelvenixPushManager;
import com.melvenix.client.R;

/**
 * 锁屏时弹出的推送消息框：显示消息内容，可查看（进入主界面）或关闭；新的推送替换当前内容
 */
public class PushDialogActivity extends Activity implements View.OnClickListener {

    /**
     * Intent extra key under which the PushMessage is passed.
     */
    public static final String EXTRA_PUSH_MESSAGE = "pushdialogbpmkey";

    private PushMessage mPushMessage;
    private TextView mContentTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the window show above the keyguard and turns the screen on when it opens.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.act_push_dialog);
        mContentTv = (TextView) findViewById(R.id.push_dialog_content);
        findViewById(R.id.push_dialog_close).setOnClickListener(this);
        findViewById(R.id.push_dialog_view).setOnClickListener(this);
        showMessage(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showMessage(intent);
    }

    private void showMessage(Intent intent) {
        mPushMessage = (PushMessage) intent.getSerializableExtra(EXTRA_PUSH_MESSAGE);
        // A missing message shows empty text, and the view button then only closes the screen.
        mContentTv.setText(mPushMessage != null ? mPushMessage.content : "");
    }

    @Override
    public void onClick(View v) {
        // Both buttons close the screen. The view button also opens the main screen, but only when
        // a message is present.
        if (v.getId() == R.id.push_dialog_view && mPushMessage != null) {
            MelvenixPushManager.gotoHomeMainFragmentActivity(this, mPushMessage);
        }
        finish();
    }
}
