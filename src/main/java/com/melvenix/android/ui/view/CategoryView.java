/*
 * A LinearLayout that makes a list of CategoryButtons act as a single-choice group.
 * setCategoryButtons adds each button as a child and gives all of them one reset listener that
 * returns every button to its normal look before the clicked one selects itself. expand notifies
 * the expand listener and plays a 300 ms ExpandAnimation on this view with the listener stored by
 * initExpandAnimationListener.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.melvenix.android.util.ExpandAnimation;

import java.util.List;

public class CategoryView extends LinearLayout {
    public static final int ANIMATION_DURATION = 300;
    private List<CategoryButton> mCategoryButtons;
    private Handler mHandler;
    private CategoryExpandListener mCategoryExpandListener;
    /**
     * handle all animations
     */
    private ExpandAnimation.KDAnimationListener mAnimationListener = null;
    private Context mContext;

    public CategoryView(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;
    }

    public CategoryView(Context context) {
        super(context);
        mContext = context;
        // -1 is MATCH_PARENT for width and height; only this constructor sets it.
        setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
    }

    private void initLayout() {
        mHandler = new Handler();
        // Every call adds each button as a child again, so call it once per set; a button that
        // already has a parent cannot be added.
        for (CategoryButton categoryButton : mCategoryButtons) {
            categoryButton.setResetListener(new CategoryButton.ResetListener() {
                @Override
                public void reset() {
                    // Reads mCategoryButtons at click time, so it acts on whichever list was set
                    // last.
                    for (CategoryButton categoryButton : mCategoryButtons) {
                        categoryButton.reset();
                    }
                }
            });
            addView(categoryButton);
        }
    }

    private void setReset() {
    }

    public void setCategoryButtons(List<CategoryButton> categoryButtons) {
        mCategoryButtons = categoryButtons;
        initLayout();
    }

    public void initExpandAnimationListener(ExpandAnimation.KDAnimationListener animationOutEndListener) {
        mAnimationListener = animationOutEndListener;
    }

    public void expand() {
        if (mCategoryExpandListener != null) {
            mCategoryExpandListener.onExpand();
        }
        // mAnimationListener is null if initExpandAnimationListener was never called.
        ExpandAnimation expandAni = new ExpandAnimation(CategoryView.this, ANIMATION_DURATION, mAnimationListener);
        startAnimation(expandAni);
    }

    public interface CategoryExpandListener {
        void onExpand();
    }
}
