/*
 * A diagnostic screen for the push connection. onCreate shows PushStatus values and UserPrefs
 * counters, and wires buttons to PushProxy and PushUtils. It also sets up a list that sends query
 * commands by key, and a radio group that stores the WebSocket mode (0, 1 or 2) in AppPrefs. The
 * settings panel appears once DeviceTool.isOnViewClickCount reports five title clicks. The screen
 * subscribes to the event bus only between onResume and onPause, so ConnetStatusEvent updates
 * reach the views only while it is in the foreground.
 */
package com.melvenix.android.push;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.event.ConnetStatusEvent;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.DeviceTool;
import com.melvenix.client.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * WebSocket开关设置
 * 设置面板默认隐藏，连续点击标题5次后显示
 */
public class ActPushDemoActivity extends SwipeBackActivity implements View.OnClickListener{

	private Activity mAct = null;

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle("WebSocket设置");
		mTitleBar.setTitleClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The panel only becomes visible here and is never hidden again, so further clicks
				// change nothing.
				if (DeviceTool.isOnViewClickCount(view, 5, 1000)) {
					findViewById(R.id.push_demo_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.tv_count_notice).setVisibility(View.GONE);
					return;
				}
			}
		});
		
		mTitleBar.setRightBtnText("清Log");
		mTitleBar.setRightBtnStatus(View.VISIBLE);
		mTitleBar.setTopRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<String>() {
					@Override
					public void run(String p) throws AbsException {
					}

					@Override
					public void success(String p) {
					}

					@Override
					public void fail(String p, AbsException e) {

					}
				});



			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onCreate has already bound every TextView before the first onResume, so an event
		// delivered after registration never finds a null view.
		BusProvider.register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		BusProvider.unregister(this);
	}

	private TextView tvConnetWay;
	private TextView tvConnetStatus;
	private TextView tvConnetRetry;
	private TextView tvConnetFailed;
	private TextView tvConnetClose;

	private TextView tvCountRound;
	private TextView tvCountWebSocket;
	private TextView tvCountWebSocketRetry;

	/**
	 * Each of the three detail rows either shows the new value or keeps its old text relabelled
	 * from "当前" to "上次". For example, "当前重试次数：3" followed by an event with retryCount 0 becomes
	 * "上次重试次数：3".
	 */
	@Subscribe
	public void onConnetStatusChanged(ConnetStatusEvent event) {
		if (event != null) {
			// If connected, this shows WebSocket. If not, a retry count of exactly 2 shows the
			// polling-started label, and any other count shows the reconnect-only label.
			tvConnetWay.setText("当前连接方式：" + (PushStatus.isConneted() ? "WebSocket" : (PushStatus.getRetryCount() == 2 ? "轮循启动，WebSocket重连中" : "仅WebSocket重连中")));
			tvConnetStatus.setText("当前连接状态:" + (PushStatus.isConneted() ? "已连接" : (PushStatus.isConneted() ? "未连接" : "连接中")));
			if (event.retryCount > 0) {
				tvConnetRetry.setText("当前重试次数：" + event.retryCount);
			} else {
				tvConnetRetry.setText((tvConnetRetry.getText().toString()).replaceAll("当前", "上次"));
			}
			if (event.failedMsg != null) {
				tvConnetFailed.setText("当前失败原因：" + event.failedMsg);
			} else {
				tvConnetFailed.setText((tvConnetFailed.getText().toString()).replaceAll("当前", "上次"));
			}
			if (event.closeMsg != null) {
				tvConnetClose.setText("当前关闭原因：" + event.closeMsg);
			} else {
				tvConnetClose.setText((tvConnetClose.getText().toString()).replaceAll("当前", "上次"));
			}
		}
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_push_demo);
        mAct = this;

		tvConnetWay = (TextView) findViewById(R.id.tv_connet_way);
		tvConnetStatus = (TextView) findViewById(R.id.tv_connet_status);
		tvConnetRetry = (TextView) findViewById(R.id.tv_connet_retry);
		tvConnetFailed = (TextView) findViewById(R.id.tv_connet_failed);
		tvConnetClose = (TextView) findViewById(R.id.tv_connet_close);

		tvConnetWay.setText("当前连接方式：" + (PushStatus.isConneted() ? "WebSocket" : (PushStatus.getRetryCount() == 2 ? "轮循启动，WebSocket重连中" : "仅WebSocket重连中")));
		tvConnetStatus.setText("当前连接状态:" + (PushStatus.isConneted() ? "已连接" : (PushStatus.isConneted() ? "未连接" : "连接中")));
		tvConnetRetry.setText("当前重试次数：" + PushStatus.getRetryCount());
		tvConnetFailed.setText("当前失败原因：");
		tvConnetClose.setText("当前关闭原因：");

		tvCountRound = (TextView) findViewById(R.id.tv_count_round);
		tvCountWebSocket = (TextView) findViewById(R.id.tv_count_websocket);
		tvCountWebSocketRetry = (TextView) findViewById(R.id.tv_count_websocket_retry);
		// 轮循请求GroupList次数：
		tvCountRound.setText("轮循请求GroupList次数：" + (2 == AppPrefs.getWebSocketMode() ? UserPrefs.getRequestCountBy2(2, false) : UserPrefs.getRequestCount(0)));
		// WebSocket请求GroupList次数：
		tvCountWebSocket.setText("WebSocket请求GroupList次数：" + (2 == AppPrefs.getWebSocketMode() ? UserPrefs.getRequestCountBy2(2, true) : UserPrefs.getRequestCount(1)));
		// WebSocket连接失败总次数：
		tvCountWebSocketRetry.setText("WebSocket连接失败总次数：" + UserPrefs.getWebSocketRetryCount());

		findViewById(R.id.btn_connet).setOnClickListener(this);
		findViewById(R.id.btn_success).setOnClickListener(this);
		findViewById(R.id.btn_failed).setOnClickListener(this);
		findViewById(R.id.btn_userlogin).setOnClickListener(this);
		findViewById(R.id.btn_userlogout).setOnClickListener(this);

		// The adapter is backed by this list, so the list position passed to the click handler
		// indexes the same key.
		final List<String> queryKeys = new ArrayList<String>();
		queryKeys.add("message");
		queryKeys.add("messageRead");
		queryKeys.add("addressbook");
		queryKeys.add("mCloudParam");
		queryKeys.add("pubAcctChange");
		queryKeys.add("appSub");
		queryKeys.add("exitGroup");
		queryKeys.add("extSystemMsg");

		queryList = (ListView)findViewById(R.id.query_list);
		queryList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, queryKeys));
		queryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parant, View view, int position, long id) {
				String queryKey = queryKeys.get(position);
				// The key is turned into a command by PushStatus.getCmdQueryByKey and sent at once
				// through the shared PushProxy instance.
				PushProxy.getInstance().trySendMsg(PushStatus.getCmdQueryByKey(queryKey));

			}
		});


		// WebSocket模式设置
		mRadionGroup = (RadioGroup) findViewById(R.id.websocket_group);
		mRadionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				switch (checkedId) {
					case R.id.websocket_group_only_round:
						// 1.轮循
						if (0 != AppPrefs.getWebSocketMode()) {
							AppPrefs.setWebSocketMode(0);
							PushUtils.switchWebsocketModeTask(false);
						}
						break;
					case R.id.websocket_group_only_websocket:
						// 2.WebSocket
						if (1 != AppPrefs.getWebSocketMode()) {
							AppPrefs.setWebSocketMode(1);
							PushUtils.switchWebsocketModeTask(false);
						}
						break;
					case R.id.websocket_group_2:
						// 3.两种都轮循WebSocket
						if (2 != AppPrefs.getWebSocketMode()) {
							AppPrefs.setWebSocketMode(2);
							PushUtils.switchWebsocketModeTask(false);
						}
						break;
					default:
						break;
				}
			}
		});
		// The listener is attached first, so this initial check() runs through it.
		switch (AppPrefs.getWebSocketMode()) {
			case 0:
				// 1.轮循
				mRadionGroup.check(R.id.websocket_group_only_round);
				break;
			case 1:
				// 2.WebSocket
				mRadionGroup.check(R.id.websocket_group_only_websocket);
				break;
			case 2:
				// 3.两种都轮循WebSocket
				mRadionGroup.check(R.id.websocket_group_2);
				// In mode 2 the radio label also shows which transport is active at creation time:
				// WebSocket if connected, otherwise polling. It is not updated afterwards.
				RadioButton radio = (RadioButton) findViewById(R.id.websocket_group_2);
				if (radio != null) {
					radio.setText(radio.getText().toString() + " ->正在: " + (PushStatus.isConneted() ? "WebSocket" : "轮循"));
				}
				break;
			// An unknown stored mode checks the polling option. The listener then sees a mode
			// other than 0, so it stores mode 0 and switches the connection.
			default:
				// 1.轮循
				mRadionGroup.check(R.id.websocket_group_only_round);
				break;
		}
    }

    private ListView queryList;

	@Override
	public void onClick(View view) {
		// Clicks from any view without a listed id are ignored.
		switch (view.getId()) {
			case R.id.btn_connet:
				PushProxy.getInstance().startConnet();
				break;
			case R.id.btn_success:
				PushUtils.sendCmdPing();
				break;
			case R.id.btn_failed:
				PushProxy.getInstance().close();
				break;
			case R.id.btn_userlogin:
				PushUtils.userLogin();
				break;
			case R.id.btn_userlogout:
				PushUtils.userLogOut();
				break;
		}
	}

	private RadioGroup mRadionGroup;
}
