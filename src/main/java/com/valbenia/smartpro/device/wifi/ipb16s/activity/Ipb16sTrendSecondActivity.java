/*
 * Shows temperature history as a line chart over a 24-hour axis and lets the user share it as a
 * CSV file or a screenshot. onCreate binds the views. initData then reads the mode, unit and data
 * extras from the launching Intent, picks the background and hands the map to initChart. initChart
 * builds the x labels, y ticks and point map and passes them to the chart view. The share button
 * checks storage permission, here or in onRequestPermissionsResult, before a dialog offers the CSV
 * or image path; each writes a file under the app's external files directory, stores its path in
 * sharePath and opens a send chooser, and onDestroy deletes that file.
 */
package com.valbenia.smartpro.device.wifi.ipb16s.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.CommonUtils;
import com.valbenia.smartpro.base.utils.CsvUtil;
import com.valbenia.smartpro.base.utils.RequestCode;
import com.valbenia.smartpro.device.wifi.c929.view.C929TrendView;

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

public class Ipb16sTrendSecondActivity extends BaseActivity {

    private LinearLayout backgroundLayout;                  // 根布局
    private C929TrendView chartView;                             // 折线图视图
    private TextView noHistoryText;                         // 无历史记录标签

    /**
     * Both are read from the Intent with a default of true: mode true selects the cold background
     * and false the hot one; unit true labels values ℉ and false ℃.
     */
    private boolean mode;
    private boolean unit;

    /**
     * Maps each time key to its temperature as sent by the caller; initData replaces it with the
     * Intent's map, which may be null, and shareExcel reuses it for the CSV.
     */
    private HashMap<String, Object> data = new HashMap<>();  // 温度历史
    /**
     * A TreeMap keyed by "HH:mm" strings, so points iterate in time-of-day order; time keys with
     * the same last four characters collapse into one entry, and the later one wins.
     */
    private Map<String, Double> value = new TreeMap<String, Double>();    // 折线图具体值
    /**
     * Filled by initChart, and these lists only grow, so the chart relies on initChart running
     * once per instance, as onCreate does.
     */
    private List<String> xValue = new ArrayList<>();        // x轴坐标
    private List<Integer> yValue = new ArrayList<>();       // y轴坐标

    /**
     * Path of the most recently written share file, or null; shareExcel and shareImage set it and
     * onDestroy reads it.
     */
    private String sharePath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ipb16s_trend_second);


        // Views must be bound first because initData sets the background and initChart writes to
        // the chart.
        initViews();                                           // 初始化视图
        initData();                                            // 初始化数据


    }

    /**
     * 初始化视图
     */
    private void initViews() {
        backgroundLayout = findViewById(R.id.ll_trend_background);
        chartView = findViewById(R.id.chartview);
        // Stays hidden until initChart has passed it data, so nothing is drawn when the Intent
        // carries no data or the sorted map is null.
        chartView.setVisibility(View.GONE);
        noHistoryText = findViewById(R.id.tv_no_history);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mode = this.getIntent().getBooleanExtra("mode", true);
        unit = getIntent().getBooleanExtra("unit",true);
        // If the extra is missing, data is null, the chart is skipped and the no-history label
        // keeps its layout default.
        data = (HashMap<String, Object>) getIntent().getSerializableExtra("data");
        if (mode) {
            backgroundLayout.setBackground(getResources().getDrawable(R.drawable.bg_c929_shape_cold));
        } else {
            backgroundLayout.setBackground(getResources().getDrawable(R.drawable.bg_c929_shape_hot));
        }

        if (data != null) {
            initChart(data);
        }
    }

    /**
     * 初始化折线图
     */
    private void initChart(Map<String, Object> data) {
        // A null result from the sort shows the no-history label and leaves the chart hidden.
        Map<String, Object> tempMap = CommonUtils.sortTempMapByKey(data);
        if (tempMap == null) {
            noHistoryText.setVisibility(View.VISIBLE);
            return;
        } else {
            noHistoryText.setVisibility(View.GONE);
        }

        // tempDou and times come from the same map, so index i in each refers to the same entry.
        List<Object> tempDou = new ArrayList<>(tempMap.values());

        List<String> times = new ArrayList<>(tempMap.keySet());
        List<Double> doubleTemps = new ArrayList<>();

        for (int i = 0; i < times.size(); i++) {
            // The x key is the last four characters of the time key split into hours and minutes,
            // e.g. a key ending in "1530" becomes "15:30"; each value is parsed through its string
            // form, so a non-numeric value throws NumberFormatException.
            value.put(times.get(i).substring(times.get(i).length() - 4, times.get(i).length() - 2) + ":" + times.get(i).substring(times.get(i).length() - 2), Double.valueOf(tempMap.get(times.get(i)) + ""));
        }
        for (int i = 0; i < tempDou.size(); i++) {
            doubleTemps.add(Double.valueOf(tempDou.get(i) + ""));
        }

        /** 横坐标
         */
        for (int i = 0; i < 96; i++) {
            int n = i * 15;
            int minute = n % 60;
            int hour = n / 60;

            String mi = null, ho = null;
            // Zero-padding keeps every label in the same HH:mm form as the keys in value.
            if (minute < 10) {
                mi = "0" + minute;
            } else {
                mi = minute + "";
            }
            if (hour < 10) {
                ho = "0" + hour;
            } else {
                ho = hour + "";
            }
            xValue.add(ho + ":" + mi);
        }

        /** 纵坐标
         */
        int max = ((int) (Collections.max(doubleTemps).doubleValue() + 20));// 最大值
        int min = ((int) (Collections.min(doubleTemps).doubleValue() - 20));// 最小值

        // Integer division means the top tick can fall short of max: 110 and 50 give a step of 15
        // and ticks 50, 65, 80, 95, 110, while 111 and 50 also give a step of 15 and top out at
        // 110.
        int yN = ((max - min) / 4);

        for (int i = 0; i < 5; i++) {
            yValue.add(min + yN * i);
        }

        if (unit){
            chartView.setValue(xValue, yValue,value,"℉");
        }else {
            chartView.setValue(xValue, yValue,value,"℃");
        }

        chartView.setVisibility(View.VISIBLE);
    }

    public void goBack(View view) {
        finish();
    }

    public void share(View view) {
        String[] needPermission = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
        };
        // Request code RQEUEST_STORAGE_PERMISSION must match the check in
        // onRequestPermissionsResult.
        requestPermission(needPermission);
    }

    /**
     * Only the first permission's state decides whether to ask; below API 23 permissions are
     * granted at install time, so the dialog opens directly.
     */
    private void requestPermission(String[] needPermission) {
        // 6.0才用动态权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (checkSelfPermission(needPermission[0]) != PackageManager.PERMISSION_GRANTED) {
                // The dialog then opens from onRequestPermissionsResult once the user answers.
                requestPermissions(needPermission, RequestCode.RQEUEST_STORAGE_PERMISSION);
            } else {
                // 执行分享图表操作
                showShareGraphDialog();
            }
        } else {
            // 执行分享图表操作
            showShareGraphDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == RequestCode.RQEUEST_STORAGE_PERMISSION) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Only the first result is checked; a denial or an empty result from an
                // interrupted request does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 执行分享图表操作
                    showShareGraphDialog();
                }
            }
        }
    }

    /**
     * 温度图表分享Dialog
     */
    private void showShareGraphDialog() {

        // A full-width sheet anchored to the bottom, with three rows; each row dismisses the
        // dialog before it acts.
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);

        View dialogView = View.inflate(this, R.layout.dialog_bbq_graph_share, null);
        dialog.setContentView(dialogView);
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
     * 分享Excel图表
     */
    private void shareExcel() {
        // The file name is fixed, so each export overwrites the last one, and onDestroy
        // deletes it.
        sharePath = getExternalFilesDir("csvFiles").getPath() + File.separator + "temperature_history.csv";
        // sharePath is assigned before this check, so a null data map leaves the path set with no
        // file written.
        if (data == null)
            return ;
        if (unit) {
            // data is a HashMap with no order, so it is sorted again here; the unit symbol is
            // written into the CSV.
            CsvUtil.writeCsvFile(CommonUtils.sortTempMapByKey(data), "℉",sharePath);
        }else {
            CsvUtil.writeCsvFile(CommonUtils.sortTempMapByKey(data), "℃",sharePath);
        }
        if (sharePath != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            File file = new File(sharePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this.getApplication(), "com.valbenia.smartpro.fileprovider", file));
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            shareIntent.setType("*/*");
            Intent chooser = Intent.createChooser(shareIntent, "Share history file");
            // The chooser starts only when some app can handle an ACTION_SEND of this type;
            // otherwise the share does nothing.
            if (shareIntent.resolveActivity(getPackageManager()) != null) {
                // The file at sharePath is deleted when the screen is destroyed.
                startActivityForResult(chooser, RequestCode.SHARE_GRAPH);
            }
        }
    }

    /**
     * 分享图片
     */
    private void shareImage() {
        // Captures the whole window through the decor view's drawing cache, which is turned off
        // again at the end.
        View view = getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);      // 设置可缓存
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        String formatStr = "yyyyMMddHHmmss";
        SimpleDateFormat sdf = new SimpleDateFormat(formatStr);
        // The timestamped name gives each screenshot its own file, unlike the fixed CSV name.
        String time = sdf.format(new Date(System.currentTimeMillis()));
        // Cleared first so that a failed capture or write never shares a stale path from an
        // earlier share.
        sharePath = null;
        if (bitmap != null) {
            try {
                sharePath = getExternalFilesDir("images").getPath() + File.separator + "trend_" + time + ".png";
                File file = new File(sharePath);
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    // PNG is lossless, so the quality argument has no effect; a false return marks
                    // the write as failed.
                    if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                        sharePath = null;
                    }
                    fos.flush();
                } finally {
                    // The stream is closed even when compress or flush throws, and the outer catch
                    // then clears sharePath.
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
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this.getApplication(), "com.valbenia.smartpro.fileprovider", file));
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            shareIntent.setType("image/*");
            Intent chooser = Intent.createChooser(shareIntent, "Share screen shot");
            if (shareIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(chooser, RequestCode.SHARE_GRAPH);
            }
        }
        // Runs whether or not a file was shared and releases the cached bitmap.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs when the screen closes and removes the last temporary share file.
        try {
            // When nothing was shared, sharePath is null, so new File(null) throws
            // NullPointerException and the empty catch ignores it.
            File file = new File(sharePath);
            if (file.exists())
                file.delete();
        } catch (Exception e) {
        }
    }

}
