/*
 * Hosts a web page inside the inherited LightAppActivity and implements the native bridge calls
 * that the page makes, such as selecting people, departments, pictures, files or locations,
 * sharing, scanning and building title-bar menus. The start URL comes from an intent extra, or
 * from the intent data path when the extra is missing. Bridge calls that need another screen store
 * the pending request and response in req and resp, switch the web view to asynchronous results
 * and launch an activity for result. onActivityResult then turns the returned extras into JSON and
 * answers the page through callBack. Long presses on images start a background QR decode and show
 * a save dialog. A receiver registered in onCreate and unregistered in onDestroy closes the page
 * when a light-app share broadcast arrives.
 */
package com.dornemex.eas.eclite.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.google.gson.Gson;
import com.google.zxing.camera.CameraManager;
import com.google.zxing.preview.QrCodeCameraPreviewActivity;
import com.melvenix.android.dailog.DialogBottom;
import com.melvenix.android.dailog.MsgShareDialog;
import com.melvenix.android.dailog.MyDialogBase;
import com.melvenix.android.dailog.ShareDialogListener;
import com.melvenix.android.dailog.ShareOtherDialog;
import com.melvenix.android.dailog.StatusPopUpWindow;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.domain.JSFileInfo;
import com.melvenix.android.domain.KdDirOrFile;
import com.melvenix.android.domain.KdDocInfos;
import com.melvenix.android.domain.MediaMessage;
import com.melvenix.android.domain.UserByToken;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.location.KDLocation;
import com.melvenix.android.location.LocationCallback;
import com.melvenix.android.location.LocationManager;
import com.melvenix.android.location.LocationManagerFactory;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDCommonPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.account.AccountBusinessPacket;
import com.melvenix.android.ui.activity.ForwardingSelectActivity;
import com.melvenix.android.ui.activity.MobileCheckInActivity;
import com.melvenix.android.ui.activity.MultiImagesFrameActivity;
import com.melvenix.android.ui.activity.MyFileActivity;
import com.melvenix.android.ui.activity.PhotoFilterActivity;
import com.melvenix.android.ui.activity.SelectLocationActivity;
import com.melvenix.android.ui.baseview.impl.StatusPopWindowItem;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AppOperationsUtil;
import com.melvenix.android.util.InvitedParamUtil;
import com.melvenix.android.util.KLog;
import com.melvenix.android.util.SharedHelp;
import com.melvenix.android.util.StatusUtil;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.TrackUtil;
import com.melvenix.android.util.Utils;
import com.dornemex.eas.eclite.cache.MsgCacheItem;
import com.dornemex.eas.eclite.cache.PersonCacheItem;
import com.dornemex.eas.eclite.commons.IntentUtils;
import com.dornemex.eas.eclite.message.openserver.Enterprise;
import com.dornemex.eas.eclite.message.openserver.GetPersonsByOidsRequest;
import com.dornemex.eas.eclite.message.openserver.GetPersonsByOidsResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.eas.eclite.ui.invites.DepartmentSelectActivity;
import com.dornemex.eas.eclite.ui.invites.InvitedElistNoNetwork;
import com.dornemex.eas.eclite.ui.invites.InvitesColleaguesActivity;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.eas.eclite.ui.utils.Base64;
import com.dornemex.eas.eclite.ui.utils.DateUtil;
import com.dornemex.eas.eclite.ui.utils.ECUtils;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.MD5;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.emp.net.message.mcloud.GetAdminOpenIdRequest;
import com.dornemex.emp.net.message.mcloud.GetAdminOpenIdResponse;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.emp.shell.module.ShellSPConfigModule;
import com.dornemex.xuntong.lightapp.runtime.LightAppActivity;
import com.dornemex.xuntong.lightapp.runtime.LightAppJump;
import com.dornemex.xuntong.lightapp.runtime.LightAppNativeRequest;
import com.dornemex.xuntong.lightapp.runtime.LightAppNativeResponse;
import com.tencent.smtt.sdk.WebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.truba.touchgallery.bean.Picture;

/**
 * The parent class drives the page; this subclass supplies layout and view ids through the getter
 * overrides, fills in the bridge callbacks, and keeps the state of one pending bridge call at a
 * time.
 */
public class NewsWebViewActivity extends LightAppActivity {

	private static final String TAG = NewsWebViewActivity.class.getSimpleName();

	/**
	 * Keys for the blacklist, whitelist and mobile-number lists that selectDepts and selectPersons
	 * put into the picker bundle; the whitelist key is also read back from picker results in
	 * onActivityResult.
	 */
	public static final String EXTRA_BLACKLIST_LIGHT = "extra_blacklist_lightapp";
	public static final String EXTRA_WHITELIST_LIGHT ="extra_whitelist_lightapp";
	public static final String EXTRA_MOBILES_LIGHT ="extra_mobles_lightapp";
	public static final String EXTRA_WEBVIEWURL = "webviewUrl";
	public static final String EXTRA_RECMESSAGEITEM = "RecMessageItem";
	public static final String EXTRA_GROUP = "Group";
	public static final String EXTRA_TITLENAME = "titleName";
	// 从哪里来
	public static final String FROM_WHERE = "from_where";
	public static final String LIGHT_APP = "light_app";
	/**
	 * Key under which the person picker returns its list of selected PersonDetail objects.
	 */
	public static final String GET_EXCUTOR_RESULT_KEY = "get_excutor_result_key";
	public static final String IS_MULTIPLE_CHOICE = "is_multiple_choice";
	public static final String IS_INITSELECTPERSONONCREATE_CHOICE = "is_initselectpersononcreate_choice";
	/**
	 * Carries scanned QR text, both in the scanner's result intent and in the result that
	 * gotoForResultWebActivity sets.
	 */
	public static final String QRCODE_STRING_DATA = "qrcode_string_data";
	/**
	 * Bundle key under which the page's pType value is passed to the person picker.
	 */
	public static final String PTYYE = "pType";
	public static final String EXTRA_RECMESSAGEITEM_INDEXATTACH = "RecMessageItem_IndexAttach";
    public static final String EXTRA_LIGHT_APP_ID = "light_app_id";

    /**
     * Public key for a menu flag; no shown code reads it.
     */
    public static final String EXTRA_SHOULD_SHOW_MENU = "should_show_menu";

	/**
	 * What code of the handler message that opens the install prompt; handler messages are
	 * dispatched apart from the activity request codes, so it does not clash with the request code
	 * that has the same value.
	 */
	private static final int UNINSTALL_APP = 2;

	private RecMessageItem recMsg = null;
	private Group group = null;
	private String url;
	/**
	 * Alias of this activity, used as the Context or Activity when launching screens and checked
	 * with isFinishing before results are delivered.
	 */
	private Activity mAct = this;
	private int times = 0;

	private CustomDialog mCustomDialog;
	/**
	 * Starts true and is cleared on an image long press when the group's first participant may not
	 * share; no shown code sets it back, so it stays false for the rest of the activity's life. It
	 * decides whether the save item and the immediate dialog appear.
	 */
	private boolean isCanShare = true;

	/**
	 * Written by decodeImage on the AsyncTask's worker thread and read afterwards by
	 * onPostExecute, the handler and goIntent; result holds the decoded QR payload or null.
	 */
	private boolean isQR ;
	private com.google.zxing.Result result;
	private boolean isFromScanLocalImage;
	/**
	 * Holds "valid" until onDestroy sets "invalid"; showProgressDialog checks it so that no dialog
	 * is shown on a destroyed activity.
	 */
	String mActivityState = "valid";
	/**
	 * URL of the image that was last long-pressed, used by the save item of the custom dialog.
	 */
	private String imageUrl;
	private ArrayAdapter<String> adapter;

	/**
	 * Attachment index read from the intent, with a default of 0.
	 */
	private int recMsgAttachIndex;

	private ArrayList<Enterprise> enterprises;
	private ArrayList<Enterprise> enteringprises;

	private UserByToken mUser;

	private String backName;

	private String titleName;

	private GestureDetector mGestureDetector;

	private boolean mSupportLongtouchMenu = true;
	/**
	 * The pending bridge call that callBack answers. Every deferred bridge method overwrites both
	 * fields, so only the latest call gets a reply.
	 */
	private LightAppNativeRequest req = null;
	private LightAppNativeResponse resp = null;

	/**
	 * Popup limits used by createPop: title characters, characters per item title, and the number
	 * of items.
	 */
	public static final int POPUPTITLEMAXNUM = 4;
	public static final int POPUPTITLEITEMTITLEMAXNUM = 6; //显示item title 的最大字符个数
	public static final int POPUPTITLEITEMSMAXNUM = 7; //弹出框最多显示的item个数

	private ProgressDialog mProgressDialog;

	/**
	 * Sets up the receiver, resolves the URL and the message context, decides on the watermark,
	 * installs the long-press handling that fits the web view type, and only then loads the page.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar(this);
		// Listens for connectivity changes and "light_app_share", but onReceive acts only on the
		// share action.
		IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		intentFilter.addAction("light_app_share");
		registerReceiver(myBroadcastReceiver,intentFilter);
		// Turns a missing intent or extra into an empty string, so the checks below never see null
		// from this step.
		url = getIntent() == null ? ""
				: getIntent().getStringExtra(EXTRA_WEBVIEWURL) == null ? "" : getIntent().getStringExtra(EXTRA_WEBVIEWURL);

		// Fallback for links opened through intent data. The leading slash of the path is dropped,
		// so the path "/page.html" becomes "page.html", and the right menu button is hidden for
		// this launch mode.
		if((url==null||"".equals(url))&& getIntent().getData() != null){
			url= getIntent().getData().getPath();
			url = url == null ? "" : url.substring(1,url.length());
			mTitleBar.setRightBtnStatus(View.INVISIBLE);
		}
		KLog.d("webview","URL:"+url);

		recMsgAttachIndex = getIntent().getIntExtra(EXTRA_RECMESSAGEITEM_INDEXATTACH, 0);
		backName = getIntent().getStringExtra("backName");
		titleName = getIntent().getStringExtra("titleName");
		recMsg = (RecMessageItem) getIntent().getSerializableExtra(EXTRA_RECMESSAGEITEM);
        group = (Group) getIntent().getSerializableExtra(EXTRA_GROUP);
        // A message whose paramJson has a lightAppId counts as a light app. Without a message, a
        // group that is not a public account counts, and so does having no group at all. A message
        // that lacks lightAppId leaves this false whatever the group is.
        boolean isLightApp = false;
        if(recMsg!=null){
        	String msgJson = recMsg.paramJson;
        	if (!TextUtils.isEmpty(msgJson)) {
				try {
					JSONObject jsonObject = new JSONObject(msgJson);
					String appid = jsonObject.optString("lightAppId");
					if (!TextUtils.isEmpty(appid)) {
						isLightApp = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else if (group!=null) {
			if (!group.isPublicAccount()) {
				isLightApp = true;
			}
		} else if (group==null) {
			isLightApp = true;
		}
		// Public-account content reports the message as read. publicId is used when present,
		// otherwise the first participant's id, which needs a non-empty participant list. Both
		// callbacks ignore the outcome.
		if(group != null && !isLightApp){
			String pubId;
			if (!TextUtils.isEmpty(group.publicId)) {
				pubId =group.publicId;
			} else {
				pubId =group.paticipant.get(0).id;
			}
			HttpClientKDCommonPostPacket pa = AccountBusinessPacket.pubMsgRead(pubId,recMsg == null ? null : recMsg.msgId);
			HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(pa, mAct, new GJHttpCallBack<HttpClientKDCommonPostPacket>() {

				@Override
				public void onFail(int Id, HttpClientKDCommonPostPacket packet, AbsException exception) {
				}

				@Override
				public void onSuccess(int Id, HttpClientKDCommonPostPacket packet) {
				}
			});
		}
		// The watermark is shown only for content that is not a light app, and only when the
		// preference enables it.
		webview_watermarkview.setIsShowWaterMark(!isLightApp && AppPrefs.getWebViewWaterMarkVis());
		mUser = (UserByToken) getIntent().getSerializableExtra("inviter_user_info");
		enterprises = (ArrayList<Enterprise>) getIntent().getSerializableExtra("enterprises");
		enteringprises = (ArrayList<Enterprise>) getIntent().getSerializableExtra("enteringprises");

		// There are three long-press modes: swallow the press, detect it with a GestureDetector on
		// the alternate WebView, or read the hit test from a standard android.webkit.WebView in a
		// long-click listener.
		if(!mSupportLongtouchMenu){
			webview.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {

					return true;
				}
			});
		} else if (ShellSPConfigModule.getInstance().isX5WebViewEnable()) {
			// On the alternate WebView the long press is found by feeding every touch event to a
			// GestureDetector; onTouch returns false so the page still gets those events.
			mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener(){
				@Override
				public void onLongPress(MotionEvent e) {
					super.onLongPress(e);
					WebView webView =(WebView)webview.getWebView();
					onWebViewLongClick(webView.getHitTestResult().getType(),webView.getHitTestResult().getExtra());
				}
			});
			webview.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					mGestureDetector.onTouchEvent(event);
					return false;
				}
			});
		}else {
			webview.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// The cast expects the view to be a platform WebView in this layout, matching
					// the non-X5 branch of getLayoutId.
					android.webkit.WebView webView =(android.webkit.WebView) v;
					onWebViewLongClick(webView.getHitTestResult().getType(),webView.getHitTestResult().getExtra());
					return false;
				}
			});
		}

		// A title given in the intent is fixed here, and setTitleBarTitle then ignores the titles
		// that pages report.
		if (!StringUtils.isBlank(titleName)) {
			mTitleBar.setTopTitle(titleName);
		}
		// The page is loaded last, after the title and the long-press listeners are in place.
		handleBusiness();
	}
	/**
	 * Maps the hit-test type to an action. Plain images start QR decoding and the custom dialog.
	 * Linked images get save and copy-URL items unless sharing is blocked. Links get copy-link.
	 * Other types do nothing.
	 */
	private void onWebViewLongClick(int type, String extra){
		List<Integer> items = new ArrayList<Integer>();
		switch (type) {
			case WebView.HitTestResult.IMAGE_TYPE:
				// 参与者不允许分享时不提供保存图片
				if (group!=null) {
					List<PersonDetail> paticipant=group.paticipant;
					if(null!=paticipant&&!paticipant.isEmpty()){
						PersonDetail person=paticipant.get(0);
						if(null!=person&&!person.isCanShare()){
							isCanShare = false;
						}
					}
				}
				onLongClickCallBack(extra);

				break;
			case WebView.HitTestResult.IMAGE_ANCHOR_TYPE:
			case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:

				if (group!=null) {
					List<PersonDetail> paticipant=group.paticipant;
					if(null!=paticipant&&!paticipant.isEmpty()){
						PersonDetail person=paticipant.get(0);
						if(null!=person&&!person.isCanShare()){
							// This break leaves the switch itself, so a restricted participant
							// gets no menu for linked images.
							break;
						}
					}
				}

				items.add(com.melvenix.client.R.string.webview_save_image);
				items.add(com.melvenix.client.R.string.webview_copy_image_url);
				showSaveDialog(items,extra);
				break;

			case WebView.HitTestResult.ANCHOR_TYPE:
			case WebView.HitTestResult.SRC_ANCHOR_TYPE:
				items.add(com.melvenix.client.R.string.webview_copy_link);
				showSaveDialog(items,extra);
				break;
			default:
				break;
		}

	}
	/**
	 * Decoding runs in the background while the dialog opens at once with the save item only. When
	 * a QR code is found, handler message 20 appends the QR item and shows the dialog.
	 */
	private void onLongClickCallBack(String extra) {
		MyAsyncTask mTask=	new MyAsyncTask();
		mTask.execute(new String[] {extra});
		imageUrl = extra;
		showDialog();
	}
	/**
	 * Labels are built from string resource ids in list order, so the index of a click maps back
	 * through datas.get(which) to the id that picks the action.
	 */
	public void showSaveDialog(final List<Integer>datas,final String extral){

		String[] items =new String[datas.size()];
		for(int i=0;i<datas.size();i++){
			items[i]=getResources().getString(datas.get(i));
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				switch (datas.get(which)){
					case com.melvenix.client.R.string.webview_copy_image_url:
						ActivityUtils.copyText(NewsWebViewActivity.this, extral);
						break;
					case com.melvenix.client.R.string.webview_save_image:
						downloadImage(extral);
						break;
					case com.melvenix.client.R.string.webview_copy_link:
						ActivityUtils.copyText(NewsWebViewActivity.this,extral);
						break;
					default:
						break;

				}

			}
		});
		builder.show();

	}

	/**
	 * Downloads through the image loader into its disk cache and, on success, copies the cached
	 * file to the gallery under a timestamped PNG name.
	 */
	private void downloadImage(final String url){
		ImageLoaderUtils.downloadOnly(getApplicationContext(), url, new ImageLoaderUtils.ILoadBitmapListener() {
			@Override
			public void onSuccess(Bitmap bitmap) {
				File image = ImageLoaderUtils.getFileInDiskCache(url);
				if (image != null && image.exists()) {
					String fileName = String.format("%s.png", DateUtil.getCurrentDateTimeAsString());
					saveImage(fileName, image);
				}
			}

			@Override
			public void onError(String parameter) {
				// A URL that starts with the PNG data-URI header is inline data. The header is
				// removed, the rest is base64-decoded into the app-logo cache directory, and that
				// file is saved. Any other failure only shows a toast.
				if(url!=null && url.startsWith(BASE64_IMAGE_HEADER)){
					try {
						String fileName = String.format("%s.png", DateUtil
								.getCurrentDateTimeAsString());
						byte[] imageData = Base64.decode(url.replace(BASE64_IMAGE_HEADER,""));
						String filePath = ImageUitls.Cache.cachePathAppLogo + fileName;
						File temp = new File(filePath);
						FileUtils.writeByteArrayToFile(temp, imageData);
						saveImage(fileName, temp);
					} catch (Exception e) {
						e.printStackTrace();
						ToastUtils.showMessage(NewsWebViewActivity.this, "保存失败");
					}
				}else {
					ToastUtils.showMessage(NewsWebViewActivity.this, "保存失败");
				}
			}
		});
	}
	/**
	 * Needs external storage to be mounted. It copies into DCIM/Camera and then asks for a media
	 * scan so gallery apps list the new file; a failed copy shows a toast.
	 */
	private void saveImage(String saveName, File file) {
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			ToastUtils.showMessage(this, "检测到sd卡不存在或只读，无法保存图片");
		} else {
			File toCamera = new File(Environment.getExternalStorageDirectory()
					+ File.separator+"DCIM"+File.separator+"Camera"+File.separator, saveName);
			boolean b = com.melvenix.android.util.FileUtils.copyFile(file.getAbsolutePath(), toCamera.getAbsolutePath(), true);
			if (b) {
				ToastUtils.showMessage(this, "图片已保存到 " + toCamera.getAbsolutePath());
				ImageUtils.scanMediaFile(this, toCamera);
			}else{
				ToastUtils.showMessage(this, "保存失败");
			}

		}
	}
	/**
	 * Hides the right menu button when the first participant may not share. onResume calls it on
	 * every resume, and showShareMenuDialog ignores clicks while the button is hidden.
	 */
	private void initTitleMenuByGroup(Group g){
		//分享权限判断
		if(null!=g){
			List<PersonDetail> paticipant=g.paticipant;
			if(null!=paticipant&&!paticipant.isEmpty()){
				PersonDetail person=paticipant.get(0);
				if(null!=person&&!person.isCanShare()){
					mTitleBar.setRightBtnStatus(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Page titles replace the top title only when the intent gave no titleName.
	 */
	@Override
	public void setTitleBarTitle(String title) {
		if (StringUtils.isBlank(titleName)) {
			mTitleBar.setTopTitle(title);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initTitleMenuByGroup(group);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Loads the URL worked out in onCreate into the web view.
	 */
	private void handleBusiness() {
		webview.loadUrl(url);
	}

	// loading dialog
	private void showProgressDialog() {
		// Dismisses any earlier dialog before creating a new one, and skips show once onDestroy
		// has marked the activity invalid.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		mProgressDialog = DialogFactory.getProgressDlg(this,
				getResources().getString(com.melvenix.client.R.string.loading_tip));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		if (mActivityState.equals("invalid")) {
			return;
		}
		mProgressDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
		unregisterReceiver(myBroadcastReceiver);
		mActivityState = "invalid";
		InvitedParamUtil.get().setUserByToken(null);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	/**
	 * Prefix of an inline PNG data URI; downloadImage tests for it and strips it before base64
	 * decoding.
	 */
	private static final String BASE64_IMAGE_HEADER = "data:image/png;base64,";

	@Override
	public String getStartUrl() {
		return url;
	}

	@Override
	public int getWebViewId() {
		return com.melvenix.client.R.id.app_detaill_wv;
	}

	@Override
	public int getLoadingProgressBar() {
		return com.melvenix.client.R.id.webview_progressbar;
	}

	@Override
	public int getWaterMarkView() {
		return com.melvenix.client.R.id.webview_watermarkview;
	}

	@Override
	public int getBottomOperationLayoutId() {
		return com.melvenix.client.R.id.bottom_operation_layout;
	}

	@Override
	public int getBottomBackImageId() {
		return com.melvenix.client.R.id.bottom_back_imageview;
	}

	@Override
	public int getBottomAheadImageId() {
		return com.melvenix.client.R.id.bottom_ahead_imageview;
	}

	@Override
	public int getBottomRefreshImageId() {
		return com.melvenix.client.R.id.bottom_refresh_imageview;
	}


	/**
	 * The layout must match the view type that onCreate assumes: the X5 layout when that WebView
	 * is enabled, the platform layout otherwise.
	 */
	@Override
	public int getLayoutId() {
		return ShellSPConfigModule.getInstance().isX5WebViewEnable()?com.melvenix.client.R.layout.fag_xtshell_app_detail_x5:com.melvenix.client.R.layout.fag_xtshell_app_detail;
	}

	@Override
	public int getRootViewId() {
		return com.melvenix.client.R.id.layout_webview;
	}

	/**
	 * Starts from a colour resource. If the "prograssBarBgColor" extra is not blank it is parsed,
	 * so "#FF0000" gives 0xFFFF0000. A string that fails to parse throws and is ignored, which
	 * keeps the default. The raw extra is also stored in the inherited field.
	 */
	@Override
	public int getPrograssBgColor() {
		int prograssBgColorARGB=getResources().getColor(com.melvenix.client.R.color.guide_fc5);
		prograssBgColor=getIntent().getStringExtra("prograssBarBgColor");
		try {
			if(!StringUtils.isStickBlank(prograssBgColor)){
				prograssBgColorARGB=Color.parseColor(prograssBgColor);
			}
		} catch (Exception e) {
		}
		return prograssBgColorARGB;
	}

	private DialogBottom mShareMenuDialog = null;
	/**
	 * The dialog is created once and reused. Relay appears only when the activity has a message.
	 * Status and third-party shares appear when that message allows sharing, with status left out
	 * for partner type 1. Browser and cancel are always added.
	 */
	private void showShareMenuDialog(final RecMessageItem recMsg){
		if (mShareMenuDialog == null) {
			mShareMenuDialog = new DialogBottom(NewsWebViewActivity.this);
		}

		final ArrayList<String> items = new ArrayList<>();
		if(this.recMsg != null) {
			items.add(getResources().getString(com.melvenix.client.R.string.LONGCLICK_MENU_RELAY));
		}

		if (recMsg != null && recMsg.isCanShareFlag) {
			if (ShellSPConfigModule.getInstance().getPartnerType()!= 1) {
				items.add(getResources().getString(com.melvenix.client.R.string.LONGCLICK_MENU_SHARETOSTATUS));
			}
			items.add(getResources().getString(com.melvenix.client.R.string.LONGCLICK_MENU_SHARETOOTHER));
		}

		items.add(getResources().getString(com.melvenix.client.R.string.LONGCLICK_MENU_OUTBROSWER));
		items.add(getResources().getString(com.melvenix.client.R.string.LONGCLICK_MENU_CANCEL));
		mShareMenuDialog.initItems(items,
				new DialogBottom.DialogBottomItemListener() {
					@Override
					public void onItemClick(int position) {
						// Clicks count only while the right button is visible, so share
						// restrictions also block these actions. Actions are matched by label text
						// because the list changes with the conditions above.
						if (mTitleBar == null || mTitleBar.getTopRightBtn().getVisibility() == View.VISIBLE) {
							//不能使用position  因为添加了当是公共号的菜单时 position和shareStatusMenu的list是不一样的
							String clickStr = items.get(position);
							if (getResources().getString(com.melvenix.client.R.string.LONGCLICK_MENU_SHARETOSTATUS).equals(clickStr)){
								shareToStatus(recMsg);
							} else if (getResources().getString(com.melvenix.client.R.string.LONGCLICK_MENU_SHARETOOTHER).equals(clickStr)) {
								showShareOtherDialog(recMsg, group);
							} else if(getResources().getString(com.melvenix.client.R.string.LONGCLICK_MENU_OUTBROSWER).equals(clickStr)){
								// Opens the current URL with ACTION_VIEW; any exception, such as
								// no matching activity, shows the install-browser toast.
								try {
									Intent intent = new Intent();
									intent.setAction(Intent.ACTION_VIEW);
									Uri content_url = Uri.parse(url);
									intent.setData(content_url);
									startActivity(intent);
								} catch (Exception e) {
									ToastUtils.showMessage(NewsWebViewActivity.this,
											getResources().getString(com.melvenix.client.R.string.install_browser));
								}
							} else if (getResources().getString(com.melvenix.client.R.string.LONGCLICK_MENU_RELAY).equals(clickStr)){
								ActivityIntentTools.gotoPersonContactsSelectAndShare(NewsWebViewActivity.this, recMsg, group);
							}
						}
					}
				});
	}

	private MsgShareDialog shareDialog = null;

	/**
	 * Used when there is no message to share: the dialog offers titleName and url, and OK sends
	 * them to status as news.
	 */
	private void shareToStatus(){
		if (shareDialog == null) {
			shareDialog = new MsgShareDialog(NewsWebViewActivity.this);
		}
		shareDialog.setShareDialogListener(new ShareDialogListener() {
			@Override
			public void onOkClick() {
				StatusUtil.sendNewsToStatus(NewsWebViewActivity.this, titleName, url);
			}

			@Override
			public void onDismissListener() {

			}

			@Override
			public void onCancelClick() {

			}
		});
		shareDialog.initShareNews(titleName, url);
		shareDialog.show();
	}
	/**
	 * With a message, the whole RecMessageItem goes to the status composer in a bundle; without
	 * one it falls back to the news dialog.
	 */
	private void shareToStatus(RecMessageItem recMsg){
		if(recMsg == null){
			shareToStatus();
		}else{
			Bundle bundle = new Bundle();
			bundle.putSerializable("recMsg", recMsg);
			ActivityIntentTools.gotoStatusNewActThenStatus(NewsWebViewActivity.this, bundle);
		}
	}

	private ShareOtherDialog mShareOtherDialog = null;

	/**
	 * Fallback share with a fixed icon URL, the page title as both title and content, and the
	 * current URL. The dialog is created once with SMS hidden.
	 */
	private void showShareOtherDialog(){
		if(mShareOtherDialog == null){
			mShareOtherDialog = new ShareOtherDialog(NewsWebViewActivity.this);
			mShareOtherDialog.setHideSMS(true);
		}
		MediaMessage media = new MediaMessage();
		media.shareIconUrl = "http://cdn.example/images/app/XT-10000.png";
		media.shareTitle = titleName;
		media.shareContent = titleName;
		media.shareUrl = url;
		mShareOtherDialog.initShareDetails(media);
	}
	/**
	 * 分享到第三方
	 * @param recMsg
	 * @param group
	 */
	private void showShareOtherDialog(RecMessageItem recMsg,Group group){
		// With a message, the share details come from getMediaMsgFromRecMsg; if that returns null,
		// the dialog is left as it was.
		if(recMsg == null){
			showShareOtherDialog();
		}else{
			if(mShareOtherDialog == null){
				mShareOtherDialog = new ShareOtherDialog(NewsWebViewActivity.this);
				mShareOtherDialog.setHideSMS(true);
			}
			MediaMessage media = MediaMessage.getMediaMsgFromRecMsg(recMsg, group);
			if(media != null){
				mShareOtherDialog.initShareDetails(media);
			}
		}
		
	}
	/**
	 * A custom title background colour (any value other than -1) gets light icons and otherwise
	 * dark ones; the right button opens the share menu for the current message.
	 */
	@Override
	protected void initTitleBar() {
		super.initTitleBar();
		if (getTitleBgColor()!=-1) {
			mTitleBar.setLeftBtnIconAndText(com.melvenix.client.R.drawable.selector_nav_btn_back_light, getResources().getString(com.melvenix.client.R.string.close));
			mTitleBar.setRightBtnIcon(com.melvenix.client.R.drawable.selector_common_btn_more1);

		} else {
			mTitleBar.setLeftBtnIconAndText(com.melvenix.client.R.drawable.selector_nav_btn_back_dark, getResources().getString(com.melvenix.client.R.string.close));
			mTitleBar.setRightBtnIcon(com.melvenix.client.R.drawable.selector_common_btn_more);
		}

		mTitleBar.setTopRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showShareMenuDialog(recMsg);
			}
		});
	}

	private String removeTicketParam(String url){
		String result = "";
		if(url != null) {
			int index = url.lastIndexOf("ticket=");
			if(index > 0){
				result = url.substring(0, index - 1);
			}else{
				result = url;
			}
		}
		return result;
	}

    /**
     * Carries the app name and download URL from gotoApp to the UNINSTALL_APP handler message.
     */
    class AppInfo{
        private String appName;
        private String url;
    }

	/**
	 * Reads "data" as a URL-like string and copies its query parameters into extras. It first
	 * tries an implicit intent, then an explicit component, then shows the install prompt.
	 */
	@Override
	public void gotoApp(LightAppNativeRequest req,
			LightAppNativeResponse resp) {
		JSONObject json = req.getParams();
		if(json == null){
			resp.setSuccess(false);
			resp.setError("解析参数异常");
		}else{
			Intent intent = new Intent();
			intent.addCategory( Intent.CATEGORY_DEFAULT );
			Map<String, String> param = null;
			try {
				param  = ECUtils.formatUrlToParam(json.getString("data"));
				for(String key : param.keySet()){
					intent.putExtra(key, param.get(key));
				}
				String dataStr = json.getString("data");
				int splitIndex = dataStr.indexOf("p?");
				intent.setData(Uri.parse(splitIndex == -1 ? dataStr : dataStr.substring(0, splitIndex + 1)));
				startActivity(intent);
			} catch (JSONException e) {
				resp.setSuccess(false);
				resp.setError("解析参数异常");
				e.printStackTrace();
			}catch (ActivityNotFoundException e) {
                   try{
					   String url = json.getString("data");
					   String pkg = url.split("://")[0];
					   String className = url.split("://")[1].substring(0,url.split("://")[1].indexOf("?")==-1?url.split("://")[1].length():url.split("://")[1].indexOf("?"));
					   if(!className.startsWith(".")){
						   className = "."+className;
					   }
					   ComponentName com = new ComponentName(pkg,className);
					   intent.setComponent(com);
					   startActivity(intent);
				   }catch(Exception e2){
					   // If the explicit launch also fails, the response records the error and the
					   // handler shows the install dialog with appName and url from the parsed
					   // parameters.
					   resp.setSuccess(false);
					   resp.setError(String.format("您尚未安装%s", param.get("appName")));
					   AppInfo appInfo = new AppInfo();
					   appInfo.appName = param.get("appName");
					   appInfo.url = param.get("url");
					   Message msg = handler.obtainMessage();
					   msg.what = UNINSTALL_APP;
					   msg.obj = appInfo;
					   handler.sendMessage(msg);
				   }
			}
		}
	}

	/**
	 * Copies the share fields into a bundle; "unreadMonitor" defaults to "1". When params.groupId
	 * is set, the share goes to one group through DialogShareChoiceActivity, otherwise to the
	 * forwarding picker.
	 */
	@Override
	public void gotoShare(LightAppNativeRequest req,LightAppNativeResponse resp) {
		JSONObject json = req.getParams();
		if(json == null){
			resp.setSuccess(false);
			resp.setError("解析参数异常");
		}else{
			final String personIds = json.optString("personIds");
			final String theme = json.optString("theme");
			String text = json.optString("text");
			String imageData = json.optString("imageData");
			String lightAppId = json.optString("lightAppId");


			String shareType = json.optString("shareType");
			String appId = json.optString("appId");
			String appName = json.optString("appName");
			String title = json.optString("title");
			String content = json.optString("content");
			String thumbData = json.optString("thumbData");
			String webpageUrl = json.optString("webpageUrl");
			String cellContent = json.optString("cellContent");
			String sharedObject = json.optString("sharedObject");
			String callbackUrl = json.optString("callbackUrl");
			String unreadMonitor = json.optString("unreadMonitor", "1");

			String selectedGroupId="";
			// A missing "params" object throws JSONException, which is caught, so selectedGroupId
			// stays empty and the forwarding picker is used.
			try {
				JSONObject jsonObject = json.getJSONObject("params");
				if (jsonObject != null) {
					selectedGroupId = jsonObject.optString("groupId");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			Bundle bundle = new Bundle();
			bundle.putString("shareType", shareType);
			bundle.putString("appId", appId);
			bundle.putString("appName", appName);
			bundle.putString("title", title);
			bundle.putString("content", content);
			bundle.putString("thumbData", thumbData);
			bundle.putString("webpageUrl", webpageUrl);
			bundle.putString("cellContent", cellContent);
			bundle.putString("sharedObject", sharedObject);
			bundle.putString("callbackUrl", callbackUrl);
			bundle.putString("lightAppId", lightAppId);
			bundle.putString("text",text );
			bundle.putString("imageData", imageData);
			bundle.putString("theme", theme);
			bundle.putString("unreadMonitor", unreadMonitor);

			// groupId不为空时交给DialogShareChoiceActivity处理
            if(!TextUtils.isEmpty(selectedGroupId)) {
                bundle.putString("shareGroupId", selectedGroupId);
                gotoDialogShareActivity(bundle,selectedGroupId);
            }else {
                // 表示直接进行分享人的选择分享
                ActivityIntentTools.gotoActivityNotFinishWithBundle(NewsWebViewActivity.this,ForwardingSelectActivity .class, bundle);
            }

		}
	}

    /**
     * Started for result with REQ_PERSON_ALL; onActivityResult finishes this page when that screen
     * returns RESULT_OK.
     */
    private void gotoDialogShareActivity(Bundle data,String groupId) {
        Intent intent = new Intent();
        intent.putExtra("groupId",groupId);
        intent.putExtras(data);
        intent.setClass(NewsWebViewActivity.this, DialogShareChoiceActivity.class);
        startActivityForResult(intent,REQ_PERSON_ALL);
    }

    /**
     * Dials the "phone" parameter; a blank number sets an error on the response instead.
     */
    @Override
	public void phoneCall(LightAppNativeRequest req,LightAppNativeResponse resp) {
		JSONObject json = req.getParams();
		if(json == null){
			resp.setSuccess(false);
			resp.setError("解析参数异常");
		}else{
			String phoneNumber = json.optString("phone");
			if(!StringUtils.isStickBlank(phoneNumber)){
				IntentUtils.dialUp(NewsWebViewActivity.this, phoneNumber);
			}else{
				resp.setSuccess(false);
				resp.setError("电话号码为空");
			}
		}
	}

	/**
	 * Looks the user up in the local person cache only; a missing entry or a blank userId sets an
	 * error on the response.
	 */
	@Override
	public void gotoChat(LightAppNativeRequest req, LightAppNativeResponse resp) {
		JSONObject json = req.getParams();
		if(json == null){
			resp.setSuccess(false);
			resp.setError("解析参数异常");
		}else{
			String userId = json.optString("userId");
			if(!StringUtils.isStickBlank(userId)){
				PersonDetail item =  PersonCacheItem.getPersonDetail(userId);
				if (item != null){
					gotoChatActivity(item);
				}else{
					resp.setSuccess(false);
					resp.setError("用户不存在");
				}
			}else{
				resp.setSuccess(false);
				resp.setError("解析参数异常");
			}
		}
	}

	/**
	 * Opens ChatActivity for one person, with id, header object, name, open state and default
	 * phone as extras.
	 */
	private void gotoChatActivity(PersonDetail item){
		Intent intent = new Intent();
		intent.putExtra("userId",item.id);
		intent.putExtra("header", item);
		intent.putExtra("title", item.name);
		intent.putExtra("hasOpened",item.hasOpened());
		intent.putExtra("defaultPhone",item.defaultPhone);
		intent.setClass(this, ChatActivity.class);
		startActivity(intent);
	}

	/**
	 * Starts the company switcher for "eid" and then finishes the home screen through its static
	 * helper.
	 */
	@Override
	public void gotoSwitchCompany(LightAppNativeRequest req,
			LightAppNativeResponse resp) {
		JSONObject json = req.getParams();
		if(json == null){
			resp.setSuccess(false);
			resp.setError("解析参数异常");
		}else{
			String eid = json.optString("eid");
			if(!StringUtils.isStickBlank(eid)){
				ActivityIntentTools.gotoSwitchCompanyActivity(this, eid);
				HomeMainFragmentActivity.finishSelf();
			}else{
				resp.setSuccess(false);
				resp.setError("解析参数异常");
			}
		}
	}

	/**
	 * Resolves the openId on the server with the open token; only a successful response opens the
	 * person page, and a failed one does nothing.
	 */
	@Override
	public void personInfo(LightAppNativeRequest req, LightAppNativeResponse resp) {
		JSONObject json = req.getParams();
		if(json == null){
			resp.setSuccess(false);
			resp.setError("解析参数异常");
		}else{
			String oId = json.optString("openId");
			if(!StringUtils.isStickBlank(oId)){
				GetPersonsByOidsRequest request = new GetPersonsByOidsRequest();
				request.setOId(oId);
				request.setToken(HttpRemoter.openToken);
				NetInterface.doSimpleHttpRemoter(request,
						new GetPersonsByOidsResponse(), new AsynCallback<Response>() {
							@Override
							public void callback(Response r) {
								if (r.isOk()) {
									GetPersonsByOidsResponse response = (GetPersonsByOidsResponse) r;
									PersonDetail detail = response.getPersonDetail();
									ActivityIntentTools.gotoPersonInfoActivity(NewsWebViewActivity.this, detail);
								}
							}
						});
			}else{
				resp.setSuccess(false);
				resp.setError("解析参数异常");
			}
		}
	}

	/**
	 * Same server lookup as personInfo, but it opens a chat; a successful response without a
	 * person sets the "user does not exist" error.
	 */
	@Override
	public void chat(LightAppNativeRequest req, LightAppNativeResponse resp) {
		JSONObject json = req.getParams();
		if(json == null){
			resp.setSuccess(false);
			resp.setError("解析参数异常");
		}else{
			String oId = json.optString("openId");
			if(!StringUtils.isStickBlank(oId)){
				GetPersonsByOidsRequest request = new GetPersonsByOidsRequest();
				request.setOId(oId);
				request.setToken(HttpRemoter.openToken);
				NetInterface.doSimpleHttpRemoter(request,
						new GetPersonsByOidsResponse(), new AsynCallback<Response>() {
							@Override
							public void callback(Response r) {
								if (r.isOk()) {
									GetPersonsByOidsResponse response = (GetPersonsByOidsResponse) r;
									PersonDetail detail = response.getPersonDetail();
									if(detail != null){
										gotoChatActivity(detail);
									}else{
										resp.setSuccess(false);
										resp.setError("用户不存在");
									}
								}
							}
						});
			}else{
				resp.setSuccess(false);
				resp.setError("解析参数异常");
			}
		}
	}

	/**
	 * Launches the picker with request code 1, which equals REQ_SELECTED_FROM, so the result is
	 * turned into JSON by toJumpSelectPerson.
	 */
	@Override
	public void selectPerson(LightAppNativeRequest req, LightAppNativeResponse resp) {
		JSONObject json = req.getParams();
		if(json == null){
			resp.setSuccess(false);
			resp.setError("解析参数异常");
		}else{
			this.req = req;
			this.resp = resp;
			webview.setAsynLoadUrl(true);
			boolean isMult  = json.optBoolean("isMulti");
			String pType = json.optString("pType");
			Bundle bundle = new Bundle();
			bundle.putString("intent_is_from_type_key", "is_from_lightapp");
			bundle.putBoolean(NewsWebViewActivity.IS_MULTIPLE_CHOICE, isMult);
			bundle.putString(NewsWebViewActivity.PTYYE, pType);
			ActivityIntentTools.gotoActivityForResultWithBundle(mAct, PersonContactsSelectActivity.class, bundle, 1);
		}
	}

	/**
	 * onActivityResult dispatches on these values, so each must stay apart from the others it
	 * checks, including REQ_PHOTO_FILTER (10) and REQ_PERSON_ALL (121).
	 */
	private static final int REQ_SELECTED_FROM = 1;
	private static final int REQ_GETPHOTO = 2;
	private static final int REQ_CUTPHOTO = 3;
	private static final int REQ_SHAREFILE_INFO = 4;
	private static final int REQ_QRCODE_FROM = 5;
	private static final int REQ_DEPARTMENT_FROM = 6;
	private static final int REQ_GETPHOTO_NOT_CUT = 7;
	private static final int REQ_TAKEPHOTO = 8;
	private static final int REQ_TAKEPHOTO_NOT_CUT = 9;
	private static final int REQ_DEPARTMENT_FROM_BLACK = 11;
	private static final int REQ_SELECTED_FROM_BLACK = 12;
	private static final int REQ_LOCATION_FROM_BLACK = 13;
	private static final int REQ_GET_PIC = 1;
	private static final int REQ_GET_PHOTO = 2;

	/**
	 * Id of the most recent background task started from onActivityResult.
	 */
	private int mTaskId = -1;

	/**
	 * Opens the gallery with REQ_GETPHOTO; the chain then runs crop (REQ_CUTPHOTO) and
	 * toJumpFetchAvatar, which answers with base64 image data.
	 */
	@Override
	public void fetchAvatar(LightAppNativeRequest req,
			LightAppNativeResponse resp) {
		this.req = req;
		this.resp = resp;
		webview.setAsynLoadUrl(true);
		getPicFromContent();
	}

	/**
	 * Expects params to exist and, on success, a "data" object with "eId". The invited first login
	 * with a single company goes straight home. Otherwise a success switches company and finishes,
	 * and failure codes 2050, 2051 and 2055 pick the next screen.
	 */
	@Override
	public void joinCompany(LightAppNativeRequest req,LightAppNativeResponse resp) {
		JSONObject json = req.getParams();
		boolean joinSuc = json.optBoolean("success");
		String error = json.optString("error");
		int errorCode = json.optInt("errorCode");
		if(mUser == null){
			mUser = InvitedParamUtil.get().getUserByToken();
		}
		// 手机号第一次登陆 进来只有1个企业
		if (mUser != null && (InvitedParamUtil.isOnlyOneCompany
				&& InvitedParamUtil.get().isFromInvited()) && InvitedParamUtil.inOnlyOneLoginSuccess) {
			InvitedParamUtil.get().setFromInvited(false);
			ActivityIntentTools
					.gotoActivity(mAct, HomeMainFragmentActivity.class);
		}else{
			if(joinSuc){
				String eid = json.optJSONObject("data").optString("eId");
				if(!StringUtils.isStickBlank(eid)){
					HomeMainFragmentActivity.finishSelf();
					ActivityIntentTools.gotoSwitchCompanyActivity(this, eid);
				}
				mAct.finish();
			}else{
				if(errorCode == 2050){
					Bundle bundle = new Bundle();
					bundle.putString("from", "invite");
					ActivityIntentTools.gotoActivityWithBundle(mAct,
							HomeMainFragmentActivity.class,bundle);
				}else if(errorCode == 2051 || errorCode == 2055){
					// Known enterprises, or no user, send the user home with from=invite.
					// Otherwise this page closes and the enterprise list opens with the
					// enterprises being entered.
					if ((enterprises != null && !enterprises.isEmpty()) || mUser == null) {
						Bundle bundle = new Bundle();
						bundle.putString("from", "invite");
						ActivityIntentTools.gotoActivityWithBundle(mAct,
								HomeMainFragmentActivity.class,
								bundle);
					} else {
						if(TextUtils.isEmpty(error)){
						}
						mAct.finish();
						InvitedElistNoNetwork.actionElist(mAct, mUser, null, enteringprises, false);
					}
				}
			}
		}
	}

	/**
	 * Checks for params and then hands the whole call to socialShare.
	 */
	@Override
	public void WeChatShare(LightAppNativeRequest req,
			LightAppNativeResponse resp) {
		JSONObject json = req.getParams();
		if(json == null){
			resp.setSuccess(false);
			resp.setError("解析参数异常");
		}else{
			socialShare(req, resp);
		}
	}

	/**
	 * Written by the parsing in socialShare and read later by the "buluo" click listener, so a
	 * click uses whatever the last parse stored.
	 */
	String text = "";
	String title = "";
	String description = "";
	String webpageUrl = "";

	/**
	 * Builds the share dialog on the UI thread. shareType 1 shares text with QQ hidden, 2 shares
	 * an image written to the cache, and 3 shares a web page with a thumbnail.
	 */
	public void socialShare(LightAppNativeRequest req,final LightAppNativeResponse resp){
		if(req!=null){
			JSONObject json = req.getParams();

			if(json == null){
				resp.setSuccess(false);
				resp.setError("解析参数异常");
			}else{

				webview.setAsynLoadUrl(true);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String shareWay = json.optString("shareWay");
						int shareType = json.optInt("shareType");
						String shareContent =json.optString("shareContent");
						byte[] imageData = null;
						byte[] thumbData = null;
						if (mShareOtherDialog == null) {
							mShareOtherDialog = new ShareOtherDialog(NewsWebViewActivity.this);
						}
						mShareOtherDialog.setOnShareItemClickListener(new ShareOtherDialog.OnShareItemClickListener() {
							@Override
							public void onItemClicked(String key) {
								// The "buluo" key opens the status composer with the parsed fields
								// and a light-app origin tag; every other key is reported back to
								// the page as the chosen way.
								if (!TextUtils.isEmpty(key)) {
                                    if(key.equals("buluo")){
                                        Bundle bundle = new Bundle();
                                        bundle.putString("title" ,title);
                                        bundle.putString("text" ,text);
                                        bundle.putString("webpageUrl" ,webpageUrl);
                                        bundle.putString(FROM_WHERE ,LIGHT_APP);
                                        ActivityIntentTools.gotoStatusNewActThenStatus(NewsWebViewActivity.this, bundle);
                                    }else {
                                        callBackShare(key,req,resp);
                                    }

								}
							}
						});
						mShareOtherDialog.shareWay(shareWay);
						MediaMessage media = new MediaMessage();
						try {
							JSONObject j = new JSONObject(shareContent);
							text = j.optString("text");
							String fileName = null;
							imageData = Base64.decode(j.optString("imageData"));
							title = j.optString("title");
							description = j.optString("description");
							String byteData = j.optString("thumbData");
							// A thumbnail that fails to decode is tolerated, and thumbData stays
							// null.
							try {
								thumbData = Base64.decode(byteData);
							} catch (Exception e) {
								e.printStackTrace();
							}
							webpageUrl = j.optString("webpageUrl");
							String filePath;
							media.shareType = shareType;
							switch (shareType) {
								case 1:
									media.shareContent =text ;
									mShareOtherDialog.setHideQQ(true);
									break;
								case 2:
									media.thumbData = imageData;
									// The cache file is named by the MD5 of the base64 text, so
									// sharing the same image again reuses the same path.
									fileName = MD5.toMD5(j.optString("imageData")) ;
									filePath = ImageUitls.Cache.cachePathAppLogo + fileName;
									File temp = new File(filePath);
									FileUtils.writeByteArrayToFile(temp, imageData);
									media.sharePhotoUrl=filePath;
									break;
								case 3:
									media.shareTitle = title;
									media.shareContent = description;
									media.thumbData =  thumbData;
									media.shareUrl =   webpageUrl;
									break;
								default:
									break;
							}
							mShareOtherDialog.initShareDetails(media);

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}

	}

	/**
	 * Answers the page with {"shareType": way}; if building that JSON throws, the page gets a null
	 * result instead.
	 */
	private void callBackShare(String way ,LightAppNativeRequest req ,LightAppNativeResponse resp ){
		try {
			JSONObject data = new JSONObject();
			data.put("shareType", way);
			callBackByData(data,req,resp,false);
		} catch (Exception e) {
			callBackByData(null,req,resp,false);
		}
	}

	/**
	 * Prepares a Looper for the calling thread and then blocks it in Looper.loop, so it has to run
	 * on a dedicated worker thread. "moments" selects the circle target, and shareType 1, 2 or 3
	 * picks text, image or rich text.
	 */
	private void doWXShare(JSONObject json){
		Looper.prepare();
		SharedHelp mSharedUtil = new SharedHelp(NewsWebViewActivity.this);
		mSharedUtil.setActivity(NewsWebViewActivity.this);
		String shareWay = json.optString("shareWay");
		int shareType = json.optInt("shareType");
		String shareContent =json.optString("shareContent");
		String text = "";
		String title = "";
		String description = "";
		String webpageUrl = "";
		byte[] imageData = null;
		byte[] thumbData = null;
		try {
			JSONObject j = new JSONObject(shareContent);
			text = j.optString("text");
			imageData = Base64.decode(j.optString("imageData"));
			title = j.optString("title");
			description = j.optString("description");
			String byteData = j.optString("thumbData");
			thumbData = Base64.decode(byteData);
			webpageUrl = j.optString("webpageUrl");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		boolean shareToCirecle;
		if("moments".equals(shareWay)){
			shareToCirecle = true;
		}else{
			shareToCirecle= false;
		}
		switch (shareType) {
			case 1:
				mSharedUtil.shareText2WX(shareToCirecle, text);
				break;
			case 2:
				mSharedUtil.shareImg2WX(shareToCirecle, imageData);
				break;
			case 3:
				mSharedUtil.shareRichText2WX(shareToCirecle,title,description,thumbData,webpageUrl);
				break;
			default:
				break;
		}
		Looper.loop();
	}

	/**
	 * REQ_PERSON_ALL is handled apart and finishes on RESULT_OK. For every other code, a result
	 * other than OK clears the web view's file chooser callback, and picker codes also send the
	 * page a cancel. OK results are decoded per code, and all exceptions are logged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQ_PERSON_ALL){
			if (-1 == resultCode) {
				this.finish();
			}
		} else {
			try {
				if (resultCode != Activity.RESULT_OK) {
					webview.onReceiveValue(null, null);
					// The photo codes are not in this list, so a cancelled photo pick only clears
					// the file chooser and sends no bridge reply.
					if (requestCode == REQ_SELECTED_FROM || requestCode == REQ_SELECTED_FROM_BLACK
							|| requestCode == REQ_DEPARTMENT_FROM || requestCode == REQ_DEPARTMENT_FROM_BLACK
							|| requestCode == REQ_SHAREFILE_INFO || requestCode == REQ_LOCATION_FROM_BLACK) {
						callBack(null);
					}
				} else if (requestCode == REQ_SELECTED_FROM) {
					if (resultCode == Activity.RESULT_OK) {
						List<PersonDetail> selectedPersonsFrom = (List<PersonDetail>) data
								.getSerializableExtra(GET_EXCUTOR_RESULT_KEY);
						// An empty selection is reported as a cancel, not as an empty list.
						if (selectedPersonsFrom != null && selectedPersonsFrom.size() > 0) {
							toJumpSelectPerson(selectedPersonsFrom);
						}else {
							callBack(null);
						}
					}else{
						callBack(null);
					}
				} else if (requestCode == REQ_SELECTED_FROM_BLACK) {
					if (resultCode == Activity.RESULT_OK) {
						List<PersonDetail> selectedPersonsFrom = (List<PersonDetail>) data
								.getSerializableExtra(GET_EXCUTOR_RESULT_KEY);
						// The whitelist comes back from the picker and is appended to the result
						// by toJumpSelectPersons.
						List<String> whiteList = (List<String>) data.getSerializableExtra(EXTRA_WHITELIST_LIGHT);
						if (selectedPersonsFrom != null && selectedPersonsFrom.size() > 0) {
							toJumpSelectPersons(selectedPersonsFrom,whiteList);
						}else {
							callBack(null);
						}
					}else{
						callBack(null);
					}
				} else if (requestCode == REQ_GETPHOTO_NOT_CUT) {
					if (resultCode == Activity.RESULT_OK) {
						String originalUrl = Utils.getRealPathFromURI(mAct, data.getData());
						if(com.melvenix.android.util.StringUtils.hasText(originalUrl)){
							// When the web view has a pending file-chooser callback, a copy
							// compressed at quality 80 is made in the background and returned as a
							// URI. Without one, the picked image goes to the photo filter editor.
							if (webview != null && webview.hasValueCallback()) {
								mTaskId = TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<String>() {
									private String tempPath;

									@Override
									public void success(String data) {
										File filet = new File(tempPath);
										webview.onReceiveValue(Uri.fromFile(filet), new Uri[]{Uri.fromFile(filet)});
									}

									@Override
									public void run(String data) throws AbsException {

										// run executes off the UI thread and stores the path that
										// success later reads.
										tempPath = ImageUtils.saveImageFile(false, originalUrl, false, 80);
									}

									@Override
									public void fail(String data, AbsException exception) {
										webview.onReceiveValue(null, null);
									}
								});
							} else {
								gotoPhotoFilter(mAct, originalUrl);
							}
						}
					}else{
						callBack(null);
					}
				} else if (requestCode == REQ_GETPHOTO) {
					if (resultCode == Activity.RESULT_OK) {
						// Creates a fresh output file first, because the crop intent writes into
						// file from the picked URI, and the result arrives as REQ_CUTPHOTO.
						createFilePhoto();
						uri = data.getData();
						Intent intent = Utils.cameraCrop(getApplicationContext(), file, uri, false);
						startActivityForResult(intent, REQ_CUTPHOTO);
					}else{
						callBack(null);
					}
				} else if (requestCode == REQ_TAKEPHOTO_NOT_CUT) {
					if (resultCode == Activity.RESULT_OK) {
						// Fixes the EXIF rotation in place before the photo is handed on, so
						// receivers get an upright image.
						rotatePicAndSave(file);
						if (file != null) {
							if (webview != null && webview.hasValueCallback()) {
								mTaskId = TaskManager.runInConcurrentTaskManager(null, new TaskManager.TaskRunnable<String>() {
									private String tempPath;

									@Override
									public void success(String data) {
										File filet = new File(tempPath);
										webview.onReceiveValue(Uri.fromFile(filet), new Uri[]{Uri.fromFile(filet)});
									}

									@Override
									public void run(String data) throws AbsException {


										tempPath = ImageUtils.saveImageFile(false, file.getAbsolutePath(), false, 80);
									}

									@Override
									public void fail(String data, AbsException exception) {
										webview.onReceiveValue(null, null);
									}
								});
							} else {
								toJumpFetchAvatar(file);
							}
						}else{
							callBack(null);
						}
					}
				} else if (requestCode == REQ_TAKEPHOTO) {
					if (resultCode == Activity.RESULT_OK) {
						rotatePicAndSave(file);
						// The captured photo is renamed to "<name>.tmp" so that createFilePhoto
						// can make a new empty file as the crop output; the crop then reads the
						// .tmp file.
						File filebg = new File(file.getAbsolutePath() + ".tmp");
						file.renameTo(filebg);
						createFilePhoto();
						Intent intent = Utils.cameraCrop(getApplicationContext(), file, Uri.fromFile(filebg), true);
						startActivityForResult(intent, REQ_CUTPHOTO);
					}
				}else if(requestCode == REQ_PHOTO_FILTER){
					if (-1 == resultCode) {
						// The first edited image's thumb path is used; an empty list sends no
						// reply at all.
						ArrayList<ImageUrl> modfyArrayList = (ArrayList<ImageUrl>) data.getSerializableExtra("sl");
						if (modfyArrayList != null && modfyArrayList.size() > 0) {
							String sendingFilePath = modfyArrayList.get(0).getThumbUrl();
							File file = null;
							if (com.melvenix.android.util.StringUtils.hasText(sendingFilePath)) {
								file = new File(sendingFilePath);
							}
							if (file != null) {
								toJumpFetchAvatar(file);
							} else {
								callBack(null);
							}
						}
					}
				}else if (requestCode == REQ_CUTPHOTO) {
					if (resultCode == Activity.RESULT_OK) {
						if (file != null) {
							toJumpFetchAvatar(file);
						} else {
							callBack(null);
						}
					}else{
						callBack(null);
					}
				}else if(requestCode == REQ_QRCODE_FROM){
					if (resultCode == Activity.RESULT_OK) {
						String qrcodeStr = data.getStringExtra(QRCODE_STRING_DATA);
						// Replies {"qrcode_str": text}; a blank scan sends no reply.
						if(!StringUtils.isStickBlank(qrcodeStr)){
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("qrcode_str", qrcodeStr);
							callBack(jsonObject);
						}
					}else{
						callBack(null);
					}
				}else if(requestCode == REQ_DEPARTMENT_FROM){
					if (resultCode == Activity.RESULT_OK) {
						ArrayList<OrgInfo> orgList = (ArrayList<OrgInfo>) data.getSerializableExtra("department_names_list");
						String department_id = data.getStringExtra("department_id");
						String department_name = data.getStringExtra("department_name");
						JSONObject jsonObject = null;
						JSONArray jsonArray = null;
						// The selected ids go into "orgids", skipping blank ids, so ids "a" and ""
						// give ["a"]. Without a list, the single department_id is used, and with
						// neither nothing is sent.
						if(orgList != null && !orgList.isEmpty()){
							jsonObject = new JSONObject();
							jsonArray = new JSONArray();
							for(OrgInfo info : orgList){
								if(StringUtils.isStickBlank(info.id)){
									continue;
								}
								jsonArray.put(info.id);
							}
						}else if(!StringUtils.isStickBlank(department_id)){
							jsonObject = new JSONObject();
							jsonArray = new JSONArray();
							jsonArray.put(department_id);
						}
						if(jsonArray != null && jsonObject != null){
							jsonObject.put("orgids", jsonArray);
							callBack(jsonObject);
						}
					}else{
						callBack(null);
					}
				}else if(requestCode == REQ_DEPARTMENT_FROM_BLACK){
					if (resultCode == Activity.RESULT_OK) {
						ArrayList<OrgInfo> orgList = (ArrayList<OrgInfo>) data.getSerializableExtra("department_names_list");
						ArrayList<String> whiteList = (ArrayList<String>) data.getSerializableExtra(EXTRA_WHITELIST_LIGHT);
						String department_id = data.getStringExtra("department_id");
						String department_name = data.getStringExtra("department_name");
						JSONObject jsonObject = null;
						JSONArray jsonArray = null;
						// Each department becomes {"orgId","name"}. jsonObject is only created in
						// these two branches, so whitelist entries appended below are sent only
						// when a department was also returned.
						if(orgList != null && !orgList.isEmpty()){
							jsonObject = new JSONObject();
							jsonArray = new JSONArray();
							for(OrgInfo info : orgList){
								if(StringUtils.isStickBlank(info.id)){
									continue;
								}
								JSONObject jo = new JSONObject();
								jo.put("orgId", info.id);
								jo.put("name", info.name);
								jsonArray.put(jo);
							}
						}else if(!StringUtils.isStickBlank(department_id)){
							jsonObject = new JSONObject();
							JSONObject jo = new JSONObject();
							jo.put("orgId", department_id);
							jo.put("name", department_name);
							jsonArray = new JSONArray();
							jsonArray.put(jo);
						}
						if(whiteList!= null && !whiteList.isEmpty()){
							if(jsonArray == null){
								jsonArray = new JSONArray();
							}
							for(String info : whiteList){
								if(StringUtils.isStickBlank(info)){
									continue;
								}
								JSONObject jo = new JSONObject();
								jo.put("orgId", info);
								jsonArray.put(jo);
							}
						}
						if(jsonArray != null && jsonObject != null){
							jsonObject.put("persons", jsonArray);
							callBack(jsonObject);
						}

					}else{
						callBack(null);
					}
				}else if(requestCode == REQ_SHAREFILE_INFO){
					// Converts the chosen files to JSFileInfo JSON in the background. success
					// replies {"files": [...]} only while the activity is alive, and entries
					// without fileInfo are skipped.
					List<KdDirOrFile> resultFileList = (List<KdDirOrFile>) data.getSerializableExtra("fileList");
					if (resultFileList != null && resultFileList.size() > 0) {
						TaskManager.getInstance();
						mTaskId = TaskManager.runInConcurrentTaskManager(resultFileList, new TaskManager.TaskRunnable<List<KdDirOrFile>>() {
							JSFileInfo jsFile = null;
							ArrayList<JSFileInfo> fileList = null;
							JSONArray jsonArray = null;
							@Override
							public void success(List<KdDirOrFile> data) {
								if (mAct != null && !mAct.isFinishing() && fileList != null) {
									try {
										if (jsonArray != null) {
											JSONObject jsonObject = new JSONObject();
											jsonObject.put("files", jsonArray);
											callBack(jsonObject);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
									if (fileList != null) {
										fileList.clear();
										fileList = null;
									}
								}
							}

							@Override
							public void run(List<KdDirOrFile> data) throws AbsException {
								fileList = new ArrayList<JSFileInfo>(data.size());
								for (KdDirOrFile dirFile : data) {
									if (dirFile != null) {
										if (dirFile.fileInfo == null) {
											continue;
										}
										jsFile = JSFileInfo.construct(dirFile.fileInfo);
										fileList.add(jsFile);
									}
								}
								if (fileList != null) {
									jsonArray = new JSONArray();
									for (JSFileInfo file : fileList) {
										try {
											jsonArray.put(file.toJson());
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
							}

							@Override
							public void fail(List<KdDirOrFile> data, AbsException exception) {
								if (data != null) {
									data.clear();
								}
							}
						});
					}
				}else if(requestCode == REQ_LOCATION_FROM_BLACK){
					if(data != null){
						String featureName = data.getStringExtra("address");
						String detail_address = data.getStringExtra("address_detail");
						// Builds the address from detail and feature name: "Road 1" and "Park"
						// give "Road 1 Park", and an empty detail gives just the feature name.
						// Missing coordinates default to -1.
						if(Utils.isEmptyString(detail_address)) {
							detail_address = featureName;
						}
						else{
							detail_address = detail_address + " " + featureName;
						}
						double mLat = data.getDoubleExtra("mLat",-1);
						double mLon = data.getDoubleExtra("mLon",-1);
						JSONObject json = new JSONObject();
						json.put("detailAddress", detail_address);
						json.put("latitude", mLat);
						json.put("longitude", mLon);
						callBack(json);
					}
				}
			} catch (Exception e) {
				LogUtil.e(TAG, "onActivityResult:" + e.getMessage());
			}
		}
	}

	/**
	 * 选人回调
	 *
	 * @param personDetails
	 */
	private void toJumpSelectPerson(List<PersonDetail> personDetails) {

		// Each person becomes personId, openId, personName and avatarUrl, and blank ids are
		// skipped. Unlike toJumpSelectPersons, an all-blank selection still sends {"persons": []}.
		JSONArray arr = new JSONArray();

		try {
			for (PersonDetail personDetail : personDetails) {

				String personId = personDetail.id;
				String oid = personDetail.oid;
				String personName = personDetail.name;
				String avatarUrl = personDetail.photoUrl;
				if (StringUtils.isStickBlank(personId)) {
					continue;
				}

				JSONObject jsonObject = new JSONObject();
				jsonObject.put("personId", personId);
				jsonObject.put("openId", oid);
				jsonObject.put("personName", personName);
				jsonObject.put("avatarUrl", avatarUrl);
				arr.put(jsonObject);
			}

			JSONObject data = new JSONObject();
			data.put("persons", arr);

			if(data != null){
				callBack(data);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "toJumpSelectPerson:" + e.getMessage());
		}
	}

	/**
	 * Uses the key "name" rather than "personName", appends each non-blank whitelist openId as
	 * {"openId"}, and replies with a cancel when nothing is collected.
	 */
	private void toJumpSelectPersons(List<PersonDetail> personDetails,List<String> datas) {

		JSONArray arr = new JSONArray();

		try {
			for (PersonDetail personDetail : personDetails) {

				String personId = personDetail.id;
				String oid = personDetail.oid;
				String personName = personDetail.name;
				String avatarUrl = personDetail.photoUrl;
				if (StringUtils.isStickBlank(personId)) {
					continue;
				}

				JSONObject jsonObject = new JSONObject();
				jsonObject.put("openId", oid);
				jsonObject.put("personId", personId);
				jsonObject.put("name", personName);
				jsonObject.put("avatarUrl", avatarUrl);
				arr.put(jsonObject);
			}
			if(datas!=null&&!datas.isEmpty()){
				for(String info : datas){
					if(StringUtils.isStickBlank(info)){
						continue;
					}
					JSONObject jo = new JSONObject();
					jo.put("openId", info);
					arr.put(jo);
				}
			}
			if(arr==null||arr.length()<=0){
				callBack(null);
				return ; 
			}
			JSONObject data = new JSONObject();
			data.put("persons", arr);

			if(data != null){
				callBack(data);
			}
		} catch (Exception e) {
			LogUtil.e(TAG, "toJumpSelectPerson:" + e.getMessage());
		}
	}

	/**
	 * 设置头像回调
	 *
	 * @param file
	 */
	private void toJumpFetchAvatar(final File file) {

		// Decodes, encodes and replies on a new thread, so callBack runs off the UI thread here.
		// The reply is {"fileExt":"jpg","fileData": base64}, and failures are only logged, leaving
		// the page without an answer.
		Thread thread = new Thread() {
			@Override
			public void run() {
				super.run();

				try {
					Bitmap imgBitmap = ImageUtils.getBitmapByOptions(
							file.getAbsolutePath(), null);
					byte[] imageByte = ImageUitls.bitmap2bytes(imgBitmap);
					String imageBase64 = Base64.encode(imageByte);

					JSONObject jsonObject = new JSONObject();
					jsonObject.put("fileExt", "jpg");
					jsonObject.put("fileData", imageBase64);

					if(jsonObject != null){
						callBack(jsonObject);
					}
				} catch (Exception e) {
					LogUtil.e(TAG, "toJumpFetchAvatar:" + e.getMessage());
				}
			}
		};
		thread.start();
	}

	/**
	 * Any message starts a location request. Success replies with latitude, "longtitude" and
	 * success true. On failure, putting null removes those keys in org.json, so the page gets only
	 * success false.
	 */
	Handler han = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LocationManager locationManager = LocationManagerFactory.getLoactionManager(getApplicationContext());
			locationManager.setLocationCallback(new LocationCallback() {
				@Override
				public void locationSuccess(KDLocation location) {
					JSONObject locationjson = new JSONObject();
					try {
						locationjson.put("latitude",location.getLatitude());
						locationjson.put("longtitude",location.getLongitude());
						locationjson.put("success",true);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					callBack(locationjson);
				}
				@Override
				public void locationFail(int errorCode, String errorMessage) {
					JSONObject locationjson = new JSONObject();
					try {
						locationjson.put("latitude",null);
						locationjson.put("longtitude" ,null);
						locationjson.put("success",false);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					callBack(locationjson);
				}
			});
			locationManager.startLocation();

		}
	};

	/**
	 * Posts to the main handler so the picture menu is built on the UI thread; type 1 selects the
	 * no-crop request codes.
	 */
	@Override
	public void selectPicFile() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				gotoSetPic(1);
			}
		});
	}

	/**
	 * Does nothing until a deferred bridge call has stored req and resp. Null data marks the
	 * response as a user-cancel failure, and asynloadResult then delivers it to the page.
	 */
	private void callBack(JSONObject jsonObject){
		if(resp != null && req != null){
			if(jsonObject != null){
				resp.setData(jsonObject);
			}else{
				resp.setSuccess(false);
				resp.setError("用户取消操作");
			}

			webview.asynloadResult(req, resp,true);
		}
	}

	/**
	 * Opens the gallery with REQ_GETPHOTO, which leads on to cropping; a null intent launches
	 * nothing.
	 */
	private void getPicFromContent() {
		Intent intent = Utils.getPicFromSDCard(mAct);
		if (intent != null)
			startActivityForResult(intent, REQ_GETPHOTO);
	}

	@Override
	public void closeWebView(LightAppNativeRequest req,
			LightAppNativeResponse resp) {
		finish();
	}

	@Override
	public void quitCompany(LightAppNativeRequest req,
			LightAppNativeResponse resp) {

	}

	/**
	 * Known names open check-in, person search, invites or voice meeting creation, and unknown
	 * names are ignored. Nothing is done once the activity is finishing.
	 */
	@Override
	public void localFunction(LightAppNativeRequest req,
			LightAppNativeResponse resp) {
		JSONObject json = req.getParams();
		if(json == null){
			resp.setSuccess(false);
			resp.setError("解析参数异常");
		}else{
			String optName = json.optString("name");
			JSONObject param = json.optJSONObject("param");

			if(mAct== null || mAct.isFinishing()){
				return;
			}
			if(!StringUtils.isStickBlank(optName)){
				if(optName.equals("signin")){
					Intent intent = new Intent(mAct, MobileCheckInActivity.class);
					mAct.startActivity(intent);
				}else if(optName.equals("createChat")){
					ActivityIntentTools.gotoPersonSearchActivity(mAct);
				}else if(optName.equals("invite")){
					ActivityIntentTools.gotoActivityNotFinish(mAct, InvitesColleaguesActivity.class);
				}else if("createvoicemeeting".equals(optName)){
					boolean isShowExt = param.optBoolean("isShowExt",false);
					TrackUtil.traceEvent(mAct, "app_new_voicemeeting");
					ActivityIntentTools.gotoCreateVoiceMeetingActivity(mAct, isShowExt,true);
				}
			}else{
				resp.setSuccess(false);
				resp.setError("解析参数异常");
			}
		}
	}

	@Override
	public void gotoMyFile(LightAppNativeRequest req,
			LightAppNativeResponse resp) {

	}

	/**
	 * The file screen returns its choice under "fileList", which onActivityResult converts as
	 * REQ_SHAREFILE_INFO.
	 */
	@Override
	public void selectFile(LightAppNativeRequest req,
			LightAppNativeResponse resp) {
		this.req = req;
		this.resp = resp;
		webview.setAsynLoadUrl(true);
		Intent intentFile = new Intent(mAct, MyFileActivity.class);
		intentFile.putExtra("titleName", "选择文件");
		startActivityForResult(intentFile, REQ_SHAREFILE_INFO);
	}

	@Override
	public void showFile(LightAppNativeRequest req, LightAppNativeResponse resp) {
		JSONObject json = req.getParams();
		if(json == null){
			resp.setSuccess(false);
			resp.setError("解析参数异常");
		}else{
			// The page's JSON becomes document info flagged isQing for FilePreviewActivity; JSON
			// that cannot be parsed sets an error.
			JSFileInfo jsFile = JSFileInfo.constructFromJson(json);
			if(jsFile != null){
				Intent previewActivity = new Intent(mAct, FilePreviewActivity.class);
				KdDocInfos kdDocInfos=jsFile.toKdDocInfo();
				kdDocInfos.isQing=true;
				previewActivity.putExtra("previewfile", kdDocInfos);
				startActivity(previewActivity);
			}else{
				resp.setSuccess(false);
				resp.setError("解析参数异常");
			}
		}
	}

	@Override
	public void scanQRCode(LightAppNativeRequest req,
			LightAppNativeResponse resp) {
		JSONObject json = req.getParams();
		if(json == null){
			resp.setSuccess(false);
			resp.setError("解析参数异常");
		}else{
			// Only needResult 1 stores the call and waits for the scanned text; any other value
			// opens the scanner without a reply.
			int needResult  = json.optInt("needResult");
			if(needResult == 1){
				this.req = req;
				this.resp = resp;
				webview.setAsynLoadUrl(true);
				Bundle bundle = new Bundle();
				bundle.putString("intent_is_from_type_key", "is_from_lightapp");
				ActivityIntentTools.gotoActivityForResultWithBundle(mAct,QrCodeCameraPreviewActivity.class,bundle, REQ_QRCODE_FROM);
			}else{
				ActivityIntentTools.gotoActivityNotFinish(mAct, QrCodeCameraPreviewActivity.class);
			}
		}
	}

	/**
	 * Department picker for REQ_DEPARTMENT_FROM, replying with ids only.
	 */
	@Override
	public void selectOrg(LightAppNativeRequest req, LightAppNativeResponse resp) {
		JSONObject json = req.getParams();
		if(json == null){
			resp.setSuccess(false);
			resp.setError("解析参数异常");
		}else{
			this.req = req;
			this.resp = resp;
			webview.setAsynLoadUrl(true);
			boolean isMult  = json.optBoolean("isMulti");
			Bundle bundle = new Bundle();
			bundle.putBoolean(NewsWebViewActivity.IS_MULTIPLE_CHOICE, isMult);
			ActivityIntentTools.gotoActivityForResultWithBundle(mAct, DepartmentSelectActivity.class, bundle, REQ_DEPARTMENT_FROM);
		}
	}

	/**
	 * Blank entries are dropped from the blacklist and the whitelist, and each list is passed only
	 * when something remains; the reply uses REQ_DEPARTMENT_FROM_BLACK.
	 */
	@Override
	public void selectDepts(LightAppNativeRequest req,LightAppNativeResponse resp) {
		JSONObject json = req.getParams();
		if (json == null) {
			resp.setSuccess(false);
			resp.setError("解析参数异常");
		} else {
			this.req = req;
			this.resp = resp;
			webview.setAsynLoadUrl(true);
			boolean isMult = json.optBoolean("isMulti");
			JSONArray ja = json.optJSONArray("blacklist");
			ArrayList<String> blacklist = null;
			ArrayList<String> whitelist = null;
			if (ja != null) {
				blacklist = new ArrayList<String>();
				for (int i = 0; i < ja.length(); i++) {
					String value = ja.optString(i);
					if (StringUtils.isStickBlank(value)) continue;
					blacklist.add(value);
				}
			}

			ja = json.optJSONArray("whitelist");
			if (ja != null) {
				whitelist = new ArrayList<String>();
				for (int i = 0; i < ja.length(); i++) {
					String value = ja.optString(i);
					if (StringUtils.isStickBlank(value)) continue;
					whitelist.add(value);
				}
			}
			Bundle bundle = new Bundle();
			bundle.putBoolean(NewsWebViewActivity.IS_MULTIPLE_CHOICE, isMult);
			if (blacklist != null && !blacklist.isEmpty()) {
				bundle.putStringArrayList(EXTRA_BLACKLIST_LIGHT, blacklist);
			}
			if (whitelist != null && !whitelist.isEmpty()) {
				bundle.putStringArrayList(EXTRA_WHITELIST_LIGHT, whitelist);
			}
			ActivityIntentTools.gotoActivityForResultWithBundle(mAct, DepartmentSelectActivity.class, bundle, REQ_DEPARTMENT_FROM_BLACK);
		}
	}

	@Override
	public void selectPersons(LightAppNativeRequest req, LightAppNativeResponse resp) {
		JSONObject json = req.getParams();
		if (json == null) {
			resp.setSuccess(false);
			resp.setError("解析参数异常");
		} else {
			this.req = req;
			this.resp = resp;
			webview.setAsynLoadUrl(true);
			boolean isMult = json.optBoolean("isMulti");
			String pType = json.optString("pType");
			JSONArray ja = json.optJSONArray("blacklist");
			ArrayList<String> blacklist = null;
			ArrayList<String> whitelist = null;
			ArrayList<String> mobiles = null;
			if (ja != null) {
				blacklist = new ArrayList<String>();
				for (int i = 0; i < ja.length(); i++) {
					String value = ja.optString(i);
					if (StringUtils.isStickBlank(value)) continue;
					blacklist.add(value);
				}
			}
			// "selected" takes priority over "whitelist" as the preselected list.
			if(json.optJSONArray("selected") != null){
				ja = json.optJSONArray("selected");
			}else{
				ja = json.optJSONArray("whitelist");
			}

			// Mobiles are used only when that list is missing or empty. With
			// {"selected":[],"mobiles":["1"]} the mobiles are passed and the empty whitelist is
			// not.
			if((ja == null || ja.length()==0) && json.optJSONArray("mobiles") != null){
				JSONArray mobilesArray = json.optJSONArray("mobiles");
				if (mobilesArray != null && mobilesArray.length() > 0) {
					mobiles = new ArrayList<>();
					for (int i = 0; i < mobilesArray.length(); i++) {
						if (StringUtils.isBlank(mobilesArray.optString(i)))continue;
						mobiles.add(mobilesArray.optString(i));
					}
				}
			}
			if (ja != null) {
				whitelist = new ArrayList<String>();
				for (int i = 0; i < ja.length(); i++) {
					String value = ja.optString(i);
					if (StringUtils.isStickBlank(value)) continue;
					whitelist.add(value);
				}
			}
			Bundle bundle = new Bundle();
			bundle.putString("intent_is_from_type_key", "is_from_lightapp");
			bundle.putBoolean(NewsWebViewActivity.IS_MULTIPLE_CHOICE, isMult);
			bundle.putString(NewsWebViewActivity.PTYYE, pType);
			if (blacklist != null && !blacklist.isEmpty()) {
				bundle.putStringArrayList(EXTRA_BLACKLIST_LIGHT, blacklist);
			}
			if (whitelist != null && !whitelist.isEmpty()) {
				bundle.putStringArrayList(EXTRA_WHITELIST_LIGHT, whitelist);
			}
			if (mobiles != null && !mobiles.isEmpty()) {
				bundle.putStringArrayList(EXTRA_MOBILES_LIGHT, mobiles);
			}
			ActivityIntentTools.gotoActivityForResultWithBundle(
					(Activity) mAct,
					PersonContactsSelectActivity.class,
					bundle,
					REQ_SELECTED_FROM_BLACK);
		}
	}


	/**
	 * Same menu as selectPicFile, but it first stores the call so the chosen picture can be
	 * returned.
	 */
	@Override
	public void selectPic(LightAppNativeRequest req,LightAppNativeResponse resp) {
		this.req = req;
		this.resp = resp;
		webview.setAsynLoadUrl(true);

		handler.post(new Runnable() {
			@Override
			public void run() {
				gotoSetPic(1);
			}
		});
	}

	/**
	 * The location picker replies through REQ_LOCATION_FROM_BLACK with an address and coordinates.
	 */
	@Override
	public void getCurrentPosition(LightAppNativeRequest req,LightAppNativeResponse resp) {
		this.req = req;
		this.resp = resp;
		webview.setAsynLoadUrl(true);
		Bundle bundle =new Bundle();
		bundle.putString("come_from","MOBILE_SIGN");
		ActivityIntentTools.gotoActivityForResultWithBundle(mAct,
				SelectLocationActivity.class,
				bundle,
				REQ_LOCATION_FROM_BLACK);

	}

	/**
	 * Replies come from the location callbacks set up by the han handler.
	 */
	@Override
	public void getCurrentLatLon(LightAppNativeRequest req, LightAppNativeResponse resp) {
		this.req = req;
		this.resp = resp;
		webview.setAsynLoadUrl(true);
		initLocation();
	}

	private void initLocation(){

		han.sendEmptyMessage(1);
	}

	/**
	 * Item 0 takes a photo and item 1 picks from the gallery; req_type 1 picks the variants
	 * without cropping. Cancelling the menu clears the web view's file chooser callback.
	 */
	private void gotoSetPic(final int req_type){
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(mAct);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				webview.onReceiveValue(null, null);
			}
		});
		String[] menu = getResources().getStringArray(com.melvenix.client.R.array.picture_action_menu);
		builder.setTitle(com.melvenix.client.R.string.select_picture_action).setItems(menu,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					getPicFromCapture(req_type == 1?REQ_TAKEPHOTO_NOT_CUT:REQ_TAKEPHOTO);
					break;
				case 1:
					getPicFromContent(req_type == 1?REQ_GETPHOTO_NOT_CUT:REQ_GETPHOTO);
					break;
				default:
					break;
				}
			}
		});
		builder.create().show();
	}

	/**
	 * The camera writes into the newly created file, which later request handlers read.
	 */
	private void getPicFromCapture(int req_type) {
		createFilePhoto();
		Utils.openCameraCapture(this, req_type, file);
	}

	private void getPicFromContent(int req_type) {
		Intent intent = Utils.getPicFromSDCard(mAct);
		if (intent != null)
			startActivityForResult(intent, req_type);
	}

	private static final int REQ_PHOTO_FILTER = 10;

	/**
	 * 图片编辑界面
	 *
	 * @param activity
	 * @param originalUrl
	 */
	private void gotoPhotoFilter(Activity activity, String originalUrl) {
		// Passes one image, with its EXIF rotation, to the editor; the edit returns through
		// REQ_PHOTO_FILTER.
		ArrayList<ImageUrl> originalPhotos = new ArrayList<ImageUrl>();
		int rotateDegree = ImageUtils.readPictureDegree(originalUrl);
		ImageUrl imageUrl = new ImageUrl(originalUrl);
		imageUrl.setThumbUrl(originalUrl);
		imageUrl.setRotateDegree(rotateDegree);
		originalPhotos.add(imageUrl);
		Intent intent = new Intent();
		intent.setClass(mAct, PhotoFilterActivity.class);
		intent.putExtra("sl", originalPhotos);
		activity.startActivityForResult(intent, REQ_PHOTO_FILTER);
	}

	/**
	 * file is shared by capture, crop and saveMyBitmap, and each of them reassigns it, so it holds
	 * the path from whichever ran last.
	 */
	private Uri uri = null;
	File file;

	/**
	 * Deletes any leftover file with the generated name and creates an empty one; a failure to
	 * create it is only logged.
	 */
	public void createFilePhoto() {
		file = new File(com.melvenix.android.util.FileUtils.IMAGE_PATH, Utils.getPhotoFileName());
		if (file.exists()) {
			file.delete();
		}
		try {
			file.createNewFile();
		} catch (Exception e) {
			LogUtil.e(TAG, "createFilePhoto:" + e.getMessage());
		}
	}

	/**
	 * 旋转照片并保存
	 *
	 * @param file
	 */
	private void rotatePicAndSave(File file) {
		// Rewrites the JPEG only when the EXIF angle is not a multiple of 360. After a successful
		// write it resets the EXIF angle to 0 so later readers do not rotate it again.
		if (file != null) {
			String imagePath = file.getAbsolutePath();
			int degree = ImageUtils.readPictureDegree(imagePath);
			if (degree % 360 != 0) {
				FileOutputStream outputStream = null;
				Bitmap mBitmap = ImageUtils.getSuitableBigBitmap(mAct, imagePath);
				mBitmap = ImageUtils.rotate(degree, mBitmap);
				try {
					outputStream = new FileOutputStream(file);
					if (mBitmap != null && mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)) {
						ImageUtils.savePictureDegree(imagePath, 0);
					}
					outputStream.flush();
					outputStream.close();
				} catch (OutOfMemoryError oome) {
					oome.printStackTrace();
				} catch (FileNotFoundException fnfe) {
					fnfe.printStackTrace();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
				if (mBitmap != null) {
					mBitmap.recycle();
				}
			}
		}
	}

	/**
	 * Builds the title popup on the UI thread. Items from "items" are type 0 and reply with their
	 * callBackId; built-in entries from "menuList" are type 1 and run refresh, share or
	 * open-in-browser locally.
	 */
	@Override
	public void createPop(final LightAppNativeRequest req,final LightAppNativeResponse resp) {
		JSONObject json = req.getParams();
		webview.setAsynLoadUrl(true);

		if (json == null) {
			resp.setSuccess(false);
			resp.setError("解析参数异常");
			callBackByData(null, req, resp, true);
		} else {
			final String popTitle = json.optString("popTitle");
			final String popTitleCallBackId = json.optString("popTitleCallBackId");

			runOnUiThread(new Runnable(){

				@Override
				public void run() {
					if (getTitleBar().getPopUpBtn() instanceof TextView) {
						// 弹出框要显示的item
						List<StatusPopWindowItem> items = new ArrayList<StatusPopWindowItem>();
						if (json.optJSONArray("items") != null) {
							for (int i = 0; i < json.optJSONArray("items").length(); i++) {
								JSONObject jsonObject = json.optJSONArray("items").optJSONObject(i);
								if (jsonObject == null) {
									continue;
								}
								String imageData = jsonObject.optString("image");
								String callBackId = jsonObject.optString("callBackId");
								String s = "";
								if (!StringUtils.isBlank(jsonObject.optString("text"))) {
									s = jsonObject.optString("text");
								}

								StatusPopWindowItem item = new StatusPopWindowItem();
								item.callBackId = callBackId;

								// title超过6个字符时只显示前6个字符加...
								s = s.length() > POPUPTITLEITEMTITLEMAXNUM ? s.substring(0, POPUPTITLEITEMTITLEMAXNUM) + "..." : s;

								item.mTitle = s;
								if (!StringUtils.isBlank(imageData)) {
									item.mDrawable = new BitmapDrawable(AndroidUtils.Image.bytes2bitmap(Base64.decode(imageData)));
								}
								item.type = 0;

								items.add(item);
							}
						}

						JSONArray menuArray = json.optJSONArray("menuList");

						HashMap<String, String> map = new HashMap<String, String>();
						map.put("refresh", getResources().getString(com.melvenix.client.R.string.webview_refresh));
						map.put("share", getResources().getString(com.melvenix.client.R.string.webview_share));
						map.put("openWithBrowser", getResources().getString(com.melvenix.client.R.string.webview_open_browser));
						if (menuArray != null && menuArray.length() > 0) {
							// The limit counts positions in menuArray, including skipped ones.
							// Each known key is removed after use, so it can appear only once;
							// ["x","refresh","share","openWithBrowser"] yields only refresh and
							// share.
							for (int i = 0; i < menuArray.length() && i < 3; i++) {
								String title = map.get(menuArray.optString(i));

								if (StringUtils.isStickBlank(title)) {
									continue;
								}
								map.remove(menuArray.optString(i));

								StatusPopWindowItem item = new StatusPopWindowItem();
								item.mTitle = title;
								item.type = 1;

								items.add(item);
							}
						}

						// 如果items的数量大于7 那么只显示前7项的数据
						if(!items.isEmpty() && items.size() > POPUPTITLEITEMSMAXNUM){
							// Keeps the first seven items, with custom items ahead of the built-in
							// ones.
							items = items.subList(0, POPUPTITLEITEMSMAXNUM);
						}
						// Titles that contain Chinese are shown as text, where a five-character
						// title becomes four characters plus "..."; any other title shows a more
						// icon instead.
						if (StringUtils.checkChinese(popTitle)) {

							String s = popTitle.length() > POPUPTITLEMAXNUM ? (popTitle.substring(0, POPUPTITLEMAXNUM) + "...") : popTitle;

							((TextView) getTitleBar().getPopUpBtn()).setCompoundDrawables(null, null, null, null);
							((TextView) getTitleBar().getPopUpBtn()).setBackgroundResource(0);
							((TextView) getTitleBar().getPopUpBtn()).setText(s);
							getTitleBar().setPopUpBtnStatus(View.VISIBLE);
						} else {
							if (getTitleBgColor()!=-1) {
								getTitleBar().setPopUpBtnIcon(com.melvenix.client.R.drawable.selector_nav_white_btn_more);
							} else {
								getTitleBar().setPopUpBtnIcon(com.melvenix.client.R.drawable.selector_nav_btn_more);
							}
						}
						getTitleBar().setPopUpBtnStatus(View.VISIBLE);
						getTitleBar().setRightBtnStatus(View.INVISIBLE);
						// A tap reports popTitleCallBackId to the page every time, but shows the
						// popup only when it has items.
						getTitleBar().setTopPopClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								try {
									JSONObject jsonObject = new JSONObject();
									jsonObject.put("callBackId", popTitleCallBackId);
									if(getTitleBar().getPopUpWindow().getListView().getAdapter().getCount() > 0){
										getTitleBar().getPopUpWindow().showwindow(getTitleBar().getPopUpBtn());
									}
									callBackByData(jsonObject, req, resp,false);
								} catch (JSONException e) {
									e.printStackTrace();
									callBackByData(null, req, resp,false);

								}
							}
						});

						if (items.isEmpty()) {
							getTitleBar().getPopUpWindow().clearItem();
						} else {
							getTitleBar().getPopUpWindow().setItem(NewsWebViewActivity.this,items,
									new StatusPopUpWindow.StatusPopUpWindowItemClickListener<StatusPopWindowItem>() {
										@Override
										public void onitemclick(StatusPopWindowItem item) {
											try {
												getTitleBar().getPopUpWindow().dismiss();
												JSONObject jsonObject = new JSONObject();
												if (item.type == 0) {
													jsonObject.put("callBackId", item.callBackId);
													callBackByData(jsonObject, req, resp,false);
												} else {
													// Built-in items are recognised by comparing their
													// titles with the same resource strings used to
													// create them.
													if (getResources().getString(com.melvenix.client.R.string.webview_refresh).equals(item.mTitle)) {
														webview.reload();
													} else if (getResources().getString(com.melvenix.client.R.string.webview_share).equals(item.mTitle)) {
														showShareOtherDialog(recMsg, group);
													} else if (getResources().getString(com.melvenix.client.R.string.webview_open_browser).equals(item.mTitle)) {
														openBrowser();
													}
												}
											} catch (JSONException e) {
												callBackByData(null, req, resp,false);
											}
										}
									});
						}
					}
				}});
		}
	}

	/**
	 * UNINSTALL_APP shows the install prompt, and confirming opens appInfo.url. Message 20 comes
	 * from MyAsyncTask after a QR code is found: it appends the QR item and shows the dialog,
	 * including when isCanShare had kept it hidden.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == UNINSTALL_APP) {
				final AppInfo appInfo = (AppInfo) msg.obj;
				DialogFactory.showAlert(NewsWebViewActivity.this,
						getResources().getString(com.melvenix.client.R.string.install_app_tip, appInfo.appName),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
								AndroidUtils.startBrowser(NewsWebViewActivity.this, appInfo.url);
								overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												int which) {
								dialog.dismiss();
							}
						});
			}
			if(msg.what == 20){
				if(isQR){
					adapter.add(AndroidUtils.s(com.melvenix.client.R.string.btn_dialog_qrcode));
				}
				mCustomDialog.show();
				adapter.notifyDataSetChanged();
			}
		}
		};
	@Override
	public void getLocation(LightAppNativeRequest req, LightAppNativeResponse resp) {

	}
	
	@Override
	public void selectLocation(LightAppNativeRequest req, LightAppNativeResponse resp) {
		
	}

	/**
	 * Hides the popup and its button on the UI thread and sends no reply.
	 */
	@Override
	public void closePop(LightAppNativeRequest req,
			LightAppNativeResponse resp) {
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				getTitleBar().getPopUpWindow().dismiss();
				getTitleBar().setPopUpBtnStatus(View.GONE);
			}});
	}

	@Override
	public void getPersonDepartment(LightAppNativeRequest req,
			LightAppNativeResponse resp) {

	}

	/**
	 * Queries the admin openIds for the current network. Results are ignored once the activity is
	 * finishing, and blank ids or errors are reported as failures.
	 */
	@Override
	public void getAdminOpenId(final LightAppNativeRequest req,
			final LightAppNativeResponse resp) {
		GetAdminOpenIdRequest getAdminOpenIdRequest = new GetAdminOpenIdRequest();
		getAdminOpenIdRequest.eid = UserPrefs.getNetworkId();
		webview.setAsynLoadUrl(true);
		NetInterface.doSimpleHttpRemoter(getAdminOpenIdRequest,
				new GetAdminOpenIdResponse(), new AsynCallback<Response>() {
					@SuppressWarnings("deprecation")
					@Override
					public void callback(Response r) {

						try {
							if (!ActivityUtils.isActivityFinishing(mAct)) {
								if (!r.isOk()) {
									resp.setSuccess(false);
									resp.setError("获取数据失败");
									callBackByData(null, req, resp, true);
								} else {
									GetAdminOpenIdResponse response = (GetAdminOpenIdResponse) r;
									if (StringUtils.isStickBlank(response.adminOpenIds)) {
										resp.setSuccess(false);
										resp.setError("未能获取管理员信息");
										callBackByData(null, req, resp, true);
									} else {
										JSONObject jsonObject = new JSONObject();
										jsonObject.put("adminOpenIds", response.adminOpenIds);
										callBackByData(jsonObject, req, resp,false);
									}
								}
								
							}
							
						} catch (Exception e) {
							resp.setSuccess(false);
							resp.setError("解析参数异常");
							callBackByData(null, req, resp, true);
						}
					}
				});
	}

	/**
	 * With no params the bar is shown. Params that lack "isShow" read as false and hide the bar,
	 * along with its system status background.
	 */
	@Override
	public void setWebViewTitleBar(final LightAppNativeRequest req,
			final LightAppNativeResponse resp) {
		JSONObject json = req.getParams();
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				boolean isShow = true;

				if (json != null) {
					isShow = json.optBoolean("isShow");
				}

				if (isShow) {
					getTitleBar().setVisibility(View.VISIBLE);
					initSystemStatusBg();
				} else {
					getTitleBar().clearSystemStatusBg(NewsWebViewActivity.this);
					getTitleBar().setVisibility(View.GONE);
				}}});
	}

	/**
	 * Stores the call in the inherited back fields and marks custom back handling when req is
	 * present; the left button is relabelled close and finishes the page.
	 */
	@Override
	public void defback(final LightAppNativeRequest req,
			final LightAppNativeResponse resp) {
		backReq = req ;
		backResp = resp ;
		if(req!=null){
			isBackDefined =true;
		}
		webview.setAsynLoadUrl(true);
		
		runOnUiThread(new Runnable(){

			@Override
			public void run() {
				getTitleBar().setLeftBtnText(com.melvenix.client.R.string.close);
				getTitleBar().setTopLeftClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});}});
	}

	@Override
	public void setDepartmentHeader(LightAppNativeRequest req,
			LightAppNativeResponse resp) {

	}

	/**
	 * Needs a non-empty "urls" array and a "current" value, and each failure gets its own error.
	 * Empty URLs are skipped. Extensions are matched in lower case only: jpg and png map to
	 * image/jpg, gif to image/gif, anything else to "".
	 */
	@Override
	public void previewImage(LightAppNativeRequest req,
							 LightAppNativeResponse resp) {
		webview.setAsynLoadUrl(true);
		JSONObject jsonObject = req.getParams();
		if(jsonObject == null){
			resp.setSuccess(false);
			resp.setError("解析参数异常");
			resp.setErrorCode(-1);
			callBackByData(null, req, resp, true);
		}else if(!jsonObject.has("urls")){
			resp.setSuccess(false);
			resp.setError("解析参数异常,没有图片urls");
			resp.setErrorCode(-1);
			callBackByData(null, req, resp, true);
		}else {
			JSONArray jsonArray = jsonObject.optJSONArray("urls");
			if(jsonArray == null || jsonArray.length() == 0){
				resp.setSuccess(false);
				resp.setError("解析参数异常,图片urls格式错误");
				resp.setErrorCode(-1);
				callBackByData(null, req, resp, true);
			}else{
				String currentPath = jsonObject.optString("current",null);
				if(currentPath == null){
					resp.setSuccess(false);
					resp.setError("解析参数异常,current为空");
					resp.setErrorCode(-1);
					callBackByData(null, req, resp, true);
				}else {
					ArrayList<Picture> list = new ArrayList<>(1);
					for(int i =0; i<jsonArray.length();i++){
						if(TextUtils.isEmpty(jsonArray.optString(i)))continue;
						String path = jsonArray.optString(i);
						Picture image  = new Picture();
						image.bmiddle_pic = path;
						String suffix = com.melvenix.android.util.FileUtils.getExtensionName(path);
						if(suffix.equals("jpg") || suffix.equals("png")){
							image.contentType = "image/jpg";
						}else if(suffix.equals("gif")) {
							image.contentType = "image/gif";
						}else{
							image.contentType = "";
						}
						list.add(image);
					}
					// Opens at the index of current and falls back to 0 when it is not among the
					// URLs.
					int position = 0;
					for(int i = 0; i<list.size();i++){
						if(currentPath.equals(list.get(i).bmiddle_pic)){
							position = i;
							break;
						}
					}
					boolean showMoreOperation = jsonObject.optBoolean("showMoreOperation", true);
					boolean showIndex = jsonObject.optBoolean("showIndex", true);
					Bundle bundle = new Bundle();
					bundle.putInt("click_positon", position);
					bundle.putSerializable("pictures", list);
					bundle.putBoolean("extra_buttons", showMoreOperation);
					bundle.putBoolean("extra_index", showIndex);
					ActivityIntentTools.gotoActivityNotFinishWithBundle(this, MultiImagesFrameActivity.class, bundle);

				}
			}
		}

	}

	/**
	 * Loads the cached message by msgId and returns its Gson serialisation as JSON; errors are
	 * only logged.
	 */
	@Override
	public void getMessageByMsgId(LightAppNativeRequest req,
								  LightAppNativeResponse resp) {
		JSONObject jsonObject = req.getParams();
		if(jsonObject == null){
			resp.setSuccess(false);
			resp.setError("解析参数异常");
			resp.setErrorCode(-1);
			callBackByData(null, req, resp, true);
		}else if(!jsonObject.has("msgId")){
			resp.setSuccess(false);
			resp.setError("解析参数异常,缺少参数msgId!");
			resp.setErrorCode(-1);
			callBackByData(null, req, resp, true);
		}else {
			try {
				String msgId=jsonObject.optString("msgId");
                RecMessageItem recMessageItem=MsgCacheItem.loadMsg(msgId);
                String jsonStr=new Gson().toJson(recMessageItem);
				callBackByData(new JSONObject(jsonStr),req,resp,true);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Decodes on a worker thread; onPostExecute runs on the main thread and hands a found code to
	 * the handler as message 20.
	 */
	public class MyAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			if(isQR){
				handler.sendEmptyMessage(20);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			decodeImage(params[0]);
			return null;
		}
	}

	/**
	 * Fetches the bitmap and runs the QR decoder on it; a missing code leaves result null and isQR
	 * false.
	 */
	private boolean decodeImage(String sUrl) {
		result = DecodeImage.handleQRCodeFormBitmap(getBitmap(sUrl));
		if(result == null){
			isQR = false;
		}else {
			isQR = true;
		}
		return isQR;
	}

	/**
	 * Only HTTP 200 produces a bitmap, with a 5-second connect timeout. Data URIs and other
	 * failures throw and return null. Each fetched image is also saved as "code.jpg".
	 */
	public Bitmap getBitmap(String sUrl) {

		try {
			URL url = new URL(sUrl);

			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == 200) {
				InputStream inputStream = conn.getInputStream();
				Bitmap bitmap = BitmapFactory.decodeStream(inputStream);

				saveMyBitmap(bitmap, "code");

				return bitmap;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Writes the bitmap as quality-100 JPEG to the external storage root under bitName plus
	 * ".jpg", and reassigns the shared file field.
	 */
	public void saveMyBitmap(Bitmap mBitmap, String bitName) {

		file = new File(
				Environment.getExternalStorageDirectory() + "/" + bitName
						+ ".jpg");
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * A new adapter for every dialog; the save item is added only when sharing is allowed, which
	 * shifts the later QR item to position 0.
	 */
	private void initAdapter() {
		adapter = new ArrayAdapter<String>(this, com.melvenix.client.R.layout.item_dialog);
		if(isCanShare)
			adapter.add(AndroidUtils.s(com.melvenix.client.R.string.webview_save_image));

	}

	/**
	 * Positions follow the adapter order. With sharing, 0 saves and 1 runs the QR action; without
	 * it, 0 runs the QR action. The dialog opens at once only when sharing is allowed.
	 */
	private void showDialog() {
		initAdapter();
		mCustomDialog = new CustomDialog(this) {
			@Override
			public void initViews() {
				ListView mListView = (ListView) findViewById(com.melvenix.client.R.id.lv_dialog);
				mListView.setAdapter(adapter);
				mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {
						if(isCanShare){
							switch (position) {
								case 0:
									downloadImage(imageUrl);
									closeDialog();
									break;
								case 1:
									goIntent();
									closeDialog();
									break;
								case 2:
									closeDialog();
									break;
								default:
									break;
							}
						}else{
							switch (position) {
								case 0:
									goIntent();
									closeDialog();
									break;
								case 1:
									closeDialog();
									break;
								default:
									break;
							}
						}
					}
				});
			}
		};
		if(isCanShare)
			mCustomDialog.show();
	}

	/**
	 * Uses the decoded QR text from result, so it relies on decodeImage having found a code.
	 */
	public void goIntent() {
		handleDecode(result.toString());
	}

	/**
	 * Public-account URLs send their ticket to the server. Light-app URLs that carry lightappid
	 * open that app and close this page, and other URLs open in a new instance of this activity.
	 * With isFromType left null, non-URL text goes to showOtherTypeDialog.
	 */
	public void handleDecode(String resultString){
		String isFromType = null;
		if (!StringUtils.isBlank(resultString)) {
			if(resultString.startsWith("http://") && resultString.contains("pubacc")){
				String ticket = resultString.substring(resultString.lastIndexOf("ticket=")+7, resultString.length());
				if(!StringUtils.isBlank(ticket)){
					new Thread(new Runnable() {
						@Override
						public void run() {
							String result = sendScanResultToServer(ticket);
							try {
								JSONObject jsonObject = new JSONObject(result);
								boolean success = jsonObject.optBoolean("success");
								if(success){
									String pubaccId = jsonObject.optString("pid");
									// This runs on a plain thread, so a Looper is prepared before
									// the public-account lookup and then run.
									Looper.prepare();
									AppOperationsUtil.getPublicById(NewsWebViewActivity.this, pubaccId, 3, null);
									Looper.loop();
								}else{
									if(!StringUtils.isBlank(jsonObject.optString("msg"))) {
										com.dornemex.eas.eclite.ui.utils.T.showShort(NewsWebViewActivity.this,jsonObject.optString("msg"));
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}).start();
				}
			}else if (resultString.startsWith("http://") || resultString.startsWith("https://") || resultString.startsWith("www.")) {
				String yzjfuntion = Uri.parse(resultString).getQueryParameter("yzjfuntion");
				if (!StringUtils.isStickBlank(yzjfuntion)&& "lightapp".equals(yzjfuntion)) {
					String appId = Uri.parse(resultString).getQueryParameter("lightappid");
					if(!StringUtils.isStickBlank(appId)){
						LightAppJump.gotoLightAppWithAppId(this, appId,resultString);
						finish();
					}else{
						gotoNewsWebActivity(resultString);
					}
				} else {
					if (!StringUtils.isStickBlank(isFromType) && "is_from_lightapp".equals(isFromType)) {
						gotoForResultWebActivity(resultString);
					} else {
						gotoNewsWebActivity(resultString);
					}
				}
			}
			else {
				if (!StringUtils.isStickBlank(isFromType) && "is_from_lightapp".equals(isFromType)) {
					gotoForResultWebActivity(resultString);
				} else {
					showOtherTypeDialog(resultString);
				}
			}
		}
	}


	/**
	 * 跳转WebViewActivity
	 *
	 * @param text
	 */
	private void gotoNewsWebActivity(String text) {
		Intent intent = new Intent(this, NewsWebViewActivity.class);
		intent.putExtra(NewsWebViewActivity.EXTRA_WEBVIEWURL, text);
		startActivity(intent);
	}


	/**
	 * 返回扫描结果并关闭页面
	 *
	 * @param text
	 */
	private void gotoForResultWebActivity(String text) {
		Intent intent = new Intent();
		intent.putExtra(QRCODE_STRING_DATA, text);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**
	 * Both buttons and cancelling reset the scanner, and "copy" also puts the text on the
	 * clipboard.
	 */
	private void showOtherTypeDialog(final String result) {
		Dialog dialog = DialogFactory.showMyDialogNormal(NewsWebViewActivity.this
				, "扫描到以下内容", result, "确定", new MyDialogBase.onBtnClickListener() {
					@Override
					public void onBtnClick(View view) {
						resetScan();
					}
				}, "复制", new MyDialogBase.onBtnClickListener() {
					@Override
					public void onBtnClick(View view) {
						ActivityUtils.copyText(NewsWebViewActivity.this, result);
						resetScan();
					}
				}, true, true);
		if(dialog != null) {
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					resetScan();
				}
			});
		}
	}

	private void resetScan() {
		//从本地图片扫描则无执行resetScan方法
		if (!isFromScanLocalImage && CameraManager.get() != null) {
			CameraManager.get().resetScan();
		}
	}

	/**
	 * Posts the ticket as a form to the open endpoint's "/pubacc/pubqrcode" and joins the body
	 * lines without newlines. A non-200 status or an error yields "", and only a blank ticket
	 * yields null.
	 */
	private String sendScanResultToServer(String ticket) {
		String pubaccInfo = "";
		InputStream is = null;
		if (!StringUtils.isBlank(ticket)) {
			HttpClient httpClient = HttpRemoter.getEMPServerRemoter().getHttpClient();
			try {
				URI uri = new URI(ShellContextParamsModule.getInstance().getOpenEndPoint() + "/pubacc/pubqrcode");
				HttpPost httpPost = new HttpPost(uri);
				List<NameValuePair> valuePairs = new LinkedList<NameValuePair>();
				valuePairs.add(new BasicNameValuePair("ticket", ticket));
				httpPost.setEntity(new UrlEncodedFormEntity(valuePairs, "UTF_8"));
				HttpResponse response = httpClient.execute(httpPost);
				if (response.getStatusLine().getStatusCode() == 200) {
					is = response.getEntity().getContent();
				}
				BufferedReader reader = null;
				try {
					reader = new BufferedReader(new InputStreamReader(is));
					String line;
					StringBuilder builder = new StringBuilder();
					while ((line = reader.readLine()) != null) {
						builder.append(line);
					}
					pubaccInfo = builder.toString();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (reader != null) {
						reader.close();
					}
				}
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

		} else {
			pubaccInfo = null;
		}

		return pubaccInfo;
	}

	/**
	 * Request code of the share-to-group screen, handled before all others in onActivityResult.
	 */
	private int REQ_PERSON_ALL = 121;

	// 收到轻应用分享广播时关闭页面
	private BroadcastReceiver myBroadcastReceiver =new  BroadcastReceiver() {

		// Other actions, such as the connectivity change it is also registered for, are ignored;
		// the share broadcast closes the page unless it is already finishing.
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("light_app_share")){
				if (!isFinishing()) {
					finish();
				}
			}

		}
	};

}
