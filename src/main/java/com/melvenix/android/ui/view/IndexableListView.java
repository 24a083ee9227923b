/*
 * Draws a column of section labels along the right edge of the list and turns touches in that
 * strip into jumps to the matching section. The sections come from the adapter's SectionIndexer,
 * found beneath the HeaderViewListAdapter wrapper when headers are present. Both dispatchDraw and
 * onTouchEvent query the indexer again on every call, so a new adapter shows up on the next frame
 * or touch. setFastScrollEnabled switches the bar on and off, and mIndexing carries the drag state
 * from touch down to touch up.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

/**
 * 右侧带字母索引条的列表，适配器需实现SectionIndexer；按住索引条滑动即跳到对应分组
 */
public class IndexableListView extends ListView {

    /**
     * Set only by setFastScrollEnabled and false by default, so no bar is drawn and no touch is
     * taken until it is called with true.
     */
    private boolean mIndexEnabled = false;
    /**
     * True from a DOWN inside the bar strip until the next UP or CANCEL, so MOVE events keep
     * scrolling even after the finger leaves the strip.
     */
    private boolean mIndexing = false;
    private Paint mPaint;
    private float mDensity;

    public IndexableListView(Context context) {
        super(context);
        init(context);
    }

    public IndexableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Density turns the dp sizes into pixels: 11dp label text and a 24dp bar width.
        mDensity = context.getResources().getDisplayMetrics().density;
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.GRAY);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setTextSize(11 * mDensity);
    }

    /** 打开时显示字母索引条，代替系统的快速滚动条 */
    @Override
    public void setFastScrollEnabled(boolean enabled) {
        // Does not call super, so this method never turns on the platform fast scroller.
        mIndexEnabled = enabled;
        invalidate();
    }

    private SectionIndexer getSectionIndexer() {
        ListAdapter adapter = getAdapter();
        // addHeaderView makes the list wrap its adapter, so the SectionIndexer is reached through
        // the wrapped adapter.
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
    }

    private float getIndexBarWidth() {
        return 24 * mDensity;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Labels are drawn after the children so they sit on top of the rows.
        super.dispatchDraw(canvas);
        SectionIndexer indexer = getSectionIndexer();
        if (!mIndexEnabled || indexer == null || indexer.getSections() == null) {
            return;
        }
        Object[] sections = indexer.getSections();
        if (sections.length == 0) {
            return;
        }
        // The whole view height is split evenly between sections, e.g. 26 sections on 520px give
        // 20px each.
        float sectionHeight = (float) getHeight() / sections.length;
        // The centre of the 24dp strip at the right edge, because the paint is centre-aligned.
        float x = getWidth() - getIndexBarWidth() / 2;
        for (int i = 0; i < sections.length; i++) {
            // Baseline that centres each label in its slot: ascent is negative, so (slot height -
            // ascent - descent) / 2 puts the middle of the glyphs at the middle of the slot.
            float y = sectionHeight * i + (sectionHeight - mPaint.ascent() - mPaint.descent()) / 2;
            canvas.drawText(String.valueOf(sections[i]), x, y, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        SectionIndexer indexer = getSectionIndexer();
        if (mIndexEnabled && indexer != null && indexer.getSections() != null
                && indexer.getSections().length > 0) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Only a press inside the rightmost bar width starts an index drag; a press
                    // anywhere else falls through to normal list handling.
                    if (ev.getX() >= getWidth() - getIndexBarWidth()) {
                        mIndexing = true;
                        scrollToSection(indexer, ev.getY());
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mIndexing) {
                        scrollToSection(indexer, ev.getY());
                        return true;
                    }
                    break;
                // The end of an index drag is consumed so the list does not also treat it as a
                // click or a fling.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mIndexing) {
                        mIndexing = false;
                        return true;
                    }
                    break;
            }
        }
        // Reached when the bar is off, there are no sections, or the touch is not part of an index
        // drag.
        return super.onTouchEvent(ev);
    }

    private void scrollToSection(SectionIndexer indexer, float y) {
        int count = indexer.getSections().length;
        // Maps y to a section in proportion, e.g. y=250 on a 500px view with 26 sections gives
        // section 13.
        int section = (int) (y / getHeight() * count);
        // Clamped because a drag above or below the view gives a y that is negative or past the
        // height.
        section = Math.max(0, Math.min(count - 1, section));
        // getPositionForSection counts adapter rows only, so the header count is added to get the
        // list position.
        setSelection(indexer.getPositionForSection(section) + getHeaderViewsCount());
    }
}
