/*
 * Lists Network items as rows built in code, each with the circle's name and its message count. A
 * holder kept in the row's tag holds both text views, so a reused row is only refilled. The count
 * is hidden when it is zero or less and shown as "99+" above 99.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.domain.Network;

import java.util.List;

/**
 * 我的工作圈列表：圈子名称和未读数
 */
public class NetworkAdapter extends BaseAdapter {

    private Context mContext;
    private List<Network> mDatas;

    public NetworkAdapter(Context context, List<Network> datas) {
        mContext = context;
        mDatas = datas;
    }

    /**
     * Does not notify; call notifyDataSetChanged after swapping the list. A null list shows no
     * rows.
     */
    public void setDatas(List<Network> datas) {
        mDatas = datas;
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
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
        ViewHolder holder;
        if (convertView == null) {
            // 14 dp converted to pixels and truncated by the int cast, e.g. 28 px at density 2.0.
            int padding = (int) (14 * mContext.getResources().getDisplayMetrics().density);
            LinearLayout row = new LinearLayout(mContext);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            holder = new ViewHolder();
            holder.name = new TextView(mContext);
            holder.count = new TextView(mContext);
            // Zero width with weight 1 lets the name take all spare width and pushes the count to
            // the right edge.
            row.addView(holder.name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(holder.count);
            convertView = row;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Network network = mDatas.get(position);
        holder.name.setText(network.getName());
        // Both branches set visibility because a reused row may carry the other state. For
        // example, 150 shows "99+", 7 shows "7", and 0 hides the count.
        if (network.message_count > 0) {
            holder.count.setVisibility(View.VISIBLE);
            holder.count.setText(network.message_count > 99 ? "99+" : String.valueOf(network.message_count));
        } else {
            holder.count.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView name;
        TextView count;
    }
}
