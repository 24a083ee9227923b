/*
 * Hosts the timeline of a single group: it reads the group id, name, image URL and refresh flag
 * from the launching intent, titles the screen with the group name and puts a timeline fragment
 * for that group into the layout. The title bar's right button opens the status composer with the
 * same group id, name and image URL. Without a group id the screen shows a message and closes
 * before any fragment is created.
 */
package com.melvenix.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import com.melvenix.android.data.StatusCategory;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.StatusNewActivity;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;

public class GroupTimelineActivity extends SwipeBackActivity {
    /**
     * Intent extra keys read by the getters below; callers launching this screen put their values
     * under these names.
     */
    public static final String BUNDLE_GROUP_ID = "GroupId";
    public static final String BUNDLE_GROUP_NAME = "GroupName";
    public static final String BUNDLE_GROUP_PROFILE_IMG_URL = "groupImgUrl";
    public static final String BUNDLE_IF_NEED_REFRESH = "IfNeedRefresh";
    private String mGroupId = null;
    private String mGroupName = null;
    private String mGroupImgUrl = null;
    private boolean ifNeedRefresh = false;

    private LinearLayout timeline_layout;

    @Override
    protected void initTitleBar() {
        super.initTitleBar();

        mTitleBar.setRightBtnIcon(R.drawable.selector_common_btn_eidt);
        // Temporary title, replaced in onCreate by the group name or a fallback string.
        mTitleBar.setTopTitle(StatusCategory.publicTimeline.getDisplayName());
        mTitleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupTimelineActivity.this, StatusNewActivity.class);
                // The composer receives these values under its own lowercase keys, which differ
                // from the keys this activity reads.
                intent.putExtra("groupid", mGroupId);
                intent.putExtra("groupname", mGroupName);
                intent.putExtra("groupimgurl", mGroupImgUrl);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fag_group_timeline);
        initActionBar();
        // Called here so the title bar exists before onCreate changes its title below.
        initTitleBar();

        timeline_layout = (LinearLayout) findViewById(R.id.timeline_layout);
        timeline_layout.setVisibility(View.GONE);

        mGroupId = getGroupId(getIntent());
        if (mGroupId == null) {
            ToastUtils.showMessage(this, R.string.group_is_not_exist);
            finish();
            // The return stops onCreate from building a fragment for a missing group id after
            // finish has been requested.
            return;
        }
        mGroupName = getGroupName(getIntent());
        mGroupImgUrl = getGroupImgUrl(getIntent());
        if (mGroupName == null) {
            // With no group name in the intent, a fixed string is used as the title.
            mTitleBar.setTopTitle(R.string.my_group);
        } else {
            mTitleBar.setTopTitle(mGroupName);
        }
        ifNeedRefresh = getIfNeedRefresh(getIntent());
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment timelineFragment = TimeLineFragment.newInstance(mGroupId, ifNeedRefresh);
        // replace swaps out any fragment already in the container instead of stacking a second
        // one.
        ft.replace(R.id.group_timeline, timelineFragment);
        ft.commit();
    }

    private String getGroupId(Intent intent) {
        return intent == null ? null : intent.getStringExtra(BUNDLE_GROUP_ID);
    }

    private String getGroupName(Intent intent) {
        return intent == null ? null : intent.getStringExtra(BUNDLE_GROUP_NAME);
    }

    private String getGroupImgUrl(Intent intent) {
        return intent == null ? null : intent.getStringExtra(BUNDLE_GROUP_PROFILE_IMG_URL);
    }

    private boolean getIfNeedRefresh(Intent intent) {
        // False when the intent is null or the extra is absent.
        return intent == null ? false : intent.getBooleanExtra(BUNDLE_IF_NEED_REFRESH,false);
    }


}
