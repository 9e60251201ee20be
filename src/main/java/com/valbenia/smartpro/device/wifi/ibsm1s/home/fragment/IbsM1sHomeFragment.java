/*
 * Shows the sub-devices of one gateway device as a two-column grid, and lets the user filter,
 * search, open and delete them. onCreateView reads the device id from the arguments, initView
 * builds the views, adapter and listeners, and initData gets the device bean from TuyaHomeSdk.
 * IbsM1sModel parses that bean into allList, which is copied into dataList for the adapter to
 * show. Tab clicks, search text and onDpUpdate all rebuild dataList from allList through
 * initDataList, keeping the current tab or search. Item callbacks open detail activities for the
 * bean at the clicked position of dataList, while switch and delete actions send dp commands
 * through mIDev.
 */
package com.valbenia.smartpro.device.wifi.ibsm1s.home.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.utils.DeviceUtils;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.device.wifi.common.activity.DeviceMoreActivity;
import com.valbenia.smartpro.device.wifi.ibsm1s.bean.IbsM1sDeviceBean;
import com.valbenia.smartpro.device.wifi.ibsm1s.home.activity.IbsM1sAlertDialog;
import com.valbenia.smartpro.device.wifi.ibsm1s.home.adapter.M1sHomeAdapter;
import com.valbenia.smartpro.device.wifi.ibsm1s.iht20r.activity.Iht20rSettingsActivity;
import com.valbenia.smartpro.device.wifi.ibsm1s.iht20r.activity.Iht20rTrendChartActivity;
import com.valbenia.smartpro.device.wifi.ibsm1s.model.IbsM1sModel;
import com.valbenia.smartpro.device.wifi.ibsm1s.security.activity.GateDeviceActivity;
import com.valbenia.smartpro.device.wifi.ibsm1s.security.activity.WaterDeviceActivity;
import com.valbenia.smartpro.device.wifi.ibsm1s.utils.IbsM1sUtils;
import com.valbenia.smartpro.device.wifi.ibsm1s.wifi36.activity.WifiSocketDeviceActivity;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IbsM1sHomeFragment extends Fragment implements View.OnClickListener, M1sHomeAdapter.M1sHomeClickListener {

    private LinearLayout head1;
    private RelativeLayout head2;
    private ImageView iv_back;
    private EditText et_search;
    private CheckBox cb_unit;
    private ImageView iv_deleteDevice;
    private ImageView iv_more;
    private ImageView iv_cancel;
    private ImageView iv_trash_can;
    private RecyclerView recyclerView;
    private ITuyaDevice mIDev;
    /**
     * Holds only the entries shown right now. This instance is the one passed to the adapter, so
     * it is cleared and refilled in place, never reassigned, and adapter positions index into it.
     */
    private List<IbsM1sDeviceBean> dataList = new ArrayList<>();
    /**
     * Holds every sub-device parsed from the device bean. initData and onDpUpdate rebuild it, and
     * it is the source for each tab and for checkAlert.
     */
    private List<IbsM1sDeviceBean> allList = new ArrayList<>();
    private TextView type_all,type_control,type_recordSensor,type_securityAlarm;
    private HorizontalScrollView device_type_tab;
    /**
     * Holds the selected tab, or TYPE_SEARCH_DEVICE while a search is active; in that case
     * initDataList re-runs the text filter instead of applying a type range.
     */
    private int tabType ;//设备栏，0--全部,1--控制设备,2--记录传感设备,3--安防告警设备
    private static final int TYPE_ALL = 0;
    private static final int TYPE_CONTROL = 1;
    private static final int TYPE_RECORDING_SENSOR = 2;
    private static final int TYPE_SECURITY_ALARM = 3;
    /**
     * Not a tab; it marks that dataList holds search results.
     */
    private static final int TYPE_SEARCH_DEVICE = 4;

    private M1sHomeAdapter adapter;
    private DeviceBean deviceBean;
    private String devId;
    private long homeId;
    /**
     * Assigned in initData. The unit checkbox listener writes through it, so it must be set before
     * the checkbox is first toggled.
     */
    private SharedPreferences sharedPreferences;
    private boolean isOnline;
    /**
     * Turns the device bean into the sub-device list and builds the payload for deleting channels.
     */
    private IbsM1sModel model;
    private String TAG = "IbsM1sHomeFragment";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_ibs_m1s_home,container,false);
        model=new IbsM1sModel(getActivity());
        Bundle arguments = getArguments();
        if(arguments!=null){
            devId=arguments.getString("devId");
            homeId = arguments.getLong("homeId");
            isOnline = arguments.getBoolean("isOnline");
        }
        // initView must run before initData, because it creates the adapter that initData notifies
        // and the checkbox listener that initData's setChecked call triggers.
        initView(inflate);
        initData();
        return inflate;
    }

    private void initView(View view) {
        head1= view.findViewById(R.id.m1s_home_head1);
        head2=view.findViewById(R.id.m1s_home_head2);
        iv_back=view.findViewById(R.id.m1s_home_iv_back);
        et_search=view.findViewById(R.id.m1s_home_et_search);
        cb_unit=view.findViewById(R.id.m1s_home_cb_unit);
        iv_deleteDevice=view.findViewById(R.id.m1s_home_iv_deleteDevice);
        iv_more=view.findViewById(R.id.m1s_home_iv_more);
        iv_cancel=view.findViewById(R.id.m1s_home_iv_cancel);
        iv_trash_can=view.findViewById(R.id.m1s_home_iv_trash);
        recyclerView=view.findViewById(R.id.m1s_home_recycler);
        type_all=view.findViewById(R.id.m1s_device_type_all);
        type_control=view.findViewById(R.id.m1s_device_type_control);
        type_recordSensor=view.findViewById(R.id.m1s_device_type_rs);
        type_securityAlarm=view.findViewById(R.id.m1s_device_type_sa);
        device_type_tab=view.findViewById(R.id.m1s_home_device_type_tab);

        iv_back.setOnClickListener(this);
        iv_deleteDevice.setOnClickListener(this);
        iv_more.setOnClickListener(this);
        iv_cancel.setOnClickListener(this);
        iv_trash_can.setOnClickListener(this);
        type_all.setOnClickListener(this);
        type_control.setOnClickListener(this);
        type_recordSensor.setOnClickListener(this);
        type_securityAlarm.setOnClickListener(this);

        adapter = new M1sHomeAdapter(getActivity(),devId,dataList,this);
        // Two columns. Entries with a type above 30 take one column each, so two of them share a
        // row; all other entries fill the whole row. For example, types 45 and 60 sit side by
        // side, while type 10 stands alone.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Guards the position lookup when the list is empty, returning full width.
                if(dataList.size()==0){
                    return 2;
                }
//                type大于30的设备占半行
                if (dataList.get(position).getType()>30){
                    return 1;
                }else {
                    return 2;
                }
            }
        });
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);

//        华氏度<->摄氏度
        cb_unit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the unit per device under devId + "unit". commit writes synchronously, so
                // the value is saved before the list is redrawn.
                SharedPreferences.Editor edit = sharedPreferences.edit();
                if(isChecked){
                    edit.putString(devId+"unit","℉");
                }else {
                    edit.putString(devId+"unit","℃");
                }
                edit.commit();
                adapter.notifyDataSetChanged();
            }
        });
//        文本更改，联动匹配相关文本数据输出
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // performClick selects the All tab, which sets tabType to TYPE_ALL and refills
                // dataList from allList. The filter below therefore starts from every device, not
                // from the previous tab's subset.
                type_all.performClick();//回到全选栏目下匹配输出结果
                adapter.getFilter().filter(et_search.getText().toString().trim());
                // Must come after performClick, since that click has just overwritten tabType.
                // Later dp updates then re-apply the search instead of the All range.
                tabType=TYPE_SEARCH_DEVICE;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same three steps as beforeTextChanged, here run once the edit has been applied
                // to the text.
                type_all.performClick();//回到全选栏目下匹配输出结果
                adapter.getFilter().filter(et_search.getText().toString().trim());
                tabType=TYPE_SEARCH_DEVICE;
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private void initData() {
        // Same preferences file, named after the package, that checkAlert and the unit listener
        // use.
        sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);//获取当前设备的信息
        // Restores the saved unit. setChecked(true) fires the listener, which writes the same
        // value back and redraws the list.
        if ((sharedPreferences.getString(devId+"unit","℃")).equals("℉")){
            cb_unit.setChecked(true);
        }
        // When the SDK has no bean for devId, both lists stay empty.
        if(deviceBean !=null ){
            dataList.clear();
            allList.clear();
            allList.addAll(model.DeviceParseData(deviceBean));
            dataList.addAll(allList);
            adapter.notifyDataSetChanged();
        }

        // The switch and delete actions send their commands through this instance.
        mIDev = TuyaHomeSdk.newDeviceInstance(devId);
        // Called after allList is filled, which checkAlert requires.
        checkAlert();


    }

    /**
     * Scans allList, so it must run after initData has filled allList. It does nothing when the
     * device bean or its dps is null, or when dp 110 or 125 is missing.
     */
    private void checkAlert() {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        // Alarm masks last seen for this device; both default to 0.
        int ch_alarm1 = sharedPreferences.getInt(devId + "ch_alarm1", 0);
        int ch_alarm2 = sharedPreferences.getInt(devId + "ch_alarm2", 0);
        List<IbsM1sDeviceBean> alertBean = new ArrayList<>();
        if (deviceBean!=null&&deviceBean.getDps()!=null
                &&deviceBean.getDps().get("110")!=null&&deviceBean.getDps().get("125")!=null){
            // Each dp value is turned into text and parsed, so a value whose text is not an
            // integer throws NumberFormatException.
            int dps110 = Integer.valueOf(""+(deviceBean.getDps().get("110"))).intValue();
            int dps125 = Integer.valueOf(""+(deviceBean.getDps().get("125"))).intValue();
            // The dialog appears only when either mask differs from the stored one. The new masks
            // are saved first, so reopening with the same masks shows nothing.
            if (ch_alarm1!=dps110||ch_alarm2!=dps125){
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putInt(devId + "ch_alarm1", dps110);
                edit.putInt(devId + "ch_alarm2", dps125);
                edit.commit();
                for (int i = 0; i < allList.size(); i++) {
                    // Channels 1 to 30 read bit chNum-1 of dp 110, and higher channels read bit
                    // chNum-31 of dp 125. For example, chNum 3 with dps110 = 5 (binary 101) gives
                    // 5 >> 2 = 1, which is odd, so the channel is flagged. Likewise, chNum 33 with
                    // dps125 = 4 gives 4 >> 2 = 1, so it is flagged too.
                    if (allList.get(i).getChNum() <= 30) {
                        if ((dps110 >> (allList.get(i).getChNum() - 1)) % 2 != 0) {
                            if (allList.get(i).getAlarm_bit() != 0) {
                                // For types above 100, only an alarm_bit that contains every bit
                                // of IbsM1sUtils.lost_alm counts. For lower types, any nonzero
                                // alarm_bit counts.
                                if (allList.get(i).getType() > 100) {
                                    if ((allList.get(i).getAlarm_bit() & IbsM1sUtils.lost_alm) == IbsM1sUtils.lost_alm) {
                                        alertBean.add(allList.get(i));
                                    }
                                } else {
                                    alertBean.add(allList.get(i));
                                }
                            }
                        }
                    } else {
                        if ((dps125 >> (allList.get(i).getChNum() - 31)) % 2 != 0) {
                            if (allList.get(i).getAlarm_bit() != 0) {
                                if (allList.get(i).getType() > 100) {
                                    if ((allList.get(i).getAlarm_bit() & IbsM1sUtils.lost_alm) == IbsM1sUtils.lost_alm) {
                                        alertBean.add(allList.get(i));
                                    }
                                } else {
                                    alertBean.add(allList.get(i));
                                }
                            }
                        }
                    }
                }

                // One dialog lists all the flagged channels together.
                if (alertBean.size()>0) {
                    IbsM1sAlertDialog dialog = new IbsM1sAlertDialog(getActivity(), R.style.NormalDialog, alertBean);
                    dialog.show();

                }
            }
        }
    }

    /**
     * 初始化数据，根据标签分类，输出对应标签内容
     */
    private void initDataList() {

       // While a search is active, the tab type ranges are skipped and the adapter's filter is
       // re-run with the current text.
       if (tabType==TYPE_SEARCH_DEVICE){   //如果是在操作搜索的结果
           adapter.getFilter().filter(et_search.getText().toString().trim());
       }else {
           dataList.clear();
           // The bounds are exclusive. All is 0 < type; control is type > 100; recording sensor is
           // 0 < type < 30; security alarm is 30 < type < 100. For example, type 45 shows under
           // All and security alarm. Types 30 and 100 fall in no category tab, and type 0 does not
           // even show under All.
           int min = 30;
           int max = Integer.MAX_VALUE;
           if(tabType ==TYPE_CONTROL){
               min = 100;
           }else if (tabType == TYPE_RECORDING_SENSOR){
               min = 0;max = 30;
           }else if (tabType == TYPE_SECURITY_ALARM){
               max = 100;
           }else {
               min = 0;
           }
           for (int i = 0; i < allList.size(); i++) {
               IbsM1sDeviceBean bean = allList.get(i);
               if(bean.getType()>min&&bean.getType()<max){
                   dataList.add(bean);
               }
           }
           adapter.notifyDataSetChanged();
       }
    }

    @Override
    public void onClick(View v) {
        // The four tab cases differ only in which label gets black 25dip text while the other
        // three get gray 20dip. Each then sets tabType and rebuilds dataList.
        switch (v.getId()){
            case R.id.m1s_device_type_all:
                type_all.setTextColor(getResources().getColor(R.color.normalBlack));
                type_all.setTextSize(TypedValue.COMPLEX_UNIT_DIP,25);
                type_control.setTextColor(getResources().getColor(R.color.veryGrayText));
                type_control.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
                type_recordSensor.setTextColor(getResources().getColor(R.color.veryGrayText));
                type_recordSensor.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
                type_securityAlarm.setTextColor(getResources().getColor(R.color.veryGrayText));
                type_securityAlarm.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
                tabType = TYPE_ALL;
                initDataList();
                break;
            case R.id.m1s_device_type_control:
                type_control.setTextColor(getResources().getColor(R.color.normalBlack));
                type_control.setTextSize(TypedValue.COMPLEX_UNIT_DIP,25);
                type_all.setTextColor(getResources().getColor(R.color.veryGrayText));
                type_all.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
                type_recordSensor.setTextColor(getResources().getColor(R.color.veryGrayText));
                type_recordSensor.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
                type_securityAlarm.setTextColor(getResources().getColor(R.color.veryGrayText));
                type_securityAlarm.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
                tabType = TYPE_CONTROL;
                initDataList();

                break;
            case R.id.m1s_device_type_rs:
                type_recordSensor.setTextColor(getResources().getColor(R.color.normalBlack));
                type_recordSensor.setTextSize(TypedValue.COMPLEX_UNIT_DIP,25);
                type_all.setTextColor(getResources().getColor(R.color.veryGrayText));
                type_all.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
                type_control.setTextColor(getResources().getColor(R.color.veryGrayText));
                type_control.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
                type_securityAlarm.setTextColor(getResources().getColor(R.color.veryGrayText));
                type_securityAlarm.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
                tabType = TYPE_RECORDING_SENSOR;
                initDataList();
                break;
            case R.id.m1s_device_type_sa:
                type_securityAlarm.setTextColor(getResources().getColor(R.color.normalBlack));
                type_securityAlarm.setTextSize(TypedValue.COMPLEX_UNIT_DIP,25);
                type_all.setTextColor(getResources().getColor(R.color.veryGrayText));
                type_all.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
                type_control.setTextColor(getResources().getColor(R.color.veryGrayText));
                type_control.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
                type_recordSensor.setTextColor(getResources().getColor(R.color.veryGrayText));
                type_recordSensor.setTextSize(TypedValue.COMPLEX_UNIT_DIP,20);
                tabType = TYPE_SECURITY_ALARM;
                initDataList();
                break;

            case R.id.m1s_home_iv_back:
                // Finishes the hosting activity.
                getActivity().finish();
                break;
            case R.id.m1s_home_iv_deleteDevice:
                // Enters delete mode: the title bar is swapped for the one holding cancel and
                // trash, the tabs are hidden, and the adapter shows checkboxes.
                head1.setVisibility(View.GONE);
                device_type_tab.setVisibility(View.GONE);
                head2.setVisibility(View.VISIBLE);
                adapter.changeCheckBoxShow(true);
                break;
            case R.id.m1s_home_iv_more:
                // Opens the shared more-options screen with this home and device id.
                Intent intent = new Intent(getActivity(), DeviceMoreActivity.class);
                intent.putExtra("homeId",homeId);
                intent.putExtra("devId",devId);
                startActivity(intent);
                break;
            case R.id.m1s_home_iv_cancel:
                // Leaves delete mode without sending anything.
                head1.setVisibility(View.VISIBLE);
                device_type_tab.setVisibility(View.VISIBLE);
                head2.setVisibility(View.GONE);
                adapter.changeCheckBoxShow(false);
                break;
            case R.id.m1s_home_iv_trash:
                // Map keys are read as positions 0 to size-1 of dataList, so the map must hold one
                // Boolean per position in the same order. A missing key would unbox null and throw
                // NullPointerException.
                Map<Integer, Boolean> maps = adapter.getMaps();
                int count = 0;
                List<Integer> chNum = new ArrayList<Integer>();
                for (int i = 0; i < maps.size(); i++) {
                    if (maps.get(i)) {
                        chNum.add(dataList.get(i).getChNum());
                        count++;
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                // With nothing checked, only a notice is shown and delete mode stays on.
                if (count != 0) {
                    builder.setMessage(R.string.m1s_delete_device);
                    builder.setPositiveButton(R.string.normal_confirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                                // Sends the deletion payload on dp 103, then leaves delete mode.
                                // allList is not changed here, so the grid only drops the devices
                                // once onDpUpdate reparses the bean.
                                DeviceUtils.sendCommand("103", model.deleteDevice(deviceBean,chNum), mIDev);

                            head1.setVisibility(View.VISIBLE);
                            device_type_tab.setVisibility(View.VISIBLE);
                            head2.setVisibility(View.GONE);
                            adapter.changeCheckBoxShow(false);
                            adapter.notifyDataSetChanged();

                        }
                    });
                    builder.setNegativeButton(R.string.normal_cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                } else {
                    builder.setMessage(R.string.m1s_delete_device_empty);
                    builder.setPositiveButton(R.string.normal_confirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
                AlertDialog alertDialog = builder.create();
                // Neither back nor a touch outside closes the dialog; the user must pick a button.
                alertDialog.setCancelable(false);
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.show();
                break;
        }
    }

    @Override
    public void onItemIHT20RTrendClick(int position) {
        // position indexes dataList, the filtered list the adapter shows, not allList. The bean
        // goes under "ibsM1sDeviceBean" here, unlike the "deviceBean" key used by the settings,
        // water and gate callbacks.
        Intent intent = new Intent(getActivity(), Iht20rTrendChartActivity.class);
        intent.putExtra("devId",devId);
        intent.putExtra("ibsM1sDeviceBean",dataList.get(position));
        startActivity(intent);
        Log.i(TAG, "onItemIHT20RTrendClick: 20RTrend"+position);
    }

    @Override
    public void onItemIHT20RSettingClick(int position) {
        Intent intent = new Intent(getActivity(), Iht20rSettingsActivity.class);
        intent.putExtra("devId", devId);
        intent.putExtra("deviceBean", dataList.get(position));
        startActivity(intent);
        Log.i(TAG, "onItemIHT20RSettingClick: 20RSetting"+position);
    }

    //插座类型
    @Override
    public void onItemWIFI36Click(int position) {
        // Passes the channel, name and plug state as separate extras rather than the whole bean.
        Intent intent = new Intent(getActivity(), WifiSocketDeviceActivity.class);
        intent.putExtra("devId", devId);
        intent.putExtra("chNum", dataList.get(position).getChNum());
        intent.putExtra("devName", dataList.get(position).getName());
        intent.putExtra("plugSwitch",dataList.get(position).getPlugSwitch());
        startActivity(intent);
        Log.i(TAG, "onItemWIFI36Click: WIFI36"+position);
    }

    @Override
    public void onItemWIFI36Switch(boolean checked, int chNum) {
        // A chNum of 0 sends nothing.
        if(chNum!=0){
            // The payload is the channel text from StringUtils.intToHex(chNum, 2), then "01" for
            // on or "00" for off, then zeros. For example, switching chNum 5 on sends that channel
            // text followed by "01" and the zeros, on dp 101.
            StringBuilder sb = new StringBuilder(StringUtils.intToHex(chNum, 2));// 插座通道
            if(checked){ // 开启：data部分第一位是01
                sb.append("01000000000000000000000000000000000000000000000000");
            }else{
                sb.append("00000000000000000000000000000000000000000000000000");
            }
            DeviceUtils.sendCommand("101", sb.toString(), mIDev);
        }
    }




    @Override
    public void onItemWaterClick(int position) {
        Log.i(TAG, "onItemWaterClick: water "+position);
        // Opens the water device screen for the bean at this dataList position.
        Intent intent = new Intent(getActivity(), WaterDeviceActivity.class);
        intent.putExtra("devId",devId);
        intent.putExtra("deviceBean",dataList.get(position));
        startActivity(intent);
    }

    @Override
    public void onItemGateClick(int position) {
        Log.i(TAG, "onItemGateClick: Gate"+position);
        // Opens the gate device screen for the bean at this dataList position.
        Intent intent = new Intent(getActivity(), GateDeviceActivity.class);
        intent.putExtra("devId",devId);
        intent.putExtra("deviceBean",dataList.get(position));
        startActivity(intent);
    }

    public void onDpUpdate(String devId,String data){
        // Called from outside this class when dps change; updates for any other device id are
        // ignored. It only refreshes the lists and does not re-run checkAlert.
        if(this.devId.equals(devId)){
            // Re-reads the cached bean and keeps the current tab or search when rebuilding
            // dataList. A null bean leaves both lists as they were.
            deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
            if(deviceBean!=null){
                allList.clear();
                allList.addAll(model.DeviceParseData(deviceBean));
                initDataList();
            }
        }
    }
}
