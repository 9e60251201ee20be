/*
 * Dialog, 90% of the screen width, that shows one month as a grid of day cells and lets the user
 * pick a day and step by month or year. initList fills the shared bean list from the calendar, and
 * the adapter renders that list. Each navigation handler moves the calendar, rebuilds the list and
 * notifies the adapter. The Calendar passed in is kept and changed directly, so the caller's
 * object follows every selection and navigation.
 */
package com.valbenia.smartpro.wifi.bbq.view;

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
import com.valbenia.smartpro.wifi.bbq.adapter.DateAdapter;
import com.valbenia.smartpro.wifi.bbq.bean.BbqDateTimeBean;
import com.valbenia.smartpro.wifi.ith20rw.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BBQDateTimeDialog extends Dialog {

    private Context context;
    private DateAdapter adapter;
    private List<BbqDateTimeBean> list = new ArrayList<>();
    private TextView monText, leftYear, rightYear, curYear;
    private GridView gridView;
    private Calendar calendar;
    /**
     * Number of grid rows as returned by Utils.getMonthLastWeek for the calendar's time; the grid
     * holds weekSum * 7 cells.
     */
    private int weekSum;

    public BBQDateTimeDialog(Context context, int theme, Calendar calendar) {
        super(context, theme);
        this.context = context;
        this.calendar = calendar;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_bbq_graph_date);
        WindowManager m = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  // 为获取屏幕宽、高
        DisplayMetrics d = new DisplayMetrics();
        m.getDefaultDisplay().getMetrics(d);
        int width = d.widthPixels;
        android.view.WindowManager.LayoutParams p = this.getWindow().getAttributes();  //获取对话框当前的参数值
        p.width = (int) (width * 0.9);//宽度为屏幕的0.9
        this.getWindow().setAttributes(p);     //设置生效
        // initList must run before initViews, because the adapter is built on the filled list and
        // the labels read the restored calendar.
        initList();
        initViews();
    }


    /**
     * 初始化日期列表
     */
    private void initList() {
        weekSum = Utils.getMonthLastWeek(calendar.getTimeInMillis());

        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        /**移到本月第一天,再退到该周的第一天*/
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
        int week = calendar.get(Calendar.DAY_OF_WEEK);//1-7
        // DAY_OF_WEEK is 1 for Sunday, so the grid starts on the Sunday on or before the 1st. If
        // the 1st is a Wednesday (4), the calendar moves back 3 days, and the day-of-month of -2
        // rolls into the previous month.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) - (week - 1));
        list.clear();

        for (int i = 0; i < weekSum * 7; i++) {
            BbqDateTimeBean bean = new BbqDateTimeBean();
            bean.setNum(calendar.get(Calendar.DAY_OF_MONTH));
            // Year is compared first, so the same month of another year counts as outside. Outside
            // cells are neither current nor checked; inside, only the day read on entry is
            // checked.
            if (calendar.get(Calendar.YEAR) != year) {
                bean.setCheck(false);
                bean.setCurrent(false);
            } else if (calendar.get(Calendar.MONTH) != month) {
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
            list.add(bean);
            // Setting the day to day + 1 lets the calendar roll across month and year ends.
            calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH) + 1);
        }
        // Restores the date read on entry, because the loop left the calendar past the end of the
        // grid.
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
        monText.setText(context.getResources().getStringArray(R.array.month_name)[calendar.get(Calendar.MONTH)]);
        curYear.setText(calendar.get(Calendar.YEAR) + "");
        leftYear.setText((calendar.get(Calendar.YEAR) - 1) + "");
        rightYear.setText((calendar.get(Calendar.YEAR) + 1) + "");
        //gridView选择日期
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only in-month cells react. The calendar keeps its year and month and takes the
                // cell's day number, and the check moves to that cell alone.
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
                // Moves to day 1 of the same month one year earlier, so after the rebuild the 1st
                // is the checked day. The month label stays as it is.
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
                // Setting day 1 before stepping keeps a day like the 31st from spilling into
                // another month. Month -1 from January rolls into December of the previous year,
                // and the year labels follow.
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) - 1, 1);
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
                // Mirrors the previous-month handler; December + 1 rolls into January of the next
                // year.
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, 1);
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
