/*
 * Shows a confirmation dialog for content that another app or a web page hands in, previews it
 * according to its share type, and sends it to a chat when the user taps send. Input comes from
 * intent extras, and blank values are filled from the intent URI's query parameters. On send, the
 * activity first creates a group if person ids were supplied and no group exists yet. It then
 * sends the share message, sends any typed comment as a separate text message, and opens the
 * success screen. The send methods share mutable fields such as groupId, msgItem, img, logoFile
 * and share_edit_text, and the progress dialog is shown on send and dismissed on every outcome.
 */
package com.dornemex.eas.eclite.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDNormalUrlPostPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.task.TaskBusinessPacket;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.CreateGroupRequest;
import com.dornemex.eas.eclite.message.CreateGroupResponse;
import com.dornemex.eas.eclite.message.MessageUtils;
import com.dornemex.eas.eclite.message.SendRequest;
import com.dornemex.eas.eclite.message.SendResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.MessageAttach;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.dornemex.eas.eclite.model.ShareConstants;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.support.net.NetInterface;
import com.dornemex.eas.eclite.support.net.Response;
import com.dornemex.eas.eclite.ui.async.AsynCallback;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;
import com.dornemex.eas.eclite.ui.utils.Base64;
import com.dornemex.eas.eclite.ui.utils.LogUtil;
import com.dornemex.eas.eclite.ui.utils.MD5;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.eas.eclite.ui.utils.T;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享消息类
 */
public class DialogShareChoiceActivity extends Activity {
	private TextView share_title;
	private TextView share_content;
	private TextView share_app_name;
	private ImageView share_img;
	private EditText share_edit;
	private Button share_cancel;
	private Button share_send;
	/**
	 * Decoded bytes of imageData for image shares or of thumbData for news and light-app previews;
	 * sendMessageImage takes msgLen from its length.
	 */
	private byte[] img;
	/**
	 * Refers to the activity itself inside anonymous callbacks, where this would refer to the
	 * callback object.
	 */
	private Activity that = this;
	ProgressDialog dialog;
	/**
	 * Replaced by every send method, so it holds whichever message was built last; insertData
	 * converts that current item.
	 */
	private SendMessageItem msgItem;
	/**
	 * Stays null until remoteCreateGroup succeeds; sendMessage creates a group only while this is
	 * null.
	 */
	private Group group = null;
	/**
	 * When non-null at the first send, these person ids are used to create a group before anything
	 * is shared.
	 */
	private String[] mPersonId = null;

	private String type;// 分享类型
	private String appid;
	private String lightAppId;// 轻应用appid
	private String appName;
	private String title;
	private String content;
	private String thumbData; // base64,图片缩略图
	private String webpageUrl;// link
	private String text;
	private String imageData;// base64,原图

	private String cellContent; // URL是否有替换参数
	private String callbackUrl; // URL指定服务端地址

	private ImageView share_img_data;
	private View share_rl_3;
	private TextView come_from_app_name;

	private Bundle bundle;
	private String groupId;
	/**
	 * Captured when send is tapped; when it is not blank, a second text message carrying it
	 * follows the share.
	 */
	private String share_edit_text;
	private String userId;
	private String theme;// 会话界面上的主题
	/**
	 * Read only from the extras bundle and copied into the news message JSON.
	 */
	private String unreadMonitor;

	private Uri uri = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(com.melvenix.client.R.layout.share_dialog_choice);

		// initCon may already call finish() for a blank text or image share; the progress dialog
		// is still created afterwards.
		initCon();
		dialog = DialogFactory.getProgressDlg(this,
				AndroidUtils.s(R.string.gzit_loading_dialog_content));
	}

	/**
	 * 初始化
	 */
	private void initCon() {
		share_title = (TextView) findViewById(R.id.share_title);
		share_content = (TextView) findViewById(R.id.share_content);
		share_app_name = (TextView) findViewById(com.melvenix.client.R.id.share_app_name);
		share_img = (ImageView) findViewById(com.melvenix.client.R.id.share_img);
		share_edit = (EditText) findViewById(com.melvenix.client.R.id.share_edit);
		share_cancel = (Button) findViewById(com.melvenix.client.R.id.share_cancel);
		share_send = (Button) findViewById(com.melvenix.client.R.id.share_send);
		share_rl_3 = findViewById(com.melvenix.client.R.id.share_rl_3);

		share_img_data = (ImageView) findViewById(com.melvenix.client.R.id.share_img_data);

		come_from_app_name = (TextView) findViewById(com.melvenix.client.R.id.come_from_app_name);

		// initIntentDatas reads the same extra keys again and adds theme, unreadMonitor and the
		// URI fallbacks, so these values are replaced by its results.
		bundle = this.getIntent().getExtras();
		type = getIntent().getStringExtra("shareType");
		appid = getIntent().getStringExtra("appId");
		appName = getIntent().getStringExtra("appName");
		title = getIntent().getStringExtra("title");
		content = getIntent().getStringExtra("content");
		thumbData = getIntent().getStringExtra("thumbData");
		webpageUrl = getIntent().getStringExtra("webpageUrl");
		text = getIntent().getStringExtra("text");
		imageData = getIntent().getStringExtra("imageData");
		cellContent = getIntent().getStringExtra("cellContent");
		callbackUrl = getIntent().getStringExtra("callbackUrl");
		lightAppId = getIntent().getStringExtra("lightAppId");
		userId = getIntent().getStringExtra("userId");
		groupId = getIntent().getStringExtra("groupId");

		if (bundle != null) {
			mPersonId = bundle.getStringArray("personIdArray");
		}
		// 处理关于信通分享
		initIntentDatas(getIntent());

		// 如果是轻应用的分享，无任何需求，去掉评论下的输入框，给予空间给图片
		if (ShareConstants.ShareTypes.LIGHT_APP.value().equals(type)) {
			// Light-app shares hide the comment input row.
			findViewById(com.melvenix.client.R.id.share_edit_lay).setVisibility(View.GONE);
		}

		// Without an explicit groupId, the cached single-chat group for userId is used; if that is
		// also blank, a send response or group creation may fill it later.
		if (StringUtils.isBlank(groupId)) {
			groupId = Cache.getSingleGroupid(userId);
		}
		// A type matching none of these branches keeps the default layout, and sendMessage then
		// sends nothing for it.
		if (ShareConstants.ShareTypes.NEWS.value().equals(type)
				|| ShareConstants.ShareTypes.LIGHT_APP.value().equals(type)) {
			ShareType3();
		} else if (ShareConstants.ShareTypes.TEXT.value().equals(type)) {
			ShareType1();
		} else if (ShareConstants.ShareTypes.IMAGE.value().equals(type)) {
			ShareType2();
		}

		share_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		share_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The comment is read on the UI thread at click time, before any worker thread
				// uses it.
				share_edit_text = share_edit.getText().toString();
				dialog.show();
				// true allows the one-time group creation from mPersonId.
				sendMessage(true);
			}
		});

	}

	/**
	 * 关于信通分享处理Intent：先读取extras，再用Uri的查询参数补齐空缺的值
	 * 
	 * @param intent
	 */
	private void initIntentDatas(Intent intent) {
		// Extras take priority; a URI value is used only for a field that is still blank
		// afterwards, e.g. extras title "A" with query title=B keeps "A".
		if (intent != null) {
			bundle = intent.getExtras();
			if (bundle != null) {
				type = bundle.getString("shareType");
				appid = bundle.getString("appId");
				appName = bundle.getString("appName");
				title = bundle.getString("title");
				content = bundle.getString("content");
				thumbData = bundle.getString("thumbData");
				webpageUrl = bundle.getString("webpageUrl");
				text = bundle.getString("text");
				imageData = bundle.getString("imageData");
				cellContent = bundle.getString("cellContent");
				callbackUrl = bundle.getString("callbackUrl");
				lightAppId = bundle.getString("lightAppId");
				userId = bundle.getString("userId");
				groupId = bundle.getString("groupId");
				mPersonId = bundle.getStringArray("personIdArray");
				theme = bundle.getString("theme");
				unreadMonitor = bundle.getString("unreadMonitor");
			}

			// Only seven fields have URI fallbacks; ids, image data and callbackUrl come from
			// extras alone.
			uri = intent.getData();
			if (uri != null) {
				if (StringUtils.isStickBlank(type)) {
					type = uri.getQueryParameter("shareType");// H5分享的类型
				}
				if (StringUtils.isStickBlank(appid)) {
					appid = uri.getQueryParameter("appId");// 公共账号的ID值
				}
				if (StringUtils.isStickBlank(appName)) {
					appName = uri.getQueryParameter("appName");// 公共账号的名称
				}
				if (StringUtils.isStickBlank(title)) {
					title = uri.getQueryParameter("title");// H5分享的标题
				}
				if (StringUtils.isStickBlank(content)) {
					content = uri.getQueryParameter("content");// H5分享的描述文字
				}
				if (StringUtils.isStickBlank(thumbData)) {
					thumbData = uri.getQueryParameter("thumbData");// H5分享的图片
				}
				if (StringUtils.isStickBlank(webpageUrl)) {
					webpageUrl = uri.getQueryParameter("webpageUrl");// H5分享的链接
				}
			}
		}
	}

	/**
	 * Text share: blank text shows an error toast and closes; otherwise it shows the text on up to
	 * four lines with a source-app label, falling back to the unknown-app string when appName is
	 * blank.
	 */
	public void ShareType1() {
		if (StringUtils.isBlank(text)) {
			AndroidUtils.toastShort("error:text is null");
			finish();
		} else {
			share_rl_3.setVisibility(View.GONE);
			share_title.setText(text);
			share_title.setSingleLine(false);
			share_title.setMaxLines(4);
			come_from_app_name.setVisibility(View.VISIBLE);
			come_from_app_name
					.setText(StringUtils.isBlank(appName) ? getResources()
							.getString(com.melvenix.client.R.string.from_app_unknow) : getResources()
							.getString(com.melvenix.client.R.string.from_app_who, appName));
		}
	}

	/**
	 * Image share: decodes the base64 imageData into img, previews it, and writes the bytes to the
	 * app-logo cache directory on a background thread so that sendMessageImage can upload the
	 * file.
	 */
	public void ShareType2() {
		if (StringUtils.isBlank(imageData)) {
			AndroidUtils.toastShort("error:imageData is null");
			finish();
		} else {
			share_rl_3.setVisibility(View.GONE);
			share_title.setVisibility(View.GONE);
			share_img_data.setVisibility(View.VISIBLE);
			come_from_app_name.setVisibility(View.VISIBLE);
			img = Base64.decode(imageData);
			ImageUitls.ImageStatus status = ImageUitls.ImageStatus.IMAGEDATA;
			// MD5 of the base64 text, so the same image data maps to the same cache file name;
			// insertData also uses it as the attachment picUrl.
			img_name = MD5.toMD5(imageData);
			
			Bitmap bm;
			try {
				bm = ImageUitls.getNewBitmap(status, this,
							AndroidUtils.Image.bytes2bitmap(img));
				// If the adjusted bitmap comes back null, the raw decoded bitmap is shown instead;
				// decode failures are only printed.
				share_img_data.setImageBitmap(bm != null ? bm
						: AndroidUtils.Image.bytes2bitmap(img));
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			come_from_app_name
					.setText(StringUtils.isBlank(appName) ? getResources()
							.getString(com.melvenix.client.R.string.from_app_unknow) : getResources()
							.getString(com.melvenix.client.R.string.from_app_who, appName));
			// logoFile is assigned inside this thread, and sendMessageImage uploads only when it
			// is non-null.
			new Thread(new Runnable() {

				@Override
				public void run() {
					Looper.prepare();
					try {
						logoFile = new File(ImageUitls.Cache.cachePathAppLogo
								+ img_name);
						FileUtils.writeByteArrayToFile(logoFile, img);
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}).start();
		}
	}

	/**
	 * News and light-app preview: a non-blank text replaces the title, and the thumbnail is
	 * decoded only when thumbData is present, with failures just printed.
	 */
	public void ShareType3() {
		share_title.setText(title);

		if (!StringUtils.isBlank(text)) {// 当另一个客户端用text分享时的兼容处理。
			share_title.setText(text);
		}
		share_app_name
				.setText(StringUtils.isBlank(appName) ? getResources().getString(
						com.melvenix.client.R.string.from_app_unknow) : getResources().getString(
						com.melvenix.client.R.string.from_app_who, appName));
		share_content.setText(content);

		if (!StringUtils.isBlank(thumbData)) {
			try {
				img = Base64.decode(thumbData);
				ImageUitls.ImageStatus status = ImageUitls.ImageStatus.THUMBDATA;
				share_img.setImageBitmap(AndroidUtils.Image.bytes2bitmap(img));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Set by ShareType2 and read by sendMessageImage and insertData; null for share types other
	 * than image.
	 */
	private String img_name;
	private File logoFile;

	/**
	 * 发送图片消息
	 */
	public void sendMessageImage() {
		// Builds an image message whose temporary id is also its content, then on a worker thread
		// encrypts the cached logo file into a temp file and uploads it. Success sends the
		// comment, if any, and navigates; failure dismisses the dialog and shows a toast.
		msgItem = new SendMessageItem();
		// Nanosecond clock as text, e.g. "123456789012", serves as a local temporary message id.
		String tmpMsgId = System.nanoTime() + "";
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("appId", appid);
			msgItem.msgId = tmpMsgId;
			msgItem.groupId = groupId;
			msgItem.toUserId = userId;
			// Byte count of the decoded image, not of the base64 string; 4 base64 characters
			// decode to 3 bytes.
			msgItem.msgLen = img.length;
			msgItem.msgType = 4;
			msgItem.content = tmpMsgId;
			msgItem.param = jsonObject.toString();

			Thread thread = new Thread(new Runnable() {

				@Override
				public void run() {
					Looper.prepare();
					// When logoFile is null no upload happens, and the outcome depends on this
					// fresh response object's state.
					SendResponse resp = new SendResponse();

					if (logoFile != null) {
						File mEncryFile = null;
						FileInputStream fin = null;
						FileOutputStream fout = null;
						try {
							// Both streams are closed in finally whether or not encryption throws.
							mEncryFile = File.createTempFile("pic_", "xttmp");
							fin = new FileInputStream(logoFile);
							fout = new FileOutputStream(mEncryFile);
							MessageUtils.encrypt(fin, fout);
						} catch (Exception e) {
							LogUtil.i("sendImage", e.getMessage(), e);
						} finally {
							IOUtils.closeQuietly(fin);
							IOUtils.closeQuietly(fout);
						}

						resp = MessageUtils.sendFileToServer(msgItem, mEncryFile);
						mEncryFile.delete(); // 加密用的临时文件，发送完之后就删除
					}

					if (resp.isOk()) {
						if (logoFile != null) {
							logoFile.delete();
						}
						if (!StringUtils.isBlank(share_edit_text)) {
							// Runs as a blocking call on this worker thread; navigation happens
							// only when the comment send also succeeds.
							boolean isOk = sendMessageNoThread();
							if (isOk) {
								gotoDialogShareActivity();
							}
						} else {
							gotoDialogShareActivity();
						}
						resp.setSourceMsg(msgItem);
					} else {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						// Posting through a view runs the toast on the UI thread, since this code
						// is on a worker thread.
						share_title.post(new Runnable() {

							@Override
							public void run() {
								AndroidUtils.toastShort(getResources()
										.getString(com.melvenix.client.R.string.share_failed));
							}
						});
					}
				}
			});
			thread.start();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a news or light-app card. For light apps, data is appended to webpageUrl as query
	 * text, e.g. "page?x=1" becomes "page?x=1&a=b", "page?" becomes "page?a=b", and "page" with
	 * empty data becomes "page?".
	 */
	public void sendMessageNews(String data) {

		SendResponse resp = new SendResponse();
		SendRequest req = new SendRequest();

		msgItem = new SendMessageItem();
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("title", title);
			jsonObject.put("thumbData", thumbData);
			if (ShareConstants.ShareTypes.LIGHT_APP.value().equals(type)) {

				jsonObject.put("pubAccId", appid);
				String url = webpageUrl;
				if (url.contains("?")) {
					if (url.endsWith("?")) {
						url += data;
					} else {
						url = url + "&" + data;
					}
				} else {
					url = url + "?" + data;
				}
				jsonObject.put("webpageUrl", url);
				// Light-app cards carry cellContent rather than content, and appid under both
				// pubAccId and appId.
				jsonObject.put("content", cellContent);
				jsonObject.put("appId", appid);
				jsonObject.put("lightAppId", lightAppId);
			} else {
				jsonObject.put("appId", appid);
				jsonObject.put("webpageUrl", webpageUrl);
				jsonObject.put("content", content);
			}
			
			jsonObject.put("unreadMonitor", unreadMonitor);
			
			msgItem.msgType = 7;
			msgItem.content = title;
			msgItem.groupId = groupId;
			msgItem.toUserId = userId;
			msgItem.param = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		req.setMessage(msgItem);

		// Asynchronous send; the callback decides between sending the comment, navigating, or
		// reporting failure.
		NetInterface.doHttpRemote(this, req, resp, new AsynCallback<Response>() {

			@Override
			public void callback(Response r) {
				if (r.isOk()) {
					SendResponse rep = (SendResponse) r;
					// Without a known group, the server-assigned group id is kept and cached as a
					// Group holding only that id, so later sends reuse it.
					if (groupId == null) {
						groupId = rep.getGroupId();
						Group group = new Group();
						group.groupId = groupId;
						Cache.cacheGroup(group);
					}
					if (!StringUtils.isBlank(share_edit_text)) {
						// sendMessageText navigates from its own callback once the comment is
						// delivered.
						sendMessageText();
					} else {
						if (ShareConstants.ShareTypes.LIGHT_APP.value().equals(
								type)) {
							// This broadcast is sent only for light-app shares without a comment.
							that.sendBroadcast(new Intent("light_app_share_chat"));
						}
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
						gotoDialogShareActivity();
					}
				} else {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
					AndroidUtils.toastShort(getResources().getString(
							com.melvenix.client.R.string.share_failed));
				}
			}
		}, true);
		resp.setSourceMsg(msgItem);
	}

	/**
	 * Sends the shared text as a plain text message using a blocking call on a worker thread; an
	 * empty text sends nothing and leaves the dialog showing.
	 */
	public void sendMessageShareText() {
		msgItem = new SendMessageItem();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("appId", appid);
			msgItem.msgType = 2;
			msgItem.groupId = groupId;
			msgItem.toUserId = userId;
			msgItem.param = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				SendResponse resp = new SendResponse();
				SendRequest req = new SendRequest();
				// The extra is already a String, so this yields the same value.
				String s = text.toString();
				if (s.length() > 0) {
					msgItem.content = s;
					req.setMessage(msgItem);
					HttpRemoter.doRemote(req, resp);
					if (resp.isOk()) {
						if (!StringUtils.isBlank(share_edit_text)) {
							boolean isOk = sendMessageNoThread();
							if (isOk) {
								gotoDialogShareActivity();
							}
						} else {
							gotoDialogShareActivity();
						}
						resp.setSourceMsg(msgItem);
					} else {
						share_title.post(new Runnable() {

							@Override
							public void run() {
								AndroidUtils.toastShort(getResources()
										.getString(com.melvenix.client.R.string.share_failed));
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
								}
							}
						});
					}
				}
			}
		}).start();
	}

	/**
	 * Blocking send of the user's comment as a text message, returning whether it succeeded;
	 * callers run it on worker threads. It replaces msgItem.
	 */
	public boolean sendMessageNoThread() {
		SendResponse resp = new SendResponse();
		SendRequest req = new SendRequest();
		msgItem = new SendMessageItem();
		msgItem.groupId = groupId;
		msgItem.toUserId = userId;
		msgItem.msgType = 2;

		msgItem.content = share_edit_text;
		req.setMessage(msgItem);
		HttpRemoter.doRemote(req, resp);
		
		resp.setSourceMsg(msgItem);
		return resp.isOk();
	}

	/**
	 * Asynchronous counterpart of sendMessageNoThread, used from the news callback. On failure it
	 * only dismisses the dialog and shows no toast.
	 */
	public void sendMessageText() {
		SendResponse resp = new SendResponse();
		SendRequest req = new SendRequest();
		msgItem = new SendMessageItem();
		msgItem.groupId = groupId;
		msgItem.toUserId = userId;
		msgItem.msgType = 2;
		msgItem.content = share_edit_text;
		req.setMessage(msgItem);

		NetInterface.doHttpRemote(this, req, resp, new AsynCallback<Response>() {

			@Override
			public void callback(Response r) {
				if (r.isOk()) {
					gotoDialogShareActivity();
				} else {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				}
			}
		}, true);
		resp.setSourceMsg(msgItem);
	}

	/**
	 * 把分享到的信息写入本地消息缓存
	 * 
	 * @param response
	 */
	public void insertData(SendResponse response) {

		// Converts the current msgItem using the server response and attaches one record holding
		// the share's app, content, image name, title and link before caching it.
		RecMessageItem recItem = msgItem.changeToRec(response);

		List<MessageAttach> attachs = new ArrayList<MessageAttach>();
		MessageAttach attach = new MessageAttach();
		attach.type = appid;
		attach.name = appName;
		attach.value = content;
		attach.picUrl = img_name;
		attach.title = title;
		attach.webpageUrl = webpageUrl;
		attachs.add(attach);

		recItem.param = attachs;

		// The local groupId wins; the response's group id is used only when it is blank.
		Cache.cacheMessage(StringUtils.isBlank(groupId) ? response.getGroupId()
				: groupId, recItem);
	}

	/**
	 * 发送成功后跳转页面
	 */
	private void gotoDialogShareActivity() {
		// Reuses the incoming extras bundle, so the success screen receives the original share
		// extras plus the resolved groupId. The result is set to OK before this activity finishes.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		Intent intent = new Intent();
		if (bundle == null) {
			bundle = new Bundle();
		}
		if (!StringUtils.isStickBlank(groupId)) {
			bundle.putString("groupId", groupId);
		}
		intent.putExtras(bundle);
		intent.setClass(this, DialogShareSuccessActivity.class);
		startActivity(intent);
		this.setResult(RESULT_OK);
		finish();
	}

	/**
	 * 请求后台获得轻应用服务
	 */
	private void getLightApp() {
		// Without callbackUrl the card is sent with empty data; otherwise the server is asked
		// first, and its "data" string is appended to the link.
		if (TextUtils.isEmpty(callbackUrl)) {
			sendMessageNews("");
		} else {
			// The server is keyed by groupId, falling back to userId when no group is known.
			String s = StringUtils.isBlank(groupId) ? userId : groupId;
			HttpClientKDNormalUrlPostPacket pack = TaskBusinessPacket.getXTLightAPP(
					callbackUrl, s, Me.get().open_eid, Me.get().oId, content);

			HttpManager.getInstance()
					.getConcurrentEngineManager().putHttpEngine(pack, that,
							new GJHttpCallBack<HttpClientKDNormalUrlPostPacket>() {

								@Override
								public void onSuccess(int id,
										HttpClientKDNormalUrlPostPacket packet) {
									JSONObject json = packet.mJsonObject;

									// optString yields "" for a missing key and optBoolean yields
									// false, so an incomplete reply goes to the failure branch.
									String data = json.optString("data");
									boolean success = json.optBoolean("success");
									if (success) {
										sendMessageNews(data);
									} else {
										LogUtil.d("XTLightAPP", json.toString());
										if (dialog != null && dialog.isShowing()) {
											dialog.dismiss();
										}
										T.showShort(that,
												getResources().getString(
														com.melvenix.client.R.string.request_failed));
									}

								}

								@Override
								public void onFail(int id,
										HttpClientKDNormalUrlPostPacket packet,
										AbsException exception) {
									// Unlike the other branches, this dismiss is not guarded by
									// the null and showing checks.
									dialog.dismiss();
									LogUtil.d("XTLightAPP", exception.msg);
									if (dialog != null && dialog.isShowing()) {
										dialog.dismiss();
									}
									T.showShort(that,
											getResources().getString(
													com.melvenix.client.R.string.request_failed));
								}
							});
		}
	}

	/**
	 * Requests a group containing each given person id; on success it stores the group and
	 * re-enters sendMessage with false, so creation is not attempted again.
	 */
	private void remoteCreateGroup(String[] personId) {
		CreateGroupRequest request = new CreateGroupRequest();
		CreateGroupResponse response = new CreateGroupResponse();
		for (int i = 0; i < personId.length; i++) {
			request.addUserId(personId[i]);
		}
		NetInterface.doHttpRemote(this, request, response,
				new AsynCallback<Response>() {

					@Override
					public void callback(Response r) {
						if (r.isSuccess()) {
							group = ((CreateGroupResponse) r).getGroup();
							groupId = group.groupId;
							sendMessage(false); // 临时群组聊天
						} else {
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							T.showShort(that,
									getResources().getString(com.melvenix.client.R.string.share_failed));
						}
					}
				}, true);
	}


	/**
	 * 按分享类型发送消息
	 * 
	 * @param isCreateGroup
	 *            :当该值为true时，当前状态为单聊,需要创建选人聊天，当该值为false时，更新数据时用到，防止重复写数据引起群组无限创建
	 */
	private void sendMessage(boolean isCreateGroup) {
		// Creation runs only when person ids exist, no group has been created yet, and the caller
		// allows it; the false passed back from remoteCreateGroup ends that path.
		if (mPersonId != null && group == null && isCreateGroup == true)
			remoteCreateGroup(mPersonId);
		else {
			if (ShareConstants.ShareTypes.IMAGE.value().equals(type)) {
				sendMessageImage();
			} else if (ShareConstants.ShareTypes.NEWS.value().equals(type)) {
				sendMessageNews("");
			} else if (ShareConstants.ShareTypes.TEXT.value().equals(type)) {
				sendMessageShareText();
			} else if (ShareConstants.ShareTypes.LIGHT_APP.value().equals(type)) {
				// Light-app shares reach sendMessageNews only through getLightApp, which may first
				// call the callback server.
				getLightApp();
			}
		}
	}

}
