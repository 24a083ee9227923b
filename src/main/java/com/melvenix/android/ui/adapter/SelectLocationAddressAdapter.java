/*
 * Lists android.location.Address results as rows built in code, with the feature name and first
 * address line on the left and a tick image on the right. The tick appears only on the row whose
 * position equals mCurrent, so the selection is kept by index, not by address. A holder in the
 * row's tag keeps the three views for reuse.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.location.Address;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.client.R;

import java.util.List;

/**
 * 选择位置页面的附近地点列表：地点名称、详细地址，当前选中项打勾
 */
public class SelectLocationAddressAdapter extends BaseAdapter {

    private Context mContext;
    private List<Address> mAddress;
    /**
     * Defaults to 0, so the first address shows the tick until setCurrent is called.
     */
    private int mCurrent = 0;

    public SelectLocationAddressAdapter(Context context, List<Address> address) {
        mContext = context;
        mAddress = address;
    }

    /**
     * Neither this setter nor setCurrent refreshes the list, so call notifyDataSetChanged
     * afterwards. mCurrent is kept across a new data set, so it then points at whatever address
     * sits at that index.
     */
    public void setDataSet(List<Address> address) {
        mAddress = address;
    }

    public void setCurrent(int current) {
        mCurrent = current;
    }

    @Override
    public int getCount() {
        return mAddress == null ? 0 : mAddress.size();
    }

    @Override
    public Object getItem(int position) {
        return mAddress.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // 12 dp in pixels, e.g. 36 px at density 3.0.
            int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
            LinearLayout row = new LinearLayout(mContext);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            LinearLayout texts = new LinearLayout(mContext);
            texts.setOrientation(LinearLayout.VERTICAL);
            holder = new ViewHolder();
            holder.name = new TextView(mContext);
            holder.name.setTextColor(mContext.getResources().getColor(R.color.common_textcolor_primary));
            holder.detail = new TextView(mContext);
            holder.detail.setTextColor(mContext.getResources().getColor(R.color.common_textcolor_secondary));
            texts.addView(holder.name);
            texts.addView(holder.detail);
            // Zero width with weight 1 gives the text column all the width the tick leaves over.
            row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            holder.check = new ImageView(mContext);
            holder.check.setImageResource(R.drawable.file_img_tick_down);
            row.addView(holder.check);
            convertView = row;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Address address = mAddress.get(position);
        holder.name.setText(address.getFeatureName());
        holder.detail.setText(address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : "");
        // INVISIBLE rather than GONE keeps the tick's space, so the text column is the same width
        // on every row.
        holder.check.setVisibility(position == mCurrent ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    static class ViewHolder {
        TextView name;
        TextView detail;
        ImageView check;
    }
}
