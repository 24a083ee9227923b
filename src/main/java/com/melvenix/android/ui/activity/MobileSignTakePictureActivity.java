/*
 * Lets the user sign in for attendance by taking photos, typing a position remark and choosing a
 * supervisor, then submits everything as one photo sign. Photos come back from the camera, a
 * filter screen and a preview screen through onActivityResult and are added to the shared
 * mAttachments list, which the grid adapter displays. On start, two server queries decide whether
 * the sign type can be chosen and which supervisor is preset. On submit, local photos are uploaded
 * in a chain of packets that ends with the sign request. If sending fails, the request is stored
 * offline and an offline Sign is returned to the caller instead.
 */
package com.melvenix.android.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvenix.android.config.RuntimeConfig;
import com.melvenix.android.dao.SignDaoHelper;
import com.melvenix.android.dao.SignOfflineDaoHelper;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.CheckPointInfo;
import com.melvenix.android.domain.DataSignInfoOffLine;
import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.domain.Sign;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.domain.StatusAttachment.AttachmentType;
import com.melvenix.android.exception.WeiboException;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.localTask.GJBaseTaskPacket;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDBasePostPacket;
import com.melvenix.android.network.HttpClientKDCommonGetPacket;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.HttpClientMultipartUploadPacket;
import com.melvenix.android.packet.HttpClientPicSignPacket;
import com.melvenix.android.packet.common.CommonBusinessPacket;
import com.melvenix.android.ui.SwipeBackActivity2;
import com.melvenix.android.ui.adapter.AttachmentAdapter;
import com.melvenix.android.ui.view.MultiGridView;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AndroidUtils;
import com.melvenix.android.util.DeviceTool;
import com.melvenix.android.util.FileUtils;
import com.melvenix.android.util.LoadingDialog;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.android.util.Utils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.message.MobileSignGetMajorPersonRequest;
import com.dornemex.eas.eclite.message.MobileSignGetMajorPersonResponse;
import com.dornemex.eas.eclite.message.MobileSignSetMajorPersonRequest;
import com.dornemex.eas.eclite.message.MobileSignSetMajorPersonResponse;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.PersonContactsSelectActivity;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.utils.T;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import oauth.signpost.http.HttpParameters;

import org.json.JSONObject;

/**
 * 拍照签到界面
 */
public class MobileSignTakePictureActivity extends SwipeBackActivity2 {

	public static final String MOBILE_SIGN_TAKEPICTURE = "pic";
	public static final String MOBILE_SIGN_TAKEPICTURE_FEATURENAME = "pic_featurename";
	public static final String MOBILE_SIGN_TAKEPICTURE_FORRESULTKEY = "pic_forresultkey";
	public static final String MOBILE_SIGN_TAKEPICTURE_NETBREAK = "pic_forresultkey_netbreak";// 拍照签到网络断线传递值
	public static final String MOBILE_SIGN_TAKEPICTURE_PICLISTKEY = "pic_sign_listkey";// 拍照列表传递值
	/**
	 * Request codes used by onActivityResult: 1 is the camera, 2 is the photo preview, 5 is this
	 * filter step, 6 is the location picker and 52 is the supervisor picker.
	 */
	private static final int REQ_PHOTO_FILTER = 5;
	// 时间控制到10分钟
	public static final int CAPTUREDURATION = 10 * 60 * 1000;
	public static final String CLOCKPHOTOINTYPE = "photo";
	// 最大图片数量
	public static final int CAPTUREMAXNUM = 4;

	private LinearLayout capture_sign_layout;// 照片列表区域
	private MultiGridView mMultiGridView;
	private AttachmentAdapter mAttachmentAdapter;
	/**
	 * Shared photo list: the grid adapter, the upload loop and the offline record all read this
	 * same instance, so it is cleared and refilled in place rather than replaced.
	 */
	private ArrayList<String> sourceList = new ArrayList<String>();
	private ArrayList<StatusAttachment> mAttachments = new ArrayList<StatusAttachment>();
	/**
	 * Target file for the current camera capture; onActivityResult reads it back for request 1.
	 */
	private File imgOutPut;
	private DataSignInfoOffLine dataSignInfoOffLine;
	private SignOfflineDaoHelper mSignOfflineDaoHelper;
	private SignDaoHelper mSignDaoHelper;
	private ImageView im_location;
	private RelativeLayout typeLayout;
	private RelativeLayout notifiLayout;
	// 用于拍照签到的类型
	private int inCompany = 2;
	// 选择签到位置请求码
	private static final int REQ_LOCATION = 6;
	/**
	 * Set by the location picker; its coordinates are sent only while the remark still contains
	 * its position name.
	 */
	private CheckPointInfo pointInfo;
	private LinearLayout layout_what;

	private EditText et;

	private Sign newSign;

	/**
	 * Comma-terminated list of the selected people's oid values, for example "a,b," for two
	 * people, sent as "managerOId".
	 */
	private String majorId = "";

	private LinearLayout layout_addremark_size;
	private TextView tv_add_remark_size;
	private String content = AndroidUtils.s(R.string.mobilesign_setcheckpoint_pic);
	private String mbShare = AndroidUtils.s(R.string.mobile_check_ins)+content;
	/**
	 * Time in milliseconds when photos were last added by notifyData; it starts the 10-minute
	 * submit window.
	 */
	private long time_take;
	private TextView tv_type;
	private TextView tv_major;
	private ArrayList<PersonDetail> selectedPersonDetails = new ArrayList<PersonDetail>();
	/**
	 * Supervisor IDs loaded from the server, joined with commas; setMajorPerson compares against
	 * it to skip an unchanged save.
	 */
	private String oriMajorId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mobilesign_tackpicture);
		initActionBar(this);
		// initData queues the incoming photos before the views are found; the adapter built later
		// in initViewsValue is bound to the same mAttachments list.
		initData();
		initFindViews();
		initViewsValue();
		initViewsEvent();
		// Both startup queries run in parallel; the first may reveal the type selector, the second
		// fills the supervisor text and oriMajorId.
		getHasSetCheckPoint();
		getMajorPerson();
	}

	private void initData() {
		mSignOfflineDaoHelper = new SignOfflineDaoHelper("");
		mSignDaoHelper = new SignDaoHelper("");
		Bundle bundle = getIntent().getExtras();
		// The caller passes an initial photo list under the list key; it is appended through
		// notifyData so the add tile and the time stamp are handled the same way as later photos.
		ArrayList<StatusAttachment> modfyArrayList = (ArrayList<StatusAttachment>) bundle.getSerializable(MOBILE_SIGN_TAKEPICTURE_PICLISTKEY);
		mAttachments.clear();
		notifyData(modfyArrayList);
	}

	private void initViewsValue() {
		mAttachmentAdapter = new AttachmentAdapter(getApplicationContext());
		// Icon shown on the add tile, which the grid holds as an attachment of type UNKNOW.
		mAttachmentAdapter.setIconId(R.drawable.login_btn_photo_normal);
		mMultiGridView.setAdapter(mAttachmentAdapter);
		mAttachmentAdapter.setAttachmentData(mAttachments);
		calcuteTotalSize();
	}

	private void initViewsEvent() {
		typeLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSelectTypeDialog();
				
			}
		});
		notifiLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the contact picker in single-choice mode with the current selection
				// preselected; the chosen people return under request code 52.
				Intent intent = new Intent(MobileSignTakePictureActivity.this,PersonContactsSelectActivity.class);
				intent.putExtra("is_multiple_choice", false);
				intent.putExtra("is_initselectpersononcreate_choice", true);
				intent.putExtra("intent_selected_from",selectedPersonDetails);
				Bundle bundle = new Bundle();
				bundle.putString("intent_is_from_type_key","is_from_select_major");
				intent.putExtras(bundle);
				startActivityForResult(intent, 52);
			}
		});
		im_location.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// Tells the check point screen that it was opened from photo sign, so it returns a
				// CheckPointInfo for request 6.
				bundle.putString(MobileCheckPointManagmentActivity.FROMWHEREKRY, MOBILE_SIGN_TAKEPICTURE);
				ActivityIntentTools.gotoActivityForResultWithBundle(MobileSignTakePictureActivity.this, MobileCheckPointManagmentActivity.class, bundle, REQ_LOCATION);
			}
		});
		mMultiGridView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The grid stores the item position in the clicked view's tag.
				int position = (Integer) v.getTag();
				StatusAttachment att = (StatusAttachment) mAttachmentAdapter.getItem(position);
				// An UNKNOW attachment is the add tile, so it starts the camera; an IMAGE
				// attachment opens the preview, where photos can be viewed or deleted.
				if (att.getType() == AttachmentType.UNKNOW) {
					// The output file name is created fresh for each capture and kept in imgOutPut
					// for the result handler.
					imgOutPut = new File(FileUtils.SDCARD_IMAGE_STORE_DIR,
							Utils.getPhotoFileName());
					Utils.openCameraCapture(MobileSignTakePictureActivity.this,
							1, imgOutPut);
				} else if (att.getType() == AttachmentType.IMAGE) {
					Utils.openPhotoFilter(MobileSignTakePictureActivity.this,
							mAttachments, 2,
							position);
				}
			}
		});
		layout_what.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityIntentTools.gotoActivityNotFinish(MobileSignTakePictureActivity.this,
						MobilePicSignRecommand.class);

			}
		});
	}

	private void initFindViews() {
		im_location = (ImageView) this.findViewById(R.id.im_takepicture_location);
		et = (EditText) findViewById(R.id.et_mobilesign_takepicture);
		capture_sign_layout = (LinearLayout) findViewById(R.id.capture_sign_layout);
		mMultiGridView = new MultiGridView(capture_sign_layout);
		layout_what = (LinearLayout) findViewById(R.id.tv_signpicture_what);
		typeLayout = (RelativeLayout) findViewById(R.id.class_layout);
		notifiLayout = (RelativeLayout) findViewById(R.id.tell_layout);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_major = (TextView) findViewById(R.id.tv_major);
        layout_addremark_size = (LinearLayout) findViewById(R.id.layout_addremark_size);
        tv_add_remark_size = (TextView) findViewById(R.id.tv_add_remark_size);
    }

	@Override
	protected void onDestroy() {
		// Releases the grid's resources and drops the reference before the activity is torn down.
		mMultiGridView.recycle();
        mMultiGridView = null;
		super.onDestroy();
	}

	private void gotoPhotoFilter(String str) {
		ArrayList<ImageUrl> list = new ArrayList<ImageUrl>();
		// Reads the photo's rotation from its file so the filter screen can show it upright.
		int rotate = ImageUtils.readPictureDegree(str);
		ImageUrl data_All = new ImageUrl(str);
		// The same path serves as both full image and thumbnail, because the filter gets the
		// freshly moved local file.
		data_All.setThumbUrl(str);
		data_All.setRotateDegree(rotate);
		list.add(data_All);
		Intent intent = new Intent();
		intent.setClass(MobileSignTakePictureActivity.this, PhotoFilterActivity.class);
		intent.putExtra("sl", list);
		// The "waterMark" marker selects the filter screen's watermark mode; its result returns
		// under REQ_PHOTO_FILTER.
		intent.putExtra("fromwhere", "waterMark");
		MobileSignTakePictureActivity.this.startActivityForResult(intent, REQ_PHOTO_FILTER);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored, so a cancelled capture or picker leaves all
		// state unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 拍照
			case 1: {
				// If imgOutPut is null there is no capture path to read back, so a toast is shown
				// instead of opening the filter.
				if (imgOutPut != null) {
					// The capture is first moved into the app album, and the moved path is what
					// the filter edits.
					gotoPhotoFilter(ImageUtils.moveToMyAlbum(
							getApplicationContext(),
							imgOutPut.getAbsolutePath()));
				} else {
					ToastUtils.showMessage(MobileSignTakePictureActivity.this, getResources().getString(R.string.disallow_rotate_screen));
				}
			}
				break;
			// 预览、删除照片
			case 2: {
				ArrayList<StatusAttachment> modfyArrayList = null;
				if (data != null) {
					Serializable obj = data.getSerializableExtra("sl");
					if (obj != null) {
						modfyArrayList = (ArrayList<StatusAttachment>) obj;
						int modp = data.getIntExtra("mdp", -1);
						// The list is replaced only if a photo was modified (mdp is 0 or more) or
						// the count changed, for example after a delete took 4 photos down to 3.
						if (modp >= 0 || mAttachments.size() != modfyArrayList.size()) {
							mAttachments.clear();
							mAttachments.addAll(modfyArrayList);
							// After deletions below the limit the add tile becomes visible again;
							// time_take is not reset here.
							if (mAttachments.size() < CAPTUREMAXNUM) {
								mAttachmentAdapter.setIsHideAdd(false);
							}
							mAttachmentAdapter.notifyDataSetChanged();
							calcuteTotalSize();
						}
					}
				}
			}
				break;
			// 图片过滤
			case REQ_PHOTO_FILTER: {
				ArrayList<StatusAttachment> modfyArrayList = (ArrayList<StatusAttachment>) data.getSerializableExtra("sl");
				// Filtered photos are appended, not replacing the list, and the append also
				// restarts the 10-minute window.
				notifyData(modfyArrayList);
			}
				break;
			// 选择签到位置
			case REQ_LOCATION:
				if (data != null) {
					pointInfo = (CheckPointInfo) data.getSerializableExtra("pic_featurename");
					if (pointInfo != null) {
						// Puts the chosen position name into the remark; sendCheckInPic later uses
						// this text to decide whether to send the point's coordinates.
						et.setText(pointInfo.positionName);
					}
				}
				break;
			// 选择上级
			case 52:
				if (data != null) {
					// Replaces the whole selection with the picker's result, so the next submit
					// and setMajorPerson use the new people.
					selectedPersonDetails = (ArrayList<PersonDetail>) data.getSerializableExtra("get_excutor_result_key");
					setMajorText(selectedPersonDetails);
				}
				break;
			default:
				break;
			}
		}
	}


	private void setMajorText(List<PersonDetail> selectedPersonDetails) {
		// An empty or null selection clears the shown name but keeps the previous majorId.
		if(null == selectedPersonDetails || selectedPersonDetails.isEmpty()){
			tv_major.setText("");
		return;
		}
		// Rebuilt from scratch each time; each oid is followed by a comma, so two people with oids
		// a and b give "a,b,".
		majorId = "";
		for(int i = 0 ;i < selectedPersonDetails.size() ;i++){
			String selectOid = selectedPersonDetails.get(i).oid + ",";
			majorId = majorId + selectOid;
		}
		
		String majorNames = "";
		for(int i = 0 ;i < selectedPersonDetails.size() ;i++){
			String selectName = selectedPersonDetails.get(i).name + "，";
			majorNames = majorNames + selectName;
			if(i >= 0){
				majorNames = majorNames.substring(0, majorNames.length() - 1);
				break;
			}
		}
		// The shown name uses the full-width comma as a separator, and a blank result leaves the
		// field empty.
		if(StringUtils.isBlank(majorNames)){
			tv_major.setText("");
		}else{
			tv_major.setText(majorNames);
		}
	}

	private void setOriMajorId(List<PersonDetail> selectedPersonDetails) {
		// Joins wbUserId values with commas and no trailing comma, for example "a,b", the same
		// format that setMajorPerson builds for comparison.
		for (int i = 0; i < selectedPersonDetails.size(); i++) {
			String selectOid = "";
			if (i == selectedPersonDetails.size() - 1) {
				selectOid = selectedPersonDetails.get(i).wbUserId;
			} else {
				selectOid = selectedPersonDetails.get(i).wbUserId + ",";
			}
			oriMajorId = oriMajorId + selectOid;
		}
	}

	// 消息显示，数据同步
	private void notifyData(final ArrayList<StatusAttachment> modfyArrayList) {
		// The append runs inside the task engine's doTask, and the UI is refreshed only after it
		// reports success.
		TaskManager.getInstance().getConcurrentEngineManager().putHttpEngine(new GJBaseTaskPacket<Object>(null) {

			@Override
			public void onSuccess(int Id, Object packet) {
				// Hides the add tile once the list reaches CAPTUREMAXNUM; showing it again is left
				// to the delete and timeout paths.
				if (mAttachments.size() >= CAPTUREMAXNUM) {
					mAttachmentAdapter.setIsHideAdd(true);
				}
				mAttachmentAdapter.notifyDataSetChanged();
				calcuteTotalSize();
				// Stamps the time the photos were added; the submit button checks the age of this
				// stamp.
				time_take = System.currentTimeMillis();
			}

			@Override
			public void onFail(int Id, Object packet, AbsException e) {
				ToastUtils.showMessage(MobileSignTakePictureActivity.this, R.string.image_processing_failed, Toast.LENGTH_LONG);
			}

			@Override
			public void doTask(Object o, Context context) throws AbsException {
				mAttachments.addAll(modfyArrayList);
			}

		}, getApplicationContext());
	}

	// 查询签到设置，决定签到类型是否可选
	private void getHasSetCheckPoint() {
		// Asks the server whether a sign-in setting exists; the reply's data.type decides whether
		// the office/out type can be chosen.
		HttpClientKDCommonGetPacket packet = CommonBusinessPacket.isSettedWifiSign();
		HttpManager.getInstance().getConcurrentEngineManager()
				.putHttpEngine(packet, getApplicationContext(), new GJHttpCallBack<HttpClientKDCommonGetPacket>() {

					@Override
					public void onFail(int Id, HttpClientKDCommonGetPacket packet, AbsException e) {
						LoadingDialog.getInstance().dismissLoading();
					}

					@Override
					public void onSuccess(int Id, HttpClientKDCommonGetPacket packet) {
						JSONObject jsonObject = packet.mJsonObject;
						if (jsonObject != null) {
							try {
								// When success is true and type is not 0, the type row is shown
								// and inCompany switches to office (1); a missing data object or a
								// missing success flag throws, the exception is swallowed, and the
								// default stays 2.
								if (jsonObject.getBoolean("success")) {
									JSONObject json = (JSONObject) jsonObject.optJSONObject("data");
									int type = json.optInt("type", -1);
									if (type != 0) {
										typeLayout.setVisibility(View.VISIBLE);
										inCompany = 1;
									}
								}
							} catch (Exception e) {
							}

						}
					}
				});
	}
	
	private void getMajorPerson(){
		// The loading dialog opened here is dismissed by the callback of this request, whatever
		// its result.
		LoadingDialog.getInstance().showLoading(this, getResources().getString(R.string.please_wait), true, true);
		final MobileSignGetMajorPersonRequest req = new MobileSignGetMajorPersonRequest();
		req.networkId = Me.get().open_eid;
		req.userId = UserPrefs.getWbUserId();
		final MobileSignGetMajorPersonResponse response = new MobileSignGetMajorPersonResponse();
		NetInterface.doSimpleHttpRemoter(req, response, new AsynCallback<Response>() {

			@Override
			public void callback(Response r) {
				LoadingDialog.getInstance().dismissLoading();
				if(r.isOk()){
					// The server's current supervisors become the picker's preselection, the shown
					// name and the baseline oriMajorId.
					MobileSignTakePictureActivity.this.selectedPersonDetails = response.list;
					setMajorText(selectedPersonDetails);
					setOriMajorId(selectedPersonDetails);
				}	
			}
		});
		
	}
	
	private void setMajorPerson() {
		final MobileSignSetMajorPersonRequest req = new MobileSignSetMajorPersonRequest();
		
		// Appends each wbUserId to req.userId with commas between them and none after the last,
		// matching the format of oriMajorId.
		for(int i = 0 ;i < selectedPersonDetails.size() ;i++){
			String selectOid = "";
			if(i == selectedPersonDetails.size() -1){
				selectOid = selectedPersonDetails.get(i).wbUserId;
			}else{
				selectOid = selectedPersonDetails.get(i).wbUserId + ",";
			}
			req.userId = req.userId + selectOid;
		}
		// The save request is sent only when the resulting list differs from the one loaded at
		// start, and its response is not checked.
		if(!oriMajorId.equals(req.userId)){
		req.operateUserId = UserPrefs.getWbUserId();
		req.eid = Me.get().open_eid;
		req.orginfoId = Me.get().open_eid;
		req.token = HttpRemoter.openToken;
		final MobileSignSetMajorPersonResponse response = new MobileSignSetMajorPersonResponse();
		NetInterface.doSimpleHttpRemoter(req, response, new AsynCallback<Response>() {

			@Override
			public void callback(Response r) {
			}
		});
		}
	}

	/**
	 * 发送拍照签到
	 */
	private void sendCheckInPic() {
		HttpClientMultipartUploadPacket lastPacket = null;
		HttpClientMultipartUploadPacket basePacket = null;

		ArrayList<String> fileIds = new ArrayList<String>();
		// Attachments without a service ID are local files and get an upload packet each; the rest
		// were uploaded before and only pass their IDs in fileIds.
		for (int i = 0; i < mAttachments.size(); i++) {
			StatusAttachment statusAttachment = mAttachments.get(i);
			if (Utils.isEmptyString(statusAttachment.getServiceID())) {// 本地图片，需要上传
				HttpParameters.FileParameter fileParameter = new HttpParameters.FileParameter();
				fileParameter.fileType = "image/jpeg";
				fileParameter.path = mAttachments.get(i).getThumbUrl();
				basePacket = new HttpClientMultipartUploadPacket(fileParameter, "");
				// Each new upload packet is linked after the previous one, so uploads run in
				// order, and basePacket ends as the last link of the chain.
				if (lastPacket != null) {
					lastPacket.next(basePacket);
				}
				lastPacket = basePacket;
			} else {
				fileIds.add(statusAttachment.getServiceID());
			}
		}

		final String remark = et.getText().toString();
		final HttpClientPicSignPacket packet = new HttpClientPicSignPacket();
		packet.mUploadIDs = fileIds;
		// Position parameters default to "0" and blank feature names; real coordinates are added
		// only from a chosen check point.
		String lat = "0";
		String longitude = "0";
		packet.mHttpParameters.put("org_latitude", String.valueOf(lat));
		packet.mHttpParameters.put("org_longitude", String.valueOf(longitude));
		packet.mHttpParameters.put(
				"featurename", "");
		packet.mHttpParameters.put(
				"featurenamedetail", "");
		packet.mHttpParameters.put(
				"remark", remark);
		packet.mHttpParameters.put(
				"clockInType", CLOCKPHOTOINTYPE);
		packet.mInterfaceUrl = "/attendance/sign.json";
		packet.mHttpParameters.put(
				"latitude", String.valueOf(0));
		packet.mHttpParameters.put(
				"longitude", String.valueOf(0));
		packet.mHttpParameters.put(
				"managerOId", majorId);
		packet.mHttpParameters.put(
				"inCompany", String.valueOf(inCompany));
		// Coordinates are sent only if the remark still contains the chosen point's name; for a
		// point named "Main Office", a remark "Main Office lobby" keeps its coordinates, while
		// rewriting the remark entirely sends 0,0.
		if (pointInfo != null && remark.contains(pointInfo.positionName)) {
			packet.mHttpParameters.put("latitude", String.valueOf(pointInfo.lat));
			packet.mHttpParameters.put("longitude", String.valueOf(pointInfo.lng));
		}
		// With uploads, the sign request is chained after the last upload; without any,
		// createFileIds runs directly on the already known IDs.
		if (basePacket != null) {

			basePacket.next(packet);
		} else {
			packet.createFileIds();
		}
		LoadingDialog.getInstance().showLoading(this, getResources().getString(R.string.please_wait), true, true);
		// Sending getHeadPacket starts the chain at the first upload when there is one, and the
		// sign request runs after it.
		HttpManager.getInstance().getConcurrentEngineManager()
				.putHttpEngine(packet.getHeadPacket(), getApplicationContext(), new GJHttpCallBack<HttpClientPicSignPacket>() {

					@Override
					public void onFail(int Id, HttpClientPicSignPacket result, AbsException e) {
						LoadingDialog.getInstance().dismissLoading();
						// Any failure saves the request offline and closes the screen; the error
						// report that follows is skipped when there is no exception or the status
						// code is -998.
						showOfflineDialog(packet);
						if (e == null || e.getStatusCode() == -998)
						{

							return;
						}
						String getStringResource = MobileSignTakePictureActivity.this.getResources().getString(R.string.sign_picture_fail_reason);
						String errorMessage = "errorCode=" + e.getStatusCode() + ";errorMessage :" + e.getMessage();

						String reason = getStringResource + errorMessage;
						TrackUtil.reportErrorToSelfServer(MobileSignTakePictureActivity.this, MobileSignTakePictureActivity.this.getResources()
								.getString(R.string.android_location_feedback), reason);
					}

					@Override
					public void onSuccess(int Id, HttpClientPicSignPacket result) {
						LoadingDialog.getInstance().dismissLoading();
						JSONObject json = result.mJsonObject;
						try {
							// Builds the Sign from the server's reply and attaches the file IDs
							// collected along the upload chain.
							newSign = new Sign(json);
							newSign.photoIds = result.mFileIds;
							if (newSign != null) {
								// On the first photo sign per network the flag is set to 1 and the
								// share text is attached, so the caller gets content and mbShare
								// only that once.
								if (AppPrefs.getIs_sign_pic_share(RuntimeConfig.getNetwork()) == 0) {// 未曾拍照签到
									AppPrefs.setIs_sign_pic_share(RuntimeConfig.getNetwork(), 1);
									newSign.content = content;
									newSign.mbShare = mbShare; 
								}
								Intent intent = new Intent();
								intent.putExtra(MOBILE_SIGN_TAKEPICTURE_FORRESULTKEY, newSign);
								MobileSignTakePictureActivity.this.setResult(RESULT_OK, intent);
								MobileSignTakePictureActivity.this.finish();
							}
						} catch (WeiboException e) {
							String getStringResource = MobileSignTakePictureActivity.this.getResources().getString(R.string.sign_picture_fail_reason);
							String errorMessage = "errorMessage : sign paresed from packet exception";
							String reason = getStringResource + errorMessage;
							TrackUtil.reportErrorToSelfServer(MobileSignTakePictureActivity.this, MobileSignTakePictureActivity.this.getResources()
									.getString(R.string.android_location_feedback), reason);

							// A reply that cannot be parsed into a Sign is reported and then
							// stored offline, as in the failure path.
							showOfflineDialog(packet);
						}

					}
				});
		// Called right after the sign request is queued, without waiting for its result, so a
		// changed supervisor is saved even when the sign goes offline.
		setMajorPerson();
	}

	/**
	 * Stores the sign request locally, returns an offline Sign as the activity result with
	 * RESULT_OK, and finishes, so the caller treats an offline save as a completed sign.
	 */
	private void showOfflineDialog(HttpClientKDBasePostPacket request) {
		ToastUtils.showMessage(this, getResources().getString(R.string.data_success_save_local), Toast.LENGTH_LONG);
		Intent intent = new Intent();
		intent.putExtra(MOBILE_SIGN_TAKEPICTURE_FORRESULTKEY, saveCheckPointInfoOffline(request));

        setResult(RESULT_OK, intent);
		MobileSignTakePictureActivity.this.finish();
	}

    //发送签到分享
	private void sendMbshareAndContent() {
		// Does nothing until a sign has been created; the share posts its id along with content
		// and mbShare.
		if(newSign != null){
			LoadingDialog.getInstance().showLoading(this, getResources().getString(R.string.please_wait), true, true);
			HttpClientKDCommonPostPacket packet = CommonBusinessPacket.sendMbshareAndContent(newSign.id, content, mbShare );
			HttpManager.getInstance().getConcurrentEngineManager()
					.putHttpEngine(packet, getApplicationContext(), new GJHttpCallBack<HttpClientKDCommonPostPacket>() {

						@Override
						public void onFail(int Id, HttpClientKDCommonPostPacket packet, AbsException e) {
							LoadingDialog.getInstance().dismissLoading();
						}

						@Override
						public void onSuccess(int Id, HttpClientKDCommonPostPacket packet) {
							LoadingDialog.getInstance().dismissLoading();
							JSONObject jsonObject = packet.mJsonObject;
							if (jsonObject != null) {
								try {
									if (jsonObject.getBoolean("success")) {
										JSONObject json = (JSONObject) jsonObject.optJSONObject("data");
										int type = json.optInt("type", -1);
										// On a successful reply whose data.type is not 0, the
										// location button is shown; errors are swallowed and leave
										// the view unchanged.
										if (type != 0) {
											im_location.setVisibility(View.VISIBLE);
										}
									}
								} catch (Exception e) {
								}

							}
						}
					});
		}

	}
	private Sign saveCheckPointInfoOffline(HttpClientKDBasePostPacket request) {
		// Builds the offline record from the request packet's parameters and keeps the current
		// photo list with it for a later resend.
		dataSignInfoOffLine = DataSignInfoOffLine.saveDataSignInfoOffline(request);
		dataSignInfoOffLine.attachment = mAttachments;
		mSignOfflineDaoHelper.insert(dataSignInfoOffLine);
		Sign sign = new Sign();
		sign.datetime = dataSignInfoOffLine.getClockInTime();
		// The returned Sign carries the remark as its feature name and is marked offline, using
		// the stored record's id and clock-in time.
		sign.featureName = dataSignInfoOffLine.getRemark();
		sign.isOffLine = true;
		sign.id = dataSignInfoOffLine.id;
		return sign;
	}

	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		mTitleBar.setTitleBgColorAndStyle(R.color.guide_fc5, false, true);
		mTitleBar.setSystemStatusBg(this);
		mTitleBar.setTopTitle(getResources().getString(R.string.sign_pictures));
		mTitleBar.setRightBtnStatus(View.VISIBLE);
		mTitleBar.setRightBtnText(R.string.btn_submmit);
		// 提交拍照签到
		mTitleBar.setTopRightClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Checks run in this order: at least one photo, the 10-minute window, a non-blank
				// remark, then a supervisor when online.
				if (mAttachments == null || mAttachments.isEmpty()) {
					ToastUtils.showMessage(MobileSignTakePictureActivity.this,getResources().getString(R.string.one_photo_shoot));
					return;
				}
				if (System.currentTimeMillis() - time_take < CAPTUREDURATION) {
					if (StringUtils.isBlank(et.getText().toString())) {
						ToastUtils.showMessage(MobileSignTakePictureActivity.this, getResources().getString(R.string.note_position));
					} else {
						
						// The supervisor is required only while the network is connected; offline
						// submits go ahead and end in the offline save.
						if(DeviceTool.isNetworkConnected(MobileSignTakePictureActivity.this)){
							if(StringUtils.isStickBlank(tv_major.getText().toString())){
								ToastUtils.showMessage(MobileSignTakePictureActivity.this, getResources().getString(R.string.choose_your_boss));
								return;
							}
						}
						sendCheckInPic();
					}
				} else {
					// An expired window discards every photo, shows the add tile again and tells
					// the user the operation timed out, so new photos must be taken.
					mAttachments.clear();
					mAttachmentAdapter.setIsHideAdd(false);
					mAttachmentAdapter.notifyDataSetChanged();
					calcuteTotalSize();
					T.showLong(MobileSignTakePictureActivity.this,getResources().getString(R.string.operate_timeout));
				}
			}
		});
	}
	/**
	 * 选择类型 ： 内勤 、 外勤
	 */
	private void showSelectTypeDialog() {
		final String[] arrayPushDesign = { getResources().getString(R.string.office_staff),getResources().getString(R.string.out_staff)};
		int select_choice = 0;
		// Preselects office (index 0) when inCompany is 1 and out staff (index 1) for any other
		// value.
		if (inCompany != 1) {
			select_choice = 1;
		}
		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.attendance_type))
				.setSingleChoiceItems(arrayPushDesign, select_choice,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
                                                int which) {
								// Index 0 maps to office staff and inCompany 1, and index 1 to out
								// staff and inCompany 2, matching the values sent with the sign.
								if (which == 0) {
									tv_type.setText(getResources().getString(R.string.office_staff));
									inCompany = 1;
								} else {
									tv_type.setText(getResources().getString(R.string.out_staff));
									inCompany = 2;
								}

								dialog.dismiss();
							}
						})
				.setNegativeButton(getResources().getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
                                                int which) {
								dialog.dismiss();
							}
						}).create();
		dialog.show();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
	}
	private void calcuteTotalSize() {
		// Shows an estimated total size only when photos exist; otherwise the size row is hidden.
		if (mAttachments != null && !mAttachments.isEmpty()) {
			long totalSize = 0;
			for (int index = 0; index < mAttachments.size(); index++) {
				// Sums the raw attachment sizes before the compression estimate is applied.
				totalSize += mAttachments.get(index).getSize();
			}
			// 按压缩后大约 60% 估算
			totalSize*=0.6;
			String totSize = StringUtils.getStringBySize(totalSize);
			
			
			tv_add_remark_size.setText("图片总大小："+totSize);
			layout_addremark_size.setVisibility(View.VISIBLE);
		}else{
			 layout_addremark_size.setVisibility(View.GONE); 
		}
	}
	

}
