/*
 * Settings activity that shows the signed-in user's name and avatar from Me.get() and routes taps
 * on twelve entry rows to other screens. onCreate binds this activity as the click listener of
 * every row, and onClick dispatches on the tapped view's id. Most rows open their screen through
 * ActivityIntentTools.gotoActivityNotFinish, which leaves this screen underneath. The email row
 * instead starts for a result, and the phone row passes the bound number along.
 */
package com.melvenix.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.EmailBindActivity;
import com.melvenix.android.ui.activity.MobileBindFrameActivity;
import com.melvenix.android.ui.activity.MobileBindReplacePhoneActivity;
import com.melvenix.android.ui.activity.NewMsgNotifyActivity;
import com.melvenix.android.ui.activity.SettingContactTagsActivity;
import com.melvenix.android.ui.activity.SwitchTeamAccountActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Me;

import java.util.List;

/**
 * 设置：当前用户，以及新消息通知、功能设置、通用、意见反馈、关于等入口
 */
public class SettingFragment extends SwipeBackActivity implements View.OnClickListener {

    /** 联系方式的自定义标签，与SettingContactTagsActivity共用 */
    public static List<String> mContactTagList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or those lookups return null
        // and the casts and setters throw.
        setContentView(R.layout.act_setting);
        ((TextView) findViewById(R.id.setting_name)).setText(Me.get().name);
        // The generic person drawable is passed as the default image for the avatar view.
        ImageLoaderUtils.displayImage(this, Me.get().photoUrl, (ImageView) findViewById(R.id.setting_avatar),
                R.drawable.common_img_people);
        // Each id here needs a matching branch in onClick, or its row is clickable but does
        // nothing. Each id must also exist in act_setting, because findViewById returns null for a
        // missing id and the loop then throws.
        int[] ids = new int[]{R.id.setting_newmsg, R.id.setting_feature, R.id.setting_common, R.id.setting_feedback,
                R.id.setting_about, R.id.setting_email, R.id.setting_phone, R.id.setting_team, R.id.setting_tags,
                R.id.setting_fav, R.id.setting_addressbook, R.id.setting_addressbook_fav};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // Title comes from a string resource; the right-hand title bar button is hidden because
        // this screen has no action for it.
        mTitleBar.setTopTitle(R.string.setting_title);
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Ids not in the chain below fall through with no effect.
        int id = v.getId();
        if (id == R.id.setting_newmsg) {
            ActivityIntentTools.gotoActivityNotFinish(this, NewMsgNotifyActivity.class);
        } else if (id == R.id.setting_feature) {
            ActivityIntentTools.gotoActivityNotFinish(this, FeatureSettingFragment.class);
        } else if (id == R.id.setting_common) {
            ActivityIntentTools.gotoActivityNotFinish(this, CommonSettingFragment.class);
        } else if (id == R.id.setting_feedback) {
            ActivityIntentTools.gotoActivityNotFinish(this, OpinionFragment.class);
        } else if (id == R.id.setting_about) {
            ActivityIntentTools.gotoActivityNotFinish(this, AboutFragment.class);
        } else if (id == R.id.setting_email) {
            // Email binding starts for a result with EmailBindActivity.REQUEST_CODE, and the
            // from-where extra marks user info as the entry point.
            startActivityForResult(new Intent(this, EmailBindActivity.class).putExtra(EmailBindActivity.EMAIL_BIND_FROMWHERE,
                    EmailBindActivity.EMAIL_BIND_FROMWHERE_USERINFO), EmailBindActivity.REQUEST_CODE);
        } else if (id == R.id.setting_phone) {
            // Phone replacement gets the currently bound number from UserPrefs, under the key
            // constant defined on MobileBindFrameActivity.
            startActivity(new Intent(this, MobileBindReplacePhoneActivity.class)
                    .putExtra(MobileBindFrameActivity.MOBILE_BINE_PHONENUMBER, UserPrefs.getBindPhone()));
        } else if (id == R.id.setting_team) {
            ActivityIntentTools.gotoActivityNotFinish(this, SwitchTeamAccountActivity.class);
        } else if (id == R.id.setting_tags) {
            ActivityIntentTools.gotoActivityNotFinish(this, SettingContactTagsActivity.class);
        } else if (id == R.id.setting_fav) {
            ActivityIntentTools.gotoActivityNotFinish(this, XTColleagueFavFragmentActivity.class);
        } else if (id == R.id.setting_addressbook) {
            ActivityIntentTools.gotoActivityNotFinish(this, ColleagueAllFragmentActivity.class);
        } else if (id == R.id.setting_addressbook_fav) {
            ActivityIntentTools.gotoActivityNotFinish(this, ColleagueFavFragmentActivity.class);
        }
    }
}
