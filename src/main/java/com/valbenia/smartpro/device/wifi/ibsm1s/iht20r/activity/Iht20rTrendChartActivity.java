/*
 * Loads one device channel's stored temperature and humidity history for a chosen day, week, month
 * or year, and shows it as a trend chart with average, maximum and minimum readings.
 * requestHistory sends a first command on dp "115" for the selected range. onDpUpdate then
 * receives the record count on dp "116", and the handler answers it with a second command. After
 * that, record chunks on "117" and timestamp chunks on "124" build up until a "116" value starting
 * with ff888888 arrives; it ends the transfer when its tail matches a CRC16 of everything
 * collected. The isRequest and isGetHistory flags mark which of the two phases onDpUpdate is in,
 * and every view update goes through handler messages. Once the transfer is done, parseTime and
 * parseHistory() give each record a timestamp, thin the list for longer ranges, keep only the
 * selected range, publish the list to HistoryListHolder and draw it; CSV export reads the same
 * list.
 */
package com.valbenia.smartpro.device.wifi.ibsm1s.iht20r.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONObject;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.bean.HistoryBean;
import com.valbenia.smartpro.base.utils.CommonUtils;
import com.valbenia.smartpro.base.utils.CsvUtil;
import com.valbenia.smartpro.base.utils.DeviceUtils;
import com.valbenia.smartpro.base.utils.RequestCode;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.base.widget.LoadingDialog;
import com.valbenia.smartpro.device.wifi.ibsm1.bean.IthHistoryBean;
import com.valbenia.smartpro.device.wifi.ibsm1.utils.IthParams;
import com.valbenia.smartpro.device.wifi.ibsm1.view.IthDateTimeDialog;
import com.valbenia.smartpro.device.wifi.ibsm1s.bean.IbsM1sDeviceBean;
import com.valbenia.smartpro.device.wifi.ibsm1s.iht20r.bean.TimeBean;
import com.valbenia.smartpro.device.wifi.ibsm1s.iht20r.widget.Iht20rDatePopWindow;
import com.valbenia.smartpro.device.wifi.ibsm1s.iht20r.widget.Iht20rTrendView;
import com.valbenia.smartpro.device.wifi.ibsm1s.utils.HistoryListHolder;
import com.valbenia.smartpro.device.wifi.ibsm1s.utils.IbsM1sUtils;
import com.valbenia.smartpro.device.wifi.smoker.util.CRC16;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.ITuyaDevice;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Iht20rTrendChartActivity extends BaseActivity implements IDevListener, View.OnClickListener {
    /**
     * Message codes for the handler. PARSE_HISTORY carries one raw "117" chunk in obj; the other
     * codes carry no data and only move the transfer to its next step.
     */
    private static final int GET_HISTORY_LEN_SUCCESS = 1;
    private static final int GET_HISTORY_UPDATE_PROGRESS = 2;
    private static final int GET_HISTORY_DONE = 3;
    private static final int GET_HISTORY_ERROR = 4;
    private static final int HISTORY_DATA_ERROR = 5;
    private static final int PARSE_HISTORY = 6;

    private Iht20rTrendView trendView;
    private TextView modeText, dateText, aveText, aveUnitText, maxText, maxUnitText, minText, minUnitText, exportText, clearText;
    private ImageView emptyImage, tempImage, humImage, sensorImage, exSensorImage;
    private ImageView rightImage, leftImage;

    private Iht20rDatePopWindow popWindow;
    private LoadingDialog loadingDialog;

    /**
     * The selected date. The arrows, the date dialog and the mode popup all change it in place,
     * and requestHistory derives the whole range from it, so it must stay on a real date inside
     * the range being shown.
     */
    private Calendar calendar;
    /**
     * Copy of calendar taken before the date dialog opens, so that cancel can undo the changes the
     * dialog made to the shared calendar.
     */
    private Date oldDate;
    private String devId;

    /**
     * dateMode holds one of the IthParams DATE_MODE values. modeDay is the number of days the
     * request covers; it is capped at offset, except in year mode, so the range never runs past
     * today.
     */
    private int dateMode, modeDay;
    /**
     * curDay is the stamp for the start of today and beginTime the stamp for the first day of the
     * selected range. Both are epoch milliseconds, and all day arithmetic uses 86400000 ms per
     * day.
     */
    private long curDay, beginTime;
    /**
     * offset counts the days from beginTime through today, inclusive. modeOffset is how many list
     * entries each received record is expanded into, and later the sampling step used when the
     * list is thinned.
     */
    private int offset, modeOffset;

    private ITuyaDevice mDevice;
    /**
     * All "117" chunks joined in arrival order. The list is built chunk by chunk elsewhere; this
     * string is used only for the final CRC check and is reset when the data phase starts.
     */
    private String history = "";
    /**
     * All "124" chunks joined. Each 16-hex-char entry is parsed by parseTime after the transfer
     * ends, and the string is also part of the CRC input.
     */
    private String timeHistory = "";
    /**
     * Record count the device reports on "116" before the data phase; the progress display and the
     * trimming in parseHistory() both depend on it.
     */
    private int lenHistory;
    /**
     * Expanded history records. Each parse step adds to this list, and it is cleared whenever a
     * new count arrives; the chart, the statistics and the export all read it.
     */
    private ArrayList<IthHistoryBean> list = new ArrayList<>();
    private List<TimeBean> timeBeans = new ArrayList<>();
    /**
     * beginDateString and endDateString are yyMMdd dates placed in the request command. sharePath
     * is the last exported CSV, deleted when it is replaced and in onDestroy.
     */
    private String beginDateString, endDateString, sharePath;
    /**
     * Two-character range code placed in the request command: "01" day, "02" week, "03" month,
     * "05" year.
     */
    private String modeString;

    /**
     * isTemp picks the temperature or the humidity series and isExternal picks the external or the
     * internal sensor. Changing either one only redraws from list, because every record carries
     * all four values.
     */
    private boolean isTemp = true;
    private boolean isExternal = false;
    /**
     * isRequest is set when a request is sent and cleared when it ends, fails or reports zero
     * records. isGetHistory is set once the count arrives; it switches onDpUpdate from waiting for
     * the count to collecting data.
     */
    private boolean isRequest, isGetHistory;

    private IbsM1sDeviceBean ibsM1sDeviceBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadingDialog must exist before initData, because initData calls requestHistory, which
        // shows the dialog straight away.
        setContentView(R.layout.activity_iht20r_trend_chart);
        loadingDialog = new LoadingDialog(this);
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Dismissing the loading dialog before the window goes away keeps it from outliving the
        // activity while a transfer is still running.
        if (loadingDialog.isShowing()) loadingDialog.dismiss();
        super.onDestroy();
        // Sends the stop command for this channel, so the device stops streaming history to a
        // screen that is closing.
        stopGetHistory();
        if (mDevice != null) {
            mDevice.unRegisterDevListener();
            mDevice.onDestroy();
        }
        //Release the shared history list
        HistoryListHolder.getInstance().setMusicInfoList(null);
        // The exported file is deleted when this screen closes, since the receiving app may still
        // read it after the chooser returns.
        if (sharePath != null) new File(sharePath).delete();
    }

    /**
     * Binds every view and sends all their clicks to this activity's onClick, which switches on
     * the view id.
     */
    private void initViews() {
        modeText = findViewById(R.id.tv_ith_date_mode);
        dateText = findViewById(R.id.tv_ith_history_date);
        aveText = findViewById(R.id.tv_ith_history_ave);
        aveUnitText = findViewById(R.id.tv_ith_history_ave_unit);
        maxText = findViewById(R.id.tv_ith_history_max);
        maxUnitText = findViewById(R.id.tv_ith_history_max_unit);
        minText = findViewById(R.id.tv_ith_history_min);
        minUnitText = findViewById(R.id.tv_ith_history_min_unit);
        exportText = findViewById(R.id.tv_data_export);
        clearText = findViewById(R.id.tv_clear_histroty);
        emptyImage = findViewById(R.id.iv_ith_graph_empty);
        tempImage = findViewById(R.id.iv_sensor_temp_history);
        humImage = findViewById(R.id.iv_sensor_hum_history);
        sensorImage = findViewById(R.id.iv_ith_normal_sensor);
        exSensorImage = findViewById(R.id.iv_ith_external_sensor);
        rightImage = findViewById(R.id.iv_ith_date_arrow_right);
        leftImage = findViewById(R.id.iv_ith_date_arrow_left);
        trendView = findViewById(R.id.ith_history_trend);

        modeText.setOnClickListener(this);
        dateText.setOnClickListener(this);
        exportText.setOnClickListener(this);
        clearText.setOnClickListener(this);
        rightImage.setOnClickListener(this);
        leftImage.setOnClickListener(this);
        tempImage.setOnClickListener(this);
        humImage.setOnClickListener(this);
        sensorImage.setOnClickListener(this);
        exSensorImage.setOnClickListener(this);
    }

    /**
     * Reads the device id and channel bean from the intent. Without the bean the method returns
     * before any request is sent, leaving the views as they are in the layout.
     */
    private void initData() {
        devId = getIntent().getStringExtra("devId");
        ibsM1sDeviceBean = (IbsM1sDeviceBean) getIntent().getSerializableExtra("ibsM1sDeviceBean");
        if (ibsM1sDeviceBean == null) return;

        // Picks the first sensor button to show and hides buttons for missing sensors. For
        // example, a device with external temperature but no internal temperature gets isExternal
        // = true and the internal button hidden. With no temperature sensor at all, the choice
        // follows the humidity sensors instead.
        if (!ibsM1sDeviceBean.isHaveTemp() && !ibsM1sDeviceBean.isHaveExTemp()) {
            tempImage.setVisibility(View.GONE);
            if (ibsM1sDeviceBean.isHaveHum()) {
                isExternal = false;
                if (!ibsM1sDeviceBean.isHaveExHum())
                    exSensorImage.setVisibility(View.GONE);
            } else {
                isExternal = true;
                sensorImage.setVisibility(View.GONE);
            }
        } else {
            if (ibsM1sDeviceBean.isHaveTemp()) {
                isExternal = false;
                if (!ibsM1sDeviceBean.isHaveExTemp())
                    exSensorImage.setVisibility(View.GONE);
            } else {
                isExternal = true;
                sensorImage.setVisibility(View.GONE);
            }
            if (!ibsM1sDeviceBean.isHaveHum() && !ibsM1sDeviceBean.isHaveExHum()) {
                humImage.setVisibility(View.GONE);
            }
        }

        // isTemp is still at its initial true here, so this sets the checked and unchecked icons
        // for the temperature choice made above.
        if (isTemp) {
            tempImage.setImageResource(R.mipmap.icon_ith_sensor_history_temperature_check);
            if (isExternal) {
                sensorImage.setImageResource(R.mipmap.icon_ith_sensor_temperature_uncheck);
                exSensorImage.setImageResource(R.mipmap.icon_ith_sensor_external_temperature_check);
            } else {
                sensorImage.setImageResource(R.mipmap.icon_ith_sensor_temperature_check);
                exSensorImage.setImageResource(R.mipmap.icon_ith_sensor_external_temperature_uncheck);
            }
        } else {
            humImage.setImageResource(R.mipmap.icon_ith_sensor_history_humidity_check);
            if (isExternal) {
                sensorImage.setImageResource(R.mipmap.icon_ith_sensor_humidity_uncheck);
                exSensorImage.setImageResource(R.mipmap.icon_ith_sensor_external_humidity_check);
            } else {
                sensorImage.setImageResource(R.mipmap.icon_ith_sensor_humidity_check);
                exSensorImage.setImageResource(R.mipmap.icon_ith_sensor_external_humidity_uncheck);
            }
        }

        // The device instance sends dp changes to onDpUpdate; the whole history exchange depends
        // on this listener being registered before requestHistory sends its command.
        mDevice = TuyaHomeSdk.newDeviceInstance(devId);
        if (mDevice != null) {
            mDevice.registerDevListener(this);
        }
        //Initialize historical time data
        calendar = Calendar.getInstance();
        SimpleDateFormat ds = new SimpleDateFormat("yyyyMMdd");
        // The time of day is replaced with 000000 before conversion, so curDay refers to the start
        // of today and the day differences below come out as whole days.
        curDay = StringUtils.dateToStamp(ds.format(calendar.getTime()) + "000000");
        requestHistory();
    }

    @SuppressLint("SimpleDateFormat")
    private void requestHistory() {
        loadingDialog.show();
        SimpleDateFormat sdf;
        if (dateMode == IthParams.DATE_MODE_DAY) {
            sdf = new SimpleDateFormat("yyyy-MM-dd");
            dateText.setText(sdf.format(calendar.getTime()));
            sdf = new SimpleDateFormat("yyyyMMdd");
            beginTime = StringUtils.dateToStamp(sdf.format(calendar.getTime()) + "000000");
            modeDay = 1;
            modeString = "01";
            offset = (int) ((curDay - beginTime) / 86400000L + 1);
        } else if (dateMode == IthParams.DATE_MODE_WEEK) {
            sdf = new SimpleDateFormat("yyyyMMdd");
            // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the week spans
            // Sunday through Saturday. For a Wednesday (4), beginTime is 3 days earlier and end is
            // 3 days later.
            long end = StringUtils.dateToStamp(sdf.format(calendar.getTime()) + "000000") + (7 - calendar.get(Calendar.DAY_OF_WEEK)) * 86400000L;
            beginTime = StringUtils.dateToStamp(sdf.format(calendar.getTime()) + "000000") - (calendar.get(Calendar.DAY_OF_WEEK) - 1) * 86400000L;
            sdf = new SimpleDateFormat("MM/dd");
            dateText.setText(sdf.format(beginTime) + "-" + sdf.format(end));
            modeDay = 7;
            modeString = "02";
            offset = (int) ((curDay - beginTime) / 86400000L + 1);
        } else if (dateMode == IthParams.DATE_MODE_MONTH) {
            sdf = new SimpleDateFormat("yyyy-MM");
            dateText.setText(sdf.format(calendar.getTime()));
            sdf = new SimpleDateFormat("yyyyMMdd");
            // Subtracting (day of month - 1) days moves back to the 1st. modeDay then takes the
            // value CommonUtils.getMonthLastDay gives for that month.
            beginTime = StringUtils.dateToStamp(sdf.format(calendar.getTime()) + "000000") - (calendar.get(Calendar.DAY_OF_MONTH) - 1) * 86400000L;
            modeDay = CommonUtils.getMonthLastDay(beginTime);
            modeString = "03";
            offset = (int) ((curDay - beginTime) / 86400000L + 1);
        } else if (dateMode == IthParams.DATE_MODE_YEAR) {
            sdf = new SimpleDateFormat("yyyy");
            dateText.setText(sdf.format(calendar.getTime()));
            int m = calendar.get(Calendar.MONTH);
            int d = calendar.get(Calendar.DAY_OF_MONTH);
            // Moves calendar to January 1 only long enough to build beginTime. The next set puts
            // the month and day back, because navigation and goHistory read the same calendar.
            calendar.set(calendar.get(Calendar.YEAR), 0, 1);
            sdf = new SimpleDateFormat("yyyyMMdd");
            beginTime = StringUtils.dateToStamp(sdf.format(calendar.getTime()) + "000000");
            calendar.set(calendar.get(Calendar.YEAR), m, d);
            modeDay = 365;
            modeString = "05";
            offset = (int) ((curDay - beginTime) / 86400000L + 1);
        }

        // An offset of zero or less means the range starts after today, for example after arrowing
        // forward past the current period, so there is nothing to request.
        if (offset > 0) {
            isRequest = true;
            // Caps the range at today. If a month began 10 days ago, offset is 11, so a 31-day
            // modeDay becomes 11.
            if (dateMode != IthParams.DATE_MODE_YEAR && modeDay > offset) modeDay = offset;
            sdf = new SimpleDateFormat("yyMMdd");
            beginDateString = sdf.format(beginTime);
            // The end date is beginTime plus modeDay days, which is the day after the last day
            // covered. In day mode that is the next day.
            endDateString = sdf.format(beginTime + modeDay * 86400000L);
            if (dateMode != IthParams.DATE_MODE_YEAR) {
                // Channel as 2 hex digits, range code, "8", offset as 3 hex digits, day count as 4
                // hex digits, then the begin and end dates. The handler later resends the same
                // fields with "4" in place of "8" once the count comes back.
                DeviceUtils.sendCommand("115", StringUtils.intToHex2(ibsM1sDeviceBean.getChNum(), 2)
                        + modeString + "8" + StringUtils.intToHex2(offset, 3) + StringUtils.intToHex2(modeDay, 4)
                        + beginDateString + endDateString, mDevice);
            } else {
                // Year requests use a fixed middle part, and the end date is tomorrow rather than
                // a value computed from the range.
                DeviceUtils.sendCommand("115", StringUtils.intToHex2(ibsM1sDeviceBean.getChNum(), 2)
                        + modeString + "80010000000000" + sdf.format(System.currentTimeMillis() + 86400000), mDevice);
            }
        } else {
            // isRequest stays false on this path, so any dp updates that arrive are ignored and
            // the chart shows the empty image.
            list.clear();
            loadingDialog.dismiss();
            trendView.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
        }

    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Opens the history list screen with the same device, date, mode and label, so it shows the
     * range that is on screen now.
     */
    public void goHistory(View view) {
        Intent intent = new Intent(this, Iht20rTrendHistoryActivity.class);
        intent.putExtra("devId", devId);
        intent.putExtra("ibsM1sDeviceBean", ibsM1sDeviceBean);
        intent.putExtra("time", calendar.getTimeInMillis());
        intent.putExtra("dateMode", dateMode);
        intent.putExtra("dateText", dateText.getText().toString());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ith_date_mode:
                // Each tap creates a new popup; its item clicks go to itemsOnClick, which changes
                // dateMode and requests again.
                popWindow = new Iht20rDatePopWindow(Iht20rTrendChartActivity.this, itemsOnClick);
                popWindow.setBackgroundDrawable(new BitmapDrawable());
                popWindow.showAsDropDown(modeText, CommonUtils.dp2px(this, 10), CommonUtils.dp2px(this, -20));
                break;
            case R.id.tv_ith_history_date:
                // The dialog is given this same calendar to edit, so this copy is the only way
                // cancel can restore the earlier date.
                oldDate = calendar.getTime();
                showDateTimeDialog();
                break;
            case R.id.tv_data_export:
                shareExcel(list);
                break;
            case R.id.tv_clear_histroty:
                showDeleteHistoryDialog();
                break;
            case R.id.iv_ith_date_arrow_right:
                // Moves calendar into the next period and reloads. Calendar.set is lenient, so day
                // 32 or month 12 roll into the next month or year.
                if (dateMode == IthParams.DATE_MODE_DAY) {
                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) + 1);
                    requestHistory();
                } else if (dateMode == IthParams.DATE_MODE_WEEK) {
                    // Jumps to Saturday of the next week: for a Wednesday on day d (DAY_OF_WEEK
                    // 4), d + 14 - 4 = d + 10, which is next week's Saturday. requestHistory then
                    // builds that week.
                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) + 14 - calendar.get(Calendar.DAY_OF_WEEK));
                    requestHistory();
                } else if (dateMode == IthParams.DATE_MODE_MONTH) {
                    // The day is set to 1 before the month changes so that, for example, January
                    // 31 does not overflow past February into March.
                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, 1);
                    requestHistory();
                } else if (dateMode == IthParams.DATE_MODE_YEAR) {
                    calendar.set(calendar.get(Calendar.YEAR) + 1, calendar.get(Calendar.MONTH), 1);
                    requestHistory();
                }
                break;
            case R.id.iv_ith_date_arrow_left:
                if (dateMode == IthParams.DATE_MODE_DAY) {
                    // The back arrows mirror the forward ones, and there is no lower limit; a
                    // period the device has no data for simply ends with a zero count.
                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) - 1);
                    requestHistory();
                } else if (dateMode == IthParams.DATE_MODE_WEEK) {
                    // Subtracting DAY_OF_WEEK lands on the Saturday before the current week's
                    // Sunday. For a Wednesday on day d that is d - 4, which is inside the previous
                    // week.
                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) - calendar.get(Calendar.DAY_OF_WEEK));
                    requestHistory();
                } else if (dateMode == IthParams.DATE_MODE_MONTH) {
                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) - 1, 1);
                    requestHistory();
                } else if (dateMode == IthParams.DATE_MODE_YEAR) {
                    calendar.set(calendar.get(Calendar.YEAR) - 1, calendar.get(Calendar.MONTH), 1);
                    requestHistory();
                }
                break;
            case R.id.iv_ith_external_sensor:
                // Changing sensors only swaps the icons and redraws from list; no new request is
                // sent.
                if (!isExternal) {
                    isExternal = true;
                    if (isTemp) {
                        sensorImage.setImageResource(R.mipmap.icon_ith_sensor_temperature_uncheck);
                        exSensorImage.setImageResource(R.mipmap.icon_ith_sensor_external_temperature_check);
                    } else {
                        sensorImage.setImageResource(R.mipmap.icon_ith_sensor_humidity_uncheck);
                        exSensorImage.setImageResource(R.mipmap.icon_ith_sensor_external_humidity_check);
                    }
                    initTrend();
                }
                break;
            case R.id.iv_ith_normal_sensor:
                if (isExternal) {
                    isExternal = false;
                    if (isTemp) {
                        sensorImage.setImageResource(R.mipmap.icon_ith_sensor_temperature_check);
                        exSensorImage.setImageResource(R.mipmap.icon_ith_sensor_external_temperature_uncheck);
                    } else {
                        sensorImage.setImageResource(R.mipmap.icon_ith_sensor_humidity_check);
                        exSensorImage.setImageResource(R.mipmap.icon_ith_sensor_external_humidity_uncheck);
                    }
                    initTrend();
                }
                break;
            case R.id.iv_sensor_temp_history:
                // Switching to temperature chooses the sensor again from the device's
                // capabilities: internal if it has one, otherwise external. The humidity branch
                // below does the same for humidity.
                if (!isTemp) {
                    isTemp = true;
                    if (ibsM1sDeviceBean.isHaveTemp()) {
                        isExternal = false;
                        sensorImage.setVisibility(View.VISIBLE);
                    } else {
                        isExternal = true;
                        sensorImage.setVisibility(View.GONE);
                    }
                    if (ibsM1sDeviceBean.isHaveExTemp()) {
                        exSensorImage.setVisibility(View.VISIBLE);
                    } else {
                        exSensorImage.setVisibility(View.GONE);
                    }

                    tempImage.setImageResource(R.mipmap.icon_ith_sensor_history_temperature_check);
                    humImage.setImageResource(R.mipmap.icon_ith_sensor_history_humidity_uncheck);

                    if (isExternal) {
                        sensorImage.setImageResource(R.mipmap.icon_ith_sensor_temperature_uncheck);
                        exSensorImage.setImageResource(R.mipmap.icon_ith_sensor_external_temperature_check);
                    } else {
                        sensorImage.setImageResource(R.mipmap.icon_ith_sensor_temperature_check);
                        exSensorImage.setImageResource(R.mipmap.icon_ith_sensor_external_temperature_uncheck);
                    }
                    initTrend();
                }
                break;
            case R.id.iv_sensor_hum_history:
                if (isTemp) {
                    isTemp = false;
                    if (ibsM1sDeviceBean.isHaveHum()) {
                        isExternal = false;
                        sensorImage.setVisibility(View.VISIBLE);
                    } else {
                        isExternal = true;
                        sensorImage.setVisibility(View.GONE);
                    }
                    if (ibsM1sDeviceBean.isHaveExHum()) {
                        exSensorImage.setVisibility(View.VISIBLE);
                    } else {
                        exSensorImage.setVisibility(View.GONE);
                    }

                    tempImage.setImageResource(R.mipmap.icon_ith_sensor_history_temperature_uncheck);
                    humImage.setImageResource(R.mipmap.icon_ith_sensor_history_humidity_check);

                    if (isExternal) {
                        sensorImage.setImageResource(R.mipmap.icon_ith_sensor_humidity_uncheck);
                        exSensorImage.setImageResource(R.mipmap.icon_ith_sensor_external_humidity_check);
                    } else {
                        sensorImage.setImageResource(R.mipmap.icon_ith_sensor_humidity_check);
                        exSensorImage.setImageResource(R.mipmap.icon_ith_sensor_external_humidity_uncheck);
                    }
                    initTrend();
                }
                break;
        }
    }

    /**
     * Only chunks of exactly 512 hex chars (32 records of 8 bytes) are parsed; any other length is
     * ignored. A record of all f's ends the chunk, so the records after it in that chunk are
     * dropped.
     */
    private void parseHistory(String history) {
        if (history.length() == 256 * 2) {
            for (int index = 0; index < 256 * 2 / 16; index++) {
                String temp = history.substring(index * 16, (index + 1) * 16);
                if (temp.equals("ffffffffffffffff")) return;
                IthHistoryBean item = new IthHistoryBean();
                //temperature
                String value = temp.substring(0, 4);
                HistoryBean tempHistory = new HistoryBean();
                // Values are little-endian 16-bit: the two bytes are swapped, parsed as hex, then
                // narrowed to a signed short. For example "3401" becomes 0x0134 = 308 (30.8 once
                // scaled), and "fcff" becomes 0xfffc, which is -4.
                String result = Integer.valueOf(value.substring(2, 4) + value.substring(0, 2), 16).shortValue() + "";
                tempHistory.setDpValue(Short.valueOf(result));
                item.setTemp(tempHistory);
                //humidity
                value = temp.substring(4, 8);
                HistoryBean humHistory = new HistoryBean();
                result = Integer.valueOf(value.substring(2, 4) + value.substring(0, 2), 16).shortValue() + "";
                humHistory.setDpValue(Short.valueOf(result));
                item.setHum(humHistory);
                //external temperature
                if (ibsM1sDeviceBean.getType() == 7) {
                    value = temp.substring(0, 4);
                    HistoryBean exTempHistory = new HistoryBean();
                    result = Integer.valueOf(value.substring(2, 4) + value.substring(0, 2), 16).shortValue() + "";
                    exTempHistory.setDpValue(Short.valueOf(result));
                    item.setExTemp(exTempHistory);
                    //external humidity
                    value = temp.substring(4, 8);
                    HistoryBean exHumHistory = new HistoryBean();
                    result = Integer.valueOf(value.substring(2, 4) + value.substring(0, 2), 16).shortValue() + "";
                    exHumHistory.setDpValue(Short.valueOf(result));
                    item.setExHum(exHumHistory);
                } else {
                    value = temp.substring(8, 12);
                    HistoryBean exTempHistory = new HistoryBean();
                    result = Integer.valueOf(value.substring(2, 4) + value.substring(0, 2), 16).shortValue() + "";
                    exTempHistory.setDpValue(Short.valueOf(result));
                    item.setExTemp(exTempHistory);
                    //external humidity
                    value = temp.substring(12, 16);
                    HistoryBean exHumHistory = new HistoryBean();
                    result = Integer.valueOf(value.substring(2, 4) + value.substring(0, 2), 16).shortValue() + "";
                    exHumHistory.setDpValue(Short.valueOf(result));
                    item.setExHum(exHumHistory);
                }
                // In day mode the field at chars 12–16 is read as a repeat count, so one record
                // can stand for several samples. Other modes add each record modeOffset times.
                if (dateMode == IthParams.DATE_MODE_DAY) {
                    value = temp.substring(12, 16);
                    int num = Integer.valueOf(value.substring(2, 4) + value.substring(0, 2), 16).shortValue();
                    for (int i = 0; i < num; i++) {
                        // Copies share the same four HistoryBean objects, so a dateline set later
                        // on one copy's series value is seen by every copy of that record.
                        IthHistoryBean historyBean = new IthHistoryBean();
                        historyBean.setTemp(item.getTemp());
                        historyBean.setExTemp(item.getExTemp());
                        historyBean.setHum(item.getHum());
                        historyBean.setExHum(item.getExHum());
                        list.add(historyBean);
                    }
                } else {
                    for (int i = 0; i < modeOffset; i++) {
                        IthHistoryBean historyBean = new IthHistoryBean();
                        historyBean.setTemp(item.getTemp());
                        historyBean.setExTemp(item.getExTemp());
                        historyBean.setHum(item.getHum());
                        historyBean.setExHum(item.getExHum());
                        list.add(historyBean);
                    }
                }
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void parseTime() {
        timeBeans.clear();
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
        for (int j = 0; j < timeHistory.length() / 16; j++) {
            //0-11  +12-13 +14-15
            String temp = timeHistory.substring(j * 16, (j + 1) * 16);
            if (temp.equals("ffffffffffffffff")) continue;
            TimeBean timeBean = new TimeBean();
            timeBean.setTime(StringUtils.dateToStamp(sdf, temp.substring(0, 12)));
            timeBean.setPosition(Integer.valueOf(temp.substring(14, 16) + temp.substring(12, 14), 16));
            // If timeBeans already holds an equal entry (by TimeBean.equals), the old one is
            // removed so the newer one goes to the end of the list.
            if (timeBeans.contains(timeBean))
                timeBeans.remove(timeBean);
            timeBeans.add(timeBean);
        }
    }

    private void parseHistory() {

        // Trims list to lenHistory while keeping the last record. With lenHistory 5 and 8 entries,
        // entry 7 moves to index 4 and entries 5–7 are removed.
        if (lenHistory < list.size()) {
            list.set(lenHistory - 1, list.get(list.size() - 1));
            while (list.size() > lenHistory) {
                list.remove(list.size() - 1);
            }
        }

        // The device's logging interval, converted from minutes to milliseconds. A table value of
        // 5 gives 300000.
        long interval = IbsM1sUtils.intervals[ibsM1sDeviceBean.getInterval()] * 60 * 1000;
        // Each time entry anchors the records from its position up to the next entry's position,
        // and the records in between are spaced one interval apart. With entries at positions 0
        // (t0) and 10 (t1) and a 5-minute interval, record 3 gets t0 + 15 min and record 10 gets
        // t1. The last entry runs to lenHistory.
        for (int i = 0; i < timeBeans.size(); i++) {
            int begin, end;
            if (i == timeBeans.size() - 1) {
                begin = timeBeans.get(i).getPosition();
                end = lenHistory;
            } else {
                begin = timeBeans.get(i).getPosition();
                end = timeBeans.get(i + 1).getPosition();
            }
            // Positions are clamped to the list size; a range that comes out reversed is skipped.
            if (begin > list.size() - 1) begin = list.size() - 1;
            if (end > list.size()) end = list.size();
            if (begin > end) continue;
            // An empty range still stamps the single record at begin, but only the record itself,
            // not its four series values.
            if (begin == end) {
                list.get(begin).setDateline(timeBeans.get(i).getTime());
                continue;
            }
            for (int j = begin; j < end; j++) {
                list.get(j).setDateline(timeBeans.get(i).getTime() + (j - begin) * interval);
                list.get(j).getTemp().setDateline(list.get(j).getDateline());
                list.get(j).getExTemp().setDateline(list.get(j).getDateline());
                list.get(j).getHum().setDateline(list.get(j).getDateline());
                list.get(j).getExHum().setDateline(list.get(j).getDateline());
            }
        }

        // Thins longer ranges to 2 × size + 1 samples, taken at indices 0, modeOffset - 1, 2 ×
        // modeOffset - 1, and so on; indices past the end fall back to the last record. With
        // lenHistory 100 and modeOffset 10, size is ceil(100 / 20) = 5, and the 11 samples are 0,
        // 9, 19 … 89, 99.
        if (dateMode != IthParams.DATE_MODE_DAY) {
            ArrayList<IthHistoryBean> newList = new ArrayList<>();
            int size = (int) Math.ceil((double) lenHistory / (double) 1 / (modeOffset * 2));
            for (int i = 0; i <= size * 2; i++) {
                if (i * modeOffset >= list.size()) {
                    newList.add(list.get(list.size() - 1));
                } else {
                    if (i == 0) {
                        newList.add(list.get(0));
                    } else {
                        newList.add(list.get(i * modeOffset - 1));
                    }
                }
            }
            list.clear();
            list.addAll(newList);
        }

        // Removes records stamped outside beginTime to beginTime + modeDay days. The i-- makes up
        // for the shift after each removal.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getDateline() < beginTime || list.get(i).getDateline() > beginTime + modeDay * 86400000L) {
                list.remove(i);
                i--;
            }
        }

        HistoryListHolder.getInstance().setMusicInfoList(list);
        initTrend();
    }


    /**
     * Sends the channel's stop command on "115"; onDestroy calls it so an unfinished transfer is
     * stopped.
     */
    private void stopGetHistory() {
        DeviceUtils.sendCommand("115", StringUtils.intToHex2(ibsM1sDeviceBean.getChNum(), 2)
                + "f000000000", mDevice);
    }


    private void initTrend() {
        // Humidity always uses %RH; temperature uses the unit saved under devId + "unit",
        // defaulting to ℃.
        String unit = "%RH";
        if (isTemp) {
            SharedPreferences sp = getSharedPreferences(getPackageName(), Activity.MODE_PRIVATE);
            unit = sp.getString(devId + "unit", "℃");
        }
        // The empty check must come first, because initMaxMin uses Collections.max and min, which
        // throw on an empty list.
        if (list.size() == 0) {
            trendView.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
        } else {
            trendView.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.GONE);
            trendView.setValue(unit, beginTime, list, isTemp, isExternal, dateMode,
                    IbsM1sUtils.intervals[ibsM1sDeviceBean.getInterval()], modeOffset);
            initMaxMin(unit);
        }
    }

    /**
     * Stored values are tenths of a unit, so 308 shows as 30.8. For ℉, 30.8 × 1.8 + 32 = 87.44,
     * shown as "87.4". In ℃, max and min are shown with plain double formatting, while the average
     * always uses one decimal place.
     */
    private void initMaxMin(String unit) {
        int max, min;
        aveUnitText.setText(unit);
        maxUnitText.setText(unit);
        minUnitText.setText(unit);
        if (isTemp) {
            if (isExternal) {
                max = Collections.max(list, new Comparator<IthHistoryBean>() {
                    @Override
                    public int compare(IthHistoryBean m1, IthHistoryBean m2) {
                        return m1.getExTemp().getDpValue() - m2.getExTemp().getDpValue();
                    }
                }).getExTemp().getDpValue();

                min = Collections.min(list, new Comparator<IthHistoryBean>() {
                    @Override
                    public int compare(IthHistoryBean m1, IthHistoryBean m2) {
                        return m1.getExTemp().getDpValue() - m2.getExTemp().getDpValue();
                    }
                }).getExTemp().getDpValue();
            } else {
                max = Collections.max(list, new Comparator<IthHistoryBean>() {
                    @Override
                    public int compare(IthHistoryBean m1, IthHistoryBean m2) {
                        return m1.getTemp().getDpValue() - m2.getTemp().getDpValue();
                    }
                }).getTemp().getDpValue();

                min = Collections.min(list, new Comparator<IthHistoryBean>() {
                    @Override
                    public int compare(IthHistoryBean m1, IthHistoryBean m2) {
                        return m1.getTemp().getDpValue() - m2.getTemp().getDpValue();
                    }
                }).getTemp().getDpValue();
            }
        } else {
            if (isExternal) {
                max = Collections.max(list, new Comparator<IthHistoryBean>() {
                    @Override
                    public int compare(IthHistoryBean m1, IthHistoryBean m2) {
                        return m1.getExHum().getDpValue() - m2.getExHum().getDpValue();
                    }
                }).getExHum().getDpValue();

                min = Collections.min(list, new Comparator<IthHistoryBean>() {
                    @Override
                    public int compare(IthHistoryBean m1, IthHistoryBean m2) {
                        return m1.getExHum().getDpValue() - m2.getExHum().getDpValue();
                    }
                }).getExHum().getDpValue();
            } else {
                max = Collections.max(list, new Comparator<IthHistoryBean>() {
                    @Override
                    public int compare(IthHistoryBean m1, IthHistoryBean m2) {
                        return m1.getHum().getDpValue() - m2.getHum().getDpValue();
                    }
                }).getHum().getDpValue();

                min = Collections.min(list, new Comparator<IthHistoryBean>() {
                    @Override
                    public int compare(IthHistoryBean m1, IthHistoryBean m2) {
                        return m1.getHum().getDpValue() - m2.getHum().getDpValue();
                    }
                }).getHum().getDpValue();
            }
        }

        if (unit.equals("℉")) {
            maxText.setText(String.format(Locale.ENGLISH, "%.1f", (max / 10.0d) * 1.8d + 32));
        } else {
            maxText.setText((max / 10.0d) + "");
        }

        if (unit.equals("℉")) {
            minText.setText(String.format(Locale.ENGLISH, "%.1f", (min / 10.0d) * 1.8d + 32));
        } else {
            minText.setText((min / 10.0d) + "");
        }

        // Sums the selected series as ints and divides by the count. For example 300, 310 and 320
        // give 930 / 10 / 3 = 31.0.
        int sum = 0;
        for (IthHistoryBean bean : list) {
            if (isTemp) {
                if (isExternal) {
                    sum += bean.getExTemp().getDpValue();
                } else {
                    sum += bean.getTemp().getDpValue();
                }
            } else {
                if (isExternal) {
                    sum += bean.getExHum().getDpValue();
                } else {
                    sum += bean.getHum().getDpValue();
                }
            }
        }
        if (unit.equals("℉")) {
            aveText.setText(String.format(Locale.ENGLISH, "%.1f", (sum / 10.0d / list.size()) * 1.8d + 32));
        } else {
            aveText.setText(String.format(Locale.ENGLISH, "%.1f", sum / 10.0d / list.size()));
        }
    }

    @SuppressLint("SimpleDateFormat")
    private void shareExcel(List<IthHistoryBean> list) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String date = sdf.format(new Date(System.currentTimeMillis()));
        // The file goes in the app's external "csvFiles" folder and is named by channel and
        // current time. A new export replaces the previous one, which onDestroy would no longer
        // reach.
        if (sharePath != null) new File(sharePath).delete();
        sharePath = this.getExternalFilesDir("csvFiles").getPath()
                + File.separator + "history_ibsm1s_" + ibsM1sDeviceBean.getChNum() + "_" + date + ".csv";
        if (list == null) return;

        SharedPreferences sp = getSharedPreferences(getPackageName(), Activity.MODE_PRIVATE);
        String unit = sp.getString(devId + "unit", "℃");

        CsvUtil.ithWriteCsvFile(beginTime, list, unit, sharePath,
                ibsM1sDeviceBean.isHaveTemp(), ibsM1sDeviceBean.isHaveExTemp(),
                ibsM1sDeviceBean.isHaveHum(), ibsM1sDeviceBean.isHaveExHum());
        if (sharePath != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            File file = new File(sharePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //参数1：上下文对象 参数2：清单文件中定义的provider里的authorities 参数3：共享的文件
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplication(),
                        "com.valbenia.smartpro.fileprovider", file));
            } else {
                Uri uri = Uri.fromFile(file);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            }
            // The wildcard type lets any app that accepts files show up in the chooser.
            shareIntent.setType("*/*");
            Intent chooser = Intent.createChooser(shareIntent, "Share history file");
            // If no app can take the share, the chooser is not started.
            if (shareIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(chooser, RequestCode.SHARE_GRAPH);
            }
        }
    }

    /**
     * Clear all historical data
     */
    private void deleteHistory() {
        String value = TuyaHomeSdk.getDataInstance().getDeviceBean(devId).getDps().get("103") + "";
        if (value != null) {
            StringBuilder sb = new StringBuilder(value);
            for (int j = 0; j < 50; j++) {
                StringBuilder item = new StringBuilder(sb.substring(j * 10, (j + 1) * 10));
                if (Integer.valueOf(item.substring(0, 2), 16) == ibsM1sDeviceBean.getChNum()) {
                    item.replace(0, 2, "f0");
                    sb.replace(j * 10, (j + 1) * 10, item.toString());
                    DeviceUtils.sendCommand("103", sb.toString(), mDevice);
                    break;
                }
            }
        }
    }


    /**
     * Popup item handler. It keeps calendar as it is, so switching mode shows the period that
     * contains the current date, for example the month of the selected day.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popWindow.dismiss();
            switch (v.getId()) {
                case R.id.tv_ith_mode_day:
                    dateMode = IthParams.DATE_MODE_DAY;
                    modeText.setText(getString(R.string.device_ith_history_mode_day));
                    requestHistory();
                    break;
                case R.id.tv_ith_mode_week:
                    dateMode = IthParams.DATE_MODE_WEEK;
                    modeText.setText(getString(R.string.device_ith_history_mode_week));
                    requestHistory();
                    break;
                case R.id.tv_ith_mode_month:
                    dateMode = IthParams.DATE_MODE_MONTH;
                    modeText.setText(getString(R.string.device_ith_history_mode_month));
                    requestHistory();
                    break;
                case R.id.tv_ith_mode_year:
                    dateMode = IthParams.DATE_MODE_YEAR;
                    modeText.setText(getString(R.string.device_ith_history_mode_year));
                    requestHistory();
                    break;
            }
        }
    };


    /**
     * The dialog edits calendar directly. Confirm reloads with the edited date, and cancel
     * restores oldDate without sending a request.
     */
    private void showDateTimeDialog() {
        final IthDateTimeDialog dialog = new IthDateTimeDialog(this, R.style.NormalDialog, calendar, dateMode);
        dialog.show();
        dialog.findViewById(R.id.tv_graph_date_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                requestHistory();
            }
        });
        dialog.findViewById(R.id.tv_graph_date_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar.setTime(oldDate);
                dialog.dismiss();
            }
        });
    }

    @SuppressLint("InflateParams")
    private void showDeleteHistoryDialog() {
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
                if (!loadingDialog.isShowing())
                    loadingDialog.show();
                deleteHistory();
                Iht20rTrendChartActivity.this.finish();
            }
        });
        dialog.findViewById(R.id.history_clear_cancel_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onDpUpdate(String devId, String dpStr) {
        JSONObject dps = JSONObject.parseObject(dpStr);

        if (isRequest) {
            if (isGetHistory) {
                if (dps.get("117") != null) {
                    Log.i("mytag", "117:" + dps.get("117"));
                    // The chunk is appended here for the CRC and also posted to the handler, which
                    // parses it into list and updates the progress.
                    history += dps.get("117") + "";
                    Message message = new Message();
                    message.what = PARSE_HISTORY;
                    message.obj = dps.get("117") + "";
                    handler.sendMessage(message);
                }
                if (dps.get("116") != null) {
                    String value = dps.get("116") + "";
                    // The CRC covers the bytes of every "117" chunk followed by every "124" chunk,
                    // as 4 hex digits. A "124" arriving in the same update is appended only after
                    // this check, because it is handled further down.
                    String crc = StringUtils.intToHex2(CRC16.calcCrc16(StringUtils.hexStringToBytes(history + timeHistory)), 4);

                    if (value.startsWith("ff888888")) {
                        if (value.endsWith(crc)) {
                            handler.sendEmptyMessage(GET_HISTORY_DONE);
                        } else {
                            handler.sendEmptyMessage(HISTORY_DATA_ERROR);
                        }
                    }
                    Log.i("mytag", "116:" + dps.get("116"));
                }
                if (dps.get("124") != null) {
                    timeHistory += dps.get("124") + "";
                    Log.i("mytag", "124:" + timeHistory);
                }
            } else {
                if (dps.get("115") != null) {
                    String v = dps.get("115") + "";
                    if (v.startsWith("00")) {
                        handler.sendEmptyMessage(GET_HISTORY_ERROR);
                    }
                    Log.i("mytag", "115:" + v);
                }
                if (dps.get("116") != null) {
                    Log.i("mytag", "116:" + dps.get("116"));
                    String value = dps.get("116") + "";
                    if (!value.startsWith("ff888888")) {
                        // The count is little-endian in the first two bytes: "2c01…" gives 0x012c
                        // = 300 records.
                        lenHistory = Integer.valueOf(value.substring(2, 4) + value.substring(0, 2), 16);
                        handler.sendEmptyMessage(GET_HISTORY_LEN_SUCCESS);
                    }
                }
            }
        }
    }

    @Override
    public void onDevInfoUpdate(String devId) {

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

    /**
     * Built in a field initializer, so it uses the looper of the thread that creates the activity;
     * view changes made from device callbacks all go through this handler.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case GET_HISTORY_LEN_SUCCESS:
                    // A count has arrived. If it is positive, the data phase starts: both buffers
                    // are cleared and the range request is sent again with "4" in place of "8". A
                    // zero count shows the empty chart.
                    list.clear();
                    if (lenHistory > 0) {
                        isGetHistory = true;
                        timeHistory = "";
                        history = "";
                        if (dateMode != IthParams.DATE_MODE_YEAR) {
                            DeviceUtils.sendCommand("115", StringUtils.intToHex2(ibsM1sDeviceBean.getChNum(), 2)
                                    + modeString + "4" + StringUtils.intToHex2(offset, 3) + StringUtils.intToHex2(modeDay, 4)
                                    + beginDateString + endDateString, mDevice);
                        } else {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
                            DeviceUtils.sendCommand("115", StringUtils.intToHex2(ibsM1sDeviceBean.getChNum(), 2)
                                    + modeString + "40010000000000" + sdf.format(System.currentTimeMillis() + 86400000), mDevice);
                        }
                    } else {
                        isRequest = false;
                        loadingDialog.dismiss();
                        trendView.setVisibility(View.GONE);
                        emptyImage.setVisibility(View.VISIBLE);
                    }
                    break;
                // Percent of expected entries parsed so far. For example 96 of 300 shows "32%". In
                // modes that expand records, list can reach lenHistory early, so the value is
                // capped at 100%.
                case GET_HISTORY_UPDATE_PROGRESS:
                    if (loadingDialog.isShowing()) {
                        if (lenHistory == 0) break;
                        if (list.size() >= lenHistory) {
                            loadingDialog.setDialogText("100%");
                        } else {
                            loadingDialog.setDialogText((list.size() * 100) / lenHistory + "%");
                        }
                    }
                    break;
                case GET_HISTORY_DONE:
                    isRequest = false;
                    isGetHistory = false;
                    if (loadingDialog.isShowing()) loadingDialog.dismiss();
                    // parseTime must run first, because parseHistory() gives records their
                    // datelines from timeBeans.
                    parseTime();
                    parseHistory();
                    break;
                case GET_HISTORY_ERROR:
                    isRequest = false;
                    isGetHistory = false;
                    if (loadingDialog.isShowing()) loadingDialog.dismiss();
                    Toast.makeText(Iht20rTrendChartActivity.this, getString(R.string.m1s_device_history_busy), Toast.LENGTH_SHORT).show();
                    break;
                case HISTORY_DATA_ERROR:
                    isRequest = false;
                    isGetHistory = false;
                    if (loadingDialog.isShowing()) loadingDialog.dismiss();
                    Toast.makeText(Iht20rTrendChartActivity.this, getString(R.string.m1s_device_history_error), Toast.LENGTH_SHORT).show();
                    break;
                case PARSE_HISTORY:

                    // modeOffset is set from the mode and the device interval before every chunk,
                    // because parseHistory(String) reads it to decide how many copies each record
                    // gets.
                    if (dateMode == IthParams.DATE_MODE_DAY) {
                        modeOffset = 1;
                    } else if (dateMode == IthParams.DATE_MODE_WEEK) {
                        modeOffset = IbsM1sUtils.WEEK_OFFSET[ibsM1sDeviceBean.getInterval()];
                    } else if (dateMode == IthParams.DATE_MODE_MONTH) {
                        modeOffset = IbsM1sUtils.MONTH_OFFSET[ibsM1sDeviceBean.getInterval()];
                    } else if (dateMode == IthParams.DATE_MODE_YEAR) {
                        modeOffset = IbsM1sUtils.YEAR_OFFSET[ibsM1sDeviceBean.getInterval()];
                    }

                    parseHistory(message.obj.toString());
                    handler.sendEmptyMessage(GET_HISTORY_UPDATE_PROGRESS);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

}
