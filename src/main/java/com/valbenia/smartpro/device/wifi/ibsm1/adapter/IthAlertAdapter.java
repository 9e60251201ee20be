/*
 * Supplies rows for a list of current alerts, each built from an IthAlertBean. getView inflates
 * and caches the row views once per recycled row. By alert type it chooses the background, icon
 * and label strings, and switches between a temperature/humidity block and a signal-loss block. It
 * then fills in the sensor name and, for non-signal alerts, the target and current values with the
 * bean's unit. The unit string selects a Celsius-to-Fahrenheit conversion, applied only to the
 * current value.
 */
package com.valbenia.smartpro.device.wifi.ibsm1.adapter;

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
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.device.wifi.ibsm1.bean.IthAlertBean;
import com.valbenia.smartpro.device.wifi.ibsm1.utils.IthParams;

import java.util.List;
import java.util.Locale;

public class IthAlertAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, not copied; the caller's later edits appear after the adapter is
     * notified.
     */
    private List<IthAlertBean> list;

    public IthAlertAdapter(Context context, List<IthAlertBean> list){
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
        // The position is used as the id, so ids are not stable across list edits.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflation and the view lookups happen only for a fresh row; recycled rows reuse the
        // holder kept in the tag.
        if (convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ith_alert_dialog, null);
            holder.sensorName = convertView.findViewById(R.id.tv_sensor_name);
            holder.iconImage = convertView.findViewById(R.id.iv_alert_sensor_icon);
            holder.nameText = convertView.findViewById(R.id.iv_alert_sensor_name);
            holder.targetText = convertView.findViewById(R.id.tv_target_temp);
            holder.targetUnit = convertView.findViewById(R.id.tv_target_unit);
            holder.currentText = convertView.findViewById(R.id.tv_current_temp);
            holder.currentUnit = convertView.findViewById(R.id.tv_current_unit);
            holder.targetNotice = convertView.findViewById(R.id.tv_alert_target_notice);
            holder.currentNotice = convertView.findViewById(R.id.tv_alert_current_notice);
            holder.bgLayout = convertView.findViewById(R.id.ll_alert_bg);
            holder.tempHumLayout = convertView.findViewById(R.id.ll_temp_hum);
            holder.signalLayout = convertView.findViewById(R.id.ll_signal_loss);

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        IthAlertBean bean = list.get(position);
        // Internal and external temperature share the temperature background and labels; only the
        // icon differs between them.
        if (bean.getType() == IthParams.TEMPERATURE_ALERT || bean.getType() == IthParams.EXTERNAL_TEMPERATURE_ALERT){
            holder.tempHumLayout.setVisibility(View.VISIBLE);
            holder.signalLayout.setVisibility(View.GONE);
            holder.bgLayout.setBackgroundResource(R.drawable.icon_ith_temperature_alert_bg);
            if (bean.getType() == IthParams.TEMPERATURE_ALERT){
                holder.iconImage.setImageResource(R.mipmap.icon_ith_setting_temperature);
            }else {
                holder.iconImage.setImageResource(R.mipmap.icon_ith_setting_external_temperature);
            }
            // isHigh decides whether the target label names the maximum or the minimum threshold;
            // the current-value label is the same either way.
            if (bean.isHigh()){
                holder.targetNotice.setText(context.getString(R.string.device_ith_max_temp));
            }else {
                holder.targetNotice.setText(context.getString(R.string.device_ith_mini_temp));
            }
            holder.currentNotice.setText(context.getString(R.string.device_ith_current_temp));

        } else if (bean.getType() == IthParams.HUMIDITY_ALERT || bean.getType() == IthParams.EXTERNAL_HUMIDITY_ALERT){
            holder.tempHumLayout.setVisibility(View.VISIBLE);
            holder.signalLayout.setVisibility(View.GONE);
            holder.bgLayout.setBackgroundResource(R.drawable.icon_ith_humidity_alert_bg);
            // Both humidity types get the same icon here, unlike the two temperature types.
            holder.iconImage.setImageResource(R.mipmap.icon_ith_setting_humidity);
            if (bean.isHigh()){
                holder.targetNotice.setText(context.getString(R.string.device_ith_max_hum));
            }else {
                holder.targetNotice.setText(context.getString(R.string.device_ith_mini_hum));
            }
            holder.currentNotice.setText(context.getString(R.string.device_ith_current_hum));
        }else if (bean.getType() == IthParams.SIGNAL_ALERT){
            holder.tempHumLayout.setVisibility(View.GONE);
            holder.signalLayout.setVisibility(View.VISIBLE);
            holder.bgLayout.setBackgroundResource(R.drawable.icon_ith_signal_alert_bg);

        }
        // Signal rows put the name in sensorName, and all others put it in nameText; the name
        // passes through StringUtils.decode either way.
        if (bean.getType() == IthParams.SIGNAL_ALERT){
            holder.sensorName.setText(StringUtils.decode(bean.getName()));
        }else {
            holder.nameText.setText(StringUtils.decode(bean.getName()));
            holder.targetUnit.setText(bean.getUnit());
            holder.currentUnit.setText(bean.getUnit());
            // getUnit must not be null here, because equals is called on it; only the exact string
            // "℉" takes the conversion path.
            if (bean.getUnit().equals("℉")) {
                // The target is only divided by 10 in both branches, with no unit conversion: 305
                // shows as 30.5. Locale.ENGLISH keeps the dot as the decimal separator on any
                // device locale.
                holder.targetText.setText(String.format(Locale.ENGLISH,"%.1f", bean.getTarget() / 10.0));
                // The current value is divided by 10, then by 10.0, then converted: 2530 becomes
                // 253, then 25.3, then 25.3*1.8+32 = 77.54, printed as 77.5.
                holder.currentText.setText(String.format(Locale.ENGLISH,"%.1f", (bean.getCurrent() / 10) / 10.0 * 1.8 + 32));
            } else {
                holder.targetText.setText(String.format(Locale.ENGLISH,"%.1f", bean.getTarget() / 10.0));
                // Same scaling without conversion: 2530 is shown as 25.3.
                holder.currentText.setText(String.format(Locale.ENGLISH,"%.1f", (bean.getCurrent() / 10) / 10.0));
            }
        }

        return convertView;
    }

    /**
     * Cached child views of one row; which ones are filled depends on the alert type.
     */
    class ViewHolder{
        RelativeLayout bgLayout;
        TextView sensorName;
        ImageView iconImage;
        TextView nameText;
        TextView targetText;
        TextView targetUnit;
        TextView currentText;
        TextView currentUnit;
        TextView targetNotice;
        TextView currentNotice;
        LinearLayout tempHumLayout;
        LinearLayout signalLayout;


    }
}
