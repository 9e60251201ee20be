/*
 * Renders calendar-day cells from a list of IthDateTimeBean. Each cell shows the day number, shows
 * a selection marker when the bean is checked, and draws the number in black for current-month
 * days and grey for the rest. Row views are inflated once and reused through a ViewHolder tag.
 */
package com.valbenia.smartpro.device.wifi.ibsm1.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.device.wifi.ibsm1.bean.IthDateTimeBean;

import java.util.List;

public class IthDateAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference; selection changes made by the caller show after the adapter is notified.
     */
    private List<IthDateTimeBean> list;

    public IthDateAdapter(Context context, List<IthDateTimeBean> list){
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
        // A fresh cell is inflated and its two children cached; recycled cells reuse the tagged
        // holder.
        if (convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ith_date_day, null);
            holder.dayText = convertView.findViewById(R.id.tv_date_day);
            holder.checkView = convertView.findViewById(R.id.ll_date_day_check);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        IthDateTimeBean bean = list.get(position);
        // Concatenating with "" selects the CharSequence overload of setText; passing a bare int
        // would be read as a string resource id.
        holder.dayText.setText(bean.getNum()+"");

        if (list.get(position).isCheck()) {
            //show the selection marker for the checked day
            holder.checkView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the marker's space, so cells keep their size when
            // the selection moves.
            holder.checkView.setVisibility(View.INVISIBLE);
        }
        if (list.get(position).isCurrent()) {
            //days of the current month in black, others in grey
            holder.dayText.setTextColor(Color.parseColor("#000000"));
        } else {
            // Both colours are set on every bind, because a recycled cell may carry the other
            // colour.
            holder.dayText.setTextColor(Color.parseColor("#cfcfcf"));
        }

        return convertView;
    }

    class ViewHolder{
        View checkView;
        TextView dayText;
    }
}
