/*
 * Converts a byte array into a lowercase hex string, two characters per byte, high nibble first.
 */
package com.valbenia.smartpro.device.ble.smoker.utils;

public class SmokerDataUtils {
    private static final char[] hexArray = "0123456789abcdef".toCharArray();

    public static String bytesToHex(byte[] bytes){
        char[] hexChars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            // Masking stops negative bytes from sign-extending, so -1 becomes 255 and prints as
            // "ff".
            int v = bytes[i] & 0xFF;
            hexChars[i * 2] = hexArray[v >>> 4];
            hexChars[i * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
}
