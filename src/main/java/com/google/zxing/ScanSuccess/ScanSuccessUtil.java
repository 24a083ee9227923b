/*
 * Handles a decoded barcode or QR string after a scan: it repairs the text encoding, plays a beep
 * and vibrates, then routes the text by its shape. URLs are tested in order against a server-login
 * pattern, a second login host, a profile pattern, a public-account ticket and general web links.
 * Anything else is shown in a dialog or handed back to a calling light app. Both login branches
 * run a TaskManager task whose outcome reaches the success callback through the shared isOk flag,
 * and the ticket branch posts to the server on a plain thread.
 */
package com.google.zxing.ScanSuccess;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;

import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.google.zxing.camera.CameraManager;
import com.google.zxing.preview.ScanActivity;
import com.melvenix.android.dailog.MyDialogBase;
import com.melvenix.android.network.TaskManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.fragment.XTUserInfoFragmentActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AppOperationsUtil;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;
import com.dornemex.eas.eclite.controller.HeaderController;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.lib.DialogFactory;
import com.dornemex.eas.eclite.support.net.HttpRemoter;
import com.dornemex.eas.eclite.ui.NewsWebViewActivity;
import com.dornemex.eas.eclite.ui.utils.MD5;
import com.dornemex.eas.eclite.ui.utils.ScanCaptureUtil;
import com.dornemex.eas.eclite.ui.utils.StringUtils;
import com.dornemex.eas.eclite.ui.utils.T;
import com.dornemex.emp.shell.module.ShellContextParamsModule;
import com.dornemex.xuntong.lightapp.runtime.LightAppJump;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫码成功之后的处理类
 * 
 * 
 */
public class ScanSuccessUtil {
	/**
	 * Cast to Activity in almost every method (finish, setResult, runOnUiThread, system services),
	 * so callers must pass an Activity.
	 */
	public Context context;
	/**
	 * Set to true in the constructor and never changed here, so every handled scan vibrates.
	 */
	private boolean vibrate;
	private MediaPlayer mediaPlayer;
	private static final float BEEP_VOLUME = 0.10f;
	private static final long VIBRATE_DURATION = 200L;
	/**
	 * When true, resetScan leaves the camera alone, because there is no live preview to restart.
	 */
	private boolean isFromScanLocalImage = false;
	public static final String IS_FROM_SCAN_LOCAL_IMAGE = "is_from_scan_local_image";
	/**
	 * Written by the login task's run step and read, then cleared, in its success callback.
	 */
	private boolean isOk;
	/**
	 * Compared against IS_FROM_SCAN_LOCAL_IMAGE at construction and against "is_from_lightapp"
	 * when routing results.
	 */
	public String isFromType;

	public ScanSuccessUtil(Context context, String isFromType) {
		this.context = context;
		this.isFromType = isFromType;
		vibrate = true;

		initData();
	}

	/**
	 * Only the exact IS_FROM_SCAN_LOCAL_IMAGE value sets the flag; a blank or any other value
	 * leaves it false.
	 */
	private void initData() {
		if (StringUtils.isStickBlank(isFromType)) {
		} else {
			if (IS_FROM_SCAN_LOCAL_IMAGE.equals(isFromType)) {
				isFromScanLocalImage = true;
			}
		}
	}

	/**
	 * 扫描成功后回调的方法
	 * 
	 * @param result
	 * @param barcode
	 */
	public void onScanSuccess(String result, Bitmap barcode) {
		// Blank results are dropped without beep, vibration or routing.
		if (!StringUtils.isStickBlank(result)) {
			initBeepSound();
			String formartResult = "";
			try {
				// If every character fits in ISO-8859-1, the text is treated as GB2312 bytes that
				// were misread as Latin-1 and re-decoded. Pure ASCII such as "abc" gives bytes 61
				// 62 63 and stays "abc", since GB2312 keeps ASCII unchanged. Text already holding
				// wider characters is used as-is.
				if (Charset.forName("ISO-8859-1").newEncoder()
						.canEncode(result)) {
					formartResult = new String(result.getBytes("ISO-8859-1"),
							"GB2312");
				} else {
					formartResult = result;// 默认将result直接赋值给formartResult
				}
				// Any exception from re-encoding or routing is only printed, so a failed scan
				// leaves the screen as it is.
				handleDecode(formartResult, barcode);
			}catch(Exception e){
				e.printStackTrace();
			}



		}
	}

	/**
	 * 根据扫描的结果进行下一步操作
	 * 
	 * @param resultString
	 * @param barcode
	 */
	public void handleDecode(final String resultString,
							 final Bitmap barcode) {
		// Beeps only if initBeepSound has already prepared the player; onScanSuccess does this,
		// but a direct call to handleDecode may not.
		playBeepSoundAndVibrate();

		if (!StringUtils.isBlank(resultString)) {
			if (resultString.startsWith("http://")
					&& resultString.toLowerCase().indexOf("qrlogin.do") != -1
					&& Uri.parse(ShellContextParamsModule.getInstance().getServerUrl()).getHost()
							.equalsIgnoreCase(Uri.parse(resultString).getHost())) {// 网页扫码登录：令牌只交给本公司服务器上的网页
				final List<NameValuePair> pairs = new LinkedList<NameValuePair>();
				// 设置参数
				pairs.add(new BasicNameValuePair("type", "1"));

				// 今目登录
				loginMyKingdee(resultString, pairs);
			} else if (resultString.startsWith("http://")
					&& "login.sample-portal.example".equalsIgnoreCase(Uri.parse(resultString).getHost())
					&& resultString.indexOf("login.sample-portal.example/qrcode") != -1) {
				// 设置参数
				List<NameValuePair> pairs = new LinkedList<NameValuePair>();
				pairs.add(new BasicNameValuePair("client",
						"xt"));
				// The token is the lowercase MD5 of the user's oId, the client tag "xt" and a
				// fixed key, concatenated in that order.
				String oId = Me.get().oId;
				pairs.add(new BasicNameValuePair("userName", oId));
				String token = MD5.toMD5(
						String.format("%s%s%s", oId,
								"xt",
								"YOUR_QRCODE_KEY")).toLowerCase();
				pairs.add(new BasicNameValuePair("token", token));
				// 今目登录
				loginMyKingdee(resultString, pairs);
			} else if (resultString.startsWith("http://")
					&& resultString.indexOf("yzjfuntion=profile") != -1) {
				Uri uri = Uri.parse(resultString);
				String id = uri.getQueryParameter("id");
			} else if (resultString.startsWith("http://")
					&& resultString.contains("pubacc")) {
				// 公众号
				final String ticket = resultString.substring(resultString
						.lastIndexOf("ticket=") + "ticket=".length(),
						resultString.length());
				if (!StringUtils.isBlank(ticket)) {
					// The network call runs off the UI thread; a failure message is posted back
					// with runOnUiThread.
					new Thread(new Runnable() {

						@Override
						public void run() {
							// 把扫描结果传给服务端
							String result = sendScanResultToServer(ticket);
							try {
								JSONObject jsonObject = new JSONObject(result);
								boolean success = jsonObject.optBoolean("success");
								if (success) {
									// 根据pid跳转到公众号信息界面
									String pubaccId = jsonObject.optString("pid");
									// A Looper is prepared on this worker thread before the
									// public-account lookup and then run on it.
									Looper.prepare();
									AppOperationsUtil
											.getPublicById(((Activity) context),
													pubaccId, 3, null);
									Looper.loop();
								} else {
									if (!StringUtils.isBlank(jsonObject
											.optString("msg"))) {
										((Activity) context).runOnUiThread(new Runnable() { public void run() { T.showShort(context, jsonObject.optString("msg")); } });
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}).start();

				}
			} else if (resultString.startsWith("http://")
					|| resultString.startsWith("https://")
					|| resultString.startsWith("www.")) {// 网页
				// Only an exact "lightapp" value of yzjfuntion routes to the light-app framework.
				Uri uri = Uri.parse(resultString);
				String yzjfuntion = uri.getQueryParameter("yzjfuntion");
				if (!StringUtils.isStickBlank(yzjfuntion)
						&& "lightapp".equals(yzjfuntion)) {
					// 加载轻应用的URl，通过轻应用框架加载轻应用URL
					String appId = uri.getQueryParameter("lightappid");
					// Without a lightappid, the link falls back to the in-app web view.
					if (!StringUtils.isStickBlank(appId)) {
						LightAppJump.gotoLightAppWithAppId((Activity) context,
								appId, resultString);
						((Activity) context).finish();
					} else {
						gotoNewsWebActivity(resultString);
					}
				} else {
					// A light-app caller gets the URL back as a result instead of having it
					// opened.
					if (!StringUtils.isStickBlank(isFromType)
							&& "is_from_lightapp".equals(isFromType)) {
						// 监听扫描结果，回传给轻应用
						gotoForResultWebActivity(resultString);
					} else {
						// 打开外部网页
						gotoNewsWebActivity(resultString);
					}
				}
			} else {
				// 如果来自轻应用请求的调用
				if (!StringUtils.isStickBlank(isFromType)
						&& "is_from_lightapp".equals(isFromType)) {
					// 监听扫描结果，回传给轻应用
					gotoForResultWebActivity(resultString);
				} else {
					// Plain text that is not a URL and not requested by a light app is shown for
					// reading or copying.
					showOtherTypeDialog(resultString);
				}
			}
		}
	}

	/**
	 * 登录我的空间
	 * 
	 * @param resultStirng
	 * @param pairs
	 */
	private void loginMyKingdee(final String resultStirng,
			final List<NameValuePair> pairs) {
		// The run step sets isOk, and success then reads it. A false result and a thrown
		// AbsException both end in "登录失败" and a scan restart.
		TaskManager.runInConcurrentTaskManager(null,
				new TaskManager.TaskRunnable<Object>() {

					@Override
					public void success(Object data) {
						if (isOk) {
							Bundle bundle = new Bundle();
							bundle.putString(
									"result",
									resultStirng);// 把扫描的结果传给看图界面
							ActivityIntentTools.gotoActivityWithBundle(context,
									ScanActivity.class, bundle);
							// Cleared after use so a later login starts from false.
							isOk = false;
						} else {
							ToastUtils.showMessage(context, "登录失败");
							resetScan();
						}
					}

					@Override
					public void run(Object data) throws AbsException {
						// The form pairs sent depend on the branch: type=1 for the server login,
						// and client, userName and token for the second host.
						isOk = ScanCaptureUtil.getSuccessful(resultStirng,
								pairs);
					}

					@Override
					public void fail(Object data, AbsException exception) {
						ToastUtils.showMessage(context, "登录失败");
						isOk = false;
						resetScan();
					}
				});
	}

	/**
	 * 进入人员详情界面
	 * 
	 * @param id
	 * @param header
	 */
	private void gotoPersonInfoActivity(String id, HeaderController.Header header) {
		// Ids beginning with "XT-" or "EXT_" and blank ids open nothing.
		if (!StringUtils.isBlank(id) && !id.startsWith("XT-")
				&& !id.startsWith("EXT_")) {
			// A PersonDetail whose hasOpened is negative also blocks navigation.
			if (header != null && header instanceof PersonDetail) {
				if (((PersonDetail) header).hasOpened < 0) {
					return;
				}
			}
			// 跳转到个人详情界面
			Bundle bundle = new Bundle();
			bundle.putString("userId", id);
			bundle.putSerializable("header", header);
			ActivityIntentTools.gotoActivityWithBundle(context,
					XTUserInfoFragmentActivity.class, bundle);
		}
	}

	/**
	 * 重新开始扫描
	 */
	private void resetScan() {
		// CameraManager.get() is null-checked, so a missing camera manager is skipped quietly.
		if (!isFromScanLocalImage) {
			if (CameraManager.get() != null) {
				CameraManager.get().resetScan();
			}
		}
	}
	/**
	 * 点击二维码后回传给轻应用
	 * @param resultString
	 */
	private void gotoForResultWebActivity(final String resultString){
		// The scanned text is returned under "qrcode_string_data" with RESULT_OK, and the scan
		// screen closes.
		Intent intent = new Intent();

		intent.putExtra("qrcode_string_data",resultString);
		((Activity)context).setResult(Activity.RESULT_OK, intent);
		((Activity)context).finish();
	}
	/**
	 * 跳转到浏览器的url
	 */
	private void gotoNewsWebActivity(final String resultString) {
		// The scan screen finishes after starting the web view, so Back does not return to it.
		Intent web = new Intent((Activity) context, NewsWebViewActivity.class);
		web.putExtra("webviewUrl", resultString);
		context.startActivity(web);
		((Activity) context).finish();
	}

	/**
	 * 弹出其他类型的格式显示条形码扫描出来的内容
	 * 
	 * @param resultString
	 */
	private void showOtherTypeDialog(final String resultString) {
		// Both buttons, and cancelling the dialog, restart scanning; the copy button copies the
		// text first.
		Dialog dialog = DialogFactory.showMyDialogNormal(
				(Activity) context, "扫描到以下内容", resultString, "确定",
				new MyDialogBase.onBtnClickListener() {
					public void onBtnClick(View v) {
						resetScan();
					}
				}, "复制", new MyDialogBase.onBtnClickListener() {
					public void onBtnClick(View v) {
						ActivityUtils.copyText(context, resultString);
						resetScan();
					}
				}, true, true);
		// The cancel listener is attached only if DialogFactory returned a dialog.
		if (dialog != null) {
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					resetScan();
				}
			});
		}
	}

	/**
	 * 初始化播放的声音
	 * 
	 */
	private void initBeepSound() {
		if (mediaPlayer == null) {
			// 提示音在音乐流上播放
			((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
			// The player is built once and reused for later scans while mediaPlayer stays
			// non-null.
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = context.getResources()
					.openRawResourceFd(R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				// The descriptor is closed right after setDataSource, and before prepare.
				file.close();
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.prepare();
			} catch (IOException e) {
				// On any IO failure the player is discarded, so playBeepSoundAndVibrate silently
				// skips the sound.
				mediaPlayer = null;
			}
		}
	}

	/**
	 * 播放声音和震动
	 * 
	 */
	private void playBeepSoundAndVibrate() {
		if (mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) ((Activity) context)
					.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(VIBRATE_DURATION);
		}
	}

	/**
	 * 播放完beep声音，再重新定位
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		// Rewinding on completion lets the next start play the beep from the beginning.
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	/**
	 * 把扫描的结果传给服务端
	 * 
	 * @param ticket
	 *            扫描的结果
	 * @return 服务端返回给扫描的结果
	 */
	private String sendScanResultToServer(String ticket) {
		// Returns null for a blank ticket or on URI or IO errors.
		String result = null;
		if (StringUtils.isBlank(ticket)) {
			return result;
		}

		final HttpClient httpClient = HttpRemoter.getEMPServerRemoter()
				.getHttpClient();

		try {
			// Posts to the open endpoint plus "/pubacc/pubqrcode", with the ticket as a UTF-8 form
			// field.
			URI uri = new URI(ShellContextParamsModule.getInstance()
					.getOpenEndPoint() + "/pubacc/pubqrcode");
			final HttpPost httppost = new HttpPost(uri);
			final List<NameValuePair> pairs = new LinkedList<NameValuePair>();

			pairs.add(new BasicNameValuePair("ticket", ticket));

			// 设置参数
			httppost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));

			InputStream is = null;
			final HttpResponse response = httpClient.execute(httppost);
			final int statusCode = response.getStatusLine().getStatusCode();
			// The body stream is read only on HTTP 200; otherwise it stays null, and the reader
			// block's catch leaves result null.
			if (statusCode == 200) {
				is = response.getEntity().getContent();
			}

			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(is));
				StringBuilder readerResult = new StringBuilder();
				String rawResult = null;
				// Lines are joined without separators, which is enough for single-object JSON
				// bodies.
				while ((rawResult = reader.readLine()) != null) {
					readerResult.append(rawResult);
				}
				result = readerResult.toString();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					reader.close();
				}
			}

		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		return result;
	}
}
