/*
 * Supplies the tiles of an attachment picker grid: one thumbnail per StatusAttachment followed by
 * an add tile, capped at nine tiles. Thumbnails load through ImageLoaderUtils; image attachments
 * report completion through the ImageLoadePrograss listener, while video attachments get their
 * frame as background with a play icon on top. The setters only change fields, so their effect
 * shows on the next getView. Each tile is a bare ImageView; mItemW, a quarter of the screen width,
 * only drives getScaleBitmap.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.glide.compat.ImageLoadingListener;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.client.R;

import java.util.ArrayList;

public class AttachmentAdapter extends BaseAdapter {

	private final int MAX_ATTACHMENT_NUM = 9;
	private Context mContext;
	private ArrayList<StatusAttachment> mAttachmentArrayList = new ArrayList<StatusAttachment>();

	private boolean isHideAdd;
	private boolean isHideFile;
	/**
	 * Placeholder returned by getItem for the add tile; it is never put into the list.
	 */
	private StatusAttachment mAttachment = new StatusAttachment();

	private int mItemW = 0;
	private int corner = 0;

	private int iconId;
	private ImageLoadePrograss imageLoadePrograssListener;

	public AttachmentAdapter(Context context) {
		mContext = context;
		mItemW = (mContext.getResources().getDisplayMetrics().widthPixels) / 4;
		iconId = R.drawable.status_btn_add_normal;
	}

	public void setAttachmentData(ArrayList<StatusAttachment> data) {
		mAttachmentArrayList = data;
	}

	public void setImageLoadePrograssListener(
			ImageLoadePrograss imageLoadePrograssListener) {
		this.imageLoadePrograssListener = imageLoadePrograssListener;
	}

	public ArrayList<StatusAttachment> getAttachmentData() {
		return mAttachmentArrayList;
	}

	/**
	 * The first attachment decides the type of the whole set; an empty list gives UNKNOW.
	 */
	public StatusAttachment.AttachmentType getAttachmentType() {
		return mAttachmentArrayList.size() > 0 ? mAttachmentArrayList.get(0)
				.getType() : StatusAttachment.AttachmentType.UNKNOW;
	}

	@Override
	public int getCount() {
		// One tile more than the attachments, for the add button, up to nine: 3 attachments give 4
		// tiles and 8 give 9. From 9 attachments on, the add tile drops out, and attachments past
		// the ninth are not shown.
		return Math.min(MAX_ATTACHMENT_NUM, mAttachmentArrayList.size() + 1);
	}

	@Override
	public Object getItem(int position) {
		return mAttachmentArrayList.size() > position ? mAttachmentArrayList
				.get(position) : mAttachment;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setIsHideAdd(boolean isHideAdd) {
		this.isHideAdd = isHideAdd;
	}

	public void setIsHideFile(boolean isHideFile) {
		this.isHideFile = isHideFile;
	}

	public void setIconId(int id) {
		this.iconId = id;
	}

	public void setCorner(int c) {
		this.corner = c;
	}

	/**
	 * Draws the bitmap into a new ARGB_8888 bitmap mItemW wide with the same aspect ratio,
	 * cropping the source around its centre so both rectangles match. For a 400x300 source and
	 * mItemW 270, reqHeight is 270*300/400 = 202. Because 400*202 = 80800 is not above 300*270 =
	 * 81000, h becomes 400*202/270 = 299, so the source rectangle covers rows 0 to 299 of all 400
	 * columns. The source width must be non-zero since it divides. Returns null when the target
	 * bitmap can't be allocated.
	 */
	public Bitmap getScaleBitmap(Bitmap png_bit) {
		int w = png_bit.getWidth();
		int h = png_bit.getHeight();

		int reqWith = mItemW;
		int reqHeight = mItemW * h / w;

		Rect Rctdst = new Rect(0, 0, mItemW, mItemW * h / w);
		Rect RctSrc = new Rect(0, 0, w, h);
		w = RctSrc.right - RctSrc.left;
		h = RctSrc.bottom - RctSrc.top;
		if (w * reqHeight > h * reqWith) {
			w = (h * reqWith) / reqHeight;
		} else {
			h = (w * reqHeight) / reqWith;
		}

		RctSrc.top = (png_bit.getHeight() - h) / 2;
		RctSrc.left = (png_bit.getWidth() - w) / 2;
		RctSrc.right = RctSrc.left + w;
		RctSrc.bottom = RctSrc.top + h;

		Bitmap tempBitmap = null;
		try {
			tempBitmap = Bitmap
					.createBitmap(reqWith, reqHeight, Bitmap.Config.ARGB_8888);
			Canvas cas = new Canvas(tempBitmap);
			Paint p = new Paint();
			p.setAntiAlias(true);
			p.setFilterBitmap(true);
			cas.drawBitmap(png_bit, RctSrc, Rctdst, p);
		} catch (OutOfMemoryError e) {
		}
		return tempBitmap;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView thumbView;
		if (convertView == null) {
			thumbView = new ImageView(mContext);
			thumbView.setClickable(true);
			thumbView.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		} else {
			thumbView = (ImageView) convertView;
		}

		// 防止顺序错乱
		thumbView.setVisibility(View.VISIBLE);
		// Clearing the bitmap and background drops what a recycled tile showed, including a video
		// frame set as background.
		thumbView.setImageBitmap(null);
		thumbView.setBackgroundResource(0);
		thumbView.setTag(position);

		if (position < mAttachmentArrayList.size()) {
			thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			StatusAttachment attachment = mAttachmentArrayList.get(position);
			if (attachment.getType() == StatusAttachment.AttachmentType.IMAGE) {

				String imageUrl = isHideFile ? mAttachmentArrayList
						.get(position).getThumbUrl() : "file://"
						+ mAttachmentArrayList.get(position).getThumbUrl();

				ImageLoaderUtils.displayImage(mContext, imageUrl, thumbView,
						R.drawable.dm_img_forpic_normal,
						R.drawable.dm_img_forpic_normal,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								// Only image attachments notify the progress listener; video loads
								// do not.
								if (imageLoadePrograssListener != null) {
									imageLoadePrograssListener.onComplete();
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});
			} else if (attachment.getType() == StatusAttachment.AttachmentType.VIDEO) {
				// The loaded frame becomes the background and play_on_weibo becomes the image, so
				// CENTER_INSIDE keeps the icon uncropped and not enlarged on top of the frame.
				thumbView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

				final ImageView thumb = thumbView;
				ImageLoaderUtils.displayImage(mContext,
						mAttachmentArrayList.get(position).getThumbUrl(),
						thumbView, R.drawable.image_default_pic,
						R.drawable.image_default_pic,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								Drawable drawable = new BitmapDrawable(mContext
										.getResources(), loadedImage);
								// setBackground exists only from Jelly Bean on; older releases use
								// setBackgroundDrawable.
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
									thumb.setBackground(drawable);
								} else {
									thumb.setBackgroundDrawable(drawable);
								}
								thumb.setImageResource(R.drawable.play_on_weibo);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});
			}
		} else {
			thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			thumbView.setImageResource(iconId);
			// For a video set, the add tile is INVISIBLE and keeps its space; isHideAdd is checked
			// afterwards, so GONE wins when both apply.
			if (getAttachmentType() == StatusAttachment.AttachmentType.VIDEO) {
				thumbView.setVisibility(View.INVISIBLE);
			}

			if (isHideAdd) {
				thumbView.setVisibility(View.GONE);
			}
		}
		return thumbView;
	}

	/**
	 * Fired each time an image attachment's thumbnail finishes loading.
	 */
	public interface ImageLoadePrograss {
		void onComplete();
	}
}
