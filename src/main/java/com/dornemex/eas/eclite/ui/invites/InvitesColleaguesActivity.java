/*
 * Builds a screen that lists invite channels (WeChat, QQ, link, QR code, a typed phone number and
 * device contacts) and sends each tap to a share action or a follow-up screen. onCreate inflates
 * the layout and creates one shared click listener before the channel rows are wired to it. It
 * then reads the admin flag from the launching intent. For non-admins it asks the server for the
 * invitation switch and the approval flag; for admins it forces approval off. Every channel tap is
 * allowed only for admins or when the switch is "1", and is otherwise answered with a
 * no-permission dialog. WeChat and QQ shares fetch an invite URL on first use and cache it in
 * fields for later taps.
 */
package com.dornemex.eas.eclite.ui.invites;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvenix.android.dailog.DialogBottom;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.MediaMessage;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.common.CommonBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.MobileBindInputActivity;
import com.melvenix.android.ui.adapter.CommonMemberHolder;
import com.melvenix.android.util.KLog;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.SharedUtil;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.android.util.VerifyTools;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.emp.net.message.mcloud.GetAdminParamsResponse;
import com.dornemex.emp.net.message.mcloud.GetAdminValueRequest;
import com.dornemex.emp.net.message.mcloud.GetAdminValueResponse;
import com.dornemex.emp.shell.module.AppSPConfigModule;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请同事页面 事件入口
 */
public class InvitesColleaguesActivity extends SwipeBackActivity {
    /**
     * Sent as the "type" extra when opening the typed-phone-number screen; SYSTEM_PHONE (2) is
     * sent when opening the contacts screen.
     */
    public static final int INPUT_PHONE = 1;

    public static final int SYSTEM_PHONE = 2;

    public static final String KEY_NAME = "name";

    public static final String KEY_PHONE = "phone";

    public static final String KEY_DEPARMENT = "deparment";

    public static final String KEY_ORGID = "orgId";
    //是否需要审核
    public static final String KEY_ISINVITATION_APPROVE = "key_isinvitation_approve";
    //是否是管理员
    public static final String BUNDLE_ISADMIN = "IsAdmin";

    /**
     * Intent extra read in initIntentDatas; its value is reported to analytics as the open
     * location on every tracked invite.
     */
    public static final String FROMWHERE = "fromwhere";
    //邀请开关
    private String invitation = "0";
    //是否需要审核
    private String isInvitationApprove = "1";

    /**
     * Stays false when the launching intent lacks the extra, which sends the screen down the
     * non-admin path in onCreate.
     */
    private boolean isAdmin = false;

    private static final int SHARE_QRCODE = 1;
    private static final int SHARE_LINK = 2;
    /**
     * Sent as the source argument of the invite-URL request in getLinkUrl.
     */
    private String source_type = "5";

    /**
     * Created first thing in onCreate, before any share can happen; it carries out the WeChat/QQ
     * share once a link is cached.
     */
    private SharedUtil mSharedUtil = null;

    /**
     * One map is reused for every tracking event; all four keys are written on each call, so no
     * value from an earlier event is carried over.
     */
    private HashMap<String, String> invite_umeng = new HashMap<String, String>();
    /**
     * Becomes null if the intent has no FROMWHERE extra, because getStringExtra returns null for a
     * missing key.
     */
    private String fromWhere = "";

    DialogBottom dialog = null;

    /**
     * Together with shareContext this caches the invite link; both stay null until getLinkUrl
     * succeeds, after which WeChat/QQ taps share without a network call.
     */
    private String shareUrl = null;
    private String shareContext = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSharedUtil = new SharedUtil(this);
        setContentView(R.layout.invites_colleagues);
        // Must run before initLinearLayout: that method registers select_phoneNumberLs on each
        // row, taking the field's value at that moment, so swapping the two calls would register
        // null listeners.
        initInvitesUserListenerAndView();
        initLinearLayout();
        // Runs after the views are wired, which does no harm because the listener reads isAdmin at
        // click time, not when it is created.
        initIntentDatas(getIntent());

        // Until the server replies, invitation stays "0", so a non-admin who taps early gets the
        // no-permission dialog; admins skip the request because the listener lets them through
        // whatever the switch says.
        if (!isAdmin) {
            checkNotAdminRight();
        } else {
            // Admin invites are forwarded to the invite screens and the link request as not
            // needing review.
            isInvitationApprove = "0";
        }
    }

    private void initIntentDatas(Intent i) {
        // A null intent leaves isAdmin false and fromWhere empty.
        if (i != null) {
            isAdmin = i.getBooleanExtra(BUNDLE_ISADMIN, false);
            fromWhere = i.getStringExtra(FROMWHERE);
        }
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        // The right button is hidden; only the title and the back action are used here.
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
        mTitleBar.setTopTitle(getResources().getString(R.string.invites_colleagues_txt));
        mTitleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    /**
     * Shown whenever the user's bound phone fails validation. The "bind soon" button opens the
     * binding screen with request code 108, and the other button only dismisses.
     */
    public void showDialogForMobileBind() {
        String message = getResources().getString(R.string.not_bind_phone);
        DialogFactory
                .showAlert(
                        this,
                        getResources()
                                .getString(com.dornemex.eas.eclite.ui.R.string.bind_mobilephone),
                        message,
                        getResources()
                                .getString(R.string.talk_about_later),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface paramDialogInterface,
                                                int paramInt) {
                                paramDialogInterface.dismiss();
                            }
                        },
                        getResources()
                                .getString(R.string.bind_soon),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    DialogInterface paramDialogInterface,
                                    int paramInt) {
                                Intent intent = new Intent(
                                        InvitesColleaguesActivity.this,
                                        MobileBindInputActivity.class);
                                InvitesColleaguesActivity.this
                                        .startActivityForResult(
                                                intent, 108);
                            }
                        }, null);
    }

    /**
     * Opening the typed-number screen requires a valid bound phone; the approval flag sent along
     * is whatever checkNotAdminRight or onCreate has set by the time of the tap.
     */
    private void gotoInvitesPhoneNumberActivity(int type, String source_type) {
        String bindPhone = UserPrefs.getBindPhone();
        if (!VerifyTools.isPhoneNumber(bindPhone)) {
            showDialogForMobileBind();
        } else {
            Intent intent = new Intent();
            intent.setClass(this, InvitesPhoneNumberActivity.class);
            intent.putExtra("type", type);
            intent.putExtra(KEY_ISINVITATION_APPROVE, isInvitationApprove);
            startActivity(intent);
            overridePendingTransition(com.dornemex.eas.eclite.ui.R.anim.in_from_right,
                    com.dornemex.eas.eclite.ui.R.anim.out_to_left);
        }
    }

    /**
     * Same gate and extras as the typed-number path, but it opens the contacts screen with type
     * SYSTEM_PHONE (2).
     */
    private void gotoInvitesSystemNumberActivity(int type, String source_type) {
        String bindPhone = UserPrefs.getBindPhone();
        if (!VerifyTools.isPhoneNumber(bindPhone)) {
            showDialogForMobileBind();
        } else {
            Intent intent = new Intent();
            intent.setClass(this, InvitesSystemNumberActivity.class);
            intent.putExtra("type", type);
            intent.putExtra(KEY_ISINVITATION_APPROVE, isInvitationApprove);
            startActivity(intent);
            overridePendingTransition(com.dornemex.eas.eclite.ui.R.anim.in_from_right,
                    com.dornemex.eas.eclite.ui.R.anim.out_to_left);
        }
    }

    /**
     * Every close, whether from the title bar or the system back key, plays the left-to-right exit
     * animation that mirrors the entry animation used by the invite screens.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(
                com.dornemex.eas.eclite.ui.R.anim.in_from_left,
                com.dornemex.eas.eclite.ui.R.anim.out_to_right);
    }

    /**
     * 无权限提示框
     */
    private void showNotInviteRoleDialog() {
        // The only button dismisses the dialog and shows a confirmation toast.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.only_manager_can_invite))
                .setPositiveButton(getResources().getString(R.string.send_msg_notify_manager), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ToastUtils.showMessage(InvitesColleaguesActivity.this, getResources().getString(R.string.sended_msg_manager));
                    }
                }).create();
        // Touching outside does not close the dialog, so the user has to press the button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void checkIsAdmin() {
        LoadingDialog.getInstance().showLoading(this, "请稍候", true, false);
        GetAdminValueRequest req = new GetAdminValueRequest();
        req.method = "isadmin";
        req.eid = Me.get().open_eid;
        req.openid = Me.get().openId;
        req.token = AppSPConfigModule.getInstance().fetchString("openToken");
        NetInterface.doSimpleHttpRemoter(req, new GetAdminValueResponse(), new AsynCallback<Response>() {
            @Override
            public void callback(Response r) {
                LoadingDialog.getInstance().dismissLoading();
                if (r.isOk()) {
                    GetAdminValueResponse response = (GetAdminValueResponse) r;
                    if (response != null) {
                        isAdmin = response.isAdmin;
                    }
                    if (!isAdmin) {
                        checkNotAdminRight();
                    }
                }
            }
        });
    }

    /**
     * Sends a "getParam" request with the enterprise id and the stored open token. The loading
     * dialog is dismissed in the callback whether or not the reply is OK. Only an OK reply
     * overwrites the two flags; otherwise they keep their defaults ("0" switch, "1" approval), and
     * a non-admin is then refused on every tap.
     */
    private void checkNotAdminRight() {
        LoadingDialog.getInstance().showLoading(this,
                getResources().getString(com.dornemex.eas.eclite.ui.R.string.waiting), true, false);
        GetAdminValueRequest req = new GetAdminValueRequest();
        req.method = "getParam";
        req.eid = Me.get().open_eid;
        req.token = AppSPConfigModule.getInstance().fetchString("openToken");

        NetInterface.doSimpleHttpRemoter(req, new GetAdminParamsResponse(),
                new AsynCallback<Response>() {
                    @Override
                    public void callback(Response r) {
                        LoadingDialog.getInstance().dismissLoading();
                        if (r.isOk()) {
                            GetAdminParamsResponse response = (GetAdminParamsResponse) r;
                            invitation = response.invitation;
                            isInvitationApprove = response.isInviteApprove;
                            // Logs both values joined by "|", e.g. "invitation:1|0" for an open
                            // switch with no review.
                            KLog.d("invites","invitation:"+invitation+"|"+isInvitationApprove);
                        }
                    }
                });
    }

    private TextView invites_netwkname;

    public void initInvitesUserListenerAndView() {
        // The title line shows the current work-circle label followed by the current company name.
        invites_netwkname = (TextView) findViewById(R.id.invites_netwkname);
        invites_netwkname.setText(getResources().getString(R.string.current_work_circle) + ShellContextParamsModule.getInstance().getCurCustName());
        // The listener reads isAdmin and invitation on each click, so a server reply that arrives
        // later takes effect from the next tap. Example: a non-admin whose reply has invitation
        // "1" taps the contacts row, which opens the contacts screen with type 2 and logs the
        // channel "通讯录".
        select_phoneNumberLs = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isAdmin || "1".equals(invitation)) {
                    switch (v.getId()) {
                        case R.id.weixin_invite:
                            // Records in preferences that the share came from the colleague-invite
                            // WeChat row, before the share starts.
                            AppPrefs.setIsColleagesWX(true);
                            shareToWXAndQQ(R.id.weixin_invite);
                            sendInviteMsgToUmeng("微信");
                            break;
                        case R.id.qq_invite:
                            shareToWXAndQQ(R.id.qq_invite);
                            sendInviteMsgToUmeng("QQ");
                            break;
                        case R.id.system_phone:
                            gotoInvitesSystemNumberActivity(InvitesColleaguesActivity.SYSTEM_PHONE, "2");
                            sendInviteMsgToUmeng("通讯录");
                            break;
                        case R.id.input_phone:
                            gotoInvitesPhoneNumberActivity(InvitesColleaguesActivity.INPUT_PHONE, "1");
                            sendInviteMsgToUmeng("手机号");
                            break;
                        // QR code and link taps are not reported to analytics, unlike the four
                        // channels above.
                        case R.id.qrcode_invite:
                            doQrcodeInvite(isInvitationApprove, isAdmin);
                            break;

                        case R.id.link_invite:
                            // The link screen gets only the approval flag; the "3" argument is
                            // passed but is not placed on the intent.
                            jumpLinkInvite(isInvitationApprove, "3");
                            break;
                        default:
                            break;
                    }
                } else {
                    showNotInviteRoleDialog();
                }
            }
        };
    }

    /**
     * Assigned in initInvitesUserListenerAndView and shared by all six rows; the row's view id
     * picks the branch.
     */
    public View.OnClickListener select_phoneNumberLs;

    /**
     * Each of the six container rows gets a member-style row view with the department line hidden,
     * a label and an icon, and then the shared listener.
     */
    public void initLinearLayout() {
        LinearLayout invite_weixin = (LinearLayout) findViewById(R.id.weixin_invite);
        View invite_weixin_view = CommonMemberHolder.initConvertView(this, null);
        CommonMemberHolder w_holder = CommonMemberHolder.returnHolder(invite_weixin_view);

        w_holder.tvDepartment.setVisibility(View.GONE);
        w_holder.tvName.setText(getString(R.string.invites_by_weixin));
        w_holder.avatar.setImageResource(R.drawable.invite_img_wechat_normal);

        invite_weixin.addView(invite_weixin_view);
        invite_weixin.setOnClickListener(select_phoneNumberLs);
        // The WeChat row is built and wired but then hidden, so in this state it cannot be tapped.
        invite_weixin.setVisibility(View.GONE);


        LinearLayout invite_qq = (LinearLayout) findViewById(R.id.qq_invite);
        View invite_qq_view = CommonMemberHolder.initConvertView(this, null);
        CommonMemberHolder qq_holder = CommonMemberHolder.returnHolder(invite_qq_view);

        qq_holder.tvDepartment.setVisibility(View.GONE);
        qq_holder.tvName.setText(getString(R.string.invites_by_qq));
        qq_holder.avatar.setImageResource(R.drawable.invite_img_qq2_normal);

        invite_qq.addView(invite_qq_view);
        invite_qq.setOnClickListener(select_phoneNumberLs);

        LinearLayout invite_link = (LinearLayout) findViewById(R.id.link_invite);
        View invite_link_view = CommonMemberHolder.initConvertView(this, null);
        CommonMemberHolder l_holder = CommonMemberHolder.returnHolder(invite_link_view);

        l_holder.tvDepartment.setVisibility(View.GONE);
        l_holder.tvName.setText(getString(R.string.invites_by_link));
        l_holder.avatar.setImageResource(R.drawable.invite_img_link_normal);

        invite_link.addView(invite_link_view);
        invite_link.setOnClickListener(select_phoneNumberLs);

        LinearLayout invite_qrcode = (LinearLayout) findViewById(R.id.qrcode_invite);
        View invite_qrcode_view = CommonMemberHolder.initConvertView(this, null);
        CommonMemberHolder q_holder = CommonMemberHolder.returnHolder(invite_qrcode_view);

        q_holder.tvDepartment.setVisibility(View.GONE);
        q_holder.tvName.setText(getString(R.string.invites_by_qrcode));
        q_holder.avatar.setImageResource(R.drawable.invite_img_2weima_normal);

        invite_qrcode.addView(invite_qrcode_view);
        invite_qrcode.setOnClickListener(select_phoneNumberLs);

        LinearLayout input_phone = (LinearLayout) findViewById(R.id.input_phone);
        View invinputView = CommonMemberHolder.initConvertView(this, null);
        CommonMemberHolder p_holder = CommonMemberHolder.returnHolder(invinputView);

        p_holder.tvDepartment.setVisibility(View.GONE);
        p_holder.tvName.setText(getString(R.string.invites_input_phone));
        p_holder.avatar.setImageResource(R.drawable.invite_img_phone_normal);

        input_phone.addView(invinputView);
        input_phone.setOnClickListener(select_phoneNumberLs);

        LinearLayout system_phone = (LinearLayout) findViewById(R.id.system_phone);
        View sysnputView = CommonMemberHolder.initConvertView(this, null);
        CommonMemberHolder s_holder = CommonMemberHolder.returnHolder(sysnputView);

        s_holder.tvDepartment.setVisibility(View.GONE);
        s_holder.tvName.setText(getString(R.string.invites_system_phone));
        s_holder.avatar.setImageResource(R.drawable.invite_img_tongxunlu_normal);

        system_phone.addView(sysnputView);
        system_phone.setOnClickListener(select_phoneNumberLs);
    }

    /**
     * Forwards both the approval flag and the admin flag, so the QR screen knows whether the
     * inviter is an admin.
     */
    private void doQrcodeInvite(String type, boolean isAdmin) {
        Intent intent = new Intent(this, InvitesQrcodeActivity.class);
        intent.putExtra(KEY_ISINVITATION_APPROVE, type);
        intent.putExtra(BUNDLE_ISADMIN, isAdmin);
        startActivity(intent);
    }

    /**
     * Forwards only the approval flag; the source argument is not put on the intent.
     */
    private void jumpLinkInvite(String type, String source_type) {
        Intent intent = new Intent(this, InvitesLinkActivity.class);
        intent.putExtra(KEY_ISINVITATION_APPROVE, type);
        startActivity(intent);
    }

    private void doInviteDialog(final int shareType) {
        if (dialog == null) {
            dialog = new DialogBottom(this);
        }
        dialog.setTitle(shareType == SHARE_QRCODE ? R.string.invite_qrcode_title : R.string.invite_link_title);

        List<Integer> itemIDs = new ArrayList<Integer>();
        itemIDs.add(R.string.invite_hours);
        itemIDs.add(R.string.invite_admin);
        itemIDs.add(R.string.invite_cancel);

        dialog.setItemStrsAndListeners(itemIDs,
                new DialogBottom.DialogBottomItemStrIDsListener() {

                    @Override
                    public void onItemStrClick(int itemStrID) {
                        dialog.dismiss();
                        if (shareType == SHARE_QRCODE) {
                            switch (itemStrID) {
                                case R.string.invite_admin://生成二维码
                                    doQrcodeInvite("1", isAdmin);
                                    break;
                                case R.string.invite_hours:
                                    doQrcodeInvite("0", isAdmin);
                                    break;

                                default:
                                    break;
                            }
                        } else {
                            switch (itemStrID) {
                                case R.string.invite_admin:
                                    jumpLinkInvite("1", "3");
                                    break;
                                case R.string.invite_hours:
                                    jumpLinkInvite("0", "3");
                                    break;

                                default:
                                    break;
                            }
                        }
                    }
                });
    }

    /**
     * If either cached value is empty it fetches the link first, and getLinkUrl calls back into
     * this method after a successful fetch. By then both fields are non-empty, so the second pass
     * shares instead of fetching again.
     */
    private void shareToWXAndQQ(int type) {
        if (TextUtils.isEmpty(shareUrl) || TextUtils.isEmpty(shareContext)) {
            getLinkUrl("123", type);
        } else {
            MediaMessage media = new MediaMessage();
            media.shareTitle = shareContext;
            media.shareUrl = shareUrl;
            media.shareContent = shareContext;
            media.shareType = 3;
            // QQ maps to share target 1; any other id, in practice the WeChat row, maps to 2.
            media.shareTarget = type == R.id.qq_invite ? 1 : 2;
            mSharedUtil.shareMediaMessage(media);
        }
    }

    /**
     * Shows a loading dialog and requests an invite URL for the current user and enterprise, using
     * the current approval flag and source_type "5". The loading dialog is dismissed on both
     * success and failure before anything else runs.
     */
    private void getLinkUrl(String ticket, final int type) {
        LoadingDialog.getInstance().showLoading(this, this.getResources().getString(R.string.loading_please_wait));
        String eid = Me.get().open_eid;
        String openId = Me.get().openId;
        HttpClientKDCommonGetPacket p = CommonBusinessPacket.getInviteUrl(openId, eid, isInvitationApprove, source_type);
        HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(p, this, new GJHttpCallBack<HttpClientKDCommonGetPacket>() {
            @Override
            public void onSuccess(int Id, HttpClientKDCommonGetPacket packet) {
                LoadingDialog.getInstance().dismissLoading();
                JSONObject json = packet.mJsonObject;
                // A missing or false "success" field counts as failure and only shows a toast.
                boolean success = json.optBoolean("success");
                if (success) {
                    try {
                        // json.get throws JSONException when "data" is absent; the catch only
                        // prints the trace, and the loading dialog has already been dismissed.
                        JSONObject jb = (JSONObject) json.get("data");
                        shareUrl = jb.optString("url");
                        String shareTime = jb.optString("timeline");
                        // The share text is filled from the user's name, the company name, the URL
                        // and an expiry line built from "timeline".
                        shareContext = getResources().getString(R.string.invite_link_friend, Me.get().name, ShellContextParamsModule.getInstance().getCurCustName(), shareUrl, "有效期至：" + shareTime);
                        // If the server returned an empty URL, shareUrl stays empty, so the next
                        // tap fetches again instead of sharing a blank link.
                        if (!TextUtils.isEmpty(shareUrl) && !TextUtils.isEmpty(shareContext)) {
                            shareToWXAndQQ(type);
                        } else {
                            ToastUtils.showMessage(InvitesColleaguesActivity.this, "获取邀请链接失败");
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }

                } else {
                    ToastUtils.showMessage(InvitesColleaguesActivity.this, "获取邀请链接失败");
                }
            }

            @Override
            public void onFail(int Id, HttpClientKDCommonGetPacket packet, AbsException exception) {
                // Failure also clears the loading dialog and leaves the cache as it was, so the
                // next tap retries.
                LoadingDialog.getInstance().dismissLoading();
                ToastUtils.showMessage(InvitesColleaguesActivity.this, "获取邀请链接失败");
            }

        });
    }

    /**
     * Sends an "invite_open" event with the inviter role, review state, open location and channel.
     * Only "1" counts as needing review, so "0" and null are both reported as no review. Example:
     * a non-admin with approval "1" tapping QQ sends non-admin, needs review, fromWhere and "QQ".
     */
    private void sendInviteMsgToUmeng(String invite_type) {
        if (isAdmin) {
            invite_umeng.put("邀请人", "管理员");
        } else {
            invite_umeng.put("邀请人", "非管理员");
        }
        if ("1".equals(isInvitationApprove)) {
            invite_umeng.put("邀请状态", "需要审核");
        } else {
            invite_umeng.put("邀请状态", "不需要审核");
        }
        invite_umeng.put("打开位置", fromWhere);
        invite_umeng.put("邀请类型", invite_type);
        TrackUtil.traceEvent(this, "invite_open", invite_umeng);
    }
}
