/*
 * Shows a horizontal list of five stove images with their names and highlights one selected
 * position. A tap reports the item's adapter position to the OnItemClickListener given at
 * construction. The adapter never moves the highlight by itself: the caller must call setPosition
 * and then notify the adapter to redraw.
 */
package com.valbenia.smartpro.device.ble.smoker.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.device.wifi.smoker.listener.OnItemClickListener;
import com.valbenia.smartpro.device.wifi.smoker.util.SmokerHelper;

public class StoveAdapter extends RecyclerView.Adapter<StoveAdapter.ViewHolder> {
    private OnItemClickListener mListener;

    /**
     * Index into IMAGES of the highlighted stove. An initial value of IMAGES.length or more is
     * reset to 0, e.g. 7 becomes 0.
     */
    private int checkedPosition;

    public StoveAdapter(OnItemClickListener listener, int position) {
        this.mListener = listener;
        this.checkedPosition = position;
        if (checkedPosition >= IMAGES.length) {
            checkedPosition = 0;
        }
    }

    /**
     * One image per position. The name at the same index comes from SmokerHelper.TEXTS, and the
     * item count is this array's length.
     */
    private static final int[] IMAGES = {
            R.drawable.draw_smoker_stove_kamado_22,
            R.drawable.draw_smoker_stove_kamado_15,
            R.drawable.draw_smoker_stove_kettle_22,
            R.drawable.draw_smoker_stove_kettle_15,
            R.drawable.draw_smoker_stove_wsm
    };

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_smoker_stove_image, viewGroup, false);
        return new ViewHolder(view, mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        viewHolder.stoveImageView.setImageResource(IMAGES[i]);
        viewHolder.stoveNameView.setText(SmokerHelper.TEXTS[i]);

        //是否选中
        viewHolder.stoveImageView.setSelected(checkedPosition == i);
    }

    @Override
    public int getItemCount() {
        return IMAGES.length;
    }

    /**
     * Only stores the position; nothing is redrawn until the caller notifies the adapter.
     */
    public void setPosition(int position) {
        this.checkedPosition = position;
    }

    static final class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView stoveImageView;
        private TextView stoveNameView;

        private OnItemClickListener mListener;

        ViewHolder(@NonNull View itemView, OnItemClickListener listener) {
            super(itemView);
            this.mListener = listener;
            itemView.setOnClickListener(this);
            stoveImageView = itemView.findViewById(R.id.stoveImage);
            stoveNameView = itemView.findViewById(R.id.stoveName);
        }

        @Override
        public void onClick(View v) {
            // Passes the holder's current adapter position, so the callback gets the stove the tap
            // landed on.
            mListener.onItemClick(getAdapterPosition(), v);
        }
    }
}
