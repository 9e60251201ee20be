/*
 * Shows a month calendar grid in a dialog and lets the user pick a day, changing the Calendar
 * passed in. The constructor sizes the window, then initList fills the day list from that
 * Calendar, then initViews binds the list to the grid adapter and sets the month and year labels.
 * Day-cell clicks write the picked day into the Calendar. The month and year controls move the
 * Calendar to the 1st of the new month, rebuild the same list in place and ask the adapter to
 * redraw. The Calendar is shared state: every handler reads and writes that one object.
 */
package com.valbenia.smartpro.device.wifi.bbq.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.utils.CommonUtils;
import com.valbenia.smartpro.device.wifi.bbq.adapter.DateAdapter;
import com.valbenia.smartpro.device.wifi.bbq.bean.BbqDateTimeBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The calendar field is the caller's own instance, not a copy, so the selection and paging stay
 * visible to whoever passed it in.
 */
public class BBQDateTimeDialog extends Dialog {
    private GridView gridView;
    private DateAdapter adapter;
    private TextView monText, leftYear, rightYear, curYear;
    /**
     * Number of grid rows; the list always holds weekSum * 7 cells.
     */
    private int weekSum;
    /**
     * Owned by the adapter as well; it is cleared and refilled rather than replaced so
     * notifyDataSetChanged sees the new cells.
     */
    private List<BbqDateTimeBean> list = new ArrayList<>();
    private Context context;
    private Calendar calendar;

    /**
     * The content view must be set before initViews calls findViewById, and initList must run
     * first so the adapter starts with a filled list.
     */
    public BBQDateTimeDialog(Context context, int themeResId, Calendar calendar) {
        super(context, themeResId);
        this.context = context;
        this.calendar = calendar;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_bbq_graph_date);
        WindowManager wManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics dMetrics = new DisplayMetrics();
        wManager.getDefaultDisplay().getMetrics(dMetrics);
        int w = dMetrics.widthPixels;
        WindowManager.LayoutParams wmLayoutParams = getWindow().getAttributes();
        // The dialog takes 90% of the screen width, e.g. 972 px on a 1080 px wide display.
        wmLayoutParams.width = (int) (w * 0.9);
        getWindow().setAttributes(wmLayoutParams);
        initList();
        initViews();
    }

    /**
     * Builds one bean per grid cell, starting on the Sunday on or before the 1st of the Calendar's
     * month, and leaves the Calendar on its original date.
     */
    private void initList() {
        weekSum = CommonUtils.getMonthLastWeek(calendar.getTimeInMillis());
        int currentDay = calendar.get(Calendar.DAY_OF_MONTH);
        int currentDayOfMonth = calendar.get(Calendar.MONTH);
        int currentDayOfYear = calendar.get(Calendar.YEAR);
        // Jumps to the 1st so DAY_OF_WEEK gives the weekday the month starts on.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK is 1 for Sunday, so this steps back dayOfWeek - 1 days: if the 1st is a
        // Wednesday (4), the grid starts 3 days earlier, and the lenient Calendar turns day -2
        // into a date in the previous month.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) - (dayOfWeek - 1));
        list.clear();
        for (int i = 0; i < weekSum * 7; i++) {
            BbqDateTimeBean bean = new BbqDateTimeBean();
            bean.setNum(calendar.get(Calendar.DAY_OF_MONTH));
            // Cells outside the saved year and month are marked not current, so clicks on them are
            // ignored; only the cell equal to the saved day is checked.
            if (calendar.get(Calendar.YEAR) != currentDayOfYear) {
                bean.setCheck(false);
                bean.setCurrent(false);
            } else if (calendar.get(Calendar.MONTH) != currentDayOfMonth) {
                bean.setCheck(false);
                bean.setCurrent(false);
            } else {
                bean.setCurrent(true);
                if (calendar.get(Calendar.DAY_OF_MONTH) == currentDay) {
                    bean.setCheck(true);
                } else {
                    bean.setCheck(false);
                }
            }
            list.add(bean);
            // Adding 1 to the day relies on lenient rollover to cross month and year ends.
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) + 1);
        }
        // Restores the date the walk started from, because the labels and click handlers read the
        // Calendar right after this call.
        calendar.set(currentDayOfYear, currentDayOfMonth, currentDay);
    }

    private void initViews() {
        gridView = (GridView) findViewById(R.id.gv_date);
        monText = (TextView) findViewById(R.id.tv_date_month);
        leftYear = (TextView) findViewById(R.id.tv_date_year_left);
        rightYear = (TextView) findViewById(R.id.tv_date_year_right);
        curYear = (TextView) findViewById(R.id.tv_date_year_cur);
        adapter = new DateAdapter(context, list);
        gridView.setAdapter(adapter);
        // The month_name array is indexed by Calendar.MONTH, which runs 0 to 11.
        monText.setText(context.getResources().getStringArray(R.array.month_name)[calendar.get(Calendar.MONTH)]);
        curYear.setText(calendar.get(Calendar.YEAR) + "");
        leftYear.setText((calendar.get(Calendar.YEAR) - 1) + "");
        rightYear.setText((calendar.get(Calendar.YEAR) + 1) + "");
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Only days of the displayed month can be picked; the Calendar's day is set to the
                // cell number and the check mark moves to that single cell.
                if (list.get(i).isCurrent()) {
                    calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),list.get(i).getNum());
                    for (int k = 0; k < list.size(); k++) {
                        list.get(k).setCheck(false);
                    }
                    list.get(i).setCheck(true);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        leftYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Year paging resets the day to 1, so after initList the 1st is the checked cell.
                calendar.set(calendar.get(Calendar.YEAR) - 1, calendar.get(Calendar.MONTH), 1);
                curYear.setText(calendar.get(Calendar.YEAR) + "");
                leftYear.setText((calendar.get(Calendar.YEAR) - 1) + "");
                rightYear.setText((calendar.get(Calendar.YEAR) + 1) + "");
                initList();
                adapter.notifyDataSetChanged();
            }
        });
        rightYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calendar.set(calendar.get(Calendar.YEAR) + 1, calendar.get(Calendar.MONTH), 1);
                curYear.setText(calendar.get(Calendar.YEAR) + "");
                leftYear.setText((calendar.get(Calendar.YEAR) - 1) + "");
                rightYear.setText((calendar.get(Calendar.YEAR) + 1) + "");
                initList();
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.iv_date_month_sub).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting MONTH to -1 in January makes the lenient Calendar roll back to December
                // of the previous year, which is why the year labels are refreshed too.
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                list.clear();
                initList();
                monText.setText(context.getResources().getStringArray(R.array.month_name)[calendar.get(Calendar.MONTH)]);
                curYear.setText(calendar.get(Calendar.YEAR) + "");
                leftYear.setText((calendar.get(Calendar.YEAR) - 1) + "");
                rightYear.setText((calendar.get(Calendar.YEAR) + 1) + "");
                adapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.iv_date_month_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Month 12 rolls over to January of the next year; the day is reset to 1 so the
                // checked cell is the 1st.
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                initList();
                monText.setText(context.getResources().getStringArray(R.array.month_name)[calendar.get(Calendar.MONTH)]);
                curYear.setText(calendar.get(Calendar.YEAR) + "");
                leftYear.setText((calendar.get(Calendar.YEAR) - 1) + "");
                rightYear.setText((calendar.get(Calendar.YEAR) + 1) + "");
                adapter.notifyDataSetChanged();
            }
        });
    }
}
