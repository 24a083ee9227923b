/*
 * Pages a list of ImageInfo through a ViewPager by creating one zoomable image view per page,
 * adding it to the container and starting its image load at once. Taps and long presses on each
 * page are forwarded to the adapter's item listener along with that page's position.
 */
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.view.ViewGroup;

import java.util.List;

import ru.truba.touchgallery.TouchView.ItemClickListener;
import ru.truba.touchgallery.TouchView.KDUrlTouchImageView;
import ru.truba.touchgallery.bean.ImageInfo;

/**
 * 网络（或本地）图片的分页适配器：每页一个 KDUrlTouchImageView
 */
public class KDUrlPagerAdapter extends BasePagerAdapter<ImageInfo> {

    public KDUrlPagerAdapter(Context context, List<ImageInfo> resources) {
        super(context, resources);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        KDUrlTouchImageView view = new KDUrlTouchImageView(mContext, mResources.get(position), container);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The callbacks report the adapter position captured when this page was built, not the
        // index the view passes in, and they do nothing while no listener is set.
        view.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(int index, Object... extras) {
                if (mOnItemChangeListener != null) {
                    mOnItemChangeListener.onItemClick(position, extras);
                }
            }

            @Override
            public void onItemLongClick(int index, Object... extras) {
                if (mOnItemChangeListener != null) {
                    mOnItemChangeListener.onItemLongClick(position, extras);
                }
            }
        });
        container.addView(view, 0);
        view.loadImage();
        return view;
    }

    @Override
    public int getItemPosition(Object object) {
        // 数据变化后重建页面
        return POSITION_NONE;
    }
}
