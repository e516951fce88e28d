/*
 * Turns a string of uppercase hex digits into bytes, two characters per byte.
 */
package com.zalnelia.bluestack.util.encrypt;

public abstract class HexUtils {
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static byte[] hexToBytes(String src) {
        // An odd length drops the last character; for example, "A1F" gives the single byte 0xA1.
        int byteCount = src.length() / 2;
        byte[] buf = new byte[byteCount];
        for (int byteIndex = 0; byteIndex < byteCount; byteIndex++) {
            int offset = byteIndex * 2;
            char first = src.charAt(offset);
            char second = src.charAt(offset + 1);
            // Characters outside 0-9 and A-F keep their raw char value
            int firstVal = first >= '0' && first <= '9' ? first - '0' : (first >= 'A' && first <= 'F' ? (first - 'A' + 10) : first);
            int secondVal = second >= '0' && second <= '9' ? second - '0' : (second >= 'A' && second <= 'F' ? (second - 'A' + 10) : second);
            // The cast keeps the low 8 bits, so "FF" gives 15*16+15 = 255, stored as -1.
            buf[byteIndex] = (byte) ((firstVal << 4) + secondVal);
        }
        return buf;
    }
}
