/*
 * Loads one day of readings for a device channel from an HTTP API, sorts them into fixed time
 * slots and shows the slots that hold data in a list. onCreate binds the views, then initData
 * reads the intent extras, picks the data-point IDs for the channel and calls requestDayHistory.
 * That method sends the request on a worker thread and hands the response to the handler, which
 * rebuilds the shared list on the main thread and refreshes the adapter. The arrows and the date
 * dialog move calendar and request again. Remarks come back through the adapter callback and are
 * saved in SharedPreferences.
 */
package com.valbenia.smartpro.wifi.ith20rw.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.base.activity.BaseActivity;
import com.valbenia.smartpro.base.base.activity.WifiActivity;
import com.valbenia.smartpro.base.base.utils.HttpRequest;
import com.valbenia.smartpro.base.base.utils.StringUtils;
import com.valbenia.smartpro.base.base.widget.LoadingDialog;
import com.valbenia.smartpro.wifi.bbq.bean.HistoryBean;
import com.valbenia.smartpro.wifi.ith20rw.adapter.IthHistoryAdapter;
import com.valbenia.smartpro.wifi.ith20rw.adapter.IthIntervalAdapter;
import com.valbenia.smartpro.wifi.ith20rw.bean.IthHistoryBean;
import com.valbenia.smartpro.wifi.ith20rw.view.IthDateTimeDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 温度计历史数据界面
 */

public class ITHTrendHistoryActivity extends BaseActivity implements View.OnClickListener, IthHistoryAdapter.IthHistoryCallback {

    /**
     * The only message code; the handler ignores any other what value.
     */
    private final static int GET_DAY_HISTORY_SUCCESS = 1;

    /**
     * Backing list owned by the adapter. The handler clears and refills it in place, so the
     * adapter must not be given a new list.
     */
    private List<IthHistoryBean> list = new ArrayList<IthHistoryBean>();
    private ListView listView;
    private TextView dateText;
    private ImageView rightImage;
    private ImageView leftImage;
    private IthHistoryAdapter adapter;

    private String devId;
    /**
     * Channel number from the intent. 0 selects the fixed IDs in initData, and any other value
     * selects a block of five IDs per channel.
     */
    private int chNum;
    private Calendar calendar;
    private String productId;
    private LoadingDialog loadingDialog;
    /**
     * Index into IthIntervalAdapter.intervals, not a duration; the handler and requestDayHistory
     * both look up the slot length from it.
     */
    private int interval;
    /**
     * Written by the worker thread in requestDayHistory before the message is sent, then read by
     * the handler to place readings; startTime and endTime span exactly one day in milliseconds.
     */
    private long startTime;
    private long endTime;
    /**
     * IDs sent as dp_id_list; initData appends to it once, so it holds three IDs for the
     * activity's lifetime.
     */
    private List<Integer> dpList = new ArrayList<Integer>();
    private String unit;
    private String sensorName;
    /**
     * Calendar value saved before the date dialog opens, so cancel can restore it.
     */
    private Date oldDate;
    /**
     * Data-point IDs for the temperature, second temperature and humidity series; initData sets
     * them, and the handler compares each record's dp_id with them.
     */
    private int tempId = -1;
    private int humId = -1;
    private int exTempId = -1;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Runs on the main thread, so the list and adapter are touched only here.
            if (msg.what == GET_DAY_HISTORY_SUCCESS) {
                try {
                    String result = (String) msg.obj;
                    // An empty string is what httpRequest returns on any failure, so a failed
                    // request closes the screen.
                    if ("".equals(result)) {
                        loadingDialog.dismiss();
                        finish();
                        return false;
                    }
                    list.clear();

                    JSONObject jsonObject = JSONObject.parseObject(result);
                    if (jsonObject != null) {
                        JSONArray jsonArray = jsonObject.getJSONArray("list");
                        if (jsonArray != null) {
                            // Slot length in milliseconds, the same entry that requestDayHistory
                            // divides by 1000 for the request.
                            long times = IthIntervalAdapter.intervals[interval];
                            // One slot per interval plus one for the end boundary. For a 3,600,000
                            // ms slot over 86,400,000 ms this gives 24 + 1 = 25 slots.
                            long totalCount = (int) ((endTime - startTime) / times) + 1;
                            for (long i = 0; i < totalCount; i++) {
                                IthHistoryBean bean = new IthHistoryBean();
                                // Slots are stored newest first: i = 0 is dated endTime,
                                // and each later index is one interval earlier.
                                bean.setDateline(endTime - i * times);
                                bean.setTemps(new ArrayList<HistoryBean>());
                                bean.setExTemps(new ArrayList<HistoryBean>());
                                bean.setHums(new ArrayList<HistoryBean>());
                                bean.setExHums(new ArrayList<HistoryBean>());
                                list.add(bean);
                            }
                            // Each record is placed by its timestamp; records outside the day's
                            // slots are skipped rather than stretching the list.
                            for (int i = 0; i < jsonArray.size(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                long dateline = object.getLongValue("dateline");
                                int dpId = object.getIntValue("dp_id");
                                int dpValue = object.getIntValue("dp_value");
                                // Subtracting dateline % times rounds the record down to an
                                // epoch-aligned multiple of the slot length, and the quotient
                                // counts slots from the start. The count is mirrored against
                                // list.size() - 1 because slots are newest first. With 25 one-hour
                                // slots and a startTime on such a multiple, a record 90 minutes
                                // after the start gives quotient 1, so num = 24 - 1 = 23, the slot
                                // dated endTime - 23 h = startTime + 1 h.
                                int num = (int) (list.size() - 1 - (int) (dateline - startTime - dateline % times) / times);
                                if (num < 0 || num >= totalCount) {
                                    continue;
                                }
                                HistoryBean historyBean = new HistoryBean();
                                historyBean.setDateline(dateline);
                                historyBean.setDpValue(dpValue);
                                // Only the three IDs from initData are kept; any other dp_id is
                                // dropped after its slot is computed.
                                if (dpId == tempId) {
                                    // Temperature readings of 29000 or more are discarded, and so
                                    // are humidity readings of 10000 or more below.
                                    if (dpValue < 29000) {
                                        list.get(num).getTemps().add(historyBean);
                                    }
                                } else if (dpId == exTempId) {
                                    if (dpValue < 29000) {
                                        list.get(num).getExTemps().add(historyBean);
                                    }
                                } else if (dpId == humId) {
                                    if (dpValue < 10000) {
                                        list.get(num).getHums().add(historyBean);
                                    }
                                }
                            }
                            // Slots are checked only for temps, exTemps and hums, since the loop
                            // above fills no other series.
                            for (int i = 0; i < list.size(); i++) {    // 去掉空节点
                                if (list.get(i).getTemps().size() == 0
                                        && list.get(i).getExTemps().size() == 0
                                        && list.get(i).getHums().size() == 0) {
                                    list.remove(i);
                                    // Steps back after a removal so the element that shifted into
                                    // index i is checked too.
                                    i--;
                                }
                            }

                        }
                    }
                    // Runs even when the response has no list array; the list was already cleared,
                    // so the screen shows empty.
                    adapter.notifyDataSetChanged();
                    loadingDialog.dismiss();
                } catch (Exception e) {
                    // A parse error or a missing field closes the screen, just as an empty
                    // response does.
                    loadingDialog.dismiss();
                    finish();
                }
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views must exist before initData, because it hands listView the adapter and
        // requestDayHistory writes to dateText.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ith_trend_history);
        initViews();
        loadingDialog = new LoadingDialog(this);

        initData();
    }

    /**
     * 返回
     *
     * @param view
     */
    public void goBack(View view) {
        // Back button handler, wired from the layout.
        finish();
    }

    /**
     * 导出数据
     *
     * @param view
     */
    public void share(View view) {
        // Forwards the same device, channel, interval, unit and sensor extras this screen
        // received, so the export screen covers the same channel.
        Intent intent = new Intent(this, ITHDataExportActivity.class);
        intent.putExtra("devId", devId);
        intent.putExtra("productId", productId);
        intent.putExtra("chNum", chNum);
        intent.putExtra("interval", interval);
        intent.putExtra("unit", unit);
        intent.putExtra("sensorName", sensorName);
        startActivity(intent);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        dateText = (TextView) findViewById(R.id.tv_ith_history_date);
        rightImage = (ImageView) findViewById(R.id.iv_ith_date_arrow_right);
        leftImage = (ImageView) findViewById(R.id.iv_ith_date_arrow_left);
        listView = (ListView) findViewById(R.id.temp_list);

        dateText.setOnClickListener(this);
        rightImage.setOnClickListener(this);
        leftImage.setOnClickListener(this);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        devId = getIntent().getStringExtra("devId");
        chNum = getIntent().getIntExtra("chNum", 0);
        productId = getIntent().getStringExtra("productId");
        unit = getIntent().getStringExtra("unit");
        interval = getIntent().getIntExtra("interval", 0);
        sensorName = getIntent().getStringExtra("sensorName");
        // The adapter shares the list field and gets this activity as its remark callback.
        adapter = new IthHistoryAdapter(this, list, unit, devId, chNum, this);
        listView.setAdapter(adapter);
        calendar = Calendar.getInstance();

        // Channel 0 uses a fixed set of IDs. Channel n uses 108, 109 and 110 offset by 5 for each
        // channel after the first: channel 2 gives 113, 114 and 115.
        if (chNum == 0) {
            tempId = 104;
            exTempId = 128;
            humId = 105;
        } else {
            tempId = (chNum - 1) * 5 + 108;
            exTempId = (chNum - 1) * 5 + 109;
            humId = (chNum - 1) * 5 + 110;
        }
        if (tempId != -1) {
            dpList.add(tempId);
        }
        if (exTempId != -1) {
            dpList.add(exTempId);
        }
        if (humId != -1) {
            dpList.add(humId);
        }
        requestDayHistory();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ith_date_arrow_left:
                // Calendar is lenient by default, so day minus one rolls into the previous month:
                // from the 1st of March it lands on the last day of February.
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE) - 1);
                requestDayHistory();
                break;
            case R.id.iv_ith_date_arrow_right:
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE) + 1);
                requestDayHistory();
                break;
            case R.id.tv_ith_history_date:
                // Saved before the dialog opens so cancel can undo any change to calendar.
                oldDate = calendar.getTime();
                showDateTimeDialog();
                break;
        }
    }

    @Override
    public void remarkClick(long dateTime, String remark) {
        // Called by the adapter with the slot time and its current remark.
        showEditRemarkDialog(dateTime, remark);
    }

    /**
     * 获取一天的历史数据
     */
    private void requestDayHistory() {
        // Avoids showing the dialog twice when a new day is requested while it is already visible.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateText.setText(dateFormat.format(calendar.getTime()));
        new Thread(new Runnable() {
            @Override
            public void run() {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                // The selected day's date with 000000 appended, turned into a timestamp by
                // StringUtils.dateToStamp, marks the start of the day; the calendar's time of day
                // is dropped.
                startTime = StringUtils.dateToStamp(sdf.format(calendar.getTime()) + "000000");
                endTime = startTime + 86400 * 1000;
                // The API takes the interval in seconds. A 1800 s interval is sent as 900 s, while
                // the handler still makes 1800 s slots from the same entry.
                long times = IthIntervalAdapter.intervals[interval] / 1000;
                if (times == 1800) {
                    times = 15 * 60;
                }
                JSONObject json = new JSONObject();
                json.put("product_id", productId);
                json.put("dev_id", devId);
                json.put("dp_id_list", dpList);
                json.put("dateline_begin", startTime);
                json.put("dateline_end", endTime);
                json.put("time_interval", times);
                // Blocking call; it runs on this worker thread and returns "" on failure.
                String result = httpRequest(WifiActivity.getApiUrl() + "dp_history_list", json);
                Message message = new Message();
                message.what = GET_DAY_HISTORY_SUCCESS;
                message.obj = result;
                // Hands the raw response to the main thread.
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * 展示编辑备注信息的对话框
     */
    private void showEditRemarkDialog(final long dateTime, String remark) {
        // Full-screen remark editor.
        final Dialog dialog = new Dialog(this, R.style.EditTextDialog);
        dialog.setContentView(View.inflate(this, R.layout.dialog_ith_history_remarks, null));

        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;

        WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
        // dialog的宽高
        layoutParams.width = screenWidth;
        layoutParams.height = screenHeight;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.show();

        final EditText editText = (EditText) dialog.findViewById(R.id.et_remarks);
        editText.requestFocus();
        editText.setText(remark);
        // Puts the cursor after the existing text.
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
                SharedPreferences.Editor editor = getSharedPreferences("com.valbenia.smartpro", MODE_PRIVATE).edit();
                // The key is the device ID, channel number and slot time joined as text. devId
                // "abc", chNum 1 and dateTime 5000 give "abc15000".
                editor.putString(devId + chNum + dateTime, editText.getText().toString());
                // commit writes synchronously, so the adapter refresh that follows already sees
                // the new remark.
                editor.commit();
                adapter.notifyDataSetChanged();
            }
        });
    }

    private void showDateTimeDialog() {
        // The dialog gets the shared calendar, so confirm reloads whatever date calendar holds
        // when it is pressed.
        final IthDateTimeDialog dialog = new IthDateTimeDialog(this, R.style.NormalDialog, calendar, 0);
        dialog.show();

        dialog.findViewById(R.id.tv_graph_date_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                requestDayHistory();
            }
        });

        dialog.findViewById(R.id.tv_graph_date_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the date saved in onClick, so any change to calendar is not kept after
                // cancel.
                calendar.setTime(oldDate);
                dialog.dismiss();
            }
        });
    }

    /**
     * 获取这个月的天数
     */
    private int getDaysOfMonth(Date date) {
        // getActualMaximum of DATE gives the length of the date's month, for example 29 for
        // February in a leap year.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.getActualMaximum(Calendar.DATE);
    }

    public String httpRequest(String url, JSONObject json) {
        String result = "";
        try {
            // Sends a PUT with a JSON body, the two API key headers and an 8-second connect
            // timeout.
            HttpRequest request = HttpRequest.put(url).accept("application/json").contentType("application/json")
                    .header("API-KEY", "YOUR_API_KEY")
                    .header("API-SECRET-KEY", "YOUR_API_SECRET_KEY").connectTimeout(8 * 1000)
                    .progress(new HttpRequest.UploadProgress() {
                        @Override
                        public void onUpload(final long done, final long total) {
                            // Upload progress arrives on the worker thread, so the dialog text is
                            // updated through runOnUiThread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingDialog.isShowing()) {
                                        // Percentage by integer division: 512 of 1024 bytes shows
                                        // "50%".
                                        loadingDialog.setDialogText(done * 100 / total + "%");
                                    }
                                }
                            });
                        }
                    });
            request.send(json.toString());
            result = request.body();
        } catch (Exception e) {
            // Any failure becomes an empty string, and the handler treats that by closing the
            // screen.
            result = "";
        }
        return result;
    }
}
