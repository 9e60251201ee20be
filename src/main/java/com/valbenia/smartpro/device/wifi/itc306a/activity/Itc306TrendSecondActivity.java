/*
 * Shows one set of temperature readings as a chart and lets the user export them as a CSV file or
 * a PNG screenshot. onCreate sets up the views, then reads the intent extras "mode", "unit" and
 * "data"; initChart sorts the readings, labels each one by the last four characters of its key,
 * and builds fixed x and y axes for the chart view. Sharing first checks storage permission on API
 * 23 and later, then opens a bottom dialog that leads to shareExcel or shareImage. Both write a
 * file, keep its path in sharePath and open a chooser, using a FileProvider content Uri on API 24
 * and later. onDestroy deletes whatever file sharePath names last.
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

public class Itc306TrendSecondActivity extends BaseActivity {
    private LinearLayout backgroundLayout;
    private Itc306TrendView chartView;
    private TextView noHistoryText;
    private String mode;
    private String unit;
    private Map<String, Map<String, Object>> allMap = new HashMap<>();
    /**
     * Raw readings from the "data" extra. initData replaces this map, so it is null when the extra
     * is absent, and CSV sharing then stops before writing.
     */
    private HashMap<String, Object> data = new HashMap<>();
    /**
     * A TreeMap keeps entries ordered by their "HH:mm" label; two keys ending in the same four
     * characters collapse to one entry, and the later one wins.
     */
    private Map<String, Double> value = new TreeMap<>();
    /**
     * Filled by initChart with 96 quarter-hour labels, "00:00" to "23:45".
     */
    private List<String> xValue = new ArrayList<>();
    /**
     * Five evenly spaced y-axis ticks, derived from the reading range.
     */
    private List<Integer> yValue = new ArrayList<>();
    /**
     * Path of the last file written for sharing. It stays null until a share runs, is cleared when
     * a screenshot fails, and is read by onDestroy to delete the file.
     */
    private String sharePath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_itc306_trend_second);
        initViews();
        initData();
    }

    private void initViews() {
        backgroundLayout = (LinearLayout) findViewById(R.id.ll_trend_background);
        chartView = (Itc306TrendView) findViewById(R.id.chartview);
        // The chart stays hidden until initChart has readings, so a missing "data" extra never
        // shows an empty chart.
        chartView.setVisibility(View.GONE);
        noHistoryText = (TextView) findViewById(R.id.tv_no_history);
    }

    private void initData() {
        mode = getIntent().getStringExtra("mode");
        unit = getIntent().getStringExtra("unit");
        data = (HashMap<String, Object>) getIntent().getSerializableExtra("data");

        // "cold" and "hot" pick a background drawable; any other mode keeps the layout's own
        // background.
        if (mode.equals("cold")) {
            backgroundLayout.setBackground(getResources().getDrawable(R.drawable.bg_c929_shape_cold));
        } else if (mode.equals("hot")) {
            backgroundLayout.setBackground(getResources().getDrawable(R.drawable.bg_c929_shape_hot));
        }

        if (null != data) {
            initChart(data);
        }
    }

    /**
     * Sorts the readings, fills value with label-to-reading pairs, builds both axes, then hands
     * everything to the chart view in one call.
     */
    private void initChart(Map<String, Object> temp) {
        Map<String, ?> sortedMap = CommonUtils.sortTempMapByKey(temp);

        // A null result from the sort is treated as no history: the message is shown and the chart
        // stays hidden.
        if (sortedMap == null) {
            noHistoryText.setVisibility(View.VISIBLE);
            return;
        } else {
            noHistoryText.setVisibility(View.GONE);
        }


        List<Object> valueAll = new ArrayList<>(sortedMap.values());
        List<String> key = new ArrayList<>(sortedMap.keySet());
        List<Double> valueDouble = new ArrayList<>();

        for (int i = 0; i < key.size(); i++) {
            // The label comes from the key's last four characters, so a key ending in "0930"
            // becomes "09:30". Each key must have at least four characters. Concatenating with ""
            // lets a Number or a numeric String both parse.
            String times = key.get(i).substring(key.get(i).length() - 4, key.get(i).length() - 2) + ":" + key.get(i).substring(key.get(i).length() - 2, key.get(i).length());
            value.put(times, Double.valueOf("" + sortedMap.get(key.get(i))));
        }

        // These values are collected only to find the minimum and maximum for the y axis.
        for (int i = 0; i < valueAll.size(); i++) {
            valueDouble.add(Double.valueOf("" + valueAll.get(i)));
        }

        // There are 96 slots of 15 minutes each. For i = 5 the code gets 75 minutes, so hour 1 and
        // minute 15, giving "01:15"; i = 95 gives "23:45".
        for (int i = 0; i < 96; i++) {
            int minute = i * 15 % 60;
            int hour = i * 15 / 60;
            String str1 = minute < 10 ? "0" + minute : "" + minute;
            String str2 = hour < 10 ? "0" + hour : "" + hour;
            xValue.add(str2 + ":" + str1);
        }
        // The range is padded by 20 on each side and truncated to int, and p is a quarter of it by
        // integer division. Readings 30.5 to 80.2 give max 100, min 10 and p 22, so the ticks are
        // 10, 32, 54, 76, 98.
        int max = (int) (Collections.max(valueDouble) + 20);
        int min = (int) (Collections.min(valueDouble) - 20);
        int p = (max - min) / 4;

        for (int i = 0; i < 5; i++) {
            yValue.add(min + i * p);
        }

        // The chart is made visible only after it has its labels, ticks, readings and unit.
        chartView.setValue(xValue, yValue, value, unit);
        chartView.setVisibility(View.VISIBLE);
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Needs storage access before exporting; the dialog opens at once if access is already
     * granted.
     */
    public void share(View view) {
        requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
    }

    /**
     * Only the first permission in the array is checked. Below API 23 permissions are granted at
     * install, so the dialog opens directly. Otherwise a request is made and the dialog waits for
     * onRequestPermissionsResult.
     */
    private void requestPermission(String[] permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (this.checkSelfPermission(permission[0]) != PackageManager.PERMISSION_GRANTED) {
                // Code RQEUEST_STORAGE_PERMISSION must match the check in
                // onRequestPermissionsResult.
                requestPermissions(permission, RequestCode.RQEUEST_STORAGE_PERMISSION);
                return;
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
        // Only the first grant result is checked; a denial leaves nothing on screen.
        if (requestCode == RequestCode.RQEUEST_STORAGE_PERMISSION) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showShareGraphDialog();
            }
        }
    }

    /**
     * A full-width dialog at the bottom of the screen with three rows. Each row dismisses the
     * dialog before acting, so the screenshot does not capture it.
     */
    private void showShareGraphDialog() {
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);
        View dialogView = View.inflate(this, R.layout.dialog_bbq_graph_share, null);
        dialog.setContentView(dialogView);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();

        View fileLayout = dialog.findViewById(R.id.share_graph_file_layout);
        fileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                shareExcel();
            }
        });

        View imageLayout = dialog.findViewById(R.id.share_graph_image_layout);
        imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                shareImage();
            }
        });

        View cancelLayout = dialog.findViewById(R.id.share_graph_cancel_layout);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Writes the sorted readings and the unit to the fixed name temperature_history.csv, which
     * overwrites the previous export, then offers it to other apps.
     */
    private void shareExcel() {
        //取得默认目录
        String filePath = getExternalFilesDir("csvFiles").getPath();
        // sharePath is set before the data check, so onDestroy still targets this path even when
        // nothing is written.
        sharePath = filePath + File.separator + "temperature_history.csv";
        if (data == null) return;
        CsvUtil.writeCsvFile(CommonUtils.sortTempMapByKey(data), unit, sharePath);
        //分享跳转前的准备工作
        if (sharePath != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            File file = new File(sharePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0以上
                //通过FileProvider创建一个content类型的Uri，进行封装
                //第二个参数要与AndroidMainfest中provider的android:authorities一致
                Uri contentUri = FileProvider.getUriForFile(getApplication(),
                        "com.valbenia.smartpro.fileprovider", file);
                //将封装好的uri添加至EXTRA_STREAM中
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            // The wildcard type lets any app that accepts a stream be offered the CSV.
            shareIntent.setType("*/*");
            Intent choose = Intent.createChooser(shareIntent, "Share history file");
            // Resolves the plain send intent rather than the chooser; with no receiving app
            // nothing starts.
            if (shareIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(choose, RequestCode.SHARE_GRAPH);
            }
        }
    }

    /**
     * Captures the window's decor view as drawn, saves it as "trend_" plus a yyyyMMddHHmmss stamp,
     * then shares it. Each capture gets a new file, and only the latest path is kept for
     * onDestroy.
     */
    private void shareImage() {
        View rootView = getWindow().getDecorView();
        rootView.setDrawingCacheEnabled(true);
        rootView.buildDrawingCache();
        Bitmap drawingCache = rootView.getDrawingCache();

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String date = format.format(new Date(System.currentTimeMillis()));

        // Cleared first so a failed capture never shares an earlier file.
        sharePath = null;
        if (drawingCache != null) {
            try {
                String fileDir = getExternalFilesDir("images").getPath();
                sharePath = fileDir + File.separator + "trend_" + date + ".png";
                File file = new File(sharePath);
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                try {
                    // If compress returns false, the path is cleared and nothing is shared; the
                    // finally block still closes the stream.
                    if (!drawingCache.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream)) {
                        sharePath = null;
                    }
                    fileOutputStream.flush();
                } finally {
                    fileOutputStream.close();
                }
            } catch (Exception e) {
                sharePath = null;
            }
        }

        if (sharePath != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            File file = new File(sharePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0以上
                //通过FileProvider创建一个content类型的Uri，进行封装
                //第二个参数要与AndroidMainfest中provider的android:authorities一致
                Uri contentUri = FileProvider.getUriForFile(getApplication(),
                        "com.valbenia.smartpro.fileprovider", file);
                //将封装好的uri添加至EXTRA_STREAM中
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            shareIntent.setType("image/*");
            Intent choose = Intent.createChooser(shareIntent, "Share screen shot");
            if (shareIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(choose, RequestCode.SHARE_GRAPH);
            }
        }
        // The file is already written before the chooser is started, so the drawing cache can be
        // released here.
        rootView.destroyDrawingCache();
        rootView.setDrawingCacheEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes the last shared file when the screen goes away; the share target may read it
        // after the chooser returns.
        try {
            // When nothing was shared, sharePath is null, so new File throws a
            // NullPointerException that the empty catch absorbs.
            File file = new File(sharePath);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {

        }
    }
}
