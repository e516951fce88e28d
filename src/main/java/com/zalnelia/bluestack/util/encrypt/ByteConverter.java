/*
 * Combines four bytes into a big-endian int; readInt takes the first four bytes of a buffer, which
 * must hold at least four.
 */
package com.zalnelia.bluestack.util.encrypt;

abstract public class ByteConverter {
    public static int packInt(byte first, byte second, byte third, byte fourth) {
        return (first << 24) | ((second & 0xFF) << 16) | ((third & 0xFF) << 8) | (fourth & 0xFF);
    }

    public static int readInt(byte[] buffer) {
        return packInt(buffer[0], buffer[1], buffer[2], buffer[3]);
    }
}
