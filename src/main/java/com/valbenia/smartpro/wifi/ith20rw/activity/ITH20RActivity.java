/*
 * Shows a four-channel sensor device from the Tuya home SDK and lets the user change its settings.
 * initData registers this activity as the device listener and calls setData, which reads the SDK's
 * cached DeviceBean and decodes each channel's data points (DPs) into SensorBean objects in a list
 * shared with IthSensorAdapter. DP updates and online changes refresh that list, and alarm DPs can
 * open ITHAlertActivity. The unit row publishes DP 101. Each channel's background image comes from
 * the album or the camera and is cropped into a file named from devId and the channel number.
 * initData must run before setData, so that devId, the adapter and the listener exist.
 */
package com.valbenia.smartpro.wifi.ith20rw.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import android.util.Log;
import android.view.Gravity;
import android.view.View;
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
import com.valbenia.smartpro.base.base.activity.BaseActivity;
import com.valbenia.smartpro.base.base.activity.DeviceMoreActivity;
import com.valbenia.smartpro.base.base.widget.LoadingDialog;
import com.valbenia.smartpro.base.login.utils.CommonUtil;
import com.valbenia.smartpro.wifi.ith20rw.adapter.IthSensorAdapter;
import com.valbenia.smartpro.wifi.ith20rw.bean.SensorBean;
import com.valbenia.smartpro.wifi.ith20rw.utils.FileProviderCompat;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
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
import java.util.Map;

/**
 * @Description：ITH-20R详情界面
 * 101:温度单位：true ℉ false ℃
 * 102:报警
 * 103-106,128:第一路（通道1）
 * 107-111:第二路（通道2），之后每路+n*5
 * 112-116:第三路（通道3）
 * 117-121:第四路（通道4）
 * 122-125:自定义名称（通道1-4）
 * 126:报警是否开启，true开启，false关闭
 */
public class ITH20RActivity extends BaseActivity implements IDevListener, IthSensorAdapter.IthSensorCallback {

    private RecyclerView recyclerView;
    private TextView nameText;
    private TextView statusText;
    private ImageView statusImage;
    private TextView unitFText;
    private TextView unitCText;
    private LinearLayout unitLayout;

    /**
     * Comes from the launch intent and defaults to 0; used to reload home details on later resumes
     * and passed on to DeviceMoreActivity.
     */
    private long homeId;
    private String devId;
    /**
     * Set only by setData, and only when the SDK cache has the device; settingSensor and
     * trendChart read its product id, so they need at least one such setData first.
     */
    private DeviceBean deviceBean;
    /**
     * The listener is registered in initData; it is unregistered and destroyed before each reload
     * in onResume and in onDestroy, so only one instance delivers callbacks.
     */
    private ITuyaDevice mDevice;

    private IthSensorAdapter adapter;
    /**
     * The adapter holds this same list object, so setData rebuilds it in place and then notifies
     * the adapter rather than replacing it.
     */
    private ArrayList<SensorBean> list = new ArrayList<>();
    /**
     * Parsed from DP 101; when true, trendChart labels the chart ℉, otherwise ℃.
     */
    private boolean unit;
    /**
     * Raw integer from DP 102, copied onto every SensorBean; checkAlarm tests it as a bit field.
     */
    private int alarm;
    /**
     * From DP 126; cleared when the alert screen returns RESULT_OK, which stops further alerts
     * until DP 126 is read again.
     */
    private boolean alarmNotify;

    /**
     * Channel chosen in selectBg; the delete and crop steps use it to name that channel's
     * background file.
     */
    private int chNum;
    /**
     * Lets the first onResume call initData directly, while later resumes reload home details
     * first.
     */
    private boolean isFirst;
    private boolean isOnline;
    private Uri mCutUri;
    /**
     * Output URI of the camera capture, kept in a field because the request 19 result is cropped
     * from here and not from the result intent.
     */
    private Uri imageUri;

    /**
     * Set by onPause and cleared by onResume; checkAlarm opens no alert while the activity is
     * paused.
     */
    private boolean isOnPuase = false;

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ith_20r);

        // Views must be bound before onResume, because setData writes to them.
        initViews();

        isFirst = true;
        homeId = getIntent().getLongExtra("homeId", 0);

        loadingDialog = new LoadingDialog(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        isOnPuase = false;

        if (isFirst) {
            isFirst = false;

            initData();
        } else {
            loadingDialog.show();
            // Later resumes fetch home details from the network first, so setData then reads a
            // refreshed SDK cache.
            TuyaHomeSdk.newHomeInstance(homeId).getHomeDetail(new ITuyaHomeResultCallback() {
                @Override
                public void onSuccess(HomeBean homeBean) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();

                            // The old device instance is released before initData creates and
                            // registers a new one; otherwise two listeners would feed setData.
                            if (mDevice != null) {
                                mDevice.unRegisterDevListener();
                                mDevice.onDestroy();
                            }

                            initData();
                        }
                    });
                }

                @Override
                public void onError(String errorCode, String errorMsg) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.dismiss();
                            // On failure the old device instance is kept, and the screen is
                            // redrawn from whatever the cache already holds.
                            setData();
                        }
                    });
                }
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        isOnPuase = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mDevice != null) {
            mDevice.unRegisterDevListener();
            mDevice.onDestroy();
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
        // Tapping the unit row only opens a confirmation sheet; the change is published from
        // there.
        unitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChangeUnitDialog();
            }
        });
    }

    private void initData() {
        // isOnline is read from the intent on the first load only. Later loads keep any value set
        // by onStatusChanged.
        if (adapter == null) {
            // The adapter receives isOnline only here at construction; later online changes update
            // only the status row drawn by setData.
            isOnline = getIntent().getBooleanExtra("isOnline", false);
        }
        devId = getIntent().getStringExtra("devId");
        // The adapter is created once, so later initData calls reuse it and the same list.
        if (adapter == null) {
            adapter = new IthSensorAdapter(this, list, devId, isOnline, this);
            recyclerView.setAdapter(adapter);
        }
        mDevice = TuyaHomeSdk.newDeviceInstance(devId);
        if (mDevice != null) {
            mDevice.registerDevListener(this);
        }

        setData();
    }

    public void goBack(View v) {
        finish();
    }

    /**
     * 跳转设置界面
     */
    public void goMore(View v) {
        Intent gophoto = new Intent(this, DeviceMoreActivity.class);
        gophoto.putExtra("homeId", homeId);
        gophoto.putExtra("devId", devId);
        startActivity(gophoto);
    }

    /**
     * Reads deviceBean, so it can only run after setData has assigned it; the value is turned to
     * text and parsed, so a Boolean or decimal DP fails to parse.
     */
    private int dpValue(String dp) {
        Object value = deviceBean.getDps().get(dp);
        return value == null ? 0 : Integer.valueOf(value + "");
    }

    private void setData() {
        DeviceBean cachedBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
        // Without cached data only the status row is set to disconnected; the list and the name
        // keep their previous contents.
        if (cachedBean == null) {
            statusImage.setImageResource(R.mipmap.disconnected);
            statusText.setText(getString(R.string.device_bbq_disconnect));
            return;
        }
        deviceBean = cachedBean;

        if (isOnline) {
            statusImage.setImageResource(R.mipmap.iconnected);
            statusText.setText(getString(R.string.device_bbq_connect));
        } else {
            statusImage.setImageResource(R.mipmap.disconnected);
            statusText.setText(getString(R.string.device_bbq_disconnect));
        }
        nameText.setText(deviceBean.getName() + "");
        // Boolean.valueOf gives false for a missing DP, which is read as "null", so a missing DP
        // 101 means Celsius.
        unit = Boolean.valueOf(deviceBean.getDps().get("101") + "");
        // Unlike dpValue there is no default here: DP 102 must be present and hold an integer for
        // the parse to succeed.
        alarm = Integer.valueOf(deviceBean.getDps().get("102") + "");
        // A missing DP 126 reads as false, so alerts stay off.
        alarmNotify = Boolean.valueOf(deviceBean.getDps().get("126") + "");
        // The selected unit is drawn dark (#333333) and the other light (#CCCCCC).
        if (unit) {
            unitFText.setTextColor(Color.parseColor("#333333"));
            unitCText.setTextColor(Color.parseColor("#CCCCCC"));
        } else {
            unitFText.setTextColor(Color.parseColor("#CCCCCC"));
            unitCText.setTextColor(Color.parseColor("#333333"));
        }
        // Each call rebuilds exactly four beans, one for each channel index 0 to 3.
        list.clear();
        for (int i = 0; i < 4; i++) {
            SensorBean sensorBean;
            if (i == 0) {
                // Channel 1 is irregular: its second external temperature is DP 128, not 106.
                // Every numeric DP here must hold an integer; a missing one reads as 0.
                int temp = dpValue("103");
                int exTemp = dpValue("104");
                int extemp1 = dpValue("128");
                int hum = dpValue("105");
                // DP 106 is channel 1's hex parameter block, decoded below like the others.
                String paraRaw = deviceBean.getDps().get("106") + "";
                // Custom names use DP 122 + i, so channels 0 to 3 read DPs 122 to 125.
                String name = deviceBean.getDps().get((i + 122) + "") + "";
                sensorBean = new SensorBean(unit, temp, exTemp, extemp1, hum, paraRaw, name);
            } else {
                Map<String, Object> dps = deviceBean.getDps();
                // Channels after the first use five consecutive DPs starting at 107 + (i - 1) * 5,
                // e.g. i = 2 gives 112 to 116 and i = 3 gives 117 to 121, with the last one being
                // the parameter block.
                int temp = dpValue((107 + (i - 1) * 5) + "");
                int exTemp = dpValue((108 + (i - 1) * 5) + "");
                int exTemp1 = dpValue((109 + (i - 1) * 5) + "");
                int hum = dpValue((110 + (i - 1) * 5) + "");
                String paraRaw = deviceBean.getDps().get((111 + (i - 1) * 5) + "") + "";
                String name = deviceBean.getDps().get((i + 122) + "") + "";
                sensorBean = new SensorBean(unit, temp, exTemp, exTemp1, hum, paraRaw, name);
            }
            // A missing DP reaches here as the text "null", because it was concatenated with "".
            // In that case, or for a block shorter than the 46 characters read below such as an
            // empty one, 54 zeros are filled in so every field below parses to 0 and the version
            // reads "0.0".
            if (sensorBean.getParaRaw() == null || sensorBean.getParaRaw().equals("null") || sensorBean.getParaRaw().length() < 46) {
                String paraRaw = "";
                for (int m = 0; m < 54; m++) {
                    paraRaw += "0";
                }
                sensorBean.setParaRaw(paraRaw);
            }

            // Characters 0-1 are hex for the channel number, e.g. "02" gives 2; characters 2-3
            // give the type the same way.
            sensorBean.setChNum(Integer.valueOf(sensorBean.getParaRaw().substring(0, 2), 16));
            sensorBean.setType(Integer.valueOf(sensorBean.getParaRaw().substring(2, 4), 16));
            // The byte at characters 6-7 comes before the point and the byte at 4-5 after it, e.g.
            // "0301" at characters 4-7 gives "1.3".
            sensorBean.setVersion(Integer.valueOf(sensorBean.getParaRaw().substring(6, 8), 16) + "." +
                    Integer.valueOf(sensorBean.getParaRaw().substring(4, 6), 16));
            // The single byte at characters 8-9 is the interval, e.g. "3C" gives 60.
            sensorBean.setInterval(Integer.valueOf(sensorBean.getParaRaw().substring(8, 10), 16));
            // Each 16-bit field is stored low byte first, so the two pairs are swapped before
            // parsing. shortValue() then restores the sign, e.g. "F6" then "FF" gives "FFF6" =
            // 65526, which becomes -10. Fields run to character 46.
            sensorBean.setTempH(Integer.valueOf(sensorBean.getParaRaw().substring(12, 14) +
                    sensorBean.getParaRaw().substring(10, 12), 16).shortValue());
            sensorBean.setTempL(Integer.valueOf(sensorBean.getParaRaw().substring(16, 18) +
                    sensorBean.getParaRaw().substring(14, 16), 16).shortValue());
            sensorBean.setExTempH(Integer.valueOf(sensorBean.getParaRaw().substring(20, 22) +
                    sensorBean.getParaRaw().substring(18, 20), 16).shortValue());
            sensorBean.setExTempL(Integer.valueOf(sensorBean.getParaRaw().substring(24, 26) +
                    sensorBean.getParaRaw().substring(22, 24), 16).shortValue());
            sensorBean.setHumH(Integer.valueOf(sensorBean.getParaRaw().substring(28, 30) +
                    sensorBean.getParaRaw().substring(26, 28), 16).shortValue());
            sensorBean.setHumL(Integer.valueOf(sensorBean.getParaRaw().substring(32, 34) +
                    sensorBean.getParaRaw().substring(30, 32), 16).shortValue());
            sensorBean.setTempSc(Integer.valueOf(sensorBean.getParaRaw().substring(36, 38) +
                    sensorBean.getParaRaw().substring(34, 36), 16).shortValue());
            sensorBean.setExTempSc(Integer.valueOf(sensorBean.getParaRaw().substring(40, 42) +
                    sensorBean.getParaRaw().substring(38, 40), 16).shortValue());
            sensorBean.setHumSc(Integer.valueOf(sensorBean.getParaRaw().substring(44, 46) +
                    sensorBean.getParaRaw().substring(42, 44), 16).shortValue());
            // Every channel gets the same device-wide alarm value.
            sensorBean.setAlarm(alarm);
            list.add(sensorBean);
        }
        adapter.notifyDataSetChanged();
    }

    private void checkAlarm() {
        // An alert opens only when all four hold: not paused, alarm above 1, bit 0 clear, and
        // notifications on. E.g. 6 (binary 110) opens it, 5 is odd so it does not, and 0 is too
        // small.
        if (!isOnPuase &&
                alarm > 1 &&
                (alarm & 1) == 0 &&
                alarmNotify) {

            Intent intent = new Intent(this, ITHAlertActivity.class);
            intent.putExtra("devId", devId);
            intent.putExtra("sensorList", list);
            intent.putExtra("unit", unit);
            intent.putExtra("alarm", alarm);
            // Request code 18 is matched in onActivityResult, where a RESULT_OK return clears
            // alarmNotify.
            startActivityForResult(intent, 18);
        }
    }

    @Override
    public void onDpUpdate(String s, String s1) {
        // Only one branch runs per update. A payload holding DP 126 updates alarmNotify alone,
        // even if it also holds other DPs. DP 102 updates alarm and checks it without rebuilding
        // the list, so the beans keep the old alarm value until the next setData. Any other
        // payload, such as a DP 101 unit change, triggers a full rebuild from the SDK cache.
        JSONObject dps = JSONObject.parseObject(s1);
        if (dps.get("126") != null) {
            alarmNotify = Boolean.valueOf(dps.get("126") + "");
        } else if (dps.get("102") != null) {
            alarm = Integer.valueOf(dps.get("102") + "");
            checkAlarm();
        } else {
            setData();
        }
    }

    @Override
    public void onRemoved(String s) {

    }

    @Override
    public void onStatusChanged(String s, boolean b) {
        // setData then redraws the status row from this value.
        isOnline = b;
        setData();
    }

    @Override
    public void onNetworkStatusChanged(String s, boolean b) {

    }

    @Override
    public void onDevInfoUpdate(String s) {

    }

    @Override
    public void selectBg(int chNum) {
        // Stored before the dialog opens, because the crop and delete steps read it after the user
        // picks an option.
        this.chNum = chNum;
        showSelectBgDialog();
    }

    @Override
    public void settingSensor(SensorBean sensorBean) {
        // Uses deviceBean, so it needs a bean cached by an earlier setData.
        Intent goSettingSensor = new Intent(this, ITHSettingsActivity.class);
        goSettingSensor.putExtra("devId", devId);
        goSettingSensor.putExtra("productId", deviceBean.getProductId());
        goSettingSensor.putExtra("sensorBean", sensorBean);
        startActivity(goSettingSensor);
    }

    @Override
    public void trendChart(SensorBean sensorBean) {
        // Passes the channel's decoded parameters and a unit symbol built from the current unit
        // flag.
        Intent goITHTrendChart = new Intent(this, ITHTrendChartActivity.class);
        goITHTrendChart.putExtra("devId", devId);
        goITHTrendChart.putExtra("productId", deviceBean.getProductId());
        goITHTrendChart.putExtra("chNum", sensorBean.getChNum());
        goITHTrendChart.putExtra("interval", sensorBean.getInterval());
        goITHTrendChart.putExtra("haveTemp", sensorBean.isHaveTemp());
        goITHTrendChart.putExtra("haveHum", sensorBean.isHaveHum());
        goITHTrendChart.putExtra("haveExTemp", sensorBean.isHaveExTemp());
        goITHTrendChart.putExtra("sensorName", sensorBean.getName());
        if (unit) {
            goITHTrendChart.putExtra("unit", "℉");
        } else {
            goITHTrendChart.putExtra("unit", "℃");
        }
        startActivity(goITHTrendChart);
    }


    /**
     * 从底部展示模式Dialog
     */
    private void showChangeUnitDialog() {
        // Bottom sheet: the window is anchored at the bottom, spans the full width and wraps its
        // content height.
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_ith_change_unit, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        dialog.findViewById(R.id.change_unit_confirm_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 底部确认
                dialog.dismiss();
                loadingDialog.show();
                Map<String, Object> map = new HashMap<>();
                // Publishes the inverse of the current unit without changing the UI here; the
                // screen is redrawn when the device reports DP 101 back through onDpUpdate, which
                // falls through to setData.
                map.put("101", !unit);
                final String jsonString = JSON.toJSONString(map);
                // mDevice must be non-null here; it is set by initData.
                mDevice.publishDps(jsonString, new IResultCallback() {
                    @Override
                    public void onError(String code, String error) {
                        Log.i("DeviceUtils", code + error);
                        Toast.makeText(ITH20RActivity.this, code + error, Toast.LENGTH_LONG).show();
                        // Both callbacks check isShowing first, so a dialog that is already closed
                        // is not dismissed again.
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onSuccess() {
                        Log.i("DeviceUtils", "onSuccess");
                        if (loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                });
            }
        });
        dialog.findViewById(R.id.change_unit_cancel_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 底部取消
                dialog.dismiss();
            }
        });
    }

    private void showSelectBgDialog() {
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_ith_select_bg, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        dialog.findViewById(R.id.rl_select_bg_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // requestPermission looks only at the first entry; WRITE_EXTERNAL_STORAGE there
                // selects the album path, and anything else selects the camera.
                String[] writeAndRead = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                requestPermission(writeAndRead);
            }
        });
        dialog.findViewById(R.id.rl_select_bg_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String[] camera = new String[]{Manifest.permission.CAMERA};
                requestPermission(camera);
            }
        });
        dialog.findViewById(R.id.rl_select_bg_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Deletes the channel's background file, e.g. devId "abc" and channel 2 give
                // "abc2.png" in the public Pictures folder, then redraws the list.
                File path = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
                File mCutFile = new File(path, devId + chNum + ".png");
                if (mCutFile.exists()) {
                    mCutFile.delete();
                }
                adapter.notifyDataSetChanged();
            }
        });
        dialog.findViewById(R.id.rl_select_bg_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so a cancelled crop leaves the old image and
        // an alert screen closed that way keeps alarmNotify on.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1:
                // Request 1 is an album pick, and its returned URI is handed to the crop screen as
                // request 2.
                startActivityForResult(CutForPhoto(data.getData()), 2);
                break;
            case 2:
                // Request 2 means the crop was written to the channel's file, so the list is
                // redrawn.
                adapter.notifyDataSetChanged();
                break;
            case 18:
                alarmNotify = false;
                break;
            case 19:
                // Request 19 is a camera capture, cropped from the URI saved in openCamera.
                startActivityForResult(CutForPhoto(imageUri), 2);
                break;
            default:
                break;
        }
    }

    private void openAlbum() {
        Intent fromAlbum = new Intent(Intent.ACTION_PICK);
        fromAlbum.setType("image/*");
        startActivityForResult(fromAlbum, 1);
    }

    public void openCamera() {
        File path = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
        // The name carries a timestamp to the second, so captures taken in different seconds do
        // not overwrite each other.
        String name = "acme" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis())) + ".png";
        File file = new File(path, name);
        String folderPath = file.getPath();
        // The parent folder is found by cutting the path at its last separator, and it is created
        // when missing so the camera app can write into it.
        File folder = new File(folderPath.substring(0, folderPath.lastIndexOf(File.separator)));
        if (!folder.exists()) {
            folder.mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Request 19 is matched in onActivityResult, which crops the image at this URI.
        imageUri = FileProviderCompat.getUriForFile(this, file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, 19);
    }

    private Intent CutForPhoto(Uri uri) {
        try {
            // Builds a crop intent whose output replaces the channel's background file; the old
            // file is deleted and an empty one created first.
            Intent intent = new Intent("com.android.camera.action.CROP");
            File path = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
            File mCutFile = new File(path, devId + chNum + ".png");
            if (mCutFile.exists()) {
                mCutFile.delete();
            }
            if (!path.exists()) {
                path.mkdirs();
            }
            mCutFile.createNewFile();

            Uri imageUri = Uri.fromFile(mCutFile);
            mCutUri = imageUri;

            intent.putExtra("crop", true);
            if (Build.MANUFACTURER.equals("HUAWEI")) {
                intent.putExtra("aspectX", 9998);
                intent.putExtra("aspectY", 9999);
            } else {
                // Other makers get a 5:1 crop; the output size is the screen width less 30 dp by
                // 60 dp.
                intent.putExtra("aspectX", 5);
                intent.putExtra("aspectY", 1);
            }

            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);

            intent.putExtra("outputX", dm.widthPixels - CommonUtil.dp2px(this,30));
            intent.putExtra("outputY", CommonUtil.dp2px(this,60));

            intent.putExtra("scale", true);
            intent.putExtra("return-data", false);
            if (uri != null) {
                intent.setDataAndType(uri, "image/*");
            }
            if (imageUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            }
            intent.putExtra("noFaceDetection", true);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            // From Android N on, the crop app is granted read access to the source URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            return intent;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Returns null when the output file can't be created.
        return null;
    }

    private void requestPermission(String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the first permission in the array is checked; a missing grant leads to a
            // request with code 0 and waits for onRequestPermissionsResult.
            if (checkSelfPermission(permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, 0);
            } else {
                if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    openAlbum();
                } else {
                    openCamera();
                }
            }
        } else {
            if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                openAlbum();
            } else {
                openCamera();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // A result of 0 is PERMISSION_GRANTED for the first permission; a denial does
                // nothing, and the user must tap again.
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        openAlbum();
                    } else {
                        openCamera();
                    }
                }
            }
        }
    }
}
