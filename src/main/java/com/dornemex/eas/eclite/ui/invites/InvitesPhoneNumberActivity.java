/*
 * Invites one person by phone number. On creation it fetches an invitation URL with the same
 * request as the link screen, but with source type "1". Pressing the button packs the phone, the
 * name and an optional department into a one-element JSON array and sends it with company and user
 * details and the fetched URL. Network callbacks post messages to the handler, which shows either
 * a toast or a success dialog. The department comes back from DepartmentSelectActivity through
 * onActivityResult.
 */
package com.dornemex.eas.eclite.ui.invites;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.common.CommonBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.TrackUtil;
import com.dornemex.eas.eclite.message.openserver.OpenResponse;
import com.dornemex.eas.eclite.message.openserver.PhoneInvitesRequest;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.R;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.eas.eclite.ui.utils.T;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvitesPhoneNumberActivity extends SwipeBackActivity {

	/**
	 * Outer-activity reference used inside the anonymous listeners and the handler.
	 */
	private Activity that = this;
	private EditText phoneEdit, nameEdit;
	private Button btn_invites;
	private ShellContextParamsModule shellContext = ShellContextParamsModule
			.getInstance();
	private View rl_department_select;// 部门选择layout
	private TextView tv_department_name;
	/**
	 * Both department fields stay empty until a department is picked, and empty values are left
	 * out of the invite.
	 */
	private String department_name = "";
	private String department_id = "";
	private static final int REQUESTCODE_GETDEPARTMENT = 0;
	private String isInvitationApprove = "1";
	private String inviteUrl = null;
	private String source_type = "1";

	/**
	 * The what codes that handleMessage acts on: 20 shows msg.obj as a toast, and 18 shows the
	 * success dialog.
	 */
	static final int OPERATION_SMS_TOAST = 20;
	static final int OPERATION_ALERT_DIALOG = 18;
	public static final int OPERATION_SMS_OBSERVER = 21;

	/**
	 * Created during construction, so it is tied to the UI thread's looper and lets the network
	 * callback do UI work.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			android.app.AlertDialog.Builder adb = null;
			View view  = null;
			switch (msg.what) {
			case OPERATION_ALERT_DIALOG:
				// Records the tracking event before the success dialog is shown.
				traceToUmeng("手机号");
				view = LayoutInflater.from(that).inflate(
						R.layout.invites_success, null);
				adb = DialogFactory.getAlertDialogBuilder(that);
				adb.setView(view).show();
				// Only the phone field is cleared, so the name and department carry over to the
				// next invite.
				phoneEdit.setText("");
				break;
			case OPERATION_SMS_TOAST:
				// Either the fixed prompt for a missing phone number or the server's error text.
				String str = (String) msg.obj;
				T.showShort(that, str);
				break;
			}
		}
	};

	// 取得邀请的URL地址
	private void getInitesUrl(String ticket) {
		// Mirrors the link screen's request, but on success keeps only the URL.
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
						LoadingDialog.getInstance().dismissLoading();
						JSONObject json = respObj.mJsonObject;
						boolean success = json.optBoolean("success");
						if (success) {
							try {
								// A missing "data" key is caught below and leaves inviteUrl null.
								JSONObject jb = (JSONObject) json.get("data");
								inviteUrl = jb.optString("url");
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							getUrlFail();
						}
					}

					@Override
					public void onFail(int errCode, HttpClientKDCommonGetPacket respObj, AbsException e) {
						LoadingDialog.getInstance().dismissLoading();
						getUrlFail();
					}
		});
	}

	/**
	 * Acknowledging the message finishes the activity.
	 */
	private void getUrlFail() {
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setMessage("抱歉，生成邀请链接失败！")
				.setPositiveButton("我知道了", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();

					}
				}).create();
		dialog.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before getInitesUrl, because the request carries it.
		isInvitationApprove = getIntent().getStringExtra("key_isinvitation_approve");
		setContentView(com.melvenix.client.R.layout.invites_phone_number);
		initViews();
		initViewsEvents();
		getInitesUrl("123");
	}

	private void initViews() {
		phoneEdit = (EditText) findViewById(com.melvenix.client.R.id.input_phone);
		nameEdit = (EditText) findViewById(com.melvenix.client.R.id.input_name);
		btn_invites = (Button) findViewById(com.melvenix.client.R.id.btn_invites);
		rl_department_select = findViewById(com.melvenix.client.R.id.rl_department_select);
		tv_department_name = (TextView) findViewById(com.melvenix.client.R.id.tv_department_name);
	}

	private void initViewsEvents() {
		btn_invites.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				sendSMS();
			}

		});
		rl_department_select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {// 选择部门
				ActivityIntentTools.gotoActivityForResult(that,
						DepartmentSelectActivity.class,
						REQUESTCODE_GETDEPARTMENT);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// A cancelled selection or one without data keeps the previous department.
			if (requestCode == REQUESTCODE_GETDEPARTMENT
					&& resultCode == RESULT_OK && null != data) {
				department_name = data.getStringExtra("department_name");// 部门名称
				department_id = data.getStringExtra("department_id");
				tv_department_name.setText(department_name);
			}
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {

		}
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setRightBtnStatus(View.INVISIBLE);
		mTitleBar.setTopTitle("手机号码邀请");
		mTitleBar.setTopLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void sendSMS() {
		String phone = phoneEdit.getText().toString();
		String name = nameEdit.getText().toString();
		try {
			// When isStickBlank holds, nothing is sent and a toast asks for a number; the name is
			// not checked.
			if (StringUtils.isStickBlank(phone)) {
				handler.obtainMessage(OPERATION_SMS_TOAST, "还没有输入要邀请的手机号码")
						.sendToTarget();
			} else {

				JSONArray arr = new JSONArray();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("phone", phone);
				jsonObject.put("name", name);
				// The orgId and "deparment" keys are written only when the values are non-blank.
				if (!StringUtils.isStickBlank(department_id)) {
					jsonObject.put("orgId", department_id);
				}
				if (!StringUtils.isStickBlank(department_name)) {
					jsonObject.put("deparment", department_name);
				}
				// Each send carries exactly one invitee.
				arr.put(jsonObject);
				if (arr != null) {
					PhoneInvitesRequest request = new PhoneInvitesRequest();
					request.setOpenid(Me.get().openId);
					// Uses getCurCust3gNo here, while the URL request uses Me.get().open_eid.
					request.setEid(shellContext.getCurCust3gNo());
					request.setInvites(arr.toString());
					request.seteName(shellContext.getCurCustName());
					request.setUserName(Me.get().name);
					// Sends whatever inviteUrl holds at that moment; it is null if the URL request
					// has not completed or could not be parsed.
					request.setInviteUrl(inviteUrl);
					NetInterface.doHttpRemote(that, request,
							new OpenResponse(), new AsynCallback<Response>() {

								@Override
								public void callback(Response r) {
									// The outcome is handed to the handler so that the toast or
									// dialog runs on the UI thread.
									if (!r.isOk()) {
										handler.obtainMessage(
														OPERATION_SMS_TOAST,
														r.getError())
												.sendToTarget();
									} else {
										handler.obtainMessage(OPERATION_ALERT_DIALOG).sendToTarget();
									}
								}
							});
				}

			}
		} catch (Exception e) {
			// Exceptions from building the JSON or the request are logged here.
			LogUtil.e("InvitesPhone", "InvitesPhone:" + e.getMessage(), e);
		}
	}
	/**
	 * Sends an "invite_send" event whose single map entry carries the invite type.
	 */
	private void traceToUmeng(String type){
		HashMap<String, String> map = new HashMap<>();
		map.put("邀请成功类型",type);
		TrackUtil.traceEvent(that, "invite_send", map);
	}

}
