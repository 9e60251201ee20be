/*
 * Lets the user build or edit one linkage rule for a device: a single trigger, taken from a sensor
 * threshold or a water or gate state, plus a list of switch channels to turn on or off. initData
 * parses the device's channels into allList, and initLinkage restores the rule already stored
 * under the intent's label by decoding its hex records. The isCondition flag picks which step is
 * active. initDataList filters allList into the grid for that step, and adapter clicks open
 * dialogs that call initCondition or change actionBeans. The complete button re-encodes every rule
 * into 20-char hex records, splits them over data points 112 and 113, patches the trigger
 * channel's threshold block under 101, sends all three and closes.
 */
package com.valbenia.smartpro.device.wifi.ibsm1s.home.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.DeviceUtils;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.device.wifi.ibsm1s.bean.IbsM1sDeviceBean;
import com.valbenia.smartpro.device.wifi.ibsm1s.bean.IbsM1sLinkageBean;
import com.valbenia.smartpro.device.wifi.ibsm1s.bean.LinkageActionBean;
import com.valbenia.smartpro.device.wifi.ibsm1s.home.adapter.AddLinkageAdapter;
import com.valbenia.smartpro.device.wifi.ibsm1s.home.adapter.LinkageActionAdapter;
import com.valbenia.smartpro.device.wifi.ibsm1s.model.IbsM1sModel;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Implements the adapter callbacks, so taps on each kind of channel in the grid and taps on the
 * action row come back here. Channel kind follows the getType ranges used throughout: 1 to 30 are
 * temperature/humidity channels, 31 is water and 32 is gate (anything up to 100 counts as a
 * trigger channel), and above 100 are switch channels that can only be actions.
 */
public class AddLinkageActivity extends BaseActivity implements View.OnClickListener, AddLinkageAdapter.AddLinkageClickListener, LinkageActionAdapter.ActionLinkageClickListener {

    private ImageView backImage;
    private RelativeLayout conditionLayout;
    private LinearLayout actionLayout;
    private LinearLayout conditionBg;

    private TextView titleText;
    private TextView nextText;
    private TextView nameText;
    private TextView valueText;
    private TextView unitText;
    private TextView typeText;
    private TextView completeText;
    private EditText linkageEdit;

    private ImageView conditionImage;

    private RecyclerView recyclerView;
    private RecyclerView actionRv;

    /**
     * Channels shown in the grid. initDataList rebuilds it from allList, and it is handed to
     * AddLinkageAdapter, so it is changed in place and followed by notifyDataSetChanged;
     * reassigning the field would not reach the adapter.
     */
    private List<IbsM1sDeviceBean> dataList = new ArrayList<>();
    /**
     * Every channel parsed from the device bean. It is filled once in initData and never filtered,
     * so it serves as the lookup table when stored records are decoded.
     */
    private List<IbsM1sDeviceBean> allList = new ArrayList<>();
    /**
     * Chosen actions, one per channel. Repeats are avoided with contains and remove, which rely on
     * LinkageActionBean equality.
     */
    private List<LinkageActionBean> actionBeans = new ArrayList<>();
    private AddLinkageAdapter adapter;
    private LinkageActionAdapter actionAdapter;

    /**
     * Set when linkageBeans already holds an entry with this label. The complete handler then
     * replaces that entry in place instead of appending a new one.
     */
    private boolean isEdit = false;
    /**
     * True while the trigger step is active, when the grid shows types up to 100. False in the
     * action step, when it shows types above 100. It also decides what the switch dialog's confirm
     * does.
     */
    private boolean isCondition = true;
    /**
     * Channel of the chosen trigger. It stays 0 until a condition is set, and the complete handler
     * ignores taps while it is 0 or below. It also selects which 50-char block of threshold data
     * gets patched.
     */
    private int chNum;
    /**
     * Slot number of the rule being edited, taken from the intent (0 if absent). It is appended to
     * devId to key the saved rule name and is written as the last byte of each action record.
     */
    private int label;
    /**
     * Bit flag of the chosen trigger: 1/2 high/low temperature, 4/8 high/low humidity, 16/32 and
     * 64/128 the same for the ex- readings, 512 gate open, 8192 gate close, 1024 water invasion.
     */
    private int alarm;
    /**
     * unit is the temperature unit saved per device, defaulting to ℃. When it is ℉, thresholds are
     * converted for display and converted back before encoding.
     */
    private String devId, unit;
    /**
     * All stored rules for this device, passed in by the caller. On completion every rule is
     * re-encoded, not only the one being edited.
     */
    private ArrayList<IbsM1sLinkageBean> linkageBeans = new ArrayList<>();
    private IbsM1sModel model;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_linkage);
        initView();
        // initView must run first, because initData calls initDataList and initCondition, and
        // those notify the adapters created in initView.
        initData();
    }

    /**
     * Binds views, sets up the channel grid and the horizontal action row, and routes the back,
     * next, condition-card and complete taps to onClick.
     */
    private void initView() {
        backImage = findViewById(R.id.m1s_linkage_iv_back);
        conditionLayout = findViewById(R.id.rl_add_linkage_condition);
        actionLayout = findViewById(R.id.ll_add_linkage_action);
        conditionBg = findViewById(R.id.ll_linkage_condition_bg);
        titleText = findViewById(R.id.m1s_linkage_tv_title);
        nextText = findViewById(R.id.add_linkage_next);
        nameText = findViewById(R.id.tv_linkage_condition_name);
        valueText = findViewById(R.id.tv_linkage_condition_value);
        unitText = findViewById(R.id.tv_linkage_condition_unit);
        typeText = findViewById(R.id.tv_linkage_condition_type);
        completeText = findViewById(R.id.tv_linkage_complete);
        linkageEdit = findViewById(R.id.et_linkage_name);
        conditionImage = findViewById(R.id.iv_linkage_condition_image);
        recyclerView = findViewById(R.id.m1s_linkage_recycler);
        actionRv = findViewById(R.id.rv_linkage_action);
        // Three-column grid. While dataList is empty, any position spans all three columns;
        // otherwise each item takes one column.
        GridLayoutManager manager = new GridLayoutManager(this, 3);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (dataList.size() == 0) {
                    return 3;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(manager);
        // Both adapters receive this activity as their click listener, so item taps arrive through
        // the callbacks further down.
        adapter = new AddLinkageAdapter(this, dataList, this);
        recyclerView.setAdapter(adapter);
        LinearLayoutManager manager1 = new LinearLayoutManager(this);
        manager1.setOrientation(LinearLayoutManager.HORIZONTAL);
        actionRv.setLayoutManager(manager1);
        actionAdapter = new LinkageActionAdapter(this, actionBeans, this);
        actionRv.setAdapter(actionAdapter);
        backImage.setOnClickListener(this);
        nextText.setOnClickListener(this);
        conditionBg.setOnClickListener(this);
        completeText.setOnClickListener(this);
    }

    /**
     * Reads the intent extras and the unit preference, parses the device into allList, lists the
     * trigger channels, then restores any stored rule for the label.
     */
    private void initData() {
        // devId keys the device lookup, the unit preference and the saved rule names.
        devId = getIntent().getStringExtra("devId");
        label = getIntent().getIntExtra("label", 0);
        // Unchecked cast. The extra must be a non-null ArrayList of IbsM1sLinkageBean, because
        // initLinkage and the complete handler iterate it directly.
        linkageBeans = (ArrayList<IbsM1sLinkageBean>)getIntent().getSerializableExtra("linkageBeans");
        unit = getSharedPreferences(getPackageName(), MODE_PRIVATE).getString(devId+"unit", "℃");
        model = new IbsM1sModel(this);
        // Without a cached device bean nothing is parsed: the grid stays empty and no stored rule
        // is restored.
        DeviceBean deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
        if (deviceBean != null) {
            dataList.clear();
            allList.clear();
            allList.addAll(model.DeviceParseData(deviceBean));
            // initDataList runs before initLinkage, so the trigger channels are listed even when
            // no stored rule matches.
            initDataList();
            initLinkage();
        }
    }

    /**
     * Finds the stored rule whose label matches, restores its name, turns its trigger into the
     * condition card and its records into actionBeans, and moves to the action step if any action
     * survives. Nothing is restored when no entry matches, when the trigger channel is absent from
     * allList, or when the flag does not fit the channel's type range.
     */
    private void initLinkage() {
        String linkage = null;
        for (int i = 0; i < linkageBeans.size(); i++) {
            if (linkageBeans.get(i).getLabel() == label) {
                isEdit = true;
                linkage = linkageBeans.get(i).getLinkageStr();
                // The rule name is stored under devId followed by the label number. If it is
                // missing or empty, the name field keeps its layout default.
                String name = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE).getString(devId+linkageBeans.get(i).getLabel(), null);
                if (!TextUtils.isEmpty(name)) {
                    linkageEdit.setText(name);
                }
                break;
            }
        }
        String value = null;
        IbsM1sDeviceBean bean = null;
        if (!TextUtils.isEmpty(linkage)) {
            // Byte 1 is the condition channel, bytes 2-5 the little-endian alarm flags
            chNum = Integer.valueOf(linkage.substring(2, 4), 16);
            // The four little-endian bytes are reordered into a big-endian hex string before
            // parsing. For example, chars 4 to 12 reading "02000000" become "00000002", which is
            // 2, the low-temperature flag.
            int linkageAlarm = Integer.valueOf(linkage.substring(10, 12)+linkage.substring(8, 10)+linkage.substring(6, 8)+linkage.substring(4, 6), 16);
            for (int i = 0; i < allList.size(); i++) {
                if (allList.get(i).getChNum() == chNum) {
                    bean = allList.get(i);
                    break;
                }
            }
            if (bean != null) {
                // Threshold flags apply only to types 1 to 30, and the card shows the channel's
                // current device threshold, since records hold no value. Raw values are read as
                // signed 16-bit tenths: 250 gives 25.0 ℃ or 77.0 ℉, while 65486 wraps to -50 and
                // gives -5.0 ℃.
                if (linkageAlarm == 1 && bean.getType() > 0 && bean.getType() <= 30) {
                    if (unit.equals("℉")) {
                        value = String.format(Locale.ENGLISH, "%.1f", ((double) Integer.valueOf(bean.getHighTemp()).shortValue() / 10 * 1.8 + 32));
                    } else {
                        value = String.format(Locale.ENGLISH, "%.1f", ((double) Integer.valueOf(bean.getHighTemp()).shortValue() / 10));
                    }
                } else if (linkageAlarm == 2 && bean.getType() > 0 && bean.getType() <= 30) {
                    if (unit.equals("℉")) {
                        value = String.format(Locale.ENGLISH, "%.1f", ((double) Integer.valueOf(bean.getLowTemp()).shortValue() / 10 * 1.8 + 32));
                    } else {
                        value = String.format(Locale.ENGLISH, "%.1f", ((double) Integer.valueOf(bean.getLowTemp()).shortValue() / 10));
                    }
                } else if (linkageAlarm == 4 && bean.getType() > 0 && bean.getType() <= 30) {
                    value = String.format(Locale.ENGLISH, "%.1f", ((double) Integer.valueOf(bean.getHighHum()).shortValue() / 10));
                } else if (linkageAlarm == 8 && bean.getType() > 0 && bean.getType() <= 30) {
                    value = String.format(Locale.ENGLISH, "%.1f", ((double) Integer.valueOf(bean.getLowHum()).shortValue() / 10));
                } else if (linkageAlarm == 16 && bean.getType() > 0 && bean.getType() <= 30) {
                    if (unit.equals("℉")) {
                        value = String.format(Locale.ENGLISH, "%.1f", ((double) Integer.valueOf(bean.getExHighTemp()).shortValue() / 10 * 1.8 + 32));
                    } else {
                        value = String.format(Locale.ENGLISH, "%.1f", ((double) Integer.valueOf(bean.getExHighTemp()).shortValue() / 10));
                    }
                } else if (linkageAlarm == 32 && bean.getType() > 0 && bean.getType() <= 30) {
                    if (unit.equals("℉")) {
                        value = String.format(Locale.ENGLISH, "%.1f", ((double) Integer.valueOf(bean.getExLowTemp()).shortValue() / 10 * 1.8 + 32));
                    } else {
                        value = String.format(Locale.ENGLISH, "%.1f", ((double) Integer.valueOf(bean.getExLowTemp()).shortValue() / 10));
                    }
                } else if (linkageAlarm == 64 && bean.getType() > 0 && bean.getType() <= 30) {
                    value = String.format(Locale.ENGLISH, "%.1f", ((double) Integer.valueOf(bean.getExHighHum()).shortValue() / 10));
                } else if (linkageAlarm == 128 && bean.getType() > 0 && bean.getType() <= 30) {
                    value = String.format(Locale.ENGLISH, "%.1f", ((double) Integer.valueOf(bean.getExLowHum()).shortValue() / 10));
                } else if (linkageAlarm == 512 && bean.getType() > 30 && bean.getType() <= 100) {
                    value = getString(R.string.m1s_gate_open);
                } else if (linkageAlarm == 8192 && bean.getType() > 30 && bean.getType() <= 100) {
                    value = getString(R.string.m1s_gate_close);
                } else if (linkageAlarm == 1024 && bean.getType() > 30 && bean.getType() <= 100) {
                    value = getString(R.string.m1s_water_invasion);
                }
            }
            // A null value means the trigger could not be matched, so the actions are not restored
            // either.
            if (value != null) {
                initCondition(bean, linkageAlarm, value);
                // Each action record takes 20 hex chars
                for (int i = 0; i < linkage.length()/20; i++) {
                    // Each slice holds "01", the trigger channel, the 4-byte flag, the action
                    // channel at 12 to 14, a 4-char on/off word whose last byte (16 to 18) is "01"
                    // for on, and the label byte at 18 to 20. Integer division drops any trailing
                    // chars shorter than a full record.
                    String mLinkage = linkage.substring(i*20, 20*(i+1));
                    int mChNum = Integer.valueOf(mLinkage.substring(12, 14), 16);
                    for (int j = 0; j < allList.size(); j++) {
                        // Only switch channels (type above 100) become actions. An action channel
                        // that is not found in allList is dropped.
                        if (allList.get(j).getChNum() == mChNum && allList.get(j).getType() > 100) {
                            LinkageActionBean bean1 = new LinkageActionBean();
                            bean1.setName(allList.get(j).getName());
                            bean1.setChNum(allList.get(j).getChNum());
                            if (mLinkage.substring(16, 18).equals("01")) {
                                bean1.setValue(true);
                            } else {
                                bean1.setValue(false);
                            }
                            if (!actionBeans.contains(bean1)) {
                                actionBeans.add(bean1);
                            }
                            break;
                        }
                    }
                }
                // When actions were restored, the rule opens on the action step and the next
                // button is hidden, just as if it had been pressed.
                if (actionBeans.size() > 0) {
                    nextText.setVisibility(View.GONE);
                    isCondition = false;
                    initDataList();
                    initAction();
                }
            }
        }
    }

    /**
     * Refills dataList from allList for the current step, keeping types up to 100 while the
     * trigger is chosen and types above 100 while actions are chosen, then refreshes the grid.
     */
    private void initDataList() {
        dataList.clear();
        for (int i = 0; i < allList.size(); i++) {
            if (isCondition) {
                titleText.setText(getString(R.string.m1s_linkage_select_trigger));
                if (allList.get(i).getType() <= 100) {
                    dataList.add(allList.get(i));
                }
            } else {
                titleText.setText(getString(R.string.m1s_linkage_select_trigger));
                if (allList.get(i).getType() > 100) {
                    dataList.add(allList.get(i));
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Stores the trigger channel and flag in the fields the complete handler reads, and shows them
     * on the condition card. value is shown exactly as given; for thresholds, it is the text the
     * complete handler later parses back into the device value. Types 31 to 100 show only a state
     * label. Types 1 to 30 show the unit (the temperature unit for temperature flags, %RH for
     * humidity) and an upper or lower label.
     */
    private void initCondition(IbsM1sDeviceBean bean, int alarm, String value) {
        chNum = bean.getChNum();
        this.alarm = alarm;
        conditionLayout.setVisibility(View.VISIBLE);
        if (bean.getType() > 30 && bean.getType() <= 100) {
            unitText.setVisibility(View.GONE);
            typeText.setVisibility(View.INVISIBLE);
            valueText.setText(value);
            // Only types 31 and 32 get an icon here; any other type in this range keeps the
            // previous image.
            if (bean.getType() == 31) {
                conditionImage.setImageResource(R.mipmap.icon_ibs_m1s_water_relieve);
            } else if (bean.getType() == 32) {
                conditionImage.setImageResource(R.mipmap.icon_ibs_m1s_gate_open);
            }
        } else if (bean.getType() > 0) {
            unitText.setVisibility(View.VISIBLE);
            typeText.setVisibility(View.VISIBLE);
            conditionImage.setImageResource(R.mipmap.icon_ibs_m1s_temp_hum);
            valueText.setText(value);
            if (alarm == 1) {
                unitText.setText(unit);
                typeText.setText(getString(R.string.device_ith_temp_upper));
            } else if (alarm == 2) {
                unitText.setText(unit);
                typeText.setText(getString(R.string.device_ith_temp_lower));
            } else if (alarm == 4) {
                unitText.setText("%RH");
                typeText.setText(getString(R.string.device_ith_temp_upper));
            } else if (alarm == 8) {
                unitText.setText("%RH");
                typeText.setText(getString(R.string.device_ith_temp_lower));
            } else if (alarm == 16) {
                unitText.setText(unit);
                typeText.setText(getString(R.string.device_ith_temp_upper));
            } else if (alarm == 32) {
                unitText.setText(unit);
                typeText.setText(getString(R.string.device_ith_temp_lower));
            } else if (alarm == 64) {
                unitText.setText("%RH");
                typeText.setText(getString(R.string.device_ith_temp_upper));
            } else if (alarm == 128) {
                unitText.setText("%RH");
                typeText.setText(getString(R.string.device_ith_temp_lower));
            }
        }
        nameText.setText(bean.getName());
        // Passes the trigger channel to the grid adapter before the grid is refreshed.
        adapter.setConditionNum(chNum);
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the action row only when actions exist, marks the condition step unselected and the
     * action adapter checked, and gives the grid adapter the current action list before refreshing
     * both adapters.
     */
    private void initAction() {
        if (actionBeans.size() > 0) {
            actionLayout.setVisibility(View.VISIBLE);
        } else {
            actionLayout.setVisibility(View.GONE);
        }
        conditionBg.setBackgroundResource(R.drawable.bg_add_linkage_step_uncheck);
        actionAdapter.setCheck(true);
        actionAdapter.notifyDataSetChanged();
        adapter.setActionBeans(actionBeans);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.m1s_linkage_iv_back:
                finish();
                break;
            // Moves to the action step without requiring a trigger; if none is chosen, the chNum
            // guard at completion catches it.
            case R.id.add_linkage_next:
                nextText.setVisibility(View.GONE);
                conditionBg.setBackgroundResource(R.drawable.bg_add_linkage_step_uncheck);
                isCondition = false;
                initDataList();
                break;
            // Tapping the condition card returns to the trigger step. The next button only
            // reappears while no actions are chosen.
            case R.id.ll_linkage_condition_bg:
                if (actionBeans.size() == 0) {
                    nextText.setVisibility(View.VISIBLE);
                }
                conditionBg.setBackgroundResource(R.drawable.bg_add_linkage_step);
                actionAdapter.setCheck(false);
                actionAdapter.notifyDataSetChanged();
                isCondition = true;
                initDataList();
                break;
            // Saves the name, re-encodes all rules, and sends them together with the patched
            // threshold block.
            case R.id.tv_linkage_complete:
                // No trigger has been chosen yet, so the tap is ignored and the activity stays
                // open.
                if (chNum <= 0) {
                    break;
                }
                SharedPreferences.Editor editor = getSharedPreferences(getPackageName(),Context.MODE_PRIVATE).edit();
                // The name is saved under devId plus label, the same key initLinkage reads back.
                editor.putString(devId+label, linkageEdit.getText().toString());
                editor.commit();
                // Builds the 12-char condition prefix shared by every record: "01", the 2-char
                // trigger channel, then the flag as four little-endian bytes.
                String mChNum = "01"+ StringUtils.intToHex2(chNum,2), mAlarm;
                mAlarm = StringUtils.intToHex2(alarm,4);
                // Example: a 4-char "0002" is swapped to "0200" and then gains "0000", giving
                // "02000000", which initLinkage reads back as flag 2.
                mAlarm = mChNum+mAlarm.substring(2, 4)+mAlarm.substring(0, 2)+"0000";
                String mActionStr = "";
                // Each action adds one 20-char record made of the prefix, the action channel,
                // "0001" for on or "0000" for off, and the label byte. With no actions, mActionStr
                // stays empty.
                for (int i = 0; i < actionBeans.size(); i++) {
                    if (actionBeans.get(i).isValue()) {
                        mActionStr += mAlarm+ StringUtils.intToHex2(actionBeans.get(i).getChNum(), 2)+"0001"+StringUtils.intToHex(label,2);
                    } else {
                        mActionStr += mAlarm+StringUtils.intToHex2(actionBeans.get(i).getChNum(), 2)+"0000"+StringUtils.intToHex(label,2);
                    }
                }
                String linkage = "";
                // When editing, the matching entry is replaced in its original position. If no
                // actions were chosen, the rule drops out, because mActionStr is empty.
                if (isEdit) {
                    for (int i = 0; i < linkageBeans.size(); i++) {
                        if (linkageBeans.get(i).getLabel() == label) {
                            linkage += mActionStr;
                        } else {
                            linkage += linkageBeans.get(i).getLinkageStr();
                        }
                    }
                } else {
                    // A new rule is appended after all existing ones.
                    for (int i = 0; i < linkageBeans.size(); i++) {
                        linkage += linkageBeans.get(i).getLinkageStr();
                    }
                    linkage += mActionStr;
                }
                // The linkage string is split over two dps of 500 chars each
                String dps112 = "30", dps113 = "30";
                // With no rules at all, both data points are sent as "30". Past 500 chars, the
                // first 500 go to 112 and the rest to 113; for example, 26 records make 520 chars,
                // split 500 and 20, and each part goes through strToLen with 500.
                if (!TextUtils.isEmpty(linkage)) {
                    if (linkage.length() > 500) {
                        dps112 = linkage.substring(0, 500);
                        dps113 = linkage.substring(500);
                        dps113 = StringUtils.strToLen(dps113, 500);
                    } else {
                        dps112 = StringUtils.strToLen(linkage, 500);
                    }
                }
                String dpsStr = "";
                // Concatenates data points 104 to 108, which this code treats as one 50-char block
                // per channel. The device bean is fetched again here, so it must still be cached.
                for (int i = 0; i < 5; i++) {
                    dpsStr += TuyaHomeSdk.getDataInstance().getDeviceBean(devId).getDps().get((i+104)+"");
                }
                // Takes the trigger channel's block; for example, channel 3 covers chars 100 to
                // 150. Below, only the field for the chosen flag is overwritten.
                StringBuilder sb = new StringBuilder(dpsStr.substring((chNum-1)*50, 50*chNum));
                // Each threshold flag owns one 4-char field in the block: 1 at 0, 4 at 4, 16 at 8,
                // 64 at 12, 2 at 16, 8 at 20, 32 at 24 and 128 at 28. The shown value is parsed,
                // converted back to ℃ when needed, scaled to tenths, written as 4-char signed hex,
                // and byte-swapped.
                if (alarm == 1) {
                    String str;
                    if (unit.equals("℉")) {
                        // ℉ input is first turned into ℃ and rounded to one decimal through
                        // format, so 77.0 becomes "25.0" and then 250.
                        str = StringUtils.signedNumberToLen(Integer.toHexString((int)((Double.valueOf(String.format(Locale.ENGLISH, "%.1f", (Double.valueOf(valueText.getText().toString())-32)/1.8))*10))), 4);
                    } else {
                        str = StringUtils.signedNumberToLen(Integer.toHexString((int)((Double.valueOf(valueText.getText().toString()))*10)), 4);
                    }
                    // Swaps the two bytes into little-endian order; for example, "00fa" becomes
                    // "fa00".
                    str = str.substring(2, 4)+str.substring(0,2);
                    sb.replace(0, 4, str);
                } else if (alarm == 2) {
                    String str;
                    if (unit.equals("℉")) {
                        str = StringUtils.signedNumberToLen(Integer.toHexString((int)((Double.valueOf(String.format(Locale.ENGLISH, "%.1f", (Double.valueOf(valueText.getText().toString())-32)/1.8))*10))), 4);
                    } else {
                        str = StringUtils.signedNumberToLen(Integer.toHexString((int)((Double.valueOf(valueText.getText().toString()))*10)), 4);
                    }
                    str = str.substring(2, 4)+str.substring(0,2);
                    sb.replace(16, 20, str);
                } else if (alarm == 4) {
                    String str = StringUtils.signedNumberToLen(Integer.toHexString((int)((Double.valueOf(valueText.getText().toString()))*10)), 4);
                    str = str.substring(2, 4)+str.substring(0,2);
                    sb.replace(4, 8, str);
                } else if (alarm == 8) {
                    String str = StringUtils.signedNumberToLen(Integer.toHexString((int)((Double.valueOf(valueText.getText().toString()))*10)), 4);
                    str = str.substring(2, 4)+str.substring(0,2);
                    sb.replace(20, 24, str);
                } else if (alarm == 16) {
                    String str;
                    if (unit.equals("℉")) {
                        str = StringUtils.signedNumberToLen(Integer.toHexString((int)((Double.valueOf(String.format(Locale.ENGLISH, "%.1f", (Double.valueOf(valueText.getText().toString())-32)/1.8))*10))), 4);
                    } else {
                        str = StringUtils.signedNumberToLen(Integer.toHexString((int)((Double.valueOf(valueText.getText().toString()))*10)), 4);
                    }
                    str = str.substring(2, 4)+str.substring(0,2);
                    sb.replace(8, 12, str);
                } else if (alarm == 32) {
                    String str;
                    if (unit.equals("℉")) {
                        str = StringUtils.signedNumberToLen(Integer.toHexString((int)((Double.valueOf(String.format(Locale.ENGLISH, "%.1f", (Double.valueOf(valueText.getText().toString())-32)/1.8))*10))), 4);
                    } else {
                        str = StringUtils.signedNumberToLen(Integer.toHexString((int)((Double.valueOf(valueText.getText().toString()))*10)), 4);
                    }
                    str = str.substring(2, 4)+str.substring(0,2);
                    sb.replace(24, 28, str);
                } else if (alarm == 64) {
                    String str = StringUtils.signedNumberToLen(Integer.toHexString((int)((Double.valueOf(valueText.getText().toString()))*10)), 4);
                    str = str.substring(2, 4)+str.substring(0,2);
                    sb.replace(12, 16, str);
                } else if (alarm == 128) {
                    String str = StringUtils.signedNumberToLen(Integer.toHexString((int)((Double.valueOf(valueText.getText().toString()))*10)), 4);
                    str = str.substring(2, 4)+str.substring(0,2);
                    sb.replace(28, 32, str);
                }
                // Gate and water flags leave the block unchanged, but it is still sent under key
                // 101.
                HashMap<String, Object> map = new HashMap<>();
                map.put("101", StringUtils.intToHex(chNum, 2)+sb);
                // dps112 is sent under key "112" and dps113 under key "113". Key "101" carries the
                // channel byte followed by the edited 50-char block.
                map.put("112", dps112);
                map.put("113", dps113);
                // finish follows the send directly, and no result of the command is handled here.
                DeviceUtils.sendCommand(map, TuyaHomeSdk.newDeviceInstance(devId));
                finish();
                break;
        }
    }

    @Override
    public void onItemIHT20RClick(int position) {
        showLinkageIhtDialog(position);
    }

    /**
     * Tapping a switch channel that is already among the actions removes it. Otherwise, the switch
     * dialog chooses on or off.
     */
    @Override
    public void onItemWIFI36Click(int position) {
        LinkageActionBean bean = new LinkageActionBean();
        bean.setName(dataList.get(position).getName());
        bean.setChNum(dataList.get(position).getChNum());
        if (actionBeans.contains(bean)) {
            actionBeans.remove(bean);
            initAction();
        } else {
            showLinkageSwitchDialog(position);
        }
    }

    @Override
    public void onItemWaterClick(int position) {
        showLinkageSwitchDialog(position);
    }

    @Override
    public void onItemGateClick(int position) {
        showLinkageSwitchDialog(position);
    }

    /**
     * Tapping the action row returns to the action step, like the next button, but leaves the next
     * button's visibility alone.
     */
    @Override
    public void actionClick() {
        conditionBg.setBackgroundResource(R.drawable.bg_add_linkage_step_uncheck);
        actionAdapter.setCheck(true);
        actionAdapter.notifyDataSetChanged();
        isCondition = false;
        initDataList();
    }

    /**
     * Shows a dialog at 80% of screen width whose two radio buttons mean on/off for switches,
     * invasion for water (second button hidden) and open/close for gates. Confirm either sets the
     * trigger or replaces the channel's action, depending on the current step.
     */
    private void showLinkageSwitchDialog(int position) {
        Dialog dialog = new Dialog(this, R.style.NormalDialog);
        dialog.setContentView(View.inflate(this, R.layout.dialog_m1s_linkage_switch_settings, null));
        Window window = dialog.getWindow();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) (screenWidth * 0.8);
        dialog.getWindow().setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        dialog.show();

        RadioButton outBtn = dialog.findViewById(R.id.rb_linkage_on);
        RadioButton inBtn = dialog.findViewById(R.id.rb_linkage_off);
        if (dataList.get(position).getType() > 100) {
            outBtn.setText(getString(R.string.sous_vide_switch_on));
            inBtn.setText(getString(R.string.sous_vide_switch_off));
        } else if (dataList.get(position).getType() == 31) {
            outBtn.setText(getString(R.string.m1s_water_invasion));
            inBtn.setVisibility(View.GONE);
        } else if (dataList.get(position).getType() == 32) {
            outBtn.setText(getString(R.string.m1s_gate_open));
            inBtn.setText(getString(R.string.m1s_gate_close));
        }

        dialog.findViewById(R.id.tv_linkage_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_linkage_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // In the trigger step, water with the first button gives flag 1024, and gate gives
                // 512 for open or 8192 for close. A water channel with nothing checked leaves the
                // trigger unchanged.
                if (isCondition) {
                    if (outBtn.isChecked()) {
                        if (dataList.get(position).getType() == 31) {
                            initCondition(dataList.get(position), 1024, outBtn.getText().toString());
                        } else if (dataList.get(position).getType() == 32) {
                            initCondition(dataList.get(position), 512, outBtn.getText().toString());
                        }
                    } else {
                        if (dataList.get(position).getType() == 32) {
                            initCondition(dataList.get(position), 8192, inBtn.getText().toString());
                        }
                    }
                } else {
                    // In the action step, value is true only when the first (on) button is
                    // checked, so leaving both unchecked stores off.
                    LinkageActionBean bean = new LinkageActionBean();
                    bean.setName(dataList.get(position).getName());
                    bean.setChNum(dataList.get(position).getChNum());
                    bean.setValue(outBtn.isChecked());
                    // Removing and then adding replaces any earlier choice for the same channel
                    // and moves it to the end of the action row.
                    if (actionBeans.size() > 0) {
                        if (actionBeans.contains(bean)) {
                            actionBeans.remove(bean);
                        }
                    }
                    actionBeans.add(bean);
                    initAction();
                }
            }
        });
    }

    /**
     * Threshold dialog, prefilled with the channel's current thresholds. It lets exactly one
     * threshold be chosen and sets it as the trigger, using the typed value or, when the field
     * holds nothing usable, the current device value.
     */
    private void showLinkageIhtDialog(int position) {
        Dialog dialog = new Dialog(this, R.style.NormalDialog);
        dialog.setContentView(View.inflate(this, R.layout.dialog_m1s_linkage_iht_settings, null));
        Window window = dialog.getWindow();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) (screenWidth * 0.8);
        dialog.getWindow().setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        dialog.show();

        IbsM1sDeviceBean bean = dataList.get(position);
        EditText tempLowText = dialog.findViewById(R.id.et_linkage_temp_low);
        EditText tempHighText = dialog.findViewById(R.id.et_linkage_temp_high);
        EditText exTempLowText = dialog.findViewById(R.id.et_linkage_extemp_low);
        EditText exTempHighText = dialog.findViewById(R.id.et_linkage_extemp_high);
        EditText humLowText = dialog.findViewById(R.id.et_linkage_hum_low);
        EditText humHighText = dialog.findViewById(R.id.et_linkage_hum_high);
        EditText exHumLowText = dialog.findViewById(R.id.et_linkage_exhum_low);
        EditText exHumHighText = dialog.findViewById(R.id.et_linkage_exhum_high);

        RadioGroup tempGroup = dialog.findViewById(R.id.rg_linkage_temp);
        RadioGroup exTempGroup = dialog.findViewById(R.id.rg_linkage_extemp);
        RadioGroup humGroup = dialog.findViewById(R.id.rg_linkage_hum);
        RadioGroup exHumGroup = dialog.findViewById(R.id.rg_linkage_exhum);

        RadioButton tempLowBtn = dialog.findViewById(R.id.rb_linkage_temp_low);
        RadioButton tempHighBtn = dialog.findViewById(R.id.rb_linkage_temp_high);
        RadioButton exTempLowBtn = dialog.findViewById(R.id.rb_linkage_extemp_low);
        RadioButton exTempHighBtn = dialog.findViewById(R.id.rb_linkage_extemp_high);
        RadioButton humLowBtn = dialog.findViewById(R.id.rb_linkage_hum_low);
        RadioButton humHighBtn = dialog.findViewById(R.id.rb_linkage_hum_high);
        RadioButton exHumLowBtn = dialog.findViewById(R.id.rb_linkage_exhum_low);
        RadioButton exHumHighBtn = dialog.findViewById(R.id.rb_linkage_exhum_high);

        // Only one threshold across all groups can be selected at a time
        CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // clearCheck on the other groups fires this listener again with isChecked false,
                // which matches no action, so the clearing does not loop.
                switch (buttonView.getId()) {
                    case R.id.rb_linkage_temp_low:
                    case R.id.rb_linkage_temp_high:
                        if (isChecked) {
                            exTempGroup.clearCheck();
                            humGroup.clearCheck();
                            exHumGroup.clearCheck();
                        }
                        break;
                    case R.id.rb_linkage_extemp_low:
                    case R.id.rb_linkage_extemp_high:
                        if (isChecked) {
                            tempGroup.clearCheck();
                            humGroup.clearCheck();
                            exHumGroup.clearCheck();
                        }
                        break;
                    case R.id.rb_linkage_hum_low:
                    case R.id.rb_linkage_hum_high:
                        if (isChecked) {
                            tempGroup.clearCheck();
                            exTempGroup.clearCheck();
                            exHumGroup.clearCheck();
                        }
                        break;
                    case R.id.rb_linkage_exhum_low:
                    case R.id.rb_linkage_exhum_high:
                        if (isChecked) {
                            tempGroup.clearCheck();
                            exTempGroup.clearCheck();
                            humGroup.clearCheck();
                        }
                        break;
                }
            }
        };
        tempLowBtn.setOnCheckedChangeListener(listener);
        tempHighBtn.setOnCheckedChangeListener(listener);
        exTempLowBtn.setOnCheckedChangeListener(listener);
        exTempHighBtn.setOnCheckedChangeListener(listener);
        humLowBtn.setOnCheckedChangeListener(listener);
        humHighBtn.setOnCheckedChangeListener(listener);
        exHumLowBtn.setOnCheckedChangeListener(listener);
        exHumHighBtn.setOnCheckedChangeListener(listener);

        // Sections are set up in the order ex-humidity, humidity, ex-temperature, temperature, and
        // each checks its own low button, which clears the earlier ones through the listener. The
        // last present section therefore wins: temperature low whenever the channel has
        // temperature.
        if (!bean.isHaveExHum()) {
            dialog.findViewById(R.id.ll_linkage_iht_exhum).setVisibility(View.GONE);
        } else {
            exHumLowBtn.setChecked(true);
            // Values are signed 16-bit tenths, as in initLinkage. Humidity fields are never
            // unit-converted.
            exHumLowText.setText(String.format(Locale.ENGLISH, "%.1f", (double)Integer.valueOf(bean.getExLowHum()).shortValue()/10));
            exHumHighText.setText(String.format(Locale.ENGLISH, "%.1f", (double)Integer.valueOf(bean.getExHighHum()).shortValue()/10));
        }
        if (!bean.isHaveHum()) {
            dialog.findViewById(R.id.ll_linkage_iht_hum).setVisibility(View.GONE);
        } else {
            humLowBtn.setChecked(true);
            humLowText.setText(String.format(Locale.ENGLISH, "%.1f", (double)Integer.valueOf(bean.getLowHum()).shortValue()/10));
            humHighText.setText(String.format(Locale.ENGLISH, "%.1f", (double)Integer.valueOf(bean.getHighHum()).shortValue()/10));
        }
        if (!bean.isHaveExTemp()) {
            dialog.findViewById(R.id.ll_linkage_iht_extemp).setVisibility(View.GONE);
        } else {
            exTempLowBtn.setChecked(true);
            // Temperature fields follow the saved unit, so a ℉ user sees and types ℉.
            if (unit.equals("℉")) {
                exTempLowText.setText(String.format(Locale.ENGLISH, "%.1f", ((double) Integer.valueOf(bean.getExLowTemp()).shortValue() / 10 * 1.8 + 32)));
                exTempHighText.setText(String.format(Locale.ENGLISH, "%.1f", ((double) Integer.valueOf(bean.getExHighTemp()).shortValue() / 10 * 1.8 + 32)));
            } else {
                exTempLowText.setText(String.format(Locale.ENGLISH, "%.1f", (double)Integer.valueOf(bean.getExLowTemp()).shortValue()/10));
                exTempHighText.setText(String.format(Locale.ENGLISH, "%.1f", (double)Integer.valueOf(bean.getExHighTemp()).shortValue()/10));
            }
        }
        if (!bean.isHaveTemp()) {
            dialog.findViewById(R.id.ll_linkage_iht_temp).setVisibility(View.GONE);
        } else {
            tempLowBtn.setChecked(true);
            if (unit.equals("℉")) {
                tempLowText.setText(String.format(Locale.ENGLISH, "%.1f", ((double) Integer.valueOf(bean.getLowTemp()).shortValue() / 10 * 1.8 + 32)));
                tempHighText.setText(String.format(Locale.ENGLISH, "%.1f", ((double) Integer.valueOf(bean.getHighTemp()).shortValue() / 10 * 1.8 + 32)));
            } else {
                tempLowText.setText(String.format(Locale.ENGLISH, "%.1f", (double)Integer.valueOf(bean.getLowTemp()).shortValue()/10));
                tempHighText.setText(String.format(Locale.ENGLISH, "%.1f", (double)Integer.valueOf(bean.getHighTemp()).shortValue()/10));
            }
        }

        dialog.findViewById(R.id.tv_linkage_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_linkage_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flags by button: temperature low 2, high 1; ex-temperature low 32, high 16;
                // humidity low 8, high 4; ex-humidity low 128, high 64. If no button is checked,
                // the trigger is unchanged.
                dialog.dismiss();
                if (tempLowBtn.isChecked()) {
                    String str = tempLowText.getText().toString().trim();
                    // Blank, "." or "-" would fail when the complete handler parses valueText with
                    // Double.valueOf, so the device's current value is shown instead. Any other
                    // text is passed on as typed.
                    if (TextUtils.isEmpty(str) || str.equals(".") || str.equals("-")) {
                        if (unit.equals("℉")) {
                            initCondition(dataList.get(position), 2, String.format(Locale.ENGLISH, "%.1f", ((double) Integer.valueOf(bean.getLowTemp()).shortValue() / 10 * 1.8 + 32)));
                        } else {
                            initCondition(dataList.get(position), 2, String.format(Locale.ENGLISH, "%.1f", (double)Integer.valueOf(bean.getLowTemp()).shortValue()/10));
                        }
                    } else {
                        initCondition(dataList.get(position), 2, tempLowText.getText().toString());
                    }
                } else if (tempHighBtn.isChecked()) {
                    String str = tempHighText.getText().toString().trim();
                    if (TextUtils.isEmpty(str) || str.equals(".") || str.equals("-")) {
                        if (unit.equals("℉")) {
                            initCondition(dataList.get(position), 1, String.format(Locale.ENGLISH, "%.1f", ((double) Integer.valueOf(bean.getHighTemp()).shortValue() / 10 * 1.8 + 32)));
                        } else {
                            initCondition(dataList.get(position), 1, String.format(Locale.ENGLISH, "%.1f", (double)Integer.valueOf(bean.getHighTemp()).shortValue()/10));
                        }
                    } else {
                        initCondition(dataList.get(position), 1, tempHighText.getText().toString());
                    }
                } else if (exTempLowBtn.isChecked()) {
                    String str = exTempLowText.getText().toString().trim();
                    if (TextUtils.isEmpty(str) || str.equals(".") || str.equals("-")) {
                        if (unit.equals("℉")) {
                            initCondition(dataList.get(position), 32, String.format(Locale.ENGLISH, "%.1f", ((double) Integer.valueOf(bean.getExLowTemp()).shortValue() / 10 * 1.8 + 32)));
                        } else {
                            initCondition(dataList.get(position), 32, String.format(Locale.ENGLISH, "%.1f", (double)Integer.valueOf(bean.getExLowTemp()).shortValue()/10));
                        }
                    } else {
                        initCondition(dataList.get(position), 32, exTempLowText.getText().toString());
                    }
                } else if (exTempHighBtn.isChecked()) {
                    String str = exTempHighText.getText().toString().trim();
                    if (TextUtils.isEmpty(str) || str.equals(".") || str.equals("-")) {
                        if (unit.equals("℉")) {
                            initCondition(dataList.get(position), 16, String.format(Locale.ENGLISH, "%.1f", ((double) Integer.valueOf(bean.getExHighTemp()).shortValue() / 10 * 1.8 + 32)));
                        } else {
                            initCondition(dataList.get(position), 16, String.format(Locale.ENGLISH, "%.1f", (double)Integer.valueOf(bean.getExHighTemp()).shortValue()/10));
                        }
                    } else {
                        initCondition(dataList.get(position), 16, exTempHighText.getText().toString());
                    }
                } else if (humLowBtn.isChecked()) {
                    String str = humLowText.getText().toString().trim();
                    if (TextUtils.isEmpty(str) || str.equals(".") || str.equals("-")) {
                        // Humidity fallbacks use the raw tenths directly, with no unit conversion.
                        initCondition(dataList.get(position), 8, String.format(Locale.ENGLISH, "%.1f", (double)Integer.valueOf(bean.getLowHum()).shortValue()/10));
                    } else {
                        initCondition(dataList.get(position), 8, humLowText.getText().toString());
                    }
                } else if (humHighBtn.isChecked()) {
                    String str = humHighText.getText().toString().trim();
                    if (TextUtils.isEmpty(str) || str.equals(".") || str.equals("-")) {
                        initCondition(dataList.get(position), 4, String.format(Locale.ENGLISH, "%.1f", (double)Integer.valueOf(bean.getHighHum()).shortValue()/10));
                    } else {
                        initCondition(dataList.get(position), 4, humHighText.getText().toString());
                    }
                } else if (exHumLowBtn.isChecked()) {
                    String str = exHumLowText.getText().toString().trim();
                    if (TextUtils.isEmpty(str) || str.equals(".") || str.equals("-")) {
                        initCondition(dataList.get(position), 128, String.format(Locale.ENGLISH, "%.1f", (double)Integer.valueOf(bean.getExLowHum()).shortValue()/10));
                    } else {
                        initCondition(dataList.get(position), 128, exHumLowText.getText().toString());
                    }
                } else if (exHumHighBtn.isChecked()) {
                    String str = exHumHighText.getText().toString().trim();
                    if (TextUtils.isEmpty(str) || str.equals(".") || str.equals("-")) {
                        initCondition(dataList.get(position), 64, String.format(Locale.ENGLISH, "%.1f", (double)Integer.valueOf(bean.getExHighHum()).shortValue()/10));
                    } else {
                        initCondition(dataList.get(position), 64, exHumHighText.getText().toString());
                    }
                }
            }
        });
    }
}
