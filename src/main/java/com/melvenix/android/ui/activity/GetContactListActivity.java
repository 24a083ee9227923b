/*
 * Searches users as the query text changes and lists their screen names in a multi-choice list.
 * Each new query cancels the previous search request. Picks are kept in mSelected by user id, so
 * they carry across searches and are checked again when a selected user reappears in results.
 * Confirm returns mSelected under the "result" extra with RESULT_OK, and does nothing while
 * nothing is selected.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.melvenix.android.domain.User;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.account.AccountBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选同事（发私信、@提及）：按姓名搜索用户，可多选，确定后以result返回所选用户
 */
public class GetContactListActivity extends SwipeBackActivity implements View.OnClickListener {

    /**
     * Passed as the last argument to searchUsers with each query.
     */
    private static final int SEARCH_COUNT = 50;

    /**
     * Parallel to the adapter rows: row i of the list shows mUsers.get(i).
     */
    private List<User> mUsers = new ArrayList<User>();
    /**
     * Declared as ArrayList so the whole list can be put into the result Intent as one extra.
     */
    private ArrayList<User> mSelected = new ArrayList<User>();
    private ArrayAdapter<String> mAdapter;
    private ListView mListView;
    /**
     * -1 until the first search; afterwards it holds the id of the last search sent.
     */
    private int mSearchId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_person_contacts_select);
        // The organization entry of the shared layout is hidden on this screen.
        findViewById(R.id.person_select_org).setVisibility(View.GONE);
        findViewById(R.id.person_select_confirm).setOnClickListener(this);
        mListView = (ListView) findViewById(R.id.person_select_list);
        // In multi-choice mode the list toggles a row's checked state before onItemClick runs, so
        // isItemChecked below already gives the new state.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // Position indexes mUsers, which showUsers fills in the same order as the adapter.
                User user = mUsers.get(position);
                if (mListView.isItemChecked(position)) {
                    mSelected.add(user);
                } else {
                    // Removal goes by id because rows from a new search are new User objects, not
                    // the ones stored in mSelected.
                    removeSelected(user);
                }
            }
        });
        EditText searchEt = (EditText) findViewById(R.id.person_select_search);
        searchEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every text change with the trimmed text, so each keystroke starts a new
                // search.
                search(s.toString().trim());
            }
        });
    }

    private void removeSelected(User user) {
        for (int i = 0; i < mSelected.size(); i++) {
            if (mSelected.get(i).id.equals(user.id)) {
                mSelected.remove(i);
                return;
            }
        }
    }

    private void search(String key) {
        if (mSearchId != -1) {
            // Cancels the earlier request so its results cannot replace those of a newer query.
            HttpManager.getInstance().getConcurrentEngineManager().cancelById(mSearchId, true);
        }
        // An empty query only cancels; the list keeps its last results.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        mSearchId = HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(
                AccountBusinessPacket.searchUsers(key, 0, 1, SEARCH_COUNT), this,
                new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
                    @Override
                    public void onSuccess(int id, HttpClientKDCommonGetPacket packet) {
                        try {
                            // If constructUser throws WeiboException, its message is shown and the
                            // list stays as it was.
                            showUsers(User.constructUser(packet.mJsonArray));
                        } catch (WeiboException e) {
                            ToastUtils.showMessage(GetContactListActivity.this, e.msg);
                        }
                    }

                    @Override
                    public void onFail(int id, HttpClientKDCommonGetPacket packet, AbsException e) {
                        ToastUtils.showMessage(GetContactListActivity.this, e.msg);
                    }
                });
    }

    private void showUsers(List<User> users) {
        mUsers.clear();
        mAdapter.clear();
        // Choices are cleared because row positions change; the loop below re-checks selected
        // users in their new rows.
        mListView.clearChoices();
        for (User user : users) {
            mUsers.add(user);
            mAdapter.add(user.getScreenName());
        }
        mAdapter.notifyDataSetChanged();
        // For example, pick id 7 under one query, then search again with id 7 at row 2: row 2 is
        // checked again.
        for (int i = 0; i < mUsers.size(); i++) {
            for (User s : mSelected) {
                if (s.id.equals(mUsers.get(i).id)) {
                    mListView.setItemChecked(i, true);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Confirm does nothing until at least one user is selected.
        if (mSelected.isEmpty()) {
            return;
        }
        Intent result = new Intent();
        // The caller reads the picked users from the "result" extra.
        result.putExtra("result", mSelected);
        setResult(RESULT_OK, result);
        finish();
    }
}
