/*
 * Feeds probe alerts into an AdapterView as one row per ProbeBean, and recycles rows through a
 * ViewHolder kept in each row's tag. Each row shows the probe number in the probe's colour on one
 * of six numbered backgrounds. It also shows a target, chosen between the high and low limits by
 * comparing the high limit with the current reading, and the reading itself, both rounded to whole
 * degrees in the probe's own unit.
 */
package com.valbenia.smartpro.device.wifi.bbq.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.device.wifi.bbq.bean.ProbeBean;

import java.util.ArrayList;
import java.util.List;

public class BbqAlertAdapter extends BaseAdapter {

    private Context context;
    private List<ProbeBean> list;
    /**
     * Holds the background drawables in probe order, so probe number n uses entry n - 1; numbers
     * must run from 1 to 6 or the lookup below throws IndexOutOfBoundsException.
     */
    private List<Integer> bgList;

    public BbqAlertAdapter(Context context, List<ProbeBean> list) {
        this.context = context;
        this.list = list;
        bgList = new ArrayList<>();
        bgList.add(R.drawable.icon_bbq_alert_bg1);
        bgList.add(R.drawable.icon_bbq_alert_bg2);
        bgList.add(R.drawable.icon_bbq_alert_bg3);
        bgList.add(R.drawable.icon_bbq_alert_bg4);
        bgList.add(R.drawable.icon_bbq_alert_bg5);
        bgList.add(R.drawable.icon_bbq_alert_bg6);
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

        ViewHolder holder = null;

        // A new row is inflated and its views are looked up once, while recycled rows reuse the
        // holder from the tag, so every bound field has to be set again below.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_alert_dialog,null);
            holder.probeText = (TextView)convertView.findViewById(R.id.tv_alert_probe);
            holder.targetText = (TextView)convertView.findViewById(R.id.tv_target_temp);
            holder.targetUnit = (TextView)convertView.findViewById(R.id.tv_target_unit);
            holder.currentText = (TextView)convertView.findViewById(R.id.tv_current_temp);
            holder.currentUnit = (TextView)convertView.findViewById(R.id.tv_current_unit);
            holder.noticeText = (TextView)convertView.findViewById(R.id.tv_alert_target_notice);
            holder.bgLayout = (LinearLayout)convertView.findViewById(R.id.ll_alert_bg);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        ProbeBean bean = list.get(position);
        holder.probeText.setText(""+bean.getNumber());
        // Color.parseColor throws IllegalArgumentException if the probe's colour string is not a
        // recognised colour format.
        holder.probeText.setTextColor(Color.parseColor(bean.getColor()));
        holder.bgLayout.setBackgroundResource(bgList.get(bean.getNumber() -1));

        // Values are stored in tenths of a degree Fahrenheit; convert for Celsius display
        if(bean.getUnit().equals("℃")) {

            // The reading is divided by ten once more than the limits so both sit on one scale: a
            // high of 2000 and a reading of 21000 compare 2000 < 2100, so the high limit is shown;
            // otherwise the low limit is.
            if(bean.getHigh() < bean.getTemp()/10) {
                holder.noticeText.setText(context.getString(R.string.device_bbq_max_temp));
                // Example: a high of 2120 gives 212.0 °F, then minus 32 and divided by 1.8 gives
                // 100.0, and adding 0.5 before the int cast rounds it to 100; for negative results
                // the cast truncates toward zero.
                holder.targetText.setText(""+(int)(((bean.getHigh()/10d -32) / 1.8d) + 0.5));
            } else {
                holder.noticeText.setText(context.getString(R.string.device_bbq_mini_temp));
                holder.targetText.setText(""+(int)(((bean.getLow()/10d -32) / 1.8d) + 0.5));
            }
            holder.targetUnit.setText("℃");

            // The reading goes through both divisions by ten before the same conversion and
            // rounding, so 21200 is shown as 100.
            holder.currentText.setText(""+(int)((((bean.getTemp()/10)/10d -32) / 1.8d) + 0.5));
            holder.currentUnit.setText("℃");

        } else if(bean.getUnit().equals("℉")){

            if(bean.getHigh() < bean.getTemp()/10) {
                holder.noticeText.setText(context.getString(R.string.device_bbq_max_temp));
                holder.targetText.setText(""+(int)((bean.getHigh()/10d) + 0.5));
            } else {
                holder.noticeText.setText(context.getString(R.string.device_bbq_mini_temp));
                holder.targetText.setText(""+(int)((bean.getLow()/10d) + 0.5));
            }
            holder.targetUnit.setText("℉");

            // Example: a reading of 21250 becomes 2125, then 212.5, and adding 0.5 before the cast
            // rounds it to 213.
            holder.currentText.setText(""+(int)((bean.getTemp()/10)/10d + 0.5));
            holder.currentUnit.setText("℉");

        }

        return convertView;
    }

    class ViewHolder {
        TextView probeText;
        TextView targetText;
        TextView targetUnit;
        TextView currentText;
        TextView currentUnit;
        TextView noticeText;
        LinearLayout bgLayout;
    }
}
