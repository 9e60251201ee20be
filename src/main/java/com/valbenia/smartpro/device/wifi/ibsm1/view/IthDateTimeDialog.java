/*
 * A dialog that shows one month as a grid of whole weeks and, depending on the mode, checks a
 * single day, that day's week, or every day of the month. initList fills the shared bean list from
 * the held Calendar. initViews binds that list to the grid adapter and wires the cell, year and
 * month listeners, each of which moves the Calendar, rebuilds or rechecks the list and refreshes
 * the adapter. The Calendar is the caller's own object and is changed in place, so it carries the
 * chosen date once the dialog closes. initList must run before initViews, because the adapter is
 * built on the filled list.
 */
package com.valbenia.smartpro.device.wifi.ibsm1.view;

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
import com.valbenia.smartpro.device.wifi.ibsm1.adapter.IthDateAdapter;
import com.valbenia.smartpro.device.wifi.ibsm1.bean.IthDateTimeBean;
import com.valbenia.smartpro.device.wifi.ibsm1.utils.IthParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class IthDateTimeDialog extends Dialog {

    private GridView gridView;
    private IthDateAdapter adapter;
    /**
     * The adapter holds this same list. initList clears and refills this instance rather than
     * replacing it, so notifyDataSetChanged is enough to show new cells.
     */
    private List<IthDateTimeBean> list = new ArrayList<>();
    private Context context;
    private TextView monText,leftYear,rightYear,curYear;
    /**
     * Number of seven-cell rows in the grid, taken from the helper for the Calendar's current
     * month.
     */
    private int weekSum;
    private Calendar calendar;
    /**
     * Compared with the IthParams day, week and month modes; it decides which cells get checked.
     */
    private int dateMode;


    public IthDateTimeDialog(Context context, int themeResId, Calendar calendar,int mode) {
        super(context, themeResId);
        this.context = context;
        this.calendar = calendar;
        this.dateMode = mode;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_ith_history_date);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // The dialog width is 90 % of the screen width, e.g. 1080 px gives 972 px; the height is
        // left to the theme and layout.
        p.width = (int) ((double) width * 0.9);
        getWindow().setAttributes(p);

        initList();

        initViews();

    }

    /**
     * Rebuilds the grid for the Calendar's month. It starts on the Sunday on or before the first
     * and advances one day per cell, moving the Calendar as it goes, then restores the year, month
     * and day it started from.
     */
    private void initList() {
        weekSum = CommonUtils.getMonthLastWeek(calendar.getTimeInMillis());

        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int mon = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);

        //获取当前月第一天:
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
        int firWeekDay = calendar.get(Calendar.DAY_OF_WEEK);
        // Steps back firWeekDay - 1 days, and DAY_OF_WEEK is 1 for Sunday. A month starting on
        // Wednesday (4) therefore moves back three days to the Sunday before, and the lenient
        // Calendar rolls a day below 1 into the prior month.
        calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH) - (firWeekDay - 1));

        int pos = 0;
        list.clear();
        for (int index = 0;index < weekSum * 7;index ++ ){

            IthDateTimeBean bean = new IthDateTimeBean();

            bean.setNum(calendar.get(Calendar.DAY_OF_MONTH));
            // Cells from another year or month are neither current nor checked. Only the cell
            // matching the start day is checked, and its index is kept in pos for week mode.
            if (calendar.get(Calendar.YEAR) != year){
                bean.setCheck(false);
                bean.setCurrent(false);
            }else {
                if (calendar.get(Calendar.MONTH) != mon){
                    bean.setCheck(false);
                    bean.setCurrent(false);
                }else {
                    bean.setCurrent(true);
                    if (calendar.get(Calendar.DAY_OF_MONTH) == day){
                        bean.setCheck(true);
                        pos = index;
                    }else {
                        bean.setCheck(false);
                    }
                }
            }

            //显示本月天数
            if (dateMode == IthParams.DATE_MODE_MONTH){
                // In month mode every cell of the shown month is checked, on top of the single-day
                // check above.
                if (calendar.get(Calendar.MONTH) == mon){
                    bean.setCheck(true);
                }
            }

            list.add(bean);
            // Advances one day through set; a day past the month's end rolls over, e.g. 31 January
            // plus one becomes 1 February.
            calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH) + 1);
        }


        // Restores the start date after the walk, so the labels and later navigation read the
        // shown month.
        calendar.set(year,mon,day);
        if (dateMode == IthParams.DATE_MODE_WEEK){
            for (int index = 0;index < list.size();index ++){
                // index / 7 is the grid row, so the whole row holding the start day is checked.
                // For example, pos 17 is row 2, which checks cells 14 to 20.
                if (index / 7 == pos / 7){
                    list.get(index).setCheck(true);
                }else {
                    list.get(index).setCheck(false);
                }
            }
        }
    }

    private void initViews() {
        gridView = findViewById(R.id.gv_date);
        monText = findViewById(R.id.tv_date_month);
        leftYear = findViewById(R.id.tv_date_year_left);
        rightYear = findViewById(R.id.tv_date_year_right);
        curYear = findViewById(R.id.tv_date_year_cur);

        adapter = new IthDateAdapter(context,list);
        gridView.setAdapter(adapter);

        // The month name array is indexed by the zero-based Calendar month.
        monText.setText(context.getResources().getStringArray(R.array.month_name)[calendar.get(Calendar.MONTH)]);
        curYear.setText(""+ calendar.get(Calendar.YEAR));
        leftYear.setText(""+ (calendar.get(Calendar.YEAR) - 1));
        rightYear.setText(""+ (calendar.get(Calendar.YEAR) + 1));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps on cells from neighbouring months are ignored. A tap sets the Calendar day
                // to the cell's number. Day mode then checks only the tapped cell and week mode
                // checks its row, while month mode leaves the checks unchanged.
                if (list.get(position).isCurrent()){
                    calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),list.get(position).getNum());
                    if (dateMode == IthParams.DATE_MODE_WEEK){
                        for (int index = 0;index < list.size();index ++){
                            if (index / 7 == position / 7){
                                list.get(index).setCheck(true);
                            }else {
                                list.get(index).setCheck(false);
                            }
                        }
                    }else if (dateMode == IthParams.DATE_MODE_DAY){
                        for (int index = 0;index < list.size();index ++){
                            list.get(index).setCheck(false);
                        }
                        list.get(position).setCheck(true);
                    }

                    adapter.notifyDataSetChanged();

                }
            }
        });

        leftYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the month and resets the day to 1, so after initList the first of the
                // month is the checked day. The month label is not rewritten because the month is
                // unchanged.
                calendar.set(calendar.get(Calendar.YEAR) - 1,calendar.get(Calendar.MONTH),1);
                curYear.setText(""+ calendar.get(Calendar.YEAR));
                leftYear.setText(""+ (calendar.get(Calendar.YEAR) - 1));
                rightYear.setText(""+ (calendar.get(Calendar.YEAR) + 1));
                initList();
                adapter.notifyDataSetChanged();
            }
        });


        rightYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar.set(calendar.get(Calendar.YEAR) + 1,calendar.get(Calendar.MONTH),1);
                curYear.setText(""+ calendar.get(Calendar.YEAR));
                leftYear.setText(""+ (calendar.get(Calendar.YEAR) - 1));
                rightYear.setText(""+ (calendar.get(Calendar.YEAR) + 1));
                initList();
                adapter.notifyDataSetChanged();
            }
        });


        findViewById(R.id.iv_date_month_sub).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lenient Calendar rolls month -1 from January into December of the year
                // before, which is why the year labels are rewritten too. The day is set to 1
                // before any field is read back, so from 31 March the result is 1 February rather
                // than a rolled-over date.
                calendar.set(Calendar.MONTH,calendar.get(Calendar.MONTH) - 1);
                calendar.set(Calendar.DAY_OF_MONTH,1);
                initList();
                monText.setText(context.getResources().getStringArray(R.array.month_name)[calendar.get(Calendar.MONTH)]);
                curYear.setText(""+ calendar.get(Calendar.YEAR));
                leftYear.setText(""+ (calendar.get(Calendar.YEAR) - 1));
                rightYear.setText(""+ (calendar.get(Calendar.YEAR) + 1));
                adapter.notifyDataSetChanged();
            }
        });


        findViewById(R.id.iv_date_month_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the back arrow in the other direction; December plus one becomes January
                // of the next year.
                calendar.set(Calendar.MONTH,calendar.get(Calendar.MONTH) + 1);
                calendar.set(Calendar.DAY_OF_MONTH,1);
                initList();
                monText.setText(context.getResources().getStringArray(R.array.month_name)[calendar.get(Calendar.MONTH)]);
                curYear.setText(""+ calendar.get(Calendar.YEAR));
                leftYear.setText(""+ (calendar.get(Calendar.YEAR) - 1));
                rightYear.setText(""+ (calendar.get(Calendar.YEAR) + 1));
                adapter.notifyDataSetChanged();
            }
        });

    }
}
