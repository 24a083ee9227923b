/*
 * Shows a custom view inside a layout of an activity with a slide-down animation, and removes it
 * again either after the configured duration or on request. A static list records every shown
 * instance: show adds to it, hide removes from it, and clearCroutonsForActivity walks it to hide
 * all croutons that belong to one activity.
 */
package com.melvenix.android.ui.crouton;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 在界面顶部指定布局中弹出的提示条，可定时消失
 */
public class Crouton {

    private static final long ANIMATION_DURATION = 300;
    /**
     * Shared by all instances; show and hide change it, and clearCroutonsForActivity iterates over
     * a copy of it.
     */
    private static final List<Crouton> sShowing = new ArrayList<Crouton>();

    private final Activity activity;
    private final View customView;
    private final int viewGroupResId;
    private Configuration configuration = new Configuration.Builder().build();

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide(Crouton.this);
        }
    };

    private Crouton(Activity activity, View customView, int viewGroupResId) {
        this.activity = activity;
        this.customView = customView;
        this.viewGroupResId = viewGroupResId;
    }

    /**
     * @param customView 提示内容
     * @param viewGroupResId 放置提示的布局id
     */
    public static Crouton make(Activity activity, View customView, int viewGroupResId) {
        return new Crouton(activity, customView, viewGroupResId);
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    public void show() {
        ViewGroup parent = (ViewGroup) activity.findViewById(viewGroupResId);
        // Returns silently when the layout is not found in the activity or the view is already
        // attached, so a second show neither adds the view twice nor registers it twice.
        if (parent == null || customView.getParent() != null) {
            return;
        }
        // Index 0 puts the view first among the parent's children.
        parent.addView(customView, 0);
        // Y moves from -1 to 0 of the view's own height, so the view slides in from just above its
        // final place.
        TranslateAnimation in = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, -1, TranslateAnimation.RELATIVE_TO_SELF, 0);
        in.setDuration(ANIMATION_DURATION);
        customView.startAnimation(in);
        sShowing.add(this);
        // With -1 no hide is posted, so the view stays until hide or clearCroutonsForActivity
        // removes it.
        if (configuration.durationInMilliseconds != Configuration.DURATION_INFINITE) {
            customView.postDelayed(hideRunnable, configuration.durationInMilliseconds);
        }
    }

    public static void hide(Crouton crouton) {
        // Cancels a pending timed hide, so a manual hide is not followed by a second one later;
        // removing a crouton that is not in the list does nothing.
        crouton.customView.removeCallbacks(crouton.hideRunnable);
        ViewGroup parent = (ViewGroup) crouton.customView.getParent();
        if (parent != null) {
            parent.removeView(crouton.customView);
        }
        sShowing.remove(crouton);
    }

    /** 移除某个界面上显示的所有提示 */
    public static void clearCroutonsForActivity(Activity activity) {
        // Iterates a copy because hide removes entries from sShowing, which would break an
        // iterator over the list itself.
        Iterator<Crouton> it = new ArrayList<Crouton>(sShowing).iterator();
        while (it.hasNext()) {
            Crouton crouton = it.next();
            if (crouton.activity == activity) {
                hide(crouton);
            }
        }
    }
}
