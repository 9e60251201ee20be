/*
 * Converts a byte array to a lowercase hex string with two characters per byte, using a lookup
 * table of digits.
 */
package com.valbenia.smartpro.bluetooth.smoker.utils;

public class SmokerDataUtils {

    private static final char[] hexArray = "0123456789abcdef".toCharArray();

    /**
     * 字节转字符串
     * @param bytes    数组
     * @return 返回字符串
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF turns a negative byte such as -1 into 255, so both nibbles index
            // the table within 0 to 15.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = hexArray[v >>> 4];
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
}
