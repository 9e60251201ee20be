/*
 * Fills each row of an alert list with one probe's number, colour, background and temperatures.
 * Each row reads the probe's colour from preferences under "color" + device address + probe
 * number, falling back to a fixed colour chosen by probe number. The background drawable is picked
 * by probe number in the same way. Readings become whole degrees in the probe's own unit. When
 * setHaveTarget(true) is in force, a row names whichever limit the current reading has reached and
 * shows that limit's value.
 */
package com.valbenia.smartpro.device.ble.bbq.adapter;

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
import com.valbenia.smartpro.device.ble.bbq.bean.BbqProbeBean;

import java.util.ArrayList;
import java.util.List;

public class AlertAdapter extends BaseAdapter {

    private Context context;
    private List<BbqProbeBean> list;
    /**
     * Set through setHaveTarget and read by every row at its next getView; false until it is set.
     */
    private boolean isHaveTarget;
    private String address;
    /**
     * bgList and colorList are parallel, with six entries each, indexed by probe number minus one,
     * so getView handles probe numbers 1 to 6.
     */
    private List<Integer> bgList;
    private List<String> colorList;

    public AlertAdapter(Context context, List<BbqProbeBean> list,String address) {
        this.context = context;
        this.list = list;
        this.address=address;
        bgList=new ArrayList<>();
        colorList=new ArrayList<>();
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
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            // Inflated with no parent, so layout params on the row's root element are not applied.
            view = LayoutInflater.from(context).inflate(R.layout.item_alert_dialog, null);
            holder.probeText = (TextView) view.findViewById(R.id.tv_alert_probe);
            holder.targetText = (TextView) view.findViewById(R.id.tv_target_temp);
            holder.targetUnit = (TextView) view.findViewById(R.id.tv_target_unit);
            holder.currentText = (TextView) view.findViewById(R.id.tv_current_temp);
            holder.currentUnit = (TextView) view.findViewById(R.id.tv_current_unit);
            holder.noticeText = (TextView) view.findViewById(R.id.tv_alert_target_notice);
            holder.bgLayout = (LinearLayout) view.findViewById(R.id.ll_alert_bg);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        BbqProbeBean probeBean = list.get(i);

        SharedPreferences spf = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // A colour stored for this device and probe wins; otherwise probe 3 falls back to
        // colorList entry 2, "#befd63". Color.parseColor throws on a stored string it cannot
        // parse.
        String color = spf.getString("color"+address+probeBean.getProbeNum(), colorList.get(probeBean.getProbeNum() - 1));
        holder.probeText.setText(probeBean.getProbeNum() + "");
        holder.probeText.setTextColor(Color.parseColor(color));
        holder.bgLayout.setBackgroundResource(bgList.get(probeBean.getProbeNum() - 1));
        // temperatures are in tenths of a degree Fahrenheit, shown rounded
        if (probeBean.getUnit().equals("℃")){
            // With a target set but neither limit reached, the row shows the plain target notice
            // and no target value.
            if (isHaveTarget) {
                // The high limit is checked first, so a reading that meets both limits shows the
                // maximum notice. Example: high 2120 and current 2150 show the max notice with
                // target (212.0 - 32) / 1.8 + 0.5 = 100.5, cast to 100.
                if (probeBean.getHighTemp() <= probeBean.getCurrentTemp()) {
                    holder.noticeText.setText(context.getString(R.string.device_bbq_max_temp));
                    holder.targetText.setText((int) (((probeBean.getHighTemp() / 10.00 - 32) / 1.8) + 0.5) + "");
                } else if (probeBean.getLowTemp() >= probeBean.getCurrentTemp()) {
                    holder.noticeText.setText(context.getString(R.string.device_bbq_mini_temp));
                    holder.targetText.setText((int) (((probeBean.getLowTemp() / 10.00 - 32) / 1.8) + 0.5) + "");
                } else {
                    holder.noticeText.setText(context.getString(R.string.device_bbq_target_temp));
                    holder.targetText.setText("*");
                }
            } else {
                holder.noticeText.setText(context.getString(R.string.device_bbq_target_temp));
                holder.targetText.setText("*");
            }
            holder.targetUnit.setText("℃");
            // Math.floor before the cast rounds to the nearest degree for negative values too.
            // Example: current 1000 gives (100.0 - 32) / 1.8 + 0.5 = 38.28, shown as 38.
            holder.currentText.setText((int) Math.floor(((probeBean.getCurrentTemp() / 10.00 - 32) / 1.8) + 0.5) + "");
            holder.currentUnit.setText("℃");
        }else if (probeBean.getUnit().equals("℉")){
            if (isHaveTarget) {
                if (probeBean.getHighTemp() <= probeBean.getCurrentTemp()) {
                    holder.noticeText.setText(context.getString(R.string.device_bbq_max_temp));
                    holder.targetText.setText((int) ((probeBean.getHighTemp() / 10.00) + 0.5) + "");
                } else if (probeBean.getLowTemp() >= probeBean.getCurrentTemp()) {
                    holder.noticeText.setText(context.getString(R.string.device_bbq_mini_temp));
                    holder.targetText.setText((int) ((probeBean.getLowTemp() / 10.00) + 0.5) + "");
                } else {
                    holder.noticeText.setText(context.getString(R.string.device_bbq_target_temp));
                    holder.targetText.setText("*");
                }
            } else {
                holder.noticeText.setText(context.getString(R.string.device_bbq_target_temp));
                holder.targetText.setText("*");
            }
            holder.targetUnit.setText("℉");
            holder.currentText.setText((int) (probeBean.getCurrentTemp() / 10.00 + 0.5)+ "");
            holder.currentUnit.setText("℉");
        }

        return view;
    }

    /**
     * Stored on the row with setTag, so recycled rows reuse these views without calling
     * findViewById again.
     */
    class ViewHolder {
        TextView probeText;
        TextView targetText;
        TextView targetUnit;
        TextView currentText;
        TextView currentUnit;
        TextView noticeText;
        LinearLayout bgLayout;
    }

    /**
     * Does not refresh the list itself; rows already drawn keep their old notice until getView
     * runs for them again.
     */
    public void setHaveTarget(boolean isHaveTarget){
        this.isHaveTarget=isHaveTarget;
    }

}
