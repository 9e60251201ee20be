/*
 * Builds tab-separated temperature and humidity history tables from in-memory records and writes
 * them to a path the caller gives. Every writer runs the same steps: map the unit symbol to a
 * letter, build a header line and one line per record in a StringBuilder, encode with Java's
 * UTF-16 charset, swap each byte pair into little-endian order, then write the bytes. Timestamps
 * come either from the first twelve characters of map keys or from epoch-millisecond dateline
 * values on HistoryBean or IthHistoryBean records. The writers share no state, and an IOException
 * is printed rather than passed to the caller.
 */
package com.valbenia.smartpro.base.utils;

import com.valbenia.smartpro.base.bean.HistoryBean;
import com.valbenia.smartpro.device.wifi.ibsm1.bean.IthHistoryBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Writes tab-separated history exports as UTF-16 little-endian text with a byte order mark. Every
 * writer replaces an existing file, so each export holds that export alone.
 */
public class CsvUtil {

    /**
     * Writes one row per map entry, with the map value printed as it is. Keys must have at least
     * twelve characters, or substring throws StringIndexOutOfBoundsException, which the
     * IOException handler does not catch.
     */
    public static <T> void writeCsvFile(Map<String, T> list, String unitStr, String fullPath) {
        String tempUnit = "";
        // Only the two degree symbols map to a unit letter, and any other string leaves the Unit
        // column empty. unitStr must be non-null because equals is called on it.
        if (unitStr.equals("℃")){
            tempUnit = "C";
        }else if (unitStr.equals("℉")) {
            tempUnit = "F";
        }
        StringBuilder strBuf =  new StringBuilder("Time\tTemperature\tUnit\n");
        // Rows follow the iteration order of the map's key set, so a sorted map gives time-ordered
        // rows and a hash map does not.
        List<String> key = new ArrayList<String>(list.keySet());
        for (int i = 0; i < key.size(); i++) {
            // Splits the key into 4-2-2-2-2 character groups, for example "AAAABBCCDDEE" becomes
            // "AAAA-BB-CC DD:EE". Characters after the twelfth are ignored.
            String eachDate = key.get(i).substring(0,4)+"-"+key.get(i).substring(4,6)+"-"+key.get(i).substring(6,8)+" "+key.get(i).substring(8,10)+":"+key.get(i).substring(10,12);
            // String concatenation turns a null map value into the text "null" instead of
            // throwing.
            String tempValue = list.get(key.get(i)) + "";
            strBuf.append(eachDate + "\t" + tempValue + "\t" + tempUnit + "\n");
        }
        try {
            // Java's UTF-16 charset writes big-endian with a leading FE FF mark. The header line
            // is always present, so the array is never empty and tab[0] can be read safely.
            byte[] tab = strBuf.toString().getBytes("UTF-16");
            byte[] order = new byte[tab.length];
            // swap to little-endian (BOM FF FE) unless the bytes already start with FF
            if (tab[0] != -1) {
                int m;
                // Swaps each pair of bytes. For example FE FF 00 54 becomes FF FE 54 00, so the
                // mark and every character turn little-endian. The UTF-16 output always has an
                // even length, so no byte is left unpaired.
                for (m = 1; m < tab.length; m = m + 2) {
                    order[m - 1] = tab[m];
                    order[m] = tab[m - 1];

                }
                tab = order;
            }

            File file = new File(fullPath);

            // Opening without the append flag truncates an existing file. The finally block closes
            // the stream even if the write fails.
            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(tab);
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            // Failures are only printed, so the caller cannot tell whether the file was written.
            e.printStackTrace();
        }
    }


    /**
     * 写入温度历史记录
     * @param isHour24 是否24小时制
     */
    public static <T> void writeCsvFile(List<T> list, String unitStr, String fullPath, boolean isHour24) {
        StringBuilder strBuf;
        String tempUnit = "";
        if (unitStr.equals("℃")){
            tempUnit = "C";
        }else if (unitStr.equals("℉")) {
            tempUnit = "F";
        }
        SimpleDateFormat formatter;
        // The 24-hour pattern uses HH. The 12-hour pattern uses hh with the aa AM/PM marker. Both
        // format in the device's default locale and time zone.
        if (isHour24){
            formatter= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }else {
            formatter= new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa");

        }
        // With the "#.0" pattern the integer digit is optional and one decimal is kept. For
        // example 22.5 stays "22.5" and 0.5 becomes ".5".
        DecimalFormat df = new DecimalFormat("#.0");
        strBuf =  new StringBuilder("Time\tTemperature\tUnit\n");
        for (int i = 0; i < list.size(); i++) {
            String tempValue = "";
            // Every element must be a HistoryBean, or the cast throws ClassCastException, which
            // the IOException handler does not catch.
            HistoryBean item = (HistoryBean)list.get(i);
            // The dateline is passed to Date(long), so it is read as milliseconds since the epoch.
            String eachDate = formatter.format(new Date(item.getDateline()));
            if (unitStr.equals("℉")) {
                // Stored values are tenths of a degree Fahrenheit. A dpValue of 725 is written as
                // "72.5".
                double a = item.getDpValue();
                tempValue = df.format(a/10);
            }else if (unitStr.equals("℃")){
                double a = item.getDpValue();
                // Converts the stored Fahrenheit tenths to Celsius. For 725: (72.5 - 32) / 1.8 =
                // 22.5. If unitStr is neither symbol, tempValue stays empty and the row has a
                // blank temperature.
                tempValue = df.format((a/10-32) / 1.8);
            }
            strBuf.append(eachDate + "\t" + tempValue + "\t" + tempUnit + "\n");
        }
        try {
            byte[] tab = strBuf.toString().getBytes("UTF-16");
            byte[] order = new byte[tab.length];
            // swap to little-endian (BOM FF FE) unless the bytes already start with FF
            if (tab[0] != -1) {
                int m;
                for (m = 1; m < tab.length; m = m + 2) {
                    order[m - 1] = tab[m];
                    order[m] = tab[m - 1];

                }
                tab = order;
            }

            File file = new File(fullPath);

            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(tab);
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 写入温度历史记录(数值不做单位换算)
     * @param isHour24 是否24小时制
     */
    public static <T> void writeIpt2chCsvFile(List<T> list, String unitStr, String fullPath, boolean isHour24) {
        StringBuilder strBuf;
        String tempUnit = "";
        if (unitStr.equals("℃")){
            tempUnit = "C";
        }else if (unitStr.equals("℉")) {
            tempUnit = "F";
        }
        SimpleDateFormat formatter;
        if (isHour24){
            formatter= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }else {
            formatter= new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa");

        }
        DecimalFormat df = new DecimalFormat("#.0");
        strBuf =  new StringBuilder("Time\tTemperature\tUnit\n");
        for (int i = 0; i < list.size(); i++) {
            String tempValue = "";
            HistoryBean item = (HistoryBean)list.get(i);
            String eachDate = formatter.format(new Date(item.getDateline()));
            double a = item.getDpValue();
            // Only divides by ten, whatever unitStr says, so the unit only sets the label. A
            // dpValue of 725 is written as "72.5" under either C or F.
            tempValue = df.format(a/10);
            strBuf.append(eachDate + "\t" + tempValue + "\t" + tempUnit + "\n");
        }
        try {
            byte[] tab = strBuf.toString().getBytes("UTF-16");
            byte[] order = new byte[tab.length];
            // swap to little-endian (BOM FF FE) unless the bytes already start with FF
            if (tab[0] != -1) {
                int m;
                for (m = 1; m < tab.length; m = m + 2) {
                    order[m - 1] = tab[m];
                    order[m] = tab[m - 1];

                }
                tab = order;
            }

            File file = new File(fullPath);

            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(tab);
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 写入温度历史记录
     * @param isHour24 是否24小时制
     */
    public static <T> void smokerBleWriteCsvFile(List<T> list, String unitStr, String fullPath, boolean isHour24) {
        StringBuilder strBuf;
        String tempUnit = "";
        if (unitStr.equals("℃")){
            tempUnit = "C";
        }else if (unitStr.equals("℉")) {
            tempUnit = "F";
        }
        SimpleDateFormat formatter;
        if (isHour24){
            formatter= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }else {
            formatter= new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa");

        }
        DecimalFormat df = new DecimalFormat("#.0");
        strBuf =  new StringBuilder("Time\tTemperature\tUnit\n");
        for (int i = 0; i < list.size(); i++) {
            String tempValue = "";
            HistoryBean item = (HistoryBean)list.get(i);
            String eachDate = formatter.format(new Date(item.getDateline()));
            // Same per-row conversion as the List-based writeCsvFile: Fahrenheit tenths are
            // divided by ten, and for Celsius they are converted with (x - 32) / 1.8.
            if (unitStr.equals("℉")) {
                double a = item.getDpValue();
                tempValue = df.format(a/10);
            }else if (unitStr.equals("℃")){
                double a = item.getDpValue();
                tempValue = df.format((a/10-32) / 1.8);
            }
            strBuf.append(eachDate + "\t" + tempValue + "\t" + tempUnit + "\n");
        }
        try {
            byte[] tab = strBuf.toString().getBytes("UTF-16");
            byte[] order = new byte[tab.length];
            // swap to little-endian (BOM FF FE) unless the bytes already start with FF
            if (tab[0] != -1) {
                int m;
                for (m = 1; m < tab.length; m = m + 2) {
                    order[m - 1] = tab[m];
                    order[m] = tab[m - 1];

                }
                tab = order;
            }

            File file = new File(fullPath);

            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(tab);
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Produces the same file as the List-based writeCsvFile, but takes an ArrayList. Elements must
     * still be HistoryBean instances.
     */
    public static <T> void bbqBleWriteCsvFile(ArrayList<T> list, String unitStr, String fullPath, boolean isHour24) {
        StringBuilder strBuf;
        String tempUnit = "";
        if (unitStr.equals("℃")){
            tempUnit = "C";
        }else if (unitStr.equals("℉")) {
            tempUnit = "F";
        }
        SimpleDateFormat formatter;
        if (isHour24){
            formatter= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }else {
            formatter= new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa");

        }
        DecimalFormat df = new DecimalFormat("#.0");
        strBuf =  new StringBuilder("Time\tTemperature\tUnit\n");
        for (int i = 0; i < list.size(); i++) {
            String tempValue = "";
            HistoryBean item = (HistoryBean)list.get(i);
            String eachDate = formatter.format(new Date(item.getDateline()));
            if (unitStr.equals("℉")) {
                double a = item.getDpValue();
                tempValue = df.format(a/10);
            }else if (unitStr.equals("℃")){
                double a = item.getDpValue();
                tempValue = df.format((a/10-32) / 1.8);
            }
            strBuf.append(eachDate + "\t" + tempValue + "\t" + tempUnit + "\n");
        }
        try {
            byte[] tab = strBuf.toString().getBytes("UTF-16");
            byte[] order = new byte[tab.length];
            // swap to little-endian (BOM FF FE) unless the bytes already start with FF
            if (tab[0] != -1) {
                int m;
                for (m = 1; m < tab.length; m = m + 2) {
                    order[m - 1] = tab[m];
                    order[m] = tab[m - 1];

                }
                tab = order;
            }

            File file = new File(fullPath);

            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(tab);
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /***
     * 写入温湿度历史纪录
     * @param list 需要写入的数据
     * @param unitStr 温度单位
     * @param fullPath 路径
     */
    public static <T> void ithWriteCsvFile(List<T> list, String unitStr, String fullPath) {
        // The existing file is deleted first because the stream below opens in append mode.
        // Without the delete, each export would be added after the previous one.
        File file = new File(fullPath);
        if (file.exists()){
            file.delete();
        }
        StringBuilder strBuf;
        String tempUnit = "";
        if (unitStr.equals("℃")){
            tempUnit = "C";
        }else if (unitStr.equals("℉")) {
            tempUnit = "F";
        }

        SimpleDateFormat formatter;
        formatter= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        DecimalFormat df = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US)); // parsed back by Double.valueOf
        // The header order is humidity, temperature, then external temperature. Data rows follow
        // this same order even though the readings are computed in a different order.
        strBuf =  new StringBuilder("Time\tHumidity(%)\t"+"Temperature("+tempUnit+")\t"+"External Temprature("+tempUnit+")\n");
        for (int i = 0; i < list.size(); i++) {
            double tempValue = 0;
            double humitValue = 0;
            double exTempValue = 0;
            IthHistoryBean item = (IthHistoryBean)list.get(i);
            String eachDate = formatter.format(new Date(item.getDateline()));
            boolean isHasTemp = false;
            boolean isHasHumit= false;
            boolean isHasExTemp = false;
            // Each reading is optional per record. A null getter leaves the matching flag false,
            // and that cell is left blank.
            if (item.getTemp()!=null){
                HistoryBean bean = item.getTemp();
                if (unitStr.equals("℉")) {
                    isHasTemp = true;
                    // Divides the stored value by 10 and then by 10.0 to get Celsius, converts it
                    // to Fahrenheit, and rounds to one decimal through df. For example 25.3 °C
                    // gives 25.3 * 1.8 + 32 = 77.54, which is written as 77.5.
                    tempValue = Double.valueOf(df.format((bean.getDpValue()/10/10.0)*1.8+32 ));
                }else if (unitStr.equals("℃")) {
                    isHasTemp = true;
                    // Celsius is not rounded through df, so the double is appended with Java's
                    // default double-to-string form, for example "25.3" or "25.0".
                    tempValue = bean.getDpValue()/10/10.0;
                }
            }
            if (item.getHum()!=null){
                isHasHumit = true;
                HistoryBean bean = item.getHum();
                humitValue = bean.getDpValue()/10/10.0;
            }

            if (item.getExTemp()!=null){
                HistoryBean bean = item.getExTemp();
                if (unitStr.equals("℉")) {
                    isHasExTemp = true;
                    exTempValue = Double.valueOf(df.format((bean.getDpValue()/10/10.0)*1.8+32));
                }else if (unitStr.equals("℃")) {
                    isHasExTemp = true;
                    exTempValue = bean.getDpValue()/10/10.0;
                }
            }

            String everyLine = eachDate;
            // A missing value still adds its tab, so later cells stay under the right header
            // column.
            if (isHasHumit){
                everyLine = everyLine+"\t"+humitValue;
            }else{
                everyLine = everyLine+"\t";
            }

            if (isHasTemp){
                everyLine = everyLine+"\t"+tempValue;
            }else{
                everyLine = everyLine+"\t";
            }

            if (isHasExTemp){
                everyLine = everyLine+"\t"+exTempValue;
            }else{
                everyLine = everyLine+"\t";
            }
            everyLine = everyLine+"\n";
            strBuf.append(everyLine);
        }
        try {
            byte[] tab = strBuf.toString().getBytes("UTF-16");
            byte[] order = new byte[tab.length];
            // swap to little-endian (BOM FF FE) unless the bytes already start with FF
            if (tab[0] != -1) {
                int m;
                for (m = 1; m < tab.length; m = m + 2) {
                    order[m - 1] = tab[m];
                    order[m] = tab[m - 1];

                }
                tab = order;
            }

            // Appending works like a fresh write because the file was deleted at the start of the
            // method.
            FileOutputStream fos = new FileOutputStream(file, true);
            try {
                fos.write(tab);
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /***
     * 写入温湿度历史纪录,只写入选中的列
     * @param list 需要写入的数据
     * @param unitStr 温度单位
     * @param fullPath 路径
     */
    public static <T> void ithWriteCsvFile(long houseId, List<T> list, String unitStr, String fullPath, boolean hasTemp,boolean hasExTemp,boolean hasHukmit,boolean hasExHukmit ) {
        // The boolean flags pick both the header columns and the row cells. A flag set to true
        // needs the matching reading on every item, because the bean is dereferenced without a
        // null check and a null throws NullPointerException.
        File file = new File(fullPath);
        if (file.exists()){
            file.delete();
        }
        StringBuilder strBuf;
        String tempUnit = "";
        if (unitStr.equals("℃")){
            tempUnit = "C";
        }else if (unitStr.equals("℉")) {
            tempUnit = "F";
        }

        SimpleDateFormat formatter;
        formatter= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        DecimalFormat df = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US)); // parsed back by Double.valueOf
        // The column order is humidity, external humidity, temperature, external temperature. The
        // row assembly below appends cells in the same order.
        String content = "Time";
        if (hasHukmit){
            content = content +"\tHumidity(%)";
        }
        if (hasExHukmit){
            content = content +"\tExternal Humidity(%)";
        }
        if (hasTemp){
            content = content+"\tTemperature("+tempUnit+")";
        }
        if (hasExTemp){
            content = content+"\tExternal Temprature("+tempUnit+")";
        }
        content = content+"\n";


        strBuf =  new StringBuilder(content);
        for (int i = 0; i < list.size(); i++) {
            double tempValue = 0;
            double tempEigenValue = 0.0;
            double humitValue = 0;
            double humitEigenValue = 0.0;
            IthHistoryBean item = (IthHistoryBean)list.get(i);
            String eachDate = formatter.format(new Date(item.getDateline()));
            // This overload scales stored values by a single division by 10.0, so a dpValue of 253
            // becomes 25.3.
            if (hasTemp){
                HistoryBean bean = item.getTemp();
                if (unitStr.equals("℉")) {
                    // Fahrenheit is rounded to one decimal through the US-symbol formatter. For
                    // example 25.3 °C gives 77.54, which becomes 77.5.
                    tempValue = Double.valueOf(df.format((bean.getDpValue()/10.0)*1.8+32 ));
                }else if (unitStr.equals("℃")) {
                    // If unitStr is neither degree symbol, a selected temperature column keeps its
                    // initial 0 and prints "0.0".
                    tempValue = bean.getDpValue()/10.0;
                }
            }
            if (hasHukmit){
                HistoryBean bean = item.getHum();
                humitValue = bean.getDpValue()/10.0;
            }

            if (hasExTemp){
                HistoryBean bean = item.getExTemp();
                if (unitStr.equals("℉")) {
                    tempEigenValue = Double.valueOf(df.format((bean.getDpValue()/10.0)*1.8+32));
                }else if (unitStr.equals("℃")) {
                    tempEigenValue = bean.getDpValue()/10.0;
                }
            }
            if (hasExHukmit){
                HistoryBean bean = item.getExHum();
                humitEigenValue = bean.getDpValue()/10.0;
            }
            // Unselected columns add no tab at all, so each row has exactly as many cells as the
            // header.
            String everyLine = eachDate;

            if (hasHukmit){
                everyLine = everyLine+"\t"+humitValue;
            }
            if (hasExHukmit){
                everyLine = everyLine+"\t"+humitEigenValue;
            }
            if (hasTemp){
                everyLine = everyLine+"\t"+tempValue;
            }

            if (hasExTemp){
                everyLine = everyLine+"\t"+tempEigenValue;
            }
            everyLine = everyLine+"\n";
            strBuf.append(everyLine);
        }
        try {
            byte[] tab = strBuf.toString().getBytes("UTF-16");
            byte[] order = new byte[tab.length];
            // swap to little-endian (BOM FF FE) unless the bytes already start with FF
            if (tab[0] != -1) {
                int m;
                for (m = 1; m < tab.length; m = m + 2) {
                    order[m - 1] = tab[m];
                    order[m] = tab[m - 1];

                }
                tab = order;
            }

            FileOutputStream fos = new FileOutputStream(file, true);
            try {
                fos.write(tab);
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Same key-to-timestamp layout as the map-based writeCsvFile. The Unit column always holds
     * "%RH", so values are written as relative humidity with no unit choice.
     */
    public static <T> void ihcWriteCsvFile(Map<String, T> list, String fullPath) {
        StringBuilder strBuf =  new StringBuilder("Time\tTemperature\tUnit\n");
        List<String> key = new ArrayList<String>(list.keySet());
        for (int i = 0; i < key.size(); i++) {
            // Keys shorter than twelve characters make substring throw before any file is written.
            String eachDate = key.get(i).substring(0,4)+"-"+key.get(i).substring(4,6)+"-"+key.get(i).substring(6,8)+" "+key.get(i).substring(8,10)+":"+key.get(i).substring(10,12);
            String tempValue = list.get(key.get(i)) + "";
            strBuf.append(eachDate + "\t" + tempValue + "\t" + "%RH" + "\n");
        }
        try {
            byte[] tab = strBuf.toString().getBytes("UTF-16");
            byte[] order = new byte[tab.length];
            // swap to little-endian (BOM FF FE) unless the bytes already start with FF
            if (tab[0] != -1) {
                int m;
                for (m = 1; m < tab.length; m = m + 2) {
                    order[m - 1] = tab[m];
                    order[m] = tab[m - 1];

                }
                tab = order;
            }

            File file = new File(fullPath);

            FileOutputStream fos = new FileOutputStream(file);
            try {
                fos.write(tab);
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
