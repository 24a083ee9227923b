/*
 * Serves one outer pager page per emotion data set, each holding an inner ViewPager and a
 * horizontal dot indicator. bindViewHolder cuts the set's items into consecutive pages of fixed
 * size, hands them to a new EmotionAdapter, and keeps the active dot in step with the inner
 * pager's selected page. Preview events from the grids lock the inner pager's scrolling while
 * shown and are relayed outward, and item clicks go to the listener stored here. Because
 * getItemPosition returns POSITION_NONE, notifyDataSetChanged rebuilds every page, which is how
 * new data or listeners reach existing pages.
 */
package com.melvenix.android.ui.view.emotion.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.melvenix.android.data.dataset.IEmotionDataSet;
import com.melvenix.android.ui.view.emotion.EmotionPageWrapper;
import com.melvenix.android.ui.view.emotion.OnEmotionPreViewListener;
import com.melvenix.android.ui.view.emotion.OnItemClickListener;
import com.melvenix.android.ui.viewholder.EmotionPacketViewHolder;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.List;

public class EmotionPackageAdapter extends PagerAdapter {

    /**
     * Cells per inner page for types 1 to 3; 8 fills two rows of a 4-column grid.
     */
    private final int EMOTION_PER_PAGE = 8;
    /**
     * Cells per inner page for type 0; 21 fills three rows of the 7-column character grid.
     */
    private final int CHARATER_EMOTION_PER_PAGE = 21;

    /**
     * Starts empty rather than null, so getCount returns 0 before setDataList is called.
     */
    private List<IEmotionDataSet> mDataList = new ArrayList<>();
    private Context mContext;
    private OnEmotionPreViewListener mEmotionPreViewListener;
    private OnItemClickListener mItemClickListener;

    public EmotionPackageAdapter(Context context) {
        mContext = context;
    }

    public List<IEmotionDataSet> getDataList() {
        return mDataList;
    }

    public void setDataList(List<IEmotionDataSet> dataList) {
        mDataList = dataList;
    }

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

    @Override
    public int getCount() {
        return mDataList.size();
    }

    @Override
    public int getItemPosition(Object object) {

        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // A new inner adapter and indicator adapter are built each time the page is instantiated,
        // so nothing carries over between binds.
        View view = View.inflate(mContext, R.layout.emotion_packet_item_layout, null);
        EmotionPacketViewHolder mPacketViewHolder = new EmotionPacketViewHolder(view);
        bindViewHolder(position, mPacketViewHolder);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


    private void bindViewHolder(int position, final EmotionPacketViewHolder viewHolder) {

        EmotionAdapter emotionAdapter = new EmotionAdapter(mContext);
        IEmotionDataSet dataSet = mDataList.get(position);
        List<EmotionPageWrapper> mEmotionPageWrappers = new ArrayList<>();
        int pageCount = 0;
        switch (dataSet.getType()) {

            case 0:
                // pageCount is the ceiling of size / 21. For example, 45 items give 3 pages
                // covering 0 to 21, 21 to 42 and 42 to 45, and an empty set gives 0 pages.
                pageCount = (int) Math.ceil(dataSet.getDataItemList().size() * 1.0f / CHARATER_EMOTION_PER_PAGE);
                for (int i = 0; i < pageCount; i++) {
                    EmotionPageWrapper wrapper = new EmotionPageWrapper();
                    // Only a partial last page overruns the size. Its end is start plus size % 21,
                    // which equals size, so for 45 items page 2 ends at 42 + 3 = 45. A size that
                    // is a multiple of 21 never takes this branch.
                    if (((i + 1) * CHARATER_EMOTION_PER_PAGE) > dataSet.getDataItemList().size()) {
                        // subList returns views over the data set's list, so pages share its
                        // elements rather than copying them.
                        wrapper.setEmotionDataItems(dataSet.getDataItemList().subList(i * CHARATER_EMOTION_PER_PAGE, i * CHARATER_EMOTION_PER_PAGE + dataSet.getDataItemList().size() % CHARATER_EMOTION_PER_PAGE));
                    } else {
                        wrapper.setEmotionDataItems(dataSet.getDataItemList().subList(i * CHARATER_EMOTION_PER_PAGE, (i + 1) * CHARATER_EMOTION_PER_PAGE));
                    }
                    wrapper.setEmotionDataSet(dataSet);
                    mEmotionPageWrappers.add(wrapper);
                }
                break;
            case 1:
            case 2:
            case 3:
                // Same paging with 8 per page. For example, 8 items give exactly one page through
                // the else branch, and 9 items give two pages ending at 8 and 8 + 1 = 9.
                pageCount = (int) Math.ceil(dataSet.getDataItemList().size() * 1.0f / EMOTION_PER_PAGE);
                for (int i = 0; i < pageCount; i++) {
                    EmotionPageWrapper wrapper = new EmotionPageWrapper();
                    if (((i + 1) * EMOTION_PER_PAGE) > dataSet.getDataItemList().size()) {
                        wrapper.setEmotionDataItems(dataSet.getDataItemList().subList(i * EMOTION_PER_PAGE, i * EMOTION_PER_PAGE + dataSet.getDataItemList().size() % EMOTION_PER_PAGE));
                    } else {
                        wrapper.setEmotionDataItems(dataSet.getDataItemList().subList(i * EMOTION_PER_PAGE, (i + 1) * EMOTION_PER_PAGE));
                    }
                    wrapper.setEmotionDataSet(dataSet);
                    mEmotionPageWrappers.add(wrapper);
                }
                break;
        }
        // Any type other than 0 to 3 leaves the page list empty and the indicator count at 0.
        emotionAdapter.setDataList(mEmotionPageWrappers);
        viewHolder.getEmotionPage().setAdapter(emotionAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        viewHolder.getEmotionPageIndicator().setLayoutManager(linearLayoutManager);
        final EmotionIndicatorAdapter indicatorAdapter = new EmotionIndicatorAdapter();
        indicatorAdapter.setCount(pageCount);
        viewHolder.getEmotionPageIndicator().setAdapter(indicatorAdapter);
        viewHolder.getEmotionPage().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The indicator setter does not refresh views itself, hence the
                // notifyDataSetChanged after it.
                indicatorAdapter.setActiveIndex(position);
                indicatorAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        emotionAdapter.setEmotionPreViewListener(new OnEmotionPreViewListener() {
            @Override
            public void onShow(boolean isShow) {
                // While a preview is shown, the inner pager cannot be swiped; isShow false
                // restores scrolling.
                viewHolder.getEmotionPage().setNoScroll(isShow);
                if (mEmotionPreViewListener != null) {
                    mEmotionPreViewListener.onShow(isShow);
                }
            }
        });

        // Copied into the inner adapter at bind time. A listener set here later reaches only pages
        // rebuilt afterwards, for example after notifyDataSetChanged.
        emotionAdapter.setItemClickListener(mItemClickListener);

    }


}
