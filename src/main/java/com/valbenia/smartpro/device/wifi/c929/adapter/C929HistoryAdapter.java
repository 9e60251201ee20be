/*
 * Shows a list of date strings in "yyyyMMdd" form as rows, each reformatted to "yyyy-MM-dd" before
 * display. getView inflates a row layout only when no recycled view is passed in, and caches the
 * row's TextView in a ViewHolder stored as the view's tag.
 */
package com.valbenia.smartpro.device.wifi.c929.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valbenia.smartpro.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class C929HistoryAdapter extends BaseAdapter {

    private Context context;
    private List<String> list;

    /**
     * The list is kept by reference, so getCount and getView always read the caller's current
     * contents.
     */
    public C929HistoryAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is simply the position, so ids are not stable if the list is reordered.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means there is no recycled row: inflate one and store the holder in its tag,
        // so later calls skip findViewById.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_history_date, null);
            holder.nameText = (TextView) view.findViewById(R.id.tv_history_date);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        try {
            // Parsing with the compact pattern and formatting with the dashed one inserts
            // separators, turning an eight-digit year-month-day string into
            // year-dash-month-dash-day.
            Date date = new SimpleDateFormat("yyyyMMdd").parse(list.get(i));
             SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
             String str = sdf.format(date);
             holder.nameText.setText(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return view;
    }

    class ViewHolder {
        TextView nameText;
    }
}
