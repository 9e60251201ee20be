/*
 * Backs a draggable list of food types in which each row is a horizontal scroll view that snaps
 * open to show edit and delete buttons. In sort mode rows show a drag handle and ignore taps;
 * otherwise they show a check box, and tapping a row makes its food type the one checked row
 * through checkType. Items are Pair<Long, TypeBean>, and the Long is handed to the drag library
 * through getUniqueItemId. Delete and edit taps close the row and report its current adapter
 * position to ClickCallback, which is left to change the list.
 */
package com.valbenia.smartpro.device.wifi.sousVide.adapter;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.utils.CommonUtils;
import com.valbenia.smartpro.device.wifi.sousVide.bean.TypeBean;
import com.woxthebox.draglistview.DragItemAdapter;

import java.util.ArrayList;

public class FoodTypeAdapter extends DragItemAdapter<Pair<Long, TypeBean>, FoodTypeAdapter.ViewHolder> {
    private Context mContext;
    private int mGrabHandleId;
    private boolean mDragOnLongPress;
    /**
     * When true the list is in reorder mode: drag handles show, check boxes hide, row taps do
     * nothing and touch moves reach the scroll view.
     */
    private boolean isSort;
    private int screenWidth;
    private ClickCallback callback;
    /**
     * Food type code of the checked row, compared with TypeBean.getFoodType() at bind, so it is
     * not a list position; it is 0 until setCheckType or a row tap sets it.
     */
    private int checkType;

    public void setCheckType(int checkType) {
        this.checkType = checkType;
    }

    public int getCheckType() {
        return checkType;
    }

    public FoodTypeAdapter(Context context, ArrayList<Pair<Long, TypeBean>> list, boolean isSort, boolean dragOnLongPress, ClickCallback callback) {
        mContext = context;
        mGrabHandleId = R.id.food_type_drag;
        this.mDragOnLongPress = dragOnLongPress;
        this.isSort = isSort;
        this.callback = callback;
        setItemList(list);
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // Read once here, so a later rotation or resize does not change the row widths.
        screenWidth = wm.getDefaultDisplay().getWidth();
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sovider_food_type_edit, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ViewGroup.LayoutParams params = holder.foodLayout.getLayoutParams();
        // The content part of a row is sized to the screen width less 10dp; for example 1080px at
        // density 3 gives 1080 - 30 = 1050px.
        params.width = screenWidth - CommonUtils.dp2px(mContext, 10);
        holder.hscLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (v != null) {
                            holder.hscLayout.smoothScrollTo(0, 0);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        break;
                    default:
                        // Actions other than DOWN and UP return !isSort, so in check mode moves
                        // are consumed and the row is not dragged sideways, while in sort mode
                        // they pass on to the scroll view.
                        return !isSort;
                }
                // snap the swipe menu fully open or closed
                int scrollX = holder.hscLayout.getScrollX();
                // Snap threshold is half of the menu width plus 20dp; with a 160px menu and 20dp =
                // 60px, width is 220, so scrollX 100 closes the row and 130 opens it to 220.
                int width = holder.rightLayout.getWidth() + CommonUtils.dp2px(mContext, 20);
                if (scrollX < width / 2) {
                    holder.hscLayout.smoothScrollTo(0, 0);
                } else {
                    holder.hscLayout.smoothScrollTo(width, 0);
                }
                return true;
            }
        });
        TypeBean item = mItemList.get(position).second;
        holder.devName.setText(item.getTypeName());
        if (isSort) {
            holder.checkBox.setVisibility(View.GONE);
            holder.dragImage.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.dragImage.setVisibility(View.GONE);
        }
        // Check state is only refreshed outside sort mode, where the check box is visible.
        if (!isSort) {
            if (checkType == item.getFoodType()) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        }
        holder.foodLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSort) return;
                // Storing the type and rebinding every row is what clears the previously checked
                // row.
                checkType = item.getFoodType();
                notifyDataSetChanged();
            }
        });
        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.hscLayout.smoothScrollTo(0, 0);
                // The menu is closed first so the recycled holder does not come back open. The
                // position passed is the holder's current adapter position.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                callback.deleteItem(pos);
            }
        });
        holder.editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.hscLayout.smoothScrollTo(0, 0);
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;
                callback.editName(pos);
            }
        });
    }

    @Override
    public long getUniqueItemId(int position) {
        // The Long of each pair is returned as the item's unique id for the drag library.
        return mItemList.get(position).first;
    }

    class ViewHolder extends DragItemAdapter.ViewHolder {
        HorizontalScrollView hscLayout;
        LinearLayout rightLayout;
        RelativeLayout editLayout;
        RelativeLayout deleteLayout;
        RelativeLayout foodLayout;
        TextView devName;
        ImageView dragImage;
        CheckBox checkBox;

        public ViewHolder(View itemView) {
            // The grab handle id and long-press flag are read from adapter fields, so the
            // constructor sets them before any holder is created.
            super(itemView, mGrabHandleId, mDragOnLongPress);
            hscLayout = (HorizontalScrollView) itemView.findViewById(R.id.hsc_sovider_food_type);
            foodLayout = itemView.findViewById(R.id.food_type_layout);
            deleteLayout = (RelativeLayout) itemView.findViewById(R.id.rl_food_type_delete);
            editLayout = (RelativeLayout) itemView.findViewById(R.id.rl_food_type_edit);
            rightLayout = (LinearLayout) itemView.findViewById(R.id.ll_food_type_right_layout);
            devName = itemView.findViewById(R.id.food_type_name);
            dragImage = itemView.findViewById(R.id.food_type_drag);
            checkBox = itemView.findViewById(R.id.iv_preset_food_type_check);
        }
    }

    /**
     * Both methods receive the adapter position read at tap time, never NO_POSITION.
     */
    public interface ClickCallback {
        void deleteItem(int i);

        void editName(int i);
    }
}
