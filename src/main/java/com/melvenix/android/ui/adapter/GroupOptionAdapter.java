/*
 * Lists groups to choose from. Each row shows an avatar, a name, a description, and a tick that
 * reflects whether the group's id is in the selected list. A list holding exactly one null entry
 * switches the row to a placeholder layout instead of group details. Both lists are public fields
 * held by reference, so callers can change them directly and then redraw.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvenix.android.domain.Group;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.client.R;

import java.util.List;

public class GroupOptionAdapter extends BaseAdapter {
    public List<Group> groups;
    /**
     * Ids of ticked groups, compared against each group's getId; null means no group is ticked.
     */
    public List<String> selected;

    private LayoutInflater mInflater;
    private Context ctx;
    public GroupOptionAdapter(Context ctx, List<Group> groups, List<String> selected) {
        super();
        this.ctx = ctx;
        this.groups = groups;
        this.selected = selected;
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null group list counts as zero rows.
        return (groups != null) ? groups.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ListItemViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.task_scope_item, null);
            holder = new ListItemViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.layout_image);
            holder.title = (TextView) convertView.findViewById(com.melvenix.lib.R.id.title);
            holder.status_content = (TextView) convertView.findViewById(R.id.status_content);
            holder.show_layout = (LinearLayout) convertView.findViewById(R.id.show_layout);
            holder.layoutPic = (RelativeLayout) convertView.findViewById(R.id.layoutPic);
            holder.layout_detail = (LinearLayout) convertView.findViewById(R.id.layout_detail);
            holder.iv_selected = (ImageView) convertView.findViewById(R.id.iv_selected);
            convertView.setTag(holder);
        }
        else {
            holder = (ListItemViewHolder) convertView.getTag();
        }

        // A list of exactly one null entry shows only show_layout and hides the detail views.
        // Every visibility is set in both branches because rows are recycled.
        if (groups.size() == 1 && groups.get(0) == null) {
            holder.show_layout.setVisibility(View.VISIBLE);
            holder.layoutPic.setVisibility(View.GONE);
            holder.layout_detail.setVisibility(View.GONE);
        }
        else {
            holder.show_layout.setVisibility(View.GONE);
            holder.layoutPic.setVisibility(View.VISIBLE);
            holder.layout_detail.setVisibility(View.VISIBLE);
            // Records on the holder which group this row now shows.
            holder.group_id = (groups.get(position).getId());

            String group_bulletin = groups.get(position).getDescription();
            // A null or empty description falls back to the bulletin string resource.
            if (group_bulletin == null || group_bulletin.length() == 0) {
                group_bulletin = holder.layoutPic.getResources().getString(R.string.bulletin).toString();
            }
            holder.status_content.setText(group_bulletin);
            // Shows the ticked image when the id is in selected and the plain image otherwise.
            // Setting both keeps recycled rows from showing an old tick.
            if(selected!=null&&selected.contains(groups.get(position).getId())){
                holder.iv_selected.setImageResource(R.drawable.file_img_tick_down);
            }else{
                holder.iv_selected.setImageResource(R.drawable.file_img_tick_normal);
            }
            
            // The name is stored as the title's tag as well as its text.
            holder.title.setTag(groups.get(position).getName());
            holder.title.setText(groups.get(position).getName());

            String portraitUrl = groups.get(position).getProfile_image_url();
            // Loads the group picture as a round avatar, passing the default group image to the
            // loader.
            ImageLoaderUtils.displayCommonRadixAvatar(ctx, portraitUrl, holder.image, R.drawable.common_img_grouppic_normal);
        }

        return convertView;
    }

    /**
     * Holds one row's child views and is stored as the row's tag, so recycled rows skip the
     * findViewById lookups.
     */
    public static class ListItemViewHolder {
        ImageView image;

        public String group_id;

        ViewGroup layoutPic;

        public TextView title;

        public TextView createAt;

        public TextView status_content;

        LinearLayout layout_detail;

        LinearLayout show_layout;
        LinearLayout layout_image;
        public ImageView iv_selected;
    }
}
