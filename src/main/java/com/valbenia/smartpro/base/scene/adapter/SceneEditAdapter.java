/*
 * Backs a draggable list used to reorder scenes, where each item pairs a stable id with a
 * SortScene. The drag library tracks moved items through getUniqueItemId, which returns the pair's
 * first value, so those ids must be distinct within the list.
 */
package com.valbenia.smartpro.base.scene.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.scene.bean.SortScene;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;

public class SceneEditAdapter extends DragItemAdapter<Pair<Long, SortScene>, SceneEditAdapter.ViewHolder> {
    private int mLayoutId;
    private int mGrabHandleId;
    private Context mContext;

    public SceneEditAdapter(Context mContext, ArrayList<Pair<Long, SortScene>> list, int mLayoutId, int mGrabHandleId) {
        this.mContext = mContext;
        this.mLayoutId = mLayoutId;
        this.mGrabHandleId = mGrabHandleId;
        setItemList(list);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final SceneEditAdapter.ViewHolder holder, int position) {
        // The superclass binds first so the drag library can set up the holder's drag state before
        // the text is filled in.
        super.onBindViewHolder(holder, position);
        holder.itemName.setText(mItemList.get(position).second.getName());
        // The whole pair is put on the item view's tag so click handlers can reach the scene and
        // its id.
        holder.itemView.setTag(mItemList.get(position));

    }

    class ViewHolder extends DragItemAdapter.ViewHolder {
        TextView itemName;

        public ViewHolder(View view) {
            // The grab handle id given to the adapter tells the library which child view starts a
            // drag; false turns off starting a drag by long press.
            super(view, mGrabHandleId, false);
            itemName = view.findViewById(R.id.scene_edit_name);
        }
    }

    @Override
    public long getUniqueItemId(int position) {
        return mItemList.get(position).first;
    }
}
