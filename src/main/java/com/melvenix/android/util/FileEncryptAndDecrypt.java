/*
 * Disguises files by XOR-ing their bytes with the repeated bytes of a mark, the MD5 of a key, and
 * appending the mark so an encoded file is recognised by its tail. encrypt writes the result to a
 * ".enc" file beside the original, then swaps it in; decrypt reads the mark from the tail and
 * applies the same XOR to everything before it. XOR with the same key undoes itself, so both
 * directions share transform.
 */
package com.melvenix.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * 文件加解密：内容与标记串（包名的 MD5）逐字节异或，并把标记串追加在文件末尾；
 * 末尾带标记串的即是加密文件
 */
public class FileEncryptAndDecrypt {

    /** 读出文件末尾 length 个字节组成的串；文件不够长或读失败时返回空串 */
    public static String readFileLastByte(String path, int length) {
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(path, "r");
            // A file shorter than the mark cannot end with it.
            if (raf.length() < length) {
                return "";
            }
            byte[] tail = new byte[length];
            raf.seek(raf.length() - length);
            raf.readFully(tail);
            return new String(tail, "UTF-8");
        } catch (IOException e) {
            return "";
        } finally {
            close(raf);
        }
    }

    /** 加密文件（已加密的不再处理），key 一般为包名 */
    public static void encrypt(String path, String key) throws IOException {
        String mark = MD5.toMD5(key);
        // A file already ending with the mark is left alone, so calling encrypt twice does not
        // encode it twice.
        if (mark.equals(readFileLastByte(path, mark.length()))) {
            return;
        }
        File source = new File(path);
        File temp = new File(path + ".enc");
        // The whole original is transformed and the mark appended after, leaving the file longer
        // by the mark's length.
        transform(source, temp, source.length(), mark.getBytes("UTF-8"));
        OutputStream out = new FileOutputStream(temp, true);
        try {
            out.write(mark.getBytes("UTF-8"));
        } finally {
            out.close();
        }
        // The original is removed only after the temp file is complete; a failed delete or rename
        // raises IOException, which appendMethodA logs.
        if (!source.delete() || !temp.renameTo(source)) {
            throw new IOException("replace " + path + " failed");
        }
    }

    /** 下载的文档加密保存（方式 A），失败时保留原文件 */
    public static void appendMethodA(String path, String key) {
        try {
            encrypt(path, key);
        } catch (IOException e) {
            KLog.e("FileEncryptAndDecrypt", "appendMethodA " + path, e);
        }
    }

    /** 把加密文件 source 解密到 dest，markLength 为末尾标记串的长度 */
    public static void decrypt(String source, String dest, int markLength) throws IOException {
        File src = new File(source);
        String mark = readFileLastByte(source, markLength);
        // The count excludes the trailing mark, so dest receives just the transformed body.
        transform(src, new File(dest), src.length() - markLength, mark.getBytes("UTF-8"));
    }

    /** 把 source 的前 count 个字节与 key 循环异或后写到 dest */
    private static void transform(File source, File dest, long count, byte[] key) throws IOException {
        InputStream in = new FileInputStream(source);
        OutputStream out = new FileOutputStream(dest);
        try {
            byte[] buffer = new byte[8192];
            long pos = 0;
            int len;
            // Each read is capped at count - pos, so reading stops where the mark begins.
            while (pos < count && (len = in.read(buffer, 0, (int) Math.min(buffer.length, count - pos))) != -1) {
                for (int i = 0; i < len; i++) {
                    // pos + i is the absolute offset, so the key cycle continues across buffers:
                    // with a 32-byte key, offset 8192 uses key[0].
                    buffer[i] ^= key[(int) ((pos + i) % key.length)];
                }
                out.write(buffer, 0, len);
                pos += len;
            }
        } finally {
            in.close();
            out.close();
        }
    }

    private static void close(RandomAccessFile raf) {
        if (raf != null) {
            try {
                raf.close();
            } catch (IOException e) {
                // 忽略
            }
        }
    }
}
