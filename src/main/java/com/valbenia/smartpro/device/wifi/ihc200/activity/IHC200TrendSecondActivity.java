/*
 * Shows one day's humidity chart from a map passed in the intent, as IHC200TrendActivity sends
 * when a list day is tapped. initData reads mode and data, tints the background, and hands data to
 * initChart. initChart builds HH:mm points, 96 quarter-hour labels and five y ticks for chartView.
 * Sharing runs through requestPermission and showShareGraphDialog, then shareExcel or shareImage,
 * each of which sets sharePath; onDestroy deletes that file.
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
import com.valbenia.smartpro.device.wifi.ihc200.view.Ihc200TrendView;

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

public class IHC200TrendSecondActivity extends BaseActivity {

    private Ihc200TrendView chartView;
    private LinearLayout backgroundLayout;

    private String mode;
    private TextView noHistoryText;
    /**
     * The day map from the intent, keyed yyyyMMddHHmm. It is used both for the chart and for the
     * CSV export.
     */
    private HashMap<String, Object> data = new HashMap<>();
    /**
     * Chart points keyed HH:mm. The TreeMap keeps them in time order.
     */
    private Map<String, Double> value = new TreeMap<>();
    private List<String> xValue = new ArrayList<>();
    private List<Integer> yValue = new ArrayList<>();
    /**
     * Path of the last exported file, or null. onDestroy deletes it.
     */
    private String sharePath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ihc200_trend_second);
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
        // May be null if the extra is absent. In that case no chart is built.
        data = (HashMap<String, Object>) getIntent().getSerializableExtra("data");
        // mode must be present in the intent, as equals is called on it. Other values keep the
        // layout's own background.
        if (mode.equals("sub")) {
            backgroundLayout.setBackgroundResource(R.color.ihc200SubColor);
        } else if (mode.equals("add")) {
            backgroundLayout.setBackgroundResource(R.color.ihc200AddColor);
        }
        // With no data, the chart stays GONE as set in initViews.
        if (this.data != null) {
            initChart(data);
        }
    }

    /**
     * Converts the day map into chart inputs: points keyed HH:mm, 96 quarter-hour x labels, and
     * five y ticks padded 20 either side of the data.
     */
    private void initChart(Map<String, Object> data) {
        int totalSize = 96;
        Map<String, Object> map = CommonUtils.sortTempMapByKey(data);
        // A null sorted map means nothing to draw, so the no-history text is shown instead.
        if (map == null) {
            noHistoryText.setVisibility(View.VISIBLE);
            return;
        }
        noHistoryText.setVisibility(View.GONE);
        List<Object> list = new ArrayList<>(map.values());
        List<String> list2 =  new ArrayList<>(map.keySet());
        List<Double> listWithoutRate = new ArrayList<>();
        for (int j = 0; j < list2.size(); j++) {
            // The last four key characters are HHmm, so a key ending 0730 becomes 07:30.
            String key = list2.get(j).substring(list2.get(j).length()-4, list2.get(j).length()-2) + ":" +
                    list2.get(j).substring(list2.get(j).length()-2, list2.get(j).length());
            value.put(key, Double.valueOf(map.get(list2.get(j)) + ""));
        }

        for (int k = 0; k < list.size(); k++) {
            listWithoutRate.add(Double.valueOf(list.get(k) + ""));
        }
        for (int i = 0; i < totalSize; i++) {
            String minStr, hourStr;
            // i = 10 is 150 minutes, which gives 2 hours and 30 minutes, or "02:30". The indices
            // run from "00:00" to "23:45".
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

        // Collections.max throws on an empty list, so data must hold at least one reading. For
        // values 55.2 to 58.9, max is (int) 78.9 = 78 and min is (int) 35.2 = 35. The spacing is
        // 43 / 4 = 10, giving ticks 35, 45, 55, 65 and 75.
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
        requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE});
    }

    /**
     * Only str[0] is checked before asking. Request code RQEUEST_STORAGE_PERMISSION ties the
     * request to onRequestPermissionsResult.
     */
    private void requestPermission(String[] str) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 0 is PackageManager.PERMISSION_GRANTED. Only str[0] is checked here.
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
                // Only the first result is read. A denial leaves the dialog closed.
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
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        window.setLayout(-1,-2);
        dialog.show();

        contentView.findViewById(R.id.share_graph_file_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
     * Exports this day's map as a fixed-name CSV, replacing any earlier one. The shared file is
     * deleted when this screen is destroyed.
     */
    private void shareExcel() {
        int code = RequestCode.SHARE_GRAPH;
        // The file name is fixed, so each export replaces the previous CSV.
        sharePath = getExternalFilesDir("csvFiles").getPath()+ File.separator + "humidity_history.csv";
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
        View v = getWindow().getDecorView();
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        Bitmap bitmap = v.getDrawingCache();
        // The timestamp gives each screenshot its own file. Only the latest path is kept in
        // sharePath, so only that file is deleted later.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        String date = df.format(new Date(System.currentTimeMillis()));
        sharePath = null;
        if (bitmap != null) {
            try {
                sharePath = getExternalFilesDir("images").getPath() + File.separator + "trend_" + date + ".png";
                File file = new File(sharePath);
                // try-with-resources closes the stream even if compress or flush throws.
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                        sharePath = null;
                    }
                    fos.flush();
                }
            } catch (Exception e) {
                sharePath = null;
            }
        }

        // sharePath is null when there was no bitmap, when compress failed or when writing threw,
        // and then no share is offered.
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
            Intent chooser = Intent.createChooser(shareIntent,"Share screen shot");
            if (shareIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(chooser, code);
            }
        }
        // The drawing cache is released whether or not sharing went ahead.
        v.destroyDrawingCache();
        v.setDrawingCacheEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the last shared file when this screen goes away.
        try {
            // When nothing was shared, sharePath is null and new File throws a
            // NullPointerException, which the empty catch absorbs.
            File file = new File(sharePath);
            if (file.exists())
                file.delete();
        } catch (Exception e) {}
    }
}
