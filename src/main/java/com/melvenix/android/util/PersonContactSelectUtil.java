/*
 * Opens PersonContactsSelectActivity in one of two ways. One waits for a result with only the
 * external-friend flag set. The other is a forward/share picker that reuses the calling activity's
 * own intent and carries the intent to forward as an extra.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dornemex.eas.eclite.ui.PersonContactsSelectActivity;

/**
 * @Title: PersonContactSelectUtil.java
 * 
 * @Package com.melvenix.android.util
 * 
 * @Description: 客户端发起个人通讯录建立连接联系工具类
 * 
 * 
 */
public class PersonContactSelectUtil {
    public static void gotoPersonContactSelectWithOutSideFriends(Context context,
            Boolean isMultiselect, int requestCode) {
    }

    /**
     * @Title: gotoPersonSelectDefault
     * 
     * @Description: 请求个人联系人操作，默认包括外部好友
     * 
     * @return void
     */
    public static void gotoPersonSelectDefault(Activity mActvity,
            boolean forward, int requestCode) {
        // The selection comes back through the caller's onActivityResult under requestCode;
        // forward is passed as the intent_extra_extfriend flag.
        Intent intent = new Intent();
        intent.setClass(mActvity, PersonContactsSelectActivity.class);
        intent.putExtra("intent_extra_extfriend", forward);
        mActvity.startActivityForResult(intent, requestCode);
    }

    /**
     * 
     * @Title: gotoPersonSelectFromCreateGroup
     * 
     * @Description: 由创建群组发起
     * 
     * @return void
     */
    public static void gotoPersonSelectFromCreateGroup(Activity mActivity,
            boolean isShowExternalFriend, boolean isPrivate,
            boolean isExternal, boolean isEditable, boolean cannotEdit) {
    }

    public static void gotoPersonSelectFromForward(Activity mActivity,
            Intent forwardIntent) {
        if (mActivity != null) {
            // The caller's own intent is modified and reused, so its existing extras travel along,
            // and afterwards getIntent on the caller points at the selection screen.
            Intent intent = mActivity.getIntent();
            intent.setClass(mActivity, PersonContactsSelectActivity.class);
            intent.putExtra("intent_extra_extfriend", true);
            intent.putExtra("forward_multi_mode", true);
            intent.putExtra("share_to_other", true);
            intent.putExtra("intent_extra_from_chatting", true);
            intent.putExtra("forward_intent", forwardIntent);
            // Started without a request code, so nothing returns to the caller; a null activity
            // starts nothing.
            mActivity.startActivity(intent);
        }
    }

    public static void startCreateGropChat(Activity mActivity) {
    }
}
