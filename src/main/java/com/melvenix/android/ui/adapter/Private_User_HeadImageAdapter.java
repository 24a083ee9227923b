/*
 * Shows a strip of user avatars, one ImageView per User. An entry with a non-blank id loads its
 * photo, resized to 180, with a default user picture as placeholder. A null entry or one without
 * an id shows the empty-head image. Holders are stored in view tags, so recycled cells are rebound
 * on every call.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melvenix.android.domain.User;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.StringUtils;
import com.melvenix.client.R;

import java.util.List;

public class Private_User_HeadImageAdapter extends BaseAdapter {
    private Context ctx;
    private List<User> mDatas;
    public String type = "";

    public Private_User_HeadImageAdapter(Context aCtx, List<User> aDatas) {
        ctx = aCtx;
        mDatas = aDatas;
    }

    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    public Object getItem(int aIdx) {
        // Throws on a null list, unlike getCount.
        return mDatas.get(aIdx);
    }

    public long getItemId(int aIdx) {
        return aIdx;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Private_Detail_UserViewHolder tmpViewHolder = null;
        if (convertView == null) {
            LayoutInflater aInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = aInflater.inflate(R.layout.private_contact_choose_header_item, null);
            tmpViewHolder = new Private_Detail_UserViewHolder();
            tmpViewHolder.portrait = (ImageView) convertView.findViewById(R.id.portrait);
            convertView.setTag(tmpViewHolder);
        } else {
            tmpViewHolder = (Private_Detail_UserViewHolder) convertView
                    .getTag();
        }

        // Both branches set the image, so a recycled cell never keeps a previous user's picture.
        // The holder id is updated only in the first branch.
        if (mDatas.get(position) != null && StringUtils.hasText(mDatas.get(position).getId())) {
            tmpViewHolder.id = mDatas.get(position).getId();
            String photoUrl = mDatas.get(position).profileImageUrl;
            photoUrl = ImageLoaderUtils.getResizeUrl(photoUrl, 180);
            ImageLoaderUtils.displayImage(ctx, photoUrl, tmpViewHolder.portrait, R.drawable.common_img_userpic_normal, false, 90);
        } else {
            tmpViewHolder.portrait.setImageResource(R.drawable.select_head_null_small);
        }
        return convertView;
    }

    /**
     * Replaces the list reference only, so the adapter must be notified to redraw.
     */
    public void setDataSet(List<User> aDataSet) {
        this.mDatas = aDataSet;
    }

    /**
     * Holds the portrait view and the id of the user last bound to it.
     */
    public class Private_Detail_UserViewHolder {
        public String id;
        public ImageView portrait;
    }
}
