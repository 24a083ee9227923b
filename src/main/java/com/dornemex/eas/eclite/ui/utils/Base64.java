/*
 * Converts bytes to and from Base64 text by delegating to android.util.Base64.
 */
package com.dornemex.eas.eclite.ui.utils;

/**
 * Base64 编解码（无换行）
 */
public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String str) {
        // DEFAULT decoding also accepts input containing line breaks, so it reads this class's
        // NO_WRAP output as well as wrapped text.
        return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
    }
}
