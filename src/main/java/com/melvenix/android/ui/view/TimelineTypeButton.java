/*
 * A horizontal row built in code with an icon followed by a text label, centred vertically,
 * clickable and padded 12dp on every side. The setters pass their values straight through to the
 * two child views.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 类型切换列表中的一项：左边图标，右边文字
 */
public class TimelineTypeButton extends LinearLayout {

    private ImageView mIcon;
    private TextView mText;

    public TimelineTypeButton(Context context) {
        super(context);
        initLayout(context);
    }

    public TimelineTypeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context);
    }

    private void initLayout(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        // 12dp converted to pixels, used for the outer padding and the gap between icon and text.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        mIcon = new ImageView(context);
        mText = new TextView(context);
        // Left padding only, which forms the gap between icon and text.
        mText.setPadding(padding, 0, 0, 0);
        // Icon is added first so it sits to the left of the text.
        addView(mIcon);
        addView(mText);
    }

    public void setText(int resid) {
        mText.setText(resid);
    }

    public void setTextColor(int color) {
        mText.setTextColor(color);
    }

    public void setIconResource(int resid) {
        mIcon.setImageResource(resid);
    }

    /** 图标和文字所在的布局，可在其上加角标 */
    public LinearLayout getItemDetailsLayout() {
        // Returns the button itself, because the icon and text are its direct children; a badge
        // added here joins the same row.
        return this;
    }

    public ImageView getIconView() {
        return mIcon;
    }
}
