/*
 * Static helper for a smoker device. It holds the unit temperature limits, alarm bit values,
 * per-stove resource tables and a preset food JSON, along with one shared device reference. getDps
 * and get_Dps turn an int array of settings into a JSON payload under key "107", two hex digits
 * per entry, and get_Dps also appends a CRC16 computed over the same bytes from intToByte. The
 * remaining methods sort DPModel arrays by dateline, filter chart points by temperature range and
 * x, handle day and date conversions, and convert between Celsius and Fahrenheit.
 */
package com.valbenia.smartpro.wifi.smoker.util;

import android.graphics.PointF;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.retrofit.DPModel;
import com.tuya.smart.sdk.api.ITuyaDevice;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * All members are static, and mDevice is the only field that is ever reassigned.
 */
public class SmokerHelper {

    /**
     * Holds eleven food entries with iconId 0 to 10 in order; only Beef has foodCheck true, and in
     * every degreeBeans list only the first degree has degreeCheck true. The three smoke entries
     * set isRange with differing tempL and tempH, while the others have equal values.
     */
    public static final String smokerPresetJson ="[{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":120,\"tempL\":120},{\"degreeCheck\":false,\"degreeName\":\"M.Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":130,\"tempL\":130},{\"degreeCheck\":false,\"degreeName\":\"Medium\",\"isCustom\":false,\"isRange\":false,\"tempH\":140,\"tempL\":140},{\"degreeCheck\":false,\"degreeName\":\"M.Well\",\"isCustom\":false,\"isRange\":false,\"tempH\":150,\"tempL\":150},{\"degreeCheck\":false,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":170,\"tempL\":170}],\"foodCheck\":true,\"foodName\":\"Beef\",\"iconId\":0},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":120,\"tempL\":120},{\"degreeCheck\":false,\"degreeName\":\"M.Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":130,\"tempL\":130},{\"degreeCheck\":false,\"degreeName\":\"Medium\",\"isCustom\":false,\"isRange\":false,\"tempH\":140,\"tempL\":140},{\"degreeCheck\":false,\"degreeName\":\"M.Well\",\"isCustom\":false,\"isRange\":false,\"tempH\":150,\"tempL\":150},{\"degreeCheck\":false,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":170,\"tempL\":170}],\"foodCheck\":false,\"foodName\":\"Veal\",\"iconId\":1},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":120,\"tempL\":120},{\"degreeCheck\":false,\"degreeName\":\"M.Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":130,\"tempL\":130},{\"degreeCheck\":false,\"degreeName\":\"Medium\",\"isCustom\":false,\"isRange\":false,\"tempH\":140,\"tempL\":140},{\"degreeCheck\":false,\"degreeName\":\"M.Well\",\"isCustom\":false,\"isRange\":false,\"tempH\":150,\"tempL\":150},{\"degreeCheck\":false,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":170,\"tempL\":170}],\"foodCheck\":false,\"foodName\":\"Lamb\",\"iconId\":2},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":145,\"tempL\":145}],\"foodCheck\":false,\"foodName\":\"Pork\",\"iconId\":3},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":165,\"tempL\":165}],\"foodCheck\":false,\"foodName\":\"Chicken\",\"iconId\":4},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":165,\"tempL\":165}],\"foodCheck\":false,\"foodName\":\"Turkey\",\"iconId\":5},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":145,\"tempL\":145}],\"foodCheck\":false,\"foodName\":\"Fish\",\"iconId\":6},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":167,\"tempL\":167}],\"foodCheck\":false,\"foodName\":\"Hamburger\",\"iconId\":7},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":true,\"tempH\":230,\"tempL\":216}],\"foodCheck\":false,\"foodName\":\"BBQ Smoke\",\"iconId\":8},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":true,\"tempH\":176,\"tempL\":126}],\"foodCheck\":false,\"foodName\":\"Hot Smoke\",\"iconId\":9},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":true,\"tempH\":86,\"tempL\":68}],\"foodCheck\":false,\"foodName\":\"Cold Smoke\",\"iconId\":10}]";

    /**
     * 模式 0 手动控制风机与鼓风机
     */
    public static final int MODE_MANUAL_FAN = 0;

    /**
     * 模式 1 BBQ烹饪模式
     */
    public static final int MODE_BBQ = 1;

    /**
     * 温度 最小摄氏度
     */
    public static final int TEMP_MIN_C = 0;

    /**
     * 温度 最大摄氏度
     */
    public static final int TEMP_MAX_C = 310;

    /**
     * 温度 最小华氏度
     */
    public static final int TEMP_MIN_F = 32;

    /**
     * 温度 最大华氏度
     */
    public static final int TEMP_MAX_F = 590;

    /**
     * 告警类型
     */
    public static final int ALARM_TYPE_TEMP = 1;

    public static final int ALARM_TYPE_CONNECT = 2;

    public static final int ALARM_TYPE_TIMER = 3;

    /**
     * This value and the alarm values below are the distinct powers of two 1 to 128, so several
     * fit in one int and each is tested with a bitwise AND; for example 2 | 128 = 130 carries both
     * the P1 and the timer bit.
     */
    public static final int ALARM_NOT_CONNECTED = 1;

    /**
     * 告警值  P1报警
     */
    public static final int ALARM_P1 = 2;

    /**
     * 告警值  P2报警
     */
    public static final int ALARM_P2 = 4;

    /**
     * 告警值  P3报警
     */
    public static final int ALARM_P3 = 8;

    /**
     * 告警值  P1断开连接
     */
    public static final int ALARM_P1_NOT_CONNECTED = 16;

    /**
     * 告警值  P2断开连接
     */
    public static final int ALARM_P2_NOT_CONNECTED = 32;

    /**
     * 告警值  P3断开连接
     */
    public static final int ALARM_P3_NOT_CONNECTED = 64;

    /**
     * 告警值  计时器告警
     */
    public static final int ALARM_TIMER = 128;

    /**
     * 采用的温度单位
     */
    public static final String[] UNIT_SELECTED = new String[]{"℉", "℃"};

    /**
     * getDps and get_Dps read this by data index, so a data array with more than six entries
     * throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] DATA_SETTINGS_LENGTH = new int[]{2, 2, 2, 2, 2, 2};


    /**
     * Colors are ARGB ints with full alpha in the top byte.
     */
    public static final int[] CHART_LINE_COLORS = new int[]{
            0xFFFF5A27,
            0xFFF2BC18,
            0xFF7FCC14,
            0xFF3DCCA8,
            0xFF4DB5FF,
            0xFF6B5DFE//数据点颜色
    };

    /**
     * This and the four arrays below share one order (kamado 22, kamado 15, kettle 22, kettle 15,
     * wsm), so one index picks matching entries from each.
     */
    public static final int[] SMOKER_STOVE_IMAGES = new int[]{
            R.drawable.draw_smoker_kamado_22,
            R.drawable.draw_smoker_kamado_15,
            R.drawable.draw_smoker_kettle_22,
            R.drawable.draw_smoker_kettle_15,
            R.drawable.draw_smoker_wsm,};


    public static final String[] TEXTS = new String[]{
            "Kamado",
            "Kamado",
            "Kettle",
            "Kettle",
            "Wsm",};


    public static final int[] CHART_IMAGES = new int[]{
            R.mipmap. smoker_chart_kamado_22,
            R.mipmap.smoker_chart_kamado_15,
            R.mipmap. smoker_chart_kettle_22,
            R.mipmap.smoker_chart_kettle_15,
            R.mipmap.smoker_chart_wsm_18,};

    public static final int[] CHART_POINT_IMAGE = new int[]{
            R.drawable.draw_smoker_chart_point_kamado_22,
            R.drawable.draw_smoker_chart_point_kamado_15,
            R.drawable.draw_smoker_chart_point_kettle_22,
            R.drawable.draw_smoker_chart_point_kettle_15,
            R.drawable.draw_smoker_chart_point_wsm_18,};

    public static final int[] SETTINGS_IMAGE = new int[]{
            R.mipmap.smoker_chart_point_kamado_22_checked,
            R.mipmap.smoker_chart_point_kamado_15_checked,
            R.mipmap.smoker_chart_point_kettle_22_checked,
            R.mipmap.smoker_chart_point_kettle_15_checked,
            R.mipmap.smoker_chart_point_wsm_18_checked,};

    /**
     * 定值
     */
    public static final int SMOKER_REVISE_MAX_VALUE = 12;

    /**
     * 666 is above both TEMP_MAX_C and TEMP_MAX_F, so removeDuplicate drops a point carrying it in
     * either unit.
     */
    public static final int SMOKER_INVALID_VALUE = 666;  //代表无效温度

    /**
     * Null until setDevice runs and again after resetDevice, so callers of getDevice must handle
     * null.
     */
    private static ITuyaDevice mDevice;

    public static void setDevice(ITuyaDevice device){
        mDevice = device;
    }

    public static ITuyaDevice getDevice(){
        return mDevice;
    }

    public static void resetDevice(){
        mDevice = null;
    }


    /**
     * 得到下发dps的数据包
     * hex协议格式与长度位分配
     * @param data
     * @return
     */
    public static String getDps(int[] data) {
        StringBuilder sb = new StringBuilder();
        // The result has one key, "107", and two hex characters per entry; for example {10, 200}
        // gives { "107": "0ac8" }.
        sb.append("{ \"107\": \"");
        for (int i = 0; i < data.length; i++) {
            // 取低8位后与 0xffffff00 按位或, 得到负数形式的16进制结果.
            int value = data[i] & 0xff | 0xffffff00;
            // The last two characters are the low byte: 10 gives "0a" and 200 gives "c8".
            String hex = Integer.toHexString(value).substring(6);
            // Since & binds tighter than |, only the low byte survives and the OR fills the upper
            // 24 bits, so toHexString always yields eight characters. Here 300 becomes "2c" and -1
            // becomes "ff".
            int valueLength = hex.length();
            // With a field length of 2, diff is always 0. The two padding branches never run, and
            // only the last branch appends.
            int diff = DATA_SETTINGS_LENGTH[i] - valueLength;
            if (diff >= 2) {
                sb.append(hex);
            }
            if (valueLength < DATA_SETTINGS_LENGTH[i]) {
                for (int j = diff; j > 0; j--) {
                    sb.append("0");
                }
            }
            // This appends the 2 characters of each entry.
            if ((DATA_SETTINGS_LENGTH[i] - valueLength) < 2) {
                sb.append(hex);
            }
        }
        sb.append("\" }");
        return sb.toString();
    }

    /**
     * Builds the same string as getDps, then appends four hex digits of a CRC16 before the closing
     * quote.
     */
    public static String get_Dps(int[] data) {
        StringBuilder sb = new StringBuilder();
        sb.append("{ \"107\": \"");
        for (int i = 0; i < data.length; i++) {
            // 取低8位后与 0xffffff00 按位或, 得到负数形式的16进制结果.
            int value = data[i] & 0xff | 0xffffff00;
            String hex = Integer.toHexString(value).substring(6);
            int valueLength = hex.length();
            int diff = DATA_SETTINGS_LENGTH[i] - valueLength;
            if (valueLength < DATA_SETTINGS_LENGTH[i]) {
                for (int j = diff; j > 0; j--) {
                    sb.append("0");
                }
            }
            sb.append(hex);
        }
        // intToByte keeps the same low byte of each entry that the hex digits encode, so the
        // checksum covers exactly the bytes written into the string.
        int crc16 = CRC16.calcCrc16(intToByte(data));
        // The low byte is written first: a 16-bit result 0xABCD gives "cdab". Formatter prints the
        // negative Byte -51 as "cd" because it adds 256 for %x.
        String crcStr = String.format("%1$02x%2$02x", (byte) crc16, (crc16 >> 8));
        sb.append(crcStr);
        sb.append("\" }");
        return sb.toString();
    }

    public static byte[] intToByte(int[] message) {
        byte[] target = new byte[message.length];
        for (int i = 0; i < message.length; i++) {
            // The cast keeps the low 8 bits, so 200 is stored as -56 and 300 as 44.
            target[i] = (byte) message[i];
        }
        return target;
    }

    /**
     * Quicksort over positions i..j inclusive, ordering by ascending dateline in place and
     * returning the same array. For datelines [3, 1, 2] with i=0, j=2, the first pass yields [2,
     * 1, 3], and the recursive call on 0..1 gives [1, 2, 3].
     */
    public static DPModel[] sort(DPModel[] v, int i, int j) {
        long a = v[i].getDateline();    //a为参考基准值
        int m = i;
        int n = j;
        while (m < n) {
            while (m < n && v[n].getDateline() > a) {  //如果大于，继续遍历，n--
                n--;
            }
            while (m < n && v[m].getDateline() < a) {  //如果小于，继续遍历，m++
                m++;
            }
            // If both scans stop on entries equal to the pivot, neither inner loop moves and a
            // swap changes nothing, so without advancing m the outer loop would never end.
            if (v[m].getDateline() == v[n].getDateline() && m < n) {    //如果遍历的这两个数值相同，直接跳过
                m++;
            } else {
                DPModel temp = v[m];   //如果遍历的这两个值不相同，那么交换
                v[m] = v[n];
                v[n] = temp;
            }
        }
        // The loop always ends with m == n, so recursion covers i..m-1 and n+1..j and leaves that
        // middle slot alone.
        m--;    //第一回遍历结束
        n++;
        if (m > i) {    //递归数组左边
            v = sort(v, i, m);
        }
        if (n < j) {    //递归数组右边
            v = sort(v, n, j);
        }
        return v;
    }

    /**
     * 选择排序 dataLine() 从小到大
     *
     * @param v 需要排序的数组
     */
    public static void selectionSort(DPModel[] v) {
        if (v.length == 0)
            return;
        // After pass i, positions 0..i hold the i+1 smallest datelines in order.
        for (int i = 0; i < v.length; i++) {
            int k = i;
            DPModel temp;
            for (int j = i; j < v.length; j++) {
                if (v[j].getDateline() < v[k].getDateline()) {
                    k = j;
                }
            }
            //内层for 进行比较和查找操作之后 循环改变 k 能够找到 n-1 次 最小值.
            //内层for比较完毕将每次循环产生的最小值得元素下标 和外层循环的变量 i 进行元素交换
            temp = v[k];
            // The swap can carry an entry past others with the same dateline, so equal entries may
            // change relative order.
            v[k] = v[i];
            v[i] = temp;
        }
    }

    //直接插入排序
    public static void insertionSort(DPModel[] v) {
        if (v.length == 0)
            return;
        // Each pass inserts v[i + 1] into the sorted prefix 0..i by shifting larger entries one
        // slot right.
        for (int i = 0; i < v.length - 1; i++) {
            DPModel current = v[i + 1];
            int preIndex = i;
            // The strict < stops at an equal dateline, so entries with equal datelines keep their
            // input order.
            while (preIndex >= 0 && current.getDateline() < v[preIndex].getDateline()) {
                v[preIndex + 1] = v[preIndex];
                preIndex--;
            }
            v[preIndex + 1] = current;
        }
    }

    /**
     * 去除重复数据.
     * @param list
     * @return
     */
    public static List<PointF> removeDuplicate(List<PointF> list, boolean isCelsius) {
        // Points whose y lies outside the selected unit's range are dropped, bounds included as
        // valid.
        int mLow = isCelsius ? TEMP_MIN_C : TEMP_MIN_F;
        int mMax = isCelsius ? TEMP_MAX_C : TEMP_MAX_F;
        // Walking backwards means a removal never shifts an index that is still to be visited.
        for (int i = list.size() - 1; i >= 0; i--) {
            PointF pointF = list.get(i);
            if (pointF.y < mLow || pointF.y > mMax) {
                list.remove(pointF);
            }
        }
        HashSet h = new HashSet(list.size());
        List rList = new ArrayList(list.size());
        for (PointF pointF : list) {
            // HashSet.add returns false for an x already seen (boxed to Float), so only the first
            // point for each x is kept.
            if (h.add(pointF.x)) {
                rList.add(pointF);
            }
        }
        // The list passed in is changed in place and returned, so it must be mutable. For example,
        // in Fahrenheit [(1,50), (1,60), (2,700)] becomes [(1,50)].
        list.clear();
        list.addAll(rList);
        return list;
    }

    public static String dateFormat(Date date) {
        // Uses the default locale and time zone; a new formatter is created on each call.
        return (new SimpleDateFormat("yyyy-MM-dd")).format(date);
    }


    public static long getDayTime() {
        // 86,400,000 fits in an int, so the int product does not overflow before it widens to
        // long.
        return 24 * 60 * 60 * 1000;
    }

    public static long getDayBeginTime(Date date) {
        // Calendar.getInstance uses the default time zone, so the result is local midnight of the
        // date's day in epoch milliseconds.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }


    public static long getStringToDate(String dateString, String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        Date date = new Date();
        try {
            // On a ParseException, date keeps the current time from new Date(), so the method
            // returns now instead of failing.
            date = dateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    public static void main(String args[]) {
        // Prints "value ==> 10" and uses no other member.
        int value = 10;
        System.out.println("value ==> " + value);
    }

    /**
     * 转华氏度
     *
     * @param c
     * @return
     */
    public static double getCToF(double c) {
        // Adds 0.5 above the exact conversion, so an int cast of a nonnegative result rounds to
        // nearest: 37 gives 99.1, which casts to 99.
        return c * 1.8 + 32 + 0.5;
    }

    /**
     * 转摄氏度
     *
     * @param f
     * @return
     */
    public static double getFToC(double f) {
        // Also adds 0.5, so 212 gives 100.5. Chaining the two methods without truncation drifts
        // upward: getFToC(getCToF(100)) is about 100.78.
        return (f - 32) / 1.8 + 0.5;
    }
}
