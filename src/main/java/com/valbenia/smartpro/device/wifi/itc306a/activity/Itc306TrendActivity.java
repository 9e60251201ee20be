/*
 * Charts one device data point's readings for today and lists the earlier days of the past week
 * that have readings; tapping a day opens a second screen for it. onCreate wires the views first,
 * then initData reads the intent extras, builds seven yyyyMMdd day keys ending today, and requests
 * readings for that span over Retrofit. The network callback passes the JSON text to a handler,
 * which buckets readings into 15-minute slots per day in allMap, refreshes the date list and
 * charts today's bucket through initChart. A bottom dialog, reached after a storage permission
 * check, shares either `data` as a CSV file or a window screenshot as a PNG file, and onDestroy
 * deletes the file last recorded in sharePath.
 */
package com.valbenia.smartpro.device.wifi.itc306a.activity;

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
import android.view.WindowManager;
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
import com.valbenia.smartpro.device.wifi.itc306a.adapter.Itc306HistoryAdapter;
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

public class Itc306TrendActivity extends BaseActivity {
    /**
     * Sent on both success and failure. A failed call leaves msg.obj null, so the handler finds no
     * list and shows the no-history text.
     */
    private static final int GET_HISTORY_SUCCESS = 1;

    private LinearLayout backgroundLayout;
    private Itc306TrendView chartView;
    private TextView noHistoryText;

    private LinearLayout historyLayout;
    private ListView listView;
    private Itc306HistoryAdapter adapter;
    /**
     * The adapter is built on this instance, so it is cleared and refilled in place rather than
     * reassigned, then notifyDataSetChanged is called.
     */
    private List<String> dateList = new ArrayList<>();
    /**
     * Maps a yyyyMMdd day key to that day's map of yyyyMMddHHmm slot keys and Double readings.
     * Only days with at least one reading are added.
     */
    private Map<String,Map<String,Object>> allMap = new HashMap<>();

    private String devId;
    private String productId;
    private String dpId;
    private String mode;
    private String unit;

    /**
     * Starts as the intent's "data" extra. The handler replaces it with today's bucket, which is
     * null when today has no readings, and shareExcel writes whatever it holds.
     */
    private HashMap<String,Object> data = new HashMap<>();
    /**
     * A TreeMap keyed by "HH:mm", so the chart points come out in time-of-day order because those
     * keys sort as text.
     */
    private Map<String,Double> value = new TreeMap<>();
    private List<String> xValue = new ArrayList<>();
    /**
     * The five y-axis tick values computed in initChart.
     */
    private List<Integer> yValue = new ArrayList<>();

    /**
     * Seven yyyyMMdd keys, oldest first; the last entry is always today.
     */
    private List<String> dayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_itc306_trend);

        // initViews must run first because initData sets the background on backgroundLayout, and
        // the handler later uses the adapter and views.
        initViews();
        initData();
    }

    private void initViews(){
        backgroundLayout = findViewById(R.id.ll_trend_background);
        chartView = findViewById(R.id.chartview);
        chartView.setVisibility(View.GONE);
        noHistoryText = findViewById(R.id.tv_no_history);

        historyLayout = findViewById(R.id.ll_temp_history);
        listView = findViewById(R.id.history_date_list);
        adapter = new Itc306HistoryAdapter(this,dateList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The tapped row's date string is the key into allMap. The cast holds because the
            // handler stores only HashMap instances there.
            HashMap<String,Object> chartMap = (HashMap<String, Object>) allMap.get(dateList.get(position));
            Intent intent = new Intent(Itc306TrendActivity.this,Itc306TrendSecondActivity.class);
            intent.putExtra("productId",productId);
            // HashMap is Serializable, so the whole day's slot map travels as a single extra.
            intent.putExtra("data",chartMap);
            intent.putExtra("mode",mode);
            intent.putExtra("unit",unit);
            startActivity(intent);
        });
    }

    private void initData(){
        devId = getIntent().getStringExtra("devId");
        productId = getIntent().getStringExtra("productId");
        dpId = getIntent().getStringExtra("dpId");
        mode = getIntent().getStringExtra("mode");
        unit = getIntent().getStringExtra("unit");
        data = (HashMap<String, Object>) getIntent().getSerializableExtra("data");

        // mode must be non-null or this throws. Any value other than "cold" or "hot" keeps the
        // layout's default background.
        if (mode.equals("cold")){
            backgroundLayout.setBackground(getResources().getDrawable(R.drawable.bg_c929_shape_cold));
        }else if (mode.equals("hot")){
            backgroundLayout.setBackground(getResources().getDrawable(R.drawable.bg_c929_shape_hot));
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        dayList.clear();
        for (int i = 0;i < 7;i++){
            // Index 0 is now minus six days and index 6 is now. The largest offset, 6 * 24 *
            // 3600000 = 518,400,000, still fits in an int, so the arithmetic does not overflow.
            Date selectDate = new Date(System.currentTimeMillis() - 6 * 24 * 3600000 + i * 24 * 3600000);
            String date = sdf.format(selectDate);
            dayList.add(date);
        }
        // The span runs from 000000 on the oldest day to 235900 today, built by appending those
        // fixed times to the day keys.
        long startTime = StringUtils.dateToStamp(dayList.get(0) + "000000");
        long endTime = StringUtils.dateToStamp(dayList.get(dayList.size() - 1) + "235900");

        requestHistory(startTime,endTime);
    }

    private void requestHistory(long minTime, long maxTime){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(WifiActivity.getApiUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        WifiApi api = retrofit.create(WifiApi.class);
        ReqHistorysBean param = new ReqHistorysBean(productId,devId,dpId,minTime,maxTime,900);
        Call<JSONObject> call = api.getHistorysJson(param);
        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                // The callback's result goes through the handler. The handler was created with the
                // activity, so handleMessage runs on that thread and can touch views.
                Message msg = new Message();
                msg.what = GET_HISTORY_SUCCESS;
                if (response.body() != null) {
                    // The body is serialized back to a string here, and the handler parses it
                    // again.
                    msg.obj = response.body().toJSONString();
                }
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                handler.sendEmptyMessage(GET_HISTORY_SUCCESS);
            }
        });
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == GET_HISTORY_SUCCESS){
                JSONObject dataObj = null;
                JSONArray array = null;
                Map<String,Double> chartMap;
                String string = (String) msg.obj;
                // Malformed text is swallowed, so dataObj stays null and the code below treats it
                // as no data.
                try {
                    dataObj = JSONObject.parseObject(string);
                }catch (Exception e){

                }
                if (dataObj != null){
                     array = dataObj.getJSONArray("list");
                }

                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
                if (array != null){
                    chartMap = new HashMap<>();
                    for (int i =0;i<array.size();i++){
                        JSONObject object = array.getJSONObject(i);
                        // dateline is read as epoch milliseconds and cut to the minute. Two
                        // readings in the same minute share a key, and the later one overwrites
                        // the earlier.
                        String time = sdf.format(new Date(object.getLongValue("dateline")));
                        // dp_value is an integer in tenths, so 253 becomes 25.3.
                        double value = object.getIntValue("dp_value");
                        chartMap.put(time,value / 10);
                    }
                }else {
                    chartMap = new HashMap<>();
                }

                if (chartMap.size() != 0){
                    List<String> itemList = new ArrayList<>(chartMap.keySet());
                    // Each day scans every reading, so every reading is rounded once per day,
                    // seven times in all.
                    for (int i = 0;i<dayList.size();i++){
                        HashMap<String,Object> map = new HashMap<>();
                        for (int j = 0;j<itemList.size();j++){
                            // Appending "00" turns the minute key back into a full timestamp. A
                            // stamp of 0 is treated as a parse failure, and that key is skipped.
                            long stamp = StringUtils.dateToStamp(itemList.get(j) + "00");
                            if (stamp == 0){
                                continue;
                            }
                            // The offset inside the quarter hour picks the rounding direction. For
                            // example, minute 08 gives 8, which is above 7.5, so it rounds up by 7
                            // to :15. Minute 37 gives 7, so it rounds down by 7 to :30.
                            int minute = Integer.valueOf(itemList.get(j).substring(itemList.get(j).length() - 2)) % 15;
                            String date;
                            if (minute > 7.5){
                                date = sdf.format(stamp + (15 - minute) * 60 * 1000);
                            }else {
                                date = sdf.format(stamp - minute *60 * 1000);
                            }
                            // Rounding can cross midnight. For example, 23:53 gives 8 and moves to
                            // 00:00 of the next day, so it is grouped there, or matches no day if
                            // that day is past today.
                            if (date.startsWith(dayList.get(i))){
                                // When two readings round to the same slot, whichever comes later
                                // in the HashMap's iteration order wins.
                                map.put(date,chartMap.get(itemList.get(j)));
                            }
                        }
                        if (map.size() > 0){
                            allMap.put(dayList.get(i),map);
                        }
                    }

                    // The date list is rebuilt whenever any day has data.
                    // Today is removed because it is already charted on this screen. yyyyMMdd keys
                    // sort chronologically as text, so reversing the sort gives the newest day
                    // first.
                    if (allMap.size() > 0){
                        dateList.clear();
                        List<String> keyList = new ArrayList<>(allMap.keySet());
                        // remove(Object) is the overload chosen here because the argument is a
                        // String. It does nothing if today has no readings.
                        keyList.remove(dayList.get(dayList.size() - 1));
                        // 将日期从大到小排大序
                        Collections.sort(keyList);
                        Collections.reverse(keyList);
                        dateList.addAll(keyList);
                        adapter.notifyDataSetChanged();
                    }

                    if (dateList.size() == 0){
                        // INVISIBLE keeps the layout's space reserved, unlike GONE.
                        historyLayout.setVisibility(View.INVISIBLE);
                    }else {
                        historyLayout.setVisibility(View.VISIBLE);
                    }
                    // Today's bucket becomes both the chart's data and the CSV source.
                    data = (HashMap<String, Object>) allMap.get(dayList.get(dayList.size() - 1));

                    initChart(data);
                }else {
                    noHistoryText.setVisibility(View.VISIBLE);
                }
            }
            return false;
        }
    });

    private void initChart(Map<String,Object> map){
        // 对temp进行排序
        map = CommonUtils.sortTempMapByKey(map);
        // A null result shows the no-history text and leaves the chart hidden.
        if (map == null){
            noHistoryText.setVisibility(View.VISIBLE);
            return;
        }else {
            noHistoryText.setVisibility(View.GONE);
        }

        List<Object> vList = new ArrayList<>(map.values());
        List<String> kList = new ArrayList<>(map.keySet());
        List<Double> vList2 = new ArrayList<>();
        for (int i=0;i<kList.size();i++){
            // The last four characters of a slot key become the chart label, so a key ending in
            // 1530 becomes "15:30".
            value.put(kList.get(i).substring(kList.get(i).length() - 4,kList.get(i).length() - 2)
                            + ":"
                            + kList.get(i).substring(kList.get(i).length() - 2,kList.get(i).length()),
                    Double.valueOf(map.get(kList.get(i)) + ""));
        }

        for (int i=0;i<vList.size();i++){
            vList2.add(Double.valueOf(vList.get(i) + ""));
        }

        // Builds 96 quarter-hour labels from 00:00 to 23:45. For example, i = 37 gives m = 555 %
        // 60 = 15 and h = 9, so the label is "09:15".
        for (int i = 0;i < 24 * 4;i++){
            int m = i * 15 % 60;
            int h = i * 15 /60;
            String zeroM = "";
            String zeroH = "";
            if(m < 10){
                zeroM = "0" + m;
            }else{
                zeroM = m + "";
            }
            if(h < 10){
                zeroH = "0" + h;
            }else{
                zeroH = h + "";
            }
            xValue.add(zeroH + ":" + zeroM);
        }

        // The axis is padded by 20 on each side, truncated to int, and split into four integer
        // steps. For example, readings from 25.3 to 30.1 give max 50, min 5 and diff 11, so the
        // ticks are 5, 16, 27, 38 and 49.
        int max = (int) (Collections.max(vList2) + 20);
        int min = (int) (Collections.min(vList2) - 20);
        int diff = (max - min) / 4;
        for (int i = 0;i < 5;i++){
            yValue.add(min + diff * i);
        }

        // The chart is only made visible after its labels, ticks and points are ready.
        chartView.setValue(xValue,yValue,value,unit);
        chartView.setVisibility(View.VISIBLE);
    }

    public void goBack(View view){
        finish();
    }

    public void share(View view) {
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        requestPermission(permissions);
    }
    private void requestPermission(String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the first permission is checked. Request code RQEUEST_STORAGE_PERMISSION must
            // match the one tested in onRequestPermissionsResult.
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
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RequestCode.RQEUEST_STORAGE_PERMISSION) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Only the first result is checked. A denial does nothing, and the user must tap
                // share again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showShareGraphDialog();
                }
            }
        }
    }

    private void showShareGraphDialog() {
        // Opens a full-width dialog at the bottom of the screen with file, image and cancel rows.
        Dialog dialog = new Dialog(this, R.style.NormalDialog);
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

    private void shareExcel(){
        Intent shareIntent;
        // sharePath is set before the null check on data, so onDestroy may try to delete a file
        // that was never written.
        sharePath = getExternalFilesDir("csvFiles").getPath() + File.separator + "temperature_history.csv";
        if (data == null) return;
        // The CSV rows follow the key order that sortTempMapByKey returns.
        Map<String, Object> dataMap = CommonUtils.sortTempMapByKey(data);
        CsvUtil.writeCsvFile(dataMap,unit,sharePath);

        if (sharePath != null) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            File file = new File(sharePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplication(), "com.valbenia.smartpro.fileprovider", file));
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            // A wildcard MIME type lets any app that takes a stream be offered in the chooser.
            shareIntent.setType("*/*");
            Intent chooser3 = Intent.createChooser(shareIntent, "Share history file");
            // resolveActivity on the plain intent prevents launching the chooser when no installed
            // app accepts ACTION_SEND.
            if (shareIntent.resolveActivity(getPackageManager()) != null) {
                // onDestroy deletes the file at sharePath, as the target may read it after the
                // chooser returns. The CSV and the screenshot share that one field.
                startActivityForResult(chooser3, RequestCode.SHARE_GRAPH);
            }
        }
    }

    /**
     * Holds the path of the most recent share file, or null. onDestroy reads it to decide what to
     * delete.
     */
    private String sharePath = null;
    private void shareImage(){
        Intent shareIntent;
        // The decor view covers the whole window, so the screenshot includes the date list and
        // header as well as the chart.
        View decorView = getWindow().getDecorView();
        // 开启View绘图缓存
        decorView.setDrawingCacheEnabled(true);
        // 手动生成View对应的缓存图片
        decorView.buildDrawingCache();
        // 拿出生成的缓存Bitmap
        Bitmap temBitmap = decorView.getDrawingCache();
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMddHHmmss");
        String time = sdf1.format(new Date(System.currentTimeMillis()));
        // Cleared first so that a missing bitmap or a failed write leaves no path to share.
        sharePath = null;
        if (temBitmap != null) {
            try {
                // The per-second timestamp gives each screenshot its own file name.
                sharePath = getExternalFilesDir("images").getPath()
                        + File.separator + "trend_" + time + ".png";
                File file = new File(sharePath);
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                try {
                    // PNG is lossless, so the quality argument of 100 has no effect. A false
                    // return means the bitmap was not encoded.
                    if (!temBitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)) {
                        sharePath = null;
                    }
                    fileOutputStream.flush();
                } finally {
                    // The stream is closed even if compress or flush throws. The outer catch then
                    // clears sharePath.
                    fileOutputStream.close();
                }
            } catch (Exception e) {
                sharePath = null;
            }
        }

        if (sharePath != null) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            File file = new File(sharePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplication(), "com.valbenia.smartpro.fileprovider", file));
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            shareIntent.setType("image/*");
            Intent chooser2 = Intent.createChooser(shareIntent, "Share screen shot");
            if (shareIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(chooser2, RequestCode.SHARE_GRAPH);
            }
        }
        // 销毁生成的缓存Bitmap
        decorView.destroyDrawingCache();
        // 关闭View绘图缓存
        decorView.setDrawingCacheEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // When no share was attempted, sharePath is null and new File throws a
            // NullPointerException, which the empty catch absorbs.
            File file = new File(sharePath);
            if(file.exists()){
                file.delete();
            }
        }catch (Exception e){}
    }
}
