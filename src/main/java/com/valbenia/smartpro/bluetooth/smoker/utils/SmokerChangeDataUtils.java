/*
 * Rewrites a device notification, given as a hex string, into a command and writes it to a
 * Bluetooth GATT characteristic. Each method copies the notification into a StringBuilder and
 * overwrites one or more one-byte fields, each two hex characters wide. It then recomputes a CRC16
 * over the first 11 bytes, stores it in bytes 11 and 12 with the low byte first, sets the bytes on
 * the characteristic and sends them through SmartApplication.mBLE. The notification must therefore
 * hold at least 13 bytes (26 hex characters), and every replaced field must keep its length so the
 * CRC offsets stay aligned. The result is whatever writeCharacteristic returns, or false when a
 * checked guard fails.
 */
package com.valbenia.smartpro.bluetooth.smoker.utils;

import android.bluetooth.BluetoothGattCharacteristic;

import com.valbenia.smartpro.SmartApplication;
import com.valbenia.smartpro.base.base.utils.StringUtils;
import com.valbenia.smartpro.bluetooth.bbq.bean.ProbeBean;
import com.valbenia.smartpro.wifi.smoker.util.CRC16;

/**
 * 描述：修改数据公用类
 */
public class SmokerChangeDataUtils {

    /**
     * 校准--修改对应校准位为对应校准值
     * @param characteristic BluetoothGattCharacteristic
     * @param notifyData    通知数据
     * @param index           对应索引
     * @param temp            对应温度变成的值
     * @return  是否成功的指令标志
     */
    public static boolean setCalibration(BluetoothGattCharacteristic characteristic, String notifyData, int index, int temp ) {
        StringBuilder builder = null;
        String mTemp = "";
        if (characteristic != null && notifyData != null) {
            // Offsets outside -12 to 12 send nothing and return false.
            if (Math.abs(temp) <= 12) {
                if (temp < 0) {
                    // A negative offset is written as its two's-complement low byte: for -3,
                    // toHexString gives fffffffd and only the last two characters, fd, are kept.
                    mTemp = Integer.toHexString(temp);
                    mTemp = mTemp.substring(mTemp.length() - 2);
                } else {
                    mTemp = StringUtils.intToHex(temp, 2);
                }
                builder = new StringBuilder(notifyData);

                // index is one-based: index 3 replaces characters 4 to 6, which is the third byte
                // of the frame.
                builder.replace((index - 1) * 2, index * 2, mTemp);

                // The CRC covers characters 0 to 22, that is bytes 0 to 10, so the checksum bytes
                // themselves are excluded.
                String calCRC16 = StringUtils.intToHex(CRC16.calcCrc16(StringUtils.hexStringToBytes(builder.toString().substring(0, 22))), 4);
                // The four-digit CRC is split low byte first: for 1a2b, 2b goes to byte 11 and 1a
                // to byte 12.
                builder.replace(22, 24, calCRC16.substring(2, 4));
                builder.replace(24, 26, calCRC16.substring(0, 2));
                characteristic.setValue(StringUtils.hexStringToBytes(builder.toString()));
                return SmartApplication.mBLE.writeCharacteristic(characteristic);
            }
        }
        return false;
    }


    /**
     * 设置温度单位为对应单位(℉或者℃)
     * @param characteristic BluetoothGattCharacteristic
     * @param notifyData    设备通知的数据
     * @param unit          变成的单位
     * @return   是否成功的指令标志
     */
    public static boolean setTempUnit(BluetoothGattCharacteristic characteristic, String notifyData, String unit) {
        StringBuilder builder = null;
        if (characteristic != null && notifyData != null) {
            String curr;
            // Only the exact ℉ sign selects 00; any other unit string, ℃ included, writes 01 into
            // byte 5.
            curr = unit.equals("℉") ? "00" : "01";
            builder = new StringBuilder(notifyData);
            builder.replace(10, 12, curr);
            String calCRC16 = StringUtils.intToHex(CRC16.calcCrc16(StringUtils.hexStringToBytes(builder.toString().substring(0, 22))), 4);
            builder.replace(22, 24, calCRC16.substring(2, 4));
            builder.replace(24, 26, calCRC16.substring(0, 2));
            characteristic.setValue(StringUtils.hexStringToBytes(builder.toString()));
            return SmartApplication.mBLE.writeCharacteristic(characteristic);
        }
        return false;
    }

    /**
     * 设置烟炉状态
     * @param characteristic BluetoothGattCharacteristic
     * @param notifyData    通知数据
     * @param status        对应状态
     * @return  是否成功的指令标志
     */
    public static boolean setStoveStatus(BluetoothGattCharacteristic characteristic, String notifyData, String status){
        StringBuilder builder = null;
        if (characteristic != null && notifyData != null) {
            builder = new StringBuilder(notifyData);
            // status must be exactly two hex digits, because it overwrites byte 0 and a different
            // length would shift the CRC fields.
            builder.replace(0, 2, status);
            String calCRC16 = StringUtils.intToHex(CRC16.calcCrc16(StringUtils.hexStringToBytes(builder.toString().substring(0, 22))), 4);
            builder.replace(22, 24, calCRC16.substring(2, 4));
            builder.replace(24, 26, calCRC16.substring(0, 2));
            characteristic.setValue(StringUtils.hexStringToBytes(builder.toString()));
            return SmartApplication.mBLE.writeCharacteristic(characteristic);
        }
        return false;
    }

    /**
     * 改为对应的Stove参数--比如1、4、5那些
     * @param characteristic BluetoothGattCharacteristic
     * @param notifyData   NotifyData
     * @param probe ProbeBean
     * @return  是否改好
     */
    public static boolean setStoveSet1(BluetoothGattCharacteristic characteristic, String notifyData, ProbeBean probe){
        StringBuilder builder = null;
        builder = new StringBuilder(notifyData);

        // Byte 0 becomes a 01/00 flag from the work status, and byte 2 below is the same kind of
        // flag for the timer trigger.
        if (probe.isWorkStatus()) {
            builder.replace(0, 2, "01");
        } else {
            builder.replace(0, 2, "00");
        }

        // Numeric fields go through Integer.toHexString and hexToSize with width 2, one byte each:
        // mode in byte 1, hour in byte 3, minute in byte 4.
        builder.replace(2, 4, StringUtils.hexToSize(Integer.toHexString(probe.getWorkMode()), 2));

        if (probe.isTimerTrigger()) {
            builder.replace(4, 6, "01");
        } else {
            builder.replace(4, 6, "00");
        }
        builder.replace(6, 8, StringUtils.hexToSize(Integer.toHexString(probe.getWorkHour()), 2));
        builder.replace(8, 10, StringUtils.hexToSize(Integer.toHexString(probe.getWorkMin()), 2));
        // Byte 5, characters 10 to 12, is skipped, so the unit value that setTempUnit writes there
        // is carried over from the notification; fan speed goes to byte 6 and grill size to byte
        // 7.
        builder.replace(12, 14, StringUtils.hexToSize(Integer.toHexString(probe.getFanSpeed()), 2));
        builder.replace(14, 16, StringUtils.hexToSize(Integer.toHexString(probe.getGrillSize()), 2));

        String calCRC16 = StringUtils.intToHex(CRC16.calcCrc16(StringUtils.hexStringToBytes(builder.toString().substring(0, 22))), 4);
        builder.replace(22, 24, calCRC16.substring(2, 4));
        builder.replace(24, 26, calCRC16.substring(0, 2));
        characteristic.setValue(StringUtils.hexStringToBytes(builder.toString()));
        return SmartApplication.mBLE.writeCharacteristic(characteristic);
    }

    /**
     * 修改对应探针的温度和提醒值
     * @param characteristic BluetoothGattCharacteristic
     * @param notifyData NotifyData
     * @param probe ProbeBean
     * @return  是否改好
     */
    public static boolean setStoveSet2(BluetoothGattCharacteristic characteristic, String notifyData, ProbeBean probe) {
        StringBuilder builder = null;
        builder = new StringBuilder(notifyData);
        // Target and high temperatures are two-byte fields stored low byte first: a four-digit
        // value 00e1 is written as e1 into byte 3 and 00 into byte 4.
        String time = StringUtils.hexToSize(Integer.toHexString(probe.getTargetTemp()), 4);
        builder.replace(6, 8, time.substring(2, 4));
        builder.replace(8, 10, time.substring(0, 2));
        // The high temperature goes to bytes 5 and 6 in the same order, and the other bytes before
        // the CRC keep their notified values.
        String temp = StringUtils.hexToSize(Integer.toHexString(probe.getHighTemp()), 4);
        builder.replace(10, 12, temp.substring(2, 4));
        builder.replace(12, 14, temp.substring(0, 2));

        String calCRC16 = StringUtils.intToHex(CRC16.calcCrc16(StringUtils.hexStringToBytes(builder.toString().substring(0, 22))), 4);
        builder.replace(22, 24, calCRC16.substring(2, 4));
        builder.replace(24, 26, calCRC16.substring(0, 2));
        characteristic.setValue(StringUtils.hexStringToBytes(builder.toString()));
        return SmartApplication.mBLE.writeCharacteristic(characteristic);
    }

}
