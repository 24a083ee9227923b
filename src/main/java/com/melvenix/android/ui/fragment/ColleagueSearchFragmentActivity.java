/*
 * Searches colleagues on the server by the text typed in a list header and shows the results page
 * by page. A search from the button or the keyboard resets to page 1 and replaces the list, and
 * scrolling to the bottom asks for the next page and appends it. Both paths go through
 * queryFromServer, whose callback stores the parsed page in newColleagueAddressBooks, sets the
 * loading footer from the page size and then calls notifyListDataChanged to merge the page into
 * searchedColleagueAddressBooks. The footer state also gates paging: while it is Loading or
 * TheEnd, scrolling requests nothing.
 */
package com.melvenix.android.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.ColleagueAdapter;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AndroidUtils;
import com.melvenix.android.util.ContactOperationUtils;
import com.melvenix.android.util.NetworkUtils;
import com.melvenix.android.util.Properties;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ColleagueSearchFragmentActivity extends SwipeBackActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, TextView.OnEditorActionListener{

	private ListView colleague_search_listView;
	private Context mContext;
	/** 网络链接 */
	private HttpManager mHttpManager;

	/**
	 * Action codes passed through queryFromServer to notifyListDataChanged; SEARCH_STATE replaces
	 * the shown list and GETMORE_STATE appends to it.
	 */
	private static final int SEARCH_STATE = 0;
	private static final int GETMORE_STATE = 1;

	private LoadingFooter mLoadingFooter;

	private View colleageSearchHeaderView;

	private EditText txtSearchedit;

	private TextView searchBtn;

	// 最近一次查询出来的同事
	private List<AddressBook> newColleagueAddressBooks;

	/**
	 * Holds the packet of the latest request; the response handler reads its JSON from the packet
	 * passed to the callback, not from this field.
	 */
	private HttpClientKDCommonGetPacket recentPacket;

	// 搜索出来的同事
	private List<AddressBook> searchedColleagueAddressBooks;
	private ColleagueAdapter colleagueAdapter;
	private static final String TAG = "ColleagueSearchFragmentActivity";

	/**
	 * Page size sent with each request, and also the threshold in setGetMoreFooterState: a page
	 * shorter than this ends paging.
	 */
	private final int onePagePeople = 20;
	/**
	 * 1-based number of the last requested page; each new search resets it to 1, and reaching the
	 * end of the list raises it by one.
	 */
	int pageCount = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.colleague_search_fragment);
		mContext = this;
		mHttpManager =HttpManager.getInstance();
		initLayout();
		initViewEvents();
		initViewsValue();

	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		getTitleBar().setRightBtnStatus(View.INVISIBLE);
		getTitleBar().setTopTitle(AndroidUtils.s(R.string.college));
	}
	
	/**
	 * The header and both footers are added here, before initViewsValue sets the adapter, an order
	 * that ListView on older platform versions requires. The list ends up with one header (the
	 * search box) and two footers (a divider line sized by common_bg_frame_line, then the loading
	 * footer).
	 */
	@Override
	protected void initLayout() {
		colleageSearchHeaderView = LayoutInflater.from(mContext).inflate(
				R.layout.colleage_search_header, null);
		searchBtn = ((TextView) colleageSearchHeaderView
				.findViewById(R.id.searchBtn));
		colleageSearchHeaderView.setLongClickable(false);
		txtSearchedit = ((EditText) colleageSearchHeaderView
				.findViewById(R.id.txtSearchedit));
		txtSearchedit.setHint(mContext.getResources().getString(
				R.string.search_text_hint));
		View line_view = new View(mContext);
		line_view.setBackgroundColor(getResources().getColor(
				R.color.common_bg_frame_line));
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, getResources()
						.getDimensionPixelSize(R.dimen.common_bg_frame_line));
		line_view.setLayoutParams(params);

		mLoadingFooter = new LoadingFooter(mContext);

		colleague_search_listView = (ListView) findViewById(R.id.query_list);
		colleague_search_listView.addHeaderView(colleageSearchHeaderView);
		colleague_search_listView.addFooterView(line_view);
		colleague_search_listView.addFooterView(mLoadingFooter.getView());
		// The footer starts in TheEnd, so no paging happens before the first search.
		endLoadingFooter();

	}

	public void initViewEvents() {
		colleague_search_listView.setOnItemClickListener(this);
		colleague_search_listView.setOnItemLongClickListener(this);
		colleague_search_listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				// Loads the next page only when the last row is visible, nothing is loading,
				// paging has not ended and the list holds real rows. Example: with one header and
				// two footers, an empty result gives totalItemCount 3, equal to the header and
				// footer count, so no request is made.
				if (RuntimeConfig.isNetworkAvailable() 
						&& mLoadingFooter.getState() != LoadingFooter.State.Loading
						&& mLoadingFooter.getState() != LoadingFooter.State.TheEnd
						&& firstVisibleItem + visibleItemCount >= totalItemCount
						&& totalItemCount != 0
						&& totalItemCount != colleague_search_listView.getHeaderViewsCount()
								+ colleague_search_listView.getFooterViewsCount()
						&& colleagueAdapter.getCount() > 0) {
					// The field is raised before the request; queryFromServer receives it as its
					// own pageCount parameter.
					pageCount = pageCount + 1;
					queryFromServer(pageCount, GETMORE_STATE);
				}
			}
		});
		txtSearchedit.addTextChangedListener(mTextWatcher);
		txtSearchedit.setOnEditorActionListener(this);
		txtSearchedit.requestFocus();
		
		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!Utils.isEmptyString(txtSearchedit.getText().toString())) {
					ActivityUtils.hideInputManager(ColleagueSearchFragmentActivity.this);
					// The old results are cleared first, and the assignment inside the call then
					// resets the page to 1 for the fresh search.
					if (searchedColleagueAddressBooks != null)
						searchedColleagueAddressBooks.clear();
					queryFromServer(pageCount = 1, SEARCH_STATE);

				}
			}
		});
	}
	public void initViewsValue() {

		/**
		 * 第一次进入list页面默认结束加载状态
		 */
		endLoadingFooter();
		searchedColleagueAddressBooks = new ArrayList<AddressBook>();

		// 4386 matches neither SEARCH_STATE nor GETMORE_STATE, so this call only creates the
		// adapter over the new empty list.
		notifyListDataChanged(4386);

	}

	/**
	 * 刷新UI加载数据
	 */
	public void notifyListDataChanged(int action) {
		// With no fetched page yet, only the adapter is refreshed. After SEARCH_STATE both fields
		// refer to the same list object, so the clear() before the next search empties both.
		if (newColleagueAddressBooks != null) {
			if(action == GETMORE_STATE){//上拉
				searchedColleagueAddressBooks.addAll(newColleagueAddressBooks);

			} else if(action == SEARCH_STATE){//搜索
				searchedColleagueAddressBooks = newColleagueAddressBooks;
			}
		}
		// The adapter is created once, on the first call from initViewsValue; later calls hand it
		// the current list, which may be a different object after a search.
		if (colleagueAdapter == null) {
			colleagueAdapter = new ColleagueAdapter(mContext, searchedColleagueAddressBooks, false);
			colleague_search_listView.setAdapter(colleagueAdapter);
		} else {
			colleagueAdapter.setDataSet(searchedColleagueAddressBooks);
			colleagueAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * 请求同事数据
	 */
	private void queryFromServer(final int pageCount, final int action) {
		
		// Without a connection the footer is set to TheEnd, which keeps the scroll listener from
		// asking for pages until a later request changes the footer.
		if(!NetworkUtils.isNetConnect(this)) {
			endLoadingFooter();
			ToastUtils.show_net_prompt(this, getString(R.string.no_connection));
			return;
		}
		
		// Loading blocks further scroll-triggered requests until the response sets the footer
		// again.
		mLoadingFooter.setState(LoadingFooter.State.Loading);
		recentPacket = AddressbookBusinessPacket.getAddressbooksearch(
				txtSearchedit.getText().toString(), pageCount, onePagePeople);
		mHttpManager.getConcurrentEngineManager().putHttpEngine(recentPacket,
				MelvenixApplication.getContext(),
				new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
					@Override
					public void onSuccess(int Id,
							HttpClientKDCommonGetPacket packet) {
						final JSONObject jsonObject = packet.mJsonObject;
						try {
							// The JSON is parsed into an AddressBook_Message whose
							// addressBook_list becomes the new page. If parsing throws
							// WeiboException, the page list is left unchanged, and a toast appears
							// only for a first search, not for a further page.
							AddressBook_Message addressBook_Message = AddressBook_Message
									.constructStatuses(jsonObject.toString());
							newColleagueAddressBooks = addressBook_Message.addressBook_list;
							/**
							 * 查询完成且大于等于一页20人时候显示加载更多按钮，否则按钮消失
							 */
							setGetMoreFooterState();
							notifyListDataChanged(action);
						} catch (WeiboException e) {
							if (action == SEARCH_STATE){
								ToastUtils
								.showMessage(
										ColleagueSearchFragmentActivity.this,
										AndroidUtils.s(R.string.have_not_connects),
										Toast.LENGTH_LONG);
							}
						}
					}


					@Override
					public void onFail(int resultCode,
							HttpClientKDCommonGetPacket packet,
							AbsException absException) {
						// On failure the footer goes to TheEnd, so scrolling stops asking for more
						// pages.
						endLoadingFooter();
						ToastUtils.show_net_prompt(ColleagueSearchFragmentActivity.this, 
								getString(R.string.conn_timeout));
						
					}

				});
	}
	
	/**
	 * 根据数据量设置加载更多按钮状态
	 */
	private void setGetMoreFooterState() {
		// Example: a page of 20 sets the footer to Idle with the 3000 argument, letting the next
		// scroll load the following page; a page of 12, or no list at all, sets TheEnd and paging
		// stops.
		if (newColleagueAddressBooks != null
				&& newColleagueAddressBooks.size() >= onePagePeople) {
			hideLoadingFooter();
		} else {
			endLoadingFooter();
		}
	}

	private void endLoadingFooter() {
		mLoadingFooter.setState(LoadingFooter.State.TheEnd);
	}

	private void hideLoadingFooter() {
		mLoadingFooter.setState(LoadingFooter.State.Idle, 3000);
	}
	
	@Override
	public boolean onItemLongClick(android.widget.AdapterView<?> parent,
			View view, int position, long id) {

		// Position 0 is the search header, so rows 1 to size map to list index position - 1;
		// footer positions beyond size return false and leave the long click unconsumed.
		if (position < 1 || position > searchedColleagueAddressBooks.size())
			return false;
		ContactOperationUtils contactOperationUtils = new ContactOperationUtils(
				mContext);
		contactOperationUtils.showOperationDialog(searchedColleagueAddressBooks.get(position - 1));
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Subtracting the header count maps the row to a list index, and footer rows fall outside.
		// Example: with one header and five results, position 6 is the divider footer; 6 - 1 = 5
		// is not below 5, so nothing opens.
		if (view != colleageSearchHeaderView
				&& position - colleague_search_listView.getHeaderViewsCount() < searchedColleagueAddressBooks.size()) {
			int headerCount = colleague_search_listView.getHeaderViewsCount();
			// The user info screen gets the whole AddressBook plus its id, name and image URL as
			// separate extras.
			Intent intent = new Intent(this, UserInfoFragmentActivity.class);
			intent.putExtra(Properties.userStatus,
					searchedColleagueAddressBooks.get(position - headerCount));
			intent.putExtra("step", "common");
			intent.putExtra(Properties.userID,
					searchedColleagueAddressBooks.get(position - headerCount).userid);
			intent.putExtra("userName",
					searchedColleagueAddressBooks.get(position - headerCount).name);
			intent.putExtra("profileImageURL",
					searchedColleagueAddressBooks.get(position - headerCount).ProfileImageURL);
			intent.putExtra("isFromAdrressBook", true);
			startActivity(intent);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		
		switch (actionId) {
		case EditorInfo.IME_NULL: {
			// For IME_NULL (an Enter key) the search runs only on key-up, so the down and up
			// events of one press do not start two searches.
			if (actionId == EditorInfo.IME_NULL
					&& event.getAction() == KeyEvent.ACTION_UP) {
				if (!Utils.isEmptyString(txtSearchedit.getText().toString())) {
					ActivityUtils.hideInputManager(ColleagueSearchFragmentActivity.this);
					if (searchedColleagueAddressBooks != null)
						searchedColleagueAddressBooks.clear();
					queryFromServer(pageCount = 1, SEARCH_STATE);

				}
			}
			break;
		}
		case EditorInfo.IME_ACTION_SEARCH: {
			if (!Utils.isEmptyString(txtSearchedit.getText().toString())) {
				ActivityUtils.hideInputManager(ColleagueSearchFragmentActivity.this);
				if (searchedColleagueAddressBooks != null)
					searchedColleagueAddressBooks.clear();
				queryFromServer(pageCount = 1, SEARCH_STATE);

			}
		}
		}
		// The editor action is reported as handled for every action id.
		return true;
	
	}
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String input = s.toString();
			// The search button is shown only while the box has text.
			if (StringUtils.hasText(input)) {

				searchBtn.setVisibility(View.VISIBLE);
			} else {
				searchBtn.setVisibility(View.GONE);
			}
		}
	};
}
