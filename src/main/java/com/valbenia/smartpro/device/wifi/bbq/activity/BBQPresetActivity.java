/*
 * Edits and publishes the food preset for one BBQ probe, chosen from a list of built-in and
 * user-named foods, each with several doneness levels and a single or ranged target temperature.
 * initData reads the probe's state from the intent, merges a food list cached in SharedPreferences
 * with the custom names and ordering packed into presetExtra, and selects the active food and
 * degree. The view callbacks (drag, food and degree taps, temperature controls, dialogs) edit
 * presetBeans through foodPos and degreePos, and initTempControl redraws after each change. Saving
 * publishes dp "106" first and then, on success, the per-probe dp "112" to "115"; removing runs
 * the same two steps when the active preset is the one shown.
 */
package com.valbenia.smartpro.device.wifi.bbq.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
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
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.device.wifi.bbq.adapter.BbqDegreeAdapter;
import com.valbenia.smartpro.device.wifi.bbq.adapter.BbqFoodAdapter;
import com.valbenia.smartpro.device.wifi.bbq.bean.PresetBean;
import com.valbenia.smartpro.device.wifi.bbq.bean.ProbeBean;
import com.valbenia.smartpro.device.wifi.bbq.util.BBQHelper;
import com.valbenia.smartpro.device.wifi.bbq.view.TempControlView;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BBQPresetActivity extends BaseActivity implements BbqFoodAdapter.BbqFoodCallback, BbqDegreeAdapter.BbqDegreeCallback, View.OnClickListener {
    /**
     * Sentinel as wide as one 64-character custom-name slot in presetExtra; a slot equal to it is
     * treated as unused, and removeInfo inserts it to refill the name area after deleting a slot.
     */
    private String defaultManualName = "0000000000000000000000000000000000000000000000000000000000000000";
    /**
     * Preset string shared by all probes: 10 characters per probe, located at (number - 1) * 10,
     * holding a two-character mode ("00" none, "10" single target, "11" range), then the high and
     * the low temperature as four hex digits each, in tenths.
     */
    private String preset;
    /**
     * Per-probe packed state: characters 0-1 selected icon id, 2-3 degree index, 4-5 custom flag,
     * 6-47 a 21-entry order table indexed by icon id, and from 48 six 64-character name slots for
     * icon ids 11 to 16.
     */
    private String presetExtra;
    /**
     * True when this probe's slot in preset has a mode other than "00"; used with iconIndex to
     * tell whether the selected food is the one currently active on the device.
     */
    private boolean isHavePreset;
    /**
     * Icon id the probe reports as selected; compared against bean icon ids and shifted down in
     * removeInfo when a lower custom id is removed.
     */
    private int iconIndex;
    private String unit;
    /**
     * Slider bounds in the display unit: 0-310 for ℃ and 32-590 for ℉. Bean temperatures are
     * stored in ℉ and converted for display only.
     */
    private int minTemp;
    private int maxTemp;
    private DragListView foodRv;
    private RecyclerView degreeRv;
    private BbqFoodAdapter foodAdapter;
    private BbqDegreeAdapter degreeAdapter;
    /**
     * Working food list whose order is the display order; its index is what foodPos points into
     * and what setInfo writes into the order table.
     */
    private ArrayList<PresetBean> presetBeans = new ArrayList<>();
    /**
     * Degrees of the selected food, refilled on each food change; it holds the same DegreeBean
     * objects as the bean's own list, so edits to them show in both.
     */
    private ArrayList<PresetBean.DegreeBean> degreeList = new ArrayList<>();
    /**
     * Backing list of the draggable food adapter; each Pair carries a 1-based stable id next to
     * the bean, and it must be rebuilt whenever presetBeans changes length or order.
     */
    private ArrayList<Pair<Long, PresetBean>> mItemArray = new ArrayList<>();
    /**
     * Index of the selected food in presetBeans; almost every handler indexes presetBeans with it,
     * so it has to stay in range after adds, removes and drags.
     */
    private int foodPos;
    /**
     * Index of the selected degree in the selected food's degree list.
     */
    private int degreePos;
    private LinearLayout removeLayout;
    private LinearLayout setupLayout;
    private TextView resetText;
    private TextView customText;
    private TextView rangeText;
    private TextView maxText;
    private LinearLayout tempModeLayout;
    private LinearLayout buttomLayout;
    private TempControlView minTempView;
    private TempControlView maxTempView;
    private ScrollView bbqScroll;
    private String devId;
    private ITuyaDevice mDevice;
    /**
     * Local cache of the food list, keyed by devId followed by the probe number so each probe of a
     * device keeps its own list.
     */
    private SharedPreferences sp;
    /**
     * Probe number 1 to 4 from the intent; picks the slot in preset and the dp code ("112" to
     * "115") used by setInfo and removeInfo.
     */
    private int number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbqpreset);
        // Views and adapters must exist before initData, which fills their lists, notifies them
        // and scrolls them.
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDevice != null) {
            mDevice.onDestroy();
        }
        // Persists the current list, including order, custom names and edited temperatures, so
        // initData can restore it on the next open for this device and probe.
        SharedPreferences.Editor edit = sp.edit();
        Gson gson = new Gson();
        edit.putString(devId + number, gson.toJson(presetBeans));
        edit.commit();
    }

    private void initViews() {
        foodRv = findViewById(R.id.rv_bbq_food);
        foodRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The adapter is built over mItemArray itself, so later clear and add calls on that list
        // followed by notifyDataSetChanged are what update the food row.
        foodAdapter = new BbqFoodAdapter(this, mItemArray, R.layout.item_bbq_food, R.id.ll_bbq_food, true, this);
        foodRv.setAdapter(foodAdapter, true);
        foodRv.setCanDragHorizontally(true);
        foodRv.setCanNotDragBelowBottomItem(true);
        degreeRv = findViewById(R.id.rv_bbq_degree);
        degreeRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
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
                // DragListView reorders mItemArray in place; presetBeans is rebuilt from it so the
                // saved and published order follows the drag.
                presetBeans.clear();
                for (int i = 0; i < mItemArray.size(); i++) {
                    presetBeans.add(mItemArray.get(i).second);
                }
                // The selected bean may have moved, so foodPos is found again from the bean's
                // foodCheck flag and degreeList is refilled from it.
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
                // Stops the surrounding ScrollView from taking the gesture while the temperature
                // control is being dragged; released again in onUp.
                bbqScroll.requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onUp(int tempProgress) {
                bbqScroll.requestDisallowInterceptTouchEvent(false);
                // Controls report values in the display unit, but beans store ℉; integer math
                // truncates, so 37 ℃ becomes 37 * 18 / 10 + 32 = 66 + 32 = 98, and 100 ℃ becomes
                // 212.
                int high = tempProgress;
                if (unit.equals("℃")) {
                    high = tempProgress * 18 / 10 + 32;
                }
                // Writes the low bound of the selected degree, then initTempControl redraws so the
                // high control picks up the new lower limit.
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempL(high);
                initTempControl();
            }

            @Override
            public void onClick(int tempProgress) {
                // Typing an exact value is only offered for a degree in custom mode; in default
                // mode a tap does nothing.
                if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom()) {
                    showChangeLowTempDialog();
                }
            }
        });
        maxTempView.setOnTempViewTouchListener(new TempControlView.OnTempTouchListener() {
            @Override
            public void onDown() {
                bbqScroll.requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onUp(int tempProgress) {
                bbqScroll.requestDisallowInterceptTouchEvent(false);
                int high = tempProgress;
                if (unit.equals("℃")) {
                    high = tempProgress * 18 / 10 + 32;
                }
                // Writes the high bound in ℉; the low control is limited by it after the redraw.
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(high);
                initTempControl();
            }

            @Override
            public void onClick(int tempProgress) {
                if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom()) {
                    showChangeHighTempDialog();
                }
            }
        });
    }

    private void setInfo() {
        // Returns without publishing or finishing when the selection index is past the end of the
        // list.
        if (foodPos >= presetBeans.size()) return;
        // Starts from the probe's current packed state so fields this method does not touch are
        // sent back unchanged.
        StringBuilder dp121 = new StringBuilder(presetExtra);
        // The icon id goes into the first two characters as lowercase hex, padded to two digits,
        // e.g. id 12 gives "0c".
        String foodIconId = Integer.toHexString(presetBeans.get(foodPos).getIconId());
        if (foodIconId.length() < 2) {
            foodIconId = "0" + foodIconId;
        }
        dp121.replace(0, 2, foodIconId);
        String degreeIdStr = Integer.toHexString(degreePos);
        // The last degree of a food is always written as index 4, whatever its list position: a
        // food with three degrees sends "04" for its third, while a five-degree food sends 4
        // anyway.
        if (degreePos == (presetBeans.get(foodPos).getDegreeBeans().size() - 1)) {
            degreeIdStr = Integer.toHexString(4);
        }
        if (degreeIdStr.length() < 2) {
            degreeIdStr = "0" + degreeIdStr;
        }
        dp121.replace(2, 4, degreeIdStr);
        // Characters 4-5 record whether the selected degree uses user-set temperatures ("01") or
        // its defaults ("00").
        if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom()) {
            dp121.replace(4, 6, "01");
        } else {
            dp121.replace(4, 6, "00");
        }
        // For every bean, the order entry at 6 + iconId * 2 gets the bean's list position, so the
        // device can rebuild the order initData reads back; custom beans also have their name
        // written to their slot.
        for (int i = 0; i < presetBeans.size(); i++) {
            dp121.replace(6 + presetBeans.get(i).getIconId() * 2, 8
                    + presetBeans.get(i).getIconId() * 2, StringUtils.hexToSize(Integer.toHexString(i), 2));
            if (presetBeans.get(i).getIconId() > 10) {
                String foodName = presetBeans.get(i).getFoodName();
                // Pads the stored name on the right to the 64-character slot width so the
                // replacement keeps the packed string the same length.
                for (int len = 0; len < 64 - presetBeans.get(i).getFoodName().length(); len++) {
                    foodName += "0";
                }
                // Slot offset for custom icon ids: id 11 covers 48-111, id 13 covers 48 + 2 * 64 =
                // 176 to 239.
                dp121.replace(48 + (presetBeans.get(i).getIconId() - 11) * 64,
                        112 + (presetBeans.get(i).getIconId() - 11) * 64, foodName);
            }
        }
        Map<String, String> presetDpMap = new HashMap<>();
        // Each probe publishes its packed state under its own dp code; a number outside 1 to 4
        // leaves the map empty.
        if (number == 1) {
            presetDpMap.put("112", dp121.toString());
        } else if (number == 2) {
            presetDpMap.put("113", dp121.toString());
        } else if (number == 3) {
            presetDpMap.put("114", dp121.toString());
        } else if (number == 4) {
            presetDpMap.put("115", dp121.toString());
        }
        String data = JSON.toJSONString(presetDpMap);
        // The activity finishes on success and on error alike, so a failed publish ends the screen
        // too.
        mDevice.publishDps(data, new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                finish();
            }

            @Override
            public void onSuccess() {
                finish();
            }
        });
    }

    private void removeInfo() {
        // Same range guard as setInfo: nothing is published and the screen stays open.
        if (foodPos >= presetBeans.size()) return;
        StringBuilder dp121 = new StringBuilder(presetExtra);
        // When the food being removed is the one active on the device, the selected icon, degree
        // and custom flag are reset together in the first six characters.
        if (isHavePreset && iconIndex == presetBeans.get(foodPos).getIconId()) {
            dp121.replace(0, 6, "000000");
        }
        // Only custom foods, icon ids above 10, are deleted from the list; removing a built-in
        // food clears its active state and rewrites the order but keeps the bean.
        if (presetBeans.get(foodPos).getIconId() > 10) {
            dp121.delete(48 + (presetBeans.get(foodPos).getIconId() - 11) * 64,
                    112 + (presetBeans.get(foodPos).getIconId() - 11) * 64);
            // After deleting a 64-character slot, the name area ends at 48 + 5 * 64 = 368, so
            // inserting the empty-slot sentinel there keeps six slots and shifts the later names
            // down by one slot.
            dp121.insert(368, defaultManualName);
            int iconId = presetBeans.get(foodPos).getIconId();
            // Names after the removed slot moved down one place, so a selected icon id above the
            // removed one must drop by one to point at the same name.
            if (iconIndex > iconId) {
                int newIconIndex = iconIndex - 1;
                dp121.replace(0, 2, StringUtils.hexToSize(Integer.toHexString(newIconIndex), 2));
            }
            // Renumbers the custom ids above the removed one so they stay contiguous: removing 12
            // from 11, 12, 13, 14 turns 13 into 12 and then 14 into 13; setting i to -1 restarts
            // the scan to find the next id up.
            for (int i = 0; i < presetBeans.size(); i++) {
                if ((presetBeans.get(i).getIconId() - iconId) == 1) {
                    int tempId = presetBeans.get(i).getIconId();
                    presetBeans.get(i).setIconId(iconId);
                    i = -1;
                    iconId = tempId;
                }
            }
            // The removed bean still has its old id when the loop runs, so it is only taken out of
            // the list after renumbering.
            presetBeans.remove(foodPos);
        }
        // Clears all 21 order entries before writing the new positions, so entries of removed or
        // renumbered ids don't keep stale values.
        dp121.replace(6, 48, "000000000000000000000000000000000000000000");
        // Rewrites the order table from the list left after removal, as setInfo does.
        for (int i = 0; i < presetBeans.size(); i++) {
            dp121.replace(6 + presetBeans.get(i).getIconId() * 2,
                    8 + presetBeans.get(i).getIconId() * 2, StringUtils.hexToSize(Integer.toHexString(i), 2));
        }
        Map<String, String> presetDpMap = new HashMap<>();
        if (number == 1) {
            presetDpMap.put("112", dp121.toString());
        } else if (number == 2) {
            presetDpMap.put("113", dp121.toString());
        } else if (number == 3) {
            presetDpMap.put("114", dp121.toString());
        } else if (number == 4) {
            presetDpMap.put("115", dp121.toString());
        }
        String data = JSON.toJSONString(presetDpMap);
        mDevice.publishDps(data, new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                finish();
            }

            @Override
            public void onSuccess() {
                finish();
            }
        });
    }

    private void initData() {
        // The intent must carry devId and a ProbeBean; number, preset, presetExtra, unit and
        // iconIndex all come from that bean.
        sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        devId = getIntent().getStringExtra("devId");
        ProbeBean probeBean = (ProbeBean) getIntent().getSerializableExtra("probeBean");
        number = probeBean.getNumber();
        mDevice = TuyaHomeSdk.newDeviceInstance(devId);
        preset = probeBean.getPreset();
        presetExtra = probeBean.getPresetExtra();
        unit = probeBean.getUnit();
        iconIndex = probeBean.getIconIndex();
        // Only a 60-character preset string is inspected; for probe 2 the mode is characters
        // 10-11, and any mode other than "00" counts as an active preset.
        if (preset != null && preset.length() == 60) {
            isHavePreset = preset.substring((number - 1) * 10, (number - 1) * 10 + 2).equals("00") ? false : true;
        }
        // Without a unit the list and selection are not loaded, so presetBeans stays empty.
        if (unit == null) return;
        if (unit.equals("℃")) {
            minTemp = 0;
            maxTemp = 310;
        } else if (unit.equals("℉")) {
            minTemp = 32;
            maxTemp = 590;
        }
        Gson gson = new Gson();
        // Restores the list cached in onDestroy, falling back to BBQHelper.defaultJson when this
        // device and probe have no entry.
        List<PresetBean> presetList = (List<PresetBean>) gson.fromJson(sp.getString(devId + number, BBQHelper.defaultJson),
                new TypeToken<List<PresetBean>>() {
                }.getType());
        // A cached empty list is also replaced by the defaults.
        if (presetList.size() == 0) {
            presetList.addAll((List<PresetBean>) gson.fromJson(BBQHelper.defaultJson, new TypeToken<List<PresetBean>>() {
            }.getType()));
        }
        // Merges the six name slots into the list: a filled slot renames or adds the custom bean
        // with icon id i + 11, an empty slot removes it. Matching goes through PresetBean's equals
        // via contains and indexOf.
        for (int i = 0; i < 6; i++) {
            PresetBean bean = getDefaultCustom(presetExtra.substring(48 + i * 64, 112 + i * 64), i + 11);
            if (!presetExtra.substring(48 + i * 64, 112 + i * 64).equals(defaultManualName)) {
                if (presetList.contains(bean)) {
                    presetList.get(presetList.indexOf(bean)).setFoodName(presetExtra.substring(48 + i * 64, 112 + i * 64));
                } else {
                    presetList.add(bean);
                }
            } else {
                if (presetList.contains(bean)) {
                    presetList.remove(bean);
                }
            }
        }
        // Sorts by icon id so the position j used by the reorder step below lines up with the
        // order-table entry j.
        Collections.sort(presetList, new Comparator<PresetBean>() {
            @Override
            public int compare(PresetBean bean, PresetBean t1) {
                return bean.getIconId() - t1.getIconId();
            }
        });
        // When the order table is not all zero, position i receives the bean at index j for each
        // entry j whose hex value is i. With three beans and entries 02, 00, 01, position 0 gets
        // bean 1, position 1 gets bean 2 and position 2 gets bean 0.
        String dp122 = presetExtra.substring(6, 48);
        if (!dp122.equals("000000000000000000000000000000000000000000")) {
            List<PresetBean> newPresetList = new ArrayList<>();
            for (int i = 0; i < presetList.size(); i++) {
                for (int j = 0; j < 21; j++) {
                    if (Integer.valueOf(dp122.substring(j * 2, (j + 1) * 2), 16) == i) {
                        if (j < presetList.size()) {
                            newPresetList.add(presetList.get(j));
                        }
                    }
                }
            }
            presetList.clear();
            presetList.addAll(newPresetList);
        }
        presetBeans.addAll(presetList);
        // If the merge left nothing, the defaults are loaded so foodPos and degreePos have
        // something to point at.
        if (presetBeans.size() == 0) {
            presetBeans.clear();
            List<PresetBean> defaultList = (List<PresetBean>) gson.fromJson(BBQHelper.defaultJson, new TypeToken<List<PresetBean>>() {
            }.getType());
            presetBeans.addAll(defaultList);
        }
        // Mode "00" selects the first food and, within it, the probe's degree index with its
        // custom flag; every other food is unchecked.
        if ("00".equals(probeBean.getMode())) {
            for (int j = 0; j < presetBeans.size(); j++) {
                if (j == 0) {
                    presetBeans.get(j).setFoodCheck(true);
                    for (int k = 0; k < presetBeans.get(j).getDegreeBeans().size(); k++) {
                        if (k == probeBean.getDegreeIndex()) {
                            presetBeans.get(j).getDegreeBeans().get(k).setDegreeCheck(true);
                            presetBeans.get(j).getDegreeBeans().get(k).setCustom(probeBean.isCustom());
                        } else {
                            presetBeans.get(j).getDegreeBeans().get(k).setDegreeCheck(false);
                        }
                    }
                } else {
                    presetBeans.get(j).setFoodCheck(false);
                }
            }
        } else {
            // Otherwise the food whose icon id equals the probe's icon index is checked; if no
            // food matches, none is checked and foodPos stays 0.
            for (int j = 0; j < presetBeans.size(); j++) {
                if (presetBeans.get(j).getIconId() == probeBean.getIconIndex()) {
                    presetBeans.get(j).setFoodCheck(true);
                    // When the probe's degree index is past this food's last degree, the first
                    // degree is checked instead.
                    if (presetBeans.get(j).getDegreeBeans().size() - 1 < probeBean.getDegreeIndex()) {
                        presetBeans.get(j).getDegreeBeans().get(0).setDegreeCheck(true);
                        presetBeans.get(j).getDegreeBeans().get(0).setCustom(probeBean.isCustom());
                    } else {
                        for (int k = 0; k < presetBeans.get(j).getDegreeBeans().size(); k++) {
                            if (k == probeBean.getDegreeIndex()) {
                                presetBeans.get(j).getDegreeBeans().get(k).setDegreeCheck(true);
                                presetBeans.get(j).getDegreeBeans().get(k).setCustom(probeBean.isCustom());
                            } else {
                                presetBeans.get(j).getDegreeBeans().get(k).setDegreeCheck(false);
                            }
                        }
                    }
                } else {
                    presetBeans.get(j).setFoodCheck(false);
                }
            }
        }
        // foodPos and degreePos come from the first checked food and its first checked degree, and
        // degreeList is loaded from that food.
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
        // Brings the selected food and degree into view once the lists are filled.
        foodRv.getRecyclerView().smoothScrollToPosition(foodPos);
        degreeRv.smoothScrollToPosition(degreePos);
        // The remove action shows only when this probe has an active preset; in that case the
        // selected degree also takes its range mode and, when custom, its temperatures from the
        // preset slot.
        if (preset == null || preset.substring((number - 1) * 10, (number - 1) * 10 + 2).equals("00")) {
            removeLayout.setVisibility(View.GONE);
        } else {
            removeLayout.setVisibility(View.VISIBLE);
            if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom()) {
                if (preset.substring((number - 1) * 10, (number - 1) * 10 + 2).equals("10")) {
                    presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setRange(false);
                    // Temperatures are stored as tenths in four hex digits: "0a14" is 2580, and
                    // 2580 / 10.0 gives 258.0.
                    presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(Integer.parseInt(preset.substring((number - 1) * 10 + 2, (number - 1) * 10 + 6), 16) / 10.0);
                } else if (preset.substring((number - 1) * 10, (number - 1) * 10 + 2).equals("11")) {
                    presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setRange(true);
                    // In range mode the low temperature is the last four characters of the slot
                    // and the high the four before it.
                    presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempL(Integer.parseInt(preset.substring((number - 1) * 10 + 6, (number - 1) * 10 + 10), 16) / 10.0);
                    presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(Integer.parseInt(preset.substring((number - 1) * 10 + 2, (number - 1) * 10 + 6), 16) / 10.0);
                }
            } else {
                if (preset.substring((number - 1) * 10, (number - 1) * 10 + 2).equals("10")) {
                    presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setRange(false);
                } else if (preset.substring((number - 1) * 10, (number - 1) * 10 + 2).equals("11")) {
                    presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setRange(true);
                }
            }
        }
        // Each Pair id is the bean's 1-based position, giving DragListView a distinct id per row.
        mItemArray.clear();
        for (int i = 0; i < presetBeans.size(); i++) {
            mItemArray.add(new Pair<>(Long.valueOf("" + (i + 1)), presetBeans.get(i)));
        }
        foodAdapter.notifyDataSetChanged();
        degreeAdapter.notifyDataSetChanged();
        // Draws the temperature controls for the selection made above.
        initTempControl();
    }

    private void initTempControl() {
        // Custom degrees show and edit tempL/tempH and reveal the range/single toggle; default
        // degrees show defaultL/defaultH with the toggle hidden.
        if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom()) {
            resetText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
            resetText.setPadding(StringUtils.dpToPx(this, 20), 0, StringUtils.dpToPx(this, 20), 0);
            customText.setBackgroundResource(R.drawable.bg_bbq_degree_check);
            customText.setPadding(StringUtils.dpToPx(this, 20), 0, StringUtils.dpToPx(this, 20), 0);
            tempModeLayout.setVisibility(View.VISIBLE);
            if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isRange()) {
                minTempView.setVisibility(View.VISIBLE);
                if (unit.equals("℃")) {
                    // Values in ℉ are shown in ℃ rounded to the nearest degree: 258 ℉ gives (258 -
                    // 32) / 1.8 + 0.5 = 126.06, shown as 126. The low control gets minTemp and the
                    // high value where the single-target call gets minTemp and maxTemp, so each
                    // control is bounded by the other.
                    minTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit,
                        minTemp, (int) ((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH() - 32) / 1.8 + 0.5),
                        (int) ((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL() - 32) / 1.8 + 0.5),
                        R.mipmap.icon_bbq_mini_value_enable, R.mipmap.icon_bbq_mini_value_disable);
                    maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit,
                        (int) ((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL() - 32) / 1.8 + 0.5),
                        maxTemp, (int) ((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH() - 32) / 1.8 + 0.5),
                        R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
                } else {
                    minTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit,
                        minTemp, (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH(),
                        (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL(),
                        R.mipmap.icon_bbq_mini_value_enable, R.mipmap.icon_bbq_mini_value_disable);
                    maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit,
                        (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL(),
                        maxTemp, (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH(),
                        R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
                }
                rangeText.setBackgroundResource(R.drawable.bg_bbq_degree_check);
                maxText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
            } else {
                // Single-target mode hides the low control and gives the high control the whole
                // unit range.
                minTempView.setVisibility(View.GONE);
                if (unit.equals("℃")) {
                    maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit,
                        minTemp, maxTemp, (int) ((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH() - 32) / 1.8 + 0.5),
                        R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
                } else {
                    maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit,
                        minTemp, maxTemp, (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH(),
                        R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
                }
                rangeText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
                maxText.setBackgroundResource(R.drawable.bg_bbq_degree_check);
            }
        } else {
            // Same layout as the custom branch but drawn from the degree's defaults, so
            // user-edited values stay in the bean but are not shown or sent while custom is off.
            resetText.setBackgroundResource(R.drawable.bg_bbq_reset_check);
            resetText.setPadding(StringUtils.dpToPx(this, 20), 0, StringUtils.dpToPx(this, 20), 0);
            customText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
            customText.setPadding(StringUtils.dpToPx(this, 20), 0, StringUtils.dpToPx(this, 20), 0);
            tempModeLayout.setVisibility(View.GONE);
            if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isRange()) {
                minTempView.setVisibility(View.VISIBLE);
                if (unit.equals("℃")) {
                    minTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit,
                        minTemp, (int) ((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH() - 32) / 1.8 + 0.5),
                        (int) ((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultL() - 32) / 1.8 + 0.5),
                        R.mipmap.icon_bbq_mini_value_enable, R.mipmap.icon_bbq_mini_value_disable);
                    maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit,
                        (int) ((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultL() - 32) / 1.8 + 0.5),
                        maxTemp, (int) ((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH() - 32) / 1.8 + 0.5),
                        R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
                } else {
                    minTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit,
                        minTemp, (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH(),
                        (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultL(),
                        R.mipmap.icon_bbq_mini_value_enable, R.mipmap.icon_bbq_mini_value_disable);
                    maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit,
                        (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultL(),
                        maxTemp, (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH(),
                        R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
                }
                rangeText.setBackgroundResource(R.drawable.bg_bbq_degree_check);
                maxText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
            } else {
                minTempView.setVisibility(View.GONE);
                if (unit.equals("℃")) {
                    maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, minTemp, maxTemp,
                        (int) ((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH() - 32) / 1.8 + 0.5),
                        R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
                } else {
                    maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, minTemp, maxTemp,
                        (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH(),
                        R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
                }
                rangeText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
                maxText.setBackgroundResource(R.drawable.bg_bbq_degree_check);
            }
        }
    }

    private void removePreset() {
        // Without a preset string nothing is published and the screen stays open.
        if (preset == null) return;
        // The shared preset slot only needs clearing when the food being removed is the one active
        // on this probe.
        if (isHavePreset && iconIndex == presetBeans.get(foodPos).getIconId()) {
            StringBuilder presetStr = new StringBuilder(preset);
            // Zeroes this probe's 10-character slot; the other probes' slots are sent back
            // unchanged.
            presetStr.replace((number - 1) * 10, (number - 1) * 10 + 10, "0000000000");
            Map<String, String> presetMap = new HashMap<>();
            presetMap.put("106", presetStr.toString());
            String info = JSON.toJSONString(presetMap);
            // Clearing dp "106" comes first and removeInfo runs only after it succeeds; a failure
            // ends the screen without touching the per-probe state.
            mDevice.publishDps(info, new IResultCallback() {
                @Override
                public void onError(String code, String error) {
                    finish();
                }

                @Override
                public void onSuccess() {
                    removeInfo();
                }
            });
        } else {
            removeInfo();
        }
    }

    private void setupPreset() {
        if (preset == null) return;
        // Reloads the default list when nothing is there to read from; foodPos and degreePos are
        // not reset, so they must still be valid for that list.
        if (presetBeans.size() == 0 || presetBeans.get(foodPos).getDegreeBeans().size() == 0) {
            presetBeans.clear();
            Gson gson = new Gson();
            List<PresetBean> defaultList = (List<PresetBean>) gson.fromJson(BBQHelper.defaultJson, new TypeToken<List<PresetBean>>() {
            }.getType());
            presetBeans.addAll(defaultList);
        }

        String presetTempH;
        // The high temperature sent is the user value for a custom degree and the default
        // otherwise, in tenths of ℉.
        if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom()) {
            presetTempH = Integer.toHexString((int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH() * 10));
        } else {
            presetTempH = Integer.toHexString((int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH() * 10));
        }
        String tempH = "";
        // Left-pads to four hex digits: 258 gives 2580, hex "a14", sent as "0a14".
        for (int i = 0; i < 4 - presetTempH.length(); i++) {
            tempH += "0";
        }
        tempH += presetTempH;

        String presetTempL;
        String tempL;
        // Range mode sends a separate low value, chosen the same way as the high one.
        if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isRange()) {
            if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom()) {
                presetTempL = Integer.toHexString((int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL() * 10));
            } else {
                presetTempL = Integer.toHexString((int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultL() * 10));
            }
            tempL = "";
            for (int i = 0; i < 4 - presetTempL.length(); i++) {
                tempL += "0";
            }
            tempL += presetTempL;
        } else {
            // Single-target mode repeats the high value in the low field, keeping the slot 10
            // characters long.
            tempL = tempH;
        }

        String presetStr;
        if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isRange()) {
            // A range of 38 to 258 gives "11" + "0a14" + "017c" = "110a14017c".
            presetStr = "11" + tempH + tempL;
        } else {
            presetStr = "10" + tempH + tempL;
        }
        StringBuilder presetCode = new StringBuilder(preset);
        // Only this probe's slot changes; the rest of preset is kept as received.
        presetCode.replace((number - 1) * 10, (number - 1) * 10 + 10, presetStr);

        Map<String, String> presetMap = new HashMap<>();
        presetMap.put("106", presetCode.toString());
        String info = JSON.toJSONString(presetMap);
        // dp "106" goes first and setInfo, which publishes the per-probe state and then finishes,
        // runs only after it succeeds; on error the screen closes without the second publish.
        mDevice.publishDps(info, new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                finish();
            }

            @Override
            public void onSuccess() {
                setInfo();
            }
        });
    }

    /**
     * Bound from the layout; leaves without publishing, so unsaved edits stay only in the local
     * cache written by onDestroy.
     */
    public void goBack(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        // The four mode buttons change the selected degree and redraw; an exception from an
        // out-of-range selection is swallowed, so the tap does nothing.
        switch (view.getId()) {
            case R.id.tv_bbq_temp_reset:
                try {
                    presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setCustom(false);
                    initTempControl();
                } catch (Exception e) {
                    // no valid selection, ignore
                }
                break;
            case R.id.tv_bbq_temp_custom:
                try {
                    presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setCustom(true);
                    initTempControl();
                } catch (Exception e) {
                    // no valid selection, ignore
                }
                break;
            case R.id.tv_bbq_temp_range:
                try {
                    presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setRange(true);
                    initTempControl();
                } catch (Exception e) {
                    // no valid selection, ignore
                }
                break;
            case R.id.tv_bbq_temp_max:
                try {
                    presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setRange(false);
                    initTempControl();
                } catch (Exception e) {
                    // no valid selection, ignore
                }
                break;
            // Remove and setup both end by finishing the activity once their publishes complete or
            // fail.
            case R.id.ll_bbq_preset_remove:
                removePreset();
                break;
            case R.id.ll_bbq_preset_setup:
                setupPreset();
                break;
        }
    }

    @Override
    public void foodClick(int position) {
        // Checks only the tapped food, loads its degrees and shows the remove action for custom
        // foods or for the food active on the device.
        foodPos = position;
        for (int i = 0; i < presetBeans.size(); i++) {
            if (i == position) {
                presetBeans.get(i).setFoodCheck(true);
                degreeList.clear();
                degreeList.addAll(presetBeans.get(i).getDegreeBeans());
                // Custom foods (icon id above 10) can always be removed; a built-in food only when
                // it is the active preset.
                if (presetBeans.get(i).getIconId() > 10 || (isHavePreset && presetBeans.get(i).getIconId() == iconIndex)) {
                    removeLayout.setVisibility(View.VISIBLE);
                } else {
                    removeLayout.setVisibility(View.GONE);
                }
            } else {
                presetBeans.get(i).setFoodCheck(false);
            }
        }
        // No break here, so if several degrees are checked the last one wins; if none is,
        // degreePos keeps its previous value.
        for (int i = 0; i < degreeList.size(); i++) {
            if (degreeList.get(i).isDegreeCheck()) {
                degreePos = i;
            }
        }
        foodAdapter.notifyDataSetChanged();
        degreeAdapter.notifyDataSetChanged();
        // Scrolls both rows to the new selection before redrawing the temperature controls.
        foodRv.getRecyclerView().smoothScrollToPosition(foodPos);
        degreeRv.smoothScrollToPosition(degreePos);
        initTempControl();
    }

    @Override
    public void addCustomClick() {
        // At most 17 foods in total; the new custom bean gets the current list size as its id, so
        // the largest id used is 16, the last of the six name slots.
        if (presetBeans.size() < 17) {
            Dialog dialog = new Dialog(BBQPresetActivity.this, R.style.EditTextDialog);
            View view = View.inflate(BBQPresetActivity.this, R.layout.dialog_add_custom_preset, null);
            dialog.setContentView(view);
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            display.getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            // Dialog width is 80% of the screen width.
            lp.width = (int) (width * 0.8);
            dialog.getWindow().setAttributes(lp);
            dialog.show();
            EditText editText = dialog.findViewById(R.id.et_add_custom_name);
            editText.requestFocus();
            dialog.findViewById(R.id.tv_add_custom_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty name is rejected with a toast and the dialog stays open.
                    String customName = editText.getText().toString();
                    if (TextUtils.isEmpty(customName)) {
                        Toast.makeText(BBQPresetActivity.this, getString(R.string.device_bbq_preset_name_empty), Toast.LENGTH_LONG).show();
                    } else {
                        // The "#^#" marker is appended before encoding, and the encoded result
                        // must fit the 64-character name slot or it is refused.
                        customName = StringUtils.encode(customName + "#^#");
                        if (customName.length() > 64) {
                            Toast.makeText(BBQPresetActivity.this, getString(R.string.device_bbq_preset_name_long), Toast.LENGTH_LONG).show();
                        } else {
                            dialog.dismiss();
                            addCustom(customName);
                            // Selecting the new last item through foodClick refreshes degreeList
                            // and the remove action, which addCustom itself does not do.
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
            Toast.makeText(BBQPresetActivity.this, getString(R.string.device_bbq_preset_custom_limit), Toast.LENGTH_LONG).show();
        }
    }

    private void addCustom(String foodName) {
        // Unchecks every food so only the new bean, created checked, is selected.
        for (int i = 0; i < presetBeans.size(); i++) {
            presetBeans.get(i).setFoodCheck(false);
        }
        // The icon id is the list size before adding: with beans numbered 0 to 10 the new one gets
        // 11, the first custom name slot.
        presetBeans.add(getDefaultCustom(foodName, presetBeans.size()));
        foodPos = presetBeans.size() - 1;
        degreePos = 0;
        mItemArray.clear();
        for (int i = 0; i < presetBeans.size(); i++) {
            mItemArray.add(new Pair<Long, PresetBean>(Long.valueOf("" + (i + 1)), presetBeans.get(i)));
        }
        foodAdapter.notifyDataSetChanged();
        degreeAdapter.notifyDataSetChanged();
        initTempControl();
        // Scrolls to the list size, one past the last index, so the row ends at the new item.
        foodRv.getRecyclerView().smoothScrollToPosition(presetBeans.size());
    }

    /**
     * Builds a custom food with five degrees, each 38-258 ℉ in range mode with defaults equal to
     * its temperatures, and only the first degree checked; initData also uses it just to match
     * beans by name and id.
     */
    private PresetBean getDefaultCustom(String foodName, int iconId) {
        ArrayList<PresetBean.DegreeBean> degreeBeans = new ArrayList<>();
        PresetBean presetBean = new PresetBean();
        PresetBean.DegreeBean degreeBean2 = new PresetBean.DegreeBean();

        presetBean.setIconId(iconId);
        presetBean.setFoodCheck(true);
        presetBean.setFoodName(foodName);
        // All five degrees share the same temperatures, so they differ only by name until the user
        // edits them.
        degreeBean2.setDegreeName("Rare");
        degreeBean2.setTempL(38);
        degreeBean2.setTempH(258);
        degreeBean2.setDefaultL(38);
        degreeBean2.setDefaultH(258);
        degreeBean2.setRange(true);
        degreeBean2.setDegreeCheck(true);
        degreeBean2.setCustom(false);
        degreeBeans.add(degreeBean2);
        PresetBean.DegreeBean degreeBean3 = new PresetBean.DegreeBean();
        degreeBean3.setDegreeName("M.Rare");
        degreeBean3.setTempL(38);
        degreeBean3.setTempH(258);
        degreeBean3.setDefaultL(38);
        degreeBean3.setDefaultH(258);
        degreeBean3.setRange(true);
        degreeBean3.setDegreeCheck(false);
        degreeBean3.setCustom(false);
        degreeBeans.add(degreeBean3);
        PresetBean.DegreeBean degreeBean4 = new PresetBean.DegreeBean();
        degreeBean4.setDegreeName("Medium");
        degreeBean4.setTempL(38);
        degreeBean4.setTempH(258);
        degreeBean4.setDefaultL(38);
        degreeBean4.setDefaultH(258);
        degreeBean4.setRange(true);
        degreeBean4.setDegreeCheck(false);
        degreeBean4.setCustom(false);
        degreeBeans.add(degreeBean4);
        PresetBean.DegreeBean degreeBean5 = new PresetBean.DegreeBean();
        degreeBean5.setDegreeName("M.Well");
        degreeBean5.setTempL(38);
        degreeBean5.setTempH(258);
        degreeBean5.setDefaultL(38);
        degreeBean5.setDefaultH(258);
        degreeBean5.setRange(true);
        degreeBean5.setDegreeCheck(false);
        degreeBean5.setCustom(false);
        degreeBeans.add(degreeBean5);
        PresetBean.DegreeBean degreeBean6 = new PresetBean.DegreeBean();
        degreeBean6.setDegreeName("Done");
        degreeBean6.setTempL(38);
        degreeBean6.setTempH(258);
        degreeBean6.setDefaultL(38);
        degreeBean6.setDefaultH(258);
        degreeBean6.setRange(true);
        degreeBean6.setDegreeCheck(false);
        degreeBean6.setCustom(false);
        degreeBeans.add(degreeBean6);

        presetBean.setDegreeBeans(degreeBeans);
        return presetBean;
    }

    @Override
    public void degreeClick(int position) {
        // Checks only the tapped degree in degreeList, then copies degreeList back into the food's
        // own list before redrawing.
        degreePos = position;
        for (int i = 0; i < degreeList.size(); i++) {
            if (i == position) {
                degreeList.get(i).setDegreeCheck(true);
            } else {
                degreeList.get(i).setDegreeCheck(false);
            }
        }
        // Clearing and refilling keeps the bean's list in the same order as degreeList, which the
        // adapter and degreePos rely on.
        presetBeans.get(foodPos).getDegreeBeans().clear();
        presetBeans.get(foodPos).getDegreeBeans().addAll(degreeList);
        degreeAdapter.notifyDataSetChanged();
        initTempControl();
    }

    private void showChangeHighTempDialog() {
        // Dialog for typing an exact high temperature in the display unit; it only opens for
        // custom degrees.
        Dialog dialog = new Dialog(this);
        View dialogView = View.inflate(this, R.layout.dialog_change_preset_temperature, null);
        dialog.setContentView(dialogView);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        EditText editText = dialog.findViewById(R.id.et_preset_temp);
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s.toString())) {
                    // A leading zero is stripped as it is typed: "05" becomes "5". Calling setText
                    // inside onTextChanged runs this listener again on the new text.
                    if (s.toString().length() > 1 && s.toString().substring(0, 1).equals("0")) {
                        editText.setText(s.toString().substring(1));
                    }
                    // Input is capped at the unit's maximum while typing: 400 in ℃ becomes 310,
                    // 700 in ℉ becomes 590.
                    int textNum = Integer.parseInt(editText.getText().toString());
                    if (unit.equals("℃")) {
                        if (textNum > 310) {
                            editText.setText(String.valueOf(310));
                        }
                    } else if (textNum > 590) {
                        editText.setText(String.valueOf(590));
                    }
                    editText.setSelection(editText.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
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
                String text = editText.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    // The entered value is converted to ℉ with integer math, as in the sliders: 50
                    // ℃ gives 50 * 18 / 10 + 32 = 122.
                    int high = Integer.valueOf(text);
                    if (unit.equals("℃")) {
                        high = high * 18 / 10 + 32;
                    }
                    // Values below 32 ℉ are raised to 32, so 0 ℃ and any ℉ entry under 32 are
                    // stored as 32.
                    if (high < 32) {
                        high = 32;
                    }
                    // Both branches store the same high value; range mode and single mode keep it
                    // in tempH alike.
                    if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isRange()) {
                        presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(high);
                        initTempControl();
                    } else {
                        presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(high);
                        initTempControl();
                    }
                }
            }
        });
    }

    private void showChangeLowTempDialog() {
        // Low-temperature version of the dialog above, with the same typing rules; it only opens
        // from the low control, which shows in range mode only.
        Dialog dialog = new Dialog(this);
        View dialogView = View.inflate(this, R.layout.dialog_change_preset_temperature, null);
        dialog.setContentView(dialogView);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        EditText editText = dialog.findViewById(R.id.et_preset_temp);
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s.toString())) {
                    if (s.toString().length() > 1 && s.toString().substring(0, 1).equals("0")) {
                        editText.setText(s.toString().substring(1));
                    }
                    int textNum = Integer.parseInt(editText.getText().toString());
                    if (unit.equals("℃")) {
                        if (textNum > 310) {
                            editText.setText(String.valueOf(310));
                        }
                    } else if (textNum > 590) {
                        editText.setText(String.valueOf(590));
                    }
                    editText.setSelection(editText.getText().length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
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
                String text = editText.getText().toString();
                if (!TextUtils.isEmpty(text)) {
                    // Converted to ℉ with the same integer formula, e.g. 20 ℃ gives 20 * 18 / 10 +
                    // 32 = 68.
                    int low = Integer.valueOf(text);
                    if (unit.equals("℃")) {
                        low = low * 18 / 10 + 32;
                    }
                    if (low < 32) {
                        low = 32;
                    }
                    // Stores the low bound without comparing it to tempH; the sliders redrawn by
                    // initTempControl use the new value as the high control's lower limit.
                    presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempL(low);
                    initTempControl();
                }
            }
        });
    }
}
