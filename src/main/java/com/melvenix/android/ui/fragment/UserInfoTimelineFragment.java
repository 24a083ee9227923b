/*
 * Shows a paged list of statuses from one of three sources chosen by the arguments: a user's
 * timeline, the favorites, or a topic's statuses within a group. onActivityCreated reads the
 * arguments, builds the adapter and header, installs the click and scroll listeners, then loads
 * page 1. Pull-to-refresh reloads page 1, and scrolling to the end loads currentPage. Each
 * non-empty page that arrives advances currentPage and is appended to mDatas, and a page shorter
 * than 20 stops further loading. Separately, an office document service is bound in onResume and
 * unbound in onDestroyView, and its interface reaches the adapter whichever comes first.
 */
package com.melvenix.android.ui.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.wps.moffice.demo.client.MOfficeClientService;
import cn.wps.moffice.service.OfficeService;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.domain.Paging;
import com.melvenix.android.domain.Status;
import com.melvenix.android.domain.User;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.status.StatusBusinessPacket;
import com.melvenix.android.pulltorefresh.PullToRefreshLayout;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.adapter.UserTimelineAdapter;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.ui.view.LoadingFooter.State;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.DebugTool;
import com.melvenix.android.util.NetworkUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import util.Util;

public class UserInfoTimelineFragment extends KDBaseFragment implements
		SwipeRefreshLayout.OnRefreshListener {
	private final String tag = "UserInfoTimeline";
	public static final String BUNDLE_COUNTSTATUS = "count_status";
	public static final String BUNDLE_TYPE = "Type";
	public static final String BUNDLE_USER = "User";
	public static final String BUNDLE_TOPIC = "Topic";
	public static final String BUNDLE_IFMYTOPIC = "IfMyTopic";
	public static final String BUNDLE_ITEM_TOPIC = "ItemTopic";
	public static final String BUNDLE_GROUPID = "GroupId";
	public static final String BUNDLE_GROUPNAME = "GroupName";
	/**
	 * These are the values for BUNDLE_TYPE; any value other than favor or topic loads the timeline
	 * of the user passed under BUNDLE_USER.
	 */
	public static final int USER_TIMELINE_TYPE_INFO = 0;
	public static final int USER_TIMELINE_TYPE_FAVOR = 1;
	public static final int USER_TIMELINE_TYPE_SETTING_INFO = 2;
	public static final int USER_TIMELINE_TYPE_TOPIC = 3;
	// 单页返回的最大条数
	private final int MAX_TIMELINE_COUNT = 20;
	// 当前页码
	private int currentPage = 1;

	private User mUser;
	private String mTopic;
	private String mGroupId;

	/**
	 * Defaults to USER_TIMELINE_TYPE_INFO when the arguments lack a type. It selects the request
	 * in loadTimeline, the adapter's favorite mode, and whether the hint header stays visible.
	 */
	private int mTimelineType;

	private List<Status> mDatas;
	private UserTimelineAdapter mAdapter;

	private LoadingFooter mLoadingFooter;
	private PullToRefreshLayout mPullToRefreshLayout;

	/**
	 * Made visible only through checkListToShowEmpty when a load leaves the adapter empty, and
	 * hidden again once a page with items arrives.
	 */
	private View nodataView = null;

	private ListView lvTimeline;
	// 是否可以加载更多 true 可以加载更多
	private boolean isCanLoadMore;
	/**
	 * The status count from the arguments, shown in parentheses in the header text.
	 */
	private int count_status;
	// 微博的数量
	private TextView hintTextView;
	private View hintHeaderView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.userinfo_timeline_fragment,
				container, false);
		return view;
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mPullToRefreshLayout = (PullToRefreshLayout) view
				.findViewById(R.id.userinfo_timeline_refresh_layout);
		// 添加下拉刷新监听器
		mPullToRefreshLayout.setOnRefreshListener(this);

		hintHeaderView = LayoutInflater.from(getActivity()).inflate(
				R.layout.colleague_hint_header, null, false);
		hintTextView = ((TextView) hintHeaderView.findViewById(R.id.hint_text));
		lvTimeline = (ListView) view.findViewById(R.id.userinfo_timeline_lv);
		mLoadingFooter = new LoadingFooter(getActivity());
		lvTimeline.addHeaderView(hintHeaderView, null, false);
		lvTimeline.addFooterView(mLoadingFooter.getView(), null, false);

		// 如果没有主题消息，显示无更新
		nodataView = view.findViewById(R.id.fag_nodata_view);
		nodataView.setVisibility(View.GONE);
	}

	private OfficeService mService;

	/** 是否已绑定 */
	boolean isBind = false;

	/**
	 * If this callback fires after onActivityCreated it hands the service to the adapter; if it
	 * fires first, onActivityCreated passes mService instead. So the adapter receives the service
	 * in either order.
	 */
	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mService = OfficeService.Stub.asInterface(service);
			isBind = true;
			if (mAdapter != null) {
				mAdapter.setOfficeService(mService);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
			isBind = false;
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// Binding is tried on each resume until connected, and only when the enterprise office app
		// is reported as installed; the client service is started before the bind.
		if (!isBind) {
			if (Util.isInstallEnterpriseWps()) {
				Intent intent = new Intent(getActivity(),
						MOfficeClientService.class);
				getActivity().startService(intent);
				bindOfficeService();
			}
		}
	}

	private boolean bindOfficeService() {
		Intent intent = new Intent();
		intent.setAction("cn.wps.moffice.service.ProOfficeService");
		intent.putExtra("DisplayView", true);
		// From API 21, bindService rejects implicit intents, so the package is set to make this
		// intent explicit.
		if (Build.VERSION.SDK_INT >= 21) {
			intent.setPackage("com.kingsoft.moffice_pro");
		}

		boolean bound = getActivity().bindService(intent, connection,
				Context.BIND_AUTO_CREATE);
		// When the bind fails the connection is still unregistered; the returned result is not
		// used by onResume.
		if (!bound) {
			getActivity().unbindService(connection);
		}
		return bound;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initDatas reads the arguments bundle directly, so the fragment needs one.
		initDatas(getArguments());

		mDatas = new ArrayList<Status>();
		mAdapter = new UserTimelineAdapter(getActivity(), mDatas);

		if (mTimelineType == USER_TIMELINE_TYPE_FAVOR) {
			mAdapter.setIsFavoritePage(true);
		} else {
			mAdapter.setIsFavoritePage(false);
		}
		if (mService != null) {
			mAdapter.setOfficeService(mService);
		}
		lvTimeline.setAdapter(mAdapter);

		// Only the user-info timeline keeps the hint header visible. Its text is the label with
		// count_status in parentheses, e.g. "label(35)".
		if (mTimelineType != USER_TIMELINE_TYPE_INFO) {
			hintHeaderView.findViewById(R.id.colleague_hint_layout)
					.setVisibility(View.GONE);
		}
		hintTextView.setText(getString(R.string.footer_menu_weibo) + "("
				+ count_status + ")");

		int shiftPadding = getActivity().getResources().getDimensionPixelSize(
				R.dimen.timeline_item_diver);
		hintTextView.setPadding(0, shiftPadding, 0, 0);

		// The listeners are installed after the adapter is set, because the scroll listener reads
		// mAdapter.getCount().
		initListener();
		loadFirstTimeline();

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unbinds only if connected, and clears the flag so the next onResume binds again.
		if (isBind) {
			getActivity().unbindService(connection);
			isBind = false;
		}
	}

	private void initDatas(Bundle bundle) {
		count_status = bundle.getInt(BUNDLE_COUNTSTATUS, 0);
		mTimelineType = bundle.getInt(BUNDLE_TYPE, 0);
		mUser = (User) bundle.getSerializable(BUNDLE_USER);
		mTopic = bundle.getString(BUNDLE_TOPIC);

		mGroupId = bundle.getString(BUNDLE_GROUPID);
		DebugTool.info(tag, "mTopic == " + mTopic);
		DebugTool.info(tag, "mGroupId == " + mGroupId);
	}

	private void initListener() {
		lvTimeline.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list's single header sits at position 0, so list position 1 maps to mDatas
				// index 0.
				position = position - 1;
				ActivityIntentTools.gotoTimelineBodyActivity(getActivity(),
						mDatas.get(position), 0, null);
			}
		});
		lvTimeline.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Loading more also waits for the network flag and for any pull-to-refresh in
				// progress to finish, so the two loads do not overlap.
				if (RuntimeConfig.isNetworkAvailable()
						&& mLoadingFooter.getState() != State.Loading
						&& mLoadingFooter.getState() != State.TheEnd
						&& !mPullToRefreshLayout.isRefreshing()) {
					// The list always carries 1 header and 1 footer, so with 20 rows
					// totalItemCount is 22; loading triggers once the last visible position
					// reaches it, provided the last page was full.
					if ((firstVisibleItem + visibleItemCount) >= (totalItemCount)
							&& (totalItemCount != 0
									&& totalItemCount != lvTimeline
											.getHeaderViewsCount()
											+ lvTimeline.getFooterViewsCount())
							&& mAdapter.getCount() > 0 && isCanLoadMore) {
						loadNextTimeline();
					}

				}
			}
		});
	}

	@Override
	public void onRefresh() {
		loadFirstTimeline();
	}

	private void loadFirstTimeline() {
		// Resetting to 1 makes a refresh fetch the first page. currentPage advances only after a
		// non-empty page succeeds, so it names the next page to fetch.
		currentPage = 1;
		loadTimeline(currentPage, true);
	}

	private void loadNextTimeline() {
		loadTimeline(currentPage, false);
	}

	private void loadTimeline(final int page, final boolean isRefresh) {
		// Offline, the footer is set to TheEnd, which blocks scroll loading until a later online
		// load sets it back through Loading; the header is hidden too.
		if (!NetworkUtils.isNetConnect(getActivity())) {
			mLoadingFooter.setState(State.TheEnd);
			hintHeaderView.findViewById(R.id.colleague_hint_layout)
					.setVisibility(View.GONE);
			ToastUtils.show_net_prompt(getActivity(),
					getString(R.string.no_connection));
			if (isRefresh) {
				mPullToRefreshLayout.setRefreshComplete();
			}
		} else {
			mLoadingFooter.setState(State.Loading);
			Paging paging = new Paging(page, MAX_TIMELINE_COUNT);
			HttpClientKDCommonGetPacket p;
			// The favorites request receives only the page number, while the other two carry a
			// Paging with the page size of 20.
			if (USER_TIMELINE_TYPE_FAVOR == mTimelineType) {
				// 获取自己的收藏消息
				p = StatusBusinessPacket.getFavorites(page);
			} else if (USER_TIMELINE_TYPE_TOPIC == mTimelineType) {
				p = StatusBusinessPacket.getTrendStatus(mTopic, mGroupId,
						paging);
			} else {
				p = StatusBusinessPacket.getUserTimeline(mUser.id, paging);
			}
			HttpManager
					.getInstance()
					.getConcurrentEngineManager()
					.putHttpEngine(p, MelvenixApplication.getContext(),
							new GJHttpCallBack<HttpClientKDCommonGetPacket>() {

								@Override
								public void onSuccess(int Id,
										HttpClientKDCommonGetPacket packet) {
									HttpClientKDCommonGetPacket pp = packet;
									JSONArray ja = pp.mJsonArray;

									DebugTool.info(tag,
											"loadTimeline == " + ja.toString());
									List<Status> tmpList = Status
											.listFromJson(ja);
									if (tmpList != null) {
										int tmpSize = tmpList.size();
										if (tmpSize > 0) {
											nodataView.setVisibility(View.GONE);
											// A full page of 20 keeps loading on, while e.g. 7
											// items means this was the last page.
											if (tmpSize < MAX_TIMELINE_COUNT) {
												isCanLoadMore = false;
											} else {
												isCanLoadMore = true;
											}
											// Refresh clears the old rows only once new rows have
											// arrived, so a non-empty refresh swaps the list in
											// one step.
											if (isRefresh) {
												mDatas.clear();
											}
											currentPage++;
											mDatas.addAll(tmpList);
											mAdapter.notifyDataSetChanged();
										} else {
											// An empty page clears the list only on refresh; an
											// empty load-more keeps the rows and leaves
											// isCanLoadMore unchanged.
											if (isRefresh) {
												mDatas.clear();
												mAdapter.notifyDataSetChanged();
											}
											checkListToShowEmpty();
										}
									} else {
										checkListToShowEmpty();
									}
									if (isRefresh) {
										mPullToRefreshLayout
												.setRefreshComplete();
									}
									// The footer returns to Idle after every success, so stopping
									// at the end depends on isCanLoadMore rather than on TheEnd.
									hideLoadingFooter();
								}

								@Override
								public void onFail(int Id,
										HttpClientKDCommonGetPacket packet,
										AbsException exception) {
									// On failure currentPage is unchanged, so the next attempt
									// requests the same page again.
									DebugTool.info(tag, "loadTimeline == onFail == "
											+ exception.msg);
									if (isRefresh) {
										mPullToRefreshLayout
												.setRefreshComplete();
									}
									hideLoadingFooter();
									checkListToShowEmpty();
								}
							});
		}
	}

	/**
	 * Decides from the adapter's count rather than from mDatas, so the empty view matches what the
	 * list displays.
	 */
	private void checkListToShowEmpty() {
		// 如果没有主题消息，显示无更新
		if (mAdapter.getCount() > 0) {
			nodataView.setVisibility(View.GONE);
		} else {
			nodataView.setVisibility(View.VISIBLE);
		}
	}

	private void hideLoadingFooter() {
		mLoadingFooter.setState(State.Idle);
	}

}
