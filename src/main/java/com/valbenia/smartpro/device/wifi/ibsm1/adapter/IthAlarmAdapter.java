/*
 * Feeds a list widget with rows of past alert events, one row per IthAlertBean in the list passed
 * to the constructor. getCount, getItem and getItemId read that list directly. getView inflates a
 * row only when no recycled view is offered and caches its child views in a ViewHolder stored as
 * the row's tag. On every call it then picks a sensor icon by alert type. It shows either a trend
 * arrow with a high/low alarm icon or a single signal icon, and writes the event time.
 */
package com.valbenia.smartpro.device.wifi.ibsm1.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.device.wifi.ibsm1.bean.IthAlertBean;
import com.valbenia.smartpro.device.wifi.ibsm1.utils.IthParams;

import java.text.SimpleDateFormat;
import java.util.List;

public class IthAlarmAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, not copied, so changes the caller makes to this list show up once the
     * adapter is told its data changed.
     */
    private List<IthAlertBean> list;

    public IthAlarmAdapter(Context context, List<IthAlertBean> list){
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
        // The row position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means there is no recycled row: inflate once, look up the children
        // once and keep them in the tag so later binds skip findViewById.
        if (convertView == null){
            holder = new ViewHolder();
            // With a null parent, the layout_ attributes on the row's root are not applied by the
            // list.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ith_alarm_history, null);
            holder.iconImage = convertView.findViewById(R.id.iv_ith_sensor_icon);
            holder.trendImage = convertView.findViewById(R.id.iv_ith_sensor_trend);
            holder.alarmImage = convertView.findViewById(R.id.iv_ith_alarm_icon);
            holder.dateText = convertView.findViewById(R.id.tv_ith_alarm_date);
            holder.lossImage = convertView.findViewById(R.id.iv_ith_alarm_loss);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }
        IthAlertBean bean = list.get(position);
        // A type matching none of the five constants leaves whatever icon the recycled row showed
        // before.
        if (bean.getType() == IthParams.TEMPERATURE_ALERT){      //internal temperature
            holder.iconImage.setImageResource(R.mipmap.icon_ith_setting_temperature);
        }else if (bean.getType() == IthParams.EXTERNAL_TEMPERATURE_ALERT){     //external temperature
            holder.iconImage.setImageResource(R.mipmap.icon_ith_setting_external_temperature);
        }else if (bean.getType() == IthParams.HUMIDITY_ALERT){      //internal humidity
            holder.iconImage.setImageResource(R.mipmap.icon_ith_setting_humidity);
        }else if (bean.getType() == IthParams.EXTERNAL_HUMIDITY_ALERT){       //external humidity
            holder.iconImage.setImageResource(R.mipmap.icon_ith_setting_external_humidity);
        }else if (bean.getType() == IthParams.SIGNAL_ALERT){    //signal
            holder.iconImage.setImageResource(R.mipmap.icon_ith_alarm_history_signal);
        }
        // Visibility is set in both branches because a recycled row may still carry the other
        // branch's state; for example, a signal row reused for a temperature alert must hide
        // lossImage again.
        if (bean.getType() != IthParams.SIGNAL_ALERT) {
            holder.lossImage.setVisibility(View.GONE);
            holder.trendImage.setVisibility(View.VISIBLE);
            holder.alarmImage.setVisibility(View.VISIBLE);
            // isHigh picks the arrow and the high/low family, and isRelease picks the released
            // variant; a high, released alert gets the top arrow plus the high_release icon.
            if (bean.isHigh()) {
                holder.trendImage.setImageResource(R.mipmap.icon_ith_alarm_history_top);
                if (bean.isRelease()) {
                    holder.alarmImage.setImageResource(R.mipmap.icon_ith_alarm_history_high_release);
                } else {
                    holder.alarmImage.setImageResource(R.mipmap.icon_ith_alarm_history_high);
                }
            } else {
                holder.trendImage.setImageResource(R.mipmap.icon_ith_alarm_history_down);
                if (bean.isRelease()) {
                    holder.alarmImage.setImageResource(R.mipmap.icon_ith_alarm_history_low_release);
                } else {
                    holder.alarmImage.setImageResource(R.mipmap.icon_ith_alarm_history_low);
                }
            }
        }else {
            holder.lossImage.setVisibility(View.VISIBLE);
            holder.trendImage.setVisibility(View.GONE);
            holder.alarmImage.setVisibility(View.GONE);
            // Signal events show only lossImage, switching between the released and the loss
            // picture.
            if (bean.isRelease()){
                holder.lossImage.setImageResource(R.mipmap.icon_ith_alarm_history_signal_release);
            }else {
                holder.lossImage.setImageResource(R.mipmap.icon_ith_alarm_history_signal_loss);
            }

        }
        // A new formatter is built on every bind; the pattern puts four spaces between the date
        // and the 24-hour time, and it uses the device's default time zone.
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd" + "    " + "HH:mm");
        holder.dateText.setText(sf.format(bean.getTime()));
        return convertView;
    }

    /**
     * Child views of one inflated row, attached as its tag.
     */
    class ViewHolder{
        ImageView iconImage;
        ImageView trendImage;
        ImageView alarmImage;
        ImageView lossImage;
        TextView dateText;
    }
}
