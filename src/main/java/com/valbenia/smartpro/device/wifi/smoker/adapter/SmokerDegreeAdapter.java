/*
 * Lists doneness choices from PresetBean.DegreeBean entries in a RecyclerView, with one TextView
 * per item. Each bind maps the degree name to a localised string, picks a checked or unchecked
 * background from the bean's check flag, and passes taps to the SmokerDegreeCallback along with
 * the bound position. The adapter never changes the check flags itself. Whoever handles the
 * callback updates the list, and the change shows only after the adapter is notified.
 */
package com.valbenia.smartpro.device.wifi.smoker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.utils.StringUtils;
import com.valbenia.smartpro.device.wifi.smoker.bean.PresetBean;

import java.util.ArrayList;

public class SmokerDegreeAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<PresetBean.DegreeBean> list;
    private LayoutInflater inflater;
    private SmokerDegreeCallback callback;


    public SmokerDegreeAdapter(Context context, ArrayList<PresetBean.DegreeBean> list, SmokerDegreeCallback callback){
        this.context = context;
        this.list = list;
        this.callback = callback;
        inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Inflating with the parent but attachToRoot false gives the item the parent's layout
        // params without attaching it now, which RecyclerView requires.
        View v = inflater.inflate(R.layout.item_bbq_degree,parent,false);
        return new ViewHold(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {

        ViewHold hold = (ViewHold) holder;

        // Names are matched exactly against five English keys. Any other name sets no text, so a
        // recycled holder keeps the previous label, and a null name throws NullPointerException.
        if(list.get(position).getDegreeName().equals("Rare")){
            hold.nameText.setText(context.getString(R.string.device_bbq_taste_rare));
        }else if(list.get(position).getDegreeName().equals("M.Rare")){
            hold.nameText.setText(context.getString(R.string.device_bbq_taste_mrare));
        }else if(list.get(position).getDegreeName().equals("Medium")){
            hold.nameText.setText(context.getString(R.string.device_bbq_taste_medium));
        }else if(list.get(position).getDegreeName().equals("M.Well")){
            hold.nameText.setText(context.getString(R.string.device_bbq_taste_mwell));
        }else if(list.get(position).getDegreeName().equals("Done")){
            hold.nameText.setText(context.getString(R.string.device_bbq_taste_well_done));
        }

        // Padding is set again after setBackgroundResource in both branches, because a background
        // drawable can replace the view's padding with its own. The 20 dp left and right padding
        // is converted to pixels for the screen density.
        if(list.get(position).isDegreeCheck()){
            hold.nameText.setBackgroundResource(R.drawable.bg_bbq_degree_check);
            hold.nameText.setPadding(StringUtils.dpToPx(context, 20), 0, StringUtils.dpToPx(context, 20), 0);
        }else {
            hold.nameText.setBackgroundResource(R.drawable.bg_bbq_degree_uncheck);
            hold.nameText.setPadding(StringUtils.dpToPx(context, 20), 0, StringUtils.dpToPx(context, 20), 0);
        }

        // The listener captures the position at bind time. If items shift without a rebind, the
        // callback receives the old index.
        hold.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.degreeClick(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHold extends RecyclerView.ViewHolder{

        TextView nameText;
        public ViewHold(@NonNull View itemView) {
            super(itemView);

            nameText = (TextView) itemView.findViewById(R.id.tv_bbq_degree);
        }
    }



    /**
     * Implemented by the host, which receives the list index of the tapped degree.
     */
    public interface SmokerDegreeCallback{
        void degreeClick(int position);
    }
}
