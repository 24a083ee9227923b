/*
 * Backs a timeline list with a cursor of statuses. newView creates a TimelineItemView with the
 * group flag and data helper and stores it on the row under tag_baseview. bindView decodes a
 * Status, reuses that item view, reattaches the office service and the delete listener, and
 * renders it. A confirmed delete removes the status through the data helper, which therefore must
 * be a StatusDataHelper.
 */
package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.wps.moffice.service.OfficeService;

import com.melvenix.android.dao.AbstractDataHelper;
import com.melvenix.android.dao.StatusDataHelper;
import com.melvenix.android.domain.Status;
import com.melvenix.android.ui.baseview.impl.TimelineItemView;
import com.melvenix.android.util.DebugTool;
import com.melvenix.android.util.StatusUtil;
import com.melvenix.client.R;

import java.util.List;

import org.json.JSONArray;

public class TimelineAdapter extends CursorAdapter {
	//是否在群组时间线中
    private boolean ifInGroup = false;
    
	private LayoutInflater mLayoutInflater;
	private List<Status> mDatas;
	private AbstractDataHelper<Status> mDataHelper = null;
	
	public Activity mActivity;
	
	public OfficeService mService;
	
	/**
	 * The flag is read only in newView, so it affects rows created after the call, not rows
	 * already inflated.
	 */
	public void setIfInGroup(boolean b){
		ifInGroup = b;
	}
	
	/**
	 * The service is pushed to item views at every bind, so existing rows pick it up on their next
	 * refresh.
	 */
	public void setOfficeService(OfficeService service){
		mService = service;
	}
	
	public TimelineAdapter(Activity activity, AbstractDataHelper<Status> dataHelper) {
        super(activity, null, false);
        mActivity = activity;
        mDataHelper = dataHelper;
        mLayoutInflater = mActivity.getLayoutInflater();
    }

    @Override
    public Object getItem(int position) {
        // Moves the shared cursor to the position before decoding; no bounds check is made.
        mCursor.moveToPosition(position);
        return Status.fromCursor(mCursor);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
    	View view = mLayoutInflater.inflate(R.layout.fag_timeline_item, null);
        TimelineItemView itemView = new TimelineItemView(mActivity, view, R.layout.fag_timeline_item, ifInGroup, mDataHelper);
        itemView.setOfficeService(mService);
        view.setTag(R.id.tag_baseview,itemView);
        return view;

    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
    	// The elapsed time covers only decoding the cursor row into a Status, and it is written to
    	// the debug log.
    	long tl=System.currentTimeMillis();
        Status status = Status.fromCursor(cursor);
        long tt = System.currentTimeMillis()-tl;
        DebugTool.info("Time", "耗时 ：" + tt);
        TimelineItemView itemView = (TimelineItemView) view.getTag(R.id.tag_baseview);
  		// The fallback item view always uses a group flag of false and is not stored as a tag, so
  		// it is rebuilt on every bind of that row. If its constructor throws, the exception is
  		// printed and itemView stays null for the calls below.
  		if (itemView == null) {
  			DebugTool.info("Time", "itemView == null");
  			try {
  				itemView = new TimelineItemView(mActivity, view, R.layout.fag_timeline_item, false, mDataHelper);
  			} catch (Exception e) {
  				e.printStackTrace();
  			}
  		}else{
  			DebugTool.info("BaseView", "itemView != null -> " + itemView.toString());
  		}
        itemView.setOfficeService(mService);
        itemView.setStatusItemDeleteListener(deleteListener);
        itemView.getDataView(status);
    }
    
    /**
     * A confirmed delete wraps the single status id in a JSON array for deleteStatus. The cast
     * throws ClassCastException if the helper is not a StatusDataHelper. A failed delete does
     * nothing here.
     */
    public StatusUtil.StatusItemDeleteListener deleteListener = new StatusUtil.StatusItemDeleteListener() {
		
    	@Override
    	public void onDialogDeleteOK(Status status) {
    		JSONArray ids = new JSONArray();
			((StatusDataHelper)mDataHelper).deleteStatus(ids.put(status.getId()));
    	}
    	
    	@Override
    	public void onDialogDeleteFailed(Status status) {
    		
    	}
    };

}
