/*
 * Backs a draggable list of food presets built on the draglistview DragItemAdapter, where each
 * item pairs a long id with a PresetBean. It shows one row per preset plus a trailing add-custom
 * row, so getItemCount is the list size plus one and the last position is bound apart from the
 * data. Preset rows pick a checked or unchecked icon and a name from the preset's iconId. Ids
 * above 10 count as custom presets, whose name is decoded from the stored food name. Taps go to a
 * BbqFoodCallback as addCustomClick or as foodClick with the position.
 */
package com.valbenia.smartpro.device.wifi.bbq.adapter;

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
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.device.wifi.bbq.bean.PresetBean;
import com.valbenia.smartpro.device.wifi.bbq.util.BBQHelper;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;

public class BbqFoodAdapter extends DragItemAdapter<Pair<Long, PresetBean>, BbqFoodAdapter.ViewHolder> {

    private Context context;
    private ArrayList<Pair<Long, PresetBean>> list;

    private BbqFoodCallback callback;
    private int mLayoutId;
    private int mGrabHandleId;
    private boolean mDragOnLongPress;
    /**
     * Both arrays hold twelve icons in the same order: indices 0 to 10 are the built-in foods, and
     * index 11 is the custom icon used for every iconId above 10.
     */
    private int[] unCheckImages;
    private int[] checkImages;

    public BbqFoodAdapter(Context context, ArrayList<Pair<Long, PresetBean>> list, int mLayoutId, int mGrabHandleId, boolean mDragOnLongPress, BbqFoodCallback callback) {
        this.context = context;
        this.list = list;
        this.callback = callback;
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
        this.mLayoutId = mLayoutId;
        this.mGrabHandleId = mGrabHandleId;
        this.mDragOnLongPress = mDragOnLongPress;
        // Hands the pairs to the base adapter as mItemList, which getUniqueItemId and the row tags
        // read.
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
        // Runs the base DragItemAdapter binding before this row's own content is set.
        super.onBindViewHolder(holder, position);

        // The extra last item is the "add custom" entry
        if(position == list.size()) {
            holder.nameText.setText(context.getString(R.string.device_bbq_preset_muanal));
            holder.iconImage.setImageResource(R.mipmap.icon_bbq_add_custom);
            holder.foodLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.addCustomClick();
                }
            });
        } else {
            if(list.get(position).second.isFoodCheck()){
                // An iconId from 0 to 10 indexes the arrays directly, so iconId 3 picks
                // icon_bbq_pork_check; a negative iconId would fall outside the arrays.
                if(list.get(position).second.getIconId() > 10){
                    holder.iconImage.setImageResource(checkImages[11]);
                } else {
                    holder.iconImage.setImageResource(checkImages[list.get(position).second.getIconId()]);
                }
            } else {
                if(list.get(position).second.getIconId() > 10){
                    holder.iconImage.setImageResource(unCheckImages[11]);
                } else {
                    holder.iconImage.setImageResource(unCheckImages[list.get(position).second.getIconId()]);
                }
            }

            // Custom presets keep their name as the first "#^#"-separated field
            if(list.get(position).second.getIconId() > 10){
                // The name is run through StringUtils.decode and split on the literal #^#, with
                // the caret escaped because it is a regex metacharacter; decoded text of Ribs#^#x
                // shows Ribs.
                String[] ss = StringUtils.decode(list.get(position).second.getFoodName()).split("#\\^#");
                holder.nameText.setText(ss[0]);
            } else {
                // Built-in presets take their label from BBQHelper.names at the iconId index.
                holder.nameText.setText(BBQHelper.names[list.get(position).second.getIconId()]);
            }

            holder.foodLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.foodClick(position);
                }
            });
        }

        // When mItemList holds the same items as list, this guard skips the add-custom row, so
        // only preset rows carry their pair as a tag.
        if(mItemList.size() > position){
            holder.itemView.setTag(mItemList.get(position));
        }
    }


    @Override
    public long getUniqueItemId(int position) {
        // Preset rows report the pair's long id so the drag list can follow them while they move,
        // and the add-custom row reports 0.
        if(mItemList.size() > position) {
            return mItemList.get(position).first;
        }
        return 0;
    }

    @Override
    public int getItemCount() {
        return list.size() + 1;
    }

    class ViewHolder extends DragItemAdapter.ViewHolder {
        RelativeLayout foodLayout;
        ImageView iconImage;
        TextView nameText;

        public ViewHolder(@NonNull View itemView) {
            // Passes the grab handle id and long-press flag given to the constructor on to the
            // library's ViewHolder, which uses them to decide how a drag starts.
            super(itemView, mGrabHandleId, mDragOnLongPress);
            foodLayout = (RelativeLayout)itemView.findViewById(R.id.ll_bbq_food);
            iconImage = (ImageView)itemView.findViewById(R.id.iv_bbq_food_icon);
            nameText = (TextView)itemView.findViewById(R.id.tv_bbq_food_name);
        }
    }

    /**
     * The owning screen implements this; foodClick receives the bound position, which is an index
     * into the preset list.
     */
    public interface BbqFoodCallback {
        void addCustomClick();
        void foodClick(int position);
    }
}
