/*
 * Lists locations, each row showing a name and a toggle set from the bean's isCheck flag. getView
 * only reads the beans and attaches no listener, so toggling a row is not written back to the list
 * here.
 */
package com.valbenia.smartpro.base.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.base.bean.DeviceLocationBean;

import java.util.List;

public class DeviceLocationAdapter extends BaseAdapter {
    private Context context;
    private List<DeviceLocationBean> locationBeans;

    public DeviceLocationAdapter(Context context, List<DeviceLocationBean> locationBeans) {
        this.context = context;
        this.locationBeans = locationBeans;
    }

    @Override
    public int getCount() {
        // The caller's list is held directly, so rows reflect its current contents.
        return locationBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return locationBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // Inflates and caches the two child views only for a new row; recycled rows reuse the
        // tagged holder.
        if (convertView==null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_dev_location_list,null);
            viewHolder.nameText = convertView.findViewById(R.id.room_name);
            viewHolder.checkBtn = convertView.findViewById(R.id.room_check);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.nameText.setText(locationBeans.get(position).getName());
        // The checked state is set on every bind so a recycled row cannot keep another location's
        // state.
        viewHolder.checkBtn.setChecked(locationBeans.get(position).isCheck());
        return convertView;
    }


    class ViewHolder{
        TextView nameText;
        ToggleButton checkBtn;
    }
}
