/*
 * Pins the hex, padding and date conversions that build and read fixed-width fields, using exact
 * expected strings.
 */
package com.valbenia.smartpro.base.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void numbersBecomeFixedWidthHexFields() {
        // Input hex is read in either case, while output is lower case.
        assertArrayEquals(new byte[]{0x0f, (byte) 0xa1, 0x2C}, StringUtils.hexStringToBytes("0fA12c"));
        assertEquals("0fa12c", StringUtils.bytesToHexString(new byte[]{0x0f, (byte) 0xa1, 0x2c}));
        // widths pad with zeros; negative values keep their two's complement low digits
        assertEquals("00c8", StringUtils.hexToSize(Integer.toHexString(200), 4));
        // Integer.toHexString(-100) is ffffff9c, and keeping its last four digits gives ff9c.
        // signedNumberToLen cuts ffffffce down to ffce the same way.
        assertEquals("ff9c", StringUtils.hexToSize(Integer.toHexString(-100), 4));
        assertEquals("ffce", StringUtils.signedNumberToLen(Integer.toHexString(-50), 4));
        assertEquals("012c", StringUtils.intToHex(300, 4));
        assertEquals("0a", StringUtils.intToHex2(10, 2));
        assertEquals("001", StringUtils.intToHex2(1, 3));
        assertEquals("07:05", StringUtils.intToLen(7, 2) + ":" + StringUtils.intToLen(5, 2));
        // The alpha byte FF is dropped, and the red, green and blue bytes follow a leading #.
        assertEquals("#ff5a27", StringUtils.toHexColor(0xFFFF5A27));
    }

    @Test
    public void namesFillTheirSlotAndComeBackWithoutPadding() {
        // The encoded name fills 20 of the 50 hex digits and the other 30 are zeros. The #^#
        // marker lets split separate the name from whatever decode makes of the padding, and ^ is
        // escaped because split takes a regex.
        String slot = StringUtils.strToLen(StringUtils.encode("Grill 1#^#"), 50);
        assertEquals(50, slot.length());
        assertEquals("4772696c6c2031235e23" + "000000000000000000000000000000", slot);
        assertEquals("Grill 1", StringUtils.decode(slot).split("#\\^#")[0]);
        assertEquals("Küche", StringUtils.decode(StringUtils.encode("Küche")));
        // The text null decodes to an empty string.
        assertEquals("", StringUtils.decode("null"));
        assertEquals(12, StringUtils.strToLen("x", 12).length());
        // Bluetooth names come padded with spaces
        assertEquals("424251", StringUtils.str2Hex("BBQ"));
        // hex2Str drops the trailing 20 bytes, the space code, so 424251202020 gives BBQ.
        assertEquals("BBQ", StringUtils.hex2Str("424251202020"));
    }

    @Test
    public void datesAreReadInLocalTime() throws Exception {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2024, Calendar.FEBRUARY, 29, 23, 59, 0);
        // Both forms are read in the default zone, matching a Calendar set there to the same
        // wall-clock time on a leap day.
        assertEquals(calendar.getTimeInMillis(), StringUtils.dateToStamp("20240229235900"));
        assertEquals(calendar.getTimeInMillis(),
                StringUtils.dateToStamp(new SimpleDateFormat("yyMMddHHmmss"), "240229235900"));
        // Unparsable text yields 0 instead of an exception.
        assertEquals(0, StringUtils.dateToStamp("not a date"));
    }
}
