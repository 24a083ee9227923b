/*
 * Base PagerAdapter for list-backed gallery pages: the page count follows the list size, each page
 * object is its own View, and subclasses supply page creation. ViewPager calls setPrimaryItem as
 * pages settle. The adapter records the shown view and position there, and notifies the listener
 * once per change of position.
 */
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 图片浏览的分页适配器基类：记录当前页，并在页面切换时通知监听者
 */
public abstract class BasePagerAdapter<T> extends PagerAdapter {

    protected final Context mContext;
    protected final List<T> mResources;
    /**
     * Starts at -1 so the first primary page, position 0, counts as a change and fires
     * onItemChange.
     */
    protected int mCurrentPosition = -1;
    protected View mCurrentView;
    protected OnItemChangeListener mOnItemChangeListener;

    /**
     * 页面切换、点击、长按的回调
     */
    public interface OnItemChangeListener {
        void onItemChange(int currentPosition);

        void onItemClick(int position, Object... extras);

        void onItemLongClick(int position, Object... extras);
    }

    public BasePagerAdapter(Context context, List<T> resources) {
        mContext = context;
        mResources = resources;
    }

    public void setOnItemChangeListener(OnItemChangeListener listener) {
        mOnItemChangeListener = listener;
    }

    /**
     * 当前显示的页面
     */
    public View getCurrentView() {
        return mCurrentView;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Stored before the position check, so getCurrentView follows the latest object even when
        // the position repeats.
        mCurrentView = (View) object;
        if (mCurrentPosition == position) {
            return;
        }
        mCurrentPosition = position;
        if (mOnItemChangeListener != null) {
            mOnItemChangeListener.onItemChange(position);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Page objects are Views, so destroying a page only detaches it from the container.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mResources == null ? 0 : mResources.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page is its own key object, so only reference equality is needed.
        return view == object;
    }
}
