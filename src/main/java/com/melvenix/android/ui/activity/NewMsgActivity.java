/*
 * Hosts a NewMsgFragment in the group timeline container, configured from the launching intent.
 * initDatas reads the intent extras and retitles the bar for the show type before onCreate builds
 * the fragment from those same fields, so it must run first. timeline_layout is hidden.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.fragment.NewMsgFragment;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.ui.PublicSubscriptionActivity;

/**
 * 新消息
 */
public class NewMsgActivity extends SwipeBackActivity{

	private NewMsgFragment newMsgFragment = null;
	
	private String publicId;
	
	private LinearLayout timeline_layout;
	
	private int showType;
	
	/**显示的组信息*/
	private Group currentGroup;
	
	private String groupName;
	
	private int manager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fag_group_timeline);
		initDatas(getIntent());
		timeline_layout = (LinearLayout)findViewById(R.id.timeline_layout);
		timeline_layout.setVisibility(View.GONE);
		//初始化碎片
		FragmentManager fManager = getSupportFragmentManager();
		FragmentTransaction ft = fManager.beginTransaction();
		newMsgFragment = NewMsgFragment.newInstance(showType);
		newMsgFragment.setPublicId(publicId);
		newMsgFragment.setCurrentGroup(currentGroup);
		newMsgFragment.setManager(manager);
		
		// replace swaps out any fragment already in the container.
		ft.replace(R.id.group_timeline, newMsgFragment);
		ft.commit();
	}
	
	/**
	 * Type 1 shows one of two public-account titles, chosen by a Me check, with a button that
	 * opens the subscription screen. Type 2 shows only the multi-session title. Type 3 shows the
	 * group name with a button that opens the chat for currentGroup's groupId, so it needs
	 * CurrentGroup in the intent. Any other type keeps the defaults.
	 */
	private void resetTitleBar(int type)
	{
		switch(type)
		{
			case 1:
				if(Me.isKingdeeCompany())
				{
					mTitleBar.setTopTitle(R.string.title_public_account_kingdee);
				}else {
					mTitleBar.setTopTitle(R.string.title_public_account);
				}
				mTitleBar.setRightBtnStatus(View.VISIBLE);
				mTitleBar.setRightBtnText(getResources().getString(R.string.subscription));
				mTitleBar.setTopRightClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ActivityIntentTools.gotoActivityNotFinish(NewMsgActivity.this,PublicSubscriptionActivity.class);
					}
				});
				break;
			case 2:
				mTitleBar.setTopTitle(R.string.title_mutil_sessions);
				break;
			case 3:
				mTitleBar.setTopTitle(groupName);
				mTitleBar.setRightBtnStatus(View.VISIBLE);
				mTitleBar.setRightBtnIcon(R.drawable.selector_common_btn_fayan);
				mTitleBar.setTopRightClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ActivityIntentTools.gotoChatActivityByPublicManager(NewMsgActivity.this, currentGroup.groupId, publicId);
					}
				});
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void initTitleBar() {
		// Defaults with the right button hidden; only types 1 and 3 make it visible again.
		super.initTitleBar();
		mTitleBar.setTopTitle(R.string.title_public_account);
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
	}

	/**
	 * A null intent finishes the activity. Otherwise ShowType defaults to 1 and manager defaults
	 * to 0 when absent.
	 */
	public void initDatas(Intent intent)
	{
		if(intent == null)
		{
			finish();
		}else {
			showType = intent.getIntExtra("ShowType", 1);
			publicId = intent.getStringExtra("PublicId");
			groupName = intent.getStringExtra("GroupName");
			currentGroup = (Group)intent.getSerializableExtra("CurrentGroup");
			manager = intent.getIntExtra("manager", 0);
			resetTitleBar(showType);
		}
	}
}
