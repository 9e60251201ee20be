/*
 * Shows one gate sensor channel of a hub device: its open or closed picture, its name, a battery
 * bar and up to three recent history records. On start it sends a history request and sets a flag,
 * then collects the hex chunks that arrive as dp updates until a marker on dp 116 hands off to the
 * handler. The handler then dismisses the loading dialog and parses the text into the shared beans
 * list, which the adapter and the history screen both read. Renames write the new name into this
 * channel's slot of a name dp. Dp 104 to 108 updates refresh the channel's alarm switches.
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

public class GateDeviceActivity extends BaseActivity implements View.OnClickListener, IDevListener {
    private RelativeLayout head1, iv_battery;
    private LinearLayout power_white;
    private RelativeLayout head2;
    private ImageView iv_back;
    private ImageView iv_more;
    private TextView tv_cancel, tv_ok;
    private ImageView iv_nameEdit, iv_history;
    private EditText et_editName;

    private ImageView iv_deviceStatus;
    private TextView tv_deviceStatus, tv_deviceName;

    private ListView lv_historyRecord;
    private GateDeviceAdapter adapter;
    /**
     * Shared by the adapter and the history screen; parseHistory only appends to it, so it is
     * cleared before any new request.
     */
    private ArrayList<SecurityAlarmBean> beans = new ArrayList<>();

    private LoadingDialog loadingDialog;
    private ITuyaDevice mDevice;
    private String devId;
    private IbsM1sDeviceBean ibsM1sDeviceBean;
    /**
     * True from requestHistory until the handler receives GET_HISTORY_DONE; while it is false, dp
     * 116 and 124 updates are ignored.
     */
    private boolean isGetHistory;
    /**
     * Hex text from dp 124 updates, appended in arrival order and cut into 32-character records by
     * parseHistory.
     */
    private String alarmHistory = "";

    private static final int GET_HISTORY_DONE = 3;
    /**
     * The handler is built in a field initializer, so it runs its messages on the thread that
     * constructs the activity. Completion seen in onDpUpdate is routed through it, so the dialog
     * is dismissed and the list is parsed on that thread. Returning false leaves the message
     * unconsumed, but nothing else handles it.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == GET_HISTORY_DONE) {
                isGetHistory = false;
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                parseHistory();
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gate_device);
        // Created before initView and initData because requestHistory, called from initData, shows
        // it at once.
        loadingDialog  = new LoadingDialog(this);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Comes before mDevice is destroyed because the stop command is sent through that device.
        stopGetHistory();
        if (mDevice != null) {
            mDevice.unRegisterDevListener();
            mDevice.onDestroy();
        }
        // Drops any pending GET_HISTORY_DONE, so parseHistory cannot run on a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void initView() {
        head1 = (RelativeLayout) findViewById(R.id.gate_head1);
        head2 = (RelativeLayout) findViewById(R.id.gate_head2);
        iv_back = (ImageView) findViewById(R.id.gate_back);
        iv_more = (ImageView) findViewById(R.id.gate_more);
        tv_cancel = (TextView) findViewById(R.id.gate_cancel);
        tv_ok = (TextView) findViewById(R.id.gate_ok);
        iv_battery = (RelativeLayout) findViewById(R.id.gate_power);
        power_white = (LinearLayout) findViewById(R.id.ll_battery_white);
        iv_nameEdit = (ImageView) findViewById(R.id.gate_nameEdit);

        iv_deviceStatus = (ImageView) findViewById(R.id.bg_gate_status);
        tv_deviceName = (TextView) findViewById(R.id.gate_deviceName);
        tv_deviceStatus = (TextView) findViewById(R.id.gate_status);
        et_editName = (EditText) findViewById(R.id.gate_editText);


        lv_historyRecord = (ListView) findViewById(R.id.gate_record_list);

        iv_history = (ImageView) findViewById(R.id.gate_iv_record);

        adapter = new GateDeviceAdapter(GateDeviceActivity.this);
        lv_historyRecord.setAdapter(adapter);

        iv_back.setOnClickListener(this);
        iv_more.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        tv_ok.setOnClickListener(this);
        iv_nameEdit.setOnClickListener(this);
        iv_history.setOnClickListener(this);
    }

    /**
     * Expects a "devId" string and a serialized "deviceBean" in the intent. setData and
     * requestHistory both dereference the bean without a null check.
     */
    private void initData() {
        devId = getIntent().getStringExtra("devId");
        ibsM1sDeviceBean = (IbsM1sDeviceBean) getIntent().getSerializableExtra("deviceBean");

        // The listener is registered before the history request goes out, so no dp 116 or 124
        // reply is missed.
        mDevice = TuyaHomeSdk.newDeviceInstance(devId);
        if (mDevice!=null) {
            mDevice.registerDevListener(GateDeviceActivity.this);
        }

        setData();
        requestHistory();
    }

    /**
     * Sets the status picture and text, the name and the battery bar from the bean passed in. The
     * white bar is right-aligned over the battery icon, and its width grows as power drops.
     */
    private void setData() {
        if (ibsM1sDeviceBean.isGateOpen()) {  //true close
            iv_deviceStatus.setImageResource(R.mipmap.bg_gate_close);
            tv_deviceStatus.setText(R.string.m1s_gate_close);
        } else {
            iv_deviceStatus.setImageResource(R.mipmap.bg_gate_open);
            tv_deviceStatus.setText(R.string.m1s_gate_open);
        }
        tv_deviceName.setText(ibsM1sDeviceBean.getName());
        // With power 60 the width is 0.22 × 40 = 8.8 dp; at density 2 that is dpToPx → (int)(17.6
        // + 0.5) = 18 px. At power 100 the width is 0.
        int le = dpToPx(0.22 * (100 - ibsM1sDeviceBean.getPower()));
        RelativeLayout.LayoutParams layoutParamsY = new RelativeLayout.LayoutParams(
                le, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParamsY.leftMargin = dpToPx(2);
        layoutParamsY.rightMargin = dpToPx(3);
        layoutParamsY.topMargin = dpToPx(2);
        layoutParamsY.bottomMargin = dpToPx(2);
        layoutParamsY.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        power_white.setLayoutParams(layoutParamsY);
    }

    /**
     * Shows the dialog and raises the flag before sending, so the replies are collected. The
     * payload is the channel from intToHex2 with width 2, then a fixed hex part, then tomorrow's
     * date as yyMMdd. For example, a request made late on the 9th of a month ends with the 10th.
     */
    private void requestHistory() {
        loadingDialog.show();
        isGetHistory = true;
        SimpleDateFormat format = new SimpleDateFormat("yyMMdd");
        DeviceUtils.sendCommand("115", StringUtils.intToHex2(ibsM1sDeviceBean.getChNum(), 2) + "0800010000000000" + format.format(System.currentTimeMillis() + 24 * 60 * 60 * 1000), mDevice);

    }

    /**
     * Sent to the same dp 115 with a different fixed tail. It is only called from onDestroy.
     */
    private void stopGetHistory() {
        DeviceUtils.sendCommand("115", StringUtils.intToHex2(ibsM1sDeviceBean.getChNum(), 2) + "f000000000", mDevice);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.gate_back:
                finish();
                break;
            // Undoes the edit mode that gate_nameEdit set up and throws away the typed text.
            case R.id.gate_cancel:
                head1.setVisibility(View.VISIBLE);
                iv_battery.setVisibility(View.VISIBLE);
                tv_deviceName.setVisibility(View.VISIBLE);
                iv_nameEdit.setVisibility(View.VISIBLE);
                et_editName.setText("");
                et_editName.setVisibility(View.GONE);
                head2.setVisibility(View.GONE);
                break;
            case R.id.gate_iv_record:
                Intent intent_history = new Intent(GateDeviceActivity.this, DeviceHistoryActivity.class);
                // Passes the full parsed list, not just the three rows shown. The result comes
                // back in onActivityResult, where RESULT_OK starts a fresh fetch.
                intent_history.putExtra("beans", beans);
                intent_history.putExtra("isGate",true);
                intent_history.putExtra("devId", devId);
                intent_history.putExtra("chNum",ibsM1sDeviceBean.getChNum());
                startActivityForResult(intent_history,0);
                break;
            case R.id.gate_more:
                Intent intent_setting = new Intent(GateDeviceActivity.this, AlarmSettingsActivity.class);
                intent_setting.putExtra("devId", devId);
                intent_setting.putExtra("ibsM1sDeviceBean", ibsM1sDeviceBean);
                startActivity(intent_setting);
                break;
            case R.id.gate_nameEdit:
                head1.setVisibility(View.GONE);
                iv_battery.setVisibility(View.INVISIBLE);
                tv_deviceName.setVisibility(View.INVISIBLE);
                iv_nameEdit.setVisibility(View.INVISIBLE);
                head2.setVisibility(View.VISIBLE);
                et_editName.setVisibility(View.VISIBLE);
                // Fills the editor with the name on screen so the user edits it rather than
                // retyping it.
                et_editName.setText(tv_deviceName.getText().toString());
                break;
            case R.id.gate_ok:

                // An empty name sends nothing, but the view still falls through to leave edit mode
                // below.
                if (!TextUtils.isEmpty(et_editName.getText().toString())) {
                    DeviceBean deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
                    // channel names are kept ten per dp starting at dp 118, 50 hex chars each
                    String dps = "" + deviceBean.getDps().get("" + ((ibsM1sDeviceBean.getChNum() - 1) / 10 + 118));
                    // A missing dp becomes the text "null" in the concatenation above. Any value
                    // that is not 500 chars long is replaced with 500 zeros, so the replace below
                    // always has a full block to work in.
                    if(dps.length()!=500){
                        dps ="00000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000";
                    }
                    String name = StringUtils.strToLen(StringUtils.encode(et_editName.getText().toString()), 50);
                    // For chNum 23 the dp is (22 / 10) + 118 = 120 and the slot is 22 % 10 = 2, so
                    // chars 100 to 150 get the name. The encoded name, sized by strToLen to 50,
                    // keeps the block at 500 chars.
                    StringBuilder sb = new StringBuilder(dps).replace((ibsM1sDeviceBean.getChNum() - 1) % 10 * 50, ((ibsM1sDeviceBean.getChNum() - 1) % 10 + 1) * 50, name);

                    DeviceUtils.sendCommand("" + ((ibsM1sDeviceBean.getChNum() - 1) / 10 + 118), sb.toString(), mDevice);
                    // The label is updated right after sending; the code does not wait for the
                    // device to confirm.
                    tv_deviceName.setText(et_editName.getText().toString());
                }
                head1.setVisibility(View.VISIBLE);
                iv_battery.setVisibility(View.VISIBLE);
                tv_deviceName.setVisibility(View.VISIBLE);
                iv_nameEdit.setVisibility(View.VISIBLE);
                et_editName.setVisibility(View.GONE);
                head2.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Reads the activity's beans field directly instead of keeping its own list, so
     * notifyDataSetChanged on the activity's list is enough to refresh it.
     */
    class GateDeviceAdapter extends BaseAdapter {

        private Context context;

        public GateDeviceAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // Caps the on-screen list at three rows; the history screen shows the rest.
            if(beans.size()>3){
                return 3;
            }
            return beans.size();
        }

        @Override
        public Object getItem(int i) {
            return beans.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_gate_exhistory, null);
                viewHolder = new ViewHolder();
                viewHolder.iv_deviceStatus = (ImageView) convertView.findViewById(R.id.item_gate_device_iv_status);
                viewHolder.tv_deviceStatus = (TextView) convertView.findViewById(R.id.item_gate_device_tv_status);
                viewHolder.tv_date = (TextView) convertView.findViewById(R.id.item_gate_device_date);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The status icon and text follow isStatus. For a record flagged offline, the text
            // below is replaced but the icon stays.
            if (beans.get(i).isStatus()) {  //true  open
                viewHolder.iv_deviceStatus.setImageResource(R.mipmap.icon_ibs_m1s_gate_open);
                viewHolder.tv_deviceStatus.setText(R.string.m1s_gate_open);
            } else {
                viewHolder.iv_deviceStatus.setImageResource(R.mipmap.icon_ibs_m1s_gate_close);
                viewHolder.tv_deviceStatus.setText(R.string.m1s_gate_close);
            }
            if(!beans.get(i).isOnline()){
                viewHolder.tv_deviceStatus.setText(R.string.normal_offline);
            }
            // Recreated on each bind; the date shows month, day and time without the year.
            SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
            viewHolder.tv_date.setText(format.format(beans.get(i).getTime()));


            return convertView;
        }

        class ViewHolder {
            private ImageView iv_deviceStatus;
            private TextView tv_deviceStatus;
            private TextView tv_date;
        }
    }

    /**
     * Each record is 32 hex chars: a yyMMddHHmmss timestamp in the first 12, and two flag bytes in
     * the last 4. An all-f record ends the scan early. A trailing piece shorter than 32 chars is
     * dropped by the integer division.
     */
    private void parseHistory() {
        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
        for (int i = 0; i < alarmHistory.length() / 32; i++) {
            String value = alarmHistory.substring(i * 32, (i + 1) * 32);
            if (value.equals("ffffffffffffffffffffffffffffffff")) {
                break;
            }

            SecurityAlarmBean bean = new SecurityAlarmBean();
            bean.setTime(StringUtils.dateToStamp(format, value.substring(0, 12)));
            // flags are the last two bytes, little-endian
            int hex = Integer.valueOf(value.substring(value.length() - 2) + value.substring(value.length() - 4, value.length() - 2), 16);
            if ((hex & IbsM1sUtils.gm_open_alm) == IbsM1sUtils.gm_open_alm) {
                bean.setStatus(true);
            } else {
                bean.setStatus(false);
            }
            if ((hex & IbsM1sUtils.lost_alm) == IbsM1sUtils.lost_alm) {
                bean.setOnline(false);
            } else {
                bean.setOnline(true);
            }
            beans.add(bean);
        }
        // Reverses the whole list after appending, so the last record parsed shows in the first
        // row. This relies on beans being empty before the parse starts.
        Collections.reverse(beans);
        adapter.notifyDataSetChanged();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_OK){
            // Clears the old text and rows first, since parseHistory appends and would otherwise
            // show each record twice.
            alarmHistory = "";
            beans.clear();
            adapter.notifyDataSetChanged();
            requestHistory();
        }
    }

    /**
     * Rounds half away from zero: 1.25 dp at density 2 gives (int)(2.5 + 0.5) = 3, and -1.25 gives
     * (int)(-2.5 - 0.5) = -3.
     */
    private int dpToPx(double dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f * (dp >= 0 ? 1 : -1));
    }


    @Override
    public void onDpUpdate(String devId, String dpStr) {
        // Each update carries only the changed dps as JSON keys. The name text is therefore
        // rebuilt from the SDK's cached device bean rather than from this update alone.
        JSONObject jsonObject = JSONObject.parseObject(dpStr);
        if (jsonObject.get("104") != null || jsonObject.get("105") != null
                || jsonObject.get("106") != null || jsonObject.get("107") != null || jsonObject.get("108") != null) {
            String name = "";
            // Joins dps 104 to 108 in order. Each is expected to be 500 chars, giving 50 chars per
            // channel for up to 50 channels.
            for (int i = 0; i < 5; i++) {
                name = name + TuyaHomeSdk.getDataInstance().getDeviceBean(devId).getDps().get("" + (i + 104));
            }
            // A length other than 2500 (for example, a missing dp that adds "null") skips the
            // update. For chNum 3 the slice is chars 100 to 150. The first byte sets the alarm
            // switch; for type 32 the second byte sets the gate alarm switch.
            if(name.length()==2500){
                name = name.substring((ibsM1sDeviceBean.getChNum() -1) * 50,ibsM1sDeviceBean.getChNum() * 50);
                ibsM1sDeviceBean.setAlarmSwitch(!name.substring(0, 2).equals("00"));
                if(ibsM1sDeviceBean.getType() == 32){
                    ibsM1sDeviceBean.setGateAlarmSwitch(!name.substring(2, 4).equals("00"));
                }
            }
        }
        if (isGetHistory) {
            if (jsonObject.get("116") != null) {
                String temp = "" + jsonObject.get("116");
                // Completion is only signalled through the handler. The flag, the dialog and the
                // parsing are all handled there, so chunks on dp 124 keep being appended until the
                // message runs.
                if (temp.startsWith("ff888888")) {
                    handler.sendEmptyMessage(GET_HISTORY_DONE);
                }
            }
            if (jsonObject.get("124") != null) {
                // A null dp 124 is skipped; any other value is appended as text.
                alarmHistory += jsonObject.get("124");
                Log.i("mytag", "124:" + alarmHistory);
            }
        }
    }

    /**
     * The remaining listener callbacks are required by IDevListener and do nothing here, so
     * removal, online changes and network changes do not change the screen.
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
