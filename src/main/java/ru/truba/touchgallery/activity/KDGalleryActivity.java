/*
 * Opens a full-screen portrait image viewer. A static launcher packs an image list and a start
 * index into an Intent. onCreate reads both back, closes the screen unless they point at a real
 * picture, and otherwise hands them to the gallery view.
 */
package ru.truba.touchgallery.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import com.melvenix.android.glide.compat.Md5FileNameGenerator;
import com.melvenix.lib.R;

import java.util.ArrayList;

import ru.truba.touchgallery.TouchView.KDGalleryView;
import ru.truba.touchgallery.bean.ImageInfo;

/**
 * 图片查看器 
 *
 */
public class KDGalleryActivity extends Activity {

	/**
	 * Extra keys shared by the launcher and onCreate; both sides must use the same strings.
	 */
	private static final String PARAM_PICTURES = "extra_images";
	private static final String CLICK_POSITION = "extra_currentindex";

	/**
	 * 跳转图片显示控件
	 */
	public static void actionViewImageGallery(Context mContext, ArrayList<ImageInfo> image, int position) {
		Intent intent = new Intent(mContext, KDGalleryActivity.class);
		// ArrayList and ImageInfo are both Serializable, so the whole list travels as one
		// serializable extra.
		intent.putExtra(PARAM_PICTURES, image);
		intent.putExtra(CLICK_POSITION, position);
		mContext.startActivity(intent);
	}

	private ArrayList<ImageInfo> mImageList = new ArrayList<ImageInfo>();
	private int mCurrentIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_touchablegallery);

		mImageList = (ArrayList<ImageInfo>) getIntent().getSerializableExtra(PARAM_PICTURES);
		// The default of -1 makes a missing position fail the check below.
		mCurrentIndex = getIntent().getIntExtra(CLICK_POSITION, -1);
		// Rejects bad input before any view work; for example, a list of 3 with index 3 fails size
		// <= index, and the activity finishes.
		if (mImageList == null || mCurrentIndex < 0 || mImageList.size() <= mCurrentIndex || mImageList.get(mCurrentIndex) == null) {
			finish();
			return;
		}
		final KDGalleryView galleryView = (KDGalleryView) findViewById(R.id.gallery);

		galleryView.initImageLoaderNameGenerator(new Md5FileNameGenerator());

		galleryView.showImageList(mImageList);
		galleryView.setCurrentIndex(mCurrentIndex);
	}
}
