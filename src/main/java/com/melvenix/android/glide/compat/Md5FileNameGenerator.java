/*
 * Turns an image URI into a cache file name: the MD5 of the URI's bytes in the platform default
 * charset, read as a BigInteger, made non-negative and written in base 36.
 */
package com.melvenix.android.glide.compat;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 用图片地址的 MD5 作为缓存文件名
 */
public class Md5FileNameGenerator implements FileNameGenerator {

    private static final String HASH_ALGORITHM = "MD5";
    /**
     * 36 is the largest radix Character supports, so names use only 0-9 and a-z.
     */
    private static final int RADIX = 10 + 26; // 10 位数字 + 26 个字母

    @Override
    public String generate(String imageUri) {
        byte[] md5 = getMD5(imageUri.getBytes());
        // The digest is read as signed, so abs keeps names from starting with '-'.
        BigInteger bi = new BigInteger(md5).abs();
        return bi.toString(RADIX);
    }

    private byte[] getMD5(byte[] data) {
        try {
            MessageDigest digest = MessageDigest.getInstance(HASH_ALGORITHM);
            digest.update(data);
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
