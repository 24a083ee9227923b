/*
 * Drives a contact-picking screen over the members of one chat group. It works in several modes
 * chosen by intent flags: picking people to reply to or mention, choosing one member from chat
 * settings, listing members, removing members, and adding managers. The constructor reads the
 * intent, then start either loads the group through loadGroupAsync or builds a one-person group
 * from a user id; both paths fill sourcePersonDetails through sortSourcePersonDetails and then
 * configure the view in afterLoadGroup. Selection state lives in selectedPersonDetails and search
 * hits in searchPersonDetails, and the view's adapters read both through the getters.
 * confirmBtnClick hands the result back in an Intent, while the remote add, create and delete
 * calls update the cached group and finish or replace the screen from their callbacks.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.exception.ExceptionCodeMessage;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.agvoice.Agora;
import com.melvenix.android.util.AccountUtil;
import com.melvenix.android.util.IntentExtraData;
import com.melvenix.android.util.PinyinUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.ParticipantCacheItem;
import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.message.AddGroupUserRequest;
import com.dornemex.eas.eclite.message.AddGroupUserResponse;
import com.dornemex.eas.eclite.message.CreateGroupRequest;
import com.dornemex.eas.eclite.message.CreateGroupResponse;
import com.dornemex.eas.eclite.message.DelGroupUserRequest;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.ChatActivity;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Presenter half of SelectReplyContactContract: it owns the lists and mode flags, and the view
 * renders them and reports taps back through the contract methods.
 */
public class SelectReplyContactPresenter implements SelectReplyContactContract.Presenter {

    /**
     * View this presenter drives, and also the source of the Context used for strings and network
     * calls; several methods cast that Context to Activity, so it has to be one or those casts
     * throw ClassCastException.
     */
    private final SelectReplyContactContract.View mView;
    /**
     * Group id from the intent; a blank value makes start skip the cache load and build a
     * one-person group from userId instead.
     */
    private String groupId;
    /**
     * Group being shown. It is set by the run step of loadGroupAsync, by the one-person branch of
     * start, or replaced by the group remoteCreateGroup receives. It stays null until one of these
     * runs, and the remote add and delete calls do nothing while it is null.
     */
    private Group group;
    /**
     * Chat-settings picking mode: afterLoadGroup switches to single selection, and the confirm
     * button keeps a fixed label without a count.
     */
    private boolean isFromChatSetting = false;
    /**
     * Removal mode: the confirm button shows a delete label with a count, and confirmBtnClick
     * builds a removal confirmation dialog instead of returning a result.
     */
    private boolean isFromChatSetting_DeleteMember = false;
    /**
     * Manager-picking mode: sortSourcePersonDetails leaves existing managers out, and
     * confirmBtnClick returns the picks under intent_add_manager_result.
     */
    private boolean isNotShowManagers = false;
    private String userId;
    /**
     * Number of managers the group already has, read from the intent; managersSelectPerson counts
     * it against the limit of three.
     */
    private int managersNum = 0;
    /**
     * Multi-selection switch; when false, selectPerson clears earlier picks before adding, so at
     * most one stays selected.
     */
    private boolean isMulti = true;
    /**
     * Id of the group-load task, -1 until loadGroupAsync starts one; it is kept so
     * cancleLoadGroupTask can cancel that task.
     */
    private int mLoadDataTask = -1;
    /**
     * Member-list mode: managers are labelled and moved to the top, addMe appends the entry from
     * getMe, and the right button depends on manager rights.
     */
    private boolean isFromChatSetting_showGroupParticipants = false;

    /**
     * Selection, newest first because selectPerson inserts at index 0; confirmBtnClick reverses it
     * to tap order in the default mode.
     */
    private List<PersonDetail> selectedPersonDetails = new ArrayList<PersonDetail>();// 选中的相关联系人
    /**
     * Search hits. searchPersonDetailsFilter only appends, so clearSearchPersonDetails must run
     * before a new query or old hits stay in the list. When it is empty,
     * getSearchPersonDetailsItem falls back to sourcePersonDetails.
     */
    private List<PersonDetail> searchPersonDetails = new ArrayList<PersonDetail>();// 搜索后的相关联系人
    /**
     * Sorted rows shown in the main list, rebuilt by sortSourcePersonDetails and extended by
     * refreshUIWhenAddGroupUsers.
     */
    private List<PersonDetail> sourcePersonDetails = new ArrayList<PersonDetail>();// 相关联系人列表
    /**
     * Ids of rows labelled as managers; both sorting routines use it to move those rows to the
     * front after sorting.
     */
    private List<String> participant_manager = new ArrayList<String>();// 成员列表中的管理人员

    /**
     * Count shown on the confirm button by setBtnFinishTextAndStatue: the whole source list while
     * select-all is on, otherwise the selection size.
     */
    private int count = 0;// 人员选中数量
    /**
     * Set only when a remote delete with isDelGroup true succeeds, and returned to the caller
     * under isQuitGroup.
     */
    private boolean isQuitGroup = false;
    /**
     * Set after any successful remote delete; the view reads it through getIsDeleteMember.
     */
    private boolean isDeleteMember = false;

    /**
     * Request codes that reqAddPersonAndCreateGroup compares against: 11 adds members to this
     * group, 12 creates a new group.
     */
    private int REQ_ADDPERSON = 11;
    private int REQ_CREATEGROUP = 12;

    /**
     * The field initializers have already created the lists before this body runs, so
     * setBtnFinishTextAndStatue, called from initViewsValue, can read their sizes. The view
     * receives its presenter only after the intent has been read.
     */
    public SelectReplyContactPresenter(SelectReplyContactContract.View view, Intent intent) {
        mView = view;
        initViewsValue(intent);
        mView.setPresenter(this);
    }

    /**
     * 初始化传递过来的intent数据
     */
    private void initViewsValue(Intent intent) {
        groupId = intent.getStringExtra("groupId");
        // Runs before the mode flags below are read, so all of them are still false here. Both
        // lists are empty, so count is 0 whether or not select-all is on: the label takes the
        // start form with "(0)" and the button is disabled.
        setBtnFinishTextAndStatue();
        // Missing boolean extras default to false, and a missing managers count defaults to 0.
        isFromChatSetting = intent.getBooleanExtra("intent_from_chatsetting", false);
        isFromChatSetting_showGroupParticipants = intent.getBooleanExtra("intent_from_chatsetting_showgroupparticitpan", false);
        isFromChatSetting_DeleteMember = intent.getBooleanExtra("intent_from_chatsetting_delete_member", false);
        userId = intent.getStringExtra("intent_from_chatsetting_userid");
        isNotShowManagers = intent.getBooleanExtra("intent_not_show_managers", false);
        managersNum = intent.getIntExtra("intent_managers_numbers", 0);
    }

    @Override
    public void start() {
        // A non-blank groupId means an existing group whose members come from the cache; otherwise
        // the screen works on the single person named by userId.
        if (!StringUtils.isBlank(groupId)) {
            loadGroupAsync();
        } else {
            try {
                List<PersonDetail> personDetails = new ArrayList<PersonDetail>();
                // Without a user id there is nothing to show. Local data for groupId is cleared,
                // which delGroupInDb skips when the id is null, and the screen closes.
                if (StringUtils.isStickBlank(userId)) {
                    delGroupInDb(groupId);
                    mView.finishActivity();
                    return;
                }

                PersonDetail personDetail = Cache.getPersonDetail(userId);

                // A Group of type 1 wraps the single person. Its name and member list are filled
                // only when the cache returned a PersonDetail; otherwise paticipant keeps whatever
                // a new Group starts with.
                this.group = new Group();
                this.group.groupType = 1;
                if (personDetail != null) {
                    personDetails.add(personDetail);
                    this.group.groupName = personDetail.name;
                }
                if (personDetails != null && personDetails.size() > 0) {
                    this.group.paticipant = personDetails;
                }
            } catch (Exception e) {
                // The exception is only logged. If it was thrown before the Group was created,
                // group stays null and the check below closes the screen.
                LogUtil.e("chatsetting", "" + e.getMessage());
            }
            if (this.group == null) {
                delGroupInDb(groupId);
                mView.finishActivity();
            } else {
                // These are the same two steps loadGroupAsync performs after loading: build the
                // sorted list, then configure the view for the mode.
                sortSourcePersonDetails();
                afterLoadGroup();
            }
        }
    }

    @Override
    public void cancleLoadGroupTask() {
        // Cancels by the id saved in mLoadDataTask; before any load that id is still -1.
        TaskManager.getInstance().getConcurrentEngineManager().cancelById(mLoadDataTask, true);
    }

    @Override
    public void selectPerson(PersonDetail person) {
        // Tapping a selected person deselects them. The select-all check runs before the removal,
        // so if every source row was selected, select-all is switched off first.
        if (selectedPersonDetails.contains(person)) {
                if (selectedPersonDetails.size() == sourcePersonDetails.size()) {
                    mView.toggleSelectAll(false);
                }
                selectedPersonDetails.remove(person);
        } else {
            // A null person is ignored when adding.
            if (person != null) {
                if (!isMulti) {
                    selectedPersonDetails.clear();
                }
                // The newest pick goes to the front. Once the selection size equals the source
                // size, for example 3 of 3, select-all is switched on.
                selectedPersonDetails.add(0, person);
                 if (selectedPersonDetails.size() == sourcePersonDetails.size()) {
                    mView.toggleSelectAll(true);
                }
            }
        }

        // Label rules: chat-settings mode shows a plain confirmation; removal mode shows the
        // delete label with the count, so two picks give "(2)"; other modes show the start label
        // with the count. The button is enabled only while something is selected.
        if (selectedPersonDetails.size() > 0) {
            if (isFromChatSetting) {
                mView.setConfirmBtnText(mView.getContext().getString(
                        R.string.sure));
            } else {
                if (isFromChatSetting_DeleteMember) {
                    mView.setConfirmBtnText(
                            mView.getContext().getString(R.string.file_share_dialog_item_delete) +
                                    "(" + selectedPersonDetails.size() + ")");
                } else {
                    mView.setConfirmBtnText(mView.getContext().getString(R.string.start) + "("
                            + selectedPersonDetails.size() + ")");
                }
            }
            mView.setConfirmBtnEnabled(true);
        } else {
            if (isFromChatSetting) {
                mView.setConfirmBtnText(mView.getContext().getString(
                        R.string.sure));
            } else {
                if (isFromChatSetting_DeleteMember) {
                    mView.setConfirmBtnText(
                            mView.getContext().getString(R.string.file_share_dialog_item_delete) + "(0)");
                } else {
                    mView.setConfirmBtnText(mView.getContext().getString(R.string.start) + "(0)");
                }
            }
            mView.setConfirmBtnEnabled(false);
        }

        // Both the main list and the selected-people strip are redrawn after each toggle.
        mView.adapterNotify();
        mView.SelectedAdapterNotify();
    }

    @Override
    public PersonDetail getSearchPersonDetailsItem(int position, int headerCount) {
        // position is an adapter position, and headerCount is subtracted to get the list index, so
        // position 3 with one header reads index 2. position must be at least headerCount. The
        // search list is used whenever it has hits; otherwise the full source list is used, so an
        // empty search result reads from all rows.
        PersonDetail personDetail;
        if (searchPersonDetails.size() > 0) {
            personDetail = searchPersonDetails.get(position - headerCount);
        } else {
            personDetail = sourcePersonDetails.get(position - headerCount);
        }
        return personDetail;
    }

    @Override
    public void searchPersonDetailsFilter(CharSequence s) {
        // A row matches when the query is a substring of its name or of its pinyin, with the
        // case-sensitive comparison String.indexOf makes; an empty query matches every row. name
        // must be non-null because it is read without a check. Hits are appended to earlier ones.
        for (PersonDetail p : sourcePersonDetails) {
            if (p.name.indexOf(s.toString()) >= 0
                    || (p.pinyin != null && p.pinyin.indexOf(s.toString()) >= 0)) {
                searchPersonDetails.add(p);
            }
        }
    }

    @Override
    public PersonDetail getSelectedPersonDetailsItem(int position) {
        // Positions past the end return null instead of throwing.
        return position < selectedPersonDetails.size()
                ? selectedPersonDetails.get(position) : null;
    }

    @Override
    public void clearSearchPersonDetails() {
        searchPersonDetails.clear();
    }

    /**
     * Managers are capped at three in total. With managersNum 1 and two people already picked, 2 +
     * 1 reaches 3, so a further new pick is refused and the toast gives 3 - 1 = 2 as the maximum.
     * A tap on someone already selected skips the cap and reaches selectPerson, so they can still
     * be deselected.
     */
    @Override
    public void managersSelectPerson(PersonDetail personDetail) {
        // 选择管理者时进行筛选
        if (selectedPersonDetails != null && selectedPersonDetails.size() + managersNum >= 3
                && !selectedPersonDetails.contains(personDetail)) {
            mView.showToast(mView.getContext().getString(R.string.reached_maximum_number)
                    + (3 - managersNum)
                    + mView.getContext().getString(R.string.people));
        } else {
            selectPerson(personDetail);
        }
    }

    @Override
    public void clearSelectedPersonDetails() {
        // Only the selection is cleared; the button label and the adapters are not refreshed here.
        selectedPersonDetails.clear();
    }

    @Override
    public void addPersonDetailsFromSourcePersonDetails() {
        // It adds each source row whose hasOpened is not -1, which skips the rows the comment
        // above describes. The rows are appended to the current selection without clearing it or
        // checking for duplicates. The fallback entry from getMe has hasOpened 1, so it is
        // included.
        for (PersonDetail p : sourcePersonDetails) {
            // @所有人有客户联系人不能被@的情况
            if (p.hasOpened != -1) {
                selectedPersonDetails.add(p);
            }
        }
    }

    /**
     * These getters return the presenter's own lists, so anything the view changes in them changes
     * presenter state too.
     */
    @Override
    public List<PersonDetail> getSearchPersonDetails() {
        return searchPersonDetails;
    }

    @Override
    public List<PersonDetail> getSourcePersonDetails() {
        return sourcePersonDetails;
    }

    @Override
    public List<PersonDetail> getSelectedPersonDetails() {
        return selectedPersonDetails;
    }

    @Override
    public void remoteDelGroupUser() {
            // Removes the current selection from the group without quitting it.
            remoteDelGroupUser(selectedPersonDetails, false);
    }

    @Override
    public void confirmBtnClick() {
         // An empty selection does nothing.
         if (selectedPersonDetails.size() > 0) {
            if (isFromChatSetting_DeleteMember) {//删除群成员
                // For one person the text is the delete prefix plus that name. For several, it is
                // the first name followed by the "and so on" text, the count and the members text,
                // so three picks show the first name and 3. This branch only asks for confirmation
                // and sends no request.
                if (selectedPersonDetails.size() == 1) {
                StringBuffer desc = new StringBuffer();
                desc.append(mView.getContext().getString(R.string.delete_group_members))
                        .append(selectedPersonDetails.get(0).name);
                    mView.showMyDialog2Btn(
                            mView.getContext().getString(R.string
                                    .info_tip), desc.toString());
                } else {
                    StringBuffer desc = new StringBuffer();
                    desc.append(mView.getContext().getString(R.string.delete_group_members))
                            .append(selectedPersonDetails.get(0).name)
                            .append(mView.getContext().getString(R.string.and_so_on))
                            .append(selectedPersonDetails.size())
                            .append(mView.getContext().getString(R.string.members));
                    mView.showMyDialog2Btn(
                            mView.getContext().getString(R.string
                                    .info_tip), desc.toString());
                }
            } else if (isNotShowManagers) {//添加管理人员
                // Manager mode returns the picks newest first, since only the last branch reverses
                // them.
                Intent intent = new Intent();
                intent.putExtra("intent_add_manager_result", (Serializable) selectedPersonDetails);
                mView.setResultAndFinish(intent);
            } else {
                // The reversal happens in place, so selectedPersonDetails itself is in tap order
                // from here on. That same list goes into IntentExtraData and into the intent, and
                // at_all carries the select-all state.
                Collections.reverse(selectedPersonDetails);//反序输出
                Intent intent = new Intent();
                //点击发送按钮，存回选择的联系人信息
                IntentExtraData.getInstance().putExtra(selectedPersonDetails);
                intent.putExtra("reply_contact_result", (Serializable) selectedPersonDetails);
                intent.putExtra("at_all", mView.isSelectAll());
                mView.setResultAndFinish(intent);
                }
            }
        }

    /**
     * All ids in persons go into one delete request for group.groupId. The callback reuses
     * delUserIds to drop the same ids from the cached member list, so the cache changes only for
     * the ids that were sent.
     */
    public void remoteDelGroupUser(final List<PersonDetail> persons, final boolean isDelGroup) {
        if (group != null && (persons != null || persons.size() >= 0)) {
            List<String> delUserIds = new ArrayList<String>();
            for (PersonDetail person : persons) {
                delUserIds.add(person.id);
            }
            DelGroupUserRequest request = new DelGroupUserRequest();
            request.setGroupId(group.groupId);
            request.userIds.addAll(delUserIds);

            NetInterface.doHttpRemote((Activity) (mView.getContext()), request,
                    new AddGroupUserResponse(), new AsynCallback<Response>() {
                        @Override
                        public void callback(Response r) {
                            // On success both branches end by finishing the screen with a result.
                            if (r.isSuccess()) {
                                isDeleteMember = true;
                                // 删除成员成功后，取出删除成员
                                mView.showToast(
                                        mView.getContext().getString(R.string.delete_success),
                                        Toast.LENGTH_SHORT);
                                TrackUtil.traceEvent(mView.getContext(),
                                        "session_settings_cutdownuser");
                                // Quit path: it calls the logout helper for the group id, deletes
                                // the group's local messages with delGroupInDb, and returns
                                // isQuitGroup true.
                                if (isDelGroup) {// 退出群
                                    Agora.logout(group.groupId);
                                    delGroupInDb(group.groupId);
                                    isQuitGroup = true;
                                    Intent intent = new Intent();
                                    intent.putExtra("isQuitGroup", isQuitGroup);
                                    mView.setResultAndFinish(intent);
                                    TrackUtil.traceEvent(mView.getContext(),
                                            "session_settings_quit");
                                } else {
                                    // Removal path: each deleted id is dropped from
                                    // group.paticipant and the participant cache, then RESULT_OK
                                    // with isDeleteMember true is set before the screen closes.
                                    for (String userId : delUserIds) {
                                        delGroupUserInDb(userId);
                                    }
                                    Intent intent = new Intent();
                                    intent.putExtra("isDeleteMember", true);
                                    ((Activity) mView.getContext()).setResult(Activity.RESULT_OK, intent);
                                    mView.finishActivity();
                                    TrackUtil.traceEvent(mView.getContext(),
                                            "session_settings_cutdownuser");
                                }
                            } else {
                                mView.showToast(mView.getContext().getResources()
                                                .getString(R.string.delete_fail),
                                        Toast.LENGTH_SHORT);
                            }
                        }
                    }
            );
        }
    }

    /**
     * Removes the first participant with this id. The break right after remove ends the for-each
     * before its iterator would notice the change and throw ConcurrentModificationException. The
     * whole list is written back to the participant cache even when no id matched, and userId must
     * not be null.
     */
    private void delGroupUserInDb(String userId) {
        if (group != null) {
            for (PersonDetail person : group.paticipant) {
                if (userId.equals(person.id)) {
                    group.paticipant.remove(person);
                    break;
                }
            }
            ParticipantCacheItem.updateGroupParticipant(group.groupId, group.paticipant);
        }
    }

    @Override
    public boolean getIsDeleteMember() {
        return isDeleteMember;
    }

    @Override
    public void setBtnFinishTextAndStatue() {
        // With select-all on and 12 source rows the label reads start(12), even if fewer rows are
        // in the selection.
        if (mView.isSelectAll()) {
            count = sourcePersonDetails.size();
        } else {
            count = selectedPersonDetails == null
                    || selectedPersonDetails.size() == 0
                    ? 0
                    : selectedPersonDetails.size();
        }

        if (isFromChatSetting) {
            mView.setConfirmBtnText(mView.getContext().getResources().getString(
                    R.string.sure));
        } else {
            if (isFromChatSetting_DeleteMember) {
                mView.setConfirmBtnText(
                        mView.getContext().getResources().getString(R.string.delete) +
                                "(" + count + ")");
            } else {
                mView.setConfirmBtnText(
                        mView.getContext().getResources().getString(R.string.start) + "("
                                + count + ")");
            }
        }

        // The button is enabled only for a positive count.
        if (count > 0) {
            mView.setConfirmBtnEnabled(true);
        } else {
            mView.setConfirmBtnEnabled(false);
        }
    }

    @Override
    public void loadGroupAsync() {

        // The loading dialog is closed in both success and fail.
        mView.showLoadingDialog(mView.getContext().getString(R.string.getting_member_list));
        // The run step loads the group and builds the list; success then updates the view. The
        // returned task id is saved so the load can be cancelled.
        mLoadDataTask = TaskManager.runInConcurrentTaskManager(groupId, new TaskManager.TaskRunnable<String>() {
            @Override
            public void success(String groupId) {
                mView.closeLoadingDialog();
                // In member-list mode the add button is hidden when isOnlyManagerCanAddMember is
                // true and isGroupManagerIsMe is false. Other modes use INVISIBLE, which keeps the
                // button's space in the layout.
                if (isFromChatSetting_showGroupParticipants) {
                    if (group != null) {
                        if (!group.isGroupManagerIsMe()
                                && group.isOnlyManagerCanAddMember()) {
                            mView.setRightBtnStatus(View.GONE);
                        } else {
                            mView.setRightBtnStatus(View.VISIBLE);
                        }
                    }
                } else {
                    mView.setRightBtnStatus(View.INVISIBLE);
                }
                mView.adapterNotify();
                // afterLoadGroup reads group, so it is skipped when the load found nothing.
                if (group != null) {
                    afterLoadGroup();
                }
            }

            @Override
            public void run(String groupId) throws AbsException {
                // A group missing from the cache has its local messages cleared and the screen
                // closed; otherwise the sorted list is built here, before success runs.
                group = Cache.loadGroup(groupId);
                if (group == null) {
                    delGroupInDb(groupId);
                    mView.finishActivity();
                } else {
                    sortSourcePersonDetails();
                }
            }

            @Override
            public void fail(String groupId, AbsException exception) {
                // On failure only the dialog is closed, and the list stays empty.
                mView.closeLoadingDialog();
            }
        });
    }

    private void afterLoadGroup() {
        // Modes are checked in this order and the first true flag wins, so chat-settings mode
        // takes precedence if several flags are set.
        if (isFromChatSetting) {
            // Chat-settings mode picks a single person, so multi-selection and the select-all row
            // are turned off.
            isMulti = false;
            mView.setLlSelectAllStatus(View.GONE);
            mView.setTopTitle(mView.getContext().getString(R.string.selelct_person_title));
            mView.setConfirmBtnText(mView.getContext().getString(R.string.sure));
        } else if (isFromChatSetting_showGroupParticipants) {
            mView.setLlSelectAllStatus(View.GONE);
            // The +1 counts the entry addMe appends, which is not in paticipant; four participants
            // give "(5)".
            mView.setTopTitle(mView.getContext().getString(R.string.group_member) + "(" + (group.paticipant.size() + 1) + ")");
            mView.setPersonSelectBottomLayoutStatus(View.GONE);
        } else if (isFromChatSetting_DeleteMember){
            //删除群成员的页面
            mView.setTopTitle(mView.getContext().getString(R.string.remove_member));
            // The delete label starts without a count; selectPerson adds the count once picks
            // change.
            mView.setConfirmBtnText(mView.getContext().getString(R.string.file_share_dialog_item_delete));
        } else if (isNotShowManagers) {
            mView.setLlSelectAllStatus(View.GONE);
            mView.setTopTitle(mView.getContext().getString(R.string.selelct_person_title));
        } else {
            if (group.isGroupManagerIsMe()) {
                mView.setLlSelectAllStatus(View.VISIBLE);
            } else {
                mView.setLlSelectAllStatus(View.VISIBLE);
            }
        }

        // Event wiring runs last, after the mode-specific setup of the view.
        mView.initViewsEvent();
    }

    /**
     * 整理联系人sourcePersonDetails数据
     */
    private void sortSourcePersonDetails() {
        // The list is rebuilt from group.paticipant, so group must be non-null before this runs.
        if (sourcePersonDetails != null && sourcePersonDetails.size() > 0) {
            sourcePersonDetails.clear();
        }
        for (PersonDetail p : group.paticipant) {
            // In manager-picking mode existing managers are left out of the list.
            if (isNotShowManagers && group.isManager(p.id)) {
                continue;
            }

            // Section letter: the first pinyin character upper-cased if it is A-Z, so "zhang"
            // gives "Z". Failing that, the first letter of the name's pinyin is used the same way;
            // anything else, such as a digit or symbol, goes under "#". For a non-blank name,
            // pinyinFirstLetter must return a non-empty string, because substring(0, 1) is taken
            // without a check.
            if (p.pinyin != null && p.pinyin.length() > 0) {
                String sortString = p.pinyin.substring(0, 1).toUpperCase();
                if (sortString.matches("[A-Z]")) {
                    p.sortLetter = sortString;
                } else {
                    p.sortLetter = "#";
                }
            } else if (!StringUtils.isStickBlank(p.name)) {
                String namePinYin = PinyinUtils.pinyinFirstLetter(p.name);
                // 取拼音的第一个字符转换为大写
                String sortString = namePinYin.substring(0, 1).toUpperCase();
                if (sortString.matches("[A-Z]")) {
                    p.sortLetter = sortString;
                } else {
                    p.sortLetter = "#";
                }
            } else {
                p.sortLetter = "#";
            }

            // In member-list mode a manager's sortLetter is overwritten with the manager label,
            // and the id is recorded for the move to the top below.
            if (isFromChatSetting_showGroupParticipants && group.isManager(p.id)) {
                p.sortLetter = AndroidUtils.s(R.string.manager);
                participant_manager.add(p.id);
            }
            sourcePersonDetails.add(p);
        }

        // The addMe entry is added only in member-list mode, before sorting, so it is placed by
        // the same order as the rest.
        if (isFromChatSetting_showGroupParticipants) {
            addMe();
        }

        // 根据a-z进行排序
        Collections.sort(sourcePersonDetails, new Comparator<PersonDetail>() {

            @Override
            public int compare(PersonDetail lhs, PersonDetail rhs) {
                // Rows under "#" sort after lettered rows and tie with each other. Other rows,
                // including manager-labelled ones, compare by lower-cased pinyin, so "Li" and "li"
                // tie. Missing pinyin is derived from the name and written back onto the person
                // during the sort.
                int compresult = -1;
                if (rhs.sortLetter.equals("#")) {
                    return lhs.sortLetter.equals("#") ? 0 : compresult;
                } else {
                    if (lhs.sortLetter.equals("#")) {
                        compresult = 1;
                    } else {
                        if (rhs != null && lhs != null) {
                            if (StringUtils.isStickBlank(lhs.pinyin)) {
                                lhs.pinyin = PinyinUtils.pinyinFirstLetter(lhs.name);
                            }
                            if (StringUtils.isStickBlank(rhs.pinyin)) {
                                rhs.pinyin = PinyinUtils.pinyinFirstLetter(rhs.name);
                            }
                            return lhs.pinyin.toLowerCase()
                                    .compareTo(rhs.pinyin.toLowerCase());
                        }
                    }
                    return compresult;
                }
            }
        });

        // 管理人员移到列表最前
        if (isFromChatSetting_showGroupParticipants && participant_manager.size() > 0) {
            // Each manager row is moved to index 0 when the loop reaches it. Removing at i and
            // inserting at 0 shifts the earlier rows right by one, so index i + 1 still holds the
            // next unvisited row. For example, [A, M1, B, M2] becomes [M1, A, B, M2] and then [M2,
            // M1, A, B]: managers end up at the front in the reverse of their sorted order.
            PersonDetail temp = null;
            for (int i = 0; i < sourcePersonDetails.size(); i++) {
                if (participant_manager.contains(sourcePersonDetails.get(i).id)) {
                    temp = sourcePersonDetails.get(i);
                    sourcePersonDetails.remove(i);
                    sourcePersonDetails.add(0, temp);
                }
            }
        }
    }

    private void addMe() {
        if (getMe() != null) {
            PersonDetail p = getMe();
            // Same letter rules as sortSourcePersonDetails.
            if (p.pinyin != null && p.pinyin.length() > 0) {
                String sortString = p.pinyin.substring(0, 1).toUpperCase();
                if (sortString.matches("[A-Z]")) {
                    p.sortLetter = sortString;
                } else {
                    p.sortLetter = "#";
                }
            } else if (!StringUtils.isStickBlank(p.name)) {
                String namePinYin = PinyinUtils.pinyinFirstLetter(p.name);
                // 取拼音的第一个字符转换为大写
                String sortString = namePinYin.substring(0, 1).toUpperCase();
                if (sortString.matches("[A-Z]")) {
                    p.sortLetter = sortString;
                } else {
                    p.sortLetter = "#";
                }
            } else {
                p.sortLetter = "#";
            }

            // The entry gets the manager label and is recorded in participant_manager only when
            // isGroupManagerIsMe is true.
            if (group.isGroupManagerIsMe()) {// 判断是否是群主
                p.sortLetter = AndroidUtils.s(R.string.manager);
                participant_manager.add(p.id);
            }

            // The entry is appended unsorted; sortSourcePersonDetails sorts afterwards.
            sourcePersonDetails.add(p);
        }
    }

    private PersonDetail getMe() {
        Me me = Me.get();
        // The cached PersonDetail for Me.get().id is used when present; otherwise one is built
        // from the fields of Me.get(). The built entry has hasOpened 1, which keeps it past the
        // filter in addPersonDetailsFromSourcePersonDetails.
        PersonDetail person = PersonCacheItem.getPersonDetail(me.id);
        if (person == null) {
            person = new PersonDetail();
            person.id = me.id;
            person.name = me.name;
            person.photoId = me.photoId;
            person.photoUrl = me.photoUrl;
            person.hasOpened = 1;
            person.status = 3;
            person.logoBitmap = me.logoBitmap;
        }
        return person;
    }

    private void delGroupInDb(String groupId) {
        // Rows for the group are deleted through two XTMessageDataHelper instances built with
        // different second arguments; a null id skips both.
        if (groupId != null) {
            new XTMessageDataHelper(mView.getContext(), 0, null)
                    .deleteByGroupId(groupId);
            new XTMessageDataHelper(mView.getContext(), 4, null)
                    .deleteByGroupId(groupId);
        }
    }

    @Override
    public void reqAddPersonAndCreateGroup(int requestCode, int resultCode, Intent data) {
            // data must not be null because it is read directly. personId stays empty when the
            // extra is missing, which separates the no-pick case from the all-duplicates case
            // below.
            String[] personId = new String[]{};

            Set<String> ids = new HashSet<String>();
            if (data.hasExtra("personId")) {
                personId = data.getStringArrayExtra("personId");
                for (int i = 0; i < personId.length; i++) {
                    // Ids that isCurrentMe matches and ids already in group.paticipant are
                    // dropped, and the HashSet removes repeats. For example, picks [a, a, b] with
                    // b already a member leave {a}.
                    if (!Me.get().isCurrentMe(personId[i])) {
                        boolean flag = true;
                        if (group != null && group.paticipant != null) {
                            for (PersonDetail person : group.paticipant) {
                                if (personId[i].equals(person.id)) {
                                    flag = false;
                                    break;
                                }
                            }
                        }
                        if (flag) {
                            ids.add(personId[i]);
                        }
                    }
                }
            }

            // Each extra must hold the type it is cast to; a missing extra yields null.
            ArrayList<String> selectPersonOutContactIds = (ArrayList<String>) data
                    .getSerializableExtra("personIdOutContact");
            final List<PersonDetail> resultPersons = (List<PersonDetail>) data.getSerializableExtra("intent_from_selectReplyContact_addGroupUsers");

            // If every pick was already a member or the isCurrentMe id, the repeat tip is shown.
            // With no picks at all, nothing happens.
            if (ids.size() == 0 && personId.length > 0) {
                mView.showToast(mView.getContext().getString(R.string.repeat_addperson_tip), Toast.LENGTH_SHORT);
            } else if (ids.size() > 0) {
                // Code 11 adds the new ids to this group and passes along the PersonDetail list
                // for the UI. Code 12 merges in every current participant id and creates a new
                // group from the combined set.
                if (requestCode == REQ_ADDPERSON) {
                    remoteAddGroupUser(ids.toArray(new String[ids.size()]), selectPersonOutContactIds, resultPersons);
                } else if (requestCode == REQ_CREATEGROUP) {
                    if (group != null) {
                        for (PersonDetail person : group.paticipant) {
                            ids.add(person.id);
                        }
                    }
                    remoteCreateGroup(ids.toArray(new String[ids.size()]), selectPersonOutContactIds);
                }
            }
    }

    @Override
    public Group getGroup() {
        return group;
    }

    /**
     * 群成员增加
     * 新增外部联系人创建群和升级成普通群
     * @param personId
     * @param selectPersonOutContactIds
     */
    private void remoteAddGroupUser(final String[] personId, final List<String> selectPersonOutContactIds, final List<PersonDetail> persons) {
        // Nothing is sent while group is null.
        if (group != null) {
            AddGroupUserRequest request = new AddGroupUserRequest();
            request.setGroupId(group.groupId);
            for (int i = 0; i < personId.length; i++) {
                request.addUserId(personId[i]);
            }
            NetInterface.doHttpRemote((Activity) (mView.getContext()), request,
                    new AddGroupUserResponse(), new AsynCallback<Response>() {
                        @Override
                        public void callback(Response r) {
                            // The callback can arrive after the screen has started finishing; it
                            // returns early then, so no toast or screen change touches a finishing
                            // activity.
                            if (mView.isActivityFinishing()) {
                                return;
                            }
                            // On success the PersonDetail list from the picker, not the ids in the
                            // request, is merged into the shown list.
                            if (r.isSuccess()) {//成功-更新界面
                                mView.showToast(
                                        mView.getContext().getString(R.string.addperson_success),
                                        Toast.LENGTH_SHORT);
                                refreshUIWhenAddGroupUsers(persons);
                                copyExtraFriendInDb(persons);
                                TrackUtil.traceEvent(mView.getContext(),
                                        "session_settings_addinguser");
                                TrackUtil.sendKpiContact(mView.getContext(), "会话加人");
                            } else {
                                // For error codes that isCreateExtGroup accepts, a new group is
                                // created from the same ids through AccountUtil.remoteCreateGroup.
                                // The new group then opens in ChatActivity and this screen
                                // finishes; other errors only show a toast.
                                if (ExceptionCodeMessage.isCreateExtGroup(r.getErrorCode())) {
                                    AccountUtil.remoteCreateGroup(group, personId, new AccountUtil.CreateGroupListener() {
                                        @Override
                                        public void onCreateOk(Group group) {
                                            Intent intent = new Intent();
                                            intent.setClass(mView.getContext(), ChatActivity.class);
                                            intent.putExtra("isCreate", true);
                                            intent.putExtra("groupId", group.groupId);
                                            intent.putExtra("header", group);
                                            intent.putExtra("title", group.groupName);
                                            // userId is added only when the new group has exactly
                                            // one participant.
                                            if (group.paticipant.size() == 1) {
                                                intent.putExtra("userId", group.paticipant.get(0).id);
                                            }
                                            mView.startActivityAndFinish(intent);
                                        }

                                        @Override
                                        public void onCreateFailed(String errorMsg) {
                                            mView.showToast(errorMsg);
                                        }
                                    });
                                } else {
                                    mView.showToast(mView.getContext().getString(R.string.add_fail),
                                            Toast.LENGTH_SHORT);
                                }
                            }
                        }
                    }
            );
        }
    }

    private void remoteCreateGroup(final String[] personId, final List<String> selectPersonOutContactIds) {
        // Each id goes into both the request and the response object. When called from
        // reqAddPersonAndCreateGroup, the existing participants have already been merged into
        // these ids.
        CreateGroupRequest request = new CreateGroupRequest();
        CreateGroupResponse response = new CreateGroupResponse();
        for (int i = 0; i < personId.length; i++) {
            request.addUserId(personId[i]);
            response.addUserId(personId[i]);
        }
        NetInterface.doHttpRemote((Activity) (mView.getContext()), request, response,
                new AsynCallback<Response>() {

                    @Override
                    public void callback(Response r) {
                        if (mView.isActivityFinishing()) {
                            return;
                        }
                        if (r.isSuccess()) {//成功-更新界面跳到chat
                            // group is replaced by the response's group before the check, and
                            // ChatActivity opens only when the new id differs from the old group's
                            // id. With no old group, tmpGroupId is null, so any returned id counts
                            // as new. If the same id comes back, the screen stays open.
                            String tmpGroupId = null;
                            if (group != null) {
                                tmpGroupId = group.groupId;
                            }
                            group = ((CreateGroupResponse) r).getGroup();
                            if (group != null && !group.groupId.equals(tmpGroupId)) {
                                Intent intent = new Intent();
                                intent.setClass(mView.getContext(), ChatActivity.class);
                                intent.putExtra("isCreate", true);
                                intent.putExtra("groupId", group.groupId);
                                intent.putExtra("header", group);
                                intent.putExtra("title", group.groupName);
                                if (group.paticipant.size() == 1) {
                                    intent.putExtra("userId", group.paticipant.get(0).id);
                                }
                                mView.startActivityAndFinish(intent);
                            }
                        } else {
                            // The text from r.getError is formatted into the failure string, which
                            // is shown as a long toast.
                            mView.showToast(mView.getContext().getString(R.string.create_failed, r.getError()),
                                    Toast.LENGTH_LONG);
                        }
                    }
                });
    }
    /**
     * 群成员被添加后,刷新UI
     *
     */
    private void refreshUIWhenAddGroupUsers(List<PersonDetail> persons) {
        // A null or empty list does nothing.
        if (persons != null && persons.size() > 0) {
            for (PersonDetail p : persons) {
                // Same letter rules as sortSourcePersonDetails, except that pinyin derived from
                // the name is also stored on the person here.
                if (p.pinyin != null && p.pinyin.length() > 0) {
                    String sortString = p.pinyin.substring(0, 1).toUpperCase();
                    if (sortString.matches("[A-Z]")) {
                        p.sortLetter = sortString;
                    } else {
                        p.sortLetter = "#";
                    }
                } else if (!StringUtils.isStickBlank(p.name)) {
                    p.pinyin = PinyinUtils.pinyinFirstLetter(p.name);

                    // 取拼音的第一个字符转换为大写
                    String sortString = p.pinyin.substring(0, 1).toUpperCase();
                    if (sortString.matches("[A-Z]")) {
                        p.sortLetter = sortString;
                    } else {
                        p.sortLetter = "#";
                    }
                } else {
                    p.sortLetter = "#";
                }

                if (isFromChatSetting_showGroupParticipants && group.isManager(p.id)) {
                    p.sortLetter = AndroidUtils.s(R.string.manager);
                    participant_manager.add(p.id);
                }
                sourcePersonDetails.add(p);
                // The title is updated for each added row and ends with the final size, so 5 rows
                // plus 2 added gives "(7)". In member-list mode the list already includes the
                // entry from addMe, which matches the +1 in afterLoadGroup.
                mView.setTopTitle(mView.getContext().getString(R.string.group_member) + "("
                        + sourcePersonDetails.size() + ")");
            }

            // 根据a-z进行排序
            Collections.sort(sourcePersonDetails, new Comparator<PersonDetail>() {

                @Override
                public int compare(PersonDetail lhs, PersonDetail rhs) {
                    // Same ordering as the comparator in sortSourcePersonDetails: "#" rows last,
                    // the rest by lower-cased pinyin, which is filled in from the name when blank.
                    int compresult = -1;
                    if (rhs.sortLetter.equals("#")) {
                        return lhs.sortLetter.equals("#") ? 0 : compresult;
                    } else {
                        if (lhs.sortLetter.equals("#")) {
                            compresult = 1;
                        } else {
                            if (rhs != null && lhs != null) {
                                if (StringUtils.isStickBlank(lhs.pinyin)) {
                                    lhs.pinyin = PinyinUtils.pinyinFirstLetter(lhs.name);
                                }
                                if (StringUtils.isStickBlank(rhs.pinyin)) {
                                    rhs.pinyin = PinyinUtils.pinyinFirstLetter(rhs.name);
                                }
                                return lhs.pinyin.toLowerCase()
                                        .compareTo(rhs.pinyin.toLowerCase());
                            }
                        }
                        return compresult;
                    }
                }
            });
            // Managers are moved to the front again using the same index walk as in
            // sortSourcePersonDetails, so they end up in reverse sorted order.
            if (isFromChatSetting_showGroupParticipants && participant_manager.size() > 0) {
                PersonDetail temp = null;
                for (int i = 0; i < sourcePersonDetails.size(); i++) {
                    if (participant_manager.contains(sourcePersonDetails.get(i).id)) {
                        temp = sourcePersonDetails.get(i);
                        sourcePersonDetails.remove(i);
                        sourcePersonDetails.add(0, temp);
                    }
                }
            }
            // Only the main list is redrawn; the selected strip is untouched.
            mView.adapterNotify();
        }
    }

    @Override
    public boolean isPersonIdInSelectPersonDetails(String personId) {
        boolean flag = false;
        // Linear scan by id. It returns false for a blank id or an empty selection, and each
        // selected row needs a non-null id because equals is called on it.
        if (selectedPersonDetails != null && selectedPersonDetails.size() > 0
                && !StringUtils.isStickBlank(personId)) {
            for (PersonDetail person : selectedPersonDetails) {
                if (person.id.equals(personId)) {
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    private void copyExtraFriendInDb(final List<PersonDetail> selectPersons) {
        if (selectPersons != null && selectPersons.size() > 0) {
            TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {
                Group groupLocal;

                @Override
                public void success(Object result) {
                }

                @Override
                public void run(Object result) throws AbsException {
                }

                @Override
                public void fail(Object param, AbsException exception) {
                }
            });
        }
    }

}
