/*
 * Builds and decodes the hex-string frames exchanged with a BLE device that has temperature probes
 * numbered 1 to 3. The setter methods patch fields of an F1 or F3 frame the caller already holds,
 * recompute its CRC16 and write the bytes to a GATT characteristic through SmartApplication.mBLE.
 * The parse methods decode advertisement, F1, F2 and F3 frames into the SmokerProbeBean list of a
 * SmokerDeviceBean. Frames use two hex characters per byte, and 16-bit values are stored low byte
 * first, so each is read by swapping its two byte pairs before parsing. All parsers but one locate
 * the device as SmartApplication.bleDeviceBeans.get(index) cast to SmokerDeviceBean, so that list
 * must already hold such a bean at that index.
 */
package com.valbenia.smartpro.device.ble.smoker.utils;

import android.bluetooth.BluetoothGattCharacteristic;

import com.valbenia.smartpro.SmartApplication;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.device.ble.smoker.bean.SmokerDeviceBean;
import com.valbenia.smartpro.device.ble.smoker.bean.SmokerProbeBean;
import com.valbenia.smartpro.device.wifi.smoker.util.CRC16;

import java.math.BigInteger;

/**
 * Holds no fields; every method works through its arguments, SmartApplication.bleDeviceBeans or
 * SmartApplication.mBLE.
 */
public class SmokerBluetoothDataMethod {

    /**
     * @param temptype 1~3 probe channel
     * @param f3Data F3 command
     * @param tempcompen the value of temp compen
     */
    public static boolean setCalibration(BluetoothGattCharacteristic characteristic, String f3Data, int temptype, int tempcompen){
        // Compensation is limited to ±12 so that it fits one signed byte. f3Data must hold at
        // least 26 hex characters, or the CRC substring and replace calls go out of range.
        if (characteristic == null || f3Data == null || Math.abs(tempcompen) > 12) {
            return false;
        }
        String compenstr = "";
        String command = f3Data;
        // Negative values become their low two's-complement byte: -3 gives "fffffffd" from
        // toHexString, trimmed to "fd", which parseF3Data sign-extends back to -3.
        if (tempcompen < 0){
            compenstr = Integer.toHexString(tempcompen);
            compenstr = compenstr.substring(compenstr.length() - 2);
        } else {
            // Non-negative values, 0 to 12 after the check above, go through intToHex with width 2
            // to fill the one-byte slot.
            compenstr = StringUtils.intToHex(tempcompen,2);
        }
        StringBuilder stringBuilder = new StringBuilder(command);
        // temptype picks the compensation byte: 1 replaces chars 0-2, 2 replaces 2-4 and 3
        // replaces 4-6, the same slots parseF3Data reads for probes 1 to 3. A temptype of 0 gives
        // a negative start and throws, and 4 lands on the target temperature bytes.
        stringBuilder.replace((temptype - 1) * 2, temptype * 2, compenstr);

        // The checksum covers the first 11 bytes (22 hex chars) of the patched frame, so it has to
        // be computed after every field change; any characters past 26 are sent unchanged.
        String CRCtmp = StringUtils.intToHex(CRC16.calcCrc16(StringUtils.hexStringToBytes(stringBuilder.toString().substring(0, 22))),4);
        // CRCtmp's second pair is stored at 22-24 and its first pair at 24-26, the same swapped
        // order the parsers undo for 16-bit values.
        stringBuilder.replace(22, 24, CRCtmp.substring(2,4));
        stringBuilder.replace(24, 26, CRCtmp.substring(0,2));
        // The method's result is whatever SmartApplication.mBLE.writeCharacteristic returns for
        // the characteristic holding the new bytes.
        characteristic.setValue(StringUtils.hexStringToBytes(stringBuilder.toString()));
        return SmartApplication.mBLE.writeCharacteristic(characteristic);
    }

    /**
     * Sets the unit byte of an F1 frame at chars 10-12, the field parseF1Data reads back, then
     * re-signs and writes the frame. It returns false without writing when characteristic or
     * f1Data is null. tempUnit must be non-null, because equals is called on it.
     */
    public static boolean setTempUnit(BluetoothGattCharacteristic characteristic, String f1Data, String tempUnit){
        if (characteristic == null || f1Data == null) {
            return false;
        }
        String tempUnitStr = "" ;
        String command = f1Data;

        // Only the exact string "℉" maps to 00; any other value, including "℃" or a plain "F",
        // selects 01, which the parsers read back as ℃.
        if (tempUnit.equals("℉")){
            tempUnitStr = "00";
        } else {
            tempUnitStr = "01";
        }
        StringBuilder stringBuilder = new StringBuilder(command);

        stringBuilder.replace(10, 12, tempUnitStr);
        // As in setCalibration, the CRC covers chars 0-22 and is stored with its two pairs swapped
        // at 22-26.
        String CRCtmp = StringUtils.intToHex(CRC16.calcCrc16(StringUtils.hexStringToBytes(stringBuilder.toString().substring(0, 22))),4);
        stringBuilder.replace(22, 24, CRCtmp.substring(2,4));
        stringBuilder.replace(24, 26, CRCtmp.substring(0,2));
        characteristic.setValue(StringUtils.hexStringToBytes(stringBuilder.toString()));
        return SmartApplication.mBLE.writeCharacteristic(characteristic);
    }

    /**
     * Overwrites byte 0 of an F1 frame, which parseF1Data reads as work status, with mode, then
     * re-signs and writes. mode must be exactly two hex characters: StringBuilder.replace does not
     * keep the length, so "1" or "001" would shift every later field and the CRC would be computed
     * over the wrong bytes.
     */
    public static boolean setStoveStatus(BluetoothGattCharacteristic characteristic, String f1Data, String mode){
        if (characteristic == null || f1Data == null) {
            return false;
        }
        StringBuilder stringBuilder = new StringBuilder(f1Data);
        stringBuilder.replace(0, 2, mode);

        String CRCtmp = StringUtils.intToHex(CRC16.calcCrc16(StringUtils.hexStringToBytes(stringBuilder.toString().substring(0, 22))),4);
        stringBuilder.replace(22, 24, CRCtmp.substring(2,4));
        stringBuilder.replace(24, 26, CRCtmp.substring(0,2));
        characteristic.setValue(StringUtils.hexStringToBytes(stringBuilder.toString()));
        return SmartApplication.mBLE.writeCharacteristic(characteristic);
    }

    /**
     * Writes probe 1's run settings using the byte layout parseF1Data reads. Chars 10-12 (the
     * unit) and 16-22 keep whatever f1Data already held.
     */
    public static boolean setStoveSet1(BluetoothGattCharacteristic characteristic, String f1Data, SmokerProbeBean smokerProbeBean){
        // characteristic, f1Data and smokerProbeBean are used without a null check, so callers
        // must pass non-null values.
        StringBuilder stringBuilder = new StringBuilder(f1Data);
        if (smokerProbeBean.isWorkStatus()){
            // parseF1Data reads 01 as running and any other value as stopped, so only these two
            // codes are written.
            stringBuilder.replace(0, 2, "01");
        }else {
            stringBuilder.replace(0, 2, "00");
        }
        // Integer.toHexString gives the minimal hex digits, for example 3 gives "3", and hexToSize
        // fits that to the two-character slot.
        stringBuilder.replace(2, 4, StringUtils.hexToSize(Integer.toHexString(smokerProbeBean.getWorkMode()), 2));
        if (smokerProbeBean.isTimerTrigger()){
            stringBuilder.replace(4, 6, "01");
        }else {
            stringBuilder.replace(4, 6, "00");
        }
        // Hour and minute go to chars 6-10. parseF1Data does not read them back; parseAdvData and
        // parseF2Data load work hour and minute from their own frames.
        stringBuilder.replace(6, 8, StringUtils.hexToSize(Integer.toHexString(smokerProbeBean.getWorkHour()), 2));
        stringBuilder.replace(8, 10, StringUtils.hexToSize(Integer.toHexString(smokerProbeBean.getWorkMin()), 2));
        // Chars 12-14 are what parseF1Data loads into setFanSpeed. This differs from the fanSpeed
        // field that parseF2Data and parseAdvData fill.
        stringBuilder.replace(12, 14, StringUtils.hexToSize(Integer.toHexString(smokerProbeBean.getSetFanSpeed()), 2));
        stringBuilder.replace(14, 16, StringUtils.hexToSize(Integer.toHexString(smokerProbeBean.getGrillSize()), 2));

        String CRCtmp = StringUtils.intToHex(CRC16.calcCrc16(StringUtils.hexStringToBytes(stringBuilder.toString().substring(0, 22))),4);
        stringBuilder.replace(22, 24, CRCtmp.substring(2,4));
        stringBuilder.replace(24, 26, CRCtmp.substring(0,2));
        characteristic.setValue(StringUtils.hexStringToBytes(stringBuilder.toString()));
        return SmartApplication.mBLE.writeCharacteristic(characteristic);
    }

    /**
     * Writes probe 1's target temperature to chars 6-10 and high temperature to 10-14 of an F3
     * frame, the slots parseF3Data reads for probe 1. The compensation bytes and the high
     * temperatures of probes 2 and 3 keep their f3Data values, and no null checks are made.
     */
    public static boolean setStoveSet2(BluetoothGattCharacteristic characteristic, String f3Data, SmokerProbeBean smokerProbeBean) {

        StringBuilder stringBuilder = new StringBuilder(f3Data);
        // Values are stored low byte first. parseF3Data reads chars 6-10, for example "e100",
        // swaps them to "00e1" and gets 225, so temp's second pair must land at 6-8 and its first
        // pair at 8-10.
        String temp = StringUtils.hexToSize(Integer.toHexString(smokerProbeBean.getTargetTemp()), 4);
        stringBuilder.replace(6, 8, temp.substring(2, 4));
        stringBuilder.replace(8, 10, temp.substring(0, 2));
        temp = StringUtils.hexToSize(Integer.toHexString(smokerProbeBean.getHighTemp()), 4);
        stringBuilder.replace(10, 12, temp.substring(2, 4));
        stringBuilder.replace(12, 14, temp.substring(0, 2));

        String CRCtmp = StringUtils.intToHex(CRC16.calcCrc16(StringUtils.hexStringToBytes(stringBuilder.toString().substring(0, 22))),4);
        stringBuilder.replace(22, 24, CRCtmp.substring(2,4));
        stringBuilder.replace(24, 26, CRCtmp.substring(0,2));
        characteristic.setValue(StringUtils.hexStringToBytes(stringBuilder.toString()));
        return SmartApplication.mBLE.writeCharacteristic(characteristic);

    }

    /**
     * Decodes an advertisement payload into the device bean at index. It sets each probe's current
     * and high temperature by probe number, probe 1's run settings and target temperature, the
     * unit and the alarm byte at 44-46. advData must hold at least 46 hex chars, and the offsets
     * assume probe numbers 1 to 3.
     */
    public static void parseAdvData(String advData, int index) {

        // The loop runs once per probe bean, so an empty probe list updates nothing, not even the
        // unit or the alarm, which are set inside it with the same value on every pass.
        for (int i = 0; i < ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().size(); i++) {

            int probeType = ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).getProbeNum();

            // Current temperatures sit at chars 0-12, four per probe: probe 1 at 0-4, 2 at 4-8 and
            // 3 at 8-12. The pairs are swapped before parsing, so "2c01" becomes "012c", which is
            // 300.
            String currentTemp = advData.substring(4 * (probeType - 1), 4 * (probeType));

            currentTemp = currentTemp.substring(2, 4) + currentTemp.substring(0, 2);
            ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).setCurrentTemp(Integer.valueOf(currentTemp, 16));

            // Readings of 6000 or more mark the probe as faulted; for example "7017" swaps to
            // "1770", which is exactly 6000 and sets the fault.
            if (((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).getCurrentTemp() < 6000) {
                ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).setFault(false);
            } else {
                ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).setFault(true);

            }
            // Only probe 1 takes run settings: fan speed 12-14, hour 14-16, minute 16-18, status
            // 18-20, mode 20-22, timer 24-26, grill size 26-28 and target temperature 28-32.
            if (probeType == 1){
                ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).setFanSpeed(Integer.valueOf(advData.substring(12, 14), 16));
                ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).setWorkHour(Integer.valueOf(advData.substring(14, 16), 16));
                ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).setWorkMin(Integer.valueOf(advData.substring(16, 18), 16));
                // Any status other than the text "00" counts as running, whereas parseF1Data
                // requires the value 1.
                if (advData.substring(18, 20).equals("00")){
                    ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).setWorkStatus(false);
                }else {
                    ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).setWorkStatus(true);
                }
                ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).setWorkMode(Integer.valueOf(advData.substring(20, 22), 16));
                // Only the text "01" sets the timer trigger; every other value clears it.
                if (advData.substring(24, 26).equals("01")) {
                    ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).setTimerTrigger(true);
                } else {
                    ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).setTimerTrigger(false);
                }
                ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).setGrillSize(Integer.valueOf(advData.substring(26, 28), 16));
                // Chars 28-30 hold the low pair and 30-32 the high pair, so the high pair is put
                // in front before parsing.
                String targetTemp = advData.substring(28, 30) ;
                targetTemp = advData.substring(30, 32) + targetTemp ;
                ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).setTargetTemp(Integer.valueOf(targetTemp, 16));

            }

            // The unit byte at 22-24 is applied to the device and to the current probe: "00" is ℉,
            // any other value ℃.
            if (advData.substring(22, 24).equals("00")) {
                SmartApplication.bleDeviceBeans.get(index).setUnit("℉");
                ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).setUnit("℉");
            } else {
                SmartApplication.bleDeviceBeans.get(index).setUnit("℃");
                ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).setUnit("℃");
            }

            // high temp values are laid out per probe like the current temps, shifted by 32 characters
            String highTemp = advData.substring(32 + 4 * (probeType - 1), 32 + 4 * probeType);
            highTemp = highTemp.substring(2, 4) + highTemp.substring(0, 2);
            ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).setHighTemp(Integer.valueOf(highTemp, 16));

            ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).setAlarm(Integer.valueOf(advData.substring(44, 46), 16));
        }
    }


    /**
     * Applies an F1 frame: first the unit to the device and every probe, then probe 1's status,
     * mode, timer, set fan speed and grill size. The byte layout matches what setTempUnit,
     * setStoveStatus and setStoveSet1 write, so the same frame can be patched and sent back.
     */
    public static void parseF1Data(String F1Data, int index){

        for (int i = 0; i < ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().size(); i++) {
            // The unit byte is at chars 10-12 and uses the same encoding setTempUnit writes.
            if (F1Data.substring(10, 12).equals("00")) {
                SmartApplication.bleDeviceBeans.get(index).setUnit("℉");
                ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).setUnit("℉");
            } else {
                SmartApplication.bleDeviceBeans.get(index).setUnit("℃");
                ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).setUnit("℃");
            }
        }

        // The second pass updates only the first bean with probe number 1, because the loop breaks
        // after it. If no bean has that number, only the unit changes.
        for (int i = 0; i < ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().size(); i++) {
            if (((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).getProbeNum() == 1) {
                // Status is parsed as a number, so "01" is running and any other value, including
                // "02", is stopped.
                if (Integer.valueOf(F1Data.substring(0, 2), 16) == 1){
                    ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).setWorkStatus(true);
                }else {
                    ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).setWorkStatus(false);
                }
                ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).setWorkMode(Integer.valueOf(F1Data.substring(2, 4), 16));
                if (Integer.valueOf(F1Data.substring(4, 6), 16) == 1) {
                    ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).setTimerTrigger(true);
                } else {
                    ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).setTimerTrigger(false);
                }
                ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).setSetFanSpeed(Integer.valueOf(F1Data.substring(12, 14), 16));
                ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).setGrillSize(Integer.valueOf(F1Data.substring(14, 16), 16));
                break;
            }
        }
    }

    /**
     * Applies an F2 frame to the given bean. Current temperatures are at 0-4, 4-8 and 8-12 for
     * probes 1 to 3; for probe 1 it also reads fan speed at 12-14 and hour and minute at 14-18.
     * F2Data must hold at least 20 hex chars. Beans with other probe numbers are skipped, and with
     * no break every bean whose number matches is updated.
     */
    public static void parseF2Data(String F2Data, SmokerDeviceBean smokerDeviceBean){

        for (int i = 0; i < smokerDeviceBean.getProbeBeans().size(); i++) {
            if (smokerDeviceBean.getProbeBeans().get(i).getProbeNum() == 1) {
                String currentTemp = F2Data.substring(0, 4);
                currentTemp = currentTemp.substring(2, 4) + currentTemp.substring(0, 2);
                smokerDeviceBean.getProbeBeans().get(i).setCurrentTemp(Integer.valueOf(currentTemp, 16));

                // Same 6000 fault threshold as parseAdvData.
                if (smokerDeviceBean.getProbeBeans().get(i).getCurrentTemp() < 6000) {
                    smokerDeviceBean.getProbeBeans().get(i).setFault(false);
                } else {
                    smokerDeviceBean.getProbeBeans().get(i).setFault(true);
                }
                // This fills fanSpeed, not the setFanSpeed value that parseF1Data loads from F1.
                smokerDeviceBean.getProbeBeans().get(i).setFanSpeed(Integer.valueOf(F2Data.substring(12, 14), 16));
                String hour = F2Data.substring(14, 16) ;
                String min = F2Data.substring(16, 18) ;

                smokerDeviceBean.getProbeBeans().get(i).setWorkHour(Integer.valueOf(hour, 16));
                smokerDeviceBean.getProbeBeans().get(i).setWorkMin(Integer.valueOf(min, 16));
            }else if(smokerDeviceBean.getProbeBeans().get(i).getProbeNum() == 2){
                String currentTemp = F2Data.substring(4, 8);
                currentTemp = currentTemp.substring(2, 4) + currentTemp.substring(0, 2);
                smokerDeviceBean.getProbeBeans().get(i).setCurrentTemp(Integer.valueOf(currentTemp, 16));
                if (smokerDeviceBean.getProbeBeans().get(i).getCurrentTemp() < 6000) {
                    smokerDeviceBean.getProbeBeans().get(i).setFault(false);
                } else {
                    smokerDeviceBean.getProbeBeans().get(i).setFault(true);
                }

            }else if(smokerDeviceBean.getProbeBeans().get(i).getProbeNum() == 3){
                String currentTemp = F2Data.substring(8, 12);
                currentTemp = currentTemp.substring(2, 4) + currentTemp.substring(0, 2);
                smokerDeviceBean.getProbeBeans().get(i).setCurrentTemp(Integer.valueOf(currentTemp, 16));
                if (smokerDeviceBean.getProbeBeans().get(i).getCurrentTemp() < 6000) {
                    smokerDeviceBean.getProbeBeans().get(i).setFault(false);
                } else {
                    smokerDeviceBean.getProbeBeans().get(i).setFault(true);
                }
            }
        }
        // The alarm byte at 18-20 is set after the loop, so it updates even when the probe list is
        // empty, unlike in parseAdvData.
        smokerDeviceBean.setAlarm(Integer.valueOf(F2Data.substring(18, 20), 16));
    }

    /**
     * Same decoding as the bean overload, applied to SmartApplication.bleDeviceBeans.get(index).
     * That element must be a SmokerDeviceBean, or the cast throws ClassCastException.
     */
    public static void parseF2Data(String F2Data, int index){

        for (int i = 0; i < ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().size(); i++) {
            if (((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).getProbeNum() == 1) {
                String currentTemp = F2Data.substring(0, 4);
                currentTemp = currentTemp.substring(2, 4) + currentTemp.substring(0, 2);
                ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).setCurrentTemp(Integer.valueOf(currentTemp, 16));

                if (((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).getCurrentTemp() < 6000) {
                    ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).setFault(false);
                } else {
                    ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).setFault(true);
                }
                ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).setFanSpeed(Integer.valueOf(F2Data.substring(12, 14), 16));
                String hour = F2Data.substring(14, 16) ;
                String min = F2Data.substring(16, 18) ;

                ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).setWorkHour(Integer.valueOf(hour, 16));
                ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).setWorkMin(Integer.valueOf(min, 16));
            }else if(((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).getProbeNum() == 2){
                String currentTemp = F2Data.substring(4, 8);
                currentTemp = currentTemp.substring(2, 4) + currentTemp.substring(0, 2);
                ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).setCurrentTemp(Integer.valueOf(currentTemp, 16));
                if (((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).getCurrentTemp() < 6000) {
                    ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).setFault(false);
                } else {
                    ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).setFault(true);
                }

            }else if(((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).getProbeNum() == 3){
                String currentTemp = F2Data.substring(8, 12);
                currentTemp = currentTemp.substring(2, 4) + currentTemp.substring(0, 2);
                ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).setCurrentTemp(Integer.valueOf(currentTemp, 16));
                if (((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).getCurrentTemp() < 6000) {
                    ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).setFault(false);
                } else {
                    ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).setFault(true);
                }

            }
        }
        ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).setAlarm(Integer.valueOf(F2Data.substring(18, 20), 16));
    }

    /**
     * Applies an F3 frame: each probe's signed compensation byte at 0-2, 2-4 or 4-6 by probe
     * number, probe 1's target temperature at 6-10, and high temperatures at 10-14, 14-18 and
     * 18-22. F3Data must hold at least 22 chars. setCalibration and setStoveSet2 write these same
     * slots.
     */
    public static void parseF3Data(String F3Data, int index) {
        // Every probe bean stores the raw frame before its fields are decoded, whatever its probe
        // number.
        for (int i = 0; i < ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().size(); i++) {
            ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).setF3Data(F3Data);
            if (((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).getProbeNum() == 1){
                String tempCompen = F3Data.substring(0, 2);
                // Compensation bytes from 0x80 up are sign-extended before parsing. For example,
                // "fe" becomes "fffffffe", which is 4294967294 as a BigInteger, and intValue()
                // then gives -2.
                if (Integer.valueOf(tempCompen, 16) >= 128) {
                    tempCompen = "ffffff" + tempCompen;
                }
                ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).setTempCompen((new BigInteger(tempCompen, 16)).intValue());
                // Only probe 1 has a target temperature in F3; it is read low byte first, as
                // setStoveSet2 writes it.
                String targetTemp = F3Data.substring(6, 10);
                ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).setTargetTemp(Integer.valueOf(targetTemp.substring(2, 4) + targetTemp.substring(0, 2), 16));
                String highTemp = F3Data.substring(10, 14);
                ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).setHighTemp(Integer.valueOf(highTemp.substring(2, 4) + highTemp.substring(0, 2), 16));
            }else if (((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).getProbeNum() == 2){
                String tempCompen = F3Data.substring(2, 4);
                // The smallest extended value is "80", which gives "ffffff80" and then -128, while
                // "7f" stays 127.
                if (Integer.valueOf(tempCompen, 16) >= 128) {
                    tempCompen = "ffffff" + tempCompen;
                }
                ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).setTempCompen((new BigInteger(tempCompen, 16)).intValue());
                String highTemp = F3Data.substring(14, 18);
                ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).setHighTemp(Integer.valueOf(highTemp.substring(2, 4) + highTemp.substring(0, 2), 16));
            }else if(((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).getProbeNum() == 3){
                String tempCompen = F3Data.substring(4, 6);
                if (Integer.valueOf(tempCompen, 16) >= 128) {
                    tempCompen = "ffffff" + tempCompen;
                }
                ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).setTempCompen((new BigInteger(tempCompen, 16)).intValue());
                String highTemp = F3Data.substring(18, 22);
                ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(index)).getProbeBeans().get(i).setHighTemp(Integer.valueOf(highTemp.substring(2, 4) + highTemp.substring(0, 2), 16));
            }
        }
    }

}
