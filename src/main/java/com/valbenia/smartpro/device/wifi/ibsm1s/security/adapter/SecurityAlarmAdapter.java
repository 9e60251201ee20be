/*
 * Turns a list of SecurityAlarmBean records into list rows, each built from one reused row layout
 * whose three views are cached in a ViewHolder kept as the row's tag. The isGate flag, fixed at
 * construction, decides how a bean's status is shown: as gate open or closed, or as water invasion
 * or relieved. An offline record keeps its status icon, but its text is replaced with the offline
 * string. Each row also shows the record's time.
 */
package com.valbenia.smartpro.device.wifi.ibsm1s.security.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.device.wifi.ibsm1s.bean.SecurityAlarmBean;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * <p>SecurityAlarmBean 的适配器</p>
 */
public class SecurityAlarmAdapter extends BaseAdapter {

    private Context context;
    /**
     * True selects the gate icon and text pair; false selects the water pair.
     */
    private boolean isGate;
    private List<SecurityAlarmBean> list;

    public SecurityAlarmAdapter(Context context,List<SecurityAlarmBean>list,boolean isGate){
        this.context = context;
        this.list = list;
        this.isGate = isGate;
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
        // The id is just the position, so it does not stay with a record if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null){
            viewHolder = new ViewHolder();
            // Gate and water records both use the item_water_history layout and its view ids.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_water_history,null);
            viewHolder.iv_deviceStatus = (ImageView)convertView.findViewById(R.id.item_water_history_iv_status);
            viewHolder.tv_deviceStatus = (TextView)convertView.findViewById(R.id.item_water_history_tv_status);
            viewHolder.tv_date = (TextView)convertView.findViewById(R.id.item_water_history_date);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        if (isGate){
            // For a gate, a false status means closed and true means open.
            if (!list.get(position).isStatus()){
                viewHolder.iv_deviceStatus.setImageResource(R.mipmap.icon_ibs_m1s_gate_close);
                viewHolder.tv_deviceStatus.setText(R.string.m1s_gate_close);
            }else {
                viewHolder.iv_deviceStatus.setImageResource(R.mipmap.icon_ibs_m1s_gate_open);
                viewHolder.tv_deviceStatus.setText(R.string.m1s_gate_open);
            }
        }else {
            // For water, a false status means relieved and true means invasion.
            if (!list.get(position).isStatus()){
                viewHolder.iv_deviceStatus.setImageResource(R.mipmap.icon_ibs_m1s_water_relieve);
                viewHolder.tv_deviceStatus.setText(R.string.m1s_water_relieve);
            }else {
                viewHolder.iv_deviceStatus.setImageResource(R.mipmap.icon_ibs_m1s_water_invasion);
                viewHolder.tv_deviceStatus.setText(R.string.m1s_water_invasion);
            }
        }

        // This runs after the status branch, so only the text is replaced; the icon still shows
        // the last status.
        if (!list.get(position).isOnline()){
            viewHolder.tv_deviceStatus.setText(R.string.normal_offline);
        }

        // A new formatter in the default locale is built for each row; a record at March 5, 09:07
        // shows as 03-05 09:07, with no year.
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm");
        viewHolder.tv_date.setText(format.format(list.get(position).getTime()));

        return convertView;
    }


    class ViewHolder{
        private ImageView iv_deviceStatus;
        private TextView tv_deviceStatus;
        private TextView tv_date;
    }
}
