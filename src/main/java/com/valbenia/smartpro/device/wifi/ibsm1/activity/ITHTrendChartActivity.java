/*
 * Shows a chart of stored temperature or humidity readings for one device channel over a chosen
 * day, week or month, with the highest, lowest and average value beside it. On start it reads the
 * device and sensor flags from the launching intent, picks which series to show, builds the list
 * of data-point ids and asks for the current day. Each range request computes begin and end from
 * the shared calendar, then calls the history API through Retrofit with an interceptor that
 * reports download progress. Callbacks post to the handler, which runs parseHistory (split and
 * thin the points per series) and then initTrendData (pick the selected series, compute
 * statistics, draw). The sensor and type buttons only redraw from the parsed lists, while the
 * arrows, date dialog and mode popup move the calendar and fetch again.
 */
package com.valbenia.smartpro.device.wifi.ibsm1.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.bean.HistoryBean;
import com.valbenia.smartpro.base.bean.HistoryResultBean;
import com.valbenia.smartpro.base.retrofit.DataResponseBody;
import com.valbenia.smartpro.base.retrofit.RetrofitCallBack;
import com.valbenia.smartpro.base.retrofit.WifiApi;
import com.valbenia.smartpro.base.utils.CommonUtils;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.base.widget.LoadingDialog;
import com.valbenia.smartpro.device.wifi.ibsm1.adapter.IthIntervalAdapter;
import com.valbenia.smartpro.device.wifi.ibsm1.utils.IthParams;
import com.valbenia.smartpro.device.wifi.ibsm1.view.DatePopWindow;
import com.valbenia.smartpro.device.wifi.ibsm1.view.ITHTrendView;
import com.valbenia.smartpro.device.wifi.ibsm1.view.IthDateTimeDialog;
import com.valbenia.smartpro.home.wifi.activity.WifiActivity;
import com.valbenia.smartpro.home.wifi.bean.ReqDelHistoryBean;
import com.valbenia.smartpro.home.wifi.bean.ReqHistorysBean;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ITHTrendChartActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Message codes for the handler: a progress text, a parsed history response, and an emptied
     * history after a delete or a failed read.
     */
    private static final int HISTORY_PROGRESS = 0;
    private static final int GET_HISTORY_SUCCESS = 1;
    private static final int GET_DELETE_HISTORY_SUCCESS = 2;

    private TextView modeText;//按日，周，月
    private TextView dateText;//日期选择
    private TextView aveText;
    private TextView aveUnitText;
    private TextView maxText;
    private TextView maxUnitText;
    private TextView minText;
    private TextView minUnitText;
    private TextView exportText;//数据导出
    private TextView clearText;//清除数据
    private ImageView leftImage;
    private ImageView rightImage;
    private ImageView tempImage;//温度切换
    private ImageView humImage;//湿度切换
    private ImageView sensorImage;//探头1切换
    private ImageView exSensorImage;//探头2切换
    private ImageView emptyImage;//无数据提示
    private ITHTrendView trendView;

    private DatePopWindow popWindow;
    private LoadingDialog loadingDialog;

    /**
     * Compared with IthParams.DATE_MODE_DAY, DATE_MODE_WEEK and DATE_MODE_MONTH to pick how the
     * arrows move the calendar and which request method runs.
     */
    private int dateMode; //0:按日，1:按周，2:按月
    private HistoryResultBean resultBean;
    private Calendar calendar;
    /**
     * Millisecond timestamps of the first and the last day of the shown range, both at midnight;
     * requestHistory adds one more day to end so the last day is included.
     */
    private long begin;
    private long end;
    /**
     * Calendar time saved when the date dialog opens, so Cancel can put the calendar back.
     */
    private Date oldDate;
    private String unit;
    /**
     * Index into IthIntervalAdapter.intervals, used both for the request step and for the minimum
     * gap between kept points.
     */
    private int interval;
    private int chNum;
    private String productId;
    /**
     * Always holds three ids in a fixed order: normal temperature, external temperature, humidity;
     * parseHistory reads them by position 0, 1 and 2.
     */
    private List<Integer> dpList = new ArrayList<>();
    private List<Integer> tempDpList = new ArrayList<>();
    private List<Integer> humDpList = new ArrayList<>();
    /**
     * After parsing, index 0 holds the normal-probe temperature series and index 1 the external
     * one.
     */
    private ArrayList<ArrayList<HistoryBean>> tempHistoryBeans = new ArrayList<>();
    private ArrayList<ArrayList<HistoryBean>> tempCheckBeans = new ArrayList<>();//被选中选中的探头数据
    /**
     * After parsing, this list holds a single humidity series at index 0.
     */
    private ArrayList<ArrayList<HistoryBean>> humHistoryBeans = new ArrayList<>();
    private ArrayList<ArrayList<HistoryBean>> humCheckBeans = new ArrayList<>();
    /**
     * Line colours for the chart, added in the same order as the series in the matching check
     * list, so colour i belongs to series i.
     */
    private ArrayList<Integer> colors = new ArrayList<>();
    private boolean haveTemp;
    private boolean haveHum;
    private boolean haveExTemp;
    private boolean haveExHum;
    private String sensorName;
    /**
     * isTemp picks temperature or humidity; isNormal and isExternal pick which probes are drawn,
     * and both may be false, which leaves the chart empty.
     */
    private boolean isTemp = true;
    private boolean isNormal = true;
    private boolean isExternal = false;
    private String devId;
    /**
     * Kept so onDestroy can cancel a history request that is still running.
     */
    private Call<HistoryResultBean> historyCall;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ith_trend_chart);
        // Shown before the first request starts; requestDayHistory would show it anyway, and the
        // handler dismisses it when the response or an error arrives.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        initViews();
        initData();
    }

    private void initViews() {
        modeText = (TextView) findViewById(R.id.tv_ith_date_mode);
        dateText = (TextView) findViewById(R.id.tv_ith_history_date);
        aveText = (TextView) findViewById(R.id.tv_ith_history_ave);
        aveUnitText = (TextView) findViewById(R.id.tv_ith_history_ave_unit);
        maxText = (TextView) findViewById(R.id.tv_ith_history_max);
        maxUnitText = (TextView) findViewById(R.id.tv_ith_history_max_unit);
        minText = (TextView) findViewById(R.id.tv_ith_history_min);
        minUnitText = (TextView) findViewById(R.id.tv_ith_history_min_unit);
        exportText = (TextView) findViewById(R.id.tv_data_export);
        clearText = (TextView) findViewById(R.id.tv_clear_histroty);
        rightImage = (ImageView) findViewById(R.id.iv_ith_date_arrow_right);
        leftImage = (ImageView) findViewById(R.id.iv_ith_date_arrow_left);
        tempImage = (ImageView) findViewById(R.id.iv_sensor_temp_history);
        humImage = (ImageView) findViewById(R.id.iv_sensor_hum_history);
        sensorImage = (ImageView) findViewById(R.id.iv_ith_normal_sensor);
        exSensorImage = (ImageView) findViewById(R.id.iv_ith_external_sensor);
        emptyImage = (ImageView) findViewById(R.id.iv_ith_graph_empty);
        trendView = (ITHTrendView) findViewById(R.id.ith_history_trend);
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
     * Reads all device settings from the intent, so they must be set by the caller; missing ints
     * default to 0 and missing booleans to false.
     */
    private void initData() {
        devId = getIntent().getStringExtra("devId");
        chNum = getIntent().getIntExtra("chNum", 0);
        productId = getIntent().getStringExtra("productId");
        unit = getIntent().getStringExtra("unit");
        interval = getIntent().getIntExtra("interval", 0);
        sensorName = getIntent().getStringExtra("sensorName");
        haveTemp = getIntent().getBooleanExtra("haveTemp", false);
        haveHum = getIntent().getBooleanExtra("haveHum", false);
        haveExTemp = getIntent().getBooleanExtra("haveExTemp", false);
        haveExHum = getIntent().getBooleanExtra("haveExHum", false);
        // When the device has any temperature probe, temperature is shown first, with the normal
        // probe preferred over the external one; otherwise humidity is shown, with the same
        // preference.
        if (haveTemp || haveExTemp) {
            if (haveTemp) {
                isNormal = true;
                isExternal = false;
                if (!haveExTemp) {
                    exSensorImage.setVisibility(View.GONE);
                }
            } else {
                isNormal = false;
                isExternal = true;
                sensorImage.setVisibility(View.GONE);
            }
            // The humidity button is hidden only when there is no humidity data of either kind.
            if (!haveHum && !haveExHum) {
                humImage.setVisibility(View.GONE);
            }
        } else {
            isTemp = false;
            tempImage.setVisibility(View.GONE);
            if (haveHum) {
                isNormal = true;
                isExternal = false;
                if (!haveExHum) {
                    exSensorImage.setVisibility(View.GONE);
                }
            } else {
                isNormal = false;
                isExternal = true;
                sensorImage.setVisibility(View.GONE);
            }
        }
        // Highlights the icons that match the starting choice made above.
        if (isTemp) {
            tempImage.setImageResource(R.mipmap.icon_ith_sensor_history_temperature_check);
            if (isNormal) {
                sensorImage.setImageResource(R.mipmap.icon_ith_sensor_temperature_check);
            } else {
                exSensorImage.setImageResource(R.mipmap.icon_ith_sensor_external_temperature_check);
            }
        } else {
            humImage.setImageResource(R.mipmap.icon_ith_sensor_history_humidity_check);
            if (isNormal) {
                sensorImage.setImageResource(R.mipmap.icon_ith_sensor_humidity_check);
            } else {
                exSensorImage.setImageResource(R.mipmap.icon_ith_sensor_external_humidity_check);
            }
        }
        calendar = Calendar.getInstance();
        // Data-point ids for the channel; every channel other than RX_CH_IN uses a block of five
        // ids, so chNum 3 gives 118, 119 and 120.
        if (chNum == IthParams.RX_CH_IN) {
            tempDpList.add(104);
            tempDpList.add(128);
            humDpList.add(105);
        } else {
            tempDpList.add(108 + (chNum - 1) * 5);
            tempDpList.add(109 + (chNum - 1) * 5);
            humDpList.add(110 + (chNum - 1) * 5);
        }
        // Temperature ids go in before the humidity id so that positions 0, 1 and 2 match what
        // parseHistory expects.
        dpList.addAll(tempDpList);
        dpList.addAll(humDpList);
        // The first load always shows the day that contains the current time, because dateMode
        // starts at 0 and the calendar was just created.
        requestDayHistory();
    }

    /**
     * Closes the screen when the back view is clicked.
     */
    public void goBack(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelling first makes onError return early, and clearing the queue drops messages
        // already posted, so no handler code touches the views after destroy.
        if (historyCall != null) {
            historyCall.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Opens the history screen with the same device and channel settings.
     */
    public void goHistory(View view) {
        Intent intent = new Intent(this, ITHTrendHistoryActivity.class);
        intent.putExtra("devId", devId);
        intent.putExtra("productId", productId);
        intent.putExtra("chNum", chNum);
        intent.putExtra("interval", interval);
        intent.putExtra("sensorName", sensorName);
        intent.putExtra("unit", unit);
        intent.putExtra("haveExTemp", haveExTemp);
        startActivity(intent);
    }

    /**
     * Built on the thread that creates the activity, so the network callbacks hand their results
     * to that thread and all view updates happen there.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case HISTORY_PROGRESS:
                    // Progress may arrive after the dialog was dismissed; the text is then
                    // dropped.
                    if (loadingDialog.isShowing()) {
                        loadingDialog.setDialogText(message.obj.toString());
                    }
                    break;
                case GET_HISTORY_SUCCESS:
                    // Any exception while parsing or drawing, including a null response body
                    // reaching parseHistory, closes the screen instead of showing a half-drawn
                    // chart.
                    try {
                        loadingDialog.dismiss();
                        parseHistory();
                        initTrendData();
                    } catch (Exception e) {
                        loadingDialog.dismiss();
                        finish();
                    }

                    break;
                case GET_DELETE_HISTORY_SUCCESS:
                    loadingDialog.dismiss();
                    // arg1 is 1 only when requestHistory failed; after a delete it is 0 and no
                    // toast is shown.
                    if (message.arg1 == 1) {
                        Toast.makeText(ITHTrendChartActivity.this, getString(R.string.m1s_device_history_error), Toast.LENGTH_SHORT).show();
                    }
                    // Emptying both lists makes initTrendData find no selected series and show the
                    // empty image and dashed statistics.
                    tempHistoryBeans.clear();
                    humHistoryBeans.clear();
                    initTrendData();
                    break;
            }
            return false;
        }
    });

    /**
     * Redraws from the parsed lists without a network call, so the probe and type buttons can call
     * it directly.
     */
    private void initTrendData() {
        // Colours are rebuilt each time so they stay aligned with the series chosen below.
        colors.clear();
        if (isTemp) {
            tempCheckBeans.clear();
            // The size checks keep this safe before the first response, when the history lists are
            // still empty.
            if (isNormal && tempHistoryBeans.size() > 0) {
                tempCheckBeans.add(tempHistoryBeans.get(0));
                colors.add(0xFF53CCFF);
            }
            if (isExternal && tempHistoryBeans.size() > 1) {
                tempCheckBeans.add(tempHistoryBeans.get(1));
                colors.add(0xFF4171FF);
            }
            // Starts from the empty state (no chart, dashed statistics), which is replaced only
            // when a selected series has points.
            trendView.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
            maxText.setText("——");
            minText.setText("——");
            aveText.setText("——");
            // The first series that has points triggers statistics over all selected series and
            // one draw with all of them; empty series are still passed to the chart.
            for (int i = 0; i < tempCheckBeans.size(); i++) {
                if (tempCheckBeans.get(i).size() > 0) {
                    initMaxMin(unit, tempCheckBeans);
                    trendView.setVisibility(View.VISIBLE);
                    emptyImage.setVisibility(View.GONE);
                    trendView.setValue(unit, begin, tempCheckBeans, isTemp, colors, dateMode, IthIntervalAdapter.intervals[interval]);
                    return;
                } else {
                    maxText.setText("——");
                    minText.setText("——");
                    aveText.setText("——");
                }
            }
        } else {
            // The humidity branch works like the temperature branch but always uses the %RH unit.
            humCheckBeans.clear();
            if (isNormal && humHistoryBeans.size() > 0) {
                humCheckBeans.add(humHistoryBeans.get(0));
                colors.add(0xFF57EADC);
            }
            if (isExternal && humHistoryBeans.size() > 1) {
                humCheckBeans.add(humHistoryBeans.get(1));
                colors.add(0xFF88EC63);
            }
            trendView.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
            maxText.setText("——");
            minText.setText("——");
            aveText.setText("——");
            for (int i = 0; i < humCheckBeans.size(); i++) {
                if (humCheckBeans.get(i).size() > 0) {
                    initMaxMin("%RH", humCheckBeans);
                    trendView.setVisibility(View.VISIBLE);
                    emptyImage.setVisibility(View.GONE);
                    trendView.setValue("%RH", begin, humCheckBeans, isTemp, colors, dateMode, IthIntervalAdapter.intervals[interval]);
                    break;
                } else {
                    maxText.setText("——");
                    minText.setText("——");
                    aveText.setText("——");
                }
            }
        }
    }

    /**
     * Works on values already divided by 10 in parseHistory, so a stored 253 is shown as 25.3; it
     * is called only when at least one selected series has points, so the average never divides by
     * zero.
     */
    private void initMaxMin(String unit, ArrayList<ArrayList<HistoryBean>> beansList) {
        ArrayList<HistoryBean> maxBeans = new ArrayList<>();
        ArrayList<HistoryBean> minBeans = new ArrayList<>();
        ArrayList<HistoryBean> aveBeans = new ArrayList<>();

        // Finds the extreme of each non-empty series first, then the extreme of those below; empty
        // series are skipped because Collections.max and min throw on an empty list.
        for (int i = 0; i < beansList.size(); i++) {
            if (beansList.get(i).size() > 0) {
                maxBeans.add(Collections.max(beansList.get(i), new Comparator<HistoryBean>() {
                    @Override
                    public int compare(HistoryBean historyBean, HistoryBean t1) {
                        return historyBean.getDpValue() - t1.getDpValue();
                    }
                }));
                minBeans.add(Collections.min(beansList.get(i), new Comparator<HistoryBean>() {
                    @Override
                    public int compare(HistoryBean historyBean, HistoryBean t1) {
                        return historyBean.getDpValue() - t1.getDpValue();
                    }
                }));
            }
        }
        // The average uses every point of every selected series, so a longer series weighs more
        // than a shorter one.
        for (int i = 0; i < beansList.size(); i++) {
            aveBeans.addAll(beansList.get(i));
        }

        HistoryBean maxBean = null;
        HistoryBean minBean = null;
        double aveDouble = 0;
        if (maxBeans.size() > 0) {
            maxBean = Collections.max(maxBeans, new Comparator<HistoryBean>() {
                @Override
                public int compare(HistoryBean historyBean, HistoryBean t1) {
                    return historyBean.getDpValue() - t1.getDpValue();
                }
            });
        }
        if (minBeans.size() > 0) {
            minBean = Collections.min(minBeans, new Comparator<HistoryBean>() {
                @Override
                public int compare(HistoryBean historyBean, HistoryBean t1) {
                    return historyBean.getDpValue() - t1.getDpValue();
                }
            });
        }
        aveUnitText.setText(unit);
        maxUnitText.setText(unit);
        minUnitText.setText(unit);
        // For the Fahrenheit unit the value is converted from tenths of a degree Celsius: 253
        // gives 25.3 × 1.8 + 32 = 77.54, shown as 77.5.
        if (maxBean != null) {
            if (unit.equals("℉")) {
                maxText.setText(String.format(Locale.ENGLISH, "%.1f", maxBean.getDpValue() / 10d * 1.8 + 32));
            } else {
                maxText.setText(maxBean.getDpValue() / 10d + "");
            }
        }
        if (minBean != null) {
            if (unit.equals("℉")) {
                minText.setText(String.format(Locale.ENGLISH, "%.1f", minBean.getDpValue() / 10d * 1.8 + 32));
            } else {
                minText.setText(minBean.getDpValue() / 10d + "");
            }
        }
        for (HistoryBean bean : aveBeans) {
            aveDouble += bean.getDpValue();
        }
        String aveString;
        // The Fahrenheit average is rounded by the format, while the other branch cuts the mean to
        // whole tenths: values 252, 253 and 252 give 252.33, cut to 252, shown as 25.2.
        if (unit.equals("℉")) {
            aveString = String.format(Locale.ENGLISH, "%.1f", (aveDouble / aveBeans.size()) / 10d * 1.8 + 32);
        } else {
            aveString = ((int) (aveDouble / aveBeans.size())) / 10d + "";
        }
        aveText.setText(aveString);
    }

    /**
     * Handles every clickable view set up in initViews.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_ith_date_mode:
                popWindow = new DatePopWindow(this, itemsOnClick);
                popWindow.setBackgroundDrawable(new BitmapDrawable());
                popWindow.showAsDropDown(modeText, CommonUtils.dp2px(this, 10), CommonUtils.dp2px(this, -20));
                break;
            case R.id.tv_ith_history_date:
                // The dialog is given the shared calendar, so its time is saved here for Cancel to
                // restore.
                oldDate = calendar.getTime();
                showDateTimeDialog();
                break;
            case R.id.tv_data_export:
                Intent intent = new Intent(this, ITHDataExportActivity.class);
                intent.putExtra("devId", devId);
                intent.putExtra("productId", productId);
                intent.putExtra("chNum", chNum);
                intent.putExtra("interval", interval);
                intent.putExtra("unit", unit);
                intent.putExtra("sensorName", sensorName);
                intent.putExtra("begin", begin);
                intent.putExtra("end", end);
                startActivity(intent);
                break;
            case R.id.tv_clear_histroty:
                showDeleteHistoryDialog();
                break;
            case R.id.iv_ith_date_arrow_right:
                if (dateMode == IthParams.DATE_MODE_DAY) {
                    // Calendar is lenient by default, so day 31 + 1 rolls to the first of the next
                    // month and day 1 − 1 rolls back to the end of the previous month.
                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) + 1);
                    requestDayHistory();
                } else if (dateMode == IthParams.DATE_MODE_WEEK) {
                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) + 7);
                    requestWeekHistory();
                } else if (dateMode == IthParams.DATE_MODE_MONTH) {
                    // Setting day 1 while moving the month avoids roll-over: from January 31 this
                    // gives February 1, not a March date.
                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, 1);
                    requestMonthHistory();
                }
                break;
            case R.id.iv_ith_date_arrow_left:
                if (dateMode == IthParams.DATE_MODE_DAY) {
                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) - 1);
                    requestDayHistory();
                } else if (dateMode == IthParams.DATE_MODE_WEEK) {
                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) - 7);
                    requestWeekHistory();
                } else if (dateMode == IthParams.DATE_MODE_MONTH) {
                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) - 1, 1);
                    requestMonthHistory();
                }
                break;
            // Flips one probe and redraws; turning off the only selected probe leaves the empty
            // state.
            case R.id.iv_ith_normal_sensor:
                isNormal = !isNormal;
                initTrendData();
                if (isTemp) {
                    if (isNormal) {
                        sensorImage.setImageResource(R.mipmap.icon_ith_sensor_temperature_check);
                    } else {
                        sensorImage.setImageResource(R.mipmap.icon_ith_sensor_temperature_uncheck);
                    }
                } else {
                    if (isNormal) {
                        sensorImage.setImageResource(R.mipmap.icon_ith_sensor_humidity_check);
                    } else {
                        sensorImage.setImageResource(R.mipmap.icon_ith_sensor_humidity_uncheck);
                    }
                }
                break;
            case R.id.iv_ith_external_sensor:
                isExternal = !isExternal;
                initTrendData();
                if (isTemp) {
                    if (isExternal) {
                        exSensorImage.setImageResource(R.mipmap.icon_ith_sensor_external_temperature_check);
                    } else {
                        exSensorImage.setImageResource(R.mipmap.icon_ith_sensor_external_temperature_uncheck);
                    }
                } else {
                    if (isExternal) {
                        exSensorImage.setImageResource(R.mipmap.icon_ith_sensor_external_humidity_check);
                    } else {
                        exSensorImage.setImageResource(R.mipmap.icon_ith_sensor_external_humidity_uncheck);
                    }
                }
                break;
            case R.id.iv_sensor_temp_history:
                // Switching to temperature resets the selection to the normal probe when it
                // exists, otherwise to the external one.
                isTemp = true;
                if (haveTemp) {
                    isNormal = true;
                    isExternal = false;
                } else {
                    isNormal = false;
                    isExternal = true;
                }
                // Each probe icon is shown only if the device has that kind of temperature probe.
                if (haveTemp) {
                    sensorImage.setVisibility(View.VISIBLE);
                } else {
                    sensorImage.setVisibility(View.GONE);
                }
                if (haveExTemp) {
                    exSensorImage.setVisibility(View.VISIBLE);
                } else {
                    exSensorImage.setVisibility(View.GONE);
                }
                if (isNormal) {
                    sensorImage.setImageResource(R.mipmap.icon_ith_sensor_temperature_check);
                } else {
                    exSensorImage.setImageResource(R.mipmap.icon_ith_sensor_external_temperature_check);
                }
                // The icons are set again after the redraw so that they show the checked or
                // unchecked state of both probes.
                initTrendData();
                tempImage.setImageResource(R.mipmap.icon_ith_sensor_history_temperature_check);
                humImage.setImageResource(R.mipmap.icon_ith_sensor_history_humidity_uncheck);
                if (isNormal) {
                    sensorImage.setImageResource(R.mipmap.icon_ith_sensor_temperature_check);
                } else {
                    sensorImage.setImageResource(R.mipmap.icon_ith_sensor_temperature_uncheck);
                }
                if (isExternal) {
                    exSensorImage.setImageResource(R.mipmap.icon_ith_sensor_external_temperature_check);
                } else {
                    exSensorImage.setImageResource(R.mipmap.icon_ith_sensor_external_temperature_uncheck);
                }
                // Sets the unit labels here as well, because initTrendData leaves them unchanged
                // when no series has points.
                aveUnitText.setText(unit);
                maxUnitText.setText(unit);
                minUnitText.setText(unit);
                break;
            case R.id.iv_sensor_hum_history:
                // Switching to humidity always selects the normal probe and clears the external
                // one.
                isTemp = false;
                isNormal = true;
                isExternal = false;
                if (haveHum) {
                    sensorImage.setVisibility(View.VISIBLE);
                } else {
                    sensorImage.setVisibility(View.GONE);
                }
                if (haveExHum) {
                    exSensorImage.setVisibility(View.VISIBLE);
                } else {
                    exSensorImage.setVisibility(View.GONE);
                }
                if (isNormal) {
                    sensorImage.setImageResource(R.mipmap.icon_ith_sensor_humidity_check);
                } else {
                    exSensorImage.setImageResource(R.mipmap.icon_ith_sensor_external_humidity_check);
                }
                initTrendData();
                tempImage.setImageResource(R.mipmap.icon_ith_sensor_history_temperature_uncheck);
                humImage.setImageResource(R.mipmap.icon_ith_sensor_history_humidity_check);
                if (isNormal) {
                    sensorImage.setImageResource(R.mipmap.icon_ith_sensor_humidity_check);
                } else {
                    sensorImage.setImageResource(R.mipmap.icon_ith_sensor_humidity_uncheck);
                }
                if (isExternal) {
                    exSensorImage.setImageResource(R.mipmap.icon_ith_sensor_external_humidity_check);
                } else {
                    exSensorImage.setImageResource(R.mipmap.icon_ith_sensor_external_humidity_uncheck);
                }
                // Humidity labels always use %RH, whatever the temperature unit is.
                aveUnitText.setText("%RH");
                maxUnitText.setText("%RH");
                minUnitText.setText("%RH");
                break;
        }
    }

    /**
     * Handles the mode popup: it stores the new mode, relabels the mode text and loads the range
     * that contains the current calendar date.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        public void onClick(View v) {
            popWindow.dismiss();
            switch (v.getId()) {
                case R.id.tv_ith_mode_day:
                    dateMode = IthParams.DATE_MODE_DAY;
                    modeText.setText(getString(R.string.device_ith_history_mode_day));
                    requestDayHistory();
                    break;
                case R.id.tv_ith_mode_week:
                    dateMode = IthParams.DATE_MODE_WEEK;
                    modeText.setText(getString(R.string.device_ith_history_mode_week));
                    requestWeekHistory();
                    break;
                case R.id.tv_ith_mode_month:
                    dateMode = IthParams.DATE_MODE_MONTH;
                    modeText.setText(getString(R.string.device_ith_history_mode_month));
                    requestMonthHistory();
                    break;
            }
        }
    };

    /**
     * The parameter, in seconds, is the step sent to the server and hides the field of the same
     * name; each call builds a new client and replaces historyCall.
     */
    private void requestHistory(int interval) {
        final RetrofitCallBack callBack = new RetrofitCallBack<HistoryResultBean>() {
            @Override
            public void onSuccess(Call<HistoryResultBean> call, Response<HistoryResultBean> response) {
                // Success posts GET_HISTORY_SUCCESS.
                resultBean = response.body();
                handler.sendEmptyMessage(GET_HISTORY_SUCCESS);
            }

            @Override
            public void onError(Call<HistoryResultBean> call, Throwable t) {
                // A call cancelled in onDestroy ends here without posting anything.
                if (call.isCanceled()) {
                    return;
                }
                // After an error, the lists are emptied so the new range shows the empty state,
                // and arg1 1 tells the user the read failed.
                handler.sendMessage(handler.obtainMessage(GET_DELETE_HISTORY_SUCCESS, 1, 0));
            }

            @Override
            public void onLoading(long total, long progress) {
                // Progress is given as a whole percent, for example 512 of 2048 bytes gives "25%".
                Message message = new Message();
                message.what = HISTORY_PROGRESS;
                message.obj = progress * 100 / total + "%";
                handler.sendMessage(message);
            }
        };
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // Wraps each response body in DataResponseBody with the callback so that reading the body
        // reports progress through onLoading.
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                okhttp3.Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder().body(
                        new DataResponseBody<>(originalResponse.body(), callBack))
                        .build();
            }
        });
        Retrofit retrofit = new Retrofit.Builder().baseUrl(WifiActivity.getApiUrl()).client(httpClient.build()).addConverterFactory(GsonConverterFactory.create()).build();
        WifiApi wifiApi = retrofit.create(WifiApi.class);
        // The end sent is one day after end, so a day request covers 24 hours from midnight and a
        // week request runs to the midnight after its last day.
        historyCall = wifiApi.getHistorys(new ReqHistorysBean(productId, devId, dpList, begin, end + 24 * 3600 * 1000L, interval));
        historyCall.enqueue(callBack);
    }

    /**
     * Runs once per response on the handler thread; it divides values inside resultBean in place,
     * so running it twice on the same response would scale them twice.
     */
    private void parseHistory() {
        tempHistoryBeans.clear();
        humHistoryBeans.clear();
        ArrayList<HistoryBean> normalTempBeans = new ArrayList<>();
        ArrayList<HistoryBean> exTempBeans = new ArrayList<>();
        ArrayList<HistoryBean> humBeans = new ArrayList<>();
        if (resultBean.getList() != null) {
            for (int i = 0; i < resultBean.getList().size(); i++) {
                // The series is chosen by matching the point's id against positions 0, 1 and 2 of
                // dpList; points with any other id are dropped.
                if (resultBean.getList().get(i).getDpId() == dpList.get(0)) {
                    // Temperature points at 29000 or above, and humidity points at 10000 or above,
                    // are skipped and never reach the chart or the statistics.
                    if (resultBean.getList().get(i).getDpValue() < 29000) {
                        // Integer division drops the last digit, so 2534 is stored as 253 and
                        // shown later as 25.3.
                        resultBean.getList().get(i).setDpValue(resultBean.getList().get(i).getDpValue() / 10);
                        if (normalTempBeans.size() > 0) {
                            // A point is kept only when its time is at least the chosen interval
                            // after the last kept point of the same series; the first point of
                            // each series is always kept.
                            if ((resultBean.getList().get(i).getDateline() - normalTempBeans.get(normalTempBeans.size() - 1).getDateline()) >= IthIntervalAdapter.intervals[interval]) {
                                normalTempBeans.add(resultBean.getList().get(i));
                            }
                        } else {
                            normalTempBeans.add(resultBean.getList().get(i));
                        }
                    }
                } else if (resultBean.getList().get(i).getDpId() == dpList.get(1)) {
                    if (resultBean.getList().get(i).getDpValue() < 29000) {
                        resultBean.getList().get(i).setDpValue(resultBean.getList().get(i).getDpValue() / 10);
                        if (exTempBeans.size() > 0) {
                            if ((resultBean.getList().get(i).getDateline() - exTempBeans.get(exTempBeans.size() - 1).getDateline()) >= IthIntervalAdapter.intervals[interval]) {
                                exTempBeans.add(resultBean.getList().get(i));
                            }
                        } else {
                            exTempBeans.add(resultBean.getList().get(i));
                        }
                    }
                } else if (resultBean.getList().get(i).getDpId() == dpList.get(2)) {
                    if (resultBean.getList().get(i).getDpValue() < 10000) {
                        resultBean.getList().get(i).setDpValue(resultBean.getList().get(i).getDpValue() / 10);
                        if (humBeans.size() > 0) {
                            if ((resultBean.getList().get(i).getDateline() - humBeans.get(humBeans.size() - 1).getDateline()) >= IthIntervalAdapter.intervals[interval]) {
                                humBeans.add(resultBean.getList().get(i));
                            }
                        } else {
                            humBeans.add(resultBean.getList().get(i));
                        }
                    }

                }
            }
        }
        // Both temperature lists and the humidity list are always added, even when empty, so
        // initTrendData can rely on these positions.
        tempHistoryBeans.add(normalTempBeans);
        tempHistoryBeans.add(exTempBeans);
        humHistoryBeans.add(humBeans);
    }

    /**
     * Uses the calendar's day at midnight for both begin and end; requestHistory then extends end
     * by one day.
     */
    private void requestDayHistory() {
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        dateText.setText(format.format(calendar.getTime()));
        format = new SimpleDateFormat("yyyyMMdd");
        // Formats the calendar date with a 000000 time part, so dateToStamp receives midnight of
        // that day.
        begin = StringUtils.dateToStamp(format.format(calendar.getTime()) + "000000");
        end = begin;
        // Converts the chosen interval from milliseconds to seconds for the request; an
        // 1800-second interval is sent as 900 for day views.
        int interval = IthIntervalAdapter.intervals[this.interval] / 1000;
        if (interval == 1800) {
            interval = 900;
        }
        requestHistory(interval);
    }

    private void requestWeekHistory() {
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so on a Wednesday (4) end
        // moves forward 3 days to Saturday.
        end = StringUtils.dateToStamp(format.format(calendar.getTime()) + "000000") + (7 - calendar.get(Calendar.DAY_OF_WEEK)) * 24 * 3600 * 1000L;
        // On that Wednesday begin moves back 3 days to Sunday, so the range always runs from
        // Sunday to Saturday.
        begin = StringUtils.dateToStamp(format.format(calendar.getTime()) + "000000") - (calendar.get(Calendar.DAY_OF_WEEK) - 1) * 24 * 3600 * 1000L;
        format = new SimpleDateFormat("MM/dd");
        // Shows the first and the last day of the week, for example 03/02-03/08.
        dateText.setText(format.format(begin) + "-" + format.format(end));
        requestHistory(3600);
    }

    /**
     * Always requests with a 3600-second step, like the week view.
     */
    private void requestMonthHistory() {
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
        dateText.setText(format.format(calendar.getTime()));
        format = new SimpleDateFormat("yyyyMMdd");
        // Moves back to the first of the month: on the 15th this subtracts 14 days from that day's
        // midnight.
        begin = StringUtils.dateToStamp(format.format(calendar.getTime()) + "000000") - (calendar.get(Calendar.DAY_OF_MONTH) - 1) * 24 * 3600 * 1000L;
        // If getMonthLastDay returns 31 for the month of begin, end is begin plus 30 days, the
        // midnight of the last day.
        end = begin + (CommonUtils.getMonthLastDay(begin) - 1) * 24 * 3600 * 1000L;
        requestHistory(3600);
    }

    /**
     * Uses a client without the progress interceptor, since the response carries no history data.
     */
    private void deleteHistory() {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(WifiActivity.getApiUrl()).addConverterFactory(GsonConverterFactory.create()).build();
        WifiApi wifiApi = retrofit.create(WifiApi.class);
        wifiApi.deleteHistorys(new ReqDelHistoryBean(productId, devId, dpList)).enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                // Any HTTP response, error codes included, clears the shown data without a toast;
                // only onFailure leaves it as it is.
                handler.sendEmptyMessage(GET_DELETE_HISTORY_SUCCESS);
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                // A failure only closes the loading dialog, so the chart keeps showing the old
                // data.
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Bottom sheet that asks before deleting; the delete starts only from the confirm view.
     */
    private void showDeleteHistoryDialog() {
        Dialog deleteDialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_ith_delete_history, null);
        deleteDialog.setContentView(view);
        Window window = deleteDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        deleteDialog.show();
        deleteDialog.findViewById(R.id.history_clear_confirm_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();
                // The loading dialog stays up until the delete callback dismisses it.
                if (!loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
                deleteHistory();
            }
        });
        deleteDialog.findViewById(R.id.history_clear_cancel_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteDialog.dismiss();
            }
        });
    }

    private void showDateTimeDialog() {
        // The dialog gets the current mode and the shared calendar, and the date it picks is read
        // back through that calendar on Confirm.
        IthDateTimeDialog timeDialog = new IthDateTimeDialog(this, R.style.NormalDialog, calendar, dateMode);
        timeDialog.show();
        timeDialog.findViewById(R.id.tv_graph_date_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timeDialog.dismiss();
                // Confirm reloads the range that contains the calendar date, using the request
                // that matches the current mode.
                if (dateMode == IthParams.DATE_MODE_WEEK) {
                    requestWeekHistory();
                } else if (dateMode == IthParams.DATE_MODE_MONTH) {
                    requestMonthHistory();
                } else {
                    requestDayHistory();
                }
            }
        });
        timeDialog.findViewById(R.id.tv_graph_date_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel undoes any change the dialog made to the shared calendar, so the arrows
                // keep working from the shown date.
                calendar.setTime(oldDate);
                timeDialog.dismiss();
            }
        });
    }
}
