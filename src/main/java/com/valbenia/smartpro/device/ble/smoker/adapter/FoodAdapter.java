/*
 * Backs a draggable list of food presets, each a Long id paired with a PresetBean, plus one extra
 * trailing tile for adding a custom preset. The constructor hands the list to the drag library
 * through setItemList. It also stores the layout, grab-handle id and long-press flag that each
 * ViewHolder passes to its base class. Binding picks a checked or unchecked icon and a display
 * name from the preset's icon id. Clicks go to a FoodCallback: addCustomClick for the trailing
 * tile and foodClick for the others.
 */
package com.valbenia.smartpro.device.ble.smoker.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.device.ble.smoker.bean.PresetBean;
import com.valbenia.smartpro.device.wifi.smoker.util.SmokerHelper;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;

public class FoodAdapter extends DragItemAdapter<Pair<Long, PresetBean>, FoodAdapter.ViewHolder> {

    private Context context;
    /**
     * This is the same list given to setItemList; getItemCount and onBindViewHolder read it
     * directly, so its size decides where the trailing add tile sits.
     */
    private ArrayList<Pair<Long, PresetBean>> list;
    private FoodCallback callback;
    private LayoutInflater inflater;
    private int[] unCheckImages;
    private int[] checkImages;

    private int mLayoutId;
    private int mGrabHandleId;
    private boolean mDragOnLongPress;

    public FoodAdapter(Context context, ArrayList<Pair<Long, PresetBean>> list,int layoutId,int grabHandleId,boolean dragOnLongPress, FoodCallback callback){
        this.context = context;
        this.list = list;
        this.callback = callback;

        inflater = LayoutInflater.from(context);

        // Indexed by preset icon id from 0 to 11, and ids above 10 all use index 11. Both arrays
        // must keep the same order so that a preset's checked and unchecked icons match.
        unCheckImages = new int[]{
                R.mipmap.icon_bbq_beef_uncheck,
                R.mipmap.icon_bbq_veal_uncheck,
                R.mipmap.icon_bbq_lamb_uncheck,
                R.mipmap.icon_bbq_pork_uncheck,
                R.mipmap.icon_bbq_chicken_uncheck,
                R.mipmap.icon_bbq_turkey_uncheck,
                R.mipmap.icon_bbq_fish_uncheck,
                R.mipmap.icon_bbq_hamberger_uncheck,
                R.mipmap.icon_bbq_smoke_uncheck,
                R.mipmap.icon_bbq_hot_uncheck,
                R.mipmap.icon_bbq_cold_uncheck,
                R.mipmap.icon_bbq_custom_uncheck
        };
        checkImages = new int[]{
                R.mipmap.icon_bbq_beef_check,
                R.mipmap.icon_bbq_veal_check,
                R.mipmap.icon_bbq_lamb_check,
                R.mipmap.icon_bbq_pork_check,
                R.mipmap.icon_bbq_chicken_check,
                R.mipmap.icon_bbq_turkey_check,
                R.mipmap.icon_bbq_fish_check,
                R.mipmap.icon_bbq_hamberger_check,
                R.mipmap.icon_bbq_smoke_check,
                R.mipmap.icon_bbq_hot_check,
                R.mipmap.icon_bbq_cold_check,
                R.mipmap.icon_bbq_custom_check
        };

        // These are stored before any holder is created, because the ViewHolder constructor reads
        // mGrabHandleId and mDragOnLongPress from the enclosing adapter.
        this.mLayoutId = layoutId;
        this.mGrabHandleId = grabHandleId;
        this.mDragOnLongPress = dragOnLongPress;

        // Hands the list to DragItemAdapter, whose mItemList is what getUniqueItemId reads.
        setItemList(list);
    }

    @NonNull
    @Override
    public FoodAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(mLayoutId, parent, false);
        return new FoodAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FoodAdapter.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // A position equal to list.size() is the extra tile that getItemCount adds; with 4
        // presets, for example, position 4 is the add-custom tile.
        if (position == list.size()){
            holder.nameText.setText(context.getString(R.string.device_bbq_preset_muanal));
            holder.iconImage.setImageResource(R.mipmap.icon_bbq_add_custom);

            holder.foodLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.addCustomClick();
                }
            });
        }else {
            if (list.get(position).second.isFoodCheck()){
                // Icon ids above 10 fall back to index 11; a checked preset with id 3 gets
                // checkImages[3], while one with id 14 gets checkImages[11].
                if (list.get(position).second.getIconId()>10 ){
                    holder.iconImage.setImageResource(checkImages[11]);
                }else {
                    holder.iconImage.setImageResource(checkImages[list.get(position).second.getIconId()]);
                }
            }else {
                if (list.get(position).second.getIconId()>10){
                    holder.iconImage.setImageResource(unCheckImages[11]);
                }else {
                    holder.iconImage.setImageResource(unCheckImages[list.get(position).second.getIconId()]);
                }
            }

            if (list.get(position).second.getIconId()>10){
                // Custom presets store an encoded name. After StringUtils.decode, the text is
                // split on the literal separator "#^#" and only the first part is shown.
                String[] ss = StringUtils.decode(list.get(position).second.getFoodName()).split("#\\^#");
                holder.nameText.setText(ss[0]);
            }else {
                // Built-in presets take their label from SmokerHelper.names at the icon id.
                holder.nameText.setText(SmokerHelper.names[list.get(position).second.getIconId()]);
            }

            holder.foodLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens rather than captured at bind
                    // time, so a tile dragged to a new slot reports where it is now. NO_POSITION
                    // is ignored.
                    int currentPosition = holder.getAdapterPosition();
                    if (currentPosition != RecyclerView.NO_POSITION) {
                        callback.foodClick(currentPosition);
                    }
                }
            });
        }
    }

    @Override
    public long getUniqueItemId(int position) {
        // Real items return the Long from their pair as the stable id the drag library uses. The
        // trailing tile's position is past the end of mItemList, so it gets 0.
        if (mItemList.size()>position){
            return mItemList.get(position).first;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        // One more than the preset count, to make room for the add-custom tile.
        return list.size()+1;
    }

    class ViewHolder extends DragItemAdapter.ViewHolder {

        RelativeLayout foodLayout;
        ImageView iconImage;
        TextView nameText;

        public ViewHolder(@NonNull View itemView) {
            // Passes the adapter's grab-handle id and long-press flag so the drag library knows
            // which child starts a drag and how it is triggered.
            super(itemView, mGrabHandleId, mDragOnLongPress);

            foodLayout = itemView.findViewById(R.id.ll_bbq_food);
            iconImage = itemView.findViewById(R.id.iv_bbq_food_icon);
            nameText = itemView.findViewById(R.id.tv_bbq_food_name);
        }
    }

    /**
     * addCustomClick fires for the trailing tile. foodClick gets the tile's current adapter
     * position.
     */
    public interface FoodCallback{
        void addCustomClick();
        void foodClick(int position);
    }
}
