/*
 * Lets the user pick the value of one device data point, for either a scene action or a scene
 * condition, and returns the result to the calling screen. initData works out which data point to
 * show. For a new action the intent supplies it; for an existing task or condition it fetches the
 * device's operation list and matches the stored dp id. setData then fills either the
 * single-choice list (bool and enum points) or the number pickers (value points) and preselects
 * the stored value. next reads the same shared list, numbers, zoom and unit back, builds a
 * SceneCondition or SceneTask and returns it under the same extra key it was read from.
 */
package com.valbenia.smartpro.scene.activity;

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
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.home.wifi.activity.WifiActivity;
import com.valbenia.smartpro.scene.adapter.ValueListAdapter;
import com.valbenia.smartpro.scene.bean.ValueBean;
import com.valbenia.smartpro.scene.utils.Utils;
import com.valbenia.smartpro.scene.view.SceneNumberPicker;
import com.tuya.smart.android.device.bean.ValueSchemaBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.scene.SceneCondition;
import com.tuya.smart.home.sdk.bean.scene.SceneTask;
import com.tuya.smart.home.sdk.bean.scene.condition.rule.BoolRule;
import com.tuya.smart.home.sdk.bean.scene.condition.rule.EnumRule;
import com.tuya.smart.home.sdk.bean.scene.condition.rule.ValueRule;
import com.tuya.smart.home.sdk.bean.scene.dev.TaskListBean;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FunctionSetActivity extends BaseActivity
{

    /**
     * The data point being edited. It stays null until resolved, which for an existing task or
     * condition happens only when the asynchronous fetch finds a match.
     */
    private TaskListBean taskListBean;
    private ListView listView;
    private ValueListAdapter adapter;
    /**
     * Rows of the single-choice list. The adapter holds this same instance, so it is cleared and
     * refilled in place, never replaced.
     */
    private List<ValueBean> list = new ArrayList<>();
    private TextView tvTitle;
    private LinearLayout pickerLayout;
    private SceneNumberPicker numberPicker;
    private SceneNumberPicker leftPicker;
    /**
     * Stored value of the data point being edited, as text. It is null when creating a new action,
     * so nothing is preselected.
     */
    private String value;
    /**
     * Operator of an edited condition, expected to match one of the entries of symbols.
     */
    private String leftValue;
    /**
     * Picker entries as number plus unit, without the converted temperature. They are parsed back
     * into the saved value, so they must keep that format.
     */
    private String[] numbers;
    /**
     * Operators in the same order as the labels of the left picker, so a picker index maps
     * straight to an operator.
     */
    private String[] symbols = {"<", "==", ">"};
    private String[] lefts;
    private String devId;
    private String unit = "";
    /**
     * Factor between the shown number and the raw device value: shown = raw / zoom, saved = shown
     * * zoom.
     */
    private int zoom = 1;
    private SceneCondition condition;
    private SceneTask task;
    /**
     * True when the caller wants a condition back rather than an action. It decides what next
     * builds and whether the operator picker shows.
     */
    private boolean isCondition;
    private DeviceBean deviceBean;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function_set);
        initViews();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Data is reloaded on each resume, not just on creation, so setData may run several times.
        initData();
    }

    private void initViews()
    {
        tvTitle = findViewById(R.id.tv_function_name);
        listView = findViewById(R.id.function_value_list);
        pickerLayout = findViewById(R.id.function_value_picker_layout);
        numberPicker = findViewById(R.id.function_value_picker_right);
        leftPicker = findViewById(R.id.function_value_picker_left);
        adapter = new ValueListAdapter(this, list);
        listView.setAdapter(adapter);
        // Single choice: a tap checks the tapped row and unchecks every other row.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                for (int i = 0; i < list.size(); i++)
                {
                    if (i == position)
                    {
                        list.get(i).setCheck(true);
                    } else
                    {
                        list.get(i).setCheck(false);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void initData()
    {
        // Three cases: a condition to edit, an existing task to edit, or a new action where the
        // caller already passes the data point.
        task = (SceneTask) getIntent().getSerializableExtra("sceneTask");
        isCondition = getIntent().getBooleanExtra("isCondition", false);
        condition = (SceneCondition) getIntent().getSerializableExtra("condition");
        if (condition == null)
        {
            if (task == null)
            {
                devId = getIntent().getStringExtra("devId");
                deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
                taskListBean = (TaskListBean) getIntent().getSerializableExtra("taskListBean");
                setData();
            } else
            {
                devId = task.getEntityId();
                deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
                // The stored value is the first entry of the executor property map; its first key
                // is the dp id matched below.
                value = "" + Utils.getFirstValue(task.getExecutorProperty());
                // The list is fetched asynchronously, so setData runs later on the callback, and
                // only if a returned point's dp id equals the task's first key.
                TuyaHomeSdk.getSceneManagerInstance().getDeviceTaskOperationList(devId, new ITuyaResultCallback<List<TaskListBean>>()
                {
                    @Override
                    public void onSuccess(List<TaskListBean> result)
                    {
                        for (int i = 0; i < result.size(); i++)
                        {
                            if (Utils.getFirstKey(task.getExecutorProperty()).equals("" + result.get(i).getDpId()))
                            {
                                taskListBean = result.get(i);
                                setData();
                                break;
                            }
                        }
                    }

                    // On failure setData does not run and the message is shown; next() returns a
                    // result only if taskListBean was already set.
                    @Override
                    public void onError(String errorCode, String errorMessage)
                    {
                        Toast.makeText(FunctionSetActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else
        {
            devId = condition.getEntityId();
            deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
            List<Object> expr = condition.getExpr();

            // The first expression is a [dp key, operator, value] triple. It may arrive as a plain
            // ArrayList or as a fastjson JSONArray, so both are read the same way; this local list
            // shadows the field.
            if (expr.get(0) instanceof ArrayList)
            {
                ArrayList<Object> list = (ArrayList<Object>) expr.get(0);
                value = "" + list.get(2);
                leftValue = "" + list.get(1);
            } else
            {
                JSONArray array = (JSONArray) expr.get(0);
                value = "" + array.get(2);
                leftValue = "" + array.get(1);
            }

            TuyaHomeSdk.getSceneManagerInstance().getDeviceConditionOperationList(devId, new ITuyaResultCallback<List<TaskListBean>>()
            {
                @Override
                public void onSuccess(List<TaskListBean> result)
                {
                    for (int i = 0; i < result.size(); i++)
                    {
                        // The condition's entity sub ids are compared with the dp id in string
                        // form.
                        if (condition.getEntitySubIds().equals("" + result.get(i).getDpId()))
                        {
                            taskListBean = result.get(i);
                            setData();
                            break;
                        }
                    }
                }

                @Override
                public void onError(String errorCode, String errorMessage)
                {
                    Toast.makeText(FunctionSetActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    private void setData()
    {
        tvTitle.setText(taskListBean.getName());
        // setData runs again on every resume, so drop the entries of the previous run
        list.clear();
        if (TextUtils.equals(taskListBean.getType(), "bool"))
        {
            listView.setVisibility(View.VISIBLE);
            pickerLayout.setVisibility(View.GONE);
            // Rows go true first, then false; next relies on row 0 meaning true.
            LinkedHashMap<Object, String> tasks = taskListBean.getTasks();
            if (value != null)
            {
                // Boolean.valueOf is true only for "true" in any case, so any other stored text
                // checks the false row.
                if (Boolean.valueOf(value))
                {
                    list.add(new ValueBean(tasks.get(true), true));
                    list.add(new ValueBean(tasks.get(false), false));
                } else
                {
                    list.add(new ValueBean(tasks.get(true), false));
                    list.add(new ValueBean(tasks.get(false), true));
                }
            } else
            {
                list.add(new ValueBean(tasks.get(true), false));
                list.add(new ValueBean(tasks.get(false), false));
            }
            adapter.notifyDataSetChanged();

        } else if (TextUtils.equals(taskListBean.getType(), "enum"))
        {
            listView.setVisibility(View.VISIBLE);
            pickerLayout.setVisibility(View.GONE);

            LinkedHashMap<Object, String> tasks = taskListBean.getTasks();
            Set<Map.Entry<Object, String>> entries = tasks.entrySet();
            // Rows follow the LinkedHashMap's iteration order, which next reuses to map a row
            // index back to its key.
            for (Map.Entry<Object, String> entry : entries)
            {
                if (value != null)
                {
                    // The stored string is compared with the map key itself, so a row is
                    // preselected only when the key equals that string.
                    if (value.equals(entry.getKey()))
                    {
                        list.add(new ValueBean(entry.getValue(), true));
                    } else
                    {
                        list.add(new ValueBean(entry.getValue(), false));
                    }
                } else
                {
                    list.add(new ValueBean(entry.getValue(), false));
                }
            }
            adapter.notifyDataSetChanged();


        } else if (TextUtils.equals(taskListBean.getType(), "value"))
        {
            listView.setVisibility(View.GONE);
            pickerLayout.setVisibility(View.VISIBLE);

            if (isCondition)
            {
                lefts = new String[]{getString(R.string.scene_temp_below), getString(R.string.scene_temp_equal),
                        getString(R.string.scene_temp_above),};
                leftPicker.setVisibility(View.VISIBLE);
                leftPicker.setDisplayedValues(lefts);
                leftPicker.setMinValue(0);
                leftPicker.setMaxValue(lefts.length - 1);
                // Default to the first operator; an edited condition then moves to its stored one.
                leftPicker.setValue(0);
                if (leftValue != null)
                {
                    for (int i = 0; i < symbols.length; i++)
                    {
                        if (leftValue.equals(symbols[i]))
                        {
                            leftPicker.setValue(i);
                            break;
                        }
                    }
                }
                setDividerColor(leftPicker);
                setNumberPickerDivider(leftPicker);
            } else
            {
                leftPicker.setVisibility(View.GONE);
            }


            ValueSchemaBean bean = taskListBean.getValueSchemaBean();
            // The scale is a power of ten: scale 1 gives zoom 10, so a raw range 0..1000 becomes
            // 0..100 shown. Integer division drops any remainder.
            zoom = (int) Math.pow(10, bean.getScale());
            int min = bean.getMin() / zoom;
            int max = bean.getMax() / zoom;
            unit = bean.getUnit();

            //如果配置文件中默认配置里面有该设备的数据，则用配置文件中的
            if (WifiActivity.getSceneMap().containsKey(deviceBean.getProductId()))
            {
                // A per-product map, keyed by dp id as text, replaces min, max and zoom with the
                // configured ones. These values are cast to Integer.
                Map map = (Map) WifiActivity.getSceneMap().get(deviceBean.getProductId());
                if (map.containsKey(taskListBean.getDpId() + ""))
                {
                    min = (Integer) ((Map) map.get(taskListBean.getDpId() + "")).get("min");
                    max = (Integer) ((Map) map.get(taskListBean.getDpId() + "")).get("max");
                    zoom = (Integer) ((Map) map.get(taskListBean.getDpId() + "")).get("zoom");
                }
            }
            // A zoom of 0 would make the division of the stored value below fail, so it falls back
            // to 1.
            if (zoom == 0)
            {
                zoom = 1;
            }
            // One entry per whole step from min to max inclusive: min 16, max 30 gives 15 entries.
            int size = (max - min) / 1 + 1;
            numbers = new String[size];
            String[] displayedNumbers = new String[size];
            for (int i = 0; i < size; i++)
            {
                int number = min + 1 * i;
                numbers[i] = number + unit;
                if (!TextUtils.isEmpty(unit))
                {
                    // Celsius entries also show Fahrenheit rounded to one decimal: 25 gives
                    // 25℃(77.0℉).
                    if (unit.equals("℃"))
                    {
                        double fTemp = 1.8 * number + 32;

                        BigDecimal b = new BigDecimal(fTemp);
                        double f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                        displayedNumbers[i] = number + unit + "(" + f1 + "℉)";
                    } else if (unit.equals("℉"))
                    {
                        // Fahrenheit entries show Celsius: 77 gives (77 - 32) / 1.8 = 25.0, shown
                        // as 77℉(25.0℃).
                        double cTemp = (number - 32) / 1.8;

                        BigDecimal b = new BigDecimal(cTemp);
                        double f1 = b.setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
                        displayedNumbers[i] = number + unit + "(" + f1 + "℃)";
                    } else
                    {
                        displayedNumbers[i] = number + unit;
                    }
                } else
                {
                    displayedNumbers[i] = number + "";
                }
            }
            numberPicker.setDisplayedValues(displayedNumbers);
            numberPicker.setMinValue(0);
            numberPicker.setMaxValue(displayedNumbers.length - 1);
            // Start at the first entry; a stored value then moves the picker to its own entry.
            numberPicker.setValue(0);
            if (value != null)
            {
                // The raw stored value is scaled down the same way: raw 250 with zoom 10 gives 25,
                // compared with the number part of each entry. A value outside the range leaves
                // the picker on the first entry.
                String allValue = "" + Integer.valueOf(value) / zoom;
                for (int i = 0; i < numbers.length; i++)
                {
                    if (TextUtils.isEmpty(unit))
                    {
                        if (allValue.equals(numbers[i]))
                        {
                            numberPicker.setValue(i);
                            break;
                        }
                    } else
                    {
                        if (allValue.equals(numbers[i].split(unit)[0]))
                        {
                            numberPicker.setValue(i);
                            break;
                        }
                    }
                }
            }
            // Keeps the picker's text field from taking focus, so entries are chosen by scrolling
            // rather than typed.
            numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            setDividerColor(numberPicker);
            setNumberPickerDivider(numberPicker);
        }

    }


    public void goBack(View view)
    {
        finish();
    }

    public void next(View view)
    {
        // Without a resolved data point nothing is returned and the screen just closes with no
        // result set.
        if (taskListBean != null)
        {
            if (isCondition)
            {
                List ruleList = new ArrayList<>();
                SceneCondition cond = null;
                if (TextUtils.equals(taskListBean.getType(), "value"))
                {
                    String symbol = null;
                    // Picker index maps to the operator in the same order as symbols: 0 is below,
                    // 1 equal, 2 above.
                    if (leftPicker.getValue() == 0)
                    {
                        symbol = "<";
                    } else if (leftPicker.getValue() == 1)
                    {
                        symbol = "==";
                    } else
                    {
                        symbol = ">";
                    }
                    ValueRule valueRule;
                    if (TextUtils.isEmpty(unit))
                    {
                        // The saved threshold is the picked number times zoom: 25 with zoom 10
                        // gives 250, under the key dp plus the dp id.
                        valueRule = ValueRule.newInstance("dp" + taskListBean.getDpId(), symbol, Integer.valueOf(numbers[numberPicker.getValue()]) * zoom);
                    } else
                    {
                        valueRule = ValueRule.newInstance("dp" + taskListBean.getDpId(), symbol, Integer.valueOf(numbers[numberPicker.getValue()].split(unit)[0]) * zoom);
                    }
                    ruleList.add(valueRule);
                    cond = SceneCondition.createDevCondition(deviceBean, taskListBean.getDpId() + "", ruleList);
                    String name = taskListBean.getName();
                    if (leftPicker.getValue() == 0)
                    {
                        cond.setExprDisplay(name + " : " + getString(R.string.scene_temp_below) + " " + numbers[numberPicker.getValue()]);
                    } else if (leftPicker.getValue() == 1)
                    {
                        cond.setExprDisplay(name + " : " + getString(R.string.scene_temp_equal) + " " + numbers[numberPicker.getValue()]);
                    } else
                    {
                        cond.setExprDisplay(name + " : " + getString(R.string.scene_temp_above) + " " + numbers[numberPicker.getValue()]);
                    }
                } else if (TextUtils.equals(taskListBean.getType(), "enum"))
                {
                    String name = taskListBean.getName();
                    // Row i and key i line up because both come from iterating the same
                    // LinkedHashMap.
                    List<Object> keySet = new ArrayList<>(taskListBean.getTasks().keySet());
                    for (int i = 0; i < list.size(); i++)
                    {
                        if (list.get(i).isCheck())
                        {
                            ruleList.add(EnumRule.newInstance("dp" + taskListBean.getDpId(), keySet.get(i) + ""));
                            cond = SceneCondition.createDevCondition(deviceBean, taskListBean.getDpId() + "",
                                    ruleList);
                            cond.setExprDisplay(name + " : " + list.get(i).getName());
                        }
                    }
                } else if (TextUtils.equals(taskListBean.getType(), "bool"))
                {
                    String name = taskListBean.getName();
                    for (int i = 0; i < list.size(); i++)
                    {
                        if (list.get(i).isCheck())
                        {
                            // the first entry is the "true" option
                            ruleList.add(BoolRule.newInstance("dp" + taskListBean.getDpId(), i == 0));
                            cond = SceneCondition.createDevCondition(deviceBean, taskListBean.getDpId() + "", ruleList);
                            cond.setExprDisplay(name + " : " + list.get(i).getName());
                        }
                    }
                }
                // A rule is added only for a value point or a checked row, and cond is set
                // whenever one is. Otherwise the caller gets the default canceled result.
                if (ruleList.size() != 0)
                {
                    cond.setIconUrl("https://images.tuyacn.com/smart/rule/env/_new.png");
                    Intent intent = new Intent();
                    intent.putExtra("condition", cond);
                    setResult(RESULT_OK, intent);
                }
            } else
            {
                // The display list is the point name followed by the chosen label.
                List<String> actionDisplay = new ArrayList<>();
                actionDisplay.add(taskListBean.getName());
                Map<String, Object> actionExecutor = new HashMap<>();
                if (TextUtils.equals(taskListBean.getType(), "value"))
                {
                    if (TextUtils.isEmpty(unit))
                    {
                        // The raw value to send is the picked number times zoom, as a Long.
                        actionExecutor.put(taskListBean.getDpId() + "", Long.valueOf(numbers[numberPicker.getValue()]) * zoom);
                    } else
                    {
                        actionExecutor.put(taskListBean.getDpId() + "", Long.valueOf(numbers[numberPicker.getValue()].split(unit)[0]) * zoom);
                    }
                    actionDisplay.add(numbers[numberPicker.getValue()]);
                } else
                {
                    List<Object> keySet = new ArrayList<>(taskListBean.getTasks().keySet());
                    for (int i = 0; i < list.size(); i++)
                    {
                        if (list.get(i).isCheck())
                        {
                            if (TextUtils.equals(taskListBean.getType(), "bool"))
                            {
                                if (i == 0)
                                {
                                    actionExecutor.put(taskListBean.getDpId() + "", true);
                                } else
                                {
                                    actionExecutor.put(taskListBean.getDpId() + "", false);
                                }
                            } else
                            {
                                actionExecutor.put(taskListBean.getDpId() + "", keySet.get(i));
                            }
                            actionDisplay.add(list.get(i).getName());
                        }
                    }
                }
                if (actionExecutor.size() != 0)
                {
                    // The display map uses the same dp id key as the executor map.
                    SceneTask sceneTask = SceneTask.createDpTask(devId, actionExecutor);
                    Map<String, List<String>> map = new HashMap<>();
                    map.put(taskListBean.getDpId() + "", actionDisplay);
                    sceneTask.setActionDisplayNew(map);
                    Intent intent = new Intent();
                    intent.putExtra("sceneTask", sceneTask);
                    setResult(RESULT_OK, intent);
                }
            }
        }
        // The screen closes in every case; any result set above goes back to the caller.
        finish();
    }


    /**
     * Recolors the selection divider by writing the picker's private mSelectionDivider field
     * through reflection. If that fails, the exception is printed and the picker keeps its default
     * look.
     */
    private void setDividerColor(NumberPicker picker)
    {
        try
        {
            Field mSelectionDivider = NumberPicker.class.getDeclaredField("mSelectionDivider");
            if (mSelectionDivider != null)
            {
                mSelectionDivider.setAccessible(true);
                mSelectionDivider.set(picker, new ColorDrawable(getResources().getColor(R.color.grayWordColor1)));
            }
        } catch (NoSuchFieldException e)
        {
            e.printStackTrace();
        } catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Scans the picker's declared fields for the divider height and writes it by reflection. If no
     * field has that name, the loop ends without change.
     */
    private void setNumberPickerDivider(NumberPicker np)
    {
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields)
        {
            if (pf.getName().equals("mSelectionDividerHeight"))
            {
                pf.setAccessible(true);
                try
                {
                    pf.set(np, 1);        // 我这里设置为1px，如必要，自己修改
                } catch (IllegalAccessException e)
                {
                    e.printStackTrace();
                }
                break;
            }
        }
    }
}
