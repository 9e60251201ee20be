/*
 * Shows a seven-day temperature history for one device data point. On creation it reads device and
 * display settings from the launching intent, requests the last seven days of readings through
 * Retrofit, and passes the JSON result to a handler. The handler snaps each reading to a 15-minute
 * slot, groups slots by day into allMap, lists the earlier days newest first, and draws today's
 * slots through initChart. Tapping a listed day opens a second screen with that day's slots.
 * Sharing asks for storage permission, then writes a CSV of the data map or a PNG screenshot into
 * app-specific storage and offers it through a chooser, and onDestroy removes the last such file.
 */
package com.valbenia.smartpro.device.wifi.itc308.activity;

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
import com.valbenia.smartpro.device.wifi.itc308.adapter.Itc308HistoryAdapter;
import com.valbenia.smartpro.device.wifi.itc308.view.Itc308TrendView;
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

public class Itc308TrendActivity extends BaseActivity {

    /**
     * Sent both when a response arrives and when the request fails, so the handler follows one
     * path for both outcomes.
     */
    private static final int GET_HISTORY_SUCCESS = 1;
    private TextView noHistoryText;
    private ListView listView;
    private Itc308HistoryAdapter adapter;

    /**
     * Backs the adapter as the same list instance, so the handler clears and refills it in place
     * and then calls notifyDataSetChanged.
     */
    private List<String> dateList = new ArrayList<>();
    /**
     * Maps a day as yyyyMMdd to that day's readings, each keyed by its slot time as yyyyMMddHHmm
     * with a Double value.
     */
    private Map<String, Map<String, Object>> allMap = new HashMap<>();
    /**
     * Starts as the map from the intent and is replaced by today's slots once history loads;
     * shareExcel writes whichever map it holds at that time.
     */
    private HashMap<String, Object> data = new HashMap<>();

    private Itc308TrendView chartView;
    /**
     * A TreeMap keyed by "HH:mm", so the chart receives today's points in time order.
     */
    private Map<String, Double> value = new TreeMap<>();
    private List<String> xValue = new ArrayList<>();
    private List<Integer> yValue = new ArrayList<>();
    private String devId;
    private String dpId;
    private String productId;
    private String mode;
    private LinearLayout backgroundLayout;
    private String unit;
    private LinearLayout historyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_itc308_trend);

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
        adapter = new Itc308HistoryAdapter(this, dateList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions in dateList line up with the list rows, and each listed day has an
                // entry in allMap because dateList is built from its keys.
                HashMap<String, Object> mapData = (HashMap<String, Object>) allMap.get(dateList.get(position));
                Intent intent = new Intent(Itc308TrendActivity.this, Itc308TrendSecondActivity.class);
                intent.putExtra("productId", productId);
                intent.putExtra("data", mapData);//列表时间点曲线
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

        // Only "cold" and "hot" change the background; any other mode keeps the layout's own
        // background.
        if (mode.equals("cold")) {
            backgroundLayout.setBackground(getResources().getDrawable(R.drawable.bg_c929_shape_cold));
        } else if (mode.equals("hot")) {
            backgroundLayout.setBackground(getResources().getDrawable(R.drawable.bg_c929_shape_hot));
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

        // Builds seven yyyyMMdd day strings, oldest first, where the last entry is today; for
        // example i = 0 gives the day six days back and i = 6 gives today.
        dayList.clear();
        for (int i = 0; i < 7; i++) {
            String date = sdf.format(new Date(System.currentTimeMillis() - (long) 6 * 24 * 3600 * 1000 + i * (long) 24 * 3600 * 1000));
            dayList.add(date);
        }

        // The request window runs from the start of the oldest day to 23:59 of today.
        long start = StringUtils.dateToStamp(dayList.get(0) + "000000");
        long end = StringUtils.dateToStamp(dayList.get(dayList.size() - 1) + "235900");

        requestHistory(start, end);
    }

    /**
     * As a field initializer this list exists from construction, so it is ready before onCreate
     * calls initData, although it is declared below it.
     */
    private List<String> dayList = new ArrayList<>();

    private void requestHistory(long start, long end) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(WifiActivity.getApiUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        WifiApi api = retrofit.create(WifiApi.class);
        api.getHistorysJson(new ReqHistorysBean(productId, devId, dpId, start, end, 900)).enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {
                // When the body is null, obj stays null; the handler then finds no list and shows
                // the no-history text.
                Message message = new Message();
                message.what = GET_HISTORY_SUCCESS;
                if (response.body() != null) {
                    message.obj = response.body().toJSONString();
                }
                // Sends the response to the handler, which was built with the looper of the thread
                // that created the activity, so the views are updated there.
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                handler.sendEmptyMessage(GET_HISTORY_SUCCESS);
            }
        });
    }

    /**
     * 筛选数据并更新界面
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (msg.what == GET_HISTORY_SUCCESS) {
                String string = (String) msg.obj;

                JSONArray list = null;
                JSONObject json = null;
                // A parse exception is ignored, and json then stays null, which the handler treats
                // the same as an empty history.
                try {
                    json = JSONObject.parseObject(string);
                } catch (Exception e) {

                }
                if (json != null) {
                    list = json.getJSONArray("list");
                }
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
                Map<String, Double> map = new HashMap<>();
                if (list != null) {
                    for (int i = 0; i < list.size(); i++) {
                        JSONObject jsonObject = list.getJSONObject(i);
                        // dateline is read as epoch milliseconds. Readings that fall in the same
                        // minute share a key, so the later one in the list replaces the earlier
                        // one.
                        String timeStamp = dateFormat.format(new Date(jsonObject.getLongValue("dateline")));
                        // dp_value arrives in tenths; for example 235 becomes 23.5.
                        double dpValue = jsonObject.getIntValue("dp_value") / 10.0;
                        map.put(timeStamp, dpValue);
                    }
                }

                if (map.size() != 0) {
                    List<String> keys = new ArrayList<>(map.keySet());

                    for (int j = 0; j < dayList.size(); j++) {
                        Map<String, Object> hashMap = new HashMap<>();

                        //按照日期来筛选数据
                        for (int i = 0; i < keys.size(); i++) {

                            // Appends "00" as seconds to the minute key; a zero stamp is skipped.
                            long stamp = StringUtils.dateToStamp(keys.get(i) + "00");
                            if (stamp != 0) {
                                String key = keys.get(i).substring(keys.get(i).length() - 2);
                                // Snaps the minute to the nearest quarter hour. For minute 53,
                                // left is 8, which is above 7.5, so 7 minutes are added and the
                                // reading lands on the next hour at :00. For minute 37, left is 7,
                                // so 7 minutes are subtracted, giving :30. A reading at 23:53
                                // rounds into the next day and is matched against that day.
                                int left = Integer.valueOf(key) % 15;
                                long fStamp = 0;
                                if (left > 7.5) {
                                    fStamp = stamp + (15 - left) * 60 * 1000;
                                } else {
                                    fStamp = stamp - left * 60 * 1000;
                                }
                                String formatDate = dateFormat.format(fStamp);
                                // Each reading joins the day whose prefix its rounded slot starts
                                // with. When several readings round to the same slot, the one
                                // later in key iteration order replaces the others.
                                if (formatDate.startsWith(dayList.get(j))) {
                                    hashMap.put(formatDate, map.get(keys.get(i)));
                                }
                            }
                        }
                        // Days with no readings get no entry, so they never appear in the list.
                        if (hashMap.size() > 0) {
                            allMap.put(dayList.get(j), hashMap);
                        }
                    }
                    // The list is rebuilt whenever any day has data. Today is removed
                    // from it, and the remaining days are shown newest first.
                    if (allMap.size() > 0) {
                        dateList.clear();
                        List<String> list1 = new ArrayList<>(allMap.keySet());
                        list1.remove(dayList.get(dayList.size() - 1));
                        Collections.sort(list1);
                        Collections.reverse(list1);
                        dateList.addAll(list1);
                        adapter.notifyDataSetChanged();
                    }
                    if (dateList.size() == 0) {
                        historyLayout.setVisibility(View.INVISIBLE);
                    } else {
                        historyLayout.setVisibility(View.VISIBLE);
                    }
                    // Today is the last entry in dayList. Its slots become data and are charted;
                    // when today has no entry, data becomes null.
                    data = (HashMap<String, Object>) allMap.get(dayList.get(dayList.size() - 1));
                    initChart(data);
                } else {
                    // Reached when the response had no usable readings, including a failed request
                    // and an unparseable body.
                    noHistoryText.setVisibility(View.VISIBLE);
                }
            }
            return false;
        }
    });

    private void initChart(Map<String, Object> map) {

        // Sorting orders slot keys in time order before values and keys are read out in parallel
        // below. When the result is null, the chart stays hidden and the no-history text is shown.
        map = CommonUtils.sortTempMapByKey(map);
        if (map == null) {
            noHistoryText.setVisibility(View.VISIBLE);
            return;
        } else {
            noHistoryText.setVisibility(View.GONE);
        }

        List<Object> newValue = new ArrayList<>(map.values());
        List<String> varNames = new ArrayList<>(map.keySet());
        List<Double> valueList = new ArrayList<>();

        for (int i = 0; i < varNames.size(); i++) {
            // Uses the last four characters of a yyyyMMddHHmm key as the label; for example a key
            // ending in "0915" becomes "09:15". Values pass through a string so that any boxed
            // number is read as a Double.
            value.put(varNames.get(i).substring(varNames.get(i).length() - 4, varNames.get(i).length() - 2) + ":" + varNames.get(i).substring(varNames.get(i).length() - 2, varNames.get(i).length()), Double.valueOf(map.get(varNames.get(i)) + ""));
        }

        //依次取出每个value的 值
        for (int i = 0; i < newValue.size(); i++) {
            valueList.add(Double.valueOf(newValue.get(i) + ""));
        }

        // 96 labels run from 00:00 to 23:45. Here minute holds minutes and hour holds hours; for
        // example i = 5 gives 75 minutes, which is "01:15".
        int count = 24 * 4;//每日24小时 共96条数据

        for (int i = 0; i < count; i++) {

            int min = i * 15; //每15分钟一个坐标
            int minute = min % 60;
            int hour = min / 60;

            String minuteStr = minute < 10 ? "0" + minute : "" + minute;
            String hourStr = hour < 10 ? "0" + hour : "" + hour;

            //横坐标
            xValue.add(hourStr + ":" + minuteStr);
        }

        //求出数组中的最大值及最小值
        int maxValue = (int) ((double) Collections.max(valueList) + 20); //往上偏移20，好看点
        int minValue = (int) ((double) Collections.min(valueList) - 20); //往下偏移20，好看点

        int parts = 4;  //将数值差分成4份
        // Integer division sets the tick step; in the example above, (51 - (-1)) / 4 = 13, which
        // gives ticks -1, 12, 25, 38 and 51.
        int yNum = (maxValue - minValue) / parts;
        //依次遍历 取出每个坐标值
        for (int i = 0; i < parts + 1; i++) {
            yValue.add(minValue + i * yNum);
        }
        // The chart stays hidden from initViews until this call, so it is shown only when there is
        // data to draw.
        chartView.setValue(xValue, yValue, value, unit);
        chartView.setVisibility(View.VISIBLE);
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Sharing always passes through the permission check, which either shows the share dialog at
     * once or waits for onRequestPermissionsResult.
     */
    public void share(View view) {
        requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
    }

    private void requestPermission(String[] permissions) {
        // Before Android M, permissions are granted at install time, so the dialog opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the first permission decides whether to ask. Request code
            // RQEUEST_STORAGE_PERMISSION must match the one checked in onRequestPermissionsResult.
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
                // Only the first result is checked, and a denial simply shows nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showShareGraphDialog();
                }
            }
        }
    }

    /**
     * Shows a bottom sheet with three options: CSV file, screenshot, and cancel. Each option
     * dismisses the dialog before it acts.
     */
    private void showShareGraphDialog() {
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_bbq_graph_share, null);
        dialog.setContentView(view);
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

    /**
     * Holds the most recently written share file, which onDestroy deletes.
     */
    private String sharePath = null;

    private void shareExcel() {

        // The fixed file name means each CSV share overwrites the previous file.
        sharePath = getExternalFilesDir("csvFiles").getPath() + File.separator + "temperature_history.csv";

        // With no data map there is nothing to write, and no share intent is sent.
        if (data == null) {
            return;
        }
        CsvUtil.writeCsvFile(CommonUtils.sortTempMapByKey(data), unit, sharePath);
        if (sharePath != null) {
            Intent share_intent = new Intent();
            share_intent.setAction(Intent.ACTION_SEND);  //设置分享行为
            File file = new File(sharePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android N, file URIs may not leave the app, so a content URI is built
                // through the FileProvider. Its authority string must match the provider declared
                // for the app.
                share_intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplication(), "com.valbenia.smartpro.fileprovider", file)); // 传输图片或者文件 采用流的方式
            } else {
                share_intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)); // 传输图片或者文件 采用流的方式
            }

            share_intent.setType("*/*");   //分享文件类型
            Intent chooser = Intent.createChooser(share_intent, "Share history file");
            // When no installed app can handle the intent, no chooser is shown.
            if (share_intent.resolveActivity(getPackageManager()) != null) {
                // onDestroy deletes the shared file, as the target may read it after the chooser
                // returns.
                startActivityForResult(chooser, RequestCode.SHARE_GRAPH);
            }
        }
    }

    /**
     * 自定义分享（截屏图片）
     */

    private void shareImage() {
        // Captures the whole window, including the chart and the list, through the decor view's
        // drawing cache.
        View view = getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        // The timestamp in the name gives each screenshot its own file.
        String name = sdf.format(new Date(System.currentTimeMillis()));
        sharePath = null;
        if (bitmap != null) {
            try {
                sharePath = getExternalFilesDir("images").getPath() + File.separator + "trend_" + name + ".png";
                File file = new File(sharePath);
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    // PNG is lossless, so the quality argument of 100 has no effect. A failed
                    // compress clears sharePath, so no share is offered.
                    if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                        sharePath = null;
                    }
                    fos.flush();
                } finally {
                    fos.close();
                }
            } catch (Exception e) {
                // Any failure while writing the file also clears sharePath, which skips the share
                // below.
                sharePath = null;
            }
        }
        if (sharePath != null) {
            Intent share_intent = new Intent();
            share_intent.setAction(Intent.ACTION_SEND);  //设置分享行为
            File file = new File(sharePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                share_intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplication(), "com.valbenia.smartpro.fileprovider", file)); // 传输图片或者文件 采用流的方式
            } else {
                share_intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)); // 传输图片或者文件 采用流的方式
            }

            share_intent.setType("image/*");   //分享文件类型
            Intent chooser = Intent.createChooser(share_intent, "Share screen shot");
            if (share_intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(chooser, RequestCode.SHARE_GRAPH);
            }
        }
        // Releases the cached bitmap and turns caching back off, whether or not the share went
        // ahead.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The last shared file is deleted when the screen goes away, as a target app may read it
        // after the chooser returns.
        try {
            // When no share has happened, sharePath is null and the File constructor throws. The
            // empty catch absorbs this, so only a file from the most recent share is ever removed.
            File file = new File(sharePath);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {

        }
    }
}
