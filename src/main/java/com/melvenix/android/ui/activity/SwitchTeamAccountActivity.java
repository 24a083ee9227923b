/*
 * Builds the list of accounts the user can switch to from stored preference data, shows it in a
 * list, and on a tap opens the company-switch screen for the chosen account. initData fills
 * teamList first, and only then is the list handed to the adapter. The saved master account, when
 * present, is added first as a non-team entry. It is followed by each team entry whose status is
 * not "0". Tapping the account whose openId matches the signed-in user does nothing.
 */
package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melvenix.android.config.MelvenixConfiguration;
import com.melvenix.android.domain.TeamAccount;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.SwitchTeamAccountAdapter;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.shell.module.AppSPConfigModule;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 切换团队账号
 */
public class SwitchTeamAccountActivity extends SwipeBackActivity implements
        AdapterView.OnItemClickListener {
    private ListView listView;

    /**
     * Accounts in display order, with the master account at position 0 if present. Click positions
     * index straight into this list.
     */
    private ArrayList<TeamAccount> teamList = new ArrayList<TeamAccount>();
    private SwitchTeamAccountAdapter switchTeamAccountAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.switch_team_account);

        listView = (ListView) findViewById(R.id.lv_teamswitch_content);

        // 1.初始化数据
        initData();

        // teamList is already filled by initData at this point, so the adapter receives the
        // complete list.
        switchTeamAccountAdapter = new SwitchTeamAccountAdapter(this);
        switchTeamAccountAdapter.setTeamList(teamList);

        listView.setAdapter(switchTeamAccountAdapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * If the stored "switch_team_account" array is empty, nothing is added, not even the master
     * account. A JSONException stops parsing and keeps whatever entries were added before it.
     */
    private void initData() {
        try {
            JSONArray jsonArray = new JSONArray(AppSPConfigModule.getInstance().fetchString("switch_team_account"));
            if (jsonArray != null && jsonArray.length() > 0) {
                String data = AppSPConfigModule.getInstance().getSaveMasterAccount();
                if (!StringUtils.isBlank(data)) {
                    JSONObject jsonObject = new JSONObject(data);
                    TeamAccount teamAccount = new TeamAccount();
                    // The master account's token is read from "token", while team entries read it
                    // from "openToken".
                    teamAccount.setOpenToken(jsonObject.optString("token"));
                    teamAccount.setName(jsonObject.optString("name"));
                    teamAccount.setHeaderUrl(jsonObject.optString("photoUrl"));
                    teamAccount.setOpenId(jsonObject.optString("openId"));
                    teamAccount.setTeamAccount(false);
                    teamList.add(teamAccount);
                }
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                    // Entries with status "0" are left out. Any other value is shown, including a
                    // missing status, which optString returns as "".
                    if (jsonObject.optString("status").equals("0")) {
                        continue;
                    }
                    TeamAccount teamAccount = new TeamAccount();
                    teamAccount.setName(jsonObject.optString("name"));
                    teamAccount.setOpenToken(jsonObject.optString("openToken"));
                    teamAccount.setTeamAccount(true);
                    teamAccount.setOpenId(jsonObject.optString("openId"));
                    // Team photo paths are prefixed with the server address, while the master
                    // account photo URL is used as stored.
                    teamAccount.setHeaderUrl(MelvenixConfiguration.getMelveNixAddress()
                            + jsonObject.optString("photoUrl"));
                    teamList.add(teamAccount);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar(); // 必须要super
        mTitleBar.setTopTitle(getString(R.string.switch_team_account));
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // Choosing the account already signed in, compared by openId, starts nothing.
        if (!teamList.get(position).getOpenId().equals(Me.get().openId)) {
            gotoSwitchCompanyActivity(this, teamList.get(position));
            // The home screen is closed right after the switch screen is started.
            HomeMainFragmentActivity.finishSelf();
        }
    }

    private void gotoSwitchCompanyActivity(Activity mActivity, TeamAccount teamAccount) {

        Intent intent = new Intent();
        intent.setClass(SwitchTeamAccountActivity.this, SwitchCompanyActivity.class);
        // putExtra accepts the account object only if TeamAccount is Serializable or Parcelable.
        intent.putExtra("teamAccount", teamAccount);
        intent.putExtra("switch_team_account", true);
        startActivity(intent);


    }
}
