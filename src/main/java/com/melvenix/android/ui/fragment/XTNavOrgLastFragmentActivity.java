/*
 * Lists the people of one organisation unit passed in the intent, on a list drawn with a watermark
 * of the user's phone number and the app name. onCreate reads the extras, builds the adapter over
 * orgPersons and calls refListView to fill it; tapping a row opens that person's details.
 */
package com.melvenix.android.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.XTColleagueAdapter;
import com.melvenix.android.ui.view.WaterMarkListView;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.ArrayList;

public class XTNavOrgLastFragmentActivity extends SwipeBackActivity implements
		AdapterView.OnItemClickListener {

	private ArrayList<PersonDetail> personId;
	
	private ArrayList<PersonDetail> orgPersons;
	private XTColleagueAdapter personAdapter;
	private WaterMarkListView orgPersonListView;

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xt_nav_org_last);

		Bundle extras = getIntent().getExtras();
		String orgName = extras.getString("orgName");
		extras.getBoolean("isOrgItemClick");
		// Expects "person" to hold the unit's member list; refListView reads it directly.
		personId = (ArrayList<PersonDetail>) extras.getSerializable("person");

		getTitleBar().setTopTitle(orgName == null ? "" : orgName);
		
		orgPersons = new ArrayList<PersonDetail>();
		personAdapter = new XTColleagueAdapter(this, orgPersons, true, false, true);

		personAdapter.setShowBlank(true);
		orgPersonListView = (WaterMarkListView) findViewById(R.id.org_last_listview);
		orgPersonListView.setAdapter(personAdapter);
		orgPersonListView.setOnItemClickListener(this);

		orgPersonListView.setWaterMarkUserName(UserPrefs.getPhoneNumber());
		// Whether the watermark is drawn comes from app preferences.
		orgPersonListView.setIsShowWaterMark(AppPrefs.getNavOrgWaterMarkVis());
		orgPersonListView.setWaterMarkCompanyName(getResources().getString(
						com.melvenix.lib.R.string.app_name));
		refListView();
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		getTitleBar().setTopTitle(getString(R.string.ec_label_tab_org));
		getTitleBar().setRightBtnText(getString(R.string.close));
		getTitleBar().setTopLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getTitleBar().setTopRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_OK);
				finish();
			}
		});
	}
	
	/**
	 * Rebuilds orgPersons: unless the org tree comes from the network, each passed person is
	 * replaced by the cached detail with the same id, keeping the passed dept-leader, part-time
	 * and job-title values, and anyone not in the cache is left out; otherwise the passed entries
	 * are used as they are.
	 */
	private void refListView() {

		orgPersons.clear();
		if (!AppPrefs.getIsNetworkOrgTreeInfo()){
			for (PersonDetail p : personId) {
				PersonDetail p1 = Cache.getPersonDetail(p.id);
				if (p1 != null) {
					p1.isDeptLeader = p.isDeptLeader;
					p1.isPartTimeJob = p.isPartTimeJob;
					p1.jobTitle = p.jobTitle;
					orgPersons.add(p1);
				}
			}
		} else{
			orgPersons.addAll(personId);
		}
		personAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// No header is added to this list, so the row position indexes orgPersons directly.
		ActivityIntentTools.gotoPersonInfoActivity(this, orgPersons.get(position));
	}

}
