/*
 * Shows a month-view date picker dialog whose day cells come from initList as a list of
 * SmokerDateTimeBean that DateAdapter renders in a GridView. The Calendar passed to the
 * constructor is stored by reference and holds both the shown month and the selected day; day taps
 * and the year and month controls change it in place. Each navigation handler moves the calendar,
 * rebuilds the list through initList, refreshes the header texts and then notifies the adapter.
 * initList clears and refills the same list object rather than replacing it, because the adapter
 * keeps that object.
 */
package com.valbenia.smartpro.device.wifi.ipt2ch.view;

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
import com.valbenia.smartpro.device.wifi.smoker.adapter.DateAdapter;
import com.valbenia.smartpro.device.wifi.smoker.bean.SmokerDateTimeBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Ipt2chDateTimeDialog extends Dialog {

    private GridView gridView;
    private DateAdapter adapter;
    private Calendar calendar;
    private List<SmokerDateTimeBean> list = new ArrayList<SmokerDateTimeBean>();
    private TextView monText;
    private TextView leftYear;
    private TextView rightYear;
    private TextView curYear;
    private int weekSum;
    private Context context;

    /**
     * requestWindowFeature has to run before setContentView, because Android rejects window
     * feature requests once content is set. initList runs before initViews so the adapter is built
     * over a filled list. The dialog width is set to 90% of the screen width, for example 972 px
     * on a 1080 px wide screen.
     */
    public Ipt2chDateTimeDialog(Context context, int theme, Calendar calendar) {
        super(context, theme);
        this.context = context;
        this.calendar = calendar;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_bbq_graph_date);
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        int mScreenWidth = dm.widthPixels;
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = (int) (mScreenWidth * 0.9);
        getWindow().setAttributes(lp);
        initList();
        initViews();
    }

    /**
     * The number of week rows comes from CommonUtils.getMonthLastWeek, and the grid always has
     * weekSum * 7 cells. The calendar is moved to the 1st of the month and then back (DAY_OF_WEEK
     * - 1) days, so the grid starts on a Sunday. For example, if the 1st is a Wednesday,
     * DAY_OF_WEEK is 4 and the grid starts 3 days earlier. Calendar's default lenient mode rolls
     * day 0 or below into the previous month.
     */
    private void initList() {
        weekSum = CommonUtils.getMonthLastWeek(calendar.getTimeInMillis());
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
        int maxDay = calendar.get(Calendar.DAY_OF_WEEK);
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) - (maxDay - 1));
        list.clear();
        // Only cells in the shown month and year are marked current, and only the cell matching
        // the saved day is checked. Leading and trailing cells from neighbouring months are
        // neither current nor checked.
        for (int i = 0; i < weekSum * 7; i++) {
            SmokerDateTimeBean bean = new SmokerDateTimeBean();
            bean.setNum(calendar.get(Calendar.DAY_OF_MONTH));
            if (calendar.get(Calendar.YEAR) != year) {
                bean.setCheck(false);
                bean.setCurrent(false);
            } else {
                if (calendar.get(Calendar.MONTH) != month) {
                    bean.setCheck(false);
                    bean.setCurrent(false);
                } else {
                    bean.setCurrent(true);
                    if (calendar.get(Calendar.DAY_OF_MONTH) == day) {
                        bean.setCheck(true);
                    } else {
                        bean.setCheck(false);
                    }
                }
            }
            list.add(bean);
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) + 1);
        }
        // Restores the calendar to the date saved on entry, because the loop left it on the day
        // after the last cell and other code reads the month and year from it.
        calendar.set(year, month, day);
    }

    private void initViews() {
        gridView = (GridView) findViewById(R.id.gv_date);
        monText = (TextView) findViewById(R.id.tv_date_month);
        leftYear = (TextView) findViewById(R.id.tv_date_year_left);
        rightYear = (TextView) findViewById(R.id.tv_date_year_right);
        curYear = (TextView) findViewById(R.id.tv_date_year_cur);
        adapter = new DateAdapter(context, list);
        gridView.setAdapter(adapter);
        // The month name is looked up by Calendar.MONTH, which runs 0 to 11, so the month_name
        // array must list the months from January.
        monText.setText(context.getResources().getStringArray(R.array.month_name)[calendar.get(Calendar.MONTH)]);
        curYear.setText(calendar.get(Calendar.YEAR) + "");
        leftYear.setText((calendar.get(Calendar.YEAR) - 1) + "");
        rightYear.setText((calendar.get(Calendar.YEAR) + 1) + "");
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on cells from other months are ignored. A valid tap sets the day within the
                // shown month and moves the single check mark to that cell.
                if (list.get(position).isCurrent()) {
                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), list.get(position).getNum());
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setCheck(false);
                    }
                    list.get(position).setCheck(true);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        leftYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Year navigation keeps the month but resets the day to the 1st, so after initList
                // the 1st is the highlighted day.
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
            public void onClick(View v) {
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
            public void onClick(View v) {
                // Lenient Calendar turns month -1 into December of the previous year, and month 12
                // on the add button into January of the next year, which is why the year labels
                // are refreshed here too. The day is reset to 1 so the 1st of the new month is the
                // highlighted day.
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
            public void onClick(View v) {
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
