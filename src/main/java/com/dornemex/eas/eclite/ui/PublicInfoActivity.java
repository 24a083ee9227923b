/*
 * Shows a public account's name, note and avatar, with a button to enter its chat. The details
 * come from a PersonDetail "header" extra when one is present, otherwise from PersonCacheItem by
 * the "userId" extra; if neither yields a person, the views stay as laid out. The button either
 * just finishes when the screen was opened with isFromChat, or opens the public chat for mPublicId
 * with PUBLIC_OPEN.
 */
package com.dornemex.eas.eclite.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.AppOperationsUtil;
import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.model.PersonDetail;

/**
 * 公共号资料：头像、名称、简介，可进入公共号会话（未关注时先关注）
 */
public class PublicInfoActivity extends SwipeBackActivity implements View.OnClickListener {

    private String mPublicId;
    private boolean isFromChat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.melvenix.client.R.layout.act_public_info);
        mPublicId = getIntent().getStringExtra("userId");
        isFromChat = getIntent().getBooleanExtra("isFromChat", false);
        PersonDetail person = null;
        // instanceof is false for a missing extra or one of another type, so only a real
        // PersonDetail is cast.
        if (getIntent().getSerializableExtra("header") instanceof PersonDetail) {
            person = (PersonDetail) getIntent().getSerializableExtra("header");
        }
        if (person == null) {
            // The cache lookup uses the same userId that the enter button later passes to the
            // public chat.
            person = PersonCacheItem.getPersonDetail(mPublicId);
        }
        if (person != null) {
            mTitleBar.setTopTitle(person.name);
            ((TextView) findViewById(R.id.public_info_name)).setText(person.name);
            ((TextView) findViewById(R.id.public_info_note)).setText(person.note);
            ImageLoaderUtils.displayImage(this, person.photoUrl, (ImageView) findViewById(R.id.public_info_avatar),
                    com.melvenix.client.R.drawable.common_img_people);
        }
        findViewById(R.id.public_info_enter).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (isFromChat) {
            // 从该公共号的会话打开，返回会话即可
            finish();
        } else {
            // Opens the account's chat with the PUBLIC_OPEN mode, keyed by the userId extra.
            AppOperationsUtil.gotoPublicChatActivity(this, mPublicId, AppOperationsUtil.PUBLIC_OPEN);
        }
    }
}
