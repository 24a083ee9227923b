/*
 * Downloads a file from the address passed in the start intent, shows its progress in a custom
 * status-bar notification, and when the transfer succeeds opens the package installer on the saved
 * file. onStartCommand reads the extras, posts the notification and calls download. download
 * builds the target path with createDownFile and hands a packet to HttpManager's concurrent
 * engine, together with a success/failure callback and a progress listener. These callbacks share
 * the fields levelNotification, levelNotificationManager and downloadName, which onStartCommand
 * must set before download runs. Both success and failure stop the service.
 */
package com.melvenix.android.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDOutSideDowmLoadPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.UtilClass.GJHttpProgressListener;
import com.melvenix.android.network.base.GJHttpBasePacket;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.packet.BusinessPacket;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.update.CheckNewVersion;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;

import java.io.File;
import java.io.IOException;

public class UpdateBarService extends Service {
	private int titleId = 0;
	private String urlAddress = "";
	private String downloadName="";
	/**
	 * The same notification id is used for progress, the success cancel and the failure message,
	 * so each one replaces the previous one in the status bar.
	 */
	private static final Integer OWNNOTIFICATION = 123;
	private NotificationManager levelNotificationManager = null;
	private Notification levelNotification = null;
	private Intent updateIntent = null;
	int iCount = 0;
	File file;

	@Override
	public void onCreate() {

		super.onCreate();

	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent carries no extras, so the service returns without posting a notification
		// or starting a download.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		titleId = intent.getIntExtra("titleId", 0);
		// "address" is the URL to fetch. "download" only selects the wording: "wps" gets the
		// dedicated texts and any other value gets the app-update texts.
		urlAddress = intent.getStringExtra("address");
		downloadName= intent.getStringExtra("download");
			levelNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if("wps".equals(downloadName)){
			levelNotification = new Notification(R.drawable.notif_icon, getString(R.string.downloading_wps_professional), System.currentTimeMillis());

		}else {
			 levelNotification = new Notification(
					 R.drawable.notif_icon,
					 getString(R.string.downloading)+getString(com.melvenix.lib.R.string.app_name)+getString(R.string.new_version),
					 System.currentTimeMillis());
		}
		levelNotification.flags = Notification.FLAG_AUTO_CANCEL; // 点击后自动清除此通知

		// The custom layout must contain the progress bar, title and progress-text views that the
		// later calls update by id.
		RemoteViews view = new RemoteViews(getPackageName(),
				R.layout.updata_notification);

		levelNotification.contentView = view;// 设置状态栏里面的View

		updateIntent = new Intent(this, HomeMainFragmentActivity.class);
		levelNotification.contentIntent = PendingIntent.getActivity(this, 0,
				updateIntent, 0);

		// The maximum of 100 matches the 0–100 percentage that the progress listener computes.
		levelNotification.contentView.setProgressBar(
				R.id.update_notification_progressbar, 100, 0, false);  //false表示显示确切进度的进度条

		//更新通知进度条中的标题
		if("wps".equals(downloadName)){
			levelNotification.contentView.setTextViewText(R.id.update_notification_title,
					getString(R.string.wait_downloading_wps));
		}else {
			levelNotification.contentView.setTextViewText(
					R.id.update_notification_title,	getString(com.melvenix.lib.R.string.app_name)+" " +
							getString(R.string.new_version_updating));
		}
		levelNotification.contentView.setTextViewText(
				R.id.update_notification_progresstext, "0%");
		levelNotification.number += 1;

		// The notification is posted before the download starts, so every progress update
		// re-notifies under the same id and replaces it rather than adding a new one.
		levelNotificationManager.notify(OWNNOTIFICATION, levelNotification);

		download(urlAddress);

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	private void download(String url) {
		// The file name is the text after the last slash, so "a/b/app.apk" becomes "app.apk". A
		// URL without any slash gives lastIndexOf -1, +1 = 0, so the whole string is used.
		String filename = url.substring(url.lastIndexOf("/") + 1);
		// This path is empty when createDownFile finds no external storage.
		final String targetFilePath = createDownFile(filename);
		HttpClientKDOutSideDowmLoadPacket out_packet = BusinessPacket
				.downLoadOutSideFile(url, targetFilePath);
		HttpManager
				.getInstance()
				.getConcurrentEngineManager()
				.putHttpEngine(
						out_packet,
						MelvenixApplication.getContext(),
						new GJHttpCallBack<HttpClientKDOutSideDowmLoadPacket>() {
							@Override
							public void onSuccess(int Id,
									HttpClientKDOutSideDowmLoadPacket packet) {
								File file = new File(targetFilePath);
								// If nothing exists at the path, an empty file is created. If
								// creation fails, the user sees a toast, but the code still goes
								// on to launch the installer.
								if (!file.exists()) {
									try {
										file.createNewFile();
									} catch (IOException e) {
										ToastUtils.showMessage(
												MelvenixApplication.getContext(),
												getString(R.string.download_apk_wrong));
										e.printStackTrace();
									}
								}

							levelNotification.flags = Notification.FLAG_AUTO_CANCEL; // 点击后自动清除此通知
								if("wps".equals(downloadName)){
									levelNotification.contentView.setTextViewText(
											R.id.update_notification_title,
											getString(R.string.wps_professional_install));
								}else {
									levelNotification.contentView.setTextViewText(
											R.id.update_notification_title,
											getString(com.melvenix.lib.R.string.app_name)+","+getString(R.string.click_install));
								}
								levelNotification.contentView
										.setTextViewText(
												R.id.update_notification_progresstext,
												getString(R.string.downloaded));
								levelNotification.contentView
										.setViewVisibility(
												R.id.update_notification_progressbar,
												View.GONE);
								levelNotification.defaults = R.raw.calypso;
								// 安装apk
								Intent intent = new Intent(Intent.ACTION_VIEW);
								// The service has no activity task, so starting an activity from
								// it needs FLAG_ACTIVITY_NEW_TASK.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								// The package-archive MIME type makes ACTION_VIEW resolve to the
								// system installer for the downloaded file.
								intent.setDataAndType(
										Uri.fromFile(file.getAbsoluteFile()),
										"application/vnd.android.package-archive");

								// The progress notification is removed before the installer opens,
								// so none of the title and text changes above are ever posted.
								levelNotificationManager
										.cancel(OWNNOTIFICATION);
								startActivity(intent);
								stopService(updateIntent);
								stopSelf();
							}

							@Override
							public void onFail(
									int Id,
									HttpClientKDOutSideDowmLoadPacket packet,
									AbsException exception) {

								// This failure notification replaces the progress one under the
								// same id. Tapping it opens HomeMainFragmentActivity.
								Intent intent_ = new Intent(
										UpdateBarService.this,
										HomeMainFragmentActivity.class);
								intent_.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								PendingIntent contentIntent = PendingIntent
										.getActivity(UpdateBarService.this, 0,
												intent_, 0);
								NotificationCompat.Builder builder_ = new NotificationCompat.Builder(
										UpdateBarService.this);
								builder_.setLargeIcon(BitmapFactory.decodeResource(getResources(),R.drawable.notif_icon))
								.setSmallIcon(R.drawable.notif_icon, 100)
										.setContentIntent(contentIntent);
								// A title and text are set only for "yzj" or "wps". Any other
								// value builds the notification with just the icons and the tap
								// intent.
								if("yzj".equals(downloadName)){
									builder_.setContentTitle(
											getString(com.melvenix.lib.R.string.app_name))
											.setContentText(getString(R.string.download_fail_try_again));
								}else if("wps".equals(downloadName)){
									builder_.setContentTitle(
											getString(R.string.wps_professional))
											.setContentText(getString(R.string.download_fail_try_again));
								}
								builder_.setDefaults(R.raw.calypso);
								Notification notification = builder_.build();

								levelNotificationManager.notify(OWNNOTIFICATION,
										notification);
								stopService(updateIntent);
								stopSelf();
							}
						}, new GJHttpProgressListener() {
							// Holds the last percentage shown, so the notification is re-posted
							// only when the whole-number percentage changes and not on every
							// chunk.
							int percentResult = 0;

							@Override
							public void transferred(int id, Object object,
													GJHttpBasePacket packet, long hasPass,
													long sum) {

								// The multiplication is done in long before the cast. For example,
								// 512 of 2048 bytes gives 51200 / 2048 = 25, and the notification
								// then shows "25%".
								int p = (int) (hasPass * 100 / sum);
								if (p != percentResult) {
									percentResult = p;
									levelNotification.contentView
											.setProgressBar(
													R.id.update_notification_progressbar,
													100,
													percentResult,
													false);
									levelNotification.contentView
											.setTextViewText(
													R.id.update_notification_progresstext,
													percentResult + "%");
									levelNotificationManager.notify(
											OWNNOTIFICATION, levelNotification);
								}

							}
						}, null);

	}

	/**
	 * Returns the absolute path for fileName inside the app's external Downloads directory. When
	 * CheckNewVersion reports no SD card, it returns an empty string.
	 */
	public String createDownFile(String fileName) {
		String pjpath = "";
		if (CheckNewVersion.chekSDCardExist()) {
			// 安装包下到本应用自己的外部目录，不放在人人可写的公共 download 目录
			File downFile = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
			// The directory is created on demand so that the download engine can write the file
			// there.
			if (!downFile.exists() || !downFile.isDirectory()) {
				downFile.mkdirs();
			}
			File file = new File(downFile, fileName);
			pjpath = file.getAbsolutePath();
		}
		return pjpath;
	}

}
