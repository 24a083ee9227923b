/*
 * Binds a list of task executors to grid cells that show a portrait, a screen name and a finished
 * marker. Cells whose executor or user is null, or whose user id is empty, show the "more" icon
 * with no name or marker instead. Portraits are loaded through ImageLoaderUtils from a resized
 * URL. The horizontal padding of each cell comes from the public itemPadding field, which callers
 * set before cells are first created.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.domain.Task;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.AndroidUtils;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;

import java.util.List;

/**
 * 显示用户头像的 设配器
 * 
 * 
 */
public class UserItemImageAdapter extends BaseAdapter {

    /**
     * Executor list; it may be null, in which case getCount reports zero. setDataSet replaces it
     * without notifying the adapter.
     */
    private List<Task.Executor> mDatas;
    private Context ctx;
    public String type = "";
    /**
     * Left and right padding in pixels applied to each newly inflated cell; it is 0 until set.
     */
    public int itemPadding;

    public UserItemImageAdapter(Context aCtx, List<Task.Executor> aDatas) {
        this.ctx = aCtx;
        this.mDatas = aDatas;
    }

    public int getCount() {
        return (mDatas == null) ? 0 : mDatas.size();
    }

    public Object getItem(int position) {
        return mDatas.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Private_Detail_UserViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater m_inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = m_inflater.inflate(R.layout.user_image_header_item, null);
            holder = new Private_Detail_UserViewHolder();
            holder.root = convertView.findViewById(R.id.root);
            holder.portrait = (ImageView) convertView.findViewById(R.id.portrait);
            holder.is_finish_icon = (ImageView) convertView.findViewById(R.id.is_finish_icon);
            holder.screen_name = (TextView) convertView.findViewById(R.id.screen_name);
            holder.portraitLayout = (LinearLayout) convertView.findViewById(R.id.portraitLayout);
            // GridView spacing值
            getGridViewSpacing();
            // Padding is applied only when a cell is inflated, so changing itemPadding later does
            // not affect cells that are recycled.
            holder.root.setPadding(itemPadding, 0, itemPadding, 0);
            convertView.setTag(holder);
        } else {
            holder = (Private_Detail_UserViewHolder) convertView.getTag();
        }
        // Data is bound only when position equals the number of children the parent already holds;
        // for any other position, the view is returned as it stands.
        if (parent.getChildCount() != position) {
        } else {
            if (mDatas.get(position) == null || mDatas.get(position).user == null) {
                holder.screen_name.setVisibility(View.GONE);
                holder.portrait.setImageResource(R.drawable.detail_icon_more);
                holder.is_finish_icon.setVisibility(View.GONE);
            } else {
                // Both branches set the marker's visibility, because a recycled cell may still
                // show the state of a previous executor.
                if (mDatas.get(position).isFinish) {
                    holder.is_finish_icon.setVisibility(View.VISIBLE);
                } else {
                    holder.is_finish_icon.setVisibility(View.GONE);
                }
                holder.screen_name.setVisibility(View.VISIBLE);
                holder.screen_name.setText(mDatas.get(position).user.screenName);
                // A user with an empty id is drawn the same way as a null entry, with the "more"
                // icon and with the name and marker hidden.
                if (!Utils.isEmptyString(mDatas.get(position).user.getId())) {
                    holder.id = mDatas.get(position).user.getId();
                    String photoUrl = ImageLoaderUtils.getResizeUrl(
                            mDatas.get(position).user.profileImageUrl, 180);
                    // The portrait is requested at size 180, with common_img_people as the
                    // placeholder image.
                    ImageLoaderUtils.displayImage(ctx, photoUrl, holder.portrait,
                            R.drawable.common_img_people, false, 90);
                } else {
                    holder.screen_name.setVisibility(View.GONE);
                    holder.portrait.setImageResource(R.drawable.detail_icon_more);
                    holder.is_finish_icon.setVisibility(View.GONE);
                }
            }
        }
        return convertView;
    }

    public void setDataSet(List<Task.Executor> aDataSet) {
        this.mDatas = aDataSet;
    }

    /**
     * Divides the screen width minus 30dp into five columns, subtracts a 55dp cell, and halves the
     * result to get the space on each side. The width falls back to 480 if the display size is
     * unavailable. With one pixel per dp: (480-30)/5 = 90, 90-55 = 35, and 35/2 = 17 after integer
     * division.
     */
    private int getGridViewSpacing() {
        int sWidth = 480;
        int[] aInt = AndroidUtils.Screen.getDisplay();
        if (aInt != null && aInt.length > 0) {
            sWidth = aInt[0];
        }
        int gridViewSpacing = (sWidth - AndroidUtils.Screen.dp2pix(30)) / 5
                - AndroidUtils.Screen.dp2pix(55);
        gridViewSpacing /= 2;

        return gridViewSpacing;
    }

    public int getItemPadding() {
        return itemPadding;
    }

    public void setItemPadding(int itemPadding) {
        this.itemPadding = itemPadding;
    }

    public class Private_Detail_UserViewHolder {
        public View root;
        public LinearLayout portraitLayout;
        public ImageView portrait;
        public ImageView is_finish_icon;
        public TextView screen_name;
        public String id;

    }

}
