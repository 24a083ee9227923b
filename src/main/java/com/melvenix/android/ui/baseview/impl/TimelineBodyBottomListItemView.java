/*
 * Binds a Status into a timeline bottom-list row: the avatar and author name, both of which open
 * the user's info screen on tap, a relative creation time, and post details drawn by a nested
 * TimelineItemDetailsView inside llDetails. The comment-list flag and the OfficeService set on
 * this view before binding are passed on to the nested view. The nested view is rebuilt on every
 * getDataView call and reuses the first child of llDetails as its convertView once that child
 * exists. getCreateTimeText turns the elapsed time and the calendar-day difference into one of
 * four text forms.
 */
package com.melvenix.android.ui.baseview.impl;

import android.content.Context;
import android.view.View;

import cn.wps.moffice.service.OfficeService;

import com.melvenix.android.domain.Status;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.baseview.BaseDataView;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.client.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimelineBodyBottomListItemView extends BaseDataView<Status, TimelineBodyBottomListItemHolderItem>{

	private boolean ifInTimelineBodyBottomListComment;		// 是否在评论列表中使用这个内部类
	
	public void setIfInTimelineBodyBottomListComment(boolean ifInTimelineBodyBottomListComment){
		this.ifInTimelineBodyBottomListComment = ifInTimelineBodyBottomListComment;
	}
	
	private boolean isGroup;
	/**
	 * Holds the details view from the most recent bind, so setOfficeService can still reach it
	 * afterwards.
	 */
	TimelineItemDetailsView mTimelineItemDetailsView;
	
		public OfficeService mService;
		
		/**
		 * Stores the service for future binds and also forwards it to the details view from the
		 * last bind, if there is one.
		 */
		public void setOfficeService(OfficeService mService){
			this.mService = mService;
			if(mTimelineItemDetailsView != null){
				mTimelineItemDetailsView.setOfficeService(mService);
			}
		}
		

	public TimelineBodyBottomListItemView (Context ctx, View convertView, int currentLayoutId, boolean isGroup){
		super(ctx, convertView, currentLayoutId);
		this.isGroup = isGroup;
	}
	
	// 必须实现的抽象方法
	public void initViewHolder(View convertView){
		viewHolder.itemViews = new TimelineBodyBottomListItemHolderItem (convertView);
	}
	
	// 必须实现的抽象方法
	public View getDataView(final Status model){
		ImageLoaderUtils.displayImage(ctx, model.user.profileImageUrl, viewHolder.itemViews.ivAvatar, R.drawable.common_img_userpic_normal);
		viewHolder.itemViews.tvAuthor.setText(model.getUser().getScreenName());
		// The Context for string lookups is taken from the author view.
		viewHolder.itemViews.tvTime.setText(getCreateTimeText(viewHolder.itemViews.tvAuthor.getContext(), model));
		
		viewHolder.itemViews.ivAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityIntentTools.gotoUserInfoActivity(ctx, model.user);
				
			}
		});
		viewHolder.itemViews.tvAuthor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityIntentTools.gotoUserInfoActivity(ctx, model.user);
			}
		});
		
		// 获取当项布局中，第一个子View作为TimelineItemDetailsView的convertView传进去
		// 以后要注意LinearLayout里面是否有多个子View就在这里改
		View parentView =  viewHolder.itemViews.llDetails.getChildAt(0);
		viewHolder.itemViews.llDetails.setVisibility(View.VISIBLE);
		// A new details view is built each call, marked as not in the timeline list but in the
		// bottom list, with the stored comment-list flag and service applied before getDataView
		// runs.
		mTimelineItemDetailsView = new TimelineItemDetailsView(ctx, parentView, R.layout.fag_timeline_item_details, false, isGroup, null);
		mTimelineItemDetailsView.setIfInTimelineList(false);
		mTimelineItemDetailsView.setIfInTimelineBodyBottomList(true);
		mTimelineItemDetailsView.setIfInTimelineBodyBottomListComment(ifInTimelineBodyBottomListComment);
		
		if(mService != null){
			mTimelineItemDetailsView.setOfficeService(mService);
		}
		
		View contentView = mTimelineItemDetailsView.getDataView(model);
		
		
		// 如果viewHolder.itemViews.llDetails.getChildAt(0)为null就addView一个新的（外边会传来null），如果不为null就set数据（可以复用数据）
		if(parentView == null){
			viewHolder.itemViews.llDetails.addView(contentView);
		}
		
		return convertView;
	}
	

	public String getStringById(Context context, int id) {
		return context.getResources().getString(id).toString();
	}

	private String getCreateTimeText(Context context, Status t) {

		// Elapsed milliseconds are negative when createdAt lies in the future; that case falls
		// into the first branch and shows just_moment.
		long currenttime = System.currentTimeMillis();
		long createtime = t.getCreatedAt().getTime();
		long varytime = currenttime - createtime;

		String createdata = new SimpleDateFormat("yyyyMMdd").format(t.getCreatedAt());
		String currentdata = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// Both days are formatted as yyyyMMdd and parsed to int in the default time zone, so
		// calendar days can be compared by subtraction.
		int createIntdata = Integer.parseInt(createdata);
		int currentIntdata = Integer.parseInt(currentdata);

		String s;
		// Under one hour, whole minutes are shown: 150000 ms gives 150000/1000/60 = 2, so the text
		// is 2 followed by the minutes_before string, and anything under a minute shows
		// just_moment.
		if (varytime < 3600000) {
			long time = varytime / 1000 / 60;
			
			if (time <= 0) {
				s = getStringById(context, R.string.just_moment);
			} else {
				s = time + getStringById(context, R.string.minites_before);
			}
		} else if (varytime >= 3600000 && varytime < 86400000) {
			// Between one and 24 hours, a day difference in the listed set adds the yesterday
			// prefix and any other value adds today, each followed by HH:mm.
			int varydata = currentIntdata - createIntdata;

			// yyyyMMdd 数值差：1 为同月相邻日，70~73 为跨月，8870 为跨年
			if (varydata == 1 || varydata == 8870 || varydata == 70 || varydata == 71 || varydata == 72
					|| varydata == 73) {
				s = getStringById(context, R.string.yesterday)
						+ new SimpleDateFormat("HH:mm").format(t.getCreatedAt());

			} else {
				s = getStringById(context, R.string.today)
						+ new SimpleDateFormat("HH:mm").format(t.getCreatedAt());

			}
		} else {
			// At 24 hours or more, a day difference from 1 to 1130 drops the year (MM-dd HH:mm),
			// while any other difference shows yyyy-MM-dd HH:mm.
			if (currentIntdata - createIntdata >= 1 && currentIntdata - createIntdata <= 1130)
				s = new SimpleDateFormat("MM-dd HH:mm").format(t.getCreatedAt());
			else
				s = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(t.getCreatedAt());
		}
		return s;
	}
}
