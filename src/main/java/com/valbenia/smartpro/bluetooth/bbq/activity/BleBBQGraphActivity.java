/*
 * Shows the temperature history of one probe, or of all probes, for a Bluetooth device, for a
 * single chosen day, along with that probe's preset limits and current reading. The device is
 * picked by the "position" extra as an index into SmartApplication.bleDeviceBeans, and the probe
 * by the "number" extra. A self-restarting CountDownTimer calls requestHistory every two seconds.
 * requestHistory reads each probe's SQLite table for the day in calendar into historyBeans, and
 * initTrend then draws the selected series or an empty image. The fields number, isAll, calendar,
 * begin and historyBeans are shared by the click handlers, the timer and the share actions. The
 * share actions write a CSV of the selected probe or a screenshot PNG to external storage and
 * offer it through a chooser once storage permission is granted.
 */
package com.valbenia.smartpro.bluetooth.bbq.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.SmartApplication;
import com.valbenia.smartpro.base.base.activity.BaseActivity;
import com.valbenia.smartpro.base.base.utils.CsvUtil;
import com.valbenia.smartpro.base.base.utils.StringUtils;
import com.valbenia.smartpro.bluetooth.bbq.bean.ProbeBean;
import com.valbenia.smartpro.bluetooth.bbq.database.DbHelper;
import com.valbenia.smartpro.bluetooth.bbq.view.BlueToothTrendView;
import com.valbenia.smartpro.wifi.bbq.bean.HistoryBean;
import com.valbenia.smartpro.wifi.bbq.view.BBQDateTimeDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The arrows, the date label and the all-probes toggle are routed to onClick below; the six probe
 * buttons get their own listeners in initViews.
 */
public class BleBBQGraphActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout bgLayout,currentLayout;
    private TextView allText,curUnitText;
    private BlueToothTrendView trendView;
    private ImageView leftImage, rightImage, iconImage,emptyImage;
    private TextView nameText, lowText, highText, dateText,currentText;
    private LinearLayout infoLayout,noPresetLayout,presetLayout,noCurrentLayout;
    private List<TextView> probeTexts;
    private DbHelper dbHelper;
    private List<ProbeBean> probeBeans;
    private String[] names, lineColors;
    private int[] images, colors, checks;
    /**
     * number is the selected probe's 1-based probe number: it is matched against getProbeNum and
     * indexes probeTexts, checks and colors as number - 1. position indexes
     * SmartApplication.bleDeviceBeans.
     */
    private int number,position;
    /**
     * isHaveHigh, lowTemp and hightTemp hold the raw preset values of the selected probe, as set
     * by setData, and are passed unchanged to the trend view.
     */
    private boolean isHaveHigh;
    private int lowTemp, hightTemp;
    private CountDownTimer countDownTimer;
    private Calendar calendar;
    private String unit;
    private Date oldDate;
    /**
     * isAll is true while the all-probes view is active. timeMode is read per device from
     * preferences and passed to the trend view and the CSV writer.
     */
    private boolean isAll = false,timeMode;
    /**
     * Epoch milliseconds of midnight, default time zone, of the day held in calendar.
     */
    private long begin;
    /**
     * Holds one list per entry of probeBeans, in that order, and is rebuilt on each
     * requestHistory. initTrend and shareExcel look up probe n at index n - 1.
     */
    private ArrayList<ArrayList<HistoryBean>> historyBeans = new ArrayList<>();

    /**
     * Path of the last file written for sharing, or null when none was written or the image write
     * failed.
     */
    private String sharePath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blue_tooth_graph);
        // Default line colours, indexed by probe number - 1; a colour saved in preferences takes
        // their place.
        colors = new int[]{getResources().getColor(R.color.bbqNumber1),
                getResources().getColor(R.color.bbqNumber2), getResources().getColor(R.color.bbqNumber3),
                getResources().getColor(R.color.bbqNumber4), getResources().getColor(R.color.bbqNumber5),
                getResources().getColor(R.color.bbqNumber6), getResources().getColor(R.color.bbqNumber7),
                getResources().getColor(R.color.bbqNumber8)};
        // Icons indexed by the probe's icon index; index 11 is used for every custom entry (icon
        // index above 10).
        images = new int[]{R.mipmap.icon_bbq_bull, R.mipmap.icon_bbq_calf, R.mipmap.icon_bbq_mutton,
                R.mipmap.icon_bbq_pig, R.mipmap.icon_bbq_chicken,
                R.mipmap.icon_bbq_turkey, R.mipmap.icon_bbq_fish, R.mipmap.icon_bbq_hamburger, R.mipmap.icon_bbq_fume, R.mipmap.icon_bbq_fire, R.mipmap.icon_bbq_pot,R.mipmap.icon_bbq_custom};
        // Display names for icon indexes 0 to 10; custom entries take their name from the probe
        // instead.
        names = new String[]{"Beef", "Veal", "Lamb", "Pork", "Chicken",
                "Turkey", "Fish", "Hamburger", "BBQ Smoke", "Hot Smoke", "Cold Smoke"};
        // Selected backgrounds for the six probe buttons, indexed by button position.
        checks = new int[]{R.drawable.bg_bbq_graph_probe_check1, R.drawable.bg_bbq_graph_probe_check2,
                R.drawable.bg_bbq_graph_probe_check3, R.drawable.bg_bbq_graph_probe_check4,
                R.drawable.bg_bbq_graph_probe_check5, R.drawable.bg_bbq_graph_probe_check6};
        // initViews must run first, because initData makes probeTexts visible and setData writes
        // into the views.
        initViews();
        initData();
    }

    private void initViews() {
        iconImage = (ImageView) findViewById(R.id.iv_bbq_graph_icon);
        emptyImage = (ImageView) findViewById(R.id.iv_bbq_graph_empty);
        rightImage = (ImageView) findViewById(R.id.iv_bbq_graph_arrow_right);
        leftImage = (ImageView) findViewById(R.id.iv_bbq_graph_arrow_left);
        nameText = (TextView) findViewById(R.id.tv_bbq_graph_name);
        lowText = (TextView) findViewById(R.id.tv_bbq_graph_low);
        highText = (TextView) findViewById(R.id.tv_bbq_graph_high);
        currentText = (TextView)findViewById(R.id.tv_graph_current_temp);
        curUnitText = (TextView) findViewById(R.id.tv_graph_current_unit);
        dateText = (TextView) findViewById(R.id.tv_bbq_graph_date);
        allText = (TextView) findViewById(R.id.tv_graph_probe_all);
        infoLayout = (LinearLayout) findViewById(R.id.ll_graph_probe_info);
        trendView = (BlueToothTrendView) findViewById(R.id.bbq_graph_trend);
        noPresetLayout = (LinearLayout)findViewById(R.id.ll_bbq_graph_no_preset);
        presetLayout = (LinearLayout)findViewById(R.id.ll_bbq_graph_preset);
        noCurrentLayout = (LinearLayout)findViewById(R.id.ll_bbq_graph_no_current);
        bgLayout = (RelativeLayout) findViewById(R.id.bbq_background1);
        currentLayout = (RelativeLayout)findViewById(R.id.rl_bbq_graph_current_temp);
        probeTexts = new ArrayList<>();
        probeTexts.add((TextView) findViewById(R.id.tv_graph_probe1));
        probeTexts.add((TextView) findViewById(R.id.tv_graph_probe2));
        probeTexts.add((TextView) findViewById(R.id.tv_graph_probe3));
        probeTexts.add((TextView) findViewById(R.id.tv_graph_probe4));
        probeTexts.add((TextView) findViewById(R.id.tv_graph_probe5));
        probeTexts.add((TextView) findViewById(R.id.tv_graph_probe6));
        rightImage.setOnClickListener(this);
        leftImage.setOnClickListener(this);
        dateText.setOnClickListener(this);
        allText.setOnClickListener(this);
        // Button i selects probe number i + 1; the index is copied into finalI because the
        // anonymous listener can only capture an effectively final variable.
        for (int i = 0; i < probeTexts.size(); i++) {
            final int finalI = i;
            probeTexts.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    number = finalI + 1;
                    setData();
                }
            });
        }

    }

    private void initData() {
        // Both extras default to 0. setData expects number to equal the probe number of some entry
        // in probeBeans.
        position = getIntent().getIntExtra("position",0);
        number = getIntent().getIntExtra("number",0);
        probeBeans = SmartApplication.bleDeviceBeans.get(position).getProbeBeans();
        // The array has one slot per probe the device type allows, and is indexed by probe number
        // - 1. For example, probe 3's colour goes to slot 2.
        lineColors = new String[SmartApplication.bleDeviceBeans.get(position).getDevType()];
        SharedPreferences sharedPreferences = getSharedPreferences("com.valbenia.smartpro", MODE_PRIVATE);
        timeMode = sharedPreferences.getBoolean("time_mode"+SmartApplication.bleDeviceBeans.get(position).getAddress(), true);
        for (int i = 0; i < probeBeans.size(); i++) {
            // The key is "color" + device address + probe number; for probe 2 it falls back to the
            // hex form of colors[1].
            String color = sharedPreferences.getString("color" + SmartApplication.bleDeviceBeans.get(position).getAddress() + probeBeans.get(i).getProbeNum(), StringUtils.toHexColor(colors[probeBeans.get(i).getProbeNum() - 1]));
            lineColors[probeBeans.get(i).getProbeNum() - 1] = color;
        }
        calendar = Calendar.getInstance();
        // Only the first probeBeans.size() buttons are made visible; the others keep the
        // visibility the layout gives them.
        for (int i = 0; i < probeBeans.size(); i++) {
            probeTexts.get(i).setVisibility(View.VISIBLE);
        }
        if (probeBeans != null) {
            // historyBeans is still empty here, so initTrend shows the empty image until the first
            // timer tick loads history.
            setData();
        }
        // Reload the history every two seconds, restarting the timer endlessly
        countDownTimer = new CountDownTimer(4 * 1000, 2000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick re-reads every probe's table for the day in calendar, so newly logged
                // rows appear without user action.
                requestHistory();
            }

            @Override
            public void onFinish() {
                // Restarting from onFinish keeps the reloads going until onDestroy cancels the
                // timer. The field is assigned by the time the first onFinish runs.
                countDownTimer.start();
            }
        }.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops requestHistory from opening databases and touching views after the
        // screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // dbHelper holds the helper last opened by requestHistory.
        if (dbHelper != null) {
            dbHelper.close();
        }
        // The last shared file is deleted when the screen goes away, as the share target may read
        // it after the chooser returns.
        if (sharePath != null) {
            File file = new File(sharePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Finds the probe whose number equals number, then fills the name, icon, preset and
     * current-temperature views. It then restyles the probe buttons and redraws the trend. The
     * preset mode string "00" shows the no-settings label, "11" shows low and high, "10" shows
     * high only, and any other mode shows the no-preset layout.
     */
    private void setData() {
        ProbeBean probeBean = null;
        for (int i = 0; i < probeBeans.size(); i++) {
            if (probeBeans.get(i).getProbeNum() == number) {
                probeBean = probeBeans.get(i);
                break;
            }
        }
        unit = probeBean.getUnit();
        if (!probeBean.getMode().equals("00")) {
            // Custom entries (icon index above 10) store their label in the name field. It is
            // decoded, split on the literal "#^#" (the caret is escaped for the regex), and the
            // first part is shown.
            if(probeBean.getIconIndex() > 10){
                String[] result = StringUtils.decode(probeBean.getName()).split("#\\^#");
                nameText.setText(result[0]);
                iconImage.setImageResource(images[11]);
            }else {
                nameText.setText(names[probeBean.getIconIndex()]);
                iconImage.setImageResource(images[probeBean.getIconIndex()]);
            }
            nameText.setTextColor(getResources().getColor(R.color.normalBlack));
        } else {
            nameText.setText(getString(R.string.device_bbq_no_settings));
            nameText.setTextColor(getResources().getColor(R.color.dividingLineColor));
            iconImage.setImageResource(R.mipmap.icon_bbq_graph_no_preset_icon);
        }
        // Raw temperatures are tenths of a degree Fahrenheit. For example, 1655 displays as
        // (int)(165.5 + 0.5) = 166 ℉. A unit other than ℉ or ℃ matches neither branch, and the
        // preset and current views keep their earlier content.
        if(probeBean.getUnit().equals("℉")){
            if(probeBean.getMode().equals("11")){
                isHaveHigh = true;
                hightTemp = probeBean.getHighTemp();
                lowTemp = probeBean.getLowTemp();
                lowText.setText((int) (probeBean.getLowTemp() / 10.0 + 0.5) + " " + probeBean.getUnit());
                highText.setText((int) (probeBean.getHighTemp() / 10.0 + 0.5) + " " + probeBean.getUnit());
                noPresetLayout.setVisibility(View.GONE);
                presetLayout.setVisibility(View.VISIBLE);
            }else if(probeBean.getMode().equals("10")){
                isHaveHigh = true;
                hightTemp = probeBean.getHighTemp();
                // In high-only mode both lowTemp and hightTemp are set to the high value, so the
                // trend view gets the same number for both.
                lowTemp = probeBean.getHighTemp();
                lowText.setText("—— " + probeBean.getUnit());
                highText.setText((int) (probeBean.getHighTemp() / 10.0 + 0.5) + " " + probeBean.getUnit());
                noPresetLayout.setVisibility(View.GONE);
                presetLayout.setVisibility(View.VISIBLE);
            }else{
                isHaveHigh = false;
                lowText.setText("—— " + probeBean.getUnit());
                highText.setText("—— " + probeBean.getUnit());
                noPresetLayout.setVisibility(View.VISIBLE);
                presetLayout.setVisibility(View.GONE);
            }
            // A current value of 30000 or more is treated as no reading, and the placeholder
            // layout is shown instead.
            if(probeBean.getCurrentTemp() < 30000){
                currentLayout.setVisibility(View.VISIBLE);
                noCurrentLayout.setVisibility(View.GONE);
                currentText.setText(""+(int) (probeBean.getCurrentTemp() / 10.0 + 0.5));
            }else{
                currentLayout.setVisibility(View.GONE);
                noCurrentLayout.setVisibility(View.VISIBLE);
                currentText.setText("——");
            }
        }else if(probeBean.getUnit().equals("℃")) {
            if (probeBean.getMode().equals("11")) {
                isHaveHigh = true;
                hightTemp = probeBean.getHighTemp();
                lowTemp = probeBean.getLowTemp();
                // Tenths of ℉ are converted to whole ℃ with +0.5 before truncation. For example,
                // 1655 gives (165.5 - 32) / 1.8 = 74.17, plus 0.5 is 74.67, shown as 74.
                lowText.setText((int) ((probeBean.getLowTemp() / 10.0 - 32) / 1.8 + 0.5) + " " + probeBean.getUnit());
                highText.setText((int) ((probeBean.getHighTemp() / 10.0 - 32) / 1.8 + 0.5) + " " + probeBean.getUnit());
                noPresetLayout.setVisibility(View.GONE);
                presetLayout.setVisibility(View.VISIBLE);
            } else if (probeBean.getMode().equals("10")) {
                isHaveHigh = true;
                hightTemp = probeBean.getHighTemp();
                lowTemp = probeBean.getHighTemp();
                lowText.setText("—— " + probeBean.getUnit());
                highText.setText((int) ((probeBean.getHighTemp() / 10.0 - 32) / 1.8 + 0.5) + " " + probeBean.getUnit());
                noPresetLayout.setVisibility(View.GONE);
                presetLayout.setVisibility(View.VISIBLE);
            } else {
                isHaveHigh = false;
                lowText.setText("—— " + probeBean.getUnit());
                highText.setText("—— " + probeBean.getUnit());
                noPresetLayout.setVisibility(View.VISIBLE);
                presetLayout.setVisibility(View.GONE);
            }
            if(probeBean.getCurrentTemp() < 30000){
                currentLayout.setVisibility(View.VISIBLE);
                noCurrentLayout.setVisibility(View.GONE);
                currentText.setText(""+(int) ((probeBean.getCurrentTemp() / 10.0 - 32) / 1.8 + 0.5));
            }else{
                currentLayout.setVisibility(View.GONE);
                noCurrentLayout.setVisibility(View.VISIBLE);
                currentText.setText("——");
            }
        }
        // Runs for every probe change, so the buttons and the trend always follow the new number.
        curUnitText.setText(probeBean.getUnit());
        initProbeNumber();
        initTrend();
    }

    /**
     * Leaves the all-probes view if it is active, then highlights the button for number and
     * disables it so that tapping it again does not reload. All other buttons are re-enabled.
     */
    private void initProbeNumber() {
        if(isAll){
            isAll = false;
            infoLayout.setVisibility(View.VISIBLE);
            allText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
        }
        for (int i = 0; i < probeTexts.size(); i++) {
            if (i == number - 1) {
                probeTexts.get(i).setBackgroundResource(checks[i]);
                probeTexts.get(i).setTextColor(getResources().getColor(R.color.normalWhite));
                probeTexts.get(i).setEnabled(false);
            } else {
                probeTexts.get(i).setBackgroundResource(R.drawable.bg_bbq_graph_probe_uncheck);
                probeTexts.get(i).setTextColor(getResources().getColor(R.color.grayWordColor1));
                probeTexts.get(i).setEnabled(true);
            }
        }
        SharedPreferences sharedPreferences = getSharedPreferences("com.valbenia.smartpro", MODE_PRIVATE);
        String color = sharedPreferences.getString("color" + SmartApplication.bleDeviceBeans.get(position).getAddress() + number, StringUtils.toHexColor(colors[number - 1]));
        ((GradientDrawable) probeTexts.get(number - 1).getBackground()).setColor(Color.parseColor(color));
        for (int i = 0; i < probeBeans.size(); i++) {
            if (probeBeans.get(i).getProbeNum() == number) {
                break;
            }
        }

    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Sharing needs storage access because both share options write a file to the external storage
     * root.
     */
    public void share(View view) {
        String permission[] = new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        requestPermission(permission);
    }

    private void requestPermission(String[] permissionStrings) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // Only the write permission is checked. When it is missing, both permissions are
            // requested with request code 0, and the dialog opens from onRequestPermissionsResult.
            // Below API 23 the permissions are granted at install.
            if (checkSelfPermission(permissionStrings[0]) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissionStrings,0);
            }else {
                showShareGraphDialog();
            }
        }else{
            showShareGraphDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0) {
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                // Only the first result is checked. When it is denied, nothing is shown and the
                // user must tap share again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showShareGraphDialog();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_graph_probe_all:
                // haveHistory is true when at least one probe's list has rows. Without any rows
                // the trend view is not updated, though the toggle styling still changes.
                boolean haveHistory = false;
                for(int i=0;i<historyBeans.size();i++){
                    if(historyBeans.get(i) != null && historyBeans.get(i).size() > 0){
                        haveHistory = true;
                        break;
                    }
                }
                // isAll is cleared before initProbeNumber runs, so its own reset block is skipped
                // and only the button styling happens there.
                if(isAll){
                    isAll = false;
                    bgLayout.setVisibility(View.VISIBLE);
                    infoLayout.setVisibility(View.VISIBLE);
                    allText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
                    initProbeNumber();
                    if(haveHistory){
                        trendView.setValue(unit, begin, historyBeans, number, isHaveHigh, lowTemp, hightTemp,lineColors,timeMode);
                    }
                }else{
                    isAll = true;
                    bgLayout.setVisibility(View.INVISIBLE);
                    infoLayout.setVisibility(View.GONE);
                    allText.setBackgroundResource(R.drawable.bg_bbq_degree_check);
                    for(int i=0;i<probeTexts.size();i++){
                        probeTexts.get(i).setBackgroundResource(checks[i]);
                        probeTexts.get(i).setTextColor(getResources().getColor(R.color.normalWhite));
                    }
                    if(haveHistory) {
                        // 0 goes in the probe-number slot here, as initTrend also does in all
                        // mode.
                        trendView.setValue(unit, begin, historyBeans, 0, isHaveHigh, lowTemp, hightTemp, lineColors, timeMode);
                    }
                }
                break;
            case R.id.iv_bbq_graph_arrow_left:
                // Calendar is lenient, so day 0 rolls back to the last day of the previous month:
                // going back from the 1st of March lands on the last day of February. Hour and
                // minute fields are kept.
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) - 1);
                requestHistory();
                break;
            case R.id.iv_bbq_graph_arrow_right:
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) + 1);
                requestHistory();
                break;
            case R.id.tv_bbq_graph_date:
                // The current day is saved so that cancelling the dialog can restore it. The
                // dialog is given the same calendar object.
                oldDate = calendar.getTime();
                showDateTimeDialog();
                break;
        }
    }

    /**
     * Shows the empty image when no history has been loaded yet. In all mode, only the first
     * probe's list decides whether the trend is shown. Otherwise the list at number - 1 decides,
     * and a number outside 1 to 6 leaves the views as they are.
     */
    private void initTrend() {
        if(historyBeans.size() == 0){
            trendView.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
        }else if(isAll){
            if(historyBeans.get(0).size() == 0){
                trendView.setVisibility(View.GONE);
                emptyImage.setVisibility(View.VISIBLE);
            }else {
                trendView.setVisibility(View.VISIBLE);
                emptyImage.setVisibility(View.GONE);
                trendView.setValue(unit, begin, historyBeans, 0, isHaveHigh, lowTemp, hightTemp, lineColors, timeMode);
            }
        }else if(number == 1){
            if(historyBeans.get(0).size() == 0){
                trendView.setVisibility(View.GONE);
                emptyImage.setVisibility(View.VISIBLE);
            }else {
                trendView.setVisibility(View.VISIBLE);
                emptyImage.setVisibility(View.GONE);
                trendView.setValue(unit, begin, historyBeans, number, isHaveHigh, lowTemp, hightTemp, lineColors, timeMode);
            }
        }else if(number == 2){
            if(historyBeans.get(1).size() == 0){
                trendView.setVisibility(View.GONE);
                emptyImage.setVisibility(View.VISIBLE);
            }else {
                trendView.setVisibility(View.VISIBLE);
                emptyImage.setVisibility(View.GONE);
                trendView.setValue(unit, begin, historyBeans, number, isHaveHigh, lowTemp, hightTemp, lineColors, timeMode);
            }
        }else if(number == 3){
            if(historyBeans.get(2).size() == 0){
                trendView.setVisibility(View.GONE);
                emptyImage.setVisibility(View.VISIBLE);
            }else {
                trendView.setVisibility(View.VISIBLE);
                emptyImage.setVisibility(View.GONE);
                trendView.setValue(unit, begin, historyBeans, number, isHaveHigh, lowTemp, hightTemp, lineColors, timeMode);
            }
        }else if(number == 4){
            if(historyBeans.get(3).size() == 0){
                trendView.setVisibility(View.GONE);
                emptyImage.setVisibility(View.VISIBLE);
            }else {
                trendView.setVisibility(View.VISIBLE);
                emptyImage.setVisibility(View.GONE);
                trendView.setValue(unit, begin, historyBeans, number, isHaveHigh, lowTemp, hightTemp, lineColors, timeMode);
            }
        }else if(number == 5){
            if(historyBeans.get(4).size() == 0){
                trendView.setVisibility(View.GONE);
                emptyImage.setVisibility(View.VISIBLE);
            }else {
                trendView.setVisibility(View.VISIBLE);
                emptyImage.setVisibility(View.GONE);
                trendView.setValue(unit, begin, historyBeans, number, isHaveHigh, lowTemp, hightTemp, lineColors, timeMode);
            }
        }else if(number == 6){
            if(historyBeans.get(5).size() == 0){
                trendView.setVisibility(View.GONE);
                emptyImage.setVisibility(View.VISIBLE);
            }else {
                trendView.setVisibility(View.VISIBLE);
                emptyImage.setVisibility(View.GONE);
                trendView.setValue(unit, begin, historyBeans, number, isHaveHigh, lowTemp, hightTemp, lineColors, timeMode);
            }
        }
    }

    private void requestHistory() {
        // The label uses yyyy-MM-dd, while the table names and timestamps use the compact yyyyMMdd
        // form.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        dateText.setText(format.format(calendar.getTime()));
        try {
            // Appending "000000" to the day makes a 14-digit string that dateToStamp parses as
            // local midnight. If parsing fails, begin keeps its previous value.
            begin = dateToStamp(new SimpleDateFormat("yyyyMMdd").format(calendar.getTime()) + "000000");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The lists are rebuilt from scratch on each call, so rows removed from a table also
        // vanish from the graph.
        historyBeans.clear();
        SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMdd");
        for(int i=0;i<probeBeans.size();i++){
            ArrayList<HistoryBean> beans = new ArrayList<>();
            // Each probe has its own database named device address + probe number, holding one
            // table per day named "bbq" + yyyyMMdd. inItDb is called with that table name before
            // query.
            dbHelper = new DbHelper(this, SmartApplication.bleDeviceBeans.get(position).getAddress()+probeBeans.get(i).getProbeNum(), null, 1);
            dbHelper.inItDb("bbq" + format1.format(calendar.getTime()));
            Cursor cursor = dbHelper.query("bbq" + format1.format(calendar.getTime()));
            while (cursor.moveToNext()) {
                HistoryBean histroyBean = new HistoryBean();
                String time = cursor.getString(cursor.getColumnIndex("time"));
                String temp = cursor.getString(cursor.getColumnIndex("temp"));
                try {
                    // If a row's time string cannot be parsed, setDateline is skipped, but the row
                    // is still added.
                    histroyBean.setDateline(dateToStamp(time));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The temp column must hold integer text; Integer.valueOf raises
                // NumberFormatException otherwise, and nothing here catches it.
                histroyBean.setDpValue(Integer.valueOf(temp));
                beans.add(histroyBean);
            }
            cursor.close();
            // Each helper is closed right after its cursor, and the field keeps only the last one
            // for onDestroy.
            dbHelper.close();
            historyBeans.add(beans);
        }
        initTrend();
    }

    /**
     * Opens a bottom-anchored sheet with file, image and cancel rows. Each action row dismisses
     * the sheet before starting its share.
     */
    private void showShareGraphDialog() {
        final Dialog dialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_bbq_graph_share, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog.show();
        // The CSV option is hidden in all mode because shareExcel exports only the list for
        // number.
        if (isAll) {
            dialog.findViewById(R.id.share_graph_file_layout).setVisibility(View.GONE);
        } else {
            dialog.findViewById(R.id.share_graph_file_layout).setVisibility(View.VISIBLE);
        }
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
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
    }

    private void shareExcel() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String date = format.format(new Date(System.currentTimeMillis()));
        // The name carries the probe number and a 14-digit timestamp, for example history_probe_2_
        // followed by the timestamp and .csv, in the external storage root. sharePath is set
        // before the null check, so an early return leaves it pointing at a file that was never
        // written; onDestroy checks that the file exists before deleting it.
        sharePath = Environment.getExternalStorageDirectory().getPath() + File.separator + new StringBuilder("history_probe_").append(number).append("_").append(date).append(".csv").toString();
        if(historyBeans.get(number-1) == null){
            return;
        }
        CsvUtil.bbqBleWriteCsvFile(historyBeans.get(number-1), unit, sharePath,timeMode);
        File file;
        if (sharePath != null) {
            Intent intent1 = new Intent(Intent.ACTION_SEND);
            file = new File(sharePath);
            if (Build.VERSION.SDK_INT >= 24) {
                intent1.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplication(), "com.valbenia.smartpro.fileprovider", file));
            } else {
                intent1.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            intent1.setType("*/*");
            Intent chooser = Intent.createChooser(intent1, "Share history file");
            // The chooser is started only if some activity can handle ACTION_SEND with this type,
            // so on devices without a share target nothing happens.
            if(intent1.resolveActivity(getPackageManager()) != null){
                // onDestroy deletes the shared file, as the target may read it after the chooser
                // returns.
                startActivityForResult(chooser,15);
            }
        }
    }

    private void shareImage() {
        // The decor view's drawing cache captures the whole window, including the status areas the
        // window draws, not just the graph.
        View decorView = getWindow().getDecorView();
        decorView.setDrawingCacheEnabled(true);
        decorView.buildDrawingCache();
        Bitmap bitmap = decorView.getDrawingCache();
        File file;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String date = format.format(new Date(System.currentTimeMillis()));
        // When getDrawingCache returns null, no file is written and sharePath keeps its earlier
        // value. The block below then acts on that earlier path, or does nothing if it is null.
        if (null != bitmap) {
            try {
                sharePath = Environment.getExternalStorageDirectory().getPath() + File.separator + "graph_" + date + ".png";
                file = new File(sharePath);
                FileOutputStream fos = null;
                fos = new FileOutputStream(file);
                // PNG is lossless, so the quality value 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            } catch (Exception e) {
                // Clearing the path on any write failure keeps the block below from sharing a
                // missing or partial file.
                sharePath = null;
            }
        }
        if (sharePath != null) {
            Intent intent1 = new Intent(Intent.ACTION_SEND);
            file = new File(sharePath);
            if (Build.VERSION.SDK_INT >= 24) {
                intent1.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplication(), "com.valbenia.smartpro.fileprovider", file));
            } else {
                intent1.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            intent1.setType("image/*");
            Intent chooser = Intent.createChooser(intent1, "Share screen shot");
            if(intent1.resolveActivity(getPackageManager()) != null){
                startActivityForResult(chooser,15);
            }
        }
    }

    private void showDateTimeDialog() {
        final BBQDateTimeDialog dateTimeDialog = new BBQDateTimeDialog(this, R.style.NormalDialog, calendar);
        dateTimeDialog.show();
        // Confirm reloads history for whatever day the dialog left in calendar. Cancel puts back
        // the day saved in oldDate before closing.
        dateTimeDialog.findViewById(R.id.tv_graph_date_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dateTimeDialog.dismiss();
                requestHistory();
            }
        });
        dateTimeDialog.findViewById(R.id.tv_graph_date_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calendar.setTime(oldDate);
                dateTimeDialog.dismiss();
            }
        });
    }

    /**
     * Parses a 14-digit yyyyMMddHHmmss string in the default time zone into epoch milliseconds. A
     * string that does not match throws ParseException to the caller. A new formatter is built per
     * call because SimpleDateFormat keeps internal state while parsing.
     */
    private long dateToStamp(String s) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = simpleDateFormat.parse(s);
        long ts = date.getTime();
        return ts;
    }
}
