/*
 * Shows the chosen linkage actions in a RecyclerView, each row with the action's name and an on or
 * off text taken from its boolean value. A single check flag gives every row either the checked or
 * the unchecked background. A click on any row calls the same actionClick callback, with no
 * position.
 */
package com.valbenia.smartpro.device.wifi.ibsm1s.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.device.wifi.ibsm1s.bean.LinkageActionBean;

import java.util.List;

public class LinkageActionAdapter extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private List<LinkageActionBean> list;
    private ActionLinkageClickListener listener;
    /**
     * Applies to all rows at once; setCheck only stores it, so rows show a new value only after
     * the caller refreshes the list.
     */
    private boolean check;

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public LinkageActionAdapter(Context context, List<LinkageActionBean> list, ActionLinkageClickListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
        inflater = LayoutInflater.from(this.context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LinkageActionAdapter.ActionHolder(inflater.inflate(R.layout.item_linkage_action, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ActionHolder) holder).nameText.setText(list.get(position).getName());
        // true shows the switch-on string and false the switch-off string.
        if (list.get(position).isValue()) {
            ((ActionHolder) holder).valueText.setText(context.getString(R.string.sous_vide_switch_on));
        } else {
            ((ActionHolder) holder).valueText.setText(context.getString(R.string.sous_vide_switch_off));
        }
        if (check) {
            ((ActionHolder) holder).actionLayout.setBackgroundResource(R.drawable.bg_add_linkage_step);
        } else {
            ((ActionHolder) holder).actionLayout.setBackgroundResource(R.drawable.bg_add_linkage_step_uncheck);
        }

        ((ActionHolder) holder).actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No position is passed, so this call does not tell the receiver which action was
                // tapped.
                listener.actionClick();
            }
        });
    }

    @Override
    public int getItemCount() {
        // list must be non-null; there is no setter, so changes must be made to the list passed
        // in.
        return list.size();
    }

    class ActionHolder extends RecyclerView.ViewHolder {
        LinearLayout actionLayout;
        TextView nameText;
        TextView valueText;

        public ActionHolder(@NonNull View itemView) {
            super(itemView);
            actionLayout = itemView.findViewById(R.id.ll_linkage_action);
            nameText = itemView.findViewById(R.id.tv_linkage_action_name);
            valueText = itemView.findViewById(R.id.tv_linkage_action_value);
        }
    }

    public interface ActionLinkageClickListener {
        void actionClick();
    }

}
