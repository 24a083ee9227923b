/*
 * Lets the user pick a topic and returns it to the caller as a result extra under
 * GETTOPICS_RESULT_KEY, wrapped in # marks. On creation it shows topics cached in a local
 * database, then replaces them with default topics from the server and writes those back to the
 * database. Typing filters the current list in memory and shows a header row that offers the typed
 * text itself as a topic. The search button or the keyboard's search action clears the list and
 * queries the server page by page, and scrolling to the bottom fetches the next page. The fields
 * mDatas, temp and isCreate decide which list the adapter shows and which list a tapped row is
 * read from.
 */
package com.melvenix.android.ui.activity;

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
import com.melvenix.android.dao.TopicDaoHelper;
import com.melvenix.android.domain.Topic;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.localTask.GJBaseTaskPacket;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.status.StatusBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.TopicTimelineAdapter;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class GetTopicsTimelineActivity extends SwipeBackActivity implements AdapterView.OnItemClickListener, View.OnClickListener, TextView.OnEditorActionListener {

	/**
	 * Extra key under which the chosen topic text is returned with RESULT_OK.
	 */
	public static final String GETTOPICS_RESULT_KEY = "topic";

	private ListView mListView;

	/**
	 * Holds the cached topics, the default server topics, or the search pages added so far; the
	 * adapter shows it unless a local filter has swapped in temp.
	 */
	private List<Topic> mDatas;
	TopicTimelineAdapter adapter;
	/**
	 * Latest batch parsed from the server or read from the database; saveTopics writes whatever
	 * this field holds when its task runs.
	 */
	private List<Topic> newDatas;
	/**
	 * Result of the last local filter; set back to null when cached topics are reloaded, so clicks
	 * then read mDatas.
	 */
	private List<Topic> temp;
	private String content;
	private LoadingFooter mLoadingFooter;
	LayoutInflater inflate;
	/**
	 * Page size sent to the server; a reply shorter than this marks the last page.
	 */
	private int pageCount = 30;
	/**
	 * Next page to request, starting at 1; searchTopic resets it and each successful page raises
	 * it by one.
	 */
	private int page = 1;
	/**
	 * True while the list shows local data, so onItemClick reads temp; a server search sets it
	 * back to false.
	 */
	private boolean isCreate = false;
	private TopicDaoHelper mTrendDaoHelper;
	EditText txtSearch;
	private View headerView;
	private View headerSecondView;
	TextView tv_first;
	TextView searchBtn;// 搜索按钮

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Views must exist before initViewsValue starts the load, because that load sets the
		// footer state and refreshes the list.
		this.setContentView(R.layout.trend_timelines);
		initFindViews();
		initViewsValue();
		initViewsEvent();
		 
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(getString(R.string.topic_input));
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}

	public void initFindViews() {
		mListView = (ListView) findViewById(R.id.listView);

		LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headerView = inflate.inflate(R.layout.colleage_search_header, null);
		headerSecondView = inflate.inflate(R.layout.topic_view_header, null);
		txtSearch = (EditText) headerView.findViewById(R.id.txtSearchedit);
		searchBtn = (TextView) headerView.findViewById(R.id.searchBtn);
		tv_first = (TextView) headerSecondView.findViewById(R.id.name);
		// The suggestion row stays hidden until some text is typed.
		headerSecondView.findViewById(R.id.layout).setVisibility(View.GONE);
		// Both headers are added as not selectable, so they don't raise item clicks but still
		// shift row positions by two.
		mListView.addHeaderView(headerView, null, false);
		mListView.addHeaderView(headerSecondView, null, false);
		mLoadingFooter = new LoadingFooter(this);
		mListView.addFooterView(mLoadingFooter.getView());
		// Creates the adapter with an empty data list, after the headers and footer are added, as
		// older Android versions require before setting an adapter.
		notifyDataSetChanged();
		
		
	}

	public void initViewsValue() {
		// The helper must exist before initDatas, because the database task reads through it.
		mTrendDaoHelper = new TopicDaoHelper("");
		initDatas();
	}

	public void initViewsEvent() {
		mListView.setOnItemClickListener(this);
		// 输入框
		txtSearch.addTextChangedListener(mTextWatcher);
		txtSearch.setOnEditorActionListener(this);

		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				// 判断是否滚到最底部
				if (mLoadingFooter.getState() == LoadingFooter.State.Loading || mLoadingFooter.getState() == LoadingFooter.State.TheEnd) {
					return;
				}

				// Fires when the last visible row reaches the end; with two headers and one
				// footer, a total of 3 means no data rows, so nothing is fetched.
				if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != 0 && totalItemCount != mListView.getHeaderViewsCount() + mListView.getFooterViewsCount() && adapter != null && adapter.getCount() > 0) {

					// Uses the query last stored in content by typing or by the search button.
					getQueryFromServer(content);

				}
			}
		});

		searchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtils.hideInputManager(GetTopicsTimelineActivity.this);
				content = txtSearch.getText().toString();
				// Blank input is ignored.
				if (StringUtils.hasText(content)) {
					// 执行搜索
					searchTopic(content);
				}
			}
		});

		headerSecondView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// tv_first already holds the text wrapped as #text#, so it is returned as it is.
				content = tv_first.getText().toString();
				intent.putExtra(GETTOPICS_RESULT_KEY, content);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

	}

	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			// Every edit updates content, which later paging and searches use.
			content = s.toString();
			boolean isEmptyContent = false;
			if (!StringUtils.hasText(content)) {
				isEmptyContent = true;
			}

			// Setting the footer to TheEnd stops scroll-driven paging while results are local.
			mLoadingFooter.setState(LoadingFooter.State.TheEnd);// 不显示加载更多

			// 内容为空 显示本地搜索记录
			if (isEmptyContent) {
				isCreate = true;
				// 加载本地搜索记录 数据库
				getLocalsaveTopics(false);

				headerSecondView.findViewById(R.id.layout).setVisibility(View.GONE);
			} else {
				// 搜索
				searchBtn.setVisibility(View.VISIBLE);
				// Filters the current mDatas, then the header offers the raw text as a new topic.
				searchLocalData(content);
				tv_first.setText("#" + content + "#");
				headerSecondView.findViewById(R.id.layout).setVisibility(View.VISIBLE);
			}
		};
	};

	private void getQueryFromServer(String content) {
		mLoadingFooter.setState(LoadingFooter.State.Loading);

		isCreate = false;
		// Requests page number page holding pageCount topics for the query.
		HttpClientKDCommonGetPacket p = StatusBusinessPacket.searchTrends(content, 0, page, pageCount);
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(p, MelvenixApplication.getContext(), new GJHttpCallBack<HttpClientKDCommonGetPacket>() {

			@Override
			public void onSuccess(int Id, HttpClientKDCommonGetPacket packet) {
				HttpClientKDCommonGetPacket pp = packet;
				JSONArray jArray = pp.mJsonArray;

				try {
					newDatas = Topic.constructTopicList(jArray);

					// Example: 30 requested and 12 returned sets TheEnd; 30 returned sets Idle, so
					// the next scroll fetches the following page.
					page += 1;
					if (newDatas != null && newDatas.size() < pageCount) {
						mLoadingFooter.setState(LoadingFooter.State.TheEnd);
					} else {
						mLoadingFooter.setState(LoadingFooter.State.Idle, 3000);
					}

					// 添加数据
					if (mDatas == null) {
						// Created here if no load has set a list yet, so pages can be appended.
						mDatas = new ArrayList<Topic>();
					}
					if (newDatas != null) {
						mDatas.addAll(newDatas);
					}

					notifyDataSetChanged();

				} catch (WeiboException e) {

					mLoadingFooter.setState(LoadingFooter.State.TheEnd);
					ToastUtils.showMessage(GetTopicsTimelineActivity.this, getResources().getString(R.string.network_exception), Toast.LENGTH_LONG);
					e.printStackTrace();
				}

			}

			@Override
			public void onFail(int Id, HttpClientKDCommonGetPacket packet, AbsException exception) {
				mLoadingFooter.setState(LoadingFooter.State.TheEnd);

				ToastUtils.showMessage(GetTopicsTimelineActivity.this, getResources().getString(R.string.get_request_fail), Toast.LENGTH_LONG);
			}
		});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 选择话题后
		Intent intent = new Intent();
		String content;
		// Reads temp only in filter mode; position 2 with two headers maps to index 0.
		if (isCreate && temp != null) {
			content = temp.get(position - mListView.getHeaderViewsCount()).getName();
		} else {
			content = mDatas.get(position - mListView.getHeaderViewsCount()).getName();
		}
		intent.putExtra(GETTOPICS_RESULT_KEY, "#" + content + "#");
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * Runs only once, from notifyDataSetChanged, while no adapter exists.
	 */
	private void loadDatas() {

		adapter = new TopicTimelineAdapter(this);
		adapter.setList(mDatas);
		mListView.setAdapter(adapter);

	};

	/**
	 * Hands mDatas to the adapter, which replaces any filtered temp list on screen.
	 */
	public void notifyDataSetChanged() {
		if (adapter == null) {
			loadDatas();
		} else {
			adapter.setList(mDatas);
			adapter.notifyDataSetChanged();
		}
	}

	// 按下输入法的搜索键时从服务器搜索话题
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		content = txtSearch.getText().toString();
		// Every editor action is consumed by returning true, but only the search action starts a
		// search.
		switch (actionId) {

			case EditorInfo.IME_ACTION_SEARCH:
				searchTopic(content);
				break;

		}
		return true;
	}

	private void searchTopic(String content) {
		if (!StringUtils.hasText(content))
			return;

		// 先清空所有数据
		mDatas.clear();
		notifyDataSetChanged();

		page = 1;
		getQueryFromServer(content);
	}

	private void saveTopics() {
		// 先清空所有数据后更新
		GJBaseTaskPacket<Object> task = new GJBaseTaskPacket<Object>(null) {
			public void onSuccess(int Id, Object data) {
			}

			@Override
			public void onFail(int Id, Object data, AbsException exception) {
			}

			@Override
			public void doTask(Object data, Context context) throws AbsException {
				// Replaces the whole cache with the latest default topics.
				mTrendDaoHelper.deleteAll();
				mTrendDaoHelper.bulkInsert(newDatas);
			}
		};

		TaskManager.getInstance().getConcurrentEngineManager().putHttpEngine(task, getApplicationContext());
	}

	/**
	 * 从数据库读取本地保存的话题并刷新列表
	 * 
	 * @param isNeedRefresh 是否需要再从服务器刷新
	 */
	private void getLocalsaveTopics(final boolean isNeedRefresh) {
		mLoadingFooter.setState(LoadingFooter.State.Loading);

		GJBaseTaskPacket<Object> task = new GJBaseTaskPacket<Object>(null) {
			public void onSuccess(int Id, Object data) {
				// Clears the filter so clicks index into the freshly loaded mDatas.
				temp = null;
				notifyDataSetChanged();

				// A refresh is requested only from initDatas, when the activity is created.
				if (isNeedRefresh) {
					refresh();
				} else {
					mLoadingFooter.setState(LoadingFooter.State.TheEnd);
				}

			}

			@Override
			public void onFail(int Id, Object data, AbsException exception) {
				mLoadingFooter.setState(LoadingFooter.State.TheEnd);
			}

			@Override
			public void doTask(Object data, Context context) throws AbsException {
				// The cached list becomes the displayed list; onSuccess then refreshes the
				// adapter.
				newDatas = mTrendDaoHelper.queryAll();
				mDatas = newDatas;
			}
		};

		TaskManager.getInstance().getConcurrentEngineManager().putHttpEngine(task, getApplicationContext());
	}

	private void initDatas() {

		getLocalsaveTopics(true);

	}

	/**
	 * 从服务器加载默认话题
	 */
	private void refresh() {

		HttpClientKDCommonGetPacket p = StatusBusinessPacket.getDefaultTrends();
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(p, MelvenixApplication.getContext(), new GJHttpCallBack<HttpClientKDCommonGetPacket>() {

			@Override
			public void onSuccess(int Id, HttpClientKDCommonGetPacket packet) {
				HttpClientKDCommonGetPacket pp = packet;
				JSONArray jArray = pp.mJsonArray;
				// Default topics are not paged, so the footer ends whatever the reply holds.
				mLoadingFooter.setState(LoadingFooter.State.TheEnd);

				// A null array leaves the current list on screen.
				if (jArray != null) {
					try {
						newDatas = Topic.constructTopicList(jArray);
						mDatas = newDatas;
						notifyDataSetChanged();

						// 数据库保存该数据
						saveTopics();
					} catch (WeiboException e) {

						ToastUtils.showMessage(GetTopicsTimelineActivity.this, getResources().getString(R.string.network_exception), Toast.LENGTH_LONG);
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFail(int Id, HttpClientKDCommonGetPacket packet, AbsException exception) {
				mLoadingFooter.setState(LoadingFooter.State.TheEnd);

				ToastUtils.showMessage(GetTopicsTimelineActivity.this, getResources().getString(R.string.get_request_fail), Toast.LENGTH_LONG);
			}
		});

	}

	private void searchLocalData(String content) {

		// 本地查询
		temp = new ArrayList<Topic>();
		// With no data yet, the filter yields an empty list.
		if (mDatas != null) {
			for (Topic t : mDatas) {
				// Case-sensitive substring match: "An" matches "Android", but "an" does not.
				if (t.getName().indexOf(content) >= 0) {
					temp.add(t);
				}
			}
		}
		// 刷新adapter
		isCreate = true;
		if (adapter != null) {
			// Only the adapter's list changes; mDatas stays intact, so clearing the text can
			// restore the full list.
			adapter.setList(temp);
			adapter.notifyDataSetChanged();
		}

	}
}
