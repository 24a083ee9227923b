/*
 * Encrypts a byte array with DES using a key derived from a string, and returns the raw cipher
 * bytes to the caller.
 */
package com.dornemex.eas.eclite.ui.utils;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加密
 */
public class DESUtils {

    /**
     * 用 key 对数据做 DES 加密
     */
    public static byte[] encrypt(byte[] data, String key) throws Exception {
        // DESKeySpec uses only the first 8 bytes of the UTF-8 key; a key shorter than 8 bytes
        // makes it throw InvalidKeyException, which this method passes on to the caller.
        DESKeySpec keySpec = new DESKeySpec(key.getBytes("UTF-8"));
        SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
        Cipher cipher = Cipher.getInstance("DES");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, new SecureRandom());
        return cipher.doFinal(data);
    }
}
