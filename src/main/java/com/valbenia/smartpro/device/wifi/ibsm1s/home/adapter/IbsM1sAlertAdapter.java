/*
 * Builds the rows of the alert dialog's ListView, one row per device bean, with its channel
 * number, name, a device icon, an alert icon and a text for one alert. Rows are recycled through
 * convertView, and the looked-up views are cached in a ViewHolder stored as the view's tag. The
 * alert a row shows comes from testing the bean's alarm bits in a fixed order. For the sensor-lost
 * bit, the device icon comes from the bean's type instead.
 */
package com.valbenia.smartpro.device.wifi.ibsm1s.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.device.wifi.ibsm1s.bean.IbsM1sDeviceBean;

import java.util.List;

public class IbsM1sAlertAdapter extends BaseAdapter {
    private Context context;
    /**
     * Read directly by every method; it must be non-null, and changes to it only appear once the
     * ListView is notified.
     */
    private List<IbsM1sDeviceBean> list;

    public IbsM1sAlertAdapter(Context context,List<IbsM1sDeviceBean> list){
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
        // The position doubles as the id, so ids do not stay with a device when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A null convertView means there is no row to reuse, so the row is inflated and its views
        // cached in the tag; otherwise the cached holder is read back.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with no parent, so the root's layout_width and layout_height from the XML
            // are not applied as layout params.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ibsm1s_alert_dialog, null);
            viewHolder.numText = convertView.findViewById(R.id.tv_alert_num);
            viewHolder.devImage = convertView.findViewById(R.id.iv_dev_type);
            viewHolder.nameText = convertView.findViewById(R.id.tv_dev_name);
            viewHolder.alertImage = convertView.findViewById(R.id.iv_alert_type);
            viewHolder.contentText = convertView.findViewById(R.id.tv_alert_content);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        // Concatenating with an empty string turns the int into a String; setText with a bare int
        // would look it up as a string resource id.
        viewHolder.numText.setText(""+list.get(position).getChNum());
        viewHolder.nameText.setText(list.get(position).getName());
        // The bits are tested in order, and only the first one set is shown. Example: alarm 5
        // (bits 1 and 4) shows only the high-temperature alert. 1 and 2 are temperature, 4 and 8
        // humidity, 16 and 32 external temperature, 64 and 128 external humidity, 256 sensor lost,
        // 512 door open, 1024 water, 8192 door closed. If none of these bits is set, the row's
        // images and content text are left empty.
        viewHolder.devImage.setImageDrawable(null);
        viewHolder.alertImage.setImageDrawable(null);
        viewHolder.contentText.setText("");
        // The clearing above matters because convertView may still carry the previous row's alert.
        // An alarm with none of the tested bits, such as 2048, would otherwise show stale content.
        int alarm = list.get(position).getAlarm_bit();
        // Example: alarm 768 is 256 plus 512. The chain reaches 256 first, so the row shows sensor
        // lost and the door-open bit is not shown.
        if ((alarm & 1)==1){
            viewHolder.devImage.setImageResource(R.mipmap.icon_ith_setting_temperature);
            viewHolder.alertImage.setImageResource(R.mipmap.icon_ith_high_temp_alert);
            viewHolder.contentText.setText("高温报警");
        } else if ((alarm & 2)==2){
            viewHolder.devImage.setImageResource(R.mipmap.icon_ith_setting_temperature);
            viewHolder.alertImage.setImageResource(R.mipmap.icon_ith_low_temp_alert);
            viewHolder.contentText.setText("低温报警");
        } else if ((alarm & 4)==4){
            viewHolder.devImage.setImageResource(R.mipmap.icon_ith_setting_humidity);
            viewHolder.alertImage.setImageResource(R.mipmap.icon_ith_high_temp_alert);
            viewHolder.contentText.setText("高湿度报警");
        } else if ((alarm & 8)==8){
            viewHolder.devImage.setImageResource(R.mipmap.icon_ith_setting_humidity);
            viewHolder.alertImage.setImageResource(R.mipmap.icon_ith_low_temp_alert);
            viewHolder.contentText.setText("低湿度报警");
        } else if ((alarm & 16)==16){
            viewHolder.devImage.setImageResource(R.mipmap.icon_ith_setting_external_temperature);
            viewHolder.alertImage.setImageResource(R.mipmap.icon_ith_high_temp_alert);
            viewHolder.contentText.setText("高温报警");
        } else if ((alarm & 32)==32){
            viewHolder.devImage.setImageResource(R.mipmap.icon_ith_setting_external_temperature);
            viewHolder.alertImage.setImageResource(R.mipmap.icon_ith_low_temp_alert);
            viewHolder.contentText.setText("低温报警");
        } else if ((alarm & 64)==64){
            viewHolder.devImage.setImageResource(R.mipmap.icon_ith_setting_external_humidity);
            viewHolder.alertImage.setImageResource(R.mipmap.icon_ith_high_temp_alert);
            viewHolder.contentText.setText("高湿度报警");
        } else if ((alarm & 128)==128){
            viewHolder.devImage.setImageResource(R.mipmap.icon_ith_setting_external_humidity);
            viewHolder.alertImage.setImageResource(R.mipmap.icon_ith_low_temp_alert);
            viewHolder.contentText.setText("低湿度报警");
        } else if ((alarm & 256)==256){
            // The device icon uses the same type ranges as AddLinkageAdapter. For a type of 33 to
            // 100, or 0 and below, devImage is left empty.
            if (list.get(position).getType() > 100){
               viewHolder.devImage.setImageResource(R.mipmap.icon_ibs_m1s_socket);
            } else if (list.get(position).getType() > 30){
                if (list.get(position).getType() == 31){
                    viewHolder.devImage.setImageResource(R.mipmap.icon_ibs_m1s_water_relieve);

                } else if (list.get(position).getType() == 32){
                    viewHolder.devImage.setImageResource(R.mipmap.icon_ibs_m1s_gate_open);
                }
            } else if (list.get(position).getType() > 0){
                viewHolder.devImage.setImageResource(R.mipmap.icon_ibs_m1s_temp_hum);
            }
            // Only this branch picks the device icon from the type; the alert icon and text are
            // the same for every type.
            viewHolder.alertImage.setImageResource(R.mipmap.icon_ith_alarm_history_signal_loss);
            viewHolder.contentText.setText("传感器失联报警");
        } else if ((alarm & 512)==512){
            // Door open, water and door closed each use one image for both the device icon and the
            // alert icon.
            viewHolder.devImage.setImageResource(R.mipmap.icon_ibs_m1s_gate_open);
            viewHolder.alertImage.setImageResource(R.mipmap.icon_ibs_m1s_gate_open);
            viewHolder.contentText.setText("门磁开报警");
        } else if ((alarm & 1024)==1024){
            viewHolder.devImage.setImageResource(R.mipmap.icon_ibs_m1s_water_invasion);
            viewHolder.alertImage.setImageResource(R.mipmap.icon_ibs_m1s_water_invasion);
            viewHolder.contentText.setText("水侵报警");
        } else if ((alarm & 8192)==8192){
            viewHolder.devImage.setImageResource(R.mipmap.icon_ibs_m1s_gate_close);
            viewHolder.alertImage.setImageResource(R.mipmap.icon_ibs_m1s_gate_close);
            viewHolder.contentText.setText("门磁关报警");
        }
        return convertView;
    }
    /**
     * Caches the five looked-up views of one row; it is set as the row's tag on inflation and read
     * back on reuse.
     */
    class ViewHolder{
        TextView numText;
        ImageView devImage;
        TextView nameText;
        ImageView alertImage;
        TextView contentText;
    }
}
