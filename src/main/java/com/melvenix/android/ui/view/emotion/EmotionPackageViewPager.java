/*
 * Shows emotion packages as swipeable pages with a horizontal tab strip, both fed from the same
 * list of data sets taken from the EmotionDataManager singleton. Construction inflates the layout,
 * finds the two views, builds the adapters and then wires the listeners, in that order, because
 * the listeners are set on the adapters. Tapping a tab moves the pager, and swiping the pager
 * moves the active tab. While the view is attached to a window it is registered on the Otto bus,
 * and each EmotionChangeEvent rebuilds both lists in the current display mode.
 */
package com.melvenix.android.ui.view.emotion;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.melvenix.android.data.datamanager.EmotionDataManager;
import com.melvenix.android.data.dataset.IEmotionDataSet;
import com.melvenix.android.event.EmotionChangeEvent;
import com.melvenix.android.ui.adapter.EmotionTabAdapter;
import com.melvenix.android.ui.view.EmojiViewPager;
import com.melvenix.android.ui.view.emotion.adapter.EmotionPackageAdapter;
import com.melvenix.android.util.BusProvider;
import com.melvenix.client.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class EmotionPackageViewPager extends FrameLayout {
    private RecyclerView mEmotionPackageIndicator;
    private EmojiViewPager mEmotionPackage;
    private EmotionTabAdapter mIndicatorAdapter;
    private EmotionPackageAdapter mEmotionPackageAdapter;
    private Context mContext;
    private boolean mShowOnlyCharacter;

    /**
     * With bShow true only the first data set is kept, so the manager must hold at least one;
     * otherwise every data set is copied. Both adapters get the same new list and are fully
     * redrawn. The mode is stored so that event-driven refreshes reapply it.
     */
    public void showOnlyCharacterEmotion(boolean bShow) {
        mShowOnlyCharacter = bShow;
        ArrayList<IEmotionDataSet> dataComparator = new ArrayList<IEmotionDataSet>();
        if (bShow) {

            dataComparator.add(EmotionDataManager.getInstance().getEmotionDataSet().get(0));
        } else {
            dataComparator.addAll(EmotionDataManager.getInstance().getEmotionDataSet());
        }

        mIndicatorAdapter.setData(dataComparator);
        mIndicatorAdapter.notifyDataSetChanged();

        mEmotionPackageAdapter.setDataList(dataComparator);
        mEmotionPackageAdapter.notifyDataSetChanged();
    }


    /**
     * Stores the listener and hands it to the page adapter, which exists once the constructor has
     * returned.
     */
    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
        mEmotionPackageAdapter.setItemClickListener(mItemClickListener);
    }

    private OnItemClickListener mItemClickListener;

    public EmotionPackageViewPager(Context context) {
        super(context);
        init(context);
    }

    public EmotionPackageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }



    /**
     * inflate attaches the layout to this view before findView looks up its children, and
     * setListener relies on the adapters that initView creates.
     */
    private void init(Context context) {
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.emotion_package_view_pager_layout, this);
        findView();
        initView();
        setListener();
    }

    private void findView() {
        mEmotionPackage = (EmojiViewPager) findViewById(R.id.vp_emotion_packet);
        mEmotionPackageIndicator = (RecyclerView) findViewById(R.id.rv_emotion_packet_indicator);
    }

    private void initView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL,
                false);
        mEmotionPackageIndicator.setLayoutManager(linearLayoutManager);
        mEmotionPackageIndicator.setHasFixedSize(true);
        mIndicatorAdapter = new EmotionTabAdapter();
        // At first both adapters show every data set, whatever filtering is chosen later.
        mIndicatorAdapter.setData(EmotionDataManager.getInstance().getEmotionDataSet());
        mEmotionPackageIndicator.setAdapter(mIndicatorAdapter);

        mEmotionPackageAdapter = new EmotionPackageAdapter(mContext);
        mEmotionPackageAdapter.setDataList(EmotionDataManager.getInstance().getEmotionDataSet());
        mEmotionPackage.setAdapter(mEmotionPackageAdapter);


    }

    /**
     * The bus delivers this only between onAttachedToWindow and onDetachedFromWindow. Reapplying
     * the stored mode rebuilds both lists from the manager's current data sets.
     */
    @Subscribe
    public void onEmotionChange(EmotionChangeEvent event) {
        if (mEmotionPackageAdapter != null) {
            showOnlyCharacterEmotion(mShowOnlyCharacter);
        }


    }

    @TargetApi(Build.VERSION_CODES.M)
    private void setListener() {
        // A tab tap marks that tab active and animates the pager to the page with the same index.
        // The onPageSelected that follows sets the same index again.
        mIndicatorAdapter.setItemClickListener(new EmotionTabAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                mIndicatorAdapter.setActiveIndex(position);
                mIndicatorAdapter.notifyDataSetChanged();
                mEmotionPackage.setCurrentItem(position, true);
            }
        });

        mEmotionPackage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Keeps the tab strip in step with swipes by marking the tab at the selected page
            // index.
            @Override
            public void onPageSelected(int position) {
                mIndicatorAdapter.setActiveIndex(position);
                mIndicatorAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The page adapter's preview flag goes straight to the pager's setNoScroll: true when a
        // preview opens, false when it closes.
        mEmotionPackageAdapter.setEmotionPreViewListener(new OnEmotionPreViewListener() {
            @Override
            public void onShow(boolean bPreview) {
                mEmotionPackage.setNoScroll(bPreview);
            }
        });
    }


    /**
     * Pairs with the registration in onAttachedToWindow, so a detached view stops receiving bus
     * events.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BusProvider.getInstance().unregister(this);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BusProvider.getInstance().register(this);
    }

    public RecyclerView getmEmotionPackageIndicator() {
        return mEmotionPackageIndicator;
    }
}
