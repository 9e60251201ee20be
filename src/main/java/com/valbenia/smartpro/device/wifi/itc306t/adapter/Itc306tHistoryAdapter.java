/*
 * Backs a list of history dates, showing each stored "yyyyMMdd" string as "yyyy-MM-dd". Row views
 * are inflated once and then reused, with a ViewHolder kept in the view's tag so the date TextView
 * is not looked up again.
 */
package com.valbenia.smartpro.device.wifi.itc306t.adapter;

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

public class Itc306tHistoryAdapter extends BaseAdapter {

    private Context context;
    private List<String> list;

    public Itc306tHistoryAdapter(Context context, List<String> list) {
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
        // The row position is used as the id.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row view is built only when no recycled view is passed in; otherwise its tag holds
        // the holder set here earlier.
        if (view == null) {
            holder = new ViewHolder();

            view = LayoutInflater.from(context).inflate(R.layout.item_history_date, null);
            holder.nameText = view.findViewById(R.id.tv_history_date);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // An entry that does not parse as yyyyMMdd only prints a stack trace and leaves the row's
        // text unset.
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        Date date = null;
        try {
            date = f.parse(list.get(i));
            SimpleDateFormat f1 = new SimpleDateFormat("yyyy-MM-dd");
            holder.nameText.setText(f1.format(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return view;
    }

    class ViewHolder {
        TextView nameText;
    }
}
