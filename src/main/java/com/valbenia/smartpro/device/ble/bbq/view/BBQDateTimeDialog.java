/*
 * Shows a month calendar dialog for picking a day, sized to 90% of the screen width. The caller's
 * Calendar is kept by reference and changed in place. initList fills a list of day cells for the
 * calendar's month, and the grid adapter reads that same list, so every navigation handler moves
 * the calendar, rebuilds the list in place and notifies the adapter. Tapping a day of the shown
 * month writes that day into the calendar. The year and month arrows move to day 1 of the new
 * month, which then shows as selected.
 */
package com.valbenia.smartpro.device.ble.bbq.view;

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
import com.valbenia.smartpro.device.ble.bbq.adapter.DateAdapter;
import com.valbenia.smartpro.device.ble.bbq.bean.BbqDateTimeBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BBQDateTimeDialog extends Dialog {
    private Context context;
    //总周数
    private int weekSum;
    private GridView gridView;
    private TextView monText,leftYear,rightYear,curYear;
    private Calendar calendar;
    private DateAdapter adapter;
    /**
     * Shared with DateAdapter, so it must be cleared and refilled rather than replaced, or the
     * grid keeps showing the old cells.
     */
    private List<BbqDateTimeBean> list = new ArrayList<>();

    public BBQDateTimeDialog(Context context, int themeResId, Calendar calendar) {
        super( context, themeResId );
        this.context = context;
        this.calendar = calendar;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView( R.layout.dialog_bbq_graph_date );
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics( displayMetrics );
        int screenWidth = displayMetrics.widthPixels;
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        //宽度按屏幕比例
        params.width = (int)(screenWidth * 0.9);
        this.getWindow().setAttributes(params);
        // initList must run before initViews, which hands the filled list to the adapter.
        initList();
        initViews();
    }

    private void initList(){
        // The grid gets weekSum rows of seven cells, with weekSum taken from
        // CommonUtils.getMonthLastWeek for the calendar's current time.
        weekSum = CommonUtils.getMonthLastWeek(calendar.getTimeInMillis());
        int calDay = calendar.get(Calendar.DATE);
        int calMon = calendar.get(Calendar.MONTH);
        int calYear = calendar.get(Calendar.YEAR);
        // Moves to the 1st and reads its weekday (Sunday is 1), then steps back week-1 days so the
        // first cell is a Sunday. If the 1st is a Wednesday (4), the day becomes 1-3 = -2, which
        // the lenient Calendar rolls into the previous month.
        calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),1);
        int week = calendar.get(Calendar.DAY_OF_WEEK);
        calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE)-(week-1));
        //重置月历
        list.clear();
        for(int i = 0;i < weekSum * 7;i++){
            BbqDateTimeBean bean = new BbqDateTimeBean();
            bean.setNum(calendar.get(Calendar.DATE));
            // Cells outside the shown month and year are neither current nor checked. Only a
            // current cell whose day equals the saved day is checked.
            if (calendar.get(Calendar.YEAR) != calYear){
                bean.setCheck(false);
                bean.setCurrent(false);
            }else {
                if (calendar.get(Calendar.MONTH) != calMon){
                    bean.setCheck(false);
                    bean.setCurrent(false);
                }else {
                    bean.setCurrent(true);
                    if (calendar.get(Calendar.DATE) == calDay)
                        bean.setCheck(true);
                    else
                        bean.setCheck(false);
                }
            }
            list.add(bean);
            // Adding one to the day relies on the same lenient rollover to cross month and year
            // ends.
            calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE)+1);
        }
        // Restores the date saved at the start, so the walk through the grid leaves the calendar
        // where it began.
        calendar.set(calYear,calMon,calDay);
    }

    private void initViews() {
        gridView = findViewById( R.id.gv_date );
        monText = findViewById( R.id.tv_date_month );
        leftYear = findViewById( R.id.tv_date_year_left );
        rightYear = findViewById( R.id.tv_date_year_right );
        curYear = findViewById( R.id.tv_date_year_cur );

        adapter = new DateAdapter( context,list );
        gridView.setAdapter( adapter );
        monText.setText( context.getResources().getStringArray( R.array.month_name )[calendar.get( Calendar.MONTH )] );
        curYear.setText( calendar.get( Calendar.YEAR ) + "" );
        leftYear.setText( (calendar.get( Calendar.YEAR ) - 1) + "" );
        rightYear.setText( (calendar.get( Calendar.YEAR ) + 1) + "" );

        gridView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Padding days from neighbouring months ignore taps. A tapped current day becomes
                // the calendar's date and the only checked cell.
                if (list.get( position ).isCurrent()){
                    calendar.set( calendar.get( Calendar.YEAR ),calendar.get( Calendar.MONTH ),list.get( position ).getNum() );
                    for (int i = 0;i < list.size();i++){
                        list.get( i ).setCheck( false );
                    }
                    list.get( position ).setCheck( true );
                    adapter.notifyDataSetChanged();
                }
            }
        } );

        leftYear.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changing the year resets the day to 1, so initList marks the 1st; the month is
                // kept.
                calendar.set( calendar.get( Calendar.YEAR )-1,calendar.get( Calendar.MONTH ),1 );
                curYear.setText( calendar.get( Calendar.YEAR ) + "" );
                leftYear.setText( (calendar.get( Calendar.YEAR ) - 1) + "" );
                rightYear.setText( (calendar.get( Calendar.YEAR ) + 1) + "" );
                initList();
                adapter.notifyDataSetChanged();
            }
        } );

        rightYear.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar.set( calendar.get( Calendar.YEAR )+1,calendar.get( Calendar.MONTH ),1 );
                curYear.setText( calendar.get( Calendar.YEAR ) + "" );
                leftYear.setText( (calendar.get( Calendar.YEAR ) - 1) + "" );
                rightYear.setText( (calendar.get( Calendar.YEAR ) + 1) + "" );
                initList();
                adapter.notifyDataSetChanged();
            }
        } );

        findViewById( R.id.iv_date_month_sub ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the day to 1 before anything reads the calendar makes the result the 1st
                // of the new month. A month of -1 or 12 rolls into the adjacent year, which is why
                // the year labels are refreshed too.
                calendar.set( Calendar.MONTH,calendar.get( Calendar.MONTH )-1 );
                calendar.set( Calendar.DATE,1 );
                list.clear();
                initList();
                monText.setText( context.getResources().getStringArray( R.array.month_name )[calendar.get( Calendar.MONTH )] );
                curYear.setText( calendar.get( Calendar.YEAR ) + "" );
                leftYear.setText( (calendar.get( Calendar.YEAR ) - 1) + "" );
                rightYear.setText( (calendar.get( Calendar.YEAR ) + 1) + "" );
                adapter.notifyDataSetChanged();
            }
        } );

        findViewById( R.id.iv_date_month_add ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calendar.set( Calendar.MONTH,calendar.get( Calendar.MONTH )+1 );
                calendar.set( Calendar.DATE,1 );
                initList();
                monText.setText( context.getResources().getStringArray( R.array.month_name )[calendar.get( Calendar.MONTH )] );
                curYear.setText( calendar.get( Calendar.YEAR ) + "" );
                leftYear.setText( (calendar.get( Calendar.YEAR ) - 1) + "" );
                rightYear.setText( (calendar.get( Calendar.YEAR ) + 1) + "" );
                adapter.notifyDataSetChanged();
            }
        } );
    }

}
