/*
 * Shows one row per device with an icon chosen by device type, its name, the current temperature
 * of the selected probe in the device's unit, and its connection status. getView reuses cached
 * child views through a ViewHolder tag and sets every widget's content and visibility from the
 * DeviceBean on each bind. Temperatures are read as tenths of a degree Fahrenheit and converted
 * for display; disconnected devices get grey status text and a visible cover layout.
 */
package com.valbenia.smartpro.base.base.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.base.bean.DeviceBean;

import java.util.List;

public class DeviceAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, so the rows reflect the caller's list at draw time.
     */
    private List<DeviceBean> list;

    public DeviceAdapter(Context context, List<DeviceBean> list) {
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
        // Position doubles as the id, so ids are not stable across reordering.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // Inflates and caches child views only for a new row; recycled rows reuse the tagged
        // holder.
        if (convertView==null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_device_list,null);
            viewHolder.iconImage = convertView.findViewById(R.id.device_icon);
            viewHolder.nameText = convertView.findViewById(R.id.device_name);
            viewHolder.statusText = convertView.findViewById(R.id.device_status);
            viewHolder.tempText = convertView.findViewById(R.id.homepage_device_temp);
            viewHolder.unitText = convertView.findViewById(R.id.homepage_device_temp_unit);
            viewHolder.numberText = convertView.findViewById(R.id.tv_probe_number);
            viewHolder.coverLayout = convertView.findViewById(R.id.ll_device_offline_cover);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        DeviceBean deviceBean = list.get(position);

        // Types 1, 2, 3, 4 and 6 each map to an icon; other types set no image here.
        if (deviceBean.getDevType() == 1){
            viewHolder.iconImage.setImageResource(R.mipmap.device_ibt_1x);
        }else if (deviceBean.getDevType() == 2){
            viewHolder.iconImage.setImageResource(R.mipmap.device_ibt_2x);
        }else if (deviceBean.getDevType() == 3){
            viewHolder.iconImage.setImageResource(R.mipmap.device_smoker);
        }else if (deviceBean.getDevType() == 4){
            viewHolder.iconImage.setImageResource(R.mipmap.device_ibt_4x);
        }else if (deviceBean.getDevType() == 6){
            viewHolder.iconImage.setImageResource(R.mipmap.device_ibt_6x);
        }
        viewHolder.nameText.setText(deviceBean.getDevName());

        // A probe position of 0 means no probe is selected; INVISIBLE keeps the row layout from
        // shifting.
        if (deviceBean.getProbePos() == 0){
            viewHolder.tempText.setVisibility(View.INVISIBLE);
            viewHolder.unitText.setVisibility(View.INVISIBLE);
            viewHolder.numberText.setVisibility(View.INVISIBLE);
        }else {
            viewHolder.tempText.setVisibility(View.VISIBLE);
            viewHolder.unitText.setVisibility(View.VISIBLE);
            viewHolder.numberText.setVisibility(View.VISIBLE);
            if ("℉".equals(deviceBean.getUnit())){
                viewHolder.unitText.setText("℉");
                // Only the probe whose number equals the selected position is shown; if none
                // matches, the temperature text is not updated.
                for (int i = 0; i < deviceBean.getProbeBeans().size(); i++) {
                    if (deviceBean.getProbeBeans().get(i).getProbeNum() == deviceBean.getProbePos()) {
                        // Tenths of °F rounded to a whole degree, e.g. 1855 gives 185.5 + 0.5 =
                        // 186.0, truncated to 186.
                        viewHolder.tempText.setText("" + (int)((double)deviceBean.getProbeBeans().get(i).getCurrentTemp()/10 + 0.5));
                    }
                }
            }else if ("℃".equals(deviceBean.getUnit())){
                viewHolder.unitText.setText("℃");
                for (int i = 0; i < deviceBean.getProbeBeans().size(); i++){
                    if (deviceBean.getProbeBeans().get(i).getProbeNum() == deviceBean.getProbePos()) {
                        // Converts tenths of °F to °C and rounds, e.g. 1855 gives (185.5 - 32) /
                        // 1.8 = 85.28, plus 0.5 = 85.78, floored to 85.
                        viewHolder.tempText.setText("" + (int)Math.floor(((double)deviceBean.getProbeBeans().get(i).getCurrentTemp()/10 - 32)/1.8 + 0.5));
                    }
                }
            }
            // Shows which probe number the temperature belongs to.
            viewHolder.numberText.setText(deviceBean.getProbePos() + "");
        }

        // Only the exact string "Connected" counts as online; any other status, including null,
        // shows the disconnected text, grey color and cover.
        if ("Connected".equals(deviceBean.getStatus())) {
            viewHolder.statusText.setText(context.getString(R.string.device_bbq_connect));
            viewHolder.statusText.setTextColor(Color.parseColor("#3E3A39"));
            viewHolder.coverLayout.setVisibility(View.GONE);
        }else {
            viewHolder.statusText.setText(context.getString(R.string.device_bbq_disconnect));
            viewHolder.statusText.setTextColor(Color.parseColor("#CCCCCC"));
            viewHolder.coverLayout.setVisibility(View.VISIBLE);
        }
        return convertView;
    }


    /**
     * Holds one row's child views, stored as the row's tag.
     */
    class ViewHolder{
        ImageView iconImage;
        TextView nameText;
        TextView statusText;
        TextView tempText;
        TextView unitText;
        TextView numberText;
        RelativeLayout coverLayout;
    }
}
