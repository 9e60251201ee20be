/*
 * Robolectric tests that give IbsM1sModel a hand-built hub DeviceBean and check what
 * DeviceParseData and deleteDevice return. The hub helper puts a zero-padded string, mostly 500
 * characters long, under each dps key, so a test only spells out the leading records it cares
 * about. Slot records are 10 characters each, so 500 characters hold 50 slots. Each test works on
 * the model made for its own test-class instance.
 */
package com.valbenia.smartpro.device.wifi.ibsm1s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tuya.smart.sdk.bean.DeviceBean;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.device.wifi.ibsm1s.bean.IbsM1sDeviceBean;
import com.valbenia.smartpro.device.wifi.ibsm1s.model.IbsM1sModel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hub's records in its dps: slots, parameter blocks, names and live data. */
@RunWith(RobolectricTestRunner.class)
public class IbsM1sModelTest {

    /**
     * Right-pads with '0' up to len, and a longer s comes back unchanged, e.g. pad("ab", 4) gives
     * "ab00".
     */
    static String pad(String s, int len) {
        StringBuilder b = new StringBuilder(s);
        while (b.length() < len) {
            b.append('0');
        }
        return b.toString();
    }

    /**
     * A null live114 leaves key 114 at 499 characters, one short of 50 full 10-character slots. A
     * null names118 puts a five-character string under 118, so both records are too short to be
     * complete.
     */
    static DeviceBean hub(String slots, String live114, String params104, String names118) {
        Map<String, Object> dps = new HashMap<>();
        dps.put("103", pad(slots, 500));
        dps.put("104", pad(params104, 500));
        for (int i = 105; i < 109; i++) {
            dps.put("" + i, pad("", 500));
        }
        dps.put("109", pad("", 500));
        dps.put("114", live114 == null ? pad("", 499) : pad(live114, 500));
        dps.put("123", pad("", 500));
        dps.put("118", names118 == null ? "short" : pad(names118, 500));
        for (int i = 119; i < 123; i++) {
            dps.put("" + i, pad("", 500));
        }
        dps.put("126", pad("", 500));
        dps.put("127", pad("", 500));
        DeviceBean bean = new DeviceBean();
        bean.setDps(dps);
        return bean;
    }

    IbsM1sModel model = new IbsM1sModel(RuntimeEnvironment.getApplication());

    @Test
    public void slotsReadingsLimitsAndNames() {
        // slot 0: channel 1 IHT-20R (-20.0 °C, 45.6 %, battery 80); slot 1 empty channel; slot 2 channel 60 (out of range);
        // slot 3: channel 2 socket; limits of channel 1: high 30.0 °C, low -10.0 °C, interval index 2
        List<IbsM1sDeviceBean> list = model.DeviceParseData(hub(
                "0101010000" + "0031010000" + "3c01010000" + "0265010000",
                "0138ffc8010000000050" + pad("", 40) + "0201",
                pad("2c01" + "2003" + "0000" + "0000" + "9cff", 48) + "02",
                pad("", 50) + pad(StringUtils.encode("Lamp"), 50)));
        // Four slots give two beans, because the empty-channel slot and the out-of-range channel
        // slot yield nothing.
        assertEquals(2, list.size());
        IbsM1sDeviceBean sensor = list.get(0);
        assertEquals(1, sensor.getChNum());
        assertEquals("IHT-20R", sensor.getName());
        assertEquals(-200, sensor.getTemp());
        assertEquals(456, sensor.getHum());
        assertEquals(80, sensor.getPower());
        // shortValue keeps only the low 16 bits as a signed number, so the check holds whether the
        // getter returns the signed limit or its unsigned 16-bit form.
        assertEquals(300, Integer.valueOf(sensor.getHighTemp()).shortValue());
        assertEquals(-100, Integer.valueOf(sensor.getLowTemp()).shortValue());
        assertEquals(2, sensor.getInterval());
        IbsM1sDeviceBean socket = list.get(1);
        assertEquals("Lamp", socket.getName());
        assertTrue(socket.getPlugSwitch().startsWith("01"));
    }

    @Test
    public void liveDataOnlyWhenComplete() {
        // the live records (114 + 123) are used only when they hold all 50 slots
        List<IbsM1sDeviceBean> list = model.DeviceParseData(hub("0101010000", null, pad("", 50), null));
        // The slot alone still produces a bean, and only its live fields stay at their defaults.
        assertEquals(1, list.size());
        assertEquals(0, list.get(0).getTemp());
        assertFalse(list.get(0).getPlugSwitch().startsWith("01"));
    }

    @Test
    public void noDevicesBeforeTheHubReportsItsSlots() {
        DeviceBean hub = hub("", null, "", null);
        // Removing key 103 after building leaves every other record in place, so the empty result
        // comes from the missing slot record alone.
        hub.getDps().remove("103");
        assertTrue(model.DeviceParseData(hub).isEmpty());
    }

    @Test
    public void deletingZeroesTheChannelsSlots() {
        DeviceBean hub = hub("0101010000" + "021f010000" + "0365010000", null, "", null);
        // Only the slots of the listed channels are zeroed, the first slot is kept, and the result
        // stays at the full 500-character length.
        assertEquals(pad("0101010000" + "0000000000" + "0000000000", 500), model.deleteDevice(hub, Arrays.asList(2, 3)));
    }
}
