/*
 * Shows devices to pick for a scene, each with its icon, its name and the name of its room. The
 * room comes from the SDK's home data cache at bind time, and getItem returns the DeviceBean so a
 * click handler can read the chosen device.
 */
package com.valbenia.smartpro.base.scene.adapter;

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

    class ViewHolder {
        ImageView iconImage;
        TextView nameText;
        TextView locationText;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_scene_device_list, null);
            holder.iconImage = view.findViewById(R.id.device_icon);
            holder.nameText = view.findViewById(R.id.device_name);
            holder.locationText = view.findViewById(R.id.device_location);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        DeviceBean deviceBean = list.get(i);
        // The icon URL is loaded asynchronously into the row's image view.
        Glide.with(context).load(deviceBean.getIconUrl()).into(holder.iconImage);
        holder.nameText.setText(deviceBean.getName());
        // Looked up on every bind; a device with no room hides the location line, and the other
        // branch makes it visible again for recycled rows.
        RoomBean roomBean = TuyaHomeSdk.getDataInstance().getDeviceRoomBean(deviceBean.getDevId());
        if (roomBean != null) {
            holder.locationText.setVisibility(View.VISIBLE);
            holder.locationText.setText(roomBean.getName());
        } else {
            holder.locationText.setVisibility(View.GONE);
        }
        return view;
    }
}
