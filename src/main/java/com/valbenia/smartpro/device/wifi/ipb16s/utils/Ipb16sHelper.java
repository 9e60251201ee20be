/*
 * Alarm codes are distinct single bits (1, 2, 4, 8, 16), so they can be OR-ed into one int and
 * each tested with a bitwise AND; zero means no alarm.
 */
package com.valbenia.smartpro.device.wifi.ipb16s.utils;

public class Ipb16sHelper {

    /** 温度过高 */
    public static final int IPB_HIGH_TEMP_ALARM = 0x01;
    /** 温度过低 */
    public static final int IPB_LOW_TEMP_ALARM = 0x02;
    /** 正差报警 */
    public static final int IPB_POSITIVE_ALARM = 0x04;
    /** 负差报警 */
    public static final int IPB_NEGATIVE_ALARM = 0x08;

    /** 探针出错 */
    public static final int IPB_PROBE_ERROR_ALARM = 0x10;
    /** 没有报警 */
    public static final int IPB_NO_ALARM = 0;
}
