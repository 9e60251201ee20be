/*
 * Binds (id, RoomAndHomeDeviceBean) pairs from the caller's list into one layout that holds both a
 * divider and a device row, and shows one or the other by the bean's type. The add and remove
 * buttons only report the holder's current position to the OnItemClickListener; moving a device
 * between sections is left to that listener. Drag support comes from DragItemAdapter, with
 * R.id.room_setting_drag as the grab handle.
 */
package com.valbenia.smartpro.personal.home_management.adapter;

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
import com.valbenia.smartpro.personal.home_management.bean.RoomAndHomeDeviceBean;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.List;

/**
 * One drag list for a room: its devices (type 1, with a remove button and a grab handle), a
 * divider (type 2), then the home's other devices (type 3, with an add button and the room they
 * are in now).
 */
public class RoomAndHomeDeviceListAdapter extends DragItemAdapter<Pair<Long, RoomAndHomeDeviceBean>, RoomAndHomeDeviceListAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onAddItemClick(View item, int position);

        void onRemoveItemClick(View item, int position);
    }

    private Context mContext;
    /**
     * One layout serves every row type, so it must contain all the views the ViewHolder looks up.
     */
    private int mLayoutId;
    private OnItemClickListener mListener;

    public RoomAndHomeDeviceListAdapter(Context context, int layoutId, List<Pair<Long, RoomAndHomeDeviceBean>> list) {
        mContext = context;
        mLayoutId = layoutId;
        setItemList(list);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every view type inflates the same layout; rows differ only in the visibility set in
        // onBindViewHolder.
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        RoomAndHomeDeviceBean bean = mItemList.get(position).second;
        boolean divider = bean.getType() == 2;
        holder.divider.setVisibility(divider ? View.VISIBLE : View.GONE);
        holder.deviceLayout.setVisibility(divider ? View.GONE : View.VISIBLE);
        // A divider has no device, so returning here keeps getDevice() from being read on it.
        if (divider) {
            return;
        }
        holder.name.setText(bean.getDevice().getName());
        Glide.with(mContext).load(bean.getDevice().getIconUrl()).into(holder.icon);
        // Type 1 rows get the remove button and the drag handle; any other device row (type 3)
        // gets the add button instead.
        boolean inRoom = bean.getType() == 1;
        holder.remove.setVisibility(inRoom ? View.VISIBLE : View.GONE);
        holder.drag.setVisibility(inRoom ? View.VISIBLE : View.GONE);
        holder.add.setVisibility(inRoom ? View.GONE : View.VISIBLE);
        // A null room means the device sits in no other room and is shown as empty text.
        holder.roomName.setText(bean.getRoom() == null ? "" : bean.getRoom().getName());
        holder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // The position is read at click time, not captured at bind time, so it stays
                    // correct after rows are moved or removed; RecyclerView returns NO_POSITION
                    // (-1) while the holder is not laid out.
                    mListener.onAddItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        holder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onRemoveItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public long getUniqueItemId(int position) {
        // The pair's first value is the id the drag list tracks items by, so ids must be unique
        // across all three sections, divider included.
        return mItemList.get(position).first;
    }

    class ViewHolder extends DragItemAdapter.ViewHolder {
        TextView divider;
        View deviceLayout;
        ImageView icon;
        TextView name;
        TextView roomName;
        TextView add;
        TextView remove;
        TextView drag;

        public ViewHolder(final View itemView) {
            // The handle view is the drag grip; false means a drag starts on touching it rather
            // than on a long press.
            super(itemView, R.id.room_setting_drag, false);
            divider = itemView.findViewById(R.id.room_setting_divider);
            deviceLayout = itemView.findViewById(R.id.room_setting_device_layout);
            icon = itemView.findViewById(R.id.room_setting_device_icon);
            name = itemView.findViewById(R.id.room_setting_device_name);
            roomName = itemView.findViewById(R.id.room_setting_device_room);
            add = itemView.findViewById(R.id.room_setting_device_add);
            remove = itemView.findViewById(R.id.room_setting_device_remove);
            drag = itemView.findViewById(R.id.room_setting_drag);
        }
    }
}
