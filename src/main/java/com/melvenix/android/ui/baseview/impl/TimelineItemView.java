/*
 * Binds one Status into a timeline row: avatar, author (shown as "me" for the user's own posts),
 * badge, relative time, source line, the nested details body and, in list mode, the footer and a
 * "more" menu. TimelineItemDetailsView and TimelineItemFooterView are created anew on each
 * getDataView call and receive the flags and listeners stored here. Setters must therefore run
 * before getDataView to affect that bind, although setOfficeService also pushes to the latest
 * details view. The more menu builds its entries from the status and a share-limit setting, then
 * sends the chosen entry to StatusUtil, ActivityIntentTools or a clipboard copy.
 */
package com.melvenix.android.ui.baseview.impl;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import cn.wps.moffice.service.OfficeService;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dailog.DialogBottom;
import com.melvenix.android.dao.AbstractDataHelper;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.Status;
import com.melvenix.android.domain.User;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.baseview.BaseDataView;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.StatusUtil;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.Utils;
import com.melvenix.android.util.VerifyTools;
import com.melvenix.client.R;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/********************************************
 * 动态item
 ********************************************/
public class TimelineItemView extends BaseDataView<Status, TimelineItemHolderItem> {

	/**
	 * Holds the same Context that is passed to the superclass as ctx. Both names are used below
	 * for the same object.
	 */
	private Context mContext;
	private boolean isGroup = false;
	/**
	 * Defaults to true. It decides whether the more icon and the footer are shown, and it is
	 * passed on to both child views.
	 */
	private boolean ifInTimelineList = true;
	/**
	 * Replaced on every bind, so it always refers to the details view of the most recently bound
	 * status.
	 */
	TimelineItemDetailsView mTimelineItemDetailsView;
	private TimelineItemDetailsView.OnViewLongClickListener mOnViewLongClickListener = null;
	private StatusUtil.StatusItemFavoriteOrNotListener mFavoriteOrNotListener = null;
	private StatusUtil.StatusItemDeleteListener mStatusItemDeleteListener = null;
	/**
	 * Created lazily on the first menu open and reused afterwards. Its items and listener are
	 * replaced each time the menu opens.
	 */
	private DialogBottom mDialogBottom;
	private AbstractDataHelper<Status> mDataHelper = null;
	/**
	 * Kept so that details views created on later binds also get the service (see the check in
	 * getDataView).
	 */
	private OfficeService mService;

	public TimelineItemView(Context ctx, View convertView, int currentLayoutId,
			boolean isGroup, AbstractDataHelper<Status> dataHelper) {
		super(ctx, convertView, currentLayoutId);
		this.mContext = ctx;
		this.isGroup = isGroup;
		this.mDataHelper = dataHelper;
	}

	public void setIfInTimelineList(boolean ifInTimelineList) {
		this.ifInTimelineList = ifInTimelineList;
	}

	public void setOnLongClickListener(
			TimelineItemDetailsView.OnViewLongClickListener mListener) {
		this.mOnViewLongClickListener = mListener;
	}

	public void setStatusItemFavoriteOrNotListener(
			StatusUtil.StatusItemFavoriteOrNotListener mFavoriteOrNotListener) {
		this.mFavoriteOrNotListener = mFavoriteOrNotListener;
	}


	public void setStatusItemDeleteListener(
			StatusUtil.StatusItemDeleteListener mStatusItemDeleteListener) {
		this.mStatusItemDeleteListener = mStatusItemDeleteListener;
	}

	/**
	 * Forwards the service to the current details view if one exists. Future binds pick it up from
	 * the field.
	 */
	public void setOfficeService(OfficeService mService) {
		this.mService = mService;
		if (mTimelineItemDetailsView != null) {
			mTimelineItemDetailsView.setOfficeService(mService);
		}
	}

	public void initViewHolder(View convertView) {
		viewHolder.itemViews = new TimelineItemHolderItem(convertView);
	}

	@Override
	public View getDataView(final Status t1) {
		// Captured as final so that the menu listener compares ownership against the user id read
		// at bind time.
		final String user_uid = UserPrefs.getUser().id;
		String profileImageUrl = t1.user.profileImageUrl;
		ImageLoaderUtils.displayImage(ctx,
				ImageLoaderUtils.getResizeUrl(profileImageUrl),
				viewHolder.itemViews.portrait,
				R.drawable.common_img_userpic_normal, false, 90);

		// The avatar and the author name both open the user's profile, but only when
		// isCanOperator() is true for this status.
		viewHolder.itemViews.portrait
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (t1.isCanOperator()) {
							portraitClick(t1.user);
						}
					}
				});
		viewHolder.itemViews.tvAuthor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (t1.isCanOperator()) {
					portraitClick(t1.user);
				}
			}
		});

		User userVO = t1.getUser();
		// The badge is reset to GONE first because the row is recycled. The two branches below are
		// exclusive on isDefaultNetwork: default network with a team user gives blue, non-default
		// network with a non-public user gives yellow, and every other case stays hidden.
		viewHolder.itemViews.iconV.setVisibility(View.GONE);
		if (MelvenixApplication.isDefaultNetwork && userVO.getTeamUser()) {
			viewHolder.itemViews.iconV.setVisibility(View.VISIBLE);
			viewHolder.itemViews.iconV
					.setBackgroundResource(R.drawable.icon_v_blue);

		}
		if (!MelvenixApplication.isDefaultNetwork && !userVO.getPublicUser()) {
			viewHolder.itemViews.iconV.setVisibility(View.VISIBLE);
			viewHolder.itemViews.iconV
					.setBackgroundResource(R.drawable.icon_v_yellow);
		}
		String authorName;
		if (t1.getUser().getId().equals(user_uid)) {
			authorName = getStringById(mContext, R.string.me);
		} else {
			authorName = t1.getUser().getScreenName();
		}
		viewHolder.itemViews.tvAuthor.setText(authorName);

		Date disPlayDate = t1.getCreatedAt();// 显示时间
		String groupId = t1.getGroupId();// 网络id
		Date updateAt = t1.getUpdateAt();// 评论和点赞最后更新时间

		viewHolder.itemViews.tvTime.setText(Utils
				.getRelativeDateUnYear(disPlayDate));
		// The screen is detected by a substring of the context's class name. Only in those two
		// screens does a non-empty groupName produce the "from group" text. Otherwise the literal
		// text "null" in source maps to the unknown-app label, and any other value is appended to
		// the come_from label.
		if (ctx.getClass().getName().indexOf("ACT_MyAT_Timeline") > -1
				|| ctx.getClass().getName().indexOf("ACT_UserFavorites") > -1) {
			if (StringUtils.hasText(t1.groupName)) {
				String tx = String.format(
						mContext.getResources().getString(
								R.string.come_from_which_group),
						t1.groupName);
				viewHolder.itemViews.tvFrom.setText(tx);
			} else
				viewHolder.itemViews.tvFrom
						.setText(t1.source.equals("null") ? getStringById(
								mContext, R.string.come_from_unkown_app)
								: getStringById(mContext, R.string.come_from)
										+ t1.source);
		} else {
			viewHolder.itemViews.tvFrom.setText(t1.source.equals("null") ? getStringById(mContext, R.string.come_from_unkown_app)
					: getStringById(mContext, R.string.come_from) + t1.source);
		}

		// The first child of layoutAll, or null if it has none yet, is handed to the details view
		// as its convertView. Only when it was null is the view returned by getDataView added, so
		// later binds do not add it again.
		View parentView = viewHolder.itemViews.layoutAll.getChildAt(0);
		viewHolder.itemViews.layoutAll.setVisibility(View.VISIBLE);
		mTimelineItemDetailsView = new TimelineItemDetailsView(ctx, parentView,
				R.layout.fag_timeline_item_details, false, isGroup, mDataHelper);
		mTimelineItemDetailsView.setIfInTimelineList(ifInTimelineList);
		if (mService != null) {
			mTimelineItemDetailsView.setOfficeService(mService);
		}
		mTimelineItemDetailsView.setOnLongClickListener(mOnViewLongClickListener);
		View contentView = mTimelineItemDetailsView.getDataView(t1);
		if (parentView == null)
			viewHolder.itemViews.layoutAll.addView(contentView);

		// In list mode the more icon and the footer are shown and wired. Outside it the divider is
		// INVISIBLE and keeps its space, while the footer is GONE and takes none.
		if (ifInTimelineList == true) {
			// 更多小图标更多Icon的设置
			viewHolder.itemViews.iconDownList.setVisibility(View.VISIBLE);
			viewHolder.itemViews.iconDownList
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (t1.isCanOperator()) {
								showMoreMenuDialog(t1, user_uid);
							}
						}
					});

			viewHolder.itemViews.diverFooter.setVisibility(View.VISIBLE);
			viewHolder.itemViews.llFooter.setVisibility(View.VISIBLE);
			TimelineItemFooterView timelineItemFooterView = new TimelineItemFooterView(
					mContext, viewHolder.itemViews.llFooter,
					R.layout.fag_timeline_item_footer, mDataHelper);
			timelineItemFooterView.setIfInTimelineList(ifInTimelineList);
			// The footer is told the status belongs to a group whenever its groupId is non-empty.
			timelineItemFooterView.setIfFromGroup(!VerifyTools.isEmpty(t1
					.getGroupId()));
			timelineItemFooterView.getDataView(t1);
		} else {
			viewHolder.itemViews.iconDownList.setVisibility(View.GONE);
			viewHolder.itemViews.diverFooter.setVisibility(View.INVISIBLE);
			viewHolder.itemViews.llFooter.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Resolves a string resource from the given context. The initial empty value is always
	 * overwritten.
	 */
	public String getStringById(Context context, int id) {
		String str = "";
		str = context.getResources().getString(id).toString();
		return str;
	}

	private void portraitClick(User user) {
		ActivityIntentTools.gotoUserInfoActivity(mContext, user);
	}

	/**
	 * Menu order: if the share-limit setting is not "1", "go to task" and "copy content" come
	 * first, followed by "copy forwarded content" when a retweet exists. Next come "share to
	 * session" (only when there is no groupId), favorite or cancel-favorite according to
	 * isFavorited, delete (own posts only) and finally cancel, which is always added. Example: an
	 * own, ungrouped, unfavorited post with no retweet and no limit gives go to task, copy, share,
	 * favorite, delete, cancel.
	 */
	private void showMoreMenuDialog(final Status t1, final String user_uid) {
		if (mDialogBottom == null) {
			mDialogBottom = new DialogBottom(mContext);
		}
		List<Integer> itemIDs = new ArrayList<Integer>();
		if (!"1".equals(ShellSPConfigModule.getInstance().getLimitMobileShare())) {
			itemIDs.add(R.string.timeline_menu_goto_task);
			itemIDs.add(R.string.timeline_menu_copy_content);
		}
		// 存在转发
		if (t1.retweeted_status != null && !"1".equals(ShellSPConfigModule.getInstance().getLimitMobileShare())) {
			itemIDs.add(R.string.timeline_menu_copy_relay_content);
		}
		if (VerifyTools.isEmpty(t1.getGroupId())) {
			itemIDs.add(R.string.timeline_menu_share_to_session);
		}
		if (t1.isFavorited) {
			itemIDs.add(R.string.timeline_menu_favorite_cancel);
		} else {
			itemIDs.add(R.string.timeline_menu_favorite);
		}
		if (t1.user.id.equals(user_uid)) {
			itemIDs.add(R.string.timeline_menu_delete);
		}
		itemIDs.add(R.string.timeline_menu_cancel);
		mDialogBottom.setItemStrsAndListeners(itemIDs,
				new DialogBottom.DialogBottomItemStrIDsListener() {
					@Override
					public void onItemStrClick(int ItemStrID) {
						// Dispatch is by the string resource id. The cancel id has no case, so
						// choosing it does nothing here. Both favorite ids lead to the same
						// StatusUtil call with the status.
						switch (ItemStrID) {
						case R.string.timeline_menu_share_to_session:
							ActivityIntentTools
									.gotoPersonContactsSelectAndShare(
											(Activity) mContext, t1);
							break;
						case R.string.timeline_menu_favorite:
						case R.string.timeline_menu_favorite_cancel:
							StatusUtil.commitFavoriteOrNot(mContext, t1,
									mFavoriteOrNotListener, mDataHelper);
							break;
						case R.string.timeline_menu_copy_relay_content:

							ActivityUtils.copyText(mContext,
									t1.retweeted_status.getText());

							break;
						case R.string.timeline_menu_copy_content:

							ActivityUtils.copyText(mContext, t1.getText());

							break;
						// Ownership is checked again even though the delete entry is only listed
						// for the user's own posts.
						case R.string.timeline_menu_delete:
							if (t1.getUser().id.equals(user_uid)) {
								StatusUtil.deleteStatus(mContext, t1,
										mStatusItemDeleteListener, mDataHelper);
							}
							break;
						case R.string.timeline_menu_goto_task:
							ActivityIntentTools.gotoTaskActivity(mContext, t1);
							break;
						}
					}
				});
	}

}
