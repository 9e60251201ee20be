/*
 * Shared integer constants for the sensor code: alert kind codes 0–4, receiver channel indexes
 * 0–3, single-bit alarm masks for each channel, a table that groups those masks by channel, probe
 * type codes 0–8, a cancel bit, and date modes 0–3. SensorBean.setType maps the probe codes to
 * measured quantities. Each alarm mask uses a separate bit, so masks can be OR-ed into one int and
 * tested with &.
 */
package com.valbenia.smartpro.device.wifi.ibsm1.utils;

public class IthParams {
    /**
     * Five alert kinds numbered 0–4, with external humidity at 3 and signal at 4.
     */
    public static final int TEMPERATURE_ALERT = 0;
    public static final int EXTERNAL_TEMPERATURE_ALERT = 1;
    public static final int HUMIDITY_ALERT = 2;
    public static final int EXTERNAL_HUMIDITY_ALERT = 3;
    public static final int SIGNAL_ALERT = 4;
    /**
     * These indexes match the row order of CH_ALARM.
     */
    public static final int RX_CH_IN = 0;
    public static final int RX_CH1 = 1;
    public static final int RX_CH2 = 2;
    public static final int RX_CH3 = 3;

    //温度高
    public static final int in_temp_ah_alm = 0x1 << 1;
    //温度低
    public static final int in_temp_al_alm = 0x1 << 2;
    /**
     * The indoor channel's external temperature bits are 27 and 28, outside the block of bits 1–4
     * that holds its other masks.
     */
    public static final int in_ex_temp_ah_alm = 0x1 << 27;
    public static final int in_ex_temp_al_alm = 0x1 << 28;
    public static final int in_hum_ah_alm = 0x1 << 3;
    public static final int in_hum_al_alm = 0x1 << 4;
    /**
     * Bits 23–26 hold the lost flags, one per channel in the order indoor, ch1, ch2, ch3.
     */
    public static final int in_lost_alm = 0X1 << 23;
    //温度高
    public static final int ch2_temp_ah_alm = 0x1 << 11;
    //温度低
    public static final int ch2_temp_al_alm = 0x1 << 12;
    /**
     * Channel 2 uses bits 11–16 in the same order as ch1 (bits 5–10) and ch3 (bits 17–22): temp
     * high, temp low, ex temp high, ex temp low, hum high, hum low.
     */
    public static final int ch2_ex_temp_ah_alm = 0x1 << 13;
    public static final int ch2_ex_temp_al_alm = 0x1 << 14;
    public static final int ch2_hum_ah_alm = 0x1 << 15;
    public static final int ch2_hum_al_alm = 0x1 << 16;
    public static final int ch2_lost_alm = 0X1 << 25;
    //温度高
    public static final int ch3_temp_ah_alm = 0x1 << 17;
    //温度低
    public static final int ch3_temp_al_alm = 0x1 << 18;
    public static final int ch3_ex_temp_ah_alm = 0x1 << 19;
    public static final int ch3_ex_temp_al_alm = 0x1 << 20;
    public static final int ch3_hum_ah_alm = 0x1 << 21;
    public static final int ch3_hum_al_alm = 0x1 << 22;
    public static final int ch3_lost_alm = 0X1 << 26;
    //温度高
    public static final int ch1_temp_ah_alm = 0x1 << 5;
    //温度低
    public static final int ch1_temp_al_alm = 0x1 << 6;
    public static final int ch1_ex_temp_ah_alm = 0x1 << 7;
    public static final int ch1_ex_temp_al_alm = 0x1 << 8;
    public static final int ch1_hum_ah_alm = 0x1 << 9;
    public static final int ch1_hum_al_alm = 0x1 << 10;
    public static final int ch1_lost_alm = 0X1 << 24;

    /**
     * Row index is an RX_CH_* value. Column order is temp high, temp low, ex temp high, ex temp
     * low, hum high, hum low, lost. For example, CH_ALARM[RX_CH2][4] is ch2_hum_ah_alm = 1<<15 =
     * 0x8000. No column covers external humidity.
     */
    public static final int[][] CH_ALARM ={
            {in_temp_ah_alm,in_temp_al_alm,in_ex_temp_ah_alm,in_ex_temp_al_alm,in_hum_ah_alm,in_hum_al_alm,in_lost_alm},
            {ch1_temp_ah_alm,ch1_temp_al_alm,ch1_ex_temp_ah_alm,ch1_ex_temp_al_alm,ch1_hum_ah_alm,ch1_hum_al_alm,ch1_lost_alm},
            {ch2_temp_ah_alm,ch2_temp_al_alm,ch2_ex_temp_ah_alm,ch2_ex_temp_al_alm,ch2_hum_ah_alm,ch2_hum_al_alm,ch2_lost_alm},
            {ch3_temp_ah_alm,ch3_temp_al_alm,ch3_ex_temp_ah_alm,ch3_ex_temp_al_alm,ch3_hum_ah_alm,ch3_hum_al_alm,ch3_lost_alm},
    };

    /**
     * Probe type codes that SensorBean.setType turns into the have* flags; codes outside 0–8 match
     * none of its branches.
     */
    public static final int tx_pt_no = 0;
    public static final int tx_pt_th = 1;
    public static final int tx_pt_tth = 2;
    public static final int tx_pt_t = 3;
    public static final int tx_pt_thh = 4;
    public static final int tx_pt_h = 5;
    public static final int tx_pt_exth = 6;
    public static final int tx_pt_ext_exh = 7;
    public static final int tx_pt_t_wd = 8;
    /**
     * Bit 0 is not used by any channel alarm mask above, so this flag cannot collide with them.
     */
    public static final int CANCEL_ALM = 0x01 << 0;
    /**
     * Four period modes numbered 0–3.
     */
    public static final int DATE_MODE_DAY = 0;
    public static final int DATE_MODE_WEEK = 1;
    public static final int DATE_MODE_MONTH = 2;
    public static final int DATE_MODE_YEAR = 3;
}
