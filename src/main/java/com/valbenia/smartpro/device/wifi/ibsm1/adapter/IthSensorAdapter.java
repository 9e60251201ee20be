/*
 * Fills a RecyclerView with one card per SensorBean in the list it is given. Sensors whose type
 * equals IthParams.tx_pt_no get only a not-connected panel. The rest get a name, a background
 * picture, temperature, external temperature and humidity readings with alarm badges, and a
 * battery bar. Raw readings are scaled down by 100 and shown in ℉ or ℃ according to getUnit(), and
 * alarm state is tested against per-channel bit masks in IthParams.CH_ALARM. Taps on the camera,
 * settings and history icons are passed to the IthSensorCallback supplied at construction.
 */
package com.valbenia.smartpro.device.wifi.ibsm1.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.base.widget.RoundedImagView;
import com.valbenia.smartpro.device.wifi.ibsm1.bean.SensorBean;
import com.valbenia.smartpro.device.wifi.ibsm1.utils.IthParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The list is kept by reference, so the owner can change it and then notify this adapter;
 * getItemCount reads its current size.
 */
public class IthSensorAdapter extends RecyclerView.Adapter {
    private Context context;
    // 列表数据
    private ArrayList<SensorBean> list;
    // 设备ID
    private String devId;

    // 回调
    private IthSensorCallback callback;
    // inflater
    private LayoutInflater inflater;


    /**
     * 构造方法
     *
     * @param context context
     * @param list    数据
     */
    public IthSensorAdapter(Context context, ArrayList<SensorBean> list, String devId, IthSensorCallback callback) {
        this.context = context;
        this.list = list;
        // devId is used only as the prefix of the per-channel background file names built in
        // onBindViewHolder.
        this.devId = devId;
        this.callback = callback;
        // Created once here and reused by onCreateViewHolder for every row.
        inflater = LayoutInflater.from(context);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Every view type gets the same layout and the type argument is ignored; attachToRoot is
        // false because the RecyclerView adds the row itself.
        return new SensorViewHolder(inflater.inflate(R.layout.item_sensor_list, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // Holders are recycled, so the branches below set both the shown and the hidden view of
        // each pair; otherwise a row could keep the state of the sensor bound to it before.
        SensorBean sensorBean = list.get(i);
        // A sensor of this type is shown only as the not-connected panel, and none of the reading
        // views are updated.
        if (sensorBean.getType() == IthParams.tx_pt_no) {
            // 未连接显示
            ((SensorViewHolder) viewHolder).probeInfoLayout.setVisibility(View.GONE);
            ((SensorViewHolder) viewHolder).probeFailedImage.setVisibility(View.VISIBLE);
        } else {
            // 已连接显示
            ((SensorViewHolder) viewHolder).probeInfoLayout.setVisibility(View.VISIBLE);
            ((SensorViewHolder) viewHolder).probeFailedImage.setVisibility(View.GONE);
            // 设置探头名称
            String name = StringUtils.decode(sensorBean.getName()).trim();
            String rename = "";
            // The decoded name must be non-empty after trimming, and the raw stored name must not
            // be the literal text "null".
            if ((!TextUtils.isEmpty(name)) && !sensorBean.getName().equals("null")) {
                rename = name;
            } else {
                // Channel numbers start at 0, so chNum 2 is labelled "Sensor 3".
                rename = "Sensor " + (sensorBean.getChNum() + 1);
            }
            ((SensorViewHolder) viewHolder).nameText.setText(rename);
            // 背景
            File path = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
            // A custom background is read from the public Pictures directory, named devId followed
            // by the channel number and ".png", so device "abc" on channel 1 reads abc1.png. Any
            // code that saves a chosen background must use this same name for it to appear here.
            String fileName = devId + sensorBean.getChNum() + ".png";
            File bgFile = new File(path, fileName);
            // An empty file counts as absent, so the channel's default art is used instead.
            if (bgFile.exists() && bgFile.length() > 0) {
                ((SensorViewHolder) viewHolder).bgImage.setVisibility(View.VISIBLE);
                // The file is decoded on the calling thread each time the row is bound.
                // Try-with-resources closes the stream, and an IOException is only printed, so
                // binding carries on.
                try (FileInputStream in = new FileInputStream(bgFile)) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    ((SensorViewHolder) viewHolder).bgImage.setImageBitmap(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // Without a custom picture, each of the four channels RX_CH_IN, RX_CH1, RX_CH2 and
                // RX_CH3 gets its own default image. Any other channel number keeps whatever image
                // the recycled view already showed.
                if (sensorBean.getChNum() == IthParams.RX_CH_IN) {
                    ((SensorViewHolder) viewHolder).bgImage.setImageResource(R.mipmap.icon_ith_sensor_default_bg1);
                } else if (sensorBean.getChNum() == IthParams.RX_CH1) {
                    ((SensorViewHolder) viewHolder).bgImage.setImageResource(R.mipmap.icon_ith_sensor_default_bg2);
                } else if (sensorBean.getChNum() == IthParams.RX_CH2) {
                    ((SensorViewHolder) viewHolder).bgImage.setImageResource(R.mipmap.icon_ith_sensor_default_bg3);
                } else if (sensorBean.getChNum() == IthParams.RX_CH3) {
                    ((SensorViewHolder) viewHolder).bgImage.setImageResource(R.mipmap.icon_ith_sensor_default_bg4);
                }
            }


            ((SensorViewHolder) viewHolder).cameraImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the channel number goes to the callback, whereas the settings and
                    // history taps below receive the whole bean.
                    callback.selectBg(sensorBean.getChNum());
                }
            });
            ((SensorViewHolder) viewHolder).settingImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The bean captured here is the one bound now; a later rebind replaces this
                    // listener with one holding the new bean.
                    callback.settingSensor(sensorBean);
                }
            });
            ((SensorViewHolder) viewHolder).historyImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    callback.trendChart(sensorBean);
                }
            });


            // getUnit() true selects Fahrenheit. The two branches differ only in the conversion,
            // the number formatting and the unit labels set at their end.
            if (sensorBean.getUnit()) {
                // A sensor without the temperature channel shows a grey dash placeholder in place
                // of a value or a failure icon.
                if (sensorBean.isHaveTemp()) {
                    // Raw values at or above 28000 count as no valid reading and show the failure
                    // icon instead of a number. Valid values are divided by 10, then by 10.0, and
                    // converted with F = C × 1.8 + 32. For example, a raw 2560 gives 25.6 ℃, then
                    // 78.08, which String.format with one decimal and English locale prints as
                    // "78.1".
                    if (sensorBean.getTemp() < 28000) {
                        ((SensorViewHolder) viewHolder).tempText.setTextColor(Color.parseColor("#333333"));
                        ((SensorViewHolder) viewHolder).tempUnitText.setTextColor(Color.parseColor("#333333"));
                        ((SensorViewHolder) viewHolder).probeTempImage.setImageResource(R.mipmap.icon_ith_sensor_history_temperature_check);
                        ((SensorViewHolder) viewHolder).tempText.setText(String.format(Locale.ENGLISH, "%.1f", (sensorBean.getTemp() / 10) / 10.0 * 1.8 + 32.0));
                        ((SensorViewHolder) viewHolder).tempInfoLayout.setVisibility(View.VISIBLE);
                        ((SensorViewHolder) viewHolder).tempFailedImage.setVisibility(View.INVISIBLE);
                        // 报警
                        if ((sensorBean.getAlarm() & IthParams.CH_ALARM[sensorBean.getChNum()][0]) != 0) {
                            ((SensorViewHolder) viewHolder).tempAlert.setImageResource(R.mipmap.icon_ith_high_temp_alert);
                            ((SensorViewHolder) viewHolder).tempAlert.setVisibility(View.VISIBLE);
                        } else if ((sensorBean.getAlarm() & IthParams.CH_ALARM[sensorBean.getChNum()][1]) != 0) {
                            ((SensorViewHolder) viewHolder).tempAlert.setImageResource(R.mipmap.icon_ith_low_temp_alert);
                            ((SensorViewHolder) viewHolder).tempAlert.setVisibility(View.VISIBLE);
                        } else {
                            ((SensorViewHolder) viewHolder).tempAlert.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        ((SensorViewHolder) viewHolder).probeTempImage.setImageResource(R.mipmap.icon_ith_sensor_history_temperature_uncheck);
                        ((SensorViewHolder) viewHolder).tempInfoLayout.setVisibility(View.INVISIBLE);
                        ((SensorViewHolder) viewHolder).tempFailedImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    ((SensorViewHolder) viewHolder).tempText.setTextColor(Color.parseColor("#CCCCCC"));
                    ((SensorViewHolder) viewHolder).tempUnitText.setTextColor(Color.parseColor("#CCCCCC"));
                    ((SensorViewHolder) viewHolder).probeTempImage.setImageResource(R.mipmap.icon_ith_sensor_history_temperature_uncheck);
                    ((SensorViewHolder) viewHolder).tempText.setText("——");
                    ((SensorViewHolder) viewHolder).tempInfoLayout.setVisibility(View.VISIBLE);
                    ((SensorViewHolder) viewHolder).tempFailedImage.setVisibility(View.INVISIBLE);
                }

                // 外接温度
                if (sensorBean.isHaveExTemp()) {
                    // 显示外接温度
                    ((SensorViewHolder) viewHolder).externalLayout.setVisibility(View.VISIBLE);
                    ((SensorViewHolder) viewHolder).exTempLayout.setVisibility(View.VISIBLE);

                    // External temperature uses the same 28000 limit, scaling and conversion as
                    // the main reading, so a raw 1500 shows "59.0" ℉.
                    if (sensorBean.getExTemp() < 28000) {
                        ((SensorViewHolder) viewHolder).exTempText.setText("" + String.format(Locale.ENGLISH, "%.1f", (sensorBean.getExTemp() / 10) / 10.0 * 1.8 + 32.0));
                        ((SensorViewHolder) viewHolder).exTempInfoLayout.setVisibility(View.VISIBLE);
                        ((SensorViewHolder) viewHolder).exTempFailedImage.setVisibility(View.INVISIBLE);
                        // 报警
                        if ((sensorBean.getAlarm() & IthParams.CH_ALARM[sensorBean.getChNum()][2]) != 0) {
                            ((SensorViewHolder) viewHolder).exTempAlert.setImageResource(R.mipmap.icon_ith_high_temp_alert);
                            ((SensorViewHolder) viewHolder).exTempAlert.setVisibility(View.VISIBLE);
                        } else if ((sensorBean.getAlarm() & IthParams.CH_ALARM[sensorBean.getChNum()][3]) != 0) {
                            ((SensorViewHolder) viewHolder).exTempAlert.setImageResource(R.mipmap.icon_ith_low_temp_alert);
                            ((SensorViewHolder) viewHolder).exTempAlert.setVisibility(View.VISIBLE);
                        } else {
                            ((SensorViewHolder) viewHolder).exTempAlert.setVisibility(View.INVISIBLE);
                        }

                    } else {
                        ((SensorViewHolder) viewHolder).exTempInfoLayout.setVisibility(View.INVISIBLE);
                        ((SensorViewHolder) viewHolder).exTempFailedImage.setVisibility(View.VISIBLE);
                    }

                } else {

                    ((SensorViewHolder) viewHolder).externalLayout.setVisibility(View.GONE);
                    ((SensorViewHolder) viewHolder).exTempLayout.setVisibility(View.GONE);
                }

                ((SensorViewHolder) viewHolder).tempUnitText.setText("℉");
                ((SensorViewHolder) viewHolder).exTempUnitText.setText("℉");

            } else {
                // The Celsius branch prints the scaled double by string concatenation, not
                // String.format, so the text is what Double.toString gives; a raw 2560 shows
                // "25.6".
                if (sensorBean.isHaveTemp()) {
                    // Alarm bits come from getAlarm() masked with the row CH_ALARM[chNum]. Index 0
                    // shows the high badge and index 1 the low badge for temperature, 2 and 3 do
                    // the same for external temperature, 4 and 5 for humidity, and 6 marks a probe
                    // fault. High is tested first, so when both bits are set only the high badge
                    // shows. chNum must be a valid row index of CH_ALARM.
                    if (sensorBean.getTemp() < 28000) {
                        ((SensorViewHolder) viewHolder).tempText.setTextColor(Color.parseColor("#333333"));
                        ((SensorViewHolder) viewHolder).tempUnitText.setTextColor(Color.parseColor("#333333"));
                        ((SensorViewHolder) viewHolder).probeTempImage.setImageResource(R.mipmap.icon_ith_sensor_history_temperature_check);
                        ((SensorViewHolder) viewHolder).tempText.setText("" + (sensorBean.getTemp() / 10) / 10.0);
                        ((SensorViewHolder) viewHolder).tempInfoLayout.setVisibility(View.VISIBLE);
                        ((SensorViewHolder) viewHolder).tempFailedImage.setVisibility(View.INVISIBLE);
                        // 报警
                        if ((sensorBean.getAlarm() & IthParams.CH_ALARM[sensorBean.getChNum()][0]) != 0) {
                            ((SensorViewHolder) viewHolder).tempAlert.setImageResource(R.mipmap.icon_ith_high_temp_alert);
                            ((SensorViewHolder) viewHolder).tempAlert.setVisibility(View.VISIBLE);
                        } else if ((sensorBean.getAlarm() & IthParams.CH_ALARM[sensorBean.getChNum()][1]) != 0) {
                            ((SensorViewHolder) viewHolder).tempAlert.setImageResource(R.mipmap.icon_ith_low_temp_alert);
                            ((SensorViewHolder) viewHolder).tempAlert.setVisibility(View.VISIBLE);
                        } else {
                            ((SensorViewHolder) viewHolder).tempAlert.setVisibility(View.INVISIBLE);
                        }

                    } else {
                        ((SensorViewHolder) viewHolder).probeTempImage.setImageResource(R.mipmap.icon_ith_sensor_history_temperature_uncheck);
                        ((SensorViewHolder) viewHolder).tempInfoLayout.setVisibility(View.INVISIBLE);
                        ((SensorViewHolder) viewHolder).tempFailedImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    ((SensorViewHolder) viewHolder).tempText.setTextColor(Color.parseColor("#CCCCCC"));
                    ((SensorViewHolder) viewHolder).tempUnitText.setTextColor(Color.parseColor("#CCCCCC"));
                    ((SensorViewHolder) viewHolder).probeTempImage.setImageResource(R.mipmap.icon_ith_sensor_history_temperature_uncheck);
                    ((SensorViewHolder) viewHolder).tempText.setText("——");
                    ((SensorViewHolder) viewHolder).tempInfoLayout.setVisibility(View.VISIBLE);
                    ((SensorViewHolder) viewHolder).tempFailedImage.setVisibility(View.INVISIBLE);
                }

                // 外接温度
                if (sensorBean.isHaveExTemp()) {
                    // 显示外接温度
                    ((SensorViewHolder) viewHolder).externalLayout.setVisibility(View.VISIBLE);
                    ((SensorViewHolder) viewHolder).exTempLayout.setVisibility(View.VISIBLE);

                    // Readings at or above 28000 hide the number and show the failure icon, as for
                    // the main temperature; a raw 1500 shows "15.0".
                    if (sensorBean.getExTemp() < 28000) {
                        ((SensorViewHolder) viewHolder).exTempText.setText("" + (sensorBean.getExTemp() / 10) / 10.0);
                        ((SensorViewHolder) viewHolder).exTempInfoLayout.setVisibility(View.VISIBLE);
                        ((SensorViewHolder) viewHolder).exTempFailedImage.setVisibility(View.INVISIBLE);
                        // 报警
                        if ((sensorBean.getAlarm() & IthParams.CH_ALARM[sensorBean.getChNum()][2]) != 0) {
                            ((SensorViewHolder) viewHolder).exTempAlert.setImageResource(R.mipmap.icon_ith_high_temp_alert);
                            ((SensorViewHolder) viewHolder).exTempAlert.setVisibility(View.VISIBLE);
                        } else if ((sensorBean.getAlarm() & IthParams.CH_ALARM[sensorBean.getChNum()][3]) != 0) {
                            ((SensorViewHolder) viewHolder).exTempAlert.setImageResource(R.mipmap.icon_ith_low_temp_alert);
                            ((SensorViewHolder) viewHolder).exTempAlert.setVisibility(View.VISIBLE);
                        } else {
                            ((SensorViewHolder) viewHolder).exTempAlert.setVisibility(View.INVISIBLE);
                        }

                    } else {
                        ((SensorViewHolder) viewHolder).exTempInfoLayout.setVisibility(View.INVISIBLE);
                        ((SensorViewHolder) viewHolder).exTempFailedImage.setVisibility(View.VISIBLE);
                    }

                } else {

                    ((SensorViewHolder) viewHolder).externalLayout.setVisibility(View.GONE);
                    ((SensorViewHolder) viewHolder).exTempLayout.setVisibility(View.GONE);
                }
                ((SensorViewHolder) viewHolder).tempUnitText.setText("℃");
                ((SensorViewHolder) viewHolder).exTempUnitText.setText("℃");
            }

            // 湿度
            if (sensorBean.isHaveHum()) {
                ((SensorViewHolder) viewHolder).humLayout.setVisibility(View.VISIBLE);
                // Humidity is valid below 10000 and is scaled the same way, so a raw 4550 shows
                // 45.5. Its alarm bits reuse the temperature high and low badge images. A sensor
                // without humidity has the whole block removed with GONE.
                if (sensorBean.getHumidity() < 10000) {
                    ((SensorViewHolder) viewHolder).probeHumImage.setImageResource(R.mipmap.icon_ith_sensor_history_humidity_check);
                    ((SensorViewHolder) viewHolder).humidityText.setText("" + (sensorBean.getHumidity() / 10) / 10.0);
                    ((SensorViewHolder) viewHolder).humInfoLayout.setVisibility(View.VISIBLE);
                    ((SensorViewHolder) viewHolder).humFailedImage.setVisibility(View.INVISIBLE);
                    // 报警
                    if ((sensorBean.getAlarm() & IthParams.CH_ALARM[sensorBean.getChNum()][4]) != 0) {
                        ((SensorViewHolder) viewHolder).humidityAlert.setImageResource(R.mipmap.icon_ith_high_temp_alert);
                        ((SensorViewHolder) viewHolder).humidityAlert.setVisibility(View.VISIBLE);
                    } else if ((sensorBean.getAlarm() & IthParams.CH_ALARM[sensorBean.getChNum()][5]) != 0) {
                        ((SensorViewHolder) viewHolder).humidityAlert.setImageResource(R.mipmap.icon_ith_low_temp_alert);
                        ((SensorViewHolder) viewHolder).humidityAlert.setVisibility(View.VISIBLE);
                    } else {
                        ((SensorViewHolder) viewHolder).humidityAlert.setVisibility(View.INVISIBLE);
                    }
                } else {
                    ((SensorViewHolder) viewHolder).probeHumImage.setImageResource(R.mipmap.icon_ith_sensor_history_humidity_uncheck);
                    ((SensorViewHolder) viewHolder).humInfoLayout.setVisibility(View.INVISIBLE);
                    ((SensorViewHolder) viewHolder).humFailedImage.setVisibility(View.VISIBLE);
                }

            } else {
                ((SensorViewHolder) viewHolder).humLayout.setVisibility(View.GONE);
            }

            // 探针异常，显示失败图标
            if ((sensorBean.getAlarm() & IthParams.CH_ALARM[sensorBean.getChNum()][6]) != 0) {
                // Because this check runs after the readings are filled in, a set probe-fault bit
                // overrides any value already shown. Every channel the sensor has switches to its
                // failure icon, even when its raw value was in range.
                if (sensorBean.isHaveTemp()) {
                    ((SensorViewHolder) viewHolder).probeTempImage.setImageResource(R.mipmap.icon_ith_sensor_history_temperature_uncheck);
                    ((SensorViewHolder) viewHolder).tempInfoLayout.setVisibility(View.INVISIBLE);
                    ((SensorViewHolder) viewHolder).tempFailedImage.setVisibility(View.VISIBLE);
                }
                if (sensorBean.isHaveExTemp()) {
                    ((SensorViewHolder) viewHolder).exTempInfoLayout.setVisibility(View.INVISIBLE);
                    ((SensorViewHolder) viewHolder).exTempFailedImage.setVisibility(View.VISIBLE);
                }
                if (sensorBean.isHaveHum()) {
                    ((SensorViewHolder) viewHolder).probeHumImage.setImageResource(R.mipmap.icon_ith_sensor_history_humidity_uncheck);
                    ((SensorViewHolder) viewHolder).humInfoLayout.setVisibility(View.INVISIBLE);
                    ((SensorViewHolder) viewHolder).humFailedImage.setVisibility(View.VISIBLE);
                }
            }

            // 设置电池电量
            double width = (100 - sensorBean.getBattery()) * 0.18;
            // The bar width is (100 − battery) × 0.18 dp, from 0 dp at 100% to 18 dp at 0%; 75%
            // gives 4.5 dp. Since the view is aligned to the parent's right edge, it grows
            // leftward as the charge drops.
            int height = dpToPx(12);
            // New params are built on every bind, replacing any set for this view in the layout
            // file.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dpToPx(width), height);
            // The margins are 2.8 dp at the sides and 1.8 dp at top and bottom; at density 3 these
            // round to 8 px and 5 px.
            params.leftMargin = dpToPx(2.8);
            params.rightMargin = dpToPx(2.8);
            params.topMargin = dpToPx(1.8);
            params.bottomMargin = dpToPx(1.8);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            ((SensorViewHolder) viewHolder).batteryLayout.setLayoutParams(params);
            ((SensorViewHolder) viewHolder).batteryText.setText(sensorBean.getBattery() + "%");


        }
    }

    @Override
    public int getItemCount() {
        // Counts every bean, including not-connected ones, so each gets its own row.
        return list.size();
    }

    /**
     * dp转px方法
     *
     * @param dpValue dp
     * @return 返回像素值
     */
    private int dpToPx(double dpValue) {
        // Uses the display density of the context passed at construction.
        double scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 away from zero before the int cast truncates, which rounds to the nearest
        // pixel. For example, 4.5 dp at density 2.75 is 12.375; adding 0.5 gives 12.875, which
        // becomes 12 px.
        return (int) (dpValue * scale + (dpValue >= 0 ? 1 : -1) * 0.5f);
    }


    /**
     * Finds every child view once when the row is created, so binding needs no lookups. Each cast
     * must match the view type declared in item_sensor_list.
     */
    class SensorViewHolder extends RecyclerView.ViewHolder {

        TextView nameText;
        RoundedImagView bgImage;
        ImageView cameraImage;
        TextView tempText;
        TextView tempUnitText;
        TextView exTempText;
        TextView exTempUnitText;
        ImageView tempAlert;
        ImageView exTempAlert;
        TextView batteryText;
        ImageView settingImage;
        TextView humidityText;
        ImageView humidityAlert;
        ImageView exHumAlert;
        ImageView historyImage;
        LinearLayout batteryLayout;
        LinearLayout tempLayout;
        LinearLayout humLayout;
        LinearLayout exTempLayout;
        LinearLayout exHumLayout;

        ImageView tempFailedImage;
        ImageView humFailedImage;
        ImageView exTempFailedImage;

        LinearLayout probeFailedImage;
        LinearLayout probeInfoLayout;
        LinearLayout tempInfoLayout;
        LinearLayout humInfoLayout;
        LinearLayout exTempInfoLayout;
        LinearLayout externalLayout;

        ImageView probeTempImage;
        ImageView probeHumImage;

        public SensorViewHolder(@NonNull View itemView) {
            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.tv_sensor_name);
            bgImage = (RoundedImagView) itemView.findViewById(R.id.iv_sensor_background);
            cameraImage = (ImageView) itemView.findViewById(R.id.iv_camera_btn);
            tempText = (TextView) itemView.findViewById(R.id.tv_sensor_temp);
            tempUnitText = (TextView) itemView.findViewById(R.id.tv_temp_unit);
            exTempText = (TextView) itemView.findViewById(R.id.tv_sensor_extra_temp);
            exTempUnitText = (TextView) itemView.findViewById(R.id.tv_sensor_extra_temp_unit);
            tempAlert = (ImageView) itemView.findViewById(R.id.iv_temp_alert);
            exTempAlert = (ImageView) itemView.findViewById(R.id.iv_temp_extra_alert);
            batteryText = (TextView) itemView.findViewById(R.id.tv_sensor_battery);
            settingImage = (ImageView) itemView.findViewById(R.id.iv_sensor_settings);
            humidityText = (TextView) itemView.findViewById(R.id.tv_sensor_humidity);
            humidityAlert = (ImageView) itemView.findViewById(R.id.iv_humidity_alert);
            exHumAlert = (ImageView) itemView.findViewById(R.id.iv_humidity_extra_alert);
            historyImage = (ImageView) itemView.findViewById(R.id.iv_sensor_history);
            batteryLayout = (LinearLayout) itemView.findViewById(R.id.ll_battery_white);
            tempLayout = (LinearLayout) itemView.findViewById(R.id.ll_temperature);
            humLayout = (LinearLayout) itemView.findViewById(R.id.ll_humidity);
            exTempLayout = (LinearLayout) itemView.findViewById(R.id.ll_external_temp);
            exHumLayout = (LinearLayout) itemView.findViewById(R.id.ll_external_hum);

            tempFailedImage = (ImageView) itemView.findViewById(R.id.iv_ith_temp_failed);
            humFailedImage = (ImageView) itemView.findViewById(R.id.iv_ith_hum_failed);
            exTempFailedImage = (ImageView) itemView.findViewById(R.id.iv_ith_extemp_failed);

            probeFailedImage = (LinearLayout) itemView.findViewById(R.id.iv_ith_probe_failed);
            probeInfoLayout = (LinearLayout) itemView.findViewById(R.id.iv_ith_probe_info);
            tempInfoLayout = (LinearLayout) itemView.findViewById(R.id.ll_ith_temp_layout);
            humInfoLayout = (LinearLayout) itemView.findViewById(R.id.ll_ith_hum_layout);
            exTempInfoLayout = (LinearLayout) itemView.findViewById(R.id.ll_ith_extemp_layout);
            externalLayout = (LinearLayout) itemView.findViewById(R.id.ll_external_layout);
            probeTempImage = (ImageView) itemView.findViewById(R.id.iv_ith_probe_temp);
            probeHumImage = (ImageView) itemView.findViewById(R.id.iv_ith_probe_hum);

        }
    }

    /**
     * Receives the taps on a connected card. The camera icon passes the channel number, while the
     * settings and history icons pass the bound bean.
     */
    public interface IthSensorCallback {
        // 设置背景
        void selectBg(int channel);

        // 进入设置页
        void settingSensor(SensorBean bean);

        // 进入趋势界面
        void trendChart(SensorBean bean);
    }
}
