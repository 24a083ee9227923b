/*
 * Starts view animations: translations with a fixed 500 ms duration, clockwise or
 * counter-clockwise rotations loaded from resources with a chosen interpolator and duration, and
 * an endless fade-out blink. Each method builds a new Animation and starts it on the given view at
 * once.
 */
package com.melvenix.android.util;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import com.melvenix.client.R;

public class AnimationUtil {

    /**
     * Moves the view by the given pixel deltas and keeps it at the end position through fillAfter;
     * returns toXDelta so callers can remember the new x offset.
     */
    public static int runTranslateAnimation(View view, int fromXDelta, int toXDelta, int fromYDelta, int toYDelta) {
        Animation translate1 = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
        translate1.setDuration(MUNE_LEFT_TOP_SELECT_ANIMATION_TIME);
        translate1.setRepeatMode(Animation.REVERSE);
        translate1.setFillAfter(true);
        view.startAnimation(translate1);

        return toXDelta;
    }

    /**
     * Unlike the first variant, fillAfter is not set, so the view draws at its original place once
     * the animation ends; a null listener is simply skipped.
     */
    public static int runTranslateAnimation(View view, int fromXDelta, int toXDelta, int fromYDelta, int toYDelta, Animation.AnimationListener animationListener) {
        Animation translate1 = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
        translate1.setDuration(MUNE_LEFT_TOP_SELECT_ANIMATION_TIME);
        if (animationListener != null) {
            translate1.setAnimationListener(animationListener);
        }
        view.startAnimation(translate1);

        return toXDelta;
    }

    /**
     * 逆时针旋转动画
     *
     * @param view      动画作用对象
     * @param interType 加速度曲线(0-均速,1-加速,2-减速,3-先加速后减速)
     * @param time      动画执行时间(毫秒)
     */
    public static void runAWRolateAnimation(View view, int interType, int time) {
        // Loaded through the application context; an interType outside 0 to 3 keeps whatever
        // interpolator the resource defines, and time replaces its duration.
        Animation animation = AnimationUtils.loadAnimation(AndroidUtils.appCtx(), R.drawable.animation_aw_rotate);
        if (interType == 0) {
            animation.setInterpolator(new LinearInterpolator());
        } else if (interType == 1) {
            animation.setInterpolator(new AccelerateInterpolator());
        } else if (interType == 2) {
            animation.setInterpolator(new DecelerateInterpolator());
        } else if (interType == 3) {
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
        }
        animation.setDuration(time);
        view.startAnimation(animation);
    }

    /**
     * 顺时针旋转动画
     *
     * @param view      动画作用对象
     * @param interType 加速度曲线(0-均速,1-加速,2-减速,3-先加速后减速)
     * @param time      动画执行时间(毫秒)
     */
    public static void runCWRolateAnimation(View view, int interType, int time) {
        // Same interpolator choice as the counter-clockwise version, applied to the clockwise
        // resource.
        Animation animation = AnimationUtils.loadAnimation(AndroidUtils.appCtx(), R.drawable.animation_cw_rotate);
        if (interType == 0) {
            animation.setInterpolator(new LinearInterpolator());
        } else if (interType == 1) {
            animation.setInterpolator(new AccelerateInterpolator());
        } else if (interType == 2) {
            animation.setInterpolator(new DecelerateInterpolator());
        } else if (interType == 3) {
            animation.setInterpolator(new AccelerateDecelerateInterpolator());
        }
        animation.setDuration(time);
        view.startAnimation(animation);
    }

    /**
     * 闪烁动画效果
     *
     * @param view
     * @param time
     */
    public static void runFlashAnimation(View view, int time) {
        // Fades from fully opaque to transparent and restarts each cycle; with time 400 the view
        // vanishes over 400 ms then snaps back, repeating until the animation is cleared from the
        // view.
        AlphaAnimation animation = new AlphaAnimation(1, 0);
        animation.setDuration(time);
        animation.setRepeatCount(Animation.INFINITE);
        view.startAnimation(animation);

    }

    /**
     * translate animation time
     */
    private static final long MUNE_LEFT_TOP_SELECT_ANIMATION_TIME = 500;
}
