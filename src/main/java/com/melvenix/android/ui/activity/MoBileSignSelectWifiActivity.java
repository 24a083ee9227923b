/*
 * Shows the Wi-Fi networks of a check-in point, received as a serialized CheckPointWifiInfo list
 * under CHECKPOINTWIFIINFOKEY, and lets the user toggle each by tapping either the row or its tick
 * image. A toggle writes type 0 for selected or 1 for cleared straight into the list item, and the
 * tick image's tag mirrors that state as a Boolean. Leaving by the left or right title button, or
 * by swiping past the threshold, returns the same edited list under the same key with RESULT_OK.
 */
package com.melvenix.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvenix.android.domain.CheckPointWifiInfo;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.commons.adapter.CommonListAdapter;

import java.util.ArrayList;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class MoBileSignSelectWifiActivity extends SwipeBackActivity {

	public static final String CHECKPOINTWIFIINFOKEY = "checkpointwifikey";

	private ListView lv_wifi;

	private RelativeLayout layout_nocheckpointwifi;// 当前签到点下没有wifi

	private CheckPointWifiAdapter checkPointWifiAdapter;

	/**
	 * Starts empty but is replaced by the list from the intent extras; the rows and the returned
	 * result both use this instance.
	 */
	private ArrayList<CheckPointWifiInfo> pointInfo_list = new ArrayList<>();// 签到点上的wifi集合

	public static String WIFIINFOREPEATARR = "_"+"重名";// 重名标记后缀

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_mobilesign_selectwifi);

		// Order matters: initViews finds the list view, initViewsValue creates the adapter, and
		// only then can initDatas reload it.
		initViews();
		initViewsValue();
		initEvents();
		initDatas();

		addSwipListener();
	}

	private void initViews() {
		lv_wifi = (ListView) findViewById(R.id.managment_setcheckpointwifi_listview);
		layout_nocheckpointwifi = (RelativeLayout) findViewById(R.id.layout_nocheckpointwifi);

	}

	private void initViewsValue() {
		final Context context = this;
		checkPointWifiAdapter = new CheckPointWifiAdapter(context);
		lv_wifi.setAdapter(checkPointWifiAdapter);
	}

	private void initEvents() {
		lv_wifi.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

				setCheckList(view, position);

			}
		});

	}

	/**
	 * 初始化页面数据显示
	 */
	private void initDatas() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			pointInfo_list = (ArrayList<CheckPointWifiInfo>) bundle.getSerializable(CHECKPOINTWIFIINFOKEY);
		}
		// An empty or absent list leaves the adapter with no rows.
		if (pointInfo_list != null && !pointInfo_list.isEmpty()) {
			checkPointWifiAdapter.reload(pointInfo_list);
		}
	}

	/**
	 * Reads the holder that render stored on the row; an image tag of true means selected, type 0.
	 * A tap flips it: a tag of false or none sets type 0, shows the down tick and stores true,
	 * while true sets type 1 with the normal tick.
	 */
	private void setCheckList(final View view, final int position) {
		final CheckPointWifiAdapter.ViewHolder viewHolder = (CheckPointWifiAdapter.ViewHolder) view.getTag();
		Object object = viewHolder.im_select.getTag();
		boolean isClicked = false;
		if (object != null) {
			isClicked = (Boolean) object;
		}

		if (!isClicked) {
			pointInfo_list.get(position).type = 0;
		} else {
			pointInfo_list.get(position).type = 1;
		}
		viewHolder.im_select.setImageResource(isClicked ? R.drawable.file_img_tick_normal
				: R.drawable.file_img_tick_down);
		viewHolder.im_select.setTag(!isClicked);

	}

	// WiFi名称列表显示
	private class CheckPointWifiAdapter extends CommonListAdapter<CheckPointWifiInfo> {
		public CheckPointWifiAdapter(final Context context) {
			super(context, R.layout.checkoint_wifiselect_item);
		}

		@Override
		protected void render(final CheckPointWifiInfo item, final View view, final int position) {
			// A recycled row already carries its holder; a new one is built and tagged only the
			// first time a view is rendered.
			ViewHolder viewHolder = null;
			viewHolder = (ViewHolder) view.getTag();
			if (viewHolder == null) {
				viewHolder = new ViewHolder();
				viewHolder.tv_select_wifi = (TextView) view.findViewById(R.id.tv_select_wifi);
				viewHolder.im_select = (ImageView) view.findViewById(R.id.checkpoint_wifi_check);
				viewHolder.tv_wifi_bssid = (TextView) view.findViewById(R.id.tv_wifi_bssid);
				view.setTag(viewHolder);
			}

			viewHolder.tv_select_wifi.setText(item.ssid);
			// 重名的WiFi额外显示BSSID
			if (item.isRepeat) {
				viewHolder.tv_wifi_bssid.setVisibility(View.VISIBLE);
				viewHolder.tv_wifi_bssid.setText(item.bssid);
			}

			// Type 0 draws the down tick with tag true, any other type the normal tick with tag
			// false, so after render the tag agrees with the item for both click handlers.
			if (item.type == 0) {
				viewHolder.im_select.setImageResource(R.drawable.file_img_tick_down);
				viewHolder.im_select.setTag(true);
			} else {
				viewHolder.im_select.setImageResource(R.drawable.file_img_tick_normal);
				viewHolder.im_select.setTag(false);

			}

			// Same flip as setCheckList but applied to the bound item, so tapping the tick or the
			// row edits the data the same way.
			viewHolder.im_select.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View view) {
					Object object = view.getTag();
					boolean isClicked = false;
					if (object != null) {
						isClicked = (Boolean) object;
					}

					if (!isClicked) {
						item.type = 0;
					} else {
						item.type = 1;
					}
					((ImageView) view).setImageResource(isClicked ? R.drawable.file_img_tick_normal
							: R.drawable.file_img_tick_down);
					view.setTag(!isClicked);
				}
			});

		}

		class ViewHolder {
			TextView tv_select_wifi, tv_wifi_bssid;// WiFi名称、BSSID
			ImageView im_select;// 是否选中

		}
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		// The right button is hidden yet gets the same handler as the left one; both, like the
		// swipe in addSwipListener, put the list into the result before finishing.
		mTitleBar.setTopTitle(getResources().getString(R.string.ralated_wifi));
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
		mTitleBar.setTopLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				Intent intent = new Intent();
				intent.putExtra(CHECKPOINTWIFIINFOKEY, pointInfo_list);
				MoBileSignSelectWifiActivity.this.setResult(RESULT_OK, intent);
				finish();
			}
		});

		mTitleBar.setTopRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View view) {
				Intent intent = new Intent();
				intent.putExtra(CHECKPOINTWIFIINFOKEY, pointInfo_list);
				MoBileSignSelectWifiActivity.this.setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	private void addSwipListener() {
		getSwipeBackLayout().addSwipeListener(new SwipeBackLayout.SwipeListener() {
			@Override
			public void onScrollStateChange(int state, float scrollPercent) {
			}

			@Override
			public void onEdgeTouch(int edgeFlag) {
			}

			@Override
			public void onScrollOverThreshold() {
				Intent intent = new Intent();
				intent.putExtra(CHECKPOINTWIFIINFOKEY, pointInfo_list);
				MoBileSignSelectWifiActivity.this.setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
