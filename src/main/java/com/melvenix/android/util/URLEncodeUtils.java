/*
 * Wraps URLEncoder with UTF-8 and a null guard, and tests whether a string uses only characters
 * that appear in encoded output.
 */
package com.melvenix.android.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL 编码（UTF-8）
 */
public class URLEncodeUtils {

    public static String encodeURL(String str) {
        if (str == null) {
            // Null becomes an empty string, so callers can concatenate the result without a check.
            return "";
        }
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    /** 串中只有 URL 编码结果里会出现的字符（字母、数字、. - * _ + %） */
    public static boolean isURLEncoded(String str) {
        if (str == null || str.length() == 0) {
            return false;
        }
        return str.matches("[A-Za-z0-9.\\-*_+%]+");
    }
}
