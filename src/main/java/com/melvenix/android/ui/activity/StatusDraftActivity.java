/*
 * Lists saved drafts from StatusDraftHelper. Tapping a draft opens it in StatusNewActivity, and a
 * long press deletes it. The list is reloaded from storage in onResume and after each delete, so
 * drafts sent or changed on the compose screen are up to date on return. One ArrayList instance is
 * shared with the adapter and refilled in place.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenix.android.dao.StatusDraftHelper;
import com.melvenix.android.domain.Draft;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.DraftAdapter;
import com.melvenix.client.R;

import java.util.ArrayList;

/**
 * 草稿箱：发送失败或保存的动态、回复、转发，点选回到发表页继续编辑发送，长按删除
 */
public class StatusDraftActivity extends SwipeBackActivity {

    private StatusDraftHelper mDraftHelper;
    /**
     * Backing list handed to the adapter. It is cleared and refilled, never replaced.
     */
    private ArrayList<Draft> mDrafts = new ArrayList<Draft>();
    private DraftAdapter mAdapter;
    private TextView mEmptyTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_simple_list);
        mTitleBar.setTopTitle(R.string.status_draft_title);
        mDraftHelper = new StatusDraftHelper();
        mEmptyTv = (TextView) findViewById(R.id.simple_list_empty);
        mEmptyTv.setText(R.string.status_draft_empty);
        ListView listView = (ListView) findViewById(R.id.simple_list_lv);
        mAdapter = new DraftAdapter(this, mDrafts);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(StatusDraftActivity.this, StatusNewActivity.class);
                // Passes the whole draft under the key StatusNewActivity reads.
                intent.putExtra(StatusNewActivity.STATUS_DRAG_KEY, mDrafts.get(position));
                startActivity(intent);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Deletes the draft, then reloads so positions match the stored rows again.
                // Returning true consumes the long press, so no item click follows it.
                mDraftHelper.delete(mDrafts.get(position));
                loadDrafts();
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs after onCreate, so the first load happens here.
        loadDrafts();
    }

    private void loadDrafts() {
        // clear and addAll keep the same instance that the adapter already holds.
        mDrafts.clear();
        mDrafts.addAll(mDraftHelper.queryAll());
        mAdapter.setDrafts(mDrafts);
        mAdapter.notifyDataSetChanged();
        // The empty label is visible only when there are no drafts.
        mEmptyTv.setVisibility(mDrafts.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
