/*
 * Formats bytes as a hex dump. Each line starts with a newline and an eight-digit hex offset, then
 * holds up to 16 space-separated byte pairs and the printable-ASCII view of the same bytes. Null
 * returns an empty string.
 */
package com.dornemex.eas.eclite.commons;

/**
 * 字节数组的十六进制转储：每行 16 字节，行首偏移，行尾为可见字符
 */
public class HexDump {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static String dumpHexString(byte[] array) {
        if (array == null) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        for (int offset = 0; offset < array.length; offset += 16) {
            int end = Math.min(offset + 16, array.length);
            result.append("\n0x").append(String.format("%08X", offset));
            // Always walks 16 columns, even on the last partial line, padding missing bytes with
            // three spaces so the character column lines up.
            for (int i = offset; i < offset + 16; i++) {
                if (i < end) {
                    result.append(' ').append(HEX_DIGITS[(array[i] >>> 4) & 0x0F]).append(HEX_DIGITS[array[i] & 0x0F]);
                } else {
                    result.append("   ");
                }
            }
            result.append(' ');
            for (int i = offset; i < end; i++) {
                // Masking with 0xFF turns negative bytes into 128–255, so e.g. byte -1 becomes
                // 255, falls outside ' '..'~' and shows as '.'.
                char c = (char) (array[i] & 0xFF);
                result.append(c >= ' ' && c <= '~' ? c : '.');
            }
        }
        return result.toString();
    }
}
