/*
 * Shows a list of date strings, one per row. Each string is expected in yyyyMMdd form and is shown
 * in the row as yyyy-MM-dd. Row views are reused, and their TextView is cached in a ViewHolder
 * stored as the view tag.
 */
package com.valbenia.smartpro.wifi.itc308.adapter;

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

/**
 * 描述 : 历史数据日期的适配器
 */
public class Itc308HistoryAdapter extends BaseAdapter {
    private Context context;
    private List<String> list;

    public Itc308HistoryAdapter(Context context, List<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The first use of a row inflates it and caches the TextView; reused rows get the holder
        // back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_history_date, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_history_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            // If the string does not parse, the stack trace is printed and a reused row keeps the
            // date it showed before.
            Date date = new SimpleDateFormat("yyyyMMdd").parse(list.get(position));
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            holder.nameText.setText(dateFormat.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    class ViewHolder {
        TextView nameText;
    }
}
