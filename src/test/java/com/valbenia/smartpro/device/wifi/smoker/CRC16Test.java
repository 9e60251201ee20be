/*
 * Checks CRC16.calcCrc16 against fixed CRC-16/MODBUS results: the standard check value for
 * "123456789", a six-byte request frame, and an empty array.
 */
package com.valbenia.smartpro.device.wifi.smoker;

import static org.junit.Assert.assertEquals;

import com.valbenia.smartpro.device.wifi.smoker.util.CRC16;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class CRC16Test {

    @Test
    public void modbusCheckValues() {
        assertEquals(0x4b37, CRC16.calcCrc16("123456789".getBytes(StandardCharsets.US_ASCII)));
        // a frame "01 03 00 00 00 01" goes out with its CRC low byte first: "84 0a"
        assertEquals(0x0a84, CRC16.calcCrc16(new byte[]{0x01, 0x03, 0x00, 0x00, 0x00, 0x01}));
        // With no input bytes the MODBUS CRC stays at its 0xffff initial value.
        assertEquals(0xffff, CRC16.calcCrc16(new byte[0]));
    }
}
