/*
 * Shows food presets in a drag-sortable list from the draglistview library, with one extra entry
 * after the last preset for adding a custom food. Each item is a Pair: first is the stable id the
 * library uses while dragging, and second is the PresetBean shown. A bean's icon id chooses both
 * its icon, checked or unchecked, and its name. Taps go to a FoodCallback: presets call foodClick
 * with the current adapter position, and the extra entry calls addCustomClick.
 */
package com.valbenia.smartpro.device.ble.bbq.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.device.ble.bbq.bean.PresetBean;
import com.valbenia.smartpro.device.ble.bbq.utils.BBQHelper;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;

public class FoodAdapter extends DragItemAdapter<Pair<Long, PresetBean>, FoodAdapter.ViewHolder> {
    /**
     * checkImages and unCheckImages are parallel arrays: indexes 0 to 10 match built-in icon ids,
     * and index 11 is the shared custom icon.
     */
    private int[] checkImages;
    private int[] unCheckImages;
    private LayoutInflater inflater;
    private Context context;
    private FoodCallback callback;
    private ArrayList<Pair<Long, PresetBean>> list;
    private int mLayoutId;
    private int mGrabHandleId;
    private boolean mDragOnLongPress;

    public FoodAdapter(Context context, ArrayList<Pair<Long, PresetBean>> list, int mLayoutId, int mGrabHandleId, boolean mDragOnLongPress, FoodCallback callback) {
        this.context = context;
        this.list = list;
        this.callback = callback;

        inflater = LayoutInflater.from(context);

        unCheckImages = new int[]{R.mipmap.icon_bbq_beef_uncheck, R.mipmap.icon_bbq_veal_uncheck, R.mipmap.icon_bbq_lamb_uncheck,
                R.mipmap.icon_bbq_pork_uncheck, R.mipmap.icon_bbq_chicken_uncheck, R.mipmap.icon_bbq_turkey_uncheck,
                R.mipmap.icon_bbq_fish_uncheck, R.mipmap.icon_bbq_hamberger_uncheck, R.mipmap.icon_bbq_smoke_uncheck,
                R.mipmap.icon_bbq_hot_uncheck, R.mipmap.icon_bbq_cold_uncheck,R.mipmap.icon_bbq_custom_uncheck};


        checkImages = new int[]{R.mipmap.icon_bbq_beef_check, R.mipmap.icon_bbq_veal_check, R.mipmap.icon_bbq_lamb_check,
                R.mipmap.icon_bbq_pork_check, R.mipmap.icon_bbq_chicken_check, R.mipmap.icon_bbq_turkey_check,
                R.mipmap.icon_bbq_fish_check, R.mipmap.icon_bbq_hamberger_check, R.mipmap.icon_bbq_smoke_check,
                R.mipmap.icon_bbq_hot_check, R.mipmap.icon_bbq_cold_check,R.mipmap.icon_bbq_custom_check};

        // The layout id is used in onCreateViewHolder; the grab handle id and long-press flag go
        // to each ViewHolder's drag setup.
        this.mLayoutId = mLayoutId;
        this.mGrabHandleId = mGrabHandleId;
        this.mDragOnLongPress = mDragOnLongPress;
        // Hands the list to DragItemAdapter, whose mItemList is what getUniqueItemId reads.
        setItemList(list);

    }

    @NonNull
    @Override
    public FoodAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mLayoutId, parent, false);
        return new FoodAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FoodAdapter.ViewHolder holder, int position) {
        // Lets DragItemAdapter bind its own per-item state before the row is filled.
        super.onBindViewHolder(holder, position);
        // the extra last item is the "add custom" entry
        if (position == list.size()) {
            holder.nameText.setText(context.getString(R.string.device_bbq_preset_muanal));
            holder.iconImage.setImageResource(R.mipmap.icon_bbq_add_custom);
            holder.foodLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.addCustomClick();
                }
            });
        } else {
            // icon ids above 10 are custom foods and share the custom icon
            if (list.get(position).second.isFoodCheck()) {
                // Example: icon id 4 shows checkImages[4], while icon id 12 shows checkImages[11],
                // the custom icon.
                if (list.get(position).second.getIconId() > 10) {
                    holder.iconImage.setImageResource(checkImages[11]);
                } else {
                    holder.iconImage.setImageResource(checkImages[list.get(position).second.getIconId()]);
                }

            } else {
                if (list.get(position).second.getIconId() > 10) {
                    holder.iconImage.setImageResource(unCheckImages[11]);
                } else {
                    holder.iconImage.setImageResource(unCheckImages[list.get(position).second.getIconId()]);
                }
            }

            // Built-in foods take their label from BBQHelper.names by icon id; custom foods show
            // their stored name.
            if (list.get(position).second.getIconId() > 10){
                holder.nameText.setText(list.get(position).second.getFoodName());
            }else{
                holder.nameText.setText(BBQHelper.names[list.get(position).second.getIconId()]);
            }


            holder.foodLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's current position, which follows a drag.
                    callback.foodClick(holder.getAdapterPosition());
                }
            });
        }

    }

    @Override
    public long getUniqueItemId(int position) {
        // The extra add-custom position has no pair behind it, so it gets id 0.
        if (mItemList.size() > position) {
            return mItemList.get(position).first;
        } else {
            return 0;
        }

    }

    /**
     * An inner class so it can read the adapter's grab handle id and long-press flag and pass them
     * to the library's drag handling.
     */
    class ViewHolder extends DragItemAdapter.ViewHolder {
        RelativeLayout foodLayout;
        ImageView iconImage;
        TextView nameText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView, mGrabHandleId, mDragOnLongPress);
            foodLayout = itemView.findViewById(R.id.ll_bbq_food);
            iconImage = itemView.findViewById(R.id.iv_bbq_food_icon);
            nameText = itemView.findViewById(R.id.tv_bbq_food_name);
        }
    }

    @Override
    public int getItemCount() {
        // One more than the number of presets, for the add-custom entry bound at position
        // list.size().
        return list.size() + 1;
    }

    public interface FoodCallback {
        void foodClick(int position);

        void addCustomClick();
    }
}
