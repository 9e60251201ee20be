/*
 * Lets the user build or edit a weather scene condition: a comparison operator and a numeric value
 * for value-type conditions, or one option for enum-type conditions, plus the city it applies to.
 * A new condition arrives as a ConditionListBean extra, and its city is looked up from the home's
 * coordinates. An existing condition arrives as a SceneCondition, whose city index and sub-id are
 * resolved through the scene manager before setData fills the views. The city can be changed
 * through a child activity, and next() turns the current selections and placeBean into a
 * SceneCondition returned as the activity result.
 */
package com.valbenia.smartpro.base.scene.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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
import com.valbenia.smartpro.base.base.activity.BaseActivity;
import com.valbenia.smartpro.base.scene.adapter.ValueListAdapter;
import com.valbenia.smartpro.base.scene.bean.ValueBean;
import com.valbenia.smartpro.base.scene.view.SceneNumberPicker;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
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
import java.util.List;
import java.util.Map;

public class SelectWeatherConditionActivity extends BaseActivity {
    private ListView listView;
    private LinearLayout pickerLayout;
    private SceneNumberPicker leftPicker, rightPicker;
    private TextView titleText;
    private TextView cityText;
    /**
     * Operator labels shown by leftPicker, in the same order as bean.getOperators().
     */
    private String[] lefts;
    /**
     * Value labels shown by rightPicker; entry i is min + step * i followed by the unit.
     */
    private String[] rights;
    /**
     * Condition type being shown; it stays null until it is known, and next() then returns no
     * result.
     */
    private ConditionListBean bean;
    /**
     * Existing condition when editing, or null when creating; its first expression entry holds the
     * operator at index 1 and the value at index 2.
     */
    private SceneCondition condition;
    private ValueListAdapter adapter;
    /**
     * Rows for enum conditions, in the enum map's key order; next() relies on that order to map a
     * checked row back to its key.
     */
    private List<ValueBean> list = new ArrayList<>();
    private RelativeLayout cityLayout;
    private long homeId;
    /**
     * City the condition applies to; it is set by the lookups in initData or by the city picker
     * result, and passed into the created condition.
     */
    private PlaceFacadeBean placeBean;
    /**
     * Unit suffix appended to each value label and split off again when a stored value is
     * restored.
     */
    private String unit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_weather_condition);

        // Views must exist before initData runs, since setData and the city callbacks write into
        // them.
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
                // Keeps exactly one row checked: the tapped row is set and every other row is
                // cleared.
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
                // Request code 12 is matched in onActivityResult to take the chosen city.
                startActivityForResult(intent, 12);
            }
        });
    }

    private void initData() {
        // Defaults to 0 when the extra is missing.
        homeId = getIntent().getLongExtra("homeId", 0);

        condition = (SceneCondition) getIntent().getSerializableExtra("condition");
        // Creating: the condition type comes straight from the extra, and the city is resolved
        // from the home's longitude and latitude.
        if (condition == null) {
            try {
                bean = (ConditionListBean) getIntent().getSerializableExtra("ConditionListBean");
                setData();
                HomeBean homeBean = TuyaHomeSdk.getDataInstance().getHomeBean(homeId);
                TuyaHomeSdk.getSceneManagerInstance().getCityByLatLng(String.valueOf(homeBean.getLon()), String.valueOf(homeBean.getLat()), new ITuyaResultCallback<PlaceFacadeBean>() {
                    @Override
                    public void onSuccess(PlaceFacadeBean bean) {
                        cityText.setText(bean.getCity());
                        placeBean = bean;
                    }

                    @Override
                    public void onError(String s, String s1) {
                        Toast.makeText(SelectWeatherConditionActivity.this, s1, Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (Exception e) {
                // Any failure while reading the extra, filling the views or starting the lookup is
                // only shown as a toast.
                Toast.makeText(SelectWeatherConditionActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

        } else {
            // Editing: the entity id holds the city index, which is resolved back to a place for
            // display and for the rebuilt condition.
            TuyaHomeSdk.getSceneManagerInstance().getCityByCityIndex(Long.parseLong(condition.getEntityId()), new ITuyaResultCallback<PlaceFacadeBean>() {
                @Override
                public void onSuccess(PlaceFacadeBean bean) {
                    cityText.setText(bean.getCity());
                    placeBean = bean;
                }

                @Override
                public void onError(String s, String s1) {
                    Toast.makeText(SelectWeatherConditionActivity.this, s1, Toast.LENGTH_SHORT).show();
                }
            });
            // Condition types are fetched and matched by type against the stored sub-id, and only
            // the first match fills the views; until this returns, bean stays null.
            TuyaHomeSdk.getSceneManagerInstance().getConditionList(false, new ITuyaResultCallback<List<ConditionListBean>>() {
                @Override
                public void onSuccess(List<ConditionListBean> list) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getType().equals(condition.getEntitySubIds())) {
                            bean = list.get(i);
                            setData();
                            break;
                        }
                    }
                }

                @Override
                public void onError(String s, String s1) {
                    Toast.makeText(SelectWeatherConditionActivity.this, s1, Toast.LENGTH_SHORT).show();
                }
            });
        }

    }

    /**
     * Fills the screen for bean: a value property gets the two pickers and an enum property gets
     * the checkable list, each preset from condition when editing.
     */
    public void setData() {
        titleText.setText(bean.getEntityName());
        if (bean.getProperty() instanceof ValueProperty) {
            pickerLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            List<String> operators = bean.getOperators();
            // Labels are built in operator order, so a picker index maps straight to an operator.
            lefts = new String[operators.size()];
            for (int i = 0; i < operators.size(); i++) {
                if (operators.get(i).equals("<")) {
                    lefts[i] = getString(R.string.scene_temp_below);
                } else if (operators.get(i).equals("==")) {
                    lefts[i] = getString(R.string.scene_temp_equal);
                } else if (operators.get(i).equals(">")) {
                    lefts[i] = getString(R.string.scene_temp_above);
                }
            }

            leftPicker.setDisplayedValues(lefts);
            leftPicker.setMinValue(0);
            leftPicker.setMaxValue(lefts.length - 1);
            leftPicker.setValue(0);

            // The stored operator is looked up in the operator list, whose order matches the
            // labels.
            if (condition != null) {
                // The stored expression can arrive either as an ArrayList or as a fastjson
                // JSONArray, so both forms are read.
                if (condition.getExpr().get(0) instanceof ArrayList) {
                    List list = (List) condition.getExpr().get(0);
                    int index = operators.indexOf(String.valueOf(list.get(1)));
                    // If the operator is not found, the picker stays on index 0.
                    if (index >= 0) {
                        leftPicker.setValue(index);
                    }
                } else {
                    JSONArray jsonArray = (JSONArray) condition.getExpr().get(0);
                    int index = operators.indexOf(jsonArray.getString(1));
                    if (index >= 0) {
                        leftPicker.setValue(index);
                    }
                }

            }
            setDividerColor(leftPicker);
            setNumberPickerDivider(leftPicker);

            int min = ((ValueProperty) bean.getProperty()).getMin();
            int max = ((ValueProperty) bean.getProperty()).getMax();
            int step = ((ValueProperty) bean.getProperty()).getStep();
            unit = ((ValueProperty) bean.getProperty()).getUnit();
            // Number of values from min to max inclusive; for example min 0, max 100 and step 10
            // give 11 labels, from 0% to 100% when the unit is %.
            int range = (max - min) / step + 1;
            rights = new String[range];
            for (int i = 0; i < range; i++) {
                rights[i] = min + step * i + unit;
            }
            rightPicker.setDisplayedValues(rights);
            rightPicker.setMinValue(0);
            rightPicker.setMaxValue(rights.length - 1);
            rightPicker.setValue(0);
            if (condition != null) {
                // The unit is split off each label and the rest is compared as text with the
                // stored value, so label 30% gives 30 and matches a stored 30; without a match the
                // picker stays on index 0.
                for (int i = 0; i < rights.length; i++) {
                    String[] values = rights[i].split(unit);
                    if (condition.getExpr().get(0) instanceof ArrayList) {
                        List list = (List) condition.getExpr().get(0);
                        if (values[0].equals(String.valueOf(list.get(2)))) {
                            rightPicker.setValue(i);
                        }
                    } else {
                        JSONArray jsonArray = (JSONArray) condition.getExpr().get(0);
                        if (values[0].equals(String.valueOf(jsonArray.get(2)))) {
                            rightPicker.setValue(i);
                        }
                    }
                }

            }
            // Keeps the picker's text field from taking focus, so values are chosen by scrolling
            // only.
            rightPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            setDividerColor(rightPicker);
            setNumberPickerDivider(rightPicker);


        } else if (bean.getProperty() instanceof EnumProperty) {
            pickerLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            Map<String, String> keys = ((EnumProperty) bean.getProperty()).getEnums();
            // Keys and display values are copied in the map's iteration order, so index i refers
            // to the same entry in both lists.
            List<String> keyList = new ArrayList<>(keys.keySet());
            List<String> list1 = new ArrayList<>(keys.values());
            for (int i = 0; i < list1.size(); i++) {

                // Creating: no row starts checked.
                if (condition == null) {
                    list.add(new ValueBean(list1.get(i), false));
                } else {
                    // In both forms the stored value is compared with the keys.
                    if (condition.getExpr().get(0) instanceof ArrayList) {
                        List list2 = (List) condition.getExpr().get(0);
                        if (keyList.get(i).equals(list2.get(2))) {
                            list.add(new ValueBean(list1.get(i), true));
                        } else {
                            list.add(new ValueBean(list1.get(i), false));
                        }
                    } else {
                        JSONArray jsonArray = (JSONArray) condition.getExpr().get(0);
                        if (keyList.get(i).equals(jsonArray.getString(2))) {
                            list.add(new ValueBean(keys.get(keyList.get(i)), true));
                        } else {
                            list.add(new ValueBean(list1.get(i), false));
                        }
                    }
                }
            }
            // Rows were added to the list the adapter already holds, so a refresh is all that is
            // needed.
            adapter.notifyDataSetChanged();
        }
    }

    public void goBack(View v) {
        finish();
    }

    /**
     * Builds the result condition from the current selection and closes. When bean is null, or no
     * enum row is checked, finish() runs without a result having been set, so the caller receives
     * RESULT_CANCELED.
     */
    public void next(View v) {
        if (bean != null) {
            if (bean.getProperty() instanceof ValueProperty) {
                // The value is computed from the picker index so the rule gets an integer, e.g.
                // "30%" gives 30.
                int value = ((ValueProperty) bean.getProperty()).getMin() + ((ValueProperty) bean.getProperty()).getStep() * rightPicker.getValue();
                // The left picker index selects the operator from the same list its labels were
                // built from.
                ValueRule rule = ValueRule.newInstance(bean.getType(), bean.getOperators().get(leftPicker.getValue()), value);
                SceneCondition sceneCondition = SceneCondition.createWeatherCondition(placeBean, bean.getType(), rule);
                // Display text joins the condition name with the shown operator and value labels;
                // the icon address is derived from the condition type.
                sceneCondition.setExprDisplay(bean.getEntityName() + " : " + lefts[leftPicker.getValue()] + " " + rights[rightPicker.getValue()]);
                sceneCondition.setIconUrl("https://images.tuyacn.com/smart/rule/env/" + bean.getType() + "_new.png");
                Intent intent = new Intent();
                intent.putExtra("condition", sceneCondition);
                setResult(RESULT_OK, intent);
            } else if (bean.getProperty() instanceof EnumProperty) {
                // The first checked row wins; its index picks the key from a fresh copy of the
                // enum map's keys, relying on the same order that setData used.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).isCheck()) {
                        EnumRule rule = EnumRule.newInstance(bean.getType(), new ArrayList<>(((EnumProperty) bean.getProperty()).getEnums().keySet()).get(i));
                        SceneCondition sceneCondition = SceneCondition.createWeatherCondition(placeBean, bean.getType(), rule);
                        sceneCondition.setExprDisplay(bean.getEntityName() + " : " + list.get(i).getName());
                        sceneCondition.setIconUrl("https://images.tuyacn.com/smart/rule/env/" + bean.getType() + "_new.png");
                        Intent intent = new Intent();
                        intent.putExtra("condition", sceneCondition);
                        setResult(RESULT_OK, intent);
                        break;
                    }
                }
            }
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request 12 replaces the city; a cancelled picker leaves
        // placeBean unchanged.
        if (resultCode == RESULT_OK && requestCode == 12) {
            placeBean = (PlaceFacadeBean) data.getSerializableExtra("placeBean");
            cityText.setText(placeBean.getCity());
        }
    }


    // Recolours the picker's selection divider via reflection on the private field
    private void setDividerColor(NumberPicker picker) {
        Field field = null;
        try {
            field = NumberPicker.class.getDeclaredField("mSelectionDivider");
            if (field != null) {
                field.setAccessible(true);
                field.set(picker, new ColorDrawable(this.getResources().getColor(R.color.grayWordColor1)));
            }
        } catch (NoSuchFieldException e) {
            // If the field is absent or cannot be written, the error is printed and the picker
            // keeps its default divider.
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the selection divider height to 1 by writing the private mSelectionDividerHeight field
     * through reflection; fields are scanned by name, so nothing changes when none matches.
     */
    private void setNumberPickerDivider(NumberPicker pk) {
        Field[] pfs = NumberPicker.class.getDeclaredFields();
        for (Field pf : pfs) {
            if (pf.getName().equals("mSelectionDividerHeight")) {
                pf.setAccessible(true);
                try {
                    pf.set(pk, 1);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }
}
