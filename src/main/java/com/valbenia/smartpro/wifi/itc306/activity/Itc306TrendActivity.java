/*
 * Shows one day of temperature readings as a chart with a 15-minute time axis and five value
 * ticks, plus a list of earlier days that have readings. When the intent carries a "data" map,
 * only that day is charted and the list is hidden. Otherwise a background thread fetches the last
 * seven days from the server, and the main-thread handler sorts the readings into per-day maps,
 * lists the earlier days newest first and charts today. Tapping a listed day opens this same
 * screen with that day's map. Sharing asks for storage permission, then writes a CSV or a
 * screenshot whose path is kept in sharePath and deleted in onDestroy.
 */
package com.valbenia.smartpro.wifi.itc306.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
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
import com.valbenia.smartpro.base.base.activity.BaseActivity;
import com.valbenia.smartpro.base.base.activity.WifiActivity;
import com.valbenia.smartpro.base.base.utils.CsvUtil;
import com.valbenia.smartpro.base.base.utils.HttpRequest;
import com.valbenia.smartpro.base.base.utils.StringUtils;
import com.valbenia.smartpro.base.home.utils.Utils;
import com.valbenia.smartpro.wifi.itc306.adapter.Itc306HistoryAdapter;
import com.valbenia.smartpro.wifi.itc306.view.Itc306TrendView;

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

public class Itc306TrendActivity extends BaseActivity {

    /**
     * Day keys in yyyyMMdd form, backing the list adapter; it holds every day in allMap except
     * today.
     */
    private List<String> dateList = new ArrayList<>();
    private Itc306HistoryAdapter adapter;
    /**
     * Maps each day key to that day's readings, which are keyed by the quarter-hour slot
     * (yyyyMMddHHmm) and hold the value already divided by ten.
     */
    private Map<String, Map<String, Object>> allMap = new HashMap<>();
    private String devId;
    private String productId;
    private String dpId;
    private String mode;
    private String unit;
    private Itc306TrendView chartView;
    private LinearLayout historyLayout;
    /**
     * The map being charted: either the day passed in the intent or, after a fetch, today's entry
     * from allMap; shareExcel exports it.
     */
    private HashMap<String, Object> data = new HashMap<>();
    /**
     * Chart points keyed by "HH:mm"; as a TreeMap it keeps them in time order.
     */
    private Map<String, Double> value = new TreeMap<>();
    private List<String> xValue = new ArrayList<>();
    private List<Integer> yValue = new ArrayList<>();
    /**
     * The seven requested days, oldest first and ending with today; the handler uses it to split
     * readings by day.
     */
    private List<String> dayList = new ArrayList<>();
    private ListView listView;
    private static final int GET_HISTORY_SUCCESS = 1;
    private TextView noHistoryText;
    private LinearLayout backgroundLayout;
    private String sharePath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_itc306_trend);
        initViews();
        initData();
    }

    private void initViews() {
        backgroundLayout = findViewById(R.id.ll_trend_background);
        chartView = findViewById(R.id.chartview);
        chartView.setVisibility(View.INVISIBLE);
        noHistoryText = findViewById(R.id.tv_no_history);
        historyLayout = findViewById(R.id.ll_temp_history);
        listView = findViewById(R.id.history_date_list);
        adapter = new Itc306HistoryAdapter(Itc306TrendActivity.this, dateList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
                // The extra is the day's reading map, so the new screen takes the direct-chart
                // path in initData and makes no request.
                HashMap date = (HashMap) allMap.get(dateList.get(position));
                Intent intent = new Intent(Itc306TrendActivity.this, Itc306TrendActivity.class);
                intent.putExtra("productId", productId);
                intent.putExtra("data", date);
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
        // mode is dereferenced directly, so the launching intent has to supply it; values other
        // than "cold" and "hot" keep the layout's own background.
        if (mode.equals("cold")){
            backgroundLayout.setBackground(getResources().getDrawable(R.drawable.bg_c929_shape_cold));
        }else if (mode.equals("hot")){
            backgroundLayout.setBackground(getResources().getDrawable(R.drawable.bg_c929_shape_hot));
        }
        if (data != null) {
            historyLayout.setVisibility(View.GONE);
            initChart(data);
        } else {
            SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
            dayList.clear();
            // Builds day keys from six days ago up to today in steps of 86400000 ms (one day); all
            // products stay within int range, the largest being 6 * 86400000 = 518400000.
            for (int i = 0; i < 7; i++) {
                String day = dayFormat.format(new Date(System.currentTimeMillis() - 86400000 * 6 + i * 86400000));
                dayList.add(day);
            }
            // The range runs from 00:00:00 on the first day to 23:59:00 on the last.
            requestHistory(StringUtils.dateToStamp(dayList.get(0) + "000000"), StringUtils.dateToStamp(dayList.get(dayList.size() - 1) + "235900"));
        }
    }

    private void requestHistory(final long beginTime, final long endTime) {
        // The request runs off the main thread, and the result is passed back through handler so
        // the views are touched only on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                com.alibaba.fastjson.JSONObject jsonObject = new com.alibaba.fastjson.JSONObject();
                jsonObject.put("product_id", productId);
                jsonObject.put("dev_id", devId);
                jsonObject.put("dp_id", dpId);
                jsonObject.put("dateline_begin", beginTime);
                jsonObject.put("dateline_end", endTime);
                // Asks for readings at 15-minute intervals, which matches the slots the handler
                // rounds to and the 96 chart labels.
                jsonObject.put("time_interval", 15 * 60);
                String result = httpRequest(WifiActivity.getApiUrl() + "dp_history_list", jsonObject);
                Message msg = new Message();
                msg.what = GET_HISTORY_SUCCESS;
                msg.obj = result;
                // The same code is sent whether the call worked or not; the handler decides from
                // the content, and an empty body leads to the no-history text.
                handler.sendMessage(msg);
            }
        }).start();
    }


    /**
     * Sends a PUT with the JSON body and returns the response body, or "" if any exception is
     * thrown, with an 8-second connect timeout.
     */
    public String httpRequest(String requestUrl, com.alibaba.fastjson.JSONObject jsonObject) {
        String result = "";
        try {
            HttpRequest request = HttpRequest.put(requestUrl)
                    .accept("application/json")
                    .contentType("application/json")
                    .header("API-KEY", "YOUR_API_KEY")
                    .header("API-SECRET-KEY", "YOUR_API_SECRET_KEY")
                    .connectTimeout(8 * 1000);
            request.send(jsonObject.toString());
            result = request.body();
        } catch (Exception e) {
        }
        return result;
    }


    /**
     * Created while the activity is constructed on the main thread, so the callback runs there and
     * may update views.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == GET_HISTORY_SUCCESS) {
                com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject((String) msg.obj);
                JSONArray data = null;
                if (result != null) {
                    data = result.getJSONArray("list");
                }
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmm");
                Map<String, Double> map = new HashMap<>();
                if (data != null) {
                    for (int i = 0; i < data.size(); i++) {
                        com.alibaba.fastjson.JSONObject jsonObject = data.getJSONObject(i);
                        // dateline is read as epoch milliseconds and reduced to minute precision;
                        // two readings in the same minute collide, and the later one in the array
                        // wins.
                        String time = format.format(new Date(jsonObject.getLongValue("dateline")));
                        // dp_value arrives in tenths: 235 becomes 23.5.
                        double t = jsonObject.getIntValue("dp_value");
                        map.put(time, t / 10);
                    }
                }
                if (map.size() != 0) {
                    List<String> timeList = new ArrayList<>(map.keySet());
                    for (int i = 0; i < dayList.size(); i++) {
                        Map<String, Object> dataMap = new HashMap<>();
                        for (int j = 0; j < timeList.size(); j++) {
                            // Appends seconds to get a full yyyyMMddHHmmss string; a zero stamp is
                            // skipped.
                            long time = StringUtils.dateToStamp(timeList.get(j) + "00");
                            if (time == 0) {
                                continue;
                            }
                            // round the time to the nearest 15-minute slot
                            int flag = Integer.valueOf(timeList.get(j).substring(timeList.get(j).length() - 2)) % 15;
                            // flag is an integer, so this is true for 8 to 14. Example: minute 08
                            // gives flag 8 and moves forward 7 minutes to :15, while minute 07
                            // moves back 7 to :00. Rounding 23:53 forward gives 00:00 of the next
                            // day, so that reading is filed under the next day.
                            if (flag > 7.5) {
                                time += (15 - flag) * 60 * 1000;
                            } else {
                                time -= flag * 60 * 1000;
                            }
                            String timeString = format.format(time);
                            // Each pass over the readings keeps only those whose rounded slot
                            // falls on day i. Readings that round to the same slot overwrite each
                            // other, in the key order of the HashMap.
                            if (timeString.startsWith(dayList.get(i))) {
                                dataMap.put(timeString, map.get(timeList.get(j)));
                            }
                        }
                        // Days with no readings get no entry, so they never show in the list.
                        if (dataMap.size() > 0) {
                            allMap.put(dayList.get(i), dataMap);
                        }
                    }
                    // The list changes whenever any day has data. Today is removed because it is
                    // drawn in the chart; the rest are newest first, for example 20240107 before
                    // 20240106.
                    if (allMap.size() > 0) {
                        dateList.clear();
                        List<String> list = new ArrayList<>(allMap.keySet());
                        list.remove(dayList.get(dayList.size() - 1));
                        Collections.sort(list);
                        Collections.reverse(list);
                        dateList.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                    if (dateList.size() == 0) {
                        historyLayout.setVisibility(View.INVISIBLE);
                    } else {
                        historyLayout.setVisibility(View.VISIBLE);
                    }
                    // Today is the last entry of dayList. This value is null when no reading
                    // rounds into today.
                    Itc306TrendActivity.this.data = (HashMap<String, Object>) allMap.get(dayList.get(dayList.size() - 1));
                    initChart(Itc306TrendActivity.this.data);
                } else {
                    noHistoryText.setVisibility(View.VISIBLE);
                }
            }
            return false;
        }
    });

    private void initChart(Map<String, Object> data) {
        // The sorted copy replaces the parameter, and the null check is done on that copy.
        data = Utils.sortTempMapByKey(data);
        if (data == null) {
            noHistoryText.setVisibility(View.VISIBLE);
            return;
        }
        noHistoryText.setVisibility(View.GONE);
        List<Object> temps = new ArrayList<>(data.values());
        List<String> times = new ArrayList<>(data.keySet());
        List<Double> list = new ArrayList<>();
        for (int i = 0; i < times.size(); i++) {
            // Keeps the last four characters of the key as hours and minutes: a key ending in 1015
            // becomes "10:15".
            String timeStr = times.get(i).substring(times.get(i).length() - 4, times.get(i).length() - 2) + ":" + times.get(i).substring(times.get(i).length() - 2, times.get(i).length());
            // Values are read back through their string form, so Double and other boxed numbers
            // both parse.
            value.put(timeStr, Double.valueOf(data.get(times.get(i)) + ""));
        }
        for (int i = 0; i < temps.size(); i++) {
            list.add(Double.valueOf(temps.get(i) + ""));
        }

        // 96 axis labels, one per quarter hour, from "00:00" to "23:45".
        for (int i = 0; i < 24 * 4; i++) {
            int min = i * 15;
            int minute = min % 60;
            int hour = min / 60;
            String minuteStr = minute < 10 ? "0" + minute : minute + "";
            String hourStr = hour < 10 ? "0" + hour : hour + "";
            xValue.add(hourStr + ":" + minuteStr);
        }

        // Pads the data range by 20 on each side and truncates toward zero, and the list has to be
        // non-empty for Collections.max and min. Example: readings from 18.5 to 31.2 give max 51,
        // min -1 (from -1.5) and d 13, so the ticks are -1, 12, 25, 38 and 51.
        int max = (int) ((double) Collections.max(list) + 20);
        int min = (int) ((double) Collections.min(list) - 20);
        int d = (max - min) / 4;
        for (int i = 0; i < 5; i++) {
            yValue.add(i * d + min);
        }
        chartView.setValue(xValue, yValue, value, unit);
        chartView.setVisibility(View.VISIBLE);
    }

    public void goBack(View view) {
        finish();
    }

    public void share(View view) {
        // Both storage permissions are requested together, but only the first is checked before
        // the dialog is shown.
        requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
    }

    private void requestPermission(String[] requestPermission) {
        // Before API 23 permissions are granted at install time, so the dialog opens straight
        // away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkSelfPermission = checkSelfPermission(requestPermission[0]);
            if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(requestPermission, 0);
            } else {
                showShareGraphDialog();
            }
        } else {
            showShareGraphDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0) {
            if (Build.VERSION.SDK_INT >= 23) {
                // Only the first result is checked; a denial closes nothing and shows nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showShareGraphDialog();
                }
            }
        }
    }

    private void showShareGraphDialog() {
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_bbq_graph_share, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // Shown as a full-width sheet at the bottom; each option dismisses the dialog before it
        // acts.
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
        // Written to the storage root under a fixed name, so each export overwrites the last;
        // onDestroy deletes it, as the target may read it after the chooser returns.
        sharePath = Environment.getExternalStorageDirectory().getPath() + File.separator + "temperature_history.csv";
        if (data == null) {
            return;
        }
        // Exports the same map the chart shows, sorted by time key, with the unit passed through.
        CsvUtil.writeCsvFile(Utils.sortTempMapByKey(data), unit, sharePath);
        if (sharePath != null) {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            File file = new File(sharePath);
            if (Build.VERSION.SDK_INT >= 24) {
                // From API 24 on, the file is exposed through a content URI, and this authority
                // has to match the FileProvider declared by the app.
                Uri uri = FileProvider.getUriForFile(getApplication(), "com.valbenia.smartpro.fileprovider", file);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            } else {
                Uri uri = Uri.fromFile(file);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            }
            shareIntent.setType("*/*");
            Intent chooserIntent = Intent.createChooser(shareIntent, "Share history file");
            // The chooser opens only when some app handles ACTION_SEND for this intent.
            if (shareIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(chooserIntent, 15);
            }
        }
    }

    private void shareImage() {
        // Captures the whole window, so the image includes the header and the list as well as the
        // chart.
        View view = getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();

        SimpleDateFormat curFormater = new SimpleDateFormat("yyyyMMddHHmmss");
        // A timestamp down to the second makes each screenshot a new file, unlike the fixed CSV
        // name.
        String fileName = curFormater.format(new Date(System.currentTimeMillis()));
        if (bitmap != null) {
            FileOutputStream fos = null;
            try {
                sharePath = Environment.getExternalStorageDirectory().getPath() + File.separator + "trend_" + fileName + ".png";
                File shareFile = new File(sharePath);
                fos = new FileOutputStream(shareFile);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                // If writing fails, clearing the path stops the share below.
                sharePath = null;
            }
        }

        if (sharePath != null) {
            Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
            File file = new File(sharePath);
            if (Build.VERSION.SDK_INT >= 24) {
                Uri uri = FileProvider.getUriForFile(getApplication(), "com.valbenia.smartpro.fileprovider", file);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            } else {
                Uri uri = Uri.fromFile(file);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            }
            shareIntent.setType("image/*");
            Intent chooserIntent = Intent.createChooser(shareIntent, "Share screen shot");
            if (shareIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(chooserIntent, 15);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both share choosers write to sharePath; the last written file is removed when the screen
        // goes away, as the target may read it after the chooser returns.
        try {
            // If nothing was shared, sharePath is null and the File constructor throws; the empty
            // catch absorbs that.
            File shareFile = new File(sharePath);
            if (shareFile.exists()) {
                shareFile.delete();
            }
        } catch (Exception exception) {
        }
    }
}
