/*
 * A grid of emotions that reports taps and long presses through its own listener and can show a
 * GIF preview popup. When bShowPreView is set, a long press on an item does four things: it
 * records the window rectangle of each visible child, paired with the URL at the same index in
 * mGifUrls; it shows a popup above the pressed item; it tells mPreViewListener; and it enters
 * preview mode. While in preview mode, ACTION_MOVE hit-tests the finger against those rectangles
 * to move the popup and the pressed highlight, and ACTION_UP closes the popup. onTouchEvent stores
 * the child under the finger before feeding each event to the GestureDetector, whose callbacks
 * read it.
 */
package com.melvenix.android.ui.view.emotion;

import android.content.Context;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.image.Strategy;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class EmotionRecyclerView extends RecyclerView {

    /**
     * Told true when the preview popup opens on a long press, and false on ACTION_UP in
     * preview-enabled mode.
     */
    private OnEmotionPreViewListener mPreViewListener;
    /**
     * 是否显示预览图
     */
    private boolean bShowPreView = false;

    /**
     * 是否是预览模式
     */
    private boolean bEmojiPreShowMode = false;

    /**
     * 当前选中的index
     */
    private int mCurrentGridViewItemIndex = 0;

    /**
     * 上一个选中的index
     */
    private int mPreGridViewItemIndex = 0;

    /**
     * 当前GirdView窗口的位置
     */
    private int[] mCurrentGridViewLocation = new int[2];

    /**
     * Receives single taps and, only when bShowPreView is true, long presses, each with the
     * adapter position of the touched child.
     */
    private OnItemClickListener mOnItemClickListener;

    /**
     * Built during field initialisation from getContext(). Both callbacks act on childView, which
     * onTouchEvent updates before passing each event here.
     */
    private GestureDetector mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (childView != null && mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(childView, getChildAdapterPosition(childView));
            }
            // Clears the highlight set on ACTION_DOWN even when no listener is set.
            if (childView != null) {
                childView.setPressed(false);
            }
            return true;
        }


        @Override
        public void onLongPress(MotionEvent e) {
            // Does nothing unless preview is enabled and a child is under the finger, so with
            // preview off, onLongItemClick is never called.
            if (bShowPreView && childView != null) {


                if (childView != null && mOnItemClickListener != null) {
                    mOnItemClickListener.onLongItemClick(childView, getChildAdapterPosition(childView));
                }

                int position = getChildAdapterPosition(childView);
                // Window origin of this view. ACTION_MOVE adds it to view-local touch coordinates
                // so they can be compared with the window rectangles below.
                EmotionRecyclerView.this.getLocationInWindow(mCurrentGridViewLocation);
                // Rebuilt on each long press so rectangles from an earlier scroll position don't
                // remain.
                mGridViewItemLocationList.clear();
                mCurrentGridViewItemIndex = position;
                // Current and previous both start at the pressed position, so ACTION_MOVE sees no
                // change until the finger reaches another item.
                mPreGridViewItemIndex = mCurrentGridViewItemIndex;
                if (mPreViewListener != null) {
                    mPreViewListener.onShow(true);
                }

                // Entry i holds child i's window rectangle and mGifUrls.get(i). For example, a
                // 80x80 child at window (100, 400) gives the rectangle (100, 400, 180, 480).
                // mGifUrls needs an entry for every visible child index.
                for (int i = 0; i < EmotionRecyclerView.this.getChildCount(); i++) {
                    View v = EmotionRecyclerView.this.getChildAt(i);
                    int[] location = new int[2];
                    if (v != null) {
                        v.getLocationInWindow(location);
                        RectF rectF = new RectF(location[0], location[1], location[0] + v.getWidth(), location[1] +
                                v.getHeight());
                        Pair<RectF, String> pair = new Pair<>(rectF, mGifUrls.get(i));
                        mGridViewItemLocationList.add(pair);
                    }
                }

                // The popup is created once, on the first long press, at 160x146 dp. Making it
                // non-touchable and non-focusable leaves the drag gesture with this view. The item
                // and popup sizes are cached from that first press.
                if (mEmojiPopupWindow == null) {
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    mPopupView = inflater.inflate(R.layout.emoji_popup_layout, null);
                    mEmojiPopupWindow = new PopupWindow(mPopupView, DensityUtil.dip2px(mContext, 160), DensityUtil.dip2px
                            (mContext, 146), true);
                    mEmojiPopupWindow.setTouchable(false);
                    mEmojiPopupWindow.setFocusable(false);
                    mEmojiPopupWindow.setOutsideTouchable(true);
                    mEmotionPreview = (ImageView) mPopupView.findViewById(R.id.imageview);
                    mEmotionWidth = childView.getWidth();
                    mEmotionHeight = childView.getHeight();
                    mPopWidth = mEmojiPopupWindow.getWidth();
                    mPopHeight = mEmojiPopupWindow.getHeight();
                }
                childView.setPressed(true);
                // Loads the GIF into the preview image, with source-level disk caching.
                ImageLoaderUtils.with(mContext).load(mGifUrls.get(position)).diskCacheStrategy(Strategy
                        .SOURCE).into(mEmotionPreview);
                // Centres the popup over the rectangle with its bottom edge at the rectangle's
                // top. For example, centerX 140, top 400 and a 320x292 px popup give (-20, 108).
                RectF rectF = mGridViewItemLocationList.get(position).first;
                // An empty or null URL skips showing the popup, but preview mode is still entered
                // below.
                if (!TextUtils.isEmpty(mGifUrls.get(position)))
                    mEmojiPopupWindow.showAtLocation(EmotionRecyclerView.this, Gravity.NO_GRAVITY, (int) (rectF
                            .centerX() - mPopWidth / 2), (int) (rectF.top - mPopHeight));
                // From here on, ACTION_MOVE moves the preview from item to item.
                bEmojiPreShowMode = true;


                super.onLongPress(e);
            }
        }
    });

    /**
     * GridView的Item的位置和gif动图的关联。
     */
    private List<String> mGifUrls;

    public List<String> getGifUrls() {
        return mGifUrls;
    }

    /**
     * One URL per item index. It is read both for the long-press rectangles and for the preview
     * load, and an empty entry suppresses the popup for that item.
     */
    public void setGifUrls(List<String> mGifUrls) {
        this.mGifUrls = mGifUrls;
    }

    public OnEmotionPreViewListener getPreViewListener() {
        return mPreViewListener;
    }

    public void setPreViewListener(OnEmotionPreViewListener mPreViewListener) {
        this.mPreViewListener = mPreViewListener;
    }

    public boolean isShowPreView() {
        return bShowPreView;
    }

    /**
     * Switches onTouchEvent between plain press highlighting and preview tracking, and turns
     * long-press handling on or off.
     */
    public void setShowPreView(boolean bShowPreView) {
        this.bShowPreView = bShowPreView;
    }

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * 每个GridView的Item的位置
     */
    private List<Pair<RectF, String>> mGridViewItemLocationList = new ArrayList<Pair<RectF, String>>();

    public EmotionRecyclerView(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * Used to inflate the popup layout and as the image loader's context.
     */
    private Context mContext;

    public EmotionRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }


    public EmotionRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {

        return super.onInterceptTouchEvent(e);
    }

    /**
     * Child under the most recent touch event, refreshed at the start of every onTouchEvent; null
     * when the finger is over empty space.
     */
    private View childView;

    /**
     * 显示Emoji预览图
     */
    private PopupWindow mEmojiPopupWindow;
    private View mPopupView;
    private ImageView mEmotionPreview;
    /**
     * These sizes stay zero until the first long press creates the popup. mPopWidth and mPopHeight
     * then position it.
     */
    int mEmotionWidth = 0;
    int mEmotionHeight = 0;
    int mPopWidth = 0;
    int mPopHeight = 0;


    @Override
    public boolean onTouchEvent(MotionEvent e) {


        Log.e("atto", "onTouchEvent event:" + e.toString());

        // This must happen before the detector sees the event, because onSingleTapUp reads
        // childView straight away.
        childView = findChildViewUnder(e.getX(), e.getY());
        mGestureDetector.onTouchEvent(e);
        // With preview off, only the press highlight is handled: it is set on DOWN and cleared
        // from every visible child on UP or CANCEL.
        if (!bShowPreView) {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    if (childView != null) {
                        childView.setPressed(true);
                    }
                    break;
                }

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    for (int i = 0; i < this.getChildCount(); i++) {
                        View v = this.getChildAt(i);
                        v.setPressed(false);
                    }
                    break;
                }

                default: {
                    break;
                }
            }
        } else {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN: {

                    if (childView != null) {
                        childView.setPressed(true);
                        // Records the adapter position of the touched child as the current item.
                        mCurrentGridViewItemIndex = getChildAdapterPosition(childView);
                    }
                    break;
                }
                // Closes the popup, tells the preview listener false, leaves preview mode and
                // clears the highlight of the current and previous items. -1 then marks "no
                // current item".
                case MotionEvent.ACTION_UP: {
                    if (mEmojiPopupWindow != null) {
                        mEmojiPopupWindow.dismiss();
                    }
                    if (mPreViewListener != null) {
                        mPreViewListener.onShow(false);
                    }
                    bEmojiPreShowMode = false;
                    mPreGridViewItemIndex = mCurrentGridViewItemIndex;
                    if (mCurrentGridViewItemIndex != -1) {
                        getChildAt(mCurrentGridViewItemIndex).setPressed(false);
                    }
                    mCurrentGridViewItemIndex = -1;

                    if (mPreGridViewItemIndex >= 0) {
                        getChildAt(mPreGridViewItemIndex).setPressed(false);
                    }


                    break;
                }

                case MotionEvent.ACTION_MOVE: {

                    // Converts to window coordinates using the origin captured on the long press.
                    // For example, origin (0, 300) plus touch (150, 130) gives (150, 430).
                    float currentX = mCurrentGridViewLocation[0] + e.getX();
                    float currentY = mCurrentGridViewLocation[1] + e.getY();
                    int findIndex = -1;
                    // If rectangles overlap, the last match wins. findIndex stays -1 when the
                    // point is outside all of them.
                    for (int n = 0; n < mGridViewItemLocationList.size(); n++) {
                        Pair<RectF, String> pair = mGridViewItemLocationList.get(n);
                        if (pair.first.contains(currentX, currentY)) {
                            findIndex = n;
                        }
                    }

                    // Before a long press starts preview mode, a move only updates the indices and
                    // clears the old highlight; no popup is shown.
                    if (!bEmojiPreShowMode) {
                        if (findIndex != -1) {
                            if (mCurrentGridViewItemIndex != findIndex) {
                                mPreGridViewItemIndex = mCurrentGridViewItemIndex;
                                mCurrentGridViewItemIndex = findIndex;
                                if (mPreGridViewItemIndex >= 0) {
                                    getChildAt(mPreGridViewItemIndex).setPressed(false);
                                }
                            }
                        }
                        break;
                    } else {
                        // Moving onto a different item dismisses the popup and shows it again
                        // above the new item with that item's GIF, moving the highlight with it.
                        // Staying on the same item changes nothing.
                        if (findIndex != -1) {
                            Pair<RectF, String> pair = mGridViewItemLocationList.get(findIndex);
                            if (mCurrentGridViewItemIndex != findIndex) {
                                mPreGridViewItemIndex = mCurrentGridViewItemIndex;
                                mCurrentGridViewItemIndex = findIndex;

                                if (mEmojiPopupWindow != null) {
                                    mEmojiPopupWindow.dismiss();
                                    ImageLoaderUtils.with(mContext).load(mGifUrls.get(mCurrentGridViewItemIndex))
                                            .diskCacheStrategy(Strategy.SOURCE).into(mEmotionPreview);
                                    float x = pair.first.centerX() - mPopWidth / 2;
                                    float y = pair.first.top - mPopHeight;
                                    if (mPreGridViewItemIndex >= 0) {
                                        getChildAt(mPreGridViewItemIndex).setPressed(false);
                                    }
                                    getChildAt(mCurrentGridViewItemIndex).setPressed(true);
                                    if (!TextUtils.isEmpty(mGifUrls.get(mCurrentGridViewItemIndex)))
                                        mEmojiPopupWindow.showAtLocation(EmotionRecyclerView.this, 0, (int) x, (int) y);
                                }
                            }
                        } else {
                            // The finger is off every item, so the current item becomes -1.
                            // Re-entering any item then counts as a change and brings the popup
                            // back.
                            mPreGridViewItemIndex = mCurrentGridViewItemIndex;
                            mCurrentGridViewItemIndex = -1;

                            mEmojiPopupWindow.dismiss();
                            if (mPreGridViewItemIndex >= 0) {
                                getChildAt(mPreGridViewItemIndex).setPressed(false);
                            }
                        }
                        break;
                    }
                }
                // Acts only outside preview mode, clearing the highlights and resetting the
                // current item to -1.
                case MotionEvent.ACTION_CANCEL:
                    if (!bEmojiPreShowMode) {
                        if (childView != null) {
                            childView.setPressed(false);
                        }
                        //清除该项的pressed背景
                        mPreGridViewItemIndex = mCurrentGridViewItemIndex;
                        if (mCurrentGridViewItemIndex != -1) {
                            getChildAt(mCurrentGridViewItemIndex).setPressed(false);
                        }
                        mCurrentGridViewItemIndex = -1;

                        if (mPreGridViewItemIndex != -1) {
                            getChildAt(mPreGridViewItemIndex).setPressed(false);
                        }
                    }
                    break;

                default: {
                    break;
                }
            }
        }

        // Every event is consumed and super.onTouchEvent is never called, so RecyclerView's own
        // touch handling does not run for this view.
        return true;
    }

    /**
     * onItemClick comes from a single tap; onLongItemClick comes from a long press and only when
     * preview is enabled.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onLongItemClick(View view, int position);
    }
}
