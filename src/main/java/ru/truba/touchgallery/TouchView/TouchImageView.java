/*
 * Extends ImageView with pinch zoom, one-finger panning while zoomed and a double-tap toggle. The
 * first zoom copies the current image matrix into mMatrix and switches to MATRIX scale type. Later
 * gestures scale or translate that matrix, keep it in bounds with fixTranslation and apply it with
 * setImageMatrix. Dropping back to scale 1, or setting a new image, restores the saved scale type
 * so ImageView lays the picture out again.
 */
package ru.truba.touchgallery.TouchView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、拖动和双击放大的 ImageView
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;
    private static final float DOUBLE_TAP_SCALE = 2f;

    private final Matrix mMatrix = new Matrix();
    private final RectF mRect = new RectF();
    /** 相对于初始显示大小的缩放倍数 */
    private float mScale = 1f;
    /**
     * Scale type in use before zooming took over; null means the view is not in matrix mode.
     */
    private ScaleType mBaseScaleType;
    private float mLastX, mLastY;
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Stops the parent, such as a pager, from intercepting the rest of the gesture;
                // returning false when there is no drawable makes the detector ignore this pinch.
                getParent().requestDisallowInterceptTouchEvent(true);
                return getDrawable() != null;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomTo(mScale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (getDrawable() == null) {
                    return false;
                }
                // A double tap on a zoomed image resets it; otherwise it zooms to twice the fitted
                // size around the tap point.
                if (mScale > 1f) {
                    resetZoom();
                } else {
                    zoomTo(DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning happens only when zoomed, with one finger and no pinch running. The last
                // position is still updated on every move, so a pan that starts after a pinch does
                // not jump by the distance moved during it.
                if (mScale > 1f && event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    fixTranslation();
                    setImageMatrix(mMatrix);
                }
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // 抬起一指后以剩下的手指为拖动起点
                int index = event.getActionIndex() == 0 ? 1 : 0;
                // With two pointers down, the remaining one has index 1 when the lifted one was 0,
                // and index 0 otherwise.
                mLastX = event.getX(index);
                mLastY = event.getY(index);
                break;
            default:
                break;
        }
        // super still receives the event so click and long-click handling keep working; returning
        // true keeps the rest of the gesture coming here.
        super.onTouchEvent(event);
        return true;
    }

    /**
     * 放大后还能向该方向拖动时返回 true，ViewPager 据此不翻页
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (mScale <= 1f || !getDisplayRect()) {
            return false;
        }
        // Half a pixel of slack stops rounding error from blocking page turns at the edge. A
        // direction below zero asks whether the image's left edge is still off screen.
        return direction < 0 ? mRect.left < -0.5f : mRect.right > getWidth() + 0.5f;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        resetZoom();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        // Clamps the target to 1..4 and scales by its ratio to the current scale. At scale 3, a
        // pinch factor of 2 asks for 6, which is clamped to 4, and the matrix is scaled by 4/3
        // about the focus point.
        float newScale = Math.max(1f, Math.min(MAX_SCALE, scale));
        if (mBaseScaleType == null) {
            // 第一次缩放时从当前显示方式接手图片矩阵
            mBaseScaleType = getScaleType();
            mMatrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        float factor = newScale / mScale;
        mScale = newScale;
        mMatrix.postScale(factor, factor, focusX, focusY);
        fixTranslation();
        setImageMatrix(mMatrix);
        if (mScale == 1f) {
            resetZoom();
        }
    }

    private void resetZoom() {
        mScale = 1f;
        if (mBaseScaleType != null) {
            ScaleType type = mBaseScaleType;
            mBaseScaleType = null;
            setScaleType(type);
        }
    }

    /**
     * 图片比控件小的方向居中，比控件大的方向不留空白
     */
    private void fixTranslation() {
        if (!getDisplayRect()) {
            return;
        }
        float dx = 0, dy = 0;
        int width = getWidth();
        int height = getHeight();
        // In a 1080 px wide view, an 800 px wide image with left 100 moves by (1080 - 800) / 2 -
        // 100 = 40 to centre it. A 2000 px wide image with left 30 moves by -30 so no gap shows.
        if (mRect.width() <= width) {
            dx = (width - mRect.width()) / 2 - mRect.left;
        } else if (mRect.left > 0) {
            dx = -mRect.left;
        } else if (mRect.right < width) {
            dx = width - mRect.right;
        }
        if (mRect.height() <= height) {
            dy = (height - mRect.height()) / 2 - mRect.top;
        } else if (mRect.top > 0) {
            dy = -mRect.top;
        } else if (mRect.bottom < height) {
            dy = height - mRect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
    }

    /**
     * Maps the drawable's intrinsic bounds through mMatrix into mRect; when there is no drawable
     * it returns false and leaves mRect unchanged.
     */
    private boolean getDisplayRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return false;
        }
        mRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mMatrix.mapRect(mRect);
        return true;
    }
}
