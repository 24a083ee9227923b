/*
 * Supplies rows of a list of Status items to an Android list view, inflating each row once and
 * then reusing it through a TimelineItemView stored as a view tag. Each time a row is bound, it
 * gets the current office service and fresh favorite and delete listeners tied to that row's
 * position. A confirmed delete removes the row's item from the shared list and redraws. On a
 * favorites page, an unfavorite does the same.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.wps.moffice.service.OfficeService;

import com.melvenix.android.domain.Status;
import com.melvenix.android.ui.baseview.impl.TimelineItemView;
import com.melvenix.android.util.DebugTool;
import com.melvenix.android.util.StatusUtil;
import com.melvenix.client.R;

import java.util.List;

/**
 * 每个listview列表item的设配器
 * 
 * 
 */
public class UserTimelineAdapter extends BaseAdapter {

    /**
     * Kept by reference, not copied, so removals made by the row listeners also change the
     * caller's list.
     */
    private List<Status> mDatas;
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Null until setOfficeService is called, and handed to each row view on every bind.
     */
    private OfficeService mService;
    //是否是收藏页面
    private boolean isFavoritePage=false;

    public UserTimelineAdapter(Context ctx, List<Status> datas) {
        this.mDatas = datas;
        this.mContext = ctx;
        this.mInflater = LayoutInflater.from(this.mContext);
    }

    public void setOfficeService(OfficeService service) {
        this.mService = service;
        // Redraws so that the rows already on screen receive the new service.
        notifyDataSetChanged();
    }
    
    //设置是否是收藏页面
    public void setIsFavoritePage(boolean favoritePage) {
        isFavoritePage = favoritePage;
    }
    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the index, so ids shift after any removal.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TimelineItemView item = null;
        if (convertView == null) {
            View current_convertView = this.mInflater.inflate(R.layout.fag_timeline_item, null);
            item = new TimelineItemView(mContext, current_convertView,
                    R.layout.fag_timeline_item, false, null);
            // The tag lets a recycled row in the else branch get its TimelineItemView back without
            // inflating again.
            current_convertView.setTag(R.id.tag_baseview, item);
            convertView = current_convertView;
        } else {
            item = (TimelineItemView) convertView.getTag(R.id.tag_baseview);
        }
        // Listeners are replaced on every bind, so a reused row captures its new position; a row
        // moved from position 3 to 7 removes index 7.
        item.setOfficeService(mService);
        //收藏或取消收藏的监听器
        item.setStatusItemFavoriteOrNotListener(new StatusUtil.StatusItemFavoriteOrNotListener() {
            
            @Override
            public void onDialogFavoriteOrNotOK(boolean isOK) {
                DebugTool.info("onDialogFavoriteOrNotOK", "onDialogFavoriteOrNotOK == "+isOK);
                if(isFavoritePage){
                    // When isOK is false on a favorites page, the item leaves the list; on other
                    // pages the list is untouched.
                    if(!isOK){
                        mDatas.remove(position);
                        UserTimelineAdapter.this.notifyDataSetChanged();
                    }
                }
            }
        });
        //微博删除的监听器
        item.setStatusItemDeleteListener(new StatusUtil.StatusItemDeleteListener() {
            @Override
            public void onDialogDeleteOK(Status status) {
                DebugTool.info("onDialogDeleteOK", "onDialogDeleteOK == ");
                mDatas.remove(position);
                UserTimelineAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onDialogDeleteFailed(Status status) {
                
            }
        });
        Status status = mDatas.get(position);
        convertView = item.getDataView(status);
        return convertView;
    }

    /**
     * Does not call notifyDataSetChanged, so callers must refresh the view themselves.
     */
    public void setDataSet(List<Status> datas) {
        this.mDatas = datas;
    }

}
