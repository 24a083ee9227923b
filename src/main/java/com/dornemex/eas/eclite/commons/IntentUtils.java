/*
 * Wraps Android intents for sending email, placing or dialing phone calls and composing SMS to a
 * given address or number. Phone requests choose between a direct call and opening the dialer, and
 * a failed direct call falls back to the dialer. Failures to start an activity are mostly reported
 * to the user as short toasts.
 */
package com.dornemex.eas.eclite.commons;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.melvenix.android.util.DeviceTool;
import com.melvenix.lib.R;
import com.dornemex.eas.eclite.ui.utils.AndroidUtils;

/**
 * 邮件，电话，短信的封装方法的封装类
 * 
 * 
 */
public class IntentUtils {

	public static void email(Activity ctx, String email) {
		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("video/mpeg");
		i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { email });
		i.putExtra(android.content.Intent.EXTRA_TEXT, "");
		// Only a missing mail handler is caught, and the user then sees a toast.
		try {
			ctx.startActivity(i);
		} catch (ActivityNotFoundException ex) {
			AndroidUtils.toastShort("没有找到邮件客户端");
		}
	}

	/**
	 * 直接拨打电话的方法.
	 * 
	 * @param phoneNumber
	 */
	public static void directCallPhone(Context context, String phoneNumber) {
		// 针对三星手机拨打电话的时候,用DIAL_ACTION方式.
		if (DeviceTool.isSamsungDevice())
		{
			// 三星
			dialUp(context, phoneNumber);
		}
		else
		{
			// 非三星
			callUp(context, phoneNumber);
		}
		
		
		
	}
	
	/**
	 * Any exception from starting the call, such as a missing permission, drops to the Context
	 * overload of dialUp, which opens the dialer instead.
	 */
	private static void callUp(Context context, String number) {
		try {
			Intent phoneIntent = new Intent(Intent.ACTION_CALL);
			phoneIntent.setData(Uri.parse("tel:" + number));

			context.startActivity(phoneIntent);

		} catch (Exception e) {
			dialUp(context, number);
		}
	}

	public static void dialUp(Activity ctx, String phoneNumber) {

		try {
			Intent phoneIntent = new Intent(Intent.ACTION_CALL);
			phoneIntent.setData(Uri.parse("tel:" + phoneNumber));
			ctx.startActivity(phoneIntent);
		} catch (Exception e) {
			AndroidUtils.toastShort("没有给" + ctx.getResources().getString(R.string.app_name) + "开启打电话权限");
		}
	}

	/**
	 * ACTION_DIAL only fills the number into the dialer without calling, so it needs no call
	 * permission.
	 */
	private static void dialUp(Context context, String number) {
		try {
			Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
			phoneIntent.setData(Uri.parse("tel:" + number));
			context.startActivity(phoneIntent);
		} catch (Exception e) {
			AndroidUtils.toastShort("没有给" + context.getResources().getString(R.string.app_name) + "开启打电话权限");
		}
	}

	public static void sms(Activity ctx, String phoneNumber) {
		Uri smsToUri = Uri.parse("smsto://" + phoneNumber);
		Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
		// Unlike email, nothing here catches a missing SMS handler, so the exception reaches the
		// caller.
		ctx.startActivity(mIntent);
	}

}
