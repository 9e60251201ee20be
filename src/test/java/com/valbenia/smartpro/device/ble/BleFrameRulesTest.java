/*
 * Checks how the thermometer's and the smoker's byte frames are decoded into their device and
 * probe beans, and how commands are encoded and written, with no radio involved. Each test puts
 * one device into SmartApplication.bleDeviceBeans. It then calls the static data methods with
 * index 0, and they update that device's probe beans. Most command methods write to the ff02
 * characteristic that aLink registers in StringUtils.gattlist, and sent() reads that value back as
 * hex. Numeric fields in these frames are read and written low byte first.
 */
package com.valbenia.smartpro.device.ble;

import static org.junit.Assert.assertEquals;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.valbenia.smartpro.SmartApplication;
import com.valbenia.smartpro.base.utils.BluetoothLeClass;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.device.ble.bbq.bean.BbqDeviceBean;
import com.valbenia.smartpro.device.ble.bbq.bean.BbqProbeBean;
import com.valbenia.smartpro.device.ble.bbq.utils.BbqBluetoothDataMethod;
import com.valbenia.smartpro.device.ble.smoker.bean.SmokerDeviceBean;
import com.valbenia.smartpro.device.ble.smoker.bean.SmokerProbeBean;
import com.valbenia.smartpro.device.ble.smoker.utils.SmokerBluetoothDataMethod;
import com.valbenia.smartpro.device.ble.smoker.utils.SmokerDataUtils;

import java.util.Collections;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The thermometer's and the smoker's frames, read and built. */
@RunWith(RobolectricTestRunner.class)
public class BleFrameRulesTest {
    /**
     * Commands are written to this characteristic and sent() reads it back. It has to be the same
     * object that aLink adds to the service, or the data methods would write somewhere the test
     * never looks.
     */
    final BluetoothGattCharacteristic command = new BluetoothGattCharacteristic(
            UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_WRITE, 0);

    @Before
    public void aLink() {
        // The bean list is static and outlives a test, so it is cleared here; otherwise an earlier
        // test's device would still sit at index 0.
        SmartApplication.bleDeviceBeans.clear();
        SmartApplication.mBLE = new BluetoothLeClass(RuntimeEnvironment.getApplication());
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb"), 0);
        service.addCharacteristic(command);
        // Publishing the service here lets the command methods find ff02 through
        // StringUtils.gattlist. The alert test later adds ff05 to this same service.
        StringUtils.gattlist = Collections.singletonList(service);
    }

    BbqProbeBean probe(int index) {
        // Every parse call below passes device index 0, so this helper reads probes from the first
        // bean only.
        return ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(0)).getProbeBeans().get(index);
    }

    String sent() {
        return StringUtils.bytesToHexString(command.getValue());
    }

    @Test
    public void thermometerRepliesAreReadLowByteFirstWithFaultsAndSignedOffsets() {
        SmartApplication.bleDeviceBeans.add(new BbqDeviceBean("BBQ", 2, "Grill", "C8:FD:19:00:11:22"));
        // "7506" read low byte first is 0x0675 = 1653. The next two bytes, ff 7f, are expected to
        // mark probe 2 as faulted rather than give it a reading.
        BbqBluetoothDataMethod.initCurrentTemp("7506ff7f", 0);
        assertEquals(1653, probe(0).getCurrentTemp());
        assertEquals(false, probe(0).isFault());
        assertEquals(true, probe(1).isFault());

        // Byte 02 is the 1-based probe number, which is why probe(1) changes and probe(0) keeps
        // its default of 0. Then come mode 11, b8 0b = 0x0BB8 = 3000 and e8 03 = 0x03E8 = 1000, in
        // tenths of a degree.
        BbqBluetoothDataMethod.initAlarmTemp("0211b80be803", 0);   // probe 2, range: high 300.0 F, low 100.0 F
        assertEquals("11", probe(1).getMode());
        assertEquals(3000, probe(1).getHighTemp());
        assertEquals(1000, probe(1).getLowTemp());
        assertEquals(0, probe(0).getHighTemp());

        // f6 ff read low byte first is 0xFFF6, which is -10 when taken as signed. 05 00 gives +5
        // for probe 2.
        BbqBluetoothDataMethod.initTempCompen("01f6ff", 0);   // -1.0 F
        BbqBluetoothDataMethod.initTempCompen("020500", 0);
        assertEquals(-10, probe(0).getTempCompen());
        assertEquals(5, probe(1).getTempCompen());

        BbqBluetoothDataMethod.initAlertState("0002", 0);
        assertEquals(false, probe(0).isAlertState());
        assertEquals(true, probe(1).isAlertState());

        // Among the asserted values, 0x32 is brightness 50, and 2c 01 read low byte first is
        // 0x012C = 300, the sleep time.
        BbqBluetoothDataMethod.initMultipleSettings("465a322c0145", 0);
        BbqDeviceBean device = (BbqDeviceBean) SmartApplication.bleDeviceBeans.get(0);
        assertEquals("℉", probe(1).getUnit());
        assertEquals(false, device.getSoundSwitch());
        assertEquals(0x32, device.getBrightness());
        assertEquals(300, device.getSleepTime());
        assertEquals(2, device.getRoundMethod());
    }

    @Test
    public void thermometerCommandsAreSevenBytesLowByteFirst() {
        SmartApplication.bleDeviceBeans.add(new BbqDeviceBean("BBQ", 4, "Grill", "C8:FD:19:00:11:22"));
        // The method takes low before high, but the frame puts high first: 01, probe 03, mode 11,
        // b80b = 3000 high, e803 = 1000 low.
        BbqBluetoothDataMethod.setAlarmTemp(3, "11", 1000, 3000);
        assertEquals("010311b80be803", sent());
        BbqBluetoothDataMethod.setTempCompen(2, 34);
        // 34 = 0x22 fits in one byte after the 09 command and probe 02; zeros fill the frame out
        // to seven bytes.
        assertEquals("09022200000000", sent());
        BbqBluetoothDataMethod.setDeviceName(StringUtils.str2Hex("AB"));
        // The name's bytes 41 42 follow fc, and 0x20 spaces pad the rest of the seven bytes.
        assertEquals("fc414220202020", sent());
        probe(0).setAlertState(true);
        probe(2).setAlertState(true);
        BluetoothGattCharacteristic alerts = new BluetoothGattCharacteristic(
                UUID.fromString("0000ff05-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
        // setAlertState writes to ff05, not ff02, so that characteristic has to be in the
        // published service for the write to land.
        StringUtils.gattlist.get(0).addCharacteristic(alerts);
        BbqBluetoothDataMethod.setAlertState(0);   // probes 1 and 3 still alerting
        // 0x05 has bits 0 and 2 set, which stand for the two probes still alerting (indices 0 and
        // 2).
        assertEquals("0205", StringUtils.bytesToHexString(alerts.getValue()));
    }

    SmokerProbeBean smokerProbe(int index) {
        return ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(0)).getProbeBeans().get(index);
    }

    @Test
    public void smokerAdvertisementAndSettingsFramesAreRead() {
        SmartApplication.bleDeviceBeans.add(new SmokerDeviceBean("Smoker", 3, "S3", "C8:FD:19:00:33:44"));
        // e108 = 0x08E1 = 2273 is the stove, b004 = 1200 is probe 2 and 7017 = 0x1770 = 6000 is
        // probe 3. e100 = 0x00E1 = 225 is the target, 2c01 = 300 and a000 = 160 are the high
        // limits, and the last byte is the alarm value.
        SmokerBluetoothDataMethod.parseAdvData("e108b0047017" + "02011e010101" + "0101e100" + "2c01a000a000" + "0a", 0);
        assertEquals(2273, smokerProbe(0).getCurrentTemp());
        assertEquals(true, smokerProbe(0).isWorkStatus());
        assertEquals(225, smokerProbe(0).getTargetTemp());
        assertEquals(false, smokerProbe(1).isFault());
        assertEquals(true, smokerProbe(2).isFault());   // 600.0 F and above: no probe
        assertEquals("℃", smokerProbe(2).getUnit());
        assertEquals(160, smokerProbe(2).getHighTemp());
        assertEquals(0x0a, ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(0)).getAlarm());

        // The offsets are signed single bytes: 02 = +2, fe = -2, 0c = +12.
        SmokerBluetoothDataMethod.parseF3Data("02fe0ce1002c01a000a0000000", 0);
        assertEquals(2, smokerProbe(0).getTempCompen());
        assertEquals(-2, smokerProbe(1).getTempCompen());
        assertEquals(12, smokerProbe(2).getTempCompen());
        // Negative Java bytes must print as unsigned two-digit hex, so (byte) 0x80 gives "80", not
        // "-80".
        assertEquals("0080ff7f", SmokerDataUtils.bytesToHex(new byte[]{0, (byte) 0x80, (byte) 0xff, 0x7f}));
    }

    @Test
    public void smokerOffsetsStayWithinTwelveDegreesAndCarryTheirCrc() {
        BluetoothGattCharacteristic f3 = new BluetoothGattCharacteristic(
                UUID.fromString("0000fff3-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
        String frame = "000000e1002c01a000a0000000";
        // 13 is outside the ±12 range, so the method returns false and leaves f3 without a value.
        assertEquals(false, SmokerBluetoothDataMethod.setCalibration(f3, frame, 3, 13));
        assertEquals(null, f3.getValue());
        SmokerBluetoothDataMethod.setCalibration(f3, frame, 3, -3);
        // Probe 3 maps to byte index 2, and -3 is stored there as fd. The last two of the 13 bytes
        // are replaced by a CRC over the first 11.
        assertEquals("0000fde1002c01a000a000" + "f598", StringUtils.bytesToHexString(f3.getValue()));
    }
}
