/*
 * Shows a list of tag strings, with at most one row marked by a check image. mChosenPos is set
 * either directly or by matching a tag string, and each row is compared with it when bound. Both
 * setters and setDataSet refresh the list. Rows whose text is empty or the literal "null" show an
 * empty title.
 */
package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.util.StringUtils;
import com.melvenix.client.R;

import java.util.List;

public class SettingContactTagAdapter extends BaseAdapter {

    private Activity mContext;
    private List<String> mTags;
    /**
     * -1 means nothing is chosen. setDataSet does not reset it, so a chosen index carries over to
     * a replacement list.
     */
    private int mChosenPos = -1;

    public SettingContactTagAdapter(Activity context, List<String> tags) {
        mContext = context;
        mTags = tags;
    }

    public void setDataSet(List<String> tags) {
        mTags = tags;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
    	return mTags != null ? mTags.size() : 0;
    }

    @Override
    public String getItem(int position) {
        return mTags != null ? mTags.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
		// Unlike getCount and getItem, this reads mTags without a null check; when mTags is null,
		// getCount reports 0, so no rows are requested.
		String tag = mTags.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext)
                    .inflate(R.layout.setting_contacttag_list_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        setPersonDetailItem(viewHolder, tag, position);
        return convertView;
    }

    private void setPersonDetailItem(ViewHolder viewHolder, String name, int position) {
    	// Text is shown trimmed, and the string "null" counts as missing text.
    	if(StringUtils.hasText(name) && !"null".equals(name)) {
			viewHolder.title.setText(name.trim());
		} else {
			viewHolder.title.setText("");
		}
    	if(mChosenPos == position)
    		viewHolder.mIv.setVisibility(View.VISIBLE);
    	else
    		viewHolder.mIv.setVisibility(View.GONE);
    }
    
    public void setChosenPos(int pos) {
    	mChosenPos = pos;
    	notifyDataSetChanged();
    }

    /**
     * 选中与 tag 相同的项
     * @param tag
     */
    public void setChosenTag(String tag) {
    	if(mTags != null) {
    		mChosenPos = -1;
    		// The first matching index wins when tags repeat, and no match leaves -1 so no row is
    		// checked. A null tag throws once the list has any entry. When mTags is null, the
    		// previous choice is kept and nothing is refreshed.
    		for(int i=0; i<getCount(); i++) {
    			if(tag.equals(getItem(i))) {
    				mChosenPos = i;
    				break;
    			}
    		}
    		notifyDataSetChanged();
    	}
    }
    
    private class ViewHolder {
    	TextView title;
    	ImageView mIv;
    	
        public ViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.tv_tag);
            mIv = (ImageView) view.findViewById(R.id.iv_chosen);
        }
    }

}
