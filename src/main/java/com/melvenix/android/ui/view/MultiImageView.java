/*
 * Builds a grid of up to nine square thumbnails, three to a row, and opens the multi-image viewer
 * when a thumbnail is tapped. setPictures throws away and rebuilds all child views on each call.
 * Each tap passes the stored picture list and the tapped index to the viewer.
 */
package com.melvenix.android.ui.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.activity.MultiImagesFrameActivity;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.List;

import ru.truba.touchgallery.bean.Picture;

/**
 * 动态中的多图九宫格，每行3张，点击进入大图浏览
 */
public class MultiImageView extends LinearLayout {

    private static final int COLUMN = 3;
    private static final int MAX_COUNT = 9;

    /**
     * Keeps every picture, including those past the ninth, so the viewer can page through all of
     * them.
     */
    private ArrayList<Picture> mPictures = new ArrayList<Picture>();

    public MultiImageView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public MultiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setPictures(List<Picture> pictures) {
        // Copied, so later changes to the caller's list do not change what the viewer receives.
        mPictures = new ArrayList<Picture>(pictures);
        removeAllViews();
        // At most nine thumbnails are shown, e.g. 11 pictures give 9 thumbnails in 3 rows; an
        // empty list hides the view.
        int count = Math.min(pictures.size(), MAX_COUNT);
        setVisibility(count > 0 ? VISIBLE : GONE);
        // A 4dp gap and an 80dp square, both converted to pixels.
        int space = (int) (4 * getResources().getDisplayMetrics().density);
        int size = (int) (80 * getResources().getDisplayMetrics().density);
        LinearLayout row = null;
        for (int i = 0; i < count; i++) {
            // A new row is started at indices 0, 3 and 6.
            if (i % COLUMN == 0) {
                row = new LinearLayout(getContext());
                // The bottom padding leaves a gap between rows.
                row.setPadding(0, 0, 0, space);
                addView(row);
            }
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LayoutParams params = new LayoutParams(size, size);
            params.rightMargin = space;
            row.addView(image, params);
            Picture picture = pictures.get(i);
            ImageLoaderUtils.displayImage(getContext(), picture.thumbnail_pic, image, R.drawable.common_img_place_pic);
            // A final copy of the loop index so the click listener can capture it.
            final int index = i;
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), MultiImagesFrameActivity.class);
                    intent.putExtra(MultiImagesFrameActivity.CLICK_POSITION, index);
                    intent.putExtra(MultiImagesFrameActivity.PARAM_PICTURES, mPictures);
                    getContext().startActivity(intent);
                }
            });
        }
    }
}
