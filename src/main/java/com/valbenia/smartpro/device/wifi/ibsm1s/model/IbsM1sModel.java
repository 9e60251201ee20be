/*
 * Turns a device's data-point map into a list of child-device beans, and rebuilds the device-list
 * string when channels are removed. DeviceParseData reads fixed-width hex strings from numbered
 * keys. Key 103 holds 50 ten-character records, and each accepted record pulls its name, alarm
 * history, alarm bits, live readings and parameters from other keys, at offsets set by its channel
 * number or its slot. deleteDevice works on the same 103 records and blanks those of the chosen
 * channels. Neither method keeps state between calls.
 */
package com.valbenia.smartpro.device.wifi.ibsm1s.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.device.wifi.ibsm1s.bean.IbsM1sDeviceBean;
import com.tuya.smart.android.mvp.model.BaseModel;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.List;

public class IbsM1sModel extends BaseModel {

    private String TAG = "IbsM1sModel";

    public IbsM1sModel(Context context) {
        super(context);
    }


    @Override
    public void onDestroy() {

    }

    /**
     * Returns an empty list unless key 103 is present and the five parameter blocks total exactly
     * 2500 characters. Keys 103 and 109 must each hold at least 500 characters, because 50
     * ten-character slices are cut from both; a shorter value makes substring throw. Non-hex bytes
     * make Integer.valueOf throw NumberFormatException.
     */
    public List<IbsM1sDeviceBean> DeviceParseData(DeviceBean o) {
        List<IbsM1sDeviceBean> deviceList = new ArrayList<>();

        //所有子设备信息
        String deviceInfo = String.valueOf(o.getDps().get("103"));
        StringBuilder isHighBell = new StringBuilder();
        // Joins keys 104 to 108 into one string of 50-character parameter blocks, one per channel.
        // A missing key appends the text null, which breaks the 2500-length check below.
        for (int k = 0; k < 5; k++) {
            isHighBell.append(o.getDps().get((104 + k) + ""));
        }
        StringBuilder deviceListName = new StringBuilder();
        for (int k = 0; k < 5; k++) {
            // Keys 118 to 122 each give 500 characters, or ten channel names of 50 characters
            // each, so the joined string maps channel n to characters (n-1)*50 up to n*50.
            StringBuilder deviceName = new StringBuilder(o.getDps().get((118 + k) + "") + "");
            // a name block of the wrong size is replaced by an all-zero block
            if (deviceName.length() != 500) {
                deviceName = new StringBuilder();
                for (int a = 0; a < 500; a++) {
                    deviceName.append("0");
                }
            }
            deviceListName.append(deviceName);
        }
        String deviceAlarmBit = o.getDps().get("109") + "";
        // Alarm history from keys 126 and 127 is joined into 20 characters per channel. Live data
        // from keys 114 and 123 is joined into 20 characters per slot and is used only when the
        // total is exactly 1000.
        String deviceAlarmHistory = o.getDps().get("126") + "" + o.getDps().get("127");
        String deviceRealData = o.getDps().get("114") + "" + o.getDps().get("123");

        if (o.getDps().get("103") != null) {
            if (isHighBell.toString().length() == 2500) {
                for (int i = 0; i < 50; i++) {
                    // The 109 string is sliced at the same slot as the 103 record, so the two keys
                    // must line up slot for slot.
                    String data = deviceInfo.substring(i * 10, (i + 1) * 10);
                    String dataAlarmBit = deviceAlarmBit.substring(i * 10, (i + 1) * 10);
                    // A record is skipped when its channel byte or its type byte is 00. For
                    // example, 0307010000 gives channel 3, type 7 and version 1.
                    if (!data.substring(0, 2).equals("00") && !data.substring(2, 4).equals("00")) {
                        int chNum = Integer.valueOf(data.substring(0, 2), 16);
                        // The 1 to 50 range keeps every per-channel offset below inside the 50
                        // blocks.
                        if (chNum <= 50 && chNum > 0) {
                            IbsM1sDeviceBean deviceBean = new IbsM1sDeviceBean();
                            deviceBean.setChNum(chNum);
                            deviceBean.setType(Integer.valueOf(data.substring(2, 4), 16));
                            deviceBean.setVerNum(Integer.valueOf(data.substring(4, 6), 16));
                            // History is set only when the joined string reaches the end of this
                            // channel's block; otherwise it is left unset.
                            if (deviceAlarmHistory.length() >= deviceBean.getChNum() * 20) {
                                deviceBean.setAlarmHistory(deviceAlarmHistory.substring((deviceBean.getChNum() - 1) * 20, (deviceBean.getChNum()) * 20));
                            }
                            if (deviceListName.length() >= deviceBean.getChNum() * 50) {
                                String name = deviceListName.substring((deviceBean.getChNum() - 1) * 50, (deviceBean.getChNum()) * 50);
                                name = StringUtils.decode(name).trim();
                                // A name that is blank after decoding and trimming falls back to a
                                // label chosen by type. Types 30, 100 and 33 to 99 get no name.
                                if (!TextUtils.isEmpty(name)) {
                                    deviceBean.setName(name);
                                } else if (deviceBean.getType() > 0 && deviceBean.getType() < 30) {
                                    deviceBean.setName("IHT-20R");
                                } else if (deviceBean.getType() > 30 && deviceBean.getType() < 100) {
                                    if (deviceBean.getType() == 31) {
                                        deviceBean.setName("WATER DETECTOR");
                                    } else if (deviceBean.getType() == 32) {
                                        deviceBean.setName("GATE MAGNETISM");
                                    }
                                } else if (deviceBean.getType() > 100) {
                                    deviceBean.setName("WIFI-36");
                                }
                            }

                            // Alarm bits come from this slot's own 109 record and are used only if
                            // its first byte repeats the channel number. The next two bytes are
                            // little-endian: 3412 becomes 1234 hex, which is 4660.
                            int alarmChNum = Integer.valueOf(dataAlarmBit.substring(0, 2), 16);
                            if (alarmChNum == deviceBean.getChNum()) {
                                String alarmBitHex = dataAlarmBit.substring(2, 6);
                                deviceBean.setAlarm_bit(Integer.valueOf(alarmBitHex.substring(2, 4) + alarmBitHex.substring(0, 2), 16));
                            }

                            if (deviceRealData.length() == 1000) {
                                // Live data is indexed by slot i, not by channel number, and its
                                // first byte must equal the device's type before any field is
                                // read.
                                String realData = deviceRealData.substring((i) * 20, (i + 1) * 20);
                                int realChNum = Integer.valueOf(realData.substring(0, 2), 16);
                                if (!realData.substring(0, 2).equals("00")) {
                                    if (deviceBean.getType() > 0 && deviceBean.getType() < 30) {
                                        if (deviceBean.getType() == realChNum) {
                                            if(deviceBean.getType() == 7){
                                                // Type 7 carries only the external pair, in the
                                                // first two 16-bit fields. shortValue makes each
                                                // value signed, so bytes 9C FF are read as FF9C and
                                                // become -100.
                                                short extemp = Integer.valueOf(realData.substring(4, 6) + realData.substring(2, 4), 16).shortValue();
                                                deviceBean.setExTemp(extemp);
                                                short exhum = Integer.valueOf(realData.substring(8, 10) + realData.substring(6, 8), 16).shortValue();
                                                deviceBean.setExHum(exhum);
                                            }else {
                                                short temp = Integer.valueOf(realData.substring(4, 6) + realData.substring(2, 4), 16).shortValue();
                                                deviceBean.setTemp(temp);
                                                short hum = Integer.valueOf(realData.substring(8, 10) + realData.substring(6, 8), 16).shortValue();
                                                deviceBean.setHum(hum);
                                                short extemp = Integer.valueOf(realData.substring(12, 14) + realData.substring(10, 12), 16).shortValue();
                                                deviceBean.setExTemp(extemp);
                                                short exhum = Integer.valueOf(realData.substring(16, 18) + realData.substring(14, 16), 16).shortValue();
                                                deviceBean.setExHum(exhum);
                                            }
                                            // Power is the last byte of the 20-character record
                                            // for every type from 1 to 29.
                                            int power = Integer.valueOf(realData.substring(18, 20), 16);
                                            deviceBean.setPower(power);

                                        }
                                    } else if (deviceBean.getType() > 30 && deviceBean.getType() < 100) {
                                        if (deviceBean.getType() == 31) {
                                            if (deviceBean.getType() == realChNum) {
                                                // A byte 1 of 00 or 01 sets the flag, and any other
                                                // value leaves it unset. For these types, power is
                                                // read from characters 10 to 12.
                                                if (realData.substring(2, 4).equals("00")) {
                                                    deviceBean.setRelieve(false);
                                                } else if (realData.substring(2, 4).equals("01")) {
                                                    deviceBean.setRelieve(true);
                                                }

                                                int power = Integer.valueOf(realData.substring(10, 12), 16);
                                                deviceBean.setPower(power);
                                            }
                                        } else if (deviceBean.getType() == 32) {
                                            if (deviceBean.getType() == realChNum) {
                                                if (realData.substring(2, 4).equals("00")) {
                                                    deviceBean.setGateOpen(false);
                                                } else if (realData.substring(2, 4).equals("01")) {
                                                    deviceBean.setGateOpen(true);
                                                }
                                                int power = Integer.valueOf(realData.substring(10, 12), 16);
                                                deviceBean.setPower(power);

                                            }
                                        }
                                    } else if (deviceBean.getType() > 100) {
                                        // For types above 100, the whole record after the first
                                        // byte is kept as a raw string.
                                        String dpsStr = realData.substring(2);
                                        deviceBean.setPlugSwitch(dpsStr);
                                    }
                                }
                            }

                            // Each channel's 50-character parameter block holds twelve signed
                            // little-endian 16-bit values followed by a one-byte interval, read in
                            // that order for types 1 to 29.
                            String sigleDeviceParameter = isHighBell.substring((deviceBean.getChNum() - 1) * 50, (deviceBean.getChNum()) * 50);
                            if (deviceBean.getType() > 0 && deviceBean.getType() < 30) {
                                short highTemp = Integer.valueOf(sigleDeviceParameter.substring(2, 4) + sigleDeviceParameter.substring(0, 2), 16).shortValue();
                                deviceBean.setHighTemp(highTemp);
                                short highHum = Integer.valueOf(sigleDeviceParameter.substring(6, 8) + sigleDeviceParameter.substring(4, 6), 16).shortValue();
                                deviceBean.setHighHum(highHum);
                                short extemp = Integer.valueOf(sigleDeviceParameter.substring(10, 12) + sigleDeviceParameter.substring(8, 10), 16).shortValue();
                                deviceBean.setExHighTemp(extemp);
                                short exhum = Integer.valueOf(sigleDeviceParameter.substring(14, 16) + sigleDeviceParameter.substring(12, 14), 16).shortValue();
                                deviceBean.setExHighHum(exhum);

                                short lowTemp = Integer.valueOf(sigleDeviceParameter.substring(18, 20) + sigleDeviceParameter.substring(16, 18), 16).shortValue();
                                deviceBean.setLowTemp(lowTemp);
                                short lowHum = Integer.valueOf(sigleDeviceParameter.substring(22, 24) + sigleDeviceParameter.substring(20, 22), 16).shortValue();
                                deviceBean.setLowHum(lowHum);
                                short exlowTemp = Integer.valueOf(sigleDeviceParameter.substring(26, 28) + sigleDeviceParameter.substring(24, 26), 16).shortValue();
                                deviceBean.setExLowTemp(exlowTemp);
                                short exlowHnm = Integer.valueOf(sigleDeviceParameter.substring(30, 32) + sigleDeviceParameter.substring(28, 30), 16).shortValue();
                                deviceBean.setExLowHum(exlowHnm);

                                short tempca = Integer.valueOf(sigleDeviceParameter.substring(34, 36) + sigleDeviceParameter.substring(32, 34), 16).shortValue();
                                deviceBean.setTempCa(tempca);
                                short humca = Integer.valueOf(sigleDeviceParameter.substring(38, 40) + sigleDeviceParameter.substring(36, 38), 16).shortValue();
                                deviceBean.setHumCa(humca);
                                short extempca = Integer.valueOf(sigleDeviceParameter.substring(42, 44) + sigleDeviceParameter.substring(40, 42), 16).shortValue();
                                deviceBean.setExTempCa(extempca);
                                short exhumca = Integer.valueOf(sigleDeviceParameter.substring(46, 48) + sigleDeviceParameter.substring(44, 46), 16).shortValue();
                                deviceBean.setExHumCa(exhumca);


                                int shortInterval = Integer.valueOf(sigleDeviceParameter.substring(48, 50), 16);
                                deviceBean.setInterval(shortInterval);
                            } else if (deviceBean.getType() > 30 && deviceBean.getType() < 100) {
                                // For types 31 to 99, only the first byte is read, and any nonzero
                                // value enables it; type 32 also reads the second byte.
                                if (sigleDeviceParameter.substring(0, 2).equals("00")) {//alarm switch
                                    deviceBean.setAlarmSwitch(false);
                                } else {
                                    deviceBean.setAlarmSwitch(true);
                                }
                                if (deviceBean.getType() == 32) {
                                    if (sigleDeviceParameter.substring(2, 4).equals("00")) {//gate alarm switch
                                        deviceBean.setGateAlarmSwitch(false);
                                    } else {
                                        deviceBean.setGateAlarmSwitch(true);
                                    }
                                }
                            }

                            // Beans are added in slot order, so the list follows the record order
                            // of key 103 rather than channel number.
                            deviceList.add(deviceBean);
                        }
                    }
                }
            }
        }
        return deviceList;
    }

    /**
     * Returns key 103 rebuilt, with each record whose channel is in deleteList replaced by ten
     * zeros and the others kept in place, so 50 records stay 500 characters. A null deleteList or
     * a missing key 103 gives an empty string. A channel listed twice appends two zero blocks and
     * makes the result longer. Example: deleteList [3] turns 0307010000 into 0000000000.
     */
    public String deleteDevice(DeviceBean o, List<Integer> deleteList) {
        String string_10_deviceInfo = String.valueOf(o.getDps().get("103"));
        List<String> senDeviceInfo = new ArrayList<>();
        if (o.getDps().get("103") != null) {
            // Key 103 must hold at least 500 characters here as well, or substring throws.
            for (int i = 0; i < 50; i++) {
                String data = string_10_deviceInfo.substring(i * 10, (i + 1) * 10);
                senDeviceInfo.add(data);
            }
        }
        String deleteString = "";
        if (deleteList != null) {
            for (String dataString : senDeviceInfo) {
                boolean isDelete = false;
                for (Integer i : deleteList) {
                    int chNum = Integer.valueOf(dataString.substring(0, 2), 16);
                    if (i == chNum) {
                        deleteString = deleteString + "0000000000";
                        isDelete = true;
                    }
                }
                if (!isDelete) {
                    deleteString = deleteString + dataString;
                }
            }
        }
        Log.i(TAG, "deleteDevice: deleteString: " + deleteString);
        return deleteString;
    }
}
