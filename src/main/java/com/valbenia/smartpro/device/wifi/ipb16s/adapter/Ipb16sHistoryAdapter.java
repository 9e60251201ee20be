/*
 * Shows a list of date strings in yyyyMMdd form as yyyy-MM-dd rows, one item_history_date row per
 * entry. It keeps the caller's list reference, so the count and items follow that list. Rows are
 * reused through a ViewHolder stored in each view's tag.
 */
package com.valbenia.smartpro.device.wifi.ipb16s.adapter;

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

public class Ipb16sHistoryAdapter extends BaseAdapter {

    private Context context;
    private List<String> list;

    public Ipb16sHistoryAdapter(Context context, List<String> list) {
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
        // The position doubles as the id, so ids are not stable when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        View view;
        // A new row is inflated only when no recycled view is given; a recycled view already
        // carries its holder in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_history_date, null);
            holder.nameText = view.findViewById(R.id.tv_history_date);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        try {
            // yyyyMMdd --> yyyy-MM-dd
            SimpleDateFormat date = new SimpleDateFormat("yyyyMMdd");
            Date d = date.parse(list.get(i));
            SimpleDateFormat date1 = new SimpleDateFormat("yyyy-MM-dd");
            holder.nameText.setText(date1.format(d));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return view;
    }


    class ViewHolder {
        TextView nameText;
    }
}
