/*
 * Shows the alarm history of one device channel over the last seven days. onCreate shows a loading
 * dialog, binds the adapter to the shared alarmBeans list and reads devId, productId and chNum
 * from the intent. requestAlarmHistory then posts a history request through Retrofit. Its
 * callbacks send messages to the handler, which turns each record's dp_value bits for the chosen
 * channel into alarm rows and release rows, pairs each alarm with its release, and lists the
 * result newest first. onDestroy cancels the call and drops queued messages.
 */
package com.valbenia.smartpro.device.wifi.ibsm1.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.retrofit.DataResponseBody;
import com.valbenia.smartpro.base.retrofit.RetrofitCallBack;
import com.valbenia.smartpro.base.retrofit.WifiApi;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.base.widget.LoadingDialog;
import com.valbenia.smartpro.device.wifi.ibsm1.adapter.IthAlarmAdapter;
import com.valbenia.smartpro.device.wifi.ibsm1.bean.IthAlertBean;
import com.valbenia.smartpro.device.wifi.ibsm1.utils.IthParams;
import com.valbenia.smartpro.home.wifi.activity.WifiActivity;
import com.valbenia.smartpro.home.wifi.bean.ReqHistorysBean;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ITHAlarmHistoryActivity extends BaseActivity {
    /**
     * Message codes for the handler: progress text for the dialog, and the finished request,
     * whether it succeeded or failed.
     */
    private static final int HISTORY_PROGRESS = 0;
    private static final int GET_ALARM_HISTORY_SUCCESS = 1;

    private LoadingDialog loadingDialog;
    private String devId;
    private IthAlarmAdapter adapter;
    /**
     * Row index into IthParams.CH_ALARM; each of its seven entries is a bit mask tested against a
     * record's dp_value.
     */
    private int chNum;
    /**
     * The adapter is built on this same object, so the code empties and refills it in place and
     * then calls notifyDataSetChanged; replacing the reference would leave the list view on the
     * old list.
     */
    private List<IthAlertBean> alarmBeans = new ArrayList<>();
    private String productId;
    /**
     * Kept so that onDestroy can cancel a request still in flight.
     */
    private Call<JSONObject> historyCall;
    /**
     * Created on the activity's thread, so every change to alarmBeans and the dialog happens in
     * these callbacks rather than on the network thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case GET_ALARM_HISTORY_SUCCESS: {
                    try {
                        // obj is null after onError or an empty body; the user is told the read
                        // failed. A parse failure below is swallowed, and with no object or no
                        // "list" array the cleared list is shown empty.
                        String response = (String) msg.obj;
                        if (response == null) {
                            loadingDialog.dismiss();
                            Toast.makeText(ITHAlarmHistoryActivity.this, getString(R.string.m1s_device_history_error), Toast.LENGTH_SHORT).show();
                            break;
                        }
                        // Cleared before parsing, so an unreadable response shows an empty list
                        // rather than stale rows.
                        alarmBeans.clear();
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = JSONObject.parseObject(response);
                        } catch (Exception ignored) {
                        }
                        JSONArray jsonArray = null;
                        if (jsonObject != null) {
                            jsonArray = jsonObject.getJSONArray("list");
                        }
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.size(); i++) {
                                JSONObject item = jsonArray.getJSONObject(i);
                                // Each record is tested against all seven masks of the channel.
                                // Slots 0 and 1 are high and low temperature, 2 and 3 high and low
                                // external temperature, 4 and 5 high and low humidity, and 6 is
                                // signal. A record whose dp_value carries the bits of masks 0 and
                                // 4 yields two rows with the same time and value.
                                if ((item.getIntValue("dp_value") & IthParams.CH_ALARM[chNum][0]) != 0) {
                                    IthAlertBean ithAlertBean = new IthAlertBean();
                                    ithAlertBean.setTime(item.getLongValue("dateline"));
                                    ithAlertBean.setValue(item.getIntValue("dp_value"));
                                    ithAlertBean.setAlarmValue(IthParams.CH_ALARM[chNum][0]);
                                    ithAlertBean.setType(IthParams.TEMPERATURE_ALERT);
                                    ithAlertBean.setHigh(true);
                                    ithAlertBean.setRelease(false);
                                    alarmBeans.add(ithAlertBean);
                                }
                                if ((item.getIntValue("dp_value") & IthParams.CH_ALARM[chNum][1]) != 0) {
                                    IthAlertBean ithAlertBean = new IthAlertBean();
                                    ithAlertBean.setTime(item.getLongValue("dateline"));
                                    ithAlertBean.setValue(item.getIntValue("dp_value"));
                                    ithAlertBean.setAlarmValue(IthParams.CH_ALARM[chNum][1]);
                                    ithAlertBean.setType(IthParams.TEMPERATURE_ALERT);
                                    ithAlertBean.setHigh(false);
                                    ithAlertBean.setRelease(false);
                                    alarmBeans.add(ithAlertBean);
                                }
                                if ((item.getIntValue("dp_value") & IthParams.CH_ALARM[chNum][2]) != 0) {
                                    IthAlertBean ithAlertBean = new IthAlertBean();
                                    ithAlertBean.setTime(item.getLongValue("dateline"));
                                    ithAlertBean.setValue(item.getIntValue("dp_value"));
                                    ithAlertBean.setAlarmValue(IthParams.CH_ALARM[chNum][2]);
                                    ithAlertBean.setType(IthParams.EXTERNAL_TEMPERATURE_ALERT);
                                    ithAlertBean.setHigh(true);
                                    ithAlertBean.setRelease(false);
                                    alarmBeans.add(ithAlertBean);
                                }
                                if ((item.getIntValue("dp_value") & IthParams.CH_ALARM[chNum][3]) != 0) {
                                    IthAlertBean ithAlertBean = new IthAlertBean();
                                    ithAlertBean.setTime(item.getLongValue("dateline"));
                                    ithAlertBean.setValue(item.getIntValue("dp_value"));
                                    ithAlertBean.setAlarmValue(IthParams.CH_ALARM[chNum][3]);
                                    ithAlertBean.setType(IthParams.EXTERNAL_TEMPERATURE_ALERT);
                                    ithAlertBean.setHigh(false);
                                    ithAlertBean.setRelease(false);
                                    alarmBeans.add(ithAlertBean);
                                }
                                if ((item.getIntValue("dp_value") & IthParams.CH_ALARM[chNum][4]) != 0) {
                                    IthAlertBean ithAlertBean = new IthAlertBean();
                                    ithAlertBean.setTime(item.getLongValue("dateline"));
                                    ithAlertBean.setValue(item.getIntValue("dp_value"));
                                    ithAlertBean.setAlarmValue(IthParams.CH_ALARM[chNum][4]);
                                    ithAlertBean.setType(IthParams.HUMIDITY_ALERT);
                                    ithAlertBean.setHigh(true);
                                    ithAlertBean.setRelease(false);
                                    alarmBeans.add(ithAlertBean);
                                }
                                if ((item.getIntValue("dp_value") & IthParams.CH_ALARM[chNum][5]) != 0) {
                                    IthAlertBean ithAlertBean = new IthAlertBean();
                                    ithAlertBean.setTime(item.getLongValue("dateline"));
                                    ithAlertBean.setValue(item.getIntValue("dp_value"));
                                    ithAlertBean.setAlarmValue(IthParams.CH_ALARM[chNum][5]);
                                    ithAlertBean.setType(IthParams.HUMIDITY_ALERT);
                                    ithAlertBean.setHigh(false);
                                    ithAlertBean.setRelease(false);
                                    alarmBeans.add(ithAlertBean);
                                }
                                // Signal rows are always stored with the high flag false.
                                if ((item.getIntValue("dp_value") & IthParams.CH_ALARM[chNum][6]) != 0) {
                                    IthAlertBean ithAlertBean = new IthAlertBean();
                                    ithAlertBean.setTime(item.getLongValue("dateline"));
                                    ithAlertBean.setValue(item.getIntValue("dp_value"));
                                    ithAlertBean.setAlarmValue(IthParams.CH_ALARM[chNum][6]);
                                    ithAlertBean.setType(IthParams.SIGNAL_ALERT);
                                    ithAlertBean.setHigh(false);
                                    alarmBeans.add(ithAlertBean);
                                }
                                // No alarm bit set for this channel: the record marks a release
                                if (((item.getIntValue("dp_value") & IthParams.CH_ALARM[chNum][0]) == 0)
                                    && ((item.getIntValue("dp_value") & IthParams.CH_ALARM[chNum][1]) == 0)
                                    && ((item.getIntValue("dp_value") & IthParams.CH_ALARM[chNum][2]) == 0)
                                    && ((item.getIntValue("dp_value") & IthParams.CH_ALARM[chNum][3]) == 0)
                                    && ((item.getIntValue("dp_value") & IthParams.CH_ALARM[chNum][4]) == 0)
                                    && ((item.getIntValue("dp_value") & IthParams.CH_ALARM[chNum][5]) == 0)
                                    && ((item.getIntValue("dp_value") & IthParams.CH_ALARM[chNum][6]) == 0)) {
                                    // The release row gets a time and value but no alarm value.
                                    // The pairing pass below treats a release whose alarm value
                                    // reads 0 as unclaimed.
                                    IthAlertBean ithAlertBean = new IthAlertBean();
                                    ithAlertBean.setTime(item.getLongValue("dateline"));
                                    ithAlertBean.setValue(item.getIntValue("dp_value"));
                                    ithAlertBean.setRelease(true);
                                    alarmBeans.add(ithAlertBean);
                                }
                            }

                            // The LinkedHashSet keeps first-seen order. Which rows count as
                            // duplicates depends on IthAlertBean's equals and hashCode.
                            Set<IthAlertBean> set = new LinkedHashSet<>();
                            set.addAll(alarmBeans);
                            alarmBeans.clear();
                            alarmBeans.addAll(set);
                            // Sorting oldest first lets the pairing pass search forward in time
                            // for each alarm's end.
                            if (alarmBeans != null && alarmBeans.size() > 0) {
                                Collections.sort(alarmBeans, new Comparator<IthAlertBean>() {
                                    @Override
                                    public int compare(IthAlertBean o1, IthAlertBean o2) {
                                        return (int) (o1.getTime() - o2.getTime());
                                    }
                                });
                            }
                            // Match each alarm with the first later record that no longer has its bit,
                            // and drop repeated alarms of the same kind in between
                            for (int i = 0; i < alarmBeans.size(); i++) {
                                if (!alarmBeans.get(i).isRelease()) {
                                    for (int j = i + 1; j < alarmBeans.size(); j++) {
                                        // Rows built from the same record share its value, so they
                                        // still carry the alarm's bit and never close it. For
                                        // example, an alarm row with mask A at time 100 skips a
                                        // row at time 200 whose value still has A, and it matches
                                        // the first later row whose value lacks A.
                                        if ((alarmBeans.get(i).getAlarmValue() & alarmBeans.get(j).getValue()) == 0) {
                                            if (alarmBeans.get(j).isRelease() && alarmBeans.get(j).getAlarmValue() == 0) {
                                                // A release row holds only one alarm's fields, so a
                                                // second alarm closing on the same row gets its own
                                                // release row right after it.
                                                alarmBeans.get(j).setAlarmValue(alarmBeans.get(i).getAlarmValue());
                                                alarmBeans.get(j).setType(alarmBeans.get(i).getType());
                                                alarmBeans.get(j).setHigh(alarmBeans.get(i).isHigh());
                                            } else {
                                                // This branch also covers an alarm row of another
                                                // kind whose value lacks this bit. Inserting at j +
                                                // 1 grows the list, and the outer loop later skips
                                                // the new row because it is a release.
                                                IthAlertBean ithAlertBean = new IthAlertBean();
                                                ithAlertBean.setTime(alarmBeans.get(j).getTime());
                                                ithAlertBean.setValue(alarmBeans.get(j).getValue());
                                                ithAlertBean.setAlarmValue(alarmBeans.get(i).getAlarmValue());
                                                ithAlertBean.setType(alarmBeans.get(i).getType());
                                                ithAlertBean.setHigh(alarmBeans.get(i).isHigh());
                                                ithAlertBean.setRelease(true);
                                                alarmBeans.add(j + 1, ithAlertBean);
                                            }
                                            // Rows of the same type and high flag between the
                                            // alarm and its release are repeats of one ongoing
                                            // alarm. Each one is removed, and k is stepped back to
                                            // re-check the row that shifted into its slot.
                                            for (int k = i + 1; k < j; k++) {
                                                if (alarmBeans.get(k).getType() == alarmBeans.get(i).getType() && alarmBeans.get(k).isHigh() == alarmBeans.get(i).isHigh()) {
                                                    alarmBeans.remove(k);
                                                    k--;
                                                    j--;
                                                }
                                            }
                                            // Only the first qualifying later row closes the
                                            // alarm.
                                            break;
                                        }
                                    }
                                }
                            }
                            // Releases that were never matched to an alarm are discarded
                            for (int i = 0; i < alarmBeans.size(); i++) {
                                // Release rows that no alarm claimed still read 0 here.
                                if (alarmBeans.get(i).getAlarmValue() == 0) {
                                    alarmBeans.remove(i);
                                    i--;
                                }
                            }
                            // Display order is newest first.
                            if (alarmBeans != null && alarmBeans.size() > 0) {
                                Collections.sort(alarmBeans, new Comparator<IthAlertBean>() {
                                    @Override
                                    public int compare(IthAlertBean o1, IthAlertBean o2) {
                                        return (int) (o2.getTime() - o1.getTime());
                                    }
                                });
                            }
                        }
                        // Also reached when the body had no list, so the cleared list is shown
                        // empty.
                        adapter.notifyDataSetChanged();
                        loadingDialog.dismiss();
                    } catch (Exception e) {
                        loadingDialog.dismiss();
                        finish();
                    }
                }
                break;
                case HISTORY_PROGRESS: {
                    // Progress text is applied only while the dialog is visible.
                    if (loadingDialog.isShowing()) {
                        loadingDialog.setDialogText(msg.obj.toString());
                    }
                }
                break;
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });


    /**
     * The dialog and the adapter are created before initData starts the request, because the
     * handler's callbacks use both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ith_alarm_history);
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
        initViews();
        initData();

    }

    private void initViews() {
        ListView listView = (ListView) findViewById(R.id.alarm_list);
        adapter = new IthAlarmAdapter(this, alarmBeans);
        listView.setAdapter(adapter);
    }

    /**
     * When the intent has no chNum, channel row 0 is used.
     */
    private void initData() {
        devId = getIntent().getStringExtra("devId");
        productId = getIntent().getStringExtra("productId");
        chNum = getIntent().getIntExtra("chNum", 0);
        requestAlarmHistory();
    }

    public void goBack(View view) {
        finish();
    }

    /**
     * Cancelling first makes onError see a canceled call and post nothing. Removing queued
     * messages keeps a response that already arrived from touching the list after destroy.
     */
    @Override
    protected void onDestroy() {
        if (historyCall != null) {
            historyCall.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    /**
     * The dialog is shown again only if it is hidden, for example on a repeat call.
     */
    private void requestAlarmHistory() {
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        List<Integer> props = new ArrayList<>();
        // The request asks for this single property id only.
        props.add(102);
        // Last seven days, up to the end of today
        final long endTime = 86400000 + StringUtils.dateToStamp(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(System.currentTimeMillis()) + "000000");
        // 86400000 * 7 = 604800000, which fits in an int, so the product is computed without
        // overflow before it is widened to long.
        final long startTime = endTime - 86400000 * 7;
        ReqHistorysBean reqHistorysBean = new ReqHistorysBean(productId, devId, props, startTime, endTime);

        // One callback object serves three roles: result delivery, error delivery and progress
        // reporting through the interceptor below.
        RetrofitCallBack<JSONObject> callBack = new RetrofitCallBack<JSONObject>() {
            @Override
            public void onSuccess(Call<JSONObject> call, Response<JSONObject> response) {
                // A null body leaves obj null, which the handler reports as a failed read.
                Message message = new Message();
                message.what = GET_ALARM_HISTORY_SUCCESS;
                if (response.body() != null) {
                    message.obj = response.body().toJSONString();
                }
                handler.sendMessage(message);
            }

            @Override
            public void onError(Call<JSONObject> call, Throwable t) {
                // A canceled call, as after onDestroy, posts nothing.
                if (call.isCanceled()) {
                    return;
                }
                // Errors reuse the success path with no payload, which tells the user the read
                // failed.
                handler.sendEmptyMessage(GET_ALARM_HISTORY_SUCCESS);
            }

            @Override
            public void onLoading(long total, long progress) {
                // The multiply comes before the divide, in long arithmetic. For example, progress
                // 512 of total 2048 gives 51200 / 2048 = 25, shown as "25%".
                Message message = new Message();
                message.what = HISTORY_PROGRESS;
                message.obj = (progress * 100) / total + "%";
                handler.sendMessage(message);
            }
        };

        // The interceptor wraps each response body in a DataResponseBody that is given callBack,
        // the same object whose onLoading posts progress messages.
        OkHttpClient.Builder okClientBuilder = new OkHttpClient.Builder();
        okClientBuilder.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                okhttp3.Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                    .body(new DataResponseBody<>(originalResponse.body(), callBack))
                    .build();
            }
        });
        // A new client and Retrofit instance are built for each request, with the base URL taken
        // from WifiActivity.getApiUrl().
        Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(WifiActivity.getApiUrl())
            .client(okClientBuilder.build())
            .addConverterFactory(GsonConverterFactory.create())
            .build();
        WifiApi wifiApi = retrofit.create(WifiApi.class);
        // The call is stored before it is enqueued, so onDestroy can cancel it at any point after
        // this line.
        historyCall = wifiApi.getHistorysJson(reqHistorysBean);
        historyCall.enqueue(callBack);
    }
}
