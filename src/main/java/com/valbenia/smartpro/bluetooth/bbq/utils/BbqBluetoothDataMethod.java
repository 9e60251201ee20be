/*
 * Converts between the app's per-device model in bleDeviceBeans and the hex command frames a BLE
 * thermometer exchanges through mBLE. Most settings have up to three static methods. A get method
 * either starts a characteristic read or writes a short request frame whose first byte selects the
 * setting. An init method parses the device's hex reply v into bleDeviceBeans.get(devIndex) and
 * its probe list, and a set method encodes a new value into a frame. Set methods do nothing until
 * mBLE exists and the shared StringUtils.gattlist holds a service with UUID prefix 0000ff00.
 * Multi-byte numbers travel low byte first, so both directions swap the two hex pairs.
 */
package com.valbenia.smartpro.bluetooth.bbq.utils;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.valbenia.smartpro.base.base.utils.StringUtils;

import java.math.BigInteger;

import static com.valbenia.smartpro.SmartApplication.bleDeviceBeans;
import static com.valbenia.smartpro.SmartApplication.mBLE;

public class BbqBluetoothDataMethod {
    /**
     * Only starts the read; nothing is returned here, and the value has to be parsed separately by
     * initCurrentTemp.
     */
    public static void getCurrentTemp(BluetoothGattCharacteristic characteristic) {
        if (mBLE != null) {
            mBLE.readCharacteristic(characteristic);
        }
    }
    /**
     * Each probe j owns four hex characters of v starting at j*4, stored low byte first, so v must
     * hold at least 4 characters per probe in the list. For example, "1A01" swaps to "011A" and is
     * stored as 282.
     */
    public static void initCurrentTemp(String v,int devIndex){
        for (int j = 0; j < bleDeviceBeans.get(devIndex).getProbeBeans().size(); j++) {
            String str=v.substring(j*4+2,j*4+4)+v.substring(j*4,j*4+2);
            // The two sentinel readings only set the fault flag. The parsed number, 32767 or 32768
            // because parsing is unsigned, is still stored as the current temperature below.
            if (str.equals("7FFF") || str.equals("8000")) {
                bleDeviceBeans.get(devIndex).getProbeBeans().get(j).setFault(true);
            } else {
                bleDeviceBeans.get(devIndex).getProbeBeans().get(j).setFault(false);
            }
            bleDeviceBeans.get(devIndex).getProbeBeans().get(j).setCurrentTemp(Integer.valueOf(str, 16));
        }
    }
    public static void getDeviceBattery(BluetoothGattCharacteristic characteristic) {
        if (mBLE != null) {
            mBLE.readCharacteristic(characteristic);
        }
    }
    /**
     * The whole of v is parsed as one hex number, so v must carry only the battery digits.
     */
    public static void initDeviceBattery(String v,int devIndex){
        bleDeviceBeans.get(devIndex).setBattery(Integer.valueOf(v, 16));
    }
    /**
     * Request frame with command byte 02 and the probe number appended after a literal 0, padded
     * with zero bytes.
     */
    public static void getAlarmTemp(BluetoothGattCharacteristic characteristic,int probes) {
        if (mBLE != null) {
            String value = "02" + "0" + probes + "0000000000";
            characteristic.setValue(StringUtils.hexStringToBytes(value));
            mBLE.writeCharacteristic(characteristic);
        }
    }
    /**
     * Frame layout is command 01, probe byte, the mode string as given, then low and high limits
     * as 16-bit values, each low byte first. Example: probe 1, mode "11", low 100 and high 250
     * give "01" "01" "11" "6400" "FA00". The mode must already be two hex characters because it is
     * inserted unchanged.
     */
    public static void setAlarmTemp(int probes,String mode,int lowTemp,int highTemp){
        if (mBLE != null && StringUtils.gattlist != null && StringUtils.gattlist.size() > 0) {
            for (BluetoothGattService gattService : StringUtils.gattlist) {
                if (gattService.getUuid().toString().startsWith("0000ff00")) {
                    for (BluetoothGattCharacteristic characteristic : gattService.getCharacteristics()) {
                        if (characteristic.getUuid().toString().startsWith("0000ff02")) {
                            String lowTempDim = StringUtils.intToHex(lowTemp, 4);
                            String highTempDim = StringUtils.intToHex(highTemp, 4);
                            characteristic.setValue(StringUtils.hexStringToBytes("01" +
                                    StringUtils.intToHex(probes, 2) +
                                    mode +
                                    lowTempDim.substring(2, 4) + lowTempDim.substring(0, 2) +
                                    highTempDim.substring(2, 4) + highTempDim.substring(0, 2)));
                            mBLE.writeCharacteristic(characteristic);
                            // The break ends only the scan of this service's characteristics after
                            // the first write; the outer loop still visits any remaining services.
                            // The same applies to every set method below.
                            break;
                        }
                    }
                }
            }
        }
    }
    /**
     * Reply layout: byte 0 is the probe number, byte 1 the mode, characters 4–7 the value stored
     * as high limit and characters 8–11 the value stored as low limit, each low byte first. Only
     * probes whose getProbeNum equals byte 0 are touched.
     */
    public static void initAlarmTemp(String v,int devIndex){
        for (int j = 0; j < bleDeviceBeans.get(devIndex).getProbeBeans().size(); j++) {
            if (Integer.valueOf(v.substring(0, 2), 16) ==bleDeviceBeans.get(devIndex).getProbeBeans().get(j).getProbeNum()) {
                String model = v.substring(2, 4);
                String temp_H = v.substring(6, 8) + v.substring(4, 6);
                String temp_L = v.substring(10, 12) + v.substring(8, 10);
                bleDeviceBeans.get(devIndex).getProbeBeans().get(j).setMode(model);
                // Mode "01" updates only the low limit, "10" only the high limit and "11" both.
                // Any other mode is still stored by setMode above, but both limits keep their old
                // values.
                if (model.equals("01")) {
                    bleDeviceBeans.get(devIndex).getProbeBeans().get(j).setLowTemp(Integer.valueOf(temp_L, 16));
                } else if (model.equals("10")) {
                    bleDeviceBeans.get(devIndex).getProbeBeans().get(j).setHighTemp(Integer.valueOf(temp_H, 16));
                } else if (model.equals("11")) {
                    bleDeviceBeans.get(devIndex).getProbeBeans().get(j).setLowTemp(Integer.valueOf(temp_L, 16));
                    bleDeviceBeans.get(devIndex).getProbeBeans().get(j).setHighTemp(Integer.valueOf(temp_H, 16));
                }
            }
        }
    }
    /**
     * Request frame with command byte 04 and six zero bytes.
     */
    public static void getTempUnit(BluetoothGattCharacteristic characteristic) {
        if (mBLE != null) {
            String dimension = "04000000000000";
            characteristic.setValue(StringUtils.hexStringToBytes(dimension));
            mBLE.writeCharacteristic(characteristic);
        }
    }
    /**
     * Byte 0 of the reply picks the unit. Any value other than the two recognised codes stores an
     * empty string on the device and on every probe.
     */
    public static void initTempUnit(String v,int devIndex){
        String unit = "";
        if (v.substring(0, 2).equals("43")) {
            unit = "℃";
        } else if (v.substring(0, 2).equals("46")) {
            unit = "℉";
        }
        bleDeviceBeans.get(devIndex).setUnit(unit);
        for (int j = 0; j < bleDeviceBeans.get(devIndex).getProbeBeans().size(); j++) {
            bleDeviceBeans.get(devIndex).getProbeBeans().get(j).setUnit(unit);
        }
    }
    /**
     * The unit must be exactly one of the two symbols initTempUnit produces. They map to the same
     * code bytes after command 03.
     */
    public static void setTempUnit(String unit) {
        if (mBLE != null && StringUtils.gattlist != null && StringUtils.gattlist.size() > 0) {
            for (BluetoothGattService gattService : StringUtils.gattlist) {
                if (gattService.getUuid().toString().startsWith("0000ff00")) {
                    for (BluetoothGattCharacteristic characteristic : gattService.getCharacteristics()) {
                        if (characteristic.getUuid().toString().startsWith("0000ff02")) {
                            if (unit.equals("℃")) {
                                characteristic.setValue(StringUtils.hexStringToBytes("03430000000000"));
                            } else if (unit.equals("℉")) {
                                characteristic.setValue(StringUtils.hexStringToBytes("03460000000000"));
                            }
                            mBLE.writeCharacteristic(characteristic);
                            break;
                        }
                    }
                }
            }
        }
    }
    /**
     * Request frame with command byte 06.
     */
    public static void getDisplayBrightness(BluetoothGattCharacteristic characteristic) {
        if (mBLE != null) {
            String value = "06000000000000";
            characteristic.setValue(StringUtils.hexStringToBytes(value));
            mBLE.writeCharacteristic(characteristic);
        }
    }
    /**
     * Only the first byte of the reply is used, giving a brightness from 0 to 255.
     */
    public static void initDisplayBrightness(String v,int devIndex){
        int brightness = Integer.valueOf(v.substring(0, 2), 16);
        bleDeviceBeans.get(devIndex).setBrightness(brightness);
    }
    /**
     * The brightness goes out as one hex byte after command 05. For example, 80 becomes "50",
     * giving frame "05500000000000".
     */
    public static void setDisplayBrightness(int brightness) {
        if (mBLE != null && StringUtils.gattlist != null && StringUtils.gattlist.size() > 0) {
            for (BluetoothGattService gattService : StringUtils.gattlist) {
                if (gattService.getUuid().toString().startsWith("0000ff00")) {
                    for (BluetoothGattCharacteristic characteristic : gattService.getCharacteristics()) {
                        if (characteristic.getUuid().toString().startsWith("0000ff02")) {
                            String hexBrightness = StringUtils.intToHex(brightness, 2);
                            characteristic.setValue(StringUtils.hexStringToBytes("05" + hexBrightness + "0000000000"));
                            mBLE.writeCharacteristic(characteristic);
                            break;
                        }
                    }
                }
            }
        }
    }
    /**
     * Request frame with command byte 08.
     */
    public static void getSleepTime(BluetoothGattCharacteristic characteristic) {
        if (mBLE != null) {
            String dimension = "08000000000000";
            characteristic.setValue(StringUtils.hexStringToBytes(dimension));
            mBLE.writeCharacteristic(characteristic);
        }
    }
    /**
     * The sleep time is two bytes, low first. For example, "2C01" becomes "012C", which is 300.
     */
    public static void initSleepTime(String v,int devIndex){
        int sleepTime = Integer.valueOf(v.substring(2, 4) + v.substring(0, 2), 16);
        bleDeviceBeans.get(devIndex).setSleepTime(sleepTime);

    }
    /**
     * Encoded as four hex digits and written low byte first after command 07. For example, 300
     * gives "012C" and the frame "072C0100000000".
     */
    public static void setSleepTime(int sleepTime) {
        if (mBLE != null && StringUtils.gattlist != null && StringUtils.gattlist.size() > 0) {
            for (BluetoothGattService gattService : StringUtils.gattlist) {
                if (gattService.getUuid().toString().startsWith("0000ff00")) {
                    for (BluetoothGattCharacteristic characteristic : gattService.getCharacteristics()) {
                        if (characteristic.getUuid().toString().startsWith("0000ff02")) {
                            String hexSleepTime = StringUtils.intToHex(sleepTime, 4);
                            characteristic.setValue(StringUtils.hexStringToBytes("07" + hexSleepTime.substring(2, 4) + hexSleepTime.substring(0, 2) + "00000000"));
                            mBLE.writeCharacteristic(characteristic);
                            break;
                        }
                    }
                }
            }
        }
    }
    /**
     * Request frame with command byte 0a followed by the probe number after a literal 0.
     */
    public static void getTempCompen(BluetoothGattCharacteristic characteristic,int probe) {
        if (mBLE != null) {
            String hexProbe="0a0"+probe+"0000000000";
            characteristic.setValue(StringUtils.hexStringToBytes(hexProbe));
            mBLE.writeCharacteristic(characteristic);
        }
    }
    /**
     * Byte 0 names the probe and bytes 1–2 hold the offset low byte first. The offset is
     * recomputed identically on each pass, but only the matching probe stores it.
     */
    public static void initTempCompen(String v,int devIndex){
        for (int j = 0; j < bleDeviceBeans.get(devIndex).getProbeBeans().size(); j++) {
            String tempCompen = v.substring(4, 6) + v.substring(2, 4);
            // values above 340 are negative offsets; sign-extend before parsing
            if (Integer.valueOf(tempCompen, 16) > 0x0154) {
                // Prefixing ffff makes an eight-digit two's-complement value whose intValue is
                // negative. For example, "FFF6" becomes "ffffFFF6" and is stored as -10, while
                // "000A" stays 10.
                tempCompen = "ffff" + tempCompen;
            }
            if (Integer.valueOf(v.substring(0, 2), 16) ==bleDeviceBeans.get(devIndex).getProbeBeans().get(j).getProbeNum()) {
                bleDeviceBeans.get(devIndex).getProbeBeans().get(j).setTempCompen(new BigInteger(tempCompen, 16).intValue());
            }
        }
    }
    public static void setTempCompen(int probes,int compen){
        if (mBLE != null && StringUtils.gattlist != null && StringUtils.gattlist.size() > 0) {
            for (BluetoothGattService gattService : StringUtils.gattlist) {
                if (gattService.getUuid().toString().startsWith("0000ff00")) {
                    for (BluetoothGattCharacteristic characteristic : gattService.getCharacteristics()) {
                        if (characteristic.getUuid().toString().startsWith("0000ff02")) {
                            String compenStr;
                            // For a negative offset, Integer.toHexString gives the full
                            // eight-digit two's-complement form, and only its last four digits are
                            // used. For example, -10 gives "fffffff6", so the payload is "f6ff".
                            if (compen < 0) {
                                compenStr = Integer.toHexString((int) compen);
                            } else {
                                compenStr = StringUtils.intToHex(compen, 4);
                            }
                            // The last four hex digits are emitted low byte first after command 09
                            // and the probe byte. For example, probe 1 with offset 10 gives "09"
                            // "01" "0a00" "000000".
                            String hexTempCompen="09"+StringUtils.intToHex(probes, 2)+ compenStr.substring(compenStr.length() - 2, compenStr.length()) +
                                    compenStr.substring(compenStr.length() - 4, compenStr.length() - 2) + "000000";
                            characteristic.setValue(StringUtils.hexStringToBytes(hexTempCompen));
                            mBLE.writeCharacteristic(characteristic);
                            break;
                        }
                    }
                }
            }
        }
    }
    /**
     * Request frame with command byte 0c.
     */
    public static void getTempMethod(BluetoothGattCharacteristic characteristic) {
        if (mBLE != null) {
            String temp = "0c000000000000";
            characteristic.setValue(StringUtils.hexStringToBytes(temp));
            mBLE.writeCharacteristic(characteristic);
        }
    }
    /**
     * Request frame with command byte 0e.
     */
    public static void getSoundSwitch(BluetoothGattCharacteristic characteristic) {
        if (mBLE != null) {
            String temp = "0e000000000000";
            characteristic.setValue(StringUtils.hexStringToBytes(temp));
            mBLE.writeCharacteristic(characteristic);
        }
    }
    /**
     * The comparison is case-sensitive, so "5A" must arrive in upper case. Any byte other than the
     * two codes leaves the stored switch state unchanged.
     */
    public static void initSoundSwitch(String v,int devIndex){
        if (v.substring(0, 2).equals("11")) {
            bleDeviceBeans.get(devIndex).setSoundSwitch(true);
        } else if (v.substring(0, 2).equals("5A")) {
            bleDeviceBeans.get(devIndex).setSoundSwitch(false);
        }
    }
    /**
     * Command 0D carries the same two codes that initSoundSwitch recognises: 11 for on and 5A for
     * off.
     */
    public static void setSoundSwitch(boolean checkStates){
        if (mBLE != null && StringUtils.gattlist != null && StringUtils.gattlist.size() > 0) {
            for (BluetoothGattService gattService : StringUtils.gattlist) {
                if (gattService.getUuid().toString().startsWith("0000ff00")) {
                    for (BluetoothGattCharacteristic characteristic : gattService.getCharacteristics()) {
                        if (characteristic.getUuid().toString().startsWith("0000ff02")) {
                            if (checkStates) {
                                characteristic.setValue(StringUtils.hexStringToBytes("0D110000000000"));
                            } else {
                                characteristic.setValue(StringUtils.hexStringToBytes("0D5A0000000000"));
                            }
                            mBLE.writeCharacteristic(characteristic);
                            break;
                        }
                    }
                }
            }
        }
    }
    /**
     * Request frame with command byte 0f.
     */
    public static void getFirmwareVersion(BluetoothGattCharacteristic characteristic) {
        if (mBLE != null) {
            String dimension = "0f000000000000";
            characteristic.setValue(StringUtils.hexStringToBytes(dimension));
            mBLE.writeCharacteristic(characteristic);
        }
    }
    /**
     * The entire reply is converted from hex to text with StringUtils.hex2Str.
     */
    public static void initFirmwareVersion(String v,int devIndex){
        bleDeviceBeans.get(devIndex).setFirmwareVersion(StringUtils.hex2Str(v));
    }
    /**
     * Request frame with command byte 11.
     */
    public static void getDisplayTime(BluetoothGattCharacteristic characteristic) {
        if (mBLE != null) {
            String dimension = "11000000000000";
            characteristic.setValue(StringUtils.hexStringToBytes(dimension));
            mBLE.writeCharacteristic(characteristic);
        }
    }
    public static void initDisplayTime(String v,int devIndex){
        bleDeviceBeans.get(devIndex).setDisplayTime(Integer.valueOf(v.substring(0, 2), 16));
    }
    /**
     * Request frame with command byte 12.
     */
    public static void getMultipleSettings(BluetoothGattCharacteristic characteristic) {
        if (mBLE != null) {
            String dimension = "12000000000000";
            characteristic.setValue(StringUtils.hexStringToBytes(dimension));
            mBLE.writeCharacteristic(characteristic);
        }
    }
    /**
     * A combined reply with these fields. Byte 0 is the unit and byte 1 the sound switch, using
     * the codes handled by initTempUnit and initSoundSwitch. Byte 2 is brightness, bytes 3–4 the
     * sleep time with low byte first, and byte 5 the round method. Unrecognised unit, sound or
     * method codes leave those fields as they were.
     */
    public static void initMultipleSettings(String v,int devIndex){
        if (v.substring(0, 2).equals("46")) {
            bleDeviceBeans.get(devIndex).setUnit("℉");
            for (int j = 0; j < bleDeviceBeans.get(devIndex).getProbeBeans().size(); j++) {
                bleDeviceBeans.get(devIndex).getProbeBeans().get(j).setUnit("℉");
            }
        } else if (v.substring(0, 2).equals("43")) {
            bleDeviceBeans.get(devIndex).setUnit("℃");
            for (int j = 0; j < bleDeviceBeans.get(devIndex).getProbeBeans().size(); j++) {
                bleDeviceBeans.get(devIndex).getProbeBeans().get(j).setUnit("℃");
            }
        }
        if (v.substring(2, 4).equals("11")) {
            bleDeviceBeans.get(devIndex).setSoundSwitch(true);
        } else if (v.substring(2, 4).equals("5A")) {
            bleDeviceBeans.get(devIndex).setSoundSwitch(false);
        }
        bleDeviceBeans.get(devIndex).setBrightness(Integer.valueOf(v.substring(4, 6), 16));
        bleDeviceBeans.get(devIndex).setSleepTime(Integer.valueOf(v.substring(8, 10) + v.substring(6, 8), 16));

        // The method codes 44, 11 and 45 map to round method 0, 1 and 2.
        if (v.substring(10, 12).equals("44")) {
            bleDeviceBeans.get(devIndex).setRoundMethod(0);
        } else if (v.substring(10, 12).equals("11")) {
            bleDeviceBeans.get(devIndex).setRoundMethod(1);
        } else if (v.substring(10, 12).equals("45")) {
            bleDeviceBeans.get(devIndex).setRoundMethod(2);
        }
    }
    /**
     * Starts a read of the alert characteristic; the reply has to be parsed separately by
     * initAlertState.
     */
    public static void getAlertState(BluetoothGattCharacteristic characteristic) {
        if (mBLE != null) {
            mBLE.readCharacteristic(characteristic);
        }
    }
    /**
     * A null reply changes nothing. Otherwise only the last two hex characters are used. For
     * example, "05" marks probes 1 and 3 as alerting and probe 2 as not.
     */
    public static void initAlertState(String v,int devIndex){
        if (v != null) {
            v = v.substring(v.length() - 2, v.length());
            int alertState = Integer.valueOf(v, 16);
            // bit (probeNum - 1) of the last byte holds each probe's alert flag
            for (int j = 0; j < bleDeviceBeans.get(devIndex).getProbeBeans().size(); j++) {
                // The shift amount is getProbeNum() - 1, because subtraction binds tighter than
                // the shift. Taking % 2 then isolates the lowest remaining bit.
                if (((alertState >> bleDeviceBeans.get(devIndex).getProbeBeans().get(j).getProbeNum() - 1) % 2) == 1) {
                    bleDeviceBeans.get(devIndex).getProbeBeans().get(j).setAlertState(true);
                } else {
                    bleDeviceBeans.get(devIndex).getProbeBeans().get(j).setAlertState(false);
                }
            }
        }
    }
    /**
     * Rebuilds the alert bitmask from the probes' current flags and writes it after command 02.
     * This write goes to the characteristic whose UUID starts with 0000ff05, not ff02.
     */
    public static void setAlertState(int devIndex){
        if (mBLE != null && StringUtils.gattlist != null && StringUtils.gattlist.size() > 0) {
            for (BluetoothGattService gattService : StringUtils.gattlist) {
                if (gattService.getUuid().toString().startsWith("0000ff00")) {
                    for (BluetoothGattCharacteristic charact : gattService.getCharacteristics()) {
                        if (charact.getUuid().toString().startsWith("0000ff05")) {
                            // One binary digit per probe, all cleared first. The digit for probe n
                            // sits n places from the right, so probe 1 is the lowest bit.
                            StringBuilder alertStateStr = new StringBuilder();
                            for (int j = 0; j < bleDeviceBeans.get(devIndex).getProbeBeans().size(); j++) {
                                alertStateStr.append("0");
                            }
                            for (int j = 0; j < bleDeviceBeans.get(devIndex).getProbeBeans().size(); j++) {
                                if (bleDeviceBeans.get(devIndex).getProbeBeans().get(j).isAlertState()) {
                                    // For example, with four probes where probes 1 and 3 are
                                    // alerting, "0000" becomes "0001" and then "0101". This
                                    // assumes every probe number is between 1 and the probe count.
                                    alertStateStr.replace(alertStateStr.length() - bleDeviceBeans.get(devIndex).getProbeBeans().get(j).getProbeNum(), alertStateStr.length() - bleDeviceBeans.get(devIndex).getProbeBeans().get(j).getProbeNum() + 1, "1");
                                }
                            }
                            // The binary string is parsed to an int and sent as one hex byte. In
                            // the example above, "0101" is 5, giving the frame "0205".
                            String hexAlertState=StringUtils.intToHex(Integer.valueOf(alertStateStr.toString(), 2),2);
                            String alert="02"+hexAlertState;
                            charact.setValue(StringUtils.hexStringToBytes(alert));
                            mBLE.writeCharacteristic(charact);
                            break;
                        }
                    }
                }
            }
        }
    }
    /**
     * Request frame with command byte fd.
     */
    public static void getDeviceName(BluetoothGattCharacteristic characteristic) {
        if (mBLE != null) {
            String temp = "fd000000000000";
            characteristic.setValue(StringUtils.hexStringToBytes(temp));
            mBLE.writeCharacteristic(characteristic);
        }
    }
    /**
     * The str argument is already hex text, and it is sent after command FC.
     */
    public static void setDeviceName(String str) {
        if (mBLE != null && StringUtils.gattlist != null && StringUtils.gattlist.size() > 0) {
            for (BluetoothGattService gattService : StringUtils.gattlist) {
                if (gattService.getUuid().toString().startsWith("0000ff00")) {
                    for (BluetoothGattCharacteristic charact : gattService.getCharacteristics()) {
                        if (charact.getUuid().toString().startsWith("0000ff02")) {
                            // pad the hex name with spaces (0x20) to six bytes
                            while (str.length() < 12) {
                                str=str+"20";
                            }
                            charact.setValue(StringUtils.hexStringToBytes(("FC"+str)));
                            mBLE.writeCharacteristic(charact);
                            break;
                        }
                    }
                }
            }
        }
    }
    /**
     * Like the firmware version, the whole reply is decoded from hex to text.
     */
    public static void initDeviceName(String v,int devIndex){
        bleDeviceBeans.get(devIndex).setDevName(StringUtils.hex2Str(v));
    }
    /**
     * Request frame with command byte 14. The set command below uses 13.
     */
    public static void getRingTime(BluetoothGattCharacteristic characteristic){
        if (mBLE != null) {
            String temp = "14000000000000";
            characteristic.setValue(StringUtils.hexStringToBytes(temp));
            mBLE.writeCharacteristic(characteristic);
        }
    }
    /**
     * The time goes out as a single hex byte after command 13. For example, 30 gives
     * "131E0000000000".
     */
    public static void setRingTime(int time){
        if (mBLE != null && StringUtils.gattlist != null && StringUtils.gattlist.size() > 0) {
            for (BluetoothGattService gattService : StringUtils.gattlist) {
                if (gattService.getUuid().toString().startsWith("0000ff00")) {
                    for (BluetoothGattCharacteristic charact : gattService.getCharacteristics()) {
                        if (charact.getUuid().toString().startsWith("0000ff02")) {
                            String hexTime=StringUtils.intToHex(time,2);
                            charact.setValue(StringUtils.hexStringToBytes(("13"+hexTime+"0000000000")));
                            mBLE.writeCharacteristic(charact);
                            break;
                        }
                    }
                }
            }
        }
    }
    /**
     * Only byte 0 of the reply is used, giving a ring time from 0 to 255.
     */
    public static void initRingTime(String v,int devIndex){
        bleDeviceBeans.get(devIndex).setRingTime(Integer.valueOf(v.substring(0, 2), 16));
    }
}
