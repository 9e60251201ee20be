/*
 * Shows food presets as draggable RecyclerView cells through draglistview's DragItemAdapter,
 * followed by one extra trailing cell that adds a custom preset. Items are Pair<Long, PresetBean>,
 * and the Long is each item's stable id for dragging. The constructor hands the list to
 * setItemList, and binding reads both this class's list and the base class's mItemList. Each food
 * cell picks a checked or unchecked icon and a name from the preset's icon id, treating ids above
 * 10 as custom presets. Taps go to the SmokerFoodCallback.
 */
package com.valbenia.smartpro.device.wifi.smoker.adapter;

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
import com.valbenia.smartpro.device.wifi.smoker.bean.PresetBean;
import com.valbenia.smartpro.device.wifi.smoker.util.SmokerHelper;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;

public class SmokerFoodAdapter extends DragItemAdapter<Pair<Long, PresetBean>, SmokerFoodAdapter.ViewHolder> {

    private Context context;
    private ArrayList<Pair<Long, PresetBean>> list;
    /**
     * Both arrays are indexed by icon id. Ids 0 to 10 are built-in foods, and index 11 is the
     * custom icon shared by every id above 10. A negative id would throw.
     */
    private int[] unCheckImages;
    private int[] checkImages;
    private SmokerFoodCallback callback;
    private int mLayoutId;
    private int mGrabHandleId;
    private boolean mDragOnLongPress;

    public SmokerFoodAdapter(Context context, ArrayList<Pair<Long,PresetBean>> list,  int mLayoutId, int mGrabHandleId, boolean mDragOnLongPress,SmokerFoodCallback callback){
        this.context = context;
        this.list = list;
        this.callback = callback;
        unCheckImages = new int[]{R.mipmap.icon_bbq_beef_uncheck,R.mipmap.icon_bbq_veal_uncheck,
                        R.mipmap.icon_bbq_lamb_uncheck,R.mipmap.icon_bbq_pork_uncheck,
                        R.mipmap.icon_bbq_chicken_uncheck,R.mipmap.icon_bbq_turkey_uncheck,
                        R.mipmap.icon_bbq_fish_uncheck,R.mipmap.icon_bbq_hamberger_uncheck,
                        R.mipmap.icon_bbq_smoke_uncheck,R.mipmap.icon_bbq_hot_uncheck,
                        R.mipmap.icon_bbq_cold_uncheck,R.mipmap.icon_bbq_custom_uncheck};
        checkImages = new int[]{R.mipmap.icon_bbq_beef_check,R.mipmap.icon_bbq_veal_check,
                        R.mipmap.icon_bbq_lamb_check,R.mipmap.icon_bbq_pork_check,
                        R.mipmap.icon_bbq_chicken_check,R.mipmap.icon_bbq_turkey_check,
                        R.mipmap.icon_bbq_fish_check,R.mipmap.icon_bbq_hamberger_check,
                        R.mipmap.icon_bbq_smoke_check,R.mipmap.icon_bbq_hot_check,
                        R.mipmap.icon_bbq_cold_check,R.mipmap.icon_bbq_custom_check};
        this.mLayoutId = mLayoutId;
        this.mGrabHandleId = mGrabHandleId;
        this.mDragOnLongPress = mDragOnLongPress;
        // Registers the list with DragItemAdapter, which uses it as mItemList, the source of the
        // ids read in getUniqueItemId.
        setItemList(list);
    }

    @NonNull
    @Override
    public SmokerFoodAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(mLayoutId, parent, false);
        return new SmokerFoodAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SmokerFoodAdapter.ViewHolder holder, final int position) {

        // Lets DragItemAdapter do its own binding for this holder before the cell content is set.
        super.onBindViewHolder(holder, position);
        // Positions run from 0 to list.size(), and the last one is the add-custom cell rather than
        // a list item. With 3 presets, positions 0 to 2 are foods and 3 is the add cell.
        if(position == list.size() ){
            holder.nameText.setText(context.getString(R.string.device_bbq_preset_muanal));
            holder.iconImage.setImageResource(R.mipmap.icon_bbq_add_custom);
            holder.foodLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.addCustomClick();
                }
            });
        }else {
            if(list.get(position).second.isFoodCheck()){
                // Every id above 10 maps to index 11, the custom icon, while ids 0 to 10 index the
                // array directly. For example, id 14 shows checkImages[11].
                if(list.get(position).second.getIconId() > 10){
                    holder.iconImage.setImageResource(checkImages[11]);
                }else {
                    holder.iconImage.setImageResource(checkImages[list.get(position).second.getIconId()]);
                }

            }else {
                if(list.get(position).second.getIconId() > 10){
                    holder.iconImage.setImageResource(unCheckImages[11]);
                }else {
                    holder.iconImage.setImageResource(unCheckImages[list.get(position).second.getIconId()]);
                }

            }
            if(list.get(position).second.getIconId() > 10){
                // Custom names are decoded, then split on the literal "#^#" separator, with the
                // regex escaping the caret. Only the first part is shown, so a decoded "A#^#B"
                // displays "A".
                String nameStr =  StringUtils.decode(list.get(position).second.getFoodName());
                String [] nameArray = nameStr.split("#\\^#");
                holder.nameText.setText(nameArray[0]);
            }else {

                // Built-in foods take their display name from SmokerHelper.names at the icon id,
                // so that array must cover ids 0 to 10.
                holder.nameText.setText(SmokerHelper.names[list.get(position).second.getIconId()]);
            }
            holder.foodLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reading the adapter position at click time, not the bound position, gives
                    // the current index after drags. NO_POSITION means the holder is not laid out
                    // in the list, so the click is dropped.
                    int currentPosition = holder.getAdapterPosition();
                    if (currentPosition != RecyclerView.NO_POSITION) {
                        callback.foodClick(currentPosition);
                    }
                }
            });
        }

        // The size check keeps the trailing cell, whose position lies past the end of mItemList
        // when it matches list, from indexing out of range.
        if (mItemList.size() > position) {
            holder.itemView.setTag(mItemList.get(position));
        }
    }

    @Override
    public long getUniqueItemId(int position) {
        // Each item's Pair Long serves as its stable drag id. Positions beyond mItemList, such as
        // the trailing add cell, get 0.
        return mItemList.size() > position ? mItemList.get(position).first  : 0;
    }

    @Override
    public int getItemCount() {
        // One more than the list size, for the add-custom cell, so an empty list still shows that
        // cell.
        return list.size() + 1;
    }

    class ViewHolder extends DragItemAdapter.ViewHolder{
        RelativeLayout foodLayout ;
        ImageView iconImage;
        TextView nameText;
        public ViewHolder(@NonNull View itemView) {
            // Passes the grab handle id and long-press flag from the constructor to the base
            // holder, which sets up dragging from them.
            super(itemView,mGrabHandleId,mDragOnLongPress);

            foodLayout = (RelativeLayout) itemView.findViewById(R.id.ll_bbq_food);
            iconImage = (ImageView) itemView.findViewById(R.id.iv_bbq_food_icon);
            nameText = (TextView) itemView.findViewById(R.id.tv_bbq_food_name);
        }
    }

    /**
     * addCustomClick fires from the trailing cell, and foodClick from a food cell with its
     * current adapter position.
     */
    public interface SmokerFoodCallback{
        void addCustomClick();
        void foodClick(int position);
    }
}
