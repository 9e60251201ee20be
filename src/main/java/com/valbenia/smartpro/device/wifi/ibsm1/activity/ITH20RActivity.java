/*
 * Shows one device with four sensor channels, built from the Tuya SDK's cached data points (dps):
 * connection status, name, temperature unit and per-channel readings. onCreate binds the views,
 * then initData builds the adapter over the shared list, registers this activity as the device
 * listener and calls setData. Every dp, status or online change calls setData again, which
 * rebuilds all four SensorBean rows and then runs checkAlarm. checkAlarm opens an alert screen,
 * and its confirmation, returned through onActivityResult, holds alerts off until dp 126 is
 * reported again. Row callbacks open the sensor settings or a trend chart, or start the background
 * flow: permission check, source picker, album or camera, then a crop written to a per-channel PNG
 * file.
 */
package com.valbenia.smartpro.device.wifi.ibsm1.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.CommonUtils;
import com.valbenia.smartpro.base.utils.FileProviderCompat;
import com.valbenia.smartpro.base.utils.RequestCode;
import com.valbenia.smartpro.base.widget.LoadingDialog;
import com.valbenia.smartpro.device.wifi.common.activity.DeviceMoreActivity;
import com.valbenia.smartpro.device.wifi.ibsm1.adapter.IthSensorAdapter;
import com.valbenia.smartpro.device.wifi.ibsm1.bean.SensorBean;
import com.valbenia.smartpro.device.wifi.ibsm1.utils.IthParams;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.api.ITuyaDevice;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Device reports arrive through IDevListener and row actions through
 * IthSensorAdapter.IthSensorCallback; both paths end in setData, in another activity or in the
 * background-image flow.
 */
public class ITH20RActivity extends BaseActivity implements IDevListener, IthSensorAdapter.IthSensorCallback {

    private TextView nameText; //名称
    private TextView statusText; //状态文字
    private ImageView statusImage; //状态图标
    private TextView unitFText; //华氏度文字
    private TextView unitCText; //摄氏度文字
    private LinearLayout unitLayout;
    private RecyclerView recyclerView;

    /**
     * Created once in initData over the list field; setData refills that same list and then
     * notifies the adapter, so the list reference must not be replaced.
     */
    private IthSensorAdapter adapter;
    private String devId;
    private long homeId;
    private DeviceBean deviceBean;
    private ITuyaDevice mDevice;
    private LoadingDialog loadingDialog;
    private boolean isOnline; //是否在线
    private Dialog noticeDialog;
    private Dialog unitDialog;
    private Dialog bgDialog;
    /**
     * Each completed setData leaves exactly four entries here, one per channel; the list is also
     * passed to the alert screen as an extra.
     */
    private ArrayList<SensorBean> list = new ArrayList<>(); //数据
    /**
     * Read from dp 126 by Boolean.valueOf, so only the text "true" sets it; a RESULT_OK from the
     * alert clears it.
     */
    private boolean alarmNotify; //是否需要弹框提示
    private boolean alarmConfirmed; //alert confirmed, held until dp 126 is reported again
    /**
     * Channel chosen by selectBg; it names the background file devId + chNum + ".png" used by the
     * crop and the delete, e.g. device id "d1" and channel 2 give "d12.png".
     */
    private int chNum; //通道号

    /**
     * Raw value of dp 102, copied into every SensorBean; checkAlarm needs it above 1 with the
     * IthParams.CANCEL_ALM bits clear.
     */
    private int alarm;
    /**
     * From dp 101: true darkens the ℉ label and sends "℉" to the trend chart, and false does the
     * same for ℃.
     */
    private boolean unit; //单位

    /**
     * Set in onPause and cleared in onResume so that checkAlarm launches no alert while this
     * screen is not in front.
     */
    private boolean isOnPuase = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be bound before initData, because initData attaches the adapter to the
        // RecyclerView and calls setData, which fills the labels.
        setContentView(R.layout.activity_ith_20r);
        initViews();
        homeId = getIntent().getLongExtra("homeId", 0L);
        loadingDialog = new LoadingDialog(this);
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isOnPuase = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isOnPuase = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed before the device handle is destroyed so no further reports
        // reach this activity; open dialogs are dismissed so their windows do not outlive it.
        if (mDevice != null) {
            mDevice.unRegisterDevListener();
            mDevice.onDestroy();
        }
        if (unitDialog != null && unitDialog.isShowing()) {
            unitDialog.dismiss();
        }
        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.dismiss();
        }
        if (bgDialog != null && bgDialog.isShowing()) {
            bgDialog.dismiss();
        }
    }

    private void initViews() {
        nameText = findViewById(R.id.tv_ith_name);
        statusText = findViewById(R.id.tv_ith_connect_status);
        statusImage = findViewById(R.id.iv_ith_connect_status);
        unitFText = findViewById(R.id.tv_ith_unit_f);
        unitCText = findViewById(R.id.tv_ith_unit_c);
        unitLayout = findViewById(R.id.ll_ith_unit_change);
        recyclerView = findViewById(R.id.rv_ith_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setFocusableInTouchMode(false);

        unitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeUnitDialog();
            }
        });
    }

    private void initData() {
        devId = getIntent().getStringExtra("devId");
        // Only a starting value; setData replaces it from the cached DeviceBean whenever one
        // exists.
        isOnline = getIntent().getBooleanExtra("isOnline", true);
        // The adapter is built once and keeps the list reference, so later setData calls only need
        // notifyDataSetChanged.
        if (adapter == null) {
            adapter = new IthSensorAdapter(this, list, devId, this);
            recyclerView.setAdapter(adapter);
        }
        // Registering this activity routes onDpUpdate, onStatusChanged, onRemoved and
        // onDevInfoUpdate here until onDestroy unregisters it.
        mDevice = TuyaHomeSdk.newDeviceInstance(devId);
        if (mDevice != null) {
            mDevice.registerDevListener(this);
        }
        setData();
    }

    public void goBack(View v) {
        finish();
    }

    public void goMore(View v) {
        Intent intent = new Intent(this, DeviceMoreActivity.class);
        intent.putExtra("homeId", homeId);
        intent.putExtra("devId", devId);
        startActivity(intent);
    }

    /**
     * Parses the string form of a cached dp as an int, e.g. a stored 235 gives 235; deviceBean
     * must already be set, which setData does before calling this.
     */
    private int dpValue(String dp) {
        Object value = deviceBean.getDps().get(dp);
        return value == null ? 0 : Integer.valueOf(value + "");
    }

    private void setData() {
        deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
        // Without cached device data the screen shows disconnected and keeps the previous rows and
        // alarm state.
        if (deviceBean == null) {
            statusImage.setImageResource(R.mipmap.disconnected);
            statusText.setText(getString(R.string.device_bbq_disconnect));
            return;
        }

        // Online state comes from the cached bean, so this value replaces whatever onStatusChanged
        // stored.
        isOnline = deviceBean.getIsOnline();
        if (isOnline) {
            statusImage.setImageResource(R.mipmap.iconnected);
            statusText.setText(getString(R.string.device_bbq_connect));
        } else {
            statusImage.setImageResource(R.mipmap.disconnected);
            statusText.setText(getString(R.string.device_bbq_disconnect));
        }

        nameText.setText(deviceBean.getName() + "");

        // Converting to a string first means a missing dp reads as "null", which Boolean.valueOf
        // turns into false.
        unit = Boolean.valueOf(deviceBean.getDps().get("101") + "");
        alarm = Integer.valueOf(deviceBean.getDps().get("102") + "");
        alarmNotify = Boolean.valueOf(deviceBean.getDps().get("126") + "");

        if (unit) {
            unitFText.setTextColor(Color.parseColor("#333333"));
            unitCText.setTextColor(Color.parseColor("#CCCCCC"));
        } else {
            unitFText.setTextColor(Color.parseColor("#CCCCCC"));
            unitCText.setTextColor(Color.parseColor("#333333"));
        }

        // Cleared in place because the adapter holds this same instance.
        list.clear();

        // Channel 0 reads dps 103, 104, 128 and 105, with 106 as its background flag. Channel i,
        // from 1 to 3, reads four consecutive dps from 106 + (i - 1) * 5 + 1, so channel 2 uses
        // 112 to 115, with 116 as its flag. Each parameter string comes from dp 122 + i, e.g. 124
        // for channel 2.
        for (int i = 0; i < 4; i++) {
            SensorBean sensorBean;
            if (i == 0) {
               // A dp absent from the cached map reads as 0.
               int currentTemp = dpValue("103");
               int currentHum = dpValue("104");
               int currentExTemp = dpValue("128");
               int battery = dpValue("105");
               String isInBackground = deviceBean.getDps().get("106") + "";
               String paraRaw = deviceBean.getDps().get((i + 122) + "") + "";
               sensorBean = new SensorBean(unit, currentTemp, currentHum, currentExTemp, battery, isInBackground, paraRaw);
            } else {
                int currentTemp = dpValue(106 + ((i - 1) * 5) + 1 + "");
                int currentHum = dpValue(106 + ((i - 1) * 5) + 2 +"");
                int currentExTemp = dpValue(106 + ((i - 1) * 5) + 3 +"");
                int battery = dpValue(106 + ((i - 1) * 5) + 4 + "");
                String isInBackground = deviceBean.getDps().get(106 + ((i - 1) * 5) + 5 + "") + "";
                String paraRaw = deviceBean.getDps().get((i + 122) + "") + "";
                sensorBean = new SensorBean(unit, currentTemp, currentHum, currentExTemp, battery, isInBackground, paraRaw);
            }
            // Anything but exactly 54 characters, including a missing dp that became the text
            // "null", is replaced by 54 zeros so the fixed offsets below can be read and every
            // numeric field decodes to 0.
            if ((sensorBean.getParaRaw() == null) || (sensorBean.getParaRaw().length() != 54)) {
                String temp = "";
                for (int j = 0; j < 54; j++) {
                    temp += "0";
                }
                sensorBean.setParaRaw(temp);
            }
            // The string is read as hex bytes: byte 0 is the channel number, byte 1 the type, and
            // byte 4 the interval. The version text is byte 3, a dot, then byte 2, e.g. bytes "01"
            // then "02" at offsets 4 and 6 give "2.1".
            sensorBean.setChNum(Integer.valueOf(sensorBean.getParaRaw().substring(0, 2), 16));
            sensorBean.setType(Integer.valueOf(sensorBean.getParaRaw().substring(2, 4), 16));
            sensorBean.setVersion(Integer.valueOf(sensorBean.getParaRaw().substring(6, 8), 16) + "." + Integer.valueOf(sensorBean.getParaRaw().substring(4, 6), 16));
            sensorBean.setInterval(Integer.valueOf(sensorBean.getParaRaw().substring(8, 10), 16));
            // Each 16-bit value is stored low byte first. The two hex bytes are swapped, parsed,
            // then cast to short so values of 0x8000 and up become negative, e.g. "F6FF" becomes
            // "FFF6" = 65526, which the cast turns into -10. Bytes 5 to 22 give nine such values
            // ending at offset 46, and the rest of the string is not read here.
            sensorBean.setTempH((short) Integer.valueOf((sensorBean.getParaRaw().substring(12, 14) + sensorBean.getParaRaw().substring(10, 12)), 16).intValue());
            sensorBean.setTempL((short) Integer.valueOf((sensorBean.getParaRaw().substring(16, 18) + sensorBean.getParaRaw().substring(14, 16)), 16).intValue());
            sensorBean.setExTempH((short) Integer.valueOf((sensorBean.getParaRaw().substring(20, 22) + sensorBean.getParaRaw().substring(18, 20)), 16).intValue());
            sensorBean.setExTempL((short) Integer.valueOf((sensorBean.getParaRaw().substring(24, 26) + sensorBean.getParaRaw().substring(22, 24)), 16).intValue());
            sensorBean.setHumH((short) Integer.valueOf((sensorBean.getParaRaw().substring(28, 30) + sensorBean.getParaRaw().substring(26, 28)), 16).intValue());
            sensorBean.setHumL((short) Integer.valueOf((sensorBean.getParaRaw().substring(32, 34) + sensorBean.getParaRaw().substring(30, 32)), 16).intValue());
            sensorBean.setTempSc((short) Integer.valueOf((sensorBean.getParaRaw().substring(36, 38) + sensorBean.getParaRaw().substring(34, 36)), 16).intValue());
            sensorBean.setExTempSc((short) Integer.valueOf((sensorBean.getParaRaw().substring(40, 42) + sensorBean.getParaRaw().substring(38, 40)), 16).intValue());
            sensorBean.setHumSc((short) Integer.valueOf((sensorBean.getParaRaw().substring(44, 46) + sensorBean.getParaRaw().substring(42, 44)), 16).intValue());
            sensorBean.setAlarm(alarm);
            list.add(sensorBean);
        }

        // Rows redraw first, then checkAlarm decides on the alert from the alarm and alarmNotify
        // values just loaded.
        adapter.notifyDataSetChanged();
        checkAlarm();
    }

    private void checkAlarm(){
        // An alert opens only while the screen is in front, the alarm is above 1 with no
        // IthParams.CANCEL_ALM bit set, dp 126 is true and no alert has been confirmed since dp
        // 126 was last reported. Because setData calls this after every refresh, alarmConfirmed is
        // what stops the alert reopening once it returns.
        if (!isOnPuase && (alarm > 1) && ((alarm & IthParams.CANCEL_ALM) == 0x00) && alarmNotify && !alarmConfirmed) {
            Intent intent = new Intent(this, ITHAlertActivity.class);
            intent.putExtra("devId", devId);
            intent.putExtra("sensorList", list);
            intent.putExtra("unit", unit);
            intent.putExtra("alarm", alarm);
            // Request code 18 brings the result back to onActivityResult, where RESULT_OK sets
            // alarmConfirmed.
            startActivityForResult(intent, 18);
        }
    }

    @Override
    public void onDpUpdate(String devId, String jsonStr) {
        // One key is handled per report, and dp 126 takes priority over dp 102. A dp 126 report
        // clears alarmConfirmed so a new alert may open; setData then reloads alarm and
        // alarmNotify from the cached bean and redraws everything.
        JSONObject jsonObject = JSONObject.parseObject(jsonStr);
        if (jsonObject.get("126") != null) {
            alarmNotify = Boolean.valueOf(jsonObject.get("126") + "");
            alarmConfirmed = false;
        } else if (jsonObject.get("102") != null) {
            alarm = Integer.valueOf(jsonObject.get("102") + "");
        }
        setData();
    }

    @Override
    public void onRemoved(String devId) {
        // Only the removal of this activity's own device shows the notice, whose confirm button
        // then finishes the activity.
        if (devId.equals(this.devId)) {
            showNoticeDialog(getString(R.string.device_remove_notice), true);
        }
    }

    @Override
    public void onStatusChanged(String devId, boolean online) {
        // setData recomputes isOnline from the cached bean, so the redraw follows the SDK's stored
        // state.
        isOnline = online;
        setData();
    }

    @Override
    public void onNetworkStatusChanged(String devId, boolean status) {

    }

    @Override
    public void onDevInfoUpdate(String devId) {
        // Only the name is refreshed; readings wait for the next dp report.
        deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
        if (deviceBean == null) {
            return;
        }
        nameText.setText(deviceBean.getName() + "");
    }

    @Override
    public void selectBg(int chNum) {
        // The channel is stored before the permission step because the dialog, the crop and the
        // delete run later and read chNum from this field.
        this.chNum = chNum;
        requestPermission(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
    }

    @Override
    public void settingSensor(SensorBean sensorBean) {
        //探头设置
        Intent intent = new Intent(this, ITHSettingsActivity.class);
        intent.putExtra("devId", devId);
        intent.putExtra("productId", deviceBean.getProductId());
        intent.putExtra("sensorBean", sensorBean);
        startActivity(intent);
    }

    @Override
    public void trendChart(SensorBean sensorBean) {
        //温度图表
        Intent intent = new Intent(this, ITHTrendChartActivity.class);
        intent.putExtra("devId", devId);
        intent.putExtra("productId", deviceBean.getProductId());
        intent.putExtra("chNum", sensorBean.getChNum());
        intent.putExtra("interval", sensorBean.getInterval());
        intent.putExtra("haveTemp", sensorBean.isHaveTemp());
        intent.putExtra("haveHum", sensorBean.isHaveHum());
        intent.putExtra("haveExTemp", sensorBean.isHaveExTemp());
        intent.putExtra("sensorName", sensorBean.getName());
        // The chart receives the unit as a symbol derived from dp 101: ℉ when true, ℃ otherwise.
        if (unit) {
            intent.putExtra("unit", "℉");
        } else {
            intent.putExtra("unit", "℃");
        }
        startActivity(intent);
    }

    private void showNoticeDialog(String noticeContent, final boolean isExit) {
        noticeDialog = new Dialog(this, R.style.NormalDialog);
        View inflate = View.inflate(this, R.layout.dialog_c929_notice, null);
        noticeDialog.setContentView(inflate);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int widthPixels = outMetrics.widthPixels;
        WindowManager.LayoutParams attributes = noticeDialog.getWindow().getAttributes();
        // The dialog is 80% of the screen width, e.g. 864 px on a 1080 px wide screen.
        attributes.width = (int) (widthPixels * 0.8);
        noticeDialog.getWindow().setAttributes(attributes);
        noticeDialog.show();

        //显示通知
        noticeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming the back key leaves the confirm button as the way to close the notice,
                // so a removal notice ends in finish().
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        TextView textView = noticeDialog.findViewById(R.id.tv_notice_content);
        textView.setText(noticeContent);
        noticeDialog.findViewById(R.id.tv_notice_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noticeDialog.dismiss();
                if (isExit) finish();
            }
        });
    }

    private void showChangeUnitDialog() {
        unitDialog = new Dialog(this, R.style.NormalDialog);
        View inflate = View.inflate(this, R.layout.dialog_ith_change_unit, null);
        unitDialog.setContentView(inflate);
        Window dialogWindow = unitDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.BottomDialogStyle);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        unitDialog.show();

        unitDialog.findViewById(R.id.change_unit_confirm_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unitDialog.dismiss();
                loadingDialog.show();
                HashMap<String, Object> dpsMap = new HashMap<>();
                // Publishes the opposite of the current unit. The labels do not change here, only
                // when the device reports dp 101 and onDpUpdate reruns setData.
                dpsMap.put("101", !unit);
                String dps = JSON.toJSONString(dpsMap);
                // The loading dialog is dismissed on both outcomes; an error also shows the code
                // and message in a toast.
                mDevice.publishDps(dps, new IResultCallback() {
                    @Override
                    public void onError(String code, String error) {
                        Toast.makeText(ITH20RActivity.this, code + error, Toast.LENGTH_LONG).show();
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onSuccess() {
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                });
            }
        });

        unitDialog.findViewById(R.id.change_unit_cancel_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unitDialog.dismiss();
            }
        });
    }

    private void showSelectBgDialog() {
        bgDialog = new Dialog(this, R.style.NormalDialog);
        View inflate = View.inflate(this, R.layout.dialog_ith_select_bg, null);
        bgDialog.setContentView(inflate);
        Window dialogWindow = bgDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.BottomDialogStyle);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        bgDialog.show();

        bgDialog.findViewById(R.id.rl_select_bg_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bgDialog.dismiss();
                openAlbum();
            }
        });

        bgDialog.findViewById(R.id.rl_select_bg_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bgDialog.dismiss();
                openCamera();
            }
        });

        bgDialog.findViewById(R.id.rl_select_bg_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bgDialog.dismiss();
                // Deletes this channel's background file in the external Pictures folder, named as
                // in CutForPhoto, then redraws the rows.
                File baseDir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
                File bgFile = new File(baseDir, devId + chNum + ".png");
                //删除文件
                if (bgFile.exists()) {
                    bgFile.delete();
                }
                adapter.notifyDataSetChanged();
            }
        });

        bgDialog.findViewById(R.id.rl_select_bg_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bgDialog.dismiss();
            }
        });
    }

    /**
     * Camera output location saved by openCamera; the ITH_TAKE_PHOTO result crops the file found
     * here rather than anything in the returned intent.
     */
    private Uri imageUri;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results change nothing, so an alert closed without RESULT_OK leaves
        // alarmConfirmed unset.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        // Request codes used here: PICK_PHOTO is the album, ITH_TAKE_PHOTO is the camera,
        // CROP_PHOTO is the crop, 18 is the alert and 20 is the permission request. The album and
        // camera results both go on to the crop, and a finished crop refreshes the list.
        switch (requestCode) {
            // The picked image's Uri comes from the result intent and becomes the crop source.
            case RequestCode.PICK_PHOTO:
                //图库选择照片
                Intent intent = CutForPhoto(data.getData());
                if (intent != null) {
                    startActivityForResult(intent, RequestCode.CROP_PHOTO);
                }
                break;
            case RequestCode.CROP_PHOTO:
                // The crop has written the channel's background file, so the rows are redrawn to
                // show it.
                adapter.notifyDataSetChanged();
                break;
            case RequestCode.ITH_TAKE_PHOTO:
                //拍照
                Intent intent1 = CutForPhoto(imageUri);
                if (intent1 != null) {
                    startActivityForResult(intent1, RequestCode.CROP_PHOTO);
                }
                break;
            case 18:
                // Confirming clears alarmNotify and sets alarmConfirmed; checkAlarm then stays
                // quiet until a dp 126 report resets the flag.
                alarmNotify = false;
                alarmConfirmed = true;
                break;
            default:
                break;
        }
    }

    private void openAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, RequestCode.PICK_PHOTO);
    }

    public void openCamera() {
        // 创建File对象，用于存储拍照后的图片
        File outputImage = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
        // The photo goes to a PNG in the external Pictures folder whose name carries a
        // yyyyMMddHHmmss timestamp, so shots in different seconds get different files.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String fileName = "valbenia" + sdf.format(new Date(System.currentTimeMillis())) + ".png";
        outputImage = new File(outputImage, fileName);
        String path = outputImage.getPath();
        // Stripping the last path segment yields the Pictures folder itself, which is created if
        // missing so the camera app can write the file.
        File dir = new File(path.substring(0, path.lastIndexOf(File.separator)));
        if (!dir.exists()) {
            //文件夹不存在创建文件夹
            dir.mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A FileProviderCompat Uri is stored in imageUri, the field that is read when the camera
        // result arrives.
        imageUri = FileProviderCompat.getUriForFile(this, outputImage);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, RequestCode.ITH_TAKE_PHOTO);
    }

    private Intent CutForPhoto(Uri uri) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            // 设置裁剪
            File baseDir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
            // The crop writes straight into the per-channel background file, which is created
            // first, with its folder, if it is missing. If creating it throws IOException, null is
            // returned and the caller skips the crop.
            File bgFile = new File(baseDir, devId + chNum + ".png");
            if (!bgFile.exists()) {
                baseDir.mkdirs();
                bgFile.createNewFile();
            }
            Uri imgUri = Uri.fromFile(bgFile);
            intent.putExtra("crop", true);
            // aspectX , aspectY :宽高的比例
            if (Build.MANUFACTURER.equals("HUAWEI")) {
                // Devices whose Build.MANUFACTURER matches this check receive 9998:9999 as the
                // aspect pair; all others receive 5:1.
                intent.putExtra("aspectX", 9998);
                intent.putExtra("aspectY", 9999);
            } else {
                intent.putExtra("aspectX", 5);
                intent.putExtra("aspectY", 1);
            }
            WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics outMetrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(outMetrics);
            // Output is the screen width less 30 dp by 60 dp, both converted to pixels by
            // CommonUtils.dp2px.
            intent.putExtra("outputX", outMetrics.widthPixels - CommonUtils.dp2px(this, 30)); //宽度
            intent.putExtra("outputY", CommonUtils.dp2px(this, 60)); //高度
            intent.putExtra("scale", true);
            // With return-data false, the cropped image is expected in EXTRA_OUTPUT, the
            // background file, rather than in the result intent.
            intent.putExtra("return-data", false);
            if (uri != null) {
                intent.setDataAndType(uri, "image/*");
            }
            if (imgUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
            }
            intent.putExtra("noFaceDetection", true);//关闭人脸检测
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            // From Android N the crop app is granted read access to the source Uri, such as the
            // FileProviderCompat Uri from the camera.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            return intent;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void requestPermission(String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the first permission, CAMERA, decides whether to ask; when it is already
            // granted, the source dialog opens without checking the storage permissions.
            if (checkSelfPermission(permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                // Request code 20 is answered in onRequestPermissionsResult.
                requestPermissions(permissions, 20);
            } else {
                showSelectBgDialog();
            }
        } else {
            showSelectBgDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 20 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // An empty result, as when the request is interrupted, and any denied permission both
            // leave the dialog closed; only a full grant opens it.
            if (grantResults.length > 0) {
                boolean success = true;

                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        success = false;
                        break;
                    }
                }

                if (success) {
                    showSelectBgDialog();
                }
            }
        }
    }
}
