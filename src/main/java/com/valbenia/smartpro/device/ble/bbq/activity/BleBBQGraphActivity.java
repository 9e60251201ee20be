/*
 * Shows one BLE barbecue device's probes: a header for the chosen probe (icon, name, alarm limits,
 * current temperature) and a trend chart of one day's stored readings, for that probe or for all
 * of them. initData picks the device by the "position" extra and the probe by the "number" extra.
 * setData fills the header, and requestHistory reads the day's rows from one SQLite helper per
 * probe into historyBeans, which initTrend hands to HistoryTrendView. A repeating 10-second timer
 * re-reads the same day, and the arrow buttons or the date dialog move the day. The share flow
 * asks for storage permission, writes a CSV or screenshot and offers it through a chooser;
 * onDestroy deletes the last written file.
 */
package com.valbenia.smartpro.device.ble.bbq.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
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
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.SmartApplication;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.bean.HistoryBean;
import com.valbenia.smartpro.base.utils.CsvUtil;
import com.valbenia.smartpro.base.utils.RequestCode;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.base.widget.HistoryTrendView;
import com.valbenia.smartpro.device.ble.bbq.bean.BbqDeviceBean;
import com.valbenia.smartpro.device.ble.bbq.bean.BbqProbeBean;
import com.valbenia.smartpro.device.ble.bbq.database.DbHelper;
import com.valbenia.smartpro.device.ble.bbq.utils.BBQHelper;
import com.valbenia.smartpro.device.ble.bbq.view.BBQDateTimeDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BleBBQGraphActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Selected probe as a 1-based probe number. setData matches it against getProbeNum, while
     * initTrend, shareExcel and the button lists index with number - 1.
     */
    private int number;
    /**
     * Index into SmartApplication.bleDeviceBeans for the device shown; also supplies the address
     * used in preference keys and database names.
     */
    private int position;
    private RelativeLayout bgLayout;
    private TextView lowText;
    private TextView highText;
    private TextView nameText;
    private TextView dateText;
    private LinearLayout noCurrentLayout;
    private LinearLayout noPresetLayout;
    private LinearLayout presetLayout;
    private ImageView emptyImage;
    private TextView currentText;
    private TextView curUnitText;
    private ImageView rightImage;
    private ImageView leftImage;
    private String unit;
    private TextView trendUnitText;
    private ImageView iconImage;
    private HistoryTrendView trendView;
    private TextView allText;
    private LinearLayout infoLayout;
    private RelativeLayout currentLayout;
    /**
     * When true, the chart draws every probe and the header for a single probe is hidden; toggled
     * only by the "all" button.
     */
    private boolean isAll = false;
    /**
     * Day being viewed. Arrows, the date dialog and requestHistory all read or change this one
     * instance.
     */
    private Calendar calendar;
    /**
     * Display setting read per device address (default true), passed to the chart and to the CSV
     * writer.
     */
    private boolean timeMode;
    /**
     * Low and high alarm limits, already converted from stored tenths of °F into the probe's
     * display unit by setData.
     */
    private int lowTemp;
    private int hightTemp;
    /**
     * Alarm mode string of the selected probe. setData treats "00" as unset, "10" as high limit
     * only and "11" as both limits.
     */
    private String mode;
    /**
     * Epoch milliseconds of local midnight for the viewed day, set by requestHistory and passed to
     * the chart as its start.
     */
    private long begin;
    /**
     * One list of readings per entry of probeBeans, in probeBeans order; rebuilt in full by every
     * requestHistory call.
     */
    private ArrayList<ArrayList<HistoryBean>> historyBeans = new ArrayList<>();
    private CountDownTimer countDownTimer;
    /**
     * Only the most recently opened helper is kept; requestHistory closes the previous one before
     * opening the next.
     */
    private DbHelper dbHelper;
    private List<TextView> probeTexts;
    /**
     * Calendar time saved before the date dialog opens, so Cancel can put the calendar back.
     */
    private Date oldDate;
    private List<BbqProbeBean> probeBeans;
    /**
     * Default line colour per probe slot; colors[probeNum - 1] is used when no colour is saved in
     * preferences.
     */
    private int[] colors;
    /**
     * Icon per icon index. Indexes 0 to 10 are preset foods, and index 11 is used for any custom
     * entry above 10.
     */
    private int[] images;
    /**
     * Selected background per probe button, one for each of the six entries in probeTexts.
     */
    private int[] checks;
    /**
     * Hex colour per probe slot, indexed by probeNum - 1 and sized to the device's probe count;
     * handed to the chart for its lines.
     */
    private String[] lineColors;
    /**
     * Path of the last CSV or PNG written for sharing, or null. Each new share overwrites it, so
     * only the latest file is deleted in onDestroy.
     */
    private String sharePath = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blue_tooth_graph);
        // The resource arrays are built before initViews and initData because initData reads
        // colors to produce default line colours.
        colors = new int[]{
                getResources().getColor(R.color.bbqNumber1),
                getResources().getColor(R.color.bbqNumber2),
                getResources().getColor(R.color.bbqNumber3),
                getResources().getColor(R.color.bbqNumber4),
                getResources().getColor(R.color.bbqNumber5),
                getResources().getColor(R.color.bbqNumber6),
                getResources().getColor(R.color.bbqNumber7),
                getResources().getColor(R.color.bbqNumber8)
        };
        images = new int[]{
                R.mipmap.icon_bbq_bull, R.mipmap.icon_bbq_calf, R.mipmap.icon_bbq_mutton, R.mipmap.icon_bbq_pig, R.mipmap.icon_bbq_chicken,
                R.mipmap.icon_bbq_turkey, R.mipmap.icon_bbq_fish, R.mipmap.icon_bbq_hamburger, R.mipmap.icon_bbq_fume,
                R.mipmap.icon_bbq_fire, R.mipmap.icon_bbq_pot, R.mipmap.icon_bbq_custom
        };
        checks = new int[]{
                R.drawable.bg_bbq_graph_probe_check1, R.drawable.bg_bbq_graph_probe_check2, R.drawable.bg_bbq_graph_probe_check3,
                R.drawable.bg_bbq_graph_probe_check4, R.drawable.bg_bbq_graph_probe_check5, R.drawable.bg_bbq_graph_probe_check6
        };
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
        currentText = (TextView) findViewById(R.id.tv_graph_current_temp);
        curUnitText = (TextView) findViewById(R.id.tv_graph_current_unit);
        dateText = (TextView) findViewById(R.id.tv_bbq_graph_date);
        allText = (TextView) findViewById(R.id.tv_graph_probe_all);
        trendUnitText = (TextView) findViewById(R.id.tv_trend_graph_unit);
        infoLayout = (LinearLayout) findViewById(R.id.ll_graph_probe_info);
        trendView = (HistoryTrendView) findViewById(R.id.bbq_graph_trend);
        noPresetLayout = (LinearLayout) findViewById(R.id.ll_bbq_graph_no_preset);
        presetLayout = (LinearLayout) findViewById(R.id.ll_bbq_graph_preset);
        noCurrentLayout = (LinearLayout) findViewById(R.id.ll_bbq_graph_no_current);
        bgLayout = (RelativeLayout) findViewById(R.id.bbq_background1);
        currentLayout = (RelativeLayout) findViewById(R.id.rl_bbq_graph_current_temp);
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
        // Each probe button selects probe i + 1 and rebuilds the header and chart from the history
        // already loaded, without a new database read.
        for (int i = 0; i < probeTexts.size(); i++) {
            final int finalI = i;
            probeTexts.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    number = finalI + 1;
                    setData();
                }
            });
        }
    }

    /**
     * Finishes at once when no BLE device is held, since everything below indexes bleDeviceBeans
     * by position.
     */
    private void initData() {
        if (SmartApplication.bleDeviceBeans.size() == 0) {
            finish();
            return;
        }
        position = getIntent().getIntExtra("position", 0);
        number = getIntent().getIntExtra("number", 0);
        // The device at position is cast to BbqDeviceBean, so the list entry must be of that type.
        probeBeans = ((BbqDeviceBean) SmartApplication.bleDeviceBeans.get(position)).getProbeBeans();
        lineColors = new String[SmartApplication.bleDeviceBeans.get(position).getProbeSum()];
        SharedPreferences preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        timeMode = preferences.getBoolean("time_mode" + SmartApplication.bleDeviceBeans.get(position).getAddress(), true);
        calendar = Calendar.getInstance();
        if (probeBeans != null) {
            if (probeBeans.size() <= 1) {
                allText.setVisibility(View.INVISIBLE);
            }
            for (int i = 0; i < probeBeans.size(); i++) {
                // Saved colour per probe under "color" + address + probeNum. For example, probe 3
                // with nothing saved falls back to the hex form of colors[2].
                String s = preferences.getString("color" + SmartApplication.bleDeviceBeans.get(position).getAddress() + probeBeans.get(i).getProbeNum(), StringUtils.toHexColor(colors[probeBeans.get(i).getProbeNum() - 1]));
                lineColors[probeBeans.get(i).getProbeNum() - 1] = s;
            }
            // Only as many buttons as there are probes are shown, so the first probeBeans.size()
            // buttons stand for the probes.
            for (int i = 0; i < probeBeans.size(); i++) {
                probeTexts.get(i).setVisibility(View.VISIBLE);
            }
            setData();
            requestHistory(false);
            // The interval and the total are both 10 seconds, so onTick has no work. onFinish
            // re-reads the day in refresh mode and restarts the timer, giving a poll every 10
            // seconds until onDestroy cancels it.
            countDownTimer = new CountDownTimer(1000 * 10, 1000 * 10) {
                @Override
                public void onTick(long l) {

                }

                @Override
                public void onFinish() {
                    requestHistory(true);
                    countDownTimer.start();
                }
            }.start();

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops the timer from starting another database read after the screen is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Closes the helper left open by the last requestHistory call.
        if (dbHelper != null) {
            dbHelper.close();
        }
        // Removes the last shared file, CSV or screenshot, when the screen goes away, as the share
        // target may read it after the chooser returns.
        if (sharePath != null) {
            File file = new File(sharePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Rebuilds the header for the probe whose probe number equals number. A matching probe must
     * exist, because probe is used without a null check.
     */
    private void setData() {
        BbqProbeBean probe = null;
        for (int i = 0; i < probeBeans.size(); i++) {
            if (probeBeans.get(i).getProbeNum() == number) {
                probe = probeBeans.get(i);
                break;
            }
        }
        unit = probe.getUnit();
        trendUnitText.setText(String.format(Locale.ENGLISH, getString(R.string.chart_unit), unit));
        if (!probe.getMode().equals("00")) {
            // Icon indexes above 10 show the probe's own name with the custom icon; lower ones
            // take the preset name and icon at that index.
            if (probe.getIconIndex() > 10) {
                nameText.setText(probe.getName());
                iconImage.setImageResource(images[11]);
            } else {
                nameText.setText(BBQHelper.names[probe.getIconIndex()]);
                iconImage.setImageResource(images[probe.getIconIndex()]);
            }
            nameText.setTextColor(getResources().getColor(R.color.normalBlack));
        } else {
            nameText.setText(getString(R.string.device_bbq_no_settings));
            nameText.setTextColor(getResources().getColor(R.color.dividingLineColor));
            iconImage.setImageResource(R.mipmap.icon_bbq_graph_no_preset_icon);
        }
        mode = probe.getMode();
        // Limits are stored as tenths of °F and rounded half up by adding 0.5 before the int cast.
        // In ℃, a stored 2120 gives (212.0 - 32) / 1.8 = 100.0, then 100.5, then 100. In ℉, a
        // stored 1655 gives 165.5 + 0.5, which becomes 166. For any other unit the previous limits
        // are kept.
        if (probe.getUnit().equals("℉")) {
            lowTemp = (int) (probe.getLowTemp() / 10.0 + 0.5);
            hightTemp = (int) (probe.getHighTemp() / 10.0 + 0.5);
        } else if (probe.getUnit().equals("℃")) {
            lowTemp = (int) ((probe.getLowTemp() / 10.0 - 32) / 1.8 + 0.5);
            hightTemp = (int) ((probe.getHighTemp() / 10.0 - 32) / 1.8 + 0.5);
        }
        // Mode "11" shows both limits and "10" shows only the high one. Every other mode shows
        // dashes and the no-preset layout.
        if (probe.getMode().equals("11")) {
            lowText.setText(lowTemp + " " + probe.getUnit());
            highText.setText(hightTemp + " " + probe.getUnit());
            noPresetLayout.setVisibility(View.GONE);
            presetLayout.setVisibility(View.VISIBLE);
        } else if (probe.getMode().equals("10")) {
            lowText.setText("—— " + probe.getUnit());
            highText.setText(hightTemp + " " + probe.getUnit());
            noPresetLayout.setVisibility(View.GONE);
            presetLayout.setVisibility(View.VISIBLE);
        } else {
            lowText.setText("—— " + probe.getUnit());
            highText.setText("—— " + probe.getUnit());
            noPresetLayout.setVisibility(View.VISIBLE);
            presetLayout.setVisibility(View.GONE);
        }
        // A stored current temperature of 30000 or more is treated as no reading and swaps in the
        // no-current layout.
        if (probe.getCurrentTemp() < 30000) {
            currentLayout.setVisibility(View.VISIBLE);
            noCurrentLayout.setVisibility(View.GONE);
            if (probe.getUnit().equals("℉")) {
                currentText.setText("" + (int) (probe.getCurrentTemp() / 10.0 + 0.5));
            } else if (probe.getUnit().equals("℃")) {
                // Math.floor rounds correctly below zero, where a cast would cut toward zero. A
                // stored 100 is 10 °F, giving (10 - 32) / 1.8 + 0.5 = -11.72; floor gives -12,
                // while an int cast would give -11.
                currentText.setText("" + (int) Math.floor((probe.getCurrentTemp() / 10.0 - 32) / 1.8 + 0.5));
            }
        } else {
            currentLayout.setVisibility(View.GONE);
            noCurrentLayout.setVisibility(View.VISIBLE);
            currentText.setText("——");
        }
        curUnitText.setText(probe.getUnit());
        initProbeNumber();
        initTrend(false);
    }

    /**
     * Redraws the probe buttons and header visibility from isAll and number.
     */
    private void initProbeNumber() {
        // In all mode every button takes its selected background, stays enabled and is tinted with
        // the probe bean's colour when one is set. The cast requires each check drawable to be a
        // GradientDrawable.
        if (isAll) {
            bgLayout.setVisibility(View.INVISIBLE);
            infoLayout.setVisibility(View.GONE);
            allText.setBackgroundResource(R.drawable.bg_bbq_degree_check);
            for (int i = 0; i < probeTexts.size(); i++) {
                probeTexts.get(i).setBackgroundResource(checks[i]);
                probeTexts.get(i).setTextColor(getResources().getColor(R.color.normalWhite));
                probeTexts.get(i).setEnabled(true);
                for (int j = 0; j < probeBeans.size(); j++) {
                    if (probeBeans.get(j).getProbeNum() == i + 1) {
                        if (probeBeans.get(j).getColor() != null) {
                            ((GradientDrawable) probeTexts.get(i).getBackground()).setColor(Color.parseColor(probeBeans.get(j).getColor()));
                        }
                    }
                }
            }
        } else {
            bgLayout.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.VISIBLE);
            allText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
            for (int i = 0; i < probeTexts.size(); i++) {
                // In single mode the chosen button is disabled, so tapping it again does nothing,
                // and the others are greyed and tappable.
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
            SharedPreferences preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
            // The selected button is tinted with the same preference key and default that initData
            // used for lineColors, so the button matches its chart line.
            String s = preferences.getString("color" + SmartApplication.bleDeviceBeans.get(position).getAddress() + number, StringUtils.toHexColor(colors[number - 1]));
            ((GradientDrawable) probeTexts.get(number - 1).getBackground()).setColor(Color.parseColor(s));
        }
    }

    public void goBack(View view) {
        finish();
    }

    public void share(View view) {
        requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
    }

    /**
     * Below Android M the permissions are granted at install, so the dialog opens straight away.
     */
    private void requestPermission(String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the first permission decides whether to ask. Request code
            // RQEUEST_STORAGE_PERMISSION is matched in onRequestPermissionsResult.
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RequestCode.RQEUEST_STORAGE_PERMISSION) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Only the first grant result is checked. A denial leaves the screen as it was,
                // and sharing can be retried.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showShareGraphDialog();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_bbq_graph_arrow_right:
                // Calendar is lenient by default, so day + 1 or day - 1 rolls over month and year
                // ends; the 31st of January plus one becomes the 1st of February. The day's data
                // is then reloaded from scratch.
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) + 1);
                requestHistory(false);
                break;
            case R.id.iv_bbq_graph_arrow_left:
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) - 1);
                requestHistory(false);
                break;
            case R.id.tv_bbq_graph_date:
                // Saved before the dialog opens so its Cancel handler can restore the calendar.
                oldDate = calendar.getTime();
                showDateTimeDialog();
                break;
            case R.id.tv_graph_probe_all:
                // Toggling needs no reload, since historyBeans already holds every probe; only the
                // buttons and the chart are redrawn.
                if (isAll) {
                    isAll = false;
                    initProbeNumber();
                    initTrend(false);
                } else {
                    isAll = true;
                    initProbeNumber();
                    initTrend(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Chooses between the chart and the empty image. With isRefresh true, only the lines are
     * replaced through refreshLine; otherwise setValue configures the chart in full with unit,
     * start time, the probe number (0 for all), mode, limits, colours and time mode.
     */
    private void initTrend(boolean isRefresh) {
        // An empty historyBeans means no probe lists were built, so there is nothing to draw.
        if (historyBeans.size() == 0) {
            trendView.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
        } else if (isAll) {
            // In all mode, emptiness is judged by the first probe's list alone.
            if (historyBeans.get(0).size() == 0) {
                trendView.setVisibility(View.GONE);
                emptyImage.setVisibility(View.VISIBLE);
            } else {
                trendView.setVisibility(View.VISIBLE);
                emptyImage.setVisibility(View.GONE);
                if (isRefresh) {
                    trendView.refreshLine(historyBeans);
                } else {
                    trendView.setValue(unit, begin, historyBeans, 0, mode, hightTemp, lowTemp, 1L, lineColors, timeMode);
                }
            }
        } else {
            // In single mode the selected probe's list is found by position number - 1 in
            // historyBeans.
            if (historyBeans.get(number - 1).size() == 0) {
                trendView.setVisibility(View.GONE);
                emptyImage.setVisibility(View.VISIBLE);
            } else {
                trendView.setVisibility(View.VISIBLE);
                emptyImage.setVisibility(View.GONE);
                if (isRefresh) {
                    trendView.refreshLine(historyBeans);
                } else {
                    trendView.setValue(unit, begin, historyBeans, number, mode, hightTemp, lowTemp, 1L, lineColors, timeMode);
                }
            }
        }
    }

    /**
     * Loads the viewed day's readings for every probe and redraws. The timer passes true so the
     * chart keeps its setup; the user's actions pass false.
     */
    private void requestHistory(boolean isRefresh) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        dateText.setText(format.format(calendar.getTime()));
        SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMdd");
        // Appending "000000" gives midnight of the viewed day in the 14-digit form that
        // dateToStamp parses.
        begin = dateToStamp(format1.format(calendar.getTime()) + "000000");
        historyBeans.clear();
        for (int i = 0; i < probeBeans.size(); i++) {
            ArrayList<HistoryBean> beans = new ArrayList<>();
            // Each probe has its own database named by device address plus probe number. The
            // previous helper is closed before the next is opened, and the last one stays open
            // until the next call or onDestroy.
            if (dbHelper != null) {
                dbHelper.close();
            }
            dbHelper = new DbHelper(BleBBQGraphActivity.this, SmartApplication.bleDeviceBeans.get(position).getAddress() + probeBeans.get(i).getProbeNum(), null, 1);
            // The day's table name, "bbq" followed by the date digits, is passed to inItDb before
            // it is queried.
            dbHelper.inItDb("bbq" + format1.format(calendar.getTime()));
            Cursor cursor = dbHelper.query("bbq" + format1.format(calendar.getTime()));
            while (cursor.moveToNext()) {
                HistoryBean historyBean = new HistoryBean();
                // Each row's time must be in the 14-digit form dateToStamp parses, or its
                // timestamp becomes 0. A temp that is not an integer string makes Integer.valueOf
                // throw.
                String time = cursor.getString(cursor.getColumnIndex("time"));
                String temp = cursor.getString(cursor.getColumnIndex("temp"));
                historyBean.setDateline(dateToStamp(time));
                historyBean.setDpValue(Integer.valueOf(temp));
                beans.add(historyBean);
            }
            cursor.close();
            historyBeans.add(beans);
        }
        initTrend(isRefresh);
    }

    /**
     * Opens a bottom sheet with file, image and cancel options. Each option dismisses the sheet
     * before acting.
     */
    private void showShareGraphDialog() {
        Dialog dialog = new Dialog(this, R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_bbq_graph_share, null);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();

        // The file option is hidden in all mode, because shareExcel writes only the selected
        // probe's list.
        if (isAll) {
            dialog.findViewById(R.id.share_graph_file_layout).setVisibility(View.GONE);
        } else {
            dialog.findViewById(R.id.share_graph_file_layout).setVisibility(View.VISIBLE);
        }
        dialog.findViewById(R.id.share_graph_file_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                shareExcel();
            }
        });
        dialog.findViewById(R.id.share_graph_image_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

    /**
     * Writes the selected probe's readings to history_probe_<number>_<timestamp>.csv under the
     * app's "csvFiles" external directory and offers it through a chooser.
     */
    private void shareExcel() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String time = simpleDateFormat.format(new Date(System.currentTimeMillis()));
        sharePath = getExternalFilesDir("csvFiles").getPath() + File.separator + "history_probe_" + number + "_" + time + ".csv";

        if (historyBeans.get(number - 1) == null) {
            return;
        }
        CsvUtil.bbqBleWriteCsvFile(historyBeans.get(number - 1), unit, sharePath, timeMode);

        if (sharePath == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        File file = new File(sharePath);
        Uri fileURI = null;
        // From Android N a content URI from FileProvider, under the app's authority, is shared;
        // older versions share a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileURI = FileProvider.getUriForFile(
                    getApplication(),
                    "com.valbenia.smartpro.fileprovider",
                    file);
            intent.putExtra(Intent.EXTRA_STREAM, fileURI);
        } else {
            fileURI = Uri.fromFile(file);
            intent.putExtra(Intent.EXTRA_STREAM, fileURI);
        }
        intent.setType("*/*");
        Intent shareIntent = Intent.createChooser(intent, "Share history file");
        if (intent.resolveActivity(getPackageManager()) != null) {
            // onDestroy deletes the shared file, as the target may read it after the chooser
            // returns.
            startActivityForResult(shareIntent, RequestCode.SHARE_GRAPH);
        }
    }

    /**
     * Captures the window's decor view from its drawing cache as a PNG under the app's "images"
     * external directory and offers it through a chooser.
     */
    private void shareImage() {
        View decorView = getWindow().getDecorView();
        decorView.setDrawingCacheEnabled(true);
        decorView.buildDrawingCache();
        Bitmap bitmap = decorView.getDrawingCache(); //获得截图
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String time = simpleDateFormat.format(new Date(System.currentTimeMillis()));
        // Cleared first so a failed capture or write leaves no path. Sharing is then skipped, and
        // onDestroy has nothing to delete.
        sharePath = null;
        if (bitmap != null) {
            try {
                sharePath = getExternalFilesDir("images").getPath() + File.separator + "graph_" + time + ".png";
                File file = new File(sharePath);
                try (FileOutputStream fos = new FileOutputStream(file)) {   //向指定路径写图片
                    //压缩为PNG格式 ，100 代表不压缩
                    if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                        sharePath = null;
                    }
                    fos.flush();
                }
            } catch (Exception e) {
                sharePath = null;
            }
        }
        // From Android N a FileProvider content URI is shared; older versions use a file URI. The
        // chooser opens only if some activity can handle the send intent.
        if (sharePath != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            File file = new File(sharePath);
            Uri fileURI = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fileURI = FileProvider.getUriForFile(
                        getApplication(),
                        "com.valbenia.smartpro.fileprovider",
                        file);
                intent.putExtra(Intent.EXTRA_STREAM, fileURI);
            } else {
                fileURI = Uri.fromFile(file);
                intent.putExtra(Intent.EXTRA_STREAM, fileURI);
            }
            intent.setType("image/*");
            Intent shareIntent = Intent.createChooser(intent, "Share screen shot");
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(shareIntent, RequestCode.SHARE_GRAPH);
            }
        }
        // The drawing cache is released whether or not the share went ahead.
        decorView.destroyDrawingCache();
        decorView.setDrawingCacheEnabled(false);
    }


    /**
     * Shows the date dialog on the shared calendar. Confirm reloads the day the calendar now
     * holds; Cancel restores oldDate without a reload, since the loaded data still belongs to that
     * day.
     */
    private void showDateTimeDialog() {
        BBQDateTimeDialog dateTimeDialog = new BBQDateTimeDialog(this, R.style.NormalDialog, calendar);
        dateTimeDialog.show();
        dateTimeDialog.findViewById(R.id.tv_graph_date_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateTimeDialog.dismiss();
                requestHistory(false);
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
     * Parses a 14-digit year-to-second string in the default time zone into epoch milliseconds.
     * Unparseable input yields 0 rather than an exception.
     */
    private long dateToStamp(String s) {
        long res = 0;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            Date date = simpleDateFormat.parse(s);
            res = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return res;
    }
}
