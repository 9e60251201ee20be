/* Stand-in for the Tuya home SDK (not served by any registry), written from the app's calls. */
package com.tuya.smart.android.common.utils;

/** Base64 of byte arrays, as the app sends raw data points. */
public class Base64 {
    public static byte[] encodeBase64(byte[] data) {
        return java.util.Base64.getEncoder().encode(data);
    }

    public static byte[] decodeBase64(byte[] data) {
        return java.util.Base64.getMimeDecoder().decode(data);
    }
}
