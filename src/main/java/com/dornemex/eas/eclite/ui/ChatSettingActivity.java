/*
 * Drives the settings screen for one chat: either a multi-person group (groupType 2), or a
 * one-on-one chat wrapped in a Group built locally. onCreate resolves the Group from Cache and
 * initUI wires the rows and a participant grid. Each action then sends a request through
 * NetInterface, and its callback updates the shared group field, the caches and the views.
 * Sub-screens are started for result, and onActivityResult dispatches their outcomes by request
 * code. Flags gathered during the visit (mark read, clear, quit, search type) go back to the
 * caller in finish(), and group-change bus events arrive only between onResume and onPause.
 */
package com.dornemex.eas.eclite.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.data.GroupChangeEvent;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.SelectReplyContactActivity;
import com.melvenix.android.ui.agvoice.Agora;
import com.melvenix.android.ui.fragment.XTUserInfoFragmentActivity;
import com.melvenix.android.ui.view.BadgeView;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.cache.ParticipantCacheItem;
import com.dornemex.eas.eclite.controller.HeaderController;
import com.dornemex.eas.eclite.message.AddGroupUserRequest;
import com.dornemex.eas.eclite.message.AddGroupUserResponse;
import com.dornemex.eas.eclite.message.CreateGroupRequest;
import com.dornemex.eas.eclite.message.CreateGroupResponse;
import com.dornemex.eas.eclite.message.DelGroupRecordRequest;
import com.dornemex.eas.eclite.message.DelGroupRecordResponse;
import com.dornemex.eas.eclite.message.DelGroupUserRequest;
import com.dornemex.eas.eclite.message.DelGroupUserResponse;
import com.dornemex.eas.eclite.message.GroupMarkAllAsReadRequest;
import com.dornemex.eas.eclite.message.GroupMarkAllAsReadResponse;
import com.dornemex.eas.eclite.message.ToggleCollectRequest;
import com.dornemex.eas.eclite.message.ToggleCollectResponse;
import com.dornemex.eas.eclite.message.TogglePushRequest;
import com.dornemex.eas.eclite.message.TogglePushResponse;
import com.dornemex.eas.eclite.message.TransferManagerRequest;
import com.dornemex.eas.eclite.message.TransferManagerResponse;
import com.dornemex.eas.eclite.message.UpdateGroupNameRequest;
import com.dornemex.eas.eclite.message.UpdateGroupNameResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.shell.module.ShellSPConfigModule;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * State lives in the group field and the adapter; most handlers below update both and then refresh
 * the title count and the member count view.
 */
public class ChatSettingActivity extends SwipeBackActivity {

	/**
	 * Request codes for startActivityForResult. REQ_ADDPERSON and REQ_CREATEGROUP share one branch
	 * in onActivityResult, which picks the server call by which code came back.
	 */
	public static final int REQ_ADDPERSON = 2;
	public static final int REQ_CREATEGROUP = 1;
	public static final int REQ_EDIT_GROUP_NAME = 3;
	public static final int REQ_CHATFILES = 4;

	/**
	 * Further request codes, held as instance fields; their values must stay distinct from the
	 * four above because onActivityResult tests all of them in one else-if chain.
	 */
	public int GOTO_CHANGE_MANAGER_REQUEST_CODE = 111;
	public int GOTO_DELETE_GROUP_PARTICIPANT = 112;
	public int GOTO_SHOW_ALL_GROUP_PARTICIPANT = 113;

	GridView participantView;
	LinearLayout ll_change_manager;
	LinearLayout ll_groupAllParticipants;
	TextView tv_participant_num;
	ParticipantAdapter participantAdapter;
	/**
	 * The chat being configured. It is replaced after group creation, a cache reload or a manager
	 * change, and the adapter reads it while drawing, so it must be set before initUI runs.
	 */
	Group group;

	/**
	 * Sentinel ids for the placeholder grid cells that act as add and remove buttons; getView and
	 * the item click listener recognise those cells only by these ids, so no real user id may
	 * equal them.
	 */
	private final static String ADD = "+add";
	private final static String DEL = "-del";
	/**
	 * Peer user id from the launch intent; used to build a one-on-one group in onCreate and passed
	 * on to the member pickers.
	 */
	String userId = "";

	/**
	 * Outcome flags returned to the caller by finish(); each is set only after the matching server
	 * call succeeds.
	 */
	boolean isMarkAllAsRead = false;
	boolean isDeleteAll = false;
	/**
	 * True when the screen was opened to rename the group at once; the screen then closes once the
	 * rename reply arrives or the rename screen is cancelled.
	 */
	private boolean isSetName = false;

	/**
	 * Opens the rename screen from the group name row, which initUI shows only for groupType 2.
	 */
	private View.OnClickListener groupNameContainerOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			gotoGroupNameModifyActivity();
		}
	};

	/**
	 * Handles the per-member delete buttons of delete mode. getView stores the member id in the
	 * button tag and clears it otherwise, so the instanceof check ignores untagged buttons.
	 */
	private View.OnClickListener deleteBtnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Object userid = v.getTag();
			if (userid instanceof String) {
				// The person is looked up only to put the name into the confirmation text; with no
				// cached person the tap does nothing.
				PersonDetail person = Cache.getPersonDetail((String) userid);
				if (person != null) {
					DialogFactory.showAlert(ChatSettingActivity.this,
							getResources().getString(
									R.string.dialog_message, person.name),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// false means remove that member only; the callback then takes
									// the member-removal path unless the id is the current user's.
									remoteDelGroupUser((String) userid, false);
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
				}
			}
		}
	};

	/**
	 * Routes grid taps: the ADD cell adds members or starts a new group, the DEL cell opens the
	 * member picker in delete mode, and any other cell opens that member's profile.
	 */
	private AdapterView.OnItemClickListener participantListViewOnItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
								long id) {
			PersonDetail person = (PersonDetail) participantAdapter
					.getItem(position);
			if (person != null) {
				if (ADD.equals(person.id)) {

					// groupType 2 takes new members directly; any other chat becomes a new group
					// made of its members plus the picks, handled under REQ_CREATEGROUP in
					// onActivityResult.
					if (group.groupType == 2) {
						gotoPersonSearchActivity(REQ_ADDPERSON);
					} else {
						gotoPersonSearchActivity(REQ_CREATEGROUP);
					}

				} else if (DEL.equals(person.id)) {

					Intent intent = new Intent();
					intent.setClass(ChatSettingActivity.this, SelectReplyContactActivity.class);
					// The picker removes members itself and reports back under
					// GOTO_DELETE_GROUP_PARTICIPANT with isQuitGroup or isDeleteMember.
					intent.putExtra("intent_from_chatsetting_delete_member", true);
					intent.putExtra("groupId", group.groupId);
					intent.putExtra("intent_from_chatsetting_userid", userId);
					startActivityForResult(intent, GOTO_DELETE_GROUP_PARTICIPANT);

				} else {
					gotoPersonInfoActivity(person.id, person);
				}
			}
		}
	};

	/**
	 * Leaves the local delete mode: rebuilds the capped member list and puts the add and remove
	 * cells back. Outside delete mode a tap does nothing.
	 */
	private View.OnClickListener chatSettingLR = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (participantAdapter.isDelete()) {
				participantAdapter.setDelete(false);
				participantAdapter.init(subParticipant(group, group.paticipant));
				addControlBtn();
			}
		}
	};

	private View.OnClickListener logoutGroup = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DialogFactory.showAlert(ChatSettingActivity.this, getResources()
					.getString(R.string.quite_chat),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Leaving is sent as a removal of the current user; the true flag
							// makes the callback take the quit path.
							remoteDelGroupUser(Me.get().id, true);
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		}
	};

	private View.OnClickListener groupMaskAsReaded = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			remoteMarkAllAsRead();
		}
	};

	private View.OnClickListener delAllRecord = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clearing history is confirmed first; only the positive button sends the request.
			DialogFactory.showAlert(ChatSettingActivity.this, getResources()
					.getString(R.string.clear_chat_msg),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							remoteDelRecord();
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		}
	};

	private View.OnClickListener togglePush = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			remoteTogglePush();
		}
	};
	private View.OnClickListener createGroup = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			gotoPersonSearchActivity(REQ_CREATEGROUP);
		}
	};

	/**
	 * Appends the ADD placeholder, plus DEL when the current user manages the group, at the end of
	 * the grid. Callers rebuild the list with init first; otherwise the cells would be appended
	 * twice.
	 */
	private void addControlBtn() {

		PersonDetail person = new PersonDetail();
		person.name = "";
		person.id = ADD;
		participantAdapter.addItem(person);

		if (group.isGroupManagerIsMe()) {

			PersonDetail person1 = new PersonDetail();
			person1.name = "";
			person1.id = DEL;
			participantAdapter.addItem(person1);

		}

	}

	/**
	 * Used for chats that are not groupType 2: only the ADD cell, with no remove cell.
	 */
	private void addBtn() {
		PersonDetail person = new PersonDetail();
		person.name = "";
		person.id = ADD;
		participantAdapter.addItem(person);
	}

	/**
	 * Applies a successful add locally: appends each cached PersonDetail to the group, saves the
	 * list through ParticipantCacheItem, rebuilds the grid and updates both counts. Counts use
	 * size() + 1 to include the current user, e.g. three listed members give a count of 4.
	 */
	private void addGroupUserInDb(String[] personId) {
		for (int i = 0; i < personId.length; i++) {
			PersonDetail person = Cache.getPersonDetail(personId[i]);
			group.paticipant.add(person);
		}
		ParticipantCacheItem.updateGroupParticipant(group.groupId,
				group.paticipant);

		if (participantAdapter != null) {
			participantAdapter
					.init(subParticipant(group, group.paticipant));
			// In delete mode the control cells stay off the grid.
			if (!participantAdapter.isDelete()) {
				addControlBtn();
			}
		}
		mTitleBar.setTopTitle(getResources()
				.getString(R.string.chatinfo_count_title, group.paticipant.size() + 1));
		tv_participant_num.setText((group.paticipant.size() + 1) + AndroidUtils.s(R.string.person));
	}

	/**
	 * Deletes the stored messages of the group through XTMessageDataHelper; used when a group
	 * can't be loaded and after leaving it.
	 */
	private void delGroupInDb(String groupId) {
		XTMessageDataHelper helper = new XTMessageDataHelper(this, 0, null);
		helper.deleteByGroupId(groupId);
	}

	/**
	 * Drops one member locally after the server confirms, persists the list and redraws the grid
	 * and the title count.
	 */
	private void delGroupUserInDb(String userId) {
		if (group != null) {
			for (PersonDetail person : group.paticipant) {
				if (userId.equals(person.id)) {
					// The break right after remove is needed: continuing a for-each over a
					// java.util list after a structural removal makes its iterator fail.
					group.paticipant.remove(person);
					break;
				}
			}
			ParticipantCacheItem.updateGroupParticipant(group.groupId,
					group.paticipant);
			if (participantAdapter != null) {
				// This rebuild passes the full participant list to init, not the
				// subParticipant-capped one.
				participantAdapter.init(group.paticipant);
				if (!participantAdapter.isDelete()) {
					addControlBtn();
				}
			}
			mTitleBar.setTopTitle(getResources().getString(R.string.chatinfo_count_title, group.paticipant.size() + 1));
		}
	}

	/**
	 * Sets RESULT_OK with the gathered flags so the caller can refresh; groupId is left out when
	 * no group was loaded. Paths that need a different result call super.finish() directly to
	 * bypass this.
	 */
	@Override
	public void finish() {
		Intent intent = new Intent();
		if (group != null) {
			intent.putExtra("groupId", group.groupId);
		}
		intent.putExtra("MarkAllAsRead", isMarkAllAsRead);
		intent.putExtra("DeleteAll", isDeleteAll);
		intent.putExtra("QuitGroup", isQuitGroup);
		intent.putExtra("SearchType", mSearchType);
		setResult(RESULT_OK, intent);
		super.finish();
		overridePendingTransition(com.dornemex.eas.eclite.ui.R.anim.in_from_left, com.dornemex.eas.eclite.ui.R.anim.out_to_right);
	}

	/**
	 * Opens the rename screen with the current name; its answer returns under REQ_EDIT_GROUP_NAME.
	 */
	public void gotoGroupNameModifyActivity() {
		Intent intent = new Intent();
		intent.putExtra("groupname", group.groupName);

		intent.setClass(this, ChatSettingGroupNameModifyActivity.class);
		this.startActivityForResult(intent, REQ_EDIT_GROUP_NAME);
		overridePendingTransition(com.dornemex.eas.eclite.ui.R.anim.in_from_right, com.dornemex.eas.eclite.ui.R.anim.out_to_left);
	}

	/**
	 * Opens a member's profile. The tap is ignored when the id is blank, the header is null, the
	 * id starts with XT- or EXT_, or a PersonDetail has hasOpened below zero. Both trace events
	 * are logged only when the profile actually opens.
	 */
	private void gotoPersonInfoActivity(String id, HeaderController.Header header) {
		if (StringUtils.isBlank(id)) return;
		if (header == null) return;
		if (id.startsWith("XT-")||id.startsWith("EXT_")) return;
		if (header instanceof PersonDetail && ((PersonDetail)header).hasOpened < 0) return;
		Intent intent = new Intent();
		intent.setClass(this, XTUserInfoFragmentActivity.class);
		intent.putExtra("userId", id);
		intent.putExtra("header", header);
		startActivity(intent);
		overridePendingTransition(com.dornemex.eas.eclite.ui.R.anim.in_from_right, com.dornemex.eas.eclite.ui.R.anim.out_to_left);
		TrackUtil.traceEvent(this, "contact_personinfo");
		TrackUtil.traceEvent(this, "contact_total");
	}

	public void gotoPersonSearchActivity(int requestCode) {
		Intent intent = new Intent();
		intent.setClass(this, PersonContactsSelectActivity.class);
		// The picker receives "add" for REQ_ADDPERSON and "creates" for any other code; the same
		// code then comes back to onActivityResult.
		intent.putExtra("grouplist", requestCode == REQ_ADDPERSON ? "add"
				: "creates");
		this.startActivityForResult(intent, requestCode);
		overridePendingTransition(com.dornemex.eas.eclite.ui.R.anim.in_from_right, com.dornemex.eas.eclite.ui.R.anim.out_to_left);
	}

	/**
	 * Draws the push toggle from group.isEnablePush(); called during setup and after each
	 * successful toggle.
	 */
	private void initPushText() {
		if (group.isEnablePush()) {
			((ImageView) findViewById(R.id.enable_push_icon))
					.setImageResource(com.dornemex.eas.eclite.ui.R.drawable.check_on);
		} else {
			((ImageView) findViewById(R.id.enable_push_icon))
					.setImageResource(com.dornemex.eas.eclite.ui.R.drawable.check_off);
		}
	}

	/**
	 * Same for the collect toggle, with the state passed in by the caller.
	 */
	private void initCollectText(boolean isCollect) {
		if (isCollect) {
			((ImageView) findViewById(R.id.enable_collect_icon))
					.setImageResource(com.dornemex.eas.eclite.ui.R.drawable.check_on);
		} else {
			((ImageView) findViewById(R.id.enable_collect_icon))
					.setImageResource(com.dornemex.eas.eclite.ui.R.drawable.check_off);
		}
	}

	/**
	 * Builds the screen for the current group. It runs again after a new group is created, so both
	 * branches set visibility explicitly. The adapter receives the full list and caps it itself
	 * through subParticipant.
	 */
	private void initUI() {
		findViewById(R.id.groupParticipantView).setVisibility(View.VISIBLE);
		participantView = (GridView) findViewById(R.id.groupParticipantView);
		participantAdapter = new ParticipantAdapter(group.paticipant);
		participantView.setAdapter(participantAdapter);
		participantView.setOnItemClickListener(participantListViewOnItemClick);
		findViewById(R.id.chatSettingLR).setOnClickListener(chatSettingLR);
		findViewById(R.id.chatSettingLS).setOnClickListener(chatSettingLR);

		ll_change_manager = (LinearLayout) findViewById(R.id.ll_change_manager);
		ll_change_manager.setOnClickListener(onItemSearchClick);

		ll_groupAllParticipants = (LinearLayout) findViewById(R.id.ll_groupAllParticipants);
		ll_groupAllParticipants.setOnClickListener(onItemSearchClick);
		tv_participant_num = (TextView) findViewById(R.id.tv_participant_num);

		// Only multi-person groups get the name row, the remove cell for managers and the quit
		// button.
		if (group != null && group.groupType == 2) {
			View groupNameContainer = findViewById(R.id.groupNameContainer);
			groupNameContainer.setVisibility(View.VISIBLE);
			((TextView) (findViewById(R.id.groupName_editor))).setText(group.groupName);
			groupNameContainer.setOnClickListener(groupNameContainerOnClickListener);

			addControlBtn();
			findViewById(R.id.logoutGroup).setOnClickListener(logoutGroup);

			if (group.paticipant != null && group.paticipant.size() == 1 && group.paticipant.get(0).id.equals(Me.get().id))//仅剩自己一个人的时候，人数--。问题还存在，尽量不出现仅剩自己的情况。
			{
				// A lone listed member who is the current user is counted once, giving 1 rather
				// than 2.
				mTitleBar.setTopTitle(getResources().getString(R.string.chatinfo_count_title, group.paticipant.size()));
			} else {
				// Otherwise the current user is added to the listed members, e.g. four listed
				// members give 5.
				mTitleBar.setTopTitle(getResources().getString(R.string.chatinfo_count_title, group.paticipant.size() + 1));
			}
		} else {
			addBtn();
			findViewById(R.id.groupNameContainer).setVisibility(View.GONE);
			findViewById(R.id.logoutGroup).setVisibility(View.GONE);
			// Non-group chats show the title without a count.
			mTitleBar.setTopTitle(getResources().getString(R.string.chatinfo_title, ""));
		}

		// Server actions need a groupId; the Group that onCreate builds from a single contact sets
		// none there, so for it these rows stay hidden or unwired.
		if (group != null && group.groupId != null) {
			View maskAsReaded = findViewById(R.id.groupMaskAsReaded);
			// The mark-as-read row gets a listener but is kept hidden.
			maskAsReaded.setVisibility(View.GONE);
			maskAsReaded.setOnClickListener(groupMaskAsReaded);

			View delAllRecord = findViewById(R.id.delGroupRecord);
			delAllRecord.setVisibility(View.VISIBLE);
			delAllRecord.setOnClickListener(this.delAllRecord);

			initPushText();
			findViewById(R.id.enable_push).setOnClickListener(togglePush);
			// Only the manager sees the row to hand over management.
			if (group.isGroupManagerIsMe()) {
				ll_change_manager.setVisibility(View.VISIBLE);
			} else {
				ll_change_manager.setVisibility(View.GONE);
			}
			// Collecting is offered only for groupType 2.
			if (group.groupType == 2) {
				findViewById(R.id.enable_collect).setVisibility(View.VISIBLE);
				initCollectText(group.isCollected());
				findViewById(R.id.enable_collect).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								remoteToggleCollect();
							}
						});
			} else {
				findViewById(R.id.enable_collect).setVisibility(View.GONE);
			}
			findViewById(R.id.chat_search_pic).setVisibility(View.VISIBLE);
			findViewById(R.id.chat_search_file).setVisibility(View.VISIBLE);
			findViewById(R.id.chat_search_file).setOnClickListener(this.onItemSearchClick);
			findViewById(R.id.chat_search_pic).setOnClickListener(this.onItemSearchClick);

			findViewById(R.id.chat_search_content).setVisibility(View.VISIBLE);
			findViewById(R.id.chat_search_content).setOnClickListener(this.onItemSearchClick);

		} else {
			findViewById(R.id.groupMaskAsReaded).setVisibility(View.GONE);
			findViewById(R.id.enable_collect).setVisibility(View.GONE);
		}
		// The member row is shown whenever a group exists; with a null or empty list the count is
		// just the current user, 1.
		if (group != null) {
			if (group.paticipant != null && group.paticipant.size() > 0) {
				ll_groupAllParticipants.setVisibility(View.VISIBLE);
				tv_participant_num.setText((group.paticipant.size() + 1) + AndroidUtils.s(R.string.person));
			} else {
				ll_groupAllParticipants.setVisibility(View.VISIBLE);
				tv_participant_num.setText("1" + AndroidUtils.s(R.string.person));
			}
		}
	}

	/**
	 * Opens the chat files browser at a tab (onItemSearchClick uses 1 for files and 2 for
	 * pictures); its result returns under REQ_CHATFILES.
	 */
	private void gotoChatFilesActivity(int position) {
		Bundle bundle = new Bundle();
		bundle.putString("extra_groupid", this.group.groupId);
		bundle.putInt("tab_position", position);
		ActivityIntentTools
				.gotoActivityForResultWithBundle(this, ChatFilesActivity.class,
						bundle, REQ_CHATFILES);
	}

	/**
	 * Dispatches the results of the screens started here. Most branches act only on RESULT_OK. A
	 * cancelled rename still closes this screen when it was opened just for renaming.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQ_EDIT_GROUP_NAME) {
			if (RESULT_OK == resultCode) {
				if (data.hasExtra("groupname")) {
					String groupName = data.getStringExtra("groupname");
					remoteUpdateName(groupName);
				}
			} else {
				if (isSetName) {
					this.finish();
				}
			}
		} else if (requestCode == REQ_ADDPERSON || requestCode == REQ_CREATEGROUP) {
			if (RESULT_OK == resultCode) {
				// Starts empty, so the length is 0 when the picker returns no ids, which keeps the
				// repeat toast below from showing.
				String[] personId = new String[0];
				// A set, so an id picked twice is sent once.
				Set<String> toAdd = new HashSet<String>();
				if (data.hasExtra("personId")) {
					personId = data.getStringArrayExtra("personId");
					for (int i = 0; i < personId.length; i++) {
						// The current user and anyone already listed are skipped.
						if (Me.get().id.equals(personId[i])) {
							continue;
						}
						boolean needAdd = true;
						if (group != null && group.paticipant != null) {
							for (PersonDetail person : group.paticipant) {
								if (personId[i].equals(person.id)) {
									needAdd = false;
									break;
								}
							}
						}
						if (needAdd) {
							toAdd.add(personId[i]);
						}
					}
				}
				// The toast shows only when ids were picked but none is new, e.g. the current user
				// plus an existing member gives length 2 and an empty toAdd.
				if (toAdd.size() == 0 && personId.length > 0) {
					Toast.makeText(this, R.string.repeat_addperson_tip,
							Toast.LENGTH_SHORT).show();
				} else {
					if (toAdd.size() > 0) {
						if (requestCode == REQ_ADDPERSON) {
							remoteAddGroupUser(toAdd.toArray(new String[toAdd
									.size()]));
						} else if (requestCode == REQ_CREATEGROUP) {

							// The new group also includes the existing members: in a one-on-one
							// chat with u1, picking u2 and u3 sends {u1, u2, u3}. The current user
							// was filtered out above.
							if (group != null) {
								for (PersonDetail person : group.paticipant) {
									toAdd.add(person.id);
								}
							} else if (!StringUtils.isBlank(userId)) {
								toAdd.add(userId);
							}

							remoteCreateGroup(toAdd.toArray(new String[toAdd.size()]));
						}
					}
				}
			}
		} else if (requestCode == REQ_CHATFILES) {
			if (RESULT_OK == resultCode) {
				// Passes the files screen's result straight back with hasChatFiles set. It calls
				// super.finish() so this class's finish() doesn't replace that result with its own
				// extras.
				isHasChatFiles = true;
				data.putExtra("hasChatFiles", isHasChatFiles);
				setResult(RESULT_OK, data);
				super.finish();
				overridePendingTransition(com.dornemex.eas.eclite.ui.R.anim.in_from_left,
						com.dornemex.eas.eclite.ui.R.anim.out_to_right);
			}
		} else if (requestCode == GOTO_CHANGE_MANAGER_REQUEST_CODE) {
			if (resultCode != RESULT_OK || data == null) {
				return;
			}
			// The first selected contact becomes the new manager; a missing or empty list does
			// nothing.
			List<PersonDetail> selectList = (List<PersonDetail>) data
					.getSerializableExtra("reply_contact_result");
			if (selectList != null && selectList.size() > 0) {
				remoteChangeGroupManager(group.groupId, selectList.get(0).id);
			}
		} else if (requestCode == GOTO_DELETE_GROUP_PARTICIPANT) {    //删除联系人，然后一次刷新
			if (resultCode != RESULT_OK || data == null) {
				return;
			}

			// The picker reports either that the current user left the group or that members were
			// removed.
			boolean QuitGroup = data.getBooleanExtra("isQuitGroup", false);
			boolean isDeleteMember = data.getBooleanExtra("isDeleteMember", false);
			if (QuitGroup) {
				// Set before finish() so the caller receives QuitGroup true.
				isQuitGroup = true;
				finish();
			} else if (isDeleteMember) {
				if (participantAdapter != null) { // 多对多聊群
					// The group is reloaded by the id the picker returns; the old group is kept
					// when the cache has none.
					String groupid = data.getStringExtra("groupChangeId");
					Group groupLocal = Cache.loadGroup(groupid);
					if (groupLocal != null) {
						group = groupLocal;
					}
					refreshUIWhenGroupChange(null);
				}
			}

		} else if (requestCode == GOTO_SHOW_ALL_GROUP_PARTICIPANT) {
			// The full member list may have changed membership, so the grid is refreshed whatever
			// the result code.
			refreshUIWhenGroupChange(null);
		}

	}

	/**
	 * Starts with a title without a count and no right button; initUI replaces the title once the
	 * group is known.
	 */
	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(getResources().getString(R.string.chatinfo_title, ""));
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}

	/**
	 * Resolves the group before any UI is built. It tries the cache by groupId first, then wraps
	 * the peer's cached PersonDetail in a local groupType 1 Group. If neither works, stored
	 * messages for groupId are deleted and the screen closes with a tip.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fag_xtchat_setting);

		Bundle bundle = getIntent().getExtras();
		// The launch intent must carry extras: getExtras() returns null otherwise, and this line
		// would throw.
		isSetName = bundle.getBoolean("IsSetName", false);
		String groupId = bundle.getString("groupId");
		userId = bundle.getString("userId");
		if (!StringUtils.isBlank(groupId))
			group = Cache.loadGroup(groupId);
		if (group == null) {
			try {
				List<PersonDetail> personDetailList = new ArrayList<PersonDetail>();
				PersonDetail personDetail = Cache.getPersonDetail(userId);
				if (personDetail != null) {
					personDetailList.add(personDetail);
					group = new Group();
					group.groupType = 1;
					if (personDetailList != null && personDetailList.size() > 0) {
						group.paticipant = personDetailList;
					}
					group.groupName = personDetail.name;
				}
			} catch (Exception e) {
				// On failure the error is logged, and a partly built group gets an empty name.
				LogUtil.e("chatsetting", e.getMessage() + "");
				if(group != null)
				group.groupName = "";
			}
		}

		if (group == null) {
			if (groupId != null) {
				delGroupInDb(groupId);
			}
			ToastUtils.showMessage(this, getResources()
					.getString(R.string.chat_exist_tip));
			finish();
		} else {
			initUI();
			if (isSetName) {
				// Opened for renaming: the rename screen starts right after setup.
				gotoGroupNameModifyActivity();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * In delete mode Back only leaves that mode and consumes the key; otherwise normal handling
	 * applies.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag;
		if (KeyEvent.KEYCODE_BACK == keyCode && (participantAdapter != null)
				&& participantAdapter.isDelete()) {

			participantAdapter.setDelete(false);
			participantAdapter.init(group.paticipant);
			addControlBtn();

			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onPause() {
		super.onPause();
		EContactApplication.activityPaused();
		// Pairs with register in onResume, so refreshUIWhenGroupChange receives bus events only
		// while this screen is in the foreground.
		BusProvider.unregister(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		EContactApplication.activityResumed();
		BusProvider.register(this);
	}

	/**
	 * Asks the server to add the given ids. Local state changes only on success, through
	 * addGroupUserInDb; a failure shows the server's error text in the toast.
	 */
	private void remoteAddGroupUser(final String[] personId) {
		if (group != null) {
			AddGroupUserRequest request = new AddGroupUserRequest();
			request.setGroupId(group.groupId);
			for (int i = 0; i < personId.length; i++) {
				request.addUserId(personId[i]);
			}

			NetInterface
					.doHttpRemote(this, request, new AddGroupUserResponse(),
							new AsynCallback<Response>() {
								@Override
								public void callback(Response r) {
									if (r.isSuccess()) {
										Toast.makeText(
												ChatSettingActivity.this,
												R.string.addperson_success,
												Toast.LENGTH_SHORT).show();
										addGroupUserInDb(personId);
										TrackUtil.traceEvent(ChatSettingActivity.this, "session_settings_addinguser");
									} else {
										Toast.makeText(
												ChatSettingActivity.this,
												getResources().getString(
																R.string.addperson_failed,
																r.getError()),
												Toast.LENGTH_SHORT).show();

									}
								}
							});
		}

	}

	/**
	 * Creates a new group with the given members, adding each id to both request and response. On
	 * success the returned group replaces the current one and initUI rebuilds the screen for it,
	 * so a one-on-one screen turns into a group screen.
	 */
	private void remoteCreateGroup(final String[] personId) {
		CreateGroupRequest request = new CreateGroupRequest();
		CreateGroupResponse response = new CreateGroupResponse();
		for (int i = 0; i < personId.length; i++) {
			request.addUserId(personId[i]);
			response.addUserId(personId[i]);
		}

		NetInterface.doHttpRemote(this, request, response,
				new AsynCallback<Response>() {
					@Override
					public void callback(Response r) {
						if (r.isSuccess()) {
							group = ((CreateGroupResponse) r).getGroup();
							initUI();
						} else {
							Toast.makeText(
									ChatSettingActivity.this,
									getResources().getString(
											R.string.create_failed,
											r.getError()),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Removes one user from the group on the server. Removing the current user, or passing
	 * isDelGroup true, is treated as leaving; otherwise only that member is dropped locally.
	 */
	private void remoteDelGroupUser(final String userId, final boolean isDelGroup) {
		if (group != null) {
			DelGroupUserRequest request = new DelGroupUserRequest();
			request.setGroupId(group.groupId);
			request.userIds.add(userId);
			NetInterface
					.doHttpRemote(this, request, new DelGroupUserResponse(),
							new AsynCallback<Response>() {
								@Override
								public void callback(Response r) {
									if (r.isSuccess()) {
										Toast
												.makeText(
														ChatSettingActivity.this,
														R.string.delete_success,
														Toast.LENGTH_SHORT)
												.show();
										if (Me.get().id.equals(userId)
												|| isDelGroup) {
											/*
											 * 退群，删除消息和会话，返回
											 */
											Agora.logout(group.groupId);
											// Leaving calls Agora.logout for the group, then
											// deletes its stored messages and closes both this
											// screen and the chat screen.
											delGroupInDb(group.groupId);

											Intent intent = new Intent();
											setResult(RESULT_OK, intent);
											//如果包括聊天页面，finish掉
											ChatActivity.getChatActivity().finishForNoPerson();

											// super.finish() skips this class's finish(), so the
											// caller gets the empty RESULT_OK intent set just
											// above rather than the flag extras.
											ChatSettingActivity.super.finish();
											isQuitGroup = true;
											TrackUtil.traceEvent(ChatSettingActivity.this, "session_settings_quit");
										} else {
											delGroupUserInDb(userId);
											TrackUtil.traceEvent(ChatSettingActivity.this, "session_settings_cutdownuser");
										}
									} else {
										Toast.makeText(
												ChatSettingActivity.this,
												R.string.delete_fail,
												Toast.LENGTH_SHORT).show();
									}
								}
							});
		}

	}

	/**
	 * Clears the group's history on the server. On success the local message cache for the group
	 * is cleared as well, and isDeleteAll tells the caller.
	 */
	private void remoteDelRecord() {
		if (group != null) {
			DelGroupRecordRequest request = new DelGroupRecordRequest();
			request.setGroupId(group.groupId);
			NetInterface.doHttpRemote(this, request,
					new DelGroupRecordResponse(),
					new AsynCallback<Response>() {
						@Override
						public void callback(Response r) {
							if (r.isSuccess()) {
								Toast.makeText(ChatSettingActivity.this,
										R.string.clear_success,
										Toast.LENGTH_SHORT).show();
								TrackUtil.traceEvent(ChatSettingActivity.this, "session_settings_clear");
								isDeleteAll = true;
								MsgCacheItem.delMessage(group.groupId);
							} else {
								Toast.makeText(ChatSettingActivity.this,
										R.string.clear_failed,
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}

	/**
	 * Marks the group read on the server; on success the local cache follows and isMarkAllAsRead
	 * tells the caller.
	 */
	private void remoteMarkAllAsRead() {
		if (group != null) {
			GroupMarkAllAsReadRequest request = new GroupMarkAllAsReadRequest();
			request.setGroupId(group.groupId);
			NetInterface.doHttpRemote(this, request,
					new GroupMarkAllAsReadResponse(),
					new AsynCallback<Response>() {
						@Override
						public void callback(Response r) {
							if (r.isSuccess()) {
								Toast.makeText(ChatSettingActivity.this,
										R.string.marked_as_read,
										Toast.LENGTH_SHORT).show();
								isMarkAllAsRead = true;

								MsgCacheItem.markAllAsRead(group.groupId);
								TrackUtil.traceEvent(ChatSettingActivity.this, "session_settings_markread");
							} else {
								Toast.makeText(ChatSettingActivity.this,
										R.string.marked_failed,
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}

	private void remoteTogglePush() {
		if (group != null) {
			TogglePushRequest request = new TogglePushRequest();
			request.setGroupId(group.groupId);
			// Requests the opposite of the current state: status 1 (enable) when push is off, 0
			// when it is on.
			final int status = group.isEnablePush() ? 0 : 1;
			request.setStatus(status);
			NetInterface.doHttpRemote(this, request, new TogglePushResponse(),
					new AsynCallback<Response>() {
						@Override
						public void callback(Response r) {
							if (r.isSuccess()) {
								if (status == 1) {
									Toast.makeText(ChatSettingActivity.this,
											R.string.push_enable,
											Toast.LENGTH_SHORT).show();
									TrackUtil.traceEvent(ChatSettingActivity.this, "session_settings_alert",
											"已开启");
								} else {
									Toast.makeText(ChatSettingActivity.this,
											R.string.push_disenable,
											Toast.LENGTH_SHORT).show();
									TrackUtil.traceEvent(ChatSettingActivity.this, "session_settings_alert",
											"已关闭");
								}
								// The local state is flipped by XOR on the bit with value 2 rather
								// than reloaded, e.g. status 3 becomes 1. The group is then cached
								// and the icon redrawn.
								group.status ^= 2;
								Cache.cacheGroup(group);
								initPushText();
							} else {
								Toast.makeText(ChatSettingActivity.this,
										R.string.action_failed,
										Toast.LENGTH_SHORT).show();
							}
						}

					});
		}
	}

	private void remoteToggleCollect() {
		if (group != null) {
			ToggleCollectRequest request = new ToggleCollectRequest();
			request.setGroupId(group.groupId);
			// Same request pattern as push: status 1 to collect, 0 to uncollect.
			final int status = group.isCollected() ? 0 : 1;
			request.setStatus(status);
			NetInterface.doHttpRemote(this, request,
					new ToggleCollectResponse(), new AsynCallback<Response>() {
						@Override
						public void callback(Response r) {
							if (r.isSuccess()) {
								if (status == 1) {
									ToastUtils.showMessage(
											ChatSettingActivity.this,
											getResources().getString(
													R.string.save_contact));
									TrackUtil.traceEvent(ChatSettingActivity.this, "session_settings_favorite",
											"已开启");
								} else {
									ToastUtils.showMessage(
											ChatSettingActivity.this,
											getResources().getString(
													R.string.delete_contact));
									TrackUtil.traceEvent(ChatSettingActivity.this, "session_settings_favorite",
											"已关闭");
								}
								// Flips the bit with value 8 locally, e.g. status 8 becomes 0,
								// then caches and redraws.
								group.status ^= 8;
								Cache.cacheGroup(group);
								initCollectText(group.isCollected());
							} else {
								ToastUtils.showMessage(
										ChatSettingActivity.this, getResources()
												.getString(
														R.string.action_failed));
							}
						}
					});
		}
	}

	/**
	 * Renames the group on the server. On success the name is written to the group, the cache and
	 * the name row. When the screen was opened for renaming it closes after the reply, whatever
	 * the outcome.
	 */
	private void remoteUpdateName(final String groupName) {
		if (group != null) {
			UpdateGroupNameRequest request = new UpdateGroupNameRequest();
			request.setGroupId(group.groupId);
			request.setGroupName(groupName);
			NetInterface.doHttpRemote(this, request,
					new UpdateGroupNameResponse(),
					new AsynCallback<Response>() {
						@Override
						public void callback(Response r) {
							if (r.isSuccess()) {
								group.groupName = groupName;
								Cache.cacheGroup(group);
								((TextView) findViewById(R.id.groupName_editor))
										.setText(groupName);
								TrackUtil.traceEvent(ChatSettingActivity.this, "session_settings_namemodify_ok");
							} else {
								Toast.makeText(ChatSettingActivity.this,
										R.string.update_success,
										Toast.LENGTH_SHORT).show();
							}
							if (isSetName) {
								finish();
							}
						}
					});
		}
	}

	/**
	 * Caps the members shown in the grid at 9 when the current user manages the group and 10
	 * otherwise. With the current user's own cell (when not listed), ADD, and DEL for managers, a
	 * long list gives 12 cells either way, e.g. 15 members as manager: 9 + me + ADD + DEL. Returns
	 * the same list object within the cap, a new prefix list beyond it, and null for a null group
	 * or a null or empty list.
	 */
	private List<PersonDetail> subParticipant(Group group, List<PersonDetail> participants) {
		List<PersonDetail> participantsTmp = new ArrayList<PersonDetail>();

		if ((group != null) && (participants != null)
				&& (participants.size() > 0)) {
			if (group.isGroupManagerIsMe()) {
				if (participants.size() <= 9) {
					participantsTmp = participants;
					return participantsTmp;
				} else {
					for (int i = 0; i < 9; i++) {
						participantsTmp.add(participants.get(i));
					}
				}
			} else {
				if (participants.size() <= 10) {
					participantsTmp = participants;
					return participantsTmp;
				} else {
					for (int i = 0; i < 10; i++) {
						participantsTmp.add(participants.get(i));
					}
				}
			}
		} else {
			participantsTmp = null;
		}
		return participantsTmp;
	}

	/**
	 * Hands management to managerIds through doSimpleHttpRemoter, which is given no activity. On
	 * success the first returned manager id is stored in the group and saved through
	 * XTMessageDataHelper. The grid is then rebuilt so the control cells match the new manager.
	 */
	private void remoteChangeGroupManager(String groupId, String managerIds) {
		TransferManagerRequest request = new TransferManagerRequest();
		TransferManagerResponse response = new TransferManagerResponse();
		request.groupId = groupId;
		request.managerIds = managerIds;
		NetInterface.doSimpleHttpRemoter(request, response,
				new AsynCallback<Response>() {
					@Override
					public void callback(Response r) {
						if (r.isSuccess()) {
							TransferManagerResponse resp = (TransferManagerResponse) r;
							Toast.makeText(ChatSettingActivity.this,
									getResources().getString(
											R.string.assigned_administrator),
									Toast.LENGTH_SHORT).show();
							if (resp.managerIds != null
									&& resp.managerIds.size() > 0) {
								group.managerIds = resp.managerIds.get(0);
								XTMessageDataHelper dataHelper = new XTMessageDataHelper(
										ChatSettingActivity.this);
								dataHelper.update(group);
								participantAdapter.init(subParticipant(group,
										group.paticipant));
								addControlBtn();
								participantAdapter.notifyDataSetChanged();
							}
							// The row is hidden on success even when the response lists no manager
							// ids.
							ll_change_manager.setVisibility(View.GONE);
						} else {
							Toast.makeText(ChatSettingActivity.this, r.getError(),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * Reloads the group from the cache and refreshes the participant grid and counts.
	 */
	@Subscribe
	public void refreshUIWhenGroupChange(GroupChangeEvent event) {
		// Keeps the current group when the cache has none under its id. The bus calls this with an
		// event and onActivityResult calls it with null; the event itself is not read.
		Group groupLocal = Cache.loadGroup(group.groupId);
		if (groupLocal != null) {
			group = groupLocal;
		}

		if (participantAdapter != null) {
			participantAdapter.init(subParticipant(group, group.paticipant));
			if (!participantAdapter.isDelete()) {
				addControlBtn();
			}
		}
		mTitleBar.setTopTitle(getResources().getString(
				R.string.chatinfo_count_title, group.paticipant.size() + 1));
		tv_participant_num.setText((group.paticipant.size() + 1) + AndroidUtils.s(R.string.person));
	}

	/**
	 * Backs the participant grid. Cells run in order: the current user when not listed, then the
	 * members, then the placeholder cells the activity appends. isDelete switches member cells to
	 * show delete buttons.
	 */
	class ParticipantAdapter extends BaseAdapter {
		/**
		 * The adapter's own list: the constructor and init copy into it, so the adapter doesn't
		 * change the group's list.
		 */
		List<PersonDetail> persons = new LinkedList<PersonDetail>();
		boolean isDelete = false;

		ParticipantAdapter(List<PersonDetail> persons) {
			if (!isContainMe(persons)) {
				this.persons.add(getMe());
			}
			if (persons != null && persons.size() > 0) {
				// The constructor caps the list through subParticipant; init does not, so callers
				// of init cap the list themselves.
				this.persons.addAll(subParticipant(group, persons));
			}
			isDelete = false;
		}

		/**
		 * Creates the list when it is null, then redraws at once.
		 */
		public void addItem(PersonDetail person) {
			if (persons == null) {
				persons = new LinkedList<PersonDetail>();
			}
			persons.add(person);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return persons.size();
		}

		@Override
		public Object getItem(int position) {
			return persons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds a PersonDetail for the current user from Me. hasOpened is 1, so no status badge
		 * shows and gotoPersonInfoActivity doesn't reject the cell on that check.
		 */
		private PersonDetail getMe() {
			Me me = Me.get();
			PersonDetail me4person = new PersonDetail();
			me4person.id = me.id;
			me4person.name = me.name;
			me4person.photoId = me.photoId;
			me4person.photoUrl = me.photoUrl;
			me4person.hasOpened = 1;
			me4person.logoBitmap = me.logoBitmap;
			me4person.partnerType = ShellSPConfigModule.getInstance()
					.getPartnerType();
			return me4person;
		}

		/**
		 * Reuses row views through the ViewHolder kept in the view tag, so every view setting
		 * below must be reset on each bind.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			if (convertView == null) {
				LayoutInflater mInflater = LayoutInflater.from(parent
						.getContext());
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.fag_xtchat_setting_participant, null);
				viewHolder.photo = (ImageView) convertView
						.findViewById(com.dornemex.eas.eclite.ui.R.id.photo);

				viewHolder.available = (ImageView) convertView
						.findViewById(com.dornemex.eas.eclite.ui.R.id.person_available);
				viewHolder.personName = (TextView) convertView
						.findViewById(R.id.personName);
				viewHolder.tv_manager_tip = (TextView) convertView
						.findViewById(R.id.tv_manager_tip);
				viewHolder.deleteBtn = (Button) convertView
						.findViewById(R.id.deleteBtn);

				viewHolder.personDelete = convertView
						.findViewById(com.dornemex.eas.eclite.ui.R.id.person_deleted);
				// The badge is created once for each inflated view and then reused with it.
				viewHolder.statusView = new BadgeView(parent.getContext(), viewHolder.photo);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			PersonDetail person = persons.get(position);
			if (person != null) {
				viewHolder.personName.setText(person.name);
				viewHolder.photo.setTag(person.id);
				if (person.partnerType == 1) {
					ActivityUtils.setTextViewDrawableLeft(viewHolder.personName, R.drawable.message_tip_shang_small);
				} else {
					ActivityUtils.cleanTextViewDrawable(viewHolder.personName);
				}

				// In delete mode every cell except the current user's shows a delete button tagged
				// with that id.
				if (isDelete() && !Me.get().id.equals(person.id)) {
					viewHolder.deleteBtn.setVisibility(View.VISIBLE);
					viewHolder.deleteBtn.setTag(person.id);
					viewHolder.deleteBtn
							.setOnClickListener(deleteBtnOnClickListener);
				} else {
					// Clearing the tag keeps a recycled view from holding a stale member id.
					viewHolder.deleteBtn.setTag(null);
					viewHolder.deleteBtn.setVisibility(View.GONE);
				}

				if (ADD.equals(person.id)) {
					ImageLoaderUtils.displayImage(parent.getContext(),
							"", viewHolder.photo,
							R.drawable.detail_icon_more);
					viewHolder.available.setVisibility(View.GONE);
				} else if (DEL.equals(person.id)) {
					ImageLoaderUtils.displayImage(parent.getContext(),
							"", viewHolder.photo,
							R.drawable.detail_icon_minus);
					viewHolder.available.setVisibility(View.GONE);
				} else {
					// Real members get the photo resized to 180 with the default avatar as
					// placeholder.
					String url = ImageLoaderUtils.getResizeUrl(person.photoUrl, 180);
					ImageLoaderUtils.displayImage(parent.getContext(), url, viewHolder.photo,
							R.drawable.common_img_userpic_normal, false, 90);
					// hasOpened -1 shows the cancelled badge, any other unopened state the
					// unactivated badge, and opened users have the badge hidden.
					if (person.hasOpened == -1) {
						viewHolder.statusView
								.setText(getResources().getString(
										R.string.canceled));
						viewHolder.statusView
								.showAvatarTips1((int) parent.getContext().getResources().getDimension(com.dornemex.eas.eclite.ui.R.dimen.common_big_avatar_size), (int) parent.getContext().getResources().getDimension(com.dornemex.eas.eclite.ui.R.dimen.common_big_avatar_size));
					} else if (!person.hasOpened()) {
						viewHolder.statusView
								.setText(getResources().getString(
										com.dornemex.eas.eclite.ui.R.string.unactivated));
						viewHolder.statusView
								.showAvatarTips1((int) parent.getContext().getResources().getDimension(com.dornemex.eas.eclite.ui.R.dimen.common_big_avatar_size), (int) parent.getContext().getResources().getDimension(com.dornemex.eas.eclite.ui.R.dimen.common_big_avatar_size));
					} else {
						if (viewHolder.statusView != null) {
							viewHolder.statusView.hide();
						}
					}

				}
				// Highlighting runs only when the group has manager ids. Managers get the accent
				// colour and tip and other members the normal colour. The current user is
				// highlighted when isGroupManagerIsMe holds.
				if (!StringUtils.isStickBlank(group.managerIds)) {
					if (group.isManager(person.id)) {
						viewHolder.personName
								.setTextColor(getResources()
										.getColor(R.color.accent_fc5));
						viewHolder.tv_manager_tip.setVisibility(View.VISIBLE);
					} else if (!person.id.equals(Me.get().id)) {
						viewHolder.personName.setTextColor(getResources()
								.getColor(R.color.primary_fc1));
						viewHolder.tv_manager_tip.setVisibility(View.GONE);
					} else if (person.id.equals(Me.get().id)
							&& group.isGroupManagerIsMe()) {
						viewHolder.personName
								.setTextColor(getResources()
										.getColor(R.color.accent_fc5));
						viewHolder.tv_manager_tip.setVisibility(View.VISIBLE);
					} else {
						viewHolder.personName.setTextColor(getResources()
								.getColor(R.color.primary_fc1));
						viewHolder.tv_manager_tip.setVisibility(View.GONE);
					}
				} else {
					viewHolder.personName.setTextColor(getResources().getColor(
							R.color.primary_fc1));
					viewHolder.tv_manager_tip.setVisibility(View.GONE);
				}
			}
			return convertView;
		}

		/**
		 * Replaces the contents: the current user first if missing, then the given list as passed
		 * (null allowed, no cap), then redraws. The control cells are dropped, so callers re-add
		 * them.
		 */
		public void init(List<PersonDetail> persons) {
			this.persons.clear();
			if (!isContainMe(persons)) {
				this.persons.add(getMe());
			}
			if (persons != null) {
				this.persons.addAll(persons);
			}
			notifyDataSetChanged();
		}

		/**
		 * Null entries and null ids are skipped while searching for the current user's id.
		 */
		private boolean isContainMe(List<PersonDetail> persons) {
			boolean isContain = false;
			if (persons != null) {
				for (PersonDetail person : persons) {

					if (person != null && person.id != null && person.id.equals(Me.get().id)) {
						isContain = true;
						break;
					}
				}
			}
			return isContain;
		}

		public boolean isDelete() {
			return isDelete;
		}

		public void setDelete(boolean isDelete) {
			this.isDelete = isDelete;
		}

		class ViewHolder {
			ImageView photo;
			ImageView available;
			TextView personName;
			Button deleteBtn;
			View personDelete;
			BadgeView statusView;
			TextView tv_manager_tip;
		}

	}

	/**
	 * Part of the state finish() returns: isQuitGroup after leaving, and mSearchType, which stays
	 * -1 until content search sets 3.
	 */
	private boolean isQuitGroup = false;
	private int mSearchType = -1;

	/**
	 * Handles the search rows, the full member list row and the change-manager row.
	 */
	private View.OnClickListener onItemSearchClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.chat_search_file:
					gotoChatFilesActivity(1);
					break;
				case R.id.chat_search_pic:
					gotoChatFilesActivity(2);
					break;
				case R.id.chat_search_content:
					// Content search closes this screen and returns SearchType 3 through finish().
					mSearchType = 3;
					finish();
					break;
				case R.id.ll_groupAllParticipants://查看群成员
					// Opens the full member list; on return the grid is refreshed whatever the
					// result.
					Intent intent1 = new Intent();
					intent1.setClass(ChatSettingActivity.this, SelectReplyContactActivity.class);
					intent1.putExtra("intent_from_chatsetting_showgroupparticitpan", true);
					intent1.putExtra("groupId", group.groupId);
					intent1.putExtra("intent_from_chatsetting_userid", userId);
					startActivityForResult(intent1, GOTO_SHOW_ALL_GROUP_PARTICIPANT);

					break;
				case R.id.ll_change_manager:
					Intent intent = new Intent();
					intent.setClass(ChatSettingActivity.this, SelectReplyContactActivity.class);
					// The picker's selection returns under GOTO_CHANGE_MANAGER_REQUEST_CODE, where
					// its first entry becomes the manager.
					intent.putExtra("intent_from_chatsetting", true);
					intent.putExtra("groupId", group.groupId);
					intent.putExtra("intent_from_chatsetting_userid", userId);
					startActivityForResult(intent, GOTO_CHANGE_MANAGER_REQUEST_CODE);
					break;
				default:
					break;
			}
		}
	};
	/**
	 * Set once the files screen returns RESULT_OK and passed back to the caller as hasChatFiles.
	 */
	private boolean isHasChatFiles = false;
}
