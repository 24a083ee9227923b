/*
 * Lists the names of the groups the user has joined, fetched as one page of up to PAGE_COUNT, and
 * opens a group's timeline on tap or its details on long press. mGroups and the adapter are filled
 * in the same loop, so row i of the list and mGroups.get(i) are the same group. Both click
 * handlers rely on that, because they index mGroups by list position. The empty view is shown only
 * after a successful load that yields no groups.
 */
package com.melvenix.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.melvenix.android.domain.Group;
import com.melvenix.android.domain.Paging;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.status.StatusBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * 我加入的小组：列出小组，点选进入小组动态，长按看小组详情
 */
public class MyGroupListFragmentActivity extends SwipeBackActivity {

    /**
     * Only page 1 is requested, so groups past the first 100 are not listed.
     */
    private static final int PAGE_COUNT = 100;

    private List<Group> mGroups = new ArrayList<Group>();
    private ArrayAdapter<String> mAdapter;
    private TextView mEmptyTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_simple_list);
        mTitleBar.setTopTitle(R.string.my_group);
        mEmptyTv = (TextView) findViewById(R.id.simple_list_empty);
        ListView listView = (ListView) findViewById(R.id.simple_list_lv);
        // The adapter holds display names only; each row's Group object is in mGroups at the same
        // index.
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header views, so position is a direct index into mGroups.
                Group group = mGroups.get(position);
                Intent intent = new Intent(MyGroupListFragmentActivity.this, GroupTimelineActivity.class);
                intent.putExtra(GroupTimelineActivity.BUNDLE_GROUP_ID, group.getId());
                intent.putExtra(GroupTimelineActivity.BUNDLE_GROUP_NAME, group.getName());
                intent.putExtra(GroupTimelineActivity.BUNDLE_GROUP_PROFILE_IMG_URL, group.getProfile_image_url());
                startActivity(intent);
            }
        });
        // 长按看小组详情
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                ActivityIntentTools.gotoActivityNotFinishWithBundle(MyGroupListFragmentActivity.this,
                        GroupDetailsFragmentActivity.class, mGroups.get(position).convertToMessage(null).mPhotoBundle);
                return true;
            }
        });
        loadGroups();
    }

    private void loadGroups() {
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(
                StatusBusinessPacket.getJoinedGroup(new Paging(1, PAGE_COUNT)), this,
                new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
                    @Override
                    public void onSuccess(int id, HttpClientKDCommonGetPacket packet) {
                        JSONArray array = packet.mJsonArray;
                        // Both lists are cleared together so a reload replaces rows instead of
                        // appending duplicates and they stay the same length.
                        mGroups.clear();
                        mAdapter.clear();
                        try {
                            // A null array counts as no groups and ends in the empty view.
                            for (int i = 0; array != null && i < array.length(); i++) {
                                Group group = new Group(array.getJSONObject(i));
                                mGroups.add(group);
                                mAdapter.add(group.getName());
                            }
                        } catch (Exception e) {
                            // On a parse error the loop stops; groups parsed before it stay
                            // listed, still aligned because each is added to both lists in one
                            // pass.
                            ToastUtils.showMessage(MyGroupListFragmentActivity.this, getString(R.string.occuer_error));
                        }
                        mAdapter.notifyDataSetChanged();
                        // Visible only when nothing was parsed: 0 groups shows the text, 3 groups
                        // hides it.
                        mEmptyTv.setVisibility(mGroups.isEmpty() ? View.VISIBLE : View.GONE);
                        mEmptyTv.setText(R.string.group_is_not_exist);
                    }

                    @Override
                    public void onFail(int id, HttpClientKDCommonGetPacket packet, AbsException e) {
                        // On failure the current list and empty view are left as they were.
                        ToastUtils.showMessage(MyGroupListFragmentActivity.this, e.msg);
                    }
                });
    }
}
