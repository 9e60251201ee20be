package com.valbenia.smartpro.base.utils;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Conversions between numbers, text and the hex strings that Bluetooth frames and Tuya data
 * points carry. Hex is written in lower case, as received frames are, so strings built here can
 * be compared with received ones.
 */
public class StringUtils {
    private static final String TAG = "StringUtils";

    /**
     * Services of the connected device, as last found by displayGattServices. Commands look up
     * their characteristic here.
     */
    public static List<BluetoothGattService> gattlist;

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * "0f0a" gives {0x0f, 0x0a}. Upper and lower case are both read. A trailing odd character is
     * dropped. Null or empty input gives null.
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (isEmpty(hexString)) {
            return null;
        }
        int length = hexString.length() / 2;
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            int high = Character.digit(hexString.charAt(2 * i), 16);
            int low = Character.digit(hexString.charAt(2 * i + 1), 16);
            bytes[i] = (byte) ((high << 4) | low);
        }
        return bytes;
    }

    /**
     * Two lower-case hex digits per byte: {0x0f, (byte) 0xa1} gives "0fa1". Null gives "".
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        if (bytes == null) {
            return "";
        }
        for (byte b : bytes) {
            builder.append(Character.forDigit((b >> 4) & 0x0f, 16));
            builder.append(Character.forDigit(b & 0x0f, 16));
        }
        return builder.toString();
    }

    /**
     * Fits a hex string to size digits: shorter ones get leading zeros ("c8", 4 gives "00c8"),
     * longer ones keep their last digits. Integer.toHexString(-100) is "ffffff9c", so with 4 it
     * gives "ff9c", the 16-bit two's complement.
     */
    public static String hexToSize(String hex, int size) {
        StringBuilder builder = new StringBuilder(hex);
        while (builder.length() < size) {
            builder.insert(0, '0');
        }
        return builder.substring(builder.length() - size);
    }

    /**
     * Fits the hex of a signed number to len digits, in two's complement: "ffffffce" (-50) with 4
     * gives "ffce", "fa" (250) with 4 gives "00fa".
     */
    public static String signedNumberToLen(String hex, int len) {
        return hexToSize(hex, len);
    }

    /**
     * Decimal with leading zeros up to len digits: 7 with 2 gives "07", 123 with 2 stays "123".
     */
    public static String intToLen(int value, int len) {
        StringBuilder builder = new StringBuilder(String.valueOf(value));
        while (builder.length() < len) {
            builder.insert(0, '0');
        }
        return builder.toString();
    }

    /**
     * Lower-case hex with leading zeros up to len digits: 300 with 4 gives "012c". A longer value
     * is not cut.
     */
    public static String intToHex(int value, int len) {
        StringBuilder builder = new StringBuilder(Integer.toHexString(value));
        while (builder.length() < len) {
            builder.insert(0, '0');
        }
        return builder.toString();
    }

    /**
     * Same digits as intToHex: 10 with 2 gives "0a", 1 with 3 gives "001".
     */
    public static String intToHex2(int value, int len) {
        return String.format(Locale.ENGLISH, "%0" + len + "x", value);
    }

    /**
     * Pads a string with '0' characters on the right, or cuts it, to exactly len characters. Used
     * for fixed-width slots in data points, e.g. a 50-character name slot.
     */
    public static String strToLen(String str, int len) {
        StringBuilder builder = new StringBuilder(str);
        while (builder.length() < len) {
            builder.append('0');
        }
        return builder.substring(0, len);
    }

    /**
     * Text to the lower-case hex of its UTF-8 bytes: "ab" gives "6162".
     */
    public static String encode(String str) {
        return bytesToHexString(str.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The hex of UTF-8 bytes back to text. Zero bytes, the padding of fixed-width slots, are left
     * out: "616200" gives "ab". Null, or text that is not hex such as "null", gives "".
     */
    public static String decode(String hex) {
        if (isEmpty(hex)) {
            return "";
        }
        byte[] bytes = new byte[hex.length() / 2];
        int count = 0;
        for (int i = 0; i + 1 < hex.length(); i += 2) {
            int high = Character.digit(hex.charAt(i), 16);
            int low = Character.digit(hex.charAt(i + 1), 16);
            if (high < 0 || low < 0) {
                return "";
            }
            byte b = (byte) ((high << 4) | low);
            if (b != 0) {
                bytes[count++] = b;
            }
        }
        return new String(bytes, 0, count, StandardCharsets.UTF_8);
    }

    /**
     * Text to hex for a Bluetooth frame: "BBQ" gives "424251".
     */
    public static String str2Hex(String str) {
        return encode(str);
    }

    /**
     * Hex from a Bluetooth frame to text, without the space or zero padding of its field:
     * "4242512020" gives "BBQ".
     */
    public static String hex2Str(String hex) {
        return decode(hex).trim();
    }

    /**
     * "yyyyMMddHHmmss" in local time to epoch milliseconds. Text that can't be read gives 0.
     */
    public static long dateToStamp(String date) {
        return dateToStamp(new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH), date);
    }

    public static long dateToStamp(SimpleDateFormat format, String date) {
        try {
            return format.parse(date).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    public static int dpToPx(Context context, double dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5);
    }

    /**
     * "#rrggbb" in lower case; the alpha byte is dropped. 0xFFFF5A27 gives "#ff5a27".
     */
    public static String toHexColor(int color) {
        return String.format(Locale.ENGLISH, "#%06x", color & 0xFFFFFF);
    }

    /**
     * Keeps the services of the connected device in gattlist and logs each one with its
     * characteristics. A null list leaves gattlist as it was.
     */
    public static void displayGattServices(List<BluetoothGattService> gattServices) {
        if (gattServices == null) {
            return;
        }
        gattlist = new ArrayList<>(gattServices);
        for (BluetoothGattService service : gattServices) {
            Log.i(TAG, "service " + service.getUuid());
            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                Log.i(TAG, "  characteristic " + characteristic.getUuid()
                        + " properties " + characteristic.getProperties());
            }
        }
    }
}
