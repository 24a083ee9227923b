/*
 * Hosts a TagListFragment in the common fragment layout and sets the title bar to the tag title
 * with the right button hidden.
 */
package com.melvenix.android.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.fragment.TagListFragment;
import com.melvenix.client.R;

public class TagListActivity extends SwipeBackActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_common_fragment);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		KDBaseFragment fragment = new TagListFragment();
		ft.replace(R.id.fag_ll_content, fragment);
		// commitAllowingStateLoss lets the replace go through even after state was saved, at the
		// cost of it possibly being lost on restore.
		ft.commitAllowingStateLoss();
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTopTitle(R.string.title_tag);
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}

}
