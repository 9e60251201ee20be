/*
 * Loads seven days of readings for one device data point from the cloud history API, draws today's
 * readings as a 15-minute trend chart, and lists the earlier days that have data. initData builds
 * the day list and time range, requestHistory fetches asynchronously, and handler parses the
 * response, groups readings by day into allMap and calls initChart for today. Tapping a listed day
 * opens Itc306tTrendSecondActivity with that day's map. The share button checks storage
 * permission, then offers a bottom dialog that exports today's readings as CSV or a screenshot as
 * PNG; onDestroy deletes the last exported file.
 */
package com.valbenia.smartpro.device.wifi.itc306t.activity;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.retrofit.WifiApi;
import com.valbenia.smartpro.base.utils.CommonUtils;
import com.valbenia.smartpro.base.utils.CsvUtil;
import com.valbenia.smartpro.base.utils.RequestCode;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.device.wifi.itc306t.adapter.Itc306tHistoryAdapter;
import com.valbenia.smartpro.device.wifi.itc306a.view.Itc306TrendView;
import com.valbenia.smartpro.home.wifi.activity.WifiActivity;
import com.valbenia.smartpro.home.wifi.bean.ReqHistorysBean;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Itc306tTrendActivity extends BaseActivity {
    /**
     * Used for both the success and the failure message; the handler tells a failed or empty
     * response apart only by a null msg.obj.
     */
    private static final int GET_HISTORY_SUCCESS = 1;
    private LinearLayout backgroundLayout;
    private Itc306TrendView chartView;
    private TextView noHistoryText;
    private LinearLayout historyLayout;
    private ListView listView;
    /**
     * Days shown in the list, as yyyyMMdd strings newest first; today is never included because it
     * is drawn in the chart.
     */
    private List<String> dateList = new ArrayList<>();
    private Itc306tHistoryAdapter adapter;
    /**
     * Readings grouped by day: the key is a yyyyMMdd day from dayList, the value is a HashMap from
     * yyyyMMddHHmm slot key to reading; only days with at least one reading get an entry.
     */
    private Map<String, Map<String, Object>> allMap = new HashMap<>();
    /**
     * Starts as the intent's data extra and is replaced by today's map from allMap once history
     * loads; shareExcel exports whatever it holds.
     */
    private HashMap<String, Object> data = new HashMap<>();
    /**
     * Chart points keyed by HH:mm; the TreeMap keeps them in time order because zero-padded HH:mm
     * strings sort chronologically.
     */
    private Map<String, Double> value = new TreeMap<>();
    private List<String> xValue = new ArrayList<>();
    private List<Integer> yValue = new ArrayList<>();
    private String mode;
    private String unit;
    private String productId;
    private String devId;
    private String dpId;
    /**
     * Seven yyyyMMdd day strings, oldest first; the last entry is today.
     */
    private List<String> dayList = new ArrayList<>();
    /**
     * Path of the most recently exported CSV or PNG, read by onDestroy to delete it.
     */
    private String sharePath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_itc306t_trend);
        initViews();
        initData();
    }

    private void initViews() {
        backgroundLayout = findViewById(R.id.ll_trend_background);
        chartView = findViewById(R.id.chartview);
        chartView.setVisibility(View.GONE);
        noHistoryText = findViewById(R.id.tv_no_history);
        historyLayout = findViewById(R.id.ll_temp_history);
        listView = findViewById(R.id.history_date_list);
        adapter = new Itc306tHistoryAdapter(Itc306tTrendActivity.this, dateList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast holds because the handler stores each day as a HashMap, and the
                // Serializable extra needs that concrete type.
                HashMap<String, Object> secondData = (HashMap<String, Object>) allMap.get(dateList.get(position));
                Intent intent = new Intent(Itc306tTrendActivity.this, Itc306tTrendSecondActivity.class);
                intent.putExtra("productId", productId);
                intent.putExtra("data", secondData);
                intent.putExtra("mode", mode);
                intent.putExtra("unit", unit);
                startActivity(intent);
            }
        });
    }

    private void initData() {
        devId = getIntent().getStringExtra("devId");
        productId = getIntent().getStringExtra("productId");
        dpId = getIntent().getStringExtra("dpId");
        mode = getIntent().getStringExtra("mode");
        unit = getIntent().getStringExtra("unit");
        data = (HashMap<String, Object>) getIntent().getSerializableExtra("data");
        // Only cold and hot change the background; any other mode keeps the layout's default.
        if (mode.equals("cold")) {
            backgroundLayout.setBackground(getResources().getDrawable(R.drawable.bg_c929_shape_cold));
        } else if (mode.equals("hot")) {
            backgroundLayout.setBackground(getResources().getDrawable(R.drawable.bg_c929_shape_hot));
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        dayList.clear();
        for (int i = 0; i < 7; i++) {
            // Day i is today minus (6 - i) days, so i = 0 is six days ago and i = 6 is now; every
            // product stays within int range, the largest being 518,400,000 ms.
            long time = System.currentTimeMillis() - 6 * 24 * 3600 * 1000 + i * 24 * 3600 * 1000;
            dayList.add(simpleDateFormat.format(new Date(time)));
        }
        // The request spans from midnight of the oldest day to 23:59 of today, with hours, minutes
        // and seconds appended to each day string.
        long start = StringUtils.dateToStamp(dayList.get(0) + "000000");
        long end = StringUtils.dateToStamp(dayList.get(dayList.size() - 1) + "235900");
        requestHistory(start, end);
    }
    /**
     * A failed request ends in the no-history text.
     */
    private void requestHistory(long start, long end) {
        // A new Retrofit client is built for each request against the base URL that WifiActivity
        // supplies.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(WifiActivity.getApiUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        WifiApi wifiApi = retrofit.create(WifiApi.class);
        ReqHistorysBean bean = new ReqHistorysBean(productId, devId, dpId, start, end, 900);
        Call<com.alibaba.fastjson.JSONObject> call =wifiApi.getHistorysJson(bean);
        call.enqueue(new Callback<com.alibaba.fastjson.JSONObject>() {
            @Override
            public void onResponse(Call<com.alibaba.fastjson.JSONObject> call, Response<com.alibaba.fastjson.JSONObject> response) {
                // The callbacks pass only the raw JSON text to handler, which does all parsing and
                // view updates.
                Message msg = new Message();
                msg.what = GET_HISTORY_SUCCESS;
                // A null body leaves msg.obj null, which the handler treats the same as a failure.
                if (response.body() != null) {
                    msg.obj = response.body().toJSONString();
                }
                handler.sendMessage(msg);
            }
            @Override
            public void onFailure(Call<com.alibaba.fastjson.JSONObject> call, Throwable t) {
                handler.sendEmptyMessage(GET_HISTORY_SUCCESS);
            }
        });
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == GET_HISTORY_SUCCESS) {
                String jsonString = (String) msg.obj;
                // stateJson stays null when the text is null or cannot be parsed, and so does
                // valueArray, leaving dataMap empty.
                JSONObject stateJson = null;
                try {
                    stateJson = JSONObject.parseObject(jsonString);
                } catch (Exception e) {

                }
                JSONArray valueArray = null;
                if (stateJson != null) {
                    valueArray = stateJson.getJSONArray("list");
                }
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmm");
                Map<String, Double> dataMap = new HashMap<>();
                if (valueArray != null) {
                    for (int i = 0; i < valueArray.size(); i++) {
                        JSONObject oneJson = valueArray.getJSONObject(i);
                        // Keys are cut to the minute, so two samples in the same minute keep only
                        // the one read last.
                        String dataLine = simpleDateFormat.format(new Date(oneJson.getLongValue("dateline")));
                        int oneValue = oneJson.getIntValue("dp_value");

                        // The raw integer value is in tenths: 235 becomes 23.5.
                        dataMap.put(dataLine, (double)oneValue / 10);
                    }
                }
                if (dataMap.size() != 0) {
                    List<String> dataList = new ArrayList<>(dataMap.keySet());
                    // For each of the seven days, every sample is rounded to a slot and kept if
                    // the rounded key starts with that day, so a sample near midnight can move
                    // into the next day.
                    for (int i = 0; i < dayList.size(); i++) {
                        Map<String, Object> oneMap = new HashMap<>();
                        for (int j = 0; j < dataList.size(); j++) {
                            long time = StringUtils.dateToStamp(dataList.get(j) + "00");
                            // Samples whose key gives a stamp of 0 are skipped.
                            if (time != 0) {
                                // Round each timestamp to the nearest 15-minute slot
                                int min = Integer.valueOf(dataList.get(j).substring(dataList.get(j).length() - 2)) % 15;
                                long trueMin = min * 60 * 1000;
                                // Remainders 8 to 14 round up and 0 to 7 round down: a key ending
                                // in 38 (remainder 8) moves up 7 minutes to :45, one ending in 37
                                // (remainder 7) moves down to :30. When two samples land in the
                                // same slot, the one visited later in HashMap order wins.
                                long newTime = min > 7.5 ? time + (15 * 60 * 1000 - trueMin) : time - trueMin;
                                String stamp = simpleDateFormat.format(newTime);
                                if (stamp.startsWith(dayList.get(i))) {
                                    oneMap.put(stamp, dataMap.get(dataList.get(j)));
                                }
                            }
                        }
                        if (oneMap.size() > 0) {
                            allMap.put(dayList.get(i), oneMap);
                        }
                    }
                    if (allMap.size() > 0 ) {
                        dateList.clear();
                        List<String> listForSort = new ArrayList<>(allMap.keySet());
                        // Today is dropped from the list; the descending string sort of yyyyMMdd
                        // keys then puts the newest earlier day first.
                        listForSort.remove(dayList.get(dayList.size() - 1));
                        Collections.sort(listForSort);
                        Collections.reverse(listForSort);
                        dateList.addAll(listForSort);
                        adapter.notifyDataSetChanged();
                    }
                    // The list area keeps its space in the layout but is hidden when only today
                    // has data.
                    if (dateList.size() == 0) {
                        historyLayout.setVisibility(View.INVISIBLE);
                    } else {
                        historyLayout.setVisibility(View.VISIBLE);
                    }
                    // If today has no readings, data becomes null and is passed to initChart as
                    // is.
                    data = (HashMap<String, Object>) allMap.get(dayList.get(dayList.size() - 1));
                    initChart(data);
                } else {
                    noHistoryText.setVisibility(View.VISIBLE);
                }
            }
            return false;
        }
    });

    private void initChart(Map<String ,Object> data) {
        // A null result from sorting ends in the no-history text instead of a chart.
        Map<String, Object> dataMap = CommonUtils.sortTempMapByKey(data);
        if (dataMap == null) {
            noHistoryText.setVisibility(View.VISIBLE);
            return;
        } else {
            noHistoryText.setVisibility(View.GONE);
        }
        List<Object> temValue = new ArrayList<>(dataMap.values());
        List<String> dataLine = new ArrayList<>(dataMap.keySet());
        List<Double> temInt = new ArrayList<>();
        for (int i = 0; i < dataLine.size(); i++) {
            // Keys end in HHmm, so the last four characters give the time: a key ending in 1245
            // becomes the point 12:45.
            String hour = dataLine.get(i).substring(dataLine.get(i).length() - 4, dataLine.get(i).length() - 2);
            String min = dataLine.get(i).substring(dataLine.get(i).length() - 2, dataLine.get(i).length());
            // Each reading goes through a string to turn the stored Object into a Double.
            value.put(hour + ":" + min, Double.valueOf(dataMap.get(dataLine.get(i)) + ""));
        }
        for (int j = 0; j < temValue.size(); j++) {
            temInt.add(Double.valueOf(temValue.get(j) + ""));
        }
        int interval = 15;
        // 96 labels cover a whole day at 15-minute steps, from 00:00 to 23:45; for k = 37, 555
        // minutes gives 09:15.
        for (int k = 0; k < 96; k++) {
            int xM = ((k * interval) % 60);
            int xH = ((k * interval) / 60);
            String xMString = xM < 10 ? "0" + xM : xM + "";
            String xHString = xH < 10 ? "0" + xH : xH + "";
            xValue.add(xHString + ":" + xMString);
        }
        // The range pads the extremes by 20 and the casts truncate toward zero: readings 18.5 to
        // 26.3 give yMax 46 and yMin -1, an interval of 47 / 4 = 11, and ticks -1, 10, 21, 32, 43.
        int yMax = (int) (Collections.max(temInt) + 2 * 10);
        int yMin = (int) (Collections.min(temInt) - 2 * 10);
        int intervalValue = (yMax - yMin) / 4;
        for (int k = 0; k < 5; k++) {
            yValue.add(yMin + intervalValue * k);
        }

        chartView.setValue(xValue, yValue, value, unit);
        chartView.setVisibility(View.VISIBLE);
    }

    public void goBack(View view) {
        finish();
    }

    public void share(View view) {

        // Only the first entry, write access, is checked before the dialog is shown.
        String[] permission = {WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE};
        requestPermission(permission);
    }

    //检查权限、请求权限
    private void requestPermission(String[] permission) {
        // Before Android M permissions are granted at install, so the dialog opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission[0]) != PackageManager.PERMISSION_GRANTED) {
                // Request code RQEUEST_STORAGE_PERMISSION must match the check in
                // onRequestPermissionsResult.
                requestPermissions(permission, RequestCode.RQEUEST_STORAGE_PERMISSION);
            } else {
                showShareGraphDialog();
            }
            return;
        }
        showShareGraphDialog();
    }

    //获取权限结果
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RequestCode.RQEUEST_STORAGE_PERMISSION) {
            // The dialog opens only when the first requested permission was granted; a denial does
            // nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showShareGraphDialog();
            }
        }
    }

    private void showShareGraphDialog() {
        Dialog dialog = new Dialog(this, R.style.NormalDialog);
        // The dialog sits at the bottom of the screen at full width, and each of its three options
        // dismisses it first.
        dialog.setContentView(View.inflate(this, R.layout.dialog_bbq_graph_share, null));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();
        dialog.findViewById(R.id.share_graph_file_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                shareExcel();
            }
        });

        dialog.findViewById(R.id.share_graph_image_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                shareImage();
            }
        });

        dialog.findViewById(R.id.share_graph_cancel_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    private void shareExcel() {
        // The CSV always goes to the same file name, overwriting the previous export.
        String filePath = this.getExternalFilesDir("csvFiles").getPath();
        sharePath = filePath + File.separator + "temperature_history.csv";
        // Without loaded data nothing is written, but sharePath already points at the file for
        // onDestroy.
        if (data == null) {
            return;
        }
        Map<String, Object> dataMap = CommonUtils.sortTempMapByKey(data);
        // The rows are today's readings in key order, written with the current unit.
        CsvUtil.writeCsvFile(dataMap, unit, sharePath);
        if (sharePath != null) {
            //调用系统分享
            Intent it = new Intent("android.intent.action.SEND");
            File f = new File(sharePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String authority = "com.valbenia.smartpro.fileprovider";
                Uri uri = FileProvider.getUriForFile(getApplication(), authority, f);
                it.putExtra(Intent.EXTRA_STREAM, uri);
            } else {
                it.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
            }
            it.setType("*/*");
            Intent chooser=Intent.createChooser(it,"Share history file");
            //It is possible that no application can be found to receive the shared file.
            if(it.resolveActivity(getPackageManager()) !=null) {
                // onDestroy deletes the shared file, as the target may read it after the chooser
                // returns.
                startActivityForResult(chooser, RequestCode.SHARE_GRAPH);
            }
        }
    }

    private void shareImage() {
        View rootView = getWindow().getDecorView();

        // The screenshot is the drawing cache of the whole window, including the chart and the
        // list.
        rootView.setDrawingCacheEnabled(true);
        rootView.buildDrawingCache();
        Bitmap bitmap = rootView.getDrawingCache();

        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String time = simpleDateFormat.format(date);
        // Reset first so that a failed capture or write never shares an older file.
        sharePath = null;
        if (bitmap != null) {
            try {
                String filePath = this.getExternalFilesDir("images").getPath();
                // The timestamp, down to the second, gives each capture its own file name.
                sharePath = filePath + File.separator + "trend_" + time + ".png";
                File file = new File(sharePath);
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    // A false return from compress marks the export as failed; the stream is
                    // closed in finally either way.
                    if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                        sharePath = null;
                    }
                    fos.flush();
                } finally {
                    fos.close();
                }
            } catch (Exception e) {
                sharePath = null;
            }

        }
        if (sharePath != null) {
            //调用系统分享
            Intent it = new Intent("android.intent.action.SEND");
            File f = new File(sharePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                String authority = "com.valbenia.smartpro.fileprovider";
                Uri uri = FileProvider.getUriForFile(getApplication(), authority, f);
                it.putExtra(Intent.EXTRA_STREAM, uri);
            } else {
                it.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
            }
            it.setType("image/*");
            Intent chooser=Intent.createChooser(it,"Share screen shot");
            //It is possible that no application can be found to view the captured image.
            if(it.resolveActivity(getPackageManager()) !=null) {
                startActivityForResult(chooser, RequestCode.SHARE_GRAPH);
            }
        }
        // Releases the cached bitmap whether or not anything was shared.
        rootView.destroyDrawingCache();
        rootView.setDrawingCacheEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // If nothing was exported, sharePath is null, new File throws NullPointerException and
            // the empty catch absorbs it; only the last exported file is removed.
            File file = new File(sharePath);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {

        }
    }
}
