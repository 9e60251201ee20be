/*
 * Shows a temperature trend chart for a device data point and lets the user share it as a CSV file
 * or as a screenshot. If the launching Intent carries a "data" map, that one day is charted and
 * the day list is hidden. Otherwise the last seven days are fetched on a worker thread, and the
 * handler groups the readings into per-day maps of 15-minute slots. It charts today and lists the
 * earlier days newest first; tapping a day relaunches this activity with that day's map. Sharing
 * checks storage permission, then opens a bottom dialog, writes a file, and records its path in
 * sharePath, which onDestroy deletes.
 */
package com.valbenia.smartpro.wifi.itc308.activity;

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
import com.valbenia.smartpro.wifi.itc308.adapter.Itc308HistoryAdapter;
import com.valbenia.smartpro.wifi.itc308.view.Itc308TrendView;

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

public class Itc308TrendActivity extends BaseActivity {

    /**
     * Message code that the worker thread in requestHistory sends to handler once the HTTP call
     * returns.
     */
    private static final int GET_HISTORY_SUCCESS = 1;
    private String productId,devId,dpId,mode,unit;
    private LinearLayout backgroundLayout,historyLayout;
    private Itc308TrendView chartView;
    private TextView noHistoryText;
    private ListView listView;
    private Itc308HistoryAdapter adapter;
    /**
     * Days offered in the list, as yyyyMMdd, newest first. The same object is handed to the
     * adapter, so it is cleared and refilled in place before notifyDataSetChanged.
     */
    private List<String> dateList = new ArrayList<>();
    /**
     * Maps a yyyyMMdd day to its readings, keyed by yyyyMMddHHmm rounded to a quarter hour, with
     * Double values. Days with no readings have no entry.
     */
    private Map<String,Map<String,Object>> allMap = new HashMap<>();
    /**
     * The day map that is charted, and also the source that shareExcel writes to CSV.
     */
    private HashMap<String,Object> data = new HashMap<>();
    /**
     * Chart points keyed "HH:mm". The TreeMap's string order equals time order because hours and
     * minutes are zero-padded.
     */
    private Map<String,Double> value = new TreeMap<>();
    private List<String> xValue = new ArrayList<>();
    private List<Integer> yValue = new ArrayList<>();
    /**
     * The seven days being requested, oldest first, so the last entry is today.
     */
    private List<String> dayList = new ArrayList<>();
    private String sharePath = null;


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
        chartView.setVisibility(View.INVISIBLE);
        noHistoryText = findViewById(R.id.tv_no_history);
        historyLayout = (LinearLayout) findViewById(R.id.ll_temp_history);
        listView = findViewById(R.id.history_date_list);
        adapter = new Itc308HistoryAdapter(this,dateList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every value in allMap is a HashMap built in handleMessage, so this cast holds.
                // The map travels as a Serializable extra, and the new instance takes the
                // single-day branch in initData.
                HashMap<String, Object> data = (HashMap<String, Object>) allMap.get(dateList.get(position));
                Intent intent = new Intent(Itc308TrendActivity.this, Itc308TrendActivity.class);
                intent.putExtra("productId", productId);
                intent.putExtra("data", data);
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
        // Null when the caller sent no "data" extra, which selects the seven-day fetch below.
        data = (HashMap<String, Object>) getIntent().getSerializableExtra("data");

        // The caller must supply "mode"; without it mode is null and equals throws. Any value
        // other than "cold" or "hot" leaves the background unchanged.
        if (mode.equals("cold")){
            backgroundLayout.setBackground(getResources().getDrawable(R.drawable.bg_c929_shape_cold));
        }else if (mode.equals("hot")){
            backgroundLayout.setBackground(getResources().getDrawable(R.drawable.bg_c929_shape_hot));
        }

        if (data != null){
            historyLayout.setVisibility(View.GONE);
            initChart(data);
        }else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            dayList.clear();
            for (int i = 0; i < 7; i ++){
                // The int products stay below Integer.MAX_VALUE (at most 518,400,000 ms) before
                // being added to the long time. With i=0 this gives six days ago and with i=6 it
                // gives now, so the list runs oldest to today.
                dayList.add(sdf.format(new Date(System.currentTimeMillis() - 6*24*60*60*1000 + i*24*60*60*1000)));
            }
            // The range runs from 00:00:00 of the first day to 23:59:00 of today, both as
            // yyyyMMddHHmmss strings.
            requestHistory(StringUtils.dateToStamp(dayList.get(0)+"000000"),StringUtils.dateToStamp(dayList.get(dayList.size()-1)+"235900"));
        }
    }

    /**
     * The network call runs off the main thread. The result is passed to handler, which was
     * created on the main thread during construction, so the views are touched only there.
     */
    private void requestHistory(final long dateBegin, final long dateEnd) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject parentObj = new JSONObject();
                parentObj.put("product_id",productId);
                parentObj.put("dev_id",devId);
                parentObj.put("dp_id",dpId);
                parentObj.put("dateline_begin",dateBegin);
                parentObj.put("dateline_end",dateEnd);
                // Asks for one point per 900 seconds, matching the quarter-hour slots used when
                // grouping.
                parentObj.put("time_interval",15*60);
                // httpRequest returns "" on any failure, so the null checks on object and list
                // below cover a failed call as well as a response without "list".
                String result = httpRequest(WifiActivity.getApiUrl() + "dp_history_list",parentObj);
                Message msg = new Message();
                msg.what = GET_HISTORY_SUCCESS;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }).start();
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == GET_HISTORY_SUCCESS){
                JSONObject object = JSONObject.parseObject((String) msg.obj);
                JSONArray list = null;
                if (object != null) {
                    list = object.getJSONArray("list");
                }

                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
                Map<String,Double> valueMap =new HashMap<>();
                if (list != null){
                    for (int i = 0; i < list.size(); i++) {
                        JSONObject jsonObject = list.getJSONObject(i);
                        // dateline is read as epoch milliseconds and cut to minute precision, so a
                        // later reading in the same minute replaces an earlier one.
                        String dateStr = sdf.format(new Date(jsonObject.getLongValue("dateline")));
                        // Raw values are in tenths, for example 235 becomes 23.5.
                        valueMap.put(dateStr,jsonObject.getIntValue("dp_value")/10.0d);
                    }
                }

                if (valueMap.size() != 0){
                    List<String> dateStrList = new ArrayList<>(valueMap.keySet());

                    // For each of the seven days, every reading is rounded and kept only if its
                    // rounded time falls on that day.
                    for (int i = 0; i < dayList.size(); i ++){
                        Map<String, Object> map = new HashMap<>();
                        for (int j = 0; j < dateStrList.size(); j ++){
                            // Appending "00" seconds gives a 14-digit string. A result of 0 is
                            // treated as unparsable and the reading is skipped.
                            long stamp = StringUtils.dateToStamp(dateStrList.get(j)+"00");
                            if (stamp != 0L) {
                                // The last two characters of yyyyMMddHHmm are the minute.
                                int value = Integer.valueOf(dateStrList.get(j).substring(dateStrList.get(j).length() - 2));
                                int remainder = value % 15;
                                String dateStr;
                                // Rounds to the nearest quarter hour: minute 08 has remainder 8 >
                                // 7.5, so 7 minutes are added to reach :15, while minute 07 drops
                                // to :00. Minute 53 rounds up to the next hour, and at 23:53 the
                                // reading moves into the following day.
                                if (remainder > 15 / 2.0d) {
                                    long stampNew = stamp + (15 - remainder) * 60 * 1000;
                                    dateStr = sdf.format(stampNew);
                                } else {
                                    long stampNew = stamp - remainder * 60 * 1000;
                                    dateStr = sdf.format(stampNew);
                                }
                                if (dateStr.startsWith(dayList.get(i))) {
                                    // When two readings round to the same slot, the one met later
                                    // in the key list's iteration order wins.
                                    map.put(dateStr, valueMap.get(dateStrList.get(j)));
                                }
                            }
                        }
                        if (map.size() > 0) { allMap.put(dayList.get(i), map); }
                    }

                    if (allMap.size() > 0){
                        dateList.clear();
                        List<String> dateStrList1 = new ArrayList<>(allMap.keySet());
                        // Today is left out of the list because it is charted directly below.
                        dateStrList1.remove(dayList.get(dayList.size()-1));
                        // yyyyMMdd strings sort chronologically, so sorting then reversing puts
                        // the newest day first.
                        Collections.sort(dateStrList1);
                        Collections.reverse(dateStrList1);
                        dateList.addAll(dateStrList1);

                        adapter.notifyDataSetChanged();
                    }

                    if (dateList.size() == 0){
                        // INVISIBLE, not GONE, keeps the list's space in the layout.
                        historyLayout.setVisibility(View.INVISIBLE);
                    }else {
                        historyLayout.setVisibility(View.VISIBLE);
                    }

                    // Today's map, which is missing from allMap if no reading rounded onto today.
                    data = (HashMap<String, Object>) allMap.get(dayList.get(dayList.size() - 1));
                    initChart(data);
                }else {
                    noHistoryText.setVisibility(View.VISIBLE);
                }
            }
            // Returning false lets Handler fall through to its own handleMessage, which does
            // nothing here.
            return false;
        }
    });

    /**
     * Sends the JSON body with PUT and an 8-second connect timeout. Any exception leaves the
     * result as "", which callers must treat as no data.
     */
    public String httpRequest(String reqUrl, JSONObject parent) {
        String result = "";
        try {
            HttpRequest request = HttpRequest.put(reqUrl)
                    .accept("application/json")
                    .contentType("application/json")
                    .header("API-KEY", "YOUR_API_KEY")
                    .header("API-SECRET-KEY", "YOUR_API_SECRET_KEY")
                    .connectTimeout(8000);
            request.send(parent.toString());
            // 取得返回的结果
            result = request.body();
        } catch (Exception e) {
            // Ignore it
        }
        return result;
    }

    private void initChart(Map<String,Object> map) {
        // A null result means there is nothing to plot, so only the no-history text is shown.
        Map<String, Object> sortMap = Utils.sortTempMapByKey(map);
        if (sortMap == null){
            noHistoryText.setVisibility(View.VISIBLE);
            return;
        }
        noHistoryText.setVisibility(View.GONE);
        List<Object> resultValue = new ArrayList<>(sortMap.values());
        List<String> resultTime = new ArrayList<>(sortMap.keySet());
        List<Double> temperatureList = new ArrayList<>();
        for (int i = 0; i < resultTime.size(); i ++){
            // The last four characters of each yyyyMMddHHmm key become the label, so a key ending
            // in 1415 maps to "14:15". Values go through their string form to become Double.
            value.put(resultTime.get(i).substring(resultTime.get(i).length() - 4,resultTime.get(i).length() - 2)+":"+resultTime.get(i).substring(resultTime.get(i).length() - 2,resultTime.get(i).length()),Double.valueOf(sortMap.get(resultTime.get(i))+""));
        }
        for (int i = 0; i < resultValue.size(); i ++){
            temperatureList.add(Double.valueOf(resultValue.get(i)+""));
        }

        // Builds 96 x labels from 00:00 to 23:45. For example, i=5 gives minute 75 % 60 = 15 and
        // hour 1, so "01:15". xValue is appended to without clearing, so each instance calls this
        // once, as both call sites do.
        for (int i = 0; i < 24 * 4; i ++){
            int minute = i * 15 % 60;
            int hour = i * 15 / 60;
            String minuteStr = minute < 10 ? "0"+minute : ""+minute;
            String hourStr = hour < 10 ? "0" +hour : ""+hour;
            xValue.add(hourStr+":"+minuteStr);
        }

        // Pads the range by 20 units on each side and truncates to int. For a max of 30.5 and a
        // min of 18.2 this gives 50 and -1 (since -1.8 truncates toward zero).
        int maxTemp = (int) (Collections.max(temperatureList) + 2*10) ;
        int minTemp = (int) (Collections.min(temperatureList) - 2*10);
        int disTemp  = maxTemp - minTemp;

        for (int i = 0; i < 5; i ++){
            // Five ticks at steps of disTemp/4 in integer division: with 51 the step is 12, giving
            // -1, 11, 23, 35, 47. The top tick can therefore sit below maxTemp.
            yValue.add(minTemp + i * (disTemp/4));
        }

        chartView.setValue(xValue,yValue,value,unit);
        chartView.setVisibility(View.VISIBLE);
    }

    public void goBack(View view) {
        finish();
    }

    public void share(View view) {
        // Only the first permission, write access, is checked; granting it leads to the share
        // dialog.
        requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
    }

    /**
     * 申请存储权限，已授权时直接显示分享对话框
     */
    private void requestPermission(String[] permissions) {
        // Below API 23, permissions are granted at install, so the dialog opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permissions[0]) != PackageManager.PERMISSION_GRANTED){
                //动态申请某权限
                requestPermissions(permissions, 0);
            }else {
                showShareGraphDialog();
            }
        }
        else {
            showShareGraphDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 0 matches the requestPermissions call above, and only the first result
        // decides. A denial does nothing.
        if(requestCode == 0){
            if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)&&(grantResults.length > 0)){
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    showShareGraphDialog();
                }
            }
        }
    }

    /**
     * Bottom-anchored, full-width dialog; the CSV and image options each dismiss it before
     * starting their share.
     */
    private void showShareGraphDialog() {
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_bbq_graph_share,  null);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.BottomDialogStyle);
        dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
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
        // A fixed name, so each CSV share overwrites the last. sharePath is set before the data
        // check, so onDestroy deletes this path even when nothing was written.
        sharePath = Environment.getExternalStorageDirectory().getPath() + File.separator + "temperature_history" + ".csv";
        if (data == null) {
            return;
        }
        // Rows are written in sorted key order from the charted day's map.
        Map<String, Object> tempMap = Utils.sortTempMapByKey(data);
        CsvUtil.writeCsvFile(tempMap, unit, sharePath);
        if (sharePath != null) {
            Intent share_intent = new Intent();
            share_intent.setAction(Intent.ACTION_SEND);
            File file = new File(sharePath);
            if(Build.VERSION.SDK_INT >= 24 ){
                // From API 24, file URIs cannot be handed to other apps, so a content URI is
                // built. The authority must equal the one the FileProvider is registered under.
                share_intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplication(),  "com.valbenia.smartpro.fileprovider", file));
            } else {
                share_intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            share_intent.setType("*/*");
            Intent chooser = Intent.createChooser(share_intent, "Share history file");
            // onDestroy deletes the shared file, as the target may read it after the chooser
            // returns.
            if (share_intent.resolveActivity(getPackageManager()) != null) {
                // Launches only if some app accepts ACTION_SEND for this type, so no chooser
                // appears when none does.
                startActivityForResult(chooser, 15);
            }
        }
    }

    private void shareImage() {
        // Captures the whole window, chart included, through the view drawing cache.
        View view = getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        // The second-resolution timestamp gives each screenshot its own file name.
        String timestamp = sdf.format(new Date(System.currentTimeMillis()));
        if (bitmap != null) {
            try {
                // 获取内置SD卡路径
                sharePath = Environment.getExternalStorageDirectory().getPath()+ File.separator +"trend_" + timestamp + ".png";
                // 生成图片文件
                File file = new File(sharePath);
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
            } catch (Exception e) {
                // A failed write clears the path, so the share step below is skipped.
                sharePath = null;
            }
        }

        if (sharePath != null) {
            Intent share_intent = new Intent();
            share_intent.setAction(Intent.ACTION_SEND);
            File file = new File(sharePath);
            if(Build.VERSION.SDK_INT >= 24 ){
                share_intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplication(),  "com.valbenia.smartpro.fileprovider", file));
            } else {
                share_intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }

            share_intent.setType("image/*");
            Intent chooser = Intent.createChooser(share_intent, "Share screen shot");
            if (share_intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(chooser, 15);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // sharePath is used by both shareExcel and shareImage. The last shared file is deleted when
        // the screen goes away, not when the chooser closes, so a target app may read it later.
        try {
            // When nothing was shared, sharePath is null, so new File throws NullPointerException
            // and the empty catch absorbs it. Only the last path is removed; earlier screenshots
            // stay on storage.
            File file=new File(sharePath);
            if (file.exists()){
                file.delete();
            }
        } catch (Exception e) {

        }
    }
}
