/*
 * Reads typed values from org.json objects and parses date strings. Empty and "null" text counts
 * as missing, giving null, -1 or false. Date formats are cached per pattern, so a pattern is built
 * only on its first use.
 */
package com.melvenix.android.util;

import com.melvenix.android.exception.WeiboException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON解析库
 * 
 */
public class JSONUtil {

	/**
	 * 日期解析器对列表
	 */
	private static Map<String, SimpleDateFormat> formatMap = new HashMap<String, SimpleDateFormat>();

	/**
	 * 解析日期
	 * 
	 * @param str
	 * @param format
	 * @return
	 * @throws WeiboException
	 */
	public static Date parseDate(String str, String format)
			throws WeiboException {
		// A null, empty or literal "null" string returns null without parsing.
		if (str != null && !"".equals(str) && !"null".equals(str)) {
			SimpleDateFormat sdf = formatMap.get(format);
			// One SimpleDateFormat per pattern, created on first use with English names and GMT,
			// so parsing does not depend on device locale or zone.
			if (sdf == null) {
				sdf = new SimpleDateFormat(format, Locale.ENGLISH);
				sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
				formatMap.put(format, sdf);
			}
			try {
				// SimpleDateFormat is not thread-safe, so each parse locks the shared cached
				// instance.
				synchronized (sdf) {
					return sdf.parse(str);
				}
			} catch (ParseException pe) {
				throw new WeiboException("Unexpected format(" + str + ")");
			}
		}
		return null;
	}

	/**
	 * 解析日期
	 * 
	 * @param str
	 * @return
	 * @throws WeiboException
	 */
	public static Date parseDate(String str) throws WeiboException {
		Date date = null;
		// A 10-character string is taken as Unix seconds, e.g. "1500000000" becomes 1500000000000
		// ms. Non-digits there throw NumberFormatException, and a null str throws
		// NullPointerException. Any other length is parsed as "EEE, d MMM yyyy HH:mm:ss z".
		if (str.length() == 10) {
			long unixTimestamp = Long.parseLong(str);
			date = new Date(unixTimestamp * 1000);
		} else {
			date = parseDate(str, "EEE, d MMM yyyy HH:mm:ss z");
		}
		return date;
	}

	/**
	 * 从JSON对象提取整型值
	 * 
	 * @param key
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 */
	public static int getInt(String key, JSONObject jsonObject)
			throws JSONException {
		// getString throws JSONException for a missing key. A JSON null comes back as "null", so
		// -1 marks missing and cannot be told apart from a real -1.
		String str = jsonObject.getString(key);
		if (str == null || "".equals(str) || "null".equals(str))
			return -1;
		return Integer.parseInt(str);
	}

	/**
	 * 从JSON对象提取长整型值
	 * 
	 * @param key
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 */
	public static long getLong(String key, JSONObject jsonObject)
			throws JSONException {
		String str = jsonObject.getString(key);
		if (str == null || "".equals(str) || "null".equals(str))
			return -1;
		return Long.parseLong(str);
	}

	/**
	 * 从JSON对象提取布尔值
	 * 
	 * @param key
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 */
	public static boolean getBoolean(String key, JSONObject jsonObject)
			throws JSONException {
		String str = jsonObject.getString(key);
		if (str == null || "".equals(str) || "null".equals(str))
			return false;
		// Boolean.valueOf is true only for "true" in any case; anything else gives false.
		return Boolean.valueOf(str);
	}

	/**
	 * 从JSON对象提取字符串值
	 * 
	 * @param key
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 */
	public static String getString(String key, JSONObject jsonObject)
			throws JSONException {
		// isNull covers both a missing key and JSON null, so this returns null instead of
		// throwing.
		if (jsonObject.isNull(key))
			return null;
		return jsonObject.getString(key);
	}
}
