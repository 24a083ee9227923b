/*
 * Computes the MD5 digest of a string or byte array and renders it as 32 lowercase hex digits, two
 * for each of the 16 digest bytes.
 */
package com.dornemex.eas.eclite.ui.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要，返回32位小写十六进制串
 */
public class MD5 {

    public static String toMD5(String source) {
        // A null string gives an empty string instead of a hash.
        if (source == null) {
            return "";
        }
        try {
            return toMD5(source.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset if UTF-8 is reported as unsupported.
            return toMD5(source.getBytes());
        }
    }

    public static String toMD5(byte[] source) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(source);
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // The mask is needed because >> keeps the sign. Byte 0xAF (-81) shifts to -6, and
                // & 0xf turns that into 10, so this byte prints as "af".
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
