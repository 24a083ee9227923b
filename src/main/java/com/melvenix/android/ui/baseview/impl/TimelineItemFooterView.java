/*
 * Binds a Status to the relay, comment and like footer of a timeline row and handles taps on those
 * rows. getDataView picks texts, sizes and icons from three mode flags set before binding (list
 * row, detail toolbar, or child of a status body). It then installs listeners that either open
 * StatusNewActivity to compose a relay or comment, or open the status body page. A like tap
 * updates the Status and footer at once, posts the change, and on the reply keeps, redraws or
 * reverts it. The icon fields are shared: initIconResource sets them and changeLikeOrNot reads
 * them later.
 */
package com.melvenix.android.ui.baseview.impl;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;

import com.melvenix.android.dao.AbstractDataHelper;
import com.melvenix.android.domain.Status;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.status.StatusBusinessPacket;
import com.melvenix.android.ui.activity.StatusNewActivity;
import com.melvenix.android.ui.baseview.BaseDataView;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AsyncTaskUtils;
import com.melvenix.android.util.DebugTool;
import com.melvenix.android.util.Properties;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.android.util.VerifyTools;
import com.melvenix.client.R;

import org.json.JSONObject;

/**
 * @Description: 【客户端】状态列表item尾
 */
public class TimelineItemFooterView extends BaseDataView<Status, TimelineItemFooterHolderItem> {

	/**
	 * Set these before getDataView, since both the binding and the click listeners created there
	 * read them; the defaults describe a plain list row.
	 */
	private boolean ifInTimelineList = true;
	private boolean ifFromGroup = false;
	private boolean ifInTimelineBodyChild = false;
	
	/**
	 * Optional; when set, it hears every like count change.
	 */
	private TimelineItemFooterListener mFooterListener  = null;
	/**
	 * May be null: gotoComment and gotoRelay then omit the category, and the like result is not
	 * stored through it.
	 */
	private AbstractDataHelper<Status> mDataHelper  = null;
	
	
	/**
	 * Drawables for the current mode; initIconResource replaces them except for a body child,
	 * which keeps whatever set was last assigned, and changeLikeOrNot reads the like pair to
	 * redraw the icon.
	 */
	private int icon_relay = R.drawable.status_btn_forward_normal;
	private int icon_comment = R.drawable.status_btn_comment_normal;
	private int icon_like_normal = R.drawable.status_btn_like_normal;
	private int icon_like_down = R.drawable.status_btn_like_down;

	
	public TimelineItemFooterView(Context c, View convertView,
			int currentViewId, AbstractDataHelper<Status> dataHelper) {
		super(c, convertView, currentViewId);
		mDataHelper = dataHelper;
	}

	public void setIfInTimelineList(boolean ifInTimelineList) {
		this.ifInTimelineList = ifInTimelineList;
	}

	public void setIfFromGroup(boolean ifFromGroup) {
		this.ifFromGroup = ifFromGroup;
	}

	public void setIfInTimilineBodyChild(boolean ifInTimelineBodyChild) {
		this.ifInTimelineBodyChild = ifInTimelineBodyChild;
	}
	
	public void setTimelineItemFooterListener(TimelineItemFooterListener mFooterListener){
		this.mFooterListener = mFooterListener;
	}

	@Override
	public void initViewHolder(View convertView) {
		viewHolder.itemViews = new TimelineItemFooterHolderItem(convertView);
	}

	@Override
	public View getDataView(final Status status) {
		
		// A status whose msgExtra type is TaskNew, in any letter case, counts as a task; without
		// msgExtra it does not.
		boolean isTask = false;
		if(status.msgExtra != null){
			isTask = "TaskNew".equalsIgnoreCase(status.msgExtra.type);
		}
		
		// Relay is offered only for statuses that are neither from a group nor a task; GONE also
		// removes its space from the footer.
		if(!ifFromGroup && !isTask){
			((TimelineItemFooterHolderItem) viewHolder.itemViews).rlRelay.setVisibility(View.VISIBLE);
		}
		else{
			((TimelineItemFooterHolderItem) viewHolder.itemViews).rlRelay.setVisibility(View.GONE);
		}
		
		// Counts are normalised inside the Status itself before display, and the comment count is
		// taken from replyCount; changeLikeOrNot later parses likeCount as an integer.
		status.postCount = VerifyTools.getCountZero(status.postCount);
		status.contentCount = VerifyTools.getCountZero(status.replyCount);
		status.likeCount = VerifyTools.getCountZero(status.likeCount);
		
		// Sizes and icons are applied first so that the branches below can still override the
		// comment and like icons for this status.
		setTextSizeItem(ifInTimelineList, ifInTimelineBodyChild);
		initIconResource(ifInTimelineList, ifInTimelineBodyChild);

		// Three text modes: the detail toolbar (not list, not body child) shows fixed labels on a
		// toolbar background; a body child shows the counts as they are; a list row shows each
		// count or, when isCountNull holds, its label.
		if (!ifInTimelineList) {
			if(!ifInTimelineBodyChild){
				((TimelineItemFooterHolderItem) viewHolder.itemViews).llFooterParent.setBackgroundResource(R.drawable.common_img_toolbar_normal);
				((TimelineItemFooterHolderItem) viewHolder.itemViews).tvRelayCount.setText(R.string.timeline_tv_relay);
				((TimelineItemFooterHolderItem) viewHolder.itemViews).tvCommentCount.setText(R.string.timeline_tv_comment);
				((TimelineItemFooterHolderItem) viewHolder.itemViews).tvLikeCount.setText(R.string.timeline_tv_like);
			}
			else{
				((TimelineItemFooterHolderItem) viewHolder.itemViews).tvRelayCount.setText(status.postCount);
				((TimelineItemFooterHolderItem) viewHolder.itemViews).tvCommentCount.setText(status.contentCount);
				((TimelineItemFooterHolderItem) viewHolder.itemViews).tvLikeCount.setText(status.likeCount);	
			}

		} else {

			if (VerifyTools.isCountNull(status.postCount)) {
				((TimelineItemFooterHolderItem) viewHolder.itemViews).tvRelayCount
						.setText(R.string.timeline_tv_relay);
			} else {
				((TimelineItemFooterHolderItem) viewHolder.itemViews).tvRelayCount
						.setText(status.postCount);
			}

			if (VerifyTools.isCountNull(status.contentCount)) {
				((TimelineItemFooterHolderItem) viewHolder.itemViews).tvCommentCount
						.setText(R.string.timeline_tv_comment);
			} else {
				((TimelineItemFooterHolderItem) viewHolder.itemViews).tvCommentCount
						.setText(status.contentCount);
			}

			if (VerifyTools.isCountNull(status.likeCount)) {
				((TimelineItemFooterHolderItem) viewHolder.itemViews).tvLikeCount
						.setText(R.string.timeline_tv_like);
			} else {
				((TimelineItemFooterHolderItem) viewHolder.itemViews).tvLikeCount
						.setText(status.likeCount);
			}

			// In a group list the comment icon marks unread comments; gotoComment and gotoRelay
			// set commentIsRead to true.
			if (ifFromGroup) {
				if(!status.commentIsRead){
					((TimelineItemFooterHolderItem) viewHolder.itemViews).iconComment
					.setImageResource(R.drawable.message_btn_group_new_normal);
				}
				else{
					((TimelineItemFooterHolderItem) viewHolder.itemViews).iconComment
					.setImageResource(R.drawable.status_btn_comment_normal);
				}
			}

		}

		// A body child's like row is disabled and keeps the plain icon from initIconResource;
		// elsewhere the row is re-enabled on every bind and shows the liked or unliked drawable.
		if (!ifInTimelineBodyChild) {
			((TimelineItemFooterHolderItem) viewHolder.itemViews).rlLike.setEnabled(true);
			if (!status.isLiked) {
				((TimelineItemFooterHolderItem) viewHolder.itemViews).iconLike
						.setImageResource(icon_like_normal);
			} else {
				((TimelineItemFooterHolderItem) viewHolder.itemViews).iconLike
						.setImageResource(icon_like_down);
			}
		} else {
			((TimelineItemFooterHolderItem) viewHolder.itemViews).rlLike
					.setEnabled(false);
		}

		((TimelineItemFooterHolderItem) viewHolder.itemViews).rlRelay
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Every footer action is ignored when isCanOperator is false.
						if(status.isCanOperator()){
							// Outside a body child a tap always composes a relay; inside one it
							// composes only when there are no relays yet, otherwise it opens the
							// body page with 1, just as the comment row uses 2.
							if (!ifInTimelineBodyChild) {
								gotoRelay(status);
							} else {
								if (VerifyTools.isCountNull(status.postCount)) {
									gotoRelay(status);
								} else {
									ActivityIntentTools.gotoTimelineBodyActivity(ctx, status, 1, mDataHelper);
								}
							}
						}
					}
				});

		((TimelineItemFooterHolderItem) viewHolder.itemViews).rlComment
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(status.isCanOperator()){
							// List rows and body children open the existing comments when there
							// are any; the detail toolbar always composes.
							if (ifInTimelineList || ifInTimelineBodyChild) {
								if (VerifyTools.isCountNull(status.contentCount)) {
									gotoComment(status);
								} else {
									ActivityIntentTools.gotoTimelineBodyActivity(ctx, status, 2, mDataHelper);
								}
							} else {
								gotoComment(status);
							}
						}
					}
				});

		((TimelineItemFooterHolderItem) viewHolder.itemViews).rlLike
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The row stays disabled until commitLikeOrNot's callback re-enables it,
						// so taps are not sent again while a request is pending.
						if(status.isCanOperator()){
							((TimelineItemFooterHolderItem) viewHolder.itemViews).rlLike.setEnabled(false);
							// Order matters: the optimistic toggle runs first, because
							// commitLikeOrNot picks createLike or destroyLike from the already
							// flipped isLiked.
							changeLikeOrNot(status, true);
							commitLikeOrNot(status);
							TrackUtil.traceEvent(ctx, "status_approve");
						}
					}
				});

		return convertView;
	}

	/**
	 * With the body-child flag set, no field is reassigned and the last assigned set is applied;
	 * otherwise list mode uses the regular drawables and the other modes the m variants. The like
	 * icon is reset to unliked here and chosen by state in getDataView.
	 */
	private void initIconResource(boolean ifInTimelineList,
			boolean ifInTimelineBodyChild) {
		if(!ifInTimelineBodyChild){
			if(ifInTimelineList){
				icon_relay = R.drawable.status_btn_forward_normal;
				icon_comment = R.drawable.status_btn_comment_normal; 
				icon_like_normal = R.drawable.status_btn_like_normal;
				icon_like_down = R.drawable.status_btn_like_down;
			}
			else{
				icon_relay = R.drawable.status_btn_forward_m_normal;
				icon_comment = R.drawable.status_btn_comment_m_normal;
				icon_like_normal = R.drawable.status_btn_like_m_normal;
				icon_like_down = R.drawable.status_btn_like_m_down;
			}
		}
		((TimelineItemFooterHolderItem) viewHolder.itemViews).iconRelay.setImageResource(icon_relay);
		((TimelineItemFooterHolderItem) viewHolder.itemViews).iconComment.setImageResource(icon_comment);
		((TimelineItemFooterHolderItem) viewHolder.itemViews).iconLike.setImageResource(icon_like_normal);
	}
	
	/**
	 * Body children keep their current text size; list rows use common_font_pt_12 and the detail
	 * toolbar common_font_pt_14, both applied as pixel dimensions.
	 */
	private void setTextSizeItem(boolean ifInTimelineList, boolean ifInTimelineBodyChild){
		if(!ifInTimelineBodyChild){
			if(ifInTimelineList){
				((TimelineItemFooterHolderItem) viewHolder.itemViews).tvRelayCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.getResources().getDimension(R.dimen.common_font_pt_12));
				((TimelineItemFooterHolderItem) viewHolder.itemViews).tvCommentCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.getResources().getDimension(R.dimen.common_font_pt_12));
				((TimelineItemFooterHolderItem) viewHolder.itemViews).tvLikeCount.setTextSize(TypedValue.COMPLEX_UNIT_PX, ctx.getResources().getDimension(R.dimen.common_font_pt_12));
			}
			else{
				((TimelineItemFooterHolderItem) viewHolder.itemViews).tvRelayCount.setTextSize(TypedValue.COMPLEX_UNIT_PX,  ctx.getResources().getDimension(R.dimen.common_font_pt_14));
				((TimelineItemFooterHolderItem) viewHolder.itemViews).tvCommentCount.setTextSize(TypedValue.COMPLEX_UNIT_PX,  ctx.getResources().getDimension(R.dimen.common_font_pt_14));
				((TimelineItemFooterHolderItem) viewHolder.itemViews).tvLikeCount.setTextSize(TypedValue.COMPLEX_UNIT_PX,  ctx.getResources().getDimension(R.dimen.common_font_pt_14));
			}
		}
	}
	
	/**
	 * With isOk true it flips isLiked and moves the count by one; with false it only redraws the
	 * icon for the current isLiked. Example: count 3, unliked, isOk true gives 4, liked, like_down
	 * icon; a second call with true gives back 3, unliked. The count never drops below 0, and
	 * likeCount must parse as an integer or parseInt throws.
	 */
	private void changeLikeOrNot(Status status, boolean isOk){

		int likeCount = Integer.parseInt(status.likeCount);

		if (status.isLiked) {
			if (isOk) {
				likeCount -= 1;
				((TimelineItemFooterHolderItem) viewHolder.itemViews).iconLike.setImageResource(icon_like_normal);
			} else {
				((TimelineItemFooterHolderItem) viewHolder.itemViews).iconLike.setImageResource(icon_like_down);
			}
		} else {
			if (isOk) {
				likeCount += 1;
				((TimelineItemFooterHolderItem) viewHolder.itemViews).iconLike.setImageResource(icon_like_down);
			} else {
				((TimelineItemFooterHolderItem) viewHolder.itemViews).iconLike.setImageResource(icon_like_normal);
			}
		}
		if (likeCount < 0)
			likeCount = 0;
		if(isOk){
			status.isLiked = !status.isLiked;
		}
		// Text is refreshed only in list mode; in other modes the listener, if set, is the only
		// one told of the new count.
		status.likeCount = String.valueOf(likeCount);
		// 刷新UI
		if (ifInTimelineList) {
			if (VerifyTools.isCountNull(status.likeCount)) {
				((TimelineItemFooterHolderItem) viewHolder.itemViews).tvLikeCount
						.setText(R.string.timeline_tv_like);
			} else {
				((TimelineItemFooterHolderItem) viewHolder.itemViews).tvLikeCount
						.setText(status.likeCount);
			}
		}
		
		if(mFooterListener != null){
			mFooterListener.onLikeClicked(status.likeCount);
		}
	}
	
	/**
	 * Must be called after changeLikeOrNot has flipped isLiked: a liked status sends createLike,
	 * an unliked one destroyLike, both for status.id.
	 */
	private void commitLikeOrNot(final Status status){

		HttpClientKDCommonPostPacket p = null;
		if (status.isLiked) {
			p = StatusBusinessPacket.createLike(status.id);
		} else {
			p = StatusBusinessPacket.destroyLike(status.id);
		}
		HttpManager.getInstance().getConcurrentEngineManager()
				.putHttpEngine(p, ctx,
						new GJHttpCallBack<HttpClientKDCommonPostPacket>() {

							@Override
							public void onSuccess(
									int Id,
									HttpClientKDCommonPostPacket packet) {

								// A reply whose serialized text contains "result":false counts as
								// a rejection; the check matches text rather than reading a parsed
								// field.
								JSONObject ja = packet.mJsonObject;
								String result = ja.toString();
								DebugTool.info("Like",
										"commitLike onSuccess == " + result);
								if (result != null
										&& result.contains("\"result\":false")) {
									changeLikeOrNot(status, false);
								}

								// status.updateLiked and mDataHelper.update run on a background
								// thread, whatever the server answered.
								AsyncTaskUtils.executeAsyncTask(new AsyncTask<Object, Object, Object>() {

									@Override
									protected Object doInBackground(Object... params) {
										status.updateLiked(status.isLiked);
										if (mDataHelper != null) {
											mDataHelper.update(status);
										}
										return null;
									}

									@Override
									protected void onPostExecute(Object o) {
										super.onPostExecute(o);
									}
								});
								
								((TimelineItemFooterHolderItem) viewHolder.itemViews).rlLike.setEnabled(true);
							}

							@Override
							public void onFail(
									int Id,
									HttpClientKDCommonPostPacket packet,
									AbsException exception) {
								DebugTool.info("Like",
										"commitLike onFail == " + exception.msg);
								// Calling with true again undoes the optimistic toggle, restoring
								// isLiked and the count, and the row is then re-enabled for
								// another try.
								changeLikeOrNot(status, true);
								((TimelineItemFooterHolderItem) viewHolder.itemViews).rlLike.setEnabled(true);
							}
						});
	}
	
	/**
	 * Opens StatusNewActivity for a comment (mode 1) and expects its result under
	 * requestCode_comment; ctx must be an Activity or the cast throws ClassCastException. The
	 * status is marked comment-read before it goes into the bundle.
	 */
	private void gotoComment(Status mStatus) {
		Bundle bundle = new Bundle();
		mStatus.updateCommentIsRead(true);
		bundle.putSerializable("TimelineStatus", mStatus);
		bundle.putInt("TimelineFromType", 0);
		if (mDataHelper != null) {
			bundle.putString("TimelineCategory", mDataHelper.getCategory());
		}
		bundle.putBoolean("OpenbyFootView", true);
		bundle.putString("model", "comment");
		bundle.putInt("mode", 1);
		bundle.putString("statusid", mStatus.id);
		bundle.putString("groupid", mStatus.groupId);
		bundle.putString("groupname", mStatus.groupName);
		bundle.putString("name", mStatus.getUser().getScreenName());
		ActivityIntentTools.gotoActivityForResultWithBundle((Activity) ctx,
				StatusNewActivity.class,
				bundle, Properties.requestCode_comment);
		TrackUtil.traceEvent(ctx, "status_comment");
	}
	
	private void gotoRelay(Status mStatus) {
		Bundle bundle = new Bundle();
		mStatus.updateCommentIsRead(true);
		bundle.putSerializable("TimelineStatus", mStatus);
		bundle.putInt("TimelineFromType", 0);
		if (mDataHelper != null) {
			bundle.putString("TimelineCategory", mDataHelper.getCategory());
		}
		bundle.putBoolean("OpenbyFootView", true);
		bundle.putString("model", "relay");
		bundle.putInt("mode", 2);
		bundle.putString("statusid", mStatus.id);
		bundle.putSerializable("status", mStatus);
		if (mStatus.getRetweeted_status() != null) {
			bundle.putString("content", "//@"
					+ mStatus.getUser().getScreenName() + ":" + mStatus.text);
			bundle.putString("name", mStatus.getRetweeted_status().getUser()
					.getScreenName());
			bundle.putString("originContent",
					mStatus.getRetweeted_status().getUser().getScreenName()
							+ ":" + mStatus.getRetweeted_status().getText());
		} else {
			bundle.putString("name", mStatus.getUser().getScreenName());
			bundle.putString("originContent", mStatus.getUser()
					.getScreenName()
					+ ":" + mStatus.getText());
		}

		ActivityIntentTools.gotoActivityForResultWithBundle((Activity) ctx,
				StatusNewActivity.class, bundle, Properties.requestCode_forward);
		TrackUtil.traceEvent(ctx, "status_forward");
	}

	/**
	 * Receives the new like count string each time changeLikeOrNot runs, including redraws and
	 * reverts after a server reply.
	 */
	public static interface TimelineItemFooterListener{
		void onLikeClicked(String likeCount);
	}
}
