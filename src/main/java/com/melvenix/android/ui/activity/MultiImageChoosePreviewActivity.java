/*
 * Shows the given images, or every image of one album, full size in a swipeable pager, and lets
 * the user tick or untick each one up to a cap. The paths come either from a MediaStore query or
 * from the ImageInfo list in the intent. They are loaded once in onCreate, before the pager
 * adapter reads them. The tick state is read from and written straight into the static chosen list
 * on MultiImageChooseActivity, so that screen sees every change without any result data.
 * refreshState runs after each page change and each toggle, keeping the check box and send button
 * in step with that list.
 */
package com.melvenix.android.ui.activity;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.List;

import ru.truba.touchgallery.bean.ImageInfo;

/**
 * 选图时的大图预览：逐张查看所给图片或某个相册的全部图片，可勾选/取消（直接改选图页的已选列表），完成则返回RESULT_OK
 */
public class MultiImageChoosePreviewActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Paths in pager order. They are filled only during onCreate, so the adapter count stays fixed
     * after setAdapter.
     */
    private List<String> mPaths = new ArrayList<String>();
    private ViewPager mPager;
    private CheckBox mCheckBox;
    private Button mSendBtn;
    /**
     * Upper bound on how many images may be chosen. It comes from the "max" extra and defaults to
     * 9.
     */
    private int mMax;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_multi_image_preview);
        mMax = getIntent().getIntExtra("max", 9);
        // An album id of -1 selects images from all albums, as loadFolderImages handles it.
        if (getIntent().getBooleanExtra("extra_all_images", false)) {
            loadFolderImages(getIntent().getLongExtra("extra_folder_id", -1));
        } else {
            ArrayList<ImageInfo> datas = (ArrayList<ImageInfo>) getIntent().getSerializableExtra("datas");
            if (datas != null) {
                for (ImageInfo info : datas) {
                    mPaths.add(info.mUrl);
                }
            }
        }
        // Creates the shared list if needed, because refreshState and onClick call contains and
        // size on it without a null check.
        if (MultiImageChooseActivity.choosedImgList == null) {
            MultiImageChooseActivity.choosedImgList = new ArrayList<ImageUrl>();
        }

        mCheckBox = (CheckBox) findViewById(R.id.image_preview_check);
        mCheckBox.setOnClickListener(this);
        mSendBtn = (Button) findViewById(R.id.image_preview_send);
        mSendBtn.setOnClickListener(this);
        mPager = (ViewPager) findViewById(R.id.image_preview_pager);
        // Builds a new ImageView for each page with no recycling. isViewFromObject can compare by
        // identity because instantiateItem returns the view itself.
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPaths.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(MultiImageChoosePreviewActivity.this);
                ImageLoaderUtils.displayImage(MultiImageChoosePreviewActivity.this, mPaths.get(position), imageView, 0);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refreshState();
            }
        });
        // Clamps negative positions to 0. The explicit refreshState call below sets up the first
        // page whether or not the listener fires for this initial move.
        mPager.setCurrentItem(Math.max(getIntent().getIntExtra("position", 0), 0));
        refreshState();
    }

    /**
     * 相册（-1为全部）中的图片，顺序与选图页一致
     */
    private void loadFolderImages(long bucketId) {
        // A null selection returns every external image. The result is sorted newest-modified
        // first, matching the chooser's order, so a position passed in lines up with the same
        // image.
        String where = bucketId == -1 ? null : MediaStore.Images.Media.BUCKET_ID + " = '" + bucketId + "'";
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, where, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
        // If the query returns null, mPaths stays empty and the pager shows no pages.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            // Column 0 is DATA, the only column in the projection.
            mPaths.add(cursor.getString(0));
        }
        cursor.close();
    }

    private void refreshState() {
        List<ImageUrl> chosen = MultiImageChooseActivity.choosedImgList;
        // The empty check prevents get(0) from throwing when there are no pages. With 3 chosen and
        // a max of 9, the button is formatted with 3 and 9.
        mCheckBox.setChecked(!mPaths.isEmpty() && chosen.contains(new ImageUrl(mPaths.get(mPager.getCurrentItem()))));
        mSendBtn.setText(getString(R.string.image_preview_send, chosen.size(), mMax));
    }

    @Override
    public void onClick(View v) {
        // Returns RESULT_OK with no data, because the caller reads the static list directly.
        if (v.getId() == R.id.image_preview_send) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        // Check box taps do nothing when there are no pages.
        if (mPaths.isEmpty()) {
            return;
        }
        List<ImageUrl> chosen = MultiImageChooseActivity.choosedImgList;
        ImageUrl image = new ImageUrl(mPaths.get(mPager.getCurrentItem()));
        // Toggles the image in the shared list. At the cap, the toast is shown and the list is
        // left alone. The click has already flipped the box, so refreshState flips it back. For
        // example, with 9 of 9 chosen, tapping an unticked image leaves it unticked.
        if (chosen.contains(image)) {
            chosen.remove(image);
        } else if (chosen.size() >= mMax) {
            ToastUtils.showMessage(this, getString(R.string.image_preview_max, mMax));
        } else {
            chosen.add(image);
        }
        refreshState();
    }
}
