/*
 * Delegates MD5 hashing of a string to a shared utility class.
 */
package com.melvenix.android.util;

/**
 * MD5 摘要（32位小写十六进制）
 */
public class MD5 {

    public static String toMD5(String source) {
        return com.dornemex.eas.eclite.ui.utils.MD5.toMD5(source);
    }
}
