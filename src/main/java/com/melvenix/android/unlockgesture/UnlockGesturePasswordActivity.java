/*
 * Asks for the stored gesture before the app can be used again, using the setup screen's dot
 * layout and recorder. A correct entry sets the in-duration lock flag and closes the screen. Each
 * wrong one lowers the remaining-tries tip, and the fifth turns the lock off, logs the user out
 * and closes.
 */
package com.melvenix.android.unlockgesture;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.ui.KDBaseActivity;
import com.melvenix.android.util.RegisterFlowUtil;
import com.melvenix.client.R;

/**
 * 手势解锁：回到应用且超过锁定时限时打开，输入正确后继续使用，连续输错则退出登录
 */
public class UnlockGesturePasswordActivity extends KDBaseActivity implements View.OnClickListener {

    private static final int MAX_TRIES = 5;

    private TextView mTipTv;
    private StringBuilder mPattern = new StringBuilder();
    private int mWrongCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_gesture_password);
        mTipTv = (TextView) findViewById(R.id.gesture_tip);
        mTipTv.setText(R.string.gesture_tip_unlock);
        for (int id : CreateGesturePasswordActivity.DOT_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.gesture_reset).setOnClickListener(this);
        findViewById(R.id.gesture_done).setOnClickListener(this);
    }

    @Override
    protected boolean enableUnlock() {
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.gesture_reset) {
            resetPattern();
        } else if (id == R.id.gesture_done) {
            checkPattern();
        } else {
            CreateGesturePasswordActivity.appendDot(mPattern, id, v);
        }
    }

    private void resetPattern() {
        mPattern.setLength(0);
        for (int id : CreateGesturePasswordActivity.DOT_IDS) {
            findViewById(id).setEnabled(true);
        }
    }

    private void checkPattern() {
        String pattern = mPattern.toString();
        // Cleared before checking so the next attempt starts with every dot enabled.
        resetPattern();
        if (CreateGesturePasswordActivity.checkPattern(this, pattern)) {
            AppPrefs.setIslockinduration(true);
            finish();
            return;
        }
        mWrongCount++;
        // An empty entry is checked like any other and counts as a try when it fails.
        if (mWrongCount >= MAX_TRIES) {
            AppPrefs.setIslock(false);
            RegisterFlowUtil.getInstance().userLogout(this);
            finish();
        } else {
            // Example: after the second wrong entry the tip shows 5 - 2 = 3 tries left.
            mTipTv.setText(getString(R.string.gesture_tip_wrong, MAX_TRIES - mWrongCount));
        }
    }

    /**
     * 未解锁时不能返回到应用内
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back sends the whole task to the background instead of closing this screen, so the
            // app behind it stays unreachable without unlocking.
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
