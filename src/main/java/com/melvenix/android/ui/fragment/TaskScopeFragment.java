/*
 * Lets the user choose who a task is shared with: private, the network ("circle"), or one group
 * picked from a searchable list. onCreate binds the views and reads the incoming visibility,
 * groupId and groupName extras to preselect a mode. It then requests up to 100 groups and shows
 * them through GroupOptionAdapter. Row and list clicks update isSelect, the check images and the
 * lSelected list that the adapter reads. Typing filters the list. The confirm button calls
 * onCloseActivity, which turns isSelect back into result extras and finishes.
 */
package com.melvenix.android.ui.fragment;

import android.app.ProgressDialog;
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

import com.melvenix.android.domain.Group;
import com.melvenix.android.domain.Paging;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.status.StatusBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.GroupOptionAdapter;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.NetworkUtils;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: TaskScopeFragment
 * @Description:共享范围
 */
public class TaskScopeFragment extends SwipeBackActivity implements
        TextView.OnEditorActionListener {
    RelativeLayout rl_scope_private, rl_scope_network;
    ImageView iv_scope_private, iv_scope_network;
    ListView lv_group;
    EditText txtSearchedit;
    TextView tv_scope_group;
    // 0:私有,1:圈,2:组
    int isSelect = 0;
    /**
     * Intent extra key; when the extra is false the private row is hidden and private cannot be
     * chosen.
     */
    private static String SHOWPRIVATE = "SHOWPRIVATE";
    private boolean isShowPrivate = true;

    private ProgressDialog mProgressDialog;
    private GroupOptionAdapter mGoAdapter;

    /**
     * groupId and groupName arrive as extras, and groupName is returned in the result; selected is
     * the group id returned when isSelect is 2.
     */
    private String groupId;
    private String groupName;
    private String visibility;
    private String selected;

    /**
     * groups is the full server list and results is the latest filtered subset. lSelected is
     * shared by reference with the adapter and holds at most one id, because every click clears it
     * first.
     */
    private List<Group> groups = new ArrayList<Group>();
    private List<Group> results = new ArrayList<Group>();
    private List<String> lSelected = new ArrayList<String>();

    /**
     * Reset to page 1 with count 100 on each fetch, so only the first 100 groups are ever loaded.
     */
    private Paging paging = new Paging();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.task_scope);
        // Views must be found before initViewsValue, which sets their images and visibility.
        // Listeners are attached last.
        initFindViews();
        initViewsValue();
        initViewsEvent();
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle(getString(R.string.gongxiangfanwei));
        mTitleBar.setRightBtnStatus(View.VISIBLE);
        mTitleBar.setRightBtnText(R.string.confirm);
        mTitleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseActivity();
            }
        });
    }

    private void initFindViews() {
        rl_scope_private = (RelativeLayout) findViewById(R.id.ll_scope_private);
        rl_scope_network = (RelativeLayout) findViewById(R.id.ll_scope_network);

        iv_scope_private = (ImageView) findViewById(R.id.iv_scope_private);
        iv_scope_network = (ImageView) findViewById(R.id.iv_scope_network);

        txtSearchedit = (EditText) findViewById(R.id.txtSearchedit);
        lv_group = (ListView) findViewById(R.id.lv_group);
        tv_scope_group = (TextView) findViewById(R.id.tv_scope_group);
        txtSearchedit.setHint("");

        //如果是签约用户的话，不显示圈
        if(ShellSPConfigModule.getInstance().getPartnerType() == 1){
            rl_scope_network.setVisibility(View.GONE);
        }
    }

    /**
     * Chooses the starting mode from the extras. Example: visibility "network" with groupId "g1"
     * gives group mode with selected = "g1"; "network" with no groupId gives circle mode. With the
     * private row hidden and visibility "private" or absent, the code falls to isSelect 2 with
     * nothing selected. With the private row shown and no match, isSelect stays 0.
     */
    private void initViewsValue() {
        visibility = getIntent().getStringExtra("visibility");
        groupId = getIntent().getStringExtra("groupId");
        groupName = getIntent().getStringExtra("groupName");
        this.isShowPrivate = getIntent().getBooleanExtra(SHOWPRIVATE, true);

        if (isShowPrivate) {
            if (isPrivate()) {
                setPrivateUi();
            } else if (isNetwork()) {
                setNetworkUi();
            } else if (isGroup()) {
                // Presetting selected means confirming without touching the list returns the
                // incoming group.
                selected = groupId;
                setGroupUi();
            }
        } else {
            rl_scope_private.setVisibility(View.GONE);
            if (isNetwork()) {
                setNetworkUi();
            } else if (isGroup()) {
                selected = groupId;
                setGroupUi();
            } else {
                isSelect = 2;
            }
        }

        updateMessages();
    }

    /**
     * Both rows are unchecked because in group mode the chosen group is marked inside the list
     * through lSelected.
     */
    private void setGroupUi() {
        iv_scope_private.setImageResource(R.drawable.common_select_uncheck);
        iv_scope_network.setImageResource(R.drawable.common_select_uncheck);
        isSelect = 2;
    }

    private void setNetworkUi() {
        iv_scope_private.setImageResource(R.drawable.common_select_uncheck);
        iv_scope_network.setImageResource(R.drawable.common_select_check);
        // groupName is cleared so a network result carries an empty name, not a previously picked
        // group's name.
        groupName = "";
        isSelect = 1;
    }

    private void setPrivateUi() {
        iv_scope_private.setImageResource(R.drawable.common_select_check);
        iv_scope_network.setImageResource(R.drawable.common_select_uncheck);

        isSelect = 0;
    }

    private void initViewsEvent() {
        rl_scope_private.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPrivateUi();

                // Clearing the shared list removes the group check from the list. The adapter is
                // pointed back at the same list object before refreshing.
                lSelected.clear();
                if (mGoAdapter != null) {
                    mGoAdapter.selected = lSelected;
                }
                notifyDataSetChanged();
            }
        });
        rl_scope_network.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setNetworkUi();

                lSelected.clear();
                if (mGoAdapter != null) {
                    mGoAdapter.selected = lSelected;
                }
                notifyDataSetChanged();
            }
        });
        lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position is checked against the adapter's current list, which may be the
                // filtered results, so the index refers to the visible rows, not to groups.
                if (mGoAdapter != null && mGoAdapter.groups != null && mGoAdapter.groups.size() > position) {
                    if (mGoAdapter.groups.get(position) != null) {
                        selected = mGoAdapter.groups.get(position).getId();
                        lSelected.clear();
                        lSelected.add(selected);
                        mGoAdapter.selected = lSelected;
                        notifyDataSetChanged();

                        groupName = mGoAdapter.groups.get(position).getName();
                        setGroupUi();
                    }
                }
            }
        });

        txtSearchedit.addTextChangedListener(mTextWatcher);

        txtSearchedit.setOnEditorActionListener(this);
    }

    /**
     * "network" without a groupId means the whole circle.
     */
    private boolean isNetwork() {
        return "network".equals(visibility) && !StringUtils.hasText(groupId);
    }

    /**
     * "network" with a groupId means a single group.
     */
    private boolean isGroup() {
        return "network".equals(visibility) && StringUtils.hasText(groupId);
    }

    private boolean isPrivate() {
        return "private".equals(visibility);
    }

    /**
     * Packs the result and closes. groupName comes from the field: empty after choosing network,
     * the clicked group's name after a list click, otherwise the incoming value.
     */
    private void retrunValue(String visibility, String groupId) {
        Intent intent = new Intent();
        intent.putExtra("visibility", visibility);
        intent.putExtra("groupId", groupId);
        intent.putExtra("groupName", groupName);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Without a connection it shows a toast and returns, so no adapter is created and the list
     * stays empty. Otherwise it shows a progress dialog and queues the request. Both callbacks
     * dismiss the dialog.
     */
    private void updateMessages() {
        if (!NetworkUtils.isNetConnect(this)) {
            ToastUtils.showMessage(this, getString(R.string.no_connection), 0);
            return;
        } else {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.zhengzaihuoquqingshaohou));
            mProgressDialog.show();

            paging.setPage(1);
            paging.setCount(100);

            HttpClientKDCommonGetPacket packet = StatusBusinessPacket.getJoinedGroup(paging);
            HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(
                    packet, this,
                    new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
                        @Override
                        public void onSuccess(int Id, HttpClientKDCommonGetPacket packet) {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            try {
                                // A parse failure is reported with the same timeout message as a
                                // network failure, and the old groups list is kept.
                                groups = Group.constructGroups(packet.mJsonArray);
                                notifyDataSetChanged();
                            } catch (WeiboException e) {
                                ToastUtils.showMessage(TaskScopeFragment.this, getString(R.string.conn_timeout), 0);
                            }
                        }

                        @Override
                        public void onFail(int Id, HttpClientKDCommonGetPacket packet, final AbsException ex) {
                            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            ToastUtils.showMessage(TaskScopeFragment.this, getString(R.string.conn_timeout), 0);
                        }
                    }
            );
        }
    }

    /**
     * Creates the adapter lazily on the first call, bound to the current groups and lSelected.
     * Later calls only refresh it.
     */
    private void notifyDataSetChanged() {
        if (mGoAdapter == null) {
            mGoAdapter = new GroupOptionAdapter(this, groups, lSelected);
            lv_group.setAdapter(mGoAdapter);
        } else {
            mGoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Filters by case-sensitive substring using indexOf. Example: key "les" keeps "Sales" but "sa"
     * does not. An empty or null key restores the full list. If no adapter exists yet, the final
     * notifyDataSetChanged builds one from the full groups list.
     */
    private void groupSearch(String key) {
        if (groups == null) {
            return;
        }
        if (StringUtils.hasText(key)) {
            results = new ArrayList<Group>();
            for (Group group : groups) {
                if (group.getName().indexOf(key) > -1) {
                    results.add(group);
                }
            }
            if (mGoAdapter != null) {
                mGoAdapter.groups = results;
                mGoAdapter.selected = lSelected;
            }
        } else {
            if (mGoAdapter != null) {
                mGoAdapter.groups = groups;
                mGoAdapter.selected = lSelected;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Maps isSelect to the result: 0 gives "private" with no group, and 1 gives "network" with no
     * group. 2 gives "network" plus the selected id, or just finishes with no result when nothing
     * is selected.
     */
    public void onCloseActivity() {
        if (isSelect == 0) {
            retrunValue("private", null);
        } else if (isSelect == 1) {
            retrunValue("network", null);
        } else if (isSelect == 2) {
            if (StringUtils.hasText(selected)) {
                retrunValue("network", selected);
            } else {
                finish();
            }
        }
    }

    /**
     * Filters on every edit. Clearing the text restores the full list directly, without going
     * through groupSearch.
     */
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String input = s.toString();
            boolean isEmptyContent = Utils.isEmptyString(input);
            if (isEmptyContent) {
                if (mGoAdapter != null) {
                    mGoAdapter.groups = groups;
                }
                notifyDataSetChanged();
            } else {
                groupSearch(input);
            }
        }

    };

    /**
     * Runs the same search on an explicit submit and hides the keyboard. Empty input does nothing.
     * Returning true consumes every editor action, including ones ignored here.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        String content = txtSearchedit.getText().toString();
        switch (actionId) {
            case EditorInfo.IME_NULL:
                // IME_NULL comes from a hardware Enter key. Acting only on ACTION_UP avoids
                // searching twice, once for the down event and once for the up event.
                if (actionId == EditorInfo.IME_NULL && event.getAction() == KeyEvent.ACTION_UP && !Utils.isEmptyString(content)) {
                    ActivityUtils.hideInputManager(this);
                    groupSearch(content);
                }
                break;
            case EditorInfo.IME_ACTION_SEARCH:
                if (!Utils.isEmptyString(content)) {
                    ActivityUtils.hideInputManager(this);
                    groupSearch(content);
                }
                break;
            default:
                break;
        }

        return true;
    }
}
