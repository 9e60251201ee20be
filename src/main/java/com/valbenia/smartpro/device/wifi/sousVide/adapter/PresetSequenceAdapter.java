/*
 * Backs a draggable list for reordering presets; each row shows a preset's name and image and is a
 * horizontal scroll view that snaps open to reveal edit and delete buttons. Items are Pair<Long,
 * PresetBean>, with the Long returned as the drag library's unique item id. Images are chosen in
 * order from a stored file name in the Pictures directory, a default picture looked up by default
 * name, then the generic image. Edit and delete taps close the row and pass the holder's adapter
 * position to ClickCallback.
 */
package com.valbenia.smartpro.device.wifi.sousVide.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.utils.CommonUtils;
import com.valbenia.smartpro.device.wifi.sousVide.bean.PresetBean;
import com.valbenia.smartpro.device.wifi.sousVide.utils.SoviderHelper;
import com.woxthebox.draglistview.DragItemAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PresetSequenceAdapter extends DragItemAdapter<Pair<Long, PresetBean>, PresetSequenceAdapter.ViewHolder> {
    private Context mContext;
    private int mGrabHandleId;
    private boolean mDragOnLongPress;
    private int screenWidth;
    private ClickCallback callback;

    public PresetSequenceAdapter(Context context, ArrayList<Pair<Long, PresetBean>> list, boolean dragOnLongPress, ClickCallback callback) {
        mContext = context;
        // The view with this id is the handle a drag starts from.
        mGrabHandleId = R.id.preset_sort_drag;
        this.mDragOnLongPress = dragOnLongPress;
        this.callback = callback;
        setItemList(list);
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // Read once, so the row width does not follow later rotation or resizing.
        screenWidth = wm.getDefaultDisplay().getWidth();
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sovider_preset_sort, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        ViewGroup.LayoutParams params = holder.presetLayout.getLayoutParams();
        // The content part of each row is sized to the screen width less 10dp, e.g. 720px at
        // density 2 gives 700px.
        params.width = screenWidth - CommonUtils.dp2px(mContext, 10);
        holder.hscLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // DOWN closes the menu at once (the scroll view would stop an animated close when
                // it takes the DOWN) and UP snaps it. All actions but UP return false, so the DOWN
                // and the moves reach the scroll view and the row can be swiped.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (v != null) {
                            holder.hscLayout.scrollTo(0, 0);
                        }
                        return false;
                    case MotionEvent.ACTION_UP:
                        break;
                    default:
                        return false;
                }
                // snap the swipe menu fully open or closed
                int scrollX = holder.hscLayout.getScrollX();
                // Snap threshold is half of the menu width plus 35dp; with a 300px menu and 35dp =
                // 70px, width is 370, so scrollX 150 closes the row and 200 opens it to 370.
                int width = holder.rightLayout.getWidth() + CommonUtils.dp2px(mContext, 35);
                if (scrollX < width / 2) {
                    holder.hscLayout.smoothScrollTo(0, 0);
                } else {
                    holder.hscLayout.smoothScrollTo(width, 0);
                }
                return true;
            }
        });
        PresetBean item = mItemList.get(position).second;
        holder.devName.setText(item.getName());
        if (item.getImage() != null) {
            File file = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
            file = new File(file, item.getImage());
            // A missing or unreadable file shows the generic image, not the recycled row's one.
            holder.typeImage.setImageResource(R.mipmap.icon_sous_vide_preset_image);
            if (file.exists()) {
                Bitmap bitmap = null;
                try (FileInputStream fis = new FileInputStream(file)) {
                    bitmap = BitmapFactory.decodeStream(fis);
                    holder.typeImage.setImageBitmap(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (item.isDefault()) {
                // A default name that is empty or only whitespace gets the generic image.
                if (!TextUtils.isEmpty(item.getDefaultName().trim())) {
                    holder.typeImage.setImageResource(SoviderHelper.getDefaultImage(item.getDefaultName()));
                } else {
                    holder.typeImage.setImageResource(R.mipmap.icon_sous_vide_preset_image);
                }
            } else {
                holder.typeImage.setImageResource(R.mipmap.icon_sous_vide_preset_image);
            }
        }
        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.hscLayout.smoothScrollTo(0, 0);
                // The position is read at tap time, so it reflects any reordering done by dragging
                // since the row was bound.
                callback.deleteItem(holder.getAdapterPosition());
            }
        });
        holder.editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.hscLayout.smoothScrollTo(0, 0);
                callback.editName(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public long getUniqueItemId(int position) {
        // The Long of each pair is the id the drag library tracks an item by while it moves.
        return mItemList.get(position).first;
    }

    class ViewHolder extends DragItemAdapter.ViewHolder {
        HorizontalScrollView hscLayout;
        LinearLayout rightLayout;
        RelativeLayout editLayout;
        RelativeLayout deleteLayout;
        RelativeLayout presetLayout;
        TextView devName;
        ImageView typeImage;

        public ViewHolder(View itemView) {
            // The handle id and long-press flag come from fields the constructor sets before any
            // holder exists.
            super(itemView, mGrabHandleId, mDragOnLongPress);
            hscLayout = (HorizontalScrollView) itemView.findViewById(R.id.hsc_sovider_sort_preset);
            presetLayout = itemView.findViewById(R.id.sort_preset_layout);
            deleteLayout = (RelativeLayout) itemView.findViewById(R.id.rl_sort_preset_delete);
            editLayout = (RelativeLayout) itemView.findViewById(R.id.rl_sort_preset_edit);
            rightLayout = (LinearLayout) itemView.findViewById(R.id.ll_preset_right_layout);
            devName = itemView.findViewById(R.id.preset_sort_name);
            typeImage = itemView.findViewById(R.id.preset_sort_image);
        }
    }

    /**
     * Both methods receive the holder's adapter position at the moment of the tap.
     */
    public interface ClickCallback {
        void deleteItem(int i);

        void editName(int i);
    }
}
