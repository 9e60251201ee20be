/*
 * Edits the cooking presets of one probe on a Bluetooth LE smoker. The user picks a food and a
 * doneness level, adjusts its target temperature, and can add, remove or drag-reorder custom
 * presets; the choice is then written to the device and the screen closes. Eleven built-in presets
 * come from embedded JSON. On open, a command on the fff7 characteristic brings back data gathered
 * into presetExtra, from which up to six custom names and a saved display order are parsed.
 * presetBeans, mItemArray and degreeList share the same bean objects, while defaultBeans holds
 * separate copies at matching indices; foodPos and degreePos mark the selection. Temperatures are
 * held in Fahrenheit and converted for Celsius display, and every device write runs as a chain of
 * delayed Handler messages.
 */
package com.valbenia.smartpro.bluetooth.smoker.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.SmartApplication;
import com.valbenia.smartpro.base.base.activity.BaseActivity;
import com.valbenia.smartpro.base.base.utils.BluetoothLeClass;
import com.valbenia.smartpro.base.base.utils.StringUtils;
import com.valbenia.smartpro.base.base.widget.LoadingDialog;
import com.valbenia.smartpro.bluetooth.bbq.bean.ProbeBean;
import com.valbenia.smartpro.bluetooth.smoker.adapter.FoodAdapter;
import com.valbenia.smartpro.wifi.bbq.adapter.BbqDegreeAdapter;
import com.valbenia.smartpro.wifi.bbq.bean.PresetBean;
import com.valbenia.smartpro.wifi.bbq.view.TempControlView;
import com.valbenia.smartpro.wifi.smoker.util.CRC16;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own callback target: FoodAdapter reports food taps and the add-custom tile,
 * BbqDegreeAdapter reports doneness taps, and the reset, custom, remove and setup controls share
 * one click handler.
 */
public class BleSmokerPresetActivity extends BaseActivity implements FoodAdapter.FoodCallback, BbqDegreeAdapter.BbqDegreeCallback, View.OnClickListener {

    private TempControlView maxTempView;
    private TextView resetText, customText;
    private LinearLayout removeLayout, setupLayout, buttomLayout;
    private BbqDegreeAdapter degreeAdapter;
    private FoodAdapter foodAdapter;
    private DragListView foodRv;
    private RecyclerView degreeRv;
    private ScrollView bbqScroll;
    private LoadingDialog loadingDialog;

    /**
     * Closes the screen without writing anything, so edits not sent through setup are dropped.
     */
    public void goBack(View view) {
        finish();
    }

    /**
     * Pristine copies of each preset, parsed separately from presetBeans so that edits never reach
     * them; reset reads from here by the same foodPos and degreePos, so both lists must keep the
     * same order and length.
     */
    private ArrayList<PresetBean> defaultBeans = new ArrayList<>();
    /**
     * Working presets the user edits, in display order; SEND_SORT writes this order to the device
     * and foodPos indexes into it.
     */
    private ArrayList<PresetBean> presetBeans = new ArrayList<>();
    /**
     * Doneness levels of the selected food; it is a separate list holding the same DegreeBean
     * objects as that food, so check flags set here show up in presetBeans as well.
     */
    private ArrayList<PresetBean.DegreeBean> degreeList = new ArrayList<>();
    /**
     * Backing list for the drag list, pairing a stable Long key with each preset; it is rebuilt
     * from presetBeans whenever items are added or reloaded.
     */
    private ArrayList<Pair<Long, PresetBean>> mItemArray = new ArrayList<>();
    /**
     * presetExtra accumulates the hex text returned by the device and stays empty until the read
     * completes; unit is "c" or "f", taken from the probe's unit symbol in initData.
     */
    private String address, presetExtra = "", unit;
    /**
     * position indexes SmartApplication.bleDeviceBeans and probeNum is the probe number starting
     * at 1, so probe entries are read at probeNum - 1; foodPos and degreePos are the selected
     * indices into presetBeans and degreeList.
     */
    private int position, probeNum, maxTemp, minTemp, foodPos, degreePos;

    /**
     * Located by UUID prefix in initBluetoothData. Each fff7 write sends a short command, and the
     * payload that follows goes to f5ReadCharacteristic despite its name; f3 receives the probe's
     * settings block from setupPreset.
     */
    private BluetoothGattCharacteristic f3WriteCharacteristic;
    private BluetoothGattCharacteristic f5ReadCharacteristic;
    private BluetoothGattCharacteristic f6NotifyCharacteristic;
    private BluetoothGattCharacteristic f7WriteCharacteristic;
    /**
     * Message ids for the Handler chain; each id names one step, and every step schedules the step
     * that follows it.
     */
    private static final int BLUETOOTH_SET_NOTIFY = 1;
    private static final int BLUETOOTH_INIT_DATA = 2;
    private static final int BLUETOOTH_GET_DATA_DONE = 3;
    private static final int BLUETOOTH_SET_PRESET_EXTRA = 4;
    private static final int BLUETOOTH_SEND_PRESET_EXTRA = 5;
    private static final int BLUETOOTH_SET_SORT = 6;
    private static final int BLUETOOTH_SEND_SORT = 7;
    private static final int BLUETOOTH_SET_CUSTOM_NAME1 = 8;
    private static final int BLUETOOTH_SEND_CUSTOM_NAME1 = 9;
    private static final int BLUETOOTH_SET_CUSTOM_NAME2 = 10;
    private static final int BLUETOOTH_SEND_CUSTOM_NAME2 = 11;
    private static final int BLUETOOTH_SET_NAME_DONE = 12;
    /**
     * Runs on the main thread, so each case may touch views directly. Reading: SET_NOTIFY, then
     * INIT_DATA, whose answer arrives through the read callback and ends in GET_DATA_DONE.
     * Writing: SET_PRESET_EXTRA, SEND_PRESET_EXTRA, SET_SORT, SEND_SORT, then for a custom preset
     * the two name pairs, and finally SET_NAME_DONE. The fixed delays space the GATT operations
     * apart because Android's GATT client handles one operation at a time per connection, and
     * nothing here waits for write callbacks.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Notification is enabled on fff6 locally, and ENABLE_NOTIFICATION_VALUE is
                // written to each of its descriptors so the device starts sending; descriptors are
                // only written if the local call succeeds.
                case BLUETOOTH_SET_NOTIFY:
                    if (SmartApplication.mBLE.setCharacteristicNotification(f6NotifyCharacteristic, true)) {
                        List<BluetoothGattDescriptor> descriptors = f6NotifyCharacteristic.getDescriptors();
                        if (descriptors != null && descriptors.size() > 0) {
                            for (BluetoothGattDescriptor descriptor : descriptors) {
                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                SmartApplication.mBLE.writeDescriptor(descriptor);
                            }
                        }
                    }
                    // Scheduled even when enabling notification failed, so the read request is
                    // still sent.
                    handler.sendEmptyMessageDelayed(BLUETOOTH_INIT_DATA, 400);
                    break;

                case BLUETOOTH_INIT_DATA:
                    // The first byte is the probe index, for example "01ffff" for probe 2. The
                    // reply lands in onCharacteristicRead and fills presetExtra.
                    f7WriteCharacteristic.setValue(StringUtils.hexStringToBytes("0" + (probeNum - 1) + "ffff"));
                    SmartApplication.mBLE.writeCharacteristic(f7WriteCharacteristic);
                    break;

                // Reached once at least 480 hex characters have arrived; initData reparses
                // everything, now including the device's custom slots and saved order.
                case BLUETOOTH_GET_DATA_DONE:
                    initData();
                    loadingDialog.dismiss();
                    break;

                case BLUETOOTH_SET_PRESET_EXTRA:
                    // Same command form, with "0003" in place of "ffff". The three payload bytes
                    // sent next match bytes 0–2 of the data that is read back, just ahead of the
                    // order that initData reads from byte 3.
                    f7WriteCharacteristic.setValue(StringUtils.hexStringToBytes("0" + (probeNum - 1) + "0003"));
                    SmartApplication.mBLE.writeCharacteristic(f7WriteCharacteristic);
                    // A fresh Message carries the food id forward, because the incoming msg
                    // belongs to the Handler and cannot be sent again.
                    Message extraMessage = new Message();
                    extraMessage.obj = msg.obj;
                    extraMessage.what = BLUETOOTH_SEND_PRESET_EXTRA;
                    handler.sendMessageDelayed(extraMessage, 400);
                    break;

                case BLUETOOTH_SEND_PRESET_EXTRA:
                    // Either iconId + 1 from setupPreset or 0 from removePreset, the same encoding
                    // the probe's iconIndex uses.
                    int foodId = (int) msg.obj;
                    // The doneness index is written as one hex byte, for example degreePos 2 gives
                    // "02".
                    String degree = Integer.toHexString(degreePos);
                    if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom()) {
                        // The payload is the food id byte, the degree byte and a custom flag of
                        // 01, zero-padded to 40 hex characters (20 bytes). For example, Hot Smoke
                        // (iconId 9) at degree 0 gives "0a0001" followed by zeros.
                        f5ReadCharacteristic.setValue(StringUtils.hexStringToBytes(StringUtils.hexToSize(Integer.toHexString(foodId), 2) + StringUtils.hexToSize(degree, 2) + "010000000000000000000000000000000000"));
                    } else {
                        // The same layout with the custom flag set to 00, so the device keeps the
                        // built-in temperature for that level.
                        f5ReadCharacteristic.setValue(StringUtils.hexStringToBytes(StringUtils.hexToSize(Integer.toHexString(foodId), 2) + StringUtils.hexToSize(degree, 2) + "000000000000000000000000000000000000"));
                    }
                    SmartApplication.mBLE.writeCharacteristic(f5ReadCharacteristic);
                    handler.sendEmptyMessageDelayed(BLUETOOTH_SET_SORT, 400);
                    break;

                case BLUETOOTH_SET_SORT:
                    // The command is the probe byte, 03 (the byte where initData starts reading
                    // the order) and the preset count; for 13 presets on probe 2 it is "01030d".
                    StringBuilder filerBuilder = new StringBuilder();
                    filerBuilder.append("0");
                    filerBuilder.append(probeNum - 1);
                    filerBuilder.append("03");
                    filerBuilder.append(StringUtils.hexToSize(Integer.toHexString(presetBeans.size()), 2));
                    f7WriteCharacteristic.setValue(StringUtils.hexStringToBytes(filerBuilder.toString()));
                    SmartApplication.mBLE.writeCharacteristic(f7WriteCharacteristic);
                    handler.sendEmptyMessageDelayed(BLUETOOTH_SEND_SORT, 400);

                    break;

                case BLUETOOTH_SEND_SORT:
                    StringBuilder stringBuilder = new StringBuilder();
                    // One byte per preset, its iconId in display order; ids below zero are left
                    // out.
                    for (int i = 0; i < presetBeans.size(); i++) {
                        if (presetBeans.get(i).getIconId() >= 0) {
                            stringBuilder.append(StringUtils.hexToSize(Integer.toHexString(presetBeans.get(i).getIconId()), 2));
                        }
                    }
                    // Pads to 40 hex characters, a 20-byte payload. With the cap of 17 presets
                    // that is 34 characters plus 6 zeros. On the next read the trailing zeros
                    // parse as id 0, which initData skips because Beef (id 0) was already placed.
                    if (stringBuilder.length() < 40) {
                        int number = 40 - stringBuilder.length();
                        for (int i = 0; i < number; i++) {
                            stringBuilder.append("0");
                        }
                    }

                    f5ReadCharacteristic.setValue(StringUtils.hexStringToBytes(stringBuilder.toString()));
                    SmartApplication.mBLE.writeCharacteristic(f5ReadCharacteristic);

                    // Only a selected custom preset needs its name written. After a removal the
                    // selected preset still has an id above 10, so its zeroed name is written, and
                    // this is what clears the slot.
                    if (presetBeans.get(foodPos).getIconId() > 10) {
                        handler.sendEmptyMessageDelayed(BLUETOOTH_SET_CUSTOM_NAME1, 400);
                    } else {
                        handler.sendEmptyMessageDelayed(BLUETOOTH_SET_NAME_DONE, 400);
                    }
                    break;

                case BLUETOOTH_SET_CUSTOM_NAME1:
                    StringBuilder builder = new StringBuilder();
                    builder.append("0");
                    builder.append(probeNum - 1);
                    // Slot s = iconId - 11 starts at byte 24 + 32s, the same place where initData
                    // reads it at hex character 48 + 64s. For example, iconId 13 gives 24 + 64 =
                    // 88, written as "58".
                    builder.append(StringUtils.hexToSize(Integer.toHexString((presetBeans.get(foodPos).getIconId() - 11) * 32 + 24), 2));
                    // 0x14 equals the 20 bytes written in the next step.
                    builder.append("14");
                    f7WriteCharacteristic.setValue(StringUtils.hexStringToBytes(builder.toString()));
                    SmartApplication.mBLE.writeCharacteristic(f7WriteCharacteristic);
                    handler.sendEmptyMessageDelayed(BLUETOOTH_SEND_CUSTOM_NAME1, 400);
                    break;

                case BLUETOOTH_SEND_CUSTOM_NAME1:
                    // The name is padded with "0" to 64 hex characters (32 bytes), the slot size.
                    // A removed preset's name of "0" becomes 64 zeros, which initData reads as an
                    // empty slot.
                    StringBuilder name1 = new StringBuilder(presetBeans.get(foodPos).getFoodName());
                    for (int i = 0; i < 64 - presetBeans.get(foodPos).getFoodName().length(); i++) {
                        name1.append("0");
                    }
                    // Characters 0–39 carry the first 20 bytes of the slot.
                    f5ReadCharacteristic.setValue(StringUtils.hexStringToBytes(name1.toString().substring(0, 40)));
                    SmartApplication.mBLE.writeCharacteristic(f5ReadCharacteristic);
                    // This step waits 600 ms, where the other steps wait 400 ms.
                    handler.sendEmptyMessageDelayed(BLUETOOTH_SET_CUSTOM_NAME2, 600);
                    break;

                case BLUETOOTH_SET_CUSTOM_NAME2:
                    StringBuilder builder1 = new StringBuilder();
                    builder1.append("0");
                    builder1.append(probeNum - 1);
                    // Offset 24 + 32s + 20 continues right after the first part; 0x0c equals the
                    // 12 bytes still left in the slot.
                    builder1.append(StringUtils.hexToSize(Integer.toHexString((presetBeans.get(foodPos).getIconId() - 11) * 32 + 44), 2));
                    builder1.append("0c");
                    f7WriteCharacteristic.setValue(StringUtils.hexStringToBytes(builder1.toString()));
                    SmartApplication.mBLE.writeCharacteristic(f7WriteCharacteristic);
                    handler.sendEmptyMessageDelayed(BLUETOOTH_SEND_CUSTOM_NAME2, 400);
                    break;

                case BLUETOOTH_SEND_CUSTOM_NAME2:
                    StringBuilder name2 = new StringBuilder(presetBeans.get(foodPos).getFoodName());
                    for (int i = 0; i < 64 - presetBeans.get(foodPos).getFoodName().length(); i++) {
                        name2.append("0");
                    }
                    // Characters 40–63 carry the last 12 bytes, followed by 16 zeros (8 bytes),
                    // keeping the payload at 20 bytes.
                    f5ReadCharacteristic.setValue(StringUtils.hexStringToBytes(name2.toString().substring(40, 64) + "0000000000000000"));
                    SmartApplication.mBLE.writeCharacteristic(f5ReadCharacteristic);
                    handler.sendEmptyMessageDelayed(BLUETOOTH_SET_NAME_DONE, 400);
                    break;

                // Ends both the setup chain and the removal chain by dismissing the dialog shown
                // in onClick and closing the screen.
                case BLUETOOTH_SET_NAME_DONE:
                    loadingDialog.dismiss();
                    finish();
                    break;
            }
            // Returning false lets Handler's own handleMessage run afterwards as well.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_smoker_preset);
        initViews();

        // Defaults to device 0 and probe 2 when the extras are missing.
        position = getIntent().getIntExtra("position", 0);
        probeNum = getIntent().getIntExtra("probeNum", 2);
        address = SmartApplication.bleDeviceBeans.get(position).getAddress();

        // The dialog stays up until GET_DATA_DONE. The first initData call runs with an empty
        // presetExtra, so only the built-ins and the probe's stored selection are shown in the
        // meantime.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        initData();
        // Must follow initViews and initData, since the read result replaces state those calls set
        // up.
        initBlueTooth();
    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing avoids a leaked window when the activity goes
        // away mid-exchange.
        super.onDestroy();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void initViews() {
        foodRv = findViewById(R.id.rv_smoker_food);
        // A horizontal strip of food tiles; the adapter gets mItemArray itself, so rebuilding that
        // list followed by notifyDataSetChanged refreshes the strip.
        foodRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        foodAdapter = new FoodAdapter(this, mItemArray, R.layout.item_bbq_food, R.id.ll_bbq_food, true, this);
        foodRv.setAdapter(foodAdapter, true);
        // Items move sideways only, and none can be dropped below the last tile.
        foodRv.setCanDragHorizontally(true);
        foodRv.setCanNotDragBelowBottomItem(true);

        degreeRv = findViewById(R.id.rv_smoker_degree);
        degreeRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // The degree strip shows degreeList directly, so code that changes that list must notify
        // this adapter.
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

            @Override
            public void onItemDragging(int itemPosition, float x, float y) {

            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                // DragListView reorders mItemArray itself. presetBeans is rebuilt from it so
                // SEND_SORT writes the new order and foodPos still points at the checked item.
                // defaultBeans takes the same move, so reset still finds each item's defaults at
                // its index.
                defaultBeans.add(toPosition, defaultBeans.remove(fromPosition));
                // degreePos is left as it is, since degreeList is refilled from the same checked
                // item, which has only moved.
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
                // Keeps the ScrollView from taking over the gesture while the user drags the
                // temperature dial.
                bbqScroll.requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onUp(int temp) {
                bbqScroll.requestDisallowInterceptTouchEvent(false);

                // The dial reports the value in display units, and beans hold Fahrenheit. For
                // example, 77 °C gives 77 * 18 / 10 + 32 = 138 + 32 = 170 °F, with integer
                // division truncating.
                if (SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(probeNum - 1).getUnit().equals("\u2103")) {
                    temp = temp * 18 / 10 + 32;
                }
                // The edit goes straight into the selected DegreeBean, the same object degreeList
                // holds; it reaches the device only through setupPreset.
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(temp);
                initTempControl();
            }

            @Override
            public void onClick(int temp) {
                // Typing a value is offered only once the level is switched to custom.
                if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom()) {
                    showChangeHighTempDialog();
                }
            }

        });
    }

    private void initData() {
        // unit is set only for the Celsius and Fahrenheit symbols; for any other value it keeps
        // its earlier content.
        if (SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(probeNum - 1).getUnit().equals("\u2103")) {
            unit = "c";
        } else if (SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(probeNum - 1).getUnit().equals("\u2109")) {
            unit = "f";
        }

        // Display range of the dial: 0–310 °C or 32–590 °F, the same span, since 310 * 1.8 + 32 =
        // 590.
        if (unit.equals("c")) {
            minTemp = 0;
            maxTemp = 310;
        } else if (unit.equals("f")) {
            minTemp = 32;
            maxTemp = 590;
        }

        // The same JSON is parsed twice so that defaults and temps hold distinct objects; editing
        // a working preset then leaves its reset values untouched.
        Gson gson = new Gson();
        List<PresetBean> defaults = gson.fromJson("[{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":120,\"tempL\":120},{\"degreeCheck\":false,\"degreeName\":\"M.Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":130,\"tempL\":130},{\"degreeCheck\":false,\"degreeName\":\"Medium\",\"isCustom\":false,\"isRange\":false,\"tempH\":140,\"tempL\":140},{\"degreeCheck\":false,\"degreeName\":\"M.Well\",\"isCustom\":false,\"isRange\":false,\"tempH\":150,\"tempL\":150},{\"degreeCheck\":false,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":170,\"tempL\":170}],\"foodCheck\":true,\"foodName\":\"Beef\",\"iconId\":0},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":120,\"tempL\":120},{\"degreeCheck\":false,\"degreeName\":\"M.Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":130,\"tempL\":130},{\"degreeCheck\":false,\"degreeName\":\"Medium\",\"isCustom\":false,\"isRange\":false,\"tempH\":140,\"tempL\":140},{\"degreeCheck\":false,\"degreeName\":\"M.Well\",\"isCustom\":false,\"isRange\":false,\"tempH\":150,\"tempL\":150},{\"degreeCheck\":false,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":170,\"tempL\":170}],\"foodCheck\":false,\"foodName\":\"Veal\",\"iconId\":1},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":120,\"tempL\":120},{\"degreeCheck\":false,\"degreeName\":\"M.Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":130,\"tempL\":130},{\"degreeCheck\":false,\"degreeName\":\"Medium\",\"isCustom\":false,\"isRange\":false,\"tempH\":140,\"tempL\":140},{\"degreeCheck\":false,\"degreeName\":\"M.Well\",\"isCustom\":false,\"isRange\":false,\"tempH\":150,\"tempL\":150},{\"degreeCheck\":false,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":170,\"tempL\":170}],\"foodCheck\":false,\"foodName\":\"Lamb\",\"iconId\":2},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":145,\"tempL\":145}],\"foodCheck\":false,\"foodName\":\"Pork\",\"iconId\":3},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":165,\"tempL\":165}],\"foodCheck\":false,\"foodName\":\"Chicken\",\"iconId\":4},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":165,\"tempL\":165}],\"foodCheck\":false,\"foodName\":\"Turkey\",\"iconId\":5},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":145,\"tempL\":145}],\"foodCheck\":false,\"foodName\":\"Fish\",\"iconId\":6},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":167,\"tempL\":167}],\"foodCheck\":false,\"foodName\":\"Hamburger\",\"iconId\":7},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":true,\"tempH\":230,\"tempL\":216}],\"foodCheck\":false,\"foodName\":\"BBQ Smoke\",\"iconId\":8},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":true,\"tempH\":176,\"tempL\":126}],\"foodCheck\":false,\"foodName\":\"Hot Smoke\",\"iconId\":9},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":true,\"tempH\":86,\"tempL\":68}],\"foodCheck\":false,\"foodName\":\"Cold Smoke\",\"iconId\":10}]", new TypeToken<List<PresetBean>>() {
        }.getType());
        List<PresetBean> temps = gson.fromJson("[{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":120,\"tempL\":120},{\"degreeCheck\":false,\"degreeName\":\"M.Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":130,\"tempL\":130},{\"degreeCheck\":false,\"degreeName\":\"Medium\",\"isCustom\":false,\"isRange\":false,\"tempH\":140,\"tempL\":140},{\"degreeCheck\":false,\"degreeName\":\"M.Well\",\"isCustom\":false,\"isRange\":false,\"tempH\":150,\"tempL\":150},{\"degreeCheck\":false,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":170,\"tempL\":170}],\"foodCheck\":true,\"foodName\":\"Beef\",\"iconId\":0},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":120,\"tempL\":120},{\"degreeCheck\":false,\"degreeName\":\"M.Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":130,\"tempL\":130},{\"degreeCheck\":false,\"degreeName\":\"Medium\",\"isCustom\":false,\"isRange\":false,\"tempH\":140,\"tempL\":140},{\"degreeCheck\":false,\"degreeName\":\"M.Well\",\"isCustom\":false,\"isRange\":false,\"tempH\":150,\"tempL\":150},{\"degreeCheck\":false,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":170,\"tempL\":170}],\"foodCheck\":false,\"foodName\":\"Veal\",\"iconId\":1},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":120,\"tempL\":120},{\"degreeCheck\":false,\"degreeName\":\"M.Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":130,\"tempL\":130},{\"degreeCheck\":false,\"degreeName\":\"Medium\",\"isCustom\":false,\"isRange\":false,\"tempH\":140,\"tempL\":140},{\"degreeCheck\":false,\"degreeName\":\"M.Well\",\"isCustom\":false,\"isRange\":false,\"tempH\":150,\"tempL\":150},{\"degreeCheck\":false,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":170,\"tempL\":170}],\"foodCheck\":false,\"foodName\":\"Lamb\",\"iconId\":2},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":145,\"tempL\":145}],\"foodCheck\":false,\"foodName\":\"Pork\",\"iconId\":3},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":165,\"tempL\":165}],\"foodCheck\":false,\"foodName\":\"Chicken\",\"iconId\":4},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":165,\"tempL\":165}],\"foodCheck\":false,\"foodName\":\"Turkey\",\"iconId\":5},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":145,\"tempL\":145}],\"foodCheck\":false,\"foodName\":\"Fish\",\"iconId\":6},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":167,\"tempL\":167}],\"foodCheck\":false,\"foodName\":\"Hamburger\",\"iconId\":7},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":true,\"tempH\":230,\"tempL\":216}],\"foodCheck\":false,\"foodName\":\"BBQ Smoke\",\"iconId\":8},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":true,\"tempH\":176,\"tempL\":126}],\"foodCheck\":false,\"foodName\":\"Hot Smoke\",\"iconId\":9},{\"degreeBeans\":[{\"degreeCheck\":true,\"degreeName\":\"Well Done\",\"isCustom\":false,\"isRange\":true,\"tempH\":86,\"tempL\":68}],\"foodCheck\":false,\"foodName\":\"Cold Smoke\",\"iconId\":10}]", new TypeToken<List<PresetBean>>() {
        }.getType());

        // Empty until the device answers, so the first call shows only the built-ins in their
        // built-in order.
        if (!TextUtils.isEmpty(presetExtra)) {
            // Six 32-byte slots start at hex character 48, each 64 characters long: slot 0 is
            // 48–111 and slot 5 is 368–431, all inside the 480 characters waited for. A slot that
            // is all zeros is empty.
            for (int i = 0; i < 6; i++) {
                if (!presetExtra.substring(48 + i * 64, 112 + i * 64).equals("0000000000000000000000000000000000000000000000000000000000000000")) {
                    // Custom presets are numbered by slot, slot i as iconId 11 + i, so the name
                    // writes land in the slot they were read from even after an earlier slot is
                    // emptied. Every check of iconId > 10 or < 11 in this class relies on the
                    // eleven built-in presets holding ids 0–10.
                    defaults.add(getDefaultCustom(presetExtra.substring(48 + i * 64, 112 + i * 64), 11 + i));
                    temps.add(getDefaultCustom(presetExtra.substring(48 + i * 64, 112 + i * 64), 11 + i));
                }
            }

            // Bytes 3–23 hold the display order as one byte per item, each an iconId as SEND_SORT
            // writes it. All zeros means no order was saved, and the built-in order is kept. All
            // 21 bytes are read, as the order may still hold the id of a removed preset; ids with
            // no preset and repeats are skipped, so the result can be shorter than the input.
            String sort = presetExtra.substring(6, 48);
            if (!sort.equals("000000000000000000000000000000000000000000")) {
                List<PresetBean> sortList = new ArrayList<>();
                List<PresetBean> tempsList = new ArrayList<>();
                // Each pair of hex characters is one id, for example "0a" is 10 (Cold Smoke).
                for (int i = 0; i < sort.length() / 2; i++) {
                    int iconId = Integer.valueOf(sort.substring(i * 2, (i + 1) * 2), 16);
                    for (int j = 0; j < defaults.size(); j++) {
                        if (defaults.get(j).getIconId() == iconId && !sortList.contains(defaults.get(j))) {
                            sortList.add(defaults.get(j));
                            // tempsList is filled with the same j as sortList, so both result
                            // lists keep matching indices. Presets whose id never appears in the
                            // order are left out of both.
                            tempsList.add(temps.get(j));
                        }
                    }
                }
                defaults.clear();
                defaults.addAll(sortList);
                temps.clear();
                temps.addAll(tempsList);
            }
        }

        // The working lists are refilled in place, because the adapters and the drag list hold
        // these same list objects.
        defaultBeans.clear();
        defaultBeans.addAll(defaults);
        presetBeans.clear();
        presetBeans.addAll(temps);

        // The probe stores its preset as iconId + 1, with 0 meaning none; in that case the first
        // item is selected.
        if (SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(probeNum - 1).getIconIndex() == 0) {
            for (int i = 0; i < presetBeans.size(); i++) {
                if (i == 0) {
                    presetBeans.get(i).setFoodCheck(true);
                    for (int j = 0; j < presetBeans.get(i).getDegreeBeans().size(); j++) {
                        // Only the level at the probe's degreeIndex is checked, and it takes the
                        // probe's custom flag; if degreeIndex is past the last level, none is
                        // checked.
                        if (j == SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(probeNum - 1).getDegreeIndex()) {
                            presetBeans.get(i).getDegreeBeans().get(j).setDegreeCheck(true);
                            presetBeans.get(i).getDegreeBeans().get(j).setCustom(SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(probeNum - 1).isCustom());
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
                // For example, iconIndex 9 selects the preset with iconId 8 (BBQ Smoke), wherever
                // the saved order placed it.
                if (presetBeans.get(i).getIconId() == SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(probeNum - 1).getIconIndex() - 1) {
                    presetBeans.get(i).setFoodCheck(true);
                    for (int j = 0; j < presetBeans.get(i).getDegreeBeans().size(); j++) {
                        if (j == SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(probeNum - 1).getDegreeIndex()) {
                            presetBeans.get(i).getDegreeBeans().get(j).setDegreeCheck(true);
                            presetBeans.get(i).getDegreeBeans().get(j).setCustom(SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(probeNum - 1).isCustom());
                        } else {
                            presetBeans.get(i).getDegreeBeans().get(j).setDegreeCheck(false);
                        }
                    }
                } else {
                    presetBeans.get(i).setFoodCheck(false);
                }
            }
        }

        // Derives foodPos and degreePos from the check flags. If no food is checked, for example
        // because the probe's preset id is no longer present, both keep their earlier values (0 on
        // the first call).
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

        // If no food was checked on the first call, this shows the first preset's levels instead
        // of an empty strip.
        if (degreeList.size() == 0) {
            degreeList.addAll(presetBeans.get(0).getDegreeBeans());
        }
        foodRv.getRecyclerView().smoothScrollToPosition(foodPos);
        degreeRv.smoothScrollToPosition(degreePos);

        // Only custom presets (id 11 and up) can be removed. Their temperatures are not part of
        // the slot data, so the selected level takes the probe's stored high temperature instead.
        if (presetBeans.get(foodPos).getIconId() < 11) {
            removeLayout.setVisibility(View.GONE);
        } else {
            removeLayout.setVisibility(View.VISIBLE);
            presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(probeNum - 1).getHighTemp());
        }

        // Keys run from 1 to n in display order; they are regenerated on every rebuild, so a key
        // does not follow its preset across reloads.
        mItemArray.clear();
        for (int i = 0; i < presetBeans.size(); i++) {
            mItemArray.add(new Pair<Long, PresetBean>((long) (i + 1), presetBeans.get(i)));
        }

        foodAdapter.notifyDataSetChanged();
        degreeAdapter.notifyDataSetChanged();
        // Redraws the dial for the new selection, which also needs unit and the min/max range set
        // above.
        initTempControl();
    }

    private void initBlueTooth() {
        // The listener is installed before the read request, so the reply cannot arrive unhandled.
        SmartApplication.mBLE.setOnDataAvailableListener(mOnDataAvailable);
        initBluetoothData();
        // Fields from initBluetoothData are filled synchronously, so the delayed SET_NOTIFY finds
        // them set.
        handler.sendEmptyMessageDelayed(BLUETOOTH_SET_NOTIFY, 400);
    }

    private BluetoothLeClass.OnDataAvailableListener mOnDataAvailable = new BluetoothLeClass.OnDataAvailableListener() {

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            // Failed reads are ignored and add nothing to presetExtra.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                String hex = StringUtils.bytesToHexString(characteristic.getValue());
                Log.i("mytag", "position " + position + " onCharRead " + gatt.getDevice().getName()
                        + " read " + characteristic.getUuid().toString() + " -> " + hex);
                // Each callback for fff6 appends its value. 480 hex characters are 240 bytes, more
                // than the 432 characters initData slices, so parsing waits until everything it
                // reads has arrived.
                if (characteristic.getUuid().toString().startsWith("0000fff6")) {
                    presetExtra += hex;
                    if (presetExtra.length() >= 480) {
                        handler.sendEmptyMessage(BLUETOOTH_GET_DATA_DONE);
                    }
                }
            }
        }

        // Write results are not checked; the chain relies only on its fixed delays.
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        }
    };

    private void initBluetoothData() {
        // Uses the service list kept in StringUtils. If it is null or lacks service fff0, the four
        // characteristic fields stay null.
        if (StringUtils.gattlist != null) {
            for (BluetoothGattService gattService : StringUtils.gattlist) {
                // Matches the first eight characters of the 128-bit UUID string, where the
                // Bluetooth base UUID carries the 16-bit id, for example 0000fff0-.
                if (gattService.getUuid().toString().startsWith("0000fff0")) {
                    for (BluetoothGattCharacteristic gattCharacteristic : gattService.getCharacteristics()) {
                        if (gattCharacteristic.getUuid().toString().startsWith("0000fff3")) {
                            f3WriteCharacteristic = gattCharacteristic;
                        } else if (gattCharacteristic.getUuid().toString().startsWith("0000fff5")) {
                            f5ReadCharacteristic = gattCharacteristic;
                        } else if (gattCharacteristic.getUuid().toString().startsWith("0000fff6")) {
                            f6NotifyCharacteristic = gattCharacteristic;
                        } else if (gattCharacteristic.getUuid().toString().startsWith("0000fff7")) {
                            f7WriteCharacteristic = gattCharacteristic;
                        }
                    }
                }
            }
        }
    }

    private void initTempControl() {
        // The reset and custom buttons show which mode the selected level is in.
        if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom()) {
            resetText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
            customText.setBackgroundResource(R.drawable.bg_bbq_degree_check);
        } else {
            resetText.setBackgroundResource(R.drawable.bg_bbq_reset_check);
            customText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
        }

        // A ranged level shows tempL as the dial's lower bound and tempH as its value; other
        // levels use the full minTemp..maxTemp span.
        if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isRange()) {
            if (unit.equals("c")) {
                // Beans hold Fahrenheit and are rounded for Celsius display, for example 216–230
                // °F gives (184 / 1.8) + 0.5 → 102 and (198 / 1.8) + 0.5 = 110.5 → 110.
                maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, (int) (((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL() - 32) / 1.8) + 0.5), maxTemp, (int) (((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH() - 32) / 1.8) + 0.5), R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
            } else {
                maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL(), maxTemp, (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH(), R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
            }
        } else {
            if (unit.equals("c")) {
                maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, minTemp, maxTemp, (int) (((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH() - 32) / 1.8) + 0.5), R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
            } else {
                maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit, minTemp, maxTemp, (int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH(), R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_smoker_temp_reset:
                // Restores the mode, range and both temperatures from the untouched copy at the
                // same indices, which relies on defaultBeans matching presetBeans item for item.
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setCustom(defaultBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom());
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setRange(defaultBeans.get(foodPos).getDegreeBeans().get(degreePos).isRange());
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempL(defaultBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL());
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(defaultBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH());
                initTempControl();
                break;

            case R.id.tv_smoker_temp_custom:
                // Custom mode lets a tap on the dial open the temperature dialog; leaving it again
                // goes through reset.
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setCustom(true);
                initTempControl();
                break;

            case R.id.ll_smoker_preset_remove:
                // The dialog stays up until SET_NAME_DONE closes the screen.
                loadingDialog.show();
                removePreset();
                break;

            case R.id.ll_smoker_preset_setup:
                loadingDialog.show();
                setupPreset();
                break;

        }
    }

    @Override
    public void degreeClick(int position) {
        // degreeList and the food's own list hold the same objects, so the check flags set here
        // are already visible in presetBeans.
        degreePos = position;
        for (int i = 0; i < degreeList.size(); i++) {
            if (i == position) {
                degreeList.get(i).setDegreeCheck(true);
            } else {
                degreeList.get(i).setDegreeCheck(false);
            }
        }

        // Safe to clear, because degreeList is a separate list filled by addAll; clearing the
        // food's own list does not empty it.
        presetBeans.get(foodPos).getDegreeBeans().clear();
        presetBeans.get(foodPos).getDegreeBeans().addAll(degreeList);
        degreeAdapter.notifyDataSetChanged();
        initTempControl();
    }

    @Override
    public void foodClick(int position) {
        // The Remove control is shown only for custom presets, just as in initData.
        foodPos = position;

        if (presetBeans.get(foodPos).getIconId() < 11) {
            removeLayout.setVisibility(View.GONE);
        } else {
            removeLayout.setVisibility(View.VISIBLE);
        }

        // Only one food stays checked, which is the invariant initData and the drag listener use
        // to find foodPos.
        for (int i = 0; i < presetBeans.size(); i++) {
            if (i == position) {
                presetBeans.get(i).setFoodCheck(true);
                degreeList.clear();
                degreeList.addAll(presetBeans.get(i).getDegreeBeans());
            } else {
                presetBeans.get(i).setFoodCheck(false);
            }
        }

        // There is no break, so if several levels were checked the last one wins; each food
        // normally has exactly one.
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
        // At most 17 presets, which is 11 built-ins plus the six custom slots the device data
        // holds.
        if (presetBeans.size() < 17) {
            final Dialog dialog = new Dialog(this, R.style.EditTextDialog);
            View view = View.inflate(this, R.layout.dialog_add_custom_preset, null);
            dialog.setContentView(view);
            WindowManager m = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display d = m.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            d.getMetrics(metrics);
            int widthPixels = metrics.widthPixels;

            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // The dialog is sized to 80% of the screen width.
            lp.width = (int) (0.8 * widthPixels);
            dialog.getWindow().setAttributes(lp);
            dialog.show();
            final EditText editText = dialog.findViewById(R.id.et_add_custom_name);
            editText.requestFocus();

            dialog.findViewById(R.id.tv_add_custom_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String name = editText.getText().toString();
                    if (TextUtils.isEmpty(name)) {
                        Toast.makeText(BleSmokerPresetActivity.this, getString(R.string.device_bbq_preset_name_empty), Toast.LENGTH_LONG).show();
                    } else {
                        // The "#^#" marker is appended before encoding. The 64-character limit
                        // matches the 64 hex characters of one 32-byte slot that the name writes
                        // fill.
                        String encodeStr = StringUtils.encode(name + "#^#");
                        if (encodeStr.length() > 64) {
                            Toast.makeText(BleSmokerPresetActivity.this, getString(R.string.device_bbq_preset_name_long), Toast.LENGTH_LONG).show();
                        } else {
                            dialog.dismiss();
                            addCustom(encodeStr);
                            // Selecting the new last item hides nothing, shows Remove and loads
                            // its levels into degreeList.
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
            Toast.makeText(BleSmokerPresetActivity.this, getString(R.string.device_bbq_preset_custom_limit), Toast.LENGTH_LONG).show();
        }
    }

    private void removePreset() {
        // The probe is marked as having no preset (iconIndex 0), matching the food id 0 sent in
        // the chain.
        SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(probeNum - 1).setIconIndex(0);
        degreePos = 0;
        presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setCustom(false);
        // The name "0" pads to 64 zeros in SEND_CUSTOM_NAME1, so the slot reads back as empty. The
        // preset stays in presetBeans, so the order written still holds its id, and initData skips
        // it on the next read.
        presetBeans.get(foodPos).setFoodName("0");

        Message message = new Message();
        message.what = BLUETOOTH_SET_PRESET_EXTRA;
        message.obj = 0;
        handler.sendMessage(message);
    }

    private void setupPreset() {
        // Despite its name, tempL holds the high target tempH in Fahrenheit, padded to four hex
        // characters.
        String tempL = StringUtils.hexToSize(Integer.toHexString((int) presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH()), 4);
        // Swaps the two-character halves, so the second byte goes first; "00aa" becomes "aa00".
        tempL = tempL.substring(2, 4) + tempL.substring(0, 2);

        StringBuilder stringBuilder = new StringBuilder(SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(probeNum - 1).getF3Data());
        // Each probe has four hex characters starting at character 10; probe 2 writes characters
        // 14–17. The stored F3 data must be at least 26 characters long for this and the CRC
        // write.
        stringBuilder.replace(10 + (probeNum - 1) * 4, 10 + probeNum * 4, tempL);

        // CRC16 is taken over the first 11 bytes (22 hex characters) and stored at characters
        // 22–25 with its halves swapped, the low byte first if intToHex pads to four digits.
        String crc16 = StringUtils.intToHex(CRC16.calcCrc16(StringUtils.hexStringToBytes(stringBuilder.toString().substring(0, 22))), 4);
        stringBuilder.replace(22, 24, crc16.substring(2, 4));
        stringBuilder.replace(24, 26, crc16.substring(0, 2));

        // The in-memory probe record is updated so that other screens and a later initData see the
        // new preset, level and custom flag at once.
        SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(probeNum - 1).setF3Data(stringBuilder.toString());
        // Stored as iconId + 1, which keeps 0 free to mean no preset.
        SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(probeNum - 1).setIconIndex(presetBeans.get(foodPos).getIconId() + 1);
        SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(probeNum - 1).setDegreeIndex(degreePos);
        SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(probeNum - 1).setCustom(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom());
        if (presetBeans.get(foodPos).getIconId() > 10) {
            SmartApplication.bleDeviceBeans.get(position).getProbeBeans().get(probeNum - 1).setName(presetBeans.get(foodPos).getFoodName());
        }

        // The settings block goes to f3 first; the preset data chain starts 400 ms later.
        f3WriteCharacteristic.setValue(StringUtils.hexStringToBytes(stringBuilder.toString()));
        SmartApplication.mBLE.writeCharacteristic(f3WriteCharacteristic);

        Message message = new Message();
        message.what = BLUETOOTH_SET_PRESET_EXTRA;
        // The same iconId + 1 encoding, sent as the first payload byte in SEND_PRESET_EXTRA.
        message.obj = presetBeans.get(foodPos).getIconId() + 1;
        handler.sendMessageDelayed(message, 400);
    }

    private void addCustom(String name) {
        for (int i = 0; i < presetBeans.size(); i++) {
            presetBeans.get(i).setFoodCheck(false);
        }
        // The new preset takes the first free slot, iconId 11 + slot; a removal can leave an
        // earlier slot empty.
        int iconId = 11;
        // Finds the smallest unused id from 11 upward, restarting the scan after each hit. With
        // ids 11 and 13 present: 11 is taken, so 12 is tried, a full rescan finds no 12, and 12 is
        // used.
        for (int i = 0; i < presetBeans.size(); i++) {
            if (presetBeans.get(i).getIconId() == iconId) {
                iconId++;
                i = -1;
            }
        }
        // Two separate beans are built, so the working copy and its reset copy never share state.
        presetBeans.add(getDefaultCustom(name, iconId));
        defaultBeans.add(getDefaultCustom(name, iconId));
        foodPos = presetBeans.size() - 1;
        // The new preset starts on its first level, Rare, which getDefaultCustom marks as checked.
        degreePos = 0;

        mItemArray.clear();
        for (int i = 0; i < presetBeans.size(); i++) {
            mItemArray.add(new Pair<Long, PresetBean>((long) (i + 1), presetBeans.get(i)));
        }

        foodAdapter.notifyDataSetChanged();
        degreeAdapter.notifyDataSetChanged();
        initTempControl();
        foodRv.getRecyclerView().smoothScrollToPosition(presetBeans.size());
    }

    /**
     * Builds a custom preset with five levels, each ranged, not custom, and 38–258 °F (about 3–126
     * °C on the dial), with the first level checked and the food itself marked checked.
     */
    private PresetBean getDefaultCustom(String name, int iconId) {
        ArrayList<PresetBean.DegreeBean> degreeBeans = new ArrayList<>();
        PresetBean bean = new PresetBean();
        PresetBean.DegreeBean degree1 = new PresetBean.DegreeBean();

        bean.setIconId(iconId);
        bean.setFoodCheck(true);
        bean.setFoodName(name);
        degree1.setDegreeName("Rare");
        degree1.setTempL(38);
        degree1.setTempH(258);
        degree1.setRange(true);
        degree1.setDegreeCheck(true);
        degree1.setCustom(false);
        degreeBeans.add(degree1);

        PresetBean.DegreeBean degree2 = new PresetBean.DegreeBean();
        degree2.setDegreeName("M.Rare");
        degree2.setTempL(38);
        degree2.setTempH(258);
        degree2.setRange(true);
        degree2.setDegreeCheck(false);
        degree2.setCustom(false);
        degreeBeans.add(degree2);

        PresetBean.DegreeBean degree3 = new PresetBean.DegreeBean();
        degree3.setDegreeName("Medium");
        degree3.setTempL(38);
        degree3.setTempH(258);
        degree3.setRange(true);
        degree3.setDegreeCheck(false);
        degree3.setCustom(false);
        degreeBeans.add(degree3);

        PresetBean.DegreeBean degree4 = new PresetBean.DegreeBean();
        degree4.setDegreeName("M.Well");
        degree4.setTempL(38);
        degree4.setTempH(258);
        degree4.setRange(true);
        degree4.setDegreeCheck(false);
        degree4.setCustom(false);
        degreeBeans.add(degree4);

        PresetBean.DegreeBean degree5 = new PresetBean.DegreeBean();
        degree5.setDegreeName("Well Done");
        degree5.setTempL(38);
        degree5.setTempH(258);
        degree5.setRange(true);
        degree5.setDegreeCheck(false);
        degree5.setCustom(false);
        degreeBeans.add(degree5);

        bean.setDegreeBeans(degreeBeans);
        return bean;
    }

    /**
     * Lets the user type a new high temperature in display units for the selected custom level.
     */
    private void showChangeHighTempDialog() {
        final Dialog dialog = new Dialog(this);
        View view = View.inflate(this, R.layout.dialog_change_preset_temperature, null);
        dialog.setContentView(view);
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.show();

        final EditText editText = dialog.findViewById(R.id.et_preset_temp);
        editText.requestFocus();
        // Puts the cursor after any text already in the field.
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
                // The dialog is closed first; the EditText reference still gives the text
                // afterwards.
                dialog.dismiss();
                String value = editText.getText().toString();

                if (!TextUtils.isEmpty(value)) {
                    // Celsius input is converted to the stored Fahrenheit with integer division,
                    // for example 60 gives 108 + 32 = 140.
                    int temp = Integer.valueOf(value);
                    if (unit.equals("c")) {
                        temp = temp * 18 / 10 + 32;
                    }

                    if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isRange()) {
                        // For a ranged level the high value must be at least tempL + 2 °F,
                        // otherwise it is dropped silently. With tempL 38: 5 °C gives 41 and is
                        // accepted, while 4 °C gives 39 and is ignored.
                        if (temp > presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempL() + 1) {
                            presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(temp);
                            initTempControl();
                        }
                    } else {
                        // A single-value level accepts any number as entered, without applying the
                        // dial's min or max.
                        presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(temp);
                        initTempControl();
                    }
                }
            }
        });
    }

}
