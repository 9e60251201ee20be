/*
 * Adapts a list of BleDeviceBean to device rows, reusing each inflated row through a ViewHolder
 * stored as the view's tag. A row shows an icon chosen by device type and probe count, the name,
 * and, when a probe position is selected, that probe's temperature in the device's unit, its
 * number and an alarm badge. BbqDeviceBean and SmokerDeviceBean each decide the alarm and find the
 * temperature in their own way. Status text and an offline cover follow whether the status is
 * exactly "Connected".
 */
package com.valbenia.smartpro.home.ble.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.device.ble.bbq.bean.BbqDeviceBean;
import com.valbenia.smartpro.device.ble.smoker.bean.SmokerDeviceBean;
import com.valbenia.smartpro.home.ble.bean.BleDeviceBean;

import java.util.List;

public class DeviceAdapter extends BaseAdapter
{
    private Context context;
    /**
     * The caller's list, read directly on every call; positions index into it.
     */
    private List<BleDeviceBean> list;

    public DeviceAdapter(Context context, List<BleDeviceBean> list)
    {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount()
    {
        return list.size();
    }

    @Override
    public Object getItem(int position)
    {
        return list.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        // A null convertView means there is no recycled row, so one is inflated and its child
        // views are looked up once; otherwise the cached holder is reused.
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_device_list, null);
            holder.iconImage = (ImageView) convertView.findViewById(R.id.device_icon);
            holder.nameText = (TextView) convertView.findViewById(R.id.device_name);
            holder.statusText = (TextView) convertView.findViewById(R.id.device_status);
            holder.tempText = (TextView) convertView.findViewById(R.id.homepage_device_temp);
            holder.unitText = (TextView) convertView.findViewById(R.id.homepage_device_temp_unit);
            holder.numberText= (TextView) convertView.findViewById(R.id.tv_probe_number);
            holder.alarmLayout = (RelativeLayout) convertView.findViewById(R.id.rl_probe_alarm);
            holder.coverLayout= (RelativeLayout) convertView.findViewById(R.id.ll_device_offline_cover);
            convertView.setTag(holder);
        } else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        BleDeviceBean bean = list.get(position);
        // BBQ devices use a probe-count icon for sums 1, 2, 4 and 6; Smoker devices have a single
        // icon.
        if (bean.getDevType().equals("BBQ")) {
            if (bean.getProbeSum() == 1) {
                holder.iconImage.setImageResource(R.mipmap.device_ibt_1x);
            } else if (bean.getProbeSum() == 2) {
                holder.iconImage.setImageResource(R.mipmap.device_ibt_2x);
            } else if (bean.getProbeSum() == 4) {
                holder.iconImage.setImageResource(R.mipmap.device_ibt_4x);
            } else if (bean.getProbeSum() == 6) {
                holder.iconImage.setImageResource(R.mipmap.device_ibt_6x);
            }
        } else if(bean.getDevType().equals("Smoker")) {
            holder.iconImage.setImageResource(R.mipmap.icon_smoker);
        }
        holder.nameText.setText(bean.getDevName());
        // Probe position 0 means no probe is selected, so temperature, unit, number and alarm
        // badge are hidden.
        if (bean.getProbePos() == 0) {
            holder.tempText.setVisibility(View.INVISIBLE);
            holder.unitText.setVisibility(View.INVISIBLE);
            holder.numberText.setVisibility(View.INVISIBLE);
            holder.alarmLayout.setVisibility(View.INVISIBLE);
        } else {
            holder.tempText.setVisibility(View.VISIBLE);
            holder.unitText.setVisibility(View.VISIBLE);
            holder.numberText.setVisibility(View.VISIBLE);

            if (bean instanceof BbqDeviceBean) {
                boolean isAlarm = false;
                BbqDeviceBean bbqDeviceBean = (BbqDeviceBean) bean;
                // The badge shows if any probe of the BBQ device is in alert state.
                for (int i = 0; i < bbqDeviceBean.getProbeBeans().size(); i++) {
                    if (bbqDeviceBean.getProbeBeans().get(i).isAlertState()) {
                        isAlarm = true;
                        break;
                    }
                }
                if (isAlarm) {
                    holder.alarmLayout.setVisibility(View.VISIBLE);
                } else {
                    holder.alarmLayout.setVisibility(View.INVISIBLE);
                }
                // Temperatures arrive in tenths of °F. Only the exact unit strings ℉ and ℃ update
                // the unit and temperature text.
                if ("℉".equals(bean.getUnit())) {
                    holder.unitText.setText("℉");
                    for (int j = 0; j < bbqDeviceBean.getProbeBeans().size(); j++) {
                        // Rounds tenths of °F to whole degrees: 1653 gives 165.3 + 0.5 = 165.8,
                        // cast to 165, while 1656 gives 166.
                        if (bbqDeviceBean.getProbeBeans().get(j).getProbeNum() == bean.getProbePos())
                            holder.tempText.setText((int)(bbqDeviceBean.getProbeBeans().get(j).getCurrentTemp()/10.0+0.5) + "");
                    }
                } else if ("℃".equals(bean.getUnit())) {
                    holder.unitText.setText("℃");
                    // Converts tenths of °F to °C: 1653 gives (165.3 - 32) / 1.8 = 74.06, plus
                    // 0.5, floored to 74; 300 gives -1. If no probe matches the position, the text
                    // is not set.
                    for (int j = 0; j < bbqDeviceBean.getProbeBeans().size(); j++) {
                        if (bbqDeviceBean.getProbeBeans().get(j).getProbeNum() == bean.getProbePos())
                            holder.tempText.setText((int)Math.floor((bbqDeviceBean.getProbeBeans().get(j).getCurrentTemp()/10.0-32)/1.8+0.5) + "");
                    }
                }
            } else if(bean instanceof SmokerDeviceBean) {
                SmokerDeviceBean smokerDeviceBean = (SmokerDeviceBean) bean;
                // Smoker alarm codes 0 and 1 hide the badge. Any other code shows it unless it
                // equals the value stored under "alarm_value" plus the device address, which
                // defaults to 1. Example: code 3 with a stored 3 hides it, and with nothing stored
                // shows it.
                if (smokerDeviceBean.getAlarm() != 0) {
                    // Preferences file named after the package, opened private to the app.
                    SharedPreferences sp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                    int alarm_value = sp.getInt("alarm_value" + bean.getAddress(), 1);
                    if (smokerDeviceBean.getAlarm() == 1) {
                        holder.alarmLayout.setVisibility(View.INVISIBLE);
                    } else {
                        if (smokerDeviceBean.getAlarm() != alarm_value ){
                            holder.alarmLayout.setVisibility(View.VISIBLE);
                        } else {
                            holder.alarmLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                } else {
                    holder.alarmLayout.setVisibility(View.INVISIBLE);
                }

                if ("℉".equals(bean.getUnit())) {
                    holder.unitText.setText("℉");
                    for (int j = 0; j < smokerDeviceBean.getProbeBeans().size(); j++) {
                        if (smokerDeviceBean.getProbeBeans().get(j).getProbeNum() == bean.getProbePos())
                            holder.tempText.setText((int)(smokerDeviceBean.getProbeBeans().get(j).getCurrentTemp()/10.0+0.5) + "");
                    }
                } else if ("℃".equals(bean.getUnit())) {
                    holder.unitText.setText("℃");
                    // Same °C conversion as the BBQ branch, applied to the smoker probe whose
                    // number matches the position.
                    for (int j = 0; j < smokerDeviceBean.getProbeBeans().size(); j++) {
                        if (smokerDeviceBean.getProbeBeans().get(j).getProbeNum() == bean.getProbePos())
                            holder.tempText.setText((int)Math.floor((smokerDeviceBean.getProbeBeans().get(j).getCurrentTemp()/10.0-32)/1.8+0.5) + "");
                    }
                }
            }

            // Shows the selected probe position, e.g. 2 for the second probe.
            holder.numberText.setText(bean.getProbePos() + "");
        }
        // Only the exact string Connected counts as connected. Null or any other status gives the
        // disconnected text, grey color and the visible offline cover.
        if ("Connected".equals(bean.getStatus()))
        {
            holder.statusText.setText(context.getString(R.string.device_bbq_connect));
            holder.statusText.setTextColor(Color.parseColor("#3E3A39"));
            holder.coverLayout.setVisibility(View.GONE);
        } else
        {
            holder.statusText.setText(context.getString(R.string.device_bbq_disconnect));
            holder.statusText.setTextColor(Color.parseColor("#CCCCCC"));
            holder.coverLayout.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Per-row cache of child views, stored as the row's tag so findViewById runs only when a row
     * is inflated.
     */
    class ViewHolder
    {
        ImageView iconImage;
        TextView nameText, statusText, tempText, unitText, numberText;
        RelativeLayout alarmLayout;
        RelativeLayout coverLayout;
    }

}
