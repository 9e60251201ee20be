/*
 * Shows a month grid in a dialog where the user picks a day and steps the month or year back and
 * forth. The Calendar passed in is kept and changed in place, so whoever holds it can read the
 * chosen date from that same object. initList refills the shared bean list from the calendar, and
 * DateAdapter was built on that same list. Each navigation handler therefore only calls initList,
 * updates the labels and notifies the adapter. Only cells of the shown month are selectable.
 */
package com.valbenia.smartpro.device.wifi.smoker.view;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.utils.CommonUtils;
import com.valbenia.smartpro.device.wifi.smoker.adapter.DateAdapter;
import com.valbenia.smartpro.device.wifi.smoker.bean.SmokerDateTimeBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SmokerDateTimeDialog extends Dialog {
    private GridView gridView;
    private TextView monText;
    private TextView curYear;
    private TextView leftYear;
    private TextView rightYear;
    private DateAdapter adapter;
    private List<SmokerDateTimeBean> list = new ArrayList<>();
    private Calendar calendar;
    private int weekSum;
    private Context context;


    public SmokerDateTimeDialog(@NonNull Context context, int themeResId, Calendar ca) {
        super(context, themeResId);
        this.context = context;
        this.calendar = ca;
        // requestWindowFeature has to come before setContentView, because Android rejects feature
        // requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_bbq_graph_date);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // 获取屏幕的宽
        int width = metrics.widthPixels;
        WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = (int) (width * 0.9); // 宽度设置为屏幕的0.9
        getWindow().setAttributes(p);

        initList();
        initViews();
    }

    private void initList() {
        // weekSum is the number of grid rows, from CommonUtils.getMonthLastWeek for the calendar's
        // time. The grid holds weekSum * 7 cells.
        weekSum = CommonUtils.getMonthLastWeek(calendar.getTimeInMillis());
        int selectDay = calendar.get(Calendar.DATE);
        int selectMon = calendar.get(Calendar.MONTH);
        int selectYear = calendar.get(Calendar.YEAR);
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
        int firstWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK counts Sunday as 1, so the grid starts on the Sunday on or before the 1st.
        // For a month starting on Wednesday (4), the grid backs up 3 days, and the lenient
        // Calendar rolls day 1 - 3 into the previous month.
        int dayOfMon = firstWeek - 1;
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) - dayOfMon);
        list.clear();
        for (int i = 0; i < weekSum * 7; i++) {
            SmokerDateTimeBean bean = new SmokerDateTimeBean();
            bean.setNum(calendar.get(Calendar.DATE));
            // Cells outside the selected year and month are shown but marked neither current nor
            // checked. Inside that month, only the cell equal to selectDay is checked.
            if (calendar.get(Calendar.YEAR) != selectYear) {
                bean.setCheck(false);
                bean.setCurrent(false);
            } else {
                if (calendar.get(Calendar.MONTH) != selectMon) {
                    bean.setCheck(false);
                    bean.setCurrent(false);
                } else {
                    bean.setCurrent(true);
                    if (calendar.get(Calendar.DATE) == selectDay) {
                        bean.setCheck(true);
                    } else {
                        bean.setCheck(false);
                    }
                }
            }
            list.add(bean);
            // Setting DATE + 1 past the month end rolls over, e.g. January 31 becomes February 1.
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE) + 1);
        }
        // The walk leaves the calendar on the cell after the last one, so it is put back on the
        // selected date. Later reads of year and month then give the shown month.
        calendar.set(selectYear, selectMon, selectDay);
    }

    private void initViews() {
        gridView = findViewById(R.id.gv_date);
        monText = findViewById(R.id.tv_date_month);
        leftYear = findViewById(R.id.tv_date_year_left);
        rightYear = findViewById(R.id.tv_date_year_right);
        curYear = findViewById(R.id.tv_date_year_cur);
        adapter = new DateAdapter(context, list);
        gridView.setAdapter(adapter);
        monText.setText(context.getResources().getStringArray(R.array.month_name)[calendar.get(Calendar.MONTH)]);
        curYear.setText(calendar.get(Calendar.YEAR) + "");
        leftYear.setText(calendar.get(Calendar.YEAR) - 1 + "");
        rightYear.setText(calendar.get(Calendar.YEAR) + 1 + "");

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks on days of the neighbouring months are ignored. A valid click moves the
                // calendar's day, clears every check and checks only this cell.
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
            public void onClick(View view) {
                // Moves one year back on the 1st of the same month, so no day overflows and the
                // month label stays correct. initList then rebuilds the grid with day 1 checked.
                calendar.set(calendar.get(Calendar.YEAR) - 1, calendar.get(Calendar.MONTH), 1);
                curYear.setText(calendar.get(Calendar.YEAR) + "");
                leftYear.setText(calendar.get(Calendar.YEAR) - 1 + "");
                rightYear.setText(calendar.get(Calendar.YEAR) + 1 + "");
                initList();
                adapter.notifyDataSetChanged();
            }
        });

        rightYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                calendar.set(calendar.get(Calendar.YEAR) + 1, calendar.get(Calendar.MONTH), 1);
                curYear.setText(calendar.get(Calendar.YEAR) + "");
                leftYear.setText(calendar.get(Calendar.YEAR) - 1 + "");
                rightYear.setText(calendar.get(Calendar.YEAR) + 1 + "");
                initList();
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.iv_date_month_sub).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In January, month minus one gives -1, which the lenient Calendar turns into
                // December of the previous year, so the year labels are refreshed too. Day 1 is
                // set so that a chosen 31st cannot carry into a shorter month.
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                list.clear();
                initList();
                monText.setText(context.getResources().getStringArray(R.array.month_name)[calendar.get(Calendar.MONTH)]);
                curYear.setText(calendar.get(Calendar.YEAR) + "");
                leftYear.setText(calendar.get(Calendar.YEAR) - 1 + "");
                rightYear.setText(calendar.get(Calendar.YEAR) + 1 + "");
                adapter.notifyDataSetChanged();
            }
        });

        findViewById(R.id.iv_date_month_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In December, month plus one rolls over to January of the next year in the same
                // way.
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                initList();
                monText.setText(context.getResources().getStringArray(R.array.month_name)[calendar.get(Calendar.MONTH)]);
                curYear.setText(calendar.get(Calendar.YEAR) + "");
                leftYear.setText(calendar.get(Calendar.YEAR) - 1 + "");
                rightYear.setText(calendar.get(Calendar.YEAR) + 1 + "");
                adapter.notifyDataSetChanged();
            }
        });
    }
}
