/*
 * Checks whether the server has a newer build and drives the upgrade prompt. check requests the
 * latest version info and compares its build number with the one in the bundled raw JSON resource.
 * It then tells the listener the result, storing the newer release's details in AppPrefs when
 * there is one. showUpgradeDialog either rebuilds a Version from those stored prefs or takes one
 * directly, and its download button passes the file URL to UpdateBarService. gotoAndroidMarket
 * opens the store app when its package is installed, and otherwise shows a dialog that opens a
 * store web page or the saved comment URL.
 */
package com.melvenix.android.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.melvenix.android.config.MelvenixConfiguration;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.domain.Version;
import com.melvenix.android.network.GJHttpCallBack;
import com.melvenix.android.network.HttpClientKDOutSideGetLeastVersionInfoPacket;
import com.melvenix.android.network.HttpManager;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.service.UpdateBarService;
import com.melvenix.android.util.NotificationUtils;
import com.melvenix.android.util.StringUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.client.R;

import java.io.InputStream;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

public class CheckNewVersion {
	
	/**
	 * Receives the outcome of check: onFail when the request itself fails, otherwise hasNewVerison
	 * or noNewVersion from the build comparison.
	 */
	public interface CheckNewVersionListener {
		public void onFail();
		public void hasNewVerison(Version version, Version myVersion);
		public void noNewVersion();
	}
	
	public static void check(final Context context, final CheckNewVersionListener cl) {
		HttpClientKDOutSideGetLeastVersionInfoPacket packet = new HttpClientKDOutSideGetLeastVersionInfoPacket();
		HttpManager.getInstance().getConcurrentEngineManager().putHttpEngine(packet, context, new GJHttpCallBack<HttpClientKDOutSideGetLeastVersionInfoPacket>() {
			@Override
			public void onSuccess(int Id, HttpClientKDOutSideGetLeastVersionInfoPacket packet){
				// flag stays false unless both versions were built, so a missing server or local
				// Version reports noNewVersion rather than an update.
				boolean flag = false;
				final JSONObject json = packet.mJsonObject;
				final Version version = Version.constructResponse(json);
				int buildNoInServer = 0;
				// The installed build's version JSON is read from a bundled raw resource, and the
				// same Version.constructResponse used for the server reply parses it.
				final InputStream is = context.getResources().openRawResource(R.raw.android);
				Version myVersion = null;
				int buildNoInMe=0;
				try {
					// Any exception in this block, such as a null server version, an unparsable
					// build number or bad local JSON, skips the remaining steps; each int local
					// keeps 0 if it was not parsed yet.
					buildNoInServer = Integer.parseInt(version.lastestBuildNo);
					JSONObject myJson = new JSONObject(IOUtils.toString(is, "UTF-8"));
					myVersion = Version.constructResponse(myJson);
					buildNoInMe = Integer.parseInt(myVersion.lastestBuildNo);
				} catch (Exception e) {
					// The string set here only reaches the listener through myVersion; the
					// comparison below still uses buildNoInMe, which stays 0 if the local build
					// number failed to parse.
					if(version != null && myVersion != null){
						myVersion.lastestBuildNo = "8888";
					}
				}
				
				// The comparison is strictly greater: server 120 against local 118 gives true and
				// hasNewVerison, while equal numbers give false and noNewVersion.
				if(version != null && myVersion != null){
					flag = buildNoInServer > buildNoInMe;
				}
									
				if (flag) {
					// Stored so that the one-argument showUpgradeDialog can rebuild this Version
					// later without another request.
					AppPrefs.setComment_url(version.commentUrl);
					AppPrefs.setNew_version_code(version.lastestVersionCode);
					AppPrefs.setNew_version_url(version.lastestVersionFileUrl);
					AppPrefs.setNew_version_desc(version.desc);
					AppPrefs.setNewVersion_name(version.lastestVersion);
					AppPrefs.setHas_new_level(true);
					cl.hasNewVerison(version, myVersion);
				} else {
					// The stored flag is reset on every result that is not newer.
					AppPrefs.setHas_new_level(false);
					cl.noNewVersion();
				}
			}

			@Override
			public void onFail(int Id, HttpClientKDOutSideGetLeastVersionInfoPacket packet, AbsException exception) {
				cl.onFail();
			}
		});
	}
	
	public static void showUpgradeDialog(final Activity context) {
		// Rebuilds the Version from whatever check last stored; lastestBuildNo is not among the
		// saved fields, so it is not set here.
		Version version = new Version();
		version.commentUrl = AppPrefs.getComment_url();
		version.lastestVersionCode = AppPrefs.getNew_version_code();
		version.lastestVersionFileUrl = AppPrefs.getNew_version_url();
		version.desc = AppPrefs.getNew_version_desc();
		version.lastestVersion = AppPrefs.getNewVersion_name();
		showUpgradeDialog(context, version);
	}

	public static void showUpgradeDialog(final Activity context, final Version version) {
		// Cancels the upgrade notification first, so the dialog takes its place.
		cancelNotification(context);
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
        .setTitle(R.string.UMUpdateTitle)
        .setMessage(version.desc == null ? "" : version.desc)
        .setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int which) {
				final String d_url = version.lastestVersionFileUrl;
				dialog.dismiss();
				// checkSDCard runs first and shows its toast whenever storage is not mounted, even
				// if the URL is blank; a URL of spaces trims to empty and starts nothing.
				if (checkSDCard(context) && d_url != null && !d_url.trim().equals("")) {
					try {
						// The service gets the app name resource, the download address and a fixed
						// download tag; any exception starting it is printed, and the dialog is
						// already dismissed.
						Intent updateIntent = new Intent(context, UpdateBarService.class);
						updateIntent.putExtra("titleId", com.melvenix.lib.R.string.app_name);
						updateIntent.putExtra("address", d_url);
						updateIntent.putExtra("download", "yzj");
						context.startService(updateIntent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss(); 
			}
		});
		// The dialog is not shown for an activity that is already finishing.
		if (!context.isFinishing()) {
			builder.create().show(); 
		}
	}
	
	public static void cancelNotification(Context context) {
		NotificationUtils.cancelNotification(context, MelvenixConfiguration.notification_ID_FOR_UPGRADE);
	}
	
	public static void gotoAndroidMarket(final Context context) {
		PackageManager manager = context.getPackageManager();
		try{
			// getPackageInfo throws NameNotFoundException when the store package is absent, which
			// selects the web fallback; errors while launching the store intent are ignored.
			manager.getPackageInfo("com.android.vending", 0);
			try{
				final Uri uri = Uri.parse("market://details?id=com.melvenix.client");
				final Intent intent = new Intent(Intent.ACTION_VIEW,uri);
				context.startActivity(intent);
			}catch(final Exception e){
			}
		}catch(final PackageManager.NameNotFoundException e){
			downloadMarketAndroidToSite(context);
		} catch (Exception e) {
		}
	}
	
	public static void downloadMarketAndroidToSite(final Context context){
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(R.string.attention);
		alertDialog.setMessage(R.string.download_google_market);
		alertDialog.setPositiveButton(R.string.go_to, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton){
				try{
					String downloadUrl = "https://play.google.com/store/apps/details?id=com.melvenix.client";
					String comment_url = AppPrefs.getComment_url();
					// A saved comment URL with text takes priority over the fixed store page.
					if(StringUtils.hasText(comment_url)){
						downloadUrl = comment_url;
					}
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl));
					context.startActivity(intent);
				}catch(Exception e){
				}
			}
		});
		alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int whichButton){
				dialog.dismiss();
			}
		});
		alertDialog.create().show();
	}
	
	public static boolean checkSDCard(Context context) {
		boolean flag = true;
		// Shows the without_sdcard toast before returning false, so callers need not report it
		// themselves.
		if (!chekSDCardExist()) {
			ToastUtils.showMessage(context,context.getResources().getString(R.string.without_sdcard));
			flag = false;
		} 
		return flag;
	}
	
	public static boolean chekSDCardExist() {
		// Only MEDIA_MOUNTED counts; read-only and every other state return false.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		}else {
			return false;
		}
	}
	
}
