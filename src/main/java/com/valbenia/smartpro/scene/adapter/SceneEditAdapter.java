/*
 * Binds scenes to a drag-and-drop list in which each item pairs a numeric id with a scene. The
 * caller supplies both the row layout and the id of the grab handle inside it. The pair's first
 * value is the stable id the drag library uses to follow an item while it moves.
 */
package com.valbenia.smartpro.scene.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.scene.bean.SortScene;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;

/**
 * Drag-sortable list of scenes.
 */
public class SceneEditAdapter extends DragItemAdapter<Pair<Long, SortScene>, SceneEditAdapter.ViewHolder> {

    private Context mContext;
    private int mLayoutId;
    private int mGrabHandleId;

    public SceneEditAdapter(Context context, ArrayList<Pair<Long, SortScene>> list, int layoutId, int grabHandleId) {
        mContext = context;
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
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
        // The base call runs first so the library can bind its drag state. The item pair is then
        // stored as the row's tag, so code that holds only the view can reach its scene.
        super.onBindViewHolder(holder, position);
        holder.itemName.setText(mItemList.get(position).second.getName());
        holder.itemView.setTag(mItemList.get(position));
    }

    @Override
    public long getUniqueItemId(int position) {
        return mItemList.get(position).first;
    }

    class ViewHolder extends DragItemAdapter.ViewHolder {

        TextView itemName;

        public ViewHolder(View itemView) {
            // Dragging starts from the view with mGrabHandleId, and the false third argument turns
            // off starting a drag by long press.
            super(itemView, mGrabHandleId, false);
            itemName = itemView.findViewById(R.id.scene_edit_name);
        }
    }
}
