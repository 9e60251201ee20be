/*
 * Shows one temperature controller's state and lets the user change its power mode and two
 * temperature setpoints. initData reads the device bean's data points into string fields,
 * registers this activity as the device listener, and calls setData. setData draws the circle, the
 * setpoint labels and the alarm text, and decides which panels accept clicks. Later pushes arrive
 * through onDpUpdate, onStatusChanged and onDevInfoUpdate, which overwrite only what they carry
 * and draw the screen again. Taps open picker dialogs that send data point commands through
 * DeviceUtils; the local fields change only when the device reports back through onDpUpdate.
 * Temperatures travel as integer tenths of a degree, so 235 reads as 23.5.
 */
package com.valbenia.smartpro.device.wifi.itc306a.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.DeviceUtils;
import com.valbenia.smartpro.device.wifi.common.activity.DeviceMoreActivity;
import com.valbenia.smartpro.device.wifi.itc306a.view.TempCircleView;
import com.tuya.smart.android.device.bean.SchemaBean;
import com.tuya.smart.android.device.bean.ValueSchemaBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.utils.SchemaMapper;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.weigan.loopview.LoopView;
import com.weigan.loopview.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ITC306Activity extends BaseActivity implements View.OnClickListener, IDevListener {

    private TextView nameText, alarmText, temp1Text, temp2Text;
    private ImageView settingImage;
    private LinearLayout backgroundLayout, powerLayout, settingLayout, trendLayout, temp2Layout, temp1Layout;
    private RelativeLayout offlineLayout;
    /**
     * Taken from the launching intent and passed on unchanged to the more and setting screens;
     * defaults to 0 when the extra is absent.
     */
    private long homeId;
    private String devId;
    private DeviceBean deviceBean;
    private ITuyaDevice mDevice;
    private boolean isOnline, outputState;
    /**
     * Raw data point values kept as strings. unit starts as the letter reported by dp 101 and is
     * rewritten to a degree symbol by setData. alarm holds the two-letter code the timer blinks
     * and stays empty until a high or low alarm arrives.
     */
    private String alarm = "", fault, currentTempC, currentTempF, temp1, temp2, unit, power;
    // Alternates the circle between the alarm code and the current temperature
    private CountDownTimer downTimer = new CountDownTimer(500, 500) {
        @Override
        public void onTick(long millisUntilFinished) {

        }

        // Each 500 ms expiry flips the circle text and restarts the timer, so the blink runs until
        // setData cancels it. With alarm "AH" the circle shows AH with a blank unit, then the
        // temperature with its unit, then AH again, and so on.
        @Override
        public void onFinish() {
            if (tempCircleView.getTemp().equals(alarm)) {
                setTempViewTemp();
                tempCircleView.setUnit(unit);
            } else {
                tempCircleView.setTemp(alarm);
                tempCircleView.setUnit(" ");
            }
            downTimer.cancel();
            downTimer.start();
        }
    };
    private TempCircleView tempCircleView;
    private Dialog tempcDialog, tempfDialog, powerDialog, noticeDialog;
    /**
     * Tenths-digit items for the second picker wheel. Both temperature dialogs share this list and
     * rebuild it whenever one opens or its first wheel moves. The confirm handlers read the
     * selected digit back from it.
     */
    private List<String> rights = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the content lay out behind the status bar while keeping the layout stable when
        // system bars change.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setContentView(R.layout.activity_itc306);
        initViews();
        // initViews must run first, because initData ends in setData, which writes into the views
        // found there.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the timer keeps onFinish from touching the circle after the activity is gone.
        // mDevice stays null when initData found no device bean, hence the check before
        // unregistering the listener.
        downTimer.cancel();
        if (mDevice != null) {
            mDevice.unRegisterDevListener();
            mDevice.onDestroy();
        }
        // Any dialog still showing is dismissed so it does not outlive the activity's window.
        if (noticeDialog != null) {
            if (noticeDialog.isShowing()) {
                noticeDialog.dismiss();
            }
        }
        if (powerDialog != null) {
            if (powerDialog.isShowing()) {
                powerDialog.dismiss();
            }
        }
        if (tempcDialog != null) {
            if (tempcDialog.isShowing()) {
                tempcDialog.dismiss();
            }
        }
        if (tempfDialog != null) {
            if (tempfDialog.isShowing()) {
                tempfDialog.dismiss();
            }
        }
    }

    private void initViews() {
        nameText = findViewById(R.id.tv_device_name);
        temp1Text = findViewById(R.id.tv_device_temp1);
        temp2Text = findViewById(R.id.tv_device_temp2);
        alarmText = findViewById(R.id.tv_temp_alarm);
        settingImage = findViewById(R.id.iv_device_setting);
        backgroundLayout = findViewById(R.id.ll_device_background);
        trendLayout = findViewById(R.id.ll_temp_trend_chart);
        temp1Layout = findViewById(R.id.ll_device_temp1);
        temp2Layout = findViewById(R.id.ll_device_temp2);
        powerLayout = findViewById(R.id.ll_device_power);
        settingLayout = findViewById(R.id.ll_device_setting);
        offlineLayout = findViewById(R.id.rl_device_offline);
        tempCircleView = findViewById(R.id.temp_circle);

        // Listeners are attached once here; setData later switches each panel's clickability on or
        // off to match the power mode and online state.
        trendLayout.setOnClickListener(this);
        temp1Layout.setOnClickListener(this);
        temp2Layout.setOnClickListener(this);
        powerLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
    }

    private void initData() {
        homeId = getIntent().getLongExtra("homeId", 0);
        devId = getIntent().getStringExtra("devId");
        isOnline = getIntent().getBooleanExtra("isOnline", true);
        // When the SDK cache has no bean for devId, the screen stays in its offline state with
        // every panel disabled. It returns before a device instance or listener exists, so setData
        // never runs and the dp fields stay unset.
        deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
        if (deviceBean == null) {
            offlineLayout.setVisibility(View.VISIBLE);
            powerLayout.setClickable(false);
            settingLayout.setClickable(false);
            temp1Layout.setClickable(false);
            temp2Layout.setClickable(false);
            trendLayout.setClickable(false);
            return;
        }
        // The cached bean's online flag replaces the intent extra read above.
        isOnline = deviceBean.getIsOnline();

        nameText.setText(deviceBean.getName() + "");

        mDevice = TuyaHomeSdk.newDeviceInstance(devId);
        if (mDevice != null) {
            // Registering here routes dp, status, removal and info pushes for this device to the
            // IDevListener methods below.
            mDevice.registerDevListener(this);
        }
        // Each dp value becomes a string through concatenation. The numeric ones hold tenths of a
        // degree and are parsed again in setData.
        fault = deviceBean.getDps().get("12") + "";
        unit = deviceBean.getDps().get("101") + "";
        power = deviceBean.getDps().get("103") + "";
        currentTempC = deviceBean.getDps().get("104") + "";
        temp1 = deviceBean.getDps().get("106") + "";
        temp2 = deviceBean.getDps().get("114") + "";
        // Boolean.valueOf yields true only for the text "true" in any case, so any other dp 115
        // value marks the output as not working.
        outputState = Boolean.valueOf(deviceBean.getDps().get("115") + "");
        currentTempF = deviceBean.getDps().get("116") + "";
        setData();
    }

    /**
     * Draws every field onto the screen and runs again after each push, so it resets visibility,
     * clickability and the blink timer from scratch every time.
     */
    private void setData() {
        if (isOnline) {
            offlineLayout.setVisibility(View.GONE);
        } else {
            offlineLayout.setVisibility(View.VISIBLE);

        }
        // After the first pass unit holds the symbol, so this block matches only when dp 101 has
        // just delivered a raw letter. setTempViewTemp further down handles the symbol form.
        // Example: currentTempF "752" with unit "F" sets 75.2 and unit becomes ℉.
        if (unit.equals("F")) {
            unit = "℉";
            tempCircleView.setTemp((Integer.valueOf(currentTempF).intValue()) / 10.0 + "");
        } else if (unit.equals("C")) {
            unit = "℃";
            tempCircleView.setTemp((Integer.valueOf(currentTempC).intValue()) / 10.0 + "");
        }
        tempCircleView.setUnit(unit);
        tempCircleView.setWorking(outputState);

        // on shows the hot background and enables the setting, setpoint and trend panels. pause
        // keeps only the setting panel clickable. off disables all four and swaps to the dimmed
        // setting icon. Any other power text leaves the previous look in place.
        if (power.equals("on")) {
            tempCircleView.setStatus("hot");
            backgroundLayout.setBackground(getResources().getDrawable(R.drawable.bg_c929_shape_hot));
            settingImage.setImageResource(R.mipmap.ic_action_panel_c929_setting);
            settingLayout.setClickable(true);
            temp1Layout.setClickable(true);
            temp2Layout.setClickable(true);
            trendLayout.setClickable(true);

        } else if (power.equals("pause")) {
            tempCircleView.setStatus(power);
            settingImage.setImageResource(R.mipmap.ic_action_panel_c929_setting);
            settingLayout.setClickable(true);
            temp1Layout.setClickable(false);
            temp2Layout.setClickable(false);
            trendLayout.setClickable(false);

            backgroundLayout.setBackgroundColor(getResources().getColor(R.color.normalBlack));

        } else if (power.equals("off")) {
            tempCircleView.setStatus(power);
            settingImage.setImageResource(R.mipmap.ic_action_panel_c929_setting_off);
            settingLayout.setClickable(false);
            temp1Layout.setClickable(false);
            temp2Layout.setClickable(false);
            trendLayout.setClickable(false);
            backgroundLayout.setBackgroundColor(getResources().getColor(R.color.normalBlack));
        }
        // Setpoints are drawn from tenths; for example temp1 "-15" with unit ℃ shows -1.5℃.
        temp1Text.setText((Integer.valueOf(temp1).intValue()) / 10.0 + unit);
        temp2Text.setText((Integer.valueOf(temp2).intValue()) / 10.0 + unit);

        // This runs after the power block, so an offline device has every panel disabled whatever
        // its mode. The power panel is enabled only while online.
        if (!isOnline) {
            powerLayout.setClickable(false);
            settingLayout.setClickable(false);
            temp1Layout.setClickable(false);
            temp2Layout.setClickable(false);
            trendLayout.setClickable(false);

        } else {
            powerLayout.setClickable(true);
        }


        // 0 shows the live temperature and stops the blink. 1 and 2 set the alarm text and start
        // the blink between the temperature and AH or AL. 4, 8, 16, 32, 64 and 128 each put a
        // fixed code from E1 to E5 or Er in the circle with a blank unit, and the timer is
        // cancelled so that code stays put.
        if (fault.equals("0")) {
            setTempViewTemp();
            alarmText.setVisibility(View.GONE);
            downTimer.cancel();
        } else if (fault.equals("1")) {
            alarmText.setText(getString(R.string.device_high_temp_alarm));
            alarmText.setVisibility(View.VISIBLE);
            alarm = "AH";
            // Cancelling before starting restarts the 500 ms cycle from now, so a repeated alarm
            // push does not leave an older countdown running.
            downTimer.cancel();
            downTimer.start();
        } else if (fault.equals("2")) {
            alarmText.setText(getString(R.string.device_low_temp_alarm));
            alarmText.setVisibility(View.VISIBLE);
            alarm = "AL";
            downTimer.cancel();
            downTimer.start();
        } else {
            if (fault.equals("4")) {
                tempCircleView.setTemp("E1");
                alarmText.setText(getString(R.string.device_probe1_alarm));
            } else if (fault.equals("8")) {
                tempCircleView.setTemp("E2");
                alarmText.setText(getString(R.string.device_probe2_alarm));
            } else if (fault.equals("16")) {
                tempCircleView.setTemp("E3");
                alarmText.setText(getString(R.string.device_heater_alarm));
            } else if (fault.equals("32")) {
                tempCircleView.setTemp("E4");
                alarmText.setText(getString(R.string.device_temperature_alarm));
            } else if (fault.equals("64")) {
                tempCircleView.setTemp("E5");
                alarmText.setText(getString(R.string.device_heat_time));
            } else if (fault.equals("128")) {
                tempCircleView.setTemp("Er");
                alarmText.setText(getString(R.string.device_probe_alarm));
            }
            tempCircleView.setUnit(" ");
            alarmText.setVisibility(View.VISIBLE);
            downTimer.cancel();
        }
    }

    /**
     * Picks the live reading that matches the symbol unit; for example currentTempC "218" with
     * unit ℃ gives 21.8. A unit still in letter form matches neither branch and leaves the circle
     * unchanged.
     */
    private void setTempViewTemp() {
        if (unit.equals("℉")) {
            tempCircleView.setTemp((Integer.valueOf(currentTempF).intValue()) / 10.0 + "");

        } else if (unit.equals("℃")) {
            tempCircleView.setTemp((Integer.valueOf(currentTempC).intValue()) / 10.0 + "");

        }
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Opens the shared more screen for this device, passing the same homeId and devId this
     * activity received.
     */
    public void goMore(View view) {
        Intent intent = new Intent(ITC306Activity.this, DeviceMoreActivity.class);
        intent.putExtra("homeId", homeId);
        intent.putExtra("devId", devId);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Passes the dp id of the live reading that matches the current unit, 116 for ℉ and
            // 104 for ℃, along with the unit symbol itself.
            case R.id.ll_temp_trend_chart:
                Intent intent = new Intent(ITC306Activity.this, Itc306TrendActivity.class);
                intent.putExtra("productId", deviceBean.getProductId());
                intent.putExtra("devId", devId);
                intent.putExtra("mode", "hot");
                intent.putExtra("unit", unit);
                if (unit.equals("℉")) {
                    intent.putExtra("dpId", "116");
                } else if (unit.equals("℃")) {
                    intent.putExtra("dpId", "104");
                }
                startActivity(intent);
                break;
            // Reads the value schema of dp 106 and turns its min and max into whole-degree bounds
            // using the schema's scale as a power of ten. Then it opens the dialog for the current
            // unit, starting from temp1 and writing back to dp 106.
            case R.id.ll_device_temp1:
                SchemaBean tempSchema1 = deviceBean.getSchemaMap().get("106");
                ValueSchemaBean schemaBean1 = SchemaMapper.toValueSchema(tempSchema1.getProperty());
                if (unit.equals("℉")) {
                    int min = (int) (schemaBean1.getMin() / Math.pow(10, schemaBean1.getScale()) * 1.8 + 32);
                    int max = (int) (schemaBean1.getMax() / Math.pow(10, schemaBean1.getScale()));
                    showTempFDialog(getString(R.string.device_tempf1_setting), temp1, "106", max, min);
                } else if (unit.equals("℃")) {
                    int max = (int) ((schemaBean1.getMax() / Math.pow(10, schemaBean1.getScale()) - 32) / 1.8);
                    int min = (int) (schemaBean1.getMin() / Math.pow(10, schemaBean1.getScale()));
                    showTempCDialog(getString(R.string.device_tempc1_setting), temp1, "106", max, min);
                }
                break;
            // Works like the first setpoint, including reading schema 106 for the bounds, but
            // starts from temp2 and writes to dp 114.
            case R.id.ll_device_temp2:
                SchemaBean tempSchema2 = deviceBean.getSchemaMap().get("106");
                ValueSchemaBean schemaBean2 = SchemaMapper.toValueSchema(tempSchema2.getProperty());
                if (unit.equals("℉")) {
                    int min = (int) (schemaBean2.getMin() / Math.pow(10, schemaBean2.getScale()) * 1.8 + 32);
                    int max = (int) (schemaBean2.getMax() / Math.pow(10, schemaBean2.getScale()));
                    showTempFDialog(getString(R.string.device_tempf2_setting), temp2, "114", max, min);
                } else if (unit.equals("℃")) {
                    int max = (int) ((schemaBean2.getMax() / Math.pow(10, schemaBean2.getScale()) - 32) / 1.8);
                    int min = (int) (schemaBean2.getMin() / Math.pow(10, schemaBean2.getScale()));
                    showTempCDialog(getString(R.string.device_tempc2_setting), temp2, "114", max, min);
                }
                break;
            case R.id.ll_device_power:
                showPowerDialog();
                break;
            case R.id.ll_device_setting:
                // Opens the detailed settings screen for this device; this panel is clickable only
                // while online with power on or pause.
                intent = new Intent(ITC306Activity.this, ITC306SettingActivity.class);
                intent.putExtra("homeId", homeId);
                intent.putExtra("devId", devId);
                startActivity(intent);
                break;
        }
    }

    /**
     * Builds a bottom sheet with two wheels: whole degrees from min to max, and a tenths digit. On
     * confirm the two texts are joined into a tenths integer and sent to dpId, unless the value is
     * too close to the other setpoint. max must not be below min, since the array length is max -
     * min + 1.
     */
    private void showTempFDialog(String title, String temp, String dpId, int max, int min) {
        tempfDialog = new Dialog(ITC306Activity.this, R.style.NormalDialog);
        View view = View.inflate(ITC306Activity.this, R.layout.dialog_temp_c, null);
        tempfDialog.setContentView(view);
        Window window = tempfDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tempfDialog.show();
        ((TextView) tempfDialog.findViewById(R.id.tv_device_choose_tempc_title)).setText(title);
        final LoopView loopView1 = tempfDialog.findViewById(R.id.lv_device_tempc1);
        final LoopView loopView2 = tempfDialog.findViewById(R.id.lv_device_tempc2);
        // For example min 32 and max 40 give the nine items "32" to "40".
        final String[] lefts = new String[max - min + 1];
        for (int i = 0; i < lefts.length; i++) {
            lefts[i] = min + i + "";
        }
        loopView1.setItems(Arrays.asList(lefts));
        // Splits the tenths string at its last character. "235" gives left "23" and right "5";
        // "-15" gives "-1" and "5", which is why negatives need more than two characters. "7"
        // keeps left "0" and right "7".
        String leftValue = "0", rightValue = temp;
        if (Integer.valueOf(temp).intValue() < 0) {
            if (temp.length() > 2) {
                // 小数位数够
                leftValue = temp.substring(0, temp.length() - 1);
                rightValue = temp.substring(temp.length() - 1, temp.length());
            }
        } else {
            if (temp.length() > 1) {
                // 小数位数够
                leftValue = temp.substring(0, temp.length() - 1);
                rightValue = temp.substring(temp.length() - 1, temp.length());
            }
        }
        // Preselects the matching whole degree. If leftValue is not in the list, the wheel keeps
        // its default position.
        for (int i = 0; i < lefts.length; i++) {
            if (lefts[i].equals(leftValue)) {
                loopView1.setCurrentPosition(i);
            }
        }
        // At the top whole degree only a 0 tenths digit is offered, so with max 40 the highest
        // pick is 40.0.
        if (leftValue.equals(lefts[lefts.length - 1])) {
            rights.clear();
            rights.add("0");
            loopView2.setItems(rights);
        } else {
            rights.clear();
            for (int i = 0; i < 10; i++) {
                rights.add(i + "");
            }
            loopView2.setItems(rights);
        }
        for (int i = 0; i < rights.size(); i++) {
            if (rights.get(i).equals(rightValue)) {
                loopView2.setCurrentPosition(i);
            }
        }

        // Moving the first wheel rebuilds the tenths list for the new position and resets the
        // second wheel to its first item.
        loopView1.setListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(int index) {
                if (index == lefts.length - 1) {
                    rights.clear();
                    rights.add("0");
                    loopView2.setItems(rights);
                    loopView2.setCurrentPosition(0);
                } else {

                    rights.clear();
                    for (int i = 0; i < 10; i++) {
                        rights.add(i + "");
                    }
                    loopView2.setItems(rights);
                    loopView2.setCurrentPosition(0);
                }
            }
        });
        tempfDialog.findViewById(R.id.rl_device_choose_tempc_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tempfDialog.dismiss();
                // The wheel texts are joined, not added: "23" and "5" give 235, "-1" and "5" give
                // -15. The result is therefore in tenths, like the dp fields.
                int temp;
                if (Integer.valueOf(rights.get(loopView2.getSelectedItem())) < 0) {
                    temp = (Integer.valueOf("-" + Math.abs(Integer.valueOf(rights.get(loopView2.getSelectedItem())))));
                } else {
                    temp = (Integer.valueOf(lefts[loopView1.getSelectedItem()] + rights.get(loopView2.getSelectedItem())));
                }


                // In this dialog the two setpoints must differ by at least 5 tenths. For example,
                // with temp2 at 240 a pick of 236 for dp 106 differs by 4, so the notice shows and
                // nothing is sent.
                if (dpId.equals("106")) {
                    int tempValue = Integer.valueOf(temp2).intValue();
                    if (Math.abs(temp - tempValue) < 5) {
                        showNoticeDialog(getString(R.string.device_tempc_notice), false);
                    } else {
                        DeviceUtils.sendCommand(dpId, temp, mDevice);
                    }
                } else if (dpId.equals("114")) {
                    int tempValue = Integer.valueOf(temp1).intValue();
                    if (Math.abs(temp - tempValue) < 5) {
                        showNoticeDialog(getString(R.string.device_tempc_notice), false);
                    } else {
                        DeviceUtils.sendCommand(dpId, temp, mDevice);
                    }
                }

            }
        });
    }

    /**
     * Same picker as showTempFDialog but stored in tempcDialog. It requires a gap of only 3 tenths
     * between setpoints and shows a different notice text.
     */
    private void showTempCDialog(String title, String temp, String dpId, int max, int min) {
        tempcDialog = new Dialog(ITC306Activity.this, R.style.NormalDialog);
        View view = View.inflate(ITC306Activity.this, R.layout.dialog_temp_c, null);
        tempcDialog.setContentView(view);
        Window window = tempcDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tempcDialog.show();
        ((TextView) tempcDialog.findViewById(R.id.tv_device_choose_tempc_title)).setText(title);
        final LoopView loopView1 = tempcDialog.findViewById(R.id.lv_device_tempc1);
        final LoopView loopView2 = tempcDialog.findViewById(R.id.lv_device_tempc2);
        final String[] lefts = new String[max - min + 1];
        for (int i = 0; i < lefts.length; i++) {
            lefts[i] = min + i + "";
        }
        loopView1.setItems(Arrays.asList(lefts));
        String leftValue = "0", rightValue = temp;
        if (Integer.valueOf(temp).intValue() < 0) {
            if (temp.length() > 2) {
                // 小数位数够
                leftValue = temp.substring(0, temp.length() - 1);
                rightValue = temp.substring(temp.length() - 1, temp.length());
            }
        } else {
            if (temp.length() > 1) {
                // 小数位数够
                leftValue = temp.substring(0, temp.length() - 1);
                rightValue = temp.substring(temp.length() - 1, temp.length());
            }
        }
        for (int i = 0; i < lefts.length; i++) {
            if (lefts[i].equals(leftValue)) {
                loopView1.setCurrentPosition(i);
            }
        }
        if (leftValue.equals(lefts[lefts.length - 1])) {
            rights.clear();
            rights.add("0");
            loopView2.setItems(rights);
        } else {
            rights.clear();
            for (int i = 0; i < 10; i++) {
                rights.add(i + "");
            }
            loopView2.setItems(rights);
        }
        for (int i = 0; i < rights.size(); i++) {
            if (rights.get(i).equals(rightValue)) {
                loopView2.setCurrentPosition(i);
            }
        }

        loopView1.setListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(int index) {
                if (index == lefts.length - 1) {
                    rights.clear();
                    rights.add("0");
                    loopView2.setItems(rights);
                    loopView2.setCurrentPosition(0);
                } else {

                    rights.clear();
                    for (int i = 0; i < 10; i++) {
                        rights.add(i + "");
                    }
                    loopView2.setItems(rights);
                    loopView2.setCurrentPosition(0);
                }
            }
        });
        tempcDialog.findViewById(R.id.rl_device_choose_tempc_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tempcDialog.dismiss();
                int temp;
                if (Integer.valueOf(rights.get(loopView2.getSelectedItem())) < 0) {
                    temp = (Integer.valueOf("-" + Math.abs(Integer.valueOf(rights.get(loopView2.getSelectedItem())))));
                } else {
                    temp = (Integer.valueOf(lefts[loopView1.getSelectedItem()] + rights.get(loopView2.getSelectedItem())));
                }
                // For example, with temp2 at 200, a pick of 202 for dp 106 differs by 2 and raises
                // the notice, while 203 is sent.
                if (dpId.equals("106")) {
                    int tempValue = Integer.valueOf(temp2).intValue();
                    if (Math.abs(temp - tempValue) < 3) {
                        showNoticeDialog(getString(R.string.device_tempc_notice2), false);
                    } else {
                        DeviceUtils.sendCommand(dpId, temp, mDevice);
                    }
                } else if (dpId.equals("114")) {
                    int tempValue = Integer.valueOf(temp1).intValue();
                    if (Math.abs(temp - tempValue) < 3) {
                        showNoticeDialog(getString(R.string.device_tempc_notice2), false);
                    } else {
                        DeviceUtils.sendCommand(dpId, temp, mDevice);
                    }
                }

            }
        });
    }

    /**
     * Bottom sheet offering three modes that send dp 103 as on, pause or off. The check mark
     * starts on the current power value, and pause is greyed out and disabled while power is off.
     */
    private void showPowerDialog() {
        powerDialog = new Dialog(ITC306Activity.this, R.style.NormalDialog);
        View view = View.inflate(ITC306Activity.this, R.layout.dialog_device_status, null);
        powerDialog.setContentView(view);
        Window window = powerDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        powerDialog.show();
        ((TextView) powerDialog.findViewById(R.id.tv_device_choose_status_title)).setText(getString(R.string.device_power));
        ((TextView) powerDialog.findViewById(R.id.tv_device_status1)).setText(getString(R.string.device_power_on));
        TextView statusText2 = ((TextView) powerDialog.findViewById(R.id.tv_device_status2));
        statusText2.setText(getString(R.string.device_power_pause));
        ((TextView) powerDialog.findViewById(R.id.tv_device_status3)).setText(getString(R.string.device_power_off));
        powerDialog.findViewById(R.id.rl_device_choose_status3).setVisibility(View.VISIBLE);
        if (power.equals("on")) {
            statusText2.setTextColor(getResources().getColor(R.color.normalBlack));
            powerDialog.findViewById(R.id.rl_device_choose_status2).setEnabled(true);
            powerDialog.findViewById(R.id.iv_device_check1).setVisibility(View.VISIBLE);
            powerDialog.findViewById(R.id.iv_device_check2).setVisibility(View.GONE);
            powerDialog.findViewById(R.id.iv_device_check3).setVisibility(View.GONE);
        } else if (power.equals("pause")) {
            statusText2.setTextColor(getResources().getColor(R.color.normalBlack));
            powerDialog.findViewById(R.id.rl_device_choose_status2).setEnabled(true);
            powerDialog.findViewById(R.id.iv_device_check1).setVisibility(View.GONE);
            powerDialog.findViewById(R.id.iv_device_check2).setVisibility(View.VISIBLE);
            powerDialog.findViewById(R.id.iv_device_check3).setVisibility(View.GONE);
        } else if (power.equals("off")) {
            statusText2.setTextColor(getResources().getColor(R.color.grayWordColor1));
            powerDialog.findViewById(R.id.rl_device_choose_status2).setEnabled(false);
            powerDialog.findViewById(R.id.iv_device_check1).setVisibility(View.GONE);
            powerDialog.findViewById(R.id.iv_device_check2).setVisibility(View.GONE);
            powerDialog.findViewById(R.id.iv_device_check3).setVisibility(View.VISIBLE);
        }
        powerDialog.findViewById(R.id.rl_device_choose_status1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The power field is not changed here. The new mode reaches the screen only when
                // onDpUpdate reports dp 103; the check marks are just set before the sheet closes.
                DeviceUtils.sendCommand("103", "on", mDevice);
                powerDialog.findViewById(R.id.iv_device_check1).setVisibility(View.VISIBLE);
                powerDialog.findViewById(R.id.iv_device_check2).setVisibility(View.GONE);
                powerDialog.findViewById(R.id.iv_device_check3).setVisibility(View.GONE);
                powerDialog.dismiss();

            }
        });
        powerDialog.findViewById(R.id.rl_device_choose_status2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.sendCommand("103", "pause", mDevice);
                powerDialog.findViewById(R.id.iv_device_check1).setVisibility(View.GONE);
                powerDialog.findViewById(R.id.iv_device_check2).setVisibility(View.VISIBLE);
                powerDialog.findViewById(R.id.iv_device_check3).setVisibility(View.GONE);
                powerDialog.dismiss();

            }
        });
        powerDialog.findViewById(R.id.rl_device_choose_status3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeviceUtils.sendCommand("103", "off", mDevice);
                powerDialog.findViewById(R.id.iv_device_check1).setVisibility(View.GONE);
                powerDialog.findViewById(R.id.iv_device_check2).setVisibility(View.GONE);
                powerDialog.findViewById(R.id.iv_device_check3).setVisibility(View.VISIBLE);
                powerDialog.dismiss();

            }
        });
        powerDialog.findViewById(R.id.rl_device_choose_status_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                powerDialog.dismiss();
            }
        });
    }


    /**
     * Shows a message that can be closed only with the confirm button. When isRemoved is true,
     * confirming also finishes this activity; onRemoved relies on this.
     */
    private void showNoticeDialog(String notice, final boolean isRemoved) {
        noticeDialog = new Dialog(ITC306Activity.this, R.style.NormalDialog);
        View view = View.inflate(ITC306Activity.this, R.layout.dialog_c929_notice, null);
        noticeDialog.setContentView(view);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        WindowManager.LayoutParams params = noticeDialog.getWindow().getAttributes();
        // The dialog takes 90 percent of the screen width; for example 1080 px gives 972 px.
        params.width = (int) (width * 0.9);
        noticeDialog.getWindow().setAttributes(params);

        noticeDialog.show();
        noticeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                // Consuming the back key stops the dialog from being dismissed without
                // confirmation.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        ((TextView) noticeDialog.findViewById(R.id.tv_notice_content)).setText(notice);
        noticeDialog.findViewById(R.id.tv_notice_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeDialog.dismiss();
                if (isRemoved) {
                    ITC306Activity.this.finish();
                }
            }
        });
    }

    @Override
    public void onDpUpdate(String devId, String dpStr) {
        // A push carries only the dps that changed, so each field is overwritten only when its key
        // is present, and the whole screen is then drawn again. A dp 101 push stores the raw
        // letter again, which setData converts back to a symbol.
        JSONObject json = JSONObject.parseObject(dpStr);
        if (json.get("12") != null) {
            fault = json.get("12") + "";
        }
        if (json.get("101") != null) {
            unit = json.get("101") + "";
        }
        if (json.get("103") != null) {
            power = json.get("103") + "";
        }
        if (json.get("104") != null) {
            currentTempC = json.get("104") + "";
        }
        if (json.get("106") != null) {
            temp1 = json.get("106") + "";
        }
        if (json.get("114") != null) {
            temp2 = json.get("114") + "";
        }
        if (json.get("115") != null) {
            outputState = Boolean.valueOf(json.get("115") + "");
        }
        if (json.get("116") != null) {
            currentTempF = json.get("116") + "";
        }
        setData();
    }

    @Override
    public void onRemoved(String devId) {
        // Only a removal of the device shown here raises the notice; confirming it closes the
        // screen.
        if (devId.equals(this.devId)) {
            showNoticeDialog(getString(R.string.device_remove_notice), true);
        }
    }

    @Override
    public void onStatusChanged(String devId, boolean online) {
        // setData reapplies the offline overlay and, when offline, disables every panel including
        // power.
        isOnline = online;
        setData();

    }

    /**
     * Network changes are ignored; only the device's own online flag from onStatusChanged affects
     * the screen.
     */
    @Override
    public void onNetworkStatusChanged(String s, boolean b) {

    }

    @Override
    public void onDevInfoUpdate(String devId) {
        // Replaces the bean that onClick reads for the product id and schemas. A null result keeps
        // the old bean in place and leaves the name unchanged.
        deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
        if (deviceBean == null) {
            return;
        }
        nameText.setText(deviceBean.getName() + "");
    }
}
