/*
 * Shows humidity history for one device over the last seven days. initData builds seven yyyyMMdd
 * day strings ending today and requests history for that span. The Retrofit callback posts the raw
 * JSON to handler, which runs on the main thread and sorts the readings into per-day maps in
 * allMap, keyed by quarter hour. Earlier days with data fill the list, and tapping one opens
 * IHC200TrendSecondActivity with that day's map. Today's map is kept in data and drawn in
 * chartView. The share button checks storage permission, then offers a CSV of data or a PNG
 * screenshot; the file's path, sharePath, is deleted in onDestroy.
 */
package com.valbenia.smartpro.device.wifi.ihc200.activity;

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
import com.valbenia.smartpro.device.wifi.ihc200.adapter.Ihc200HistoryAdapter;
import com.valbenia.smartpro.device.wifi.ihc200.view.Ihc200TrendView;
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

public class IHC200TrendActivity extends BaseActivity {

    /**
     * The only code handler acts on. Both the success and failure callbacks send it, so the
     * handler must cope with a null obj.
     */
    private static final int GET_HISTORY_SUCCESS = 1;
    private Ihc200TrendView chartView;
    private LinearLayout backgroundLayout;
    private LinearLayout historyLayout;
    private ListView listView;
    private Ihc200HistoryAdapter adapter;
    /**
     * Days shown in the list, backing adapter. A click position indexes straight into it, so it
     * must stay in step with what the adapter shows.
     */
    private List<String> dateList = new ArrayList<>();

    private String productId, devId, mode;
    /**
     * Per-day readings keyed yyyyMMdd. Each value maps yyyyMMddHHmm quarter-hour keys to humidity
     * values. Only days with at least one reading are present.
     */
    private Map<String, Map<String, Object>> allMap = new HashMap<>();
    private TextView noHistoryText;
    /**
     * Starts as the intent extra and is replaced by today's map once history arrives. shareExcel
     * exports whatever this holds.
     */
    private HashMap<String, Object> data = new HashMap<>();
    /**
     * Chart points keyed HH:mm. The TreeMap keeps them in time order for the chart.
     */
    private Map<String, Double> value = new TreeMap<>();
    private List<String> xValue = new ArrayList<>();
    private List<Integer> yValue = new ArrayList<>();
    /**
     * Seven yyyyMMdd strings, oldest first. The last entry is always today.
     */
    private List<String> dayList = new ArrayList<>();
    /**
     * Path of the last exported file, or null. onDestroy deletes it.
     */
    private String sharePath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ihc200_trend);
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
        adapter = new Ihc200HistoryAdapter(this, dateList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // allMap holds the HashMap built for each day in handler, so the cast holds. It
                // travels to the next screen as a Serializable extra.
                HashMap<String, Object> clickData = (HashMap<String, Object>) allMap.get(dateList.get(position));
                Intent intent = new Intent(IHC200TrendActivity.this, IHC200TrendSecondActivity.class);
                intent.putExtra("productId", productId);
                intent.putExtra("data", clickData);
                intent.putExtra("mode", mode);
                startActivity(intent);
            }
        });
    }

    private void initData() {
        devId = getIntent().getStringExtra("devId");
        productId = getIntent().getStringExtra("productId");
        mode = getIntent().getStringExtra("mode");
        // May be null if the extra is absent. It is overwritten by handler once history is
        // processed.
        data = (HashMap<String, Object>) getIntent().getSerializableExtra("data");
        // mode must be present in the intent, as equals is called on it. Values other than "sub"
        // and "add" keep the layout's own background.
        if (mode.equals("sub")) {
            backgroundLayout.setBackgroundResource(R.color.ihc200SubColor);
        } else if (mode.equals("add")) {
            backgroundLayout.setBackgroundResource(R.color.ihc200AddColor);
        }

        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
        dayList.clear();
        // i = 0 is exactly six days ago and i = 6 is now. Run on the 10th of a month, this yields
        // the 4th through the 10th.
        for (int i = 0; i < 7; i++) {
            String today = df.format(new Date(System.currentTimeMillis() - 6 * 24 * 60 * 60 * 1000 + i * 24 * 60 * 60 * 1000));
            dayList.add(today);
        }
        // Appending 000000 and 235900 gives 14-digit strings, so the span runs from midnight of
        // the first day to 23:59 today.
        long startTime = StringUtils.dateToStamp(dayList.get(0) + "000000");
        long endTime = StringUtils.dateToStamp(dayList.get(dayList.size() - 1) + "235900");

        requestHistory(startTime, endTime);
    }

    private void requestHistory(long startTime, long endTime) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(WifiActivity.getApiUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        WifiApi api = retrofit.create(WifiApi.class);

        // The call runs asynchronously. Its outcome always reaches handler, never the views
        // directly.
        api.getHistorysJson(new ReqHistorysBean(productId, devId, "104", startTime, endTime, 60 * 15))
                .enqueue(new Callback<JSONObject>() {
                    @Override
                    public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                        // Work is handed to handler, which was created with the activity's
                        // main-thread looper. The callbacks therefore never touch views
                        // themselves.
                        Message msg = new Message();
                        msg.what = GET_HISTORY_SUCCESS;
                        // An empty body leaves obj null. handler then finds no list and shows the
                        // no-history text.
                        if (response.body() != null)
                            msg.obj = response.body().toJSONString();
                        handler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(Call<JSONObject> call, Throwable t) {
                        // A failure sends the same code with no obj, so it takes the same path as
                        // an empty response.
                        handler.sendEmptyMessage(GET_HISTORY_SUCCESS);
                    }
                });
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case GET_HISTORY_SUCCESS:
                    String temp = (String) msg.obj;
                    JSONObject jsonObject = null;
                    // Parse errors are swallowed and leave jsonObject null, which leads to the
                    // no-history text.
                    try {
                        jsonObject = JSONObject.parseObject(temp);
                    } catch (Exception e) {

                    }
                    JSONArray jsonArray = null;
                    if (jsonObject != null)
                        jsonArray = jsonObject.getJSONArray("list");

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
                    Map<String, Double> historyMap = new HashMap<>();
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            // dateline is treated as epoch milliseconds. Readings in the same
                            // minute share a key, so the later one in the array wins.
                            String time = sdf.format(new Date(obj.getLongValue("dateline")));
                            // dp_value arrives in tenths: 456 becomes 45.6.
                            historyMap.put(time, obj.getIntValue("dp_value") / 10.0);
                        }
                    }

                    // Breaking here leaves any earlier list and chart untouched.
                    if (historyMap.size() == 0) {
                        noHistoryText.setVisibility(View.VISIBLE);
                        break;
                    }

                    List<String> keyList = new ArrayList<>(historyMap.keySet());
                    for (int day = 0; day < dayList.size(); day++) {
                        String today = dayList.get(day);
                        Map<String, Object> dayMap = new HashMap<>();
                        for (int i = 0; i < keyList.size(); i++) {
                            // Adding "00" makes a full yyyyMMddHHmmss string. A result of 0 is
                            // taken as a failed parse, and that key is skipped.
                            long time = StringUtils.dateToStamp(keyList.get(i) + "00");
                            if (time != 0) {
                                // snap the record time to the nearest quarter hour
                                String timeStr = keyList.get(i).substring(keyList.get(i).length() - 2);
                                // mins is the offset past the previous quarter hour. Minute 38
                                // gives 8, which is above 7.5, so the reading moves forward 7
                                // minutes to :45. Minute 37 gives 7, so it moves back 7 minutes to
                                // :30.
                                int mins = Integer.valueOf(timeStr) % 15;
                                String date = null;
                                if (mins > 7.5) {
                                    date = sdf.format(time + 1000 * 60 * (15 - mins));
                                } else {
                                    date = sdf.format(time - 1000 * 60 * mins);
                                }
                                // Snapping can cross midnight, for example 23:53 becomes 00:00 the
                                // next day. That is why the day is tested after rounding. Two
                                // readings that land on the same slot overwrite each other in
                                // keyList order.
                                if (date.startsWith(today)) {
                                    dayMap.put(date, historyMap.get(keyList.get(i)));
                                }
                            }
                        }
                        // Days without readings are left out of allMap, so they never reach the
                        // list.
                        if (dayMap.size() > 0)
                            allMap.put(today, dayMap);
                    }
                    // The list is rebuilt whenever any day has data. Today is dropped
                    // from it and the rest run newest first.
                    if (allMap.size() > 0) {
                        dateList.clear();
                        List<String> list = new ArrayList<>(allMap.keySet());
                        list.remove(dayList.get(dayList.size() - 1));
                        // yyyyMMdd strings sort lexically in date order. Sorting and then
                        // reversing puts the newest day first.
                        Collections.sort(list);
                        Collections.reverse(list);
                        dateList.addAll(list);
                        adapter.notifyDataSetChanged();
                    }

                    if (dateList.size() == 0) {
                        // INVISIBLE keeps the space the layout reserves for the list.
                        historyLayout.setVisibility(View.INVISIBLE);
                    } else {
                        historyLayout.setVisibility(View.VISIBLE);
                    }

                    // Only today is charted. If today has no readings, data becomes null and
                    // chartView stays as it was.
                    data = (HashMap<String, Object>) allMap.get(dayList.get(dayList.size() - 1));
                    if (data != null)
                        initChart(data);
                    break;
            }
            return false;
        }
    });

    /**
     * Turns one day map into chart inputs: points keyed HH:mm, 96 quarter-hour x labels, and five
     * y ticks padded 20 either side of the data.
     */
    private void initChart(Map<String, Object> data) {
        int totalSize = 96;
        Map<String, Object> map = CommonUtils.sortTempMapByKey(data);
        // A null sorted map means nothing to draw.
        if (map == null) {
            noHistoryText.setVisibility(View.VISIBLE);
            return;
        }
        noHistoryText.setVisibility(View.GONE);
        List<Object> list = new ArrayList<>(map.values());
        List<String> list2 = new ArrayList<>(map.keySet());
        List<Double> listWithoutRate = new ArrayList<>();
        for (int j = 0; j < list2.size(); j++) {
            // The last four key characters are HHmm, so a key ending 1345 becomes 13:45.
            String key = list2.get(j).substring(list2.get(j).length() - 4, list2.get(j).length() - 2) + ":" +
                    list2.get(j).substring(list2.get(j).length() - 2, list2.get(j).length());
            // Values are parsed from their string form, so any numeric type stored in the map
            // converts to Double.
            value.put(key, Double.valueOf(map.get(list2.get(j)) + ""));
        }

        for (int k = 0; k < list.size(); k++) {
            listWithoutRate.add(Double.valueOf(list.get(k) + ""));
        }
        for (int i = 0; i < totalSize; i++) {
            String minStr, hourStr;
            // Each index is one quarter hour. i = 53 is 795 minutes, which gives 13 hours and 15
            // minutes, or "13:15". The last index, 95, gives "23:45".
            int mins = 15 * i % 60;
            int hours = 15 * i / 60;
            if (mins < 10) {
                minStr = "0" + mins;
            } else {
                minStr = mins + "";
            }

            if (hours < 10) {
                hourStr = "0" + hours;
            } else {
                hourStr = hours + "";
            }
            xValue.add(hourStr + ":" + minStr);
        }

        // Collections.max needs at least one value, and handler only passes days with readings.
        // For values 40.0 to 65.5, max is (int) 85.5 = 85 and min is 20. The spacing is (85 - 20)
        // / 4 = 16, giving ticks 20, 36, 52, 68 and 84.
        int max = (int) (Collections.max(listWithoutRate) + 20);
        int min = (int) (Collections.min(listWithoutRate) - 20);

        int space = (max - min) / 4;
        for (int i = 0; i < 5; i++) {
            yValue.add(min + i * space);
        }

        chartView.setValue(xValue, yValue, value, "%RH");
        chartView.setVisibility(View.VISIBLE);
    }

    public void goBack(View view) {
        finish();
    }

    public void share(View view) {
        // Storage access is settled first; the share dialog opens only once it is granted.
        requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
    }

    /**
     * Only the first permission's state decides whether to ask. Request code
     * RQEUEST_STORAGE_PERMISSION must match onRequestPermissionsResult.
     */
    private void requestPermission(String[] str) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 0 is PackageManager.PERMISSION_GRANTED.
            if (checkSelfPermission(str[0]) != 0) {
                requestPermissions(str, RequestCode.RQEUEST_STORAGE_PERMISSION);
            } else {
                showShareGraphDialog();
            }
        } else {
            showShareGraphDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RequestCode.RQEUEST_STORAGE_PERMISSION && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (grantResults.length > 0) {
                // Only the first result is read. A denial does nothing, and the user must tap
                // share again.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showShareGraphDialog();
                }
            }
        }
    }

    private void showShareGraphDialog() {
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);
        View contentView = View.inflate(this, R.layout.dialog_bbq_graph_share, null);
        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so the dialog spans the screen
        // width at the bottom.
        window.setLayout(-1, -2);
        dialog.show();

        contentView.findViewById(R.id.share_graph_file_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The dialog is dismissed before sharing starts, so it is not left showing behind
                // the share chooser.
                dialog.dismiss();
                shareExcel();
            }
        });

        contentView.findViewById(R.id.share_graph_image_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                shareImage();
            }
        });

        contentView.findViewById(R.id.share_graph_cancel_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Writes the current data map to a fixed CSV name, overwriting any earlier export, then opens
     * a share chooser. onDestroy deletes the file.
     */
    private void shareExcel() {
        int code = RequestCode.SHARE_GRAPH;
        sharePath = getExternalFilesDir("csvFiles").getPath() + File.separator + "humidity_history.csv";
        Map<String, Object> map = null;
        if (data == null)
            return;
        else
            map = CommonUtils.sortTempMapByKey(data);
        // The map is sorted by key so the CSV rows run in time order.
        CsvUtil.ihcWriteCsvFile(map, sharePath);
        if (sharePath != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            File shareFile = new File(sharePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this.getApplication(),
                        "com.valbenia.smartpro.fileprovider", shareFile));
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareFile));
            }
            shareIntent.setType("*/*");
            Intent chooser = Intent.createChooser(shareIntent, "Share history file");
            // The chooser starts only if some app handles ACTION_SEND for this type.
            if (shareIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(chooser, code);
            }
        }
    }

    private void shareImage() {
        int code = RequestCode.SHARE_GRAPH;
        // The decor view is the whole activity window, so the screenshot includes the chart and
        // list.
        View v = getWindow().getDecorView();
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        Bitmap bitmap = v.getDrawingCache();
        // The timestamp gives each screenshot a new file name. Only the latest path is kept in
        // sharePath, so onDestroy removes only that one.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        String date = df.format(new Date(System.currentTimeMillis()));
        sharePath = null;
        if (bitmap != null) {
            try {
                sharePath = getExternalFilesDir("images").getPath() + File.separator + "trend_" + date + ".png";
                File file = new File(sharePath);
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    // A failed compress clears sharePath, so no share is started.
                    if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                        sharePath = null;
                    }
                    fos.flush();
                } finally {
                    // The stream is closed even if compress or flush throws.
                    fos.close();
                }
            } catch (Exception e) {
                sharePath = null;
            }
        }

        if (sharePath != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            File shareFile = new File(sharePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this.getApplication(),
                        "com.valbenia.smartpro.fileprovider", shareFile));
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareFile));
            }
            shareIntent.setType("image/*");
            Intent chooser = Intent.createChooser(shareIntent, "Share screen shot");
            if (shareIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(chooser, code);
            }
        }
        // The drawing cache is released whether or not sharing went ahead.
        v.destroyDrawingCache();
        v.setDrawingCacheEnabled(false);
    }

    /**
     * The file at sharePath is removed when this screen goes away, as the share target may read it
     * after the chooser returns.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // When nothing was shared, sharePath is null and new File throws a
            // NullPointerException, which the catch absorbs.
            File file = new File(sharePath);
            if (file.exists())
                file.delete();
        } catch (Exception e) {
        }
    }
}
