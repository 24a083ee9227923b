/*
 * Lists the statuses of a plain List, each rendered by a TimelineBodyBottomListItemView kept on
 * the row under tag_baseview. The comment-mode flag and the office service are pushed onto the
 * item view at every bind, so changing either and refreshing updates all visible rows. setDatas
 * replaces the list and the flag together.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.wps.moffice.service.OfficeService;

import com.melvenix.android.domain.Status;
import com.melvenix.android.ui.baseview.impl.TimelineBodyBottomListItemView;
import com.melvenix.client.R;

import java.util.List;

public class TimelineBodyBottomAdapter extends BaseAdapter {

    private boolean ifInTimelineBodyBottomListComment = false;
    
	private List<Status> mDatas;
	private LayoutInflater mInflater;
	private Context mContext;
	
    private SpannableString spannableString;
    
    public OfficeService mService;
    
    /**
     * Refreshes immediately so that visible rows receive the new service on their next bind.
     */
    public void serOfficeService(OfficeService service){
    	mService = service;
    	notifyDataSetChanged();
    }
	
	/**
	 * The list is kept as given; a null list makes getCount throw on the next refresh.
	 */
	public void setDatas(List<Status> datas, boolean ifInTimeLine) {
		mDatas = datas;
		ifInTimelineBodyBottomListComment = ifInTimeLine;
		notifyDataSetChanged();
	}

	public TimelineBodyBottomAdapter(Context pContext, List<Status> datas, boolean ifInTimeLine) {
		this.mContext = pContext;
		this.mDatas = datas;
		this.ifInTimelineBodyBottomListComment = ifInTimeLine;
		mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public Object getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TimelineBodyBottomListItemView itemView = null;
		if (convertView == null) {
			View view = mInflater.inflate(R.layout.fag_timeline_body_bottom_list_item, null);
			// The constructor gets false, but the actual comment mode is applied separately on
			// each bind below.
			itemView = new TimelineBodyBottomListItemView(mContext, view, R.layout.fag_timeline_body_bottom_list_item, false);
            view.setTag(R.id.tag_baseview, itemView);
	    } else {
	    	itemView = (TimelineBodyBottomListItemView) convertView.getTag(R.id.tag_baseview);
	    }
		
		itemView.setOfficeService(mService);
		
		Status status = mDatas.get(position);
		itemView.setIfInTimelineBodyBottomListComment(ifInTimelineBodyBottomListComment);
		
		// The row returned is whatever getDataView gives back for this status, not necessarily the
		// recycled view.
		View v = itemView.getDataView(status);

		return v;
	}
}
