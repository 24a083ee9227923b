/*
 * Renders each topic in a list as its name wrapped in '#' characters, for example "#travel#". Row
 * views are recycled through a holder kept as the view's tag, and the adapter's data list and
 * context come from the ArrayListAdatper base class.
 */
package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melvenix.android.domain.Topic;
import com.melvenix.client.R;

/**
 * 话题每个listview列表item的设配器
 * 
 */
public class TopicTimelineAdapter extends ArrayListAdatper<Topic> {

    public TopicTimelineAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when there is no view to recycle; otherwise the holder stored
        // in its tag is reused, so bound fields are overwritten on every call.
        ListItemViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater m_inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = m_inflater.inflate(R.layout.topic_view_item, null);
            holder = new ListItemViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            convertView.setTag(holder);
        } else {
            holder = (ListItemViewHolder) convertView.getTag();
        }
        holder.trend_id = mDatas.get(position).getId();
        // The bare name, without the '#' marks, is kept as the text view's tag, separate from the
        // decorated text that is displayed.
        holder.name.setTag(mDatas.get(position).getName());
        holder.name.setText("#" + mDatas.get(position).getName() + "#");
        return convertView;
    }

    public static class ListItemViewHolder {
        public String trend_id;
        public TextView name;
    }

}
