/*
 * Renders day cells from BbqDateTimeBean items, showing each item's number, a check marker when
 * the item is checked, and black text for current items or light grey text otherwise. Views are
 * recycled through a ViewHolder held in the tag, so every branch below must set both visibility
 * and colour, or a reused cell would keep the last item's state.
 */
package com.valbenia.smartpro.device.wifi.bbq.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.device.wifi.bbq.bean.BbqDateTimeBean;

import java.util.List;

public class DateAdapter extends BaseAdapter {

    private Context context;
    private List<BbqDateTimeBean> list;

    public DateAdapter(Context context, List<BbqDateTimeBean> list) {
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
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            //导入布局并赋值给convertview
            convertView = LayoutInflater.from(context).inflate(R.layout.item_date_day, null);
            holder.dayText = (TextView) convertView.findViewById(R.id.tv_date_day);
            holder.checkView = convertView.findViewById(R.id.ll_date_day_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BbqDateTimeBean bleMac = list.get(i);

        // Appending "" turns the number into text, because passing an int to setText would be read
        // as a string resource id.
        holder.dayText.setText(bleMac.getNum() + "");

        if (list.get(i).isCheck()) {
            holder.checkView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the marker's space, so a cell is the same size
            // whether it is checked or not.
            holder.checkView.setVisibility(View.INVISIBLE);
        }

        if (list.get(i).isCurrent()) {
            holder.dayText.setTextColor(Color.parseColor("#000000"));
        } else {
            holder.dayText.setTextColor(Color.parseColor("#cfcfcf"));
        }

        return convertView;
    }

    class ViewHolder {
        TextView dayText;
        View checkView;
    }
}
