/*
 * Searches the locally cached colleague list and opens a person's profile on tap. A background
 * task loads the cached list under the "contact_select" key; on success it replaces mAllPersons
 * when non-null and reruns the search with whatever is already typed. search() rebuilds mResults
 * in place, and since that same list object backs PersonChooseAdapter, a notify is enough to
 * refresh the rows. A blank query shows no one.
 */
package com.dornemex.eas.eclite.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.PersonChooseAdapter;
import com.melvenix.android.util.ActivityIntentTools;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.ui.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 在本地通讯录中按姓名、拼音或手机号搜索同事，点选打开其个人信息
 */
public class PersonAllSearchActivity extends SwipeBackActivity {

    private List<PersonDetail> mAllPersons = new ArrayList<PersonDetail>();
    /**
     * The same instance is handed to the adapter, so it must only be changed in place and never
     * reassigned, or the list would stop reflecting searches.
     */
    private List<PersonDetail> mResults = new ArrayList<PersonDetail>();
    private PersonChooseAdapter mAdapter;
    private EditText mSearchEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.melvenix.client.R.layout.act_search_list);
        mSearchEt = (EditText) findViewById(R.id.search_list_input);
        mSearchEt.setHint(com.melvenix.client.R.string.person_select_search_hint);
        ListView listView = (ListView) findViewById(R.id.search_list_lv);
        mAdapter = new PersonChooseAdapter(this, mResults, new ArrayList<PersonDetail>());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mResults, the adapter's backing list.
                ActivityIntentTools.gotoPersonInfoActivity(PersonAllSearchActivity.this, mResults.get(position));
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
                search(s.toString().trim());
            }
        });
        TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<Object>() {
            List<PersonDetail> all;

            @Override
            public void run(Object data) throws AbsException {
                // Read from the local cache under the "contact_select" key; the result may be
                // null.
                all = Cache.getAllPersonList("contact_select");
            }

            @Override
            public void success(Object data) {
                if (all != null) {
                    // A null result keeps the previous list, which starts out empty.
                    mAllPersons = all;
                }
                // Reruns with the current text, so a query typed while loading is applied once
                // data arrives.
                search(mSearchEt.getText().toString().trim());
            }

            @Override
            public void fail(Object data, AbsException exception) {
            }
        });
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        mTitleBar.setTopTitle(com.melvenix.client.R.string.person_all_search_title);
    }

    private void search(String key) {
        mResults.clear();
        // A blank query leaves the results empty instead of listing everyone.
        if (!StringUtils.isBlank(key)) {
            String lower = key.toLowerCase();
            for (PersonDetail p : mAllPersons) {
                // Name and phone match as case-sensitive substrings and pinyin case-insensitively:
                // key "ZhAng" becomes "zhang" and matches pinyin "ZHANGSAN" lowered to "zhangsan",
                // while key "138" matches phone "13800001111".
                if ((p.name != null && p.name.contains(key))
                        || (p.pinyin != null && p.pinyin.toLowerCase().contains(lower))
                        || (p.defaultPhone != null && p.defaultPhone.contains(key))) {
                    mResults.add(p);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }
}
