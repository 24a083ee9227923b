/*
 * Stores and reads boolean, string, int and float settings in one private preferences file named
 * by PREFS_NAME. Overloaded setters commit right away, and getters fall back to a default given by
 * the caller.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Simple wrapper for preference data
 */
public class SettingPreference
{
    public static final String PREFS_NAME = "MyPrefsFile";
    SharedPreferences   settings;
    SharedPreferences   sharedPreferences;
    SharedPreferences.Editor editor;


    public SettingPreference(Context context){
        // Mode 0 is MODE_PRIVATE; both fields refer to the same file, one used for writes and one
        // for reads.
        settings = context.getSharedPreferences(PREFS_NAME, 0);
        sharedPreferences = context.getSharedPreferences(PREFS_NAME, 0);
        // One editor is created here and reused by every setter.
        editor = settings.edit();
    }

    public boolean setSettingParam(String featureKey, boolean val){
        editor.putBoolean(featureKey,val);
        // commit writes synchronously; its result is dropped and the method returns false in every
        // case.
        editor.commit();
        return false;
    }
    public boolean setSettingParam(String featureKey, String val){
        editor.putString(featureKey,val);
        editor.commit();
        return false;
    }
    public boolean setSettingParam(String featureKey, int val ){
        editor.putInt(featureKey,val);
        editor.commit();
        return false;
    }
    public boolean setSettingParam(String featureKey, float val ){
        editor.putFloat(featureKey,val);
        editor.commit();
        return false;
    }


    public boolean getSettingParam(String featureKey, boolean defParam )
    {
        // Returns defParam when the key is absent; a key stored with another type makes
        // SharedPreferences throw ClassCastException.
        return  sharedPreferences.getBoolean(featureKey, defParam);
    }
    public String getSettingParam(String featureKey, String defParam )
    {
        return  sharedPreferences.getString(featureKey, defParam);
    }
    public float getSettingParam(String featureKey, float defParam )
    {
        return  sharedPreferences.getFloat(featureKey, defParam);
    }
    public int getSettingParam(String featureKey, int defParam )
    {
        return  sharedPreferences.getInt(featureKey, defParam);
    }

}
