/*
 * Shows a list of ChooseAutoBean items, each with a name, a background image and a toggle that,
 * when on, reveals a pair of enable and disable labels. The beans in datas hold all state: each
 * toggle or label tap updates the bean at that position and then passes the whole list to
 * ChooseAutoCallback.listChange, so the host sees the current selection after every change. Rows
 * are recycled through a ViewHolder kept in the view tag and fully re-bound from the bean on each
 * getView call.
 */
package com.valbenia.smartpro.base.scene.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.valbenia.smartpro.R;
import com.valbenia.smartpro.base.scene.bean.ChooseAutoBean;
import com.valbenia.smartpro.base.scene.utils.GlideCircleTransform;

import java.util.ArrayList;

public class ChooseAutoAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ChooseAutoBean> datas;
    private ChooseAutoCallback callback;

    public ChooseAutoAdapter(Context context, ArrayList<ChooseAutoBean> datas,ChooseAutoCallback callback) {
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
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with a null parent; the holder goes into the tag so later calls skip the
            // view lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_choose_auto_list, null);
            viewHolder.tbCheck = convertView.findViewById(R.id.tb_choose_auto);
            viewHolder.tvName = convertView.findViewById(R.id.tv_auto_name);
            viewHolder.ivBg = convertView.findViewById(R.id.iv_auto_bg);
            viewHolder.tvEnabled = convertView.findViewById(R.id.tv_trigger_enabled);
            viewHolder.tvDisable = convertView.findViewById(R.id.tv_trigger_disable);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ChooseAutoBean chooseAutoBean = datas.get(position);
        // Drop the listener of a recycled row so setChecked does not update the previous position
        viewHolder.tbCheck.setOnCheckedChangeListener(null);
        // Visibility and backgrounds are reset from the bean on every bind because the row may be
        // recycled from another position.
        viewHolder.tbCheck.setChecked(chooseAutoBean.isCheck());
        if(chooseAutoBean.isCheck()){
            viewHolder.tvEnabled.setVisibility(View.VISIBLE);
            viewHolder.tvDisable.setVisibility(View.VISIBLE);
        }else{
            viewHolder.tvEnabled.setVisibility(View.GONE);
            viewHolder.tvDisable.setVisibility(View.GONE);
        }
        // isEnable picks which label gets the checked background, and the other gets the unchecked
        // one.
        if(chooseAutoBean.isEnable()){
            viewHolder.tvEnabled.setBackgroundResource(R.drawable.bg_choose_auto_check);
            viewHolder.tvDisable.setBackgroundResource(R.drawable.bg_choose_auto_uncheck);
        }else{
            viewHolder.tvEnabled.setBackgroundResource(R.drawable.bg_choose_auto_uncheck);
            viewHolder.tvDisable.setBackgroundResource(R.drawable.bg_choose_auto_check);
        }

        // Copy that the listeners capture so they can update this row's views at once, without
        // waiting for a rebind.
        ViewHolder finalViewHolder = viewHolder;
        viewHolder.tbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    finalViewHolder.tvEnabled.setVisibility(View.VISIBLE);
                    finalViewHolder.tvDisable.setVisibility(View.VISIBLE);
                }else{
                    finalViewHolder.tvEnabled.setVisibility(View.GONE);
                    finalViewHolder.tvDisable.setVisibility(View.GONE);
                }
                // position is captured at bind time; each bind replaces these listeners, so it
                // matches the row now shown.
                datas.get(position).setCheck(b);
                callback.listChange(datas);
            }
        });
        // Choosing enable or disable writes the bean and swaps both backgrounds whatever the
        // toggle state, though the labels are visible only while it is checked.
        viewHolder.tvEnabled.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalViewHolder.tvEnabled.setBackgroundResource(R.drawable.bg_choose_auto_check);
                finalViewHolder.tvDisable.setBackgroundResource(R.drawable.bg_choose_auto_uncheck);
                datas.get(position).setEnable(true);
                callback.listChange(datas);
            }
        });
        viewHolder.tvDisable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finalViewHolder.tvEnabled.setBackgroundResource(R.drawable.bg_choose_auto_uncheck);
                finalViewHolder.tvDisable.setBackgroundResource(R.drawable.bg_choose_auto_check);
                datas.get(position).setEnable(false);
                callback.listChange(datas);
            }
        });

        viewHolder.tvName.setText(chooseAutoBean.getName());
        // The background is center-cropped, then passed through GlideCircleTransform with
        // black_overlay and radius 20.
        Glide.with(context).load(chooseAutoBean.getBackground())
                .apply(new RequestOptions().transforms(new CenterCrop(), new GlideCircleTransform(context, R.color.black_overlay, 20))).into(viewHolder.ivBg);
        return convertView;
    }

    /**
     * Receives the adapter's own datas list, not a copy, after each change.
     */
    public interface ChooseAutoCallback{
        void listChange(ArrayList<ChooseAutoBean> datas);
    }

    class ViewHolder {
        ToggleButton tbCheck;
        TextView tvName;
        ImageView ivBg;
        TextView tvEnabled;
        TextView tvDisable;
    }
}
