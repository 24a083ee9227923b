/*
 * Shows the complete colleague list, loaded from the server twenty entries per page, and opens a
 * colleague's details or the search screen from it. onCreate builds the list with a search header
 * and two footers, wires the click, long-click and scroll listeners, then requests page 1.
 * queryFromServer sends each request, and its callback either replaces the list (SEARCH_STATE,
 * used on first load and pull-to-refresh) or appends to it (GETMORE_STATE, from scrolling to the
 * bottom) through notifyListDataChanged. The loading footer's state keeps page requests from
 * overlapping: while it is Loading or TheEnd, scrolling starts no new request. pageCount is
 * shared: refresh resets it to 1 and each scroll load increments it before requesting.
 */
package com.melvenix.android.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.domain.AddressBook;
import com.melvenix.android.domain.AddressBook_Message;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.address.AddressbookBusinessPacket;
import com.melvenix.android.pulltorefresh.PullToRefreshLayout;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.ColleagueAdapter;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ContactOperationUtils;
import com.melvenix.android.util.NetworkUtils;
import com.melvenix.android.util.Properties;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ColleagueAllFragmentActivity extends SwipeBackActivity implements
		SwipeRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	private static final String TAG = ColleagueAllFragmentActivity.class
			.getSimpleName();
	private ListView colleague_all_listView;

	/**
	 * Occupies list position 0, so data rows start after the header count.
	 */
	private View colleageSearchHeaderView;
	/**
	 * Backs the adapter; a search result replaces the whole reference, while a load-more page is
	 * appended to it in place.
	 */
	private List<AddressBook> allColleagueAddressBooks;
	/**
	 * Holds only the latest page parsed from the server, or null if none has arrived.
	 */
	private List<AddressBook> newColleagueAddressBooks;
	private Context mContext;
	private HttpManager mHttpManager;
	private ColleagueAdapter colleagueAdapter;
	private LoadingFooter mLoadingFooter;
	private PullToRefreshLayout mPullToRefreshLayout;
	/**
	 * Mode flags passed through queryFromServer to its callback and on to notifyListDataChanged.
	 */
	private final int SEARCH_STATE = 0;
	private final int GETMORE_STATE = 1;
	/**
	 * Page size sent with each request; a page shorter than this marks the last page.
	 */
	private final int onePagePeople = 20;
	private HttpClientKDCommonGetPacket recentPacket;
	/**
	 * 1-based page index of the most recently requested page.
	 */
	int pageCount = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.colleague_all_fragment);
		mContext = this;
		mHttpManager = HttpManager.getInstance();
		// Order matters: views and the footer must exist before listeners are attached and the
		// adapter is set.
		initLayout();
		initViewEvents();
		initViewsValue();
	}

	/***
	 * 通过Id获取对应的String
	 * 
	 * @param context
	 * @param id
	 * @return
	 */
	public String getStringById(Context context, int id) {
		return context.getResources().getString(id).toString();
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		getTitleBar().setTopTitle(getStringById(this, R.string.all));
		getTitleBar().setRightBtnStatus(View.INVISIBLE);
	}

	@Override
	protected void initLayout() {
		mLoadingFooter = new LoadingFooter(mContext);
		View line_view = new View(mContext);
		line_view.setBackgroundColor(getResources().getColor(
				R.color.common_bg_frame_line));

		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				getResources().getDimensionPixelSize(
						R.dimen.common_bg_frame_line));
		line_view.setLayoutParams(params);

		colleageSearchHeaderView = LayoutInflater.from(mContext).inflate(
				R.layout.colleague_search_static_header, null);
		colleague_all_listView = (ListView) findViewById(R.id.colleague_all_list);
		// Headers and footers are added here, before notifyListDataChanged first sets the adapter.
		colleague_all_listView.addHeaderView(colleageSearchHeaderView);
		// The divider line and the loading footer give two footers, so an empty list still reports
		// one header plus two footers as its item count.
		colleague_all_listView.addFooterView(line_view);
		colleague_all_listView.addFooterView(mLoadingFooter.getView());
		mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.colleague_all_refresh_layout);
		mPullToRefreshLayout.setOnRefreshListener(this);
	}

	public void initViewEvents() {
		colleageSearchHeaderView.setLongClickable(false);
		colleague_all_listView.setOnItemClickListener(this);
		colleague_all_listView.setOnItemLongClickListener(this);
		colleague_all_listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Loads more only when online, no load or refresh is running, the last row is
				// visible and real data rows exist; for example, with 20 colleagues totalItemCount
				// is 23, and firstVisibleItem 15 plus 8 visible reaches 23, so page 2 is
				// requested.
				if (RuntimeConfig.isNetworkAvailable()
						&& (mLoadingFooter.getState() != LoadingFooter.State.Loading && mLoadingFooter
								.getState() != LoadingFooter.State.TheEnd)
						&& !mPullToRefreshLayout.isRefreshing()
						&& (firstVisibleItem + visibleItemCount >= totalItemCount)
						&& totalItemCount != 0
						&& totalItemCount != colleague_all_listView
								.getHeaderViewsCount()
								+ colleague_all_listView.getFooterViewsCount()
						&& colleagueAdapter.getCount() > 0) {
					// Incremented before the request; queryFromServer then sets the footer to
					// Loading, which stops repeated onScroll calls from requesting the same page.
					pageCount++;
					queryFromServer(pageCount, GETMORE_STATE);
				}
			}
		});
	}

	public void initViewsValue() {
		// The SEARCH_STATE call that follows assigns newColleagueAddressBooks, still unset here,
		// so its real effect is creating and attaching the adapter before the first response.
		allColleagueAddressBooks = new ArrayList<AddressBook>();
		notifyListDataChanged(SEARCH_STATE);
		initAddressBooks();
	}

	private void initAddressBooks() {
		queryFromServer(pageCount, SEARCH_STATE);
	}

	private void queryFromServer(int pageCount, final int state) {
		// Offline, the footer is set to TheEnd and no request is sent, so scrolling will not retry
		// until a later request succeeds.
		if (!NetworkUtils.isNetConnect(this)) {
			endLoadingFooter();

			ToastUtils.show_net_prompt(this,getString(R.string.no_connection));

			return;
		}
		// Marks a request in flight; onScroll checks this state to avoid a second request.
		mLoadingFooter.setState(LoadingFooter.State.Loading);
		recentPacket = AddressbookBusinessPacket
				.getAddressbookMember_list(pageCount, onePagePeople);
		mHttpManager
				.getConcurrentEngineManager()
				.putHttpEngine(
						recentPacket,
						MelvenixApplication.getContext(),
						new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
							@Override
							public void onSuccess(int Id,
									HttpClientKDCommonGetPacket packet) {
								JSONObject jsonObject = packet.mJsonObject;
								AddressBook_Message addressBook_Message = null;
								try {
									// A parse failure throws before the list is touched, so the
									// displayed list stays as it was and only a toast appears.
									addressBook_Message = AddressBook_Message.constructStatuses(jsonObject.toString());
									newColleagueAddressBooks = addressBook_Message.addressBook_list;
									setGetMoreFooterViewState();
									notifyListDataChanged(state);
								} catch (WeiboException e) {
								    ToastUtils.showMessage(mContext,getStringById(mContext, R.string.have_not_connects));
									e.printStackTrace();
								}
								// Only searches finish the pull-to-refresh indicator, and this
								// runs whether or not parsing succeeded.
								if (state == SEARCH_STATE) {
									mPullToRefreshLayout.setRefreshComplete();
								}
							}

							@Override
							public void onFail(int Id,
									HttpClientKDCommonGetPacket packet,
									AbsException exception) {
								// On failure the footer becomes TheEnd, so scroll loading stops
								// until a later request succeeds.
								ToastUtils.show_net_prompt(ColleagueAllFragmentActivity.this,getString(R.string.conn_timeout));

								if (state == SEARCH_STATE) {
									mPullToRefreshLayout.setRefreshComplete();
								}

								endLoadingFooter();
								exception.printStackTrace();
							}
						});

	}

	/**
	 * 判断数据的个数，是否应该加载更多
	 */
	private void setGetMoreFooterViewState() {
		// A full page of 20 leaves the footer idle so the next scroll to the bottom fetches
		// another page; 12 entries or a null list mark the end.
		if (newColleagueAddressBooks == null
				|| newColleagueAddressBooks.size() < onePagePeople) {
			endLoadingFooter();
		} else {
			hideLoadingFooter();
		}
	}

	private void endLoadingFooter() {
		mLoadingFooter.setState(LoadingFooter.State.TheEnd);
	}

	private void hideLoadingFooter() {
		mLoadingFooter.setState(LoadingFooter.State.Idle, 3000L);
	}

	/**
	 * SEARCH_STATE swaps in the new page as the whole list; GETMORE_STATE appends to the current
	 * list and skips a null page.
	 */
	public void notifyListDataChanged(int state) {
		if (state == SEARCH_STATE) {
			allColleagueAddressBooks = newColleagueAddressBooks;
		} else if (state == GETMORE_STATE) {
			if (newColleagueAddressBooks != null)
				allColleagueAddressBooks.addAll(newColleagueAddressBooks);
		}

		// The adapter is built once; later calls hand it the current list reference because a
		// search replaces that reference.
		if (colleagueAdapter == null) {
			colleagueAdapter = new ColleagueAdapter(this.mContext,
					allColleagueAddressBooks, false);
			colleague_all_listView.setAdapter(colleagueAdapter);
		} else {
			colleagueAdapter.setDataSet(allColleagueAddressBooks);
			colleagueAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRefresh() {
		// Restarting at page 1 makes the next scroll load request page 2.
		pageCount = 1;
		queryFromServer(pageCount, SEARCH_STATE);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// The header is excluded from long clicks, matching setLongClickable(false) on it.
		if (view == colleageSearchHeaderView) {
			return false;
		} else if (allColleagueAddressBooks == null
				|| position - 1 >= allColleagueAddressBooks.size()) {
			return false;
		} else {
			ContactOperationUtils contactOperationUtils = new ContactOperationUtils(mContext);
			contactOperationUtils
					.showOperationDialog(allColleagueAddressBooks.get(position - 1));
		}
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The header acts as a button that opens the search screen with no transition animation.
		if (view == colleageSearchHeaderView) {
			ActivityIntentTools.gotoActivityNotFinishWithBundle(mContext,
					ColleagueSearchFragmentActivity.class, (new Bundle()));
			overridePendingTransition(0, 0);
		} else if (allColleagueAddressBooks == null
				|| position - colleague_all_listView.getHeaderViewsCount() >= allColleagueAddressBooks.size()) {
			return;
		} else {
			int headerCount = colleague_all_listView.getHeaderViewsCount();
			Intent intent = new Intent(this, UserInfoFragmentActivity.class);
			// Passes the whole entry plus its id, name and profile image URL as separate extras.
			intent.putExtra(Properties.userStatus,allColleagueAddressBooks.get(position - headerCount));
			intent.putExtra("step", "all");
			intent.putExtra(Properties.userID,allColleagueAddressBooks.get(position - headerCount).userid);
			intent.putExtra("userName", allColleagueAddressBooks.get(position - headerCount).name);
			intent.putExtra("profileImageURL",allColleagueAddressBooks.get(position - headerCount).ProfileImageURL);
			intent.putExtra("isFromAdrressBook",true);
			startActivity(intent);
		}
	}
}
