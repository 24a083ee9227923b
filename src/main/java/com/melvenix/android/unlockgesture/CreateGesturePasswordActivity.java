/*
 * Lets the user set a gesture password by tapping dots of a nine-dot grid, or turn an existing one
 * off. Each tapped dot adds its grid index, 0 to 8, to a string; done checks the length, keeps the
 * first entry and then requires the same string again. A confirmed entry is stored as its MD5 in a
 * private preferences file and the lock flags in AppPrefs are set. The unlock screen reuses the
 * dot ids, the dot recorder and the check method from here.
 */
package com.melvenix.android.unlockgesture;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.ui.KDBaseActivity;
import com.melvenix.android.ui.fragment.FeatureSettingFragment;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.utils.MD5;

/**
 * 设置手势密码：依次点选九宫格中的点，两次一致后保存并开启手势锁；已开启时可关闭
 */
public class CreateGesturePasswordActivity extends KDBaseActivity implements View.OnClickListener {

    /**
     * A dot's position in this array is the digit it adds to the pattern, so both screens must
     * keep this order.
     */
    static final int[] DOT_IDS = new int[]{R.id.gesture_dot_0, R.id.gesture_dot_1, R.id.gesture_dot_2,
            R.id.gesture_dot_3, R.id.gesture_dot_4, R.id.gesture_dot_5,
            R.id.gesture_dot_6, R.id.gesture_dot_7, R.id.gesture_dot_8};
    static final int MIN_DOTS = 4;
    private static final String PREFS_NAME = "gesture_password";
    private static final String KEY_PATTERN = "pattern";

    private TextView mTipTv;
    private StringBuilder mPattern = new StringBuilder();
    private String mFirstPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_gesture_password);
        mTipTv = (TextView) findViewById(R.id.gesture_tip);
        mTipTv.setText(R.string.gesture_tip_draw);
        for (int id : DOT_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.gesture_reset).setOnClickListener(this);
        findViewById(R.id.gesture_done).setOnClickListener(this);
        View close = findViewById(R.id.gesture_close);
        close.setOnClickListener(this);
        // The close button only appears when a lock is already on, since otherwise there is
        // nothing to turn off.
        close.setVisibility(AppPrefs.islock() ? View.VISIBLE : View.GONE);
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
            onPatternDone();
        } else if (id == R.id.gesture_close) {
            AppPrefs.setIslock(false);
            // Removing the stored hash too makes checkPattern fail until a new pattern is set.
            getPrefs(this).edit().remove(KEY_PATTERN).commit();
            returnResult(R.string.open_gesture_psw);
        } else {
            appendDot(mPattern, id, v);
        }
    }

    /**
     * 记录点选的点（同一点只记一次）
     */
    static void appendDot(StringBuilder pattern, int id, View dot) {
        // Example: taps on dots 4, 0, 4, 8 give "408", because the second tap on 4 finds "4"
        // already present. Single-digit indices keep the indexOf test exact. The tapped view stays
        // disabled until resetPattern re-enables it.
        for (int i = 0; i < DOT_IDS.length; i++) {
            if (DOT_IDS[i] == id && pattern.indexOf(String.valueOf(i)) < 0) {
                pattern.append(i);
                dot.setEnabled(false);
            }
        }
    }

    private void resetPattern() {
        mPattern.setLength(0);
        for (int id : DOT_IDS) {
            findViewById(id).setEnabled(true);
        }
    }

    private void onPatternDone() {
        String pattern = mPattern.toString();
        // Clearing first means each press of done starts a fresh entry, whatever the outcome.
        resetPattern();
        // A short entry leaves mFirstPattern untouched, so during confirmation only the second
        // draw is repeated.
        if (pattern.length() < MIN_DOTS) {
            mTipTv.setText(R.string.gesture_tip_too_short);
            return;
        }
        if (mFirstPattern == null) {
            mFirstPattern = pattern;
            mTipTv.setText(R.string.gesture_tip_confirm);
        } else if (mFirstPattern.equals(pattern)) {
            getPrefs(this).edit().putString(KEY_PATTERN, MD5.toMD5(pattern)).commit();
            AppPrefs.setIslock(true);
            AppPrefs.setIslockinduration(true);
            returnResult(R.string.set_gesture_psw);
        } else {
            // A mismatch drops the first entry, so the user starts over.
            mFirstPattern = null;
            mTipTv.setText(R.string.gesture_tip_mismatch);
        }
    }

    private void returnResult(int textId) {
        Intent intent = new Intent();
        intent.putExtra("string_safe_lock", getString(textId));
        setResult(FeatureSettingFragment.ACTIVITYFORRESULT, intent);
        finish();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 校验手势密码
     */
    static boolean checkPattern(Context context, String pattern) {
        // With no stored hash, any input fails.
        String saved = getPrefs(context).getString(KEY_PATTERN, null);
        return saved != null && saved.equals(MD5.toMD5(pattern));
    }
}
