/*
 * Binds a list of AppContent entries into list rows built by CommonMemberHolder, showing each
 * app's name, icon and a right-side icon while hiding the department line. The list is held by
 * reference, and getCount, getItem and getView all read it by position, so it must be non-null
 * before the list view asks for rows.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melvenix.android.domain.AppContent;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.StringUtils;
import com.melvenix.client.R;

import java.util.ArrayList;

public class ApplicationAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<AppContent> appListDatas;

	public ApplicationAdapter(Context context, ArrayList<AppContent> appListDatas) {
		super();
		this.mContext = context;
		this.appListDatas = appListDatas;
	}

    /**
     * Only swaps the reference; the list view redraws after the caller calls notifyDataSetChanged.
     */
    public void setDataSet(ArrayList<AppContent> appListDatas){
        this.appListDatas = appListDatas;
    }

	@Override
	public int getCount() {
		return appListDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return appListDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        convertView = CommonMemberHolder.initConvertView(mContext, convertView);
        CommonMemberHolder holder = CommonMemberHolder.returnHolder(convertView);
        holder.tvDepartment.setVisibility(View.GONE);

        // Name and icon are each written only when they have text, and the right icon is shown
        // only for non-null entries.
        if (appListDatas.get(position) != null) {
            String name = appListDatas.get(position).getAppName();
            String iconUrl = appListDatas.get(position).getIconUrl();

            if (StringUtils.hasText(name)) {
                holder.tvName.setText(name);
            }
            if (StringUtils.hasText(iconUrl)) {
                ImageLoaderUtils.displayImage(mContext,iconUrl,holder.avatar, R.drawable.app_img_app_normal);
            }
            holder.rightIcon.setVisibility(View.VISIBLE);
        }

		return convertView;
	}
}
