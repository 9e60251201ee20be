/*
 * Lets the user choose a food preset and doneness degree for one smoker probe, adjust its high
 * temperature, add, remove or reorder custom presets, and send the result to a Tuya device.
 * initData decodes the probe's hex preset string into two parallel lists: presetBeans for editing
 * and defaultBeans for resetting. The selection indices foodPos and degreePos are shared by every
 * handler. Saving sends the target temperature first, and only when that succeeds re-encodes and
 * sends the preset string. Temperatures are held in Fahrenheit and converted only for Celsius
 * display and input.
 */
package com.valbenia.smartpro.wifi.smoker.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.View;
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
import com.valbenia.smartpro.wifi.bbq.view.TempControlView;
import com.valbenia.smartpro.wifi.smoker.bean.SmokerBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SmokerPresetActivity extends BaseActivity implements BbqFoodAdapter.BbqFoodCallback,
        BbqDegreeAdapter.BbqDegreeCallback, View.OnClickListener {
    // Built-in food presets (temperatures in Fahrenheit)
    private static final String presetMeat = "[{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":120,\"tempL\":120},{\"degreeCheck\":false,\"degreeName\":\"M.Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":130,\"tempL\":130},{\"degreeCheck\":false,\"degreeName\":\"Medium\",\"isCustom\":false,\"isRange\":false,\"tempH\":140,\"tempL\":140},{\"degreeCheck\":false,\"degreeName\":\"M.Well\",\"isCustom\":false,\"isRange\":false,\"tempH\":150,\"tempL\":150},{\"degreeCheck\":false,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":170,\"tempL\":170}],\"foodCheck\":true,\"foodName\":\"Beef\",\"iconId\":0},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":120,\"tempL\":120},{\"degreeCheck\":false,\"degreeName\":\"M.Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":130,\"tempL\":130},{\"degreeCheck\":false,\"degreeName\":\"Medium\",\"isCustom\":false,\"isRange\":false,\"tempH\":140,\"tempL\":140},{\"degreeCheck\":false,\"degreeName\":\"M.Well\",\"isCustom\":false,\"isRange\":false,\"tempH\":150,\"tempL\":150},{\"degreeCheck\":false,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":170,\"tempL\":170}],\"foodCheck\":false,\"foodName\":\"Veal\",\"iconId\":1},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":120,\"tempL\":120},{\"degreeCheck\":false,\"degreeName\":\"M.Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":130,\"tempL\":130},{\"degreeCheck\":false,\"degreeName\":\"Medium\",\"isCustom\":false,\"isRange\":false,\"tempH\":140,\"tempL\":140},{\"degreeCheck\":false,\"degreeName\":\"M.Well\",\"isCustom\":false,\"isRange\":false,\"tempH\":150,\"tempL\":150},{\"degreeCheck\":false,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":170,\"tempL\":170}],\"foodCheck\":false,\"foodName\":\"Lamb\",\"iconId\":2},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":145,\"tempL\":145}],\"foodCheck\":false,\"foodName\":\"Pork\",\"iconId\":3},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":165,\"tempL\":165}],\"foodCheck\":false,\"foodName\":\"Chicken\",\"iconId\":4},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":165,\"tempL\":165}],\"foodCheck\":false,\"foodName\":\"Turkey\",\"iconId\":5},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":145,\"tempL\":145}],\"foodCheck\":false,\"foodName\":\"Fish\",\"iconId\":6},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":167,\"tempL\":167}],\"foodCheck\":false,\"foodName\":\"Hamburger\",\"iconId\":7},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":true,\"tempH\":230,\"tempL\":216}],\"foodCheck\":false,\"foodName\":\"BBQ Smoke\",\"iconId\":8},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":true,\"tempH\":176,\"tempL\":126}],\"foodCheck\":false,\"foodName\":\"Hot Smoke\",\"iconId\":9},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":true,\"tempH\":86,\"tempL\":68}],\"foodCheck\":false,\"foodName\":\"Cold Smoke\",\"iconId\":10}]";

    private DragListView foodRv;
    private BbqFoodAdapter foodAdapter;
    private LinearLayout removeLayout, setupLayout, buttomLayout;
    private RecyclerView degreeRv;
    private BbqDegreeAdapter degreeAdapter;
    private TextView resetText, customText;
    /**
     * Untouched copies of the presets that the reset button restores from. They are index-aligned
     * with presetBeans, so any insert, remove or move must be applied to both lists.
     */
    private ArrayList<PresetBean> defaultBeans = new ArrayList<>();
    /**
     * Working presets shown in the food list and edited by the user; the selected food is
     * presetBeans.get(foodPos).
     */
    private ArrayList<PresetBean> presetBeans = new ArrayList<>();
    /**
     * Degrees of the selected food. It holds the same DegreeBean objects as that food, so flag
     * changes made here also change the food.
     */
    private ArrayList<PresetBean.DegreeBean> degreeList = new ArrayList<>();
    /**
     * Rows handed to the drag adapter, each a distinct Long key (1, 2, 3…) paired with the preset
     * at the same index. It is rebuilt whenever presetBeans gains or loses items.
     */
    private ArrayList<Pair<Long, PresetBean>> mItemArray = new ArrayList<>();
    private ScrollView bbqScroll;
    private TempControlView maxTempView;
    /**
     * highTemp is the probe's current high temperature; minTemp and maxTemp are the control's
     * bounds in the display unit. foodPos and degreePos index the selected food and degree.
     */
    private int highTemp, minTemp, maxTemp, number, foodPos, degreePos;
    /**
     * presetExtra is the probe's encoded preset string, which setInfo and removeInfo edit in
     * place. unit is normalised to "c" or "f". dpId is the data point that receives the target
     * temperature.
     */
    private String presetExtra, unit, devId, dpId;
    private ITuyaDevice mDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smoker_preset);
        // Views and adapters must exist before initData, which fills their lists and calls
        // notifyDataSetChanged.
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mDevice is created in initData; onDestroy releases it.
        if (mDevice != null) {
            mDevice.onDestroy();
        }

    }

    private void initViews() {
        foodRv = findViewById(R.id.rv_smoker_food);
        foodRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter is given mItemArray itself, so the drag listener below can read the new
        // order from that list.
        foodAdapter = new BbqFoodAdapter(this, mItemArray, R.layout.item_bbq_food, R.id.ll_bbq_food,
                true, this);
        foodRv.setAdapter(foodAdapter, true);
        foodRv.setCanDragHorizontally(true);
        foodRv.setCanNotDragBelowBottomItem(true);

        degreeRv = findViewById(R.id.rv_smoker_degree);
        degreeRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        degreeAdapter = new BbqDegreeAdapter(this, degreeList, this);
        degreeRv.setAdapter(degreeAdapter);

        bbqScroll = findViewById(R.id.smoker_preset_scroll);
        resetText = findViewById(R.id.tv_smoker_temp_reset);
        customText = findViewById(R.id.tv_smoker_temp_custom);
        removeLayout = findViewById(R.id.ll_smoker_preset_remove);
        setupLayout = findViewById(R.id.ll_smoker_preset_setup);
        buttomLayout = findViewById(R.id.ll_smoker_preset_buttom);

        maxTempView = findViewById(R.id.tcv_smoker_max);

        resetText.setOnClickListener(this);
        customText.setOnClickListener(this);
        removeLayout.setOnClickListener(this);
        setupLayout.setOnClickListener(this);

        foodRv.setDragListListener(new DragListView.DragListListener() {
            @Override
            public void onItemDragStarted(int position) {

            }

            // After a drag, presetBeans is rebuilt from mItemArray's new order. defaultBeans gets
            // the same move so that reset still finds the matching defaults. foodPos is then
            // searched again, because the checked food may have changed index. degreePos stays
            // valid because the food's degrees are not reordered.
            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                presetBeans.clear();
                for (int i = 0; i < mItemArray.size(); i++) {
                    presetBeans.add(mItemArray.get(i).second);
                }
                defaultBeans.add(toPosition, defaultBeans.remove(fromPosition));
                for (int i = 0; i < presetBeans.size(); i++) {
                    if (presetBeans.get(i).isFoodCheck()) {
                        degreeList.clear();
                        degreeList.addAll(presetBeans.get(i).getDegreeBeans());
                        foodPos = i;
                        break;
                    }
                }
            }

            @Override
            public void onItemDragging(int itemPosition, float x, float y) {

            }
        });

        maxTempView.setOnTempViewTouchListener(new TempControlView.OnTempTouchListener() {
            @Override
            public void onDown() {
                // Stops the ScrollView from taking the gesture while the temperature control is
                // being dragged; onUp hands it back.
                bbqScroll.requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onUp(int temp) {
                bbqScroll.requestDisallowInterceptTouchEvent(false);
                int temperatureH;
                // The control reports values in the display unit and the model stores Fahrenheit,
                // using integer maths. For example, 60 °C becomes 60*18/10+32 = 140.
                if (unit.equals("c")) {
                    temperatureH = temp * 18 / 10 + 32;
                } else {
                    temperatureH = temp;
                }
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(temperatureH);
                initTempControl();
            }

            @Override
            public void onClick(int temp) {
                // A tap only opens the typed-entry dialog once the degree has been switched to
                // custom.
                if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom()) {
                    showChangeHighTempDialog();
                }
            }
        });
    }

    private void initData() {
        devId = getIntent().getStringExtra("devId");
        // The probe bean supplies the probe number, preset string, high temperature, unit and the
        // saved selection.
        SmokerBean probeBean = (SmokerBean) getIntent().getSerializableExtra("probeBean");
        number = probeBean.getProbeNum();
        // Probe 2 sends its target temperature on data point 114 and probe 3 on 115. setInfo and
        // removeInfo pair the same probes with 117 and 118.
        if (number == 2) {
            dpId = "114";
        } else if (number == 3) {
            dpId = "115";
        }
        mDevice = TuyaHomeSdk.newDeviceInstance(devId);
        presetExtra = probeBean.getPresetExtra();
        highTemp = probeBean.getHighTemp();

        unit = probeBean.getUnit();
        // The unit arrives as a degree symbol and is reduced to "c" or "f", which every later
        // branch compares against.
        if (unit.equals("℃")) {
            unit = "c";
        } else if (unit.equals("℉")) {
            unit = "f";
        }

        // Both ranges cover the same span: 0–310 °C equals 32–590 °F, since 310*1.8+32 = 590.
        if (unit.equals("c")) {
            minTemp = 0;
            maxTemp = 310;
        } else if (unit.equals("f")) {
            minTemp = 32;
            maxTemp = 590;
        }

        Gson gson = new Gson();
        // The same JSON is parsed twice so that defaultBeans and presetBeans hold separate
        // objects. Editing a preset therefore never changes the default that reset restores.
        List<PresetBean> defaultList = gson.fromJson(presetMeat, new TypeToken<List<PresetBean>>() {
        }.getType());
        List<PresetBean> presetList = gson.fromJson(presetMeat, new TypeToken<List<PresetBean>>() {
        }.getType());

        // Custom preset names are stored in six 64-char slots starting at offset 48
        for (int j = 0; j < 6; j++) {
            // The slots end at 48+64*6 = 432, so presetExtra must be at least that long. An
            // all-zero slot is unused. A used slot j becomes a preset with iconId 11 + j, after
            // the 11 built-ins, so the name is written back to the slot it was read from even
            // after an earlier slot is left empty.
            String customData = presetExtra.substring(48 + 64 * j, 112 + 64 * j);
            // getDefaultCustom is called once for each list for the same reason: each list gets
            // its own objects.
            if (!customData.equals("0000000000000000000000000000000000000000000000000000000000000000")) {
                defaultList.add(getDefaultCustom(presetExtra.substring(48 + 64 * j, 112 + 64 * j), 11 + j));
                presetList.add(getDefaultCustom(presetExtra.substring(48 + 64 * j, 112 + 64 * j), 11 + j));
            }
        }

        // Offsets 6..48 hold the display order as two-digit hex iconIds, as setInfo writes them.
        // All 21 entries are read, as the order may still hold the id of a preset whose slot is
        // empty; ids with no preset and repeats are skipped.
        String customListData = presetExtra.substring(6, 48);
        // An all-zero order means the built-in order is kept. Otherwise only presets whose ids
        // appear in the 21 entries are kept, in that order, and a preset absent from the order is
        // dropped.
        if (!customListData.equals("000000000000000000000000000000000000000000")) {
            List<PresetBean> tempList = new ArrayList<>();
            List<PresetBean> tempPresetList = new ArrayList<>();
            for (int j = 0; j < customListData.length() / 2; j++) {
                // Each entry is two hex digits; for example "0c" parses to 12, the second custom
                // slot.
                int foodTypeId = Integer.valueOf(customListData.substring(2 * j, 2 * (j + 1)), 16);
                for (int k = 0; k < defaultList.size(); k++) {
                    // The matching position k is taken from presetList as well as defaultList, so
                    // both lists stay aligned.
                    if (defaultList.get(k).getIconId() == foodTypeId && !tempList.contains(defaultList.get(k))) {
                        tempList.add(defaultList.get(k));
                        tempPresetList.add(presetList.get(k));
                    }
                }
            }
            defaultList.clear();
            defaultList.addAll(tempList);
            presetList.clear();
            presetList.addAll(tempPresetList);
        }
        defaultBeans.clear();
        defaultBeans.addAll(defaultList);
        presetBeans.addAll(presetList);

        // The saved icon index is the preset id plus one, as setInfo writes it. Zero selects
        // whatever is first in the list. Only the chosen food has its degree flags rewritten, and
        // its custom flag comes from the probe.
        if (probeBean.getIconIndex() == 0) {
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
                // Offsets the stored value back to an iconId; for example, a stored 5 selects
                // Chicken, whose iconId is 4.
                if (presetBeans.get(i).getIconId() == probeBean.getIconIndex() - 1) {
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


        // foodPos and degreePos become the first checked food and its first checked degree. If
        // nothing is checked, both keep their initial value of 0.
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


        // Built-ins (ids 0–10) cannot be removed. Custom presets are rebuilt with default
        // temperatures, so the probe's high temperature is put back on the selected degree.
        if (presetBeans.get(foodPos).getIconId() < 11) {
            removeLayout.setVisibility(View.GONE);
        } else {
            removeLayout.setVisibility(View.VISIBLE);
            presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(highTemp);
        }

        mItemArray.clear();
        for (int i = 0; i < presetBeans.size(); i++) {
            // Keys are built by parsing the string form of i + 1, giving 1 to n.
            mItemArray.add(new Pair<>(Long.valueOf(i + 1 + ""), presetBeans.get(i)));
        }

        foodAdapter.notifyDataSetChanged();
        degreeAdapter.notifyDataSetChanged();

        initTempControl();
    }


    public void goBack(View view) {
        finish();
    }

    /**
     * Redraws the reset and custom buttons and the temperature control for the selected degree. It
     * must run after any change to foodPos, degreePos or that degree's values.
     */
    private void initTempControl() {
        if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom()) {
            resetText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
            customText.setBackgroundResource(R.drawable.bg_bbq_degree_check);
        } else {

            resetText.setBackgroundResource(R.drawable.bg_bbq_reset_check);
            customText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);

        }

        // A range degree uses its low temperature as the control's lower bound, while other
        // degrees use minTemp. Celsius values are rounded to the nearest degree; for example, BBQ
        // Smoke's 216–230 °F shows as 102–110 °C, since (216-32)/1.8+0.5 = 102.7 and
        // (230-32)/1.8+0.5 = 110.5.
        if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isRange()) {
            if (unit.equals("c")) {
                maxTempView.initTempView(
                        presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(),
                        unit,
                        (int) (((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL() - 32) / 1.8) + 0.5),
                        maxTemp,
                        (int) (((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH() - 32) / 1.8) + 0.5),
                        R.mipmap.icon_bbq_max_value_enable,
                        R.mipmap.icon_bbq_max_value_disable);
            } else {
                maxTempView.initTempView(
                        presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(),
                        unit,
                        (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL(),
                        maxTemp,
                        (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH(),
                        R.mipmap.icon_bbq_max_value_enable,
                        R.mipmap.icon_bbq_max_value_disable);
            }
        } else {
            if (unit.equals("c")) {
                maxTempView.initTempView(
                        presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(),
                        unit,
                        minTemp,
                        maxTemp,
                        (int) (((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH() - 32) / 1.8) + 0.5),
                        R.mipmap.icon_bbq_max_value_enable,
                        R.mipmap.icon_bbq_max_value_disable);
            } else {
                maxTempView.initTempView(
                        presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(),
                        unit,
                        minTemp,
                        maxTemp,
                        (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH(),
                        R.mipmap.icon_bbq_max_value_enable,
                        R.mipmap.icon_bbq_max_value_disable);
            }

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_smoker_preset_remove:
                removePreset();
                break;
            case R.id.ll_smoker_preset_setup:
                setupPreset();
                break;
            case R.id.tv_smoker_temp_custom:
                // Only the flag changes here; the temperature stays as it is until the user drags
                // the control or types a value.
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setCustom(true);
                initTempControl();
                break;
            // Restores the selected degree from defaultBeans at the same food and degree indices,
            // so the two lists are matched by position. initData and addCustom fill them in step,
            // and the drag listener moves them in step.
            case R.id.tv_smoker_temp_reset:
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setCustom(
                        defaultBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom());
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setRange(
                        defaultBeans.get(foodPos).getDegreeBeans().get(degreePos).isRange());
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempL(
                        defaultBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL());
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(
                        defaultBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH());
                initTempControl();
                break;
        }
    }


    @Override
    public void degreeClick(int pos) {
        degreePos = pos;
        for (int i = 0; i < degreeList.size(); i++) {
            if (i == degreePos) {
                degreeList.get(i).setDegreeCheck(true);
            } else {
                degreeList.get(i).setDegreeCheck(false);
            }
        }
        presetBeans.get(foodPos).getDegreeBeans().clear();
        presetBeans.get(foodPos).getDegreeBeans().addAll(degreeList);
        degreeAdapter.notifyDataSetChanged();
        initTempControl();
    }

    @Override
    public void foodClick(int pos) {
        foodPos = pos;
        if (presetBeans.get(foodPos).getIconId() < 11) {
            removeLayout.setVisibility(View.GONE);
        } else {
            removeLayout.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < presetBeans.size(); i++) {
            if (i == pos) {
                presetBeans.get(i).setFoodCheck(true);
                degreeList.clear();
                degreeList.addAll(presetBeans.get(i).getDegreeBeans());
            } else {
                presetBeans.get(i).setFoodCheck(false);
            }
        }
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
        // Seventeen is the 11 built-ins plus the six custom name slots, so a new preset is offered
        // only while at least one slot is free.
        if (presetBeans.size() < 17) {
            Dialog dialog = new Dialog(this, R.style.EditTextDialog);
            View view = View.inflate(this, R.layout.dialog_add_custom_preset, null);
            dialog.setContentView(view);
            WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // The dialog is sized to 80% of the screen width.
            lp.width = (int) (0.80 * width);
            dialog.getWindow().setAttributes(lp);
            dialog.show();
            EditText editText = dialog.findViewById(R.id.et_add_custom_name);
            editText.requestFocus();
            View confirmText = dialog.findViewById(R.id.tv_add_custom_confirm);
            confirmText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String name = editText.getText().toString();
                    if (TextUtils.isEmpty(name)) {
                        Toast.makeText(SmokerPresetActivity.this, getString(R.string.device_bbq_preset_name_empty), Toast.LENGTH_LONG).show();
                    } else {
                        // The encoded name plus the "#^#" suffix must fit one 64-character slot;
                        // longer names are refused with a toast.
                        String nameCode = StringUtils.encode(name + "#^#");
                        if (nameCode.length() > 64) {
                            Toast.makeText(SmokerPresetActivity.this, getString(R.string.device_bbq_preset_name_long), Toast.LENGTH_LONG).show();
                        } else {
                            dialog.dismiss();
                            addCustom(nameCode);
                            // Selecting the new last row refreshes the remove button, degree list
                            // and control through the usual food-click path.
                            foodClick(presetBeans.size() - 1);
                        }
                    }
                }
            });
            View cancelImage = dialog.findViewById(R.id.iv_bbq_dialog_cancel);
            cancelImage.setOnClickListener(new View.OnClickListener() {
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
     * Sets the target to the top of the range, which is 590 °F in either unit (310*18/10+32 =
     * 590). Only after the device accepts it is the selected custom preset erased from the preset
     * string.
     */
    private void removePreset() {

        HashMap map = new HashMap<>();
        map.put(dpId, unit.equals("c") ? maxTemp * 18 / 10 + 32 : maxTemp);
        String info = JSON.toJSONString(map);
        // If the send fails, the screen closes without touching the preset string.
        mDevice.publishDps(info, new IResultCallback() {
            @Override
            public void onError(String errorCode, String errorMsg) {
                Log.i("mytag", errorCode + errorMsg);
                finish();
            }

            @Override
            public void onSuccess() {
                removeInfo();
            }
        });

    }

    /**
     * Sends the selected degree's high temperature, always in Fahrenheit. Only when that succeeds
     * does setInfo store the selection, so the string never records a target the device rejected.
     */
    private void setupPreset() {
        HashMap map = new HashMap<>();
        map.put(dpId, presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH());
        String info = JSON.toJSONString(map);
        mDevice.publishDps(info, new IResultCallback() {
            @Override
            public void onError(String errorCode, String errorMsg) {
                Log.i("mytag", errorCode + errorMsg);
                finish();
            }

            @Override
            public void onSuccess() {
                setInfo();
            }
        });
    }

    /**
     * Re-encodes presetExtra with the current choices and sends it. Chars 0–2 hold the iconId+1,
     * chars 2–4 the degree index, chars 4–6 the custom flag, then comes the order list and the
     * name slot. For example, Chicken (id 4) with degree 0 and no custom setting starts "050000".
     */
    private void setInfo() {
        StringBuilder stringBuilder = new StringBuilder(presetExtra);
        // The plus one keeps zero free to mean "nothing chosen", which initData reads back by
        // subtracting one.
        String icon = Integer.toHexString(presetBeans.get(foodPos).getIconId() + 1);
        if (icon.length() < 2) {
            icon = "0" + icon;
        }
        stringBuilder.replace(0, 2, icon);
        String degree = Integer.toHexString(degreePos);
        if (degree.length() < 2) {
            degree = "0" + degree;
        }
        stringBuilder.replace(2, 4, degree);

        if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom()) {
            stringBuilder.replace(4, 6, "01");
        } else {
            stringBuilder.replace(4, 6, "00");
        }


        // Entry i holds the id of the preset at list position i. At most 17 presets fill chars
        // 6–40, which stays inside the 42-character order area.
        for (int i = 0; i < presetBeans.size(); i++) {
            stringBuilder.replace(6 + 2 * i, 8 + 2 * i,
                    StringUtils.hexToSize(Integer.toHexString(presetBeans.get(i).getIconId()), 2));
        }

        // Only the selected custom preset has its name written. It goes to slot iconId-11 and is
        // padded with '0' to 64 characters; a name read back from a slot is already 64 characters
        // long.
        if (presetBeans.get(foodPos).getIconId() > 10) {
            String code = presetBeans.get(foodPos).getFoodName();
            for (int i = 0; i < 64 - presetBeans.get(foodPos).getFoodName().length(); i++) {
                code += "0";
            }
            stringBuilder.replace(48 + 64 * (presetBeans.get(foodPos).getIconId() - 11), 112 + 64 * (presetBeans.get(foodPos).getIconId() - 11), code);

        }

        HashMap map = new HashMap<>();
        // Probe 2 stores its preset string on data point 117 and probe 3 on 118. Either callback
        // closes the screen.
        if (number == 2) {
            map.put("117", stringBuilder.toString());
        } else if (number == 3) {
            map.put("118", stringBuilder.toString());
        }
        String info = JSON.toJSONString(map);
        mDevice.publishDps(info, new IResultCallback() {
            @Override
            public void onError(String errorCode, String errorMsg) {
                Log.i("mytag", errorCode + errorMsg);
                finish();
            }

            @Override
            public void onSuccess() {
                finish();
            }
        });
    }

    /**
     * Clears the stored selection, drops the selected custom preset's name slot, and rewrites the
     * order list, then sends the string.
     */
    private void removeInfo() {
        StringBuilder stringBuilder = new StringBuilder(presetExtra);

        // Zeroing the first six characters records no selected food, so initData falls back to the
        // first row.
        stringBuilder.replace(0, 6, "000000");

        if (presetBeans.get(foodPos).getIconId() > 10) {
            // Deleting the slot moves every later slot down 64 characters. Inserting zeros at 368,
            // the start of the sixth slot, restores the length of 432 and leaves the last slot
            // empty.
            stringBuilder.delete(48 + 64 * (presetBeans.get(foodPos).getIconId() - 11), 112 + 64 * (presetBeans.get(foodPos).getIconId() - 11));
            stringBuilder.insert(368, "0000000000000000000000000000000000000000000000000000000000000000");
            // Shift the icon ids of the following custom presets down by one
            int removedIconId = presetBeans.get(foodPos).getIconId();
            // Every id above the removed one moves down, also past an empty slot. Removing 12
            // with 13 and 15 present turns 13 into 12 and 15 into 14, in line with the shifted
            // slots.
            for (int j = 0; j < presetBeans.size(); j++) {
                if (presetBeans.get(j).getIconId() > removedIconId) {
                    presetBeans.get(j).setIconId(presetBeans.get(j).getIconId() - 1);
                }
            }
            presetBeans.remove(foodPos);
        }
        // The whole order area is zeroed before it is rewritten, so an entry left over from the
        // removed preset cannot remain.
        stringBuilder.replace(6, 48, "000000000000000000000000000000000000000000");

        for (int j = 0; j < presetBeans.size(); j++) {
            // Entry j receives the iconId of the preset shown at list index j as two hex digits.
            stringBuilder.replace(6 + 2 * j, 8 + 2 * j, StringUtils.hexToSize(Integer.toHexString(presetBeans.get(j).getIconId()), 2));
        }


        HashMap map = new HashMap<>();
        if (number == 2) {
            map.put("117", stringBuilder.toString());
        } else if (number == 3) {
            map.put("118", stringBuilder.toString());
        }
        String info = JSON.toJSONString(map);
        mDevice.publishDps(info, new IResultCallback() {
            @Override
            public void onError(String errorCode, String errorMsg) {
                Log.i("mytag", errorCode + errorMsg);
                finish();
            }

            @Override
            public void onSuccess() {
                finish();
            }
        });
    }


    /**
     * Clears the food selection and appends a new custom preset in the first free slot, iconId 11
     * + slot, with its first degree selected. The drag rows are rebuilt so the new preset appears.
     */
    private void addCustom(String name) {
        for (int i = 0; i < presetBeans.size(); i++) {
            presetBeans.get(i).setFoodCheck(false);
        }
        // Saving a later custom preset while an earlier one is unsaved leaves an earlier slot
        // empty.
        int iconId = 11;
        // Restarting the scan after each hit finds the smallest id of 11 or more that is not in
        // use. For example, with ids 11 and 13 present, the new preset gets 12.
        for (int i = 0; i < presetBeans.size(); i++) {
            if (presetBeans.get(i).getIconId() == iconId) {
                iconId++;
                i = -1;
            }
        }
        presetBeans.add(getDefaultCustom(name, iconId));
        // The preset is added to defaultBeans as well, keeping it index-aligned with presetBeans.
        defaultBeans.add(getDefaultCustom(name, iconId));
        foodPos = presetBeans.size() - 1;
        // The new preset is selected on its first degree, matching the degree that
        // getDefaultCustom marks as checked.
        degreePos = 0;


        mItemArray.clear();
        for (int i = 0; i < presetBeans.size(); i++) {
            mItemArray.add(new Pair<>(Long.valueOf(i + 1 + ""), presetBeans.get(i)));
        }

        foodAdapter.notifyDataSetChanged();
        degreeAdapter.notifyDataSetChanged();

        initTempControl();
        foodRv.getRecyclerView().smoothScrollToPosition(presetBeans.size());
    }

    /**
     * Builds a custom preset with five degrees. Each degree is a range from 38 to 258 °F, none is
     * marked custom, and only the first is checked.
     */
    private PresetBean getDefaultCustom(String name, int iconId) {
        ArrayList<PresetBean.DegreeBean> degreeList = new ArrayList<>();
        PresetBean foodBean = new PresetBean();
        PresetBean.DegreeBean degreeBean0 = new PresetBean.DegreeBean();

        foodBean.setIconId(iconId);
        foodBean.setFoodCheck(true);
        foodBean.setFoodName(name);

        degreeBean0.setDegreeName("Rare");
        degreeBean0.setTempL(38);
        degreeBean0.setTempH(258);
        degreeBean0.setRange(true);
        degreeBean0.setDegreeCheck(true);
        degreeBean0.setCustom(false);
        degreeList.add(degreeBean0);

        PresetBean.DegreeBean degreeBean1 = new PresetBean.DegreeBean();
        degreeBean1.setDegreeName("M.Rare");
        degreeBean1.setTempL(38);
        degreeBean1.setTempH(258);
        degreeBean1.setRange(true);
        degreeBean1.setDegreeCheck(false);
        degreeBean1.setCustom(false);
        degreeList.add(degreeBean1);

        PresetBean.DegreeBean degreeBean2 = new PresetBean.DegreeBean();
        degreeBean2.setDegreeName("Medium");
        degreeBean2.setTempL(38);
        degreeBean2.setTempH(258);
        degreeBean2.setRange(true);
        degreeBean2.setDegreeCheck(false);
        degreeBean2.setCustom(false);
        degreeList.add(degreeBean2);

        PresetBean.DegreeBean degreeBean3 = new PresetBean.DegreeBean();
        degreeBean3.setDegreeName("M.Well");
        degreeBean3.setTempL(38);
        degreeBean3.setTempH(258);
        degreeBean3.setRange(true);
        degreeBean3.setDegreeCheck(false);
        degreeBean3.setCustom(false);
        degreeList.add(degreeBean3);

        PresetBean.DegreeBean degreeBean4 = new PresetBean.DegreeBean();
        degreeBean4.setDegreeName("Well Done");
        degreeBean4.setTempL(38);
        degreeBean4.setTempH(258);
        degreeBean4.setRange(true);
        degreeBean4.setDegreeCheck(false);
        degreeBean4.setCustom(false);
        degreeList.add(degreeBean4);

        foodBean.setDegreeBeans(degreeList);
        return foodBean;

    }

    private void showChangeHighTempDialog() {
        // Lets the user type a high temperature for a custom degree in the display unit; the value
        // is stored in Fahrenheit.
        final Dialog meatDialog = new Dialog(this);
        View dialogView3 = View.inflate(this, R.layout.dialog_change_preset_temperature, null);
        meatDialog.setContentView(dialogView3);
        meatDialog.getWindow().setLayout(-1, -2);
        meatDialog.show();
        EditText editText = meatDialog.findViewById(R.id.et_preset_temp);
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
        meatDialog.findViewById(R.id.tv_preset_temp_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                meatDialog.dismiss();
            }
        });
        meatDialog.findViewById(R.id.tv_preset_temp_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes even when the field is empty, in which case nothing changes.
                meatDialog.dismiss();
                String value = editText.getText().toString();
                if (!TextUtils.isEmpty(value)) {
                    int temp = Integer.valueOf(value);
                    if (unit.equals("c")) {
                        // Celsius input is converted with integer maths; for example, 100 becomes
                        // 100*18/10+32 = 212.
                        temp = temp * 18 / 10 + 32;
                    }
                    if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isRange()) {
                        // For a range, the value is accepted only if it is at least two above the
                        // low end. For example, with a low end of 38 the value must be 40 or more;
                        // anything lower is ignored. An accepted value is then clamped to 32–590
                        // °F.
                        if (temp > presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL() + 1) {
                            if (temp < 32) {
                                temp = 32;
                            } else if (temp > 590) {
                                temp = 590;
                            }
                            presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(temp);
                            initTempControl();
                        }
                    } else {
                        // For a single-value degree, any number is accepted and clamped to 32–590
                        // °F.
                        if (temp < 32) {
                            temp = 32;
                        } else if (temp > 590) {
                            temp = 590;
                        }
                        presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(temp);
                        initTempControl();
                    }

                }

            }
        });
    }

}
