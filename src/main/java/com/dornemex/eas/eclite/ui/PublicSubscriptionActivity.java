/*
 * Shows the public accounts fetched from the server and opens the info page of the account the
 * user taps. onCreate binds the adapter to mAccounts and starts one asynchronous list request. The
 * click handler indexes into mAccounts by row position. The list starts empty and fills only when
 * the response succeeds; on failure it stays as it was.
 */
package com.dornemex.eas.eclite.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.PersonChooseAdapter;
import com.melvenix.android.util.AppOperationsUtil;
import com.dornemex.eas.eclite.message.PublicAccountListRequest;
import com.dornemex.eas.eclite.message.PublicAccountListResponse;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 公共号列表：取服务器上的公共号，点选打开公共号资料
 */
public class PublicSubscriptionActivity extends SwipeBackActivity {

    /**
     * Given to the adapter at construction and read by the click handler; the callback refills
     * this same object instead of assigning a new list.
     */
    private List<PersonDetail> mAccounts = new ArrayList<PersonDetail>();
    private PersonChooseAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.melvenix.client.R.layout.act_simple_list);
        ListView listView = (ListView) findViewById(R.id.simple_list_lv);
        mAdapter = new PersonChooseAdapter(this, mAccounts, new ArrayList<PersonDetail>());
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row position is used directly as an index into mAccounts, and that account's id
                // opens its info page.
                AppOperationsUtil.gotoPublicInfoActivity(PublicSubscriptionActivity.this, mAccounts.get(position).id);
            }
        });
        // Sent once per onCreate; the PublicAccountListResponse passed here is the type the
        // callback casts back to.
        NetInterface.doHttpRemote(this, new PublicAccountListRequest(), new PublicAccountListResponse(),
                new AsynCallback<Response>() {
                    @Override
                    public void callback(Response r) {
                        if (r.isOk()) {
                            // Clears before adding so a repeated response replaces the accounts
                            // instead of duplicating them; notifyDataSetChanged then redraws the
                            // list.
                            mAccounts.clear();
                            mAccounts.addAll(((PublicAccountListResponse) r).getPublicAccount());
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // Sets the screen title from a string resource after the base title bar is built.
        mTitleBar.setTopTitle(com.melvenix.client.R.string.public_subscription_title);
    }
}
