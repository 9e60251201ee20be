/*
 * Lists devices to choose from for a scene. Each row shows the device icon through Glide, its name
 * and, when the home data cache knows the device's room, that room's name. Rows are recycled
 * through a view holder kept in the view's tag. The adapter reads the constructor's list in place
 * and keeps no other data.
 */
package com.valbenia.smartpro.scene.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valbenia.smartpro.R;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.RoomBean;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.List;

public class SceneDeviceAdapter extends BaseAdapter {

    private Context context;
    private List<DeviceBean> list;

    public SceneDeviceAdapter(Context context, List<DeviceBean> list) {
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
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_scene_device_list, null);
            viewHolder.iconImage = convertView.findViewById(R.id.device_icon);
            viewHolder.nameText = convertView.findViewById(R.id.device_name);
            viewHolder.locationText = convertView.findViewById(R.id.device_location);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        DeviceBean bean = list.get(position);
        Glide.with(context).load(bean.getIconUrl()).into(viewHolder.iconImage);
        viewHolder.nameText.setText(bean.getName());
        // The room is looked up by device id on every bind, and a device with no room gives null,
        // which hides the location line. Both branches set visibility because a recycled row may
        // carry the other state.
        RoomBean roomBean = TuyaHomeSdk.getDataInstance().getDeviceRoomBean(bean.getDevId());
        if (roomBean != null) {
            viewHolder.locationText.setVisibility(View.VISIBLE);
            viewHolder.locationText.setText(roomBean.getName());
        } else {
            viewHolder.locationText.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Child views are found once for each inflated row.
     */
    class ViewHolder {
        ImageView iconImage;
        TextView nameText;
        TextView locationText;
    }
}
