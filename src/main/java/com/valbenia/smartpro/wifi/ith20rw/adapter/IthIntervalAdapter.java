/*
 * Shows the sampling intervals as labelled cells and highlights each one whose flag in the Boolean
 * list is true. The first two intervals are skipped: each position is shifted by 2 into both the
 * list and intervals, and getCount returns list.size() - 2. The list must therefore run parallel
 * to intervals.
 */
package com.valbenia.smartpro.wifi.ith20rw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valbenia.smartpro.R;

import java.util.List;

public class IthIntervalAdapter extends BaseAdapter{
    /**
     * Interval lengths in milliseconds, from 10 s up to 30 min.
     */
    public static int intervals[] = new int[] {
            10000,30000,60 * 1000,120 * 1000,300 * 1000,600 * 1000,1800 * 1000
    };
    private Context context;
    private List<Boolean> list;

    public IthIntervalAdapter(Context context,List<Boolean> list){
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount(){
        return list.size() - 2;
    }

    @Override
    public Object getItem(int position){

        return list.get(position + 2);
    }

    @Override
    public long getItemId(int position){

        // Returns the index into intervals and the flag list, not the adapter position.
        return position + 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup){

        ViewHolder vh;
        if(convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ith_sensor_interval, null);
            vh.intervalText = (TextView)convertView.findViewById(R.id.tv_ith_sensor_interval);
            convertView.setTag(vh);
        }
        else {
            vh=(ViewHolder)convertView.getTag();
        }
        // Values under a minute are shown in seconds, others in whole minutes. 60000 gives "1min"
        // and 600000 gives "10min".
        if(intervals[position + 2] / 1000 < 60){
            vh.intervalText.setText((intervals[position+2]/1000)+"s");
        }
        else {
            vh.intervalText.setText((intervals[position+2]/60000) + "min");
        }
        if(list.get(position+2)){
            vh.intervalText.setBackgroundResource(R.drawable.bg_ith_setting_interval_check);
        }
        else {
            vh.intervalText.setBackgroundResource(R.drawable.bg_ith_setting_interval);
        }

        return convertView;
    }

    /**
     * Caches the label view so recycled cells skip findViewById.
     */
    class ViewHolder{

        TextView intervalText;
    }
}
