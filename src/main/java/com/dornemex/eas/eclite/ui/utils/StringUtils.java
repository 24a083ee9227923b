/*
 * Null-tolerant string checks, trimming of trailing separators, and human-readable byte sizes.
 */
package com.dornemex.eas.eclite.ui.utils;

import java.text.DecimalFormat;
import java.util.regex.Pattern;

/**
 * 字符串工具
 */
public class StringUtils {

    /** null 或长度为 0 */
    public static boolean isBlank(String str) {
        return str == null || str.length() == 0;
    }

    /** null、全空白或字符串 "null" */
    public static boolean isStickBlank(String str) {
        // Unlike isBlank, this also treats whitespace-only text and the word "null" in any case,
        // after trimming, as blank.
        return str == null || str.trim().length() == 0 || "null".equalsIgnoreCase(str.trim());
    }

    public static boolean hasText(String str) {
        return !isStickBlank(str);
    }

    public static String emptyIfNull(String str) {
        return str == null ? "" : str;
    }

    /** 是否含中文 */
    public static boolean checkChinese(String str) {
        // Returns true as soon as one character in the basic CJK ideograph range U+4E00 to U+9FA5
        // is found.
        return str != null && Pattern.compile("[\u4e00-\u9fa5]").matcher(str).find();
    }

    /** 去掉末尾的分隔符（逗号、分号、空白） */
    public static String doCheckLast(String str) {
        if (str == null) {
            return "";
        }
        String trimmed = str.trim();
        // Removes ASCII and full-width commas and semicolons one at a time, trimming again after
        // each. For example, "a, b;， " becomes "a, b".
        while (trimmed.length() > 0 && ",;，；".indexOf(trimmed.charAt(trimmed.length() - 1)) >= 0) {
            trimmed = trimmed.substring(0, trimmed.length() - 1).trim();
        }
        return trimmed;
    }

    /** 字节数（字符串形式）转成 B/KB/MB/GB 显示 */
    public static String getFileSize(String size) {
        long length;
        try {
            // Null or non-numeric input is caught here and gives an empty string.
            length = Long.parseLong(size.trim());
        } catch (Exception e) {
            return "";
        }
        return getStringBySize(length);
    }

    public static String getStringBySize(long size) {
        // The #.## pattern keeps at most two decimals and drops trailing zeros: 1536 gives "1.5KB"
        // and 1048576 gives "1MB". Negative sizes fall into the plain B case.
        DecimalFormat df = new DecimalFormat("#.##");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1024L * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "MB";
        }
        return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
    }
}
