/*
 * Fills an emoticon grid with GIF or custom emoticon cells built from EmotionGifWrapper items.
 * Each cell shows an image and a caption. The type given to the constructor picks the cell layout
 * and background for every cell. setItemWH sets the cell size that getView applies to newly
 * inflated cells. An item with no URL shows a bundled resource; otherwise its image is loaded from
 * the wrapper's base URL plus the item's URL.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.image.Strategy;
import com.melvenix.android.ui.entity.EmotionGifWrapper;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * GIF表情的Adapter
 *
 */
public class GifImageAdapter extends BaseAdapter {

    /**
     * The adapter keeps its own list of items. The constructor and setDataSource copy into it, so
     * the caller's lists stay separate.
     */
    private List<EmotionGifWrapper> mDataList = new ArrayList<EmotionGifWrapper>();

    private Context mContext;
    private int mItemW, mItemH;

    private int mType;

    public GifImageAdapter(Context context, List<EmotionGifWrapper> list, int type) {
        // The default cell size is 44 by 44, and these values go unchanged into the cell's layout
        // params.
        mItemH = 44;
        mItemW = 44;
        mContext = context;
        if (list != null) {
            mDataList.addAll(list);
        }
        mType = type;
    }

    /**
     * A null list keeps the current items. This method does not trigger a redraw.
     */
    public void setDataSource(List<EmotionGifWrapper> list) {
        if (list != null) {
            mDataList.clear();
            mDataList.addAll(list);
        }
    }

    /**
     * Only cells inflated after this call get the new size, because recycled cells keep the layout
     * params they were given.
     */
    public void setItemWH(int dpW, int dpH) {
        mItemW = dpW;
        mItemH = dpH;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public Object getItem(int i) {
        return mDataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        return mDataList.get(position).getViewType();
    }

    @Override
    public int getViewTypeCount() {
        // Returns the highest view type plus one: types 0 and 2 give 3, and an empty list gives 1.
        // Each non-negative type therefore falls below this count, as the adapter contract
        // requires.
        int maxViewType = 0;
        for (EmotionGifWrapper wrapper : mDataList) {
            maxViewType = Math.max(maxViewType, wrapper.getViewType());
        }
        return maxViewType + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // These params are built on every call but applied only when a cell is inflated.
        AbsListView.LayoutParams layoutparams = new AbsListView.LayoutParams(mItemW, mItemH);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Type 1 uses the custom emotion layout; any other type uses the GIF layout.
            if (mType == 1) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.gridview_custom_emotion, null);
            }
            else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.gridview_gif_expression, null);
            }
            viewHolder.linearLayout = (LinearLayout) convertView.findViewById(R.id.status_gif_expression_gridview_linearlayout);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.status_gif_expression_gridview_imageview);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.status_gif_expression_gridview_textview);
            if (mType != 1) {
                // Each side gets padding of one fifth of the width, using integer division: a
                // width of 44 gives 8.
                viewHolder.imageView.setPadding(mItemW / 5, 0, mItemW / 5, 0);
                viewHolder.imageView.setBackgroundResource(R.drawable.bg_gifexpression_item_image);
            }
            else {
                viewHolder.imageView.setBackgroundResource(R.drawable.bg_custom_emotion_item_image);
            }
            viewHolder.linearLayout.setLayoutParams(layoutparams);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        EmotionGifWrapper wrapper = mDataList.get(position);

        // The scale type is set on every bind, so a recycled cell always crops.
        viewHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        // An empty URL means a bundled image, shown by resource id. Otherwise the full address is
        // the base URL plus the item URL, loaded with the SOURCE disk cache strategy and a
        // placeholder until the image arrives.
        if (TextUtils.isEmpty(wrapper.getEmotionDataItem().getImageUrl())) {
            viewHolder.imageView.setImageResource(wrapper.getEmotionDataItem().getImageResourceId());
        }
        else {
            ImageLoaderUtils.with(mContext).load(wrapper.getBaseUrl() + wrapper.getEmotionDataItem().getImageUrl())
                    .diskCacheStrategy(Strategy.SOURCE).placeholder(R.drawable.common_img_place_pic)
                    .into(viewHolder.imageView);
        }
        viewHolder.textView.setText(wrapper.getEmotionDataItem().getInfo());

        return convertView;
    }

    private class ViewHolder {
        public LinearLayout linearLayout;
        public ImageView imageView;
        public TextView textView;
    }
}
