/*
 * Shows AddressBook entries as colleague rows, each built around a CommonMemberHolder plus an
 * optional letter header. getView inflates or reuses a row and hands it to setColleagueInfos,
 * which sets avatar, name, department and the right icon, and in alphabet mode the header. A null
 * list gives zero rows.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.domain.AddressBook;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.StringUtils;
import com.melvenix.client.R;

import java.util.List;

public class ColleagueAdapter extends BaseAdapter {
	private List<AddressBook> addressBooks;
	private Context mContext;
	private boolean isNeedAlphabet = false;// 需不需要显示字母导航

	public ColleagueAdapter(Context mContext, List<AddressBook> addressBooks,
			boolean isNeedAlphabet) {
		this.mContext = mContext;
		this.addressBooks = addressBooks;
		this.isNeedAlphabet = isNeedAlphabet;
	}

	/**
	 * Only replaces the reference; the list redraws after notifyDataSetChanged.
	 */
	public void setDataSet(List<AddressBook> addressBooks){
        this.addressBooks = addressBooks;
    }
	@Override
	public int getCount() {
		return addressBooks != null ? addressBooks.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return addressBooks != null ? addressBooks.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class ColleagueViewHolder {
		LinearLayout titleLayout;
		TextView title;
		CommonMemberHolder memberHolder;

		public ColleagueViewHolder(View view) {
			titleLayout = (LinearLayout) view
					.findViewById(R.id.titleLayout);
			title = (TextView) view.findViewById(com.melvenix.lib.R.id.title);
			memberHolder = new CommonMemberHolder(view);
		}

		/**
		 * Id of the entry last bound to this row, refreshed on every bind.
		 */
		String id;
	}

	private void setColleagueInfos(ColleagueViewHolder colleagueViewHolder,
			AddressBook addressBook, final int position) {
		String name = addressBook.name;
		String department = addressBook.department;
		colleagueViewHolder.id = addressBook.id;
		// Avatars are requested at size 180 through getResizeUrl. Entries without a URL get the
		// default user picture set directly, so a recycled row doesn't keep another person's
		// avatar.
		if(StringUtils.hasText(addressBook.ProfileImageURL)){
	    	String imageUrl = ImageLoaderUtils.getResizeUrl(addressBook.ProfileImageURL, 180);
			ImageLoaderUtils.displayImage(mContext,imageUrl,colleagueViewHolder.memberHolder.avatar,
                                          R.drawable.common_img_userpic_normal);
		} else {
			colleagueViewHolder.memberHolder.avatar.setImageResource(R.drawable.common_img_userpic_normal);
		}
		if (addressBook.collect) {
			colleagueViewHolder.memberHolder.rightIcon
					.setVisibility(View.VISIBLE);
		} else {
			colleagueViewHolder.memberHolder.rightIcon.setVisibility(View.GONE);
		}

		colleagueViewHolder.memberHolder.tvName.setText(name);

		// A department of the literal string "null" is shown blank, like an empty one.
		if (StringUtils.hasText(department) && !"null".equals(department)) {
			colleagueViewHolder.memberHolder.tvDepartment.setText(department);
		} else {
			colleagueViewHolder.memberHolder.tvDepartment.setText("");
		}

		// In alphabet mode the right icon is always hidden, even for collected entries, and the
		// header shows the entry's stort text. The first row always has its header; later rows
		// hide it when isProtected is set. Outside alphabet mode, header visibility is left as the
		// layout gives it.
		if (isNeedAlphabet) {
			colleagueViewHolder.memberHolder.rightIcon.setVisibility(View.GONE);
			colleagueViewHolder.title.setVisibility(View.VISIBLE);
			colleagueViewHolder.title.setText(addressBook.stort);
			if (position == 0) {
				colleagueViewHolder.titleLayout.setVisibility(View.VISIBLE);
			} else {
				colleagueViewHolder.titleLayout.setVisibility(addressBook.isProtected ? View.GONE
						: View.VISIBLE);
			}
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ColleagueViewHolder viewCache = null;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(R.layout.colleague_list_item, null);
			viewCache = new ColleagueViewHolder(convertView);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ColleagueViewHolder) convertView.getTag();
		}
		setColleagueInfos(viewCache, addressBooks.get(position), position);
		return convertView;
	}
}
