/*
 * Bottom list dialog with two ways to fill it. initItems takes plain strings and reports the
 * clicked position. setItemStrsAndListeners takes string resource ids, resolves them, and reports
 * the clicked id. Both call show() first, because the list view, adapter and backing lists are
 * created in onCreate.
 */
package com.melvenix.android.dailog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melvenix.android.ui.adapter.DialogBottomAdapter;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.List;

public class DialogBottom extends KdBaseDialog {

	private DialogBottomAdapter mAdapter;
	private List<String> itemStrs;
	private List<Integer> itemStrIds;
	private ListView lv;

	
	private DialogBottomItemListener mDialogBottomItemListener = null;
	private DialogBottomItemStrIDsListener mDialogBottomItemStrIDsListener = null;
	public DialogBottom(Context context) {
		super(context);
	}

	public DialogBottom(Context context, int defStyle) {
		super(context, defStyle);
	}

	public DialogBottom(Context context, boolean flag,
			DialogInterface.OnCancelListener listener) {
		super(context, flag, listener);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_bottom_list);
		lv = (ListView) findViewById(R.id.dialog_lv);
		
		// Dismisses before notifying. The position listener is checked first, so once it is set,
		// the id listener is never called.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				dismiss();
				if(mDialogBottomItemListener!=null){
					mDialogBottomItemListener.onItemClick(arg2);
				}else if(mDialogBottomItemStrIDsListener!=null){
					mDialogBottomItemStrIDsListener.onItemStrClick(itemStrIds.get(arg2));
				}

			}
		});
		
		itemStrs = new ArrayList<String>();
		itemStrIds = new ArrayList<Integer>();
		// The adapter wraps itemStrs itself, so later calls clear and refill that same list, then
		// notify.
		mAdapter = new DialogBottomAdapter(mContext, itemStrs);
		lv.setAdapter(mAdapter);
		
	}

	/**
	 * Replaces the contents; a null or empty list leaves the dialog empty.
	 */
	public void initItems(List<String> list,DialogBottomItemListener mDialogBottomItemListener){
		show();
		this.mDialogBottomItemListener = mDialogBottomItemListener; 
		itemStrs.clear();
		if(list!=null&&list.size()>0){
			itemStrs.addAll(list);
		}
		mAdapter.notifyDataSetChanged();
	}
	
	
	public void setItemStrsAndListeners(List<Integer> titleList,final DialogBottomItemStrIDsListener mListener)
	{
		show();
		this.mDialogBottomItemStrIDsListener = mListener;
		itemStrs.clear();
		itemStrIds.clear();
		if(titleList!=null&&titleList.size()>0){
			itemStrIds.addAll(titleList);
		}
		// Each id is resolved with getString. For example, ids [a, b] show their texts at
		// positions 0 and 1, and clicking position 1 reports b.
		for(Integer id:itemStrIds)
		{
			itemStrs.add(mContext.getString(id));
		}
		mAdapter.notifyDataSetChanged();
		
	}

	public interface DialogBottomItemListener{
		void onItemClick(int position);
	}
	
	public interface DialogBottomItemStrIDsListener{
		void onItemStrClick(int title_id);
	}
}
