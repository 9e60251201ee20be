/*
 * Shows a list of yyyyMMdd date strings as yyyy-MM-dd rows. Inflated rows are reused through a
 * ViewHolder stored as the view's tag.
 */
package com.valbenia.smartpro.wifi.itc306.adapter;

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
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated only when no recycled view is offered; otherwise the holder is
        // taken back from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_history_date, null);
            holder.nameText = (TextView)convertView.findViewById(R.id.tv_history_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        // If a string doesn't parse, the stack trace is printed and the text is not set, so a
        // recycled row keeps showing its previous date.
        try {
            SimpleDateFormat format1 = new SimpleDateFormat("yyyyMMdd");
            Date date = format1.parse(list.get(position));
            SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
            holder.nameText.setText(format2.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    class ViewHolder {
        TextView nameText;
    }
}
