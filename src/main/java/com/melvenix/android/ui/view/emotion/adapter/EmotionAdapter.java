/*
 * Serves each page of an inner ViewPager with a freshly inflated grid of emotion cells built from
 * one EmotionPageWrapper. instantiateItem inflates the page, and bindViewHolder picks the column
 * count and preview mode from the page's data set type. initEmotionGrid then wraps every item with
 * the set's base URI and type, installs an EmotionGridAdapter, and gives the grid a list of
 * preview URLs aligned with item positions. Preview show/hide events and item clicks from the grid
 * are relayed to the listeners stored on this adapter. The list starts unset, so setDataList must
 * be called before the pager asks for getCount.
 */
package com.melvenix.android.ui.view.emotion.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.melvenix.android.data.dataitem.IEmotionDataItem;
import com.melvenix.android.ui.entity.EmotionGifWrapper;
import com.melvenix.android.ui.view.emotion.EmotionPageWrapper;
import com.melvenix.android.ui.view.emotion.EmotionRecyclerView;
import com.melvenix.android.ui.view.emotion.OnEmotionPreViewListener;
import com.melvenix.android.ui.view.emotion.OnItemClickListener;
import com.melvenix.android.ui.viewholder.EmotionViewHolder;
import com.melvenix.android.util.DensityUtil;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.List;

public class EmotionAdapter extends PagerAdapter {


    private List<EmotionPageWrapper> mDataList;
    private Context mContext;
    private OnEmotionPreViewListener mEmotionPreViewListener;


    public OnEmotionPreViewListener getEmotionPreViewListener() {
        return mEmotionPreViewListener;
    }

    public void setEmotionPreViewListener(OnEmotionPreViewListener emotionPreViewListener) {
        mEmotionPreViewListener = emotionPreViewListener;
    }

    public OnItemClickListener getItemClickListener() {
        return mItemClickListener;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    /**
     * Handed to each grid adapter when its page is bound. The grid's item click handler below also
     * reads this field again at click time.
     */
    private OnItemClickListener mItemClickListener;

    public EmotionAdapter(Context context) {
        mContext = context;
    }

    public List<EmotionPageWrapper> getDataList() {
        return mDataList;
    }

    public void setDataList(List<EmotionPageWrapper> dataList) {
        mDataList = dataList;
    }

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Pages are never reused: each call inflates a new layout, and destroyItem removes it from
        // the container.
        View view = View.inflate(mContext, R.layout.emotion_item_layout, null);
        EmotionViewHolder mEmotionViewHolder = new EmotionViewHolder(view);
        bindViewHolder(position, mEmotionViewHolder);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private void bindViewHolder(int position, EmotionViewHolder emotionViewHolder) {
        int usePageStyle = 0;
        EmotionPageWrapper wrapper = mDataList.get(position);

        // Type 0 gets 7 columns without preview. Type 1 gets 4 columns with preview and row
        // spacing, and type 2 gets 4 columns with preview but no spacing.
        switch (wrapper.getEmotionDataSet().getType()) {
            case 0:
                usePageStyle = 7;
                emotionViewHolder.getEmotionGird().setShowPreView(false);
                break;
            case 1:
                emotionViewHolder.getEmotionGird().setShowPreView(true);
                usePageStyle = 4;
                // The decoration goes onto a newly inflated grid each time, so decorations do not
                // pile up across binds.
                emotionViewHolder.getEmotionGird().addItemDecoration(getItemDecoration());
                break;
            case 2:
                usePageStyle = 4;
                emotionViewHolder.getEmotionGird().setShowPreView(true);
                break;
        }

        initEmotionGrid(usePageStyle, emotionViewHolder.getEmotionGird(), wrapper);
    }


    private void initEmotionGrid(int style, EmotionRecyclerView recyclerView, EmotionPageWrapper wrapper) {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, style);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        // Each wrapper carries the set's base URI and type, so EmotionGridAdapter can pick a cell
        // layout and build a full image URL. The list is final because the click handler below
        // indexes it by position.
        final List<EmotionGifWrapper> emotionGifWrappers = new ArrayList<>();
        for (int i = 0; i < wrapper.getEmotionDataItems().size(); i++) {
            EmotionGifWrapper emotionGifWrapper = new EmotionGifWrapper();
            emotionGifWrapper.setEmotionDataItem(wrapper.getEmotionDataItems().get(i));
            emotionGifWrapper.setBaseUrl(wrapper.getEmotionDataSet().getBaseUri());
            emotionGifWrapper.setViewType(wrapper.getEmotionDataSet().getType());
            emotionGifWrappers.add(emotionGifWrapper);
        }
        EmotionGridAdapter adapter = new EmotionGridAdapter(mContext);
        adapter.setDataList(emotionGifWrappers);
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(mItemClickListener);
        // Kept index-aligned with the items: an item without a preview URL gets a null entry
        // instead of being skipped. For items [a with preview "x.gif", b with none], position 0
        // maps to base URI plus "x.gif" and position 1 maps to null.
        List<String> gifUrls = new ArrayList<>();
        for (int i = 0; i < wrapper.getEmotionDataItems().size(); i++) {
            if (!TextUtils.isEmpty(wrapper.getEmotionDataItems().get(i).getPreViewUrl())) {
                gifUrls.add(wrapper.getEmotionDataSet().getBaseUri() + wrapper.getEmotionDataItems().get(i).getPreViewUrl());
            } else {
                gifUrls.add(null);
            }
        }
        recyclerView.setGifUrls(gifUrls);
        recyclerView.setPreViewListener(new OnEmotionPreViewListener() {
            @Override
            public void onShow(boolean isShow) {
                // The field is read at event time, so a preview listener set after binding still
                // receives events.
                if (mEmotionPreViewListener != null) {
                    mEmotionPreViewListener.onShow(isShow);
                }
            }
        });

        recyclerView.setOnItemClickListener(new EmotionRecyclerView.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Reports the clicked cell's view type, its position within this page and its data
                // item.
                mItemClickListener.onClick(view, emotionGifWrappers.get(position).getViewType(), position, emotionGifWrappers.get(position).getEmotionDataItem());
            }

            @Override
            public void onLongItemClick(View view, int position) {
            }
        });
    }

    /**
     * Adds row spacing to the 4-column preview grids. Rows are numbered by (pos + 1) / spanCount
     * and compared with childCount / spanCount, where childCount counts the attached child views
     * rather than all adapter items.
     */
    private RecyclerView.ItemDecoration getItemDecoration() {
        return new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
                if (layoutManager == null) {
                    return;
                }
                if (layoutManager instanceof GridLayoutManager) {
                    GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                    final int mSpanCount = gridLayoutManager.getSpanCount();
                    int pos = parent.getChildAdapterPosition(view);
                    int count = parent.getChildCount();
                    final int verSpace = DensityUtil.dip2px(mContext, 20);
                    // With span 4 and 8 attached children: pos 2 gives 3 / 4 = 0 and a 20dp bottom
                    // gap, pos 7 gives 8 / 4 = 2, which equals 8 / 4, and gets a 14dp gap, and pos
                    // 5 gives 1 and gets no gap.
                    if ((pos + 1) / mSpanCount == 0) {
                        outRect.top = 0;
                        outRect.bottom = verSpace;
                    } else if ((pos + 1) / mSpanCount == count / mSpanCount) {//最后一排
                        outRect.top = 0;
                        outRect.bottom = DensityUtil.dip2px(mContext, 14);
                    } else {
                        outRect.top = 0;
                        outRect.bottom = 0;
                    }
                }
            }
        };
    }
}
