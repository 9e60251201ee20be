/*
 * Shows the day numbers of BbqDateTimeBean items, with a visible marker on checked days. Days
 * flagged current are drawn in black and all others in light grey. The adapter only reads the
 * beans, so the selection lives in the list it is given.
 */
package com.valbenia.smartpro.device.ble.bbq.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.device.ble.bbq.bean.BbqDateTimeBean;

import java.util.List;

public class DateAdapter extends BaseAdapter {
    private Context context;
    private List<BbqDateTimeBean> list;

    public DateAdapter(Context context, List<BbqDateTimeBean> list) {
        this.context=context;
        this.list=list;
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view==null){
            holder=new ViewHolder();
            view= LayoutInflater.from(context).inflate(R.layout.item_date_day,null);
            holder.dayText=view.findViewById(R.id.tv_date_day);
            holder.checkView=view.findViewById(R.id.ll_date_day_check);
            view.setTag(holder);
        }else{
            holder=(ViewHolder)view.getTag();
        }

        BbqDateTimeBean bean=list.get(position);
        // Appending "" turns the int into text; passing the int alone would be read as a string
        // resource id.
        holder.dayText.setText(bean.getNum()+"");

        if (list.get(position).isCheck()){
            holder.checkView.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the marker's space, so a row stays the same size
            // whether it is checked or not.
            holder.checkView.setVisibility(View.INVISIBLE);
        }

        if (list.get(position).isCurrent()){
            holder.dayText.setTextColor(Color.parseColor("#000000"));
        }else{
            holder.dayText.setTextColor(Color.parseColor("#cfcfcf"));
        }

        return view;
    }

    class ViewHolder{
        TextView dayText;
        View checkView;
    }
}
