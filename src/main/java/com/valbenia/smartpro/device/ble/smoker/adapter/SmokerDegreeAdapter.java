/*
 * Shows the doneness choices of a preset as tappable labels in a RecyclerView, one row per
 * PresetBean.DegreeBean. Binding turns the stored English degree name into a localized string. It
 * also swaps the label background between checked and unchecked drawables and reports taps to
 * SmokerDegreeCallback with the row's position.
 */
package com.valbenia.smartpro.device.ble.smoker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.device.ble.smoker.bean.PresetBean;

import java.util.ArrayList;

public class SmokerDegreeAdapter extends RecyclerView.Adapter{

    private Context context;
    private ArrayList<PresetBean.DegreeBean> list;
    private LayoutInflater inflater;
    private SmokerDegreeCallback callback;

    public SmokerDegreeAdapter(Context context, ArrayList<PresetBean.DegreeBean> list, SmokerDegreeCallback callback){
        this.context = context;
        this.list = list;
        this.callback = callback;
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHold(inflater.inflate(R.layout.item_bbq_degree,parent,false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ViewHold viewHold = (ViewHold) holder;

        // Degree names are matched exactly against five fixed keys: Rare, M.Rare, Medium, M.Well
        // and Done. A name outside them leaves the label text as the holder last had it.
        if (list.get(position).getDegreeName().equals("Rare")){
            viewHold.nameText.setText(context.getString(R.string.device_bbq_taste_rare));
        }else  if (list.get(position).getDegreeName().equals("M.Rare")){
            viewHold.nameText.setText(context.getString(R.string.device_bbq_taste_mrare));
        }else  if (list.get(position).getDegreeName().equals("Medium")){
            viewHold.nameText.setText(context.getString(R.string.device_bbq_taste_medium));
        }else  if (list.get(position).getDegreeName().equals("M.Well")){
            viewHold.nameText.setText(context.getString(R.string.device_bbq_taste_mwell));
        }else  if (list.get(position).getDegreeName().equals("Done")){
            viewHold.nameText.setText(context.getString(R.string.device_bbq_taste_well_done));
        }


        // Padding is set again after each background change, because assigning a background
        // drawable can replace the view's padding with the drawable's own.
        if (list.get(position).isDegreeCheck()){
            viewHold.nameText.setBackgroundResource(R.drawable.bg_bbq_degree_check);
            viewHold.nameText.setPadding(StringUtils.dpToPx(context,20),0,StringUtils.dpToPx(context,20),0);
        }else {
            viewHold.nameText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
            viewHold.nameText.setPadding(StringUtils.dpToPx(context,20),0,StringUtils.dpToPx(context,20),0);
        }

        // The lambda captures the position passed to this bind, so the callback gets the index the
        // row had when it was last bound.
        viewHold.nameText.setOnClickListener(v -> callback.degreeClick(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the single label view that displays and receives taps for a degree row.
     */
    class ViewHold extends RecyclerView.ViewHolder{

        TextView nameText;

        public ViewHold(@NonNull View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.tv_bbq_degree);
        }
    }

    public interface SmokerDegreeCallback{
        void degreeClick(int position);
    }
}
