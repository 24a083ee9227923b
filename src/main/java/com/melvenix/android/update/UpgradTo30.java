/*
 * Migrates settings from the older preference files into AppPrefs and UserPrefs as an upgradTask.
 * hasUpgrad returns true only while the old file still holds a token and secret and
 * AppPrefs.getUpdateTo30() is false. upgrad copies the token, the shortcut flags, the timeline
 * choice and the sign-reminder settings, then empties every old file, so hasUpgrad returns false
 * afterwards. hasShortCut reads one old shortcut flag directly.
 */
package com.melvenix.android.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.melvenix.android.data.StatusCategory;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.util.StringUtils;
import com.melvenix.client.R;

import java.io.File;

public class UpgradTo30 implements upgradTask {
	
	/**
	 * Computed once at class load from the external storage directory at that moment;
	 * StoreAttachmentPath is built from it then and does not follow later changes to
	 * BaseStorePath.
	 */
	public static String BaseStorePath = Environment.getExternalStorageDirectory() + File.separator + "Kingdee" + File.separator;
	public static String StoreAttachmentPath = BaseStorePath + "Attachment" + File.separator;

	/**
	 * The preference fields start null and are assigned inside the methods that use them, so the
	 * methods can be called in any order.
	 */
	private Context mContext;
	private SharedPreferences preferences;
	private SharedPreferences sharedPreferencesRefreLoginUser;
	private SharedPreferences sharedPreferences;
	private SharedPreferences sharedPreferencesDefault;
	private SharedPreferences sharedPreferencesOther;
	private SharedPreferences mobileSignPrefs;
	
	public UpgradTo30(Context context){
		this.mContext = context;
	}
	
	public void upgrad() {
		preferences = mContext.getSharedPreferences("kingdee_weibo", Context.MODE_PRIVATE);
		sharedPreferencesRefreLoginUser = mContext.getSharedPreferences("melvenix.com.refreLoginUser",Context.MODE_PRIVATE);
		sharedPreferences = mContext.getSharedPreferences("melvenix.com.read_mode", Context.MODE_PRIVATE);
		sharedPreferencesOther = mContext.getSharedPreferences("kingdee_weibo_other",Context.MODE_PRIVATE);
		
		mobileSignPrefs = mContext.getSharedPreferences("Mobile_Sign_Reminder",Context.MODE_PRIVATE);
		// This is the package default file, and it is cleared in full at the end, not only the
		// keys read here.
		sharedPreferencesDefault = PreferenceManager.getDefaultSharedPreferences(mContext);
		//1.------提取出来原来的token,secret
		String token = preferences.getString("weibo4j.token", "");
		String secret = preferences.getString("weibo4j.tokenSecret", "");
		
		//2.------保存token,secret
		UserPrefs.setToken(token, secret);
		
		//3.------提取出来原来的快捷方式信息
		boolean isCheck_newShortCut = sharedPreferencesDefault.getBoolean(
	            "isCheck_newShortCut", false);
		
		boolean isDelete_oldShortCut = sharedPreferencesDefault.getBoolean(
	            "isDelete_oldShortCut", false);
		
		//4.------快捷方式信息迁移进入新变量
		AppPrefs.setCheck_shortCut(isCheck_newShortCut);
		
		AppPrefs.setDelete_oldShortCut(isDelete_oldShortCut);
		
		//5.------提取出来原来的时间流情况，直接定义到哪个时间流
		int timeLine = preferences.getInt("role_group", 5);
		// Any stored value other than 1, including the default 5 when the key is missing, selects
		// publicTimeline; only 1 selects friendsTimeline.
		UserPrefs.setCurrentTimeline(1 == timeLine ? StatusCategory.friendsTimeline.name() : StatusCategory.publicTimeline.name());
		
		//6.------迁移手机签到提醒的参数
		UserPrefs.ms_setDaysDetail(mobileSignPrefs.getString("days_detail", mContext.getResources().getText(R.string.days).toString()));
		// Missing keys fall back to the defaults given here; for example, daysNumber becomes
		// 2,3,4,5,6.
		UserPrefs.ms_setDaysNumber(mobileSignPrefs.getString("daysNumber", "2,3,4,5,6"));
		UserPrefs.ms_setEndworkOn(mobileSignPrefs.getBoolean("isEndworkOn", false));
		UserPrefs.ms_setEndworkTime(mobileSignPrefs.getString("endwork_time", "18:00"));
		UserPrefs.ms_setFirstLogin(mobileSignPrefs.getBoolean("isFirstLogin", false));
		UserPrefs.ms_setStartworkOn(mobileSignPrefs.getBoolean("isStartworkOn", false));
		UserPrefs.ms_setStartworkTime(mobileSignPrefs.getString("startwork_time", "08:20"));
				
		//7.------清除所有原来的记录数据
		preferences.edit().clear().commit();
		// The clears come after every read, since reading afterwards would migrate only defaults.
		// commit writes synchronously, so hasUpgrad sees an empty token once this returns.
		// Clearing the default file also drops the shortcut flags.
		sharedPreferencesRefreLoginUser.edit().clear().commit();
		sharedPreferences.edit().clear().commit();
		sharedPreferencesOther.edit().clear().commit();
		sharedPreferencesDefault.edit().clear().commit();
		mobileSignPrefs.edit().clear().commit();
		
	}

	public boolean hasUpgrad() {
		preferences = mContext.getSharedPreferences("kingdee_weibo", Context.MODE_PRIVATE);
		String token = preferences.getString("weibo4j.token", "");
		String secret = preferences.getString("weibo4j.tokenSecret", "");
		// Example: an old token and secret that both have text, with the update flag false,
		// returns true; after upgrad the token reads empty, so this returns false.
		if(!AppPrefs.getUpdateTo30() && StringUtils.hasText(token) && StringUtils.hasText(secret)){
			return true;
		}
		return false;
	}

	public boolean hasShortCut(){
		// After upgrad has cleared the default file, this returns false.
		sharedPreferencesDefault = PreferenceManager.getDefaultSharedPreferences(mContext);
		boolean isCheck_newShortCut = sharedPreferencesDefault.getBoolean("isCheck_newShortCut", false);
		return isCheck_newShortCut;
	}
	
}
