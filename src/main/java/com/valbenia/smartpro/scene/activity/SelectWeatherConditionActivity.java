/*
 * Lets the user build or edit a weather condition for a scene, by a numeric comparison such as
 * temperature above a value or by one choice from a fixed set. With no "condition" extra, the
 * condition type comes straight from the "ConditionListBean" extra and the city is looked up from
 * the home's coordinates. With a saved condition, the city is fetched by its stored index and the
 * type is found by matching the condition list against it. setData fills either the two pickers or
 * the choice list and pre-selects saved values; next() reads those same fields back into a
 * SceneCondition returned as the activity result.
 */
package com.valbenia.smartpro.scene.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONArray;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.RequestCode;
import com.valbenia.smartpro.scene.adapter.ValueListAdapter;
import com.valbenia.smartpro.scene.bean.ValueBean;
import com.valbenia.smartpro.scene.view.SceneNumberPicker;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.bean.scene.ConditionExtraInfoBean;
import com.tuya.smart.home.sdk.bean.scene.PlaceFacadeBean;
import com.tuya.smart.home.sdk.bean.scene.SceneCondition;
import com.tuya.smart.home.sdk.bean.scene.condition.ConditionListBean;
import com.tuya.smart.home.sdk.bean.scene.condition.property.EnumProperty;
import com.tuya.smart.home.sdk.bean.scene.condition.property.ValueProperty;
import com.tuya.smart.home.sdk.bean.scene.condition.rule.EnumRule;
import com.tuya.smart.home.sdk.bean.scene.condition.rule.ValueRule;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectWeatherConditionActivity extends BaseActivity {

    private TextView titleText;
    private TextView cityText;
    /**
     * Set by the city lookup callbacks in initData or by the city picker result, and passed to
     * createWeatherCondition in next(); it stays null until one of those has produced a place.
     */
    private PlaceFacadeBean placeBean;
    private ListView listView;
    /**
     * Rows for an enum condition; the click listener keeps at most one checked, and next() turns
     * the checked row's index back into an enum key.
     */
    private List<ValueBean> list = new ArrayList<>();
    private ValueListAdapter adapter;
    private LinearLayout pickerLayout;
    private RelativeLayout cityLayout;
    private SceneNumberPicker leftPicker;
    private SceneNumberPicker rightPicker;
    /**
     * Labels aligned index for index with bean.getOperators(), so a left picker index maps
     * straight back to an operator string.
     */
    private String[] lefts;
    /**
     * Value labels where entry i stands for min + step * i followed by the unit; next() recomputes
     * the number from the index rather than parsing the label.
     */
    private String[] rights;

    private long homeId;
    /**
     * Condition type that drives the whole screen; when editing it is only set once
     * getConditionList answers, so next() pressed earlier finishes without a result.
     */
    private ConditionListBean bean;
    /**
     * Non-null only when editing; this selects the edit path in initData and turns on
     * pre-selection in setData.
     */
    private SceneCondition condition;
    /**
     * Suffix appended to each value label; when it is ℃ or ℉, next() also stores the matching
     * temperature unit name in the condition's extra info.
     */
    private String unit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_weather_condition);
        initViews();
        initData();
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.wheather_title_name);
        cityText = (TextView) findViewById(R.id.scene_city_name);
        listView = (ListView) findViewById(R.id.weather_condition_list);
        pickerLayout = (LinearLayout) findViewById(R.id.weather_condition_picker_layout);
        cityLayout = (RelativeLayout) findViewById(R.id.city_layout);
        leftPicker = (SceneNumberPicker) findViewById(R.id.weather_condition_picker_left);
        rightPicker = (SceneNumberPicker) findViewById(R.id.weather_condition_picker_right);

        adapter = new ValueListAdapter(this, list);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Single choice: the tapped row is checked and every other row is cleared.
                for (int i = 0; i < list.size(); i++) {
                    if (i == position) {
                        list.get(i).setCheck(true);
                    } else {
                        list.get(i).setCheck(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        cityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SelectWeatherConditionActivity.this, SelectCityActivity.class);
                intent.putExtra("homeId", homeId);
                intent.putExtra("placeBean", placeBean);
                // Request code SELECT_CITY must match the check in onActivityResult for the chosen
                // city to be applied.
                startActivityForResult(intent, RequestCode.SELECT_CITY);
            }
        });
    }

    private void initData() {
        // Falls back to 0 when the caller passed no home id.
        homeId = getIntent().getLongExtra("homeId", 0);
        condition = (SceneCondition) getIntent().getSerializableExtra("condition");
        if (condition == null) {
            try {
                bean = (ConditionListBean) getIntent().getSerializableExtra("ConditionListBean");
                // setData runs before the city lookup, so the title and pickers appear while the
                // city is still loading.
                setData();
                HomeBean homeBean = TuyaHomeSdk.getDataInstance().getHomeBean(homeId);
                // The home's longitude and latitude are passed as text; an exception from here or
                // from setData ends this block with a toast instead of a crash.
                TuyaHomeSdk.getSceneManagerInstance().getCityByLatLng(String.valueOf(homeBean.getLon()),
                        String.valueOf(homeBean.getLat()),
                        new ITuyaResultCallback<PlaceFacadeBean>() {
                            @Override
                            public void onSuccess(PlaceFacadeBean result) {
                                cityText.setText(result.getCity());
                                placeBean = result;
                            }

                            @Override
                            public void onError(String errorCode, String errorMessage) {
                                Toast.makeText(SelectWeatherConditionActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                            }
                        });
            } catch (Exception e) {
                Toast.makeText(SelectWeatherConditionActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        } else {
            // The saved condition's entityId must hold the city index as a whole number for this
            // parse.
            TuyaHomeSdk.getSceneManagerInstance().getCityByCityIndex(Long.parseLong(condition.getEntityId()),
                    new ITuyaResultCallback<PlaceFacadeBean>() {
                        @Override
                        public void onSuccess(PlaceFacadeBean result) {
                            cityText.setText(result.getCity());
                            placeBean = result;
                        }

                        @Override
                        public void onError(String errorCode, String errorMessage) {
                            Toast.makeText(SelectWeatherConditionActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    });
            //天气条件列表
            TuyaHomeSdk.getSceneManagerInstance().getConditionList(false, new ITuyaResultCallback<List<ConditionListBean>>() {

                @Override
                public void onSuccess(List<ConditionListBean> result) {
                    for (int i = 0; i < result.size(); i++) {
                        // The first condition type whose type equals the saved entitySubIds is
                        // used; if none matches, setData never runs and the screen stays empty.
                        if (result.get(i).getType().equals(condition.getEntitySubIds())) {
                            bean = result.get(i);
                            setData();
                            break;
                        }
                    }
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    Toast.makeText(SelectWeatherConditionActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public void setData() {
        titleText.setText(bean.getEntityName());
        // Numeric properties use two pickers, an operator and a value; enum properties use the
        // checkable list instead.
        if (bean.getProperty() instanceof ValueProperty) {
            pickerLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);

            List<String> strings = bean.getOperators();
            // Only "<", "==" and ">" get a label, so the picker has exactly one entry per operator
            // in the property's order.
            lefts = new String[strings.size()];
            for (int i = 0; i < strings.size(); i++) {
                if (strings.get(i).equals("<")) {
                    lefts[i] = getString(R.string.scene_temp_below);
                } else if (strings.get(i).equals("==")) {
                    lefts[i] = getString(R.string.scene_temp_equal);
                } else if (strings.get(i).equals(">")) {
                    lefts[i] = getString(R.string.scene_temp_above);
                }
            }
            leftPicker.setDisplayedValues(lefts);
            leftPicker.setMinValue(0);
            leftPicker.setMaxValue(lefts.length - 1);
            leftPicker.setValue(0);
            // The saved operator is looked up in getOperators(), whose order the labels follow and
            // through which next() maps the index back.
            if (condition != null) {
                // The saved expression's first entry may arrive as a plain list or as a JSON
                // array; in both forms index 1 holds the operator and index 2 the value.
                if (condition.getExpr().get(0) instanceof ArrayList) {
                    List<?> strings1 = (List<?>) condition.getExpr().get(0);
                    int index = strings.indexOf(String.valueOf(strings1.get(1)));
                    if (index >= 0) {
                        leftPicker.setValue(index);
                    }
                } else {
                    JSONArray array = (JSONArray) condition.getExpr().get(0);
                    int index = strings.indexOf(array.getString(1));
                    if (index >= 0) {
                        leftPicker.setValue(index);
                    }
                }
            }
            setDividerColor(leftPicker);
            setNumberPickerDivider(leftPicker);

            // min and step always come from the property, while max may be replaced below when the
            // value is a temperature.
            int min = ((ValueProperty) bean.getProperty()).getMin();
            int max = ((ValueProperty) bean.getProperty()).getMax();
            int step = ((ValueProperty) bean.getProperty()).getStep();
            if (condition != null) {
                // A temperature unit saved in the condition's extra info takes precedence;
                // otherwise a ℃ or ℉ property follows the user's setting, and any other unit is
                // used as given.
                if (condition.getExtraInfo() != null && "fahrenheit".equals(condition.getExtraInfo().getTempUnit())) {
                    unit = "\u2109";
                    // Fahrenheit caps the range at 104 and Celsius at 40, overriding the
                    // property's own max.
                    max = 104;
                } else if (condition.getExtraInfo() != null && "celsius".equals(condition.getExtraInfo().getTempUnit())) {
                    unit = "\u2103";
                    max = 40;
                } else {
                    if ("\u2109".equals(((ValueProperty) bean.getProperty()).getUnit()) || "\u2103".equals(((ValueProperty) bean.getProperty()).getUnit())) {
                        // A user temperature unit of 1 selects Celsius; any other value selects
                        // Fahrenheit.
                        if (TuyaHomeSdk.getUserInstance().getUser().getTempUnit() != 1) {
                            unit = "\u2109";
                            max = 104;
                        } else {
                            unit = "\u2103";
                            max = 40;
                        }
                    } else {
                        unit = ((ValueProperty) bean.getProperty()).getUnit();
                    }
                }
            } else {
                if ("\u2109".equals(((ValueProperty) bean.getProperty()).getUnit()) || "\u2103".equals(((ValueProperty) bean.getProperty()).getUnit())) {
                    if (TuyaHomeSdk.getUserInstance().getUser().getTempUnit() != 1) {
                        unit = "\u2109";
                        max = 104;
                    } else {
                        unit = "\u2103";
                        max = 40;
                    }
                } else {
                    unit = ((ValueProperty) bean.getProperty()).getUnit();
                }
            }
            // Example: min 0, max 40, step 5 gives (40 - 0) / 5 + 1 = 9 entries, "0℃", "5℃" up to
            // "40℃"; integer division drops a max that is off the step grid, and step must be
            // non-zero.
            rights = new String[(max - min) / step + 1];
            for (int i = 0; i < rights.length; i++) {
                rights[i] = min + step * i + unit;
            }
            rightPicker.setDisplayedValues(rights);
            rightPicker.setMinValue(0);
            rightPicker.setMaxValue(rights.length - 1);
            rightPicker.setValue(0);
            if (condition != null) {
                // Every entry is checked without breaking, so the last match wins, though distinct
                // numbers can match at most once.
                for (int i = 0; i < rights.length; i++) {
                    // The entry's bare number, e.g. "25" for "25℃", is compared with the saved
                    // value as text. If nothing matches, the picker stays at 0.
                    String number = String.valueOf(min + step * i);
                    if (condition.getExpr().get(0) instanceof ArrayList) {
                        List<?> strings2 = (List<?>) condition.getExpr().get(0);
                        if (number.equals(String.valueOf(strings2.get(2)))) {
                            rightPicker.setValue(i);
                        }
                    } else {
                        JSONArray array = (JSONArray) condition.getExpr().get(0);
                        if (number.equals(String.valueOf(array.get(2)))) {
                            rightPicker.setValue(i);
                        }
                    }
                }
            }
            // Blocking descendant focus keeps the picker's inner text field from taking focus, so
            // values are chosen by scrolling only.
            rightPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            setDividerColor(rightPicker);
            setNumberPickerDivider(rightPicker);
        } else if (bean.getProperty() instanceof EnumProperty) {
            pickerLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            // Enum keys are what a rule stores and the map values are the labels shown; rows are
            // built in the map's own iteration order.
            HashMap<String, String> map = ((EnumProperty) bean.getProperty()).getEnums();
            List<String> keys = new ArrayList<>(map.keySet());
            List<String> values = new ArrayList<>(map.values());

            for (int i = 0; i < values.size(); i++) {
                if (condition == null) {
                    ValueBean bean = new ValueBean(values.get(i), false);
                    list.add(bean);
                } else {
                    // In both forms the stored value is compared against the enum key.
                    if (condition.getExpr().get(0) instanceof ArrayList) {
                        List<String> strings = (List<String>) condition.getExpr().get(0);
                        if (keys.get(i).equals(strings.get(2))) {
                            ValueBean bean = new ValueBean(values.get(i), true);
                            list.add(bean);
                        } else {
                            ValueBean bean = new ValueBean(values.get(i), false);
                            list.add(bean);
                        }
                    } else {
                        JSONArray array = (JSONArray) condition.getExpr().get(0);
                        if (keys.get(i).equals(array.getString(2))) {
                            ValueBean bean = new ValueBean(map.get(keys.get(i)), true);
                            list.add(bean);
                        } else {
                            ValueBean bean = new ValueBean(values.get(i), false);
                            list.add(bean);
                        }
                    }
                }
            }
            // Rows are only appended here, and the adapter shares this list, so notifying is what
            // makes them appear.
            adapter.notifyDataSetChanged();
        }
    }


    public void goBack(View view) {
        finish();
    }

    public void next(View view) {
        // With no condition type loaded, nothing is returned and the screen just closes.
        if (bean != null) {
            if (bean.getProperty() instanceof ValueProperty) {
                // The numeric value comes from the picker index, e.g. "25℉" gives 25 for the
                // ValueRule.
                int value = ((ValueProperty) bean.getProperty()).getMin() + ((ValueProperty) bean.getProperty()).getStep() * rightPicker.getValue();
                // The left picker index picks the operator from getOperators(), the same order
                // used when building lefts.
                ValueRule rule = ValueRule.newInstance(bean.getType(), bean.getOperators().get(leftPicker.getValue()), value);
                SceneCondition condition = SceneCondition.createWeatherCondition(placeBean, bean.getType(), rule);
                // The display text reuses the visible labels, e.g. "Temperature : below 25℃" when
                // the entity is named Temperature.
                condition.setExprDisplay(bean.getEntityName() + " : " + lefts[leftPicker.getValue()] + " " + rights[rightPicker.getValue()]);
                condition.setIconUrl(bean.getNewIcon() + "");
                // Only temperature units get extra info, so a reopened condition can restore the
                // unit and its 40 or 104 maximum.
                if ("\u2103".equals(unit) || "\u2109".equals(unit)) {
                    ConditionExtraInfoBean bean = new ConditionExtraInfoBean();
                    if (unit.equals("\u2103"))
                        bean.setTempUnit("celsius");
                    else
                        bean.setTempUnit("fahrenheit");
                    condition.setExtraInfo(bean);
                }

                Intent intent = new Intent();
                intent.putExtra("condition", condition);
                setResult(RESULT_OK, intent);
            } else if (bean.getProperty() instanceof EnumProperty) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).isCheck()) {
                        // The checked row's index is used as a position in the property's enum key
                        // set, relying on the same iteration order setData used to build the rows.
                        EnumRule rule = EnumRule.newInstance(bean.getType(), new ArrayList<>(((EnumProperty) bean.getProperty()).getEnums().keySet()).get(i));
                        SceneCondition condition = SceneCondition.createWeatherCondition(placeBean, bean.getType(), rule);
                        condition.setExprDisplay(bean.getEntityName() + " : " + list.get(i).getName());
                        condition.setIconUrl(bean.getNewIcon() + "");
                        Intent intent = new Intent();
                        intent.putExtra("condition", condition);
                        setResult(RESULT_OK, intent);
                        break;
                    }
                }
            }
        }
        // Always closes; when no result was set, for example an enum screen with nothing checked,
        // the caller receives RESULT_CANCELED.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an accepted city pick from SelectCityActivity is applied; other results leave
        // placeBean as it was.
        if (resultCode == RESULT_OK) {
            if (requestCode == RequestCode.SELECT_CITY) {
                placeBean = (PlaceFacadeBean) data.getSerializableExtra("placeBean");
                // A missing place in the result keeps the previously shown city.
                if (placeBean != null) {
                    cityText.setText(placeBean.getCity());
                }
            }
        }
    }

    /**
     * Replaces NumberPicker's private selection divider drawable with a gray ColorDrawable through
     * reflection; if the field is absent or inaccessible, the error is printed and the default
     * divider stays.
     */
    private void setDividerColor(NumberPicker picker) {
        try {
            Field pf = NumberPicker.class.getDeclaredField("mSelectionDivider");
            if (pf != null) {
                pf.setAccessible(true);
                ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.grayWordColor1));
                pf.set(picker, colorDrawable);
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets NumberPicker's private divider height field to 1 through reflection by scanning its
     * declared fields by name; if no field matches, the picker is left unchanged.
     */
    private void setNumberPickerDivider(NumberPicker picker) {
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDividerHeight")) {
                pf.setAccessible(true);
                try {
                    pf.set(picker, 1);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }
}
