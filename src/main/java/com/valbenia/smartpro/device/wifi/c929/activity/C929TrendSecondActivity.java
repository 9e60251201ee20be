/*
 * Draws one day's temperature slots, passed in as the data extra, and lets the user share them as
 * a CSV file or as a screenshot. onCreate finds the views first, then initData reads mode, unit
 * and data, sets the background and hands data to initChart, which fills the chart fields. The
 * share button asks for storage permission and then offers the file or image choice. data feeds
 * the CSV, and sharePath records the written file so that onDestroy can remove it.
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
import android.view.Gravity;
import android.view.View;
import android.view.Window;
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

public class C929TrendSecondActivity extends BaseActivity {

    private LinearLayout backgroundLayout;
    private C929TrendView chartView;
    private TextView noHistoryText;

    private String mode;
    /**
     * One day's map of yyyyMMddHHmm slot to temperature, taken from the data extra; both the chart
     * and the CSV export read it.
     */
    private HashMap<String, Object> data = new HashMap<>();
    /**
     * Chart points keyed by HH:mm; the TreeMap keeps them in time order, because zero-padded HH:mm
     * strings sort the same way as the times.
     */
    private Map<String, Double> value = new TreeMap<>();
    private List<String> xValue = new ArrayList<>();
    private List<Integer> yValue = new ArrayList<>();

    private String unit;

    /**
     * Path of the file most recently prepared for sharing; onDestroy deletes it, and it is null
     * when nothing was written.
     */
    private String sharePath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_c929_trend_second);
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
        Intent intent = getIntent();
        mode = intent.getStringExtra("mode");
        unit = intent.getStringExtra("unit");
        data = (HashMap<String, Object>) intent.getSerializableExtra("data");
        // mode must be in the intent, since equals is called on it; other values keep the layout's
        // own background.
        if (mode.equals("cold")) {
            backgroundLayout.setBackground(getResources().getDrawable(R.drawable.bg_c929_shape_cold));
        } else if (mode.equals("hot")) {
            backgroundLayout.setBackground(getResources().getDrawable(R.drawable.bg_c929_shape_hot));
        }
        // Without data the chart stays hidden, as initViews left it, and the no-history text keeps
        // its layout state.
        if (data != null) {
            initChart(data);
        }
    }

    private void initChart(Map<String, Object> map) {
        // A null result from CommonUtils.sortTempMapByKey shows the no-history text and leaves the
        // chart hidden.
        map= CommonUtils.sortTempMapByKey(map);
        if(map==null){
            noHistoryText.setVisibility(View.VISIBLE);
            return;
        }
        noHistoryText.setVisibility(View.GONE);
        List<Object> values = new ArrayList<>(map.values());
        List<String> keys = new ArrayList<>(map.keySet());
        List<Double> tempList = new ArrayList<>();
        for (int i = 0; i < keys.size(); i++) {
            // The last four characters of a yyyyMMddHHmm key are HHmm, so a key ending in 1045 is
            // stored as 10:45.
            value.put(keys.get(i).substring(keys.get(i).length() - 4, keys.get(i).length() - 2) + ":" + keys.get(i).substring(keys.get(i).length() - 2), Double.valueOf("" + map.get(keys.get(i))));
        }
        for (int i = 0; i < values.size(); i++) {
            tempList.add(Double.valueOf("" + values.get(i)));
        }
        // Builds 96 quarter-hour labels, from 00:00 at i = 0 to 23:45 at i = 95.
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
        // Casts truncate and the step is rounded down. For max 24.0 and min 21.0, maxY is 44 and
        // minY is 1, so the step is 43 / 4 = 10, giving ticks 1, 11, 21, 31, 41, with the top tick
        // below maxY. tempList must not be empty, because max and min throw on an empty list.
        int maxY = (int) (Collections.max(tempList) + 20);
        int minY = (int) (Collections.min(tempList) - 20);
        int step = (maxY - minY) / 4;
        for (int i = 0; i < 5; i++) {
            yValue.add(minY + i * step);
        }

        chartView.setValue(xValue, yValue, value, unit);
        chartView.setVisibility(View.VISIBLE);
    }

    public void goBack(View view) {
        finish();
    }

    public void share(View view) {
        requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
    }

    /**
     * Only the first permission is checked. Code RQEUEST_STORAGE_PERMISSION links this request to
     * onRequestPermissionsResult.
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
        // The share dialog opens only if the first permission was granted; a denial shows nothing.
        if (requestCode == RequestCode.RQEUEST_STORAGE_PERMISSION && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showShareGraphDialog();
            }
        }
    }

    private void showShareGraphDialog() {
        // A full-width dialog anchored at the bottom with file, image and cancel rows; each row
        // dismisses it first.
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
        // The CSV has the same name on every export in the app's csvFiles folder, so the previous
        // file is overwritten.
        String storagePath = this.getExternalFilesDir("csvFiles").getPath() + File.separator + "temperature_history.csv";
        sharePath = storagePath;
        // sharePath is already set at this point, so onDestroy deletes that path even when there
        // is no data to write.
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

    private void shareImage() {
        Bitmap bitmap = null;
        View view = getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        bitmap = view.getDrawingCache();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String time = sdf.format(new Date(System.currentTimeMillis()));


        sharePath = null;
        if (bitmap != null) {
            try {

                // A timestamp to the second in the name gives each screenshot its own file.
                sharePath = this.getExternalFilesDir("images").getPath() + File.separator + "trend_" + time + ".png";
                File file = new File(sharePath);
                FileOutputStream fos = new FileOutputStream(file);
                boolean written;
                try {
                    written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
                // compress's result is checked after the stream is closed; a false result clears
                // sharePath, so nothing is shared or later deleted.
                if (!written) {
                    sharePath = null;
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
        // The drawing cache is released only after the PNG is written, because the bitmap belongs
        // to it.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The last shared file is deleted when this screen goes away, as the receiving app may
        // read it after the chooser returns. A null sharePath throws and is caught.
        try {
            File file = new File(sharePath);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {

        }
    }
}
