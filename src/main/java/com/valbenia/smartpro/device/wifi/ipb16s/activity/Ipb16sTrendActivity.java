/*
 * Shows seven days of temperature history for one device. initData works out the seven calendar
 * days ending today and asks the server for readings over that span. The handler then turns the
 * reply into per-day maps of readings snapped to 15-minute slots. Today's map is drawn on the
 * chart, and earlier days with data are listed newest first; tapping one opens
 * Ipb16sTrendSecondActivity with that day's map. Sharing first asks for storage permission, then
 * writes either a CSV of the charted map or a PNG screenshot and hands it to a chooser; onDestroy
 * deletes the last exported file.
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
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.retrofit.WifiApi;
import com.valbenia.smartpro.base.utils.CommonUtils;
import com.valbenia.smartpro.base.utils.CsvUtil;
import com.valbenia.smartpro.base.utils.RequestCode;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.device.wifi.ipb16s.adapter.Ipb16sHistoryAdapter;
import com.valbenia.smartpro.device.wifi.c929.view.C929TrendView;
import com.valbenia.smartpro.home.wifi.activity.WifiActivity;
import com.valbenia.smartpro.home.wifi.bean.ReqHistorysBean;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Ipb16sTrendActivity extends BaseActivity {

    private LinearLayout backgroundLayout ;
    private C929TrendView chartView ;
    private ListView listView ; // 历史记录列表
    private Ipb16sHistoryAdapter adapter ;
    /**
     * The adapter is built with this same list object, so the handler clears and refills it in
     * place and then calls notifyDataSetChanged instead of assigning a new list.
     */
    private List<String> dateList = new ArrayList<>() ; //历史记录日期列表

    /**
     * Keys are yyyyMMdd strings from dayList. Each value maps yyyyMMddHHmm slot times, snapped to
     * the quarter hour, to a reading: a Double in Celsius mode or a one-decimal String in
     * Fahrenheit mode. Only days with at least one slot get an entry.
     */
    private Map<String, Map<String,Object>> allMap = new HashMap<>() ;// 所有日期的历史记录map
    private HashMap<String, Object> data = new HashMap<>() ; // 当前日期的历史记录map
    /**
     * A TreeMap keyed by "HH:mm", so entries come out in time-of-day order, in the same form as
     * the labels in xValue.
     */
    private Map<String, Double > value= new TreeMap<>(); // 当前日期温度图表数值
    private List<String> xValue = new ArrayList<>(); // 当前日期温度图表x轴数值
    private List<Integer> yValue = new ArrayList<>(); // 当前日期温度图表y轴数值
    private TextView noHistoryText ;
    private LinearLayout historyLayout; // 历史记录上方图表下方的界面

    private String devId ;
    private String productId ;
    private String dpId ;
    private boolean mode ; //true为冷色背景,false为暖色背景
    private boolean unit ; //温度单位,true为华氏度
    private List<String> dayList = new ArrayList<>() ; // 最近7天的日期列表

    /**
     * Set by shareExcel and shareImage and read by onDestroy; it stays null until an export is
     * attempted.
     */
    private String sharePath = null; //导出文件的路径
    /**
     * Sent for both outcomes of the request: onFailure sends it with no obj, and the handler then
     * treats the reply as empty.
     */
    private static final int GET_HISTORY_SUCCESS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipb16s_trend);
        initViews();
        // Must run after initViews, because it sets the background on backgroundLayout, which
        // initViews looks up.
        initData();
    }

    private void initViews() {
        backgroundLayout = findViewById(R.id.ll_trend_background);
        chartView = findViewById(R.id.chartview);
        // Stays hidden until initChart has values to draw, so an empty or failed request never
        // shows a blank chart.
        chartView.setVisibility(View.GONE);
        noHistoryText = findViewById(R.id.tv_no_history);
        historyLayout = findViewById(R.id.ll_temp_history);
        listView= findViewById(R.id.history_date_list);
        adapter = new Ipb16sHistoryAdapter(this,dateList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            //列表的每一行点击后进入下一级页面
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast holds because every map stored in allMap is built as a HashMap in the
                // handler, and HashMap is Serializable, as putExtra needs. Positions in dateList
                // match allMap keys because dateList is filled from those keys.
                HashMap<String,Object> data = (HashMap<String, Object>) allMap.get(dateList.get(position));
                Intent intent = new Intent(Ipb16sTrendActivity.this,
                        Ipb16sTrendSecondActivity.class);
                intent.putExtra("productId", productId);
                intent.putExtra("data",data);
                intent.putExtra("mode", mode);
                intent.putExtra("unit", unit);
                startActivity(intent);
            }
        });

    }

    private void initData() {
        devId = this.getIntent().getStringExtra("devId");
        productId = this.getIntent().getStringExtra("productId");
        dpId = this.getIntent().getStringExtra("dpId");
        // Both flags default to true when the extra is absent, so a caller that omits them gets
        // the cold background and Fahrenheit values.
        mode = this.getIntent().getBooleanExtra("mode",true);
        unit = this.getIntent().getBooleanExtra("unit",true);
        // This value is replaced once the history reply is handled; shareExcel reads whichever map
        // is current.
        data = (HashMap<String, Object>) this.getIntent().getSerializableExtra("data");


        if(mode){
            backgroundLayout.setBackground(getResources().getDrawable(R.drawable.bg_c929_shape_cold));
        }else {
            backgroundLayout.setBackground(getResources().getDrawable(R.drawable.bg_c929_shape_hot));
        }

        //获取列表的每一天的具体日期
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        dayList.clear();
        // Builds seven yyyyMMdd strings, oldest first and ending with the current day: i=0 is six
        // days of milliseconds before now, and i=6 is now. 6 × 86400000 = 518400000 stays below
        // Integer.MAX_VALUE, so the int products do not overflow. Formatting uses the default time
        // zone.
        for(int i = 0 ;i<7;i++){
            String date = format.format(new Date(System.currentTimeMillis() - 86400000 * 6 + 86400000 * i));
            dayList.add(date);
        }

        /*
        计算dayList中第一天的0:00:00和最后一天的23:59:00所对应的时间戳
        获取7天中的第一天的时间戳
         */
        long time1 = StringUtils.dateToStamp(dayList.get(0)+"000000");
        // 最后一天的时间戳
        long time2 = StringUtils.dateToStamp(dayList.get(dayList.size()-1)+"235900");
        // Only one request is made per screen; everything after it happens in the handler when the
        // reply or failure arrives.
        requestHistory(time1,time2);

    }

    /**
     * 根据devId 产品ID 起止时间向服务器请求历史数据
     * @param time1 >=数据库中dateline的起始时间戳
     * @param time2 <= dateline的结束时间戳
     */
    private void requestHistory(long time1,long time2) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(WifiActivity.getApiUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        WifiApi wifiApi = retrofit.create(WifiApi.class);
                ReqHistorysBean bean =
                new ReqHistorysBean(productId,devId,dpId,time1,time2,900);
        Call<JSONObject> call = wifiApi.getHistorysJson(bean);

        call.enqueue(new Callback<JSONObject>() {
            @Override
            public void onResponse(Call<JSONObject> call, Response<JSONObject> response) {

                Message msg = new Message() ;
                msg.what = GET_HISTORY_SUCCESS;

                // A null body, as Retrofit gives for a non-2xx response, leaves msg.obj null,
                // which the handler treats the same as a failure.
                JSONObject jsonObject = response.body();
                if(jsonObject != null){
                    String str = jsonObject.toJSONString() ;
                    msg.obj = str ;
                }
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(Call<JSONObject> call, Throwable t) {
                handler.sendEmptyMessage(GET_HISTORY_SUCCESS);
            }
        });

    }

    /**
     * Built with the constructor that takes no Looper during field initialisation, so it is bound
     * to the looper of the thread that creates the activity. That lets handleMessage update views
     * directly.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == GET_HISTORY_SUCCESS){
                String str = (String) msg.obj ;
                JSONObject jsonObject = null ;
                // msg.obj is null after a failure or an empty body; whether parseObject then
                // returns null or throws, jsonObject ends up null and the no-history text is
                // shown.
                try {
                    jsonObject = JSONObject.parseObject(str);
                } catch (Exception e) {
                }
                JSONArray jsonArray = null ;
                if(jsonObject != null){
                    jsonArray = jsonObject.getJSONArray("list");
                }
                // Keys have minute precision, so two readings in the same minute collapse to one
                // key, and the one later in the array wins.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
                Map<String,Object> map = new HashMap<>() ;
                //对物理数据转化成真实数值
                if(jsonArray != null){
                    for(int i = 0;i<jsonArray.size();i++){
                        JSONObject json = jsonArray.getJSONObject(i);
                        //如果是华氏度,把真实数值转换成华氏度
                        if(unit){
                            String date = sdf.format(new Date(json.getLongValue("dateline")));
                            // dp_value is an int, so /10 is integer division done before /10.0:
                            // 257 becomes 25 and then 2.5. The Fahrenheit branch applies ×1.8+32
                            // (2.5 → 36.5) and stores the String "36.5"; Locale.ENGLISH keeps a
                            // dot as the decimal mark.
                            map.put(date,String.format(Locale.ENGLISH,"%.1f", json.getIntValue("dp_value") / 10 / 10.0 * 1.8 + 32 )) ;
                        }else {
                            String date = sdf.format(new Date(json.getLongValue("dateline")));
                            // Celsius readings are stored as Double, so value types differ by
                            // mode; later code reads them through toString, so both types work.
                            map.put(date,json.getIntValue("dp_value") / 10 / 10.0) ;
                        }

                    }
                }
                // With no readings, allMap stays empty, the chart stays hidden and dateList is
                // left unchanged.
                if(map.size() == 0){
                    noHistoryText.setVisibility(View.VISIBLE);
                }else {
                    List<String> keyList = new ArrayList<>(map.keySet());

                    // For each of the seven days, every raw key is rounded and kept only if its
                    // rounded time falls on that day. A key whose rounding crosses midnight counts
                    // for the next day, and one rounded past the last day is dropped.
                    for(int i = 0 ;i<dayList.size();i++){
                        Map<String,Object> map1 = new HashMap<>() ; //记录新的图表的数据的map
                        for(int j = 0;j<keyList.size();j++){
                            /*
                            补上秒数后转成时间戳,再把每个数据的时间对齐到最近的15分钟,
                            只保留属于当前日期的数据
                             */

                            long stamp = StringUtils.dateToStamp(keyList.get(j)+"00");

                            //说明stamp是不正常的时间戳
                            if(stamp == 0){
                                continue;
                            }

                            // The last two characters of yyyyMMddHHmm are the minute; for example
                            // "…1408" gives 8.
                            int minute = Integer.valueOf(keyList.get(j).substring(keyList.get(j).length() - 2));

                            //对时间进行加减处理，对齐到最近的15分钟
                            if(minute % 15 > 7.5){
                                stamp = stamp + 60 * 1000 * (15-minute % 15) ;
                            }else {
                                stamp = stamp - 60 * 1000 * ( minute % 15);
                            }
                            //得到每15分钟的时间戳后,转化成日期字符串
                            String str2 = sdf.format(stamp) ;

                            // str2 is yyyyMMddHHmm, so a prefix match on yyyyMMdd selects exactly
                            // that calendar day.
                            if(str2.startsWith(dayList.get(i))){
                                //筛选出以dayList的日期的数据,存到map中
                                map1.put(str2,map.get(keyList.get(j)));
                            }

                        }
                        // Days without any slot are left out of allMap, so they never appear in
                        // the list.
                        if(map1.size() > 0){
                            allMap.put(dayList.get(i), map1);
                        }
                    }

                    // The date list is rebuilt whenever any day has data. With data
                    // for today alone, dateList stays empty and the history area below the chart
                    // is hidden.
                    if (allMap.size() > 0) {
                        dateList.clear();
                        List<String> list = new ArrayList<>(allMap.keySet());
                        // 去除最后一天,因为最新的数据已经显示在图表中
                        list.remove(dayList.get(dayList.size()-1));

                        // yyyyMMdd strings sort chronologically as text, so sorting and then
                        // reversing puts the newest earlier day first.
                        Collections.sort(list);
                        // 倒序展示
                        Collections.reverse(list);
                        dateList.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                    if (dateList.size() == 0) {
                        historyLayout.setVisibility(View.INVISIBLE);
                    } else {
                        historyLayout.setVisibility(View.VISIBLE);
                    }
                    // Today is always the last entry of dayList. If today has no slots, data
                    // becomes null here, and shareExcel then returns without writing.
                    data = (HashMap<String, Object>) allMap.get(dayList.get(dayList.size()-1));
                    initChart(data);
                }



            }
            return false;
        }
    });

    /**
     * 根据数据画图
     * @param map
     */
    private void initChart(Map<String, Object> map) {
        // 对数据进行排序
        Map<String,Object> map1 = CommonUtils.sortTempMapByKey(map) ;

        // A null sorted map shows the no-history text and leaves the chart hidden.
        if(map1 == null) {//数据不正常
            noHistoryText.setVisibility(View.VISIBLE);
            return ;
        }
        noHistoryText.setVisibility(View.GONE);
        // 把map中的数值转化成list
        List<Object> list = new ArrayList<>(map1.values());
        List<String> keyList = new ArrayList<>(map1.keySet());
        // 温度list
        List<Double> yList = new ArrayList<>();

        //给value加数据
        for(int i = 0 ;i<keyList.size(); i++){
            String key = keyList.get(i);
            // Takes HHmm from the end of the key and inserts a colon, so "…1415" becomes "14:15",
            // matching the xValue labels.
            key = key.substring(key.length()-4,key.length()-2) +":"+ key.substring(key.length()-2);
            value.put(key,Double.valueOf(map1.get(keyList.get(i))+""));
        }


        for (int i = 0; i < list.size(); i++) {
            // Parsing through toString accepts both the Double values of Celsius mode and the
            // String values of Fahrenheit mode.
            yList.add(Double.valueOf(list.get(i) + ""));
        }
        // 一天24小时,每15分钟一个x轴刻度
        for(int i = 0 ;i <96; i++){
            // i runs from 0 to 95, so min runs from 0 to 1425. For example, i=37 gives 555
            // minutes, hour 9, minute 15 and the label "09:15"; the last label is "23:45".
            int min = 15 * i;
            int minuteValue = min % 60 ;
            int hourValue = min / 60 ;

            String minute = "" + minuteValue ;
            String hour = "" + hourValue ;
            if(minuteValue < 10 ){
                minute = "0" +minuteValue;
            }
            if(hourValue < 10){
                hour = "0" + hour ;
            }

            xValue.add(hour+":"+minute);
        }

        // Pads the range by 20 degrees each way, and the int cast truncates toward zero. Readings
        // from 2.5 to 36.5 give maxTemp 56 and minTemp (int)−17.5 = −17, and step = 73/4 = 18 by
        // integer division. The five labels are then −17, 1, 19, 37 and 55.
        int maxTemp = (int)(Collections.max(yList) + 20 ) ;
        int minTemp = (int)(Collections.min(yList) - 20) ;
        int step = (maxTemp - minTemp) / 4 ;

        for(int i = 0 ;i<5;i++){
            yValue.add(minTemp + step * i) ;
        }

        // Only the unit label differs here; the values were already converted in the handler.
        if(unit){
            chartView.setValue(xValue,yValue,value,"℉");
        }else {
            chartView.setValue(xValue,yValue,value,"℃");
        }
        chartView.setVisibility(View.VISIBLE);

    }

    public void goBack(View view){
        finish();
    }

    public void share(View view){
        // 先请求读写权限,最后弹出分享文件dialog
        String[] p = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE}  ;
        // The dialog opens only once storage permission is held; a denial shows nothing.
        requestPermission(p);
    }


    /**
     * 请求读写权限
     * @param p
     */
    private void requestPermission(String[] p) {
        //如果是6.0以上，进入界面请求读取权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the first entry, the write permission, decides whether to ask. When the user
            // grants it, the dialog opens from onRequestPermissionsResult instead of here.
            int checkWriteStoragePermission = checkSelfPermission(p[0]);
            if(checkWriteStoragePermission != PackageManager.PERMISSION_GRANTED){
                // Request code RQEUEST_STORAGE_PERMISSION must match the check in
                // onRequestPermissionsResult.
                requestPermissions(p,RequestCode.RQEUEST_STORAGE_PERMISSION);
            }else{
                showShareGraphDialog();
            }
        }else {
            // Before API 23, storage permissions are granted at install time, so the dialog opens
            // directly.
            showShareGraphDialog();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == RequestCode.RQEUEST_STORAGE_PERMISSION){
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                // Only grantResults[0], the write permission, is checked; if it was denied, the
                // method just returns.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    showShareGraphDialog();
                }
            }
        }
    }

    /**
     * 弹出的分享框
     */
    private void showShareGraphDialog(){
        // The dialog view and its listeners are created anew on each call, and each option
        // dismisses the dialog before acting.
        final Dialog dialog = new Dialog(this,R.style.NormalDialog);
        View view = View.inflate(this, R.layout.dialog_bbq_graph_share, null);
        dialog.setContentView(view);

        Window window = dialog.getWindow() ;
        //设置弹出框属性
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.BottomDialogStyle);
        // Makes a full-width, content-height window anchored to the bottom of the screen.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.show();

            view.findViewById(R.id.share_graph_file_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    shareExcel();
                }
            });
            view.findViewById(R.id.share_graph_image_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    shareImage();
                }
            });
        view.findViewById(R.id.share_graph_cancel_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

    }


    /**
     * 分享图表内容所对应的的excel文件
     */
    private void shareExcel() {
        // The file name is fixed, so each CSV export overwrites the previous one.
        sharePath = this.getExternalFilesDir("csvFiles").getPath() + File.separator +  "temperature_history.csv";
        if(data == null){
            return ;
        }
        if(unit){
            // Writes today's map sorted by key, with the unit symbol matching how the values were
            // converted.
            CsvUtil.writeCsvFile(CommonUtils.sortTempMapByKey(data),"℉",sharePath);
        }else {
            CsvUtil.writeCsvFile(CommonUtils.sortTempMapByKey(data),"℃",sharePath);
        }
        //设置分享文件
        if(sharePath == null) return;
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        File file = new File(sharePath);
        Uri imageUri;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            imageUri = FileProvider.getUriForFile(getApplication(),"com.valbenia.smartpro.fileprovider",file);
        }else{
            imageUri =Uri.fromFile(file);
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        // The wildcard type lets any app that accepts a stream offer to receive the CSV.
        shareIntent.setType("*/*");
        Intent chooser = Intent.createChooser(shareIntent,"Share history file");
        if(shareIntent.resolveActivity(getPackageManager())!= null){
            // If no app can receive the intent, nothing is started; onDestroy deletes the file.
            startActivityForResult(chooser,RequestCode.SHARE_GRAPH);
        }
    }

    /**
     * 截屏保存并分享
     */
    private void shareImage() {
        View view = getWindow().getDecorView();
        // The drawing cache of the decor view captures the whole window as currently drawn.
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String time = sdf.format(new Date(System.currentTimeMillis())) ;
        // Reset first, so a missing bitmap, a failed compress or any exception leaves it null and
        // stops the share below.
        sharePath = null;
        if(bitmap != null){
            FileOutputStream fos = null;
            try {
                // The name includes the time to the second, so screenshots do not overwrite each
                // other.
                sharePath = this.getExternalFilesDir("images").getPath() + File.separator + "trend_" + time + ".png";
                File file = new File(sharePath);
                fos = new FileOutputStream(file);
                try {
                    // compress returns false when it cannot write the image; PNG is lossless and
                    // ignores the quality value of 100.
                    if(!bitmap.compress(Bitmap.CompressFormat.PNG,100,fos)){
                        sharePath = null;
                    }
                    fos.flush();
                } finally {
                    // Closing in finally releases the stream even when compress or flush throws;
                    // the outer catch then clears sharePath.
                    fos.close();
                }
            } catch (Exception e){
                sharePath = null;
            }
        }
        if(sharePath == null) return;
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        File file = new File(sharePath);
        Uri imageUri;
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            imageUri = FileProvider.getUriForFile(getApplication(),"com.valbenia.smartpro.fileprovider",file);
        }else{
            imageUri =Uri.fromFile(file);
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setType("image/*");
        Intent chooser = Intent.createChooser(shareIntent,"Share screen shot");
        if(shareIntent.resolveActivity(getPackageManager())!= null){
            startActivityForResult(chooser,RequestCode.SHARE_GRAPH);
        }
        // Releases the cached bitmap after the chooser has been started.
        view.destroyDrawingCache();
        view.setDrawingCacheEnabled(false);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        //删除分享时导出的文件
        File file = null ;
        // When nothing was exported, sharePath is null, so new File throws a NullPointerException,
        // which the empty catch absorbs.
        try {
            // sharePath holds the path of the latest export, CSV or PNG, and that is the file
            // removed here, once the screen goes away, as the share target may read it later.
            file = new File(sharePath);
            if(file.exists()){
                file.delete();
            }
        } catch (Exception e){
        }
    }
}
