/*
 * Static helpers for the shell. Three methods start the login activity through an implicit intent
 * built from Shell.ACTION_XT_LOGIN and genIntentUri, each with the same slide animation;
 * kickOffToXTLoginShellActivity first wipes SSO state and the password through clearShellContext.
 * The remaining helpers trim a trailing slash from URLs, cut the last colon part from times, and
 * encrypt a password with a DES key taken from the account.
 */
package com.dornemex.emp.shell;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.melvenix.client.R;
import com.dornemex.eas.eclite.ui.utils.Base64;
import com.dornemex.emp.shell.module.ShellContextParamsModule;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class ShellUtils {
	
	/**
	 * Same as the one-argument overload, but first copies the given bundle's extras onto the
	 * intent.
	 */
	public static void gotoXTLoginActivity(Activity that,Bundle extra){
		Intent intent = new Intent();
		intent.putExtras(extra);
		intent.setAction(Shell.ACTION_XT_LOGIN);
		intent.setData(genIntentUri());
		that.startActivity(intent);
		// overridePendingTransition applies to the activity just started, so it has to follow
		// startActivity.
		that.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		
	}
	
	public static void gotoXTLoginActivity(Activity that){
		Intent intent = new Intent();
		intent.setAction(Shell.ACTION_XT_LOGIN);
		intent.setData(genIntentUri());
		that.startActivity(intent);
		that.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	
	
	/**
	 * Resets SSO mode, token type, token and current password in the shared
	 * ShellContextParamsModule singleton.
	 */
	public static void clearShellContext(){
		ShellContextParamsModule.getInstance().setSsoMode(false);
		ShellContextParamsModule.getInstance().setSsoTokenType("");
		ShellContextParamsModule.getInstance().setSsoToken("");
		//密码
		ShellContextParamsModule.getInstance().setCurPassword("");
	}
	
	
	/**
	 * 跳转到ShellActivity(XTLoginActivity)，同时完成Shell相关参数的初始化
	 * @param that
	 */
	public static void kickOffToXTLoginShellActivity(Activity that){
		// Cleared before the launch, so the login screen does not see the previous session's SSO
		// token or password.
		clearShellContext();
		
		Intent intent = new Intent();
		intent.setAction(Shell.ACTION_XT_LOGIN);
		intent.setData(genIntentUri());
		that.startActivity(intent);
		that.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	
	public static Uri genIntentUri(){
		return Uri.parse("emp"+ShellContextParamsModule.getInstance().getAppClientID()+"://embeded");
	}
	
	//整理地址，去掉最后多余的/
	public static String loginURLParse(String url){
		int len = url.length();
		return len<1?"":(url.charAt(len-1)=='/'?url.substring(0,len-1):url);
	}
	
	//去掉时间字符串中最后一个冒号及其之后的部分
	public static String getRidOfMSFromTime(String time){
		// Null and "" are returned unchanged; otherwise everything from the last colon is dropped,
		// so "12:30:45" becomes "12:30".
		if(time!=null&&!time.equals("")){
			int k = time.lastIndexOf(":");
			time = time.substring(0,k);
		}
		return time;
	}
	
	
	public static String encodeLoginInfo(String acct,String pwd){
		String result = "";
		// The DES key is the account's first 8 UTF-8 bytes, zero-padded when shorter: "abc" gives
		// 61 62 63 followed by five zero bytes, and "abcdefghij" uses only "abcdefgh".
		byte[] keybts = new byte[8];
		try{
			byte[] accountBts = acct.getBytes("UTF-8");
			if(accountBts.length < 8){
				System.arraycopy(accountBts, 0, keybts, 0, accountBts.length);
				for(int i=accountBts.length;i<8;i++) keybts[i]=0;
				
			}else{
				System.arraycopy(accountBts, 0, keybts, 0, 8);
			}
			//创建 Cipher 对象
			Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
			SecretKey desKey = new SecretKeySpec(keybts, "DES");
			// The same 8 bytes also serve as the CBC IV, so the same account and password always
			// give the same output string.
			IvParameterSpec iv = new IvParameterSpec(keybts);
			cipher.init(Cipher.ENCRYPT_MODE, desKey,iv);
			// PKCS5 padding fills to 8-byte blocks: a 5-byte password gives 8 cipher bytes, which
			// Base64-encode to 12 characters.
			byte[] enryptBts = cipher.doFinal(pwd.getBytes("UTF-8"));
			result = Base64.encode(enryptBts);
		}catch (Exception e) {
			// Any failure, including a null acct or pwd, leaves result as "".
			e.printStackTrace();
		}
		return result;
	}
	
}
