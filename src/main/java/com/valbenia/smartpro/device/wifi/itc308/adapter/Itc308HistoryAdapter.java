/*
 * Supplies one list row per date string, showing each as yyyy-MM-dd. getView reuses recycled rows
 * through a ViewHolder kept in the view's tag and reformats the item's yyyyMMdd text on every
 * bind.
 */
package com.valbenia.smartpro.device.wifi.itc308.adapter;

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

public class Itc308HistoryAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, so getCount and getItem always reflect the list's current contents.
     */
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

        ViewHolder holder = null;
        // A row is inflated only when none is recycled, and its holder is stored in the tag for
        // later reuse.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_history_date, null);
            holder.nameText = convertView.findViewById(R.id.tv_history_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //转换数据类型，显示日期
        try {
            // An eight-digit year-month-day string is rewritten with dashes. On a ParseException
            // the text is left untouched, so a recycled row keeps the date it showed before.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            Date date = sdf.parse(list.get(position));
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
            String dateStr = sdf1.format(date);
            holder.nameText.setText(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return convertView;
    }

    class ViewHolder{
        TextView nameText;
    }
}
