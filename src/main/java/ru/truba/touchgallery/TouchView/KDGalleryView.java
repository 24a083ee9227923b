/*
 * Shows a swipeable image viewer: the constructors inflate a layout, attach a KDUrlPagerAdapter
 * over a list of ImageInfo, and keep a "position/total" indicator in step with the pager. Callers
 * fill the list with showImageList and then pick a page with setCurrentIndex. Page changes and
 * long presses from the adapter update currentIndex and are passed on to an optional
 * OnCurrentItemChanged listener. saveToGallery copies the current image into the camera folder of
 * external storage. It uses a cached file named by the file-name generator, or else downloads the
 * original through Glide in the background, and reports the result with one reused toast.
 */
package ru.truba.touchgallery.TouchView;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.melvenix.android.glide.compat.FileNameGenerator;
import com.melvenix.android.glide.compat.Md5FileNameGenerator;
import com.melvenix.android.glide.compat.StorageUtils;
import com.melvenix.lib.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.truba.touchgallery.GalleryWidget.BasePagerAdapter;
import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.KDUrlPagerAdapter;
import ru.truba.touchgallery.bean.ImageInfo;

/**
 * 基于KD平台的图片浏览器
 */
public class KDGalleryView extends RelativeLayout {

	private static final String IMAGE_GIF = "image/gif";
	private static final String IMAGE_UNKNOW = "image/*";
	/**
	 * Turns an image URL into the cache file name that saveToGallery looks for under mSavePath;
	 * MD5-based by default and replaceable through initImageLoaderNameGenerator.
	 */
	FileNameGenerator mFileNameGenerator = new Md5FileNameGenerator();

	private Context mContext;

	private GalleryViewPager mGalleryViewPager;

	public TextView mIndifyTv;

	/**
	 * Index of the page shown, set by setCurrentIndex and by the adapter's page-change callback,
	 * and read by saveToGallery to pick the image.
	 */
	private int currentIndex;

	public KDUrlPagerAdapter mAdapter;
	private OnCurrentItemChanged onItemChangeListener;
	/**
	 * 图片存储的路径
	 */
	private String mSavePath;


	/**
	 * Handed to the adapter at construction, so its contents are cleared and refilled in place
	 * rather than the field being reassigned.
	 */
	private ArrayList<ImageInfo> list = new ArrayList<ImageInfo>();

	public TextView mMoreVew;
	public TextView tv_original;

	private RelativeLayout multi_images_frame_root;

	/**
	 * Optional outward callbacks: onItemChanged runs after the indicator text is refreshed for a
	 * new page, and onItemLongClick passes on the adapter's long press with only the position.
	 */
	public interface OnCurrentItemChanged {
		void onItemChanged(int currentPosition);

		void onItemLongClick(int position);
	}

	public KDGalleryView(Context context) {
		super(context);
		onCreate(context);
	}

	public KDGalleryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		onCreate(context);
	}

	public KDGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		onCreate(context);
	}

	/**
	 * 初始化图片保存路径(可选)
	 */
	public KDGalleryView initImageSavePath(String path) {
		// A null path is ignored and the previous value is kept, by default the cache directory
		// set in onCreate; the path is only read when saving, so this can be called at any time
		// after construction.
		if (path != null) {
			mSavePath = path;
		}
		return this;
	}

	/**
	 * 初始化ImageLoader Name的生成器(可选)
	 */
	public KDGalleryView initImageLoaderNameGenerator(
			FileNameGenerator fileNameGenerator) {
		this.mFileNameGenerator = fileNameGenerator;
		return this;
	}

	/**
	 * 展示图片列表
	 *
	 * @param datas
	 *            图片列表数据源
	 */
	public void showImageList(List<ImageInfo> datas) {
		if (list != null) {
			list.clear();
			list.addAll(datas);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 设置当前按下的图片索引
	 */
	public void setCurrentIndex(int index) {
		currentIndex = index;
		if (mIndifyTv == null) {
			throw new IllegalStateException(
					"The mIndifyTv not initialized.");
		}
		if (mGalleryViewPager == null) {
			throw new IllegalStateException(
					"The mGalleryViewPager not initialized.");
		}
		// Rejects an index past the end: with 3 images, index 3 fails because 3 < 4, while index 2
		// passes and the indicator shows "3/3".
		if (list.size() < currentIndex + 1) {
			throw new IllegalStateException(
					"The value of currentIndex must be less than list.size().");
		}
		mGalleryViewPager.setCurrentItem(currentIndex);
		mIndifyTv.setText((currentIndex + 1) + "/"
				+ list.size());
	}

	/**
	 * 获取当前的位置
	 */
	public int getCurrentItem() {
		return mGalleryViewPager.getCurrentItem();
	}
	
	/**
	 * 获取当前显示的指示界面（主要用于获取当前的图片显示信息）
	 */
	public View getCurrentView(){
		if(mAdapter != null){
			return mAdapter.getCurrentView();
		}
		return null;
	}

	public void setOnItemChangeListener(
			OnCurrentItemChanged onItemChangeListener) {
		this.onItemChangeListener = onItemChangeListener;
	}

	/**
	 * Runs from every constructor: inflates the layout into this view, finds the child views, and
	 * attaches the adapter before the pager is positioned.
	 */
	public void onCreate(Context context) {
		mContext = context;

		LayoutInflater.from(context).inflate(R.layout.multi_images_frame, this);

		// When called from a constructor, mSavePath is still unset, so the app cache directory
		// becomes the default; it stays null if no directory is returned.
		if (TextUtils.isEmpty(mSavePath)) {
			File file = StorageUtils.getCacheDirectory(mContext);
			mSavePath = file != null ? file.getAbsolutePath() : null;
		}
		multi_images_frame_root = (RelativeLayout) this
				.findViewById(R.id.multi_images_frame_root);

		mIndifyTv = (TextView) this.findViewById(R.id.tv_indicator);
		mGalleryViewPager = (GalleryViewPager) this.findViewById(R.id.viewer);
		mMoreVew = (TextView) this.findViewById(R.id.btIvSave);

		mAdapter = new KDUrlPagerAdapter(mContext, list);
		mAdapter.setOnItemChangeListener(new BasePagerAdapter.OnItemChangeListener() {
			// 当前页面改变时
			@Override
			public void onItemChange(int currentPosition) {
				// Keeps currentIndex in step with swipes, so the indicator and saveToGallery use
				// the page actually shown.
				KDGalleryView.this.currentIndex = currentPosition;
				mIndifyTv.setText((KDGalleryView.this.currentIndex + 1)
						+ "/" + list.size());

				if (onItemChangeListener != null) {
					onItemChangeListener.onItemChanged(currentPosition);
				}
			}

			@Override
			public void onItemClick(int position, Object... extras) {
			}
			
			@Override
			public void onItemLongClick(int position, Object... extras) {
				if (onItemChangeListener != null) {
					onItemChangeListener.onItemLongClick(position);
				}
			}
		});

		mGalleryViewPager.setAdapter(mAdapter);

		mGalleryViewPager.setOffscreenPageLimit(2);
		mGalleryViewPager.setCurrentItem(currentIndex);
		mIndifyTv.setText((currentIndex + 1) + "/"
				+ list.size());

		tv_original = (TextView) this.findViewById(R.id.tv_original);
		tv_original.setOnClickListener(mClickListener);
	}

	private OnClickListener mClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == mMoreVew) {
			}else if(v == tv_original){
				
			}
		}
	};

	

	/**
	 * 保存当前图片到系统相册
	 */
	public void saveToGallery() {
		// Saving needs external storage that is mounted for writing; otherwise only a toast is
		// shown.
		if (!Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			showToast("检测到sd卡不存在或只读，无法保存图片", Toast.LENGTH_SHORT);
		} else {
			// 将图片保存到本地
			final ImageInfo image = list.get(currentIndex);
			if (image != null) {
				// Derives the expected cache file name from the image URL; an empty name ends the
				// save with a failure toast.
				String cacheName = mFileNameGenerator.generate(image.mUrl);
				if (!TextUtils.isEmpty(cacheName)) {
					final String name = cacheName;
					AsyncTask<Object, Object, Object> async = new AsyncTask<Object, Object, Object>() {

						String url = "";
						String path = mSavePath + name;
						// Starts as the expected cache file; doInBackground may swap it for the
						// file Glide downloads, and onPostExecute copies whichever one exists.
						File temp = new File(path);

						@Override
						protected void onPostExecute(Object object) {
							// If the download failed, temp still points at the missing cache file,
							// so url stays empty and the failure toast is shown.
							if (temp != null && temp.exists()) {
								url = moveToMyAlbum(mContext, temp, image.mContentType);
							}
							if (!TextUtils.isEmpty(url)) {
								showToast("已保存到系统相册", Toast.LENGTH_SHORT);
							}else{
								showToast("保存失败", Toast.LENGTH_SHORT);
							}
							super.onPostExecute(object);
						}

						@Override
						protected Object doInBackground(Object... params) {
							try {
								// 本地不存在时下载原图
								if (temp == null || !temp.exists()) {
									// Integer.MIN_VALUE for both sizes is Glide's original-size
									// marker, and get() blocks until the file is ready, which is
									// why this runs off the main thread.
									FutureTarget<File> cacheFile = Glide.with(
											mContext).load(image.mUrl)
											.downloadOnly(Integer.MIN_VALUE,
													Integer.MIN_VALUE);
									temp = cacheFile.get();
								}
							} catch (OutOfMemoryError e){

							}catch (Exception e) {
								e.printStackTrace();
							}
							return null;
						}
					};
					async.execute();
				} else {
					showToast("保存失败", Toast.LENGTH_SHORT);
				}
			} else {
				showToast("保存失败", Toast.LENGTH_SHORT);
			}
		}
	}

	Toast mToast;

	/**
	 * toast
	 * 
	 * @param msg
	 */
	void showToast(String msg, int duration) {
		// A single Toast instance is reused, so a new message replaces the one on screen instead
		// of queueing behind it.
		synchronized (this) {
			try {
				if (mToast == null) {
					mToast = Toast.makeText(mContext, msg, duration);
				}
				mToast.setText(msg);
				mToast.setDuration(duration);
				mToast.show();
			} catch (Exception e) {
				// 保护toast
			}
		}
	}

	/**
	 * 存贮到系统相册
	 * 
	 * @return 图片路径
	 */
	String moveToMyAlbum(Context context, File file, String contentType) {
		String path = "";
		String name = file.getName();
		// The extension follows the content type: a GIF type, matched case-insensitively, gets
		// ".gif", and anything else, including null, gets ".jpg".
		if(contentType != null && contentType.equalsIgnoreCase(IMAGE_GIF)){
			name = file.getName() + ".gif";
		}else{
			name = file.getName() + ".jpg";
		}
		
		File directory = new File(Environment.getExternalStorageDirectory()
				+ File.separator + Environment.DIRECTORY_DCIM + File.separator
				+ "Camera" + File.separator, name);
		// An existing file of that name counts as already saved and its path is returned without
		// copying. A successful copy broadcasts a media-scan request so the system gallery picks
		// up the file, and a failed copy returns an empty path.
		if (directory == null || !directory.exists()) {
			boolean status = writeFile(directory.getAbsolutePath(), file);
			if (status) {
				Intent intent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				Uri uri = Uri.fromFile(directory);
				intent.setData(uri);
				context.sendBroadcast(intent);
				path = directory.getAbsolutePath();
			} else {
				path = "";
			}
		} else {
			path = directory.getAbsolutePath();
		}
		return path;
	}

	/**
	 * 复制文件到目标路径
	 */
	private boolean writeFile(String destFilePath, File file) {
		if (file == null) {
			return false;
		}
		FileOutputStream fos = null;
		FileInputStream in = null;
		try {
			createFile(destFilePath);
			fos = new FileOutputStream(destFilePath);
			in = new FileInputStream(file);
			// Copies in 1024-byte chunks until read returns -1; any IOException gives false, and
			// both streams are closed in finally.
			byte[] buffer = new byte[1024];
			int readCount;
			while ((readCount = in.read(buffer)) != -1) {
				fos.write(buffer, 0, readCount);
			}
			fos.flush();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
		}
	}

	private void createFile(String filePath) {
		File file = new File(filePath);
		if (file != null) {
			// Creates any missing parent directories so the FileOutputStream in writeFile can open
			// the destination path.
			file.getParentFile().mkdirs();
		}
	}

	public RelativeLayout getMulti_images_frame_root() {
		return multi_images_frame_root;
	}

	public void setMulti_images_frame_root(
			RelativeLayout multi_images_frame_root) {
		// Replaces only the stored reference; the view hierarchy inflated in onCreate is left as
		// it is.
		this.multi_images_frame_root = multi_images_frame_root;
	}

}
