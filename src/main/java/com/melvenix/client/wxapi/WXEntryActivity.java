/*
 * Receives WeChat SDK callbacks. On creation or a new intent the intent is handed to the SDK,
 * which calls back onReq or onResp. onResp maps the result code to a toast message and, on
 * success, records which invite flow succeeded. It then clears all three invite flags and closes
 * the activity.
 */
package com.melvenix.client.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.client.BuildConfig;
import com.melvenix.client.R;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.HashMap;

/**
 * 微信授权Activity
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// api is created only once per activity instance; intents that arrive later reach the SDK
		// through onNewIntent.
		if (api == null) {
			api = WXAPIFactory.createWXAPI(this, BuildConfig.WX_APP_KEY, true);
			api.registerApp(BuildConfig.WX_APP_KEY);
			api.handleIntent(getIntent(), this);
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (api != null) {
			api.handleIntent(intent, this);
		}
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {

		int result = 0;

		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			// The flags are checked in order, so only the first one that is set is tracked. All
			// three are cleared below whatever the result, so a later share is not counted against
			// a stale flow.
			if (AppPrefs.getIsColleagesWX()) {// 通过微信邀请成功
				traceToUmeng("微信邀请");
			} else if (AppPrefs.getIsLinkInvitesWX()) {// 通过链接邀请中的微信分享成功
				traceToUmeng("链接邀请->微信分享");
			} else if (AppPrefs.getIsFaceInvitesWX()) { // 面对面邀请中的微信分享成功
				traceToUmeng("面对面邀请->微信分享");

			}
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}
		AppPrefs.setIsColleagesWX(false);
		AppPrefs.setIsLinkInvitesWX(false);
		AppPrefs.setIsFaceInvitesWX(false);
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		finish();
	}

	/**
	 * 统计到友盟
	 * 
	 * @param auth_type
	 *            渠道分享
	 * 
	 */
	private void traceToUmeng(String auth_type) {
		// Sends one invite_send event whose only attribute names the successful channel.
		HashMap<String, String> hashMap = new HashMap<String, String>();
		hashMap.put("邀请成功类型", auth_type);
		TrackUtil.traceEvent(WXEntryActivity.this, "invite_send", hashMap);
	}
}
