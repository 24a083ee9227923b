/*
 * Lists the user's networks, filters them by the type chosen in NetworkTypesView and by the search
 * text, and switches the app to a network when a row is tapped. On creation the list is first
 * filled from Network.getNetwroks(current), then loadNetworks fetches the list from the server. On
 * success it passes the parsed list to Network.addNetworks, rereads the current type, applies
 * unread counts and saves the list through NetworkDaoHelper in the background. Fields current,
 * mDatas, allDatas and mCount are shared by these steps. Unread counts arrive from the bus while
 * the screen is resumed.
 */
package com.melvenix.android.ui.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.dao.NetworkDaoHelper;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.Count;
import com.melvenix.android.domain.Network;
import com.melvenix.android.domain.User;
import com.melvenix.android.event.UnreadChangedEvent;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.common.CommonBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.NetworkAdapter;
import com.melvenix.android.ui.view.NetworkTypesView;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.DebugTool;
import com.melvenix.android.util.ExpandAnimation;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class NetworkAllFragment extends SwipeBackActivity {
	private NetworkTypesView mNetworkTypesView;
	private LinearLayout llNetworkTypesViewBg;
	private View headerView;
	private EditText txtSearch;
	private TextView txtLocal;
	private ListView mListView;

	private NetworkAdapter mNetworkAdapter;
	/**
	 * Full list last parsed from the server. saveNetworks writes this list, not the filtered one.
	 */
	private List<Network> allDatas;
	/**
	 * List currently shown. Adapter rows map to it after subtracting the header. Search replaces
	 * it with a new filtered list instead of editing it.
	 */
	private List<Network> mDatas;
	private NetworkDaoHelper mNetworkDaoHelper;
	/**
	 * Latest unread counts, read from RuntimeConfig on resume or taken from a bus event. They are
	 * applied to the rows after a load or when an event arrives.
	 */
	private Count mCount;
	/**
	 * Type key passed to Network.getNetwroks. The type listener sets it to "ALL", "COMPANY",
	 * "COMMUNITY" or "TEAM".
	 */
	private String current = "ALL";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.network_all);

		// Order matters: initView adds the header and finds txtSearch before initViewValue sets
		// the adapter and initEvent attaches listeners. On older Android versions, addHeaderView
		// after setAdapter throws.
		initView();
		initViewValue();
		initEvent();
		initHead();
	}

	@Override
	protected void onPause() {
		// Unregistering here means unread events are only delivered between onResume and onPause.
		// onResume registers again and rereads the count.
		RuntimeConfig.setOnBackgroup(true);
		BusProvider.unregister(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		RuntimeConfig.setOnBackgroup(false);
		BusProvider.register(this);
		mCount = RuntimeConfig.getCount();
		super.onResume();
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(R.string.menu_left_my_team);
		mTitleBar.setTopCenterStatus(View.GONE);
		mTitleBar.setIconDownListStatus(View.GONE);
		mTitleBar.setRightBtnIcon(R.drawable.selector_common_btn_create);

		mTitleBar.setTopRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putInt("LayoutViewType", 1);
				bundle.putInt("FromType", 2);
			}
		});

		mTitleBar.setTitleClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DebugTool.info("dialog", "titleBar onClick 设置enable");
			}
		});
	}

	private void initView() {
		mListView = (ListView) findViewById(R.id.listView);
		headerView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.search_header_common, null);
		txtSearch = (EditText) headerView
				.findViewById(R.id.txtSearchedit);
		txtLocal = (TextView) headerView.findViewById(R.id.txt_local);
		txtLocal.setText("");
		txtLocal.setVisibility(View.GONE);
		txtSearch.setHint("");
		// The header takes list position 0, so every data row's click position is one more than
		// its index in mDatas.
		mListView.addHeaderView(headerView);

	}

	private void initHead() {
		llNetworkTypesViewBg = (LinearLayout) findViewById(R.id.network_types_ll_bg);
		llNetworkTypesViewBg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the background strip opens the type picker with an animation argument of
				// 200.
				mNetworkTypesView.expand(200);
			}
		});
		mNetworkTypesView = (NetworkTypesView) findViewById(R.id.network_types_view);
		mNetworkTypesView
				.initExpandAnimationListener(new ExpandAnimation.KDAnimationListener() {
					@Override
					public void onAnimationEnd() {
						DebugTool.info("dialog", "titleBar 取消enable");
						// Title clicks are enabled again once the picker animation ends.
						mTitleBar.setTitleClickEnable(true);
					}
				});
		mNetworkTypesView
				.initTypeItemListener(new NetworkTypesView.TypeItemListener() {

					@Override
					public void onCompanyClick() {
						// Each type choice resets current and rereads that type's list, then
						// rebuilds the rows and updates the title. The search text is not
						// reapplied, so all networks of the type are shown until the text changes.
						current = "COMPANY";
						initDatas();
						notifyChangedDataSet();
						mTitleBar
								.setTopCenterIcon(R.drawable.menu_img_company_normal);
						mTitleBar.setTopTitle(R.string.menu_left_company);
					}

					@Override
					public void onCommunityClick() {
						current = "COMMUNITY";
						initDatas();
						notifyChangedDataSet();
						mTitleBar
								.setTopCenterIcon(R.drawable.menu_img_community_normal);
						mTitleBar.setTopTitle(R.string.menu_left_community);
					}

					@Override
					public void onTeamClick() {
						current = "TEAM";
						initDatas();
						notifyChangedDataSet();
						mTitleBar.setTopCenterIcon(R.drawable.menu_img_team_normal);
						mTitleBar.setTopTitle(R.string.menu_left_team);
					}

					@Override
					public void onDismissListener() {
						// Each dismissal flips the background strip between visible and gone.
						if (llNetworkTypesViewBg.getVisibility() != View.VISIBLE)
							llNetworkTypesViewBg.setVisibility(View.VISIBLE);
						else
							llNetworkTypesViewBg.setVisibility(View.GONE);
					}

					@Override
					public void onALLClick() {
						current = "ALL";
						initDatas();
						notifyChangedDataSet();
						mTitleBar.setTopCenterIcon(R.drawable.menu_img_all_normal);
						mTitleBar.setTopTitle(R.string.menu_left_my_team);
					}
				});

	}

	private void initViewValue() {
		mNetworkDaoHelper = new NetworkDaoHelper("");

		// Cached data is shown first, so the list isn't empty while the server request runs.
		initDatas();
		notifyChangedDataSet();
		loadNetworks();
	}

	private void notifyChangedDataSet() {
		// The first call creates the adapter and attaches it. Later calls hand the new list to the
		// same adapter and refresh it.
		if (mNetworkAdapter == null) {
			mNetworkAdapter = new NetworkAdapter(this, mDatas);
			mListView.setAdapter(mNetworkAdapter);
		} else {
			mNetworkAdapter.setDatas(mDatas);
			mNetworkAdapter.notifyDataSetChanged();
		}
	}

	private void initEvent() {
		txtSearch.addTextChangedListener(mTextWatcher);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the position including the header; swtichNetwork(int) removes the header
				// offset.
				swtichNetwork(arg2);
			}
		});
	}

	private TextWatcher mTextWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void afterTextChanged(Editable s) {
			String input = s.toString();
			// When the text becomes empty, the full list for the current type comes back.
			boolean hasContent = StringUtils.hasText(input);
			if (hasContent) {
				search(input);
			} else {
				initDatas();
				notifyChangedDataSet();
			}
		}

	};

	private void search(String key) {
		// The search always starts again from the type's full list, so deleting characters widens
		// the results. Matching ignores case and finds the key anywhere in the name. For example,
		// key "Dev" keeps "mobile dev team". If the list is null, nothing changes.
		initDatas();
		if (mDatas != null) {
			List<Network> results = new ArrayList<Network>();
			for (Network n : mDatas) {
				if (n.getName().toLowerCase()
						.indexOf(key.toLowerCase()) > -1) {
					results.add(n);
				}
			}
			mDatas = results;
			notifyChangedDataSet();
		}

	}

	private void initDatas() {
		mDatas = Network.getNetwroks(current);
	}

	private void loadNetworks() {
		HttpClientKDCommonGetPacket p = CommonBusinessPacket
				.getNetworkList();
		HttpManager
				.getInstance()
				.getConcurrentEngineManager()
				.putHttpEngine(
						p,
						MelvenixApplication.getContext(),
						new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
							@Override
							public void onSuccess(
									int Id,
									HttpClientKDCommonGetPacket packet) {
								HttpClientKDCommonGetPacket pp = (HttpClientKDCommonGetPacket) packet;
								JSONArray jArray = pp.mJsonArray;
								try {
									// A WeiboException from parsing shows a network error toast
									// and leaves the shown list as it was.
									allDatas = Network
											.constructNetworks(jArray);

									Network.addNetworks(allDatas);
									initDatas();
									// The stored counts are applied to the freshly read list
									// before it is shown.
									if (mCount != null) {
										initNetworkItemCount(mCount);
									}
									notifyChangedDataSet();

									// Saving runs after the screen is updated, so the database
									// write never delays the list.
									saveNetworks();
								} catch (WeiboException e) {
									ToastUtils.showMessage(
											NetworkAllFragment.this,
											R.string.network_error,
											1);
									e.printStackTrace();
								}
							}

							@Override
							public void onFail(int Id,
									HttpClientKDCommonGetPacket packet,
									AbsException exception) {
								ToastUtils
										.showMessage(
												NetworkAllFragment.this,
												R.string.get_company_faild,
												1);
							}
						});
	}

	private void saveNetworks() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				// Deleting first and then inserting leaves the table holding exactly the latest
				// server list. This runs off the main thread and reads allDatas at the time it
				// runs.
				mNetworkDaoHelper.deleteAll();
				mNetworkDaoHelper.bulkInsert(allDatas);
				return null;
			}

			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
			}
		}.execute();
	}

	private void swtichNetwork(int position) {
		// The header count is subtracted to turn a list position into an index in mDatas, for
		// example position 3 becomes index 2.
		Network current_network = mDatas.get(position
				- mListView.getHeaderViewsCount());
		swtichNetwork(this, current_network);
	}

	/** 切换工作圈（主界面侧滑菜单的行也用它）：之后的请求发往这个工作圈，重开主界面显示它的内容 */
	public static void swtichNetwork(Activity activity, Network current_network) {
		// Only a network whose isALLowInto is "1" can be entered. A null network or any other
		// value shows the "checking" toast instead.
		if (current_network != null
				&& current_network.isALLowInto.equals("1")) { // 可以进入社区
			User user = UserPrefs.getUser();
			String network = RuntimeConfig.getNetwork();
			String network_id = current_network.sub_domain_name;
			// Choosing the network that is already active does nothing.
			if (!network_id.equals(network)) { // 不是当前社区
				network = network_id;
				// The default flag is true only when the target sub-domain equals the logged-in
				// user's own domain.
				if (user != null && user.userDomain.equals(network)) {
					MelvenixApplication.isDefaultNetwork = true;
				} else {
					MelvenixApplication.isDefaultNetwork = false;
				}
				// The switch updates runtime config, saved prefs and the HTTP path prefix. For
				// example, sub-domain "sales" gives "/sales".
				RuntimeConfig.setNw(current_network);
				RuntimeConfig.setNetwork(network);
				UserPrefs.setNetwork(network);
				HttpManager.getInstance().setNetWork("/" + network);
				// The running home screen is closed and a new one is started, so it loads the new
				// network's content.
				HomeMainFragmentActivity.finishSelf();
				ActivityIntentTools.gotoActivity(activity, HomeMainFragmentActivity.class);
			}
		} else {
			ToastUtils.showMessage(activity, R.string.checking,
					0);
		}
	}

	@Subscribe
	public void onUnreadChanged(UnreadChangedEvent uce) {
		mCount = uce.getCount();
		initNetworkItemCount(mCount);
	}

	private void initNetworkItemCount(Count count) {
		// All three values must be non-null. Each network gets the map value for its sub-domain,
		// or 0 if there is none. For example, with {"sales": 3}, "sales" shows 3 and every other
		// network shows 0. Map values must be Integer for the cast.
		if (count != null && mDatas != null && count.getCommunityNotices() != null) {
			for (Network network : mDatas) {
				if (network != null) {
					String domain_name = network.getSub_domain_name();
					if (count.getCommunityNotices().get(domain_name) != null) {
						network.message_count = (Integer) count
								.getCommunityNotices().get(domain_name);
					} else {
						network.message_count = 0;
					}
				}
			}
			// The rows are refreshed only if an adapter is already attached.
			if (mNetworkAdapter != null) {
				mNetworkAdapter.notifyDataSetChanged();
			}
		}
	}
}
