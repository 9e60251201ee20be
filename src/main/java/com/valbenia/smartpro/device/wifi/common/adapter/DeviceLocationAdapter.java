/*
 * Shows a list of location entries, each row with the entry's name and a toggle set from its
 * checked flag. Rows are recycled through a ViewHolder kept in the view tag. Each bind overwrites
 * both the name and the toggle state, so a reused row does not keep the previous entry's values.
 */
package com.valbenia.smartpro.device.wifi.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.device.wifi.common.bean.DeviceLocationBean;

import java.util.List;

public class DeviceLocationAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, so changes to it appear once the adapter is notified.
     */
    private List<DeviceLocationBean> locationBeans;


    public DeviceLocationAdapter(Context context, List<DeviceLocationBean> locationBeans) {
        this.context =context;
        this.locationBeans = locationBeans;
    }

    @Override
    public int getCount() {
        return locationBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return locationBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a new row is inflated and searched for its children; a reused row gets its holder
        // back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dev_location_list, null);
            holder.nameText = convertView.findViewById(R.id.room_name);
            holder.checkBtn = convertView.findViewById(R.id.room_check);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameText.setText(locationBeans.get(position).getName());
        holder.checkBtn.setChecked(locationBeans.get(position).isCheck());

        return convertView;
    }

    class ViewHolder{
        TextView nameText;
        ToggleButton checkBtn;
    }
}
