/*
 * Lets the user pick a food and doneness preset for one BBQ probe, set its target temperature or
 * range, reorder or add foods, and write the result to the device through the Tuya SDK. initData
 * parses the built-in foods from defaultJson twice, adds custom foods named in presetExtra, orders
 * them by the positions stored there and selects the food and degree given by the ProbeBean extra.
 * presetBeans is the edited list and defaultBeans a parallel copy used for reset; foodPos,
 * degreePos, degreeList and mItemArray must stay in step with them. Temperatures are held in
 * Fahrenheit and converted for display when the unit is Celsius. Saving writes the probe's segment
 * of dp 106 first and only on success writes the extra string to one of dps 112 to 115, after
 * which the activity finishes; removal follows the same order.
 */
package com.valbenia.smartpro.wifi.bbq.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.base.activity.BaseActivity;
import com.valbenia.smartpro.base.base.utils.StringUtils;
import com.valbenia.smartpro.wifi.bbq.adapter.BbqDegreeAdapter;
import com.valbenia.smartpro.wifi.bbq.adapter.BbqFoodAdapter;
import com.valbenia.smartpro.wifi.bbq.bean.PresetBean;
import com.valbenia.smartpro.wifi.bbq.bean.ProbeBean;
import com.valbenia.smartpro.wifi.bbq.view.TempControlView;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Receives food and degree taps from the two adapters through their callbacks, and button taps
 * through onClick.
 */
public class BBQPresetActivity extends BaseActivity implements BbqFoodAdapter.BbqFoodCallback, BbqDegreeAdapter.BbqDegreeCallback, View.OnClickListener {

    private String devId;
    private DragListView foodRv;
    private BbqFoodAdapter foodAdapter;
    private RecyclerView degreeRv;
    private BbqDegreeAdapter degreeAdapter;
    private TextView resetText, customText, rangeText, maxText;
    private TempControlView minTempView, maxTempView;
    private LinearLayout tempModeLayout, removeLayout, setupLayout, buttomLayout;
    /**
     * Reduced in initData to "c" or "f"; the dial and dialog handlers compare it with "c" to
     * decide whether input must be converted to Fahrenheit.
     */
    private String unit;
    private ScrollView bbqScroll;
    private int number;//probe number, 1-4
    /**
     * Holds ten chars per probe, starting at (number - 1) * 10: a two-char mode ("00" none, "10"
     * single target, "11" range), then the high and the low temperature as four hex digits each,
     * in tenths of a degree.
     */
    private String preset;
    /**
     * Layout read and written by initData, setInfo and removeInfo: chars 0-5 hold the selected
     * icon id, degree index and custom flag as two hex digits each, chars 6-47 hold one two-digit
     * list position per icon id 0-20, and six 64-char name slots follow from char 48.
     */
    private String presetExtra;
    private String defaultManualName = "0000000000000000000000000000000000000000000000000000000000000000";//空的自定义名称
    /**
     * Dial bounds in the current unit, set in initData: 0-310 for Celsius, 32-590 for Fahrenheit.
     */
    private int minTemp, maxTemp;
    /**
     * foodPos indexes presetBeans and degreePos the selected food's degree list; almost every
     * handler reads presetBeans.get(foodPos).getDegreeBeans().get(degreePos), so both must point
     * at valid entries before initTempControl runs.
     */
    private int foodPos, degreePos;//food&degree checked pos
    /**
     * Parallel to presetBeans by index and parsed separately, so edits to presetBeans never reach
     * it; the reset button reads it at the same foodPos and degreePos.
     */
    private ArrayList<PresetBean> defaultBeans = new ArrayList<>();//reset用的默认数据
    private ArrayList<PresetBean> presetBeans = new ArrayList<>();//preset全量数据
    /**
     * Shared with degreeAdapter, so it is cleared and refilled in place rather than replaced.
     */
    private ArrayList<PresetBean.DegreeBean> degreeList = new ArrayList<>();//preset阶段数据
    /**
     * Shared with the drag adapter; the long in each pair is a 1-based id rebuilt whenever
     * presetBeans is rebuilt.
     */
    private ArrayList<Pair<Long, PresetBean>> mItemArray = new ArrayList<>();//拖动列表的数据
    private ITuyaDevice mDevice;
    /**
     * Eleven built-in foods with icon ids 0-10. Temperatures are Fahrenheit values; the first
     * three foods have five doneness levels, the rest one, and the last three are ranges.
     */
    public static final String defaultJson = "[{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":120,\"tempL\":120},{\"degreeCheck\":false,\"degreeName\":\"M.Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":130,\"tempL\":130},{\"degreeCheck\":false,\"degreeName\":\"Medium\",\"isCustom\":false,\"isRange\":false,\"tempH\":140,\"tempL\":140},{\"degreeCheck\":false,\"degreeName\":\"M.Well\",\"isCustom\":false,\"isRange\":false,\"tempH\":150,\"tempL\":150},{\"degreeCheck\":false,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":170,\"tempL\":170}],\"foodCheck\":true,\"foodName\":\"Beef\",\"iconId\":0},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":120,\"tempL\":120},{\"degreeCheck\":false,\"degreeName\":\"M.Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":130,\"tempL\":130},{\"degreeCheck\":false,\"degreeName\":\"Medium\",\"isCustom\":false,\"isRange\":false,\"tempH\":140,\"tempL\":140},{\"degreeCheck\":false,\"degreeName\":\"M.Well\",\"isCustom\":false,\"isRange\":false,\"tempH\":150,\"tempL\":150},{\"degreeCheck\":false,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":170,\"tempL\":170}],\"foodCheck\":false,\"foodName\":\"Veal\",\"iconId\":1},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":120,\"tempL\":120},{\"degreeCheck\":false,\"degreeName\":\"M.Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":130,\"tempL\":130},{\"degreeCheck\":false,\"degreeName\":\"Medium\",\"isCustom\":false,\"isRange\":false,\"tempH\":140,\"tempL\":140},{\"degreeCheck\":false,\"degreeName\":\"M.Well\",\"isCustom\":false,\"isRange\":false,\"tempH\":150,\"tempL\":150},{\"degreeCheck\":false,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":170,\"tempL\":170}],\"foodCheck\":false,\"foodName\":\"Lamb\",\"iconId\":2},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":145,\"tempL\":145}],\"foodCheck\":false,\"foodName\":\"Pork\",\"iconId\":3},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":165,\"tempL\":165}],\"foodCheck\":false,\"foodName\":\"Chicken\",\"iconId\":4},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":165,\"tempL\":165}],\"foodCheck\":false,\"foodName\":\"Turkey\",\"iconId\":5},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":145,\"tempL\":145}],\"foodCheck\":false,\"foodName\":\"Fish\",\"iconId\":6},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":167,\"tempL\":167}],\"foodCheck\":false,\"foodName\":\"Hamburger\",\"iconId\":7},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":true,\"tempH\":230,\"tempL\":216}],\"foodCheck\":false,\"foodName\":\"BBQ Smoke\",\"iconId\":8},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":true,\"tempH\":176,\"tempL\":126}],\"foodCheck\":false,\"foodName\":\"Hot Smoke\",\"iconId\":9},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":true,\"tempH\":86,\"tempL\":68}],\"foodCheck\":false,\"foodName\":\"Cold Smoke\",\"iconId\":10}]";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbqpreset);
        // initViews must run first, since initData scrolls the lists, toggles removeLayout and
        // notifies the adapters that initViews creates.
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the device instance created in initData.
        if (mDevice != null) {
            mDevice.onDestroy();
        }
    }

    private void initViews() {
        foodRv = findViewById(R.id.rv_bbq_food);
        foodRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // The drag adapter is given mItemArray itself, so later clear-and-refill plus
        // notifyDataSetChanged updates what it shows.
        foodAdapter = new BbqFoodAdapter(this, mItemArray, R.layout.item_bbq_food, R.id.ll_bbq_food, true, this);
        foodRv.setAdapter(foodAdapter, true);
        foodRv.setCanDragHorizontally(true);
        foodRv.setCanNotDragBelowBottomItem(true);
        degreeRv = findViewById(R.id.rv_bbq_degree);
        degreeRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // degreeAdapter keeps degreeList; foodClick and the drag listener refill that list instead
        // of handing over a new one.
        degreeAdapter = new BbqDegreeAdapter(this, degreeList, this);
        degreeRv.setAdapter(degreeAdapter);
        bbqScroll = findViewById(R.id.bbq_preset_scroll);
        resetText = findViewById(R.id.tv_bbq_temp_reset);
        customText = findViewById(R.id.tv_bbq_temp_custom);
        rangeText = findViewById(R.id.tv_bbq_temp_range);
        maxText = findViewById(R.id.tv_bbq_temp_max);
        tempModeLayout = findViewById(R.id.ll_bbq_preset_temp_mode);
        removeLayout = findViewById(R.id.ll_bbq_preset_remove);
        setupLayout = findViewById(R.id.ll_bbq_preset_setup);
        buttomLayout = findViewById(R.id.ll_bbq_preset_buttom);
        minTempView = findViewById(R.id.tcv_bbq_min);
        maxTempView = findViewById(R.id.tcv_bbq_max);
        resetText.setOnClickListener(this);
        customText.setOnClickListener(this);
        rangeText.setOnClickListener(this);
        maxText.setOnClickListener(this);
        removeLayout.setOnClickListener(this);
        setupLayout.setOnClickListener(this);
        foodRv.setDragListListener(new DragListView.DragListListener() {
            @Override
            public void onItemDragStarted(int position) {

            }

            @Override
            public void onItemDragging(int itemPosition, float x, float y) {

            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                // The drag library has already reordered mItemArray, so presetBeans is rebuilt
                // from it to match what is shown. Example: dragging the item at 0 to 2 makes the
                // old second and third items positions 0 and 1.
                presetBeans.clear();
                for (int i = 0; i < mItemArray.size(); i++) {
                    presetBeans.add(mItemArray.get(i).second);
                }
                // defaultBeans gets the same move so reset still reads the defaults of whichever
                // item sits at foodPos.
                defaultBeans.add(toPosition, defaultBeans.remove(fromPosition));
                // The selected item may have moved, so foodPos is found again by its check flag;
                // degreePos needs no change because that item's degree list is the same.
                for (int i = 0; i < presetBeans.size(); i++) {
                    if (presetBeans.get(i).isFoodCheck()) {
                        degreeList.clear();
                        degreeList.addAll(presetBeans.get(i).getDegreeBeans());
                        foodPos = i;
                        break;
                    }
                }
            }
        });
        minTempView.setOnTempViewTouchListener(new TempControlView.OnTempTouchListener() {
            @Override
            public void onDown() {
                // Stops the ScrollView from taking the gesture while the dial is dragged; onUp
                // releases it again.
                bbqScroll.requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onUp(int tempValue) {
                bbqScroll.requestDisallowInterceptTouchEvent(false);
                // Dial values arrive in the display unit but are stored in Fahrenheit; the integer
                // arithmetic truncates, e.g. 37 C gives 37 * 18 / 10 + 32 = 66 + 32 = 98.
                if (unit.equals("c")) {
                    tempValue = (tempValue * 18 / 10) + 32;
                }
                // The min dial edits the low end of a range; initTempControl then redraws both
                // dials, so the max dial is given the new low as its lower argument.
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempL(tempValue);
                initTempControl();
            }

            @Override
            public void onClick(int tempValue) {
                // Typed entry is offered only for custom degrees; otherwise a tap does nothing.
                if (!presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom()) {
                    return;
                }
                showChangeLowTempDialog();
            }
        });
        maxTempView.setOnTempViewTouchListener(new TempControlView.OnTempTouchListener() {
            @Override
            public void onDown() {
                bbqScroll.requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onUp(int tempValue) {
                bbqScroll.requestDisallowInterceptTouchEvent(false);
                if (unit.equals("c")) {
                    tempValue = (tempValue * 18 / 10) + 32;
                }
                // The max dial edits the high temperature, which is also the only target when the
                // degree is not a range.
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(tempValue);
                initTempControl();
            }

            @Override
            public void onClick(int tempValue) {
                if (!presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom()) {
                    return;
                }
                showChangeHighTempDialog();
            }
        });
    }

    /**
     * Writes the chosen food, degree and custom flag, the current list order and any custom name
     * into a copy of presetExtra and sends it to the probe's extra dp. It runs only after
     * setupPreset's write to dp 106 succeeds.
     */
    private void setInfo() {
        StringBuilder version = new StringBuilder(presetExtra);
        // Icon id as two hex digits, e.g. id 12 becomes "0c"; the degree index below is written
        // the same way.
        String iconIndex = Integer.toHexString(presetBeans.get(foodPos).getIconId());
        if (iconIndex.length() < 2) {
            iconIndex = "0" + iconIndex;
        }
        version.replace(0, 2, iconIndex);
        String degree = Integer.toHexString(degreePos);
        if (degree.length() < 2) {
            degree = "0" + degree;
        }
        version.replace(2, 4, degree);
        if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom()) {
            version.replace(4, 6, "01");
        } else {
            version.replace(4, 6, "00");
        }
        // Each item's list position goes into the slot for its icon id, at chars 6 + id * 2 and 7
        // + id * 2. Example: Chicken (id 4) at position 0 writes position 0 into chars 14-15.
        for (int i = 0; i < presetBeans.size(); i++) {
            version.replace(6 + presetBeans.get(i).getIconId() * 2, 8 + presetBeans.get(i).getIconId() * 2, StringUtils.hexToSize(Integer.toHexString(i), 2));
        }
        // Custom foods (ids 11 and up) store their encoded name, padded with '0' to 64 chars, in
        // their own slot; id 12 uses chars 112 to 175.
        if (presetBeans.get(foodPos).getIconId() > 10) {
            String food = presetBeans.get(foodPos).getFoodName();
            for (int j = 0; j < 64 - presetBeans.get(foodPos).getFoodName().length(); j++) {
                food += "0";
            }
            version.replace((presetBeans.get(foodPos).getIconId() - 11) * 64 + 48, (presetBeans.get(foodPos).getIconId() - 11) * 64 + 112, food);
        }
        HashMap<String, String> dpsMap = new HashMap<>();
        // Probes 1 to 4 map to dps 112 to 115.
        if (number == 1) {
            dpsMap.put("112", version.toString());
        } else if (number == 2) {
            dpsMap.put("113", version.toString());
        } else if (number == 3) {
            dpsMap.put("114", version.toString());
        } else if (number == 4) {
            dpsMap.put("115", version.toString());
        }
        String dps = JSON.toJSONString(dpsMap);
        // Either result ends the activity; a failure is only logged.
        mDevice.publishDps(dps, new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                Log.i("mytag", code + error);
                finish();
            }

            @Override
            public void onSuccess() {
                finish();
            }
        });
    }

    /**
     * Clears the probe's selection from presetExtra, drops the selected food's name slot if it is
     * a custom food, rewrites all position slots and sends the result to the probe's extra dp. It
     * is called from removePreset after dp 106 has been cleared.
     */
    private void removeInfo() {
        StringBuilder version = new StringBuilder(presetExtra);
        // Selected icon id, degree index and custom flag all become zero.
        version.replace(0, 6, "000000");
        if (presetBeans.get(foodPos).getIconId() > 10) {
            // Deleting the 64-char slot pulls later names down by one; inserting an empty name at
            // 368, which is 48 + 5 * 64, restores six slots. Example: removing id 12 moves the
            // name at chars 176-239 to 112-175.
            version.delete((presetBeans.get(foodPos).getIconId() - 11) * 64 + 48, (presetBeans.get(foodPos).getIconId() - 11) * 64 + 112);
            version.insert(368, defaultManualName);
            int icon = presetBeans.get(foodPos).getIconId();
            // shift the ids of the following custom items down by one
            for (int k = 0; k < presetBeans.size(); k++) {
                // Every id above the removed one moves down, also past an empty slot, so each
                // custom id keeps naming its shifted name slot.
                if (presetBeans.get(k).getIconId() > icon) {
                    presetBeans.get(k).setIconId(presetBeans.get(k).getIconId() - 1);
                }
            }
            // Only presetBeans is changed here, as the activity finishes once the publish returns.
            presetBeans.remove(foodPos);
        }
        // All 21 position slots are zeroed first so the removed id keeps no position; the loop
        // then writes the positions of the remaining items under their shifted ids.
        version.replace(6, 48, "000000000000000000000000000000000000000000");
        for (int i = 0; i < presetBeans.size(); i++) {
            version.replace(6 + presetBeans.get(i).getIconId() * 2, 8 + presetBeans.get(i).getIconId() * 2, StringUtils.hexToSize(Integer.toHexString(i), 2));
        }
        HashMap<String, String> dpsMap = new HashMap<>();
        if (number == 1) {
            dpsMap.put("112", version.toString());
        } else if (number == 2) {
            dpsMap.put("113", version.toString());
        } else if (number == 3) {
            dpsMap.put("114", version.toString());
        } else if (number == 4) {
            dpsMap.put("115", version.toString());
        }
        String dps = JSON.toJSONString(dpsMap);
        mDevice.publishDps(dps, new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                Log.i("mytag", code + error);
                finish();
            }

            @Override
            public void onSuccess() {
                finish();
            }
        });
    }

    private void initData() {
        // Reads the probe's state from the intent extras; probeBean supplies the number, preset
        // strings, unit and mode used below.
        devId = getIntent().getStringExtra("devId");
        ProbeBean probeBean = (ProbeBean) getIntent().getSerializableExtra("probeBean");
        number = probeBean.getNumber();
        mDevice = TuyaHomeSdk.newDeviceInstance(devId);
        preset = probeBean.getPreset();
        presetExtra = probeBean.getPresetExtra();
        unit = probeBean.getUnit();
        // The unit arrives as a degree sign and is reduced to "c" or "f", the form the rest of the
        // activity compares against.
        if (unit.equals("℃")) {
            unit = "c";
        } else if (unit.equals("℉")) {
            unit = "f";
        }
        // The two ranges match: 0 C is 32 F and 310 C converts to 310 * 18 / 10 + 32 = 590 F.
        if (unit.equals("c")) {
            minTemp = 0;
            maxTemp = 310;
        } else if (unit.equals("f")) {
            minTemp = 32;
            maxTemp = 590;
        }
        Gson gson = new Gson();
        // Parsed twice so defaultBeans and presetBeans hold separate objects; changing a
        // temperature in one list leaves the other unchanged.
        List<PresetBean> presetBean = gson.fromJson(defaultJson, new TypeToken<List<PresetBean>>() {
        }.getType());
        List<PresetBean> mManual = gson.fromJson(defaultJson, new TypeToken<List<PresetBean>>() {
        }.getType());
        // Six 64-char name slots from char 48; a slot equal to defaultManualName is unused. Slot i
        // becomes id 11 + i, so a name is written back to the slot it was read from even after an
        // earlier slot is left empty.
        for (int i = 0; i < 6; i++) {
            if (!presetExtra.substring(48 + i * 64, 112 + i * 64).equals(defaultManualName)) {
                presetBean.add(getDefaultCustom(presetExtra.substring(48 + i * 64, 112 + i * 64), 11 + i));//初始化自定义
                mManual.add(getDefaultCustom(presetExtra.substring(48 + i * 64, 112 + i * 64), 11 + i));//初始化自定义
            }
        }
        // The 21 two-char position slots; all zeros means no saved order, and the defaultJson
        // order followed by the custom foods is kept.
        String item = presetExtra.substring(6, 48);
        if (!item.equals("000000000000000000000000000000000000000000")) {
            List<PresetBean> list1 = new ArrayList<>();
            List<PresetBean> list2 = new ArrayList<>();
            // For each position i, the item whose slot holds i is taken, found by its id j. Ids
            // with no item are skipped, and unused slots also read as position 0. All 21
            // positions are read, as the slot of a preset whose name slot is empty may still hold
            // a position. Example: if slot 3 holds 00, Pork (id 3) is shown first.
            for (int i = 0; i < 21; i++) {
                for (int j = 0; j < 21; j++) {
                    if (Integer.valueOf(item.substring(j * 2, (j + 1) * 2), 16) == i) {
                        for (int k = 0; k < presetBean.size(); k++) {
                            if (presetBean.get(k).getIconId() == j) {
                                list1.add(presetBean.get(k));
                                list2.add(mManual.get(k));
                            }
                        }
                    }
                }
            }
            // The same reorder is applied to both lists, so index k in each still refers to the
            // same food.
            presetBean.clear();
            presetBean.addAll(list1);
            mManual.clear();
            mManual.addAll(list2);
        }
        // From here defaultBeans and presetBeans are index-aligned.
        defaultBeans.clear();
        defaultBeans.addAll(presetBean);//reset用的默认数据
        presetBeans.addAll(mManual);
        // Mode "00" selects the first item in list order; any other mode selects the item whose
        // icon id equals the probe's icon index. In both cases the degree at getDegreeIndex is
        // checked and given the probe's custom flag, and every other food and degree of that food
        // is unchecked.
        if (probeBean.getMode().equals("00")) {
            for (int i = 0; i < presetBeans.size(); i++) {
                if (i == 0) {
                    presetBeans.get(i).setFoodCheck(true);
                    for (int j = 0; j < presetBeans.get(i).getDegreeBeans().size(); j++) {
                        if (j == probeBean.getDegreeIndex()) {
                            presetBeans.get(i).getDegreeBeans().get(j).setDegreeCheck(true);
                            presetBeans.get(i).getDegreeBeans().get(j).setCustom(probeBean.isCustom());
                        } else {
                            presetBeans.get(i).getDegreeBeans().get(j).setDegreeCheck(false);
                        }
                    }
                } else {
                    presetBeans.get(i).setFoodCheck(false);
                }
            }
        } else {
            for (int i = 0; i < presetBeans.size(); i++) {
                if (presetBeans.get(i).getIconId() == probeBean.getIconIndex()) {
                    presetBeans.get(i).setFoodCheck(true);
                    for (int j = 0; j < presetBeans.get(i).getDegreeBeans().size(); j++) {
                        if (j == probeBean.getDegreeIndex()) {
                            presetBeans.get(i).getDegreeBeans().get(j).setDegreeCheck(true);
                            presetBeans.get(i).getDegreeBeans().get(j).setCustom(probeBean.isCustom());
                        } else {
                            presetBeans.get(i).getDegreeBeans().get(j).setDegreeCheck(false);
                        }
                    }
                } else {
                    presetBeans.get(i).setFoodCheck(false);
                }
            }
        }
        // foodPos and degreePos are taken from the check flags set above, and degreeList is filled
        // with the selected food's degrees for the adapter.
        for (int i = 0; i < presetBeans.size(); i++) {
            if (presetBeans.get(i).isFoodCheck()) {
                degreeList.clear();
                degreeList.addAll(presetBeans.get(i).getDegreeBeans());
                foodPos = i;
                for (int j = 0; j < degreeList.size(); j++) {
                    if (degreeList.get(j).isDegreeCheck()) {
                        degreePos = j;
                        break;
                    }
                }
                break;
            }
        }
        foodRv.getRecyclerView().smoothScrollToPosition(foodPos);
        degreeRv.smoothScrollToPosition(degreePos);
        // The probe's mode decides whether a preset is active; "00" means none, so there is
        // nothing to remove.
        if (preset.substring((number - 1) * 10, (number - 1) * 10 + 2).equals("00")) {
            removeLayout.setVisibility(View.GONE);
        } else {
            removeLayout.setVisibility(View.VISIBLE);
            // The device's saved temperatures replace the selected degree's values: four hex
            // digits in tenths, e.g. "0672" is 1650, giving 165.0. For probe 2 the mode is chars
            // 10-11, the high chars 12-15 and the low chars 16-19.
            presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempL(Integer.parseInt(preset.substring((number - 1) * 10 + 6, (number - 1) * 10 + 10), 16) / 10.0);
            presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(Integer.parseInt(preset.substring((number - 1) * 10 + 2, (number - 1) * 10 + 6), 16) / 10.0);
            // Mode "10" is a single target and "11" a range; any other mode keeps the range flag
            // from the defaults.
            if (preset.substring((number - 1) * 10, (number - 1) * 10 + 2).equals("10")) {
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setRange(false);
            } else if (preset.substring((number - 1) * 10, (number - 1) * 10 + 2).equals("11")) {
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setRange(true);
            }
        }
        // Each item gets a 1-based id in list order for the drag adapter.
        mItemArray.clear();
        for (int i = 0; i < presetBeans.size(); i++) {
            mItemArray.add(new Pair<>((long) (i + 1), presetBeans.get(i)));
        }
        foodAdapter.notifyDataSetChanged();
        degreeAdapter.notifyDataSetChanged();
        initTempControl();
    }

    /**
     * Rebuilds the mode buttons and the temperature dials from the selected degree; handlers call
     * it after changing the selection or its values.
     */
    private void initTempControl() {
        // Custom degrees show the range/max toggles in tempModeLayout; preset degrees hide them
        // and highlight reset.
        if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom()) {
            resetText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
            customText.setBackgroundResource(R.drawable.bg_bbq_degree_check);
            tempModeLayout.setVisibility(View.VISIBLE);
        } else {
            resetText.setBackgroundResource(R.drawable.bg_bbq_reset_check);
            customText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
            tempModeLayout.setVisibility(View.GONE);
        }
        // A range shows both dials; a single target shows only the max dial.
        if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isRange()) {
            minTempView.setVisibility(View.VISIBLE);
            if (unit.equals("c")) {
                // (F - 32) / 1.8 + 0.5 then truncation rounds to the nearest degree; a high of 258
                // gives 226 / 1.8 + 0.5 = 126.06, shown as 126. The min dial is given minTemp and
                // the high temperature around the low value, the max dial the low temperature and
                // maxTemp around the high value, so each dial's span ends at the other's value.
                minTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, minTemp, (int) ((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH() - 32) / 1.8 + 0.5), (int) ((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL() - 32) / 1.8 + 0.5), R.mipmap.icon_bbq_mini_value_enable, R.mipmap.icon_bbq_mini_value_disable);
                maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, (int) ((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL() - 32) / 1.8 + 0.5), maxTemp, (int) ((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH() - 32) / 1.8 + 0.5), R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
            } else {
                // In Fahrenheit the stored values are cast to int, dropping tenths read from the
                // device, e.g. 165.5 is shown as 165.
                minTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, minTemp, (int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH()), (int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL()), R.mipmap.icon_bbq_mini_value_enable, R.mipmap.icon_bbq_mini_value_disable);
                maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, (int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL()), maxTemp, (int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH()), R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
            }
            rangeText.setBackgroundResource(R.drawable.bg_bbq_degree_check);
            maxText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
        } else {
            // For a single target the max dial spans the whole minTemp to maxTemp range.
            minTempView.setVisibility(View.GONE);
            if (unit.equals("c")) {
                maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, minTemp, maxTemp, (int) ((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH() - 32) / 1.8 + 0.5), R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
            } else {
                maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, minTemp, maxTemp, (int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH()), R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
            }
            rangeText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
            maxText.setBackgroundResource(R.drawable.bg_bbq_degree_check);
        }
    }

    /**
     * Clears this probe's ten-char segment of dp 106, which holds the preset strings of all
     * probes, and only on success goes on to removeInfo; on failure the activity finishes with
     * presetExtra unchanged.
     */
    private void removePreset() {
        StringBuilder version = new StringBuilder(preset);
        // Example: probe 3 zeroes chars 20-29 and leaves the other probes' segments as they were.
        version.replace((number - 1) * 10, (number - 1) * 10 + 10, "0000000000");
        HashMap<String, String> dpsMap = new HashMap<>();
        dpsMap.put("106", version.toString());
        String dps = JSON.toJSONString(dpsMap);
        mDevice.publishDps(dps, new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                Log.i("mytag", code + error);
                finish();
            }

            @Override
            public void onSuccess() {
                removeInfo();
            }
        });
    }

    /**
     * Encodes the selected degree as this probe's ten-char segment of dp 106 and, on success,
     * calls setInfo to write the extra string.
     */
    private void setupPreset() {
        // Temperatures are sent in tenths of a degree Fahrenheit as four hex digits. Example: 165
        // becomes 1650, hex "672", padded to "0672"; the dialog clamp of 590 gives 5900, hex
        // "170c", still four digits.
        String high = Integer.toHexString((int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH() * 10.0));
        String highRealy = "";
        for (int i = 0; i < 4 - high.length(); i++) {
            highRealy += "0";
        }
        highRealy += high;
        String low;
        // A single target sends the high value in both the high and the low place.
        if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isRange()) {
            low = Integer.toHexString((int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL() * 10.0));
        } else {
            low = high;
        }
        String lowRealy = "";
        for (int i = 0; i < 4 - low.length(); i++) {
            lowRealy += "0";
        }
        lowRealy += low;
        String version;
        if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isRange()) {
            // Example: a single 165 target gives "10" + "0672" + "0672" = "1006720672".
            version = "11" + highRealy + lowRealy;
        } else {
            version = "10" + highRealy + lowRealy;
        }
        StringBuilder versionTemp = new StringBuilder(preset);
        versionTemp.replace((number - 1) * 10, (number - 1) * 10 + 10, version);
        HashMap<String, String> dpsMap = new HashMap<>();
        dpsMap.put("106", versionTemp.toString());
        String dps = JSON.toJSONString(dpsMap);
        mDevice.publishDps(dps, new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                Log.i("mytag", code + error);
                finish();
            }

            @Override
            public void onSuccess() {
                setInfo();
            }
        });
    }

    /**
     * Leaves without writing anything to the device.
     */
    public void goBack(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        // Save and remove start device writes; the other four buttons only change the selected
        // degree in memory and redraw, so nothing is sent until save.
        switch (view.getId()) {
            case R.id.ll_bbq_preset_remove:
                removePreset();
                break;
            case R.id.ll_bbq_preset_setup:
                setupPreset();
                break;
            case R.id.tv_bbq_temp_reset://用默认值填充
                // Takes flags and temps from the same index in defaultBeans, which initData and
                // addCustom fill in step with presetBeans, and the drag listener moves in step.
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setCustom(defaultBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom());
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setRange(defaultBeans.get(foodPos).getDegreeBeans().get(degreePos).isRange());
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempL(defaultBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL());
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(defaultBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH());
                initTempControl();
                break;
            case R.id.tv_bbq_temp_custom://能修改温度，显示相关UI
                // Only turns custom on; reset is what restores the default flag.
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setCustom(true);
                initTempControl();
                break;
            case R.id.tv_bbq_temp_range:
                // Switches between a low/high range and a single high target; the stored low value
                // is kept either way.
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setRange(true);
                initTempControl();
                break;
            case R.id.tv_bbq_temp_max:
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setRange(false);
                initTempControl();
                break;
        }
    }

    @Override
    public void foodClick(int foodClickPos) {
        foodPos = foodClickPos;
        for (int i = 0; i < presetBeans.size(); i++) {
            if (i == foodClickPos) {
                presetBeans.get(i).setFoodCheck(true);
                degreeList.clear();
                degreeList.addAll(presetBeans.get(i).getDegreeBeans());
            } else {
                presetBeans.get(i).setFoodCheck(false);
            }
        }
        // There is no break, so if several degrees are checked the last one wins.
        for (int i = 0; i < degreeList.size(); i++) {
            if (degreeList.get(i).isDegreeCheck()) {
                degreePos = i;
            }
        }
        foodAdapter.notifyDataSetChanged();
        degreeAdapter.notifyDataSetChanged();
        foodRv.getRecyclerView().smoothScrollToPosition(foodPos);
        degreeRv.smoothScrollToPosition(degreePos);
        initTempControl();
    }

    @Override
    public void addCustomClick() {
        // 17 items is the 11 built-in foods plus the six name slots in presetExtra.
        if (presetBeans.size() < 17) {
            final Dialog dialog = new Dialog(this, R.style.EditTextDialog);
            View view = View.inflate(this, R.layout.dialog_add_custom_preset, null);
            dialog.setContentView(view);
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            int screenWidth = displayMetrics.widthPixels;
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            // The dialog takes 80% of the screen width.
            layoutParams.width = (int) (screenWidth * 0.8);
            dialog.getWindow().setAttributes(layoutParams);
            dialog.show();
            final EditText editText = dialog.findViewById(R.id.et_add_custom_name);
            editText.requestFocus();
            dialog.findViewById(R.id.tv_add_custom_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String foodName = editText.getText().toString();
                    if (TextUtils.isEmpty(foodName)) {
                        Toast.makeText(BBQPresetActivity.this, getString(R.string.device_bbq_preset_name_empty), Toast.LENGTH_LONG).show();
                    } else {
                        // The name is encoded with a "#^#" suffix by StringUtils.encode and must
                        // fit a 64-char name slot; longer results are refused and the dialog stays
                        // open.
                        foodName = StringUtils.encode(foodName + "#^#");
                        if (foodName.length() > 64) {
                            Toast.makeText(BBQPresetActivity.this, getString(R.string.device_bbq_preset_name_long), Toast.LENGTH_LONG).show();
                        } else {
                            dialog.dismiss();
                            addCustom(foodName);
                            // Selects the new item, which addCustom appended last.
                            foodClick(presetBeans.size() - 1);
                        }
                    }
                }
            });
            dialog.findViewById(R.id.iv_bbq_dialog_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            Toast.makeText(this, getString(R.string.device_bbq_preset_custom_limit), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Appends a new custom food to both presetBeans and defaultBeans, selects it with its first
     * degree and refreshes both lists.
     */
    private void addCustom(String food) {
        for (int i = 0; i < presetBeans.size(); i++) {
            presetBeans.get(i).setFoodCheck(false);
        }//只有一个foodcheck=true
        // The new item takes the first free slot, id 11 + slot; saving a later custom while an
        // earlier one is unsaved leaves an earlier slot empty.
        int iconId = 11;
        for (int i = 0; i < presetBeans.size(); i++) {
            if (presetBeans.get(i).getIconId() == iconId) {
                iconId++;
                // Setting i to -1 restarts the scan after each hit, since ids need not be in
                // order. Example: with customs 13 and 11 in that order, 11 is hit on the second
                // item, then 12 is checked from the start and is free.
                i = -1;
            }
        }
        presetBeans.add(getDefaultCustom(food, iconId));
        // A second call builds separate objects, so reset does not see edits made to the new item.
        defaultBeans.add(getDefaultCustom(food, iconId));
        foodPos = presetBeans.size() - 1;
        degreePos = 0;
        mItemArray.clear();
        for (int i = 0; i < presetBeans.size(); i++) {
            mItemArray.add(new Pair<>((long) (i + 1), presetBeans.get(i)));
        }//刷新mItemArray
        foodAdapter.notifyDataSetChanged();
        degreeAdapter.notifyDataSetChanged();
        initTempControl();
        foodRv.getRecyclerView().smoothScrollToPosition(presetBeans.size());
    }

    /**
     * Builds a custom food with five doneness levels that all start as a 38 to 258 range, the
     * first checked and none custom; in Celsius these show as 3 and 126.
     */
    private PresetBean getDefaultCustom(String foodName, int iconId) {
        ArrayList<PresetBean.DegreeBean> degreeBeans = new ArrayList<>();
        PresetBean presetBean = new PresetBean();
        PresetBean.DegreeBean degreeBean = new PresetBean.DegreeBean();
        presetBean.setIconId(iconId);//自定义Id从11起始，递增
        presetBean.setFoodCheck(true);
        presetBean.setFoodName(foodName);
        degreeBean.setDegreeName("Rare");
        degreeBean.setTempL(38);
        degreeBean.setTempH(258);
        degreeBean.setRange(true);
        degreeBean.setDegreeCheck(true);
        degreeBean.setCustom(false);
        degreeBeans.add(degreeBean);
        degreeBean = new PresetBean.DegreeBean();
        degreeBean.setDegreeName("M.Rare");
        degreeBean.setTempL(38);
        degreeBean.setTempH(258);
        degreeBean.setRange(true);
        degreeBean.setDegreeCheck(false);
        degreeBean.setCustom(false);
        degreeBeans.add(degreeBean);
        degreeBean = new PresetBean.DegreeBean();
        degreeBean.setDegreeName("Medium");
        degreeBean.setTempL(38);
        degreeBean.setTempH(258);
        degreeBean.setRange(true);
        degreeBean.setDegreeCheck(false);
        degreeBean.setCustom(false);
        degreeBeans.add(degreeBean);
        degreeBean = new PresetBean.DegreeBean();
        degreeBean.setDegreeName("M.Well");
        degreeBean.setTempL(38);
        degreeBean.setTempH(258);
        degreeBean.setRange(true);
        degreeBean.setDegreeCheck(false);
        degreeBean.setCustom(false);
        degreeBeans.add(degreeBean);
        degreeBean = new PresetBean.DegreeBean();
        degreeBean.setDegreeName("Well Done");
        degreeBean.setTempL(38);
        degreeBean.setTempH(258);
        degreeBean.setRange(true);
        degreeBean.setDegreeCheck(false);
        degreeBean.setCustom(false);
        degreeBeans.add(degreeBean);
        presetBean.setDegreeBeans(degreeBeans);
        return presetBean;
    }

    @Override
    public void degreeClick(int degreeClickPos) {
        this.degreePos = degreeClickPos;
        for (int i = 0; i < degreeList.size(); i++) {
            if (i == degreeClickPos) {
                degreeList.get(i).setDegreeCheck(true);
            } else {
                degreeList.get(i).setDegreeCheck(false);
            }
        }
        // Clearing the food's list does not empty degreeList, a separate list, so the refill puts
        // the same objects back.
        presetBeans.get(foodPos).getDegreeBeans().clear();
        presetBeans.get(foodPos).getDegreeBeans().addAll(degreeList);
        degreeAdapter.notifyDataSetChanged();
        initTempControl();
    }

    /**
     * Lets a custom degree's high temperature be typed; the value is taken in the display unit and
     * stored in Fahrenheit.
     */
    private void showChangeHighTempDialog() {
        final Dialog dialog = new Dialog(this);
        View view = View.inflate(this, R.layout.dialog_change_preset_temperature, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        final EditText editText = dialog.findViewById(R.id.et_preset_temp);
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
        dialog.findViewById(R.id.tv_preset_temp_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_preset_temp_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String temp = editText.getText().toString();
                if (TextUtils.isEmpty(temp)) {
                    return;
                }
                int input = Integer.valueOf(temp);
                // Celsius input is converted with truncation as in the dial handlers, e.g. 60
                // becomes 140.
                if (unit.equals("c")) {
                    input = (input * 18 / 10) + 32;
                }
                // For a range the high must be at least two above the low; with a low of 120, 121
                // is ignored and 122 accepted. The clamp to 32-590 F applies only after that
                // check.
                if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isRange()) {
                    if (input > presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL() + 1) {
                        if (input < 32) {
                            input = 32;
                        } else if (input > 590) {
                            input = 590;
                        }
                        presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(input);
                        initTempControl();
                    }
                } else {
                    // A single target has no low to respect and is only clamped to 32-590 F.
                    if (input < 32) {
                        input = 32;
                    } else if (input > 590) {
                        input = 590;
                    }
                    presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(input);
                    initTempControl();
                }
            }
        });
    }//温度合理性判断

    /**
     * Lets a custom degree's low temperature be typed, converted to Fahrenheit like the high
     * dialog.
     */
    private void showChangeLowTempDialog() {
        final Dialog dialog = new Dialog(this);
        View view = View.inflate(this, R.layout.dialog_change_preset_temperature, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        final EditText editText = dialog.findViewById(R.id.et_preset_temp);
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
        dialog.findViewById(R.id.tv_preset_temp_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_preset_temp_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String temp = editText.getText().toString();
                if (TextUtils.isEmpty(temp)) {
                    return;
                }
                int input = Integer.valueOf(temp);
                if (unit.equals("c")) {
                    input = (input * 18 / 10) + 32;
                }
                // The low must be at least two below the current high, checked whether or not the
                // degree is a range; with a high of 165, at most 163 is accepted, and the 32-590
                // clamp follows.
                if (input < presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH() - 1) {
                    if (input < 32) {
                        input = 32;
                    } else if (input > 590) {
                        input = 590;
                    }
                    presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempL(input);
                    initTempControl();
                }
            }
        });
    }
}
