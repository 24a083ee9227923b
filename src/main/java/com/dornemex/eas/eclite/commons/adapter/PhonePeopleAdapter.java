/*
 * Shows a list of PhonePeople rows with the name and a tick image that reflects each entry's
 * checked flag. The number and invite-tips views are always hidden. Child views are looked up once
 * per inflated row and cached in a UserViewHolder on the view's tag. setDataSet replaces the list
 * without notifying, so callers must call notifyDataSetChanged themselves.
 */
package com.dornemex.eas.eclite.commons.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.PhonePeople;

import java.util.List;

public class PhonePeopleAdapter extends BaseAdapter{
	
	private Context ctx;
	private List<PhonePeople> mDatas;
	private LayoutInflater mInflater;
	private SectionIndexer mIndexer;
	public String type = "";
	
	public PhonePeopleAdapter(Context aCtx, List<PhonePeople> aDatas){
		this.ctx = aCtx;
		this.mDatas = aDatas;
		mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list reports zero rows; getItem and getView index mDatas directly, so they are
		// only reached when it is non-null.
		return mDatas == null ? 0 :mDatas.size();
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
	public View getView(int position, View theView, ViewGroup parent) {
		UserViewHolder holder = null;
		PhonePeople item = mDatas.get(position);
		if (theView == null) {
			theView = mInflater.inflate(R.layout.eclite_phonepeople_list_item, parent, false);
			holder = new UserViewHolder();
			holder.name = (TextView) theView.findViewById(R.id.name);
			holder.number = (TextView) theView.findViewById(R.id.number);
			holder.isChecked = (ImageView) theView.findViewById(R.id.is_checked);
			holder.tvInviteTips = (TextView) theView.findViewById(R.id.tv_invited_tips);
			theView.setTag(holder);
		} else {
			holder = (UserViewHolder) theView.getTag();
			// A recycled view without a holder tag is dropped and a fresh row is inflated, so the
			// casts below always see this adapter's layout.
			if(holder==null){
				theView = mInflater.inflate(R.layout.eclite_phonepeople_list_item, parent, false);
				holder = new UserViewHolder();
				holder.name = (TextView) theView.findViewById(R.id.name);
				holder.number = (TextView) theView.findViewById(R.id.number);
				holder.isChecked = (ImageView) theView.findViewById(R.id.is_checked);
				holder.tvInviteTips = (TextView) theView.findViewById(R.id.tv_invited_tips);
				theView.setTag(holder);
			}
			
		}
		holder.name.setText(item.getName());
		holder.number.setText(item.getNumber());
		// Visibility is reset on every bind because a recycled row may carry state from another
		// item.
		holder.number.setVisibility(View.GONE);// 隐藏电话
		holder.isChecked.setVisibility(View.VISIBLE);
		holder.tvInviteTips.setVisibility(View.GONE);
		// The tick is picked from the model on each bind, so toggling a row means changing
		// isChecked and then notifying the adapter.
		if(mDatas.get(position).isChecked()){
			holder.isChecked.setBackgroundResource(R.drawable.file_img_tick_down);
			
		}else{
			holder.isChecked.setBackgroundResource(R.drawable.file_img_tick_normal);
			
		}
		
		return theView;
	}

	/**
	 * Caches a row's child views so findViewById runs only when the row is inflated.
	 */
	public class UserViewHolder {
		public String id;
		public TextView name;
		public TextView number;
		public ImageView isChecked;
		public TextView tvInviteTips;
	}
	
	public void setDataSet(List<PhonePeople> aDataSet) {

		this.mDatas = aDataSet;
	}
}
