/*
 * Shows one day's temperature readings as a chart and lets the user share them as a CSV file or as
 * a screenshot. onCreate reads the "mode", "unit" and "data" extras, tints the background by mode
 * and builds the chart from data whose keys end in four digits read as HHmm. The share button
 * checks storage permission first. Once it is granted, either already or through
 * onRequestPermissionsResult, a bottom dialog offers the CSV file or the screenshot. Each is
 * written under the app's external files directory and handed to a chooser. sharePath holds the
 * last written file, which onDestroy deletes.
 */
package com.valbenia.smartpro.device.wifi.itc306t.activity;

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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.utils.CommonUtils;
import com.valbenia.smartpro.base.utils.CsvUtil;
import com.valbenia.smartpro.base.utils.RequestCode;
import com.valbenia.smartpro.device.wifi.itc306a.view.Itc306TrendView;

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

public class Itc306tTrendSecondActivity extends BaseActivity {

    private LinearLayout backgroundLayout;
    private Itc306TrendView chartView;
    private TextView noHistoryText;
    private Map<String, Map<String, Object>> allMap = new HashMap<>();
    private String mode;
    private HashMap<String, Object> data = new HashMap<>();    // 选中的日期的数据,key为具体时间
    private String unit;
    /**
     * Chart points keyed "HH:mm", taken from the last four characters of each raw key; the TreeMap
     * keeps them in time order, and two raw keys with the same last four digits collapse to one
     * point, the later put winning.
     */
    private Map<String, Double> value = new TreeMap<>();
    /**
     * Filled by initChart with 96 fixed labels, one per quarter hour from 00:00 to 23:45,
     * independent of which times have data.
     */
    private List<String> xValue = new ArrayList<>();
    /**
     * Five Y-axis tick values spaced evenly from 20 below the lowest reading upward.
     */
    private List<Integer> yValue = new ArrayList<>();

    /**
     * Set by shareExcel and shareImage; shareImage clears it when capture or writing fails, so
     * only a successfully written file is shared.
     */
    private String sharePath = null;    // 分享的文件的路径

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_itc306t_trend_second);

        initViews();
        initData();
    }

    private void initViews() {
        backgroundLayout = findViewById(R.id.ll_trend_background);
        chartView = findViewById(R.id.chartview);
        chartView.setVisibility(View.GONE);
        noHistoryText = findViewById(R.id.tv_no_history);
    }

    private void initData() {
        mode = getIntent().getStringExtra("mode");
        unit = getIntent().getStringExtra("unit");
        // When the extra is absent data becomes null and initChart is skipped, so the chart stays
        // hidden as set in initViews.
        data = (HashMap<String, Object>) getIntent().getSerializableExtra("data");

        // Any mode other than "cold" or "hot" keeps the layout's own background.
        if (mode.equals("cold")) {
            backgroundLayout.setBackground(getResources().getDrawable(R.drawable.bg_c929_shape_cold));
        } else if (mode.equals("hot")) {
            backgroundLayout.setBackground(getResources().getDrawable(R.drawable.bg_c929_shape_hot));
        }

        if (data != null) {
            initChart(data);
        }
    }

    private void initChart(Map<String, Object> map) {
        // A null result is treated as no history: the placeholder text is shown and the chart
        // stays hidden.
        Map<String, Object> listTemp = CommonUtils.sortTempMapByKey(map);

        if (listTemp == null) {      // 没有历史数据
            noHistoryText.setVisibility(View.VISIBLE);
            return;
        } else {
            noHistoryText.setVisibility(View.GONE);
        }

        List<Object> dValue = new ArrayList<>(listTemp.values());
        List<String> dKey = new ArrayList<>(listTemp.keySet());
        List<Double> dValues = new ArrayList<>();

        for (int k = 0; k < dKey.size(); k++) {
            // Each value is turned into text and parsed as a double, so it must print as a number;
            // a key ending in "1430" gives the label "14:30".
            value.put(dKey.get(k).substring(dKey.get(k).length() - 4, dKey.get(k).length() - 2) + ":" + dKey.get(k).substring(dKey.get(k).length() - 2, dKey.get(k).length()), Double.valueOf("" + listTemp.get(dKey.get(k))));
        }

        // dValues is used only to find the lowest and highest readings for the Y axis.
        for (int a = 0; a < dValue.size(); a++) {
            dValues.add(Double.valueOf("" + dValue.get(a)));
        }
        // 96 = 24 hours × 4 quarters; for i = 57, m = 855, giving hour 14 and minute 15, so the
        // label is "14:15".
        for (int i = 0; i < 96; i++) {
            int m = i * 15;
            int mini = m % 60;
            int hourc = m / 60;
            String minis;
            String hours;
            if (mini < 10) {
                minis = "0" + mini;
            } else {
                minis = mini + "";
            }
            if (hourc < 10) {
                hours = "0" + hourc;
            } else {
                hours = hourc + "";
            }
            xValue.add(hours + ":" + minis);
        }

        // Pads 20 above and below and truncates to int; readings from 60.5 to 80 give max 100,
        // miniValue 40, gap 15 and ticks 40, 55, 70, 85, 100. Because the gap uses integer
        // division, the top tick can fall just short of max.
        int max = (int) (Collections.max(dValues) + 20);
        int miniValue = (int) (Collections.min(dValues) - 20);
        int yGapValue = (max - miniValue) / 4;
        for (int n = 0; n < 5; n++) {        // Y轴最多显示的主格个数
            yValue.add(miniValue + n * yGapValue);
        }

        // The chart is made visible only here, after all three axis lists and the points are set.
        chartView.setValue(xValue, yValue, value, unit);
        chartView.setVisibility(View.VISIBLE);
    }

    public void goBack(View view) {
        finish();
    }

    public void share(View view) {
        requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
    }

    private void requestPermission(String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the first permission is checked. Request code RQEUEST_STORAGE_PERMISSION must
            // match the one tested in onRequestPermissionsResult.
            int check = checkSelfPermission(permissions[0]);// 检测是否已有权限
            if (check != PackageManager.PERMISSION_GRANTED) {
                Itc306tTrendSecondActivity.this.requestPermissions(permissions, RequestCode.RQEUEST_STORAGE_PERMISSION);
            } else {
                showShareGraphDialog();
            }
        } else {
            showShareGraphDialog();
        }
    }

    /**
     * Only the first result is checked, and a denial does nothing, so the dialog is shown only
     * after a grant.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RequestCode.RQEUEST_STORAGE_PERMISSION) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showShareGraphDialog();
            }
        }
    }

    private void showShareGraphDialog() {
        // Bottom-anchored, full-width dialog; every option dismisses it before acting.
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);
        dialog.setContentView(View.inflate(this, R.layout.dialog_bbq_graph_share, null));
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        // excel文件
        dialog.findViewById(R.id.share_graph_file_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                shareExcel();
            }
        });
        // 截屏
        dialog.findViewById(R.id.share_graph_image_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                shareImage();
            }
        });
        // 取消
        dialog.findViewById(R.id.share_graph_cancel_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    private void shareExcel() {
        // The path is set before the null check and the name is fixed, so each CSV share
        // overwrites the previous file.
        sharePath = getExternalFilesDir("csvFiles").getPath() + File.separator + "temperature_history" + ".csv";
        if (data == null) {
            return;
        }
        // Rows are written in the same sorted order the chart uses.
        Map<String, Object> listTemp = CommonUtils.sortTempMapByKey(data);
        CsvUtil.writeCsvFile(listTemp, unit, sharePath);
        if (sharePath != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            Uri uri;
            File image = new File(sharePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {      // 7.0及以上使用此方法
                uri = FileProvider.getUriForFile(getApplication(), "com.valbenia.smartpro.fileprovider", image);
            } else {
                uri = Uri.fromFile(image);
            }
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("*/*");
            Intent chooser = Intent.createChooser(shareIntent, "Share history file");
            if (shareIntent.resolveActivity(getPackageManager()) != null) {
                // onDestroy deletes the file at sharePath, as the target may read it after the
                // chooser returns.
                startActivityForResult(chooser, RequestCode.SHARE_GRAPH);
            }
        }
    }

    /**
     * Captures the whole window, not only the chart, from the decor view's drawing cache.
     */
    private void shareImage() {
        View dView = getWindow().getDecorView();
        dView.setDrawingCacheEnabled(true);
        dView.buildDrawingCache();
        Bitmap bmp = dView.getDrawingCache();
        // The timestamp gives each screenshot its own file, but sharePath keeps only the newest,
        // so onDestroy deletes only that one.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String date = format.format(new Date(System.currentTimeMillis()));
        // Cleared first so a failed capture cannot resend an older file still held in sharePath.
        sharePath = null;
        if (bmp != null) {
            try {
                File file;
                sharePath = getExternalFilesDir("images").getPath() + File.separator + "trend_" + date + ".png";
                file = new File(sharePath);
                FileOutputStream fos = new FileOutputStream(file);
                // The stream is closed even if compress throws; a false result or any exception
                // clears sharePath, so nothing is shared.
                try {
                    if (!bmp.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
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
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            Uri uri;
            File image = new File(sharePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {      // 7.0及以上使用此方法
                uri = FileProvider.getUriForFile(getApplication(), "com.valbenia.smartpro.fileprovider", image);
            } else {
                uri = Uri.fromFile(image);
            }
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("image/*");
            Intent chooser = Intent.createChooser(shareIntent, "Share screen shot");
            if (shareIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(chooser, RequestCode.SHARE_GRAPH);
            }
        }
        // The cache is released after the share is started, whether or not a file was written.
        dView.destroyDrawingCache();
        dView.setDrawingCacheEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            File myFile = new File(sharePath);
            if (myFile.exists()) {
                myFile.delete();
            }
        } catch (Exception e) {
        }
    }
}
