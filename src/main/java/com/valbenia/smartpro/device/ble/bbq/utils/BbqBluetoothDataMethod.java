/*
 * Translates between the app's device settings and the short hex command strings exchanged with a
 * BLE barbecue thermometer. Query methods either issue a plain read of a characteristic or write a
 * 7-byte request whose first byte selects the setting and whose remaining bytes are zero. Parse
 * methods take a reply as a hex string and store the decoded values in the BbqDeviceBean at a
 * given index of SmartApplication.bleDeviceBeans, and in that bean's probe beans. Set methods find
 * the command characteristic in StringUtils.gattlist, encode the new value and write it. Every
 * sending method does nothing when SmartApplication.mBLE is null, and set methods also need
 * gattlist to be filled first; 16-bit numbers travel low byte first in both directions.
 */
package com.valbenia.smartpro.device.ble.bbq.utils;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.valbenia.smartpro.SmartApplication;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.device.ble.bbq.bean.BbqDeviceBean;

import java.math.BigInteger;

/**
 * All members are static and share state only through SmartApplication and StringUtils. A position
 * argument must be a valid index into bleDeviceBeans, and where the code casts, that entry must be
 * a BbqDeviceBean, or the get call or the cast throws.
 */
public class BbqBluetoothDataMethod {
    /**
     * Issues a plain GATT read of the characteristic passed in, with no request bytes written
     * first.
     */
    public static void getCurrentTemp(final BluetoothGattCharacteristic characteristic) {
        if (SmartApplication.mBLE != null) {
            SmartApplication.mBLE
                    .readCharacteristic(characteristic);
        }
    }

    /**
     * Reads one 2-byte value per probe bean, in list order, so hexData must hold at least four hex
     * digits per probe or substring throws. Probe i uses digits 4i to 4i+4, with the low byte
     * first: "e800" swaps to "00e8", which is 232.
     */
    public static void initCurrentTemp(String hexData, int position) {
        for (int i = 0; i < ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().size(); i++) {
            // each probe reading is a little-endian 16-bit value
            String exHexData = hexData.substring(4 * i + 2, 4 * i + 4) + hexData.substring(4 * i, 4 * i + 2);
            // Either marker word sets the probe's fault flag, but it is still stored as the
            // temperature (0x7fff is 32767, 0x8000 is 32768). The comparison is case-sensitive, so
            // only lowercase hex matches. Values are parsed unsigned, so no reading comes out
            // negative.
            if (exHexData.equals("7fff") || exHexData.equals("8000")) {
                ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).setFault(true);
            } else {
                ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).setFault(false);
            }
            ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).setCurrentTemp(Integer.valueOf(exHexData, 16));
        }

    }

    /**
     * Like getCurrentTemp, this reads the given characteristic without writing a request first.
     */
    public static void getDeviceBattery(final BluetoothGattCharacteristic characteristic) {
        if (SmartApplication.mBLE != null) {
            SmartApplication.mBLE
                    .readCharacteristic(characteristic);
        }
    }

    /**
     * The whole reply is parsed as one hex number, so its length sets the range. Anything above
     * 0x7fffffff makes Integer.valueOf throw NumberFormatException.
     */
    public static void initDeviceBattery(String hexData, int position) {
        ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).setBattery(Integer.valueOf(hexData, 16));
    }

    /**
     * The probe number is appended as decimal text after a literal "0", which makes the second
     * byte 0x0N. The request stays 7 bytes only for probe numbers 0 to 9; for example, probe 3
     * writes 02 03 00 00 00 00 00. Unlike the set methods, this writes to whatever characteristic
     * the caller passes in.
     */
    public static void getAlarmTemp(final BluetoothGattCharacteristic characteristic, int probeNum) {
        if (SmartApplication.mBLE != null) {
            String writeValue = "020" + probeNum + "0000000000";
            characteristic.setValue(StringUtils.hexStringToBytes(writeValue));
            SmartApplication.mBLE.writeCharacteristic(characteristic);
        }
    }

    /**
     * Inside each service whose UUID starts with 0000ff00, this finds the first characteristic
     * whose UUID starts with 0000ff02 and writes the command there. The break only leaves that
     * service's characteristic loop, so a second matching service would also be written. If
     * nothing matches, nothing is sent.
     */
    public static void setAlarmTemp(int probeNum, String mode, int lowTemp, int highTemp) {
        if (SmartApplication.mBLE != null) {
            if (StringUtils.gattlist != null && StringUtils.gattlist.size() > 0) {
                for (BluetoothGattService gattService : StringUtils.gattlist) {
                    if (gattService.getUuid().toString().startsWith("0000ff00")) {
                        for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
                            if (gattCharacteristic.getUuid().toString().startsWith("0000ff02")) {
                                String highTempStr = StringUtils.intToHex(highTemp, 4);
                                String lowTempStr = StringUtils.intToHex(lowTemp, 4);

                                // The layout is opcode 01, probe, mode, the high limit low byte
                                // first, then the low limit low byte first; both limits are sent
                                // whatever the mode is. For example, probe 1, mode "11", high 250
                                // (00fa) and low 100 (0064) give 01 01 11 fa 00 64 00. The mode
                                // must be two hex digits for the command to stay 7 bytes.
                                String writeValue = "01" + StringUtils.intToHex(probeNum, 2) + mode + highTempStr.substring(2, 4) + highTempStr.substring(0, 2) + lowTempStr.substring(2, 4) + lowTempStr.substring(0, 2);

                                gattCharacteristic.setValue(StringUtils.hexStringToBytes(
                                        writeValue));
                                SmartApplication.mBLE.writeCharacteristic(gattCharacteristic);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Each reply carries one probe. Byte 0 is the probe number, byte 1 the mode, bytes 2-3 the
     * high limit and bytes 4-5 the low limit, each low byte first. Only the probe bean whose
     * probeNum matches is updated; if none matches, nothing changes.
     */
    public static void initAlarmTemp(String hexData, int position) {
        for (int i = 0; i < ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().size(); i++) {
            // The result is the same on every pass; it is parsed again each iteration, and only
            // the comparison depends on i.
            int probeNum = Integer.valueOf(hexData.substring(0, 2), 16);
            if (probeNum == ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).getProbeNum()) {
                int lowTemp, highTemp;
                String mode = hexData.substring(2, 4);
                // For example, the reply "0111fa006400" gives probe 1, mode "11", a high limit of
                // "00fa" (250) and a low limit of "0064" (100).
                String highTempHexData = hexData.substring(6, 8) + hexData.substring(4, 6);
                String lowTempHexData = hexData.substring(10, 12) + hexData.substring(8, 10);
                highTemp = Integer.valueOf(highTempHexData, 16);
                lowTemp = Integer.valueOf(lowTempHexData, 16);
                ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).setMode(mode);
                // The mode string is always stored as received, but the limits are applied
                // selectively. Mode 01 updates only the low limit, 10 only the high limit and 11
                // both; any other mode leaves both limits untouched.
                if (mode.equals("01")) {
                    ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).setLowTemp(lowTemp);
                } else if (mode.equals("10")) {
                    ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).setHighTemp(highTemp);
                } else if (mode.equals("11")) {
                    ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).setLowTemp(lowTemp);
                    ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).setHighTemp(highTemp);
                }
            }
        }
    }

    /**
     * Same request shape as the other query writers: one opcode byte followed by six zero bytes,
     * 14 hex digits in all.
     */
    public static void getTempUnit(final BluetoothGattCharacteristic characteristic) {
        if (SmartApplication.mBLE != null) {
            String writeValue = "04000000000000";
            characteristic.setValue(StringUtils.hexStringToBytes(writeValue));
            SmartApplication.mBLE.writeCharacteristic(characteristic);
        }
    }

    /**
     * Only the first byte is checked: 43 maps to ℃ and 46 to ℉. Any other value sets an empty unit
     * string on the device and on every probe, replacing whatever unit they had.
     */
    public static void initTempUnit(String hexData, int position) {
        String temeUnit = "";
        if (hexData.substring(0, 2).equals("43")) {
            temeUnit = "℃";
        } else if (hexData.substring(0, 2).equals("46")) {
            temeUnit = "℉";
        }
        // This call needs no BbqDeviceBean cast because setUnit is available on the list's element
        // type; the probe loop below still needs the cast.
        SmartApplication.bleDeviceBeans.get(position).setUnit(temeUnit);
        for (int i = 0; i < ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().size(); i++) {
            ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).setUnit(temeUnit);
        }
    }

    /**
     * Only the exact strings ℃ and ℉ set a command (03 43 or 03 46, each followed by zeros). For
     * any other string, setValue is skipped but the write is still issued, so the characteristic's
     * earlier value is what gets handed to mBLE.
     */
    public static void setTempUnit(String temeUnit) {
        if (SmartApplication.mBLE != null) {
            if (StringUtils.gattlist != null && StringUtils.gattlist.size() > 0) {
                for (BluetoothGattService gattService : StringUtils.gattlist) {
                    if (gattService.getUuid().toString().startsWith("0000ff00")) {
                        for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
                            if (gattCharacteristic.getUuid().toString().startsWith("0000ff02")) {

                                if (temeUnit.equals("℃")) {
                                    gattCharacteristic.setValue(StringUtils.hexStringToBytes("03430000000000"));
                                } else if (temeUnit.equals("℉")) {
                                    gattCharacteristic.setValue(StringUtils.hexStringToBytes("03460000000000"));
                                }
                                SmartApplication.mBLE.writeCharacteristic(gattCharacteristic);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    public static void getDisplayBrightness(final BluetoothGattCharacteristic characteristic) {
        if (SmartApplication.mBLE != null) {
            String writeValue = "06000000000000";
            characteristic.setValue(StringUtils.hexStringToBytes(writeValue));
            SmartApplication.mBLE.writeCharacteristic(characteristic);
        }
    }

    /**
     * Only the first byte is used, as an unsigned value from 0 to 255.
     */
    public static void initDisplayBrightness(String hexData, int position) {
        int brightness = Integer.valueOf(hexData.substring(0, 2), 16);
        ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).setBrightness(brightness);
    }

    public static void setDisplayBrightness(int displayBrightness) {
        if (SmartApplication.mBLE != null) {
            if (StringUtils.gattlist != null && StringUtils.gattlist.size() > 0) {
                for (BluetoothGattService gattService : StringUtils.gattlist) {
                    if (gattService.getUuid().toString().startsWith("0000ff00")) {
                        for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
                            if (gattCharacteristic.getUuid().toString().startsWith("0000ff02")) {

                                // The level is one byte after opcode 05, followed by five zero
                                // bytes; for example, level 3 gives 05 03 00 00 00 00 00.
                                String writeValue = "05" + StringUtils.intToHex(displayBrightness, 2) + "0000000000";
                                gattCharacteristic.setValue(StringUtils.hexStringToBytes(writeValue));


                                SmartApplication.mBLE.writeCharacteristic(gattCharacteristic);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    public static void getSleepTime(final BluetoothGattCharacteristic characteristic) {
        if (SmartApplication.mBLE != null) {
            String writeValue = "08000000000000";
            characteristic.setValue(StringUtils.hexStringToBytes(writeValue));
            SmartApplication.mBLE.writeCharacteristic(characteristic);
        }
    }

    /**
     * The first two bytes form a 16-bit count, low byte first: "2c01" swaps to "012c", which is
     * 300.
     */
    public static void initSleepTime(String hexData, int position) {
        int brightness = Integer.valueOf(hexData.substring(2, 4) + hexData.substring(0, 2), 16);
        ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).setSleepTime(brightness);
    }

    public static void setSleepTime(int sleepTime) {
        if (SmartApplication.mBLE != null) {
            if (StringUtils.gattlist != null && StringUtils.gattlist.size() > 0) {
                for (BluetoothGattService gattService : StringUtils.gattlist) {
                    if (gattService.getUuid().toString().startsWith("0000ff00")) {
                        for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
                            if (gattCharacteristic.getUuid().toString().startsWith("0000ff02")) {

                                String sleepTimeStr = StringUtils.intToHex(sleepTime, 4);

                                // This mirrors initSleepTime: 300 becomes 012c and is sent low
                                // byte first, as 07 2c 01 00 00 00 00.
                                String writeValue = "07" + sleepTimeStr.substring(2, 4) + sleepTimeStr.substring(0, 2) + "00000000";

                                gattCharacteristic.setValue(StringUtils.hexStringToBytes(
                                        writeValue));
                                SmartApplication.mBLE.writeCharacteristic(gattCharacteristic);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Uses the same decimal-digit insertion as getAlarmTemp, under opcode 0a; probe 2 writes 0a 02
     * 00 00 00 00 00.
     */
    public static void getTempCompen(final BluetoothGattCharacteristic characteristic, int probeNum) {
        if (SmartApplication.mBLE != null) {
            String writeValue = "0a0" + probeNum + "0000000000";
            characteristic.setValue(StringUtils.hexStringToBytes(writeValue));
            SmartApplication.mBLE.writeCharacteristic(characteristic);
        }
    }

    /**
     * Byte 0 names the probe, and bytes 1-2 hold the offset low byte first. For "019cff", the swap
     * gives "ff9c" (65436); that exceeds 340, so it becomes "ffffff9c", and intValue keeps the low
     * 32 bits, giving -100. A value of 340 or less is stored as it is: "011400" gives 20.
     */
    public static void initTempCompen(String hexData, int position) {
        for (int i = 0; i < ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().size(); i++) {
            String tempCompenHex = hexData.substring(4, 6) + hexData.substring(2, 4);
            int tempCompenHexInt = Integer.valueOf(tempCompenHex, 16);
            // values above 340 are negative offsets; sign-extend to 32 bits
            if (tempCompenHexInt > 340) {
                tempCompenHex = "ffff" + tempCompenHex;
            }
            int probeNum = Integer.valueOf(hexData.substring(0, 2), 16);
            if (probeNum == ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).getProbeNum()) {
                ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).setTempCompen(
                        new BigInteger(tempCompenHex, 16).intValue());
            }
        }
    }

    public static void setTempCompen(int probeNum, int tempCompen) {
        if (SmartApplication.mBLE != null) {
            if (StringUtils.gattlist != null && StringUtils.gattlist.size() > 0) {
                for (BluetoothGattService gattService : StringUtils.gattlist) {
                    if (gattService.getUuid().toString().startsWith("0000ff00")) {
                        for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
                            if (gattCharacteristic.getUuid().toString().startsWith("0000ff02")) {
                                String writeValue;
                                // Negative offsets rely on Integer.toHexString giving the 32-bit
                                // two's-complement form, whose last four digits are the 16-bit
                                // value. Probe 1 with -100 gives "ffffff9c", sent as 09 01 9c ff
                                // 00 00 00, which initTempCompen decodes back to -100. Positive
                                // values use the same byte order from a 4-digit string: 20 becomes
                                // 09 01 14 00 00 00 00.
                                if (tempCompen < 0) {
                                    String tempCompenStr = Integer.toHexString(tempCompen);
                                    writeValue = "09" + StringUtils.intToHex(probeNum, 2) + tempCompenStr.substring(tempCompenStr.length() - 2) + tempCompenStr.substring(tempCompenStr.length() - 4, tempCompenStr.length() - 2) + "000000";
                                } else {
                                    String tempCompenStr = StringUtils.intToHex(tempCompen, 4);
                                    writeValue = "09" + StringUtils.intToHex(probeNum, 2) + tempCompenStr.substring(tempCompenStr.length() - 2) + tempCompenStr.substring(tempCompenStr.length() - 4, tempCompenStr.length() - 2) + "000000";
                                }
                                gattCharacteristic.setValue(StringUtils.hexStringToBytes(
                                        writeValue));
                                SmartApplication.mBLE.writeCharacteristic(gattCharacteristic);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A query with opcode 0c, written to the characteristic the caller passes in.
     */
    public static void getTempMethod(final BluetoothGattCharacteristic characteristic) {
        if (SmartApplication.mBLE != null) {
            String writeValue = "0c000000000000";
            characteristic.setValue(StringUtils.hexStringToBytes(writeValue));
            SmartApplication.mBLE.writeCharacteristic(characteristic);
        }
    }

    public static void getSoundSwitch(final BluetoothGattCharacteristic characteristic) {
        if (SmartApplication.mBLE != null) {
            String writeValue = "0e000000000000";
            characteristic.setValue(StringUtils.hexStringToBytes(writeValue));
            SmartApplication.mBLE.writeCharacteristic(characteristic);
        }
    }

    /**
     * A first byte of 11 turns the sound switch on and 5a turns it off. Any other value leaves the
     * stored flag as it was, and the lowercase compare means an uppercase 5A does not match.
     */
    public static void initSoundSwitch(String hexData, int position) {
        if (hexData.substring(0, 2).equals("11")) {
            ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).setSoundSwitch(true);
        } else if (hexData.substring(0, 2).equals("5a")) {
            ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).setSoundSwitch(false);
        }
    }

    public static void setSoundSwitch(boolean soundSwitch) {
        if (SmartApplication.mBLE != null) {
            if (StringUtils.gattlist != null && StringUtils.gattlist.size() > 0) {
                for (BluetoothGattService gattService : StringUtils.gattlist) {
                    if (gattService.getUuid().toString().startsWith("0000ff00")) {
                        for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
                            if (gattCharacteristic.getUuid().toString().startsWith("0000ff02")) {
                                // These send the same byte values that initSoundSwitch recognises,
                                // 11 for on and 5a for off, after opcode 0d.
                                if (soundSwitch) {
                                    gattCharacteristic.setValue(
                                            StringUtils.hexStringToBytes("0D110000000000"));
                                } else {
                                    gattCharacteristic.setValue(
                                            StringUtils.hexStringToBytes("0D5A0000000000"));
                                }

                                SmartApplication.mBLE.writeCharacteristic(gattCharacteristic);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    public static void getFirmwareVersion(final BluetoothGattCharacteristic characteristic) {
        if (SmartApplication.mBLE != null) {
            String writeValue = "0f000000000000";
            characteristic.setValue(StringUtils.hexStringToBytes(writeValue));
            SmartApplication.mBLE.writeCharacteristic(characteristic);
        }
    }

    /**
     * The whole reply, not a byte range, is passed to StringUtils.hex2Str, and the result is
     * stored unchanged.
     */
    public static void initFirmwareVersion(String hexData, int position) {
        String firmwareVersion = StringUtils.hex2Str(hexData);
        ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).setFirmwareVersion(firmwareVersion);
    }

    public static void getDisplayTime(final BluetoothGattCharacteristic characteristic) {
        if (SmartApplication.mBLE != null) {
            String writeValue = "11000000000000";
            characteristic.setValue(StringUtils.hexStringToBytes(writeValue));
            SmartApplication.mBLE.writeCharacteristic(characteristic);
        }
    }

    /**
     * Only the first byte is used, as an unsigned value from 0 to 255.
     */
    public static void initDisplayTime(String hexData, int position) {
        int displayTime = Integer.valueOf(hexData.substring(0, 2), 16);
        ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).setDisplayTime(displayTime);
    }


    /**
     * Opcode 12 asks for several settings in one request; the reply layout handled by
     * initMultipleSettings combines fields that other methods read one at a time.
     */
    public static void getMultipleSettings(final BluetoothGattCharacteristic characteristic) {
        if (SmartApplication.mBLE != null) {
            String writeValue = "12000000000000";
            characteristic.setValue(StringUtils.hexStringToBytes(writeValue));
            SmartApplication.mBLE.writeCharacteristic(characteristic);
        }
    }

    /**
     * Byte 0 is the unit (46 for ℉, 43 for ℃), byte 1 the sound switch (11 on, 5a off), byte 2
     * brightness, bytes 3-4 sleep time low byte first, and byte 5 the round method. Unlike
     * initTempUnit, an unknown unit byte here leaves the current units alone. hexData needs at
     * least 12 hex digits or substring throws.
     */
    public static void initMultipleSettings(String hexData, int position) {
        if (hexData.substring(0, 2).equals("46")) {
            SmartApplication.bleDeviceBeans.get(position).setUnit("℉");
            for (int i = 0; i < ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().size(); i++) {
                ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).setUnit("℉");
            }
        } else if (hexData.substring(0, 2).equals("43")) {
            SmartApplication.bleDeviceBeans.get(position).setUnit("℃");
            for (int i = 0; i < ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().size(); i++) {
                ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).setUnit("℃");
            }
        }

        if (hexData.substring(2, 4).equals("11")) {
            ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).setSoundSwitch(true);
        } else if (hexData.substring(2, 4).equals("5a")) {
            ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).setSoundSwitch(false);
        }

        // Brightness and sleep time are stored without any check, so every reply overwrites them.
        // For example, bytes 05 then 2c 01 give brightness 5 and sleep time 300.
        int displayBrightness = Integer.valueOf(hexData.substring(4, 6), 16);
        ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).setBrightness(displayBrightness);

        int sleepTime = Integer.valueOf(hexData.substring(8, 10) + hexData.substring(6, 8), 16);
        ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).setSleepTime(sleepTime);

        // The codes map 44 to 0, 11 to 1 and 45 to 2; any other value keeps the previous round
        // method.
        if (hexData.substring(10, 12).equals("44")) {
            ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).setRoundMethod(0);
        } else if (hexData.substring(10, 12).equals("11")) {
            ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).setRoundMethod(1);
        } else if (hexData.substring(10, 12).equals("45")) {
            ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).setRoundMethod(2);
        }

    }


    /**
     * Like getCurrentTemp, this is a plain read of the passed characteristic with no request
     * written.
     */
    public static void getAlertState(final BluetoothGattCharacteristic characteristic) {
        if (SmartApplication.mBLE != null) {
            SmartApplication.mBLE.readCharacteristic(characteristic);
        }
    }

    /**
     * Null input is ignored. Only the last byte of hexData counts, as a value from 0 to 255, and
     * hexData must be at least two digits long. With 0x05, probes 1 and 3 alert and probe 2 does
     * not; probe numbers above 8 shift past every set bit and read as not alerting.
     */
    public static void initAlertState(String hexData, BbqDeviceBean bbqDeviceBean) {
        if (hexData != null) {
            int alertState = Integer.valueOf(hexData.substring(hexData.length() - 2), 16);
            for (int i = 0; i < bbqDeviceBean.getProbeBeans().size(); i++) {

                // bit (probeNum - 1) holds this probe's alert flag
                int state = alertState >> bbqDeviceBean.getProbeBeans().get(i).getProbeNum() - 1;
                // alertState is never negative, so state % 2 is 0 or 1, which makes this a test of
                // the lowest remaining bit.
                if (state % 2 == 1) {
                    bbqDeviceBean.getProbeBeans().get(i).setAlertState(true);
                } else {
                    bbqDeviceBean.getProbeBeans().get(i).setAlertState(false);
                }
            }
        }
    }

    /**
     * Same decoding as the overload above, applied to the bean at position in bleDeviceBeans
     * instead of a bean passed in.
     */
    public static void initAlertState(String hexData, int position) {
        if (hexData != null) {
            int alertState = Integer.valueOf(hexData.substring(hexData.length() - 2), 16);
            for (int i = 0; i < ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().size(); i++) {

                // Subtraction binds tighter than >>, so this shifts by probeNum - 1, not
                // (alertState >> probeNum) - 1.
                int state = alertState >> ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).getProbeNum() - 1;
                if (state % 2 == 1) {
                    ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).setAlertState(true);
                } else {
                    ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).setAlertState(false);
                }
            }
        }
    }

    /**
     * Unlike the other setters, this targets the characteristic whose UUID starts with 0000ff05.
     * It writes only two bytes: opcode 02 and a bitmask built from each probe's alert flag.
     */
    public static void setAlertState(int position) {
        if (SmartApplication.mBLE != null) {
            if (StringUtils.gattlist != null && StringUtils.gattlist.size() > 0) {
                for (BluetoothGattService gattService : StringUtils.gattlist) {
                    if (gattService.getUuid().toString().startsWith("0000ff00")) {
                        for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
                            if (gattCharacteristic.getUuid().toString().startsWith("0000ff05")) {
                                // The mask starts as one '0' per probe bean, so its width equals
                                // the probe count. With no probes it stays empty, and
                                // Integer.valueOf("", 2) throws NumberFormatException.
                                StringBuilder stringBuilder = new StringBuilder();
                                for (int i = 0; i < ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().size(); i++) {
                                    stringBuilder.append("0");
                                }
                                for (int i = 0; i < ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().size(); i++) {
                                    if (((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).isAlertState()) {
                                        // Probe n sets the character n places from the right,
                                        // which matches the bit that initAlertState reads. With
                                        // four probes where probes 1 and 3 alert, "0000" becomes
                                        // "0101", which is 5 and is sent as 02 05. A probe number
                                        // above the probe count makes the start index negative,
                                        // and replace throws.
                                        stringBuilder.replace(
                                                stringBuilder.length() - ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).getProbeNum(),
                                                stringBuilder.length() - ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(i).getProbeNum() + 1,
                                                "1");

                                    }
                                }

                                String writeValue = "02" + StringUtils.intToHex(Integer.valueOf(stringBuilder.toString(), 2), 2);

                                gattCharacteristic.setValue(StringUtils.hexStringToBytes(
                                        writeValue));
                                SmartApplication.mBLE.writeCharacteristic(gattCharacteristic);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * A query with opcode fd; setDeviceName sends its value under opcode fc instead.
     */
    public static void getDeviceName(final BluetoothGattCharacteristic characteristic) {
        if (SmartApplication.mBLE != null) {
            String writeValue = "fd000000000000";
            characteristic.setValue(StringUtils.hexStringToBytes(writeValue));
            SmartApplication.mBLE.writeCharacteristic(characteristic);
        }
    }


    /**
     * name must already be hex text. Padding adds "20" pairs until it has at least 12 hex digits
     * (six bytes), so a short name yields opcode fc plus six bytes. A longer name is not cut and
     * is sent in full.
     */
    public static void setDeviceName(String name) {
        if (SmartApplication.mBLE != null) {
            if (StringUtils.gattlist != null && StringUtils.gattlist.size() > 0) {
                for (BluetoothGattService gattService : StringUtils.gattlist) {
                    if (gattService.getUuid().toString().startsWith("0000ff00")) {
                        for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
                            if (gattCharacteristic.getUuid().toString().startsWith("0000ff02")) {
                                // pad the hex-encoded name with spaces (0x20)
                                while (name.length() < 12) {
                                    name += "20";
                                }
                                String writeValue = "fc" + name;


                                gattCharacteristic.setValue(StringUtils.hexStringToBytes(writeValue));
                                SmartApplication.mBLE.writeCharacteristic(gattCharacteristic);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * As with the firmware version, the whole reply goes through hex2Str, and the result is stored
     * as the device name.
     */
    public static void initDeviceName(String hexData, int position) {
        SmartApplication.bleDeviceBeans.get(position).setDevName(StringUtils.hex2Str(hexData));
    }


    /**
     * A query with opcode 14; the setter below uses opcode 13.
     */
    public static void getRingTime(final BluetoothGattCharacteristic characteristic) {
        if (SmartApplication.mBLE != null) {
            String writeValue = "14000000000000";
            characteristic.setValue(StringUtils.hexStringToBytes(writeValue));
            SmartApplication.mBLE.writeCharacteristic(characteristic);
        }
    }

    public static void setRingTime(int ringTime) {
        if (SmartApplication.mBLE != null) {
            if (StringUtils.gattlist != null && StringUtils.gattlist.size() > 0) {
                for (BluetoothGattService gattService : StringUtils.gattlist) {
                    if (gattService.getUuid().toString().startsWith("0000ff00")) {
                        for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
                            if (gattCharacteristic.getUuid().toString().startsWith("0000ff02")) {

                                // The ring time is one byte after opcode 13; for example, 30 gives
                                // 13 1e 00 00 00 00 00.
                                String writeValue = "13" + StringUtils.intToHex(ringTime, 2) + "0000000000";


                                gattCharacteristic.setValue(StringUtils.hexStringToBytes(writeValue));
                                SmartApplication.mBLE.writeCharacteristic(gattCharacteristic);
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the first byte is used, as an unsigned value from 0 to 255.
     */
    public static void initRingTime(String hexData, int position) {
        int ringTime = Integer.valueOf(hexData.substring(0, 2), 16);
        ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).setRingTime(ringTime);
    }


}
