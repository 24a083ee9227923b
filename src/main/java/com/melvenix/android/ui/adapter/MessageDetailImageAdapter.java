/*
 * Fills a member grid for a message detail screen from a list of DataHolder items. Items of type 0
 * show a member's avatar and screen name, and every other type shows a bare icon cell. Each cell
 * is inflated from one layout and reused through a view holder kept in the view's tag. One shared
 * click listener is attached to each new cell, and the holder's position field tells that listener
 * which item was tapped. The isDel flag changes every cell at once: member names get a minus icon
 * and non-member cells turn invisible.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.domain.DataHolder;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.client.R;

import java.util.List;

/**
 * 短邮详情中的成员网格：成员头像和名字，末尾为“添加”和“删除”按钮；删除模式下成员名前显示减号
 */
public class MessageDetailImageAdapter extends BaseAdapter {

    /** 成员 */
    private static final int TYPE_USER = 0;
    /** 添加按钮 */
    private static final int TYPE_ADD = 1;

    private Context ctx;
    private List<DataHolder> mDatas;
    /**
     * Attached only when a cell is first inflated, so set it before the grid first asks for views;
     * reused cells keep the listener they got then.
     */
    private View.OnClickListener mListener;
    private boolean isDel = false;

    public MessageDetailImageAdapter(Context context, List<DataHolder> datas) {
        ctx = context;
        mDatas = datas;
    }

    public void setOnListener(View.OnClickListener listener) {
        mListener = listener;
    }

    /**
     * Changing the mode does not redraw the grid; call notifyDataSetChanged afterwards so getView
     * redraws each cell with the new icon and visibility.
     */
    public void setDel(boolean isDel) {
        this.isDel = isDel;
    }

    public boolean isDel() {
        return isDel;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Private_Detail_UserViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(ctx).inflate(R.layout.private_message_user_image_header_item, null);
            holder = new Private_Detail_UserViewHolder();
            holder.portrait = (ImageView) convertView.findViewById(R.id.portrait);
            holder.screen_name = (TextView) convertView.findViewById(R.id.screen_name);
            convertView.setTag(holder);
            convertView.setOnClickListener(mListener);
        } else {
            holder = (Private_Detail_UserViewHolder) convertView.getTag();
        }
        // Refreshed on every bind because a reused cell carries a holder from its earlier
        // position; a click handler reading the cell's tag gets the current position.
        holder.position = position;
        DataHolder data = mDatas.get(position);
        if (data.type == TYPE_USER) {
            // Reset to visible because a reused cell may have been hidden while it showed an add
            // or delete button in delete mode.
            convertView.setVisibility(View.VISIBLE);
            holder.screen_name.setVisibility(View.VISIBLE);
            holder.screen_name.setText(data.user.screenName);
            // Passing 0 clears the left drawable, so leaving delete mode removes the minus from
            // reused cells.
            holder.screen_name.setCompoundDrawablesWithIntrinsicBounds(isDel ? R.drawable.detail_icon_minus : 0, 0, 0, 0);
            ImageLoaderUtils.displayImage(ctx, data.user.profileImageUrl, holder.portrait, R.drawable.common_img_userpic_normal);
        } else {
            // 删除模式下隐藏添加、删除按钮
            convertView.setVisibility(isDel ? View.INVISIBLE : View.VISIBLE);
            holder.screen_name.setVisibility(View.GONE);
            // Type 1 gets the add icon, and any other non-member type gets the minus icon; for
            // example, type 2 shows the minus.
            holder.portrait.setImageResource(data.type == TYPE_ADD ? R.drawable.status_btn_add_normal
                    : R.drawable.detail_icon_minus);
        }
        return convertView;
    }

    public class Private_Detail_UserViewHolder {
        public int position;
        public ImageView portrait;
        public TextView screen_name;
    }
}
