/*
 * Shows one group's name, description, bulletin and avatar taken from string extras of the
 * launching intent, and closes itself if the intent or its extras are missing. onCreate sets the
 * layout, initLayout finds the views and wires the members row, then initDataViews fills them in;
 * the members row passes the same extras bundle on to GroupMembersFragmentActivity.
 */
package com.melvenix.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.client.R;

public class GroupDetailsFragmentActivity extends SwipeBackActivity {

    private String mGroupId;
    private String mGroupName;
    private String mGroupAvatarUrl;
    private String mGroupDesciption;
    private String mGroupBulletin;
    private ImageView ivGroupAvatar;
    private TextView tvGroupDescription;
    private TextView tvGroupBulletin;
    /**
     * Kept so the members click can forward the full extras; null until initDataViews succeeds.
     */
    private Bundle mBundle;

    /**
     * Extra keys the caller must use; each absent key leaves its field null.
     */
    public static final String BUNDLE_GROUP_ID = "GroupId";// 群组id
    public static final String BUNDLE_GROUP_NAME = "GroupName";
    public static final String BUNDLE_GROUP_AVATARURL = "GroupAvatarUrl";
    public static final String BUNDLE_GROUP_DESCRIPTION = "GroupDescription";
    public static final String BUNDLE_GROUP_BUTTETIN = "GroupBulletin";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fag_group_details);
        // initLayout must run first, because initDataViews writes into the views it looks up.
        initLayout();
        initDataViews(getIntent());
    }

    private void initDataViews(Intent intent) {
        // Without an intent or extras the screen closes at once and no view is filled.
        if (intent == null) {
            this.finish();
            return;
        }
        mBundle = intent.getExtras();
        if (mBundle == null) {
            this.finish();
            return;
        }
        mGroupId = mBundle.getString(BUNDLE_GROUP_ID);
        mGroupName = mBundle.getString(BUNDLE_GROUP_NAME);
        mGroupAvatarUrl = mBundle.getString(BUNDLE_GROUP_AVATARURL);
        mGroupDesciption = mBundle.getString(BUNDLE_GROUP_DESCRIPTION);
        mGroupBulletin = mBundle.getString(BUNDLE_GROUP_BUTTETIN);

        // 可修改为显示形式
        mTitleBar.setTopTitle(mGroupName);
        tvGroupDescription.setText(mGroupDesciption);
        tvGroupBulletin.setText(mGroupBulletin);
        // The default group picture is shown as the placeholder when the avatar URL cannot be
        // shown.
        ImageLoaderUtils.displayImage(getApplicationContext(), mGroupAvatarUrl, ivGroupAvatar,
                R.drawable.common_img_grouppic_normal, true, 100);
    }

    @Override
    protected void initLayout() {
        ivGroupAvatar = (ImageView) findViewById(R.id.group_avatar);
        tvGroupDescription = (TextView) findViewById(R.id.group_tv_descritipn);
        tvGroupBulletin = (TextView) findViewById(R.id.group_details_tv_bulletin);
        findViewById(R.id.group_details_ll_members).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityIntentTools.gotoActivityNotFinishWithBundle(GroupDetailsFragmentActivity.this, GroupMembersFragmentActivity.class, mBundle);
            }
        });
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // INVISIBLE hides the right button but keeps its space in the title bar.
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
    }
}
