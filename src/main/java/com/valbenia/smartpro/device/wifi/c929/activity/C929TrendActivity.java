/*
 * Shows a seven-day temperature history for one device datapoint. initData builds seven day
 * strings, oldest first, and requests readings for that range. The Retrofit callbacks post one
 * message to the handler, which groups the readings by day into quarter-hour slots in allMap. The
 * handler then draws today's slots with initChart and lists the earlier days that have data;
 * tapping a day opens C929TrendSecondActivity with that day's map. dayList, allMap and data are
 * the state shared by these steps, and data is also what the CSV share writes.
 */
package com.valbenia.smartpro.device.wifi.c929.activity;

import android.Manifest;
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.valbenia.smartpro.device.wifi.c929.adapter.C929HistoryAdapter;
import com.valbenia.smartpro.device.wifi.c929.view.C929TrendView;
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

/**
 * Expects intent extras devId, productId and dpId for the request, mode and unit for display, and
 * data, which the history response later replaces with today's slot map.
 */
public class C929TrendActivity extends BaseActivity {

    private LinearLayout backgroundLayout;
    private C929TrendView chartView;
    private ListView listView;
    private TextView noHistoryText;
    private LinearLayout historyLayout;
    private C929HistoryAdapter adapter;

    private String mode;
    /**
     * Maps a yyyyMMdd day to that day's map of rounded yyyyMMddHHmm slot to temperature; the
     * handler fills it and list taps read it. A day with no readings gets no entry.
     */
    private Map<String, Map<String, Object>> allMap = new HashMap<>();
    /**
     * Days shown in the list, newest first and without today; the adapter holds this same list, so
     * it is changed in place and followed by notifyDataSetChanged.
     */
    private List<String> dateList = new ArrayList<>();
    private String devId;
    private String productId;
    private String dpId;
    private String unit;
    /**
     * Slot-to-temperature map read by the CSV export; after the response it is today's entry of
     * allMap, which is null when no reading rounded into today.
     */
    private HashMap<String, Object> data = new HashMap<>();
    /**
     * Chart points keyed by HH:mm; the TreeMap keeps them in time order, because zero-padded HH:mm
     * strings sort the same way as the times.
     */
    private Map<String, Double> value = new TreeMap<>();
    private List<String> xValue = new ArrayList<>();
    private List<Integer> yValue = new ArrayList<>();
    /**
     * The seven yyyyMMdd day strings, oldest first and today last; the request range, the per-day
     * grouping and the lookup of today all index into it.
     */
    private List<String> dayList = new ArrayList<>();
    private static final int GET_HISTORY_SUCCESS = 1;

    /**
     * Path of the file most recently prepared for sharing, removed again in onDestroy; null when
     * no file was written.
     */
    private String sharePath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c929_trend);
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
        adapter = new C929HistoryAdapter(this,dateList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The cast holds because every value in allMap is a HashMap built in the handler;
                // as a Serializable extra it hands the second screen a single day's slots.
                HashMap<String, Object> data = (HashMap<String, Object>) allMap.get(dateList.get(i));
                Intent intent = new Intent(C929TrendActivity.this,C929TrendSecondActivity.class);
                intent.putExtra("productId",productId);
                intent.putExtra("data",data);
                intent.putExtra("mode",mode);
                intent.putExtra("unit",unit);
                startActivity(intent);
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        devId = intent.getStringExtra("devId");
        productId = intent.getStringExtra("productId");
        dpId = intent.getStringExtra("dpId");
        mode = intent.getStringExtra("mode");
        unit = intent.getStringExtra("unit");
        data = (HashMap<String, Object>) intent.getSerializableExtra("data");
        // mode must be present in the intent, since equals is called on it; any value other than
        // cold or hot keeps the layout's own background.
        if (mode.equals("cold")) {
            backgroundLayout.setBackground(getResources().getDrawable(R.drawable.bg_c929_shape_cold));
        } else if (mode.equals("hot")) {
            backgroundLayout.setBackground(getResources().getDrawable(R.drawable.bg_c929_shape_hot));
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        dayList.clear();
        long today;
        // i = 0 gives six days before now and i = 6 gives now, so dayList runs oldest first. The
        // int products stay in range: 6 * 24 * 3600 * 1000 is 518,400,000.
        for (int i = 0; i < 7; i++) {
            today = System.currentTimeMillis() - 24 * 6 * 3600 * 1000 + i * 24 * 3600 * 1000;
            String time = sdf.format(new Date(today));
            dayList.add(time);
        }
        // to holds the start of the oldest day and from holds 23:59:00 of today; they are passed
        // in that order as begin and end.
        long to = StringUtils.dateToStamp(dayList.get(0) + "000000");
        long from = StringUtils.dateToStamp(dayList.get(dayList.size() - 1) + "235900");
        requestHistory(to, from);
    }

    private void requestHistory(long begin, long end) {
        // A new Retrofit instance is built on every call, using the base URL from
        // WifiActivity.getApiUrl().
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(WifiActivity.getApiUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        WifiApi wifiApi = retrofit.create(WifiApi.class);
        wifiApi.getHistorysJson(new ReqHistorysBean(productId, devId, dpId, begin, end, 900))
                .enqueue(new Callback<JSONObject>() {
                    @Override
                    public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                        // A message is posted even for a null body. obj then stays null, parsing
                        // yields no object, and the handler shows the no-history text. A failed
                        // call does the same.
                        Message message = new Message();
                        message.what = GET_HISTORY_SUCCESS;
                        if (response.body() != null) {
                            message.obj = response.body().toJSONString();
                        }
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onFailure(Call<JSONObject> call, Throwable t) {
                        handler.sendEmptyMessage(GET_HISTORY_SUCCESS);
                    }
                });
    }

    /**
     * Built while the activity is constructed, so it uses that thread's looper, the main thread
     * for an activity; every view and field change made from the response happens there.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case GET_HISTORY_SUCCESS:
                    String result = (String) message.obj;
                    JSONObject jsonObject = null;
                    JSONArray jsonArray = null;
                    try {
                        // A parse failure is swallowed and leaves jsonObject null; the reading map
                        // then stays empty and the no-history branch runs.
                        jsonObject = JSONObject.parseObject(result);
                    } catch (Exception e) {

                    }
                    if (jsonObject != null) {
                        jsonArray = jsonObject.getJSONArray("list");
                    }
                    SimpleDateFormat standardSdf = new SimpleDateFormat("yyyyMMddHHmm");
                    Map<String, Double> temp = new HashMap<>();
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            // dateline is read as epoch milliseconds and cut to the minute;
                            // dp_value is in tenths, so 235 becomes 23.5. Two readings in the same
                            // minute share a key, and the later one in the list wins.
                            String standardTime = standardSdf.format(new Date(object.getLongValue("dateline")));
                            temp.put(standardTime, object.getIntValue("dp_value") / 10.0);
                        }
                    }
                    if (temp.size() != 0) {
                        List<String> key = new ArrayList<>(temp.keySet());
                        // Each of the seven days scans every reading key, and only the readings
                        // whose rounded slot falls on that day are kept.
                        for (int j = 0; j < dayList.size(); j++) {
                            Map<String, Object> map = new HashMap<>();
                            for (int i = 0; i < key.size(); i++) {
                                // The key plus 00 for seconds goes to StringUtils.dateToStamp;
                                // when that returns 0, the reading is skipped.
                                long oriTime = StringUtils.dateToStamp(key.get(i) + "00");
                                if (oriTime != 0) {
                                    // round the reading time to the nearest quarter hour
                                    int diff = Integer.valueOf(key.get(i).substring(key.get(i).length() - 2)) % 15;
                                    String standardTime = "";
                                    // Minutes 8 to 14 past a quarter round up and 0 to 7 round
                                    // down. For example, 10:38 has diff 8 and becomes 10:45, while
                                    // 10:37 has diff 7 and becomes 10:30. A reading at 23:53
                                    // rounds up to 00:00 of the next day and is filed under that
                                    // day.
                                    if (diff > (15 / 2.0)) {
                                        standardTime = standardSdf.format(oriTime + (15 - diff) * 60 * 1000);
                                    } else {
                                        standardTime = standardSdf.format(oriTime - diff * 60 * 1000);
                                    }
                                    if (standardTime.startsWith(dayList.get(j))) {
                                        // Readings that round to the same slot overwrite each
                                        // other. The last one in key order wins, and since temp is
                                        // a HashMap, that order is not by time.
                                        map.put(standardTime, temp.get(key.get(i)));
                                    }
                                }
                            }
                            if (map.size() > 0) {
                                // A day with no slots is left out of allMap and never appears in
                                // the list.
                                allMap.put(dayList.get(j), map);
                            }
                        }
                        // The list is rebuilt once any day has data. With only today's data it
                        // stays empty and the history section is hidden below.
                        if (allMap.size() > 0) {
                            dateList.clear();
                            List<String> keys = new ArrayList<>(allMap.keySet());
                            // Today is removed because this screen draws it. yyyyMMdd strings sort
                            // in date order, so sorting and then reversing puts the newest day
                            // first.
                            keys.remove(dayList.get(dayList.size() - 1));
                            Collections.sort(keys);
                            Collections.reverse(keys);
                            dateList.addAll(keys);
                            adapter.notifyDataSetChanged();
                        }
                        if (dateList.size() == 0) {
                            historyLayout.setVisibility(View.INVISIBLE);
                        } else {
                            historyLayout.setVisibility(View.VISIBLE);
                        }

                        // data becomes today's slot map, or null if no reading rounded into today;
                        // the CSV share also reads this field.
                        data = (HashMap<String, Object>) allMap.get(dayList.get(dayList.size() - 1));
                        initChart(data);
                    } else {
                        noHistoryText.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Fills the chart from one day's slots. value, xValue and yValue are appended to and never
     * cleared, so this runs once per screen.
     */
    private void initChart(Map<String, Object> map) {
        // The map returned by CommonUtils.sortTempMapByKey replaces the argument; a null result
        // shows the no-history text and leaves the chart hidden.
        map = CommonUtils.sortTempMapByKey(map);
        if (map == null) {
            noHistoryText.setVisibility(View.VISIBLE);
            return;
        }
        noHistoryText.setVisibility(View.GONE);
        List<Object> values = new ArrayList<>(map.values());
        List<String> keys = new ArrayList<>(map.keySet());
        List<Double> tempList = new ArrayList<>();
        for (int i = 0; i < keys.size(); i++) {
            // The last four characters of a yyyyMMddHHmm key are HHmm, so a key ending in 1045 is
            // stored as 10:45. The value goes through its string form into a Double.
            value.put(keys.get(i).substring(keys.get(i).length() - 4, keys.get(i).length() - 2) + ":" + keys.get(i).substring(keys.get(i).length() - 2), Double.valueOf("" + map.get(keys.get(i))));
        }
        for (int i = 0; i < values.size(); i++) {
            tempList.add(Double.valueOf("" + values.get(i)));
        }
        // Builds 96 labels, one per quarter hour: i = 0 gives 00:00, i = 1 gives 00:15 and i = 95
        // gives 23:45.
        for (int i = 0; i < 24 * 60 / 15; i++) {
            String mm = "";
            String hh = "";
            int min = i * 15;
            if (min % 60 < 10) {
                mm = "0" + (min % 60);
            } else {
                mm = "" + (min % 60);
            }
            if (min / 60 < 10) {
                hh = "0" + (min / 60);
            } else {
                hh = "" + (min / 60);
            }
            xValue.add(hh + ":" + mm);
        }
        // Five ticks span the range padded by 20 on both sides, with casts truncating toward zero.
        // For max 30.5 and min 18.2, maxY is 50 and minY is -1 (from -1.8), so the step is 51 / 4
        // = 12, giving -1, 11, 23, 35, 47. tempList must not be empty, because max and min throw
        // on an empty list.
        int maxY = (int) (Collections.max(tempList) + 20);
        int minY = (int) (Collections.min(tempList) - 20);
        int step = (maxY - minY) / 4;
        for (int i = 0; i < 5; i++) {
            yValue.add(minY + i * step);
        }

        // The chart gets all 96 labels but points only for the slots that have readings.
        chartView.setValue(xValue, yValue, value, unit);
        chartView.setVisibility(View.VISIBLE);
    }

    public void goBack(View view) {
        finish();
    }

    public void share(View view) {
        // Storage permission is asked for before the share options appear.
        requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
    }

    /**
     * Only the first permission is checked. Request code RQEUEST_STORAGE_PERMISSION links this
     * request to onRequestPermissionsResult.
     */
    private void requestPermission(String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, RequestCode.RQEUEST_STORAGE_PERMISSION);
            } else {
                showShareGraphDialog();
            }
        } else {
            showShareGraphDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The share dialog opens only if the first result is granted; a denial ends here with
        // nothing shown.
        if (requestCode == RequestCode.RQEUEST_STORAGE_PERMISSION && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showShareGraphDialog();
            }
        }
    }

    private void showShareGraphDialog() {
        // A full-width dialog anchored at the bottom with file, image and cancel rows; each row
        // dismisses it before acting.
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_bbq_graph_share, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        view.findViewById(R.id.share_graph_file_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                shareExcel();
            }
        });
        view.findViewById(R.id.share_graph_image_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                shareImage();
            }
        });
        view.findViewById(R.id.share_graph_cancel_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
    }



    private void shareExcel() {
        // The CSV always has the same name in the app's csvFiles folder, so each export overwrites
        // the previous one.
        String storagePath = this.getExternalFilesDir("csvFiles").getPath() + File.separator + "temperature_history.csv";
        sharePath = storagePath;
        // sharePath is set before this check, so even when there is no data, onDestroy still gets
        // that path to delete.
        if (data == null) {
            return;
        }
        CsvUtil.writeCsvFile(CommonUtils.sortTempMapByKey(data), unit, storagePath);
        if (sharePath != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            File file = new File(sharePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplication(), "com.valbenia.smartpro.fileprovider", file));
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            shareIntent.setType("*/*");
            Intent chooserIntent = Intent.createChooser(shareIntent, "Share history file");
            if (shareIntent.resolveActivity(getPackageManager()) != null) {
                // onDestroy deletes the shared file, as the receiving app may read it after the
                // chooser returns.
                startActivityForResult(chooserIntent, RequestCode.SHARE_GRAPH);
            }
        }
    }

    /**
     * Saves the window's current drawing as a PNG and shares it.
     */
    private void shareImage() {
        Bitmap bitmap = null;
        View view = getWindow().getDecorView();
        // The decor view's drawing cache holds the whole window, so the bitmap shows everything on
        // screen, including the chart and the list.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        bitmap = view.getDrawingCache();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String time = sdf.format(new Date(System.currentTimeMillis()));


        sharePath = null;
        if (bitmap != null) {
            try {

                // A timestamp to the second gives each screenshot its own file; the quality value
                // 100 has no effect for PNG, which is lossless.
                sharePath = this.getExternalFilesDir("images").getPath() + File.separator + "trend_" + time + ".png";
                File file = new File(sharePath);
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    // A false result from compress, or any exception, clears sharePath, so no
                    // share is started and onDestroy has nothing to delete.
                    if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                        sharePath = null;
                    }
                    fos.flush();
                } finally {
                    // The stream is closed in finally, so it is released even when compress or
                    // flush throws.
                    fos.close();
                }
            } catch (Exception e) {
                sharePath = null;
            }
        }
        if (sharePath != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            File file = new File(sharePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplication(), "com.valbenia.smartpro.fileprovider", file));
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            shareIntent.setType("image/*");
            Intent chooserIntent = Intent.createChooser(shareIntent, "Share screen shot");
            if (shareIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(chooserIntent, RequestCode.SHARE_GRAPH);
            }
        }
        // The cache is released only after the PNG is written, because the bitmap belongs to that
        // cache.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The last shared file is deleted when this screen goes away, as the receiving app may
        // read it after the chooser returns. The catch covers a null sharePath, which makes the
        // File constructor throw.
        try {
            File file = new File(sharePath);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {

        }
    }
}
