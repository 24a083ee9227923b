/*
 * Turns a common_member_item row into a holder of its child views, so adapters look each child up
 * once per row instead of on every bind. initConvertView inflates a row only when none is passed
 * in and stores a new holder in the row's tag. returnHolder reads that tag back, so it expects a
 * row that went through initConvertView or had a holder set as its tag by hand. The constructor
 * also builds a BadgeView around the avatar for adapters to show status on.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.ui.view.BadgeView;
import com.melvenix.client.R;

public class CommonMemberHolder {
	public ImageView avatar;
	public ImageView vipIcon;
	public ImageView openedHintIcon;
	public TextView tvName;
	public TextView tvDepartment;
	public TextView tvTime;
	public TextView tvCount;
	public ImageView rightIcon;
	public ImageView leftIcon;
	public ImageView tip_person_businesspartner;
	public Button btn_person_delete;
	public BadgeView badgeStatusView;
	public View memberInfoView;
	public LinearLayout titleLayout;
	public TextView tv_title;
	public ImageView iv_listview_divider;

	/**
	 * Looks up every child by id in convertView once. A row from a layout without one of these ids
	 * leaves that field null, and the BadgeView step then fails if the avatar is missing.
	 */
	public CommonMemberHolder(View convertView) {
		avatar = (ImageView) convertView.findViewById(
				R.id.common_member_item_iv_avatar);
		vipIcon = (ImageView) convertView.findViewById(
				R.id.common_member_item_iv_vip);
		openedHintIcon = (ImageView) convertView.findViewById(
				R.id.common_member_item_iv_open);
		tvName = (TextView) convertView.findViewById(
				R.id.common_member_item_tv_name);
		tvDepartment = (TextView) convertView.findViewById(
				R.id.common_member_item_tv_department);
		tvTime = (TextView) convertView.findViewById(
				R.id.common_member_item_tv_time);
		tvCount = (TextView) convertView.findViewById(
				R.id.common_member_item_tv_count);

		rightIcon = (ImageView) convertView.findViewById(
				R.id.common_member_item_iv_righticon);
		leftIcon = (ImageView) convertView.findViewById(
				R.id.common_member_item_iv_lefticon);
		tip_person_businesspartner = (ImageView) convertView
				.findViewById(R.id.tip_person_businesspartner);

		memberInfoView = convertView.findViewById(R.id.common_member_info);
		titleLayout = (LinearLayout) convertView.findViewById(R.id.titleLayout);
		tv_title = (TextView) convertView.findViewById(R.id.tv_title);

		iv_listview_divider = (ImageView) convertView.findViewById(R.id.iv_listview_divider);
		// The badge is built from the avatar's own context and attached to it, so an avatar must
		// already be present.
		badgeStatusView = new BadgeView(avatar.getContext(), avatar);

	}
	
	/**
	 * A non-null convertView is returned unchanged, because its tag already holds the holder made
	 * when it was first inflated.
	 */
	public static View initConvertView(Context context, View convertView){
		if (convertView == null) {
			convertView = LayoutInflater.from(context)
					.inflate(R.layout.common_member_item, null);
			CommonMemberHolder holder = new CommonMemberHolder(convertView);
			convertView.setTag(holder);
		}
		return convertView;
	}
	
	/**
	 * The cast fails if the tag holds something other than a CommonMemberHolder, and a view with
	 * no tag gives null.
	 */
	public static CommonMemberHolder returnHolder(View convertView){
		return (CommonMemberHolder) convertView.getTag();
	}
}
