/*
 * Encodes bytes as standard Base64 on one line, without inserted line breaks.
 */
package com.melvenix.android.util;

/**
 * Base64 编码（无换行）
 */
public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
