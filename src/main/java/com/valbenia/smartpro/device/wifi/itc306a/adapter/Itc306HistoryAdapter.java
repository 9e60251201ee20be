/*
 * Shows a list of date strings, one per row. Each row parses its string as "yyyyMMdd" and displays
 * it as "yyyy-MM-dd". The list passed in is kept as given, with no copy, so later changes to it
 * appear when the list view refreshes.
 */
package com.valbenia.smartpro.device.wifi.itc306a.adapter;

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

public class Itc306HistoryAdapter extends BaseAdapter {
    private Context context;
    private List<String> list;

    public Itc306HistoryAdapter(Context context, List<String> list) {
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
        // The position doubles as the item id; ids are not stable across changes to the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row reuses the TextView stored in its tag and skips inflating and lookup.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_history_date, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_history_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A string that fails to parse leaves the text unchanged, so a recycled row keeps whatever
        // date it showed before.
        try {
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
            Date d1 = sdf1.parse(list.get(position));
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
            String dateStr = sdf2.format(d1);
            holder.nameText.setText(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Holds the row's TextView so it is looked up only once per inflated row.
     */
    class ViewHolder {
        TextView nameText;
    }
}
