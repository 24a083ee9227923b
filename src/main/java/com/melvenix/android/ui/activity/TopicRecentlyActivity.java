/*
 * Shows the hot-topic list by placing a UserInfoTopicFragment, flagged with TOPIC_HOT true, in the
 * group_timeline container. The layout's timeline_layout section is hidden, and the title bar
 * shows the hot-topic title with no right button.
 */
package com.melvenix.android.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.fragment.UserInfoTopicFragment;
import com.melvenix.client.R;

public class TopicRecentlyActivity extends SwipeBackActivity {

	private LinearLayout timeline_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fag_group_timeline);
		initTitleBar();
		timeline_layout = (LinearLayout) findViewById(R.id.timeline_layout);
		timeline_layout.setVisibility(View.GONE);

		gotoTopicFragment();
	}

	public void gotoTopicFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

		Fragment newFragment = new UserInfoTopicFragment();
		ft.replace(R.id.group_timeline, newFragment);
		Bundle bundleStatus = new Bundle();
		bundleStatus.putBoolean("TOPIC_HOT", true);
		// Setting arguments after replace still works, because the fragment is not attached until
		// the transaction commits.
		newFragment.setArguments(bundleStatus);
		ft.commit();
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(getString(R.string.hot_topic));
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}
}
