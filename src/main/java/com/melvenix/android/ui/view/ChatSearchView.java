/*
 * Controls the search bar in an Activity's layout, along with three image views whose click
 * listeners are set through the left, middle and right setters. Show and hide either switch
 * visibility at once or post a Runnable that plays a 150 ms slide. Showing slides the bar in from
 * one own height above; hiding slides it up and then sets GONE. The Runnables and animations are
 * built on first use and reused. isShowing changes immediately, before any posted animation has
 * run.
 */
package com.melvenix.android.ui.view;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.melvenix.client.R;

public class ChatSearchView {
    private boolean isShowing = false;

    private Activity mContext;

    private View mSearchView;

    private ImageView mImgTv, mFileTv, mOtherTv;

    private Animation mAppearAnimation, mDisappearAnimation;

    private Handler mHandler;

    Runnable mAppearRunnable, mDisappearRunnable;

    public static final boolean mEnableSearch = false;

    /**
     * Needs the Activity's content view already set, since it looks up search_layout. new
     * Handler() binds to the calling thread's Looper, so construct it on the UI thread.
     */
    public ChatSearchView(Activity c) {
        mContext = c;
        mSearchView = c.findViewById(R.id.search_layout);
        mImgTv = (ImageView) mSearchView.findViewById(R.id.search_imamges);
        mFileTv = (ImageView) mSearchView.findViewById(R.id.search_files);
        mOtherTv = (ImageView) mSearchView.findViewById(R.id.search_other);
        mHandler = new Handler();
    }

    public void showSearchView(boolean animation) {
        if (!isShowing) {
            if (!animation) {
                mSearchView.setVisibility(View.VISIBLE);
                isShowing = true;
            } else {
                if (mAppearRunnable == null) {
                    mAppearRunnable = new Runnable() {
                        @Override
                        public void run() {
                            mSearchView.setVisibility(View.VISIBLE);
                            if (mAppearAnimation == null) {
                                // Y moves from -1.0 to 0 of the view's own height, so the bar
                                // slides down into place.
                                mAppearAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF,
                                        0.0f);
                                mAppearAnimation.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                        mSearchView.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                    }
                                });
                                mAppearAnimation.setDuration(150);
                            }
                            mSearchView.startAnimation(mAppearAnimation);
                        }
                    };
                }
                // Removing before posting keeps at most one pending run when show is called again
                // before the Handler runs it.
                mHandler.removeCallbacks(mAppearRunnable);
                mHandler.post(mAppearRunnable);
            }
        }
        // Set outside the branch so the animated path also reports showing right away.
        isShowing = true;
    }

    public void hideSearchView(boolean animation) {
        if (isShowing) {
            if (!animation) {
                mSearchView.setVisibility(View.GONE);
                isShowing = false;
            } else {
                if (mDisappearRunnable == null) {
                    mDisappearRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (mDisappearAnimation == null) {
                                // Y moves from 0 to -1.0, sliding the bar up by its own height.
                                mDisappearAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                                        Animation.RELATIVE_TO_SELF, -1.0f);
                                mDisappearAnimation.setAnimationListener(new Animation.AnimationListener() {

                                    @Override
                                    public void onAnimationStart(Animation animation) {
                                        mSearchView.setVisibility(View.VISIBLE);
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {
                                        // The bar becomes GONE only when the slide ends and stays
                                        // VISIBLE until then.
                                        mSearchView.setVisibility(View.GONE);
                                    }
                                });

                                mDisappearAnimation.setDuration(150);
                            }
                            mSearchView.startAnimation(mDisappearAnimation);
                        }
                    };
                }
                mHandler.removeCallbacks(mDisappearRunnable);
                mHandler.post(mDisappearRunnable);
            }
        }
        // Reports hidden immediately, even while the slide is still playing.
        isShowing = false;
    }

    public boolean isShowing() {
        return isShowing;
    }

    public void setOnLeftClickListener(View.OnClickListener listener) {
        mImgTv.setOnClickListener(listener);
    }

    public void setOnMiddleClickListener(View.OnClickListener listener) {
        mFileTv.setOnClickListener(listener);
    }

    public void setOnRightClickListener(View.OnClickListener listener) {
        mOtherTv.setOnClickListener(listener);
    }
}
