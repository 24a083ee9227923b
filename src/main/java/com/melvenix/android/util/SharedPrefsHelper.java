/*
 * Wraps one private preferences file, opened by name through the application context so the helper
 * holds no Activity. Getters without a default return "", false, 0 or 0L, and every put method
 * commits at once.
 */
package com.melvenix.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * 按名称打开一个 SharedPreferences 文件并提供读写
 */
public class SharedPrefsHelper {

    private final SharedPreferences mPrefs;

    public SharedPrefsHelper(String name) {
        mPrefs = AndroidUtils.appCtx().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public SharedPreferences.Editor getEditor() {
        // Returns a fresh editor; nothing changed through it is stored until the caller calls
        // commit or apply on it.
        return mPrefs.edit();
    }

    public String getStringValue(String key) {
        // Missing keys read as the empty string, so an absent value and a stored "" look the same.
        return mPrefs.getString(key, "");
    }

    public String getStringValue(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }

    public void putStringValue(String key, String value) {
        // commit writes to disk synchronously on the calling thread, and its success result is
        // discarded.
        mPrefs.edit().putString(key, value).commit();
    }

    public boolean getBooleanValue(String key) {
        return mPrefs.getBoolean(key, false);
    }

    public boolean getBooleanValue(String key, boolean defValue) {
        return mPrefs.getBoolean(key, defValue);
    }

    public void putBooleanValue(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).commit();
    }

    public int getIntValue(String key) {
        return mPrefs.getInt(key, 0);
    }

    public int getIntValue(String key, int defValue) {
        return mPrefs.getInt(key, defValue);
    }

    public void putIntValue(String key, int value) {
        mPrefs.edit().putInt(key, value).commit();
    }

    public long getLongValue(String key) {
        return mPrefs.getLong(key, 0L);
    }

    public long getLongValue(String key, long defValue) {
        return mPrefs.getLong(key, defValue);
    }

    public void putLongValue(String key, long value) {
        mPrefs.edit().putLong(key, value).commit();
    }

    public Set<String> getStringSet(String key, Set<String> defValues) {
        // Returns defValues itself when the key is absent.
        return mPrefs.getStringSet(key, defValues);
    }
}
