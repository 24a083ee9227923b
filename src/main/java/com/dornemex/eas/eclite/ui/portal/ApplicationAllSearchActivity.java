/*
 * Searches applications on a server and lists the results, marking the apps that were already
 * added. On creation the activity binds its views, then a background task loads the stored app ids
 * and builds the list adapter. The search button and the keyboard action both send the typed text
 * to the server. A successful reply replaces the contents of the shared model list and refreshes
 * the adapter. If a started activity returns OK under request code 1, its result is passed back to
 * this activity's caller and this screen closes.
 */
package com.dornemex.eas.eclite.ui.portal;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenix.android.dao.XTAppChooseDaoHelper;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.XTApplicationAdapter;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PortalModel;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.emp.net.message.mcloud.AppSearchRequest;
import com.dornemex.emp.net.message.mcloud.AppSearchResponse;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

import java.util.ArrayList;
import java.util.List;

public class ApplicationAllSearchActivity extends SwipeBackActivity {

	private EditText mSearchText;
	private TextView mSearchButton;
	private XTAppChooseDaoHelper appChooseDaoHelper;
	private List<PortalModel> mPortalModels;
	private XTApplicationAdapter mApplicationAdapter;

	private ListView portalModelListView;
	private List<String> addedAppIds;
	private boolean isfromSearchActivity = true;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 is handled; any other code, or a non-OK result, leaves this screen
		// open.
		switch (requestCode) {
			case 1:
				if (RESULT_OK == resultCode) {
					setResult(RESULT_OK, data);
					finish();
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Order matters: initView must find the list view before initListView gives it an adapter, and
	 * initEvent needs the search field and button already found.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_search_application);
		appChooseDaoHelper = new XTAppChooseDaoHelper("");
		initView();
		initViewsValue();
		initEvent();
	}

	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(R.string.search_app);
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}

	private void initView() {
		mSearchText = (EditText) findViewById(com.dornemex.eas.eclite.ui.R.id.txtSearchedit);
		mSearchText.setHint(R.string.search_app_hint);
		mSearchButton = (TextView) findViewById(com.dornemex.eas.eclite.ui.R.id.searchBtn);
		portalModelListView = (ListView) findViewById(R.id.search_application_list);

	}

	private void initViewsValue() {
		mPortalModels = new ArrayList<PortalModel>();
		addedAppIds = new ArrayList<String>();
		initListView();
	}

	private void initListView() {
		// The id query runs in run(), off the main thread, and the adapter is built in success().
		// The adapter therefore gets the list that run() assigned, not the empty list from
		// initViewsValue.
		TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {
			@Override
			public void success(Object object) {
				mApplicationAdapter = new XTApplicationAdapter(ApplicationAllSearchActivity.this,
						mPortalModels, addedAppIds, appChooseDaoHelper, isfromSearchActivity);
				portalModelListView.setAdapter(mApplicationAdapter);

			}

			@Override
			public void run(Object object) throws com.melvenix.android.network.exception.AbsException {
				addedAppIds = appChooseDaoHelper.queryAllAppID();
				// A fixed id is appended after the stored ids, so the adapter also treats that app
				// as already added.
				addedAppIds.add("XT-0060b6fb-b5e9-4764-a36d-e3be66276586");
			}

			@Override
			public void fail(Object object, com.melvenix.android.network.exception.AbsException exception) {

			}
		});

	}

	private void initEvent() {
		mSearchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The button trims its input, but the keyboard path below does not. Both are the
				// same in the end, because searchAppsFromServer trims the key again.
				String mInputContent = mSearchText.getText().toString().trim();
				searchAppsFromServer(mInputContent);
			}
		});

		mSearchText.addTextChangedListener(mTextWatcher);
		mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
				String mInputContent = mSearchText.getText().toString();
				//点击搜索按钮
				searchAppsFromServer(mInputContent);
				// Returning true consumes every editor action, whatever its actionId.
				return true;
			}
		});
	}

	/**
	 * 当EditText内容改变的时候，要考虑按钮状态的变化
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		// Shows the search button only while Utils.isEmptyString rejects the text, so clearing the
		// field hides it again.
		@Override
		public void afterTextChanged(Editable s) {
			String input = s.toString();
			boolean isEmptyContent = Utils.isEmptyString(input);
			if (isEmptyContent) {
				//编辑框为空的时候，按钮应该消失
				mSearchButton.setVisibility(View.GONE);
			} else {
				//编辑框不为空的时候，按钮应该显现
				mSearchButton.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * 开始在服务器端搜索应用服务号
	 * @param content
	 */
	private void searchAppsFromServer(String content) {
		// Text that StringUtils.hasText rejects sends no request. For example, " mail " is sent
		// with the key "mail".
		if (StringUtils.hasText(content)) {
			AppSearchRequest appSearchRequest = new AppSearchRequest();
			appSearchRequest.setMID(Me.get().open_eid);
			appSearchRequest.setKey(content.trim());
			appSearchRequest.setUserName(ShellContextParamsModule.getInstance().getCurUserName());
			NetInterface.doHttpRemote(this, appSearchRequest, new AppSearchResponse(), new AsynCallback<Response>() {

				@Override
				public void callback(Response r) {
					// A reply that is not OK leaves the current results unchanged.
					if (r.isOk()) {
						AppSearchResponse resp = (AppSearchResponse) r;
						List<PortalModel> resultModels = resp.getApps();
						// The list object is refilled in place rather than replaced, so the
						// reference given to the adapter in initListView is the one that changes.
						mPortalModels.clear();
						mPortalModels.addAll(resultModels);
						mApplicationAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

}
