/*
 * Fills the device-type grid: each cell shows a model name and an icon chosen by its type code,
 * and tapping the cell opens the setup screen for that type. Type 3 goes to the smoker
 * confirmation screen and every other type to the thermometer setup notice, each receiving the
 * type as the devType extra. After starting that screen the adapter finishes its host, so it must
 * be built with a BleBBQTypeActivity as context or the cast throws ClassCastException.
 */
package com.valbenia.smartpro.bluetooth.bbq.adapter;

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
import com.valbenia.smartpro.base.base.bean.DeviceBean;
import com.valbenia.smartpro.bluetooth.bbq.activity.BleBBQConfigNoticeActivity;
import com.valbenia.smartpro.bluetooth.bbq.activity.BleBBQTypeActivity;
import com.valbenia.smartpro.bluetooth.smoker.activity.SmokerAddConfirmActivity;

import java.util.List;

public class DeviceTypeAdapter extends BaseAdapter {

    private Context context;
    /**
     * Same list object the activity refills in place for each tab; the adapter holds the reference
     * and does not copy it.
     */
    private List<DeviceBean> list;

    public DeviceTypeAdapter(Context context, List<DeviceBean> list) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_device_type, null);
            holder.iconImage = convertView.findViewById(R.id.device_type_icon);
            holder.nameText = convertView.findViewById(R.id.device_type_name);
            holder.devLayout = convertView.findViewById(R.id.device_type_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final DeviceBean deviceBean = list.get(position);

        holder.nameText.setText(deviceBean.getDevName());
        // Only codes 1, 2, 3, 4 and 6 have icons; any other code leaves a recycled cell showing
        // its previous image.
        if (deviceBean.getDevType() == 1) {
            holder.iconImage.setImageResource(R.mipmap.device_ibt_1x);
        } else if (deviceBean.getDevType() == 2) {
            holder.iconImage.setImageResource(R.mipmap.device_ibt_2x);
        } else if (deviceBean.getDevType() == 3) {
            holder.iconImage.setImageResource(R.mipmap.device_smoker);
        } else if (deviceBean.getDevType() == 4) {
            holder.iconImage.setImageResource(R.mipmap.device_ibt_4x);
        } else if (deviceBean.getDevType() == 6) {
            holder.iconImage.setImageResource(R.mipmap.device_ibt_6x);
        }

        // Set on every bind rather than only when the view is created, so a recycled cell opens
        // the screen for its current entry and not the one it first showed.
        holder.devLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                if(deviceBean.getDevType() == 3) {
                    intent = new Intent(context, SmokerAddConfirmActivity.class);
                } else {
                    intent = new Intent(context, BleBBQConfigNoticeActivity.class);
                }
                intent.putExtra("devType", deviceBean.getDevType());
                context.startActivity(intent);
                ((BleBBQTypeActivity)context).finish();
            }
        });

        return convertView;
    }

    class ViewHolder {
        LinearLayout devLayout;
        ImageView iconImage;
        TextView nameText;
    }
}
