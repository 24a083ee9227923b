/*
 * A pill-shaped container that draws a filled rounded background behind its children and shows a
 * colored frame while it or its EditText child has focus. After inflation it picks out the
 * EditText and the first two ImageViews among its direct children and listens for the EditText's
 * focus changes. Focus changes go through setStatus, which swaps the icons and the fill color and
 * then requests a redraw. dispatchDraw paints the outer rounded rect in the current color and,
 * when focused, an inset rect in the normal color, leaving a border edgeLength wide.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.client.R;

public class LineLinearLayout extends LinearLayout implements
        View.OnFocusChangeListener {

    private Context mContext;

    public static final int STATUS_FOCUSED = 1;
    public static final int STATUS_UNFOCUSED = 2;
    private Paint mPaint;

    private RectF mOval;
    private RectF mFocusOval;
    private int width, height, radius;

    private ImageView mLeftIcon;
    private ImageView mRightIcon;
    private EditText mEditText;

    private int status = STATUS_UNFOCUSED;
    private int normalColor;
    private int focusColor;
    private int color;

    /**
     * A value of -1 means no icon is set for that state, and setStatus then leaves the ImageView's
     * current image untouched.
     */
    private int focusedLeftDrawableId = -1;
    private int focusedRightDrawableId = -1;
    
    private int unfocusedLeftDrawableId = -1;
    private int unfocusedRightDrawableId = -1;

    /**
     * The border width in pixels, read through the application context when each instance is
     * created.
     */
    private int edgeLength = MelvenixApplication.getContext().getResources().getDimensionPixelSize(R.dimen.common_bg_frame_line);

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only direct children are examined. The first ImageView becomes the left icon and the
        // second the right; later ones are ignored, and if there are several EditTexts the last
        // one wins.
        final int count = getChildCount();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                View view = getChildAt(i);
                if (view instanceof EditText) {
                    mEditText = (EditText) view;
                } else if (view instanceof ImageView) {
                    if (mLeftIcon == null) {
                        mLeftIcon = (ImageView) view;
                    } else if (mRightIcon == null) {
                        mRightIcon = (ImageView) view;
                    }
                }
            }
        }
        addListeners();

        // Replaces any padding from XML with equal left and right margins and zero top and bottom
        // padding.
        this.setPadding(mContext.getResources().getDimensionPixelSize(R.dimen.common_margin_dz1), 0,
                mContext.getResources().getDimensionPixelSize(R.dimen.common_margin_dz1), 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();

        // Half the height gives fully round ends: a height of 96 gives a radius of 48. The
        // division is integer division, so a height of 97 also gives 48.
        radius = Math.round(height / 2);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

    }

    public LineLinearLayout(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public LineLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public LineLinearLayout(Context context, AttributeSet attrs, int defStryle) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        normalColor = mContext.getResources().getColor(R.color.edittext_bg_color);
        focusColor = mContext.getResources().getColor(R.color.btn_normal);

        color = normalColor;
        // The icons are still null at this point, so only the fill color takes effect here;
        // onFinishInflate and the drawable setters apply the icons later.
        setStatus(status);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        int count = canvas.save();
        mPaint.setColor(color);
        // Both rects are built from the measured size on the first draw and then reused; they are
        // not rebuilt when the size changes later.
        if (mOval == null) {
            mOval = new RectF(0, 0, width, height);
        }
        canvas.drawRoundRect(mOval, radius, radius, mPaint);
        if (status == STATUS_FOCUSED) {
            if (mFocusOval == null) {
                // With edgeLength 2 on a 300x96 view, the inner rect spans (2,2) to (298,94),
                // leaving a 2-pixel ring of focusColor around it.
                mFocusOval = new RectF(edgeLength, edgeLength, width - edgeLength, height - edgeLength);
            }
            mPaint.setColor(normalColor);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(mFocusOval, radius, radius, mPaint);
        }
        canvas.restoreToCount(count);
        // The children are drawn after the background, so they sit on top of it.
        super.dispatchDraw(canvas);
    }

    /**
     * Any value other than STATUS_FOCUSED is treated as unfocused.
     */
    public void setStatus(int status) {
        this.status = status;
        if (status == STATUS_FOCUSED) {
            if (mLeftIcon != null && focusedLeftDrawableId != -1) {
                mLeftIcon.setImageResource(focusedLeftDrawableId);
            }
            if (mRightIcon != null && focusedRightDrawableId != -1) {
                mRightIcon.setImageResource(focusedRightDrawableId);
            }
            mPaint.setStyle(Paint.Style.FILL);
            color = focusColor;
        } else {
            if (mLeftIcon != null && unfocusedLeftDrawableId != -1) {
                mLeftIcon.setImageResource(unfocusedLeftDrawableId);
            }
            if (mRightIcon != null && unfocusedRightDrawableId != -1) {
                mRightIcon.setImageResource(unfocusedRightDrawableId);
            }
            mPaint.setStyle(Paint.Style.FILL);
            color = normalColor;
        }
        invalidate();
    }

    public void setLeftDrawable(int focused, int nofocused) {
        this.focusedLeftDrawableId = focused;
        this.unfocusedLeftDrawableId = nofocused;
        // Reapplies the current status so the new icons show at once.
        setStatus(status);
    }

    public void setRightDrawable(int focused, int nofocused) {
        this.focusedRightDrawableId = focused;
        this.unfocusedRightDrawableId = nofocused;
        setStatus(status);
    }

    private void addListeners() {
        try {
            if (mEditText != null) {
                mEditText.setOnFocusChangeListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This handles focus on the layout itself, while onFocusChange below handles focus on the
     * EditText child; both paths set the same status.
     */
    @Override
    protected void onFocusChanged(boolean focused, int direction,
                                  Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focused) {
            setStatus(STATUS_FOCUSED);
        } else {
            setStatus(STATUS_UNFOCUSED);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            setStatus(STATUS_FOCUSED);
        } else {
            setStatus(STATUS_UNFOCUSED);
        }
    }
}
