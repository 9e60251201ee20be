/*
 * Binds alert records to rows of a dialog list, one row per record. getView inflates each row
 * once, caches its views in a ViewHolder tag, and rebinds them from the record on every call.
 * Types 0 and 1 (temperature) and type 2 (humidity) show the value block with a matching
 * background, icon and maximum/minimum caption. Type 3 shows only the signal-loss block and the
 * sensor name. For other types the stored target and current values are scaled to one-decimal text
 * beside the record's unit.
 */
package com.valbenia.smartpro.wifi.ith20rw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.base.utils.StringUtils;
import com.valbenia.smartpro.wifi.ith20rw.bean.IthAlertBean;

import java.text.DecimalFormat;
import java.util.List;

public class IthAlertAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, not copied, so row count and contents follow the list as it is when each
     * method runs.
     */
    private List<IthAlertBean> list;

    public IthAlertAdapter(Context context,List<IthAlertBean> list){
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
        // The position doubles as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if(view==null){
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_ith_alert_dialog, null);
            holder.sensorName=view.findViewById(R.id.tv_sensor_name);
            holder.iconImage = view.findViewById(R.id.iv_alert_sensor_icon);
            holder.nameText=view.findViewById(R.id.iv_alert_sensor_name);
            holder.targetText=view.findViewById(R.id.tv_target_temp);
            holder.targetUnit=view.findViewById(R.id.tv_target_unit);
            holder.currentText=view.findViewById(R.id.tv_current_temp);
            holder.currentUnit=view.findViewById(R.id.tv_current_unit);
            holder.targetNotice=view.findViewById(R.id.tv_alert_target_notice);
            holder.currentNotice=view.findViewById(R.id.tv_alert_current_notice);
            holder.bgLayout=view.findViewById(R.id.ll_alert_bg);
            holder.tempHumLayout=view.findViewById(R.id.ll_temp_hum);
            holder.signalLayout=view.findViewById(R.id.ll_signal_loss);
            view.setTag(holder);
        }else{
            holder = (ViewHolder)view.getTag();
        }

        IthAlertBean bean=list.get(position);

        // Each of the three branches sets both layouts' visibility and the background because rows
        // are recycled. A type outside 0 to 3 sets none of them and keeps the previous record's
        // look.
        if (bean.getType() == 0 || bean.getType() == 1){
            holder.tempHumLayout.setVisibility(View.VISIBLE);
            holder.signalLayout.setVisibility(View.GONE);
            holder.bgLayout.setBackgroundResource(R.drawable.icon_ith_temperature_alert_bg);


            if(bean.getType()==0){
                holder.iconImage.setImageResource(R.mipmap.icon_ith_setting_temperature);
            }else{
                holder.iconImage.setImageResource(R.mipmap.icon_ith_setting_external_temperature);
            }


            // isHigh selects the maximum-limit caption, otherwise the minimum-limit one; the
            // current-value caption does not depend on it.
            if(bean.isHigh()){
                holder.targetNotice.setText(context.getString(R.string.device_ith_max_temp));

            }else{
                holder.targetNotice.setText(context.getString(R.string.device_ith_mini_temp));

            }
            holder.currentNotice.setText(context.getString(R.string.device_ith_current_temp));
        }else if(bean.getType()==2){
            holder.tempHumLayout.setVisibility(View.VISIBLE);
            holder.signalLayout.setVisibility(View.GONE);
            holder.bgLayout.setBackgroundResource(R.drawable.icon_ith_humidity_alert_bg);
            holder.iconImage.setImageResource(R.mipmap.icon_ith_setting_humidity);

            if(bean.isHigh()){
                holder.targetNotice.setText(context.getString(R.string.device_ith_max_hum));
            }else{
                holder.targetNotice.setText(context.getString(R.string.device_ith_mini_hum));
            }
            holder.currentNotice.setText(context.getString(R.string.device_ith_current_hum));
        } else if (bean.getType() == 3) {
            holder.tempHumLayout.setVisibility(View.GONE);
            holder.signalLayout.setVisibility(View.VISIBLE);
            holder.bgLayout.setBackgroundResource(R.drawable.icon_ith_signal_alert_bg);
        }

        // The pattern always gives at least one integer digit and exactly one decimal, so 5 prints
        // as "5.0" and 0.25 as "0.2" under the default half-even rounding.
        DecimalFormat format=new DecimalFormat("##0.0");
        if (bean.getType() == 3) {
            // The name goes into the signal block's own text view, since nameText sits in the
            // hidden block.
            holder.sensorName.setText(StringUtils.decode(bean.getName()));
        } else {
            holder.nameText.setText(StringUtils.decode(bean.getName()));
            holder.targetUnit.setText(bean.getUnit());
            holder.currentUnit.setText(bean.getUnit());
            // Only the exact ℉ string selects this branch; any other unit goes to the else branch.
            if(bean.getUnit().equals("℉")){
                // Target is divided by 10 in both branches, so 255 shows as "25.5".
                holder.targetText.setText(format.format(bean.getTarget()/10.0));
                // current reading is converted from Celsius to Fahrenheit
                holder.currentText.setText(format.format(bean.getCurrent()/ 10/10.0*1.8+32.0));
            }else{
                holder.targetText.setText(format.format(bean.getTarget()/10.0));
                // Same scaling without conversion, so 2550 shows as "25.5".
                holder.currentText.setText(format.format(bean.getCurrent()/ 10/10.0));
            }
        }
        return view;
    }

    /**
     * Caches child views so findViewById runs only when a row is first inflated.
     */
    class ViewHolder{
        TextView sensorName;
        ImageView iconImage;
        TextView nameText;
        TextView targetText;
        TextView targetUnit;
        TextView currentText;
        TextView currentUnit;
        TextView targetNotice;
        TextView currentNotice;
        RelativeLayout bgLayout;
        LinearLayout tempHumLayout;
        LinearLayout signalLayout;
    }
}
