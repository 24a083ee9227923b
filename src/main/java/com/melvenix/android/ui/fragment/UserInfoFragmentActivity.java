/*
 * Tabbed profile activity that hosts five fragments in one container and switches them by hide and
 * show. Each tab's fragment is created on its first selection, added with the tag "userinfo_tab_"
 * plus its index, and kept in mFragments; mCurrent is the visible one. onCreate reclaims fragments
 * the framework restored after recreation by those tags, then checks the contact tab, which drives
 * onCheckedChanged.
 */
package com.melvenix.android.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.RadioGroup;

import com.melvenix.android.domain.User;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.Properties;
import com.melvenix.client.R;

/**
 * 微博用户（通讯录同事）的资料页：联系方式、动态、话题、关注、粉丝五个页签
 */
public class UserInfoFragmentActivity extends SwipeBackActivity implements RadioGroup.OnCheckedChangeListener {

    /**
     * Indexes 0 to 4 are contact, timeline, topic, focus and followers, matching the tag suffixes
     * and the mapping in onCheckedChanged.
     */
    private Fragment[] mFragments = new Fragment[5];
    private Fragment mCurrent;
    private String mUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_userinfo_tabs);
        mUserId = getIntent().getStringExtra(Properties.userID);
        String userName = getIntent().getStringExtra("userName");
        if (!TextUtils.isEmpty(userName)) {
            mTitleBar.setTopTitle(userName);
        }
        RadioGroup tabs = (RadioGroup) findViewById(R.id.userinfo_tabs);
        tabs.setOnCheckedChangeListener(this);
        // After recreation the FragmentManager already holds the added fragments. Finding them by
        // tag prevents adding duplicates, and the one not hidden becomes mCurrent so the next
        // switch hides it.
        if (savedInstanceState != null) {
            for (int i = 0; i < mFragments.length; i++) {
                mFragments[i] = getSupportFragmentManager().findFragmentByTag("userinfo_tab_" + i);
                if (mFragments[i] != null && !mFragments[i].isHidden()) {
                    mCurrent = mFragments[i];
                }
            }
        }
        // Checking the contact tab fires onCheckedChanged, which creates or shows that fragment.
        tabs.check(R.id.userinfo_tab_contact);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        int index;
        if (checkedId == R.id.userinfo_tab_timeline) {
            index = 1;
        } else if (checkedId == R.id.userinfo_tab_topic) {
            index = 2;
        } else if (checkedId == R.id.userinfo_tab_focus) {
            index = 3;
        } else if (checkedId == R.id.userinfo_tab_followers) {
            index = 4;
        } else {
            // Any unrecognized id maps to the contact tab.
            index = 0;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (mCurrent != null) {
            // The previous tab is hidden before the next is shown or added, so only one is visible
            // at a time.
            ft.hide(mCurrent);
        }
        if (mFragments[index] == null) {
            mFragments[index] = createFragment(index);
            ft.add(R.id.userinfo_content, mFragments[index], "userinfo_tab_" + index);
        } else {
            ft.show(mFragments[index]);
        }
        // Allows the switch even after state is saved, at the cost that this transaction can be
        // lost if the activity is then recreated.
        ft.commitAllowingStateLoss();
        mCurrent = mFragments[index];
    }

    /**
     * 各页签的Fragment，参数取自打开本页的intent
     */
    private Fragment createFragment(int index) {
        // Every tab fragment gets the user id; the rest of the arguments depend on the index.
        Bundle args = new Bundle();
        args.putString(Properties.userID, mUserId);
        Fragment fragment;
        if (index == 1) {
            // The timeline tab gets a minimal User built only from the id, name and avatar URL
            // extras.
            User user = new User();
            user.id = mUserId;
            user.screenName = getIntent().getStringExtra("userName");
            user.profileImageUrl = getIntent().getStringExtra("profileImageURL");
            args.putInt(UserInfoTimelineFragment.BUNDLE_TYPE, UserInfoTimelineFragment.USER_TIMELINE_TYPE_INFO);
            args.putSerializable(UserInfoTimelineFragment.BUNDLE_USER, user);
            fragment = new UserInfoTimelineFragment();
        } else if (index == 2) {
            fragment = new UserInfoTopicFragment();
        } else if (index >= 3) {
            args.putString("showWhatUsers", index == 3 ? UserInfoRelationshipFragment.IS_SHOW_FOCUS
                    : UserInfoRelationshipFragment.IS_SHOW_FOLLOWERS);
            fragment = new UserInfoRelationshipFragment();
        } else {
            args.putSerializable(Properties.userStatus, getIntent().getSerializableExtra(Properties.userStatus));
            // 名片按来源（"fav" 为收藏列表）定收藏状态，别处打开时没有来源
            String step = getIntent().getStringExtra("step");
            args.putString("step", step != null ? step : "");
            fragment = new ContactInformationFragment();
        }
        fragment.setArguments(args);
        return fragment;
    }
}
