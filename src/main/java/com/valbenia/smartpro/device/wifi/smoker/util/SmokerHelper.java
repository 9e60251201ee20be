/*
 * Static helpers for a smoker device: lookup tables indexed by stove model or food, a JSON preset
 * list, temperature bounds, alarm bit flags, date helpers and encoders that turn an int array into
 * a hex string under data point "107". getDps and get_Dps use DATA_SETTINGS_LENGTH to size each
 * field, and get_Dps also appends a CRC16 built from intToByte. removeDuplicate filters chart
 * points against the Fahrenheit or Celsius bounds declared here. One ITuyaDevice is held in a
 * static field, shared by every caller until resetDevice clears it.
 */
package com.valbenia.smartpro.device.wifi.smoker.util;

import android.graphics.PointF;

import com.valbenia.smartpro.R;
import com.tuya.smart.sdk.api.ITuyaDevice;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class SmokerHelper {

    /**
     * Hex digit count for each position of the array passed to getDps and get_Dps; an array longer
     * than six entries overruns it and throws ArrayIndexOutOfBoundsException.
     */
    public static final int DATA_SETTINGS_LENGTH[] = {2, 2, 2, 2, 2, 2};

    public static final int SMOKER_REVISE_MAX_VALUE = 12;
    public static final int SMOKER_INVALID_VALUE = 666;
    /**
     * Index 0 is Fahrenheit and index 1 Celsius.
     */
    public static final String[] UNIT_SELECTED = {"℉", "℃"};
    /**
     * This array and TEXTS, CHART_IMAGES, CHART_POINT_IMAGE and SETTINGS_IMAGE each hold five
     * entries and are read with the same stove index.
     */
    public static final int[] SMOKER_STOVE_IMAGES = {R.drawable.draw_smoker_kamado_22,
            R.drawable.draw_smoker_kamado_15, R.drawable.draw_smoker_kettle_22, R.drawable.draw_smoker_kettle_15, R.drawable.draw_smoker_wsm};
    public static final String[] TEXTS = {"Kamado", "Kamado", "Kettle", "Kettle", "Wsm"};

    public static final int[] CHART_IMAGES = {R.mipmap.smoker_chart_kamado_22,
            R.mipmap.smoker_chart_kamado_15, R.mipmap.smoker_chart_kettle_22, R.mipmap.smoker_chart_kettle_15, R.mipmap.smoker_chart_wsm_18};
    public static final int[] CHART_POINT_IMAGE = {R.drawable.draw_smoker_chart_point_kamado_22,
            R.drawable.draw_smoker_chart_point_kamado_15, R.drawable.draw_smoker_chart_point_kettle_22, R.drawable.draw_smoker_chart_point_kettle_15, R.drawable.draw_smoker_chart_point_wsm_18};

    public static final int[] SETTINGS_IMAGE = {R.mipmap.smoker_chart_point_kamado_22_checked,
            R.mipmap.smoker_chart_point_kamado_15_checked, R.mipmap.smoker_chart_point_kettle_22_checked, R.mipmap.smoker_chart_point_kettle_22_checked, R.mipmap.smoker_chart_point_wsm_18_checked};

    /**
     * Eleven food labels in the same order as the iconId values 0 to 10 in smokerPresetJson.
     */
    public static final int[] names = {R.string.device_bbq_type_beef, R.string.device_bbq_type_veal, R.string.device_bbq_type_lamb, R.string.device_bbq_type_pork,
            R.string.device_bbq_type_chicken, R.string.device_bbq_type_turkey, R.string.device_bbq_type_fish, R.string.device_bbq_type_hamburger, R.string.device_bbq_type_bbq_smoke, R.string.device_bbq_type_hot_smoke, R.string.device_bbq_type_cold_smoke};

    /**
     * Five doneness labels, matching the five degreeBeans entries of the Beef, Veal and Lamb
     * presets.
     */
    public static final int[] degrees = new int[]{
            R.string.device_bbq_taste_rare, R.string.device_bbq_taste_mrare,
            R.string.device_bbq_taste_medium, R.string.device_bbq_taste_mwell, R.string.device_bbq_taste_well_done
    };

    /**
     * Fixed entries have tempL equal to tempH; the three smoke entries set isRange and give tempL
     * below tempH. Only the first food and each food's first degree start with their check flag
     * set.
     */
    public static final String smokerPresetJson = "[{\"degreeBeans\":[{\"defaultH\":120.0,\"defaultL\":120.0,\"degreeCheck\":true,\"degreeName\":\"Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":120.0,\"tempL\":120.0},{\"defaultH\":130.0,\"defaultL\":130.0,\"degreeCheck\":false,\"degreeName\":\"M.Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":130.0,\"tempL\":130.0},{\"defaultH\":140.0,\"defaultL\":140.0,\"degreeCheck\":false,\"degreeName\":\"Medium\",\"isCustom\":false,\"isRange\":false,\"tempH\":140.0,\"tempL\":140.0},{\"defaultH\":150.0,\"defaultL\":150.0,\"degreeCheck\":false,\"degreeName\":\"M.Well\",\"isCustom\":false,\"isRange\":false,\"tempH\":150.0,\"tempL\":150.0},{\"defaultH\":170.0,\"defaultL\":170.0,\"degreeCheck\":false,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":170.0,\"tempL\":170.0}],\"foodCheck\":true,\"foodName\":\"Beef\",\"iconId\":0},{\"degreeBeans\":[{\"defaultH\":120.0,\"defaultL\":120.0,\"degreeCheck\":true,\"degreeName\":\"Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":120.0,\"tempL\":120.0},{\"defaultH\":130.0,\"defaultL\":130.0,\"degreeCheck\":false,\"degreeName\":\"M.Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":130.0,\"tempL\":130.0},{\"defaultH\":140.0,\"defaultL\":140.0,\"degreeCheck\":false,\"degreeName\":\"Medium\",\"isCustom\":false,\"isRange\":false,\"tempH\":140.0,\"tempL\":140.0},{\"defaultH\":150.0,\"defaultL\":150.0,\"degreeCheck\":false,\"degreeName\":\"M.Well\",\"isCustom\":false,\"isRange\":false,\"tempH\":150.0,\"tempL\":150.0},{\"defaultH\":170.0,\"defaultL\":170.0,\"degreeCheck\":false,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":170.0,\"tempL\":170.0}],\"foodCheck\":false,\"foodName\":\"Veal\",\"iconId\":1},{\"degreeBeans\":[{\"defaultH\":120.0,\"defaultL\":120.0,\"degreeCheck\":true,\"degreeName\":\"Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":120.0,\"tempL\":120.0},{\"defaultH\":130.0,\"defaultL\":130.0,\"degreeCheck\":false,\"degreeName\":\"M.Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":130.0,\"tempL\":130.0},{\"defaultH\":140.0,\"defaultL\":140.0,\"degreeCheck\":false,\"degreeName\":\"Medium\",\"isCustom\":false,\"isRange\":false,\"tempH\":140.0,\"tempL\":140.0},{\"defaultH\":150.0,\"defaultL\":150.0,\"degreeCheck\":false,\"degreeName\":\"M.Well\",\"isCustom\":false,\"isRange\":false,\"tempH\":150.0,\"tempL\":150.0},{\"defaultH\":170.0,\"defaultL\":170.0,\"degreeCheck\":false,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":170.0,\"tempL\":170.0}],\"foodCheck\":false,\"foodName\":\"Lamb\",\"iconId\":2},{\"degreeBeans\":[{\"defaultH\":145.0,\"defaultL\":145.0,\"degreeCheck\":true,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":145.0,\"tempL\":145.0}],\"foodCheck\":false,\"foodName\":\"Pork\",\"iconId\":3},{\"degreeBeans\":[{\"defaultH\":165.0,\"defaultL\":165.0,\"degreeCheck\":true,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":165.0,\"tempL\":165.0}],\"foodCheck\":false,\"foodName\":\"Chicken\",\"iconId\":4},{\"degreeBeans\":[{\"defaultH\":165.0,\"defaultL\":165.0,\"degreeCheck\":true,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":165.0,\"tempL\":165.0}],\"foodCheck\":false,\"foodName\":\"Turkey\",\"iconId\":5},{\"degreeBeans\":[{\"defaultH\":145.0,\"defaultL\":145.0,\"degreeCheck\":true,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":145.0,\"tempL\":145.0}],\"foodCheck\":false,\"foodName\":\"Fish\",\"iconId\":6},{\"degreeBeans\":[{\"defaultH\":167.0,\"defaultL\":167.0,\"degreeCheck\":true,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":167.0,\"tempL\":167.0}],\"foodCheck\":false,\"foodName\":\"Hamberger\",\"iconId\":7},{\"degreeBeans\":[{\"defaultH\":230.0,\"defaultL\":216.0,\"degreeCheck\":true,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":true,\"tempH\":230.0,\"tempL\":216.0}],\"foodCheck\":false,\"foodName\":\"BBQ Smoke\",\"iconId\":8},{\"degreeBeans\":[{\"defaultH\":176.0,\"defaultL\":126.0,\"degreeCheck\":true,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":true,\"tempH\":176.0,\"tempL\":126.0}],\"foodCheck\":false,\"foodName\":\"Hot Smoke\",\"iconId\":9},{\"degreeBeans\":[{\"defaultH\":86.0,\"defaultL\":68.0,\"degreeCheck\":true,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":true,\"tempH\":86.0,\"tempL\":68.0}],\"foodCheck\":false,\"foodName\":\"Cold Smoke\",\"iconId\":10}]";

    /**
     * Inclusive bounds used by removeDuplicate when isCelsius is false.
     */
    public static final int TEMP_MAX_F = 590;
    public static final int TEMP_MIN_F = 32;

    /**
     * Inclusive bounds used by removeDuplicate when isCelsius is true.
     */
    public static final int TEMP_MAX_C = 310;
    public static final int TEMP_MIN_C = 0;

    public static final int MODE_MANUAL_FAN = 0;
    public static final int MODE_BBQ = 1;

    public static final int CHART_LINE_COLORS[] = {-42457, -869352, -8401900, -12727128, -11684353, -9740802};

    /**
     * Each alarm is a distinct power of two, so several can share one int, e.g. ALARM_P1 |
     * ALARM_TIMER = 130, tested with a bitwise AND.
     */
    public static final int ALARM_NOT_CONNECTED = 1;
    public static final int ALARM_P1 = 2;
    public static final int ALARM_P2 = 4;
    public static final int ALARM_P3 = 8;
    public static final int ALARM_P1_NOT_CONNECTED = 16;
    public static final int ALARM_P2_NOT_CONNECTED = 32;
    public static final int ALARM_P3_NOT_CONNECTED = 64;
    public static final int ALARM_TIMER = 128;

    /**
     * Category codes, not bit flags: each value is a separate type.
     */
    public static final int ALARM_TYPE_TEMP = 1;
    public static final int ALARM_TYPE_CONNECT = 2;
    public static final int ALARM_TYPE_TIMER = 3;

    /**
     * Midnight at the start of the given day in the default time zone, in epoch milliseconds.
     */
    public static long getDayBeginTime(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }


    /**
     * The format uses the default locale. If parsing fails, the Date created before the try is
     * kept, so the current time is returned instead of an error.
     */
    public static long getStringToDate(String dateString, String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        Date date = new Date();
        try {
            date = dateFormat.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }


    public static long getDayTime() {
        // 86,400,000 ms; the long literal makes the last multiply run in long arithmetic.
        return 24 * 60 * 60 * 1000L;
    }


    /**
     * 按硬件协议拼接数据点字符串
     *
     * @return 用硬件提供的转义协议字符串;
     */
    public static String getDps(int[] data) {
        // Each value becomes two hex digits, so {5, 10} gives { "107": "050a" }.
        StringBuilder builder = new StringBuilder();
        builder.append("{ \"107\": \"");

        for (int i = 0; i < data.length; i++) {
            // The OR keeps a leading zero in the last two hex digits, which are kept.
            String tempString = Integer.toHexString((data[i] & 0x000000ff) | 0xffffff00).substring(6);
            int len = tempString.length();
            // Because tempString is always two characters and every DATA_SETTINGS_LENGTH entry is
            // 2, ex is 0. The padding loop does nothing and only the last append writes digits.
            int ex = DATA_SETTINGS_LENGTH[i] - len;
            if (ex >= 2)//长度不够
            {
                builder.append(tempString);
            }
            if (len < DATA_SETTINGS_LENGTH[i]) {
                while (ex > 0) {

                    builder.append("0");
                    ex--;
                }
            }
            if ((DATA_SETTINGS_LENGTH[i] - len) < 2) {
                builder.append(tempString);
            }
        }
        builder.append("\" }");
        return builder.toString();
    }

    /**
     * 按硬件协议拼接数据点字符串，末尾附带CRC16校验
     *
     * @return 用硬件提供的转义协议字符串;
     */
    public static String get_Dps(int[] data) {
        // Builds the same hex digits as getDps, then adds four hex digits of checksum before the
        // closing quote.
        StringBuilder builder = new StringBuilder();
        builder.append("{ \"107\": \"");

        for (int i = 0; i < data.length; i++) {
            String tempString = Integer.toHexString((data[i] & 0x000000ff) | 0xffffff00).substring(6);
            int len = tempString.length();
            int ex = DATA_SETTINGS_LENGTH[i] - len;
            if (len < DATA_SETTINGS_LENGTH[i]) {
                while (ex > 0) {
                    builder.append("0");
                    ex--;
                }
            }
            builder.append(tempString);
        }
        // The checksum covers the low byte of every entry, the same bytes that were written as hex
        // above.
        int crc_16 = CRC16.calcCrc16(intToByte(data));
        // Low byte first, then the bits above it: a checksum of 0x1234 is written as "3412". The
        // byte cast makes a negative low byte still print as two unsigned digits.
        builder.append(String.format(Locale.ENGLISH, "%1$02x%2$02x", (byte) crc_16, crc_16 >> 8));
        builder.append("\" }");
        return builder.toString();
    }

    /**
     * int[]数组转byte[]数组
     *
     * @return byte[]数组
     */
    public static byte[] intToByte(int[] intArray) {

        // Keeps only the low 8 bits of each int, so 300 becomes 44 and 200 becomes -56.
        byte[] byteArray = new byte[intArray.length];

        for (int i = 0; i < intArray.length; i++) {
            byteArray[i] = (byte) intArray[i];
        }

        return byteArray;
    }

    /**
     * 根据摄氏度和华氏度做不同处理
     *
     * @param data      原始数据列表
     * @param isCelsius 是否是摄氏度
     * @return 去重数据
     */
    public static List<PointF> removeDuplicate(List<PointF> data, boolean isCelsius) {
        // Bounds are inclusive: a Fahrenheit point at y = 590 is kept and one at 591 is dropped.
        int minY = TEMP_MIN_F;
        int maxY = TEMP_MAX_F;
        if (isCelsius) {
            minY = TEMP_MIN_C;
            maxY = TEMP_MAX_C;
        }
        // Walking from the end means a removal only shifts entries that were already checked.
        for (int i = data.size() - 1; i >= 0; i--) {
            PointF pointF = data.get(i);
            if (pointF.y < minY || pointF.y > maxY)
                data.remove(pointF);
        }
        // Keeps the first point for each x value and preserves order; a later point with the same
        // x but a different y is dropped.
        Set<Float> set = new HashSet<>(data.size());
        List<PointF> newList = new ArrayList<>(data.size());
        for (PointF one : data) {
            float x = one.x;
            if (set.add(x)) {
                newList.add(one);
            }
        }
        // The caller's list is changed in place and also returned, so any other reference to it
        // sees the filtered points.
        data.clear();
        data.addAll(newList);

        return data;
    }

    /**
     * Stores one device for the whole process; a later call replaces the earlier one.
     */
    public static void setDevice(ITuyaDevice mDevice) {
        SmokerHelper.mDevice = mDevice;
    }

    /**
     * Returns null before setDevice is called and after resetDevice.
     */
    public static ITuyaDevice getDevice() {
        return mDevice;
    }


    public static void resetDevice() {
        mDevice = null;
    }

    /**
     * Static, so the value persists across screens for the life of the process.
     */
    private static ITuyaDevice mDevice;


    public static String dateFormat(Date date) {
        // Formats in the default locale and time zone, e.g. "2020-01-31" style output.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd"); //这个是你要转成后的时间的格式
        String time = simpleDateFormat.format(date);
        return time;
    }

    public static void main(String[] args) {

        int value = 10;
        System.out.println("value ==> " + value);
    }


    /**
     * Adds 0.5 so that truncating the result gives the nearest integer: 100 °C gives 212.5, which
     * truncates to 212.
     */
    public static double getCToF(double c) {
        double v = 32.0 + 1.8 * c;
        return v + 0.5;
    }

    /**
     * Same half-unit offset as getCToF: 212 °F gives 100.5 and 32 °F gives 0.5, which truncate to
     * 100 and 0.
     */
    public static double getFToC(double c) {
        double v = (c - 32.0) / 1.8;
        return v + 0.5;
    }

}
