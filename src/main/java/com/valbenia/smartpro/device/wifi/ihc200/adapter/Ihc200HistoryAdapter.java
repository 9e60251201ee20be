/*
 * Shows a list of day strings, stored as eight-digit year-month-day text, with each row
 * reformatted to dash-separated form. The list is kept by reference, so each row shows what the
 * list holds when that row is built.
 */
package com.valbenia.smartpro.device.wifi.ihc200.adapter;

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

public class Ihc200HistoryAdapter extends BaseAdapter {
    private Context context;
    private List<String> list;

    public Ihc200HistoryAdapter(Context context, List<String> list) {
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
        // The row id is simply its position, so ids follow the list order rather than the content.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A row layout is inflated only when there is no recycled view; the holder is stored in
        // the view's tag so reused rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_history_date, null);
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.tv_history_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            // Parses the compact yyyyMMdd text and writes it back as yyyy-MM-dd, creating new
            // formatters on each call. If parsing fails, the stack trace is printed and the row's
            // text is left untouched.
            SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd");
            Date date = sdf.parse(list.get(position));

            SimpleDateFormat formatTemp=new SimpleDateFormat("yyyy-MM-dd");
            holder.nameText.setText(formatTemp.format(date)) ;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Caches the row's single text view.
     */
    class ViewHolder {
        TextView nameText;
    }
}
