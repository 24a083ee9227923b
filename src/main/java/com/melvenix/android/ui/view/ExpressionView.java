/*
 * Builds a paged smiley picker for an EditText and shows or hides it based on height changes of a
 * root view. At construction the cell size is derived from the screen width. One seven-column
 * GridView is created per page of 20 smileys, with a delete cell in the last slot, and page dots
 * are added that follow the ViewPager. A global layout listener records the root view's first
 * nonzero height and compares each later height with it. When the root shrinks, the panel is
 * hidden and listeners are notified. A show() request made while the root is at its original
 * height is held back until a layout pass and then run after a 120 ms delay. Call recycle() to
 * remove the layout listener.
 */
package com.melvenix.android.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvenix.android.ui.adapter.MyPagerAdapter;
import com.melvenix.android.ui.adapter.SmileImageAdapter;
import com.melvenix.android.util.ExpressionUtil;
import com.melvenix.android.util.GifExpressionUtil;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpressionView {
	private final int mColumn = 7; // 列数
	private final int mHorSpace = 0; // px
	private final int mVerSpace = 0;
	/**
	 * Seven columns by three rows give 21 cells per page: the 20 smileys from mSmilePerPage plus
	 * the delete cell.
	 */
	private final int mItemPerPage = mColumn * 3;
	private final int mSmilePerPage = 20;
	private View.OnClickListener mDeleteClickListener;
	private EditText mInputEditText;
	private ViewPager mPager;
	/**
	 * Cells are square. Both sizes stay 0 until initLayout runs, and initLayout uses a zero width
	 * as its guard so it builds everything only once.
	 */
	private int mItemW = 0;
	private int mItemH = 0;

	private LinearLayout lyParentLayout;

	private int mPages = 0;

	/**
	 * The root view's height from the first layout pass that measures it as nonzero; later heights
	 * are compared with it to decide whether the root has shrunk.
	 */
	private int mRootViewOrgHeight = 0;

	private View vRootView;
	private Activity actParentActivity;

	/**
	 * mShowTip marks a show() request deferred until the root is back near its original height.
	 * mCallBackTip makes the layout pass after the delayed show skip one
	 * onInputManagerChange(false) report.
	 */
	private boolean mShowTip = false;
	private boolean mCallBackTip = false;

	public ExpressionView(Activity activity, EditText inputEdit, View view) {
		this(activity, inputEdit, view, 0);
	}
	
	public ExpressionView(Activity activity, EditText inputEdit, View view, int defMeasuredHeight) {	
		actParentActivity = activity;
		lyParentLayout = (LinearLayout) activity.findViewById(R.id.status_new_expression_item_layout);
		mPager = (ViewPager) activity.findViewById(R.id.status_new_expression_item_vPager);
		mInputEditText = inputEdit;

		initLayout(defMeasuredHeight);
		vRootView = view;
		ViewTreeObserver vto = lyParentLayout.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(mOnGlobalLayoutListener);
	}

	private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		public void onGlobalLayout() {
			if (mRootViewOrgHeight == 0)
				mRootViewOrgHeight = vRootView.getMeasuredHeight();
			if (mRootViewOrgHeight > 0) {
				if (isEqualsOrg()) {
					// A pending show runs 120 ms later. It sets mCallBackTip so that the next
					// near-original pass is consumed instead of being reported.
					if (mShowTip) {
						mShowTip = false;
						lyParentLayout.postDelayed(new Runnable() {
							public void run() {
								mCallBackTip = true;
								lyParentLayout.setVisibility(View.VISIBLE);

								if (mOnExpressionStatusChangeListener != null) {
									mOnExpressionStatusChangeListener.onChange(true);
									mOnExpressionStatusChangeListener.onInputManagerChange(true);
								}
							}
						}, 120);
					} else {
						if (mCallBackTip == true)
							mCallBackTip = false;
						else if (mOnExpressionStatusChangeListener != null) {
							// With no pending show and no flag to consume, a near-original pass
							// reports onInputManagerChange(false), but only when the panel is not
							// visible.
							if (isShow() == false)
								mOnExpressionStatusChangeListener.onInputManagerChange(false);
						}
					}
				} else {
					// When the root has shrunk, the panel is hidden unless show() has just made it
					// visible, in which case only the isShowing flag is cleared. In both cases
					// onChange(false) and onInputManagerChange(true) are fired.
					if (isShowing == false)
						lyParentLayout.setVisibility(View.GONE);
					else
						isShowing = false;
					if (mOnExpressionStatusChangeListener != null) {
						mOnExpressionStatusChangeListener.onChange(false);
					}
					if (mOnExpressionStatusChangeListener != null) {
						mOnExpressionStatusChangeListener.onInputManagerChange(true);
					}
				}
			}
		}
	};

	/**
	 * Set by show() when it makes the panel visible at once, so the next shrunken layout pass
	 * leaves the panel visible one time.
	 */
	private boolean isShowing = false;

	/**
	 * For example, an original height of 1800 px and a current height of 1750 px differ by 50, so
	 * this returns true; at 1200 px the difference is 600 and it returns false.
	 */
	private boolean isEqualsOrg() {
		// 与原始高度差值在100内返回true
		return Math.abs(mRootViewOrgHeight - vRootView.getMeasuredHeight()) < 100;
	}

	private OnExpressionStatusChangeListener mOnExpressionStatusChangeListener;

	public void setOnExpressionStatusChangeListener(OnExpressionStatusChangeListener listener) {
		mOnExpressionStatusChangeListener = listener;
	}

	/**
	 * Removes the global layout listener added by the constructor. API level 16 uses the newer
	 * method name and every other level uses the older one.
	 */
	@SuppressLint("NewApi")
	public void recycle() {
		if (Build.VERSION.SDK_INT == 16) {
			lyParentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
		} else {
			lyParentLayout.getViewTreeObserver().removeGlobalOnLayoutListener(mOnGlobalLayoutListener);
		}
	}

	/**
	 * Cell width is the screen width minus the pager's side padding, divided by seven. For
	 * example, a 1080 px screen with zero padding gives 1080 / 7 = 154 px cells by integer
	 * division, and a pager 3 × 154 = 462 px tall plus its vertical padding. A positive padH also
	 * fixes the parent layout's height at that value.
	 */
	private void initLayout(int padH) {
		if (mItemW == 0) {
			DisplayMetrics dm = actParentActivity.getResources().getDisplayMetrics();
			int padW = dm.widthPixels;
			if (padH > 0) {
				LinearLayout.LayoutParams padParam = new LinearLayout.LayoutParams(padW, padH);
				lyParentLayout.setLayoutParams(padParam);
			}
			int pw = padW - mPager.getPaddingLeft() - mPager.getPaddingRight();
			mItemW = (pw + mHorSpace) / mColumn;
			mItemH = mItemW;
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(padW, mItemH * 3 + mPager.getPaddingTop() + mPager.getPaddingBottom());
			mPager.setLayoutParams(layoutParams);

			initPager(createListView());
			initDotLayout();
			loadImageDot(0);
		}
	}

	public void setDeleteOnClickListener(View.OnClickListener clickListener) {
		mDeleteClickListener = clickListener;
	}

	public boolean isShow() {
		if (lyParentLayout.getVisibility() == View.VISIBLE)
			return true;
		else
			return false;
	}

	public void show() {
		if (isShow() == false) {
			// If the root height differs from the recorded original, the panel is shown now.
			// Otherwise the show is deferred to the global layout listener through mShowTip.
			if (mRootViewOrgHeight != vRootView.getMeasuredHeight()) {
				isShowing = true;
				lyParentLayout.setVisibility(View.VISIBLE);

				if (mOnExpressionStatusChangeListener != null) {
					mOnExpressionStatusChangeListener.onChange(true);
				}
			} else {
				mShowTip = true;
			}
		}
	}

	public void hide() {
		lyParentLayout.setVisibility(View.GONE);
		if (mOnExpressionStatusChangeListener != null) {
			mOnExpressionStatusChangeListener.onChange(false);
		}
	}

	private ArrayList<View> createListView() {
		List<Map<String, Object>> smileData = getEmotions();
		// Page count rounds up; for example, 45 smileys give ceil(45 / 20.0) = 3 pages.
		mPages = (int) Math.ceil(smileData.size() / (float) (mSmilePerPage));
		GridView gv;
		ArrayList<View> listViews = new ArrayList<View>();
		for (int i = 0; i < mPages; ++i) {
			gv = createGridView(i, mInputEditText);
			gv.setHorizontalSpacing(mHorSpace);
			gv.setVerticalSpacing(mVerSpace);
			gv.setNumColumns(mColumn);
			listViews.add(gv);
		}
		return listViews;
	}

	/**
	 * 初始化ViewPager
	 */
	private void initPager(ArrayList<View> listViews) {
		mPager.setAdapter(new MyPagerAdapter(actParentActivity, listViews));
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				loadImageDot(arg0);
			}
		});
		mPager.setCurrentItem(0);
	}

	/**
	 * The child at index gets the normal dot drawable and every other child gets the disabled one.
	 * An index past the last child leaves every dot disabled.
	 */
	public void loadImageDot(int index) {
		LinearLayout pagePoint = (LinearLayout) actParentActivity.findViewById(R.id.status_new_expression_item_imageDot);
		for (int i = 0; i < pagePoint.getChildCount(); i++) {
			if (i == index) {
				((ImageView) pagePoint.getChildAt(i)).setImageResource(R.drawable.common_img_pagedot_normal);
			} else {
				((ImageView) pagePoint.getChildAt(i)).setImageResource(R.drawable.common_img_pagedot_disable);
			}
		}
	}

	/**
	 * 载入底部Dot
	 */
	private void initDotLayout() {
		// Adds one dot per page. Each dot is a square as wide as the normal dot drawable's
		// intrinsic width, with half that width as its left and right margins; a 12 px drawable
		// gives 12 by 12 dots with 6 px on each side. The dots get no image until loadImageDot is
		// called.
		LinearLayout pagePoint = (LinearLayout) actParentActivity.findViewById(R.id.status_new_expression_item_imageDot);
		pagePoint.removeAllViews();
		int w = actParentActivity.getResources().getDrawable(R.drawable.common_img_pagedot_normal).getIntrinsicWidth();
		ImageView[] status = new ImageView[mPages];
		for (int i = 0; i < mPages; ++i) {
			status[i] = new ImageView(actParentActivity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, w);
			params.setMargins(w / 2, 0, w / 2, 0);
			status[i].setLayoutParams(params);
			pagePoint.addView(status[i]);
		}
	}

	/**
	 * Each entry maps the key "image" to one resource id from ExpressionUtil.smileIds, in order;
	 * createListView uses only the list's size.
	 */
	public static List<Map<String, Object>> getEmotions() {
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < ExpressionUtil.smileIds.length; i++) {
			try {
				Map<String, Object> listItem = new HashMap<String, Object>();
				listItem.put("image", ExpressionUtil.smileIds[i]);
				listItems.add(listItem);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		return listItems;
	}

	/**
	 * Same shape as getEmotions, but each "image" value is a name string taken from
	 * GifExpressionUtil.mNamesList.
	 */
	public static List<Map<String, Object>> getGifEmotions() {
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < GifExpressionUtil.mNamesList.size(); i++) {
			try {
				String uri = GifExpressionUtil.mNamesList.get(i);
				Map<String, Object> listItem = new HashMap<String, Object>();
				listItem.put("image", uri);
				listItems.add(listItem);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		return listItems;
	}

	private GridView createGridView(final int index, final EditText edit) {
		GridView gv = new GridView(actParentActivity);
		int count = mSmilePerPage;
		// Only a partly filled final page enters this branch, so the remainder is never zero here.
		// With 45 smileys, page 2 gives (2 + 1) × 20 = 60 > 45, so count becomes 45 % 20 = 5.
		if ((index + 1) * count > ExpressionUtil.smileIds.length) {
			count = ExpressionUtil.smileIds.length % count;
		}
		// The one extra slot holds the delete drawable, so the adapter's last position is always
		// the delete cell.
		int[] res = new int[count + 1];
		for (int i = 0; i < count; i++) {
			try {
				res[i] = ExpressionUtil.smileIds[index * mSmilePerPage + i];
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		// 最后一格为删除按钮
		res[count] = R.drawable.status_btn_delete_normal;

		SmileImageAdapter adapter = new SmileImageAdapter(actParentActivity, res);
		adapter.setItemWH(mItemW, mItemH);

		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Every position before the last maps to the smiley text at index × 20 + position;
				// the last position forwards the click to the delete listener.
				if (position < parent.getAdapter().getCount() - 1) {
					String str = ExpressionUtil.smileText[index * mSmilePerPage + position];
					StringBuffer sb = new StringBuffer(edit.getText().toString());
					// The smiley text is inserted at the cursor. The whole text is then rebuilt
					// through getExpressionString with a pattern that matches bracketed non-space
					// tokens, and the cursor is moved just past the inserted text.
					int start = edit.getSelectionEnd();
					sb.insert(start, str);

					SpannableString spannableString = ExpressionUtil.getExpressionString(actParentActivity, sb.toString(), "\\[\\S*?\\]");
					edit.setText(spannableString);
					edit.setSelection(start + str.length());
				} else {
					if (mDeleteClickListener != null) {
						mDeleteClickListener.onClick(view);
					}
				}
			}
		});
		return gv;
	}

	/**
	 * onChange reports whether the panel is shown. onInputManagerChange gets true when the root
	 * shrinks or a deferred show completes, and false when the root is near its original height
	 * and the panel is hidden.
	 */
	public interface OnExpressionStatusChangeListener {
		public void onChange(boolean isShow);

		public void onInputManagerChange(boolean value);
	}
}
