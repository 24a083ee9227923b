/*
 * Arranges a BaseAdapter's views into a grid of square cells inside a caller-supplied vertical
 * LinearLayout, one horizontal LinearLayout per row. The constructor hooks a global layout
 * listener that waits until the parent has a measured width, derives the cell side from that
 * width, the padding, the column count and the horizontal spacing, then fills the grid through
 * initView. initView also reruns on adapter change notifications and when setAdapter is given a
 * different adapter. It does nothing until both an adapter and a positive cell width exist.
 * recycle detaches everything and ends use of the instance.
 */
package com.melvenix.android.ui.view;

import android.annotation.SuppressLint;
import android.database.DataSetObserver;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.LinkedList;

public class MultiGridView {
	private LinearLayout lyParentLinearLayout;
	private int gravity = Gravity.CENTER_VERTICAL;
	private BaseAdapter mAdapter;
	private int mColumn = 4;// 列数
	private int mHorSpace = 10;// 水平间距
	private int mVerSpace = 10;// 垂直间距
	private  int mItemWidth = -1;// item宽度，每一个item都是一个正方形
	private View.OnClickListener mClickListener;
	private ItemWidthValueListener itemWidthValueListener;
	private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;
	/**
	 * 是否由底部视图打开，如果是，则首次布局完成后隐藏整个布局
	 */
	boolean isOpenByFootView;
	/**
	 * Rebuilds the grid whenever the registered adapter reports a data change; invalidation leaves
	 * the current rows in place.
	 */
	private DataSetObserver mDataSetObserver = new DataSetObserver() {
		public void onChanged() {
			super.onChanged();
			initView();
		};

		public void onInvalidated() {
			super.onInvalidated();
		};
	};

	/**
	 * Clears the given layout and makes it vertical so each row stacks below the previous one; the
	 * cell width stays unknown until a layout pass gives a nonzero measured width.
	 */
	public MultiGridView(LinearLayout showLayout) {
		this.lyParentLinearLayout = showLayout;
		lyParentLinearLayout.removeAllViews();
		lyParentLinearLayout.setOrientation(LinearLayout.VERTICAL);
		ViewTreeObserver vto = lyParentLinearLayout.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				// 下面的方式可以确保mItemWidth一次赋值，不会被重复出现
				if (mItemWidth <= 0 && lyParentLinearLayout.getMeasuredWidth() > 0) {
					// API level 16 用 removeOnGlobalLayoutListener，其余版本用 removeGlobalOnLayoutListener
					if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
						lyParentLinearLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					} else {
						lyParentLinearLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
					// Cell side = (measured width − gaps between columns − horizontal padding) /
					// columns, using integer division; e.g. width 500, padding 10 on each side, 4
					// columns and spacing 10 give (500 − 30 − 20) / 4 = 112. Column count and
					// spacing must therefore be set before this first layout to affect the size.
					mItemWidth = (lyParentLinearLayout.getMeasuredWidth() - (mColumn - 1) * mHorSpace - lyParentLinearLayout
							.getPaddingLeft() - lyParentLinearLayout.getPaddingRight())
							/ mColumn;
					if(itemWidthValueListener != null)
					    itemWidthValueListener.itemWidthCallBack( mItemWidth );
					initView();
				}
			}
		});
	}

	/**
	 * Works like the one-argument constructor, but when isOpenByFootView is true it hides the
	 * parent layout after the first fill, so the grid starts built but gone.
	 */
	public MultiGridView(final LinearLayout showLayout, boolean isOpenByFootView) {
		this.isOpenByFootView = isOpenByFootView;
		this.lyParentLinearLayout = showLayout;
		lyParentLinearLayout.removeAllViews();
		lyParentLinearLayout.setOrientation(LinearLayout.VERTICAL);
		ViewTreeObserver vto = lyParentLinearLayout.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				// 下面的方式可以确保mItemWidth一次赋值，不会被重复出现
				if (mItemWidth <= 0 && lyParentLinearLayout.getMeasuredWidth() > 0) {
					// API level 16 用 removeOnGlobalLayoutListener，其余版本用 removeGlobalOnLayoutListener
					if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN) {
						lyParentLinearLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					} else {
						lyParentLinearLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
					mItemWidth = (lyParentLinearLayout.getMeasuredWidth() - (mColumn - 1) * mHorSpace - lyParentLinearLayout
							.getPaddingLeft() - lyParentLinearLayout.getPaddingRight())
							/ mColumn;
					initView();
					if (isOpenByFootView) {
						setVisibility(View.GONE);
					}
				}
			}
		});
	}
	
	public void addItemWidthListener( ItemWidthValueListener mItemWidthValueListener ) {
	    
	    itemWidthValueListener = mItemWidthValueListener;
	}

	public void setVisibility(int visibility) {
		lyParentLinearLayout.setVisibility(visibility);
	}

	public void setOnClickListener(View.OnClickListener mClickListener) {
		this.mClickListener = mClickListener;
	}

	/**
	 * Clamps the value to at least 1, so the width formula and the modulo in initView never divide
	 * by zero.
	 */
	public void setColumn(int column) {
		this.mColumn = Math.max(1, column);
	}

	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	public void setmHorSpace(int mHorSpace) {
		this.mHorSpace = mHorSpace;
	}

	public void setmVerSpace(int mVerSpace) {
		this.mVerSpace = mVerSpace;
	}

	/**
	 * Unregisters the observer, removes the layout listener and the child views, and nulls the
	 * parent layout; the instance is not meant to be used afterwards.
	 */
	public void recycle() {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataSetObserver);
			mAdapter = null;
		}
		if (lyParentLinearLayout != null) {
			lyParentLinearLayout.getViewTreeObserver().removeGlobalOnLayoutListener(mLayoutListener);
			lyParentLinearLayout.removeAllViews();
			lyParentLinearLayout = null;
		}
	}

	/**
	 * A different adapter moves the observer registration from the old adapter to the new one and
	 * rebuilds at once; passing the same adapter again does nothing.
	 */
	public void setAdapter(BaseAdapter adapter) {
		if (mAdapter != adapter) {
			if (mAdapter != null) {
				mAdapter.unregisterDataSetObserver(mDataSetObserver);
			}
			mAdapter = adapter;
			mAdapter.registerDataSetObserver(mDataSetObserver);
			initView();
		}
	}

	/**
	 * Reuses a row from the previous pass when one is supplied, otherwise creates a new one;
	 * either way it is reset to horizontal and vertically centered.
	 */
	private LinearLayout createLinearLayout(LinearLayout layout) {
		if (layout == null)
			layout = new LinearLayout(lyParentLinearLayout.getContext());
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		return layout;
	}

	/**
	 * 按列数把adapter的item分行排入父布局，复用已有的行布局和子view
	 */
	public void initView() {
		if (mAdapter == null || mItemWidth <= 0) {
			return;
		}
		// Collects the old rows and their cells for reuse; each row is emptied so its cells have
		// no parent and can be added to a row again.
		LinkedList<LinearLayout> mRowsLayouts = new LinkedList<LinearLayout>();
		LinkedList<View> mRecycleViews = new LinkedList<View>();
		int i = 0;
		for (i = 0; i < lyParentLinearLayout.getChildCount(); i++) {
			View view = lyParentLinearLayout.getChildAt(i);
			if (view instanceof LinearLayout) {
				LinearLayout tLayout = (LinearLayout) view;
				mRowsLayouts.add(tLayout);
				for (int j = 0; j < tLayout.getChildCount(); j++) {
					mRecycleViews.add(tLayout.getChildAt(j));
				}
				tLayout.removeAllViews();
			}
		}
		// The old rows are detached as well, since a view that still has a parent cannot be added
		// again.
		lyParentLinearLayout.removeAllViews();

		LinearLayout tempLayout = null;

		LinearLayout.LayoutParams lParams;
		int row = -1;
		// Row count, rounded up: 9 items in 4 columns gives ceil(2.25) = 3 rows, numbered 0 to 2.
		int sumRow = (int) Math.ceil(((float) mAdapter.getCount() / (mColumn)));
		for (i = 0; i < mAdapter.getCount(); i++) {
			// poll returns null once the recycled cells run out, which makes the adapter create a
			// new view.
			View view = mAdapter.getView(i, mRecycleViews.poll(), null);
			view.setClickable(true);
			view.setOnClickListener(mClickListener);
			ViewGroup.LayoutParams vParams = view.getLayoutParams();
			// Existing LinearLayout params are resized in place; any other kind is replaced,
			// because the cell's parent is a LinearLayout.
			if (vParams != null && vParams instanceof LinearLayout.LayoutParams) {
				lParams = (LinearLayout.LayoutParams) vParams;
				lParams.width = mItemWidth;
				lParams.height = mItemWidth;
			} else {
				lParams = new LinearLayout.LayoutParams(mItemWidth, mItemWidth);
				view.setLayoutParams(lParams);
			}
			// Indices 0, mColumn, 2·mColumn and so on start a new row and get no left margin;
			// every other cell gets the horizontal gap on its left.
			if (i % mColumn != 0) {
				lParams.leftMargin = mHorSpace;
			} else {
				row++;
				lParams.leftMargin = 0;
				tempLayout = createLinearLayout(mRowsLayouts.poll());
				lyParentLinearLayout.addView(tempLayout);
			}

			// Every row but the last gets the vertical gap below it; with 3 rows, only row 2 has a
			// bottom margin of 0.
			if (row != sumRow - 1)
				lParams.bottomMargin = mVerSpace;
			else
				lParams.bottomMargin = 0;
			tempLayout.addView(view);
		}
		// Rows and cells left over from a longer previous list are dropped here.
		mRowsLayouts.clear();
		mRecycleViews.clear();
	}

	public static interface ItemWidthValueListener {
	    
	    void itemWidthCallBack( int itemWidth );
	}

	/**
	 * Setting a positive width lets initView run without waiting for layout; the layout listener
	 * then skips its own calculation, because it only acts while the width is 0 or less.
	 */
	public void setmItemWidth(int mItemWidth) {
		this.mItemWidth = mItemWidth;
	}
}
