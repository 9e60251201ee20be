/*
 * Lets the user pick one value for a single device data point and returns it to the caller as a
 * scene condition or a scene task. initData reads the intent extras to tell a fresh pick from an
 * edit of a saved task or condition, then resolves the device and schema. For bool and enum points
 * it fills a checkable list; for value points it fills number pickers, and in both cases it
 * preselects any saved value. next reads the checked row or the picker indices back, multiplies
 * numeric values by zoom, and hands the result back through setResult before finishing. Display
 * names, ranges, units and zoom all come from the nested map WifiActivity.getSceneMap(), keyed
 * first by product id and then by schema id.
 */
package com.valbenia.smartpro.base.scene.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.base.activity.BaseActivity;
import com.valbenia.smartpro.base.base.activity.WifiActivity;
import com.valbenia.smartpro.base.scene.adapter.ValueListAdapter;
import com.valbenia.smartpro.base.scene.bean.ValueBean;
import com.valbenia.smartpro.base.scene.utils.Utils;
import com.valbenia.smartpro.base.scene.view.SceneNumberPicker;
import com.tuya.smart.android.device.bean.EnumSchemaBean;
import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.scene.SceneCondition;
import com.tuya.smart.home.sdk.bean.scene.SceneTask;
import com.tuya.smart.home.sdk.bean.scene.condition.rule.BoolRule;
import com.tuya.smart.home.sdk.bean.scene.condition.rule.EnumRule;
import com.tuya.smart.home.sdk.bean.scene.condition.rule.ValueRule;
import com.tuya.smart.home.sdk.utils.SchemaMapper;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FunctionSetActivity extends BaseActivity {

    private ListView listView;
    private LinearLayout pickerLayout;
    private ValueListAdapter adapter;
    private SceneNumberPicker numberPicker;
    private SceneNumberPicker leftPicker;
    private TextView tvTitle;
    private SchemaBean schemaBean;
    private String devId;
    private SceneTask task;
    private SceneCondition condition;
    /**
     * Index-aligned with the lefts labels, so one leftPicker index means the same operator when
     * preselecting in initData and when building the rule in next.
     */
    private String[] symbols = new String[]{"<", "==", ">"};
    /**
     * Taken from the intent; it decides whether next builds a SceneCondition or a SceneTask, and
     * whether value points show the operator picker.
     */
    private boolean isCondition;
    // <、=、>以及其String数组
    private String[] lefts;
    // 数字String数组
    private String[] numbers;

    // DP点的值
    private String value;
    // Condition的等式左边的值
    private String leftValue;
    // 可选的值列表
    private List<ValueBean> list = new ArrayList<>();
    // 单位
    private String unit="";
    private DeviceBean deviceBean;
    // 缩放因子，匹配控制指令
    private int  zoom=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function_set);

        // initViews must run first, because initData writes to tvTitle and the pickers and calls
        // notifyDataSetChanged on the adapter created there.
        initViews();

        initData();
    }

    private void initViews() {
        tvTitle = findViewById(R.id.tv_function_name);
        listView = findViewById(R.id.function_value_list);
        pickerLayout = findViewById(R.id.function_value_picker_layout);
        numberPicker = findViewById(R.id.function_value_picker_right);
        leftPicker = findViewById(R.id.function_value_picker_left);

        // The adapter is given this same list instance, and initData fills it in place, so the
        // list field must never be reassigned.
        adapter = new ValueListAdapter(this, list);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Keeps the list single-choice: the tapped row becomes checked and every other row
                // is cleared. next depends on this when it scans for the checked row.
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
    }

    private void initData() {
        // Three routes follow from these extras. A condition means a saved condition is being
        // edited; a task with no condition means a saved task is being edited; neither means a
        // fresh pick.
        task = (SceneTask) getIntent().getSerializableExtra("sceneTask");
        isCondition = getIntent().getBooleanExtra("isCondition", false);
        condition = (SceneCondition) getIntent().getSerializableExtra("condition");
        // 这个是从添加联动的选择条件/任务界面进入的
        if (condition == null) {
            // task=null表明是从if界面进入
            if (task == null) {
                // On a fresh pick the device and schema come straight from the extras and value
                // stays null, so nothing is preselected.
                devId = getIntent().getStringExtra("devId");
                deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
                schemaBean = (SchemaBean) getIntent().getSerializableExtra("schemaBean");

                // 设置功能名称
                tvTitle.setText(((Map) ((Map) WifiActivity.getSceneMap().get(deviceBean.getProductId())).get(schemaBean.getId())).get("name").toString());
            } else {
                // The key returned by Utils.getFirstKey on the executor property is used as the
                // schema id, and the matching value becomes the saved value. The + "" turns a
                // Boolean into "true" or "false" for the bool matching below.
                devId = task.getEntityId();
                deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
                schemaBean = deviceBean.getSchemaMap().get(Utils.getFirstKey(task.getExecutorProperty()));
                value = Utils.getFirstValue(task.getExecutorProperty()) + "";

                tvTitle.setText(((Map) ((Map) WifiActivity.getSceneMap().get(deviceBean.getProductId())).get(schemaBean.getId())).get("name").toString());
            }
        } else {
            // entitySubIds is used as the schema id. The first expression is read as a
            // three-element list: index 1 is the operator, later matched against symbols, and
            // index 2 is the saved operand. The two branches below read the same positions and
            // differ only in the list type.
            devId = condition.getEntityId();
            deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
            schemaBean = deviceBean.getSchemaMap().get(condition.getEntitySubIds());
            tvTitle.setText(((Map) ((Map) WifiActivity.getSceneMap().get(deviceBean.getProductId())).get(schemaBean.getId())).get("name").toString());

            // 设置ListView是否被选中
            List<Object> exprList = condition.getExpr();
            // 表达式可能是ArrayList也可能是JSONArray
            if (exprList.get(0) instanceof ArrayList) {
                ArrayList expr = (ArrayList) exprList.get(0);
                value = expr.get(2) + "";
                leftValue = expr.get(1) + "";

            } else {
                JSONArray expr2 = (JSONArray) exprList.get(0);
                value = expr2.get(2) + "";
                leftValue = expr2.get(1) + "";
            }


        }

        // Bool points always get two rows, with row 0 standing for true and row 1 for false; next
        // maps them back by index. A saved "true" checks row 0 and a saved "false" checks row 1.
        // Any other non-null saved value adds no rows at all.
        if (TextUtils.equals(schemaBean.getSchemaType(), "bool")) {
            listView.setVisibility(View.VISIBLE);
            pickerLayout.setVisibility(View.GONE);


            if (value != null) {
                if(value.equals("true")){
                    // For the two product and schema id pairs tested here, the rows are labelled
                    // "f" and "c" instead of "on" and "off". Row 0 still means true.
                    if (deviceBean.getProductId().equals("uhfbevmti9jwoymb")&&schemaBean.getId().equals("101") ||
                            deviceBean.getProductId().equals("s6xz314im2e1glep") && schemaBean.getId().equals("110"))
                    {
                        list.add(new ValueBean("f", true));
                        list.add(new ValueBean("c", false));
                    }else
                    {
                        list.add(new ValueBean("on", true));
                        list.add(new ValueBean("off", false));
                    }

                }else if(value.equals("false")){
                    if (deviceBean.getProductId().equals("uhfbevmti9jwoymb")&&schemaBean.getId().equals("101") ||
                            deviceBean.getProductId().equals("s6xz314im2e1glep") && schemaBean.getId().equals("110"))
                    {
                        list.add(new ValueBean("f", false));
                        list.add(new ValueBean("c", true));
                    }else
                    {
                        list.add(new ValueBean("on", false));
                        list.add(new ValueBean("off", true));
                    }

                }
            } else {
                // With no saved value both rows start unchecked, so next returns nothing until the
                // user taps a row.
                if (deviceBean.getProductId().equals("uhfbevmti9jwoymb")&&schemaBean.getId().equals("101") ||
                        deviceBean.getProductId().equals("s6xz314im2e1glep") && schemaBean.getId().equals("110"))
                {
                    list.add(new ValueBean("f", false));
                    list.add(new ValueBean("c", false));
                }else
                {
                    list.add(new ValueBean("on", false));
                    list.add(new ValueBean("off", false));
                }
            }
            adapter.notifyDataSetChanged();
        } else if (TextUtils.equals(schemaBean.getSchemaType(), "enum")) {
            listView.setVisibility(View.VISIBLE);
            pickerLayout.setVisibility(View.GONE);

            // Rows follow the order of the schema's enum range. Only the entry equal to the saved
            // value is checked; with no match, every row starts unchecked.
            EnumSchemaBean schema = SchemaMapper.toEnumSchema(schemaBean.getProperty());
            List<String> enums = new ArrayList<>(schema.getRange());
            for (int i = 0; i < enums.size(); i++) {
                if (value != null) {
                    if (value.equals(enums.get(i))) {
                        list.add(new ValueBean(enums.get(i), true));
                    } else {
                        list.add(new ValueBean(enums.get(i), false));
                    }
                } else {
                    list.add(new ValueBean(enums.get(i), false));
                }
            }
            adapter.notifyDataSetChanged();
        } else if (TextUtils.equals(schemaBean.getSchemaType(), "value")) {
            listView.setVisibility(View.GONE);
            pickerLayout.setVisibility(View.VISIBLE);

            // 判断是否为条件
            if (isCondition) {
                // These labels line up with symbols. The picker defaults to index 0 ("<"), and a
                // saved operator that is not found in symbols leaves it there.
                lefts = new String[]{getString(R.string.scene_temp_below), getString(R.string.scene_temp_equal), getString(R.string.scene_temp_above)};
                leftPicker.setVisibility(View.VISIBLE);
                // 设置PickerView特性
                leftPicker.setDisplayedValues(lefts);
                leftPicker.setMinValue(0);
                leftPicker.setMaxValue(lefts.length - 1);
                leftPicker.setValue(0);
                if (leftValue != null) {
                    for (int i = 0; i < symbols.length; i++) {
                        if (leftValue.equals(symbols[i])) {
                            leftPicker.setValue(i);
                            break;
                        }
                    }
                }
                // Both calls restyle the divider through reflection on NumberPicker's private
                // fields.
                setDividerColor(leftPicker);
                setNumberPickerDivider(leftPicker);
            } else {
                leftPicker.setVisibility(View.GONE);
            }
            // The scene map entry must hold min, max and zoom as Integer values, since the casts
            // unbox them to int.
            int min = (int) ((Map) ((Map)(WifiActivity.getSceneMap().get(deviceBean.getProductId()))).get(schemaBean.getId())).get("min");
            int max = (int) ((Map) ((Map)(WifiActivity.getSceneMap().get(deviceBean.getProductId()))).get(schemaBean.getId())).get("max");
            // A step of 1 gives one picker entry per integer, (max - min) + 1 in all; for example,
            // min 0 and max 40 give 41 entries.
            int step = 1;
            zoom=(int) ((Map) ((Map)(WifiActivity.getSceneMap().get(deviceBean.getProductId()))).get(schemaBean.getId())).get("zoom");

            if (((Map) ((Map)(WifiActivity.getSceneMap().get(deviceBean.getProductId()))).get(schemaBean.getId())).get("unit")!=null)
                unit=((Map) ((Map)(WifiActivity.getSceneMap().get(deviceBean.getProductId()))).get(schemaBean.getId())).get("unit").toString();
            // 得到右边值集合String数组
            numbers = new String[(max - min) / step + 1];
            // 切换温度单位后
            String[] loginNumbers = new String[(max - min) / step + 1];
            // A user temperature unit of 1 means Celsius; anything else is treated as Fahrenheit.
            String current_unit;
            if (TuyaHomeSdk.getUserInstance().getUser().getTempUnit() == 1) {
                current_unit = "℃";
            } else {
                current_unit = "℉";
            }
            // numbers keeps the raw values with the configured unit, and next parses it.
            // loginNumbers is only for display and is converted when the configured unit differs
            // from the user's unit. Example: configured "℃" and user "℉" turn 25 into 25 * 1.8 +
            // 32 = "77.0℉"; configured "℉" and user "℃" turn 77 into (77 - 32) / 1.8 = "25.0℃".
            DecimalFormat mDecimalFormat = new DecimalFormat("##0.0");
            for (int i = 0; i < loginNumbers.length; i++) {
                // This local value shadows the field only inside the loop; the null check after
                // the loop reads the saved field value again.
                int value = (i * step) + min;
                numbers[i] = value + unit;
                if (TextUtils.isEmpty(unit) || unit.equals(current_unit)) {
                    loginNumbers[i] = value + unit;
                } else {
                    if (current_unit.equals("℃")) {
                        double dDegree = value - 32;
                        loginNumbers[i] = mDecimalFormat.format(dDegree / 1.8) + current_unit;
                    } else {
                        double dDegree = value;
                        loginNumbers[i] = mDecimalFormat.format(dDegree * 1.8 + 32) + current_unit;
                    }
                }
            }
            // 设置PickerView特性
            numberPicker.setDisplayedValues(loginNumbers);
            // Picker index i lines up with both numbers[i] and loginNumbers[i]; next uses it to
            // index numbers.
            numberPicker.setMinValue(0);
            numberPicker.setMaxValue(loginNumbers.length - 1);
            numberPicker.setValue(0);
            if (value != null) {
                // The saved raw value is scaled down by zoom before matching, e.g. "250" with zoom
                // 10 becomes "25", and integer division drops any remainder. When there is a unit,
                // the unit is split off each entry before comparing; otherwise the whole entry is
                // compared. If no entry matches, the picker stays at index 0.
                String value_zoom=String.valueOf(Integer.valueOf(value)/zoom);
                for (int i = 0; i < numbers.length; i++) {
                    if (TextUtils.isEmpty(unit)) {
                        if (value_zoom.equals(numbers[i])) {
                            numberPicker.setValue(i);
                            break;
                        }
                    } else {
                        String valueStr = numbers[i].split(unit)[0];
                        if (value_zoom.equals(valueStr)) {
                            numberPicker.setValue(i);
                            break;
                        }
                    }
                }
            }
            // Blocking descendant focus keeps the picker's inner text field from taking focus, so
            // values are chosen by scrolling only.
            numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            setDividerColor(numberPicker);
            setNumberPickerDivider(numberPicker);
        }

    }

    /**
     * No result is set, so the caller receives the default cancelled result.
     */
    public void goBack(View view) {
        finish();
    }

    /**
     * Rebuilds the user's choice from the widget state and returns it as a condition or task. The
     * activity finishes whether or not anything was selected.
     */
    public void next(View view) {
        if (isCondition) {
            // 条件
            List conditions = new ArrayList<>();
            SceneCondition condition = null;
            if (TextUtils.equals(schemaBean.getSchemaType(), "value")) {
                // 得到左边的字符串
                String leftStr;
                // Maps the picker index back to its operator in the same order as symbols and
                // lefts.
                if (leftPicker.getValue() == 0) {
                    leftStr = "<";
                } else if (leftPicker.getValue() == 1) {
                    leftStr = "==";
                } else {
                    leftStr = ">";
                }

                ValueRule valueRule;
                // 如果没有单位
                if (TextUtils.isEmpty(unit)) {
                    // The entry is parsed back and scaled up by zoom; for example, "25" with zoom
                    // 10 gives 250. With a unit, "25℃".split("℃") gives ["25"] first.
                    valueRule = ValueRule.newInstance("dp" + schemaBean.getId(), leftStr, Integer.valueOf(numbers[numberPicker.getValue()])*zoom);
                } else {
                    // 有单位，需要分割出value
                    String[] split = numbers[numberPicker.getValue()].split(unit);
                    valueRule = ValueRule.newInstance("dp" + schemaBean.getId(), leftStr, Integer.valueOf(split[0])*zoom);
                }
                conditions.add(valueRule);
                condition = SceneCondition.createDevCondition(deviceBean, schemaBean.getId(), conditions);
                // The display text uses the raw entry from numbers with its configured unit, not
                // the converted label the user saw.
                if (leftPicker.getValue() == 0) {
                    condition.setExprDisplay(((Map) ((Map) WifiActivity.getSceneMap().get(deviceBean.getProductId())).get(schemaBean.getId())).get("name").toString() + " : " + getString(R.string.scene_temp_below) + " " + numbers[numberPicker.getValue()]);
                } else if (leftPicker.getValue() == 1) {
                    condition.setExprDisplay(((Map) ((Map) WifiActivity.getSceneMap().get(deviceBean.getProductId())).get(schemaBean.getId())).get("name").toString() + " : " + getString(R.string.scene_temp_equal) + " " + numbers[numberPicker.getValue()]);
                } else {
                    condition.setExprDisplay(((Map) ((Map) WifiActivity.getSceneMap().get(deviceBean.getProductId())).get(schemaBean.getId())).get("name").toString() + " : " + getString(R.string.scene_temp_above) + " " + numbers[numberPicker.getValue()]);
                }
            } else if (TextUtils.equals(schemaBean.getSchemaType(), "enum")) {
                // Only the checked row adds a rule, and the click listener leaves at most one row
                // checked.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).isCheck()) {
                        EnumRule enumRule = EnumRule.newInstance("dp" + schemaBean.getId(), list.get(i).getName());
                        conditions.add(enumRule);
                        condition = SceneCondition.createDevCondition(deviceBean, schemaBean.getId(), conditions);
                        condition.setExprDisplay(((Map) ((Map) WifiActivity.getSceneMap().get(deviceBean.getProductId())).get(schemaBean.getId())).get("name").toString() + " : " + list.get(i).getName());
                    }
                }
            } else if (TextUtils.equals(schemaBean.getSchemaType(), "bool")) {
                // Row 0 becomes a true rule with the power-on label, and any other checked row
                // becomes a false rule with the power-off label.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).isCheck()) {
                        if (i == 0) {
                            BoolRule boolRule = BoolRule.newInstance("dp" + schemaBean.getId(), true);
                            conditions.add(boolRule);
                            condition = SceneCondition.createDevCondition(deviceBean, schemaBean.getId(), conditions);
                            condition.setExprDisplay(((Map) ((Map) WifiActivity.getSceneMap().get(deviceBean.getProductId())).get(schemaBean.getId())).get("name").toString() + " : " + getString(R.string.c929_power_on));
                        } else {
                            BoolRule boolRule = BoolRule.newInstance("dp" + schemaBean.getId(), false);
                            conditions.add(boolRule);
                            condition = SceneCondition.createDevCondition(deviceBean, schemaBean.getId(), conditions);
                            condition.setExprDisplay(((Map) ((Map) WifiActivity.getSceneMap().get(deviceBean.getProductId())).get(schemaBean.getId())).get("name").toString() + " : " + getString(R.string.c929_power_off));
                        }
                    }
                }
            }
            if (conditions.size() != 0) {
                // Every returned condition gets the same fixed icon URL.
                condition.setIconUrl("https://images.tuyacn.com/smart/rule/env/_new.png");
                Intent intent = new Intent();
                intent.putExtra("condition", condition);
                setResult(RESULT_OK, intent);
            }
        } else {
            // The task maps the bare schema id, without the "dp" prefix used in rules, to the new
            // value. Numbers are stored as Long here, while the condition rules use Integer.
            HashMap<String, Object> newDps = new HashMap<>();
            if (TextUtils.equals(schemaBean.getSchemaType(), "value")) {
                if (TextUtils.isEmpty(unit)) {
                    // Parsing and zoom scaling work as in the condition branch; for example, "25℃"
                    // with zoom 10 is stored as 250.
                    newDps.put(schemaBean.getId(), Long.valueOf(numbers[numberPicker.getValue()])*zoom);
                } else {
                    // 有单位，需要分割出value
                    String[] split = numbers[numberPicker.getValue()].split(unit);
                    newDps.put(schemaBean.getId(), Long.valueOf(split[0])*zoom);
                }
            } else {
                // For bool points the checked row index becomes true or false; for enum points the
                // row name is stored as the value.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).isCheck()) {
                        if (TextUtils.equals(schemaBean.getSchemaType(), "bool")) {
                            if (i == 0) {
                                newDps.put(schemaBean.getId(), true);
                            } else {
                                newDps.put(schemaBean.getId(), false);
                            }
                        } else {
                            newDps.put(schemaBean.getId(), list.get(i).getName());
                        }
                    }
                }
            }
            // An empty map means no row was checked, so the caller gets the cancelled result.
            if (newDps.size() != 0) {
                SceneTask sceneTask = SceneTask.createDpTask(devId, newDps);
                Intent intent = new Intent();
                intent.putExtra("sceneTask", sceneTask);

                setResult(RESULT_OK, intent);
            }
        }
        finish();
    }

    /**
     * Replaces NumberPicker's private selection divider drawable with a solid color. If the field
     * is missing or not writable, the exception is printed and the default divider stays.
     */
    private void setDividerColor(NumberPicker picker) {
        try {
            Field pf = NumberPicker.class.getDeclaredField("mSelectionDivider");
            pf.setAccessible(true);
            pf.set(picker, new ColorDrawable(getResources().getColor(R.color.grayWordColor1)));
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans NumberPicker's declared fields for the divider height and sets it to 1. If the field
     * is not found, the loop ends without any change.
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
