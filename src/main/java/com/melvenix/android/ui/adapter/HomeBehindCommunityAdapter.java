/*
 * Shows up to five networks as rows of the home side menu and attaches one bottom item to a
 * separate footer view. getView binds each row from mNetworks and then calls setMoreLayout, which
 * inflates the bottom layout into the footer only once and makes the footer open the all-networks
 * screen on click. getCurrentNetwork swaps mNetworks for the cached list chosen by current_tag.
 * setDatas and getCurrentNetwork replace the list without notifying, so the caller has to call
 * notifyDataSetChanged afterwards.
 */
package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvenix.android.domain.Network;
import com.melvenix.android.ui.fragment.NetworkAllFragment;
import com.melvenix.client.R;

import java.util.List;

/**
 * 保存网络数据，提供给首页侧滑管理使用的数据适配类。<br>
 * 1.获取前5个有效的社区信息数据<br>
 * 2.紧随其后的是End-Item-Bottom布局 用于跳转社区信息一览界面 <br>
 */
public class HomeBehindCommunityAdapter extends BaseAdapter {
	// 所有的网络数据
	private List<Network> mNetworks = null;
	private int num = 1;
	// Bottom布局 跳转到社区信息一览界面
	private RelativeLayout footerView;

	private Activity mContext;

	// ListView的高度 默认为200
	private int height = 200;

	// 记录当前网络类型数据的下标 默认为0 即Company
	// 1:Community 2:Team
	private int current_tag = 0;

	/**
	 * lv must already have layout params, because their height replaces the default of 200.
	 */
	public HomeBehindCommunityAdapter(Activity context, List<Network> mNetworks, ListView lv) {
		this.mContext = context;
		this.mNetworks = mNetworks;

		height = lv.getLayoutParams().height;
	}

	/**
	 * 最多返回5条
	 */
	@Override
	public int getCount() {
		// Caps the row count at five: 8 networks give 5, 3 give 3, and a null list gives 0.
		int size = 0;
		if (mNetworks == null) {
			return size;
		}
		if (mNetworks.size() > 5) {
			size = 5;
		} else {
			size = mNetworks.size();
		}
		return size;
	}

	@Override
	public Object getItem(int position) {
		return mNetworks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// 加载布局
		if (convertView == null) {
			// The layout is only inflated when there is no recycled view, so every attribute set
			// below has to be set again on each bind.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.fag_homemain_behind_community_item, null);
		}
		// 切换显示数据
		if (mNetworks != null && mNetworks.size() > 0) {
			// Only row 0 gets a type-specific pressed background; a null entry or type "COMPANY"
			// gets the company drawable. Any other type keeps whatever background the recycled
			// view already had.
			if (position == 0) {

				Network temp_network = mNetworks.get(position);
				if (temp_network == null
						|| temp_network.type.equals("COMPANY")) {
					// 当前网络的类型 为公司
					convertView
							.setBackgroundResource(R.drawable.menu_img_company_press);
				} else if (temp_network.type.equals("TEAM")) {
					// 团队的背景
					convertView
							.setBackgroundResource(R.drawable.menu_img_team_press);
				} else if (temp_network.type.equals("COMMUNITY")) {
					// 社区的背景
					convertView
							.setBackgroundResource(R.drawable.menu_img_community_press);
				}

			} else {
				// 其他的背景默认为null
				convertView.setBackgroundDrawable(null);
			}

			TextView community_name = (TextView) convertView
					.findViewById(R.id.fag_homemain_behind_item_tv_community_name);
			TextView community_msg_count = (TextView) convertView
					.findViewById(R.id.fag_homemain_behind_item_iv_community_message_count);

			// A null entry shows an empty name and a hidden count, and it still makes sure the
			// footer is built before returning early.
			if (mNetworks.get(position) == null) {
				community_name.setText("");
				community_msg_count.setVisibility(View.GONE);
				setMoreLayout();
				return convertView;
			}

			String temp = mNetworks.get(position).name;
			// When isALLowInto equals "0", the auditing string resource is appended to the name.
			if (mNetworks.get(position).isALLowInto.equals("0")) {
				temp += community_msg_count.getContext()
						.getString(R.string.auditing).toString();
			}
			community_name.setText(temp);
			// The count is clamped for display: 150 shows "99+", 7 shows "7", and 0 or a negative
			// value hides the badge.
			long as = mNetworks.get(position).message_count.intValue();
			if (as > 99) {
				community_msg_count.setText("99+");
				community_msg_count.setVisibility(View.VISIBLE);
			} else if (as > 0) {
				community_msg_count.setText(as + "");
				community_msg_count.setVisibility(View.VISIBLE);
			} else {
				community_msg_count.setVisibility(View.GONE);
			}
		}

		// 更新底部布局
		setMoreLayout();
		return convertView;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * 更新数据
	 * 
	 * @param mNetworks
	 */
	public void setDatas(List<Network> mNetworks) {
		this.mNetworks = mNetworks;
	}

	/**
	 * 设置属于ListView的Bottom布局
	 * 
	 * @param footerView
	 */
	public void setFooterView(RelativeLayout footerView) {

		this.footerView = footerView;

	}

	// 保证此View只有一个child_view
	private boolean isClearBottom = true;

	/**
	 * footerView must be set through setFooterView before the first getView, because it is
	 * dereferenced here. The isClearBottom flag means the bottom layout and the click listener are
	 * added only on the first call.
	 */
	public void setMoreLayout() {

		if (isClearBottom) {
			RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater
					.from(mContext).inflate(
							R.layout.fag_homemain_behind_community_item_bottom,
							null);
			footerView.addView(relativeLayout);
			isClearBottom = false;

			footerView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The Intent targets the NetworkAllFragment class and is started from the
					// adapter's Activity.
					Intent intent = new Intent(mContext,
							NetworkAllFragment.class);
					mContext.startActivity(intent);
				}
			});
		}

	}

	/**
	 * 获取指定网络类型的数据 0:Company 1:Community 2:Team
	 * 
	 * @return List<Network>
	 */
	public List<Network> getCurrentNetwork(List<Network> currentNetworkList) {

		// A tag of 1 selects the "COMMUNITY" cache and 2 selects "TEAM"; any other value,
		// including the default 0, falls back to "COMPANY".
		if (current_tag == 1) {
			this.mNetworks = Network.CACHE.get("COMMUNITY");
		} else if (current_tag == 2) {
			this.mNetworks = Network.CACHE.get("TEAM");
		} else {
			this.mNetworks = Network.CACHE.get("COMPANY");
		}

		return mNetworks;
	}

	public int getCurrent_tag() {
		return current_tag;
	}

	/**
	 * 0:Company 1:Community 2:Team
	 * 
	 * @param current_tag
	 */
	public void setCurrent_tag(int current_tag) {
		this.current_tag = current_tag;
	}

}
