/*
 * Shows one day of smoker probe temperature history as a trend chart, either for one selected
 * probe or for all probes at once, and lets the user move between days and share the view as a CSV
 * file or a screenshot. onCreate reads the probes from the intent, fills the header through
 * setData and starts requestHistory. The Retrofit callbacks post messages to a handler, which
 * turns the response into one list per data point id in parseHistory and redraws through
 * initTrend. The selected day (calendar), probe (number), all-probes mode (isAll) and the parsed
 * lists are shared by all of these, so switching probe or mode only redraws and sends no new
 * request.
 */
package com.valbenia.smartpro.device.wifi.smoker.activity;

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
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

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
import com.valbenia.smartpro.device.wifi.smoker.bean.SmokerBean;
import com.valbenia.smartpro.device.wifi.smoker.util.SmokerHelper;
import com.valbenia.smartpro.device.wifi.smoker.view.SmokerDateTimeDialog;
import com.valbenia.smartpro.home.wifi.activity.WifiActivity;
import com.valbenia.smartpro.home.wifi.bean.ReqHistorysBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Screen state lives in fields: calendar for the day, number for the probe and isAll for the mode.
 * Each click handler changes one of these and then calls requestHistory when the day changes, or
 * setData, initProbeNumber and initTrend when only the view changes.
 */
public class SmokerGraphActivity extends BaseActivity implements View.OnClickListener {
    private HistoryTrendView trendView;
    private ImageView emptyImage,rightImage,leftImage;
    private TextView probeText2,probeText3,dateText,trendUnitText,nameText,highText,currentText,curUnitText;
    private ImageView probeImage1,iconImage;
    private RelativeLayout currentLayout,bgLayout;
    private LinearLayout infoLayout, noPresetLayout, presetLayout,noCurrentLayout;
    private String devId,unit;
    private HistoryResultBean resultBean;
    /**
     * When true the chart shows every probe and the per-probe header is hidden; a probe tab click
     * sets it back to false.
     */
    private boolean isAll = false;
    private LoadingDialog loadingDialog;
    /**
     * Start of the requested day as returned by StringUtils.dateToStamp; it is both the request
     * window start and the chart's time origin.
     */
    private long begin;
    private Calendar calendar;
    private TextView allText;
    /**
     * Calendar time saved before the date dialog opens, so Cancel can restore it.
     */
    private Date oldDate;
    /**
     * One list per entry of dpList, in the same order, so index number - 1 holds the points for
     * probe number.
     */
    private ArrayList<ArrayList<HistoryBean>> historyBeans = new ArrayList<>();
    /**
     * Data point ids sent with each history request; parseHistory matches each returned point's
     * dpId against these by position.
     */
    private List<Integer> dpList = new ArrayList<>();
    private List<SmokerBean> probeBeans;
    /**
     * Eleven built-in preset icons followed by the custom icon at index 11, looked up by a probe's
     * icon index in setData.
     */
    private int[]images;
    /**
     * Selected probe number, 1 to 3, read from the intent (0 when absent) and changed by the probe
     * tabs.
     */
    private int number,highTemp;
    /**
     * Chart colour per probe, indexed by probe number minus one.
     */
    private String[] colors;
    /**
     * Path of the most recent exported CSV or PNG, or null when the last screenshot could not be
     * written.
     */
    private String sharePath = null;
    private String productId;
    private static final int HISTORY_PROGRESS = 0; //正在加载
    private static final int GET_HISTORY_SUCCESS = 1; //加载完成
    /**
     * The handler is created while the activity is built, so it runs on the main thread; callbacks
     * post here so the dialog, parsing and chart updates happen there rather than on the network
     * thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case HISTORY_PROGRESS:
                    // Progress text is applied only while the dialog is visible, so late progress
                    // messages after dismissal are ignored.
                    if (loadingDialog.isShowing()){
                        loadingDialog.setDialogText(msg.obj.toString());
                    }
                    break;
                case GET_HISTORY_SUCCESS:
                    // Any exception while parsing or drawing dismisses the dialog and closes the
                    // screen instead of leaving a half-drawn chart.
                    try {
                        loadingDialog.dismiss();
                        parseHistory();
                        initTrend();
                    } catch (Exception e){
                        loadingDialog.dismiss();
                        finish();
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smoker_graph);
        // Indices 0 to 10 are the built-in presets (icon index 1 to 11 minus one in setData), and
        // index 11 is used for any icon index above 10.
        images = new int[]{R.mipmap.icon_bbq_bull,R.mipmap.icon_bbq_calf,R.mipmap.icon_bbq_mutton,R.mipmap.icon_bbq_pig,R.mipmap.icon_bbq_chicken,R.mipmap.icon_bbq_turkey,R.mipmap.icon_bbq_fish,R.mipmap.icon_bbq_hamburger,R.mipmap.icon_bbq_fume,R.mipmap.icon_bbq_fire,R.mipmap.icon_bbq_pot,R.mipmap.icon_bbq_custom};
        loadingDialog = new LoadingDialog(this);
        // Shown before initData so the first request's progress has somewhere to appear;
        // requestHistory reuses it rather than showing a second one.
        loadingDialog.show();//显示正在加载框
        initViews();
        initData();
    }

    public void goBack(View view) {
        finish();
    }

    public void share(View view) {
        // Both permissions are requested together, but requestPermission checks only the first to
        // decide whether to ask.
        requestPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE});
    }

    private void initViews(){
        iconImage = findViewById(R.id.iv_smoker_graph_icon);
        emptyImage = findViewById(R.id.iv_smoker_graph_empty);
        rightImage = findViewById(R.id.iv_smoker_graph_arrow_right);
        leftImage = findViewById(R.id.iv_smoker_graph_arrow_left);
        nameText = findViewById(R.id.tv_smoker_graph_name);
        highText = findViewById(R.id.tv_smoker_graph_high);
        currentText = findViewById(R.id.tv_graph_current_temp);
        curUnitText = findViewById(R.id.tv_graph_current_unit);
        trendUnitText = findViewById(R.id.tv_trend_graph_unit);
        dateText = findViewById(R.id.tv_smoker_graph_date);
        allText = findViewById(R.id.tv_graph_probe_all);
        probeImage1 = findViewById(R.id.tv_graph_probe1);
        probeText2 = findViewById(R.id.tv_graph_probe2);
        probeText3 = findViewById(R.id.tv_graph_probe3);
        infoLayout = findViewById(R.id.ll_graph_probe_info);
        noPresetLayout = findViewById(R.id.ll_smoker_graph_no_preset);
        presetLayout = findViewById(R.id.ll_smoker_graph_preset);
        noCurrentLayout = findViewById(R.id.ll_smoker_graph_no_current);
        currentLayout = findViewById(R.id.rl_smoker_graph_current_temp);
        trendView = findViewById(R.id.smoker_graph_trend);
        bgLayout = findViewById(R.id.smoker_background1);
        // Every tab, arrow and the date label share this activity's onClick, which tells them
        // apart by view id.
        rightImage.setOnClickListener(this);
        leftImage.setOnClickListener(this);
        dateText.setOnClickListener(this);
        allText.setOnClickListener(this);
        probeImage1.setOnClickListener(this);
        probeText2.setOnClickListener(this);
        probeText3.setOnClickListener(this);
    }

    private void initData() {
        // Besides the device and product ids, the intent carries the selected probe number and the
        // serialized probe list.
        devId = getIntent().getStringExtra("devId");
        number = getIntent().getIntExtra("number",0);
        productId = getIntent().getStringExtra("productId");
        // probeBeans must be non-null here, as its size is read on the next line.
        probeBeans = (List<SmokerBean>) getIntent().getSerializableExtra("probeBeans");
        colors = new String[probeBeans.size()];
        // Each colour goes to slot probeNum - 1, so probe numbers must run from 1 to the list
        // size; probes 1, 2, 3 fill colors[0], colors[1], colors[2].
        for (int i=0;i<probeBeans.size();i++){
            colors[probeBeans.get(i).getProbeNum()-1]= probeBeans.get(i).getColor();
        }
        calendar = Calendar.getInstance();
        if (probeBeans!=null){
            setData();
        }
        // Added once, in this order, so data point 101 lines up with probe 1, 102 with probe 2 and
        // 103 with probe 3.
        dpList.add(101);
        dpList.add(102);
        dpList.add(103);
        // Fetches the current day, since calendar was just set to now.
        requestHistory();
    }

    /**
     * Rebuilds the header (name, icon, target and current temperature) for the probe whose number
     * equals number, then redraws the tabs and chart from the already parsed history.
     */
    private void setData(){
        SmokerBean smokerBean = null;
        // A probe with this number must exist; otherwise smokerBean stays null and the first
        // getUnit call throws.
        for (int i=0;i<probeBeans.size();i++){
            if (probeBeans.get(i).getProbeNum()==number){
                smokerBean = probeBeans.get(i);
                break;
            }
        }

        unit = smokerBean.getUnit();
        trendUnitText.setText(String.format(Locale.ENGLISH,getString(R.string.chart_unit),unit));
        for (int i=0;i<probeBeans.size();i++){
            // The first tab's image always follows probe 1's grill size, whichever probe is
            // selected.
            if (probeBeans.get(i).getProbeNum()==1){
                probeImage1.setImageResource(SmokerHelper.CHART_POINT_IMAGE[probeBeans.get(i).getGrillSize()]);
            }
        }
        // Probe 1 is labelled by its grill size; the other probes are labelled by their preset.
        if (number==1){
            nameText.setText(SmokerHelper.TEXTS[smokerBean.getGrillSize()]);
            iconImage.setImageResource(SmokerHelper.CHART_IMAGES[smokerBean.getGrillSize()]);
            nameText.setTextColor(getResources().getColor(R.color.normalBlack));
        } else {
            // Icon index 0 means no preset; 1 to 10 pick a built-in name and icon at index - 1;
            // above 10 means a custom preset.
            if (smokerBean.getIconIndex()>0) {
                if (smokerBean.getIconIndex()>10) {
                    // A custom preset name is decoded and split on the literal separator "#^#";
                    // only the first part is shown.
                    String[] s = StringUtils.decode(smokerBean.getPresetName()).split("#\\^#");
                    nameText.setText(s[0]);
                    iconImage.setImageResource(images[11]);
                } else {
                    nameText.setText(SmokerHelper.names[smokerBean.getIconIndex()-1]);
                    iconImage.setImageResource(images[smokerBean.getIconIndex() - 1]);
                }
                nameText.setTextColor(getResources().getColor(R.color.normalBlack));
            } else {
                nameText.setText(getString(R.string.device_bbq_no_settings));
                nameText.setTextColor(getResources().getColor(R.color.dividingLineColor));
                iconImage.setImageResource(R.mipmap.icon_bbq_graph_no_preset_icon);
            }
        }
        // Only "℉" and "℃" are handled; with any other unit the preset and current layouts keep
        // their previous visibility.
        if (smokerBean.getUnit().equals("℉")){
            highTemp = smokerBean.getHighTemp();
            highText.setText(highTemp+" "+smokerBean.getUnit());
            noPresetLayout.setVisibility(View.GONE);
            presetLayout.setVisibility(View.VISIBLE);
            // Readings of 60000 or more mean no current reading, so a dash is shown instead.
            if (smokerBean.getCurrentTemp() < 60000){
                currentLayout.setVisibility(View.VISIBLE);
                noCurrentLayout.setVisibility(View.GONE);
                // Integer division by 10, then a double division by 10, then +0.5 and truncation
                // rounds to a whole degree; for example 21237 becomes 2123, then 212.3, then
                // 212.8, then 212.
                currentText.setText((int)((double)(smokerBean.getCurrentTemp()/10)/10+0.5)+"");
            } else {
                currentLayout.setVisibility(View.GONE);
                noCurrentLayout.setVisibility(View.VISIBLE);
                currentText.setText("——");
            }
        } else if (smokerBean.getUnit().equals("℃")){
            highTemp = smokerBean.getHighTemp() ;
            highText.setText(highTemp+" "+smokerBean.getUnit());
            noPresetLayout.setVisibility(View.GONE);
            presetLayout.setVisibility(View.VISIBLE);
            if (smokerBean.getCurrentTemp() < 60000){
                currentLayout.setVisibility(View.VISIBLE);
                noCurrentLayout.setVisibility(View.GONE);
                // Same scaling as the ℉ branch, then converted from ℉ to ℃ and rounded; for
                // example 21200 becomes 212.0, then (212 − 32) / 1.8 = 100, then 100. Flooring
                // after adding 0.5 rounds negative results the same way.
                currentText.setText((int)Math.floor((((double)(smokerBean.getCurrentTemp()/10))/10-32)/1.8+0.5)+"");
            } else {
                currentLayout.setVisibility(View.GONE);
                noCurrentLayout.setVisibility(View.VISIBLE);
                currentText.setText("——");
            }
        }

        // Both units end by redrawing tabs and chart, so switching probes reuses the last fetched
        // history.
        curUnitText.setText(smokerBean.getUnit());
        initProbeNumber();
        initTrend();
    }

    /**
     * Styles the three probe tabs and the all tab for the current mode; the selected tab is
     * disabled so tapping it again does nothing.
     */
    private void initProbeNumber() {
        // In all mode every probe tab gets its checked background tinted with that probe's colour,
        // and the single-probe header is hidden.
        if (isAll){
            bgLayout.setVisibility(View.INVISIBLE);
            infoLayout.setVisibility(View.GONE);
            allText.setBackgroundResource(R.drawable.bg_bbq_degree_check);
            probeImage1.setBackgroundResource(R.drawable.bg_smoker_check);
            probeText2.setBackgroundResource(R.drawable.bg_bbq_graph_probe_check2);
            probeText3.setBackgroundResource(R.drawable.bg_bbq_graph_probe_check3);
            for (int i=0;i<probeBeans.size();i++){
                if (probeBeans.get(i).getProbeNum()==1){
                    if (probeBeans.get(i).getColor()!=null) {
                        // The cast expects the background set just above to be a GradientDrawable;
                        // a probe with no colour keeps the drawable's own colour.
                        GradientDrawable myGrad = (GradientDrawable) probeImage1.getBackground();
                        myGrad.setColor(Color.parseColor(probeBeans.get(i).getColor()));
                    }
                } else if (probeBeans.get(i).getProbeNum()==2){
                    if (probeBeans.get(i).getColor()!=null) {
                        GradientDrawable myGrad = (GradientDrawable) probeText2.getBackground();
                        myGrad.setColor(Color.parseColor(probeBeans.get(i).getColor()));
                    }
                } else if (probeBeans.get(i).getProbeNum()==3){
                    if (probeBeans.get(i).getColor()!=null) {
                        GradientDrawable myGrad = (GradientDrawable) probeText3.getBackground();
                        myGrad.setColor(Color.parseColor(probeBeans.get(i).getColor()));
                    }
                }
            }
            // In all mode the first tab stays selected and disabled, while tabs 2 and 3 stay
            // enabled so tapping one leaves all mode.
            probeImage1.setSelected(true);
            probeText2.setTextColor(getResources().getColor(R.color.normalWhite));
            probeText3.setTextColor(getResources().getColor(R.color.normalWhite));
            probeImage1.setEnabled(false);
            probeText2.setEnabled(true);
            probeText3.setEnabled(true);
        } else {
            bgLayout.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.VISIBLE);
            allText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
            // Only the tab for number gets the checked background and its probe's colour; a number
            // outside 1 to 3 changes no tab.
            if (number == 1) {
                probeImage1.setBackgroundResource(R.drawable.bg_smoker_check);
                probeText2.setBackgroundResource(R.drawable.bg_bbq_graph_probe_uncheck);
                probeText3.setBackgroundResource(R.drawable.bg_bbq_graph_probe_uncheck);
                for (int i=0;i<probeBeans.size();i++){
                    if (probeBeans.get(i).getProbeNum()==number && probeBeans.get(i).getColor()!=null){
                        GradientDrawable myGrad = (GradientDrawable) probeImage1.getBackground();
                        myGrad.setColor(Color.parseColor(probeBeans.get(i).getColor()));
                        break;
                    }
                }
                probeImage1.setSelected(true);
                probeText2.setTextColor(getResources().getColor(R.color.grayWordColor1));
                probeText3.setTextColor(getResources().getColor(R.color.grayWordColor1));
                probeImage1.setEnabled(false);
                probeText2.setEnabled(true);
                probeText3.setEnabled(true);
            } else if (number == 2) {
                probeImage1.setBackgroundResource(R.drawable.bg_bbq_graph_probe_uncheck);
                probeText2.setBackgroundResource(R.drawable.bg_bbq_graph_probe_check1);
                probeText3.setBackgroundResource(R.drawable.bg_bbq_graph_probe_uncheck);
                for (int i=0;i<probeBeans.size();i++){
                    if (probeBeans.get(i).getProbeNum()==number && probeBeans.get(i).getColor()!=null){
                        GradientDrawable myGrad = (GradientDrawable) probeText2.getBackground();
                        myGrad.setColor(Color.parseColor(probeBeans.get(i).getColor()));
                        break;
                    }
                }
                probeImage1.setSelected(false);
                probeText2.setTextColor(getResources().getColor(R.color.normalWhite));
                probeText3.setTextColor(getResources().getColor(R.color.grayWordColor1));
                probeImage1.setEnabled(true);
                probeText2.setEnabled(false);
                probeText3.setEnabled(true);
            } else if (number == 3) {
                probeImage1.setBackgroundResource(R.drawable.bg_bbq_graph_probe_uncheck);
                probeText2.setBackgroundResource(R.drawable.bg_bbq_graph_probe_uncheck);
                probeText3.setBackgroundResource(R.drawable.bg_bbq_graph_probe_check2);
                for (int i=0;i<probeBeans.size();i++){
                    if (probeBeans.get(i).getProbeNum()==number && probeBeans.get(i).getColor()!=null){
                        GradientDrawable myGrad = (GradientDrawable) probeText3.getBackground();
                        myGrad.setColor(Color.parseColor(probeBeans.get(i).getColor()));
                        break;
                    }
                }
                probeImage1.setSelected(false);
                probeText2.setTextColor(getResources().getColor(R.color.grayWordColor1));
                probeText3.setTextColor(getResources().getColor(R.color.normalWhite));
                probeImage1.setEnabled(true);
                probeText2.setEnabled(true);
                probeText3.setEnabled(false);
            }
        }
    }

    /**
     * Chooses between the chart and the empty image from historyBeans; before the first response
     * the list is empty, so the empty image shows.
     */
    private void initTrend(){
        if (historyBeans.size()==0){
            trendView.setVisibility(View.GONE);
            emptyImage.setVisibility(View.VISIBLE);
        } else {
            // All mode draws when any probe has at least one point and passes index 0 to the
            // chart; single mode passes number and checks only list number - 1.
            if (isAll){
                boolean hasData = false;
                for (int i=0;i<historyBeans.size();i++){
                    if (historyBeans.get(i)!=null&&historyBeans.get(i).size()>0){
                        hasData = true;
                        break;
                    }
                }
                if (!hasData){
                    trendView.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.VISIBLE);
                } else {
                    trendView.setVisibility(View.VISIBLE);
                    emptyImage.setVisibility(View.GONE);
                    // The 24-hour flag for the time axis is taken from the first probe only.
                    trendView.setValue(unit, begin, historyBeans, 0, "10",highTemp,0, 60, colors,probeBeans.get(0).isIs24Hour());
                }
            } else {
                if (historyBeans.get(number-1).size()==0){
                    trendView.setVisibility(View.GONE);
                    emptyImage.setVisibility(View.VISIBLE);
                } else {
                    trendView.setVisibility(View.VISIBLE);
                    emptyImage.setVisibility(View.GONE);
                    trendView.setValue(unit, begin, historyBeans, number, "10", highTemp,0,60, colors,probeBeans.get(0).isIs24Hour());
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_smoker_graph_arrow_right:
                // Calendar is lenient by default, so day + 1 past the month end rolls over;
                // January 31 becomes day 32 of January, which is February 1.
                calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH)+1);
                requestHistory();
                break;
            case R.id.iv_smoker_graph_arrow_left:
                calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH)-1);
                requestHistory();
                break;
            case R.id.tv_smoker_graph_date:
                // The dialog receives this same Calendar, so the old time is kept to undo any
                // change on Cancel.
                oldDate = calendar.getTime();
                showDateTimeDialog();
                break;
            case R.id.tv_graph_probe_all:
                // Switching mode only restyles and redraws from the parsed history; no request is
                // sent.
                if (isAll){
                    isAll = false;
                    initProbeNumber();
                    initTrend();
                } else {
                    isAll = true;
                    initProbeNumber();
                    initTrend();
                }
                break;
            case R.id.tv_graph_probe1:
                // Selecting a probe always leaves all mode, and setData rebuilds header, tabs and
                // chart for it.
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
            default:
                break;
        }
    }

    /**
     * Loads the whole selected day: updates the date label, computes begin from that day's
     * 00:00:00 and asks for the window from begin to begin + 86400000, one day when begin is in
     * milliseconds.
     */
    private void requestHistory(){
        if (!loadingDialog.isShowing()){
            loadingDialog.show();
        }
        // The label uses yyyy-MM-dd, while begin is parsed from yyyyMMdd with 000000 appended, so
        // both follow the same calendar day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateText.setText(dateFormat.format(calendar.getTime()));
        begin = StringUtils.dateToStamp(new SimpleDateFormat("yyyyMMdd").format(calendar.getTime())+"000000");
        //回调
        RetrofitCallBack callback = new RetrofitCallBack<HistoryResultBean>() {
            @Override
            public void onSuccess(Call<HistoryResultBean> call, Response<HistoryResultBean> response) {
                // The body is kept in a field and parsed later on the main thread by the handler.
                resultBean = response.body();
                handler.sendEmptyMessage(GET_HISTORY_SUCCESS);
            }
            @Override
            public void onError(Call<HistoryResultBean> call, Throwable e) {
                // Errors take the same path as success with no result, so the selected day shows
                // no data.
                resultBean = null;
                handler.sendEmptyMessage(GET_HISTORY_SUCCESS);
            }
            @Override
            public void onLoading(long total, long progress) {
                //这里里面是监听进度的回调
                Message message = new Message();
                message.what = HISTORY_PROGRESS;
                // Percentage by integer arithmetic; 512 of 2048 bytes gives 51200 / 2048 = 25,
                // shown as "25%".
                message.obj = progress * 100 / total + "%";
                handler.sendMessage(message);
            }
        };
        //创建OkHttpClient对象
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        //添加拦截器，在拦截器中加入自定义的ResponseBody，
        // 在这我们自定义DataResponseBody，构造函数中添加RetrofitCallBack对象
        clientBuilder.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                okhttp3.Response response = chain.proceed(chain.request());
                return response.newBuilder()
                        .body(new DataResponseBody<>(response.body(), callback))
                        .build();
            }
        });
//获取Retrofit实例
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(WifiActivity.getApiUrl())
                .client(clientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
//获取WifiApi接口
        WifiApi wifiApi = retrofit.create(WifiApi.class);
        // Asks for the three probe data points of the selected product and device over the
        // selected day.
        Call<HistoryResultBean> beanCall = wifiApi.getHistorys(new ReqHistorysBean(productId,devId,dpList,begin,begin+86400000,60));
//将回调注入Call中
        beanCall.enqueue(callback);
    }

    /**
     * Rebuilds historyBeans from resultBean: one empty list per dpList entry, then each point
     * filed under the list whose dpId matches.
     */
    private void parseHistory(){
        // Clearing and refilling keeps one list per dp id even when the response is null, so
        // number - 1 indexing stays valid after any response.
        historyBeans.clear();
        for (int i=0;i<dpList.size();i++){
            historyBeans.add(new ArrayList<HistoryBean>());
        }
        if (resultBean != null && resultBean.getList()!=null) {
            for (int i = 0;i<resultBean.getList().size();i++){
                // Points whose value divided by 10 is 30000 or more are dropped; kept points are
                // scaled down by 10 in place, so 21230 is stored as 2123, while 300000 gives 30000
                // and is skipped.
                if ((resultBean.getList().get(i).getDpValue()/10)<30000) {
                    resultBean.getList().get(i).setDpValue(resultBean.getList().get(i).getDpValue() / 10);
                    for (int j = 0; j < dpList.size(); j++) {
                        if (resultBean.getList().get(i).getDpId() == dpList.get(j)) {
                            if (historyBeans.get(j).size() > 0) {
                                // A point is kept only if its dateline is at least 30000 after the
                                // last kept point of the same dp; datelines 0, 10000, 30000,
                                // 45000, 60000 keep 0, 30000 and 60000.
                                if ((resultBean.getList().get(i).getDateline()- historyBeans.get(j).get(historyBeans.get(j).size() - 1).getDateline()) >= 30000) {
                                    historyBeans.get(j).add(resultBean.getList().get(i));
                                }
                            } else {
                                historyBeans.get(j).add(resultBean.getList().get(i));
                            }
                            // Each point matches at most one dp id; points with other ids are
                            // ignored.
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Below Android M storage permission is granted at install time, so the share dialog opens at
     * once.
     */
    private void requestPermission(String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the first permission in the array is checked. Request code
            // RQEUEST_STORAGE_PERMISSION must match the one checked in onRequestPermissionsResult.
            if (checkSelfPermission(permissions[0]) != PackageManager.PERMISSION_GRANTED) {
                //启动之前询问权限
                this.requestPermissions(permissions, RequestCode.RQEUEST_STORAGE_PERMISSION);
            } else{
                showShareGraphDialog();
            }
        } else{
           showShareGraphDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked; a denial simply leaves the screen as it is.
        if (requestCode == RequestCode.RQEUEST_STORAGE_PERMISSION) {
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M&&grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showShareGraphDialog();
            }
        }
    }

    /**
     * Bottom sheet with CSV, image and cancel options; each option dismisses the sheet before it
     * acts.
     */
    private void showShareGraphDialog(){
        Dialog mDialog = new Dialog(this, R.style.NormalDialog);
        final View graphView = View.inflate(this, R.layout.dialog_bbq_graph_share, null);
        mDialog.setContentView(graphView);

        Window dialogWindow = mDialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.BottomDialogStyle);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mDialog.show();
        // The CSV option is hidden in all mode because shareExcel writes only the list of the
        // selected probe.
        if (isAll){
            mDialog.findViewById(R.id.share_graph_file_layout).setVisibility(View.GONE);
        } else {
            mDialog.findViewById(R.id.share_graph_file_layout).setVisibility(View.VISIBLE);
        }
        mDialog.findViewById(R.id.share_graph_file_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                shareExcel();
            }
        });
        mDialog.findViewById(R.id.share_graph_image_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                shareImage();
            }
        });
        mDialog.findViewById(R.id.share_graph_cancel_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
    }

    /**
     * Writes the selected probe's points to a CSV file in the app's csvFiles folder and opens a
     * share chooser for it.
     */
    private void shareExcel(){
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String date = dateFormat.format(new Date(System.currentTimeMillis()));
        // The file name holds the probe number and a yyyyMMddHHmmss timestamp, so each export
        // makes a new file.
        sharePath = getExternalFilesDir("csvFiles").getPath()+ File.separator+"history_probe_"+number+"_"+date+".csv";
        if (historyBeans.get(number-1)==null){
            return;
        }
        CsvUtil.writeCsvFile(historyBeans.get(number-1),unit,sharePath,probeBeans.get(0).isIs24Hour());
        if (sharePath != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            File file = new File(sharePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From Android N a content URI from the FileProvider is sent; its authority must
                // match the provider declared for the app.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this.getApplication(), "com.valbenia.smartpro.fileprovider", file));
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            intent.setType("*/*");
            Intent chooseIntent = Intent.createChooser(intent, "Share history file");
            if (intent.resolveActivity(getPackageManager()) != null) {
                // onDestroy deletes the exported file, as the target may read it after the chooser
                // returns.
                startActivityForResult(chooseIntent, RequestCode.SHARE_GRAPH);
            }
        }

    }

    /**
     * Saves the current window to a PNG in the app's images folder and shares it; if no bitmap is
     * drawn or writing fails, sharePath is reset to null and nothing is shared.
     */
    private void shareImage(){
        //1.开启Cache，这里请注意，需要从window的DecorView中获取图片，这里开启Cache，后面才能获取到图片
        View v = getWindow().getDecorView();
        v.setDrawingCacheEnabled(true);
        //调用buildDrawingCache()成功后，会将视图在内存里面生成一个Bitmap对象，这个对象即视图的缓存
        v.buildDrawingCache();
        //2.从缓存中获取当前屏幕的图片
        Bitmap bitmap = v.getDrawingCache();
        //3.生成File对象：graph_日期.png是文件名称
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String date = dateFormat.format(new Date(System.currentTimeMillis()));
        // Reset first so a failed capture cannot share the previous export.
        sharePath = null;
        try{
            if(bitmap!=null){
                sharePath = getExternalFilesDir("images").getPath()+File.separator+"graph_"+date+".png";
                File file = new File(sharePath);
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    //4.以PNG格式、质量100写入文件
                    if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                        // A failed compress still flushes and closes the stream, but the file is
                        // not offered for sharing.
                        sharePath = null;
                    }
                    fos.flush();
                } finally {
                    fos.close();
                }
            }
        }catch(Exception e){
            sharePath = null;
        }
        if (sharePath != null) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            File file = new File(sharePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this.getApplication(), "com.valbenia.smartpro.fileprovider", file));
            } else {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
            }
            intent.setType("image/*");
            Intent chooseIntent = Intent.createChooser(intent, "Share screen shot");
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(chooseIntent, RequestCode.SHARE_GRAPH);
            }
        }
        //5.清空缓存，否则下次截屏仍得到第一次生成的图片
        v.destroyDrawingCache();
        v.setDrawingCacheEnabled(false);
    }

    /**
     * Confirm fetches the day now held by calendar; Cancel restores oldDate, saved by onClick
     * before this dialog opens.
     */
    private void showDateTimeDialog(){
        final SmokerDateTimeDialog mDialog = new SmokerDateTimeDialog(this, R.style.NormalDialog, calendar);
        mDialog.show();

        mDialog.findViewById(R.id.tv_graph_date_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                requestHistory();
            }
        });

        mDialog.findViewById(R.id.tv_graph_date_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar.setTime(oldDate);
                mDialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the temporary export when the screen goes away, as the share target may read it
        // after the chooser returns. sharePath holds the file from the latest export.
        try{
            // When no screenshot could be written, sharePath is null and new File(null) throws,
            // which the empty catch absorbs.
            File file = new File(sharePath);
            if (file.exists()){
                file.delete();
            }
        } catch (Exception e){}
    }
}
