/*
 * Shows users in a list, with each row carrying the name, avatar, department, a badge and a
 * business-partner tip. Each tap on a row opens that user's profile. Row views and their holders
 * are created and recovered through CommonMemberHolder, and the setUserItemInfos step rewrites
 * every field that a recycled row might still carry.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.domain.User;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.VerifyTools;
import com.melvenix.client.R;

import java.util.List;

/**
 * The user list may be null for getCount and getItem, but getView reads from it directly.
 * setDataSet swaps the list without calling notifyDataSetChanged.
 */
public class UserListAdapter extends BaseAdapter {

	private Context mContext;
	private List<User> mUsers;
	private LayoutInflater mInflater;

	public UserListAdapter(Context context, List<User> users) {
		mContext = context;
		this.mInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mUsers = users;
	}
	
	public void setDataSet(List<User> users) {
		this.mUsers = users;
	}

	public int getCount() {
		return mUsers != null ? mUsers.size() : 0;
	}

	public Object getItem(int position) {
		return mUsers != null ? mUsers.get(position) : null;
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * 用户item的信息设置
	 */
	@SuppressWarnings("deprecation")
	private void setUserItemInfos(final CommonMemberHolder holder,User user)
	{
		holder.tvName.setText(user.getScreenName());
		// The badge is hidden first so that a recycled row never keeps a badge from an earlier
		// user. The two conditions below depend on opposite values of isDefaultNetwork, so at most
		// one of them applies.
		holder.vipIcon.setVisibility(View.GONE);
		if(MelvenixApplication.isDefaultNetwork&&user.getTeamUser())
		{
			holder.vipIcon.setVisibility(View.VISIBLE);
			holder.vipIcon.setImageResource(R.drawable.icon_v_blue);
		}
		//显示中间层外部人员
			if(!MelvenixApplication.isDefaultNetwork&&!user.getPublicUser())
			{
				holder.vipIcon.setVisibility(View.VISIBLE);
				holder.vipIcon.setImageResource(R.drawable.icon_v_yellow);
			}
		
		String urlString = ImageLoaderUtils.getResizeUrl(user.profileImageUrl, 180);
		ImageLoaderUtils.displayImage(mContext, urlString, holder.avatar,R.drawable.common_img_userpic_normal,false,90);
		// The department line is collapsed when it is empty, so rows without a department take no
		// extra height.
		if (VerifyTools.isEmpty(user.department)) {
			holder.tvDepartment.setVisibility(View.GONE);
		}
		else {
			holder.tvDepartment.setVisibility(View.VISIBLE);
			holder.tvDepartment.setText(user.department);
		}		
		//显示商业合作伙伴
		if(user.partnerType==1){
			holder.tip_person_businesspartner.setVisibility(View.VISIBLE);
		}else{
			holder.tip_person_businesspartner.setVisibility(View.GONE);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView=CommonMemberHolder.initConvertView(mContext, convertView);
		CommonMemberHolder holder=CommonMemberHolder.returnHolder(convertView);
		setUserItemInfos(holder, mUsers.get(position));
		// A new listener is set on every bind, so the click opens the user at the position this
		// row was last bound to.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityIntentTools.gotoUserInfoActivity(mContext, mUsers.get(position));
			}
		});
		return convertView;
	}

}
