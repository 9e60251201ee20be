/*
 * Backs an AdapterView of day cells from a list of SmokerDateTimeBean entries, recycling rows
 * through a ViewHolder kept in each view's tag. Each cell shows the bean's number, shows its check
 * marker only when the bean is checked, and draws the number black for current beans and light
 * grey for the rest.
 */
package com.valbenia.smartpro.device.wifi.smoker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.device.wifi.smoker.bean.SmokerDateTimeBean;

import java.util.List;

public class DateAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, not copied, so edits to the caller's list appear once the host calls
     * notifyDataSetChanged.
     */
    private List<SmokerDateTimeBean> list;

    public DateAdapter(Context context, List<SmokerDateTimeBean> list){
        this.context = context;
        this.list =list;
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
        View view;
        final ViewHolder holder;
        // A null convertView means there is no row to recycle, so one is inflated and its child
        // views are cached in a holder on the tag; otherwise the tag's holder is reused.
        if(convertView == null){
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_date_day,null);
            holder.dayText = (TextView) view.findViewById(R.id.tv_date_day);
            holder.checkView = view.findViewById(R.id.ll_date_day_check);
            view.setTag(holder);
        }else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        SmokerDateTimeBean bean = list.get(position);
        // Concatenating with an empty string makes the number text, so the CharSequence form of
        // setText is used.
        holder.dayText.setText(bean.getNum() + "");

        // Both branches set visibility because a recycled row keeps the last item's state;
        // INVISIBLE keeps the marker's space so cells stay aligned.
        if(list.get(position).isCheck()){
            holder.checkView.setVisibility(View.VISIBLE);
        }else {
            holder.checkView.setVisibility(View.INVISIBLE);
        }

        if(list.get(position).isCurrent()){
            holder.dayText.setTextColor(Color.parseColor("#000000"));
        }else {
            holder.dayText.setTextColor(Color.parseColor("#cfcfcf"));
        }

        return view;
    }

    class ViewHolder{

        TextView dayText;
        View checkView;

    }


}
