/*
 * Binds one alert row per temperature probe, showing the probe number in its colour, a per-probe
 * background, the current reading, and either a limit or a placeholder. getView looks up the
 * number's colour in shared preferences by device address and probe number, falling back to a
 * built-in palette. It converts stored temperatures into the probe's display unit. Whether a limit
 * is shown depends on the flag set through setHaveTarget, which takes effect on the next getView
 * call.
 */
package com.valbenia.smartpro.bluetooth.bbq.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.bluetooth.bbq.bean.ProbeBean;

import java.util.ArrayList;
import java.util.List;

public class AlertAdapter extends BaseAdapter {

    private Context context;
    private List<ProbeBean> list;
    /**
     * Parallel six-entry tables indexed by probe number minus one, so probe 1 uses entry 0 and
     * probe 6 entry 5; a probe number outside 1..6 makes get() throw IndexOutOfBoundsException.
     */
    private List<Integer> bgList;
    private List<String> colorList;
    /**
     * Device address, used as part of the preference key that holds a custom colour per probe.
     */
    private String address;
    /**
     * When false, rows show a placeholder instead of a limit; it stays false until setHaveTarget
     * is called.
     */
    private boolean isHaveTarget;

    public AlertAdapter(Context context, List<ProbeBean> list, String address) {
        this.context = context;
        this.list = list;
        this.address = address;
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
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_alert_dialog, null);
            holder.probeText = convertView.findViewById(R.id.tv_alert_probe);
            holder.targetText = convertView.findViewById(R.id.tv_target_temp);
            holder.targetUnit = convertView.findViewById(R.id.tv_target_unit);
            holder.currentText = convertView.findViewById(R.id.tv_current_temp);
            holder.currentUnit = convertView.findViewById(R.id.tv_current_unit);
            holder.noticeText = convertView.findViewById(R.id.tv_alert_target_notice);
            holder.bgLayout = convertView.findViewById(R.id.ll_alert_bg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ProbeBean probeBean = list.get(position);
        SharedPreferences sp = context.getSharedPreferences("com.valbenia.smartpro", Context.MODE_PRIVATE);
        // Key is "color" + address + probe number, so address AA with probe 2 gives "colorAA2";
        // with no saved value the palette default is used. A saved string Color.parseColor cannot
        // read makes it throw IllegalArgumentException.
        String color = sp.getString("color" + address + probeBean.getProbeNum(), colorList.get(probeBean.getProbeNum() - 1));
        holder.probeText.setText(probeBean.getProbeNum() + "");
        holder.probeText.setTextColor(Color.parseColor(color));
        holder.bgLayout.setBackgroundResource(bgList.get(probeBean.getProbeNum() - 1));
        // temperatures are stored in tenths of a degree Fahrenheit
        if (probeBean.getUnit().equals("℃")) {
            // The limit shown follows the reading: above the high limit the maximum is shown,
            // otherwise (including readings inside the range) the minimum.
            if (isHaveTarget) {
                if (probeBean.getHighTemp() < probeBean.getCurrentTemp()) {
                    holder.noticeText.setText(context.getString(R.string.device_bbq_max_temp));
                    // Tenths of °F to rounded °C: 2120 gives 212.0 °F, then (212 − 32) / 1.8 =
                    // 100.0, and adding 0.5 before truncating gives 100.
                    holder.targetText.setText((((int) ((probeBean.getHighTemp() / 10.0 - 32) / 1.8 + 0.5)) + ""));
                } else {
                    holder.noticeText.setText(context.getString(R.string.device_bbq_mini_temp));
                    holder.targetText.setText((((int) ((probeBean.getLowTemp() / 10.0 - 32) / 1.8 + 0.5)) + ""));
                }
            } else {
                holder.noticeText.setText(context.getString(R.string.device_bbq_target_temp));
                holder.targetText.setText("*");
            }
            holder.targetUnit.setText("℃");
            holder.currentText.setText(((int) ((probeBean.getCurrentTemp() / 10.0 - 32) / 1.8 + 0.5)) + "");
            holder.currentUnit.setText("℃");
        } else if (probeBean.getUnit().equals("℉")) {
            if (isHaveTarget) {
                if (probeBean.getHighTemp() < probeBean.getCurrentTemp()) {
                    holder.noticeText.setText(context.getString(R.string.device_bbq_max_temp));
                    // Fahrenheit only divides by ten and rounds: 2125 becomes 212.5, and adding
                    // 0.5 before truncating gives 213.
                    holder.targetText.setText(((int) (probeBean.getHighTemp() / 10.0 + 0.5)) + "");
                } else {
                    holder.noticeText.setText(context.getString(R.string.device_bbq_mini_temp));
                    holder.targetText.setText(((int) (probeBean.getLowTemp() / 10.0 + 0.5)) + "");
                }
            } else {
                holder.noticeText.setText(context.getString(R.string.device_bbq_target_temp));
                holder.targetText.setText("*");
            }
            holder.targetUnit.setText("℉");
            holder.currentText.setText(((int) (probeBean.getCurrentTemp() / 10.0 + 0.5)) + "");
            holder.currentUnit.setText("℉");
        }
        return convertView;
    }

    /**
     * Does not redraw the list itself; the new mode appears once rows are bound again.
     */
    public void setHaveTarget(boolean haveTarget) {
        isHaveTarget = haveTarget;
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
