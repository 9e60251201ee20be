/*
 * Drives the scene screens under Robolectric against TuyaStandIn, which each test resets in
 * signedIn before adding an account and loading its home. TuyaHomeSdk delivers its callbacks on
 * the main looper, so every SDK call is followed by idle(), and into() collects successful results
 * in a list that the test then reads at index 0. Each screen is built from the intent extras its
 * caller would pass. Its result is read back from the activity's result intent after the test
 * calls the screen's done or next handler.
 */
package com.valbenia.smartpro.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.TuyaStandIn;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.bean.scene.SceneBean;
import com.tuya.smart.home.sdk.bean.scene.SceneCondition;
import com.tuya.smart.home.sdk.bean.scene.SceneTask;
import com.tuya.smart.home.sdk.bean.scene.condition.ConditionListBean;
import com.tuya.smart.home.sdk.bean.scene.condition.rule.TimerRule;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.enums.TempUnitEnum;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.scene.activity.SceneEditActivity;
import com.valbenia.smartpro.scene.activity.ScheduleConditionActivity;
import com.valbenia.smartpro.scene.activity.SelectRepeatActivity;
import com.valbenia.smartpro.scene.activity.SelectWeatherConditionActivity;
import com.valbenia.smartpro.scene.bean.HandScene;
import com.woxthebox.draglistview.DragListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** Scene order, the repeat mask and weather conditions, against the Tuya stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SceneRulesTest {
    /**
     * Id of the home created for the signed-in account; every scene and weather call below is made
     * against it.
     */
    long homeId;
    /**
     * Localised "above" label, captured by temperatureAbove25 so the display-text check is built
     * from the app's own string.
     */
    String above;

    @Before
    public void signedIn() {
        // Clears what the previous test left, so scene lists, cities and weather kinds start empty
        // in each test.
        TuyaStandIn.reset();
        homeId = TuyaStandIn.addAccount("1", "cook@example.com", "secret1", true);
        // Both callbacks discard the outcome, so a failure here shows up only later, in assertions
        // that depend on the home.
        TuyaHomeSdk.newHomeInstance(homeId).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
            }

            @Override
            public void onError(String code, String msg) {
            }
        });
        // Runs the posted home-detail callback before the test body begins.
        idle();
    }

    /**
     * Drains the main looper repeatedly, because a message run by one pass can post further work;
     * the closing one-second idleFor also runs messages delayed by up to a second.
     */
    static void idle() {
        // Ten passes bound the loop, so work still chained after ten rounds stays pending.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Each success is appended to out and each error is dropped, so a failed call leaves the list
     * empty and a later get(0) throws IndexOutOfBoundsException.
     */
    static <T> ITuyaResultCallback<T> into(final List<T> out) {
        return new ITuyaResultCallback<T>() {
            @Override
            public void onSuccess(T result) {
                out.add(result);
            }

            @Override
            public void onError(String code, String msg) {
            }
        };
    }

    /**
     * Returns the names in the order the SDK lists the scenes, which is what the reorder test
     * compares against.
     */
    List<String> sceneNames() {
        List<List<SceneBean>> out = new ArrayList<>();
        TuyaHomeSdk.getSceneManagerInstance().getSceneList(homeId, into(out));
        idle();
        List<String> names = new ArrayList<>();
        // out.get(0) is the whole list from the single callback; an error would leave out empty
        // and fail here.
        for (SceneBean s : out.get(0)) names.add(s.getName());
        return names;
    }

    // The scene edit dialog opens this screen with the manual scenes; dragging the first below the others
    @Test
    public void reorderedScenesReachTheCloud() {
        ArrayList<HandScene> hand = new ArrayList<>();
        // Each scene gets its own idle, so made holds exactly one result before get(0) reads it.
        for (String name : new String[]{"Breakfast", "Lunch", "Dinner"}) {
            List<SceneBean> made = new ArrayList<>();
            TuyaHomeSdk.getSceneManagerInstance().createScene(homeId, name, true, "https://covers.example/1.png", null,
                    new ArrayList<SceneTask>(), 2, into(made));
            idle();
            // HandScene carries the id, name and background, the same data the edit screen
            // receives in its "handScenes" extra.
            hand.add(new HandScene(made.get(0).getId(), name, made.get(0).getBackground()));
        }
        Intent intent = new Intent().putExtra("homeId", homeId).putExtra("handScenes", hand);
        SceneEditActivity edit = Robolectric.buildActivity(SceneEditActivity.class, intent).setup().get();
        DragListView list = edit.findViewById(R.id.scene_edit_drag_list);
        assertEquals(3, list.getAdapter().getItemCount());
        // Moving item 0 to position 2 turns Breakfast, Lunch, Dinner into Lunch, Dinner,
        // Breakfast, and done then saves that order.
        list.getAdapter().changeItemPosition(0, 2);
        edit.done(null);
        // The save completes through SDK callbacks, so the looper must drain before the screen
        // finishes and the list is read again.
        idle();
        assertTrue(edit.isFinishing());
        assertEquals(Arrays.asList("Lunch", "Dinner", "Breakfast"), sceneNames());
    }

    // the week mask: Sunday first, Saturday last
    @Test
    public void repeatDaysRoundTripThroughTheMask() {
        // Mask positions run Sunday to Saturday, so "1000001" marks Sunday and Saturday.
        Intent intent = new Intent().putExtra("repeat", "1000001");
        SelectRepeatActivity repeat = Robolectric.buildActivity(SelectRepeatActivity.class, intent).setup().get();
        assertTrue(((ToggleButton) repeat.findViewById(R.id.sunday_check)).isChecked());
        assertFalse(((ToggleButton) repeat.findViewById(R.id.monday_check)).isChecked());
        assertTrue(((ToggleButton) repeat.findViewById(R.id.saturday_check)).isChecked());
        // Clicks toggle the buttons: Monday turns on and Saturday turns off, so Sunday and Monday
        // give "1100000".
        repeat.findViewById(R.id.monday_check).performClick();
        repeat.findViewById(R.id.saturday_check).performClick();
        repeat.done(null);
        assertEquals("1100000", shadowOf(repeat).getResultIntent().getStringExtra("repeat"));

        // a stored timer condition shows its days and time
        TimerRule rule = TimerRule.newInstance("Europe/London", "0100010", "07:30", "20260101");
        SceneCondition stored = SceneCondition.createTimerCondition(null, null, "timer", rule);
        // setExpr copies the rule's expression onto the condition before it is handed to the
        // screen.
        stored.setExpr(rule.getExpr());
        ScheduleConditionActivity schedule = Robolectric.buildActivity(ScheduleConditionActivity.class,
                new Intent().putExtra("condition", stored).putExtra("position", 1)).setup().get();
        // "0100010" sets positions 1 and 5, Monday and Friday under the Sunday-first mask, so the
        // label joins those two day names with a comma.
        assertEquals(schedule.getString(R.string.normal_monday) + "," + schedule.getString(R.string.normal_friday),
                ((TextView) schedule.findViewById(R.id.tv_timer_repeat)).getText().toString());
        // "07:30" splits into hour 7 on the left picker and minute 30 on the right.
        assertEquals(7, ((NumberPicker) schedule.findViewById(R.id.timer_condition_picker_left)).getValue());
        assertEquals(30, ((NumberPicker) schedule.findViewById(R.id.timer_condition_picker_right)).getValue());
    }

    // a repeating timer is sent with today's date, as yyyyMMdd
    @Test
    public void repeatingTimerCarriesTodaysDate() {
        TimerRule rule = TimerRule.newInstance("Europe/London", "0100010", "07:30", "20260101");
        SceneCondition stored = SceneCondition.createTimerCondition(null, null, "timer", rule);
        stored.setExpr(rule.getExpr());
        ScheduleConditionActivity schedule = Robolectric.buildActivity(ScheduleConditionActivity.class,
                new Intent().putExtra("condition", stored).putExtra("position", 1)).setup().get();
        // next builds the result condition, whose date is expected to be today's rather than the
        // one stored in the rule.
        schedule.next(null);
        SceneCondition sent = (SceneCondition) shadowOf(schedule).getResultIntent().getSerializableExtra("condition");
        // The first expression entry is read as a map, and its "date" key is compared with today
        // formatted as yyyyMMdd in the default time zone.
        assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), ((Map) sent.getExpr().get(0)).get("date"));
    }

    /**
     * Sets the account's temperature unit and drains the looper, so the next weather screen sees
     * the new unit.
     */
    void unit(TempUnitEnum unit) {
        TuyaHomeSdk.getUserInstance().setTempUnit(unit, new IResultCallback() {
            @Override
            public void onError(String code, String error) {
            }

            @Override
            public void onSuccess() {
            }
        });
        idle();
    }

    /** Picks "above 25" on a new temperature condition; returns it and what the screen offered as top value. */
    SceneCondition temperatureAbove25(String cityShown, String top) {
        // Kind 0 is the first condition kind the SDK lists, which is temperature in the one test
        // that calls this.
        SelectWeatherConditionActivity weather = newWeather(0);
        assertEquals(cityShown, ((TextView) weather.findViewById(R.id.scene_city_name)).getText().toString());
        NumberPicker value = weather.findViewById(R.id.weather_condition_picker_right);
        // The last displayed value is the top of the range with its unit sign, for example 40 with
        // the Celsius sign.
        assertEquals(top, value.getDisplayedValues()[value.getMaxValue()]);
        ((NumberPicker) weather.findViewById(R.id.weather_condition_picker_left)).setValue(2);
        // The test expects left value 2 to give the ">" operator, and the right picker is set
        // straight to 25.
        value.setValue(25);
        weather.next(null);
        // Read after next, so the expected display text uses the same localised label as the
        // screen.
        above = weather.getString(R.string.scene_temp_above);
        return (SceneCondition) shadowOf(weather).getResultIntent().getSerializableExtra("condition");
    }

    /** Starts a new weather condition of the given kind, as the condition list hands it over. */
    SelectWeatherConditionActivity newWeather(int kind) {
        // Fetches the condition kinds the SDK offers, and kind picks one by its position in that
        // list.
        List<List<ConditionListBean>> kinds = new ArrayList<>();
        TuyaHomeSdk.getSceneManagerInstance().getConditionList(false, into(kinds));
        idle();
        // A new condition passes its ConditionListBean, while a saved one is reopened under the
        // "condition" key instead.
        Intent intent = new Intent().putExtra("homeId", homeId).putExtra("ConditionListBean", kinds.get(0).get(kind));
        SelectWeatherConditionActivity weather = Robolectric.buildActivity(SelectWeatherConditionActivity.class, intent).setup().get();
        // The city and ranges load through SDK callbacks after setup, hence the extra idle.
        idle();
        return weather;
    }

    // a value without a unit and a named value are sent as the weather service knows them
    @Test
    public void weatherConditionsSendTheirValueAndKey() {
        TuyaStandIn.addCity(7, "1", "Springfield", 0.5, 0.5);
        // Range 0 to 100 with step 1 and an empty unit string, which is the value-without-a-unit
        // case.
        TuyaStandIn.addWeatherCondition("humidity", "Humidity", "https://icons.example/hum.png", 0, 100, 1, "");
        // A named-value kind with the single option "sunny", so list row 0 selects it.
        TuyaStandIn.addWeatherCondition("condition", "Weather", "https://icons.example/sky.png", java.util.Collections.singletonMap("sunny", "Sunny"));
        SelectWeatherConditionActivity weather = newWeather(0);
        ((NumberPicker) weather.findViewById(R.id.weather_condition_picker_right)).setValue(30);
        // No operator is picked, so the left picker's default gives "<" in the expression.
        weather.next(null);
        SceneCondition c = (SceneCondition) shadowOf(weather).getResultIntent().getSerializableExtra("condition");
        // The expression entry prints as key, operator, value.
        assertEquals("[humidity, <, 30]", String.valueOf(c.getExpr().get(0)));

        weather = newWeather(1);
        // Row 0 stores the key "sunny" in the expression, while the display text uses the label
        // "Sunny".
        shadowOf((android.widget.ListView) weather.findViewById(R.id.weather_condition_list)).performItemClick(0);
        weather.next(null);
        c = (SceneCondition) shadowOf(weather).getResultIntent().getSerializableExtra("condition");
        assertEquals("[condition, ==, sunny]", String.valueOf(c.getExpr().get(0)));
        // The display text joins the kind's name and the option's label with " : ".
        assertEquals("Weather : Sunny", c.getExprDisplay());
    }

    // a saved humidity condition, which has no unit and so no extra info, opens again at its value
    @Test
    public void savedHumidityConditionOpensAtItsValue() {
        TuyaStandIn.addCity(7, "1", "Springfield", 0.5, 0.5);
        TuyaStandIn.addWeatherCondition("humidity", "Humidity", "https://icons.example/hum.png", 0, 100, 1, "");
        SelectWeatherConditionActivity weather = newWeather(0);
        ((NumberPicker) weather.findViewById(R.id.weather_condition_picker_right)).setValue(30);
        weather.next(null);
        SceneCondition saved = (SceneCondition) shadowOf(weather).getResultIntent().getSerializableExtra("condition");
        // Only the saved condition goes in, with no ConditionListBean, so the screen must restore
        // the picker from the condition itself.
        Intent intent = new Intent().putExtra("homeId", homeId).putExtra("condition", saved);
        weather = Robolectric.buildActivity(SelectWeatherConditionActivity.class, intent).setup().get();
        idle();
        assertEquals(30, ((NumberPicker) weather.findViewById(R.id.weather_condition_picker_right)).getValue());
    }

    // a temperature condition follows the account's unit: 0-40 in Celsius, 0-104 in Fahrenheit
    @Test
    public void weatherConditionTakesTheNearestCityAndTheAccountsUnit() {
        TuyaStandIn.addCity(7, "1", "Springfield", 0.5, 0.5);
        // A second city far from the first; the screen is expected to show Springfield.
        TuyaStandIn.addCity(8, "1", "Shelbyville", 50, 50);
        // The kind is registered with a top of 120, but the screen offers 40 in Celsius.
        TuyaStandIn.addWeatherCondition("temp", "Temperature", "https://icons.example/temp.png", 0, 120, 1, "\u2103");
        unit(TempUnitEnum.Celsius);
        SceneCondition c = temperatureAbove25("Springfield", "40\u2103");
        // The chosen unit is recorded in the condition's extra info under its lower-case name.
        assertEquals("celsius", c.getExtraInfo().getTempUnit());
        assertEquals("Temperature : " + above + " 25\u2103", c.getExprDisplay());
        // The value is sent as picked, 25, in Celsius.
        assertEquals("[temp, >, 25]", String.valueOf(c.getExpr().get(0)));
        unit(TempUnitEnum.Fahrenheit);
        // In Fahrenheit the top becomes 104, which is 40 °C converted: 40 × 9/5 + 32 = 104.
        c = temperatureAbove25("Springfield", "104\u2109");
        assertEquals("fahrenheit", c.getExtraInfo().getTempUnit());
    }
}
