/*
 * Feeds a drag-and-drop reorder list of devices, built on the draglistview library's
 * DragItemAdapter, with each item a pair of a numeric id and a DeviceBean. Rows show the device
 * name and icon, and dragging starts from the view with id devices_sort_drag, on long press or on
 * touch depending on the constructor flag. getUniqueItemId returns the pair's id, which the
 * library uses to follow an item while it moves, so ids must differ between items.
 */
package com.valbenia.smartpro.home.wifi.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.valbenia.smartpro.R;
import com.tuya.smart.sdk.bean.DeviceBean;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;

public class DeviceSequenceAdapter extends DragItemAdapter<Pair<Long, DeviceBean>, DeviceSequenceAdapter.ViewHolder> {


    private int mGrabHandleId;
    private boolean mDragOnLongPress;
    private Context mContext;


    public DeviceSequenceAdapter(Context context, ArrayList<Pair<Long,DeviceBean>> list, boolean dragOnLongPress) {
        mContext=context;
        // Each ViewHolder reads these two fields when it is constructed, so the same handle and
        // drag mode apply to every row.
        mGrabHandleId = R.id.devices_sort_drag;
        mDragOnLongPress = dragOnLongPress;
        setItemList(list);

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_tab_devices_sort, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceSequenceAdapter.ViewHolder holder, int position) {
        // The base class binds its own per-row state first; then name and icon are filled from the
        // pair's DeviceBean.
        super.onBindViewHolder(holder, position);
        DeviceBean dev=mItemList.get(position).second;
        holder.devName.setText(dev.getName());
        Glide.with(mContext).load(dev.getIconUrl()).into(holder.devIcon);
    }

    @Override
    public long getUniqueItemId(int position) {
        return mItemList.get(position).first;
    }


    class ViewHolder extends DragItemAdapter.ViewHolder {
        TextView devName;
        ImageView devIcon;

        public ViewHolder(final View itemView) {
            super(itemView, mGrabHandleId, mDragOnLongPress);
            devName=itemView.findViewById(R.id.devices_sort_name);
            devIcon=itemView.findViewById(R.id.devices_sort_icon);
        }

    }
}
