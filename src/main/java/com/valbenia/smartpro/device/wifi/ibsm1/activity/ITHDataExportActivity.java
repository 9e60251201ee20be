/*
 * Exports a device's temperature, extended temperature and humidity history for a chosen day range
 * as a CSV file and offers it through the system share sheet. Dates picked in a dialog set
 * startTime and endTime. The export button checks storage permission, then requestDayHistory
 * widens the range to whole days, asks the server for the data points, and sends the JSON and
 * progress back through a main-thread Handler. The handler places readings into fixed-interval
 * slots, drops empty slots and passes the list to shareExcel, which writes the file and opens the
 * chooser. onDestroy cancels the request and deletes the file.
 */
package com.valbenia.smartpro.device.wifi.ibsm1.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.bean.HistoryBean;
import com.valbenia.smartpro.base.retrofit.DataResponseBody;
import com.valbenia.smartpro.base.retrofit.RetrofitCallBack;
import com.valbenia.smartpro.base.retrofit.WifiApi;
import com.valbenia.smartpro.base.utils.CsvUtil;
import com.valbenia.smartpro.base.utils.RequestCode;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.base.widget.LoadingDialog;
import com.valbenia.smartpro.device.wifi.ibsm1.adapter.IthIntervalAdapter;
import com.valbenia.smartpro.device.wifi.ibsm1.bean.IthHistoryBean;
import com.valbenia.smartpro.device.wifi.ibsm1.utils.IthParams;
import com.valbenia.smartpro.device.wifi.ibsm1.view.IthDateTimeDialog;
import com.valbenia.smartpro.home.wifi.activity.WifiActivity;
import com.valbenia.smartpro.home.wifi.bean.ReqHistorysBean;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The two date labels and the export label register this activity as their click listener, so all
 * three are handled in onClick.
 */
public class ITHDataExportActivity extends BaseActivity implements View.OnClickListener {

    private String devId;
    private String productId;
    /**
     * Channel number from the intent; initData uses it to derive the three data point ids, and
     * shareExcel uses it for the fallback file name.
     */
    private int chNum = 0;
    private String unit;
    /**
     * An index into IthIntervalAdapter.intervals, not a duration; the handler and
     * requestDayHistory both look up the gap in milliseconds through it.
     */
    private int interval;
    private String sensorName;

    private LoadingDialog loadingDialog;
    private Calendar calendar;
    /**
     * The request window in milliseconds. It is seeded from the intent and then recomputed by
     * requestDayHistory. The handler reads the same values, so the slots it builds match the range
     * that was requested.
     */
    private long begin, end;
    /**
     * The user's chosen dates in milliseconds, including the time of day; only the day part
     * survives in requestDayHistory.
     */
    private long startTime, endTime;
    private TextView dateFrom, dateTo, exportText;
    private SimpleDateFormat sdf;
    private int tempId = -1, humId = -1, exTempId = -1;
    /**
     * Data point ids sent with the history request, in the order temp, extended temp, humidity;
     * filled once by initData.
     */
    private List<Integer> dpList = new ArrayList<>();
    private static final int HISTORY_PROGRESS = 0;
    private static final int GET_DAY_HISTORY_SUCCESS = 1;
    /**
     * Path of the last CSV written; shareExcel and onDestroy delete the file it points to.
     */
    private String sharePath;
    private Call<JSONObject> historyCall;

    /**
     * The Handler is created while the activity is constructed, so it runs on that thread's looper
     * and can touch the dialog and views that network callbacks cannot.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case HISTORY_PROGRESS:
                    // Progress messages can still arrive after the dialog has been dismissed; they
                    // are ignored then.
                    if (loadingDialog.isShowing()) {
                        loadingDialog.setDialogText(message.obj.toString());
                    }
                    break;
                case GET_DAY_HISTORY_SUCCESS:
                    // onError and an empty body send no obj. Nothing is exported then, and the
                    // user is told.
                    if (message.obj == null) {
                        loadingDialog.dismiss();
                        Toast.makeText(ITHDataExportActivity.this, getString(R.string.m1s_device_history_error), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    try {
                        // Without a parsed root the list stays empty, and an empty export is
                        // still shared.
                        String json = (String) message.obj;
                        List<IthHistoryBean> list = new ArrayList<>();
                        JSONObject root = null;
                        try {
                            // A parse failure is swallowed here and leaves root null, so it is not
                            // caught by the outer catch.
                            root = JSONObject.parseObject(json);
                        } catch (Exception e) {
                        }
                        if (root != null) {
                            JSONArray array = root.getJSONArray("list");
                            if (array != null) {
                                // The gap is in milliseconds. For example, a gap of 1800000 over a
                                // one-day window of 86400000 gives size 48 + 1 = 49 slots, so the
                                // end instant gets a slot of its own.
                                int gap = IthIntervalAdapter.intervals[interval];
                                int size = (int)((end - begin) / gap) + 1;
                                // One slot per interval between begin and end
                                for (int i = 0; i < size; i++) {
                                    IthHistoryBean bean = new IthHistoryBean();
                                    bean.setDateline(begin + (long) i * gap);
                                    list.add(bean);
                                }
                                for (int k = 0; k < array.size(); k++) {
                                    JSONObject obj = array.getJSONObject(k);
                                    // Several readings can land in one slot; each is passed to the
                                    // same setter in array order.
                                    long dateline = obj.getLongValue("dateline");
                                    int dpId = obj.getIntValue("dp_id");
                                    int dpValue = obj.getIntValue("dp_value");
                                    // This is floor((dateline - begin) / gap), the slot starting
                                    // at or before the reading. Readings that fall outside
                                    // 0..size-1 are dropped.
                                    int index = dateline < begin ? -1 : (int) ((dateline - begin) / gap);
                                    if (index >= 0 && index < size) {
                                        HistoryBean historyBean = new HistoryBean();
                                        historyBean.setDateline(dateline);
                                        historyBean.setDpValue(dpValue);
                                        // Temperature readings of 30000 or more and humidity
                                        // readings of 10000 or more are left out of their slot. A
                                        // reading whose dp_id matches none of the three ids is
                                        // ignored.
                                        if (dpId == tempId) {
                                            if (dpValue < 30000)
                                                list.get(index).setTemp(historyBean);
                                        } else if (dpId == exTempId) {
                                            if (dpValue < 30000)
                                                list.get(index).setExTemp(historyBean);
                                        } else if (dpId == humId) {
                                            if (dpValue < 10000)
                                                list.get(index).setHum(historyBean);
                                        }
                                    }
                                }
                                // Drop slots that received no value
                                for (int i = 0; i < list.size(); i++) {
                                    // Removing shifts the next slot down into index i, so i is
                                    // stepped back. For slots [empty, empty, filled], the loop
                                    // removes index 0 twice and then keeps the filled slot.
                                    if (list.get(i).getTemp() == null &&
                                            list.get(i).getExTemp() == null &&
                                            list.get(i).getHum() == null) {
                                        list.remove(i);
                                        i--;
                                    }
                                }
                            }
                        }
                        shareExcel(list);
                        loadingDialog.dismiss();
                    } catch (Exception e) {
                        loadingDialog.dismiss();
                        finish();
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ith_data_export);
        initViews();
        loadingDialog = new LoadingDialog(this);
        initData();
    }

    private void initViews() {
        dateFrom = findViewById(R.id.tv_export_date_from);
        dateTo = findViewById(R.id.tv_export_date_to);
        exportText = findViewById(R.id.tv_data_export);

        dateFrom.setOnClickListener(this);
        dateTo.setOnClickListener(this);
        exportText.setOnClickListener(this);
    }

    private void initData() {
        // All settings arrive as intent extras; begin and end default to 0, which selects the
        // default range below.
        devId = getIntent().getStringExtra("devId");
        productId = getIntent().getStringExtra("productId");
        chNum = getIntent().getIntExtra("chNum", 0);
        unit = getIntent().getStringExtra("unit");
        interval = getIntent().getIntExtra("interval", 0);
        sensorName = getIntent().getStringExtra("sensorName");
        calendar = Calendar.getInstance();

        begin = getIntent().getLongExtra("begin", 0);
        end = getIntent().getLongExtra("end", 0);

        // Day-only format for the labels; the time of day is kept in startTime and endTime.
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Both bounds are needed; if either is 0 the range falls back to yesterday through today.
        if (begin != 0 && end != 0) {
            dateFrom.setText(sdf.format(begin));
            startTime = begin;
            calendar.setTimeInMillis(end);
            dateTo.setText(sdf.format(calendar.getTime()));
            endTime = calendar.getTimeInMillis();
        } else {
            // calendar.set with year, month and day keeps the current time of day, so startTime is
            // yesterday at this moment. The +1 on the next step moves back to today, which becomes
            // endTime.
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE) - 1);
            dateFrom.setText(sdf.format(calendar.getTime()));
            startTime = calendar.getTimeInMillis();
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE) + 1);
            dateTo.setText(sdf.format(calendar.getTime()));
            endTime = calendar.getTimeInMillis();
        }

        // For a channel other than RX_CH_IN the ids move up by 5 per channel. Channel 1 gives 108,
        // 109 and 110; channel 2 gives 113, 114 and 115.
        if (chNum == IthParams.RX_CH_IN) {
            tempId = 104;
            exTempId = 128;
            humId = 105;
        } else {
            tempId = 108 + (chNum - 1) * 5;
            exTempId = 109 + (chNum - 1) * 5;
            humId = 110 + (chNum - 1) * 5;
        }

        if (tempId != -1) {
            dpList.add(tempId);
        }
        if (exTempId != -1) {
            dpList.add(exTempId);
        }
        if (humId != -1) {
            dpList.add(humId);
        }
    }

    public void goBack(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_export_date_from:
                // The shared calendar is reset to the bound being edited. The dialog receives this
                // instance, and the confirm handler reads the picked value back from it.
                calendar.setTimeInMillis(startTime);
                showDateTimeDialog(true);
                break;
            case R.id.tv_export_date_to:
                calendar.setTimeInMillis(endTime);
                showDateTimeDialog(false);
                break;
            case R.id.tv_data_export:
                // Only the first permission in the array is checked before the request starts.
                requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
                break;
        }
    }

    private void requestPermission(String[] strings) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If the permission is not yet granted, the history request waits for
            // onRequestPermissionsResult.
            if (checkSelfPermission(strings[0]) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(strings, RequestCode.RQEUEST_STORAGE_PERMISSION);
            } else {
                requestDayHistory();
            }
        } else {
            requestDayHistory();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RequestCode.RQEUEST_STORAGE_PERMISSION) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Only the first result is checked; if it is denied, nothing else happens and the
                // dialog is not shown.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    requestDayHistory();
                }
            }
        }
    }

    private void showDateTimeDialog(final boolean isFrom) {
        final IthDateTimeDialog dialog = new IthDateTimeDialog(this, R.style.NormalDialog, calendar, IthParams.DATE_MODE_DAY);
        dialog.show();
        dialog.findViewById(R.id.tv_graph_date_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (isFrom) {
                    // Confirming stores the calendar's current value as the chosen bound; cancel
                    // leaves both bounds unchanged.
                    startTime = calendar.getTimeInMillis();
                    dateFrom.setText(sdf.format(calendar.getTime()));
                } else {
                    endTime = calendar.getTimeInMillis();
                    dateTo.setText(sdf.format(calendar.getTime()));
                }
            }
        });
        dialog.findViewById(R.id.tv_graph_date_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    private void requestDayHistory() {
        if (!loadingDialog.isShowing()) loadingDialog.show();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        // Reversed dates are swapped instead of rejected. Each bound is cut to midnight, and one
        // day of milliseconds is added to the later one, so both selected days are fully covered.
        // Picking days D1 and D2 gives begin at D1 00:00 and end at D2 00:00 plus 24 hours.
        if (startTime > endTime) {
            begin = StringUtils.dateToStamp(sdf.format(endTime) + "000000");
            end = StringUtils.dateToStamp(sdf.format(startTime) + "000000") + 1000 * 60 * 60 * 24;
        } else {
            begin = StringUtils.dateToStamp(sdf.format(startTime) + "000000");
            end = StringUtils.dateToStamp(sdf.format(endTime) + "000000") + 1000 * 60 * 60 * 24;
        }
        // The server takes the interval in seconds; the slotting in the handler still uses the
        // full millisecond gap.
        int inter = IthIntervalAdapter.intervals[interval] / 1000;
        if (inter == 1800) inter = 900;
        final int finalInter = inter;
        // The same callback object receives the result and the download progress, and it is handed
        // to DataResponseBody in the interceptor below.
        RetrofitCallBack<JSONObject> callBack = new RetrofitCallBack<JSONObject>() {
            @Override
            public void onSuccess(Call<JSONObject> call, Response<JSONObject> response) {
                Message message = new Message();
                message.what = GET_DAY_HISTORY_SUCCESS;
                if (response.body() != null) {
                    // The body is turned back into a string so the handler can parse it on its own
                    // thread.
                    message.obj = response.body().toJSONString();
                }
                handler.sendMessage(message);
            }

            @Override
            public void onError(Call<JSONObject> call, Throwable t) {
                // A cancelled call, as made in onDestroy, posts nothing, so no toast appears for a
                // closing screen.
                if (call.isCanceled()) {
                    return;
                }
                handler.sendEmptyMessage(GET_DAY_HISTORY_SUCCESS);
            }

            @Override
            public void onLoading(long total, long progress) {
                Message message = new Message();
                message.what = HISTORY_PROGRESS;
                // The percentage is sent as text, which the handler shows on the loading dialog.
                message.obj = (progress * 100 / total) + "%";
                handler.sendMessage(message);
            }
        };
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // A new client is built for each export. Its interceptor wraps every response body so that
        // reading the body goes through DataResponseBody with this callBack.
        builder.addInterceptor(new Interceptor() {
            @NonNull
            @Override
            public okhttp3.Response intercept(@NonNull Chain chain) throws IOException {
                okhttp3.Response orignalResponse = chain.proceed(chain.request());
                return orignalResponse.newBuilder().body(new DataResponseBody(orignalResponse.body(), callBack)).build();
            }
        });
        Retrofit retrofitBuild = new Retrofit.Builder().baseUrl(WifiActivity.getApiUrl()).client(builder.build()).
                addConverterFactory(GsonConverterFactory.create()).build();
        // The call is kept so that onDestroy can cancel it.
        historyCall = retrofitBuild.create(WifiApi.class).getHistorysJson(new ReqHistorysBean(productId, devId, dpList, begin, end, finalInter));
        historyCall.enqueue(callBack);
    }

    private void shareExcel(List<IthHistoryBean> list) {
        // A timestamp down to the second keeps each export's file name distinct.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateStr = sdf.format(new Date(System.currentTimeMillis()));
        String pathDirect = getExternalFilesDir("csvFiles").getPath();
        // A sensor name that is blank after decoding falls back to Sensor followed by chNum + 1.
        String name = StringUtils.decode(sensorName).trim();
        if (TextUtils.isEmpty(name)) {
            name = "Sensor" + (chNum + 1);
        }
        // A new export replaces the previous one, which onDestroy would no longer reach.
        if (sharePath != null) new File(sharePath).delete();
        // sharePath is set before the null check, so later deletes point at the new name even if
        // nothing is written.
        sharePath = pathDirect + File.separator + "history_" + name + "_" + dateStr + ".csv";
        if (list == null) return;
        CsvUtil.ithWriteCsvFile(list, unit, sharePath);
        if (sharePath != null) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            File shareFile = new File(sharePath);
            // From API 24, a file URI in an intent is not allowed to leave the app, so a
            // FileProvider content URI is used there and a plain file URI only below it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                sharingIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplication(), "com.valbenia.smartpro.fileprovider", shareFile));
            } else {
                sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareFile));
            }
            // A wildcard type lets any app that accepts ACTION_SEND appear in the chooser.
            sharingIntent.setType("*/*");
            Intent chooserIntent = Intent.createChooser(sharingIntent, "Share history file");
            // If no app can take the share, the file is still written but no chooser opens.
            if (sharingIntent.resolveActivity(getPackageManager()) != null) {
                // The shared file is deleted when this screen is destroyed.
                startActivityForResult(chooserIntent, RequestCode.SHARE_GRAPH);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling makes onError return early because isCanceled is true.
        if (historyCall != null) {
            historyCall.cancel();
        }
        // Pending progress or result messages are dropped, so the handler cannot act on this
        // screen after it is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        // Deletes the exported file when the screen closes, since the receiving app may still read
        // it after the chooser returns. Errors are ignored.
        try {
            File file = new File(sharePath);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {

        }
    }

}
