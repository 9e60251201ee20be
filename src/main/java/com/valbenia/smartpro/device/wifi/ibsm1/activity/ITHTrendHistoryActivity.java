/*
 * Shows one day of readings for a single channel of a wifi sensor as a list of time slots, newest
 * first, each holding temperature, optional external temperature and humidity. initData turns the
 * intent extras into the data-point ids to query, and requestDayHistory fetches the selected
 * calendar day with a Retrofit call whose callbacks post messages to the main-thread handler. The
 * handler builds one slot per interval across the day, places each record in its slot, then
 * removes the empty slots before refreshing the adapter. The date arrows and the date dialog move
 * the shared calendar and fetch again, and a sequence number lets only the newest request's reply
 * update the list. Row remarks are stored in SharedPreferences.
 */
package com.valbenia.smartpro.device.wifi.ibsm1.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.bean.HistoryBean;
import com.valbenia.smartpro.base.retrofit.DataResponseBody;
import com.valbenia.smartpro.base.retrofit.RetrofitCallBack;
import com.valbenia.smartpro.base.retrofit.WifiApi;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.base.widget.LoadingDialog;
import com.valbenia.smartpro.device.wifi.ibsm1.adapter.IthHistoryAdapter;
import com.valbenia.smartpro.device.wifi.ibsm1.adapter.IthIntervalAdapter;
import com.valbenia.smartpro.device.wifi.ibsm1.bean.IthHistoryBean;
import com.valbenia.smartpro.device.wifi.ibsm1.utils.IthParams;
import com.valbenia.smartpro.device.wifi.ibsm1.view.IthDateTimeDialog;
import com.valbenia.smartpro.device.wifi.ibsm1s.iht20r.widget.HistoryLogEmptyView;
import com.valbenia.smartpro.home.wifi.activity.WifiActivity;
import com.valbenia.smartpro.home.wifi.bean.ReqHistorysBean;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Acts as its own click listener for the date controls and as the adapter's callback, so a remark
 * tap on a row comes back to remarkClick.
 */
public class ITHTrendHistoryActivity extends BaseActivity implements View.OnClickListener, IthHistoryAdapter.IthHistoryCallback {
    private static final int HISTORY_PROGRESS = 0;
    /**
     * Posted for both success and error replies; the handler tells them apart by whether obj holds
     * a body string.
     */
    private static final int GET_DAY_HISTORY_SUCCESS = 1;
    private TextView dateText;
    private ImageView rightImage, leftImage;
    private ListView listView;
    private Calendar calendar;
    private IthHistoryAdapter adapter;
    /**
     * Rows shown by the adapter, which holds this same instance, so the handler clears and
     * rebuilds it in place rather than replacing it.
     */
    private List<IthHistoryBean> list = new ArrayList<>();
    /**
     * Data-point ids sent with every request, filled once in initData.
     */
    private List<Integer> dpList = new ArrayList<>();
    private String productId;
    private String unit, devId, sensorName;
    private int interval, chNum;
    private boolean haveExTemp;
    /**
     * Bounds of the selected day in milliseconds, set by requestDayHistory and read by the handler
     * to place records; endTime is the next midnight.
     */
    private long startTime, endTime;
    private LoadingDialog loadingDialog;
    /**
     * Calendar value saved before the date dialog opens, restored if the dialog is cancelled.
     */
    private Date oldDate;
    private int tempId = -1, humId = -1, exTempId = -1;
    /**
     * Incremented for each request; a reply carrying an older value is ignored, so a slow reply
     * for a previous day cannot overwrite the current one.
     */
    private int requestSeq;
    /**
     * Latest request, kept so onDestroy can cancel it.
     */
    private Call<JSONObject> historyCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ith_trend_history);
        initViews();
        // Order matters: initData sets the adapter on listView, and requestDayHistory writes
        // dateText and calls isShowing on this dialog, so both must exist first.
        loadingDialog = new LoadingDialog(this);
        initData();
    }

    public void goBack(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        // A cancelled call makes onError return early, so nothing new is posted.
        if (historyCall != null) {
            historyCall.cancel();
        }
        // Drops messages already queued so none reaches the handler after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void share(View view) {
        // Forwards the device identity and this screen's settings to the export screen.
        Intent intent = new Intent(this, ITHDataExportActivity.class);
        intent.putExtra("devId", devId);
        intent.putExtra("productId", productId);
        intent.putExtra("chNum", chNum);
        intent.putExtra("interval", interval);
        intent.putExtra("unit", unit);
        intent.putExtra("sensorName", sensorName);
        startActivity(intent);
    }

    private void initViews() {
        dateText = (TextView) findViewById(R.id.tv_ith_history_date);
        rightImage = (ImageView) findViewById(R.id.iv_ith_date_arrow_right);
        leftImage = (ImageView) findViewById(R.id.iv_ith_date_arrow_left);
        listView = (ListView) findViewById(R.id.temp_list);
        // The empty view is added to the list's parent so it is in the layout; ListView then shows
        // it whenever the adapter has no rows, such as after a failed or empty fetch.
        HistoryLogEmptyView emptyView = new HistoryLogEmptyView(this);
        ((ViewGroup) listView.getParent()).addView(emptyView);
        listView.setEmptyView(emptyView);

        dateText.setOnClickListener(this);
        rightImage.setOnClickListener(this);
        leftImage.setOnClickListener(this);
    }

    private void initData() {
        devId = getIntent().getStringExtra("devId");
        chNum = getIntent().getIntExtra("chNum", 0);
        productId = getIntent().getStringExtra("productId");
        unit = getIntent().getStringExtra("unit");
        interval = getIntent().getIntExtra("interval", 0);
        sensorName = getIntent().getStringExtra("sensorName");
        haveExTemp = getIntent().getBooleanExtra("haveExTemp", false);
        // The adapter gets the shared list plus unit, device and channel for drawing rows.
        adapter = new IthHistoryAdapter(this, list, unit, devId, chNum, this);
        listView.setAdapter(adapter);
        calendar = Calendar.getInstance();
        if (chNum == IthParams.RX_CH_IN) {
            tempId = 104;
            exTempId = 128;
            humId = 105;
        } else {
            // Every other channel has a block of five ids: channel 1 uses 108, 109 and 110,
            // channel 2 uses 113, 114 and 115.
            tempId = 108 + (chNum - 1) * 5;
            exTempId = 109 + (chNum - 1) * 5;
            humId = 110 + (chNum - 1) * 5;
        }
        if (tempId != -1)
            dpList.add(tempId);
        // The external temperature id is only requested when the intent says the channel has one.
        if (exTempId != -1 && haveExTemp)
            dpList.add(exTempId);
        if (humId != -1)
            dpList.add(humId);
        // First fetch is for today, since the calendar starts at the current time.
        requestDayHistory();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_ith_history_date:
                oldDate = calendar.getTime();
                showDateTimeDialog();
                break;
            case R.id.iv_ith_date_arrow_right:
                // Calendar is lenient by default, so day 32 or day 0 rolls into the next or
                // previous month, e.g. Jan 31 plus one becomes Feb 1; the time of day is kept, but
                // requestDayHistory only uses the date part.
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE) + 1);
                requestDayHistory();
                break;
            case R.id.iv_ith_date_arrow_left:
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE) - 1);
                requestDayHistory();
                break;
        }
    }

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case HISTORY_PROGRESS:
                    // Progress text is only applied while the loading dialog is up.
                    if (loadingDialog.isShowing()) {
                        loadingDialog.setDialogText(msg.obj.toString());
                    }
                    break;
                case GET_DAY_HISTORY_SUCCESS:
                    // Reply from an older request; the current one will arrive separately.
                    if (msg.arg1 != requestSeq)
                        break;
                    try {
                        String result = (String) msg.obj;
                        list.clear();
                        JSONObject object = null;
                        try {
                            object = JSONObject.parseObject(result);
                        } catch (Exception e) {
                        }
                        // The error callback and an empty body both leave msg.obj null. That path,
                        // like a parse failure, shows an empty list instead of stale rows, and
                        // tells the user the read failed.
                        if (object == null) {
                            adapter.notifyDataSetChanged();
                            loadingDialog.dismiss();
                            // Only a null result raises the toast; a body that fails to parse just
                            // leaves the list empty.
                            if (result == null) {
                                Toast.makeText(ITHTrendHistoryActivity.this, getString(R.string.m1s_device_history_error), Toast.LENGTH_SHORT).show();
                            }
                            break;
                        }
                        JSONArray array = object.getJSONArray("list");
                        // A reply with no list array shows an empty list without a toast.
                        if (array == null) {
                            adapter.notifyDataSetChanged();
                            loadingDialog.dismiss();
                            break;
                        }
                        // Slot width in milliseconds from the stored interval index; this is the
                        // full setting even when the request asked the server for 900-second
                        // steps.
                        long interval = IthIntervalAdapter.intervals[ITHTrendHistoryActivity.this.interval];
                        // Example: with one-hour slots, 86,400,000 / 3,600,000 + 1 gives 25 slots,
                        // both midnights included.
                        long num = (int) ((endTime - startTime) / interval) + 1;
                        long time;
                        for (int i = 0; i < num; i++) {
                            IthHistoryBean bean = new IthHistoryBean();
                            // Slot i is at endTime minus i slots, so the list runs newest first,
                            // from the next midnight down to startTime.
                            time = endTime - i * interval;
                            bean.setDateline(time);
                            list.add(bean);
                        }
                        for (int i = 0; i < array.size(); i++) {
                            JSONObject object1 = array.getJSONObject(i);
                            long dateline = object1.getLongValue("dateline");
                            int dpId = object1.getIntValue("dp_id");
                            int dpValue = object1.getIntValue("dp_value");
                            // Offset from startTime rounded down to whole slots, counting from the
                            // oldest slot; the remainder is subtracted first so the division is
                            // exact.
                            int index = (int) (((int) ((dateline - startTime) - ((dateline - startTime) % interval))) / interval);
                            // Reverses to the newest-first position. Example with one-hour slots:
                            // a record 2.5 hours after midnight gets slot 2, then index 25 - 1 - 2
                            // = 22, the slot at endTime minus 22 hours, which is 02:00.
                            index = list.size() - 1 - index;
                            // Indices that fall outside the slot list are skipped.
                            if (index < 0 || index >= num) {
                                continue;
                            } else {
                                HistoryBean bean = new HistoryBean();
                                bean.setDateline(dateline);
                                bean.setDpValue(dpValue);
                                // Temperatures of 29000 or more and humidities of 10000 or more
                                // are dropped, leaving that field null; when several records land
                                // in one slot, the last one in the array wins.
                                if (dpId == tempId) {
                                    if (dpValue < 29000) {
                                        list.get(index).setTemp(bean);
                                    }
                                } else if (dpId == exTempId) {
                                    if (dpValue < 29000) {
                                        list.get(index).setExTemp(bean);
                                    }
                                } else if (dpId == humId) {
                                    if (dpValue < 10000) {
                                        list.get(index).setHum(bean);
                                    }
                                }
                            }
                        }
                        // Slots with no reading at all are removed; i-- rechecks the element that
                        // shifts into position i.
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).getTemp() == null && list.get(i).getExTemp() == null && list.get(i).getHum() == null) {
                                list.remove(i);
                                i--;
                            }
                        }
                        adapter.notifyDataSetChanged();
                        loadingDialog.dismiss();
                    } catch (Exception e) {
                        // Any unexpected failure while building rows closes the screen instead of
                        // showing a partial list.
                        loadingDialog.dismiss();
                        finish();
                    }
                    break;

            }
            // Returning false lets Handler fall through to its own handleMessage, which does
            // nothing here.
            return false;
        }
    });

    @Override
    public void remarkClick(final long dateTime, String remark) {
        showEditRemarkDialog(dateTime, remark);
    }

    /**
     * 获取这一天的历史
     */
    private void requestDayHistory() {
        // The guard avoids a second show when a request starts while another is still loading, for
        // example on quick arrow taps.
        if (!loadingDialog.isShowing())
            loadingDialog.show();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        dateText.setText(format.format(calendar.getTime()));
        format = new SimpleDateFormat("yyyyMMdd");
        // startTime is midnight of the selected day; endTime adds one day in milliseconds, the
        // unit the handler's slot math also uses.
        startTime = StringUtils.dateToStamp(format.format(calendar.getTime()) + "000000");
        endTime = startTime + 24 * 60 * 60 * 1000;
        // The request takes the interval in seconds; a 1800-second setting is requested at 900,
        // while the handler still groups by 30-minute slots, so up to two records can share a
        // slot.
        int interval = IthIntervalAdapter.intervals[this.interval] / 1000;
        if (interval == 1800)
            interval = 900;

        // Captured so every callback of this request tags its messages with this request's number.
        final int seq = ++requestSeq;
        final RetrofitCallBack back = new RetrofitCallBack<JSONObject>() {
            @Override
            public void onSuccess(Call<JSONObject> call, Response<JSONObject> response) {
                Message msg = new Message();
                msg.what = GET_DAY_HISTORY_SUCCESS;
                msg.arg1 = seq;
                if (response.body() != null)
                    msg.obj = response.body().toJSONString();
                handler.sendMessage(msg);
            }

            @Override
            public void onError(Call<JSONObject> call, Throwable t) {
                // Calls cancelled by onDestroy post nothing.
                if (call.isCanceled()) {
                    return;
                }
                // Same message code with a null obj, so the handler's null path clears the list
                // and shows the toast.
                handler.sendMessage(handler.obtainMessage(GET_DAY_HISTORY_SUCCESS, seq, 0));
            }

            @Override
            public void onLoading(long total, long progress) {
                Message msg = new Message();
                msg.what = HISTORY_PROGRESS;
                // Percentage text, e.g. progress 512 of total 2048 gives "25%".
                msg.obj = progress * 100 / total + "%";
                handler.sendMessage(msg);
            }
        };

        OkHttpClient.Builder okhttp = new OkHttpClient.Builder();
        // Wraps each response body in DataResponseBody, handing it this request's callback.
        okhttp.addInterceptor(new Interceptor() {
            @Override
            public okhttp3.Response intercept(Chain chain) throws IOException {
                okhttp3.Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                        .body(new DataResponseBody(originalResponse.body(), back)).build();
            }
        });
        // A new client and Retrofit instance are built for each request because the interceptor
        // captures this request's callback.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(WifiActivity.getApiUrl())
                .client(okhttp.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // Stored so onDestroy can cancel it.
        historyCall = retrofit.create(WifiApi.class)
                .getHistorysJson(new ReqHistorysBean(productId, devId, dpList, startTime, endTime, interval));
        historyCall.enqueue(back);
    }


    /**
     * 编辑备注
     */
    private void showEditRemarkDialog(final long dateTime, String oldRemark) {
        final Dialog dialog = new Dialog(this, R.style.EditTextDialog);
        View contentView = View.inflate(this, R.layout.dialog_ith_history_remarks, null);
        dialog.setContentView(contentView);
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        int height = outMetrics.heightPixels;
        // Sizes the dialog window to the full screen size.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = width;
        params.height = height;
        dialog.getWindow().setAttributes(params);
        dialog.show();
        final EditText editText = (EditText) dialog.findViewById(R.id.et_remarks);
        editText.requestFocus();
        editText.setText(oldRemark);
        // Places the cursor after the existing remark text.
        editText.setSelection(editText.getText().length());
        dialog.findViewById(R.id.tv_remarks_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.tv_remarks_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The key joins devId, chNum and the slot time as text in the package-named
                // preferences; commit writes synchronously before the rows are redrawn.
                SharedPreferences sharedPreferences = getSharedPreferences(getPackageName(), Activity.MODE_PRIVATE);
                SharedPreferences.Editor edit = sharedPreferences.edit();
                edit.putString(devId + chNum + dateTime, editText.getText().toString());
                edit.commit();
                // Redraws the rows so the new remark can appear.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 选择日期
     */
    private void showDateTimeDialog() {
        // The dialog gets the same calendar object this screen uses for its requests.
        final IthDateTimeDialog dialog = new IthDateTimeDialog(this, R.style.NormalDialog, calendar, IthParams.DATE_MODE_DAY);
        dialog.show();
        dialog.findViewById(R.id.tv_graph_date_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm fetches whatever date the calendar now holds.
                dialog.dismiss();
                requestDayHistory();
            }
        });
        dialog.findViewById(R.id.tv_graph_date_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel restores the saved date, undoing any change the dialog made to the shared
                // calendar.
                calendar.setTime(oldDate);
                dialog.dismiss();
            }
        });
    }
}
