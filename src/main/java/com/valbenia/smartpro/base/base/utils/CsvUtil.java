/*
 * Builds tab-separated temperature tables (one variant adds humidity) from device history readings
 * and appends them to the file at the given path. Each writer follows the same path: it maps the
 * unit symbol ℃ or ℉ to a letter, writes a header row, formats one row per reading, encodes the
 * text as UTF-16, reorders the bytes to little-endian with a byte-order mark, and appends them.
 * The writers share no state. They differ only in input shape, in how a raw reading is scaled, and
 * in whether failure is returned.
 */
package com.valbenia.smartpro.base.base.utils;

import com.valbenia.smartpro.wifi.bbq.bean.HistoryBean;
import com.valbenia.smartpro.wifi.ith20rw.bean.IthHistoryBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CsvUtil {
    /**
     * csv文件写入
     */
    public static <T> boolean writeCsvFile(Map<String,T> map, String currentUnit,String path){
        // The unit letter stays empty for any symbol other than ℃ or ℉; a null currentUnit throws
        // NullPointerException here.
        String unit="";
        if (currentUnit.equals("℃")){
            unit="C";
        }else if (currentUnit.equals("℉")){
            unit="F";
        }
        StringBuilder stringBuilder = new StringBuilder();
        String title = "Time"+"\t"+"Temperature"+"\t"+"Unit"+"\n";
        stringBuilder.append(title);

        // Rows follow the map's own key order, with no sorting, and each value is written in its
        // toString form without unit conversion.
        List<String> keyList=new ArrayList<>(map.keySet());
        for (int i=0;i<keyList.size();i++){
            // Each key must start with at least 12 characters laid out as year, month, day, hour
            // and minute; for example the key 123456789012 becomes 1234-56-78 90:12, and a shorter
            // key throws StringIndexOutOfBoundsException.
            String date=keyList.get(i).substring(0,4)+"-"+keyList.get(i).substring(4,6)+"-"+keyList.get(i).substring(6,8)+" "
                    +keyList.get(i).substring(8,10)+":"+keyList.get(i).substring(10,12);
            String rowInfo= date+"\t"+map.get(keyList.get(i))+"\t"+unit + "\n";
            stringBuilder.append(rowInfo);
        }

        try {
            // Java's UTF-16 encoder emits big-endian bytes led by the mark FE FF, so the first
            // byte is -2 and the swap below runs, turning the output into little-endian with mark
            // FF FE. The header row keeps the array non-empty, so index 0 always exists.
            byte[] utf16Bytes = stringBuilder.toString().getBytes("UTF-16");
            byte[] swappedBytes = new byte[utf16Bytes.length];
            //byte顺序交换
            if (utf16Bytes[0] != -1) {
                for (int i = 1; i < utf16Bytes.length; i+=2) {
                    swappedBytes[i-1] = utf16Bytes[i];
                    swappedBytes[i] = utf16Bytes[i-1];
                }
                utf16Bytes = swappedBytes;
            }
            File csvFile = new File(path);
            // The file is opened in append mode, so each call adds its own byte-order mark and
            // header after any existing content.
            FileOutputStream fileOutputStream = new FileOutputStream(csvFile, true);
            fileOutputStream.write(utf16Bytes);
            fileOutputStream.close();
            // Returns true once the bytes are written; any IOException is printed and reported as
            // false.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * csv文件写入通用
     */
    public static <T> void writeCsvFile(List<T> dataList, String currentUnit,String path,boolean is24){
        String unit="";
        if (currentUnit.equals("℃")){
            unit="C";
        }else if (currentUnit.equals("℉")){
            unit="F";
        }

        // The pattern with hh and aa gives a 12-hour clock with an AM/PM marker; both patterns use
        // the default locale.
        SimpleDateFormat format;
        if (is24){//使用24小时制
            format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }else{
            format=new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa");
        }

        // The pattern "#.0" keeps one decimal and drops a leading zero, so 0.5 is written as .5;
        // the decimal separator follows the default locale.
        DecimalFormat nf = new DecimalFormat("#.0");

        StringBuilder stringBuilder = new StringBuilder();
        String title = "Time"+"\t"+"Temperature"+"\t"+"Unit"+"\n";
        stringBuilder.append(title);

        for (int i=0; i<dataList.size(); i++) {
            // Every element is cast to HistoryBean whatever T is, so any other element type throws
            // ClassCastException.
            HistoryBean historyBean = (HistoryBean) dataList.get(i);
            //时间
            String date = format.format(new Date(historyBean.getDateline()));
            //温度
            String temp="";
            // The reading is divided by 10 twice, so a stored 2350 gives 23.5 in the ℉ branch. The
            // ℃ branch applies (x-32)/1.8 to that figure, so 2350 gives -4.7. Any other unit
            // leaves the temperature cell empty.
            if (currentUnit.equals("℉")){
                double v = historyBean.getDpValue() / 10;
                double temperature = (v / 10);
                temp=nf.format(temperature);
            }else if(currentUnit.equals("℃")){
                double v = historyBean.getDpValue() / 10;
                double a=(v / 10-32)/1.8;
                temp=nf.format(a);
            }
            String rowInfo= date+"\t"+temp+"\t"+unit + "\n";

            stringBuilder.append(rowInfo);
        }

        // Encoding, byte swap and append work exactly as in the map writer, but an IOException is
        // only printed and the caller gets no result.
        try {
            byte[] utf16Bytes = stringBuilder.toString().getBytes("UTF-16");
            byte[] swappedBytes = new byte[utf16Bytes.length];
            //byte顺序交换
            if (utf16Bytes[0] != -1) {
                for (int i = 1; i < utf16Bytes.length; i+=2) {
                    swappedBytes[i-1] = utf16Bytes[i];
                    swappedBytes[i] = utf16Bytes[i-1];
                }
                utf16Bytes = swappedBytes;
            }
            File csvFile = new File(path);
            FileOutputStream fileOutputStream = new FileOutputStream(csvFile, true);
            fileOutputStream.write(utf16Bytes);
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * csv文件写入烟熏蓝牙设备
     */
    public static <T> void smokerBleWriteCsvFile(List<T> dataList, String currentUnit, String path, boolean is24){
        String unit="";
        if (currentUnit.equals("℃")){
            unit="C";
        }else if (currentUnit.equals("℉")){
            unit="F";
        }

        SimpleDateFormat format;
        if (is24){//使用24小时制
            format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }else{
            format=new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa");
        }

        DecimalFormat nf = new DecimalFormat("#.0");

        StringBuilder stringBuilder = new StringBuilder();
        String title = "Time"+"\t"+"Temperature"+"\t"+"Unit"+"\n";
        stringBuilder.append(title);

        for (int i=0; i<dataList.size(); i++) {
            // Elements are cast as in the generic writer, so a non-HistoryBean element throws.
            HistoryBean historyBean = (HistoryBean) dataList.get(i);
            //时间
            String date = format.format(new Date(historyBean.getDateline()));
            //温度
            String temp="";
            // Here the reading is divided by 10.0 only once: a stored 745 gives 74.5 under ℉, and
            // under ℃ gives (74.5-32)/1.8 = 23.61, written as 23.6.
            if (currentUnit.equals("℉")){
                double v = (historyBean.getDpValue());
                double temperature = (v /10.0);
                temp=nf.format(temperature);
            }else if(currentUnit.equals("℃")){
                double v = (historyBean.getDpValue());
                double a=(v / 10.0-32)/1.8;
                temp=nf.format(a);
            }
            String rowInfo= date+"\t"+temp+"\t"+unit + "\n";

            stringBuilder.append(rowInfo);
        }

        try {
            byte[] utf16Bytes = stringBuilder.toString().getBytes("UTF-16");
            byte[] swappedBytes = new byte[utf16Bytes.length];
            //byte顺序交换
            if (utf16Bytes[0] != -1) {
                for (int i = 1; i < utf16Bytes.length; i+=2) {
                    swappedBytes[i-1] = utf16Bytes[i];
                    swappedBytes[i] = utf16Bytes[i-1];
                }
                utf16Bytes = swappedBytes;
            }
            File csvFile = new File(path);
            FileOutputStream fileOutputStream = new FileOutputStream(csvFile, true);
            fileOutputStream.write(utf16Bytes);
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * csv文件写入bbq蓝牙设备
     */
    public static <T> void bbqBleWriteCsvFile(List<T> dataList, String currentUnit, String path, boolean is24){
        // Row format, scaling and file handling match smokerBleWriteCsvFile line for line.
        String unit="";
        if (currentUnit.equals("℃")){
            unit="C";
        }else if (currentUnit.equals("℉")){
            unit="F";
        }

        SimpleDateFormat format;
        if (is24){//使用24小时制
            format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }else{
            format=new SimpleDateFormat("yyyy-MM-dd hh:mm:ss aa");
        }

        DecimalFormat nf = new DecimalFormat("#.0");

        StringBuilder stringBuilder = new StringBuilder();
        String title = "Time"+"\t"+"Temperature"+"\t"+"Unit"+"\n";
        stringBuilder.append(title);

        for (int i=0; i<dataList.size(); i++) {
            HistoryBean historyBean = (HistoryBean) dataList.get(i);
            //时间
            String date = format.format(new Date(historyBean.getDateline()));
            //温度
            String temp="";
            if (currentUnit.equals("℉")){
                double v = (historyBean.getDpValue());
                double temperature = (v /10.0);
                temp=nf.format(temperature);
            }else if(currentUnit.equals("℃")){
                double v = (historyBean.getDpValue());
                double a=(v / 10.0-32)/1.8;
                temp=nf.format(a);
            }
            String rowInfo= date+"\t"+temp+"\t"+unit + "\n";

            stringBuilder.append(rowInfo);
        }

        try {
            byte[] utf16Bytes = stringBuilder.toString().getBytes("UTF-16");
            byte[] swappedBytes = new byte[utf16Bytes.length];
            //byte顺序交换
            if (utf16Bytes[0] != -1) {
                for (int i = 1; i < utf16Bytes.length; i+=2) {
                    swappedBytes[i-1] = utf16Bytes[i];
                    swappedBytes[i] = utf16Bytes[i-1];
                }
                utf16Bytes = swappedBytes;
            }
            File csvFile = new File(path);
            FileOutputStream fileOutputStream = new FileOutputStream(csvFile, true);
            fileOutputStream.write(utf16Bytes);
            fileOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * csv文件写入ith
     */
    public static <T> boolean ithWriteCsvFile(List<T> dataList, String currentUnit,String path){
        String unit="";
        if (currentUnit.equals("℃")){
            unit="C";
        }else if (currentUnit.equals("℉")){
            unit="F";
        }

        // Time is always written on a 24-hour clock here, with no 12-hour option.
        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // formatted values are parsed back with Double.valueOf, so the decimal separator must be '.'
        DecimalFormat nf = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.US));

        StringBuilder stringBuilder = new StringBuilder();
        // Column units come from the mapped letter, so an unrecognised symbol leaves empty
        // parentheses in the header.
        String title = "Time"+"\t"+"Humidity(%)"+"\t"+"Temperature("+unit+")"+"\t"+"External Temprature("+unit+")"+"\n";
        stringBuilder.append(title);

        for (int i=0; i<dataList.size(); i++) {
            IthHistoryBean ithHistoryBean=(IthHistoryBean)dataList.get(i);
            //时间
            String date = format.format(new Date(ithHistoryBean.getDateline()));
            //温度
            String temp="";
            double doubleTemp=0;
            boolean isSuccessTemp=false;
            // Collections.min throws NoSuchElementException on an empty list, hence the size
            // check; an empty list leaves the temperature cell blank.
            if (ithHistoryBean.getTemps().size()==0){
            }else {
                // The comparator picks the reading with the smallest dateline, that is, the
                // earliest one in this entry.
                HistoryBean historyBean = Collections.min((ithHistoryBean.getTemps()), new Comparator<HistoryBean>() {
                    @Override
                    public int compare(HistoryBean o1, HistoryBean o2) {
                        int ret = (int) (o1.getDateline() - o2.getDateline());
                        return ret;
                    }
                });
                // The reading is scaled as hundredths of ℃: 2350 gives 23.5, which becomes
                // 23.5*1.8+32 = 74.3 under ℉. The ℉ value is rounded to one decimal by the
                // format-and-parse step, while the ℃ value is kept unrounded.
                if (currentUnit.equals("℉")){
                    double v = historyBean.getDpValue() / 10;
                    double f = (v / 10 * 1.8 + 32);
                    temp=nf.format(f);
                    doubleTemp=Double.valueOf(temp);
                    isSuccessTemp=true;
                }else if(currentUnit.equals("℃")){
                    double v = historyBean.getDpValue() / 10;
                    double a=v / 10;
                    doubleTemp=a;
                    isSuccessTemp=true;
                }
            }

            boolean isSuccessHum=false;
            //湿度
            double doubleHum=0;
            if (ithHistoryBean.getHums().size()==0){
            }else{
                HistoryBean historyHum = Collections.min((ithHistoryBean.getHums()), new Comparator<HistoryBean>() {
                    @Override
                    public int compare(HistoryBean o1, HistoryBean o2) {
                        int ret = (int) (o1.getDateline() - o2.getDateline());
                        return ret;
                    }
                });
                // Humidity uses the same hundredths scale, so 6520 gives 65.2, with no unit
                // conversion.
                double v = historyHum.getDpValue() / 10;
                double a=v / 10;
                doubleHum=Double.valueOf(a);
                isSuccessHum=true;
            }

            //外置温度
            String exTemp="";
            double doubleExTemp=0;
            boolean isSuccessExTemp=false;
            if (ithHistoryBean.getExTemps().size()==0){
            }else {
                HistoryBean exTempBean = Collections.min((ithHistoryBean.getExTemps()), new Comparator<HistoryBean>() {
                    @Override
                    public int compare(HistoryBean o1, HistoryBean o2) {
                        int ret = (int) (o1.getDateline() - o2.getDateline());
                        return ret;
                    }
                });
                // External temperature follows the same scaling and rounding as the main
                // temperature.
                if (currentUnit.equals("℉")){
                    double v = exTempBean.getDpValue() / 10;
                    double f = (v / 10 * 1.8 + 32);
                    exTemp=nf.format(f);
                    doubleExTemp=Double.valueOf(exTemp);
                    isSuccessExTemp=true;
                }else if(currentUnit.equals("℃")){
                    double v = exTempBean.getDpValue() / 10;
                    double a=v / 10;
                    doubleExTemp=a;
                    isSuccessExTemp=true;
                }
            }

            // Columns run time, humidity, temperature, external temperature. A missing value still
            // emits its tab, so later cells stay aligned. Numbers are appended in Double's string
            // form, so 74.0 prints as 74.0, not 74.
            String rowInfo="";
            if (isSuccessHum){
                rowInfo+=(date+"\t"+doubleHum);
            }else {
                rowInfo+=date+"\t";
            }

            if (isSuccessTemp){
                rowInfo+=("\t"+doubleTemp);
            }else{
                rowInfo+="\t";
            }

            if (isSuccessExTemp){
                rowInfo+=("\t"+doubleExTemp);
            }else{
                rowInfo+="\t";
            }
            rowInfo+="\n";
            stringBuilder.append(rowInfo);
        }

        try {
            byte[] utf16Bytes = stringBuilder.toString().getBytes("UTF-16");
            byte[] swappedBytes = new byte[utf16Bytes.length];
            //byte顺序交换
            if (utf16Bytes[0] != -1) {
                for (int i = 1; i < utf16Bytes.length; i+=2) {
                    swappedBytes[i-1] = utf16Bytes[i];
                    swappedBytes[i] = utf16Bytes[i-1];
                }
                utf16Bytes = swappedBytes;
            }

            File csvFile = new File(path);
            FileOutputStream fileOutputStream = new FileOutputStream(csvFile, true);
            fileOutputStream.write(utf16Bytes);
            fileOutputStream.close();
            // Like the map writer, returns true on success and false after printing an
            // IOException.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
