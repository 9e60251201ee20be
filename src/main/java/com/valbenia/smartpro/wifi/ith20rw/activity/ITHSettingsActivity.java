/*
 * Shows and edits the settings of one sensor channel, whose data arrives as a SensorBean in the
 * launching intent along with devId and productId. onCreate binds the views, then initData fills
 * them: stored tenths become one-decimal text, readings the sensor lacks are greyed and disabled,
 * and a Boolean list marks the current interval for the grid adapter. save() rebuilds the
 * channel's hex parameter string from the fields and the selected interval and sends it to the
 * channel's data point, while the restore dialog overwrites the same positions with fixed
 * defaults. Both need a usable paraRaw and the device instance created in initData, and rename
 * sends the encoded name to a separate data point.
 */
package com.valbenia.smartpro.wifi.ith20rw.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.base.activity.BaseActivity;
import com.valbenia.smartpro.base.base.utils.DeviceUtils;
import com.valbenia.smartpro.base.base.utils.StringUtils;
import com.valbenia.smartpro.wifi.ith20rw.adapter.IthIntervalAdapter;
import com.valbenia.smartpro.wifi.ith20rw.bean.SensorBean;
import com.valbenia.smartpro.wifi.ith20rw.view.GridViewForScrollView;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles clicks on its own settings rows and, through IDevListener, receives events from the
 * device it opens in initData.
 */
public class ITHSettingsActivity extends BaseActivity implements View.OnClickListener, IDevListener {
    private EditText tempLowerEdit, tempUpperEdit, exTempLowerEdit, exTempUpperEdit,
            tempCorEdit, exTempCorEdit, humLowerEdit, humUpperEdit, exHumLowerEdit,
            exHumUpperEdit, humCorEdit, exHumCorEdit;
    private TextView tempLowerUnit, tempUpperUnit, exTempLowerUnit, exTempUpperUnit,
            tempCorUnit, exTempCorUnit, humLowerUnit, humUpperUnit, exHumLowerUnit,
            exHumUpperUnit, humCorUnit, exHumCorUnit, restoreText;
    private TextView versionText;
    private GridViewForScrollView gridView;
    private ImageView intervalImage;
    private RelativeLayout nameLayout, intervalLayout, historyLayout;
    private LinearLayout intervalContainer;

    /**
     * Selection state of the interval grid, one entry per IthIntervalAdapter.intervals item with
     * at most one true; the adapter holds this same list object, so changes only need
     * notifyDataSetChanged to show.
     */
    private List<Boolean> list = new ArrayList<>();
    private IthIntervalAdapter adapter;
    /**
     * Whether the interval grid container is expanded; flipped on each tap of the interval row.
     */
    private boolean isIntervalShow = false;
    //涂鸦云deviceBean参数
    private ITuyaDevice mDevice;
    /**
     * Device id from the intent; used to create mDevice and passed on to the alarm history screen.
     */
    private String devId;
    /**
     * Only forwarded to the alarm history screen.
     */
    private String productId;
    /**
     * The channel's stored values: chNum picks its data points, and paraRaw is the hex string that
     * save() rebuilds and the restore dialog patches.
     */
    private SensorBean sensorBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ith_settings);
        // initViews must run first, because initData writes into the views it binds.
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the device instance created in initData, which is null when the SDK returned none.
        if (mDevice != null) {
            mDevice.onDestroy();
        }
    }

    //返回上一页
    public void goBack(View view) {
        // Closes without sending anything, so any edits are discarded.
        finish();
    }

    //保存
    public void save(View view) {
        // Nothing is sent when paraRaw is null or the literal text "null", and the screen still
        // closes. Any exception while building or sending is logged and the method returns with
        // the screen left open; examples are an empty or non-numeric enabled field, or a paraRaw
        // shorter than eight characters.
        if (sensorBean.getParaRaw() != null && !sensorBean.getParaRaw().equals("null")) {
            try {
                //取前8位
                String newParaRaw = sensorBean.getParaRaw().substring(0, 8);
                // Only the first eight characters of paraRaw are kept. After them come a
                // two-character interval and then nine four-character fields, 46 characters in
                // all, which is the layout showRestoreDialog patches; characters of paraRaw past
                // that point are dropped.
                String intervalParam = "";
                // The index of the first true entry becomes the interval code. When nothing is
                // selected, intervalParam stays empty and the interval adds nothing to the string.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i)) {
                        intervalParam = "" + i;
                        intervalParam = StringUtils.hexToSize(intervalParam, 2);
                        break;
                    }
                }

                newParaRaw = newParaRaw + intervalParam;

                String tempHStr, tempLStr, exTempHStr, exTempLStr,
                        humHStr, humLStr, tempScStr, exTempScStr, humScStr;
                // Enabled fields hold one-decimal text, and multiplying by 10 and casting
                // truncates to tenths: 25.5 gives 255 (hex ff), and 25.57 also gives 255. Disabled
                // fields show the placeholder and are not parsed; the stored bean value is reused
                // unchanged.
                if (tempUpperEdit.isEnabled()) {
                    tempHStr = Integer.toHexString((int) (Double.valueOf(tempUpperEdit.getText().toString()) * 10));
                    tempHStr = StringUtils.hexToSize(tempHStr, 4);
                } else {
                    tempHStr = Integer.toHexString(sensorBean.getTempH());
                    tempHStr = StringUtils.hexToSize(tempHStr, 4);
                }

                // Each field is appended with its two-character halves swapped, so a
                // four-character value such as 00ff becomes ff00, low byte first. Every field
                // below follows the same pattern.
                newParaRaw = newParaRaw + tempHStr.substring(2, 4) + tempHStr.substring(0, 2);

                if (tempLowerEdit.isEnabled()) {
                    tempLStr = Integer.toHexString((int) (Double.valueOf(tempLowerEdit.getText().toString()) * 10));
                    tempLStr = StringUtils.hexToSize(tempLStr, 4);
                } else {
                    tempLStr = Integer.toHexString(sensorBean.getTempL());
                    tempLStr = StringUtils.hexToSize(tempLStr, 4);
                }
                newParaRaw = newParaRaw + tempLStr.substring(2, 4) + tempLStr.substring(0, 2);

                // The external temperature limits follow the internal ones, upper before lower,
                // the same order as for temperature.
                if (exTempUpperEdit.isEnabled()) {
                    exTempHStr = Integer.toHexString((int) (Double.valueOf(exTempUpperEdit.getText().toString()) * 10));
                    exTempHStr = StringUtils.hexToSize(exTempHStr, 4);
                } else {
                    exTempHStr = Integer.toHexString(sensorBean.getExTempH());
                    exTempHStr = StringUtils.hexToSize(exTempHStr, 4);
                }
                newParaRaw = newParaRaw + exTempHStr.substring(2, 4) + exTempHStr.substring(0, 2);


                if (exTempLowerEdit.isEnabled()) {
                    exTempLStr = Integer.toHexString((int) (Double.valueOf(exTempLowerEdit.getText().toString()) * 10));
                    exTempLStr = StringUtils.hexToSize(exTempLStr, 4);
                } else {
                    exTempLStr = Integer.toHexString(sensorBean.getExTempL());
                    exTempLStr = StringUtils.hexToSize(exTempLStr, 4);
                }
                newParaRaw = newParaRaw + exTempLStr.substring(2, 4) + exTempLStr.substring(0, 2);

                // The humidity limits come next, upper first, and then the three corrections.
                if (humUpperEdit.isEnabled()) {
                    humHStr = Integer.toHexString((int) (Double.valueOf(humUpperEdit.getText().toString()) * 10));
                    humHStr = StringUtils.hexToSize(humHStr, 4);
                } else {
                    humHStr = Integer.toHexString(sensorBean.getHumH());
                    humHStr = StringUtils.hexToSize(humHStr, 4);
                }
                newParaRaw = newParaRaw + humHStr.substring(2, 4) + humHStr.substring(0, 2);

                if (humLowerEdit.isEnabled()) {
                    humLStr = Integer.toHexString((int) (Double.valueOf(humLowerEdit.getText().toString()) * 10));
                    humLStr = StringUtils.hexToSize(humLStr, 4);
                } else {
                    humLStr = Integer.toHexString(sensorBean.getHumL());
                    humLStr = StringUtils.hexToSize(humLStr, 4);
                }
                newParaRaw = newParaRaw + humLStr.substring(2, 4) + humLStr.substring(0, 2);

                // Corrections are scaled by 10 like the limits, so 1.5 becomes 15. Their order is
                // temperature, external temperature, then humidity.
                if (tempCorEdit.isEnabled()) {
                    tempScStr = Integer.toHexString((int) (Double.valueOf(tempCorEdit.getText().toString()) * 10));
                    tempScStr = StringUtils.hexToSize(tempScStr, 4);
                } else {
                    tempScStr = Integer.toHexString(sensorBean.getTempSc());
                    tempScStr = StringUtils.hexToSize(tempScStr, 4);
                }
                newParaRaw = newParaRaw + tempScStr.substring(2, 4) + tempScStr.substring(0, 2);
                if (exTempCorEdit.isEnabled()) {
                    exTempScStr = Integer.toHexString((int) (Double.valueOf(exTempCorEdit.getText().toString()) * 10));
                    exTempScStr = StringUtils.hexToSize(exTempScStr, 4);
                } else {
                    exTempScStr = Integer.toHexString(sensorBean.getExTempSc());
                    exTempScStr = StringUtils.hexToSize(exTempScStr, 4);
                }
                newParaRaw = newParaRaw + exTempScStr.substring(2, 4) + exTempScStr.substring(0, 2);

                if (humCorEdit.isEnabled()) {
                    humScStr = Integer.toHexString((int) (Double.valueOf(humCorEdit.getText().toString()) * 10));
                    humScStr = StringUtils.hexToSize(humScStr, 4);
                } else {
                    humScStr = Integer.toHexString(sensorBean.getHumSc());
                    humScStr = StringUtils.hexToSize(humScStr, 4);
                }
                newParaRaw = newParaRaw + humScStr.substring(2, 4) + humScStr.substring(0, 2);
                String dp;
                // Channel 0 uses data point 106, and channel n above 0 uses 111 + 5·(n−1): channel
                // 1 gives 111, 2 gives 116 and 3 gives 121. The restore dialog uses the same
                // mapping.
                if (sensorBean.getChNum() == 0) {
                    dp = "" + 106;
                } else {
                    dp = "" + ((sensorBean.getChNum() - 1) * 5 + 111);
                }
                DeviceUtils.sendCommand(dp, newParaRaw, mDevice);
            } catch (Exception e) {
                Log.w("ITHSettingsActivity", "Invalid settings input", e);
                return;
            }
        }
        // Reached after the command is sent or when paraRaw was unusable; a failed parse or send
        // returns above instead.
        finish();
    }

    /**
     * Binds every view. Unit labels and edit fields come as lower, upper and correction sets for
     * temperature, external temperature, humidity and external humidity.
     */
    private void initViews() {
        versionText = findViewById(R.id.tv_ith_sensor_version);
        tempLowerUnit = findViewById(R.id.tv_temp_alarm_lower_unit);
        tempUpperUnit = findViewById(R.id.tv_temp_alarm_upper_unit);
        exTempLowerUnit = findViewById(R.id.tv_extemp_alarm_lower_unit);
        exTempUpperUnit = findViewById(R.id.tv_extemp_alarm_upper_unit);
        tempCorUnit = findViewById(R.id.tv_temp_correction_unit);
        exTempCorUnit = findViewById(R.id.tv_extemp_correction_unit);
        humLowerUnit = findViewById(R.id.tv_hum_alarm_lower_unit);
        humUpperUnit = findViewById(R.id.tv_hum_alarm_upper_unit);
        exHumLowerUnit = findViewById(R.id.tv_exhum_alarm_lower_unit);
        exHumUpperUnit = findViewById(R.id.tv_exhum_alarm_upper_unit);
        humCorUnit = findViewById(R.id.tv_hum_correction_unit);
        exHumCorUnit = findViewById(R.id.tv_exhum_correction_unit);

        tempLowerEdit = findViewById(R.id.et_temp_alarm_lower);
        tempUpperEdit = findViewById(R.id.et_temp_alarm_upper);
        exTempLowerEdit = findViewById(R.id.et_extemp_alarm_lower);
        exTempUpperEdit = findViewById(R.id.et_extemp_alarm_upper);
        tempCorEdit = findViewById(R.id.et_temp_correction);
        exTempCorEdit = findViewById(R.id.et_extemp_correction);
        humLowerEdit = findViewById(R.id.et_hum_alarm_lower);
        humUpperEdit = findViewById(R.id.et_hum_alarm_upper);
        exHumLowerEdit = findViewById(R.id.et_exhum_alarm_lower);
        exHumUpperEdit = findViewById(R.id.et_exhum_alarm_upper);
        humCorEdit = findViewById(R.id.et_hum_correction);
        exHumCorEdit = findViewById(R.id.tv_exhum_correction);

        intervalImage = findViewById(R.id.iv_ith_interval_status);
        nameLayout = findViewById(R.id.rl_ith_name_layout);
        intervalLayout = findViewById(R.id.rl_ith_interval_layout);
        historyLayout = findViewById(R.id.rl_ith_history_layout);
        intervalContainer = findViewById(R.id.ll_ith_interval_container);
        restoreText = findViewById(R.id.tv_settings_restore);

        gridView = findViewById(R.id.gv_interval);
        // The adapter gets the same list object that initData fills and the click handler below
        // mutates.
        adapter = new IthIntervalAdapter(this, list);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Grid positions map to list indices two higher, so tapping position 0 selects
                // index 2 and position 1 selects index 3. Indices 0 and 1 can't be picked here;
                // they can only be carried over from the stored interval until another tap.
                i += 2;
                // Marks the tapped index true and every other entry false. An index past the end
                // of the list leaves all entries false.
                for (int j = 0; j < list.size(); j++) {
                    if (j == i) {
                        list.set(j, true);
                    } else {
                        list.set(j, false);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        // All four rows route to onClick(View), which dispatches on the view id.
        nameLayout.setOnClickListener(this);
        intervalLayout.setOnClickListener(this);
        historyLayout.setOnClickListener(this);
        restoreText.setOnClickListener(this);
    }

    private void initData() {
        // sensorBean must be present in the intent, since every step after the device setup
        // dereferences it.
        devId = getIntent().getStringExtra("devId");
        productId = getIntent().getStringExtra("productId");
        sensorBean = (SensorBean) getIntent().getSerializableExtra("sensorBean");

        // This device instance is shared by save, restore and rename. Registering the activity as
        // listener routes device events to the empty callbacks at the end.
        mDevice = TuyaHomeSdk.newDeviceInstance(devId);
        if (mDevice != null) {
            mDevice.registerDevListener(this);
        }

        versionText.setText(sensorBean.getVersion());
        // Stored values are tenths, so a tempL of 255 shows as 25.5, -100 as -10.0, and 5 as 0.5,
        // because "##0.0" keeps at least one integer digit.
        DecimalFormat decimalFormat = new DecimalFormat("##0.0");//保留一位小数
        // When getUnit() is true, all six temperature labels show ℉; otherwise they show ℃.
        // Humidity labels are not set here.
        if (sensorBean.getUnit()) {
            tempLowerUnit.setText("℉");
            tempUpperUnit.setText("℉");
            exTempLowerUnit.setText("℉");
            exTempUpperUnit.setText("℉");
            tempCorUnit.setText("℉");
            exTempCorUnit.setText("℉");
        } else {
            tempLowerUnit.setText("℃");
            tempUpperUnit.setText("℃");
            exTempLowerUnit.setText("℃");
            exTempUpperUnit.setText("℃");
            tempCorUnit.setText("℃");
            exTempCorUnit.setText("℃");
        }
        tempLowerEdit.setText(decimalFormat.format(sensorBean.getTempL() / 10.0));
        tempUpperEdit.setText(decimalFormat.format(sensorBean.getTempH() / 10.0));
        exTempLowerEdit.setText(decimalFormat.format(sensorBean.getExTempL() / 10.0));
        exTempUpperEdit.setText(decimalFormat.format(sensorBean.getExTempH() / 10.0));
        tempCorEdit.setText(decimalFormat.format(sensorBean.getTempSc() / 10.0));
        exTempCorEdit.setText(decimalFormat.format(sensorBean.getExTempSc() / 10.0));
        humLowerEdit.setText(decimalFormat.format(sensorBean.getHumL() / 10.0));
        humUpperEdit.setText(decimalFormat.format(sensorBean.getHumH() / 10.0));
        humCorEdit.setText(decimalFormat.format(sensorBean.getHumSc() / 10.0));

        // A missing reading greys its unit labels and fields, replaces the text with a dash
        // placeholder and disables editing. save() checks isEnabled() and falls back to the stored
        // value, so the placeholder is never parsed.
        if (!sensorBean.isHaveTemp()) {
            tempLowerUnit.setTextColor(Color.parseColor("#d7d8d9"));
            tempUpperUnit.setTextColor(Color.parseColor("#d7d8d9"));
            tempCorUnit.setTextColor(Color.parseColor("#d7d8d9"));
            tempLowerEdit.setTextColor(Color.parseColor("#d7d8d9"));
            tempLowerEdit.setText("————");
            tempLowerEdit.setEnabled(false);
            tempUpperEdit.setTextColor(Color.parseColor("#d7d8d9"));
            tempUpperEdit.setText("————");
            tempUpperEdit.setEnabled(false);
            tempCorEdit.setTextColor(Color.parseColor("#d7d8d9"));
            tempCorEdit.setText("————");
            tempCorEdit.setEnabled(false);
        }

        // Same treatment for a sensor without humidity.
        if (!sensorBean.isHaveHum()) {
            humLowerUnit.setTextColor(Color.parseColor("#d7d8d9"));
            humUpperUnit.setTextColor(Color.parseColor("#d7d8d9"));
            humCorUnit.setTextColor(Color.parseColor("#d7d8d9"));
            humLowerEdit.setTextColor(Color.parseColor("#d7d8d9"));
            humLowerEdit.setText("————");
            humLowerEdit.setEnabled(false);
            humUpperEdit.setTextColor(Color.parseColor("#d7d8d9"));
            humUpperEdit.setText("————");
            humUpperEdit.setEnabled(false);
            humCorEdit.setTextColor(Color.parseColor("#d7d8d9"));
            humCorEdit.setText("————");
            humCorEdit.setEnabled(false);
        }

        // Same treatment for a missing external temperature reading.
        if (!sensorBean.isHaveExTemp()) {
            exTempLowerUnit.setTextColor(Color.parseColor("#d7d8d9"));
            exTempUpperUnit.setTextColor(Color.parseColor("#d7d8d9"));
            exTempCorUnit.setTextColor(Color.parseColor("#d7d8d9"));
            exTempLowerEdit.setTextColor(Color.parseColor("#d7d8d9"));
            exTempLowerEdit.setText("————");
            exTempLowerEdit.setEnabled(false);
            exTempUpperEdit.setTextColor(Color.parseColor("#d7d8d9"));
            exTempUpperEdit.setText("————");
            exTempUpperEdit.setEnabled(false);
            exTempCorEdit.setTextColor(Color.parseColor("#d7d8d9"));
            exTempCorEdit.setText("————");
            exTempCorEdit.setEnabled(false);
        }

        // Same treatment for a missing external humidity reading.
        if (!sensorBean.isHaveExHum()) {
            exHumLowerUnit.setTextColor(Color.parseColor("#d7d8d9"));
            exHumUpperUnit.setTextColor(Color.parseColor("#d7d8d9"));
            exHumCorUnit.setTextColor(Color.parseColor("#d7d8d9"));
            exHumLowerEdit.setTextColor(Color.parseColor("#d7d8d9"));
            exHumLowerEdit.setText("————");
            exHumLowerEdit.setEnabled(false);
            exHumUpperEdit.setTextColor(Color.parseColor("#d7d8d9"));
            exHumUpperEdit.setText("————");
            exHumUpperEdit.setEnabled(false);
            exHumCorEdit.setTextColor(Color.parseColor("#d7d8d9"));
            exHumCorEdit.setText("————");
            exHumCorEdit.setEnabled(false);
        }

        // Rebuilds the list with one entry per interval option, true only at
        // sensorBean.getInterval(). An interval outside that range leaves every entry false, and
        // save() then sends no interval code until a grid item is tapped.
        list.clear();
        for (int i = 0; i < IthIntervalAdapter.intervals.length; i++) {
            if (i == sensorBean.getInterval()) {
                list.add(true);
            } else {
                list.add(false);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the four row ids bound in initViews; any other id is ignored.
        switch (v.getId()) {
            case R.id.rl_ith_name_layout: {
                showRenameDialog();
                break;
            }
            case R.id.rl_ith_history_layout: {
                // The history screen receives the same devId and productId plus this channel's
                // number.
                Intent intent = new Intent(ITHSettingsActivity.this, ITHAlarmHistoryActivity.class);
                intent.putExtra("productId", productId);
                intent.putExtra("devId", devId);
                intent.putExtra("chNum", sensorBean.getChNum());
                startActivity(intent);
                break;
            }
            case R.id.rl_ith_interval_layout: {
                // Each tap toggles the grid. Expanded shows the container with the up arrow;
                // collapsed hides it with GONE, keeping no space, and shows the down arrow.
                isIntervalShow = !isIntervalShow;
                if (isIntervalShow) {
                    intervalContainer.setVisibility(View.VISIBLE);
                    intervalImage.setImageResource(R.mipmap.icon_ith_settings_arrow_top);
                } else {
                    intervalContainer.setVisibility(View.GONE);
                    intervalImage.setImageResource(R.mipmap.icon_ith_settings_arrow_bottom);
                }
                break;
            }
            case R.id.tv_settings_restore: {
                showRestoreDialog();
                break;
            }
            default:
                break;
        }
    }

    /**
     * Shows a bottom-aligned dialog. Confirm patches paraRaw in place and publishes it directly,
     * and cancel only dismisses.
     */
    private void showRestoreDialog() {
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);
        dialog.setContentView(View.inflate(this, R.layout.dialog_ith_restore_defaults, null));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        dialog.findViewById(R.id.restore_default_confirm_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Map<String, Object> dps = new HashMap<>();
                // Default values are in tenths and are written with the same half swap as save().
                // 800, 100 and three zeros fill the last five fields.
                String paraOffsetHumStr = Integer.toHexString(800);
                paraOffsetHumStr = StringUtils.hexToSize(paraOffsetHumStr, 4);
                String paraOffsetExternalTempStr = Integer.toHexString(100);
                paraOffsetExternalTempStr = StringUtils.hexToSize(paraOffsetExternalTempStr, 4);
                String paraOffsetExternalHumStr = Integer.toHexString(0);
                paraOffsetExternalHumStr = StringUtils.hexToSize(paraOffsetExternalHumStr, 4);
                String paraReserved1Str = Integer.toHexString(0);
                paraReserved1Str = StringUtils.hexToSize(paraReserved1Str, 4);
                String paraReserved2Str = Integer.toHexString(0);
                paraReserved2Str = StringUtils.hexToSize(paraReserved2Str, 4);
                String tempHLowerStr, tempLLowerStr;
                // Temperature limits depend on the unit: 1400 and -400 tenths (140.0 and -40.0)
                // when getUnit() is true, and 600 and -100 (60.0 and -10.0) otherwise.
                if (sensorBean.getUnit()) {
                    tempHLowerStr = Integer.toHexString(1400);
                    tempHLowerStr = StringUtils.hexToSize(tempHLowerStr, 4);
                    tempLLowerStr = Integer.toHexString(-400);
                    tempLLowerStr = StringUtils.hexToSize(tempLLowerStr, 4);
                } else {
                    tempHLowerStr = Integer.toHexString(600);
                    tempHLowerStr = StringUtils.hexToSize(tempHLowerStr, 4);
                    tempLLowerStr = Integer.toHexString(-100);
                    tempLLowerStr = StringUtils.hexToSize(tempLLowerStr, 4);
                }
                // As in save(), nothing is sent if paraRaw is null or the text "null".
                if (sensorBean.getParaRaw() == null || sensorBean.getParaRaw().equals("null")) {
                    return;
                }
                // Unlike save(), this patches the existing string with replace, so its first eight
                // characters and anything past position 46 stay as they were.
                StringBuilder value = new StringBuilder(sensorBean.getParaRaw());
                // The interval code is reset to 2 and written into positions 8–9, where save()
                // puts the grid selection.
                String alarmIntervalStr = Integer.toHexString(2);
                alarmIntervalStr = StringUtils.hexToSize(alarmIntervalStr, 2);
                value.replace(8, 10, alarmIntervalStr);

                // Both temperature pairs get the same limits. In save()'s order, positions 26–33
                // are the humidity upper and lower limits (800 and 100, that is 80.0 and 10.0),
                // and 34–45 hold the three corrections, all set to zero.
                value.replace(10, 14, tempHLowerStr.substring(2, 4) + tempHLowerStr.substring(0, 2));
                value.replace(14, 18, tempLLowerStr.substring(2, 4) + tempLLowerStr.substring(0, 2));
                value.replace(18, 22, tempHLowerStr.substring(2, 4) + tempHLowerStr.substring(0, 2));
                value.replace(22, 26, tempLLowerStr.substring(2, 4) + tempLLowerStr.substring(0, 2));
                value.replace(26, 30, paraOffsetHumStr.substring(2, 4) + paraOffsetHumStr.substring(0, 2));
                value.replace(30, 34, paraOffsetExternalTempStr.substring(2, 4) + paraOffsetExternalTempStr.substring(0, 2));
                value.replace(34, 38, paraOffsetExternalHumStr.substring(2, 4) + paraOffsetExternalHumStr.substring(0, 2));
                value.replace(38, 42, paraReserved1Str.substring(2, 4) + paraReserved1Str.substring(0, 2));
                value.replace(42, 46, paraReserved2Str.substring(2, 4) + paraReserved2Str.substring(0, 2));
                String dp;
                // Same channel-to-data-point mapping as save().
                if (sensorBean.getChNum() == 0) {
                    dp = "" + 106;
                } else {
                    int number = sensorBean.getChNum();
                    dp = "" + ((number - 1) * 5 + 111);
                }
                dps.put(dp, value.toString());
                // Published as a JSON object with a single key, for example {"106":"..."} for
                // channel 0.
                String payload = JSON.toJSONString(dps);
                // Only a successful publish closes the screen; an error is just logged and the
                // settings stay open.
                mDevice.publishDps(payload, new IResultCallback() {
                    @Override
                    public void onError(String code, String error) {
                        Log.i("DeviceUtils", code + error);
                    }

                    @Override
                    public void onSuccess() {
                        finish();
                        Log.i("DeviceUtils", "onSuccess");
                    }
                });
            }
        });

        dialog.findViewById(R.id.restore_default_cancel_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Pre-fills the dialog with the decoded name, or with "Sensor" followed by chNum + 1 when the
     * stored name is blank, so chNum 0 gives Sensor1. getName() must not be null, because trim()
     * is called on it.
     */
    private void showRenameDialog() {
        final Dialog renameDialog = new Dialog(this);
        renameDialog.setContentView(View.inflate(this, R.layout.dialog_room_change_name, null));
        renameDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        renameDialog.show();
        final EditText editText = renameDialog.findViewById(R.id.room_rename_edittext);
        if (TextUtils.isEmpty(sensorBean.getName().trim())) {
            editText.setText("Sensor" + (sensorBean.getChNum() + 1));
        } else {
            editText.setText(StringUtils.decode(sensorBean.getName()).trim());
        }
        // Places the cursor after the last character.
        editText.setSelection(editText.getText().length());
        renameDialog.findViewById(R.id.room_rename_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                renameDialog.dismiss();
            }
        });

        renameDialog.findViewById(R.id.room_rename_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes first, then the encoded text goes to data point chNum + 122,
                // for example 122 for channel 0 and 123 for channel 1.
                renameDialog.dismiss();
                if (editText.getText().toString() != null) {
                    DeviceUtils.sendCommand("" + (sensorBean.getChNum() + 122),
                            StringUtils.encode(editText.getText().toString()), mDevice);
                }
            }
        });
    }

    /**
     * These callbacks are registered in initData, yet each one ignores its event. Data point
     * updates, removal and online changes therefore don't alter this screen.
     */
    @Override
    public void onDpUpdate(String devId, String dpStr) {

    }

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
