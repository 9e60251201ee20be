/*
 * Turns a list of alarm codes into rows for an Android list view, one row per code. getView
 * inflates item_2ch_alarm for a new row, keeps its probe icon, alarm-type icon and message text in
 * a ViewHolder stored as the view's tag, and takes the holder back from the tag when a row is
 * reused. Each code from 113 to 118 picks one probe icon, one alarm icon and one message.
 */
package com.valbenia.smartpro.device.wifi.ipt2ch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbenia.smartpro.R;

import java.util.ArrayList;

public class IptAlarmAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held as passed in and read on every call, so its size and contents at that moment decide the
     * rows; elements are unboxed in getView and must not be null.
     */
    private ArrayList<Integer> alarmList;

    public IptAlarmAdapter(Context context, ArrayList<Integer> alarmList) {
        this.context = context;
        this.alarmList = alarmList;
    }

    @Override
    public int getCount() {
        return alarmList.size();
    }

    @Override
    public Object getItem(int position) {
        return alarmList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow positions rather than items.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View view = null;
        // A null convertView means there is no row to reuse, so a new one is inflated and its
        // holder attached with setTag; otherwise the holder set here is read back from the tag.
        if (convertView == null){
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_2ch_alarm, null);
            viewHolder.probe = view.findViewById(R.id.dialog_2ch_alarm_probe);
            viewHolder.alarmType = view.findViewById(R.id.dialog_2ch_alarm_type);
            viewHolder.alarmMessage = view.findViewById(R.id.dialog_2ch_alarm_message);
            view.setTag(viewHolder);
        }else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        // Codes map as follows: 113 and 114 show probe 1 or probe 2 with the probe-alarm icon and
        // the abnormal message; 115 and 117 show probe 1 or 2 with the high-alarm icon and
        // maximum-temperature text; 116 and 118 show probe 1 or 2 with the low-alarm icon and
        // minimum-temperature text. Any other value sets nothing.
        if (alarmList.get(position) == 113){
            viewHolder.probe.setImageResource(R.mipmap.ic_2ch_temp_1);
            viewHolder.alarmType.setImageResource(R.mipmap.ic_2ch_probe_alarm);
            viewHolder.alarmMessage.setText(R.string.ipt2ch_device_abnormal);
        }else if (alarmList.get(position) == 114){
            viewHolder.probe.setImageResource(R.mipmap.ic_2ch_temp_2);
            viewHolder.alarmType.setImageResource(R.mipmap.ic_2ch_probe_alarm);
            viewHolder.alarmMessage.setText(R.string.ipt2ch_device_abnormal);
        }else if (alarmList.get(position) == 115){
            viewHolder.probe.setImageResource(R.mipmap.ic_2ch_temp_1);
            viewHolder.alarmType.setImageResource(R.mipmap.ic_2ch_big_high_alarm);
            viewHolder.alarmMessage.setText(R.string.ipt2ch_maximum_temperature);

        }else if (alarmList.get(position) == 116){
            viewHolder.probe.setImageResource(R.mipmap.ic_2ch_temp_1);
            viewHolder.alarmType.setImageResource(R.mipmap.ic_2ch_big_low_alarm);
            viewHolder.alarmMessage.setText(R.string.ipt2ch_minimum_temperature);
        }else if (alarmList.get(position) == 117){
            viewHolder.probe.setImageResource(R.mipmap.ic_2ch_temp_2);
            viewHolder.alarmType.setImageResource(R.mipmap.ic_2ch_big_high_alarm);
            viewHolder.alarmMessage.setText(R.string.ipt2ch_maximum_temperature);
        }else if (alarmList.get(position) == 118){
            viewHolder.probe.setImageResource(R.mipmap.ic_2ch_temp_2);
            viewHolder.alarmType.setImageResource(R.mipmap.ic_2ch_big_low_alarm);
            viewHolder.alarmMessage.setText(R.string.ipt2ch_minimum_temperature);
        }
        return view;
    }

    class ViewHolder{
        ImageView probe;
        ImageView alarmType;
        TextView alarmMessage;
    }
}
