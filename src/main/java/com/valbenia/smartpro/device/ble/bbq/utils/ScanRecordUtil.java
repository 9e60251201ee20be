package com.valbenia.smartpro.device.ble.bbq.utils;

/**
 * Helpers for BLE advertisement (scan record) bytes.
 */
public class ScanRecordUtil {
    private static final char[] hexArray = "0123456789abcdef".toCharArray();

    /**
     * Two lowercase hex characters per byte, e.g. {0x02, 0x01, (byte) 0xF3} gives "0201f3".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; i++) {
            int v = bytes[i] & 0xFF;
            hexChars[i * 2] = hexArray[v >>> 4];
            hexChars[i * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }
}
