/*
 * Edits the food and doneness presets of one Bluetooth BBQ probe and turns the chosen entry into
 * that probe's alarm. initData loads the preset list from SharedPreferences under the key address
 * plus probe number, with a built-in JSON list of 11 foods as the fallback, and finds the checked
 * food and degree. From then on foodPos and degreePos index into presetBeans for every read or
 * edit. Food and degree taps, drag reordering, slider releases and typed values all change that
 * one DegreeBean and then call initTempControl, which redraws the mode buttons and sliders from
 * it. Limits are kept in Fahrenheit and converted for display when the probe uses Celsius.
 * setupPreset sends the alarm and saves the list; removePreset clears the alarm and resets or
 * deletes the checked food in the stored list.
 */
package com.valbenia.smartpro.bluetooth.bbq.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.base.activity.BaseActivity;
import com.valbenia.smartpro.bluetooth.bbq.adapter.FoodAdapter;
import com.valbenia.smartpro.bluetooth.bbq.bean.ProbeBean;
import com.valbenia.smartpro.bluetooth.bbq.utils.BbqBluetoothDataMethod;
import com.valbenia.smartpro.wifi.bbq.adapter.BbqDegreeAdapter;
import com.valbenia.smartpro.wifi.bbq.bean.PresetBean;
import com.valbenia.smartpro.wifi.bbq.view.TempControlView;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the callback for both adapters and as the click listener for the reset, custom, range,
 * max, remove and setup controls. Taps from the lists and from the buttons therefore all change
 * the same selection state and end in initTempControl.
 */
public class BleBBQPresetActivity extends BaseActivity implements FoodAdapter.FoodCallback, BbqDegreeAdapter.BbqDegreeCallback, View.OnClickListener {
    private SharedPreferences sp;
    private DragListView foodRv;
    private FoodAdapter foodAdapter;
    private RecyclerView degreeRv;
    private BbqDegreeAdapter degreeAdapter;
    /**
     * Built-in presets parsed from the literal in initData. Reset copies values from it by iconId
     * and removePreset copies whole entries from it. It is never saved.
     */
    private ArrayList<PresetBean> defaultBeans = new ArrayList<>();
    /**
     * Working list of foods in display order, where each entry owns its DegreeBeans. setupPreset
     * serializes the whole list back to SharedPreferences, so order, selection flags and edited
     * limits persist.
     */
    private ArrayList<PresetBean> presetBeans = new ArrayList<>();
    /**
     * Degrees of the selected food, cleared and refilled in place because the degree adapter holds
     * this list. It holds the same DegreeBean objects as that food's own list, so flag changes
     * made through it also show in presetBeans.
     */
    private ArrayList<PresetBean.DegreeBean> degreeList = new ArrayList<>();
    /**
     * Rows behind the draggable food list, each pairing an id from 1 to n with the same PresetBean
     * object stored in presetBeans. It must be rebuilt whenever presetBeans changes length.
     */
    private ArrayList<Pair<Long, PresetBean>> mItemArray = new ArrayList<>();
    /**
     * Index of the selected food in presetBeans and of the selected degree in that food's
     * degreeBeans. Nearly every method reads
     * presetBeans.get(foodPos).getDegreeBeans().get(degreePos), so both indexes must stay in
     * range.
     */
    private int foodPos, degreePos;
    private ProbeBean probeBean;
    private TextView resetText, customText, rangeText, maxText;
    private TempControlView minTempView, maxTempView;
    /**
     * Slider bounds in the display unit: 0 to 310 for Celsius and 32 to 590 for Fahrenheit. Both
     * cover the same span, since 310 × 1.8 + 32 = 590.
     */
    private int minTemp, maxTemp;
    /**
     * unit is "c" or "f", taken from the probe's unit sign. address is the first part of the
     * SharedPreferences key for this probe's list.
     */
    private String unit, address;
    private ScrollView bbqScroll;
    private LinearLayout setupLayout, removeLayout, tempModeLayout, buttomLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_preset);
        // Views and adapters must exist before initData runs, because initData fills the adapters'
        // lists and notifies the adapters.
        initViews();
        initData();
    }

    /**
     * Closes the screen without sending or saving anything, so edits made here are lost.
     */
    public void goBack(View view) {
        finish();
    }

    private void initViews() {
        foodRv = findViewById(R.id.rv_bbq_food);
        foodRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // The adapter reads mItemArray directly. Any change to the length of presetBeans needs
        // mItemArray rebuilt before the adapter is notified.
        foodAdapter = new FoodAdapter(this, mItemArray, R.layout.item_bbq_food, R.id.ll_bbq_food, true, this);
        foodRv.setAdapter(foodAdapter, true);
        foodRv.setCanDragHorizontally(true);
        foodRv.setCanNotDragBelowBottomItem(true);
        degreeRv = findViewById(R.id.rv_bbq_degree);
        degreeRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // degreeList is passed by reference, so later code refills it in place instead of
        // assigning a new list.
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
                // After a drop, presetBeans is rebuilt in the new order read back from mItemArray.
                // Positions used by foodClick and setupPreset then match what is on screen.
                presetBeans.clear();
                for (int i = 0; i < mItemArray.size(); i++) {
                    presetBeans.add(mItemArray.get(i).second);
                }
                // The checked food may have moved, so foodPos is found again. degreePos stays
                // valid because the same food's degree list is reloaded unchanged.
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
                // Keeps the scroll view from taking over the gesture while the slider is dragged;
                // onUp hands the gesture back.
                bbqScroll.requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onUp(int position) {
                bbqScroll.requestDisallowInterceptTouchEvent(false);
                // presets are stored in Fahrenheit
                int tempL = position;
                // Example: a Celsius slider released at 63 stores 18 × 63 / 10 + 32 = 113 + 32 =
                // 145. Integer division drops the fraction before 32 is added.
                if (probeBean.getUnit().equals("\u2103")) {
                    tempL = 18 * position / 10 + 32;
                }
                // Writes into the shared bean and then redraws both sliders, so the max slider's
                // lower end follows the new low limit.
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempL(tempL);
                initTempControl();
            }

            @Override
            public void onClick(int position) {
                // Typing a value is offered only while the degree is in custom mode.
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
            public void onUp(int position) {
                bbqScroll.requestDisallowInterceptTouchEvent(false);
                int tempH = position;
                // Same conversion as the low slider: a Celsius release at 100 stores 18 × 100 / 10
                // + 32 = 212.
                if (probeBean.getUnit().equals("\u2103")) {
                    tempH = 18 * position / 10 + 32;
                }
                // The new high limit becomes the upper end of the low slider on the next redraw.
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(tempH);
                initTempControl();
            }

            @Override
            public void onClick(int position) {
                if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom()) {
                    showChangeHighTempDialog();
                }
            }
        });
    }

    private void initData() {
        // Private app preferences holding one JSON preset list per probe.
        sp = getSharedPreferences("com.valbenia.smartpro", Context.MODE_PRIVATE);
        probeBean = (ProbeBean) getIntent().getSerializableExtra("probeBean");
        address = getIntent().getStringExtra("address");
        // Without a probe bean the lists stay empty and no food or degree is selected.
        if (probeBean == null) {
            return;
        }
        // The probe reports its unit as a degree sign. It is mapped to "c" or "f", which
        // initTempControl and the dialogs compare against.
        if (probeBean.getUnit().equals("\u2103")) {
            unit = "c";
        } else if (probeBean.getUnit().equals("\u2109")) {
            unit = "f";
        }
        if (unit.equals("c")) {
            minTemp = 0;
            maxTemp = 310;
        } else if (unit.equals("f")) {
            minTemp = 32;
            maxTemp = 590;
        }
        // The key is the address followed by the probe number, so each probe of each device keeps
        // its own list. When nothing is stored, the built-in list of 11 foods with iconIds 0 to 10
        // is used, with Beef and its first degree checked.
        String presetCache = sp.getString(address + probeBean.getProbeNum(), "[{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":120,\"tempL\":120},{\"degreeCheck\":false,\"degreeName\":\"M.Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":130,\"tempL\":130},{\"degreeCheck\":false,\"degreeName\":\"Medium\",\"isCustom\":false,\"isRange\":false,\"tempH\":140,\"tempL\":140},{\"degreeCheck\":false,\"degreeName\":\"M.Well\",\"isCustom\":false,\"isRange\":false,\"tempH\":150,\"tempL\":150},{\"degreeCheck\":false,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":170,\"tempL\":170}],\"foodCheck\":true,\"foodName\":\"Beef\",\"iconId\":0},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":120,\"tempL\":120},{\"degreeCheck\":false,\"degreeName\":\"M.Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":130,\"tempL\":130},{\"degreeCheck\":false,\"degreeName\":\"Medium\",\"isCustom\":false,\"isRange\":false,\"tempH\":140,\"tempL\":140},{\"degreeCheck\":false,\"degreeName\":\"M.Well\",\"isCustom\":false,\"isRange\":false,\"tempH\":150,\"tempL\":150},{\"degreeCheck\":false,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":170,\"tempL\":170}],\"foodCheck\":false,\"foodName\":\"Veal\",\"iconId\":1},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":120,\"tempL\":120},{\"degreeCheck\":false,\"degreeName\":\"M.Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":130,\"tempL\":130},{\"degreeCheck\":false,\"degreeName\":\"Medium\",\"isCustom\":false,\"isRange\":false,\"tempH\":140,\"tempL\":140},{\"degreeCheck\":false,\"degreeName\":\"M.Well\",\"isCustom\":false,\"isRange\":false,\"tempH\":150,\"tempL\":150},{\"degreeCheck\":false,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":170,\"tempL\":170}],\"foodCheck\":false,\"foodName\":\"Lamb\",\"iconId\":2},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":145,\"tempL\":145}],\"foodCheck\":false,\"foodName\":\"Pork\",\"iconId\":3},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":165,\"tempL\":165}],\"foodCheck\":false,\"foodName\":\"Chicken\",\"iconId\":4},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":165,\"tempL\":165}],\"foodCheck\":false,\"foodName\":\"Turkey\",\"iconId\":5},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":145,\"tempL\":145}],\"foodCheck\":false,\"foodName\":\"Fish\",\"iconId\":6},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":167,\"tempL\":167}],\"foodCheck\":false,\"foodName\":\"Hamburger\",\"iconId\":7},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":true,\"tempH\":230,\"tempL\":216}],\"foodCheck\":false,\"foodName\":\"BBQ Smoke\",\"iconId\":8},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":true,\"tempH\":176,\"tempL\":126}],\"foodCheck\":false,\"foodName\":\"Hot Smoke\",\"iconId\":9},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":true,\"tempH\":86,\"tempL\":68}],\"foodCheck\":false,\"foodName\":\"Cold Smoke\",\"iconId\":10}]");
        Gson gson = new Gson();
        presetBeans.clear();
        // A TypeToken for List<PresetBean> makes Gson build PresetBean objects instead of generic
        // maps.
        presetBeans.addAll(gson.fromJson(presetCache, new TypeToken<List<PresetBean>>() {
        }.getType()));
        defaultBeans.clear();
        // The same built-in list, kept as a separate copy so reset can still restore the values
        // after presetBeans has been edited.
        String defaultCache = "[{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":120,\"tempL\":120},{\"degreeCheck\":false,\"degreeName\":\"M.Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":130,\"tempL\":130},{\"degreeCheck\":false,\"degreeName\":\"Medium\",\"isCustom\":false,\"isRange\":false,\"tempH\":140,\"tempL\":140},{\"degreeCheck\":false,\"degreeName\":\"M.Well\",\"isCustom\":false,\"isRange\":false,\"tempH\":150,\"tempL\":150},{\"degreeCheck\":false,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":170,\"tempL\":170}],\"foodCheck\":true,\"foodName\":\"Beef\",\"iconId\":0},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":120,\"tempL\":120},{\"degreeCheck\":false,\"degreeName\":\"M.Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":130,\"tempL\":130},{\"degreeCheck\":false,\"degreeName\":\"Medium\",\"isCustom\":false,\"isRange\":false,\"tempH\":140,\"tempL\":140},{\"degreeCheck\":false,\"degreeName\":\"M.Well\",\"isCustom\":false,\"isRange\":false,\"tempH\":150,\"tempL\":150},{\"degreeCheck\":false,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":170,\"tempL\":170}],\"foodCheck\":false,\"foodName\":\"Veal\",\"iconId\":1},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":120,\"tempL\":120},{\"degreeCheck\":false,\"degreeName\":\"M.Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":130,\"tempL\":130},{\"degreeCheck\":false,\"degreeName\":\"Medium\",\"isCustom\":false,\"isRange\":false,\"tempH\":140,\"tempL\":140},{\"degreeCheck\":false,\"degreeName\":\"M.Well\",\"isCustom\":false,\"isRange\":false,\"tempH\":150,\"tempL\":150},{\"degreeCheck\":false,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":170,\"tempL\":170}],\"foodCheck\":false,\"foodName\":\"Lamb\",\"iconId\":2},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":145,\"tempL\":145}],\"foodCheck\":false,\"foodName\":\"Pork\",\"iconId\":3},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":165,\"tempL\":165}],\"foodCheck\":false,\"foodName\":\"Chicken\",\"iconId\":4},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":165,\"tempL\":165}],\"foodCheck\":false,\"foodName\":\"Turkey\",\"iconId\":5},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":145,\"tempL\":145}],\"foodCheck\":false,\"foodName\":\"Fish\",\"iconId\":6},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":167,\"tempL\":167}],\"foodCheck\":false,\"foodName\":\"Hamburger\",\"iconId\":7},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":true,\"tempH\":230,\"tempL\":216}],\"foodCheck\":false,\"foodName\":\"BBQ Smoke\",\"iconId\":8},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":true,\"tempH\":176,\"tempL\":126}],\"foodCheck\":false,\"foodName\":\"Hot Smoke\",\"iconId\":9},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":true,\"tempH\":86,\"tempL\":68}],\"foodCheck\":false,\"foodName\":\"Cold Smoke\",\"iconId\":10}]";
        defaultBeans.addAll(gson.fromJson(defaultCache, new TypeToken<List<PresetBean>>() {
        }.getType()));
        // Selects the first checked food and that food's first checked degree. If nothing is
        // checked, both indexes keep their starting value of 0.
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
        // Scrolls both lists so the restored selection is visible.
        foodRv.getRecyclerView().smoothScrollToPosition(foodPos);
        degreeRv.scrollToPosition(degreePos);
        // Mode "00" is the mode removePreset sends, so on that mode there is no alarm to remove
        // and the remove button is hidden.
        if (probeBean.getMode().equals("00")) {
            removeLayout.setVisibility(View.GONE);
        } else {
            removeLayout.setVisibility(View.VISIBLE);
            // Otherwise the probe's current alarm overrides the selected degree. Limits arrive in
            // tenths, so 1450 becomes 145.0. Mode "10" or "11" sets the single-limit or range
            // flag, mirroring what setupPreset sends.
            presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempL(probeBean.getLowTemp() / 10.0);
            presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(probeBean.getHighTemp() / 10.0);
            if (probeBean.getMode().equals("10")) {
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setRange(false);
            } else if (probeBean.getMode().equals("11")) {
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setRange(true);
            }
        }
        // Ids 1 to n give each row a distinct key for the drag list, and the pairs share their
        // PresetBean objects with presetBeans.
        mItemArray.clear();
        for (int i = 0; i < presetBeans.size(); i++) {
            mItemArray.add(new Pair<Long, PresetBean>(Long.valueOf("" + (i + 1)), presetBeans.get(i)));
        }
        foodAdapter.notifyDataSetChanged();
        degreeAdapter.notifyDataSetChanged();
        // Draws the mode buttons and sliders for the restored or probe-supplied values.
        initTempControl();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_bbq_temp_reset:
                // Copies the custom flag, range flag and both limits back from the default entry
                // with the same iconId, at the same degree position, since foods can be dragged
                // into another order. A custom food has no default entry and gets the values it
                // was added with.
                PresetBean defaultBean = getDefaultCustom(presetBeans.get(foodPos).getFoodName(), presetBeans.get(foodPos).getIconId());
                for (int i = 0; i < defaultBeans.size(); i++) {
                    if (defaultBeans.get(i).getIconId() == presetBeans.get(foodPos).getIconId()) {
                        defaultBean = defaultBeans.get(i);
                        break;
                    }
                }
                // Copies by degreePos, so the default entry must have at least as many degrees as
                // the current food. Built-in foods keep the lengths of their default lists, and
                // getDefaultCustom always builds five degrees.
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setCustom(defaultBean.getDegreeBeans().get(degreePos).isCustom());
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setRange(defaultBean.getDegreeBeans().get(degreePos).isRange());
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempL(defaultBean.getDegreeBeans().get(degreePos).getTempL());
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(defaultBean.getDegreeBeans().get(degreePos).getTempH());
                initTempControl();
                break;
            case R.id.tv_bbq_temp_custom:
                // Turns on custom mode, which shows the range/max choice and allows typed values;
                // the limits themselves are not changed here.
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setCustom(true);
                initTempControl();
                break;
            case R.id.tv_bbq_temp_range:
                // Range mode alarms on both the low and high limits, while max mode uses only the
                // high limit; see setupPreset.
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setRange(true);
                initTempControl();
                break;
            case R.id.tv_bbq_temp_max:
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setRange(false);
                initTempControl();
                break;
            case R.id.ll_bbq_preset_remove:
                // Clears the alarm, saves the stored list and closes the screen.
                removePreset();
                break;
            case R.id.ll_bbq_preset_setup:
                // Sends the alarm, saves the list and closes the screen.
                setupPreset();
                break;
        }
    }

    @Override
    public void degreeClick(int pos) {
        // degreeList holds the selected food's own DegreeBean objects, so setting the flags also
        // marks the beans in presetBeans. The clear and addAll then copy the same references back
        // in the same order.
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
        // Exactly one food ends up checked, and the checked food's degrees are loaded into
        // degreeList in place.
        foodPos = pos;
        for (int i = 0; i < presetBeans.size(); i++) {
            if (i == pos) {
                presetBeans.get(i).setFoodCheck(true);
                degreeList.clear();
                degreeList.addAll(presetBeans.get(i).getDegreeBeans());
            } else {
                presetBeans.get(i).setFoodCheck(false);
            }
        }
        // The loop has no break, so the last checked degree wins. If no degree is checked,
        // degreePos keeps its previous value.
        for (int i = 0; i < degreeList.size(); i++) {
            if (degreeList.get(i).isDegreeCheck()) {
                degreePos = i;
            }
        }
        foodAdapter.notifyDataSetChanged();
        degreeAdapter.notifyDataSetChanged();
        initTempControl();
    }

    @Override
    public void addCustomClick() {
        // At most 17 foods are allowed. With the 11 built-in foods present, that leaves six custom
        // ones.
        if (presetBeans.size() < 17) {
            final Dialog dialog = new Dialog(this, R.style.EditTextDialog);
            View inflate = View.inflate(this, R.layout.dialog_add_custom_preset, null);
            dialog.setContentView(inflate);
            WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            m.getDefaultDisplay().getMetrics(dm);
            int width = dm.widthPixels;
            WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
            // The dialog takes 80% of the screen width, for example 864 px on a 1080 px screen.
            p.width = (int) (width * 0.8);
            dialog.getWindow().setAttributes(p);
            dialog.show();
            final EditText editText = dialog.findViewById(R.id.et_add_custom_name);
            editText.requestFocus();
            dialog.findViewById(R.id.tv_add_custom_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String name = editText.getText().toString();
                    // An empty name leaves the dialog open and shows a toast.
                    if (TextUtils.isEmpty(name)) {
                        Toast.makeText(BleBBQPresetActivity.this, getString(R.string.device_bbq_preset_name_empty), Toast.LENGTH_LONG).show();
                    } else {
                        dialog.dismiss();
                        // addCustom appends the new food at the end. foodClick on that last index
                        // then loads its five degrees into degreeList, which addCustom leaves
                        // untouched.
                        addCustom(name);
                        foodClick(presetBeans.size() - 1);
                    }
                }
            });
            dialog.findViewById(R.id.iv_bbq_dialog_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
        } else {
            Toast.makeText(this, getString(R.string.device_bbq_preset_custom_limit), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Redraws the mode buttons and sliders from the selected DegreeBean. It must run after every
     * change to foodPos, degreePos, or that bean's flags and limits, or the screen shows stale
     * values.
     */
    private void initTempControl() {
        // Custom mode highlights the custom button and shows the range/max choice. Otherwise reset
        // is highlighted and the choice is hidden.
        if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom()) {
            resetText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
            customText.setBackgroundResource(R.drawable.bg_bbq_degree_check);
            tempModeLayout.setVisibility(View.VISIBLE);
        } else {
            resetText.setBackgroundResource(R.drawable.bg_bbq_reset_check);
            customText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
            tempModeLayout.setVisibility(View.GONE);
        }
        // A low limit of 0 is raised to 32 °F, which is 0 °C, so it sits on the minimum of either
        // unit. The change is written into the bean, so it is also saved.
        if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL() == 0) {
            presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempL(32);
        }
        // In range mode the low slider is given the overall minimum and the high limit as its
        // ends, and the high slider the low limit and the overall maximum. Each slider therefore
        // stops at the other's value.
        if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isRange()) {
            minTempView.setVisibility(View.VISIBLE);
            // Fahrenheit limits are rounded to Celsius by adding 0.5 before the cast. For example,
            // 145 gives 113 / 1.8 = 62.78, plus 0.5 is 63.28, so 63, and a release at 63 converts
            // back to 145.
            if (unit.equals("c")) {
                minTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, minTemp,
                        (int) ((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH() - 32) / 1.8 + 0.5),
                        (int) ((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL() - 32) / 1.8 + 0.5),
                        R.mipmap.icon_bbq_mini_value_enable, R.mipmap.icon_bbq_mini_value_disable);
                maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit,
                        (int) ((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL() - 32) / 1.8 + 0.5), maxTemp,
                        (int) ((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH() - 32) / 1.8 + 0.5),
                        R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
            } else {
                // Fahrenheit limits are passed as stored, with any fraction cut off by the cast.
                minTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, minTemp,
                        (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH(),
                        (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL(),
                        R.mipmap.icon_bbq_mini_value_enable, R.mipmap.icon_bbq_mini_value_disable);
                maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit,
                        (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL(), maxTemp,
                        (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH(),
                        R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
            }
            rangeText.setBackgroundResource(R.drawable.bg_bbq_degree_check);
            maxText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
        } else {
            // Max mode hides the low slider and lets the high one use the full span from minTemp
            // to maxTemp.
            minTempView.setVisibility(View.GONE);
            if (unit.equals("c")) {
                maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, minTemp, maxTemp,
                        (int) ((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH() - 32) / 1.8 + 0.5),
                        R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
            } else {
                maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, minTemp, maxTemp,
                        (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH(),
                        R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
            }
            rangeText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
            maxText.setBackgroundResource(R.drawable.bg_bbq_degree_check);
        }
    }

    /**
     * Works on the stored list instead of presetBeans, so any edits made on this screen are
     * dropped.
     */
    private void removePreset() {
        String cache = sp.getString(address + probeBean.getProbeNum(), "[{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":120,\"tempL\":120},{\"degreeCheck\":false,\"degreeName\":\"M.Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":130,\"tempL\":130},{\"degreeCheck\":false,\"degreeName\":\"Medium\",\"isCustom\":false,\"isRange\":false,\"tempH\":140,\"tempL\":140},{\"degreeCheck\":false,\"degreeName\":\"M.Well\",\"isCustom\":false,\"isRange\":false,\"tempH\":150,\"tempL\":150},{\"degreeCheck\":false,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":170,\"tempL\":170}],\"foodCheck\":true,\"foodName\":\"Beef\",\"iconId\":0},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":120,\"tempL\":120},{\"degreeCheck\":false,\"degreeName\":\"M.Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":130,\"tempL\":130},{\"degreeCheck\":false,\"degreeName\":\"Medium\",\"isCustom\":false,\"isRange\":false,\"tempH\":140,\"tempL\":140},{\"degreeCheck\":false,\"degreeName\":\"M.Well\",\"isCustom\":false,\"isRange\":false,\"tempH\":150,\"tempL\":150},{\"degreeCheck\":false,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":170,\"tempL\":170}],\"foodCheck\":false,\"foodName\":\"Veal\",\"iconId\":1},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":120,\"tempL\":120},{\"degreeCheck\":false,\"degreeName\":\"M.Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":130,\"tempL\":130},{\"degreeCheck\":false,\"degreeName\":\"Medium\",\"isCustom\":false,\"isRange\":false,\"tempH\":140,\"tempL\":140},{\"degreeCheck\":false,\"degreeName\":\"M.Well\",\"isCustom\":false,\"isRange\":false,\"tempH\":150,\"tempL\":150},{\"degreeCheck\":false,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":170,\"tempL\":170}],\"foodCheck\":false,\"foodName\":\"Lamb\",\"iconId\":2},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":145,\"tempL\":145}],\"foodCheck\":false,\"foodName\":\"Pork\",\"iconId\":3},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":165,\"tempL\":165}],\"foodCheck\":false,\"foodName\":\"Chicken\",\"iconId\":4},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":165,\"tempL\":165}],\"foodCheck\":false,\"foodName\":\"Turkey\",\"iconId\":5},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":145,\"tempL\":145}],\"foodCheck\":false,\"foodName\":\"Fish\",\"iconId\":6},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":167,\"tempL\":167}],\"foodCheck\":false,\"foodName\":\"Hamburger\",\"iconId\":7},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":true,\"tempH\":230,\"tempL\":216}],\"foodCheck\":false,\"foodName\":\"BBQ Smoke\",\"iconId\":8},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":true,\"tempH\":176,\"tempL\":126}],\"foodCheck\":false,\"foodName\":\"Hot Smoke\",\"iconId\":9},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":true,\"tempH\":86,\"tempL\":68}],\"foodCheck\":false,\"foodName\":\"Cold Smoke\",\"iconId\":10}]");
        Gson gson = new Gson();
        ArrayList<PresetBean> cacheBeans = gson.fromJson(cache, new TypeToken<List<PresetBean>>() {
        }.getType());
        // Only the first checked food is changed. If no food is checked, the list is saved
        // unchanged, though the alarm is still cleared.
        for (int i = 0; i < cacheBeans.size(); i++) {
            if (cacheBeans.get(i).isFoodCheck()) {
                // built-in foods are reset to their defaults, custom ones are deleted
                if (cacheBeans.get(i).getIconId() <= 10) {
                    // The default entry replaces the whole food, undoing custom limits on all of
                    // its degrees. It is unchecked because the selection moves to index 0.
                    for (int j = 0; j < defaultBeans.size(); j++) {
                        if (defaultBeans.get(j).getIconId() == cacheBeans.get(i).getIconId()) {
                            cacheBeans.set(i, defaultBeans.get(j));
                            cacheBeans.get(i).setFoodCheck(false);
                            break;
                        }
                    }
                } else {
                    // Custom foods have iconIds of 11 and up, because addCustom uses the list
                    // size, which is 11 or more while the built-in foods are present.
                    cacheBeans.remove(i);
                }
                // The first food becomes the selection, so the list must still have an entry at
                // index 0.
                cacheBeans.get(0).setFoodCheck(true);
                break;
            }
        }
        // Sends mode "00" with both limits at 0, the mode on which initData hides the remove
        // button.
        BbqBluetoothDataMethod.setAlarmTemp(probeBean.getProbeNum(), "00", 0, 0);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(address + probeBean.getProbeNum(), gson.toJson(cacheBeans));
        // commit writes synchronously, so the list is stored before the activity finishes.
        edit.commit();
        finish();
    }

    private void setupPreset() {
        // Limits go to the probe in tenths and are truncated: 126.0 becomes 1260, and 145.55 would
        // become 1455.
        int lowTemp = (int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL() * 10);
        int highTemp = (int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH() * 10);
        // Range mode sends "11" with both limits. Max mode sends "10" with a low limit of 0.
        // initData maps the same two modes back to the range flag.
        if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isRange()) {
            BbqBluetoothDataMethod.setAlarmTemp(probeBean.getProbeNum(), "11", lowTemp, highTemp);
        } else {
            BbqBluetoothDataMethod.setAlarmTemp(probeBean.getProbeNum(), "10", 0, highTemp);
        }
        SharedPreferences.Editor edit = sp.edit();
        Gson gson = new Gson();
        // The whole list is saved, including order, selection and edits, so the next opening of
        // this probe's screen restores it.
        edit.putString(address + probeBean.getProbeNum(), gson.toJson(presetBeans));
        edit.commit();
        finish();
    }

    private void addCustom(String name) {
        // Unchecks every food so that the new one, which is created checked, is the only
        // selection.
        for (int i = 0; i < presetBeans.size(); i++) {
            presetBeans.get(i).setFoodCheck(false);
        }
        // The iconId is the index at which the food is appended.
        presetBeans.add(getDefaultCustom(name, presetBeans.size()));
        foodPos = presetBeans.size() - 1;
        degreePos = 0;
        // mItemArray is rebuilt because the list grew, and its ids are renumbered from 1 to n.
        mItemArray.clear();
        for (int i = 0; i < presetBeans.size(); i++) {
            mItemArray.add(new Pair<Long, PresetBean>(Long.valueOf("" + (i + 1)), presetBeans.get(i)));
        }
        foodAdapter.notifyDataSetChanged();
        degreeAdapter.notifyDataSetChanged();
        // degreeList still holds the previous food's degrees at this point. initTempControl reads
        // presetBeans directly, and the caller's foodClick reloads degreeList.
        initTempControl();
        foodRv.getRecyclerView().smoothScrollToPosition(presetBeans.size());
    }

    /**
     * Lets a custom high limit be typed in the display unit; the value is stored in Fahrenheit.
     */
    private void showChangeHighTempDialog() {
        final Dialog dialog = new Dialog(this);
        View inflate = View.inflate(this, R.layout.dialog_change_preset_temperature, null);
        dialog.setContentView(inflate);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        final EditText editText = dialog.findViewById(R.id.et_preset_temp);
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
        dialog.findViewById(R.id.tv_preset_temp_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_preset_temp_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The dialog closes before the text is read, and an empty entry changes nothing.
                String number = editText.getText().toString();
                if (!TextUtils.isEmpty(number)) {
                    int temp = Integer.valueOf(number);
                    // Celsius input is converted like the sliders: 70 gives 18 × 70 / 10 + 32 =
                    // 126 + 32 = 158.
                    if (unit.equals("c")) {
                        temp = 18 * temp / 10 + 32;
                    }
                    if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isRange()) {
                        // In range mode the high limit must exceed the low one by at least 2 °F.
                        // With a low of 126, 128 is kept and 127 is ignored without a message.
                        if (temp > presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL() + 1) {
                            presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(temp);
                            initTempControl();
                        }
                    } else {
                        // In max mode there is no low limit to compare with, so the value is
                        // stored without a check.
                        presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(temp);
                        initTempControl();
                    }
                }
            }
        });
    }

    /**
     * Lets a custom low limit be typed in the display unit; the value is stored in Fahrenheit.
     */
    private void showChangeLowTempDialog() {
        final Dialog dialog = new Dialog(this);
        View inflate = View.inflate(this, R.layout.dialog_change_preset_temperature, null);
        dialog.setContentView(inflate);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        final EditText editText = dialog.findViewById(R.id.et_preset_temp);
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
        dialog.findViewById(R.id.tv_preset_temp_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_preset_temp_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                String number = editText.getText().toString();
                if (!TextUtils.isEmpty(number)) {
                    int temp = Integer.valueOf(number);
                    if (unit.equals("c")) {
                        // Same conversion as the high dialog: 30 °C gives 54 + 32 = 86.
                        temp = 18 * temp / 10 + 32;
                    }
                    // The low limit is accepted only while it is at least 2 °F under the high
                    // limit. With a high of 126, 124 is kept and 125 is ignored silently.
                    if (temp < presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH() - 1) {
                        presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempL(temp);
                        initTempControl();
                    }
                }
            }
        });
    }

    /**
     * Builds a new food with five degrees, Rare to Well Done, each a non-custom range of 86 to 126
     * °F. The food and its first degree come out checked. addCustom uses it for new foods, and
     * reset falls back to it when no default shares the iconId.
     */
    private PresetBean getDefaultCustom(String foodName, int iconId) {
        ArrayList<PresetBean.DegreeBean> degreeBeans = new ArrayList<>();
        PresetBean presetBean = new PresetBean();
        PresetBean.DegreeBean degreeBean = new PresetBean.DegreeBean();
        presetBean.setIconId(iconId);
        presetBean.setFoodCheck(true);
        presetBean.setFoodName(foodName);
        degreeBean.setDegreeName("Rare");
        degreeBean.setTempL(86);
        degreeBean.setTempH(126);
        degreeBean.setRange(true);
        degreeBean.setDegreeCheck(true);
        degreeBean.setCustom(false);
        degreeBeans.add(degreeBean);
        degreeBean = new PresetBean.DegreeBean();
        degreeBean.setDegreeName("M.Rare");
        degreeBean.setTempL(86);
        degreeBean.setTempH(126);
        degreeBean.setRange(true);
        degreeBean.setDegreeCheck(false);
        degreeBean.setCustom(false);
        degreeBeans.add(degreeBean);
        degreeBean = new PresetBean.DegreeBean();
        degreeBean.setDegreeName("Medium");
        degreeBean.setTempL(86);
        degreeBean.setTempH(126);
        degreeBean.setRange(true);
        degreeBean.setDegreeCheck(false);
        degreeBean.setCustom(false);
        degreeBeans.add(degreeBean);
        degreeBean = new PresetBean.DegreeBean();
        degreeBean.setDegreeName("M.Well");
        degreeBean.setTempL(86);
        degreeBean.setTempH(126);
        degreeBean.setRange(true);
        degreeBean.setDegreeCheck(false);
        degreeBean.setCustom(false);
        degreeBeans.add(degreeBean);
        degreeBean = new PresetBean.DegreeBean();
        degreeBean.setDegreeName("Well Done");
        degreeBean.setTempL(86);
        degreeBean.setTempH(126);
        degreeBean.setRange(true);
        degreeBean.setDegreeCheck(false);
        degreeBean.setCustom(false);
        degreeBeans.add(degreeBean);
        presetBean.setDegreeBeans(degreeBeans);
        return presetBean;
    }
}
