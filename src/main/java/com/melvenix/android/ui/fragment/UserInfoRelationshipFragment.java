/*
 * Shows a paged list of users related to one user: either the users that user follows or the
 * user's followers, chosen by showWhatUsers. The lifecycle methods inflate the layout, add a hint
 * header and two footers to the list, read the arguments and build the adapter, then start the
 * first load. Pull-to-refresh and scrolling to the bottom call loadLatestDatas again. Each load
 * builds a request from the current offset and sends it through the shared HTTP engine; the
 * callback parses the users, sets the footer state and merges the page into mUsers through
 * notifyDataSetChanged. The loading footer's state also guards against overlapping or useless
 * next-page requests.
 */
package com.melvenix.android.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.domain.User;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.account.AccountBusinessPacket;
import com.melvenix.android.pulltorefresh.PullToRefreshLayout;
import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.adapter.UserListAdapter;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.ui.view.LoadingFooter.State;
import com.melvenix.android.util.NetworkUtils;
import com.melvenix.android.util.Properties;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.List;

public class UserInfoRelationshipFragment extends KDBaseFragment implements
		SwipeRefreshLayout.OnRefreshListener {
	private static final String TAG = "FocusFragment";

	/** 显示关注界面 */
	public static final String IS_SHOW_FOCUS = "focus_fragment";

	/** 显示同事界面 */
	public static final String IS_SHOW_FOLLOWERS = "followers_fragment";

	/**
	 * 显示话题界面
	 */
	public static final String IS_SHOW_TOPICS = "topics_fragment";

	private Context mContext;
	private PullToRefreshLayout mPullToRefreshLayout;
	private RelativeLayout show_layout;

	/**
	 * 操作类型
	 */
	private static final int OPERATION_REFRESH = 0;
	/**
	 * The operation type travels from loadLatestDatas through the callback to
	 * notifyDataSetChanged: refresh resets the offset and replaces the list, while get-more
	 * advances the offset and appends.
	 */
	private static final int OPERATION_GET_MORE = 1;

	/**
	 * Its state gates paging: while it is Loading or TheEnd, the scroll listener requests no
	 * further page.
	 */
	private LoadingFooter mLoadingFooter;

	private ListView focusListView;
	private UserListAdapter userListAdapter;

	private HttpManager mHttpManager;
	private HttpClientKDCommonGetPacket recentPacket;

	/**
	 * mUsers backs the adapter, and newUsers holds only the last parsed page until
	 * notifyDataSetChanged merges it in.
	 */
	private List<User> mUsers;
	private List<User> newUsers;

	private String mUserid;
	private String showWhatUsers;

	/**
	 * Static, so it is shared by every instance: once newInstance has run, later instances hide
	 * the hint header too, including ones not made through newInstance.
	 */
	private static boolean isShowHeader = true;

	private View hintHeaderView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mHttpManager = HttpManager.getInstance();
		mContext = getActivity();

		View view = inflater.inflate(R.layout.userinfo_focus_fragment, null);
		return view;
	}

	public static UserInfoRelationshipFragment newInstance(String showUsers) {
		UserInfoRelationshipFragment fragment = new UserInfoRelationshipFragment();
		// initViewsValue replaces this value whenever the fragment has an arguments bundle.
		fragment.showWhatUsers = showUsers;
		isShowHeader = false;
		return fragment;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
		mPullToRefreshLayout = (PullToRefreshLayout) view
				.findViewById(R.id.focus_refresh_layout);
		// 添加下拉刷新监听器
		mPullToRefreshLayout.setOnRefreshListener(this);

		show_layout = (RelativeLayout) view.findViewById(R.id.show_layout);
		focusListView = (ListView) view.findViewById(R.id.focusListView);
		hintHeaderView = LayoutInflater.from(mContext).inflate(
				R.layout.colleague_hint_header, null, false);
		View line_view = new View(mContext);
		line_view.setBackgroundColor(getResources().getColor(
				R.color.common_bg_frame_line));
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.FILL_PARENT, getResources()
						.getDimensionPixelSize(R.dimen.common_bg_frame_line));
		line_view.setLayoutParams(params);

		mLoadingFooter = new LoadingFooter(mContext);

		// One header and two footers are added, so a list with no user rows reports three items;
		// the scroll listener compares totalItemCount with this sum.
		focusListView.addHeaderView(hintHeaderView);
		focusListView.addFooterView(line_view, null, false);
		focusListView.addFooterView(mLoadingFooter.getView(), null, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// initViewsValue must run first, because it sets mUserid and showWhatUsers and creates the
		// adapter, which loadLatestDatas and the scroll listener read.
		initViewsValue();
		initViewsEvent();

		loadLatestDatas(OPERATION_REFRESH);

		// Opening the followers list clears the stored follower count right after the first load
		// is sent, without waiting for it to succeed.
		if (IS_SHOW_FOLLOWERS.equals(showWhatUsers)) {
			RuntimeConfig.getCount().setFollowers(0);
		}

	}

	private void initViewsValue() {

		mUsers = new ArrayList<User>();
		Bundle bBundle = getArguments();
		if (bBundle != null) {
			mUserid = bBundle.getString(Properties.userID);
			// When arguments exist, these overwrite any value set by newInstance, with null if a
			// key is absent.
			showWhatUsers = bBundle.getString("showWhatUsers");
			relationNumbers = bBundle.getInt("relationNumbers", 0);
		}

		// With no user id in the arguments, the list is built for the signed-in user.
		if (Utils.isEmptyString(mUserid)) {
			mUserid = RuntimeConfig.getUser().getId();
		}

		// The header reads as the label followed by the count in parentheses, e.g. a count of 12
		// gives "label(12)".
		if (isShowHeader) {
			setHintHeaderState(true);
			if (IS_SHOW_FOCUS.equals(showWhatUsers)) {
				((TextView) hintHeaderView.findViewById(R.id.hint_text))
						.setText(getString(R.string.footer_menu_focus) + "("
								+ relationNumbers + ")");
			} else if (IS_SHOW_FOLLOWERS.equals(showWhatUsers)) {
				((TextView) hintHeaderView.findViewById(R.id.hint_text))
						.setText(getString(R.string.footer_menu_friend) + "("
								+ relationNumbers + ")");
			}
		} else {
			setHintHeaderState(false);
		}

		// newUsers is still null at this point, so this only creates the adapter over the empty
		// mUsers and attaches it.
		notifyDataSetChanged(OPERATION_REFRESH);

	}

	private void initViewsEvent() {
		focusListView
				.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						// Skips while a page is in flight or after the last page has been reached.
						if (mLoadingFooter.getState() != State.Loading
								&& mLoadingFooter.getState() != State.TheEnd) {
							// Loads more when the last visible position reaches the total, the
							// list holds more than its header and footers, and at least one user
							// row exists. For example, 10 rows plus 3 extra views give
							// totalItemCount 13, so loading starts once first plus visible reaches
							// 13.
							if ((firstVisibleItem + visibleItemCount) >= (totalItemCount)
									&& (totalItemCount != 0
											&& totalItemCount != focusListView
													.getHeaderViewsCount()
													+ focusListView
															.getFooterViewsCount())
									&& userListAdapter.getCount() > 0) {
								loadLatestDatas(OPERATION_GET_MORE);
							}

						}
					}
				});

	}

	private void notifyDataSetChanged(int oprationType) {

		// A null or empty page changes nothing, even on refresh, so a refresh that returns no
		// users keeps the old rows on screen.
		if (null != newUsers && newUsers.size() > 0) {
			if (oprationType == OPERATION_REFRESH) {
				// Refresh swaps in the parsed list object itself, so later get-more pages are
				// appended into that same list.
				mUsers = newUsers;
			} else if (oprationType == OPERATION_GET_MORE) {
				mUsers.addAll(newUsers);
			}

		}

		if (null == userListAdapter) {
			userListAdapter = new UserListAdapter(mContext, mUsers);
			focusListView.setAdapter(userListAdapter);
		} else {
			userListAdapter.setDataSet(mUsers);
			userListAdapter.notifyDataSetChanged();

		}
	}

	/**
	 * Holds the offset of the first user to request, not a page number: it moves 0, 20, 40 as
	 * get-more loads run and drops back by 20 when one fails.
	 */
	private int curPageFriends_count = 0; // 分页序号
	private final int pageDataNum = 20; // 每页数据量
	private int relationNumbers = 0;
	private void loadLatestDatas(final int oprationType) {
		// Offline, no request is sent and the offset is left as it is; show_layout becomes
		// visible, and the spinner is stopped only for a refresh.
		if (!NetworkUtils.isNetConnect(getActivity())) {

			ToastUtils.show_net_prompt(getActivity(),
					getString(R.string.no_connection));
			show_layout.setVisibility(View.VISIBLE);
			if (oprationType == OPERATION_REFRESH) {
				mPullToRefreshLayout.setRefreshComplete();
			}
		} else {
			// Setting Loading shows progress and also stops the scroll listener from sending a
			// second request meanwhile.
			mLoadingFooter.setState(State.Loading);
			if (oprationType == OPERATION_REFRESH) {
				curPageFriends_count = 0;
			} else if (oprationType == OPERATION_GET_MORE) {
				// The offset moves forward before the request is sent; both failure paths subtract
				// it again, so a retry asks for the same page.
				curPageFriends_count += pageDataNum;
			}
			if (IS_SHOW_FOCUS.equals(showWhatUsers)) {
				recentPacket = AccountBusinessPacket.getFriendsStatuses(
						mUserid, pageDataNum, curPageFriends_count);
			} else if (IS_SHOW_FOLLOWERS.equals(showWhatUsers)) {
				recentPacket = AccountBusinessPacket.getFollowersStatuses(
						mUserid, pageDataNum, curPageFriends_count);
			}

			// The callback captures oprationType, so each result is merged or rolled back
			// according to the operation that started it.
			mHttpManager.getConcurrentEngineManager().putHttpEngine(
					recentPacket, MelvenixApplication.getContext(),
					new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
						@Override
						public void onSuccess(int Id,
								HttpClientKDCommonGetPacket packet) {

							show_layout.setVisibility(View.GONE);

							try {
								// A parse error is handled like a network failure: a toast, the
								// footer back to Idle, and the get-more offset rolled back.
								newUsers = User.constructUser(packet.mJsonObject
										.toString());

								// 根据获取的数据，设置获取更多列表的状态
								setGetMoreFooterState();

								// The footer state is set from newUsers before merging, while
								// newUsers still holds only this page.
								notifyDataSetChanged(oprationType);
							} catch (WeiboException e) {
								ToastUtils.showMessage(
										MelvenixApplication.getContext(),
										R.string.no_connection,
										Toast.LENGTH_LONG);
								mLoadingFooter.setState(State.Idle);
								if (oprationType == OPERATION_GET_MORE) {
									curPageFriends_count -= pageDataNum;
								}
							}

							// The refresh spinner is stopped on both the success path and the
							// parse-error path.
							if (oprationType == OPERATION_REFRESH) {
								// 隐藏下拉刷新
								mPullToRefreshLayout.setRefreshComplete();
							}
						}

						@Override
						public void onFail(int Id,
								HttpClientKDCommonGetPacket packet,
								AbsException exception) {

							ToastUtils.showMessage(
									MelvenixApplication.getContext(),
									R.string.no_connection, Toast.LENGTH_LONG);
							mLoadingFooter.setState(State.Idle);
							if (oprationType == OPERATION_GET_MORE) {
								curPageFriends_count -= pageDataNum;
							}

							if (oprationType == OPERATION_REFRESH) {
								// 隐藏下拉刷新
								mPullToRefreshLayout.setRefreshComplete();
							}
						}
					});
		}
	}

	private void setHintHeaderState(boolean isVisable) {
		if (isVisable) {
			hintHeaderView.findViewById(R.id.colleague_hint_layout)
					.setVisibility(View.VISIBLE);
		} else {
			hintHeaderView.findViewById(R.id.colleague_hint_layout)
					.setVisibility(View.GONE);
		}

	}

	private void setGetMoreFooterState() {
		// A full page of 20 or more may mean more exist, so the footer returns to Idle after the
		// 3000 delay passed to LoadingFooter and scrolling can load again. A shorter page sets
		// TheEnd, which blocks get-more until the next load sets Loading.
		if (newUsers != null && newUsers.size() >= pageDataNum) {
			hideLoadingFooter();
		} else {
			endLoadingFooter();
		}
	}

	private void endLoadingFooter() {
		// 显示已经没有更多数据
		mLoadingFooter.setState(State.TheEnd);
	}

	private void hideLoadingFooter() {
		mLoadingFooter.setState(State.Idle, 3000);
	}

	@Override
	public void onRefresh() {

		// Pull-to-refresh restarts at offset 0, and a non-empty result replaces the whole list.
		loadLatestDatas(OPERATION_REFRESH);
	}
}
