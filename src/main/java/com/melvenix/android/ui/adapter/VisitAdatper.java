/*
 * Lists Visit options as rows with a title and a tick image, and reports the chosen option's type.
 * The choice lives in each Visit's check flag, and the adapter only reads it, both to draw the
 * tick and in getSelectedVisit. The caller flips the flags and then refreshes the list.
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

import com.melvenix.android.domain.Visit;
import com.melvenix.client.R;

import java.util.List;

/**
 * 签到备注中的拜访类型（客户跟进、门店巡访），单选
 */
public class VisitAdatper extends BaseAdapter {

    private Context mContext;
    private List<Visit> mVisits;

    public VisitAdatper(Context context, List<Visit> visits) {
        mContext = context;
        mVisits = visits;
    }

    /** 选中的拜访类型，未选时返回null */
    public String getSelectedVisit() {
        // Scans in list order and returns the type of the first checked item, so if several are
        // checked the earliest wins; an empty list gives null.
        for (Visit visit : mVisits) {
            if (visit.isCheck()) {
                return visit.getType();
            }
        }
        return null;
    }

    @Override
    public int getCount() {
        return mVisits.size();
    }

    @Override
    public Object getItem(int position) {
        return mVisits.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // 12 dp in pixels, e.g. 24 px at density 2.0.
            int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
            LinearLayout row = new LinearLayout(mContext);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);
            holder = new ViewHolder();
            holder.title = new TextView(mContext);
            holder.title.setTextColor(mContext.getResources().getColor(R.color.common_textcolor_primary));
            // Zero width with weight 1 gives the title all the width beside the tick.
            row.addView(holder.title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            holder.check = new ImageView(mContext);
            row.addView(holder.check);
            convertView = row;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Visit visit = mVisits.get(position);
        holder.title.setText(visit.getTitle());
        // One of the two images is set on every bind, so a reused row never keeps a stale tick.
        holder.check.setImageResource(visit.isCheck() ? R.drawable.file_img_tick_down : R.drawable.file_img_tick_normal);
        return convertView;
    }

    static class ViewHolder {
        TextView title;
        ImageView check;
    }
}
