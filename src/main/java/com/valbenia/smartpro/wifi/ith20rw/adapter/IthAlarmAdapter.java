/*
 * Binds alarm-history records to list rows, one row per record in list order. getView inflates
 * each row once, caches its views in a ViewHolder kept as the view's tag, and rebinds them on
 * every call. The record's type picks the icon. Types other than 3 show a trend arrow and a
 * high/low alarm icon, while type 3 shows a single signal icon. Every row ends with the record's
 * formatted time.
 */
package com.valbenia.smartpro.wifi.ith20rw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.wifi.ith20rw.bean.IthAlertBean;

import java.text.SimpleDateFormat;
import java.util.List;

public class IthAlarmAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, not copied, so getCount and getView read the list's current contents on
     * each call.
     */
    private List<IthAlertBean> list;

    public IthAlarmAdapter(Context context,List<IthAlertBean> list){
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
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null view means no recycled row is available; otherwise it is a row built earlier here
        // and already tagged with its holder.
        if(view==null){
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_ith_alarm_history, null);
            holder.iconImage = view.findViewById(R.id.iv_ith_sensor_icon);
            holder.trendImage=view.findViewById(R.id.iv_ith_sensor_trend);
            holder.alarmImage=view.findViewById(R.id.iv_ith_alarm_icon);
            holder.dateText=view.findViewById(R.id.tv_ith_alarm_date);
            holder.lossImage=view.findViewById(R.id.iv_ith_alarm_loss);
            view.setTag(holder);
        }else{
            holder = (ViewHolder)view.getTag();
        }

        IthAlertBean bean=list.get(position);
        // Only types 0 to 3 set an icon; any other type keeps whatever icon a recycled row last
        // showed.
        if(bean.getType()==0){
            holder.iconImage.setImageResource(R.mipmap.icon_ith_setting_temperature);
        }else if(bean.getType()==1){
            holder.iconImage.setImageResource(R.mipmap.icon_ith_setting_external_temperature);
        } else if (bean.getType() == 2) {
            holder.iconImage.setImageResource(R.mipmap.icon_ith_setting_humidity);
        } else if (bean.getType() == 3) {
            holder.iconImage.setImageResource(R.mipmap.icon_ith_alarm_history_signal);
        }

        // Visibility is set in both branches because a recycled row may come from a record of the
        // other kind.
        if (bean.getType() != 3) {
            holder.lossImage.setVisibility(View.GONE);
            holder.trendImage.setVisibility(View.VISIBLE);
            holder.alarmImage.setVisibility(View.VISIBLE);
            // isHigh picks the arrow direction and isRelease picks the active or released icon,
            // giving four combinations.
            if(bean.isHigh()){
                holder.trendImage.setImageResource(R.mipmap.icon_ith_alarm_history_top);
                if(bean.isRelease()){
                    holder.alarmImage.setImageResource(R.mipmap.icon_ith_alarm_history_high_release);
                }else{
                    holder.alarmImage.setImageResource(R.mipmap.icon_ith_alarm_history_high);
                }
            }else{
                holder.trendImage.setImageResource(R.mipmap.icon_ith_alarm_history_down);
                if(bean.isRelease()){
                    holder.alarmImage.setImageResource(R.mipmap.icon_ith_alarm_history_low_release);
                }else{
                    holder.alarmImage.setImageResource(R.mipmap.icon_ith_alarm_history_low);
                }
            }
        } else {
            holder.lossImage.setVisibility(View.VISIBLE);
            holder.trendImage.setVisibility(View.GONE);
            holder.alarmImage.setVisibility(View.GONE);
            if (bean.isRelease()) {
                holder.lossImage.setImageResource(R.mipmap.icon_ith_alarm_history_signal_release);
            } else {
                holder.lossImage.setImageResource(R.mipmap.icon_ith_alarm_history_signal_loss);
            }
        }

        // Four spaces separate date from time; the formatter is built anew for each row and uses
        // the default locale and time zone.
        SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd    HH:mm");
        holder.dateText.setText(format.format(bean.getTime()));
        return view;
    }

    /**
     * Caches child views so findViewById runs only when a row is first inflated.
     */
    class ViewHolder{
        ImageView iconImage;
        ImageView trendImage;
        ImageView alarmImage;
        TextView dateText;
        ImageView lossImage;
    }
}
