/*
 * Shows the chat records inside one merged message as a list, fetched from the server by the merge
 * id passed in the launching intent. onCreate binds the views first, reading the title and mergeId
 * from the intent and setting up the watermark layout, and then starts a load. Pull-to-refresh
 * runs the same load until one succeeds. The HTTP callback decodes the response's "data" array
 * into mMarkInfoList, builds the adapter from it and stops the refresh indicator. Voice playback
 * is stopped when the screen pauses or is destroyed.
 */
package com.dornemex.eas.eclite.ui;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.ChatRecord;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.account.AccountBusinessPacket;
import com.melvenix.android.pulltorefresh.PullToRefreshLayout;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.MergeMsgAdapter;
import com.melvenix.android.ui.view.WaterMarkRelativeLayout;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.VoicePlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MergeMsgChatRecordActivity extends SwipeBackActivity {
	private String title = "";
	private String mergeId;

	private PullToRefreshLayout mRefreshLayout;
	private ListView listview;

	protected MergeMsgAdapter mAdapter;

	private int getMergeMsgTask = -1;
	private WaterMarkRelativeLayout wmrl_water_root;

	public List<ChatRecord> mMarkInfoList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(com.melvenix.client.R.layout.merge_msg_chat_record_activity);
		initViews();
		// Must run after initViews, because loadData uses mRefreshLayout and mergeId, which are
		// set there.
		initData();
	}

	private void initData() {
		loadData();
		mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadData();
			}
		});
	}

	/**
	 * Returns without change when "data" is null or an empty string. Otherwise it appends one
	 * ChatRecord per array element to mMarkInfoList without clearing earlier entries. A non-array
	 * "data" or a non-object element throws, and the caller catches it.
	 */
	protected void decodeBody(JSONObject bodyJSON) throws Exception {
		if (bodyJSON.isNull("data") || bodyJSON.optString("data").length() == 0) {
			return;
		}
		JSONArray markInfoListJson = bodyJSON.getJSONArray("data");
		for (int i = 0; i < markInfoListJson.length(); i++) {
			mMarkInfoList.add(new ChatRecord((JSONObject) markInfoListJson.get(i)));
		}
	}

	private void loadData() {
		mRefreshLayout.setRefreshing(true);
		HttpClientKDCommonPostPacket pa = AccountBusinessPacket.getMergeMsgsRecords(mergeId);
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(pa, this, new GJHttpCallBack<HttpClientKDCommonPostPacket>() {
			@Override
			public void onSuccess(int Id, HttpClientKDCommonPostPacket packet) {
				// On a finishing activity only the refresh indicator is stopped and the response
				// is dropped, so no adapter is attached to a closing screen.
				if (ActivityUtils.isActivityFinishing(MergeMsgChatRecordActivity.this)) {
					mRefreshLayout.setRefreshing(false);
					mRefreshLayout.setRefreshComplete();
					return;
				}
				boolean isSuccess = false;
				if (packet.mJsonObject != null) {
					// A missing "success" field reads as false. Decoding is still attempted, but
					// its result is only shown when the flag is true.
					isSuccess = packet.mJsonObject.optBoolean("success");
					try {
						decodeBody(packet.mJsonObject);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				mRefreshLayout.setRefreshing(false);
				mRefreshLayout.setRefreshComplete();
				if (isSuccess) {
					// A successful but empty response leaves the list view without an adapter.
					if (null != mMarkInfoList && mMarkInfoList.size() > 0) {
						mAdapter = new MergeMsgAdapter(MergeMsgChatRecordActivity.this, mMarkInfoList);
						listview.setAdapter(mAdapter);
					}
					// Turning pull-to-refresh off after the first success stops a second load from
					// appending the same records to mMarkInfoList again.
					mRefreshLayout.setEnabled(false);
				} else {
					ToastUtils.showMessage(MergeMsgChatRecordActivity.this, "获取聊天记录失败");
				}
			}

			@Override
			public void onFail(int Id, HttpClientKDCommonPostPacket packet, AbsException exception) {
				mRefreshLayout.setRefreshing(false);
				mRefreshLayout.setRefreshComplete();
				ToastUtils.showMessage(MergeMsgChatRecordActivity.this, "获取聊天记录失败");
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		TaskManager.getInstance().getConcurrentEngineManager().cancelById(getMergeMsgTask, true);
		VoicePlayer.onDestroy();
	}

	private void initViews() {
		title = getIntent().getStringExtra("title");
		mergeId = getIntent().getStringExtra("mergeId");
		mTitleBar.setTopTitle(title);
		listview = (ListView) findViewById(com.melvenix.client.R.id.common_listView);
		wmrl_water_root = (WaterMarkRelativeLayout) findViewById(com.melvenix.client.R.id.chat_lay);
		wmrl_water_root.setBackgroundColor(getResources().getColor(R.color.transparent));
		// The watermark's visibility follows the app preference, and its text is the app name plus
		// the current user's phone number.
		wmrl_water_root.setIsShowWaterMark(AppPrefs.getChatWaterMarkVis());
		wmrl_water_root.setIsFromChatActivity(false);
		wmrl_water_root.setStartHeight(0);
		wmrl_water_root.setWaterMarkCompanyName(getResources().getString(R.string.app_name));
		wmrl_water_root.setWaterMarkUserName(UserPrefs.getPhoneNumber());
		mRefreshLayout = (PullToRefreshLayout) findViewById(com.melvenix.client.R.id.common_ptr_layout);
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(title);
		// The right-hand title bar button is hidden on this screen.
		mTitleBar.getTopRightBtn().setVisibility(View.GONE);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Playback is stopped on pause as well as on destroy, so audio does not continue once the
		// screen leaves the foreground.
		VoicePlayer.onDestroy();
	}
}
