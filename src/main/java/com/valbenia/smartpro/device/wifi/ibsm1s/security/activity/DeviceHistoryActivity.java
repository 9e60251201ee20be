/*
 * Shows the alarm records passed in through the intent and lets the user clear this channel's
 * history on the device. onCreate copies the serialized list into beans before initView hands that
 * same list to SecurityAlarmAdapter, then reads the device id and channel number and opens a Tuya
 * device handle. The control button opens a bottom dialog. Confirming it rewrites the cached data
 * point "103" with one record for chNum marked and sends it back, then sets RESULT_OK and closes
 * the activity.
 */
package com.valbenia.smartpro.device.wifi.ibsm1s.security.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.DeviceUtils;
import com.valbenia.smartpro.base.widget.LoadingDialog;
import com.valbenia.smartpro.device.wifi.ibsm1s.bean.SecurityAlarmBean;
import com.valbenia.smartpro.device.wifi.ibsm1s.security.adapter.SecurityAlarmAdapter;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.ITuyaDevice;

import java.util.ArrayList;
import java.util.Map;

public class DeviceHistoryActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_back;
    private ImageView iv_control;
    private ListView listview;
    private SecurityAlarmAdapter adapter;
    private String devId;
    /**
     * The adapter is built over this same list, so it shares these entries.
     */
    private ArrayList<SecurityAlarmBean> beans = new ArrayList<>();
    private ITuyaDevice mDevice;
    private int chNum;
    private boolean isGate;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_history);
        loadingDialog = new LoadingDialog(DeviceHistoryActivity.this);
        isGate = getIntent().getBooleanExtra("isGate", false);
        // Must run before initView, which builds the adapter from beans and isGate; if the intent
        // has no "beans" list, addAll receives null and throws.
        beans.addAll((ArrayList<SecurityAlarmBean>) getIntent().getSerializableExtra("beans"));
        initView();
        devId = getIntent().getStringExtra("devId");
        // Defaults to 1 when the extra is missing; deleteHistory compares it with the channel
        // field of each record.
        chNum = getIntent().getIntExtra("chNum", 1);
        mDevice = TuyaHomeSdk.newDeviceInstance(devId);
        Log.i("DeviceHistoryActivity", "onCreate: " + mDevice);

    }

    private void initView() {
        iv_back = findViewById(R.id.device_history_back);
        iv_control = findViewById(R.id.device_history_control);
        listview = findViewById(R.id.alarm_list);
        adapter = new SecurityAlarmAdapter(this, beans, isGate);
        listview.setAdapter(adapter);

        iv_back.setOnClickListener(this);
        iv_control.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_history_back:
                finish();
                break;
            case R.id.device_history_control:
                showDeleteHistoryDialog();
                break;
        }
    }

    private void deleteHistory() {
        // The history is made of 50 records of 10 hex characters each; the first record
        // belonging to this channel is marked deleted by replacing its channel byte with "f0"
        Map<String, Object> dps = TuyaHomeSdk.getDataInstance().getDeviceBean(devId).getDps();
        // Reads the value cached in the SDK's local device bean; the device is not queried here.
        Object history = dps.get("103");
        String data = history == null ? null : String.valueOf(history);
        if (data != null) {
            StringBuilder sb = new StringBuilder(data);
            // Record i covers characters i*10 up to (i+1)*10, e.g. record 3 is characters 30 to
            // 39. A value shorter than 500 characters makes substring throw once i passes its end.
            for (int i = 0; i < 50; i++) {
                String deleteHistory = sb.substring(i * 10, (i + 1) * 10);
                StringBuilder sb2 = new StringBuilder(deleteHistory);
                // The first two characters are parsed as hex, so "0a" gives 10. A marked record
                // reads "f0", which is 240, so it matches again only if chNum is 240.
                int chnum = Integer.valueOf(sb2.substring(0, 2), 16);
                if (chnum == chNum) {
                    sb2.replace(0, 2, "f0");
                    sb.replace(i * 10, (i + 1) * 10, sb2.toString());
                    // The whole string goes back with only that one record changed; the break
                    // means each confirm marks at most the first matching record.
                    DeviceUtils.sendCommand("103", sb.toString(), mDevice);
                    break;
                }
            }
        }
    }

    private void showDeleteHistoryDialog() {
        // A new dialog is built on every tap, laid out full width at the bottom of the window.
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_ith_delete_history, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        dialog.findViewById(R.id.history_clear_confirm_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
                deleteHistory();
                // RESULT_OK is set whether or not a record matched or data point "103" was
                // present, so the caller cannot tell from it whether a command was sent.
                setResult(Activity.RESULT_OK);
                loadingDialog.dismiss();
                finish();
            }
        });
        dialog.findViewById(R.id.history_clear_cancel_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; nothing is sent and the activity stays open.
                dialog.dismiss();
            }
        });
    }
}
