/*
 * Shows a horizontal list of five stove choices and marks one as selected. Each item pairs an
 * image from IMAGES with the caption at the same index of SmokerHelper.TEXTS. Clicks report the
 * item's adapter position to the listener. The adapter never changes its selection on its own: the
 * owner calls setPosition and then refreshes the list.
 */
package com.valbenia.smartpro.device.wifi.smoker.adapter;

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

    /**
     * The index in this array is the value reported on click and stored as the grill size; the
     * caption comes from SmokerHelper.TEXTS at the same index.
     */
    private static final int[] IMAGES = new int[]{
            R.drawable.draw_smoker_stove_kamado_22,
            R.drawable.draw_smoker_stove_kamado_15,
            R.drawable.draw_smoker_stove_kettle_22,
            R.drawable.draw_smoker_stove_kettle_15,
            R.drawable.draw_smoker_stove_wsm,
    };

    private OnItemClickListener mListener;
    private int checkedPosition;

    public StoveAdapter(OnItemClickListener mListener, int checkedPosition) {
        this.mListener = mListener;
        this.checkedPosition = checkedPosition;
        // A stored index past the last image falls back to the first item, e.g. 7 becomes 0.
        if (this.checkedPosition >= IMAGES.length)
            this.checkedPosition = 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_smoker_stove_image, parent, false);
        return new ViewHolder(view, mListener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.stoveImageView.setImageResource(IMAGES[position]);
        holder.stoveNameView.setText(SmokerHelper.TEXTS[position]);
        // Only the image's selected state marks the checked item, so exactly the item at
        // checkedPosition is drawn as chosen.
        holder.stoveImageView.setSelected(checkedPosition == position);
    }

    @Override
    public int getItemCount() {
        return IMAGES.length;
    }

    /**
     * Only changes the stored index; the caller must notify the adapter so the items are redrawn.
     */
    public void setPosition(int position) {
        this.checkedPosition = position;
    }

    static final class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private OnItemClickListener mListener;
        private ImageView stoveImageView;
        private TextView stoveNameView;

        ViewHolder(@NonNull View itemView, OnItemClickListener mListener) {
            super(itemView);
            this.mListener = mListener;
            itemView.setOnClickListener(this);
            stoveImageView = itemView.findViewById(R.id.stoveImage);
            stoveNameView = itemView.findViewById(R.id.stoveName);
        }

        @Override
        public void onClick(View v) {
            // Reports the holder's current adapter position, which is the index into IMAGES for
            // the tapped item.
            mListener.onItemClick(getAdapterPosition(), v);
        }
    }
}
