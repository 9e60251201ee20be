/*
 * Shows doneness levels as a RecyclerView of selectable labels and reports each tap to a
 * BbqDegreeCallback with the tapped position. Each DegreeBean's English name is swapped for a
 * localized string, and its checked flag chooses a highlighted or plain background. The adapter
 * never changes the flags itself, so a tap shows only after the list's owner updates the beans and
 * refreshes the adapter.
 */
package com.valbenia.smartpro.device.ble.bbq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.device.ble.bbq.bean.PresetBean;

import java.util.ArrayList;

public class BbqDegreeAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    private Context context;
    private BbqDegreeCallback callback;
    /**
     * Held by reference, so changes the caller makes to these beans appear at the next bind.
     */
    private ArrayList<PresetBean.DegreeBean> list;

    public BbqDegreeAdapter(Context context, ArrayList<PresetBean.DegreeBean> list, BbqDegreeCallback callback) {
        this.context = context;
        this.list = list;
        this.callback = callback;

        inflater = LayoutInflater.from(context);

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so the item keeps its layout params
        // and RecyclerView attaches the view itself.
        return new ViewHold(inflater.inflate(R.layout.item_bbq_degree, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHold hold = (ViewHold) holder;
        // Only the five names Rare, M.Rare, Medium, M.Well and Done are matched, case-sensitively;
        // any other name leaves the label's text as it was.
        if (list.get(position).getDegreeName().equals("Rare")){
            hold.nameText.setText(context.getString(R.string.device_bbq_taste_rare));
        }else if (list.get(position).getDegreeName().equals("M.Rare")){
            hold.nameText.setText(context.getString(R.string.device_bbq_taste_mrare));
        }else if (list.get(position).getDegreeName().equals("Medium")){
            hold.nameText.setText(context.getString(R.string.device_bbq_taste_medium));
        }else if (list.get(position).getDegreeName().equals("M.Well")){
            hold.nameText.setText(context.getString(R.string.device_bbq_taste_mwell));
        }else if (list.get(position).getDegreeName().equals("Done")){
            hold.nameText.setText(context.getString(R.string.device_bbq_taste_well_done));
        }


        if (list.get(position).isDegreeCheck()){
            hold.nameText.setBackgroundResource(R.drawable.bg_bbq_degree_check);
            // Setting a background can replace the view's padding with the drawable's own, so the
            // 20 dp horizontal padding is set again after each background change.
            hold.nameText.setPadding(StringUtils.dpToPx(context,20),0,StringUtils.dpToPx(context,20),0);
        }else{
            hold.nameText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
            hold.nameText.setPadding(StringUtils.dpToPx(context,20),0,StringUtils.dpToPx(context,20),0);
        }

        hold.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the position captured when the row was bound.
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
            nameText=itemView.findViewById(R.id.tv_bbq_degree);
        }
    }

    public interface BbqDegreeCallback {
        void degreeClick(int position);
    }
}
