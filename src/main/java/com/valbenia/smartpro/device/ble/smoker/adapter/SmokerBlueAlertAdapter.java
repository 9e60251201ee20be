/*
 * Feeds a list widget with alert rows built from SmokerAlertBean entries, reusing row views
 * through a ViewHolder stored as the view's tag. Each row shows the probe, as an image for probe 1
 * and as its number for the others. It then shows only the section that matches the alert type:
 * temperature readings, the disconnect notice, or the timer text. When a bean carries no colour of
 * its own, the probe text colour comes from a fixed list indexed by probe number.
 */
package com.valbenia.smartpro.device.ble.smoker.adapter;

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
import com.valbenia.smartpro.device.ble.smoker.bean.SmokerAlertBean;
import com.valbenia.smartpro.device.wifi.smoker.util.SmokerHelper;

import java.util.ArrayList;
import java.util.List;

public class SmokerBlueAlertAdapter extends BaseAdapter {

    private Context context;
    private List<SmokerAlertBean> list;
    private List<Integer> bgList;
    /**
     * Six hex colours, one for each probe number from 1 to 6, stored at index probeNum - 1.
     */
    private List<String> colorList;

    public SmokerBlueAlertAdapter(Context context,List<SmokerAlertBean> list){
        this.context = context;
        this.list = list;

        bgList = new ArrayList<>();
        colorList = new ArrayList<>();
        bgList.add(R.drawable.icon_bbq_alert_bg1);
        bgList.add(R.drawable.icon_bbq_alert_bg2);
        bgList.add(R.drawable.icon_bbq_alert_bg3);
        bgList.add(R.drawable.icon_bbq_alert_bg4);
        bgList.add(R.drawable.icon_bbq_alert_bg5);
        bgList.add(R.drawable.icon_bbq_alert_bg6);

        colorList.add("#fe5e33");
        colorList.add("#fed559");
        colorList.add("#befd63");
        colorList.add("#59fed5");
        colorList.add("#59bafe");
        colorList.add("#6b5dfe");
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
        // The row id is simply the position; rows have no stable identity.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so the layout is inflated and its
        // child views are looked up once and cached in the tag. Recycled rows reuse that holder.
        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_smoker_alert_dialog,null);

            viewHolder.probeImage = convertView.findViewById(R.id.iv_alert_probe);
            viewHolder.probeText = convertView.findViewById(R.id.tv_alert_probe);
            viewHolder.targetText = convertView.findViewById(R.id.tv_target_temp);
            viewHolder.targetUnit = convertView.findViewById(R.id.tv_target_unit);
            viewHolder.currentText = convertView.findViewById(R.id.tv_current_temp);
            viewHolder.currentUnit = convertView.findViewById(R.id.tv_current_unit);
            viewHolder.timeText = convertView.findViewById(R.id.tv_time_up);
            viewHolder.connectLayout = convertView.findViewById(R.id.rl_alarm_disconnect);
            viewHolder.tempLayout = convertView.findViewById(R.id.ll_temp);
            viewHolder.bgLayout = convertView.findViewById(R.id.ll_alert_bg);

            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SmokerAlertBean bean = list.get(position);

        // Without a colour on the bean, the probe number picks the entry; probe 3, for example,
        // uses colorList.get(2). A non-null colour string is parsed by Color.parseColor as it is.
        if (bean.getColor() == null){
            viewHolder.probeText.setTextColor(Color.parseColor(colorList.get(bean.getProbeNum()-1)));
        }else {
            viewHolder.probeText.setTextColor(Color.parseColor(bean.getColor()));
        }

        // Each of the three type branches sets the visibility of the time text, the disconnect
        // layout and the temperature layout, because a recycled row may still show the section
        // from the alert it displayed last.
        if (bean.getType() == SmokerHelper.ALARM_TYPE_TEMP){
            viewHolder.timeText.setVisibility(View.GONE);
            viewHolder.connectLayout.setVisibility(View.GONE);
            viewHolder.tempLayout.setVisibility(View.VISIBLE);

            // Probe 1 shows an image: the manual-fan icon in manual fan mode, otherwise the chart
            // image indexed by grill size. Other probes show their number as text.
            if (bean.getProbeNum() == 1){
                viewHolder.probeImage.setVisibility(View.VISIBLE);
                viewHolder.probeText.setVisibility(View.GONE);

                if (bean.getWorkMode() == SmokerHelper.MODE_MANUAL_FAN){
                    viewHolder.probeImage.setImageResource(R.mipmap.smoker_chart_manual_fan);
                }else {
                    viewHolder.probeImage.setImageResource(SmokerHelper.CHART_IMAGES[bean.getGrillSize()]);
                }
            }else {
                viewHolder.probeImage.setVisibility(View.GONE);
                viewHolder.probeText.setVisibility(View.VISIBLE);
                viewHolder.probeText.setText(String.valueOf(bean.getProbeNum()));
            }
            viewHolder.targetText.setText(String.valueOf(bean.getTarget()));
            viewHolder.targetUnit.setText(bean.getUnit());
            // The reading arrives in tenths of a degree, so 1234 becomes 123.4.
            double d = ((double) bean.getCurrent())/10d;
            // For a ℃ unit the value goes through SmokerHelper.getFToC and is then truncated to
            // int. Otherwise 0.5 is added first so the cast rounds: 123.4 shows 123 and 123.6
            // shows 124.
            viewHolder.currentText.setText(String.valueOf((int)(bean.getUnit().equals("℃") ? SmokerHelper.getFToC(d) : d+0.5)));
            viewHolder.currentUnit.setText(bean.getUnit());
        }else if (bean.getType() == SmokerHelper.ALARM_TYPE_CONNECT){
            viewHolder.timeText.setVisibility(View.GONE);
            viewHolder.connectLayout.setVisibility(View.VISIBLE);
            viewHolder.tempLayout.setVisibility(View.GONE);

            if (bean.getProbeNum() == 1){
                viewHolder.probeImage.setVisibility(View.VISIBLE);
                viewHolder.probeText.setVisibility(View.GONE);
                if (bean.getWorkMode() == SmokerHelper.MODE_MANUAL_FAN){
                    viewHolder.probeImage.setImageResource(R.mipmap.smoker_chart_manual_fan);
                }else {
                    viewHolder.probeImage.setImageResource(SmokerHelper.CHART_IMAGES[bean.getGrillSize()]);
                }
            }else {
                viewHolder.probeImage.setVisibility(View.GONE);
                viewHolder.probeText.setVisibility(View.VISIBLE);
                viewHolder.probeText.setText(String.valueOf(bean.getProbeNum()));

            }
        }else if (bean.getType() == SmokerHelper.ALARM_TYPE_TIMER){
            viewHolder.timeText.setVisibility(View.VISIBLE);
            viewHolder.connectLayout.setVisibility(View.GONE);
            viewHolder.tempLayout.setVisibility(View.GONE);

            if (bean.getProbeNum() == 1){
                viewHolder.probeImage.setVisibility(View.VISIBLE);
                viewHolder.probeText.setVisibility(View.GONE);

                // In the timer branch the probe image is set only when the grill size is a valid
                // index into CHART_IMAGES.
                if (bean.getGrillSize() < SmokerHelper.CHART_IMAGES.length){
                    if (bean.getWorkMode() == SmokerHelper.MODE_MANUAL_FAN){
                        viewHolder.probeImage.setImageResource(R.mipmap.smoker_chart_manual_fan);
                    }else {
                        viewHolder.probeImage.setImageResource(SmokerHelper.CHART_IMAGES[bean.getGrillSize()]);
                    }
                }
            }else {
                viewHolder.probeImage.setVisibility(View.GONE);
                viewHolder.probeText.setVisibility(View.VISIBLE);
                viewHolder.probeText.setText(String.valueOf(bean.getProbeNum()));
            }
        }

        return convertView;
    }

    /**
     * Caches the row's child views so getView does not repeat findViewById on recycled rows.
     */
    class ViewHolder{

        ImageView probeImage;
        TextView probeText;
        LinearLayout bgLayout;
        TextView targetText;
        TextView targetUnit;
        TextView currentText;
        TextView currentUnit;
        TextView timeText;
        RelativeLayout connectLayout;
        LinearLayout tempLayout;
    }
}
