/*
 * Feeds the device-type grid and starts the setup flow when a device is tapped. The adapter reads
 * the list that BleDeviceTypeActivity owns and changes in place, so every count and row reflects
 * that activity's current tab. Each row shows the device name and an icon chosen from the type and
 * probe count. A tap opens the Smoker or BBQ setup screen with the probe count as an extra, then
 * closes the hosting activity.
 */
package com.valbenia.smartpro.config.ble.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.config.ble.bbq.BleBBQConfigNoticeActivity;
import com.valbenia.smartpro.config.ble.common.activity.BleDeviceTypeActivity;
import com.valbenia.smartpro.config.ble.smoker.SmokerAddConfirmActivity;
import com.valbenia.smartpro.home.ble.bean.BleDeviceBean;

import java.util.List;

public class BleDeviceTypeAdapter extends BaseAdapter {

    private Context context;
    private List<BleDeviceBean> list;

    /**
     * The list is kept by reference, so the caller's later changes show up after
     * notifyDataSetChanged. The context must be a BleDeviceTypeActivity, because the row click
     * casts it to one.
     */
    public BleDeviceTypeAdapter(Context context, List<BleDeviceBean> list) {
        this.context = context;
        this.list = list;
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
        // Uses the position as the id, so ids are not stable across tab switches.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Inflates a row only when there is no recycled view; otherwise it reuses the child views
        // cached in the tag, so findViewById runs once per row view.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_device_type, null);
            viewHolder.iconImage = (ImageView) view.findViewById(R.id.device_type_icon);
            viewHolder.nameText = (TextView) view.findViewById(R.id.device_type_name);
            viewHolder.devLayout = (LinearLayout) view.findViewById(R.id.device_type_layout);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        final BleDeviceBean deviceBean = list.get(i);

        viewHolder.nameText.setText(deviceBean.getDevName());
        // BBQ icons depend on the probe count: for example, a bean with probe count 4 gets
        // device_ibt_4x. Smoker entries always use one icon, whatever their count.
        if (deviceBean.getDevType().equals("BBQ")) {
            if (deviceBean.getProbeSum() == 1) {
                viewHolder.iconImage.setImageResource(R.mipmap.device_ibt_1x);
            } else if (deviceBean.getProbeSum() == 2) {
                viewHolder.iconImage.setImageResource(R.mipmap.device_ibt_2x);
            } else if (deviceBean.getProbeSum() == 4) {
                viewHolder.iconImage.setImageResource(R.mipmap.device_ibt_4x);
            } else if (deviceBean.getProbeSum() == 6) {
                viewHolder.iconImage.setImageResource(R.mipmap.device_ibt_6x);
            }
        } else if (deviceBean.getDevType().equals("Smoker")) {
            viewHolder.iconImage.setImageResource(R.mipmap.icon_smoker);
        }
        // The listener is set again on every bind, so a recycled row always opens the device it
        // currently shows; deviceBean is final so the anonymous class can capture it.
        viewHolder.devLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = null;
                if (deviceBean.getDevType().equals("Smoker")) {
                    intent = new Intent(context, SmokerAddConfirmActivity.class);
                }else if (deviceBean.getDevType().equals("BBQ")) {
                    intent = new Intent(context, BleBBQConfigNoticeActivity.class);
                }
                // Passes the probe count to the next screen under the key probeSum.
                intent.putExtra("probeSum", deviceBean.getProbeSum());
                context.startActivity(intent);
                ((BleDeviceTypeActivity)context).finish();
            }
        });
        return view;
    }

    class ViewHolder {
        LinearLayout devLayout;
        ImageView iconImage;
        TextView nameText;
    }
}
