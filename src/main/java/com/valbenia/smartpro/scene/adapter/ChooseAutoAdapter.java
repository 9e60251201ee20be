/*
 * Lists the items in datas as rows, each with a name, a Glide-loaded background, a check toggle
 * and a pair of enable and disable labels shown only while the row is checked. getView rebuilds
 * each row from its ChooseAutoBean and then installs listeners. These change the views directly,
 * write the new check or enable state back into the same bean, and pass the whole datas list to
 * ChooseAutoCallback.listChange. The beans in datas are therefore the only state that survives row
 * recycling.
 */
package com.valbenia.smartpro.scene.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.widget.RoundedImagView;
import com.valbenia.smartpro.scene.bean.ChooseAutoBean;

import java.util.ArrayList;

public class ChooseAutoAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ChooseAutoBean> datas;
    private ChooseAutoCallback callback;

    public ChooseAutoAdapter(Context context,ArrayList<ChooseAutoBean> datas,ChooseAutoCallback callback) {
        this.context = context;
        this.datas = datas;
        this.callback = callback;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_choose_auto_list,null);
            viewHolder.tbCheck = (ToggleButton) convertView.findViewById(R.id.tb_choose_auto);
            viewHolder.tvName = (TextView)convertView.findViewById(R.id.tv_auto_name);
            viewHolder.ivBg = (RoundedImagView) convertView.findViewById(R.id.iv_auto_bg);
            viewHolder.tvEnabled = (TextView) convertView.findViewById(R.id.tv_trigger_enabled);
            viewHolder.tvDisable = (TextView) convertView.findViewById(R.id.tv_trigger_disable);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        final ChooseAutoBean chooseAutoBean = datas.get(position);
        // A recycled row still carries the listener bound to its previous position
        viewHolder.tbCheck.setOnCheckedChangeListener(null);
        viewHolder.tbCheck.setChecked(chooseAutoBean.isCheck());
        // Both labels follow the check flag, visible when checked and GONE otherwise, just as the
        // toggle listener does on a user change.
        if (chooseAutoBean.isCheck()) {
            viewHolder.tvEnabled.setVisibility(View.VISIBLE);
            viewHolder.tvDisable.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvEnabled.setVisibility(View.GONE);
            viewHolder.tvDisable.setVisibility(View.GONE);
        }
        // Only one of the two labels gets the check background: the enabled label when isEnable()
        // is true, the disabled one otherwise.
        if (chooseAutoBean.isEnable()){
            viewHolder.tvEnabled.setBackgroundResource(R.drawable.bg_choose_auto_check);
            viewHolder.tvDisable.setBackgroundResource(R.drawable.bg_choose_auto_uncheck);
        }else {
            viewHolder.tvEnabled.setBackgroundResource(R.drawable.bg_choose_auto_uncheck);
            viewHolder.tvDisable.setBackgroundResource(R.drawable.bg_choose_auto_check);
        }

        final ViewHolder finalViewHolder = viewHolder;
        viewHolder.tbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    finalViewHolder.tvEnabled.setVisibility(View.VISIBLE);
                    finalViewHolder.tvDisable.setVisibility(View.VISIBLE);
                } else {
                    finalViewHolder.tvEnabled.setVisibility(View.GONE);
                    finalViewHolder.tvDisable.setVisibility(View.GONE);
                }
                // Writes the state back to the bean so the next getView for this position restores
                // it, then reports the full list rather than just the changed item.
                datas.get(position).setCheck(isChecked);
                callback.listChange(datas);
            }
        });

        viewHolder.tvEnabled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Updates the backgrounds in place instead of calling notifyDataSetChanged, and
                // sets the bean's enable flag so a rebind draws the same choice. Clicking the
                // label already selected still calls listChange.
                finalViewHolder.tvEnabled.setBackgroundResource(R.drawable.bg_choose_auto_check);
                finalViewHolder.tvDisable.setBackgroundResource(R.drawable.bg_choose_auto_uncheck);
                datas.get(position).setEnable(true);
                callback.listChange(datas);
            }
        });

        viewHolder.tvDisable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalViewHolder.tvEnabled.setBackgroundResource(R.drawable.bg_choose_auto_uncheck);
                finalViewHolder.tvDisable.setBackgroundResource(R.drawable.bg_choose_auto_check);
                // Mirror of the enable handler: the disabled label takes the check background and
                // the bean's enable flag becomes false.
                datas.get(position).setEnable(false);
                callback.listChange(datas);
            }
        });

        // Whatever getBackground returns is passed straight to Glide's load, and the result goes
        // into the rounded image view.
        viewHolder.tvName.setText(chooseAutoBean.getName());
        Glide.with(context)
                .load(chooseAutoBean.getBackground())
                .into(viewHolder.ivBg);


        return convertView;
    }

    class ViewHolder{
        ToggleButton tbCheck;
        TextView tvName,tvEnabled,tvDisable;
        RoundedImagView ivBg;
    }

    /**
     * Receives the same datas list the adapter holds, after each in-place change.
     */
    public interface ChooseAutoCallback{
        void listChange(ArrayList<ChooseAutoBean> datas);
    }
}
