/*
 * Grid adapter for a row of user avatars with names, where a null entry or one with an empty id is
 * drawn as an add button. Each inflated cell gets horizontal padding from getGridViewSpacing so
 * that five cells share the screen width. A cell is bound only when the parent holds exactly
 * `position` children. Other calls return the view showing whatever it showed before.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.domain.User;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.AndroidUtils;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;

import java.util.List;

public class PrivateMessageUserItemImageAdapter extends BaseAdapter {
    private Context ctx;
    private List<User> mDatas;
    public String type = "";

    public PrivateMessageUserItemImageAdapter(Context aCtx, List<User> aDatas) {
        ctx = aCtx;
        mDatas = aDatas;
    }

    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * Throws on a null list, unlike getCount.
     */
    public Object getItem(int aIdx) {
        return mDatas.get(aIdx);
    }

    public long getItemId(int aIdx) {
        return aIdx;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Private_Detail_UserViewHolder tmpViewHolder = null;
        if (convertView == null) {
            LayoutInflater aInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = aInflater.inflate(R.layout.private_message_user_image_header_item, null);
            tmpViewHolder = new Private_Detail_UserViewHolder();
            tmpViewHolder.root = convertView.findViewById(R.id.root);
            tmpViewHolder.portrait = (ImageView) convertView.findViewById(R.id.portrait);
            tmpViewHolder.screen_name = (TextView) convertView.findViewById(R.id.screen_name);
            // Padding is computed once per inflated cell and kept when the cell is recycled.
            int sapce = getGridViewSpacing();
            tmpViewHolder.root.setPadding(sapce, 0, sapce, 0);
            convertView.setTag(tmpViewHolder);
        } else {
            tmpViewHolder = (Private_Detail_UserViewHolder) convertView.getTag();
        }

        // Binds only when this cell is the next one to be appended to the parent; e.g. with 2
        // children, only position 2 is bound.
        if (parent.getChildCount() == position) {
            if (mDatas.get(position) != null) {
                tmpViewHolder.screen_name.setVisibility(View.VISIBLE);
                tmpViewHolder.screen_name.setText(mDatas.get(position).screenName);
                // A non-empty id shows the name and loads the portrait. A blank URL leaves the
                // image as it was.
                if (!Utils.isEmptyString(mDatas.get(position).id)) {
                    tmpViewHolder.id = mDatas.get(position).id;
                    String portraitUrl = mDatas.get(position).profileImageUrl;
                    if (StringUtils.hasText(portraitUrl)) {
                        ImageLoaderUtils.displayImage(ctx, portraitUrl, tmpViewHolder.portrait, R.drawable.common_img_userpic_normal);
                    }
                } else {
                    // An empty id, like a null entry below, hides the name and shows the add
                    // image.
                    tmpViewHolder.screen_name.setVisibility(View.GONE);
                    tmpViewHolder.portrait.setImageResource(R.drawable.status_btn_add_normal);
                }
            } else {
                tmpViewHolder.screen_name.setVisibility(View.GONE);
                tmpViewHolder.portrait.setImageResource(R.drawable.status_btn_add_normal);
            }
        }

        return convertView;
    }

    /**
     * Swaps the list reference only, so the adapter must be notified to redraw.
     */
    public void setDataSet(List<User> aDataSet) {
        this.mDatas = aDataSet;
    }

    public class Private_Detail_UserViewHolder {
        public String id;
        public View root;
        public ImageView portrait;
        public TextView screen_name;
    }

    /**
     * Returns half the space left in each of five columns after a 55dp cell, once 30dp of total
     * margin is taken from the screen width. Falls back to 480 px if the display size is
     * unavailable. E.g. at 1dp = 1px: (480-30)/5 = 90, 90-55 = 35, and 35/2 = 17 with integer
     * division.
     */
    private int getGridViewSpacing() {
        int sWidth = 480, scolumn = 5;
        int[] widthpix = AndroidUtils.Screen.getDisplay();
        if (widthpix != null && widthpix.length > 0) {
            sWidth = widthpix[0];
        }
        return ((sWidth - AndroidUtils.Screen.dp2pix(30)) / scolumn - AndroidUtils.Screen.dp2pix(55)) / 2;
    }
}
