/*
 * Edits the cooking preset of one probe on a BLE smoker and writes it back to the device. onCreate
 * finds the probe and shows the presets saved in SharedPreferences, or the built-in list if none
 * are saved. initBlueTooth then finds the fff0 service characteristics, and the handler chain
 * enables fff6 notifications, requests the device's 480-hex-character preset block on fff7 and
 * collects it in onCharacteristicRead, after which initData rebuilds the lists from it. Food and
 * degree taps, drags and the temperature dial all change presetBeans, foodPos and degreePos, which
 * every handler shares. Setting up writes a patched limit record on fff3 and then the whole block
 * in 20-byte chunks; removing a custom food sends a block with its slot cleared, and both close
 * the screen when done.
 */
package com.valbenia.smartpro.device.ble.smoker.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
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
import com.valbenia.smartpro.SmartApplication;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.BluetoothLeClass;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.base.widget.LoadingDialog;
import com.valbenia.smartpro.device.ble.smoker.adapter.FoodAdapter;
import com.valbenia.smartpro.device.ble.smoker.adapter.SmokerDegreeAdapter;
import com.valbenia.smartpro.device.ble.smoker.bean.PresetBean;
import com.valbenia.smartpro.device.ble.smoker.bean.SmokerDeviceBean;
import com.valbenia.smartpro.device.ble.smoker.bean.SmokerProbeBean;
import com.valbenia.smartpro.device.ble.smoker.view.TempControlView;
import com.valbenia.smartpro.device.wifi.smoker.util.CRC16;
import com.woxthebox.draglistview.DragListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SmokerBluePresetActivity extends BaseActivity implements FoodAdapter.FoodCallback, SmokerDegreeAdapter.SmokerDegreeCallback, View.OnClickListener {

    private DragListView foodRv;
    private RecyclerView degreeRv;
    private ScrollView bbqScroll;
    /**
     * Food presets in display order and the list that foodPos indexes; onDestroy saves it as JSON
     * and initData replaces its contents.
     */
    private ArrayList<PresetBean> presetBeans = new ArrayList<>();
    private FoodAdapter foodAdapter;
    /**
     * Degree options of the checked food, copied from that food's bean for the degree adapter;
     * degreeClick writes changes back into the bean's own list.
     */
    private ArrayList<PresetBean.DegreeBean> degreeList = new ArrayList<>();
    private SmokerDegreeAdapter degreeAdapter;
    /**
     * Backing data of the drag list: each preset paired with an id equal to its position plus one,
     * rebuilt whenever presetBeans is replaced.
     */
    private ArrayList<Pair<Long, PresetBean>> mItemArray = new ArrayList<>();
    private TextView resetText;
    private TextView customText;
    private LinearLayout removeLayout;
    private LinearLayout setupLayout;
    private TempControlView maxTempView;
    /**
     * Index of the checked food in presetBeans; together with degreePos it addresses the degree
     * bean that the dial, the reset/custom buttons and setupPreset act on.
     */
    private int foodPos;
    private int degreePos;
    /**
     * Dial range in the probe's unit, 0 to 310 for ℃ and 32 to 590 for ℉, set again by
     * initTempControl each time it draws.
     */
    private int minTemp;
    /**
     * Index of the device in SmartApplication.bleDeviceBeans, taken from the launching intent.
     */
    private int position;
    private int maxTemp;
    private String unit;
    private LoadingDialog loadingDialog;
    //蓝牙
    private String address;
    private SmokerProbeBean probeBean;
    /**
     * Characteristics of the fff0 service, matched by UUID prefix in initBluetoothData; any that
     * the service list lacks stay null.
     */
    private BluetoothGattCharacteristic f3WriteCharacteristic;
    private BluetoothGattCharacteristic f5ReadCharacteristic;
    private BluetoothGattCharacteristic f6NotifyCharacteristic;
    private BluetoothGattCharacteristic f7WriteCharacteristic;
    private BluetoothGattCharacteristic f9WriteCharacteristic;
    /**
     * True only between the block request on fff7 and the point where the full block has arrived,
     * so fff6 replies are collected only in that window.
     */
    private boolean isSendF7;
    /**
     * Hex text of the device's preset block, filled to 480 characters by onCharacteristicRead.
     * Characters 0 to 5 hold the selected icon index plus one, the degree index and the custom
     * flag. Characters 6 to 47 hold 21 one-byte order entries, and characters 48 to 431 hold six
     * 64-character custom-name slots for icon ids 11 to 16.
     */
    private String presetExtra = "";
    /**
     * Handler message codes. A read runs SET_NOTIFY, then INIT_DATA, then GET_DATA_DONE. A write
     * alternates SET_PRESET_EXTRA and SEND_PRESET_EXTRA for each chunk and ends with
     * SET_NAME_DONE.
     */
    private static final int BLUETOOTH_INIT_DATA = 2;
    private static final int BLUETOOTH_GET_DATA_DONE = 3;
    private static final int BLUETOOTH_SET_PRESET_EXTRA = 4;
    private static final int BLUETOOTH_SEND_PRESET_EXTRA = 5;
    private static final int BLUETOOTH_SET_NAME_DONE = 6;
    private static final int BLUETOOTH_SET_NOTIFY = 1;
    /**
     * Runs every Bluetooth step on the thread that created the activity. onCharacteristicWrite is
     * empty, so nothing waits for a write to be confirmed, and fixed delays alone space the GATT
     * operations apart.
     */
    private Handler handler=new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case BLUETOOTH_SET_NOTIFY:
                    // Turns on fff6 notifications and writes the enable value to each of its
                    // descriptors. INIT_DATA is queued 500 ms later whether or not this succeeded.
                    if (SmartApplication.mBLE.setCharacteristicNotification(f6NotifyCharacteristic, true)) {
                        List<BluetoothGattDescriptor> descriptorList = f6NotifyCharacteristic.getDescriptors();
                        if (descriptorList != null && descriptorList.size() > 0) {
                            for (BluetoothGattDescriptor descriptor : descriptorList) {
                                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                SmartApplication.mBLE.writeDescriptor(descriptor);
                            }
                        }
                    }
                    handler.sendEmptyMessageDelayed(BLUETOOTH_INIT_DATA,500);
                    break;
                case BLUETOOTH_INIT_DATA:
                    // The request starts with the probe as a zero-based byte, so probe 2 sends
                    // "01ffff". The replies come back through onCharacteristicRead.
                    isSendF7 = true;
                    f7WriteCharacteristic.setValue(StringUtils.hexStringToBytes("0" + (probeBean.getProbeNum() - 1) + "ffff"));
                    SmartApplication.mBLE.writeCharacteristic(f7WriteCharacteristic);
                    break;
                case BLUETOOTH_GET_DATA_DONE:
                    isSendF7 = false;
                    // initData runs a second time, now with presetExtra filled, so the device's
                    // custom names and food order are merged into the list.
                    initData();
                    loadingDialog.dismiss();
                    break;
                case BLUETOOTH_SET_PRESET_EXTRA:
                    // arg1 is the chunk number. The fff7 header carries the probe byte, the start
                    // offset in bytes and the chunk length 0x14 (20 bytes). Chunk 3 starts at 3*20
                    // = 60, written as "3c".
                    int nameCount = msg.arg1;
                    f7WriteCharacteristic.setValue(StringUtils.hexStringToBytes("0" + (probeBean.getProbeNum() - 1) + StringUtils.hexToSize(Integer.toHexString(nameCount * 20), 2) + "14"));
                    SmartApplication.mBLE.writeCharacteristic(f7WriteCharacteristic);
                    // A new Message is built because the handled one is recycled by the looper
                    // once this callback returns.
                    Message extra1Msg=new Message();
                    extra1Msg.obj=msg.obj;
                    extra1Msg.arg1=msg.arg1;
                    extra1Msg.what=BLUETOOTH_SEND_PRESET_EXTRA;
                    handler.sendMessageDelayed(extra1Msg, 250);
                    break;
                case BLUETOOTH_SEND_PRESET_EXTRA:
                    String preName1 = msg.obj.toString();
                    int nameCount1 = msg.arg1;
                    // Sends chunk nameCount1 as 40 hex characters (20 bytes) on fff5. The header
                    // for this chunk went out on fff7 250 ms earlier.
                    f5ReadCharacteristic.setValue(StringUtils.hexStringToBytes(preName1.substring(nameCount1 * 40, (nameCount1 + 1) * 40)));
                    SmartApplication.mBLE.writeCharacteristic(f5ReadCharacteristic);
                    // Continues while full chunks remain. A 480-character block gives 12 chunks,
                    // numbered 0 to 11, and SET_NAME_DONE follows 250 ms after the last one.
                    if (nameCount1+1<preName1.length()/40) {
                        Message extraMsg=new Message();
                        extraMsg.what=BLUETOOTH_SET_PRESET_EXTRA;
                        extraMsg.obj=msg.obj;
                        extraMsg.arg1=msg.arg1+1;
                        handler.sendMessageDelayed(extraMsg,250);
                    }else{
                        handler.sendEmptyMessageDelayed(BLUETOOTH_SET_NAME_DONE,250);
                    }
                    break;
                case BLUETOOTH_SET_NAME_DONE:
                    // The block is fully sent, so the loading dialog goes away and the screen
                    // closes.
                    loadingDialog.dismiss();
                    finish();
                    break;
            }
            return false;
        }
    });
    private BluetoothLeClass.OnDataAvailableListener mOnDataAvailable = new BluetoothLeClass.OnDataAvailableListener() {
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                String str = StringUtils.bytesToHexString(characteristic.getValue());
                Log.i("mytag", " onCharRead " + gatt.getDevice().getName()
                        + " read "
                        + characteristic.getUuid().toString()
                        + " -> "
                        + str);
                // Accepts fff6 replies only while a request is pending, and only while the running
                // total stays within 480 characters, so a reply that would overrun is dropped.
                // Once exactly 480 characters are held, the handler takes over and rebuilds the
                // screen.
                if (characteristic.getUuid().toString().startsWith("0000fff6") && (presetExtra + str).length() <= 480 && isSendF7) {
                    presetExtra += str;
                    if (presetExtra.length() == 480) {
                        handler.sendEmptyMessage(BLUETOOTH_GET_DATA_DONE);
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ble_smoker_preset);
        initViews();

        // The intent gives the device index and the probe number, which defaults to 2. probeBean
        // becomes the matching probe of that device and stays null if none matches.
        position = getIntent().getIntExtra("position", 0);
        int probeNum = getIntent().getIntExtra("probeNum", 2);

        for (int j = 0; j < ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().size(); j++) {
            if (((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(j).getProbeNum() == probeNum) {
                probeBean = ((SmokerDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans().get(j);
                break;
            }
        }
        address = SmartApplication.bleDeviceBeans.get(position).getAddress();
        // The loading dialog stays up until the device block arrives. initData first fills the
        // screen from saved or built-in presets.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();

        initData();
        initBlueTooth();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending delayed steps so no Bluetooth step runs after the screen is gone.
        handler.removeCallbacksAndMessages(null);
        SmartApplication.mBLE.setOnDataAvailableListener(null);
        // Writes the value 02 to fff9, but only when that characteristic was found.
        if (f9WriteCharacteristic != null) {
            f9WriteCharacteristic.setValue(StringUtils.hexStringToBytes("02"));
            SmartApplication.mBLE.writeCharacteristic(f9WriteCharacteristic);
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        // Stores the edited list under the device address followed by the probe number, the same
        // key that initData reads.
        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Gson gson = new Gson();
        editor.putString(address + probeBean.getProbeNum(), gson.toJson(presetBeans));
        editor.commit();
    }

    public void goBack(View view) {
        finish();
    }

    private void initViews() {
        // A horizontal drag list whose items can be reordered by horizontal drags.
        foodRv = (DragListView) findViewById(R.id.rv_smoker_food);
        foodRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        foodAdapter = new FoodAdapter(SmokerBluePresetActivity.this, mItemArray, R.layout.item_bbq_food, R.id.ll_bbq_food, true, this);
        foodRv.setAdapter(foodAdapter, true);
        foodRv.setCanDragHorizontally(true);
        foodRv.setCanNotDragBelowBottomItem(true);

        degreeRv = (RecyclerView) findViewById(R.id.rv_smoker_degree);
        degreeRv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        degreeAdapter = new SmokerDegreeAdapter(this, degreeList, this);
        degreeRv.setAdapter(degreeAdapter);

        bbqScroll = (ScrollView) findViewById(R.id.smoker_preset_scroll);
        resetText = (TextView) findViewById(R.id.tv_smoker_temp_reset);
        customText = (TextView) findViewById(R.id.tv_smoker_temp_custom);
        removeLayout = (LinearLayout) findViewById(R.id.ll_smoker_preset_remove);
        setupLayout = (LinearLayout) findViewById(R.id.ll_smoker_preset_setup);
        maxTempView = (TempControlView) findViewById(R.id.tcv_smoker_max);

        resetText.setOnClickListener(this);
        customText.setOnClickListener(this);
        removeLayout.setOnClickListener(this);
        setupLayout.setOnClickListener(this);

        foodRv.setDragListListener(new DragListView.DragListListener() {
            @Override
            public void onItemDragStarted(int position) {

            }

            @Override
            public void onItemDragEnded(int fromPosition, int toPosition) {
                // By the time a drag ends, the drag list has reordered mItemArray. presetBeans is
                // rebuilt in that order, and foodPos moves to wherever the checked food now sits.
                presetBeans.clear();
                for (int i = 0; i < mItemArray.size(); i++) {
                    presetBeans.add(mItemArray.get(i).second);
                }

                for (int j = 0; j < presetBeans.size(); j++) {
                    if (presetBeans.get(j).isFoodCheck()) {
                        degreeList.clear();
                        degreeList.addAll(presetBeans.get(j).getDegreeBeans());
                        foodPos = j;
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
                // Stops the scroll view from taking over the gesture while the dial is dragged.
                bbqScroll.requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onUp(int temp) {
                bbqScroll.requestDisallowInterceptTouchEvent(false);
                // Temperatures are stored in ℉, so a ℃ reading is converted with integer maths.
                // For example, 74 gives 74*18/10+32 = 133+32 = 165.
                int tempValue;
                if (probeBean.getUnit().equals("℃")) {
                    tempValue=temp*18/10+32;
                } else {
                    tempValue=temp;
                }
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(tempValue);
                initTempControl();
            }

            @Override
            public void onClick(int temp) {
                // Typing an exact value is offered only when the degree is in custom mode.
                if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom()) {
                    showChangeHighTempDialog();
                }
            }
        });
    }

    private void initData() {
        String highTempStr;
        int highTemp;
        List<PresetBean> preSetData;
        // Built-in food list, used when nothing is saved for this device and probe. It holds icon
        // ids 0 to 10 with ℉ values, and the range foods carry separate low and high values.
        String presetDefaultDataStr = "[{\"degreeBeans\":[{\"defaultH\":120.0,\"defaultL\":120.0,\"degreeCheck\":true,\"degreeName\":\"Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":120.0,\"tempL\":120.0},{\"defaultH\":130.0,\"defaultL\":130.0,\"degreeCheck\":false,\"degreeName\":\"M.Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":130.0,\"tempL\":130.0},{\"defaultH\":140.0,\"defaultL\":140.0,\"degreeCheck\":false,\"degreeName\":\"Medium\",\"isCustom\":false,\"isRange\":false,\"tempH\":140.0,\"tempL\":140.0},{\"defaultH\":150.0,\"defaultL\":150.0,\"degreeCheck\":false,\"degreeName\":\"M.Well\",\"isCustom\":false,\"isRange\":false,\"tempH\":150.0,\"tempL\":150.0},{\"defaultH\":170.0,\"defaultL\":170.0,\"degreeCheck\":false,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":170.0,\"tempL\":170.0}],\"foodCheck\":true,\"foodName\":\"Beef\",\"iconId\":0},{\"degreeBeans\":[{\"defaultH\":120.0,\"defaultL\":120.0,\"degreeCheck\":true,\"degreeName\":\"Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":120.0,\"tempL\":120.0},{\"defaultH\":130.0,\"defaultL\":130.0,\"degreeCheck\":false,\"degreeName\":\"M.Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":130.0,\"tempL\":130.0},{\"defaultH\":140.0,\"defaultL\":140.0,\"degreeCheck\":false,\"degreeName\":\"Medium\",\"isCustom\":false,\"isRange\":false,\"tempH\":140.0,\"tempL\":140.0},{\"defaultH\":150.0,\"defaultL\":150.0,\"degreeCheck\":false,\"degreeName\":\"M.Well\",\"isCustom\":false,\"isRange\":false,\"tempH\":150.0,\"tempL\":150.0},{\"defaultH\":170.0,\"defaultL\":170.0,\"degreeCheck\":false,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":170.0,\"tempL\":170.0}],\"foodCheck\":false,\"foodName\":\"Veal\",\"iconId\":1},{\"degreeBeans\":[{\"defaultH\":120.0,\"defaultL\":120.0,\"degreeCheck\":true,\"degreeName\":\"Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":120.0,\"tempL\":120.0},{\"defaultH\":130.0,\"defaultL\":130.0,\"degreeCheck\":false,\"degreeName\":\"M.Rare\",\"isCustom\":false,\"isRange\":false,\"tempH\":130.0,\"tempL\":130.0},{\"defaultH\":140.0,\"defaultL\":140.0,\"degreeCheck\":false,\"degreeName\":\"Medium\",\"isCustom\":false,\"isRange\":false,\"tempH\":140.0,\"tempL\":140.0},{\"defaultH\":150.0,\"defaultL\":150.0,\"degreeCheck\":false,\"degreeName\":\"M.Well\",\"isCustom\":false,\"isRange\":false,\"tempH\":150.0,\"tempL\":150.0},{\"defaultH\":170.0,\"defaultL\":170.0,\"degreeCheck\":false,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":170.0,\"tempL\":170.0}],\"foodCheck\":false,\"foodName\":\"Lamb\",\"iconId\":2},{\"degreeBeans\":[{\"defaultH\":145.0,\"defaultL\":145.0,\"degreeCheck\":true,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":145.0,\"tempL\":145.0}],\"foodCheck\":false,\"foodName\":\"Pork\",\"iconId\":3},{\"degreeBeans\":[{\"defaultH\":165.0,\"defaultL\":165.0,\"degreeCheck\":true,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":165.0,\"tempL\":165.0}],\"foodCheck\":false,\"foodName\":\"Chicken\",\"iconId\":4},{\"degreeBeans\":[{\"defaultH\":165.0,\"defaultL\":165.0,\"degreeCheck\":true,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":165.0,\"tempL\":165.0}],\"foodCheck\":false,\"foodName\":\"Turkey\",\"iconId\":5},{\"degreeBeans\":[{\"defaultH\":145.0,\"defaultL\":145.0,\"degreeCheck\":true,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":145.0,\"tempL\":145.0}],\"foodCheck\":false,\"foodName\":\"Fish\",\"iconId\":6},{\"degreeBeans\":[{\"defaultH\":167.0,\"defaultL\":167.0,\"degreeCheck\":true,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":false,\"tempH\":167.0,\"tempL\":167.0}],\"foodCheck\":false,\"foodName\":\"Hamberger\",\"iconId\":7},{\"degreeBeans\":[{\"defaultH\":230.0,\"defaultL\":216.0,\"degreeCheck\":true,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":true,\"tempH\":230.0,\"tempL\":216.0}],\"foodCheck\":false,\"foodName\":\"BBQ Smoke\",\"iconId\":8},{\"degreeBeans\":[{\"defaultH\":176.0,\"defaultL\":126.0,\"degreeCheck\":true,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":true,\"tempH\":176.0,\"tempL\":126.0}],\"foodCheck\":false,\"foodName\":\"Hot Smoke\",\"iconId\":9},{\"degreeBeans\":[{\"defaultH\":86.0,\"defaultL\":68.0,\"degreeCheck\":true,\"degreeName\":\"Done\",\"isCustom\":false,\"isRange\":true,\"tempH\":86.0,\"tempL\":68.0}],\"foodCheck\":false,\"foodName\":\"Cold Smoke\",\"iconId\":10}]";
        highTemp = probeBean.getHighTemp();
        // minTemp and maxTemp stay unchanged for any unit other than ℃ or ℉. initTempControl sets
        // them again before the dial is drawn.
        if (probeBean.getUnit().equals("℃")) {
            minTemp = 0;
            maxTemp = 310;
        } else if (probeBean.getUnit().equals("℉")) {
            minTemp = 32;
            maxTemp = 590;
        }
        unit = probeBean.getUnit();

        SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        Gson gsonspf = new Gson();
        // Loads the list saved by onDestroy for this device and probe, or the built-in list when
        // none is saved.
        highTempStr = sharedPreferences.getString(address + probeBean.getProbeNum(), presetDefaultDataStr);
        preSetData = gsonspf.fromJson(highTempStr, new TypeToken<List<PresetBean>>() {
        }.getType());

        // Device data is merged only once the block has arrived. On the first call from onCreate,
        // presetExtra is empty and this step is skipped.
        if (!TextUtils.isEmpty(presetExtra)) {
            for (int j = 0; j < 6; j++) {
                // Each of the six name slots maps to icon id j+11. An all-zero slot means no
                // custom food, so any matching bean is removed. Otherwise the bean is added, or
                // its name is refreshed from the slot. Matching uses PresetBean.equals.
                PresetBean customBean = getDefaultCustom(presetExtra.substring(48 + (64 * j), 112 + (64 * j)), j + 11);
                if (!presetExtra.substring(48 + (64 * j), 112 + (64 * j)).equals("0000000000000000000000000000000000000000000000000000000000000000")) {
                    if (preSetData.contains(customBean)) {
                        preSetData.get(preSetData.indexOf(customBean)).setFoodName(presetExtra.substring(48 + (64 * j), 112 + (64 * j)));
                    } else {
                        preSetData.add(customBean);
                    }
                } else {
                    if (preSetData.contains(customBean)) {
                        preSetData.remove(customBean);
                    }
                }
            }
            // Sorting by icon id fixes the positions that the order bytes refer to.
            Collections.sort(preSetData, new Comparator<PresetBean>() {
                @Override
                public int compare(PresetBean o1, PresetBean o2) {
                    return o1.getIconId() - o2.getIconId();
                }
            });
            // The 21 order bytes give, for each display position, an index into the sorted list; a
            // first byte of "0a" puts sorted entry 10 first. Indices past the list end are
            // skipped. Any repeated entry discards the whole order and keeps the sorted list.
            String orderStr = presetExtra.substring(6, 6 + 42);
            if (!orderStr.equals("000000000000000000000000000000000000000000")) {
                List<PresetBean> newList = new ArrayList<>();
                boolean isRepeat = false;
                for (int i = 0; i < preSetData.size(); i++) {
                    int index = Integer.valueOf(orderStr.substring(i * 2, (i + 1) * 2), 16);
                    if (index < preSetData.size()) {
                        if (!newList.contains(preSetData.get(index))) {
                            newList.add(preSetData.get(index));
                        } else {
                            isRepeat = true;
                            break;
                        }
                    }
                }
                if (!isRepeat) {
                    preSetData.clear();
                    preSetData.addAll(newList);
                }
            }
        }

        // iconIndex is the icon id plus one, and 0 means no stored selection. In that case the
        // first food is checked and given the stored degree index.
        if (probeBean.getIconIndex() == 0) {
            for (int i = 0; i < preSetData.size(); i++) {
                if (i == 0) {
                    preSetData.get(i).setFoodCheck(true);
                    for (int j = 0; j < preSetData.get(i).getDegreeBeans().size(); j++) {
                        if (j == probeBean.getDegreeIndex()) {
                            preSetData.get(i).getDegreeBeans().get(j).setDegreeCheck(true);
                            preSetData.get(i).getDegreeBeans().get(j).setCustom(probeBean.isCustom());
                        } else {
                            preSetData.get(i).getDegreeBeans().get(j).setDegreeCheck(false);
                        }
                    }
                } else {
                    preSetData.get(i).setFoodCheck(false);
                }
            }
        } else {
            for (int i = 0; i < preSetData.size(); i++) {
                if (preSetData.get(i).getIconId() == (probeBean.getIconIndex() - 1)) {
                    preSetData.get(i).setFoodCheck(true);
                    // A stored degree index beyond the food's list falls back to its first degree.
                    // setupPreset stores 4 when the last degree is chosen, so a one-degree food
                    // saved that way lands here.
                    if (preSetData.get(i).getDegreeBeans().size() - 1 < probeBean.getDegreeIndex()) {
                        preSetData.get(i).getDegreeBeans().get(0).setDegreeCheck(true);
                        preSetData.get(i).getDegreeBeans().get(0).setCustom(probeBean.isCustom());
                    } else {
                        for (int j = 0; j < preSetData.get(i).getDegreeBeans().size(); j++) {
                            if (j == probeBean.getDegreeIndex()) {
                                preSetData.get(i).getDegreeBeans().get(j).setDegreeCheck(true);
                                preSetData.get(i).getDegreeBeans().get(j).setCustom(probeBean.isCustom());
                            } else {
                                preSetData.get(i).getDegreeBeans().get(j).setDegreeCheck(false);
                            }
                        }
                    }
                } else {
                    preSetData.get(i).setFoodCheck(false);
                }
            }
        }

        presetBeans.clear();
        presetBeans.addAll(preSetData);

        // The first checked food and its first checked degree become the current selection.
        for (int k = 0; k < presetBeans.size(); k++) {
            if (presetBeans.get(k).isFoodCheck()) {
                degreeList.clear();
                degreeList.addAll(presetBeans.get(k).getDegreeBeans());
                foodPos = k;
                for (int j = 0; j < degreeList.size(); j++) {
                    if (degreeList.get(j).isDegreeCheck()) {
                        degreePos = j;
                        break;
                    }
                }
                break;
            }
        }

        // Scrolls both lists so the selected food and degree are in view.
        foodRv.getRecyclerView().smoothScrollToPosition(foodPos);
        degreeRv.smoothScrollToPosition(degreePos);

        // When a stored selection is custom, the device's high limit replaces tempH, converted to
        // ℉ if the probe uses ℃; for example, 74 ℃ gives (int)(1.8*74+32+0.5) = 165. The remove
        // button shows only for custom foods, those with icon id 11 or more.
        if (probeBean.getIconIndex() != 0) {
            if (presetBeans.size() > foodPos) {
                if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom()) {
                    if (unit.equals("℃")) {
                        highTemp = (int) (1.8*highTemp+32+0.5);
                    }
                    presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(highTemp);
                }
                if (presetBeans.get(foodPos).getIconId() < 11) {
                    removeLayout.setVisibility(View.GONE);
                } else {
                    removeLayout.setVisibility(View.VISIBLE);
                }
            } else {
                removeLayout.setVisibility(View.GONE);
            }
        } else {
            removeLayout.setVisibility(View.GONE);
        }

        // Ids start at 1 and follow list position, so they stay unique after each rebuild.
        mItemArray.clear();
        for (int j = 0; j < presetBeans.size(); j++) {
            mItemArray.add(new Pair<>(Long.valueOf("" + (j + 1)), presetBeans.get(j)));
        }

        foodAdapter.notifyDataSetChanged();
        degreeAdapter.notifyDataSetChanged();

        // Draws the dial and buttons for the selection picked above.
        initTempControl();
    }

    private void initBlueTooth() {
        // Registers the read callback and then looks up the characteristics. The notify step runs
        // 500 ms later and needs f6NotifyCharacteristic to be set by then.
        SmartApplication.mBLE.setOnDataAvailableListener(mOnDataAvailable);
        initBluetoothData();
        handler.sendEmptyMessageDelayed(BLUETOOTH_SET_NOTIFY,500);
    }

    private void initBluetoothData() {
        List<BluetoothGattService> gattServices;
        // Uses the service list that StringUtils.gattlist holds; if it is null, no characteristic
        // is assigned.
        gattServices = StringUtils.gattlist;

        if (gattServices != null) {
            // Loops through available GATT Services.
            for (BluetoothGattService gattService : gattServices) {
                if (gattService.getUuid().toString().startsWith("0000fff0")) {

                    List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();

                    // Loops through available Characteristics.
                    for (final BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                        if (gattCharacteristic.getUuid().toString().startsWith("0000fff3")) {
                            f3WriteCharacteristic = gattCharacteristic;
                        } else if (gattCharacteristic.getUuid().toString().startsWith("0000fff5")) {
                            f5ReadCharacteristic = gattCharacteristic;
                        } else if (gattCharacteristic.getUuid().toString().startsWith("0000fff6")) {
                            f6NotifyCharacteristic = gattCharacteristic;
                        } else if (gattCharacteristic.getUuid().toString().startsWith("0000fff7")) {
                            f7WriteCharacteristic = gattCharacteristic;
                        } else if (gattCharacteristic.getUuid().toString().startsWith("0000fff9")) {
                            f9WriteCharacteristic = gattCharacteristic;
                        }
                    }
                }

            }
        }
    }

    /**
     * Redraws the reset/custom buttons and the dial for the current food and degree. Custom mode
     * shows tempH and otherwise defaultH. Both are stored in ℉ and shown in ℃ as (t-32)/1.8+0.5
     * truncated, so 165 becomes 74.
     */
    private void initTempControl() {
        // Nothing is drawn while foodPos is past the end of the list.
        if (presetBeans.size() > foodPos) {
            if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom()) {
                int def;
                resetText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
                resetText.setPadding(StringUtils.dpToPx(this, 20), 0, StringUtils.dpToPx(this, 20), 0);
                customText.setBackgroundResource(R.drawable.bg_bbq_degree_check);
                customText.setPadding(StringUtils.dpToPx(this, 20), 0, StringUtils.dpToPx(this, 20), 0);
                if (unit.equals("℃")) {
                    minTemp = 0;
                    maxTemp = 310;
                    def = (int) ((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH() - 32) / 1.8 + 0.5);
                } else {
                    minTemp = 32;
                    maxTemp = 590;
                    def = (int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH());
                }
                maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit
                        , minTemp, maxTemp
                        , def, R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
            } else {
                resetText.setBackgroundResource(R.drawable.bg_bbq_reset_check);
                resetText.setPadding(StringUtils.dpToPx(this, 20), 0, StringUtils.dpToPx(this, 20), 0);
                customText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
                customText.setPadding(StringUtils.dpToPx(this, 20), 0, StringUtils.dpToPx(this, 20), 0);
                int def;
                if (unit.equals("℃")) {
                    minTemp = 0;
                    maxTemp = 310;
                    def = (int) ((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH() - 32) / 1.8 + 0.5);
                } else {
                    minTemp = 32;
                    maxTemp = 590;
                    def = (int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH());
                }
                maxTempView.initTempView(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom(), unit
                        , minTemp, maxTemp
                        , def, R.mipmap.icon_bbq_max_value_enable, R.mipmap.icon_bbq_max_value_disable);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Reset and Custom switch the current degree's mode and redraw. Remove and Set up show the
        // loading dialog and start a write sequence that closes the screen when it finishes.
        switch (v.getId()) {
            case R.id.tv_smoker_temp_reset:
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setCustom(false);
                initTempControl();
                break;
            case R.id.tv_smoker_temp_custom:
                presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setCustom(true);
                initTempControl();
                break;
            case R.id.ll_smoker_preset_remove:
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
    public void degreeClick(int pos) {
        // Checks only the tapped degree and makes it the current one.
        degreePos = pos;
        for (int i = 0; i < degreeList.size(); i++) {
            if (i == pos) {
                degreeList.get(i).setDegreeCheck(true);
            } else {
                degreeList.get(i).setDegreeCheck(false);
            }
        }
        // Replaces the checked food's own degree list with the updated degreeList, so saving and
        // setupPreset see the new check state.
        presetBeans.get(foodPos).getDegreeBeans().clear();
        presetBeans.get(foodPos).getDegreeBeans().addAll(degreeList);
        degreeAdapter.notifyDataSetChanged();
        initTempControl();
    }

    @Override
    public void foodClick(int pos) {
        // The remove button shows only for custom foods, those with icon id 11 or more.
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
        // The loop has no break, so the last checked degree wins.
        for (int j = 0; j < degreeList.size(); j++) {
            if (degreeList.get(j).isDegreeCheck()) {
                degreePos = j;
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
        // 17 is the 11 built-in foods plus the six custom-name slots of the block.
        if (presetBeans.size() < 17) {
            final Dialog dialog = new Dialog(SmokerBluePresetActivity.this, R.style.EditTextDialog);
            dialog.setContentView(View.inflate(this, R.layout.dialog_add_custom_preset, null));

            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            int width = displayMetrics.widthPixels;
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // The dialog is sized to 80 percent of the screen width.
            params.width = (int) (0.8 * width);
            dialog.getWindow().setAttributes(params);
            dialog.show();

            final EditText editText = (EditText) dialog.findViewById(R.id.et_add_custom_name);
            editText.requestFocus();
            dialog.findViewById(R.id.tv_add_custom_confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String newPreset = editText.getText().toString();
                    if (TextUtils.isEmpty(newPreset)) {
                        Toast.makeText(SmokerBluePresetActivity.this, getString(R.string.device_bbq_preset_name_empty), Toast.LENGTH_LONG).show();
                    } else {
                        // The name gets a "#^#" suffix before encoding. The encoded text must fit
                        // one 64-character slot, so longer names are refused.
                        newPreset += "#^#";
                        String presetName = StringUtils.encode(newPreset);
                        if (presetName.length() > 64) {
                            Toast.makeText(SmokerBluePresetActivity.this, getString(R.string.device_bbq_preset_name_long), Toast.LENGTH_LONG).show();
                        } else {
                            dialog.dismiss();
                            addCustom(presetName);
                            // addCustom appends the new food, so the last index selects it.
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
            Toast.makeText(SmokerBluePresetActivity.this, getString(R.string.device_bbq_preset_custom_limit), Toast.LENGTH_LONG).show();
        }
    }

    private void removePreset() {
        // Clears the stored selection and sets the degree back to the first one. The food's name
        // is marked "0", and then the block built by removeInfo is sent from chunk 0 without
        // delay.
        probeBean.setIconIndex(0);
        degreePos = 0;
        presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setCustom(false);
        presetBeans.get(foodPos).setFoodName("0");
        Message extra1Msg = new Message();
        extra1Msg.what = BLUETOOTH_SET_PRESET_EXTRA;
        extra1Msg.obj = removeInfo(foodPos);
        extra1Msg.arg1 = 0;
        handler.sendMessage(extra1Msg);
    }

    private String removeInfo(int foodPos) {
        // Starts from the device block and zeroes the three selection bytes.
        StringBuilder builder = new StringBuilder(presetExtra);
        builder.replace(0, 6, "000000");
        // For a custom food, its 64-character slot is cut out and a blank slot is inserted at 368,
        // the start of the sixth slot. Later names move down one slot, and the block stays 480
        // characters long.
        if (presetBeans.get(foodPos).getIconId() > 10) {
            builder.delete(48 + (64 * (presetBeans.get(foodPos).getIconId() - 11)),
                    112 + (64 * (presetBeans.get(foodPos).getIconId() - 11)));
            builder.insert(368, "0000000000000000000000000000000000000000000000000000000000000000");
            // Renumbers the following custom foods to close the gap. Removing 12 while 13 and 14
            // exist turns 13 into 12; the scan then restarts, so 14 becomes 13.
            int removeId = presetBeans.get(foodPos).getIconId();
            for (int j = 0; j < presetBeans.size(); j++) {
                if (presetBeans.get(j).getIconId() - removeId == 1) {
                    int temp = presetBeans.get(j).getIconId();
                    presetBeans.get(j).setIconId(removeId);
                    removeId = temp;
                    j = -1;
                }
            }
            presetBeans.remove(foodPos);
        }
        // The order bytes are cleared and rewritten from the remaining list, one two-digit hex
        // icon id per position.
        builder.replace(6, 6 + 42, "000000000000000000000000000000000000000000");
        for (int j = 0; j < presetBeans.size(); j++) {
            builder.replace(6 + (j * 2), 6 + (j * 2) + 2, StringUtils.hexToSize(Integer.toHexString(presetBeans.get(j).getIconId()), 2));
        }
        return builder.toString();
    }

    private void setupPreset() {
        // def is the limit in the probe's unit: tempH in custom mode, defaultH otherwise. Values
        // are stored in ℉ and rounded to ℃ when needed.
        int def;
        String sendT;
        if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom()) {
            if (unit.equals("℃")) {
                def = (int) ((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH() - 32) / 1.8 + 0.5);
            } else {
                def = (int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getTempH());
            }
        } else {
            if (unit.equals("℃")) {
                def = (int) ((presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH() - 32) / 1.8 + 0.5);
            } else {
                def = (int) (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).getDefaultH());
            }
        }
        // The limit goes out as two bytes, low byte first, so 74 becomes 004a and is sent as 4a00.
        String tStr = StringUtils.hexToSize(Integer.toHexString(def), 4);
        sendT = tStr.substring(2, 4) + tStr.substring(0, 2);

        String f3Data = probeBean.getF3Data();
        // Without a stored fff3 record there is nothing to patch, so the screen simply closes.
        if (TextUtils.isEmpty(f3Data)) {
            finish();
        } else {
            probeBean.setHighTemp(def);
            StringBuilder builderf3 = new StringBuilder(f3Data);
            // Each probe owns four hex characters starting at index 10, so probe 2 writes
            // characters 14 to 17. A CRC16 over the first 11 bytes is then stored low byte first
            // at characters 22 to 25.
            builderf3.replace(10 + 4 * (probeBean.getProbeNum() - 1), 10 + 4 * probeBean.getProbeNum(), sendT);
            String crc = StringUtils.intToHex(CRC16.calcCrc16(StringUtils.hexStringToBytes(builderf3.toString().substring(0, 22))), 4);
            builderf3.replace(22, 24, crc.substring(2, 4));
            builderf3.replace(24, 26, crc.substring(0, 2));
            probeBean.setF3Data(builderf3.toString());
            // Copies the selection into probeBean. Choosing the last degree is stored as 4, which
            // is what happens with the single degree of a one-degree food.
            probeBean.setIconIndex(presetBeans.get(foodPos).getIconId() + 1);
            if (degreePos == presetBeans.get(foodPos).getDegreeBeans().size() - 1) {
                probeBean.setDegreeIndex(4);
            } else {
                probeBean.setDegreeIndex(degreePos);
            }
            probeBean.setCustom(presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom());
            if (presetBeans.get(foodPos).getIconId() > 10) {
                probeBean.setName(presetBeans.get(foodPos).getFoodName());
            }

            // The fff3 record goes out first, and the block write starts 500 ms later.
            f3WriteCharacteristic.setValue(StringUtils.hexStringToBytes(builderf3.toString()));
            SmartApplication.mBLE.writeCharacteristic(f3WriteCharacteristic);
            Message extra1Msg = new Message();
            extra1Msg.what = BLUETOOTH_SET_PRESET_EXTRA;
            extra1Msg.obj = setInfo();
            extra1Msg.arg1 = 0;
            handler.sendMessageDelayed(extra1Msg, 500);
        }
    }

    /**
     * Builds the block to send from the device block: selection bytes, order bytes and custom-name
     * slots, leaving the remaining characters as read.
     */
    private String setInfo() {
        StringBuilder builder = new StringBuilder(presetExtra);
        // Byte 0 is the icon id plus one and byte 1 is the degree index just set in probeBean.
        // Byte 2 is 01 for custom and 00 otherwise.
        String degreeStr = Integer.toHexString(presetBeans.get(foodPos).getIconId() + 1);
        if (degreeStr.length() < 2) {
            degreeStr = "0" + degreeStr;
        }
        builder.replace(0, 2, degreeStr);
        String foodStr = Integer.toHexString(probeBean.getDegreeIndex());
        if (foodStr.length() < 2) {
            foodStr = "0" + foodStr;
        }
        builder.replace(2, 4, foodStr);
        if (presetBeans.get(foodPos).getDegreeBeans().get(degreePos).isCustom()) {
            builder.replace(4, 6, "01");
        } else {
            builder.replace(4, 6, "00");
        }

        // Each position gets its icon id in two hex digits. Custom names are padded with '0' to 64
        // characters and written to the slot of their icon id, so id 12 fills characters 112 to
        // 175.
        for (int j = 0; j < presetBeans.size(); j++) {
            builder.replace(6 + (j * 2), 6 + (j * 2) + 2, StringUtils.hexToSize(Integer.toHexString(presetBeans.get(j).getIconId()), 2));
            if (presetBeans.get(j).getIconId() > 10) {
                String preName = presetBeans.get(j).getFoodName();
                for (int k = 0; k < (64 - presetBeans.get(j).getFoodName().length()); k++) {
                    preName = preName + "0";
                }
                builder.replace(48 + (64 * (presetBeans.get(j).getIconId() - 11)),
                        112 + (64 * (presetBeans.get(j).getIconId() - 11)), preName);
            }
        }

        return builder.toString();
    }

    //自定义的食物写入
    private void addCustom(String customName) {
        // Unchecks every food and appends a custom food whose icon id equals the list size, which
        // is 11 when only the built-ins exist. The new food starts at its first degree.
        for (int i = 0; i < presetBeans.size(); i++) {
            presetBeans.get(i).setFoodCheck(false);
        }
        presetBeans.add(getDefaultCustom(customName, presetBeans.size()));
        foodPos = presetBeans.size() - 1;
        degreePos = 0;

        mItemArray.clear();
        for (int j = 0; j < presetBeans.size(); j++) {
            mItemArray.add(new Pair<>(Long.valueOf("" + (j + 1)), presetBeans.get(j)));
        }

        foodAdapter.notifyDataSetChanged();
        degreeAdapter.notifyDataSetChanged();
        initTempControl();
        // Scrolls toward the end of the list so the new food comes into view.
        foodRv.getRecyclerView().smoothScrollToPosition(presetBeans.size());
    }

    /**
     * Builds a checked food with five degrees. Each has 38 low and 258 high as both value and
     * default, and only the first is checked.
     */
    private PresetBean getDefaultCustom(String customName, int iconId) {
        ArrayList<PresetBean.DegreeBean> degreeBeans = new ArrayList<>();
        PresetBean newPresetBean = new PresetBean();
        PresetBean.DegreeBean degreeBean = new PresetBean.DegreeBean();
        newPresetBean.setIconId(iconId);
        newPresetBean.setFoodCheck(true);
        newPresetBean.setFoodName(customName);
        degreeBean.setDegreeName("Rare");
        degreeBean.setTempL(38);
        degreeBean.setTempH(258);
        degreeBean.setDegreeCheck(true);
        degreeBean.setCustom(false);
        degreeBean.setDefaultL(38);
        degreeBean.setDefaultH(258);
        degreeBeans.add(degreeBean);
        degreeBean = new PresetBean.DegreeBean();
        degreeBean.setDegreeName("M.Rare");
        degreeBean.setTempL(38);
        degreeBean.setTempH(258);
        degreeBean.setDegreeCheck(false);
        degreeBean.setCustom(false);
        degreeBean.setDefaultL(38);
        degreeBean.setDefaultH(258);
        degreeBeans.add(degreeBean);
        degreeBean = new PresetBean.DegreeBean();
        degreeBean.setDegreeName("Medium");
        degreeBean.setTempL(38);
        degreeBean.setTempH(258);
        degreeBean.setDegreeCheck(false);
        degreeBean.setCustom(false);
        degreeBean.setDefaultL(38);
        degreeBean.setDefaultH(258);
        degreeBeans.add(degreeBean);
        degreeBean = new PresetBean.DegreeBean();
        degreeBean.setDegreeName("M.Well");
        degreeBean.setTempL(38);
        degreeBean.setTempH(258);
        degreeBean.setDegreeCheck(false);
        degreeBean.setCustom(false);
        degreeBean.setDefaultL(38);
        degreeBean.setDefaultH(258);
        degreeBeans.add(degreeBean);
        degreeBean = new PresetBean.DegreeBean();
        degreeBean.setDegreeName("Done");
        degreeBean.setTempL(38);
        degreeBean.setTempH(258);
        degreeBean.setDegreeCheck(false);
        degreeBean.setCustom(false);
        degreeBean.setDefaultL(38);
        degreeBean.setDefaultH(258);
        degreeBeans.add(degreeBean);
        newPresetBean.setDegreeBeans(degreeBeans);
        return newPresetBean;
    }

    //改变高温内弹框
    private void showChangeHighTempDialog() {
        // Lets the user type an exact high limit for the current custom degree.
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(View.inflate(this, R.layout.dialog_change_preset_temperature, null));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        final EditText editText = (EditText) dialog.findViewById(R.id.et_preset_temp);
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
        editText.addTextChangedListener(new TextWatcher() {//editText添加文本变化监听s beforeTextChanged onTextChanged  afterTextChanged
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Drops a leading zero and caps the number at 310 for ℃ or 590 for ℉. Each setText
                // call runs this watcher again with the new text.
                if (!TextUtils.isEmpty(s.toString())) {
                    if (s.toString().length() > 1) {
                        if (s.toString().substring(0, 1).equals("0")) {
                            editText.setText(s.toString().substring(1));
                        }
                    }
                    int inputNum = Integer.parseInt(editText.getText().toString());
                    if (unit.equals("℃")) {
                        if (inputNum > 310) {
                            editText.setText(String.valueOf(310));
                        }
                    } else {
                        if (inputNum > 590) {
                            editText.setText(String.valueOf(590));
                        }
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
                // The entry is converted to ℉ with integer maths and raised to at least 32 before
                // being stored as tempH; for example, 74 ℃ gives 165.
                dialog.dismiss();
                String temp = editText.getText().toString();
                if (!TextUtils.isEmpty(temp)) {
                    int maxTempInput = Integer.valueOf(temp);
                    if (unit.equals("℃")) {
                        maxTempInput = maxTempInput * 18 / 10 + 32;
                    }
                    if (maxTempInput < 32) {
                        maxTempInput = 32;
                    }
                    presetBeans.get(foodPos).getDegreeBeans().get(degreePos).setTempH(maxTempInput);
                    initTempControl();
                }
            }
        });
    }

}
