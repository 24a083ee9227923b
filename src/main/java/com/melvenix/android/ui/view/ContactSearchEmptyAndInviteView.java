/*
 * Shows and hides a "no search results" panel below a search field and handles its invite button.
 * The constructor finds the panel, tip text and button either in the activity or inside a given
 * content view, and it starts with the panel hidden. A click on the button depends on the current
 * filter mode. In phone mode the typed number is sent as an invite request through AccountUtil and
 * the input is cleared. In contact or chat mode ActivityIntentTools.checkIsAdmin is called and the
 * panel is hidden. Callers use showEmptyTips and hideEmptyTips to toggle the panel as the query
 * changes.
 */
package com.melvenix.android.ui.view;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.melvenix.android.domain.InviteInfo;
import com.melvenix.android.util.AccountUtil;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.VerifyTools;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.shell.module.ShellSPConfigModule;

/**
 * 显示/隐藏 无搜索结果的提示
 */
public class ContactSearchEmptyAndInviteView {

	private View layoutSearchNullView;
	private TextView tvSearchNullTips, tvSearchNullBtnInvite;
	private Activity mActivity;
	/**
	 * The button's click handler compares this value with equals against the three FILTER_
	 * constants; the constructor always overwrites this default with its argument.
	 */
	private String mFilterMode = FILTER_PHONE;

	public static final String FILTER_PHONE = "邀请联系人搜索";
	public static final String FILTER_CONTACT = "通讯录搜索";
	public static final String FILTER_CHAT = "发起会话搜索";

	private EditText mEditText;

	/**
	 * When contentView is null the three views are looked up in the activity's own layout,
	 * otherwise only inside contentView.
	 */
	public ContactSearchEmptyAndInviteView(Activity act,View contentView, EditText edittext, String filtermode) {
		this.mActivity = act;
		this.mEditText = edittext;
	
		if (contentView == null) {
			layoutSearchNullView = act.findViewById(R.id.invite_local_contact_null);
			tvSearchNullTips = (TextView) act.findViewById(R.id.invite_local_contact_search_null_tips);
			tvSearchNullBtnInvite = (TextView) act.findViewById(R.id.invite_local_contact_search_null_btn_invite);
		}
		else{
			layoutSearchNullView = contentView.findViewById(R.id.invite_local_contact_null);
			tvSearchNullTips = (TextView) contentView.findViewById(R.id.invite_local_contact_search_null_tips);
			tvSearchNullBtnInvite = (TextView) contentView.findViewById(R.id.invite_local_contact_search_null_btn_invite);
		}

		// The listener reads mFilterMode at click time, so the mode assigned at the end of the
		// constructor, or later through setFilterMode, is the one that applies.
		tvSearchNullBtnInvite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mFilterMode.equals(FILTER_PHONE)) {
					if (mEditText != null) {
						sendInputMobileSMS(mEditText.getText().toString().trim());
						// The input is cleared as soon as the request has started, before its
						// result arrives; onSuccess clears it again.
						mEditText.setText("");
					}
				} else if(mFilterMode.equals(FILTER_CONTACT) || mFilterMode.equals(FILTER_CHAT) ){
					ActivityIntentTools.checkIsAdmin(mActivity, mFilterMode);
					hideEmptyTips();
				}
			}
		});

		layoutSearchNullView.setVisibility(View.GONE);

		this.mFilterMode = filtermode;
	}

	/**
	 * Blank input only hides the panel. Other input starts an invite request with the contact
	 * source type and the stored approval setting. An exception thrown while starting the request
	 * is logged and not rethrown.
	 */
	private void sendInputMobileSMS(String inputPhone) {
		try {
			if (StringUtils.isStickBlank(inputPhone)) {
				layoutSearchNullView.setVisibility(View.GONE);
			} else {
				AccountUtil.getInstance().getInviteModel(mActivity,
						ShellSPConfigModule.getInstance().getIsInviteApprove(), INVITE_SOURCE_TYPE_CONTACT, inputPhone,null,
						new AccountUtil.OnGetInviteModelListener() {

							@Override
							public void onSuccess(InviteInfo inviteInfo) {
								// The result may arrive after the activity has begun finishing, so
								// the toast and the input clearing are skipped in that case.
								if (!ActivityUtils.isActivityFinishing(mActivity)) {
									ToastUtils.showMessage(mActivity, "邀请成功");
									if (mEditText != null) {
										mEditText.setText("");
									}
								}
							}

							@Override
							public void onFailed(String errorMsg) {
								if(!ActivityUtils.isActivityFinishing(mActivity)){
									ToastUtils.showMessage(mActivity, errorMsg);
								}
							}
						});
			}
		} catch (Exception e) {
			LogUtil.e("InvitesPhone", "InvitesPhone:" + e.getMessage(), e);
		}
	}

	/**
	 * 显示空结果的提示
	 * 
	 * @param str
	 */
	public void showEmptyTips(String str) {
		// An empty query hides the panel. Any other query shows the fixed no-result text and hides
		// the invite button.
		if (VerifyTools.isEmpty(str)) {
			layoutSearchNullView.setVisibility(View.GONE);
		} else {
			layoutSearchNullView.setVisibility(View.VISIBLE);
			tvSearchNullTips.setText(R.string.invite_colleague_search_tips_null);
			tvSearchNullBtnInvite.setVisibility(View.GONE);
		}
	}

	/**
	 * 隐藏空结果的提示
	 */
	public void hideEmptyTips() {
		if (layoutSearchNullView.getVisibility() != View.GONE) {
			layoutSearchNullView.setVisibility(View.GONE);
		}
	}
	
	public void setFilterMode(String filterMode){
		this.mFilterMode=filterMode;
	}

	/**
	 * Of these constants, this class passes only INVITE_SOURCE_TYPE_CONTACT, as the source
	 * argument of getInviteModel.
	 */
	public static final String INVITE_SOURCE_TYPE_CONTACT = "2"; // 手机通讯录加好友
	public static final String INVITE_SOURCE_TYPE_PHONENUM = "1"; // 输入手机号码
	public static final String INVITE_SOURCE_TYPE_LINK = "3"; // 邀请链接
	public static final String INVITE_SOURCE_TYPE_QRCODE = "4"; // 二维码
	public static final String INVITE_SOURCE_TYPE_WX_QQ = "5"; // 微信qq平台
}
