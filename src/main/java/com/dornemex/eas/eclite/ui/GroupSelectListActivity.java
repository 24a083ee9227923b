/*
 * Lets the user pick a group chat as the target for forwarded or shared content. A background task
 * reads recent chats through PersonContactRecentChat and keeps only entries with groupType 2; on
 * success these replace mGroups and an empty filter shows them all. Every search edit rebuilds
 * mShowGroups and the adapter's name list side by side, so each list row maps to exactly one
 * group. A tap shares through the light-app path when an appId extra was given, otherwise through
 * ShareChatMsgUtil's merge dialog, falling back to the single-message dialog.
 */
package com.dornemex.eas.eclite.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.melvenix.android.dailog.ShareChatMsgUtil;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.ui.Implements.PersonContactRecentChat;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 转发/分享时选择一个群组：列出最近的群聊，可按名称筛选，选中后按打开本页的intent把内容发到该群
 */
public class GroupSelectListActivity extends SwipeBackActivity {

    /**
     * The full loaded list; it is replaced, not merged, when loading completes.
     */
    private List<Group> mGroups = new ArrayList<Group>();
    /**
     * Kept parallel to the adapter rows, so entry i is row i; filter must always clear and fill
     * both together.
     */
    private List<Group> mShowGroups = new ArrayList<Group>();
    private ArrayAdapter<String> mAdapter;
    /**
     * From the "appId" extra; a non-blank value selects the light-app share path.
     */
    private String mAppId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.melvenix.client.R.layout.act_search_list);
        mAppId = getIntent().getStringExtra("appId");
        EditText searchEt = (EditText) findViewById(R.id.search_list_input);
        searchEt.setHint(com.melvenix.client.R.string.group_select_search_hint);
        ListView listView = (ListView) findViewById(R.id.search_list_lv);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mShowGroups, which is valid only because filter fills it in
                // step with the adapter.
                onGroupSelected(mShowGroups.get(position));
            }
        });
        searchEt.addTextChangedListener(new TextWatcher() {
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
        TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {
            // Collected inside the task and handed to mGroups only in success.
            List<Group> groups = new ArrayList<Group>();

            @Override
            public void run(Object data) throws AbsException {
                List<Group> recent = new PersonContactRecentChat().getPersonContactPersonList(null);
                if (recent != null) {
                    for (Group g : recent) {
                        // Only groupType 2 entries are kept; every other recent chat is left out.
                        if (g.groupType == 2) {
                            groups.add(g);
                        }
                    }
                }
            }

            @Override
            public void success(Object data) {
                mGroups = groups;
                // Shows every loaded group, even if a search was typed before loading finished;
                // that text takes effect on the next edit.
                filter("");
            }

            @Override
            public void fail(Object data, AbsException exception) {
            }
        });
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle(com.melvenix.client.R.string.group_select_title);
    }

    private void filter(String key) {
        mShowGroups.clear();
        mAdapter.clear();
        for (Group g : mGroups) {
            // A blank key matches everything; otherwise the match is a case-sensitive substring of
            // groupName, so "Sales" matches "East Sales Team" but not "east sales", and groups
            // with a null name never match.
            if (StringUtils.isBlank(key) || (g.groupName != null && g.groupName.contains(key))) {
                mShowGroups.add(g);
                mAdapter.add(g.groupName);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    private void onGroupSelected(Group g) {
        if (!StringUtils.isBlank(mAppId)) {
            ActivityIntentTools.shareFromLightApp(this, g);
        } else if (!ShareChatMsgUtil.showMergeMsgDialog(g, this)) {
            ShareChatMsgUtil.showSingleMsgDialog(g, this);
        }
    }
}
