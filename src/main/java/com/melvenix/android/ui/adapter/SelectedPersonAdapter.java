/*
 * Shows each selected PersonDetail as a square avatar image. The image view itself is the row,
 * with no holder or tag, so reuse just casts convertView back. Photo URLs pass through
 * ImageLoaderUtils.getResizeUrl before loading, with the default user picture as placeholder.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.List;

/**
 * 已选人员的头像横排，点击头像取消选择
 */
public class SelectedPersonAdapter extends BaseAdapter {

    private Context mContext;
    private List<PersonDetail> mPersons;

    public SelectedPersonAdapter(Context context, List<PersonDetail> persons) {
        mContext = context;
        mPersons = persons;
    }

    @Override
    public int getCount() {
        // A null list counts as empty.
        return mPersons == null ? 0 : mPersons.size();
    }

    @Override
    public Object getItem(int position) {
        return mPersons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView avatar;
        if (convertView == null) {
            // 47 dp in pixels, used for both width and height, e.g. 94 px at density 2.0.
            int size = (int) (47 * mContext.getResources().getDisplayMetrics().density);
            avatar = new ImageView(mContext);
            // AbsListView.LayoutParams is the type a list or grid parent expects on its item
            // views.
            avatar.setLayoutParams(new AbsListView.LayoutParams(size, size));
            avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            convertView = avatar;
        } else {
            // The avatar is set again on every bind, so a reused cell shows the person now at this
            // position.
            avatar = (ImageView) convertView;
        }
        PersonDetail person = mPersons.get(position);
        String photoUrl = ImageLoaderUtils.getResizeUrl(person.photoUrl, 180);
        ImageLoaderUtils.displayImage(mContext, photoUrl, avatar, R.drawable.common_img_userpic_normal);
        return convertView;
    }
}
