/*
 * Builds a bottom bar of five tab buttons inflated from a layout. Each click highlights the
 * clicked tab with the selected text color and its pressed icon, and all others are reset. A
 * registered MenuItemListener then receives the tab's index. Tab positions 0 to 4 index every
 * resource array and the position-based accessors. During construction the default labels are
 * applied and the first tab is highlighted.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvenix.client.R;

public class FooterMenuView extends LinearLayout {
	/* common */
	private final int COUNT = 5;
	/* 0 */
	public static final int TYPE_MESSAGE = 0;
	/* 1 */
	public static final int TYPE_APP = 1;
	/* 2 */
	public static final int TYPE_STATUS = 2;
	/* 3 */
	public static final int TYPE_COLLEGE = 3;
	/* 4 */
	public static final int TYPE_WORK = 4;

	/**
	 * All five arrays are indexed by tab position 0 to 4, matching the TYPE_ constants; ITEM_IDS
	 * picks which layout button sits at each position.
	 */
	private final int[] ITEM_STRS = new int[] { R.string.footer_menu_message, R.string.footer_menu_app, R.string.footer_menu_discovery, R.string.footer_menu_college, R.string.footer_menu_work };
	private final int[] ICON_RID_NORMAL = new int[] { R.drawable.common_btn_message_normal, R.drawable.common_btn_app_normal, R.drawable.common_btn_discover_normal, R.drawable.common_btn_college_normal, R.drawable.common_btn_work_normal };
	private final int[] ICON_RID_DOWN = new int[] { R.drawable.common_btn_message_down, R.drawable.common_btn_app_down, R.drawable.common_btn_discover_down, R.drawable.common_btn_college_down, R.drawable.common_btn_work_down };

	private final int[] ITEM_IDS = new int[] { R.id.footer_menu_item_status, R.id.footer_menu_item_message, R.id.footer_menu_item_work, R.id.footer_menu_item_college, R.id.footer_menu_item_app };
	private FooterMenuItemButton[] mTypeBtns;

	private int[] mItemDownIcon;
	private int[] mItemNormalIcon;
	private MenuItemListener mMenuItemListener = null;
	private Context mContext;

	public FooterMenuView(Context context) {
		super(context);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.act_footer_menu, this);
		// -1 is MATCH_PARENT for both width and height; the attribute-set constructor leaves
		// layout params to its XML.
		LayoutParams params = new LayoutParams(-1, -1);
		setLayoutParams(params);
		initLayout();
	}

	public FooterMenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.act_footer_menu, this);
		initLayout();
	}

	private void initLayout() {
		mTypeBtns = new FooterMenuItemButton[COUNT];
		for (int i = 0; i < COUNT; i++) {
			mTypeBtns[i] = (FooterMenuItemButton) findViewById(ITEM_IDS[i]);
			// The index is copied into a final local so each listener reports its own tab. The
			// highlight is updated before the listener is notified.
			final int position = i;
			mTypeBtns[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					FooterMenuView.this.showCurrentItemList(position);
					if (mMenuItemListener != null) {
						mMenuItemListener.onMenuItemClick(position);
					}
				}
			});
		}
		setFooterMenuViewRids(ITEM_STRS, ICON_RID_NORMAL, ICON_RID_DOWN);
	}

	public void setFooterMenuViewRids(int[] strResIds, int[] icoUpRsIds, int[] icoDownRsIds) {
		// Returns without changes if any array is null or empty, or if the label and normal-icon
		// lengths differ and the normal-icon and down-icon lengths also differ. Labels are then
		// read for indices 0 to 4, so the label array needs at least five entries.
		if (strResIds == null || strResIds.length == 0
				|| icoUpRsIds == null || icoUpRsIds.length == 0
				|| icoDownRsIds == null || icoDownRsIds.length == 0
				|| (strResIds.length != icoUpRsIds.length
				&& icoUpRsIds.length != icoDownRsIds.length)) {
			return;
		}

		for (int i = 0; i < COUNT; i++) {
			mTypeBtns[i].setText(strResIds[i]);
		}
		mItemNormalIcon = ICON_RID_NORMAL;
		mItemDownIcon = ICON_RID_DOWN;
		// Highlighting resets to the first tab every time the labels are set.
		showCurrentItemList(0);
	}

	/**
	 * Positions outside 0 to 4 throw ArrayIndexOutOfBoundsException, and so do the other
	 * position-based accessors.
	 */
	public View getItemMenuView(int positon) {
		return mTypeBtns[positon];
	}

	public void hideItemMenuViewByPos(int pos) {
		mTypeBtns[pos].setVisibility(View.GONE);
	}

	public void showItemMenuViewByPos(int pos) {
		mTypeBtns[pos].setVisibility(View.VISIBLE);
	}

	public LinearLayout getItemChildLayout(int position) {
		return mTypeBtns[position].getItemDetailsLayout();
	}

	public ImageView getItemIconView(int position) {
		return mTypeBtns[position].getIconView();
	}

	public void setOnMenuItemListener(MenuItemListener theListener) {
		this.mMenuItemListener = theListener;
	}

	public MenuItemListener getMenuItemListener() {
		return mMenuItemListener;
	}

	/**
	 * The chosen tab gets the selected text color and its down icon, and every other tab gets the
	 * normal color and icon; a value outside 0 to 4 leaves all tabs normal. The icon arrays must
	 * already be assigned, which setFooterMenuViewRids does during construction.
	 */
	public void showCurrentItemList(int currentItem) {
		for (int i = 0; i < COUNT; i++) {
			if (currentItem == i) {
				mTypeBtns[i].setTextColor(mContext.getResources().getColor(R.color.timeline_types_text_selected));
				mTypeBtns[i].setIconResource(mItemDownIcon[i]);
			} else {
				mTypeBtns[i].setTextColor(mContext.getResources().getColor(R.color.timeline_types_text_normal));
				mTypeBtns[i].setIconResource(mItemNormalIcon[i]);
			}
		}
	}

	public static interface MenuItemListener {
		public void onMenuItemClick(int position);
	}
}
