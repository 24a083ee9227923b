/*
 * Backs a list of users shown as selectable rows in the common_member_item layout. Each row shows
 * the name, the department, an avatar loaded at a resized URL and a tick that reflects whether the
 * user is in selectedUsers. Tapping the avatar opens that user's detail screen only while isShield
 * is true. setDataSet and setUserTemp only swap the list references, so the caller must call
 * notifyDataSetChanged for rows to redraw.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melvenix.android.domain.User;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.StringUtils;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人适配器
 *
 */
public class ContactListTimelineAdapter extends BaseAdapter {
	private List<User> mUserList;
	LayoutInflater mInflater;
	private Context ctx;
	/**
	 * Membership is checked with List.contains, so selection follows User.equals and not identity.
	 * The constructors replace this default list with the caller's list.
	 */
	public List<User> selectedUsers = new ArrayList<User>();
	/**
	 * The three-argument constructor keeps the default of true, so avatar taps open the detail
	 * screen unless false is passed in.
	 */
	private boolean isShield = true;// 是否允许点击头像跳转到个人详情界面

	public ContactListTimelineAdapter(Context ctx, List<User> list,
			List<User> selectedUsers) {
		this.ctx = ctx;
		mUserList = list;
		this.selectedUsers = selectedUsers;
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public ContactListTimelineAdapter(Context ctx, List<User> list,
			List<User> selectedUsers, boolean isShield) {
		this.ctx = ctx;
		mUserList = list;
		this.isShield = isShield;
		this.selectedUsers = selectedUsers;
		mInflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list counts as empty. getItem has no such check, so it expects a list to be set.
		return mUserList == null ? 0 : mUserList.size();
	}

	@Override
	public Object getItem(int position) {
		return mUserList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final User user_item = (User) getItem(position);
		CommonMemberHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.common_member_item, null);
			holder = new CommonMemberHolder(convertView);
			convertView.setTag(holder);
		} else {
			// Recycled rows reuse the holder stored in their tag when they were inflated.
			holder = (CommonMemberHolder) convertView.getTag();
		}
		// A new listener is set on each bind and captures this position's user, so a recycled row
		// never opens the user it showed before.
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isShield) {
					ActivityIntentTools
							.gotoUserInfoActivity(
									ContactListTimelineAdapter.this.ctx,
									user_item);
				}
			}
		});

		holder.tvName.setText(user_item.getScreenName());
		// Departments that are blank or the literal text "null" show as empty, so a recycled row
		// never keeps another user's department.
		if (StringUtils.hasText(user_item.getDepartment())
				&& !"null".equals(user_item.getDepartment())) {
			holder.tvDepartment.setText(user_item.getDepartment());
		} else {
			holder.tvDepartment.setText("");
		}
		// The URL is resized to 180 before loading, and the placeholder drawable is shown until
		// the image arrives.
		final String portraitUrl = ImageLoaderUtils.getResizeUrl(
				user_item.profileImageUrl, 180);
		ImageLoaderUtils.displayImage(ctx, portraitUrl, holder.avatar,
				R.drawable.common_img_userpic_normal, false, 90);

		// Visibility is reset on every bind because recycled rows may carry another adapter's
		// state.
		holder.leftIcon.setVisibility(View.VISIBLE);
		holder.rightIcon.setVisibility(View.INVISIBLE);
		holder.iv_listview_divider.setVisibility(View.VISIBLE);

		if (selectedUsers.contains(user_item)) {
			holder.leftIcon
					.setBackgroundResource(R.drawable.file_img_tick_down);
		} else {
			holder.leftIcon
					.setBackgroundResource(R.drawable.file_img_tick_normal);
		}
		// The partner tip shows only when partnerType is exactly 1. Any other value sets it to
		// GONE, so it takes no space.
		if (user_item.partnerType == 1) {
			holder.tip_person_businesspartner.setVisibility(View.VISIBLE);
		} else {
			holder.tip_person_businesspartner.setVisibility(View.GONE);
		}
		return convertView;
	}

	public void setDataSet(List<User> auserList) {
		mUserList = auserList;
	}

	/**
	 * A null list is ignored, and the previous selection stays in place.
	 */
	public void setUserTemp(List<User> list) {
		if (null != list) {
			selectedUsers = list;
		}
	}
}
