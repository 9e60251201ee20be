package com.valbenia.smartpro.device.wifi.smoker.util;

/**
 * The CRC-16 the smoker, IPT-2CH and IHT-20R frames carry (Modbus form: reflected polynomial
 * 0xA001, start 0xFFFF). Callers write it low byte first.
 */
public class CRC16 {

    public static int calcCrc16(byte[] data) {
        int crc = 0xffff;
        for (byte b : data) {
            crc ^= b & 0xff;
            for (int i = 0; i < 8; i++) {
                if ((crc & 1) != 0) {
                    crc = (crc >>> 1) ^ 0xa001;
                } else {
                    crc >>>= 1;
                }
            }
        }
        return crc;
    }
}
