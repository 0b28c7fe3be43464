package com.zalderia.health.tools;

/**
 * Byte conversions.
 */
public class TransUtils {

    /** Unsigned big-endian bytes to a number. */
    public static int Bytes2Dec(byte[] bytes) {
        int value = 0;
        if (bytes == null) {
            return value;
        }
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }
}
