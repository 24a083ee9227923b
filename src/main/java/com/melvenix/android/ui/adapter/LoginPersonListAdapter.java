/*
 * Shows saved login users as a list with the name and a delete icon on each row. Tapping the icon
 * asks the hosting ECRegisterActivity to delete that entry by position.
 */
package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.domain.LoginPersonTemp;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.login.ECRegisterActivity;

import java.util.List;

public class LoginPersonListAdapter extends ArrayAdapter<LoginPersonTemp> {

	private List<LoginPersonTemp> mDatas;
	private Activity mContext;

	public LoginPersonListAdapter(Activity mContext,
			List<LoginPersonTemp> mDatas) {
		// The resource id 0 is never used, because getView inflates its own row layout.
		super(mContext, 0, mDatas);
		this.mDatas = mDatas;
		this.mContext = mContext;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		CommunityViewHolder mCommunityViewHolder;

		if (convertView == null) {
			convertView = ((LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.loginperson_list_item, null);

			mCommunityViewHolder = new CommunityViewHolder();
			mCommunityViewHolder.loginPersonTemp = (TextView) convertView
					.findViewById(R.id.loginPersonName);
			mCommunityViewHolder.personTempDel = (ImageView) convertView
					.findViewById(R.id.imgUserFooter);

			convertView.setTag(mCommunityViewHolder);

		} else {
			mCommunityViewHolder = (CommunityViewHolder) convertView.getTag();
		}

		// 绑定数据
		mCommunityViewHolder.loginPersonTemp.setText(mDatas.get(position).name);
        // The listener is reattached on every bind so a recycled row deletes its current position.
        // The cast requires the adapter's Activity to be an ECRegisterActivity.
        mCommunityViewHolder.personTempDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ECRegisterActivity)mContext).delLoginUser(position);
            }
        });
		return convertView;
	}

	public static class CommunityViewHolder {

		public TextView loginPersonTemp;
		public ImageView personTempDel;

	}

}
