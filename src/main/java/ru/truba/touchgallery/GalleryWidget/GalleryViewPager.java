/*
 * ViewPager subclass for image browsing that catches IllegalArgumentException thrown from its
 * touch handling and treats that event as unhandled, instead of letting it crash during
 * multi-finger zoom. Both overrides follow the same catch-and-return-false pattern.
 */
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 图片浏览用的 ViewPager：放大的图片能横向拖动时由图片处理手势（ViewPager 会询问子 View 的 canScrollHorizontally），
 * 并忽略双指缩放时 ViewPager 偶发的多点触控异常
 */
public class GalleryViewPager extends ViewPager {

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            // Returning false on the exception leaves the event with the child page, such as the
            // zoomed image.
            return super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
            // pointerIndex out of range
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // False reports the event as not consumed.
            return super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
