/*
 * Shows one device channel's temperature and humidity history as a list for a chosen day, week,
 * month or year, fetched from a Tuya device through data points. A request goes out on data point
 * 115. The device first answers with a record count on 116, which triggers a second request. It
 * then streams record chunks on 117 and timestamp chunks on 124 until a 116 end marker carrying a
 * CRC arrives. Device callbacks only append to string buffers and post messages. The handler
 * decodes records, assigns times, thins and range-filters them into allList, and the filter
 * buttons copy subsets into dataList for the adapter.
 */
package com.valbenia.smartpro.device.wifi.ibsm1s.iht20r.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.activity.BaseActivity;
import com.valbenia.smartpro.base.bean.HistoryBean;
import com.valbenia.smartpro.base.utils.CommonUtils;
import com.valbenia.smartpro.base.utils.DeviceUtils;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.base.widget.LoadingDialog;
import com.valbenia.smartpro.device.wifi.ibsm1.bean.IthHistoryBean;
import com.valbenia.smartpro.device.wifi.ibsm1.utils.IthParams;
import com.valbenia.smartpro.device.wifi.ibsm1.view.IthDateTimeDialog;
import com.valbenia.smartpro.device.wifi.ibsm1s.bean.IbsM1sDeviceBean;
import com.valbenia.smartpro.device.wifi.ibsm1s.iht20r.adapter.Iht20rHistoryAdapter;
import com.valbenia.smartpro.device.wifi.ibsm1s.iht20r.bean.TimeBean;
import com.valbenia.smartpro.device.wifi.ibsm1s.iht20r.widget.HistoryLogEmptyView;
import com.valbenia.smartpro.device.wifi.ibsm1s.iht20r.widget.Iht20rDatePopWindow;
import com.valbenia.smartpro.device.wifi.ibsm1s.iht20r.widget.ViewHistoryRangeSelection;
import com.valbenia.smartpro.device.wifi.ibsm1s.utils.HistoryListHolder;
import com.valbenia.smartpro.device.wifi.ibsm1s.utils.IbsM1sUtils;
import com.valbenia.smartpro.device.wifi.smoker.util.CRC16;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IDevListener;
import com.tuya.smart.sdk.api.ITuyaDevice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Acts as the adapter's remark callback, the device listener and the range-selection listener
 * itself, so every callback works on the same fields, allList and dataList.
 */
public class Iht20rTrendHistoryActivity extends BaseActivity implements View.OnClickListener, Iht20rHistoryAdapter.Iht20rHistoryCallback, IDevListener, ViewHistoryRangeSelection.ViewHistoryRangeSelectionListener {
    /**
     * Message codes for the handler; the values only need to be distinct, and the device callback
     * posts them to move each step of the transfer into handleMessage.
     */
    private static final int GET_HISTORY_LEN_SUCCESS = 1;
    private static final int GET_HISTORY_DONE = 3;
    private static final int GET_HISTORY_ERROR = 4;
    private static final int HISTORY_DATA_ERROR = 5;
    private static final int PARSE_HISTORY = 6;
    private static final int GET_HISTORY_UPDATE_PROGRESS = 2;

    private TextView modeText, dateText;
    private ImageView rightImage, leftImage;
    private ListView listView;
    private Iht20rDatePopWindow popWindow;
    private Calendar calendar;
    /**
     * isRequest gates all device updates: while it is false, onDpUpdate ignores everything.
     * isGetHistory selects the phase: false waits for the record count on 116, true collects data
     * chunks on 117 and 124.
     */
    private boolean isRequest, isGetHistory;

    private LoadingDialog loadingDialog;
    /**
     * Overwritten from the intent in initData, which falls back to 0 when the extra is missing.
     */
    private int dateMode = IthParams.DATE_MODE_DAY;
    /**
     * allList holds every decoded record for the current range. dataList is the list object handed
     * to the adapter, so it is always cleared and refilled in place instead of being replaced.
     */
    private ArrayList<IthHistoryBean> allList = new ArrayList<>();
    private List<IthHistoryBean> dataList = new ArrayList<>();
    /**
     * Segments built by parseTime, each pairing a start time with the allList index where that
     * segment begins.
     */
    private List<TimeBean> timeBeans = new ArrayList<>();
    private Iht20rHistoryAdapter adapter;
    private String devId;
    private ITuyaDevice mDevice;
    /**
     * lenHistory is the record count reported by the device. offset is the number of days from the
     * range start up to and including today. modeDay is the requested span in days. modeOffset is
     * how many list entries each decoded record expands to.
     */
    private int lenHistory, offset, modeDay, modeOffset;
    /**
     * Midnight of the first day of the selected range, in milliseconds; curDay is midnight of
     * today, fixed when the activity starts.
     */
    private long beginTime;
    private long curDay;
    private String beginDateString, endDateString;
    private IbsM1sDeviceBean ibsM1sDeviceBean;
    /**
     * history and timeHistory accumulate the raw text of data points 117 and 124 for the CRC
     * check; modeString is the two-digit range code written into each request.
     */
    private String history = "", timeHistory = "", modeString;
    private ViewHistoryRangeSelection viewHistoryRangeSelection;
    /**
     * Calendar time saved before the date dialog opens and restored when it is cancelled.
     */
    private Date oldDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iht20r_trend_history);
        loadingDialog = new LoadingDialog(this);
        // Views must be looked up before initData, which writes texts into them and attaches the
        // adapter.
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Closes the loading dialog so it does not outlive the window, tells the device to stop
        // sending history, then detaches the listener and releases the device instance.
        if (loadingDialog.isShowing()) loadingDialog.dismiss();
        super.onDestroy();
        stopGetHistory();
        if (mDevice != null) {
            mDevice.unRegisterDevListener();
            mDevice.onDestroy();
        }
    }

    public void goBack(View view) {
        finish();
    }

    private void initViews() {

        modeText = findViewById(R.id.tv_ith_date_mode);
        dateText = findViewById(R.id.tv_ith_history_date);
        rightImage = findViewById(R.id.iv_ith_date_arrow_right);
        leftImage = findViewById(R.id.iv_ith_date_arrow_left);
        viewHistoryRangeSelection = findViewById(R.id.history_logger_range_selection);
        listView = findViewById(R.id.temp_list);
        // The empty view is added to the list's parent by hand because setEmptyView only toggles
        // the visibility of a view that is already in the layout.
        HistoryLogEmptyView historyLogEmptyView = new HistoryLogEmptyView(this);
        ((ViewGroup) listView.getParent()).addView(historyLogEmptyView);
        listView.setEmptyView(historyLogEmptyView);

        modeText.setOnClickListener(this);
        dateText.setOnClickListener(this);
        rightImage.setOnClickListener(this);
        leftImage.setOnClickListener(this);

        // The range selection buttons call back into onBtnAllClick, onBtnNormalClick and
        // onBtnExceedClick.
        viewHistoryRangeSelection.listener = this;
    }

    /**
     * Reads the device id, channel bean, range mode and start time from the intent, then shows any
     * list the caller left in HistoryListHolder. No request is sent here; a fetch only starts when
     * the user changes the date or the mode.
     */
    private void initData() {
        devId = getIntent().getStringExtra("devId");
        ibsM1sDeviceBean = (IbsM1sDeviceBean) getIntent().getSerializableExtra("ibsM1sDeviceBean");

        dateMode = getIntent().getIntExtra("dateMode", 0);
        long time = getIntent().getLongExtra("time", 0);
        if (dateMode == IthParams.DATE_MODE_DAY) {
            modeText.setText(getString(R.string.device_ith_history_mode_day));
        } else if (dateMode == IthParams.DATE_MODE_WEEK) {
            modeText.setText(getString(R.string.device_ith_history_mode_week));
        } else if (dateMode == IthParams.DATE_MODE_MONTH) {
            modeText.setText(getString(R.string.device_ith_history_mode_month));
        } else if (dateMode == IthParams.DATE_MODE_YEAR) {
            modeText.setText(getString(R.string.device_ith_history_mode_year));
        }

        SharedPreferences preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        // The temperature unit is stored per device under the key devId + "unit", and Celsius is
        // used until one is saved.
        String unit = preferences.getString(devId + "unit", "℃");

        adapter = new Iht20rHistoryAdapter(this, dataList, unit, devId, ibsM1sDeviceBean, this);
        listView.setAdapter(adapter);

        // onDpUpdate only fires after this registration, and only when the SDK returned an
        // instance.
        mDevice = TuyaHomeSdk.newDeviceInstance(devId);
        if (mDevice != null)
            mDevice.registerDevListener(this);

        calendar = Calendar.getInstance();
        // Midnight today, built by formatting the date as yyyyMMdd and appending 000000;
        // requestHistory counts offset up to this value.
        curDay = StringUtils.dateToStamp(new SimpleDateFormat("yyyyMMdd").format(calendar.getTime()) + "000000");
        // The calendar then moves to the time passed in by the caller, and every later range
        // calculation starts from it.
        calendar.setTimeInMillis(time);
        SimpleDateFormat sdf;
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        dateText.setText(sdf.format(calendar.getTime()));


        // A list left by the calling screen is shown at once, and its own date label replaces the
        // one just formatted.
        if (HistoryListHolder.getInstance().getMusicInfoList() != null) {
            allList.addAll(HistoryListHolder.getInstance().getMusicInfoList());
            dateText.setText(getIntent().getStringExtra("dateText"));
        }


        // In day mode, entries outside the selected day are dropped. The bounds are inclusive, so
        // an entry at exactly the next midnight stays. The index steps back after each removal so
        // the element that shifted into its place is checked too.
        beginTime = StringUtils.dateToStamp(new SimpleDateFormat("yyyyMMdd").format(calendar.getTime()) + "000000");
        if (dateMode == IthParams.DATE_MODE_DAY) {
            for (int i = 0; i < allList.size(); i++) {
                if (allList.get(i).getDateline() < beginTime || allList.get(i).getDateline() > (beginTime + 86400000L)) {
                    allList.remove(i);
                    i--;
                }
            }
        }

        dataList.clear();
        dataList.addAll(allList);
        adapter.notifyDataSetChanged();
        // Marks the show-all button as selected; dataList already holds the full list at this
        // point.
        viewHistoryRangeSelection.actionBtnAll();
    }


    /**
     * Derives the range for the current mode from calendar, updates the date label and sends the
     * first request on data point 115. The fields set here (beginTime, modeDay, modeString, offset
     * and both date strings) are reused by the handler for the second request and by parseHistory
     * for filtering.
     */
    private void requestHistory() {
        loadingDialog.show();
        SimpleDateFormat dateFormat;
        if (dateMode == IthParams.DATE_MODE_DAY) {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            dateText.setText(dateFormat.format(calendar.getTime()));
            beginTime = StringUtils.dateToStamp(new SimpleDateFormat("yyyyMMdd").format(calendar.getTime()) + "000000");
            modeDay = 1;
            modeString = "01";
            // Counts whole days from the range start through today. A range starting yesterday
            // gives 86400000 / 86400000 + 1 = 2, and a future day gives 0 or less.
            offset = (int) ((curDay - beginTime) / 86400000L + 1);
        } else if (dateMode == IthParams.DATE_MODE_WEEK) {
            dateFormat = new SimpleDateFormat("yyyyMMdd");
            // Calendar.DAY_OF_WEEK is 1 for Sunday and 7 for Saturday, so the week runs Sunday to
            // Saturday. On a Wednesday (4), the end is 3 days later and, on the next line, the
            // start is 3 days earlier.
            long longEndData = StringUtils.dateToStamp(dateFormat.format(calendar.getTime()) + "000000") + (7 - calendar.get(Calendar.DAY_OF_WEEK)) * 86400000L;
            beginTime = StringUtils.dateToStamp(dateFormat.format(calendar.getTime()) + "000000") - (calendar.get(Calendar.DAY_OF_WEEK) - 1) * 86400000L;
            SimpleDateFormat format = new SimpleDateFormat("MM/dd");
            dateText.setText(format.format(beginTime) + "-" + format.format(longEndData));
            modeDay = 7;
            modeString = "02";
            offset = (int) ((curDay - beginTime) / 86400000L + 1);
        } else if (dateMode == IthParams.DATE_MODE_MONTH) {
            dateFormat = new SimpleDateFormat("yyyy-MM");
            dateText.setText(dateFormat.format(calendar.getTime()));
            // Steps back DAY_OF_MONTH - 1 days to the first of the month; the span is whatever
            // CommonUtils.getMonthLastDay returns for that start.
            beginTime = StringUtils.dateToStamp(new SimpleDateFormat("yyyyMMdd").format(calendar.getTime()) + "000000") - (calendar.get(Calendar.DAY_OF_MONTH) - 1) * 86400000L;
            modeDay = CommonUtils.getMonthLastDay(beginTime);
            modeString = "03";
            offset = (int) ((curDay - beginTime) / 86400000L + 1);
        } else if (dateMode == IthParams.DATE_MODE_YEAR) {
            dateFormat = new SimpleDateFormat("yyyy");
            dateText.setText(dateFormat.format(calendar.getTime()));
            // Month and day are saved so the calendar can move to 1 January for the year start and
            // then be put back, leaving the user's position unchanged.
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DATE);
            calendar.set(calendar.get(Calendar.YEAR), 0, 1);
            beginTime = StringUtils.dateToStamp(new SimpleDateFormat("yyyyMMdd").format(calendar.getTime()) + "000000");
            calendar.set(calendar.get(Calendar.YEAR), month, day);
            modeDay = 365;
            modeString = "05";
            offset = (int) ((curDay - beginTime) / 86400000L + 1);
        }

        // Only ranges that begin today or earlier are requested; a range wholly in the future just
        // empties the list without contacting the device.
        if (offset > 0) {
            isRequest = true;
            // Outside year mode the span is cut to the days up to today, so a week that started
            // three days ago gives offset 4 and a span of 4 rather than 7.
            if (dateMode != IthParams.DATE_MODE_YEAR && modeDay > offset)
                modeDay = offset;
            SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
            beginDateString = sdf.format(beginTime);
            // Start and end dates go to the device as yyMMdd, with the end being the start plus
            // the possibly shortened span.
            endDateString = sdf.format(beginTime + modeDay * 86400000L);
            if (dateMode != IthParams.DATE_MODE_YEAR) {
                // Request layout: channel number, two-digit range code, the digit 8, offset, span,
                // then the start and end dates. The numeric fields are written by
                // StringUtils.intToHex2 at the given widths. The handler later sends the same text
                // with 4 in place of 8.
                DeviceUtils.sendCommand("115",
                        StringUtils.intToHex2(ibsM1sDeviceBean.getChNum(), 2)
                                + modeString + "8" + StringUtils.intToHex2(offset, 3) + StringUtils.intToHex2(modeDay, 4) + beginDateString + endDateString, mDevice);
            } else {
                // Year requests send fixed middle fields and tomorrow's date instead of the
                // computed range.
                DeviceUtils.sendCommand("115",
                        StringUtils.intToHex2(ibsM1sDeviceBean.getChNum(), 2)
                                + modeString + "80010000000000" + sdf.format(System.currentTimeMillis() + 86400000L), mDevice);
            }
        } else {
            // Nothing can exist for a future range, so the spinner closes and both lists are
            // emptied.
            loadingDialog.dismiss();
            allList.clear();
            dataList.clear();
            dataList.addAll(allList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Decodes one 117 chunk and appends its records to allList. Only chunks of exactly 512
     * characters are used, read as 32 records of 16 characters each. A chunk of any other length
     * adds nothing and so holds progress back.
     */
    private void parseHistory(String history) {
        if (history.length() == 512) {
            int j = 0;

            while (j < 32) {

                // The ++j inside substring both advances to the next record and ends the loop
                // after the 32nd; record j covers characters j*16 to j*16+16. A record of all f's
                // stops the rest of the chunk.
                String historyBean = history.substring(j * 16, (++j) * 16);
                if (historyBean.equals("ffffffffffffffff")) {
                    return;
                }
                IthHistoryBean ithHistoryBean = new IthHistoryBean();
                String temp = historyBean.substring(0, 4);
                HistoryBean tempBean = new HistoryBean();
                // Each value is two bytes, low byte first: "3412" is swapped to "1234" and read as
                // 0x1234 = 4660. shortValue turns values of 0x8000 and above negative, so "18fc"
                // becomes 0xfc18 and then -1000.
                tempBean.setDpValue(Integer.valueOf(temp.substring(2, 4) + temp.substring(0, 2), 16).shortValue());
                ithHistoryBean.setTemp(tempBean);

                temp = historyBean.substring(4, 8);
                HistoryBean humBean = new HistoryBean();
                humBean.setDpValue(Integer.valueOf(temp.substring(2, 4) + temp.substring(0, 2), 16).shortValue());
                ithHistoryBean.setHum(humBean);


                // For device type 7 the external readings repeat the main temperature and humidity
                // fields; other types read them from the third and fourth fields.
                if (ibsM1sDeviceBean.getType() == 7) {
                    temp = historyBean.substring(0, 4);
                    HistoryBean eTempBean = new HistoryBean();
                    eTempBean.setDpValue(Integer.valueOf(temp.substring(2, 4) + temp.substring(0, 2), 16).shortValue());
                    ithHistoryBean.setExTemp(eTempBean);
                    temp = historyBean.substring(4, 8);
                    HistoryBean eHumBean = new HistoryBean();
                    eHumBean.setDpValue(Integer.valueOf(temp.substring(2, 4) + temp.substring(0, 2), 16).shortValue());
                    ithHistoryBean.setExHum(eHumBean);
                } else {
                    temp = historyBean.substring(8, 12);
                    HistoryBean eTempBean = new HistoryBean();
                    eTempBean.setDpValue(Integer.valueOf(temp.substring(2, 4) + temp.substring(0, 2), 16).shortValue());
                    ithHistoryBean.setExTemp(eTempBean);
                    temp = historyBean.substring(12, 16);
                    HistoryBean eHumBean = new HistoryBean();
                    eHumBean.setDpValue(Integer.valueOf(temp.substring(2, 4) + temp.substring(0, 2), 16).shortValue());
                    ithHistoryBean.setExHum(eHumBean);
                }


                // In day mode the fourth field is also read as a repeat count and the record is
                // copied that many times; a count of 0 or a negative short adds nothing.
                if (dateMode == IthParams.DATE_MODE_DAY) {
                    temp = historyBean.substring(12, 16);
                    short count = Integer.valueOf(temp.substring(2, 4) + temp.substring(0, 2), 16).shortValue();
                    for (int k = 0; k < count; k++) {
                        // Each copy is its own IthHistoryBean but shares the four value objects
                        // with the other copies of the same record, so a dateline written later to
                        // one copy's values is seen through all of them.
                        IthHistoryBean ithHistoryBean1 = new IthHistoryBean();
                        ithHistoryBean1.setTemp(ithHistoryBean.getTemp());
                        ithHistoryBean1.setExTemp(ithHistoryBean.getExTemp());
                        ithHistoryBean1.setHum(ithHistoryBean.getHum());
                        ithHistoryBean1.setExHum(ithHistoryBean.getExHum());
                        allList.add(ithHistoryBean1);
                    }
                } else {
                    // Outside day mode each record stands for modeOffset entries, a value the
                    // handler takes from the IbsM1sUtils tables just before this call.
                    int num = modeOffset;
                    for (int k = 0; k < num; k++) {
                        IthHistoryBean ithHistoryBean1 = new IthHistoryBean();
                        ithHistoryBean1.setTemp(ithHistoryBean.getTemp());
                        ithHistoryBean1.setExTemp(ithHistoryBean.getExTemp());
                        ithHistoryBean1.setHum(ithHistoryBean.getHum());
                        ithHistoryBean1.setExHum(ithHistoryBean.getExHum());
                        allList.add(ithHistoryBean1);
                    }
                }
            }
        }

    }

    /**
     * Rebuilds timeBeans from the 124 text. Each 16-character entry is a yyMMddHHmmss time
     * followed by a two-byte position, low byte first, so position digits "0a00" become 0x000a =
     * 10.
     */
    private void parseTime() {
        timeBeans.clear();
        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmss");
        // Integer division ignores a trailing partial entry, and filler entries of all f's are
        // skipped.
        for (int i = 0; i < timeHistory.length() / 16 ; i++) {
            String temp = timeHistory.substring(i * 16, (i + 1) * 16);
            if (temp.equals("ffffffffffffffff"))
                continue;
            TimeBean timeBean = new TimeBean();
            timeBean.setTime(StringUtils.dateToStamp(format, temp.substring(0, 12)));
            timeBean.setPosition(Integer.valueOf(temp.substring(14, 16) + temp.substring(12, 14), 16));
            // Reading stops at the first time earlier than the one before it, so only the leading
            // run of non-decreasing times is kept.
            if (!timeBeans.isEmpty()) {
                if (timeBeans.get(timeBeans.size() - 1).getTime() > timeBean.getTime()) {
                    break;
                }
            }
            timeBeans.add(timeBean);
        }
    }


    /**
     * Finishes a transfer after the CRC check. It trims allList to the device count, dates each
     * entry from the segments in timeBeans, thins non-day ranges to sample points, drops entries
     * outside the range and refreshes the list. parseTime must have run first.
     */
    private void parseHistory() {

        // When more entries were decoded than the device reported, the last decoded entry moves
        // into slot lenHistory - 1 and the rest is cut. For 5 entries and lenHistory 3, index 2
        // takes the former index 4 and the size ends at 3.
        if (lenHistory < allList.size()) {
            allList.set(lenHistory - 1, allList.get(allList.size() - 1));
            while (allList.size() > lenHistory) {
                allList.remove(allList.size() - 1);
            }
        }


        // Sampling interval in milliseconds, from the device's interval index into
        // IbsM1sUtils.intervals taken as minutes; for example, 5 gives 300000.
        long interval = IbsM1sUtils.intervals[ibsM1sDeviceBean.getInterval()] * 60 * 1000;
        for (int j = 0; j < timeBeans.size(); j++) {

            int begin, end;
            // A segment runs from its own position to the next segment's position; the last one
            // runs to lenHistory.
            if (j == timeBeans.size() - 1)
                end = lenHistory;
            else {
                end = timeBeans.get(j + 1).getPosition();
            }

            begin = timeBeans.get(j).getPosition();

            // Both ends are clamped to the list so a position beyond the decoded data cannot index
            // past it.
            if (begin > allList.size() - 1)
                begin = allList.size() - 1;
            if (end > allList.size())
                end = allList.size();
            // Within a segment, times rise by one interval per entry: start time t with begin 10
            // and end 13 gives t, t+300000 and t+600000 for a 5-minute interval. When both ends
            // coincide, only the entry itself is dated, not its four value objects.
            if (begin <= end) {
                if (begin == end) {
                    allList.get(begin).setDateline(timeBeans.get(j).getTime());
                } else {
                    for (int i = begin; i < end; i++) {
                        allList.get(i).setDateline(timeBeans.get(j).getTime() + (i - begin) * interval);
                        allList.get(i).getTemp().setDateline(allList.get(i).getDateline());
                        allList.get(i).getExTemp().setDateline(allList.get(i).getDateline());
                        allList.get(i).getHum().setDateline(allList.get(i).getDateline());
                        allList.get(i).getExHum().setDateline(allList.get(i).getDateline());
                    }
                }
            }

        }


        // Outside day mode, the expanded list is reduced to 2 * count + 1 samples, one every
        // modeOffset entries. With lenHistory 100 and modeOffset 10, count = ceil(100 / 20) = 5,
        // and p = 0..10 picks indices 0, 9, 19 … 89 and then 99, because 10 * 10 is not below the
        // size 100. Points beyond the end repeat the last entry.
        if (dateMode != IthParams.DATE_MODE_DAY) {
            List<IthHistoryBean> list = new ArrayList<>();
            int count = (int) Math.ceil(((double) lenHistory / 1.0 / (modeOffset * 2)));
            for (int p = 0; p <= count * 2; p++) {
                if (p * modeOffset >= allList.size()) {
                    list.add(allList.get(allList.size() - 1));
                } else {
                    if (p == 0)
                        list.add(allList.get(0));
                    else
                        list.add(allList.get(p * modeOffset - 1));
                }
            }
            allList.clear();
            allList.addAll(list);

        }

        // Keeps only entries inside the requested span, with both bounds included.
        for (int m = 0; m < allList.size(); m++) {
            if (allList.get(m).getDateline() < beginTime || allList.get(m).getDateline() > beginTime + modeDay * 86400000L) {
                allList.remove(m);
                m--;
            }
        }

        // dataList receives every remaining entry, whichever filter button was chosen last.
        dataList.clear();
        dataList.addAll(allList);
        adapter.notifyDataSetChanged();

    }

    /**
     * Tells the device on data point 115 to stop sending history for this channel, using the
     * channel number followed by f000000000.
     */
    private void stopGetHistory() {
        DeviceUtils.sendCommand("115",
                StringUtils.intToHex2(ibsM1sDeviceBean.getChNum(), 2)
                        + "f000000000", mDevice);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Arrows move calendar one range back or forward and fetch it; Calendar.set is
            // lenient, so day 0 or day 32 rolls into the neighbouring month.
            case R.id.iv_ith_date_arrow_left:
                if (dateMode == IthParams.DATE_MODE_DAY) {
                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE) - 1);
                    requestHistory();
                } else if (dateMode == IthParams.DATE_MODE_WEEK) {
                    // Subtracting DAY_OF_WEEK lands on the Saturday before the current week, for
                    // example Wednesday (4) minus 4 days; requestHistory then widens that to its
                    // Sunday-to-Saturday week.
                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE) - calendar.get(Calendar.DAY_OF_WEEK));
                    requestHistory();
                } else if (dateMode == IthParams.DATE_MODE_MONTH) {
                    // Month and year steps reset the day to 1 so a 31st cannot overflow into the
                    // following month.
                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) - 1, 1);
                    requestHistory();
                } else if (dateMode == IthParams.DATE_MODE_YEAR) {
                    calendar.set(calendar.get(Calendar.YEAR) - 1, calendar.get(Calendar.MONTH), 1);
                    requestHistory();
                }
                break;

            case R.id.iv_ith_date_arrow_right:
                if (dateMode == IthParams.DATE_MODE_DAY) {
                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE) + 1);
                    requestHistory();
                } else if (dateMode == IthParams.DATE_MODE_WEEK) {

                    // Adding 14 - DAY_OF_WEEK lands on next week's Saturday: from a Wednesday (4),
                    // that is 10 days ahead.
                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE) + (14 - calendar.get(Calendar.DAY_OF_WEEK)));
                    requestHistory();
                } else if (dateMode == IthParams.DATE_MODE_MONTH) {
                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, 1);
                    requestHistory();
                } else if (dateMode == IthParams.DATE_MODE_YEAR) {
                    calendar.set(calendar.get(Calendar.YEAR) + 1, calendar.get(Calendar.MONTH), 1);
                    requestHistory();
                }
                break;
            case R.id.tv_ith_date_mode:

                // The pop-up calls itemsOnClick when a mode is chosen.
                popWindow = new Iht20rDatePopWindow(this, itemsOnClick);

                //设置弹出窗体的背景
                popWindow.setBackgroundDrawable(new BitmapDrawable());


                //显示窗口
                popWindow.showAsDropDown(modeText, CommonUtils.dp2px(this, 10), CommonUtils.dp2px(this, -20)); //设置layout在PopupWindow中显示的位置
                break;
            case R.id.tv_ith_history_date:
                // The dialog receives this same calendar object, so the time is saved first for
                // the cancel button to put back.
                oldDate = calendar.getTime();
                showDateTimeDialog();
                break;
        }

    }

    @Override
    public void remarkClick(long time, String remark) {
        showEditRemarkDialog(time, remark);
    }

    /**
     * Full-screen dialog for editing a remark. The text is saved in the app's shared preferences
     * under devId + channel number + time, so each entry of each channel keeps its own note.
     */
    private void showEditRemarkDialog(final long time, String remark) {
        final Dialog dialog = new Dialog(this, R.style.EditTextDialog);
        View view = View.inflate(this, R.layout.dialog_ith_history_remarks, null);
        dialog.setContentView(view);

        WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(mDisplayMetrics);


        // The window is sized to the full width and height of the default display.
        int width = mDisplayMetrics.widthPixels;
        int height = mDisplayMetrics.heightPixels;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = width;
        lp.height = height;
        dialog.getWindow().setAttributes(lp);
        dialog.show();

        final EditText editText = dialog.findViewById(R.id.et_remarks);
        editText.requestFocus();
        editText.setText(remark);
        // The cursor goes after the existing remark so typing appends to it.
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
                SharedPreferences preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString(devId + ibsM1sDeviceBean.getChNum() + time, editText.getText().toString());
                // commit writes synchronously before the list is redrawn.
                editor.commit();
                adapter.notifyDataSetChanged();
            }
        });

    }

    /***** Inner Classes *****/

    private Handler handler = new Handler(new Handler.Callback() {
        // Runs each transfer step on the thread that created the activity, since the Handler is
        // bound to that thread's looper; onDpUpdate only posts messages here. Returning false also
        // passes each message to Handler.handleMessage, which is not overridden.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case GET_HISTORY_LEN_SUCCESS:
                    // A positive count starts the data phase: the buffers are reset, and
                    // isGetHistory switches onDpUpdate to collecting 117, 124 and the end marker.
                    if (lenHistory > 0) {
                        allList.clear();
                        isGetHistory = true;
                        timeHistory = "";
                        history = "";

                        if (dateMode != IthParams.DATE_MODE_YEAR) {
                            DeviceUtils.sendCommand("115",
                                    StringUtils.intToHex2(ibsM1sDeviceBean.getChNum(), 2)
                                            + modeString + "4" + StringUtils.intToHex2(offset, 3) + StringUtils.intToHex2(modeDay, 4) + beginDateString + endDateString, mDevice);
                        } else {
                            SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
                            DeviceUtils.sendCommand("115",
                                    StringUtils.intToHex2(ibsM1sDeviceBean.getChNum(), 2)
                                            + modeString + "40010000000000" + sdf.format((System.currentTimeMillis() + 86400000L)), mDevice);
                        }
                    } else {
                        // A count of zero ends the request with an empty list.
                        isRequest = false;
                        loadingDialog.dismiss();
                        allList.clear();
                        dataList.clear();
                        dataList.addAll(allList);
                        adapter.notifyDataSetChanged();
                    }

                    break;
                case GET_HISTORY_DONE:
                    isRequest = false;
                    isGetHistory = false;
                    if (loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    // parseTime must run first because parseHistory() reads timeBeans to date the
                    // entries.
                    parseTime();
                    parseHistory();
                    break;
                // Posted when a 115 reply starts with 00; clearing both flags makes later updates
                // be ignored.
                case GET_HISTORY_ERROR:
                    isRequest = false;
                    isGetHistory = false;
                    if (loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    Toast.makeText(Iht20rTrendHistoryActivity.this, getString(R.string.m1s_device_history_busy), Toast.LENGTH_SHORT).show();
                    break;
                // Posted on a CRC mismatch; allList keeps the partly decoded records, but dataList
                // and the list on screen stay unchanged.
                case HISTORY_DATA_ERROR:
                    isRequest = false;
                    isGetHistory = false;
                    if (loadingDialog.isShowing())
                        loadingDialog.dismiss();
                    Toast.makeText(Iht20rTrendHistoryActivity.this, getString(R.string.m1s_device_history_error), Toast.LENGTH_SHORT).show();
                    break;
                case PARSE_HISTORY:
                    // modeOffset is set before each chunk is parsed because parseHistory(String)
                    // uses it to expand records. It is taken from the IbsM1sUtils table for the
                    // mode at the device's interval index.
                    if (dateMode == IthParams.DATE_MODE_DAY)
                        modeOffset = 1;
                    else if (dateMode == IthParams.DATE_MODE_WEEK)
                        modeOffset = IbsM1sUtils.WEEK_OFFSET[ibsM1sDeviceBean.getInterval()];
                    else if (dateMode == IthParams.DATE_MODE_MONTH)
                        modeOffset = IbsM1sUtils.MONTH_OFFSET[ibsM1sDeviceBean.getInterval()];
                    else if (dateMode == IthParams.DATE_MODE_YEAR)
                        modeOffset = IbsM1sUtils.YEAR_OFFSET[ibsM1sDeviceBean.getInterval()];
                    parseHistory(msg.obj.toString());
                    handler.sendEmptyMessage(GET_HISTORY_UPDATE_PROGRESS);
                    break;
                // Progress is decoded entries over the device count: 150 of 600 gives 25%. It is
                // capped at 100% because expansion can push allList past lenHistory. It is skipped
                // when the count is 0, which would divide by zero.
                case GET_HISTORY_UPDATE_PROGRESS:
                    if (loadingDialog.isShowing())
                        if (lenHistory != 0) {
                            if (allList.size() >= lenHistory) {
                                loadingDialog.setDialogText("100%");
                            } else
                                loadingDialog.setDialogText(allList.size() * 100 / lenHistory + "%");
                        }
                    break;
            }
            return false;
        }
    });

    /**
     * Opens the date picker on the current calendar; confirm fetches the chosen range, and cancel
     * restores oldDate.
     */
    private void showDateTimeDialog() {
        final IthDateTimeDialog dialog = new IthDateTimeDialog(this, R.style.NormalDialog
                , calendar, dateMode);
        dialog.show();

        dialog.findViewById(R.id.tv_graph_date_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                requestHistory();
            }
        });
        dialog.findViewById(R.id.tv_graph_date_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar.setTime(oldDate);
                dialog.dismiss();
            }
        });
    }


    /**
     * 为弹出窗口实现监听类
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        // Each mode choice updates the label and refetches for the current calendar date.
        public void onClick(View v) {
            popWindow.dismiss();
            switch (v.getId()) {
                case R.id.tv_ith_mode_day:
                    dateMode = IthParams.DATE_MODE_DAY;
                    modeText.setText(getString(R.string.device_ith_history_mode_day));
                    requestHistory();
                    break;
                case R.id.tv_ith_mode_week:
                    dateMode = IthParams.DATE_MODE_WEEK;
                    modeText.setText(getString(R.string.device_ith_history_mode_week));
                    requestHistory();
                    break;
                case R.id.tv_ith_mode_month:
                    dateMode = IthParams.DATE_MODE_MONTH;
                    modeText.setText(getString(R.string.device_ith_history_mode_month));
                    requestHistory();
                    break;
                case R.id.tv_ith_mode_year:
                    dateMode = IthParams.DATE_MODE_YEAR;
                    modeText.setText(getString(R.string.device_ith_history_mode_year));
                    requestHistory();
                    break;
            }
        }

    };


    @Override
    public void onDevInfoUpdate(String s) {

    }


    /**
     * Receives data point updates as JSON. Nothing happens unless a request is open, and the phase
     * flag decides which points matter; all UI work is posted to handler.
     */
    @Override
    public void onDpUpdate(String s, String dpStr) {
        JSONObject object = JSONObject.parseObject(dpStr);
        if (isRequest){
            if (isGetHistory) {
                if (object.get("117") != null) {
                    Log.i("mytag", "117:" + object.get("117"));
                    // Each chunk is kept in history for the CRC and also passed on alone to be
                    // decoded.
                    history += object.get("117");
                    Message msg = new Message();
                    msg.what = PARSE_HISTORY;
                    msg.obj = object.get("117") + "";
                    handler.sendMessage(msg);
                }

                if (object.get("116") != null) {
                    // The end marker starts with ff888888 and ends with the CRC. The local CRC16
                    // runs over the bytes of all 117 text followed by all 124 text, formatted to 4
                    // digits, and only a match finishes the transfer. Other 116 values in this
                    // phase are only logged.
                    String crc = object.get("116") + "";
                    String crc1 = StringUtils.intToHex2(CRC16.calcCrc16(StringUtils.hexStringToBytes(history + timeHistory)), 4);
                    if (crc.startsWith("ff888888")){
                        if (crc.endsWith(crc1))
                            handler.sendEmptyMessage(GET_HISTORY_DONE);
                        else
                            handler.sendEmptyMessage(HISTORY_DATA_ERROR);
                    }

                    Log.i("mytag", "116:" + object.get("116"));
                }

                if (object.get("124") != null) {
                    // Timestamp chunks are only collected here and are decoded once the transfer
                    // ends.
                    timeHistory += object.get("124");
                    Log.i("mytag", "124:" + timeHistory);
                }
            } else {
                if (object.get("115") != null) {
                    String data = object.get("115") + "";
                    // A 115 reply starting with 00 ends the request with an error message.
                    if (data.startsWith("00"))
                        handler.sendEmptyMessage(GET_HISTORY_ERROR);

                    Log.i("mytag", "115:" + data);
                }

                if (object.get("116") != null) {
                    Log.i("mytag", "116:" + object.get("116"));

                    String data = object.get("116") + "";
                    // Any 116 value other than the bare end marker carries the record count in its
                    // first two bytes, low byte first: "2c01" reads as 0x012c = 300.
                    if (!data.equals("ff888888")) {
                        lenHistory = Integer.valueOf(data.substring(2, 4) + data.substring(0, 2), 16);
                        handler.sendEmptyMessage(GET_HISTORY_LEN_SUCCESS);
                    }
                }
            }
        }
    }


    @Override
    public void onRemoved(String s) {

    }

    @Override
    public void onStatusChanged(String s, boolean b) {

    }

    @Override
    public void onNetworkStatusChanged(String s, boolean b) {

    }


    /**
     * Shows every entry of allList.
     */
    @Override
    public void onBtnAllClick() {
        dataList.clear();
        dataList.addAll(allList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Keeps entries where every sensor the channel has lies strictly between its low and high
     * limits; sensors the channel lacks are ignored.
     */
    @Override
    public void onBtnNormalClick() {
        dataList.clear();
        for (int i = 0; i < allList.size(); i++) {
            IthHistoryBean ithHistoryBean = allList.get(i);
            boolean isTemp = !ibsM1sDeviceBean.isHaveTemp() || (ibsM1sDeviceBean.getLowTemp() < ithHistoryBean.getTemp().getDpValue() && ibsM1sDeviceBean.getHighTemp() > ithHistoryBean.getTemp().getDpValue());
            boolean isExTemp = !ibsM1sDeviceBean.isHaveExTemp() || (ibsM1sDeviceBean.getExLowTemp() < ithHistoryBean.getExTemp().getDpValue() && ibsM1sDeviceBean.getExHighTemp() > ithHistoryBean.getExTemp().getDpValue());
            boolean isHum = !ibsM1sDeviceBean.isHaveHum() || (ibsM1sDeviceBean.getLowHum() < ithHistoryBean.getHum().getDpValue() && ibsM1sDeviceBean.getHighHum() > ithHistoryBean.getHum().getDpValue());
            boolean isExHum = !ibsM1sDeviceBean.isHaveExHum() || (ibsM1sDeviceBean.getExLowHum() < ithHistoryBean.getExHum().getDpValue() && ibsM1sDeviceBean.getExHighHum() > ithHistoryBean.getExHum().getDpValue());

            if (isTemp && isExTemp && isHum && isExHum) {
                dataList.add(allList.get(i));
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Keeps entries where any sensor the channel has is at or beyond a limit. This is the exact
     * opposite of onBtnNormalClick, so each entry appears under exactly one of the two: with
     * limits 100 and 300, 100 counts as exceeded and 101 as normal.
     */
    @Override
    public void onBtnExceedClick() {
        dataList.clear();
        for (int i = 0; i < allList.size(); i++) {
            IthHistoryBean ithHistoryBean = allList.get(i);
            boolean isTemp = ibsM1sDeviceBean.isHaveTemp() && (ibsM1sDeviceBean.getLowTemp() >= ithHistoryBean.getTemp().getDpValue() || ibsM1sDeviceBean.getHighTemp() <= ithHistoryBean.getTemp().getDpValue());
            boolean isExTemp = ibsM1sDeviceBean.isHaveExTemp() && (ibsM1sDeviceBean.getExLowTemp() >= ithHistoryBean.getExTemp().getDpValue() || ibsM1sDeviceBean.getExHighTemp() <= ithHistoryBean.getExTemp().getDpValue());
            boolean isHum = ibsM1sDeviceBean.isHaveHum() && (ibsM1sDeviceBean.getLowHum() >= ithHistoryBean.getHum().getDpValue() || ibsM1sDeviceBean.getHighHum() <= ithHistoryBean.getHum().getDpValue());
            boolean isExHum = ibsM1sDeviceBean.isHaveExHum() && (ibsM1sDeviceBean.getExLowHum() >= ithHistoryBean.getExHum().getDpValue() || ibsM1sDeviceBean.getExHighHum() <= ithHistoryBean.getExHum().getDpValue());

            if (isTemp || isExTemp || isHum || isExHum) {
                dataList.add(allList.get(i));
            }
        }
        adapter.notifyDataSetChanged();
    }
}
