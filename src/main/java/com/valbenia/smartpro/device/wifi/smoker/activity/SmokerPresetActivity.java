/*
 * Lets the user choose a cooking preset (a food and a doneness level) for one smoker probe, change
 * its target temperature, reorder presets by dragging, add or remove custom presets, and send the
 * choice to the device. initData builds the working list from a JSON list saved in
 * SharedPreferences (or the built-in defaults), merges in custom names and an order taken from the
 * probe's presetExtra string, and marks the preset the device reports as selected; onDestroy saves
 * the list back under the same key. presetBeans is the shared model: foodPos and degreePos index
 * into it, while degreeList and mItemArray mirror the selected preset's degrees and the draggable
 * food row. Temperatures are stored in Fahrenheit and converted to Celsius only for the dial, the
 * typed-entry dialog and the value sent. Saving or removing first publishes a target temperature
 * and, only on success, a rewritten presetExtra, and the screen closes on either outcome.
 */
package com.valbenia.smartpro.device.wifi.smoker.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.device.wifi.smoker.adapter.SmokerDegreeAdapter;
import com.valbenia.smartpro.device.wifi.smoker.adapter.SmokerFoodAdapter;
import com.valbenia.smartpro.device.wifi.smoker.bean.PresetBean;
import com.valbenia.smartpro.device.wifi.smoker.bean.SmokerBean;
import com.valbenia.smartpro.device.wifi.smoker.bean.SmokerPresetBean;
import com.valbenia.smartpro.device.wifi.smoker.util.SmokerHelper;
import com.valbenia.smartpro.device.wifi.smoker.view.TempControlView;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class SmokerPresetActivity extends BaseActivity implements SmokerFoodAdapter.SmokerFoodCallback, SmokerDegreeAdapter.SmokerDegreeCallback, View.OnClickListener {


    private DragListView foodRv;
    private SmokerFoodAdapter foodAdapter;
    private RecyclerView degreeRv;
    private SmokerDegreeAdapter degreeAdapter;

    /**
     * Working preset list in display order; onDestroy serializes it and setInfo and removeInfo
     * write their order entries from it, so its order is the order the device receives.
     */
    private ArrayList<PresetBean> presetBeans = new ArrayList<>();
    /**
     * Degrees of the selected preset; foodClick and the drag-end handler refill it from
     * presetBeans, and degreeClick writes it back into the preset.
     */
    private ArrayList<PresetBean.DegreeBean> degreeList = new ArrayList<>();

    private TextView resetText, customText;
    private LinearLayout removeLayout, setupLayout, buttomLayout;

    /**
     * Index of the selected preset in presetBeans; most handlers read the selected degree as
     * presetBeans.get(foodPos).getDegreeBeans().get(degreePos), so both indexes must stay in range
     * after any list change.
     */
    private int foodPos;
    private int degreePos;
    private TempControlView maxTempView;
    private ScrollView bbqScroll;
    private ITuyaDevice mDevice;
    private String devId;
    /**
     * Data point that receives the target temperature: "114" for probe 2, "115" for probe 3, and
     * left null for any other probe number.
     */
    private String dpId;
    /**
     * Probe number from the intent; it picks the data points and is also the suffix of the
     * SharedPreferences key devId + number.
     */
    private int number;
    /**
     * Upper bound of the dial in the current unit; removePreset also sends this value as the
     * target temperature.
     */
    private int maxTemp;
    /**
     * Pairs of item id and preset for DragListView, ids 1..n in list order; it is cleared and
     * refilled in place whenever presets are loaded or added, so the adapter keeps seeing the same
     * list object.
     */
    private ArrayList<Pair<Long, PresetBean>> mItemArray = new ArrayList<>();

    private String unit;
    private int minTemp;
    /**
     * Target temperature reported by the device in its own unit; initData converts it to
     * Fahrenheit before storing it into a custom degree.
     */
    private int highTemp;
    private SharedPreferences sp;
    /**
     * Preset string reported by the device for this probe, holding the selection, the custom flag,
     * the order and the custom names at fixed offsets; setInfo and removeInfo edit copies of it
     * and publish the copy.
     */
    private String presetExtra;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smoker_preset);
        // Views must exist before initData runs, because initData notifies both adapters, scrolls
        // the lists and sets removeLayout's visibility.
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDevice != null) {
            mDevice.onDestroy();
        }
        // Saves the list under devId + number, the key initData reads, so reordering, custom
        // temperatures and removals survive the next visit; commit writes synchronously before the
        // activity goes away.
        SharedPreferences.Editor editor = sp.edit();
        Gson gson = new Gson();
        editor.putString(devId + number, gson.toJson(presetBeans));
        editor.commit();
    }

    private void initViews() {
        foodRv = findViewById(R.id.rv_smoker_food);
        foodRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // The adapter is built on mItemArray itself, which is why later code never replaces that
        // list but clears and refills it before notifying.
        foodAdapter = new SmokerFoodAdapter(this, mItemArray, R.layout.item_bbq_food, R.id.ll_bbq_food, true, this);
        foodRv.setAdapter(foodAdapter, true);
        foodRv.setCanDragHorizontally(true);
        foodRv.setCanNotDragBelowBottomItem(true);

        degreeRv = findViewById(R.id.rv_smoker_degree);
        degreeRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // Shares degreeList with the adapter in the same way, so refilling degreeList and
        // notifying is enough to show another preset's degrees.
        degreeAdapter = new SmokerDegreeAdapter(this, degreeList, this);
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

            @Override
            public void onItemDragging(int itemPosition, float x, float y) {

            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                // DragListView has already reordered mItemArray, so presetBeans is rebuilt from it
                // and foodPos is recomputed for the checked preset, whose index may have moved;
                // degreePos stays valid because that preset's degrees do not change.
                presetBeans.clear();
                for (int i = 0; i < mItemArray.size(); i++) {
                    presetBeans.add(mItemArray.get(i).second);
                }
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

        maxTempView.setOnTempViewTouchListener(new TempControlView.OnTempTouchListener() {
            @Override
            public void onDown() {
                // Stops the ScrollView from intercepting touches while the dial is being dragged,
                // so moving a finger on the dial does not scroll the page; onUp gives the touches
                // back.
                bbqScroll.requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onUp(int progress) {
                bbqScroll.requestDisallowInterceptTouchEvent(false);
                // The dial reports in the display unit, but tempH is stored in Fahrenheit, so
                // Celsius is converted with integer math: 63 gives 63*18/10 = 113, plus 32 = 145.
                if (unit.equals("℃")) {
                    progress = progress * 18 / 10 + 32;
                }
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(progress);
                initTempControl();
            }

            @Override
            public void onClick(int temp) {
                // Only a degree in custom mode can be edited, so tapping the dial value opens the
                // typed-entry dialog only then.
                if(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom()){
                    showChangeHighTempDialog();
                }
            }
        });
    }


    private void initData() {
        // The preferences must be loaded here before onDestroy can save into them.
        sp=getSharedPreferences(getPackageName(),MODE_PRIVATE);
        devId = getIntent().getStringExtra("devId");
        SmokerBean smokerBean = (SmokerBean) getIntent().getSerializableExtra("probeBean");
        // Probe 2 and probe 3 map to different data points; setInfo and removeInfo apply the same
        // split for the preset string.
        number = smokerBean.getProbeNum();
        if (number == 2) {
            dpId = "114";
        } else if (number == 3) {
            dpId = "115";
        }
        mDevice = TuyaHomeSdk.newDeviceInstance(devId);

        presetExtra = smokerBean.getPresetExtra();

        unit = smokerBean.getUnit();
        highTemp = smokerBean.getHighTemp();
        // The dial range follows the device unit; any other unit string leaves both bounds at 0
        // until initTempControl sets them again.
        if (unit.equals("℃")) {
            minTemp = SmokerHelper.TEMP_MIN_C;
            maxTemp = SmokerHelper.TEMP_MAX_C;
        } else if (unit.equals("℉")) {
            minTemp = SmokerHelper.TEMP_MIN_F;
            maxTemp = SmokerHelper.TEMP_MAX_F;
        }
        // Falls back to eleven built-in presets with iconIds 0 to 10 when nothing was saved for
        // this device and probe; every temperature in this list is in Fahrenheit and range presets
        // carry distinct low and high values.
        String presetJson = sp.getString(devId + number, "[{\"degreeBeans\":[{\"defaultH\":120.0,\"defaultL\":120.0,\"degreeCheck\":true,\"degreeName\":\"Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":120.0,\"tempL\":120.0},{\"defaultH\":130.0,\"defaultL\":130.0,\"degreeCheck\":false,\"degreeName\":\"M.Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":130.0,\"tempL\":130.0},{\"defaultH\":140.0,\"defaultL\":140.0,\"degreeCheck\":false,\"degreeName\":\"Medium\",\"isCustom\":false,\"isRange\":false,\"tempH\":140.0,\"tempL\":140.0},{\"defaultH\":150.0,\"defaultL\":150.0,\"degreeCheck\":false,\"degreeName\":\"M.Well\",\"isCustom\":false,\"isRange\":false,\"tempH\":150.0,\"tempL\":150.0},{\"defaultH\":170.0,\"defaultL\":170.0,\"degreeCheck\":false,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":170.0,\"tempL\":170.0}],\"foodCheck\":true,\"foodName\":\"Beef\",\"iconId\":0},{\"degreeBeans\":[{\"defaultH\":120.0,\"defaultL\":120.0,\"degreeCheck\":true,\"degreeName\":\"Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":120.0,\"tempL\":120.0},{\"defaultH\":130.0,\"defaultL\":130.0,\"degreeCheck\":false,\"degreeName\":\"M.Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":130.0,\"tempL\":130.0},{\"defaultH\":140.0,\"defaultL\":140.0,\"degreeCheck\":false,\"degreeName\":\"Medium\",\"isCustom\":false,\"isRange\":false,\"tempH\":140.0,\"tempL\":140.0},{\"defaultH\":150.0,\"defaultL\":150.0,\"degreeCheck\":false,\"degreeName\":\"M.Well\",\"isCustom\":false,\"isRange\":false,\"tempH\":150.0,\"tempL\":150.0},{\"defaultH\":170.0,\"defaultL\":170.0,\"degreeCheck\":false,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":170.0,\"tempL\":170.0}],\"foodCheck\":false,\"foodName\":\"Veal\",\"iconId\":1},{\"degreeBeans\":[{\"defaultH\":120.0,\"defaultL\":120.0,\"degreeCheck\":true,\"degreeName\":\"Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":120.0,\"tempL\":120.0},{\"defaultH\":130.0,\"defaultL\":130.0,\"degreeCheck\":false,\"degreeName\":\"M.Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":130.0,\"tempL\":130.0},{\"defaultH\":140.0,\"defaultL\":140.0,\"degreeCheck\":false,\"degreeName\":\"Medium\",\"isCustom\":false,\"isRange\":false,\"tempH\":140.0,\"tempL\":140.0},{\"defaultH\":150.0,\"defaultL\":150.0,\"degreeCheck\":false,\"degreeName\":\"M.Well\",\"isCustom\":false,\"isRange\":false,\"tempH\":150.0,\"tempL\":150.0},{\"defaultH\":170.0,\"defaultL\":170.0,\"degreeCheck\":false,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":170.0,\"tempL\":170.0}],\"foodCheck\":false,\"foodName\":\"Lamb\",\"iconId\":2},{\"degreeBeans\":[{\"defaultH\":145.0,\"defaultL\":145.0,\"degreeCheck\":true,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":145.0,\"tempL\":145.0}],\"foodCheck\":false,\"foodName\":\"Pork\",\"iconId\":3},{\"degreeBeans\":[{\"defaultH\":165.0,\"defaultL\":165.0,\"degreeCheck\":true,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":165.0,\"tempL\":165.0}],\"foodCheck\":false,\"foodName\":\"Chicken\",\"iconId\":4},{\"degreeBeans\":[{\"defaultH\":165.0,\"defaultL\":165.0,\"degreeCheck\":true,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":165.0,\"tempL\":165.0}],\"foodCheck\":false,\"foodName\":\"Turkey\",\"iconId\":5},{\"degreeBeans\":[{\"defaultH\":145.0,\"defaultL\":145.0,\"degreeCheck\":true,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":145.0,\"tempL\":145.0}],\"foodCheck\":false,\"foodName\":\"Fish\",\"iconId\":6},{\"degreeBeans\":[{\"defaultH\":167.0,\"defaultL\":167.0,\"degreeCheck\":true,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":167.0,\"tempL\":167.0}],\"foodCheck\":false,\"foodName\":\"Hamberger\",\"iconId\":7},{\"degreeBeans\":[{\"defaultH\":230.0,\"defaultL\":216.0,\"degreeCheck\":true,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":true,\"tempH\":230.0,\"tempL\":216.0}],\"foodCheck\":false,\"foodName\":\"BBQ Smoke\",\"iconId\":8},{\"degreeBeans\":[{\"defaultH\":176.0,\"defaultL\":126.0,\"degreeCheck\":true,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":true,\"tempH\":176.0,\"tempL\":126.0}],\"foodCheck\":false,\"foodName\":\"Hot Smoke\",\"iconId\":9},{\"degreeBeans\":[{\"defaultH\":86.0,\"defaultL\":68.0,\"degreeCheck\":true,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":true,\"tempH\":86.0,\"tempL\":68.0}],\"foodCheck\":false,\"foodName\":\"Cold Smoke\",\"iconId\":10}]");
        Gson gson = new Gson();
        List<PresetBean> presetBeanList = gson.fromJson(presetJson, new TypeToken<List<PresetBean>>() {
        }.getType());

        // Custom presets and the order come only from presetExtra, so with an empty string the
        // saved or default list is used as it is.
        if(!TextUtils.isEmpty(presetExtra)) {
            // Reads six name slots, each NAME_SIZE characters starting at NAME_START_INDEX; slot i
            // belongs to iconId DEF_SIZE + i. A filled slot renames the matching preset or adds
            // it, and a zero-filled slot removes any matching preset; matching goes through
            // PresetBean's equals via contains, indexOf and remove.
            for (int i = 0; i < 6; i++) {
                PresetBean augmentBean = getDefaultCustom(presetExtra.substring(SmokerPresetBean.NAME_START_INDEX + SmokerPresetBean.NAME_SIZE * i, SmokerPresetBean.NAME_START_INDEX + SmokerPresetBean.NAME_SIZE * i + SmokerPresetBean.NAME_SIZE), SmokerPresetBean.DEF_SIZE + i);
                if (!presetExtra.substring(SmokerPresetBean.NAME_START_INDEX + SmokerPresetBean.NAME_SIZE * i, SmokerPresetBean.NAME_START_INDEX + SmokerPresetBean.NAME_SIZE * i + SmokerPresetBean.NAME_SIZE).equals("0000000000000000000000000000000000000000000000000000000000000000")) {
                    if (presetBeanList.contains(augmentBean)) {
                        presetBeanList.get(presetBeanList.indexOf(augmentBean)).setFoodName(presetExtra.substring(SmokerPresetBean.NAME_START_INDEX + SmokerPresetBean.NAME_SIZE * i, SmokerPresetBean.NAME_START_INDEX + SmokerPresetBean.NAME_SIZE * i + SmokerPresetBean.NAME_SIZE));
                    } else {
                        presetBeanList.add(augmentBean);
                    }
                } else {
                    if (presetBeanList.contains(augmentBean)) {
                        presetBeanList.remove(augmentBean);
                    }
                }
            }

            // Sorted by iconId, so with no order field the presets show built-ins first, then
            // custom presets by slot.
            Collections.sort(presetBeanList, new Comparator<PresetBean>() {
                @Override
                public int compare(PresetBean o1, PresetBean o2) {
                    return o1.getIconId() - o2.getIconId();
                }
            });

            // The order field holds 21 two-character entries from offset 6 to 48; when it is all
            // zeros no order was stored and the list stays sorted by iconId.
            String pos = presetExtra.substring(6, 48);
            if (!pos.equals("000000000000000000000000000000000000000000")) {
                boolean hasRepeat = false;
                List<PresetBean> tempList = new ArrayList<>();
                for (int i = 0; i < pos.length() / 2 && tempList.size() < presetBeanList.size(); i++) {
                    // Each order entry is an iconId as setInfo writes it, and j is the index of
                    // that preset. Entries are read until every preset is placed, as the order may
                    // still hold the id of a custom preset whose slot is empty. Ids with no preset
                    // are skipped, and a repeated entry discards the whole order and keeps the
                    // sorted list.
                    int iconId = Integer.valueOf(pos.substring(2 * i, 2 * (i + 1)), 16);
                    // j starts one past the end as a "not found" marker, and the inner loop keeps
                    // the last index whose iconId matches.
                    int j = presetBeanList.size();
                    for (int k = 0; k < presetBeanList.size(); k++) {
                        if (presetBeanList.get(k).getIconId() == iconId) {
                            j = k;
                        }
                    }
                    if (j < presetBeanList.size()) {
                        if (!tempList.contains(presetBeanList.get(j))) {
                            tempList.add(presetBeanList.get(j));
                        } else {
                            hasRepeat = true;
                            break;
                        }
                    }
                }
                // When the order is applied, the list becomes exactly the presets it names, in
                // that order, and presets it does not name are not kept.
                if (!hasRepeat) {
                    presetBeanList.clear();
                    presetBeanList.addAll(tempList);
                }
            }
        }

        // The device reports the selection as iconIndex: 0 selects whatever preset is first, and
        // any other value selects the preset whose iconId is iconIndex - 1, matching the +1 that
        // setInfo writes. The degree at degreeIndex is checked, the others are unchecked, and the
        // device's custom flag is applied to the checked degree.
        if (smokerBean.getIconIndex() == 0) {
            for (int i = 0; i < presetBeanList.size(); i++) {
                if (i == 0) {
                    presetBeanList.get(i).setFoodCheck(true);
                    for (int j = 0; j < presetBeanList.get(i).getDegreeBeans().size(); j++) {
                        if (j == smokerBean.getDegreeIndex()) {
                            presetBeanList.get(i).getDegreeBeans().get(j).setDegreeCheck(true);
                            presetBeanList.get(i).getDegreeBeans().get(j).setCustom(smokerBean.isCustom());
                        } else {
                            presetBeanList.get(i).getDegreeBeans().get(j).setDegreeCheck(false);
                        }
                    }
                } else {
                    presetBeanList.get(i).setFoodCheck(false);
                }
            }
        } else {
            for (int i = 0; i < presetBeanList.size(); i++) {
                if (presetBeanList.get(i).getIconId() == smokerBean.getIconIndex() - 1) {
                    presetBeanList.get(i).setFoodCheck(true);
                    // An out-of-range degreeIndex falls back to degree 0. setInfo writes 4 for a
                    // preset's last degree, so a one-degree preset such as Pork saved as 04 lands
                    // here and selects degree 0; the other degree checks are left as stored.
                    if (presetBeanList.get(i).getDegreeBeans().size() - 1 < smokerBean.getDegreeIndex()) {
                        presetBeanList.get(i).getDegreeBeans().get(0).setDegreeCheck(true);
                        presetBeanList.get(i).getDegreeBeans().get(0).setCustom(smokerBean.isCustom());
                    } else {
                        for (int j = 0; j < presetBeanList.get(i).getDegreeBeans().size(); j++) {
                            if (j == smokerBean.getDegreeIndex()) {
                                presetBeanList.get(i).getDegreeBeans().get(j).setDegreeCheck(true);
                                presetBeanList.get(i).getDegreeBeans().get(j).setCustom(smokerBean.isCustom());
                            } else {
                                presetBeanList.get(i).getDegreeBeans().get(j).setDegreeCheck(false);
                            }
                        }
                    }
                } else {
                    presetBeanList.get(i).setFoodCheck(false);
                }
            }
        }
        // foodPos and degreePos are derived from the check flags; if no preset matched the
        // reported iconIndex, nothing is checked and both stay 0.
        presetBeans.addAll(presetBeanList);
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
        // For a custom degree the device's own target replaces the stored tempH, converted from
        // Celsius with rounding: 63 gives 113.4 + 32 + 0.5 = 145.9, truncated to 145. The remove
        // button appears only for presets at or above DEF_SIZE, the custom ones.
        if (smokerBean.getIconIndex() != 0) {
            if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom()) {
                if (unit.equals("℃")) {
                    highTemp = (int) (highTemp * 1.8 + 32 + 0.5);
                }
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(highTemp);
            }
            if (presetBeans.get(foodPos).getIconId() < SmokerPresetBean.DEF_SIZE) {
                removeLayout.setVisibility(View.GONE);
            } else {
                removeLayout.setVisibility(View.VISIBLE);
            }
        } else {
            removeLayout.setVisibility(View.GONE);
        }

        // Positions plus one serve as the drag list's item ids, so every item has a distinct id.
        mItemArray.clear();
        for (int i = 0; i < presetBeans.size(); i++) {
            mItemArray.add(new Pair<>((long) (i + 1), presetBeans.get(i)));
        }
        foodAdapter.notifyDataSetChanged();
        degreeAdapter.notifyDataSetChanged();
        initTempControl();
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Shows the selected degree on the dial: custom mode highlights the custom button and shows
     * tempH, otherwise the reset button is highlighted and defaultH is shown. Stored Fahrenheit
     * values are converted back for a Celsius device with rounding, e.g. 145 gives 113/1.8 =
     * 62.78, plus 0.5, truncated to 63. Padding is set again after each background change, since a
     * new background drawable can replace the view's padding.
     */
    private void initTempControl() {
        if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom()) {
            resetText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
            resetText.setPadding(StringUtils.dpToPx(this, 20), 0, StringUtils.dpToPx(this, 20), 0);
            customText.setBackgroundResource(R.drawable.bg_bbq_degree_check);
            customText.setPadding(StringUtils.dpToPx(this, 20), 0, StringUtils.dpToPx(this, 20), 0);
            int progress;
            if (unit.equals("℃")) {
                minTemp = SmokerHelper.TEMP_MIN_C;
                maxTemp = SmokerHelper.TEMP_MAX_C;
                progress = (int) ((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH() - 32) / 1.8 + 0.5);
            } else {
                minTemp = SmokerHelper.TEMP_MIN_F;
                maxTemp = SmokerHelper.TEMP_MAX_F;
                progress = (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH();
            }
            maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, minTemp, maxTemp, progress, R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
        } else {
            resetText.setBackgroundResource(R.drawable.bg_bbq_reset_check);
            resetText.setPadding(StringUtils.dpToPx(this, 20), 0, StringUtils.dpToPx(this, 20), 0);
            customText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
            customText.setPadding(StringUtils.dpToPx(this, 20), 0, StringUtils.dpToPx(this, 20), 0);
            int progress;
            if (unit.equals("℃")) {
                minTemp = SmokerHelper.TEMP_MIN_C;
                maxTemp = SmokerHelper.TEMP_MAX_C;
                progress = (int) ((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH() - 32) / 1.8 + 0.5);
            } else {
                minTemp = SmokerHelper.TEMP_MIN_F;
                maxTemp = SmokerHelper.TEMP_MAX_F;
                progress = (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH();
            }
            maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, minTemp, maxTemp, progress, R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_smoker_temp_reset:
                // Reset only clears the custom flag; tempH is kept, so choosing custom again
                // brings back the last custom value.
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setCustom(false);
                initTempControl();
                break;
            case R.id.tv_smoker_temp_custom:
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setCustom(true);
                initTempControl();
                break;
            case R.id.ll_smoker_preset_remove:
                removePreset();
                break;
            case R.id.ll_smoker_preset_setup:
                setupPreset();
                break;
            default:
                break;
        }
    }

    @Override
    public void degreeClick(int pos) {
        // Only the tapped degree stays checked, and degreeList is copied back into the preset's
        // own list so onDestroy and setInfo see the new selection.
        degreePos = pos;
        for (int i = 0; i < degreeList.size(); i++) {
            if (i == pos) {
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
        // The remove button follows the tapped preset: hidden for built-ins below DEF_SIZE, shown
        // for custom ones.
        foodPos = pos;
        if (presetBeans.get(foodPos).getIconId() < SmokerPresetBean.DEF_SIZE) {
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
        // degreePos becomes the last checked degree of the new preset; if none is checked it keeps
        // its previous value.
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
        // Caps the list at 17 presets, which with the eleven default built-ins leaves room for the
        // six custom name slots initData reads.
        if (presetBeans.size() < 17) {
            Dialog dialog = new Dialog(this, R.style.EditTextDialog);
            View inflate = View.inflate(this, R.layout.dialog_add_custom_preset, null);
            dialog.setContentView(inflate);
            WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            WindowManager.LayoutParams dialogParams = dialog.getWindow().getAttributes();
            // The dialog is sized to 80 percent of the screen width.
            dialogParams.width = (int) (width * 0.8);
            dialog.getWindow().setAttributes(dialogParams);
            dialog.show();

            EditText editText = dialog.findViewById(R.id.et_add_custom_name);
            editText.requestFocus();

            dialog.findViewById(R.id.tv_add_custom_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String foodName = editText.getText().toString();
                    if (TextUtils.isEmpty(foodName)) {
                        Toast.makeText(SmokerPresetActivity.this, getString(R.string.device_bbq_preset_name_empty), Toast.LENGTH_LONG).show();
                    } else {
                        // The name is stored encoded with a "#^#" suffix, and the length check
                        // runs on the encoded form because that is what must fit into one
                        // NAME_SIZE name slot.
                        String s = StringUtils.encode(foodName + "#^#");
                        if (s.length() > SmokerPresetBean.NAME_SIZE) {
                            Toast.makeText(SmokerPresetActivity.this, getString(R.string.device_bbq_preset_name_long), Toast.LENGTH_LONG).show();
                        } else {
                            dialog.dismiss();
                            addCustom(s);
                            // Selecting the new last preset through foodClick refreshes the remove
                            // button, the degree row and the dial.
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

    private void removePreset() {
        HashMap<String, Object> map = new HashMap<>();
        // Sends maxTemp as the target first; only on success does removeInfo rewrite the preset
        // string, and on failure the error is logged and the screen closes with nothing removed.
        map.put(dpId, maxTemp);
        String json = JSON.toJSONString(map);
        mDevice.publishDps(json, new IResultCallback() {
            @Override
            public void onError(String s, String s1) {
                Log.i("mytag", s + s1);
                finish();
            }

            @Override
            public void onSuccess() {
                removeInfo();

            }
        });
    }

    private void setupPreset() {
        HashMap<String, Object> map = new HashMap<>();
        // Sends the value in the device's unit, tempH in custom mode and defaultH otherwise; e.g.
        // a defaultH of 145 on a Celsius device sends 63. With an unknown unit the map stays
        // empty.
        if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom()) {
            if (unit.equals("℃")) {
                map.put(dpId, (int) ((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH() - 32) / 1.8 + 0.5));
            } else if (unit.equals("℉")) {
                map.put(dpId, (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH());
            }
        } else {
            if (unit.equals("℃")) {
                map.put(dpId, (int) ((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH() - 32) / 1.8 + 0.5));
            } else if (unit.equals("℉")) {
                map.put(dpId, (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH());
            }
        }
        String json = JSON.toJSONString(map);
        mDevice.publishDps(json, new IResultCallback() {
            @Override
            public void onError(String s, String s1) {
                Log.i("mytag", s + s1);
                finish();
            }

            @Override
            public void onSuccess() {
                // The preset string is written only after the target temperature was accepted, so
                // a failed first publish leaves the device's stored preset data untouched.
                setInfo();
            }
        });
    }

    private void setInfo() {
        // Rewrites the device's preset string: characters 0-2 hold the selection, 2-4 the degree,
        // 4-6 the custom flag, then the order entries, then the custom name slots.
        StringBuilder builder = new StringBuilder(presetExtra);
        // Stores iconId + 1 as two hex digits, e.g. iconId 9 becomes "0a", which initData reads
        // back as iconIndex 10.
        String hexIconId = Integer.toHexString(presetBeans.get(foodPos).getIconId() + 1);
        if (hexIconId.length() < 2) {
            hexIconId = "0" + hexIconId;
        }
        builder.replace(0, 2, hexIconId);
        String hexDegreeId = Integer.toHexString(degreePos);
        // The last degree is always written as 4; for a five-degree preset that is its own index,
        // and for a one-degree preset initData maps the 4 back to degree 0.
        if (degreePos == presetBeans.get(foodPos).getDegreeBeans().size() - 1) {
            hexDegreeId = Integer.toHexString(4);
        }
        if (hexDegreeId.length() < 2) {
            hexDegreeId = "0" + hexDegreeId;
        }
        builder.replace(2, 4, hexDegreeId);
        if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom()) {
            builder.replace(4, 6, "01");
        } else {
            builder.replace(4, 6, "00");
        }
        // Writes one two-character iconId per preset in the current display order; at most 17
        // presets fill 34 of the 42 characters of the order field.
        for (int i = 0; i < presetBeans.size(); i++) {
            builder.replace(6 + 2 * i, 6 + 2 * (i + 1), StringUtils.hexToSize(Integer.toHexString(presetBeans.get(i).getIconId()), 2));
        }
        // For a custom preset the stored name is padded with '0' to NAME_SIZE and written into
        // slot iconId - DEF_SIZE.
        if (presetBeans.get(foodPos).getIconId() > 10) {
            String foodName = presetBeans.get(foodPos).getFoodName();
            for (int j = 0; j < SmokerPresetBean.NAME_SIZE - presetBeans.get(foodPos).getFoodName().length(); j++) {
                foodName += "0";
            }
            builder.replace(SmokerPresetBean.NAME_START_INDEX + (presetBeans.get(foodPos).getIconId() - SmokerPresetBean.DEF_SIZE) * SmokerPresetBean.NAME_SIZE, SmokerPresetBean.NAME_START_INDEX + (presetBeans.get(foodPos).getIconId() - SmokerPresetBean.DEF_SIZE) * SmokerPresetBean.NAME_SIZE + SmokerPresetBean.NAME_SIZE, foodName);
        }
        HashMap<String, Object> map = new HashMap<>();
        // The finished string goes to data point "117" for probe 2 or "118" for probe 3, the same
        // split as dpId.
        if (number == 2) {
            map.put("117", builder.toString());
        } else if (number == 3) {
            map.put("118", builder.toString());
        }
        String json = JSON.toJSONString(map);
        // Both outcomes close the screen; on error the failure is only logged.
        mDevice.publishDps(json, new IResultCallback() {
            @Override
            public void onError(String s, String s1) {
                Log.i("mytag", s + s1);
                finish();
            }

            @Override
            public void onSuccess() {
                finish();
            }
        });
    }

    private void removeInfo() {
        // Clearing characters 0-6 drops the stored selection, degree and custom flag.
        StringBuilder builder = new StringBuilder(presetExtra);
        builder.replace(0, 6, "000000");
        if (presetBeans.get(foodPos).getIconId() > 10) {
            // Deleting the removed preset's name slot shifts every later name down by one slot,
            // and a zero-filled block is inserted at offset 368 in its place.
            builder.delete(SmokerPresetBean.NAME_START_INDEX + (presetBeans.get(foodPos).getIconId() - SmokerPresetBean.DEF_SIZE) * SmokerPresetBean.NAME_SIZE, SmokerPresetBean.NAME_START_INDEX + (presetBeans.get(foodPos).getIconId() - SmokerPresetBean.DEF_SIZE) * SmokerPresetBean.NAME_SIZE + SmokerPresetBean.NAME_SIZE);
            builder.insert(368, "0000000000000000000000000000000000000000000000000000000000000000");
            int oldIconId = presetBeans.get(foodPos).getIconId();
            // Renumbers the custom presets after the removed one so they keep matching their
            // slots, which all moved down by one, also past an empty slot. Removing 12 from 11,
            // 12, 14 turns 14 into 13.
            for (int i = 0; i < presetBeans.size(); i++) {
                if (presetBeans.get(i).getIconId() > oldIconId) {
                    presetBeans.get(i).setIconId(presetBeans.get(i).getIconId() - 1);
                }
            }
            // The loop never changes the removed preset's own iconId, because it only matches ids
            // above it.
            presetBeans.remove(foodPos);
        }
        // The order field is cleared and written again from the remaining presets, so a removed
        // preset's id never stays in it.
        builder.replace(6, 48, "000000000000000000000000000000000000000000");
        for (int i = 0; i < presetBeans.size(); i++) {
            builder.replace(6 + 2 * i, 6 + 2 * (i + 1), StringUtils.hexToSize(Integer.toHexString(presetBeans.get(i).getIconId()), 2));
        }
        HashMap<String, Object> map = new HashMap<>();
        if (number == 2) {
            map.put("117", builder.toString());
        } else if (number == 3) {
            map.put("118", builder.toString());
        }
        String json = JSON.toJSONString(map);
        mDevice.publishDps(json, new IResultCallback() {
            @Override
            public void onError(String s, String s1) {
                Log.i("mytag", s + s1);
                finish();
            }

            @Override
            public void onSuccess() {
                finish();
            }
        });
    }

    private void addCustom(String hexName) {
        // getDefaultCustom marks the new preset as checked, so every other preset is unchecked
        // first to keep a single checked food.
        for (int i = 0; i < presetBeans.size(); i++) {
            presetBeans.get(i).setFoodCheck(false);
        }
        // The new preset takes the first free slot, iconId 11 + slot, e.g. 11 built-ins give id
        // 11 and slot 0. Saving a later custom preset while an earlier one is unsaved leaves an
        // earlier slot empty.
        int iconId = SmokerPresetBean.DEF_SIZE;
        for (int i = 0; i < presetBeans.size(); i++) {
            if (presetBeans.get(i).getIconId() == iconId) {
                iconId++;
                // Setting i to -1 restarts the scan after each increment, so ids are checked from
                // the start again: with 11 and 13 present, 11 is taken, 12 is tried, the rescan
                // finds no 12 and the new preset gets 12.
                i = -1;
            }
        }
        presetBeans.add(getDefaultCustom(hexName, iconId));
        // The new preset becomes the selection with its first degree, matching the check flags
        // getDefaultCustom sets.
        foodPos = presetBeans.size() - 1;
        degreePos = 0;

        // The drag list is rebuilt in place so the new preset gets the next id and shows at the
        // end.
        mItemArray.clear();
        for (int i = 0; i < presetBeans.size(); i++) {
            mItemArray.add(new Pair<>((long) (i + 1), presetBeans.get(i)));
        }
        foodAdapter.notifyDataSetChanged();
        degreeAdapter.notifyDataSetChanged();
        initTempControl();
        foodRv.getRecyclerView().smoothScrollToPosition(presetBeans.size());
    }

    /**
     * Builds a custom preset with the five doneness levels of the meat presets, each with the same
     * low and high values for both target and default, the first degree checked and none in custom
     * mode. initData also builds one only to compare against the list when merging name slots.
     */
    private PresetBean getDefaultCustom(String foodName, int iconId) {
        ArrayList<PresetBean.DegreeBean> degreeBeans = new ArrayList<>();
        PresetBean demoBeanName = new PresetBean();
        PresetBean.DegreeBean degreeBeanName = new PresetBean.DegreeBean();
        demoBeanName.setIconId(iconId);
        demoBeanName.setFoodCheck(true);
        demoBeanName.setFoodName(foodName);
        degreeBeanName.setDegreeName("Rare");
        degreeBeanName.setTempL(38);
        degreeBeanName.setTempH(258);
        degreeBeanName.setDegreeCheck(true);
        degreeBeanName.setCustom(false);
        degreeBeanName.setDefaultL(38);
        degreeBeanName.setDefaultH(258);
        degreeBeans.add(degreeBeanName);

        PresetBean.DegreeBean degreeBeanName1 = new PresetBean.DegreeBean();
        degreeBeanName1.setDegreeName("M.Rare");
        degreeBeanName1.setTempL(38);
        degreeBeanName1.setTempH(258);
        degreeBeanName1.setDegreeCheck(false);
        degreeBeanName1.setCustom(false);
        degreeBeanName1.setDefaultL(38);
        degreeBeanName1.setDefaultH(258);
        degreeBeans.add(degreeBeanName1);

        PresetBean.DegreeBean degreeBeanName2 = new PresetBean.DegreeBean();
        degreeBeanName2.setDegreeName("Medium");
        degreeBeanName2.setTempL(38);
        degreeBeanName2.setTempH(258);
        degreeBeanName2.setDegreeCheck(false);
        degreeBeanName2.setCustom(false);
        degreeBeanName2.setDefaultL(38);
        degreeBeanName2.setDefaultH(258);
        degreeBeans.add(degreeBeanName2);

        PresetBean.DegreeBean degreeBeanName3 = new PresetBean.DegreeBean();
        degreeBeanName3.setDegreeName("M.Well");
        degreeBeanName3.setTempL(38);
        degreeBeanName3.setTempH(258);
        degreeBeanName3.setDegreeCheck(false);
        degreeBeanName3.setCustom(false);
        degreeBeanName3.setDefaultL(38);
        degreeBeanName3.setDefaultH(258);
        degreeBeans.add(degreeBeanName3);

        PresetBean.DegreeBean degreeBeanName4 = new PresetBean.DegreeBean();
        degreeBeanName4.setDegreeName("Done");
        degreeBeanName4.setTempL(38);
        degreeBeanName4.setTempH(258);
        degreeBeanName4.setDegreeCheck(false);
        degreeBeanName4.setCustom(false);
        degreeBeanName4.setDefaultL(38);
        degreeBeanName4.setDefaultH(258);
        degreeBeans.add(degreeBeanName4);
        demoBeanName.setDegreeBeans(degreeBeans);
        return demoBeanName;
    }


    /**
     * Lets the user type a target for a custom degree; the entry is in the display unit and is
     * stored in Fahrenheit on confirm.
     */
    private void showChangeHighTempDialog() {
        Dialog dialog = new Dialog(this);
        View inflate = View.inflate(this, R.layout.dialog_change_preset_temperature, null);
        dialog.setContentView(inflate);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();

        EditText editText = dialog.findViewById(R.id.et_preset_temp);
        editText.requestFocus();
        // Places the cursor after any preset text so typing appends.
        editText.setSelection(editText.getText().length());
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Strips a leading zero and caps the value at the unit's maximum while typing;
                // setText fires this watcher again, which then sees the shortened or capped text,
                // e.g. "05" becomes "5". The cursor is moved to the end after each rewrite.
                if (!TextUtils.isEmpty(s.toString())) {
                    if (s.toString().length() > 1 && s.toString().substring(0, 1).equals("0")) {
                        editText.setText(s.toString().substring(1));
                    }
                    // Parses the field after any rewrite above, so the cap check sees the text
                    // without its leading zero.
                    int temp = Integer.parseInt(editText.getText().toString());
                    if (unit.equals("℃")) {
                        if (temp > SmokerHelper.TEMP_MAX_C) editText.setText(String.valueOf(SmokerHelper.TEMP_MAX_C));
                    } else {
                        if (temp > SmokerHelper.TEMP_MAX_F) editText.setText(String.valueOf(SmokerHelper.TEMP_MAX_F));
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
                String temp = editText.getText().toString();
                if (!TextUtils.isEmpty(temp)) {
                    // Converts a Celsius entry to Fahrenheit with integer math and then floors it
                    // at TEMP_MIN_F, so the minimum applies after conversion; an empty field
                    // leaves tempH unchanged.
                    int tempH = Integer.valueOf(temp);
                    if (unit.equals("℃")) {
                        tempH = tempH * 18 / 10 + 32;
                    }
                    if (tempH < SmokerHelper.TEMP_MIN_F) {
                        tempH = SmokerHelper.TEMP_MIN_F;
                    }
                    presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(tempH);
                    initTempControl();
                }
            }
        });
    }


}
