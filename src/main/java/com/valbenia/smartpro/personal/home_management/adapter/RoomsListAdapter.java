/*
 * Shows room names from (roomId, name) pairs and wires each row's delete button to Tuya's
 * removeRoom for this home. The row leaves the list only in the success callback; on error the
 * SDK's message is toasted and the row stays. The grab handle id and long-press flag given at
 * construction are passed to every holder.
 */
package com.valbenia.smartpro.personal.home_management.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.sdk.api.IResultCallback;
import com.valbenia.smartpro.R;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;

/**
 * The rooms of one home in edit mode: (roomId, name) pairs that can be dragged into a new order
 * or deleted (in the cloud, then here). It holds the caller's own list, so a deleted row is gone from the
 * caller's list too.
 */
public class RoomsListAdapter extends DragItemAdapter<Pair<Long, String>, RoomsListAdapter.ViewHolder> {

    private Context mContext;
    private long mHomeId;
    private int mLayoutId;
    private int mGrabHandleId;
    private boolean mDragOnLongPress;

    public RoomsListAdapter(Context context, long homeId, ArrayList<Pair<Long, String>> list, int layoutId,
                            int grabHandleId, boolean dragOnLongPress) {
        mContext = context;
        mHomeId = homeId;
        mLayoutId = layoutId;
        // Set before any holder exists, because the ViewHolder constructor reads it.
        mGrabHandleId = grabHandleId;
        mDragOnLongPress = dragOnLongPress;
        setItemList(list);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.roomName.setText(mItemList.get(position).second);
        // Captured as an id, not a position, because the click and the cloud's answer can come
        // after drags or other deletions have moved the row.
        final long roomId = mItemList.get(position).first;
        holder.roomDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TuyaHomeSdk.newHomeInstance(mHomeId).removeRoom(roomId, new IResultCallback() {
                    @Override
                    public void onSuccess() {
                        // The row is looked up again by id when success arrives, since its
                        // position may have changed while the request ran.
                        removeItem(getPositionForItemId(roomId));
                    }

                    @Override
                    public void onError(String code, String error) {
                        Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    @Override
    public long getUniqueItemId(int position) {
        // Room ids serve both as the drag list's stable ids and as the key for
        // getPositionForItemId, so two pairs must not share a roomId.
        return mItemList.get(position).first;
    }

    class ViewHolder extends DragItemAdapter.ViewHolder {
        TextView roomName;
        TextView roomDelete;

        public ViewHolder(final View itemView) {
            super(itemView, mGrabHandleId, mDragOnLongPress);
            roomName = itemView.findViewById(R.id.rooms_edit_name);
            roomDelete = itemView.findViewById(R.id.rooms_edit_delete);
        }
    }
}
