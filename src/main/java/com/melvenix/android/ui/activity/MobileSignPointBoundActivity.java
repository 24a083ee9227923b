/*
 * Lets the user pick a check-in range from five fixed values and returns the choice to the caller.
 * The current value arrives under PREBOUNDSVALUE, and the row whose text equals it shows a check
 * icon. Tapping a row returns that row's text under FORRESULTBOUNDSVALUE. Swiping back past the
 * threshold returns the unchanged value, so the caller always gets RESULT_OK.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.commons.adapter.CommonListAdapter;

import java.util.ArrayList;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

/**
 * 设置签到范围
 */
public class MobileSignPointBoundActivity extends SwipeBackActivity {
	//作为key在onActivityResult回调方法中取值
	public static final String FORRESULTBOUNDSVALUE = "forresultpreboundsvalue";
	
	/**
	 * Extra key for the range currently in use. It must match a row text, such as "100" plus the
	 * meter string, for that row to be marked.
	 */
	public static final String PREBOUNDSVALUE = "preboundsvalue";
	
	private ListView lv_bound;
	private String preBounds;
	/**
	 * 数据集合
	 */
	private ArrayList<String> pointInfo_list = new ArrayList<String>();
	/**
	 * 适配器
	 */
	private CheckPointBoundAdapter checkPointBoundAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.act_mobilesign_selectbound);
		
		// initViewsValue must run before initDatas, which reloads data into the adapter that it
		// creates.
		initViews();
		initViewsValue();
		initEvents();
		initDatas();
		addSwipListener();
	}
	
	
	private void initViews(){
		lv_bound = (ListView) findViewById(R.id.managment_setcheckpointbound_listview);
	}

	private void initViewsValue(){
		checkPointBoundAdapter = new CheckPointBoundAdapter(this);
		lv_bound.setAdapter(checkPointBoundAdapter);
	}
	private void initEvents(){
		lv_bound.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int arg2,
					long arg3) {
				TextView tv_sign_boundvalue = (TextView)view.findViewById(R.id.tv_sign_boundvalue);
				// The result is the row's displayed text, so it carries the meter suffix.
				preBounds = tv_sign_boundvalue.getText().toString();
				
				checkPointBoundAdapter.notifyDataSetChanged();
				Intent intent = new Intent();
				intent.putExtra(FORRESULTBOUNDSVALUE, preBounds);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}
	
	private void initDatas(){
		// The launching intent must carry extras: getExtras() returns null when there are none,
		// and this call would then throw.
		preBounds = getIntent().getExtras().getString(PREBOUNDSVALUE);
		
		for (int i = 0; i < 5; i++) {
			// Produces 100, 150, 200, 250 and 300, each followed by the localized meter string.
			int boundsValue = 100 + 50 * i;
			pointInfo_list.add( boundsValue+ getResources().getString(R.string.meter));
		}
		
		checkPointBoundAdapter.reload(pointInfo_list);
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(getResources().getString(R.string.sign_range));
		// There is no confirm button: a selection is returned by tapping a row or by swiping back.
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
		
	}
	
	private void addSwipListener(){
		getSwipeBackLayout().addSwipeListener(new SwipeBackLayout.SwipeListener() {
			@Override
			public void onScrollStateChange(int state, float scrollPercent) {
			}

			@Override
			public void onEdgeTouch(int edgeFlag) {
			}

			@Override
			public void onScrollOverThreshold() {
				// Returns the value from the launching intent unchanged, so swiping back still
				// counts as a result and not a cancel.
				Intent intent = new Intent();
				intent.putExtra(FORRESULTBOUNDSVALUE, preBounds);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}
	/**
	 * 适配器
	 *
	 */
	private class CheckPointBoundAdapter extends CommonListAdapter<String>{

		public CheckPointBoundAdapter(Context context) {
			super(context, R.layout.checkpoint_boundselect_item);
		}

		@Override
		protected void render(String item, View view, int position) {
			// The holder is cached in the row's tag, so view lookups happen only once per inflated
			// row.
			ViewHolder viewHolder = (ViewHolder)view.getTag();
			if(viewHolder == null){
				viewHolder = new ViewHolder();
				viewHolder.tv_sign_boundvalue = (TextView)view.findViewById(R.id.tv_sign_boundvalue);
				viewHolder.im_select = (ImageView)view.findViewById(R.id.im_sign_bound);
				view.setTag(viewHolder);
			}
			viewHolder.tv_sign_boundvalue.setText(item);
			// Only the row equal to preBounds shows the check icon; all others hide it, so
			// recycled rows never keep a stale mark.
			if (item.equals(preBounds)) {
				viewHolder.im_select.setVisibility(View.VISIBLE);
			}else{
				viewHolder.im_select.setVisibility(View.GONE);
			}
		}

		class ViewHolder{
			TextView tv_sign_boundvalue;
			ImageView im_select;
		}
	
	}
}
