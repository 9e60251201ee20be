/*
 * Binds doneness presets to a RecyclerView as text labels, turns the stored degree names into
 * localized strings and draws each label as checked or unchecked from its own flag. Taps go to a
 * BbqDegreeCallback with the row's position. The adapter changes no selection itself, so the owner
 * must update the flags and refresh the list to show a new choice.
 */
package com.valbenia.smartpro.device.wifi.bbq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.device.wifi.bbq.bean.PresetBean;

import java.util.ArrayList;

public class BbqDegreeAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<PresetBean.DegreeBean> list;
    private BbqDegreeCallback callback;

    public BbqDegreeAdapter(Context context, ArrayList<PresetBean.DegreeBean> list, BbqDegreeCallback callback) {
        this.context = context;
        this.list = list;
        this.callback = callback;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHold(inflater.inflate(R.layout.item_bbq_degree, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHold viewHold = (ViewHold) holder;

        // Only the five exact names Rare, M.Rare, Medium, M.Well and Done are translated; any
        // other name leaves whatever text the recycled view last held.
        if(list.get(position).getDegreeName().equals("Rare")){
            viewHold.nameText.setText(context.getString(R.string.device_bbq_taste_rare));
        } else if(list.get(position).getDegreeName().equals("M.Rare")) {
            viewHold.nameText.setText(context.getString(R.string.device_bbq_taste_mrare));
        } else if(list.get(position).getDegreeName().equals("Medium")) {
            viewHold.nameText.setText(context.getString(R.string.device_bbq_taste_medium));
        } else if(list.get(position).getDegreeName().equals("M.Well")) {
            viewHold.nameText.setText(context.getString(R.string.device_bbq_taste_mwell));
        } else if(list.get(position).getDegreeName().equals("Done")) {
            viewHold.nameText.setText(context.getString(R.string.device_bbq_taste_well_done));
        }

        if(list.get(position).isDegreeCheck()){
            viewHold.nameText.setBackgroundResource(R.drawable.bg_bbq_degree_check);
            // The same 20 dp horizontal padding is set again after each background change, because
            // setting a drawable as the background can replace the view's padding.
            viewHold.nameText.setPadding(StringUtils.dpToPx(context, 20), 0, StringUtils.dpToPx(context, 20),0);
        } else {
            viewHold.nameText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
            viewHold.nameText.setPadding(StringUtils.dpToPx(context, 20), 0, StringUtils.dpToPx(context, 20),0);
        }

        viewHold.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position this row was bound with, as captured by the listener at
                // bind time.
                callback.degreeClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHold extends RecyclerView.ViewHolder {
        TextView nameText;

        public ViewHold(@NonNull View itemView) {
            super(itemView);
            nameText = (TextView)itemView.findViewById(R.id.tv_bbq_degree);
        }
    }

    /**
     * The screen that owns the list implements this to react when a degree label is tapped.
     */
    public interface BbqDegreeCallback {
        void degreeClick(int position);
    }

}
