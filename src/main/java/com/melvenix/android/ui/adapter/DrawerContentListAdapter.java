/*
 * Fills the navigation drawer list from StatusPopWindowItem entries, showing each item's title,
 * icon, an unread count badge and, for the settings item only, a "new" marker. Rows are recycled
 * through a ViewHolder kept in the row's tag, and the badge for each row is created once and kept
 * in the tag of its unread-count container. Each bound row also takes its item's drawable id as
 * its view id.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.ui.baseview.impl.StatusPopWindowItem;
import com.melvenix.android.ui.view.BadgeView;
import com.melvenix.client.R;

import java.util.ArrayList;

public class DrawerContentListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ArrayList<StatusPopWindowItem> mActionItems;
    private Context mContext;

    public DrawerContentListAdapter(Context context, ArrayList<StatusPopWindowItem> actionItems) {
        mContext = context;
        mActionItems = actionItems;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The item list is required: a null list throws here.
        return mActionItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mActionItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.drawercontent_lisitem, null);
            holder = new ViewHolder();
            holder.tv = (TextView) convertView.findViewById(R.id.drawercontent_title);
            holder.im = (ImageView) convertView.findViewById(R.id.drawercontent_portrait);
            holder.flUnreadCount = convertView.findViewById(R.id.drawercontent_fl_unreadcount);
            holder.new_icon = ((ImageView) convertView.findViewById(R.id.setting_new));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        final StatusPopWindowItem item = (StatusPopWindowItem) getItem(position);
        holder.tv.setText(item.mTitle);
        holder.im.setImageDrawable(item.mDrawable);

        // The settings row is recognized by its drawable id. Only that row reads the preference,
        // and every other row hides the marker so a recycled view cannot keep it.
        if(item.drawableId==R.drawable.menu_img_setting_normal){
        	boolean isSettingNew = AppPrefs.getIsDrawerSettingNew();
        	if(isSettingNew){
        		holder.new_icon.setVisibility(View.VISIBLE);
        	}else{
        		holder.new_icon.setVisibility(View.GONE);
        	}
        }else{
        	holder.new_icon.setVisibility(View.GONE);
        }
        

        // The badge is cached on the container's tag, so a recycled row reuses its badge instead
        // of attaching another one.
        BadgeView badgeView = (BadgeView) holder.flUnreadCount.getTag();
        if(badgeView==null) {
            badgeView = new BadgeView(mContext, holder.flUnreadCount);
            badgeView.setBadgePosition(5);
            holder.flUnreadCount.setTag(badgeView);
        }

        // Counts of zero or less hide the badge. Example: a count of 7 shows "7", and 150 shows
        // "99+".
        if (item.count > 0) {
            String bubbleText = item.count > 99 ? "99+" : String.valueOf(item.count);
            badgeView.setText(bubbleText);
            badgeView.show();
        } else {
            badgeView.hide();
        }

        // The view id changes whenever a recycled row is bound to a different item.
        convertView.setId(item.drawableId);
        return convertView;
    }

    /**
     * Kept in the row's tag and filled once when the row is inflated.
     */
    public static class ViewHolder {

        private ImageView im;
        private TextView tv;
        private View flUnreadCount;//消息提示
        private ImageView new_icon;//应用new图标

    }

}
