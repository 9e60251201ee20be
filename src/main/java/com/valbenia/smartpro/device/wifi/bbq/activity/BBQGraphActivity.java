/*
 * Shows one day of temperature history for a device with up to four probes as a trend chart, next
 * to the selected probe's preset limits and current reading. onCreate takes the device id, probe
 * number, product id and probe list from the intent and fills the header through setData.
 * requestHistory then loads the day that starts at midnight of calendar, from the valbenia history
 * endpoint through Retrofit or from the Tuya log API, as isChangeData chooses. Both asynchronous
 * paths end by posting GET_HISTORY_SUCCESS to handler, which parses the stored response into
 * historyBeans, one list per data point 107 to 110, and draws it through initTrend; for the
 * valbenia source on today's date it then posts REFRESH_HISTORY every 20 seconds to append live
 * values. Arrow, date and probe controls change calendar, number or isAll and then reload or only
 * redraw, and the share dialog writes a CSV of the selected probe or a PNG screenshot and hands it
 * to a chooser.
 */
package com.valbenia.smartpro.device.wifi.bbq.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.bean.HistoryBean;
import com.valbenia.smartpro.base.bean.HistoryResultBean;
import com.valbenia.smartpro.base.retrofit.DataResponseBody;
import com.valbenia.smartpro.base.retrofit.RetrofitCallBack;
import com.valbenia.smartpro.base.retrofit.WifiApi;
import com.valbenia.smartpro.base.utils.CsvUtil;
import com.valbenia.smartpro.base.utils.RequestCode;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.base.widget.HistoryTrendView;
import com.valbenia.smartpro.base.widget.LoadingDialog;
import com.valbenia.smartpro.device.wifi.bbq.bean.ProbeBean;
import com.valbenia.smartpro.device.wifi.bbq.bean.TuyaHistoryBean;
import com.valbenia.smartpro.device.wifi.bbq.util.BBQHelper;
import com.valbenia.smartpro.device.wifi.bbq.view.BBQDateTimeDialog;
import com.valbenia.smartpro.home.wifi.activity.WifiActivity;
import com.valbenia.smartpro.home.wifi.bean.ReqHistorysBean;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Implements OnClickListener so that every control registered in initViews lands in onClick, which
 * tells the controls apart by view id.
 */
public class BBQGraphActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iconImage, emptyImage, rightImage, leftImage;
    private TextView nameText, lowText, highText, currentText,curUnitText, dateText, allText, probeText1, probeText2, probeText3, probeText4, trendUnitText;
    private LinearLayout infoLayout, noPresetLayout,presetLayout,noCurrentLayout;
    private RelativeLayout currentLayout,bgLayout;
    private HistoryTrendView trendView;
    private LoadingDialog loadingDialog;
    /**
     * Device id, used by both history requests and to read live data point values from the Tuya
     * data cache during the refresh.
     */
    private String devId;
    /**
     * Selected probe, counted from 1. It indexes historyBeans and colors at number - 1, and number
     * + 106 gives the data point key of its live temperature, so probe 2 reads list 1 and key
     * "108".
     */
    private int number;
    /**
     * When true the chart draws every probe, initTrend passes 0 as the probe to setValue, and
     * sharing as a file is hidden.
     */
    private boolean isAll = false;
    private String unit, mode;
    /**
     * Preset limits already converted to the probe's display unit by setData; they keep their old
     * values when the unit is neither ℉ nor ℃.
     */
    private int hightTemp, lowTemp;
    /**
     * One list per entry of dpList, in the same order. Both parsers clear and rebuild all four
     * lists on each load, and the live refresh appends to them.
     */
    private ArrayList<ArrayList<HistoryBean>> historyBeans = new ArrayList<>();
    /**
     * Probe snapshot taken from the intent. It is assigned only in initData, so units, modes,
     * faults and colors stay as they were when the screen opened.
     */
    private List<ProbeBean> probeBeans;
    /**
     * Selected day. The arrows and the date dialog change it, and requestHistory uses only its
     * date part to compute begin.
     */
    private Calendar calendar;
    /**
     * Tuya pages gathered for the current load. requestTuyaHistory resets it to null so pages from
     * an earlier day are not mixed in.
     */
    private TuyaHistoryBean historyBean;
    /**
     * Data point ids 107 to 110 in probe order, so index i belongs to probe i + 1.
     */
    private List<Integer> dpList = new ArrayList<>();
    private int[] images;
    /**
     * Path of the most recent shared file. Each share replaces it, and onDestroy deletes whatever
     * it names.
     */
    private String sharePath = null;
    private TextView replaceText;
    /**
     * Start of the selected day in milliseconds. Every request window and the today check run from
     * begin to begin + 86,400,000.
     */
    private long begin;
    private String productId;
    /**
     * Response of the last valbenia request, read by parseValbeniaHistory; null after an error.
     */
    private HistoryResultBean resultBean;
    /**
     * Value of calendar before the date dialog opens, so cancel can put it back.
     */
    private Date oldDate;
    /**
     * Probe colors indexed by probe number - 1, filled in initData and passed to the chart.
     */
    private String[] colors = new String[4];
    private boolean isChangeData = false;//true为涂鸦数据,false为inkbird数据

    /**
     * HISTORY_PROGRESS carries a percentage text in obj; the other two codes are sent empty.
     */
    private static final int HISTORY_PROGRESS = 0, GET_HISTORY_SUCCESS = 1, REFRESH_HISTORY = 2;

    /**
     * Every load, progress step and live refresh runs through this callback, so parsing and view
     * updates happen on the handler's thread no matter which thread the network callback used.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HISTORY_PROGRESS://history progress
                    // Progress can arrive after the dialog was dismissed; it only changes the text
                    // while the dialog is still showing.
                    if (loadingDialog.isShowing()) {
                        loadingDialog.setDialogText(msg.obj.toString());
                    }
                    break;
                case GET_HISTORY_SUCCESS://get history success
                    // Each load ends the live refresh of the load before it.
                    handler.removeMessages(REFRESH_HISTORY);
                    // A failure while parsing or drawing still dismisses the dialog, and the chart
                    // keeps whatever it showed before.
                    try {
                        loadingDialog.dismiss();
                        if(isChangeData){
                            parseTuyaHistory();
                            initTrend(false);
                        }else {
                            parseValbeniaHistory();
                            initTrend(false);
                            // Live refresh starts only for the valbenia source and only on today's
                            // chart. The Tuya source and other days show a fixed snapshot.
                            long now = System.currentTimeMillis();
                            // begin + 86,400,000 is the next midnight: with begin at today's
                            // midnight and now at noon the refresh starts, while for yesterday now
                            // is past the window and nothing is scheduled.
                            if (now >= begin && now < begin + 1000 * 60 * 60 * 24) {
                                handler.sendEmptyMessageDelayed(REFRESH_HISTORY,1000 * 20);
                            }
                        }
                    } catch (Exception e) {
                        loadingDialog.dismiss();
                    }

                    break;
                case REFRESH_HISTORY:
                    // append the current device values to the trend and update the current temperature
                    try {
                        // Reads the latest data point values that the Tuya SDK keeps for the
                        // device, not a new history request.
                        DeviceBean deviceBean = TuyaHomeSdk.getDataInstance().getDeviceBean(devId);
                        for (int i=0;i<historyBeans.size();i++){
                            ProbeBean probe = null;
                            for (int p=0;p<probeBeans.size();p++){
                                // List index i belongs to probe i + 1. A missing or faulty probe
                                // gets no new point, so its line stops growing.
                                if(probeBeans.get(p).getNumber() == i+1){
                                    probe = probeBeans.get(p);
                                    break;
                                }
                            }
                            if(probe != null && !probe.isFault()){
                                // Divides the raw value by 10, the same scale the parsers store,
                                // so new points line up with the loaded history.
                                HistoryBean historyBean = new HistoryBean(dpList.get(i), (int)deviceBean.getDps().get(String.valueOf(dpList.get(i))) / 10,System.currentTimeMillis());
                                historyBeans.get(i).add(historyBean);
                            }
                        }

                        // Live temperature of the selected probe: probe 1 reads key "107".
                        int temp = (int)deviceBean.getDps().get("" + (number + 106));
                        // Integer-divides by 10, then divides by 10 as a double and converts ℉ to
                        // ℃ with rounding: a raw 16500 gives 1650, then 165.0 ℉, then (165 - 32) /
                        // 1.8 + 0.5 = 74.39, floored to 74. The ℉ branch gives 165.
                        if("℃".equals(unit)){
                            currentText.setText((int) Math.floor((((double) (temp / 10)) / 10 - 32) / 1.8 + 0.5)+"");
                        }else {
                            currentText.setText((int) ((((double) (temp / 10)) / 10) + 0.5)+"");
                        }
                        // true makes initTrend call refreshLine with the extended lists instead of
                        // setting up the chart again with setValue.
                        initTrend(true);
                    }catch (Exception ignored){
                    }
                    // The refresh reschedules itself every 20 s even when the update above throws.
                    // The next history load or onDestroy removes it.
                    handler.sendEmptyMessageDelayed(REFRESH_HISTORY,1000 * 20);
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbqgraph);
        // Icon table indexed by the probe's icon index 0 to 10; setData uses the last entry, index
        // 11, for any index above 10.
        images = new int[]{
                R.mipmap.icon_bbq_bull, R.mipmap.icon_bbq_calf, R.mipmap.icon_bbq_mutton, R.mipmap.icon_bbq_pig,
                R.mipmap.icon_bbq_chicken, R.mipmap.icon_bbq_turkey, R.mipmap.icon_bbq_fish, R.mipmap.icon_bbq_hamburger,
                R.mipmap.icon_bbq_fume, R.mipmap.icon_bbq_fire, R.mipmap.icon_bbq_pot, R.mipmap.icon_bbq_custom};

        // Shown before initData so that the first request's progress has a dialog to update.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every pending message, which also stops the 20-second refresh loop.
        handler.removeCallbacksAndMessages(null);
        // The last shared file is removed only now, as the receiving app may read it after the
        // chooser returns.
        try {
            // When nothing was shared sharePath is null, the File constructor throws, and the
            // catch below absorbs it.
            File deleteFile = new File(sharePath);
            if (deleteFile.exists()) {
                deleteFile.delete();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Binds the views and sends all clicks to onClick.
     */
    private void initViews() {
        iconImage = findViewById(R.id.iv_bbq_graph_icon);
        emptyImage = findViewById(R.id.iv_bbq_graph_empty);
        rightImage = findViewById(R.id.iv_bbq_graph_arrow_right);
        leftImage = findViewById(R.id.iv_bbq_graph_arrow_left);
        nameText = findViewById(R.id.tv_bbq_graph_name);
        lowText = findViewById(R.id.tv_bbq_graph_low);
        highText = findViewById(R.id.tv_bbq_graph_high);
        currentText = findViewById(R.id.tv_graph_current_temp);
        curUnitText = findViewById(R.id.tv_graph_current_unit);
        dateText = findViewById(R.id.tv_bbq_graph_date);
        allText = findViewById(R.id.tv_graph_probe_all);
        probeText1 = findViewById(R.id.tv_graph_probe1);
        probeText2 = findViewById(R.id.tv_graph_probe2);
        probeText3 = findViewById(R.id.tv_graph_probe3);
        probeText4 = findViewById(R.id.tv_graph_probe4);
        trendUnitText = findViewById(R.id.tv_trend_graph_unit);
        infoLayout = findViewById(R.id.ll_graph_probe_info);
        noPresetLayout = findViewById(R.id.ll_bbq_graph_no_preset);
        presetLayout = findViewById(R.id.ll_bbq_graph_preset);
        noCurrentLayout = findViewById(R.id.ll_bbq_graph_no_current);
        currentLayout = findViewById(R.id.rl_bbq_graph_current_temp);
        trendView = findViewById(R.id.bbq_graph_trend);
        bgLayout = findViewById(R.id.bbq_background1);
        replaceText = findViewById(R.id.tv_trend_graph_replace);
        rightImage.setOnClickListener(this);
        leftImage.setOnClickListener(this);
        dateText.setOnClickListener(this);
        allText.setOnClickListener(this);
        probeText1.setOnClickListener(this);
        probeText2.setOnClickListener(this);
        probeText3.setOnClickListener(this);
        probeText4.setOnClickListener(this);
        replaceText.setOnClickListener(this);
    }

    private void initData() {
        // The intent must carry the device id, probe number, product id and a serializable probe
        // list.
        devId = getIntent().getStringExtra("devId");
        number = getIntent().getIntExtra("number", 0);
        productId = getIntent().getStringExtra("productId");
        probeBeans = (List<ProbeBean>) getIntent().getSerializableExtra("probeBeans");
        // Each probe's number indexes colors at number - 1, so numbers must lie between 1 and 4.
        for (int i = 0; i < probeBeans.size(); i++){
            colors[probeBeans.get(i).getNumber()-1] = probeBeans.get(i).getColor();
        }
        calendar = Calendar.getInstance();

        if (probeBeans != null) {
            setData();
        }

        // The order here must match the "107,108,109,110" list in requestTuyaHistory and the
        // number + 106 key used by the refresh.
        dpList.add(107);
        dpList.add(108);
        dpList.add(109);
        dpList.add(110);

        // calendar was just set to now, so the first load is today's data.
        requestHistory();
    }

    //setting probe data
    private void setData() {
        ProbeBean probeBean = null;
        for (int i = 0; i < probeBeans.size(); i++) {
            if (probeBeans.get(i).getNumber() == number) {
                probeBean = probeBeans.get(i);
                break;
            }
        }

        unit = probeBean.getUnit();
        trendUnitText.setText(String.format(Locale.ENGLISH, getString(R.string.chart_unit), unit));
        // Mode "00" means the probe has no preset, so a placeholder name and icon are shown.
        // Further down, "11" shows both limits, "10" shows only the high limit, and any other mode
        // shows the no-preset layout.
        if ("00".equals(probeBean.getMode())) {
            nameText.setText(getString(R.string.device_bbq_no_settings));
            nameText.setTextColor(getResources().getColor(R.color.dividingLineColor));
            iconImage.setImageResource(R.mipmap.icon_bbq_graph_no_preset_icon);
        } else {
            // Icon indexes above 10 mark a custom preset, whose name is decoded and cut at the
            // first "#^#" separator before it is shown.
            if (probeBean.getIconIndex() > 10) {
                String[] namePlus = StringUtils.decode(probeBean.getName()).split("#\\^#");
                nameText.setText(namePlus[0]);
                iconImage.setImageResource(images[11]);
            } else {
                nameText.setText(BBQHelper.names[probeBean.getIconIndex()]);
                iconImage.setImageResource(images[probeBean.getIconIndex()]);
            }
            nameText.setTextColor(getResources().getColor(R.color.normalBlack));
        }

        mode = probeBean.getMode();
        //set low and high
        if (probeBean.getUnit().equals("℉")) {
            // Raw limits are ℉ times 10. A raw low of 1450 gives 145.0 + 0.5, cast to 145 ℉; in ℃
            // it gives (145 - 32) / 1.8 + 0.5 = 63.28, cast to 63.
            lowTemp = (int) ((((double) probeBean.getLow()) / 10) + 0.5);
            hightTemp = (int) ((((double) probeBean.getHigh()) / 10) + 0.5);
        } else if (probeBean.getUnit().equals("℃")) {
            lowTemp = (int) ((((double) probeBean.getLow() / 10) - 32) / 1.8 + 0.5);
            hightTemp = (int) ((((double) probeBean.getHigh() / 10) - 32) / 1.8 + 0.5);
        }
        if ("11".equals(mode)) {
            lowText.setText(lowTemp + " " + probeBean.getUnit());
            highText.setText(hightTemp + " " + probeBean.getUnit());
            noPresetLayout.setVisibility(View.GONE);
            presetLayout.setVisibility(View.VISIBLE);
        } else if ("10".equals(mode)) {
            lowText.setText("——" + " " + probeBean.getUnit());
            highText.setText(hightTemp + " " + probeBean.getUnit());
            noPresetLayout.setVisibility(View.GONE);
            presetLayout.setVisibility(View.VISIBLE);
        } else {
            lowText.setText("——" + " " + probeBean.getUnit());
            highText.setText("——" + " " + probeBean.getUnit());
            noPresetLayout.setVisibility(View.VISIBLE);
            presetLayout.setVisibility(View.GONE);
        }

        //set current temperature
        if(probeBean.isFault()){
            currentLayout.setVisibility(View.GONE);
            noCurrentLayout.setVisibility(View.VISIBLE);
            currentText.setText("——");
        }else {
            // A raw reading whose tenth is 30000 or more is treated as no reading: raw 300000
            // gives 30000 and shows the no-current layout.
            if((probeBean.getTemp() / 10) < 30000){
                currentLayout.setVisibility(View.VISIBLE);
                noCurrentLayout.setVisibility(View.GONE);
                if(probeBean.getUnit().equals("℉")){
                    // Same scaling as the refresh: raw 16500 shows 165 ℉, or 74 ℃ in the branch
                    // below.
                    currentText.setText((int) ((((double) (probeBean.getTemp() / 10)) / 10) + 0.5)+"");
                }else if(probeBean.getUnit().equals("℃")){
                    currentText.setText((int) Math.floor((((double) (probeBean.getTemp() / 10)) / 10 - 32) / 1.8 + 0.5)+"");
                }
            }else {
                currentLayout.setVisibility(View.GONE);
                noCurrentLayout.setVisibility(View.VISIBLE);
                currentText.setText("——");
            }
        }
        curUnitText.setText(probeBean.getUnit());
        // Redraws from the current historyBeans without a new request. On the first call from
        // initData the lists are still empty, so initTrend shows the empty image until data
        // arrives.
        initProbeNumber();
        initTrend(false);
    }

    //setting probe select status
    private void initProbeNumber() {
        // All-probes mode colors and enables every probe button, so tapping any one of them leaves
        // this mode through onClick.
        if (isAll) {
            bgLayout.setVisibility(View.INVISIBLE);
            infoLayout.setVisibility(View.GONE);//所选探针信息
            allText.setBackgroundResource(R.drawable.bg_bbq_degree_check);
            probeText1.setBackgroundResource(R.drawable.bg_bbq_graph_probe_check1);
            probeText2.setBackgroundResource(R.drawable.bg_bbq_graph_probe_check2);
            probeText3.setBackgroundResource(R.drawable.bg_bbq_graph_probe_check3);
            probeText4.setBackgroundResource(R.drawable.bg_bbq_graph_probe_check4);
            for (int i = 0; i < probeBeans.size(); i++) {
                if (probeBeans.get(i).getNumber() == 1) {
                    // The cast to GradientDrawable requires these background drawables to be shape
                    // drawables. Probes without a color keep the drawable's own fill.
                    if (probeBeans.get(i).getColor() != null) {
                        ((GradientDrawable) probeText1.getBackground()).setColor(Color.parseColor(probeBeans.get(i).getColor()));
                    }
                } else if (probeBeans.get(i).getNumber() == 2) {
                    if (probeBeans.get(i).getColor() != null) {
                        ((GradientDrawable) probeText2.getBackground()).setColor(Color.parseColor(probeBeans.get(i).getColor()));
                    }
                } else if (probeBeans.get(i).getNumber() == 3) {
                    if (probeBeans.get(i).getColor() != null) {
                        ((GradientDrawable) probeText3.getBackground()).setColor(Color.parseColor(probeBeans.get(i).getColor()));
                    }
                } else if (probeBeans.get(i).getNumber() == 4) {
                    if (probeBeans.get(i).getColor() != null) {
                        ((GradientDrawable) probeText4.getBackground()).setColor(Color.parseColor(probeBeans.get(i).getColor()));
                    }
                }
            }
            probeText1.setTextColor(getResources().getColor(R.color.normalWhite));
            probeText2.setTextColor(getResources().getColor(R.color.normalWhite));
            probeText3.setTextColor(getResources().getColor(R.color.normalWhite));
            probeText4.setTextColor(getResources().getColor(R.color.normalWhite));
            probeText1.setEnabled(true);
            probeText2.setEnabled(true);
            probeText3.setEnabled(true);
            probeText4.setEnabled(true);
        } else {
            // Single-probe mode: the selected button gets its checked drawable in the probe's
            // color and is disabled, so it cannot be tapped again, while the other three are grey
            // and enabled. A number outside 1 to 4 leaves the buttons as they were.
            bgLayout.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.VISIBLE);
            allText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
            if (number == 1) {
                probeText1.setBackgroundResource(R.drawable.bg_bbq_graph_probe_check1);
                probeText2.setBackgroundResource(R.drawable.bg_bbq_graph_probe_uncheck);
                probeText3.setBackgroundResource(R.drawable.bg_bbq_graph_probe_uncheck);
                probeText4.setBackgroundResource(R.drawable.bg_bbq_graph_probe_uncheck);
                for (int i = 0; i < probeBeans.size(); i++) {
                    if (probeBeans.get(i).getNumber() == number && probeBeans.get(i).getColor() != null) {
                        ((GradientDrawable) probeText1.getBackground()).setColor(Color.parseColor(probeBeans.get(i).getColor()));
                        break;
                    }
                }
                probeText1.setTextColor(getResources().getColor(R.color.normalWhite));
                probeText2.setTextColor(getResources().getColor(R.color.grayWordColor1));
                probeText3.setTextColor(getResources().getColor(R.color.grayWordColor1));
                probeText4.setTextColor(getResources().getColor(R.color.grayWordColor1));
                probeText1.setEnabled(false);
                probeText2.setEnabled(true);
                probeText3.setEnabled(true);
                probeText4.setEnabled(true);
            } else if (number == 2) {
                probeText1.setBackgroundResource(R.drawable.bg_bbq_graph_probe_uncheck);
                probeText2.setBackgroundResource(R.drawable.bg_bbq_graph_probe_check2);
                probeText3.setBackgroundResource(R.drawable.bg_bbq_graph_probe_uncheck);
                probeText4.setBackgroundResource(R.drawable.bg_bbq_graph_probe_uncheck);
                for (int i = 0; i < probeBeans.size(); i++) {
                    if (probeBeans.get(i).getNumber() == number && probeBeans.get(i).getColor() != null) {
                        ((GradientDrawable) probeText2.getBackground()).setColor(Color.parseColor(probeBeans.get(i).getColor()));
                        break;
                    }
                }
                probeText1.setTextColor(getResources().getColor(R.color.grayWordColor1));
                probeText2.setTextColor(getResources().getColor(R.color.normalWhite));
                probeText3.setTextColor(getResources().getColor(R.color.grayWordColor1));
                probeText4.setTextColor(getResources().getColor(R.color.grayWordColor1));
                probeText1.setEnabled(true);
                probeText2.setEnabled(false);
                probeText3.setEnabled(true);
                probeText4.setEnabled(true);
            } else if (number == 3) {
                probeText1.setBackgroundResource(R.drawable.bg_bbq_graph_probe_uncheck);
                probeText2.setBackgroundResource(R.drawable.bg_bbq_graph_probe_uncheck);
                probeText3.setBackgroundResource(R.drawable.bg_bbq_graph_probe_check3);
                probeText4.setBackgroundResource(R.drawable.bg_bbq_graph_probe_uncheck);
                for (int i = 0; i < probeBeans.size(); i++) {
                    if (probeBeans.get(i).getNumber() == number && probeBeans.get(i).getColor() != null) {
                        ((GradientDrawable) probeText3.getBackground()).setColor(Color.parseColor(probeBeans.get(i).getColor()));
                        break;
                    }
                }
                probeText1.setTextColor(getResources().getColor(R.color.grayWordColor1));
                probeText2.setTextColor(getResources().getColor(R.color.grayWordColor1));
                probeText3.setTextColor(getResources().getColor(R.color.normalWhite));
                probeText4.setTextColor(getResources().getColor(R.color.grayWordColor1));
                probeText1.setEnabled(true);
                probeText2.setEnabled(true);
                probeText3.setEnabled(false);
                probeText4.setEnabled(true);
            } else if (number == 4) {
                probeText1.setBackgroundResource(R.drawable.bg_bbq_graph_probe_uncheck);
                probeText2.setBackgroundResource(R.drawable.bg_bbq_graph_probe_uncheck);
                probeText3.setBackgroundResource(R.drawable.bg_bbq_graph_probe_uncheck);
                probeText4.setBackgroundResource(R.drawable.bg_bbq_graph_probe_check4);
                for (int i = 0; i < probeBeans.size(); i++) {
                    if (probeBeans.get(i).getNumber() == number && probeBeans.get(i).getColor() != null) {
                        ((GradientDrawable) probeText4.getBackground()).setColor(Color.parseColor(probeBeans.get(i).getColor()));
                        break;
                    }
                }
                probeText1.setTextColor(getResources().getColor(R.color.grayWordColor1));
                probeText2.setTextColor(getResources().getColor(R.color.grayWordColor1));
                probeText3.setTextColor(getResources().getColor(R.color.grayWordColor1));
                probeText4.setTextColor(getResources().getColor(R.color.normalWhite));
                probeText1.setEnabled(true);
                probeText2.setEnabled(true);
                probeText3.setEnabled(true);
                probeText4.setEnabled(false);
            }
        }
    }

    /**
     * Closes the screen; onDestroy then stops the refresh and deletes the last shared file.
     */
    public void goBack(View view) {
        finish();
    }

    public void share(View view) {
        // The share dialog opens only once storage access is available, either now or from
        // onRequestPermissionsResult.
        requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
    }

    private void requestPermission(String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the first permission's state decides whether to ask, and both are requested
            // together with request code RQEUEST_STORAGE_PERMISSION.
            int check = checkSelfPermission(permissions[0]);
            if (check != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, RequestCode.RQEUEST_STORAGE_PERMISSION);
            } else {
                showShareGraphDialog();
            }
        } else {
            showShareGraphDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code RQEUEST_STORAGE_PERMISSION matches requestPermission. The dialog opens
        // only when the first result is granted.
        if (requestCode == RequestCode.RQEUEST_STORAGE_PERMISSION) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showShareGraphDialog();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_bbq_graph_arrow_right://next day
                // Calendar is lenient by default, so day + 1 rolls over the month: the last day of
                // a month becomes the first of the next. Only the date matters, as requestHistory
                // formats it as yyyyMMdd.
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) + 1);
                requestHistory();
                break;
            case R.id.iv_bbq_graph_arrow_left://last day
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) - 1);
                requestHistory();
                break;
            case R.id.tv_bbq_graph_date://date time dialog
                // The date dialog receives calendar itself, so its old value is kept here for
                // cancel to restore.
                oldDate = calendar.getTime();
                showDateTimeDialog();
                break;
            case R.id.tv_graph_probe1:
                // Picking a probe leaves all-probes mode and redraws from the lists already
                // loaded; all four probes come with each load, so no request is made.
                number = 1;
                isAll = false;
                setData();
                break;
            case R.id.tv_graph_probe2:
                number = 2;
                isAll = false;
                setData();
                break;
            case R.id.tv_graph_probe3:
                number = 3;
                isAll = false;
                setData();
                break;
            case R.id.tv_graph_probe4:
                number = 4;
                isAll = false;
                setData();
                break;
            case R.id.tv_graph_probe_all://选择所有
                // Toggling all-probes mode only restyles the buttons and redraws the chart from
                // the loaded lists.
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
            case R.id.tv_trend_graph_replace:
                // true means Tuya data and false means valbenia data. The whole day is reloaded
                // from the chosen source.
                isChangeData = !isChangeData;//切换 inkbird数据和 涂鸦数据
                requestHistory();
                break;
        }
    }

    //initial trend
    private void initTrend(boolean isToRefresh) {
        // No lists at all, before any load has finished, shows the empty image.
        if (historyBeans.size() == 0) {
            trendView.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
        } else {
            if (isAll) {
                // Despite its name, the flag becomes true when at least one probe has points, and
                // only then is the chart drawn.
                boolean isEmpty = false;
                for (int i = 0; i < historyBeans.size(); i++) {
                    if (historyBeans.get(i) != null && historyBeans.get(i).size() > 0) {
                        isEmpty = true;
                        break;
                    }
                }
                if (isEmpty) {
                    trendView.setVisibility(View.VISIBLE);
                    emptyImage.setVisibility(View.GONE);
                    if(isToRefresh){
                        trendView.refreshLine(historyBeans);
                    }else {
                        // Probe 0 asks the chart for every line. The 24-hour setting is taken from
                        // the first probe in the list.
                        trendView.setValue(unit, begin, historyBeans, 0, mode, hightTemp, lowTemp, 5,colors,probeBeans.get(0).isIs24Hour());
                    }
                } else {
                    trendView.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.VISIBLE);
                }
            } else {
                // Single-probe mode shows the empty image when the selected probe has no points,
                // even if other probes have data.
                if (historyBeans.get(number - 1).size() == 0) {
                    trendView.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.VISIBLE);
                } else {
                    trendView.setVisibility(View.VISIBLE);
                    emptyImage.setVisibility(View.GONE);
                    if(isToRefresh){
                        trendView.refreshLine(historyBeans);
                    }else {
                        trendView.setValue(unit, begin, historyBeans, number, mode, hightTemp, lowTemp, 5,colors,probeBeans.get(0).isIs24Hour());
                    }
                }
            }
        }
    }

    //request history data
    private void requestHistory() {
        // The dialog can already be showing from onCreate, so it is shown only when it is hidden.
        if(!loadingDialog.isShowing()){
            loadingDialog.show();
        }
        SimpleDateFormat ftDate = new SimpleDateFormat("yyyy-MM-dd");
        dateText.setText(ftDate.format(calendar.getTime()));
        SimpleDateFormat ft = new SimpleDateFormat("yyyyMMdd");
        // Builds the text for 00:00:00 of the selected day from the yyyyMMdd date, so begin is
        // that day's midnight in milliseconds whatever the calendar's time of day.
        begin = StringUtils.dateToStamp(ft.format(calendar.getTime()) + "000000");
        // Both requests read begin, so it must be set before either one is sent.
        if(isChangeData){
            requestTuyaHistory();
        }else {
            requestValbeniaHistory();
        }
    }

    private void requestTuyaHistory() {
        // Clearing the page buffer first means getTuyaHistory starts a new load instead of
        // appending to the last day's entries.
        historyBean = null;
        Map<String, Object> map = new HashMap<>();
        map.put("devId", devId); // 设备devId
        map.put("dpIds", "107,108,109,110"); // 所有需要查询的dps, 传多个时以逗号分隔
        map.put("offset", 0); // 从第几条开始
        // The limit of 1000 per call matches the total > 1000 check that makes getTuyaHistory
        // fetch another page.
        map.put("limit", 1000); // 每次获取的条数
        map.put("startTime", begin + "");
        // The window is begin to the next midnight, sent as millisecond strings.
        map.put("endTime", begin + 24 * 60 * 60 * 1000 + "");
        map.put("sortType", "");
        getTuyaHistory(map);
    }


    //request valbenia history
    private void requestValbeniaHistory() {
        // The three callbacks only store the result or a progress text and post to handler; all
        // parsing and view work happens there.
        RetrofitCallBack callBack = new RetrofitCallBack<HistoryResultBean>() {
            @Override
            public void onSuccess(Call<HistoryResultBean> call, Response<HistoryResultBean> response) {
                resultBean = response.body();
                handler.sendEmptyMessage(GET_HISTORY_SUCCESS);
            }

            @Override
            public void onError(Call<HistoryResultBean> call, Throwable t) {
                // An error is sent as the same message as success with no result, so the loading
                // dialog is dismissed and the selected day shows no data.
                resultBean = null;
                handler.sendEmptyMessage(GET_HISTORY_SUCCESS);
            }

            @Override
            public void onLoading(long total, long progress) {
                Message message = new Message();
                message.what = HISTORY_PROGRESS;
                // Percentage of the download, integer division: 512 of 2048 bytes gives "25%".
                message.obj = (progress * 100) / total + "%";
                handler.sendMessage(message);
            }
        };

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Wraps each response body in DataResponseBody with the callback, which is how onLoading
        // receives download progress.
        builder.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                okhttp3.Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                        .body(new DataResponseBody<>(originalResponse.body(), callBack))
                        .build();
            }
        });
        long newEnd = begin + 1000 * 60 * 60 * 24;
        // A new client and Retrofit instance are built for every request, each with its own
        // interceptor bound to this request's callback.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(WifiActivity.getApiUrl())
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // Asks for the four data points of this device from begin to the next midnight.
        Call<HistoryResultBean> call = retrofit.create(WifiApi.class).getHistorys(new ReqHistorysBean(productId, devId, dpList, begin, newEnd, 60));
        call.enqueue(callBack);
    }

    //parse valbenia history
    private void parseValbeniaHistory() {
        // Four empty lists are created before anything is read, so initTrend can index any probe
        // even when the response is empty or failed.
        historyBeans.clear();
        for (int i = 0; i < dpList.size(); i++) {
            historyBeans.add(new ArrayList<HistoryBean>());
        }
        if (resultBean != null && resultBean.getList() != null) {
            for (int j = 0; j < resultBean.getList().size(); j++) {
                // Records whose value divided by 10 reaches 30000 are left out, the same rule
                // setData uses for "no reading".
                if ((resultBean.getList().get(j).getDpValue() / 10) < 30000) {
                    // The record is scaled in place, so each response must be parsed only once: a
                    // raw 16500 is stored as 1650.
                    resultBean.getList().get(j).setDpValue(resultBean.getList().get(j).getDpValue() / 10);
                    for (int k = 0; k < dpList.size(); k++) {
                        // The record joins the list of the matching data point; records for any
                        // other data point are dropped.
                        if (resultBean.getList().get(j).getDpId() == dpList.get(k)) {
                            // A point is kept only when it is at least 60,000 ms after the last
                            // kept point of that list: points at 0 s, 30 s and 65 s keep 0 s and
                            // 65 s. As the gap is measured from the last kept point, records must
                            // come in time order; an earlier one gives a negative gap and is
                            // dropped.
                            if (historyBeans.get(k).size() > 0) {
                                long space = resultBean.getList().get(j).getDateline() - historyBeans.get(k).get(historyBeans.get(k).size() - 1).getDateline();
                                if (space >= 1000 * 60) {
                                    historyBeans.get(k).add(resultBean.getList().get(j));
                                }
                            } else {
                                historyBeans.get(k).add(resultBean.getList().get(j));
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    //get tuyaHistory
    public void getTuyaHistory(final Map<String, Object> map) {
        // The result arrives as a fastjson object and is turned back into JSON text so Gson can
        // map it onto TuyaHistoryBean.
        TuyaHomeSdk.getRequestInstance().requestWithApiName("tuya.m.smart.operate.all.log", "1.0", map, JSONObject.class, new ITuyaDataCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Gson gson = new Gson();
                TuyaHistoryBean dpsBeans = gson.fromJson(result.toJSONString(), new TypeToken<TuyaHistoryBean>() {}.getType());
                // A total of 0 ends the load with whatever earlier pages gathered.
                if (dpsBeans.getTotal() > 0) {
                    if (historyBean == null) {
                        historyBean = dpsBeans;
                    } else {
                        historyBean.getDps().addAll(dpsBeans.getDps());
                    }
                    if (loadingDialog.isShowing()) {
                        // Progress is the share of gathered entries in the reported total: 1000 of
                        // 2500 gives 40%.
                        loadingDialog.setDialogText((historyBean.getDps().size() * 100 / historyBean.getTotal()) + "%");
                    }
                    // While a response reports more than 1000 entries, the next page starts one
                    // second after the last gathered entry. Tuya timestamps are in seconds, so
                    // 1700 s becomes 1,701,000 ms. offset stays 0, and the recursion ends on a
                    // total of 1000 or less, a total of 0, or an error.
                    if (dpsBeans.getTotal() > 1000) {
                        map.put("startTime", (historyBean.getDps().get(historyBean.getDps().size() - 1).getTimeStamp() * 1000L + 1000L) + "");
                        map.put("endTime", begin + 24 * 60 * 60 * 1000 + "");
                        getTuyaHistory(map);
                    } else {
                        handler.sendEmptyMessage(GET_HISTORY_SUCCESS);
                    }
                } else {
                    handler.sendEmptyMessage(GET_HISTORY_SUCCESS);
                }
            }

            @Override
            public void onError(String s, String s1) {
                // An error also posts the success message, so the dialog closes and the chart
                // shows the pages gathered so far, or nothing.
                handler.sendEmptyMessage(GET_HISTORY_SUCCESS);
            }
        });
    }

    //parse tuya history
    private void parseTuyaHistory() {
        // Empty lists are made first, as in the valbenia parser, so that a failed or empty load
        // still gives four indexable lists.
        historyBeans.clear();
        for (int i = 0; i < dpList.size(); i++) {
            historyBeans.add(new ArrayList<HistoryBean>());
        }
        if (historyBean != null) {
            for (int i = 0; i < historyBean.getDps().size(); i++) {
                // Tuya values arrive as strings. A value that is not a number throws here, and the
                // handler's catch dismisses the dialog with the lists only partly filled.
                int dpValue = Integer.valueOf(historyBean.getDps().get(i).getValue()) / 10;
                // Same no-reading cut-off and divide-by-10 scaling as the valbenia source, so both
                // sources give points on the same scale.
                if (dpValue < 30000) {
                    for (int j = 0; j < dpList.size(); j++) {
                        if (historyBean.getDps().get(i).getDpId() == dpList.get(j)) {
                            // Tuya timestamps are in seconds, so they are multiplied by 1000 to
                            // match the millisecond datelines used by the valbenia data and the
                            // live refresh.
                            HistoryBean historyBean1 = new HistoryBean(historyBean.getDps().get(i).getDpId(), dpValue,historyBean.getDps().get(i).getTimeStamp()*1000L);
                            if (historyBeans.get(j).size() > 0) {
                                long space = historyBean1.getDateline() - historyBeans.get(j).get(historyBeans.get(j).size() - 1).getDateline();
                                // The same 60-second thinning rule as the valbenia parser, so both
                                // sources draw comparable lines.
                                if (space >= 1000 * 60) {
                                    historyBeans.get(j).add(historyBean1);
                                }
                            } else {
                                historyBeans.get(j).add(historyBean1);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    //show share graph dialog
    private void showShareGraphDialog() {
        // Bottom sheet with file, image and cancel choices; each choice dismisses the sheet before
        // it acts.
        final Dialog bottomDialog = new Dialog(this, R.style.NormalDialog);
        View contentView = View.inflate(this, R.layout.dialog_bbq_graph_share, null);
        bottomDialog.setContentView(contentView);
        Window window = bottomDialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        bottomDialog.show();
        // The CSV holds a single probe's list, so the file option is hidden in all-probes mode.
        if (isAll) {
            bottomDialog.findViewById(R.id.share_graph_file_layout).setVisibility(View.GONE);
        } else {
            bottomDialog.findViewById(R.id.share_graph_file_layout).setVisibility(View.VISIBLE);
        }
        bottomDialog.findViewById(R.id.share_graph_file_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
                shareExcel();
            }
        });

        bottomDialog.findViewById(R.id.share_graph_image_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
                shareImage();
            }
        });
        bottomDialog.findViewById(R.id.share_graph_cancel_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomDialog.dismiss();
            }
        });
    }

    //share history as csv file
    private void shareExcel() {
        // The timestamp in the name keeps repeated shares from reusing a file.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String currentTime = format.format(new Date(System.currentTimeMillis()));
        // Written under the app's external files folder "csvFiles" as
        // history_probe_<number>_<timestamp>.csv.
        sharePath = this.getExternalFilesDir("csvFiles").getPath() + File.separator + "history_probe_" + number + "_" + currentTime + ".csv";
        if (historyBeans.get(number - 1) == null) {
            return;
        }
        // Writes only the selected probe's points, with the probe unit and the first probe's
        // 24-hour setting.
        CsvUtil.writeCsvFile(historyBeans.get(number - 1), unit, sharePath,probeBeans.get(0).isIs24Hour());
        if (sharePath != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            File uri = new File(sharePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplication(),
                        "com.valbenia.smartpro.fileprovider", uri));
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(uri));
            }
            shareIntent.setType("*/*");
            Intent chooserIntent = Intent.createChooser(shareIntent, "Share history file");
            // The chooser starts only when some app can take the send intent.
            if (shareIntent.resolveActivity(getPackageManager()) != null) {
                // onDestroy deletes the temporary file, as the receiving app may read it after
                // the chooser returns.
                startActivityForResult(chooserIntent, RequestCode.SHARE_GRAPH);
            }
        }
    }

    //share image
    private void shareImage() {
        // Captures the whole window, header and chart included, through the decor view's drawing
        // cache.
        View view = getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String currentTime = format.format(new Date(System.currentTimeMillis()));
        // Cleared first so that a failed capture or write never shares the file of an earlier
        // share.
        sharePath = null;
        if (bitmap != null) {
            try {
                sharePath = getExternalFilesDir("images").getPath() + File.separator + "graph_" + currentTime + ".png";
                File file = new File(sharePath);
                FileOutputStream fos = new FileOutputStream(file);
                boolean written;
                try {
                    // PNG is lossless, so the quality value of 100 has no effect; close runs in
                    // finally even when compress or flush throws.
                    written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }
                // compress returning false means the image was not written, so nothing is shared.
                if (!written) {
                    sharePath = null;
                }
            } catch (Exception e) {
                sharePath = null;
            }
        }
        if (sharePath != null) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            File uri = new File(sharePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getApplication(),
                        "com.valbenia.smartpro.fileprovider", uri));
            } else {
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(uri));
            }
            shareIntent.setType("image/*");
            Intent chooserIntent = Intent.createChooser(shareIntent, "Share screen shot");
            if (shareIntent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(chooserIntent, RequestCode.SHARE_GRAPH);
            }
        }
        // The cache is released only after the bitmap has been written to the file.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(false);
    }

    //show date dialog
    private void showDateTimeDialog() {
        // The dialog works on the shared calendar. Confirm loads the day it now holds, and cancel
        // puts back oldDate saved in onClick.
        final BBQDateTimeDialog dateTimeDialog = new BBQDateTimeDialog(this, R.style.NormalDialog, calendar);
        dateTimeDialog.show();
        dateTimeDialog.findViewById(R.id.tv_graph_date_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateTimeDialog.dismiss();
                requestHistory();
            }
        });
        dateTimeDialog.findViewById(R.id.tv_graph_date_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undoes any change the dialog made to calendar, so the next load still uses the
                // day on screen.
                calendar.setTime(oldDate);
                dateTimeDialog.dismiss();
            }
        });
    }

}
