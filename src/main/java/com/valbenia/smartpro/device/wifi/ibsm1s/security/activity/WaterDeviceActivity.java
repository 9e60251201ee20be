/*
 * Shows one water-detector channel of a hub device: its alarm state, name and battery level from
 * the bean passed in the intent, plus its latest alarm history rows. On creation it registers
 * itself as the Tuya device listener and sends a history request on data point 115. onDpUpdate
 * then appends chunks arriving on data point 124 to alarmHistory until data point 116 reports a
 * value starting with "ff888888". That posts GET_HISTORY_DONE, and parseHistory turns the
 * collected hex text into SecurityAlarmBean entries for the adapter. Renaming rewrites this
 * channel's 50-character slot inside a data point shared by ten channels, and onDestroy sends the
 * stop command on 115 before releasing the device.
 */
package com.valbenia.smartpro.device.wifi.ibsm1s.security.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.DeviceUtils;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.base.widget.LoadingDialog;
import com.valbenia.smartpro.device.wifi.ibsm1s.bean.IbsM1sDeviceBean;
import com.valbenia.smartpro.device.wifi.ibsm1s.bean.SecurityAlarmBean;
import com.valbenia.smartpro.device.wifi.ibsm1s.utils.IbsM1sUtils;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;

public class WaterDeviceActivity extends BaseActivity implements View.OnClickListener, IDevListener {

    private RelativeLayout head1, head2;
    private ImageView iv_back, iv_more;
    private TextView tv_cancel, tv_ok;

    private RelativeLayout iv_battery;
    private LinearLayout power_white;
    private ImageView iv_nameEdit;
    private TextView tv_deviceName, tv_deviceStatus;
    private EditText et_editName;
    private ImageView iv_history;
    private RelativeLayout device_status_background;

    private ListView lv_historyRecord;
    private WaterDeviceAdapter adapter;
    /**
     * Filled by parseHistory and cleared only in onActivityResult; the adapter reads it directly,
     * and the whole list is passed to the history screen.
     */
    private ArrayList<SecurityAlarmBean> beans = new ArrayList<>();

    private ITuyaDevice mDevice;
    private String devId;
    private IbsM1sDeviceBean ibsM1sDeviceBean;
    private LoadingDialog loadingDialog;
    /**
     * True from requestHistory until GET_HISTORY_DONE is handled; while false, onDpUpdate ignores
     * data points 116 and 124.
     */
    private boolean isGetHistory;
    /**
     * Concatenated hex text of history records, 32 characters per record, consumed by
     * parseHistory.
     */
    private String alarmHistory = "";
    private final static int GET_HISTORY_DONE = 3;

    /**
     * A Handler built with no Looper binds to the thread that creates the activity, so
     * parseHistory and notifyDataSetChanged run on that looper whatever thread delivers
     * onDpUpdate.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case GET_HISTORY_DONE:
                    isGetHistory = false;
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    parseHistory();
                    break;

            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_water_device);
        // Created before initData because requestHistory shows it immediately.
        loadingDialog = new LoadingDialog(this);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stopGetHistory sends through mDevice, so it must run before mDevice.onDestroy; removing
        // handler messages afterwards drops a pending GET_HISTORY_DONE so parsing cannot touch the
        // list after teardown.
        stopGetHistory();
        if (mDevice != null) {
            mDevice.unRegisterDevListener();
            mDevice.onDestroy();
        }
        handler.removeCallbacksAndMessages(null);
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void initView() {
        head1 = findViewById(R.id.water_head1);
        head2 = findViewById(R.id.water_head2);
        iv_back = findViewById(R.id.water_back);
        iv_more = findViewById(R.id.water_more);
        tv_cancel = findViewById(R.id.water_cancel);
        tv_ok = findViewById(R.id.water_ok);
        device_status_background = findViewById(R.id.rl_water_detector_background);

        iv_battery = findViewById(R.id.water_power);
        power_white = findViewById(R.id.ll_battery_white);
        iv_nameEdit = findViewById(R.id.water_nameEdit);
        tv_deviceName = findViewById(R.id.water_deviceName);
        tv_deviceStatus = findViewById(R.id.water_status);
        et_editName = findViewById(R.id.water_editText);
        lv_historyRecord = findViewById(R.id.water_record_list);
        iv_history = findViewById(R.id.water_iv_record);

        adapter = new WaterDeviceAdapter(this);
        lv_historyRecord.setAdapter(adapter);

        iv_back.setOnClickListener(this);
        iv_more.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
        iv_nameEdit.setOnClickListener(this);
        iv_history.setOnClickListener(this);
    }

    private void initData() {
        // Both extras are required: setData and requestHistory dereference ibsM1sDeviceBean
        // without a null check.
        devId = getIntent().getStringExtra("devId");
        ibsM1sDeviceBean = (IbsM1sDeviceBean) getIntent().getSerializableExtra("deviceBean");
        mDevice = TuyaHomeSdk.newDeviceInstance(devId);
        if (mDevice != null) {
            mDevice.registerDevListener(this);
        }
        setData();
        requestHistory();
    }

    private void setData() {
        // The branch picks both the background drawable and the status text from isRelieve.
        if (ibsM1sDeviceBean.isRelieve()) {
            device_status_background.setBackground(getResources().getDrawable(R.mipmap.bg_water_invation));//根据状态更换背景图
            tv_deviceStatus.setText(R.string.m1s_water_invasion);
        } else {
            device_status_background.setBackground(getResources().getDrawable(R.mipmap.bg_water_relieve));//根据状态更换背景图
            tv_deviceStatus.setText(R.string.m1s_water_relieve);
        }
        tv_deviceName.setText(ibsM1sDeviceBean.getName());

        // the white bar covers the empty part of the battery icon
        double scale = 100 - ibsM1sDeviceBean.getPower();
        // Each percent of missing charge is 0.22 dp of white bar; power 60 gives scale 40, 8.8 dp,
        // which at density 2 is 18 px, and power 100 gives a zero-width bar.
        int w = dpToPx(scale * 0.22);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(w, ViewGroup.LayoutParams.MATCH_PARENT);
        rlp.leftMargin = dpToPx(2);
        rlp.rightMargin = dpToPx(3);
        rlp.topMargin = dpToPx(2);
        rlp.bottomMargin = dpToPx(2);
        // Anchored to the right edge so the bar grows leftward as power drops.
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        power_white.setLayoutParams(rlp);
    }


    private void requestHistory() {
        loadingDialog.show();
        isGetHistory = true;
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
        // Adding 24 hours makes the date part tomorrow's date in yyMMdd form, in the device's
        // default time zone.
        String day = sdf.format(System.currentTimeMillis() + 24 * 3600 * 1000);
        // Command body is the channel number through StringUtils.intToHex2 with width 2, a fixed
        // middle section, then the six-digit date.
        String dps = StringUtils.intToHex2(ibsM1sDeviceBean.getChNum(), 2) + "0800010000000000" + day;
        DeviceUtils.sendCommand("115", dps, mDevice);
    }
    //退出查询历史记录
    private void stopGetHistory() {
        // Same channel prefix as requestHistory with a different fixed tail, sent on the same data
        // point 115.
        String dps = StringUtils.intToHex2(ibsM1sDeviceBean.getChNum(), 2) + "f000000000";
        DeviceUtils.sendCommand("115", dps, mDevice);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.water_back:
                finish();
                break;
            case R.id.water_more:
                Intent settingsIntent = new Intent(this, AlarmSettingsActivity.class);
                settingsIntent.putExtra("devId", devId);
                settingsIntent.putExtra("ibsM1sDeviceBean", ibsM1sDeviceBean);
                startActivity(settingsIntent);
                break;
            case R.id.water_cancel:
                // Leaves edit mode and discards the typed text without sending anything.
                head1.setVisibility(View.VISIBLE);
                iv_battery.setVisibility(View.VISIBLE);
                tv_deviceName.setVisibility(View.VISIBLE);
                iv_nameEdit.setVisibility(View.VISIBLE);
                et_editName.setText("");
                et_editName.setVisibility(View.GONE);
                head2.setVisibility(View.GONE);
                break;
            case R.id.water_ok:
                // An empty name sends nothing, but the code below still returns the screen to
                // display mode.
                if (!TextUtils.isEmpty(et_editName.getText().toString())) {
                    DeviceBean deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
                    // Ten channels share one name data point starting at 118; for chNum 13, (13 -
                    // 1) / 10 = 1 selects data point 119. A missing value becomes the
                    // four-character text "null" through string concatenation.
                    String backStr = "" + deviceBean.getDps().get("" + (118 + (ibsM1sDeviceBean.getChNum() - 1) / 10));
                    // Any value not exactly 500 characters is replaced by the fixed 500-character
                    // default, so the slot offsets below stay within the string.
                    if (backStr.length() != 500) {
                        backStr = "00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";
                    }
                    String encodeName = StringUtils.encode(et_editName.getText().toString());
                    // StringUtils.strToLen with 50 matches the width of one slot, so the replace
                    // below keeps the total length at 500.
                    encodeName = StringUtils.strToLen(encodeName, 50);
                    StringBuilder stringBuilder = new StringBuilder(backStr);
                    // For chNum 13, (12 % 10) * 50 = 100, so characters 100 to 149 are replaced.
                    stringBuilder.replace(((ibsM1sDeviceBean.getChNum() - 1) % 10) * 50,
                            ((ibsM1sDeviceBean.getChNum() - 1) % 10 + 1) * 50, encodeName);
                    // The full 500-character string is sent, so the other nine channels' names on
                    // the same data point are resent unchanged.
                    DeviceUtils.sendCommand("" + (118 + (ibsM1sDeviceBean.getChNum() - 1) / 10), stringBuilder.toString(), mDevice);
                    // The label changes locally right away, without waiting for the device to
                    // confirm.
                    tv_deviceName.setText(et_editName.getText().toString());
                }
                head1.setVisibility(View.VISIBLE);
                iv_battery.setVisibility(View.VISIBLE);
                tv_deviceName.setVisibility(View.VISIBLE);
                iv_nameEdit.setVisibility(View.VISIBLE);
                et_editName.setVisibility(View.GONE);
                head2.setVisibility(View.GONE);
                break;
            case R.id.water_nameEdit:
                head1.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps these views' layout space while the edit field
                // and second header take over.
                iv_battery.setVisibility(View.INVISIBLE);
                tv_deviceName.setVisibility(View.INVISIBLE);
                iv_nameEdit.setVisibility(View.INVISIBLE);
                head2.setVisibility(View.VISIBLE);
                et_editName.setVisibility(View.VISIBLE);
                et_editName.setText(tv_deviceName.getText().toString());
                break;
            case R.id.water_iv_record:
                Intent intent = new Intent(this, DeviceHistoryActivity.class);
                intent.putExtra("beans", beans);
                intent.putExtra("isGate", false);
                intent.putExtra("devId", devId);
                intent.putExtra("chNum", ibsM1sDeviceBean.getChNum());
                // onActivityResult reloads on RESULT_OK whatever the request code is.
                startActivityForResult(intent, 0);
                break;
        }
    }

    private void parseHistory() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
        // Integer division drops a trailing partial record; an all-f record ends parsing early.
        for (int i = 0; i < alarmHistory.length() / 32; i++) {
            String code = alarmHistory.substring(i * 32, (i + 1) * 32);
            if (code.equals("ffffffffffffffffffffffffffffffff")) {
                break;
            }
            SecurityAlarmBean bean = new SecurityAlarmBean();
            // The first 12 hex characters are read as a yyMMddHHmmss timestamp.
            bean.setTime(StringUtils.dateToStamp(sdf, code.substring(0, 12)));
            // The last two bytes are swapped before parsing; a record ending in "a1b2" gives
            // "b2a1", which is 45729.
            String str = code.substring(code.length() - 2) + code.substring(code.length() - 4, code.length() - 2);
            int i1 = Integer.valueOf(str, 16);
            // A flag counts only if all of its bits are set in the value, tested against
            // IbsM1sUtils.water_i here and lost_alm below.
            if ((i1 & IbsM1sUtils.water_i) == IbsM1sUtils.water_i) {
                bean.setStatus(true);
            } else {
                bean.setStatus(false);
            }
            if ((i1 & IbsM1sUtils.lost_alm) == IbsM1sUtils.lost_alm) {
                bean.setOnline(false);
            } else {
                bean.setOnline(true);
            }
            beans.add(bean);
        }
        // Reverses the arrival order, so the adapter's three rows come from the end of the
        // received data.
        Collections.reverse(beans);
        adapter.notifyDataSetChanged();
    }


    class WaterDeviceAdapter extends BaseAdapter {

        private Context context;

        public WaterDeviceAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // The list on this screen shows at most three rows; the full list is available through
            // the history screen.
            if (beans.size() > 3) {
                return 3;
            }
            return beans.size();
        }

        @Override
        public Object getItem(int position) {
            return beans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflated without a parent, so the row's root layout parameters from the XML are
                // not applied.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_water_exhistory, null);
                holder = new ViewHolder();
                holder.iv_deviceStatus = convertView.findViewById(R.id.item_water_device_iv_status);
                holder.tv_deviceStatus = convertView.findViewById(R.id.item_water_device_tv_status);
                holder.tv_date = convertView.findViewById(R.id.item_water_device_date);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (!beans.get(position).isStatus()) {
                holder.iv_deviceStatus.setImageResource(R.mipmap.icon_ibs_m1s_water_relieve);
                holder.tv_deviceStatus.setText(R.string.m1s_water_relieve);
            } else {
                holder.iv_deviceStatus.setImageResource(R.mipmap.icon_ibs_m1s_water_invasion);
                holder.tv_deviceStatus.setText(R.string.m1s_water_invasion);
            }
            if (!beans.get(position).isOnline()) {
                // The offline text overrides the status text, while the state icon chosen above
                // stays.
                holder.tv_deviceStatus.setText(R.string.normal_offline);
            }
            // Formatted in the default time zone, like the parse in parseHistory.
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
            holder.tv_date.setText(sdf.format(beans.get(position).getTime()));
            return convertView;
        }

        class ViewHolder {
            private ImageView iv_deviceStatus;
            private TextView tv_deviceStatus, tv_date;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK return clears the stored history and rows, then requests the history again
        // from the device.
        if (resultCode == RESULT_OK) {
            alarmHistory = "";
            beans.clear();
            adapter.notifyDataSetChanged();
            requestHistory();
        }
    }


    private int dpToPx(double dp) {
        double density = this.getResources().getDisplayMetrics().density;
        // Adds 0.5 with the sign of dp before truncation, so the pixel count rounds half away from
        // zero.
        return (int) (density * dp + (dp >= 0 ? 1 : -1) * 0.5f);
    }

    /**
     * Dps dispatch reporting only returns the updated data point. The full data point
     * can be obtained from the device bean.
     *
     * @param devId device id
     * @param dpStr dps => data point string
     */
    @Override
    public void onDpUpdate(String devId, String dpStr) {
        JSONObject jsonObject = JSONObject.parseObject(dpStr);
        // An update on any of data points 104 to 108 triggers a rebuild from the full cached
        // device bean, because the callback carries only the changed points.
        if (jsonObject.get("104") != null || jsonObject.get("105") != null || jsonObject.get("106") != null
                || jsonObject.get("107") != null || jsonObject.get("108") != null) {
            String recordDps = "";
            for (int i = 0; i < 5; i++) {
                recordDps += TuyaHomeSdk.getDataInstance().
                        getDeviceBean(devId).getDps().get("" + (104 + i));
            }
            // The five values must total 2500 characters, fifty 50-character slots; chNum 3 takes
            // characters 100 to 149. A non-"00" first pair enables the alarm switch, and for type
            // 32 the second pair sets the gate switch.
            if (recordDps.length() == 2500) {
                String myStatus = recordDps.substring((ibsM1sDeviceBean.getChNum() - 1) * 50,
                        (ibsM1sDeviceBean.getChNum()) * 50);
                ibsM1sDeviceBean.setAlarmSwitch(!myStatus.substring(0, 2).equals("00"));
                if (ibsM1sDeviceBean.getType() == 32) {
                    ibsM1sDeviceBean.setGateAlarmSwitch(!myStatus.substring(2, 4).equals("00"));
                }
            }
        }
        if (isGetHistory) {
            if (jsonObject.get("116") != null) {
                String dps116 = jsonObject.get("116") + "";
                // Only this prefix on data point 116 ends collection; other 116 values are
                // ignored.
                if (dps116.startsWith("ff888888")) {
                    handler.sendEmptyMessage(GET_HISTORY_DONE);
                }
            }
            if (jsonObject.get("124") != null) {
                // Chunks are appended in arrival order, and parseHistory expects 32-character
                // records across the joined text.
                alarmHistory += jsonObject.get("124");
                Log.i("mytag","124:"+alarmHistory);
            }
        }
    }

    /**
     * Removal, online, network and info callbacks are not used by this screen.
     */
    @Override
    public void onRemoved(String devId) {
    }

    @Override
    public void onStatusChanged(String devId, boolean online) {
    }

    @Override
    public void onNetworkStatusChanged(String devId, boolean status) {
    }

    @Override
    public void onDevInfoUpdate(String devId) {
    }
}
