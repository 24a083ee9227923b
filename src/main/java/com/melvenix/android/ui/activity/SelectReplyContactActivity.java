/*
 * A contact picker that lists a group's members in an indexable list, with a search field, a
 * select-all toggle and a horizontal strip of chosen people, acting as the View half of a
 * presenter pair. onCreate reads mode flags from the intent and builds
 * SelectReplyContactPresenter. The new object is not stored, so it must hand itself back through
 * setPresenter before start() runs on mPresenter. The presenter owns the source, search and
 * selected lists, and the adapters here are bound to those same lists, so they re-render on notify
 * calls. Confirm clicks, item clicks and results from the add-person screen go to the presenter,
 * which decides whether to set a result and finish.
 */
package com.melvenix.android.ui.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvenix.android.dailog.MyDialogBase;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.PersonChooseAdapter;
import com.melvenix.android.ui.adapter.SelectedPersonAdapter;
import com.melvenix.android.ui.agvoice.Agora;
import com.melvenix.android.ui.view.IndexableListView;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AndroidUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.ParticipantCacheItem;
import com.dornemex.eas.eclite.message.AddGroupUserResponse;
import com.dornemex.eas.eclite.message.DelGroupUserRequest;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.PersonContactResultBackType;
import com.dornemex.eas.eclite.ui.PersonContactsSelectActivity;
import com.dornemex.eas.eclite.ui.async.AsynCallback;

import java.util.ArrayList;
import java.util.List;

public class SelectReplyContactActivity extends SwipeBackActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, SelectReplyContactContract.View {

	/**
	 * Group read by the local deletion helpers below; each returns at once while it is null.
	 */
	Group group;
	/** 确定状态下显示人数 */
	private int count = 0;
	GridView mGridView;
	HorizontalScrollView scrollView;

	/** 话题回复人员返回 */
	public static final String GETCONTACTLIST_TYPE_RESULT_KEY = "reply_contact_result";
	/**
	 * Select-all state; it changes only through toggleSelectAll, so the checkbox icon stays in
	 * step with it.
	 */
	private boolean mSelectAll = false;
	/**
	 * These lists are separate from the presenter's lists that the adapters show;
	 * setBtnFinishTextAndStatue counts from the selected and source lists here.
	 */
	private List<PersonDetail> selectedPersonDetails = new ArrayList<PersonDetail>();
	private List<PersonDetail> searchPersonDetails = new ArrayList<PersonDetail>();
	private List<PersonDetail> sourcePersonDetails = new ArrayList<PersonDetail>();
	// 是否为多选
	private boolean isMulti = true;
	// 是否从群设置中跳入群来群访主列表
	private boolean isFromChatSetting = false;
	// 是否从群设置中跳入群来群访主列表的删除成员的操作
	private boolean isFromChatSetting_DeleteMember = false;

	/**
	 * Intent extra keys; of these, onCreate reads only INTENT_FROM_CHATSETTING and
	 * INTENT_FROM_CHATSETTING_SHOWGROUPPARTICIPANT.
	 */
	public static final String INTENT_FROM_CHATSETTING = "intent_from_chatsetting";
	public static final String INTENT_FROM_CHATSETTING_DELETE_MEMBER = "intent_from_chatsetting_delete_member";
	public static final String INTENT_FROM_CHATSETTING_USERID = "intent_from_chatsetting_userid";
	public static final String INTENT_FROM_CHATSETTING_SHOWGROUPPARTICIPANT = "intent_from_chatsetting_showgroupparticitpan";
	private String userId;
	/** 表示是否是在是删除成员 用户退出群删除相应的后台 */
	private boolean isDeleteMember = false;
	private boolean isQuitGroup = false;
	public static final String AT_ALL = "at_all";
	private boolean isFromChatSetting_showGroupParticipants = false;

	/**
	 * Built on the first showLoadingDialog and dropped on close, so a later show builds a fresh
	 * dialog with its new message, while a dialog that still exists keeps its old message.
	 */
	private ProgressDialog loadingDialog = null;

	View headerView;
	View footerView;
	EditText txtSearch;
	Button btnFinish;
	PersonChooseAdapter mAdapter;
	SelectedPersonAdapter mSelectedAdapter;
	private LinearLayout ll_select_all;
	private IndexableListView mListView;
	private ImageView imSelectAll;
	private TextView tvSelectAll;
	private RelativeLayout person_select_bottom_layout;

	/** 是否不显示管理员 */
	private boolean isNotShowManagers = false;
	public static final String INTETN_MANAGERS_NUMBERS = "intent_managers_numbers";
	public static final String INTENT_ADD_MANAGER_RESULT = "intent_add_manager_result";
	// 是否不显示管理员
	public static final String INTENT_NOT_SHOW_MANAGERS = "intent_not_show_managers";

	/**
	 * Request codes for the person-select screen; onActivityResult acts only on these two.
	 */
	private int REQ_ADDPERSON = 11;
	private int REQ_CREATEGROUP = 12;

	private SelectReplyContactContract.Presenter mPresenter;

	public static final String INTENT_FROM_SELECTREPLYCONTACT_ADDGROUPUSER = "intent_from_selectReplyContact_addGroupUsers";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.all_contact_timeline);
		// Views are bound before the presenter starts, because the View callbacks it invokes touch
		// these fields.
		initFindViews();
		// 是否从群设置中跳入群来群访主列表
		isFromChatSetting_showGroupParticipants = getIntent()
				.getBooleanExtra(
						INTENT_FROM_CHATSETTING_SHOWGROUPPARTICIPANT, false);
		isNotShowManagers = getIntent().getBooleanExtra(
				INTENT_NOT_SHOW_MANAGERS, false);

		isFromChatSetting = getIntent().getBooleanExtra(
				INTENT_FROM_CHATSETTING, false);
		// The mode flags above are read first because loadDatas, reached through the presenter's
		// start, uses them to pick the list style.
		new SelectReplyContactPresenter(this, getIntent());
		mPresenter.start();
	}

	public void initFindViews() {
		scrollView = (HorizontalScrollView) findViewById(com.melvenix.lib.R.id.scrollView);
		btnFinish = (Button) findViewById(R.id.finish);
		mGridView = (GridView) findViewById(R.id.gridView_header);
		mListView = (IndexableListView) findViewById(R.id.nearest_listview);
		mListView.setFastScrollEnabled(true);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		headerView = inflater.inflate(R.layout.select_reply_header, null);
		// The header becomes row 0 of the list, so item positions are offset by the header count
		// in onItemClick.
		mListView.addHeaderView(headerView);
		txtSearch = (EditText) headerView.findViewById(R.id.txtSearchedit);
		txtSearch.setHint(getResources().getString(R.string.search));
		ll_select_all = (LinearLayout) headerView
				.findViewById(R.id.ll_select_all);
		imSelectAll = (ImageView) findViewById(R.id.im_select_all);
		tvSelectAll = (TextView) findViewById(R.id.txt_local);
		person_select_bottom_layout = (RelativeLayout) findViewById(R.id.bomm);
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar
				.setTopTitle(getResources().getString(R.string.choose_reply_peoples));// 选择回复人
		// The add button starts hidden; the presenter can reveal it through setRightBtnStatus.
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
		mTitleBar.setRightBtnText(getResources().getString(R.string.add));
		// 添加好友
		mTitleBar.setTopRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 判断是私聊 还是 群聊
				if (mPresenter.getGroup().groupType == 2) {
					gotoPersonSearchActivity(REQ_ADDPERSON);
				} else {
					gotoPersonSearchActivity(REQ_CREATEGROUP);
				}
			}
		});
	}

	@Override
	public void showLoadingDialog(String message) {
		if (loadingDialog == null) {
			loadingDialog = DialogFactory.getProgressDlg(this, message);
		}
		loadingDialog.show();
	}

	@Override
	public void closeLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			// Clearing the reference makes the next showLoadingDialog build a new dialog.
			loadingDialog = null;
		}
	}

	@Override
	public void setRightBtnStatus(int visibility) {
		// Does nothing while the title bar has not been created.
		if (mTitleBar != null)
			mTitleBar.setRightBtnStatus(visibility);
	}

	@Override
	public void finishActivity() {
		finish();
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void setLlSelectAllStatus(int visibility) {
		ll_select_all.setVisibility(visibility);
	}

	@Override
	public void setTopTitle(String title) {
		mTitleBar.setTopTitle(title);
	}

	@Override
	public void setConfirmBtnText(String text) {
		btnFinish.setText(text);
	}

	@Override
	public void setPersonSelectBottomLayoutStatus(int visibility) {
		person_select_bottom_layout.setVisibility(visibility);
	}

	@Override
	public void initViewsEvent() {
		btnFinish.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
		mGridView.setOnItemClickListener(this);
		imSelectAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The toggle runs first so mSelectAll already holds the new state when the branch
				// reads it.
				toggleSelectAll(!mSelectAll);
				if (mSelectAll == true) {
					// Clearing before adding from the source list keeps each person in the
					// selection only once.
					mPresenter.clearSelectedPersonDetails();
					mPresenter.addPersonDetailsFromSourcePersonDetails();
				} else {
					mPresenter.clearSelectedPersonDetails();
				}
				mAdapter.notifyDataSetChanged();
				// Resizes the selected-person strip to the new selection size.
				notifyChoosePersonDataSetChanged();
				mPresenter.setBtnFinishTextAndStatue();
			}
		});

		txtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The search results are cleared on every change so they never build up across
				// keystrokes.
				mPresenter.clearSearchPersonDetails();
				if (s.length() > 0) {
					mPresenter.searchPersonDetailsFilter(s);
					imSelectAll.setVisibility(View.INVISIBLE);
					tvSelectAll.setVisibility(View.INVISIBLE);
					// Select-all is hidden while filtering, since it works on the full source list
					// rather than the visible results.
					ll_select_all.setVisibility(View.GONE);
					mAdapter.setOriginalDatas(mPresenter.getSearchPersonDetails());
				} else {
					ll_select_all.setVisibility(View.VISIBLE);
					imSelectAll.setVisibility(View.VISIBLE);
					tvSelectAll.setVisibility(View.VISIBLE);
					// Empty text puts the full source list back in the adapter.
					mAdapter.setOriginalDatas(mPresenter.getSourcePersonDetails());
				}
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		loadDatas();
	}

	@Override
	public boolean isSelectAll() {
		return mSelectAll;
	}

	@Override
	public void setConfirmBtnEnabled(boolean enabled) {
		// Sets the background and text colour to match the enabled state, then the enabled flag
		// itself.
		if (enabled) {
			btnFinish.setBackgroundResource(R.drawable.login_bg_select);
			btnFinish.setTextColor(Color.WHITE);
		} else {
			btnFinish
					.setBackgroundResource(R.drawable.bg_btn_roundcorner_unclickable);
			btnFinish.setTextColor(getResources().getColor(
					R.color.btn_unclickable));
		}
		btnFinish.setEnabled(enabled);
	}

	private void loadDatas() {
		// The adapter shares the presenter's selected list, so check marks follow the selection
		// after a notify.
		mAdapter = new PersonChooseAdapter(SelectReplyContactActivity.this,
				mPresenter.getSourcePersonDetails(),
				mPresenter.getSelectedPersonDetails(), mPresenter.getGroup().groupId);
		mListView.setAdapter(mAdapter);
		// 是否是设置跳入
		if (isFromChatSetting || isFromChatSetting_showGroupParticipants
				|| isFromChatSetting_DeleteMember || isNotShowManagers) {
			// 去掉列表分割线
			mAdapter.setIsDividerListView(true);
			// Any of the four mode flags removes the list dividers.
			mListView.setDivider(null);
			mListView.setDividerHeight(0);
		}
		// 判断是否需要左侧的限制点击的按钮
		if (isFromChatSetting_showGroupParticipants) {
			// In the participants view the left selection control is hidden, because taps there
			// open a profile instead of selecting.
			mAdapter.setIsHideLeftBtn(true);
		} else {
			mAdapter.setIsHideLeftBtn(false);
		}
		loadPrivateUserHeaderView();
	}

	private void loadPrivateUserHeaderView() {
		// The strip adapter is bound to the same selected list as the main adapter.
		mSelectedAdapter = new SelectedPersonAdapter(
				SelectReplyContactActivity.this,
				mPresenter.getSelectedPersonDetails());
		mGridView.setAdapter(mSelectedAdapter);
	}

	// 切换全选选项
	@Override
	public void toggleSelectAll(boolean selectAll) {
		mSelectAll = selectAll;
		if (selectAll) {
			// Only the icon changes here; callers update the lists and the confirm button
			// themselves.
			imSelectAll.setImageResource(R.drawable.common_select_check);
		} else {
			imSelectAll.setImageResource(R.drawable.common_select_uncheck);
		}
	}

	@Override
	public void showToast(String message) {
		// Shown through ToastUtils; the two-argument overload uses Toast directly with the
		// caller's duration.
		ToastUtils.showMessage(this, message);
	}
	
	@Override
	public void showToast(String message, int duration) {
		Toast.makeText(SelectReplyContactActivity.this, message, duration)
		.show();
	}

	@Override
	public void setResultAndFinish(Intent intent) {
		// Returns RESULT_OK with the given intent to the caller before closing.
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void showMyDialog2Btn(String title, String text) {
		// Only the confirm button has a listener; confirming asks the presenter to delete the
		// members remotely.
		DialogFactory.showMyDialog2Btn(
				SelectReplyContactActivity.this,
				title,
				text,
				getResources().getString(R.string.cancel),
				null,
				getResources().getString(R.string.sure),
				new MyDialogBase.onBtnClickListener() {

					@Override
					public void onBtnClick(View view) {
							mPresenter.remoteDelGroupUser();
					}
				});
	}
	
	@Override
	public boolean isActivityFinishing() {
		return ActivityUtils.isActivityFinishing(this);
	}
	
	@Override
	public void startActivityAndFinish(Intent intent) {
		startActivity(intent);
		finish();
	}

	@Override
	public void adapterNotify() {
		// Guarded because mAdapter exists only after loadDatas has run.
		if(mAdapter!=null){
			mAdapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void SelectedAdapterNotify() {
		// Besides refreshing the strip, this resizes the grid to fit the new selection.
		if(mSelectedAdapter!=null){
			mSelectedAdapter.notifyDataSetChanged();
			notifyChoosePersonDataSetChanged();
		}
	}
	
	 public void notifyChoosePersonDataSetChanged() {
			// The grid is sized to hold exactly n columns. Width = n × dp(51) + dp(10); with 3
			// people that is about 153dp + 10dp = 163dp, while each column is 47dp plus 3dp of
			// spacing.
			ViewGroup.LayoutParams params = mGridView.getLayoutParams();
			params.width = mPresenter.getSelectedPersonDetails().size()
					* AndroidUtils.Screen.dp2pix(48.0f + 3.0f)
					+ AndroidUtils.Screen.dp2pix(10f);
			mGridView.setLayoutParams(params);
			mGridView.setNumColumns(mPresenter.getSelectedPersonDetails().size());
			mGridView.setColumnWidth(AndroidUtils.Screen.dp2pix(47f));// 设置列表项宽
			mGridView.setHorizontalSpacing(AndroidUtils.Screen.dp2pix(3f));// 设置列表项水平间距
			mGridView.setStretchMode(GridView.NO_STRETCH);
			// The scroll is posted 50 ms later so it runs after the new width has been laid out,
			// moving the strip right so the newest choice is visible.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					scrollView.arrowScroll(View.FOCUS_RIGHT);// 滚动
				}

			}, 50);
			// mSelectedAdapter must already exist here, so this is reached only after loadDatas.
			mSelectedAdapter.notifyDataSetChanged();
		}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.finish:
			mPresenter.confirmBtnClick();
			break;

		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		switch (parent.getId()) {
		case R.id.gridView_header:
			// Grid positions index the selected list directly; tapping a chosen person there
			// passes it to selectPerson.
			PersonDetail p = mPresenter.getSelectedPersonDetailsItem(position);
			if (p != null)
				mPresenter.selectPerson(p);
			break;
		case R.id.nearest_listview: // 搜索后添加好友
			// Taps on the search header row are ignored.
			if (v != headerView) {
				// The header count is passed so the presenter can map the list position, offset by
				// the header, to an entry in its list.
				int headerCount = mListView.getHeaderViewsCount();
				PersonDetail personDetail = mPresenter.getSearchPersonDetailsItem(position,
						headerCount);
				// Entries whose hasOpened is -1 ignore taps.
				if(personDetail != null
						&& personDetail.hasOpened != -1){
					// 在群设置里面进入到群成员的设置中
					if (isFromChatSetting_showGroupParticipants) {
						// 点击群成员item，进入个人信息界面
						ActivityIntentTools.gotoPersonInfoActivity(
								SelectReplyContactActivity.this, personDetail);
					} else {
						// 消息回复人员选择
						// 选择回复人可以选择全体人员
						if (isNotShowManagers) {
							// In manager mode a person already chosen goes through selectPerson,
							// while a new one goes through managersSelectPerson.
							if(mPresenter.isPersonIdInSelectPersonDetails(personDetail.id)){
								 mPresenter.selectPerson(personDetail);
							}else{
									mPresenter.managersSelectPerson(personDetail);
							}
						} else {
							mPresenter.selectPerson(personDetail);
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 设置确定状态下的选择人数
	 */
	private void setBtnFinishTextAndStatue() {
		// The count is the full source size under select-all, otherwise the selected size; a null
		// or empty list gives 0. For example, 8 source people with select-all shows start(8),
		// while no selection shows start(0) and disables the button.
		if (mSelectAll)
			count = sourcePersonDetails.size();
		else
			count = (selectedPersonDetails == null || selectedPersonDetails
					.size() == 0) ? 0 : selectedPersonDetails.size();
		// 从群设置跳转过来的不显示数字
		if (isFromChatSetting) {
			btnFinish.setText(getResources().getString(R.string.sure));// 确定
		} else if (isFromChatSetting_DeleteMember) {
			btnFinish.setText(getResources().getString(R.string.delete) + "("
					+ count + ")");// 删除
		} else {
			btnFinish.setText(getResources().getString(R.string.start) + "("
					+ count + ")");// 开始
		}
		if (count > 0) {
			btnFinish.setEnabled(true);

		} else {
			btnFinish.setEnabled(false);

		}
	}

	/**
	 * 删除群成员请求网络接口
	 * 
	 * @param persons
	 *            删除的List<PersonDetail>
	 */
	private void remoteDelGroupUser(final List<PersonDetail> persons,
			final boolean isDelGroup) {
		// Returns silently when the group or the list is null.
		if (group == null || persons == null)
			return;
		final List<String> delUserIds = new ArrayList<String>();
		for (PersonDetail person : persons) {
			delUserIds.add(person.id);
		}
		DelGroupUserRequest request = new DelGroupUserRequest();
		request.setGroupId(group.groupId);
		request.userIds.addAll(delUserIds);
		// The request is asynchronous; the callback below runs once the response arrives.
		NetInterface.doHttpRemote(SelectReplyContactActivity.this, request,
				new AddGroupUserResponse(), new AsynCallback<Response>() {

					@Override
					public void callback(Response response) {
						// On success the deletion is tracked, then one of two branches runs:
						// leaving the whole group, or removing single members.
						if (response.isSuccess()) {
							isDeleteMember = true;
							Toast.makeText(
									SelectReplyContactActivity.this,
									getResources().getString(
											R.string.delete_success),
									Toast.LENGTH_SHORT).show();
							TrackUtil.traceEvent(SelectReplyContactActivity.this,
									"session_settings_cutdownuser");
							// Leaving the group logs out of Agora for this group, deletes its
							// local chat records, and returns isQuitGroup to the caller.
							if (isDelGroup) {
								// 声网登出
								Agora.logout(group.groupId);
								// 删除数据库中有关有本群的聊天记录
								delGroupInDb(group.groupId);
								isQuitGroup = true;
								Intent intent = new Intent();
								intent.putExtra("isQuitGroup", true);
								setResult(RESULT_OK, intent);
								finish();
								TrackUtil
										.traceEvent(
												SelectReplyContactActivity.this,
												"session_settings_quit");

							} else {
								// Removes each deleted user from the cached participant list
								// before returning isDeleteMember.
								for (String userId : delUserIds) {
									delGroupUserInDb(userId);

								}
								ParticipantCacheItem
										.updateGroupParticipant(
												group.groupId,
												group.paticipant);
								Intent intent = new Intent();
								intent.putExtra("isDeleteMember", true);
								setResult(RESULT_OK, intent);
								finish();
								TrackUtil
										.traceEvent(
												SelectReplyContactActivity.this,
												"session_settings_cutdownuser");
							}
						} else {
							// On failure only a toast is shown and the screen stays open.
							Toast.makeText(
									SelectReplyContactActivity.this,
									getResources().getString(
											R.string.delete_fail),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * 从本地群成员中删除用户并更新缓存
	 * 
	 * @param userId 被删除的用户id
	 */
	private void delGroupUserInDb(String userId) {
		if (group == null)
			return;
		// Only the first matching participant is removed; the break also ends the for-each right
		// after the removal, which keeps the iterator from failing on the changed list.
		for (PersonDetail person : group.paticipant) {
			if (userId.equals(person.id)) {
				group.paticipant.remove(person);
				break;
			}
		}
		ParticipantCacheItem.updateGroupParticipant(group.groupId,
				group.paticipant);
	}

	/**
	 * 退出群时删除数据库中关于本群的聊天记录
	 * 
	 * @param groupId 群id
	 */
	private void delGroupInDb(String groupId) {
		// A null id deletes nothing.
		if (groupId == null)
			return;
		// Deletes the group's records through two XTMessageDataHelper instances, built with the
		// arguments 0 and 4.
		new XTMessageDataHelper(this, 0, null)
				.deleteByGroupId(groupId);
		new XTMessageDataHelper(this, 4, null)
				.deleteByGroupId(groupId);

	}

	@Override
	public void setPresenter(SelectReplyContactContract.Presenter presenter) {
		// The presenter's constructor must reach this before onCreate calls mPresenter.start().
		mPresenter = presenter;
	}

	/**
	 * 携带当前groupId，去选人 创建／添加
	 * 
	 * @param requestCode
	 */
	public void gotoPersonSearchActivity(int requestCode) {
		// Nothing opens until the presenter has a group.
		if (mPresenter.getGroup() == null) {
			return;
		}
		
		Intent intent = new Intent();
		intent.setClass(this, PersonContactsSelectActivity.class);
		// When the group has an id, its own isExtGroup decides the intent_extra_extfriend flag.
		if (mPresenter.getGroup().groupId != null) {
			if (mPresenter.getGroup().isExtGroup()) {
				intent.putExtra("intent_extra_extfriend",
						true);
			}
		} else {
			if (Group.isExtGroupByGroupId(mPresenter.getGroup().groupId)) {
				intent.putExtra("intent_extra_extfriend",
						true);
			}
		}
		intent.putExtra("intent_extra_groupid",
				mPresenter.getGroup().groupId);
		intent.putExtra("intent_extra_from_chatting", true);
		// REQ_ADDPERSON sends "add" and any other code sends "creates".
		intent.putExtra("grouplist",
				(requestCode == REQ_ADDPERSON ? "add" : "creates"));
		Bundle bundle = new Bundle();
		// Asks the picker to return the ids of the people chosen.
		PersonContactResultBackType type = new PersonContactResultBackType();
		type.setNeedSelectPersonId(true);
		bundle.putSerializable("personcontactselect_needresult_type", type);
		intent.putExtras(bundle);
		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 如果是新增人员或者新建群
		if (requestCode == REQ_ADDPERSON || requestCode == REQ_CREATEGROUP) {
			if (RESULT_OK == resultCode) {// 表示新增人员成功或者创建群成功
				mPresenter.reqAddPersonAndCreateGroup(requestCode, resultCode, data);
			}
		}
	}

}
