/*
 * Lists LockTimeBean options for a settings dialog, each row showing text over a checked or
 * unchecked background. The entries "Never" and "Off" appear as localized strings, and every other
 * entry shows its content followed by its unit. The adapter only reads the beans, so whoever owns
 * the list changes the selection.
 */
package com.valbenia.smartpro.device.ble.bbq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbenia.smartpro.R;
import com.valbenia.smartpro.device.ble.bbq.bean.LockTimeBean;

import java.util.List;

public class BbqDialogAdapter extends BaseAdapter {
    private Context context;
    private List<LockTimeBean> list;

    public BbqDialogAdapter(Context context, List<LockTimeBean> list) {
        this.context=context;
        this.list=list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view==null){
            holder=new ViewHolder();
            // Inflated without a parent, so layout params on the row's root are not used.
            view= LayoutInflater.from(context).inflate(R.layout.item_bbq_setting,null);
            holder.contentText=view.findViewById(R.id.tv_bbq_setting_content);
            holder.backgroundLayout=view.findViewById(R.id.tv_bbq_setting_layout);
            view.setTag(holder);
        }else{
            holder=(ViewHolder)view.getTag();
        }
        // Matched exactly and case-sensitively; content "5" with unit "min" is shown as "5 min".
        if (list.get(position).getContent().equals("Never")){
            holder.contentText.setText(context.getString(R.string.device_bbq_display_never));
        }else if (list.get(position).getContent().equals("Off")){
            holder.contentText.setText(context.getString(R.string.device_bbq_display_off));
        }else{
            holder.contentText.setText(list.get(position).getContent()+" "+list.get(position).getUnit());
        }

        // Both branches set a background, so a recycled row never keeps the previous row's
        // highlight.
        if (list.get(position).isCheck()){
            holder.backgroundLayout.setBackgroundResource(R.drawable.bg_bbq_settings_check);
        }else{
            holder.backgroundLayout.setBackgroundResource(R.drawable.bg_bbq_settings_uncheck);
        }
        return view;
    }

    class ViewHolder{
        TextView contentText;
        RelativeLayout backgroundLayout;
    }
}
