/*
 * Renders the extra message attached to a timeline entry from a MsgExtra: the sender's text, an
 * optional forwarded message under a separator, a source label and at most one picture. The
 * picture comes from the message's own images when present and otherwise from the forwarded ones.
 * setIfInTimelineList decides between the thumbnail and middle sizes. Tapping the picture opens
 * MultiImagesFrameActivity with the original-size image as a one-item list.
 */
package com.melvenix.android.ui.baseview.impl;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;

import com.melvenix.android.domain.MsgExtra;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.activity.MultiImagesFrameActivity;
import com.melvenix.android.ui.baseview.BaseDataView;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;

import java.util.ArrayList;

import ru.truba.touchgallery.bean.Picture;

/**
 * 时间轴列表项附带信息
 */
public class TimelineItemExtraView extends BaseDataView<MsgExtra, TimelineItemExtraHolderItem> {

	/**
	 * Defaults to true, so the smaller thumbnail is loaded unless the caller switches this off
	 * before binding.
	 */
	private boolean ifInTimelineList = true;

	public TimelineItemExtraView(Context ctx, View convertView, int currentLayoutId) {
		super(ctx, convertView, currentLayoutId);
	}

	/**
	 * 是否为工作时间轴列表项
	 * 
	 * @param ifTimelineList
	 */
	public void setIfInTimelineList(boolean ifTimelineList) {
		this.ifInTimelineList = ifTimelineList;
	}

	@Override
	public void initViewHolder(View convertView) {
		viewHolder.itemViews = new TimelineItemExtraHolderItem(convertView);
	}

	@Override
	public View getDataView(final MsgExtra msgExtra) {
		if (msgExtra.properties != null) {
			String msg_content = msgExtra.properties.senderName + ": " + msgExtra.properties.content;
			viewHolder.itemViews.tvContent.setText(msg_content);

			// The forwarded text and its separator are shown only when forwardedContent is
			// non-empty, but the forwarded text is set either way.
			boolean hasForwarded = false;// 转发
			if (!Utils.isEmptyString(msgExtra.properties.forwardedContent)) {
				hasForwarded = true;
			}
			viewHolder.itemViews.tvForwardedContent.setVisibility(hasForwarded ? View.VISIBLE : View.GONE);
			viewHolder.itemViews.lvSeparator.setVisibility(hasForwarded ? View.VISIBLE : View.GONE);
			// The site check ignores case, so "sina" and "SINA" both show the label.
			if (null != msgExtra.properties && "SINA".equalsIgnoreCase(msgExtra.properties.site)) {
				viewHolder.itemViews.tvFrom.setVisibility(View.VISIBLE);
				viewHolder.itemViews.tvFrom.setText(R.string.come_from_sina_weibo);
			} else {
				viewHolder.itemViews.tvFrom.setVisibility(View.GONE);
			}
			viewHolder.itemViews.tvForwardedContent.setText(msgExtra.properties.forwardedSenderName + ": " + msgExtra.properties.forwardedContent);

			// The message's own image takes priority: forwardedMiddle is checked only when middle
			// is empty. Whether an image exists is judged by the middle URL, even though the list
			// view loads the thumbnail URL.
			if (!Utils.isEmptyString(msgExtra.properties.middle)) {
				viewHolder.itemViews.ivPhoto.setVisibility(View.VISIBLE);
				if (ifInTimelineList) {
					ImageLoaderUtils.displayImage(ctx, msgExtra.properties.thumbnail, viewHolder.itemViews.ivPhoto,
							R.drawable.image_default_pic, R.drawable.common_img_forpic_normal);
				} else {
					ImageLoaderUtils.displayImage(ctx, msgExtra.properties.middle, viewHolder.itemViews.ivPhoto,
							R.drawable.image_default_pic, R.drawable.common_img_forpic_normal);
				}
				// The tap opens the original-size URL, not the one displayed.
				viewHolder.itemViews.ivPhoto.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						TimelineItemExtraView.this.onImageClick(msgExtra.properties.original);
					}
				});
			} else if (!Utils.isEmptyString(msgExtra.properties.forwardedMiddle)) {
				viewHolder.itemViews.ivPhoto.setVisibility(View.VISIBLE);
				if (ifInTimelineList) {
					ImageLoaderUtils.displayImage(ctx, msgExtra.properties.forwardedThumbnail, viewHolder.itemViews.ivPhoto,
							R.drawable.image_default_pic, R.drawable.common_img_forpic_normal);
				} else {
					ImageLoaderUtils.displayImage(ctx, msgExtra.properties.forwardedMiddle, viewHolder.itemViews.ivPhoto,
							R.drawable.image_default_pic, R.drawable.common_img_forpic_normal);
				}
				viewHolder.itemViews.ivPhoto.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						TimelineItemExtraView.this.onImageClick(msgExtra.properties.forwardedOriginal);
					}
				});
			} else {
				// Hidden when neither message has a middle image, so a view bound earlier with a
				// picture does not keep it.
				viewHolder.itemViews.ivPhoto.setVisibility(View.GONE);
			}
		} else {
			// With no properties the whole view is hidden.
			convertView.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Does nothing for a null URL. Otherwise it wraps the URL in a one-item Picture list and
	 * starts the viewer at position 0, under the extra keys "click_positon" and "pictures".
	 */
	private void onImageClick(String originalUrl) {
		if (originalUrl != null) {
			Intent i = new Intent();
			i.setClass(ctx, MultiImagesFrameActivity.class);
			i.putExtra("click_positon", 0);
			ArrayList<Picture> pictures = new ArrayList<Picture>();
			Picture pic = new Picture();
			pic.original_pic = originalUrl;
			pictures.add(pic);
			i.putExtra("pictures", pictures);
			ctx.startActivity(i);
		}

	}

}
