/*
 * Builds the body of one chat message row by filling two containers the caller supplies: a content
 * container for the voice, location or combined text/photo/video/file view, and an addition
 * container for a voice duration or a send-status icon. BuildMessageContentView picks the branch
 * from bits of the message's attachment type. Before building, it hands the views left in both
 * containers to cacheView, which files them in three lists that getCacheById later searches, so
 * rows reuse inflated layouts instead of inflating again. The shared singleton owns those lists,
 * so every call through getBuilder draws on one pool. The static voice helpers switch an existing
 * row's play animation and unread dot without rebuilding it.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.domain.Attachment;
import com.melvenix.android.domain.CommonSession;
import com.melvenix.android.glide.compat.ImageLoadingListener;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.ExpressionUtil;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;

import java.util.ArrayList;

public class SessionMsgBodyViewBuilder {

	public static final String STATUS_SHARE_PHOTO_DEFAULT_TEXT = "分享图片";
	public static final String STATUS_SHARE_VOICE_DEFAULT_TEXT = "分享语音";
	public static final String STATUS_SHARE_VIDEO_DEFAULT_TEXT = "分享视频";
	public static final String STATUS_SHARE_FILE_DEFAULT_TEXT = "分享文件";
	public static final String STATUS_SHARE_LOCATION_DEFAULT_TEXT = "分享位置";

	/**
	 * True only when text equals one of the five default share captions above; null and any other
	 * string give false, because equals is called on the constants.
	 */
	public static boolean isDefaultText(String text) {
		if (STATUS_SHARE_PHOTO_DEFAULT_TEXT.equals(text)
				|| STATUS_SHARE_VOICE_DEFAULT_TEXT.equals(text)
				|| STATUS_SHARE_VIDEO_DEFAULT_TEXT.equals(text)
				|| STATUS_SHARE_FILE_DEFAULT_TEXT.equals(text)
				|| STATUS_SHARE_LOCATION_DEFAULT_TEXT.equals(text)) {
			return true;
		}

		return false;
	}

	public static SessionMsgBodyViewBuilder instance;

	/**
	 * Created on the first call and returned on every later call, so all rows share one builder
	 * and its view pools.
	 */
	public static SessionMsgBodyViewBuilder getBuilder() {
		if (instance == null) {
			instance = new SessionMsgBodyViewBuilder();
		}
		return instance;
	}

	private SessionMsgBodyViewBuilder() {
	}

	/**
	 * Clears and refills bodycontent and bodyAdditionn for sessionMessage, reusing a pooled view
	 * wherever one with the needed root id exists. The return value is null on every path, so the
	 * built views reach the caller only through the two containers. If either container is null it
	 * returns at once and leaves both untouched.
	 */
	public View BuildMessageContentView(Context context,
			ViewGroup bodycontent, ViewGroup bodyAdditionn,
			CommonSession sessionMessage,
			View.OnClickListener photoAttachmentClickListener,
			View.OnClickListener videoAttachmentClickListener,
			View.OnClickListener fileAttachmentClickListener) {

		if (bodycontent == null || bodyAdditionn == null) {
			return null;
		}

		// 回收上次的view
		cacheView(bodycontent, bodyAdditionn);

		// 语音消息
		if ((sessionMessage.mAttachmentType & 2) > 0) {
			// Bit 2 is tested before every other bit, so a message with both bit 2 and bit 0x10
			// set is built only as voice.
			View voiceView = null;
			// Sent and received voice messages use mirrored layouts with different root ids, so
			// each side is looked up in the pool separately.
			if (sessionMessage.getType() == CommonSession.MessageType.ME) {
				voiceView = getCacheById(R.id.session_message_content_voice_me_fl_root);
				if (voiceView == null) {
					voiceView = LayoutInflater
							.from(context)
							.inflate(
									R.layout.session_message_content_voice_me_item,
									null);
					// Layout params are set only on a freshly inflated view; a pooled view keeps
					// the ones it already has.
					voiceView.setLayoutParams(new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT,
							Gravity.CENTER));
				}

				ImageView voiceImageView = (ImageView) voiceView
						.findViewById(R.id.session_message_content_voice_me_imageview);
				if (sessionMessage.mSign == CommonSession.MessageSign.NORMAL) {// 语音非播放状态
					voiceImageView
							.setImageResource(R.drawable.message_voice_play_right_3);
				} else {
					// Any running animation is stopped and detached before the resource is set
					// again, and then the new drawable is started; the cast assumes the animation
					// resource inflates to an AnimationDrawable.
					Drawable drawable = voiceImageView.getDrawable();
					if (drawable instanceof AnimationDrawable) {
						((AnimationDrawable) drawable).stop();
						voiceImageView.setImageDrawable(null);
					}
					voiceImageView
							.setImageResource(R.drawable.animation_voice_play_right);
					((AnimationDrawable) voiceImageView.getDrawable()).start();
				}
			} else {
				voiceView = getCacheById(R.id.session_message_content_voice_other_fl_root);
				if (voiceView == null) {
					voiceView = LayoutInflater
							.from(context)
							.inflate(
									R.layout.session_message_content_voice_other_item,
									null);
					voiceView.setLayoutParams(new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT,
							Gravity.CENTER));
				}
				ImageView voiceImageView = (ImageView) voiceView
						.findViewById(R.id.session_message_content_voice_other_imageview);
				if (sessionMessage.mSign == CommonSession.MessageSign.NORMAL) {// 语音非播放状态
					voiceImageView
							.setImageResource(R.drawable.message_voice_play_left_3);
				} else {
					Drawable drawable = voiceImageView.getDrawable();
					if (drawable instanceof AnimationDrawable) {
						((AnimationDrawable) drawable).stop();
						voiceImageView.setImageDrawable(null);
					}
					voiceImageView
							.setImageResource(R.drawable.animation_voice_play_left);
					((AnimationDrawable) voiceImageView.getDrawable()).start();
				}
			}
			bodycontent.addView(voiceView);
			// Reads the first attachment, so a voice message must carry at least one; the duration
			// label is added only when its file time is positive.
			Attachment attachment = sessionMessage.mAttachments.get(0);
			if (attachment.getFileTime() > 0) {
				View additionnVoiceRoot = getCacheById(R.id.session_message_content_additionn_voice_root);
				if (additionnVoiceRoot == null) {
					additionnVoiceRoot = LayoutInflater.from(context).inflate(
							R.layout.session_message_content_addition_voice_item,
							null);
				}
				TextView textView = (TextView) additionnVoiceRoot
						.findViewById(R.id.session_message_content_additionn_voice_text);
				// Integer division drops the remainder: a file time of 5300 shows as 5 followed by
				// a double quote, and any value from 1 to 999 shows 0.
				textView.setText(String.format("%d\"",
						attachment.getFileTime() / 1000));
				ImageView imageView = (ImageView) additionnVoiceRoot
						.findViewById(R.id.session_message_content_additionn_voice_imageview);
				// A read message gets INVISIBLE rather than GONE, so the dot keeps its space and
				// the label does not shift.
				imageView.setVisibility(sessionMessage.mUnread ? View.VISIBLE
						: View.INVISIBLE);
				bodyAdditionn.addView(additionnVoiceRoot);
			}
		} else if ((sessionMessage.mAttachmentType & 0x20) > 0) {
			// 定位消息
			int size = context.getResources().getDisplayMetrics().widthPixels / 2;

			// The map image is square with a side of half the screen width, for example 540 pixels
			// on a 1080-pixel-wide screen; the same side sizes the image view and the caption
			// width below.
			String url = Utils.getSosoMapUrl(sessionMessage.getLat(),
					sessionMessage.getLon(), size, size);
			View locationView = getCacheById(R.id.session_message_content_location_ll_root);
			if (locationView == null) {
				locationView = LayoutInflater.from(context).inflate(
						R.layout.session_message_content_location_item, null);
				locationView.setLayoutParams(new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
				// These sizes are applied only at inflation, so a pooled location view keeps the
				// side computed when it was first built.
				locationView
						.findViewById(
								R.id.session_message_content_location_imageview)
						.setLayoutParams(
								new FrameLayout.LayoutParams(size, size,
										Gravity.CENTER));
				locationView
						.findViewById(
								R.id.session_message_content_location_featuretext)
						.setLayoutParams(
								new FrameLayout.LayoutParams(size,
										ViewGroup.LayoutParams.WRAP_CONTENT,
										Gravity.BOTTOM));
			}
			TextView featureName = (TextView) locationView
					.findViewById(R.id.session_message_content_location_featuretext);
			featureName.setText(sessionMessage.getFeatureName());
			ImageView tag = (ImageView) locationView
					.findViewById(R.id.session_message_content_location_imageview);
			// The URL is stored as the image view's tag before the load starts.
			tag.setTag(url);

			ImageLoaderUtils.displayImage(context, url, tag,
					R.drawable.dm_img_forlocation_normal,
					ScaleType.CENTER_INSIDE, ScaleType.CENTER_CROP);
			bodycontent.addView(locationView);
		} else {
			// Every message that is neither voice nor location goes into one combination layout,
			// and text, photo, video and file children are appended to it in that order.
			View combinationView = getCacheById(R.id.session_message_content_combination_ll_root);
			if (combinationView == null) {
				combinationView = LayoutInflater
						.from(context)
						.inflate(
								R.layout.session_message_content_combination_item,
								null);
				combinationView.setLayoutParams(new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			}
			// 嵌入内容项文本
			String text = sessionMessage.getText();
			if (!Utils.isEmptyString(text)) {
				// && binds tighter than ||, so the text is shown when it is not a default caption,
				// or when no photo, video or file bit is set. Example: the photo caption with bit
				// 0x10 set is hidden because the photo view stands in for it, while the same
				// caption with none of those bits is shown.
				if (!isDefaultText(text)
						|| (sessionMessage.mAttachmentType & 0x10) <= 0
						&& (sessionMessage.mAttachmentType & 8) <= 0
						&& (sessionMessage.mAttachmentType & 4) <= 0) {
					// The text child comes from the main pool only if one with this root id was
					// filed earlier; otherwise a new one is inflated.
					HighLightTextView contentText = (HighLightTextView) getCacheById(R.id.session_message_content_combination_text_tv_root);
					if (contentText == null) {

						contentText = (HighLightTextView) LayoutInflater
								.from(context)
								.inflate(
										R.layout.session_message_content_combination_text_item,
										null);

					}
					// Colors are set on every bind because a pooled text view may still carry the
					// other side's colors; a type that is neither ME nor OTHER keeps whatever
					// colors the view already had.
					if (CommonSession.MessageType.ME == sessionMessage
							.getType()) {
						contentText.setTextColor(context.getResources()
								.getColor(R.color.primary_light_fc6));
						contentText.setLinkTextColor(context.getResources()
								.getColor(R.color.primary_light_fc6));
					} else if (CommonSession.MessageType.OTHER == sessionMessage
							.getType()) {
						contentText.setTextColor(context.getResources()
								.getColor(R.color.primary_fc1));
						contentText.setLinkTextColor(context.getResources()
								.getColor(R.color.high_text_color));
					}
					// Bracketed tokens are matched non-greedily, so "[a][b]" yields two tokens
					// rather than one span.
					SpannableString linkStr = ExpressionUtil.getExpressionString(
							context, text, "\\[\\S*?\\]");
					contentText.setText(linkStr, "", "");
					((LinearLayout) combinationView).addView(contentText);
				}
			}

			// 图片消息
			if ((sessionMessage.mAttachmentType & 0x10) > 0) {
				View photoView = getCacheById(R.id.session_message_content_combination_photo_fl_root);
				if (photoView == null) {
					photoView = LayoutInflater
							.from(context)
							.inflate(
									R.layout.session_message_content_combination_photo_item,
									null);
				}

				ImageView tag = (ImageView) photoView
						.findViewById(R.id.session_message_content_combination_photo_imageview);
				String url = sessionMessage.mPhotos.get(0).original_pic;
				if (url != null && url.startsWith("/"))
					url = String.format("file://%s", url);
				// The image view holds the URL as its plain tag and the message under
				// session_message_tag_key, so code holding only the view can reach the message.
				tag.setTag(url);
				tag.setTag(R.id.session_message_tag_key, sessionMessage);

				ImageLoaderUtils.displayImage(context, url, tag,
						R.drawable.dm_img_forpic_normal, ScaleType.CENTER_INSIDE,
						ScaleType.CENTER_CROP);

				// The more marker is made visible for two or more photos and set to GONE for one,
				// which also resets a pooled view that showed it before.
				if (sessionMessage.mPhotos.size() > 1) {
					View photoExtendsView = photoView
							.findViewById(R.id.session_message_content_combination_photo_more);
					photoExtendsView.setVisibility(View.VISIBLE);
				} else {
					View photoExtendsView = photoView
							.findViewById(R.id.session_message_content_combination_photo_more);
					photoExtendsView.setVisibility(View.GONE);
				}
				((LinearLayout) combinationView).addView(photoView);
			}

			// 视频消息
			if ((sessionMessage.mAttachmentType & 8) > 0) {
				View videoView = getCacheById(R.id.session_message_content_combination_video_fl_root);
				if (videoView == null) {
					videoView = LayoutInflater
							.from(context)
							.inflate(
									R.layout.session_message_content_combination_video_item,
									null);
				}
				// The thumbnail comes from the first attachment; a path starting with a slash
				// becomes a file URI, as for photos.
				Attachment attachment = sessionMessage.mAttachments.get(0);
				ImageView tag = (ImageView) videoView
						.findViewById(R.id.session_message_content_combination_video_imageview);
				String url = attachment.getThumbUrl();
				if (url != null && url.startsWith("/"))
					url = String.format("file://%s", url);
				// The URL goes on the root, while the image view's plain tag holds the root
				// itself; this is how mVideoImageLoadingListener gets from the loading image view
				// back to the logo in the same item.
				videoView.setTag(url);
				tag.setTag(videoView);
				tag.setTag(R.id.session_message_tag_key, sessionMessage);

				// This overload takes a listener, so the placeholder, scale type and logo are
				// driven by the listener's callbacks.
				ImageLoaderUtils.displayImage(tag.getContext(), url, tag,
						R.drawable.no_photo, mVideoImageLoadingListener);

				((LinearLayout) combinationView).addView(videoView);
			}

			// 文件消息
			if ((sessionMessage.mAttachmentType & 4) > 0) {
				View fileRoot = getCacheById(R.id.session_message_content_combination_file_ll_root);
				if (fileRoot == null) {
					fileRoot = LayoutInflater
							.from(context)
							.inflate(
									R.layout.session_message_content_combination_file_item,
									null);
				}

				ImageView imageView = (ImageView) fileRoot
						.findViewById(R.id.session_message_content_combination_file_imageview);
				// Only the message is attached to the icon; the label counts all attachments, so
				// three attachments show the number 3 before the suffix.
				imageView.setTag(R.id.session_message_tag_key, sessionMessage);
				TextView textView = (TextView) fileRoot
						.findViewById(R.id.session_message_content_combination_file_numtext);
				textView.setText(String.format("%d个文档",
						sessionMessage.mAttachments.size()));
				((LinearLayout) combinationView).addView(fileRoot);
			}

			bodycontent.addView(combinationView);
		}

		// For any state other than 4 and 2, a status icon replaces the addition container's
		// contents, so a voice duration added above is pooled and swapped for it. State 3 gets the
		// failure image and every other such state gets a progress view.
		if (sessionMessage.getMsgState() != 4
				&& sessionMessage.getMsgState() != 2) {
			cacheView(null, bodyAdditionn);
			View additionView = null;
			if (sessionMessage.getMsgState() == 3) {
				additionView = getCacheById(R.id.session_message_content_additionn_image_ig_root);
				if (additionView == null) {
					additionView = LayoutInflater.from(context)
							.inflate(
									R.layout.session_message_content_addition_image_item,
									null);
				}
				((ImageView) additionView)
						.setImageResource(R.drawable.message_tip_failure);
			} else {

				additionView = getCacheById(R.id.session_message_content_additionn_progress_pg_root);
				if (additionView == null) {
					additionView = LayoutInflater.from(context)
							.inflate(
									R.layout.session_message_content_addition_progress_item,
									null);
					// The progress view is sized as a square from a dimension resource, but only
					// when it is newly inflated.
					int progressSize = (int) context
							.getResources()
							.getDimension(
									R.dimen.session_message_item_progresssize);
					additionView.setLayoutParams(new FrameLayout.LayoutParams(
							progressSize, progressSize));
				}
			}
			bodyAdditionn.addView(additionView);
		}

		return null;
	}

	/**
	 * Shared by all video items. On start it shows the video placeholder centered and hides the
	 * play logo; on completion it restores the logo and shows the bitmap cropped to fill. Failure
	 * and cancel change nothing. view.getTag() must be the item root set in
	 * BuildMessageContentView.
	 */
	private ImageLoadingListener mVideoImageLoadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			View tag = (View) view.getTag();
			ImageView imageView = (ImageView) view;
			imageView.setScaleType(ScaleType.CENTER_INSIDE);
			imageView.setImageResource(R.drawable.dm_img_forvideo_normal);
			View videoLogo = tag
					.findViewById(R.id.session_message_content_combination_video_logo);
			videoLogo.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view) {

		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			View tag = (View) view.getTag();
			View videoLogo = tag
					.findViewById(R.id.session_message_content_combination_video_logo);
			videoLogo.setVisibility(View.VISIBLE);
			ImageView imageView = (ImageView) view;
			imageView.setScaleType(ScaleType.CENTER_CROP);
			imageView.setImageBitmap(loadedImage);
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	};

	/**
	 * Pools grouped by root id: the main list holds combination roots and text children, the
	 * second holds photo, video and file children, and the third holds voice, location and
	 * addition views. A view stays in its list until getCacheById removes it.
	 */
	private ArrayList<View> mMainCacheViews = new ArrayList<View>();
	private ArrayList<View> mSecondCacheViews = new ArrayList<View>();
	private ArrayList<View> mThirdCacheViews = new ArrayList<View>();

	/**
	 * Moves the views now in the containers into the pools and detaches them. This must happen
	 * before any of them is added to a container again, because a view that still has a parent
	 * cannot be added elsewhere. A null container is skipped, which is how the status step clears
	 * only the addition container. Only the first child of each container is examined.
	 */
	private void cacheView(ViewGroup bodycontent, ViewGroup bodyAdditionn) {
		if (bodycontent != null) {
			if (bodycontent.getChildCount() > 0) {
				View oldView = bodycontent.getChildAt(0);
				View subView;
				switch (oldView.getId()) {
				case R.id.session_message_content_voice_me_fl_root:
				case R.id.session_message_content_voice_other_fl_root:
				case R.id.session_message_content_location_ll_root:
					addToCache(oldView.getId(), oldView);
					break;
				case R.id.session_message_content_combination_ll_root:
					LinearLayout oldViewGroup1 = (LinearLayout) oldView;
					addToCache(oldView.getId(), oldViewGroup1);
					// The loop stops before index 0, so the combination's first child is not
					// pooled; removeAllViews still detaches every child.
					for (int i = oldViewGroup1.getChildCount() - 1; i > 0; i--) {
						subView = oldViewGroup1.getChildAt(i);
						addToCache(subView.getId(), subView);
					}
					oldViewGroup1.removeAllViews();
					break;
				}
				bodycontent.removeAllViews();
			}
		}
		if (bodyAdditionn != null) {
			if (bodyAdditionn.getChildCount() > 0) {
				View oldView = bodyAdditionn.getChildAt(0);
				switch (oldView.getId()) {
				case R.id.session_message_content_additionn_image_ig_root:
				case R.id.session_message_content_additionn_progress_pg_root:
				case R.id.session_message_content_additionn_voice_root:
					addToCache(oldView.getId(), oldView);
					break;
				}

				// Children with ids not listed above are dropped rather than pooled.
				bodyAdditionn.removeAllViews();
			}
		}
	}

	/**
	 * Ids outside the switch are ignored, so such views are not kept.
	 */
	private void addToCache(int rootId, View view) {
		switch (rootId) {
		case R.id.session_message_content_combination_ll_root:
		case R.id.session_message_content_combination_text_tv_root:
			mMainCacheViews.add(view);
			break;
		case R.id.session_message_content_combination_photo_fl_root:
		case R.id.session_message_content_combination_video_fl_root:
		case R.id.session_message_content_combination_file_ll_root:
			mSecondCacheViews.add(view);
			break;
		case R.id.session_message_content_additionn_image_ig_root:
		case R.id.session_message_content_additionn_progress_pg_root:
		case R.id.session_message_content_additionn_voice_root:
		case R.id.session_message_content_location_ll_root:
		case R.id.session_message_content_voice_me_fl_root:
		case R.id.session_message_content_voice_other_fl_root:
			mThirdCacheViews.add(view);
			break;
		}
	}

	/**
	 * Returns and removes the first pooled view whose id equals rootId, or null when the pool has
	 * none, in which case the caller inflates a new one. rootId must be one of the ids in the
	 * switch, since the list is chosen from it.
	 */
	private View getCacheById(int rootId) {
		ArrayList<View> targetArrayList = null;
		View view = null;
		switch (rootId) {
		case R.id.session_message_content_combination_ll_root:
		case R.id.session_message_content_combination_text_tv_root:
			targetArrayList = mMainCacheViews;
			break;
		case R.id.session_message_content_combination_photo_fl_root:
		case R.id.session_message_content_combination_video_fl_root:
		case R.id.session_message_content_combination_file_ll_root:
			targetArrayList = mSecondCacheViews;
			break;
		case R.id.session_message_content_additionn_image_ig_root:
		case R.id.session_message_content_additionn_progress_pg_root:
		case R.id.session_message_content_additionn_voice_root:
		case R.id.session_message_content_location_ll_root:
		case R.id.session_message_content_voice_me_fl_root:
		case R.id.session_message_content_voice_other_fl_root:
			targetArrayList = mThirdCacheViews;
			break;
		}

		for (int i = 0; i < targetArrayList.size(); i++) {
			if (targetArrayList.get(i).getId() == rootId) {
				view = targetArrayList.remove(i);
				break;
			}
		}
		return view;
	}

	/**
	 * Picks the ME or OTHER image view id inside a voice root, matching the layout chosen when the
	 * row was built.
	 */
	public static ImageView getImageViewFromVoiceView(View voiceRoot,
			CommonSession sessionMessage) {
		if (sessionMessage.getType() == CommonSession.MessageType.ME) {
			return (ImageView) voiceRoot
					.findViewById(R.id.session_message_content_voice_me_imageview);
		} else {
			return (ImageView) voiceRoot
					.findViewById(R.id.session_message_content_voice_other_imageview);
		}

	}

	/**
	 * Returns null for any message that is not OTHER, so callers must check the result before
	 * using it.
	 */
	public static ImageView getTipViewFromVoiceView(View voiceRoot,
			CommonSession sessionMessage) {
		if (sessionMessage.getType() == CommonSession.MessageType.OTHER) {
			return (ImageView) voiceRoot
					.findViewById(R.id.session_message_content_additionn_voice_imageview);
		}
		return null;

	}

	/**
	 * Updates the message's unread flag as well as the dot, so a later rebuild shows the same
	 * state; messages that are not OTHER are left unchanged.
	 */
	public static void updateVoiceTipView(ImageView tipView, boolean unread,
			CommonSession sessionMessage) {

		if (sessionMessage.getType() == CommonSession.MessageType.OTHER) {
			sessionMessage.mUnread = unread;
			tipView.setVisibility(sessionMessage.mUnread ? View.VISIBLE
					: View.INVISIBLE);
		}
	}

	/**
	 * Uses the same play and stop drawables as the voice branch of BuildMessageContentView, so an
	 * update in place matches a full rebuild.
	 */
	public static void updateVoiceView(ImageView voiceView, boolean play,
			CommonSession sessionMessage) {
		if (sessionMessage.getType() == CommonSession.MessageType.ME) {
			if (play) {
				Drawable drawable = voiceView.getDrawable();
				if (drawable instanceof AnimationDrawable) {
					((AnimationDrawable) drawable).stop();
					voiceView.setImageDrawable(null);
				}
				voiceView.setImageResource(R.drawable.animation_voice_play_right);
				((AnimationDrawable) voiceView.getDrawable()).start();
			} else {
				voiceView
						.setImageResource(R.drawable.message_voice_play_right_3);
			}
		} else {
			if (play) {
				Drawable drawable = voiceView.getDrawable();
				if (drawable instanceof AnimationDrawable) {
					((AnimationDrawable) drawable).stop();
					voiceView.setImageDrawable(null);
				}
				voiceView.setImageResource(R.drawable.animation_voice_play_left);
				((AnimationDrawable) voiceView.getDrawable()).start();
			} else {
				voiceView.setImageResource(R.drawable.message_voice_play_left_3);
			}
		}
	}
}
