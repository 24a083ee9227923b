/*
 * Draws the counter strip for one timeline entry from a StatusCount and lets the user switch
 * between the relay and comment tabs. The constructor stores the listener and selects the comment
 * tab. getDataView fills the three counts and attaches click handlers. showComment, showRelay and
 * showLike each show one marker icon and give the chosen group's two texts the primary color and
 * the other two groups the thirdary color. A relay or comment click changes the highlight first
 * and then reports to the optional HeaderListener.
 */
package com.melvenix.android.ui.baseview.impl;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

import com.melvenix.android.domain.StatusCount;
import com.melvenix.android.ui.baseview.BaseDataView;
import com.melvenix.client.R;

/**
 * 时间轴列表朋友圈朋友动态项底部
 */
public class TimelineBodyHeaderView extends BaseDataView<StatusCount, TimelineBodyHeaderHolderItem> {
	/**
	 * Optional; each click handler checks it for null, so passing null only turns off the
	 * callbacks.
	 */
	private HeaderListener mHeaderListener = null;

	public TimelineBodyHeaderView(Context ctx, View convertView, int currentLayoutId, HeaderListener mHeaderListener) {
		super(ctx, convertView, currentLayoutId);
		this.mHeaderListener = mHeaderListener;
		// Starts with the comment tab selected. This runs right after super(...), and showComment
		// dereferences the holder's widgets, so they must already be bound at this point.
		showComment();
	}

	@Override
	public void initViewHolder(View convertView) {
		viewHolder.itemViews = new TimelineBodyHeaderHolderItem(convertView);
	}

	@Override
	public View getDataView(StatusCount stc) {
		// The three counts are written on every bind, so a view bound earlier does not keep the
		// previous entry's numbers.
		viewHolder.itemViews.tvRelayCount.setText(stc.getRelayCount());
		viewHolder.itemViews.tvCommentCount.setText(stc.getCommentCount());
		viewHolder.itemViews.tvLikeCount.setText(stc.getLikeCount());
		
		// Listeners are replaced on each bind. Each click updates the highlight before notifying
		// the listener, so the listener runs with the new tab already shown.
		viewHolder.itemViews.llRelayBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showRelay();
				if (mHeaderListener != null) {
					mHeaderListener.onRelayClick();
				}
			}
		});
		viewHolder.itemViews.llCommentBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showComment();
				if (mHeaderListener != null) {
					mHeaderListener.onCommentClick();
				}
			}
		});
		viewHolder.itemViews.llLikeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the other two groups, a like click only notifies the listener and does
				// not call showLike, so the selected tab stays as it was.
				if (mHeaderListener != null) {
					mHeaderListener.onLikeClick();
				}
			}
		});
		
		// Returns the row view held by the base class, now filled.
		return convertView;
	}

	/**
	 * After this call exactly one of the three icons is VISIBLE and the other two are GONE, and
	 * the text colors follow the same choice.
	 */
	public void showComment() {
		viewHolder.itemViews.iconSlipComment.setVisibility(View.VISIBLE);
		viewHolder.itemViews.iconSlipRelay.setVisibility(View.GONE);
		viewHolder.itemViews.iconSliplike.setVisibility(View.GONE);

		viewHolder.itemViews.tvRelayCount.setTextColor(ctx.getResources().getColor(R.color.common_textcolor_thirdary));
		viewHolder.itemViews.tvRelayTips.setTextColor(ctx.getResources().getColor(R.color.common_textcolor_thirdary));

		viewHolder.itemViews.tvCommentCount.setTextColor(ctx.getResources().getColor(R.color.common_textcolor_primary));
		viewHolder.itemViews.tvCommentTips.setTextColor(ctx.getResources().getColor(R.color.common_textcolor_primary));

		viewHolder.itemViews.tvLikeCount.setTextColor(ctx.getResources().getColor(R.color.common_textcolor_thirdary));
		viewHolder.itemViews.tvLikeTips.setTextColor(ctx.getResources().getColor(R.color.common_textcolor_thirdary));
	}

	public void showRelay() {
		viewHolder.itemViews.iconSlipRelay.setVisibility(View.VISIBLE);
		viewHolder.itemViews.iconSlipComment.setVisibility(View.GONE);
		viewHolder.itemViews.iconSliplike.setVisibility(View.GONE);
		
		viewHolder.itemViews.tvRelayCount.setTextColor(ctx.getResources().getColor(R.color.common_textcolor_primary));
		viewHolder.itemViews.tvRelayTips.setTextColor(ctx.getResources().getColor(R.color.common_textcolor_primary));

		viewHolder.itemViews.tvCommentCount.setTextColor(ctx.getResources().getColor(R.color.common_textcolor_thirdary));
		viewHolder.itemViews.tvCommentTips.setTextColor(ctx.getResources().getColor(R.color.common_textcolor_thirdary));

		viewHolder.itemViews.tvLikeCount.setTextColor(ctx.getResources().getColor(R.color.common_textcolor_thirdary));
		viewHolder.itemViews.tvLikeTips.setTextColor(ctx.getResources().getColor(R.color.common_textcolor_thirdary));
	}

	public void showLike() {
		viewHolder.itemViews.iconSlipRelay.setVisibility(View.GONE);
		viewHolder.itemViews.iconSlipComment.setVisibility(View.GONE);
		viewHolder.itemViews.iconSliplike.setVisibility(View.VISIBLE);
		
		viewHolder.itemViews.tvRelayCount.setTextColor(ctx.getResources().getColor(R.color.common_textcolor_thirdary));
		viewHolder.itemViews.tvRelayTips.setTextColor(ctx.getResources().getColor(R.color.common_textcolor_thirdary));

		viewHolder.itemViews.tvCommentCount.setTextColor(ctx.getResources().getColor(R.color.common_textcolor_thirdary));
		viewHolder.itemViews.tvCommentTips.setTextColor(ctx.getResources().getColor(R.color.common_textcolor_thirdary));

		viewHolder.itemViews.tvLikeCount.setTextColor(ctx.getResources().getColor(R.color.common_textcolor_primary));
		viewHolder.itemViews.tvLikeTips.setTextColor(ctx.getResources().getColor(R.color.common_textcolor_primary));
	}
	
	/**
	 * Receives one call per tap on the matching group.
	 */
	public interface HeaderListener {

		void onRelayClick();

		void onCommentClick();

		void onLikeClick();

	}
}
