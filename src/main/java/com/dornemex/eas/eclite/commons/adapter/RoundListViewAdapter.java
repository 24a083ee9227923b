/*
 * Flattens sectioned data into list positions, drawing each row inside a rounded group, with a
 * section header where a group starts. updateItemState runs on every notifyDataSetChanged. It
 * walks sections and rows, storing each position's {section,row} pair in itemIndex and a cap state
 * in itemState, and getView reads both. The lists start empty, so notifyDataSetChanged must run
 * before the first display. getCount should equal the sum of the row counts: a smaller value cuts
 * rows off, and a larger one leaves positions with no state, which then throw in getView.
 */
package com.dornemex.eas.eclite.commons.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.melvenix.client.R;

import java.util.LinkedList;
import java.util.List;

public abstract class RoundListViewAdapter extends BaseAdapter {
	/**
	 * The values 1 to 5 are matched by literal cases in getView, so renumbering them breaks the
	 * switch.
	 */
	public final Integer TOP_CAP = 1;
	public final Integer BOTTOM_CAP = 2;
	public final Integer NO_CAP = 3;
	public final Integer TOP_AND_BOTTOM = 4;
	public final Integer NONE = 5;
	public Context mContext;
	public List<Integer> itemState;
	public List<Integer[]> itemIndex;

	public RoundListViewAdapter(Context mContext) {
		this.mContext = mContext;
		itemState = new LinkedList<Integer>();
		itemIndex = new LinkedList<Integer[]>();
	}

	/**
	 * 分组数量
	 */
	public abstract int getSectionCount();

	/**
	 * 行数
	 */
	public abstract int getRowCount(int sectionIndex);

	/**
	 * 显示内容列表
	 */
	public abstract View getContentView(int sectionIndex, int rowIndex, View view, ViewGroup parent);

	/**
	 * By default state-5 rows get no button bar, which leaves their content area empty.
	 */
	public View getButtonBarView(int sectionIndex, int rowIndex, View view, ViewGroup parent) {
		return null;
	}

	/**
	 * 分组头
	 */
	public abstract View getSectionHeaderView(int sectionIndex, View view, ViewGroup parent);

	/**
	 * item总数
	 */
	public abstract int getCount();

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoder hoder;
		if (convertView == null) {
			hoder = new ViewHoder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.round_list_item, null);
			hoder.content = (LinearLayout) convertView.findViewById(R.id.round_list_item_content);
			hoder.sectionHeader = (LinearLayout) convertView.findViewById(R.id.round_list_item_section);
			convertView.setTag(hoder);
		}
		else {
			hoder = (ViewHoder) convertView.getTag();
		}

		// Throws for a position beyond the states built by the last updateItemState.
		int state = itemState.get(position);
		Integer[] index = itemIndex.get(position);

		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// All capped states share one background; they differ only in whether the header strip is
		// shown (the first row of a section, or state 5).
		switch (state) {
			case 1:
				hoder.content.setBackgroundResource(R.drawable.list_item_bg);
				hoder.sectionHeader.setVisibility(View.VISIBLE);
				break;
			case 2:
				hoder.content.setBackgroundResource(R.drawable.list_item_bg);
				hoder.sectionHeader.setVisibility(View.GONE);
				break;
			case 3:
				hoder.content.setBackgroundResource(R.drawable.list_item_bg);
				hoder.sectionHeader.setVisibility(View.GONE);
				break;
			case 4:
				hoder.content.setBackgroundResource(R.drawable.list_item_bg);
				hoder.sectionHeader.setVisibility(View.VISIBLE);
				break;
			case 5:
				hoder.content.setBackgroundResource(0);
				hoder.sectionHeader.setVisibility(View.GONE);
				break;
			default:
				break;
		}

		if (state == 1 || state == 4 || state == 5) {
			// The previous header view rides on the strip's tag, so the subclass can reuse it as
			// its recycled view.
			View sectionView = (View) hoder.sectionHeader.getTag();
			sectionView = getSectionHeaderView(index[0], sectionView, hoder.sectionHeader);
			hoder.sectionHeader.removeAllViews();
			hoder.sectionHeader.addView(sectionView);
			hoder.sectionHeader.setTag(sectionView);
		}
		if (state == 5) {
			View contentView = (View) hoder.content.getTag();
			// A null button-bar view is allowed here; the tag then becomes null and the next call
			// gets no recycled view.
			contentView = getButtonBarView(index[0], index[1], contentView, hoder.content);
			hoder.content.removeAllViews();
			if (contentView != null) {
				hoder.content.addView(contentView);
				contentView.setLayoutParams(layout);
			}
			hoder.content.setTag(contentView);
		}
		else {
			View contentView = (View) hoder.content.getTag();
			// getContentView must not return null, since the view is added and given layout params
			// without a check.
			contentView = getContentView(index[0], index[1], contentView, hoder.content);
			hoder.content.removeAllViews();
			hoder.content.addView(contentView);
			hoder.content.setTag(contentView);
			contentView.setLayoutParams(layout);
		}

		return convertView;
	}

	@Override
	public void notifyDataSetChanged() {
		// States are rebuilt before the base notify so the list's re-query reads positions that
		// match the new data.
		updateItemState();
		super.notifyDataSetChanged();
	}

	public void updateItemState() {
		itemState.clear();
		itemIndex.clear();
		int count = getCount();
		int sectionCount = getSectionCount();
		if (sectionCount == 0) {
			return;
		}
		int position = 0;
		for (int i = 0; i < sectionCount; i++) {
			int rowCount = getRowCount(i);
			for (int j = 0; j < rowCount; j++) {
				// Stops placing rows once count positions exist; the break leaves only the inner
				// loop, and each later section breaks at once.
				if (position == count) {
					break;
				}
				Integer[] index = { i, j };
				itemIndex.add(index);
				// For example, a section of 3 rows yields TOP_CAP, NO_CAP, BOTTOM_CAP, while a
				// single-row section yields TOP_AND_BOTTOM.
				if (j == 0 && rowCount == 1) {
					itemState.add(TOP_AND_BOTTOM);
					position++;
				}
				else if (j == 0) {
					itemState.add(TOP_CAP);
					position++;
				}
				else if (j == rowCount - 1) {
					itemState.add(BOTTOM_CAP);
					position++;
				}
				else {
					itemState.add(NO_CAP);
					position++;
				}
			}
		}

		// no rows at all: nothing to close off
		if (position == 0) {
			return;
		}

		// the last row of the list always closes its section
		int lastState = itemState.get(position - 1);
		// When count cuts a section short, the last row is closed. With one section of 3 rows and
		// count 2, the states TOP_CAP, NO_CAP become TOP_CAP, BOTTOM_CAP. A cut after the first
		// row turns its TOP_CAP into TOP_AND_BOTTOM.
		if (lastState == TOP_CAP) {
			itemState.set((position - 1), TOP_AND_BOTTOM);
		}
		else if (lastState == NO_CAP) {
			itemState.set((position - 1), BOTTOM_CAP);

		}

	}

	/**
	 * Holds the header strip and content container of a recycled round_list_item row.
	 */
	private static class ViewHoder {
		LinearLayout sectionHeader, content;
	}
}
