/*
 * Constants for this device: four lookup tables and a set of single-bit alarm flags. Each flag is
 * a power of two at bits 0 to 27 of an int, grouped eight to a data byte as the inline markers
 * show. Flags combine with | and are tested with &: a value with water_i and batt_alm set is 0x400
 * | 0x1000 = 0x1400, and (value & water_i) != 0 is then true.
 */
package com.valbenia.smartpro.device.wifi.ibsm1s.utils;

public class IbsM1sUtils {
    /**
     * All four tables have nine entries, so an index that is valid for intervals is also valid for
     * WEEK_OFFSET, MONTH_OFFSET and YEAR_OFFSET.
     */
    public static final int[] intervals = new int[]{1, 2, 5, 10, 30, 60, 120, 180, 240};
    public static final int[] WEEK_OFFSET = new int[]{16, 8, 4, 2, 1, 1, 1, 1, 1};
    public static final int[] MONTH_OFFSET = new int[]{32, 32, 16, 8, 2, 1, 1, 1, 1};
    public static final int[] YEAR_OFFSET = new int[]{32, 32, 32, 32, 32, 16, 8, 4, 4};

    public static final String IBSM1S_DEFAULT_NAME = "00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";


    /**
     * 报警标志
     */

    //数据位0
    public static final int ah_alm1 = 1 << 0;//上上限1
    public static final int al_alm1 = 1 << 1;//下下限1
    public static final int ah_alm2 = 1 << 2;//上上限2
    public static final int al_alm2 = 1 << 3;//下下限2
    public static final int ah_alm3 = 1 << 4;//上上限3
    public static final int al_alm3 = 1 << 5;//下下限3
    public static final int ah_alm4 = 1 << 6;//上上限4
    public static final int al_alm4 = 1 << 7;//下下限4

    //数据位1
    public static final int lost_alm = 1 << 8;//失联报警
    public static final int gm_open_alm = 1 << 9;
    public static final int water_i = 1 << 10;//浸水报警
    public static final int switch_on = 1 << 11;//开关开启报警
    public static final int batt_alm = 1 << 12;//电量报警
    public static final int gm_close_alm = 1 << 13;
    /**
     * The other_alm flags run on through bit 27; no flag is defined for bits 28 to 31.
     */
    public static final int other_alm3 = 1 << 14;
    public static final int other_alm4 = 1 << 15;

    //数据位2
    public static final int other_alm5 = 1 << 16;
    public static final int other_alm6 = 1 << 17;
    public static final int other_alm7 = 1 << 18;
    public static final int other_alm8 = 1 << 19;
    public static final int other_alm9 = 1 << 20;
    public static final int other_alm10 = 1 << 21;
    public static final int other_alm11 = 1 << 22;
    public static final int other_alm12 = 1 << 23;

    //数据位3
    public static final int other_alm13 = 1 << 24;
    public static final int other_alm14 = 1 << 25;
    public static final int other_alm15 = 1 << 26;
    public static final int other_alm16 = 1 << 27;


}
