/*
 * Shows a count, a dot, an icon or an avatar tip on top of another view. The constructor takes the
 * target out of its parent and puts it, with this badge, into a new FrameLayout at the same index
 * and with the same layout params. Each show variant sets a background and padding and replaces
 * its own FrameLayout params, with gravity from the requested position, before making the badge
 * visible. hide only sets it to GONE.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 角标控件：把目标控件包进一个FrameLayout，在其上层显示未读数、小红点或头像上的状态提示
 */
public class BadgeView extends TextView {

    /**
     * Values for setBadgePosition; any other value falls to the centered default in
     * applyLayoutParams.
     */
    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    private static final int DEFAULT_BADGE_COLOR = Color.parseColor("#FFF04A3C");
    private static final int DEFAULT_TIPS_COLOR = Color.parseColor("#99000000");

    private int badgePosition = POSITION_TOP_RIGHT;

    /**
     * The badge starts hidden. The target must already have a ViewGroup parent, because applyTo
     * casts the parent and re-parents the target.
     */
    public BadgeView(Context context, View target) {
        super(context);
        setTypeface(Typeface.DEFAULT_BOLD);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        setGravity(Gravity.CENTER);
        setVisibility(View.GONE);
        applyTo(target);
    }

    /** 用FrameLayout替换目标控件在父布局中的位置，角标与目标同在其中 */
    private void applyTo(View target) {
        ViewGroup.LayoutParams lp = target.getLayoutParams();
        ViewParent parent = target.getParent();
        FrameLayout container = new FrameLayout(getContext());
        ViewGroup group = (ViewGroup) parent;
        // The target's index is saved before removal, so the container takes its exact place among
        // the siblings.
        int index = group.indexOfChild(target);
        // The target is removed before being added to the container, because a view can have only
        // one parent.
        group.removeView(target);
        group.addView(container, index, lp);
        container.addView(target);
        // Added after the target, so the badge draws on top of it.
        container.addView(this);
        group.invalidate();
    }

    public void setBadgePosition(int layoutPosition) {
        this.badgePosition = layoutPosition;
    }

    /**
     * Converts dp to pixels and truncates to int.
     */
    private int dip(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private void applyLayoutParams(int width, int height, int position) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        switch (position) {
            case POSITION_TOP_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.TOP;
                break;
            case POSITION_TOP_RIGHT:
                lp.gravity = Gravity.RIGHT | Gravity.TOP;
                break;
            case POSITION_BOTTOM_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
            case POSITION_BOTTOM_RIGHT:
                lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
            // POSITION_CENTER and any unrecognized value both center the badge.
            default:
                lp.gravity = Gravity.CENTER;
                break;
        }
        // New FrameLayout params are built on every show call, so a changed badgePosition takes
        // effect on the next show.
        setLayoutParams(lp);
    }

    private GradientDrawable roundBackground(int color, float radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    /** 红色圆角背景显示文字（未读数） */
    public void show() {
        // A 9 dp radius on an 18 dp height gives a pill, and the 18 dp minimum width turns a
        // single digit into a circle.
        setBackgroundDrawable(roundBackground(DEFAULT_BADGE_COLOR, dip(9)));
        setPadding(dip(5), 0, dip(5), 0);
        setMinWidth(dip(18));
        applyLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dip(18), badgePosition);
        setVisibility(View.VISIBLE);
    }

    /** 以图片为背景显示文字 */
    public void show(int backgroundResId) {
        setBackgroundResource(backgroundResId);
        setPadding(dip(4), 0, dip(4), 0);
        applyLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, badgePosition);
        setVisibility(View.VISIBLE);
    }

    /**
     * 只显示图标，不显示文字
     * @param isShow 是否显示
     * @param iconResId 图标，为0时显示小红点
     * @param radiusDp 小红点半径(dp)
     */
    public void showOnlyIcon(boolean isShow, int iconResId, int radiusDp) {
        if (!isShow) {
            hide();
            return;
        }
        // Text is cleared so only the background shows.
        setText("");
        setPadding(0, 0, 0, 0);
        if (iconResId == 0) {
            setBackgroundDrawable(roundBackground(DEFAULT_BADGE_COLOR, dip(radiusDp)));
            // Size is twice the radius and the corner radius equals the radius, so the result is a
            // circle; radiusDp 4 gives an 8 dp dot.
            applyLayoutParams(dip(radiusDp * 2), dip(radiusDp * 2), badgePosition);
        } else {
            setBackgroundResource(iconResId);
            applyLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, badgePosition);
        }
        setVisibility(View.VISIBLE);
    }

    /** 头像底部的半透明提示条（如“未激活”） */
    public void showAvatarTips(int width, int height) {
        // Uses square corners and is always placed bottom-left, whatever badgePosition is.
        setBackgroundDrawable(roundBackground(DEFAULT_TIPS_COLOR, 0));
        setPadding(0, 0, 0, 0);
        // The 10 sp text size is not restored by the other show methods.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        applyLayoutParams(width, height, POSITION_BOTTOM_LEFT);
        setVisibility(View.VISIBLE);
    }

    /** 覆盖整个头像的半透明提示（如“已注销”、“未开通”） */
    public void showAvatarTips1(int width, int height) {
        // A corner radius of half the width makes a circle when width equals height; it is always
        // centered over the avatar.
        setBackgroundDrawable(roundBackground(DEFAULT_TIPS_COLOR, width / 2f));
        setPadding(0, 0, 0, 0);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        applyLayoutParams(width, height, POSITION_CENTER);
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
