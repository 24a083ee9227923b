/*
 * Lists TeamAccount items as rows built in code, each with an avatar, a name and a tick. The tick
 * shows on rows whose open id equals the logged-in user's open id, which is read from Me.get() on
 * every bind. setTeamList replaces the list and refreshes it at once. A holder in each row's tag
 * keeps the views for reuse.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.domain.TeamAccount;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Me;

import java.util.ArrayList;
import java.util.List;

/**
 * 切换团队账号列表：头像、名称，当前登录的账号打勾
 */
public class SwitchTeamAccountAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Starts as an empty list so getCount works before setTeamList is first called; for the same
     * reason, setTeamList expects a non-null list.
     */
    private List<TeamAccount> mTeamList = new ArrayList<TeamAccount>();

    public SwitchTeamAccountAdapter(Context context) {
        mContext = context;
    }

    public void setTeamList(List<TeamAccount> teamList) {
        mTeamList = teamList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTeamList.size();
    }

    @Override
    public Object getItem(int position) {
        return mTeamList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            float density = mContext.getResources().getDisplayMetrics().density;
            // Both sizes scale with density; at 2.0, for example, the padding is 24 px and the
            // avatar is 80 px square.
            int padding = (int) (12 * density);
            int avatarSize = (int) (40 * density);
            LinearLayout row = new LinearLayout(mContext);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            holder = new ViewHolder();
            holder.avatar = new ImageView(mContext);
            row.addView(holder.avatar, new LinearLayout.LayoutParams(avatarSize, avatarSize));
            holder.name = new TextView(mContext);
            holder.name.setPadding(padding, 0, padding, 0);
            // Zero width with weight 1 gives the name the space left between the avatar and the
            // tick.
            row.addView(holder.name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            holder.check = new ImageView(mContext);
            holder.check.setImageResource(R.drawable.file_img_tick_down);
            row.addView(holder.check);
            convertView = row;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TeamAccount account = mTeamList.get(position);
        holder.name.setText(account.getName());
        ImageLoaderUtils.displayImage(mContext, account.getHeaderUrl(), holder.avatar, R.drawable.common_img_userpic_normal);
        // An account without an open id is never marked, and every account whose open id matches
        // the current one is marked.
        boolean current = account.getOpenId() != null && account.getOpenId().equals(Me.get().openId);
        // INVISIBLE keeps the tick's space so names line up, and both states are set because rows
        // are reused.
        holder.check.setVisibility(current ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    static class ViewHolder {
        ImageView avatar;
        TextView name;
        ImageView check;
    }
}
