/*
 * Shows group members as rows with an avatar, a name and a department line, creating and recycling
 * rows through CommonMemberHolder. The member list is held by reference, so changes to it appear
 * after the next redraw.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.melvenix.android.domain.User;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.VerifyTools;
import com.melvenix.client.R;

import java.util.List;

public class GroupMembersAdapter extends BaseAdapter{

    private List<User> members;
    private LayoutInflater mInflater;
    private Context mContext;
    
    public GroupMembersAdapter(Context ctx, List<User> values){
        members = values;
        mInflater = LayoutInflater.from(ctx);
        mContext = ctx;
    }
    
    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // initConvertView builds or reuses the row, and returnHolder gives back that row's child
        // views.
        convertView = CommonMemberHolder.initConvertView(mContext ,convertView);
        CommonMemberHolder holder = CommonMemberHolder.returnHolder(convertView);
        
        User user = members.get(position);

        // The profile image URL goes through getResizeUrl before loading, with the default user
        // picture passed to the loader.
        ImageLoaderUtils.displayImage(mContext, ImageLoaderUtils.getResizeUrl(user.profileImageUrl), holder.avatar, R.drawable.common_img_userpic_normal);

        holder.tvName.setText(user.screenName);
        
        // Both branches set visibility because rows are recycled. An empty department hides the
        // line; otherwise the line is shown with the department text.
        if (VerifyTools.isEmpty(user.department)) {
            holder.tvDepartment.setVisibility(View.GONE);
        }
        else {
            holder.tvDepartment.setVisibility(View.VISIBLE);
            holder.tvDepartment.setText(user.department);
        }
        
        return convertView;
    }

}
