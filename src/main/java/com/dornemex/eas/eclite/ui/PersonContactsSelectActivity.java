/*
 * Picks one or more colleagues. Recent chat partners, minus entries flagged fake, and the cached
 * full colleague list are loaded in the background; a blank search shows the recent people,
 * otherwise the full list is filtered by name, pinyin or phone. In multi-select mode a tap toggles
 * membership in mSelectedPersons by id and the confirm button shows the count; in single mode a
 * tap selects and confirms at once. confirm() then sends the share messages, starts a chat when no
 * caller awaits a result, or returns ids and person lists through setResult. The organisation
 * picker can replace the whole selection through onActivityResult.
 */
package com.dornemex.eas.eclite.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.PersonChooseAdapter;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ToastUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.CreateGroupRequest;
import com.dornemex.eas.eclite.message.CreateGroupResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.Implements.PersonContactRecentChat;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 选人页：默认列出最近聊天的人，可按姓名/拼音/手机号搜索全部同事，也可从组织架构选择。
 * 选人结果通过setResult返回（personId、get_excutor_result_key等），
 * 带分享消息（ShareMsg/ShareMsgS）打开时选中一人后直接把消息发给他
 */
public class PersonContactsSelectActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Request code that identifies the organisation picker's answer in onActivityResult.
     */
    private static final int REQ_NAV_ORG = 1;

    private EditText mSearchEt;
    private Button mConfirmBtn;
    private PersonChooseAdapter mAdapter;

    private List<PersonDetail> mRecentPersons = new ArrayList<PersonDetail>();
    private List<PersonDetail> mAllPersons = new ArrayList<PersonDetail>();
    private List<PersonDetail> mShowPersons = new ArrayList<PersonDetail>();
    /**
     * The same list is given to the adapter and to the organisation picker, and it is changed only
     * in place; membership is decided by id in indexOfSelected.
     */
    private ArrayList<PersonDetail> mSelectedPersons = new ArrayList<PersonDetail>();

    /**
     * Defaults to multiple choice and is forced to single choice whenever share messages are
     * present.
     */
    private boolean isMult = true;
    private ArrayList<SendMessageItem> mShareMsgs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.melvenix.client.R.layout.act_person_contacts_select);

        Intent intent = getIntent();
        isMult = intent.getBooleanExtra("is_multiple_choice", true);
        // People chosen earlier are copied into the selection, so they count toward the confirm
        // button from the start.
        List<PersonDetail> selected = (List<PersonDetail>) intent.getSerializableExtra("intent_selected_from");
        if (selected != null) {
            mSelectedPersons.addAll(selected);
        }
        mShareMsgs = (ArrayList<SendMessageItem>) intent.getSerializableExtra("ShareMsgS");
        SendMessageItem shareMsg = (SendMessageItem) intent.getSerializableExtra("ShareMsg");
        // The single ShareMsg extra is used only when ShareMsgS is missing or empty; it is wrapped
        // in a one-element list so later code only has to check mShareMsgs.
        if ((mShareMsgs == null || mShareMsgs.isEmpty()) && shareMsg != null) {
            mShareMsgs = new ArrayList<SendMessageItem>();
            mShareMsgs.add(shareMsg);
        }
        if (mShareMsgs != null && !mShareMsgs.isEmpty()) {
            // 分享给一个人
            isMult = false;
        }

        mSearchEt = (EditText) findViewById(R.id.person_select_search);
        mConfirmBtn = (Button) findViewById(R.id.person_select_confirm);
        ListView listView = (ListView) findViewById(R.id.person_select_list);
        mAdapter = new PersonChooseAdapter(this, mShowPersons, mSelectedPersons);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onPersonClick(mShowPersons.get(position));
            }
        });
        mSearchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString().trim());
            }
        });
        findViewById(R.id.person_select_org).setOnClickListener(this);
        mConfirmBtn.setOnClickListener(this);
        // The confirm button appears only in multi mode; single mode confirms directly from
        // onPersonClick.
        mConfirmBtn.setVisibility(isMult ? View.VISIBLE : View.GONE);
        // Sets the initial label and enabled state from any preselected people.
        refreshConfirm();
        loadPersons();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle(com.melvenix.client.R.string.person_select_choose_item);
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
    }

    /**
     * 后台读取最近聊天的人与本地缓存的全部同事
     */
    private void loadPersons() {
        TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {
            List<PersonDetail> recent = new ArrayList<PersonDetail>();
            List<PersonDetail> all;

            @Override
            public void run(Object data) throws AbsException {
                PersonContactRecentChat recentChat = new PersonContactRecentChat();
                // Recent chats are converted to people by groupToPerson, and entries flagged
                // isFake are dropped.
                for (PersonDetail p : recentChat.groupToPerson(recentChat.getPersonContactPersonList(null))) {
                    if (!p.isFake) {
                        recent.add(p);
                    }
                }
                // May be null, which success handles by keeping the previous list.
                all = Cache.getAllPersonList("contact_select");
            }

            @Override
            public void success(Object data) {
                mRecentPersons = recent;
                if (all != null) {
                    mAllPersons = all;
                }
                // Reapplies whatever text was typed while loading.
                filter(mSearchEt.getText().toString().trim());
            }

            @Override
            public void fail(Object data, AbsException exception) {
            }
        });
    }

    /**
     * 无关键字时显示最近聊天，有关键字时在全部同事中搜索
     */
    private void filter(String key) {
        mShowPersons.clear();
        // A blank key shows recent chat partners, not the full colleague list.
        if (StringUtils.isBlank(key)) {
            mShowPersons.addAll(mRecentPersons);
        } else {
            String lower = key.toLowerCase();
            // Same rules as in search: name and phone case-sensitive, pinyin case-insensitive.
            for (PersonDetail p : mAllPersons) {
                if ((p.name != null && p.name.contains(key))
                        || (p.pinyin != null && p.pinyin.toLowerCase().contains(lower))
                        || (p.defaultPhone != null && p.defaultPhone.contains(key))) {
                    mShowPersons.add(p);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private int indexOfSelected(PersonDetail person) {
        for (int i = 0; i < mSelectedPersons.size(); i++) {
            // Compares by id, not object identity, so a PersonDetail from the cache or the
            // organisation picker counts as selected when its id matches.
            if (mSelectedPersons.get(i).id.equals(person.id)) {
                return i;
            }
        }
        return -1;
    }

    private void onPersonClick(PersonDetail person) {
        if (!isMult) {
            // Single mode replaces the selection with the tapped person and confirms at once, with
            // no toggling.
            mSelectedPersons.clear();
            mSelectedPersons.add(person);
            confirm();
            return;
        }
        int index = indexOfSelected(person);
        // Toggles membership: with [A, B] selected, tapping B finds index 1 and leaves [A];
        // tapping C then gives [A, C].
        if (index >= 0) {
            mSelectedPersons.remove(index);
        } else {
            mSelectedPersons.add(person);
        }
        mAdapter.notifyDataSetChanged();
        refreshConfirm();
    }

    private void refreshConfirm() {
        // The count is formatted into the label, and an empty selection disables the button.
        mConfirmBtn.setText(getString(com.melvenix.client.R.string.person_select_confirm_count, mSelectedPersons.size()));
        mConfirmBtn.setEnabled(!mSelectedPersons.isEmpty());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.person_select_org) {
            Intent intent = new Intent(this, NavOrgActivity.class);
            intent.putExtra("is_multiple_choice", isMult);
            intent.putExtra("intent_is_from_person_select", true);
            // Hands over the current selection so the organisation picker can start from it.
            intent.putExtra("intent_selected_person", (Serializable) mSelectedPersons);
            startActivityForResult(intent, REQ_NAV_ORG);
        } else if (v.getId() == R.id.person_select_confirm) {
            confirm();
        }
    }

    /**
     * 分享模式下直接发送给所选的人，否则返回所选人员
     */
    private void confirm() {
        // Returns without doing anything when nobody is selected, whichever path called it.
        if (mSelectedPersons.isEmpty()) {
            return;
        }
        // With share messages and more than one person, everything goes through shareMsgToGroups
        // with the person list and an empty group list.
        if (mShareMsgs != null && !mShareMsgs.isEmpty() && mSelectedPersons.size() > 1) {
            // 选了几个人：逐人发出
            ActivityIntentTools.shareMsgToGroups(this, mShareMsgs, mSelectedPersons, new ArrayList<com.dornemex.eas.eclite.model.Group>());
            return;
        } else if (mShareMsgs != null && !mShareMsgs.isEmpty()) {
            // Exactly one person: the messages go straight to that person's id.
            ActivityIntentTools.shareMsgToPerson(this, mShareMsgs, mSelectedPersons.get(0).id);
            return;
        }
        // The activity was not started for a result, so the selection opens a chat instead of
        // being returned.
        if (getCallingActivity() == null) {
            startChat();
            return;
        }
        // The ids keep the selection order.
        String[] ids = new String[mSelectedPersons.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = mSelectedPersons.get(i).id;
        }
        Intent result = new Intent();
        result.putExtra("personId", ids);
        // The same selection is returned under several keys; personIdOutContact is always an empty
        // list here.
        result.putExtra("personIdOutContact", new ArrayList<String>());
        result.putExtra("intent_from_selectReplyContact_addGroupUsers", mSelectedPersons);
        result.putExtra("get_excutor_result_key", mSelectedPersons);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * 发起聊天：一人时进入单聊，多人时先建群再进入群聊
     */
    private void startChat() {
        // A single person opens a one-to-one chat without any network call.
        if (mSelectedPersons.size() == 1) {
            ActivityIntentTools.gotoChatActivity(this, mSelectedPersons.get(0));
            finish();
            return;
        }
        CreateGroupRequest request = new CreateGroupRequest();
        CreateGroupResponse response = new CreateGroupResponse();
        for (PersonDetail p : mSelectedPersons) {
            // Each selected id is added to both the request and the response object.
            request.addUserId(p.id);
            response.addUserId(p.id);
        }
        NetInterface.doHttpRemote(this, request, response, new AsynCallback<Response>() {
            @Override
            public void callback(Response r) {
                if (r.isSuccess()) {
                    Group group = ((CreateGroupResponse) r).getGroup();
                    Intent intent = new Intent(PersonContactsSelectActivity.this, ChatActivity.class);
                    intent.putExtra("groupId", group.groupId);
                    intent.putExtra("header", group);
                    intent.putExtra("title", group.groupName);
                    // joinVoice copies the createVoice extra this screen was opened with.
                    intent.putExtra("joinVoice", getIntent().getBooleanExtra("createVoice", false));
                    startActivity(intent);
                    finish();
                } else {
                    // On failure the error is shown and the screen stays open with the selection
                    // intact, so the user can try again.
                    ToastUtils.showMessage(PersonContactsSelectActivity.this,
                            getString(com.melvenix.client.R.string.create_failed, r.getError()));
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, results from other requests and missing data are all ignored.
        if (requestCode == REQ_NAV_ORG && resultCode == RESULT_OK && data != null) {
            List<PersonDetail> fromOrg = (List<PersonDetail>) data.getSerializableExtra("intent_selected_from");
            if (fromOrg != null) {
                // The organisation result replaces the selection instead of being merged into it.
                mSelectedPersons.clear();
                mSelectedPersons.addAll(fromOrg);
                mAdapter.notifyDataSetChanged();
                refreshConfirm();
                // In single mode the person returned from the organisation picker is confirmed
                // right away.
                if (!isMult && !mSelectedPersons.isEmpty()) {
                    confirm();
                }
            }
        }
    }
}
