/*
 * Shows and edits two settings of a Tuya device whose id arrives as the "devId" intent extra: data
 * point 108, a boolean that selects ℃ display when true and ℉ when false, and data point 110, a
 * temperature calibration held in tenths of a degree. initData reads both values from the cached
 * DeviceBean and registers this activity as the device listener, so later reports reach
 * onDpUpdate, which overwrites the fields and redraws through setData. The step buttons and the
 * dialog all pass their value to setCompenValue, which range-checks it and publishes point 110.
 * The isSetting flag lets only one such publish run at a time.
 */
package com.valbenia.smartpro.device.wifi.sousVide.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.DeviceUtils;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.HashMap;
import java.util.Locale;

public class SousVideSetActivity extends BaseActivity implements IDevListener {

    private ToggleButton unitSwitch;
    private ImageView subImage, addImage;
    private RelativeLayout compenLayout;
    private TextView compenText, compenUnit;

    private ITuyaDevice mDevice;
    private DeviceBean deviceBean;
    private String devId;
    /**
     * Mirror of data point 108: true shows the calibration in ℃ with one decimal, false shows it
     * in ℉ as a whole number.
     */
    private boolean unit;
    /**
     * Raw value of data point 110 in tenths, e.g. 25 stands for 2.5 in ℃ mode.
     */
    private int calibration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sous_vide_set);
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mDevice is created in initData and may be null; the listener registered there is
        // released before the instance itself is destroyed.
        if (mDevice != null) {
            mDevice.unRegisterDevListener();
            mDevice.onDestroy();
        }
    }

    private void initViews() {
        unitSwitch = findViewById(R.id.bbq_unit_switch);
        compenText = findViewById(R.id.tv_temp_calibration);
        compenUnit = findViewById(R.id.tv_temp_calibration_unit);
        compenLayout = findViewById(R.id.rl_temp_calibration);
        subImage = findViewById(R.id.iv_temp_calibration_sub);
        addImage = findViewById(R.id.iv_temp_calibration_add);

        unitSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Flipping the unit sends the inverted 108 and 110 = 0 in one command, so
                    // every unit change also resets the calibration to zero. The switch's checked
                    // state is rewritten from unit whenever setData runs.
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("108", !unit);
                    params.put("110", 0);
                    DeviceUtils.sendCommand(params, mDevice);
                } catch (Exception e) {
                }
            }
        });

        subImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are dropped while a publish is pending; see isSetting.
                if (!isSetting) {
                    isSetting = true;
                    if (unit) {
                        // In ℃ mode the text holds one decimal. Subtracting 0.1 can leave binary
                        // noise, so the result is formatted to one decimal and parsed back, e.g.
                        // "2.5" gives exactly 2.4.
                        double temp = Double.valueOf(compenText.getText().toString()) - 0.1;
                        String s = String.format(Locale.ENGLISH, "%.1f", temp);
                        setCompenValue(Double.valueOf(s));
                    } else {
                        // In ℉ mode the text is a whole number, so Integer.valueOf is used and the
                        // step is 1, e.g. "2" becomes 1, published as 10.
                        setCompenValue(Integer.valueOf(compenText.getText().toString()) - 1);
                    }
                }
            }
        });

        addImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isSetting) {
                    isSetting = true;
                    if (unit) {
                        // Same rounding as the minus button: "2.5" plus 0.1 becomes "2.6",
                        // published as 26.
                        double temp = Double.valueOf(compenText.getText().toString()) + 0.1;
                        String s = String.format(Locale.ENGLISH, "%.1f", temp);
                        setCompenValue(Double.valueOf(s));
                    } else {
                        setCompenValue(Integer.valueOf(compenText.getText().toString()) + 1);
                    }
                }
            }
        });

        compenLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens only once a value is displayed; the text is parsed as a double
                // in both modes.
                if (!TextUtils.isEmpty(compenText.getText().toString())) {
                    showCalibrationDialog(Double.valueOf(compenText.getText().toString()));
                }
            }
        });
    }

    private void initData() {
        // The DeviceBean snapshot supplies the initial values, while the ITuyaDevice instance
        // publishes commands and delivers reports.
        devId = getIntent().getStringExtra("devId");
        deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
        mDevice = TuyaHomeSdk.newDeviceInstance(devId);
        if (mDevice != null) {
            mDevice.registerDevListener(this);
        }
        if (deviceBean != null) {
            // Boolean.valueOf yields true only for the text "true" (in any case), so a missing 108
            // counts as ℉. Point 110 is expected to hold an integer.
            unit = Boolean.valueOf(deviceBean.getDps().get("108") + "");
            calibration = Integer.valueOf(deviceBean.getDps().get("110") + "");
            setData();
        }
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * The switch is checked when unit is false. ℃ divides by 10.0, so 25 shows "2.5". ℉ uses
     * integer division, so 25 shows "2" and -25 shows "-2".
     */
    private void setData() {
        unitSwitch.setChecked(!unit);
        if (unit) {
            compenUnit.setText("℃");
            compenText.setText((Integer.valueOf(calibration) / 10.0) + "");
        } else {
            compenUnit.setText("℉");
            compenText.setText((Integer.valueOf(calibration) / 10) + "");
        }
    }

    /**
     * Rejects values beyond ±10 in ℃ or ±18 in ℉, clearing isSetting so the next tap can try
     * again; exactly 10 or 18 passes.
     */
    private void setCompenValue(double value) {
        if (unit) {
            if (Math.abs(value) > 10) {
                isSetting = false;
                return;
            }
        } else {
            if (Math.abs(value) > 18) {
                isSetting = false;
                return;
            }
        }
        // The device stores tenths, so the value is scaled by 10 and truncated toward zero, e.g.
        // 1.5 becomes 15 and ℉ 3 becomes 30. Only 110 is sent, leaving 108 untouched.
        HashMap<String, Object> params = new HashMap<>();
        params.put("110", (int) (value * 10));
        String s = JSON.toJSONString(params);
        // Both outcomes clear isSetting. The callback does not touch the display; the text changes
        // only when setData runs.
        mDevice.publishDps(s, new IResultCallback() {
            @Override
            public void onError(String code, String error) {
                isSetting = false;
            }

            @Override
            public void onSuccess() {
                isSetting = false;
            }
        });
    }

    @Override
    public void onDpUpdate(String devId, String dpStr) {
        // A report may carry only some points, so each field is replaced only when its key is
        // present, and then the screen is redrawn.
        JSONObject dps = JSONObject.parseObject(dpStr);
        if (dps.get("108") != null) {
            unit = Boolean.valueOf(dps.get("108") + "");
        }
        if (dps.get("110") != null) {
            calibration = Integer.valueOf(dps.get("110") + "");
        }
        setData();
    }

    /**
     * The remaining listener callbacks are empty; removal, online status and info changes do not
     * alter this screen.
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

    /**
     * Shared by both step buttons and the dialog's confirm button. Each caller sets it before
     * calling setCompenValue, which clears it on rejection or when the publish reports success or
     * error.
     */
    private boolean isSetting = false;

    /**
     * 展示校准对话框
     */
    private void showCalibrationDialog(double temp) {
        // The dialog is sized to 80% of the screen width, e.g. 864 px on a 1080 px wide display.
        final Dialog dialog = new Dialog(this, R.style.EditTextDialog);
        View view = View.inflate(this, R.layout.dialog_bbq_compensation, null);
        dialog.setContentView(view);
        WindowManager cookWM = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics cookDM = new DisplayMetrics();
        cookWM.getDefaultDisplay().getMetrics(cookDM);
        int width = cookDM.widthPixels;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = (int) (width * 0.8);
        dialog.getWindow().setAttributes(lp);
        dialog.show();
        final EditText editText = dialog.findViewById(R.id.et_compensation_value);
        TextView unitText = dialog.findViewById(R.id.tv_compensation_unit);
        // The input type follows the unit: ℃ allows a signed decimal and ℉ only a signed whole
        // number, which is why the ℉ value is cast to int before display.
        if (unit) {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
            unitText.setText("℃");
            editText.setText(temp + "");
        } else {
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
            unitText.setText("℉");
            editText.setText((int) (temp) + "");
        }
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
        dialog.findViewById(R.id.iv_bbq_dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_compensation_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes even when a publish is already pending; in that case the entry
                // is dropped.
                dialog.dismiss();
                if (!isSetting) {
                    try {
                        isSetting = true;
                        // Empty or partial input such as "-" makes Double.valueOf throw, and the
                        // catch lowers isSetting again. A typed 1.25 is truncated to 12 tenths.
                        setCompenValue(Double.valueOf(editText.getText().toString()));
                    } catch (Exception e) {
                        isSetting = false;
                    }
                }
            }
        });
    }
}
