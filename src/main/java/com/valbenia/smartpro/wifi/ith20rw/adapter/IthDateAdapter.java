/*
 * Binds day entries to cells, showing each entry's number and a check marker when isCheck is true.
 * The number is drawn in black when isCurrent is true and in light gray otherwise. Cells are
 * inflated once and their views cached in a ViewHolder tag.
 */
package com.valbenia.smartpro.wifi.ith20rw.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.wifi.ith20rw.bean.IthDateTimeBean;

import java.util.List;

public class IthDateAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, not copied; each getView reads the entry at its position directly.
     */
    private List<IthDateTimeBean> list;

    public IthDateAdapter(Context context,List<IthDateTimeBean> list){
        this.context=context;
        this.list=list;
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if(view==null){
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_ith_date_day, null);
            holder.dayText=view.findViewById(R.id.tv_date_day);
            holder.checkView=view.findViewById(R.id.ll_date_day_check);
            view.setTag(holder);
        }else{
            holder = (ViewHolder)view.getTag();
        }

        IthDateTimeBean bean = list.get(position);
        // Building a string keeps setText from receiving an int, which TextView would read as a
        // string resource id.
        holder.dayText.setText(""+bean.getNum());

        if(list.get(position).isCheck()){
            holder.checkView.setVisibility(View.VISIBLE);
        }else{
            // INVISIBLE rather than GONE keeps the marker's space, so a cell has the same size
            // whether checked or not.
            holder.checkView.setVisibility(View.INVISIBLE);
        }
        // Both colours are assigned on every call because recycled cells keep their last colour.
        if(list.get(position).isCurrent()){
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
