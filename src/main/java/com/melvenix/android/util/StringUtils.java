/*
 * String checks and length helpers used across the app; size formatting is delegated to a shared
 * utility and byte length is measured in GBK.
 */
package com.melvenix.android.util;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtils {

    /** null 或全空白 */
    public static boolean isBlank(String str) {
        return str == null || str.trim().length() == 0;
    }

    /** null、全空白或字符串 "null" */
    public static boolean isStickBlank(String str) {
        return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
    }

    public static boolean hasText(String str) {
        return !isStickBlank(str);
    }

    public static boolean checkChinese(String str) {
        // True when at least one character falls in U+4E00 to U+9FA5; the pattern is compiled on
        // every call.
        return str != null && Pattern.compile("[\u4e00-\u9fa5]").matcher(str).find();
    }

    public static String getStringBySize(long size) {
        return com.dornemex.eas.eclite.ui.utils.StringUtils.getStringBySize(size);
    }

    public static String getFileSize(String size) {
        return com.dornemex.eas.eclite.ui.utils.StringUtils.getFileSize(size);
    }

    /** 按 GBK 字节数计的长度（中文算 2） */
    public static int getByteLength(String str) {
        if (str == null) {
            return 0;
        }
        try {
            return str.getBytes("GBK").length;
        } catch (UnsupportedEncodingException e) {
            // Falls back to the plain character count, which counts Chinese as 1, when the runtime
            // lacks GBK.
            return str.length();
        }
    }

    /** 截取前 byteCount 个字节（中文算 2）的内容，不截断汉字 */
    public static String interception(String str, int byteCount) {
        if (str == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        int count = 0;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Any char above 0x7f counts as 2, e.g. "ab中文" with byteCount 3 gives "ab", because
            // adding "中" would reach 4.
            count += c > 0x7f ? 2 : 1;
            if (count > byteCount) {
                break;
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
