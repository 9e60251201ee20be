/*
 * Renders alarm rows from SmokerAlertBean entries in an AdapterView, recycling rows through a
 * ViewHolder kept in each view's tag. The bean's type picks one row section: temperature values, a
 * disconnect block or a timer text; a type matching none of the three leaves whatever visibilities
 * the recycled row already had. All three types label the probe the same way, with an image for
 * probe 1 and the probe number as text for the others. Temperature rows also turn the raw current
 * reading into a whole number in the bean's unit.
 */
package com.valbenia.smartpro.device.wifi.smoker.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.device.wifi.smoker.bean.SmokerAlertBean;
import com.valbenia.smartpro.device.wifi.smoker.util.SmokerHelper;

import java.util.ArrayList;
import java.util.List;

public class SmokerAlertAdapter extends BaseAdapter {

    private Context context;
    private List<SmokerAlertBean> list;
    private List<Integer> bgList;

    public SmokerAlertAdapter(Context context, List<SmokerAlertBean> list){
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
        View view;
        final ViewHolder holder;
        // A null convertView means a new row is inflated and its child views are cached once in a
        // holder on the tag; a recycled row reuses that holder.
        if(null == convertView){
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_smoker_alert_dialog, null);
            holder.probeImage = (ImageView) view.findViewById(R.id.iv_alert_probe);
            holder.probeText = (TextView) view.findViewById(R.id.tv_alert_probe);
            holder.targetText = (TextView) view.findViewById(R.id.tv_target_temp);
            holder.targetUnit = (TextView) view.findViewById(R.id.tv_target_unit);
            holder.currentText = (TextView) view.findViewById(R.id.tv_current_temp);
            holder.currentUnit = (TextView) view.findViewById(R.id.tv_current_unit);
            holder.timeText =(TextView) view.findViewById(R.id.tv_time_up);
            holder.connectLayout = (RelativeLayout) view.findViewById(R.id.rl_alarm_disconnect);
            holder.tempLayout = (LinearLayout) view.findViewById(R.id.ll_temp);
            holder.bgLayout = (LinearLayout)view.findViewById(R.id.ll_alert_bg);
            view.setTag(holder);
        }else {
            view = convertView;
            holder =(ViewHolder) view.getTag();
        }

        SmokerAlertBean bean = list.get(position);
        // Color.parseColor throws IllegalArgumentException unless getColor returns a valid color
        // string such as "#RRGGBB", so every bean needs a well-formed color.
        holder.probeText.setTextColor(Color.parseColor(bean.getColor()));

        // Each branch sets all three section visibilities, because a recycled row may still show
        // the layout of an alarm of another type.
        if(bean.getType() == SmokerHelper.ALARM_TYPE_TEMP){
            holder.timeText.setVisibility(View.GONE);
            holder.connectLayout.setVisibility(View.GONE);
            holder.tempLayout.setVisibility(View.VISIBLE);
            // Probe 1 is shown as an image: the manual fan when work mode is MODE_MANUAL_FAN,
            // otherwise the CHART_IMAGES entry indexed by grill size. Other probes show their
            // number as text.
            if(bean.getProbeNum() == 1){
                holder.probeImage.setVisibility(View.VISIBLE);
                holder.probeText.setVisibility(View.GONE);
                if(bean.getWorkMode() ==SmokerHelper.MODE_MANUAL_FAN ){
                    holder.probeImage.setImageResource(R.mipmap.smoker_chart_manual_fan);
                }else {
                    // grillSize is used directly as an array index, so it must be within the
                    // bounds of CHART_IMAGES or this throws ArrayIndexOutOfBoundsException.
                    holder.probeImage.setImageResource(SmokerHelper.CHART_IMAGES[bean.getGrillSize()]);
                }
            }else {
                holder.probeImage.setVisibility(View.GONE);
                holder.probeText.setVisibility(View.VISIBLE);
                holder.probeText.setText(String.valueOf(bean.getProbeNum()));
            }

            // The target is shown exactly as stored, without the scaling applied to the current
            // reading below.
            holder.targetText.setText(String.valueOf(bean.getTarget()));
            holder.targetUnit.setText(bean.getUnit());
            // The raw reading is scaled down by 100 in two steps: integer division by 10 drops the
            // last digit, then division by 10.0 keeps one decimal. For example 1257 becomes 125,
            // then 12.5.
            int temp = bean.getCurrent()/10;
            double alertTemp = ((double)temp)/10d;
            int result = 0;
            // getUnit must not be null here. For ℃ the value is treated as Fahrenheit, converted
            // by getFToC and then truncated. Any other unit is rounded half up by adding 0.5
            // before the cast, so 12.5 gives 13 and 12.4 gives 12.
            if(bean.getUnit().equals("℃")){
                result = (int)SmokerHelper.getFToC(alertTemp);
            }else{
                result = (int)(alertTemp + 0.5);
            }
            holder.currentText.setText(String.valueOf(result));
            holder.currentUnit.setText(bean.getUnit());

        }else if(bean.getType() == SmokerHelper.ALARM_TYPE_CONNECT){
            holder.timeText.setVisibility(View.GONE);
            holder.connectLayout.setVisibility(View.VISIBLE);
            holder.tempLayout.setVisibility(View.GONE);
            if(bean.getProbeNum() == 1){
                holder.probeImage.setVisibility(View.VISIBLE);
                holder.probeText.setVisibility(View.GONE);
                if(bean.getWorkMode() == SmokerHelper.MODE_MANUAL_FAN){
                    holder.probeImage.setImageResource(R.mipmap.smoker_chart_manual_fan);
                }else {
                    holder.probeImage.setImageResource(SmokerHelper.CHART_IMAGES[bean.getGrillSize()]);
                }
            }else {
                holder.probeImage.setVisibility(View.GONE);
                holder.probeText.setVisibility(View.VISIBLE);
                holder.probeText.setText(String.valueOf(bean.getProbeNum()));
            }
        }else if(bean.getType() == SmokerHelper.ALARM_TYPE_TIMER){
            holder.timeText.setVisibility(View.VISIBLE);
            holder.connectLayout.setVisibility(View.GONE);
            holder.tempLayout.setVisibility(View.GONE);
            if(bean.getProbeNum() == 1){
                holder.probeImage.setVisibility(View.VISIBLE); 
                holder.probeText.setVisibility(View.GONE);
                if(bean.getWorkMode() == SmokerHelper.MODE_MANUAL_FAN){
                    holder.probeImage.setImageResource(R.mipmap.smoker_chart_manual_fan);
                }else {
                    holder.probeImage.setImageResource(SmokerHelper.CHART_IMAGES[bean.getGrillSize()]);
                }
            }else {
                holder.probeImage.setVisibility(View.GONE);
                holder.probeText.setVisibility(View.VISIBLE);
                holder.probeText.setText(String.valueOf(bean.getProbeNum()));
            }
        }


        return view;
    }

    /**
     * Caches the row's child views so that findViewById runs only once for each inflated row.
     */
    class ViewHolder{
        LinearLayout bgLayout;
        ImageView probeImage;
        TextView probeText;
        TextView targetText;
        TextView targetUnit;
        TextView currentText;
        TextView currentUnit;
        TextView timeText;
        RelativeLayout connectLayout;
        LinearLayout tempLayout;
    }
}
