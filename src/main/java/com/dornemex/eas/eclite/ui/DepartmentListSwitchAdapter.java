/*
 * Binds a list of OrgInfo entries to RecyclerView rows in reverse order, so the last list element
 * is drawn first and the first list element last. Each bind resets the row to a clickable,
 * highlighted style. When more than one item exists, the final row then switches to a plain,
 * non-clickable look with no back arrow. Row taps go to the listener set through
 * setOnItemClickListener, which receives the OrgInfo, the row position and this adapter.
 */
package com.dornemex.eas.eclite.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.OrgInfo;

import java.util.LinkedList;

/**
 * 
 *  部门适配器
 * 
 */
public class DepartmentListSwitchAdapter extends RecyclerView.Adapter<DepartmentListSwitchAdapter.ViewHolder> {

	/**
	 * Holds the list passed to the constructor by reference; getItemCount reads its size on each
	 * call.
	 */
	LinkedList<OrgInfo> departmentListSwitch=null;
	OnRecyclerItemClickListener onRecyclerItemClickListener;

	private Context context;
	public DepartmentListSwitchAdapter(Context context,  LinkedList<OrgInfo> departmentListSwitch){
		this.departmentListSwitch=departmentListSwitch;
		this.context = context;
	}
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(context).inflate(R.layout.department_switch_item, parent, false);
		ViewHolder vh = new ViewHolder(v);
		return vh;

	}
	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		// The default style is reapplied on every bind because holders are recycled; a holder last
		// used for the final row would otherwise stay white, unclickable and without its arrow.
		holder.background_img.setBackgroundResource(R.drawable.selector_navor_horizionlistview_item);
		holder.orgNameText.setTextColor(context.getResources().getColor(R.color.accent_fc5));
		holder.back_img.setVisibility(View.VISIBLE);
		// items are shown in reverse order
		int po=getItemCount()-position-1;
		// Example: with 3 items, position 0 reads index 2 and position 2 reads index 0.
		final OrgInfo item = departmentListSwitch.get(po);
		holder.background_img.setClickable(true);

		// An entry with exactly this name shows the partner_structure string resource instead of
		// its stored name.
		if("商务伙伴".equals(item.getName()))
			holder.orgNameText.setText(context.getResources().getString(R.string.partner_structure));
		else
			holder.orgNameText.setText(item.getName());

		holder.background_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onRecyclerItemClickListener != null) {
					// The listener gets the display position, not the list index po.
					onRecyclerItemClickListener.itemClick(item, position, DepartmentListSwitchAdapter.this);
				}
			}
		});

		// Only the bottom row of a list with two or more items takes the plain style; a single
		// item keeps the clickable default style.
		if (position==getItemCount()-1&&getItemCount()!=1){
			holder.background_img.setClickable(false);
			holder.background_img.setBackgroundColor(0xFFFFFFFF);
			holder.orgNameText.setTextColor(0xFF000000);
			holder.back_img.setVisibility(View.GONE);

		}

	}
	@Override
	public int getItemCount() {
		return departmentListSwitch.size();
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {

		public ImageView back_img;
		public LinearLayout background_img;
		public TextView orgNameText;

		public ViewHolder(View itemView) {
			super(itemView);
			back_img = (ImageView) itemView.findViewById(R.id.back_img);
			background_img = (LinearLayout) itemView.findViewById(R.id.background_img);
			orgNameText = (TextView) itemView.findViewById(R.id.orgNameText);
		}
	}
	interface OnRecyclerItemClickListener{
		void itemClick(OrgInfo info, int position,RecyclerView.Adapter adapter);
	}

	public void setOnItemClickListener(OnRecyclerItemClickListener onRecyclerItemClickListener){
		this.onRecyclerItemClickListener = onRecyclerItemClickListener;
	}
	
	
}
