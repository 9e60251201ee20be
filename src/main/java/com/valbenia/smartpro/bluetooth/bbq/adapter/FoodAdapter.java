/*
 * Shows a reorderable list of food presets, each paired with a Long id, plus one extra trailing
 * row for adding a custom preset. The constructor hands the list to the DragItemAdapter base
 * through setItemList, and getItemCount reports one row more than the list holds. onBindViewHolder
 * tells the trailing row apart by its position equalling the list size. Each row's click goes to a
 * FoodCallback: the trailing row calls addCustomClick, and every other row calls foodClick with
 * its current adapter position. getUniqueItemId gives the drag library a stable id taken from each
 * pair's first element.
 */
package com.valbenia.smartpro.bluetooth.bbq.adapter;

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
import com.valbenia.smartpro.wifi.bbq.bean.PresetBean;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;

public class FoodAdapter extends DragItemAdapter<Pair<Long,PresetBean>,FoodAdapter.ViewHolder> {
    /**
     * Same list passed to setItemList; row count and binding read it here, while getUniqueItemId
     * reads the base class's mItemList, so both must describe the same items in the same order.
     */
    private ArrayList<Pair<Long,PresetBean>> list;
    private Context context;
    private LayoutInflater inflater;
    private FoodCallback callback;
    private int[] unCheckImages;
    private int[] checkImages;
    private int mLayoutId;
    private int mGrabHandleId;
    private boolean mDragOnLongPress;

    public FoodAdapter(Context context, ArrayList<Pair<Long,PresetBean>> list,int layoutId,int grabHandleId,boolean dragOnLongPress,
                       FoodCallback callback) {
        this.context = context;
        this.list = list;
        this.callback = callback;
        inflater = LayoutInflater.from(context);
        // Twelve unchecked icons. Icon ids 0 to 10 index this array directly, and index 11 is the
        // fallback for any id above 10.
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

        // Parallel to unCheckImages: the same index gives the same food's checked icon, so both
        // arrays must keep the same order and length.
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
        // Kept for onCreateViewHolder and for ViewHolder, whose super call reads the grab handle
        // id and long-press flag each time a row holder is built.
        mLayoutId = layoutId;
        mGrabHandleId = grabHandleId;
        mDragOnLongPress = dragOnLongPress;
        // Registers the items with DragItemAdapter; getUniqueItemId reads them back through the
        // base's mItemList.
        setItemList(list);
    }
    @NonNull
    @Override
    public FoodAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Every row, the trailing add row included, inflates the same layout; attachToRoot is
        // false because the RecyclerView attaches the view itself.
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(mLayoutId, viewGroup, false);
        return new FoodAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final FoodAdapter.ViewHolder viewHolder, int position) {
        // Lets DragItemAdapter do its own binding before this row's content and listener are set.
        super.onBindViewHolder(viewHolder, position);

        // The extra last item is the "add custom" entry
        if (position == list.size()) {
            viewHolder.nameText.setText(context.getString(R.string.device_bbq_preset_muanal));
            viewHolder.iconImage.setImageResource(R.mipmap.icon_bbq_add_custom);
            viewHolder.foodLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.addCustomClick();
                }
            });
        } else {

            // The checked flag picks the array and the icon id picks the entry. For example, id 4
            // gives index 4 in either array, while id 15 falls back to index 11.
            if (list.get(position).second.isFoodCheck()) {
                if (list.get(position).second.getIconId() > 10) {
                    viewHolder.iconImage.setImageResource(checkImages[11]);
                } else {
                    viewHolder.iconImage.setImageResource(checkImages[list.get(position).second.getIconId()]);
                }
            } else {
                if (list.get(position).second.getIconId() > 10) {
                    viewHolder.iconImage.setImageResource(unCheckImages[11]);
                } else {
                    viewHolder.iconImage.setImageResource(unCheckImages[list.get(position).second.getIconId()]);
                }
            }

            // Preset rows show the preset's own name; only the trailing row uses the fixed string
            // resource.
            viewHolder.nameText.setText(list.get(position).second.getFoodName());

            // getAdapterPosition is read when the click happens rather than capturing position, so
            // after a drag moves the row the callback still gets its current index.
            viewHolder.foodLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.foodClick(viewHolder.getAdapterPosition());
                }
            });

        }

    }

    @Override
    public long getUniqueItemId(int position) {
       // Positions at or past the item list get id 0; this covers the trailing add row at
       // list.size(). Other rows return the pair's Long first, unboxed.
       if(mItemList.size()>position){
           return (long) mItemList.get(position).first;
       }else{
           return 0;
       }
    }

    @Override
    public int getItemCount() {
        // The +1 is the add-custom row, so an empty list still shows exactly one row.
        return list.size()+1;
    }

    /**
     * Inner rather than static because its super call reads the enclosing adapter's mGrabHandleId
     * and mDragOnLongPress.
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

    /**
     * foodClick's index is an adapter position below list.size(), so it can index the list
     * directly. The add row sits at list.size() and calls addCustomClick instead.
     */
    public interface FoodCallback {
        void addCustomClick();

        void foodClick(int index);
    }
}
