/*
 * Sets item offsets for a GridLayoutManager from its row and column. The first row gets topSpace,
 * the last row gets verticalSpace on top plus bottomSpace, and other rows get verticalSpace on
 * top. Edge columns get the full horizontal space on the outside and half on the inside; middle
 * columns get half on each side. Other layout managers leave outRect untouched.
 */
package com.melvenix.android.ui.view.emotion;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacesItemDecoration extends RecyclerView.ItemDecoration {

    private int mHorizonSpace;
    private int mVerticalSpace;
    private int mSpanCount;


    /**
     * top space
     */
    private int mTopSpace;
    /**
     * bottom space
     */
    private int mBottomSpace;

    public GridSpacesItemDecoration(int horizonSpace, int verticalSpace, int topSpace, int bottomSpace) {
        this.mHorizonSpace = horizonSpace;
        this.mVerticalSpace = verticalSpace;
        this.mTopSpace = topSpace;
        this.mBottomSpace = bottomSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        if (layoutManager != null && layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            mSpanCount = gridLayoutManager.getSpanCount();
            int position = parent.getChildAdapterPosition(view);
            int itemNum = state.getItemCount();
            // For example, with span 4, 10 items and horizonSpace 20, position 9 is in the last
            // row (9/4 = 2 = 9/4) at column 1, so it gets 10 left and 10 right.
            int columnPosition = position % mSpanCount;

            // When every item fits in one row, this branch wins, so bottomSpace is never applied.
            // With span 1, column 0 takes the first-column branch.
            if ((position / mSpanCount) == 0) {
                outRect.top = mTopSpace;
                outRect.bottom = 0;
            } else if ((position / mSpanCount) == ((itemNum - 1) / mSpanCount)) {
                outRect.top = mVerticalSpace;
                outRect.bottom = mBottomSpace;
            } else {
                outRect.top = mVerticalSpace;
                outRect.bottom = 0;
            }

            if (columnPosition == 0) {
                outRect.left = mHorizonSpace;
                outRect.right = mHorizonSpace / 2;
            } else if (columnPosition == mSpanCount - 1) {
                outRect.left = mHorizonSpace / 2;
                outRect.right = mHorizonSpace;
            } else {
                outRect.left = mHorizonSpace / 2;
                outRect.right = mHorizonSpace / 2;
            }

        }
    }
}
