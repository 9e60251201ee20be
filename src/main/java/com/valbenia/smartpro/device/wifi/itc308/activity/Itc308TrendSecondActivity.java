/*
 * Shows a history of temperature readings, passed in as a serialized map in the launching Intent,
 * as a chart over a 96-slot, 15-minute x axis, and lets the user export that history. onCreate
 * binds the views and then reads the extras. initChart sorts the entries through CommonUtils,
 * labels each one "HH:MM" from the last four characters of its key, and derives five y-axis ticks
 * from the value range. The share button first passes a storage-permission check, then opens a
 * bottom dialog offering a CSV export or a PNG screenshot. Both exports write under the app's
 * external files directory, record the file in sharePath and hand it to a chooser, and onDestroy
 * deletes the file sharePath last named.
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
import com.valbenia.smartpro.device.wifi.itc308.view.Itc308TrendView;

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

public class Itc308TrendSecondActivity extends BaseActivity {

    private LinearLayout backgroundLayout;
    private Itc308TrendView chartView;
    private TextView noHistoryText;

    /**
     * Replaced by the "data" extra in initData and may become null there, in which case the chart
     * is never built and shareExcel returns early.
     */
    private HashMap<String, Object> data = new HashMap<>();
    private String mode, unit;

    /**
     * Keyed by "HH:MM" label, so a TreeMap iterates in time order. Two source keys ending in the
     * same four characters collapse into one entry, and the later one wins.
     */
    private Map<String, Double> value = new TreeMap<>();
    private List<String> xValue = new ArrayList<>();//x轴刻度
    private List<Integer> yValue = new ArrayList<>();//y轴刻度
    /**
     * Path of the most recent export. shareImage resets it to null on failure, and onDestroy
     * deletes whatever it names.
     */
    private String sharePath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_itc308_trend_second);

        initViews();
        // initViews must run first because initData sets the background on backgroundLayout.
        initData();
    }

    private void initViews() {
        backgroundLayout = findViewById(R.id.ll_trend_background);
        chartView = findViewById(R.id.chartview);
        chartView.setVisibility(View.GONE);

        noHistoryText = findViewById(R.id.tv_no_history);
    }

    private void initData() {
        //获取mode、unit和data
        Intent intent = getIntent();
        // The "mode" extra must be present, since equals is called on it below. Any value other
        // than "cold" or "hot" keeps the layout's own background.
        mode = intent.getStringExtra("mode");
        unit = intent.getStringExtra("unit");
        data = (HashMap<String, Object>) intent.getSerializableExtra("data");

        //装修颜色
        if (mode.equals("cold")) {
            backgroundLayout.setBackground(getResources().getDrawable(R.drawable.bg_c929_shape_cold));
        } else if (mode.equals("hot")) {
            backgroundLayout.setBackground(getResources().getDrawable(R.drawable.bg_c929_shape_hot));
        }


        //显示曲线图
        if (data != null) {
            initChart(data);
        }
    }

    private void initChart(final Map<String, Object> temp) {

        //没有历史记录的时候，显示提示文本。有记录时，显示曲线图

        final Map<String, Object> sortMap = CommonUtils.sortTempMapByKey(temp);


        // On null the chart stays GONE, as set in initViews, and only the hint text shows.
        if(sortMap == null){
            noHistoryText.setVisibility(View.VISIBLE);
        }
        else{
            noHistoryText.setVisibility(View.GONE);


            //对数据进行排序
            List<Object> valueList = new ArrayList<>(sortMap.values());
            List<String> keyList = new ArrayList<>(sortMap.keySet());

            List<Double> vl = new ArrayList<>();

            //将排序好的key,value放入map中
            for(int t=0;t<keyList.size();t++){
                // A key ending in "1430" becomes the label "14:30", so every key needs at least
                // four characters. The value goes through string concatenation, so any object
                // whose text parses as a double is accepted.
                value.put(keyList.get(t).substring(keyList.get(t).length()-4,keyList.get(t).length()-2)+":"+keyList.get(t).substring(keyList.get(t).length()-2,keyList.get(t).length()),
                        Double.valueOf(""+sortMap.get(keyList.get(t))));
            }


            //获取y轴刻度数据
            for (int i = 0; i < valueList.size(); i++) {
                // vl is used only to find the minimum and maximum for the y axis.
                vl.add(Double.valueOf(""+valueList.get(i)));
            }

            //获取x轴刻度数据：一天共96个15分钟刻度
            for(int n = 0;n<96;n++){
                // For example, n = 37 gives 555 minutes: minute 15 and hour 9, so the label is
                // "09:15". n from 0 to 95 covers "00:00" through "23:45".
                int minute = (n * 15) % 60;
                int hour = (n * 15) / 60;
                String mi = null;
                String ho = null;

                //0~9
                if(minute < 10){
                    mi = "0"+minute;
                }else{
                    mi =""+minute;
                }

                if(hour < 10){
                    ho = "0"+hour;
                }else{
                    ho =""+hour;
                }

                xValue.add(ho+":"+mi);
            }

            // The casts truncate and interval uses integer division. For values from 20.3 to 35.8:
            // max = 55, min = 0, interval = 13, so the ticks are 0, 13, 26, 39, 52, and the top
            // tick can sit below max.
            int max = (int)((double) Collections.max(vl) + 20);
            int min = (int)((double) Collections.min(vl) - 20);

            int interval = (max - min)/4;

            //画y轴刻度
            for(int h = 0;h<5;h++){
                yValue.add(min+h*interval);
            }

            // The chart is made visible only after it has received its axes and points.
            chartView.setValue(xValue,yValue,value,unit);
            chartView.setVisibility(View.VISIBLE);
        }
    }

    public void goBack(View view) {
        finish();
    }


    public void share(View v) {
        String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};
        requestPermission(permission);
    }

    /**
     * Only permission[0], the write permission, is checked. If it is missing, the system prompt
     * runs and the result arrives in onRequestPermissionsResult. Below API 23 there is no runtime
     * prompt, so the dialog opens directly.
     */
    private void requestPermission(String[] permission) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(checkSelfPermission(permission[0]) != PackageManager.PERMISSION_GRANTED){
                requestPermissions(permission,RequestCode.RQEUEST_STORAGE_PERMISSION);
            }else{
                showShareGraphDialog();
            }
        }else{
            showShareGraphDialog();
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code RQEUEST_STORAGE_PERMISSION matches requestPermissions above. A denial simply
        // shows nothing.
        if (requestCode == RequestCode.RQEUEST_STORAGE_PERMISSION) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Only the first result, for the write permission, decides whether the dialog
                // opens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showShareGraphDialog();
                }
            }
        }
    }

    private void showShareGraphDialog() {
        // Each of the three rows dismisses the dialog before acting, so the export runs with the
        // dialog already closed.
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_bbq_graph_share, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);   //宽度填满、高度自适应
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
        String path = this.getExternalFilesDir("csvFiles").getPath();

        // The file name is fixed, so each CSV export overwrites the previous one. sharePath is set
        // before the null check below.
        sharePath = path + File.separator + "temperature_history.csv";

        if (data == null) {
            return;
        }

        // The CSV is built from a fresh sort of the original data, not from the label map, so the
        // rows keep their full keys.
        Map<String, Object> sorted_data = CommonUtils.sortTempMapByKey(data);

        CsvUtil.writeCsvFile(sorted_data,unit,sharePath);

        if (sharePath != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            File file = new File(sharePath);
            Uri shareFileUri;
            // From API 24 a content URI is built through the FileProvider authority. Older
            // versions pass a plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shareFileUri = FileProvider.getUriForFile(this.getApplication(),
                        "com.valbenia.smartpro.fileprovider", file);
            } else {
                shareFileUri = Uri.fromFile(file);
            }
            intent.putExtra(Intent.EXTRA_STREAM, shareFileUri);
            intent.setType("*/*");
            Intent chooser_intent = Intent.createChooser(intent, "Share history file");
            // If no activity handles ACTION_SEND, nothing is started and the file stays for
            // onDestroy.
            if (intent.resolveActivity(getPackageManager()) != null) {
                // onDestroy deletes the exported file, as the target may read it after the chooser
                // returns.
                startActivityForResult(chooser_intent, RequestCode.SHARE_GRAPH);
            }
        }
    }

    private void shareImage() {
        // Captures the whole window through the decor view's drawing cache. The bitmap belongs to
        // that cache, so it must be compressed before destroyDrawingCache runs at the end.
        View v = this.getWindow().getDecorView();
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache();
        Bitmap bmp = v.getDrawingCache();

        // The timestamp runs to the second, so each screenshot gets a new file. Only the latest
        // one is tracked for deletion.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String dateStr = sdf.format(new Date(System.currentTimeMillis()));

        sharePath = null;
        if (null != bmp) {
            try {
                String path = this.getExternalFilesDir("images").getPath();
                sharePath = path + File.separator + "trend_" + dateStr + ".png";

                FileOutputStream fos = new FileOutputStream(new File(sharePath));

                try {
                    // A false return clears sharePath. The finally block closes the stream even if
                    // compress throws, and the catch below then clears sharePath as well.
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
        // When the capture or the write fails, sharePath is null and nothing is shared.
        if (sharePath != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);

            File file = new File(sharePath);

            Uri shareFileUri = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shareFileUri = FileProvider.getUriForFile(this.getApplication(),
                        "com.valbenia.smartpro.fileprovider", file);
            } else {
                shareFileUri = Uri.fromFile(file);
            }

            intent.putExtra(Intent.EXTRA_STREAM, shareFileUri);
            intent.setType("image/*");
            Intent chooser_intent = Intent.createChooser(intent, "Share screen shot");
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(chooser_intent, RequestCode.SHARE_GRAPH);
            }
        }
        // The cache is released and disabled whether or not anything was shared.
        v.destroyDrawingCache();
        v.setDrawingCacheEnabled(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // If nothing was exported, sharePath is null and new File throws; the empty catch
            // swallows that, so onDestroy ends quietly.
            File file = new File(sharePath);
            if(file.exists()){
                file.delete();
            }
        }catch (Exception ex){

        }
    }

}
