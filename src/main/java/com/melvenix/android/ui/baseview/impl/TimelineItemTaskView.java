/*
 * Fills a reused list row for a task-type Status with the executor names, the deadline, a
 * share-scope label and a details row that opens the task's discussion screen. initViewHolder
 * builds the holder once, and getDataView rewrites each shown field on every bind. That includes
 * setting llDetails back to VISIBLE or GONE, so a recycled row never keeps the previous item's
 * state.
 */
package com.melvenix.android.ui.baseview.impl;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.Status;
import com.melvenix.android.ui.baseview.BaseDataView;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.VerifyTools;
import com.melvenix.client.R;

/********************************************
 * 动态item任务布局
 ********************************************/
public class TimelineItemTaskView extends
		BaseDataView<Status, TimelineItemTaskHolderItem> {

	public TimelineItemTaskView(Context ctx, View convertView,
			int currentLayoutId) {
		super(ctx, convertView, currentLayoutId);
	}

	@Override
	public void initViewHolder(View convertView) {
		viewHolder.itemViews = new TimelineItemTaskHolderItem(convertView);
	}

	@Override
	public View getDataView(final Status t1) {
		viewHolder.itemViews.tvExecutors.setText(ctx.getString(
				R.string.timeline_item_task_executors,
				t1.msgExtra.properties.userName));

		viewHolder.itemViews.tvDeadline.setText(ctx.getString(
				R.string.timeline_item_task_deadline,
				t1.msgExtra.properties.needFinishDate));

		// The scope defaults to the private label, and only visibility "network" changes it. A
		// non-empty groupId gives the group's name, and an empty one gives the hall label. For
		// example, visibility "network" with an empty groupId shows the hall text.
		String scope = ctx.getString(R.string.timeline_item_task_share_private);
		if ("network".equals(t1.msgExtra.properties.visibility)) {
			if (!VerifyTools.isEmpty(t1.groupId)) {
				scope = t1.groupName;
			} else {
				scope = ctx.getString(R.string.timeline_item_task_share_hall);
			}
		}
		viewHolder.itemViews.tvShare.setText(ctx.getString(
				R.string.timeline_item_task_share, scope));
		String curUserId = UserPrefs.getUser().id;
		// 只有当自己是发布人或者是任务参与人时才显示跳转
		if (t1.user.id.equals(curUserId)
				|| t1.msgExtra.properties.userId.contains(curUserId)) {
			viewHolder.itemViews.llDetails.setVisibility(View.VISIBLE);
			viewHolder.itemViews.llDetails
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// ctx is cast to Activity here, so this view must be built with an
							// Activity context, or the click fails. refId is the key passed on to
							// the discussion screen.
							ActivityIntentTools.gotoDiscussTaskActivity(
									(Activity) ctx, t1.msgExtra.refId);
						}
					});
		} else {
			// Hiding the row explicitly matters because convertView is recycled and may have been
			// made visible by an earlier item.
			viewHolder.itemViews.llDetails.setVisibility(View.GONE);
		}

		return convertView;
	}

}
