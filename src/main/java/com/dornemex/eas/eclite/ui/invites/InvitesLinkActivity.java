/*
 * Requests an invitation link for the current user's company as soon as the screen opens, then
 * shows the link with its expiry and lets the user copy or share a ready-made invitation text.
 * onCreate builds the views and calls getQrCodeUrl, whose success callback fills shareUrl,
 * shareTime and context. onClick refuses both copy and share until shareUrl is non-empty. An
 * unsuccessful or failed response opens a dialog whose only button closes the activity.
 */
package com.dornemex.eas.eclite.ui.invites;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.dailog.ShareOtherDialog;
import com.melvenix.android.domain.MediaMessage;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.common.CommonBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.SharedUtil;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitesLinkActivity extends SwipeBackActivity implements View.OnClickListener{

    private LinearLayout llGetLink;
    /**
     * Replaced in onCreate by the intent extra, which is null when the caller did not supply it.
     */
    private String isInvitationApprove = "1";
    /**
     * Sent with the invite-URL request; this screen sends "3" where the phone-number screen sends
     * "1".
     */
    private String source_type = "3";
	private TextView tvType;
	private TextView tvLink;
    private String shareUrl;
    private String shareTime;
    private SharedUtil mSharedUtil = null;
    /**
     * Full invitation text, built only after a successful response and used both as the copied
     * text and as the share content; null until then.
     */
    private String context = null;
    private ShareOtherDialog mShareOtherDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Released again in onDestroy.
        mSharedUtil = new SharedUtil(this);

        setContentView(R.layout.dialog_share_link);
        // Must be read before getQrCodeUrl, because the request carries this value.
        isInvitationApprove = getIntent().getStringExtra("key_isinvitation_approve");
        initActionBar();
        initTitleBar();
        mTitleBar.setTopTitle("生成邀请地址");
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
        initView();
        // Runs after initView so that the views the callback writes to already exist.
        getQrCodeUrl("123");
    }

    private void initView() {
        llGetLink = (LinearLayout) findViewById(R.id.ll_getlink_status);
        TextView tv = (TextView) findViewById(R.id.tv_company_name);
        tv.setText(getResources().getString(R.string.invite_link_company, ShellContextParamsModule.getInstance().getCurCustName()));
        tvType = (TextView) findViewById(R.id.tv_link_type);
        tvLink = (TextView) findViewById(R.id.tv_link);
        findViewById(R.id.tv_copy).setOnClickListener(this);
        findViewById(R.id.tv_share).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // shareUrl stays null until a successful response, and optString gives "" for a missing
        // "url", so both cases show this toast instead of copying or sharing.
        if(TextUtils.isEmpty(shareUrl)) {
            ToastUtils.showMessage(this, "生成链接地址失败，请稍后再试");
        } else {
            switch (v.getId()) {
                case R.id.tv_share:
                    showShareOtherDialog();
                    break;
                case R.id.tv_copy:
                    ActivityUtils.copyText(this,context);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The dialog is created once and reused, but the MediaMessage is rebuilt on every click from
     * the current shareUrl and context.
     */
    private void showShareOtherDialog() {
        if(mShareOtherDialog == null) {
            mShareOtherDialog = new ShareOtherDialog(this);
        }
        MediaMessage media = new MediaMessage();
        media.shareIconUrl = "http://im.share-icons.example/xuntong/images/app/XT-10000.png";
        media.shareTitle = Me.get().name  + "邀请您加入";
        media.shareContent = context;
        media.shareType = 1;
        media.shareUrl = shareUrl;
        mShareOtherDialog.initShareDetails(media);
    }

    private void getQrCodeUrl(String ticket) {
        LoadingDialog.getInstance().showLoading(this, "正在加载，请稍后");
        String eid = Me.get().open_eid;
        String openId = Me.get().openId;
        // 取得邀请URL的http通信
        HttpClientKDCommonGetPacket invitePacket = CommonBusinessPacket
                .getInviteUrl(openId, eid, isInvitationApprove,source_type);
        HttpManager.getInstance().getConcurrentEngineManager()
                .putHttpEngine(invitePacket, this, new GJHttpCallBack<HttpClientKDCommonGetPacket>() {

                    @Override
                    public void onSuccess(int Id, HttpClientKDCommonGetPacket respObj) {
                        // The loading dialog is dismissed first on both the success and failure
                        // paths.
                        LoadingDialog.getInstance().dismissLoading();
                        JSONObject json = respObj.mJsonObject;
                        // optBoolean returns false when the flag is missing, so such a response is
                        // treated as a failure.
                        boolean success = json.optBoolean("success");
                        if (success) {
                            try {
                                // A missing "data" key throws JSONException, caught below, which
                                // leaves shareUrl unset and shows no failure dialog.
                                JSONObject jb = (JSONObject) json.get("data");
                                shareUrl = jb.optString("url");
                                shareTime = jb.optString("timeline");
                                tvLink.setText(shareUrl);
                                tvType.setText("有效时间至："+shareTime);
                                // Fills the invite_link_friend template with the user's name, the
                                // company name, the link and an expiry phrase.
                                context = getResources().getString(R.string.invite_link_friend,Me.get().name,ShellContextParamsModule.getInstance().getCurCustName(),shareUrl,"有效期至："+shareTime);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            getUrlFail();
                        }
                    }

                    @Override
                    public void onFail(int errCode, HttpClientKDCommonGetPacket respObj, AbsException excpetion) {
                        LoadingDialog.getInstance().dismissLoading();
                        getUrlFail();
                    }
                });
    }

	/**
	 * Offers no retry; acknowledging the message ends the activity.
	 */
	private void getUrlFail() {
		AlertDialog dialog = new AlertDialog.Builder(this)
		.setMessage("抱歉，生成链接地址失败！")
		.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				finish();
			}
		}).create();
		dialog.show();
	}


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the SharedUtil created in onCreate.
        mSharedUtil.releaseShare();
    }
}
