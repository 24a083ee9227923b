/*
 * Lets the user pick a sharing scope, made of a whole-company entry plus attendance groups loaded
 * from the server when the screen opens. The isFromWeibo intent flag switches between two modes.
 * In one, the user picks either the company or a single group, and the choice goes straight back
 * to the caller. In the other, the user ticks the company and up to three groups, which are posted
 * to the server through send and updateAttendance before returning. The picked group ids live in
 * selected, which is shared with GroupOptionAdapter, while isSelectedCompany tracks the company
 * row and the search box swaps the adapter's list for a filtered copy of groups.
 */
package com.melvenix.android.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvenix.android.domain.Attendance;
import com.melvenix.android.domain.Group;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.common.CommonBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity2;
import com.melvenix.android.ui.adapter.GroupOptionAdapter;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;

import java.util.ArrayList;

public class MobileSignScopeActivity extends SwipeBackActivity2 implements
		TextView.OnEditorActionListener {
	ListView lv_group;
	TextView tv_scope_group;
	EditText txtSearchedit;
	RelativeLayout scope_company;
	ImageView is_selected_company;

	int isSelect = 0;
	private ProgressDialog mProgressDialog;
	private GroupOptionAdapter mGoAdapter;
	/**
	 * Ids of the ticked groups; the adapter is given this same list reference, so its rows draw
	 * their ticks from it.
	 */
	private ArrayList<String> selected;
	private boolean isFromWeibo;
	/**
	 * True when the company row is ticked; a failed load, a parse error or an empty group list
	 * also set it to true.
	 */
	private boolean isSelectedCompany = false;

	private Attendance attendance = null;

	/**
	 * Groups from the server: the assigned ones without the "-1" entry, followed by the ungrouped
	 * ones. It stays null until a load succeeds, and search and submit rely on that.
	 */
	private ArrayList<Group> groups = null;
	private ArrayList<Group> searchResult;

	// return value
	private ArrayList<Group> selectedGroups = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.mobile_checkin_scope);
		// Read before initFindViews and initDatas, because both branch on it.
		isFromWeibo = getIntent().getBooleanExtra("isFromWeibo", false);

		this.initActionBar(this);

		// Views must be found first, because initViewsValue starts the load and updates
		// is_selected_company.
		this.initFindViews();
		this.initViewsValue();
		this.initViewsEvent();

	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(getString(R.string.share_range));
		mTitleBar.setRightBtnText(getString(R.string.sure));
		mTitleBar.setTitleBgColorAndStyle(R.color.guide_fc5, false, true);
		mTitleBar.setSystemStatusBg(this);
		mTitleBar.setTopRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In weibo mode the result is built here without a server call; otherwise send
				// posts the selection first.
				if (isFromWeibo) {
					if (selectedGroups == null)
						selectedGroups = new ArrayList<Group>();

					if (isSelectedCompany) {
						Group company = new Group();
						// The company pseudo-group gets an empty id here, whereas updateAttendance
						// gives it "-1".
						company.setId("");
						company.setName(getResources().getString(
								R.string.weibo_hall)); // 微博大厅
						selectedGroups.add(company);
					}

					// The result follows the order of selected; each id matches every group in
					// groups with that id.
					if (selected != null) {
						for (String id : selected) {
							for (Group g : groups) {
								if (id.equals(g.getId()))
									selectedGroups.add(g);
							}
						}
					}

					returnValue();
				} else {
					send();
				}
			}
		});
	}

	private void initFindViews() {
		txtSearchedit = (EditText) findViewById(R.id.txtSearchedit);
		lv_group = (ListView) findViewById(R.id.lv_group);
		TextView select_num_max_lable = (TextView) findViewById(R.id.select_num_max_lable);
		if (isFromWeibo) {
			// The three-group limit does not apply in weibo mode, so its label is hidden.
			select_num_max_lable.setVisibility(View.INVISIBLE);
		}
		tv_scope_group = (TextView) findViewById(R.id.tv_scope_group);
		scope_company = (RelativeLayout) findViewById(R.id.ll_scope_network);
		is_selected_company = (ImageView) findViewById(R.id.iv_scope_network);
	}

	private void initViewsValue() {
		txtSearchedit.setHint("");
		initDatas();
	}

	private void initViewsEvent() {
		scope_company.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// In weibo mode, tapping company always ticks it and clears any group picks; there
				// is no untick. Otherwise it toggles independently of the groups.
				if(isFromWeibo){
					isSelectedCompany  = true;
					is_selected_company.setImageResource(R.drawable.file_img_tick_down);
					if (selected != null) {
						selected.clear();
					}
					if (mGoAdapter != null) {
						mGoAdapter.selected = selected;
					}
					notifyDataSetChanged();
				}else{
					if (isSelectedCompany) {
						isSelectedCompany = false;
						is_selected_company
								.setImageResource(R.drawable.file_img_tick_normal);
					} else {
						isSelectedCompany = true;
						is_selected_company
								.setImageResource(R.drawable.file_img_tick_down);
					}
				}
			}
		});
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mGoAdapter != null) {
					// The position indexes the adapter's current list, which may be the search
					// result rather than groups.
					String group_id = mGoAdapter.groups.get(position).getId();
					if (selected == null) {
						selected = new ArrayList<String>();
					}

					// Single choice: picking a group unticks company and replaces whatever was
					// selected.
					if (isFromWeibo) {
						isSelectedCompany = false;
						is_selected_company
								.setImageResource(R.drawable.file_img_tick_normal);
						selected.clear();
						selected.add(group_id);
					} else {
						// Tapping toggles a group, capped at three. With ids [3,7,9], tapping a
						// fourth shows the toast and changes nothing, while tapping 7 removes it
						// and frees a slot; the company row does not count toward the three.
						if (selected.contains(group_id)) {
							selected.remove(group_id);
						} else {
							if (selected.size()<3) {
				                selected.add(group_id);
			                }else {
			                	ToastUtils.showMessage(MobileSignScopeActivity.this, getResources().getString(R.string.three_groups), 1);
			                }
						}
					}

					mGoAdapter.selected = selected;
					notifyDataSetChanged();
				}
			}
		});
		txtSearchedit.addTextChangedListener(mTextWatcher);
		txtSearchedit.setOnEditorActionListener(this);
	}

	private void returnValue() {
		Intent intent = new Intent();
		intent.putExtra("selectedGroups", selectedGroups);
		// The caller reads result code 32 and the "selectedGroups" list of Group.
		setResult(32, intent);
		finish();
	}

	private void initDatas() {
		// Weibo mode starts with company ticked before any data arrives.
		if (isFromWeibo) {
			isSelectedCompany = true;
			is_selected_company.setImageResource(R.drawable.file_img_tick_down);
		}

		try {
			updateMessages();
		} catch (Exception e) {

		}

	}

	private void updateMessages() {
		mProgressDialog = new ProgressDialog(MobileSignScopeActivity.this);
		mProgressDialog.setMessage(getResources()
				.getString(R.string.getting_wait));
		mProgressDialog.setCanceledOnTouchOutside(false);
		// Outside touches cannot cancel the dialog; both callbacks dismiss it.
		mProgressDialog.show();
		HttpClientKDCommonGetPacket packet = CommonBusinessPacket
				.getAttendanceGroup();
		HttpManager.getInstance().getConcurrentEngineManager()
				.putHttpEngine(packet, this, new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
					@Override
					public void onSuccess(int Id, HttpClientKDCommonGetPacket packet) {
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						try {
							attendance = new Attendance(packet.mJsonObject);
							groups = attendance.getGroups();
							Group company = null;
							// Each group returned by the server starts ticked, except id "-1",
							// which stands for the company. It is removed from the list and shown
							// through the company tick instead. For example, [-1, 7, 9] gives
							// selected [7, 9], company ticked and the list [7, 9].
							if(groups != null && (groups.size() > 0)) {
								for (Group g : groups) {
									if(selected == null) {
										selected = new ArrayList<String>();
									}
									if (g != null) {
										String id = g.getId();
										if (id.equals("-1")) {
											isSelectedCompany = true;
											company = g;
										} else {
											selected.add(id);
										}
									}
								}
								
								if (isSelectedCompany && company != null)
									groups.remove(company);
							}else {
									// No assigned groups means the scope defaults to company.
									isSelectedCompany = true;
							}
							// Ungrouped entries go after the assigned ones and are not added to
							// selected, so they appear unticked.
							groups.addAll(attendance.getUnGroups());

							if (mGoAdapter == null) {
								// Weibo mode discards the server's preselection and keeps only
								// company ticked.
								if (isFromWeibo) {
									if(selected == null){
										selected = new ArrayList<String>();
									}
									selected.clear();
									isSelectedCompany = true;
								}
								mGoAdapter = new GroupOptionAdapter(MobileSignScopeActivity.this, groups,
										selected);
								lv_group.setAdapter(mGoAdapter);
								
							} else {
								mGoAdapter.groups = groups;
								mGoAdapter.selected = selected;
								notifyDataSetChanged();
							}
							if (isSelectedCompany) {
								is_selected_company.setImageResource(R.drawable.file_img_tick_down);
							} else {
								is_selected_company.setImageResource(R.drawable.file_img_tick_normal);
							}
						} catch (WeiboException e) {

							// A response that fails to parse falls back to company and shows the
							// timeout message.
							isSelectedCompany = true;
							ToastUtils.showMessage(MobileSignScopeActivity.this,
									getString(R.string.conn_timeout), 0);
						}
					}

					@Override
					public void onFail(int Id, HttpClientKDCommonGetPacket packet, AbsException exception) {
						if (mProgressDialog != null && mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						isSelectedCompany = true;
						// attendance is non-null only if an earlier response parsed, so its error
						// message is shown in that case; otherwise the timeout text is shown.
						if (attendance != null) {
							ToastUtils.showMessage(MobileSignScopeActivity.this,
									attendance.getErrorMessage(), 0);
						} else {
							ToastUtils.showMessage(MobileSignScopeActivity.this,
									getString(R.string.conn_timeout), 0);
						}
						notifyDataSetChanged();
					}
				});

	}

	private void notifyDataSetChanged() {
		if (mGoAdapter != null)
			mGoAdapter.notifyDataSetChanged();
	}

	/**
	 * Empty text restores the full list and any other text filters it; nothing happens until
	 * groups has loaded.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String input = s.toString();
			boolean isEmptyContent = Utils.isEmptyString(input);
			if (groups != null) {
				if (isEmptyContent) {
					mGoAdapter.groups = groups;
					mGoAdapter.selected = selected;
					notifyDataSetChanged();
				} else {
					groupSearch(input);
				}
			}
		}
	};

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		String content = txtSearchedit.getText().toString();
		// Both the IME search action and the enter key filter the list. For the enter key this
		// runs only on ACTION_UP, so one press searches once. Returning true consumes every editor
		// action.
		switch (actionId) {
		case EditorInfo.IME_ACTION_SEARCH:// "search" action
			if (!Utils.isEmptyString(content)) {
				ActivityUtils.hideInputManager(MobileSignScopeActivity.this);
				groupSearch(content);
			}
			break;

		case EditorInfo.IME_ACTION_UNSPECIFIED: // Right Bottom Key
			if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED) {
				if (event.getAction() == KeyEvent.ACTION_UP) {
					if (!Utils.isEmptyString(content)) {
						ActivityUtils
								.hideInputManager(MobileSignScopeActivity.this);
						groupSearch(content);
					}
				}
			}
			break;
		}
		return true;
	}

	/**
	 * Matching is a case-sensitive substring test on names, so "Sa" matches "Sales" but not
	 * "sales". The result holds the same Group objects, so the ticks in selected still apply to
	 * them.
	 */
	private void groupSearch(String key) {
		if (groups != null) {
			if (StringUtils.hasText(key)) {
				searchResult = new ArrayList<Group>();

				for (Group group : groups) {
					if (group.getName().indexOf(key) > -1)
						searchResult.add(group);
				}

				mGoAdapter.groups = searchResult;
				mGoAdapter.selected = selected;
			} else {
				mGoAdapter.groups = groups;
				mGoAdapter.selected = selected;
			}
			notifyDataSetChanged();
		}
	}

	/**
	 * Posts the comma-joined ids. On success it builds the result with a "-1" company entry first,
	 * then the selected groups, and finishes. On failure it shows a toast and the screen stays
	 * open.
	 */
	private void updateAttendance(String content) {
		mProgressDialog = new ProgressDialog(MobileSignScopeActivity.this);
		mProgressDialog.setMessage(getResources().getString(
				R.string.commiting_wait));
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.show();
		HttpClientKDCommonPostPacket packet = CommonBusinessPacket
				.updateAttendanceGroup(content);
		
		HttpManager.getInstance().getConcurrentEngineManager()
		.putHttpEngine(packet, this, new GJHttpCallBack<HttpClientKDCommonPostPacket>() {

				@Override
				public void onSuccess(int Id, HttpClientKDCommonPostPacket packet) {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					if (selectedGroups == null)
						selectedGroups = new ArrayList<Group>();

					if (isSelectedCompany) {
						Group company = new Group();
						company.setId("-1");
						company.setName(getResources().getString(
								R.string.weibo_hall)); // 微博大厅
						selectedGroups.add(company);
					}

					if (selected != null) {
						for (String id : selected) {
							for (Group g : groups) {
								if (id.equals(g.getId()))
									selectedGroups.add(g);
							}
						}
					}

					returnValue();
				}

				@Override
				public void onFail(int Id, HttpClientKDCommonPostPacket packet, AbsException exception) {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					ToastUtils.showMessage(MobileSignScopeActivity.this,
							getString(R.string.conn_timeout), 0);
				}
			});
	}

	/**
	 * Builds "-1," when company is ticked, then each id followed by a comma, and strips the last
	 * comma. For example, company ticked and [7, 9] gives "-1,7,9".
	 */
	private void send() {
		final StringBuffer sb = new StringBuffer();
		if (isSelectedCompany) {
			sb.append("-1,");
		}

		if (selected != null && selected.size() > 0) {
			for (String text : selected) {
				sb.append(text);
				sb.append(",");
			}
		}

		if (sb.length() >= 1) {
			sb.deleteCharAt(sb.length() - 1);
			updateAttendance(sb.toString());
		} else {
			// With nothing chosen, the request falls back to "-1". isSelectedCompany is set before
			// the dialog so that the result built after a successful post includes the company
			// entry.
			sb.append("-1");
			isSelectedCompany = true;

			android.app.AlertDialog.Builder no_share = new AlertDialog.Builder(
					this)
					.setMessage(
							"无发送范围，将默认发微博大厅")
					.setPositiveButton(
							getResources().getString(R.string.sure),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									dialog.dismiss();
									updateAttendance(sb.toString());
								}
							})
					.setNeutralButton(
							getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int whichButton) {
									dialog.dismiss();
								}
							});
			no_share.create().show();
		}

	}

}
