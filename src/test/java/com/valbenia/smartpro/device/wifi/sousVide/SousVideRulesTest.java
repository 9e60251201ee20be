/*
 * Robolectric tests that check the sous vide value pickers, the built-in preset data and how a new
 * preset is saved. Each picker pop-up is built from a starting value, and the shown helper reads
 * back the text its columns display. The Celsius picker is then dragged across its 96.0 top to
 * check that the tenths column narrows and widens again. The preset tests read the type and preset
 * lists from SoviderHelper, then drive the preset editor through ControllerKit and read the JSON
 * it writes to shared preferences.
 */
package com.valbenia.smartpro.device.wifi.sousVide;

import static com.valbenia.smartpro.device.wifi.sousVide.SousVideJobsTest.drag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.device.wifi.c929.ControllerKit;
import com.valbenia.smartpro.device.wifi.sousVide.activity.SousVideEditPresetActivity;
import com.valbenia.smartpro.device.wifi.sousVide.bean.PresetBean;
import com.valbenia.smartpro.device.wifi.sousVide.bean.TypeBean;
import com.valbenia.smartpro.device.wifi.sousVide.utils.SoviderHelper;
import com.valbenia.smartpro.device.wifi.sousVide.view.NumberPickerView;
import com.valbenia.smartpro.device.wifi.sousVide.view.SetDelayedPopWindow;
import com.valbenia.smartpro.device.wifi.sousVide.view.SetTempCPopWindow;
import com.valbenia.smartpro.device.wifi.sousVide.view.SetTempFPopWindow;
import com.valbenia.smartpro.device.wifi.sousVide.view.SetTimePopWindow;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SousVideRulesTest {
    final Application app = RuntimeEnvironment.getApplication();

    /**
     * Returns the label the picker displays for its current value, so assertions compare what the
     * user sees rather than an index.
     */
    static String shown(View content, int pickerId) {
        return ((NumberPickerView) content.findViewById(pickerId)).getContentByCurrValue();
    }

    @Test
    public void popUpsStartAtTheValueAndKeepToTheirRange() {
        // The value is in tenths of a degree: 655 splits into 65 in the whole-degree column and 5
        // in the tenths column.
        View c = new SetTempCPopWindow(app, 655).getContentView();
        assertEquals("65.5", shown(c, R.id.np_sous_set_temp1) + "." + shown(c, R.id.np_sous_set_temp2));
        // 96.0 ℃ is the top: on 96 the tenths column offers only 0, leaving it offers 0-9 again
        c = new SetTempCPopWindow(app, 959).getContentView();
        drag((NumberPickerView) c.findViewById(R.id.np_sous_set_temp1), 1);
        assertEquals("96.0", shown(c, R.id.np_sous_set_temp1) + "." + shown(c, R.id.np_sous_set_temp2));
        // Five steps would move any full 0-9 column off 0, so a 0 here shows the column has
        // nothing else to offer.
        drag((NumberPickerView) c.findViewById(R.id.np_sous_set_temp2), 5);
        assertEquals("0", shown(c, R.id.np_sous_set_temp2));
        drag((NumberPickerView) c.findViewById(R.id.np_sous_set_temp1), -1);
        // After stepping back to 95 the tenths column goes from 0 to 3, giving 95.3, so the full
        // range is back.
        drag((NumberPickerView) c.findViewById(R.id.np_sous_set_temp2), 3);
        assertEquals("95.3", shown(c, R.id.np_sous_set_temp1) + "." + shown(c, R.id.np_sous_set_temp2));
        assertEquals("150", shown(new SetTempFPopWindow(app, 150).getContentView(), R.id.np_sous_set_temp_f));
        // 205 is shown as 204, so the Fahrenheit picker holds values above its range to 204.
        assertEquals("204", shown(new SetTempFPopWindow(app, 205).getContentView(), R.id.np_sous_set_temp_f));
        // Time is given in minutes: 1440 splits into 24 hours and 0 minutes.
        c = new SetTimePopWindow(app, 1440).getContentView();
        assertEquals("24:00", shown(c, R.id.np_sous_set_time_hour) + ":" + shown(c, R.id.np_sous_set_time_min));
        // 125 minutes is 2 h 5 min, shown padded as 02:05.
        c = new SetDelayedPopWindow(app, 125).getContentView();
        assertEquals("02:05", shown(c, R.id.np_sous_set_time_hour) + ":" + shown(c, R.id.np_sous_set_time_min));
        // With the delay switch off the pickers start disabled, and turning it on enables them.
        assertFalse(c.findViewById(R.id.np_sous_set_time_hour).isEnabled());
        ((Switch) c.findViewById(R.id.sous_delay_switch)).setChecked(true);
        assertTrue(c.findViewById(R.id.np_sous_set_time_min).isEnabled());
    }

    @Test
    public void defaultPresetsHaveTheirPictureAndAKnownFoodType() {
        // A set collapses repeated food types, so the 7 counts distinct types, not list entries.
        Set<Integer> types = new HashSet<>();
        for (TypeBean t : SoviderHelper.getTypeBeanList(app)) {
            types.add(t.getFoodType());
        }
        assertEquals(7, types.size());
        assertEquals(14, SoviderHelper.getDefaultPreset(app).size());
        for (PresetBean p : SoviderHelper.getDefaultPreset(app)) {
            // The default name is the failure message, and a picture id of 0 means the preset has
            // no picture.
            assertNotEquals(p.getDefaultName(), 0, SoviderHelper.getDefaultImage(p.getDefaultName()));
            // Each built-in preset must use one of the listed food types and carry the default
            // flag.
            assertTrue(p.getName(), types.contains(p.getFoodType()) && p.isDefault());
        }
    }

    /** A new preset saved as it opens: 20.0 ℃ (68 ℉) for 00:00, stored in tenths of ℃ and minutes. */
    @Test
    public void aNewPresetStartsAtTwentyDegreesForNoTime() {
        for (String unit : new String[]{"℃", "℉"}) {
            // A separate device id per unit makes each round write under its own preferences key,
            // so the two rounds cannot see each other's save.
            SousVideEditPresetActivity e = ControllerKit.start(SousVideEditPresetActivity.class,
                    new Intent().putExtra("devId", "sv-" + unit).putExtra("unit", unit));
            ((EditText) e.findViewById(R.id.tv_preset_name)).setText("Plain");
            ControllerKit.tap(e, "Save");
            // The list is stored under the device id followed by "cookBook", in preferences named
            // after the package.
            String stored = e.getSharedPreferences(e.getPackageName(), 0).getString("sv-" + unit + "cookBook", "");
            // The suffix check allows other presets before it but requires the new one to close
            // the JSON array; temp stays 200 for both units, so ℉ is not stored as 68.
            assertTrue(unit + stored, stored.endsWith("{\"name\":\"Plain\",\"cookBook\":\"\",\"temp\":200,\"time\":0,\"foodType\":0,\"isDefault\":false,\"check\":false}]"));
        }
    }
}
